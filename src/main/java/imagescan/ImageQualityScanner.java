/*
 * Finds low-quality photos on the device by scoring a central crop of each MediaStore image.
 * startScan runs scanMediaStore on a single background thread. That thread creates a fresh
 * four-thread pool, submits one createItem task per existing file, and collects the results as
 * they finish. Images scoring under 30 are kept, sorted worst first, and passed to the callback on
 * the main thread. cancelScan and shutdown stop a running scan through the executor and
 * pendingFutures fields it shares with scanMediaStore.
 */
package imagescan;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import screenshots.ImageItem;

import mirilio.phonecleaner.batterydoctor.fastcharging.photocleaner.screenshot.utils.ImageQualityNative;

public class ImageQualityScanner {
    private final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    /**
     * Recreated by each scan together with executor. Results come out in completion order, not
     * cursor order.
     */
    private CompletionService completionService;
    private Future scanFuture;
    private ExecutorService executor;
    /**
     * A synchronized list, because scanMediaStore adds to it while cancelScan may iterate and
     * clear it from another thread.
     */
    private final List<Future> pendingFutures = Collections.synchronizedList(new ArrayList<>());

    public interface ScanCallback {
        void onScanComplete(List list);
    }

    private float getScore(String path) {
        final int MAX_QUALITY_DIMENSION = 256;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Reads only the header to get the dimensions. outWidth and outHeight stay -1 when the
        // file cannot be decoded.
        BitmapFactory.decodeFile(path, options);
        int width = options.outWidth, height = options.outHeight;
        if (width == -1 || height == -1) return 0;
        if (isTooSmall(width, height)) return 0;
        // Any image that passes isTooSmall is at least 640 by 480, so the crop is always 256 by
        // 256. A 4000 by 3000 photo gives startX (4000 - 256) / 2 = 1872 and startY 1372.
        final int CENTER_SIZE_X = Math.min(MAX_QUALITY_DIMENSION, width);
        final int CENTER_SIZE_Y = Math.min(MAX_QUALITY_DIMENSION, height);
        final int startX = (width - CENTER_SIZE_X) / 2, startY = (height - CENTER_SIZE_Y) / 2;
        BitmapRegionDecoder decoder = null;
        try {
            decoder = BitmapRegionDecoder.newInstance(path, false);
            BitmapFactory.Options regionOptions = new BitmapFactory.Options();
            regionOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
            android.graphics.Rect rect = new android.graphics.Rect(startX, startY, startX + CENTER_SIZE_X, startY + CENTER_SIZE_Y);
            // Decoding only this region avoids loading the full bitmap.
            Bitmap center = decoder.decodeRegion(rect, regionOptions);
            if (center == null) return 0;

            int[] pixels = new int[CENTER_SIZE_X * CENTER_SIZE_Y];
            // The stride equals the crop width, so the array holds the rows back to back. The
            // bitmap is recycled once its pixels are copied.
            center.getPixels(pixels, 0, CENTER_SIZE_X, 0, 0, CENTER_SIZE_X, CENTER_SIZE_Y);
            center.recycle();
            float score = ImageQualityNative.analyzeRgbPixelsScore(pixels, CENTER_SIZE_X, CENTER_SIZE_Y);
            Log.d("image.quality", "Score = " + score);
            return score;
        } catch (Exception e) {
            Log.d("image.quality", "Exception Score = "+ 0);
            return 0;
        } finally {
            if (decoder != null) decoder.recycle();
        }
    }

    private boolean isTooSmall(int width, int height) {
        final int MIN_WIDTH = 640, MIN_HEIGHT = 480, MIN_PIXEL_COUNT = MIN_WIDTH * MIN_HEIGHT;
        return width <= 0 || height <= 0 || width < MIN_WIDTH || height < MIN_HEIGHT || width * height < MIN_PIXEL_COUNT;
    }

