package mirilio.phonecleaner.batterydoctor.fastcharging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import mirilio.phonecleaner.batterydoctor.fastcharging.activity.ActivityMemoryBoost;
import mirilio.phonecleaner.batterydoctor.fastcharging.data.PrefsStore;

/** The old memory boost, from the old cleaner screen: scan, boost, result, time kept; a second run says it was just done. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MemoryBoostTest {

    /** User apps on the device, with labels and icons. */
    static void installApps(Application app, String... packages) {
        for (String pkg : packages) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            info.applicationInfo.nonLocalizedLabel = pkg.substring(pkg.lastIndexOf('.') + 1);
            shadowOf(app.getPackageManager()).installPackage(info);
            shadowOf(app.getPackageManager()).setApplicationIcon(pkg, new ColorDrawable(Color.BLUE));
        }
    }

    /** The old cleaner screen (as its notification opens it), then one of its buttons; the screen that button opens. */
    static Activity openFromOldCleaner(AppDriver driver, int button) throws Exception {
        // The scan rings restart themselves for as long as the screen lives: frames come with the clock (driver.run)
        // rather than all at once, or settling the new screen would never end.
        ShadowChoreographer.setPaused(true);
        Activity cleaner = driver.start(new Intent(RuntimeEnvironment.getApplication(), ActivityPhoneCleaner.class));
        driver.run(Duration.ofSeconds(1));
        cleaner.findViewById(button).performClick();
        return driver.run(Duration.ofSeconds(1));
    }

    static boolean resultShown(Activity screen, int message) {
        return screen.findViewById(R.id.sub_view_results_information).getVisibility() == View.VISIBLE
                && screen.getString(message).equals(((TextView) screen.findViewById(R.id.tv_clean_junk_done_info)).getText().toString());
    }

    private AppDriver driver;

    /** No screen of this test outlives it. */
    @After
    public void closeScreens() throws Exception {
        if (driver != null) driver.finishAllBut(null);
    }

    @Test
    public void boostsShowsResultAndKeepsItsTime() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        installApps(app, "com.example.maps", "com.example.notes", "com.example.chat", "com.example.music");
        driver = new AppDriver();
        Activity boost = openFromOldCleaner(driver, R.id.btn_memory_boost);
        assertEquals(ActivityMemoryBoost.class, boost.getClass());
        // The screen may have been recreated once for the stored night mode: the top screen is the live one.
        boost = driver.run(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, boost.findViewById(R.id.view_ram_scan_done).getVisibility());
        boost.findViewById(R.id.btn_boost_now).performClick();
        driver.run(Duration.ofSeconds(14));
        int message = R.string.crash_app_after_delete_description_below;
        assertTrue(AppDriver.texts(boost).toString(), resultShown(boost, message));
        float done = new PrefsStore(app).getFloat("COLUMN_TIME_MEMORY_BOOST");
        assertTrue(Math.abs(System.currentTimeMillis() - done) < 300_000);

        driver.finishAllBut(null);
        Activity again = openFromOldCleaner(driver, R.id.btn_memory_boost);
        again = driver.run(Duration.ofMillis(500));
        assertEquals(View.GONE, again.findViewById(R.id.view_bg_ram_scanning).getVisibility());
        assertTrue(resultShown(again, message));
        driver.finishAllBut(null);
    }
}
