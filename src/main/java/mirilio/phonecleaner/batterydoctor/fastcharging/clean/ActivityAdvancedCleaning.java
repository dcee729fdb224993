/*
 * Runs one junk-clean screen through the pages held in pageState: scanning, scan result, cleaning,
 * clean done and finishing. onCreate binds the views, then either starts JunkScanner after one
 * second or shows a storage-permission dialog; every permission and settings result path can lead
 * back to startScan. The scanner callback builds a JunkCleaner and starts showScanResult, whose
 * animation listeners reveal a storage pie chart fed by the shared availableBytes, totalBytes and
 * junkBytes fields. Starting the clean and showing the final summary both go through
 * startPendingAction, which may show an interstitial before onCleaningDone dispatches the stored
 * pendingAction. The back key and the toolbar back button share onBackRequested, which debounces
 * requests and ignores them while cleaning is under way.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging.clean;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.telridex.ResultsPanel;

import com.airbnb.lottie.LottieAnimationView;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.safedk.android.utils.Logger;

import app.junk.scan.JunkScanner;

import app.util.AppDialogs;
import app.util.AppUtils;
import app.util.FontManager;
import app.util.SizeFormatter;

import app.bellafen.BatteryDatabase;

import java.util.ArrayList;
import java.util.Locale;

import ads.BaseAdActivity;

import ads2.AdmobManager;
import ads2.AppOpenManager;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;
import mirilio.phonecleaner.batterydoctor.fastcharging.SplashScreenActivity;

/**
 * The activity is its own chart listener (registered in setupPieChart), so tapping a slice swaps
 * the centre text for that slice's percentage, and clearing the selection restores the total size.
 */
public class ActivityAdvancedCleaning extends BaseAdActivity implements OnChartValueSelectedListener {

    // =========================================================================
    //  Constants / State fields
    // =========================================================================

    private static final int PAGE_STATE_SCANNING      = 0;
    /**
     * Values for pageState. onBackRequested handles CLEANING, CLEAN_DONE and FINISHING by name,
     * and any other value, including SCANNING and SCAN_RESULT, falls to its default branch, which
     * shows the cancel notice.
     */
    private static final int PAGE_STATE_SCAN_RESULT   = 1;
    private static final int PAGE_STATE_CLEANING      = 2;
    private static final int PAGE_STATE_CLEAN_DONE    = 3;
    private static final int PAGE_STATE_FINISHING     = 4;

    /**
     * Minimum gap between accepted back requests. With lastClickTime at 1000 ms, a request at 1400
     * ms is dropped (400 < 500), and one at 1500 ms passes.
     */
    private static final long CLICK_DEBOUNCE_MS = 500L;

    /** Current activity page being displayed */
    public int pageState = 0;

    /** Whether leaving the screen should start the splash screen */
    private boolean canReturnHome = true;

    /** Set while an interstitial is pending; blocks back navigation */
    private boolean cleaningInProgress;

    /** Timestamp of last accepted click, used for debounce */
    long lastClickTime;

    /** Junk scanner; created once by startScan */
    private JunkScanner junkScanner;

    /** Handler used to post resultRunnable */
    private Handler delayHandler;

    /** When set, the next back request only clears it */
    private boolean adShowing = false;

    /** Permission state from AppUtils, checked in onResume */
    private boolean allFilesGranted;

    /** Number of interstitials shown on this screen */
    private int interstitialCount = 0;

    /** App preferences store */
    private BatteryDatabase appPreferences;

    // Storage sizes in bytes
    public double availableBytes = 0D;
    /**
     * Filled by updateStorageInfo from the data partition, plus external storage when that is not
     * emulated. updatePieChart divides by this value to get its percentages.
     */
    public double totalBytes = 0D;
    /**
     * Set to the scanner's total in onScanComplete and reduced by each onJunkCleaned call, so it
     * tracks how much junk is still left.
     */
    public double junkBytes = 0D;

    // =========================================================================
    //  Page-state management (pendingAction)
    // =========================================================================

    /** Pending action run by onCleaningDone */
    public int pendingAction = -1;
    /**
     * Codes stored in pendingAction and dispatched by onCleaningDone. pendingAction starts at -1,
     * which matches neither case, so onCleaningDone does nothing until startPendingAction has
     * stored a code.
     */
    private static final int ACTION_SHOW_RESULT  = 0;
    private static final int ACTION_START_CLEAN  = 1;

    // =========================================================================
    //  Core subsystems
    // =========================================================================

    private CacheScanViews scanViewHelper;

    /**
     * Created in onScanComplete, so it is null for the whole scanning page. showCleaningAnimation,
     * onCancelCleanClicked and onCleaningDone use it without a null check and so depend on the
     * scan having completed first.
     */
    private JunkCleaner junkCleaner;
    /**
     * The same dialogs and fontHelper instances are handed to JunkCleaner, and fontHelper also
     * goes to ResultsPanel, so font and dialog behaviour is shared across them.
     */
    private AppDialogs dialogs;
    private FontManager fontHelper;

    /** Summary dialog shown after cleaning (step 4) */
    private ResultsPanel resultsPanel;

    // =========================================================================
    //  Runnable posted after cleanup animation + optional interstitial
    // =========================================================================

    Runnable resultRunnable = () -> ActivityAdvancedCleaning.this.onCleaningDone();

    // =========================================================================
    //  Master click listener
    // =========================================================================

    View.OnClickListener clickListener = view -> ActivityAdvancedCleaning.this.handleClick(view);

    // =========================================================================
    //  ActivityResult launchers
    // =========================================================================

