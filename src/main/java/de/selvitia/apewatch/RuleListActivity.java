/*
 * Lists the user's non-system, not yet trusted apps whose requested permissions match any of
 * thirteen fixed permission combinations, each app as a group with one child per matched rule.
 * createLists fills three parallel lists in which the same index names the same app: group maps,
 * child-map lists and package names. RuleListAdapter shows the maps and takes each group's icon
 * from the package list by group position. A long press on a group stores its package in
 * angeklickteapp, and the chosen menu item either opens AppDetailActivity or marks the app
 * trusted. Trusting sets a reload flag that onResume checks to rebuild the lists without that app.
 */
package de.selvitia.apewatch;

import android.app.ExpandableListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.SimpleExpandableListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Adapter, context menu and trust handling all rely on group position i in the expandable list
 * being index i in verdaechtigeapppackets, verdaechtigeappliste and verdaechtigeappregelliste.
 */
public class RuleListActivity extends ExpandableListActivity {

	/**
	 * Raw result of getInstalledApplications from the last createLists run; it is only read inside
	 * that method.
	 */
	private List appliste;
	private ArrayList nonsystemapppacketnameliste = new ArrayList();
	/**
	 * Package name per suspicious app, in group order; it is cleared in place rather than
	 * replaced, so the adapter, which reads this field for icons, always sees the current list.
	 */
	private ArrayList verdaechtigeapppackets = new ArrayList();
	/**
	 * Group maps with keys ruleGroupAppPacket and ruleGroupAppLabel; createLists replaces this
	 * object on each run, so each rebuild needs a new adapter.
	 */
	private ArrayList verdaechtigeappliste = new ArrayList();
	/**
	 * One child list per group, each holding maps with ruleLabel and ruleDescription for every
	 * rule the app broke.
	 */
	private ArrayList verdaechtigeappregelliste = new ArrayList();
	
	/**
	 * Package of the group last long-pressed; the menu items act on it, and it holds this app's
	 * own package until a group is pressed.
	 */
	private String angeklickteapp = "de.selvitia.apewatch";
	
