/*
 * Builds the battery alarm settings screen, where each switch, row and seek bar reads its starting
 * value from a BatteryDatabase key in onCreate and writes changes straight back to that key. The
 * full-charge, low-battery and temperature thresholds are clamped while dragging and again on
 * release; temperature is always stored in Celsius and converted to Fahrenheit only for display.
 * The five sound rows record which sound is being chosen in pickSoundMode before opening
 * AlarmSoundPickerActivity. onResume re-reads the sound settings and may request write-settings
 * permission. Native ads are reloaded on resume, no more often than a remote-config interval
 * allows.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging.batteryalarm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.bellafen.BatteryDatabase;
import app.util.AppDialogs;
import app.util.AppUtils;
import app.util.FontManager;

import ads.BaseAdActivity;
import ads2.AdmobManager;

import model.PowerMode;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.kyleduo.switchbutton.SwitchButton;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.Locale;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;
import mirilio.phonecleaner.batterydoctor.fastcharging.view.indicatorseekbar.IndicatorSeekBar;
import mirilio.phonecleaner.batterydoctor.fastcharging.view.indicatorseekbar.OnSeekChangeListener;
import mirilio.phonecleaner.batterydoctor.fastcharging.view.indicatorseekbar.SeekProgress;

/**
 * Activity whose whole state lives in BatteryDatabase keys; the fields below only cache views and
 * a few flags between callbacks.
 */
public class AlarmSettingActivity extends BaseAdActivity {

    /**
     * Created in onCreate before initViews, which reads it for every initial switch, text and seek
     * bar value; onResume checks it for null before using it.
     */
    private BatteryDatabase prefs;
    private AppDialogs dialogs;
    private FontManager fontHelper;

    // ── TextViews ─────────────────────────────────────────────────────────────
    private TextView batterySaverLevelText, batteryLowLevelText,
            tempLevelText, batterySaverModeText,
            alarmSoundNameText, lowSoundNameText, tempSoundNameText,
            plugInSoundNameText, unPlugSoundNameText;

    // ── Switches ──────────────────────────────────────────────────────────────
    private SwitchButton fullReminderSwitch, snoozeSwitch, vibrationSwitch,
            alarmSoundSwitch, lowReminderSwitch, lowSoundSwitch,
            batterySaverSwitch, tempReminderSwitch, tempSoundSwitch,
            plugInSwitch, unPlugSwitch;

    // ── SeekBars ──────────────────────────────────────────────────────────────
    private IndicatorSeekBar batterySeekBar, batteryLowSeekBar, tempSeekBar;

    // ── State ─────────────────────────────────────────────────────────────────
    private boolean  celsius              = true;
    /**
     * Written by each sound-row click handler just before launchPickerWithPermission, and read
     * later by startSoundPicker, possibly after an interstitial closes, so the last row tapped
     * decides which sound is picked.
     */
    private int      pickSoundMode        = 0;   // 1=alarm 2=low 3=temp 4=plug 5=unplug
    /**
     * Epoch millis of the last native ad request; starting at zero lets the first onResume load an
     * ad whenever the reload interval is shorter than the current time.
     */
    private long     lastAdLoadTime;
    /**
     * Set when the battery saver switch was refused because notification policy access is missing;
     * onResume consumes it once and then asks for write-settings access.
     */
    private boolean  pendingPermissionCheck;


    private void closeActivity(View v) { finish(); }

    // ── Reminder toggle handlers ───────────────────────────────────────────────

    private void onFullReminderToggled(CompoundButton btn, boolean checked) {
        prefs.saveBoolean("KEY_FULL_REMINDER_ENABLE", checked);
    }

    /**
     * The stored flag, not the switch, decides the new state; setCheckedNoEvent updates the switch
     * without firing onLowReminderToggled, so the key is written once per tap.
     */
    private void onBatteryLowReminderClick(View v) {
        boolean current = prefs.getBoolean("KEY_BATTERY_LOW_ALARM_ENABLE");
        lowReminderSwitch.setCheckedNoEvent(!current);
        prefs.saveBoolean("KEY_BATTERY_LOW_ALARM_ENABLE", !current);
    }

    private void onLowSoundToggled(CompoundButton btn, boolean checked) {
        prefs.saveBoolean("KEY_BATTERY_LOW_SOUND", checked);
    }

