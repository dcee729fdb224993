/*
 * Scans device storage into image, video, audio, document and rarely-used file lists, shows their
 * share of total space as a pie chart with percentage rows, and lets the user open a category,
 * tick files and delete them. The scan starts in onCreate through startScan, checkPermission and
 * rescan; the FileScanner listener delivers the lists to onScanFinished, which fills the size
 * texts and thumbnails and finally draws the chart. Opening a category, opening the apps screen,
 * finishing a clean and opening an item all go through performActionWithAd, which may show an
 * interstitial first and then runs runPendingAction. allFiles holds the visible list and is kept
 * index-aligned with the current category list, and each entry's hidden flag marks it as checked.
 * selectedBytes carries the checked total into cleanSelected.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging.filemanage;

import ads.BaseAdActivity;
import ads2.AdmobManager;

import android.Manifest;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cleanresult.CleanResultAnimator;
import app.cleanresult.ResultListener;
import app.listener.ItemDetailView;
import app.filescan.FileScanner;
import app.info.AppInfo;
import app.manage.FileActionListener;
import app.manage.FileManageAdapter;
import app.scan.AppCacheSizer;
import app.scan.PackageSizeCalculator;
import sort.AscDateComparator;
import sort.AscNameComparator;
import sort.AscSizeComparator;
import sort.DescDateComparator;
import sort.DescNameComparator;
import sort.DescSizeComparator;
import app.util.AppDialogs;
import app.util.AppUtils;
import app.util.FontManager;
import app.util.SizeFormatter;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;
import mirilio.phonecleaner.batterydoctor.fastcharging.appsmanager.AppsManagerActivity;
import mirilio.phonecleaner.batterydoctor.fastcharging.clean.ActivityAdvancedCleaning;
import mirilio.phonecleaner.batterydoctor.fastcharging.view.RoundImageView;

/**
 * Implementing the chart listener lets a tap on a pie slice swap the centre text from the total to
 * that slice's bytes, and a second tap restore the total.
 */
public class ActivityFileManage extends BaseAdActivity implements OnChartValueSelectedListener {

    /**
     * The adapter was built with this exact list object, so updateFileList replaces its contents
     * in place rather than the reference. The positions the adapter reports index into this list
     * and, through setItemSelected, into the current category list at the same index.
     */
    public ArrayList<AppInfo> allFiles = new ArrayList<>();
    /**
     * These stay null until the first scan result arrives. onScanFinished stores the lists the
     * scanner passed in, resetData and onDestroy clear them in place, and sortAllLists
     * dereferences all five without a null check.
     */
    public ArrayList<AppInfo> imageFiles;
    public ArrayList<AppInfo> videoFiles;
    public ArrayList<AppInfo> audioFiles;
    public ArrayList<AppInfo> documentFiles;
    public ArrayList<AppInfo> rarelyUsedFiles;

    private LinearLayout viewStorageInfo;
    private TextView tvFiltersType;

    private View imgNoFilesFound;

    private View viewTypeOther;
    private LottieAnimationView animationSearch;

    private PieChart storageChart;
    private TextView tvChartInfo;
    private TextView tvChartInfoUnit;
    private ImageView imgChartItemColor;

    private RoundImageView thumbView1;
    private RoundImageView thumbView2;
    private RoundImageView thumbView3;
    private RoundImageView thumbView4;
    private FrameLayout viewOverlayThumbView4;
    private TextView tvMoreImageCount;

    private TextView tvPercentImage;
    private TextView tvPercentVideo;
    private TextView tvPercentAudio;
    private TextView tvPercentDocument;
    private TextView tvPercentBigFile;
    private TextView tvPercentApp;
    private TextView tvPercentOther;
    private TextView tvPercentFree;

    private TextView tvImageSize;
    private TextView tvMediaFilesSize;
    private TextView tvAudioSize;
    private TextView tvDocumentsSize;
    private TextView tvBigFileSize;
    private TextView tvAppManageSize;

    /**
     * Byte totals per category as reported by the scan; cleanSelected later lowers one of them by
     * the cleaned amount. appSize is rebuilt from the two sizers after returning from the apps
     * screen. otherSize is never scanned: it is the used space not covered by the other
     * categories.
     */
    private double imageSize, videoSize, audioSize, documentSize, bigFileSize, appSize, otherSize;
    /**
     * Filled from StatFs in updateStorageStats. Every percentage on screen divides by totalSpace,
     * and cleanSelected raises freeSpace by the cleaned bytes without reading StatFs again.
     */
    private double freeSpace, totalSpace;

    /**
     * Set when the first scan result lands and cleared by resetData; the category cards ignore
     * taps while it is false.
     */
    boolean dataLoaded = false;
    /**
     * True from the moment an interstitial is requested until runPendingAction runs; handleBack
     * does nothing while it is set, so back cannot race the queued action.
     */
    private boolean adPending;

    /**
     * The target state that refreshSelection writes into every item of the current category; the
     * select-all button's selected state is always written as its inverse.
     */
    private boolean allSelected = false;

    /**
     * sortType holds one of the three constants below, and sortAscending picks the Asc or Desc
     * comparator family in sortAllLists; both reset to size, ascending in resetToDefaultState.
     */
    private boolean sortAscending = true;
    private int sortType = 0;
    private final int sortSize = 0;
    private final int sortName = 1;
    private final int sortDate = 2;
    /**
     * Sum of weight over the checked entries of allFiles. recalculateSelectedSize rebuilds it,
     * setItemSelected adjusts it per toggle, and handleBack zeroes it when the list screen closes.
     */
    private float selectedBytes = 0;
    /**
     * Counts interstitials that actually showed. performActionWithAd compares it with a remote
     * limit, and showAdWithDelay passes a zero screen delay while it is still zero.
     */
    private int adShowCount = 0;

    private View btnSort;
    private ImageView imgBtnSort;
    private View btnSelectAll;

    private RelativeLayout viewCleanBigFile;

    private TextView titleNameClean;
    private TextView tvFiltersName;
    private TextView tvFiltersSize;
    private TextView tvFiltersDate;
    private TextView tvSpecifyType;
    private TextView tvFiltersImage;
    private TextView tvFiltersVideo;
    private TextView tvFiltersAudio;
    private TextView tvFiltersDocument;
    private TextView tvFiltersRarelyFile;

    private TextView tvSpecifyBy;

    private View btnSortBySize;
    private View btnSortByName;
    private View btnSortByDate;
    private View btnSortByImage;
    private View btnSortByVideo;
    private View btnSortByAudio;
    private View btnSortByDocument;
    private View btnSortByRarelyFile;

    private Handler handler;

    /**
     * Decides which category list mirrors allFiles. setItemSelected, refreshSelection,
     * cleanSelected and the deselect step in handleBack all switch on it and change nothing for
     * values outside 10 to 14.
     */
    private int currentCategory = 0;

    /**
     * Each flag is set just before another screen is launched and consumed later:
     * returningFromAppsManager by onResume, returningFromCleaning at the end of the list screen's
     * fade-out. navigating marks a back transition in progress.
     */
    private boolean returningFromAppsManager = false;
    private boolean returningFromCleaning = false;
    private boolean navigating = false;

    /**
     * Times in milliseconds of the last native-ad load for the file-list slot and the cleaned
     * slot, each compared against the remote reload interval before loading again.
     */
    private long lastFileListAdTime = 0;
    private long lastCleanAdTime = 0;

    /**
     * Requests WRITE_EXTERNAL_STORAGE on releases before Android 11; its result leads to rescan
     * whether or not the user granted it.
     */
    private final ActivityResultLauncher permissionLauncher;

    /**
     * Opens the all-files-access settings page; on return onSettingsResult rescans regardless of
     * the result code.
     */
    private final ActivityResultLauncher manageSettingsLauncher;

    // 10-14 = category, 15 = AppManage, 16 = FinishClean, 17 = item detail
    public int pendingActionType = -1;

    /**
     * Handed to the storage-permission dialog together with the two launchers above; its result
     * goes to onAllFilesAccessResult, which may continue with the next step of the permission
     * chain.
     */
    public final ActivityResultLauncher allFilesAccessLauncher;

    private DrawerLayout drawerLayout;
    private boolean permissionGranted;
    private TextView tvClean;
    private FrameLayout btnClean;
    private RecyclerView recyclerView;
    private FileManageAdapter adapter;

    private FontManager fontApplier;
    private PackageSizeCalculator packageSizeCalculator;

    private AppDialogs appDialogs;
    /**
     * Shows a single file's details. handleBack asks it to close before anything else, so back
     * first closes an open detail before it leaves the list.
     */
    private ItemDetailView itemDetailView;
    private final ActivityResultLauncher resultLauncher; // Result Launcher cho Activity
    private final ActivityResultLauncher openActivityLauncher;
    /**
     * Created once in startScan, reused by every rescan, stopped by resetData and released in
     * onDestroy.
     */
    private FileScanner deepScanner;

