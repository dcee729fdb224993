/*
 * Receives a total size and a count; PackageSizeCalculator passes zero as the count.
 */
package app.scan;

public interface SizeCallback {
    void onResult(long totalSize, long itemCount);
}
