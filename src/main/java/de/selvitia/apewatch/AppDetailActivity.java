/*
 * Shows one installed package's label, package name, version, icon and requested permissions, and
 * offers a button that starts the system uninstall dialog. onCreate reads the package name from
 * the intent and fills the views once through inhalteSetzen. The uninstall button sets
 * paketdeinstalliert before the dialog opens. The next onResume uses that flag to check whether
 * the package is gone. If it is, the flag "ListeNeuLaden" is written to the
 * "APeWatchListPreferences" preferences, which AppListActivity reads to rebuild its list, and this
 * activity finishes.
 */
package de.selvitia.apewatch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

public class AppDetailActivity extends Activity {
	/**
	 * Package being shown, taken from the "de.selvitia.apewatch.PAKETNAME" extra. Without extras
	 * this falls back to this app's own package. With extras that lack the key it becomes null.
	 */
	private String paketname = "";
	/**
	 * Set when the uninstall dialog is started and cleared in the next onResume, whether or not
	 * the package was removed.
	 */
	private boolean paketdeinstalliert = false;
	
	@Override
    public void onCreate(Bundle b) {
        super.onCreate(b); 
        if ( getIntent() != null ) {
	        Bundle extras = getIntent().getExtras();
	        paketname = (extras != null) ? 
	        		extras.getString("de.selvitia.apewatch.PAKETNAME") 
	        		: "de.selvitia.apewatch";
        }
        setContentView(R.layout.appdetailactivity);
        Button button = findViewById(R.id.appDetailsDeinstallationsButton);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v ) {
            	try {
					// ACTION_DELETE takes the package to remove as a "package:" URI, for example
					// "package:de.selvitia.apewatch".
					Uri packageURI = Uri.parse("package:" + paketname);
					Intent uninstallIntent = 
					  new Intent(Intent.ACTION_DELETE, packageURI);
					// The flag is set before startActivity so that it is already true in the
					// onResume that follows the dialog.
					paketdeinstalliert = true;
					startActivity(uninstallIntent);
				} catch (Exception e) {
					//Nothing :)
				}
            }
        });
        inhalteSetzen();
    }
	
	@Override
    public void onConfigurationChanged(Configuration newconfig) {
           super.onConfigurationChanged(newconfig);
     }
	
	@Override
	public void onResume() {
		//Finish Activity, wenn App deinstalliert wurde
		if ( paketdeinstalliert ) {
			boolean detailactivitybeenden = false;
			try {
				PackageManager pm = getPackageManager();
				// getApplicationInfo throws NameNotFoundException once the package is no longer
				// installed. Any exception here is taken to mean the app was removed.
				pm.getApplicationInfo(paketname, 0);
			} catch (Exception e) {
				detailactivitybeenden = true;
			}
			if ( detailactivitybeenden ) {
			SharedPreferences settings = getSharedPreferences("APeWatchListPreferences", MODE_PRIVATE);
  		    SharedPreferences.Editor editor = settings.edit();
  		    editor.putBoolean("ListeNeuLaden", true);
  		    // commit writes synchronously, so the flag is stored before finish sends the user back
  		    // to a list that reads it in onResume.
  		    editor.commit();
       		super.finish();
			}
		// Cleared on both outcomes, so after a cancelled dialog later resumes skip the lookup.
		paketdeinstalliert = false;
		}
		super.onResume();
	}
	
	@Override
    protected void onDestroy() {
    	
    	super.onDestroy();
    }
	
	/**
	 * Makes two package lookups for label, version and icon, then a third with GET_PERMISSIONS for
	 * the requested permission names. If the package is not found, NameNotFoundException skips
	 * every step after the failing call and the views keep their layout defaults.
	 */
	private void inhalteSetzen() {
		PackageManager pm = getPackageManager();
		String tempstring; //Text Holder
		try {
		ApplicationInfo ai = pm.getApplicationInfo(paketname, 0);
		PackageInfo pi = pm.getPackageInfo(paketname, 0);
		TextView tv = findViewById(R.id.AppDetailName);
		tempstring = pm.getApplicationLabel(ai).toString();
		tv.setText(tempstring);
		TextView tv1 = findViewById(R.id.appDetailPacketnameTextView);
		tv1.setText(paketname);
		TextView tv2 = findViewById(R.id.appDetailVersionTextView);
		tempstring = getString(R.string.version_) + " " + pi.versionName;
		tv2.setText(tempstring);
        ImageView iv = findViewById(R.id.appDetailAppImage);
        iv.setImageDrawable(pm.getApplicationIcon(ai));
        
        String[] permissionstring = pm.getPackageInfo(paketname, PackageManager.GET_PERMISSIONS).requestedPermissions;
        
        ListView lv = findViewById(R.id.appDetailListView);
        
            // requestedPermissions is null when the package requests no permissions. In that case
            // a one-row list shows the "no permissions" text in the label view of the same row
            // layout.
            if (permissionstring != null) {
            DetailPermissionListAdapter dpla = 
            	new DetailPermissionListAdapter(this, R.layout.app_detail_permission_list_row, permissionstring);
            	
            lv.setAdapter(dpla);
            }
            else {
            	String[] eintraege = new String[]{getString(R.string.keine_permissions_benoetigt)};
            	ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
    			    R.layout.app_detail_permission_list_row, 
    			    R.id.detaillistpermissionlabel,
    			    eintraege);
    			    lv.setAdapter(adapter);
            }
		} catch (PackageManager.NameNotFoundException e) {
			// Nothing
		}
	}
	
	
	
	/**
	 * Shows label and description per permission and colors the label. It is white only for the
	 * base level PROTECTION_NORMAL, and red for any other level or a failed lookup.
	 */
	private class DetailPermissionListAdapter extends ArrayAdapter<String> {
		
		/**
		 * The same array is handed to super; getView indexes it by row position.
		 */
		private String[] adapterpermissionliste;
		
		public DetailPermissionListAdapter(Context context,
				int textViewResourceId, String[] objects) {
			super(context, textViewResourceId, objects);
			this.adapterpermissionliste = objects;
		}
		
		/**
		 * Reuses convertView when given, and inflates a row only when there is none. Each
		 * permission is looked up three times, for its label, description and protection level.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;         
         	        
			PackageManager pm = getPackageManager();
    
			 if (v == null) {
			 LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			 v = vi.inflate(R.layout.app_detail_permission_list_row, null);
			 }
	 
			String permissionname = adapterpermissionliste[position];  
			if (permissionname != null) {
		       	TextView label;
		       	TextView beschreibung;
				try {
					label = v.findViewById(R.id.detaillistpermissionlabel);
					try {
					// For an unknown permission name getPermissionInfo throws
					// NameNotFoundException, which jumps to the outer catch. Only a
					// NullPointerException in this chain is replaced with the "no name" text.
					label.setText(pm.getPermissionInfo(permissionname, 0).loadLabel(pm).toString());
					}
					catch (NullPointerException e) {
	        			label.setText(getString(R.string.kein_name_angegeben));
	        		}
					beschreibung = v.findViewById(R.id.detaillistpermissionbeschreibung);
					try {
					// loadDescription returns null when the permission has no description.
					// toString then throws, and the fallback text is shown.
					beschreibung.setText(pm.getPermissionInfo(permissionname, 0).loadDescription(pm).toString());
					}
					catch (NullPointerException e) {
						beschreibung.setText(getString(R.string.keine_beschreibung_angegeben));	
					}
					try {
						Integer protectionlevel = pm.getPermissionInfo(permissionname, 0).protectionLevel;
						// The mask drops the flag bits above the base level. Normal (0) is drawn
						// white. Dangerous (1) is red, and a signature level with a privileged
						// flag masks down to 2, which is also red.
						if ((protectionlevel & PermissionInfo.PROTECTION_MASK_BASE) != PermissionInfo.PROTECTION_NORMAL) {
							label.setTextColor(Color.RED);
						} else {
							label.setTextColor(Color.WHITE);
						}
						} catch ( NullPointerException e) {
							label.setTextColor(Color.RED);
						}
						
					} catch ( Exception e) {	
					// Reached mainly through NameNotFoundException when the app requests a
					// permission the system does not define. The row then shows the raw name under
					// the "non-existent permission" text, in red.
					label = v.findViewById(R.id.detaillistpermissionlabel);
					label.setText(getString(R.string.app_requested_a_non_existent_permission) + "\n\n" + permissionname);
					beschreibung = v.findViewById(R.id.detaillistpermissionbeschreibung);
					beschreibung.setText(getString(R.string.keine_beschreibung_angegeben));		
					label.setTextColor(Color.RED);
					}
			    	      	
			}
			return v;
		 }
		
		
	}
}