    /**
     * All five launchers are registered during construction, because AndroidX only accepts
     * registerForActivityResult before the activity reaches the STARTED state. The last two
     * discard their results, since returning from those screens is handled by flags instead.
     */
    public ActivityFileManage() {
        this.permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                granted -> onPermissionResult(granted));
        this.manageSettingsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> onSettingsResult(result));
        this.allFilesAccessLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onAllFilesAccessResult(result));
        this.openActivityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {});
        this.resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {});
    }

    /**
     * appCacheSizer and packageSizeCalculator are created lazily in startScanners. fileScanDone
     * and appScanDone let onScanComplete redraw only after both have reported.
     */
    private AppCacheSizer appCacheSizer;
    private boolean fileScanDone;
    private boolean appScanDone;

    /**
     * Runs the post-clean result screen. handleBack checks isBusy and isBigFileVisible on it, and
     * its onFinished callback queues action 16.
     */
    private CleanResultAnimator cleanController;

    /**
     * Posted by postPendingAction when the action should run after a short pause; onDestroy
     * removes it from the handler so a queued run is dropped once the activity is gone.
     */
    Runnable delayedAdAction = () -> {
        runPendingAction();
    };

    // --- LOGIC KHỞI TẠO & VÒNG ĐỜI ---

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the dialogs and detail view are built before initViews wires handlers
        // that use them, fonts are applied only after initViews has looked up the views, and the
        // chart is configured before updateStorageStats writes the total into its centre text.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_manage);

        // FontManager and AppDialogs come first because ItemDetailView, the result animator and
        // applyFonts all take them.
        fontApplier = new FontManager(getApplicationContext());
        appDialogs = new AppDialogs(this, fontApplier);
        itemDetailView = new ItemDetailView(this, appDialogs, fontApplier, resultLauncher);

        initViews();
        setupSystemBars();

        // applyFonts reads TextView fields that initViews fills, so it must follow it.
        applyFonts();

        // The result animator's hide and show events are ignored here; only its finish matters.
        cleanController = new CleanResultAnimator(this, fontApplier, new ResultListener() {
            @Override
            public void onHidden() {}
            @Override
            public void onShown() {}
            @Override
            public void onFinished() {
                // Sau khi thông báo kết quả kết thúc -> Hiện quảng cáo -> Chạy action
                currentCategory = 16;
                // Setting currentCategory to 16 first keeps it consistent with the queued action
                // code, so runPendingAction shows the junk summary after the ad or delay.
                performActionWithAd(16);
            }
        });

        setupChart();
        // Reads total and free space before any scan, so the chart centre already shows the device
        // total while scanning.
        updateStorageStats();

        // Xử lý nút Back
        registerBackCallback();

        // Load Ads
        loadNativeAd();

        // Bắt đầu quét sau một chút delay
        new Handler().postDelayed(() -> {
            // The no-argument Handler binds to the main thread's looper here, so startScan runs on
            // the UI thread about 100 ms after creation.
            startScan();
        }, 100);
    }

    /**
     * Colours the status and navigation bars with the app background; immersive mode and the
     * orientation lock are inherited helpers.
     */
    private void setupSystemBars() {
        AppUtils.applyStatusBarColor(getWindow(), ContextCompat.getColor(getApplicationContext(), R.color.color_app_bg));
        getWindow().setNavigationBarColor(ContextCompat.getColor(getApplicationContext(), R.color.color_app_bg));
        setImmersiveMode(false);
        lockOrientationForScreenSize();
    }

    @Override
    public void onResume() {
        // While usage access is still missing, the full-dialog flag is reset before super.onResume
        // runs.
        if (!permissionGranted) {
            AppUtils.setHideFullDialog(false);
        }

        super.onResume();
        // Coming back from the apps screen reruns only the two app-size scanners, so appSize is
        // recomputed while the file lists and other totals are kept.
        if (returningFromAppsManager) {
            returningFromAppsManager = false;
            startScanners();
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

    @Override
    public void onDestroy() {
        // Background work is stopped and references dropped after the base class has run its own
        // teardown.
        super.onDestroy();

        // FileScanner (Deep Scan)
        if (deepScanner != null) {
            // The deep scanner is released before its reference is dropped, so a later null check
            // sees no scanner.
            deepScanner.release();
        }
        deepScanner = null;

        // The lists are cleared in place; they are the same objects the scan callback passed in.
        if (imageFiles != null)
            imageFiles.clear();
        if (videoFiles != null)
            videoFiles.clear();
        if (audioFiles != null)
            audioFiles.clear();
        if (documentFiles != null)
            documentFiles.clear();
        if (rarelyUsedFiles != null)
            rarelyUsedFiles.clear();

        // Each sizer is cancelled before its resources are released, so no callback is left
        // running.
        if (appCacheSizer != null) {
            appCacheSizer.cancel();
            appCacheSizer.release();
        }
        appCacheSizer = null;

        // The package-size work is cancelled first and then its executor is shut down.
        if (packageSizeCalculator != null) {
            packageSizeCalculator.cancel();
            packageSizeCalculator.shutdownExecutor();
        }
        packageSizeCalculator = null;

        // Xóa Handler của chính Activity
        if (handler != null) {
            // Removing delayedAdAction keeps a pending runPendingAction from touching views after
            // destruction; the handler itself is then dropped.
            handler.removeCallbacks(delayedAdAction);
        }
        handler = null;

        // Only a request to the runtime; the VM may ignore it.
        Runtime.getRuntime().gc();
    }

    @Override
    public void finish() {
        super.finish();
    }

    // --- ĐIỀU HƯỚNG & BACK (Navigation) ---

    private void resetToDefaultState() {
        // Runs after returning from advanced cleaning. It restarts the search animation and scan,
        // then restores the default sort (size, ascending) and an unchecked state; updateSortUi
        // re-sorts whatever the lists hold at that moment.
        startScan();

        sortAscending = true;
        imgBtnSort.setRotationX(0);

        allSelected = false;
        btnSelectAll.setSelected(!allSelected);

        sortType = sortSize;
        updateSortUi();
    }

    /**
     * The filter drawer is usable only on the file-list screen: showCleanView unlocks it, while
     * initViews, handleBack, cleanSelected and the item-detail action lock it closed.
     */
    public void lockDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void unlockDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /**
     * Marks that back on the main screen should finish, then runs handleBack now. If the drawer,
     * the detail view or the list screen consumes this back, the flag stays set and a later back
     * on the main screen finishes.
     */
    public void requestExit() {
        exitRequested = true;
        handleBack();
    }

    /**
     * The callback is enabled and tied to this activity's lifecycle, so every system back goes to
     * handleBack instead of the default finish.
     */
    public void registerBackCallback() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handleBack();
            }
        });
    }

    /**
     * Time in milliseconds of the last accepted back, used for the 500 ms debounce in handleBack.
     */
    long lastClickTime;
    private boolean exitRequested = false;

    /**
     * Back is resolved in priority order: debounce, open drawer, open detail view, then any
     * blocking state (pending ad, running back animation, busy clean result). Only after that does
     * it either leave the main screen or animate the list screen away. Example: two back taps 300
     * ms apart, and the second returns at the first check.
     */
    private void handleBack() {
        if (System.currentTimeMillis() - lastClickTime < 500)
            return;
        lastClickTime = System.currentTimeMillis();

        // The drawer opens from the END edge, so only that side is checked and closed.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.closeDrawer(GravityCompat.END);
            return;
        }
        // hideDetail reports whether it closed something; if it did, this back is consumed.
        if (itemDetailView != null && itemDetailView.hideDetail())
            return;
        if (adPending || navigating || cleanController.isBusy()) {
            return;
        }

        // Set before the screen check so a second back during the fade is ignored; the main-screen
        // branch clears it again at once.
        navigating = true;

        // Neither the list screen nor the clean result is showing, so this is the main screen: it
        // finishes only when requestExit asked for it and otherwise shows the cancel notice and
        // stays.
        if (viewCleanBigFile.getVisibility() != View.VISIBLE && !cleanController.isBigFileVisible()) {
            navigating = false;
            if (exitRequested) {
                finish();
                return;
            }
            appDialogs.showProgressCancelNotice();
            return;
        }
        // The drawer is locked so the filter menu cannot open during the fade, and selectedBytes
        // is zeroed because the checked items are cleared when the fade ends.
        lockDrawer();

        selectedBytes = 0;
        viewCleanBigFile.clearAnimation();
        Animation outAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_out);
        outAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            // The navigating check lets the body run once per back transition; the flag is cleared
            // first so the next back can start.
            @Override
            public void onAnimationEnd(Animation animation) {
                if (!navigating)
                    return;
                navigating = false;

                imgNoFilesFound.setVisibility(View.GONE);
                viewCleanBigFile.clearAnimation();
                viewCleanBigFile.setVisibility(View.GONE);
                // The big-file result view is hidden as well, since handleBack also treats that
                // view as a reason to run this transition.
                cleanController.hideBigFileView(false);

                updateCleanButton();

                // After an advanced clean the whole screen is rebuilt by a fresh scan instead of
                // redrawing the existing numbers.
                if (returningFromCleaning) {
                    returningFromCleaning = false;
                    resetToDefaultState(); // Reset toàn bộ cho lần quét mới
                    return;
                }

                // Percentages and the chart are redrawn because cleanSelected may have lowered a
                // category and raised freeSpace while the list was open.
                updatePercentTexts();
                updateChartData();
                // Bỏ chọn các file của category hiện tại khi quay lại
                switch (currentCategory) {
                    // Only the current category's list is unchecked; codes 15 and 16 match no case
                    // and change nothing.
                    case 10:
                        for (AppInfo item : imageFiles)
                            item.hidden = false;
                        break;
                    case 11:
                        for (AppInfo item : videoFiles)
                            item.hidden = false;
                        break;
                    case 12:
                        for (AppInfo item : audioFiles)
                            item.hidden = false;
                        break;
                    case 13:
                        for (AppInfo item : documentFiles)
                            item.hidden = false;
                        break;
                    case 14:
                        for (AppInfo item : rarelyUsedFiles)
                            item.hidden = false;
                        break;
                }
                // Sort direction and select-all go back to their defaults while sortType is kept,
                // so the lists are re-sorted by the chosen key in ascending order.
                sortAscending = true;
                imgBtnSort.setRotationX(0);
                allSelected = false;
                btnSelectAll.setSelected(!allSelected);
                sortAllLists();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // The view is set GONE before the fade starts; the final cleanup happens in
        // onAnimationEnd.
        viewCleanBigFile.setVisibility(View.GONE);
        viewCleanBigFile.startAnimation(outAnim);
    }

    // --- THIẾT LẬP GIAO DIỆN (Initialization) ---

    private void initViews() {
        // The top native ad container is hidden while the permission prompt still applies.
        View nativeAdLayout = findViewById(R.id.card_native_ad);
        if (nativeAdLayout != null && AppUtils.shouldShowPermissionPrompt(this)) {
            nativeAdLayout.setVisibility(View.GONE);
        }

        drawerLayout = findViewById(R.id.drawerLayout);
        // The drawer starts locked closed; only showCleanView unlocks it.
        lockDrawer();

        NavigationView navigationView = findViewById(R.id.navigationView);

        // Ad containers hide while the drawer is open or being dragged and come back when it is
        // closed or the slide offset returns to 0.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                hideAdContainers();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                showAdContainers();
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Any offset above 0 means the drawer is at least partly visible, so the ads are
                // hidden during the drag.
                if (slideOffset > 0) {
                    hideAdContainers();
                } else {
                    showAdContainers();
                }
            }
        });

        // Screen 1: Result View Setup
        FrameLayout btnBack = findViewById(R.id.btn_back);
        // Every button in this screen shares clickListener, which dispatches on the view id.
        btnBack.setOnClickListener(clickListener);

        viewStorageInfo = findViewById(R.id.view_storage_info);
        // Kept INVISIBLE rather than GONE until showResultsAnimation zooms it in.
        viewStorageInfo.setVisibility(View.INVISIBLE);

        animationSearch = findViewById(R.id.animation_search);
        animationSearch.setVisibility(View.INVISIBLE);

        storageChart = findViewById(R.id.chart_storage_info);
        tvChartInfo = findViewById(R.id.tv_chart_info);
        tvChartInfoUnit = findViewById(R.id.tv_chart_info_unit);
        imgChartItemColor = findViewById(R.id.img_chart_item_color);

        titleNameClean = findViewById(R.id.title_name_clean);
        tvFiltersType = findViewById(R.id.tv_filters_type);
        tvSpecifyType = findViewById(R.id.tv_specify_type);

        // Screen 2: Clean View Setup
        viewCleanBigFile = findViewById(R.id.view_clean_big_file);
        // The list screen starts GONE; its visibility is what handleBack uses to tell which screen
        // is showing.
        viewCleanBigFile.setVisibility(View.GONE);

        FrameLayout btnBackClean = findViewById(R.id.btn_back_clean);
        btnBackClean.setOnClickListener(clickListener);

        View viewImageFiles = findViewById(R.id.card_image_files);
        View viewMediaFiles = findViewById(R.id.card_media_files);
        View viewAudioFiles = findViewById(R.id.card_audio_files);
        View viewDocumentsFiles = findViewById(R.id.card_documents_files);
        View viewBigFiles = findViewById(R.id.card_big_files);
        View viewAppManage = findViewById(R.id.card_app_manage);

        viewImageFiles.setOnClickListener(clickListener);
        viewMediaFiles.setOnClickListener(clickListener);
        viewAudioFiles.setOnClickListener(clickListener);
        viewDocumentsFiles.setOnClickListener(clickListener);
        viewBigFiles.setOnClickListener(clickListener);
        viewAppManage.setOnClickListener(clickListener);

        recyclerView = findViewById(R.id.recycler_view_big_files_clean);
        // The list's own size does not depend on its content.
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter receives allFiles by reference, and its check and click events are routed to
        // onItemCheckChanged and onItemClicked.
        adapter = new FileManageAdapter(this, allFiles);
        adapter.setListener(new FileActionListener() {
            @Override
            public void onItemChecked(int index, boolean isSelected) {
                onItemCheckChanged(index, isSelected);
            }

            @Override
            public void onItemClick(AppInfo item, int pos) {
                onItemClicked(item, pos);
            }
        });
        recyclerView.setAdapter(adapter);

        btnClean = findViewById(R.id.btn_clean);
        // The clean button starts dimmed; updateCleanButton swaps between the dimmed and active
        // backgrounds.
        btnClean.setBackgroundResource(R.drawable.btn_green_dim);
        tvClean = findViewById(R.id.tv_clean);
        tvClean.setText(R.string.clean);
        btnClean.setOnClickListener(clickListener);

        View btnResultsMoreCleaner = findViewById(R.id.btn_results_more_cleaner);
        View btnResultsClean = findViewById(R.id.btn_results_clean);
        btnResultsMoreCleaner.setOnClickListener(clickListener);
        btnResultsClean.setOnClickListener(clickListener);

        tvPercentImage = findViewById(R.id.tv_percent_image);
        tvPercentVideo = findViewById(R.id.tv_percent_video);
        tvPercentAudio = findViewById(R.id.tv_percent_audio);
        tvPercentDocument = findViewById(R.id.tv_percent_document);
        tvPercentBigFile = findViewById(R.id.tv_percent_big_file);
        tvPercentApp = findViewById(R.id.tv_percent_app);
        tvPercentOther = findViewById(R.id.tv_percent_other);
        tvPercentFree = findViewById(R.id.tv_percent_free);

        tvImageSize = findViewById(R.id.tv_image_size);
        tvMediaFilesSize = findViewById(R.id.tv_media_files_size);
        tvAudioSize = findViewById(R.id.tv_audio_size);
        tvDocumentsSize = findViewById(R.id.tv_documents_size);
        tvBigFileSize = findViewById(R.id.tv_big_file_size);
        tvAppManageSize = findViewById(R.id.tv_app_manage_size);

        imgNoFilesFound = findViewById(R.id.img_no_files_found);

        thumbView1 = findViewById(R.id.img_thumb_view_1);
        thumbView2 = findViewById(R.id.img_thumb_view_2);
        thumbView3 = findViewById(R.id.img_thumb_view_3);
        thumbView4 = findViewById(R.id.img_thumb_view_4);
        viewOverlayThumbView4 = findViewById(R.id.view_overlay_thumb_view_4);
        tvMoreImageCount = findViewById(R.id.tv_more_image_count);

        viewTypeOther = findViewById(R.id.id_view_type_other);
        viewTypeOther.setVisibility(View.GONE); // Mặc định ẩn

        View btnFilterMenu = findViewById(R.id.btn_filter_menu);
        btnFilterMenu.setOnClickListener(clickListener);

        btnSort = findViewById(R.id.btn_sort);
        imgBtnSort = findViewById(R.id.img_btn_sort);
        btnSort.setOnClickListener(clickListener);

        btnSelectAll = findViewById(R.id.btn_select_all);
        btnSelectAll.setOnClickListener(clickListener);
        // The button is selected while nothing is checked, the inverse of allSelected.
        btnSelectAll.setSelected(!allSelected);

        // The sort and category controls live in the drawer's header view. Any exception in these
        // lookups is swallowed and leaves the remaining header fields null.
        if (navigationView.getHeaderCount() > 0) {
            try {
                tvFiltersTitle = navigationView.getHeaderView(0).findViewById(R.id.tv_filters_title);
                tvSortBy = navigationView.getHeaderView(0).findViewById(R.id.tv_sort_by);
                tvFiltersSize = navigationView.getHeaderView(0).findViewById(R.id.tv_filters_size);
                tvFiltersName = navigationView.getHeaderView(0).findViewById(R.id.tv_filters_name);
                tvFiltersDate = navigationView.getHeaderView(0).findViewById(R.id.tv_filters_date);
                tvSpecifyBy = navigationView.getHeaderView(0).findViewById(R.id.tv_specify_by);
                tvFiltersImage = navigationView.getHeaderView(0).findViewById(R.id.tv_filters_image);
                tvFiltersVideo = navigationView.getHeaderView(0).findViewById(R.id.tv_filters_video);
                tvFiltersAudio = navigationView.getHeaderView(0).findViewById(R.id.tv_filters_audio);
                tvFiltersDocument = navigationView.getHeaderView(0).findViewById(R.id.tv_filters_document);
                tvFiltersRarelyFile = navigationView.getHeaderView(0).findViewById(R.id.tv_filters_rarely_file);

                btnSortBySize = navigationView.getHeaderView(0).findViewById(R.id.btn_sort_by_size);
                btnSortByName = navigationView.getHeaderView(0).findViewById(R.id.btn_sort_by_name);
                btnSortByDate = navigationView.getHeaderView(0).findViewById(R.id.btn_sort_by_date);
                btnSortByImage = navigationView.getHeaderView(0).findViewById(R.id.btn_sort_by_image);
                btnSortByVideo = navigationView.getHeaderView(0).findViewById(R.id.btn_sort_by_video);
                btnSortByAudio = navigationView.getHeaderView(0).findViewById(R.id.btn_sort_by_audio);
                btnSortByDocument = navigationView.getHeaderView(0).findViewById(R.id.btn_sort_by_document);
                btnSortByRarelyFile = navigationView.getHeaderView(0).findViewById(R.id.btn_sort_by_rarely_file);

                btnSortBySize.setSelected(true);
                btnSortByAudio.setSelected(true);

                btnSortBySize.setOnClickListener(clickListener);
                btnSortByName.setOnClickListener(clickListener);
                btnSortByDate.setOnClickListener(clickListener);
                btnSortByImage.setOnClickListener(clickListener);
                btnSortByVideo.setOnClickListener(clickListener);
                btnSortByAudio.setOnClickListener(clickListener);
                btnSortByDocument.setOnClickListener(clickListener);
                btnSortByRarelyFile.setOnClickListener(clickListener);
            } catch (Exception e2) {
            }
        }

        // Sets the size label and highlight. Its sorting step meets the still-null category lists
        // at this point, and that exception is caught inside updateSortUi.
        updateSortUi();
    }

    private TextView tvFiltersTitle, tvSortBy;

    /**
     * Percent mode with no entry labels and no drawn values: the 80% hole leaves room for the
     * centre text, which shows either the total or the tapped slice. A rotation of -90 degrees,
     * the same as 270, puts the first slice at the top. Touch rotation is off, so a tap only
     * highlights a slice and reports it to onValueSelected.
     */
    public void setupChart() {
        storageChart.setUsePercentValues(true);
        storageChart.getDescription().setEnabled(false);
        storageChart.setExtraOffsets(0, 0, 0, 0);
        storageChart.setDragDecelerationFrictionCoef(0.95f);
        storageChart.setDrawHoleEnabled(true);
        storageChart.setHoleColor(Color.TRANSPARENT);
        storageChart.setTransparentCircleColor(Color.TRANSPARENT);
        storageChart.setTransparentCircleAlpha(110);
        storageChart.setHoleRadius(80f);
        storageChart.setTransparentCircleRadius(80f);
        storageChart.setDrawCenterText(false);
        storageChart.setDrawEntryLabels(false);
        storageChart.setRotationAngle(-90);
        storageChart.setRotationEnabled(false);
        storageChart.setHighlightPerTapEnabled(true);
        storageChart.setOnChartValueSelectedListener(this);

        Legend legend = storageChart.getLegend();
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        legend.setOrientation(Legend.LegendOrientation.VERTICAL);
        legend.setDrawInside(false);
        // The legend is turned off; the slice colours are not explained by the chart itself.
        legend.setEnabled(false);
    }

    // --- XỬ LÝ DỮ LIỆU (Data Handling) ---

    private void startScan() {
        // Clears the chart, swaps the storage panel for the search animation and fades it in;
        // checkPermission runs only when that fade ends. The scanner is created synchronously
        // before that, so the rescan reached from checkPermission finds it non-null.
        storageChart.clear();
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_in_no_fill);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Shown again at fade end in case it was hidden while the fade ran.
                animationSearch.setVisibility(View.VISIBLE);
                checkPermission();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // The storage panel is hidden while the search animation plays and returns in
        // showResultsAnimation.
        viewStorageInfo.clearAnimation();
        viewStorageInfo.setVisibility(View.INVISIBLE);
        animationSearch.clearAnimation();
        animationSearch.setVisibility(View.VISIBLE);
        animationSearch.playAnimation();
        animationSearch.invalidate();
        animationSearch.startAnimation(anim);

        // Created only once. Its listener forwards the scanner's eleven values (five lists, five
        // byte totals and the app total) unchanged to onScanFinished.
        if (deepScanner == null) {
            deepScanner = new FileScanner(this);
            deepScanner.setListener((images, imageSize, videos, videoSize, audios, audioSize,
                    docs, docSize, rarely, bigFileSize, appSize) -> {
                onScanFinished(images, imageSize, videos, videoSize, audios, audioSize,
                        docs, docSize, rarely, bigFileSize, appSize);
            });
        }
    }

    /**
     * Rescans whatever the user chose; rescan does nothing if the scanner has not been created
     * yet.
     */
    private void onPermissionResult(Boolean isGranted) {
        rescan();
    }

    /**
     * Same as the permission result: the result code is not inspected and a rescan follows.
     */
    private void onSettingsResult(ActivityResult result) {
        rescan();
    }

    /**
     * Refreshes the usage-access state first. If storage access is still missing it moves on to
     * the next permission step for this release; otherwise it scans. The scan branch does not
     * check usage access again.
     */
    private void onAllFilesAccessResult(ActivityResult result) {
        permissionGranted = AppUtils.hasUsageStatsPermission(this);// Update trạng thái quyền Usage Stats
        if (!AppUtils.hasStoragePermission(getApplicationContext())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                try {
                    // The package URI, "package:" plus this app's package name, opens this app's
                    // own all-files toggle.
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setData(Uri.parse(String.format("package:%s", getApplicationContext().getPackageName())));
                    manageSettingsLauncher.launch(intent);
                } catch (Exception e) {
                    // If launching the app-specific screen throws, the general all-files-access
                    // list is opened instead.
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                    manageSettingsLauncher.launch(intent);
                }
            } else {
                // Before Android 11 the legacy write permission is requested through the
                // permission launcher.
                permissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        } else {
            rescan();
        }
    }

    /**
     * Highlights exactly one of the three sort buttons and sets the matching label, then re-sorts
     * and refreshes the adapter. An unknown sortType changes neither the UI nor the order.
     */
    private void updateSortUi() {
        if (sortType == sortSize) {
            tvFiltersType.setText(R.string.filter_sort_type_size);
            btnSortBySize.setSelected(true);
            btnSortByName.setSelected(false);
            btnSortByDate.setSelected(false);
        } else if (sortType == sortName) {
            tvFiltersType.setText(R.string.filter_sort_type_name);
            btnSortBySize.setSelected(false);
            btnSortByName.setSelected(true);
            btnSortByDate.setSelected(false);
        } else if (sortType == sortDate) {
            tvFiltersType.setText(R.string.filter_sort_type_date);
            btnSortBySize.setSelected(false);
            btnSortByName.setSelected(false);
            btnSortByDate.setSelected(true);
        }
        // Any exception from sorting, such as the null lists before the first scan, is swallowed
        // and the adapter is then not notified.
        try {
            sortAllLists();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
        }
    }

    private void updateFileList(ArrayList<AppInfo> files) {
        // Every item is unchecked before copying, so a category always opens with nothing checked
        // and the recalculation below gives 0.
        if (!files.isEmpty()) {
            // Bỏ chọn tất cả file trước khi hiển thị
            for (AppInfo f : files)
                f.hidden = false;

            // The contents are copied into allFiles, not the reference, so the adapter keeps its
            // list object.
            allFiles.clear();
            allFiles.addAll(files);

            if (adapter != null) {
                // The display mode is set only in this branch; an empty category keeps the
                // previous mode.
                adapter.setDisplayMode(currentCategory); // Set loại hiển thị
                adapter.notifyDataSetChanged();
                recyclerView.scrollToPosition(0); // Scroll về đầu khi đổi category
            }
            imgNoFilesFound.setVisibility(View.GONE);
        } else {
            // An empty category clears the list and shows the no-files image instead.
            allFiles.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            imgNoFilesFound.setVisibility(View.VISIBLE);
        }

        // Shown again because cleanSelected hides the sort button.
        btnSort.setVisibility(View.VISIBLE);

        recalculateSelectedSize();
        updateCleanButton();
    }

    private void sortAllLists() {
        // 1. Sắp xếp TĂNG DẦN
        if (sortAscending) {
            // All six lists are sorted with the same comparator, so allFiles and the current
            // category list keep matching orders, which the shared index in setItemSelected
            // depends on. Lists with 0 or 1 entries are skipped. Example: sortType 1 with
            // sortAscending false uses DescNameComparator everywhere.
            if (sortType == sortSize) {
                if (allFiles.size() > 1)
                    allFiles.sort(new AscSizeComparator());
                if (imageFiles.size() > 1)
                    imageFiles.sort(new AscSizeComparator());
                if (videoFiles.size() > 1)
                    videoFiles.sort(new AscSizeComparator());
                if (audioFiles.size() > 1)
                    audioFiles.sort(new AscSizeComparator());
                if (documentFiles.size() > 1)
                    documentFiles.sort(new AscSizeComparator());
                if (rarelyUsedFiles.size() > 1)
                    rarelyUsedFiles.sort(new AscSizeComparator());

            } else if (sortType == sortName) {
                if (allFiles.size() > 1)
                    allFiles.sort(new AscNameComparator());
                if (imageFiles.size() > 1)
                    imageFiles.sort(new AscNameComparator());
                if (videoFiles.size() > 1)
                    videoFiles.sort(new AscNameComparator());
                if (audioFiles.size() > 1)
                    audioFiles.sort(new AscNameComparator());
                if (documentFiles.size() > 1)
                    documentFiles.sort(new AscNameComparator());
                if (rarelyUsedFiles.size() > 1)
                    rarelyUsedFiles.sort(new AscNameComparator());

            } else if (sortType == sortDate) {
                if (allFiles.size() > 1)
                    allFiles.sort(new AscDateComparator());
                if (imageFiles.size() > 1)
                    imageFiles.sort(new AscDateComparator());
                if (videoFiles.size() > 1)
                    videoFiles.sort(new AscDateComparator());
                if (audioFiles.size() > 1)
                    audioFiles.sort(new AscDateComparator());
                if (documentFiles.size() > 1)
                    documentFiles.sort(new AscDateComparator());
                if (rarelyUsedFiles.size() > 1)
                    rarelyUsedFiles.sort(new AscDateComparator());
            }
        }
        // 2. Sắp xếp GIẢM DẦN (Ngược lại)
        else {
            // The descending branch mirrors the ascending one list for list.
            if (sortType == sortSize) {
                if (allFiles.size() > 1)
                    allFiles.sort(new DescSizeComparator());
                if (imageFiles.size() > 1)
                    imageFiles.sort(new DescSizeComparator());
                if (videoFiles.size() > 1)
                    videoFiles.sort(new DescSizeComparator());
                if (audioFiles.size() > 1)
                    audioFiles.sort(new DescSizeComparator());
                if (documentFiles.size() > 1)
                    documentFiles.sort(new DescSizeComparator());
                if (rarelyUsedFiles.size() > 1)
                    rarelyUsedFiles.sort(new DescSizeComparator());
            } else if (sortType == sortName) {
                if (allFiles.size() > 1)
                    allFiles.sort(new DescNameComparator());
                if (imageFiles.size() > 1)
                    imageFiles.sort(new DescNameComparator());
                if (videoFiles.size() > 1)
                    videoFiles.sort(new DescNameComparator());
                if (audioFiles.size() > 1)
                    audioFiles.sort(new DescNameComparator());
                if (documentFiles.size() > 1)
                    documentFiles.sort(new DescNameComparator());
                if (rarelyUsedFiles.size() > 1)
                    rarelyUsedFiles.sort(new DescNameComparator());
            } else if (sortType == sortDate) {
                if (allFiles.size() > 1)
                    allFiles.sort(new DescDateComparator());
                if (imageFiles.size() > 1)
                    imageFiles.sort(new DescDateComparator());
                if (videoFiles.size() > 1)
                    videoFiles.sort(new DescDateComparator());
                if (audioFiles.size() > 1)
                    audioFiles.sort(new DescDateComparator());
                if (documentFiles.size() > 1)
                    documentFiles.sort(new DescDateComparator());
                if (rarelyUsedFiles.size() > 1)
                    rarelyUsedFiles.sort(new DescDateComparator());
            }
        }
    }

    /**
     * Writes allSelected into every item's hidden flag, which is the flag that deletion and the
     * size sums read.
     */
    private void setAllItemsSelected(ArrayList<AppInfo> list) {
        for (AppInfo item : list) {
            item.hidden = allSelected;
        }
    }

    private void updateCleanButton() {
        // Example: with 1,500,000 checked bytes the text is the clean-now string filled with the
        // size and unit from SizeFormatter and the active green background; 0 or less gives the
        // plain label and the dimmed background.
        if (selectedBytes > 0) {
            tvClean.setText(String.format(getString(R.string.clean_now_with_size), SizeFormatter.formatSize(selectedBytes), SizeFormatter.getSizeUnit(selectedBytes, getApplicationContext())));
            btnClean.setBackgroundResource(R.drawable.bg_button_round_green_48dp);
        } else {
            // Sử dụng text khi chưa có gì được chọn
            tvClean.setText(R.string.clean);
            btnClean.setBackgroundResource(R.drawable.btn_green_dim_48dp);
        }
    }

    /**
     * Rebuilt from allFiles only. Example: two checked items of 2,000,000 and 500,000 give
     * 2,500,000.
     */
    private void recalculateSelectedSize() {
        selectedBytes = 0;
        for (AppInfo info : allFiles)
            if (info.hidden)
                selectedBytes += info.weight;
    }

    /**
     * Reads entries 0 to 3, so it needs at least four. Each label is parsed as a Uri and turned
     * back into a string for Glide, then decoded to width by height and centre-cropped into its
     * view.
     */
    private void loadThumbnails(ArrayList<AppInfo> tempFiles, int width, int height) {
        Glide.with(getApplicationContext())
                .load(Uri.parse(tempFiles.get(0).label).toString())
                .centerCrop()
                .override(width, height)
                .into(thumbView1);

        // Load ảnh view 2
        Glide.with(getApplicationContext())
                .load(Uri.parse(tempFiles.get(1).label).toString())
                .centerCrop()
                .override(width, height)
                .into(thumbView2);

        // Load ảnh view 3
        Glide.with(getApplicationContext())
                .load(Uri.parse(tempFiles.get(2).label).toString())
                .centerCrop()
                .override(width, height)
                .into(thumbView3);

        // Load ảnh view 4
        Glide.with(getApplicationContext())
                .load(Uri.parse(tempFiles.get(3).label).toString())
                .centerCrop()
                .override(width, height)
                .into(thumbView4);
    }

    /**
     * Writes all six size labels, then the percentage rows, which also recompute otherSize.
     */
    private void updateSizeTexts() {
        tvImageSize.setText(SizeFormatter.formatSizeWithUnit(imageSize, getApplicationContext()));
        tvMediaFilesSize.setText(SizeFormatter.formatSizeWithUnit(videoSize, getApplicationContext()));
        tvAudioSize.setText(SizeFormatter.formatSizeWithUnit(audioSize, getApplicationContext()));
        tvDocumentsSize.setText(SizeFormatter.formatSizeWithUnit(documentSize, getApplicationContext()));
        tvBigFileSize.setText(SizeFormatter.formatSizeWithUnit(bigFileSize, getApplicationContext()));
        tvAppManageSize.setText(SizeFormatter.formatSizeWithUnit(appSize, getApplicationContext()));
        updatePercentTexts();
    }

    /**
     * Scanning needs both usage access and storage access. When either is missing, the dialog
     * receives the three launchers and both current states, and their callbacks lead back to
     * rescan.
     */
    private void checkPermission() {
        permissionGranted = AppUtils.hasUsageStatsPermission(this);
        boolean isStoragePermissionGranted = AppUtils.hasStoragePermission(this);
        if (permissionGranted && isStoragePermissionGranted) {
            rescan();
        } else {
            // The full-dialog flag is reset before the permission dialog opens.
            AppUtils.setHideFullDialog(false);
            appDialogs.showStoragePermission(permissionLauncher, manageSettingsLauncher, isStoragePermissionGranted, allFilesAccessLauncher, permissionGranted);
        }
    }

    // --- LOGIC NGHIỆP VỤ & TÍNH TOÁN (Business Logic) ---

    private void onFileSizeScanned(long totalSize, long count) {
        // Both sizer callbacks add into appSize, which startScanners zeroed. Example: 300 MB from
        // this one and 1.2 GB from the package sizer give 1.5 GB, and the label shows each partial
        // sum as it arrives.
        fileScanDone = true;
        appSize += totalSize;
        tvAppManageSize.setText(SizeFormatter.formatSizeWithUnit(appSize, getApplicationContext()));
        onScanComplete();
    }

    /**
     * Mirror of onFileSizeScanned for the package-size calculator.
     */
    private void onAppSizeScanned(long totalSize, long count) {
        appScanDone = true;
        appSize += totalSize;
        tvAppManageSize.setText(SizeFormatter.formatSizeWithUnit(appSize, getApplicationContext()));
        onScanComplete();
    }

    private void onScanComplete() {
        // Only when both sizers have reported are storage figures re-read and the percentages and
        // chart redrawn; startScanners resets both flags.
        if (fileScanDone && appScanDone) {
            updateStorageStats();
            updatePercentTexts();
            updateChartData();
        }
    }

    private void onScanFinished(ArrayList<AppInfo> images, long imgSize,
                                ArrayList<AppInfo> videos, long videoSize,
                                ArrayList<AppInfo> audios, long audioSize,
                                ArrayList<AppInfo> docs, long docSize,
                                ArrayList<AppInfo> rarely, long bigSize,
                                long appManageSize) {
        // Setting dataLoaded first lets the category cards respond as soon as the lists below are
        // in place.
        dataLoaded = true;

        // Gán dữ liệu vào các biến toàn cục
        this.imageFiles = images;
        this.videoFiles = videos;
        this.audioFiles = audios;
        this.documentFiles = docs;
        this.rarelyUsedFiles = rarely;

        // Gán kích thước
        this.imageSize = imgSize;
        this.videoSize = videoSize;
        this.audioSize = audioSize;
        this.documentSize = docSize;
        // The rarely-used list is paired with bigSize, so the big-file card, label and slice
        // describe the same files as rarelyUsedFiles.
        this.bigFileSize = bigSize;
        this.appSize = appManageSize;

        // Sizes are written first, then thumbnails, and the results animation draws the chart only
        // when it ends.
        updateSizeTexts();
        showThumbnails(imageFiles);
        showResultsAnimation();
    }

    private void updateStorageStats() {
        try {
            // Total and free space are block counts times block size. Example: 1,000,000 blocks of
            // 4096 bytes give 4,096,000,000 bytes. Any exception is swallowed and leaves the
            // previous values, which are 0 before the first success.
            StatFs stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());
            totalSpace = stat.getBlockCountLong() * stat.getBlockSizeLong();
            freeSpace = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();

            // Cộng thêm bộ nhớ ngoài nếu không phải bộ nhớ giả lập
            if (!Environment.isExternalStorageEmulated()) {
                // A physical, non-emulated external volume is added to both figures; an emulated
                // one is backed by the data partition that was already measured.
                StatFs externalStat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
                totalSpace += (double) (externalStat.getBlockCountLong() * externalStat.getBlockSizeLong());
                freeSpace += (double) (externalStat.getAvailableBlocksLong() * externalStat.getBlockSizeLong());
            }

            // The centre text shows the total until a slice is tapped.
            tvChartInfo.setText(SizeFormatter.formatSize(totalSpace));
            tvChartInfoUnit.setText(SizeFormatter.getSizeUnit(totalSpace, getApplicationContext()));
        } catch (Exception e) {
        }
    }

    /**
     * Each row is its bytes times 100 over totalSpace, formatted with one decimal in the default
     * locale, so some locales show a comma.
     */
    private void updatePercentTexts() {
        tvPercentImage.setText(String.format(Locale.getDefault(), "%.1f%%", (imageSize * 100 / totalSpace)));
        tvPercentVideo.setText(String.format(Locale.getDefault(), "%.1f%%", (videoSize * 100 / totalSpace)));
        tvPercentAudio.setText(String.format(Locale.getDefault(), "%.1f%%", (audioSize * 100 / totalSpace)));
        tvPercentDocument.setText(String.format(Locale.getDefault(), "%.1f%%", (documentSize * 100 / totalSpace)));
        tvPercentBigFile.setText(String.format(Locale.getDefault(), "%.1f%%", (bigFileSize * 100 / totalSpace)));
        tvPercentApp.setText(String.format(Locale.getDefault(), "%.1f%%", (appSize * 100 / totalSpace)));

        // Example: total 64 GB, free 20 GB, and categories of 5, 10, 1, 1, 3 and 4 GB leave 20 GB
        // of other, shown as 31.3%. A negative result, when the categories and free space exceed
        // the total, is clamped to 0.
        otherSize = totalSpace - freeSpace - imageSize - videoSize - audioSize - documentSize - bigFileSize - appSize;
        if (otherSize < 0)
            otherSize = 0;

        tvPercentOther.setText(String.format(Locale.getDefault(), "%.1f%%", (otherSize * 100 / totalSpace)));
        tvPercentFree.setText(String.format(Locale.getDefault(), "%.1f%%", (freeSpace * 100 / totalSpace)));

        // A layout pass is requested after the texts change.
        tvPercentImage.requestLayout();
        tvPercentVideo.requestLayout();
        tvPercentAudio.requestLayout();
        tvPercentDocument.requestLayout();
        tvPercentBigFile.requestLayout();
        tvPercentApp.requestLayout();
        tvPercentOther.requestLayout();
        tvPercentFree.requestLayout();
    }

    public void showThumbnails(ArrayList<AppInfo> tempFiles) {
        int size = tempFiles.size();
        // Three thumbnails are shown in full and the fourth carries the overlay. Example: 10
        // images show the overlay with "7+".
        if (size > 4) {
            viewOverlayThumbView4.setVisibility(View.VISIBLE);
            tvMoreImageCount.setVisibility(View.VISIBLE);
            String text = String.format(Locale.getDefault(), "%d+", size - 3);
            tvMoreImageCount.setText(text);
        } else {
            viewOverlayThumbView4.setVisibility(View.GONE);
            tvMoreImageCount.setVisibility(View.GONE);
        }

        // Reset ảnh cũ trong RoundImageView để tránh hiện sai hình khi đang load
        thumbView1.setImageDrawable(null);
        thumbView2.setImageDrawable(null);
        thumbView3.setImageDrawable(null);
        thumbView4.setImageDrawable(null);

        // Pixel sizes for Glide's override come from dimension resources.
        int w = getResources().getDimensionPixelSize(R.dimen.img_thumb_view_width);
        int h = getResources().getDimensionPixelSize(R.dimen.img_thumb_view_height);

        // On the main thread runOnUiThread runs the task at once, so an exception from
        // loadThumbnails, such as a missing index with fewer than four images, lands in this catch
        // and the later thumbnails stay empty.
        try {
            runOnUiThread(() -> {
                loadThumbnails(tempFiles, w, h);
            });
        } catch (Exception ignored) {
        }
    }

    private void updateChartData() {
        // The percentages are recomputed as floats. Other is taken as what remains of 100 after
        // the rest, before any small slice is raised.
        float imgPercent = (float) imageSize * 100f / (float) totalSpace;
        float vidPercent = (float) videoSize * 100f / (float) totalSpace;
        float audPercent = (float) audioSize * 100f / (float) totalSpace;
        float docPercent = (float) documentSize * 100f / (float) totalSpace;
        float bigPercent = (float) bigFileSize * 100f / (float) totalSpace;
        float appPercent = (float) appSize * 100f / (float) totalSpace;
        float freePercent = (float) freeSpace * 100f / (float) totalSpace;

        // Phần Other là phần còn lại của 100%
        float othPercent = 100f - imgPercent - vidPercent - audPercent - docPercent - bigPercent - appPercent - freePercent;

        // Nâng các phần quá nhỏ lên để vẫn thấy trên biểu đồ
        if (imgPercent > 0 && imgPercent < 1f) imgPercent = 1.5f;
        // Non-zero slices under 1% are raised so they stay visible. Example: 0.3 GB of video on 64
        // GB is 0.47% and becomes 1.5. Because slice angles come from each value's share of the
        // sum, raising small slices shrinks the others slightly.
        if (vidPercent > 0 && vidPercent < 1f) vidPercent = 1.5f;
        if (audPercent > 0 && audPercent < 1f) audPercent = 1.5f;
        if (docPercent > 0 && docPercent < 1f) docPercent = 1f;
        if (bigPercent > 0 && bigPercent < 1f) bigPercent = 1f;
        if (appPercent > 0 && appPercent < 1f) appPercent = 1f;

        // An other share between 0 and 1.5 becomes 1. A negative share becomes 0, and its entry
        // and colour are then left out.
        if (othPercent > 0 && othPercent < 1.5f) {
            othPercent = 1f;
        } else if (othPercent < 0) {
            othPercent = 0;
        }

        // Free space gets the same 1% minimum as the smaller categories.
        if (freePercent > 0 && freePercent < 1f) freePercent = 1f;

        ArrayList<PieEntry> entries = new ArrayList<>();

        // Each entry gets a fixed X index from 0 to 7 that onValueSelected maps back to a
        // category; free keeps 7 even when the other slice is left out.
        PieEntry imgEntry = new PieEntry(imgPercent);
        imgEntry.setX(0);
        PieEntry vidEntry = new PieEntry(vidPercent);
        vidEntry.setX(1);
        PieEntry audEntry = new PieEntry(audPercent);
        audEntry.setX(2);
        PieEntry docEntry = new PieEntry(docPercent);
        docEntry.setX(3);
        PieEntry bigEntry = new PieEntry(bigPercent);
        bigEntry.setX(4);
        PieEntry appEntry = new PieEntry(appPercent);
        appEntry.setX(5);
        PieEntry othEntry = new PieEntry(othPercent);
        othEntry.setX(6);
        PieEntry freeEntry = new PieEntry(freePercent);
        freeEntry.setX(7);

        entries.add(imgEntry);
        entries.add(vidEntry);
        entries.add(audEntry);
        entries.add(docEntry);
        entries.add(bigEntry);
        entries.add(appEntry);
        // The other entry is added only when positive; the colour list below follows the same
        // condition, so colour i always matches entry i.
        if (othPercent > 0) {
            entries.add(othEntry);
        }
        entries.add(freeEntry);

        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setSliceSpace(1.5f);
        dataSet.setSelectionShift(5f);

        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(ContextCompat.getColor(this, R.color.color_bg_type_image));
        colors.add(ContextCompat.getColor(this, R.color.color_bg_type_video));
        colors.add(ContextCompat.getColor(this, R.color.color_bg_type_audio));
        colors.add(ContextCompat.getColor(this, R.color.color_bg_type_document));
        colors.add(ContextCompat.getColor(this, R.color.color_bg_type_big_file));
        colors.add(ContextCompat.getColor(this, R.color.color_bg_type_app));

        // The other legend row appears only when the other slice is drawn.
        if (othPercent > 0) {
            viewTypeOther.setVisibility(View.VISIBLE);
            colors.add(ContextCompat.getColor(this, R.color.color_bg_type_other));
        } else {
            viewTypeOther.setVisibility(View.GONE);
        }

        colors.add(ContextCompat.getColor(this, R.color.color_bg_type_free));

        dataSet.setColors(colors);
        dataSet.setDrawValues(false);

        PieData data = new PieData(dataSet);
        storageChart.setData(data);
        // Any old highlight is cleared so the centre text is not left pointing at a stale slice,
        // and the new data animates in over 1500 ms.
        storageChart.highlightValues(null);
        storageChart.animateY(1500, Easing.EaseInOutQuad);
        storageChart.invalidate();
    }

    // --- SỰ KIỆN TƯƠNG TÁC (Interaction Logic) ---

    private void selectCategory(int catId) {
        // Records the category, loads its list through updateFileList, highlights one category
        // button in the drawer and sets both titles. An id outside 10 to 14 only changes
        // currentCategory.
        currentCategory = catId;
        switch (catId) {
            case 10:
                updateFileList(imageFiles);
                btnSortByImage.setSelected(true);
                btnSortByVideo.setSelected(false);
                btnSortByAudio.setSelected(false);
                btnSortByDocument.setSelected(false);
                btnSortByRarelyFile.setSelected(false);

                titleNameClean.setText(R.string.type_images);
                tvSpecifyType.setText(R.string.type_images);
                break;
            case 11:
                updateFileList(videoFiles);
                btnSortByImage.setSelected(false);
                btnSortByVideo.setSelected(true);
                btnSortByAudio.setSelected(false);
                btnSortByDocument.setSelected(false);
                btnSortByRarelyFile.setSelected(false);

                titleNameClean.setText(R.string.type_video);
                tvSpecifyType.setText(R.string.type_video);
                break;
            case 12:
                updateFileList(audioFiles);
                btnSortByImage.setSelected(false);
                btnSortByVideo.setSelected(false);
                btnSortByAudio.setSelected(true);
                btnSortByDocument.setSelected(false);
                btnSortByRarelyFile.setSelected(false);

                titleNameClean.setText(R.string.type_audio);
                tvSpecifyType.setText(R.string.type_audio);
                break;
            case 13:
                updateFileList(documentFiles);
                btnSortByImage.setSelected(false);
                btnSortByVideo.setSelected(false);
                btnSortByAudio.setSelected(false);
                btnSortByDocument.setSelected(true);
                btnSortByRarelyFile.setSelected(false);

                titleNameClean.setText(R.string.type_documents);
                tvSpecifyType.setText(R.string.type_documents);
                break;
            case 14:
                updateFileList(rarelyUsedFiles);
                btnSortByImage.setSelected(false);
                btnSortByVideo.setSelected(false);
                btnSortByAudio.setSelected(false);
                btnSortByDocument.setSelected(false);
                btnSortByRarelyFile.setSelected(true);

                titleNameClean.setText(R.string.type_rarely_used_files);
                tvSpecifyType.setText(R.string.type_rarely_used_files);
                break;
        }
    }

    private void showAdWithDelay() {
        // Blocks back until runPendingAction clears the flag.
        adPending = true;
        // The remote delay is a double cut to an int, for example 2.9 becomes 2.
        int delayScreen = (int) com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getDouble("count_screen_delay");
        // Before any ad has shown the screen delay passed is 0; after that it is the remote value.
        // The callback reports whether an ad was actually shown.
        AdmobManager.getInstance().showInterstitialWithCount(adShown -> onAdFinished(adShown), adShowCount <= 0 ? 0 : delayScreen);
    }

    private void onAdFinished(boolean adShown) {
        // Once the activity is finishing nothing more runs, and adPending stays set.
        if (isFinishing() || isDestroyed()) return;
        // Only ads that were shown count toward the limit checked in performActionWithAd.
        if (adShown) adShowCount++;

        // Chạy ngay nếu quảng cáo đã hiện, nếu không thì chạy sau một khoảng trễ ngắn
        postPendingAction(!adShown);
    }

    /**
     * Makes the list screen visible and starts the slide-in, fills it through selectCategory and
     * unlocks the drawer. The list's native ad loads only when the slide-in ends.
     */
    private void showCleanView(int catId) {
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_left);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A layout pass is requested once the slide-in has ended.
                viewCleanBigFile.requestLayout();
                loadFileListNativeAd();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        viewCleanBigFile.setVisibility(View.VISIBLE);
        viewCleanBigFile.startAnimation(anim);
        selectCategory(catId);
        unlockDrawer();
    }

    private void openAppsManager() {
        // The flag lets onResume restart the app-size scanners on return.
        returningFromAppsManager = true;
        // Running sizers are cancelled, but their objects are kept for reuse.
        stopScanners();
        Intent intent = new Intent(this, AppsManagerActivity.class);
        intent.putExtra("EXTRA_IS_CAN_CALL_BACK_HOME", false);
        openActivityLauncher.launch(intent);
    }

    private void openAdvancedCleaning() {
        // The flag is consumed when the list screen's fade-out ends, where it triggers a full
        // reset and rescan.
        returningFromCleaning = true;
        // The scan data is dropped and the storage panel hidden before the other screen opens.
        resetData();
        viewStorageInfo.clearAnimation();
        viewStorageInfo.setVisibility(View.INVISIBLE);
        AdmobManager.getInstance().countTwoScreens();
        Intent intent = new Intent(this, ActivityAdvancedCleaning.class);
        intent.putExtra("EXTRA_IS_CAN_CALL_BACK_HOME", false);
        openActivityLauncher.launch(intent);
    }

    /**
     * Only cancels; startScanners reuses the same objects and starts them again.
     */
    private void stopScanners() {
        if (appCacheSizer != null) {
            appCacheSizer.cancel();
        }
        if (packageSizeCalculator != null)
            packageSizeCalculator.cancel();

    }

    private void resetData() {
        dataLoaded = false;
        // The deep scan is stopped before its lists are cleared.
        if (deepScanner != null) {
            deepScanner.stop();
        }
        // The lists are cleared in place and not replaced, so they stay non-null for the sort and
        // selection code.
        if (imageFiles != null) imageFiles.clear();
        if (videoFiles != null) videoFiles.clear();
        if (audioFiles != null) audioFiles.clear();
        if (documentFiles != null) documentFiles.clear();
        if (rarelyUsedFiles != null) rarelyUsedFiles.clear();

        // Byte totals go to 0, but totalSpace and freeSpace are kept, and the chart and percentage
        // rows are not redrawn here.
        imageSize = 0;
        videoSize = 0;
        audioSize = 0;
        documentSize = 0;
        bigFileSize = 0;
        appSize = 0;
        otherSize = 0;

        thumbView1.setImageDrawable(null);
        thumbView2.setImageDrawable(null);
        thumbView3.setImageDrawable(null);
        thumbView4.setImageDrawable(null);
        tvMoreImageCount.setVisibility(View.GONE);

        // The size labels are reset to show 0 for every category.
        tvImageSize.setText(SizeFormatter.formatSizeWithUnit(imageSize, getApplicationContext()));
        tvMediaFilesSize.setText(SizeFormatter.formatSizeWithUnit(videoSize, getApplicationContext()));
        tvAudioSize.setText(SizeFormatter.formatSizeWithUnit(audioSize, getApplicationContext()));
        tvDocumentsSize.setText(SizeFormatter.formatSizeWithUnit(documentSize, getApplicationContext()));
        tvBigFileSize.setText(SizeFormatter.formatSizeWithUnit(bigFileSize, getApplicationContext()));
        tvAppManageSize.setText(SizeFormatter.formatSizeWithUnit(appSize, getApplicationContext()));
    }

    private void startScanners() {
        // Both flags are cleared so onScanComplete waits for fresh results from both sizers.
        fileScanDone = false;
        appScanDone = false;
        // appSize is zeroed because both sizer callbacks add into it.
        appSize = 0;
        tvAppManageSize.setText(SizeFormatter.formatSizeWithUnit(0, getApplicationContext()));

        // Each sizer is created once with a listener that forwards its total, then started again
        // on every call.
        if (appCacheSizer == null) {
            appCacheSizer = new AppCacheSizer();
            appCacheSizer.setListener((totalSize, fileCount) -> onFileSizeScanned(totalSize, fileCount));
        }
        appCacheSizer.start(this);

        if (packageSizeCalculator == null) {
            packageSizeCalculator = new PackageSizeCalculator();
            packageSizeCalculator.setCallback((totalSize, appCount) -> onAppSizeScanned(totalSize, appCount));
        }
        packageSizeCalculator.start(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Open dialogs are asked to re-fit their layout after a rotation or size change.
        super.onConfigurationChanged(newConfig);
        if (appDialogs != null) {
            appDialogs.adjustContentLayout();
        }
    }

    public void showResultsAnimation() {
        // Percent rows are set before the panel becomes visible.
        updatePercentTexts();

        // Two steps: the search animation zooms out, then the storage panel zooms in, and only
        // after that are the chart drawn and the top native ad loaded.
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animation_zoom_out_fast);
        animationSearch.setVisibility(View.INVISIBLE);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The Lottie playback is stopped once its zoom-out has finished.
                animationSearch.cancelAnimation();
                animationSearch.setVisibility(View.INVISIBLE);

                Animation anim2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animation_zoom_in_fast);
                anim2.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The chart is drawn only after the panel is fully in, so its own 1500 ms
                        // animation is visible.
                        updateChartData();
                        loadNativeAd();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                viewStorageInfo.setVisibility(View.VISIBLE);
                viewStorageInfo.startAnimation(anim2);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        animationSearch.startAnimation(anim);
    }

    // --- TOOLS & CALLBACKS ---

    public void applyFonts() {
        // Applies fonts only; the text content is set elsewhere.
        TextView tvTitle = findViewById(R.id.tv_title);
        fontApplier.applyProductSansBold(tvTitle);
        TextView tvTitleNameClean = findViewById(R.id.title_name_clean);
        fontApplier.applyProductSansBold(tvTitleNameClean);
        fontApplier.applyProductSansRegular(tvChartInfo);
        fontApplier.applyProductSansRegular(tvChartInfoUnit);
        fontApplier.applyProductSansBold(tvPercentImage);
        fontApplier.applyProductSansBold(tvPercentVideo);
        fontApplier.applyProductSansBold(tvPercentAudio);
        fontApplier.applyProductSansBold(tvPercentDocument);
        fontApplier.applyProductSansBold(tvPercentBigFile);
        fontApplier.applyProductSansBold(tvPercentApp);
        fontApplier.applyProductSansBold(tvPercentOther);
        fontApplier.applyProductSansBold(tvPercentFree);

        TextView tvTitleImage = findViewById(R.id.tv_title_image);
        fontApplier.applyProductSansRegular(tvTitleImage);
        TextView tvTitleVideo = findViewById(R.id.tv_title_video);
        fontApplier.applyProductSansRegular(tvTitleVideo);
        TextView tvTitleAudio = findViewById(R.id.tv_title_audio);
        fontApplier.applyProductSansRegular(tvTitleAudio);
        TextView tvTitleDocument = findViewById(R.id.tv_title_document);
        fontApplier.applyProductSansRegular(tvTitleDocument);
        TextView tvTitleBigFile = findViewById(R.id.tv_title_big_file);
        fontApplier.applyProductSansRegular(tvTitleBigFile);
        TextView tvTitleApp = findViewById(R.id.tv_title_app);
        fontApplier.applyProductSansRegular(tvTitleApp);
        TextView tvTitleOther = findViewById(R.id.tv_title_other);
        fontApplier.applyProductSansRegular(tvTitleOther);
        TextView tvTitleFree = findViewById(R.id.tv_title_free);
        fontApplier.applyProductSansRegular(tvTitleFree);

        fontApplier.applyProductSansBold(tvImageSize);
        fontApplier.applyProductSansBold(tvMediaFilesSize);
        fontApplier.applyProductSansBold(tvAudioSize);
        fontApplier.applyProductSansBold(tvDocumentsSize);
        fontApplier.applyProductSansBold(tvBigFileSize);
        fontApplier.applyProductSansBold(tvAppManageSize);

        TextView tvImage = findViewById(R.id.tv_image);
        fontApplier.applyProductSansBold(tvImage);
        TextView tvMediaFiles = findViewById(R.id.tv_media_files);
        fontApplier.applyProductSansBold(tvMediaFiles);
        TextView tvAudioFiles = findViewById(R.id.tv_audio_files);
        fontApplier.applyProductSansBold(tvAudioFiles);
        TextView tvDocumentsFiles = findViewById(R.id.tv_documents_files);
        fontApplier.applyProductSansBold(tvDocumentsFiles);
        TextView tvBigFiles = findViewById(R.id.tv_big_files);
        fontApplier.applyProductSansBold(tvBigFiles);
        TextView tvAppManage = findViewById(R.id.tv_app_manage);
        fontApplier.applyProductSansBold(tvAppManage);

        TextView tvMoreImageCount = findViewById(R.id.tv_more_image_count);
        fontApplier.applyProductSansRegular(tvMoreImageCount);
        TextView tvSubMediaFiles = findViewById(R.id.tv_sub_media_files);
        fontApplier.applyProductSansRegular(tvSubMediaFiles);
        TextView tvSubAudioFiles = findViewById(R.id.tv_sub_audio_files);
        fontApplier.applyProductSansRegular(tvSubAudioFiles);
        TextView tvSubDocumentsFiles = findViewById(R.id.tv_sub_documents_files);
        fontApplier.applyProductSansRegular(tvSubDocumentsFiles);
        TextView tvSubBigFiles = findViewById(R.id.tv_sub_big_files);
        fontApplier.applyProductSansRegular(tvSubBigFiles);
        TextView tvSubAppManage = findViewById(R.id.tv_sub_app_manage);
        fontApplier.applyProductSansRegular(tvSubAppManage);

        TextView tvClean = findViewById(R.id.tv_clean);
        fontApplier.applyProductSansBold(tvClean);

        fontApplier.applyProductSansRegular(tvFiltersType);
        fontApplier.applyProductSansRegular(tvSpecifyType);

        // Header fields may be null if their lookups in initViews failed, so these calls are
        // wrapped.
        try {
            fontApplier.applyProductSansBold(tvFiltersTitle);
            fontApplier.applyProductSansBold(tvSortBy);
            fontApplier.applyProductSansBold(tvSpecifyBy);
            fontApplier.applyProductSansRegular(tvFiltersSize);
            fontApplier.applyProductSansRegular(tvFiltersName);
            fontApplier.applyProductSansRegular(tvFiltersDate);
            fontApplier.applyProductSansRegular(tvFiltersImage);
            fontApplier.applyProductSansRegular(tvFiltersVideo);
            fontApplier.applyProductSansRegular(tvFiltersAudio);
            fontApplier.applyProductSansRegular(tvFiltersDocument);
            fontApplier.applyProductSansRegular(tvFiltersRarelyFile);
        } catch (Exception e) {
        }
    }

    /**
     * Restores the centre text to the device total and hides the colour marker.
     */
    @Override
    public void onNothingSelected() {
        // The formatted size and its unit are written to separate views.
        tvChartInfo.setText(SizeFormatter.formatSize(totalSpace));
        tvChartInfoUnit.setText(SizeFormatter.getSizeUnit(totalSpace, getApplicationContext()));
        imgChartItemColor.setVisibility(View.GONE);
    }

    /**
     * Maps the tapped slice's X index back to a byte total for the centre text and shows that
     * category's colour marker.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {
        if (e == null)
            return;
        imgChartItemColor.setVisibility(View.VISIBLE);
        // X was set as a whole number in updateChartData, so the int cast is exact.
        switch ((int) e.getX()) {
            case 0:
                tvChartInfo.setText(SizeFormatter.formatSize(imageSize));
                tvChartInfoUnit.setText(SizeFormatter.getSizeUnit(imageSize, getApplicationContext()));
                imgChartItemColor.setImageResource(R.drawable.bg_type_image);
                break;
            case 1:
                tvChartInfo.setText(SizeFormatter.formatSize(videoSize));
                tvChartInfoUnit.setText(SizeFormatter.getSizeUnit(videoSize, getApplicationContext()));
                imgChartItemColor.setImageResource(R.drawable.bg_type_video);
                break;
            case 2:
                tvChartInfo.setText(SizeFormatter.formatSize(audioSize));
                tvChartInfoUnit.setText(SizeFormatter.getSizeUnit(audioSize, getApplicationContext()));
                imgChartItemColor.setImageResource(R.drawable.bg_type_audio);
                break;
            case 3:
                tvChartInfo.setText(SizeFormatter.formatSize(documentSize));
                tvChartInfoUnit.setText(SizeFormatter.getSizeUnit(documentSize, getApplicationContext()));
                imgChartItemColor.setImageResource(R.drawable.bg_type_document);
                break;
            case 4:
                tvChartInfo.setText(SizeFormatter.formatSize(bigFileSize));
                tvChartInfoUnit.setText(SizeFormatter.getSizeUnit(bigFileSize, getApplicationContext()));
                imgChartItemColor.setImageResource(R.drawable.bg_type_big_file);
                break;
            case 5:
                tvChartInfo.setText(SizeFormatter.formatSize(appSize));
                tvChartInfoUnit.setText(SizeFormatter.getSizeUnit(appSize, getApplicationContext()));
                imgChartItemColor.setImageResource(R.drawable.bg_type_app);
                break;
            case 6:
                // Recomputed with the same formula and clamp as updatePercentTexts, so the centre
                // text matches the other row.
                otherSize = totalSpace - imageSize - videoSize - audioSize - documentSize - bigFileSize - appSize - freeSpace;
                if (otherSize < 0) {
                    otherSize = 0;
                }
                tvChartInfo.setText(SizeFormatter.formatSize(otherSize));
                tvChartInfoUnit.setText(SizeFormatter.getSizeUnit(otherSize, getApplicationContext()));
                imgChartItemColor.setImageResource(R.drawable.bg_type_other);
                break;
            case 7:
                tvChartInfo.setText(SizeFormatter.formatSize(freeSpace));
                tvChartInfoUnit.setText(SizeFormatter.getSizeUnit(freeSpace, getApplicationContext()));
                imgChartItemColor.setImageResource(R.drawable.bg_type_free);
                break;
        }
        // A layout pass is requested for both centre texts.
        tvChartInfo.requestLayout();
        tvChartInfoUnit.requestLayout();
    }

    public void cleanSelected() {
        // The cleaned-result ad is loaded first, subject to its own reload interval.
        loadCleanedNativeAd();
        lockDrawer();
        // Locks the drawer and hides sort during the clean flow; updateFileList shows sort again.
        btnSort.setVisibility(View.GONE);

        // 1. Thực hiện xóa file
        switch (currentCategory) {
            // The category total drops by selectedBytes before deletion starts. Case 14 lowers
            // bigFileSize, the total paired with rarelyUsedFiles, and images also refresh their
            // thumbnails.
            case 10:
                imageSize -= selectedBytes;
                deleteFiles(imageFiles);
                showThumbnails(imageFiles);
                break;
            case 11:
                videoSize -= selectedBytes;
                deleteFiles(videoFiles);
                break;
            case 12:
                audioSize -= selectedBytes;
                deleteFiles(audioFiles);
                break;
            case 13:
                documentSize -= selectedBytes;
                deleteFiles(documentFiles);
                break;
            case 14:
                bigFileSize -= selectedBytes;
                deleteFiles(rarelyUsedFiles);
                break;
        }

        // 2. Cập nhật UI
        allFiles.removeIf(info -> info.hidden);

        // 3. Bắt đầu Flow Dọn rác
        cleanController.startCleanFlow();
        // The result screen gets the same selectedBytes that was taken off the category and added
        // to freeSpace.
        cleanController.setSavedBytes(selectedBytes);

        // 4. Cộng dung lượng đã dọn vào dung lượng trống
        freeSpace += selectedBytes;

        // Redraws the size labels and percentage rows from the lowered category total and the
        // raised freeSpace.
        updateSizeTexts();

        // Xử lý view rỗng
        if (allFiles.isEmpty()) {
            // The placeholder follows what remains in allFiles after the checked items were
            // removed.
            imgNoFilesFound.setVisibility(View.VISIBLE);
        } else {
            imgNoFilesFound.setVisibility(View.GONE);
        }
    }

    private void deleteFiles(ArrayList<AppInfo> categoryFiles) {
        // Deletion runs off the main thread on a new single-thread executor per call. An entry
        // leaves the category list only when File.delete returns true; label is used as the file
        // path.
        // The category list itself is only changed back on the main thread.
        ArrayList<AppInfo> selected = new ArrayList<>();
        // Checked items are gathered on the main thread, so the background task never walks the
        // live category list.
        for (AppInfo info : categoryFiles) {
            if (info.hidden && info.label != null)
                selected.add(info);
        }
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            ArrayList<AppInfo> deleted = new ArrayList<>();
            for (AppInfo info : selected) {
                if (new File(info.label).delete())
                    deleted.add(info);
            }
            // Removal is posted back to the UI thread. The identity check refreshes thumbnails
            // only if imageFiles still refers to the list that was cleaned.
            runOnUiThread(() -> {
                categoryFiles.removeAll(deleted);
                if (categoryFiles == imageFiles)
                    showThumbnails(imageFiles);
            });
        });
        // shutdown lets the queued task finish and then ends the thread.
        executor.shutdown();
    }

    /**
     * The item and its position are kept for runPendingAction, which opens the detail view after
     * the ad step.
     */
    public void onItemClicked(AppInfo item, int position) {
        pendingItem = item;
        pendingIndex = position;
        performActionWithAd(17);
    }

    /**
     * Updates selectedBytes through setItemSelected; the adapter is not notified here.
     */
    public void onItemCheckChanged(int position, boolean isChecked) {
        setItemSelected(allFiles, position, isChecked);
        updateCleanButton();
    }

    private void setItemSelected(ArrayList<AppInfo> list, int index, boolean isSelected) {
        // The same index is applied to allFiles and to the current category list, relying on both
        // holding the same items in the same order. Example: checking an item of 4,000 bytes adds
        // 4,000 to selectedBytes. Any exception is swallowed.
        try {
            list.get(index).hidden = isSelected;

            if (isSelected)
                selectedBytes += list.get(index).weight;
            else
                selectedBytes -= list.get(index).weight;

            // The checked flag is copied to the matching category entry so cleanSelected and
            // deleteFiles see it.
            switch (currentCategory) {
                case 10:
                    imageFiles.get(index).hidden = isSelected;
                    break;
                case 11:
                    videoFiles.get(index).hidden = isSelected;
                    break;
                case 12:
                    audioFiles.get(index).hidden = isSelected;
                    break;
                case 13:
                    documentFiles.get(index).hidden = isSelected;
                    break;
                case 14:
                    rarelyUsedFiles.get(index).hidden = isSelected;
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Writes allSelected into the current category list and into allFiles, then rebuilds
     * selectedBytes from allFiles before refreshing the button and the list.
     */
    public void refreshSelection() {
        switch (currentCategory) {
            case 10:
                setAllItemsSelected(imageFiles);
                break;
            case 11:
                setAllItemsSelected(videoFiles);
                break;
            case 12:
                setAllItemsSelected(audioFiles);
                break;
            case 13:
                setAllItemsSelected(documentFiles);
                break;
            case 14:
                setAllItemsSelected(rarelyUsedFiles);
                break;
        }
        setAllItemsSelected(allFiles);
        recalculateSelectedSize();
        updateCleanButton();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Does nothing until startScan has created the scanner.
     */
    public void rescan() {
        if (deepScanner != null) {
            deepScanner.start();
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener handles every button on both screens and in the drawer header,
            // dispatching on the view id.
            int id = v.getId();

            // --- DRAWER & MENU ---
            if (id == R.id.btn_filter_menu) {
                // The drawer opens from the END edge, the same edge handleBack checks.
                drawerLayout.openDrawer(GravityCompat.END);
                return;
            }

            // --- BACK & CLOSE ---
            else if (id == R.id.btn_back || id == R.id.btn_back_clean) {
                handleBack();
                return;
            }

            // --- CATEGORY CARDS (MAIN SCREEN) ---
            else if (id == R.id.card_image_files) {
                // Cards are ignored until scan data exists; each sets currentCategory before going
                // through the ad step.
                if (!dataLoaded) return;
                currentCategory = 10;
                performActionWithAd(10); // 10 = Image
            } else if (id == R.id.card_media_files) {
                if (!dataLoaded) return;
                currentCategory = 11;
                performActionWithAd(11); // 11 = Video
            } else if (id == R.id.card_audio_files) {
                if (!dataLoaded) return;
                currentCategory = 12;
                performActionWithAd(12); // 12 = Audio
            } else if (id == R.id.card_documents_files) {
                if (!dataLoaded) return;
                currentCategory = 13;
                performActionWithAd(13); // 13 = Doc
            } else if (id == R.id.card_big_files) {
                if (!dataLoaded) return;
                currentCategory = 14;
                performActionWithAd(14); // 14 = Rarely
            } else if (id == R.id.card_app_manage) {
                if (!dataLoaded) return;
                currentCategory = 15;
                performActionWithAd(15); // 15 = Apps
            }

            // --- SORT & FILTER ---
            else if (id == R.id.btn_sort) {
                // Flips the direction and turns the sort arrow 180 degrees for descending, then
                // re-sorts all lists.
                sortAscending = !sortAscending;
                if (sortAscending) imgBtnSort.setRotationX(0f);
                else imgBtnSort.setRotationX(180f);
                updateSortUi();
            } else if (id == R.id.btn_sort_by_size) {
                // Changing the key keeps the current direction.
                sortType = sortSize;
                updateSortUi();
            } else if (id == R.id.btn_sort_by_name) {
                sortType = sortName;
                updateSortUi();
            } else if (id == R.id.btn_sort_by_date) {
                sortType = sortDate;
                updateSortUi();
            } else if (id == R.id.btn_sort_by_image) {
                // Drawer category buttons switch the list directly, without the ad step or the
                // slide-in.
                selectCategory(10);
            } else if (id == R.id.btn_sort_by_video) {
                selectCategory(11);
            } else if (id == R.id.btn_sort_by_audio) {
                selectCategory(12);
            } else if (id == R.id.btn_sort_by_document) {
                selectCategory(13);
            } else if (id == R.id.btn_sort_by_rarely_file) {
                selectCategory(14);
            }

            // --- ACTIONS ---
            else if (id == R.id.btn_select_all) {
                // Flips the target state, keeps the button as its inverse and applies it to the
                // current category.
                allSelected = !allSelected;
                btnSelectAll.setSelected(!allSelected);
                refreshSelection();
            } else if (id == R.id.btn_clean) {
                // Cleaning needs a non-zero checked size; the button only opens the warning
                // dialog.
                if (selectedBytes > 0)
                    appDialogs.showJunkCleanWarning(null, null, 0);
            } else if (id == R.id.btn_results_clean) {
                // Both result buttons lead to the same advanced-cleaning screen.
                openAdvancedCleaning();
            } else if (id == R.id.btn_results_more_cleaner) {
                openAdvancedCleaning();
            }
        }
    };

    /**
     * The item and position from the last click, read by action 17.
     */
    private AppInfo pendingItem;
    private int pendingIndex;

    // Thực thi action ngay hoặc sau một khoảng trễ ngắn
    private void postPendingAction(boolean delayed) {
        if (delayed) {
            // The handler is created on first use; onDestroy removes the posted runnable and drops
            // it.
            if (handler == null) handler = new Handler();
            // The delayed path waits 200 ms before running the action.
            handler.postDelayed(delayedAdAction, 200);
        } else {
            runPendingAction();
        }
    }

    private void runPendingAction() {
        // Clearing the flag first lets back work again once the queued screen opens.
        adPending = false;
        switch (pendingActionType) {
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                // Codes 10 to 14 all open the list screen, using currentCategory, which the
                // callers set to the same code.
                showCleanView(currentCategory);
                break;
            case 15:
                openAppsManager();
                break;
            case 16:
                // The junk summary appears only after the clean result has finished.
                cleanController.animateJunkSummaryIn();
                break;
            case 17:
                // The drawer is locked while the detail view is open.
                itemDetailView.showFileItem(pendingItem, pendingIndex);
                lockDrawer();
                break;
        }
    }

    private void performActionWithAd(int actionType) {
        // Recorded before any ad work, so runPendingAction later knows what to run.
        pendingActionType = actionType;

        // An ad is tried only when the permission prompt no longer applies and fewer than limit
        // plus one ads have shown. Example: with a limit of 2, ads are tried while adShowCount is
        // 0, 1 or 2.
        boolean requiredAds = !AppUtils.shouldShowPermissionPrompt(this) && (adShowCount < com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getLong("max_count_show_full_sub") + 1L);
        if (requiredAds) {
            showAdWithDelay();
        } else {
            // Without an ad the screen is still counted, and the action runs after the 200 ms
            // delay.
            AdmobManager.getInstance().countScreenShown();
            postPendingAction(true);
        }
    }

    /**
     * Ad/Popup handler
     */

    public void loadNativeAd() {
        // Loads the top native ad into its card.
        AdmobManager.getInstance().loadNativeSlotOne(this, "ActivityFileManage", findViewById(R.id.card_native_ad), 0);
    }

    public void loadCleanedNativeAd() {
        // Loads only when the permission prompt no longer applies and the reload interval has
        // passed. The remote interval is in seconds, so 60 becomes 60,000 ms.
        if (System.currentTimeMillis() - lastCleanAdTime > (com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getLong("time_reload_native_main") * 1000L) && !AppUtils.shouldShowPermissionPrompt(this)) {
            lastCleanAdTime = System.currentTimeMillis();
            AdmobManager.getInstance().loadNativeInView(5, this, "ActivityFileManageCleaned", findViewById(R.id.card_native_ad_5), 0);
        }
    }

    public void loadFileListNativeAd() {
        // When the file-list ad is off or the permission prompt still applies, its container is
        // hidden instead.
        if(!AppUtils.shouldShowPermissionPrompt(this) && com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getBoolean("FileList_enable_native")) {
            // Uses the same reload interval as the cleaned ad but keeps its own timestamp.
            if (System.currentTimeMillis() - lastFileListAdTime > (com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getLong("time_reload_native_main") * 1000L)) {
                lastFileListAdTime = System.currentTimeMillis();
                AdmobManager.getInstance().loadNativeInView(3, this, "FileList", findViewById(R.id.card_native_ad_3), 0);
            }
        } else {
            findViewById(R.id.card_native_ad_3).setVisibility(View.GONE);
        }
    }
}
