/*
 * Builds a device overview screen that shows RAM and storage use, per-category storage sizes,
 * hardware, display and camera details, battery type and temperature, and icons of up to six
 * recently used apps. Hardware details are rebuilt on every onResume, and RAM and storage figures
 * refresh every 2 seconds until onPause. The category scanners run only once both usage-stats and
 * storage access are granted, and scanFlag stops a second scan until releaseScanners clears it.
 * Battery data comes from a receiver registered between onStart and onStop. Buttons store a target
 * in pendingTarget, and performPendingAction opens that target after an interstitial or a 200 ms
 * delay.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging.activity;

import ads.BaseAdActivity;

import ads2.AdmobManager;

import app.bellafen.BatteryDatabase;

import app.query.UsageStatsCollector;

import app.scan.AppCacheSizer;
import app.scan.ArchiveSizeScanner;
import app.scan.DocumentSizeScanner;
import app.scan.FileSizeScanner;
import app.scan.MediaSizeScanner;
import app.scan.PackageSizeCalculator;

import app.util.AppDialogs;
import app.util.AppUtils;
import app.util.CpuInfo;
import app.util.FontManager;
import app.util.SizeFormatter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.safedk.android.utils.Logger;

import app.model.AppUsageInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;
import mirilio.phonecleaner.batterydoctor.fastcharging.battery.ActivityBatteryMonitor;
import mirilio.phonecleaner.batterydoctor.fastcharging.filemanage.ActivityFileManage;

/**
 * Device-info & system overview screen.
 */
public class ActivityDeviceInformation extends BaseAdActivity {

