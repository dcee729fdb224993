package gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import app.util.AppUtils;

/**
 * Recompresses photos at a given quality, keeping their dimensions: compressFile writes
 * name_compressed[_n].ext beside the original, compressForPreview a temporary copy in the cache.
 */
public class ImageCompressor {
    private final Context context;

    public ImageCompressor(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Returns the size of the new file, or the original size when the photo could not be
     * compressed (nothing saved). With deleteOriginal the original is removed afterwards.
     */
    public long compressFile(String path, int quality, boolean deleteOriginal) {
        File original = new File(path);
        long originalSize = original.length();
        // The same name the result screen shows (CleanResultAnimator.setPaths).
        File target = new File(original.getParentFile(), AppUtils.nextCompressedFileName(path));
        if (!compress(path, quality, target)) {
            target.delete();
            return originalSize;
        }
        if (deleteOriginal && original.delete()) {
            MediaScannerConnection.scanFile(context, new String[]{original.getAbsolutePath(), target.getAbsolutePath()}, null, null);
        } else {
            MediaScannerConnection.scanFile(context, new String[]{target.getAbsolutePath()}, null, null);
        }
        return target.length();
    }

    /** Returns the compressed copy in the cache directory, or null on failure. */
    public File compressForPreview(String path, int quality) {
        File dir = new File(context.getCacheDir(), "compress_preview");
        if (!dir.exists()) dir.mkdirs();
        Bitmap.CompressFormat format = formatOf(path);
        String ext = format == Bitmap.CompressFormat.PNG ? ".png" : format == Bitmap.CompressFormat.WEBP ? ".webp" : ".jpg";
        File target = new File(dir, "preview_q" + quality + ext);
        return compress(path, quality, target) ? target : null;
    }

    private static Bitmap.CompressFormat formatOf(String path) {
        String lower = path.toLowerCase();
        if (lower.endsWith(".png")) return Bitmap.CompressFormat.PNG;
        if (lower.endsWith(".webp")) return Bitmap.CompressFormat.WEBP;
        return Bitmap.CompressFormat.JPEG;
    }

    private static boolean compress(String path, int quality, File target) {
        Bitmap bitmap = null;
        try (OutputStream out = new FileOutputStream(target)) {
            bitmap = BitmapFactory.decodeFile(path);
            if (bitmap == null) return false;
            return bitmap.compress(formatOf(path), quality, out);
        } catch (Exception | OutOfMemoryError e) {
            return false;
        } finally {
            if (bitmap != null) bitmap.recycle();
        }
    }
}