    private void onLowSoundPickerClick(View v) {
        pickSoundMode = 2;
        launchPickerWithPermission();
    }

    /**
     * Battery saver may only be enabled when both notification policy access and write-settings
     * access are held. Example: write access granted but policy access missing gives a stored
     * false, a reverted switch, pendingPermissionCheck true and the permission dialog, and
     * onResume then calls requestWriteSettings once.
     */
    private void onBatterySaverToggled(CompoundButton btn, boolean checked) {
        boolean hasPolicyAccess = AppUtils.hasNotificationPolicyAccess(this);
        boolean hasWriteAccess  = AppUtils.canWriteSettings(this);

        if (checked) {
            if (hasWriteAccess && hasPolicyAccess) {
                prefs.saveBoolean("KEY_BATTERY_SAVER_ENABLE", true);
            } else {
                prefs.saveBoolean("KEY_BATTERY_SAVER_ENABLE", false);
                // Reverted with setCheckedNoEvent so this listener is not re-entered with checked
                // false.
                batterySaverSwitch.setCheckedNoEvent(false);
                pendingPermissionCheck = !hasPolicyAccess;
                dialogs.showWriteSettingsPermission(hasPolicyAccess, hasWriteAccess);
            }
        } else {
            batterySaverSwitch.setCheckedNoEvent(false);
            prefs.saveBoolean("KEY_BATTERY_SAVER_ENABLE", false);
        }
    }

    /**
     * The dialog receives prefs so it can store the chosen mode; onResume shows that choice by
     * reading KEY_BATTERY_SAVER_MODE_WILL_RUN.
     */
    private void onBatterySaverModeClick(View v) {
        dialogs.showPowerModePicker(prefs);
    }

    private void onTempReminderToggled(CompoundButton btn, boolean checked) {
        prefs.saveBoolean("KEY_BATTERY_TEMP_ALARM_ENABLE", checked);
    }

    /**
     * Same row-tap pattern as the low reminder: flip the stored flag, mirror it on the switch
     * silently, then save.
     */
    private void onTempReminderClick(View v) {
        boolean current = prefs.getBoolean("KEY_BATTERY_TEMP_ALARM_ENABLE");
        tempReminderSwitch.setCheckedNoEvent(!current);
        prefs.saveBoolean("KEY_BATTERY_TEMP_ALARM_ENABLE", !current);
    }

    private void onTempSoundToggled(CompoundButton btn, boolean checked) {
        prefs.saveBoolean("KEY_BATTERY_TEMP_SOUND", checked);
    }

    private void onTempSoundPickerClick(View v) {
        pickSoundMode = 3;
        launchPickerWithPermission();
    }

    private void onPlugInToggled(CompoundButton btn, boolean checked) {
        prefs.saveBoolean("KEY_BATTERY_PLUGIN_ENABLE", checked);
    }

    /**
     * Row tap for the full-charge reminder; setCheckedNoEvent keeps onFullReminderToggled from
     * writing the same key a second time.
     */
    private void onFullReminderClick(View v) {
        boolean current = prefs.getBoolean("KEY_FULL_REMINDER_ENABLE");
        fullReminderSwitch.setCheckedNoEvent(!current);
        prefs.saveBoolean("KEY_FULL_REMINDER_ENABLE", !current);
    }

    /**
     * The plug-in flag is also re-read into plugInSwitch on every onResume.
     */
    private void onPlugInReminderClick(View v) {
        boolean current = prefs.getBoolean("KEY_BATTERY_PLUGIN_ENABLE");
        plugInSwitch.setCheckedNoEvent(!current);
        prefs.saveBoolean("KEY_BATTERY_PLUGIN_ENABLE", !current);
    }

    private void onPlugInSoundPickerClick(View v) {
        pickSoundMode = 4;
        launchPickerWithPermission();
    }

    private void onUnPlugToggled(CompoundButton btn, boolean checked) {
        prefs.saveBoolean("KEY_BATTERY_UNPLUG_ENABLE", checked);
    }

    private void onUnPlugReminderClick(View v) {
        boolean current = prefs.getBoolean("KEY_BATTERY_UNPLUG_ENABLE");
        unPlugSwitch.setCheckedNoEvent(!current);
        prefs.saveBoolean("KEY_BATTERY_UNPLUG_ENABLE", !current);
    }

