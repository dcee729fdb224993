package mirilio.phonecleaner.batterydoctor.fastcharging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.List;

import app.bellafen.BatteryDatabase;
import app.model.ChargeRecord;
import mirilio.phonecleaner.batterydoctor.fastcharging.service.MiriLioService;

/**
 * The main screen starts the background service: it posts the toolbar notification and records a charge session
 * (plugged -> full -> unplugged) and the discharge session after it, with the battery samples the charts read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServiceTest {

    @Test
    public void serviceRecordsChargeAndDischargeSessions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.sendStickyBroadcast(BatteryMonitorTest.battery(50, 0, 300, 3900));
        AppDriver driver = new AppDriver();
        driver.launchToMain();
        MiriLioService service = startService();
        driver.run(Duration.ofSeconds(1));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(1000));

        battery(driver, BatteryMonitorTest.battery(50, BatteryManager.BATTERY_PLUGGED_AC, 300, 3900));
        battery(driver, BatteryMonitorTest.battery(100, BatteryManager.BATTERY_PLUGGED_AC, 310, 4300)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_FULL));
        battery(driver, BatteryMonitorTest.battery(100, 0, 310, 4300));
        // The end of the charge is told by the charge-history notification, with the levels just saved.
        android.view.View history = shadowOf(notifications).getNotification(1108).contentView
                .apply(app, new android.widget.FrameLayout(app));
        assertEquals(String.format(java.util.Locale.getDefault(), "%d%% → %d%%", 50, 100),
                ((android.widget.TextView) history.findViewById(R.id.tv_charge_quantity)).getText().toString());
        battery(driver, BatteryMonitorTest.battery(80, 0, 300, 4000));
        battery(driver, BatteryMonitorTest.battery(80, BatteryManager.BATTERY_PLUGGED_USB, 300, 4000));

        BatteryDatabase database = new BatteryDatabase(app);
        List<ChargeRecord> charges = database.getChargingHistory(10);
        assertEquals(1, charges.size());
        assertEquals(50, charges.get(0).levelStart);
        assertEquals(100, charges.get(0).levelEnd);
        assertEquals(BatteryManager.BATTERY_PLUGGED_AC, charges.get(0).mode);
        assertTrue(charges.get(0).duration > 0);
        // The first run on battery opened a discharge period at the start; the one after the charge ran 100 -> 80.
        List<ChargeRecord> discharges = database.getDischargingHistory(10);
        assertEquals(2, discharges.size());
        System.out.println("SAMPLES " + database.getLiveHistory().size() + " " + database.getBatterySamples(0).size());
        assertTrue(database.getLiveHistory().size() > 0);
        service.stopSelf();
    }

    /** The service the main screen started, brought up as the system would. */
    static MiriLioService startService() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MiriLioService.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(MiriLioService.class, started).create().startCommand(0, 1).get();
    }

    /** A new battery state, as the system sends it (sticky), then time for the service to handle it. */
    static void battery(AppDriver driver, Intent state) throws Exception {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(state);
        driver.run(Duration.ofMillis(700));
    }
}
