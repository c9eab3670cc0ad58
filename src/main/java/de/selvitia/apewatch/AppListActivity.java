/*
 * Expandable list of every installed non-system app. Each group row is an app, with its label and
 * package name, and its children are the app's requested permissions with label, description and
 * protection level. createGroupList must run before createChildList. It fills
 * nonsystemapppacketnameliste and anzahlnichtsystemapps, which createChildList loops over and
 * which the adapter and the context menu use to map a group position back to a package. onResume
 * rebuilds the whole list when AppDetailActivity has set "ListeNeuLaden" after an uninstall. A
 * long press on a group row opens AppDetailActivity for that app.
 */
package de.selvitia.apewatch;

import android.app.ExpandableListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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

public class AppListActivity extends ExpandableListActivity {
	/**
	 * ApplicationInfo objects returned by the last createGroupList call, covering system apps as
	 * well.
	 */
	private List appliste;
	/**
	 * Package names in group order; index i is the package of group i.
	 */
	private ArrayList nonsystemapppacketnameliste = new ArrayList();
	/**
	 * Number of names in nonsystemapppacketnameliste, and the loop bound in createChildList.
	 */
	private int anzahlnichtsystemapps = 0;
	private ArrayList temparraylist = new ArrayList();
	

	@Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.applistactivity);
        
         // Java evaluates arguments left to right, so createGroupList fills the package list
         // before createChildList reads it.
         AppListAdapter expListAdapter = new AppListAdapter(
        		 this,
                 createGroupList(),
                 R.layout.app_list_group_row,
                 new String[] { "appLabel", "appPacket" },
                 new int[] { R.id.groupapplabel, R.id.groupapppacket },
                 createChildList(),
                 R.layout.app_list_child_row,
                 new String[] {"permissionlabel", "permissionbeschreibung"}, 
                 new int[] { R.id.permissionlabel, R.id.permissionbeschreibung }
         );
         
         setListAdapter(expListAdapter);
         
         // Needed so that a long press on a row calls onCreateContextMenu.
         registerForContextMenu(getExpandableListView());
    }
	
	@Override 
    public void onConfigurationChanged(Configuration newconfig) {
           super.onConfigurationChanged(newconfig);
     }
	
	@Override
	public void onResume() {
		SharedPreferences settings = getSharedPreferences("APeWatchListPreferences", MODE_PRIVATE);
		// The flag defaults to false when it was never written. It is reset before the rebuild, so
		// one uninstall causes one reload.
		boolean neuladen = settings.getBoolean("ListeNeuLaden", false);
		SharedPreferences.Editor editor = settings.edit();
	    editor.putBoolean("ListeNeuLaden", false);
        editor.commit();
		if ( neuladen ) {
		// The layout and adapter are replaced completely, and group positions line up again with
		// the freshly filled package list.
		setContentView(R.layout.applistactivity);
        
        AppListAdapter expListAdapter = new AppListAdapter(
       		 this,
                createGroupList(),
                R.layout.app_list_group_row,
                new String[] { "appLabel", "appPacket" },
                new int[] { R.id.groupapplabel, R.id.groupapppacket },
                createChildList(),
                R.layout.app_list_child_row,
                new String[] {"permissionlabel", "permissionbeschreibung"}, 
                new int[] { R.id.permissionlabel, R.id.permissionbeschreibung }
        );
        
        setListAdapter(expListAdapter);
        
        registerForContextMenu(getExpandableListView());
		}
		super.onResume();
	}
	
	@Override
    protected void onDestroy() {
    	
    	super.onDestroy();
    }
	
	@Override
    public boolean onChildClick(
            ExpandableListView parent,
            View v,
            int groupPosition,
            int childPosition,
            long id) {
		    
		    return super.onChildClick(parent, v, groupPosition, childPosition, id);
		    
    }
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, v, menuInfo);   
	    // The cast holds because only the expandable list view is registered for context menus.
	    ExpandableListView.ExpandableListContextMenuInfo detailinfo = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
	    int detailtype = ExpandableListView.getPackedPositionType(detailinfo.packedPosition);
	    int detailgroup = ExpandableListView.getPackedPositionGroup(detailinfo.packedPosition);
	    // Only group rows open the detail screen; a long press on a permission row does nothing
	    // here.
	    if ( detailtype == ExpandableListView.PACKED_POSITION_TYPE_GROUP ) {
	    	    Intent i = new Intent(v.getContext(), AppDetailActivity.class);
	            // The group index is used directly as an index into the package list, which relies
	            // on both having been built in the same pass.
	            String detailpaketname = nonsystemapppacketnameliste.get(detailgroup).toString();  
	            i.putExtra("de.selvitia.apewatch.PAKETNAME", detailpaketname);
				startActivity(i);
	    }
	}
	
	private List createGroupList() {
        ArrayList apparrayliste = new ArrayList();
        // Reset because this runs again on every reload, and leftover names would shift the
        // group-to-package mapping.
        nonsystemapppacketnameliste.clear();
        anzahlnichtsystemapps = 0;
        PackageManager pm = getPackageManager();
        appliste = pm.getInstalledApplications(0);	
	    Iterator applisteiterator = appliste.iterator();  
	    while ( applisteiterator.hasNext()) {
	    ApplicationInfo appinfo = (ApplicationInfo) applisteiterator.next();
	    HashMap hm = new HashMap();
		if (((appinfo.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM)) {
			
			try {
			// If the label lookup fails, the app is still listed with an empty label, so groups
			// and package names stay aligned.
			ApplicationInfo ai = pm.getApplicationInfo(appinfo.packageName, 0);
			hm.put( "appLabel", pm.getApplicationLabel(ai).toString());
			} catch (PackageManager.NameNotFoundException e) {
				hm.put( "appLabel", "");
			}
			hm.put( "appPacket", appinfo.packageName );
			nonsystemapppacketnameliste.add(appinfo.packageName);    
			anzahlnichtsystemapps++;
			apparrayliste.add(hm);
			
		}
	    
       }
       return apparrayliste; 
        
    }
        
        private List createChildList() {
        	PackageManager pm = getPackageManager();        	
        	ArrayList result = new ArrayList();
            // Children are built in group order, so result.get(i) belongs to group i.
            for( int i = 0 ; i < anzahlnichtsystemapps ; i++ ) {
                ArrayList secList = new ArrayList();
                try {
                // If this lookup throws, the catch below leaves secList empty. It is still added,
                // so later groups keep their positions.
                String[] permissionstring = pm.getPackageInfo(nonsystemapppacketnameliste.get(i).toString(), PackageManager.GET_PERMISSIONS).requestedPermissions;
                if (permissionstring != null) {
                for(int j = 0 ; j < permissionstring.length; j++) {
                	HashMap child = new HashMap();
					try {
						String beschreibungsstring;
						try {
							 // An unknown permission makes getPermissionInfo throw
							 // NameNotFoundException, which skips to the branch that marks the row
							 // as a non-existent permission.
							 beschreibungsstring = pm.getPermissionInfo(permissionstring[j], 0).loadLabel(pm).toString();
	        			child.put("permissionlabel", beschreibungsstring);
						}
						catch (NullPointerException e) {
	        			child.put("permissionlabel", getString(R.string.kein_name_angegeben));
	        		}
	        		try {
	        			beschreibungsstring = pm.getPermissionInfo(permissionstring[j], 0).loadDescription(pm).toString();
	        			child.put("permissionbeschreibung", beschreibungsstring);
	        		}
	        		catch (NullPointerException e) {
	        			child.put("permissionbeschreibung", getString(R.string.keine_beschreibung_angegeben));
	        		}
	        		try {
	        			// The raw level is stored, flag bits included; getChildView masks them off
	        			// before comparing.
	        			Integer protectionlevel = pm.getPermissionInfo(permissionstring[j], 0).protectionLevel;
	    			child.put("protectionlevel", protectionlevel);
	        		}
	        		catch (NullPointerException e) {
	        			// Any base level other than PROTECTION_NORMAL makes getChildView color the
	        			// label red. 9 serves as that marker when no level can be read.
	        			child.put("protectionlevel", 9);
	        		}
	        		secList.add(child);
					} catch ( PackageManager.NameNotFoundException e) {
						child.put("permissionlabel", getString(R.string.app_requested_a_non_existent_permission) + "\n\n" + permissionstring[j]);
						child.put("permissionbeschreibung", getString(R.string.keine_beschreibung_angegeben));
						child.put("protectionlevel", 9);
						secList.add(child);
					}
                }                 			
			} else {
				HashMap child = new HashMap();
				child.put("permissionlabel", getString(R.string.keine_permissions_benoetigt));
				child.put("permissionbeschreibung", "");
				// Normal level, so the "no permissions" row is drawn white.
				child.put("protectionlevel", PermissionInfo.PROTECTION_NORMAL);
				secList.add(child);
			}
                } catch (Exception e) {
                }
                // Added even when empty, keeping exactly one child list per group.
                result.add( secList );
            }
            temparraylist = result;
            return result;
        }
        
        
         
        /**
         * Adds the app icon to each group row and colors each permission label by protection
         * level, on top of the text binding done by SimpleExpandableListAdapter.
         */
        private class AppListAdapter extends SimpleExpandableListAdapter {
        	
        	private Context adapterContext;
        		
			public AppListAdapter(Context context,
					List<? extends Map<String, ?>> groupData, int groupLayout,
					String[] groupFrom, int[] groupTo,
					List<? extends List<? extends Map<String, ?>>> childData,
					int childLayout, String[] childFrom, int[] childTo) {
				super(context, groupData, groupLayout, groupFrom, groupTo, childData,
						childLayout, childFrom, childTo);
				adapterContext = context;
			} 
				@Override
	        	 public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
					if (convertView == null) 
				    {
			        	LayoutInflater vi =
			        		(LayoutInflater)adapterContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			        	convertView = vi.inflate(R.layout.app_list_group_row, null);
				    }   
					// super binds the label and package text to the given or newly inflated row.
					convertView = super.getGroupView(groupPosition, isExpanded, convertView, parent);
					try {
					ImageView tempview = convertView.findViewById(R.id.groupappimage);
					PackageManager temppm = getPackageManager();
	        	    String temppacketname = nonsystemapppacketnameliste.get(groupPosition).toString();
	        	    // Throws NameNotFoundException when the package was removed after the list was
	        	    // built; the catch then clears the icon.
	        	    Drawable tempdraw = temppm.getApplicationIcon(temppacketname);
	        	    tempview.setImageDrawable(tempdraw);
					} catch (PackageManager.NameNotFoundException e){
						// A recycled row would otherwise keep another app's icon.
						((ImageView) convertView.findViewById(R.id.groupappimage)).setImageDrawable(null);
					}
	        	    return convertView;
				}
			
				@Override
				public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
						ViewGroup parent) {
					View childView = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
			            // Returns the HashMap that createChildList built for this row.
			            HashMap temphm = (HashMap) getChild(groupPosition, childPosition);
			            
			            // Every child map from createChildList has a protectionlevel entry.
			            Integer tempint = 0;
			                try {
			                	tempint = (Integer) temphm.get("protectionlevel");
			                	                }
			                catch (NullPointerException e) {
			                	tempint = 9;
			                }
				// The Integer is unboxed for the comparison. Every base level other than normal is
				// drawn red; flag bits above the base level are masked off.
				if ((tempint & PermissionInfo.PROTECTION_MASK_BASE) != PermissionInfo.PROTECTION_NORMAL ) {
					TextView temptext = childView.findViewById(R.id.permissionlabel);
					temptext.setTextColor(Color.RED);
				} else {
					// Both branches set a color, because recycled child views would otherwise keep
					// the previous row's color.
					TextView temptext = childView.findViewById(R.id.permissionlabel);
					temptext.setTextColor(Color.WHITE);
				}
					
					return childView;
				}
			
	    
        }
        
    }
