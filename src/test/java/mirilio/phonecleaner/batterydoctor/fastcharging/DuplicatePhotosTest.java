/*
 * Writes four JPEGs under DCIM/Camera: a, a byte copy b, near (the same drawing at quality 60) and
 * other (stripes), then registers them with PhotoCompressTest.Media. The duplicate screen is
 * opened from the main screen, and its private groups and cacheTimestamp fields are read through
 * ReflectionHelpers. A second opening must take the groups from the cache file the first scan
 * wrote. Cleaning through the confirm dialog then deletes every photo not marked best and empties
 * the screen's group list.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import app.model.ScanItem;
import mirilio.phonecleaner.batterydoctor.fastcharging.photocleaner.duplicate.DuplicatePhotoActivity;

/** Duplicate photos: two identical images and a near copy form one group, the checked ones are cleaned. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DuplicatePhotosTest {

    @Test
    public void findsOneGroupOfThreeAndCleansTheChecked() throws Exception {
        AppDriver driver = new AppDriver();
        // Access is granted before any file is written or any screen starts.
        PhotoCompressTest.Media.grantAllFiles();
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        File a = picture(dir, "a.jpg", false, 95);
        File b = new File(dir, "b.jpg");
        Files.copy(a.toPath(), b.toPath());
        File near = picture(dir, "near.jpg", false, 60);
        // Black bands instead of the half-black field with a red circle, so this picture must stay
        // out of the group.
        File other = picture(dir, "other.jpg", true, 95);
        // All four are registered with the current time as their date.
        for (File f : new File[] {a, b, near, other}) PhotoCompressTest.Media.add(f, System.currentTimeMillis());

        Activity main = AppLockSetupTest.toMain(driver);
        main.findViewById(R.id.btn_duplicate_photos).performClick();
        Activity screen = driver.run(Duration.ofSeconds(6));
        assertTrue(screen instanceof DuplicatePhotoActivity);
        List<List<ScanItem>> groups = ReflectionHelpers.getField(screen, "groups");
        assertEquals(1, groups.size());
        assertEquals(3, groups.get(0).size());
        // Exactly one of the three may be flagged isBest.
        assertEquals(1, groups.get(0).stream().filter(item -> item.isBest).count());
        assertTrue(new File(screen.getCacheDir(), "duplicate_cache.json").isFile());

        // A second scan within 30 minutes starts from the cache.
        driver.finishAllBut(main);
        main.findViewById(R.id.btn_duplicate_photos).performClick();
        screen = driver.run(Duration.ofSeconds(5));
        // A nonzero cacheTimestamp shows this screen loaded the cache written by the first scan.
        assertNotEquals(0L, (long) ReflectionHelpers.getField(screen, "cacheTimestamp"));
        groups = ReflectionHelpers.getField(screen, "groups");
        assertEquals(1, groups.size());

        // Copied first, since groups is the screen's own list and is empty after cleaning, as the
        // assertion below shows.
        List<ScanItem> found = new java.util.ArrayList<>(groups.get(0));
        screen.findViewById(R.id.btn_clean).performClick();
        driver.run(Duration.ofSeconds(1));
        // This btn_clean is the one inside the confirmation dialog, not the screen's button.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_clean).performClick();
        driver.run(Duration.ofSeconds(6));
        // isBest doubles as the expected existence: the best photo stays and the other two are
        // deleted; the path is the failure message.
        for (ScanItem item : found) assertEquals(item.path, item.isBest, new File(item.path).exists());
        // The cleaned photos leave the list; the best one alone is no group.
        assertEquals(List.of(), groups);
        assertTrue(other.exists());
        List<String> texts = AppDriver.texts(driver.current());
        // Matches texts such as "1.2 MB cleaned" or "512 B cleaned": digits with dots or commas, a
        // space, optional K or M, then "B cleaned".
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.matches("[0-9.,]+ [KM]?B cleaned")));
    }

    /**
     * Draws a 400x300 white bitmap, either with five 30-pixel black bands starting at y = 0, 60,
     * 120, 180 and 240, or with a black right half and a red circle of radius 60 at (100, 150),
     * and saves it as a JPEG at the given quality.
     */
    private static File picture(File dir, String name, boolean stripes, int quality) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        if (stripes) {
            for (int y = 0; y < 300; y += 60) canvas.drawRect(0, y, 400, y + 30, paint);
        } else {
            canvas.drawRect(200, 0, 400, 300, paint);
            paint.setColor(Color.RED);
            canvas.drawCircle(100, 150, 60, paint);
        }
        // The folder must exist before FileOutputStream opens the file, or the open throws.
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return file;
    }
}
