package ga;

import java.util.Comparator;

import app.util3.AppInfo;

/**
 * Apps by data size, smallest first.
 */
public class DataAscComparator implements Comparator<AppInfo> {
    @Override
    public int compare(AppInfo a, AppInfo b) {
        return Long.compare(a.dataSize, b.dataSize);
    }
}
