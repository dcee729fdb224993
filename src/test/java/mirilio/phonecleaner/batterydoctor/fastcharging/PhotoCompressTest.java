/*
 * Exercises the photo compressor end to end against a fake media store. The nested Media provider
 * serves one in-memory SQLite images table under the MediaStore authority, image writes a
 * random-noise JPEG of a chosen size, and grantAllFiles allows the all-files app op. The test
 * writes a photo over 1 MB, records it with Media.add, then opens the compressor from the main
 * screen. It picks aggressive quality and keeping the original, confirms the dialog, and checks
 * that a smaller copy sits beside the untouched photo and that a saved size is shown.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Random;

import mirilio.phonecleaner.batterydoctor.fastcharging.photocleaner.resizer.ImageResizerActivity;

/** Photo compressor: a JPEG over 1 MB is listed and recompressed at quality 70 beside the original. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoCompressTest {

    /** The media store of the device: one table of images, queried as MediaStore is. */
    public static class Media extends ContentProvider {
        /**
         * Shared by every call of add and by the provider instance Robolectric creates; it holds
         * the rows that queries return.
         */
        static SQLiteDatabase db;
        /**
         * The application the table was built for; Robolectric gives each test a new application,
         * which triggers a fresh table.
         */
        static Context registered;

        static void add(File file, long takenMs) {
            // On the first add of a test, the in-memory database is rebuilt and the provider
            // registered, so rows from an earlier test are never seen.
            if (registered != RuntimeEnvironment.getApplication()) {
                registered = RuntimeEnvironment.getApplication();
                // A null path gives an in-memory database that lives only as long as this object.
                db = SQLiteDatabase.create(null);
                db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, _size INTEGER, width INTEGER,"
                        + " height INTEGER, date_modified INTEGER, datetaken INTEGER, _display_name TEXT, mime_type TEXT)");
                // Registered under MediaStore's authority, so media queries the app makes reach
                // this class.
                Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
            }
            ContentValues v = new ContentValues();
            v.put("_data", file.getAbsolutePath());
            v.put("_size", file.length());
            // date_modified is in seconds and datetaken in milliseconds, so 5 500 ms is stored as
            // 5 and 5 500.
            v.put("date_modified", takenMs / 1000);
            v.put("datetaken", takenMs);
            v.put("_display_name", file.getName());
            v.put("mime_type", "image/jpeg");
            // width and height are left null.
            db.insert("images", null, v);
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String order) {
            // The URI is ignored: every query reads the images table, with the caller's
            // projection, selection and order and no grouping.
            return db.query("images", p, s, a, null, null, order);
        }
        @Override public String getType(Uri uri) { return null; }
        /**
         * Inserts through the resolver store nothing; rows come only from add.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        /**
         * Deletes through the resolver do reach the table, so a removed image disappears from
         * later queries.
         */
        @Override public int delete(Uri uri, String s, String[] a) { return db.delete("images", s, a); }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }

        /**
         * Allows the manage-external-storage app op for this app's uid, the check an all-files
         * access test makes.
         */
        static void grantAllFiles() {
            Context app = RuntimeEnvironment.getApplication();
            shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                    android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        }

        /**
         * A seeded Random gives the same pixels for the same seed; noise compresses poorly, so a
         * 1000 × 1000 image at quality 100 passes 1 MB, as the test then asserts.
         */
        static File image(File dir, String name, int side, long seed, int quality) throws Exception {
            Random random = new Random(seed);
            int[] pixels = new int[side * side];
            // Alpha is forced opaque; nextInt(0xffffff) draws the colour bits from 0 up to
            // 0xfffffe.
            for (int i = 0; i < pixels.length; i++) pixels[i] = 0xff000000 | random.nextInt(0xffffff);
            Bitmap bitmap = Bitmap.createBitmap(pixels, side, side, Bitmap.Config.ARGB_8888);
            dir.mkdirs();
            File file = new File(dir, name);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            }
            return file;
        }
    }

    @Test
    public void compressesAJpegBesideTheOriginal() throws Exception {
        AppDriver driver = new AppDriver();
        Media.grantAllFiles();
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        File photo = Media.image(dir, "big.jpg", 1000, 1, 100);
        long original = photo.length();
        // Guards the premise: a smaller file would not be listed, and the later assertions would
        // mean nothing.
        assertTrue(original > 1_000_000);
        Media.add(photo, System.currentTimeMillis());

        Activity main = AppLockSetupTest.toMain(driver);
        main.findViewById(R.id.btn_compress_photos).performClick();
        Activity screen = driver.run(Duration.ofSeconds(4));
        assertTrue(screen instanceof ImageResizerActivity);
        RecyclerView list = screen.findViewById(R.id.recyclerViewGroups);
        // The single photo forms one group.
        assertEquals(1, list.getAdapter().getItemCount());

        // Each step waits in simulated time so the next view it clicks is shown.
        screen.findViewById(R.id.btn_clean).performClick();
        driver.run(Duration.ofSeconds(2));
        screen.findViewById(R.id.btn_quality_aggressive).performClick();
        driver.run(Duration.ofMillis(700));
        screen.findViewById(R.id.btn_keep_original).performClick();
        driver.run(Duration.ofMillis(700));
        screen.findViewById(R.id.btn_compress_now).performClick();
        driver.run(Duration.ofSeconds(1));
        // The latest dialog is the confirmation; its btn_clean is the confirm button.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_clean).performClick();
        driver.run(Duration.ofSeconds(6));

        // The copy is expected in the same folder, under the original's name with "_compressed"
        // before the extension.
        File compressed = new File(dir, "big_compressed.jpg");
        assertTrue(compressed.isFile());
        assertTrue(compressed.length() < original);
        // The original survives because keeping the original was chosen.
        assertTrue(photo.isFile());
        // Matches a text such as "850 KB saved" or "1.2 MB saved"; the screen's texts are printed
        // if none matches.
        assertTrue(AppDriver.texts(screen).toString(), AppDriver.texts(screen).stream().anyMatch(t -> t.matches("[0-9.,]+ [KM]B saved")));
    }
}
