/*
 * Scans the device for screenshots or, when launched with the boolean extra EXTRA_BLUR_MODE set to
 * true, for low-quality photos. It shows the results in a selectable three-column grid and deletes
 * the selected files. onCreate builds the views and dialogs and creates only the scanner that
 * matches the mode, then checks storage permission; both permission-dialog results lead back to
 * startScan. The scan callback stores the list in photos and builds the grid, and updateUi
 * recomputes the count and selected size from that shared list after every selection change.
 * onCleanFinished starts the result animation and deletes files on a worker thread, posting the
 * freed bytes back to the main thread; when the animation finishes, an interstitial may be shown
 * before the summary animates in.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging.photocleaner.screenshot;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cleanresult.CleanResultAnimator;
import app.cleanresult.ResultListener;
import app.ui.decoration.GridSpacingDecoration;
import app.util.AppDialogs;
import app.util.AppUtils;
import app.util.FontManager;
import app.util.ImageLoader;
import app.util.SizeFormatter;

import ads.BaseAdActivity;

import ads2.AdmobManager;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import screenshots.ImageAdapter;
import screenshots.ImageItem;
import screenshots.PhotoClickListener;

import imagescan.ImageQualityScanner;
import imagescan.ScreenshotLoader;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;
import mirilio.phonecleaner.batterydoctor.fastcharging.view.photoview.PhotoView;

public class ScreenshotCleanActivity extends BaseAdActivity {
    private RecyclerView recyclerView;
    private TextView tvScanning;
    /**
     * Select-all toggle state; starts true and is flipped by onSelectAllClick, which then writes
     * it into every item.
     */
    private boolean allSelected = true;
    private View emptyView, btnClean, btnSelectAll, lottieLoading;
    private TextView tvDelete;
    private ImageAdapter photoAdapter;
    /**
     * Raw list of ImageItem entries; null until a scan completes and null again after onDestroy,
     * and every loop skips null entries.
     */
    private List photos;
    /**
     * Shallow copy taken in deleteInBackground, so the worker thread iterates its own list even if
     * photos is cleared later.
     */
    private List photosToDelete;
    private ImageQualityScanner blurScanner;
    private FontManager styler;
    /**
     * True from startScan until a scan callback runs; it blocks a second scan and makes back show
     * a cancel notice instead of finishing.
     */
    private boolean scanning = false;
    /**
     * While true, tryFinish ignores back; it is set before the interstitial and cleared by
     * dismissAdLoading.
     */
    private boolean adLoading;
    private View previewContainer;
    private PhotoView previewImage;
    private TextView previewTitle;
    private boolean blurMode = false;
    private ScreenshotLoader screenshotScanner;
    private CleanResultAnimator cleanController;
    /**
     * Time of the last result native ad request in milliseconds; 0 lets the first request pass the
     * cooldown check.
     */
    private long lastNativeAdTime = 0;
    private Handler handler;
    private AppDialogs cleanHelper;

    /**
     * Launchers are registered as field initialisers, so registration happens during construction,
     * before the activity starts, as the Activity Result API requires.
     */
    private final ActivityResultLauncher<String> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), this::onPermissionResult);

    private final ActivityResultLauncher<Intent> settingsLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onSettingsResult);

    Runnable dismissAdRunnable = this::dismissAdLoading;

    /**
     * The granted flag is ignored because startScan checks the permission again and shows the
     * empty state if it is still missing.
     */
    private void onPermissionResult(Boolean granted) {
        startScan();
    }

    private void onSettingsResult(ActivityResult result) {
        startScan();
    }

    /**
     * Returns early once the activity is ending, because dismissal animates views. If the ad was
     * shown the summary appears at once; if not, it waits 200 ms.
     */
    private void onAdStateChanged(boolean shown) {
        if (isFinishing() || isDestroyed()) return;
        scheduleAdDismiss(!shown);
    }
    /**
     * Elapsed time is logged in whole seconds by integer division, so 1500 ms logs 1. The
     * destroyed check comes before any view work, because the scan can finish after the activity
     * has ended.
     */
    private void onBlurScanDone(long startTime, List list) {
        long elapsed = System.currentTimeMillis() - startTime;
        Log.i("DuplicatePhoto", "Time Scan LowQualityImage = " + (elapsed / 1000));
        if (isDestroyed() || isFinishing()) return;
        photos = list;
        populateGrid();
        scanning = false;
    }
    private void onScreenshotScanDone(long startTime, List list) {
        long elapsed = System.currentTimeMillis() - startTime;
        Log.i("DuplicatePhoto", "Time Scan ScreenshotImages = " + (elapsed / 1000));
        if (isDestroyed() || isFinishing()) return;
        photos = list;
        populateGrid();
        scanning = false;
    }
    /**
     * Writes the flag into each non-null item and notifies the whole range with a payload, so the
     * adapter can refresh only selection state; updateUi then recomputes the selected size.
     */
    private void setAllSelected(boolean selected) {
        for (Object p : photos) {
            if (p == null) continue;
            ((ImageItem) p).selected = selected;
        }
        photoAdapter.notifyItemRangeChanged(0, photos.size(), "UPDATE_SELECT_BUTTON");
        updateUi();
    }
    private void setupSystemBars() {
        Context context = getApplicationContext();
        AppUtils.applyStatusBarColor(getWindow(), ContextCompat.getColor(context, R.color.color_app_bg));
        getWindow().setNavigationBarColor(ContextCompat.getColor(context, R.color.color_app_bg));
        setImmersiveMode(false);
        lockOrientationForScreenSize();
    }
    /**
     * adLoading is raised before the ad call so back stays blocked until onAdStateChanged leads to
     * dismissAdLoading.
     */
    private void showInterstitialAd() {
        adLoading = true;

        AdmobManager.getInstance().showInterstitial(shown -> {
            onAdStateChanged(shown);
        });
    }
    /**
     * position indexes photos directly, because the adapter was built on that same list.
     */
    private void showPreviewAt(int position) {
        previewTitle.setText(AppUtils.getFileName(((ImageItem) photos.get(position)).path));
        ImageLoader.loadImage(this, ((ImageItem) photos.get(position)).path, previewImage);
        previewContainer.setVisibility(View.VISIBLE);
    }
    private void populateGrid() {
        updateUi();
        lottieLoading.setVisibility(View.GONE);
        // 8 dp is converted to pixels and truncated; at a density of 2.75 this gives 22 px, used
        // both for the decoration and by the adapter.
        int spacing = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridSpacingDecoration(3, spacing, false));
        // The adapter receives the same photos reference, so the selection flags it changes are
        // the ones updateUi and deleteSelected read.
        ImageAdapter adapter = new ImageAdapter(
                this,
                styler,
                photos,
                3,
                spacing,
                false,
                new PhotoClickListener() {
                    @Override
                    public void onSelectionChanged(int i) {
                        updateUi();
                    }
                    @Override
                    public void onPhotoClick(int i) {
                        showPreviewAt(i);
                        AdmobManager.getInstance().countScreenShown();
                    }
                }
        );

        photoAdapter = adapter;
        recyclerView.setAdapter(adapter);
    }

    /**
     * Ends the ad phase: clearing adLoading re-enables back, then the clean summary animates in.
     */
    private void dismissAdLoading() {
        adLoading = false;
        cleanController.animateJunkSummaryIn();
    }

    /**
     * The delayed path reuses one runnable on a lazily created Handler; the no-argument
     * constructor binds it to the looper of whichever thread first creates it.
     */
    private void scheduleAdDismiss(boolean delayed) {
        if (delayed) {
            if (handler == null) {
                handler = new Handler();
            }
            handler.postDelayed(dismissAdRunnable, 200L);
            return;
        }
        dismissAdLoading();
    }

    /**
     * The count includes null entries, but the byte total sums only non-null selected items. For
     * example, items of 2 MB (selected) and 1 MB (unselected) show 2 found and a clean size of 2
     * MB. A count above zero shows the grid and buttons; zero shows only the empty view.
     */
    private void updateUi() {
        int size = photos.size();
        long selectedSize = 0;
        for (Object p : photos) {
            if (p == null || !((ImageItem) p).selected) continue;
            selectedSize += ((ImageItem) p).size;
        }
        tvScanning.setVisibility(size > 0 ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(size > 0 ? View.VISIBLE : View.GONE);
        btnClean.setVisibility(size > 0 ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(size > 0 ? View.GONE : View.VISIBLE);
        btnSelectAll.setVisibility(size > 0 ? View.VISIBLE : View.GONE);
        btnSelectAll.setSelected(allSelected);
        tvScanning.setText(String.format(Locale.getDefault(),
                getString(blurMode ? R.string.found_photos : R.string.found_screenshot_photos), size));
        // The sum is widened to double for SizeFormatter, which formats the number and the unit as
        // separate strings.
        double total = selectedSize;
        tvDelete.setText(String.format(Locale.getDefault(), getString(R.string.clean_now_with_size),
                SizeFormatter.formatSize(total), SizeFormatter.getSizeUnit(total, this)));
    }

    /**
     * Without permission, the dialog is given both launchers, and each of their results ends in
     * startScan.
     */
    private void requestPermissionAndScan() {
        if (AppUtils.hasStoragePermission(this)) {
            startScan();
        } else {
            AppUtils.setHideFullDialog(false);
            cleanHelper.showStoragePermission(permissionLauncher, settingsLauncher, false, null,true);
        }
    }
    /**
     * With nothing selected, a toast is shown and no dialog opens; otherwise the warning dialog
     * receives the selected count.
     */
    private void cleanSelected() {
        int count = 0;
        for (Object p : photos) if (p != null && ((ImageItem) p).selected) count++;
        if (count == 0) {
            Toast.makeText(this, R.string.no_photo_selected, Toast.LENGTH_SHORT).show();
            return;
        }
        cleanHelper.showJunkCleanWarning(null, null, count);
    }
    /**
     * Runs on the worker thread. A size is added only when the file existed and delete returned
     * true, so failed deletions never count toward the saved total. Each deleted path is passed to
     * the media scanner so the media index can update; its callback only logs.
     */
    private double deleteSelected() {
        double total = 0;
        for (Object obj : photosToDelete) {
            if (obj == null || !((ImageItem) obj).selected) continue;

            File f = new File(((ImageItem) obj).path);
            if (f.exists() && f.delete()) {
                total += ((ImageItem) obj).size;
                // ✅ Quét và làm mới Media Store
                MediaScannerConnection.scanFile(
                        getApplicationContext(),
                        new String[]{f.getAbsolutePath()},
                        null,
                        (path, uri) -> Log.i("Screenshot", "Media scan completed: " + path)
                );
            }
        }
        return total;
    }


    private void deleteInBackground() {
        // Raw ArrayList copy of the current list, taken on the main thread before handing off.
        photosToDelete = new ArrayList(photos);
        // shutdown right after execute still lets the queued task run, then lets the single thread
        // end.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(this::runDeleteTask);
        executor.shutdown();
    }
    /**
     * Back is handled in order: ignore it during an ad or a busy animation, close an open preview,
     * show a notice during a scan, and only otherwise finish.
     */
    private void tryFinish() {
        if (adLoading || cleanController.isBusy()) return;
        if (hidePreviewIfShown()) return;
        if (scanning) {
            cleanHelper.showProgressCancelNotice();
            return;
        }
        finish();
    }
    /**
     * The interstitial is tried only when no permission prompt is pending; otherwise the summary
     * animates in directly.
     */
    private void continueAfterAd() {
        if (!AppUtils.shouldShowPermissionPrompt(this)) showInterstitialAd();
        else scheduleAdDismiss(false);
    }

    /**
     * Returns true when it consumed the back press by closing the preview.
     */
    private boolean hidePreviewIfShown() {
        if (previewContainer != null && previewContainer.getVisibility() == View.VISIBLE) {
            previewContainer.setVisibility(View.GONE);
            return true;
        }
        return false;
    }
    private void initTextStyles() {
        styler = new FontManager(this);
        styler.applyProductSansBold(findViewById(R.id.tv_title));
        styler.applyProductSansRegular(findViewById(R.id.tv_scanning));
        styler.applyProductSansBold(findViewById(R.id.tv_delete));
        styler.applyProductSansRegular(findViewById(R.id.preview_image_title));
    }

    /**
     * Result views start hidden until a scan fills the grid; INVISIBLE keeps select-all's layout
     * space.
     */
    private void initViews() {
        TextView title = findViewById(R.id.tv_title);
        title.setText(blurMode ? R.string.blurry_photos: R.string.screenshots);
        findViewById(R.id.btn_back).setOnClickListener(this::onBackClick);

        btnSelectAll = findViewById(R.id.btn_select_all);
        btnSelectAll.setVisibility(View.INVISIBLE);
        btnSelectAll.setOnClickListener(this::onSelectAllClick);

        tvScanning = findViewById(R.id.tv_scanning);
        lottieLoading = findViewById(R.id.lottie_loading);
        recyclerView = findViewById(R.id.recyclerViewGroups);
        btnClean = findViewById(R.id.btn_clean);
        tvScanning.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        btnClean.setVisibility(View.GONE);
        tvDelete = findViewById(R.id.tv_delete);
        btnClean.setOnClickListener(this::onCleanClick);

        emptyView = findViewById(R.id.img_empty_content);
        emptyView.setVisibility(View.GONE);

        previewContainer = findViewById(R.id.fullscreenPreviewContainer);
        previewContainer.setVisibility(View.GONE);
        previewImage = findViewById(R.id.imageViewFull);
        previewTitle = findViewById(R.id.preview_image_title);
        findViewById(R.id.btnClosePreview).setOnClickListener(this::onClosePreviewClick);
    }

    /**
     * The total is posted to the main looper because cleanController works with views.
     */
    private void runDeleteTask() {
        double total = deleteSelected();
        new Handler(Looper.getMainLooper()).post(() -> onDeleteProgress(total));
    }
    private void onDeleteProgress(double totalDeletedSize) {
        cleanController.setSavedBytes(totalDeletedSize);
    }
    private void onBackClick(View v) {
        tryFinish();
    }
    /**
     * Flips the toggle first, then applies the new value to every item and to the button state.
     */
    private void onSelectAllClick(View v) {
        allSelected = !allSelected;
        setAllSelected(allSelected);
        btnSelectAll.setSelected(allSelected);
    }
    private void onCleanClick(View v) {
        cleanSelected();
    }

    private void onClosePreviewClick(View v) {
        hidePreviewIfShown();
    }
    /**
     * The native slot is hidden when a permission prompt is pending or the remote-config flag is
     * off.
     */
    public void loadNativeAd() {
        if (AppUtils.shouldShowPermissionPrompt(this)) {
            findViewById(R.id.card_native_ad).setVisibility(View.GONE);
            return;
        }
        if (FirebaseRemoteConfig.getInstance().getBoolean("ScreenShot_enable_native")) {
            AdmobManager.getInstance().loadNativeSlotOne(this, "ScreenShot", findViewById(R.id.card_native_ad), 0);
        } else {
            findViewById(R.id.card_native_ad).setVisibility(View.GONE);
        }
    }
    public void loadResultNativeAd() {
        long now = System.currentTimeMillis();
        // The remote value is in seconds; 30 becomes 30000 ms, so a second call within 30 s loads
        // nothing.
        long cooldownMs = FirebaseRemoteConfig.getInstance().getLong("time_reload_native_main") * 1000L;
        if (now - lastNativeAdTime > cooldownMs && !AppUtils.shouldShowPermissionPrompt(this)) {
            lastNativeAdTime = System.currentTimeMillis();
            AdmobManager.getInstance().loadNativeInView(5, this, "ResultsCleaned", findViewById(R.id.card_native_ad_5), 0);
        }
    }
    /**
     * Hides select-all, may load the result ad, starts the animation, then deletes in the
     * background; freed bytes arrive later through onDeleteProgress.
     */
    public void onCleanFinished() {
        AdmobManager.getInstance().countScreenShown();
        btnSelectAll.setVisibility(View.INVISIBLE);
        loadResultNativeAd();
        if (cleanController != null) {
            cleanController.startCleanFlow();
        }
        deleteInBackground();
    }
    public void startScan() {
        // With permission missing or a scan already running, it shows the empty view, hides the
        // loader and starts nothing.
        if (!AppUtils.hasStoragePermission(this) || scanning) {
            emptyView.setVisibility(View.VISIBLE);
            lottieLoading.setVisibility(View.GONE);
            return;
        }

        loadNativeAd();
        scanning = true;
        tvScanning.setText(R.string.scanning_image);
        lottieLoading.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        btnClean.setVisibility(View.GONE);
        long start = System.currentTimeMillis();
        // Only the scanner matching blurMode was created in onCreate, so the other one is null
        // here.
        if (blurMode) {
            blurScanner.startScan(this, list -> onBlurScanDone(start, list));
        } else {
            screenshotScanner.loadScreenshots(this, list -> onScreenshotScanDone(start, list));
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_screenshot_clean);
        Bundle data = getIntent().getExtras();
        // Without extras, blurMode stays false and the screenshot scanner is used.
        if (data != null) blurMode = data.getBoolean("EXTRA_BLUR_MODE", false);
        styler = new FontManager(this);
        initViews();
        initTextStyles();
        setupSystemBars();
        cleanHelper = new AppDialogs(this, styler);
        if (blurMode) blurScanner = new ImageQualityScanner();
        else screenshotScanner = new ScreenshotLoader();
        // Only onFinished acts; it starts the ad-or-summary step after the clean animation.
        cleanController = new CleanResultAnimator(this, styler, new ResultListener() {
            @Override public void onHidden() {}
            @Override public void onShown() {}
            @Override public void onFinished() { continueAfterAd(); }
        });
        registerBackCallback();
        requestPermissionAndScan();
    }
    /**
     * Clears the list and cancels and shuts down whichever scanner exists; late scan callbacks
     * return early through their isDestroyed check.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (photos != null) {
            photos.clear();
        }
        photos = null;

        if (screenshotScanner != null) {
            screenshotScanner.cancelScan();
            screenshotScanner.shutdown();
            screenshotScanner = null;
        }
        if (blurScanner != null) {
            blurScanner.cancelScan();
            blurScanner.shutdown();
            blurScanner = null;
        }
    }
    /**
     * Does nothing unless a scan is running; in that case it stops whichever scanner exists and
     * finishes the activity.
     */
    public void releaseScanners() {
        if (scanning) {
            if (screenshotScanner != null) {
                screenshotScanner.cancelScan();
                screenshotScanner.shutdown();
                screenshotScanner = null;
            }
            if (blurScanner != null) {
                blurScanner.cancelScan();
                blurScanner.shutdown();
                blurScanner = null;
            }
            finish();
        }

    }
    public void registerBackCallback() {
        // The callback is tied to this activity's lifecycle and routes system back through the
        // same tryFinish rules as the on-screen back button.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                tryFinish();
            }
        });
    }
}
