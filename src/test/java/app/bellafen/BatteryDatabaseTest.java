/*
 * Checks BatteryDatabase round trips under Robolectric. A fresh database holds three seeded power
 * modes, and a mode saved next reads back under id 4 with its fields intact. A schedule saved with
 * three items reads back with two, the item whose mode id is -1 being dropped. Each test opens its
 * own database and closes it at the end.
 */
package app.bellafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import model.PowerMode;
import model.Schedule;
import model.ScheduleItem;

/** The power-mode and schedule jobs read back what they saved, and the three default modes are seeded. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BatteryDatabaseTest {

    @Test
    public void seedsThreeModesAndKeepsANewOne() {
        Context context = RuntimeEnvironment.getApplication();
        BatteryDatabase database = new BatteryDatabase(context);
        // Three modes, with id 1 named "Working mode", fix the seed the next save builds on.
        ArrayList<PowerMode> modes = database.getSaveModes();
        assertEquals(3, modes.size());
        assertEquals("Working mode", database.getSaveMode(1).name);

        PowerMode mode = new PowerMode();
        mode.name = "Night";
        mode.wifi = false;
        mode.bluetooth = true;
        mode.sync = true;
        mode.brightness = 1000;
        mode.screenTimeout = 30;
        mode.hapticFeedback = true;
        mode.sound = 1;
        // The read below expects this row at id 4, the next id after the three seeded modes.
        database.saveSaveMode(mode, false, 0);

        PowerMode read = database.getSaveMode(4);
        assertEquals("Night", read.name);
        assertFalse(read.wifi);
        assertTrue(read.bluetooth);
        assertEquals(1000, read.brightness);
        assertEquals(30, read.screenTimeout);
        assertTrue(read.hapticFeedback);
        assertEquals(1, read.sound);
        database.closeDatabase();
    }

    @Test
    public void scheduleKeepsItsTimesAndDropsTheAddRow() {
        Context context = RuntimeEnvironment.getApplication();
        BatteryDatabase database = new BatteryDatabase(context);
        Schedule schedule = new Schedule();
        schedule.name = "Weekdays";
        schedule.enabled = true;
        schedule.items.add(item(2, 7, 30));
        schedule.items.add(item(3, 22, 5));
        // Mode id -1 marks the add row; the assertions expect it not to be stored.
        schedule.items.add(item(-1, 0, 0));
        database.saveSchedule(schedule, false, 0);

        Schedule read = database.getSchedules().get(0);
        assertEquals("Weekdays", read.name);
        assertTrue(read.enabled);
        // Two of the three items remain, and index 1 holds the 22:05 item, so stored items keep
        // list order.
        assertEquals(2, read.items.size());
        assertEquals(3, read.items.get(1).modeId);
        assertEquals(22, read.items.get(1).hour);
        assertEquals(5, read.items.get(1).minute);
        database.closeDatabase();
    }

    private static ScheduleItem item(int modeId, int hour, int minute) {
        ScheduleItem item = new ScheduleItem();
        item.modeId = modeId;
        item.hour = hour;
        item.minute = minute;
        return item;
    }
}
