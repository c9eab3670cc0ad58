/*
 * Home screen widget that shows the number of installed apps and of suspicious apps, with a
 * smiling icon for none and a sad icon otherwise, and opens the main activity when tapped. The
 * same steps build the views in two places. onUpdate handles updates the system schedules for the
 * given widget IDs. onReceive handles the "ACTION_WIDGET_UPDATE_FROM_APP" broadcast the main
 * activity sends when it finishes. Every other non-null action goes to super.onReceive, which
 * dispatches the standard widget callbacks such as onUpdate.
 */
package de.selvitia.apewatch;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class AppHomescreenWidget extends AppWidgetProvider {

	@Override
	public void onReceive(Context c, Intent i) {
		// Intents without an action are dropped here and never reach super.onReceive.
		if (i.getAction() != null) {
			if (i.getAction().equals("ACTION_WIDGET_UPDATE_FROM_APP")) {

			       RemoteViews views = new RemoteViews(c.getPackageName(), R.layout.widget);
			    	PackageManagerHelper pmh = new PackageManagerHelper(c);
			    	String widgettext = c.getString(R.string.apps_) + " " + pmh.getAppAnzahl();
			    	views.setTextViewText(R.id.widgetAppsAnzahlTextView, widgettext);
			    	Integer verdaechtigeanzahl = pmh.getVerdaechtigeAppAnzahl();
			    	widgettext = c.getString(R.string.verdaechtig_) + " " + verdaechtigeanzahl;
			    	views.setTextViewText(R.id.widgetAppsVerdaechtigTextView, widgettext);
			    	// A count of 0 or less shows the smiling icon; 1 or more shows the sad icon.
			    	if ( verdaechtigeanzahl <= 0) {
			    	views.setImageViewResource(R.id.permissionsVerdaechtigWidgetIcon, R.drawable.widgeticonsmiling);
			    	} else {
			    	views.setImageViewResource(R.id.permissionsVerdaechtigWidgetIcon, R.drawable.widgeticonsad);
			    	}
			    	
					Intent intent = new Intent(c, AndroidPermissionWatcherActivity.class);
				    PendingIntent pendingIntent = 
				            PendingIntent.getActivity(c, 0, intent, 0);
				    views.setOnClickPendingIntent(R.id.widgetLayout, pendingIntent);
				    // The broadcast carries no widget IDs, so the update is addressed by component
				    // and applies to every placed instance of this widget.
				    ComponentName cn = new ComponentName(c, AppHomescreenWidget.class);  
				    AppWidgetManager.getInstance(c).updateAppWidget(cn, views);
				
			} else {
				super.onReceive(c, i);
			}
		}
		
	}
	
	@Override
    public void onUpdate(Context c, AppWidgetManager awm, int[] appWidgetIds) {
		Intent intent = new Intent(c, AndroidPermissionWatcherActivity.class);
	    PendingIntent pendingIntent = 
	            PendingIntent.getActivity(c, 0, intent, 0);
	   
       RemoteViews views = new RemoteViews(c.getPackageName(), R.layout.widget);
    	PackageManagerHelper pmh = new PackageManagerHelper(c);
    	String widgettext = c.getString(R.string.apps_) + " " + pmh.getAppAnzahl();
    	views.setTextViewText(R.id.widgetAppsAnzahlTextView, widgettext);
    	Integer verdaechtigeanzahl = pmh.getVerdaechtigeAppAnzahl();
    	widgettext = c.getString(R.string.verdaechtig_) + " " + verdaechtigeanzahl;
    	views.setTextViewText(R.id.widgetAppsVerdaechtigTextView, widgettext);
    	if ( verdaechtigeanzahl <= 0) {
    	views.setImageViewResource(R.id.permissionsVerdaechtigWidgetIcon, R.drawable.widgeticonsmiling);
    	} else {
    	views.setImageViewResource(R.id.permissionsVerdaechtigWidgetIcon, R.drawable.widgeticonsad);
    	}
		views.setOnClickPendingIntent(R.id.widgetLayout, pendingIntent);
		// Only the widget IDs the system passed in are updated here.
		awm.updateAppWidget(appWidgetIds, views);
	}
	
}
