/*
 * Drives the old battery screens through AppDriver under Robolectric: the optimize screen reached
 * from the old home screen, the old charging settings, and the tips reached from the battery hub.
 * Each test makes its own AppDriver, opens screens by clicking their buttons, and lets simulated
 * time pass with run or runUntil before it reads views, private fields, shadows or PrefsStore. The
 * optimize test reaches the old home screen through OldHomeScreenTest.openFromNotification. It
 * uses the local install helper to register fake packages, so the screen has both user and system
 * apps to sort.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;

import com.kyleduo.switchbutton.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mirilio.phonecleaner.batterydoctor.fastcharging.battery.ActivityBattery;
import mirilio.phonecleaner.batterydoctor.fastcharging.battery.ActivityBatteryOptimize;
import mirilio.phonecleaner.batterydoctor.fastcharging.battery.ActivityChargingSetting;
import mirilio.phonecleaner.batterydoctor.fastcharging.data.PrefsStore;
import mirilio.phonecleaner.batterydoctor.fastcharging.model.AppItem;
import mirilio.phonecleaner.batterydoctor.fastcharging.tips.BatteryTipsActivity;

/** The old battery screens: battery optimize (from the old home screen), the old charging settings, the tips. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OldBatteryScreensTest {

    @Test
    public void batteryOptimizeStopsUserAppsAndRemembersTheTime() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // One system app and two user apps; only the two user apps are expected in the list
        // further down.
        install(app, "com.android.phone", "Phone", true);
        install(app, "com.example.notes", "Notes", false);
        install(app, "com.example.radio", "Radio", false);
        AppDriver driver = new AppDriver();
        Activity home = OldHomeScreenTest.openFromNotification(driver);
        // Taken before the click, so the time the screen stores must fall between this and the
        // moment it is read back.
        long before = System.currentTimeMillis();
        home.findViewById(R.id.btn_battery_optimize).performClick();
        // run returns the activity on top after the wait, which here must be the screen the button
        // started.
        Activity screen = driver.run(Duration.ofSeconds(1));
        assertEquals(ActivityBatteryOptimize.class, screen.getClass());
        String done = app.getString(R.string.your_battery_has_been_optimised);
        View results = screen.findViewById(R.id.sub_view_results_information);
        // Polls in 500 ms steps, at most 60 times (30 s of simulated time), until the results
        // panel shows; the assertion after it fails if the scan never finishes.
        for (int i = 0; i < 60 && results.getVisibility() != View.VISIBLE; i++) driver.run(Duration.ofMillis(500));
        assertTrue(AppDriver.texts(screen).contains(done));

        // The user apps are listed (not the system one) and the system is asked to stop background processes,
        // the last one asked being the last installed app.
        List<String> listed = new ArrayList<>();
        // appItems is a private field of the screen, read by reflection; its order gives the
        // expected order Notes, Radio.
        for (AppItem item : ReflectionHelpers.<List<AppItem>>getField(screen, "appItems")) listed.add(item.name);
        assertEquals(Arrays.asList("Notes", "Radio"), listed);
        ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        assertEquals("com.example.radio", shadowOf(manager).getBackgroundPackage());
        // The stored value is compared with the bounds taken before the click and after the check.
        long stored = new PrefsStore(app).getLong("COLUMN_TIME_BATTERY_OPTIMIZE");
        assertTrue(stored >= before && stored <= System.currentTimeMillis());

        // Opened again within 5 minutes: optimised at once, no scan.
        screen.finish();
        // Lets the finished screen be torn down before the same button is clicked again.
        driver.run(Duration.ofSeconds(1));
        home.findViewById(R.id.btn_battery_optimize).performClick();
        Activity again = driver.run(Duration.ofSeconds(1));
        assertEquals(ActivityBatteryOptimize.class, again.getClass());
        // A second instance, not the finished one brought back.
        assertTrue(again != screen);
        // Waits at most 20 × 500 ms = 10 s for the message.
        for (int i = 0; i < 20 && !AppDriver.texts(again).contains(done); i++) driver.run(Duration.ofMillis(500));
        assertTrue(AppDriver.texts(again).contains(done));
        // The scanning view stays hidden on the fast path.
        assertEquals(View.GONE, again.findViewById(R.id.view_battery_optimize).getVisibility());
    }

    @Test
    public void oldChargingSettingsKeepTheirSwitches() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppDriver driver = new AppDriver();
        driver.launchToMain();
        Activity screen = driver.start(new Intent(app, ActivityChargingSetting.class));
        driver.run(Duration.ofSeconds(1));
        // The reminder's starting state is read first, so the test holds whatever its default is;
        // after one click it must come back flipped.
        boolean reminder = ((SwitchButton) screen.findViewById(R.id.sw_fully_charged_notification)).isChecked();
        screen.findViewById(R.id.btn_fully_charged_notification).performClick();
        // The charging-mode switches follow only while super fast charging is on.
        screen.findViewById(R.id.btn_charging_mode_wifi).performClick();
        // Super fast charging is still off here, so the Wi-Fi click must leave its switch
        // unchecked.
        assertTrue(!((SwitchButton) screen.findViewById(R.id.sw_charging_mode_wifi)).isChecked());
        screen.findViewById(R.id.btn_super_fast_charging).performClick();
        // Lets the switch's change settle before the Wi-Fi row is clicked again.
        driver.run(Duration.ofMillis(600));
        screen.findViewById(R.id.btn_charging_mode_wifi).performClick();
        screen.finish();
        // Finishing and waiting makes the reopened screen read every switch from stored state
        // rather than from the old views.
        driver.run(Duration.ofSeconds(1));

        Activity reopened = driver.start(new Intent(app, ActivityChargingSetting.class));
        driver.run(Duration.ofSeconds(1));
        assertEquals(!reminder, ((SwitchButton) reopened.findViewById(R.id.sw_fully_charged_notification)).isChecked());
        assertTrue(((SwitchButton) reopened.findViewById(R.id.sw_super_fast_charging)).isChecked());
        // The Wi-Fi click made after super fast charging came on is the one that must persist.
        assertTrue(((SwitchButton) reopened.findViewById(R.id.sw_charging_mode_wifi)).isChecked());
    }

    @Test
    public void tipsOpenFromTheBatteryHub() throws Exception {
        AppDriver driver = new AppDriver();
        Activity main = driver.launchToMain();
        main.findViewById(R.id.btn_tools_battery).performClick();
        Activity hub = driver.runUntil(ActivityBattery.class, Duration.ofSeconds(5));
        assertEquals(ActivityBattery.class, hub.getClass());
        // Lets 1.1 s of pending work run on the hub before the tips button is pressed.
        driver.run(Duration.ofMillis(1100));
        hub.findViewById(R.id.btn_battery_tips).performClick();
        Activity tips = driver.runUntil(BatteryTipsActivity.class, Duration.ofSeconds(5));
        assertEquals(BatteryTipsActivity.class, tips.getClass());
        String[] all = tips.getResources().getStringArray(R.array.battery_tips);
        // Every entry of the tips array must be shown somewhere on the screen; extra texts are
        // allowed.
        assertTrue(AppDriver.texts(tips).containsAll(Arrays.asList(all)));
    }

    /**
     * Registers a fake package with the shadow package manager under the given label; system sets
     * FLAG_SYSTEM, which is how the optimize screen is expected to tell system apps from user
     * apps.
     */
    private static void install(Context app, String pkg, String label, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(app.getPackageManager()).installPackage(info);
    }
}
