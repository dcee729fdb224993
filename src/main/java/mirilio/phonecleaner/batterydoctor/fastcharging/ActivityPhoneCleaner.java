/*
 * Drives the main cleaning dashboard: it binds the storage, RAM and CPU gauges and the feature
 * buttons, starts background services, and sends taps either straight to a feature screen or
 * through an interstitial ad first. The screen stays mostly inert until MainAdManager reports its
 * ad closed or empty. That callback turns on isVisible, re-runs onResume and starts a chain:
 * permission check, junk refresh, overlay request, new-feature dialog, then a Firebase Remote
 * Config fetch that updates ad ids and may prompt an update. A battery broadcast receiver,
 * registered in onResume and removed in onPause, refreshes all three gauges, and destroying the
 * activity clears caches and kills the process.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.File;
import java.util.Locale;

import mirilio.phonecleaner.batterydoctor.fastcharging.activity.ActivityAntiTheft;
import mirilio.phonecleaner.batterydoctor.fastcharging.activity.ActivityDeviceInformation;
import mirilio.phonecleaner.batterydoctor.fastcharging.activity.ActivityMemoryBoost;
import mirilio.phonecleaner.batterydoctor.fastcharging.activity.ActivityPhoneCooler;
import mirilio.phonecleaner.batterydoctor.fastcharging.activity.ActivitySetting;
import mirilio.phonecleaner.batterydoctor.fastcharging.ads.AdConfig;
import mirilio.phonecleaner.batterydoctor.fastcharging.ads.AdLoader;
import mirilio.phonecleaner.batterydoctor.fastcharging.ads.NativeAdView;
import mirilio.phonecleaner.batterydoctor.fastcharging.appslock.ActivityAppsLockHome;
import mirilio.phonecleaner.batterydoctor.fastcharging.appslock.ActivitySetPassword;
import mirilio.phonecleaner.batterydoctor.fastcharging.appsmanager.AppsManagerActivity;
import mirilio.phonecleaner.batterydoctor.fastcharging.battery.ActivityBattery;
import mirilio.phonecleaner.batterydoctor.fastcharging.battery.ActivityBatteryOptimize;
import model.PowerMode;
import mirilio.phonecleaner.batterydoctor.fastcharging.bigfiles.ActivityBigFiles;
import mirilio.phonecleaner.batterydoctor.fastcharging.data.PrefsStore;
import mirilio.phonecleaner.batterydoctor.fastcharging.service.AppsLockService;
import mirilio.phonecleaner.batterydoctor.fastcharging.service.MiriLioService;
import app.util.AppUtils;
import mirilio.phonecleaner.batterydoctor.fastcharging.util.BigFilesCleaner;
import app.util.FontManager;
import app.util.SizeFormatter;
import ads3.AppPrefs;
import mirilio.phonecleaner.batterydoctor.fastcharging.util.TemperatureHolder;
import mirilio.phonecleaner.batterydoctor.fastcharging.view.HoloCircularProgressBar;

// activity home dọn dẹp điện thoại
public class ActivityPhoneCleaner extends AppCompatActivity implements MainAdManager.AdListener {

    /**
     * Time of the last back press that got past the guards in onBackPressed; a second press within
     * 1000 ms of it exits.
     */
    private long lastBackPressTime = 0;
    /**
     * Set true only by onAdClosed, which onAdEmpty also reaches. While false, onResume stops right
     * after the resume check, onPause skips unregistering and onBackPressed returns at once.
     */
    private boolean isVisible = false;
    /**
     * Set when the junk button has to open the permission dialog; refreshJunkState consumes it
     * once and skips the overlay request that would otherwise follow.
     */
    boolean junkCleanPending;

    /**
     * Each gauge is filled by its own update method from the battery receiver and gets a marker at
     * its target value.
     */
    private HoloCircularProgressBar storageProgressBar, ramProgressBar, cpuProgressBar;
    /**
     * Created on the first visible onResume and reused afterwards; registered on each visible
     * resume and unregistered on each visible pause.
     */
    private BroadcastReceiver batteryReceiver;
    /**
     * Replaced with a fresh BigFilesCleaner by each dialog path, so the Remote Config callback in
     * checkForUpdate uses whichever instance was stored last.
     */
    private BigFilesCleaner dialogHelper;
    private TextView storageInfoText, storageTotalText, storageUsedText, cleanedFinishText;
    private TextView ramInfoText, ramFreeText, ramTotalText;
    private TextView cpuInfoText, cpuNoticeText;
    /**
     * True when the last cool-down is under five minutes old; passed with the battery temperature
     * to AppUtils.getCoolingTemperature.
     */
    private boolean isCoolingDown = false;
    /**
     * Re-read from settings on each visible resume; chooses between the °C and °F display and
     * gauge scale.
     */
    private boolean useCelsius = true;
    /**
     * Filled from Remote Config in the checkForUpdate callback. updateStoreUrl is used both as a
     * package name for the installed check and as the target handed to the update dialog.
     */
    private String appVersionName, updateStoreUrl, updateContent, updateBannerUri, oldAppList;
    /**
     * Set by splitting oldAppList on "@"; as a field it keeps the last split list when a later
     * fetch returns the literal "null".
     */
    private String[] oldAppPackages;
    private boolean updateRequired;
    private boolean updateForce;
    private String updateVersion;
    private FirebaseRemoteConfig remoteConfig;
    /**
     * First installed package found by isOldAppInstalled; its page is opened in place of the
     * update check.
     */
    private String matchedPackage;


    /**
     * Set once by exitApp so the exit handler runs at most once and later back presses return
     * immediately.
     */
    private boolean exitRequested;
    /**
     * Time of the last tap accepted by clickListener, used for the 300 ms debounce.
     */
    private long lastClickTime = 0;

    /**
     * Tag passed to the native ad view and the interstitial loader and used for this screen's log
     * lines.
     */
    private String logTag = "SC_ActivityMiriLio";
    private PrefsStore preferences;
    /**
     * One-shot flag set by markResumeCheckPending and cleared by the next onResume.
     */
    private boolean resumeCheckPending;
    /**
     * Owns the junk panel state and animation; the forwarding methods below and applyLocale depend
     * on it, so it must exist before initLanguage runs.
     */
    private CleanManager cleanManager;
    private ExitHandler exitHandler;
    private FontManager fontHelper;
    /**
     * Has this activity as its listener, so its onAdClosed and onAdEmpty callbacks are what make
     * the dashboard visible.
     */
    private MainAdManager mainAdManager;
    /**
     * Looked up only on the first loadNativeAd call, so it stays null until then and onResume
     * checks for null before hiding it.
     */
    private NativeAdView nativeAdView;
    /**
     * Null until loadInterstitialAd creates it; onClick retries the load on every accepted tap
     * while it is null and ads are allowed.
     */
    private AdLoader interstitialAd;
    /**
     * Shared with MainAdManager, CleanManager, ExitHandler and every AdLoader; checkForUpdate
     * pushes the Remote Config ad ids into it.
     */
    private AdConfig adConfig;

    // xử lý sự kiện các nút trên màn chính
    View.OnClickListener clickListener = new View.OnClickListener() {

        // Every tap goes through the debounce, then retries the interstitial load if needed, then
        // branches on the view id. Exceptions from any branch are caught and logged, so a failing
        // screen start leaves the dashboard running.
        @Override
        public void onClick(View view) {
            // Taps within 300 ms of the previous accepted tap are dropped; e.g. accepted at 1000
            // ms, a tap at 1250 ms is ignored and one at 1300 ms passes. Only accepted taps move
            // lastClickTime.
            if ((System.currentTimeMillis() - lastClickTime) < 300) { //click 1 lần 0.3s
                return;
            }
            lastClickTime = System.currentTimeMillis();

            // Ads are off while the permission prompt should show; the same test gates
            // loadInterstitialAd, loadNativeAd and the native ad visibility in onResume.
            boolean adEnabled = !AppUtils.shouldShowPermissionPrompt(getApplicationContext());

            if (adEnabled && interstitialAd == null) {
                loadInterstitialAd();
            }

            try {
                switch (view.getId()) {
                    // xứ lý click vào dọn dẹp
                    case R.id.btn_clean_junk:

                        // Cleaning is blocked only when both permissions are missing; with either
                        // one granted the tap goes on to startClean.
                        final boolean isEnough = AppUtils.hasUsageStatsPermission(getApplicationContext());
                        final boolean isEnoughStorage = AppUtils.hasStoragePermission(getApplicationContext());

                        if (!isEnough && !isEnoughStorage) {
                            // refreshJunkState clears this flag instead of moving on to the
                            // overlay request.
                            junkCleanPending = true;
                            BigFilesCleaner dialog = new BigFilesCleaner(ActivityPhoneCleaner.this);

                            dialog.showPermissionDialog(false, false);
                            break;
                        }

                        // After a clean within the last five minutes the junk panel is reset
                        // through showJunkState before the new clean starts. onClick already runs
                        // on the UI thread, so runOnUiThread runs the task at once, before
                        // startClean.
                        if (TemperatureHolder.junkCleanedRecently) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    cleanManager.showJunkState();
                                }
                            });
                        }

                        cleanManager.startClean();
                        break;

                    // xử lý nút cài đặt
                    case R.id.btn_setting:

                        Intent intent = new Intent(getApplicationContext(), ActivitySetting.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.anim_activity_enter, R.anim.anim_nothing);
                        break;

                    // quản lý pin
                    case R.id.btn_battery_saver:

                        // adClickCounter is shared by the battery, apps manager, device info and
                        // anti-theft buttons, so an ad is offered on one tap in three across them.
                        // At 0 it is offered, at 1 and 2 the screen opens directly, and 3 wraps
                        // back to 0. A tap at 0 with no ad loaded still opens directly and
                        // advances the counter.
                        if (adClickCounter >= 3) {
                            adClickCounter = 0;
                        }

                        // With an ad ready, this records which screen to open and shows the ad. That
                        // screen is opened from onAdClosed in the interstitial callback, not here.
                        if (adClickCounter == 0 && adEnabled && interstitialAd != null && interstitialAd.isLoaded()) {
                            pendingAdAction = modeBattery;
                            interstitialAd.show();
                        } else {
                            openBatteryActivity();
                        }
                        // Advanced whether or not the ad was shown, which keeps the one-in-three
                        // cycle going.
                        adClickCounter++;
                        break;

                    // dọn dẹp bộ nhớ
                    case R.id.btn_memory_boost:
                    case R.id.btn_ram_boost:

                        Intent ramIntent = new Intent(getApplicationContext(), ActivityMemoryBoost.class);
                        // Each of these feature screens gets EXTRA_KILL false. Request code 1 is
                        // not one that onActivityResult acts on.
                        ramIntent.putExtra("EXTRA_KILL", false);
                        startActivityForResult(ramIntent, 1);
                        overridePendingTransition(R.anim.anim_activity_enter, R.anim.anim_nothing);
                        break;

                    // quản lý số lượng ứng dụng
                    case R.id.btn_apps_manage:

                        if (adClickCounter >= 3) {
                            adClickCounter = 0;
                        }

                        // Same one-in-three rule as the battery button; modeAppsManage is recorded
                        // so the ad callback opens the apps manager after the ad closes.
                        if (adClickCounter == 0 && adEnabled && interstitialAd != null && interstitialAd.isLoaded()) {
                            pendingAdAction = modeAppsManage;
                            interstitialAd.show();
                        } else {
                            openAppsManagerActivity();
                        }
                        adClickCounter++;
                        break;

                    // xóa file to
                    case R.id.btn_big_file:

                        Intent bigFileIntent = new Intent(getApplicationContext(), ActivityBigFiles.class);
                        bigFileIntent.putExtra("EXTRA_KILL", false);
                        startActivity(bigFileIntent);
                        overridePendingTransition(R.anim.anim_activity_enter, R.anim.anim_nothing);
                        break;

                    // làm mát CPU
                    case R.id.btn_phone_cooler:
                    case R.id.btn_cpu_cooler:

                        Intent coolerIntent = new Intent(getApplicationContext(), ActivityPhoneCooler.class);
                        coolerIntent.putExtra("EXTRA_KILL", false);
                        startActivityForResult(coolerIntent, 1);
                        overridePendingTransition(R.anim.anim_activity_enter, R.anim.anim_nothing);
                        break;

                    // khóa ứng dụng
                    case R.id.btn_app_lock:

                        // A missing or empty stored password sends the user to set one first;
                        // otherwise the lock home opens with FLAG_SHOW_LOCK_SCREEN set to true.
                        String password = preferences.getString("KEY_APP_LOCK_PASSWORD");
                        if (password == null || password.isEmpty()) {
                            Intent setPasswordIntent = new Intent(getApplicationContext(), ActivitySetPassword.class);
                            startActivity(setPasswordIntent);
                        } else {
                            Intent lockIntent = new Intent(getApplicationContext(), ActivityAppsLockHome.class);
                            lockIntent.putExtra("FLAG_SHOW_LOCK_SCREEN", true);
                            startActivity(lockIntent);
                        }
                        overridePendingTransition(R.anim.anim_activity_enter, R.anim.anim_nothing);
                        break;

                    // thông tin con máy
                    case R.id.btn_device_information:

                        if (adClickCounter >= 3) {
                            adClickCounter = 0;
                        }

                        // Same one-in-three rule, recording modeDeviceInfo for the ad callback.
                        if (adClickCounter == 0 && adEnabled && interstitialAd != null && interstitialAd.isLoaded()) {
                            pendingAdAction = modeDeviceInfo;
                            interstitialAd.show();
                        } else {
                            openDeviceInfoActivity();
                        }
                        adClickCounter++;
                        break;

                    // tối ưu hóa pin
                    case R.id.btn_battery_optimize:

                        Intent generalBatteryIntent = new Intent(getApplicationContext(), ActivityBatteryOptimize.class);
                        generalBatteryIntent.putExtra("EXTRA_KILL", false);
                        startActivity(generalBatteryIntent);
                        overridePendingTransition(R.anim.anim_activity_enter, R.anim.anim_nothing);
                        break;

                    // chống trộm
                    case R.id.btn_anti_theft:

                        if (adClickCounter >= 3) {
                            adClickCounter = 0;
                        }

                        // Same one-in-three rule, recording modeAntiTheft for the ad callback.
                        if (adClickCounter == 0 && adEnabled && interstitialAd != null && interstitialAd.isLoaded()) {
                            pendingAdAction = modeAntiTheft;
                            interstitialAd.show();
                        } else {
                            openAntiTheftActivity();
                        }
                        adClickCounter++;
                        break;

                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The order of steps matters. Preferences must exist before the dark-mode read, and views are
     * bound before startBackgroundServices writes cleanedFinishText. Fonts exist before
     * MainAdManager and CleanManager receive them, and initLanguage runs last because applyLocale
     * calls cleanManager.refreshLabels.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        adConfig = new AdConfig(this);

        // khởi tạo preferences
        preferences = new PrefsStore(getApplicationContext());

        // check dark mode
        try {
            // The stored night mode is applied before super.onCreate and setContentView so the
            // layout inflates in that mode. A failed read is logged and the current mode kept.
            int darkMode = preferences.getInt("KEY_DARK_MODE");
            if (darkMode != AppCompatDelegate.getDefaultNightMode()) {
                AppCompatDelegate.setDefaultNightMode(darkMode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_cleaner_old);

        // khởi tạo fonts
        fontHelper = new FontManager(this);

        // khởi tạo ads
        mainAdManager = new MainAdManager(this, adConfig, fontHelper);
        mainAdManager.setListener(this);

        // ánh xạ các view cần sử dụng
        bindViews();

        // khởi tạo service
        startBackgroundServices();

        // khởi tạo màu sắc cho theme
        applyThemeColors();

        // khởi tạo fonts
        applyFonts();

        // khởi tạo ads
        loadInterstitialAd();

        // khởi tạo biến clean manager
        cleanManager = new CleanManager(this, preferences, fontHelper, adConfig);

        // khởi tạo biến exit handler
        exitHandler = new ExitHandler(this, adConfig, fontHelper);

        // khởi tạo language
        initLanguage();
    }

    /**
     * Initializes the Audience Network SDK, seeds the TemperatureHolder flags, starts services
     * that are not already running and re-applies the stored battery mode.
     */
    private void startBackgroundServices() {

        AudienceNetworkAds.initialize(this);

        // khởi tạo biến
        TemperatureHolder.isInitialized = AppUtils.isInitialized(getApplicationContext());
        // True when the stored clean time is at most 300000 ms (five minutes) old; e.g. a clean
        // stamped four minutes ago gives true and one six minutes ago gives false.
        TemperatureHolder.junkCleanedRecently = (System.currentTimeMillis() - preferences.getLong("COLUMN_TIME_CLEAN_JUNK")) <= (5 * 60 * 1000);

        // Right after a clean the panel shows the touch-to-clean label instead of scan results.
        if (TemperatureHolder.junkCleanedRecently) {
            cleanedFinishText.setText(R.string.touch_to_clean);
            cleanedFinishText.setVisibility(View.VISIBLE);
        }

        // khởi tạo service
        if (!AppUtils.isServiceRunning(getApplicationContext(), MiriLioService.class)) {
            // On Android O and later startForegroundService is used, which requires the service to
            // call startForeground promptly; earlier versions use plain startService.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                Intent intent = new Intent(ActivityPhoneCleaner.this, MiriLioService.class);
                startForegroundService(intent);
            } else {
                Intent intent = new Intent(ActivityPhoneCleaner.this, MiriLioService.class);
                startService(intent);
            }
        }

        // khởi tạo appsLockService
        String password = preferences.getString("KEY_APP_LOCK_PASSWORD");
        boolean enabledAppLock = preferences.getBoolean("KEY_APP_LOCK_SERVICE");
        // The lock service starts only when it is switched on, a non-empty password is stored and
        // it is not already running.
        if (enabledAppLock && (password != null && !password.isEmpty()) && !AppUtils.isServiceRunning(ActivityPhoneCleaner.this, AppsLockService.class)) {
            Intent intent = new Intent(ActivityPhoneCleaner.this, AppsLockService.class);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
        }

        // lấy ra trạng thái của phần pin
        for (PowerMode item : preferences.getBatteryItems()) {
            if (item.selected) {
                AppUtils.applyBatteryMode(this, false, item);
                break;
            }
        }
    }

    /**
     * Looks up the gauges and labels, attaches the shared clickListener to every feature button
     * and starts the gear and wave animations.
     */
    private void bindViews() {

        FrameLayout settingButton = (FrameLayout) findViewById(R.id.btn_setting);
        settingButton.setOnClickListener(clickListener);

        FrameLayout cleanButton = findViewById(R.id.btn_clean_junk);
        cleanButton.setOnClickListener(clickListener);

        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_gear);
        ImageView view = (ImageView) findViewById(R.id.img_gear_anim);

        view.startAnimation(animation);
        Animation animWave = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_wave_cycle);
        ImageView imgWave = findViewById(R.id.img_gear_anim_wave);

        animWave.setRepeatMode(Animation.INFINITE);
        imgWave.startAnimation(animWave);

        storageProgressBar = findViewById(R.id.progress_bar_storage_info);
        ramProgressBar = findViewById(R.id.progress_bar_ram_info);
        cpuProgressBar = findViewById(R.id.progress_bar_cpu_info);

        storageInfoText = findViewById(R.id.tv_storage_info);
        storageTotalText = findViewById(R.id.tv_storage_total);
        storageUsedText = findViewById(R.id.tv_storage_used);
        // Shows 0% until the first battery broadcast runs updateStorageInfo.
        storageInfoText.setText(String.format(Locale.getDefault(), "%d%%", 0));

        cleanedFinishText = findViewById(R.id.tv_cleaned_finish);

        //set event
        CardView cpuCard = (CardView) findViewById(R.id.btn_cpu_cooler);
        CardView ramCard = (CardView) findViewById(R.id.btn_ram_boost);
        RelativeLayout batteryButton = (RelativeLayout) findViewById(R.id.btn_battery_saver);
        RelativeLayout boostButton = (RelativeLayout) findViewById(R.id.btn_memory_boost);
        RelativeLayout manageButton = (RelativeLayout) findViewById(R.id.btn_apps_manage);
        RelativeLayout bigFileButton = (RelativeLayout) findViewById(R.id.btn_big_file);
        RelativeLayout coolerButton = (RelativeLayout) findViewById(R.id.btn_phone_cooler);
        RelativeLayout appLockButton = (RelativeLayout) findViewById(R.id.btn_app_lock);
        RelativeLayout infoButton = (RelativeLayout) findViewById(R.id.btn_device_information);
        RelativeLayout optimizeButton = (RelativeLayout) findViewById(R.id.btn_battery_optimize);
        RelativeLayout antiTheftButton = (RelativeLayout) findViewById(R.id.btn_anti_theft);

        // The CPU card and the phone cooler row reach the same cooler case in onClick, and the RAM
        // card and the memory boost row reach the same boost case.
        cpuCard.setOnClickListener(clickListener);
        ramCard.setOnClickListener(clickListener);
        batteryButton.setOnClickListener(clickListener);
        boostButton.setOnClickListener(clickListener);
        manageButton.setOnClickListener(clickListener);
        bigFileButton.setOnClickListener(clickListener);
        coolerButton.setOnClickListener(clickListener);
        appLockButton.setOnClickListener(clickListener);
        infoButton.setOnClickListener(clickListener);
        optimizeButton.setOnClickListener(clickListener);
        antiTheftButton.setOnClickListener(clickListener);

        ramInfoText = findViewById(R.id.tv_ram_info);
        ramFreeText = findViewById(R.id.tv_ram_current_free);
        ramTotalText = findViewById(R.id.tv_ram_total);

        cpuInfoText = findViewById(R.id.tv_cpu_info);
        cpuNoticeText = findViewById(R.id.tv_cpu_notice_info);
    }

    /**
     * Tints the status bar with the main background and then tints the icons with their theme
     * colours.
     */
    private void applyThemeColors() {
        // màu cho phần status bar tùy theo mode
        AppUtils.setStatusBarColor(getWindow(), getApplicationContext(), findViewById(R.id.view_status_bar), getResources().getColor(R.color.color_main_bg));

        // Only MODE_NIGHT_YES is checked, so a follow-system setting leaves the navigation bar
        // colour unchanged; setNavigationBarColor needs Lollipop or later.
        if ((AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.color_main_bg));
        }

        // set màu iconv
        ImageView storageIcon = (ImageView) findViewById(R.id.img_bg_storage_info);
        storageIcon.setColorFilter(getResources().getColor(R.color.color_img_bg_storage_info));

        ImageView settingIcon = (ImageView) findViewById(R.id.icon_setting);
        settingIcon.setColorFilter(getResources().getColor(R.color.color_icon_setting));

        ImageView bigFileIcon = (ImageView) findViewById(R.id.ic_big_file);
        bigFileIcon.setColorFilter(getResources().getColor(R.color.color_icon_setting));

        ImageView cpuIcon = (ImageView) findViewById(R.id.icon_cpu);
        cpuIcon.setColorFilter(getResources().getColor(R.color.color_icon_setting));

        ImageView ramIcon = (ImageView) findViewById(R.id.icon_ram);
        ramIcon.setColorFilter(getResources().getColor(R.color.color_icon_setting));

        ImageView batteryIcon = (ImageView) findViewById(R.id.ic_battery_saver);
        batteryIcon.setColorFilter(getResources().getColor(R.color.color_icon_setting));
    }

    /**
     * Applies the regular face to labels and the bold face to the used-storage and free-RAM
     * values.
     */
    public void applyFonts() {
        fontHelper.applyProductSansRegular((TextView) findViewById(R.id.title_name));

        // storage
        fontHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_storage_info));
        fontHelper.applyProductSansBold((TextView) findViewById(R.id.tv_storage_used));
        fontHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_storage_space));
        fontHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_storage_total));
        fontHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_storage));

        // junk found
        fontHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_junk_found_value_main));
        fontHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_junk_found));
        fontHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_junk_found_clean));
        fontHelper.applyProductSansRegular(cleanedFinishText);

        // ram
        fontHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_ram_info));
        fontHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_ram));
        fontHelper.applyProductSansBold((TextView) findViewById(R.id.tv_ram_current_free));
        fontHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_ram_space));
        fontHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_ram_total));

        // cpu
        fontHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_cpu));
        fontHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_cpu_info));
        fontHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_cpu_notice_info));

        // another buttons
        fontHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_battery_saver));
        fontHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_phone_cooler));

        fontHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_app_lock));
        fontHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_big_file));

        fontHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_memory_boost));
        fontHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_apps_manage));

        fontHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_device_information));
        fontHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_anti_theft));

        fontHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_battery_optimize));
    }

    /**
     * Stores the current configuration language, lower-cased, as the default that applyLocale
     * falls back to. It is rewritten on every onCreate.
     */
    private void initLanguage() {
        // set language default
        preferences.putString("COLUMN_SETTING_LANGUAGE_DEFAULT", getResources().getConfiguration().locale.getLanguage().toLowerCase());

        applyLocale();
    }

    /**
     * Applies the chosen language to the base context's resources and re-sets every translated
     * label so it reads from the new configuration. It runs from initLanguage and on each visible
     * onResume, so a language changed in settings shows on return.
     */
    public void applyLocale() {
        try {
            String language = AppPrefs.getStringWithDefault("KEY_LANGUAGE", "NA");
            String defLocale = preferences.getString("COLUMN_SETTING_LANGUAGE_DEFAULT");
            Locale locale;
            // "NA" means following the device language recorded in initLanguage. Any exception in
            // this method leaves the current labels as they are.
            if (language.equalsIgnoreCase("NA")) {
                language = defLocale;
            }
            // The value is split on a space into language and country: "pt BR" gives Locale("pt",
            // "BR") and "vi" gives Locale("vi").
            String[] localeNames = language.split(" ");
            if (localeNames.length > 1) {
                locale = new Locale(localeNames[0], localeNames[1]);
            } else {
                locale = new Locale(localeNames[0]);
            }
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
            ((TextView) findViewById(R.id.tv_storage)).setText(R.string.storage);
            ((TextView) findViewById(R.id.tv_junk_found)).setText(R.string.junk_found);
            ((TextView) findViewById(R.id.tv_battery_saver)).setText(R.string.battery);
            ((TextView) findViewById(R.id.tv_memory_boost)).setText(R.string.boost_phone);
            ((TextView) findViewById(R.id.tv_apps_manage)).setText(R.string.app_manager);
            ((TextView) findViewById(R.id.tv_big_file)).setText(R.string.big_file_clean);
            ((TextView) findViewById(R.id.tv_phone_cooler)).setText(R.string.phone_cooler);
            ((TextView) findViewById(R.id.tv_app_lock)).setText(R.string.app_lock);
            ((TextView) findViewById(R.id.tv_device_information)).setText(R.string.device_information);
            ((TextView) findViewById(R.id.tv_anti_theft)).setText(R.string.anti_theft);
            ((TextView) findViewById(R.id.tv_battery_optimize)).setText(R.string.battery_optimization);

            // cleanManager must already exist here; otherwise the call throws after the labels
            // above are set and the exception is only logged.
            cleanManager.refreshLabels();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // set load ads
    public void loadNativeAd() {
        // Loads only while nativeAdView is null, and never while the permission prompt should
        // show. Load errors are logged with their message.
        if (nativeAdView == null && !AppUtils.shouldShowPermissionPrompt(this)) {
            try {
                nativeAdView = (NativeAdView) findViewById(R.id.card_native_ad);
                nativeAdView.loadAds(logTag, true, true, true, true);
            } catch (Exception e) {
                Log.i(logTag, "Exception = " + e.getMessage());
            }
        }
    }

    /**
     * Makes the dashboard live. isVisible is set before onResume is called directly, so the gated
     * part runs now: locale, temperature settings and receiver registration. Then the native ad
     * loads, and 500 ms later scheduleCleanCheck starts the permission and dialog chain.
     */
    @Override
    public void onAdClosed() {
        isVisible = true;
        onResume();
        loadNativeAd();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scheduleCleanCheck();
            }
        }, 500);
    }

    @Override
    public void onAdEmpty() {
        // With no ad to show, the screen goes on as after a closed ad.
        onAdClosed();
    }

    // lấy ra thông tin của ROM
    private void updateStorageInfo() {
        // Adds up the internal data partition and, when external storage is a separate volume,
        // that volume too. A failure while reading sizes returns without touching the views.
        double freeMemory = 0.0;
        double totalMemory = 0.0;
        float used = 0f;
        StatFs stat;

        try {
            // Free bytes are available blocks times block size; e.g. 100000 free blocks of 4096
            // bytes give 409600000 bytes.
            stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());
            double free = stat.getAvailableBlocks();
            double blockSize = stat.getBlockSize();
            freeMemory = free * blockSize;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        try {
            double total = stat.getBlockCount();
            double blockSize = stat.getBlockSize();
            totalMemory = total * blockSize;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        try {
            // Emulated external storage sits on the data partition, so it is added only as a
            // separate volume to avoid counting the same space twice.
            if (!Environment.isExternalStorageEmulated()) {

                StatFs externalStat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
                double total = externalStat.getBlockCount();
                double blockSize = externalStat.getBlockSize();
                totalMemory += total * blockSize;

                double free = externalStat.getAvailableBlocks();
                blockSize = externalStat.getBlockSize();
                freeMemory += free * blockSize;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        try {
            storageTotalText.setText(SizeFormatter.formatSize(totalMemory));
            storageUsedText.setText(SizeFormatter.formatSize(totalMemory - freeMemory));
            // used is the occupied fraction; e.g. 64 GB total and 16 GB free give 1 - 16/64 =
            // 0.75, shown as "75%" because the cast truncates 100 * used.
            used = (1f - (float) (freeMemory) / (float) (totalMemory));

            storageInfoText.setText(String.format(Locale.getDefault(), "%d%%", (int) (100 * used)));
            // Above 0.95 used the gauge switches to the warning colour; exactly 0.95 stays green.
            if (used > 0.95f) {
                storageProgressBar.setProgressColor(getResources().getColor(R.color.color_warning));
            } else {
                storageProgressBar.setProgressColor(getResources().getColor(R.color.color_green));
            }

            animateStorageProgress(used);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // xử lý khi animation item ROM
    private void animateStorageProgress(final float progress) {
        // Animates the bar's progress property to the target over 1500 ms. The update listener
        // writes each intermediate value, the end listener sets the exact target so the bar stops
        // on it, and the marker is set to the target before start.
        ObjectAnimator animator = ObjectAnimator.ofFloat(storageProgressBar, "progress", progress);
        animator.setDuration(1500);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                storageProgressBar.setProgress(progress);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        animator.reverse();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Float value = (Float) valueAnimator.getAnimatedValue();
                storageProgressBar.setProgress(value);
            }
        });

        storageProgressBar.setMarkerProgress(progress);
        animator.start();
    }

    // xử lý ram
    private void updateRamInfo() {

        // Fills the RAM texts from AppUtils. The percentage reaches the gauge as a fraction, e.g.
        // 72 gives 0.72, and above 90 the gauge uses the warning colour.
        int percentage = AppUtils.getUsedMemoryPercent(this);
        long total = AppUtils.getTotalMemory(this);
        long free = AppUtils.getAvailableMemory(this);

        ramInfoText.setText(String.format(Locale.getDefault(), "%d%%", percentage));
        // The free_percentage format receives the formatted free size and its unit as separate
        // arguments.
        ramFreeText.setText(String.format(getString(R.string.free_percentage), SizeFormatter.formatSize(free), SizeFormatter.getSizeUnit(free, this)));
        ramTotalText.setText(SizeFormatter.formatSize(total));

        if (percentage > 90) {
            ramProgressBar.setProgressColor(getResources().getColor(R.color.color_warning));
        } else {
            ramProgressBar.setProgressColor(getResources().getColor(R.color.color_green));
        }

        animateRamProgress((float) percentage / 100f);
    }

    // xử lý animation ram
    private void animateRamProgress(final float progress) {
        // Same 1500 ms pattern as animateStorageProgress, driving ramProgressBar.
        ObjectAnimator animator = ObjectAnimator.ofFloat(ramProgressBar, "progress", progress);
        animator.setDuration(1500);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                ramProgressBar.setProgress(progress);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        animator.reverse();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Float value = (Float) valueAnimator.getAnimatedValue();
                ramProgressBar.setProgress(value);
            }
        });

        ramProgressBar.setMarkerProgress(progress);
        animator.start();
    }

    // xử lý nhiệt độ CPU
    private void updateTemperatureInfo() {
        // The battery temperature is adjusted by getCoolingTemperature according to isCoolingDown.
        // The 60-degree warning test runs on this Celsius value before any unit conversion.
        float temp = AppUtils.getCoolingTemperature(isCoolingDown, TemperatureHolder.temperature);

        if (temp > 60) {
            cpuNoticeText.setText(R.string.temperature_high);
            cpuNoticeText.setTextColor(getResources().getColor(R.color.color_warning));
            cpuProgressBar.setProgressColor(getResources().getColor(R.color.color_warning));
        } else {
            cpuNoticeText.setText(R.string.temperature_normal);
            cpuNoticeText.setTextColor(getResources().getColor(R.color.color_text_sub_item_setting));
            cpuProgressBar.setProgressColor(getResources().getColor(R.color.color_green));
        }

        // Celsius maps 0–100 onto the gauge and Fahrenheit 0–212. For example, 35.2 °C shows
        // "35°C" at 0.352, while the same reading in Fahrenheit is 95.36, shown as "95°F" at about
        // 0.45.
        if (useCelsius) {
            cpuInfoText.setText(String.format(Locale.getDefault(), "%d°C", (int) temp));
            animateCpuProgress((float) temp / 100f);
        } else {
            float fahrenheit = 32 + temp * 1.8f;
            cpuInfoText.setText(String.format(Locale.getDefault(), "%d°F", (int) fahrenheit));
            animateCpuProgress((float) fahrenheit / 212f);
        }
    }

    private void animateCpuProgress(final float progress) {
        // Same 1500 ms pattern as animateStorageProgress, driving cpuProgressBar.
        ObjectAnimator animator = ObjectAnimator.ofFloat(cpuProgressBar, "progress", progress);
        animator.setDuration(1500);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                cpuProgressBar.setProgress(progress);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.reverse();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Float value = (Float) valueAnimator.getAnimatedValue();
                cpuProgressBar.setProgress(value);
            }
        });
        cpuProgressBar.setMarkerProgress(progress);
        animator.start();
    }

    // hỏi quyền nếu thiếu, ngược lại làm mới trạng thái rác sau 1s
    private void scheduleCleanCheck() {
        // If either permission is missing, the permission dialog is shown with the current grant
        // state and this method goes no further. With both granted, refreshJunkState runs 1000 ms
        // later.
        final boolean isEnough = AppUtils.hasUsageStatsPermission(this);
        final boolean isEnoughStorage = AppUtils.hasStoragePermission(this);

        if (!(isEnoughStorage && isEnough)) {
            new BigFilesCleaner(this).showPermissionDialog(isEnough, isEnoughStorage);
        } else {
            // set delay
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshJunkState();
                }
            }, 1000);
        }
    }

    public void refreshJunkState() {
        // Runs after permission results and from scheduleCleanCheck. With both permissions missing
        // it only shows the touch-to-clean label. Otherwise it shows the junk state unless a clean
        // happened in the last five minutes.
        final boolean isEnough = AppUtils.hasUsageStatsPermission(this);
        final boolean isEnoughStorage = AppUtils.hasStoragePermission(this);

        if (!isEnough && !isEnoughStorage) {
            cleanedFinishText.setText(R.string.touch_to_clean);
            cleanedFinishText.setVisibility(View.VISIBLE);
        } else if (!TemperatureHolder.junkCleanedRecently) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cleanManager.showJunkState();
                }
            });
        }

        // A pending flag from the junk button is consumed once and ends the chain here; otherwise
        // the overlay request follows.
        if (junkCleanPending) {
            junkCleanPending = false;
        } else {
            checkOverlayPermission();
        }
    }

    public void stopCleanAnimation() {
        // Forwards to cleanManager, which owns the junk animation.
        cleanManager.stopAnimation();
    }

    public void startCleanAnimation() {
        // Forwards to cleanManager, which owns the junk animation.
        cleanManager.startAnimation();
    }

    public void updateCleanProgress(double progress) {
        // The progress value is passed to cleanManager unchanged.
        cleanManager.updateProgress(progress);
    }

    public void updateCleanCount(int count, int max) {
        // The count and maximum are passed to cleanManager unchanged.
        cleanManager.updateCount(count, max);
    }

    // KIỂM TRA CẬP NHẬT
    public void checkForUpdate() {
        // Without network it returns after creating the dialog helper and taking the Remote Config
        // instance. Otherwise it fetches, and the completion callback pushes ad ids to adConfig
        // and picks one outcome: forced update, redirect to an installed old app, or an optional
        // update dialog.
        try {
            dialogHelper = new BigFilesCleaner(this);
            remoteConfig = FirebaseRemoteConfig.getInstance();

            if (!AppUtils.isNetworkConnected(getApplicationContext())) {
                return;
            }

            try {
                // If the lookup fails, appVersionName keeps whatever value it held before.
                appVersionName = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // fetch(3600) lets values cached within the last 3600 seconds satisfy the request. The
            // listener is tied to this activity, so it is removed if the activity stops before the
            // fetch completes.
            remoteConfig.fetch(3600).addOnCompleteListener(this, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    if (task.isSuccessful()) {
                        remoteConfig.activate();

                        updateRequired = remoteConfig.getBoolean("key_update_required");
                        updateForce = remoteConfig.getBoolean("key_update_force");
                        updateVersion = remoteConfig.getString("key_update_version");
                        updateStoreUrl = remoteConfig.getString("key_update_store_url");
                        updateContent = remoteConfig.getString("key_update_content");
                        updateBannerUri = remoteConfig.getString("key_update_banner_uri");
                        oldAppList = remoteConfig.getString("key_list_old_app");
                        boolean showStartApp = remoteConfig.getBoolean("show_start_app");

                        String startAppIDAdMob = remoteConfig.getString("ads_utils_app_am_id");
                        String mainAdIDAdMob = remoteConfig.getString("ads_utils_full_am_id");
                        String nativeAdIDAdMob = remoteConfig.getString("ads_utils_native_am_id");
                        String bannerAdIDAdMob = remoteConfig.getString("ads_utils_banner_am_id");
                        String startAppIDFAN = remoteConfig.getString("ads_utils_app_fan_id");
                        String mainAdIDFAN = remoteConfig.getString("ads_utils_full_fan_id");
                        String nativeAdIDFAN = remoteConfig.getString("ads_utils_native_fan_id");
                        String bannerAdIDFAN = remoteConfig.getString("ads_utils_banner_fan_id");

                        Log.i(logTag, "checkUpdate isShowStartApp = " + showStartApp);
                        Log.i(logTag, "checkUpdate mUpdateVersion = " + updateVersion);

                        // The ad unit ids from remote config are handed to adConfig after
                        // every successful fetch, before any update decision.
                        adConfig.updateIds(startAppIDAdMob, mainAdIDAdMob, nativeAdIDAdMob,
                                bannerAdIDAdMob, startAppIDFAN, mainAdIDFAN, nativeAdIDFAN,
                                bannerAdIDFAN, showStartApp);

                        Uri banner = null;
                        // A banner is parsed only when the value is non-empty and not the literal
                        // string "null".
                        if (!updateBannerUri.isEmpty() && !updateBannerUri.equals("null")) {
                            banner = Uri.parse(updateBannerUri);
                        }

                        // For a forced update with the package named by updateStoreUrl installed,
                        // this app's own store page opens unless that package is this app itself.
                        // A forced update without it shows the update dialog with its last
                        // argument true.
                        if (updateForce && AppUtils.isPackageInstalled(updateStoreUrl, getApplicationContext())) {
                            if (!getPackageName().equalsIgnoreCase(updateStoreUrl)) {
                                dialogHelper.openAppPage(getPackageName());
                            }
                        } else if (updateForce) {
                            dialogHelper.showUpdateDialog(updateStoreUrl, updateContent, banner, true);
                        } else {
                            if (!oldAppList.equals("null")) {
                                oldAppPackages = oldAppList.split("@");
                            }

                            // If any listed package is installed, its page opens and the optional
                            // update check is skipped.
                            if (oldAppPackages != null && isOldAppInstalled(oldAppPackages)) {
                                dialogHelper.openAppPage(matchedPackage);
                                return;
                            }

                            if (updateRequired) {
                                // The optional dialog appears when the installed version name
                                // differs from the remote one, ignoring case. Any difference
                                // counts, not only an older version.
                                if (!appVersionName.equalsIgnoreCase(updateVersion)) {
                                    dialogHelper.showUpdateDialog(updateStoreUrl, updateContent, banner, false);
                                }
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true on the first installed package in list order and stores it in matchedPackage.
     * An empty array returns false and leaves matchedPackage unchanged.
     */
    private boolean isOldAppInstalled(String[] packages) {
        for (String pkg : packages) {
            if (AppUtils.isPackageInstalled(pkg, getApplicationContext())) {
                matchedPackage = pkg;
                return true;
            }
        }
        return false;
    }

    // request permission
    private void checkOverlayPermission() {
        // Shows the overlay dialog when the permission is missing and do-not-ask-again is not
        // stored; otherwise goes straight on to the new-feature or update step.
        boolean canDrawOverlays = AppUtils.canDrawOverlays(this);
        boolean overlayDoNotAskAgain = preferences.getBoolean("KEY_STATE_REQUEST_OVERLAY_DO_NOT_ASK_AGAIN");

        if (!canDrawOverlays && !overlayDoNotAskAgain) {
            dialogHelper = new BigFilesCleaner(ActivityPhoneCleaner.this);
            dialogHelper.showOverlayDialog(false, preferences);
        } else {
            showNewFeatureOrCheckUpdate();
        }
    }

    // xử lý check update new feature
    public void showNewFeatureOrCheckUpdate() {
        // Until KEY_STATE_CHECK_NEW_FEATURE is set, the new-feature dialog is shown 500 ms later
        // in place of the update check. Once it is set, each call goes straight to checkForUpdate.
        if (!preferences.getBoolean("KEY_STATE_CHECK_NEW_FEATURE")) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialogHelper = new BigFilesCleaner(ActivityPhoneCleaner.this);
                    dialogHelper.showNewFeatureDialog(preferences);
                }
            }, 500);
        } else {
            checkForUpdate();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Code 101 is handed to cleanManager. Codes 1003 and 1004 re-check storage permission
            // and either request WRITE_EXTERNAL_STORAGE under 1003 or refresh the junk state.
            // Other codes, including 1 from the feature screens, do nothing here.
            if (requestCode == 101) {
                cleanManager.onResultCode(requestCode);
            }

            if (requestCode == 1004 || requestCode == 1003) {
                boolean isEnoughPermission = AppUtils.hasStoragePermission(getApplicationContext());

                if (!isEnoughPermission) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1003);
                } else {
                    refreshJunkState();
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any permission result, granted or not and whatever its request code, refreshes the junk
        // state.
        refreshJunkState();
    }

    /**
     * One-shot flag: the next onResume runs showNewFeatureOrCheckUpdate, even while the dashboard
     * is not yet visible.
     */
    public void markResumeCheckPending() {
        resumeCheckPending = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, before the visibility gate.
        mainAdManager.resume();

        // Handled before the isVisible check, so the flag is consumed even on resumes before the
        // first ad callback.
        if (resumeCheckPending) {
            resumeCheckPending = false;
            showNewFeatureOrCheckUpdate();
        }

        if (!isVisible) {
            return;
        }

        try {
            applyLocale();

            useCelsius = preferences.getBoolean("KEY_SETTING_TEMP_UNIT_CELSIUS");
            float coolDownTime = preferences.getFloat("COLUMN_TIME_COOL_DOWN");
            // The cool-down time is stored as a float; within 300000 ms of it the CPU reading
            // counts as cooling down. E.g. two minutes after a cool-down isCoolingDown is true,
            // and six minutes after it is false.
            double timeSinceCooling = System.currentTimeMillis() - (double) coolDownTime;

            if (timeSinceCooling > 5 * 60 * 1000) {
                isCoolingDown = false;
            } else {
                isCoolingDown = true;
            }

            // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the latest
            // battery intent at once and the gauges refresh immediately, then again on each
            // battery update.
            IntentFilter intentfilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

            if (batteryReceiver == null) {
                batteryReceiver = new BroadcastReceiver() {
                    public void onReceive(Context context, Intent intent) {
                        try {
                            if (context == null || intent == null) {
                                return;
                            }

                            String intentAction = intent.getAction();

                            if (intentAction == null || intent.getAction() == null) {
                                return;
                            }

                            if (intent.getAction().equalsIgnoreCase(Intent.ACTION_BATTERY_CHANGED)) {
                                // The temperature extra is in tenths of a degree Celsius, e.g. 352
                                // becomes 35.2; a missing extra gives 0. Storage, RAM and CPU are
                                // all refreshed on the same broadcast.
                                TemperatureHolder.temperature = intent.getIntExtra("temperature", 0) / 10f;

                                // update storage
                                updateStorageInfo();

                                // update ram
                                updateRamInfo();

                                //update temp cpu
                                updateTemperatureInfo();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
            }

            // Registered on every visible resume; onPause unregisters it under the same isVisible
            // test.
            registerReceiver(batteryReceiver, intentfilter);

            boolean adEnabled = !AppUtils.shouldShowPermissionPrompt(this);
            // Native ads are hidden while the permission prompt should show, matching the gate in
            // loadNativeAd.
            if (!adEnabled) {
                if (nativeAdView != null) {
                    nativeAdView.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Skipped while not visible, since onResume registers the receiver only after isVisible is
        // true. The catch covers unregistering a receiver that is not registered.
        if (!isVisible) {
            return;
        }
        try {
            unregisterReceiver(batteryReceiver);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Closes and clears preferences, releases cleanManager and clears cache directories, then
        // requests a GC and ends this process through killProcess on its own pid.
        super.onDestroy();
        try {
            if (preferences != null) {
                preferences.close();
                preferences = null;
            }

            cleanManager.release();

            clearAppCache();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // release memory
        Runtime.getRuntime().gc();

        int pid = android.os.Process.myPid();
        android.os.Process.killProcess(pid);
    }

    /**
     * Deletes the "cache" entry under the app's data directory (the parent of getCacheDir) through
     * AppUtils.deleteFile. Then it deletes each direct entry of the external cache directory and
     * that directory itself.
     */
    public void clearAppCache() {
        File cacheDir = getCacheDir();

        if (cacheDir != null && cacheDir.getParent() != null) {
            File applicationDir = new File(cacheDir.getParent());
            if (applicationDir.exists()) {
                String[] fileNames = applicationDir.list();
                if (fileNames == null) {
                    return;
                }

                for (String fileName : fileNames) {
                    if (fileName.equals("cache")) {
                        File cacheFileAndroid = new File(applicationDir, fileName);
                        AppUtils.deleteFile(cacheFileAndroid);
                    }
                }
            }

            // clear method 2
            File file = getExternalCacheDir();
            if (file != null && file.listFiles() != null) {
                File[] list = file.listFiles();
                for (File file1 : list) {
                    if (file1 != null) {
                        file1.delete();
                    }
                }
                file.delete();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored before the dashboard is visible, after exit has started, and while
        // cleanManager is busy.
        if (!isVisible) {
            return;
        }

        if (exitRequested) {
            return;
        }

        if (cleanManager.isBusy()) {
            return;
        }

        // With network up and the rate dialog not recorded as shown, each back press opens the
        // rate dialog. Otherwise a second press within 1000 ms exits: presses at 0 ms and 800 ms
        // exit, while presses at 0 ms and 1200 ms show the toast twice.
        if (AppUtils.isNetworkConnected(getApplicationContext()) && !preferences.getBoolean("KEY_STATE_SHOW_RATE_DIALOG")) {
            dialogHelper = new BigFilesCleaner(this);
            dialogHelper.showRateDialog(true, preferences);
        } else if (lastBackPressTime + 1000 > System.currentTimeMillis()) {
            exitApp();
        } else {
            Toast.makeText(getApplicationContext(), R.string.press_once_again_to_exit, Toast.LENGTH_LONG).show();
        }

        // Updated on every press that gets past the guards, including presses that open the rate
        // dialog.
        lastBackPressTime = System.currentTimeMillis();
    }

    public void exitApp() {
        try {
            // The flag is set before the handler runs, so repeated calls and later back presses do
            // nothing.
            if (!exitRequested) {
                exitRequested = true;
                exitHandler.handleExit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadInterstitialAd() {

        try {
            // The interstitial is created only with network up and ads allowed; otherwise
            // interstitialAd keeps its previous value.
            if (AppUtils.isNetworkConnected(this) && !AppUtils.shouldShowPermissionPrompt(this)) {
                interstitialAd = new AdLoader(this, adConfig, true, true, true, true, logTag);

                // After the callback is set no load is started here; the first ad is loaded only
                // by the reloads in onAdClosed and onAdFailed.
                interstitialAd.setCallback(new AdLoader.AdCallback() {
                    @Override
                    public void onAdLoaded() {
                    }

                    // mở màn hình đang chờ rồi tải lại quảng cáo
                    @Override
                    public void onAdClosed() {
                        // Opens the screen recorded in pendingAdAction by the tap that showed the
                        // ad, then loads the next ad so a later third tap can show one.
                        switch (pendingAdAction) {
                            case modeBattery:
                                openBatteryActivity();
                                break;
                            case modeAppsManage:
                                openAppsManagerActivity();
                                break;
                            case modeDeviceInfo:
                                openDeviceInfoActivity();
                                break;
                            case modeAntiTheft:
                                openAntiTheftActivity();
                                break;
                        }

                        if (interstitialAd != null) {
                            interstitialAd.load();
                        }
                    }

                    @Override
                    public void onAdFailed() {
                        // A failed load triggers another load straight away.
                        if (interstitialAd != null) {
                            interstitialAd.load();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (VerifyError e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by the battery, apps manager, device info and anti-theft buttons; reset to 0 when a
     * tap finds it at 3 or more.
     */
    private int adClickCounter = 0;
    private int adClickThreshold = 3;

    /**
     * These must stay final with constant initializers because the switch in the ad callback's
     * onAdClosed needs compile-time constants as case labels.
     */
    private final int modeBattery = 0;
    private final int modeAppsManage = 1;
    private final int modeDeviceInfo = 2;
    private final int modeAntiTheft = 3;

    /**
     * Overwritten just before each interstitial is shown; the default matters only if the ad
     * closes without such a tap.
     */
    private int pendingAdAction = modeBattery;

    /**
     * Each open method is used both by the direct tap path and by the interstitial's onAdClosed,
     * so both paths start the screen the same way.
     */
    private void openBatteryActivity() {
        Intent batteryIntent = new Intent(getApplicationContext(), ActivityBattery.class);
        startActivity(batteryIntent);
        overridePendingTransition(R.anim.anim_activity_enter, R.anim.anim_nothing);
    }

    private void openAppsManagerActivity() {
        Intent appManagerIntent = new Intent(getApplicationContext(), AppsManagerActivity.class);
        startActivity(appManagerIntent);
        overridePendingTransition(R.anim.anim_activity_enter, R.anim.anim_nothing);
    }

    private void openDeviceInfoActivity() {
        Intent deviceIntent = new Intent(getApplicationContext(), ActivityDeviceInformation.class);
        startActivity(deviceIntent);
        overridePendingTransition(R.anim.anim_activity_enter, R.anim.anim_nothing);
    }

    private void openAntiTheftActivity() {
        Intent antiTheftIntent = new Intent(getApplicationContext(), ActivityAntiTheft.class);
        // The anti-theft screen is started with FLAG_ACTIVITY_NEW_TASK and ANTI_THEFT_MODE set to
        // 1.
        antiTheftIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        antiTheftIntent.putExtra("ANTI_THEFT_MODE", 1);
        startActivity(antiTheftIntent);
        overridePendingTransition(R.anim.anim_activity_enter, R.anim.anim_nothing);
    }
}
