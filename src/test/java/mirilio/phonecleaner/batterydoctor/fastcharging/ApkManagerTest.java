package mirilio.phonecleaner.batterydoctor.fastcharging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import mirilio.phonecleaner.batterydoctor.fastcharging.appsmanager.ActivityApkManager;
import mirilio.phonecleaner.batterydoctor.fastcharging.appsmanager.AppsManagerActivity;
import model.ApkInfo;

/** APK manager: the APK files on storage are listed, sorted, and the selected ones deleted. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ApkManagerTest {

    @Test
    public void listsSortsAndDeletesApkFiles() throws Exception {
        AppDriver driver = new AppDriver();
        PhotoCompressTest.Media.grantAllFiles();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        File download = new File(Environment.getExternalStorageDirectory(), "Download");
        download.mkdirs();
        File small = new File(download, "small.apk");
        File big = new File(download, "big.apk");
        Files.write(small.toPath(), new byte[1000]);
        Files.write(big.toPath(), new byte[50_000]);

        Activity main = AppLockSetupTest.toMain(driver);
        main.findViewById(R.id.btn_tools_manager).performClick();
        Activity manager = driver.run(Duration.ofSeconds(6));
        assertTrue(manager instanceof AppsManagerActivity);
        manager.findViewById(R.id.btn_apk_files).performClick();
        Activity apks = driver.run(Duration.ofSeconds(3));
        assertTrue(String.valueOf(apks), apks instanceof ActivityApkManager);
        List<ApkInfo> shown = ReflectionHelpers.getField(apks, "displayedItems");
        assertEquals(2, shown.size());
        for (ApkInfo apk : shown) assertFalse(apk.installed);

        apks.findViewById(R.id.btn_filter_menu).performClick();
        driver.run(Duration.ofMillis(700));
        apks.findViewById(R.id.btn_sort_by_installed).performClick();
        driver.run(Duration.ofMillis(700));
        assertEquals(0, shown.size());
        apks.findViewById(R.id.btn_sort_by_not_installed).performClick();
        driver.run(Duration.ofMillis(700));
        assertEquals(2, shown.size());
        apks.findViewById(R.id.btn_sort_by_size).performClick();
        driver.run(Duration.ofMillis(700));
        long first = shown.get(0).size;
        apks.findViewById(R.id.btn_sort).performClick();
        driver.run(Duration.ofMillis(700));
        assertTrue(first != shown.get(0).size);

        apks.findViewById(R.id.btn_select_all).performClick();
        driver.run(Duration.ofMillis(700));
        apks.findViewById(R.id.btn_clean_apk).performClick();
        driver.run(Duration.ofSeconds(1));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_clean).performClick();
        driver.run(Duration.ofSeconds(2));
        assertFalse(small.exists());
        assertFalse(big.exists());
    }
}
