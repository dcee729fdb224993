package comparator;

import java.util.Comparator;

import model.ApkInfo;

/**
 * APK files by size, largest first.
 */
public class ApkSizeDescComparator implements Comparator<ApkInfo> {
    @Override
    public int compare(ApkInfo a, ApkInfo b) {
        return Long.compare(b.size, a.size);
    }
}
