/*
 * Tests the suspicious-app list. An app whose permission set trips one or more rules appears as a
 * group, with the matched rules as its children. System apps are left out, as are packages marked
 * true in the APeWatchRuleListPreferences file. The first test drives the long-press menu's
 * detail, cancel and trust items. The second walks a table of permission sets and checks that the
 * list and PackageManagerHelper's suspicious count agree for each one.
 */
package de.selvitia.apewatch;

import static de.selvitia.apewatch.InstalledApps.CONTACTS;
import static de.selvitia.apewatch.InstalledApps.INTERNET;
import static de.selvitia.apewatch.InstalledApps.assertDetailStarted;
import static de.selvitia.apewatch.InstalledApps.install;
import static de.selvitia.apewatch.InstalledApps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RuleListTest {

    static final String SEND_SMS = "android.permission.SEND_SMS";

    @Test
    public void listsSuspiciousAppsWithTheirRulesAndActsOnTheMenu() {
        // Spy trips rules 01 and 08, sms and trusted trip 08, and web trips nothing. Trusted is
        // then hidden by its preference and the system app by its flag, which leaves the groups
        // spy and sms.
        install("com.example.spy", CONTACTS, INTERNET, SEND_SMS);
        install("com.example.sms", SEND_SMS);
        install("com.example.web", INTERNET);
        install("com.example.trusted", SEND_SMS);
        install("com.android.system", ApplicationInfo.FLAG_SYSTEM, SEND_SMS);
        // The trust preference is keyed by package name. A true value keeps that package off the
        // list.
        RuntimeEnvironment.getApplication().getSharedPreferences("APeWatchRuleListPreferences", Context.MODE_PRIVATE)
                .edit().putBoolean("com.example.trusted", true).commit();

        RuleListActivity activity = Robolectric.setupActivity(RuleListActivity.class);
        ExpandableListView list = activity.getExpandableListView();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals(2, adapter.getGroupCount());
        View spy = adapter.getGroupView(0, false, null, list);
        assertEquals("Label com.example.spy", text(spy, R.id.rulegroupapplabel));
        assertEquals("com.example.spy", text(spy, R.id.rulegroupapppacket));
        assertEquals("com.example.sms", text(adapter.getGroupView(1, false, null, list), R.id.rulegroupapppacket));
        // Spy's children are rule 01 then rule 08, each with its label and description strings.
        assertEquals(2, adapter.getChildrenCount(0));
        View first = adapter.getChildView(0, 0, false, null, list);
        assertEquals(activity.getString(R.string.rule_label_01), text(first, R.id.rulelabel));
        assertEquals(activity.getString(R.string.rule_description_01), text(first, R.id.ruledescription));
        assertEquals(activity.getString(R.string.rule_label_08),
                text(adapter.getChildView(0, 1, true, null, list), R.id.rulelabel));

        // The long-press menu is an AlertDialog titled with the app's label, offering detail,
        // trust and cancel in that order.
        AlertDialog menu = longPressFirstApp(activity);
        assertEquals("Label com.example.spy", shadowOf(menu).getTitle().toString());
        ListAdapter items = menu.getListView().getAdapter();
        assertEquals(3, items.getCount());
        assertEquals(activity.getString(R.string.rulelistmenu_detail), items.getItem(0).toString());
        assertEquals(activity.getString(R.string.rulelistmenu_trust), items.getItem(1).toString());
        assertEquals(activity.getString(R.string.rulelistmenu_cancel), items.getItem(2).toString());
        shadowOf(menu).clickOnItem(0);
        assertDetailStarted(activity, "com.example.spy");

        // Cancel must start nothing and leave both groups in place.
        shadowOf(longPressFirstApp(activity)).clickOnItem(2);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(2, activity.getExpandableListAdapter().getGroupCount());

        // Trust writes true for the package, rebuilds the list at once and lowers the helper's
        // count. So the count reads the same preference file, and the screen stays open while an
        // app remains.
        shadowOf(longPressFirstApp(activity)).clickOnItem(1);
        assertTrue(activity.getSharedPreferences("APeWatchRuleListPreferences", Context.MODE_PRIVATE).getBoolean("com.example.spy", false));
        assertEquals(1, activity.getExpandableListAdapter().getGroupCount());
        assertEquals(1, new PackageManagerHelper(activity).getVerdaechtigeAppAnzahl());
        assertFalse(activity.isFinishing());

        // Row 0 is now sms. Trusting the last suspicious app brings the count to zero, and the
        // activity finishes itself.
        shadowOf(longPressFirstApp(activity)).clickOnItem(1);
        assertEquals(0, new PackageManagerHelper(activity).getVerdaechtigeAppAnzahl());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theThirteenRulesAgreeInTheListAndTheCount() {
        // Each case: the rules its permission set trips, then the set; an empty rule list falls just short.
        String[][] cases = {
            {"01", "READ_CONTACTS INTERNET"},
            {"02", "RECEIVE_BOOT_COMPLETED INTERNET ACCESS_COARSE_LOCATION"},
            {"02", "RECEIVE_BOOT_COMPLETED INTERNET ACCESS_FINE_LOCATION"},
            {"", "RECEIVE_BOOT_COMPLETED ACCESS_FINE_LOCATION ACCESS_COARSE_LOCATION"},
            {"", "RECEIVE_BOOT_COMPLETED INTERNET"},
            {"03", "RECEIVE_BOOT_COMPLETED RECORD_AUDIO INTERNET"},
            {"04", "RECEIVE_BOOT_COMPLETED CAMERA INTERNET"},
            {"", "CAMERA INTERNET"},
            {"05", "READ_SMS INTERNET"},
            {"06", "RECEIVE_SMS WRITE_SMS"},
            {"06 07", "RECEIVE_SMS WRITE_SMS INTERNET"},
            {"06 07 08", "RECEIVE_SMS WRITE_SMS SEND_SMS"},
            {"08", "RECEIVE_SMS INTERNET SEND_SMS"},
            {"08", "SEND_SMS"},
            {"09", "RECORD_AUDIO INTERNET READ_PHONE_STATE"},
            {"09", "RECORD_AUDIO INTERNET PROCESS_OUTGOING_CALLS"},
            {"", "RECORD_AUDIO READ_PHONE_STATE PROCESS_OUTGOING_CALLS"},
            {"", "RECORD_AUDIO INTERNET"},
            {"10", "CALL_PHONE"},
            {"11", "CALL_PRIVILEGED"},
            {"12", "SET_DEBUG_APP"},
            {"13", "BRICK"},
        };
        // Each case installs its own package, com.example.case plus the index. The package is
        // deleted at the end of the round, so every list sees only one case app.
        for (int i = 0; i < cases.length; i++) {
            String[] rulesAndSet = cases[i];
            // The short names are prefixed: "READ_CONTACTS INTERNET" becomes
            // "android.permission.READ_CONTACTS android.permission.INTERNET", then splits into two
            // full names.
            String[] permissions = ("android.permission." + rulesAndSet[1].replace(" ", " android.permission.")).split(" ");
            install("com.example.case" + i, permissions);
            List<String> expected = new ArrayList<>();
            // An empty rule field splits to one empty string, which isEmpty skips, so those cases
            // expect no rule at all.
            for (String rule : rulesAndSet[0].split(" ")) {
                if (!rule.isEmpty()) {
                    // The expected label is looked up by resource name, so "08" resolves
                    // rule_label_08 without a fixed R constant per case.
                    expected.add(RuntimeEnvironment.getApplication().getString(RuntimeEnvironment.getApplication()
                            .getResources().getIdentifier("rule_label_" + rule, "string", "de.selvitia.apewatch")));
                }
            }
            // A new activity per case builds its list from the package set as it is now.
            RuleListActivity activity = Robolectric.setupActivity(RuleListActivity.class);
            ExpandableListAdapter adapter = activity.getExpandableListAdapter();
            List<String> shown = new ArrayList<>();
            // Children of every group are flattened in order and read through the "ruleLabel" map
            // key, so any extra or missing rule changes the list.
            for (int group = 0; group < adapter.getGroupCount(); group++) {
                for (int child = 0; child < adapter.getChildrenCount(group); child++) {
                    shown.add((String) ((Map<?, ?>) adapter.getChild(group, child)).get("ruleLabel"));
                }
            }
            // The permission set is the assertion message, so a failure names its case.
            assertEquals(rulesAndSet[1], expected, shown);
            // The count must be one exactly when at least one rule matched, which ties it to the
            // list.
            assertEquals(rulesAndSet[1], expected.isEmpty() ? 0 : 1,
                    new PackageManagerHelper(activity).getVerdaechtigeAppAnzahl());
            shadowOf(activity.getPackageManager()).deletePackage("com.example.case" + i);
        }
    }

    /**
     * The looper is idled so the list has laid out its rows. Row 0 is then the first remaining
     * group, and the newest dialog is the menu it opened.
     */
    static AlertDialog longPressFirstApp(RuleListActivity activity) {
        ExpandableListView list = activity.getExpandableListView();
        shadowOf(Looper.getMainLooper()).idle();
        list.showContextMenuForChild(list.getChildAt(0));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
