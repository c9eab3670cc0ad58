/*
 * Main screen that shows how many apps are installed and how many PackageManagerHelper counts as
 * suspicious, and opens one of three list screens when the matching layout area is tapped. Both
 * counts are read again in each onResume, so they are redrawn every time the screen returns to the
 * front. The suspicious count is kept in a field so that the click handler can decide between
 * opening RuleListActivity and showing a toast. When the activity really finishes, it sends the
 * broadcast that AppHomescreenWidget redraws itself on.
 */
package de.selvitia.apewatch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class AndroidPermissionWatcherActivity extends Activity {
	/**
	 * Last suspicious count read by setVerdaechtigeAppAnzahl in onResume; it stays 0 until then.
	 */
	private int verdaechtigeappanzahl = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        setViewClickListeners();

            PackageManagerHelper pmh = new PackageManagerHelper(getBaseContext());
            pmh.getVerdaechtigeAppAnzahl();             
        
    }
    
    @Override 
    public void onConfigurationChanged(Configuration newconfig) {
           super.onConfigurationChanged(newconfig);

     }
    
    @Override
    public void onResume() {
    	super.onResume();
    	setAppAnzahl();
    	setVerdaechtigeAppAnzahl();
    }
    

    private void setViewClickListeners() {
    	View vlView = findViewById(R.id.verdaechtigeListeLinearLayout);
    	View alView = findViewById(R.id.appListeLinearLayout);
    	View plView = findViewById(R.id.permissionListeLinearLayout);
    	
    	vlView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v ) {
				// With a count of 0 the rule list is not opened; the user gets a short toast
				// instead.
				if ( verdaechtigeappanzahl > 0 ) {
				Intent i = new Intent(v.getContext(), RuleListActivity.class);
				startActivity(i);
				}
				else {
					Toast.makeText(getApplicationContext(), R.string.keine_verdaechtigen_apps, Toast.LENGTH_SHORT).show();
				}
			}

		});
    	alView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v ) {
				Intent i = new Intent(v.getContext(), AppListActivity.class);
				startActivity(i);
			}

		});
    	plView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v ) {
				Intent i = new Intent(v.getContext(), PermissionListActivity.class);
				startActivity(i);
			}

		});
    }
    
    private void setVerdaechtigeAppAnzahl() {
    	TextView tv = findViewById(R.id.appVerdaechtigAnzahlTextView);
    	PackageManagerHelper pmh = new PackageManagerHelper(getBaseContext());
    	// The new value is stored in the field as well as shown, so the click handler tests the
    	// count that is on screen.
    	verdaechtigeappanzahl = pmh.getVerdaechtigeAppAnzahl();
    	tv.setText(getString(R.string.anzahl_verdaechtiger_apps) + " " + verdaechtigeappanzahl);
    }
    
    private void setAppAnzahl() {
    	TextView tv = findViewById(R.id.appAnzahlZahlTextView);
    	PackageManagerHelper pmh = new PackageManagerHelper(getBaseContext());
    	tv.setText(getString(R.string.anzahl_installierter_apps) + " " + pmh.getAppAnzahl());
    }
    
    @Override
    protected void onDestroy() {
    	// isFinishing is true only when the activity is closing for good, so a destruction for
    	// other reasons sends no widget update.
    	if (isFinishing() ) {
    	Context context = this.getBaseContext();
    	// This action string must match the one AppHomescreenWidget.onReceive compares against, or
    	// the widget ignores the broadcast.
    	Intent uiIntent = new Intent("ACTION_WIDGET_UPDATE_FROM_APP");
    	context.sendBroadcast(uiIntent);
    	}
    	super.onDestroy();
    }

}