    private void onUnPlugSoundPickerClick(View v) {
        pickSoundMode = 5;
        launchPickerWithPermission();
    }

    /**
     * Snooze and vibration rows follow the same toggle-by-stored-value pattern as the reminder
     * rows.
     */
    private void onSnoozeClick(View v) {
        boolean current = prefs.getBoolean("KEY_FULL_REMINDER_SNOOZE");
        snoozeSwitch.setCheckedNoEvent(!current);
        prefs.saveBoolean("KEY_FULL_REMINDER_SNOOZE", !current);
    }

    private void onSnoozeToggled(CompoundButton btn, boolean checked) {
        prefs.saveBoolean("KEY_FULL_REMINDER_SNOOZE", checked);
    }

    private void onVibrationClick(View v) {
        boolean current = prefs.getBoolean("KEY_FULL_REMINDER_VIBRATION");
        vibrationSwitch.setCheckedNoEvent(!current);
        prefs.saveBoolean("KEY_FULL_REMINDER_VIBRATION", !current);
    }

    private void onVibrationToggled(CompoundButton btn, boolean checked) {
        prefs.saveBoolean("KEY_FULL_REMINDER_VIBRATION", checked);
    }

    private void onAlarmSoundPickerClick(View v) {
        pickSoundMode = 1;
        launchPickerWithPermission();
    }

    private void onAlarmSoundToggled(CompoundButton btn, boolean checked) {
        prefs.saveBoolean("KEY_FULL_REMINDER_SOUND", checked);
    }


    private void onLowReminderToggled(CompoundButton btn, boolean checked) {
        prefs.saveBoolean("KEY_BATTERY_LOW_ALARM_ENABLE", checked);
    }


    /**
     * Runs from the interstitial callback, which can arrive after the user has left, so the picker
     * is opened only while this activity is still alive; the granted value is not consulted.
     */
    private void onPermissionResult(boolean granted) {
        if (!isFinishing() && !isDestroyed()) {
            startSoundPicker();
        }
    }


    /**
     * Formats with the default locale, e.g. 15 becomes "15%" with that locale's digits.
     */
    private void showBatteryLevel(int percent) {
        batteryLowLevelText.setText(String.format(Locale.getDefault(), "%d%%", percent));
    }

    /**
     * Only the unit suffix depends on celsius; callers must already pass the value in the display
     * unit.
     */
    private void showTempLevel(int degree) {
        tempLevelText.setText(String.format(Locale.getDefault(),
                celsius ? "%d°C" : "%d°F", degree));
    }

    private void showSaverLevel(int percent) {
        batterySaverLevelText.setText(String.format(Locale.getDefault(), "%d%%", percent));
    }


