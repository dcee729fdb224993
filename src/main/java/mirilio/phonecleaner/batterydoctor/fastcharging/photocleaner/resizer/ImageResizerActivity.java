/*
 * Lists photos from a gallery scan, lets the user filter them by minimum file size, sort them,
 * select them and recompress the selection at a chosen quality, with ads shown around the flow.
 * onCreate builds the views and helpers, then checkPermissionAndScan starts PhotoScanner, whose
 * callback stores the full result in scannedList and builds the filtered imageItemList that the
 * grid adapter shares. The clean button asks for a full-screen ad through requestFullAd, and
 * pendingAction decides what runs afterwards: 32 opens the compression settings with a
 * before/after preview, and 31 shows the result summary. Previews are compressed on one
 * single-thread executor and the batch on another, each posting results back through a main-looper
 * Handler; onDestroy shuts both down and clears their pending posts.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging.photocleaner.resizer;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import app.util.AppDialogs;
import app.util.AppUtils;
import app.util.FontManager;
import app.util.ImageLoader;
import app.util.SizeFormatter;

import app.cleanresult.CleanResultAnimator;
import app.cleanresult.ResultListener;

import ads.BaseAdActivity;
import ads2.AdmobManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import gallery.ImageCompressor;
import gallery.PhotoScanner;
import gallery.PhotoViewSync;

import screenshots.ImageAdapter;
import screenshots.ImageItem;
import screenshots.PhotoClickListener;

import app.ui.decoration.GridSpacingDecoration;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;
import mirilio.phonecleaner.batterydoctor.fastcharging.view.photoview.PhotoView;

/**
 * View state, selection flags and both lists are touched on the main thread. The background
 * executors receive only paths, a quality value or a copied list, and they hand their results back
 * through a Handler before any view is changed.
 */
public class ImageResizerActivity extends BaseAdActivity {

    /**
     * Created in setupRecyclerView after the first scan finishes; the click paths that call
     * notifyDataSetChanged on it assume a scan has already completed.
     */
    private ImageAdapter imageAdapter;
    /**
     * Toggled only by the select-all button, so selecting items one by one in the grid does not
     * change it.
     */
    private boolean isSelectAll = false;

    // Ảnh quét ra
    private List<ImageItem> scannedList;
    /**
     * The filtered list shown in the grid, passed by reference to ImageAdapter; filterImages
     * clears and refills this same object, so every change must be followed by an adapter notify
     * call.
     */
    private List<ImageItem> imageItemList = new ArrayList<>();

    /**
     * Values 0 to 2 are used as sort modes (size, name, date) and 3 to 6 as size filters (1 MB, 3
     * MB, 5 MB, all); the two groups are stored in separate fields and never compared against each
     * other.
     */
    private final int SCAN_STATE_NONE = 0;
    private final int SCAN_STATE_ONE = 1;
    private final int SCAN_STATE_TWO = 2;
    private final int SCAN_STATE_THREE = 3;
    private final int SCAN_STATE_FOUR = 4;
    private final int SCAN_STATE_FIVE = 5;
    private final int SCAN_STATE_SIX = 6;

    /**
     * Starts as the date sort, matching the date button that initViews marks as selected.
     */
    private int filterBySortMode = SCAN_STATE_TWO;
    /**
     * Starts at the 1 MB threshold, matching btnSortBy1M being selected in initViews.
     */
    private int filterBySizeMode = SCAN_STATE_THREE;
    RecyclerView recyclerViewGroups;
    // view
    View btnFilter, btnSelectAll, viewEmpty, btnClean, viewFullscreenPreview, viewSettings, loadingView;

    TextView scanningTextView;
    View tvNextPhoto;
    PhotoView fullscreenPreviewImageView;
    TextView previewFullName;
    DrawerLayout drawerLayout;

    /**
     * Drives the compression result screen; its listener, set up in onCreate, starts the batch in
     * onShown and asks for the result ad in onFinished.
     */
    CleanResultAnimator cleanResultHelper;

    ImageView menuImageView;
    TextView tvCompressSettings, tvDelete;
    PhotoScanner galleryScanner;
    ImageCompressor fileCompressor;


    PhotoView oldPhotoView, newPhotoView, oldPhotoViewBig, newPhotoViewBig;
    LottieAnimationView oldPhotoViewLottie, newPhotoViewLottie, oldPhotoViewLottieBig, newPhotoViewLottieBig;

    View btnJustDelete;
    View btnKeepOriginal;
    View btnQualityLow, btnQualityMiddle, btnQualityHigh, btnQualityRemove;

    /**
     * Single thread used only for preview compression, so quick taps on several quality buttons
     * are compressed one after another in the order they were tapped.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler uiHandler = new Handler(Looper.getMainLooper()); // Handler chính

    /**
     * Index in imageItemList of the photo last shown in the preview; -1 makes getNextSelectedPath
     * start its search at index 0.
     */
    private int lastSelectedPosition = -1;

    /**
     * Quality passed to ImageCompressor; the low, moderate, high and aggressive buttons set 95,
     * 90, 85 and 70, so a lower number means stronger compression. The starting value of 90
     * matches the moderate button selected in initViews.
     */
    private int compressionQuality = 90;
    private final int compressionQualityLow = 95;
    private final int compressionQualityMiddle = 90;
    private final int compressionQualityHigh = 85;
    private final int compressionQualityRemove = 70;

    /**
     * Passed to compressFile for every file in the batch; it starts true to match btnJustDelete
     * being selected in initViews.
     */
    private boolean deleteOriginal = true;

    TextView tvCompressNotify, tvCompressQuality, tvCompressSaved, tvBeforeSize, tvAfterSize, tvBeforeResolution, tvAfterResolution,
            tvCompressNow, tvBeforeSizeBig, tvAfterSizeBig;

    private View viewPreviewBig;

    // TextView
    private TextView tvFilterTitle, tvSortBy, tvSpecifyBy, tvFilterSize,
            tvFilterName, tvFilterDate, tvFilter1M, tvFilter3M, tvFilter5M, txtFilterAll;
    private FontManager textHelper;

    // Button sort
    private View sortBySizeButton, sortByNameButton, sortByLastModifiedButton, btnSortBy1M, btnSortBy3M, btnSortBy5M, btnSortByAll;
    /**
     * Stops a second close animation from starting while one is already running;
     * showCompressSettings resets it each time the panel opens.
     */
    private boolean isAnimatingSettings;
    private AppDialogs controller;
    /**
     * Path currently shown in the compression preview; it can be null when getNextSelectedPath
     * finds no selected photo.
     */
    private String currentPhotoPath;
    /**
     * Counted in onCleanClicked just before the ad request. It later sets the batch pacing, the
     * compress-now label and whether the next-photo button is shown.
     */
    private int selectedCount;

    /**
     * Separate single thread for the batch compression, so a long batch never waits behind preview
     * jobs and preview jobs never wait behind it.
     */
    ExecutorService executorService = Executors.newSingleThreadExecutor();
    Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Pause after each compressed file in the batch. startCompress overwrites it from
     * getRemovalIntervalMs before each run.
     */
    private long sleepTime = 50L; // Long thời gian sleep

    /**
     * True from startScan until onScanFinished; it blocks a second scan and makes back show a
     * cancel notice instead of finishing.
     */
    private boolean scanning = false;