    /** Cleaner activity result */
    private final ActivityResultLauncher cleanResultLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> ActivityAdvancedCleaning.this.onCleanerResult(result));

    /** Legacy WRITE_EXTERNAL_STORAGE permission result */
    private final ActivityResultLauncher permissionLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.RequestPermission(),
                    granted -> ActivityAdvancedCleaning.this.onPermissionResult(granted));

    /** MANAGE_ALL_FILES (Android 11+) result */
    private final ActivityResultLauncher allFilesLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> ActivityAdvancedCleaning.this.onAllFilesResult(result));

    /** Settings screen result; rechecks permissions */
    public final ActivityResultLauncher storageSettingsLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> ActivityAdvancedCleaning.this.onStorageResult(result));

    // =========================================================================
    //  UI views
    // =========================================================================

    private Toolbar toolbar;
    /** FrameLayout container for the cleaning animation (R.id.view_cleaning_anim) */
    private FrameLayout cleaningAnimContainer;
    /**
     * Ad card shown during scanning. showScanResult hides it when the clean button slides in;
     * loadNativeAd looks the same card up again by id.
     */
    private View nativeAdView;

    /** LottieView shown during scanning */
    LottieAnimationView scanAnimation;

    /** RecyclerView for the junk-category list */

    private RecyclerView junkRecyclerView;


    /**
     * Hidden until showScanResult slides it in. Its click opens the clean-warning dialog, and both
     * showCleaningAnimation and showCleaningDone turn clickable off.
     */
    private LinearLayout cleanJunkButton;
    /** Chart info container (R.id.view_chart_info) */
    View chartInfoView;
    /** PieChart (R.id.chart_storage_info) */
    PieChart storageChart;

    /** Found junk size TextView (R.id.tv_junk_scan_size_found) */
    private TextView junkSizeText;
    /** Found junk size unit TextView (R.id.tv_size_unit) */
    private TextView sizeUnitText;
    /** TotalSize TextView (R.id.tv_storage_char_info) */
    private TextView storageInfoText;
    /** TotalSize Unit (R.id.tv_storage_char_info_unit) */
    private TextView storageInfoUnitText;
    /** Free space TextView (R.id.tv_storage_current_free) */
    private TextView freeSpaceText;
    /** Free space unit (R.id.tv_storage_current_free_unit) */
    private TextView freeSpaceUnitText;
    /** Cleaning status text (R.id.tv_clean_junk_complete_info) */
    private TextView completeInfoText;
    /**
     * On the done page it is hidden with GONE in landscape and INVISIBLE in portrait, the same as
     * cancelButton.
     */
    private TextView deleteInfoText;
    /** LottieView: clean-junk background / broom / done animations (step 2 & 3) */
    private LottieAnimationView bgAnimation;
    /**
     * broomAnimation starts when the cleaning view has finished sliding in. The end of
     * doneAnimation starts hideCleaningView and, through it, the summary.
     */
    private LottieAnimationView broomAnimation;
    private LottieAnimationView doneAnimation;

    /** Scan result container (R.id.sub_view_scan_junk_file) */
    private View scanJunkView;
    /** Scanning container (R.id.sub_view_scanning_junk_file) */
    private View scanningView;
    /** Cleaning container */
    private LinearLayout cleaningView;
    /** Cancel-clean button (R.id.btn_cancel_clean) */
    private FrameLayout cancelButton;

    // pieChart info Values
    private int junkPercent;
    /**
     * Integer percentages computed by updatePieChart and only read back by onValueSelected. A
     * tapped slice therefore shows the values from the last chart refresh.
     */
    private int freePercent;
    private int otherPercent;

    // =========================================================================
    //  onCreate
    // =========================================================================

    @Override
    protected void onCreate(Bundle savedState) {
        // Any exception during setup finishes the activity, so a failed view lookup or ad init
        // ends the screen instead of leaving it half-built.
        try {
            super.onCreate(savedState);
            // The layout must be set before bindViews, because every later view lookup reads from
            // it.
            setContentView(R.layout.activity_advanced_clean);

            // Set explicitly so the back handling starts on the scanning page; any value other
            // than the three handled states shows the cancel notice on back.
            pageState = PAGE_STATE_SCANNING;

            // Read caller-supplied flag
            Bundle extras = getIntent().getExtras();
            // A missing extras bundle or a missing key both leave canReturnHome true, so by
            // default leaving through the summary opens the splash screen.
            if (extras != null) {
                canReturnHome = extras.getBoolean(
                        "EXTRA_IS_CAN_CALL_BACK_HOME", true);
            }
            // Only when returning home is allowed does the screen reset the full-dialog flag and
            // re-init ads. The two remote-config switches are inverted, so a true switch turns
            // that ad feature off.
            if (canReturnHome) {
                AppUtils.setHideFullDialog(false);
                if (AppOpenManager.getInstance() != null) {
                    boolean disableFullAdmob = FirebaseRemoteConfig.getInstance().getBoolean("Cleaner_disable_full_admob");
                    boolean disablePreloadNative = FirebaseRemoteConfig.getInstance().getBoolean("Cleaner_disable_preload_native");
                    AppOpenManager.getInstance().initMobileAds(!disableFullAdmob, !disablePreloadNative, 0L, true);
                }
            }
            // fontHelper must exist before dialogs, because AppDialogs receives it in its
            // constructor.
            appPreferences = new BatteryDatabase(getApplicationContext());
            fontHelper = new FontManager(this);
            dialogs = new AppDialogs(this, fontHelper);

            // bindViews must run first: applyWindowStyle is independent, but applyFonts,
            // setupPieChart and the later updateStorageInfo all use views or fields that bindViews
            // assigns.
            bindViews();
            applyWindowStyle();
            applyFonts();
            setupPieChart();
            loadNativeAd();

            // Init helpers
            scanViewHelper = new CacheScanViews(this);
            // When the summary panel reports back, its listener calls returnToSplash, which opens
            // the splash screen only if canReturnHome and always finishes this activity.
            resultsPanel = new ResultsPanel(this, appPreferences, fontHelper, 0);
            resultsPanel.setListener(this::returnToSplash);
            // Fills the free and total size texts before any scan, so the chart-info area has
            // numbers ready when it fades in.
            updateStorageInfo();
            // Registered after setup so that every system back press goes through
            // onBackRequested(false).
            registerBackCallback();

            // Determine permission state
            boolean hasUsageStats = AppUtils.hasUsageStatsPermission(this);
            // Holds the usage-stats result, not a file-access check; onResume and onStorageResult
            // read and refresh it.
            allFilesGranted = hasUsageStats;
            boolean hasStorage = AppUtils.hasStoragePermission(this);

            // The scan starts on its own only when both checks pass. Otherwise the dialog takes
            // all four launchers, and their callbacks (onPermissionResult, onAllFilesResult,
            // onStorageResult) decide when to call startScan.
            if (allFilesGranted && hasStorage) {
                // Permissions already granted → start scan after a short delay
                new Handler().postDelayed(
                        this::startScan, 1_000L);
            } else {
                // Show permission-request dialog
                AppUtils.setHideFullDialog(false);
                // Because several result paths can each call startScan, the null check at the top
                // of startScan is what stops a second JunkScanner from being created.
                dialogs.showStoragePermission(
                        permissionLauncher, allFilesLauncher, hasStorage,
                        storageSettingsLauncher, hasUsageStats);
            }

        } catch (Exception e) {
            // Finishing here also runs onDestroy, whose null checks cover fields that setup never
            // reached.
            finish();
        }
    }

    // =========================================================================
    //  onConfigurationChanged  (portrait ↔ landscape re-layout)
    // =========================================================================

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Re-sizes the cleaning container and animation box for the new orientation; this also
        // calls junkCleaner.onCleanComplete once a cleaner exists.
        updateLayoutForOrientation();
    }

    // =========================================================================
    //  onResume
    // =========================================================================

    @Override
    public void onResume() {
        super.onResume();
        // While the usage-stats permission is still missing, each return to the screen re-clears
        // the full-dialog flag, matching what onCreate does before showing the permission dialog.
        if (!allFilesGranted) {
            AppUtils.setHideFullDialog(false);
        }
    }

    // =========================================================================
    //  onPause
    // =========================================================================

    @Override
    public void onPause() {
        super.onPause();
    }

    // =========================================================================
    //  onDestroy
    // =========================================================================

    @Override
    public void onDestroy() {
        try {
            // Nulling appPreferences makes the null check in showCleanDoneAnimations skip the
            // preference write if that method runs after destruction.
            if (appPreferences != null) {
                appPreferences.closeDatabase();
                appPreferences = null;
            }
            if (resultsPanel != null) {
                resultsPanel.resumeAds();
            }
            // The cleaner and scanner are released before the pending resultRunnable is removed.
            // Removing it stops onCleaningDone from firing on a destroyed screen when it was
            // posted through delayHandler.
            if (junkCleaner != null) {
                junkCleaner.release();
            }
            if (junkScanner != null) {
                junkScanner.destroy();
            }
            junkScanner = null;
            if (delayHandler != null) {
                // Only the delayHandler post is cancelled here; posts made through the separate
                // new Handler() instances elsewhere are not tracked by this field.
                delayHandler.removeCallbacks(resultRunnable);
            }
            delayHandler = null;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        super.onDestroy();
        // Requests a collection after teardown; the runtime may ignore the request.
        Runtime.getRuntime().gc();
    }

    // =========================================================================
    //  finish
    // =========================================================================

    @Override
    public void finish() {
        // Plain delegation; navigation decisions are made in returnToSplash and onBackRequested.
        super.finish();
    }

    // =========================================================================
    //  onRequestPermissionsResult
    // =========================================================================

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Starts the scan whatever the grant results are, so a denied request still leads to a
        // scan attempt.
        startScan();
    }

    // =========================================================================
    //  Step 1 — Scanning
    // =========================================================================

    /**
     * Create the JunkScanner, wire its result callback, and start scanning.
     */
    public void startScan() {
        // Makes repeated calls harmless: each permission path may call this, but only the first
        // creates a scanner.
        if (junkScanner != null) return;
        // The scanner receives scanViewHelper, which later runs the scan-complete animations from
        // showScanResult.
        junkScanner = new JunkScanner(this, scanViewHelper);
        // The listener passes its thirteen arguments on by position. The ad-cache pair therefore
        // arrives in onScanComplete as otherSize/otherItems, and the download pair as
        // tempSize/tempItems.
        junkScanner.setListener(
                (junkSize, junkItems,
                 systemCacheSize, systemCacheItems,
                 appCacheSize, appCacheItems,
                 adCacheSize, adCacheItems,
                 apkSize, apkItems,
                 downloadSize, downloadItems,
                 bin) ->
                        onScanComplete(
                                junkSize, junkItems,
                                systemCacheSize, systemCacheItems,
                                appCacheSize, appCacheItems,
                                adCacheSize, adCacheItems,
                                apkSize, apkItems,
                                downloadSize, downloadItems,
                                bin));
    }

    /**
     * Clears the adShowing flag and resumes the scanner.
     */
    public void resumeScan() {
        // Clearing adShowing means the next back request is processed normally instead of only
        // consuming the flag.
        adShowing = false;
        // Requires startScan to have run; junkScanner is null before that and after onDestroy.
        junkScanner.cancelAllTasks();
    }

    /**
     * Called when scanning completes. Store results, prepare JunkCleaner, then transition to
     * the scan-result page.
     */
    private void onScanComplete(double junkSize, ArrayList junkItems,
                                double systemSize, ArrayList systemItems,
                                double appSize, ArrayList appItems,
                                double otherSize, ArrayList otherItems,
                                double apkSize, ArrayList apkItems,
                                double tempSize, ArrayList tempItems,
                                double binSize) {
        // If building the cleaner throws, the exception is dropped and showScanResult is never
        // posted, so the page stays on scanning.
        try {
            // Store total found junk
            junkBytes = junkSize;
            // The cleaner receives cleanResultLauncher; the activity it starts reports back
            // through onCleanerResult, which asks the cleaner to re-measure the system cache.
            junkCleaner = new JunkCleaner(
                    this,
                    dialogs,
                    fontHelper,
                    cleanResultLauncher,
                    junkItems,
                    systemSize, systemItems,
                    appSize, appItems,
                    otherSize, otherItems,
                    apkSize, apkItems,
                    tempSize, tempItems,
                    binSize);

            // Transition to scan-result page after 500 ms
            new Handler().postDelayed(
                    () -> ActivityAdvancedCleaning.this.showScanResult(), 500L);
        } catch (Exception ignored) {
        }
    }

    /**
     * Animate the transition from the scanning LottieView to the result view.
     */
    private void showScanResult() {
        // Start scan-complete animations
        scanViewHelper.startAnimations();

        // The chain continues in ScanFadeOutListener: at fade end it stops the scan Lottie and
        // fades in chartInfoView, then FadeInEndListener shows storageChart and calls
        // updatePieChart.
        Animation fadeOutSlow = AnimationUtils.loadAnimation(
                ActivityAdvancedCleaning.this, R.anim.anim_fade_out_300);
        fadeOutSlow.setAnimationListener(new ScanFadeOutListener(this));
        scanAnimation.setVisibility(View.GONE);
        scanAnimation.startAnimation(fadeOutSlow);

        Animation moveUp = AnimationUtils.loadAnimation(
                ActivityAdvancedCleaning.this, R.anim.anim_button_move_up_fade_in);
        // At the same time the ad card is swapped for the clean button, which slides up as it
        // fades in.
        nativeAdView.setVisibility(View.GONE);
        cleanJunkButton.setVisibility(View.VISIBLE);
        cleanJunkButton.startAnimation(moveUp);

        // Show junk RecyclerView after a short delay
        new Handler().postDelayed(
                () -> ActivityAdvancedCleaning.this.showJunkList(), 500L);
    }

    /**
     * Show the expandable junk list after the scan-complete animations finish.
     */
    private void showJunkList() {
        // Transition: set state = 1 → junk list visible, scan hidden
        pageState = PAGE_STATE_SCAN_RESULT;

        // The list replaces the scanning container. pageState is already SCAN_RESULT here, but
        // back still falls to the default cancel notice.
        junkRecyclerView.setVisibility(View.VISIBLE);
        scanningView.setVisibility(View.GONE);

        // Now that we may scroll, allow the toolbar to scroll away
        ((AppBarLayout.LayoutParams) toolbar.getLayoutParams()).setScrollFlags(5);
        // Notify toolbar layout params changed immediately
        toolbar.requestLayout();

        // Behavior changed → relayout so list scrolls correctly
        ((CoordinatorLayout.LayoutParams) junkRecyclerView.getLayoutParams())
                .setBehavior(new AppBarLayout.ScrollingViewBehavior(junkRecyclerView.getContext(), null));
        // Notify RecyclerView params changed
        junkRecyclerView.requestLayout();
    }

    // =========================================================================
    //  Step 2 — Clean
    // =========================================================================

    /**
     * Starts the clean through startPendingAction(ACTION_START_CLEAN).
     */
    public void onCleanRequested() {
        // executeItem runs later from onCleaningDone, either after an interstitial closes or after
        // the 200 ms post in scheduleFinish, depending on the ad limits checked in
        // startPendingAction.
        startPendingAction(ACTION_START_CLEAN);
    }

    /**
     * Animate the scan-result views out and the cleaning view in, then start the clean.
     */
    public void showCleaningAnimation() {
        // Stops further taps on the clean button once the cleaning view starts to appear.
        cleanJunkButton.setClickable(false);
        // The stock slide-in-from-bottom child animation, shortened to 300 ms.
        Animation animIn = AnimationUtils.makeInChildBottomAnimation(getApplicationContext());
        animIn.setDuration(300L);
        cleaningView.setVisibility(View.VISIBLE);
        cleaningView.startAnimation(animIn);
        // The listener is attached after startAnimation and still gets its callbacks, because the
        // animation only begins on the view's next draw.
        animIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                bgAnimation.playAnimation();
                updateLayoutForOrientation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                broomAnimation.playAnimation();
                scanJunkView.setVisibility(View.GONE);
                // pageState becomes CLEANING only when the slide-in ends. A back press during the
                // 300 ms slide still sees SCAN_RESULT and shows the cancel notice.
                pageState = PAGE_STATE_CLEANING;
                junkCleaner.startCleanTask();
            }
        });
    }

    /**
     * Called after a category is cleaned: subtracts the cleaned size and refreshes
     * the size texts, storage overview and chart.
     */
    public void onJunkCleaned(double cleanedBytes) {
        // Example: with 500 MB remaining and a category of 120 MB cleaned, junkBytes becomes 380
        // MB, and both size texts are re-formatted from that new value.
        junkBytes -= cleanedBytes;
        junkSizeText.setText(SizeFormatter.formatSize(junkBytes));
        sizeUnitText.setText(SizeFormatter.getSizeUnit(junkBytes, getApplicationContext()));
        // Refresh storage overview
        updateStorageInfo();
        // Each call also asks resultsPanel to load its native ad.
        updatePieChart();
    }

    /**
     * Cancel the current clean operation, or show the done animations if it has finished.
     */
    public void onCancelCleanClicked() {
        // The same cancel button either stops a running clean or, once the cleaner reports it has
        // finished, starts the done sequence.
        if (junkCleaner.isFinished()) {
            // Cleaning already finished → show "done" animation
            showCleanDoneAnimations();
        } else {
            junkCleaner.stopClean();
        }
    }

    // =========================================================================
    //  showCleaningDone – step 3 result animations (plays results layout)
    // =========================================================================

    /**
     * Show the "cleaning complete" page: slide the cleaning view in and play the done animation.
     */
    public void  showCleaningDone() {
        // Clearing adShowing makes sure the next back request reaches the page-state switch, where
        // CLEAN_DONE is ignored.
        adShowing = false;
        // Set state to 3 (done/result page)
        pageState = PAGE_STATE_CLEAN_DONE;
        // Landscape uses GONE so the horizontal layout drops the space; portrait uses INVISIBLE so
        // the vertical layout keeps its height.
        int orientation = getResources().getConfiguration().orientation;
        boolean isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
        cleanJunkButton.setClickable(false);
        if (isLandscape) {
            cancelButton.setVisibility(View.GONE);
        } else {
            // GONE in landscape, INVISIBLE in portrait
            cancelButton.setVisibility(View.INVISIBLE);
        }
        if(isLandscape){
            deleteInfoText.setVisibility(View.GONE);
        } else {
            deleteInfoText.setVisibility(View.INVISIBLE);
        }
        // The clean animations are hidden at once, and the status text switches to the cleaned
        // message before the container slides in.
        broomAnimation.setVisibility(View.INVISIBLE);
        bgAnimation.setVisibility(View.INVISIBLE);
        completeInfoText.setText(getString(R.string.storage_cleaned));
        Animation animIn = AnimationUtils.makeInChildBottomAnimation(getApplicationContext());
        animIn.setDuration(300L);
        cleaningView.setVisibility(View.VISIBLE);
        animIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                bgAnimation.playAnimation();
                updateLayoutForOrientation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // After the slide-in the scan-result views are removed, and the done Lottie starts
                // the chain that leads to the summary.
                scanJunkView.setVisibility(View.GONE);
                playDoneAnimation();
                completeInfoText.startAnimation(AnimationUtils.loadAnimation(
                        getApplicationContext(), R.anim.anim_fade_in));
            }
        });
        // Here the listener is set before the animation starts; the callbacks behave the same
        // either way.
        cleaningView.startAnimation(animIn);

    }

    /**
     * Fade out the cleaning animations and texts, then play the done animation.
     */
    public void showCleanDoneAnimations() {
        // Reset the junk-found notification value
        if (appPreferences != null) {
            // The notification value is reset before the adShowing check, so it is cleared even
            // when this call returns early.
            appPreferences.saveLong("KEY_JUNK_FOUND_NOTIFY",
                    0L);
        }

        // While adShowing is set, the fade-out sequence is skipped entirely and pageState is left
        // unchanged.
        if (adShowing) return;

        // Set state to 3 (result/done page)
        pageState = PAGE_STATE_CLEAN_DONE;
        // Captured once into a final local so the anonymous listener below can read it when the
        // fade ends.
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        // Five separate instances are loaded because each view needs its own Animation. Only
        // fadeOut (used on the broom) carries the listener, so the broom's fade alone drives the
        // next step.
        Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.anim_fade_out);
        Animation fadeOutLottie = AnimationUtils.loadAnimation(this, R.anim.anim_fade_out);
        Animation fadeOutText = AnimationUtils.loadAnimation(this, R.anim.anim_fade_out);
        Animation fadeOutDelete = AnimationUtils.loadAnimation(this, R.anim.anim_fade_out);
        Animation fadeOutBtn = AnimationUtils.loadAnimation(this, R.anim.anim_fade_out);

        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation a) {}
            @Override public void onAnimationRepeat(Animation a) {}

            @Override
            public void onAnimationEnd(Animation a) {
                playDoneAnimation();
                completeInfoText.setText(getString(R.string.storage_cleaned));
                completeInfoText.startAnimation(
                        AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_in));
                // Same GONE/INVISIBLE split as in showCleaningDone, applied after the fade so the
                // views vanish together with the done animation.
                if (isLandscape) { {
                    cancelButton.setVisibility(View.GONE);
                }
                } else {
                    cancelButton.setVisibility(View.INVISIBLE);
                }
                if (isLandscape) {
                    deleteInfoText.setVisibility(View.GONE);
                } else {
                    deleteInfoText.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Each view is set INVISIBLE before its fade starts, so it stays hidden once the fade ends
        // instead of snapping back.
        broomAnimation.setVisibility(View.INVISIBLE);
        broomAnimation.startAnimation(fadeOut);

        bgAnimation.setVisibility(View.INVISIBLE);
        bgAnimation.startAnimation(fadeOutLottie);

        completeInfoText.startAnimation(fadeOutText);

        deleteInfoText.startAnimation(fadeOutDelete);

        cancelButton.startAnimation(fadeOutBtn);
    }

    /**
     * Show and play the done LottieView; 200 ms after it ends, hide the cleaning container.
     */
    private void playDoneAnimation() {
        // removeAllAnimatorListeners clears listeners from any earlier call, since both
        // showCleaningDone and showCleanDoneAnimations call this; one end then posts exactly one
        // hideCleaningView.
        doneAnimation.setVisibility(View.VISIBLE);
        doneAnimation.removeAllAnimatorListeners();
        doneAnimation.addAnimatorListener(new Animator.AnimatorListener() {
            @Override public void onAnimationStart(Animator a) {}
            @Override public void onAnimationRepeat(Animator a) {}
            @Override public void onAnimationCancel(Animator a) {}

            @Override
            public void onAnimationEnd(Animator a) {
                // 200 ms delay before hiding cleaning container
                new Handler().postDelayed(
                        ActivityAdvancedCleaning.this::hideCleaningView, 200L);
            }
        });
        // When the Lottie ends, hideCleaningView follows 200 ms later.
        doneAnimation.playAnimation();
    }

    /**
     * Fade out the cleaning container, then trigger showing the result/summary page.
     */
    private void hideCleaningView() {
        // The container is set GONE before its fade so it does not reappear when the fade ends.
        // The fade's end moves to FINISHING and asks for the summary through startPendingAction.
        Animation fadeOutLeft = AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.anim_fade_out);
        fadeOutLeft.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation a) {}
            @Override public void onAnimationRepeat(Animation a) {}

            @Override
            public void onAnimationEnd(Animation a) {
                // Show the summary through the pending action
                pageState = PAGE_STATE_FINISHING;
                // With ACTION_SHOW_RESULT stored, onCleaningDone ends up calling
                // resultsPanel.showResults, possibly after an interstitial.
                startPendingAction(ACTION_SHOW_RESULT);
            }
        });
        cleaningView.setVisibility(View.GONE);
        cleaningView.startAnimation(fadeOutLeft);
    }

    // =========================================================================
    //  Step 3 alt — showInterstitialAd  then step 4 — scheduleFinish
    // =========================================================================

    /**
     * Show an interstitial ad, then continue in scheduleFinishOnAd.
     */
    private void showInterstitialAd() {
        // Stays true until onCleaningDone runs; until then onBackRequested returns early, so back
        // cannot leave during the ad.
        cleaningInProgress = true;
        // The remote delay is only passed after at least one interstitial has been dismissed on
        // this screen. The first call passes 0 because interstitialCount is 0.
        int screenDelay = (int) FirebaseRemoteConfig.getInstance().getDouble("count_screen_delay");
        AdmobManager.getInstance()
                .showInterstitialWithCount(
                        ActivityAdvancedCleaning.this::scheduleFinishOnAd,
                        interstitialCount <= 0 ? 0 : screenDelay);
    }

    /**
     * Skipped entirely if the activity is finishing or destroyed. A dismissed ad adds to
     * interstitialCount and runs the next step at once, while an ad that was not shown goes
     * through the 200 ms post.
     */
    private void scheduleFinishOnAd(boolean adDismissed) {
        if (!isFinishing() && !isDestroyed()) {
            if (adDismissed) {
                interstitialCount++;
            }
            scheduleFinish(!adDismissed); // pass inverted flag
        }
    }

    // =========================================================================
    //  scheduleFinish
    // =========================================================================

    /**
     * Either post onCleaningDone after a 200 ms delay, or call
     * onCleaningDone immediately.
     *
     * - fromDoneButton == true  → run after a 200 ms delay
     * - fromDoneButton == false → run immediately
     */
    private void scheduleFinish(boolean fromDoneButton) {
        // Reuses a single delayHandler so onDestroy can cancel the pending resultRunnable through
        // it.
        if (fromDoneButton) {
            if (delayHandler == null) delayHandler = new Handler();
            delayHandler.postDelayed(resultRunnable, 200L);
        } else {
            // The immediate path runs on the caller's thread: the ad manager callback when coming
            // from scheduleFinishOnAd.
            onCleaningDone();
        }
    }

    private void onCleaningDone() {
        // Cleared before the dispatch, so back requests are accepted again from this point.
        cleaningInProgress = false;
        // Any other value, such as the initial -1, matches no case and leaves the screen
        // unchanged.
        switch (pendingAction) {
            case ACTION_START_CLEAN:
                // Start the clean
                junkCleaner.executeItem();
                break;
            case ACTION_SHOW_RESULT:
                // Step 4: show summary dialog
                pageState = PAGE_STATE_FINISHING;
                // The summary text is built at this moment from junkCleaner.getCleanedBytes, so it
                // reflects everything cleaned up to the end of the done animation.
                resultsPanel.showResults(buildSummaryText());
                break;
        }
    }

    // =========================================================================
    //  startPendingAction
    // =========================================================================

    /**
     * Store the pending action, then either show an interstitial ad or call
     * scheduleFinish directly.
     */
    private void startPendingAction(int action) {
        // The action is stored first because both branches end in onCleaningDone, which reads it.
        // Example with max_count_show_full_sub = 2: interstitialCount values 0, 1 and 2 show an
        // ad, and at 3 the else branch runs.
        pendingAction = action;
        if (!AppUtils.shouldShowPermissionPrompt(this) &&
                interstitialCount < FirebaseRemoteConfig.getInstance().getLong("max_count_show_full_sub") + 1L) {
            showInterstitialAd();
        } else {
            // When no ad is shown, the ad manager is still told a screen was shown, and the action
            // follows after 200 ms.
            AdmobManager.getInstance().countScreenShown();
            scheduleFinish(true);
        }
    }

    // =========================================================================
    //  handleClick — master click dispatcher
    // =========================================================================

    private void handleClick(View view) {
        // The back, cancel and clean buttons all share clickListener; this dispatch by view id is
        // where each one is routed.
        int id = view.getId();
        if (id == R.id.btn_back) {
            // true marks the toolbar button, so leaving from the finishing page goes through
            // returnToSplash, unlike the system back key.
            onBackRequested(true);
        } else if (id == R.id.btn_cancel_clean) {
            onCancelCleanClicked();
        } else if (id == R.id.btn_clean_junk) {
            // Only opens the warning dialog; the clean itself is started elsewhere, not by this
            // method.
            dialogs.showJunkCleanWarning(null, null, 0);
        }
    }

    // =========================================================================
    //  onBackRequested
    // =========================================================================

    /**
     * Handle the back press / navigation request.
     *
     * @param returnHome if true, leaving from the finished page goes to the splash screen
     */
    private void onBackRequested(boolean returnHome) {
        // Debounce
        if (System.currentTimeMillis() - lastClickTime < CLICK_DEBOUNCE_MS) return;
        // The timestamp is updated before the guards, so even a request that is then blocked
        // restarts the 500 ms window.
        lastClickTime = System.currentTimeMillis();

        // Guard
        if (cleaningInProgress) return;
        // A busy cleaner helper blocks back the same way an active ad does.
        if (junkCleaner != null && junkCleaner.isHelperBusy()) return;

        // When adShowing is set, one back request is consumed just to clear it.
        if (adShowing) {
            adShowing = false;
            return;
        }

        switch (pageState) {
            case PAGE_STATE_CLEANING:
            case PAGE_STATE_CLEAN_DONE:
                // Back is ignored while cleaning or showing the done page
                break;

            // Only the finishing page lets back leave the screen.
            case PAGE_STATE_FINISHING:
                // Returning from summary dialog
                if (returnHome) {
                    // Toolbar back may open the splash screen; system back (returnHome false) only
                    // finishes.
                    returnToSplash();
                } else {
                    finish();
                }
                break;

            default:
                dialogs.showProgressCancelNotice();
                break;
        }
    }

    /**
     * Navigate to SplashScreenActivity (if allowed) and finish.
     */
    public void returnToSplash() {
        // Without permission to return home, the activity just finishes and control goes back to
        // whatever screen is below it.
        if (canReturnHome) {
            // The static helper at the end of the class logs the call and skips a null intent
            // before starting the splash screen.
            safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(this,
                    new Intent(this, SplashScreenActivity.class));
        }
        finish();
    }

    /**
     * Exposes the current page code to code outside this class.
     */
    public int getPageState() {
        return pageState;
    }

    // =========================================================================
    //  Back callback
    // =========================================================================

    /**
     * Register a back callback that routes to onBackRequested(false).
     */
    public void registerBackCallback() {
        // The callback is enabled for the activity's lifetime, so the system's default
        // back-to-finish never runs here; every press goes to onBackRequested(false).
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                ActivityAdvancedCleaning.this.onBackRequested(false);
            }
        });
    }

    // =========================================================================
    //  bindViews
    // =========================================================================

    public void bindViews() {
        try {
            // The toolbar field is assigned inside the call. If setup throws, the exception is
            // dropped and the later view lookups still run.
            setSupportActionBar(toolbar = (Toolbar) findViewById(R.id.toolbar));
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }
        } catch (Exception ignored) {
        }
        View backButton = (FrameLayout) findViewById(R.id.btn_back);
        cleanJunkButton = (LinearLayout) findViewById(R.id.btn_clean_junk);
        nativeAdView = findViewById(R.id.card_native_ad);
        scanAnimation = (LottieAnimationView) findViewById(R.id.view_lottie_scan);
        // The three interactive views all share clickListener and are told apart in handleClick by
        // view id.
        backButton.setOnClickListener(clickListener);
        cleanJunkButton.setOnClickListener(clickListener);
        scanJunkView = findViewById(R.id.sub_view_scan_junk_file);
        cleaningView = (LinearLayout) findViewById(R.id.view_cleaning);
        // Starting state: the scan-result area is visible and the cleaning container stays hidden
        // until showCleaningAnimation or showCleaningDone.
        scanJunkView.setVisibility(View.VISIBLE);
        cleaningView.setVisibility(View.GONE);
        bgAnimation = (LottieAnimationView) findViewById(R.id.animation_bg_clean_junk);
        broomAnimation = (LottieAnimationView) findViewById(R.id.animation_clean_junk_broom);
        doneAnimation = (LottieAnimationView) findViewById(R.id.animation_clean_junk_done);
        junkSizeText = (TextView) findViewById(R.id.tv_junk_scan_size_found);
        sizeUnitText = (TextView) findViewById(R.id.tv_size_unit);
        freeSpaceText = (TextView) findViewById(R.id.tv_storage_current_free);
        freeSpaceUnitText = (TextView) findViewById(R.id.tv_storage_current_free_unit);
        completeInfoText = (TextView) findViewById(R.id.tv_clean_junk_complete_info);
        deleteInfoText = (TextView) findViewById(R.id.tv_clean_junk_delete_info);
        cleaningAnimContainer = (FrameLayout) findViewById(R.id.view_cleaning_anim);
        cancelButton = (FrameLayout) findViewById(R.id.btn_cancel_clean);
        cancelButton.setOnClickListener(clickListener);
        scanningView = findViewById(R.id.sub_view_scanning_junk_file);
        junkRecyclerView = (RecyclerView) findViewById(R.id.expandable_recycler_view);
        // Hidden until showJunkList, which also enables toolbar scrolling for it.
        junkRecyclerView.setVisibility(View.GONE);
        chartInfoView = findViewById(R.id.view_chart_info);
        storageChart = (PieChart) findViewById(R.id.chart_storage_info);
        storageInfoText = (TextView) findViewById(R.id.tv_storage_char_info);
        storageInfoUnitText = (TextView) findViewById(R.id.tv_storage_char_info_unit);
        // Runs last because it needs cleaningView and cleaningAnimContainer. junkCleaner is still
        // null at this point, so the cleaner notification is skipped.
        updateLayoutForOrientation();
    }

    // =========================================================================
    //  updateStorageInfo — refresh storage stats
    // =========================================================================

    private void updateStorageInfo() {
        // Sizes are block count times block size, computed in double. Example: 15,000,000 blocks
        // of 4096 bytes gives 61,440,000,000 bytes total.
        StatFs sf = new StatFs(Environment.getDataDirectory().getAbsolutePath());

        availableBytes = (double) sf.getAvailableBlocksLong() * (double) sf.getBlockSizeLong();
        totalBytes = (double) sf.getBlockCountLong() * (double) sf.getBlockSizeLong();

        // A non-emulated external volume is a separate partition, so its totals are added; an
        // emulated one shares the data partition and would be counted twice.
        if (!Environment.isExternalStorageEmulated()) {
            StatFs sfExt = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
            totalBytes += (double) sfExt.getBlockCountLong() * (double) sfExt.getBlockSizeLong();
            availableBytes += (double) sfExt.getAvailableBlocksLong() * (double) sfExt.getBlockSizeLong();
        }
        // Each number and its unit are formatted separately into paired TextViews; the total goes
        // into the chart's centre text.
        freeSpaceText.setText(SizeFormatter.formatSize(availableBytes));
        String useUnit = SizeFormatter.getSizeUnit(availableBytes, this.getApplicationContext());
        freeSpaceUnitText.setText(useUnit);
        storageInfoText.setText(SizeFormatter.formatSize(totalBytes));
        String usedUnit = SizeFormatter.getSizeUnit(totalBytes, getApplicationContext());
        storageInfoUnitText.setText(usedUnit);

    }

    // =========================================================================
    //  updatePieChart — update PieChart segment data
    // =========================================================================
    void updatePieChart() {
        // Example: totalBytes 64 GB, junkBytes 2 GB and availableBytes 20 GB give junk 3 (3.125
        // truncated) and free 31 (31.25 truncated). Other is then 66, taking up the remainder lost
        // to truncation.
        int totalPercent = 100;
        junkPercent = (int)((float) junkBytes * 100f / (float) totalBytes);
        // Free space percent
        freePercent = (int)((float) availableBytes * 100f / (float) totalBytes);
        // other Size Percent
        otherPercent = totalPercent - (freePercent + junkPercent);
        // set up
        ArrayList<PieEntry> entries = new ArrayList<>();
        // The x values 0, 1 and 2 (other, junk, free) are what onValueSelected reads to pick a
        // percentage, and they line up with the three colours added below in the same order.
        PieEntry pieEntry1 = new PieEntry(otherPercent);
        pieEntry1.setX(0f);
        PieEntry pieEntry2 = new PieEntry(junkPercent);
        pieEntry2.setX(1f);
        PieEntry pieEntry3 = new PieEntry(freePercent);
        pieEntry3.setX(2f);
        entries.add(pieEntry1);
        entries.add(pieEntry2);
        entries.add(pieEntry3);

        PieDataSet dataSet = new PieDataSet(entries, "");
        // Gaps between slices and the tap pop-out distance; value labels are off because the
        // centre text shows the selected value instead.
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);

        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(ContextCompat.getColor(this,R.color.color_blue));
        colors.add(ContextCompat.getColor(this,R.color.color_orange_deep));
        colors.add(ContextCompat.getColor(this,R.color.color_battery_charge_healthy));
        dataSet.setColors(colors);
        dataSet.setDrawValues(false);

        PieData data = new PieData(dataSet);

        // highlightValues(null) clears any earlier selection, but the centre text is only reset by
        // onNothingSelected.
        storageChart.setData(data);
        storageChart.highlightValues(null);

        storageChart.animateY(1500, Easing.EaseInOutQuad);
        storageChart.invalidate();
        // Each chart refresh, including each onJunkCleaned call, also asks resultsPanel to load
        // its ad.
        if (resultsPanel != null) {
            resultsPanel.loadNativeAd();
        }
    }

    // =========================================================================
    //  applyFonts — set typeface on all visible Views
    // =========================================================================

    private void applyFonts() {
        // These lookups need the layout from onCreate and run after bindViews.
        fontHelper.applyProductSansBold((TextView) findViewById(R.id.tv_title));
        // Left-pane / info view
        fontHelper.applyProductSansBold((TextView) findViewById(R.id.tv_junk_scan_size_found));
        fontHelper.applyProductSansBold((TextView) findViewById(R.id.tv_size_unit));
        fontHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_free_able));
        fontHelper.applyProductSansBold((TextView) findViewById(R.id.tv_storage_current_free));
        fontHelper.applyProductSansBold((TextView) findViewById(R.id.tv_storage_current_free_unit));
        fontHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_free_space));
        fontHelper.applyProductSansBold((TextView) findViewById(R.id.tv_storage_char_info));
        fontHelper.applyProductSansBold((TextView) findViewById(R.id.tv_storage_char_info_unit));
        // Category rows
        fontHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_system_cache));
        fontHelper.applyProductSansBold((TextView) findViewById(R.id.tv_size_system_cache));
        fontHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_app_cache));
        fontHelper.applyProductSansBold((TextView) findViewById(R.id.tv_size_app_cache));
        fontHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_apk));
        fontHelper.applyProductSansBold((TextView) findViewById(R.id.tv_size_apk));
        fontHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_ad_cache));
        fontHelper.applyProductSansBold((TextView) findViewById(R.id.tv_size_ad_cache));
        fontHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_download));
        fontHelper.applyProductSansBold((TextView) findViewById(R.id.tv_size_download));
        fontHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_bin));
        fontHelper.applyProductSansBold((TextView) findViewById(R.id.tv_size_bin));
        fontHelper.applyProductSansBold((TextView) findViewById(R.id.tv_scanning));
        // Clean view
        fontHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_clean_junk_complete_info));
        fontHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_clean_junk_delete_info));
        // Cancel button
        fontHelper.applyProductSansBold(findViewById(R.id.tv_cancel_clean));
    }

    // =========================================================================
    //  applyWindowStyle — set status and navigation bar colors
    // =========================================================================

    public void applyWindowStyle() {
        // The status and navigation bars get the app background colour, with light icons on both
        // set by the two helpers.
        final Window window = getWindow();
        AppUtils.applyStatusBarColor(window, ContextCompat.getColor(getApplicationContext(), R.color.color_app_bg));
        getWindow().setNavigationBarColor(ContextCompat.getColor(getApplicationContext(), R.color.color_app_bg));
        updateStatusBarStyle(false);
        updateNavigationBarStyle();
    }

    /** Dark status bar icons when light is true, light icons otherwise. */
    private void updateStatusBarStyle(boolean light) {
        new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView()).setAppearanceLightStatusBars(light);
    }

    /** Light navigation bar icons, for the dark app background. */
    private void updateNavigationBarStyle() {
        new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView()).setAppearanceLightNavigationBars(false);
    }

    // =========================================================================
    //  setupPieChart
    // =========================================================================

    public void setupPieChart() {
        // Percent mode with an 80 % hole and an equal transparent circle leaves a thin ring,
        // leaving space for the centre size text.
        storageChart.setUsePercentValues(true);
        storageChart.getDescription().setEnabled(false);
        storageChart.setExtraOffsets(0f, 0f, 0f, 0f);
        storageChart.setDragDecelerationFrictionCoef(0.95f);
        storageChart.setDrawHoleEnabled(true);
        storageChart.setHoleColor(Color.TRANSPARENT);
        storageChart.setTransparentCircleColor(Color.TRANSPARENT);
        storageChart.setTransparentCircleAlpha(110);
        storageChart.setHoleRadius(80f);
        storageChart.setTransparentCircleRadius(80f);
        storageChart.setDrawCenterText(false);
        storageChart.setDrawEntryLabels(false);
        storageChart.setRotationAngle(0f);
        storageChart.setRotationEnabled(true);
        storageChart.setHighlightPerTapEnabled(true);
        // Registers the activity to receive the onValueSelected and onNothingSelected callbacks.
        storageChart.setOnChartValueSelectedListener(this);

        // ── Legend ───────────────────────────────────────────────────────
        Legend legend = storageChart.getLegend();
        // Alignment is configured, but the legend is disabled at the end, so none of these
        // settings are drawn.
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        legend.setOrientation(Legend.LegendOrientation.VERTICAL);
        legend.setDrawInside(false);
        legend.setEnabled(false);

    }

    // =========================================================================
    //  OnChartValueSelectedListener  [PieChart]
    // =========================================================================

    @Override
    public void onValueSelected(Entry entry, Highlight highlight) {
        // Guards against a null entry; otherwise the slice index comes from the x value set in
        // updatePieChart.
        if (entry == null) return;
        // The x value is set as 0f, 1f or 2f, so the cast gives an exact index; any other index
        // leaves the texts unchanged.
        int index = (int) entry.getX();
        if (index == 0) {
            // index 0 = other
            storageInfoText.setText(String.format(Locale.getDefault(), "%d",
                    otherPercent));
            storageInfoUnitText.setText("%");
        } else if (index == 1) {
            // index 1 = junk
            storageInfoText.setText(String.format(Locale.getDefault(), "%d",
                    junkPercent));
            storageInfoUnitText.setText("%");
        } else if (index == 2) {
            // index 2 = free
            storageInfoText.setText(String.format(Locale.getDefault(), "%d",
                    freePercent));
            storageInfoUnitText.setText("%");
        }
    }

    @Override
    public void onNothingSelected() {
        // Restores the total-size text and unit that updateStorageInfo shows.
        storageInfoText.setText(SizeFormatter.formatSize(totalBytes));
        storageInfoUnitText.setText(SizeFormatter.getSizeUnit(totalBytes, getApplicationContext()));
    }

    // =========================================================================
    //  updateLayoutForOrientation
    // =========================================================================

    /**
     * Re-layout the cleaning container and cleaning animation size in response to
     * orientation change.
     */
    private void updateLayoutForOrientation() {
        // Called from bindViews, onConfigurationChanged and the slide-in starts, so it must be
        // safe to run before any cleaner exists.
        Configuration cfg = getResources().getConfiguration();
        boolean isLandscape = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE;
        RelativeLayout.LayoutParams containerParams =
                (RelativeLayout.LayoutParams) cleaningView.getLayoutParams();
        // Both dimensions set to -1 (MATCH_PARENT) so the cleaning container fills its parent in
        // either orientation.
        containerParams.width = -1;  // MATCH_PARENT
        containerParams.height = -1;
        cleaningView.setLayoutParams(containerParams);

        if (isLandscape) {

            // Landscape lays the animation and texts out side by side, and portrait stacks them.
            cleaningView.setOrientation(LinearLayout.HORIZONTAL);
        } else {

            cleaningView.setOrientation(LinearLayout.VERTICAL);
        }
        // Resize the cleaning animation container
        int animSize;
        if (isLandscape) {
            // The box is square in both cases: in landscape its side equals the screen height, and
            // in portrait it uses a fixed dimension resource.
            animSize = AppUtils.getScreenHeight(this);
        } else {
            animSize = getResources().getDimensionPixelSize(R.dimen.view_animation_cleaning_junk_width);
        }
        LinearLayout.LayoutParams lp =
                (LinearLayout.LayoutParams) cleaningAnimContainer.getLayoutParams();
        lp.width = animSize;
        lp.height = animSize;
        cleaningAnimContainer.setLayoutParams(lp);

        if (junkCleaner != null) {
            // Runs on every re-layout once a cleaner exists, including each slide-in of the
            // cleaning view and each configuration change.
            junkCleaner.onCleanComplete();
        }
    }

    // =========================================================================
    //  onCleanerResult
    // =========================================================================

    private void onCleanerResult(ActivityResult result) {
        if (junkCleaner != null) {
            // On return from the activity started through cleanResultLauncher, the cleaner
            // re-measures the system cache; the result data itself is not read.
            junkCleaner.measureSystemCache();
        }
    }

    // =========================================================================
    //  onPermissionResult
    // =========================================================================

    private void onPermissionResult(Boolean granted) {
        // The granted flag is not checked; startScan runs either way.
        startScan();
    }

    // =========================================================================
    //  onAllFilesResult
    // =========================================================================

    private void onAllFilesResult(ActivityResult result) {
        // MANAGE_ALL_FILES (Android 11+)
        startScan();
    }

    // =========================================================================
    //  onStorageResult
    // =========================================================================

    private void onStorageResult(ActivityResult result) {
        // Both permissions are re-read after the settings screen, since the user may have changed
        // either one there.
        allFilesGranted = AppUtils.hasUsageStatsPermission(this);
        boolean hasStorage = AppUtils.hasStoragePermission(this.getApplicationContext());

        // Storage access alone is enough to scan; the usage-stats value is only stored.
        if (hasStorage) {
            startScan();
        } else {
            if (Build.VERSION.SDK_INT >= 30) {
                // Android 11+ → MANAGE_ALL_FILES via Settings
                try {
                    // First tries the per-app all-files screen, with a package URI built from this
                    // app's package name.
                    Intent intent = new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION");
                    intent.addCategory("android.intent.category.DEFAULT");
                    intent.setData(Uri.parse(String.format("package:%s", this.getApplicationContext().getPackageName())));
                    allFilesLauncher.launch(intent);
                } catch (Exception ignored) {
                    // If that launch throws, the general all-files settings screen is opened
                    // without package data.
                    Intent fallback = new Intent();
                    fallback.setAction("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION");
                    allFilesLauncher.launch(fallback);
                }
            } else {
                // Android < 11 → WRITE_EXTERNAL_STORAGE via the permission launcher
               permissionLauncher.launch("android.permission.WRITE_EXTERNAL_STORAGE");
            }
        }
    }

    // =========================================================================
    //  loadNativeAd — load native ad into the ad card
    // =========================================================================

    public void loadNativeAd() {
        // Fills the ad card that showScanResult later hides.
        AdmobManager.getInstance().loadNativeSlotOne(
                this, "ActivityAdvancedCleaning", findViewById(R.id.card_native_ad), 0);
    }

    // =========================================================================
    //  buildSummaryText — format "X cleaned" text for the result dialog
    // =========================================================================

    public String buildSummaryText() {
        double overallCleaned;
        if (junkCleaner != null) {
            // If no cleaner exists the summary reports zero, formatted with the same helpers as
            // the other size texts.
            overallCleaned = junkCleaner.getCleanedBytes();
        } else {
            overallCleaned = 0.0;
        }
        String formattedSize = SizeFormatter.formatSize(overallCleaned);
        String unit = SizeFormatter.getSizeUnit(overallCleaned, getApplicationContext());
        // The format string takes the number first and the unit second.
        return String.format(getString(R.string.cleared_cache_summary_text), formattedSize, unit);
    }

    /**
     * Static helper used by returnToSplash. It logs a fixed trace line, returns without starting
     * anything for a null intent, and otherwise starts the activity from the given context.
     */
    public static void safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
            if(intent == null){
                return;
            }
        context.startActivity(intent);
    }
}
