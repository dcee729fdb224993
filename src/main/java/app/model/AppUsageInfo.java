package app.model;

import android.graphics.drawable.Drawable;

/**
 * Usage of one app over the queried days, as UsageStatsCollector builds it.
 */
public class AppUsageInfo {
    public String label;
    public String packageName;
    public Drawable icon;
    // ms in foreground
    public long totalTime;
    // last time used, ms since epoch
    public long lastTime;
    public boolean isUser;
    // true for the 24 h query
    public boolean isRecent;
    public int launchCount;
    // UsageStatsCollector keeps only entries with a label, an icon and some use
    public boolean valid = true;
}
