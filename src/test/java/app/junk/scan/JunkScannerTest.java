/*
 * Drives the advanced-cleaning screen under Robolectric over files written to test storage, lets
 * its scan run for seven seconds, then reads the size shown after each group label. The first test
 * pins the big-file cutoff at exactly 10 MiB, inclusive, and expects a .bin file under "Ad cache"
 * and a Download file under "Downloads" rather than "Big files". The second expects a large .log
 * file to be counted once.
 */
package app.junk.scan;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.List;

import app.util.SizeFormatter;
import mirilio.phonecleaner.batterydoctor.fastcharging.AppDriver;
import mirilio.phonecleaner.batterydoctor.fastcharging.JunkCleanTest;
import mirilio.phonecleaner.batterydoctor.fastcharging.clean.ActivityAdvancedCleaning;

/** Where the scan puts a file: the large-file limit, the types left to other groups, the Download folder. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JunkScannerTest {

    @Test
    public void largeFilesStartAtTenMebibytesAndLeaveJunkTypesAndDownloadsToTheirGroups() throws Exception {
        JunkCleanTest.grantAccess();
        // 1 << 20 is 1,048,576 bytes; the two Movies files sit exactly at and one byte under 10
        // MiB.
        long mib = 1L << 20;
        JunkCleanTest.write("Movies/exact.mp4", 10 * mib);
        JunkCleanTest.write("Movies/under.mp4", 10 * mib - 1);
        JunkCleanTest.write("Movies/old.bin", 20 * mib);
        JunkCleanTest.write("Download/huge.mp4", 30 * mib);
        AppDriver driver = new AppDriver();
        Activity screen = driver.start(new Intent(RuntimeEnvironment.getApplication(), ActivityAdvancedCleaning.class));
        driver.run(Duration.ofSeconds(7));
        // Each group's value is expected as the text right after its label in view order.
        List<String> texts = AppDriver.texts(screen);
        // Exactly 10 MiB here means only exact.mp4 counts: under.mp4, old.bin and huge.mp4 are all
        // left out.
        assertEquals(size(10 * mib), texts.get(texts.indexOf("Big files") + 1));
        assertEquals(size(20 * mib), texts.get(texts.indexOf("Ad cache") + 1));
        assertEquals(size(30 * mib), texts.get(texts.indexOf("Downloads") + 1));
    }

    @Test
    public void aLargeLogFileIsCountedAsJunkOnlyNotAlsoAsABigFile() throws Exception {
        JunkCleanTest.grantAccess();
        long mib = 1L << 20;
        JunkCleanTest.write("Logs/app.log", 12 * mib);
        AppDriver driver = new AppDriver();
        Activity screen = driver.start(new Intent(RuntimeEnvironment.getApplication(), ActivityAdvancedCleaning.class));
        driver.run(Duration.ofSeconds(7));
        List<String> texts = AppDriver.texts(screen);
        assertEquals(size(12 * mib), texts.get(texts.indexOf("Ad cache") + 1));
        // Zero big files shows the 12 MiB log is not counted a second time.
        assertEquals(size(0), texts.get(texts.indexOf("Big files") + 1));
    }

    /**
     * Uses the app's own formatter so the expected strings match the screen text exactly.
     */
    private static String size(double bytes) {
        return SizeFormatter.formatSizeWithUnit(bytes, RuntimeEnvironment.getApplication());
    }
}
