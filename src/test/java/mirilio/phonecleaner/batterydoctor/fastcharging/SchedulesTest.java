/*
 * Drives the app under Robolectric from the main screen to the adaptive-schedule list and saves a
 * schedule from the editor with only a name typed. It then checks that the schedule is stored with
 * two items. Write-settings and notification-policy access are granted before the row's checkbox
 * is tapped, and enabling the schedule must register one alarm per item. The test then fires the
 * first item's alarm and checks the stored mode id and hour, the screen timeout written to system
 * settings, and the power-mode notice screen. Finally the same row must reopen the editor with the
 * saved name, while the database still holds one schedule.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.provider.Settings;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.List;

import app.bellafen.BatteryDatabase;
import model.PowerMode;
import mirilio.phonecleaner.batterydoctor.fastcharging.activity.ActivityPowerModeNotice;
import mirilio.phonecleaner.batterydoctor.fastcharging.battery.ActivityAdaptiveSchedule;
import mirilio.phonecleaner.batterydoctor.fastcharging.battery.ActivityAddTheSchedule;

/**
 * Battery hub -> adaptive schedule: a schedule of two items is saved, enabling it sets two daily alarms, the first alarm
 * applies its mode and raises the power-mode notification; tapping the schedule opens it for editing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SchedulesTest {

    @Test
    public void scheduleSetsAlarmsThatApplyTheMode() throws Exception {
        // Each driver.run call lets the given time pass, and its result is used as the activity
        // then on top.
        AppDriver driver = new AppDriver();
        Activity main = driver.launchToMain();
        main.findViewById(R.id.btn_tools_battery).performClick();
        Activity hub = driver.run(Duration.ofSeconds(3));
        hub.findViewById(R.id.btn_smart_schedule).performClick();
        Activity schedules = driver.run(Duration.ofSeconds(3));
        assertEquals(ActivityAdaptiveSchedule.class, schedules.getClass());

        schedules.findViewById(R.id.btn_add_schedule).performClick();
        Activity editor = driver.run(Duration.ofSeconds(2));
        assertEquals(ActivityAddTheSchedule.class, editor.getClass());
        ((EditText) editor.findViewById(R.id.edt_schedule_name)).setText("Weekdays");
        editor.findViewById(R.id.btn_done).performClick();
        driver.run(Duration.ofSeconds(2));
        // After Done, the editor must have closed and handed back the very same list instance, not
        // a new one.
        assertEquals(schedules, driver.current());
        BatteryDatabase database = new BatteryDatabase(schedules);
        // Only the name was entered, so the two items checked here come from what the editor fills
        // in by itself.
        assertEquals(2, database.getSchedules().get(0).items.size());

        // Both accesses are granted before the schedule is enabled, because the mode applied below
        // writes a system setting that is read back.
        grantWriteSettings();
        shadowOf((NotificationManager) schedules.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationPolicyAccessGranted(true);
        RecyclerView list = schedules.findViewById(R.id.recycler_view_schedule);
        assertEquals(1, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.check_box_item).performClick();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) schedules.getSystemService(Context.ALARM_SERVICE));
        List<ShadowAlarmManager.ScheduledAlarm> set = alarms.getScheduledAlarms();
        // One alarm per schedule item, so the two items give two alarms.
        assertEquals(2, set.size());

        // The first item (08:30, "working" mode) fires as AlarmManager would deliver it.
        android.app.PendingIntent first = null;
        // The alarm is chosen by the receiver class its PendingIntent targets; if none matches,
        // first stays null and send() below throws.
        for (ShadowAlarmManager.ScheduledAlarm alarm : set) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().endsWith("AlarmReceiverOne")) {
                first = alarm.operation;
            }
        }
        // Drawing over other apps is allowed just before the alarm is delivered, and the notice
        // screen is then expected on top.
        ShadowSettings.setCanDrawOverlays(true);
        first.send();
        driver.run(Duration.ofSeconds(1));
        assertEquals(1, database.getInt("KEY_POWER_MODE_ID"));
        assertEquals(8, database.getInt("KEY_SCHEDULE_TIME_H"));
        PowerMode working = database.getSaveMode(1);
        // The mode keeps its timeout in seconds while the system setting is in milliseconds, so a
        // stored 15 must read back as 15000.
        assertEquals(working.screenTimeout * 1000,
                Settings.System.getInt(schedules.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
        assertEquals(ActivityPowerModeNotice.class, driver.current().getClass());
        driver.current().finish();

        // Closing the notice and letting 600 ms pass puts the schedule list back on top before its
        // row is tapped again.
        driver.run(Duration.ofMillis(600));
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_item_schedule).performClick();
        editor = driver.run(Duration.ofSeconds(2));
        assertEquals(ActivityAddTheSchedule.class, editor.getClass());
        assertEquals("Weekdays", ((EditText) editor.findViewById(R.id.edt_schedule_name)).getText().toString());
        // Opening the schedule for editing must not add a second one.
        assertTrue(database.getSchedules().size() == 1);
    }

    /** Write-settings access as the system grants it: the app op allowed for the app's uid. */
    private static void grantWriteSettings() {
        // The app op is set for the uid of this process and the app's own package, the identity
        // the app runs under.
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

}
