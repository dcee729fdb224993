package ga;

import java.util.Comparator;

import app.util3.AppInfo;

/**
 * Apps by cache size, largest first.
 */
public class CacheDescComparator implements Comparator<AppInfo> {
    @Override
    public int compare(AppInfo a, AppInfo b) {
        return Long.compare(b.cacheSize, a.cacheSize);
    }
}