    /**
     * Logs a fixed call-trace message through Logger, then starts the intent. A null intent is
     * dropped silently rather than passed on. The open* helpers below launch every screen through
     * this method.
     */
    public static void startActivityChecked(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) return;
        context.startActivity(intent);
    }

    /** Battery temperature in degrees Celsius. */
    public float batteryTemperature = 0f;

    // ================================================================
    //  Constants
    // ================================================================

    private static final int TARGET_CLEAN = 1;
    /**
     * These target codes are stored in pendingTarget by openTargetScreen and matched in
     * performPendingAction. pendingTarget starts at -1, which matches no case, so nothing opens
     * until a button sets a code.
     */
    private static final int TARGET_APP_USAGE = 2;
    private static final int TARGET_BATTERY_MONITOR = 3;
    private static final int TARGET_CPU_MONITOR = 4;

    // ================================================================
    //  Views
    // ================================================================

    private TextView ramTotalText;
    /**
     * RAM widgets are written by updateStorageInfo on each 2-second tick, and the text turns the
     * warning colour above 84 percent.
     */
    private TextView ramPercentText;
    private TextView ramUsedText;
    private RoundCornerProgressBar memoryProgressBar;
    /**
     * Storage widgets are filled in the same pass as the RAM ones. The percentage is derived from
     * total and available storage.
     */
    private TextView storageTotalText;
    private TextView storagePercentText;
    private TextView storageUsedText;
    private RoundCornerProgressBar storageProgressBar;

    /**
     * These five category labels are reset to a zero size by resetStorageViews and then
     * overwritten by the scanner callbacks as results arrive.
     */
    private TextView imageSizeText;
    private TextView videoSizeText;
    private TextView audioSizeText;
    private TextView documentSizeText;
    private TextView appSizeText;

    /**
     * These device-detail labels are filled by updateDeviceInfo each time the screen resumes.
     */
    private TextView modelText;
    private TextView clockRangeText;
    private TextView deviceModelText;
    private TextView manufacturerText;
    private TextView screenSizeText;
    private TextView resolutionText;
    private TextView screenDensityText;
    private TextView refreshRateText;
    private TextView androidVersionText;
    private TextView apiText;
    private TextView uptimeText;
    private TextView securityLevelText;
    private TextView rootAccessText;
    private TextView productText;
    private TextView frontCameraText;
    private TextView rearCameraText;
    /**
     * batteryTypeText receives the technology string from the battery broadcast, not from
     * updateDeviceInfo.
     */
    private TextView batteryTypeText;
    private TextView tempValueText;
    /**
     * In the temperature bar, updateTempBar stretches the progress view to the background's width
     * and sizes the thumb to the temperature fraction of that width.
     */
    private View tempBgView;
    private View tempProgressView;
    private View tempThumbView;

    /**
     * The permission prompt area is shown while usage-stats or storage access is missing and
     * hidden once a scan can start.
     */
    private View storageDetailView;

    /**
     * The six icon slots are filled in order by updateUsageIcons from the sorted usage list.
     */
    private ImageView appIcon1;
    private ImageView appIcon2;
    private ImageView appIcon3;
    private ImageView appIcon4;
    private ImageView appIcon5;
    private ImageView appIcon6;
    /**
     * Each row starts INVISIBLE, which keeps its layout space, and becomes visible only when
     * updateUsageIcons finds a valid entry for it.
     */
    private View usageApp1View;
    private View usageApp2View;
    private View usageApp3View;
    private View usageApp4View;
    private View usageApp5View;
    private View usageApp6View;

    /**
     * rescanView is shown instead of the loading animation when usage-stats access is missing.
     * usageLoadingView plays until the loader posts its result.
     */
    private View rescanView;
    private LottieAnimationView usageLoadingView;

    // ================================================================
    //  Permission launchers (use modern ActivityResult API)
    // ================================================================

    private final ActivityResultLauncher storagePermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                    this::onPermissionResult);

    /**
     * This launcher is used for the all-files-access settings screens. Whatever the outcome, its
     * callback calls refreshStorageData, which checks the permissions again itself.
     */
    private final ActivityResultLauncher manageStorageLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    this::onManageStorageResult);

    /**
     * This launcher is handed to the permission dialog. Its callback checks storage access again
     * and, if access is still missing, moves on to the settings screen or the runtime request.
     */
    public final ActivityResultLauncher settingsLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    this::onAllFilesAccessResult);

    /** True while an interstitial ad is being shown; blocks back navigation. */
    boolean adShowing;

    /** True once app usage loading has been started. */
    private boolean usageLoadingStarted;

    /** Screen to open once the ad flow finishes. */
    private int pendingTarget = -1;

    // Anti-double-tap
    private long lastClickTime = 0;
    /**
     * A click is ignored if it comes within 500 ms of the last accepted click. lastClickTime
     * starts at 0, so the first tap always passes. For example, taps at t=1000 and t=1300 leave
     * only the first accepted, and a tap at t=1600 is accepted again.
     */
    private static final long CLICK_INTERVAL_MS = 500L;

    // Storage background work
    private ArchiveSizeScanner imageSizeScanner;
    private MediaSizeScanner videoSizeScanner;
    private FileSizeScanner audioSizeScanner;
    private DocumentSizeScanner documentSizeScanner;
    private AppCacheSizer appSizeScanner;
    /**
     * appSizeValue and cacheSizeValue hold the latest totals from their two scanners. Each
     * callback writes the sum to appSizeText, so the label is correct whichever result arrives
     * last; for example, 300 MB of packages plus 50 MB of cache shows 350 MB.
     */
    private long cacheSizeValue;
    private long appSizeValue;
    /**
     * The cache scanner is created lazily in refreshStorageData and released in releaseScanners
     * like the others.
     */
    private PackageSizeCalculator cacheSizeScanner;

    /** Prevent concurrent scans. */
    private boolean scanFlag;

    /** True when returning from ActivityFileManage - triggers re-scan on resume. */
    private boolean returnFromFileManager;

    /**
     * Defaults to Celsius and is overwritten in onCreate from the stored temperature-unit setting.
     */
    private boolean useCelsius = true;

    // Loads recently used apps in the background.
    private AppUsageLoader usageLoader;

    // Periodic RAM / storage refresh
    private Handler usageHandler;
    /**
     * The runnable re-posts itself every 2000 ms. It is created in initUsageHandler, posted in
     * onResume and removed in onPause.
     */
    private Runnable usageRefreshRunnable;

    // Delayed run of the pending action
    private Handler actionHandler;
    /**
     * One shared runnable instance, posted with a 200 ms delay by scheduleUsageRefresh, runs
     * performPendingAction for whatever target is pending at that moment.
     */
    Runnable pendingActionRunnable = this::performPendingAction;

    // ================================================================
    //  Core services
    // ================================================================

    private BatteryDatabase settingsStore;
    /**
     * FontManager must exist before AppDialogs is built, because onCreate passes it into the
     * dialog helper.
     */
    private FontManager textStyler;
    private AppDialogs dialogs;

    // ================================================================
    //  Click listener (single shared OnClickListener)
    // ================================================================

    View.OnClickListener clickListener = new View.OnClickListener() {
        // A single listener serves every navigation button on the screen. The button's view id
        // selects the target screen.
        @Override
        public void onClick(View v) {
            // The debounce is checked before any dispatch, so a rapid second tap cannot queue a
            // second ad or screen launch.
            if (System.currentTimeMillis() - lastClickTime < CLICK_INTERVAL_MS) return;
            lastClickTime = System.currentTimeMillis();

            switch (v.getId()) {
                case R.id.btn_back:
                    // Back closes the screen only while no interstitial is showing.
                    finishIfIdle();
                    break;
                case R.id.btn_clean:
                    openTargetScreen(TARGET_CLEAN);
                    break;
                case R.id.btn_app_usage:
                // The app-usage button and all six per-app stop buttons lead to the same
                // running-apps target.
                case R.id.btn_app_stop_1:
                case R.id.btn_app_stop_2:
                case R.id.btn_app_stop_3:
                case R.id.btn_app_stop_4:
                case R.id.btn_app_stop_5:
                case R.id.btn_app_stop_6:
                    openTargetScreen(TARGET_APP_USAGE);
                    break;
                case R.id.btn_battery_monitor:
                    openTargetScreen(TARGET_BATTERY_MONITOR);
                    break;
                case R.id.btn_cpu_monitor:
                    openTargetScreen(TARGET_CPU_MONITOR);
                    break;
            }
        }
    };

    // ================================================================
    //  Permission launcher callbacks
    // ================================================================

    private void onAllFilesAccessResult(ActivityResult result) {
        // The ActivityResult itself is ignored; storage access is checked again instead.
        if (!AppUtils.hasStoragePermission(getApplicationContext())) {
            // On API 30 and later, opens the all-files-access settings for this package. If
            // launching that screen throws, it falls back to the general all-files-access list
            // without package data.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                try {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                    intent.addCategory("android.intent.category.DEFAULT");
                    intent.setData(Uri.parse(String.format("package:%s", getApplicationContext().getPackageName())));
                    manageStorageLauncher.launch(intent);
                } catch (Exception e) {
                    Intent intent2 = new Intent();
                    intent2.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                    manageStorageLauncher.launch(intent2);
                }
            } else {
                // Before API 30, the runtime write-storage permission is requested instead.
                storagePermissionLauncher.launch(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        } else {
            // Access is already granted, so the category scan starts at once.
            refreshStorageData();
        }
    }

    /**
     * The granted flag is ignored. refreshStorageData checks both permissions again and shows the
     * prompt area if either is still missing.
     */
    private void onPermissionResult(Boolean isGranted) {
        refreshStorageData();
    }

    private void onManageStorageResult(ActivityResult result) {
        refreshStorageData();
    }

    // ================================================================
    //  Ad flow delegate callbacks
    // ================================================================

    private void performPendingAction() {
        // adShowing is cleared before the switch, so back navigation works again even when
        // pendingTarget matches no case.
        adShowing = false;
        switch (pendingTarget) {
            case TARGET_CPU_MONITOR: openCpuMonitor(); break;
            case TARGET_BATTERY_MONITOR: openBatteryMonitor(); break;
            case TARGET_CLEAN: openFileManager(); break;
            case TARGET_APP_USAGE: openRunningApps(); break;
        }
    }

    /**
     * Records a screen view with AdmobManager, then opens the running-apps screen with the
     * back-to-home extra set to false.
     */
    private void openRunningApps() {
        AdmobManager.getInstance().countScreenShown();
        Intent intent = new Intent(getApplicationContext(), ActivityRunningApps.class);
        intent.putExtra("EXTRA_IS_CAN_CALL_BACK_HOME", false);
        startActivityChecked(ActivityDeviceInformation.this, intent);
        overridePendingTransition(R.anim.anim_activity_enter, R.anim.anim_nothing);
    }

    /**
     * Opens the CPU monitor with the same screen count, extra and enter animation as the other
     * monitor targets.
     */
    private void openCpuMonitor() {
        AdmobManager.getInstance().countScreenShown();
        Intent intent = new Intent(getApplicationContext(), ActivityCPUMonitor.class);
        intent.putExtra("EXTRA_IS_CAN_CALL_BACK_HOME", false);
        startActivityChecked(ActivityDeviceInformation.this, intent);
        overridePendingTransition(R.anim.anim_activity_enter, R.anim.anim_nothing);
    }

    /**
     * Sets returnFromFileManager before launching, so the next onResume resets the category sizes
     * and scans again. This is the only target that skips the AdmobManager screen count.
     */
    private void openFileManager() {
        returnFromFileManager = true;
        startActivityChecked(ActivityDeviceInformation.this, new Intent(getApplicationContext(), ActivityFileManage.class));
        overridePendingTransition(R.anim.anim_activity_enter, R.anim.anim_nothing);
    }

    /**
     * Opens the battery monitor with the same screen count and extra as the other targets.
     */
    private void openBatteryMonitor() {
        AdmobManager.getInstance().countScreenShown();
        Intent intent = new Intent(getApplicationContext(), ActivityBatteryMonitor.class);
        intent.putExtra("EXTRA_IS_CAN_CALL_BACK_HOME", false);
        startActivityChecked(ActivityDeviceInformation.this, intent);
        overridePendingTransition(R.anim.anim_activity_enter, R.anim.anim_nothing);
    }

    // ================================================================
    //  Setup helpers
    // ================================================================

    private void initUsageHandler() {
        // Uses a Handler bound to the calling thread's looper; onCreate runs on the main thread,
        // so the views are updated there.
        usageHandler = new Handler();
        usageRefreshRunnable = new Runnable() {
            @Override
            public void run() {
                // If updateStorageInfo throws, the exception is swallowed and the re-post is
                // skipped, so refreshing stops until the next onResume posts the runnable again.
                try {
                    updateStorageInfo();
                    usageHandler.postDelayed(this, 2000);
                } catch (Exception e) {
                }
            }
        };
    }

    /**
     * Cancels any running scanners first, which also clears scanFlag, so a rescan can begin. It
     * then shows a zero size in every category label.
     */
    private void resetStorageViews() {
        releaseScanners();
        imageSizeText.setText(SizeFormatter.formatSizeWithUnit(0.0, getApplicationContext()));
        videoSizeText.setText(SizeFormatter.formatSizeWithUnit(0.0, getApplicationContext()));
        audioSizeText.setText(SizeFormatter.formatSizeWithUnit(0.0, getApplicationContext()));
        documentSizeText.setText(SizeFormatter.formatSizeWithUnit(0.0, getApplicationContext()));
        appSizeText.setText(SizeFormatter.formatSizeWithUnit(0.0, getApplicationContext()));
        boolean hasUsageAccess = AppUtils.hasUsageStatsPermissionCompat(this);
        boolean hasStorageAccess = AppUtils.hasStoragePermission(this);
        // The scan starts only when both accesses are present; otherwise the prompt area stays
        // visible for the user to grant them.
        if (hasUsageAccess && hasStorageAccess) {
            storageDetailView.setVisibility(View.GONE);
            refreshStorageData();
        } else {
            storageDetailView.setVisibility(View.VISIBLE);
        }
    }

    // ================================================================
    //  View initialization
    // ================================================================

    private void initViews() {
        // Both native ad cards are hidden while the permission prompt should show. Nothing happens
        // unless both cards exist in the layout.
        View adCard = findViewById(R.id.card_native_ad);
        View adCard2 = findViewById(R.id.card_native_ad_2);
        if (adCard != null && adCard2 != null) {
            boolean showPermission = AppUtils.shouldShowPermissionPrompt(this);
            if (showPermission) {
                adCard.setVisibility(View.GONE);
                adCard2.setVisibility(View.GONE);
            }
        }

        // Back and clean share clickListener and so share its 500 ms debounce.
        findViewById(R.id.btn_back).setOnClickListener(clickListener);
        findViewById(R.id.btn_clean).setOnClickListener(clickListener);

        // Memory section
        ramTotalText = findViewById(R.id.tv_ram_total_value);
        ramPercentText = findViewById(R.id.tv_ram_used_percent);
        ramUsedText = findViewById(R.id.tv_ram_used_value);
        memoryProgressBar = findViewById(R.id.prg_memory_info);

        // Storage section
        storageTotalText = findViewById(R.id.tv_storage_total_value);
        storagePercentText = findViewById(R.id.tv_storage_used_percent);
        storageUsedText = findViewById(R.id.tv_storage_used_value);
        storageProgressBar = findViewById(R.id.prg_storage_info);

        // Device info
        modelText = findViewById(R.id.tv_model);
        clockRangeText = findViewById(R.id.tv_clock_range);
        deviceModelText = findViewById(R.id.tv_device_model_value);
        manufacturerText = findViewById(R.id.tv_manufacturer_value);
        screenSizeText = findViewById(R.id.tv_screen_size_value);
        resolutionText = findViewById(R.id.tv_resolution_value);
        refreshRateText = findViewById(R.id.tv_refresh_rate_value);
        screenDensityText = findViewById(R.id.tv_screen_density_value);
        androidVersionText = findViewById(R.id.tv_android_version_value);
        apiText = findViewById(R.id.tv_api_value);
        frontCameraText = findViewById(R.id.tv_front_camera_value);
        rearCameraText = findViewById(R.id.tv_rear_camera_value);
        uptimeText = findViewById(R.id.tv_system_uptime_value);
        securityLevelText = findViewById(R.id.tv_security_path_level_value);
        rootAccessText = findViewById(R.id.tv_root_access_value);
        productText = findViewById(R.id.tv_product_value);
        batteryTypeText = findViewById(R.id.tv_battery_type);

        // Battery section
        findViewById(R.id.btn_battery_monitor).setOnClickListener(clickListener);
        findViewById(R.id.btn_cpu_monitor).setOnClickListener(clickListener);
        findViewById(R.id.btn_app_usage).setOnClickListener(clickListener);
        tempBgView = findViewById(R.id.view_bg_prg_battery_temp_info);
        tempProgressView = findViewById(R.id.view_prg_battery_temp_info);
        tempThumbView = findViewById(R.id.thumb_prg_battery_temp_info);
        tempValueText = findViewById(R.id.tv_temp_battery_value);

        // Storage detail section
        storageDetailView = findViewById(R.id.view_storage_detail_info);
        imageSizeText = findViewById(R.id.tv_type_image_size);
        videoSizeText = findViewById(R.id.tv_type_video_size);
        audioSizeText = findViewById(R.id.tv_type_audio_size);
        documentSizeText = findViewById(R.id.tv_type_document_size);
        appSizeText = findViewById(R.id.tv_type_app_size);
        // The storage rescan button opens the permission dialog through rescanStorage rather than
        // scanning directly.
        findViewById(R.id.btn_renew_scan_storage).setOnClickListener(v -> rescanStorage(v));

        // Runs last, because it starts usage loading, which uses rescanView and usageLoadingView
        // assigned inside it.
        initAppUsageViews();
    }

    private void initAppUsageViews() {
        // Both views must be assigned before startAppUsageLoading runs at the end of this method.
        rescanView = findViewById(R.id.view_btn_app_usage_rescan);
        usageLoadingView = findViewById(R.id.view_loading_app_usage);

        // App usage rows
        usageApp1View = findViewById(R.id.view_usage_app_1);
        usageApp2View = findViewById(R.id.view_usage_app_2);
        usageApp3View = findViewById(R.id.view_usage_app_3);
        usageApp4View = findViewById(R.id.view_usage_app_4);
        usageApp5View = findViewById(R.id.view_usage_app_5);
        usageApp6View = findViewById(R.id.view_usage_app_6);

        // Hide initially
        usageApp1View.setVisibility(View.INVISIBLE);
        usageApp2View.setVisibility(View.INVISIBLE);
        usageApp3View.setVisibility(View.INVISIBLE);
        usageApp4View.setVisibility(View.INVISIBLE);
        usageApp5View.setVisibility(View.INVISIBLE);
        usageApp6View.setVisibility(View.INVISIBLE);

        // Avatar icon ImageViews
        appIcon1 = findViewById(R.id.img_icon_app_1);
        appIcon2 = findViewById(R.id.img_icon_app_2);
        appIcon3 = findViewById(R.id.img_icon_app_3);
        appIcon4 = findViewById(R.id.img_icon_app_4);
        appIcon5 = findViewById(R.id.img_icon_app_5);
        appIcon6 = findViewById(R.id.img_icon_app_6);

        // Stop buttons click → open RunningApps
        FrameLayout stopBtn1 = findViewById(R.id.btn_app_stop_1);
        FrameLayout stopBtn2 = findViewById(R.id.btn_app_stop_2);
        FrameLayout stopBtn3 = findViewById(R.id.btn_app_stop_3);
        FrameLayout stopBtn4 = findViewById(R.id.btn_app_stop_4);
        FrameLayout stopBtn5 = findViewById(R.id.btn_app_stop_5);
        FrameLayout stopBtn6 = findViewById(R.id.btn_app_stop_6);
        stopBtn1.setOnClickListener(clickListener);
        stopBtn2.setOnClickListener(clickListener);
        stopBtn3.setOnClickListener(clickListener);
        stopBtn4.setOnClickListener(clickListener);
        stopBtn5.setOnClickListener(clickListener);
        stopBtn6.setOnClickListener(clickListener);

        // Rescan button → request permissions
        FrameLayout rescanAppUsageBtn = findViewById(R.id.btn_renew_scan_app_usage);
        // The usage rescan button opens the permission dialog, whose results lead back to
        // refreshStorageData, which also restarts usage loading.
        rescanAppUsageBtn.setOnClickListener(this::rescanAppUsage);

        // Start loading app usage
        startAppUsageLoading();
    }

    // ================================================================
    //  Hardware info loaders
    // ================================================================

    public boolean isRooted() {
        // Tries to start the su binary. If the process starts, it is destroyed immediately and the
        // method returns true; an IOException, such as the binary not being found, gives false.
        // Other exception types are not caught here. The check runs on the main thread on every
        // resume.
        try {
            Process process = Runtime.getRuntime().exec("su");
            process.destroy();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Checks each camera id, grouping cameras by LENS_FACING as front or back and writing each
     * camera's largest JPEG output size as one line. Cameras facing any other way are skipped.
     */
    public void loadCameraInfo() {
        StringBuilder front = new StringBuilder();
        StringBuilder rear = new StringBuilder();
        try {
            CameraManager cameraManager = (CameraManager) getSystemService(CAMERA_SERVICE);
            for (String id: cameraManager.getCameraIdList()) {
                try {
                    CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(id);
                    StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                    Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                    Size[] sizes = map != null ? map.getOutputSizes(ImageFormat.JPEG) : null;
                    // A null LENS_FACING fails when unboxed for the comparison, and the per-camera
                    // catch skips that camera while the others continue.
                    if (facing == CameraCharacteristics.LENS_FACING_FRONT) {
                        // A line separator is added before every entry after the first, so two
                        // rear cameras give two lines.
                        if (front.length() > 0) front.append(System.lineSeparator());
                        if (sizes != null) front.append(largestResolutionText(sizes));
                    } else if (facing == CameraCharacteristics.LENS_FACING_BACK) {
                        if (rear.length() > 0) rear.append(System.lineSeparator());
                        if (sizes != null) rear.append(largestResolutionText(sizes));
                    }
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
        // Both labels are always set, and they are empty if the camera service or its id list
        // threw.
        frontCameraText.setText(front);
        rearCameraText.setText(rear);
    }

    /**
     * Converts pixel count to megapixels with one decimal place; for example, 4000x3000 is
     * 12,000,000 pixels, shown as "12.0 MP". Locale.US fixes the decimal point regardless of
     * device locale.
     */
    private String formatMegapixels(Size size) {
        float megapixels = (size.getWidth() * size.getHeight()) / 1000000f;
        return (new StringBuilder()).append(String.format(Locale.US, "%.1f", new Object[]{ Float.valueOf(megapixels) })).append(" MP").toString();
    }

    /**
     * Returns the size with the largest pixel area, and on a tie the earlier size wins. For
     * [1920x1080, 4000x3000, 4000x2250] the result is "12.0 MP". The array must be non-empty; an
     * empty one throws, and the caller's per-camera catch absorbs it.
     */
    private String largestResolutionText(Size[] sizes) {
        String result = formatMegapixels(sizes[0]);
        int largestPixels = sizes[0].getHeight() * sizes[0].getWidth();
        for (Size s: sizes) {
            int pixels = s.getHeight() * s.getWidth();
            if (pixels > largestPixels) {
                largestPixels = pixels;
                result = formatMegapixels(s);
            }
        }
        return result;
    }

    private void updateDeviceInfo() {
        String socModel = AppUtils.getSocModel();
        // Falls back to the chipset name when the SoC model string is empty. getSocModel must not
        // return null, or isEmpty throws.
        socModel = socModel.isEmpty() ? AppUtils.getChipsetName() : socModel;
        modelText.setText(socModel);
        clockRangeText.setText(CpuInfo.getClockRange());
        deviceModelText.setText(AppUtils.getDeviceModel());
        manufacturerText.setText(AppUtils.getDeviceManufacturer());
        double screenInches = AppUtils.getScreenDiagonalInches(this);
        screenSizeText.setText(String.format(Locale.getDefault(), "%.2f Inch", new Object[]{ Double.valueOf(screenInches) }));

        // The metrics are read only for the density factor, while the pixel size comes from
        // getRealSize, which counts the system bars.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        float density = metrics.density;
        Display d = getWindow().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        d.getRealSize(size);
        int width = size.x;
        int height = size.y;

        resolutionText.setText(String.format(Locale.getDefault(), "%d x %d Pixels", new Object[]{ Integer.valueOf(width), Integer.valueOf(height) }));
        // Divides pixels by the density factor and truncates. For example, 1080x2400 at density
        // 2.75 gives 392.7 and 872.7, shown as "392dpi x 872dpi".
        screenDensityText.setText(String.format(Locale.getDefault(), "%ddpi x %ddpi", new Object[]{
                Integer.valueOf((int) (width / density)), Integer.valueOf((int)(height / density))}));
        androidVersionText.setText("Android " + Build.VERSION.RELEASE);
        apiText.setText("API " + Build.VERSION.SDK_INT);
        // The refresh rate is truncated to an integer, so 59.94 Hz shows as "59Hz".
        refreshRateText.setText(((int)d.getRefreshRate()) + "Hz");

        // Converts time since boot, including deep sleep, into whole minutes and splits it into
        // hours and minutes. For example, 200,000,000 ms is 3333 minutes, shown as "55h : 33m".
        long uptime = SystemClock.elapsedRealtime() / 1000 / 60;
        uptimeText.setText(String.format(Locale.getDefault(), "%dh : %02dm", new Object[]{ Long.valueOf(uptime / 60), Long.valueOf(uptime % 60) }));
        securityLevelText.setText(Build.VERSION.SECURITY_PATCH);
        // The su probe runs again on every resume as part of this refresh.
        rootAccessText.setText(isRooted() ? "YES" : "NO");
        productText.setText(AppUtils.getDeviceCodename());
        loadCameraInfo();
    }

    // ================================================================
    //  Storage scanner delegate callbacks (updateXxx)
    // ================================================================

    private void updateImageSize(long imageSizeBytes, long numberOfimage) {
        // The item count is ignored. requestLayout lets the label resize when the formatted text
        // gets longer.
        imageSizeText.setText(SizeFormatter.formatSizeWithUnit(imageSizeBytes, getApplicationContext()));
        imageSizeText.requestLayout();
    }

    private void updateVideoSize(long videoSizeBytes, long numberOfVideo) {
        videoSizeText.setText(SizeFormatter.formatSizeWithUnit(videoSizeBytes, getApplicationContext()));
        videoSizeText.requestLayout();
    }

    private void updateAudioSize(long audioSizeBytes, long numberOfFileAudio) {
        audioSizeText.setText(SizeFormatter.formatSizeWithUnit(audioSizeBytes, getApplicationContext()));
        audioSizeText.requestLayout();
    }

    private void updateDocumentSize(long documentSizeBytes, long numberOfDocument) {
        documentSizeText.setText(SizeFormatter.formatSizeWithUnit(documentSizeBytes, getApplicationContext()));
        documentSizeText.requestLayout();
    }

    /**
     * Stores the package total and shows it added to the latest cache total. cacheSizeValue is
     * still 0 until the cache callback has fired.
     */
    private void updateAppSize(long apkSize, long numberOfApps) {
        appSizeValue = apkSize;
        appSizeText.setText(SizeFormatter.formatSizeWithUnit(appSizeValue + cacheSizeValue, getApplicationContext()));
        appSizeText.requestLayout();
    }

    /**
     * Mirrors updateAppSize: it stores the cache total and shows the combined sum.
     */
    private void updateCacheSize(long cacheSize, long numberOfCacheItems) {
        cacheSizeValue = cacheSize;
        appSizeText.setText(SizeFormatter.formatSizeWithUnit(appSizeValue + cacheSizeValue, getApplicationContext()));
        appSizeText.requestLayout();
    }

    // ================================================================
    //  App usage loading
    // ================================================================

    /** Shared list accessible from AppUsageLoader and UI thread */
    private ArrayList appUsageList = new ArrayList();

    /**
     * Inner class — handles async loading of top-used apps
     * Loads sorted list of AppUsageInfo from UsageStatsCollector
     */
    public class AppUsageLoader {
        /**
         * A fixed pool of five threads, although startLoading submits one task.
         * usageLoadingStarted means startLoading runs at most once per activity instance.
         */
        private final ExecutorService executor = Executors.newFixedThreadPool(5);
        /**
         * Bound to the main looper, so onUsageLoaded always runs on the UI thread whichever worker
         * thread posts it.
         */
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        /** Called when usage app list loading starts */
        protected void onLoadStart() { }

        /** Called on main thread after usage app list is loaded; sorts it and shows the icons */
        protected void onUsageLoaded() {
            // Drops the result if the activity is finishing or destroyed, so views are never
            // updated after teardown.
            if (ActivityDeviceInformation.this.isFinishing() || ActivityDeviceInformation.this.isDestroyed()) return;
            try {
                // Sorts by lastTime, newest first; lastTime values 500, 900 and 700 become 900,
                // 700, 500. The sort runs on the main thread only after the worker has finished
                // filling the list and posted.
                Collections.sort(appUsageList, (p1, p2) -> Long.compare(((AppUsageInfo) p2).lastTime, ((AppUsageInfo) p1).lastTime));
                Animation fadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_out_300);
                fadeOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override public void onAnimationStart(Animation a) { }
                    @Override public void onAnimationEnd(Animation a) { usageLoadingView.cancelAnimation(); }
                    @Override public void onAnimationRepeat(Animation a) { }
                });
                // The loader is set to GONE and then faded out, and its Lottie animation is
                // cancelled once the fade ends.
                usageLoadingView.setVisibility(View.GONE);
                usageLoadingView.startAnimation(fadeOut);
                // This already runs on the main thread, where runOnUiThread executes the task at
                // once instead of queuing it.
                refreshUsageIconsOnUi(ActivityDeviceInformation.this);
            } catch (Exception e) {
            }
        }

        /** Starts loading on a background thread */
        public void startLoading() {
            // The hook is empty here. The loading animation itself is started by
            // startAppUsageLoading before this call.
            onLoadStart();
            executor.execute(() -> loadAppUsage());
        }

        /** Releases background thread pool */
        public void release() { executor.shutdown(); }

        /** Internal: runs on background thread - collects UsageStats and posts to main thread */
        private void loadAppUsage() {
            // Runs on a pool thread. It clears the shared list, then fills it from
            // UsageStatsCollector.
            UsageStatsCollector statsCollector = null;
            try {
                appUsageList.clear();
                statsCollector = new UsageStatsCollector(getApplicationContext(), false);
                // If the query throws, the exception is swallowed and the list stays empty or
                // partly filled, so fewer icons appear.
                appUsageList.addAll(statsCollector.queryUsage(-1));
            } catch (Exception e) {
            } finally {
                // The collector is cleared in finally, whether or not the query succeeded.
                if (statsCollector != null) statsCollector.clear();
            }
            // Posted even after a failure, so the loading animation is always dismissed.
            mainHandler.post(this::onUsageLoaded);
        }
    }

    // ================================================================
    //  App usage icon refresh (UI)
    // ================================================================

    private void refreshUsageIconsOnUi(ActivityDeviceInformation host) {
        // Hands icon drawing to the UI thread through the given host activity.
        host.runOnUiThread(this::updateUsageIcons);
    }

    /** Shows the icons of up to six recently used apps, fading each one in. */
    private void updateUsageIcons() {
        // One index walks the sorted list once, and each slot takes the next entry whose valid
        // flag is true. For valid flags [F, T, T, F, T], slot 1 gets entry 1, slot 2 gets entry 2,
        // slot 3 gets entry 4, and slots 4 to 6 stay invisible.
        try {
            int index = 0;
            int maxApps = appUsageList.size();

            // Skip invalid entries until finding the first valid slot
            while (index < maxApps && !((AppUsageInfo) appUsageList.get(index)).valid) {
                index++;
            }

            // -- Slot 1 --
            if (index < maxApps) {
                appIcon1.setImageDrawable(((AppUsageInfo) appUsageList.get(index)).icon);
                index++;
                Animation fadeIn1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_in_300);
                usageApp1View.setVisibility(View.VISIBLE);
                usageApp1View.startAnimation(fadeIn1);
            }

            // -- Slot 2 --
            while (index < maxApps) {
                if (((AppUsageInfo) appUsageList.get(index)).valid) {
                    appIcon2.setImageDrawable(((AppUsageInfo) appUsageList.get(index)).icon);
                    index++;
                    Animation fadeIn2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_in_300);
                    usageApp2View.setVisibility(View.VISIBLE);
                    usageApp2View.startAnimation(fadeIn2);
                    break;
                } else {
                    index++;
                }
            }

            // -- Slot 3 --
            while (index < maxApps) {
                if (((AppUsageInfo) appUsageList.get(index)).valid) {
                    appIcon3.setImageDrawable(((AppUsageInfo) appUsageList.get(index)).icon);
                    index++;
                    Animation fadeIn3 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_in_300);
                    usageApp3View.setVisibility(View.VISIBLE);
                    usageApp3View.startAnimation(fadeIn3);
                    break;
                } else {
                    index++;
                }
            }

            // -- Slot 4 --
            while (index < maxApps) {
                if (((AppUsageInfo) appUsageList.get(index)).valid) {
                    appIcon4.setImageDrawable(((AppUsageInfo) appUsageList.get(index)).icon);
                    index++;
                    Animation fadeIn4 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_in_300);
                    usageApp4View.setVisibility(View.VISIBLE);
                    usageApp4View.startAnimation(fadeIn4);
                    break;
                } else {
                    index++;
                }
            }

            // -- Slot 5 --
            while (index < maxApps) {
                if (((AppUsageInfo) appUsageList.get(index)).valid) {
                    appIcon5.setImageDrawable(((AppUsageInfo) appUsageList.get(index)).icon);
                    index++;
                    Animation fadeIn5 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_in_300);
                    usageApp5View.setVisibility(View.VISIBLE);
                    usageApp5View.startAnimation(fadeIn5);
                    break;
                } else {
                    index++;
                }
            }

            // -- Slot 6 --
            while (index < maxApps) {
                // The last slot does not advance index, since no slot follows it.
                if (((AppUsageInfo) appUsageList.get(index)).valid) {
                    appIcon6.setImageDrawable(((AppUsageInfo) appUsageList.get(index)).icon);
                    Animation fadeIn6 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_in_300);
                    usageApp6View.setVisibility(View.VISIBLE);
                    usageApp6View.startAnimation(fadeIn6);
                    break;
                } else {
                    index++;
                }
            }
        } catch (Exception e) {
        }
    }

    // ================================================================
    //  Battery temperature
    // ================================================================

    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        // BATTERY_CHANGED is a sticky broadcast, so the current battery state is delivered as soon
        // as onStart registers this receiver. Later changes are delivered until onStop.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context != null && getApplicationContext() != null) {
                // A broadcast without extras is ignored, and the previous values stay on screen.
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    String technology = bundle.getString(BatteryManager.EXTRA_TECHNOLOGY);
                    // EXTRA_TEMPERATURE is in tenths of a degree Celsius, so 352 becomes 35.2; a
                    // missing value reads as 0.
                    batteryTemperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f;
                    getBatteryTypeText(ActivityDeviceInformation.this).setText(technology);
                    refreshBatteryTemp(ActivityDeviceInformation.this);
                }
            }
        }
    };

    /**
     * Reads the battery type label through the host instance.
     */
    private TextView getBatteryTypeText(ActivityDeviceInformation host) {
        return host.batteryTypeText;
    }

    /**
     * Forwards to updateBatteryTemp on the host.
     */
    private void refreshBatteryTemp(ActivityDeviceInformation host) {
        host.updateBatteryTemp();
    }

    private void updateBatteryTemp() {
        // The warning colour threshold is 50 in Celsius units even when the label shows
        // Fahrenheit.
        if (batteryTemperature < 50f)
            tempValueText.setTextColor(ContextCompat.getColor(this, R.color.color_battery_charge_healthy));
        else
            tempValueText.setTextColor(ContextCompat.getColor(this, R.color.color_orange_deep));

        if (useCelsius) {
            // Truncates for display, so 35.2 shows "35°C". The bar receives the raw Celsius value
            // as a percentage, so a 0 to 100 °C span fills the bar.
            tempValueText.setText(String.format(Locale.getDefault(), "%d°C", (int) batteryTemperature));
            updateTempBar(batteryTemperature);
        } else {
            // The Fahrenheit value is scaled so that 212 °F fills the bar; if 35.2 °C converts to
            // 95.36 °F, the bar gets 95.36 × 100 / 212 ≈ 45 percent.
            double fahrenheit = AppUtils.celsiusToFahrenheit(batteryTemperature);
            tempValueText.setText(String.format(Locale.getDefault(), "%d°F", (int) fahrenheit));
            updateTempBar(fahrenheit * 100 / 212);
        }
    }

    /**
     * Sets the progress view to the background's full width and the thumb to percent of that
     * width. For example, a 600 px background at 35.2 gives a 211 px thumb. Before layout,
     * getWidth returns 0 and both widths become 0.
     */
    private void updateTempBar(final double percent) {
        ViewGroup.LayoutParams progressParams = tempProgressView.getLayoutParams();
        ViewGroup.LayoutParams thumbParams = tempThumbView.getLayoutParams();
        int bgWidth = tempBgView.getWidth();
        progressParams.width = bgWidth;
        tempProgressView.setLayoutParams(progressParams);
        thumbParams.width = (int) (bgWidth * percent / 100);
        tempThumbView.setLayoutParams(thumbParams);
    }

    // ================================================================
    //  RAM / Storage info
    // ================================================================

    private void updateStorageInfo() {
        // A negative memory percent skips both the RAM and storage updates for this tick; the
        // refresh runnable still re-posts.
        int memoryPercent = AppUtils.getUsedMemoryPercent(this);
        if (memoryPercent < 0) return;

        // RAM
        long totalMemory = AppUtils.getTotalMemory(this);
        ramTotalText.setText(SizeFormatter.formatSizeWithUnit(totalMemory, getApplicationContext()));
        long availableMemory = AppUtils.getAvailableMemory(this);
        // Used RAM is total minus available, with both read separately from AppUtils.
        long usedMemory = totalMemory - availableMemory;
        ramUsedText.setText(SizeFormatter.formatSizeWithUnit(usedMemory, getApplicationContext()));
        ramPercentText.setText(String.format(Locale.getDefault(), "%d%%", memoryPercent));
        memoryProgressBar.setProgress(memoryPercent);
        // 85 percent and above uses the cache chart colour for the bar and both labels, while
        // lower values use green.
        if (memoryPercent > 84) {
            memoryProgressBar.setProgressColor(ContextCompat.getColor(this, R.color.color_chart_cache));
            ramPercentText.setTextColor(ContextCompat.getColor(this, R.color.color_chart_cache));
            ramUsedText.setTextColor(ContextCompat.getColor(this, R.color.color_chart_cache));
        } else {
            memoryProgressBar.setProgressColor(ContextCompat.getColor(this, R.color.color_green));
            ramPercentText.setTextColor(ContextCompat.getColor(this, R.color.color_green));
            ramUsedText.setTextColor(ContextCompat.getColor(this, R.color.color_green));
        }

        // Storage
        double totalStorage = AppUtils.getTotalStorage();
        storageTotalText.setText(SizeFormatter.formatSizeWithUnit(totalStorage, getApplicationContext()));
        double usedStorage = totalStorage - AppUtils.getAvailableStorage();
        storageUsedText.setText(SizeFormatter.formatSizeWithUnit(usedStorage, getApplicationContext()));
        // Used storage times 100 over total; for example, 128 GB total with 32 GB free gives 75
        // percent. If the total is 0, 0 × 100 / 0 is NaN in float, which the int cast shows as 0%.
        float storagePercent = (float) usedStorage * 100 / (float) totalStorage;
        storagePercentText.setText(String.format(Locale.getDefault(), "%d%%", (int) storagePercent));
        storageProgressBar.setProgress(storagePercent);
    }

    /**
     * Requests two native ads, slots 1 and 2, for the two ad cards. initViews may already have
     * hidden those cards while the permission prompt applies.
     */
    public void loadNativeAds() {
        AdmobManager.getInstance().loadNativeInView( 1, this, "ActivityDeviceInformation", findViewById(R.id.card_native_ad), 0);
        AdmobManager.getInstance().loadNativeInView( 2, this, "ActivityDeviceInformation", findViewById(R.id.card_native_ad_2), 0);
    }

    // ================================================================
    //  Storage detail scanning
    // ================================================================

    public void refreshStorageData() {
        // Usage loading is attempted on every call, but startAppUsageLoading itself refuses to
        // start twice.
        boolean hasUsageAccess = AppUtils.hasUsageStatsPermissionCompat(this);
        boolean hasStorageAccess = AppUtils.hasStoragePermission(this);
        startAppUsageLoading();
        // The scan is skipped when either permission is missing. Like resetStorageViews, it
        // requires both before scanning.
        if (!hasUsageAccess || !hasStorageAccess) {
            storageDetailView.setVisibility(View.VISIBLE);
            return;
        }
        // Once a scan has started, later calls return here until releaseScanners resets scanFlag.
        // That happens in resetStorageViews and onDestroy.
        if (scanFlag) return;
        storageDetailView.setVisibility(View.GONE);
        scanFlag = true;

        // Each scanner is reused if it already exists, otherwise created, and its callback is
        // attached again before start.
        if (imageSizeScanner == null) imageSizeScanner = new ArchiveSizeScanner();
        imageSizeScanner.setCallback((imageSizeBytes, numberOfimage) -> updateImageSize(imageSizeBytes, numberOfimage));
        imageSizeScanner.start();

        if (videoSizeScanner == null) videoSizeScanner = new MediaSizeScanner();
        videoSizeScanner.setCallback((videoSizeBytes, numberOfVideo) -> updateVideoSize(videoSizeBytes, numberOfVideo));
        videoSizeScanner.start();

        if (audioSizeScanner == null) audioSizeScanner = new FileSizeScanner();
        audioSizeScanner.setCallback((audioSizeBytes, numberOfFileAudio) -> updateAudioSize(audioSizeBytes, numberOfFileAudio));
        audioSizeScanner.start();

        if (documentSizeScanner == null) documentSizeScanner = new DocumentSizeScanner();
        documentSizeScanner.setCallback((documentSizeBytes, numberOfDocument) -> updateDocumentSize(documentSizeBytes, numberOfDocument));
        documentSizeScanner.start();

        if (appSizeScanner == null) appSizeScanner = new AppCacheSizer();
        appSizeScanner.setListener((apkSize, numberOfApps) -> updateAppSize(apkSize, numberOfApps));
        // The app and cache scanners take the activity as context when started; the four file-type
        // scanners start without one.
        appSizeScanner.start(this);

        if (cacheSizeScanner == null) cacheSizeScanner = new PackageSizeCalculator();
        cacheSizeScanner.setCallback((cacheSize, numberOfCacheItems) -> updateCacheSize(cacheSize, numberOfCacheItems));
        cacheSizeScanner.start(this);
    }

    /**
     * Cancels each scanner, shuts down its worker with that scanner's own method, and nulls the
     * field so the next scan builds fresh instances. scanFlag is cleared last.
     */
    private void releaseScanners() {
        if (imageSizeScanner != null) {
            imageSizeScanner.cancel();
            imageSizeScanner.shutdown();
            imageSizeScanner = null;
        }
        if (videoSizeScanner != null) {
            videoSizeScanner.cancel();
            videoSizeScanner.shutdown();
            videoSizeScanner = null;
        }
        if (audioSizeScanner != null) {
            audioSizeScanner.cancel();
            audioSizeScanner.shutdown();
            audioSizeScanner = null;
        }
        if (documentSizeScanner != null) {
            documentSizeScanner.cancel();
            documentSizeScanner.shutdown();
            documentSizeScanner = null;
        }
        if (appSizeScanner != null) {
            appSizeScanner.cancel();
            appSizeScanner.release();
            appSizeScanner = null;
        }
        if (cacheSizeScanner != null) {
            cacheSizeScanner.cancel();
            cacheSizeScanner.shutdownExecutor();
            cacheSizeScanner = null;
        }
        scanFlag = false;
    }

    /**
     * Used by the back button, which is ignored while adShowing is true. performPendingAction
     * clears the flag.
     */
    private void finishIfIdle() {
        if (!adShowing) finish();
    }

    /**
     * With usage-stats access, starts the loader once per activity instance, because
     * usageLoadingStarted is never reset. Without access, it shows the rescan button and stops the
     * loading animation.
     */
    private void startAppUsageLoading() {
        if (AppUtils.hasUsageStatsPermission(this)) {
            if (usageLoadingStarted) return;
            usageLoadingStarted = true;
            rescanView.setVisibility(View.GONE);
            usageLoadingView.setVisibility(View.VISIBLE);
            usageLoadingView.playAnimation();
            if (usageLoader == null) usageLoader = new AppUsageLoader();
            usageLoader.startLoading();
        } else {
            rescanView.setVisibility(View.VISIBLE);
            usageLoadingView.setVisibility(View.GONE);
            usageLoadingView.cancelAnimation();
        }
    }

    /**
     * Stores the target first, because both paths end in performPendingAction reading
     * pendingTarget. When the permission prompt applies, the same check that hid the ad cards, the
     * interstitial is skipped and the target opens after 200 ms.
     */
    private void openTargetScreen(int target) {
        pendingTarget = target;
        if (AppUtils.shouldShowPermissionPrompt(this)) {
            scheduleUsageRefresh(true);
        } else {
            showAdThenRun();
        }
    }

    /**
     * With true, posts pendingActionRunnable after 200 ms on a lazily created main-thread handler.
     * With false, it runs the pending action immediately.
     */
    private void scheduleUsageRefresh(boolean afterDelay) {
        if (afterDelay) {
            if (actionHandler == null) actionHandler = new Handler();
            actionHandler.postDelayed(pendingActionRunnable, 200);
        } else {
            performPendingAction();
        }
    }

    /**
     * Sets the dialog's manage flag, resets the hide-full-dialog setting and shows the storage
     * permission dialog with all three launchers. The current usage-stats state is passed to the
     * dialog. The launcher callbacks lead back to refreshStorageData.
     */
    private void rescanAppUsage(View v) {
        boolean hasUsageAccess = AppUtils.hasUsageStatsPermissionCompat(this);
        dialogs.setManageFlag(true);
        AppUtils.setHideFullDialog(false);
        dialogs.showStoragePermission(storagePermissionLauncher, manageStorageLauncher, true, settingsLauncher, hasUsageAccess);
    }

    /**
     * Like rescanAppUsage, but it clears the manage flag and passes the real storage-access state
     * instead of true.
     */
    private void rescanStorage(View v) {
        boolean hasUsageAccess = AppUtils.hasUsageStatsPermissionCompat(this);
        boolean hasStorageAccess = AppUtils.hasStoragePermission(this);
        dialogs.setManageFlag(false);
        dialogs.showStoragePermission(storagePermissionLauncher, manageStorageLauncher, hasStorageAccess, settingsLauncher, hasUsageAccess);
    }

    /**
     * Sets adShowing before requesting the interstitial, so back is blocked until
     * performPendingAction runs.
     */
    private void showAdThenRun() {
        adShowing = true;
        AdmobManager.getInstance().showInterstitial(this::onAdDismissed);
    }

    /**
     * If the ad showed successfully, the target opens at once; otherwise it opens after 200 ms.
     * Nothing happens once the activity is finishing or destroyed.
     */
    private void onAdDismissed(boolean isSuccess) {
        if (isFinishing() || isDestroyed()) return;
        scheduleUsageRefresh(!isSuccess);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view must be set before initViews, because every later step reads view
        // fields that initViews assigns.
        super.onCreate(savedInstanceState);

        // set main content view
        setContentView(R.layout.activity_device_infomation);

        // init
        settingsStore = new BatteryDatabase(getApplicationContext());
        textStyler = new FontManager(getApplicationContext());
        // The stored unit flag replaces the Celsius default used before onCreate.
        useCelsius = settingsStore.getBoolean("KEY_SETTING_TEMP_UNIT_CELSIUS");

        dialogs = new AppDialogs(this, textStyler);

        // init views
        initViews();

        // Both run after initViews; bindTitleViews styles batteryTypeText and tempValueText
        // through the fields assigned there.
        applyWindowColors();
        bindTitleViews();

        // Initialize periodic RAM / storage refresh handler
        initUsageHandler();

        // trigger initial detail scan if permissions are already granted
        resetStorageViews();

        // load native ad
        loadNativeAds();
    }

    /**
     * Colours the status and navigation bars with the app background. It then calls the inherited
     * setImmersiveMode and lockOrientationForScreenSize.
     */
    public void applyWindowColors() {
        AppUtils.applyStatusBarColor(getWindow(), ContextCompat.getColor(this, R.color.color_app_bg));
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.color_app_bg));
        setImmersiveMode(false);

        lockOrientationForScreenSize();
    }

    /**
     * Delegates unchanged. The back button goes through finishIfIdle, which adds the ad check.
     */
    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Redraws the temperature 500 ms later, so updateTempBar reads the background width after
        // the new layout.
        super.onConfigurationChanged(newConfig);
        new Handler().postDelayed(ActivityDeviceInformation.this::updateBatteryTemp, 500);
    }

    @Override
    public void onDestroy() {
        // Closes the settings store, clears and nulls the usage list, shuts down the loader pool
        // and releases every scanner. Any exception is ignored so the remaining steps are
        // attempted in the same try. A usage result posted later returns early because the
        // activity is destroyed.
        super.onDestroy();
        try {
            // Close DB
            if (settingsStore != null) { settingsStore.closeDatabase(); settingsStore = null; }
            // Clear app usage list
            if (appUsageList != null) { appUsageList.clear(); appUsageList = null; }
            // Release loader
            if (usageLoader != null) { usageLoader.release(); usageLoader = null; }
            // Release all storage scanners
            releaseScanners();
        } catch (Exception ignored) { }
        // Hint GC to collect freed resources
        Runtime.getRuntime().gc();
    }

    @Override
    protected void onPause() {
        // Removes the pending refresh, so the 2-second chain stops while the screen is not in
        // front.
        super.onPause();
        if (usageHandler != null) {
            usageHandler.removeCallbacks(usageRefreshRunnable);
        }
    }

    @Override
    public void onResume() {
        // Device details, including the su probe and camera scan, are rebuilt on every resume.
        super.onResume();
        updateDeviceInfo();

        if (usageHandler != null) {
            // Starts the refresh chain immediately. onPause removed any earlier post, so only one
            // chain runs.
            usageHandler.post(usageRefreshRunnable);
        }

        // Re-scan if returning from file manager
        if (returnFromFileManager) {
            returnFromFileManager = false;
            resetStorageViews();
        }
    }

    @Override
    public void onStart() {
        // Registration delivers the current sticky battery state, so temperature and type appear
        // without waiting for a change.
        super.onStart();
        registerReceiver(batteryReceiver, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Exceptions from unregistering, such as the receiver not being registered, are
            // ignored.
            unregisterReceiver(batteryReceiver);
        } catch (Exception ignored) { }
    }

    /**
     * Applies bold or regular fonts to titles, labels and value texts through FontManager; values
     * are mostly bold and captions regular.
     */
    private void bindTitleViews() {
        textStyler.applyProductSansBold(findViewById(R.id.title_actionbar));
        textStyler.applyProductSansRegular((TextView) findViewById(R.id.tv_title_storage));
        textStyler.applyProductSansRegular((TextView) findViewById(R.id.tv_title_memory));
        textStyler.applyProductSansRegular((TextView) findViewById(R.id.tv_title_battery));
        textStyler.applyProductSansRegular((TextView) findViewById(R.id.tv_title_cpu));
        textStyler.applyProductSansRegular((TextView) findViewById(R.id.tv_title_device));
        textStyler.applyProductSansRegular((TextView) findViewById(R.id.tv_title_screen));

        // RAM / Storage progress labels
        textStyler.applyProductSansBold((TextView) findViewById(R.id.tv_ram_used_percent));
        textStyler.applyProductSansBold((TextView) findViewById(R.id.tv_ram_used_value));
        textStyler.applyProductSansRegular((TextView) findViewById(R.id.tv_ram_used));
        textStyler.applyProductSansBold((TextView) findViewById(R.id.tv_ram_total_value));
        textStyler.applyProductSansRegular((TextView) findViewById(R.id.tv_ram_percent));
        textStyler.applyProductSansBold((TextView) findViewById(R.id.tv_storage_used_percent));
        textStyler.applyProductSansBold((TextView) findViewById(R.id.tv_storage_used_value));
        textStyler.applyProductSansRegular((TextView) findViewById(R.id.tv_storage_used));
        textStyler.applyProductSansBold((TextView) findViewById(R.id.tv_storage_total_value));
        textStyler.applyProductSansRegular((TextView) findViewById(R.id.tv_storage_total));

        // storage detail section
        textStyler.applyProductSansRegular((TextView) findViewById(R.id.tv_type_image_size));
        textStyler.applyProductSansRegular((TextView) findViewById(R.id.tv_type_image));
        textStyler.applyProductSansRegular((TextView) findViewById(R.id.tv_type_video_size));
        textStyler.applyProductSansRegular((TextView) findViewById(R.id.tv_type_video));
        textStyler.applyProductSansRegular((TextView) findViewById(R.id.tv_type_audio_size));
        textStyler.applyProductSansRegular((TextView) findViewById(R.id.tv_type_audio));
        textStyler.applyProductSansRegular((TextView) findViewById(R.id.tv_type_document_size));
        textStyler.applyProductSansRegular((TextView) findViewById(R.id.tv_type_document));
        textStyler.applyProductSansRegular((TextView) findViewById(R.id.tv_type_app_size));
        textStyler.applyProductSansRegular((TextView) findViewById(R.id.tv_type_app));

        // device info
        textStyler.applyProductSansBold((TextView) findViewById(R.id.tv_model));
        textStyler.applyProductSansRegular((TextView) findViewById(R.id.tv_model_name));
        textStyler.applyProductSansBold((TextView) findViewById(R.id.tv_clock_range));
        textStyler.applyProductSansRegular((TextView) findViewById(R.id.tv_clock_range_name));
        textStyler.applyProductSansBold((TextView) findViewById(R.id.tv_device_model_value));
        textStyler.applyProductSansRegular((TextView) findViewById(R.id.tv_device_model));
        textStyler.applyProductSansBold((TextView) findViewById(R.id.tv_manufacturer_value));
        textStyler.applyProductSansRegular((TextView) findViewById(R.id.tv_manufacturer));
        textStyler.applyProductSansBold((TextView) findViewById(R.id.tv_screen_size_value));
        textStyler.applyProductSansRegular((TextView) findViewById(R.id.tv_screen_size));
        textStyler.applyProductSansBold((TextView) findViewById(R.id.tv_resolution_value));
        textStyler.applyProductSansRegular((TextView) findViewById(R.id.tv_resolution));
        textStyler.applyProductSansBold((TextView) findViewById(R.id.tv_screen_density_value));
        textStyler.applyProductSansRegular((TextView) findViewById(R.id.tv_screen_density));
        textStyler.applyProductSansBold((TextView) findViewById(R.id.tv_android_version_value));
        textStyler.applyProductSansRegular((TextView) findViewById(R.id.tv_android_version));
        textStyler.applyProductSansBold((TextView) findViewById(R.id.tv_api_value));
        textStyler.applyProductSansRegular((TextView) findViewById(R.id.tv_api));
        textStyler.applyProductSansBold((TextView) findViewById(R.id.tv_front_camera_value));
        textStyler.applyProductSansRegular((TextView) findViewById(R.id.tv_front_camera));
        textStyler.applyProductSansBold((TextView) findViewById(R.id.tv_rear_camera_value));
        textStyler.applyProductSansRegular((TextView) findViewById(R.id.tv_rear_camera));
        textStyler.applyProductSansBold((TextView) findViewById(R.id.tv_refresh_rate_value));
        textStyler.applyProductSansRegular((TextView) findViewById(R.id.tv_refresh_rate));
        textStyler.applyProductSansBold((TextView) findViewById(R.id.tv_system_uptime_value));
        textStyler.applyProductSansRegular((TextView) findViewById(R.id.tv_system_uptime));
        textStyler.applyProductSansBold((TextView) findViewById(R.id.tv_security_path_level_value));
        textStyler.applyProductSansRegular((TextView) findViewById(R.id.tv_security_path_level));
        textStyler.applyProductSansBold((TextView) findViewById(R.id.tv_root_access_value));
        textStyler.applyProductSansRegular((TextView) findViewById(R.id.tv_root_access));
        textStyler.applyProductSansBold((TextView) findViewById(R.id.tv_product_value));
        textStyler.applyProductSansRegular((TextView) findViewById(R.id.tv_product));

        // battery section
        textStyler.applyProductSansBold(batteryTypeText);
        textStyler.applyProductSansBold(tempValueText);
        textStyler.applyProductSansRegular((TextView) findViewById(R.id.tv_battery_type_name));
        textStyler.applyProductSansRegular((TextView) findViewById(R.id.tv_temp_battery));

        // app usage section
        textStyler.applyProductSansBold((TextView) findViewById(R.id.tv_app_usage));

        // action buttons
        textStyler.applyProductSansBold((TextView) findViewById(R.id.tv_clean));
        textStyler.applyProductSansBold((TextView) findViewById(R.id.tv_monitor));
        textStyler.applyProductSansBold((TextView) findViewById(R.id.tv_battery_monitor));

        // app usage stop-stats labels
        textStyler.applyProductSansRegular((TextView) findViewById(R.id.tv_stop_1));
        textStyler.applyProductSansRegular((TextView) findViewById(R.id.tv_stop_2));
        textStyler.applyProductSansRegular((TextView) findViewById(R.id.tv_stop_3));
        textStyler.applyProductSansRegular((TextView) findViewById(R.id.tv_stop_4));
        textStyler.applyProductSansRegular((TextView) findViewById(R.id.tv_stop_5));
        textStyler.applyProductSansRegular((TextView) findViewById(R.id.tv_stop_6));
    }
}
