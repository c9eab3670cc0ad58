/*
 * Tests the home-screen widget, which shows the app and suspicious counts with an icon. It is
 * created for two ids through Robolectric's widget manager, with the shadow below registered by
 * @Config. A click must open the start screen. A broadcast with no action must leave the views as
 * they are. Finishing and destroying the start screen must redraw every id with fresh counts.
 */
package de.selvitia.apewatch;

import static de.selvitia.apewatch.InstalledApps.CONTACTS;
import static de.selvitia.apewatch.InstalledApps.INTERNET;
import static de.selvitia.apewatch.InstalledApps.install;
import static de.selvitia.apewatch.InstalledApps.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.ShadowWidgetHost.class)
public class WidgetTest {

    /** Robolectric's widget host lacks the update by provider that a launcher serves; it updates each id of it. */
    @Implements(AppWidgetManager.class)
    public static class ShadowWidgetHost extends ShadowAppWidgetManager {
        /**
         * Updating by provider is rerouted to the update by id list. Without this, a provider-wide
         * update would never reach the views that getViewFor returns.
         */
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    @Test
    public void showsTheCountsAndIsRefreshedWhenTheAppCloses() {
        install("com.example.spy", CONTACTS, INTERNET);
        AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        // Robolectric's createWidgets instantiates the provider, inflates R.layout.widget for two
        // new ids and calls its onUpdate for them.
        int[] ids = shadowOf(manager).createWidgets(AppHomescreenWidget.class, R.layout.widget, 2);
        View widget = shadowOf(manager).getViewFor(ids[0]);
        // These figures are the baseline. Deleting spy later must lower the app count by one and
        // the suspicious count to zero.
        assertEquals("Apps: 2", text(widget, R.id.widgetAppsAnzahlTextView));
        assertEquals("Verdächtig: 1", text(widget, R.id.widgetAppsVerdaechtigTextView));
        // With a suspicious app present the icon is widgeticonsad; at zero it must be
        // widgeticonsmiling.
        assertEquals(R.drawable.widgeticonsad, icon(widget));

        // The click goes through the widget's pending intent, so the start is recorded on the
        // application, not on an activity.
        widget.findViewById(R.id.widgetLayout).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AndroidPermissionWatcherActivity.class.getName(), started.getComponent().getClassName());

        // An intent without action is dropped.
        shadowOf(InstalledApps.pm()).deletePackage("com.example.spy");
        // The spy package is gone, yet ids[1] still shows one suspicious app, so the action-less
        // intent triggered no refresh.
        new AppHomescreenWidget().onReceive(RuntimeEnvironment.getApplication(), new Intent());
        assertEquals("Verdächtig: 1", text(shadowOf(manager).getViewFor(ids[1]), R.id.widgetAppsVerdaechtigTextView));

        // Finishing and running the start screen's lifecycle to destroy is what must refresh the
        // widget. The idle runs anything that teardown posted to the main looper.
        ActivityController<AndroidPermissionWatcherActivity> main =
                Robolectric.buildActivity(AndroidPermissionWatcherActivity.class).setup();
        main.get().finish();
        main.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // Both ids must show the new counts and the smiling icon, which relies on the shadow's
        // provider-wide update above.
        for (int id : ids) {
            View refreshed = shadowOf(manager).getViewFor(id);
            assertEquals("Apps: 1", text(refreshed, R.id.widgetAppsAnzahlTextView));
            assertEquals("Verdächtig: 0", text(refreshed, R.id.widgetAppsVerdaechtigTextView));
            assertEquals(R.drawable.widgeticonsmiling, icon(refreshed));
        }
    }

    /**
     * Returns the resource id the ImageView's drawable was created from, so it can be compared
     * with the R.drawable constants.
     */
    static int icon(View widget) {
        ImageView image = widget.findViewById(R.id.permissionsVerdaechtigWidgetIcon);
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }
}
