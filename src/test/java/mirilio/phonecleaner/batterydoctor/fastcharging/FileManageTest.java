/*
 * Runs the file manage screen on known files: eight sizes under DCIM, Pictures, Movies, Music and
 * Documents, with fixed dates on the three images, and data partition stats registered with
 * ShadowStatFs. The first test checks each category's size and its percent of TOTAL. It then walks
 * the three sort keys and their reversed orders in the image list, and cleans two selected images
 * through the confirm dialog. The second test opens the only document's row and looks for its full
 * path. JunkCleanTest supplies the access grant and the file writer.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.RuntimeEnvironment;
import com.google.android.material.navigation.NavigationView;
import android.os.Environment;
import app.util.SizeFormatter;
import java.util.Locale;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import mirilio.phonecleaner.batterydoctor.fastcharging.filemanage.ActivityFileManage;

/** Main screen -> file manage: category sizes, a sorted list, two files cleaned, a row's detail. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileManageTest {

    /**
     * 10,000 and 5,000 blocks of 4096 bytes, that is 40,960,000 and 20,480,000 bytes, matching the
     * stats registered below; every percent is divided by TOTAL.
     */
    private static final long TOTAL = 10_000L * 4096, FREE = 5_000L * 4096;

    @Test
    public void categoriesListSortCleanAndDetail() throws Exception {
        AppDriver driver = new AppDriver();
        JunkCleanTest.grantAccess();
        // The data partition as StatFs reports it: 40.96 MB, half free.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 10_000, 5_000, 5_000);
        File a = JunkCleanTest.write("DCIM/a.jpg", 300_000);
        File b = JunkCleanTest.write("DCIM/b.png", 100_000);
        File c = JunkCleanTest.write("Pictures/c.jpg", 200_000);
        // Dates make a the oldest, c the middle and b the newest image.
        a.setLastModified(1_600_000_000_000L);
        b.setLastModified(1_700_000_000_000L);
        c.setLastModified(1_650_000_000_000L);
        JunkCleanTest.write("Movies/v.mp4", 400_000);
        JunkCleanTest.write("Music/s.mp3", 500_000);
        JunkCleanTest.write("Documents/d.pdf", 600_000);
        // 11L << 20 is 11,534,336 bytes, which is shown as the big-file category.
        JunkCleanTest.write("Documents/big.zip", 11L << 20);
        Activity main = driver.launchToMain();
        main.findViewById(R.id.btn_file_manage).performClick();
        Activity screen = driver.run(Duration.ofSeconds(8));
        assertTrue(screen instanceof ActivityFileManage);
        // Expected sums: images 300,000 + 100,000 + 200,000 = 600,000, video 400,000, audio
        // 500,000, documents 600,000 from d.pdf alone (big.zip is not counted there), then the big
        // file.
        long[] sizes = {600_000, 400_000, 500_000, 600_000, 11L << 20};
        int[] sizeIds = {R.id.tv_image_size, R.id.tv_media_files_size, R.id.tv_audio_size, R.id.tv_documents_size,
                R.id.tv_big_file_size};
        int[] percentIds = {R.id.tv_percent_image, R.id.tv_percent_video, R.id.tv_percent_audio,
                R.id.tv_percent_document, R.id.tv_percent_big_file};
        for (int i = 0; i < sizes.length; i++) {
            assertEquals(size(sizes[i]), text(screen, sizeIds[i]));
            // For example, images give 600,000 * 100 / 40,960,000 = 1.46, shown as "1.5%", and the
            // big file gives 28.16, shown as "28.2%".
            assertEquals(String.format(Locale.US, "%.1f%%", sizes[i] * 100.0 / TOTAL), text(screen, percentIds[i]));
        }

        screen.findViewById(R.id.card_image_files).performClick();
        driver.run(Duration.ofSeconds(2));
        // The opening order b, c, a is both newest-first by date and smallest-first by size.
        assertEquals(List.of("b.png", "c.jpg", "a.jpg"), names(screen));
        // Each key button sets its first order and btn_sort then reverses it: name a, b, c becomes
        // c, b, a; date newest-first becomes a, c, b; size smallest-first becomes a, c, b.
        sortBy(driver, screen, R.id.btn_sort_by_name);
        assertEquals(List.of("a.jpg", "b.png", "c.jpg"), names(screen));
        sortBy(driver, screen, R.id.btn_sort);
        assertEquals(List.of("c.jpg", "b.png", "a.jpg"), names(screen));
        sortBy(driver, screen, R.id.btn_sort_by_date);
        assertEquals(List.of("b.png", "c.jpg", "a.jpg"), names(screen));
        sortBy(driver, screen, R.id.btn_sort);
        assertEquals(List.of("a.jpg", "c.jpg", "b.png"), names(screen));
        sortBy(driver, screen, R.id.btn_sort_by_size);
        assertEquals(List.of("b.png", "c.jpg", "a.jpg"), names(screen));
        sortBy(driver, screen, R.id.btn_sort);
        assertEquals(List.of("a.jpg", "c.jpg", "b.png"), names(screen));

        // Descending by size: a.jpg, c.jpg, b.png; select the first two and clean them.
        RecyclerView list = screen.findViewById(R.id.recycler_view_big_files_clean);
        list.getChildAt(0).findViewById(R.id.btn_check_file).performClick();
        list.getChildAt(1).findViewById(R.id.btn_check_file).performClick();
        // The first two rows are a and c, 300,000 + 200,000 = 500,000 bytes, which is the amount
        // in the "cleaned" text checked below.
        driver.run(Duration.ofMillis(600));
        screen.findViewById(R.id.btn_clean).performClick();
        driver.run(Duration.ofSeconds(1));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_clean).performClick();
        driver.run(Duration.ofSeconds(6));
        assertFalse(a.exists() || c.exists());
        assertTrue(b.exists());
        // Only b's 100,000 bytes remain in the image category.
        assertEquals(size(100_000), text(screen, R.id.tv_image_size));
        assertTrue(AppDriver.texts(screen).contains(size(500_000) + " cleaned"));
    }

    @Test
    public void rowOpensItsDetail() throws Exception {
        AppDriver driver = new AppDriver();
        JunkCleanTest.grantAccess();
        // The only document, so it is the first row of the documents list.
        File d = JunkCleanTest.write("Documents/d.pdf", 600_000);
        Activity main = driver.launchToMain();
        main.findViewById(R.id.btn_file_manage).performClick();
        Activity screen = driver.run(Duration.ofSeconds(8));
        screen.findViewById(R.id.card_documents_files).performClick();
        driver.run(Duration.ofSeconds(2));
        RecyclerView list = screen.findViewById(R.id.recycler_view_big_files_clean);
        list.getChildAt(0).findViewById(R.id.layout_item_file).performClick();
        driver.run(Duration.ofSeconds(2));
        List<String> texts = AppDriver.texts(screen);
        assertTrue(texts.contains(d.getAbsolutePath()));
    }

    private static void sortBy(AppDriver driver, Activity screen, int id) throws Exception {
        View button = screen.findViewById(id);
        // Buttons not found on the screen are looked up in the navigation drawer's header view.
        if (button == null) {
            NavigationView drawer = screen.findViewById(R.id.navigationView);
            button = drawer.getHeaderView(0).findViewById(id);
        }
        button.performClick();
        driver.run(Duration.ofMillis(700));
    }

    private static List<String> names(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.recycler_view_big_files_clean);
        List<String> out = new ArrayList<>();
        // Reads only rows attached to the RecyclerView, so rows scrolled out of view would be
        // missing; the three images all fit.
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_file_name)).getText().toString());
        }
        return out;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Takes a double so long sizes widen, and formats them with the same SizeFormatter as the
     * screen, so text comparisons match exactly.
     */
    private static String size(double bytes) {
        return SizeFormatter.formatSizeWithUnit(bytes, RuntimeEnvironment.getApplication());
    }
}
