package mirilio.phonecleaner.batterydoctor.fastcharging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import ads2.AppOpenManager;
import ads3.AppPrefs;
import app.ads.AdsApplication;

/**
 * The app's Application: Robolectric creates CleanMAXApp from the manifest and runs its onCreate; it keeps the junk and
 * cache lists for 10 minutes after they are set, and the temp list until it is cleared.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// The app's own clock reads go through Robolectric's clock, so ten minutes can pass without waiting them out.
@Config(instrumentedPackages = "mirilio.phonecleaner.batterydoctor.fastcharging")
public class CleanMAXAppTest {

    @Test
    public void startsAndExpiresItsListsAfterTenMinutes() {
        CleanMAXApp app = (CleanMAXApp) RuntimeEnvironment.getApplication();
        assertSame(app, AdsApplication.getInstance());
        assertNotNull(app.adManager);
        assertSame(app.adManager, AppOpenManager.getInstance());
        assertEquals(4, AppPrefs.getIntWithDefault("font_setting_size", -1));

        app.setJunkItems(new ArrayList<>(Arrays.asList("junk.log")));
        app.setCacheItems(new ArrayList<>(Arrays.asList("cache.tmp")));
        app.setTempItems(new ArrayList<>(Arrays.asList("temp.bin")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9));
        assertEquals(1, app.getJunkItems().size());
        assertEquals(1, app.getCacheItems().size());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertTrue(app.getCacheItems().isEmpty());
        assertTrue(app.getJunkItems().isEmpty());
        assertEquals(1, app.getTempItems().size());
        app.clearAllItems();
        assertTrue(app.getTempItems().isEmpty());
    }
}
