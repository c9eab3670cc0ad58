/*
 * Tests the permission list. It groups requested permissions and lists as children the non-system
 * apps that request each one. The screen builds its lists in a background task behind a progress
 * dialog. The first test waits for that real thread to finish. The second replaces the executor,
 * then checks that a resume with ListeNeuLaden set swaps in a new adapter only once the main
 * looper runs, leaving the adapter already shown unchanged.
 */
package de.selvitia.apewatch;

import static de.selvitia.apewatch.InstalledApps.CONTACTS;
import static de.selvitia.apewatch.InstalledApps.INTERNET;
import static de.selvitia.apewatch.InstalledApps.NORMAL_INSTANT;
import static de.selvitia.apewatch.InstalledApps.UNKNOWN;
import static de.selvitia.apewatch.InstalledApps.assertDetailStarted;
import static de.selvitia.apewatch.InstalledApps.color;
import static de.selvitia.apewatch.InstalledApps.declare;
import static de.selvitia.apewatch.InstalledApps.install;
import static de.selvitia.apewatch.InstalledApps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PermissionInfo;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class PermissionListTest {

    @Test
    public void listsEachPermissionWithTheAppsThatRequestIt() throws InterruptedException {
        // The system app alone requests CAMERA and is expected to add neither a group nor a child.
        // That leaves three groups, CONTACTS, INTERNET and the undeclared UNKNOWN.
        declare(CONTACTS, PermissionInfo.PROTECTION_DANGEROUS);
        declare(INTERNET, NORMAL_INSTANT);
        install("com.example.spy", CONTACTS, INTERNET);
        install("com.example.web", INTERNET, UNKNOWN);
        install("com.android.system", ApplicationInfo.FLAG_SYSTEM, INTERNET, "android.permission.CAMERA");

        PermissionListActivity activity = Robolectric.setupActivity(PermissionListActivity.class);
        // CreateListTasks runs on AsyncTask's own thread; its onPostExecute dismisses the dialog.
        Dialog progress = ShadowDialog.getLatestDialog();
        // Polls at most 250 times with 20 ms sleeps, about five seconds. Each round idles the main
        // looper so an onPostExecute posted there can run. The loop stops as soon as the dialog is
        // dismissed, and the assertion below fails if it never is.
        for (int i = 0; i < 250 && progress.isShowing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(progress.isShowing());

        ExpandableListView list = activity.getExpandableListView();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Groups are expected in the order CONTACTS, INTERNET, UNKNOWN, with the same red/white
        // colouring as the app list.
        assertEquals(3, adapter.getGroupCount());
        View contacts = adapter.getGroupView(0, false, null, list);
        assertEquals("Label " + CONTACTS, text(contacts, R.id.permissionlabel));
        assertEquals("Description " + CONTACTS, text(contacts, R.id.permissionbeschreibung));
        assertEquals(Color.RED, color(contacts, R.id.permissionlabel));
        assertEquals(Color.WHITE, color(adapter.getGroupView(1, false, null, list), R.id.permissionlabel));
        View unknown = adapter.getGroupView(2, false, null, list);
        // This screen uses the nichtexistierende_permission string, not the app list's, ahead of
        // the two newlines and the raw name.
        assertEquals(activity.getString(R.string.nichtexistierende_permission) + "\n\n" + UNKNOWN,
                text(unknown, R.id.permissionlabel));
        assertEquals(Color.RED, color(unknown, R.id.permissionlabel));

        // INTERNET has spy then web as children. The system app also requests INTERNET but is
        // excluded, hence two children, not three.
        assertEquals(2, adapter.getChildrenCount(1));
        View web = adapter.getChildView(1, 1, true, null, list);
        assertEquals("Label com.example.web", text(web, R.id.childapplabel));
        assertEquals("com.example.web", text(web, R.id.childapppacket));
        assertEquals("com.example.spy", text(adapter.getChildView(0, 0, true, null, list), R.id.childapppacket));
        assertEquals("com.example.web", text(adapter.getChildView(2, 0, true, null, list), R.id.childapppacket));

        // Expanding INTERNET puts its two children below it. The visible rows become CONTACTS 0,
        // INTERNET 1, spy 2 and web 3, so row 3 is web. The idle lays out the rows before
        // getChildAt.
        list.expandGroup(1);
        shadowOf(Looper.getMainLooper()).idle();
        list.showContextMenuForChild(list.getChildAt(3));
        assertDetailStarted(activity, "com.example.web");
    }

    @Test
    public void reloadBuildsNewListsAndLeavesTheShownOnesAlone() {
        // The background pass runs at once on this thread; onPostExecute waits for the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        install("com.example.web", INTERNET);
        ActivityController<PermissionListActivity> controller =
                Robolectric.buildActivity(PermissionListActivity.class).setup();
        // Kept so the assertions after the reload can show that this adapter object is never
        // changed.
        ExpandableListAdapter shown = controller.get().getExpandableListAdapter();
        assertEquals(1, shown.getGroupCount());

        // Installing spy and then setting the flag makes the next resume rebuild. Without the flag
        // the resume would not reload.
        install("com.example.spy", CONTACTS, INTERNET);
        controller.get().getSharedPreferences("APeWatchListPreferences", Context.MODE_PRIVATE)
                .edit().putBoolean("ListeNeuLaden", true).commit();
        controller.pause().resume();
        // Right after resume, before the looper runs onPostExecute, the old adapter still shows
        // one group with one child.
        assertEquals(1, shown.getGroupCount());
        assertEquals(1, shown.getChildrenCount(0));
        // Once onPostExecute has run, the activity holds a new adapter. Spy adds CONTACTS as a
        // second group, and group 0 has two children because both apps request it.
        shadowOf(Looper.getMainLooper()).idle();
        ExpandableListAdapter reloaded = controller.get().getExpandableListAdapter();
        assertEquals(2, reloaded.getGroupCount());
        assertEquals(2, reloaded.getChildrenCount(0));
    }
}
