package comparator;

import java.util.Comparator;

import model.ApkInfo;

/**
 * APK files by last-modified time, newest first.
 */
public class ApkDateDescComparator implements Comparator<ApkInfo> {
    @Override
    public int compare(ApkInfo a, ApkInfo b) {
        return Long.compare(b.lastModified, a.lastModified);
    }
}
