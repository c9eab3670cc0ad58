package de.selvitia.apewatch;

import android.app.ExpandableListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Shows every permission requested by non-system apps as a group, with the requesting apps as its
 * children. A long press on a child opens AppDetailActivity.
 */
public class PermissionListActivity extends ExpandableListActivity{

	private static final String TAG = "ANDROIDPERMISSIONWATCHER_DEBUGTAG";	
	private PermissionListAdapter expListAdapter;
	private ProgressDialog permissionlistprogressdialog;
	private ArrayList nonsystemapppacketnameliste = new ArrayList();
	private int anzahlnichtsystemapps = 0;	
	private List appliste;
	private ArrayList appsmitpermissions = new ArrayList();
	private ArrayList permissionliste = new ArrayList();
	private ArrayList permissionappliste = new ArrayList();
	private ArrayList stringpermissionliste = new ArrayList();

	@Override
	public void onCreate(Bundle b){
		
	    super.onCreate(b);
	    setContentView(R.layout.applistactivity);
	    
	    // Starts with the still-empty lists. The adapter is built again in
	    // CreateListTasks.onPostExecute once createLists has filled them.
	    expListAdapter =
	        new PermissionListAdapter(
	                this,
	                permissionliste,
	                R.layout.permission_list_group_row,
	                new String[] { "permissionlabel", "permissionbeschreibung" },                
	                new int[] { R.id.permissionlabel, R.id.permissionbeschreibung },
	                permissionappliste,
	                R.layout.permission_list_child_row,
	                new String[] { "appLabel", "appPacket" },
	                new int[] { R.id.childapplabel, R.id.childapppacket }
	                );
	    setListAdapter(expListAdapter);
	    registerForContextMenu(getExpandableListView());
	    
		new CreateListTasks().execute();
	    
	}
	
