/*
 * Robolectric tests for the installed-app list and the per-app detail screen. Both run against the
 * package set that installApps seeds before each test. The list test reads group and child rows
 * straight from the adapter, then opens a row's context menu and checks that the detail screen is
 * started. The detail test walks the uninstall flow through pause and resume. It then checks the
 * ListeNeuLaden shared-preference flag, which tells the list screen, still open underneath, to
 * rebuild and then clear the flag on its next resume.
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PermissionInfo;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppListTest {

    /**
     * CONTACTS is declared dangerous and INTERNET normal with an extra flag bit, so the screens
     * have two colours to show. UNKNOWN stays undeclared to produce the non-existent-permission
     * row. The FLAG_SYSTEM package is expected to be left out of the list.
     */
    @Before
    public void installApps() {
        declare(CONTACTS, PermissionInfo.PROTECTION_DANGEROUS);
        declare(INTERNET, NORMAL_INSTANT);
        install("com.example.spy", CONTACTS, INTERNET, UNKNOWN);
        install("com.example.plain");
        install("com.android.system", ApplicationInfo.FLAG_SYSTEM, CONTACTS);
    }

    @Test
    public void listsNonSystemAppsWithTheirPermissionsAndOpensDetails() {
        AppListActivity activity = Robolectric.setupActivity(AppListActivity.class);
        ExpandableListView list = activity.getExpandableListView();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();

        // Three groups are expected although only two non-system apps are installed. Groups 1 and
        // 2 are spy and plain, and group 0 is not inspected.
        assertEquals(3, adapter.getGroupCount());
        // A null convertView makes the adapter inflate a fresh row. The label checked is the
        // nonLocalizedLabel that install sets, "Label " plus the package name.
        View group = adapter.getGroupView(1, false, null, list);
        assertEquals("Label com.example.spy", text(group, R.id.groupapplabel));
        assertEquals("com.example.spy", text(group, R.id.groupapppacket));
        assertEquals("Label com.example.plain", text(adapter.getGroupView(2, false, null, list), R.id.groupapplabel));

        // Spy's children follow its request order CONTACTS, INTERNET, UNKNOWN. The dangerous one
        // must be red. INTERNET's level is PROTECTION_NORMAL with the instant flag bit on top, and
        // it must still come out white.
        View dangerous = adapter.getChildView(1, 0, false, null, list);
        assertEquals("Label " + CONTACTS, text(dangerous, R.id.permissionlabel));
        assertEquals("Description " + CONTACTS, text(dangerous, R.id.permissionbeschreibung));
        assertEquals(Color.RED, color(dangerous, R.id.permissionlabel));
        assertEquals(Color.WHITE, color(adapter.getChildView(1, 1, false, null, list), R.id.permissionlabel));
        // An undeclared permission gives a red row whose label is the string resource, two
        // newlines, then the raw permission name.
        View unknown = adapter.getChildView(1, 2, true, null, list);
        assertEquals(activity.getString(R.string.app_requested_a_non_existent_permission) + "\n\n" + UNKNOWN,
                text(unknown, R.id.permissionlabel));
        assertEquals(Color.RED, color(unknown, R.id.permissionlabel));
        // Plain requested nothing, so install left requestedPermissions null. The group must still
        // have exactly one child, carrying the "no permissions" text.
        View none = adapter.getChildView(2, 0, true, null, list);
        assertEquals(activity.getString(R.string.keine_permissions_benoetigt), text(none, R.id.permissionlabel));
        assertEquals(1, adapter.getChildrenCount(2));

        // Idling the main looper lets the list lay out its rows before getChildAt. With all groups
        // collapsed, visible row 1 is the spy group, and asking for its context menu is expected
        // to start the detail screen for that package right away.
        shadowOf(Looper.getMainLooper()).idle();
        list.showContextMenuForChild(list.getChildAt(1));
        assertDetailStarted(activity, "com.example.spy");
    }

    @Test
    public void detailShowsTheAppAndItsUninstallRebuildsTheList() {
        // The list activity is set up first and kept, so its later resume can be checked against
        // the flag that the detail screen writes.
        ActivityController<AppListActivity> listController = Robolectric.buildActivity(AppListActivity.class).setup();
        ActivityController<AppDetailActivity> controller = detail("com.example.spy");
        AppDetailActivity activity = controller.get();
        assertEquals("Label com.example.spy", text(activity.getWindow().getDecorView(), R.id.AppDetailName));
        assertEquals("com.example.spy", text(activity.getWindow().getDecorView(), R.id.appDetailPacketnameTextView));
        // The version line is "Version: " followed by the versionName that install sets.
        assertEquals("Version: 1.2", text(activity.getWindow().getDecorView(), R.id.appDetailVersionTextView));
        ListView rows = activity.findViewById(R.id.appDetailListView);
        // One row per requested permission, in spy's request order, with the same red/white
        // colouring and unknown-permission text as the list children.
        assertEquals(3, rows.getAdapter().getCount());
        View dangerous = rows.getAdapter().getView(0, null, rows);
        assertEquals("Label " + CONTACTS, text(dangerous, R.id.detaillistpermissionlabel));
        assertEquals("Description " + CONTACTS, text(dangerous, R.id.detaillistpermissionbeschreibung));
        assertEquals(Color.RED, color(dangerous, R.id.detaillistpermissionlabel));
        assertEquals(Color.WHITE, color(rows.getAdapter().getView(1, null, rows), R.id.detaillistpermissionlabel));
        View unknown = rows.getAdapter().getView(2, null, rows);
        assertEquals(activity.getString(R.string.app_requested_a_non_existent_permission) + "\n\n" + UNKNOWN,
                text(unknown, R.id.detaillistpermissionlabel));

        // Back from the uninstall dialog with the package still there: the screen stays.
        activity.findViewById(R.id.appDetailsDeinstallationsButton).performClick();
        // The click only records an ACTION_DELETE intent with a package: URI. No system dialog
        // runs, so the test decides what the "return" looks like.
        Intent delete = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.example.spy", delete.getDataString());
        // Resuming while the package is still installed counts as a cancelled uninstall, so the
        // detail screen must stay open.
        controller.pause().resume();
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.appDetailsDeinstallationsButton).performClick();
        // Removing the package between the click and the resume plays the part of a confirmed
        // uninstall. On resume the detail screen finishes and sets ListeNeuLaden to true.
        shadowOf(InstalledApps.pm()).deletePackage("com.example.spy");
        controller.pause().resume();
        assertTrue(activity.isFinishing());
        assertTrue(activity.getSharedPreferences("APeWatchListPreferences", Context.MODE_PRIVATE).getBoolean("ListeNeuLaden", false));

        // Resuming the list with the flag set rebuilds it from the package manager, one group
        // fewer. Reading the flag with a default of true then proves it was written back as false,
        // not removed.
        listController.pause().resume();
        assertEquals(2, listController.get().getExpandableListAdapter().getGroupCount());
        assertFalse(activity.getSharedPreferences("APeWatchListPreferences", Context.MODE_PRIVATE).getBoolean("ListeNeuLaden", true));
    }

    @Test
    public void detailOfAnAppWithoutPermissionsShowsOneRow() {
        // An app with no permissions gets a single detail row with the "no permissions" text.
        AppDetailActivity activity = detail("com.example.plain").get();
        ListView rows = activity.findViewById(R.id.appDetailListView);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals(activity.getString(R.string.keine_permissions_benoetigt),
                text(rows.getAdapter().getView(0, null, rows), R.id.detaillistpermissionlabel));
    }

    /**
     * The extra key is the one the detail screen reads its package from. The controller is already
     * through create, start and resume, and is returned so callers can drive further lifecycle
     * steps.
     */
    static ActivityController<AppDetailActivity> detail(String packageName) {
        Intent intent = new Intent().putExtra("de.selvitia.apewatch.PAKETNAME", packageName);
        return Robolectric.buildActivity(AppDetailActivity.class, intent).setup();
    }
}
