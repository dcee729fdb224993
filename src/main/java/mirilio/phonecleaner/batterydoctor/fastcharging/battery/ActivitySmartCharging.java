/*
 * Runs the smart-charging screen: it waits for the device to be unlocked, runs an optimise scan,
 * plays a completion animation and then shows a results panel, with ads and remote-config checks
 * along the way. Control flows from onCreate to startScan. The SmartChargingOptimiseScreen
 * listener then leads to refreshChargingView or showDoneAnimation, then to hideOptimizeViews,
 * checkAndStartBoost and finally startOptimizeFlow. Progress is kept in the static screenState: 0
 * on create, 1 once settings are shown, 2 during the done animation and 3 once results are shown.
 * Back handling and the settings button read that value.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging.battery;

import android.animation.Animator;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.ContextCompat;

import ads.BaseAdActivity;

import ads2.AdmobManager;
import ads2.AppOpenManager;

import adstate.AdStateHelper;

import app.bellafen.BatteryDatabase;

import app.telridex.SmartChargingOptimiseScreen;
import app.telridex.ResultsPanel;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.safedk.android.utils.Logger;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;
import mirilio.phonecleaner.batterydoctor.fastcharging.SplashScreenActivity;
import mirilio.phonecleaner.batterydoctor.fastcharging.activity.ActivitySetting;

import app.util.AppConstants;
import app.util.AppDialogs;
import app.util.AppUtils;
import app.util.FontManager;

/**
 * Runs a single smart-charging session, from scan to results. It depends on the call order in
 * onCreate: views are bound before layout is adjusted, and helpers are created before the scan can
 * start.
 */
public class ActivitySmartCharging extends BaseAdActivity {
    private FontManager textStyler;
    /**
     * Opened in onCreate and closed and nulled in onDestroy; initSettingsStore reopens it if it is
     * null.
     */
    private BatteryDatabase prefs;
    /**
     * Stays null until startScan runs; startScan treats a non-null value as "scan already
     * started".
     */
    private SmartChargingOptimiseScreen optimiseScreen;
    private ResultsPanel resultsPanel;
    /**
     * Registered only when the screen opens while the device is locked, and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver unlockReceiver;
    private AppDialogs dialogs;

    private TextView titleInfoText;
    private RelativeLayout chargingBoostInfoView;
    private FrameLayout animationDoneView;
    private LinearLayout optimizeAnimationParent;
    private View infoBoostParentView;
    private View animationParentView;
    /**
     * Defaults to true when the intent carries no extras; readIntentExtras may lower it and the
     * unlock broadcast raises it again.
     */
    private boolean isPhoneUnlocked = true;
    private boolean showSettingButton = false;
    /**
     * Decides whether leaving the screen returns to SplashScreenActivity, whether the app-open ads
     * are initialised, and how many screens the results panel is given.
     */
    private boolean canCallBackHome = true;

    /**
     * Static, so every instance shares it and it outlives any single instance; onCreate resets it
     * to 0 for each new screen.
     */
    public static int screenState;

