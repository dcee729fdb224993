/*
 * Routes taps on the host screen's tool buttons to feature screens, sometimes putting a
 * full-screen ad in front. A tap either opens a screen directly or goes through beginAction, which
 * stores a pendingAction: if a permission prompt is due it schedules dispatch at once, otherwise
 * loadNativeAd shows an interstitial whose callback onAdLoaded calls scheduleDispatch.
 * scheduleDispatch then runs dispatchPendingAction, which launches the screen. Most screens start
 * through one ActivityResultLauncher, and the first result it returns starts the host's VIP flow.
 * The host also drives the native ad card through loadAd, refreshAd, recordAdLoadTime and
 * setAdVisible, and can drop a delayed dispatch with cancelPending.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import com.safedk.android.utils.Logger;

import app.util.AppUtils;

import app.bellafen.BatteryDatabase;

import ads2.AdmobManager;

import mirilio.phonecleaner.batterydoctor.fastcharging.activity.ActivityCPUMonitor;
import mirilio.phonecleaner.batterydoctor.fastcharging.activity.ActivityDeviceInformation;
import mirilio.phonecleaner.batterydoctor.fastcharging.activity.ActivityRunningApps;
import mirilio.phonecleaner.batterydoctor.fastcharging.activity.ActivitySetting;
import mirilio.phonecleaner.batterydoctor.fastcharging.activity.ActivityWidget;
import mirilio.phonecleaner.batterydoctor.fastcharging.appslock.ActivityAppsLockHome;
import mirilio.phonecleaner.batterydoctor.fastcharging.appslock.ActivitySetPassword;
import mirilio.phonecleaner.batterydoctor.fastcharging.appsmanager.AppsManagerActivity;
import mirilio.phonecleaner.batterydoctor.fastcharging.appusage.ActivityAppsUsageManager;
import mirilio.phonecleaner.batterydoctor.fastcharging.battery.ActivityBattery;
import mirilio.phonecleaner.batterydoctor.fastcharging.battery.ActivityBatteryMonitor;
import mirilio.phonecleaner.batterydoctor.fastcharging.clean.ActivityAdvancedCleaning;
import mirilio.phonecleaner.batterydoctor.fastcharging.filemanage.ActivityFileManage;
import mirilio.phonecleaner.batterydoctor.fastcharging.photocleaner.duplicate.DuplicatePhotoActivity;
import mirilio.phonecleaner.batterydoctor.fastcharging.photocleaner.resizer.ImageResizerActivity;
import mirilio.phonecleaner.batterydoctor.fastcharging.photocleaner.screenshot.ScreenshotCleanActivity;

/**
 * Must be built with an activity that is a CleanMaxActivity, because openCleanMax and
 * onActivityResult cast it to that type.
 */
public class CleanMaxController {

    private final AppCompatActivity activity;
    /**
     * Key-value store, read only by openAppLock for the saved lock password.
     */
    private final BatteryDatabase prefs;
    /**
     * Shared launcher for most feature screens; their results come back to onActivityResult.
     */
    private final ActivityResultLauncher<Intent> activityLauncher;
    /**
     * Created lazily by scheduleDispatch and set back to null by cancelPending.
     */
    private Handler handler;
    /**
     * Time in milliseconds of the last native ad load. It stays 0 until recordAdLoadTime or a
     * timed reload in loadAd sets it, and while it is 0 the timed reload never fires.
     */
    private long lastAdLoadTime = 0;
    /**
     * True from loadNativeAd until dispatchPendingAction runs; the host reads it through
     * isAdLoading.
     */
    private boolean adLoading;
    /**
     * Native ad card, or null if the layout lacks card_native_ad, which is why setAdVisible checks
     * for null.
     */
    private View nativeAdView;

    /**
     * Action codes stored in pendingAction. ACTION_NONE matches no case in dispatchPendingAction,
     * so dispatching it opens nothing.
     */
    private static final int ACTION_NONE = -1;
    private static final int ACTION_CLEAN_MAX = 1;
    private static final int ACTION_BATTERY_MONITOR = 2;
    private static final int ACTION_RUNNING_APPS = 3;
    private static final int ACTION_CPU_MONITOR = 4;