    /**
     * Both launchers simply call startScan again, which checks the permission itself, so a denial
     * ends in the empty view rather than a scan.
     */
    private final ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            this::onPermissionResult
    );

    private final ActivityResultLauncher<Intent> settingsLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onSettingsResult
    );

    /**
     * Time of the last native ad load in milliseconds; 0 means none has loaded yet, which
     * onSelectionChanged uses to trigger the first load.
     */
    private long lastNativeAdTime = 0;
    private long lastClickTime = 0;

    /**
     * True from showFullScreenAd until handlePendingAction runs; while set, back presses are
     * ignored.
     */
    private boolean isAdShowing;
    private Handler delayHandler;
    /**
     * Number of interstitials actually shown on this screen; requestFullAd compares it with a
     * remote-config cap, and showFullScreenAd uses it to skip the delay before the first one.
     */
    private int fullAdShownCount = 0;
    // 31: hiện kết quả nén, 32: mở cài đặt nén
    public int pendingAction = -1;

    // Listener cho các sự kiện click
    View.OnClickListener clickListener = v -> {
        // Taps closer than 500 ms to the last accepted tap are dropped. For example, taps at 1000
        // and 1300 ms let only the first through; since an ignored tap does not update
        // lastClickTime, a tap at 1600 ms is accepted.
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < 500) return;
        lastClickTime = currentTime;

        if (v.getId() == R.id.btn_back) {
            onBackRequested();

        } else if (v.getId() == R.id.btn_filter) {

            drawerLayout.openDrawer(GravityCompat.END);

        } else if (v.getId() == R.id.btn_select_all) {
            // The flag flips before setAllSelected so that updateHeaderTexts, called inside it,
            // draws the button with the new state.
            isSelectAll = !isSelectAll;
            setAllSelected(isSelectAll);
            btnSelectAll.setSelected(isSelectAll);
        } else if (v.getId() == R.id.btn_clean) {
            onCleanClicked();
        } else if (v.getId() == R.id.btnClosePreview) {
            closeFullscreenPreview();

        } else if (v.getId() == R.id.btn_next_photo) {
            showNextPhoto();
        } else if (v.getId() == R.id.btnCloseSettings || v.getId() == R.id.btn_back) {

            onBackRequested();

        } else if (v.getId() == R.id.btn_preview_full) {
            // Switches to the large side-by-side comparison; closeSettingsOverlay undoes these
            // three view changes when back is pressed.
            tvNextPhoto.setVisibility(View.GONE);
            viewPreviewBig.setVisibility(View.VISIBLE);
            menuImageView.setImageResource(R.drawable.ic_arrows_input);
            // Đặt lại text dựa vào selection hiện tại
            if (compressionQuality == 70) {
                tvCompressSettings.setText(R.string.options_aggressive);
            } else if (compressionQuality == 85) {
                tvCompressSettings.setText(R.string.options_high);

            } else if (compressionQuality == 90) {
                tvCompressSettings.setText(R.string.options_moderate);

            } else if (compressionQuality == 95) {
                tvCompressSettings.setText(R.string.options_low);

            }

            // The true flag makes loadPreviewImages drive the large spinners, so the small
            // preview's loading state is left alone.
            loadPreviewImages(currentPhotoPath, compressionQuality, oldPhotoViewBig, newPhotoViewBig, true);
        } else if (v.getId() == R.id.btn_compress_now) {
            // selectedCount still holds the count taken in onCleanClicked, so the warning shows
            // the same number as the compress-now label.
            controller.showJunkCleanWarning(null, null, selectedCount);

        } else if (v.getId() == R.id.btn_quality_low) {
            // Each quality button sets the value, keeps exactly one of the four buttons selected
            // and recompresses the current photo for the small preview.
            compressionQuality = 95;
            btnQualityLow.setSelected(true);
            btnQualityMiddle.setSelected(false);
            btnQualityHigh.setSelected(false);
            btnQualityRemove.setSelected(false);
            loadPreviewImages(currentPhotoPath, compressionQuality, oldPhotoView, newPhotoView, false);
        } else if (v.getId() == R.id.btn_quality_moderate) {
            compressionQuality = 90;
            btnQualityLow.setSelected(false);
            btnQualityMiddle.setSelected(true);
            btnQualityHigh.setSelected(false);
            btnQualityRemove.setSelected(false);
            loadPreviewImages(currentPhotoPath, compressionQuality, oldPhotoView, newPhotoView, false);
        } else if (v.getId() == R.id.btn_quality_high) {
            compressionQuality = 85;
            btnQualityLow.setSelected(false);
            btnQualityMiddle.setSelected(false);
            btnQualityHigh.setSelected(true);
            btnQualityRemove.setSelected(false);
            loadPreviewImages(currentPhotoPath, compressionQuality, oldPhotoView, newPhotoView, false);
        } else if (v.getId() == R.id.btn_quality_aggressive) {
            compressionQuality = 70;
            btnQualityLow.setSelected(false);
            btnQualityMiddle.setSelected(false);
            btnQualityHigh.setSelected(false);
            btnQualityRemove.setSelected(true);
            loadPreviewImages(currentPhotoPath, compressionQuality, oldPhotoView, newPhotoView, false);
        } else if (v.getId() == R.id.btn_just_delete) {
            // Only changes the flag; it takes effect for the next batch, when
            // compressSelectedPhotos passes it to compressFile.
            deleteOriginal = true;
            btnJustDelete.setSelected(true);
            btnKeepOriginal.setSelected(false);
        } else if (v.getId() == R.id.btn_keep_original) {
            deleteOriginal = false;
            btnJustDelete.setSelected(false);
            btnKeepOriginal.setSelected(true);

        } else if (v.getId() == R.id.btn_sort_by_size) {
            // Sorting reorders imageItemList in place and leaves the size filter as it is, so only
            // a full adapter refresh is needed.
            filterBySortMode = SCAN_STATE_NONE;
            sortImages();

            imageAdapter.notifyDataSetChanged();

        } else if (v.getId() == R.id.btn_sort_by_name) {
            filterBySortMode = SCAN_STATE_ONE;
            sortImages();
            imageAdapter.notifyDataSetChanged();

        } else if (v.getId() == R.id.btn_sort_by_date) {
            filterBySortMode = SCAN_STATE_TWO;
            sortImages();

            imageAdapter.notifyDataSetChanged();

        } else if (v.getId() == R.id.btn_sort_by_1M) {
            // A size filter change rebuilds the list from scannedList, which discards the earlier
            // order, so refreshSortedList sorts it again afterwards.
            filterBySizeMode = SCAN_STATE_THREE;
            refreshSortedList();

        } else if (v.getId() == R.id.btn_sort_by_3M) {
            filterBySizeMode = SCAN_STATE_FOUR;
            refreshSortedList();

        } else if (v.getId() == R.id.btn_sort_by_5M) {
            filterBySizeMode = SCAN_STATE_FIVE;
            refreshSortedList();

        } else if (v.getId() == R.id.btn_sort_by_all) {
            filterBySizeMode = SCAN_STATE_SIX;
            refreshSortedList();

        }
    };

    /**
     * Kept in a field so that runAfterAd posts the same Runnable object every time.
     */
    Runnable afterAdRunnable = () -> handlePendingAction();

    public ImageResizerActivity() {

    }

    /**
     * Closes one layer per call, innermost first: the large comparison view, then the settings
     * panel. It returns true when something was closed, so onBackRequested stops there.
     */
    private boolean closeSettingsOverlay() {
        if (viewPreviewBig != null && viewPreviewBig.getVisibility() == View.VISIBLE) {
            viewPreviewBig.setVisibility(View.GONE);
            menuImageView.setImageResource(R.drawable.ic_arrow_back);
            tvCompressSettings.setText(R.string.compression_options);
            // Back from the large view brings the next-photo button back only when more than one
            // photo is selected to cycle through.
            tvNextPhoto.setVisibility(selectedCount <= 1 ? View.GONE : View.VISIBLE);
            return true;
        }

        if (viewSettings != null && viewSettings.getVisibility() == View.VISIBLE) {
            // While the close animation is still running, the guard skips a second animation, but
            // the drawer is still unlocked and the press still counts as handled.
            if (!isAnimatingSettings) {
                isAnimatingSettings = true;
                Animation slideOutRight = AnimationUtils.loadAnimation(this, R.anim.anim_slide_out_right);
                slideOutRight.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        viewSettings.clearAnimation();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                viewSettings.setVisibility(View.GONE);
                viewSettings.startAnimation(slideOutRight);
            }
            unlockDrawer();
            return true;
        }

        return false;
    }

    /**
     * Returns true only when the full-screen preview was open, letting onBackRequested treat the
     * press as handled.
     */
    private boolean closeFullscreenPreview() {
        if (viewFullscreenPreview != null && viewFullscreenPreview.getVisibility() == View.VISIBLE) {
            viewFullscreenPreview.setVisibility(View.GONE);
            // The drawer was locked in showPreviewAt so the filter panel cannot slide over the
            // preview.
            unlockDrawer();
            return true;
        }
        return false;
    }


    /**
     * Picks the pause between files from the number of selected photos, so small batches still
     * show visible progress and large ones finish quickly. For example, 2 photos wait 1000 ms
     * each, 25 photos wait 100 ms each (2.5 s in total) and 500 photos wait 5 ms each.
     */
    private int getRemovalIntervalMs(int numFilesRemoved) {
        // Số file càng nhiều -> sleep càng ngắn
        if (numFilesRemoved < 3) return 1000; // siêu chậm
        if (numFilesRemoved < 10) return 300;  // chậm
        if (numFilesRemoved < 20) return 150;  // hơi chậm
        if (numFilesRemoved < 30) return 100;  // bình thường
        if (numFilesRemoved < 50) return 60;   // hơi nhanh
        if (numFilesRemoved < 100) return 30;  // nhanh
        if (numFilesRemoved < 200) return 15;  // rất nhanh
        if (numFilesRemoved < 300) return 10;  // cực nhanh
        return 5;                              // siêu tốc
    }

    /**
     * Applies the app fonts to fixed layout text views and, inside try, to the filter header
     * views, which stay null if initViews found no navigation header.
     */
    private void initTextViews() {
        // Khởi tạo FontManager
        textHelper = new FontManager(this);

        // Áp dụng font cho các TextView chính
        textHelper.applyProductSansBold(findViewById(R.id.tv_title));
        textHelper.applyProductSansRegular(findViewById(R.id.tv_scanning));
        textHelper.applyProductSansBold(findViewById(R.id.tv_delete));
        textHelper.applyProductSansRegular(findViewById(R.id.preview_image_title));
        textHelper.applyProductSansBold(findViewById(R.id.tv_compress_settings));

        // Áp dụng font cho các TextView compression
        textHelper.applyProductSansBold(findViewById(R.id.tv_quality_settings));
        textHelper.applyProductSansBold(findViewById(R.id.tv_original_settings));

        textHelper.applyProductSansBold(findViewById(R.id.tv_compress_quality));
        textHelper.applyProductSansBold(findViewById(R.id.tv_compress_saved));
        textHelper.applyProductSansBold(findViewById(R.id.tv_compress_now));
        textHelper.applyProductSansRegular(findViewById(R.id.tv_compress_notify));
        textHelper.applyProductSansRegular(findViewById(R.id.tv_compress_text));
        textHelper.applyProductSansRegular(findViewById(R.id.tv_saved_text));

        // Áp dụng font cho các TextView quality
        textHelper.applyProductSansRegular(findViewById(R.id.tv_quality_low));
        textHelper.applyProductSansRegular(findViewById(R.id.tv_quality_moderate));
        textHelper.applyProductSansRegular(findViewById(R.id.tv_quality_high));
        textHelper.applyProductSansRegular(findViewById(R.id.tv_quality_aggressive));

        // Áp dụng font cho các TextView options
        textHelper.applyProductSansRegular(findViewById(R.id.tv_keep_original));
        textHelper.applyProductSansRegular(findViewById(R.id.tv_just_delete));

        // Áp dụng font cho các TextView size comparison
        textHelper.applyProductSansBold(findViewById(R.id.tv_before));
        textHelper.applyProductSansBold(findViewById(R.id.tv_before_wh));
        textHelper.applyProductSansBold(findViewById(R.id.tv_before_size));
        textHelper.applyProductSansBold(findViewById(R.id.tv_after));
        textHelper.applyProductSansBold(findViewById(R.id.tv_after_wh));
        textHelper.applyProductSansBold(findViewById(R.id.tv_after_size));

        // Áp dụng font cho các TextView size comparison big
        textHelper.applyProductSansBold(findViewById(R.id.tv_before_big));
        textHelper.applyProductSansBold(findViewById(R.id.tv_before_size_big));
        textHelper.applyProductSansBold(findViewById(R.id.tv_after_big));
        textHelper.applyProductSansBold(findViewById(R.id.tv_after_size_big));

        // Áp dụng font cho các TextView filter (từ NavigationView header)
        try {
            textHelper.applyProductSansBold(tvFilterTitle);
            textHelper.applyProductSansBold(tvSortBy);
            textHelper.applyProductSansBold(tvSpecifyBy);
            textHelper.applyProductSansRegular(tvFilterSize);
            textHelper.applyProductSansRegular(tvFilterName);
            textHelper.applyProductSansRegular(tvFilterDate);
            textHelper.applyProductSansRegular(tvFilter1M);
            textHelper.applyProductSansRegular(tvFilter3M);
            textHelper.applyProductSansRegular(tvFilter5M);
            textHelper.applyProductSansRegular(txtFilterAll);
        } catch (Exception e) {
        }
    }


    /**
     * Looks up every view and attaches the shared clickListener, setting the starting visibilities
     * and default selections before any scan result exists.
     */
    private void initViews() {

        if (AppUtils.shouldShowPermissionPrompt(this)) {
            findViewById(R.id.card_native_ad).setVisibility(View.GONE);
            findViewById(R.id.card_native_ad_5).setVisibility(View.GONE);
            findViewById(R.id.card_native_ad).setVisibility(View.GONE);
        }

        findViewById(R.id.btn_back).setOnClickListener(clickListener);

        btnFilter = findViewById(R.id.btn_filter);
        // Filter and select-all start INVISIBLE, keeping their space in the toolbar, until
        // updateHeaderTexts decides from the result count.
        btnFilter.setVisibility(View.INVISIBLE);
        btnFilter.setOnClickListener(clickListener);

        btnSelectAll = findViewById(R.id.btn_select_all);
        btnSelectAll.setVisibility(View.INVISIBLE);
        btnSelectAll.setOnClickListener(clickListener);

        scanningTextView = findViewById(R.id.tv_scanning);
        loadingView = findViewById(R.id.lottie_loading);


        recyclerViewGroups = findViewById(R.id.recyclerViewGroups);
        btnClean = findViewById(R.id.btn_clean);

        scanningTextView.setVisibility(View.GONE);
        recyclerViewGroups.setVisibility(View.GONE);
        btnClean.setVisibility(View.GONE);

        tvDelete = findViewById(R.id.tv_delete);
        btnClean.setOnClickListener(clickListener);

        viewEmpty = findViewById(R.id.img_empty_content);

        viewEmpty.setVisibility(View.GONE);

        viewFullscreenPreview = findViewById(R.id.fullscreenPreviewContainer);

        viewFullscreenPreview.setVisibility(View.GONE);

        fullscreenPreviewImageView = findViewById(R.id.imageViewFull);
        previewFullName = findViewById(R.id.preview_image_title);
        View btnClosePreview = findViewById(R.id.btnClosePreview);

        btnClosePreview.setOnClickListener(clickListener);
        viewSettings = findViewById(R.id.view_compress_settings);
        viewSettings.setVisibility(View.GONE);

        View btnClose = findViewById(R.id.btnCloseSettings);
        btnClose.setOnClickListener(clickListener);

        tvNextPhoto = findViewById(R.id.btn_next_photo);
        tvNextPhoto.setOnClickListener(clickListener);
        menuImageView = findViewById(R.id.img_compress_settings);
        tvCompressSettings = findViewById(R.id.tv_compress_settings);
        drawerLayout = findViewById(R.id.drawerLayout);
        NavigationView navigationView = findViewById(R.id.navigationView);
        // Locked so the filter drawer cannot be swiped open before setupRecyclerView has a list to
        // filter.
        lockDrawer();

        // Lắng nghe sự kiện mở/đóng drawer
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@androidx.annotation.NonNull View drawerView, float slideOffset) {
                // Khi drawer đang mở một phần (cuộn)
                if (slideOffset > 0) {
                    // Any slide offset above 0 means part of the drawer is on screen, so the ad
                    // containers are hidden; they come back once the offset returns to 0 or the
                    // drawer closes.
                    hideAdContainers();
                } else {
                    // Khi drawer đóng lại
                    showAdContainers();
                }
            }

            @Override
            public void onDrawerOpened(@androidx.annotation.NonNull View drawerView) {
                // Khi drawer đã mở hoàn toàn
                hideAdContainers();
            }

            @Override
            public void onDrawerClosed(@androidx.annotation.NonNull View drawerView) {
                // Khi drawer đã đóng hoàn toàn
                showAdContainers();
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                // Không cần xử lý
            }
        });


        // The filter and sort controls live in the navigation header, so all of them are looked up
        // only when at least one header exists.
        if (navigationView.getHeaderCount() > 0) {
            try {
                tvFilterTitle = navigationView.getHeaderView(0).findViewById(R.id.tv_filters_title);
                tvSortBy = navigationView.getHeaderView(0).findViewById(R.id.tv_sort_by);
                tvFilterSize = navigationView.getHeaderView(0).findViewById(R.id.tv_filters_size);
                tvFilterName = navigationView.getHeaderView(0).findViewById(R.id.tv_filters_name);
                tvFilterDate = navigationView.getHeaderView(0).findViewById(R.id.tv_filters_date);
                tvSpecifyBy = navigationView.getHeaderView(0).findViewById(R.id.tv_specify_by);
                tvFilter1M = navigationView.getHeaderView(0).findViewById(R.id.tv_filters_1M);
                tvFilter3M = navigationView.getHeaderView(0).findViewById(R.id.tv_filters_3M);
                tvFilter5M = navigationView.getHeaderView(0).findViewById(R.id.tv_filters_5M);
                txtFilterAll = navigationView.getHeaderView(0).findViewById(R.id.tv_filters_all);

                // Nút sắp xếp
                sortBySizeButton = navigationView.getHeaderView(0).findViewById(R.id.btn_sort_by_size);
                sortByNameButton = navigationView.getHeaderView(0).findViewById(R.id.btn_sort_by_name);
                sortByLastModifiedButton = navigationView.getHeaderView(0).findViewById(R.id.btn_sort_by_date);
                btnSortBy1M = navigationView.getHeaderView(0).findViewById(R.id.btn_sort_by_1M);
                btnSortBy3M = navigationView.getHeaderView(0).findViewById(R.id.btn_sort_by_3M);
                btnSortBy5M = navigationView.getHeaderView(0).findViewById(R.id.btn_sort_by_5M);
                btnSortByAll = navigationView.getHeaderView(0).findViewById(R.id.btn_sort_by_all);

                // Mặc định chọn theo ngày, 1M
                sortByLastModifiedButton.setSelected(true);
                btnSortBy1M.setSelected(true);

                // Gán listener
                sortBySizeButton.setOnClickListener(clickListener);
                sortByNameButton.setOnClickListener(clickListener);
                sortByLastModifiedButton.setOnClickListener(clickListener);
                btnSortBy1M.setOnClickListener(clickListener);
                btnSortBy3M.setOnClickListener(clickListener);
                btnSortBy5M.setOnClickListener(clickListener);
                btnSortByAll.setOnClickListener(clickListener);

            } catch (Exception e) {
                // Ignore
            }
        }

        findViewById(R.id.btn_preview_full).setOnClickListener(clickListener);


        btnQualityLow = findViewById(R.id.btn_quality_low);
        btnQualityLow.setOnClickListener(clickListener);
        btnQualityMiddle = findViewById(R.id.btn_quality_moderate);
        btnQualityMiddle.setOnClickListener(clickListener);
        btnQualityHigh = findViewById(R.id.btn_quality_high);
        btnQualityHigh.setOnClickListener(clickListener);
        btnQualityRemove = findViewById(R.id.btn_quality_aggressive);
        btnQualityRemove.setOnClickListener(clickListener);
        // Moderate is selected because compressionQuality starts at 90.
        btnQualityMiddle.setSelected(true);


        btnJustDelete = findViewById(R.id.btn_just_delete);
        btnJustDelete.setOnClickListener(clickListener);
        btnJustDelete.setSelected(true);
        btnKeepOriginal = findViewById(R.id.btn_keep_original);
        btnKeepOriginal.setOnClickListener(clickListener);
        oldPhotoView = findViewById(R.id.img_old);
        newPhotoView = findViewById(R.id.img_new);

        // Both preview PhotoViews get an update call on their attacher right after lookup, before
        // any image is loaded into them.
        oldPhotoView.getAttacher().update();
        newPhotoView.getAttacher().update();

        viewPreviewBig = findViewById(R.id.view_preview_big);
        viewPreviewBig.setVisibility(View.GONE);
        oldPhotoViewBig = findViewById(R.id.img_old_big);
        newPhotoViewBig = findViewById(R.id.img_new_big);
        oldPhotoViewBig.getAttacher().update();
        newPhotoViewBig.getAttacher().update();
        oldPhotoViewLottie = findViewById(R.id.loading_old);
        newPhotoViewLottie = findViewById(R.id.loading_new);
        oldPhotoViewLottieBig = findViewById(R.id.loading_old_big);
        newPhotoViewLottieBig = findViewById(R.id.loading_new_big);

        tvCompressNotify = findViewById(R.id.tv_compress_notify);
        tvCompressQuality = findViewById(R.id.tv_compress_quality);
        tvCompressSaved = findViewById(R.id.tv_compress_saved);

        tvBeforeSize = findViewById(R.id.tv_before_size);
        tvBeforeResolution = findViewById(R.id.tv_before_wh);
        tvAfterSize = findViewById(R.id.tv_after_size);
        tvAfterResolution = findViewById(R.id.tv_after_wh);

        tvBeforeSizeBig = findViewById(R.id.tv_before_size_big);
        tvAfterSizeBig = findViewById(R.id.tv_after_size_big);
        tvCompressNow = findViewById(R.id.tv_compress_now);
        findViewById(R.id.btn_compress_now).setOnClickListener(clickListener);
    }


    // Cập nhật kích thước đã tiết kiệm (dùng cho compressSelectedPhotos)
    private void updateSavedSize(double totalOriginal, double totalCompressed) {
        // Clamped at 0 so a batch whose output is larger than its input never reports a negative
        // saving.
        double savedSize = Math.max(0, totalOriginal - totalCompressed);
        cleanResultHelper.showCompressSaved(savedSize);
    }

    /**
     * Fills both the small and the large before/after size labels and the percent saved. Saved
     * percent is 100 minus compressed as a percentage of original: 2,000,000 to 500,000 gives 100
     * - 25 = 75.
     */
    private void updateSizeLabels(double originalSize, double compressedSize) {
        tvBeforeSize.setText(SizeFormatter.formatSizeWithUnit(originalSize, this));
        tvBeforeSizeBig.setText(SizeFormatter.formatSizeWithUnit(originalSize, this));
        tvAfterSize.setText(SizeFormatter.formatSizeWithUnit(compressedSize, this));
        tvAfterSizeBig.setText(SizeFormatter.formatSizeWithUnit(compressedSize, this));

        // A compressed size of 0 short-circuits to 0%, which is how the reset call
        // updateSizeLabels(0, 0) in loadPreviewImages avoids dividing by a zero original size.
        int savedPercent = compressedSize == 0 ? 0 : 100 - (int) ((compressedSize * 100) / originalSize);


        tvCompressQuality.setText(String.format(Locale.getDefault(), "%d%%", compressionQuality));
        tvCompressSaved.setText(String.format(Locale.getDefault(), "%d%%", savedPercent));
        // Quality values other than the four button values leave the previous notice text in
        // place.
        switch (compressionQuality) {
            case 70:
                tvCompressNotify.setText(R.string.quality_agg);
                break;
            case 85:
                tvCompressNotify.setText(R.string.quality_high);
                break;
            case 90:
                tvCompressNotify.setText(R.string.quality_mod);
                break;
            case 95:
                tvCompressNotify.setText(R.string.quality_low);
                break;
        }

    }

    /**
     * Runs on executorService. Only selected photos whose files still exist are counted and
     * compressed. Progress is posted to the main thread before each file. An interrupted sleep
     * ends the run.
     */
    private void compressSelectedPhotos(List<ImageItem> items) {
        double totalOriginal = 0;
        double totalCompressed = 0;

        // Items come from the list copy made in startCompress, but each item's selected flag is
        // read while the loop runs.
        for (ImageItem image : items) {
            if (image.selected) {
                File file = new File(image.path);
                if (file.exists()) {
                    // Posted before the compression so the result screen names the file being
                    // worked on while it is processed.
                    mainHandler.post(() -> updateCleanProgress(image));

                    // The original total uses the size recorded at scan time, while the compressed
                    // total adds whatever compressFile returns for that file.
                    totalOriginal += image.size;
                    totalCompressed += fileCompressor.compressFile(image.path, compressionQuality, deleteOriginal);
                    try {
                        // Nghỉ một khoảng sau mỗi ảnh để hiệu ứng tiến trình kịp hiển thị
                        Thread.sleep(sleepTime);
                    } catch (InterruptedException e) {
                        // The interrupt flag is restored before returning; onDestroy's shutdownNow
                        // interrupts this thread, so a closed screen stops the batch without
                        // posting the final totals.
                        Thread.currentThread().interrupt();
                        return;
                    }

                }

            }
        }

        double finalTotalOriginal = totalOriginal, finalTotalCompressed = totalCompressed;

        // The copies are final so the lambda can capture them; the saved size is posted once,
        // after all files are done.
        mainHandler.post(() -> updateSavedSize(finalTotalOriginal, finalTotalCompressed));
    }


    /**
     * Runs whether or not the permission was granted, because startScan checks the permission
     * again and shows the empty view if it is still missing.
     */
    private void onPermissionResult(Boolean isGranted) {
        startScan();
    }

    private void onSettingsResult(ActivityResult result) {
        startScan();
    }

    /**
     * Ignored once the activity is finishing. Only an ad that was actually shown counts toward the
     * cap and earns the 200 ms delay in runAfterAd.
     */
    private void onFullAdClosed(boolean adShown) {
        if (isFinishing() || isDestroyed()) return;
        if (adShown) {
            fullAdShownCount++;
        }
        runAfterAd(adShown);
    }

    /**
     * Moves to the next selected photo after the one shown before and refreshes the small preview
     * at the current quality.
     */
    private void showNextPhoto() {
        currentPhotoPath = getNextSelectedPath();
        loadPreviewImages(currentPhotoPath, compressionQuality, oldPhotoView, newPhotoView, false);
    }

    /**
     * Null entries are skipped. The payload string lets the adapter do a partial rebind of each
     * row instead of a full one.
     */
    private void setAllSelected(boolean selected) {
        for (ImageItem image : imageItemList) {
            if (image == null) continue;
            image.selected = selected;
        }

        imageAdapter.notifyItemRangeChanged(0, imageItemList.size(), "UPDATE_SELECT_BUTTON");
        updateHeaderTexts();

    }

    // Tìm ảnh được chọn tiếp theo, quay vòng về đầu danh sách
    public String getNextSelectedPath() {
        int size = imageItemList.size();
        if (size == 0) return null;
        for (int i = 1; i <= size; i++) {
            int index = (lastSelectedPosition + i) % size;
            ImageItem image = imageItemList.get(index);
            if (image.selected) {
                lastSelectedPosition = index;
                return image.path;
            }
        }
        return null;
    }


    /**
     * With inJustDecodeBounds set, only the image header is read and no bitmap is allocated; the
     * width and height stay at -1 if the file can't be decoded.
     */
    public int[] getImageDimensions(String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    private void applyWindowColors() {
        AppUtils.applyStatusBarColor(getWindow(), ContextCompat.getColor(getApplicationContext(), R.color.color_app_bg));
        getWindow().setNavigationBarColor(ContextCompat.getColor(getApplicationContext(), R.color.color_app_bg));
        AppUtils.setHideFullDialog(false);
        // Uses the throttled load, so the compress-settings native ad is not reloaded sooner than
        // the remote-config interval allows.
        reloadNativeAdThrottled();

    }

    private void showCompressSettings() {
        // Reset so the first photo previewed is the first selected one in the current list order.
        lastSelectedPosition = -1;
        isAnimatingSettings = false;

        Animation slideInLeft = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
        slideInLeft.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                reloadNativeAdThrottled();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // The panel is made visible before the slide-in starts. The drawer is locked while it is
        // open and unlocked again by closeSettingsOverlay.
        viewSettings.setVisibility(View.VISIBLE);
        viewSettings.startAnimation(slideInLeft);
        lockDrawer();

        showNextPhoto();
    }

    /**
     * Opened through pendingAction 32 after the ad step. The next-photo button only makes sense
     * when there is more than one selected photo to cycle through.
     */
    private void showCompressConfirm() {
        showCompressSettings();
        tvNextPhoto.setVisibility(selectedCount > 1 ? View.VISIBLE : View.GONE);
        tvCompressNow.setText(String.format(Locale.getDefault(), getString(R.string.compress_photo_now), selectedCount));

    }

    /**
     * The first interstitial is requested with no delay; later ones use the remote-config value,
     * truncated to int. onFullAdClosed receives whether an ad was really shown.
     */
    private void showFullScreenAd() {
        isAdShowing = true;
        int delay = (int) FirebaseRemoteConfig.getInstance().getDouble("count_screen_delay");
        AdmobManager.getInstance().showInterstitialWithCount(adShown -> onFullAdClosed(adShown), fullAdShownCount <= 0 ? 0 : delay);
    }


    /**
     * position is an index into imageItemList as reported by the adapter, which shares that list.
     */
    private void showPreviewAt(int position) {
        previewFullName.setText(AppUtils.getFileName(imageItemList.get(position).path));

        ImageLoader.loadImage(this, imageItemList.get(position).path, fullscreenPreviewImageView);
        viewFullscreenPreview.setVisibility(View.VISIBLE);
        lockDrawer();
    }

    /**
     * Called after each finished scan. It rebuilds the filtered list and header before creating a
     * 3-column grid whose adapter holds imageItemList itself; the list keeps the scan order until
     * a sort button calls sortImages.
     */
    private void setupRecyclerView() {

        filterImages();

        updateHeaderTexts();

        // Ẩn loading ngay khi xong
        loadingView.setVisibility(View.GONE);
        // 8 dp converted to pixels for this screen's density, used both for the grid spacing and
        // by the adapter.
        int space = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                8,  // đơn vị là 8dp
                getResources().getDisplayMetrics()
        );
        recyclerViewGroups.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerViewGroups.addItemDecoration(new GridSpacingDecoration(3, space, false));

        imageAdapter = new ImageAdapter(this, textHelper, imageItemList, 3, space, false, new PhotoClickListener() {
            @Override
            public void onSelectionChanged(int selectedCount) {
                updateHeaderTexts();

                // Load ad khi chưa có ad nào được load
                if (lastNativeAdTime == 0) {
                    reloadNativeAdThrottled();
                }
            }

            @Override
            public void onPhotoClick(int position) {

                showPreviewAt(position);

                AdmobManager.getInstance().countScreenShown();
            }
        });

        recyclerViewGroups.setAdapter(imageAdapter);
        unlockDrawer();
    }

    /**
     * Clears isAdShowing, then runs the step saved by requestFullAd: 31 animates the result
     * summary in, 32 opens the compression settings. Any other value does nothing.
     */
    private void handlePendingAction() {
        isAdShowing = false;
        if (pendingAction == 31) {
            cleanResultHelper.animateJunkSummaryIn();
        } else if (pendingAction == 32) {
            showCompressConfirm();
        }
    }

    /**
     * After a real ad, or when the ad is skipped, the action waits 200 ms on a Handler created
     * lazily on the calling thread, which is the main thread in every call shown here.
     */
    private void runAfterAd(boolean delayed) {
        if (delayed) {
            if (delayHandler == null) {
                delayHandler = new Handler();
            }
            delayHandler.postDelayed(afterAdRunnable, 200L);
            return;
        }
        handlePendingAction();
    }

    /**
     * Back is ignored while an ad or result animation is active. On the result view it finishes at
     * once; otherwise it closes the preview or settings layers one at a time, shows a notice while
     * scanning, and finishes only when nothing else is open.
     */
    private void onBackRequested() {
        if (isAdShowing || cleanResultHelper.isBusy()) {
            return;
        }
        if (cleanResultHelper.isBigFileVisible()) {
            finish();
            return;
        }
        if (closeFullscreenPreview() || closeSettingsOverlay()) {
            return;
        }
        if (scanning) {
            controller.showProgressCancelNotice();
            return;
        }
        finish();
    }

    /**
     * With the permission already granted the scan starts at once; otherwise the permission dialog
     * is given both launchers, whose callbacks call startScan.
     */
    private void checkPermissionAndScan() {
        if (AppUtils.hasStoragePermission(this)) {
            startScan();
            return;
        }
        AppUtils.setHideFullDialog(false);
        controller.showStoragePermission(permissionLauncher, settingsLauncher, false, null, true);
    }

    /**
     * The action is stored before any ad so that handlePendingAction can run it later. When the
     * prompt condition holds or the remote-config cap is reached, no interstitial is shown, but
     * the screen is still counted and the action runs after the same 200 ms delay.
     */
    private void requestFullAd(int action) {
        pendingAction = action;
        if (!AppUtils.shouldShowPermissionPrompt(this)
                && fullAdShownCount < FirebaseRemoteConfig.getInstance().getLong("max_count_show_full_sub")) {
            showFullScreenAd();
            return;
        }
        AdmobManager.getInstance().countScreenShown();
        runAfterAd(true);
    }

    /**
     * The list is copied so that filtering or sorting on the main thread during the batch does not
     * change what the background loop iterates; the items themselves are shared.
     */
    private void startCompress() {
        sleepTime = getRemovalIntervalMs(selectedCount);
        List<ImageItem> items = new ArrayList<>(imageItemList);
        executorService.execute(() -> compressSelectedPhotos(items));
    }

    /**
     * Counts the selection fresh from the filtered list, so photos hidden by the size filter are
     * never counted or compressed.
     */
    private void onCleanClicked() {
        selectedCount = 0;
        for (ImageItem image : imageItemList) {
            if (image.selected) {
                selectedCount++;
            }
        }
        if (selectedCount == 0) {
            Toast.makeText(this, R.string.no_photo_selected, Toast.LENGTH_SHORT).show();
            return;
        }
        requestFullAd(32);
    }

    /**
     * Order matters here: filterImages rebuilds imageItemList from scannedList in scan order, so
     * sortImages must run after it, and the header counts must be taken from the new list.
     */
    private void refreshSortedList() {
        filterImages();
        sortImages();
        updateHeaderTexts();
        imageAdapter.notifyDataSetChanged();
    }


    /**
     * Resets the labels to 0 and starts both spinners for the chosen pair of views. It then loads
     * the original right away and queues the compressed copy on the preview executor. Both
     * resolution labels show the original's dimensions.
     */
    private void loadPreviewImages(String imagePath, int quality, PhotoView originalView, PhotoView compressedView, boolean isOld2Preview) {
        updateSizeLabels(0, 0);
        if (isOld2Preview) {
            newPhotoViewLottieBig.setVisibility(View.VISIBLE);
            newPhotoViewLottieBig.playAnimation();
            oldPhotoViewLottieBig.setVisibility(View.VISIBLE);
            oldPhotoViewLottieBig.playAnimation();
        } else {
            newPhotoViewLottie.setVisibility(View.VISIBLE);
            newPhotoViewLottie.playAnimation();
            oldPhotoViewLottie.setVisibility(View.VISIBLE);
            oldPhotoViewLottie.playAnimation();

        }
        // Only the header is read, which is cheap enough to do on the main thread even for large
        // photos.
        int[] dimensions = getImageDimensions(imagePath);
        int originalWidth = dimensions[0];
        int originalHeight = dimensions[1];


        tvBeforeResolution.setText(String.format(Locale.getDefault(), "%s x %s", originalWidth, originalHeight));
        tvAfterResolution.setText(String.format(Locale.getDefault(), "%s x %s", originalWidth, originalHeight));

        File originalFile = new File(imagePath);

        Glide.with(originalView.getContext()).load(originalFile)
                .listener(new RequestListener<Drawable>() {

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Returning false lets Glide carry on with its normal failure handling;
                        // the old-image spinner is hidden only on success.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (isOld2Preview) {
                            oldPhotoViewLottieBig.setVisibility(View.GONE);
                            oldPhotoViewLottieBig.cancelAnimation();
                        } else {
                            oldPhotoViewLottie.setVisibility(View.GONE);
                            oldPhotoViewLottie.cancelAnimation();
                        }
                        // Returning false lets Glide still set the drawable on the target after
                        // the spinner is hidden.
                        return false;
                    }
                }).into(originalView);

        // Runs on the single preview thread, so compressed results arrive in the order the
        // requests were made.
        executor.execute(() -> compressPreviewImage(imagePath, quality, compressedView, isOld2Preview, originalView));
    }

    /**
     * Runs on the preview executor; the file sizes are read there, and only the results are posted
     * to the main thread. If compression fails, only a log line is written and the
     * compressed-image spinner keeps running.
     */
    private void compressPreviewImage(String imagePath, int quality, PhotoView view, boolean isOld2Preview, PhotoView originalView) {
        Log.e("CompressPreview", "Nén ảnh: " + imagePath);
        File compressedFile = fileCompressor.compressForPreview(imagePath, quality);

        if (compressedFile != null && compressedFile.exists()) {
            long originalSize = new File(imagePath).length();
            long compressedSize = compressedFile.length();
            uiHandler.post(() -> showCompressedPreview(imagePath, quality, view, compressedFile, isOld2Preview, originalSize, compressedSize, originalView));
        } else {
            Log.e("CompressPreview", "Nén ảnh thất bại");
        }
    }

    private void showCompressedPreview(String imagePath, int quality, PhotoView view, File compressedFile, boolean isOld2Preview, long originalSize, long compressedSize, PhotoView originalView) {
        Log.e("CompressPreview", "Nén ảnh thành công");
        // Path plus quality makes a separate Glide cache key for each quality of the same photo,
        // so switching quality shows the newly compressed file rather than a cached earlier
        // result.
        String uniqueKey = imagePath + "_q" + quality;
        Glide.with(view.getContext()).load(compressedFile).signature(new ObjectKey(uniqueKey)).listener(new RequestListener<Drawable>() {

            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                if (isOld2Preview) {
                    newPhotoViewLottieBig.setVisibility(View.GONE);
                    newPhotoViewLottieBig.cancelAnimation();
                } else {
                    newPhotoViewLottie.setVisibility(View.GONE);
                    newPhotoViewLottie.cancelAnimation();
                }
                return false;
            }
        }).into(view);
        // The labels are updated right away with the sizes measured on the background thread,
        // without waiting for the compressed image to finish loading.
        updateSizeLabels(originalSize, compressedSize);
        // Built from the original and the compressed view right after the compressed load has been
        // started.
        new PhotoViewSync(originalView, view).refresh();
    }


    /**
     * Called from the scanner's callback. The duration is logged in whole seconds, truncated, so a
     * 1.9 s scan logs 1.
     */
    private void onScanFinished(long startTime, List<ImageItem> scannedImages) {
        long endTime = System.currentTimeMillis();
        long durationInSeconds = (endTime - startTime) / 1000;
        Log.i("DuplicatePhoto", "Time Scan startScanScreenShot = " + durationInSeconds);

        // Update UI
        if (isDestroyed() || isFinishing()) return;

        // If the activity is already finishing or destroyed, the method returns earlier and the
        // result is dropped without touching any views.
        scannedList = scannedImages;
        setupRecyclerView();
        scanning = false;
    }


    /**
     * Runs on the main thread through mainHandler, once for each file in the batch.
     */
    private void updateCleanProgress(ImageItem image) {

        cleanResultHelper.setPaths(image.path);
    }


    /**
     * Rebuilds imageItemList from scannedList, keeping only photos at or above the chosen size and
     * marking the matching filter button. Sizes are in decimal bytes, so a 2,500,000-byte photo
     * passes the 1 MB filter but not the 3 MB one. It needs scannedList to be set, so it only
     * works after a scan has finished.
     */
    private void filterImages() {
        imageItemList.clear(); // Xóa dữ liệu cũ

        long minSize;
        if (filterBySizeMode == SCAN_STATE_THREE) {
            // --- 1 MB ---
            btnSortBy1M.setSelected(true);
            btnSortBy3M.setSelected(false);
            btnSortBy5M.setSelected(false);
            btnSortByAll.setSelected(false);
            minSize = 1000000L;
        }
        // --- 3 MB ---
        else if (filterBySizeMode == SCAN_STATE_FOUR) {
            btnSortBy1M.setSelected(false);
            btnSortBy3M.setSelected(true);
            btnSortBy5M.setSelected(false);
            btnSortByAll.setSelected(false);
            minSize = 3000000L;
        }
        // --- 5 MB ---
        else if (filterBySizeMode == SCAN_STATE_FIVE) {
            btnSortBy1M.setSelected(false);
            btnSortBy3M.setSelected(false);
            btnSortBy5M.setSelected(true);
            btnSortByAll.setSelected(false);
            minSize = 5000000L;
        }
        // --- ALL ---
        else {
            btnSortBy1M.setSelected(false);
            btnSortBy3M.setSelected(false);
            btnSortBy5M.setSelected(false);
            btnSortByAll.setSelected(true);
            minSize = 0L;
        }

        // Order is kept from scannedList, so after this call the list is in scan order until
        // sortImages runs.
        for (ImageItem image : scannedList) {
            if (image.size >= minSize) {
                imageItemList.add(image);
            }
        }
    }


    /**
     * Sorts imageItemList in place: size and date go from largest to smallest, and name goes
     * alphabetically ignoring case, using the default locale's lowercase. A mode outside 0 to 2
     * leaves both the order and the buttons unchanged.
     */
    private void sortImages() {
        //filterBySortMode co 3 trang thai 0,1,2
        if (filterBySortMode == SCAN_STATE_NONE) {
            // --- SIZE ---
            imageItemList.sort((a, b) -> Long.compare(b.size, a.size)); // lớn về nhỏ
            sortBySizeButton.setSelected(true);
            sortByNameButton.setSelected(false);
            sortByLastModifiedButton.setSelected(false);

        } else if (filterBySortMode == SCAN_STATE_ONE) {
            // --- NAME ---
            imageItemList.sort((a, b) -> new File(a.path).getName().toLowerCase()
                    .compareTo(new File(b.path).getName().toLowerCase())); // nhỏ về lớn
            sortBySizeButton.setSelected(false);
            sortByNameButton.setSelected(true);
            sortByLastModifiedButton.setSelected(false);

        } else if (filterBySortMode == SCAN_STATE_TWO) {
            // --- TIME ---
            imageItemList.sort((a, b) -> Long.compare(b.lastModifiedTime, a.lastModifiedTime)); // lớn về nhỏ
            sortBySizeButton.setSelected(false);
            sortByNameButton.setSelected(false);
            sortByLastModifiedButton.setSelected(true);
        }
    }


    /**
     * Everything is driven by the size of the filtered list: with no items, the grid, action
     * buttons and filter are hidden and the empty view is shown. The delete label shows the count
     * of selected, non-null items.
     */
    private void updateHeaderTexts() {
        int totalGroups = imageItemList.size();
        long selectedItem = 0;

        for (ImageItem image : imageItemList) {
            if (image == null || !image.selected) continue;
            selectedItem++;
        }

        scanningTextView.setVisibility(totalGroups > 0 ? View.VISIBLE : View.GONE);
        recyclerViewGroups.setVisibility(totalGroups > 0 ? View.VISIBLE : View.GONE);
        btnClean.setVisibility(totalGroups > 0 ? View.VISIBLE : View.GONE);
        btnFilter.setVisibility(totalGroups > 0 ? View.VISIBLE : View.GONE);
        viewEmpty.setVisibility(totalGroups > 0 ? View.GONE : View.VISIBLE);
        btnSelectAll.setVisibility(totalGroups > 0 ? View.VISIBLE : View.GONE);
        btnSelectAll.setSelected(isSelectAll);

        // The found count is the filtered total, so changing the size filter changes this number
        // without a rescan.
        scanningTextView.setText(String.format(Locale.getDefault(), getString(R.string.found_photos), totalGroups));
        tvDelete.setText(String.format(Locale.getDefault(), getString(R.string.reduce_photo_size), selectedItem));
    }

    /**
     * Sends the system back gesture through onBackRequested, so it follows the same layer-by-layer
     * closing as the back button.
     */
    public void setupBackPressed() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onBackRequested();
            }
        });
    }

    /**
     * Loads the list-screen native ad only when the prompt check passes and the remote-config
     * switch is on; otherwise its card is hidden.
     */
    public void showResizerNativeAd() {
        if (!AppUtils.shouldShowPermissionPrompt(this) && FirebaseRemoteConfig.getInstance().getBoolean("ResizerPhoto_enable_native")) {
            AdmobManager.getInstance().loadNativeSlotOne(this, "ResizerPhoto", findViewById(R.id.card_native_ad), 0);
            return;
        }
        findViewById(R.id.card_native_ad).setVisibility(View.GONE);
    }

    /**
     * Loads at most once per interval. With time_reload_native_main at 30, a load happens only
     * when more than 30,000 ms have passed since the last one; the first call always loads,
     * because lastNativeAdTime starts at 0.
     */
    public void reloadNativeAdThrottled() {
        if (System.currentTimeMillis() - lastNativeAdTime
                > FirebaseRemoteConfig.getInstance().getLong("time_reload_native_main") * 1000L && !AppUtils.shouldShowPermissionPrompt(this)) {
            lastNativeAdTime = System.currentTimeMillis();
            AdmobManager.getInstance().loadNativeInView(2, this, "CompressSetting", findViewById(R.id.card_native_ad_2), 0);
        }
    }

    public void showResultNativeAd() {
        if (!AppUtils.shouldShowPermissionPrompt(this)) {
            AdmobManager.getInstance().loadNativeInView(5, this, "ResultsCleaned", findViewById(R.id.card_native_ad_5), 0);
        }
    }

    /**
     * Switches the settings panel into its working state and asks the result helper to show its
     * view; once shown, the listener's onShown starts the batch through startCompress.
     */
    public void startCompressing() {
        AdmobManager.getInstance().countScreenShown();
        tvNextPhoto.setVisibility(View.GONE);
        tvCompressSettings.setText(R.string.compress_photos);
        showResultNativeAd();
        if (cleanResultHelper != null) {
            cleanResultHelper.showBigFileView();
        }
    }

    /**
     * Does nothing but show the empty view when the permission is missing or a scan is already
     * running. Otherwise it hides the list and buttons, shows the loader and starts the scanner,
     * whose callback goes to onScanFinished.
     */
    public void startScan() {
        if (AppUtils.hasStoragePermission(this) && !scanning) {
            showResizerNativeAd();
            scanning = true;
            scanningTextView.setText(R.string.scanning_image);
            loadingView.setVisibility(View.VISIBLE);
            recyclerViewGroups.setVisibility(View.GONE);
            btnClean.setVisibility(View.GONE);
            btnFilter.setVisibility(View.INVISIBLE);
            btnSelectAll.setVisibility(View.INVISIBLE);
            long startTime = System.currentTimeMillis();
            // startTime is captured by the callback so that onScanFinished can log how long the
            // scan took.
            galleryScanner.scan(this, list -> onScanFinished(startTime, list));
            return;
        }
        viewEmpty.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_photo_compress);
        textHelper = new FontManager(this);
        fileCompressor = new ImageCompressor(this);
        initViews();
        initTextViews();
        applyWindowColors();
        controller = new AppDialogs(this, textHelper);
        galleryScanner = new PhotoScanner();
        cleanResultHelper = new CleanResultAnimator(this, textHelper, new ResultListener() {
            @Override
            public void onHidden() {
            }

            @Override
            public void onShown() {
                startCompress();
            }

            @Override
            public void onFinished() {
                requestFullAd(31);
            }
        });
        setupBackPressed();
        checkPermissionAndScan();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (imageItemList != null) {
            imageItemList.clear();
        }
        imageItemList = null;
        if (executor != null) {
            executor.shutdownNow();
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        if (executorService != null) {
            executorService.shutdownNow();
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (galleryScanner != null) {
            galleryScanner.cancel();
            galleryScanner.release();
            galleryScanner = null;
        }
    }

    /**
     * LOCKED_CLOSED keeps the filter drawer shut and blocks the swipe gesture while an overlay or
     * the loading state is on screen.
     */
    public void lockDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * Only acts while a scan is running: it stops and releases the scanner, then finishes. Outside
     * a scan it does nothing.
     */
    public void cancelScanAndFinish() {
        if (scanning) {
            if (galleryScanner != null) {
                galleryScanner.cancel();
                galleryScanner.release();
                galleryScanner = null;
            }
            finish();
        }
    }

    /**
     * Allows the filter drawer again once the list is ready or an overlay has closed.
     */
    public void unlockDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }
}
