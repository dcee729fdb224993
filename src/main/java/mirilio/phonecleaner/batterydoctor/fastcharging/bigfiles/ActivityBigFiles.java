/*
 * Shows a storage screen that scans for large files in five categories, summarizes device storage
 * in a three-slice pie chart, and lets the user open one category's list, select files and delete
 * them. onCreate wires the views, measures storage with StatFs, then starts a scan whose callback
 * stores the five lists and their byte totals and fills the chart, card sizes and image
 * thumbnails. The selection counters and currentCategory are shared by the click handler,
 * onItemChecked, toggleAllSelected, cleanSelected and onBackPressed, and currentCategory picks
 * which list each of them acts on. Back presses step out from the clean-done view, then the file
 * list, then the activity.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging.bigfiles;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.rey.material.widget.FrameLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;
import mirilio.phonecleaner.batterydoctor.fastcharging.ads.NativeAdView;
import mirilio.phonecleaner.batterydoctor.fastcharging.bigfiles.adapter.BigFilesAdapter;
import mirilio.phonecleaner.batterydoctor.fastcharging.bigfiles.scanner.BigFilesScanner;
import mirilio.phonecleaner.batterydoctor.fastcharging.bigfiles.model.BigFileItem;
import app.util.AppUtils;
import mirilio.phonecleaner.batterydoctor.fastcharging.util.BigFilesCleaner;
import app.util.FontManager;
import app.util.SizeFormatter;
import mirilio.phonecleaner.batterydoctor.fastcharging.view.RoundImageView;

/**
 * Implements OnChartValueSelectedListener so that tapping a pie slice swaps the centre total for
 * that slice's percentage (onValueSelected), and clearing the tap restores it (onNothingSelected).
 */
public class ActivityBigFiles extends AppCompatActivity implements OnChartValueSelectedListener {
    /**
     * These five lists stay null until the scan callback assigns them. The category cards check
     * scanFinished and onDestroy null-checks them for that reason.
     */
    public ArrayList<BigFileItem> imageFiles;
    public ArrayList<BigFileItem> mediaFiles;
    public ArrayList<BigFileItem> audioFiles;
    public ArrayList<BigFileItem> documentFiles;
    public ArrayList<BigFileItem> rarelyUsedFiles;
    /**
     * Set to true only inside the scan callback. All five category-card cases return early while
     * it is false, so no list can be opened before it exists.
     */
    boolean scanFinished = false;
    private LinearLayout storageInfoLayout;
    private TextView
            totalSizeText,
            totalUnitText,
            imageSizeText,
            mediaSizeText,
            audioSizeText,
            documentSizeText,
            rarelyUsedSizeText,
            otherSizeText,
            freeSizeText,
            noFilesText,
            moreImageCountText,
            cleanDoneInfoText;
    private BigFilesCleaner cleaner;
    private RecyclerView recyclerView;
    private BigFilesAdapter adapter;
    private String logTag = "SC_ActivityBigFile";
    private NativeAdView cardNativeAd, bigNativeAd;
    private RelativeLayout cleanBigFileView, doCleanBigFileView;
    private LottieAnimationView searchAnimation, cleanDoneAnimation;
    private PieChart pieChart;
    private ImageView chartColorIcon, checkBoxIcon;
    private FrameLayout cleanButtonLayout, checkBoxLayout;
    private RoundImageView thumbView1, thumbView2, thumbView3, thumbView4;
    private android.widget.FrameLayout thumbOverlayLayout, cleanDoneLayout;
    private TextView itemCountText, cleanText, chartInfoText, chartInfoUnitText, titleText;
    /**
     * Storage figures in bytes. otherBytes is used space minus big files. For example, a total of
     * 64 GB with 20 GB free and 6 GB of big files gives 44 − 6 = 38 GB other.
     */
    private double bigFilesBytes = 0, totalBytes, freeBytes, otherBytes;
    /**
     * Per-category totals from the scanner. cleanSelected subtracts the cleaned bytes from the
     * total of the category that is open.
     */
    private long imageBytes = 0, mediaBytes = 0, audioBytes = 0, documentBytes = 0, rarelyUsedBytes = 0;
    /**
     * Index of the open category: 0 image, 1 media, 2 audio, 3 documents, 4 rarely used. The same
     * mapping is repeated in the card clicks, onItemChecked, toggleAllSelected, cleanSelected and
     * onBackPressed, so all of them must be changed together.
     */
    private int currentCategory = 0;
    /**
     * One listener serves both back buttons, the clean button, the select-all box and the five
     * category cards. The switch on the view id tells them apart.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Built on every click, though only the card cases pass it on. When it ends, it clears
            // the list view's animation and leaves the list visible.
            Animation slideRightToLeft = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_left);
            slideRightToLeft.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    cleanBigFileView.clearAnimation();
                    cleanBigFileView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            switch (v.getId()) {
                case R.id.btn_back:
                case R.id.btn_back_clean:
                    onBackPressed();
                    break;
                case R.id.btn_clean:
                    // A click with nothing selected is ignored, so the cleaner only runs when
                    // selectedBytes is above zero.
                    if (selectedBytes > 0) {
                        cleaner.clean();
                    }
                    return;
                case R.id.check_box_item:
                    toggleAllSelected();
                    return;
                // Each card case sets the list title, then hands showCategory its list and its
                // index. The index must match the mapping of currentCategory.
                case R.id.card_big_image_files:
                    if (!scanFinished) return;
                    titleText.setText(R.string.image_files);
                    showCategory(imageFiles, 0, slideRightToLeft);
                    return;
                case R.id.card_big_media_files:
                    if (!scanFinished) return;
                    titleText.setText(R.string.big_media_files);
                    showCategory(mediaFiles, 1, slideRightToLeft);
                    return;
                case R.id.card_big_audio_files:
                    if (!scanFinished) return;
                    titleText.setText(R.string.audio_files);
                    showCategory(audioFiles, 2, slideRightToLeft);
                    return;
                case R.id.card_big_documents_files:
                    if (!scanFinished) return;
                    titleText.setText(R.string.documents_files);
                    showCategory(documentFiles, 3, slideRightToLeft);
                    return;
                case R.id.card_big_rarely_used_files:
                    if (!scanFinished) return;
                    titleText.setText(R.string.rarely_used_files);
                    showCategory(rarelyUsedFiles, 4, slideRightToLeft);
                    return;
            }
        }
    };
    /**
     * selectedCount, totalCount and selectedBytes describe the selection in the open list. They
     * are reset in onBackPressed and adjusted by deleteSelectedFiles when a delete fails.
     */
    private int selectedCount;
    private int totalCount;
    private float selectedBytes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated first, because initViews and every later setup step look up
        // views from it.
        setContentView(R.layout.activity_big_file_cleaning);

