package sort;

import java.util.Comparator;

import app.info.AppInfo;

/**
 * Files by name (packageName holds the file name), A to Z.
 */
public class AscNameComparator implements Comparator<AppInfo> {
    @Override
    public int compare(AppInfo a, AppInfo b) {
        return String.CASE_INSENSITIVE_ORDER.compare(String.valueOf(a.packageName), String.valueOf(b.packageName));
    }
}
