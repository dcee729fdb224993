package ga;

import java.util.Comparator;

import app.util3.AppInfo;

/**
 * Apps by total size, smallest first.
 */
public class TotalSizeAscComparator implements Comparator<AppInfo> {
    @Override
    public int compare(AppInfo a, AppInfo b) {
        return Long.compare(a.totalSize, b.totalSize);
    }
}
