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
import org.robolectric.shadows.ShadowActivity;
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
        driver.launchToMain();
        Activity screen = driver.start(new Intent(app, ActivityPhoneCleaner.class));
        driver.run(Duration.ofSeconds(3));
        return screen;
    }

    @Test
    public void showsGaugesAndButtonsOpenTheirScreens() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Storage: 75% used; RAM: 6 of 8 GB used; battery at 38.5 °C.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 10_000, 2_500, 2_500);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 8_000_000_000L;
        memory.availMem = 2_000_000_000L;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 385).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
        AppDriver driver = new AppDriver();
        Activity screen = openFromNotification(driver);
        assertEquals("75%", text(screen, R.id.tv_storage_info));
        assertEquals("75%", text(screen, R.id.tv_ram_info));
        assertEquals("38°C", text(screen, R.id.tv_cpu_info));

        // Each button starts its screen (the intent the screen sends); those screens' own jobs are tested elsewhere.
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
        List<String> wrong = new ArrayList<>();
        Intent antiTheft = null;
        for (Object[] button : buttons) {
            screen.findViewById((Integer) button[0]).performClick();
            ShadowActivity.IntentForResult forResult = shadowOf(screen).getNextStartedActivityForResult();
            Intent started = shadowOf(screen).getNextStartedActivity();
            String name = app.getResources().getResourceEntryName((Integer) button[0]);
            if (started == null || !started.getComponent().getClassName().equals(((Class<?>) button[1]).getName())) {
                wrong.add(name + " -> " + started);
            }
            if (button[1] == ActivityAntiTheft.class) antiTheft = started;
            Thread.sleep(350);
        }
        assertEquals(new ArrayList<String>(), wrong);
        // The anti-theft screen opens in its settings mode (1), as the extra says; with anti-theft off, that
        // mode goes on to configuring the alerts (2), where a new pattern is drawn.
        assertEquals(1, antiTheft.getIntExtra("ANTI_THEFT_MODE", 0));
        Activity opened = driver.start(antiTheft);
        driver.run(Duration.ofSeconds(1));
        assertEquals(2, (int) ReflectionHelpers.getField(opened, "mode"));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
