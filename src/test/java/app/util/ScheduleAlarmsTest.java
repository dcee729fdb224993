/*
 * Checks AppUtils.scheduleAlarms against Robolectric's alarm-manager shadow. A schedule with one
 * item an hour ago and one an hour ahead must give two daily repeating RTC_WAKEUP alarms, each
 * carrying the schedule id. The item whose time has passed goes to AlarmReceiverOne and fires
 * tomorrow, and the later item goes to AlarmReceiverTwo and fires today. Calling again with true
 * removes both alarms.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import model.Schedule;
import model.ScheduleItem;

/** AppUtils.scheduleAlarms: one daily alarm per item at its next hh:mm (a passed time goes to tomorrow); cancel clears them. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleAlarmsTest {

    @Test
    public void eachItemGetsADailyAlarmAtItsNextTimeAndCancelClearsThem() {
        Context context = RuntimeEnvironment.getApplication();
        // Both items are derived from one now, so the expected trigger times are exact.
        Calendar now = Calendar.getInstance();
        Calendar earlier = minute(now, -60);
        Calendar later = minute(now, 60);
        Schedule schedule = new Schedule();
        // Id 7 must come back as the SCHEDULE_ID extra on every alarm.
        schedule.id = 7;
        schedule.items = new ArrayList<>();
        schedule.items.add(item(earlier));
        schedule.items.add(item(later));

        AppUtils.scheduleAlarms(context, false, schedule);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        List<ShadowAlarmManager.ScheduledAlarm> set = alarms.getScheduledAlarms();
        assertEquals(2, set.size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : set) {
            // The PendingIntent's saved intent carries the extra and names the target receiver.
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            assertEquals(7, intent.getIntExtra("SCHEDULE_ID", 0));
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
            String receiver = intent.getComponent().getClassName();
            // The receiver ties each alarm to its item: the first item, an hour ago, is expected
            // on AlarmReceiverOne.
            if (receiver.endsWith("AlarmReceiverOne")) {
                // 1 h ago has passed today: it fires tomorrow.
                assertEquals(earlier.getTimeInMillis() + AlarmManager.INTERVAL_DAY, alarm.getTriggerAtMs());
            } else {
                assertTrue(receiver.endsWith("AlarmReceiverTwo"));
                assertEquals(later.getTimeInMillis(), alarm.getTriggerAtMs());
            }
        }

        AppUtils.scheduleAlarms(context, true, schedule);
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    /**
     * Clones now, shifts it and zeroes seconds and milliseconds, since an alarm is set to a whole
     * minute; for example, 10:42:17.5 minus 60 minutes gives 09:42:00.000.
     */
    private static Calendar minute(Calendar now, int offsetMinutes) {
        Calendar at = (Calendar) now.clone();
        at.add(Calendar.MINUTE, offsetMinutes);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        return at;
    }

    private static ScheduleItem item(Calendar at) {
        ScheduleItem item = new ScheduleItem();
        item.modeId = 1;
        // Only the hour and minute carry over; scheduleAlarms works out the date itself.
        item.hour = at.get(Calendar.HOUR_OF_DAY);
        item.minute = at.get(Calendar.MINUTE);
        return item;
    }
}
