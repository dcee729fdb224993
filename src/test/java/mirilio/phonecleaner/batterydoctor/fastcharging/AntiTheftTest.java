/*
 * Drives the app end to end under Robolectric. It reaches the main screen, brings up the service
 * the main screen started, plugs and unplugs the charger with sticky battery broadcasts, and draws
 * on the 3 x 3 pattern view with synthetic touch events. Results are read from BatteryDatabase
 * keys and from the current activity. The first test sets a pattern, recovers from a mismatch,
 * changes the pattern, then raises and stops the alarm. The second starts already armed and stops
 * the alarm early, checking that the music volume is kept.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import app.bellafen.BatteryDatabase;
import mirilio.phonecleaner.batterydoctor.fastcharging.activity.ActivityAntiTheft;
import mirilio.phonecleaner.batterydoctor.fastcharging.battery.ActivityBattery;
import mirilio.phonecleaner.batterydoctor.fastcharging.service.MiriLioService;

/**
 * Anti-theft from the battery screen: a pattern drawn twice arms it; the password can be changed; unplugging raises the
 * alarm screen; the pattern stops it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AntiTheftTest {

    /** A finger drawn over the dots (0..8, row by row) of the 3 x 3 pattern view. */
    private static void draw(View pattern, int... dots) {
        // Each dot is touched at the centre of its cell: dot d sits in column d % 3 and row d / 3,
        // so dot 5 is at (2.5w, 1.5h).
        float w = pattern.getWidth() / 3f, h = pattern.getHeight() / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            // The first dot presses down, the later ones move 50 ms apart, and a final up on the
            // last dot ends the gesture.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            pattern.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, action,
                    w * (dots[i] % 3 + 0.5f), h * (dots[i] / 3 + 0.5f), 0));
        }
        int last = dots[dots.length - 1];
        pattern.dispatchTouchEvent(MotionEvent.obtain(t, t + dots.length * 50, MotionEvent.ACTION_UP,
                w * (last % 3 + 0.5f), h * (last / 3 + 0.5f), 0));
    }

    private static void battery(AppDriver driver, int plugged) throws Exception {
        // A full battery state at 60 % level; between calls only the plug source and the charging
        // status change.
        Intent state = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 60)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_STATUS, plugged == 0 ? BatteryManager.BATTERY_STATUS_DISCHARGING
                        : BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 300).putExtra(BatteryManager.EXTRA_VOLTAGE, 4000);
        // Sticky, so a receiver registered later still gets the latest state; the 700 ms run lets
        // receivers react.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(state);
        driver.run(Duration.ofMillis(700));
    }

    @Test
    public void patternArmsUnplugAlarmsPatternStops() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppDriver driver = new AppDriver();
        Activity main = CpuMonitorTest.toMain(driver);
        // The service the main screen started, brought up as the system would.
        Intent started;
        // Pops started-service intents until the one for MiriLioService, so other services the
        // screen started are skipped.
        while (!MiriLioService.class.getName().equals(
                (started = shadowOf(app).getNextStartedService()).getComponent().getClassName())) { }
        // Created and started before any battery broadcast, so the service is running when they
        // arrive.
        Robolectric.buildService(MiriLioService.class, started).create().startCommand(0, 1);
        // The charger is plugged first so that the later unplug is a change of state.
        battery(driver, BatteryManager.BATTERY_PLUGGED_AC);

        main.findViewById(R.id.btn_tools_battery).performClick();
        Activity battery = driver.run(Duration.ofSeconds(3));
        assertEquals(ActivityBattery.class, battery.getClass());
        battery.findViewById(R.id.btn_anti_theft).performClick();
        Activity setup = driver.run(Duration.ofSeconds(3));
        assertEquals(ActivityAntiTheft.class, setup.getClass());

        View pattern = setup.findViewById(R.id.plv_pass);
        TextView title = setup.findViewById(R.id.tv_create_new);
        // Touch points are computed from the view's size, so it must be laid out before drawing.
        assertTrue(pattern.getWidth() > 0 && pattern.getHeight() > 0);
        draw(pattern, 0, 1, 2);
        driver.run(Duration.ofMillis(1500));
        draw(pattern, 0, 3, 6);
        // A mismatching second pattern shows the error; drawing 0-1-2 once more afterwards is
        // enough to confirm.
        assertEquals(setup.getString(R.string.patterns_do_not_match), title.getText().toString());
        driver.run(Duration.ofMillis(800));
        draw(pattern, 0, 1, 2);
        driver.run(Duration.ofMillis(1500));
        setup.findViewById(R.id.btn_confirm).performClick();
        driver.run(Duration.ofMillis(700));
        BatteryDatabase database = new BatteryDatabase(app);
        // Pattern 0-1-2 is stored as "pass_123", counting dots from 1; 2-5-8 later becomes
        // "pass_369".
        assertEquals("pass_123", database.getString("KEY_ANTI_THEFT_PASS"));
        assertTrue(database.getBoolean("KEY_ANTI_THEFT_ENABLE"));

        // Change password: the old pattern, then the new one, which the title asks to draw again before it is saved.
        setup.findViewById(R.id.ll_change_pass).performClick();
        draw(pattern, 0, 1, 2);
        driver.run(Duration.ofMillis(1500));
        assertEquals(setup.getString(R.string.draw_a_new_unlock_pattern), title.getText().toString());
        draw(pattern, 2, 5, 8);
        driver.run(Duration.ofMillis(1500));
        assertEquals(setup.getString(R.string.draw_the_pattern_again_to_confirm), title.getText().toString());
        draw(pattern, 2, 5, 8);
        driver.run(Duration.ofMillis(1500));
        setup.findViewById(R.id.btn_confirm).performClick();
        driver.run(Duration.ofMillis(700));
        assertEquals("pass_369", database.getString("KEY_ANTI_THEFT_PASS"));

        // The charger is pulled: after its delay the service raises the alarm screen.
        battery(driver, 0);
        // The 4 s run covers the service's delay before the lock screen opens; mode extra 0 is
        // expected on that launch.
        Activity lock = driver.run(Duration.ofSeconds(4));
        assertEquals(ActivityAntiTheft.class, lock.getClass());
        assertEquals(0, lock.getIntent().getIntExtra("ANTI_THEFT_MODE", -1));
        // The waiting time (8 s by default) runs out: the alarm sounds.
        driver.run(Duration.ofSeconds(8));
        // The alarm state is read from the shared database flag, the same one the pattern clears
        // below.
        assertTrue(database.getBoolean("KEY_ANTI_THEFT_ALERTS_RUNNING"));

        // Drawing the current pattern, 2-5-8, on the lock screen must finish it and clear the
        // alert flag.
        draw(lock.findViewById(R.id.plv_pass), 2, 5, 8);
        driver.run(Duration.ofSeconds(2));
        assertTrue(lock.isFinishing());
        assertFalse(database.getBoolean("KEY_ANTI_THEFT_ALERTS_RUNNING"));
    }

    /** The pattern drawn before the alarm sounds leaves the music volume as the user had it. */
    @Test
    public void patternBeforeTheAlarmKeepsTheMusicVolume() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppDriver driver = new AppDriver();
        // Anti-theft armed with the pattern 3-6-9, as the setup above leaves it.
        BatteryDatabase database = new BatteryDatabase(app);
        database.saveString("KEY_ANTI_THEFT_PASS", "pass_369");
        database.saveBoolean("KEY_ANTI_THEFT_ENABLE", true);
        AudioManager audio = app.getSystemService(AudioManager.class);
        // Volume 7 is the baseline that must be unchanged at the end.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        CpuMonitorTest.toMain(driver);
        Intent started;
        while (!MiriLioService.class.getName().equals(
                (started = shadowOf(app).getNextStartedService()).getComponent().getClassName())) { }
        Robolectric.buildService(MiriLioService.class, started).create().startCommand(0, 1);
        battery(driver, BatteryManager.BATTERY_PLUGGED_AC);

        battery(driver, 0);
        // Only 3 s pass after unplugging, short of the 8 s default wait, so the pattern is drawn
        // before the alarm sounds.
        Activity lock = driver.run(Duration.ofSeconds(3));
        assertEquals(ActivityAntiTheft.class, lock.getClass());
        draw(lock.findViewById(R.id.plv_pass), 2, 5, 8);
        driver.run(Duration.ofSeconds(2));
        assertTrue(lock.isFinishing());
        assertFalse(database.getBoolean("KEY_ANTI_THEFT_ALERTS_RUNNING"));
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
