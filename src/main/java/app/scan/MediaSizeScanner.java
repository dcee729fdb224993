package app.scan;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import app.util.AppConstants;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Scans the external and secondary storage for files with known media extensions
 * and calculates their cumulative size and count.
 */


public class MediaSizeScanner {
    private final ExecutorService executor = Executors.newFixedThreadPool(8);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SizeCallback callback;
    private long totalBytes = 0;
    private long fileCount = 0;
    private volatile boolean cancelled = false;

    /* Recursively scans through all files under given directory. */
    private void scanDirectory(String directory) {

        if (directory == null) {
            return;
        }
        File root = new File(directory);
        // listFiles returns null when the path is not a directory or cannot be listed.
        if (root.listFiles() == null) {
            return;
        }
        File[] entries = root.listFiles();

        if (entries != null) {
            for (File entry : entries) {
                // A cancel returns from this level only; each enclosing loop sees the same flag
                // and returns too.
                if (cancelled) {
                    return;
                }

                if (entry == null) {
                    continue;
                }
                // Hidden directories are skipped, but hidden files with a matching extension are
                // still counted.
                if (entry.isDirectory() && !entry.isHidden()) {
                    // Recursively scan sub-folders (skip hidden directories)
                    scanDirectory(entry.toString());
                } else if (hasMediaExtension(entry.getName())) {
                    totalBytes += entry.length();
                    ++fileCount;
                }
            }
        }
    }

    private boolean hasMediaExtension(String name) {
        for (String s : AppConstants.videoExtensions) {
            // The name is lowercased but the extensions are not, so entries in videoExtensions
            // must be lowercase to match.
            if (name.toLowerCase().endsWith(s)) {
                return true;
            }
        }
        return false;
    }

    /* Scans external and secondary storage, then reports the result. */
    private synchronized void scanStorage() {
        totalBytes = 0;
        fileCount = 0;

        try {
            scanDirectory(Environment.getExternalStorageDirectory().toString());
            // A null secondary path is ignored by scanDirectory.
            scanDirectory(AppConstants.secondaryStoragePath);
        } catch (Exception ignored) {
        }
        // This is posted even after cancel, so the callback then receives partial totals.
        handler.post(this::notifyListener); // notify on the main thread once scanning is done
    }

    /* Shuts down the executor. */
    public void shutdown() {
        executor.shutdown();
    }

    /* Starts background scanning thread. */
    public void start() {
        cancelled = false;
        onStart();
        executor.execute(this::scanStorage);
    }

    public void cancel() {
        cancelled = true;
    }

    /* Sends final result (total size and file count) back via callback. */
    protected void notifyListener() {
        if (callback != null) {
            callback.onResult(totalBytes, fileCount);
        }
    }

    /* Called at the beginning of a scanning operation. */
    protected void onStart() {

    }

    public void setCallback(SizeCallback callback) {
        this.callback = callback;
    }
}