    private AdStateHelper adState;
    private FirebaseRemoteConfig remoteConfig;
    private int appVersionCode;
    /**
     * Set when the permission dialog is shown without notification-policy access, so the next
     * onResume asks for write-settings access once.
     */
    private boolean pendingSettingsReturn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_charging);

        // Extras must be read first, because canCallBackHome, showSettingButton and
        // isPhoneUnlocked steer every step below.
        readIntentExtras();
        screenState = 0;
        initAdState();

        // When returning home is allowed, app-open ads are initialised using two remote flags.
        // Each flag is inverted, so a true "disable" flag turns the matching ad feature off.
        // Otherwise only the ad manager's screen count is reset.
        if (canCallBackHome) {
            AppUtils.setHideFullDialog(false);
            if (AppOpenManager.getInstance() != null) {
                boolean disableFullAdmob = FirebaseRemoteConfig.getInstance().getBoolean("SmartCharging_disable_full_admob");
                boolean disablePreloadNative = FirebaseRemoteConfig.getInstance().getBoolean("SmartCharging_disable_preload_native");
                AppOpenManager.getInstance().initMobileAds(!disableFullAdmob, !disablePreloadNative, 0L, true);
            }
        } else {
            AdmobManager.getInstance().resetScreenCount();
        }

        textStyler = new FontManager(this);
        prefs = new BatteryDatabase(getApplicationContext());
        dialogs = new AppDialogs(this, this.textStyler);
        initPowerManager();

        // The results panel is sized to 5 screens when the session may return home, and to 3
        // otherwise.
        int screenCount = 3;
        if (canCallBackHome) {
            screenCount = 5;
        }
        this.resultsPanel = new ResultsPanel(this, this.prefs, this.textStyler, screenCount);
        // When the results panel finishes, it leaves through goBackToSplash, the same exit the
        // back button uses.
        this.resultsPanel.setListener(() -> this.goBackToSplash());
        // bindViews must run before adjustLayoutForOrientation, which reads the layout fields it
        // assigns, and before startScanIfUnlocked.
        bindViews();
        setupSystemBars();
        bindTextViews();
        adjustLayoutForOrientation();
        // On a locked device this does nothing; the unlock receiver starts the scan later.
        startScanIfUnlocked();
        registerBackPressed();
    }

    private void initPowerManager() {
        // Stores the battery capacity reported by AppUtils in the shared AppConstants field, where
        // other code reads it.
        AppConstants.totalBytes = AppUtils.getBatteryCapacity(this.getApplicationContext());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adjustLayoutForOrientation();
    }

    /**
     * Lays the scan animation and the info block side by side in landscape and stacks them in
     * portrait. For example, a 1080-pixel-wide landscape screen gives each child a width of 540.
     * In portrait both children wrap their content.
     */
    private void adjustLayoutForOrientation() {
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        int width = AppUtils.getScreenWidth(this);

        // The parent always fills the width and wraps its height; only its orientation changes
        // with the screen.
        FrameLayout.LayoutParams s1Params = (FrameLayout.LayoutParams) optimizeAnimationParent.getLayoutParams();
        s1Params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        s1Params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        this.optimizeAnimationParent.setLayoutParams(s1Params);
        if (isLandscape) {
            this.optimizeAnimationParent.setOrientation(LinearLayout.HORIZONTAL);
        } else {
            this.optimizeAnimationParent.setOrientation(LinearLayout.VERTICAL);
        }

        LinearLayout.LayoutParams sParams = (LinearLayout.LayoutParams) animationParentView.getLayoutParams();
        if (isLandscape) {
            sParams.width = (width / 2);
        } else {
            sParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        sParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        animationParentView.setLayoutParams(sParams);

        LinearLayout.LayoutParams tParams = (LinearLayout.LayoutParams) infoBoostParentView.getLayoutParams();
        if (isLandscape) {
            tParams.width = (width / 2);
        } else {
            tParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        tParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        infoBoostParentView.setLayoutParams(tParams);
    }

    private void startScanIfUnlocked() {
        if (isPhoneUnlocked) {
            startScan();
        }
    }

    /**
     * Sets the three flags from the intent, then re-checks the keyguard. If the caller said the
     * device was locked but the keyguard is not active, the device is treated as unlocked. Only
     * when it is still locked is a USER_PRESENT receiver registered, so the scan waits for the
     * user to unlock.
     */
    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.isPhoneUnlocked = extras.getBoolean("EXTRA_IS_PHONE_UNLOCKED", true);
            this.showSettingButton = extras.getBoolean("EXTRA_SHOW_BUTTON_SETTING", false);
            this.canCallBackHome = extras.getBoolean("EXTRA_IS_CAN_CALL_BACK_HOME", true);
        }
        boolean locked = ((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode();
        if (!this.isPhoneUnlocked) {
            // The keyguard check can only clear a "locked" hint. It never marks a device as locked
            // when the extras said it was unlocked.
            this.isPhoneUnlocked = !locked;
        }
        if (!this.isPhoneUnlocked) {
            unlockReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context arg0, Intent intent) {
                    // Reacts only to ACTION_USER_PRESENT. Any exception from starting the scan is
                    // swallowed, so a failure does not escape the broadcast callback.
                    if (intent != null && intent.getAction() != null && intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                        isPhoneUnlocked = true;
                        try {
                            startScanIfUnlocked();
                            return;
                        } catch (Exception e) {
                            return;
                        }
                    }
                }
            };
            IntentFilter filter1 = new IntentFilter();
            filter1.addAction(Intent.ACTION_USER_PRESENT);
            registerReceiver(unlockReceiver, filter1);
        }
    }

    /**
     * Does nothing while the results panel's remaining-time timer runs. Otherwise the result
     * depends on screenState. In state 3, the on-screen back button goes through goBackToSplash,
     * while the system back gesture simply finishes. In state 1, a cancel notice is shown. States
     * 0 and 2 ignore back.
     */
    private void handleBackPressed(boolean fromButton) {
        if (this.resultsPanel == null || !this.resultsPanel.isRemainingTimerActive()) {
            if (screenState == 3) {
                if (fromButton) {
                    goBackToSplash();
                    return;
                }
                finish();
            } else if (screenState == 1) {
                this.dialogs.showProgressCancelNotice();
            }
        }
    }

    @Override
    public void onDestroy() {
        if (this.unlockReceiver != null) {
            unregisterReceiver(this.unlockReceiver);
            this.unlockReceiver = null;
        }
        if (this.prefs != null) {
            this.prefs.closeDatabase();
            this.prefs = null;
        }
        if (this.resultsPanel != null) {
            this.resultsPanel.destroyAds();
        }
        if (this.optimiseScreen != null) {
            this.optimiseScreen.release();
        }
        super.onDestroy();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.resultsPanel != null) {
            this.resultsPanel.pauseAds();
        }
    }

    @Override
    public void onResume() {
        // While the session began on a locked device, the full-screen dialog flag is cleared again
        // each time the activity resumes.
        if (!this.isPhoneUnlocked) {
            AppUtils.setHideFullDialog(false);
        }
        // The flag is cleared before the request, so a return from the permission screen triggers
        // only one request.
        if (this.pendingSettingsReturn) {
            this.pendingSettingsReturn = false;
            AppUtils.requestWriteSettings(this);
        }
        super.onResume();
        if (this.resultsPanel != null) {
            this.resultsPanel.resumeAds();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Public entry point so other classes can trigger the completion animation.
     */
    public void showDoneAnimationNow() {
        showDoneAnimation();
    }

    public int getScreenState() {
        return screenState;
    }

    public void registerBackPressed() {
        // The callback is registered with the activity as its lifecycle owner. It routes the
        // system back gesture to handleBackPressed with fromButton false.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handleBackPressed(false);
            }
        });
    }

    /**
     * Applies the regular font to the action bar title, the scan texts, each setting row's label
     * with its old and new state, and the skip and confirm buttons.
     */
    public void bindTextViews() {
        this.textStyler.applyProductSansRegular((TextView) findViewById(R.id.title_actionbar));
        this.textStyler.applyProductSansRegular((TextView) findViewById(R.id.tv_settings));
        this.textStyler.applyProductSansRegular((TextView) findViewById(R.id.tv_scan_percent));
        this.textStyler.applyProductSansRegular((TextView) findViewById(R.id.tv_scan_title_info));
        this.textStyler.applyProductSansRegular((TextView) findViewById(R.id.tv_tile_apply_setting));
        this.textStyler.applyProductSansRegular((TextView) findViewById(R.id.tv_wifi_state));
        this.textStyler.applyProductSansRegular((TextView) findViewById(R.id.tv_wifi_new_state));
        this.textStyler.applyProductSansRegular((TextView) findViewById(R.id.tv_wifi));
        this.textStyler.applyProductSansRegular((TextView) findViewById(R.id.tv_bluetooth_state));
        this.textStyler.applyProductSansRegular((TextView) findViewById(R.id.tv_bluetooth_new_state));
        this.textStyler.applyProductSansRegular((TextView) findViewById(R.id.tv_bluetooth));
        this.textStyler.applyProductSansRegular((TextView) findViewById(R.id.tv_sync_state));
        this.textStyler.applyProductSansRegular((TextView) findViewById(R.id.tv_sync_new_state));
        this.textStyler.applyProductSansRegular((TextView) findViewById(R.id.tv_sync));
        this.textStyler.applyProductSansRegular((TextView) findViewById(R.id.tv_brightness_state));
        this.textStyler.applyProductSansRegular((TextView) findViewById(R.id.tv_brightness_new_state));
        this.textStyler.applyProductSansRegular((TextView) findViewById(R.id.tv_brightness));
        this.textStyler.applyProductSansRegular((TextView) findViewById(R.id.tv_lock_state));
        this.textStyler.applyProductSansRegular((TextView) findViewById(R.id.tv_lock_new_state));
        this.textStyler.applyProductSansRegular((TextView) findViewById(R.id.tv_lock));
        this.textStyler.applyProductSansRegular((TextView) findViewById(R.id.tv_haptic_state));
        this.textStyler.applyProductSansRegular((TextView) findViewById(R.id.tv_haptic_new_state));
        this.textStyler.applyProductSansRegular((TextView) findViewById(R.id.tv_haptic));
        this.textStyler.applyProductSansRegular((TextView) findViewById(R.id.tv_sound_state));
        this.textStyler.applyProductSansRegular((TextView) findViewById(R.id.tv_sound_new_state));
        this.textStyler.applyProductSansRegular((TextView) findViewById(R.id.tv_sound));
        this.textStyler.applyProductSansRegular((TextView) findViewById(R.id.tv_skip));
        this.textStyler.applyProductSansRegular((TextView) findViewById(R.id.tv_confirm));
    }

    public void bindViews() {
        View btnBack = findViewById(R.id.btn_back);
        View btnSettings = findViewById(R.id.btn_setting);
        // The settings button is visible only when the intent asked for it.
        btnSettings.setVisibility(this.showSettingButton ? View.VISIBLE : View.GONE);
        btnBack.setOnClickListener(this.clickListener);
        btnSettings.setOnClickListener(this.clickListener);
        this.titleInfoText = (TextView) findViewById(R.id.tv_scan_title_info);
        this.chargingBoostInfoView = (RelativeLayout) findViewById(R.id.view_charging_boost_info);
        this.animationDoneView = (FrameLayout) findViewById(R.id.view_animation_done);
        this.optimizeAnimationParent = (LinearLayout) findViewById(R.id.view_parent_optimize_animation);
        this.animationParentView = findViewById(R.id.view_parent_animation);
        this.infoBoostParentView = findViewById(R.id.view_parent_info_boost);
    }

    /**
     * Called when the optimise result allows every setting. With both notification-policy and
     * write-settings access, the flow goes straight to the done animation. Otherwise a permission
     * dialog is shown. pendingSettingsReturn is set only when notification-policy access is
     * missing, so onResume follows up with the write-settings request.
     */
    private void refreshChargingView() {
        boolean notificationAccess = AppUtils.hasNotificationPolicyAccess(this);
        boolean writeSettings = AppUtils.canWriteSettings(this);
        if (writeSettings && notificationAccess) {
            showDoneAnimation();
            return;
        }
        this.pendingSettingsReturn = !notificationAccess;
        // The dialog helper is recreated if it is missing, so the permission dialog can always be
        // shown.
        if (this.dialogs == null) {
            this.dialogs = new AppDialogs(this, this.textStyler);
        }
        this.dialogs.showWriteSettingsPermission(notificationAccess, writeSettings);
    }

    /**
     * Only tears down the results panel's ads; the name describes how it is used when the boost is
     * cancelled.
     */
    private void cancelPendingBoost() {
        if (this.resultsPanel != null) {
            this.resultsPanel.destroyAds();
        }
    }

    private void startScan() {
        // Guards against a second optimiseScreen, since the unlock broadcast can call this again after
        // the scan has already started.
        if (this.optimiseScreen != null) {
            return;
        }
        // The remote-config check is started before the optimise screen exists, so its result may
        // arrive while the scan is running.
        fetchRemoteConfig();
        this.optimiseScreen = new SmartChargingOptimiseScreen(this, this.textStyler);
        this.optimiseScreen.setListener(new SmartChargingOptimiseScreen.OptimiseListener() {
            @Override
            public void onSettingsShown() {
                // Entering state 1 makes system back show the cancel notice instead of being
                // ignored.
                screenState = 1;
            }

            @Override
            public void onResult(boolean allAllowed) {
                // If every setting was allowed, the permission check runs before the done
                // animation; otherwise the animation starts at once.
                if (allAllowed) {
                    refreshChargingView();
                } else {
                    showDoneAnimation();
                }
            }
        });
        this.optimiseScreen.startScanAfterDelay();
    }

    /**
     * Skips the fetch and drops the results ads when the feature is already enabled or the
     * settings button is hidden. Otherwise it reads this app's version code and fetches remote
     * config at most once an hour. The result is handled by onRemoteConfigComplete, bound to this
     * activity's lifecycle.
     */
    private void fetchRemoteConfig() {
        if ((this.adState != null && this.adState.isFeatureEnabled()) || !showSettingButton) {
            cancelPendingBoost();
            return;
        }
        try {
            // If the package lookup fails, appVersionCode stays 0, which then differs from any
            // nonzero remote version.
            PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
            appVersionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        this.remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600L).build();
        this.remoteConfig.setConfigSettingsAsync(settings);
        this.remoteConfig.fetch().addOnCompleteListener(this, this::onRemoteConfigComplete);
    }

    /**
     * Activates the fetched values and compares the remote version code with this app's. For
     * example, local 42 and remote 42 give canUpdateVersion true, so the feature follows
     * show_smart_charging. Local 42 and remote 43 give false, so the feature is enabled and the
     * results ads are dropped. Any exception is swallowed.
     */
    private void onRemoteConfigComplete(Task<?> task) {
        try {
            if (task.isSuccessful()) {
                remoteConfig.activate();
                boolean showSmartCharging = remoteConfig.getBoolean("show_smart_charging");
                long remoteVersion = remoteConfig.getLong("key_update_version_code");
                boolean canUpdateVersion = appVersionCode == remoteVersion;

                if (adState != null) {
                    adState.setFeatureEnabled(showSmartCharging || !canUpdateVersion);
                }

                // The first time the versions differ and the feature is enabled, the
                // smart-charging and charging-history settings are switched on.
                // KEY_STATE_CHECK_NEW_FEATURE is then saved, so this happens only once.
                if (prefs != null & !canUpdateVersion && !prefs.getBoolean("KEY_STATE_CHECK_NEW_FEATURE")) {
                    if (adState != null && adState.isFeatureEnabled()) {
                        prefs.saveBoolean("KEY_STATE_CHECK_NEW_FEATURE", true);
                        prefs.saveBoolean("KEY_SETTING_SMART_CHARGING_ENABLE", true);
                        prefs.saveBoolean("KEY_SETTING_CHARGING_HISTORY_ENABLE", true);
                    }
                }

                if ((showSmartCharging || !canUpdateVersion)) {
                    cancelPendingBoost();
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * One shared listener serves both the back and settings buttons, which are set up in
     * bindViews.
     */
    View.OnClickListener clickListener = view -> {
        onButtonClick(view);
    };

    private void onButtonClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_back) {
            handleBackPressed(true);
        } else if (id == R.id.btn_setting && screenState != 2) {
            Intent intent = new Intent(getApplicationContext(), ActivitySetting.class);
            intent.putExtra("EXTRA_SETTING_HIGHLIGHT", 0);
            safedkStartActivity(this, intent);
        }
    }

    /**
     * Goes straight to the results when the feature is off and the settings button is shown.
     * Otherwise an interstitial is requested first, and the results follow in its callback.
     */
    private void checkAndStartBoost() {
        // adState is created in onCreate before any scan, so it is non-null by the time the
        // animation chain reaches this line.
        if (!this.adState.isFeatureEnabled() && showSettingButton) {
            startOptimizeFlow();
        } else {
            AdmobManager.getInstance().showInterstitial(this::onWaitFinished);
        }
    }

    /**
     * The shown flag is not used; results appear either way, as long as the activity has not been
     * finished or destroyed while the ad was up.
     */
    private void onWaitFinished(boolean shown) {
        if (!isFinishing() && !isDestroyed()) {
            startOptimizeFlow();
        }
    }

    private void initAdState() {
        this.adState = new AdStateHelper(this);
    }

    public void updateProgress(int i) {
        // The optimiseScreen is null until startScan has run, so these forwarders require the scan to
        // have started.
        this.optimiseScreen.setBrightness(i);
    }

    /**
     * Forwards the scan step to the optimise screen and has the same precondition as
     * updateProgress.
     */
    public void updateScanStep(int i) {
        this.optimiseScreen.setTimeoutIndex(i);
    }

    /**
     * Moves to state 2 and fades out the charging-boost info. When that fade ends, it reveals the
     * done view and plays the Lottie animation. If the info view is already hidden, only the state
     * changes, so repeated calls do not replay the animation.
     */
    public void showDoneAnimation() {
        screenState = 2;
        if (this.chargingBoostInfoView.getVisibility() == View.VISIBLE) {
            Animation anim1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_out_300);
            Animation.AnimationListener listener1 = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    chargingBoostInfoView.setVisibility(View.GONE);
                    chargingBoostInfoView.clearAnimation();
                    // Checked so the done view and its Lottie listener are set up only once.
                    if (animationDoneView.getVisibility() != View.VISIBLE) {
                        animationDoneView.setVisibility(View.VISIBLE);
                        titleInfoText.clearAnimation();
                        LottieAnimationView lottieAnimationView = findViewById(R.id.view_lottie_animation_done);
                        lottieAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                Handler handler = new Handler();
                                // A 150 ms pause after the Lottie animation ends, before the done
                                // and optimise views are faded out.
                                handler.postDelayed(
                                        () -> hideOptimizeViews(), 150L);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                        lottieAnimationView.setAnimation(R.raw.lottie_battery_optimize);
                        lottieAnimationView.setImageAssetsFolder("power_clean");
                        lottieAnimationView.playAnimation();
                        titleInfoText.setText(getCompletedText());
                        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_in);
                        titleInfoText.setVisibility(View.VISIBLE);
                        titleInfoText.startAnimation(anim);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            };
            anim1.setAnimationListener(listener1);
            // The view is marked invisible before the fade starts, so the visibility check above
            // fails for any later call while this fade is still running.
            this.chargingBoostInfoView.setVisibility(View.INVISIBLE);
            this.chargingBoostInfoView.startAnimation(anim1);
        }
    }

    /**
     * Final step: enters state 3, which turns the back button into an exit, shows the results with
     * the completed text and saves the optimised settings. It then makes sure the settings store
     * is open.
     */
    private void startOptimizeFlow() {
        screenState = 3;
        this.resultsPanel.showResults(getCompletedText());
        this.optimiseScreen.saveSettings();
        initSettingsStore();
    }

    /**
     * Returns to SplashScreenActivity only when the intent allowed returning home; the activity
     * finishes either way.
     */
    public void goBackToSplash() {
        if (canCallBackHome) {
            safedkStartActivity(this, new Intent(this, SplashScreenActivity.class));
        }
        finish();
    }

    /**
     * Reopens the database if onDestroy or an earlier failure left it null; any error while
     * opening is ignored.
     */
    public void initSettingsStore() {
        try {
            if (this.prefs == null) {
                this.prefs = new BatteryDatabase(this.getApplicationContext());
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Called when the user comes back from the settings screen. The flag is cleared so the next
     * onResume does not request write-settings access again.
     */
    public void onSettingsReturned() {
        this.pendingSettingsReturn = false;
        showDoneAnimation();
    }

    /**
     * Hides both the done view and the whole optimise area with fade-outs. When the done view's
     * fade ends, the flow continues to checkAndStartBoost. Both views are set to GONE before their
     * animations start.
     */
    public void hideOptimizeViews() {
        Animation anim1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_out_300);
        Animation.AnimationListener listener1 = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animationDoneView.setVisibility(View.GONE);
                checkAndStartBoost();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
        anim1.setAnimationListener(listener1);
        this.animationDoneView.setVisibility(View.GONE);
        this.animationDoneView.startAnimation(anim1);

        Animation anim2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_out_300);
        Animation.AnimationListener listener2 = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                optimizeAnimationParent.clearAnimation();
                optimizeAnimationParent.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
        anim2.setAnimationListener(listener2);
        this.optimizeAnimationParent.setVisibility(View.GONE);
        this.optimizeAnimationParent.startAnimation(anim2);
    }

    /**
     * Colours the status and navigation bars with the app background, turns immersive mode off and
     * locks the orientation according to screen size.
     */
    public void setupSystemBars() {
        AppUtils.applyStatusBarColor(getWindow(), ContextCompat.getColor(getApplicationContext(), R.color.color_app_bg));
        getWindow().setNavigationBarColor(ContextCompat.getColor(getApplicationContext(), R.color.color_app_bg));
        setImmersiveMode(false);
        lockOrientationForScreenSize();
    }

    private String getCompletedText() {
        return getString(R.string.completed);
    }

    // Logs the call before starting the activity; a null intent is ignored.
    public static void safedkStartActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        // The context is used as given, so it must be able to start an activity; the callers pass
        // this activity.
        context.startActivity(intent);
    }

}
