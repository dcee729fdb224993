/*
 * Runs the anti-theft screen: it shows the countdown and alert that must be unlocked, lets the
 * user create or change an unlock pattern, and shows the anti-theft settings once the stored
 * pattern has been entered. The int extra "ANTI_THEFT_MODE" picks the starting mode.
 * updateViewsForMode turns the settings entry into either a lock screen or pattern creation, and
 * showTimeOutMode always ends in alert-run mode. Pattern gestures and fingerprint results both
 * lead either to stopAlertsAndFinish, which broadcasts a stop request, or to the settings section.
 * Every setting is written straight into BatteryDatabase under fixed keys. onCreate must create
 * prefs and fontManager before bindViews, and must bind views before wiring listeners and setting
 * up the mode.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.kyleduo.switchbutton.SwitchButton;
import com.safedk.android.utils.Logger;

import ads.BaseAdActivity;
import ads2.AdmobManager;

import app.bellafen.BatteryDatabase;
import app.util.AppDialogs;
import app.util.AppUtils;
import app.util.FingerprintHelper;
import app.util.FontManager;

import java.util.Locale;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;
import mirilio.phonecleaner.batterydoctor.fastcharging.batteryalarm.AlarmSoundPickerActivity;
import mirilio.phonecleaner.batterydoctor.fastcharging.view.CountdownAnimator;
import mirilio.phonecleaner.batterydoctor.fastcharging.view.PatternsUnlockView;
import mirilio.phonecleaner.batterydoctor.fastcharging.view.indicatorseekbar.IndicatorSeekBar;
import mirilio.phonecleaner.batterydoctor.fastcharging.view.indicatorseekbar.OnSeekChangeListener;
import mirilio.phonecleaner.batterydoctor.fastcharging.view.indicatorseekbar.SeekProgress;

/**
 * Anti-Theft screen. Depending on the mode passed in the intent it either shows the running
 * unplug alert (unlocked by pattern or fingerprint), lets the user create or change the unlock
 * pattern, or shows the anti-theft settings after the pattern has been entered.
 */
public class ActivityAntiTheft extends BaseAdActivity {

    // ── Mode constants ───────────────────────────────────────────────────────

    private static final int MODE_ALERTS_RUN = 0;
    /**
     * Entry from the app settings. It only lasts until updateViewsForMode, which replaces it with
     * MODE_LOCK when anti-theft is enabled and with MODE_ALERTS_CONFIG otherwise.
     */
    private static final int MODE_FROM_SETTINGS = 1;
    /**
     * Creating a first pattern. Confirming it saves the pattern and enables anti-theft.
     */
    private static final int MODE_ALERTS_CONFIG = 2;
    /**
     * The stored pattern or the fingerprint must be entered before the settings section is shown.
     * onStart also returns to this mode after the screen has been in the background.
     */
    private static final int MODE_LOCK = 3;
    /**
     * Only the change-password row sets this mode. The old pattern is checked first, then a new
     * one is drawn twice.
     */
    private static final int MODE_CHANGE_PASSWORD = 4;

    private final String TAG = "SC_AntiTheft";

    // ── Helper objects ───────────────────────────────────────────────────────

    private BatteryDatabase prefs;
    /**
     * Stays null when the FingerprintHelper constructor throws, which is why every use checks it
     * for null.
     */
    private FingerprintHelper fingerprintManager;

    private FontManager fontManager;

    private AppDialogs helpDialog;

    /**
     * Null until startCountdown runs, which only happens in alert-run mode before the alerts
     * sound.
     */
    private CountdownAnimator countdownHelper;

    // ── Mode & state ─────────────────────────────────────────────────────────

    private int mode = MODE_ALERTS_RUN;
    /**
     * Set only by initFingerprint. It stays false when the helper could not be built or reports no
     * hardware.
     */
    private boolean fingerprintAvailable = false;
    /**
     * Mirrors the stored KEY_ANTI_THEFT_FINGERPRINT_UNLOCK flag. It is loaded in
     * updateViewsForMode and updated by the fingerprint switch.
     */
    private boolean fingerprintUnlockEnabled = false;
    /**
     * Set on the platform's lockout error and never cleared. For the rest of this activity
     * instance, onResume stops restarting authentication and updateFingerprintView keeps the
     * pattern view.
     */
    private boolean lockedOut = false;

    /**
     * Set when the drawn pattern matches the stored one. onPatternCleared reads it to decide
     * whether to unlock, and onStart resets it to force a new entry.
     */
    public boolean patternVerified = false;

    /**
     * True after the first valid drawing of a new pattern. In that state the Cancel button
     * (relabelled "reset") clears the input instead of leaving.
     */
    public boolean newPatternDrawn = false;

    /**
     * Set only when the second drawing equals the first. The Confirm button shakes the title
     * instead of saving while this is false.
     */
    public boolean newPatternConfirmed = false;

    public boolean oldPatternVerified = false;
    /**
     * True while the change-password flow runs. It makes the gesture callback check the old
     * pattern before accepting new ones.
     */
    private boolean changingPassword = false;

    /** First drawing of a new pattern, its confirmation, and the verified old pattern. */
    private String newPattern;
    private String tempPattern;
    private String oldPattern;
    /**
     * Set by onStop and consumed by onStart, so the screen locks again only after it was really
     * stopped, not on the first start.
     */
    private boolean wasStopped = false;

    // ── View references ──────────────────────────────────────────────────────

    private TextView sloganText, titleText, createNoticeText, alarmSoundNameText;
    private TextView waitingTimeText, timeOutText, volumeValueText, oneTimeText;
    private TextView alwaysText, cancelText;
    private TextView confirmLabel;

    private ImageView timeOutImage, volumeImage, fingerprintImage;

    private FrameLayout timeOutLayout, patternViewButton, confirmButton;
    private FrameLayout oneTimeButton, alwaysButton;
    private RelativeLayout passLayout, fingerprintLockView, fingerprintUnlockButton;
    private View settingsLayout, introAnimView;

    private LottieAnimationView fingerprintAnimation;
    private PatternsUnlockView patternsUnlockView;

    private IndicatorSeekBar waitingTimeSeekBar, volumeSeekBar;
    private SwitchButton flashSwitch, vibrateSwitch, antiTheftSwitch, fingerprintSwitch;

    /**
     * Starting value of the countdown, read from KEY_ANTI_THEFT_CURRENT_TIME_OUT in
     * showTimeOutMode.
     */
    private int currentTimeOut;

    private LinearLayout bottomButtonLayout;

    /**
     * Loaded once in onCreate and reused to shake the title after a rejected confirm and the
     * fingerprint icon after a failed scan.
     */
    private Animation shakeAnimation;

    /**
     * Switched between horizontal and vertical by updateLayoutOrientation on every start and
     * rotation.
     */
    public LinearLayout contentLayout;

    /** Creates the fingerprint helper and shows the fingerprint option only when it is available. */
    private void initFingerprint() {
        // Any exception while building the helper or querying it counts as "no fingerprint", so
        // the screen still works with the pattern alone.
        try {
            fingerprintManager = new FingerprintHelper(this, fingerprintCallback);
            fingerprintAvailable = fingerprintManager.isFingerprintAvailable();
        } catch (Exception e) {
            fingerprintAvailable = false;
        }

        if (fingerprintAvailable) {
            fingerprintUnlockButton.setVisibility(View.VISIBLE);
        } else {
            fingerprintUnlockButton.setVisibility(View.GONE);
        }
    }

