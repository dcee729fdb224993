/*
 * Drives the app from the main screen to the alarm settings, sets the three thresholds and picks a
 * sound, then reads them back from BatteryDatabase. It then starts MiriLioService and feeds it
 * battery broadcasts built by BatteryMonitorTest.battery, checking for a notification id after
 * each threshold is crossed and checking the data source of the service's player. The order
 * matters: the settings are saved before the service is started. The low alarm is checked at 15 %
 * and cancelled before the 14 % broadcast, which must not raise it again.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import app.bellafen.BatteryDatabase;
import mirilio.phonecleaner.batterydoctor.fastcharging.batteryalarm.AlarmSettingActivity;
import mirilio.phonecleaner.batterydoctor.fastcharging.batteryalarm.AlarmSoundPickerActivity;
import mirilio.phonecleaner.batterydoctor.fastcharging.service.MiriLioService;
import mirilio.phonecleaner.batterydoctor.fastcharging.view.indicatorseekbar.IndicatorSeekBar;

/**
 * Battery hub -> alarms: the full reminder (90 %, with a sound picked in the sound picker), the low alarm (15 %) and the
 * temperature alarm (42 C) are saved; the service then raises each once and plays the chosen sound.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BatteryAlarmTest {

    @Test
    public void alarmsAreSavedAndRaisedByTheService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A sticky broadcast at 60 %, unplugged, 30.0 °C and 3.9 V gives the screens a battery
        // state that crosses none of the thresholds set below.
        app.sendStickyBroadcast(BatteryMonitorTest.battery(60, 0, 300, 3900));
        // The device can play the app's sounds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // A sound opened from the app's assets is known by its place in the package.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        AppDriver driver = new AppDriver();
        Activity main = driver.launchToMain();
        main.findViewById(R.id.btn_tools_battery).performClick();
        Activity hub = driver.run(Duration.ofSeconds(3));
        hub.findViewById(R.id.btn_battery_full_alerts).performClick();
        Activity alarms = driver.run(Duration.ofSeconds(3));
        assertEquals(AlarmSettingActivity.class, alarms.getClass());

        ((IndicatorSeekBar) alarms.findViewById(R.id.seek_bar_battery)).setProgress(90);
        ((IndicatorSeekBar) alarms.findViewById(R.id.seek_bar_battery_low)).setProgress(15);
        ((IndicatorSeekBar) alarms.findViewById(R.id.seek_bar_battery_temp)).setProgress(42);
        // The thresholds are set directly on the seek bars before leaving for the picker; the
        // database asserts below show they are stored by the time the picker is closed.
        alarms.findViewById(R.id.btn_setting_alarm_sound).performClick();
        Activity picker = driver.run(Duration.ofSeconds(2));
        assertEquals(AlarmSoundPickerActivity.class, picker.getClass());
        ListView sounds = picker.findViewById(R.id.list_alarm_sound);
        // Row 0 of the sound list is the one the asserts below expect to be stored, as "Police"
        // with the file police.ogg.
        shadowOf(sounds).performItemClick(0);
        picker.findViewById(R.id.btn_back).performClick();
        // Back from the picker must return to the same settings instance, not a new one.
        assertEquals(alarms, driver.run(Duration.ofSeconds(1)));

        // A fresh BatteryDatabase on the application reads what the settings screen stored.
        BatteryDatabase database = new BatteryDatabase(app);
        assertEquals(90, database.getInt("KEY_FULL_REMINDER_LEVEL"));
        assertEquals(15, database.getInt("KEY_BATTERY_LOW_LEVEL"));
        assertEquals(42, database.getInt("KEY_BATTERY_TEMP_LEVEL"));
        assertEquals("Police", database.getString("KEY_FULL_REMINDER_ALARM_SOUND"));
        assertEquals("police.ogg", database.getString("KEY_FULL_REMINDER_ALARM_SOUND_PATH"));

        // The service, started by the main screen, follows the battery.
        MiriLioService service = ServiceTest.startService();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // 90 % on AC power matches the saved 90 % reminder level, while the temperature, 30.0 °C,
        // stays under the 42 threshold.
        ServiceTest.battery(driver, BatteryMonitorTest.battery(90, BatteryManager.BATTERY_PLUGGED_AC, 300, 4200));
        assertNotNull(shadowOf(notifications).getNotification(1102));
        // The expected source is built with the same offset transform as the player's, from the
        // asset offset of police.ogg, so a player opened on any other asset fails the compare.
        MediaPlayer player = ReflectionHelpers.getField(service, "alarmPlayer");
        // The service plays the picked sound (not the default one).
        assertEquals(DataSource.toDataSource("asset@" + app.getAssets().openFd("police.ogg").getStartOffset()),
                shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());

        // 15 % equals the saved low level and raises 1103; it is then cancelled so the 14 %
        // broadcast can show whether it is raised a second time.
        ServiceTest.battery(driver, BatteryMonitorTest.battery(15, 0, 300, 3700));
        assertNotNull(shadowOf(notifications).getNotification(1103));
        notifications.cancel(1103);
        ServiceTest.battery(driver, BatteryMonitorTest.battery(14, 0, 300, 3700));
        assertNull(shadowOf(notifications).getNotification(1103));

        // EXTRA_TEMPERATURE is in tenths of a degree, so 430 is 43.0 °C, above the 42 °C
        // threshold, while the level stays at 14.
        ServiceTest.battery(driver, BatteryMonitorTest.battery(14, 0, 430, 3700));
        assertNotNull(shadowOf(notifications).getNotification(1109));
        // stopSelf ends the service started for this test.
        service.stopSelf();
    }
}
