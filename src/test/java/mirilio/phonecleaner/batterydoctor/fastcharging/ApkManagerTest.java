/*
 * Drives the app from its launcher through the tools screen to the APK list, with three .apk files
 * placed in the shared Download folder and one of their packages registered as installed.
 * AppDriver advances the main looper in real time and starts each screen the app opens. The
 * activity's list is read once through reflection, and every later check reads that same list
 * object as it is filtered, re-sorted and cleaned. The helpers copy a resource with a set
 * modification time, collect row names, read a TextView, and tap a view and then let 700 ms pass.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mirilio.phonecleaner.batterydoctor.fastcharging.appsmanager.ActivityApkManager;
import mirilio.phonecleaner.batterydoctor.fastcharging.appsmanager.AppsManagerActivity;
import model.ApkInfo;

/**
 * APK manager: the APK files on storage are listed as installed or not (by the package and version each declares; apk/*.apk
 * are two tiny archives aapt built from a bare manifest), filtered, sorted by each key both ways, and the selected deleted.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ApkManagerTest {

    @Test
    public void listsFiltersSortsAndDeletesApkFiles() throws Exception {
        // The driver is built first because its constructor sets up the start-up provider, the
        // package of the app's uid and the mounted external storage that the later steps rely on.
        AppDriver driver = new AppDriver();
        PhotoCompressTest.Media.grantAllFiles();
        Context app = RuntimeEnvironment.getApplication();
        // The usage-stats app-op is allowed for this app's own uid and package before any screen
        // starts, as if the user had already granted usage access.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        File download = new File(Environment.getExternalStorageDirectory(), "Download");
        download.mkdirs();
        // com.example.alpha 1.0 ("Alpha") is installed; com.example.beta ("Beta Reader") is not; zero.apk is no archive.
        File alpha = copy("apk/alpha.apk", new File(download, "alpha.apk"), 2_000_000_000_000L);
        // The modification times are 2e12 ms for alpha, 1.5e12 ms for zero and 1e12 ms for beta,
        // which gives the date order Beta, zero, Alpha expected below.
        File beta = copy("apk/beta.apk", new File(download, "beta.apk"), 1_000_000_000_000L);
        File zero = new File(download, "zero.apk");
        // A hundred zero bytes with an .apk suffix has no package in it, so the list shows it
        // under its file name; at 100 bytes it comes first by size.
        Files.write(zero.toPath(), new byte[100]);
        zero.setLastModified(1_500_000_000_000L);
        // This matches alpha's package and version name "1.0", so the list marks Alpha as
        // installed.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.alpha";
        installed.versionName = "1.0";
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = installed.packageName;
        shadowOf(app.getPackageManager()).installPackage(installed);

        Activity main = AppLockSetupTest.toMain(driver);
        main.findViewById(R.id.btn_tools_manager).performClick();
        Activity manager = driver.runUntil(AppsManagerActivity.class, Duration.ofSeconds(8));
        assertTrue(String.valueOf(manager), manager instanceof AppsManagerActivity);
        // A reload, as after a clean, walks the storage again without listing a file twice.
        driver.run(Duration.ofSeconds(2));
        ((AppsManagerActivity) manager).onCleanFinished();
        driver.run(Duration.ofSeconds(2));
        manager.findViewById(R.id.btn_apk_files).performClick();
        Activity apks = driver.runUntil(ActivityApkManager.class, Duration.ofSeconds(5));
        assertTrue(String.valueOf(apks), apks instanceof ActivityApkManager);
        // The reference is taken once, so the later assertions pass only if the activity re-sorts
        // and filters this same list in place.
        List<ApkInfo> shown = ReflectionHelpers.getField(apks, "displayedItems");
        assertEquals(3, shown.size());
        // Only the Alpha entry is expected to be installed.
        for (ApkInfo apk : shown) assertEquals(apk.name, "Alpha".equals(apk.name), apk.installed);

        tap(driver, apks, R.id.btn_filter_menu);
        tap(driver, apks, R.id.btn_sort_by_installed);
        assertEquals(List.of("Alpha"), names(shown));
        tap(driver, apks, R.id.btn_sort_by_not_installed);
        // The two not-installed rows are compared as a set because their order is not what this
        // step checks.
        assertEquals(java.util.Set.of("Beta Reader", "zero.apk"), new java.util.HashSet<>(names(shown)));
        // "All" brings back the three rows for the sort checks.
        tap(driver, apks, R.id.btn_sort_by_all);

        // Each key both ways (the direction is kept across keys).
        int[] keys = {R.id.btn_sort_by_size, R.id.btn_sort_by_name, R.id.btn_sort_by_date};
        // In the ascending lists, size puts zero first, names put uppercase before "zero.apk", and
        // date follows the modification times: Beta 1e12, zero 1.5e12, Alpha 2e12.
        List<List<String>> ascending = List.of(List.of("zero.apk", "Alpha", "Beta Reader"),
                List.of("Alpha", "Beta Reader", "zero.apk"), List.of("Beta Reader", "zero.apk", "Alpha"));
        for (int i = 0; i < keys.length; i++) {
            tap(driver, apks, keys[i]);
            assertEquals(ascending.get(i), names(shown));
            tap(driver, apks, R.id.btn_sort);
            List<String> descending = new ArrayList<>(ascending.get(i));
            Collections.reverse(descending);
            assertEquals(descending, names(shown));
            // A second toggle restores ascending, because the next key keeps the current
            // direction.
            tap(driver, apks, R.id.btn_sort);
        }

        // A row opens that file's detail.
        AppLockSetupTest.tap(apks, "Beta Reader");
        driver.run(Duration.ofMillis(700));
        assertEquals("com.example.beta", text(apks, R.id.tv_apk_detail_package));
        // The status is compared with the string resource, so the check holds in any locale.
        assertEquals(apks.getString(R.string.item_not_installed), text(apks, R.id.tv_apk_detail_status));
        apks.findViewById(R.id.btn_close_apk_detail).performClick();
        driver.run(Duration.ofMillis(700));

        tap(driver, apks, R.id.btn_select_all);
        apks.findViewById(R.id.btn_clean_apk).performClick();
        driver.run(Duration.ofSeconds(1));
        // The latest dialog is the confirmation that the clean button opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_clean).performClick();
        driver.run(Duration.ofSeconds(2));
        // All three files are deleted, including the one that is not an archive.
        assertFalse(alpha.exists());
        assertFalse(beta.exists());
        assertFalse(zero.exists());
    }

    /**
     * Files.copy fails if the target already exists, and a missing resource gives a null stream,
     * which it rejects; the time is set after the copy because writing the file resets it.
     */
    private static File copy(String resource, File to, long modified) throws Exception {
        try (InputStream in = ApkManagerTest.class.getClassLoader().getResourceAsStream(resource)) {
            Files.copy(in, to.toPath());
        }
        to.setLastModified(modified);
        return to;
    }

    private static List<String> names(List<ApkInfo> shown) {
        List<String> names = new ArrayList<>();
        for (ApkInfo apk : shown) names.add(apk.name);
        return names;
    }

    private static String text(Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * 700 ms is seven 100 ms steps of the driver, enough for the click's effect to show.
     */
    private static void tap(AppDriver driver, Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        driver.run(Duration.ofMillis(700));
    }
}
