/*
 * Robolectric check that each tool button on the main screen opens the screen it should. The main
 * activity is started directly with an explicit intent, skipping splash and language. Each button
 * in the table is clicked in turn and the test waits up to 10 s for the expected class. A mismatch
 * is recorded by the button's resource name and the loop goes on. Every screen but main is then
 * finished so the next click starts clean. One equality check at the end reports all failures
 * together.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import mirilio.phonecleaner.batterydoctor.fastcharging.activity.ActivityCPUMonitor;
import mirilio.phonecleaner.batterydoctor.fastcharging.activity.ActivityDeviceInformation;
import mirilio.phonecleaner.batterydoctor.fastcharging.activity.ActivityRunningApps;
import mirilio.phonecleaner.batterydoctor.fastcharging.activity.ActivitySetting;
import mirilio.phonecleaner.batterydoctor.fastcharging.activity.ActivityWidget;
import mirilio.phonecleaner.batterydoctor.fastcharging.appslock.ActivitySetPassword;
import mirilio.phonecleaner.batterydoctor.fastcharging.appsmanager.AppsManagerActivity;
import mirilio.phonecleaner.batterydoctor.fastcharging.appusage.ActivityAppsUsageManager;
import mirilio.phonecleaner.batterydoctor.fastcharging.battery.ActivityBattery;
import mirilio.phonecleaner.batterydoctor.fastcharging.battery.ActivityBatteryMonitor;
import mirilio.phonecleaner.batterydoctor.fastcharging.clean.ActivityAdvancedCleaning;
import mirilio.phonecleaner.batterydoctor.fastcharging.filemanage.ActivityFileManage;
import mirilio.phonecleaner.batterydoctor.fastcharging.photocleaner.duplicate.DuplicatePhotoActivity;
import mirilio.phonecleaner.batterydoctor.fastcharging.photocleaner.resizer.ImageResizerActivity;
import mirilio.phonecleaner.batterydoctor.fastcharging.photocleaner.screenshot.ScreenshotCleanActivity;

/** Each tool button of the main screen opens its screen, and that screen comes up (created to resumed) without a throw. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenButtonsTest {

    @Test
    public void eachButtonOpensItsScreen() throws Exception {
        // Each row pairs a button id (autoboxed to Integer) with the activity class it should
        // open. The screenshots and blurry-photos buttons both expect ScreenshotCleanActivity.
        Object[][] buttons = {
                {R.id.btn_tools_battery, ActivityBattery.class},
                {R.id.btn_tools_setting, ActivitySetting.class},
                {R.id.btn_tools_manager, AppsManagerActivity.class},
                {R.id.btn_tools_device, ActivityDeviceInformation.class},
                {R.id.btn_clean_junk, ActivityAdvancedCleaning.class},
                {R.id.btn_running_apps, ActivityRunningApps.class},
                {R.id.btn_battery_monitor, ActivityBatteryMonitor.class},
                {R.id.btn_cpu_monitor, ActivityCPUMonitor.class},
                {R.id.btn_app_lock, ActivitySetPassword.class},
                {R.id.btn_file_manage, ActivityFileManage.class},
                {R.id.btn_apps_usage, ActivityAppsUsageManager.class},
                {R.id.btn_duplicate_photos, DuplicatePhotoActivity.class},
                {R.id.btn_compress_photos, ImageResizerActivity.class},
                {R.id.btn_screenshots, ScreenshotCleanActivity.class},
                {R.id.btn_blurry_photos, ScreenshotCleanActivity.class},
                {R.id.btn_widget, ActivityWidget.class},
        };
        AppDriver driver = new AppDriver();
        Activity main = driver.start(new Intent(RuntimeEnvironment.getApplication(), CleanMaxActivity.class));
        // Two seconds for the main screen to finish its startup work before the first click.
        driver.run(Duration.ofSeconds(2));
        List<String> wrong = new ArrayList<>();
        for (Object[] button : buttons) {
            main.findViewById((Integer) button[0]).performClick();
            @SuppressWarnings("unchecked")
            Activity opened = driver.runUntil((Class<? extends Activity>) button[1], Duration.ofSeconds(10));
            // The resource entry name, such as btn_widget, makes each failure line readable, e.g.
            // "btn_widget -> nothing".
            String name = main.getResources().getResourceEntryName((Integer) button[0]);
            if (opened == null || opened.getClass() != button[1]) {
                wrong.add(name + " -> " + (opened == null ? "nothing" : opened.getClass().getSimpleName()));
            }
            // Closes whatever the click opened, so each button is tried from the main screen
            // alone.
            driver.finishAllBut(main);
        }
        // Comparing against an empty list makes a failure print every wrong button at once instead
        // of stopping at the first.
        assertEquals(new ArrayList<String>(), wrong);
    }
}