    private static final int ACTION_APP_LOCK = 5;
    private static final int ACTION_FILE_MANAGE = 6;
    private static final int ACTION_APPS_USAGE = 7;
    private static final int ACTION_DEVICE_INFO = 8;
    private static final int ACTION_APP_MANAGE = 9;
    private static final int ACTION_DUPLICATE_PHOTOS = 10;

    private static final int ACTION_COMPRESS_PHOTOS = 11;
    private static final int ACTION_SCREENSHOTS = 12;
    private static final int ACTION_BLURRY_PHOTOS = 13;
    private static final int ACTION_ADVANCED_CLEANING = 14;
    private static final int ACTION_SETTINGS = 15;
    private static final int ACTION_BATTERY = 16;
    private static final int ACTION_WIDGET = 17;


    /**
     * The action to run once the ad step ends. Each beginAction or requestCleanMax overwrites it,
     * and nothing resets it after dispatch.
     */
    private int pendingAction = ACTION_NONE;
    /**
     * Set on the first activity result and never cleared, so the VIP flow starts at most once per
     * controller.
     */
    private boolean resultHandled = false;
    /**
     * One shared Runnable instance, so cancelPending can remove exactly the callback that
     * postDelayed queued.
     */
    Runnable dispatchRunnable = this::dispatchPendingAction;

    /**
     * Field initializers such as clickListener run before this body, so bindButtons attaches a
     * non-null listener. registerForActivityResult must be called before the activity reaches the
     * started state, so this constructor has to run before then. The final loadAd(true) loads the
     * native ad without checking lastAdLoadTime.
     */
    CleanMaxController(AppCompatActivity activity, BatteryDatabase prefs) {
        this.activity = activity;
        this.prefs = prefs;

        bindButtons();

        activityLauncher = activity.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onActivityResult
        );