 /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rulelistactivity);
        
       
        // The lists must be filled before the adapter is built, because the adapter takes the list
        // objects that exist at construction time.
        createLists();
        
        RuleListAdapter expListAdapter =
        	new RuleListAdapter(
        			this,
		        	verdaechtigeappliste,								// Liste der GroupItems (ArrayList<HashMap<String, Object>>)
		            R.layout.rule_list_group_row,            						// für das GroupItem benutzte Layout-Ressource
		            new String[] { "ruleGroupAppPacket", "ruleGroupAppLabel" },	// Zuordnung: Schlüssel zu Map<String,Object>
		            new int[] { R.id.rulegroupapppacket, R.id.rulegroupapplabel }, // Zuordnung: Text-Feld-ID im Layout
		            verdaechtigeappregelliste,										// Liste der ChildItems (ArrayList<ArrayList<HashMap<String, Object>>>)
		            R.layout.rule_list_child_row,            						// für das ChildItem benutzte Layout-Ressource
		            new String[] { "ruleLabel", "ruleDescription" },			// Zuordnung: Schlüssel zu Map<String,Object>
		            new int[] { R.id.rulelabel,  R.id.ruledescription }           // Zuordnung: Text-Feld-ID im Layout
		            );

        setListAdapter(expListAdapter);
        
        // Without this registration a long press would not call onCreateContextMenu, so no trust
        // or detail menu would appear.
        registerForContextMenu(getExpandableListView());
        
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	
    	super.onConfigurationChanged(newConfig);
      
    }
    
    @Override
    public void onResume(){
    	// The same file is written by the trust menu item.
    	SharedPreferences settings = getSharedPreferences("APeWatchListPreferences", MODE_PRIVATE);
    	// Reads the flag and then resets it to false, so a rebuild happens once per trust action
    	// rather than on every resume.
    	boolean neuladen = settings.getBoolean("ListeNeuLaden", false);
    	SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("ListeNeuLaden", false);
		editor.commit();
		
    	// Example: after the user trusts an app, the flag is true, createLists skips that app
    	// through its trust key, and a fresh adapter replaces the old one.
    	if (neuladen) {
    		setContentView(R.layout.rulelistactivity);
            
            createLists();
            // finish only asks for the activity to close when no suspicious app is left; the code
            // below still runs and builds an adapter over the empty lists.
            if (verdaechtigeapppackets.isEmpty()) super.finish();
            
            RuleListAdapter expListAdapter =
            	new RuleListAdapter(
            			this,
    		        	verdaechtigeappliste,								// Liste der GroupItems (ArrayList<HashMap<String, Object>>)
    		            R.layout.rule_list_group_row,            						// für das GroupItem benutzte Layout-Ressource
    		            new String[] { "ruleGroupAppPacket", "ruleGroupAppLabel" },	// Zuordnung: Schlüssel zu Map<String,Object>
    		            new int[] { R.id.rulegroupapppacket, R.id.rulegroupapplabel }, // Zuordnung: Text-Feld-ID im Layout
    		            verdaechtigeappregelliste,										// Liste der ChildItems (ArrayList<ArrayList<HashMap<String, Object>>>)
    		            R.layout.rule_list_child_row,            						// für das ChildItem benutzte Layout-Ressource
    		            new String[] { "ruleLabel", "ruleDescription" },			// Zuordnung: Schlüssel zu Map<String,Object>
    		            new int[] { R.id.rulelabel,  R.id.ruledescription }           // Zuordnung: Text-Feld-ID im Layout
    		            );

            setListAdapter(expListAdapter);
            
            registerForContextMenu(getExpandableListView());
    	
    	}

    	// super.onResume runs after any rebuild, including when onContextItemSelected calls this
    	// method directly.
    	super.onResume();
    	
    }
    
    @Override
    protected void onDestroy() {
    	
      super.onDestroy();
      
    }

    
    /**
     * Adds nothing to the superclass; a tap on a rule row gets the default handling.
     */
    public boolean onChildClick (ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
    	
    	return super.onChildClick(parent, v, groupPosition, childPosition, id);
    }
    
    public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

    	super.onCreateContextMenu(menu, v, menuInfo);
    	
    	// Der ContextMenu wird nur fuer das Group Element erzeugt
    	ExpandableListView.ExpandableListContextMenuInfo detailinfo = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
    	
    	// The packed position encodes both the row type and the group index; only the type decides
    	// whether a menu is shown.
    	int detailtype = ExpandableListView.getPackedPositionType(detailinfo.packedPosition);
        // Id of the group
    	int detailgroup = ExpandableListView.getPackedPositionGroup(detailinfo.packedPosition);

    	// Child rows get no menu items, so a long press on a rule row shows nothing to pick.
    	if (detailtype == ExpandableListView.PACKED_POSITION_TYPE_GROUP){
    	
	    	PackageManager pm = getPackageManager();
	    	// The group index maps straight to the package list because createLists appends to all
	    	// three lists together.
	    	angeklickteapp = verdaechtigeapppackets.get(detailgroup).toString();
	   
	    	try {
	        
	    		// The label lookup throws NameNotFoundException if the app is no longer installed;
	    		// the catch then falls back to the package name as title.
	    		ApplicationInfo tempai = pm.getApplicationInfo(angeklickteapp, 0);
	    		String temptitel = (pm.getApplicationLabel(tempai)).toString();
	    		menu.setHeaderTitle(temptitel);
	        
	    	} catch (Exception e) {
	    		menu.setHeaderTitle(angeklickteapp);
	    	}
	    	
	    	MenuInflater inflater = getMenuInflater();
	    	// The inflated menu holds the three items handled in onContextItemSelected.
	    	inflater.inflate(R.menu.rule_list_longpress_menu, menu);
	    	
    	}
    	
    };
    
	/**
	 * Returns true for the three rule-list items and false for any other id, leaving that one to
	 * other handlers.
	 */
	public boolean onContextItemSelected(MenuItem item) { 
		
		boolean gemacht = false;
		
		switch (item.getItemId()) {
	        case R.id.rulelistmenuitem1: // Details
	        { 	// Hier wollen wir eine einzelne App genauer unter die Lupe nehmen

	        	// Intent, um die Detailansicht der angeklickten App zu oeffnen
	            Intent i = new Intent(getBaseContext(), AppDetailActivity.class);
	            // AppDetailActivity receives the package under this extra key; it is the package
	            // from the last long press.
	            i.putExtra("de.selvitia.apewatch.PAKETNAME", angeklickteapp);
	            startActivity(i);
	        	
	            gemacht = true;
	        	
	        } break;
	        case R.id.rulelistmenuitem2: // Vertrauen
	        { 	
	        	String apppacket = angeklickteapp;

	        	SharedPreferences settings = getSharedPreferences("APeWatchRuleListPreferences", MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				
				// The trust key is the package name itself, the same key createLists reads to skip
				// the app.
				editor.putBoolean(apppacket, true);
			    editor.commit();
			    
			    // Second preferences file, distinct from the trust file; only the reload flag
			    // lives here, read and reset by onResume.
			    editor = getSharedPreferences("APeWatchListPreferences", MODE_PRIVATE).edit();
			    editor.putBoolean("ListeNeuLaden", true);
			    editor.commit();
			    
			    // Calling onResume directly rebuilds the list at once; since it resets the flag,
			    // the framework's next onResume does not rebuild again.
			    onResume();
	            
	            
	            gemacht = true;
	        	
	        } break;
	        case R.id.rulelistmenuitem3: // Abbrechen
	        {
	        	// Cancel only closes the menu; returning true marks the selection as handled.
	        	gemacht = true;
	        } break;
		}
		
		return gemacht; 
		
	}
	    
    // Methode zum erstellen der Listen
    private void createLists() {
    	
    	// Each call rebuilds all three lists from scratch from the current installed-app set and
    	// the trust preferences.
    	PackageManager pm = getPackageManager();
    	
    	// Hole mir die Liste aller installierten Apps
        appliste = pm.getInstalledApplications(0);
        Iterator applisteiterator = appliste.iterator();
        //Arrays zum sammeln der Daten
        String apppacket = "";
        String applabel = "";

        // New list objects, not cleared ones, so an adapter built earlier keeps its old data until
        // it is replaced.
        verdaechtigeappliste = new ArrayList();
        verdaechtigeappregelliste = new ArrayList();
        verdaechtigeapppackets.clear();
        
        String teststring ,teststringzwei ;
        // Reused for every app and cleared inside the try before being filled with that app's
        // requested permissions.
        ArrayList permissionliste = new ArrayList();
        
        
        ApplicationInfo appinfo;

        while (applisteiterator.hasNext()) {
     	   
        	// A new tempseclist is made for each app, which matters because it is stored as that
        	// group's child list; one shared list would give every group the same rules.
        	appinfo = (ApplicationInfo) applisteiterator.next();
        	boolean regelverstoss = false;
        	//Neue Liste die mit den 'Geheimigkeiten' der App befuellt wird
        	
        	ArrayList tempseclist = new ArrayList();
     	   
        	// > Vertraue ich der App schon?
        	SharedPreferences settings = getSharedPreferences("APeWatchRuleListPreferences", MODE_PRIVATE);
        	// Apps with the FLAG_SYSTEM bit set are skipped, and so are apps the user has trusted;
        	// a package with no stored key counts as untrusted.
        	boolean vertrauen = settings.getBoolean(appinfo.packageName, false);
        	
        	//Nur schauen bei User Appliste!
        	if ((((appinfo.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM)) && !vertrauen)
        	{
        		            		            	
        		try {
    	            ApplicationInfo ai;
    	            // An app that vanished between listing and lookup throws
    	            // NameNotFoundException. The catch below skips that app, so no rule checks run
    	            // on the previous app's data.
    	            ai = pm.getApplicationInfo(appinfo.packageName, 0);
    	            apppacket = appinfo.packageName;
    	            applabel = pm.getApplicationLabel(ai).toString();
        	        
        	        // Clearing here keeps the previous app's permissions from leaking into this
        	        // app's rule checks.
        	        permissionliste.clear();
        	        
        	        // requestedPermissions is null when the app requests none; then
        	        // permissionliste stays empty and no rule can match.
        	        String[] permissionstring = (pm.getPackageInfo(apppacket, PackageManager.GET_PERMISSIONS)).requestedPermissions;
        	        if (permissionstring != null) {
        	        	for (int j = 0; j < permissionstring.length; j++) {
        	        		permissionliste.add(permissionstring[j]);
        	        	}
        	        }
 	            
        	    } catch (PackageManager.NameNotFoundException e) {
        	            // Fehler! Packet nicht gefunden!
        	            continue;
        	    }
        		

        		
        		/// >>> Sicherheitsregeln die abgefragt werden 01-13
        		
        		tempseclist.clear();

        		//Regel 01 - Kontakte und Internet
        		teststring = "android.permission.READ_CONTACTS";
        		teststringzwei = "android.permission.INTERNET";
        		// Each rule is a plain membership test on permission strings; an app can match
        		// several rules and gets one child entry per rule.
        		if (permissionliste.contains(teststring) && permissionliste.contains(teststringzwei)) {
        			regelverstoss = true;
        			// > Regel in HashMap speichern
            		HashMap hm = new HashMap();
            		hm.put("ruleLabel", getString(R.string.rule_label_01));
            		hm.put("ruleDescription", getString(R.string.rule_description_01));
            		tempseclist.add(hm);
        		}
        		
        		//Regel 02 - Automatischer start, Ortung und internet
        		teststring = "android.permission.RECEIVE_BOOT_COMPLETED";
        		teststringzwei = "android.permission.ACCESS_COARSE_LOCATION";
        		String teststringdrei = "android.permission.ACCESS_FINE_LOCATION";
        		String teststringvier = "android.permission.INTERNET";
        		// Needs boot, internet and at least one location permission; example: boot,
        		// internet and only fine location matches, while boot and coarse location without
        		// internet does not.
        		if (permissionliste.contains(teststring) && permissionliste.contains(teststringvier) && (permissionliste.contains(teststringzwei) || permissionliste.contains(teststringdrei))) {
        			regelverstoss = true;
        			// > Regel in HashMap speichern
            		HashMap hm = new HashMap();
            		hm.put("ruleLabel", getString(R.string.rule_label_02));
            		hm.put("ruleDescription", getString(R.string.rule_description_02));
            		tempseclist.add(hm);
        		}
        		
        		//Regel 03 - Automatischer start, Mikro und Internet
        		teststring = "android.permission.RECEIVE_BOOT_COMPLETED";
        		teststringzwei = "android.permission.RECORD_AUDIO";
        		teststringdrei = "android.permission.INTERNET";
        		if (permissionliste.contains(teststring) && permissionliste.contains(teststringzwei) && permissionliste.contains(teststringdrei)) {
        			regelverstoss = true;
        			// > Regel in HashMap speichern
            		HashMap hm = new HashMap();
            		hm.put("ruleLabel", getString(R.string.rule_label_03));
            		hm.put("ruleDescription", getString(R.string.rule_description_03));
            		tempseclist.add(hm);
        		}
        		
        		//Regel 04 - Automatischer start, Kamera und Internet
        		teststring = "android.permission.RECEIVE_BOOT_COMPLETED";
        		teststringzwei = "android.permission.CAMERA";
        		teststringdrei = "android.permission.INTERNET";
        		if (permissionliste.contains(teststring) && permissionliste.contains(teststringzwei) && permissionliste.contains(teststringdrei)) {
        			regelverstoss = true;
        			// > Regel in HashMap speichern
            		HashMap hm = new HashMap();
            		hm.put("ruleLabel", getString(R.string.rule_label_04));
            		hm.put("ruleDescription", getString(R.string.rule_description_04));
            		tempseclist.add(hm);
        		}
        		
        		//Regel 05 - SMS und Internet
        		teststring = "android.permission.READ_SMS";
        		teststringzwei = "android.permission.INTERNET";
        		if (permissionliste.contains(teststring) && permissionliste.contains(teststringzwei)) {
        			regelverstoss = true;
        			// > Regel in HashMap speichern
            		HashMap hm = new HashMap();
            		hm.put("ruleLabel", getString(R.string.rule_label_05));
            		hm.put("ruleDescription", getString(R.string.rule_description_05));
            		tempseclist.add(hm);
        		}
        		
        		//Regel 06 - Empfangen und Schreiben von SMS
        		teststring = "android.permission.RECEIVE_SMS";
        		teststringzwei = "android.permission.WRITE_SMS";
        		if (permissionliste.contains(teststring) && permissionliste.contains(teststringzwei)) {
        			regelverstoss = true;
        			// > Regel in HashMap speichern
            		HashMap hm = new HashMap();
            		hm.put("ruleLabel", getString(R.string.rule_label_06));
            		hm.put("ruleDescription", getString(R.string.rule_description_06));
            		tempseclist.add(hm);
        		}
        		
        		//Regel 07 - Empfang von SMS, schreiben von SMS, und senden von SMS oder Internetzugriff
        		teststring = "android.permission.RECEIVE_SMS";
        		teststringzwei = "android.permission.INTERNET";
        		teststringdrei = "android.permission.SEND_SMS";
        		teststringvier = "android.permission.WRITE_SMS";
        		// Needs RECEIVE_SMS and WRITE_SMS plus INTERNET or SEND_SMS. Example: an app with
        		// RECEIVE_SMS, WRITE_SMS and SEND_SMS matches rules 06, 07 and 08, giving three
        		// children.
        		if (permissionliste.contains(teststring) && permissionliste.contains(teststringvier) && (permissionliste.contains(teststringzwei) || permissionliste.contains(teststringdrei) )) {
        			regelverstoss = true;
        			// > Regel in HashMap speichern
            		HashMap hm = new HashMap();
            		hm.put("ruleLabel", getString(R.string.rule_label_07));
            		hm.put("ruleDescription", getString(R.string.rule_description_07));
            		tempseclist.add(hm);
        		}
        		
        		//Regel 08 - Kann SMS verschicken
        		teststring = "android.permission.SEND_SMS";
        		// A single permission is enough here, so any app that can send SMS is listed even
        		// with no other flagged permission.
        		if (permissionliste.contains(teststring)) {
        			regelverstoss = true;
        			// > Regel in HashMap speichern
            		HashMap hm = new HashMap();
            		hm.put("ruleLabel", getString(R.string.rule_label_08));
            		hm.put("ruleDescription", getString(R.string.rule_description_08));
            		tempseclist.add(hm);
        		}
        		
        		//Regel 09 - Mikro, Telefonie und Internet
        		teststring = "android.permission.RECORD_AUDIO";
        		teststringzwei = "android.permission.READ_PHONE_STATE";
        		teststringdrei = "android.permission.PROCESS_OUTGOING_CALLS";
        		teststringvier = "android.permission.INTERNET";
        		// Needs audio recording and internet plus phone state or outgoing-call access;
        		// either one of the latter two suffices.
        		if (permissionliste.contains(teststring) && permissionliste.contains(teststringvier) && (permissionliste.contains(teststringzwei) || permissionliste.contains(teststringdrei) )) {
        			regelverstoss = true;
        			// > Regel in HashMap speichern
            		HashMap hm = new HashMap();
            		hm.put("ruleLabel", getString(R.string.rule_label_09));
            		hm.put("ruleDescription", getString(R.string.rule_description_09));
            		tempseclist.add(hm);
        		}
        		
        		//Regel 10 - Hat Telefonie Rechte
        		teststring = "android.permission.CALL_PHONE";
        		if (permissionliste.contains(teststring)) {
        			regelverstoss = true;
        			// > Regel in HashMap speichern
            		HashMap hm = new HashMap();
            		hm.put("ruleLabel", getString(R.string.rule_label_10));
            		hm.put("ruleDescription", getString(R.string.rule_description_10));
            		tempseclist.add(hm);
        		}
        		
        		//Regel 11 - Privilegierte Anrufe
        		teststring = "android.permission.CALL_PRIVILEGED";
        		if (permissionliste.contains(teststring)) {
        			regelverstoss = true;
        			// > Regel in HashMap speichern
            		HashMap hm = new HashMap();
            		hm.put("ruleLabel", getString(R.string.rule_label_11));
            		hm.put("ruleDescription", getString(R.string.rule_description_11));
            		tempseclist.add(hm);
        		}
        		
        		//Regel 12 - Debugging anderer Apps
        		teststring = "android.permission.SET_DEBUG_APP";
        		if (permissionliste.contains(teststring)) {
        			regelverstoss = true;
        			// > Regel in HashMap speichern
            		HashMap hm = new HashMap();
            		hm.put("ruleLabel", getString(R.string.rule_label_12));
            		hm.put("ruleDescription", getString(R.string.rule_description_12));
            		tempseclist.add(hm);
        		}
        		//Regel 13 - Geraet unbrauchbar machen
        		teststring = "android.permission.BRICK";
        		if (permissionliste.contains(teststring)) {
        			regelverstoss = true;
        			// > Regel in HashMap speichern
            		HashMap hm = new HashMap();
            		hm.put("ruleLabel", getString(R.string.rule_label_13));
            		hm.put("ruleDescription", getString(R.string.rule_description_13));
            		tempseclist.add(hm);
        		}
        		
        		
        		// Wenn Regelverstoss, dann die App der Liste verdaechtiger Apps hinzufuegen und das Regelfeld entsprechend setzen...
        		
        		if (regelverstoss) {
        			
        			// Group map keys must match the groupFrom keys given to the adapter, or the
        			// text fields stay empty.
        			HashMap hashObj = new HashMap();
    	            
        			hashObj.put("ruleGroupAppPacket",apppacket);
            		hashObj.put("ruleGroupAppLabel",applabel);
            		            		
        			
        			// The three appends must stay together and in this order of apps, since index
        			// equality links group, children and package.
        			verdaechtigeappliste.add(hashObj);
        			verdaechtigeappregelliste.add(tempseclist);
        			verdaechtigeapppackets.add(apppacket);
        			
        		}
        		
        	}
     		
        	 
        }	

    }
    
    /**
     * Extends the key-to-text-view binding of SimpleExpandableListAdapter by setting the app icon
     * on each group row.
     */
    private class RuleListAdapter extends SimpleExpandableListAdapter {

        /**
         * Kept for getSystemService when a row must be inflated here.
         */
        private Context adapterContext;
        
        // Konstruktor merkt sich den Kontext fuer den LayoutInflater
        public RuleListAdapter(
                Context context,
                List<? extends Map<String, ?>> groupData,
                int groupLayout,
                String[] groupFrom,
                int[] groupTo,
                List<? extends List<? extends Map<String, ?>>> childData,
                int childLayout,
                String[] childFrom,
                int[] childTo) {

            // The superclass binds the from-keys to the view ids in the given layouts; the lists
            // are used as passed in.
            super(	context,
            		groupData, groupLayout,
            		groupFrom, groupTo,
            		childData, childLayout,
            		childFrom,childTo
        	);
            
            adapterContext = context;
            
        }
        
    


        // Setzt zusaetzlich das Icon der App im GroupItem
        public View getGroupView (int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        	
        	
        	// Inflating here when no recycled row exists hands super a view of the group layout to
        	// fill.
        	if (convertView == null) {
        		
            	LayoutInflater inflater = (LayoutInflater)adapterContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                
            	convertView = inflater.inflate(R.layout.rule_list_group_row, null);
            
            }
        	
        	// super fills the label and package text fields; the icon is set on the returned view
        	// afterwards.
        	convertView = super.getGroupView(groupPosition, isExpanded, convertView, parent);
        	
        	try {
            
        		ImageView tempview = convertView.findViewById(R.id.groupappimage);
	            PackageManager temppm = getPackageManager();
	            // Icon lookup uses the outer package list, which must still be aligned with the
	            // adapter's group data.
	            String temppacketname = verdaechtigeapppackets.get(groupPosition).toString();
	            // Throws if the package is gone. The catch below then clears the image view, so a
	            // recycled row shows no other app's icon.
	            Drawable tempdraw = temppm.getApplicationIcon(temppacketname);
	            tempview.setImageDrawable(tempdraw);
        	
        	} catch(Exception e) {
        		((ImageView) convertView.findViewById(R.id.groupappimage)).setImageDrawable(null);
        	}
        	
        	
        	return convertView;
 
        }
        
        public View getChildView (int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        	
        	// Same pattern as for groups: a missing recycled view is inflated from the child row
        	// layout.
        	if (convertView == null) {
            
        		LayoutInflater inflater = (LayoutInflater)adapterContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
               convertView = inflater.inflate(R.layout.rule_list_child_row, null);
               
            }
        	
        	// Only the rule label and description are bound for children; no icon is set.
        	convertView = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
        	
        	return convertView;
 
        }
        
    }

}
