/*
 * Sorts AppInfo by weight ascending; Float.compare gives a total order and puts NaN after every
 * number.
 */
package sort;

import java.util.Comparator;

import app.info.AppInfo;

/**
 * Files by size, smallest first.
 */
public class AscSizeComparator implements Comparator<AppInfo> {
    @Override
    public int compare(AppInfo a, AppInfo b) {
        return Float.compare(a.weight, b.weight);
    }
}
