package app.util3;

import android.graphics.drawable.Drawable;

/**
 * An app of the apps manager: label, package, sizes (bytes), install times and its usage over the
 * last 24 hours and 7 days.
 */
public class AppInfo {
    public Drawable icon;
    public String name;
    public String packageName;
    // set by the scanners for every app they list
    public boolean scanned;
    public String version;
    public long installTime;
    public long lastUpdateTime;
    // cacheSize + dataSize + appSize
    public long totalSize;
    public long cacheSize;
    public long dataSize;
    public long appSize;
    // usage in the last 24 hours
    public long usageTimeDay;
    public long lastUsedDay;
    public int launchCountDay;
    // usage in the last 7 days
    public long usageTimeWeek;
    public long lastUsedWeek;
    public int launchCountWeek;
    // the last app of its scan
    public boolean isLast;
    // user-installed (false for system apps)
    public boolean installed;
    public boolean selected;
}
