/*
 * Sorts apps by name from A to Z ignoring case, so "apple" comes before "Banana".
 */
package ga;

import java.util.Comparator;

import app.util3.AppInfo;

/**
 * Apps by name, A to Z.
 */
public class NameAscComparator implements Comparator<AppInfo> {
    @Override
    public int compare(AppInfo a, AppInfo b) {
        return String.CASE_INSENSITIVE_ORDER.compare(String.valueOf(a.name), String.valueOf(b.name));
    }
}
