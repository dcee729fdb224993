package ga;

import java.util.Comparator;

import app.util3.AppInfo;

/**
 * Apps by cache size, smallest first.
 */
public class CacheAscComparator implements Comparator<AppInfo> {
    @Override
    public int compare(AppInfo a, AppInfo b) {
        return Long.compare(a.cacheSize, b.cacheSize);
    }
}