        loadAd(true);
    }

    /**
     * Clears adLoading first, then opens the screen for pendingAction. The switch has no default
     * branch, so an unknown code does nothing.
     */
    private void dispatchPendingAction() {
        adLoading = false;
        switch (pendingAction) {
            case ACTION_CLEAN_MAX -> openCleanMax();
            case ACTION_BATTERY_MONITOR -> openBatteryMonitor();
            case ACTION_RUNNING_APPS -> openRunningApps();
            case ACTION_CPU_MONITOR -> openCpuMonitor();
            case ACTION_APP_LOCK -> openAppLock();
            case ACTION_FILE_MANAGE -> openFileManage();
            case ACTION_APPS_USAGE -> openAppsUsage();
            case ACTION_DEVICE_INFO -> openDeviceInfo();
            case ACTION_APP_MANAGE -> openAppsManager();
            case ACTION_DUPLICATE_PHOTOS -> openDuplicatePhotos();
            case ACTION_COMPRESS_PHOTOS -> openImageResizer();
            case ACTION_SCREENSHOTS -> openScreenshotClean();
            case ACTION_BLURRY_PHOTOS -> openScreenshotBlur();
            case ACTION_ADVANCED_CLEANING -> openAdvancedCleaning();
            case ACTION_SETTINGS -> openSettings();
            case ACTION_BATTERY -> openBattery();
            case ACTION_WIDGET -> openWidget();
        }
    }

    /**
     * A null or empty saved password sends the user to set one; otherwise the lock home opens with
     * the lock-screen flag. Both branches use startActivityWithLog instead of activityLauncher, so
     * returning from these screens does not reach onActivityResult.
     */
    private void openAppLock() {
        String password = prefs.getString("KEY_APP_LOCK_PASSWORD");
        if (password == null || password.isEmpty()) {
            Intent intent = new Intent(activity, ActivitySetPassword.class);
            startActivityWithLog(activity, intent);
        } else {
            Intent intent = new Intent(activity, ActivityAppsLockHome .class);
            intent.putExtra("FLAG_SHOW_LOCK_SCREEN", true);
            startActivityWithLog(activity, intent);
        }
    }

    private void openAppsManager() {
        Intent intent = new Intent(activity, AppsManagerActivity.class);
        intent.putExtra("EXTRA_IS_CAN_CALL_BACK_HOME", false);
        activityLauncher.launch(intent);
    }

    private void openAppsUsage() {
        Intent intent = new Intent(activity, ActivityAppsUsageManager.class);
        activityLauncher.launch(intent);
    }

    private void openBattery() {
        Intent intent = new Intent(activity, ActivityBattery.class);
        activityLauncher.launch(intent);
    }

    /**
     * Records a screen view before launching. The direct branch in clickListener also records one
     * before calling this method.
     */
    private void openBatteryMonitor() {
        AdmobManager.getInstance().countScreenShown();
        Intent intent = new Intent(activity, ActivityBatteryMonitor.class);
        intent.putExtra("EXTRA_IS_CAN_CALL_BACK_HOME", false);
        activityLauncher.launch(intent);
    }

    /**
     * Shares ScreenshotCleanActivity with openScreenshotClean; only the blur-mode extra (true
     * here, false there) tells the two apart.
     */
    private void openScreenshotBlur() {
        Intent intent = new Intent(activity, ScreenshotCleanActivity.class);
        intent.putExtra("EXTRA_BLUR_MODE", true);
        activityLauncher.launch(intent);
    }

    private void openImageResizer() {
        Intent intent = new Intent(activity, ImageResizerActivity.class);
        activityLauncher.launch(intent);
    }

    private void openCpuMonitor() {
        AdmobManager.getInstance().countScreenShown();
        Intent intent = new Intent(activity, ActivityCPUMonitor.class);
        intent.putExtra("EXTRA_IS_CAN_CALL_BACK_HOME", false);
        activityLauncher.launch(intent);
    }

    private void openDeviceInfo() {
        Intent intent = new Intent(activity, ActivityDeviceInformation.class);
        activityLauncher.launch(intent);
    }

    private void openDuplicatePhotos() {
        Intent intent = new Intent(activity, DuplicatePhotoActivity.class);
        activityLauncher.launch(intent);
    }

    private void openFileManage() {
        Intent intent = new Intent(activity, ActivityFileManage.class);
        activityLauncher.launch(intent);
    }

    private void openAdvancedCleaning() {
        AdmobManager.getInstance().countScreenShown();
        Intent intent = new Intent(activity, ActivityAdvancedCleaning.class);
        intent.putExtra("EXTRA_IS_CAN_CALL_BACK_HOME", false);
        activityLauncher.launch(intent);
    }

    private void openRunningApps() {
        AdmobManager.getInstance().countScreenShown();
        Intent intent = new Intent(activity, ActivityRunningApps.class);
        intent.putExtra("EXTRA_IS_CAN_CALL_BACK_HOME", false);
        activityLauncher.launch(intent);
    }

    private void openScreenshotClean() {
        Intent intent = new Intent(activity, ScreenshotCleanActivity.class);
        intent.putExtra("EXTRA_BLUR_MODE", false);
        activityLauncher.launch(intent);
    }

    private void openWidget() {
        Intent intent = new Intent(activity, ActivityWidget.class);
        activityLauncher.launch(intent);
    }

    /**
     * Stores the action first. When a permission prompt is due, it skips the ad and waits the
     * fixed delay; otherwise it shows the interstitial and lets onAdLoaded finish the dispatch.
     */
    private void beginAction(int action) {
        pendingAction = action;
        if (AppUtils.shouldShowPermissionPrompt(activity)) {
            scheduleDispatch(true);
        } else {
            loadNativeAd();
        }
    }

    // Runs the pending action right away, or after a short delay when the ad did not show or for the clean-max action.
    private void scheduleDispatch(boolean adFailed) {
        // Worked cases: a shown ad for ACTION_FILE_MANAGE dispatches at once. A failed ad for that
        // action, or any ad outcome for ACTION_CLEAN_MAX, posts dispatchRunnable 300 ms later.
        if (adFailed || pendingAction == ACTION_CLEAN_MAX) {
            if (handler == null) {
                // The no-argument Handler binds to the Looper of the thread that creates it, so
                // the delayed dispatch runs on that thread.
                handler = new Handler();
            }
            // Posting the same Runnable twice queues two runs; cancelPending removes all of them.
            handler.postDelayed(dispatchRunnable, 300);
        } else {
            dispatchPendingAction();
        }
    }

    /**
     * Starts no screen. It asks the host CleanMaxActivity to refresh its ads and header, and
     * throws ClassCastException if the host is another type.
     */
    private void openCleanMax() {
        ((CleanMaxActivity) activity).refreshAdsAndHeader();
    }

    /**
     * Every button id must exist in the layout: findViewById returns null for a missing id, and
     * setOnClickListener then throws, which fails the constructor. All buttons share
     * clickListener, which tells them apart by view id.
     */
    private void bindButtons() {
        nativeAdView = activity.findViewById(R.id.card_native_ad);
        // Hides the ad card while a permission prompt is due, in line with loadAd, which skips
        // loading in that state.
        if (nativeAdView != null && AppUtils.shouldShowPermissionPrompt(activity)) {
            nativeAdView.setVisibility(View.GONE);
        }

        activity.findViewById(R.id.btn_tools_battery).setOnClickListener(clickListener);
        activity.findViewById(R.id.btn_tools_setting).setOnClickListener(clickListener);
        activity.findViewById(R.id.btn_tools_manager).setOnClickListener(clickListener);
        activity.findViewById(R.id.btn_tools_device).setOnClickListener(clickListener);
        View clean_junk = activity.findViewById(R.id.btn_clean_junk);
        View btn_card_clean = activity.findViewById(R.id.btn_card_clean);
        clean_junk.setOnClickListener(clickListener);
        btn_card_clean.setOnClickListener(clickListener);
        View btn_running_apps1 = activity.findViewById(R.id.btn_running_apps_1);
        View btn_running_apps20 = activity.findViewById(R.id.btn_running_apps_2);
        btn_running_apps1.setOnClickListener(clickListener);
        btn_running_apps20.setOnClickListener(clickListener);
        View btn_battery_monitor1 = activity.findViewById(R.id.btn_battery_monitor);
        View btn_battery_monitor = activity.findViewById(R.id.btn_battery_monitor_1);
        btn_battery_monitor1.setOnClickListener(clickListener);
        btn_battery_monitor.setOnClickListener(clickListener);
        View btn_duplicate_photos = activity.findViewById(R.id.btn_duplicate_photos);
        View btn_compress_photos = activity.findViewById(R.id.btn_compress_photos);
        View btn_screenshots = activity.findViewById(R.id.btn_screenshots);
        View btn_blurry_photos = activity.findViewById(R.id.btn_blurry_photos);
        btn_duplicate_photos.setOnClickListener(clickListener);
        btn_compress_photos.setOnClickListener(clickListener);
        btn_screenshots.setOnClickListener(clickListener);
        btn_blurry_photos.setOnClickListener(clickListener);

        View btn_app_lock = activity.findViewById(R.id.btn_app_lock);
        View btn_file_manage = activity.findViewById(R.id.btn_file_manage);
        View btn_widget = activity.findViewById(R.id.btn_widget);
        View btn_cpu_monitor = activity.findViewById(R.id.btn_cpu_monitor);
        View btn_running_apps = activity.findViewById(R.id.btn_running_apps);
        View btn_apps_usage = activity.findViewById(R.id.btn_apps_usage);
        View btn_app_manage = activity.findViewById(R.id.btn_app_manage);
        View btn_battery_monitoring = activity.findViewById(R.id.btn_battery_monitoring);
        btn_app_lock.setOnClickListener(clickListener);
        btn_file_manage.setOnClickListener(clickListener);
        btn_widget.setOnClickListener(clickListener);
        btn_cpu_monitor.setOnClickListener(clickListener);
        btn_app_manage.setOnClickListener(clickListener);
        btn_running_apps.setOnClickListener(clickListener);
        btn_apps_usage.setOnClickListener(clickListener);
        btn_battery_monitoring.setOnClickListener(clickListener);
    }

    /**
     * Ignores every result after the first, whatever its code or data, then hands control to the
     * host's VIP flow.
     */
    private void onActivityResult(ActivityResult result) {
        if (resultHandled) {
            return;
        }
        resultHandled = true;

        ((CleanMaxActivity) activity).startVipFlow();
    }

    /**
     * Skips dispatch if the host is finishing or destroyed, so no screen is launched from a dead
     * activity; adLoading then stays true. A failed ad passes adFailed=true, which forces the 300
     * ms delay.
     */
    private void onAdLoaded(boolean success) {
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            scheduleDispatch(!success);
        }
    }

    /**
     * Marks the ad step as running. showInterstitial reports back through onAdLoaded with whether
     * the ad succeeded.
     */
    private void loadNativeAd() {
        adLoading = true;
        AdmobManager.getInstance().showInterstitial(this::onAdLoaded);
    }

    /**
     * One listener for all buttons; a tap within 500 ms of the last accepted tap on any button is
     * dropped. For tools with a remote-config flag, a true flag sends the tap through beginAction
     * and the ad step. A false flag records a screen view and opens the screen directly.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        private long lastClickTime = 0;

        @Override
        public void onClick(View v) {
            // Example: after a tap accepted at 1000 ms, a tap at 1400 ms gives 400 < 500 and is
            // ignored. A tap at 1600 ms passes and becomes the new reference time.
            if (System.currentTimeMillis() - lastClickTime < 500) return;
            lastClickTime = System.currentTimeMillis();

            // Any exception thrown while handling the tap is swallowed, so a failed launch leaves
            // no trace. Work posted for later by scheduleDispatch runs outside this try.
            try {
                int id = v.getId();
                if (id == R.id.btn_tools_battery) {
                    FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
                    if (remoteConfig.getBoolean("show_full_anywhere")) {
                        beginAction(ACTION_BATTERY);
                    } else {
                        AdmobManager.getInstance().countScreenShown();
                        openBattery();
                    }
                } else if (id == R.id.btn_tools_setting) {
                    FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
                    if (remoteConfig.getBoolean("show_full_anywhere")) {
                        beginAction(ACTION_SETTINGS);
                    } else {
                        AdmobManager.getInstance().countScreenShown();
                        openSettings();
                    }
                } else if (id == R.id.btn_tools_manager
                        || id == R.id.btn_app_manage) {
                    // The manager and device-info buttons, like app lock, file manage, apps usage
                    // and the photo tools, always go through beginAction with no remote-config
                    // switch.
                    beginAction(ACTION_APP_MANAGE);
                } else if (id == R.id.btn_battery_monitor
                        || id == R.id.btn_battery_monitor_1 || id == R.id.btn_battery_monitoring) {
                    // Battery monitor, running apps and CPU monitor all read the same
                    // show_full_monitor flag.
                    FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
                    if (remoteConfig.getBoolean("show_full_monitor")) {
                        beginAction(ACTION_BATTERY_MONITOR);
                    } else {
                        AdmobManager.getInstance().countScreenShown();
                        openBatteryMonitor();
                    }
                } else if (id == R.id.btn_tools_device) {
                    beginAction(ACTION_DEVICE_INFO);
                } else if (id == R.id.btn_clean_junk || id == R.id.btn_card_clean) {
                    FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
                    if (remoteConfig.getBoolean("show_full_cleaner")) {
                        beginAction(ACTION_ADVANCED_CLEANING);
                    } else {
                        AdmobManager.getInstance().countScreenShown();
                        openAdvancedCleaning();
                    }
                } else if (id == R.id.btn_running_apps
                        || id == R.id.btn_running_apps_1 || id == R.id.btn_running_apps_2) {
                    FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
                    if (remoteConfig.getBoolean("show_full_monitor")) {
                        beginAction(ACTION_RUNNING_APPS);
                    } else {
                        AdmobManager.getInstance().countScreenShown();
                        openRunningApps();
                    }
                } else if (id == R.id.btn_cpu_monitor) {
                    FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
                    if (remoteConfig.getBoolean("show_full_monitor")) {
                        beginAction(ACTION_CPU_MONITOR);
                    } else {
                        AdmobManager.getInstance().countScreenShown();
                        openCpuMonitor();
                    }
                } else if (id == R.id.btn_app_lock) {
                    beginAction(ACTION_APP_LOCK);
                } else if (id == R.id.btn_file_manage) {
                    beginAction(ACTION_FILE_MANAGE);
                } else if (id == R.id.btn_apps_usage) {
                    beginAction(ACTION_APPS_USAGE);
                } else if (id == R.id.btn_duplicate_photos) {
                    beginAction(ACTION_DUPLICATE_PHOTOS);
                } else if (id == R.id.btn_compress_photos) {
                    beginAction(ACTION_COMPRESS_PHOTOS);
                } else if (id == R.id.btn_blurry_photos) {
                    beginAction(ACTION_BLURRY_PHOTOS);
                } else if (id == R.id.btn_screenshots) {
                    beginAction(ACTION_SCREENSHOTS);
                } else if (id == R.id.btn_widget) {
                    FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
                    if (remoteConfig.getBoolean("show_full_anywhere")) {
                        beginAction(ACTION_WIDGET);
                    } else {
                        AdmobManager.getInstance().countScreenShown();
                        openWidget();
                    }
                }
            } catch (Exception ignored) {
            }
        }
    };

    /**
     * Public, so the host can open settings without the click path or the ad step.
     */
    public void openSettings() {
        Intent intent = new Intent(activity, ActivitySetting.class);
        activityLauncher.launch(intent);
    }

    /**
     * Always ends in a delayed dispatch of ACTION_CLEAN_MAX, unless a later tap changes
     * pendingAction first, because scheduleDispatch delays that action whatever the ad outcome.
     * The interstitial is tried only when show_full_gui is true, cleanData is true and no
     * permission prompt is due. Any other case records a screen view and skips the ad.
     */
    public void requestCleanMax(boolean cleanData) {
        pendingAction = ACTION_CLEAN_MAX;
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        if (!remoteConfig.getBoolean("show_full_gui")
                || !cleanData
                || AppUtils.shouldShowPermissionPrompt(activity)) {
            AdmobManager.getInstance().countScreenShown();
            scheduleDispatch(true);
        } else {
            loadNativeAd();
        }
    }

    /**
     * The parameter means hide: true makes the card GONE, false makes it VISIBLE.
     */
    public void setAdVisible(boolean hide) {
        if (nativeAdView != null) {
            nativeAdView.setVisibility(hide ? View.GONE : View.VISIBLE);
        }
    }

    public boolean isAdLoading() {
        return adLoading;
    }

    /**
     * Does nothing while a permission prompt is due. forceLoad loads at once and leaves
     * lastAdLoadTime untouched. Without forceLoad, a reload happens only after a time has been
     * recorded and more than time_reload_native_main seconds have passed since it.
     */
    public void loadAd(boolean forceLoad) {
        if (!AppUtils.shouldShowPermissionPrompt(activity)) {
            if (forceLoad) {
                AdmobManager.getInstance().loadNativeSlotOne(
                        activity, "CleanMaxControl",
                        activity.findViewById(R.id.card_native_ad),
                        0
                );
            } else if (lastAdLoadTime > 0 &&
                    System.currentTimeMillis() - lastAdLoadTime > FirebaseRemoteConfig.getInstance().getLong("time_reload_native_main") * 1000L) {
                // Example: with time_reload_native_main = 30 the threshold is 30000 ms. A refresh
                // 31 s after the recorded load reloads and restarts the timer here; a refresh at
                // 20 s does nothing.
                lastAdLoadTime = System.currentTimeMillis();
                AdmobManager.getInstance().loadNativeSlotOne(
                        activity, "CleanMaxControl",
                        activity.findViewById(R.id.card_native_ad),
                        0
                );
            }
        }
    }

    /**
     * Removes any queued dispatchRunnable and drops the handler; a later scheduleDispatch creates
     * a fresh one.
     */
    public void cancelPending() {
        if (handler != null) {
            handler.removeCallbacks(dispatchRunnable);
        }
        handler = null;
    }

    /**
     * Timed reload only, following the loadAd(false) rules.
     */
    public void refreshAd() {
        loadAd(false);
    }

    /**
     * Starts the reload timer; until this runs once, refreshAd never reloads.
     */
    public void recordAdLoadTime() {
        lastAdLoadTime = System.currentTimeMillis();
    }

    // Logs the call before starting the activity; a null intent is ignored.
    public static void startActivityWithLog(Context context, Intent intent) {
        // The message is logged before the null check, so it is written even when no activity
        // starts.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
