package ga;

import java.util.Comparator;

import app.util3.AppInfo;

/**
 * Apps by install time, oldest first.
 */
public class DateAscComparator implements Comparator<AppInfo> {
    @Override
    public int compare(AppInfo a, AppInfo b) {
        return Long.compare(a.installTime, b.installTime);
    }
}
