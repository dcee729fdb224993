/*
 * Queries the external image store, newest first, for path, size, dimensions and modification
 * time. Each row whose path is an existing file becomes a ScanItem, with the size and time taken
 * from the file where the store gives none. The hash is left empty for ScanTask to fill.
 */
package scanner;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.model.ScanItem;

/** Lists the photos of the media store whose file still exists, as ScanItems without a hash. */
public abstract class PhotoScanner {

    public static List<ScanItem> getAllPhotos(Context context) {
        List<ScanItem> list = new ArrayList<>();
        String[] projection = {
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.WIDTH,
                MediaStore.Images.Media.HEIGHT,
                MediaStore.Images.Media.DATE_MODIFIED
        };
        // Try-with-resources closes the cursor on every path out of the block.
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC")) {
            // A null cursor gives an empty list.
            if (cursor == null) return list;
            int columnPath = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            int columnSize = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
            int columnWidth = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH);
            int columnHeight = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT);
            int columnModified = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED);
            while (cursor.moveToNext()) {
                String path = cursor.getString(columnPath);
                // Rows without a path, or whose file is gone or is not a regular file, are
                // skipped.
                if (path == null) continue;
                File file = new File(path);
                if (!file.isFile()) continue;
                ScanItem item = new ScanItem();
                item.path = path;
                // A missing or non-positive stored size falls back to the file's length.
                item.fileSize = cursor.isNull(columnSize) ? file.length() : cursor.getLong(columnSize);
                if (item.fileSize <= 0) item.fileSize = file.length();
                // Dimensions can be 0 here. ScanTask.hashOf fills them from the decoded bounds.
                item.width = cursor.getInt(columnWidth);
                item.height = cursor.getInt(columnHeight);
                // DATE_MODIFIED is in seconds; the file's own time is in milliseconds.
                item.lastModified = file.lastModified() > 0 ? file.lastModified() : cursor.getLong(columnModified) * 1000L;
                list.add(item);
            }
        } catch (Exception ignored) {
        }
        // After any exception, the photos read so far are returned.
        return list;
    }
}
