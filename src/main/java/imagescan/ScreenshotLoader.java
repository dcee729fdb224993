/*
 * Lists screenshot images from MediaStore on a background thread and passes them, newest first, to
 * a callback on the main thread. loadScreenshots submits the query to a single-thread executor and
 * keeps its Future, so cancelScan can interrupt it. shutdown stops the executor.
 */
package imagescan;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import screenshots.ImageItem;

public class ScreenshotLoader {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Holds only the most recently submitted load; earlier loads still in the queue are not
     * tracked.
     */
    private Future scanFuture;

    public void cancelScan() {
        // cancel(true) interrupts the load if it is running, and stops it from starting if it is
        // still queued.
        if (scanFuture != null && !scanFuture.isDone()) {
            scanFuture.cancel(true);
        }
    }

    public interface LoadCallback {
        void onLoaded(List screenshots);
    }

    public void loadScreenshots(Context context, LoadCallback callback) {
        scanFuture = executor.submit(() -> {
            List<ImageItem> list = new ArrayList<>();
            Uri collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String[] projection = {
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.SIZE,
                    MediaStore.Images.Media.DATE_TAKEN
            };
            String selection;
            String[] selectionArgs;
            selection = MediaStore.Images.Media.DATA + " LIKE ?";
            // With % on both sides, LIKE matches any path that contains Screenshots anywhere, such
            // as a file inside a Screenshots folder.
            selectionArgs = new String[]{"%Screenshots%"};
            // An exception from the query still posts the list gathered so far.
            try (Cursor cursor = context.getContentResolver().query(collection, projection, selection, selectionArgs, null)) {
                if (cursor != null) {
                    int columnPath = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    int columnSize = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
                    int columnDateTaken = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN);
                    while (cursor.moveToNext()) {
                        String path = cursor.getString(columnPath);
                        long size = cursor.getLong(columnSize);
                        long dateTaken = cursor.getLong(columnDateTaken);
                        File file = new File(path);
                        // Entries whose file is missing on disk are dropped.
                        if (!file.exists()) continue;
                        ImageItem item = new ImageItem(path, size);
                        item.dateTaken = dateTaken;
                        list.add(item);
                    }
                }
            } catch (RuntimeException e) {
                // Fall through and post what was gathered.
            }
            // Comparing b before a sorts by descending dateTaken, so the newest screenshot comes
            // first.
            list.sort((a, b) -> Long.compare(b.dateTaken, a.dateTaken));
            new Handler(Looper.getMainLooper()).post(() -> callback.onLoaded(list));
        });
    }

    public void shutdown() {
        executor.shutdown();
        try {
            // Waits up to 800 ms for a pending load before interrupting it.
            if (!executor.awaitTermination(800, TimeUnit.MILLISECONDS)) {
                executor.shutdownNow();
            }
        } catch (InterruptedException e) {
            executor.shutdownNow();
            Thread.currentThread().interrupt();
        }
    }
}
