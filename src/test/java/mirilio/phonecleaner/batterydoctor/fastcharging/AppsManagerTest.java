/*
 * One Robolectric test walks through the apps manager. It grants all-files and usage access, lists
 * a primary emulated volume and sizes the data partition with StatFs, then seeds packages through
 * install and stats and opens the manager from the main screen. It checks the dashboard figures
 * and filters and sorts the list, read from the activity's flowHelper by reflection. It then opens
 * Beta's detail, checks the intent each button starts for a result, and uninstalls two checked
 * rows in turn. The volume is added first because stats keys each package's sizes by the first
 * listed volume's UUID.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import mirilio.phonecleaner.batterydoctor.fastcharging.appsmanager.AppsManagerActivity;

/**
 * Apps manager: seeded packages and sizes on the dashboard; the list filtered and sorted by each key both ways; a row's
 * detail acts on that package; two selected apps are uninstalled in turn.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppsManagerTest {
    /**
     * Decimal megabytes: install's 30 MB of code becomes 30,000,000 bytes.
     */
    private static final long MB = 1_000_000L;

    @Test
    public void dashboardListDetailAndBatchUninstall() throws Exception {
        AppDriver driver = new AppDriver();
        Context app = RuntimeEnvironment.getApplication();
        PhotoCompressTest.Media.grantAllFiles();
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // The primary shared storage, as the system lists it, on a 1.024 GB data partition.
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("emulated;0",
                Environment.getExternalStorageDirectory(), "Internal storage", android.os.Process.myUserHandle(),
                Environment.MEDIA_MOUNTED).setIsPrimary(true).setIsEmulated(true).build());
        ShadowEnvironment.setIsExternalStorageEmulated(true);
        // 250,000 blocks, 100,000 of them free and available; at the shadow's 4,096-byte block
        // size this is the 1.024 GB partition.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 250_000, 100_000, 100_000);
        // code / data / cache (MB) and install time: each sort key gives another order of the three.
        install(app, "com.example.alpha", "Alpha", false, 30, 9, 2, 1_200_000_000_000L);
        install(app, "com.example.beta", "Beta", false, 10, 15, 6, 1_000_000_000_000L);
        install(app, "com.example.gamma", "Gamma", false, 20, 3, 4, 1_400_000_000_000L);
        install(app, "com.android.sys", "Sysapp", true, 3, 1, 1, 0);
        // The app's own package gets 1 MB of code, so the seeded total is 41 + 31 + 27 + 5
        // (Sysapp) + 1 = 105 MB.
        stats(app, app.getPackageName(), 1, 0, 0);

        Activity main = AppLockSetupTest.toMain(driver);
        main.findViewById(R.id.btn_tools_manager).performClick();
        Activity manager = driver.runUntil(AppsManagerActivity.class, Duration.ofSeconds(8));
        assertTrue(String.valueOf(manager), manager instanceof AppsManagerActivity);
        List<String> texts = AppDriver.texts(manager);
        // Polls every 500 ms, up to 30 times (15 s), re-reading the texts until the Alpha card
        // appears.
        for (int i = 0; i < 30 && !texts.contains("Alpha"); i++, texts = AppDriver.texts(manager)) driver.run(Duration.ofMillis(500));
        // Top three by total size, the user / system counts, and 105 MB of apps on 1.024 GB.
        assertEquals(texts.toString(), List.of("Alpha", "Total size 41 MB", "Beta", "Total size 31 MB", "Gamma", "Total size 27 MB"),
                texts.subList(texts.indexOf("Alpha"), texts.indexOf("Alpha") + 6));
        // Each count text comes just before its label in the text list.
        assertEquals("4", texts.get(texts.indexOf("Installed apps") - 1));
        assertEquals("1", texts.get(texts.indexOf("System app") - 1));
        // 105 MB of 1,024 MB is about 10.25%, shown as 10.
        assertEquals("10", ((TextView) manager.findViewById(R.id.tv_total_size_percent)).getText().toString());

        manager.findViewById(R.id.btn_app_installed).performClick();
        driver.run(Duration.ofSeconds(2));
        Object list = ReflectionHelpers.getField(manager, "flowHelper");
        // Installed apps are 4: the three seeded ones plus the app's own package. System holds
        // only Sysapp, and All holds all 5.
        assertEquals(4, shown(list).size());
        assertTrue(shown(list).containsAll(List.of("Alpha", "Beta", "Gamma")));
        tap(driver, manager, R.id.btn_sort_by_system);
        assertEquals(List.of("Sysapp"), shown(list));
        tap(driver, manager, R.id.btn_sort_by_all);
        assertEquals(5, shown(list).size());
        tap(driver, manager, R.id.btn_sort_by_installed);
        assertEquals(4, shown(list).size());

        // Each sort key, then the other direction (kept across keys).
        int[] keys = {R.id.btn_sort_by_total_size, R.id.btn_sort_by_cache, R.id.btn_sort_by_data,
                R.id.btn_sort_by_app_size, R.id.btn_sort_by_name, R.id.btn_sort_by_date};
        // Ascending order per key, from the seeded values: total 27, 31, 41 MB; cache 2, 4, 6;
        // data 3, 9, 15; code 10, 20, 30; name; install time 1.0e12, 1.2e12, 1.4e12 ms.
        String[] ascending = {"Gamma Beta Alpha", "Alpha Gamma Beta", "Gamma Alpha Beta", "Beta Gamma Alpha",
                "Alpha Beta Gamma", "Beta Alpha Gamma"};
        // The direction survives a key change, so it alternates through the loop: key 0 goes
        // ascending then descending, key 1 descending then ascending, and so on.
        boolean asc = true;
        for (int i = 0; i < keys.length; i++) {
            tap(driver, manager, keys[i]);
            assertEquals(i + " " + asc, order(ascending[i], asc), seeded(list));
            tap(driver, manager, R.id.btn_sort);
            asc = !asc;
            assertEquals(i + " " + asc, order(ascending[i], asc), seeded(list));
        }

        // A row opens the detail, whose buttons act on that package.
        View row = AppLockSetupTest.find(manager.findViewById(R.id.recycler_view_app_list), "Beta");
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        // The row is the nearest ancestor of the Beta text that has a click listener.
        row.performClick();
        driver.run(Duration.ofSeconds(1));
        assertEquals("com.example.beta", ((TextView) manager.findViewById(R.id.tv_package_name)).getText().toString());
        assertEquals(View.VISIBLE, manager.findViewById(R.id.btn_open_app).getVisibility());
        Intent open = click(driver, manager, R.id.btn_open_app);
        // Opening resolves to the launcher activity that install registered for Beta.
        assertEquals(new ComponentName("com.example.beta", "com.example.beta.Main"), open.getComponent());
        for (int id : new int[] {R.id.btn_force_stop, R.id.btn_app_detail}) {
            Intent settings = click(driver, manager, id);
            assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
            assertEquals("package:com.example.beta", settings.getDataString());
        }
        Intent share = click(driver, manager, R.id.btn_share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent shared = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT), shared.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.example.beta"));
        Intent uninstall = click(driver, manager, R.id.btn_uninstall_info);
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.beta", uninstall.getDataString());

        // The detail is closed first; Alpha and Gamma are then checked by their check buttons, 700
        // ms apart.
        manager.findViewById(R.id.btn_close_app_detail).performClick();
        driver.run(Duration.ofMillis(700));
        check(manager, "Alpha");
        driver.run(Duration.ofMillis(700));
        check(manager, "Gamma");
        driver.run(Duration.ofMillis(700));
        // Each uninstall is the system's dialog: the package goes, the result comes back, the next one is asked.
        manager.findViewById(R.id.btn_uninstall).performClick();
        // Alpha and Gamma are asked in that order, and Beta is not asked at all.
        assertEquals(List.of("package:com.example.alpha", "package:com.example.gamma"), uninstallInTurn(manager, 2));
    }

    /** Clicks a button and returns the intent it starts for a result. */
    private static Intent click(AppDriver driver, Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        // Pops the next activity started for a result; each button here is expected to start one,
        // so null fails the test.
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(started);
        driver.run(Duration.ofMillis(700));
        return started.intent;
    }

    private static List<String> order(String ascending, boolean asc) {
        List<String> names = new ArrayList<>(List.of(ascending.split(" ")));
        if (!asc) java.util.Collections.reverse(names);
        return names;
    }

    /** The shown order of the three seeded user apps. */
    private static List<String> seeded(Object list) {
        List<String> names = shown(list);
        // retainAll drops the app's own package and Sysapp but keeps the shown order.
        names.retainAll(List.of("Alpha", "Beta", "Gamma"));
        return names;
    }

    private static List<String> shown(Object list) {
        List<String> names = new ArrayList<>();
        // shownApps is a private list in the helper, and each entry's name field is read by
        // reflection.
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
        // Stops after max requests or when none is queued. Each pass records the delete target,
        // removes the package from the shadow package manager, returns RESULT_OK and idles the
        // main looper so the activity can queue the next request.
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

    private static void install(Context app, String pkg, String label, boolean system, long code, long data, long cache,
                                long installed) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.0";
        // Both times take the same value, so the date order is the same whichever one the screen
        // reads.
        info.firstInstallTime = installed;
        info.lastUpdateTime = installed;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        // Only Sysapp gets FLAG_SYSTEM, and it is the one app the system filter and count show.
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(app.getPackageManager()).installPackage(info);
        if (!system) {
            // A launcher entry, so the app can be opened.
            ComponentName activity = new ComponentName(pkg, pkg + ".Main");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(activity, filter);
        }
        stats(app, pkg, code, data, cache);
    }

    private static void stats(Context app, String pkg, long code, long data, long cache) throws Exception {
        // StorageStats is built through its no-argument constructor by reflection, and its byte
        // fields are set directly in decimal megabytes.
        StorageStats stats = ReflectionHelpers.callConstructor(StorageStats.class);
        ReflectionHelpers.setField(stats, "codeBytes", code * MB);
        ReflectionHelpers.setField(stats, "dataBytes", data * MB);
        ReflectionHelpers.setField(stats, "cacheBytes", cache * MB);
        // get(0) needs a listed volume, which is why the test adds the primary one before any
        // install.
        java.util.UUID volume = java.util.UUID.fromString(app.getSystemService(StorageManager.class).getStorageVolumes().get(0).getUuid());
        shadowOf(app.getSystemService(StorageStatsManager.class)).addStorageStats(volume, pkg,
                android.os.Process.myUserHandle(), stats);
    }
}
