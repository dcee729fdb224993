/*
 * Shows the app's settings screen: switches for charging monitoring, charging history, system font
 * and toolbar notification, a Celsius/Fahrenheit choice, and rows that open language, alarm,
 * policy, about, share, feedback and store pages. Each switch and the temperature unit is read
 * from and written to a BatteryDatabase. refreshToggles pushes the stored values back into the
 * switches without firing their listeners, in onCreate and on every resume. Opening language or
 * alarm first records pendingAction, then either requests an interstitial ad and waits for its
 * callback or, when a permission prompt is due, posts the action after 200 ms; the navigating flag
 * blocks back and finish in between. onResume also reapplies the stored locale and relabels every
 * text view.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.kyleduo.switchbutton.SwitchButton;
import com.safedk.android.utils.Logger;

import app.bellafen.BatteryDatabase;
import app.util.AppDialogs;
import app.util.AppUtils;
import app.util.FontManager;
import app.util.RateAppDialog;

import ads.BaseAdActivity;
import ads2.AdmobManager;
import ads3.AppPrefs;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;
import mirilio.phonecleaner.batterydoctor.fastcharging.batteryalarm.AlarmSettingActivity;

import java.util.Locale;

/**
 * setImmersiveMode and lockOrientationForScreenSize, used by applyTheme, are not defined here and
 * come from BaseAdActivity's chain.
 */
