/*
 * Covers the cleaner screen in its two modes, each opened from its own main-screen button. Image
 * files are written to external storage and registered with the media store through
 * PhotoCompressTest.Media. The activity's private photos list is then read by reflection, so
 * renaming that field breaks both tests. Screenshot mode must list only files under
 * Pictures/Screenshots, newest first, and delete them after the dialog is confirmed. Blur mode
 * must list only the generated smooth image.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import mirilio.phonecleaner.batterydoctor.fastcharging.photocleaner.screenshot.ScreenshotCleanActivity;
import screenshots.ImageItem;

/** Screenshots and blurry photos: listed from the media store, selected ones deleted; blur mode lists only blurred ones. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenshotCleanTest {

    @Test
    public void listsShotsNewestFirstAndDeletesTheSelected() throws Exception {
        AppDriver driver = new AppDriver();
        // All-files access is granted before any file is written or listed.
        PhotoCompressTest.Media.grantAllFiles();
        File shots = new File(Environment.getExternalStorageDirectory(), "Pictures/Screenshots");
        File older = PhotoCompressTest.Media.image(shots, "old.jpg", 64, 1, 90);
        File newer = PhotoCompressTest.Media.image(shots, "new.jpg", 64, 2, 90);
        File camera = PhotoCompressTest.Media.image(new File(Environment.getExternalStorageDirectory(), "DCIM"), "c.jpg", 64, 3, 90);
        long now = System.currentTimeMillis();
        // The older shot is dated 86,400,000 ms, one day, before the newer, which fixes the
        // expected newest-first order.
        PhotoCompressTest.Media.add(older, now - 86_400_000L);
        PhotoCompressTest.Media.add(newer, now);
        PhotoCompressTest.Media.add(camera, now);

        Activity screen = open(driver, R.id.btn_screenshots);
        List<ImageItem> photos = ReflectionHelpers.getField(screen, "photos");
        // The camera file lies under DCIM, so only the two shots should be listed; its path is the
        // failure message.
        assertEquals(String.valueOf(camera), 2, photos.size());
        assertEquals(newer.getAbsolutePath(), photos.get(0).path);
        assertEquals(older.getAbsolutePath(), photos.get(1).path);

        // The screen's clean button opens a confirm dialog whose button has the same id; no list
        // item is tapped first, yet both shots must be gone after 4 s.
        screen.findViewById(R.id.btn_clean).performClick();
        driver.run(Duration.ofSeconds(1));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_clean).performClick();
        driver.run(Duration.ofSeconds(4));
        assertFalse(older.exists());
        assertFalse(newer.exists());
        assertTrue(camera.exists());
    }

    @Test
    public void blurModeListsTheBlurredPhotoOnly() throws Exception {
        AppDriver driver = new AppDriver();
        PhotoCompressTest.Media.grantAllFiles();
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        File sharp = PhotoCompressTest.Media.image(dir, "sharp.jpg", 700, 4, 95);
        int[] smooth = new int[700 * 700];
        // Builds an opaque grey ramp across each row: column x gets x*255/700, and the 0x010101
        // factor copies that value into red, green and blue. Column 0 is black and column 350
        // gives 127, that is 0x7f7f7f, with no sharp edge anywhere.
        for (int i = 0; i < smooth.length; i++) smooth[i] = 0xff000000 | ((i % 700) * 255 / 700) * 0x010101;
        File blurred = new File(dir, "blurred.jpg");
        try (FileOutputStream out = new FileOutputStream(blurred)) {
            // Saved as a JPEG at quality 95 through Bitmap.compress, beside the sharp file in
            // DCIM/Camera.
            Bitmap.createBitmap(smooth, 700, 700, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        PhotoCompressTest.Media.add(sharp, System.currentTimeMillis());
        PhotoCompressTest.Media.add(blurred, System.currentTimeMillis());

        Activity screen = open(driver, R.id.btn_blurry_photos);
        List<ImageItem> photos = ReflectionHelpers.getField(screen, "photos");
        // Both images are in the media store, so the blur check alone must leave out the sharp
        // one.
        assertEquals(1, photos.size());
        assertEquals(blurred.getAbsolutePath(), photos.get(0).path);
    }

    private static Activity open(AppDriver driver, int button) throws Exception {
        // Both tests reach the main screen through AppLockSetupTest, then allow up to 5 s for the
        // cleaner activity to come up.
        Activity main = AppLockSetupTest.toMain(driver);
        main.findViewById(button).performClick();
        Activity screen = driver.run(Duration.ofSeconds(5));
        assertTrue(screen instanceof ScreenshotCleanActivity);
        return screen;
    }
}
