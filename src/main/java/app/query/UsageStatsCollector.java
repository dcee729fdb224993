/*
 * Builds one AppUsageInfo per package for a window that ends now, merging UsageStats buckets with
 * launch counts taken from usage events. queryUsage first scans the events to fill launchCounts.
 * It then walks the stats buckets, creating an entry on a package's first accepted bucket and
 * adding later buckets into it. The results list, the per-package map and launchCounts are fields
 * reused across calls and reset at the start of each query.
 */
package app.query;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import app.model.AppUsageInfo;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class UsageStatsCollector {

    /**
     * queryUsage returns this list itself, so a later call or clear() changes the list the caller
     * holds.
     */
    ArrayList<AppUsageInfo> results = new ArrayList<>();
    HashMap<String, AppUsageInfo> entriesByPackage = new HashMap<>();
    HashMap<String, Integer> launchCounts = new HashMap<>();
    Context context;

    private final boolean incluirProprioApp;

    public UsageStatsCollector(Context context, boolean incluirProprioApp) {
        this.context = context;
        this.incluirProprioApp = incluirProprioApp;
    }

    /**
     * days is added to today's date, so it should be negative: -7 starts the window seven days
     * before now. The value -1 also marks entries as recent.
     */
    public ArrayList<AppUsageInfo> queryUsage(int days) {
        results.clear();
        entriesByPackage.clear();
        launchCounts.clear();

        UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        long timeEnd = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, days);
        long timeStart = calendar.getTimeInMillis();

        List<UsageStats> usageStatsList = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, timeStart, timeEnd);

        HashMap<String, Long> lastEventTime = new HashMap<>();
        long sessaoMinServicoMs = TimeUnit.MINUTES.toMillis(1);

        UsageEvents eventos = usageStatsManager.queryEvents(timeStart, timeEnd);
        UsageEvents.Event evt = new UsageEvents.Event();
        while (eventos.hasNextEvent()) {
            eventos.getNextEvent(evt);
            int tipo = evt.getEventType();
            String pkg = evt.getPackageName();

            if (!incluirProprioApp && pkg.equalsIgnoreCase(context.getPackageName())) continue;

            // Only entry events count: ACTIVITY_RESUMED from API 28, MOVE_TO_FOREGROUND before it.
            boolean isEntrada = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                    ? tipo == UsageEvents.Event.ACTIVITY_RESUMED
                    : tipo == UsageEvents.Event.MOVE_TO_FOREGROUND;

            if (!isEntrada) continue;

            Long ultimo = lastEventTime.get(pkg);
            // A launch counts only if more than one minute has passed since this package's
            // previous entry. The timestamp updates on every entry, so entries at 0 s, 30 s and
            // 100 s give two launches: 100 s is 70 s after 30 s.
            if (ultimo == null || (evt.getTimeStamp() - ultimo) > sessaoMinServicoMs) {
                Integer atual = launchCounts.get(pkg);
                launchCounts.put(pkg, (atual == null ? 0 : atual) + 1);
            }
            lastEventTime.put(pkg, evt.getTimeStamp());
        }

        for (UsageStats usage : usageStatsList) {
            String packageName = usage.getPackageName();
            if (!incluirProprioApp && packageName.equalsIgnoreCase(context.getPackageName())) continue;
            long lastUsed;
            long totalTime;

            if (Build.VERSION.SDK_INT >= 29) {
                lastUsed = usage.getLastTimeVisible();
                totalTime = usage.getTotalTimeVisible();
            } else {
                lastUsed = usage.getLastTimeUsed();
                totalTime = usage.getTotalTimeInForeground();
            }

            String appName = AppUtils.getAppName(packageName, context);
            AppUsageInfo existing = entriesByPackage.get(packageName);
            if (existing == null) {
                android.graphics.drawable.Drawable icon = AppUtils.getAppIconByPackage(packageName, context);
                AppUsageInfo item = new AppUsageInfo();
                item.label = appName;
                item.packageName = packageName;
                item.icon = icon;
                item.totalTime = totalTime;
                item.lastTime = lastUsed;
                item.isUser = isUserApp(packageName);
                item.isRecent = days == -1;
                Integer launches = launchCounts.get(packageName);
                item.launchCount = launches == null ? 0 : launches;
                // Entries without a label, without an icon or with no usage are dropped and kept
                // out of the map, so a later bucket of the same package is tested again as a first
                // one.
                if (!appName.isEmpty() && icon != null && (totalTime > 0 || lastUsed > 0)) {
                    entriesByPackage.put(packageName, item);
                    results.add(item);
                }
            } else {
                // Later buckets add their time and keep the newest last-use time; buckets with
                // zero time change nothing.
                if (totalTime > 0) {
                    existing.totalTime += totalTime;
                    if (lastUsed > existing.lastTime) existing.lastTime = lastUsed;
                }
            }
        }

        return results;
    }

    public boolean isUserApp(String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            android.content.pm.ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            return (info.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) == 0;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }

    /**
     * Call only after the returned list has been copied: this empties that list and nulls the
     * fields, so queryUsage cannot run again on this instance.
     */
    public void clear() {
        if (results != null) results.clear();
        results = null;
        if (entriesByPackage != null) entriesByPackage.clear();
        entriesByPackage = null;
    }

}