	/**
	 * Wird aufgerufen, wenn sich die Orientation des Geraetes aendert.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Wird aufgerufen, wenn die Activity sich in den Vordergrund bewegt.
	 */
	@Override
	public void onResume(){	
	
		/* Vorbereitungen fuer das Abrufen der Einstellungs-Daten */
		SharedPreferences settings = getSharedPreferences("APeWatchListPreferences", MODE_PRIVATE);
		// The flag is read and reset to false before reloading, so one request causes exactly one
		// reload.
		boolean neuladen = settings.getBoolean("ListeNeuLaden", false);
	
		/* Vorbereitungen fuer das Zurueckschreiben der Daten */
		SharedPreferences.Editor editor = settings.edit();
	
		/* Trage festgelegte Daten ein */
		editor.putBoolean("ListeNeuLaden", false);
	
		/* Fuehre Daten-Eintragung aus */
		editor.commit();	
	
		if (neuladen){
			setContentView(R.layout.applistactivity);
			new CreateListTasks().execute();
		}
		
		super.onResume();
	}	
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,int childPosition, long id){ 
	    return super.onChildClick(parent, v, groupPosition, childPosition, id); 
	}	
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){		
		
		super.onCreateContextMenu(menu,v,menuInfo);		
		ExpandableListView.ExpandableListContextMenuInfo detailinfo = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
		
		//Errechnen von Position und Art des Eintrags
		//mit welchem das Kontext-Menue aufgerufen wurde		
		final int detailtype = ExpandableListView.getPackedPositionType(detailinfo.packedPosition);
		final int detailgroup = ExpandableListView.getPackedPositionGroup(detailinfo.packedPosition);
		final int detailchild = ExpandableListView.getPackedPositionChild(detailinfo.packedPosition);			
		
		//Wurde Kontext-Menue bei einem Unter-Eintrag aufgerufen?
		if(detailtype == ExpandableListView.PACKED_POSITION_TYPE_CHILD){
			
			//Standard-Paketname, falls kein Eintrag ermittelt werden kann
			String detailpaketname = "de.selvitia.apewatch";
			
			//Erzeuge Intent um Details der App-Paket-Bezeichnung anzuzeigen
			Intent i = new Intent(v.getContext(), AppDetailActivity.class);
	
			//Versuche Paket-Bezeichnung aus Liste abzurufen
			try{
				// If this lookup throws, the own package name set above is sent instead.
				detailpaketname = (String) ((HashMap) expListAdapter.getChild(detailgroup,detailchild)).get("appPacket");
			}catch(Exception e){}
			
			//Eintragen der Paket-Bezeichnung in Intent
			i.putExtra("de.selvitia.apewatch.PAKETNAME", detailpaketname);   
			
			//Aufrufen eines neuen Intents zum Anzeigen der Details
			startActivity(i);			
		}	
	
	}
	
    /**
     * Builds the group list (one map per distinct permission) and the child list (the apps per
     * permission). Runs in doInBackground and updates the progress dialog, so
     * CreateListTasks.onPreExecute must have created it first. Both permissionliste and
     * permissionappliste are filled in stringpermissionliste order, so index i of one belongs to
     * index i of the other. The adapter pairs groups and children by that index.
     */
    private void createLists(){
    	
        PackageManager pm = getPackageManager();
        appliste = pm.getInstalledApplications(0);
        Iterator applisteiterator = appliste.iterator();
        
        // Cleared so that a reload from onResume does not append entries a second time. The lists
        // the adapter shows are made anew instead, so the shown ones stay unchanged until
        // onPostExecute hands the new ones to a new adapter.
        stringpermissionliste.clear();
        permissionliste = new ArrayList();
        appsmitpermissions.clear();
        
	    while (applisteiterator.hasNext()){
	    	
	    	ApplicationInfo appinfo = (ApplicationInfo) applisteiterator.next();

	    	if((appinfo.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM){
	    		
	    		try {				
	    			
					ApplicationInfo ai = pm.getApplicationInfo(appinfo.packageName, 0);
					String apppacket = appinfo.packageName;
					String appname = pm.getApplicationLabel(ai).toString();
					String[] permissionstring;

					// Hole die Permissiondaten des Apppackets
					PackageInfo packageinfo = pm.getPackageInfo(apppacket, PackageManager.GET_PERMISSIONS);

					// Pruefe ob ueberhaupt eine Liste der Permissions verfuegbar ist, dann fahre fort
					if ((permissionstring = packageinfo.requestedPermissions) != null) {

						// Only apps with a non-null permission array are kept, and the second pass
						// looks only at these.
						appsmitpermissions.add(apppacket);
						
						for (int j = 0; j < permissionstring.length;j++){
							String tempstring = permissionstring[j];
							
							// stringpermissionliste holds each permission name once, in first-seen
							// order. It decides both the deduplication and the order of the
							// groups.
							if (! stringpermissionliste.contains(tempstring)){
								
								stringpermissionliste.add(tempstring);
								
								HashMap hm = new HashMap();
								
								try {
									String permissiontempstring = pm.getPermissionInfo(permissionstring[j], 0).loadLabel(pm).toString();
									hm.put("permissionlabel",permissiontempstring);
								} catch (NullPointerException e) {
									hm.put("permissionlabel",getString(R.string.kein_name_angegeben));
								} catch (PackageManager.NameNotFoundException e) {
									// For a permission that is not declared on the device, the raw
									// name is appended so the row still shows which permission it
									// is.
									hm.put("permissionlabel",getString(R.string.nichtexistierende_permission)+"\n\n"+tempstring);
								}
								
								try {
									String permissiontempstring = pm.getPermissionInfo(permissionstring[j], 0).loadDescription(pm).toString();
									hm.put("permissionbeschreibung",permissiontempstring);
								} catch (NullPointerException e) {
									hm.put("permissionbeschreibung",getString(R.string.keine_beschreibung_angegeben));
								} catch (PackageManager.NameNotFoundException e) {
									hm.put("permissionbeschreibung",getString(R.string.keine_beschreibung_angegeben));
								}
								
								try {
									Integer protectionlevel = pm.getPermissionInfo(permissionstring[j], 0).protectionLevel;
									hm.put("protectionlevel",protectionlevel);
								} catch (NullPointerException e) {
									// 9 marks an unknown level. getGroupView treats any base level
									// other than PROTECTION_NORMAL as not normal and shows it in red.
									hm.put("protectionlevel",9);
								} catch (PackageManager.NameNotFoundException e) {
									hm.put("protectionlevel",9);
								}
								
								permissionliste.add(hm);									
								
							}
							
						}
						
					}
					
	    		} catch (PackageManager.NameNotFoundException e) {
	    			
	    		}	    			
	    	}	    	
		}	
		
		// The bar covers only the second pass, one step per distinct permission. With 40 distinct
		// permissions it runs from 0 to 40.
		permissionlistprogressdialog.setProgress(0);
		permissionlistprogressdialog.setMax(stringpermissionliste.size());
		permissionappliste = new ArrayList();

		// Zu jeder Permission die Apps sammeln, die sie anfordern
		Iterator permissioniterator = stringpermissionliste.iterator();
		
		while (permissioniterator.hasNext()){						
			String permissiontempstring = (String) permissioniterator.next();
			ArrayList tempseclist = new ArrayList();
		    HashMap apphm = new HashMap();
			
			permissionlistprogressdialog.incrementProgressBy(1);
			
			// Every app is queried again for each permission, so this pass costs permissions times
			// apps lookups.
			applisteiterator = appsmitpermissions.iterator();
			while (applisteiterator.hasNext()){

				String tempapppacket = (String) applisteiterator.next();
				
		    	// An app that cannot be read at this point, for example because it was removed
		    	// meanwhile, is left out of this group without notice.
		    	try {

		    		ApplicationInfo tempai = pm.getApplicationInfo(tempapppacket, 0);
					String apppacket = tempai.packageName;
				
		    		String[] permissionstring;
		    		
					// Hole die Permissiondaten des Apppackets
					PackageInfo packageinfo = pm.getPackageInfo(apppacket, PackageManager.GET_PERMISSIONS);

					// Pruefe ob ueberhaupt eine Liste der Permissions verfuegbar ist, dann fahre fort
					if ((permissionstring = packageinfo.requestedPermissions) != null) {					
					
						for (int j = 0; j < permissionstring.length;j++){
							String tempstring = permissionstring[j];
							
							if (tempstring.equals(permissiontempstring)){								
								apphm = new HashMap();
								try {
									apphm.put("appLabel", pm.getApplicationLabel(tempai).toString());
								} catch (Exception e) {
									apphm.put("appLabel","");
								}
								apphm.put("appPacket", apppacket);
								tempseclist.add(apphm);
							}						
						}
					}
		    	} catch (Exception e) {}
				
			}
			// Added even when empty, so the child list stays aligned with the group list.
			permissionappliste.add(tempseclist);
		}
	
    }

    /**
     * SimpleExpandableListAdapter, der Permissions nach Schutzstufe einfaerbt
     * und zu jeder App das Icon anzeigt.
     */
    private class PermissionListAdapter extends SimpleExpandableListAdapter{
    	
    	private Context adapterContext;

		public PermissionListAdapter(
				Context context, 
				List<? extends Map<String, ?>> groupData, 
				int groupLayout, 
				String[] groupFrom, 
				int[] groupTo, 
				List<? extends List<? extends Map<String, ?>>> childData, 
				int childLayout, 
				String[] childFrom, 
				int[] childTo) {
			
			super(
				context, 
				groupData, 
				groupLayout, 
				groupFrom, 
				groupTo, 
				childData, 
				childLayout, 
				childFrom, 
				childTo);
			
			adapterContext = context;
			
		}
		
	    @Override
	    public View getGroupView(
	    		int groupPosition, 
	    		boolean isExpanded, 
	    		View convertView, 
	    		ViewGroup parent){
	    	
	      // Inflated here only when no row can be reused. super.getGroupView then binds the label
	      // and description into it.
	      if (convertView == null) {
	        LayoutInflater inflater =
	            (LayoutInflater) adapterContext
	                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        convertView =
	            inflater.inflate(R.layout.permission_list_group_row, null);
	      }
	      
	      convertView = super.getGroupView(groupPosition, isExpanded, convertView, parent);
	      
	      //Schutzstufe der Permission ermitteln, 9 falls unbekannt
	      HashMap temphm = (HashMap) getGroup(groupPosition);
	      Integer tempint;
	      try {
	    	  tempint = (Integer) temphm.get("protectionlevel");
	      } catch (Exception e) {
	    	  tempint = 9;
	      }
	      
	      //Nicht normale Permissions rot, normale weiss darstellen
	      if ((tempint.intValue() & PermissionInfo.PROTECTION_MASK_BASE) != PermissionInfo.PROTECTION_NORMAL) {
	    	  // Flag bits above the base level are masked off. The color is set in both branches
	    	  // because a recycled row would otherwise keep the previous row's color.
	    	  TextView temptext = convertView.findViewById(R.id.permissionlabel);
	    	  temptext.setTextColor(Color.RED);
	      } else {
	    	  TextView temptext = convertView.findViewById(R.id.permissionlabel);
	    	  temptext.setTextColor(Color.WHITE);
	      }
	      return convertView;
	      
	    }	    

	    @Override
	    public View getChildView(
	    		int groupPosition, 
	    		int childPosition, 
	    		boolean isLastChild,
	    		View convertView, 
	    		ViewGroup parent) {
	      
	      //Hole View der Zeile samt Defaultelementen
	      final View childView = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
	      
	      try {
		      final ImageView tempview = childView.findViewById(R.id.childappimage);
			  final PackageManager temppm = getPackageManager();
			  
			  // The icon is looked up by the package name stored in the child map. If the package
			  // is not found, the icon is cleared, so a recycled row shows no other app's icon.
			  final String temppacketname = (String) ((HashMap) getChild(groupPosition,childPosition)).get("appPacket");
			  final Drawable tempdraw = temppm.getApplicationIcon(temppacketname);
			  tempview.setImageDrawable(tempdraw);
	      } catch (PackageManager.NameNotFoundException e) {
	    	  ((ImageView) childView.findViewById(R.id.childappimage)).setImageDrawable(null);
	      } 
	      
	      return childView;
	    }	    
	  }
	    
    private class CreateListTasks extends AsyncTask<Void,Void,Void>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// Created on the UI thread before doInBackground starts, because createLists sets its
			// progress. It is not cancelable, so the list cannot be used while it is half built.
			permissionlistprogressdialog = new ProgressDialog(PermissionListActivity.this);
			permissionlistprogressdialog.setCancelable(false);
			permissionlistprogressdialog.setMessage(getString(R.string.loading_data));
			permissionlistprogressdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			permissionlistprogressdialog.show();						
			
		}

		@Override
		protected Void doInBackground(Void... params) {
			createLists();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			
			// setContentView replaces the list view, so the adapter and the context menu
			// registration must be set up again after it.
			setContentView(R.layout.applistactivity);
				
		    expListAdapter =
		        new PermissionListAdapter(
		                PermissionListActivity.this,
		                permissionliste,
		                R.layout.permission_list_group_row,
		                new String[] { "permissionlabel", "permissionbeschreibung" },                
		                new int[] { R.id.permissionlabel, R.id.permissionbeschreibung },
		                permissionappliste,
		                R.layout.permission_list_child_row,
		                new String[] { "appLabel", "appPacket" },
		                new int[] { R.id.childapplabel, R.id.childapppacket }
		                );
		    
		    setListAdapter(expListAdapter);
		    registerForContextMenu(getExpandableListView());	
		    
		    // Dismissed only after the new adapter is in place.
		    permissionlistprogressdialog.dismiss();			
	        
		}
    }
    
}
