/*
 * Runs the charging-optimisation panel: a timed scan animation, then a two-column view of the
 * device's current settings beside the values to apply, then a confirm or skip choice.
 * startScanAfterDelay starts the chain. The Lottie scan's end fades the scan area out, that fade's
 * end calls showSettings, and its fade-in end calls listener.onSettingsShown. Taps on setting
 * buttons write new values to BatteryDatabase at once, while confirm or skip reports through
 * onResult after 300 ms. saveSettings writes the values to the device only after confirm, and
 * release closes the database.
 */
package app.telridex;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;

import app.util.AppDialogs;
import app.util.DeviceSettings;
import app.util.FontManager;

import app.bellafen.BatteryDatabase;

import java.util.Locale;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;

// Màn hình cài đặt khi đang sạc, xử lý logic bên trong và hiển thị
public class SmartChargingOptimiseScreen {
    private Activity activity;

    private View optimiseView;
    private View scanAnimationView;
    private View boostInfoView;
    private LottieAnimationView scanLottie;
    private TextView scanTitle;
    private TextView scanPercent;

    /**
     * Holds the values to apply under the KEY_CHARGING_SETTING_* keys, written on each tap or
     * dialog result. release sets it to null, after which saveSettings does nothing.
     */
    private BatteryDatabase preferences;
    /**
     * Reads the device's current settings for the left column and writes the chosen ones in
     * saveSettings; showSettings may also write a screen timeout through it directly.
     */
    private final DeviceSettings deviceState;
    private AppDialogs dialogs;

    /**
     * Each setting has a pair of views: the *State view shows the device's current value and the
     * *NewState view shows the value saveSettings would apply.
     */
    private TextView wifiState;
    private TextView wifiNewState;
    private TextView bluetoothState;
    private TextView bluetoothNewState;
    private TextView syncState;
    private TextView syncNewState;
    private TextView brightnessState;
    private TextView brightnessNewState;
    private TextView lockState;
    private TextView lockNewState;
    private TextView hapticState;
    private TextView hapticNewState;
    private TextView soundState;
    private TextView soundNewState;

    /**
     * Set to true only by the confirm button; it is reported through onResult and gates
     * saveSettings.
     */
    private boolean confirmed = false;
    /**
     * The four toggles start false and are what saveSettings applies. showSettings only ever
     * raises them to true (device on and saved value on), and a button tap flips them.
     */
    private boolean wifiEnabled = false;
    private boolean bluetoothEnabled = false;
    private boolean syncEnabled = false;
    private boolean hapticEnabled = false;
    /**
     * Default 50 is replaced by the stored value in showSettings; 1000 means automatic brightness
     * everywhere in this class.
     */
    private int brightness = 50;
    /**
     * Position 1..7 in the timeout list 15, 30, 60, 120, 300, 600, 1800 seconds; the default 2
     * matches 30 seconds.
     */
    private int timeoutIndex = 2;

    // Chống nhấn đúp
    private long lastClickTime = 0L;

    /**
     * onResult fires 300 ms after confirm or skip with the confirmed flag; onSettingsShown fires
     * when the settings panel has finished fading in.
     */
    public interface OptimiseListener {
        void onResult(boolean value);
        void onSettingsShown();
    }

    /**
     * Used without a null check by notifyConfirmed and the fade-in listener, so it must be set
     * before the scan starts.
     */
    private OptimiseListener listener;

    /**
     * The activity's layout must already be set, because initViews looks up every view here and
     * attaches listeners to the buttons straight away.
     */
    public SmartChargingOptimiseScreen(AppCompatActivity activity, FontManager viewHelper) {
        this.activity = activity;
        preferences = new BatteryDatabase(activity);
        deviceState = new DeviceSettings(activity);
        dialogs = new AppDialogs(this.activity, viewHelper);
        initViews();
    }

    /**
     * Confirm and skip both go through this 300 ms delay before the listener hears the result.
     */
    private void finishAfterDelay() {
        new Handler().postDelayed(this::notifyConfirmed, 300L);
    }

    /**
     * Wraps one device write. An exception is logged with this tag and swallowed, so the caller
     * gets no sign that the setting was not applied.
     */
    private void applySetting(Runnable setter) {
        try {
            setter.run();
        } catch (Exception e) {
            Log.w("SmartChargingOptimiseScreen", "Could not apply charging setting", e);
        }
    }

