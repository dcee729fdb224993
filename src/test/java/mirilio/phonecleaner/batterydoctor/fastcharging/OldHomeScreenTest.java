/*
 * Checks the old home screen as the app-lock notification opens it: three gauges fed from faked
 * storage, memory and battery state, then a button table in which each button must open its
 * screen. Other test classes share openFromNotification to reach this screen. The button loop
 * gathers every mismatch into one list, so a single run reports all wrong buttons. After each
 * button it closes everything above the home screen, so each click starts from the same place.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Environment;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import mirilio.phonecleaner.batterydoctor.fastcharging.activity.ActivityAntiTheft;
import mirilio.phonecleaner.batterydoctor.fastcharging.activity.ActivityDeviceInformation;
import mirilio.phonecleaner.batterydoctor.fastcharging.activity.ActivityMemoryBoost;
import mirilio.phonecleaner.batterydoctor.fastcharging.activity.ActivityPhoneCooler;
import mirilio.phonecleaner.batterydoctor.fastcharging.activity.ActivitySetting;
import mirilio.phonecleaner.batterydoctor.fastcharging.appslock.ActivitySetPassword;
import mirilio.phonecleaner.batterydoctor.fastcharging.appsmanager.AppsManagerActivity;
import mirilio.phonecleaner.batterydoctor.fastcharging.battery.ActivityBattery;
import mirilio.phonecleaner.batterydoctor.fastcharging.battery.ActivityBatteryOptimize;
import mirilio.phonecleaner.batterydoctor.fastcharging.bigfiles.ActivityBigFiles;

/** The app-lock service's notification opens the old home screen: its gauges, and each button's screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OldHomeScreenTest {

    /** The intent the notification of AppsLockService holds (no flags, no extras). */
    static Activity openFromNotification(AppDriver driver) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The main screen is launched first so the old home screen opens on top of it.
        driver.launchToMain();
        Activity screen = driver.start(new Intent(app, ActivityPhoneCleaner.class));
        // Three seconds of simulated time let the gauges fill before callers read them.
        driver.run(Duration.ofSeconds(3));
        return screen;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void showsGaugesAndButtonsOpenTheirScreens() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Storage: 75% used; RAM: 6 of 8 GB used; battery at 38.5 °C.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 10_000, 2_500, 2_500);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 8_000_000_000L;
        memory.availMem = 2_000_000_000L;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // A sticky broadcast, so a receiver registered later still gets it; the temperature is in
        // tenths of a degree, so 385 is 38.5 °C, which the gauge is expected to show as "38°C"
        // with the fraction dropped.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 385).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
        AppDriver driver = new AppDriver();
        // Opened only after the fakes are in place, so the gauges read them on their first pass.
        Activity screen = openFromNotification(driver);
        assertEquals("75%", text(screen, R.id.tv_storage_info));
        assertEquals("75%", text(screen, R.id.tv_ram_info));
        assertEquals("38°C", text(screen, R.id.tv_cpu_info));

        // Each button opens its screen (their own jobs are tested elsewhere); Back returns to the old home screen.
        Object[][] buttons = {
                {R.id.btn_setting, ActivitySetting.class},
                {R.id.btn_battery_saver, ActivityBattery.class},
                {R.id.btn_memory_boost, ActivityMemoryBoost.class},
                {R.id.btn_ram_boost, ActivityMemoryBoost.class},
                {R.id.btn_apps_manage, AppsManagerActivity.class},
                {R.id.btn_big_file, ActivityBigFiles.class},
                {R.id.btn_phone_cooler, ActivityPhoneCooler.class},
                {R.id.btn_cpu_cooler, ActivityPhoneCooler.class},
                {R.id.btn_app_lock, ActivitySetPassword.class},
                {R.id.btn_device_information, ActivityDeviceInformation.class},
                {R.id.btn_battery_optimize, ActivityBatteryOptimize.class},
                {R.id.btn_anti_theft, ActivityAntiTheft.class},
        };
        // Holds one "entry-name -> activity" line per button that opened the wrong screen, for
        // example "btn_setting -> …"; it must stay empty.
        List<String> wrong = new ArrayList<>();
        for (Object[] button : buttons) {
            screen.findViewById((Integer) button[0]).performClick();
            // Waits up to 8 s for the expected class; if it never comes, the activity on top is
            // returned and is caught as wrong.
            Activity opened = driver.runUntil((Class<? extends Activity>) button[1], Duration.ofSeconds(8));
            // Recorded instead of asserted, so the loop goes on and every mismatch shows up in one
            // failure.
            if (opened.getClass() != button[1]) {
                wrong.add(app.getResources().getResourceEntryName((Integer) button[0]) + " -> " + opened);
            }
            if (opened instanceof ActivityAntiTheft) {
                // The anti-theft screen opens in its settings mode (1), as the extra says; with anti-theft off,
                // that mode goes on to configuring the alerts (2), where a new pattern is drawn.
                assertEquals(1, opened.getIntent().getIntExtra("ANTI_THEFT_MODE", 0));
                // mode is a private field of the screen, read by reflection; it has moved past the
                // requested 1.
                assertEquals(2, (int) ReflectionHelpers.getField(opened, "mode"));
            }
            // Closes every screen above the home screen, so the next button is clicked on the home
            // screen.
            driver.finishAllBut(screen);
            driver.run(Duration.ofMillis(400));
        }
        // Comparing with an empty list prints all collected mismatches on failure.
        assertEquals(new ArrayList<String>(), wrong);
    }

    private static String text(Activity screen, int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
