/*
 * Robolectric tests that drive the junk-clean flow from the main screen down to deleted files.
 * Each test grants the usage-stats and all-files app ops and seeds sized files under the shadow
 * external storage before launching, so the scan sees them. Each test then opens the cleaning
 * screen and reads the group rows. One test checks every group's size and the grand total, then
 * confirms a full clean. One checks the zero texts on empty storage. One removes a single APK
 * through its item's detail panel. The size, row and write helpers keep the expected texts in step
 * with the app's formatter and the rows shown.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.List;

import app.util.SizeFormatter;

import mirilio.phonecleaner.batterydoctor.fastcharging.clean.ActivityAdvancedCleaning;

/** Main screen -> clean junk: the scan finds the seeded junk, the clean deletes the checked files. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JunkCleanTest {

    /**
     * Creates or resizes a file of exactly size bytes under the external storage root;
     * RandomAccessFile.setLength truncates or extends it, so the byte count is fixed without
     * writing content. The File is returned so the test can later check whether the clean deleted
     * it.
     */
    public static File write(String path, long size) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        // Parent folders such as Android/data/com.other.app/cache must exist before the file can
        // be opened; for a top-level name the parent is the storage root itself.
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) { out.setLength(size); }
        return file;
    }

    /**
     * Marks the usage-stats and manage-external-storage app ops as allowed for this process's uid
     * and package in the shadow AppOpsManager. This has to happen before launch so the scan runs
     * instead of asking for access.
     */
    public static void grantAccess() {
        Context app = RuntimeEnvironment.getApplication();
        AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        int uid = android.os.Process.myUid();
        shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(ops).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    @Test
    public void scanFindsJunkAndCleanDeletesIt() throws Exception {
        AppDriver driver = new AppDriver();
        grantAccess();
        File apk = write("old.apk", 3000);
        File tmp = write("notes.tmp", 2000);
        File empty = new File(Environment.getExternalStorageDirectory(), "emptydir");
        empty.mkdirs();
        // An empty directory's reported length is platform dependent, so it is read here and added
        // to the expected Ad cache and total sizes instead of being assumed to be zero.
        long folder = empty.length();
        File download = write("Download/file.pdf", 5000);
        // 12L << 20 is 12,582,912 bytes. The expected "12.6 MB" (and "7 KB" for 7000) implies
        // units of 1000 bytes: 12,582,912 / 1,000,000 ≈ 12.58, shown as 12.6.
        File big = write("Movies/big.mp4", 12L << 20);
        File cache = write("Android/data/com.other.app/cache/c.dat", 7000);
        // Registers com.other.app as installed, so the cache folder seeded under its Android/data
        // directory belongs to a known package; the App cache row is expected to show those 7000
        // bytes.
        android.content.pm.PackageInfo other = new android.content.pm.PackageInfo();
        other.packageName = "com.other.app";
        other.applicationInfo = new android.content.pm.ApplicationInfo();
        other.applicationInfo.packageName = "com.other.app";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(other);
        Activity main = driver.launchToMain();
        main.findViewById(R.id.btn_clean_junk).performClick();
        Activity screen = driver.run(Duration.ofSeconds(8));
        assertTrue(screen instanceof ActivityAdvancedCleaning);
        // Each assertion below reads the string right after a label, so it relies on a group's
        // size text directly following its name in the order texts returns.
        List<String> found = AppDriver.texts(screen);
        // Each group row shows its name and size; the header shows the junk total.
        assertEquals("7 KB", found.get(found.indexOf("App cache") + 1));
        assertEquals("3 KB", found.get(found.indexOf("Obsolete APK files") + 1));
        assertEquals(size(2000 + folder), found.get(found.indexOf("Ad cache") + 1));
        assertEquals("5 KB", found.get(found.indexOf("Downloads") + 1));
        assertEquals("12.6 MB", found.get(found.indexOf("Big files") + 1));
        // Sum of every seeded item: 7000 + 3000 + 2000 + 5000 + 12,582,912 = 12,599,912 bytes plus
        // the empty folder. It is formatted with SizeFormatter.formatSize, so the check follows
        // the app's own rounding.
        double total = 7000 + 3000 + 2000 + folder + 5000 + (12L << 20);
        assertEquals(SizeFormatter.formatSize(total), found.get(found.indexOf("Junk files") + 1));

        // Pressing clean opens a confirmation dialog; the short run lets it show before its clean
        // button is pressed, and the longer run lets the deletion finish.
        screen.findViewById(R.id.btn_clean_junk).performClick();
        driver.run(Duration.ofSeconds(1));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_clean).performClick();
        driver.run(Duration.ofSeconds(8));
        // The checked groups (app cache, APK, ad cache) are deleted; downloads and big files are unchecked.
        assertFalse(apk.exists() || tmp.exists() || cache.exists() || empty.exists());
        assertTrue(download.exists() && big.exists());
        // 12000 is 7000 + 3000 + 2000 from the three checked groups, plus the empty folder; the
        // 5000-byte download and the big video are left out of the cleaned figure.
        assertTrue(AppDriver.texts(driver.current()).contains(size(12000 + folder) + " cleaned"));
    }

    @Test
    public void scanWithNothingToFindShowsNothingToClean() throws Exception {
        AppDriver driver = new AppDriver();
        grantAccess();
        Activity main = driver.launchToMain();
        main.findViewById(R.id.btn_clean_junk).performClick();
        Activity screen = driver.run(Duration.ofSeconds(8));
        List<String> found = AppDriver.texts(screen);
        assertEquals("0", found.get(found.indexOf("Junk files") + 1));
        assertEquals("0 KB", found.get(found.indexOf("Big files") + 1));
    }

    @Test
    public void cleanOneItemFromItsDetailPanel() throws Exception {
        AppDriver driver = new AppDriver();
        grantAccess();
        File apk = write("old.apk", 3000);
        File tmp = write("notes.tmp", 2000);
        Activity main = driver.launchToMain();
        main.findViewById(R.id.btn_clean_junk).performClick();
        Activity screen = driver.run(Duration.ofSeconds(8));
        RecyclerView list = screen.findViewById(R.id.expandable_recycler_view);
        row(list, R.id.tv_name_group, "Obsolete APK files").performClick();
        driver.run(Duration.ofSeconds(1));
        row(list, R.id.tv_item_name, "old.apk").findViewById(R.id.btn_clean_junk_item).performClick();
        driver.run(Duration.ofSeconds(1));
        screen.findViewById(R.id.btn_clean_file_detail).performClick();
        driver.run(Duration.ofSeconds(1));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_clean).performClick();
        driver.run(Duration.ofSeconds(1));
        assertFalse(apk.exists());
        assertTrue(tmp.exists());
    }

    /**
     * Searches only the rows the RecyclerView currently has attached, matching the TextView with
     * the given id by exact text. If no row matches, it fails with every text on the screen to
     * show what was there.
     */
    private static View row(RecyclerView list, int textId, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(textId);
            if (view != null && text.contentEquals(view.getText())) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text + " in " + AppDriver.texts((Activity) list.getContext()));
    }

    /**
     * Formats a byte count the way the app shows it, with the unit, using the application as the
     * context.
     */
    private static String size(double bytes) {
        return SizeFormatter.formatSizeWithUnit(bytes, RuntimeEnvironment.getApplication());
    }
}
