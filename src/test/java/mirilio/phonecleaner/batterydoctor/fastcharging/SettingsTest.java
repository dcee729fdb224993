/*
 * Walks the settings screen from the main screen and checks what each row does. Three options are
 * toggled by tapping their rows, and the test compares against states read beforehand, so it holds
 * whatever the defaults are. It then checks the database keys, the font flag copied into the
 * FONT_CONFIG preferences, and the switches again after settings is reopened. The share, feedback,
 * rate, language, policy and about rows are checked for the intent or screen they start, and a
 * fresh launch must show the battery temperature in Fahrenheit. A second test checks that feedback
 * with no mail app leaves settings open.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.bellafen.BatteryDatabase;
import mirilio.phonecleaner.batterydoctor.fastcharging.activity.ActivityAppInfoView;
import mirilio.phonecleaner.batterydoctor.fastcharging.activity.ActivityLanguage;
import mirilio.phonecleaner.batterydoctor.fastcharging.activity.ActivityPolicyView;
import mirilio.phonecleaner.batterydoctor.fastcharging.activity.ActivitySetting;

/** Settings: each switch is kept under its database key and read back; each row opens what it names. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    @Test
    public void switchesAreKeptAndRowsOpenTheirScreens() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A battery at 35.0 C, as the system broadcasts it.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 60).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 350));
        AppDriver driver = new AppDriver();
        // launchToMain may return before the main screen is up, so mainScreen waits further for
        // CleanMaxActivity.
        Activity main = mainScreen(driver, driver.launchToMain());
        Activity settings = open(driver, main, R.id.btn_tools_setting);
        assertEquals(ActivitySetting.class, settings.getClass());

        // States are read before any tap, so the checks below expect the opposite of whatever the
        // defaults were.
        boolean smart = checked(settings, R.id.sw_monitor_charging);
        boolean history = checked(settings, R.id.sw_charging_history);
        boolean font = checked(settings, R.id.sw_font);
        tap(driver, settings, R.id.btn_monitor_charging);
        tap(driver, settings, R.id.btn_charging_history);
        tap(driver, settings, R.id.btn_font);
        // Choosing the Fahrenheit row must clear the Celsius key.
        tap(driver, settings, R.id.view_temperature_unit_f);
        BatteryDatabase database = new BatteryDatabase(app);
        assertEquals(!smart, database.getBoolean("KEY_SETTING_SMART_CHARGING_ENABLE"));
        assertEquals(!history, database.getBoolean("KEY_SETTING_CHARGING_HISTORY_ENABLE"));
        assertEquals(!font, database.getBoolean("KEY_SETTING_SYSTEM_FONT"));
        assertFalse(database.getBoolean("KEY_SETTING_TEMP_UNIT_CELSIUS"));
        database.closeDatabase();
        // The font flag must also be in the FONT_CONFIG shared preferences; the default passed is
        // the old value, so a missing key fails the check.
        assertEquals(!font, app.getSharedPreferences("FONT_CONFIG", 0).getBoolean("KEY_SETTING_SYSTEM_FONT", font));

        settings.findViewById(R.id.btn_share_app).performClick();
        // peekNextStartedActivity reads the started intent without taking it off Robolectric's
        // queue.
        Intent share = shadowOf(settings).peekNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + app.getPackageName()));
        driver.run(Duration.ofMillis(1100));
        settings.findViewById(R.id.btn_card_feed_back).performClick();
        Intent mail = shadowOf(settings).peekNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getDataString().startsWith("mailto:"));
        driver.run(Duration.ofMillis(1100));

        tap(driver, settings, R.id.btn_card_rate_app);
        // The rate row shows a dialog with its star view visible; the dialog is dismissed so it
        // does not stay over the next screens.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.view_star).getVisibility());
        ShadowDialog.getLatestDialog().dismiss();

        Activity language = open(driver, settings, R.id.btn_setting_language);
        assertEquals(ActivityLanguage.class, language.getClass());
        back(driver, language);

        Activity policy = open(driver, settings, R.id.btn_privacy_policy);
        assertEquals(ActivityPolicyView.class, policy.getClass());
        // Offline, the page load fails as the web view reports it.
        WebView web = policy.findViewById(R.id.policy_view);
        // The error is handed straight to the web view's client, and the page must then show its
        // no-connection view.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_INTERNET_DISCONNECTED",
                "https://privacy.example/privacy-policy");
        assertEquals(View.VISIBLE, policy.findViewById(R.id.tv_no_connection).getVisibility());
        back(driver, policy);

        Activity about = open(driver, settings, R.id.btn_about);
        assertEquals(ActivityAppInfoView.class, about.getClass());
        // The about screen shows the version name and code as "V. name ( code )"; this build's are
        // 1.0 and 1.
        assertEquals("V. 1.0 ( 1 )", ((TextView) about.findViewById(R.id.tv_app_ver)).getText().toString());

        // Read back: settings opened again shows the kept switches; the next start shows the battery in F.
        back(driver, about);
        // Backing out of about and then settings returns to the main screen, whose button then
        // opens a new settings instance.
        back(driver, settings);
        Activity again = open(driver, main, R.id.btn_tools_setting);
        assertEquals(!smart, checked(again, R.id.sw_monitor_charging));
        assertEquals(!history, checked(again, R.id.sw_charging_history));
        assertEquals(!font, checked(again, R.id.sw_font));
        driver.finishAllBut(null);
        // This second launch starts from no open screens and must read the kept temperature unit.
        Activity next = mainScreen(driver, driver.launchToMain());
        // The broadcast's 350 is in tenths of a degree, so 35.0 C converts as 35 × 9 / 5 + 32 =
        // 95.
        assertEquals("95°F", ((TextView) next.findViewById(R.id.tv_battery_level)).getText().toString());
    }

    @Test
    public void feedbackWithoutEmailAppKeepsSettingsOpen() throws Exception {
        AppDriver driver = new AppDriver();
        Activity main = mainScreen(driver, driver.launchToMain());
        Activity settings = open(driver, main, R.id.btn_tools_setting);
        assertEquals(ActivitySetting.class, settings.getClass());
        // No app on this device handles mailto:, so the system refuses to start the intent.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        settings.findViewById(R.id.btn_card_feed_back).performClick();
        driver.run(Duration.ofMillis(1100));
        assertFalse(settings.isFinishing());
        driver.finishAllBut(null);
    }

    private static boolean checked(Activity screen, int id) {
        // The id must name a CompoundButton such as a switch; any other view throws
        // ClassCastException.
        return ((CompoundButton) screen.findViewById(id)).isChecked();
    }

    private static void back(AppDriver driver, Activity screen) throws Exception {
        // Back is pressed on the activity itself, then 1100 ms pass, and the screen must be
        // finishing afterwards.
        screen.onBackPressed();
        driver.run(Duration.ofMillis(1100));
        assertTrue(screen.isFinishing());
    }

    private static void tap(AppDriver driver, Activity screen, int id) throws Exception {
        screen.findViewById(id).performClick();
        // Every tap waits 1100 ms, so click handlers and any screen they start have run before the
        // next check.
        driver.run(Duration.ofMillis(1100));
    }

    /** The main screen, waiting a little longer than launchToMain on a busy machine. */
    static Activity mainScreen(AppDriver driver, Activity screen) throws Exception {
        // Up to 20 more waits of 500 ms, 10 s in all, until CleanMaxActivity is on top; otherwise
        // the assert names the screen found instead.
        for (int i = 0; i < 20 && !(screen instanceof CleanMaxActivity); i++) screen = driver.run(Duration.ofMillis(500));
        assertTrue("main screen, not " + screen, screen instanceof CleanMaxActivity);
        return screen;
    }

    /** Clicks a view and waits until the screen it opens is on top. */
    static Activity open(AppDriver driver, Activity screen, int id) throws Exception {
        screen.findViewById(id).performClick();
        Activity top = driver.run(Duration.ofMillis(1000));
        // After the first second, up to 12 more 500 ms steps (6 s) are taken while the old screen
        // is still on top.
        for (int i = 0; i < 12 && top == screen; i++) top = driver.run(Duration.ofMillis(500));
        // One last 500 ms run gives the returned activity, which may still be the old screen, so
        // callers check its class.
        return driver.run(Duration.ofMillis(500));
    }
}
