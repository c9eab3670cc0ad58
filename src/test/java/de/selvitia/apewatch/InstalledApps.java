package de.selvitia.apewatch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.view.View;
import android.widget.TextView;
import org.robolectric.RuntimeEnvironment;

/** Installs apps and declares permissions through Robolectric's package manager; reads rows and starts. */
final class InstalledApps {

    static final String CONTACTS = "android.permission.READ_CONTACTS";
    static final String INTERNET = "android.permission.INTERNET";
    /** INTERNET's level as the platform declares it: normal, with a flag bit above the base level. */
    static final int NORMAL_INSTANT = PermissionInfo.PROTECTION_NORMAL | PermissionInfo.PROTECTION_FLAG_INSTANT;
    /** Requested, but declared by nobody. */
    static final String UNKNOWN = "com.example.permission.UNKNOWN";

    static PackageManager pm() {
        return RuntimeEnvironment.getApplication().getPackageManager();
    }

    /** A non-system app labelled after its package, version 1.2; no permissions leaves them null. */
    static void install(String packageName, String... permissions) {
        install(packageName, 0, permissions);
    }

    static void install(String packageName, int flags, String... permissions) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = packageName;
        pi.versionName = "1.2";
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = packageName;
        pi.applicationInfo.nonLocalizedLabel = "Label " + packageName;
        pi.applicationInfo.flags = flags;
        pi.requestedPermissions = permissions.length == 0 ? null : permissions;
        shadowOf(pm()).installPackage(pi);
    }

    static void declare(String name, int protectionLevel) {
        PermissionInfo info = new PermissionInfo();
        info.name = name;
        info.packageName = "android";
        info.protectionLevel = protectionLevel;
        info.nonLocalizedLabel = "Label " + name;
        info.nonLocalizedDescription = "Description " + name;
        shadowOf(pm()).addPermissionInfo(info);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static int color(View view, int id) {
        return ((TextView) view.findViewById(id)).getCurrentTextColor();
    }

    /** The activity's next start is the detail screen of that package. */
    static void assertDetailStarted(Activity activity, String packageName) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(packageName, started.getStringExtra("de.selvitia.apewatch.PAKETNAME"));
    }

    private InstalledApps() {
    }
}
