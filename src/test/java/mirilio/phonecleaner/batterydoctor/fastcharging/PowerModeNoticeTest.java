/*
 * Sends a stored schedule's alarm straight to AlarmReceiverOne and follows the notice activity it
 * starts. The test saves a one-slot schedule in BatteryDatabase, fires its alarm through
 * fireAlarm, and opens the returned intent with AppDriver. It then checks the mode name and time
 * shown, ticks the ask box and presses OK. A second alarm must then start nothing.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.ArrayList;

import app.bellafen.BatteryDatabase;
import model.Schedule;
import model.ScheduleItem;
import mirilio.phonecleaner.batterydoctor.fastcharging.activity.ActivityPowerModeNotice;
import mirilio.phonecleaner.batterydoctor.fastcharging.receiver.AlarmReceiverOne;

/** A schedule alarm applies a mode and shows the notice with its name and time; "don't show again" is kept. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PowerModeNoticeTest {

    private static Intent fireAlarm(Application app, int scheduleId) {
        // Drains intents started earlier, so the one read after the receiver runs is the one this
        // alarm started; the loop body is empty on purpose.
        while (shadowOf(app).getNextStartedActivity() != null) { }
        // What AlarmManager delivers when the schedule's first slot comes.
        new AlarmReceiverOne().onReceive(app, new Intent(app, AlarmReceiverOne.class).putExtra("SCHEDULE_ID", scheduleId));
        // Null when the receiver started no activity.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void noticeShowsAppliedModeAndKeepsDoNotShowAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Overlay drawing is granted up front.
        ShadowSettings.setCanDrawOverlays(true);
        AppDriver driver = new AppDriver();
        CpuMonitorTest.toMain(driver);
        BatteryDatabase database = new BatteryDatabase(app);
        Schedule schedule = new Schedule();
        schedule.name = "Evening";
        schedule.enabled = true;
        ScheduleItem item = new ScheduleItem();
        item.modeId = 2;
        item.hour = 7;
        item.minute = 30;
        schedule.items = new ArrayList<>();
        schedule.items.add(item);
        // The schedule's id is assigned on save, so it is read back as the last schedule in the
        // list.
        database.saveSchedule(schedule, false, 0);
        ArrayList<Schedule> saved = database.getSchedules();
        int id = saved.get(saved.size() - 1).id;

        Intent shown = fireAlarm(app, id);
        assertEquals(ActivityPowerModeNotice.class.getName(), shown.getComponent().getClassName());
        // The intent the receiver built is started as the app would show it.
        Activity notice = driver.start(shown);
        driver.run(Duration.ofMillis(500));
        // The slot's modeId 2 is expected to appear under the battery_mode_home string.
        assertEquals(notice.getString(R.string.battery_mode_home),
                ((TextView) notice.findViewById(R.id.power_mode_name)).getText().toString());
        // The slot's hour and minute, 7 and 30, go through time_formatter.
        assertEquals(String.format(notice.getString(R.string.time_formatter), 7, 30),
                ((TextView) notice.findViewById(R.id.power_mode_name_time)).getText().toString());

        // The ask box is ticked before OK, so OK saves the flag as well as closing the notice.
        notice.findViewById(R.id.btn_ask).performClick();
        notice.findViewById(R.id.btn_ok).performClick();
        driver.run(Duration.ofMillis(300));
        assertTrue(notice.isFinishing());
        assertTrue(database.getBoolean("KEY_BATTERY_SAVER_DO_NOT_SHOW_AGAIN"));
        // With the flag kept, the same alarm must start no notice.
        assertNull(fireAlarm(app, id));
    }
}
