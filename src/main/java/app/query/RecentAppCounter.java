/*
 * Counts the distinct non-system apps, other than the calling app, that were visible (API 29+) or
 * in the foreground during the last 24 hours, as reported by UsageStatsManager. countRecentApps
 * first checks hasUsageAccess and returns 0 without it. It then filters each stats bucket by usage
 * time, the system flag and the own package name, and a set keeps each package once.
 */
package app.query;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RecentAppCounter {
    private final Context context;

    public RecentAppCounter(Context context) {
        // Stores the application context rather than the given one, so the counter does not keep a
        // shorter-lived context alive.
        this.context = context.getApplicationContext();
    }

    /**
     * Returns false only when the package is installed and has FLAG_SYSTEM; an unknown package or
     * a missing ApplicationInfo counts as a user app.
     */
    private boolean isUserPackage(String packageName) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            if (applicationInfo != null) {
                return (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return true;
    }

    public int countRecentApps() {
        if (!hasUsageAccess()) {
            return 0;
        }
        UsageStatsManager manager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        // Equals 86,400,000 ms, which fits in an int before it is widened to long.
        long oneDayInMillis = 24 * 60 * 60 * 1000;
        List<UsageStats> stats = manager.queryUsageStats(UsageStatsManager.INTERVAL_BEST,
                now - oneDayInMillis, now);

        if (stats == null || stats.isEmpty()) {
            return 0;
        }

        // queryUsageStats can return several buckets for one package; the set makes each package
        // count once.
        Set<String> recentApps = new HashSet<>();

        for (UsageStats usageStats : stats) {
            String pkg = usageStats.getPackageName();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (usageStats.getTotalTimeVisible() > 0 &&
                        isUserPackage(pkg) &&
                        !context.getPackageName().equalsIgnoreCase(pkg)) {
                    recentApps.add(pkg);
                }
            } else {
                if (usageStats.getTotalTimeInForeground() > 0 &&
                        isUserPackage(pkg) &&
                        !context.getPackageName().equalsIgnoreCase(pkg)) {
                    recentApps.add(pkg);
                }
            }
        }

        return recentApps.size();
    }

    /**
     * Treats a non-null result from a zero-length query as having usage access.
     */
    public boolean hasUsageAccess() {
        boolean has = false;
        UsageStatsManager m = (UsageStatsManager) context.getSystemService(UsageStatsManager.class);
        List<UsageStats> stats = m.queryUsageStats(UsageStatsManager.INTERVAL_BEST, 0, 0);
        has = stats != null;
        return has;
    }

}
