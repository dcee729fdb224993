/*
 * Writes two charge records and one discharge record to BatteryDatabase, opens charge history from
 * the battery hub and checks the pie of charge outcomes, the list rows in newest-first order and
 * the detail of the newest row. A second test opens the status card and checks that a plug-change
 * broadcast makes it show a status saved after the card was opened. Records come from the charge
 * helper, with start times counted back from the current clock in HOUR units.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.BatteryManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieDataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.bellafen.BatteryDatabase;
import app.model.ChargeRecord;
import mirilio.phonecleaner.batterydoctor.fastcharging.battery.ActivityBattery;
import mirilio.phonecleaner.batterydoctor.fastcharging.batteryusage.ActivityBatteryUsage;

/** Main screen -> battery -> charge history: the recorded sessions, newest first, the pie and a row's detail. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChargeHistoryTest {
    /**
     * One hour in milliseconds.
     */
    private static final long HOUR = 3_600_000L;

    @Test
    public void historyListsSessionsNewestFirstAndOpensDetail() throws Exception {
        long now = System.currentTimeMillis();
        // What MiriLioService writes at the end of two charges (one healthy, one overcharged) and one discharge.
        BatteryDatabase db = new BatteryDatabase(RuntimeEnvironment.getApplication());
        // History writes go to the database's own thread, as the service writes them; flush is
        // called before the counts are saved and before any screen opens.
        db.enableAsyncWrites();
        // Oldest session, 50 h ago: 2 h, 20 % to 70 %, plug 1, status 1 (the healthy one).
        db.saveChargingHistory(charge(now - 50 * HOUR, 2 * HOUR, 20, 70, 1, 1));
        ChargeRecord discharge = new ChargeRecord();
        discharge.timeStart = now - 48 * HOUR;
        discharge.dischargingTotalTime = 40 * HOUR;
        discharge.dischargingLevelStart = 70;
        discharge.dischargingLevelEnd = 35;
        db.saveDischargingHistory(discharge);
        // Newest session, 8 h ago: 3 h, 35 % to 100 %, plug 2, status 2, which the detail below
        // shows as USB and overcharged.
        db.saveChargingHistory(charge(now - 8 * HOUR, 3 * HOUR, 35, 100, 2, 2));
        db.flush();
        // Only the healthy and over counts are set; the normal count is left unset, and the pie
        // shows it at its 2 % minimum.
        db.saveInt("KEY_HISTORY_COUNT_HEALTHY", 1);
        db.saveInt("KEY_HISTORY_COUNT_OVER", 1);

        AppDriver driver = new AppDriver();
        driver.launchToMain();
        Activity main = driver.waitFor(CleanMaxActivity.class);
        main.findViewById(R.id.btn_tools_battery).performClick();
        Activity battery = driver.waitFor(ActivityBattery.class);
        battery.findViewById(R.id.btn_charge_history).performClick();
        Activity usage = driver.waitFor(ActivityBatteryUsage.class);
        assertEquals(ActivityBatteryUsage.class, usage.getClass());

        // The pie: healthy 50 %, normal raised to its 2 % minimum, over 50 %; the count in the middle is the total.
        PieDataSet pie = (PieDataSet) ((PieChart) usage.findViewById(R.id.chart_battery_charge_count)).getData()
                .getDataSetByIndex(0);
        List<Float> slices = new ArrayList<>();
        for (int i = 0; i < pie.getEntryCount(); i++) slices.add(pie.getEntryForIndex(i).getValue());
        // With one healthy and one over charge, each slice is 1 / 2 = 50 %; the normal slice of 0
        // is shown as 2, while the centre count stays 2.
        assertEquals(Arrays.asList(50f, 2f, 50f), slices);
        assertEquals("2", text(usage, R.id.tv_chart_battery_charge_count));
        assertEquals("1", text(usage, R.id.value_info_over));

        usage.findViewById(R.id.btn_charge_history).performClick();
        driver.run(Duration.ofSeconds(1));
        RecyclerView list = usage.findViewById(R.id.recycler_view_charging_history);
        // The list is measured and laid out by hand at 1080 × 4000 so all three rows get view
        // holders; findViewHolderForAdapterPosition returns null for rows that are not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        assertEquals(3, list.getAdapter().getItemCount());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            rows.add(text(row, R.id.tv_quantity_from) + ">" + text(row, R.id.tv_quantity_to) + " "
                    + text(row, R.id.tv_charged_value) + " " + text(row, R.id.tv_duration_value));
        }
        // Newest first: the charge 8 h ago (+65 % over 3 h), then the discharge 48 h ago (−35 %
        // over 40 h), then the charge 50 h ago (+50 % over 2 h); durations read as
        // hours:minutes:seconds.
        assertEquals(Arrays.asList("35%>100% +65% 3h:00m:00s", "70%>35% -35% 40h:00m:00s", "20%>70% +50% 2h:00m:00s"),
                rows);

        // The newest row opens its detail with that record's values.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_item_charging_history).performClick();
        driver.run(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, usage.findViewById(R.id.sub_view_history_information).getVisibility());
        View detail = usage.findViewById(R.id.sub_view_history_information);
        assertEquals("35%", text(detail, R.id.tv_history_level_start));
        assertEquals("100%", text(detail, R.id.tv_history_level_end));
        // Plug 2 is BatteryManager.BATTERY_PLUGGED_USB, shown as "USB".
        assertEquals("USB", text(detail, R.id.tv_history_charging_mode));
        assertEquals(usage.getString(R.string.charge_record_overcharged), text(detail, R.id.tv_history_charging_status));
    }

    @Test
    public void openStatusCardShowsTheNewStatusAfterAPlugChange() throws Exception {
        BatteryDatabase db = new BatteryDatabase(RuntimeEnvironment.getApplication());
        AppDriver driver = new AppDriver();
        driver.launchToMain();
        Activity main = driver.waitFor(CleanMaxActivity.class);
        main.findViewById(R.id.btn_tools_battery).performClick();
        driver.waitFor(ActivityBattery.class).findViewById(R.id.btn_charge_history).performClick();
        Activity usage = driver.waitFor(ActivityBatteryUsage.class);
        usage.findViewById(R.id.btn_charge_status).performClick();
        driver.run(Duration.ofSeconds(1));
        // Nothing has been recorded in this test yet, so the card shows the no-record text.
        assertEquals(usage.getString(R.string.no_charger_record), text(usage, R.id.tv_history_information_value));

        // A charge ends overcharged; the plug change that follows refreshes the open status card.
        db.saveInt("KEY_HISTORY_LAST_CHARGING_STATUS", 2);
        // The status is saved without any broadcast, and the card is checked only after this
        // sticky broadcast, which plugs in AC; it then shows the overcharged text for status 2.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(
                BatteryMonitorTest.battery(60, BatteryManager.BATTERY_PLUGGED_AC, 300, 4000));
        driver.run(Duration.ofSeconds(2));
        assertEquals(usage.getString(R.string.charge_record_overcharged), text(usage, R.id.tv_history_information_value));
    }

    /**
     * Fills only the fields a charge session uses, leaving the discharge fields at their defaults.
     */
    private static ChargeRecord charge(long start, long duration, int from, int to, int plug, int status) {
        ChargeRecord record = new ChargeRecord();
        record.timeStart = start;
        record.duration = duration;
        record.levelStart = from;
        record.levelEnd = to;
        record.mode = plug;
        record.status = status;
        return record;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