    // Khởi tạo và gắn sự kiện cho các view
    private void initViews() {
        optimiseView = activity.findViewById(R.id.sub_view_optimise);
        // The optimise panel stays hidden until startScanAnimation shows it.
        optimiseView.setVisibility(View.GONE);

        scanAnimationView = activity.findViewById(R.id.view_animation_scanning);
        boostInfoView = activity.findViewById(R.id.view_charging_boost_info);
        // Hidden until showSettings fills it and fades it in.
        boostInfoView.setVisibility(View.GONE);

        scanLottie = activity.findViewById(R.id.view_lottie_scan);
        scanTitle = activity.findViewById(R.id.tv_scan_title_info);
        scanPercent = activity.findViewById(R.id.tv_scan_percent);

        wifiState = activity.findViewById(R.id.tv_wifi_state);
        wifiNewState = activity.findViewById(R.id.tv_wifi_new_state);
        bluetoothState = activity.findViewById(R.id.tv_bluetooth_state);
        bluetoothNewState = activity.findViewById(R.id.tv_bluetooth_new_state);
        syncState = activity.findViewById(R.id.tv_sync_state);
        syncNewState = activity.findViewById(R.id.tv_sync_new_state);
        brightnessState = activity.findViewById(R.id.tv_brightness_state);
        brightnessNewState = activity.findViewById(R.id.tv_brightness_new_state);
        lockState = activity.findViewById(R.id.tv_lock_state);
        lockNewState = activity.findViewById(R.id.tv_lock_new_state);
        hapticState = activity.findViewById(R.id.tv_haptic_state);
        hapticNewState = activity.findViewById(R.id.tv_haptic_new_state);
        soundState = activity.findViewById(R.id.tv_sound_state);
        soundNewState = activity.findViewById(R.id.tv_sound_new_state);

        // Every button shares the single clickListener, which dispatches on the view id.
        View confirmButton = activity.findViewById(R.id.btn_confirm);
        View skipButton = activity.findViewById(R.id.btn_skip);
        confirmButton.setOnClickListener(clickListener);
        skipButton.setOnClickListener(clickListener);

        View wifiButton = activity.findViewById(R.id.btn_wifi);
        View bluetoothButton = activity.findViewById(R.id.btn_bluetooth);
        View syncButton = activity.findViewById(R.id.btn_sync);
        View brightnessButton = activity.findViewById(R.id.btn_brightness);
        View lockButton = activity.findViewById(R.id.btn_lock_screen);
        View hapticButton = activity.findViewById(R.id.btn_haptic);
        View soundButton = activity.findViewById(R.id.btn_sound);

        wifiButton.setOnClickListener(clickListener);
        bluetoothButton.setOnClickListener(clickListener);
        syncButton.setOnClickListener(clickListener);
        brightnessButton.setOnClickListener(clickListener);
        lockButton.setOnClickListener(clickListener);
        hapticButton.setOnClickListener(clickListener);
        soundButton.setOnClickListener(clickListener);
    }

    /**
     * Called on each frame of the 0..100 animator from startPercentAnimation. The value is an
     * Integer because the animator was built with ofInt, and "%d%%" prints it with a literal
     * percent sign, e.g. 42 becomes "42%".
     */
    private void updateScanPercent(ValueAnimator valueAnimator) {
        final TextView textView = this.scanPercent;
        Locale locale = Locale.getDefault();
        Object[] objArr = new Object[1];
        Integer num = (Integer) valueAnimator.getAnimatedValue();
        objArr[0] = num;
        num.intValue();

        String percentText = String.format(locale, "%d%%", objArr);
        textView.setText(percentText);
    }

    private void notifyConfirmed() {
        listener.onResult(confirmed);
    }

