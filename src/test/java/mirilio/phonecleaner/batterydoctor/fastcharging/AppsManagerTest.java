package mirilio.phonecleaner.batterydoctor.fastcharging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import mirilio.phonecleaner.batterydoctor.fastcharging.appsmanager.AppsManagerActivity;

/** Apps manager: seeded packages and sizes on the dashboard; two selected apps are uninstalled in turn. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppsManagerTest {

    @Test
    public void dashboardAndBatchUninstall() throws Exception {
        AppDriver driver = new AppDriver();
        Context app = RuntimeEnvironment.getApplication();
        PhotoCompressTest.Media.grantAllFiles();
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // The primary shared storage, as the system lists it.
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("emulated;0",
                Environment.getExternalStorageDirectory(), "Internal storage", android.os.Process.myUserHandle(),
                Environment.MEDIA_MOUNTED).setIsPrimary(true).setIsEmulated(true).build());
        install(app, "com.example.alpha", "Alpha", false, 30_000_000L);
        install(app, "com.example.beta", "Beta", false, 20_000_000L);
        install(app, "com.example.gamma", "Gamma", false, 10_000_000L);
        install(app, "com.android.sys", "Sysapp", true, 5_000_000L);
        stats(app, app.getPackageName(), 1_000_000L);

        Activity main = AppLockSetupTest.toMain(driver);
        main.findViewById(R.id.btn_tools_manager).performClick();
        Activity manager = driver.run(Duration.ofSeconds(8));
        assertTrue(manager instanceof AppsManagerActivity);
        List<String> texts = AppDriver.texts(manager);
        // Top three by total size, with the user / system counts.
        assertEquals(texts.toString(), List.of("Alpha", "Total size 30 MB", "Beta", "Total size 20 MB", "Gamma", "Total size 10 MB"),
                texts.subList(texts.indexOf("Alpha"), texts.indexOf("Alpha") + 6));
        assertEquals("4", texts.get(texts.indexOf("Installed apps") - 1));
        assertEquals("1", texts.get(texts.indexOf("System app") - 1));

        manager.findViewById(R.id.btn_app_installed).performClick();
        driver.run(Duration.ofSeconds(2));
        Object list = ReflectionHelpers.getField(manager, "flowHelper");
        assertEquals(4, shown(list).size());
        tap(driver, manager, R.id.btn_sort_by_system);
        assertEquals(List.of("Sysapp"), shown(list));
        tap(driver, manager, R.id.btn_sort_by_all);
        assertEquals(5, shown(list).size());
        tap(driver, manager, R.id.btn_sort_by_installed);
        tap(driver, manager, R.id.btn_sort_by_name);
        List<String> byName = shown(list);
        tap(driver, manager, R.id.btn_sort);
        List<String> reversed = new ArrayList<>(shown(list));
        java.util.Collections.reverse(reversed);
        assertEquals(byName, reversed);
        assertTrue(byName.toString(), byName.indexOf("Alpha") < byName.indexOf("Beta") && byName.indexOf("Beta") < byName.indexOf("Gamma"));

        // A row opens the detail, whose buttons act on that package.
        View row = AppLockSetupTest.find(manager.findViewById(R.id.recycler_view_app_list), "Beta");
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        driver.run(Duration.ofSeconds(1));
        assertEquals("com.example.beta", ((android.widget.TextView) manager.findViewById(R.id.tv_package_name)).getText().toString());
        manager.findViewById(R.id.btn_force_stop).performClick();
        Intent settings = shadowOf(manager).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.example.beta", settings.getDataString());
        driver.run(Duration.ofMillis(700));
        manager.findViewById(R.id.btn_close_app_detail).performClick();
        driver.run(Duration.ofMillis(700));
        check(manager, "Alpha");
        driver.run(Duration.ofMillis(700));
        check(manager, "Gamma");
        driver.run(Duration.ofMillis(700));
        // Each uninstall is the system's dialog: the package goes, the result comes back, the next one is asked.
        manager.findViewById(R.id.btn_uninstall).performClick();
        assertEquals(List.of("package:com.example.gamma", "package:com.example.alpha"), uninstallInTurn(manager, 2));
    }

    private static List<String> shown(Object list) {
        List<String> names = new ArrayList<>();
        for (Object app : (List<?>) ReflectionHelpers.getField(list, "shownApps")) names.add(ReflectionHelpers.getField(app, "name"));
        return names;
    }

    private static void tap(AppDriver driver, Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        driver.run(Duration.ofMillis(700));
    }

    private static List<String> uninstallInTurn(Activity manager, int max) {
        List<String> asked = new ArrayList<>();
        org.robolectric.shadows.ShadowActivity.IntentForResult next;
        while (asked.size() < max && (next = shadowOf(manager).getNextStartedActivityForResult()) != null) {
            assertEquals(Intent.ACTION_DELETE, next.intent.getAction());
            asked.add(next.intent.getDataString());
            shadowOf(manager.getPackageManager()).deletePackage(next.intent.getData().getSchemeSpecificPart());
            shadowOf(manager).receiveResult(next.intent, Activity.RESULT_OK, null);
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
        }
        return asked;
    }

    private static void check(Activity activity, String label) {
        View row = AppLockSetupTest.find(activity.findViewById(R.id.recycler_view_app_list), label);
        while (row.findViewById(R.id.btn_check) == null) row = (View) row.getParent();
        row.findViewById(R.id.btn_check).performClick();
    }

    private static void install(Context app, String pkg, String label, boolean system, long bytes) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(app.getPackageManager()).installPackage(info);
        stats(app, pkg, bytes);
    }

    private static void stats(Context app, String pkg, long bytes) throws Exception {
        StorageStats stats = ReflectionHelpers.callConstructor(StorageStats.class);
        ReflectionHelpers.setField(stats, "codeBytes", bytes / 2);
        ReflectionHelpers.setField(stats, "dataBytes", bytes / 4);
        ReflectionHelpers.setField(stats, "cacheBytes", bytes / 4);
        java.util.UUID volume = java.util.UUID.fromString(app.getSystemService(StorageManager.class).getStorageVolumes().get(0).getUuid());
        shadowOf(app.getSystemService(StorageStatsManager.class)).addStorageStats(volume, pkg,
                android.os.Process.myUserHandle(), stats);
    }
}
