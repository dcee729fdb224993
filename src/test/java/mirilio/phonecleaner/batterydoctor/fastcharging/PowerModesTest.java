/*
 * Walks the power-mode screens from the battery hub through one mode's whole life: the blank-name
 * check, creating a mode with Wi-Fi, brightness, timeout and sound choices, applying it, renaming
 * it and deleting it. Applying is checked in system state: Wi-Fi, the brightness and timeout
 * settings and the ringer mode, after grantWriteSettings and the notification policy shadow allow
 * the writes. The row helper scrolls the list so a position's views exist before they are clicked.
 * The list starts with three modes, grows to four and ends at three in both the list and the
 * database.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.shawnlin.numberpicker.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import mirilio.phonecleaner.batterydoctor.fastcharging.battery.ActivityCreatePowerMode;
import mirilio.phonecleaner.batterydoctor.fastcharging.battery.ActivityPowerMode;
import mirilio.phonecleaner.batterydoctor.fastcharging.view.indicatorseekbar.IndicatorSeekBar;

/** Battery hub -> power modes: create a mode, apply it to the system settings, edit it, delete it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PowerModesTest {

    @Test
    public void createApplyEditDeleteMode() throws Exception {
        AppDriver driver = new AppDriver();
        Activity main = driver.launchToMain();
        main.findViewById(R.id.btn_tools_battery).performClick();
        Activity hub = driver.run(Duration.ofSeconds(3));
        hub.findViewById(R.id.btn_settings_profiles).performClick();
        Activity modes = driver.run(Duration.ofSeconds(3));
        assertEquals(ActivityPowerMode.class, modes.getClass());
        RecyclerView list = modes.findViewById(R.id.recycler_view_power_mode);
        // Three modes exist before any is created.
        assertEquals(3, list.getAdapter().getItemCount());

        modes.findViewById(R.id.btn_add).performClick();
        Activity form = driver.run(Duration.ofSeconds(2));
        assertEquals(ActivityCreatePowerMode.class, form.getClass());
        // Done with an empty name must be refused with the fill-in message, leaving the form open.
        form.findViewById(R.id.btn_done).performClick();
        driver.run(Duration.ofMillis(600));
        assertTrue(AppDriver.texts(form).contains(form.getString(R.string.fill_in_mode_name)));

        ((EditText) form.findViewById(R.id.edt_power_mode_name)).setText("Night");
        form.findViewById(R.id.fl_wifi).performClick();
        form.findViewById(R.id.fl_brightness).performClick();
        // The brightness row opens a dialog; the latest dialog is that one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((IndicatorSeekBar) dialog.findViewById(R.id.seek_bar_brightness)).setProgress(40);
        dialog.findViewById(R.id.btn_ok).performClick();
        form.findViewById(R.id.fl_screen_time_out).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.number_picker)).setValue(2);
        dialog.findViewById(R.id.btn_ok).performClick();
        form.findViewById(R.id.btn_sound_off).performClick();
        form.findViewById(R.id.btn_done).performClick();
        driver.run(Duration.ofSeconds(1));
        // A valid Done closes the form and returns to the list, which grows to four.
        assertEquals(modes, driver.current());
        assertEquals(4, list.getAdapter().getItemCount());
        driver.run(Duration.ofMillis(600));

        // Applying the new mode with write-settings and notification policy access granted.
        grantWriteSettings();
        shadowOf((NotificationManager) modes.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationPolicyAccessGranted(true);
        // Position 3 is the fourth row, the mode just created; ticking it applies the mode.
        row(driver, list, 3).findViewById(R.id.check_box_item).performClick();
        WifiManager wifi = (WifiManager) modes.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        assertFalse(wifi.isWifiEnabled());
        // The 40 set on the seek bar is expected to arrive as 102, which is 40 percent of the
        // 0–255 brightness range.
        assertEquals(102, Settings.System.getInt(modes.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(30000, Settings.System.getInt(modes.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
        // Sound off is expected to leave the ringer silent, which needs the policy access granted
        // above.
        assertEquals(AudioManager.RINGER_MODE_SILENT,
                ((AudioManager) modes.getSystemService(Context.AUDIO_SERVICE)).getRingerMode());

        // Edit: the form opens with the mode, a new name is saved in place.
        driver.run(Duration.ofMillis(600));
        // The form opens filled from the stored mode.
        row(driver, list, 3).findViewById(R.id.btn_edit).performClick();
        form = driver.run(Duration.ofSeconds(2));
        EditText name = form.findViewById(R.id.edt_power_mode_name);
        assertEquals("Night", name.getText().toString());
        name.setText("Late night");
        form.findViewById(R.id.btn_done).performClick();
        driver.run(Duration.ofSeconds(1));
        // Still four rows: the rename replaced the mode in place instead of adding one.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Late night", ((android.widget.TextView) row(driver, list, 3)
                .findViewById(R.id.save_mode_name)).getText().toString());

        // Delete from the editor, after the dialog's confirmation.
        driver.run(Duration.ofMillis(600));
        row(driver, list, 3).findViewById(R.id.btn_edit).performClick();
        form = driver.run(Duration.ofSeconds(2));
        form.findViewById(R.id.btn_delete).performClick();
        // The delete dialog's btn_clean confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_clean).performClick();
        driver.run(Duration.ofSeconds(1));
        assertEquals(3, list.getAdapter().getItemCount());
        // The count is read from a new BatteryDatabase, so the deletion must be stored and not
        // only gone from the list.
        assertEquals(3, new app.bellafen.BatteryDatabase(modes).getSaveModes().size());
    }

    /** Write-settings access as the system grants it: the app op allowed for the app's uid. */
    private static void grantWriteSettings() {
        Context app = RuntimeEnvironment.getApplication();
        // Allows the write-settings app op for this app's uid.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    /**
     * Hands a finished screen's result to the screen that asked for it, as the system does (the driver hands it to the first
     * screen it knows, since Robolectric keeps one list of started-for-result intents for all activities).
     */
    private static android.view.View row(AppDriver driver, RecyclerView list, int position) throws Exception {
        // Scrolls first so the row's view holder is bound and 300 ms lets layout happen; if the
        // holder still is not bound, findViewHolderForAdapterPosition returns null and the next
        // call throws.
        list.scrollToPosition(position);
        driver.run(Duration.ofMillis(300));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

}
