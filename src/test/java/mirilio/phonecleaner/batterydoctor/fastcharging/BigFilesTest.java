/*
 * Writes six files of known sizes through JunkCleanTest, opens the big-files screen from the old
 * home screen and checks each category's size and the total. It then opens the media category,
 * checks and deletes one file through the confirm dialog, and checks that the file is gone, the
 * others remain and the media and total sizes drop by its size. The size helper formats expected
 * values with SizeFormatter, so asserts compare the screen's formatted strings.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import android.os.Environment;

import java.io.File;
import java.time.Duration;

import app.util.SizeFormatter;
import mirilio.phonecleaner.batterydoctor.fastcharging.bigfiles.ActivityBigFiles;

/** Old home screen -> big files: the five categories list the big files; deleting the selected ones lowers the sizes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BigFilesTest {

    @Test
    public void categoriesListBigFilesAndDeleteLowersSizes() throws Exception {
        JunkCleanTest.grantAccess();
        // Registers block counts for the data directory with the shadowed StatFs before the screen
        // opens.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100_000, 50_000, 50_000);
        // n << 20 is n MiB, e.g. 11L << 20 = 11,534,336 bytes.
        File photo = JunkCleanTest.write("DCIM/photo.jpg", 11L << 20);
        File clip = JunkCleanTest.write("Movies/clip.mp4", 12L << 20);
        File clip2 = JunkCleanTest.write("Movies/clip2.mkv", 13L << 20);
        JunkCleanTest.write("Music/song.mp3", 14L << 20);
        JunkCleanTest.write("Documents/doc.pdf", 15L << 20);
        JunkCleanTest.write("Download/archive.zip", 16L << 20);
        AppDriver driver = new AppDriver();
        Activity home = OldHomeScreenTest.openFromNotification(driver);
        home.findViewById(R.id.btn_big_file).performClick();
        Activity screen = driver.run(Duration.ofSeconds(4));
        assertTrue(screen instanceof ActivityBigFiles);
        int[] ids = {R.id.tv_big_image_size, R.id.tv_big_media_files_size, R.id.tv_big_audio_size,
                R.id.tv_big_documents_size, R.id.tv_big_rarely_used_size};
        // Expected sizes follow the order of ids: the media card holds both videos, 12 + 13 = 25
        // MiB, and the archive falls under the rarely-used card.
        long[] sizes = {11L << 20, 25L << 20, 14L << 20, 15L << 20, 16L << 20};
        for (int i = 0; i < ids.length; i++) assertEquals(size(sizes[i]), text(screen, ids[i]));
        // The total is the sum of all six files: 11 + 25 + 14 + 15 + 16 = 81 MiB.
        assertEquals(SizeFormatter.formatSize(81L << 20), text(screen, R.id.value_big_file_size_total));

        screen.findViewById(R.id.card_big_media_files).performClick();
        driver.run(Duration.ofSeconds(2));
        RecyclerView list = screen.findViewById(R.id.recycler_view_big_files_clean);
        assertEquals(2, list.getChildCount());
        assertEquals("2", text(screen, R.id.tv_item_count));
        // Rows are matched by file name rather than position, so the order of the two videos does
        // not matter.
        for (int i = 0; i < 2; i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_file_name);
            if (name.getText().toString().equals("clip.mp4")) {
                list.getChildAt(i).findViewById(R.id.btn_check_file).performClick();
            }
        }
        driver.run(Duration.ofMillis(600));
        screen.findViewById(R.id.btn_clean).performClick();
        driver.run(Duration.ofSeconds(1));
        // The dialog's own btn_clean confirms; the earlier click on the screen's btn_clean only
        // opens the dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_clean).performClick();
        driver.run(Duration.ofSeconds(5));
        assertFalse(clip.exists());
        assertTrue(clip2.exists() && photo.exists());
        // The media card now holds only clip2, 13 MiB, and the result text reports the 12 MiB
        // freed.
        assertEquals(size(13L << 20), text(screen, R.id.tv_big_media_files_size));
        assertTrue(AppDriver.texts(screen).contains(size(12L << 20) + " cleaned"));
        // Back to the list, which holds the file left; back again to the cards, which show the lowered total.
        screen.findViewById(R.id.btn_back_clean).performClick();
        driver.run(Duration.ofSeconds(1));
        // Only clip2 is left in the list.
        assertEquals(1, list.getChildCount());
        screen.findViewById(R.id.btn_back_clean).performClick();
        driver.run(Duration.ofSeconds(1));
        // 81 − 12 = 69 MiB.
        assertEquals(SizeFormatter.formatSize(69L << 20), text(screen, R.id.value_big_file_size_total));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String size(double bytes) {
        return SizeFormatter.formatSizeWithUnit(bytes, RuntimeEnvironment.getApplication());
    }
}
