package mirilio.phonecleaner.batterydoctor.fastcharging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.BatteryManager;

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
 * which scans and proposes its settings for charging: each current value beside the proposed one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmartChargingTest {

    @Test
    public void pluggingInOpensSmartChargingWithItsProposals() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.sendStickyBroadcast(BatteryMonitorTest.battery(40, 0, 300, 3900));
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        AppDriver driver = new AppDriver();
        driver.launchToMain();
        BatteryDatabase database = new BatteryDatabase(app);
        database.saveBoolean("KEY_SETTING_SMART_CHARGING_ENABLE", true);
        ServiceTest.startService();
        ServiceTest.battery(driver, BatteryMonitorTest.battery(40, BatteryManager.BATTERY_PLUGGED_AC, 300, 3900));
        Activity screen = driver.run(Duration.ofSeconds(1));
        assertEquals(ActivitySmartCharging.class, screen.getClass());
        driver.run(Duration.ofSeconds(8));
        // The device's screen timeout (30 s) beside the stored proposal (15 s); sound normal -> silent.
        assertTrue(AppDriver.texts(screen).containsAll(java.util.Arrays.asList("30 sec", "15 sec", "Normal", "Silent")));
    }
}