    /**
     * Must run after initViews, because the seek bars are assigned there; the null checks leave an
     * unset seek bar with its default typeface.
     */
    private void bindTextViews() {
        fontHelper.applyProductSansBold((TextView) findViewById(R.id.title_actionbar));
        fontHelper.applyProductSansBold((TextView) findViewById(R.id.tv_full_charge_reminder));
        fontHelper.applyProductSansBold((TextView) findViewById(R.id.tv_battery_level));
        fontHelper.applyProductSansBold((TextView) findViewById(R.id.tv_battery_saver_level_content));
        fontHelper.applyProductSansBold((TextView) findViewById(R.id.tv_snooze));
        fontHelper.applyProductSansBold((TextView) findViewById(R.id.tv_vibration));
        fontHelper.applyProductSansBold((TextView) findViewById(R.id.tv_vibration));
        fontHelper.applyProductSansBold((TextView) findViewById(R.id.tv_setting_alarm_sound));
        fontHelper.applyProductSansBold((TextView) findViewById(R.id.tv_setting_alarm_sound_name));
        fontHelper.applyProductSansBold((TextView) findViewById(R.id.tv_low_reminder));
        fontHelper.applyProductSansBold((TextView) findViewById(R.id.tv_battery_low_level));
        fontHelper.applyProductSansBold((TextView) findViewById(R.id.tv_battery_low_level_value));
        fontHelper.applyProductSansBold((TextView) findViewById(R.id.tv_battery_saver_mode_title));
        // Marks the title selected, which a marquee-ellipsized TextView needs before it will
        // scroll.
        findViewById(R.id.tv_battery_saver_mode_title).setSelected(true);
        fontHelper.applyProductSansBold((TextView) findViewById(R.id.tv_battery_saver_mode_name));
        fontHelper.applyProductSansBold((TextView) findViewById(R.id.tv_setting_alarm_low_sound));
        fontHelper.applyProductSansBold((TextView) findViewById(R.id.tv_setting_alarm_low_sound_name));
        fontHelper.applyProductSansBold((TextView) findViewById(R.id.tv_temp_reminder));
        fontHelper.applyProductSansBold((TextView) findViewById(R.id.tv_battery_temp_level));
        fontHelper.applyProductSansBold((TextView) findViewById(R.id.tv_battery_temp_level_value));
        fontHelper.applyProductSansBold((TextView) findViewById(R.id.tv_setting_alarm_temp_sound));
        fontHelper.applyProductSansBold((TextView) findViewById(R.id.tv_setting_alarm_temp_sound_name));
        fontHelper.applyProductSansBold((TextView) findViewById(R.id.tv_plug_in_reminder));
        fontHelper.applyProductSansBold((TextView) findViewById(R.id.tv_setting_alarm_plug_in_sound));
        fontHelper.applyProductSansBold((TextView) findViewById(R.id.tv_setting_alarm_plug_in_sound_name));
        fontHelper.applyProductSansBold((TextView) findViewById(R.id.tv_un_plug_reminder));
        fontHelper.applyProductSansBold((TextView) findViewById(R.id.tv_setting_alarm_un_plug_sound));
        fontHelper.applyProductSansBold((TextView) findViewById(R.id.tv_setting_alarm_un_plug_sound_name));

        if (batterySeekBar != null)    batterySeekBar.setTypeface(fontHelper.getTypeface());
        if (batteryLowSeekBar != null) batteryLowSeekBar.setTypeface(fontHelper.getTypeface());
        if (tempSeekBar != null)       tempSeekBar.setTypeface(fontHelper.getTypeface());
    }


    /**
     * When shouldShowPermissionPrompt is true the picker opens at once; otherwise an interstitial
     * is shown first and the picker opens from its callback through onPermissionResult.
     */
    private void launchPickerWithPermission() {
        if (AppUtils.shouldShowPermissionPrompt(this)) {
            startSoundPicker();
        } else {
            AdmobManager.getInstance().showInterstitial(
                    granted -> { onPermissionResult(granted); }
            );
        }
    }

    /**
     * Sends the chosen slot as EXTRAS_PICK_SOUND_MODE, and onResume re-reads all sound names and
     * switches when this screen returns.
     */
    private void startSoundPicker() {
        Intent intent = new Intent(getApplicationContext(), AlarmSoundPickerActivity.class);
        intent.putExtra("EXTRAS_PICK_SOUND_MODE", pickSoundMode);
        startActivitySafely(this, intent);
    }

    /**
     * Public so code outside this class can cancel the write-settings request that onResume would
     * otherwise make.
     */
    public void clearPendingPermission() {
        this.pendingPermissionCheck = false;
    }