        initViews();
        applyFonts();

        setupStatusBar();

        // Load Small Native Ad
        loadNativeAd();

        // Setup Chart View
        setupChart();

        // Calculate Storage Size
        calculateStorage();

        // calculateStorage has already run by this point, so totalBytes and freeBytes are known
        // when onSizeCalculated derives otherBytes from the scan total. The callback sets
        // scanFinished before refreshing the views, which makes the cards clickable.
        new BigFilesScanner(this).startScan(new BigFilesScanner.ScanListener() {
            @Override
            public void onScanFinished(ArrayList<BigFileItem> imageFiles, long imageBytes,
                                       ArrayList<BigFileItem> mediaFiles, long mediaBytes,
                                       ArrayList<BigFileItem> audioFiles, long audioBytes,
                                       ArrayList<BigFileItem> documentFiles, long documentBytes,
                                       ArrayList<BigFileItem> rarelyUsedFiles, long rarelyUsedBytes) {
                ActivityBigFiles.this.imageFiles = imageFiles;
                ActivityBigFiles.this.mediaFiles = mediaFiles;
                ActivityBigFiles.this.audioFiles = audioFiles;
                ActivityBigFiles.this.documentFiles = documentFiles;
                ActivityBigFiles.this.rarelyUsedFiles = rarelyUsedFiles;
                ActivityBigFiles.this.imageBytes = imageBytes;
                ActivityBigFiles.this.mediaBytes = mediaBytes;
                ActivityBigFiles.this.audioBytes = audioBytes;
                ActivityBigFiles.this.documentBytes = documentBytes;
                ActivityBigFiles.this.rarelyUsedBytes = rarelyUsedBytes;
                scanFinished = true;
                // The scan result fills the chart, the card sizes and the image previews.
                onSizeCalculated(imageBytes + mediaBytes + audioBytes + documentBytes + rarelyUsedBytes);
                updateCleanedSizes();
                showThumbnails(imageFiles);

                // Load Summary Card Native Ad.
                loadBigNativeAd();
            }
        });

