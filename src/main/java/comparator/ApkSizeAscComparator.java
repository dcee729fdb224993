package comparator;

import java.util.Comparator;

import model.ApkInfo;

/**
 * APK files by size, smallest first.
 */
public class ApkSizeAscComparator implements Comparator<ApkInfo> {
    @Override
    public int compare(ApkInfo a, ApkInfo b) {
        return Long.compare(a.size, b.size);
    }
}
