package de.selvitia.apewatch;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Counts installed non-system apps, and those whose requested permissions match any of the fixed
 * risk rules below. Needs a live Context for PackageManager and SharedPreferences.
 */
public class PackageManagerHelper extends ContextWrapper{

	private ArrayList verdaechtigeapppackets = new ArrayList();
	private ArrayList verdaechtigeappliste = new ArrayList();
	private ArrayList verdaechtigeappregelliste = new ArrayList();
	private int anzahlverdaechtigeapps = 0;	
	private List appliste;
	
	public PackageManagerHelper(Context base) {
		super(base);

	}

	/**
	 * Gibt die Anzahl der installierten, nicht vorinstallierten Apps, zurück
	 * 
	 * @return Anzahl der installierten Apps
	 */
	public int getAppAnzahl(){
		PackageManager pm = getPackageManager();
	    List<ApplicationInfo> tempapplist = pm.getInstalledApplications(0);
	    Integer nichtsystemappanzahl = 0;
	    Iterator applisteiterator = tempapplist.iterator();
	    
	    while (applisteiterator.hasNext()){
	    	ApplicationInfo appinfo = (ApplicationInfo) applisteiterator.next();

	    	// The masked result is FLAG_SYSTEM only for system apps. Every other app is counted.
	    	if((appinfo.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM){
	    		nichtsystemappanzahl++;
	    	}	    	
		}
		return nichtsystemappanzahl;
	}
	
	/**
	 * Returns how many non-system, untrusted apps match at least one rule. An app that matches
	 * several rules still counts once, because regelverstoss only marks it.
	 */
	public int getVerdaechtigeAppAnzahl(){
		PackageManager pm = getPackageManager();				
		appliste = pm.getInstalledApplications(0);
		Iterator applisteiterator = appliste.iterator();
		// Reset on every call, so repeated calls report the current state instead of adding up.
		anzahlverdaechtigeapps = 0;
		verdaechtigeappliste = new ArrayList();
		verdaechtigeappregelliste = new ArrayList();

		ArrayList permissionliste = new ArrayList();
		
		// Solange noch weitere Apps in der Liste sind ...
		while (applisteiterator.hasNext()){
			
			ApplicationInfo appinfo = (ApplicationInfo) applisteiterator.next();
			boolean regelverstoss = false;
			/* Vorbereitungen für das Abrufen der Vertraue-Preferences */						
			SharedPreferences settings = getSharedPreferences("APeWatchRuleListPreferences", MODE_PRIVATE);
			// The key is the package name. A missing key reads as false, so an app is checked
			// unless it was explicitly marked as trusted.
			boolean vertrauen = settings.getBoolean(appinfo.packageName, false);
			
			// Nur nicht vorinstallierte Apps pruefen, denen nicht vertraut wird
			if((appinfo.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM && ! vertrauen){
				
				// Cleared before the lookup, so an app whose data cannot be read is checked
				// against an empty list and matches no rule. It does not inherit the previous
				// app's permissions.
				permissionliste.clear();
				
				try {				
					
					ApplicationInfo ai = pm.getApplicationInfo(appinfo.packageName, 0);
					String apppacket = appinfo.packageName;
					String appname = pm.getApplicationLabel(ai).toString();
					String[] permissionstring;				
					
					// Hole die Permissiondaten des Apppackets
					PackageInfo packageinfo = pm.getPackageInfo(apppacket, PackageManager.GET_PERMISSIONS);

					// Pruefe ob ueberhaupt eine Liste der Permissions verfuegbar ist, dann fahre fort
					if ((permissionstring = packageinfo.requestedPermissions) != null) {

						// Uebertrage die Permissions in die permissionliste
						for (int j = 0; j < permissionstring.length;j++){
							permissionliste.add(permissionstring[j]);		
						}
					}						

				} catch (Exception e) {
				}					
				
				// Pruefe permissionliste nacheinander auf festgelegte Permissions
				
				// Suche nach App mit Zugriff auf Adressbuch und Internet
				String tempstring = "android.permission.READ_CONTACTS";						
				String tempstringzwei = "android.permission.INTERNET";
				if (permissionliste.contains(tempstring) && 
						permissionliste.contains(tempstringzwei)){
					regelverstoss=true;
				}

				// Suche nach App mit Localisation und Autostart
				tempstring = "android.permission.RECEIVE_BOOT_COMPLETED";
				tempstringzwei = "android.permission.ACCESS_COARSE_LOCATION";
				String tempstringdrei = "android.permission.ACCESS_FINE_LOCATION";
				String tempstringvier = "android.permission.INTERNET";
				// Needs boot start and internet plus either location grade.
				// RECEIVE_BOOT_COMPLETED, INTERNET and ACCESS_FINE_LOCATION together match; the
				// same set without INTERNET does not.
				if (permissionliste.contains(tempstring) && 
						(permissionliste.contains(tempstringvier)) && 
						(permissionliste.contains(tempstringzwei) || 
								permissionliste.contains(tempstringdrei))){
					regelverstoss=true;
				}
				
				// Suche nach Abhoerprogramm
				tempstring = "android.permission.RECEIVE_BOOT_COMPLETED";
				tempstringzwei = "android.permission.RECORD_AUDIO";
				tempstringdrei = "android.permission.INTERNET";
				if (permissionliste.contains(tempstring) && permissionliste.contains(tempstringzwei) && permissionliste.contains(tempstringdrei)){
					regelverstoss=true;
				}
				
				// Suche nach Spionageapp mit Autokamera 
				tempstring = "android.permission.RECEIVE_BOOT_COMPLETED";
				tempstringzwei = "android.permission.CAMERA";
				tempstringdrei = "android.permission.INTERNET";
				// CAMERA and INTERNET alone are not enough. RECEIVE_BOOT_COMPLETED must also be
				// requested.
				if (permissionliste.contains(tempstring) && permissionliste.contains(tempstringzwei) && permissionliste.contains(tempstringdrei)){
					regelverstoss=true;
				}
				
				// Suche nach App mit Zugriff auf SMS
				tempstring = "android.permission.READ_SMS";
				tempstringzwei = "android.permission.INTERNET";
				if (permissionliste.contains(tempstring) && permissionliste.contains(tempstringzwei)){
					regelverstoss=true;
				}
				
				// Suche nach App mit Zugriff auf Empfangene SMS
				tempstring = "android.permission.RECEIVE_SMS";
				tempstringzwei = "android.permission.WRITE_SMS";
				if (permissionliste.contains(tempstring) && permissionliste.contains(tempstringzwei)){
					regelverstoss=true;
				}
				
				// Suche nach App mit Senden und Empfangen von SMS
				tempstring = "android.permission.RECEIVE_SMS";
				tempstringzwei = "android.permission.INTERNET";
				tempstringdrei = "android.permission.SEND_SMS";
				tempstringvier = "android.permission.WRITE_SMS";
				if (permissionliste.contains(tempstring) && permissionliste.contains(tempstringvier) && 
						(permissionliste.contains(tempstringzwei) || permissionliste.contains(tempstringdrei))){
					regelverstoss=true;
				}
				
				// Suche nach App mit Senden von SMS
				tempstring = "android.permission.SEND_SMS";
				// Unlike the combined rules above, this rule fires on SEND_SMS by itself.
				if (permissionliste.contains(tempstring)){
					regelverstoss=true;
				}						
				
				// Suche nach App mit Telefonspionage
				tempstring = "android.permission.RECORD_AUDIO";
				tempstringzwei = "android.permission.READ_PHONE_STATE";
				tempstringdrei = "android.permission.PROCESS_OUTGOING_CALLS";
				tempstringvier = "android.permission.INTERNET";
				if (permissionliste.contains(tempstring) && permissionliste.contains(tempstringvier) && 
						(permissionliste.contains(tempstringzwei) || permissionliste.contains(tempstringdrei))){
					regelverstoss=true;
				}
				
				// android.permission.CALL_PHONE
				tempstring = "android.permission.CALL_PHONE";
				// This rule and the next three each fire on a single permission.
				if (permissionliste.contains(tempstring)){
					regelverstoss=true;
				}						
				
				// android.permission.CALL_PRIVILEGED
				tempstring = "android.permission.CALL_PRIVILEGED";
				if (permissionliste.contains(tempstring)){
					regelverstoss=true;
				}						
				
				// android.permission.SET_DEBUG_APP
				tempstring = "android.permission.SET_DEBUG_APP";
				if (permissionliste.contains(tempstring)){
					regelverstoss=true;
				}						
				
				// android.permission.BRICK
				tempstring = "android.permission.BRICK";
				if (permissionliste.contains(tempstring)){
					regelverstoss=true;
				}						
										
				if (regelverstoss == true){
					anzahlverdaechtigeapps++;
				}				
							
			}

		}
		return anzahlverdaechtigeapps;
			
		
	}
	
}
