package comparator;

import java.util.Comparator;

import model.ApkInfo;

/**
 * APK files by label, A to Z.
 */
public class ApkNameAscComparator implements Comparator<ApkInfo> {
    @Override
    public int compare(ApkInfo a, ApkInfo b) {
        return String.CASE_INSENSITIVE_ORDER.compare(String.valueOf(a.name), String.valueOf(b.name));
    }
}