    private ImageItem createItem(String path, long size, long dateTaken) {
        final float MIN_QUALITY_SCORE = 30.0f;
        float score = getScore(path);
        // only scores strictly below the threshold count as low quality (NaN does not)
        if (!(score < MIN_QUALITY_SCORE)) return null;
        ImageItem item = new ImageItem(path, size);
        item.dateTaken = dateTaken;
        item.score = score;
        return item;
    }

    private void scanMediaStore(Context context, ScanCallback callback) {
        executor = Executors.newFixedThreadPool(4);
        completionService = new ExecutorCompletionService<>(executor);
        // Drops futures left from an earlier scan, so the take loop counts only this scan's tasks.
        pendingFutures.clear();
        final List<ImageItem> items = new ArrayList<>();
        final Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        final String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATE_TAKEN};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null) {
                final int pathIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA),
                        sizeIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE),
                        dateIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN);
                while (cursor.moveToNext()) {
                    String path = cursor.getString(pathIndex);
                    long size = cursor.getLong(sizeIndex), dateTaken = cursor.getLong(dateIndex);
                    File file = new File(path);
                    // Rows whose file no longer exists on disk are skipped without scoring.
                    if (!file.exists()) continue;
                    Future future = completionService.submit(() -> createItem(path, size, dateTaken));
                    pendingFutures.add(future);
                }
                // Makes one take per submitted task, with the count read once before the loop.
                // take blocks until the next task finishes, and f.get rethrows a task failure,
                // which ends the loop in the catch.
                for (int i = 0, n = pendingFutures.size(); i < n; i++) {
                    Future f = completionService.take();
                    ImageItem item = (ImageItem) f.get();
                    if (item != null) items.add(item);
                }
            }
        } catch (Exception e) {
            // Errors are logged here, including an interruption from cancelScan. The items
            // gathered so far are still sorted and posted.
            Log.e("image.scan", "Error: " + e.getMessage());
        } finally {
            shutdownPool();
        }
        // Sorts by ascending score, so the worst image comes first: scores 12.5, 3.0 and 28.0
        // become 3.0, 12.5, 28.0.
        items.sort(Comparator.comparingDouble(img -> img.score));
        // The callback runs on the main thread even when the list is empty or an exception was
        // caught.
        new Handler(Looper.getMainLooper()).post(() -> callback.onScanComplete(items));
    }

    private void shutdownPool() {
        if (executor == null) return;
        executor.shutdown();
        try {
            // Gives running tasks up to 800 ms to finish before interrupting them.
            if (!executor.awaitTermination(800, TimeUnit.MILLISECONDS)) {
                executor.shutdownNow();
            }
        } catch (InterruptedException e) {
            executor.shutdownNow();
            // Restores the interrupt flag so the calling thread still sees the interruption.
            Thread.currentThread().interrupt();
        }
    }

    private void shutdownPoolNow() {
        if (executor == null) return;
        executor.shutdownNow();
    }

    public void cancelScan() {
        if (scanFuture != null && !scanFuture.isDone()) {
            scanFuture.cancel(true);
        }
        // Iterating a synchronized list requires holding its lock.
        synchronized (pendingFutures) {
            for (Future future : pendingFutures) {
                if (!future.isDone()) {
                    future.cancel(true);
                }
            }
            pendingFutures.clear();
        }
        shutdownPoolNow();
    }

    public void startScan(Context context, ScanCallback callback) {
        // Scans queue one behind another on the single thread. Each call replaces scanFuture with
        // the newest scan.
        scanFuture = singleThreadExecutor.submit(() -> scanMediaStore(context, callback));
    }

    public void shutdown() {
        if (singleThreadExecutor != null) {
            singleThreadExecutor.shutdown();
            try {
                if (!singleThreadExecutor.awaitTermination(800, TimeUnit.MILLISECONDS)) {
                    singleThreadExecutor.shutdownNow();
                }
            } catch (InterruptedException e) {
                singleThreadExecutor.shutdownNow();
                Thread.currentThread().interrupt();
            }
        }
        // shutdownNow on the pool interrupts any scoring tasks still running.
        shutdownPoolNow();
    }
}
