/*
 * Counts files whose lower-cased names end in an entry of AppConstants.audioExtensions and sums
 * their lengths, over the external storage root followed by AppConstants.secondaryStoragePath.
 * runScan() does the walk on the pool after start() has run onScanStarted() on the caller's
 * thread, and the totals reach the SizeCallback through a post to the main looper.
 */
package app.scan;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import app.util.AppConstants;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileSizeScanner {

    private long totalSize = 0;
    private long fileCount = 0;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newFixedThreadPool(8);
    private SizeCallback callback;
    /**
     * Volatile, so a cancel() from another thread is seen by the walk that polls it; start()
     * clears it again.
     */
    private volatile boolean cancelled = false;

    public void setCallback(SizeCallback callback) {
        this.callback = callback;
    }

    public void start() {
        cancelled = false;
        onScanStarted();
        executor.execute(this::runScan);
    }

    public void cancel() {
        cancelled = true;
    }

    private synchronized void runScan() {
        // Zeroed at the start of every run, so totals never carry over from a previous start().
        totalSize = 0;
        fileCount = 0;
        try {
            String path1 = Environment.getExternalStorageDirectory().toString();
            scanDirectory(path1);
            String path2 = AppConstants.secondaryStoragePath;
            scanDirectory(path2);
        } catch (Exception e) {
            // ignore
        }
        handler.post(this::onScanFinished);
    }

    private void scanDirectory(String path) {
        if (path == null) return;
        File dir = new File(path);
        if (dir.listFiles() == null) return;
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (cancelled) return;
            if (f == null) continue;
            // Only visible directories are recursed into; a null path from the secondary storage
            // setting is skipped at the top of scanDirectory().
            if (f.isDirectory() && !f.isHidden()) {
                scanDirectory(f.toString());
            } else {
                if (matchesExtension(f.getName())) {
                    totalSize += f.length();
                    fileCount++;
                }
            }
        }
    }

    private boolean matchesExtension(String fileName) {
        String lower = fileName.toLowerCase();
        for (String ext : AppConstants.audioExtensions) {
            if (lower.endsWith(ext)) return true;
        }
        return false;
    }

    protected void onScanStarted() {}

    protected void onScanFinished() {
        if (callback != null) {
            callback.onResult(totalSize, fileCount);
        }
    }

    public void shutdown() {
        executor.shutdown();
    }
}
