package mirilio.phonecleaner.batterydoctor.fastcharging.util;

import java.util.Comparator;

import mirilio.phonecleaner.batterydoctor.fastcharging.model.AppItem;

/** Orders apps by name, A to Z, ignoring case. */
public class AppNameComparator implements Comparator<AppItem> {
    @Override
    public int compare(AppItem a, AppItem b) {
        return String.valueOf(a.name).compareToIgnoreCase(String.valueOf(b.name));
    }
}
