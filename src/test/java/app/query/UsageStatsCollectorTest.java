/*
 * Feeds Robolectric's usage-stats and package-manager shadows with installed apps, usage buckets
 * and activity events, then reads the rows that UsageStatsCollector.queryUsage returns. install
 * registers an app, with or without an icon, and bucket builds a day-long UsageStats entry. The
 * fields are set up again for every test, because JUnit creates one test instance per test method,
 * so apps and buckets from one test never reach the other.
 */
package app.query;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import app.model.AppUsageInfo;

/** How the collector turns usage buckets and foreground events into one row per app. */
@RunWith(RobolectricTestRunner.class)
public class UsageStatsCollectorTest {
    private static final long MINUTE = 60_000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowUsageStatsManager stats =
            shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE));
    /**
     * Captured once per test so that bucket timestamps and the expected minutes share one
     * reference time.
     */
    private final long now = System.currentTimeMillis();

    @Test
    public void resumesWithinAMinuteOfTheLastCountAsOneLaunch() {
        install("com.example.mail", "Mail", true);
        // Last visible one minute ago; this test expects the resulting row to be recent.
        stats.addUsageStats(UsageStatsManager.INTERVAL_BEST, bucket("com.example.mail", 30 * MINUTE, now - MINUTE));
        // Resumes at 0 s, 50 s and 100 s chain into one launch; 200 s (100 s after the last) is a second.
        long start = now - 120 * MINUTE;
        for (long second : new long[] {0, 50, 100, 200}) {
            stats.addEvent("com.example.mail", start + second * 1000, UsageEvents.Event.ACTIVITY_RESUMED);
        }
        // A pause after the last resume ends the event sequence; the launch count is asserted from
        // the resumes alone.
        stats.addEvent("com.example.mail", start + 300_000, UsageEvents.Event.ACTIVITY_PAUSED);

        // One bucket and four resumes must collapse into a single Mail row with two launches.
        List<AppUsageInfo> rows = new UsageStatsCollector(app, true).queryUsage(-1);
        assertEquals(1, rows.size());
        assertEquals(2, rows.get(0).launchCount);
        assertEquals(true, rows.get(0).isRecent);
    }

    @Test
    public void bucketsOfOneAppAddUpAndAppsWithoutIconOrUseAreLeftOut() {
        install("com.example.maps", "Maps", true);
        install("com.example.noicon", "No icon", false);
        install("com.example.idle", "Idle", true);
        // Two Maps buckets, 20 and 40 minutes, are expected to merge into one 60-minute row whose
        // last use is the later one, 10 minutes ago rather than 3000.
        stats.addUsageStats(UsageStatsManager.INTERVAL_BEST, bucket("com.example.maps", 20 * MINUTE, now - 3000 * MINUTE));
        stats.addUsageStats(UsageStatsManager.INTERVAL_BEST, bucket("com.example.maps", 40 * MINUTE, now - 10 * MINUTE));
        // noicon lacks an icon, idle has zero time and no last use, and gone was never installed;
        // none of the three may appear.
        stats.addUsageStats(UsageStatsManager.INTERVAL_BEST, bucket("com.example.noicon", 50 * MINUTE, now - MINUTE));
        stats.addUsageStats(UsageStatsManager.INTERVAL_BEST, bucket("com.example.idle", 0, 0));
        stats.addUsageStats(UsageStatsManager.INTERVAL_BEST, bucket("com.example.gone", 50 * MINUTE, now - MINUTE));

        List<String> rows = new ArrayList<>();
        for (AppUsageInfo row : new UsageStatsCollector(app, true).queryUsage(-7)) {
            // Each row becomes "label totalMinutes minutesSinceLast recent", so one list
            // comparison checks every field; Maps gives 60, 10 and false.
            rows.add(row.label + " " + row.totalTime / MINUTE + " " + (now - row.lastTime) / MINUTE + " " + row.isRecent);
        }
        // Maps, used 10 minutes ago, is not recent here, while Mail, used 1 minute ago in the
        // other test, is.
        assertEquals(List.of("Maps 60 10 false"), rows);
    }

    private void install(String pkg, String label, boolean withIcon) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        // Without an icon the package is still installed, so leaving it out is due to the icon
        // alone.
        if (withIcon) shadowOf(app.getPackageManager()).setApplicationIcon(pkg, new ColorDrawable(0xff336699));
    }

    /** A bucket of the last day with the given visible time and last visible moment (0: never). */
    private UsageStats bucket(String pkg, long visible, long lastVisible) {
        UsageStats bucket = ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(pkg)
                .setFirstTimeStamp(now - 1440 * MINUTE).setLastTimeStamp(now - MINUTE).setTotalTimeInForeground(visible)
                .setLastTimeUsed(lastVisible).setLastTimeVisible(lastVisible).build();
        // The total visible time is written by reflection into the private mTotalTimeVisible
        // field, so it matches the foreground time set above.
        ReflectionHelpers.setField(bucket, "mTotalTimeVisible", visible);
        return bucket;
    }
}
