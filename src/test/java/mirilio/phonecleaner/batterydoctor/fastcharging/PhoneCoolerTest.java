package mirilio.phonecleaner.batterydoctor.fastcharging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import mirilio.phonecleaner.batterydoctor.fastcharging.activity.ActivityPhoneCooler;
import mirilio.phonecleaner.batterydoctor.fastcharging.data.PrefsStore;

/** The old phone cooler, from the old cleaner screen: scan, cool, result, time kept; a second run says it was just done. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneCoolerTest {

    private AppDriver driver;

    /** No screen of this test outlives it. */
    @After
    public void closeScreens() throws Exception {
        if (driver != null) driver.finishAllBut(null);
    }

    @Test
    public void coolsShowsResultAndKeepsItsTime() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MemoryBoostTest.installApps(app, "com.example.maps", "com.example.notes", "com.example.chat", "com.example.music");
        driver = new AppDriver();
        Activity cooler = MemoryBoostTest.openFromOldCleaner(driver, R.id.btn_phone_cooler);
        assertEquals(ActivityPhoneCooler.class, cooler.getClass());
        // The screen may have been recreated once for the stored night mode: the top screen is the live one.
        cooler = driver.run(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, cooler.findViewById(R.id.view_cpu_scan_done).getVisibility());
        cooler.findViewById(R.id.btn_cool_down_now).performClick();
        driver.run(Duration.ofSeconds(14));
        int message = R.string.excellent_successfully_cooled_down;
        assertTrue(AppDriver.texts(cooler).toString(), MemoryBoostTest.resultShown(cooler, message));
        float done = new PrefsStore(app).getFloat("COLUMN_TIME_COOL_DOWN");
        assertTrue(Math.abs(System.currentTimeMillis() - done) < 300_000);

        driver.finishAllBut(null);
        Activity again = MemoryBoostTest.openFromOldCleaner(driver, R.id.btn_phone_cooler);
        again = driver.run(Duration.ofMillis(500));
        assertEquals(View.GONE, again.findViewById(R.id.view_bg_cpu_scanning).getVisibility());
        assertTrue(MemoryBoostTest.resultShown(again, message));
        driver.finishAllBut(null);
    }
}