    /**
     * Hides the native ad card under the same condition that makes loadNativeAd skip loading, so
     * no empty card is left visible.
     */
    public void initViews() {
        View nativeAdView = findViewById(R.id.card_native_ad);
        if (nativeAdView != null && AppUtils.shouldShowPermissionPrompt(this)) {
            nativeAdView.setVisibility(View.GONE);
        }

        ((FrameLayout) findViewById(R.id.btn_back)).setOnClickListener(this::closeActivity);

        // ── Full Charge Reminder ──────────────────────────────────────────────
        batterySaverLevelText = findViewById(R.id.tv_battery_saver_level_content);
        // The full-charge threshold has a floor of 50 percent.
        batterySeekBar        = findViewById(R.id.seek_bar_battery);
        batterySeekBar.setIndicatorTextFormat("${PROGRESS}%");
        // onSeeking saves the clamped value at every step without moving the thumb;
        // onStopTrackingTouch also snaps the thumb. Example: dragging to 35 shows and saves 50
        // while dragging, and on release the thumb jumps to 50.
        batterySeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override public void onStartTrackingTouch(IndicatorSeekBar seekBar) {}
            @Override public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                if (seekBar.getProgress() < 50) {
                    batterySeekBar.setProgress(50f);
                    prefs.saveInt("KEY_FULL_REMINDER_LEVEL", 50);
                    showSaverLevel(50);
                } else {
                    prefs.saveInt("KEY_FULL_REMINDER_LEVEL", seekBar.getProgress());
                    showSaverLevel(seekBar.getProgress());
                }
            }
            @Override public void onSeeking(SeekProgress params) {
                if (params.progress < 50) {
                    prefs.saveInt("KEY_FULL_REMINDER_LEVEL", 50);
                    showSaverLevel(50);
                } else {
                    prefs.saveInt("KEY_FULL_REMINDER_LEVEL", params.progress);
                    showSaverLevel(params.progress);
                }
            }
        });
        // The stored level is shown as is, with no clamp, so a stored value below 50 appears until
        // the user drags.
        int fullLevel = prefs.getInt("KEY_FULL_REMINDER_LEVEL");
        batterySeekBar.setProgress(fullLevel);
        showSaverLevel(fullLevel);

        fullReminderSwitch = findViewById(R.id.sw_full_reminder);
        fullReminderSwitch.setCheckedNoEvent(prefs.getBoolean("KEY_FULL_REMINDER_ENABLE"));
        fullReminderSwitch.setOnCheckedChangeListener(this::onFullReminderToggled);
        findViewById(R.id.btn_full_charge_reminder).setOnClickListener(this::onFullReminderClick);

        findViewById(R.id.btn_setting_snooze).setOnClickListener(this::onSnoozeClick);
        snoozeSwitch = findViewById(R.id.sw_setting_snooze);
        snoozeSwitch.setCheckedNoEvent(prefs.getBoolean("KEY_FULL_REMINDER_SNOOZE"));
        snoozeSwitch.setOnCheckedChangeListener(this::onSnoozeToggled);

        findViewById(R.id.btn_setting_vibration).setOnClickListener(this::onVibrationClick);
        vibrationSwitch = findViewById(R.id.sw_setting_vibration);
        vibrationSwitch.setCheckedNoEvent(prefs.getBoolean("KEY_FULL_REMINDER_VIBRATION"));
        vibrationSwitch.setOnCheckedChangeListener(this::onVibrationToggled);

        findViewById(R.id.btn_setting_alarm_sound).setOnClickListener(this::onAlarmSoundPickerClick);
        alarmSoundNameText = findViewById(R.id.tv_setting_alarm_sound_name);
        alarmSoundNameText.setText(prefs.getString("KEY_FULL_REMINDER_ALARM_SOUND"));

        alarmSoundSwitch = findViewById(R.id.sw_alarm_sound);
        alarmSoundSwitch.setCheckedNoEvent(prefs.getBoolean("KEY_FULL_REMINDER_SOUND"));
        alarmSoundSwitch.setOnCheckedChangeListener(this::onAlarmSoundToggled);

        // ── Low Battery Reminder ──────────────────────────────────────────────
        lowReminderSwitch = findViewById(R.id.sw_low_reminder);
        lowReminderSwitch.setCheckedNoEvent(prefs.getBoolean("KEY_BATTERY_LOW_ALARM_ENABLE"));
        lowReminderSwitch.setOnCheckedChangeListener(this::onLowReminderToggled);
        findViewById(R.id.btn_battery_low_reminder).setOnClickListener(this::onBatteryLowReminderClick);

        lowSoundNameText = findViewById(R.id.tv_setting_alarm_low_sound_name);
        lowSoundNameText.setText(prefs.getString("KEY_BATTERY_LOW_ALARM_SOUND"));

        lowSoundSwitch = findViewById(R.id.sw_alarm_low_sound);
        lowSoundSwitch.setCheckedNoEvent(prefs.getBoolean("KEY_BATTERY_LOW_SOUND"));
        lowSoundSwitch.setOnCheckedChangeListener(this::onLowSoundToggled);
        findViewById(R.id.btn_setting_alarm_low_sound).setOnClickListener(this::onLowSoundPickerClick);

        batteryLowLevelText = findViewById(R.id.tv_battery_low_level_value);
        // The low-battery threshold has a ceiling of 50 percent, the mirror of the full-charge
        // floor.
        batteryLowSeekBar   = findViewById(R.id.seek_bar_battery_low);
        batteryLowSeekBar.setIndicatorTextFormat("${PROGRESS}%");
        // Example: dragging to 70 shows and saves 50, and release snaps the thumb back to 50;
        // dragging to 20 saves 20.
        batteryLowSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override public void onStartTrackingTouch(IndicatorSeekBar seekBar) {}
            @Override public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                if (seekBar.getProgress() <= 50) {
                    prefs.saveInt("KEY_BATTERY_LOW_LEVEL", seekBar.getProgress());
                    showBatteryLevel(seekBar.getProgress());
                } else {
                    batteryLowSeekBar.setProgress(50f);
                    prefs.saveInt("KEY_BATTERY_LOW_LEVEL", 50);
                    showBatteryLevel(50);
                }
                // Cleared after every release, even when the level did not change.
                prefs.saveBoolean("KEY_BATTERY_LOW_NOTIFIED", false);
            }
            @Override public void onSeeking(SeekProgress params) {
                if (params.progress > 50) {
                    prefs.saveInt("KEY_BATTERY_LOW_LEVEL", 50);
                    showBatteryLevel(50);
                } else {
                    prefs.saveInt("KEY_BATTERY_LOW_LEVEL", params.progress);
                    showBatteryLevel(params.progress);
                }
            }
        });
        int lowLevel = prefs.getInt("KEY_BATTERY_LOW_LEVEL");
        batteryLowSeekBar.setProgress(lowLevel);
        showBatteryLevel(lowLevel);

        // ── Battery Saver Mode ────────────────────────────────────────────────
        batterySaverModeText = findViewById(R.id.tv_battery_saver_mode_name);

        // Initialised silently so a stored true does not re-run the permission check in
        // onBatterySaverToggled.
        batterySaverSwitch = findViewById(R.id.sw_battery_saver);
        batterySaverSwitch.setCheckedNoEvent(prefs.getBoolean("KEY_BATTERY_SAVER_ENABLE"));
        batterySaverSwitch.setOnCheckedChangeListener(this::onBatterySaverToggled);
        findViewById(R.id.btn_battery_saver_mode).setOnClickListener(this::onBatterySaverModeClick);

        // ── Temperature Reminder ──────────────────────────────────────────────
        tempReminderSwitch = findViewById(R.id.sw_temp_reminder);
        tempReminderSwitch.setCheckedNoEvent(prefs.getBoolean("KEY_BATTERY_TEMP_ALARM_ENABLE"));
        tempReminderSwitch.setOnCheckedChangeListener(this::onTempReminderToggled);
        findViewById(R.id.btn_battery_temp_reminder).setOnClickListener(this::onTempReminderClick);

        tempSoundNameText = findViewById(R.id.tv_setting_alarm_temp_sound_name);
        tempSoundNameText.setText(prefs.getString("KEY_BATTERY_TEMP_ALARM_SOUND"));

        tempSoundSwitch = findViewById(R.id.sw_alarm_temp_sound);
        tempSoundSwitch.setCheckedNoEvent(prefs.getBoolean("KEY_BATTERY_TEMP_SOUND"));
        tempSoundSwitch.setOnCheckedChangeListener(this::onTempSoundToggled);
        findViewById(R.id.btn_setting_alarm_temp_sound).setOnClickListener(this::onTempSoundPickerClick);

        // celsius must already be loaded here, since it chooses the indicator suffix and the
        // maximum (100 or 212) before any progress is set.
        tempLevelText = findViewById(R.id.tv_battery_temp_level_value);
        tempSeekBar   = findViewById(R.id.seek_bar_battery_temp);
        tempSeekBar.setIndicatorTextFormat(celsius ? "${PROGRESS}°C" : "${PROGRESS}°F");
        tempSeekBar.setMax(celsius ? 100f : 212f);
        // The floor is 20 °C, compared in the display unit, while KEY_BATTERY_TEMP_LEVEL always
        // holds Celsius. In Fahrenheit mode the progress is converted back before saving, and at
        // the floor the literal 20 is saved in either unit.
        tempSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override public void onStartTrackingTouch(IndicatorSeekBar seekBar) {}
            @Override public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                // Example in Celsius mode: releasing at 12 snaps the thumb to 20, saves 20 and
                // shows "20°C"; releasing at 45 saves and shows 45.
                if (seekBar.getProgress() < (celsius ? 20f : AppUtils.celsiusToFahrenheit(20f))) {
                    tempSeekBar.setProgress(celsius ? 20f : (int) AppUtils.celsiusToFahrenheit(20f));
                    prefs.saveInt("KEY_BATTERY_TEMP_LEVEL", 20);
                    showTempLevel(celsius ? 20 : (int) AppUtils.celsiusToFahrenheit(20f));
                } else {
                    // In Fahrenheit mode the converted value is truncated by the int cast rather
                    // than rounded.
                    prefs.saveInt("KEY_BATTERY_TEMP_LEVEL",
                            celsius ? seekBar.getProgress()
                                    : (int) AppUtils.fahrenheitToCelsius(seekBar.getProgress()));
                    showTempLevel(seekBar.getProgress());
                }
            }
            // Same clamp as on release but without moving the thumb, so text and stored value stay
            // at the floor while the thumb sits below it.
            @Override public void onSeeking(SeekProgress params) {
                float minLevel = celsius ? 20f : AppUtils.celsiusToFahrenheit(20f);
                if (params.progress < minLevel) {
                    prefs.saveInt("KEY_BATTERY_TEMP_LEVEL", 20);
                    showTempLevel(celsius ? 20 : (int) AppUtils.celsiusToFahrenheit(20f));
                } else {
                    prefs.saveInt("KEY_BATTERY_TEMP_LEVEL",
                            celsius ? params.progress
                                    : (int) AppUtils.fahrenheitToCelsius(params.progress));
                    showTempLevel(params.progress);
                }
            }
        });
        // The stored Celsius value is converted to the display unit before it reaches the seek bar
        // and label, matching what the listener expects.
        int tempLevel = prefs.getInt("KEY_BATTERY_TEMP_LEVEL");
        if (!celsius) tempLevel = (int) AppUtils.celsiusToFahrenheit(tempLevel);
        tempSeekBar.setProgress(tempLevel);
        showTempLevel(tempLevel);

        // Plug-in and unplug rows have no seek bar; they have only a flag, a sound name and a
        // picker row.
        plugInSwitch = findViewById(R.id.sw_plug_in_reminder);
        plugInSwitch.setCheckedNoEvent(prefs.getBoolean("KEY_BATTERY_PLUGIN_ENABLE"));
        plugInSwitch.setOnCheckedChangeListener(this::onPlugInToggled);
        findViewById(R.id.btn_battery_plug_in_reminder).setOnClickListener(this::onPlugInReminderClick);

        plugInSoundNameText = findViewById(R.id.tv_setting_alarm_plug_in_sound_name);
        plugInSoundNameText.setText(prefs.getString("KEY_BATTERY_PLUGIN_SOUND"));
        findViewById(R.id.btn_setting_alarm_plug_in_sound).setOnClickListener(this::onPlugInSoundPickerClick);

        unPlugSwitch = findViewById(R.id.sw_un_plug_reminder);
        unPlugSwitch.setCheckedNoEvent(prefs.getBoolean("KEY_BATTERY_UNPLUG_ENABLE"));
        unPlugSwitch.setOnCheckedChangeListener(this::onUnPlugToggled);
        findViewById(R.id.btn_battery_un_plug_reminder).setOnClickListener(this::onUnPlugReminderClick);

        unPlugSoundNameText = findViewById(R.id.tv_setting_alarm_un_plug_sound_name);
        unPlugSoundNameText.setText(prefs.getString("KEY_BATTERY_UNPLUG_SOUND"));
        findViewById(R.id.btn_setting_alarm_un_plug_sound).setOnClickListener(this::onUnPlugSoundPickerClick);
    }

    /**
     * The remote-config value is in seconds; e.g. 60 gives 60000 ms, so resuming within a minute
     * of the last request does not reload.
     */
    public void loadNativeAd() {
        long reloadInterval = FirebaseRemoteConfig.getInstance().getLong("time_reload_native_main") * 1000L;
        if (System.currentTimeMillis() - lastAdLoadTime > reloadInterval) {
            // lastAdLoadTime is updated only when a load is actually requested, so a skipped load
            // does not start the interval.
            if (!AppUtils.shouldShowPermissionPrompt(this)) {
                lastAdLoadTime = System.currentTimeMillis();
                AdmobManager.getInstance().loadNativeSlotOne(
                        this,
                        "AlarmSettingActivity",
                        findViewById(R.id.card_native_ad),
                        0
                );
            }
        }
    }

    /**
     * The id must appear in prefs.getSaveModes() before anything is shown; ids 1 to 3 get fixed
     * localized labels, any other match shows the mode's own name, and with no match the text is
     * left unchanged.
     */
    public void updateSaverModeName(int selectedId) {
        ArrayList<PowerMode> modes = prefs.getSaveModes();
        for (PowerMode mode : modes) {
            if (mode.id == selectedId) {
                switch (selectedId) {
                    case 1:
                        batterySaverModeText.setText(R.string.battery_mode_working);
                        break;
                    case 2:
                        batterySaverModeText.setText(R.string.battery_mode_home);
                        break;
                    case 3:
                        batterySaverModeText.setText(R.string.battery_mode_sleep);
                        break;
                    default:
                        batterySaverModeText.setText(mode.name);
                        break;
                }
                return;
            }
        }
    }

    /**
     * Touches only the window, so onCreate can call it before prefs and the font helper exist.
     */
    public void applySystemBars() {
        AppUtils.applyStatusBarColor(getWindow(),
                ContextCompat.getColor(getApplicationContext(), R.color.color_app_bg));
        getWindow().setNavigationBarColor(
                ContextCompat.getColor(getApplicationContext(), R.color.color_app_bg));
        setImmersiveMode(false);
        lockOrientationForScreenSize();
    }


    /**
     * The order matters: the layout must be set before findViewById, and prefs, fontHelper,
     * dialogs and celsius must all be ready before initViews reads them and bindTextViews styles
     * the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_battery_alarm);
        applySystemBars();

        prefs        = new BatteryDatabase(this);
        fontHelper   = new FontManager(this);
        dialogs = new AppDialogs(this, fontHelper);
        celsius      = prefs.getBoolean("KEY_SETTING_TEMP_UNIT_CELSIUS");

        initViews();
        bindTextViews();
        AppUtils.sendHideFullDialogBroadcast(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Runtime.getRuntime().gc();
    }

    /**
     * Runs after returning from the sound picker or a permission screen, so it refreshes the saver
     * mode label and every sound switch and name from prefs.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadNativeAd();

        if (prefs != null) {
            updateSaverModeName((int) prefs.getLong("KEY_BATTERY_SAVER_MODE_WILL_RUN"));

            // Cleared before the request so that returning from the permission screen does not ask
            // again.
            if (pendingPermissionCheck) {
                pendingPermissionCheck = false;
                AppUtils.requestWriteSettings(this);
            }

            alarmSoundSwitch.setCheckedNoEvent(prefs.getBoolean("KEY_FULL_REMINDER_SOUND"));
            alarmSoundNameText.setText(prefs.getString("KEY_FULL_REMINDER_ALARM_SOUND"));

            lowSoundSwitch.setCheckedNoEvent(prefs.getBoolean("KEY_BATTERY_LOW_SOUND"));
            lowSoundNameText.setText(prefs.getString("KEY_BATTERY_LOW_ALARM_SOUND"));

            tempSoundSwitch.setCheckedNoEvent(prefs.getBoolean("KEY_BATTERY_TEMP_SOUND"));
            tempSoundNameText.setText(prefs.getString("KEY_BATTERY_TEMP_ALARM_SOUND"));

            plugInSwitch.setCheckedNoEvent(prefs.getBoolean("KEY_BATTERY_PLUGIN_ENABLE"));
            plugInSoundNameText.setText(prefs.getString("KEY_BATTERY_PLUGIN_SOUND"));

            unPlugSwitch.setCheckedNoEvent(prefs.getBoolean("KEY_BATTERY_UNPLUG_ENABLE"));
            unPlugSoundNameText.setText(prefs.getString("KEY_BATTERY_UNPLUG_SOUND"));
        }
    }

    /**
     * Does nothing for a null intent; any other intent is passed straight to context.startActivity
     * after the log line.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
