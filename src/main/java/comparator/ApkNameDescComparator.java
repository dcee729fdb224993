package comparator;

import java.util.Comparator;

import model.ApkInfo;

/**
 * APK files by label, Z to A.
 */
public class ApkNameDescComparator implements Comparator<ApkInfo> {
    @Override
    public int compare(ApkInfo a, ApkInfo b) {
        return String.CASE_INSENSITIVE_ORDER.compare(String.valueOf(b.name), String.valueOf(a.name));
    }
}