public class ActivitySetting
extends BaseAdActivity {
    /**
     * True from the moment an interstitial is requested until runPendingAction runs; while it is
     * set, neither the back button nor a system back press finishes the activity.
     */
    private boolean navigating;
    private RateAppDialog rateDialog;
    /**
     * -1 means no highlight; 0 selects the monitor-charging row and 1 the charging-history row in
     * highlightSetting, and any other value highlights nothing.
     */
    private int highlightTarget = -1;
    private BatteryDatabase settingsStore;
    private AppDialogs dialogs;
    private FontManager textStyler;
    private TextView tempUnitCText;
    private TextView tempUnitFText;
    private FrameLayout tempUnitCView;
    private FrameLayout tempUnitFView;
    private SwitchButton toolbarNotificationSwitch;
    private SwitchButton monitorChargingSwitch;
    private FrameLayout chargingHistoryHighlight;
    private SwitchButton chargingHistorySwitch;
    private SwitchButton systemFontSwitch;
    private FrameLayout monitorChargingHighlight;
    /**
     * Private preferences file (mode 0); the system font flag is written here as well as into
     * settingsStore.
     */
    private SharedPreferences fontPrefs;
    private SharedPreferences.Editor fontPrefsEditor;
    /**
     * Registered as a field initializer so it exists before the activity is started, which
     * registerForActivityResult requires.
     */
    private final ActivityResultLauncher permissionLauncher = this.registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> {
    });
    /**
     * Created lazily on the first delayed navigation; onDestroy removes navigateRunnable from it
     * and then drops it.
     */
    private Handler handler;
    /**
     * Action codes for pendingAction; navigateWithAd is called with the literals 1 and 2, which
     * match these values, and -1 means nothing has been chosen yet.
     */
    private final int actionLanguage = 1;
    private final int actionAlarm = 2;
    private int pendingAction = -1;
    /**
     * Fires only on checked changes that carry events, so setCheckedNoEvent calls from
     * refreshToggles and the row click handler never reach it; the notice appears only when
     * turning the feature on.
     */
    private void onSmartChargingToggled(CompoundButton button, boolean checked) {
        this.settingsStore.saveBoolean("KEY_SETTING_SMART_CHARGING_ENABLE", checked);
        if (checked) {
            this.dialogs.showFeatureNotice(true);
        }
    }

    /**
     * Same flow as the monitor-charging switch, but showFeatureNotice gets false instead of true.
     */
    private void onChargingHistoryToggled(CompoundButton button, boolean checked) {
        this.settingsStore.saveBoolean("KEY_SETTING_CHARGING_HISTORY_ENABLE", checked);
        if (checked) {
            this.dialogs.showFeatureNotice(false);
        }
    }

    /**
     * Stores the flag twice, in settingsStore and in fontPrefs, with a fresh editor applied
     * asynchronously, then reloads the font setting and restyles every label.
     */
    private void onSystemFontToggled(CompoundButton button, boolean checked) {
        this.settingsStore.saveBoolean("KEY_SETTING_SYSTEM_FONT", checked);
        this.fontPrefsEditor = this.fontPrefs.edit();
        this.fontPrefsEditor.putBoolean("KEY_SETTING_SYSTEM_FONT", checked);
        this.fontPrefsEditor.apply();
        this.applyFontChange();
    }

    /**
     * Saves the flag and sends the toolbar update broadcast on every change, on or off; only
     * turning it on opens ActivityNotificationToolbar with the enter transition.
     */
    private void onToolbarNotificationToggled(CompoundButton button, boolean checked) {
        this.settingsStore.saveBoolean("KEY_ENABLE_NOTIFY_TOOLBAR", checked);
        Intent intent = new Intent();
        intent.setAction("SUPER_CLEANER_TOOLBAR_NOTIFICATION_UPDATE");
        this.sendBroadcast(intent);
        if (checked) {
            ActivitySetting.safeStartActivity(this, new Intent(this.getApplicationContext(), ActivityNotificationToolbar.class));
            this.overridePendingTransition(R.anim.anim_activity_enter, R.anim.anim_nothing);
        }
    }

    /**
     * Callback of the interstitial request. It returns early if the activity is finishing or
     * destroyed, so no screen starts from a dead one; otherwise true runs the pending action at
     * once and false posts it 200 ms later through runPendingActionDelayed.
     */
    private void onNavigationReady(boolean ready) {
        if (this.isFinishing() || this.isDestroyed()) {
            return;
        }
        this.runPendingActionDelayed(!ready);
    }

    /**
     * Shows the chosen highlight view and plays the highlight animation on it; when that ends, the
     * listener hides the same view and plays a fade-out on it. Both switches read highlightTarget,
     * so it has to hold the same value from start to end of the animation.
     */
    private void highlightSetting() {
        Animation anim = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.anim_highlight);
        anim.setAnimationListener((Animation.AnimationListener)new Animation.AnimationListener(){

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // clearAnimation stops the highlight animation before the view is made invisible
                // and given the fade-out.
                Animation hide = AnimationUtils.loadAnimation(ActivitySetting.this.getApplicationContext(), R.anim.anim_fade_out);
                switch (ActivitySetting.this.highlightTarget) {
                    case 0: {
                        ActivitySetting.this.monitorChargingHighlight.clearAnimation();
                        ActivitySetting.this.monitorChargingHighlight.setVisibility(View.INVISIBLE);
                        ActivitySetting.this.monitorChargingHighlight.startAnimation(hide);
                        break;
                    }
                    case 1: {
                        ActivitySetting.this.chargingHistoryHighlight.clearAnimation();
                        ActivitySetting.this.chargingHistoryHighlight.setVisibility(View.INVISIBLE);
                        ActivitySetting.this.chargingHistoryHighlight.startAnimation(hide);
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        switch (this.highlightTarget) {
            case 0: {
                this.monitorChargingHighlight.setVisibility(View.VISIBLE);
                this.monitorChargingHighlight.startAnimation(anim);
                break;
            }
            case 1: {
                this.chargingHistoryHighlight.setVisibility(View.VISIBLE);
                this.chargingHistoryHighlight.startAnimation(anim);
            }
        }
    }

    private void requestNotificationPermission() {
        // Only API 33 and later need this runtime grant for notifications; 0 is
        // PERMISSION_GRANTED, so the request launches only when the permission is not yet held.
        if (Build.VERSION.SDK_INT >= 33 && this.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != 0) {
            this.permissionLauncher.launch("android.permission.POST_NOTIFICATIONS");
        }
    }

    /**
     * setOnCheckedChangeListener replaces any earlier listener, so calling this from both
     * bindViews and onCreate leaves exactly one listener per switch.
     */
    private void bindToggleListeners() {
        this.monitorChargingSwitch.setOnCheckedChangeListener((button, checked) -> this.onSmartChargingToggled(button, checked));
        this.chargingHistorySwitch.setOnCheckedChangeListener((button, checked) -> this.onChargingHistoryToggled(button, checked));
        this.systemFontSwitch.setOnCheckedChangeListener((button, checked) -> this.onSystemFontToggled(button, checked));
        this.toolbarNotificationSwitch.setOnCheckedChangeListener((button, checked) -> this.onToolbarNotificationToggled(button, checked));
    }

    private void showInterstitialAd() {
        // Set before the ad is requested so back presses during it do not finish the activity;
        // runPendingAction clears it.
        this.navigating = true;
        AdmobManager.getInstance().showInterstitial(ready -> this.onNavigationReady(ready));
    }

    private void scheduleHighlight() {
        // Waits one second so the laid-out screen is visible before the highlight plays; the
        // Handler uses the main looper because it is created on the UI thread in onCreate.
        new Handler().postDelayed(() -> this.highlightSetting(), 1000L);
    }

    /**
     * Clears navigating first, then starts the screen for pendingAction: 1 opens ActivityLanguage,
     * 2 opens AlarmSettingActivity, anything else does nothing. pendingAction is not reset
     * afterwards.
     */
    private void runPendingAction() {
        this.navigating = false;
        switch (this.pendingAction) {
            case 1: {
                this.openLanguageSettings();
                return;
            }
            case 2: {
                this.openAlarmSettings();
            }
        }
    }

    private void openAlarmSettings() {
        ActivitySetting.safeStartActivity(this, new Intent((Context)this, AlarmSettingActivity.class));
        // The new screen slides in while this one fades out; the language screen uses the same
        // pair.
        this.overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
    }

    private void openLanguageSettings() {
        ActivitySetting.safeStartActivity(this, new Intent((Context)this, ActivityLanguage.class));
        this.overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
    }

    /**
     * Reloads the system font setting into textStyler and then re-runs applyTextStyles over every
     * label and the rate dialog.
     */
    private void applyFontChange() {
        this.textStyler.loadSystemFontSetting();
        this.applyTextStyles();
    }

    /**
     * Shared by the on-screen back button and the system back callback; while an ad-driven
     * navigation is in progress, back does nothing.
     */
    private void finishIfNotNavigating() {
        if (this.navigating) {
            return;
        }
        this.finish();
    }

    /**
     * Example: tapping Language stores 1; if AppUtils.shouldShowPermissionPrompt returns true, no
     * ad is shown and ActivityLanguage opens 200 ms later, otherwise the interstitial is requested
     * and onNavigationReady decides the timing.
     */
    private void navigateWithAd(int action) {
        this.pendingAction = action;
        if (AppUtils.shouldShowPermissionPrompt(this)) {
            this.runPendingActionDelayed(true);
            return;
        }
        this.showInterstitialAd();
    }

    // Runs the pending action after a short delay, or right away when not delayed
    private void runPendingActionDelayed(boolean delayed) {
        if (delayed) {
            if (this.handler == null) {
                this.handler = new Handler();
            }
            // The same navigateRunnable instance is posted each time, so onDestroy can cancel it
            // with removeCallbacks.
            this.handler.postDelayed(this.navigateRunnable, 200L);
        } else {
            this.runPendingAction();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_setting);
        this.textStyler = new FontManager(this);
        this.settingsStore = new BatteryDatabase(this.getApplicationContext());
        this.dialogs = new AppDialogs(this, this.textStyler);
        this.rateDialog = new RateAppDialog(this);
        this.rateDialog.show(false, this.settingsStore, this.textStyler);
        this.fontPrefs = this.getSharedPreferences("FONT_CONFIG", 0);
        // settingsStore has to exist before bindViews, which reads the rate-row flag, and views
        // have to be bound before applyTextStyles, applyTheme and any highlight.
        this.bindViews();
        this.applyTextStyles();
        this.applyTheme();
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            // getInt returns 0 when the key is absent, so extras without it highlight the
            // monitor-charging row; with no extras at all highlightTarget stays -1 and nothing is
            // scheduled.
            this.highlightTarget = extras.getInt("EXTRA_SETTING_HIGHLIGHT");
            this.scheduleHighlight();
        }
        // Listeners are attached before refreshToggles, which does not trigger them because it
        // uses setCheckedNoEvent.
        this.bindToggleListeners();
        this.refreshToggles();
        this.requestNotificationPermission();
        this.initBackHandler();
    }

    @Override
    public void onDestroy() {
        // Reverses the false that onResume sets on the shared hide-full-dialog flag.
        AppUtils.setHideFullDialog(true);
        if (this.settingsStore != null) {
            // Closes the store opened in onCreate and nulls the field so it is closed only once.
            this.settingsStore.closeDatabase();
            this.settingsStore = null;
        }
        if (this.handler != null) {
            // Cancels a navigation still waiting out the 200 ms delay, so no screen is started
            // after destroy.
            this.handler.removeCallbacks(this.navigateRunnable);
        }
        this.handler = null;
        super.onDestroy();
        // Only a request to the runtime, which may ignore it.
        Runtime.getRuntime().gc();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // Cleared before super.onResume, mirroring the true set in onDestroy.
        AppUtils.setHideFullDialog(false);
        super.onResume();
        // Theme, toggle states and locale are reapplied on each resume so the screen reflects the
        // stored values whenever it returns to the foreground.
        this.applyTheme();
        this.refreshToggles();
        this.restoreLanguage();
    }

    /**
     * The value NA is replaced by KEY_LANGUAGE_DEFAULT; the code is split on a space, so "pt BR"
     * yields Locale("pt", "BR") and "en" yields Locale("en"). If both values are NA, the locale is
     * built from NA itself.
     */
    public void applyLocale(String localeCode) {
        String defaultLocale = AppPrefs.getStringWithDefault("KEY_LANGUAGE_DEFAULT", "NA");
        if (localeCode.equalsIgnoreCase("NA")) {
            localeCode = defaultLocale;
        }
        String[] parts = localeCode.split(" ");
        Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        // Updates the base context's resources in place; because the views are already inflated,
        // each label below is reset from its string resource to show the new language.
        this.getBaseContext().getResources().updateConfiguration(configuration, this.getBaseContext().getResources().getDisplayMetrics());

        ((TextView)this.findViewById(R.id.tv_title)).setText(R.string.settings);
        ((TextView)this.findViewById(R.id.tv_monitor_charging)).setText(R.string.monitor_charging_process);
        ((TextView)this.findViewById(R.id.tv_charging_history)).setText(R.string.show_charging_history);
        ((TextView)this.findViewById(R.id.tv_battery_alert)).setText(R.string.battery_alarm);
        ((TextView)this.findViewById(R.id.tv_setting_language_name)).setText(R.string.language);
        ((TextView)this.findViewById(R.id.tv_setting_language)).setText(R.string.language_name);
        ((TextView)this.findViewById(R.id.tv_setting_temperature)).setText(R.string.temperature_unit);
        ((TextView)this.findViewById(R.id.tv_setting_enable_toolbar_notification)).setText(R.string.notification_toolbar_toggle);
        ((TextView)this.findViewById(R.id.tv_font)).setText(R.string.system_font);
        ((TextView)this.findViewById(R.id.tv_setting_rate_app)).setText(R.string.rate_us_at_google_play);
        ((TextView)this.findViewById(R.id.tv_setting_rate_app_content)).setText(R.string.please_rate_us_five_star);
        ((TextView)this.findViewById(R.id.tv_setting_more_best_apps)).setText(R.string.more_apps);
        ((TextView)this.findViewById(R.id.tv_setting_more_best_apps_content)).setText(R.string.find_more_app_in_categories);
        ((TextView)this.findViewById(R.id.tv_setting_share)).setText(R.string.share_to_a_friend);
        ((TextView)this.findViewById(R.id.tv_setting_feed_back)).setText(R.string.feedback);
        ((TextView)this.findViewById(R.id.tv_setting_privacy_policy)).setText(R.string.privacy_policy);
        ((TextView)this.findViewById(R.id.tv_about)).setText(R.string.title_about);
    }

    /**
     * Reads KEY_LANGUAGE with NA as fallback, which applyLocale maps to the stored default
     * language.
     */
    public void restoreLanguage() {
        String localeCode = AppPrefs.getStringWithDefault("KEY_LANGUAGE", "NA");
        this.applyLocale(localeCode);
    }

    public void refreshToggles() {
        // setCheckedNoEvent moves each switch without calling its listener, so loading state
        // neither writes back to the store nor shows feature notices or opens screens.
        this.toolbarNotificationSwitch.setCheckedNoEvent(this.settingsStore.getBoolean("KEY_ENABLE_NOTIFY_TOOLBAR"));
        this.monitorChargingSwitch.setCheckedNoEvent(this.settingsStore.getBoolean("KEY_SETTING_SMART_CHARGING_ENABLE"));
        this.chargingHistorySwitch.setCheckedNoEvent(this.settingsStore.getBoolean("KEY_SETTING_CHARGING_HISTORY_ENABLE"));
        this.systemFontSwitch.setCheckedNoEvent(this.settingsStore.getBoolean("KEY_SETTING_SYSTEM_FONT"));
        // This also resends the toolbar update broadcast on every refresh, through
        // updateTemperatureUnit.
        this.updateTemperatureUnit();
    }

    /**
     * Looks up views, attaches the shared clickListener to every row and both unit chips, and
     * binds the switch listeners. The store must already be open, since the rate row's visibility
     * depends on it.
     */
    public void bindViews() {
        ((FrameLayout)this.findViewById(R.id.btn_back)).setOnClickListener(this.clickListener);
        View btnLanguage = this.findViewById(R.id.btn_setting_language);
        View btnTempUnit = this.findViewById(R.id.btn_setting_temperature);
        View btnMonitor = this.findViewById(R.id.btn_monitor_charging);
        View btnHistory = this.findViewById(R.id.btn_charging_history);
        View btnAlarm = this.findViewById(R.id.btn_battery_alarm);
        View btnToolbar = this.findViewById(R.id.btn_setting_toolbar_notification);
        View btnFont = this.findViewById(R.id.btn_font);
        View btnRate = this.findViewById(R.id.btn_card_rate_app);
        View btnMore = this.findViewById(R.id.btn_setting_more_best_apps);
        View btnShare = this.findViewById(R.id.btn_share_app);
        View btnFeedback = this.findViewById(R.id.btn_card_feed_back);
        View btnPolicy = this.findViewById(R.id.btn_privacy_policy);
        View btnAbout = this.findViewById(R.id.btn_about);

        this.toolbarNotificationSwitch = this.findViewById(R.id.sw_setting_enable_toolbar_notification);
        this.monitorChargingSwitch = this.findViewById(R.id.sw_monitor_charging);
        this.chargingHistorySwitch = this.findViewById(R.id.sw_charging_history);
        this.systemFontSwitch = this.findViewById(R.id.sw_font);

        btnMonitor.setOnClickListener(this.clickListener);
        btnHistory.setOnClickListener(this.clickListener);
        btnAlarm.setOnClickListener(this.clickListener);
        btnLanguage.setOnClickListener(this.clickListener);
        btnTempUnit.setOnClickListener(this.clickListener);
        btnToolbar.setOnClickListener(this.clickListener);
        btnFont.setOnClickListener(this.clickListener);
        btnRate.setOnClickListener(this.clickListener);
        btnMore.setOnClickListener(this.clickListener);
        btnShare.setOnClickListener(this.clickListener);
        btnFeedback.setOnClickListener(this.clickListener);
        btnPolicy.setOnClickListener(this.clickListener);
        btnAbout.setOnClickListener(this.clickListener);

        this.bindToggleListeners();

        this.chargingHistoryHighlight = this.findViewById(R.id.view_highlight_charging_history);
        this.monitorChargingHighlight = this.findViewById(R.id.view_highlight_monitor_charging);

        // A true flag hides the rate row; any other result shows it.
        if (this.settingsStore.getBoolean("KEY_STATE_SHOW_RATE_DIALOG")) {
            btnRate.setVisibility(View.GONE);
        } else {
            btnRate.setVisibility(View.VISIBLE);
        }

        this.tempUnitCText = this.findViewById(R.id.tv_temperature_unit_c);
        this.tempUnitFText = this.findViewById(R.id.tv_temperature_unit_f);
        this.tempUnitCView = this.findViewById(R.id.view_temperature_unit_c);
        this.tempUnitFView = this.findViewById(R.id.view_temperature_unit_f);

        this.tempUnitCView.setOnClickListener(this.clickListener);
        this.tempUnitFView.setOnClickListener(this.clickListener);
    }

    public void updateTemperatureUnit() {
        // True means Celsius: the C chip gets white text and the green background while F gets the
        // muted text and plain state background; false swaps the two.
        if (this.settingsStore.getBoolean("KEY_SETTING_TEMP_UNIT_CELSIUS")) {
            this.tempUnitCText.setTextColor(ContextCompat.getColor(this, R.color.color_white));
            this.tempUnitFText.setTextColor(ContextCompat.getColor(this, R.color.color_text_item_sub));
            this.tempUnitCView.setBackgroundResource(R.drawable.bg_button_round_green);
            this.tempUnitFView.setBackgroundResource(R.drawable.bg_button_state);
        } else {
            this.tempUnitCText.setTextColor(ContextCompat.getColor(this, R.color.color_text_item_sub));
            this.tempUnitFText.setTextColor(ContextCompat.getColor(this, R.color.color_white));
            this.tempUnitCView.setBackgroundResource(R.drawable.bg_button_state);
            this.tempUnitFView.setBackgroundResource(R.drawable.bg_button_round_green);
        }
        this.tempUnitFView.invalidate();
        this.tempUnitCView.invalidate();
        // Sent after every unit change so any receiver registered for this action can refresh with
        // the new unit.
        Intent intent = new Intent();
        intent.setAction("SUPER_CLEANER_TOOLBAR_NOTIFICATION_UPDATE");
        this.sendBroadcast(intent);
    }

    public void applyTheme() {
        // Status and navigation bars take the app background color; immersive mode is turned off
        // and the orientation locked through the inherited helpers.
        AppUtils.applyStatusBarColor(this.getWindow(), ContextCompat.getColor(this, R.color.color_app_bg));
        this.getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.color_app_bg));
        this.setImmersiveMode(false);
        this.lockOrientationForScreenSize();
    }

    /**
     * Acts only when the app cannot draw overlays: shows the overlay-permission dialog with the
     * store, then clears the hide-full-dialog flag.
     */
    public void handleRateFlow() {
        if (!AppUtils.canDrawOverlays(this)) {
            this.dialogs.showOverlayPermission(false, this.settingsStore);
            AppUtils.setHideFullDialog(false);
        }
    }

    public void applyTextStyles() {
        // The title and both unit chips get the bold face and every other label the regular one;
        // this runs again after each system font change.
        this.textStyler.applyProductSansBold((TextView)this.findViewById(R.id.tv_title));
        this.textStyler.applyProductSansRegular((TextView)this.findViewById(R.id.tv_setting_language_name));
        this.textStyler.applyProductSansRegular((TextView)this.findViewById(R.id.tv_setting_language));
        this.textStyler.applyProductSansRegular((TextView)this.findViewById(R.id.tv_font));
        this.textStyler.applyProductSansRegular((TextView)this.findViewById(R.id.tv_setting_temperature));
        this.textStyler.applyProductSansBold((TextView)this.findViewById(R.id.tv_temperature_unit_f));
        this.textStyler.applyProductSansBold((TextView)this.findViewById(R.id.tv_temperature_unit_c));
        this.textStyler.applyProductSansRegular((TextView)this.findViewById(R.id.tv_monitor_charging));
        this.textStyler.applyProductSansRegular((TextView)this.findViewById(R.id.tv_charging_history));
        this.textStyler.applyProductSansRegular((TextView)this.findViewById(R.id.tv_battery_alert));
        this.textStyler.applyProductSansRegular((TextView)this.findViewById(R.id.tv_setting_enable_toolbar_notification));
        this.textStyler.applyProductSansRegular((TextView)this.findViewById(R.id.tv_setting_rate_app));
        this.textStyler.applyProductSansRegular((TextView)this.findViewById(R.id.tv_setting_rate_app_content));
        this.textStyler.applyProductSansRegular((TextView)this.findViewById(R.id.tv_setting_more_best_apps));
        this.textStyler.applyProductSansRegular((TextView)this.findViewById(R.id.tv_setting_more_best_apps_content));
        this.textStyler.applyProductSansRegular((TextView)this.findViewById(R.id.tv_setting_share));
        this.textStyler.applyProductSansRegular((TextView)this.findViewById(R.id.tv_setting_feed_back));
        this.textStyler.applyProductSansRegular((TextView)this.findViewById(R.id.tv_setting_privacy_policy));
        this.textStyler.applyProductSansRegular((TextView)this.findViewById(R.id.tv_about));
        // rateDialog is created before the first call from onCreate, but the check also covers a
        // call made before that.
        if (this.rateDialog != null) {
            this.rateDialog.styleTexts(this.textStyler);
        }
    }

    public void initBackHandler() {
        // Enabled callback tied to this activity's lifecycle; it replaces default back handling,
        // so back finishes only when no navigation is pending.
        this.getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true){

            @Override
            public void handleOnBackPressed() {
                ActivitySetting.this.finishIfNotNavigating();
            }
        });
    }

    /**
     * One instance, so the delayed post in runPendingActionDelayed and the removal in onDestroy
     * refer to the same Runnable.
     */
    private Runnable navigateRunnable = () -> this.runPendingAction();
    /**
     * Time of the last accepted click in milliseconds; starting at 0 lets the first click through.
     */
    private long lastClickTime = 0L;
    View.OnClickListener clickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            // Ignore clicks that come within one second of the previous one
            if (System.currentTimeMillis() - ActivitySetting.this.lastClickTime < 1000L) {
                return;
            }
            // Stamped only for accepted clicks: taps at 0 ms, 600 ms and 1100 ms drop the second
            // and accept the third, measured from 0.
            ActivitySetting.this.lastClickTime = System.currentTimeMillis();
            switch (v.getId()) {
                case R.id.btn_setting_language: {
                    ActivitySetting.this.navigateWithAd(1);
                    break;
                }
                case R.id.btn_setting_temperature: {
                    // The row flips the stored unit, while the two chips below set a fixed value.
                    ActivitySetting.this.settingsStore.saveBoolean("KEY_SETTING_TEMP_UNIT_CELSIUS", !ActivitySetting.this.settingsStore.getBoolean("KEY_SETTING_TEMP_UNIT_CELSIUS"));
                    ActivitySetting.this.updateTemperatureUnit();
                    break;
                }
                case R.id.view_temperature_unit_c: {
                    ActivitySetting.this.settingsStore.saveBoolean("KEY_SETTING_TEMP_UNIT_CELSIUS", true);
                    ActivitySetting.this.updateTemperatureUnit();
                    break;
                }
                case R.id.view_temperature_unit_f: {
                    ActivitySetting.this.settingsStore.saveBoolean("KEY_SETTING_TEMP_UNIT_CELSIUS", false);
                    ActivitySetting.this.updateTemperatureUnit();
                    break;
                }
                case R.id.btn_back: {
                    ActivitySetting.this.finishIfNotNavigating();
                    break;
                }
                case R.id.btn_monitor_charging: {
                    // The switch is moved by hand with setCheckedNoEvent, so its listener does not
                    // save and show the notice a second time; the notice appears only when the
                    // feature goes from off to on.
                    boolean enabled = ActivitySetting.this.monitorChargingSwitch.isChecked();
                    ActivitySetting.this.settingsStore.saveBoolean("KEY_SETTING_SMART_CHARGING_ENABLE", !enabled);
                    ActivitySetting.this.monitorChargingSwitch.setCheckedNoEvent(!enabled);
                    if (!enabled) {
                        ActivitySetting.this.dialogs.showFeatureNotice(true);
                    }
                    break;
                }
                case R.id.btn_charging_history: {
                    // Same flow as the monitor row, with the false notice variant.
                    boolean enabled = ActivitySetting.this.chargingHistorySwitch.isChecked();
                    ActivitySetting.this.settingsStore.saveBoolean("KEY_SETTING_CHARGING_HISTORY_ENABLE", !enabled);
                    ActivitySetting.this.chargingHistorySwitch.setCheckedNoEvent(!enabled);
                    if (!enabled) {
                        ActivitySetting.this.dialogs.showFeatureNotice(false);
                    }
                    break;
                }
                case R.id.btn_battery_alarm: {
                    ActivitySetting.this.navigateWithAd(2);
                    break;
                }
                case R.id.btn_setting_toolbar_notification: {
                    // Unlike the switch, the row always stores true, opens
                    // ActivityNotificationToolbar with no transition override, and leaves the
                    // switch alone; refreshToggles syncs it on the next resume.
                    ActivitySetting.this.settingsStore.saveBoolean("KEY_ENABLE_NOTIFY_TOOLBAR", true);
                    Intent intent = new Intent();
                    intent.setAction("SUPER_CLEANER_TOOLBAR_NOTIFICATION_UPDATE");
                    ActivitySetting.this.sendBroadcast(intent);
                    ActivitySetting.safeStartActivity(ActivitySetting.this, new Intent(ActivitySetting.this.getApplicationContext(), ActivityNotificationToolbar.class));
                    break;
                }
                case R.id.btn_font: {
                    // Mirrors onSystemFontToggled but drives the switch without events, so the
                    // store and fontPrefs are each written once.
                    boolean enabled = ActivitySetting.this.systemFontSwitch.isChecked();
                    ActivitySetting.this.settingsStore.saveBoolean("KEY_SETTING_SYSTEM_FONT", !enabled);
                    ActivitySetting.this.systemFontSwitch.setCheckedNoEvent(!enabled);
                    ActivitySetting.this.fontPrefsEditor = ActivitySetting.this.fontPrefs.edit();
                    ActivitySetting.this.fontPrefsEditor.putBoolean("KEY_SETTING_SYSTEM_FONT", !enabled);
                    ActivitySetting.this.fontPrefsEditor.apply();
                    ActivitySetting.this.applyFontChange();
                    break;
                }
                case R.id.btn_card_rate_app: {
                    // Puts the dialog built in onCreate into exit mode; the row is only visible
                    // when KEY_STATE_SHOW_RATE_DIALOG is not true.
                    ActivitySetting.this.rateDialog.setExitMode(true);
                    AppUtils.setHideFullDialog(false);
                    break;
                }
                case R.id.btn_setting_more_best_apps: {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID"));
                    ActivitySetting.this.intentLauncher.launch(intent);
                    AppUtils.setHideFullDialog(false);
                    break;
                }
                case R.id.btn_share_app: {
                    // Plain-text share whose body is the store link built from this package name.
                    Intent intent = new Intent("android.intent.action.SEND");
                    intent.setType("text/plain");
                    intent.putExtra("android.intent.extra.SUBJECT", "I love this app");
                    intent.putExtra("android.intent.extra.TEXT", "https://play.google.com/store/apps/details?id=" + ActivitySetting.this.getPackageName());
                    ActivitySetting.this.intentLauncher.launch(intent);
                    AppUtils.setHideFullDialog(false);
                    break;
                }
                case R.id.btn_card_feed_back: {
                    Intent intent = new Intent("android.intent.action.SENDTO");
                    intent.setData(Uri.parse("mailto:contact@app.example"));
                    // The subject comes from a string resource, so it follows the applied locale.
                    intent.putExtra("android.intent.extra.SUBJECT", ActivitySetting.this.getString(R.string.feed_back_string));
                    try {
                        ActivitySetting.this.intentLauncher.launch(intent);
                    } catch (ActivityNotFoundException e) {
                        // No email app is installed, so there is nothing to open.
                    }
                    AppUtils.setHideFullDialog(false);
                    break;
                }
                case R.id.btn_privacy_policy: {
                    // Privacy policy and about screens open through safeStartActivity with no
                    // transition override.
                    Intent intent = new Intent(ActivitySetting.this.getApplicationContext(), ActivityPolicyView.class);
                    ActivitySetting.safeStartActivity(ActivitySetting.this, intent);
                    break;
                }
                case R.id.btn_about: {
                    Intent intent = new Intent(ActivitySetting.this.getApplicationContext(), ActivityAppInfoView.class);
                    ActivitySetting.safeStartActivity(ActivitySetting.this, intent);
                }
            }
        }
    };
    /**
     * Registered at construction like permissionLauncher; the store, share and feedback intents go
     * through it.
     */
    private final ActivityResultLauncher intentLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
    });

    /**
     * Logs a fixed line, then starts the intent with the given context; a null intent returns
     * after logging and starts nothing. Every direct start in this class goes through here, while
     * the store, share and feedback intents use intentLauncher.
     */
    public static void safeStartActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

}
