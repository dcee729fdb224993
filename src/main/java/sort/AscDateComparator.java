package sort;

import java.util.Comparator;

import app.info.AppInfo;

/**
 * Files by last-modified time, oldest first.
 */
public class AscDateComparator implements Comparator<AppInfo> {
    @Override
    public int compare(AppInfo a, AppInfo b) {
        return Long.compare(a.lastTimeUsed, b.lastTimeUsed);
    }
}
