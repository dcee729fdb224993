package ga;

import java.util.Comparator;

import app.util3.AppInfo;

/**
 * Apps by total size, largest first.
 */
public class TotalSizeDescComparator implements Comparator<AppInfo> {
    @Override
    public int compare(AppInfo a, AppInfo b) {
        return Long.compare(b.totalSize, a.totalSize);
    }
}
