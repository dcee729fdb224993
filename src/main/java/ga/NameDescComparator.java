/*
 * Sorts apps by name from Z to A ignoring case, by swapping the two names before comparing.
 */
package ga;

import java.util.Comparator;

import app.util3.AppInfo;

/**
 * Apps by name, Z to A.
 */
public class NameDescComparator implements Comparator<AppInfo> {
    @Override
    public int compare(AppInfo a, AppInfo b) {
        return String.CASE_INSENSITIVE_ORDER.compare(String.valueOf(b.name), String.valueOf(a.name));
    }
}
