/*
 * Seeds BatteryDatabase with charge counts and two live samples, sets the gauge's currents and
 * sends a sticky battery broadcast, then opens the battery hub and the monitor and checks their
 * texts. The static battery helper builds the ACTION_BATTERY_CHANGED intent that this and the
 * other tests send, with the scale fixed at 100 so the level reads as a percent.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import app.bellafen.BatteryDatabase;
import model.UsageEntry;
import mirilio.phonecleaner.batterydoctor.fastcharging.battery.ActivityBattery;
import mirilio.phonecleaner.batterydoctor.fastcharging.battery.ActivityBatteryMonitor;
import mirilio.phonecleaner.batterydoctor.fastcharging.tips.BatteryTipsActivity;

/**
 * With the battery's broadcast, the hub and the monitor show its level, charger, voltage, temperature and charge count, the
 * monitor's charts span the stored samples, and the hub opens the tips.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BatteryMonitorTest {

    @Test
    public void hubAndMonitorShowTheBattery() throws Exception {
        BatteryDatabase database = new BatteryDatabase(RuntimeEnvironment.getApplication());
        // The three history counts add up to the charge count both screens show: 10 + 4 + 1 = 15.
        database.saveInt("KEY_HISTORY_COUNT_NORMAL", 10);
        database.saveInt("KEY_HISTORY_COUNT_HEALTHY", 4);
        database.saveInt("KEY_HISTORY_COUNT_OVER", 1);
        // Two live samples the service kept earlier (written on the database's own thread, as the service writes them).
        database.enableAsyncWrites();
        database.saveLiveHistory(new UsageEntry(28.0f, 3.8f, 500, 450, 1000));
        database.saveLiveHistory(new UsageEntry(35.5f, 4.3f, 700, 650, 2000));
        // The battery's gauge reports its current in mA.
        BatteryManager gauge = (BatteryManager) RuntimeEnvironment.getApplication().getSystemService(Context.BATTERY_SERVICE);
        // The shadowed BatteryManager returns these values for the two current properties; no
        // assert below reads them directly.
        shadowOf(gauge).setIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW, 600);
        shadowOf(gauge).setIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_AVERAGE, 550);
        // 75 %, on AC, 312 tenths of a degree (31.2 °C) and 4100 mV (4.10 V): the values the hub's
        // texts are checked against.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(battery(75, BatteryManager.BATTERY_PLUGGED_AC, 312, 4100));

        AppDriver driver = new AppDriver();
        Activity main = driver.launchToMain();
        main.findViewById(R.id.btn_tools_battery).performClick();
        Activity hub = driver.run(Duration.ofSeconds(3));
        assertEquals(ActivityBattery.class, hub.getClass());
        assertEquals("15", text(hub, R.id.tv_charge_count));
        // The hub writes the voltage with two decimals ("4.10V"), while the monitor below writes
        // "4.1V".
        assertTrue(AppDriver.texts(hub).containsAll(java.util.Arrays.asList("75", "AC charging", "31.2°C", "4.10V")));
        // On the charger the remaining time is the time until full.
        assertEquals("Time until fully charged", text(hub, R.id.tv_time_left));
        hub.findViewById(R.id.btn_battery_tips).performClick();
        assertEquals(BatteryTipsActivity.class, driver.run(Duration.ofSeconds(3)).getClass());
        // Screens above the main one are finished so the next click starts from main.
        driver.finishAllBut(main);

        main.findViewById(R.id.btn_battery_monitor).performClick();
        Activity monitor = driver.run(Duration.ofSeconds(8));
        assertEquals(ActivityBatteryMonitor.class, monitor.getClass());
        // The level text only has to contain 75, so any sign or unit around it is allowed.
        assertTrue(text(monitor, R.id.tv_battery_level).contains("75"));
        assertEquals("4.1V", text(monitor, R.id.tv_battery_volt_value));
        assertTrue(text(monitor, R.id.tv_battery_temperature_value).contains("31.2"));
        assertEquals("15", text(monitor, R.id.tv_charge_count));
        assertEquals("Time until fully charged", text(monitor, R.id.tv_battery_time_left));
        // The live charts span the stored samples and the broadcast's values.
        assertEquals("35.50°C", text(monitor, R.id.tv_temp_max));
        // The extremes come from the stored samples, 28.0 and 35.5 °C and 3.8 and 4.3 V; the
        // broadcast's 31.2 °C and 4.1 V lie between them, so they move neither end.
        assertEquals("28.00°C", text(monitor, R.id.tv_temp_min));
        assertEquals("4.30V", text(monitor, R.id.tv_volt_max));
        assertEquals("3.80V", text(monitor, R.id.tv_volt_min));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Status follows plugged: any value above 0 gives CHARGING, 0 gives DISCHARGING, while health
     * is always GOOD and technology Li-ion. For example, battery(90, BATTERY_PLUGGED_AC, 300,
     * 4200) is 90 % and charging at 30.0 °C and 4.2 V.
     */
    static Intent battery(int level, int plugged, int temperature, int voltage) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_STATUS, plugged > 0 ? BatteryManager.BATTERY_STATUS_CHARGING
                        : BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, voltage)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion");
    }
}