    View.OnClickListener clickListener = view -> {
        // Chống nhấn liên tiếp
        if (System.currentTimeMillis() - lastClickTime < 500) {
            return;
        }
        lastClickTime = System.currentTimeMillis();

        switch (view.getId()) {
            case R.id.btn_confirm:
                // Set before the delay so the pending onResult reports true.
                confirmed = true;
                finishAfterDelay();
                return;

            case R.id.btn_skip:
                // Leaves confirmed untouched, so onResult reports false unless confirm was pressed
                // earlier.
                finishAfterDelay();
                return;

            case R.id.btn_wifi:
                // Flips the value, saves it at once, and recolours the new-value label: on in
                // color_green, off in color_icon_2. Bluetooth, sync and haptic follow the same
                // pattern with their own keys.
                wifiEnabled = !wifiEnabled;
                preferences.saveBoolean(
                        "KEY_CHARGING_SETTING_ENABLE_WIFI",
                        wifiEnabled
                );

                if (wifiEnabled) {
                    wifiNewState.setText(R.string.on);
                    wifiNewState.setTextColor(
                            ContextCompat.getColor(
                                    activity,
                                    R.color.color_green
                            )
                    );
                } else {
                    wifiNewState.setText(R.string.off);
                    wifiNewState.setTextColor(
                            ContextCompat.getColor(
                                    activity,
                                    R.color.color_icon_2
                            )
                    );
                }
                return;

            case R.id.btn_bluetooth:
                bluetoothEnabled = !bluetoothEnabled;
                preferences.saveBoolean(
                        "KEY_CHARGING_SETTING_ENABLE_BLUETOOTH",
                        bluetoothEnabled
                );

                if (bluetoothEnabled) {
                    bluetoothNewState.setText(R.string.on);
                    bluetoothNewState.setTextColor(
                            ContextCompat.getColor(
                                    activity,
                                    R.color.color_green
                            )
                    );
                } else {
                    bluetoothNewState.setText(R.string.off);
                    bluetoothNewState.setTextColor(
                            ContextCompat.getColor(
                                    activity,
                                    R.color.color_icon_2
                            )
                    );
                }
                return;

            case R.id.btn_sync:
                syncEnabled = !syncEnabled;
                preferences.saveBoolean(
                        "KEY_CHARGING_SETTING_ENABLE_SYNC",
                        syncEnabled
                );

                if (syncEnabled) {
                    syncNewState.setText(R.string.on);
                    syncNewState.setTextColor(
                            ContextCompat.getColor(
                                    activity,
                                    R.color.color_green
                            )
                    );
                } else {
                    syncNewState.setText(R.string.off);
                    syncNewState.setTextColor(
                            ContextCompat.getColor(
                                    activity,
                                    R.color.color_icon_2
                            )
                    );
                }
                return;

            case R.id.btn_lock_screen:
                // Opens the picker with the current position 1..7. Nothing is saved here;
                // setTimeoutIndex saves the chosen value.
                dialogs.showTimeoutPicker(timeoutIndex);
                return;

            case R.id.btn_brightness:
                // Opens the brightness dialog with the current value; setBrightness saves the
                // chosen one.
                dialogs.showBrightnessDialog(brightness);
                return;

            case R.id.btn_haptic:
                hapticEnabled = !hapticEnabled;
                preferences.saveBoolean(
                        "KEY_CHARGING_SETTING_ENABLE_HAPTIC",
                        hapticEnabled
                );

                if (hapticEnabled) {
                    hapticNewState.setText(R.string.on);
                    hapticNewState.setTextColor(
                            ContextCompat.getColor(
                                    activity,
                                    R.color.color_green
                            )
                    );
                } else {
                    hapticNewState.setText(R.string.off);
                    hapticNewState.setTextColor(
                            ContextCompat.getColor(
                                    activity,
                                    R.color.color_icon_2
                            )
                    );
                }
                return;

            case R.id.btn_sound:
                // Cycles the stored sound mode 0 to 1 to 2 and back to 0. For example, a stored 1
                // saves 2 and shows the normal ringer label, and any other stored value, such as
                // 5, falls to the else branch and saves 0 with the silent label.
                int soundMode = preferences.getInt(
                        "KEY_CHARGING_SETTING_SOUND_MODE"
                );

                if (soundMode == 0) {
                    preferences.saveInt(
                            "KEY_CHARGING_SETTING_SOUND_MODE",
                            1
                    );
                    soundNewState.setText(
                            R.string.battery_optimizer_profile_category_screen_ringer_vibrate
                    );
                    soundNewState.setTextColor(
                            ContextCompat.getColor(
                                    activity,
                                    R.color.color_green
                            )
                    );
                } else if (soundMode == 1) {
                    preferences.saveInt(
                            "KEY_CHARGING_SETTING_SOUND_MODE",
                            2
                    );
                    soundNewState.setText(
                            R.string.battery_optimizer_profile_category_screen_ringer_normal
                    );
                    soundNewState.setTextColor(
                            ContextCompat.getColor(
                                    activity,
                                    R.color.color_green
                            )
                    );
                } else {
                    preferences.saveInt(
                            "KEY_CHARGING_SETTING_SOUND_MODE",
                            0
                    );
                    soundNewState.setText(
                            R.string.battery_optimizer_profile_category_screen_ringer_silent
                    );
                    soundNewState.setTextColor(
                            ContextCompat.getColor(
                                    activity,
                                    R.color.color_icon_2
                            )
                    );
                }
                return;

            default:
        }
    };

