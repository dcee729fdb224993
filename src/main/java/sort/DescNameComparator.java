package sort;

import java.util.Comparator;

import app.info.AppInfo;

/**
 * Files by name (packageName holds the file name), Z to A.
 */
public class DescNameComparator implements Comparator<AppInfo> {
    @Override
    public int compare(AppInfo a, AppInfo b) {
        return String.CASE_INSENSITIVE_ORDER.compare(String.valueOf(b.packageName), String.valueOf(a.packageName));
    }
}
