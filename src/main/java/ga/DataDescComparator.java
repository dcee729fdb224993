package ga;

import java.util.Comparator;

import app.util3.AppInfo;

/**
 * Apps by data size, largest first.
 */
public class DataDescComparator implements Comparator<AppInfo> {
    @Override
    public int compare(AppInfo a, AppInfo b) {
        return Long.compare(b.dataSize, a.dataSize);
    }
}
