/*
 * Builds a storage-and-usage dashboard of the device's apps: counts of user and system packages,
 * the bytes they take and their share of total storage, the three largest and three most-cached
 * apps, the three apps with the most usage time, and the three newest package archives found on
 * external storage. onCreate binds views and calls requestStoragePermission, which either shows a
 * permission dialog or goes straight to reloadAppData; that starts five background workers whose
 * results come back to the main thread through Handler posts. finishLoading waits until both
 * package scans report done, then refreshAppsSummary fills the numbers and the section buttons
 * slide in. Every click passes through requestAction, which stores a code in pendingAction and
 * lets runPendingAction perform it after an interstitial closes or after a short delay. The
 * workers and the activity share the lists, the loaded flags and backRequested, which each long
 * loop polls so that leaving the screen stops the scans.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging.appsmanager;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.safedk.android.utils.Logger;

import ads.BaseAdActivity;
import ads2.AdmobManager;
import ads2.AppOpenManager;

import app.detail.AppDetailView;
import app.detail.AppManageController;

import app.query.UsageStatsCollector;

import app.util.AppDialogs;
import app.util.AppUtils;
import app.util.FontManager;
import app.util.SizeFormatter;

import app.util3.AppInfo;

import ga.CacheDescComparator;
import ga.TotalSizeDescComparator;

import model.ApkInfo;
import app.model.AppUsageInfo;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import mirilio.phonecleaner.batterydoctor.fastcharging.CleanMAXApp;
import mirilio.phonecleaner.batterydoctor.fastcharging.R;
import mirilio.phonecleaner.batterydoctor.fastcharging.appusage.ActivityAppsUsageManager;

public class AppsManagerActivity extends BaseAdActivity {
    private View loadingView;
    private TextView loadingPercentText;
    private RelativeLayout installedButton;
    private RelativeLayout totalAppsButton;
    private RelativeLayout cacheButton;
    private RelativeLayout systemAppButton;
    private TextView totalInstalledText;
    private TextView totalSystemText;
    private TextView totalSizeText;
    private TextView totalSizeUnitText;
    private TextView totalSizePercentText;
    private TextView totalCachePercentText;
    private TextView totalCachePercentUnitText;
    private View spaceMorePanel;
    private View spaceMoreButton;
    private ImageView spaceImage1;
    private ImageView spaceImage2;
    private ImageView spaceImage3;
    private TextView spaceName1;
    private TextView spaceName2;
    private TextView spaceName3;
    private TextView spaceSize1;
    private TextView spaceSize2;
    private TextView spaceSize3;
    private View cacheMorePanel;
    private View cacheMoreButton;
    private ImageView cacheImage1;
    private ImageView cacheImage2;
    private ImageView cacheImage3;
    private TextView cacheName1;
    private TextView cacheName2;
    private TextView cacheName3;
    private TextView cacheSize1;
    private TextView cacheSize2;
    private TextView cacheSize3;
    private View usageMorePanel;
    private View runningAppButton;
    private ImageView usageImage1;
    private ImageView usageImage2;
    private ImageView usageImage3;
    private TextView usageName1;
    private TextView usageName2;
    private TextView usageName3;
    private TextView usageTime1;
    private TextView usageTime2;
    private TextView usageTime3;
    private View renewButton;
    private View apkFilesMorePanel;
    private View apkMore1Panel;
    private View apkMore2Panel;
    private View apkMore3Panel;
    private View emptyContentView;
    private View apkFilesButton;
    private ImageView apkImage1;
    private ImageView apkImage2;
    private ImageView apkImage3;
    private TextView apkName1;
    private TextView apkName2;
    private TextView apkName3;
    private TextView apkSize1;
    private TextView apkSize2;
    private TextView apkSize3;
    private TextView apkPath1;
    private TextView apkPath2;
    private TextView apkPath3;
    private View nativeAdCard;
    private PackageManager packageManager;
    private AppDialogs dialogs;
    private FontManager fontApplier;
    private ArrayList<AppInfo> installedAppList;
    private ArrayList<AppInfo> systemAppList;
    private AppManageController flowHelper;
    private AppDetailView detailView;
    private AppInfo selectedApp;
    private ActivityResultLauncher selectedAppLauncher;
    private ActivityResultLauncher adLauncher;
    /**
     * True from the moment an interstitial is requested until runPendingAction clears it; while
     * set, handleBackPress swallows the back event without consulting the flow controller.
     */
    private boolean adShowing;
    private Handler delayHandler;
    /**
     * The workers are created lazily by reloadAppData and reused across reloads; each owns its own
     * thread pool, which onDestroy shuts down.
     */
    private InstalledAppsScanner installedScanner;
    private SystemAppsScanner systemScanner;
    private RecentUsageLoader recentUsageLoader;
    private UsageLoader usageLoader;
    private ApkFileScanner apkScanner;
    /**
     * Holds the result of AppUtils.hasUsageStatsPermission, not of the storage check; the scanners
     * refresh it per package and query sizes, and store their list on the application, only while
     * it is true.
     */
    private boolean storagePermissionGranted;
    /**
     * Guard for revealActionButtons so the staggered slide-ins start once per load; finishLoading
     * resets it before each reveal.
     */
    boolean slideInStarted;
    /**
     * Time of the last accepted click, for the 500 ms debounce in handleClick; starting at 0 lets
     * the first click through.
     */
    private long lastClickTime;
    /**
     * The same instance is handed to AppManageController in onCreate, so refreshAppsSummary clears
     * and refills it in place; after that method it is left in cache-size order. onDestroy nulls
     * it.
     */
    private ArrayList<AppInfo> mergedAppList = new ArrayList<>();
    /**
     * Filled by collectApkFiles on the APK scanner's thread and cleared at the start of each scan;
     * the preview rows read it on the main thread, sorted newest first.
     */
    private final ArrayList<ApkInfo> apkList = new ArrayList<>();
    /**
     * Progress of each package scan, 0 to 100; updateLoadingPercent shows their average.
     */
    private int installedPercent = 0;
    private int systemPercent = 0;
    /**
     * finishLoading does nothing until both flags are true; reloadAppData sets one directly when
     * its list came back non-empty from the application object, otherwise the matching scanner's
     * finish callback sets it.
     */
    private boolean installedAppsLoaded = false;
    private boolean systemAppsLoaded = false;
    /**
     * Raw byte counts, recomputed by refreshAppsSummary on each call and summed over both lists.
     */
    private long totalStorageBytes = 0L;
    private long appsTotalBytes = 0L;
    private long appsCacheBytes = 0L;
    /**
     * The loaded flags are set once a loader's result has been rendered; the revealed flags are
     * set only through the static setters. If a section is already revealed when its loader
     * finishes, the loader animates that section in itself.
     */
    private boolean usageLoaded = false;
    private boolean apkLoaded = false;
    private boolean usageRevealed = false;
    private boolean apkRevealed = false;
    /**
     * usageList holds the result of queryUsage(-1) and recentUsageList that of queryUsage(-7);
     * both are cleared and refilled on a worker thread at each reload, and onAppSelected copies
     * matching entries into the chosen AppInfo.
     */
    private final ArrayList<AppUsageInfo> usageList = new ArrayList<>();
    private final ArrayList<AppUsageInfo> recentUsageList = new ArrayList<>();
    /**
     * Read from the EXTRA_IS_CAN_CALL_BACK_HOME extra, default true; when true onCreate resets the
     * hide-full-dialog flag and initialises ads.
     */
    private boolean canCallBackHome = true;
    /**
     * Counts interstitials reported as shown; requestAction compares it with the remote
     * max_count_show_full_sub value, and showInterstitialAd uses it to skip the delay on the first
     * ad.
     */
    private int fullAdShownCount = 0;
    /**
     * Code of the action waiting for an ad or delay, -1 before the first request. Each new request
     * overwrites it, and runPendingAction reads it when it fires, so a run always performs the
     * latest code.
     */
    private int pendingAction = -1;
    /**
     * Names for the codes 0 to 7; the call sites and the switch in runPendingAction use the bare
     * numbers, so both must be kept in step.
     */
    private final int actionAppDetail;
    private final int actionInstalledApps;
    private final int actionCacheApps;
    private final int actionSpaceApps;
    private final int actionSystemApps;
    private final int actionAppsUsage;
    private final int actionApkFiles;
    private final int actionFinishLoading;
    /**
     * Wall-clock time of the last native ad load in reloadNativeAd; starting at 0 means the first
     * call is never throttled.
     */
    private long lastNativeReload;
    /**
     * Kept as a field so onDestroy can remove exactly this runnable from delayHandler and stop an
     * action firing after the screen is gone.
     */
    Runnable pendingActionRunnable;
    /**
     * Result of the WRITE_EXTERNAL_STORAGE request used below API 30; the granted flag is ignored
     * and reloadAppData runs either way.
     */
    private final ActivityResultLauncher permissionLauncher;
    /**
     * Opens the all-files access settings page; whatever the outcome, reloadAppData runs on
     * return.
     */
    private final ActivityResultLauncher allFilesLauncher;
    /**
     * Passed to the permission dialog; its result goes to onSettingsResult, which checks storage
     * access again.
     */
    public final ActivityResultLauncher settingsLauncher;
    /**
     * Set by the renew button; while true, reloadAppData empties the lists obtained from the
     * application object and rescans instead of reusing them.
     */
    public boolean renewRequested;
    /**
     * Stop flag shared with every worker loop and finish callback; set by exitAfterAd and by the
     * scanners' cancelScan. Once true, handleBackPress finishes the activity instead of showing
     * the cancel notice.
     */
    private boolean backRequested;
    private final View.OnClickListener clickListener;
    /**
     * Starts the usage screen; its result callback is empty, so nothing is refreshed on return.
     */
    private final ActivityResultLauncher appUsageLauncher;

    public AppsManagerActivity() {
        this.actionAppDetail = 0;
        this.actionInstalledApps = 1;
        this.actionCacheApps = 2;
        this.actionSpaceApps = 3;
        this.actionSystemApps = 4;
        this.actionAppsUsage = 5;
        this.actionApkFiles = 6;
        this.actionFinishLoading = 7;
        this.lastNativeReload = 0L;
        this.pendingActionRunnable = () -> this.runPendingAction();
        // registerForActivityResult must be called before the activity reaches STARTED, which is
        // why every launcher is registered here in the constructor rather than in onCreate.
        this.permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), v -> this.onPermissionResult(v));
        this.allFilesLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), v -> this.onAllFilesResult(v));
        this.settingsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), v -> this.onSettingsResult(v));
        this.renewRequested = false;
        this.backRequested = false;
        // One listener serves every clickable view; handleClick dispatches on the view id.
        this.clickListener = v -> this.handleClick(v);
        this.appUsageLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), v -> {});
    }

    /**
     * Static getters and setters give code outside this class access to private state; the inner
     * classes below use the fields directly.
     */
    static View getEmptyContentView(AppsManagerActivity activity) {
        return activity.emptyContentView;
    }

    static View getLoadingView(AppsManagerActivity activity) {
        return activity.loadingView;
    }

    static View getSpaceMorePanel(AppsManagerActivity activity) {
        return activity.spaceMorePanel;
    }

    static View getUsageMorePanel(AppsManagerActivity activity) {
        return activity.usageMorePanel;
    }

    static void setBackRequested(AppsManagerActivity activity, boolean value) {
        activity.backRequested = value;
    }

    static void setStoragePermissionGranted(AppsManagerActivity activity, boolean value) {
        activity.storagePermissionGranted = value;
    }

    static void setApkLoaded(AppsManagerActivity activity, boolean value) {
        activity.apkLoaded = value;
    }

    static void setUsageLoaded(AppsManagerActivity activity, boolean value) {
        activity.usageLoaded = value;
    }

    static void setSystemAppsLoaded(AppsManagerActivity activity, boolean value) {
        activity.systemAppsLoaded = value;
    }

    static void setSystemPercent(AppsManagerActivity activity, int percent) {
        activity.systemPercent = percent;
    }

    static void setInstalledAppsLoaded(AppsManagerActivity activity, boolean value) {
        activity.installedAppsLoaded = value;
    }

    static void setInstalledPercent(AppsManagerActivity activity, int percent) {
        activity.installedPercent = percent;
    }

    static void setUsageRevealed(AppsManagerActivity activity, boolean value) {
        activity.usageRevealed = value;
    }

    static void setApkRevealed(AppsManagerActivity activity, boolean value) {
        activity.apkRevealed = value;
    }

    /**
     * The do-prefixed forwarders let outside callers run private steps such as the staggered
     * reveal or the preview refreshes; they add no checks of their own.
     */
    static void doHandleBackPress(AppsManagerActivity activity) {
        activity.handleBackPress();
    }

    static void doFinishLoading(AppsManagerActivity activity, boolean isRunning) {
        activity.finishLoading(isRunning);
    }

    static void doCollectApkFiles(AppsManagerActivity activity, String startPath) {
        activity.collectApkFiles(startPath);
    }

    static void doFillInstallTime(AppsManagerActivity activity, AppInfo app) {
        activity.fillInstallTime(app);
    }

    static void doRevealActionButtons(AppsManagerActivity activity) {
        activity.revealActionButtons();
    }

    static void doUpdateLoadingPercent(AppsManagerActivity activity) {
        activity.updateLoadingPercent();
    }

    static void doRefreshApkPreview(AppsManagerActivity activity) {
        activity.refreshApkPreview();
    }

    static void doRefreshUsagePreview(AppsManagerActivity activity) {
        activity.refreshUsagePreview();
    }

    static View getApkFilesButton(AppsManagerActivity activity) {
        return activity.apkFilesButton;
    }

    static View getCacheMoreButton(AppsManagerActivity activity) {
        return activity.cacheMoreButton;
    }

    static View getRunningAppButton(AppsManagerActivity activity) {
        return activity.runningAppButton;
    }

    static View getSpaceMoreButton(AppsManagerActivity activity) {
        return activity.spaceMoreButton;
    }

    static boolean isBackRequested(AppsManagerActivity activity) {
        return activity.backRequested;
    }

    static boolean isStoragePermissionGranted(AppsManagerActivity activity) {
        return activity.storagePermissionGranted;
    }

    static boolean isApkLoaded(AppsManagerActivity activity) {
        return activity.apkLoaded;
    }

    static boolean isUsageLoaded(AppsManagerActivity activity) {
        return activity.usageLoaded;
    }

    static ArrayList getApkList(AppsManagerActivity activity) {
        return activity.apkList;
    }

    static ArrayList getUsageList(AppsManagerActivity activity) {
        return activity.usageList;
    }

    static ArrayList getRecentUsageList(AppsManagerActivity activity) {
        return activity.recentUsageList;
    }

    static ArrayList getSystemAppList(AppsManagerActivity activity) {
        return activity.systemAppList;
    }

    static ArrayList getInstalledAppList(AppsManagerActivity activity) {
        return activity.installedAppList;
    }

    static boolean isUsageRevealed(AppsManagerActivity activity) {
        return activity.usageRevealed;
    }

    static boolean isApkRevealed(AppsManagerActivity activity) {
        return activity.apkRevealed;
    }

    static View getApkMore1Panel(AppsManagerActivity activity) {
        return activity.apkMore1Panel;
    }

    static View getApkMore2Panel(AppsManagerActivity activity) {
        return activity.apkMore2Panel;
    }

    static View getApkMore3Panel(AppsManagerActivity activity) {
        return activity.apkMore3Panel;
    }

    static View getApkFilesMorePanel(AppsManagerActivity activity) {
        return activity.apkFilesMorePanel;
    }

    static View getCacheMorePanel(AppsManagerActivity activity) {
        return activity.cacheMorePanel;
    }

    static View getNativeAdCard(AppsManagerActivity activity) {
        return activity.nativeAdCard;
    }

    /**
     * Shows the average of the two scan percents, truncated by integer division: installed at 80
     * and system at 45 give 125 / 2 = 62, shown as 62%. Reached on the main thread through the
     * scanners' posts.
     */
    private void updateLoadingPercent() {
        loadingPercentText.setText(String.format(Locale.getDefault(), "%d%%", (installedPercent + systemPercent) / 2));
    }

    /**
     * Clearing adShowing first re-enables back handling whether or not the chosen action does
     * anything. The number pairs given to showWithFilter are passed through unchanged to
     * AppManageController, and each list-opening case also asks for a throttled native ad reload.
     * Unknown codes, including the initial -1, do nothing.
     */
    private void runPendingAction() {
        adShowing = false;
        switch (pendingAction) {
            case 0:
                if (detailView != null) {
                    detailView.showAppInfo(selectedApp, selectedAppLauncher, adLauncher);
                }
                break;
            case 1:
                if (flowHelper != null) {
                    flowHelper.showWithFilter(0, 0);
                    reloadNativeAd();
                }
                break;
            case 2:
                if (flowHelper != null) {
                    flowHelper.showWithFilter(2, 1);
                    reloadNativeAd();
                }
                break;
            case 3:
                if (flowHelper != null) {
                    flowHelper.showWithFilter(2, 0);
                    reloadNativeAd();
                }
                break;
            case 4:
                if (flowHelper != null) {
                    flowHelper.showWithFilter(1, 0);
                    reloadNativeAd();
                }
                break;
            case 5:
                openAppsUsage();
                break;
            case 6:
                openApkManager();
                break;
            case 7:
                fadeOutLoading();
                break;
            default:
                break;
        }
    }

    /**
     * Starts the APK manager screen without a result launcher, so no result comes back; onResume
     * re-renders the APK rows when the user returns.
     */
    private void openApkManager() {
        safedkStartActivity(this, new Intent(this, ActivityApkManager.class));
    }

    /**
     * Launched through appUsageLauncher, whose callback ignores the result.
     */
    private void openAppsUsage() {
        Intent intent = new Intent(this, ActivityAppsUsageManager.class);
        appUsageLauncher.launch(intent);
    }

    /**
     * Sorts apkList newest first by lastModified, hides the three rows, then fills and shows them
     * one at a time. With fewer than three entries the first missing get throws, the catch
     * swallows it and the remaining rows stay hidden: with two archives rows 1 and 2 are shown and
     * row 3 is not; with none, all three stay hidden.
     */
    private void refreshApkPreview() {
        try {
            Collections.sort(apkList, (apkInfo, other) -> Long.compare(other.lastModified, apkInfo.lastModified));

            findViewById(R.id.view_apk_more_1).setVisibility(View.INVISIBLE);
            findViewById(R.id.view_apk_more_2).setVisibility(View.INVISIBLE);
            findViewById(R.id.view_apk_more_3).setVisibility(View.INVISIBLE);

            {
                // Files the package manager could not parse are stored with a null icon, so a
                // generic APK drawable stands in for them.
                Object empty = ((ApkInfo) apkList.get(0)).icon;
                if (empty == null) {
                    apkImage1.setImageResource(R.drawable.ic_junk_file_apk);
                } else {
                    apkImage1.setImageDrawable(((ApkInfo) apkList.get(0)).icon);
                }

                apkName1.setText(((ApkInfo) apkList.get(0)).name);
                apkSize1.setText(SizeFormatter.formatSizeWithUnit(((ApkInfo) apkList.get(0)).size, getApplicationContext()));
                // Only the last path segment is shown, not the full location.
                apkPath1.setText(AppUtils.getLastPathSegment(((ApkInfo) apkList.get(0)).path));
            }

            findViewById(R.id.view_apk_more_1).setVisibility(View.VISIBLE);

            {
                Object empty = ((ApkInfo) apkList.get(1)).icon;
                if (empty == null) {
                    apkImage2.setImageResource(R.drawable.ic_junk_file_apk);
                } else {
                    apkImage2.setImageDrawable(((ApkInfo) apkList.get(1)).icon);
                }

                apkName2.setText(((ApkInfo) apkList.get(1)).name);
                apkSize2.setText(SizeFormatter.formatSizeWithUnit(((ApkInfo) apkList.get(1)).size, getApplicationContext()));
                apkPath2.setText(AppUtils.getLastPathSegment(((ApkInfo) apkList.get(1)).path));
            }

            findViewById(R.id.view_apk_more_2).setVisibility(View.VISIBLE);

            {
                Object empty = ((ApkInfo) apkList.get(2)).icon;
                if (empty == null) {
                    apkImage3.setImageResource(R.drawable.ic_junk_file_apk);
                } else {
                    apkImage3.setImageDrawable(((ApkInfo) apkList.get(2)).icon);
                }

                apkName3.setText(((ApkInfo) apkList.get(2)).name);
                apkSize3.setText(SizeFormatter.formatSizeWithUnit(((ApkInfo) apkList.get(2)).size, getApplicationContext()));
                apkPath3.setText(AppUtils.getLastPathSegment(((ApkInfo) apkList.get(2)).path));
            }

            findViewById(R.id.view_apk_more_3).setVisibility(View.VISIBLE);
        } catch (Exception ex) {}
    }

    /**
     * Recomputes everything in the summary from the two app lists. The merged list is sorted by
     * total size for the space rows, then re-sorted by cache size for the cache rows, which leaves
     * it in cache order for AppManageController. A list shorter than three stops the space rows
     * quietly through the inner catch, but the cache rows sit directly in the outer try, so a
     * failure there ends the method.
     */
    private void refreshAppsSummary() {
        try {
            // Totals are reset first because they are accumulated below and this method runs again
            // after each removal or reload.
            appsTotalBytes = 0L;
            appsCacheBytes = 0L;

            mergedAppList.clear();
            mergedAppList.addAll(installedAppList);
            mergedAppList.addAll(systemAppList);

            Collections.sort(mergedAppList, new TotalSizeDescComparator());

            totalInstalledText.setText(String.format(Locale.getDefault(), "%d", installedAppList.size()));
            totalSystemText.setText(String.format(Locale.getDefault(), "%d", systemAppList.size()));

            for (AppInfo o : installedAppList) {
                appsTotalBytes += o.totalSize;
                appsCacheBytes += o.cacheSize;
            }

            for (AppInfo o : systemAppList) {
                appsTotalBytes += o.totalSize;
                appsCacheBytes += o.cacheSize;
            }

            totalSizeText.setText(SizeFormatter.formatSize(appsTotalBytes));
            totalSizeUnitText.setText(SizeFormatter.getSizeUnit(appsTotalBytes, getApplicationContext()));

            totalCachePercentText.setText(SizeFormatter.formatSize(appsCacheBytes));
            totalCachePercentUnitText.setText(SizeFormatter.getSizeUnit(appsCacheBytes, getApplicationContext()));

            // Denominator for the storage percentage below.
            totalStorageBytes = AppUtils.getTotalStorage();

            // Float percentage truncated to an int: 16 GB of app data on a 64 GB device gives 16 *
            // 100 / 64 = 25. If total storage comes back as 0, the division yields NaN or
            // Infinity, and the int cast turns these into 0 or Integer.MAX_VALUE.
            float percent = appsTotalBytes * 100.0f / totalStorageBytes;
            totalSizePercentText.setText(String.format(Locale.getDefault(), "%d", (int) percent));

            // Nested try so that fewer than three apps only leaves some space rows unfilled; the
            // cache sort below still runs.
            try {
                {
                    spaceImage1.setImageDrawable(((AppInfo) mergedAppList.get(0)).icon);
                    spaceName1.setText(((AppInfo) mergedAppList.get(0)).name);
                    spaceSize1.setText(String.format("%s %s", getString(R.string.detail_total_size), SizeFormatter.formatSizeWithUnit(((AppInfo) mergedAppList.get(0)).totalSize, getApplicationContext())));
                }

                {
                    spaceImage2.setImageDrawable(((AppInfo) mergedAppList.get(1)).icon);
                    spaceName2.setText(((AppInfo) mergedAppList.get(1)).name);
                    spaceSize2.setText(String.format("%s %s", getString(R.string.detail_total_size), SizeFormatter.formatSizeWithUnit(((AppInfo) mergedAppList.get(1)).totalSize, getApplicationContext())));
                }

                {
                    spaceImage3.setImageDrawable(((AppInfo) mergedAppList.get(2)).icon);
                    spaceName3.setText(((AppInfo) mergedAppList.get(2)).name);
                    spaceSize3.setText(String.format("%s %s", getString(R.string.detail_total_size), SizeFormatter.formatSizeWithUnit(((AppInfo) mergedAppList.get(2)).totalSize, getApplicationContext())));
                }
            } catch (Exception ex) {}

            // Re-sorts the shared list by cache size for the second set of rows; this is the order
            // AppManageController sees afterwards.
            Collections.sort(mergedAppList, new CacheDescComparator());

            {
                cacheImage1.setImageDrawable(((AppInfo) mergedAppList.get(0)).icon);
                cacheName1.setText(((AppInfo) mergedAppList.get(0)).name);
                cacheSize1.setText(String.format("%s %s", getString(R.string.detail_cache_size), SizeFormatter.formatSizeWithUnit(((AppInfo) mergedAppList.get(0)).cacheSize, getApplicationContext())));
            }

            {
                cacheImage2.setImageDrawable(((AppInfo) mergedAppList.get(1)).icon);
                cacheName2.setText(((AppInfo) mergedAppList.get(1)).name);
                cacheSize2.setText(String.format("%s %s", getString(R.string.detail_cache_size), SizeFormatter.formatSizeWithUnit(((AppInfo) mergedAppList.get(1)).cacheSize, getApplicationContext())));
            }

            {
                cacheImage3.setImageDrawable(((AppInfo) mergedAppList.get(2)).icon);
                cacheName3.setText(((AppInfo) mergedAppList.get(2)).name);
                cacheSize3.setText(String.format("%s %s", getString(R.string.detail_cache_size), SizeFormatter.formatSizeWithUnit(((AppInfo) mergedAppList.get(2)).cacheSize, getApplicationContext())));
            }

        } catch (Exception ex) {}
    }

    /**
     * Sorts usageList by totalTime, largest first, and fills up to three rows the same way as the
     * APK preview: each row becomes visible only after its entry was read, so a shorter list stops
     * at the first missing index and leaves later rows hidden.
     */
    private void refreshUsagePreview() {
        try {
            Collections.sort(usageList, (usageInfo, other) -> Long.compare(other.totalTime, usageInfo.totalTime));

            findViewById(R.id.view_usage_more_1).setVisibility(View.INVISIBLE);
            findViewById(R.id.view_usage_more_2).setVisibility(View.INVISIBLE);
            findViewById(R.id.view_usage_more_3).setVisibility(View.INVISIBLE);

            // An empty list shows the renew button, which re-runs the permission check and
            // reloads; any entry hides it.
            if (usageList.isEmpty()) {
                renewButton.setVisibility(View.VISIBLE);
            } else {
                renewButton.setVisibility(View.GONE);
            }

            usageImage1.setImageDrawable(((AppUsageInfo) usageList.get(0)).icon);
            usageName1.setText(((AppUsageInfo) usageList.get(0)).label);
            usageTime1.setText(AppUtils.formatDurationHms(((AppUsageInfo) usageList.get(0)).totalTime));

            findViewById(R.id.view_usage_more_1).setVisibility(View.VISIBLE);

            usageImage2.setImageDrawable(((AppUsageInfo) usageList.get(1)).icon);
            usageName2.setText(((AppUsageInfo) usageList.get(1)).label);
            usageTime2.setText(AppUtils.formatDurationHms(((AppUsageInfo) usageList.get(1)).totalTime));

            findViewById(R.id.view_usage_more_2).setVisibility(View.VISIBLE);

            usageImage3.setImageDrawable(((AppUsageInfo) usageList.get(2)).icon);
            usageName3.setText(((AppUsageInfo) usageList.get(2)).label);
            usageTime3.setText(AppUtils.formatDurationHms(((AppUsageInfo) usageList.get(2)).totalTime));

            findViewById(R.id.view_usage_more_3).setVisibility(View.VISIBLE);
        } catch (Exception ex) {}
    }

    /**
     * Reloads at once when both the usage-stats check and the storage check pass. Otherwise it
     * asks the application object to clear its caches, resets the hide-full-dialog flag and shows
     * the permission dialog with all three launchers and both current check results.
     */
    private void requestStoragePermission() {
        storagePermissionGranted = AppUtils.hasUsageStatsPermission(this);
        boolean isAllFilesAccessGranted = AppUtils.hasStoragePermission(this);

        if (storagePermissionGranted && isAllFilesAccessGranted) {
            reloadAppData();
            return;
        }

        ((CleanMAXApp) getApplicationContext()).clearCaches();
        AppUtils.setHideFullDialog(false);

        dialogs.showStoragePermission(permissionLauncher, allFilesLauncher, isAllFilesAccessGranted, settingsLauncher, storagePermissionGranted);
    }

    /**
     * Back handling in priority order: an open detail view closes first, then an ad in progress or
     * AppManageController may consume the event, then a confirmed exit finishes the activity.
     * Otherwise a progress-cancel notice is shown instead of leaving. Because of short-circuit
     * evaluation, flowHelper.handleBackPress is not consulted while adShowing is true.
     */
    private void handleBackPress() {
        if (detailView != null && detailView.hideDetail()) {
            return;
        }

        if (adShowing || flowHelper.handleBackPress()) {
            return;
        }

        if (backRequested) {
            finish();
            return;
        }

        dialogs.showProgressCancelNotice();
    }

    /**
     * Records the action and decides whether an interstitial comes first. The ad is skipped when a
     * permission prompt should show or when the shown count has reached the remote cap plus one:
     * with max_count_show_full_sub at 2, requests after the third shown ad (3 >= 2 + 1) skip it. A
     * skipped ad still counts a screen view, and the action then runs after the 200 ms delay.
     */
    private void requestAction(int action) {
        pendingAction = action;

        if (AppUtils.shouldShowPermissionPrompt(this) || fullAdShownCount >= FirebaseRemoteConfig.getInstance().getLong("max_count_show_full_sub") + 1L) {
            AdmobManager.getInstance().countScreenShown();
            runAfterAd(true);
        } else {
            showInterstitialAd();
        }
    }

    /**
     * Returns at once until both package scans have reported. Past that point it refreshes the
     * summary on every call, but only touches the loading view while that view is still visible.
     * isRunning true comes from a scanner finishing and routes the fade-out through requestAction
     * so an interstitial may show first; false, from reloadAppData using cached lists, hides the
     * view immediately and reveals the buttons after 500 ms.
     */
    private void finishLoading(boolean isRunning) {
        if (!installedAppsLoaded || !systemAppsLoaded) {
            return;
        }

        refreshAppsSummary();
        // Reset so the reveal that follows can run even if an earlier load already revealed the
        // buttons.
        slideInStarted = false;

        if (loadingView.getVisibility() == View.VISIBLE) {
            if (isRunning) {
                requestAction(7);
            } else {
                loadingView.setVisibility(View.GONE);
                loadingView.clearAnimation();

                new Handler().postDelayed(() -> revealActionButtons(), 500);
            }
        }
    }

    /**
     * true posts the pending action after 200 ms on a lazily created Handler; false runs it now.
     * onAdClosed passes !shown, so a shown ad runs the action straight away and a skipped one
     * waits.
     */
    private void runAfterAd(boolean delayed) {
        if (delayed) {
            if (delayHandler == null) {
                delayHandler = new Handler();
            }
            delayHandler.postDelayed(pendingActionRunnable, 200);
        } else {
            runPendingAction();
        }
    }

    /**
     * Walks a directory tree depth-first and appends an ApkInfo for each file whose lower-cased
     * name ends in .apk, .xapk, .apks or .aab; hidden directories are skipped. A null path or an
     * unlistable directory returns at once, and backRequested is checked before every entry, so a
     * deep walk unwinds level by level once it is set.
     */
    private void collectApkFiles(String startPath) {
        if (startPath == null) {
            return;
        }

        File directory = new File(startPath);

        if (directory.listFiles() == null) {
            return;
        }

        File[] files = directory.listFiles();

        if (files == null) {
            return;
        }

        for (File file : files) {
            if (backRequested) {
                break;
            }

            if (file == null) {
                continue;
            }

            if (file.isDirectory() && !file.isHidden()) {
                collectApkFiles(file.toString());
            } else if (file.getName().toLowerCase().endsWith(".apk") || file.getName().toLowerCase().endsWith(".xapk") || file.getName().toLowerCase().endsWith(".apks") || file.getName().toLowerCase().endsWith(".aab")) {
                // getPackageArchiveInfo returns null for files it cannot parse as a package; those
                // fall to the else branch below.
                PackageInfo packageInfo = packageManager.getPackageArchiveInfo(file.getAbsolutePath(), 0);

                if (packageInfo != null) {
                    // Pointing both source dirs at the archive lets loadIcon and loadLabel read
                    // resources from the file itself, since the package is not installed from it.
                    packageInfo.applicationInfo.sourceDir = file.getAbsolutePath();
                    packageInfo.applicationInfo.publicSourceDir = file.getAbsolutePath();

                    // The first ApkInfo argument records whether this exact package and version is
                    // already installed; the two branches differ only there.
                    if (AppUtils.isVersionInstalled(packageInfo.packageName, packageInfo.versionName, getApplicationContext())) {
                        apkList.add(new ApkInfo(true, packageInfo.applicationInfo.loadIcon(packageManager), packageInfo.packageName, packageInfo.applicationInfo.loadLabel(packageManager), file.getPath(), file.getAbsolutePath(), file.length(), packageInfo.versionName, file.lastModified()));
                    } else {
                        apkList.add(new ApkInfo(false, packageInfo.applicationInfo.loadIcon(packageManager), packageInfo.packageName, packageInfo.applicationInfo.loadLabel(packageManager), file.getPath(), file.getAbsolutePath(), file.length(), packageInfo.versionName, file.lastModified()));
                    }
                } else {
                    // Unparsed files get no icon, an empty package name and version, and the last
                    // path segment as name: a/b/app.xapk is listed as app.xapk.
                    String[] pathParts = file.getPath().split("/");
                    apkList.add(new ApkInfo(false, null, "", pathParts[pathParts.length - 1], file.getPath(), file.getAbsolutePath(), file.length(), "", file.lastModified()));
                }
            }
        }
    }

    /**
     * Copies first-install and last-update times from the installed package record into the item.
     * Called from the scanner threads; it fetches packageManager on first use if onCreate has not
     * set it. Any failure, such as the package having been removed meanwhile, leaves both times
     * unset.
     */
    private void fillInstallTime(AppInfo app) {
        if (packageManager == null) {
            packageManager = getPackageManager();
        }

        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(app.packageName, 0);
            app.installTime = packageInfo.firstInstallTime;
            app.lastUpdateTime = packageInfo.lastUpdateTime;
        } catch (Exception ex) {}
    }

    /**
     * Looks up every view the screen updates and wires the shared click listener. The result
     * sections start INVISIBLE, or GONE for the APK section, with only the loading view visible;
     * reveal animations and loaders show them later. flowHelper must exist before this runs,
     * because its own views are bound here too.
     */
    private void bindViews() {
        loadingView = findViewById(R.id.view_loading);
        loadingView.setVisibility(View.VISIBLE);
        loadingPercentText = findViewById(R.id.tv_loading_percent);

        View backButton = findViewById(R.id.btn_back);

        installedButton = findViewById(R.id.btn_app_installed);
        totalAppsButton = findViewById(R.id.btn_size_apps_total);
        cacheButton = findViewById(R.id.btn_size_cache);
        systemAppButton = findViewById(R.id.btn_system_app);

        installedButton.setVisibility(View.INVISIBLE);
        totalAppsButton.setVisibility(View.INVISIBLE);
        cacheButton.setVisibility(View.INVISIBLE);
        systemAppButton.setVisibility(View.INVISIBLE);

        backButton.setOnClickListener(clickListener);
        installedButton.setOnClickListener(clickListener);
        systemAppButton.setOnClickListener(clickListener);
        totalAppsButton.setOnClickListener(clickListener);
        cacheButton.setOnClickListener(clickListener);

        totalInstalledText = findViewById(R.id.tv_total_installed_app);
        totalSystemText = findViewById(R.id.tv_total_system_app);
        totalSizeText = findViewById(R.id.tv_total_size);
        totalSizeUnitText = findViewById(R.id.tv_total_size_unit);
        totalSizePercentText = findViewById(R.id.tv_total_size_percent);
        totalCachePercentText = findViewById(R.id.tv_total_cache_percent);
        totalCachePercentUnitText = findViewById(R.id.tv_total_cache_percent_unit);

        spaceMoreButton = findViewById(R.id.btn_space_more);
        spaceMorePanel = findViewById(R.id.view_space_more);

        spaceMoreButton.setVisibility(View.INVISIBLE);
        spaceMorePanel.setVisibility(View.INVISIBLE);

        spaceImage1 = findViewById(R.id.img_space_more_1);
        spaceImage2 = findViewById(R.id.img_space_more_2);
        spaceImage3 = findViewById(R.id.img_space_more_3);

        spaceName1 = findViewById(R.id.tv_app_name_space_more_1);
        spaceName2 = findViewById(R.id.tv_app_name_space_more_2);
        spaceName3 = findViewById(R.id.tv_app_name_space_more_3);

        spaceSize1 = findViewById(R.id.tv_app_space_more_1);
        spaceSize2 = findViewById(R.id.tv_app_space_more_2);
        spaceSize3 = findViewById(R.id.tv_app_space_more_3);

        cacheMoreButton = findViewById(R.id.btn_cache_more);
        cacheMorePanel = findViewById(R.id.view_cache_more);

        cacheMoreButton.setVisibility(View.INVISIBLE);
        cacheMorePanel.setVisibility(View.INVISIBLE);

        cacheImage1 = findViewById(R.id.img_cache_more_1);
        cacheImage2 = findViewById(R.id.img_cache_more_2);
        cacheImage3 = findViewById(R.id.img_cache_more_3);

        cacheName1 = findViewById(R.id.tv_app_name_cache_more_1);
        cacheName2 = findViewById(R.id.tv_app_name_cache_more_2);
        cacheName3 = findViewById(R.id.tv_app_name_cache_more_3);

        cacheSize1 = findViewById(R.id.tv_app_cache_more_1);
        cacheSize2 = findViewById(R.id.tv_app_cache_more_2);
        cacheSize3 = findViewById(R.id.tv_app_cache_more_3);

        runningAppButton = findViewById(R.id.btn_running_app);
        usageMorePanel = findViewById(R.id.view_app_usage_more);

        runningAppButton.setVisibility(View.INVISIBLE);
        usageMorePanel.setVisibility(View.INVISIBLE);

        usageImage1 = findViewById(R.id.img_usage_more_1);
        usageImage2 = findViewById(R.id.img_usage_more_2);
        usageImage3 = findViewById(R.id.img_usage_more_3);

        usageName1 = findViewById(R.id.tv_app_name_usage_more_1);
        usageName2 = findViewById(R.id.tv_app_name_usage_more_2);
        usageName3 = findViewById(R.id.tv_app_name_usage_more_3);

        usageTime1 = findViewById(R.id.tv_app_usage_time_more_1);
        usageTime2 = findViewById(R.id.tv_app_usage_time_more_2);
        usageTime3 = findViewById(R.id.tv_app_usage_time_more_3);

        runningAppButton.setOnClickListener(clickListener);

        View usageMore1 = findViewById(R.id.view_usage_more_1);
        View usageMore2 = findViewById(R.id.view_usage_more_2);
        View usageMore3 = findViewById(R.id.view_usage_more_3);

        usageMore1.setOnClickListener(clickListener);
        usageMore2.setOnClickListener(clickListener);
        usageMore3.setOnClickListener(clickListener);

        renewButton = findViewById(R.id.btn_renew);
        renewButton.setOnClickListener(clickListener);

        apkFilesButton = findViewById(R.id.btn_apk_files);
        // GONE rather than INVISIBLE, so the APK section takes no space until the scanner's reveal
        // shows it.
        apkFilesButton.setVisibility(View.GONE);

        apkFilesMorePanel = findViewById(R.id.view_apk_files_more);
        apkMore1Panel = findViewById(R.id.view_apk_more_1);
        apkMore2Panel = findViewById(R.id.view_apk_more_2);
        apkMore3Panel = findViewById(R.id.view_apk_more_3);

        emptyContentView = findViewById(R.id.img_empty_content);
        apkFilesMorePanel.setVisibility(View.GONE);

        apkImage1 = findViewById(R.id.img_apk_more_1);
        apkImage2 = findViewById(R.id.img_apk_more_2);
        apkImage3 = findViewById(R.id.img_apk_more_3);

        apkName1 = findViewById(R.id.tv_apk_name_more_1);
        apkName2 = findViewById(R.id.tv_apk_name_more_2);
        apkName3 = findViewById(R.id.tv_apk_name_more_3);

        apkSize1 = findViewById(R.id.tv_apk_size_more_1);
        apkSize2 = findViewById(R.id.tv_apk_size_more_2);
        apkSize3 = findViewById(R.id.tv_apk_size_more_3);

        apkPath1 = findViewById(R.id.tv_apk_path_more_1);
        apkPath2 = findViewById(R.id.tv_apk_path_more_2);
        apkPath3 = findViewById(R.id.tv_apk_path_more_3);

        apkFilesButton.setOnClickListener(clickListener);
        apkFilesMorePanel.setOnClickListener(clickListener);
        apkMore1Panel.setOnClickListener(clickListener);
        apkMore2Panel.setOnClickListener(clickListener);
        apkMore3Panel.setOnClickListener(clickListener);

        flowHelper.bindViews();

        View spaceMore1 = findViewById(R.id.view_space_more_1);
        View spaceMore2 = findViewById(R.id.view_space_more_2);
        View spaceMore3 = findViewById(R.id.view_space_more_3);

        View spaceMoreButton1 = findViewById(R.id.btn_space_more_1);
        View spaceMoreButton2 = findViewById(R.id.btn_space_more_2);
        View spaceMoreButton3 = findViewById(R.id.btn_space_more_3);

        spaceMoreButton.setOnClickListener(clickListener);
        spaceMore1.setOnClickListener(clickListener);
        spaceMore2.setOnClickListener(clickListener);
        spaceMore3.setOnClickListener(clickListener);
        spaceMoreButton1.setOnClickListener(clickListener);
        spaceMoreButton2.setOnClickListener(clickListener);
        spaceMoreButton3.setOnClickListener(clickListener);

        View cacheMore1 = findViewById(R.id.view_cache_more_1);
        View cacheMore2 = findViewById(R.id.view_cache_more_2);
        View cacheMore3 = findViewById(R.id.view_cache_more_3);

        View cacheMoreButton1 = findViewById(R.id.btn_cache_more_1);
        View cacheMoreButton2 = findViewById(R.id.btn_cache_more_2);
        View cacheMoreButton3 = findViewById(R.id.btn_cache_more_3);

        cacheMoreButton.setOnClickListener(clickListener);
        cacheMore1.setOnClickListener(clickListener);
        cacheMore2.setOnClickListener(clickListener);
        cacheMore3.setOnClickListener(clickListener);
        cacheMoreButton1.setOnClickListener(clickListener);
        cacheMoreButton2.setOnClickListener(clickListener);
        cacheMoreButton3.setOnClickListener(clickListener);

        nativeAdCard = findViewById(R.id.card_native_ad);
        nativeAdCard.setVisibility(View.INVISIBLE);
    }

    /**
     * The granted flag is not read; reloadAppData runs either way.
     */
    private void onPermissionResult(Boolean granted) {
        reloadAppData();
    }

    private void onAllFilesResult(ActivityResult result) {
        reloadAppData();
    }

    /**
     * Called when the settings page returns. If storage access is still missing it asks again: on
     * API 30 and above through the per-app all-files access page, falling back to the general page
     * if that intent cannot be launched; below 30 through the WRITE_EXTERNAL_STORAGE runtime
     * request. With access granted it reloads the data.
     */
    private void onSettingsResult(ActivityResult result) {
        boolean isAllFilesAccessGranted = AppUtils.hasStoragePermission(getApplicationContext());

        if (!isAllFilesAccessGranted) {
            if (Build.VERSION.SDK_INT >= 30) {
                try {
                    Intent allFilesIntent = new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION");
                    allFilesIntent.addCategory("android.intent.category.DEFAULT");
                    // The package: URI points the settings page at this app.
                    allFilesIntent.setData(Uri.parse(String.format("package:%s", getApplicationContext().getPackageName())));
                    allFilesLauncher.launch(allFilesIntent);
                } catch (Exception e) {
                    Intent fallbackIntent = new Intent();
                    fallbackIntent.setAction("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION");
                    allFilesLauncher.launch(fallbackIntent);
                }
            } else {
                permissionLauncher.launch("android.permission.WRITE_EXTERNAL_STORAGE");
            }
        } else {
            reloadAppData();
        }
    }

    /**
     * Routes each click by view id, dropping clicks that come within 500 ms of the last accepted
     * one. Several rows and buttons share an action: all APK rows open the APK manager, all cache
     * rows and buttons the cache-sorted list, all space rows the size-sorted list, and the usage
     * rows the usage screen. Any exception from the handlers is swallowed.
     */
    private void handleClick(View view) {
        try {
            // Ignore clicks that follow the previous one within 500 ms
            if (System.currentTimeMillis() - lastClickTime >= 500L) {
                lastClickTime = System.currentTimeMillis();
                switch (view.getId()) {
                    case R.id.btn_apk_files:
                    case R.id.view_apk_files_more:
                    case R.id.view_apk_more_1:
                    case R.id.view_apk_more_2:
                    case R.id.view_apk_more_3:
                        requestAction(6);
                        break;
                    case R.id.btn_app_installed:
                        requestAction(1);
                        return;
                    case R.id.btn_back:
                        handleBackPress();
                        return;
                    case R.id.btn_cache_more:
                    case R.id.btn_cache_more_1:
                    case R.id.btn_cache_more_2:
                    case R.id.btn_cache_more_3:
                    case R.id.btn_size_cache:
                    case R.id.view_cache_more_1:
                    case R.id.view_cache_more_2:
                    case R.id.view_cache_more_3:
                        requestAction(2);
                        return;
                    case R.id.btn_renew:
                        // Marks a forced rescan before the permission check, so the reload it
                        // leads to discards cached lists.
                        renewRequested = true;
                        requestStoragePermission();
                        return;
                    case R.id.btn_running_app:
                    case R.id.view_usage_more_1:
                    case R.id.view_usage_more_2:
                    case R.id.view_usage_more_3:
                        requestAction(5);
                        return;
                    case R.id.btn_size_apps_total:
                    case R.id.btn_space_more:
                    case R.id.btn_space_more_1:
                    case R.id.btn_space_more_2:
                    case R.id.btn_space_more_3:
                    case R.id.view_space_more_1:
                    case R.id.view_space_more_2:
                    case R.id.view_space_more_3:
                        requestAction(3);
                        return;
                    case R.id.btn_system_app:
                        requestAction(4);
                        return;
                    default:
                        break;
                }
            }
        } catch (Exception ex) {}
    }

    /**
     * Second of the four staggered slide-ins.
     */
    private void showTotalAppsButton() {
        Animation slideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_slide_from_bottom);
        totalAppsButton.setVisibility(View.VISIBLE);
        totalAppsButton.startAnimation(slideUp);
    }

    /**
     * Third slide-in, entering from the right rather than from the bottom.
     */
    private void showCacheButton() {
        Animation slideIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_slide_in_right);
        cacheButton.setVisibility(View.VISIBLE);
        cacheButton.startAnimation(slideIn);
    }

    /**
     * Fourth and last slide-in, and the only one with an animation listener,
     * ButtonsAnimationListener, attached.
     */
    private void showSystemAppButton() {
        Animation slideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_slide_from_bottom);
        slideUp.setAnimationListener(new ButtonsAnimationListener(this));
        systemAppButton.setVisibility(View.VISIBLE);
        systemAppButton.startAnimation(slideUp);
    }

    /**
     * Callback from the interstitial. Does nothing once the activity is finishing or destroyed, so
     * the pending action cannot touch torn-down views. A shown ad increments the counter used for
     * the cap and the first-ad delay.
     */
    private void onAdClosed(boolean shown) {
        if (isFinishing() || isDestroyed()) {
            return;
        }

        if (shown) {
            fullAdShownCount++;
        }

        runAfterAd(!shown);
    }

    /**
     * Entry point for each load. Each app list is taken from the application object; a non-empty
     * one counts as loaded, while an empty one, or any list when renewRequested is set, starts a
     * scan. The two usage loaders and the APK scanner restart every time. The closing
     * finishLoading(false) shows the summary at once when both lists came from cache; if a scan
     * was started it returns early and the scanner's finish callback completes the load.
     */
    private void reloadAppData() {
        installedAppList = ((CleanMAXApp) getApplicationContext()).getCacheItems();

        if (renewRequested) {
            installedAppsLoaded = false;
            // The scanner adds into this same list object, so it is emptied first to avoid
            // duplicate entries.
            installedAppList.clear();
        }

        if (installedAppList.isEmpty()) {
            if (installedScanner == null) {
                installedScanner = new InstalledAppsScanner();
            }
            installedScanner.startScan(this);
        } else {
            installedAppsLoaded = true;
        }

        systemAppList = ((CleanMAXApp) getApplicationContext()).getJunkItems();

        if (renewRequested) {
            systemAppsLoaded = false;
            systemAppList.clear();
        }

        if (systemAppList.isEmpty()) {
            if (systemScanner == null) {
                systemScanner = new SystemAppsScanner();
            }
            systemScanner.startScan(this);
        } else {
            systemAppsLoaded = true;
        }

        if (recentUsageLoader == null) {
            recentUsageLoader = new RecentUsageLoader();
        }
        recentUsageLoader.start();

        if (usageLoader == null) {
            usageLoader = new UsageLoader();
        }
        usageLoader.start();

        if (apkScanner == null) {
            apkScanner = new ApkFileScanner();
        }
        apkScanner.start();

        finishLoading(false);
    }

    /**
     * Matches status and navigation bar colours to the app background, then applies the inherited
     * immersive and orientation settings.
     */
    private void applyWindowColors() {
        AppUtils.applyStatusBarColor(getWindow(), ContextCompat.getColor(this, R.color.color_app_bg));
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.color_app_bg));

        setImmersiveMode(false);
        lockOrientationForScreenSize();
    }

    /**
     * Fades the loading view out; it keeps its place in the layout until the animation ends.
     */
    private void fadeOutLoading() {
        Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);

        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                loadingView.setVisibility(View.GONE);
                loadingView.clearAnimation();
                revealActionButtons();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        // The loading view is marked GONE and the buttons revealed once the fade-out ends.
        loadingView.startAnimation(fadeOut);
    }

    /**
     * Slides the four summary buttons in at 0, 400, 800 and 1200 ms. The guard makes repeated
     * calls, from the 500 ms post or the fade-out, start the sequence once per load.
     */
    private void revealActionButtons() {
        if (slideInStarted) {
            return;
        }
        slideInStarted = true;

        Animation slideIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_slide_in_left);
        installedButton.setVisibility(View.VISIBLE);
        installedButton.startAnimation(slideIn);

        // Each post uses a new Handler bound to the calling thread's looper, so this method must
        // run on the main thread.
        new Handler().postDelayed(() -> showTotalAppsButton(), 400);
        new Handler().postDelayed(() -> showCacheButton(), 800);
        new Handler().postDelayed(() -> showSystemAppButton(), 1200);
    }

    /**
     * Marks an ad in progress and reads count_screen_delay from remote config as a double
     * truncated to int, passing 0 instead for the first ad so it is not held back. The reported
     * result decides, in onAdClosed, whether the action runs now or after the short delay.
     */
    private void showInterstitialAd() {
        adShowing = true;

        int delay = (int) FirebaseRemoteConfig.getInstance().getDouble("count_screen_delay");
        AdmobManager.getInstance().showInterstitialWithCount(success -> onAdClosed(success), fullAdShownCount <= 0 ? 0 : delay);
    }

    /**
     * Removes the first entry with a case-insensitive package match from each list, then refreshes
     * the summary. Breaking right after remove keeps the for-each from taking another step on the
     * modified list, which would throw ConcurrentModificationException.
     */
    public void removeAppFromLists(String packageName) {
        for (AppInfo app : installedAppList) {
            if (!app.packageName.equalsIgnoreCase(packageName)) {
                continue;
            }

            installedAppList.remove(app);
            break;
        }

        for (AppInfo app : systemAppList) {
            if (!app.packageName.equalsIgnoreCase(packageName)) {
                continue;
            }

            systemAppList.remove(app);
            break;
        }

        refreshAppsSummary();
    }

    /**
     * Reloads after a clean; unless renewRequested is set, non-empty lists held by the application
     * are reused instead of rescanned.
     */
    public void onCleanFinished() {
        reloadAppData();
    }

    /**
     * Lock and unlock are forwarded to AppManageController's drawer; both do nothing before
     * onCreate has created it.
     */
    public void pauseFlow() {
        if (flowHelper != null) {
            flowHelper.lockDrawer();
        }
    }

    /**
     * Sets the exit flag first so the handleBackPress call finishes the activity unless the detail
     * view, an ad or the flow controller consumes it; the flag also stops any running scans.
     */
    public void exitAfterAd() {
        backRequested = true;
        handleBackPress();
    }

    public void resumeFlow() {
        if (flowHelper != null) {
            flowHelper.unlockDrawer();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Routes the system back event through handleBackPress; the callback is tied to this
     * activity's lifecycle and enabled from the start.
     */
    public void registerBackCallback() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                AppsManagerActivity.this.handleBackPress();
            }
        });
    }

    /**
     * Setup order matters: the font manager is needed by the dialogs and applyFonts, and
     * flowHelper and detailView must exist before bindViews, which calls flowHelper.bindViews.
     * Only then does requestStoragePermission start the load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apps_manager);

        // Extras from the launching intent, not a saved instance state.
        Bundle savedState = getIntent().getExtras();

        if (savedState != null) {
            canCallBackHome = savedState.getBoolean("EXTRA_IS_CAN_CALL_BACK_HOME", true);
        }

        fontApplier = new FontManager(getApplicationContext());

        if (canCallBackHome) {
            AppUtils.setHideFullDialog(false);

            if (AppOpenManager.getInstance() != null) {
                // Each remote flag disables one ad feature, so the values are negated when passed
                // to initMobileAds.
                boolean skipFullFirst = FirebaseRemoteConfig.getInstance().getBoolean("AppManager_disable_full_admob");
                boolean skipFullSecond = FirebaseRemoteConfig.getInstance().getBoolean("AppManager_disable_preload_native");
                AppOpenManager.getInstance().initMobileAds(!skipFullFirst, !skipFullSecond, 0L, true);
            }
        }

        dialogs = new AppDialogs(this, fontApplier);
        packageManager = getPackageManager();
        flowHelper = new AppManageController(this, mergedAppList);
        detailView = new AppDetailView(this);

        bindViews();
        applyWindowColors();
        applyFonts();
        registerBackCallback();
        requestStoragePermission();
        loadNativeAd();
    }

    /**
     * Tears down the workers: the loaders are shut down, which lets a running task finish, while
     * the two scanners are cancelled, which interrupts their threads and sets backRequested so
     * their loops and finish callbacks stop. Removing the pending runnable keeps a delayed action
     * from running on a destroyed activity, and the APK list held by the application is cleared
     * last.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mergedAppList != null) {
            mergedAppList.clear();
            mergedAppList = null;
        }

        if (delayHandler != null) {
            delayHandler.removeCallbacks(pendingActionRunnable);
        }

        delayHandler = null;

        if (recentUsageLoader != null) {
            recentUsageLoader.stop();
        }

        recentUsageLoader = null;

        if (usageLoader != null) {
            usageLoader.stop();
        }

        usageLoader = null;

        if (apkScanner != null) {
            apkScanner.stop();
        }

        apkScanner = null;

        if (installedScanner != null) {
            installedScanner.cancelScan();
        }

        installedScanner = null;

        if (systemScanner != null) {
            systemScanner.cancelScan();
        }

        systemScanner = null;

        ((CleanMAXApp) getApplicationContext()).clearTempItems();
    }

    /**
     * Resets the hide-full-dialog flag while usage access is still missing, and re-renders the APK
     * rows from the current apkList on each return to the screen.
     */
    @Override
    public void onResume() {
        if (!storagePermissionGranted) {
            AppUtils.setHideFullDialog(false);
        }
        super.onResume();
        refreshApkPreview();
    }

    public void loadNativeAd() {
        AdmobManager.getInstance().loadNativeSlotOne(this, "AppsManagerActivity", findViewById(R.id.card_native_ad), 0);
    }

    /**
     * Loads the list-screen native ad into the third card at most once per time_reload_native_main
     * seconds: with 30, calls within 30000 ms of the last load return at once. When a permission
     * prompt should show or AppsList_enable_native is off, that card is hidden instead.
     */
    public void reloadNativeAd() {
        if (AppUtils.shouldShowPermissionPrompt(this) || !FirebaseRemoteConfig.getInstance().getBoolean("AppsList_enable_native")) {
            findViewById(R.id.card_native_ad_3).setVisibility(View.GONE);
            return;
        }

        if (System.currentTimeMillis() - lastNativeReload <= FirebaseRemoteConfig.getInstance().getLong("time_reload_native_main") * 1000L) {
            return;
        }

        lastNativeReload = System.currentTimeMillis();
        AdmobManager.getInstance().loadNativeInView(3, this, "AppsList", findViewById(R.id.card_native_ad_3), 0);
    }

    /**
     * Applies the bold or regular font to the text views of the summary, detail and preview areas,
     * then lets AppManageController style its own views.
     */
    public void applyFonts() {
        fontApplier.applyProductSansBold((TextView) findViewById(R.id.title_actionbar));
        fontApplier.applyProductSansBold((TextView) findViewById(R.id.tv_title));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_version_name));
        fontApplier.applyProductSansBold((TextView) findViewById(R.id.tv_storage));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_info_total_size));
        fontApplier.applyProductSansBold((TextView) findViewById(R.id.tv_total_size_values));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_cache_size));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_cache_size_values));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_data_size));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_data_size_values));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_package_size));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_package_size_values));

        // Marking the three size labels selected lets a marquee ellipsis, if the layout sets one,
        // scroll.
        findViewById(R.id.tv_package_size).setSelected(true);
        findViewById(R.id.tv_data_size).setSelected(true);
        findViewById(R.id.tv_cache_size).setSelected(true);

        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_app_type));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_package_name));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_date_values));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_date_updated_values));
        fontApplier.applyProductSansBold((TextView) findViewById(R.id.tv_app_detail));
        fontApplier.applyProductSansBold((TextView) findViewById(R.id.tv_open_app));
        fontApplier.applyProductSansBold((TextView) findViewById(R.id.tv_force_stop));
        fontApplier.applyProductSansBold((TextView) findViewById(R.id.tv_share));
        fontApplier.applyProductSansBold((TextView) findViewById(R.id.tv_uninstall_info));
        fontApplier.applyProductSansBold((TextView) findViewById(R.id.tv_loading_percent));
        fontApplier.applyProductSansBold((TextView) findViewById(R.id.tv_total_installed_app));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_installed_app));
        fontApplier.applyProductSansBold((TextView) findViewById(R.id.tv_total_system_app));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_system_app));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_size_used_by_apps));
        fontApplier.applyProductSansBold((TextView) findViewById(R.id.tv_total_size_percent));
        fontApplier.applyProductSansBold((TextView) findViewById(R.id.tv_total_size_percent_unit));
        fontApplier.applyProductSansBold((TextView) findViewById(R.id.tv_total_size));
        fontApplier.applyProductSansBold((TextView) findViewById(R.id.tv_total_size_unit));
        fontApplier.applyProductSansBold((TextView) findViewById(R.id.tv_usage));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_system_app));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_last_open));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_last_open_time));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_time_spent));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_time_spent_value));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_time_opened));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_time_opened_value));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_system_cache));
        fontApplier.applyProductSansBold((TextView) findViewById(R.id.tv_total_cache_percent));
        fontApplier.applyProductSansBold((TextView) findViewById(R.id.tv_total_cache_percent_unit));
        fontApplier.applyProductSansBold((TextView) findViewById(R.id.tv_apps_take_up_space));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_app_name_space_more_1));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_app_space_more_1));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_app_name_space_more_2));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_app_space_more_2));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_app_name_space_more_3));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_app_space_more_3));
        fontApplier.applyProductSansBold((TextView) findViewById(R.id.tv_apps_take_up_cache));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_app_name_cache_more_1));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_app_cache_more_1));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_app_name_cache_more_2));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_app_cache_more_2));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_app_name_cache_more_3));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_app_cache_more_3));
        fontApplier.applyProductSansBold((TextView) findViewById(R.id.tv_apps_usage));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_apps_usage_24h));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_app_name_usage_more_1));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_app_usage_time_more_1));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_time_usage_more_1));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_app_name_usage_more_2));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_app_usage_time_more_2));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_time_usage_more_2));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_app_name_usage_more_3));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_app_usage_time_more_3));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_time_usage_more_3));
        fontApplier.applyProductSansBold((TextView) findViewById(R.id.tv_apk_files));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_apk_name_more_1));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_apk_name_more_2));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_apk_name_more_3));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_apk_size_more_1));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_apk_size_more_2));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_apk_size_more_3));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_apk_path_more_1));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_apk_path_more_2));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_apk_path_more_3));

        flowHelper.applyTypeface(fontApplier);
    }

    /**
     * Stores the app and the launchers it came with, copies the first case-insensitive package
     * match from usageList into the day fields and from recentUsageList into the week fields, then
     * requests action 0, which opens the detail view after the ad step. An app missing from a list
     * keeps whatever those fields already held.
     */
    public void onAppSelected(AppInfo app, ActivityResultLauncher detailLauncher, ActivityResultLauncher adResultLauncher) {
        selectedApp = app;
        selectedAppLauncher = detailLauncher;
        adLauncher = adResultLauncher;

        for (AppUsageInfo usage : usageList) {
            if (!usage.packageName.equalsIgnoreCase(selectedApp.packageName)) {
                continue;
            }

            selectedApp.lastUsedDay = usage.lastTime;
            selectedApp.usageTimeDay = usage.totalTime;
            selectedApp.launchCountDay = usage.launchCount;
            break;
        }

        for (AppUsageInfo usage : recentUsageList) {
            if (!usage.packageName.equalsIgnoreCase(selectedApp.packageName)) {
                continue;
            }

            selectedApp.lastUsedWeek = usage.lastTime;
            selectedApp.usageTimeWeek = usage.totalTime;
            selectedApp.launchCountWeek = usage.launchCount;
            break;
        }

        requestAction(0);
    }

    /**
     * Logs a fixed message, then starts the activity; a null intent is ignored.
     */
    public static void safedkStartActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    /**
     * Scans packages without the system flag on a background thread and fills installedAppList
     * with names, icons, install times and sizes. Progress and completion are handed to the main
     * thread through mainHandler.
     */
    public class InstalledAppsScanner {
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private final ExecutorService executor = Executors.newFixedThreadPool(5);
        Future pendingTask = null;

        /**
         * cancel(true) asks an unfinished previous scan to be interrupted before the new one is
         * submitted to the same pool.
         */
        public void startScan(final Context context) {
            if (pendingTask != null && !pendingTask.isDone()) {
                pendingTask.cancel(true);
            }

            pendingTask = executor.submit(() -> runInstalledScan(context));
        }

        private void runInstalledScan(Context context) {
            scanInstalledPackages(context);
        }

        /**
         * Runs on the main thread; stores the percent and redraws the combined loading figure.
         */
        private void updateInstalledPercent(int percent) {
            installedPercent = percent;
            updateLoadingPercent();
        }

        /**
         * Main-thread end of the installed scan, skipped once backRequested is set. The list is
         * handed to the application for reuse only when usage access is granted, that is when
         * sizes were actually queried.
         */
        private void finishInstalledScan(Context context) {
            if (backRequested) {
                return;
            }

            installedAppsLoaded = true;
            storagePermissionGranted = AppUtils.hasUsageStatsPermission(context);

            if (storagePermissionGranted) {
                ((CleanMAXApp) context.getApplicationContext()).setCacheItems(installedAppList);
            }

            finishLoading(true);
        }

        /**
         * Views may only be touched on the main thread, so the worker posts the percent instead of
         * setting it itself.
         */
        private void postPercent(int percent) {
            mainHandler.post(() -> updateInstalledPercent(percent));
        }

        private void postFinish(Context context) {
            mainHandler.post(() -> finishInstalledScan(context));
        }

        /**
         * shutdownNow interrupts the worker and refuses new tasks, so this scanner cannot run
         * again afterwards; onDestroy also drops the reference.
         */
        public void cancelScan() {
            backRequested = true;
            executor.shutdownNow();
        }

        /**
         * Builds one AppInfo per non-system package and adds it to the list before its sizes are
         * known, so sizes arrive on the same object later. The last package of the filtered list
         * is flagged isLast, and completion is posted when that item's sizes have been handled. An
         * exception while building an item ends the loop.
         */
        private void scanInstalledPackages(Context context) {
            try {
                installedAppsLoaded = false;
                PackageManager packageManager = context.getPackageManager();
                List<PackageInfo> appInfo = packageManager.getInstalledPackages(PackageManager.GET_META_DATA);
                final List<PackageInfo> packages = new ArrayList<>();

                for (PackageInfo packageInfo : appInfo) {
                    // Packages whose application has FLAG_SYSTEM set belong to the system scanner;
                    // this keeps the rest.
                    if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        packages.add(packageInfo);
                    }
                }

                for (final PackageInfo packageInfo : packages) {
                    try {
                        if (backRequested) {
                            break;
                        }

                        final AppInfo item = new AppInfo();
                        item.name = packageInfo.applicationInfo.loadLabel(packageManager).toString();
                        String packageName = packageInfo.packageName;
                        item.packageName = packageName;
                        item.version = packageInfo.versionName;
                        item.icon = AppUtils.getAppIcon(context, packageName);
                        item.installed = true;
                        item.scanned = true;

                        fillInstallTime(item);

                        // Marks the final package so completion can be tied to it rather than to
                        // loop order.
                        if (packages.indexOf(packageInfo) == packages.size() - 1) {
                            item.isLast = true;
                        }

                        installedAppList.add(item);

                        // StorageStatsManager exists from API 26, which is what SDK_INT > 25
                        // selects.
                        if (Build.VERSION.SDK_INT > 25) {
                            StorageStatsManager storageStatsManager = (StorageStatsManager) context.getSystemService(STORAGE_STATS_SERVICE);
                            StorageManager storageManager = (StorageManager) context.getSystemService(STORAGE_SERVICE);
                            List<StorageVolume> storageVolumes = storageManager.getStorageVolumes();
                            UserHandle userHandle = android.os.Process.myUserHandle();

                            for (StorageVolume volume : storageVolumes) {
                                String uuidString = volume.getUuid();

                                // Skip a volume whose id is not a full UUID
                                if (uuidString != null && uuidString.length() != 36) {
                                    continue;
                                }

                                try {
                                    // A null volume id means the primary volume, queried with
                                    // UUID_DEFAULT. Each qualifying volume overwrites the item's
                                    // sizes, so the last one queried is kept.
                                    UUID uuid = uuidString == null ? StorageManager.UUID_DEFAULT : UUID.fromString(uuidString);
                                    // Progress comes from the package's position: with 10
                                    // packages, the fourth (index 3) gives (3 + 1) * 100 / 10 =
                                    // 40.
                                    int progress = (packages.indexOf(packageInfo) + 1) * 100 / packages.size();
                                    postPercent(progress);
                                    // Re-checked per package so the sizes query is only attempted
                                    // while usage access is granted.
                                    storagePermissionGranted = AppUtils.hasUsageStatsPermission(context);

                                    if (storagePermissionGranted) {
                                        StorageStats storageStats = storageStatsManager.queryStatsForPackage(uuid, packageInfo.packageName, userHandle);
                                        item.cacheSize = storageStats.getCacheBytes();
                                        item.dataSize = storageStats.getDataBytes();
                                        item.appSize = storageStats.getAppBytes();
                                        // Total is the sum of cache, data and app bytes: 20 MB
                                        // cache, 30 MB data and 50 MB app give 100 MB.
                                        item.totalSize = item.cacheSize + item.dataSize + item.appSize;
                                    }

                                    // The finish post sits inside the volume loop, so it is posted
                                    // once for each qualifying volume of the last package.
                                    if (item.isLast) {
                                        postFinish(context);
                                    }
                                } catch (Exception ex) {}
                            }
                        } else {
                            // Older releases only expose package sizes through the hidden getPackageSizeInfo
                            try {
                                Class clazz = packageManager.getClass();
                                Method method = clazz.getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                                // The observer is called back asynchronously, off this loop. The
                                // next package may be handled before this one's sizes land, so the
                                // finish hangs on item.isLast and not on loop order.
                                method.invoke(packageManager, packageInfo.packageName, new IPackageStatsObserver.Stub() {
                                    @Override
                                    public void onGetStatsCompleted(PackageStats packageStats, boolean succeeded) {
                                        try {
                                            // The callback can arrive after the user has left; the
                                            // stop flag keeps it from updating progress or
                                            // finishing.
                                            if (backRequested) {
                                                return;
                                            }

                                            int progress = (packages.indexOf(packageInfo) + 1) * 100 / packages.size();
                                            postPercent(progress);
                                            item.cacheSize = packageStats.cacheSize;
                                            item.dataSize = packageStats.dataSize;
                                            item.appSize = packageStats.codeSize;
                                            item.totalSize = item.cacheSize + item.dataSize + item.appSize;

                                            if (item.isLast) {
                                                postFinish(context);
                                            }
                                        } catch (Exception ex) {}
                                    }
                                });
                            } catch (Exception ex) {}
                        }
                    } catch (Exception ex) {
                        break;
                    }
                }
            } catch (Exception ex) {}
        }
    }

    /**
     * Mirrors InstalledAppsScanner for packages that carry FLAG_SYSTEM, filling systemAppList with
     * entries marked installed = false; completion stores the list on the application through
     * setJunkItems.
     */
    public class SystemAppsScanner {
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private final ExecutorService executor = Executors.newFixedThreadPool(5);
        Future pendingTask = null;

        public void startScan(final Context context) {
            if (pendingTask != null && !pendingTask.isDone()) {
                pendingTask.cancel(true);
            }

            pendingTask = executor.submit(() -> runSystemScan(context));
        }

        private void runSystemScan(Context context) {
            scanSystemPackages(context);
        }

        /**
         * Runs on the main thread; stores the system percent and redraws the combined loading
         * figure.
         */
        private void updateSystemPercent(int percent) {
            systemPercent = percent;
            updateLoadingPercent();
        }

        /**
         * Main-thread end of the system scan, gated by backRequested and usage access the same way
         * as the installed scan.
         */
        private void finishSystemScan(Context context) {
            if (backRequested) {
                return;
            }

            systemAppsLoaded = true;
            storagePermissionGranted = AppUtils.hasUsageStatsPermission(context);

            if (storagePermissionGranted) {
                ((CleanMAXApp) context.getApplicationContext()).setJunkItems(systemAppList);
            }

            finishLoading(true);
        }

        private void postPercent(int percent) {
            mainHandler.post(() -> updateSystemPercent(percent));
        }

        private void postFinish(Context context) {
            mainHandler.post(() -> finishSystemScan(context));
        }

        public void cancelScan() {
            backRequested = true;
            executor.shutdownNow();
        }

        /**
         * Same per-package steps as the installed scan: each item is added before its sizes,
         * isLast goes on the final filtered package, and progress follows the package's position.
         */
        private void scanSystemPackages(Context context) {
            try {
                systemAppsLoaded = false;
                PackageManager packageManager = context.getPackageManager();
                List<PackageInfo> appInfo = packageManager.getInstalledPackages(PackageManager.GET_META_DATA);
                final List<PackageInfo> packages = new ArrayList<>();

                for (PackageInfo packageInfo : appInfo) {
                    if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                        packages.add(packageInfo);
                    }
                }

                for (final PackageInfo packageInfo : packages) {
                    try {
                        if (backRequested) {
                            break;
                        }

                        final AppInfo item = new AppInfo();
                        item.name = packageInfo.applicationInfo.loadLabel(packageManager).toString();
                        String packageName = packageInfo.packageName;
                        item.packageName = packageName;
                        item.version = packageInfo.versionName;
                        item.icon = AppUtils.getAppIcon(context, packageName);
                        // The installed flag keeps these entries distinguishable from user apps
                        // once both lists are merged.
                        item.installed = false;
                        item.scanned = true;

                        fillInstallTime(item);

                        if (packages.indexOf(packageInfo) == packages.size() - 1) {
                            item.isLast = true;
                        }

                        systemAppList.add(item);

                        if (Build.VERSION.SDK_INT > 25) {
                            StorageStatsManager storageStatsManager = (StorageStatsManager) context.getSystemService(STORAGE_STATS_SERVICE);
                            StorageManager storageManager = (StorageManager) context.getSystemService(STORAGE_SERVICE);
                            List<StorageVolume> storageVolumes = storageManager.getStorageVolumes();
                            UserHandle userHandle = android.os.Process.myUserHandle();

                            for (StorageVolume volume : storageVolumes) {
                                String uuidString = volume.getUuid();

                                // Skip a volume whose id is not a full UUID
                                if (uuidString != null && uuidString.length() != 36) {
                                    continue;
                                }

                                try {
                                    UUID uuid = uuidString == null ? StorageManager.UUID_DEFAULT : UUID.fromString(uuidString);
                                    int progress = (packages.indexOf(packageInfo) + 1) * 100 / packages.size();
                                    postPercent(progress);
                                    storagePermissionGranted = AppUtils.hasUsageStatsPermission(context);

                                    if (storagePermissionGranted) {
                                        StorageStats storageStats = storageStatsManager.queryStatsForPackage(uuid, packageInfo.packageName, userHandle);
                                        item.cacheSize = storageStats.getCacheBytes();
                                        item.dataSize = storageStats.getDataBytes();
                                        item.appSize = storageStats.getAppBytes();
                                        item.totalSize = item.cacheSize + item.dataSize + item.appSize;
                                    }

                                    if (item.isLast) {
                                        postFinish(context);
                                    }
                                } catch (Exception ex) {}
                            }
                        } else {
                            // Older releases only expose package sizes through the hidden getPackageSizeInfo
                            try {
                                Class clazz = packageManager.getClass();
                                Method method = clazz.getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                                method.invoke(packageManager, packageInfo.packageName, new IPackageStatsObserver.Stub() {
                                    @Override
                                    public void onGetStatsCompleted(PackageStats packageStats, boolean succeeded) {
                                        try {
                                            // In this path progress is reported from the observer
                                            // callback, once per package as its stats arrive.
                                            int progress = (packages.indexOf(packageInfo) + 1) * 100 / packages.size();
                                            postPercent(progress);
                                            item.cacheSize = packageStats.cacheSize;
                                            item.dataSize = packageStats.dataSize;
                                            item.appSize = packageStats.codeSize;
                                            item.totalSize = item.cacheSize + item.dataSize + item.appSize;

                                            if (item.isLast) {
                                                postFinish(context);
                                            }
                                        } catch (Exception ex) {}
                                    }
                                });
                            } catch (Exception ex) {}
                        }
                    } catch (Exception ex) {
                        break;
                    }
                }
            } catch (Exception ex) {}
        }
    }

    /**
     * Loads usage records for the window requested with -7 into recentUsageList on a background
     * thread. onLoadStart and onLoaded are empty hooks, so nothing is redrawn when it finishes;
     * the list is read later by onAppSelected.
     */
    public class RecentUsageLoader {
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private final ExecutorService executor = Executors.newFixedThreadPool(5);
        Future pendingTask = null;

        public void start() {
            if (pendingTask != null && !pendingTask.isDone()) {
                pendingTask.cancel(true);
            }

            pendingTask = executor.submit(this::loadInBackground);
        }

        /**
         * shutdown lets a running query finish but accepts no new task, so start cannot be used
         * after this.
         */
        public void stop() {
            executor.shutdown();
        }

        protected void onLoadStart() {}

        public void loadInBackground() {
            onLoadStart();
            UsageStatsCollector statsHelper = null;

            try {
                // Cleared before querying so a reload replaces rather than appends; if the query
                // fails the list stays empty.
                recentUsageList.clear();
                statsHelper = new UsageStatsCollector(getApplicationContext(), true);
                List recentUsage = statsHelper.queryUsage(-7);
                recentUsageList.addAll(recentUsage);
            } catch (Exception ex) {
            } finally {
                if (statsHelper != null) {
                    // The collector is released in finally whether or not the query succeeded.
                    statsHelper.clear();
                }
            }

            mainHandler.post(() -> onLoaded());
        }

        protected void onLoaded() {}
    }

    /**
     * Same pattern as RecentUsageLoader with the -1 window into usageList; here onLoaded redraws
     * the usage preview.
     */
    public class UsageLoader {
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private final ExecutorService executor = Executors.newFixedThreadPool(5);

        Future pendingTask = null;

        public void start() {
            if (pendingTask != null && !pendingTask.isDone()) {
                pendingTask.cancel(true);
            }

            pendingTask = executor.submit(this::loadInBackground);
        }

        public void stop() {
            executor.shutdown();
        }

        protected void onLoadStart() {}

        public void loadInBackground() {
            onLoadStart();
            UsageStatsCollector statsHelper = null;

            try {
                usageList.clear();
                statsHelper = new UsageStatsCollector(getApplicationContext(), true);
                List usage = statsHelper.queryUsage(-1);
                usageList.addAll(usage);
            } catch (Exception ex) {
            } finally {
                if (statsHelper != null) {
                    statsHelper.clear();
                }
            }

            mainHandler.post(this::onLoaded);
        }

        /**
         * Skips the update once the activity is finishing or destroyed. Marks usage as loaded
         * after the preview is drawn and, if the section was already revealed, slides in its
         * button and panel itself.
         */
        protected void onLoaded() {
            if (isFinishing() || isDestroyed()) {
                return;
            }

            try {
                refreshUsagePreview();
                usageLoaded = true;

                if (usageRevealed) {
                    // One Animation instance drives both views, so they move together.
                    Animation slideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_slide_from_bottom);
                    runningAppButton.setVisibility(View.VISIBLE);
                    runningAppButton.startAnimation(slideUp);
                    usageMorePanel.setVisibility(View.VISIBLE);
                    usageMorePanel.startAnimation(slideUp);
                }
            } catch (Exception ex) {}
        }
    }

    /**
     * Scans removable and primary external storage for package archives on a background thread,
     * then renders the preview and stores the list on the application.
     */
    public class ApkFileScanner {
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private final ExecutorService executor = Executors.newFixedThreadPool(5);

        Future pendingTask = null;

        public void start() {
            if (pendingTask != null && !pendingTask.isDone()) {
                pendingTask.cancel(true);
            }

            pendingTask = executor.submit(this::scanApkFiles);
        }

        public void stop() {
            executor.shutdown();
        }

        protected void onLoadStart() {}

        public void scanApkFiles() {
            onLoadStart();

            try {
                // An early exit here also skips the main-thread post, so the preview is not
                // refreshed.
                if (backRequested) {
                    return;
                }

                // Removable storage is walked first and then primary external storage.
                // backRequested is checked between the two walks. A reload starts from an empty list.
                apkList.clear();
                collectApkFiles(AppUtils.getRemovableStoragePath(getApplicationContext()));

                if (backRequested) {
                    return;
                }

                collectApkFiles(Environment.getExternalStorageDirectory().toString());
            } catch (Exception ex) {}

            // The post happens even after a failed walk, so the preview shows whatever was
            // collected before the error.
            mainHandler.post(() -> onApkLoaded());
        }

        /**
         * Main-thread end of the APK scan, skipped once the user is leaving. It draws the rows,
         * marks the section loaded, slides it in if already revealed, swaps the rows for the empty
         * image when nothing was found, and hands the list to the application.
         */
        protected void onApkLoaded() {
            if (isFinishing() || isDestroyed() || backRequested) {
                return;
            }

            try {
                refreshApkPreview();
                apkLoaded = true;

                if (apkRevealed) {
                    Animation slideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_slide_from_bottom);
                    apkFilesButton.setVisibility(View.VISIBLE);
                    apkFilesButton.startAnimation(slideUp);
                    apkFilesMorePanel.setVisibility(View.VISIBLE);
                    apkFilesMorePanel.startAnimation(slideUp);
                }

                // With no archives the rows are hidden and the empty image shown; otherwise the
                // image is hidden and the rows refreshApkPreview revealed stay visible.
                if (apkList.isEmpty()) {
                    apkMore1Panel.setVisibility(View.INVISIBLE);
                    apkMore2Panel.setVisibility(View.INVISIBLE);
                    apkMore3Panel.setVisibility(View.INVISIBLE);
                    emptyContentView.setVisibility(View.VISIBLE);
                } else {
                    emptyContentView.setVisibility(View.INVISIBLE);
                }

                ((CleanMAXApp) getApplicationContext()).setTempItems(apkList);
            } catch (Exception ex) {}
        }
    }
}
