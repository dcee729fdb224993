/*
 * Drives the app-lock watcher end to end under Robolectric. The test grants overlay and
 * usage-stats access, installs two packages and writes the lock settings straight into
 * preferences. It then reaches the main screen, finds the queued start of MiriLioService and runs
 * the service by hand. The foreground helper fakes which app is in front by adding a usage-stats
 * bucket last used now, and each switch is followed by AppDriver runs that show whether
 * ActivityUnlockApp comes up. The clock is moved past the re-lock timeout only after the unlocked
 * visits.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import app.bellafen.BatteryDatabase;
import mirilio.phonecleaner.batterydoctor.fastcharging.appslock.ActivityUnlockApp;
import mirilio.phonecleaner.batterydoctor.fastcharging.service.MiriLioService;
import mirilio.phonecleaner.batterydoctor.fastcharging.view.PatternsUnlockView;

/**
 * The app-lock watcher: a locked app in the foreground gets the unlock screen (an app not locked never does); a wrong
 * pattern is refused, the right one lets the app through until the re-lock timeout.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLockWatcherTest {

    @Test
    public void lockedAppInForegroundAsksForThePattern() throws Exception {
        AppDriver driver = new AppDriver();
        Application app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        // The foreground app reaches the watcher only through UsageStatsManager buckets, so usage
        // access is set to allowed for this app's uid and package.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        AppLockSetupTest.install("com.example.chat", "Chatter");
        AppLockSetupTest.install("com.example.notes", "Notebook");
        // What the app keeps after the lock setup (AppLockSetupTest): the pattern 1-2-3-6, the watcher on, one app locked.
        BatteryDatabase prefs = new BatteryDatabase(app);
        // The stored pattern is one-based: 1236 matches the draw of dots 0, 1, 2, 5 further down,
        // each drawn index being one less than its stored digit.
        prefs.saveString("KEY_APP_LOCK_PASSWORD", "1236");
        prefs.saveBoolean("KEY_APP_LOCK_SERVICE", true);
        app.getSharedPreferences("locked_apps", 0).edit()
                .putStringSet("packages", java.util.Collections.singleton("com.example.chat")).commit();

        AppLockSetupTest.toMain(driver);
        // Started services are queued and read off one at a time. Others may come first, so the
        // loop skips them until MiriLioService's intent, and a null means it was never started.
        Intent service = shadowOf(app).getNextStartedService();
        while (service != null && !service.getComponent().getClassName().equals(MiriLioService.class.getName())) {
            service = shadowOf(app).getNextStartedService();
        }
        assertNotNull(service);
        // Robolectric only records a service start, so the service is built from that intent and
        // taken through onCreate and onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(MiriLioService.class, service).create().startCommand(0, 1);

        foreground(app, "com.example.notes");
        // For an app outside the locked set, whatever the driver returns after 700 ms must not be
        // the unlock activity.
        assertFalse(driver.run(Duration.ofMillis(700)) instanceof ActivityUnlockApp);

        foreground(app, "com.example.chat");
        Activity lock = driver.runUntil(ActivityUnlockApp.class, Duration.ofSeconds(5));
        assertTrue(String.valueOf(lock), lock instanceof ActivityUnlockApp);
        assertEquals("com.example.chat", lock.getIntent().getStringExtra("PACKAGE_LOCK"));
        // lockView is a private field of the activity, read by reflection; the pattern view and
        // mode buttons are looked up inside it.
        View lockView = ReflectionHelpers.getField(lock, "lockView");
        PatternsUnlockView pattern = lockView.findViewById(R.id.lock_view);
        if (lockView.findViewById(R.id.view_pattern_lock).getVisibility() != View.VISIBLE) {
            // Fingerprint first: the user switches to the pattern.
            lockView.findViewById(R.id.btn_pattern_view).performClick();
            driver.run(Duration.ofSeconds(1));
        }

        assertEquals(View.GONE, lockView.findViewById(R.id.tv_forgot_password).getVisibility());
        // A wrong pattern: the dots turn red, "forgot" shows, and the screen stays.
        AppLockSetupTest.draw(pattern, 0, 3, 6);
        // Dots 0, 3, 6 stand for 1-4-7, not the stored 1236, so the view's private error flag must
        // be set.
        assertTrue((Boolean) ReflectionHelpers.getField(pattern, "error"));
        // Vibrate is off (the default): drawing gives no haptic feedback.
        assertEquals(-1, shadowOf(pattern).lastHapticFeedbackPerformed());
        driver.run(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, lockView.findViewById(R.id.tv_forgot_password).getVisibility());
        assertFalse(lock.isFinishing());

        AppLockSetupTest.draw(pattern, 0, 1, 2, 5);
        assertFalse((Boolean) ReflectionHelpers.getField(pattern, "error"));
        // Waits in 300 ms steps, at most ten of them (3 s), for the unlock screen to finish after
        // the right pattern.
        for (int i = 0; i < 10 && !lock.isFinishing(); i++) driver.run(Duration.ofMillis(300));
        assertTrue(lock.isFinishing());
        // Let through: back to the app, and again after a visit elsewhere within the re-lock timeout (3 min by default).
        foreground(app, "com.example.chat");
        assertFalse(driver.run(Duration.ofMillis(700)) instanceof ActivityUnlockApp);
        foreground(app, "com.example.notes");
        driver.run(Duration.ofMillis(700));
        foreground(app, "com.example.chat");
        assertFalse(driver.run(Duration.ofMillis(700)) instanceof ActivityUnlockApp);

        // After the timeout the same app is asked again.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(3));
        // A short run follows the clock jump, then a switch away and back, so the return comes
        // after the 3 minutes.
        driver.run(Duration.ofMillis(200));
        foreground(app, "com.example.notes");
        driver.run(Duration.ofMillis(700));
        foreground(app, "com.example.chat");
        Activity again = driver.runUntil(ActivityUnlockApp.class, Duration.ofSeconds(5));
        // again != lock shows that a new unlock activity was started rather than the finished one.
        assertTrue(String.valueOf(again), again instanceof ActivityUnlockApp && again != lock);
        assertEquals("com.example.chat", again.getIntent().getStringExtra("PACKAGE_LOCK"));
    }

    private static void foreground(Application app, String pkg) {
        // Each call adds a daily bucket spanning the last five seconds with last use now.
        long now = System.currentTimeMillis();
        ShadowUsageStatsManager usage = shadowOf(app.getSystemService(UsageStatsManager.class));
        usage.addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName(pkg).setFirstTimeStamp(now - 5000).setLastTimeStamp(now).setLastTimeUsed(now).build());
    }
}
