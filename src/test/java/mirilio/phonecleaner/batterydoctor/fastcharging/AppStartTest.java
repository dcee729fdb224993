package mirilio.phonecleaner.batterydoctor.fastcharging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

import ads3.AppPrefs;
import mirilio.phonecleaner.batterydoctor.fastcharging.activity.ActivityLanguage;

/**
 * The start command (README): the app starts from its launcher entry, runs its splash, takes the language screen on the
 * first run (English, confirmed) and reaches the main screen, whose name and texts are printed and whose picture is
 * saved as target/app-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void launcherReachesMainScreenThroughLanguageOnFirstRun() throws Exception {
        AppDriver driver = new AppDriver();
        Activity splash = driver.launch();
        assertEquals(SplashScreenActivity.class, splash.getClass());

        Activity screen = driver.runUntil(ActivityLanguage.class, Duration.ofSeconds(40));
        assertEquals(ActivityLanguage.class, screen.getClass());
        screen.findViewById(R.id.btn_en).performClick();
        screen.findViewById(R.id.btn_confirm).performClick();

        Activity main = driver.runUntil(CleanMaxActivity.class, Duration.ofSeconds(30));
        assertEquals(CleanMaxActivity.class, main.getClass());
        assertEquals("en", AppPrefs.getStringWithDefault("KEY_LANGUAGE", "NA"));
        // Each screen is started once: the splash and the language screen are gone, one main screen is up.
        driver.run(Duration.ofSeconds(1));
        assertEquals(java.util.Collections.singletonList(main), driver.screens());

        System.out.println("Reached " + main.getClass().getName());
        for (String text : AppDriver.texts(main)) System.out.println("  " + text);
        File picture = new File("target/app-start.png");
        AppDriver.screenshot(main, picture);
        System.out.println("Screenshot: " + picture.getAbsolutePath());
        assertTrue(picture.length() > 0);
    }
}
