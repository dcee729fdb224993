/*
 * Shows and edits the charging preferences kept in PrefsStore: the full-charge reminder, charging
 * history, smart charging, super fast charging and its four mode rows (Wi-Fi, brightness,
 * Bluetooth, sync). refreshSettings copies stored values into the switches and status labels.
 * Switch listeners and one shared row click listener write changes back, and every programmatic
 * switch update uses setCheckedNoEvent so it does not re-enter a listener. Mode rows accept
 * changes only while super fast charging is checked, and they are dimmed otherwise. An optional
 * intent extra picks one row to flash after a one-second delay, and leaving the screen returns
 * RESULT_OK.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging.battery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.kyleduo.switchbutton.SwitchButton;
import com.rey.material.widget.RelativeLayout;

import java.util.Locale;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;
import mirilio.phonecleaner.batterydoctor.fastcharging.data.PrefsStore;
import app.util.AppUtils;
import mirilio.phonecleaner.batterydoctor.fastcharging.util.BigFilesCleaner;
import app.util.FontManager;

/**
 * Settings screen whose UI state is always rebuilt from PrefsStore. Switches and labels are never
 * the source of truth: each handler reads or writes the stored key first and then mirrors the
 * result into the views.
 */
public class ActivityChargingSetting extends AppCompatActivity {
    /**
     * Opened in onCreate and closed and nulled in onDestroy, so it must not be used after the
     * activity is destroyed.
     */
    private PrefsStore prefs;
    private FrameLayout smartChargingHighlight;
    private FrameLayout chargingHistoryHighlight;
    private SwitchButton fullyChargedSwitch, chargingHistorySwitch, smartChargingSwitch, superFastSwitch;
    private SwitchButton wifiSwitch, bluetoothSwitch, syncSwitch;
    private TextView wifiStatus, brightnessStatus, bluetoothStatus, syncStatus;
    private RelativeLayout wifiLayout, brightnessLayout, bluetoothLayout, syncLayout;
    private LinearLayout smartChargeSubView;
    private TextView fastChargingDescription;
    private LinearLayout smartChargeSettingsView;
    /**
     * Which row to flash: 0 is smart charging, 1 is charging history. It stays -1 (no highlight)
     * when the intent carries no extras, and any other value is ignored by both switches in
     * startHighlightAnimation.
     */
    private int highlightSetting = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_fast_charging);
        // Must exist before initViews, because bindListeners and the click listener read it, and
        // before refreshSettings, which fills every switch from it.
        prefs = new PrefsStore(getApplicationContext());
        initViews();
        initFonts();
        initStatusBar();
        // Switches are filled without firing listeners here, so opening the screen never writes
        // preferences back.
        refreshSettings();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Bundle.getInt returns 0 for a missing key, so an extras bundle without this key
            // highlights the smart charging row.
            highlightSetting = bundle.getInt("EXTRA_SETTING_HIGHLIGHT");
            startHighlightAnimation();
        }


    }

    /**
     * Finds every row, switch, status label and highlight view and caches them in fields. It must
     * finish before refreshSettings or startHighlightAnimation touch those fields. All rows share
     * clickListener, which tells them apart by view id.
     */
    public void initViews() {
        ((RelativeLayout) findViewById(R.id.btn_back)).setOnClickListener(clickListener);

        RelativeLayout fullyCharged = (RelativeLayout) findViewById(R.id.btn_fully_charged_notification);
        RelativeLayout chargingHistory = (RelativeLayout) findViewById(R.id.btn_charging_history);
        RelativeLayout smartCharging = (RelativeLayout) findViewById(R.id.btn_smart_charging);
        RelativeLayout superFastCharing = (RelativeLayout) findViewById(R.id.btn_super_fast_charging);
        wifiLayout = (RelativeLayout) findViewById(R.id.btn_charging_mode_wifi);
        brightnessLayout = (RelativeLayout) findViewById(R.id.btn_charging_mode_brightness);
        bluetoothLayout = (RelativeLayout) findViewById(R.id.btn_charging_mode_bluetooth);
        syncLayout = (RelativeLayout) findViewById(R.id.btn_charging_mode_sync);

        fullyCharged.setOnClickListener(clickListener);
        chargingHistory.setOnClickListener(clickListener);
        smartCharging.setOnClickListener(clickListener);
        superFastCharing.setOnClickListener(clickListener);
        wifiLayout.setOnClickListener(clickListener);
        brightnessLayout.setOnClickListener(clickListener);
        bluetoothLayout.setOnClickListener(clickListener);
        syncLayout.setOnClickListener(clickListener);

        fullyChargedSwitch = (SwitchButton) findViewById(R.id.sw_fully_charged_notification);
        chargingHistorySwitch = (SwitchButton) findViewById(R.id.sw_charging_history);
        smartChargingSwitch = (SwitchButton) findViewById(R.id.sw_smart_charging);
        superFastSwitch = (SwitchButton) findViewById(R.id.sw_super_fast_charging);
        wifiSwitch = (SwitchButton) findViewById(R.id.sw_charging_mode_wifi);
        bluetoothSwitch = (SwitchButton) findViewById(R.id.sw_charging_mode_bluetooth);
        syncSwitch = (SwitchButton) findViewById(R.id.sw_charging_mode_sync);

        wifiStatus = (TextView) findViewById(R.id.tv_charging_mode_wifi_status);
        brightnessStatus = (TextView) findViewById(R.id.tv_charging_mode_brightness_status);
        bluetoothStatus = (TextView) findViewById(R.id.tv_charging_mode_bluetooth_status);
        syncStatus = (TextView) findViewById(R.id.tv_charging_mode_sync_status);

        smartChargeSubView = (LinearLayout) findViewById(R.id.sub_view_smart_charge_settings);
        fastChargingDescription = (TextView) findViewById(R.id.tv_fast_charging_description);
        smartChargeSettingsView = (LinearLayout) findViewById(R.id.view_smart_charge_settings);

        smartChargingHighlight = (FrameLayout) findViewById(R.id.view_highlight_smart_charging);
        chargingHistoryHighlight = (FrameLayout) findViewById(R.id.view_highlight_charging_history);
        // Listeners are attached only after every switch and status field is assigned, because
        // each listener reads other fields, such as superFastSwitch and the status labels.
        bindListeners();
    }

    /**
     * Applies the regular typeface to titles and labels and the bold typeface to the four mode
     * status labels, so On, Off and the brightness value stand out from their row names.
     */
    public void initFonts() {
        FontManager fontApplier = new FontManager(getApplicationContext());
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.title_actionbar));

        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_charging_history));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_charging_history_sub));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_fully_charged_notification));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_smart_charging));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_smart_charging_des));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_fast_charging_description));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_super_fast_charging));

        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_charging_mode_brightness));
        fontApplier.applyProductSansBold((TextView) findViewById(R.id.tv_charging_mode_brightness_status));

        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_charging_mode_wifi));
        fontApplier.applyProductSansBold((TextView) findViewById(R.id.tv_charging_mode_wifi_status));

        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_charging_mode_bluetooth));
        fontApplier.applyProductSansBold((TextView) findViewById(R.id.tv_charging_mode_bluetooth_status));

        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_charging_mode_sync));
        fontApplier.applyProductSansBold((TextView) findViewById(R.id.tv_charging_mode_sync_status));
    }

    /**
     * Called again from onResume, so the status bar color and the back icon tint are re-applied
     * each time the screen returns to the foreground.
     */
    public void initStatusBar() {
        AppUtils.setStatusBarColor(getWindow(), getApplicationContext(), findViewById(R.id.view_status_bar),
                getResources().getColor(R.color.color_main_bg));
        ImageView back = (ImageView) findViewById(R.id.img_back);
        back.setColorFilter(getResources().getColor(R.color.color_blue));
    }

    /**
     * Waits 1000 ms through a Handler on the main thread so the layout is shown before the flash
     * starts. The highlight view is made visible and runs anim_highlight. When that ends, the view
     * is set INVISIBLE and anim_fade_out is started on it, so the view fades away and stays
     * hidden.
     */
    private void startHighlightAnimation() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final Animation animationHighlight = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_highlight);
                animationHighlight.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Loaded fresh each time the highlight ends, so the fade-out does not
                        // share state with the highlight animation.
                        Animation animationDisapear = AnimationUtils.loadAnimation(getApplicationContext(),
                                R.anim.anim_fade_out);
                        switch (highlightSetting) {
                            case 0:
                                // The smart charging case also clears any animation left on the
                                // charging history highlight before hiding its own view.
                                smartChargingHighlight.clearAnimation();
                                chargingHistoryHighlight.clearAnimation();
                                smartChargingHighlight.setVisibility(View.INVISIBLE);
                                smartChargingHighlight.startAnimation(animationDisapear);
                                break;
                            case 1:
                                chargingHistoryHighlight.clearAnimation();
                                chargingHistoryHighlight.setVisibility(View.INVISIBLE);
                                chargingHistoryHighlight.startAnimation(animationDisapear);
                                break;

                        }

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                switch (highlightSetting) {
                    case 0:
                        smartChargingHighlight.setVisibility(View.VISIBLE);
                        smartChargingHighlight.startAnimation(animationHighlight);
                        break;
                    case 1:
                        chargingHistoryHighlight.setVisibility(View.VISIBLE);
                        chargingHistoryHighlight.startAnimation(animationHighlight);
                        break;

                }

            }
        }, 1000);
    }

    /**
     * Rebuilds every control from stored values without firing listeners. Each mode status label
     * is set to On in color_blue or Off in color_text_sub_item_setting to match its switch. Runs
     * from onCreate and again from onResume, so changes made elsewhere show up when the user
     * returns.
     */
    public void refreshSettings() {
        boolean isReminder = prefs.getBoolean("COLUMN_BATTERY_FULL_REMIND");
        fullyChargedSwitch.setCheckedNoEvent(isReminder);

        boolean enableChargingHistory = prefs.getBoolean("KEY_SETTING_CHARGING_HISTORY_ENABLE");
        chargingHistorySwitch.setCheckedNoEvent(enableChargingHistory);

        // Smart Charging
        if (prefs.getBoolean("KEY_SETTING_SMART_CHARGING_ENABLE")) {
            smartChargingSwitch.setCheckedNoEvent(true);
        } else {
            // Only the off branch changes visibility: the three smart charging sub views are
            // hidden. The on branch leaves their visibility as it already is.
            smartChargingSwitch.setCheckedNoEvent(false);
            smartChargeSubView.setVisibility(View.GONE);
            fastChargingDescription.setVisibility(View.GONE);
            smartChargeSettingsView.setVisibility(View.GONE);
        }

        // Super Fast Charging
        boolean isCheckSuperFastCharing = prefs.getBoolean("COLUMN_ENABLE_SUPER_FAST_CHARGE");
        superFastSwitch.setCheckedNoEvent(isCheckSuperFastCharing);
        // Dims the four mode rows to half opacity when super fast charging is off, and shows them
        // at full opacity when it is on.
        setModeAlpha(isCheckSuperFastCharing);

        // MODE
        int brightness = prefs.getInt("COLUMN_FAST_CHARGE_SETTING_BRIGHTNESS");
        // 1000 stands for automatic brightness
        if (brightness == 1000) {
            brightnessStatus.setText(R.string.auto);
        } else {
            // Any stored value other than 1000 is shown as a percentage in the default locale, so
            // 45 becomes "45%".
            brightnessStatus.setText(String.format(Locale.getDefault(), "%d%%", brightness));
        }
        boolean isCheckWifi = prefs.getBoolean("COLUMN_FAST_CHARGE_SETTING_WIFI");
        wifiSwitch.setCheckedNoEvent(isCheckWifi);
        wifiStatus.setText(isCheckWifi ? R.string.on : R.string.off);
        wifiStatus.setTextColor(getResources().getColor(isCheckWifi ? R.color.color_blue : R.color.color_text_sub_item_setting));

        boolean isCheckBluetooth = prefs.getBoolean("COLUMN_FAST_CHARGE_SETTING_BLUETOOTH");
        bluetoothSwitch.setCheckedNoEvent(isCheckBluetooth);
        bluetoothStatus.setText(isCheckBluetooth ? R.string.on : R.string.off);
        bluetoothStatus.setTextColor(getResources().getColor(isCheckBluetooth ? R.color.color_blue : R.color.color_text_sub_item_setting));

        boolean isCheckSync = prefs.getBoolean("COLUMN_FAST_CHARGE_SETTING_SYNC");
        syncSwitch.setCheckedNoEvent(isCheckSync);
        syncStatus.setText(isCheckSync ? R.string.on : R.string.off);
        syncStatus.setTextColor(getResources().getColor(isCheckSync ? R.color.color_blue : R.color.color_text_sub_item_setting));
    }

    /**
     * Each switch writes its own preference key when the user flips it directly. The row taps in
     * clickListener make the same changes through setCheckedNoEvent, so these listeners run only
     * for direct touches on a switch.
     */
    private void bindListeners() {
        fullyChargedSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                prefs.putBoolean("COLUMN_BATTERY_FULL_REMIND", b);
            }
        });

        chargingHistorySwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                prefs.putBoolean("KEY_SETTING_CHARGING_HISTORY_ENABLE", b);
            }
        });
        smartChargingSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                prefs.putBoolean("KEY_SETTING_SMART_CHARGING_ENABLE", b);
                // Expands or collapses the smart charging options with a slide animation to match
                // the new value.
                toggleSmartCharge(b);
            }
        });
        superFastSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                prefs.putBoolean("COLUMN_ENABLE_SUPER_FAST_CHARGE", b);
                setModeAlpha(b);

                // Turning super fast charging off also resets the do-not-ask-again flag. If b is
                // false and the flag is true, the flag becomes false. When the flag is already
                // false or b is true, nothing is written.
                if (!b && prefs.getBoolean("COLUMN_ENABLE_SUPER_FAST_CHARGE_DO_NOT_ASK_AGAIN")) {
                    prefs.putBoolean("COLUMN_ENABLE_SUPER_FAST_CHARGE_DO_NOT_ASK_AGAIN", false);
                }
            }
        });
        wifiSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // A mode switch is honored only while super fast charging is checked. Otherwise
                // the switch is snapped back to off without an event and nothing is stored, so a
                // tap on a dimmed row leaves the preference unchanged.
                if (superFastSwitch.isChecked()) {
                    prefs.putBoolean("COLUMN_FAST_CHARGE_SETTING_WIFI", b);
                    wifiStatus.setText(b ? R.string.on : R.string.off);
                    wifiStatus.setTextColor(getResources().getColor(b ? R.color.color_blue : R.color.color_text_sub_item_setting));
                } else {
                    wifiSwitch.setCheckedNoEvent(false);
                }

            }
        });
        bluetoothSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (superFastSwitch.isChecked()) {
                    prefs.putBoolean("COLUMN_FAST_CHARGE_SETTING_BLUETOOTH", b);
                    bluetoothStatus.setText(b ? R.string.on : R.string.off);
                    bluetoothStatus.setTextColor(getResources().getColor(b ? R.color.color_blue : R.color.color_text_sub_item_setting));
                } else {
                    bluetoothSwitch.setCheckedNoEvent(false);
                }

            }
        });
        syncSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (superFastSwitch.isChecked()) {
                    prefs.putBoolean("COLUMN_FAST_CHARGE_SETTING_SYNC", b);
                    syncStatus.setText(b ? R.string.on : R.string.off);
                    syncStatus.setTextColor(getResources().getColor(b ? R.color.color_blue : R.color.color_text_sub_item_setting));
                } else {
                    syncSwitch.setCheckedNoEvent(false);
                }

            }
        });
    }

    /**
     * Stores the brightness value for fast-charge mode and updates the row label in the same way
     * as refreshSettings: 1000 shows the auto string, and any other value is shown as a
     * percentage, so 80 shows "80%".
     */
    public void setBrightness(int brightness) {
        prefs.putInt("COLUMN_FAST_CHARGE_SETTING_BRIGHTNESS", brightness);
        if (brightness == 1000) {
            brightnessStatus.setText(R.string.auto);
        } else {
            brightnessStatus.setText(String.format(Locale.getDefault(), "%d%%", brightness));
        }
    }

    /**
     * Dims the mode rows to show that they are inactive. The rows stay clickable, and it is the
     * superFastSwitch checks in the listeners that actually block changes.
     */
    private void setModeAlpha(boolean alpha) {
        wifiLayout.setAlpha(alpha ? 1.0f : 0.5f);
        bluetoothLayout.setAlpha(alpha ? 1.0f : 0.5f);
        brightnessLayout.setAlpha(alpha ? 1.0f : 0.5f);
        syncLayout.setAlpha(alpha ? 1.0f : 0.5f);
    }

    /**
     * Turning on makes the container visible at once, then slides the description and the settings
     * view in with one shared slide_in_top animation and clears their animations when it ends.
     * Turning off slides both children out first and only hides all three views in onAnimationEnd,
     * so they stay visible while the animation plays.
     */
    private void toggleSmartCharge(boolean smartChargingOn) {
        if (smartChargingOn) {
            Animation slideDown = AnimationUtils.loadAnimation(this, R.anim.slide_in_top);
            slideDown.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    fastChargingDescription.clearAnimation();
                    smartChargeSettingsView.clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // The container has to be VISIBLE before its children animate, or the sliding children
            // would not be drawn.
            smartChargeSubView.setVisibility(View.VISIBLE);
            fastChargingDescription.setVisibility(View.VISIBLE);
            fastChargingDescription.startAnimation(slideDown);
            smartChargeSettingsView.setVisibility(View.VISIBLE);
            smartChargeSettingsView.startAnimation(slideDown);
        } else {
            Animation slideUp = AnimationUtils.loadAnimation(this, R.anim.slide_out_top);
            slideUp.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The views are hidden only after the slide-out finishes. Hiding them earlier
                    // would cut the animation short.
                    smartChargeSubView.setVisibility(View.GONE);
                    fastChargingDescription.setVisibility(View.GONE);
                    smartChargeSettingsView.setVisibility(View.GONE);
                    fastChargingDescription.clearAnimation();
                    smartChargeSettingsView.clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            fastChargingDescription.startAnimation(slideUp);
            smartChargeSettingsView.startAnimation(slideUp);
        }
    }

    /**
     * Handles taps on whole rows as well as the back button. Each toggle row reads the stored
     * boolean, stores its inverse and mirrors the new value into the switch without an event. The
     * row path therefore never goes through the switch listeners, so any side effect those
     * listeners have must be repeated here.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_back:
                    onBackPressed();
                    break;
                case R.id.btn_fully_charged_notification:
                    boolean isReminder = prefs.getBoolean("COLUMN_BATTERY_FULL_REMIND");
                    prefs.putBoolean("COLUMN_BATTERY_FULL_REMIND", !isReminder);
                    fullyChargedSwitch.setCheckedNoEvent(!isReminder);
                    break;
                case R.id.btn_charging_history:
                    boolean enableChargingHistory = prefs.getBoolean("KEY_SETTING_CHARGING_HISTORY_ENABLE");
                    prefs.putBoolean("KEY_SETTING_CHARGING_HISTORY_ENABLE", !enableChargingHistory);
                    chargingHistorySwitch.setCheckedNoEvent(!enableChargingHistory);
                    break;
                case R.id.btn_smart_charging:
                    boolean checkSmartCharging = prefs.getBoolean("KEY_SETTING_SMART_CHARGING_ENABLE");
                    prefs.putBoolean("KEY_SETTING_SMART_CHARGING_ENABLE", !checkSmartCharging);
                    smartChargingSwitch.setCheckedNoEvent(!checkSmartCharging);
                    // Needed because setCheckedNoEvent skips the switch listener that would
                    // normally expand or collapse the smart charging options.
                    toggleSmartCharge(!checkSmartCharging);
                    break;
                case R.id.btn_super_fast_charging:
                    boolean checkSuperFastCharing = prefs.getBoolean("COLUMN_ENABLE_SUPER_FAST_CHARGE");
                    prefs.putBoolean("COLUMN_ENABLE_SUPER_FAST_CHARGE", !checkSuperFastCharing);
                    superFastSwitch.setCheckedNoEvent(!checkSuperFastCharing);

                    // Repeats the switch listener's side effects, the row dimming and the reset of
                    // the do-not-ask-again flag, because the no-event update above skips that
                    // listener.
                    setModeAlpha(!checkSuperFastCharing);
                    if (!checkSuperFastCharing
                            && prefs.getBoolean("COLUMN_ENABLE_SUPER_FAST_CHARGE_DO_NOT_ASK_AGAIN")) {
                        prefs.putBoolean("COLUMN_ENABLE_SUPER_FAST_CHARGE_DO_NOT_ASK_AGAIN", false);
                    }
                    break;
                case R.id.btn_charging_mode_wifi:
                    // Unlike the switch listener, a tap on a mode row while super fast charging is
                    // off does nothing at all, because no switch state needs to be undone.
                    if (superFastSwitch.isChecked()) {
                        boolean isCheckWifi = prefs.getBoolean("COLUMN_FAST_CHARGE_SETTING_WIFI");
                        prefs.putBoolean("COLUMN_FAST_CHARGE_SETTING_WIFI", !isCheckWifi);
                        wifiSwitch.setCheckedNoEvent(!isCheckWifi);
                        // The label uses the old value with its branches swapped. If isCheckWifi
                        // was true, the new state is off, so the label becomes Off in the sub-item
                        // color.
                        wifiStatus.setText(isCheckWifi ? R.string.off : R.string.on);
                        wifiStatus.setTextColor(getResources().getColor(isCheckWifi ? R.color.color_text_sub_item_setting : R.color.color_blue));
                    }


                    break;
                case R.id.btn_charging_mode_bluetooth:
                    if (superFastSwitch.isChecked()) {
                        boolean isCheckBluetooth = prefs.getBoolean("COLUMN_FAST_CHARGE_SETTING_BLUETOOTH");
                        prefs.putBoolean("COLUMN_FAST_CHARGE_SETTING_BLUETOOTH", !isCheckBluetooth);
                        bluetoothSwitch.setCheckedNoEvent(!isCheckBluetooth);
                        bluetoothStatus.setText(isCheckBluetooth ? R.string.off : R.string.on);
                        bluetoothStatus.setTextColor(getResources().getColor(isCheckBluetooth ? R.color.color_text_sub_item_setting : R.color.color_blue));
                    }


                    break;
                case R.id.btn_charging_mode_brightness:
                    if (superFastSwitch.isChecked()) {
                        // Brightness has no switch. The stored value is passed to
                        // BigFilesCleaner.applyBrightness, and this listener writes no preference
                        // itself.
                        int currentBright = prefs.getInt("COLUMN_FAST_CHARGE_SETTING_BRIGHTNESS");
                        BigFilesCleaner screenBrightness = new BigFilesCleaner(ActivityChargingSetting.this);
                        screenBrightness.applyBrightness(currentBright);
                    }

                    break;
                case R.id.btn_charging_mode_sync:
                    if (superFastSwitch.isChecked()) {
                        boolean isCheckSync = prefs.getBoolean("COLUMN_FAST_CHARGE_SETTING_SYNC");
                        prefs.putBoolean("COLUMN_FAST_CHARGE_SETTING_SYNC", !isCheckSync);
                        syncSwitch.setCheckedNoEvent(!isCheckSync);
                        syncStatus.setText(isCheckSync ? R.string.off : R.string.on);
                        syncStatus.setTextColor(getResources().getColor(isCheckSync ? R.color.color_text_sub_item_setting : R.color.color_blue));
                    }
                    break;
            }

        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the status bar styling and reloads every setting so the screen reflects
        // preferences changed while it was in the background. On first launch this runs right
        // after onCreate, so refreshSettings runs twice.
        initStatusBar();
        refreshSettings();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The back row goes through here as well. It returns RESULT_OK with an empty intent to the
     * caller, then replaces the default exit transition with anim_activity_exit.
     */
    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        setResult(Activity.RESULT_OK, returnIntent);
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_nothing, R.anim.anim_activity_exit);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check and the reset to null keep the store from being closed twice and stop
        // later code from reusing a closed store.
        if(prefs != null){
            prefs.close();
            prefs = null;
        }
        Runtime.getRuntime().gc();
    }
}
