package sort;

import java.util.Comparator;

import app.info.AppInfo;

/**
 * Files by last-modified time, newest first.
 */
public class DescDateComparator implements Comparator<AppInfo> {
    @Override
    public int compare(AppInfo a, AppInfo b) {
        return Long.compare(b.lastTimeUsed, a.lastTimeUsed);
    }
}
