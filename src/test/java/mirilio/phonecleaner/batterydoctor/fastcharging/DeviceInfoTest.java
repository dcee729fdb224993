/*
 * Sets up the state the device info screen shows: usage-stats and all-files app ops allowed, 4 GiB
 * total and 1 GiB free memory in the shadow ActivityManager, and one 300,000-byte picture under
 * DCIM. The screen is then reached from the main screen, and each figure is compared with the
 * value this setup implies. Finally four buttons are tapped in turn, and each must open its own
 * activity before every screen but the info one is finished again.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.os.Build;
import android.os.Environment;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import app.util.SizeFormatter;
import mirilio.phonecleaner.batterydoctor.fastcharging.activity.ActivityCPUMonitor;
import mirilio.phonecleaner.batterydoctor.fastcharging.activity.ActivityDeviceInformation;
import mirilio.phonecleaner.batterydoctor.fastcharging.activity.ActivityRunningApps;
import mirilio.phonecleaner.batterydoctor.fastcharging.battery.ActivityBatteryMonitor;
import mirilio.phonecleaner.batterydoctor.fastcharging.filemanage.ActivityFileManage;

/** Device info from the main screen: device, memory, screen and storage-by-type figures; its buttons open their screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceInfoTest {

    /**
     * Throws ClassCastException if the view with that id is not a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsDeviceFiguresAndOpensItsScreens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int uid = android.os.Process.myUid();
        AppOpsManager ops = app.getSystemService(AppOpsManager.class);
        // Both ops are allowed through the shadow before any screen is started.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(ops).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4L << 30 is 4,294,967,296 bytes and 1L << 30 is a quarter of that, so 3 of 4 GiB are
        // used and the used percent must read exactly 75%.
        memory.totalMem = 4L << 30;
        memory.availMem = 1L << 30;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        File pictures = new File(Environment.getExternalStorageDirectory(), "DCIM");
        pictures.mkdirs();
        // A file of 300,000 zero bytes; the image-type size asserted below must equal exactly
        // this, so any other image on the test storage would change it.
        Files.write(new File(pictures, "a.jpg").toPath(), new byte[300_000]);

        AppDriver driver = new AppDriver();
        Activity main = CpuMonitorTest.toMain(driver);
        main.findViewById(R.id.btn_tools_device).performClick();
        Activity info = driver.run(Duration.ofSeconds(5));
        assertEquals(ActivityDeviceInformation.class, info.getClass());

        assertEquals("Android " + Build.VERSION.RELEASE, text(info, R.id.tv_android_version_value));
        // Both sides are lowercased, so only the letters must match, not their case.
        assertEquals(Build.MANUFACTURER.toLowerCase(), text(info, R.id.tv_manufacturer_value).toLowerCase());
        assertTrue(text(info, R.id.tv_device_model_value).length() > 0);
        assertEquals(SizeFormatter.formatSizeWithUnit(4L << 30, app), text(info, R.id.tv_ram_total_value));
        assertEquals("75%", text(info, R.id.tv_ram_used_percent));
        assertTrue(text(info, R.id.tv_storage_total_value).matches(".*\\d.*"));
        assertTrue(text(info, R.id.tv_screen_size_value).endsWith("Inch"));
        // Expects two whole numbers joined by "dpi x ", such as "420dpi x 420dpi".
        assertTrue(text(info, R.id.tv_screen_density_value).matches("\\d+dpi x \\d+dpi"));
        assertEquals(SizeFormatter.formatSizeWithUnit(300_000, app), text(info, R.id.tv_type_image_size));

        // Each row pairs a button id, unboxed by the Integer cast below, with the activity class
        // the tap must open.
        Object[][] buttons = {
                {R.id.btn_cpu_monitor, ActivityCPUMonitor.class},
                {R.id.btn_battery_monitor, ActivityBatteryMonitor.class},
                {R.id.btn_clean, ActivityFileManage.class},
                {R.id.btn_app_usage, ActivityRunningApps.class},
        };
        for (Object[] button : buttons) {
            info.findViewById((Integer) button[0]).performClick();
            Activity opened = driver.run(Duration.ofSeconds(2));
            assertEquals(button[1], opened.getClass());
            // Finishing every screen but info brings it back, so the next button is tapped on a
            // shown screen.
            driver.finishAllBut(info);
        }
    }
}
