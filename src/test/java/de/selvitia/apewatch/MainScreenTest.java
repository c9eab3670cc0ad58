/*
 * Tests the start screen's two counters and its three panels. Each panel must start its own list
 * screen. After the only suspicious app is removed, a pause and resume must refresh the suspicious
 * count. Tapping the suspicious panel must then show a toast instead of starting anything.
 */
package de.selvitia.apewatch;

import static de.selvitia.apewatch.InstalledApps.CONTACTS;
import static de.selvitia.apewatch.InstalledApps.INTERNET;
import static de.selvitia.apewatch.InstalledApps.install;
import static de.selvitia.apewatch.InstalledApps.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void showsCountsAndOpensTheThreeLists() {
        // Spy's CONTACTS plus INTERNET is the pair that RuleListTest expects to trip rule 01. Web
        // and plain trip nothing. The system app requests the same pair as spy, yet the suspicious
        // count must stay at one.
        install("com.example.spy", CONTACTS, INTERNET);
        install("com.example.web", INTERNET);
        install("com.example.plain");
        install("com.android.system", ApplicationInfo.FLAG_SYSTEM, CONTACTS, INTERNET);

        ActivityController<AndroidPermissionWatcherActivity> controller =
                Robolectric.buildActivity(AndroidPermissionWatcherActivity.class).setup();
        AndroidPermissionWatcherActivity activity = controller.get();
        // Both counters are German label text followed by the number, read from the activity's
        // decor view.
        assertEquals("Anzahl installierter Apps: 4", text(activity.getWindow().getDecorView(), R.id.appAnzahlZahlTextView));
        assertEquals("Anzahl verdächtiger Apps: 1", text(activity.getWindow().getDecorView(), R.id.appVerdaechtigAnzahlTextView));

        activity.findViewById(R.id.verdaechtigeListeLinearLayout).performClick();
        assertEquals(RuleListActivity.class.getName(), nextStarted(activity));
        activity.findViewById(R.id.appListeLinearLayout).performClick();
        assertEquals(AppListActivity.class.getName(), nextStarted(activity));
        activity.findViewById(R.id.permissionListeLinearLayout).performClick();
        assertEquals(PermissionListActivity.class.getName(), nextStarted(activity));

        // Deleting spy, then pausing and resuming, checks that the counts are recomputed on resume
        // rather than only at creation.
        shadowOf(InstalledApps.pm()).deletePackage("com.example.spy");
        controller.pause().resume();
        assertEquals("Anzahl verdächtiger Apps: 0", text(activity.getWindow().getDecorView(), R.id.appVerdaechtigAnzahlTextView));
        activity.findViewById(R.id.verdaechtigeListeLinearLayout).performClick();
        // With no suspicious apps, the panel click must start no activity and must leave the
        // keine_verdaechtigen_apps toast as the latest one.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.keine_verdaechtigen_apps), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Each call consumes one recorded start, so consecutive clicks are checked in the order they
     * happened. If nothing was started, getComponent is called on null and the test fails there.
     */
    static String nextStarted(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }
}