        // The clean button's handler calls this object, but only once a selection is non-empty.
        cleaner = new BigFilesCleaner(this);


    }

    /**
     * Looks up the views once and stores them in fields. It attaches clickListener to both back
     * buttons, the five cards, the clean button and the select-all box.
     */
    private void initViews() {
        ((android.widget.FrameLayout) findViewById(R.id.btn_back)).setOnClickListener(clickListener);

        storageInfoLayout = (LinearLayout) findViewById(R.id.view_storage_info);
        searchAnimation = (LottieAnimationView) findViewById(R.id.animation_search);

        /**
         * Chart Used for Show Storage Info
         */
        pieChart = (PieChart) findViewById(R.id.chart_storage_info);
        chartInfoText = (TextView) findViewById(R.id.tv_chart_info);
        chartInfoUnitText = (TextView) findViewById(R.id.tv_chart_info_unit);
        chartColorIcon = (ImageView) findViewById(R.id.img_chart_item_color);

        totalSizeText = (TextView) findViewById(R.id.value_big_file_size_total);
        totalUnitText = (TextView) findViewById(R.id.value_big_file_size_total_unit);
        otherSizeText = (TextView) findViewById(R.id.value_info_other_file_chart);
        freeSizeText = (TextView) findViewById(R.id.value_info_free_storage_chart);

        titleText = (TextView) findViewById(R.id.title_name_clean);

        /**
         * View Used For Clean.
         */
        cleanBigFileView = (RelativeLayout) findViewById(R.id.view_clean_big_file);
        // The file list starts hidden. onBackPressed uses its visibility, together with that of
        // the done view, to decide which level to leave.
        cleanBigFileView.setVisibility(View.GONE);

        ((android.widget.FrameLayout) findViewById(R.id.btn_back_clean)).setOnClickListener(clickListener);

        /*
           Category cards
          */
        CardView card = (CardView) findViewById(R.id.card_big_image_files);
        CardView card1 = (CardView) findViewById(R.id.card_big_media_files);
        CardView card2 = (CardView) findViewById(R.id.card_big_audio_files);
        CardView card3 = (CardView) findViewById(R.id.card_big_documents_files);
        CardView card4 = (CardView) findViewById(R.id.card_big_rarely_used_files);
        card.setOnClickListener(clickListener);
        card1.setOnClickListener(clickListener);
        card2.setOnClickListener(clickListener);
        card3.setOnClickListener(clickListener);
        card4.setOnClickListener(clickListener);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_big_files_clean);
        // Tells the RecyclerView that changes to the list's contents do not change its own size.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);


        /*
          Button which shows selected size.
         */
        cleanButtonLayout = (FrameLayout) findViewById(R.id.btn_clean);
        checkBoxLayout = (FrameLayout) findViewById(R.id.check_box_item);
        checkBoxIcon = (ImageView) findViewById(R.id.img_check_box);
        itemCountText = (TextView) findViewById(R.id.tv_item_count);
        cleanText = (TextView) findViewById(R.id.tv_clean);
        cleanButtonLayout.setOnClickListener(clickListener);
        checkBoxLayout.setOnClickListener(clickListener);

        /**
         * When Clean Done View
         */
        doCleanBigFileView = (RelativeLayout) findViewById(R.id.view_do_clean_big_file);
        cleanDoneInfoText = (TextView) findViewById(R.id.tv_clean_junk_done_info);
        cleanDoneLayout = (android.widget.FrameLayout) findViewById(R.id.sub_view_clean_junk_done);
        cleanDoneAnimation = (LottieAnimationView) findViewById(R.id.animation_clean_junk_done);

        /**
         * Size Text Views
         */
        imageSizeText = (TextView) findViewById(R.id.tv_big_image_size);
        mediaSizeText = (TextView) findViewById(R.id.tv_big_media_files_size);
        audioSizeText = (TextView) findViewById(R.id.tv_big_audio_size);
        documentSizeText = (TextView) findViewById(R.id.tv_big_documents_size);
        rarelyUsedSizeText = (TextView) findViewById(R.id.tv_big_rarely_used_size);
        noFilesText = (TextView) findViewById(R.id.tv_no_files_found);

        thumbView1 = (RoundImageView) findViewById(R.id.img_thumb_view_1);
        thumbView2 = (RoundImageView) findViewById(R.id.img_thumb_view_2);
        thumbView3 = (RoundImageView) findViewById(R.id.img_thumb_view_3);
        thumbView4 = (RoundImageView) findViewById(R.id.img_thumb_view_4);
        thumbOverlayLayout = (android.widget.FrameLayout) findViewById(R.id.view_overlay_thumb_view_4);
        moreImageCountText = (TextView) findViewById(R.id.tv_more_image_count);

        // The large ad view is looked up here and loaded only after the scan finishes. The small
        // card ad is looked up inside loadNativeAd instead.
        bigNativeAd = (NativeAdView) findViewById(R.id.card_native_ad_big);
    }

    /**
     * Loads the small card ad at most once per activity, because of the null check. It is skipped
     * whenever AppUtils.shouldShowPermissionPrompt returns true. The field is assigned before
     * loadAds, so if loadAds throws, the exception is only logged and no retry follows.
     */
    public void loadNativeAd() {
        if (cardNativeAd == null) {
            if (!AppUtils.shouldShowPermissionPrompt(this)) {
                try {
                    cardNativeAd = (NativeAdView) findViewById(R.id.card_native_ad);
                    cardNativeAd.loadAds(logTag, false, true, true, true);
                } catch (Exception e) {
                    Log.i(logTag, "Exception = " + e.getMessage());
                }
            }
        }
    }

    /**
     * Has no once-only guard. onBackPressed calls it again each time the done view is closed. The
     * two layout ids must be set before loadAds, and exceptions are logged and swallowed.
     */
    private void loadBigNativeAd() {
        if (!AppUtils.shouldShowPermissionPrompt(this)) {
            try {
                bigNativeAd.setLayoutIds(R.layout.native_ads_fb_big_card, R.layout.native_ads_am_big_card);
                bigNativeAd.loadAds(logTag, true, true, true, true);
            } catch (Exception e) {
                Log.i(logTag, "Exception = " + e.getMessage());
            }
        }
    }

    /**
     * Fonts for the text views are applied here
     */

    private void applyFonts() {
        // Every lookup below must name a TextView that exists in activity_big_file_cleaning, or
        // the cast or the font call fails.
        FontManager fontApplier = new FontManager(getApplicationContext());

        //Storage Title Card
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.title_name));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.title_name_clean));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_chart_info));
        fontApplier.applyProductSansBold((TextView) findViewById(R.id.value_big_file_size_total));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.value_big_file_size_total_unit));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.title_big_file));

        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.value_info_other_file_chart));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.label_info_other_file_chart));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.value_info_free_storage_chart));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.label_info_free_storage_chart));

        // Big Image Card
        fontApplier.applyProductSansBold((TextView) findViewById(R.id.tv_big_image));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_big_image_size));

        //Big Media Card
        fontApplier.applyProductSansBold((TextView) findViewById(R.id.tv_big_media_files));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_big_media_files_size));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_sub_big_media_files));

        //Big Audio Files Card
        fontApplier.applyProductSansBold((TextView) findViewById(R.id.tv_big_audio_files));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_big_audio_size));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_sub_big_audio_files));

        //Big Documents Files Card
        fontApplier.applyProductSansBold((TextView) findViewById(R.id.tv_big_documents_files));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_big_documents_size));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_sub_big_documents_files));

        //Big Rarely Used Files Card
        fontApplier.applyProductSansBold((TextView) findViewById(R.id.tv_big_rarely_used_files));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_big_rarely_used_size));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_sub_big_rarely_used_files));

        // Clean Big Files View
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_more_image_count));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_item_count));
        fontApplier.applyProductSansBold((TextView) findViewById(R.id.tv_clean));
    }

    /**
     * Sets up the status bar color
     */
    private void setupStatusBar() {
        // Set Status bar color
        AppUtils.setStatusBarColor(getWindow(), getApplicationContext(), findViewById(R.id.view_status_bar)
                , getResources().getColor(R.color.color_main_bg));
        ((ImageView) findViewById(R.id.img_back)).setColorFilter(getResources()
                .getColor(R.color.color_blue));
        ((ImageView) findViewById(R.id.icon_back_clean)).setColorFilter(getResources()
                .getColor(R.color.color_blue));
    }

    /**
     * Configures the chart's look once. The data is supplied later by updatePieChart. Equal hole
     * and transparent-circle radii of 70 leave a ring 30% of the radius wide. With rotation off
     * and tap highlighting on, a slice tap reaches onValueSelected.
     */
    public void setupChart() {

        // enable percentage values
        pieChart.setUsePercentValues(true);

        // make pie chart without description text
        pieChart.getDescription().setEnabled(false);

        // set paddings inside Chart
        pieChart.setExtraOffsets(0, 0, 0, 0);

        pieChart.setDragDecelerationFrictionCoef(0.95f); // make pie rotation tight

        // radius of the center hole in percent of maximum radius
        pieChart.setDrawHoleEnabled(true);
        pieChart.setHoleColor(Color.WHITE);
        pieChart.setTransparentCircleColor(Color.WHITE);
        pieChart.setTransparentCircleAlpha(110);
        pieChart.setHoleRadius(70f);
        pieChart.setTransparentCircleRadius(70f);

        pieChart.setDrawCenterText(false);
        pieChart.setDrawEntryLabels(false);
        pieChart.setRotationAngle(0);

        // disable rotation of the chart by touch
        pieChart.setRotationEnabled(false);
        pieChart.setHighlightPerTapEnabled(true);


        // Routes slice taps to this activity's onValueSelected and onNothingSelected.
        pieChart.setOnChartValueSelectedListener(this);

        Legend legend = pieChart.getLegend();

        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        legend.setOrientation(Legend.LegendOrientation.VERTICAL);
        legend.setDrawInside(false);
        legend.setEnabled(false);

    }

    /**
     * Computes three percentages: big files and other from their bytes over totalBytes, with free
     * as the remainder. Any slice whose integer part is below 2 is raised to 2 so it stays
     * visible, then truncated to int. Example: total 64 GB, big 0.5 GB, other 38 GB gives big 0.78
     * → 2, other 59.375 → 59, free 39.84 → 39. Slices are drawn in proportion to these integers.
     */
    private void updatePieChart() {
        float bigFilePercent = (float) bigFilesBytes * 100f / (float) totalBytes;
        float otherFilesPercent = (float) otherBytes * 100f / (float) totalBytes;
        float freeStoragePercent = 100 - bigFilePercent - otherFilesPercent;

        if ((int) bigFilePercent < 2) bigFilePercent = 2;
        if ((int) otherFilesPercent < 2) otherFilesPercent = 2;
        if ((int) freeStoragePercent < 2) freeStoragePercent = 2;

        ArrayList<PieEntry> entries = new ArrayList<>();

        // setX stores each entry's index, 0 for big files, 1 for other and 2 for free.
        // onValueSelected switches on getX to know which slice was tapped, so this order, the
        // color order and that switch must agree.
        PieEntry freeStorage = new PieEntry((int) bigFilePercent);
        freeStorage.setX(0);

        PieEntry totalCache = new PieEntry((int) otherFilesPercent);
        totalCache.setX(1);

        PieEntry totalAsp = new PieEntry((int) freeStoragePercent);
        totalAsp.setX(2);

        entries.add(freeStorage);
        entries.add(totalCache);
        entries.add(totalAsp);


        PieDataSet dataSet = new PieDataSet(entries, "");

        dataSet.setSliceSpace(1.5f);
        dataSet.setSelectionShift(5f);

        // Colors are matched to entries by position, in the same big-files, other, free order as
        // the entries list.
        ArrayList<Integer> colors = new ArrayList<Integer>();
        colors.add(getResources().getColor(R.color.color_total_big_files));
        colors.add(getResources().getColor(R.color.color_total_other_files));
        colors.add(getResources().getColor(R.color.color_total_free_storage));

        dataSet.setColors(colors);
        dataSet.setDrawValues(false);

        PieData data = new PieData(dataSet);
        pieChart.setData(data);

        // undo all highlights
        pieChart.highlightValues(null);
        // Animates the slices in over 1500 ms each time new data is set.
        pieChart.animateY(1500, Easing.EaseInOutQuad);
        pieChart.invalidate();
    }

    /**
     * Records the scan's big-file total, derives otherBytes from the earlier storage figures and
     * updates the labels. It then swaps the search animation for the storage layout with a
     * zoom-out and a zoom-in. The chart is filled only when the zoom-in ends.
     */
    public void onSizeCalculated(double bigFilesSize) {
        bigFilesBytes = bigFilesSize;
        // Example: total 64 GB, free 20 GB and big files 6 GB give other = (64 − 20) − 6 = 38 GB.
        otherBytes = (totalBytes - freeBytes) - bigFilesSize;

        updateSizeTexts();

        final Animation zoomOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animation_zoom_out_fast);
        searchAnimation.setVisibility(View.GONE);
        zoomOut.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                //Animate zoom in
                final Animation zoomIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animation_zoom_in_fast);
                zoomIn.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                        // The chart data is set only after the storage layout is visible and its
                        // zoom-in has ended, so the pie's own Y animation plays in view.
                        updatePieChart();
                    }
                });
                storageInfoLayout.setVisibility(View.VISIBLE);
                storageInfoLayout.startAnimation(zoomIn);
            }
        });

        //Start zoom out
        searchAnimation.startAnimation(zoomOut);
    }

    /**
     * The big-file total shows its number and unit in separate views. Other and free show only the
     * number from formatSize. It is called after storage is measured, after the scan, and on
     * returning from a list.
     */
    private void updateSizeTexts() {
        totalSizeText.setText(SizeFormatter.formatSize(bigFilesBytes));
        totalUnitText.setText(SizeFormatter.getSizeUnit(bigFilesBytes, this));
        otherSizeText.setText(SizeFormatter.formatSize(otherBytes));
        freeSizeText.setText(SizeFormatter.formatSize(freeBytes));
    }

    /**
     * Measures the data partition with StatFs. It adds external storage only when that storage is
     * not emulated, since emulated external storage lives on the data partition already counted.
     * Any exception is printed, and the fields keep their earlier values, which are 0 on the first
     * call.
     */
    private void calculateStorage() {
        try {
            StatFs internalStat = new StatFs(Environment.getDataDirectory().getAbsolutePath());

            //Calculate total
            totalBytes = (float) internalStat.getBlockCount() * internalStat.getBlockSize();

            //Calculate free
            freeBytes = (float) internalStat.getAvailableBlocks() * internalStat.getBlockSize();

            if (!Environment.isExternalStorageEmulated()) {
                StatFs externalStat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());

                //Calculate total
                totalBytes += (double) externalStat.getBlockCount() * externalStat.getBlockSize();

                //Calculate free
                freeBytes += (double) externalStat.getAvailableBlocks() * externalStat.getBlockSize();
            }

            // In onCreate this runs before the scan reports, while bigFilesBytes is still 0.
            // otherBytes therefore first holds all used space, and onSizeCalculated recomputes it
            // later.
            otherBytes = (totalBytes - freeBytes) - bigFilesBytes;
            chartInfoText.setText(SizeFormatter.formatSize(totalBytes));
            chartInfoUnitText.setText(SizeFormatter.getSizeUnit(totalBytes, this));

            updateSizeTexts();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Applies one row's check change to the open category's counters, then restyles the controls.
     * With bytes selected, the clean label shows the size and the count shows how many are
     * selected. With none, the button turns grey, the select-all box hides and the count shows the
     * list size. position must be a valid index into the open list.
     */
    public void onItemChecked(int position, boolean isChecked) {

        switch (currentCategory) {
            case 0:
                updateSelection(imageFiles, position, isChecked);
                break;
            case 1:
                updateSelection(mediaFiles, position, isChecked);
                break;
            case 2:
                updateSelection(audioFiles, position, isChecked);
                break;
            case 3:
                updateSelection(documentFiles, position, isChecked);
                break;
            case 4:
                updateSelection(rarelyUsedFiles, position, isChecked);
                break;
        }

        if (selectedBytes > 0) {
            cleanText.setText(String.format(getString(R.string.clean_now_with_size),
                    SizeFormatter.formatSize(selectedBytes),
                    SizeFormatter.getSizeUnit(selectedBytes, this)));
            cleanButtonLayout.setBackgroundResource(R.drawable.bg_btn_bottom);
            checkBoxLayout.setVisibility(View.VISIBLE);
            itemCountText.setText(String.format(Locale.getDefault(), "%d", selectedCount));
        } else {
            cleanText.setText(R.string.clean_now_size_zero);
            cleanButtonLayout.setBackgroundResource(R.drawable.btn_grey);
            checkBoxLayout.setVisibility(View.GONE);
            itemCountText.setText(String.format(Locale.getDefault(), "%d", totalCount));
        }

        // The box shows checked only when every item in the list is selected. For example, 2 of 5
        // checked leaves it unchecked.
        if (selectedCount == totalCount) {
            checkBoxIcon.setImageResource(R.drawable.ic_checked);
        } else {
            checkBoxIcon.setImageResource(R.drawable.ic_uncheck);
        }
        checkBoxLayout.invalidate();
    }

    /**
     * Starts selectedBytes from 0 and lets setListSelected rebuild it, so the total cannot drift
     * from the per-row sums. It then restyles the button, box and count, and asks the adapter to
     * redraw every row. That adapter is created by showCategory, so a list must be open.
     */
    public void toggleAllSelected() {
        selectedBytes = 0;

        switch (currentCategory) {
            case 0:
                setListSelected(imageFiles);
                break;
            case 1:
                setListSelected(mediaFiles);
                break;
            case 2:
                setListSelected(audioFiles);
                break;
            case 3:
                setListSelected(documentFiles);
                break;
            case 4:
                setListSelected(rarelyUsedFiles);
                break;
        }

        if (selectedBytes > 0) {
            cleanText.setText(String.format(getString(R.string.clean_now_with_size),
                    SizeFormatter.formatSize(selectedBytes),
                    SizeFormatter.getSizeUnit(selectedBytes, this)));
            cleanButtonLayout.setBackgroundResource(R.drawable.btn_normal);
        } else {
            cleanText.setText(R.string.clean_now_size_zero);
            cleanButtonLayout.setBackgroundResource(R.drawable.btn_grey);
        }

        if (selectedCount > 0) {
            checkBoxIcon.setImageResource(R.drawable.ic_checked);
        } else {
            checkBoxIcon.setImageResource(R.drawable.ic_uncheck);
        }

        itemCountText.setText(String.format(Locale.getDefault(), "%d", selectedCount));
        adapter.refresh();
    }

    /**
     * Updates totalCount to the list size and adds or removes one item's size and count. When the
     * count drops to 0, bytes are snapped to 0, so float leftovers from adding and subtracting
     * cannot keep the clean button active. Example: check 1 MB, check 3 MB, uncheck 1 MB leaves 3
     * MB and 1 item.
     */
    private void updateSelection(ArrayList<BigFileItem> files, int position, boolean isChecked) {
        totalCount = files.size();
        if (isChecked) {
            selectedBytes += files.get(position).size;
            selectedCount++;
        } else {
            selectedBytes -= files.get(position).size;
            selectedCount--;
            if (selectedCount == 0) selectedBytes = 0;
        }
    }

    /**
     * Selects every item when any are unselected, otherwise clears them all. Example: sizes 2, 5
     * and 1 MB with none selected gives 8 MB and count 3. A second call sees 3 of 3 selected,
     * clears the flags and sets count 0, while bytes stay at the 0 set by the caller.
     */
    private void setListSelected(ArrayList<BigFileItem> files) {
        if (selectedCount < files.size()) {
            for (BigFileItem item : files) {
                item.selected = true;
                selectedBytes += item.size;
            }
            selectedCount = files.size();
        } else {
            for (BigFileItem item : files) {
                item.selected = false;
            }
            selectedCount = 0;
        }
    }

    /**
     * Deletes the selected files of the open category, then subtracts selectedBytes from that
     * category's total. The image category also refreshes its thumbnails. Deleting first matters
     * because deleteSelectedFiles subtracts failed files from selectedBytes. Example: 10, 20 and
     * 30 MB selected with the 20 MB file failing removes 40 MB from the total.
     */
    public void cleanSelected() {
        switch (currentCategory) {
            case 0:
                // Only the category total is adjusted here. The overall bigFilesBytes and
                // freeBytes change after the slide animation.
                // Delete Selected Files
                deleteSelectedFiles(imageFiles);
                imageBytes -= selectedBytes;
                showThumbnails(imageFiles);
                break;
            case 1:
                // Delete Selected Files
                deleteSelectedFiles(mediaFiles);
                mediaBytes -= selectedBytes;
                break;
            case 2:
                // Delete Selected Files
                deleteSelectedFiles(audioFiles);
                audioBytes -= selectedBytes;
                break;
            case 3:
                // Delete Selected Files
                deleteSelectedFiles(documentFiles);
                documentBytes -= selectedBytes;
                break;
            case 4:
                // Delete Selected Files
                deleteSelectedFiles(rarelyUsedFiles);
                rarelyUsedBytes -= selectedBytes;
                break;
        }
        // Slide out to left current view.
        Animation slideLeftToRight = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_left);

        // Set listener to slide out left animation and show done animation.
        slideLeftToRight.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Show Clean Done View After Current View Is Collapsed
                // Set Action Done Animation.
                Animation actionDoneAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_test_12);
                actionDoneAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Show the cleaned size summary.
                        final String cleanInfoWithSize = String.format(getString(R.string.cleared_cache_summary_text),
                                SizeFormatter.formatSize(selectedBytes),
                                SizeFormatter.getSizeUnit(selectedBytes, getApplicationContext()));
                        cleanDoneInfoText.setText(cleanInfoWithSize);
                        // Show CleanDone Text View With Animation.
                        Animation fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_in);
                        cleanDoneInfoText.setVisibility(View.VISIBLE);
                        cleanDoneInfoText.setAnimation(fadeInAnimation);
                        bigNativeAd.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                cleanDoneLayout.setVisibility(View.VISIBLE);
                cleanDoneLayout.startAnimation(actionDoneAnimation);
                actionDoneAnimation.setFillAfter(true);
                // Show the Lottie animation.
                cleanDoneAnimation.setVisibility(View.VISIBLE);
                cleanDoneAnimation = (LottieAnimationView) findViewById(R.id.animation_clean_junk_done);
                cleanDoneAnimation.playAnimation();
                // The overall figures move here, once the slide-in ends. Cleaned bytes leave big
                // files and join free space, and otherBytes is left as it is, so big + other +
                // free still equals the total.
                bigFilesBytes -= selectedBytes;
                freeBytes += selectedBytes;

                // Update Some Views Cleaned Sizes
                updateCleanedSizes();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

        });

        // Start 1st Animation.
        doCleanBigFileView.setVisibility(View.VISIBLE);
        doCleanBigFileView.startAnimation(slideLeftToRight);

        // Reset the clean done views.
        cleanDoneInfoText.clearAnimation();
        cleanDoneInfoText.setVisibility(View.GONE);

        cleanDoneAnimation.setVisibility(View.GONE);
        cleanDoneLayout.setVisibility(View.GONE);
        // Reset some views.
        if (totalCount - selectedCount == 0) {
            itemCountText.setText("");
            noFilesText.setVisibility(View.VISIBLE);
        } else {
            itemCountText.setText(String.format(Locale.getDefault(), "%d", totalCount - selectedCount));
        }
        itemCountText.setVisibility(View.GONE);
        checkBoxLayout.setVisibility(View.GONE);
    }

    /**
     * Walks the list by index and removes each deleted entry. It steps j back so that the element
     * shifted into the same slot is not skipped. If delete fails and the file still exists, the
     * entry stays, is unselected, and its size and count are taken out of the selection. A file
     * already gone counts as deleted. Selected entries with a null path are left untouched.
     */
    private void deleteSelectedFiles(ArrayList<BigFileItem> files) {
        for (int j = 0; j < files.size(); j++) {
            if (files.get(j).selected && files.get(j).path != null) {
                File file = new File(files.get(j).path);
                if (!file.delete() && file.exists()) {
                    files.get(j).selected = false;
                    selectedBytes -= files.get(j).size;
                    selectedCount--;
                    continue;
                }
                files.remove(j);
                j--;
            }
        }
    }

    /**
     * Refreshes the five card labels, with units, from the category byte totals. It runs after the
     * scan and again after each clean.
     */
    private void updateCleanedSizes() {
        imageSizeText.setText(SizeFormatter.formatSizeWithUnit(imageBytes, this));
        mediaSizeText.setText(SizeFormatter.formatSizeWithUnit(mediaBytes, this));
        audioSizeText.setText(SizeFormatter.formatSizeWithUnit(audioBytes, this));
        documentSizeText.setText(SizeFormatter.formatSizeWithUnit(documentBytes, this));
        rarelyUsedSizeText.setText(SizeFormatter.formatSizeWithUnit(rarelyUsedBytes, this));
    }

    /**
     * Shows up to four image previews from the first four items, with an overlay count on the
     * fourth when there are more. The extra count is capped at 99, so 7 files show "3+" and 200
     * files show "99+". With fewer than four files, the first out-of-range get throws and is
     * caught, leaving the remaining views empty after the reset.
     */
    public void showThumbnails(ArrayList<BigFileItem> files) {
        int filesSize = files.size();
        String moreImageCountRaw = null;
        int moreImageCount = 0;
        if (filesSize > 4) {
            thumbOverlayLayout.setVisibility(View.VISIBLE);
            moreImageCountText.setVisibility(View.VISIBLE);
            moreImageCount = filesSize - 4;
            if (moreImageCount > 99) {
                moreImageCount = 99;
            }

            moreImageCountRaw = String.format(Locale.getDefault(), "%d+", moreImageCount);
            moreImageCountText.setText(moreImageCountRaw);
        } else {
            thumbOverlayLayout.setVisibility(View.GONE);
            moreImageCountText.setVisibility(View.GONE);
        }
        // Clean Old Values.
        thumbView1.setImageDrawable(null);
        thumbView2.setImageDrawable(null);
        thumbView3.setImageDrawable(null);
        thumbView4.setImageDrawable(null);

        try {
            Uri resourceImage = Uri.parse(files.get(0).path);
            // Glide loads the file path, centre-crops it and scales it to 160×120, so the preview
            // is not decoded at full size.
            Glide.with(this).load(resourceImage.toString()).centerCrop().override(160, 120).into(thumbView1);

            resourceImage = Uri.parse(files.get(1).path);
            Glide.with(this).load(resourceImage.toString()).centerCrop().override(160, 120).into(thumbView2);

            resourceImage = Uri.parse(files.get(2).path);
            Glide.with(this).load(resourceImage.toString()).centerCrop().override(160, 120).into(thumbView3);

            resourceImage = Uri.parse(files.get(3).path);
            Glide.with(this).load(resourceImage.toString()).centerCrop().override(160, 120).into(thumbView4);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recomputes the percentages from the byte fields rather than reading the chart's floored
     * values, and shows the tapped slice's integer percent with its color icon. Example: total 64
     * GB and big 0.5 GB show "0%", though the slice is drawn at 2. The free case is derived as 100
     * minus the other two.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {
        if (e == null)
            return;
        float bigFilesPercent = (float) bigFilesBytes * 100f / (float) totalBytes;

        float otherFilesPercent = (float) otherBytes * 100f / (float) totalBytes;

        chartInfoUnitText.setVisibility(View.GONE);
        chartColorIcon.setVisibility(View.VISIBLE);
        switch ((int) e.getX()) {
            case 0:
                chartInfoText.setText(String.format(Locale.getDefault(), "%d%%", (int) bigFilesPercent));
                chartColorIcon.setImageResource(R.drawable.bg_icon_total_big_files);
                break;
            case 1:
                chartInfoText.setText(String.format(Locale.getDefault(), "%d%%", (int) otherFilesPercent));
                chartColorIcon.setImageResource(R.drawable.bg_icon_total_other_files);
                break;
            case 2:
                otherFilesPercent = 100 - bigFilesPercent - otherFilesPercent;
                chartInfoText.setText(String.format(Locale.getDefault(), "%d%%", (int) otherFilesPercent));
                chartColorIcon.setImageResource(R.drawable.bg_icon_free_storage);
                break;
        }
    }

    /**
     * Restores the centre to the total storage size with its unit and hides the color icon,
     * undoing what onValueSelected changed.
     */
    @Override
    public void onNothingSelected() {
        chartInfoText.setText(SizeFormatter.formatSize(totalBytes));
        chartInfoUnitText.setText(SizeFormatter.getSizeUnit(totalBytes, this));
        chartInfoUnitText.setVisibility(View.VISIBLE);
        chartColorIcon.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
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
     * Steps back one level. If the done view is showing, it fades out, the list redraws without
     * the deleted entries, the controls reset and the large ad is hidden and reloaded. If the list
     * is showing, it fades out and the summary and chart are redrawn. Otherwise the activity
     * finishes with an exit transition.
     */
    @Override
    public void onBackPressed() {
        if (doCleanBigFileView.getVisibility() == View.VISIBLE) {
            final Animation fadeOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
            fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hide the clean done view after the fade-out animation.
                    doCleanBigFileView.clearAnimation();
                    doCleanBigFileView.setVisibility(View.GONE);
                    // The counters are cleared only when the fade ends, after the done summary has
                    // already used selectedBytes.
                    selectedBytes = 0;
                    selectedCount = 0;
                    // totalCount is set again by updateSelection the next time a row is checked.
                    totalCount = 0;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            // Redraws the open list, from which deleteSelectedFiles has already removed the
            // deleted entries.
            adapter.refresh();
            doCleanBigFileView.setVisibility(View.GONE);
            doCleanBigFileView.startAnimation(fadeOutAnimation);
            cleanText.setText(R.string.clean_now_size_zero);
            cleanButtonLayout.setBackgroundResource(R.drawable.btn_grey);
            checkBoxLayout.setVisibility(View.GONE);
            checkBoxIcon.setImageResource(R.drawable.ic_uncheck);
            itemCountText.setVisibility(View.VISIBLE);
            bigNativeAd.setVisibility(View.GONE);
            loadBigNativeAd();
        } else if (cleanBigFileView.getVisibility() == View.VISIBLE) {
            final Animation fadeOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
            fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hide the file list after the fade-out animation.
                    cleanBigFileView.clearAnimation();
                    cleanBigFileView.setVisibility(View.GONE);
                    // The adapter is dropped here, so the next card click builds a fresh one for
                    // that category's list.
                    recyclerView.setAdapter(null);
                    adapter = null;
                    selectedBytes = 0;
                    selectedCount = 0;
                    // Reset some views.
                    cleanText.setText(R.string.clean_now_size_zero);
                    cleanButtonLayout.setBackgroundResource(R.drawable.btn_grey);
                    checkBoxLayout.setVisibility(View.GONE);
                    checkBoxIcon.setImageResource(R.drawable.ic_uncheck);
                    // These redraws pick up the bigFilesBytes and freeBytes changed by
                    // cleanSelected. Example: cleaning 1 GB from 6 GB gives big 5, free 21 and
                    // other still 38, which still sums to 64 GB.
                    updateSizeTexts();
                    updatePieChart();
                    // Clears the selected flags of the category just left, so it reopens with
                    // nothing selected, matching the zeroed selectedCount.
                    switch (currentCategory) {
                        case 0:
                            for (BigFileItem file : imageFiles) {
                                file.selected = false;
                            }
                            break;
                        case 1:
                            for (BigFileItem file : mediaFiles) {
                                file.selected = false;
                            }
                            break;
                        case 2:
                            for (BigFileItem file : audioFiles) {
                                file.selected = false;
                            }
                            break;
                        case 3:
                            for (BigFileItem file : documentFiles) {
                                file.selected = false;
                            }
                            break;
                        case 4:
                            for (BigFileItem file : rarelyUsedFiles) {
                                file.selected = false;
                            }
                            break;
                    }

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            cleanBigFileView.setVisibility(View.GONE);
            cleanBigFileView.startAnimation(fadeOutAnimation);
            // The no-files text is hidden, so the next category opened does not inherit it.
            noFilesText.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.anim_nothing, R.anim.anim_activity_exit);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Empties whichever of the five lists the scan has delivered and requests a garbage
     * collection. The null checks cover leaving the screen before the scan callback runs.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Free up memory
        if (imageFiles != null) imageFiles.clear();
        if (mediaFiles != null) mediaFiles.clear();
        if (audioFiles != null) audioFiles.clear();
        if (documentFiles != null) documentFiles.clear();
        if (rarelyUsedFiles != null) rarelyUsedFiles.clear();
        Runtime.getRuntime().gc();
    }

    /**
     * Records the category index, shows the list view and starts the animation passed in. An
     * adapter is built only for a non-empty list; an empty or null list shows the no-files text
     * instead. totalCount is not set here but by updateSelection on the first check, and the count
     * label shows 0 for a null list.
     */
    private void showCategory(ArrayList<BigFileItem> files, int index, Animation zoomOut) {
        currentCategory = index;
        cleanBigFileView.setVisibility(View.VISIBLE);
        cleanBigFileView.startAnimation(zoomOut);
        if (files != null && files.size() > 0) {
            adapter = new BigFilesAdapter(this, files, currentCategory);
            recyclerView.setAdapter(adapter);
            itemCountText.setVisibility(View.VISIBLE);
        } else {
            noFilesText.setVisibility(View.VISIBLE);
            itemCountText.setVisibility(View.GONE);
        }
        itemCountText.setText(String.format(Locale.getDefault(), "%d", files != null ? files.size() : 0));
    }

}
