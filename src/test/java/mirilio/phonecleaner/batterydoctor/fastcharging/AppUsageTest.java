/*
 * Two Robolectric tests of the app-usage screen reached from the main screen's apps-usage button.
 * seedUsage installs three packages and feeds the UsageStatsManager shadow INTERVAL_BEST buckets,
 * built by bucket, plus ACTIVITY_RESUMED events. The first test checks rows, total, pie, each
 * drawer sort both ways and the 7-day and 24-hour periods. The second starts without usage access,
 * grants it through the dialog and a returned result, and sees the list fill. rows, names and
 * detail read text from view holders, and all go through laidOut first so each adapter position
 * has one.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mirilio.phonecleaner.batterydoctor.fastcharging.appusage.ActivityAppsUsageManager;

/** Main screen -> App usage: the seeded usage of three apps, by screen time, with its pie, total, sorts and periods. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppUsageTest {
    private static final long HOUR = 3_600_000L;

    @Test
    public void listsAppsByScreenTimeSortsAndSwitchesPeriod() throws Exception {
        seedUsage();
        AppDriver driver = new AppDriver();
        driver.launchToMain();
        Activity main = driver.waitFor(CleanMaxActivity.class);
        main.findViewById(R.id.btn_apps_usage).performClick();
        Activity usage = driver.waitFor(ActivityAppsUsageManager.class);
        assertEquals(ActivityAppsUsageManager.class, usage.getClass());
        driver.run(Duration.ofSeconds(1));

        // Today's screen times are 1, 3 and 2 h, 6 h in all, so the shares are 3/6 = 50.0%, 2/6 =
        // 33.3% and 1/6 = 16.7%, listed from the largest.
        assertEquals(Arrays.asList("Bravo 3h:00m:00s 50.0%", "Charlie 2h:00m:00s 33.3%", "Alpha 1h:00m:00s 16.7%"),
                rows(usage));
        assertEquals("6h:00m:00s", text(usage, R.id.tv_total_time_value));
        PieDataSet pie = (PieDataSet) ((PieChart) usage.findViewById(R.id.chart_time_used)).getData().getDataSetByIndex(0);
        List<String> slices = new ArrayList<>();
        for (int i = 0; i < pie.getEntryCount(); i++) {
            slices.add(pie.getEntryForIndex(i).getLabel() + " " + Math.round(pie.getEntryForIndex(i).getValue()));
        }
        // The pie values are rounded for the check: 50, 33, 17, then an Other slice at 0.
        assertEquals(Arrays.asList("Bravo 50", "Charlie 33", "Alpha 17", usage.getString(R.string.other) + " 0"), slices);

        // Each sort from the drawer, then reversed with the order button.
        View drawer = usage.findViewById(R.id.navigationView);
        // Each entry holds the sort button, the expected order, and the order after the order
        // button. Last used is 1 h ago for Charlie, 3 h for Alpha and 5 h for Bravo, most recent
        // first. Times opened is 4, 2 and 1 launches, which gives the same order.
        Object[][] sorts = {
                {R.id.btn_sort_by_name, "Alpha Bravo Charlie", "Charlie Bravo Alpha"},
                {R.id.btn_sort_by_last_used, "Charlie Alpha Bravo", "Bravo Alpha Charlie"},
                {R.id.btn_sort_by_times_opened, "Charlie Alpha Bravo", "Bravo Alpha Charlie"},
        };
        for (Object[] sort : sorts) {
            drawer.findViewById((Integer) sort[0]).performClick();
            driver.run(Duration.ofMillis(300));
            assertEquals(sort[1], names(usage));
            usage.findViewById(R.id.btn_sort).performClick();
            driver.run(Duration.ofMillis(300));
            assertEquals(sort[2], names(usage));
            // A second press puts the direction back, so every sort in the loop starts from the
            // same direction.
            usage.findViewById(R.id.btn_sort).performClick();
        }
        // After the loop the last sort is times opened in its first order, so row 0 is Charlie
        // with its 4 launches.
        assertEquals(String.format(usage.getString(R.string.opened_times), 4), detail(usage, 0));

        // The 7-day period adds Alpha's use of three days ago.
        drawer.findViewById(R.id.btn_sort_by_screen_time).performClick();
        // The screen-time sort is picked first. Over 7 days Alpha's older 4 h bucket counts: Alpha
        // has 1 + 4 = 5 h of 10 h, 50%, against Bravo's 30% and Charlie's 20%. Back at 24 h the
        // total is 6 h again.
        usage.findViewById(R.id.btn_last_7day).performClick();
        driver.run(Duration.ofSeconds(3));
        assertEquals(Arrays.asList("Alpha 5h:00m:00s 50.0%", "Bravo 3h:00m:00s 30.0%", "Charlie 2h:00m:00s 20.0%"),
                rows(usage));
        assertEquals("10h:00m:00s", text(usage, R.id.tv_total_time_value));
        usage.findViewById(R.id.btn_last_24h).performClick();
        driver.run(Duration.ofSeconds(3));
        assertEquals("6h:00m:00s", text(usage, R.id.tv_total_time_value));
    }

    @Test
    public void withoutUsageAccessAsksForItThenLists() throws Exception {
        seedUsage();
        Application app = RuntimeEnvironment.getApplication();
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_IGNORED);
        AppDriver driver = new AppDriver();
        driver.launchToMain();
        Activity main = driver.waitFor(CleanMaxActivity.class);
        main.findViewById(R.id.btn_apps_usage).performClick();
        Activity usage = driver.waitFor(ActivityAppsUsageManager.class);
        assertEquals(ActivityAppsUsageManager.class, usage.getClass());
        // With usage access ignored the list stays empty and the permission dialog is shown
        // instead.
        assertEquals(0, usage.<RecyclerView>findViewById(R.id.recycler_view_app_usage).getAdapter().getItemCount());

        // The dialog asks for usage access; Grant opens the system's usage-access screen, where the user allows it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(usage.getString(R.string.permission_usage_data_access),
                ((TextView) dialog.findViewById(R.id.tv_permission_1)).getText().toString());
        dialog.findViewById(R.id.btn_grant_now).performClick();
        driver.run(Duration.ofMillis(500));
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        // The usage-access settings screen is handed back with RESULT_CANCELED and no data. The
        // list then fills in screen-time order: 3, 2, 1 h.
        shadowOf(usage).receiveResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY),
                Activity.RESULT_CANCELED, null);
        driver.run(Duration.ofSeconds(2));
        assertEquals("Bravo Charlie Alpha", names(usage));
    }

    /** Three installed apps with today's screen time, last use and launches; Alpha also 4 h three days ago. */
    private static void seedUsage() {
        Application app = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        ShadowUsageStatsManager stats = shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE));
        Object[][] apps = {
                // package, label, screen time, last used (hours ago), launches today
                {"com.example.alpha", "Alpha", 1L, 3L, 2},
                {"com.example.bravo", "Bravo", 3L, 5L, 1},
                {"com.example.charlie", "Charlie", 2L, 1L, 4},
        };
        for (Object[] a : apps) {
            String pkg = (String) a[0];
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            info.applicationInfo.nonLocalizedLabel = (String) a[1];
            shadowOf(app.getPackageManager()).installPackage(info);
            shadowOf(app.getPackageManager()).setApplicationIcon(pkg, new ColorDrawable(0xff336699));
            // Today's bucket runs from 20 h to 30 min ago, with screen time and last use given in
            // hours; Bravo, for example, gets 3 h visible and was last used 5 h ago.
            stats.addUsageStats(UsageStatsManager.INTERVAL_BEST,
                    bucket(pkg, now - 20 * HOUR, now - HOUR / 2, (Long) a[2] * HOUR, now - (Long) a[3] * HOUR));
            // One resume event per launch, stepping back 10 minutes from the last use: Charlie's
            // four fall at 1 h, 1 h 10, 1 h 20 and 1 h 30 ago.
            for (int i = 0; i < (Integer) a[4]; i++) {
                stats.addEvent(pkg, now - (Long) a[3] * HOUR - i * 10 * 60_000L, UsageEvents.Event.ACTIVITY_RESUMED);
            }
        }
        // Alpha's older bucket, 96 to 72 h ago, lies outside the last 24 h but inside 7 days.
        stats.addUsageStats(UsageStatsManager.INTERVAL_BEST,
                bucket("com.example.alpha", now - 96 * HOUR, now - 72 * HOUR, 4 * HOUR, now - 72 * HOUR));
    }

    private static UsageStats bucket(String pkg, long first, long last, long visible, long lastVisible) {
        UsageStats stats = ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(pkg)
                .setFirstTimeStamp(first).setLastTimeStamp(last).setTotalTimeInForeground(visible)
                .setLastTimeUsed(lastVisible).setLastTimeVisible(lastVisible).build();
        // The visible time goes into the private mTotalTimeVisible field by reflection; the
        // builder calls here set foreground time but not this field.
        ReflectionHelpers.setField(stats, "mTotalTimeVisible", visible);
        return stats;
    }

    private static List<String> rows(Activity usage) {
        RecyclerView list = laidOut(usage);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            String detail = text(row, R.id.tv_app_detail);
            // Only the part of the detail after the first ": " is kept, such as 3h:00m:00s for
            // Bravo.
            rows.add(text(row, R.id.tv_app_name) + " " + detail.substring(detail.indexOf(": ") + 2) + " "
                    + text(row, R.id.tv_usage_percent));
        }
        return rows;
    }

    private static String names(Activity usage) {
        RecyclerView list = laidOut(usage);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.append(i == 0 ? "" : " ").append(text(list.findViewHolderForAdapterPosition(i).itemView, R.id.tv_app_name));
        }
        return names.toString();
    }

    private static String detail(Activity usage, int position) {
        return text(laidOut(usage).findViewHolderForAdapterPosition(position).itemView, R.id.tv_app_detail);
    }

    private static RecyclerView laidOut(Activity usage) {
        RecyclerView list = usage.findViewById(R.id.recycler_view_app_usage);
        // Measures and lays out at a fixed 1080 x 3000 px so that view holders exist for the rows;
        // findViewHolderForAdapterPosition gives null for a position that has none.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 3000);
        return list;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