    // Hiển thị trạng thái cài đặt hiện tại và cài đặt mới cho từng mục
    private void showSettings() {

        // For each setting, this reads the saved new value and the device's current value and
        // fills both columns. It runs once, after the scan fade-out ends.
        boolean wifiNewSetting = preferences.getBoolean(
                "KEY_CHARGING_SETTING_ENABLE_WIFI"
        );

        // When the device has Wi-Fi off, the new column is shown as off whatever was saved,
        // wifiEnabled keeps its previous value, and the saved preference is left unchanged.
        if (deviceState.isWifiEnabled()) {
            wifiState.setText(R.string.on);
            wifiState.setTextColor(
                    ContextCompat.getColor(
                            activity,
                            R.color.color_green
                    )
            );

            if (wifiNewSetting) {
                // The only place besides the button that changes wifiEnabled; no branch here sets
                // it back to false.
                wifiEnabled = true;
                wifiNewState.setText(R.string.on);
                wifiNewState.setTextColor(
                        ContextCompat.getColor(
                                activity,
                                R.color.color_green
                        )
                );
            } else {
                wifiNewState.setText(R.string.off);
                wifiNewState.setTextColor(
                        ContextCompat.getColor(
                                activity,
                                R.color.color_icon_2
                        )
                );
            }
        } else {
            wifiState.setText(R.string.off);
            wifiState.setTextColor(
                    ContextCompat.getColor(
                            activity,
                            R.color.color_icon_2
                    )
            );

            wifiNewState.setText(R.string.off);
            wifiNewState.setTextColor(
                    ContextCompat.getColor(
                            activity,
                            R.color.color_icon_2
                    )
            );
        }

        boolean bluetoothNewSetting = preferences.getBoolean(
                "KEY_CHARGING_SETTING_ENABLE_BLUETOOTH"
        );

        if (deviceState.isBluetoothEnabled()) {
            bluetoothState.setText(R.string.on);
            bluetoothState.setTextColor(
                    ContextCompat.getColor(
                            activity,
                            R.color.color_green
                    )
            );

            if (bluetoothNewSetting) {
                bluetoothEnabled = true;
                bluetoothNewState.setText(R.string.on);
                bluetoothNewState.setTextColor(
                        ContextCompat.getColor(
                                activity,
                                R.color.color_green
                        )
                );
            } else {
                bluetoothNewState.setText(R.string.off);
                bluetoothNewState.setTextColor(
                        ContextCompat.getColor(
                                activity,
                                R.color.color_icon_2
                        )
                );
            }
        } else {
            bluetoothState.setText(R.string.off);
            bluetoothState.setTextColor(
                    ContextCompat.getColor(
                            activity,
                            R.color.color_icon_2
                    )
            );

            bluetoothNewState.setText(R.string.off);
            bluetoothNewState.setTextColor(
                    ContextCompat.getColor(
                            activity,
                            R.color.color_icon_2
                    )
            );
        }

        boolean syncNewSetting = preferences.getBoolean(
                "KEY_CHARGING_SETTING_ENABLE_SYNC"
        );

        if (deviceState.isMasterSyncEnabled()) {
            syncState.setText(R.string.on);
            syncState.setTextColor(
                    ContextCompat.getColor(
                            activity,
                            R.color.color_green
                    )
            );

            if (syncNewSetting) {
                syncEnabled = true;
                syncNewState.setText(R.string.on);
                syncNewState.setTextColor(
                        ContextCompat.getColor(
                                activity,
                                R.color.color_green
                        )
                );
            } else {
                syncNewState.setText(R.string.off);
                syncNewState.setTextColor(
                        ContextCompat.getColor(
                                activity,
                                R.color.color_icon_2
                        )
                );
            }
        } else {
            syncState.setText(R.string.off);
            syncState.setTextColor(
                    ContextCompat.getColor(
                            activity,
                            R.color.color_icon_2
                    )
            );

            syncNewState.setText(R.string.off);
            syncNewState.setTextColor(
                    ContextCompat.getColor(
                            activity,
                            R.color.color_icon_2
                    )
            );
        }

        int newBrightness = preferences.getInt(
                "KEY_CHARGING_SETTING_BRIGHTNESS_VALUE"
        );
        // Copied into the field so the brightness dialog opens with the stored value. A stored
        // 1000 shows the auto label; otherwise, e.g. 70 shows "70%".
        brightness = newBrightness;

        if (newBrightness == 1000) {
            brightnessNewState.setText(R.string.auto);
        } else {
            brightnessNewState.setText(
                    String.format(
                            Locale.getDefault(),
                            "%d%%",
                            brightness
                    )
            );
        }

        // The device's auto flag is checked first, so its numeric brightness is shown only when
        // auto is off.
        if (deviceState.isAutoBrightness()) {
            brightnessState.setText(R.string.auto);
        } else {
            brightnessState.setText(
                    String.format(
                            Locale.getDefault(),
                            "%d%%",
                            deviceState.getScreenBrightness()
                    )
            );
        }

        int timeout = preferences.getInt(
                "KEY_CHARGING_SETTING_TIME_OUT_VALUE"
        );

        String newTimeText;

        // The stored timeout is in seconds and is mapped to a picker position. For example, 120
        // gives position 4 and the minutes string formatted with 2.
        switch (timeout) {
            case 15:
                timeoutIndex = 1;
                newTimeText = String.format(
                        Locale.getDefault(),
                        activity.getString(
                                R.string.time_secs_abbr
                        ),
                        15
                );
                break;

            case 30:
                timeoutIndex = 2;
                newTimeText = String.format(
                        Locale.getDefault(),
                        activity.getString(
                                R.string.time_secs_abbr
                        ),
                        30
                );
                break;

            case 60:
                timeoutIndex = 3;
                newTimeText = String.format(
                        Locale.getDefault(),
                        activity.getString(
                                R.string.time_mins_abbr
                        ),
                        1
                );
                break;

            case 120:
                timeoutIndex = 4;
                newTimeText = String.format(
                        Locale.getDefault(),
                        activity.getString(
                                R.string.time_mins_abbr
                        ),
                        2
                );
                break;

            case 300:
                timeoutIndex = 5;
                newTimeText = String.format(
                        Locale.getDefault(),
                        activity.getString(
                                R.string.time_mins_abbr
                        ),
                        5
                );
                break;

            case 600:
                timeoutIndex = 6;
                newTimeText = String.format(
                        Locale.getDefault(),
                        activity.getString(
                                R.string.time_mins_abbr
                        ),
                        10
                );
                break;

            case 1800:
                timeoutIndex = 7;
                newTimeText = String.format(
                        Locale.getDefault(),
                        activity.getString(
                                R.string.time_mins_abbr
                        ),
                        30
                );
                break;

            default:
                // Any unlisted stored value, such as 0 or 45, is replaced in storage by 30 seconds
                // at position 2.
                timeoutIndex = 2;
                preferences.saveInt(
                        "KEY_CHARGING_SETTING_TIME_OUT_VALUE",
                        30
                );

                newTimeText = String.format(
                        Locale.getDefault(),
                        activity.getString(
                                R.string.time_secs_abbr
                        ),
                        30
                );
                break;
        }

        lockNewState.setText(newTimeText);

        String currentTimeText;

        // The device timeout is in milliseconds, 1000 times the stored seconds, e.g. 300000 shows
        // the minutes string with 5.
        switch (deviceState.getScreenOffTimeout()) {
            case 15000:
                currentTimeText = String.format(
                        Locale.getDefault(),
                        activity.getString(
                                R.string.time_secs_abbr
                        ),
                        15
                );
                break;

            case 30000:
                currentTimeText = String.format(
                        Locale.getDefault(),
                        activity.getString(
                                R.string.time_secs_abbr
                        ),
                        30
                );
                break;

            case 60000:
                currentTimeText = String.format(
                        Locale.getDefault(),
                        activity.getString(
                                R.string.time_mins_abbr
                        ),
                        1
                );
                break;

            case 120000:
                currentTimeText = String.format(
                        Locale.getDefault(),
                        activity.getString(
                                R.string.time_mins_abbr
                        ),
                        2
                );
                break;

            case 300000:
                currentTimeText = String.format(
                        Locale.getDefault(),
                        activity.getString(
                                R.string.time_mins_abbr
                        ),
                        5
                );
                break;

            case 600000:
                currentTimeText = String.format(
                        Locale.getDefault(),
                        activity.getString(
                                R.string.time_mins_abbr
                        ),
                        10
                );
                break;

            case 1800000:
                currentTimeText = String.format(
                        Locale.getDefault(),
                        activity.getString(
                                R.string.time_mins_abbr
                        ),
                        30
                );
                break;

            default:
                // An unlisted device timeout is written to the device as 30000 ms here, at display
                // time, before any confirm.
                deviceState.setScreenOffTimeout(30000);
                currentTimeText = String.format(
                        Locale.getDefault(),
                        activity.getString(
                                R.string.time_secs_abbr
                        ),
                        30
                );
                break;
        }

        lockState.setText(currentTimeText);

        boolean hapticNewSetting = preferences.getBoolean(
                "KEY_CHARGING_SETTING_ENABLE_HAPTIC"
        );

        // Haptic uses the same rule as Wi-Fi: the new column shows off when the device has it off,
        // and hapticEnabled is only ever raised to true.
        if (deviceState.isHapticFeedbackEnabled()) {
            hapticState.setText(R.string.on);
            hapticState.setTextColor(
                    ContextCompat.getColor(
                            activity,
                            R.color.color_green
                    )
            );

            if (hapticNewSetting) {
                hapticEnabled = true;
                hapticNewState.setText(R.string.on);
                hapticNewState.setTextColor(
                        ContextCompat.getColor(
                                activity,
                                R.color.color_green
                        )
                );
            } else {
                hapticNewState.setText(R.string.off);
                hapticNewState.setTextColor(
                        ContextCompat.getColor(
                                activity,
                                R.color.color_icon_2
                        )
                );
            }
        } else {
            hapticState.setText(R.string.off);
            hapticState.setTextColor(
                    ContextCompat.getColor(
                            activity,
                            R.color.color_icon_2
                    )
            );

            hapticNewState.setText(R.string.off);
            hapticNewState.setTextColor(
                    ContextCompat.getColor(
                            activity,
                            R.color.color_icon_2
                    )
            );
        }

        int soundMode = preferences.getInt(
                "KEY_CHARGING_SETTING_SOUND_MODE"
        );

        // Labels for the stored mode: 0 is silent, 1 is vibrate, and any other value is normal.
        if (soundMode == 0) {
            soundNewState.setText(
                    R.string.battery_optimizer_profile_category_screen_ringer_silent
            );
            soundNewState.setTextColor(
                    ContextCompat.getColor(
                            activity,
                            R.color.color_icon_2
                    )
            );
        } else if (soundMode == 1) {
            soundNewState.setText(
                    R.string.battery_optimizer_profile_category_screen_ringer_vibrate
            );
            soundNewState.setTextColor(
                    ContextCompat.getColor(
                            activity,
                            R.color.color_green
                    )
            );
        } else {
            soundNewState.setText(
                    R.string.battery_optimizer_profile_category_screen_ringer_normal
            );
            soundNewState.setTextColor(
                    ContextCompat.getColor(
                            activity,
                            R.color.color_green
                    )
            );
        }

        // The device's ringer mode uses the same labelling: 0 silent, 1 vibrate, anything else
        // normal.
        switch (deviceState.getRingerMode()) {
            case 0:
                soundState.setText(
                        R.string.battery_optimizer_profile_category_screen_ringer_silent
                );
                soundState.setTextColor(
                        ContextCompat.getColor(
                                activity,
                                R.color.color_icon_2
                        )
                );
                break;

            case 1:
                soundState.setText(
                        R.string.battery_optimizer_profile_category_screen_ringer_vibrate
                );
                soundState.setTextColor(
                        ContextCompat.getColor(
                                activity,
                                R.color.color_green
                        )
                );
                break;

            default:
                soundState.setText(
                        R.string.battery_optimizer_profile_category_screen_ringer_normal
                );
                soundState.setTextColor(
                        ContextCompat.getColor(
                                activity,
                                R.color.color_green
                        )
                );
                break;
        }

        Animation fadeInAnimation = AnimationUtils.loadAnimation(
                this.activity,
                R.anim.anim_fade_in
        );

        // The listener is told the settings are shown only once this fade-in ends, not when the
        // views are filled.
        fadeInAnimation.setAnimationListener(
                new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        listener.onSettingsShown();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                }
        );

