/*
 * Drives the CPU monitor from the main screen through AppDriver and checks its output against a
 * sample stored beforehand. A CpuHistoryStore entry is written before the monitor button is
 * tapped, and the test then reads the usage text, the chart entries and the stored sample count.
 * Each of the three info buttons is then opened and closed in turn. toMain is also called
 * statically by DeviceInfoTest, so changing its waiting changes both tests.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import app.bellafen.CpuHistoryStore;
import mirilio.phonecleaner.batterydoctor.fastcharging.activity.ActivityCPUMonitor;

/** CPU monitor from the main screen: the usage figure, the chart over the stored history, the three panels. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CpuMonitorTest {

    /** The main screen, waiting longer than launchToMain's ten seconds on a busy machine. */
    static Activity toMain(AppDriver driver) throws Exception {
        Activity main = driver.launchToMain();
        // The loop stops as soon as a CleanMaxActivity is current or after 20 one-second steps, so
        // at most 20 extra seconds pass; the assert below then reports the class actually reached.
        for (int i = 0; i < 20 && !(main instanceof CleanMaxActivity); i++) main = driver.run(Duration.ofSeconds(1));
        assertEquals(CleanMaxActivity.class, main.getClass());
        return main;
    }

    @Test
    public void showsUsageChartAndPanels() throws Exception {
        // A sample the service recorded a minute ago.
        AppDriver driver = new AppDriver();
        Activity main = toMain(driver);
        // Written before the click, so the sample is already in the store when the monitor opens;
        // the chart's count of at least two entries below relies on it.
        new CpuHistoryStore(main).add(42f, System.currentTimeMillis() - 60_000);
        main.findViewById(R.id.btn_cpu_monitor).performClick();
        Activity cpu = driver.run(Duration.ofSeconds(8));
        assertEquals(ActivityCPUMonitor.class, cpu.getClass());

        String usage = ((TextView) cpu.findViewById(R.id.tv_cpu_performance_value)).getText().toString();
        // Accepts a whole or decimal number with an optional percent sign, such as "42" or
        // "12.5%"; the text itself is the failure message.
        assertTrue(usage, usage.matches("\\d+(\\.\\d+)?%?"));
        LineChart chart = cpu.findViewById(R.id.line_chart_cpu_info);
        // the stored sample plus this screen's readings
        assertTrue(chart.getData() != null && chart.getData().getDataSetByIndex(0).getEntryCount() >= 2);
        // At least two samples means the screen stored at least one reading of its own next to the
        // seeded 42.
        assertTrue(new CpuHistoryStore(cpu).getSamples().size() >= 2);

        View panel = cpu.findViewById(R.id.view_cpu_information);
        int[] buttons = {R.id.btn_cpu_percent, R.id.btn_cpu_chart, R.id.btn_cpu_clock};
        String[] seen = new String[3];
        // Each pass opens one panel, records its title and closes it, and the 700 ms run after
        // closing lets the close settle before the next button is tapped.
        for (int i = 0; i < 3; i++) {
            cpu.findViewById(buttons[i]).performClick();
            driver.run(Duration.ofSeconds(2));
            assertEquals(View.VISIBLE, panel.getVisibility());
            seen[i] = ((TextView) cpu.findViewById(R.id.tv_cpu_information_title)).getText().toString();
            cpu.findViewById(R.id.btn_close_information).performClick();
            driver.run(Duration.ofMillis(700));
        }
        assertEquals(cpu.getString(R.string.cpu_usage), seen[0]);
        assertEquals(cpu.getString(R.string.cpu_usage_history), seen[1]);
        assertEquals(cpu.getString(R.string.cpu_clock), seen[2]);
        // Read after the loop, so the text comes from the last panel opened, the clock one; it
        // must begin with the first core's line.
        String clocks = ((TextView) cpu.findViewById(R.id.tv_cpu_information_clock)).getText().toString();
        assertTrue(clocks, clocks.startsWith("CPU 0:"));
    }
}
