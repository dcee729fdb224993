/*
 * Groups near-duplicate photos on one background thread. scanFresh hashes every photo.
 * scanWithCache first copies hashes from earlier groups for unchanged files and afterwards
 * restores the earlier ticks. Both call scan, which hashes what is missing, groups the photos by
 * Hamming distance and picks the kept photo of each group with markBest. Results go to the
 * callback on the worker thread. cancel() stops a scan at its next check, and close() shuts the
 * worker down.
 */
package scanner;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.model.ScanItem;
import image.hash.HammingDistance;
import image.hash.ImageHasher;

/**
 * Finds groups of near-equal photos on a background thread: each photo gets a perceptual hash
 * (ImageHasher), photos whose hashes differ in at most MAX_DISTANCE bits form a group, and the
 * largest photo of a group is kept (isBest) while the others are ticked for deletion.
 */
public class ScanTask {
    /** Bits out of 63 that two hashes may differ in and still count as the same picture. */
    private static final int MAX_DISTANCE = 5;

    public interface ScanCallback {
        void onScanned(List<List<ScanItem>> groups);
    }

    /**
     * A single thread runs queued scans one after another.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Volatile because cancel() is called from another thread while the worker reads the flag.
     */
    private volatile boolean cancelled;

    /** Reuses the hashes of cached photos that did not change since the cache was written. */
    public void scanWithCache(List<ScanItem> images, List<List<ScanItem>> cachedGroups, long cacheTimestamp, ScanCallback callback) {
        cancelled = false;
        executor.execute(() -> {
            // Cached items are looked up by path. If a path repeats, the last occurrence wins.
            Map<String, ScanItem> cached = new HashMap<>();
            for (List<ScanItem> group : cachedGroups) {
                for (ScanItem item : group) cached.put(item.path, item);
            }
            for (ScanItem image : images) {
                ScanItem old = cached.get(image.path);
                // A cached hash is reused only when the file was not modified after the cache was
                // written.
                if (old != null && old.hash != null && image.lastModified <= cacheTimestamp) {
                    image.hash = old.hash;
                    // The bit form is rebuilt from the hex hash when the cache lacks it.
                    image.binaryHash = old.binaryHash != null ? old.binaryHash : ScanItem.toBitWords(old.hash);
                }
            }
            List<List<ScanItem>> groups = scan(images);
            // null means cancelled, and in that case no callback is made.
            if (groups == null) return;
            // Ticks the user set before stay as they were.
            for (List<ScanItem> group : groups) {
                for (ScanItem item : group) {
                    ScanItem old = cached.get(item.path);
                    // This overrides the ticks markBest just set, but only for photos that were in
                    // the cache.
                    if (old != null) item.checked = old.checked;
                }
            }
            // The callback runs on the executor thread, so UI work must be posted by the receiver.
            callback.onScanned(groups);
        });
    }

    public void scanFresh(List<ScanItem> images, ScanCallback callback) {
        cancelled = false;
        executor.execute(() -> {
            List<List<ScanItem>> groups = scan(images);
            if (groups != null) callback.onScanned(groups);
        });
    }

    public void cancel() {
        cancelled = true;
    }

    public void close() {
        // Interrupts a running scan and drops queued ones. The executor cannot be used afterwards.
        executor.shutdownNow();
    }

    /** Returns null when cancelled. */
    private List<List<ScanItem>> scan(List<ScanItem> images) {
        List<ScanItem> hashed = new ArrayList<>();
        for (ScanItem image : images) {
            if (cancelled) return null;
            // Photos that already carry a bit hash are not decoded. Photos that cannot be decoded
            // are left out.
            if (image.binaryHash == null) {
                String hash = hashOf(image);
                if (hash == null) continue;
                image.hash = hash;
                image.binaryHash = ScanItem.toBitWords(hash);
            }
            hashed.add(image);
        }
        List<List<ScanItem>> groups = new ArrayList<>();
        // Grouping is greedy. Each ungrouped photo starts a group, and later photos join it when
        // they are close to that first photo, not to each other. For example, with distances A–B
        // 4, B–C 4 and A–C 8, A and B form a group and C is left for later.
        boolean[] grouped = new boolean[hashed.size()];
        for (int i = 0; i < hashed.size(); i++) {
            if (cancelled) return null;
            if (grouped[i]) continue;
            List<ScanItem> group = new ArrayList<>();
            group.add(hashed.get(i));
            for (int j = i + 1; j < hashed.size(); j++) {
                if (!grouped[j] && HammingDistance.countDifferentBits(hashed.get(i).binaryHash, hashed.get(j).binaryHash) <= MAX_DISTANCE) {
                    grouped[j] = true;
                    group.add(hashed.get(j));
                }
            }
            // Photos without a near match form no group.
            if (group.size() > 1) {
                markBest(group);
                groups.add(group);
            }
        }
        return groups;
    }

    private static void markBest(List<ScanItem> group) {
        ScanItem best = group.get(0);
        for (ScanItem item : group) {
            // The multiplication is done in long so that large dimensions cannot overflow int.
            long pixels = (long) item.width * item.height;
            long bestPixels = (long) best.width * best.height;
            // More pixels win, and on equal pixels the larger file wins. On a full tie the earlier
            // photo in the group stays best.
            if (pixels > bestPixels || (pixels == bestPixels && item.fileSize > best.fileSize)) best = item;
        }
        for (ScanItem item : group) {
            item.isBest = item == best;
            item.checked = item != best;
        }
    }

    /** Decodes a small copy of the photo (also filling its size) and hashes it. */
    private static String hashOf(ScanItem image) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(image.path, bounds);
            // A file that does not decode as an image gets no hash.
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null;
            // Dimensions are filled from the bounds only when the media store gave none.
            if (image.width <= 0 || image.height <= 0) {
                image.width = bounds.outWidth;
                image.height = bounds.outHeight;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // The sample size doubles while both halved sides stay at least 64. A 4000x3000 photo
            // reaches 32 and decodes to about 125 by 94 pixels.
            while (bounds.outWidth / (options.inSampleSize * 2) >= 64 && bounds.outHeight / (options.inSampleSize * 2) >= 64) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(image.path, options);
            if (bitmap == null) return null;
            String hash = ImageHasher.computeHash(bitmap);
            // The bitmap is freed right after hashing.
            bitmap.recycle();
            return hash;
        } catch (Throwable e) {
            return null;
        }
    }
}
