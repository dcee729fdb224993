/*
 * Sorts AppInfo by weight descending by swapping the Float.compare arguments, so NaN comes first.
 */
package sort;

import java.util.Comparator;

import app.info.AppInfo;

/**
 * Files by size, largest first.
 */
public class DescSizeComparator implements Comparator<AppInfo> {
    @Override
    public int compare(AppInfo a, AppInfo b) {
        return Float.compare(b.weight, a.weight);
    }
}
