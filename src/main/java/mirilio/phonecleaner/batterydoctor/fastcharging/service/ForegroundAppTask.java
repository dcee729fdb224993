/*
 * Each run asks UsageStatsManager for daily-interval stats covering the last ten seconds and
 * passes the package with the latest last-used time to the listener. Nothing is reported when the
 * service, the stats or the listener are missing, or when the stats are empty. Any exception is
 * only printed, so it never escapes into the Timer thread.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging.service;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import java.util.List;
import java.util.SortedMap;
import java.util.TimerTask;
import java.util.TreeMap;

import app.applock.ForegroundAppListener;

/** Timer task that finds the most recently used package and reports it to the listener. */
public class ForegroundAppTask extends TimerTask {
    private final Context context;
    private final ForegroundAppListener listener;

    public ForegroundAppTask(Context context, ForegroundAppListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            UsageStatsManager manager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            if (manager == null) return;
            long endTime = System.currentTimeMillis();
            List<UsageStats> stats = manager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, endTime - 10000, endTime);
            if (stats == null) return;
            // Keyed by last-used time, so lastKey() is the most recent app.
            SortedMap<Long, UsageStats> recent = new TreeMap<>();
            for (UsageStats usageStats : stats) {
                // When two entries share the same last-used time, only the later one in the list
                // is kept.
                recent.put(usageStats.getLastTimeUsed(), usageStats);
            }
            if (!recent.isEmpty() && listener != null) {
                listener.onForegroundAppChanged(recent.get(recent.lastKey()).getPackageName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
