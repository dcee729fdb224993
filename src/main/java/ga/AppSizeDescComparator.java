package ga;

import java.util.Comparator;

import app.util3.AppInfo;

/**
 * Apps by app (code) size, largest first.
 */
public class AppSizeDescComparator implements Comparator<AppInfo> {
    @Override
    public int compare(AppInfo a, AppInfo b) {
        return Long.compare(b.appSize, a.appSize);
    }
}
