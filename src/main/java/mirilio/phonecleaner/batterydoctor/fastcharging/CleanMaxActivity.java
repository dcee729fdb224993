/*
 * Runs the main dashboard screen, which binds the storage, RAM, battery-temperature, CPU,
 * app-lock, media-size and app-usage panels and keeps them current. onResume registers a battery
 * broadcast receiver and reloads package counts. It also starts throttled background scanners,
 * whose callbacks fill shared size and count fields, and a 10-second handler loop that redraws
 * RAM, storage and CPU and moves several panels one step through their alternating views on each
 * tick; onPause stops the loop and the receiver. The Remote Config result and onPageReady both
 * feed checkAppUpdate1, which goes further only once both have arrived. Back presses and the exit
 * button share one exit path, and onDestroy closes the settings store, cancels scanners and clears
 * cache files.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging;

import ads2.AdmobManager;
import app.lockdb.LockedAppDatabase;
import ads.BaseAdActivity;
import app.bellafen.BatteryDatabase;
import app.telridex.ExitScreen;
import app.telridex.IhaCard;
import app.telridex.NewFeatureHelper;
import app.model.AppUsageInfo;
import ads3.AppPrefs;
import remoteconfig.RemoteConfigSettings;
import app.scan.AppCacheSizer;
import app.scan.ArchiveSizeScanner;
import app.scan.DocumentSizeScanner;
import app.scan.FileSizeScanner;
import app.scan.MediaSizeScanner;
import app.scan.StorageUsageScanner;
import app.scan.PackageSizeCalculator;
import app.query.RecentAppCounter;
import app.query.UsageStatsLoader;
import app.util.AppConstants;
import app.util.AppDialogs;
import app.util.AppUtils;
import app.util.CpuInfo;
import app.util.FontManager;
import app.util.RateAppDialog;
import app.util.SizeFormatter;
import app.util.VipUpgradeView;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.ContextCompat;

import billing.BillingManager;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;

import model.Schedule;

import mirilio.phonecleaner.batterydoctor.fastcharging.activity.ActivitySetting;
import mirilio.phonecleaner.batterydoctor.fastcharging.service.MiriLioService;
import mirilio.phonecleaner.batterydoctor.fastcharging.view.CircularProgressBar;

import adstate.AdStateHelper;

/**
 * Holds UI references, scan results and state flags that the lifecycle methods, the refresh loop
 * and the asynchronous callbacks share. The media and app-size callbacks only store numbers, and
 * the views show them on the next refresh tick.
 */
public class CleanMaxActivity extends BaseAdActivity {
    private final String logTag = "SC_CleanMax";
    View panel_missing_permission;
    private CircularProgressBar progressStorage;
    private RoundCornerProgressBar progressRam;
    private TextView storageTotalSpace;
    private TextView tv_storage_free_value;
    private TextView tv_storage_used_value;
    private TextView tv_ram_free;
    private View layout_battery_temp1;
    private View view_temp;
    private View view_drag_cp_ic_temp;
    private TextView tv_junk_found_value_main;
    private CleanMaxController toolsController;
    private FirebaseRemoteConfig mRemoteConfig;
    private BatteryDatabase settingsStore;
    private RateAppDialog rateDialog;
    private IhaCard houseAdCard;
    private NewFeatureHelper newFeatureHelper;
    private View btnVip;
    private BillingManager vipManager;
    AppBarLayout appBarLayout;
    private TextView ramPercent;
    private TextView tv_battery_level;
    private TextView tv_battery_notice;
    /**
     * Read from KEY_SETTING_TEMP_UNIT_CELSIUS on each resume; chooses between the °C and °F
     * branches in updateTemperatureView.
     */
    private boolean useCelsius = true;
    private TextView tv_count_app_lock;
    private TextView tv_install_app_count;
    private TextView tv_app_install_size;
    private TextView tv_cpu_model;
    private TextView tv_cpu_range;
    private TextView tv_img_size;
    private TextView tv_video_size;
    private TextView tv_audio_size;
    private TextView tv_document_size;
    private TextView tv_total_usage;
    private TextView tv_app_usage_1;
    private TextView tv_app_usage_2;
    private TextView tv_app_usage_3;
    private TextView tv_usage_per_1;
    private TextView tv_usage_per_2;
    private TextView tv_usage_per_3;
    private ExitScreen exitScreen;
    private VipUpgradeView vipUpgradeView;
    /**
     * Cleared on first launch by hideFullScreenDialog and possibly by setAdsEnabled; while true,
     * the exit path and onPageReady may ask the rate dialog for its native variant.
     */
    private boolean showRateDialogAllowed = true;
    private View layout_new_feature_1;
    private View layout_new_feature_2;
    /**
     * In degrees Celsius, written by the battery receiver; stays 0 until the first broadcast
     * arrives.
     */
    public float batteryTemperature = 0.0f;
    private AppDialogs appDialogs;
    /**
     * Advances only on turns that show an app icon and is taken modulo the list size, so it never
     * needs resetting when the list shrinks.
     */
    private int indexAppLock = 0;
    private List<String> appLockList;
    private int lockedAppCount;
    /**
     * Flips on each updateAppLockView call; true means the next call shows the locked count.
     */
    private boolean isHideIconAppLock = true;
    private ImageView img_app_lock_ic;
    private int userApps = 0;
    private int systemApps = 0;
    /**
     * Flips on each updateFileSizeViews call; true means the next call shows sizes, false means
     * file counts.
     */
    private boolean prefImg = true;
    private long dataImage = 0;
    private long dataVideo = 0;
    private long dataAudio = 0;
    private long dataDocument = 0;
    private long imageCount = 0;
    private long videoCount = 0;
    private long audioCount = 0;
    private long documentCount = 0;
    /**
     * Times in ms of the last media and app-info scans. Starting at 0 lets the first resume that
     * has the permission start both scans.
     */
    private long lastTimeCheckStorage = 0;
    private long lastTimeCheckProcess = 0;
    private long dataApk = 0;
    private long dataSystemApk = 0;
    /**
     * Period of the refresh loop in ms, that is, one tick every 10 s.
     */
    private final long DELAY_AUTO_REFRESH = 10000;
    private MediaSizeScanner videoScanner;
    private FileSizeScanner audioScanner;
    private DocumentSizeScanner documentScanner;
    private Handler handlerAutoRefresh;
    private Runnable taskAutoRefresh;
    private ArchiveSizeScanner imageScanner;
    private boolean isAppResumed = false;
    private RecentAppCounter recentAppsHelper;
    /**
     * Toggled in updateRamInfo so the RAM subtitle alternates between free memory and recently
     * active apps.
     */
    private boolean showRecentAppsNext;
    private ImageView img_anim_app_lock;
    /**
     * Position in the CPU cycle: a value below the core count picks a core, and reaching the count
     * shows the chipset and resets to 0.
     */
    private int indexDefaultCpu = 0;
    private boolean isFirstOpenApp;
    private LockedAppDatabase appPackageFilter;
    private StorageUsageScanner junkScanner;
    private boolean isUpdateRequired;
    private String strStoreUrl;
    private String strChangeLog1;
    private boolean isForceUpdate = false;
    private long updateVersionCode;
    private Uri updateBannerUri;
    private int currentVersionCode;
    /**
     * Cleared after the first non-forced update banner, so that banner is scheduled once per
     * activity instance; a forced update leaves it set.
     */
    private boolean shouldCheckUpdate = true;
    /**
     * checkAppUpdate1 needs both this and isPageReady2, so whichever of the config result or
     * onPageReady arrives second lets it run.
     */
    private boolean checkedRemoteConfig;
    /**
     * Time in ms of the last back request that reached the end of handleExitRequest; used for the
     * offline double-press rule.
     */
    private long lastBackClick = 0;
    private AdStateHelper adState;
    private String[] arrOldApp;
    private String strOldApp;
    private boolean isNewVersion;
    /**
     * Set by the close buttons and keeps a dismissed card hidden for the rest of this instance,
     * even when updateNewFeatureVisibility runs again on resume.
     */
    private boolean closedNewFeature1;
    private boolean closedNewFeature2;
    private UsageStatsLoader appListLoader;
    /**
     * Refilled in place by each app-list load, then sorted by usage in updateAppUsageViews.
     */
    private final ArrayList<AppUsageInfo> usageStateList = new ArrayList<>();
    /**
     * Each flag is set just before its loader starts and cleared by that loader's callback.
     * cancelPeriodicLoaders leaves a loader alone while its flag is set.
     */
    private boolean appListScanInProgress;
    private boolean systemAppInfoScanInProgress;
    private boolean installedAppInfoScanInProgress;

