/*
 * Notice screen describing a saved power mode. It reads the saver-mode flag, the notification
 * flag, the selected mode id and the schedule time from BatteryDatabase, loads that PowerMode, and
 * fills its name, time and the wifi, bluetooth, sync, brightness, timeout, haptic and sound
 * indicators. Close and OK only finish. More details opens the alarm settings when the saver flag
 * is set, otherwise the adaptive schedule, and then finishes. The ask row toggles a
 * do-not-show-again flag. onCreate must create settings before setupClickListeners, which reads
 * it.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.safedk.android.utils.Logger;

import app.util.AppUtils;
import app.util.FontManager;

import app.bellafen.BatteryDatabase;

import java.util.Locale;

import ads.BaseAdActivity;

import model.PowerMode;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;
import mirilio.phonecleaner.batterydoctor.fastcharging.battery.ActivityAdaptiveSchedule;
import mirilio.phonecleaner.batterydoctor.fastcharging.batteryalarm.AlarmSettingActivity;

public class ActivityPowerModeNotice extends BaseAdActivity {

    /**
     * Set in setupClickListeners and read later by onMoreDetailsClick to choose the screen it
     * opens.
     */
    private boolean batterySaverMode;

    private BatteryDatabase settings;

    /**
     * Image flipped by onAskClick each time the ask row is tapped.
     */
    private ImageView doNotShowCheckBox;

    private void setupWindowTheme() {
        AppUtils.applyStatusBarColor(getWindow(), ContextCompat.getColor(this, R.color.color_app_bg));
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.color_app_bg));
        setImmersiveMode(false);
        lockOrientationForScreenSize();
    }

    private void applyTextFonts() {
        FontManager ft = new FontManager(this);
        ft.applyProductSansBold(findViewById(R.id.title_actionbar));
        ft.applyProductSansBold(findViewById(R.id.tv_title));
        ft.applyProductSansRegular(findViewById(R.id.tv_notice));
        ft.applyProductSansRegular(findViewById(R.id.power_mode_name));
        ft.applyProductSansRegular(findViewById(R.id.power_mode_name_time));
        ft.applyProductSansRegular(findViewById(R.id.tv_brightness));
        ft.applyProductSansRegular(findViewById(R.id.tv_screen_timeout));
        ft.applyProductSansRegular(findViewById(R.id.tv_do_not_show_again));
        ft.applyProductSansBold(findViewById(R.id.tv_more_details));
        ft.applyProductSansBold(findViewById(R.id.tv_ok));
    }

    private void setupClickListeners() {
        FrameLayout btnClose = findViewById(R.id.btn_close);

        btnClose.setOnClickListener(this::onCloseClick);

        FrameLayout btnMoreDetails = findViewById(R.id.btn_more_details);
        btnMoreDetails.setOnClickListener(this::onMoreDetailsClick);

        FrameLayout btnOk = findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(this::onOkClick);


        doNotShowCheckBox = findViewById(R.id.img_check_box);

        FrameLayout btnAsk = findViewById(R.id.btn_ask);
        btnAsk.setOnClickListener(this::onAskClick);

        // Listeners are attached above, but these reads happen in the same onCreate call, before
        // any click can be handled.
        batterySaverMode = settings.getBoolean("KEY_IS_BATTERY_SAVER_MODE");
        boolean powerModeNotification = settings.getBoolean("KEY_POWER_MODE_NOTIFICATION");
        int powerModeId = settings.getInt("KEY_POWER_MODE_ID");
        int timeHour = settings.getInt("KEY_SCHEDULE_TIME_H");
        int timeMinute = settings.getInt("KEY_SCHEDULE_TIME_M");

        PowerMode powerMode = settings.getSaveMode(powerModeId);

        // With no mode found, none of the fields below change and the layout defaults stay, while
        // the buttons still work.
        if (powerMode != null) {
            // In saver mode, the title becomes the adaptive schedule text and the time row is
            // hidden.
            if (batterySaverMode) {
                ((TextView) findViewById(R.id.tv_title)).setText(R.string.adaptive_schedule);
                findViewById(R.id.img_time).setVisibility(View.INVISIBLE);
                findViewById(R.id.power_mode_name_time).setVisibility(View.INVISIBLE);
            }

            // Hides the ask row when the power mode notification flag is set.
            if (powerModeNotification) {
                findViewById(R.id.view_ask).setVisibility(View.GONE);
            }

            TextView modeName = findViewById(R.id.power_mode_name);

            // Ids 1 to 3 get built-in localized names, and any other id shows the mode's stored
            // name.
            switch (powerMode.id) {
                case 1:
                    modeName.setText(R.string.battery_mode_working);
                    break;
                case 2:
                    modeName.setText(R.string.battery_mode_home);
                    break;
                case 3:
                    modeName.setText(R.string.battery_mode_sleep);
                    break;
                default:
                    modeName.setText(powerMode.name);
                    break;
            }


            // Hour and minute are passed in that order to the time_formatter string, using the
            // device locale.
            String timeForm = String.format(Locale.getDefault(), getString(R.string.time_formatter), timeHour, timeMinute);
            ((TextView) findViewById(R.id.power_mode_name_time)).setText(timeForm);

            ImageView imgWifi = findViewById(R.id.img_wifi);
            ImageView imgBluetooth = findViewById(R.id.img_bluetooth);
            ImageView imgSync = findViewById(R.id.img_sync);
            ImageView imgBrightness = findViewById(R.id.img_brightness);
            ImageView imgHaptic = findViewById(R.id.img_haptic);
            ImageView imgSound = findViewById(R.id.img_sound);
            TextView tvBrightness = findViewById(R.id.tv_brightness);
            TextView tvScreenTimeout = findViewById(R.id.tv_screen_timeout);

            if (powerMode.wifi) {
                imgWifi.setImageResource(R.drawable.ic_wifi_on);
            } else {
                imgWifi.setImageResource(R.drawable.ic_wifi_off);
            }

            if (powerMode.bluetooth) {
                imgBluetooth.setImageResource(R.drawable.ic_bluetooth_on);
            } else {
                imgBluetooth.setImageResource(R.drawable.ic_bluetooth_disabled);
            }

            if (powerMode.sync) {
                imgSync.setImageResource(R.drawable.ic_sync_on);
            } else {
                imgSync.setImageResource(R.drawable.ic_sync_disabled);
            }

            // Exactly 1000 shows the brightness image instead of text. Any other value prints as a
            // percentage, for example 40 gives "40%".
            if (powerMode.brightness == 1000) {
                imgBrightness.setVisibility(View.VISIBLE);
                tvBrightness.setVisibility(View.GONE);
            } else {
                imgBrightness.setVisibility(View.GONE);
                tvBrightness.setVisibility(View.VISIBLE);
                tvBrightness.setText(String.format(Locale.getDefault(), "%d%%", powerMode.brightness));
            }

            // Under 60 uses the seconds string, for example 30 stays 30. Otherwise minutes come
            // from integer division, so 120 gives 2 and 90 gives 1.
            if (powerMode.screenTimeout < 60) {
                tvScreenTimeout.setText(String.format(Locale.getDefault(), getString(R.string.seconds), powerMode.screenTimeout));
            } else {
                tvScreenTimeout.setText(String.format(Locale.getDefault(), getString(R.string.minutes), powerMode.screenTimeout / 60));
            }

            if (powerMode.hapticFeedback) {
                imgHaptic.setImageResource(R.drawable.ic_haptic_on);
            } else {
                imgHaptic.setImageResource(R.drawable.ic_haptic_off);
            }

            // Sound codes 0, 1 and 2 each pick an image, and any other value leaves the layout's
            // image.
            int soundMode = powerMode.sound;
            if (soundMode == 0) {
                imgSound.setImageResource(R.drawable.ic_volume_off);
            } else if (soundMode == 1) {
                imgSound.setImageResource(R.drawable.ic_vibration);
            } else if (soundMode == 2) {
                imgSound.setImageResource(R.drawable.ic_volume_on_on);
            }

        }
    }

    private void onCloseClick(View v) {
        finish();
    }

    private void onMoreDetailsClick(View v) {
        Intent intent;
        // The saver flag is the one read during setup, not re-read at click time.
        if (batterySaverMode) {
            intent = new Intent(ActivityPowerModeNotice.this, AlarmSettingActivity.class);
        } else {
            intent = new Intent(ActivityPowerModeNotice.this, ActivityAdaptiveSchedule.class);
        }
        // Always passes a built intent, so the null check in startActivityLogged does not apply
        // here.
        startActivityLogged(ActivityPowerModeNotice.this, intent);
        finish();
    }

    private void onOkClick(View v) {
        finish();
    }

    private void onAskClick(View v) {
        // Shows the icon for the new state (unchecked when the old value was true), then saves the
        // inverse, so each tap toggles the stored flag.
        boolean value = settings.getBoolean("KEY_BATTERY_SAVER_DO_NOT_SHOW_AGAIN");
        doNotShowCheckBox.setImageResource(value ? R.drawable.ic_radio_button_unchecked : R.drawable.ic_radio_button_checked);
        settings.saveBoolean("KEY_BATTERY_SAVER_DO_NOT_SHOW_AGAIN", !value);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_power_mode_notice);

        settings = new BatteryDatabase(this);

        setupClickListeners();

        applyTextFonts();

        setupWindowTheme();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onStop() {
        // Only delegates to the base class.
        super.onStop();
    }

    // Logs the call through SafeDK and skips a null intent
    public static void startActivityLogged(Context context, Intent intent) {
        // The log line is written before the null check, so it appears even when nothing is
        // started.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