        this.boostInfoView.setVisibility(View.VISIBLE);
        this.boostInfoView.startAnimation(fadeInAnimation);
    }

    /**
     * Shows the panel, then fades in the Lottie scan, title and percent together, and starts the
     * 0..100 counter. The counter runs on its own 3800 ms clock, separate from the Lottie length,
     * so the next step waits for the Lottie to end, not for 100%.
     */
    private void startScanAnimation() {
        this.optimiseView.setVisibility(View.VISIBLE);
        this.scanAnimationView.setVisibility(View.VISIBLE);

        final Animation fadeInAnimation_500ms = AnimationUtils.loadAnimation(
                this.activity,
                R.anim.anim_fade_in_500
        );

        // When the Lottie finishes, both the scan area and the title fade out. Only the scan
        // area's fade-out triggers showSettings.
        this.scanLottie.addAnimatorListener(
                new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        Animation fadeOut = AnimationUtils.loadAnimation(
                                activity,
                                R.anim.animation_fade_out
                        );

                        fadeOut.setAnimationListener(
                                new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        showSettings();
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {
                                    }
                                }
                        );

                        // The view is hidden before the fade starts, so it stays hidden once the
                        // fade ends.
                        scanAnimationView.setVisibility(View.INVISIBLE);
                        scanAnimationView.startAnimation(fadeOut);

                        Animation titleFadeOut = AnimationUtils.loadAnimation(
                                activity,
                                R.anim.animation_fade_out
                        );

                        scanTitle.setVisibility(View.INVISIBLE);
                        scanTitle.startAnimation(titleFadeOut);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                }
        );

        this.scanLottie.setVisibility(View.VISIBLE);
        this.scanLottie.startAnimation(fadeInAnimation_500ms);
        this.scanLottie.playAnimation();

        // Each view gets its own Animation instance, loaded from the same resource.
        final Animation fadeInAnimation_5002 = AnimationUtils.loadAnimation(
                this.activity,
                R.anim.anim_fade_in_500
        );

        this.scanTitle.setVisibility(View.VISIBLE);
        this.scanTitle.startAnimation(fadeInAnimation_5002);

        final Animation fadeInAnimation_5003 = AnimationUtils.loadAnimation(
                this.activity,
                R.anim.anim_fade_in_500
        );

        this.scanPercent.setVisibility(View.VISIBLE);
        this.scanPercent.startAnimation(fadeInAnimation_5003);

        startPercentAnimation();
    }

    public void startPercentAnimation() {
        // Counts 0 to 100 over 3.8 s, with updateScanPercent setting the text on each frame.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 100);
        valueAnimator.setDuration(3800L);
        valueAnimator.addUpdateListener(this::updateScanPercent);
        valueAnimator.start();
    }


    //********************** PUBLIC METHODS **********************

    // Lưu cài đặt mới cho WiFi, Bluetooth, Sync, độ sáng...
    public void saveSettings() {
        try {
            // Does nothing unless confirm was pressed and release has not yet cleared preferences.
            // The toggles come from the fields, while brightness, timeout and sound are read again
            // from storage.
            if (confirmed && preferences != null && deviceState != null) {
                // The setters run in this order, each on its own. An exception from one of
                // them is logged and the remaining setters still run.
                applySetting(() -> deviceState.setWifiEnabled(wifiEnabled));
                applySetting(() -> deviceState.setBluetoothEnabled(bluetoothEnabled));
                applySetting(() -> deviceState.setMasterSyncEnabled(syncEnabled));

                int newBrightness = preferences.getInt(
                        "KEY_CHARGING_SETTING_BRIGHTNESS_VALUE"
                );

                // 1000 switches the device to auto brightness. Any other value goes to
                // setScreenBrightness as stored.
                if (newBrightness == 1000) {
                    applySetting(() -> this.deviceState.setAutoBrightness(true));
                } else {
                    applySetting(() -> this.deviceState.setScreenBrightness(newBrightness));
                }

                int newTimeout = preferences.getInt(
                        "KEY_CHARGING_SETTING_TIME_OUT_VALUE"
                );

                // Stored seconds become milliseconds, e.g. 300 becomes 300000. A stored 0 from
                // setTimeoutIndex would be passed as 0.
                applySetting(() -> this.deviceState.setScreenOffTimeout(newTimeout * 1000));
                applySetting(() -> this.deviceState.setHapticFeedbackEnabled(hapticEnabled));

                int newSound = preferences.getInt(
                        "KEY_CHARGING_SETTING_SOUND_MODE"
                );

                // The stored mode 0, 1 or 2 is passed unchanged.
                applySetting(() -> this.deviceState.setRingerMode(newSound));
            }
        } catch (Exception ignored) {
        }
    }

    public void startScanAfterDelay() {
        // The entry point for the whole sequence, which starts the scan 500 ms after the call. The
        // Handler binds to the calling thread's looper, so this must be called on the UI thread.
        new Handler().postDelayed(this::startScanAnimation, 500L);
    }

    public void release() {
        // Call after saveSettings, which skips its work once preferences is null.
        if (preferences != null) {
            preferences.closeDatabase();
            preferences = null;
        }
    }

    public void setListener(OptimiseListener listener) {
        this.listener = listener;
    }

    public void setBrightness(int progress) {
        this.brightness = progress;
        // Saves at once, before any confirm. 1000 shows the auto label and any other value shows
        // as a percentage, e.g. 45 becomes "45%".
        preferences.saveInt(
                "KEY_CHARGING_SETTING_BRIGHTNESS_VALUE",
                this.brightness
        );

        if (this.brightness == 1000) {
            this.brightnessNewState.setText(R.string.auto);
        } else {
            this.brightnessNewState.setText(
                    String.format(
                            Locale.getDefault(),
                            "%d%%",
                            this.brightness
                    )
            );
        }
    }

    public void setTimeoutIndex(int i) {
        int timeout = 0;
        this.timeoutIndex = i;
        String str = "";

        // Maps positions 1..7 to 15, 30, 60, 120, 300, 600, 1800 seconds, e.g. 4 saves 120 and
        // shows the minutes string with 2. Any other position saves 0 and clears the label, and a
        // later showSettings would turn that 0 back into 30 seconds.
        switch (i) {
            case 1:
                timeout = 15;
                str = String.format(
                        Locale.getDefault(),
                        this.activity.getString(
                                R.string.time_secs_abbr
                        ),
                        15
                );
                break;

            case 2:
                timeout = 30;
                str = String.format(
                        Locale.getDefault(),
                        this.activity.getString(
                                R.string.time_secs_abbr
                        ),
                        30
                );
                break;

            case 3:
                timeout = 60;
                str = String.format(
                        Locale.getDefault(),
                        this.activity.getString(
                                R.string.time_mins_abbr
                        ),
                        1
                );
                break;

            case 4:
                timeout = 120;
                str = String.format(
                        Locale.getDefault(),
                        this.activity.getString(
                                R.string.time_mins_abbr
                        ),
                        2
                );
                break;

            case 5:
                timeout = 300;
                str = String.format(
                        Locale.getDefault(),
                        this.activity.getString(
                                R.string.time_mins_abbr
                        ),
                        5
                );
                break;

            case 6:
                timeout = 600;
                str = String.format(
                        Locale.getDefault(),
                        this.activity.getString(
                                R.string.time_mins_abbr
                        ),
                        10
                );
                break;

            case 7:
                timeout = 1800;
                str = String.format(
                        Locale.getDefault(),
                        this.activity.getString(
                                R.string.time_mins_abbr
                        ),
                        30
                );
                break;

            default:
        }

        preferences.saveInt(
                "KEY_CHARGING_SETTING_TIME_OUT_VALUE",
                timeout
        );

        this.lockNewState.setText(str);
    }
}
