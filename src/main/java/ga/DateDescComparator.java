package ga;

import java.util.Comparator;

import app.util3.AppInfo;

/**
 * Apps by install time, newest first.
 */
public class DateDescComparator implements Comparator<AppInfo> {
    @Override
    public int compare(AppInfo a, AppInfo b) {
        return Long.compare(b.installTime, a.installTime);
    }
}
