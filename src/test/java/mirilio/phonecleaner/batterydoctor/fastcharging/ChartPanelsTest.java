/*
 * Stores two samples per day for three days, at 06:00 and 18:00, with each field a simple function
 * of day and sample. It then opens each info panel of the battery monitor and the RAM panel of the
 * running-apps screen. For each panel, assertPlotted finds the pager's three page fragments by
 * their FragmentPagerAdapter tag, collects the chart points by x and compares them with the
 * panel's Plotted function. The temperature panel also checks the min and max texts on two pages.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import app.bellafen.BatteryDatabase;
import model.UsageEntry;
import mirilio.phonecleaner.batterydoctor.fastcharging.activity.ActivityRunningApps;
import mirilio.phonecleaner.batterydoctor.fastcharging.battery.ActivityBatteryMonitor;

/**
 * The info panels of the battery monitor and the running-apps screen plot the stored samples of the day before (page 0),
 * yesterday (page 1) and today (page 2), each panel its own quantity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartPanelsTest {

    /**
     * Voltages indexed by day, then sample; row 0 is today, so today plots 3.7 V at 06:00 and 4.1
     * V at 18:00.
     */
    private static final float[][] VOLTS = {{3.7f, 4.1f}, {3.8f, 4.2f}, {3.9f, 4.3f}};

    /** The value a panel plots for sample s (0 at 06:00, 1 at 18:00) of day d (0 today, 1 yesterday, 2 the day before). */
    private interface Plotted {
        float at(int d, int s);
    }

    @Test
    public void panelsPlotTheThreeDaysOfSamples() throws Exception {
        BatteryDatabase db = new BatteryDatabase(RuntimeEnvironment.getApplication());
        for (int d = 0; d < 3; d++) {
            for (int s = 0; s < 2; s++) {
                // Each sample takes day d, hour 6 or 18, level, temperature, volt and current from
                // the helpers, and the seventh argument, 40 + 5s + d, is what the RAM panel is
                // expected to plot.
                db.saveBatterySample(new UsageEntry(d, 6 + 12 * s, level(d, s), temp(d, s), VOLTS[d][s], current(d, s),
                        40 + 5 * s + d, 2));
            }
        }
        // Celsius is chosen so the min and max texts end in °C.
        db.saveBoolean("KEY_SETTING_TEMP_UNIT_CELSIUS", true);
        // The live broadcast: 70 %, 31.0 °C, 4.0 V, unplugged.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 70).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 310).putExtra(BatteryManager.EXTRA_VOLTAGE, 4000)
                .putExtra(BatteryManager.EXTRA_PLUGGED, 0)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion"));

        AppDriver driver = new AppDriver();
        driver.launchToMain();
        Activity main = driver.waitFor(CleanMaxActivity.class);
        main.findViewById(R.id.btn_battery_monitor).performClick();
        AppCompatActivity monitor = (AppCompatActivity) driver.waitFor(ActivityBatteryMonitor.class);
        // Each row holds the button that opens a panel, its pager and the expected value; charging
        // speed is volt times current over 1000, e.g. today at 18:00, 4.1 × 800 / 1000 = 3.28.
        Object[][] panels = {
                {R.id.btn_live_temp, R.id.chart_battery_information_temp, (Plotted) ChartPanelsTest::temp},
                {R.id.btn_live_volt, R.id.chart_battery_information_volt, (Plotted) (d, s) -> VOLTS[d][s]},
                {R.id.btn_chart_current_average, R.id.chart_battery_information_current_avg,
                        (Plotted) ChartPanelsTest::current},
                {R.id.btn_charging_speed, R.id.chart_battery_charging_speed,
                        (Plotted) (d, s) -> VOLTS[d][s] * current(d, s) / 1000},
                {R.id.btn_battery_info, R.id.chart_battery_information_level, (Plotted) ChartPanelsTest::level},
        };
        for (Object[] panel : panels) {
            monitor.findViewById((Integer) panel[0]).performClick();
            driver.run(Duration.ofMillis(1200));
            assertEquals(View.VISIBLE, monitor.findViewById((Integer) panel[1]).getVisibility());
            assertPlotted(monitor, (Integer) panel[1], (Plotted) panel[2]);
            // Today's temperatures are 30 and 32 °C; the day before (d = 2) adds 2 to both, giving
            // 32 and 34 °C once page 0 is current.
            if (panel[1].equals(R.id.chart_battery_information_temp)) {
                // Today's range, then the day before's once the first page is shown.
                assertEquals("30.00°C 32.00°C", text(monitor, R.id.tv_info_min_value) + " " + text(monitor, R.id.tv_info_max_value));
                ((ViewPager) monitor.findViewById(R.id.chart_battery_information_temp)).setCurrentItem(0);
                assertEquals("32.00°C 34.00°C", text(monitor, R.id.tv_info_min_value) + " " + text(monitor, R.id.tv_info_max_value));
            }
            // Back closes the open panel before the next panel's button is clicked.
            monitor.onBackPressed();
            driver.run(Duration.ofMillis(600));
        }

        driver.finishAllBut(main);
        main.findViewById(R.id.btn_running_apps).performClick();
        AppCompatActivity apps = (AppCompatActivity) driver.waitFor(ActivityRunningApps.class);
        apps.findViewById(R.id.btn_live_ram).performClick();
        driver.run(Duration.ofMillis(1200));
        assertEquals(View.VISIBLE, apps.findViewById(R.id.chart_ram_percent).getVisibility());
        // For example, yesterday at 18:00 plots 40 + 5 + 1 = 46.
        assertPlotted(apps, R.id.chart_ram_percent, (d, s) -> 40 + 5 * s + d);
    }

    /**
     * For example, yesterday at 18:00 gives 50 + 10 + 1 = 61.
     */
    private static int level(int d, int s) {
        return 50 + 10 * s + d;
    }

    private static float temp(int d, int s) {
        return 30 + 2 * s + d;
    }

    /**
     * Morning samples are negative (−500 − d) and evening ones positive (800 + d), so the current
     * panel gets both signs.
     */
    private static long current(int d, int s) {
        return s == 0 ? -500 - d : 800 + d;
    }

    /** Pages 0, 1, 2 of the pager plot the day before, yesterday and today: (6, value) and (18, value). */
    private static void assertPlotted(AppCompatActivity activity, int pagerId, Plotted expected) {
        for (int page = 0; page < 3; page++) {
            // Page 0 is the day before (d = 2), and page 2 is today (d = 0).
            int d = 2 - page;
            String where = activity.getResources().getResourceEntryName(pagerId) + " page " + page;
            List<Entry> points = points(activity, pagerId, page);
            assertEquals(where, 2, points.size());
            for (int s = 0; s < 2; s++) {
                // x is the sample's hour, 6 then 18, in the sorted order points returns.
                assertEquals(where, 6 + 12 * s, points.get(s).getX(), 0.001);
                assertEquals(where, expected.at(d, s), points.get(s).getY(), 0.001);
            }
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The distinct points the page's chart holds, by x. */
    private static List<Entry> points(AppCompatActivity activity, int pagerId, int page) {
        // FragmentPagerAdapter tags its fragments "android:switcher:" + pager id + ":" + position,
        // so each page's fragment is found without going through the adapter.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pagerId + ":" + page);
        // A TreeMap keyed by x keeps one entry per x, so a point repeated across data sets counts
        // once, and the list comes out sorted by x.
        TreeMap<Float, Entry> points = new TreeMap<>();
        for (ILineDataSet set : chart(fragment.getView()).getData().getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) points.put(set.getEntryForIndex(i).getX(), set.getEntryForIndex(i));
        }
        return new ArrayList<>(points.values());
    }

    private static LineChart chart(View view) {
        // Depth-first search through the fragment's views: the first LineChart found is returned,
        // and null means none in that branch.
        if (view instanceof LineChart) return (LineChart) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                LineChart found = chart(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