    /**
     * Registered in onResume and unregistered in onPause, so temperature updates arrive only while
     * the screen is in front. Because battery-changed is a sticky broadcast, registering also
     * delivers the current state at once.
     */
    private final BroadcastReceiver batteryInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            try {
                if (ctx == null || intent == null || intent.getAction() == null) {
                    return;
                }
                if (intent.getAction().equalsIgnoreCase(Intent.ACTION_BATTERY_CHANGED)) {
                    // The extra is in tenths of a degree Celsius, so 312 becomes 31.2; a missing
                    // extra gives 0.
                    int integerExtra = intent.getIntExtra("temperature", 0);
                    batteryTemperature = integerExtra / 10F;
                    updateTemperatureView();
                }
            } catch (Exception ignored) {
            }
        }
    };
    private FontManager fontManager;
    private boolean useSystemFont;
    boolean isPageReady2;

    /**
     * Refreshes ad visibility, may seed the new-feature settings once, then either offers to
     * uninstall an older app and stops, or schedules the update banner. Example: update required,
     * installed code 40, remote code 41, so the banner appears 500 ms later.
     */
    private void checkAppUpdate1() {
        if (!checkedRemoteConfig || !isPageReady2) {
            return;
        }

        Log.i(logTag, "CheckAppUpdate Start");

        updateAdVisibility();

        // New feature
        if (settingsStore != null
                && !isNewVersion
                && !settingsStore.getBoolean("KEY_STATE_CHECK_NEW_FEATURE")) {

            // Runs only when the remote flag enables the feature. KEY_STATE_CHECK_NEW_FEATURE
            // makes this happen once, and turning both settings on makes
            // updateNewFeatureVisibility hide both cards.
            if (adState != null && adState.isFeatureEnabled()) {
                settingsStore.saveBoolean("KEY_STATE_CHECK_NEW_FEATURE", true);
                settingsStore.saveBoolean("KEY_SETTING_SMART_CHARGING_ENABLE", true);
                settingsStore.saveBoolean("KEY_SETTING_CHARGING_HISTORY_ENABLE", true);
            }
        }
        updateNewFeatureVisibility();

        // An installed old package ends the run here, so the update banner is not scheduled on
        // that run.
        if (arrOldApp != null && getInfoArrApp(arrOldApp)) {
            appDialogs.showUninstallOldVersion(strOldApp);
            return;
        }

        if (isUpdateRequired
                && currentVersionCode < updateVersionCode
                && shouldCheckUpdate) {

            if (!isForceUpdate) {
                shouldCheckUpdate = false;
            }

            scheduleBannerUpdate();
        }
    }

    // Cycles through each core's frequency, then shows the chipset name
    private void updateCpuAndUsageInfo() {

        // Example with 8 cores: eight ticks show CPU 0 to CPU 7 with their frequency, and the
        // ninth resets the index and shows the SoC name and clock range. A full cycle is nine
        // ticks, 90 s at the 10 s period.
        if (indexDefaultCpu >= Runtime.getRuntime().availableProcessors()) {
            indexDefaultCpu = 0;

            String socName = AppUtils.getSocModel();
            // Falls back to the chipset name when the SoC model lookup returns an empty string.
            if (socName.isEmpty()) {
                socName = AppUtils.getChipsetName();
            }
            AppUtils.animateTextChange(tv_cpu_model, socName);
            AppUtils.animateTextChange(tv_cpu_range, CpuInfo.getClockRange());
        } else {
            String frequency = CpuInfo.getCoreInfo(indexDefaultCpu);

            AppUtils.animateTextChange(tv_cpu_range, frequency);
            AppUtils.animateTextChange(tv_cpu_model, String.format(Locale.getDefault(), "CPU %d", indexDefaultCpu));

            indexDefaultCpu++;
        }
    }

    /**
     * Returns true on the first package in the array that is installed and stores it in strOldApp
     * for the uninstall dialog. An empty array gives false and leaves strOldApp unchanged.
     */
    private boolean getInfoArrApp(String[] array1) {
        boolean ck = false;
        for (String s : array1) {
            ck = AppUtils.isPackageInstalled(s, this);
            if (ck) {
                strOldApp = s;
                break;
            }
        }
        return ck;
    }

    private long clickTime = 0;

    /**
     * One listener for the VIP button, the permission panel and its grant button; any other view
     * id is ignored.
     */
    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Clicks within 1000 ms of the last accepted click are dropped. The time is stored
            // before the work, so a click whose handling throws still counts.
            if (System.currentTimeMillis() - clickTime < 1000) {
                return;
            }
            clickTime = System.currentTimeMillis();
            try {
                int viewId = v.getId();

                if (viewId == R.id.btn_vip) {
                    startVipFlow();
                    return;
                }

                if (viewId != R.id.view_missing_permission && viewId != R.id.btn_grant_now_notify) {
                    return;
                }

                // Stops a running junk scan before handing over to the permission flow.
                if (junkScanner != null) {
                    junkScanner.cancel();
                }
                newFeatureHelper.handleCleanMaxState(true);
            } catch (Exception ignored) {
            }
        }
    };

    /**
     * Reapplies fonts only when KEY_SETTING_SYSTEM_FONT changed since the last read. onCreate
     * stores the starting value, so an unchanged setting costs one read.
     */
    private void refreshSystemFont() {

        final boolean useSystemFontNew = settingsStore.getBoolean("KEY_SETTING_SYSTEM_FONT");

        if (useSystemFont == useSystemFontNew) {
            return;
        }

        useSystemFont = useSystemFontNew;
        fontManager.setUseSystemFont(useSystemFont);

        // Each helper that owns its own text views is restyled as well; null helpers are skipped.
        applyTypeface();

        if (newFeatureHelper != null) {
            newFeatureHelper.applyTextStyles(fontManager);
        }
        if (vipUpgradeView != null) {
            vipUpgradeView.applyTextStyles();
        }
        if (exitScreen != null) {
            exitScreen.styleViews();
        }
        if (rateDialog != null) {
            rateDialog.styleTexts(fontManager);
        }
    }


    /**
     * Depending on AppUtils.shouldShowPermissionPrompt, either hides the VIP button and lets the
     * controller show its ad, or shows the button and hides the ad. Called on resume, after
     * purchases and from checkAppUpdate1.
     */
    private void updateAdVisibility() {
        if (AppUtils.shouldShowPermissionPrompt(this)) {
            btnVip.setVisibility(View.GONE);
            toolsController.setAdVisible(true);
            if (rateDialog != null) rateDialog.showLottieLayout();
            if (newFeatureHelper != null) newFeatureHelper.hideNativeAd();
        } else {
            btnVip.setVisibility(View.VISIBLE);
            toolsController.setAdVisible(false);
        }
    }

    /**
     * The helper, the Handler and the runnable are created once and reused, so repeated resumes
     * post the same runnable rather than stacking new ones. The no-argument Handler binds to the
     * calling thread's looper, the main thread here.
     */
    private void startAutoRefresh() {

        if (recentAppsHelper == null)
            recentAppsHelper = new RecentAppCounter(this);

        if (handlerAutoRefresh == null)
            handlerAutoRefresh = new Handler();


        if (taskAutoRefresh == null)
            taskAutoRefresh = new Runnable() {
                @Override
                public void run() {
                    // A tick that runs after pause ends the chain without reposting; the next
                    // resume restarts it.
                    if (!isAppResumed) {
                        return;
                    }
                    updateRamInfo();
                    updateStorageInfo();
                    updateCpuAndUsageInfo();
                    // Reposts itself, so one post from onResume yields a tick every 10 s until
                    // onPause removes it.
                    handlerAutoRefresh.postDelayed(this, DELAY_AUTO_REFRESH);
                }
            };
        handlerAutoRefresh.post(taskAutoRefresh);
    }

    /**
     * Sizes the fill bar to the container width and the thumb to percent of it, so 35 on a 400 px
     * container gives 140 px. The width is 0 before the first layout pass.
     */
    private void updateTempBar(double percent) {
        ViewGroup.LayoutParams lp1 = view_temp.getLayoutParams();
        ViewGroup.LayoutParams lp2 = view_drag_cp_ic_temp.getLayoutParams();
        lp1.width = layout_battery_temp1.getWidth();
        view_temp.setLayoutParams(lp1);
        lp2.width = (int) (percent * lp1.width / 100);
        view_drag_cp_ic_temp.setLayoutParams(lp2);
    }

    /**
     * Recursively deletes files under a directory, skipping any entry named self at any depth.
     * Directories themselves are kept, and a null or non-directory argument does nothing.
     */
    private boolean deleteFiles(File files, String self) {
        if (files != null && files.isDirectory()) {
            String[] children = files.list();
            if (children != null) {
                for (String str : children) {
                    File file = new File(files, str);
                    if (!str.equals(self)) {
                        if (file.isDirectory()) {
                            deleteFiles(file, self);
                        } else {
                            file.delete();
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Keeps the packages from AppUtils.getMessagingAppPackages that are installed and not locked.
     * getPackageInfo throws NameNotFoundException for a package that isn't installed, which drops
     * it.
     */
    public List<String> getAppPackages() {
        List<String> appPackages = new ArrayList<>();
        PackageManager packageManager = getPackageManager();
        List<String> systemApps = (List<String>) AppUtils.getMessagingAppPackages();

        for (String app : systemApps) {
            try {
                packageManager.getPackageInfo(app, 0);
                if (!appPackageFilter.isLocked(app)) {
                    appPackages.add(app);
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return appPackages;
    }

    /**
     * Alternates between the locked-app count and the icon of one unlocked candidate. With list
     * [a, b] the calls show count, a, count, b, count, a. An empty list or a failed icon lookup
     * shows the count instead, and the toggle still flips.
     */
    private void updateAppLockView() {
        if (isHideIconAppLock || appLockList.isEmpty()) {
            AppUtils.animateImageSwap(img_app_lock_ic, null, R.drawable.ic_encrypted_main);
            AppUtils.animateTextChange(tv_count_app_lock, String.format(Locale.getDefault(), getString(R.string.apps_locked), lockedAppCount));
        } else {
            String pkg = appLockList.get(indexAppLock % appLockList.size());
            try {
                AppUtils.animateImageSwap(img_app_lock_ic, getPackageManager().getApplicationIcon(pkg), 0);
                AppUtils.animateTextChange(tv_count_app_lock, getString(R.string.recommend_to_lock));
            } catch (PackageManager.NameNotFoundException ignored) {
                AppUtils.animateImageSwap(img_app_lock_ic, null, R.drawable.ic_encrypted_main);
                AppUtils.animateTextChange(tv_count_app_lock, String.format(Locale.getDefault(), getString(R.string.apps_locked), lockedAppCount));
            }
            indexAppLock++;
        }
        isHideIconAppLock = !isHideIconAppLock;
    }

    /**
     * Tears down only loaders whose scan has finished. A loader still running is kept so its
     * callback can land, and startAppInfoScanners then skips restarting it.
     */
    private void cancelPeriodicLoaders() {

        if (systemAppScanner != null && !systemAppInfoScanInProgress) {
            systemAppScanner.cancel();
            systemAppScanner.shutdownExecutor();
            systemAppScanner = null;
        }

        if (installedAppScanner != null && !installedAppInfoScanInProgress) {
            installedAppScanner.cancel();
            installedAppScanner.release();
            installedAppScanner = null;
        }

        if (appListLoader != null && !appListScanInProgress) {
            appListLoader.shutdown();
            appListLoader = null;
        }
    }

    /**
     * Cancels, shuts down and drops all four media scanners, so the next startMediaScanning builds
     * new ones.
     */
    private void stopScannersIfNeed() {
        if (imageScanner != null) {
            imageScanner.cancel();
            imageScanner.shutdown();
        }
        imageScanner = null;
        if (videoScanner != null) {
            videoScanner.cancel();
            videoScanner.shutdown();
        }
        videoScanner = null;
        if (audioScanner != null) {
            audioScanner.cancel();
            audioScanner.shutdown();
        }
        audioScanner = null;
        if (documentScanner != null) {
            documentScanner.cancel();
            documentScanner.shutdown();
        }
        documentScanner = null;
    }

    /**
     * Animates the storage ring toward value over 1.5 s. The marker jumps to the target at once,
     * and the end listener sets the final progress exactly.
     */
    private void animProgrBar(final float value) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(progressStorage, "progress", value);
        anim.setDuration(1500);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progressStorage.setProgress(value);
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        anim.reverse();
        anim.addUpdateListener(this::onProgressAnimationUpdate);
        progressStorage.setMarkerProgress(value);
        anim.start();
    }


    /**
     * Set once the exit screen starts; after that every back request is ignored.
     */
    private boolean exitStarted;

    /**
     * The early guards consume a back press without touching lastBackClick: an ad still loading, a
     * VIP panel that hide() just closed, or a visible new-feature view.
     */
    private void handleExitRequest() {
        if (exitStarted) {
            return;
        }

        if (toolsController != null && toolsController.isAdLoading()) {
            return;
        }

        if (vipUpgradeView != null && vipUpgradeView.hide()) {
            return;
        }

        if (newFeatureHelper != null && newFeatureHelper.isNewFeatureVisible()) {
            return;
        }

        // Online with a rate dialog, each press loads the dialog's ad instead of using the
        // double-press rule. The native variant is chosen only while the rate dialog is allowed
        // and not yet recorded as shown.
        if (AppUtils.isNetworkConnected(getApplicationContext()) && rateDialog != null) {
            boolean isNative;

            if (showRateDialogAllowed
                    && !settingsStore.getBoolean("KEY_STATE_SHOW_RATE_DIALOG")) {
                isNative = true;
            } else {
                isNative = false;
            }

            rateDialog.loadNativeAd(isNative, false);
            rateDialog.setExitMode(isNative);
            AppUtils.setHideFullDialog(false);
        } else if (lastBackClick + 1000 > System.currentTimeMillis()) {
            showExitScreen();
        } else {
            Toast.makeText(
                    getApplicationContext(),
                    R.string.press_once_again_to_exit,
                    Toast.LENGTH_SHORT
            ).show();
        }

        lastBackClick = System.currentTimeMillis();
    }

    /**
     * With every permission granted, the bar takes the fixed action-bar height and the permission
     * panel hides; otherwise wrap-content leaves room for the panel.
     */
    private void updateActionBarHeight() {
        boolean granted = newFeatureHelper.checkAllGranted();
        panel_missing_permission.setVisibility(granted ? View.GONE : View.VISIBLE);

        ViewGroup.LayoutParams lp = appBarLayout.getLayoutParams();

        if (granted) {
            lp.height = getResources().getDimensionPixelSize(R.dimen.actionbar_view_height);
        } else {
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        appBarLayout.setLayoutParams(lp);
    }

    /**
     * Shows the total usage and the top three apps with their share; the largest goes to the _3
     * views, then _2, then _1.
     */
    private void updateAppUsageViews() {

        // Sorts by totalTime, largest first.
        usageStateList.sort((a, b) -> Long.compare(b.totalTime, a.totalTime));

        long total = 0;
        for (AppUsageInfo u : usageStateList) total += u.totalTime;
        if (total > 0) {
            tv_total_usage.setText(AppUtils.formatDurationHms(total));
        } else tv_total_usage.setText("__:__:__");

        try {
            // Share in whole percent, truncated: 60, 30 and 10 minutes give 60%, 30% and 10%,
            // while 2 and 1 give 66% and 33%. A zero total makes the division throw and a short
            // list makes get throw; both show placeholders.
            int p = (int) (usageStateList.get(0).totalTime * 100 / total);
            tv_app_usage_3.setText(usageStateList.get(0).label);
            tv_usage_per_3.setText(String.format(Locale.getDefault(), "%d%%", p));
        } catch (Exception e) {
            tv_app_usage_3.setText("__");
            tv_usage_per_3.setText("__");
        }

        try {
            int p = (int) (usageStateList.get(1).totalTime * 100 / total);
            tv_app_usage_2.setText(usageStateList.get(1).label);
            tv_usage_per_2.setText(String.format(Locale.getDefault(), "%d%%", p));
        } catch (Exception e) {
            tv_app_usage_2.setText("__");
            tv_usage_per_2.setText("__");
        }

        try {
            int p = (int) (usageStateList.get(2).totalTime * 100 / total);
            tv_app_usage_1.setText(usageStateList.get(2).label);
            tv_usage_per_1.setText(String.format(Locale.getDefault(), "%d%%", p));
        } catch (Exception e) {
            tv_app_usage_1.setText("__");
            tv_usage_per_1.setText("__");
        }
    }

    /**
     * Runs from onResume only, so scans restart at most on a resume. Media scans need storage
     * permission and more than 2 min (120000 ms) since the last one; app-info scans need usage
     * access and more than 5 min (300000 ms).
     */
    private void refreshScheduledScans() {
        if (AppUtils.hasStoragePermission(this) && (System.currentTimeMillis() - lastTimeCheckStorage) > 2 * 60 * 1000) {
            lastTimeCheckStorage = System.currentTimeMillis();
            stopScannersIfNeed();
            startMediaScanning();
        }

        if (AppUtils.hasUsageStatsPermission(this) && (System.currentTimeMillis() - lastTimeCheckProcess) > 5 * 60 * 1000) {
            lastTimeCheckProcess = System.currentTimeMillis();
            cancelPeriodicLoaders();
            startAppInfoScanners();
        }
    }

    /**
     * Needs fontManager and settingsStore, which onCreate creates earlier.
     */
    private void initHelpers() {
        exitScreen = new ExitScreen(this, fontManager);
        vipUpgradeView = new VipUpgradeView(this, fontManager);
        appDialogs = new AppDialogs(this, fontManager);
        rateDialog = new RateAppDialog(this);
        rateDialog.show(true, settingsStore, fontManager);
    }

    /**
     * Binds views and listeners. setSelected(true) on the text views lets marquee scrolling run
     * where the layout enables it.
     */
    private void bindViews() {
        btnVip = findViewById(R.id.btn_vip);
        btnVip.setOnClickListener(mClickListener);

        ImageView img_gear_anim = (ImageView) findViewById(R.id.img_gear_anim);
        img_gear_anim.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_gear));
        img_gear_anim.setColorFilter(ContextCompat.getColor(this, R.color.color_gear_anim));

        ImageView img_gear_anim_wave = (ImageView) findViewById(R.id.img_gear_anim_wave);
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_wave_cycle);
        animation.setRepeatCount(Animation.INFINITE);
        img_gear_anim_wave.startAnimation(animation);

        tv_junk_found_value_main = (TextView) findViewById(R.id.tv_junk_found_value_main);

        progressStorage = (CircularProgressBar) findViewById(R.id.progress_bar_storage_info);
        progressRam = (RoundCornerProgressBar) findViewById(R.id.prg_ram_info);
        layout_battery_temp1 = findViewById(R.id.view_bg_prg_battery_temp_info);
        view_temp = findViewById(R.id.view_prg_battery_temp_info);
        view_drag_cp_ic_temp = findViewById(R.id.thumb_prg_battery_temp_info);

        storageTotalSpace = (TextView) findViewById(R.id.tv_storage_info);
        tv_storage_free_value = (TextView) findViewById(R.id.tv_storage_free_value);
        tv_storage_used_value = (TextView) findViewById(R.id.tv_storage_used_value);
        // Shows 0% until updateStorageInfo fills it.
        storageTotalSpace.setText(String.format(Locale.getDefault(), "%d%%", 0));

        ramPercent = (TextView) findViewById(R.id.tv_ram_info);
        tv_ram_free = (TextView) findViewById(R.id.tv_ram_current_free);
        tv_ram_free.setSelected(true);

        tv_battery_level = (TextView) findViewById(R.id.tv_battery_level);
        tv_battery_notice = (TextView) findViewById(R.id.tv_battery_notice_info);
        tv_battery_notice.setSelected(true);

        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        panel_missing_permission = findViewById(R.id.view_missing_permission);
        panel_missing_permission.setOnClickListener(mClickListener);
        findViewById(R.id.btn_grant_now_notify).setOnClickListener(mClickListener);

        initNewFeatureItemFromView();
        tv_count_app_lock = (TextView) findViewById(R.id.tv_count_app_lock);
        img_app_lock_ic = (ImageView) findViewById(R.id.ic_locked);
        img_anim_app_lock = (ImageView) findViewById(R.id.ic_app_install);

        tv_install_app_count = (TextView) findViewById(R.id.tv_install_app_count);
        tv_app_install_size = (TextView) findViewById(R.id.tv_app_install_size);

        tv_cpu_model = (TextView) findViewById(R.id.tv_cpu_model);
        tv_cpu_range = (TextView) findViewById(R.id.tv_cpu_range);
        tv_cpu_model.setSelected(true);
        tv_cpu_range.setSelected(true);

        tv_img_size = (TextView) findViewById(R.id.tv_img_size);
        tv_video_size = (TextView) findViewById(R.id.tv_video_size);
        tv_audio_size = (TextView) findViewById(R.id.tv_audio_size);
        tv_document_size = (TextView) findViewById(R.id.tv_document_size);

        tv_total_usage = (TextView) findViewById(R.id.tv_total_usage);
        tv_app_usage_1 = (TextView) findViewById(R.id.tv_app_usage_1);
        tv_app_usage_2 = (TextView) findViewById(R.id.tv_app_usage_2);
        tv_app_usage_3 = (TextView) findViewById(R.id.tv_app_usage_3);
        tv_usage_per_1 = (TextView) findViewById(R.id.tv_usage_per_1);
        tv_usage_per_2 = (TextView) findViewById(R.id.tv_usage_per_2);
        tv_usage_per_3 = (TextView) findViewById(R.id.tv_usage_per_3);
        tv_app_usage_1.setSelected(true);
        tv_app_usage_2.setSelected(true);
        tv_app_usage_3.setSelected(true);

        findViewById(R.id.btn_exit_app).setOnClickListener(v -> onExitClick(v));
    }

    /**
     * All four buttons share onFeatureButtonClick, which branches on the view id.
     */
    private void initNewFeatureItemFromView() {
        layout_new_feature_1 = findViewById(R.id.view_new_feature_1);
        layout_new_feature_2 = findViewById(R.id.view_new_feature_2);

        FrameLayout btn_new_feature_1 = (FrameLayout) findViewById(R.id.btn_enable_feature_1);
        FrameLayout btn_new_feature_2 = (FrameLayout) findViewById(R.id.btn_enable_feature_2);

        FrameLayout btn_skip_new_feature_1 = (FrameLayout) findViewById(R.id.btn_close_new_feature_1);
        FrameLayout btn_skip_new_feature_2 = (FrameLayout) findViewById(R.id.btn_close_new_feature_2);

        btn_new_feature_1.setOnClickListener(App_ClickListener);
        btn_new_feature_2.setOnClickListener(App_ClickListener);
        btn_skip_new_feature_1.setOnClickListener(App_ClickListener);
        btn_skip_new_feature_2.setOnClickListener(App_ClickListener);
    }

    private void onExitClick(View v) {
        handleExitRequest();
    }

    /**
     * On success, activates the fetched values and reads the update, feature and old-app keys.
     * Nothing after the log runs unless key_update_version_code is above 0, so without it
     * checkedRemoteConfig stays false and checkAppUpdate1 never goes past its guard.
     */
    private void onCompleteTask1(Task task) {
        try {
            if (task.isSuccessful()) {
                mRemoteConfig.activate();
                isUpdateRequired = mRemoteConfig.getBoolean("key_update_required");
                boolean isShowAdCharging = mRemoteConfig.getBoolean("show_smart_charging");
                updateVersionCode = mRemoteConfig.getLong("key_update_version_code");

                String linkBanner = mRemoteConfig.getString("key_update_banner_uri");
                String oldApp = mRemoteConfig.getString("key_list_old_app");
                isForceUpdate = mRemoteConfig.getBoolean("key_update_force");

                strStoreUrl = mRemoteConfig.getString("key_update_store_url");
                strChangeLog1 = mRemoteConfig.getString("key_update_content");
                // Equal codes mean the installed build is the advertised one: installed 41 and
                // remote 41 give true.
                isNewVersion = currentVersionCode == updateVersionCode;

                Log.i(logTag, "checkAppUpdate updateVersionCode = " + updateVersionCode
                        + " / isShowAdCharging = " + isShowAdCharging
                        + " / isNewVersion = " + isNewVersion);

                if (updateVersionCode > 0) {
                    if (adState != null) {
                        adState.setVersionCode(updateVersionCode);
                        // Example: installed 40 with remote 41 enables the feature whatever
                        // show_smart_charging says; installed 41 with remote 41 enables it only
                        // when show_smart_charging is true.
                        adState.setFeatureEnabled(isShowAdCharging || !isNewVersion);
                        adState.setStoreUrl(strStoreUrl);
                    }

                    if (!oldApp.isEmpty()) {
                        // The value is a list of package names separated by '@', read later by
                        // getInfoArrApp.
                        arrOldApp = oldApp.split("@");
                    }
                    if (!linkBanner.isEmpty()) {
                        updateBannerUri = Uri.parse(linkBanner);
                    }

                    checkedRemoteConfig = true;
                    checkAppUpdate1();
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Close buttons hide their card and remember that. Enable buttons save the setting, open
     * settings with highlight 0 or 1, and hide the card.
     */
    private void onFeatureButtonClick(View view) {
        final int viewId = view.getId();

        Intent intent = new Intent(getApplicationContext(), ActivitySetting.class);

        if (viewId == R.id.btn_close_new_feature_1) {
            layout_new_feature_1.setVisibility(View.GONE);
            closedNewFeature1 = true;
            return;
        }

        if (viewId == R.id.btn_close_new_feature_2) {
            layout_new_feature_2.setVisibility(View.GONE);
            closedNewFeature2 = true;
            return;
        }

        if (viewId == R.id.btn_enable_feature_1) {
            settingsStore.saveBoolean("KEY_SETTING_SMART_CHARGING_ENABLE", true);

            intent.putExtra("EXTRA_SETTING_HIGHLIGHT", 0);
            safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(this, intent);
            layout_new_feature_1.setVisibility(View.GONE);
            return;
        }

        if (viewId == R.id.btn_enable_feature_2) {
            settingsStore.saveBoolean("KEY_SETTING_CHARGING_HISTORY_ENABLE", true);

            intent.putExtra("EXTRA_SETTING_HIGHLIGHT", 1);
            safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(this, intent);
            layout_new_feature_2.setVisibility(View.GONE);
        }
    }

    /**
     * Shared by the four new-feature buttons.
     */
    View.OnClickListener App_ClickListener = this::onFeatureButtonClick;

    private PackageSizeCalculator systemAppScanner;

    /**
     * Stores only the first value and clears the in-progress flag, so cancelPeriodicLoaders may
     * now release this scanner.
     */
    private void onSysAppInfoScanResult(long totalApkSize, long totalSystemApkSize) {
        systemAppInfoScanInProgress = false;
        dataApk = totalApkSize;
    }

    private AppCacheSizer installedAppScanner;

    /**
     * Stores the first value in dataSystemApk, which updateFileSizeViews shows on its size turns.
     */
    private void onInstalledAppInfoScanResult(long totalCacheSize, long appListSize) {
        installedAppInfoScanInProgress = false;
        dataSystemApk = totalCacheSize;
    }

    /**
     * A result that arrives after the activity is finishing or destroyed is dropped and leaves the
     * flag set; otherwise the list is replaced and the views redrawn.
     */
    private void onAppListLoadResult(ArrayList<AppUsageInfo> apps) {
        if (isFinishing() || isDestroyed()) return;

        appListScanInProgress = false;

        usageStateList.clear();
        usageStateList.addAll(apps);

        updateAppUsageViews();
    }

    /**
     * The four media callbacks only store numbers; the next updateFileSizeViews tick shows them.
     */
    private void onImageScanResult(long size, long count) {
        dataImage = size;
        imageCount = count;
    }

    private void onVideoScanResult(long size, long count) {
        dataVideo = size;
        videoCount = count;
    }

    private void onAudioScanResult(long size, long count) {
        dataAudio = size;
        audioCount = count;
    }

    private void onDocumentScanResult(long size, long count) {
        dataDocument = size;
        documentCount = count;
    }

    /**
     * Uses the values stored by onCompleteTask1.
     */
    private void showUpdateBanner() {
        appDialogs.showNewVersionUpdate(strStoreUrl, strChangeLog1, updateBannerUri, isForceUpdate);
    }

    private void onProgressAnimationUpdate(ValueAnimator animation) {
        progressStorage.setProgress((Float) animation.getAnimatedValue());
    }

    /**
     * Without network nothing is fetched, so checkedRemoteConfig stays false for this instance.
     * currentVersionCode stays 0 if looking up this app's own package fails.
     */
    private void getUpdateRemoteConfig() {
        if (!AppUtils.isNetworkConnected(getApplicationContext())) {
            return;
        }

        Log.i(logTag, "LoadFireBaseAppUpdate Start");

        try {
            currentVersionCode = getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(getApplicationContext().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        mRemoteConfig = FirebaseRemoteConfig.getInstance();
        RemoteConfigSettings configSettings = new RemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();

        mRemoteConfig.setConfigSettingsAsync(configSettings);
        // Passing the activity scopes the listener to it, so it is removed when the activity
        // stops. The callback runs on the main thread, after onCreate has bound the views.
        mRemoteConfig.fetchAndActivate().addOnCompleteListener(this, task -> onCompleteTask1(task));
    }

    /**
     * Recounts on each resume. Apps without FLAG_SYSTEM count as user apps and the rest, including
     * those with no applicationInfo, as system apps. The lock filter is reloaded first so that
     * locks changed elsewhere are counted.
     */
    private void loadInstalledPackages() {
        userApps = 0;
        systemApps = 0;
        lockedAppCount = 0;

        appPackageFilter.reload();

        List<PackageInfo> packs = getPackageManager().getInstalledPackages(0);
        for (PackageInfo pi : packs) {
            if (pi.applicationInfo != null) {
                if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    userApps += 1;
                } else {
                    systemApps += 1;
                }
            } else {
                systemApps += 1;
            }
            if (appPackageFilter.isLocked(pi.packageName)) {
                lockedAppCount += 1;
            }
        }

        // Rebuilds the recommendation list that updateAppLockView cycles through.
        appLockList = getAppPackages();
    }

    /**
     * Creates the scanner and its listener once; each call starts it again.
     */
    private void startJunkNotifyMonitor() {
        if (junkScanner == null) {

            junkScanner = new StorageUsageScanner(this);
            junkScanner.setListener(new StorageUsageScanner.ScanListener() {
                @Override
                public void onProgress(double progress) {
                    // The junk label stays hidden until some junk is reported.
                    if (progress > 0) {
                        tv_junk_found_value_main.setVisibility(View.VISIBLE);
                    }

                    tv_junk_found_value_main.setText(String.format("+%s", SizeFormatter.formatSizeWithUnit(progress, getApplicationContext())));
                }

                @Override
                public void onComplete(double result) {
                    // Saves the result truncated to a long. applyLanguage2 reads it back on the
                    // next resume and shows the last total before a rescan finishes.
                    settingsStore.saveLong("KEY_JUNK_FOUND_NOTIFY", (long) result);
                    tv_junk_found_value_main.setText(String.format("+%s", SizeFormatter.formatSizeWithUnit(result, getApplicationContext())));
                }
            });

        }

        junkScanner.start();
    }

    /**
     * On first launch, turns off the exit rate dialog, and if any permission is already granted,
     * enables both features and marks both cards skipped. It then broadcasts SC_HIDE_FULL_DIALOG
     * and schedules alarms on a background thread.
     */
    private void hideFullScreenDialog() {
        showRateDialogAllowed = !isFirstOpenApp;
        if (isFirstOpenApp && newFeatureHelper.hasAnyPermission()) {
            settingsStore.saveBoolean("KEY_STATE_CHECK_NEW_FEATURE", true);
            settingsStore.saveBoolean("KEY_SETTING_SMART_CHARGING_ENABLE", true);
            settingsStore.saveBoolean("KEY_SETTING_CHARGING_HISTORY_ENABLE", true);

            settingsStore.saveBoolean("KEY_STATE_SKIP_NEW_FEATURE_1", true);
            settingsStore.saveBoolean("KEY_STATE_SKIP_NEW_FEATURE_2", true);
        }

        Intent intent = new Intent();
        intent.setAction("SC_HIDE_FULL_DIALOG");
        sendBroadcast(intent);

        Executors.newSingleThreadExecutor().execute(this::sendCleanupNotification);
    }

    /**
     * A negative used-memory percent returns early, which also skips the app-lock and file-size
     * steps on that tick.
     */
    private void updateRamInfo() {

        int memPct = AppUtils.getUsedMemoryPercent(this);
        if (memPct < 0) return;

        long availMem = AppUtils.getAvailableMemory(this);

        ramPercent.setText(String.format(Locale.getDefault(), "%d%%", memPct));

        // Under 85 is blue, 85 to 89 is orange, and 90 and above is red.
        if (memPct < 85) {
            progressRam.setProgressColor(AppConstants.colorBlue);
            ramPercent.setTextColor(ContextCompat.getColor(this, R.color.color_text_item));
        } else if (memPct < 90) {
            progressRam.setProgressColor(AppConstants.colorOrange);
            ramPercent.setTextColor(AppConstants.colorOrange);
        } else {
            progressRam.setProgressColor(AppConstants.colorRed);
            ramPercent.setTextColor(AppConstants.colorRed);
        }

        progressRam.setProgress(memPct);

        String freeText;
        // Recently active apps show only on every other call and only with usage access; without
        // access, every call shows free memory and the flag stays true.
        if (showRecentAppsNext && recentAppsHelper.hasUsageAccess()) {
            showRecentAppsNext = false;
            int apps = recentAppsHelper.countRecentApps();
            freeText = String.format(getString(R.string.recently_active_apps), apps);
        } else {
            showRecentAppsNext = true;
            freeText = String.format(
                    getString(R.string.free_percentage),
                    SizeFormatter.formatSize(availMem),
                    SizeFormatter.getSizeUnit(availMem, getApplicationContext())
            );
        }

        AppUtils.animateTextChange(tv_ram_free, freeText);

        // Update info tab
        updateAppLockView();
        // Each call moves both panels one step, so the call in applyLanguage2 also moves them.
        updateFileSizeViews();
    }

    /**
     * Adds the external volume when it is separate from internal storage. Example: 128 GB total
     * with 32 GB free gives 1 - 0.25 = 0.75, shown as 75% in the normal color; 0.9 and above uses
     * the warning color. Any exception leaves the views unchanged.
     */
    private void updateStorageInfo() {
        try {
            StatFs internalStorage = new StatFs(Environment.getDataDirectory().getAbsolutePath());
            long freeSpaceBytes = internalStorage.getAvailableBlocksLong() * internalStorage.getBlockSizeLong();
            long totalSpaceBytes = internalStorage.getBlockCountLong() * internalStorage.getBlockSizeLong();

            if (!Environment.isExternalStorageEmulated()) {
                StatFs extStorage = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());

                totalSpaceBytes += extStorage.getBlockCountLong() * extStorage.getBlockSizeLong();
                freeSpaceBytes += extStorage.getAvailableBlocksLong() * extStorage.getBlockSizeLong();
            }

            tv_storage_free_value.setText(SizeFormatter.formatSizeWithUnit(freeSpaceBytes, getApplicationContext()));
            tv_storage_used_value.setText(SizeFormatter.formatSizeWithUnit(totalSpaceBytes - freeSpaceBytes, getApplicationContext()));

            final float usedSpacePercentage = 1.0f - ((float) freeSpaceBytes / (float) totalSpaceBytes);

            storageTotalSpace.setText(String.format(Locale.getDefault(), "%d%%", (int) (100 * usedSpacePercentage)));
            if (usedSpacePercentage >= 0.9f) {
                progressStorage.setProgressColor(ContextCompat.getColor(this, R.color.color_warning));
                storageTotalSpace.setTextColor(ContextCompat.getColor(this, R.color.color_warning));
            } else {
                progressStorage.setProgressColor(ContextCompat.getColor(this, R.color.color_clean_anim));
                storageTotalSpace.setTextColor(ContextCompat.getColor(this, R.color.color_clean_anim));
            }

            animProgrBar(usedSpacePercentage);
        } catch (Exception ignored) {
        }
    }

    /**
     * Clears the items held by the application object; the catch covers an application of another
     * class. Called on create and on destroy.
     */
    private void initApp() {
        try {
            ((CleanMAXApp) getApplication()).clearAllItems();
        } catch (Exception ignored) {
        }
    }

    /**
     * KEY_VALUE_00 marks the first launch and is cleared at once, so later launches read false.
     * The two state flags are set on every launch.
     */
    private void loadUserFlags() {
        isFirstOpenApp = settingsStore.getBoolean("KEY_VALUE_00");
        if (isFirstOpenApp) {
            settingsStore.saveBoolean("KEY_VALUE_00", false);
        }

        // init state
        settingsStore.saveBoolean("KEY_STATE_UPDATE_CPU_INFO", true);
        settingsStore.saveBoolean("KEY_STATE_UPDATE_RAM_INFO", true);
    }

    /**
     * Each of the three loaders is created once and started only when not already running. The
     * flag is set before start, so a second call during a scan does nothing until the callback
     * clears it.
     */
    private void startAppInfoScanners() {
        if (systemAppScanner == null) {
            systemAppScanner = new PackageSizeCalculator();
        }

        if (!systemAppInfoScanInProgress) {
            systemAppScanner.setCallback((totalApkSize, totalSystemApkSize) ->
                    onSysAppInfoScanResult(totalApkSize, totalSystemApkSize));

            systemAppInfoScanInProgress = true;
            systemAppScanner.start(this);
        }

        if (installedAppScanner == null) {
            installedAppScanner = new AppCacheSizer();
        }

        if (!installedAppInfoScanInProgress) {
            installedAppScanner.setListener((totalCacheSize, appListSize) ->
                    onInstalledAppInfoScanResult(totalCacheSize, appListSize));

            installedAppInfoScanInProgress = true;
            installedAppScanner.start(this);
        }

        if (appListLoader == null) {
            appListLoader = new UsageStatsLoader();
        }

        if (!appListScanInProgress) {
            appListLoader.setListener(list -> onAppListLoadResult(list));
            appListScanInProgress = true;
            appListLoader.loadAsync(this, -1, true);
        }
    }

    /**
     * Waits 1 s, then starts the junk monitor unless the activity was destroyed in the meantime.
     */
    public void startAppCacheScan() {
        new Handler().postDelayed(() -> {
            if (!isDestroyed()) startJunkNotifyIfNeeded();
        }, 1000);
    }

    /**
     * Reuses or creates the four scanners, sets their callbacks and starts them.
     * refreshScheduledScans stops and drops the old ones first, so each round begins with new
     * scanners.
     */
    public void startMediaScanning() {
        if (imageScanner == null) {
            imageScanner = new ArchiveSizeScanner();
        }
        imageScanner.setCallback(this::onImageScanResult);
        imageScanner.start();

        if (videoScanner == null) {
            videoScanner = new MediaSizeScanner();
        }
        videoScanner.setCallback(this::onVideoScanResult);
        videoScanner.start();

        if (audioScanner == null) {
            audioScanner = new FileSizeScanner();
        }
        audioScanner.setCallback(this::onAudioScanResult);
        audioScanner.start();

        if (documentScanner == null) {
            documentScanner = new DocumentSizeScanner();
        }
        documentScanner.setCallback(this::onDocumentScanResult);
        documentScanner.start();
    }

    /**
     * Colors the status and navigation bars, turns off immersive mode, sets the orientation lock
     * and tints the storage background image.
     */
    private void setupWindow() {
        AppUtils.applyStatusBarColor(getWindow(), ContextCompat.getColor(this, R.color.color_app_bg));
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.color_app_bg));

        setImmersiveMode(false);
        lockOrientationForScreenSize();

        ImageView imgBgStorage = (ImageView) findViewById(R.id.img_bg_storage_info);
        imgBgStorage.setColorFilter(ContextCompat.getColor(this, R.color.color_app_bg_dim));
    }

    /**
     * Both purchase callbacks mark the user as pro, close the upgrade view and refresh ad
     * visibility. onAlreadyOwned does this only while ads are still shown, so repeated reports of
     * ownership do no more work.
     */
    private void initVipManager() {

        vipManager = BillingManager.getInstance(this);
        vipManager.setListener2(new BillingManager.PurchaseListener() {
            @Override
            public void onProductPurchased(String str) {
                vipManager.savePurchaseState(false);
                AppPrefs.setPro(true);
                vipUpgradeView.hide();
                updateAdVisibility();
            }

            @Override
            public void onAlreadyOwned() {
                if (!BillingManager.AdsPreference.isShowAds(getApplicationContext())) {
                    return;
                }

                vipManager.savePurchaseState(false);
                AppPrefs.setPro(true);
                vipUpgradeView.hide();
                updateAdVisibility();
            }
        });
    }

    /**
     * exitStarted makes this run once and also blocks later back requests in handleExitRequest.
     */
    public void showExitScreen() {
        try {
            if (exitStarted) {
                return;
            }

            exitStarted = true;
            exitScreen.start();
        } catch (Exception ignored) {
        }
    }

    // Alternates between sizes/user apps and file counts/system apps
    private void updateFileSizeViews() {
        // The size turn pairs user apps with dataSystemApk; the count turn pairs system apps with
        // dataApk.
        if (prefImg) {
            AppUtils.animateTextChange(tv_img_size, SizeFormatter.formatSizeWithUnit(dataImage, this));
            AppUtils.animateTextChange(tv_video_size, SizeFormatter.formatSizeWithUnit(dataVideo, this));
            AppUtils.animateTextChange(tv_audio_size, SizeFormatter.formatSizeWithUnit(dataAudio, this));
            AppUtils.animateTextChange(tv_document_size, SizeFormatter.formatSizeWithUnit(dataDocument, this));

            AppUtils.animateImageSwap(img_anim_app_lock, null, R.drawable.ic_android);
            AppUtils.animateTextChange(tv_install_app_count, String.format(Locale.getDefault(), getString(R.string.count_apps), userApps));
            AppUtils.animateTextChange(tv_app_install_size, SizeFormatter.formatSizeWithUnit(dataSystemApk, this));
        } else {
            AppUtils.animateTextChange(tv_img_size, String.format(Locale.getDefault(), getString(R.string.count_file), imageCount));
            AppUtils.animateTextChange(tv_video_size, String.format(Locale.getDefault(), getString(R.string.count_file), videoCount));
            AppUtils.animateTextChange(tv_audio_size, String.format(Locale.getDefault(), getString(R.string.count_file), audioCount));
            AppUtils.animateTextChange(tv_document_size, String.format(Locale.getDefault(), getString(R.string.count_file), documentCount));

            AppUtils.animateImageSwap(img_anim_app_lock, null, R.drawable.ic_system_update);
            AppUtils.animateTextChange(tv_install_app_count, String.format(Locale.getDefault(), getString(R.string.count_apps), systemApps));
            AppUtils.animateTextChange(tv_app_install_size, SizeFormatter.formatSizeWithUnit(dataApk, this));
        }

        prefImg = !prefImg;
    }

    /**
     * When handleCleanMaxState(false) returns true the page is treated as ready at once; otherwise
     * onPageReady is not called from here.
     */
    private void showPendingBanner() {
        if (newFeatureHelper != null && newFeatureHelper.handleCleanMaxState(false)) {
            onPageReady();
        }
    }

    /**
     * Shows the banner 500 ms later on the main thread.
     */
    public void scheduleBannerUpdate() {
        new Handler().postDelayed(this::showUpdateBanner, 500);
    }

    /**
     * Shows the upgrade panel with the current price only while ads are on and both helpers exist.
     */
    public void startVipFlow() {
        if (BillingManager.AdsPreference.isShowAds(this) && vipUpgradeView != null && vipManager != null) {
            vipUpgradeView.show(vipManager.getFormattedPrice());
        }
    }

    /**
     * Applies the saved language, or the default one when the saved value is "NA", then resets
     * every label because the activity is not recreated. A value with a space splits into language
     * and country: "pt BR" gives Locale("pt", "BR"), while "en" gives Locale("en"). Any exception
     * stops the rest of the relabeling.
     */
    public void applyLanguage2() {
        try {
            String locales = AppPrefs.getStringWithDefault("KEY_LANGUAGE", "NA");
            final String defaultLanguage = AppPrefs.getStringWithDefault("KEY_LANGUAGE_DEFAULT", "NA");
            String original_locale = locales.equalsIgnoreCase("NA") ? defaultLanguage : locales;

            String[] array = original_locale.split(" ");
            Locale locale;
            if (array.length > 1) {
                locale = new Locale(array[0], array[1]);
            } else {
                locale = new Locale(array[0]);
            }
            Locale.setDefault(locale);
            android.content.res.Configuration activityByUtils = new android.content.res.Configuration();

            activityByUtils.locale = locale;
            getBaseContext().getResources().updateConfiguration(activityByUtils,
                    getBaseContext().getResources().getDisplayMetrics());

            ((TextView) findViewById(R.id.title_actionbar_name)).setText(R.string.app_name);

            ((TextView) findViewById(R.id.tv_btn_clean_now)).setText(R.string.clean_now_size_zero);

            // Shows the last saved junk total, or hides the label when nothing was saved.
            double junkSize = settingsStore.getLong("KEY_JUNK_FOUND_NOTIFY");
            if (junkSize > 0) {
                tv_junk_found_value_main.setText(String.format("+%s", SizeFormatter.formatSizeWithUnit(junkSize, getApplicationContext())));
            } else {
                tv_junk_found_value_main.setVisibility(View.GONE);
            }

            updateStorageInfo();
            updateTemperatureView();

            ((TextView) findViewById(R.id.tv_battery_title)).setText(R.string.battery);

            ((TextView) findViewById(R.id.tv_battery_monitor)).setText(R.string.monitor);
            ((TextView) findViewById(R.id.tv_tool_home_screen)).setText(R.string.home);
            ((TextView) findViewById(R.id.tv_tool_battery)).setText(R.string.battery);
            ((TextView) findViewById(R.id.tv_tool_manager)).setText(R.string.apps);
            ((TextView) findViewById(R.id.tv_tool_device)).setText(R.string.filter_app_source_system);
            ((TextView) findViewById(R.id.tv_tool_setting)).setText(R.string.settings);

            // Refreshing RAM here also moves the alternating panels one step.
            updateRamInfo();
            ((TextView) findViewById(R.id.tv_ram)).setText(R.string.memory);
            ((TextView) findViewById(R.id.tv_ram_monitor)).setText(R.string.notification_cta_check);
            ((TextView) findViewById(R.id.tv_storage)).setText(R.string.storage);
            ((TextView) findViewById(R.id.tv_storage_used)).setText(R.string.sys_info_space_used);
            ((TextView) findViewById(R.id.tv_storage_free)).setText(R.string.sys_info_memory_free);

            ((TextView) findViewById(R.id.tv_widget)).setText(R.string.widget);
            ((TextView) findViewById(R.id.tv_app_lock)).setText(R.string.app_lock);

            ((TextView) findViewById(R.id.tv_photo_cleaner)).setText(R.string.photo_cleaner);
            ((TextView) findViewById(R.id.tv_duplicate_photos)).setText(R.string.duplicate_photos);
            ((TextView) findViewById(R.id.tv_compress_photos)).setText(R.string.compress_photos);
            ((TextView) findViewById(R.id.tv_screenshots)).setText(R.string.screenshots);
            ((TextView) findViewById(R.id.tv_blurry_photos)).setText(R.string.blurry_photos);
            ((TextView) findViewById(R.id.tv_utility_tools)).setText(R.string.utility_tools);
            ((TextView) findViewById(R.id.tv_big_file)).setText(R.string.file_manager);
            ((TextView) findViewById(R.id.tv_battery_monitoring)).setText(R.string.battery_monitoring);
            ((TextView) findViewById(R.id.tv_app_manage)).setText(R.string.app_manager);
            ((TextView) findViewById(R.id.tv_cpu_monitor)).setText(R.string.cpu_monitor);
            ((TextView) findViewById(R.id.tv_running_apps)).setText(R.string.booster_check_running_apps);
            ((TextView) findViewById(R.id.tv_apps_usage)).setText(R.string.app_usage);
            ((TextView) findViewById(R.id.tv_total_time_usage)).setText(R.string.total_time);

            // New Feature
            ((TextView) findViewById(R.id.tv_title_new_feature_1)).setText(R.string.monitor_charging_process);
            ((TextView) findViewById(R.id.tv_new_feature_tip_1)).setText(R.string.new_feature_smart_charging);
            ((TextView) findViewById(R.id.tv_enable_main_1)).setText(R.string.enable);

            ((TextView) findViewById(R.id.tv_title_new_feature_2)).setText(R.string.show_charging_history);
            ((TextView) findViewById(R.id.tv_new_feature_tip_2)).setText(R.string.new_feature_charging_history);
            ((TextView) findViewById(R.id.tv_enable_main_2)).setText(R.string.enable);

            ((TextView) findViewById(R.id.tv_goodbye_content)).setText(R.string.we_will_continue_to_protect_your_phone);
            ((TextView) findViewById(R.id.tv_goodbye)).setText(R.string.goodbye);

            ((TextView) findViewById(R.id.tv_missing_permission)).setText(R.string.missing_permission);
            ((TextView) findViewById(R.id.tv_grant_now_notify)).setText(R.string.grant_now);

            if (newFeatureHelper != null) {
                newFeatureHelper.bindTexts();
            }
            if (vipUpgradeView != null) {
                vipUpgradeView.bindContent();
            }
            updateAppUsageViews();
        } catch (Exception ignored) {
        }
    }

    /**
     * Schedules alarms for the first enabled schedule only and then stops; runs on the background
     * thread started by hideFullScreenDialog.
     */
    private void sendCleanupNotification() {
        final List<Schedule> notifyList = settingsStore.getSchedules();
        for (final Schedule notifyModel : notifyList) {
            if (notifyModel.enabled) {
                AppUtils.scheduleAlarms(this, false, notifyModel);
                return;
            }
        }
    }

    /**
     * Above 55 °C shows the high notice. The label truncates, so 31.9 shows 31°C. In Fahrenheit
     * the bar treats 212 as full: 35 °C is 95 °F, and 95 × 100 / 212 ≈ 44.8% of the width.
     */
    private void updateTemperatureView() {
        if (batteryTemperature > 55.0f) {
            tv_battery_notice.setText(R.string.temperature_high);
            tv_battery_notice.setTextColor(ContextCompat.getColor(this, R.color.color_warning));
        } else {
            tv_battery_notice.setText(R.string.temperature_normal);
            tv_battery_notice.setTextColor(ContextCompat.getColor(this, R.color.color_text_item));
        }

        if (useCelsius) {
            tv_battery_level.setText(String.format(Locale.getDefault(), "%d°C", (int) batteryTemperature));
            updateTempBar(batteryTemperature);
        } else {
            double temperatureF = AppUtils.celsiusToFahrenheit(batteryTemperature);
            tv_battery_level.setText(String.format(Locale.getDefault(), "%d°F", (int) temperatureF));
            updateTempBar(temperatureF * 100 / 212);
        }
    }

    /**
     * Reaches the cache directory through its parent's listing and deletes the files in it,
     * keeping any named duplicate_cache.json. In the external cache, top-level entries other than
     * that name are deleted and then the directory itself; File.delete fails on a non-empty
     * directory, so such entries stay.
     */
    public void clearCacheFiles() {
        File cache = getCacheDir();
        if (cache == null) {
            return;
        }

        String path = cache.getParent();
        if (path != null) {
            File temp = new File(path);
            if (temp.exists()) {
                String[] fileList = temp.list();
                if (fileList == null) {
                    return;
                }
                for (String file : fileList) {
                    if (file.equals("cache")) {
                        deleteFiles(new File(temp, file), "duplicate_cache.json");
                    }
                }
            }

            File externalCacheDir = getExternalCacheDir();
            if (externalCacheDir != null && externalCacheDir.listFiles() != null) {
                for (File tmp12 : externalCacheDir.listFiles()) {
                    if (tmp12 != null && !tmp12.getName().equals("duplicate_cache.json")) {
                        tmp12.delete();
                    }
                }
                externalCacheDir.delete();
            }
        }
    }

    /**
     * When the remote flag disables the feature, both cards hide. Otherwise each card shows only
     * while its setting is off and the user has not closed it.
     */
    public void updateNewFeatureVisibility() {
        final boolean smartChargingEnabled = settingsStore.getBoolean("KEY_SETTING_SMART_CHARGING_ENABLE");
        final boolean chargingHistoryEnabled = settingsStore.getBoolean("KEY_SETTING_CHARGING_HISTORY_ENABLE");

        if (adState != null && !adState.isFeatureEnabled()) {
            layout_new_feature_1.setVisibility(View.GONE);
            layout_new_feature_2.setVisibility(View.GONE);
            return;
        }

        if (!smartChargingEnabled && !closedNewFeature1) {
            layout_new_feature_1.setVisibility(View.VISIBLE);
        } else {
            layout_new_feature_1.setVisibility(View.GONE);
        }

        if (!chargingHistoryEnabled && !closedNewFeature2) {
            layout_new_feature_2.setVisibility(View.VISIBLE);
        } else {
            layout_new_feature_2.setVisibility(View.GONE);
        }
    }

    /**
     * This call can only clear showRateDialogAllowed, never restore it. Without toolsController it
     * falls back to refreshAdsAndHeader.
     */
    public void setAdsEnabled(boolean isMainScreenContentEnabled) {

        showRateDialogAllowed = showRateDialogAllowed && !isMainScreenContentEnabled;

        if (toolsController != null) {
            // A true value also resets the ad screen counter before the controller request.
            if (isMainScreenContentEnabled) {
                AdmobManager.getInstance().resetScreenCount();
            }
            toolsController.requestCleanMax(isMainScreenContentEnabled);
        } else {
            refreshAdsAndHeader();
        }
    }

    public void showPurchaseDialog() {
        vipManager.launchPurchaseFlow(this);
    }

    /**
     * Either permission is enough to start the monitor; with neither, the junk label hides.
     */
    public void startJunkNotifyIfNeeded() {

        boolean accessUsageStatsPermission = AppUtils.hasUsageStatsPermission(this);
        boolean accessStoragePermission = AppUtils.hasStoragePermission(this);
        if (accessUsageStatsPermission || accessStoragePermission) {
            startJunkNotifyMonitor();
        } else {
            tv_junk_found_value_main.setVisibility(View.GONE);
        }
    }

    /**
     * A lifecycle-scoped callback sends system back presses to the same handler as the exit
     * button.
     */
    public void registerBackCallback() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handleExitRequest();
            }
        });
    }

    /**
     * Dismisses the new-feature helper, records the full dialog as hidden, and recomputes the
     * header for the current permission state.
     */
    public void refreshAdsAndHeader() {
        if (newFeatureHelper != null) {
            newFeatureHelper.dismiss();
        }

        AppUtils.setHideFullDialog(true);
        updateActionBarHeight();
    }

    /**
     * Also called from refreshSystemFont when the font setting changes, so every styled view must
     * be listed here to follow that setting.
     */
    public void applyTypeface() {

        fontManager.applyRobotoBold((TextView) findViewById(R.id.title_actionbar_name));
        fontManager.applyRobotoBold(findViewById(R.id.tv_vip));

        fontManager.applyProductSansRegular(findViewById(R.id.tv_tool_home_screen));
        fontManager.applyProductSansRegular(findViewById(R.id.tv_tool_battery));
        fontManager.applyProductSansRegular(findViewById(R.id.tv_tool_manager));
        fontManager.applyProductSansRegular(findViewById(R.id.tv_tool_device));
        fontManager.applyProductSansRegular(findViewById(R.id.tv_tool_setting));

        fontManager.applyProductSansRegular(findViewById(R.id.tv_btn_clean_now));
        findViewById(R.id.tv_btn_clean_now).setSelected(true);

        fontManager.applyProductSansBold(findViewById(R.id.tv_junk_found_value_main));
        fontManager.applyProductSansBold(findViewById(R.id.tv_storage_info));
        fontManager.applyProductSansBold(findViewById(R.id.tv_storage));
        fontManager.applyProductSansBold(findViewById(R.id.tv_storage_used_value));
        fontManager.applyProductSansBold(findViewById(R.id.tv_storage_used));
        fontManager.applyProductSansBold(findViewById(R.id.tv_storage_free_value));
        fontManager.applyProductSansBold(findViewById(R.id.tv_storage_free));

        fontManager.applyProductSansRegular(findViewById(R.id.tv_ram_info));
        fontManager.applyProductSansRegular(findViewById(R.id.tv_ram));
        fontManager.applyProductSansRegular(findViewById(R.id.tv_ram_current_free));
        fontManager.applyProductSansBold(findViewById(R.id.tv_ram_monitor));

        fontManager.applyProductSansRegular(findViewById(R.id.tv_battery_level));
        fontManager.applyProductSansRegular(findViewById(R.id.tv_battery_title));
        fontManager.applyProductSansRegular(findViewById(R.id.tv_battery_notice_info));
        fontManager.applyProductSansBold(findViewById(R.id.tv_battery_monitor));

        fontManager.applyProductSansRegular(findViewById(R.id.tv_utility_tools));
        fontManager.applyProductSansRegular(findViewById(R.id.tv_cpu_model));
        fontManager.applyProductSansRegular(findViewById(R.id.tv_cpu_range));

        fontManager.applyProductSansRegular(findViewById(R.id.tv_count_app_lock));
        fontManager.applyProductSansRegular(findViewById(R.id.tv_install_app_count));
        fontManager.applyProductSansRegular(findViewById(R.id.tv_app_install_size));
        fontManager.applyProductSansRegular(findViewById(R.id.tv_widget));
        fontManager.applyProductSansRegular(findViewById(R.id.tv_cpu_monitor));
        fontManager.applyProductSansRegular(findViewById(R.id.tv_app_lock));
        fontManager.applyProductSansRegular(findViewById(R.id.tv_big_file));

        fontManager.applyProductSansRegular(findViewById(R.id.tv_running_apps));
        fontManager.applyProductSansRegular(findViewById(R.id.tv_apps_usage));
        fontManager.applyProductSansRegular(findViewById(R.id.tv_app_manage));

        fontManager.applyProductSansRegular(findViewById(R.id.tv_photo_cleaner));
        fontManager.applyProductSansRegular(findViewById(R.id.tv_duplicate_photos));
        fontManager.applyProductSansRegular(findViewById(R.id.tv_compress_photos));
        fontManager.applyProductSansRegular(findViewById(R.id.tv_screenshots));
        fontManager.applyProductSansRegular(findViewById(R.id.tv_blurry_photos));
        fontManager.applyProductSansRegular(findViewById(R.id.tv_battery_monitoring));

        fontManager.applyProductSansBold(findViewById(R.id.tv_title_new_feature_1));
        fontManager.applyProductSansRegular(findViewById(R.id.tv_new_feature_tip_1));
        fontManager.applyProductSansBold(findViewById(R.id.tv_enable_main_1));

        fontManager.applyProductSansBold(findViewById(R.id.tv_title_new_feature_2));
        fontManager.applyProductSansRegular(findViewById(R.id.tv_new_feature_tip_2));
        fontManager.applyProductSansBold(findViewById(R.id.tv_enable_main_2));

        fontManager.applyProductSansRegular(findViewById(R.id.tv_missing_permission));
        fontManager.applyProductSansRegular(findViewById(R.id.tv_grant_now_notify));

        fontManager.applyProductSansRegular(tv_img_size);
        fontManager.applyProductSansRegular(tv_video_size);
        fontManager.applyProductSansRegular(tv_audio_size);
        fontManager.applyProductSansRegular(tv_document_size);

        fontManager.applyProductSansRegular(findViewById(R.id.tv_total_usage));
        fontManager.applyProductSansRegular(findViewById(R.id.tv_total_time_usage));
        fontManager.applyProductSansRegular(findViewById(R.id.tv_usage_per_1));
        fontManager.applyProductSansRegular(findViewById(R.id.tv_usage_per_2));
        fontManager.applyProductSansRegular(findViewById(R.id.tv_usage_per_3));
        fontManager.applyProductSansRegular(findViewById(R.id.tv_app_usage_1));
        fontManager.applyProductSansRegular(findViewById(R.id.tv_app_usage_2));
        fontManager.applyProductSansRegular(findViewById(R.id.tv_app_usage_3));
    }

    /**
     * Marks the page ready, starts the delayed junk scan, and lets checkAppUpdate1 proceed if the
     * config has already arrived. It then preloads the rate dialog's ad and schedules the house
     * card. An exception skips every step after it.
     */
    public void onPageReady() {
        try {
            isPageReady2 = true;
            startAppCacheScan();
            checkAppUpdate1();

            boolean load_native_exit = showRateDialogAllowed
                    && !settingsStore.getBoolean("KEY_STATE_SHOW_RATE_DIALOG");

            if (rateDialog != null) rateDialog.loadNativeAd(load_native_exit, true);
            if (toolsController != null) toolsController.recordAdLoadTime();

            houseAdCard.scheduleShow();
        } catch (Exception ignored) {
        }
    }

    /**
     * Records the full dialog as hidden before the activity finishes.
     */
    @Override
    public void finish() {
        AppUtils.setHideFullDialog(true);
        super.finish();
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        // Lets the layout-bound helpers adjust. The temperature bar is redrawn 500 ms later
        // because updateTempBar reads the container's current width, which may still be the old
        // one right away.
        super.onConfigurationChanged(newConfig);

        if (appDialogs != null) appDialogs.adjustContentLayout();
        if (newFeatureHelper != null) newFeatureHelper.adjustLayout();
        if (rateDialog != null) rateDialog.updateLayoutParams();

        new Handler().postDelayed(() -> updateTemperatureView(), 500);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView comes first because setupWindow and bindViews look up views from this
        // layout.
        setContentView(R.layout.activity_phone_cleaner);

        initApp();
        setupWindow();

        // settingsStore is created before loadUserFlags, and newFeatureHelper before
        // hideFullScreenDialog, because each call uses the earlier one.
        AdmobManager.getInstance().resetScreenCount();

        settingsStore = new BatteryDatabase(getApplicationContext());
        loadUserFlags();
        adState = new AdStateHelper(this);
        fontManager = new FontManager(this);

        useSystemFont = settingsStore.getBoolean("KEY_SETTING_SYSTEM_FONT");

        appPackageFilter = new LockedAppDatabase(this);

        newFeatureHelper = new NewFeatureHelper(this, settingsStore, fontManager);
        newFeatureHelper.showNewFeature();
        newFeatureHelper.showNativeAd();

        // Starts the background service before the rest of setup, unless it is already running.
        startCleanerService();
        hideFullScreenDialog();

        toolsController = new CleanMaxController(this, settingsStore);
        houseAdCard = new IhaCard(this, fontManager);

        // Starts the fetch early; its completion runs later on the main thread, after onCreate has
        // finished.
        getUpdateRemoteConfig();
        registerBackCallback();

        // bindViews must precede applyTypeface, which uses the size views bound here. The purchase
        // callbacks use vipUpgradeView, which initHelpers creates right after.
        bindViews();
        applyTypeface();
        initVipManager();
        initHelpers();
        // May run onPageReady at once, which needs the helpers and views created above.
        showPendingBanner();
    }

    @Override
    public void onDestroy() {
        // Marks the dialog hidden, closes and drops the settings store, releases the junk scanner,
        // and stops the refresh loop. It then clears cache files and tears down every scanner and
        // loader, and finally requests garbage collection.
        AppUtils.setHideFullDialog(true);
        super.onDestroy();
        try {

            if (settingsStore != null) {
                settingsStore.closeDatabase();
                settingsStore = null;
            }

            if (junkScanner != null) {
                junkScanner.release();
                junkScanner = null;
            }
            if (toolsController != null) toolsController.cancelPending();

            if (handlerAutoRefresh != null && taskAutoRefresh != null) {
                handlerAutoRefresh.removeCallbacks(taskAutoRefresh);
            }
            handlerAutoRefresh = null;
            taskAutoRefresh = null;

            initApp();
            clearCacheFiles();
            // The flags are cleared first so that cancelPeriodicLoaders releases loaders even
            // while a scan is running.
            systemAppInfoScanInProgress = false;
            installedAppInfoScanInProgress = false;
            appListScanInProgress = false;
            stopScannersIfNeed();
            cancelPeriodicLoaders();
        } catch (Exception ignored) {
        }
        Runtime.getRuntime().gc();
    }

    @Override
    public void onPause() {
        // Stops the refresh loop. unregisterReceiver throws when the receiver is not registered,
        // and the catch absorbs that.
        super.onPause();
        try {
            isAppResumed = false;

            if (handlerAutoRefresh != null) {
                handlerAutoRefresh.removeCallbacks(taskAutoRefresh);
            }

            unregisterReceiver(batteryInfoReceiver);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onResume() {
        // Redraws the dashboard for current state. The temperature unit is read before the
        // receiver is registered, so the first broadcast uses it. Package counts load before the
        // scans, and isAppResumed is set before the loop starts because each tick returns while it
        // is false.
        super.onResume();
        try {
            // While the new-feature view is shown, the full dialog is marked visible; otherwise
            // the controller refreshes its ad.
            if (newFeatureHelper != null && newFeatureHelper.isNewFeatureViewShown()) {
                AppUtils.setHideFullDialog(false);

            } else {
                if (toolsController != null) {
                    toolsController.refreshAd();
                }
            }

            updateAdVisibility();

            if (vipManager != null) {
                vipManager.refreshPurchases();
            }
            newFeatureHelper.onResume();
            applyLanguage2();
            refreshSystemFont();

            updateActionBarHeight();

            useCelsius = settingsStore.getBoolean("KEY_SETTING_TEMP_UNIT_CELSIUS");

            registerReceiver(batteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

            updateNewFeatureVisibility();

            loadInstalledPackages();

            refreshScheduledScans();

            isAppResumed = true;
            startAutoRefresh();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Uses startForegroundService on Android 8.0 and later, where the platform restricts starting
     * background services; does nothing if the service is already running.
     */
    private void startCleanerService() {
        if (!AppUtils.isServiceRunning(getApplicationContext(), MiriLioService.class)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(new Intent(this, MiriLioService.class));
            } else {
                startService(new Intent(this, MiriLioService.class));
            }
        }
    }

    /**
     * Logs the call, then starts the activity from the given context; a null intent is ignored.
     */
    public static void safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
