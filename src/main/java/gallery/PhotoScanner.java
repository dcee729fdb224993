/*
 * Queries the media store for each image's path, size and date taken on one background thread. It
 * keeps only rows whose path names an existing regular file, and posts the collected ImageItem
 * list to the main thread through ScanCallback. scan submits the work and remembers its Future,
 * cancel interrupts that latest scan, and release stops the executor for good.
 */
package gallery;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import screenshots.ImageItem;

/**
 * Lists every photo of the media store on a background thread and delivers the list on the main
 * thread, with size and last-modified time.
 */
public class PhotoScanner {
    /**
     * One worker thread, so a second scan waits until the first has finished.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Only the most recent scan; cancel cannot reach an earlier one.
     */
    private Future scanFuture;

    public interface ScanCallback {
        void onScanned(List<ImageItem> images);
    }

    public void scan(Context context, ScanCallback callback) {
        Context appContext = context.getApplicationContext();
        scanFuture = executor.submit(() -> {
            List<ImageItem> list = new ArrayList<>();
            String[] projection = {
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.SIZE,
                    MediaStore.Images.Media.DATE_TAKEN
            };
            try (Cursor cursor = appContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, null, null, null)) {
                if (cursor != null) {
                    int columnPath = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    int columnSize = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
                    int columnDateTaken = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN);
                    while (cursor.moveToNext()) {
                        // Set by cancel; returning here skips the post below, so a cancelled scan
                        // never calls back.
                        if (Thread.currentThread().isInterrupted()) return;
                        String path = cursor.getString(columnPath);
                        if (path == null) continue;
                        File file = new File(path);
                        if (!file.isFile()) continue;
                        long size = cursor.getLong(columnSize);
                        // A size of 0 or less from the store falls back to the file's length on
                        // disk.
                        ImageItem item = new ImageItem(path, size > 0 ? size : file.length());
                        item.dateTaken = cursor.getLong(columnDateTaken);
                        item.lastModifiedTime = file.lastModified();
                        list.add(item);
                    }
                }
            } catch (Exception ignored) {
            }
            // Reached after an exception too, delivering the rows read so far, possibly none.
            new Handler(Looper.getMainLooper()).post(() -> callback.onScanned(list));
        });
    }

    public void cancel() {
        if (scanFuture != null && !scanFuture.isDone()) {
            scanFuture.cancel(true);
        }
    }

    /**
     * Interrupts a running scan; a later scan call is rejected by the shut-down executor.
     */
    public void release() {
        executor.shutdownNow();
    }
}
