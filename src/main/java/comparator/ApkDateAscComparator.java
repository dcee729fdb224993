package comparator;

import java.util.Comparator;

import model.ApkInfo;

/**
 * APK files by last-modified time, oldest first.
 */
public class ApkDateAscComparator implements Comparator<ApkInfo> {
    @Override
    public int compare(ApkInfo a, ApkInfo b) {
        return Long.compare(a.lastModified, b.lastModified);
    }
}
