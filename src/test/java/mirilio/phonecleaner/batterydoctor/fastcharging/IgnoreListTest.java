/*
 * Installs two fake packages and starts ActivityIgnoreApp directly. btn_add opens the picker list,
 * where tapping the row of "maps" stores its package in PrefsStore. All screens are then finished
 * and the screen is started again, so the count and the list come from what was stored. Tapping
 * the row there removes the app and sets the count to 0. tapRow finds a row by its shown label,
 * and the @After method closes any screen left open.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import mirilio.phonecleaner.batterydoctor.fastcharging.activity.ActivityIgnoreApp;
import mirilio.phonecleaner.batterydoctor.fastcharging.data.PrefsStore;

/** The ignore list, started by explicit intent as the system would: an app is added, kept, then removed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IgnoreListTest {

    /** Taps the row's add / remove button of the app with the given label. */
    private static void tapRow(RecyclerView list, String label) {
        // Scans only attached rows and taps the first whose label matches exactly.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (label.equals(((TextView) list.getChildAt(i).findViewById(R.id.tv_app_name)).getText().toString())) {
                list.getChildAt(i).findViewById(R.id.btn_app_action).performClick();
                return;
            }
        }
        // Thrown when no attached row shows the label, so a missing app fails the test instead of
        // passing silently.
        throw new AssertionError(label + " not listed");
    }

    /**
     * Stays null if the test fails before creating it; closeScreens checks for that.
     */
    private AppDriver driver;

    /** No screen of this test outlives it (a later test's night-mode change would recreate it). */
    @After
    public void closeScreens() throws Exception {
        if (driver != null) driver.finishAllBut(null);
    }

    @Test
    public void addsKeepsAndRemovesAnApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (String pkg : new String[] {"com.example.maps", "com.example.notes"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.versionName = "1.0";
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            // The label is the text after the last dot, so the rows read "maps" and "notes".
            info.applicationInfo.nonLocalizedLabel = pkg.substring(pkg.lastIndexOf('.') + 1);
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        driver = new AppDriver();
        Activity screen = driver.start(new Intent(app, ActivityIgnoreApp.class));
        driver.run(Duration.ofSeconds(2));
        screen.findViewById(R.id.btn_add).performClick();
        driver.run(Duration.ofSeconds(1));
        tapRow(screen.findViewById(R.id.list_view_app), "maps");
        driver.run(Duration.ofMillis(500));
        // The store must hold exactly one package, the maps one.
        assertEquals(1, new PrefsStore(app).getPackages().size());
        assertTrue(new PrefsStore(app).getPackages().contains("com.example.maps"));
        // Finishing every screen makes the reopened screen read its state back from PrefsStore.
        driver.finishAllBut(null);

        Activity reopened = driver.start(new Intent(app, ActivityIgnoreApp.class));
        driver.run(Duration.ofSeconds(2));
        assertEquals("1", ((TextView) reopened.findViewById(R.id.tv_app_count)).getText().toString());
        // list_view holds the ignored apps, where the row button removes the app; the picker used
        // list_view_app.
        tapRow(reopened.findViewById(R.id.list_view), "maps");
        driver.run(Duration.ofMillis(500));
        assertEquals("0", ((TextView) reopened.findViewById(R.id.tv_app_count)).getText().toString());
        assertFalse(new PrefsStore(app).getPackages().contains("com.example.maps"));
    }
}
