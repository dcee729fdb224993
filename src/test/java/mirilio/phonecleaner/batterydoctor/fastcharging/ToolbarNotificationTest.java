/*
 * Drives the app from its main screen through settings to the toolbar-notification screen and
 * picks an icon type and the dark theme there. It then checks both the values stored in
 * BatteryDatabase and the notification posted with id 1000. The app's service is started by hand
 * from the intent the main screen issued, before any choice is made, so that its code runs during
 * the rest of the test.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import app.bellafen.BatteryDatabase;
import mirilio.phonecleaner.batterydoctor.fastcharging.activity.ActivityNotificationToolbar;
import mirilio.phonecleaner.batterydoctor.fastcharging.service.MiriLioService;

/** Notification toolbar: an icon type and a theme picked in its screen rebuild the service's notification 1000. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolbarNotificationTest {

    @Test
    public void iconAndThemeRebuildToolbarNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppDriver driver = new AppDriver();
        Activity main = SettingsTest.mainScreen(driver, driver.launchToMain());
        // The system runs the service the main screen started.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MiriLioService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records startService calls, so the service is built, created and sent
        // one start command here, with no flags and start id 1.
        Robolectric.buildService(MiriLioService.class, started).create().startCommand(0, 1);

        Activity settings = SettingsTest.open(driver, main, R.id.btn_tools_setting);
        Activity toolbar = SettingsTest.open(driver, settings, R.id.btn_setting_toolbar_notification);
        assertEquals(ActivityNotificationToolbar.class, toolbar.getClass());

        toolbar.findViewById(R.id.btn_type_icon).performClick();
        // Each click gets 300 ms of driver time before the next step.
        driver.run(Duration.ofMillis(300));
        toolbar.findViewById(R.id.btn_themes_dark).performClick();
        driver.run(Duration.ofMillis(300));

        BatteryDatabase database = new BatteryDatabase(app);
        // Both clicks are expected to have turned the toolbar notification on and stored 2 as both
        // the icon type and the theme type.
        assertTrue(database.getBoolean("KEY_ENABLE_NOTIFY_TOOLBAR"));
        assertEquals(2, database.getInt("KEY_NOTIFICATION_ICON_TYPE"));
        assertEquals(2, database.getInt("KEY_NOTIFICATION_THEME_TYPE"));
        database.closeDatabase();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The shadow returns the notification last posted under id 1000, or null if none was
        // posted.
        Notification notification = shadowOf(nm).getNotification(1000);
        assertNotNull(notification);
        assertEquals(R.drawable.icon_clean, notification.getSmallIcon().getResId());
        // Layout ids are read from the RemoteViews, so these two checks tie the stored icon and
        // theme choice to the layout pair the notification was built with.
        assertEquals(R.layout.view_notification_toolbar_12, notification.contentView.getLayoutId());
        assertEquals(R.layout.view_notification_toolbar_12_big, notification.bigContentView.getLayoutId());
    }
}
