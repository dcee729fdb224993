package ga;

import java.util.Comparator;

import app.util3.AppInfo;

/**
 * Apps by app (code) size, smallest first.
 */
public class AppSizeAscComparator implements Comparator<AppInfo> {
    @Override
    public int compare(AppInfo a, AppInfo b) {
        return Long.compare(a.appSize, b.appSize);
    }
}
