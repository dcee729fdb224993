/*
 * Robolectric test of the first-launch language choice and its persistence. After launch it polls
 * until the language screen is on top. It picks German, then French, checking that the selection
 * moves from one button to the other, and confirms. The choice must then appear in three places:
 * the KEY_LANGUAGE pref, the JVM default locale and the main screen's resource configuration. All
 * screens are then finished and the app relaunched, which must pass through the splash straight to
 * the main screen, still in French.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Locale;

import ads3.AppPrefs;
import mirilio.phonecleaner.batterydoctor.fastcharging.activity.ActivityLanguage;

/** First start: two picks on the language screen, the second one confirmed, kept and applied; the next start skips it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LanguageTest {

    @Test
    public void firstStartPicksLanguageAndNextStartSkipsIt() throws Exception {
        AppDriver driver = new AppDriver();
        driver.launch();
        Activity language = driver.run(Duration.ofSeconds(10));
        // After the first 10 s run, this allows up to 20 more steps of 500 ms, about 10 s, for the
        // language screen to come up.
        for (int i = 0; i < 20 && !(language instanceof ActivityLanguage); i++) language = driver.run(Duration.ofMillis(500));
        assertEquals(ActivityLanguage.class, language.getClass());

        language.findViewById(R.id.btn_de).performClick();
        // The 700 ms run after each pick lets the click's effects settle before isSelected is
        // read.
        driver.run(Duration.ofMillis(700));
        assertTrue(language.findViewById(R.id.btn_de).isSelected());
        language.findViewById(R.id.btn_fr).performClick();
        driver.run(Duration.ofMillis(700));
        assertFalse(language.findViewById(R.id.btn_de).isSelected());
        assertTrue(language.findViewById(R.id.btn_fr).isSelected());
        language.findViewById(R.id.btn_confirm).performClick();

        Activity main = mainScreen(driver, driver.run(Duration.ofSeconds(6)));
        assertEquals("fr", AppPrefs.getStringWithDefault("KEY_LANGUAGE", "NA"));
        assertEquals("fr", Locale.getDefault().getLanguage());
        assertEquals("fr", main.getResources().getConfiguration().getLocales().get(0).getLanguage());

        // The next start: the launcher goes straight to the main screen.
        driver.finishAllBut(null);
        // launch returns the first screen, which must be the splash; only then is the clock run on
        // toward the main screen.
        Activity splash = driver.launch();
        assertEquals(SplashScreenActivity.class, splash.getClass());
        Activity next = mainScreen(driver, driver.run(Duration.ofSeconds(10)));
        assertEquals("fr", next.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    /** The main screen, waiting a little longer than launchToMain on a busy machine. */
    private static Activity mainScreen(AppDriver driver, Activity screen) throws Exception {
        // Up to 20 extra steps of 500 ms, about 10 s. The assertion message names the screen
        // actually on top if the main screen never arrives.
        for (int i = 0; i < 20 && !(screen instanceof CleanMaxActivity); i++) screen = driver.run(Duration.ofMillis(500));
        assertTrue("main screen, not " + screen, screen instanceof CleanMaxActivity);
        return screen;
    }
}