    /**
     * Receives the fingerprint results. Success and failure swap the animation for a static icon,
     * and a lockout error falls back to the pattern view.
     */
    FingerprintHelper.AuthCallback fingerprintCallback = new FingerprintHelper.AuthCallback() {
        @Override
        public void onSucceeded() {
            fingerprintImage.setImageResource(R.drawable.ic_fingerprint_success);
            // A pending error reset is cancelled so that it cannot replace the success icon. Then
            // handleCompletion runs 500 ms later, which leaves the success icon visible for a
            // moment.
            fingerprintImage.removeCallbacks(errorResetRunnable);
            fingerprintImage.postDelayed(restartRunnable, 500L);
            fingerprintImage.setVisibility(View.VISIBLE);
            fingerprintAnimation.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onFailed() {
            // Failures are ignored unless the fingerprint was found available.
            if (fingerprintAvailable) {
                fingerprintImage.setImageResource(R.drawable.ic_fingerprint_error);
                fingerprintImage.startAnimation(shakeAnimation);
                // The earlier reset is removed before posting again, so repeated failures extend
                // the error icon. Two failures 600 ms apart keep it until 1000 ms after the second
                // one.
                fingerprintImage.removeCallbacks(errorResetRunnable);
                fingerprintImage.postDelayed(errorResetRunnable, 1000L);
                fingerprintImage.setVisibility(View.VISIBLE);
                fingerprintAnimation.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onError(int errorCode, CharSequence errString) {
            // Only the lockout error is handled. Other errors leave the fingerprint view as it is.
            if (errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
                lockedOut = true;
                showPatternView();
            }
        }

        @Override
        public void onHelp(CharSequence helpString) {
        }
    };

    /** Continues after the success icon has been shown. */
    private final Runnable restartRunnable = () -> handleCompletion();

    /** Hides the error icon and restarts the fingerprint animation. */
    private final Runnable errorResetRunnable = new Runnable() {
        @Override
        public void run() {
            // Hides the error icon and brings back the looping animation, so the user can scan
            // again.
            fingerprintImage.setImageResource(R.drawable.ic_fingerprint_error);
            fingerprintImage.setVisibility(View.INVISIBLE);
            fingerprintAnimation.setVisibility(View.VISIBLE);
            fingerprintAnimation.playAnimation();
        }
    };

    /** Common click listener for the buttons of the pattern and settings screens. */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_help:
                    helpDialog.showAntiTheftHelp();
                    break;
                case R.id.btn_back:
                    handleBackPress();
                    break;
                case R.id.btn_pattern_view:
                    showPatternView();
                    break;
                case R.id.btn_fingerprint_unlock:
                    // Flips the switch with an event, so onFingerprintSwitchChanged saves the new
                    // value.
                    fingerprintSwitch.setChecked(!fingerprintSwitch.isChecked());
                    break;
                case R.id.ll_change_pass:
                    // Enters the change-password flow on the pattern section. resetPatternInput
                    // clears oldPattern, so the next drawing is checked against the stored
                    // pattern.
                    changingPassword = true;
                    mode = MODE_CHANGE_PASSWORD;
                    patternsUnlockView.setVisibility(View.VISIBLE);
                    setSettingsVisible(false);
                    fingerprintLockView.setVisibility(View.GONE);
                    bottomButtonLayout.setVisibility(View.VISIBLE);
                    resetPatternInput();
                    break;
                case R.id.ll_vibrate: {
                    // The preference is flipped first and the switch follows via
                    // setCheckedNoEvent. This keeps onVibrateSwitchChanged from firing and writing
                    // the value a second time. The flash row below works the same way.
                    if (prefs.getBoolean("KEY_ANTI_THEFT_SETTING_VIBRATE")) {
                        prefs.saveBoolean("KEY_ANTI_THEFT_SETTING_VIBRATE", false);
                        vibrateSwitch.setCheckedNoEvent(false);
                    } else {
                        prefs.saveBoolean("KEY_ANTI_THEFT_SETTING_VIBRATE", true);
                        vibrateSwitch.setCheckedNoEvent(true);
                    }
                    break;
                }
                case R.id.btn_flash_alert: {
                    if (prefs.getBoolean("KEY_ANTI_THEFT_SETTING_FLASH")) {
                        prefs.saveBoolean("KEY_ANTI_THEFT_SETTING_FLASH", false);
                        flashSwitch.setCheckedNoEvent(false);
                    } else {
                        prefs.saveBoolean("KEY_ANTI_THEFT_SETTING_FLASH", true);
                        flashSwitch.setCheckedNoEvent(true);
                    }
                    break;
                }
                case R.id.btn_cancel: {
                    // Cancel has three meanings. After a first new drawing it restarts pattern
                    // entry; during a password change it returns to the settings; otherwise it
                    // closes the screen.
                    if (newPatternDrawn) {
                        resetPatternInput();
                    } else if (changingPassword) {
                        changingPassword = false;
                        setSettingsVisible(true);
                    } else {
                        finish();
                    }
                    break;
                }
                case R.id.btn_confirm: {
                    // tempPattern holds the confirmation drawing, which equals newPattern once
                    // newPatternConfirmed is set. It is stored with the same "pass_" prefix that
                    // the unlock checks build.
                    if (changingPassword) {
                        if (newPatternConfirmed) {
                            if (mode == MODE_CHANGE_PASSWORD) {
                                changingPassword = false;
                                prefs.saveString("KEY_ANTI_THEFT_PASS", "pass_" + tempPattern);
                                setSettingsVisible(true);
                            }
                        } else {
                            titleText.startAnimation(shakeAnimation);
                        }
                    } else if (newPatternConfirmed) {
                        // The first pattern is saved and anti-theft is switched on together. The
                        // settings are then reloaded so the enable switch shows the new state.
                        if (mode == MODE_ALERTS_CONFIG) {
                            prefs.saveString("KEY_ANTI_THEFT_PASS", "pass_" + tempPattern);
                            prefs.saveBoolean("KEY_ANTI_THEFT_ENABLE", true);
                            updateAlertModeButtons();
                            setSettingsVisible(true);
                            refreshSettingsUi();
                        }
                    } else {
                        titleText.startAnimation(shakeAnimation);
                    }
                    break;
                }
                case R.id.btn_anti_theft_enable: {
                    // Toggles the stored enable flag and updates the switch without an event, so
                    // onAntiTheftSwitchChanged does not run again. The label shows enable in green
                    // or disable in grey.
                    TextView antiTheftTxt = findViewById(R.id.tv_anti_theft_enable);
                    if (prefs.getBoolean("KEY_ANTI_THEFT_ENABLE")) {
                        prefs.saveBoolean("KEY_ANTI_THEFT_ENABLE", false);
                        antiTheftSwitch.setCheckedNoEvent(false);
                        antiTheftTxt.setText(R.string.disable);
                        antiTheftTxt.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_text_item_sub));
                    } else {
                        prefs.saveBoolean("KEY_ANTI_THEFT_ENABLE", true);
                        antiTheftSwitch.setCheckedNoEvent(true);
                        antiTheftTxt.setText(R.string.enable);
                        antiTheftTxt.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_green));
                    }
                    break;
                }
                case R.id.btn_alerts_one_time: {
                    // Highlights "one time" and stores KEY_ANTI_THEFT_ALWAYS as false.
                    // stopAlertsAndFinish then turns anti-theft off after an alert is stopped.
                    oneTimeButton.setBackgroundResource(R.drawable.bg_button_round_green_48dp);
                    oneTimeText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_white));
                    alwaysButton.setBackgroundResource(R.drawable.bg_button_transparent);
                    alwaysText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_text_item_sub));
                    prefs.saveBoolean("KEY_ANTI_THEFT_ALWAYS", false);
                    oneTimeButton.invalidate();
                    alwaysButton.invalidate();
                    break;
                }
                // Highlights "always" and stores the flag as true, so anti-theft stays enabled
                // after an alert is stopped.
                case R.id.btn_alerts_always: {
                    oneTimeButton.setBackgroundResource(R.drawable.bg_button_transparent);
                    oneTimeText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_text_item_sub));
                    alwaysButton.setBackgroundResource(R.drawable.bg_button_round_green_48dp);
                    alwaysText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_white));
                    prefs.saveBoolean("KEY_ANTI_THEFT_ALWAYS", true);
                    oneTimeButton.invalidate();
                    alwaysButton.invalidate();
                    break;
                }
            }
        }
    };

    /** Opens the alarm sound picker. */
    private void onSoundSettingClick(View v) {
        // Bound as a method reference to the alarm-sound row in bindViews.
        openAlarmSoundPicker();
    }

    // ── Stop alerts ──────────────────────────────────────────────────────────

    /** Stops the countdown, tells the alert service to stop and closes the screen. */
    private void stopAlertsAndFinish() {
        // Every step is wrapped so that a failure, such as prefs already being closed, still
        // reaches finish() at the end.
        try {
            CountdownAnimator countdown = countdownHelper;
            if (countdown != null) {
                countdown.cancel();
            }
            Intent intent = new Intent();
            // Sends the stop request as a broadcast with this action and a true
            // "SC_BROADCAST_ANTI_THEFT_STOP_ALERTS" extra.
            intent.setAction("SC_BROADCAST_ANTI_THEFT");
            intent.putExtra("SC_BROADCAST_ANTI_THEFT_STOP_ALERTS", true);
            sendBroadcast(intent);
            BatteryDatabase database = prefs;
            if (database != null) {
                // One-time mode switches anti-theft off after the alert was stopped
                if (!database.getBoolean("KEY_ANTI_THEFT_ALWAYS")) {
                    prefs.saveBoolean("KEY_ANTI_THEFT_ENABLE", false);
                }
                // Clears the flag that showTimeOutMode set when the alert view opened. onDestroy
                // clears it as well.
                prefs.saveBoolean("KEY_ANTI_THEFT_UNLOCK_ALERTS_RUNNING", false);
            }
        } catch (Exception ignored) {
        }
        finish();
    }

    /** Handles back navigation: leave password change, finish, or ignore while alerts run. */
    private void handleBackPress() {
        // Both modes are accepted because the change-password flow can be reached after creating a
        // first pattern, when the mode is still MODE_ALERTS_CONFIG.
        if ((mode == MODE_CHANGE_PASSWORD || mode == MODE_ALERTS_CONFIG) && changingPassword) {
            // Leave change-password sub-mode and return to settings
            changingPassword = false;
            setSettingsVisible(true);
        } else if (mode != MODE_ALERTS_RUN) {
            finish();
        }
        // Back is ignored while the alerts are running
    }

    /** Applies the regular/bold typefaces to all text views. */
    private void applyFonts() {
        fontManager.applyProductSansRegular(findViewById(R.id.tv_time_out));
        fontManager.applyProductSansRegular(findViewById(R.id.tv_slogan));

        fontManager.applyProductSansBold(oneTimeText);
        fontManager.applyProductSansBold(alwaysText);
        fontManager.applyProductSansBold(findViewById(R.id.tv_confirm));
        fontManager.applyProductSansBold(findViewById(R.id.tv_cancel));
        fontManager.applyProductSansBold(findViewById(R.id.title_actionbar));

        fontManager.applyProductSansRegular(findViewById(R.id.tv_anti_theft));
        fontManager.applyProductSansBold(findViewById(R.id.tv_anti_theft_enable));

        fontManager.applyProductSansRegular(findViewById(R.id.tv_alerts_frequency));

        fontManager.applyProductSansBold(findViewById(R.id.tv_alerts));
        fontManager.applyProductSansRegular(findViewById(R.id.tv_change_pass));

        fontManager.applyProductSansRegular(findViewById(R.id.tv_fingerprint_unlock));

        fontManager.applyProductSansRegular(findViewById(R.id.tv_waiting_time_title));
        fontManager.applyProductSansBold(findViewById(R.id.tv_waiting_time));

        fontManager.applyProductSansBold(findViewById(R.id.tv_title_alerts_mode));

        fontManager.applyProductSansRegular(findViewById(R.id.tv_sound_level));
        fontManager.applyProductSansBold(findViewById(R.id.tv_volume_value));

        fontManager.applyProductSansRegular(findViewById(R.id.tv_vibrate));
        fontManager.applyProductSansRegular(findViewById(R.id.tv_flash_alert));

        fontManager.applyProductSansRegular(findViewById(R.id.tv_create_new));
        fontManager.applyProductSansRegular(findViewById(R.id.tv_create_notice));

        fontManager.applyProductSansRegular(findViewById(R.id.tv_setting_alarm_sound));
        fontManager.applyProductSansBold(findViewById(R.id.tv_setting_alarm_sound_name));
    }

    /** Sets up the screen for the current mode and the fingerprint unlock state. */
    private void updateViewsForMode() {
        // The one-time and always buttons are synced in every mode, because the settings section
        // can appear later without another sync.
        updateAlertModeButtons();
        if (mode == MODE_ALERTS_RUN) {
            // The countdown or unplug view is shown, and the mode is left at MODE_ALERTS_RUN.
            showTimeOutMode();
        } else if (mode == MODE_ALERTS_CONFIG) {
            // Pattern creation hides the countdown and shows the intro and the Cancel/Confirm
            // buttons. Those buttons stay hidden in lock mode.
            timeOutLayout.setVisibility(View.GONE);
            introAnimView.setVisibility(View.VISIBLE);
            sloganText.setVisibility(View.VISIBLE);
            bottomButtonLayout.setVisibility(View.VISIBLE);
        } else if (mode == MODE_LOCK) {
            // Lock mode shows the fingerprint view when it can be used. Before initFingerprint
            // runs below, fingerprintAvailable is still false at this point in onCreate; onResume
            // calls updateFingerprintView again.
            updateFingerprintView();
            timeOutLayout.setVisibility(View.GONE);
            introAnimView.setVisibility(View.VISIBLE);
            sloganText.setVisibility(View.VISIBLE);
            createNoticeText.setVisibility(View.INVISIBLE);
        } else if (mode == MODE_FROM_SETTINGS) {
            // If anti-theft is already enabled, ask for the pattern first
            if (prefs.getBoolean("KEY_ANTI_THEFT_ENABLE")) {
                // The mode is rewritten here, so all later code sees either MODE_LOCK or
                // MODE_ALERTS_CONFIG and never MODE_FROM_SETTINGS.
                mode = MODE_LOCK;
                timeOutLayout.setVisibility(View.GONE);
                introAnimView.setVisibility(View.VISIBLE);
                sloganText.setVisibility(View.VISIBLE);
                titleText.setText(R.string.draw_unlock_pattern);
                createNoticeText.setVisibility(View.INVISIBLE);
            } else {
                // Otherwise a new pattern has to be created
                mode = MODE_ALERTS_CONFIG;
                timeOutLayout.setVisibility(View.GONE);
                introAnimView.setVisibility(View.VISIBLE);
                sloganText.setVisibility(View.VISIBLE);
                bottomButtonLayout.setVisibility(View.VISIBLE);
            }
        }

        // Handle fingerprint unlock state
        if (mode == MODE_ALERTS_CONFIG) {
            // Creating a new pattern always switches fingerprint unlock off, so the switch below
            // starts unchecked.
            prefs.saveBoolean("KEY_ANTI_THEFT_FINGERPRINT_UNLOCK", false);
        }
        // Copies the stored flag into fingerprintUnlockEnabled and sets the switch without an
        // event, so nothing is written back.
        if (prefs.getBoolean("KEY_ANTI_THEFT_FINGERPRINT_UNLOCK")) {
            fingerprintUnlockEnabled = true;
            fingerprintSwitch.setCheckedNoEvent(true);
        } else {
            fingerprintUnlockEnabled = false;
            fingerprintSwitch.setCheckedNoEvent(false);
        }

        // Runs last because it needs fingerprintUnlockButton, which bindViews has already found.
        initFingerprint();
    }

    /** Binds all views and sets up listeners for toggles, seek bars, and buttons. */
    private void bindViews() {
        findViewById(R.id.btn_help).setOnClickListener(clickListener);
        sloganText = findViewById(R.id.tv_slogan);
        sloganText.setSelected(true);
        titleText = findViewById(R.id.tv_create_new);
        createNoticeText = findViewById(R.id.tv_create_notice);
        patternsUnlockView = findViewById(R.id.plv_pass);
        cancelText = findViewById(R.id.tv_cancel);
        confirmLabel = findViewById(R.id.tv_confirm);
        bottomButtonLayout = findViewById(R.id.layout_bottom_button);
        // The Cancel/Confirm bar starts hidden. Only pattern creation and password change show it.
        bottomButtonLayout.setVisibility(View.GONE);
        FrameLayout cancelBtn = findViewById(R.id.btn_cancel);
        confirmButton = findViewById(R.id.btn_confirm);
        fingerprintLockView = findViewById(R.id.view_fingerprint_lock);
        fingerprintImage = findViewById(R.id.img_fingerprint);
        fingerprintAnimation = findViewById(R.id.fingerprint_animation);
        FrameLayout backBtn = findViewById(R.id.btn_back);
        passLayout = findViewById(R.id.layout_pass);
        settingsLayout = findViewById(R.id.layout_anti_theft_setting);
        patternViewButton = findViewById(R.id.btn_pattern_view);
        contentLayout = findViewById(R.id.view_content);
        timeOutText = findViewById(R.id.tv_time_out);
        timeOutLayout = findViewById(R.id.layout_time_out);
        introAnimView = findViewById(R.id.view_intro_anim);

        RelativeLayout vibrateBtn = findViewById(R.id.ll_vibrate);
        RelativeLayout flashAlertBtn = findViewById(R.id.btn_flash_alert);
        fingerprintUnlockButton = findViewById(R.id.btn_fingerprint_unlock);
        volumeImage = findViewById(R.id.img_volume);
        flashSwitch = findViewById(R.id.switch_flash_alert);
        vibrateSwitch = findViewById(R.id.switch_vibrate);
        RelativeLayout enableBtn = findViewById(R.id.btn_anti_theft_enable);
        RelativeLayout changePassBtn = findViewById(R.id.ll_change_pass);
        antiTheftSwitch = findViewById(R.id.sw_anti_theft_enable);
        timeOutImage = findViewById(R.id.img_time_out);
        waitingTimeText = findViewById(R.id.tv_waiting_time);

        waitingTimeSeekBar = findViewById(R.id.seek_bar_waiting_time);
        volumeSeekBar = findViewById(R.id.seek_bar_volume);
        // Uses fontManager, which is why onCreate must create it before calling bindViews.
        waitingTimeSeekBar.setTypeface(fontManager.getTypeface());
        volumeSeekBar.setTypeface(fontManager.getTypeface());

        waitingTimeSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onSeeking(SeekProgress seekProgress) {
                // Every step of the drag is saved at once, so no separate save is needed.
                prefs.saveInt("KEY_ANTI_THEFT_SETTING_TIME_OUT", seekProgress.progress);
                // Single-digit values get a leading zero. A progress of 5 prints "05s", and 15
                // prints "15s".
                if (seekProgress.progress < 10) {
                    waitingTimeText.setText(String.format(Locale.getDefault(), "%d%ds", 0, seekProgress.progress));
                } else {
                    waitingTimeText.setText(String.format(Locale.getDefault(), "%ds", seekProgress.progress));
                }
            }
        });

        volumeSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onSeeking(SeekProgress seekProgress) {
                // Saves the volume while dragging. A value of 0 switches the icon to the silent
                // image.
                prefs.saveInt("KEY_ANTI_THEFT_SETTING_VOLUME", seekProgress.progress);
                volumeValueText.setText(String.format(Locale.getDefault(), "%d", seekProgress.progress));
                if (seekProgress.progress == 0) {
                    volumeImage.setImageResource(R.drawable.ic_silent);
                } else {
                    volumeImage.setImageResource(R.drawable.ic_volume_on);
                }
            }
        });

        backBtn.setOnClickListener(clickListener);
        fingerprintUnlockButton.setOnClickListener(clickListener);

        // Found here so that bindSwitchListeners, which runs after bindViews, can attach its
        // listener.
        fingerprintSwitch = findViewById(R.id.switch_fingerprint_unlock);
        patternViewButton.setOnClickListener(clickListener);
        vibrateBtn.setOnClickListener(clickListener);
        flashAlertBtn.setOnClickListener(clickListener);
        cancelBtn.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
        enableBtn.setOnClickListener(clickListener);
        changePassBtn.setOnClickListener(clickListener);

        volumeValueText = findViewById(R.id.tv_volume_value);

        oneTimeButton = findViewById(R.id.btn_alerts_one_time);
        alwaysButton = findViewById(R.id.btn_alerts_always);
        oneTimeText = findViewById(R.id.tv_one_time);
        alwaysText = findViewById(R.id.tv_always);
        oneTimeButton.setOnClickListener(clickListener);
        alwaysButton.setOnClickListener(clickListener);

        // The pattern section is shown first. The settings appear only after unlocking or after
        // confirming a new pattern.
        setSettingsVisible(false);
        final RelativeLayout btnSettingAlarmSound = findViewById(R.id.btn_setting_alarm_sound);
        btnSettingAlarmSound.setOnClickListener(this::onSoundSettingClick);

        alarmSoundNameText = findViewById(R.id.tv_setting_alarm_sound_name);
        // Shows the stored sound name. onResume reloads it after returning from the picker.
        alarmSoundNameText.setText(prefs.getString("KEY_ANTI_THEFT_ALARM_SOUND"));

    }

    /** Called after a successful fingerprint match: stops the alerts or opens the settings. */
    private void handleCompletion() {
        // Only alert-run and lock modes unlock. In the pattern-creation modes a fingerprint
        // success does nothing.
        if (mode == MODE_ALERTS_RUN) {
            stopAlertsAndFinish();
        } else if (mode == MODE_LOCK) {
            setSettingsVisible(true);
            refreshSettingsUi();
        }
    }

    // ── Fingerprint unlock switch ────────────────────────────────────────────

    /** Saves the fingerprint unlock toggle. */
    private void onFingerprintSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        // Keeps the field and the stored flag the same, so onResume knows whether to restart
        // authentication.
        prefs.saveBoolean("KEY_ANTI_THEFT_FINGERPRINT_UNLOCK", isChecked);
        fingerprintUnlockEnabled = isChecked;
    }

    // ── Anti-theft enable/disable switch ────────────────────────────────────

    /** Handles anti theft enable toggle; saves to prefs, syncs switch state, updates label text. */
    private void onAntiTheftSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        // Fires only on a real switch change. The setCheckedNoEvent calls below just restate the
        // state without calling this method again.
        prefs.saveBoolean("KEY_ANTI_THEFT_ENABLE", isChecked);
        if (isChecked) {
            antiTheftSwitch.setCheckedNoEvent(true);
            ((TextView) findViewById(R.id.tv_anti_theft_enable)).setText(R.string.enable);
            ((TextView) findViewById(R.id.tv_anti_theft_enable)).setTextColor(ContextCompat.getColor(this, R.color.color_green));
        } else {
            antiTheftSwitch.setCheckedNoEvent(false);
            ((TextView) findViewById(R.id.tv_anti_theft_enable)).setText(R.string.disable);
            ((TextView) findViewById(R.id.tv_anti_theft_enable)).setTextColor(ContextCompat.getColor(this, R.color.color_text_item_sub));
        }
    }

    // ── Flash / Vibrate switches ─────────────────────────────────────────────

    /** Saves the flash-on-alarm preference when the flash switch changes state. */
    private void onFlashSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        // The flash row click updates the same key without going through this listener.
        prefs.saveBoolean("KEY_ANTI_THEFT_SETTING_FLASH", isChecked);
    }

    /** Saves the vibrate-on-alarm preference when the vibrate switch changes state. */
    private void onVibrateSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        prefs.saveBoolean("KEY_ANTI_THEFT_SETTING_VIBRATE", isChecked);
    }

    // ── Sound picker ─────────────────────────────────────────────────────────

    /** Opens the sound picker after the interstitial step, unless the activity is going away. */
    private void onSoundPermissionResult(boolean granted) {
        // showInterstitial calls back later, so the picker is opened only if this activity is
        // still alive. The granted argument is not consulted.
        if (!isFinishing() && !isDestroyed()) {
            startSoundPickerActivity();
        }
    }

    // ── Countdown finished ───────────────────────────────────────────────────

    /** Replaces the finished countdown with the pulsing unplug image. */
    private void onCountdownFinished(CountdownAnimator animator) {
        // The views are null-checked because the countdown can finish while the activity is being
        // torn down.
        if (timeOutText != null && timeOutImage != null) {
            // Sets the text to 0 before hiding it, so the last value never shows if the text is
            // made visible again.
            timeOutText.setText(String.format(Locale.getDefault(), "%d", 0));
            timeOutText.setVisibility(View.INVISIBLE);
            timeOutImage.setBackgroundResource(R.drawable.animation_unplug);
            AnimationDrawable frameAnim = (AnimationDrawable) timeOutImage.getBackground();
            frameAnim.start();
            // MULTIPLY tints the unplug frames with the warning colour. showTimeOutMode uses the
            // same drawing when the alerts are already running.
            frameAnim.setColorFilter(ContextCompat.getColor(this, R.color.color_warning), PorterDuff.Mode.MULTIPLY);
            Animation zoomIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_zoom_in);
            timeOutImage.setVisibility(View.VISIBLE);
            timeOutImage.startAnimation(zoomIn);
        }
    }

    // ── Settings UI refresh ──────────────────────────────────────────────────

    /** Reloads all settings controls from the stored preferences. */
    private void refreshSettingsUi() {
        // Reloads every settings control from storage with no-event setters, so none of the switch
        // listeners write the same values back.
        if (prefs.getBoolean("KEY_ANTI_THEFT_ENABLE")) {
            antiTheftSwitch.setCheckedNoEvent(true);
            ((TextView) findViewById(R.id.tv_anti_theft_enable)).setText(R.string.enable);
            ((TextView) findViewById(R.id.tv_anti_theft_enable)).setTextColor(ContextCompat.getColor(this, R.color.color_green));
        } else {
            antiTheftSwitch.setCheckedNoEvent(false);
            ((TextView) findViewById(R.id.tv_anti_theft_enable)).setText(R.string.disable);
            ((TextView) findViewById(R.id.tv_anti_theft_enable)).setTextColor(ContextCompat.getColor(this, R.color.color_text_item_sub));
        }

        int waitingTime = prefs.getInt("KEY_ANTI_THEFT_SETTING_TIME_OUT");
        waitingTimeSeekBar.setProgress(waitingTime);
        // Same formatting as the seek listener: 7 becomes "07s" and 30 becomes "30s".
        if (waitingTime < 10) {
            waitingTimeText.setText(String.format(Locale.getDefault(), "%d%ds", 0, waitingTime));
        } else {
            waitingTimeText.setText(String.format(Locale.getDefault(), "%ds", waitingTime));
        }

        int volume = prefs.getInt("KEY_ANTI_THEFT_SETTING_VOLUME");
        // Moves the seek bar to the stored volume. The silent icon is used only for exactly 0.
        volumeSeekBar.setProgress(volume);
        volumeValueText.setText(String.format(Locale.getDefault(), "%d", volume));
        if (volume == 0) {
            volumeImage.setImageResource(R.drawable.ic_silent);
        } else {
            volumeImage.setImageResource(R.drawable.ic_volume_on);
        }
        vibrateSwitch.setCheckedNoEvent(prefs.getBoolean("KEY_ANTI_THEFT_SETTING_VIBRATE"));
        flashSwitch.setCheckedNoEvent(prefs.getBoolean("KEY_ANTI_THEFT_SETTING_FLASH"));
    }

    // ── Time-out mode ────────────────────────────────────────────────────────

    /**
     * Switches to the alert view: shows the live countdown, or the pulsing unplug image
     * when the alerts are already running.
     */
    private void showTimeOutMode() {
        // Shows the fingerprint view only if fingerprint unlock is enabled, available and not
        // locked out. Otherwise the title asks for the pattern.
        updateFingerprintView();
        // Marks the alert view as open. stopAlertsAndFinish and onDestroy clear this flag.
        prefs.saveBoolean("KEY_ANTI_THEFT_UNLOCK_ALERTS_RUNNING", true);
        setSettingsVisible(false);
        titleText.setText(R.string.draw_unlock_pattern);
        createNoticeText.setVisibility(View.INVISIBLE);
        timeOutLayout.setVisibility(View.VISIBLE);
        introAnimView.setVisibility(View.GONE);
        sloganText.setVisibility(View.GONE);
        // The countdown starts from this stored value and is shown right away, before any
        // animation.
        currentTimeOut = prefs.getInt("KEY_ANTI_THEFT_CURRENT_TIME_OUT");
        timeOutText.setText(String.format(Locale.getDefault(), "%d", currentTimeOut));
        // The countdown runs only when the screen enters in alert-run mode and the alerts are not
        // already sounding. Coming from onNewIntent with another mode, or with the alerts already
        // running, skips straight to the pulsing unplug image.
        if (mode == MODE_ALERTS_RUN && !prefs.getBoolean("KEY_ANTI_THEFT_ALERTS_RUNNING")) {
            timeOutText.setVisibility(View.VISIBLE);
            timeOutImage.setVisibility(View.INVISIBLE);
            startCountdown();
        } else {
            timeOutText.setVisibility(View.INVISIBLE);
            timeOutImage.setVisibility(View.VISIBLE);
            timeOutImage.setBackgroundResource(R.drawable.animation_unplug);
            AnimationDrawable timeOutAnimation = (AnimationDrawable) timeOutImage.getBackground();
            timeOutAnimation.start();
            timeOutAnimation.setColorFilter(ContextCompat.getColor(this, R.color.color_warning), PorterDuff.Mode.MULTIPLY);
        }
        // Set last so that the check above still sees the mode the screen arrived in.
        mode = MODE_ALERTS_RUN;
    }

    // ── Pattern callback wiring ──────────────────────────────────────────────

    /**
     * Sets up the gesture callback on the pattern view:
     * - MODE_LOCK / MODE_ALERTS_RUN: check the entered pattern against the saved one,
     * - MODE_ALERTS_CONFIG / MODE_CHANGE_PASSWORD: verify the old pattern when changing it,
     *   then draw the new pattern and confirm it.
     */
    private void bindPatternCallbacks() {
        // One callback serves every mode. The branches below use mode, changingPassword and the
        // null state of oldPattern and newPattern to decide what a drawing means.
        patternsUnlockView.setGestureCallback(new PatternsUnlockView.GestureCallback() {

            @Override
            public void onPatternChanged(int[] indexes) {
                // The hint changes as soon as the first dot is touched.
                if (indexes.length == 1) {
                    titleText.setText(R.string.release_when_done);
                }
            }

            @Override
            public void onPatternComplete(int[] indexes) {
                // Verify pattern during locked-screen mode
                if (mode == MODE_LOCK || mode == MODE_ALERTS_RUN) {
                    // The drawn dot indexes are joined with AppUtils.joinInts and given the
                    // "pass_" prefix, so they match the form the Confirm button stored.
                    String savedPass = prefs.getString("KEY_ANTI_THEFT_PASS");
                    String enteredPass = "pass_" + AppUtils.joinInts(indexes);
                    if (savedPass.equals(enteredPass)) {
                        patternVerified = true;
                        patternsUnlockView.setDisplayState(true, false, true, 1000L);
                    } else {
                        patternsUnlockView.setDisplayState(true, true, true, 300L);
                        titleText.setText(R.string.patterns_do_not_match);
                    }
                }
                // The lock modes stop here. The rest only handles creating or changing a pattern.
                if (mode != MODE_ALERTS_CONFIG && mode != MODE_CHANGE_PASSWORD) return;
                // In password-change sub-mode and old password not yet verified?
                if (changingPassword && oldPattern == null) {
                    // In a password change the first drawing must match the stored pattern.
                    // oldPattern stays null until it does, so a wrong drawing keeps asking for the
                    // old one.
                    String savedPass = prefs.getString("KEY_ANTI_THEFT_PASS");
                    String enteredPass = "pass_" + AppUtils.joinInts(indexes);
                    if (savedPass.equals(enteredPass)) {
                        oldPattern = AppUtils.joinInts(indexes);
                        oldPatternVerified = true;
                        patternsUnlockView.setDisplayState(true, false, true, 1000L);
                    } else {
                        patternsUnlockView.setDisplayState(true, true, true, 0L);
                        titleText.setText(R.string.patterns_do_not_match);
                    }
                } else {
                    if (newPattern == null) {
                        // Fewer than 3 dots are rejected. A 2-dot drawing shows the "at least 3
                        // dots" message and leaves newPattern null, so the next drawing is again
                        // treated as a first drawing.
                        if (indexes.length < 3) {
                            patternsUnlockView.setDisplayState(false, false, false, 0L);
                            titleText.setText(R.string.please_connect_at_least_3dots);
                        } else {
                            // Stores the first drawing without the prefix. The prefix is only
                            // added when the pattern is saved.
                            newPattern = AppUtils.joinInts(indexes);
                            newPatternDrawn = true;
                            patternsUnlockView.setDisplayState(true, false, true, 1000L);
                            titleText.setText(R.string.pattern_saved);
                            cancelText.setText(R.string.reset);
                        }
                    } else {
                        // Each second drawing overwrites tempPattern, even if it does not match.
                        // The Confirm button saves only after newPatternConfirmed is set here.
                        tempPattern = AppUtils.joinInts(indexes);
                        if (newPattern.equals(tempPattern)) {
                            confirmButton.setSelected(true);
                            confirmLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_text_item));
                            titleText.setText(R.string.your_unlock_pattern_has_been_set_as_below);
                            patternsUnlockView.setDisplayState(true, false, false, 1000L);
                            newPatternConfirmed = true;
                        } else {
                            patternsUnlockView.setDisplayState(true, true, true, 0L);
                            titleText.setText(R.string.patterns_do_not_match);
                        }
                    }
                }
            }

            @Override
            public void onPatternCleared() {
                // On a verified pattern, alert-run mode stops the alerts and closes the screen,
                // while lock mode opens the settings.
                if (patternVerified && (mode == MODE_LOCK || mode == MODE_ALERTS_RUN)) {
                    if (mode == MODE_ALERTS_RUN) {
                        stopAlertsAndFinish();
                    } else {
                        setSettingsVisible(true);
                        refreshSettingsUi();
                    }
                } else {
                    // The pattern-creation modes pass through this branch as well, but the code
                    // below then sets their actual title.
                    titleText.setText(R.string.draw_unlock_pattern);
                }
                if (mode != MODE_ALERTS_CONFIG && mode != MODE_CHANGE_PASSWORD) return;
                // The title follows the step reached: old pattern needed, first new drawing, or
                // confirmation drawing.
                if (changingPassword && oldPattern == null) {
                    titleText.setText(R.string.new_enter_old_password);
                } else if (newPattern == null) {
                    titleText.setText(R.string.draw_a_new_unlock_pattern);
                    createNoticeText.setVisibility(View.VISIBLE);
                } else {
                    titleText.setText(R.string.draw_the_pattern_again_to_confirm);
                }
            }
        });
    }

    // ── Switch listeners ─────────────────────────────────────────────────────

    /** Attaches CheckedChangeListeners to all four switches. */
    private void bindSwitchListeners() {
        // Attached after bindViews has found all four switches. The no-event setters used
        // elsewhere do not trigger these listeners.
        fingerprintSwitch.setOnCheckedChangeListener(this::onFingerprintSwitchChanged);
        antiTheftSwitch.setOnCheckedChangeListener(this::onAntiTheftSwitchChanged);
        flashSwitch.setOnCheckedChangeListener(this::onFlashSwitchChanged);
        vibrateSwitch.setOnCheckedChangeListener(this::onVibrateSwitchChanged);
    }

    // ── Theme colour application ─────────────────────────────────────────────

    /** Applies theme colours to status bar, navigation bar, and icon tints. */
    private void applyThemeColors() {
        AppUtils.applyStatusBarColor(getWindow(), ContextCompat.getColor(this, R.color.color_app_bg));
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.color_app_bg));
        // Called again from onResume, so the bar colours, immersive setting and orientation lock
        // are applied again on each return.
        setImmersiveMode(false);
        lockOrientationForScreenSize();
        ImageView splitIcon = findViewById(R.id.img_vibrate);
        splitIcon.setColorFilter(ContextCompat.getColor(this, R.color.color_icon_2));
        volumeImage.setColorFilter(ContextCompat.getColor(this, R.color.color_icon_2));
        ImageView flashIcon = findViewById(R.id.img_flash_alert);
        flashIcon.setColorFilter(ContextCompat.getColor(this, R.color.color_icon_2));
        ImageView musicIcon = findViewById(R.id.img_music);
        musicIcon.setColorFilter(ContextCompat.getColor(this, R.color.color_icon_2));
    }

    // ── Pattern / Fingerprint toggle ─────────────────────────────────────────

    /** Stops fingerprint authentication and animates from the fingerprint view to the pattern view. */
    private void showPatternView() {
        // Authentication is cancelled so the sensor stops listening while the pattern is shown.
        if (fingerprintAvailable && fingerprintManager != null) {
            fingerprintManager.cancelAuthentication();
        }
        fingerprintLockView.setVisibility(View.GONE);
        titleText.setText(R.string.draw_unlock_pattern);
        final Animation fadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_out);
        fingerprintLockView.setAnimation(fadeOut);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                fingerprintLockView.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        final Animation slideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.grow_from_bottom);
        // The pattern view is made visible before its grow-from-bottom animation is attached, and
        // the listener removes the animation when it ends.
        patternsUnlockView.setVisibility(View.VISIBLE);
        patternsUnlockView.setAnimation(slideUp);
        slideUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                patternsUnlockView.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    // ── Section visibility helpers ───────────────────────────────────────────

    /** Shows either the settings section or the pattern section. */
    private void setSettingsVisible(boolean show) {
        // Each time the settings are shown, the native ad is loaded again.
        if (show) {
            settingsLayout.setVisibility(View.VISIBLE);
            passLayout.setVisibility(View.GONE);
            // Load ad view only when settings View becomes visible
            loadNativeAd();
        } else {
            settingsLayout.setVisibility(View.GONE);
            passLayout.setVisibility(View.VISIBLE);
        }
    }

    // ── Fingerprint view helpers ─────────────────────────────────────────────

    /** Shows the fingerprint view when fingerprint unlock is enabled, available and not locked out. */
    private void updateFingerprintView() {
        // The fingerprint view needs all three conditions. Otherwise the pattern view stays, and
        // only the title is set.
        if (fingerprintUnlockEnabled && fingerprintAvailable && !lockedOut) {
            patternsUnlockView.setVisibility(View.GONE);
            fingerprintLockView.setVisibility(View.VISIBLE);
            fingerprintImage.setVisibility(View.INVISIBLE);
            fingerprintAnimation.setVisibility(View.VISIBLE);
            fingerprintAnimation.playAnimation();
            titleText.setText(R.string.new_fingerprint_unlock);
        } else {
            titleText.setText(R.string.draw_unlock_pattern);
        }
    }

    /** Opens the sound picker directly, or after an interstitial. */
    private void openAlarmSoundPicker() {
        // When this check is true, the picker opens at once. Otherwise it opens from the
        // interstitial's callback.
        if (AppUtils.shouldShowPermissionPrompt(this)) {
            startSoundPickerActivity();
            return;
        }
        AdmobManager.getInstance().showInterstitial(this::onSoundPermissionResult);
    }

    /** Starts AlarmSoundPickerActivity to let the user choose the alert sound. */
    private void startSoundPickerActivity() {
        // Mode extra 0 is passed to the picker. The start goes through the wrapper at the end of
        // this class with this activity as the context.
        final Intent intent = new Intent(getApplicationContext(), AlarmSoundPickerActivity.class);
        intent.putExtra("EXTRAS_PICK_SOUND_MODE", 0);
        safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(this, intent);
    }

    /** Plays a shrink-and-fade animation on the countdown text. */
    private void playTimeOutAnimation() {
        // Shrinks from full size to nothing around the view's centre, while the alpha animation
        // below fades it out.
        ScaleAnimation scale = new ScaleAnimation(
                1f, 0f,
                1f, 0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        AlphaAnimation alpha = new AlphaAnimation(1f, 0f);


        // false means the scale and alpha animations keep their own interpolators instead of
        // sharing one.
        AnimationSet animationSet = new AnimationSet(false);

        animationSet.addAnimation(scale);
        animationSet.addAnimation(alpha);

        // countdownHelper must already exist, which startCountdown guarantees by creating it
        // first.
        countdownHelper.setAnimation(animationSet);
        countdownHelper.start();
    }

    // ── Countdown helper ─────────────────────────────────────────────────────

    /** Creates and starts the countdown from the current time-out value. */
    private void startCountdown() {
        // The finish listener is set before the animation starts, so onCountdownFinished cannot be
        // missed.
        countdownHelper = new CountdownAnimator(timeOutText, currentTimeOut);
        countdownHelper.setOnFinishedListener(this::onCountdownFinished);
        playTimeOutAnimation();
    }

    /** Arranges the fingerprint view and the pattern button for the current orientation. */
    private void updateLayoutOrientation() {
        // Reads the current configuration. It runs from onStart and from onConfigurationChanged.
        final int val = getResources().getConfiguration().orientation;
        boolean landscape = val == Configuration.ORIENTATION_LANDSCAPE;

        if (landscape) {
            contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        } else {
            contentLayout.setOrientation(LinearLayout.VERTICAL);
        }
        // Landscape gives the fingerprint view a fixed width at full height with an end margin.
        // Portrait gives it full width at a fixed height with a bottom margin.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fingerprintLockView.getLayoutParams();
        if (landscape) {
            params.width = getResources().getDimensionPixelSize(R.dimen.btn_pass_width);
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;

            // The relative end margin and the absolute right margin are both set, and both are
            // cleared in portrait.
            params.setMarginEnd(getResources().getDimensionPixelSize(R.dimen.margin_32dp));
            params.rightMargin = getResources().getDimensionPixelSize(R.dimen.margin_32dp);
            params.bottomMargin = 0;
        } else {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = getResources().getDimensionPixelSize(R.dimen.btn_pass_width);

            params.setMarginEnd(0);
            params.rightMargin = 0;
            params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.margin_32dp);
        }
        fingerprintLockView.setLayoutParams(params);

        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) patternViewButton.getLayoutParams();
        if (landscape) {
            // Landscape: place at bottom-center
            params2.removeRule(RelativeLayout.CENTER_VERTICAL);
            params2.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params2.removeRule(RelativeLayout.ALIGN_PARENT_END);
            params2.setMarginEnd(0);
            params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params2.rightMargin = 0;
            params2.bottomMargin = getResources().getDimensionPixelSize(R.dimen.margin_16dp);
        } else {
            // Portrait: place at center-right
            params2.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            params2.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params2.addRule(RelativeLayout.ALIGN_PARENT_END);
            params2.setMarginEnd(getResources().getDimensionPixelSize(R.dimen.margin_16dp));
            params2.addRule(RelativeLayout.CENTER_VERTICAL);
            params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params2.rightMargin = getResources().getDimensionPixelSize(R.dimen.margin_16dp);
            params2.bottomMargin = 0;
        }
        patternViewButton.setLayoutParams(params2);
    }

    /** Highlights the one-time or always button according to the stored alert mode. */
    public void updateAlertModeButtons() {
        // Same styling as the click handlers, but driven by the stored flag. It is used when the
        // screen opens and after a first pattern is confirmed.
        if (prefs.getBoolean("KEY_ANTI_THEFT_ALWAYS")) {
            oneTimeButton.setBackgroundResource(R.drawable.bg_button_transparent);
            oneTimeText.setTextColor(ContextCompat.getColor(this, R.color.color_text_item_sub));
            alwaysButton.setBackgroundResource(R.drawable.bg_button_round_green_48dp);
            alwaysText.setTextColor(ContextCompat.getColor(this, R.color.color_white));
        } else {
            oneTimeButton.setBackgroundResource(R.drawable.bg_button_round_green_48dp);
            oneTimeText.setTextColor(ContextCompat.getColor(this, R.color.color_white));
            alwaysButton.setBackgroundResource(R.drawable.bg_button_transparent);
            alwaysText.setTextColor(ContextCompat.getColor(this, R.color.color_text_item_sub));
        }
        oneTimeButton.invalidate();
        alwaysButton.invalidate();
    }

    /** Routes the system back action to handleBackPress(). */
    public void registerBackCallback() {
        // The callback is enabled for the whole lifetime of the activity, so the default back
        // action never runs here. That is why back has no effect while alerts run.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handleBackPress();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
    }

    /** Loads the native ad into its container, or hides the container. */
    public void loadNativeAd() {
        // The layout may not contain an ad container
        View container = findViewById(R.id.card_native_ad);
        if (container == null) return;
        // When this check is true, the ad container is hidden and no ad is requested.
        if (AppUtils.shouldShowPermissionPrompt(this)) {
            container.setVisibility(View.GONE);
            return;
        }
        AdmobManager.getInstance().loadNativeSlotOne(
                this, "ActivityAntiTheft",
                findViewById(R.id.card_native_ad), 0);
    }

    // ── Reset pattern input state ────────────────────────────────────────────

    /** Clears the pattern view and all pattern input state and resets the labels. */
    public void resetPatternInput() {
        // Clears all drawings and both flags, so the gesture callback starts over from its first
        // step.
        patternsUnlockView.setDisplayState(false, false, false, 0L);
        newPattern = null;
        tempPattern = null;
        oldPattern = null;
        newPatternConfirmed = false;
        newPatternDrawn = false;
        // During a password change the old pattern has to be entered again, because oldPattern was
        // just cleared.
        if (changingPassword) {
            titleText.setText(R.string.new_enter_old_password);
            createNoticeText.setVisibility(View.INVISIBLE);
        } else {
            titleText.setText(R.string.draw_a_new_unlock_pattern);
            createNoticeText.setVisibility(View.VISIBLE);
        }
        cancelText.setText(R.string.cancel);
        // Puts the Confirm button back to its unselected, greyed look until a new pattern is
        // confirmed.
        confirmButton.setSelected(false);
        confirmLabel.setTextColor(ContextCompat.getColor(this, R.color.color_text_item_sub));
    }

    // ── Configuration change ─────────────────────────────────────────────────

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // React to orientation change immediately
        updateLayoutOrientation();
    }

    // ── Lifecycle: onCreate ──────────────────────────────────────────────────

    /**
     * Reads the mode from the intent, sets up the helpers, binds views, wires listeners
     * and shows the UI for the current mode. Finishes on any error.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any failure during setup closes the screen instead of leaving it half built.
        try {
            setContentView(R.layout.activity_anti_theft);
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // Without extras, or without this key, the screen starts in alert-run mode.
                mode = extras.getInt("ANTI_THEFT_MODE", MODE_ALERTS_RUN);
            }
            shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_shake_x);
            // prefs and fontManager must exist before bindViews, which reads the stored sound name
            // and the typeface.
            prefs = new BatteryDatabase(getApplicationContext());
            fontManager = new FontManager(getApplicationContext());
            helpDialog = new AppDialogs(this, fontManager);

            // bindViews must run first, because every later step uses the views it finds.
            bindViews();
            bindSwitchListeners();
            applyFonts();
            applyThemeColors();
            // Runs before updateViewsForMode, so the controls are filled even if the settings are
            // shown right away.
            refreshSettingsUi();
            updateViewsForMode();
            // Wired after the mode is resolved, because the callback branches on the current mode.
            bindPatternCallbacks();

            // Registered last, so back handling is active only once setup has succeeded.
            registerBackCallback();
        } catch (Exception ex) {
            finish();
        }
    }

    // ── Lifecycle: onNewIntent ───────────────────────────────────────────────

    /** Switches to the alert view when a new intent arrives outside the alert mode. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras();
        // A new intent is ignored while the alerts already run. Otherwise its mode is read, which
        // decides below whether the countdown starts.
        if (extras != null && mode != MODE_ALERTS_RUN) {
            mode = extras.getInt("ANTI_THEFT_MODE", MODE_ALERTS_RUN);
            // Always leaves the screen in alert-run mode, whatever mode the intent carried.
            showTimeOutMode();
        }
    }

    // ── Lifecycle: onPause ───────────────────────────────────────────────────

    /** Stops fingerprint authentication while the screen is paused. */
    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume, which restarts authentication under the same conditions.
        if (fingerprintAvailable && fingerprintManager != null) {
            fingerprintManager.cancelAuthentication();
        }
    }

    // ── Lifecycle: onResume ──────────────────────────────────────────────────

    /** Restarts fingerprint authentication where needed and refreshes the sound settings. */
    @Override
    public void onResume() {
        // Set to false before super.onResume. onDestroy sets it back to true.
        AppUtils.setHideFullDialog(false);
        super.onResume();
        try {
            applyThemeColors();
            // Authentication restarts only in the modes that unlock, and never after a lockout.
            if (fingerprintUnlockEnabled && fingerprintAvailable && (mode == MODE_ALERTS_RUN || mode == MODE_LOCK) && fingerprintManager != null && !lockedOut) {
                fingerprintManager.startAuthentication();
            }
            // Runs again here because, by now, initFingerprint has set fingerprintAvailable, which
            // was still false when onCreate first laid out these modes.
            if (mode == MODE_ALERTS_RUN || mode == MODE_LOCK) {
                updateFingerprintView();
            }
            // prefs is null after onDestroy. The sound name and volume are reloaded, so values
            // changed while this screen was in the background appear.
            if (prefs != null) {
                alarmSoundNameText.setText(prefs.getString("KEY_ANTI_THEFT_ALARM_SOUND"));
                volumeSeekBar.setProgress(prefs.getInt("KEY_ANTI_THEFT_SETTING_VOLUME"));
            }
        } catch (Exception ignored) {
        }
    }

    // ── Lifecycle: onStart ───────────────────────────────────────────────────

    @Override
    public void onStart() {
        super.onStart();
        // After returning from the background, ask for the pattern again
        // unless a pattern is being created or the alerts are running
        if (wasStopped) {
            wasStopped = false;
            // Pattern creation and running alerts keep their state. Every other mode, including
            // settings and password change, goes back to MODE_LOCK with all pattern input cleared.
            if (mode != MODE_ALERTS_CONFIG && mode != MODE_ALERTS_RUN) {
                mode = MODE_LOCK;
                updateFingerprintView();
                changingPassword = false;
                patternVerified = false;
                bottomButtonLayout.setVisibility(View.GONE);
                setSettingsVisible(false);
                // The pattern view is reset so that no earlier drawing stays on screen before the
                // user unlocks again.
                patternsUnlockView.setDisplayState(true, true, true, 0L);
                newPattern = null;
                tempPattern = null;
                oldPattern = null;
                newPatternConfirmed = false;
                newPatternDrawn = false;
                titleText.setText(R.string.draw_unlock_pattern);
                createNoticeText.setVisibility(View.INVISIBLE);
            }
        }
        // Runs on every start, so the first layout matches the orientation the screen opens in.
        updateLayoutOrientation();
    }

    // ── Lifecycle: onStop ────────────────────────────────────────────────────

    /** Remembers that the activity was stopped so that onStart can lock the screen again. */
    @Override
    public void onStop() {
        super.onStop();
        // Also true on the way to onDestroy. In that case onStart does not run again, so the flag
        // has no effect.
        wasStopped = true;
    }

    // ── Lifecycle: onDestroy ─────────────────────────────────────────────────

    /** Clears the running flag and closes the database. */
    @Override
    public void onDestroy() {
        // Reverses the false value set in onResume.
        AppUtils.setHideFullDialog(true);
        if (prefs != null) {
            // Clears the alert-view flag even when the screen closes without stopping the alerts.
            // The database is then closed and prefs nulled, which the null checks in
            // stopAlertsAndFinish and onResume rely on.
            prefs.saveBoolean("KEY_ANTI_THEFT_UNLOCK_ALERTS_RUNNING", false);
            prefs.closeDatabase();
            prefs = null;
        }
        super.onDestroy();
        Runtime.getRuntime().gc();
    }

    public static void safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(Context context, Intent intent) {
        // Logs a fixed message, then starts the activity. A null intent returns without starting
        // anything.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) return;
        context.startActivity(intent);
    }

}
