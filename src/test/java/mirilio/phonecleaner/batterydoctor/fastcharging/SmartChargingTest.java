/*
 * Gets the smart-charging screen that the background service opens and checks both ways out of it.
 * openOnPlugIn reports the battery unplugged, grants overlay, write-settings and
 * notification-policy access, and enables the smart-charging flag. It then starts the service,
 * reports the charger plugged in and waits out the scan. Confirming must write the proposed
 * timeout, automatic brightness and no haptic feedback to system settings and set the ringer
 * silent. Skipping must leave the 30 s timeout and the normal ringer, and both tests first wait
 * for the results panel through resultsOf.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContentResolver;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.provider.Settings;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

import app.bellafen.BatteryDatabase;
import mirilio.phonecleaner.batterydoctor.fastcharging.battery.ActivitySmartCharging;

/**
 * Plugged in with smart charging on (and drawing over other apps allowed), the service opens the smart-charging screen,
 * which scans and proposes its settings for charging (each current value beside the proposed one); confirmed with the
 * permissions granted, the proposals are applied to the system settings and the results show.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmartChargingTest {

    @Test
    public void pluggingInProposesSettingsAndConfirmingAppliesThem() throws Exception {
        AppDriver driver = new AppDriver();
        Activity screen = openOnPlugIn(driver);
        // The device's screen timeout (30 s) beside the stored proposal (15 s); sound normal -> silent.
        assertTrue(AppDriver.texts(screen).containsAll(java.util.Arrays.asList("30 sec", "15 sec", "Normal", "Silent")));

        screen.findViewById(R.id.btn_confirm).performClick();
        assertEquals(View.VISIBLE, resultsOf(driver, screen).getVisibility());
        ContentResolver settings = screen.getContentResolver();
        // The 15 sec proposal is stored by the system in milliseconds: 15 × 1000 = 15000.
        assertEquals(15_000, Settings.System.getInt(settings, Settings.System.SCREEN_OFF_TIMEOUT));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertEquals(0, Settings.System.getInt(settings, Settings.System.HAPTIC_FEEDBACK_ENABLED));
        // The ringer is read back from AudioManager; notification-policy access was granted in
        // openOnPlugIn before the service started.
        assertEquals(AudioManager.RINGER_MODE_SILENT, ((AudioManager) screen.getSystemService(Context.AUDIO_SERVICE)).getRingerMode());
    }

    /** Skipped: the results show, the system settings stay as they were. */
    @Test
    public void skippingLeavesTheSystemSettings() throws Exception {
        AppDriver driver = new AppDriver();
        Activity screen = openOnPlugIn(driver);
        screen.findViewById(R.id.btn_skip).performClick();
        assertEquals(View.VISIBLE, resultsOf(driver, screen).getVisibility());
        // 30000 ms is the 30 sec shown as the device's current value, left unchanged.
        assertEquals(30_000, Settings.System.getInt(screen.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
        assertEquals(AudioManager.RINGER_MODE_NORMAL, ((AudioManager) screen.getSystemService(Context.AUDIO_SERVICE)).getRingerMode());
    }

    private static Activity openOnPlugIn(AppDriver driver) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The first state is unplugged at 40%, so the later plugged-in state at the same level
        // comes to the service as a change of power source.
        app.sendStickyBroadcast(BatteryMonitorTest.battery(40, 0, 300, 3900));
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        driver.launchToMain();
        // The flag is written straight to the database after the main screen is up and before the
        // service starts, rather than through the settings screen.
        new BatteryDatabase(app).saveBoolean("KEY_SETTING_SMART_CHARGING_ENABLE", true);
        ServiceTest.startService();
        ServiceTest.battery(driver, BatteryMonitorTest.battery(40, BatteryManager.BATTERY_PLUGGED_AC, 300, 3900));
        // Within 1 s of the plug-in the service must have brought ActivitySmartCharging to the
        // front; the next 8 s let its scan finish before the screen is used.
        Activity screen = driver.run(Duration.ofSeconds(1));
        assertEquals(ActivitySmartCharging.class, screen.getClass());
        driver.run(Duration.ofSeconds(8));
        return screen;
    }

    /** The results panel, once the done animation has run. */
    private static View resultsOf(AppDriver driver, Activity screen) throws Exception {
        View results = screen.findViewById(R.id.sub_view_results_information);
        // Polls up to 30 × 500 ms = 15 s; the view is returned even if still hidden, which leaves
        // the visibility check to the caller.
        for (int i = 0; i < 30 && results.getVisibility() != View.VISIBLE; i++) driver.run(Duration.ofMillis(500));
        return results;
    }
}
