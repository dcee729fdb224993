/*
 * Checks the running-apps screen opened from the main screen against faked system state. It covers
 * the RAM figures and gauge colour from a set MemoryInfo, the recent-apps count from usage stats
 * with and without system apps, and which stored RAM samples each chart window shows. installApp
 * registers a package and its usage stats; RamHistoryStore is seeded with four samples of
 * different ages. chartValues reads the plotted values back for the window checks. The screen is
 * finally reopened to check that the oldest sample is still kept.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.BatteryManager;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import app.bellafen.RamHistoryStore;
import app.util.AppConstants;
import app.util.SizeFormatter;
import mirilio.phonecleaner.batterydoctor.fastcharging.activity.ActivityRunningApps;
import mirilio.phonecleaner.batterydoctor.fastcharging.view.WheelProgressBar;

/** Running apps from the main screen: RAM figures and gauge colour, recent apps from usage stats, the RAM chart windows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunningAppsTest {
    /**
     * One mebibyte, so the sizes below are in binary megabytes.
     */
    private static final long MB = 1024L * 1024;

    /**
     * Registers a package labelled by the last part of its name (com.example.maps gives "maps").
     * It also adds usage stats over the last hour whose last use is usedMs ago.
     */
    private static void installApp(Application app, String pkg, boolean system, long usedMs) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = pkg.substring(pkg.lastIndexOf('.') + 1);
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).setApplicationIcon(pkg, new ColorDrawable(Color.GREEN));
        long now = System.currentTimeMillis();
        UsageStats stats = ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(pkg)
                .setFirstTimeStamp(now - 3_600_000).setLastTimeStamp(now).setLastTimeUsed(now - usedMs)
                .setLastTimeVisible(now - usedMs).setTotalTimeInForeground(600_000).build();
        // The visible time is set by reflection directly on the built stats object.
        ReflectionHelpers.setField(stats, "mTotalTimeVisible", 600_000L);
        // INTERVAL_BEST is the interval under which the stats are registered with the shadow.
        shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_BEST, stats);
    }

    /**
     * Returns the y values of the first data set as a set, so duplicates collapse and order is
     * lost; only membership is checked.
     */
    private static Set<Float> chartValues(LineChart chart) {
        Set<Float> values = new HashSet<>();
        com.github.mikephil.charting.interfaces.datasets.ILineDataSet set = chart.getData().getDataSetByIndex(0);
        for (int i = 0; i < set.getEntryCount(); i++) values.add(set.getEntryForIndex(i).getY());
        return values;
    }

    @Test
    public void showsRamRecentAppsAndChartWindows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Usage-stats access is allowed, so the screen can read the stats added below.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Two user apps and one system app; system apps count only after btn_show_system.
        installApp(app, "com.example.maps", false, 60_000);
        installApp(app, "com.example.notes", false, 120_000);
        installApp(app, "com.android.systemui", true, 30_000);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4000 * MB;
        memory.availMem = 520 * MB; // 87 % used: the orange band
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);

        // The battery state the system keeps sticky; the screen refreshes its RAM figures on it.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 60)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_TEMPERATURE, 300));
        AppDriver driver = new AppDriver();
        Activity main = CpuMonitorTest.toMain(driver);
        // RAM samples the service kept: 10 minutes, 30 minutes, 3 hours and 30 hours ago.
        RamHistoryStore store = new RamHistoryStore(main);
        long now = System.currentTimeMillis();
        // Four samples 30 hours, 3 hours, 30 minutes and 10 minutes old, each with its own value,
        // so any value found in the chart identifies its sample.
        store.add(40f, now - 30 * 60 * 60_000L);
        store.add(70f, now - 180 * 60_000L);
        store.add(60f, now - 30 * 60_000L);
        store.add(50f, now - 10 * 60_000L);

        main.findViewById(R.id.btn_running_apps).performClick();
        // Eight seconds of simulated time let the screen load its figures and list.
        Activity ram = driver.run(Duration.ofSeconds(8));
        assertEquals(ActivityRunningApps.class, ram.getClass());

        assertEquals(SizeFormatter.formatSizeWithUnit(4000 * MB, app),
                ((TextView) ram.findViewById(R.id.tv_memory_total_value)).getText().toString());
        assertEquals(SizeFormatter.formatSizeWithUnit(520 * MB, app),
                ((TextView) ram.findViewById(R.id.tv_memory_free_value)).getText().toString());
        // Used is total minus free: 4000 − 520 = 3480 MB, and 3480 / 4000 = 0.87 gives the 87%
        // shown.
        assertEquals(SizeFormatter.formatSizeWithUnit(3480 * MB, app),
                ((TextView) ram.findViewById(R.id.tv_memory_used_value)).getText().toString());
        assertEquals("87%", ((TextView) ram.findViewById(R.id.tv_memory_info)).getText().toString());
        // 87% used is expected to colour the gauge orange.
        assertEquals(AppConstants.colorOrange, ((WheelProgressBar) ram.findViewById(R.id.progress_bar_memory_info)).getBarColor());

        TextView label = ram.findViewById(R.id.tv_label_app_running);
        // Only the two user apps count at first; showing system apps raises the count to three.
        assertEquals(ram.getString(R.string.recently_active_apps, 2), label.getText().toString());
        ram.findViewById(R.id.btn_show_system).performClick();
        driver.run(Duration.ofSeconds(2));
        assertEquals(ram.getString(R.string.recently_active_apps, 3), label.getText().toString());

        LineChart chart = ram.findViewById(R.id.chart_live_time_ram);
        Set<Float> window15 = chartValues(chart);
        // The window shown first holds the 10-minute-old 50 but not the 30-minute-old 60.
        assertTrue(window15.toString(), window15.contains(50f) && !window15.contains(60f));
        int[] buttons = {R.id.btn_1h, R.id.btn_6h, R.id.btn_3_days};
        // seen[i] is the chart's values after buttons[i] was clicked.
        Set<Float>[] seen = new Set[3];
        for (int i = 0; i < 3; i++) {
            ram.findViewById(buttons[i]).performClick();
            driver.run(Duration.ofMillis(700));
            seen[i] = chartValues(chart);
        }
        // 1 h takes in the 30-minute sample but not the 3-hour one; 6 h takes in the 3-hour one
        // but not the 30-hour one; 3 days takes in the 3-hour one.
        assertTrue(seen[0].toString(), seen[0].contains(60f) && !seen[0].contains(70f));
        assertTrue(seen[1].toString(), seen[1].contains(70f) && !seen[1].contains(40f));
        assertTrue(seen[2].toString(), seen[2].contains(70f));
        assertFalse(window15.contains(70f));

        // Reopened, the screen reads the history it pruned: the 3-day window still holds the 30-hour-old sample.
        driver.finishAllBut(main);
        main.findViewById(R.id.btn_running_apps).performClick();
        ram = driver.run(Duration.ofSeconds(8));
        ram.findViewById(R.id.btn_3_days).performClick();
        driver.run(Duration.ofMillis(700));
        Set<Float> reopened = chartValues(ram.findViewById(R.id.chart_live_time_ram));
        // The 30-hour-old sample must still be in the store after the first visit.
        assertTrue(reopened.toString(), reopened.contains(40f));
    }
}
