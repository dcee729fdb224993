/*
 * Tests Back on the main screen through AppDriver and ShadowDialog. readyMain seeds app ops,
 * overlay and notification access, the notification permission and BatteryDatabase flags, so the
 * main screen opens without its feature guide. back presses Back, waits for the sheet dialog and
 * returns its view_dialog root, which click then searches. Each test picks a star, taps rate and
 * checks the intent peeked from the main activity. assertGoodbyeThenFinish checks the goodbye view
 * and then that the activity is finishing.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

import app.bellafen.BatteryDatabase;

/** Back on the main screen: online the rate / exit sheet (stars 4-5 the store, 1-3 the feedback mail); offline two Backs say goodbye. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExitAndRateTest {

    @Test
    public void highStarsOpenStoreThenExitFromSheet() throws Exception {
        AppDriver driver = new AppDriver();
        Activity main = readyMain(driver);

        View sheet = back(driver, main);
        click(driver, sheet, R.id.btn_star_5);
        sheet.findViewById(R.id.btn_rate).performClick();
        // peekNextStartedActivity reads the started intent without taking it off the queue.
        Intent store = shadowOf(main).peekNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + main.getPackageName(), store.getDataString());
        // Lets the sheet close before the next Back is pressed.
        driver.run(Duration.ofMillis(700));

        // Rated: the next Back asks only whether to exit.
        sheet = back(driver, main);
        assertEquals(View.GONE, sheet.findViewById(R.id.view_star).getVisibility());
        // With the stars hidden, this button is what confirms the exit.
        sheet.findViewById(R.id.btn_rate).performClick();
        assertGoodbyeThenFinish(driver, main);
    }

    @Test
    public void lowStarsSendFeedbackAndOfflineDoubleBackExits() throws Exception {
        AppDriver driver = new AppDriver();
        Activity main = readyMain(driver);

        View sheet = back(driver, main);
        click(driver, sheet, R.id.btn_star_2);
        sheet.findViewById(R.id.btn_rate).performClick();
        Intent mail = shadowOf(main).peekNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getDataString().startsWith("mailto:"));
        driver.run(Duration.ofMillis(700));

        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline, so Back takes the double-press path
        // instead of the sheet; the two presses are 300 ms apart.
        shadowOf(cm).setActiveNetworkInfo(null);
        main.onBackPressed();
        driver.run(Duration.ofMillis(300));
        main.onBackPressed();
        assertGoodbyeThenFinish(driver, main);
    }

    private static void assertGoodbyeThenFinish(AppDriver driver, Activity main) throws Exception {
        // The waits total 2.8 s: after 1 s the exit view must be visible with the goodbye text,
        // and after 1.8 s more the activity must be finishing.
        driver.run(Duration.ofMillis(1000));
        assertEquals(View.VISIBLE, main.findViewById(R.id.sub_view_exit_screen).getVisibility());
        assertTrue(AppDriver.texts(main).contains(main.getString(R.string.goodbye)));
        driver.run(Duration.ofMillis(1800));
        assertTrue(main.isFinishing());
    }

    private static View back(AppDriver driver, Activity main) throws Exception {
        main.onBackPressed();
        driver.run(Duration.ofMillis(700));
        // The latest dialog is taken as the sheet and must be showing after the 700 ms wait.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog.findViewById(R.id.view_dialog);
    }

    private static void click(AppDriver driver, View root, int id) throws Exception {
        root.findViewById(id).performClick();
        // 300 ms lets a star tap take effect before rate is pressed.
        driver.run(Duration.ofMillis(300));
    }

    /** A device where the app's permissions were granted and its feature guides done on an earlier run. */
    static Activity readyMain(AppDriver driver) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        int uid = android.os.Process.myUid();
        // Here the ops are set on the real manager, which Robolectric backs with its shadow.
        ops.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        ops.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        BatteryDatabase database = new BatteryDatabase(app);
        // KEY_VALUE_00 false and both skip flags true; the view_new_feature check below shows
        // these keep the guides hidden.
        database.saveBoolean("KEY_VALUE_00", false);
        database.saveBoolean("KEY_STATE_SKIP_NEW_FEATURE_1", true);
        database.saveBoolean("KEY_STATE_SKIP_NEW_FEATURE_2", true);
        // The database is closed before the app is launched.
        database.closeDatabase();
        Activity main = mainScreen(driver, driver.launchToMain());
        assertEquals(View.GONE, main.findViewById(R.id.view_new_feature).getVisibility());
        return main;
    }

    /** The main screen, waiting a little longer than launchToMain on a busy machine. */
    private static Activity mainScreen(AppDriver driver, Activity screen) throws Exception {
        // Up to 20 steps of 500 ms, ten more seconds beyond launchToMain, before the assert fails
        // with the screen actually reached.
        for (int i = 0; i < 20 && !(screen instanceof CleanMaxActivity); i++) screen = driver.run(Duration.ofMillis(500));
        assertTrue("main screen, not " + screen, screen instanceof CleanMaxActivity);
        return screen;
    }
}
