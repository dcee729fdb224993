/*
 * Walks the primary external storage on a new thread, then the removable volume if AppUtils
 * reports one, sorting each regular file into five lists with running byte totals. The lists and
 * totals are instance fields filled across the whole walk, then handed to the listener through a
 * main-thread Handler. An exception ends the walk early, but whatever was collected so far is
 * still delivered. The result is dropped if the activity is finishing or destroyed by then.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging.bigfiles.scanner;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;

import app.util.AppUtils;

import mirilio.phonecleaner.batterydoctor.fastcharging.bigfiles.ActivityBigFiles;
import mirilio.phonecleaner.batterydoctor.fastcharging.bigfiles.model.BigFileItem;

/**
 * Walks the external storage (and the removable volume) on a worker thread and sorts files into
 * images, media (video), audio, documents and other files of at least 10 MiB. The result is
 * delivered on the main thread.
 */
public class BigFilesScanner {
    /**
     * Threshold used only for files that no suffix group claims: 10 × 1024 × 1024 = 10,485,760
     * bytes.
     */
    private static final long BIG_FILE_BYTES = 10L * 1024 * 1024;

    public interface ScanListener {
        void onScanFinished(ArrayList<BigFileItem> imageFiles, long imageBytes,
                            ArrayList<BigFileItem> mediaFiles, long mediaBytes,
                            ArrayList<BigFileItem> audioFiles, long audioBytes,
                            ArrayList<BigFileItem> documentFiles, long documentBytes,
                            ArrayList<BigFileItem> rarelyUsedFiles, long rarelyUsedBytes);
    }

    private final ActivityBigFiles activity;
    private final ArrayList<BigFileItem> imageFiles = new ArrayList<>();
    private final ArrayList<BigFileItem> mediaFiles = new ArrayList<>();
    private final ArrayList<BigFileItem> audioFiles = new ArrayList<>();
    private final ArrayList<BigFileItem> documentFiles = new ArrayList<>();
    private final ArrayList<BigFileItem> rarelyUsedFiles = new ArrayList<>();
    private long imageBytes, mediaBytes, audioBytes, documentBytes, rarelyUsedBytes;

    public BigFilesScanner(ActivityBigFiles activity) {
        this.activity = activity;
    }

    public void startScan(final ScanListener listener) {
        // Created on the calling thread but bound to the main looper, so the callback runs on the
        // UI thread wherever startScan is called from.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                scanDir(Environment.getExternalStorageDirectory());
                String removable = AppUtils.getRemovableStoragePath(activity);
                if (removable != null) {
                    scanDir(new File(removable));
                }
            } catch (Exception ignored) {
            }
            handler.post(() -> {
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                listener.onScanFinished(imageFiles, imageBytes, mediaFiles, mediaBytes, audioFiles, audioBytes,
                        documentFiles, documentBytes, rarelyUsedFiles, rarelyUsedBytes);
            });
        }).start();
    }

    private void scanDir(File dir) {
        // listFiles returns null for an unreadable path or a non-directory, which quietly ends
        // this branch.
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                // Hidden directories are skipped along with all their contents, but hidden files
                // inside a visible directory are still sorted.
                if (!child.isHidden()) {
                    scanDir(child);
                }
                continue;
            }
            String name = child.getName();
            long length = child.length();
            BigFileItem item = new BigFileItem(child.getAbsolutePath(), length);
            // Groups are tried in this order and the first match wins. Only a file that no group
            // claims is measured against the size threshold, so an unmatched 12 MiB file is kept
            // and a 5 MiB one is not.
            if (AppUtils.matchesSuffixGroupB(name)) {
                imageFiles.add(item);
                imageBytes += length;
            } else if (AppUtils.matchesSuffixGroupC(name)) {
                mediaFiles.add(item);
                mediaBytes += length;
            } else if (AppUtils.matchesSuffixGroupD(name)) {
                audioFiles.add(item);
                audioBytes += length;
            } else if (AppUtils.matchesSuffixGroupA(name)) {
                documentFiles.add(item);
                documentBytes += length;
            } else if (length >= BIG_FILE_BYTES) {
                rarelyUsedFiles.add(item);
                rarelyUsedBytes += length;
            }
        }
    }
}
