/*
 * Shows how much each installed app was used over the last 24 hours or the last 7 days, as a donut
 * chart of the top five apps plus "other" and a sortable list. onCreate checks usage access; once
 * it is granted, loadData starts two loaders that fill last24hApps and last7dayApps on worker
 * threads and post back to the main thread. The 24-hour result is drawn at once, while the 7-day
 * list waits until the user switches period. A switch hides the list, may show an interstitial,
 * and then refreshList copies the chosen period into displayedApps, the list the adapter holds,
 * rebuilds the chart and re-sorts. The isLast24hLoaded and isLast7dayLoaded flags gate the period
 * and sort buttons, and isLoading blocks back navigation while an interstitial is pending.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging.appusage;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import ads.BaseAdActivity;
import ads2.AdmobManager;
import app.query.UsageStatsCollector;
import app.ui.AppUsageAdapter;
import app.util.AppDialogs;
import app.util.AppUtils;
import app.util.FontManager;
import app.model.AppUsageInfo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;

@SuppressLint("NotifyDataSetChanged")
public class ActivityAppsUsageManager extends BaseAdActivity implements OnChartValueSelectedListener {

    /**
     * Values stored in sortType and handed to the adapter through setSortType; sortList switches
     * on them to pick the comparator and the drawer button to mark as selected.
     */
    private static final int SORT_BY_NAME = 0;
    private static final int SORT_BY_LAST_USED = 1;
    private static final int SORT_BY_SCREEN_TIME = 2;
    private static final int SORT_BY_TIMES_OPENED = 3;

    private Last24hLoader last24hLoader;
    private Last7dayLoader last7dayLoader;

    private FontManager fontManager;

    /**
     * Filled by the loaders' worker threads and sorted by total time on the main thread, so index
     * 0 is always the most used app; buildPieChart and onValueSelected both depend on that order.
     */
    private ArrayList<AppUsageInfo> last24hApps = new ArrayList<>();
    private ArrayList<AppUsageInfo> last7dayApps = new ArrayList<>();
    /**
     * This same list instance is given to the adapter in bindViews, so it is always cleared and
     * refilled in place rather than replaced; sortList reorders only this copy, leaving the period
     * lists in time order for the chart.
     */
    private ArrayList<AppUsageInfo> displayedApps = new ArrayList<>();

    private PieChart  pieChart;
    private TextView  totalTimeValueText, totalTimeLabel, percentText;
    private RecyclerView recyclerView;
    private AppUsageAdapter adapter;

    /**
     * Sum of totalTime over the selected period, recomputed by buildPieChart; it is the
     * denominator for every slice percentage and for the percent shown when a slice is tapped.
     */
    private long     totalTime;
    /**
     * Both flags are cleared when a period switch starts and set again by refreshList, so sort and
     * period clicks are ignored while a switch is in progress.
     */
    private boolean  isLast24hLoaded;
    private boolean  isLast7dayLoaded;
    private boolean  last24hSelected = true;
    /**
     * For name sorting true means A to Z, but for last used, screen time and times opened true
     * puts the largest value first; the sort button flips this and rotates its icon.
     */
    private boolean  isSortAscending = true;
    private int      sortType        = SORT_BY_SCREEN_TIME;
    /**
     * Counts interstitials that were actually shown; showAdOrRefresh compares it with the remote
     * "max_count_show_full_sub" limit, and showInterstitialAd uses zero delay until it is above
     * zero.
     */
    private int adClosedCount = 0;

    private LottieAnimationView lottieLoading;
    private View          filterView, sortButton, loadingView;
    private ImageView     sortIcon;
    private FrameLayout   last24hButton, last7dayButton, renewScanButton;
    private TextView      last24hText, last7dayText;

    private DrawerLayout  drawerLayout;
    private TextView      filterTypeText, filterTitleText, sortByText,
            filterNameText, filterLastUsedText,
            filterScreenTimeText, filterTimesOpenedText;
    private View          sortByNameButton, sortByLastUsedButton,
            sortByScreenTimeButton, sortByTimesOpenedButton;
    private AppDialogs dialogs;


    /**
     * The result is ignored; the launcher exists only so openAppDetails can open the system
     * settings page. Like every launcher it is registered as a field initializer, because
     * registration has to happen before the activity is started.
     */
    private final ActivityResultLauncher<Intent> settingsLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            });

    /**
     * Called by the adapter with the tapped row's position; it builds a "package:" URI from
     * displayedApps and opens the system app-details screen. Any exception, such as a stale index,
     * is swallowed, so a failed launch does nothing.
     */
    private void openAppDetails(int position) {
        try {
            AppUtils.setHideFullDialog(false);
            Uri uri = Uri.parse("package:" + displayedApps.get(position).packageName);
            Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            i.setData(uri);
            settingsLauncher.launch(i);
        } catch (Exception ignored) {
        }
    }

    /**
     * Shared by the back button and the system back callback; while isLoading is true (an
     * interstitial is pending) back is ignored, otherwise an open filter drawer is closed first
     * and only a second back finishes the activity.
     */
    private void closeDrawerOrFinish() {
        if (isLoading) return;
        if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.closeDrawer(GravityCompat.END);
        } else {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    private boolean hasUsageAccess;

    /**
     * Passed to the permission dialog in startScan, so returning from the usage-access settings
     * screen lands in onUsageAccessResult.
     */
    public final ActivityResultLauncher<Intent> usageAccessLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    this::onUsageAccessResult);

    /**
     * Rechecks the permission rather than trusting the result code, since the user grants usage
     * access in system settings. Without access the renew-scan button is shown and the loading
     * animation hidden so the user can retry.
     */
    private void onUsageAccessResult(ActivityResult result) {
        this.hasUsageAccess = AppUtils.hasUsageStatsPermission(this);
        if (this.hasUsageAccess) loadData();
        else {
            renewScanButton.setVisibility(View.VISIBLE);
            lottieLoading.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Views are bound before fonts and the chart are set up, because setupFonts and setupPieChart
     * use the fields that bindViews assigns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_usage);
        fontManager = new FontManager(getApplicationContext());
        dialogs = new AppDialogs(this, fontManager);
        bindViews();
        setupFonts();
        applyWindowColors();
        registerBackCallback();
        setupPieChart();

        this.hasUsageAccess = AppUtils.hasUsageStatsPermission(this);
        if (hasUsageAccess) loadData();
        else startScan();
    }

    /**
     * Runs each time the drawer starts sliding open: with the prompt not required and
     * "AppsUsage_enable_native" on it calls hideAdContainers, otherwise it hides the native ad
     * card.
     */
    private void loadNativeAd() {
        if (!AppUtils.shouldShowPermissionPrompt(this) && FirebaseRemoteConfig.getInstance().getBoolean("AppsUsage_enable_native")) {
            hideAdContainers();
        } else {
            findViewById(R.id.card_native_ad).setVisibility(View.GONE);
        }
    }

    View.OnClickListener clickListener = v -> handleClick(v);

    // Loads the last-24h usage list on a worker thread and shows it when done.
    public class Last24hLoader {

        /**
         * Only one task is submitted per load call; release shuts the pool down from onDestroy.
         */
        private final ExecutorService executor = Executors.newFixedThreadPool(5);
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        public void release() {
            executor.shutdown();
        }

        public void load() {
            onPreLoad();
            executor.execute(this::loadUsage);
        }

        /**
         * Runs on the worker thread. The flag is cleared and the list emptied before querying, and
         * queryUsage(-1) supplies the last-day entries. Any failure leaves the list empty or
         * partial, but onLoaded is still posted so the UI leaves its loading state; the collector
         * is cleared in finally even when the query throws.
         */
        private void loadUsage() {
            UsageStatsCollector collector = null;
            try {
                isLast24hLoaded = false;
                last24hApps.clear();
                collector = new UsageStatsCollector(getApplicationContext(), true);
                last24hApps.addAll(collector.queryUsage(-1));
            } catch (Exception ignored) {
            } finally {
                if (collector != null) collector.clear();
            }
            mainHandler.post(this::onLoaded);
        }

        protected void onPreLoad() {

        }

        /**
         * Runs on the main thread via mainHandler. It returns early once the activity is finishing
         * or destroyed, so no view is touched after teardown.
         */
        protected void onLoaded() {
            if (isFinishing() || isDestroyed()) return;
            try {
                isLast24hLoaded = true;
                // Descending by total time, so buildPieChart's first five entries are the five
                // most used apps.
                last24hApps.sort((a, b) -> Long.compare(b.totalTime, a.totalTime));

                updatePieChart();

                displayedApps.clear();
                displayedApps.addAll(last24hApps);

                // Applies the current sortType to displayedApps only, after the chart has already
                // been built from the time-ordered list.
                sortList();

                lottieLoading.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();

                Animation animFadeIn = AnimationUtils.loadAnimation(
                        getApplicationContext(), R.anim.anim_fade_in);
                filterView.setVisibility(View.VISIBLE);
                filterView.startAnimation(animFadeIn);
                sortButton.setVisibility(View.VISIBLE);
                sortButton.startAnimation(animFadeIn);

                // Moves the loading view below the chart and the filter row: chart height plus
                // twice the filter button height plus an 8dp margin.
                ViewGroup.MarginLayoutParams params =
                        (ViewGroup.MarginLayoutParams) loadingView.getLayoutParams();
                params.topMargin = getResources().getDimensionPixelSize(R.dimen.chart_time_used_height)
                        + getResources().getDimensionPixelSize(R.dimen.btn_filter_height) * 2
                        + getResources().getDimensionPixelSize(R.dimen.margin_8dp);
                loadingView.setLayoutParams(params);

            } catch (Exception ignored) {
            }
        }
    }

    // Loads the last-7-day usage list in the background; it is shown once the user switches to it.
    public class Last7dayLoader {

        private final ExecutorService executor = Executors.newFixedThreadPool(5);
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        public void release() {
            executor.shutdown();
        }

        public void load() {
            onPreLoad();
            executor.execute(this::loadUsage);
        }

        /**
         * Same flow as the 24-hour loader but with queryUsage(-7); its onLoaded only marks the
         * data ready and sorts it, leaving the screen unchanged.
         */
        private void loadUsage() {
            UsageStatsCollector collector = null;
            try {
                isLast7dayLoaded = false;
                last7dayApps.clear();
                collector = new UsageStatsCollector(getApplicationContext(), true);
                last7dayApps.addAll(collector.queryUsage(-7));
            } catch (Exception ignored) {
            } finally {
                if (collector != null) collector.clear();
            }
            mainHandler.post(this::onLoaded);
        }

        protected void onPreLoad() {

        }

        protected void onLoaded() {
            if (isFinishing() || isDestroyed()) return;
            isLast7dayLoaded = true;
            // Kept in descending time order so the chart's top-five slices and slice indexes stay
            // valid when refreshList switches to this period.
            last7dayApps.sort((a, b) -> Long.compare(b.totalTime, a.totalTime));
        }
    }

    /**
     * One listener serves the toolbar, the period buttons, the sort button and the four drawer
     * sort options, told apart by view id.
     */
    private void handleClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                closeDrawerOrFinish();
                break;
            case R.id.btn_filter_menu:
                drawerLayout.openDrawer(GravityCompat.END);
                break;

            case R.id.btn_last_24h:
                // Acts only when the 24-hour list is ready and not already shown. Clearing both
                // loaded flags blocks further sort and period clicks until refreshList sets them
                // again one second later, after a possible interstitial.
                if (isLast24hLoaded && !last24hSelected) {
                    last24hSelected = true;
                    last24hButton.setSelected(true);
                    last7dayButton.setSelected(false);
                    last24hText.setTextColor(ContextCompat.getColor(getApplicationContext(),
                            R.color.color_white));
                    last7dayText.setTextColor(ContextCompat.getColor(getApplicationContext(),
                            R.color.color_text_item_sub));
                    isLast24hLoaded = false;
                    isLast7dayLoaded = false;
                    lottieLoading.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    new Handler().postDelayed(this::showAdOrRefresh, 1000L);

                }
                break;

            case R.id.btn_last_7day:
                // Mirror of the 24-hour case: it needs the 7-day data loaded and the 24-hour view
                // currently selected.
                if (isLast7dayLoaded && last24hSelected) {
                    last24hSelected = false;
                    last24hButton.setSelected(false);
                    last7dayButton.setSelected(true);
                    last24hText.setTextColor(ContextCompat.getColor(getApplicationContext(),
                            R.color.color_text_item_sub));
                    last7dayText.setTextColor(ContextCompat.getColor(getApplicationContext(),
                            R.color.color_white));
                    isLast24hLoaded = false;
                    isLast7dayLoaded = false;
                    lottieLoading.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    new Handler().postDelayed(this::showAdOrRefresh, 1000L);


                }
                break;

            case R.id.btn_sort:
                // Toggles direction only; the icon is flipped 180 degrees on its X axis to show
                // descending order.
                if (isLast24hLoaded && isLast7dayLoaded) {
                    isSortAscending = !isSortAscending;
                    if (isSortAscending) sortIcon.setRotationX(0);
                    else sortIcon.setRotationX(180);
                    sortList();
                }
                break;

            // Hides the retry button, shows the loading animation again and reopens the
            // usage-access dialog.
            case R.id.btn_renew_scan:
                renewScanButton.setVisibility(View.GONE);
                lottieLoading.setVisibility(View.VISIBLE);
                startScan();
                break;

            case R.id.btn_sort_by_name:
                // The drawer sort options change sortType and re-sort at once; they need both
                // periods loaded, so they do nothing before the 7-day loader finishes or during a
                // period switch.
                if (isLast24hLoaded && isLast7dayLoaded) {
                    sortType = SORT_BY_NAME;
                    sortList();
                }
                break;

            case R.id.btn_sort_by_last_used:
                if (isLast24hLoaded && isLast7dayLoaded) {
                    sortType = SORT_BY_LAST_USED;
                    sortList();
                }
                break;

            case R.id.btn_sort_by_screen_time:
                if (isLast24hLoaded && isLast7dayLoaded) {
                    sortType = SORT_BY_SCREEN_TIME;
                    sortList();
                }
                break;

            case R.id.btn_sort_by_times_opened:
                if (isLast24hLoaded && isLast7dayLoaded) {
                    sortType = SORT_BY_TIMES_OPENED;
                    sortList();
                }
                break;

        }
    }

    /**
     * True from showInterstitialAd until refreshList runs; closeDrawerOrFinish ignores back while
     * it is set.
     */
    private boolean isLoading;

    /**
     * Runs one second after a period switch. While fewer interstitials than the remote limit have
     * been shown (and the prompt check allows it) an ad is requested and refreshList waits for its
     * callback; otherwise the screen is counted and the list refreshes at once.
     */
    private void showAdOrRefresh() {
        if (isFinishing() || isDestroyed()) return;
        try {
            lottieLoading.setVisibility(View.GONE);
            if (!AppUtils.shouldShowPermissionPrompt(this) && adClosedCount < FirebaseRemoteConfig.getInstance().getLong("max_count_show_full_sub")) {
                showInterstitialAd();
            } else {
                AdmobManager.getInstance().countScreenShown();
                refreshList();
            }
        } catch (Exception ignored) {
        }
    }

    private void showInterstitialAd() {
        isLoading = true;
        // The remote value is read as a double and truncated to int. It is applied only after at
        // least one ad has been shown, so the first request uses delay 0.
        int delay = (int) FirebaseRemoteConfig.getInstance().getDouble("count_screen_delay");
        AdmobManager.getInstance().showInterstitialWithCount(isScreenCount -> onAdClosed(isScreenCount), adClosedCount <= 0 ? 0 : delay);
    }

    /**
     * The callback flag says whether an ad was actually shown; only then does the counter grow,
     * and the list refreshes either way.
     */
    private void onAdClosed(boolean showed) {
        if (isFinishing() || isDestroyed()) return;
        if (showed) adClosedCount++;
        refreshList();
    }

    /**
     * Rebuilds the chart from the selected period, copies that period into displayedApps, sorts it
     * and scrolls to the top. Setting both loaded flags last re-enables the period and sort
     * buttons cleared in handleClick.
     */
    private void refreshList() {
        isLoading = false;
        try {
            updatePieChart();
            displayedApps.clear();
            if (last24hSelected) {
                displayedApps.addAll(last24hApps);
            } else {
                displayedApps.addAll(last7dayApps);
            }
            sortList();
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.scrollToPosition(0);
            isLast24hLoaded = true;
            isLast7dayLoaded = true;
        } catch (Exception ignored) {
        }
    }

    /**
     * Resets the header above the chart to the period total in white and hides the percent,
     * undoing what onValueSelected shows for a tapped slice.
     */
    private void updateTotalTimeLabels() {
        totalTimeLabel.setText(R.string.total_time);
        totalTimeLabel.setTextColor(ContextCompat.getColor(this, R.color.color_text_item_sub));
        totalTimeValueText.setText(AppUtils.formatDurationHms(totalTime));
        totalTimeValueText.setTextColor(ContextCompat.getColor(this, R.color.color_white));
        percentText.setVisibility(View.GONE);
    }

    /**
     * Loaders are created once and reused, so a later call after permission is granted starts new
     * queries on the same executors.
     */
    private void loadData() {
        if (last24hLoader == null) last24hLoader = new Last24hLoader();
        last24hLoader.load();
        if (last7dayLoader == null) last7dayLoader = new Last7dayLoader();
        last7dayLoader.load();
        showNativeAd();
    }

    /**
     * Skips everything for an empty period, leaving the previous chart and totalTime as they were.
     * Otherwise it sums totalTime, hands it to the adapter for per-row shares, and builds up to
     * six slices.
     */
    private void buildPieChart() {
        ArrayList<AppUsageInfo> data = last24hSelected ? last24hApps : last7dayApps;
        if (data.isEmpty()) return;

        pieChart.setRotationAngle(0);
        totalTime = 0L;
        for (AppUsageInfo app : data) totalTime += app.totalTime;
        adapter.setTotalTime(totalTime);

        // The top five apps get their own slice, the rest is grouped as "other".
        ArrayList<PieEntry> entries = new ArrayList<>();
        // Each entry's x is its index in the period list (0 to 4), and the "other" entry always
        // takes index 5. onValueSelected maps x back to those indexes.
        int idx = 0;
        float usedPct = 0f;
        for (AppUsageInfo app : data) {
            // Percent of the period total; for example with app times 50, 30, 10, 5, 3 and 2
            // minutes the total is 100, the five slices are 50, 30, 10, 5 and 3 percent, and the
            // loop stops after the fifth.
            float pct = (app.totalTime * 100f) / totalTime;
            PieEntry entry = new PieEntry(pct, app.label);
            entry.setX(idx);
            entries.add(entry);
            usedPct += pct;
            idx++;
            if (idx >= 5) break;
        }
        // With the example above usedPct is 98, so "other" gets 2; with two or fewer apps "other"
        // is 0 and the apps fill the circle.
        float otherPct = 100f - usedPct;

        PieEntry otherEntry = new PieEntry(otherPct, getString(R.string.other));
        otherEntry.setX(5);
        entries.add(otherEntry);

        // Six colors match the six possible slices in x order; onValueSelected uses the same color
        // resource for each index.
        int[] colors = new int[]{
                ContextCompat.getColor(this, R.color.color_pie_entry_1),
                ContextCompat.getColor(this, R.color.color_pie_entry_2),
                ContextCompat.getColor(this, R.color.color_pie_entry_3),
                ContextCompat.getColor(this, R.color.color_pie_entry_4),
                ContextCompat.getColor(this, R.color.color_pie_entry_5),
                ContextCompat.getColor(this, R.color.color_pie_entry_6)
        };

        PieDataSet dataSet = new PieDataSet(entries, getString(R.string.app_usage));
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);
        ArrayList<Integer> colorList = new ArrayList<>();
        for (int c : colors) colorList.add(c);
        dataSet.setColors(colorList);
        dataSet.setDrawValues(false);
        dataSet.setValueLinePart1OffsetPercentage(80.f);
        dataSet.setValueLinePart1Length(0.2f);
        dataSet.setValueLinePart2Length(0.4f);
        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        dataSet.setValueLineColor(Color.WHITE);
        dataSet.setDrawValues(true);

        PieData pieData = new PieData(dataSet);
        // Slice values are drawn outside the ring but show the app name instead of a number. Names
        // longer than 23 characters become the first 20 plus "...", so a 23-character name stays
        // whole.
        pieData.setValueFormatter(new ValueFormatter() {
            @Override
            public String getPieLabel(float value, PieEntry entry) {
                String appName = entry.getLabel();
                return appName.length() > 23 ? appName.substring(0, 20) + "..." : appName;
            }
        });
        pieData.setValueTextSize(10f);
        pieData.setValueTextColor(Color.WHITE);
        pieData.setValueTypeface(fontManager.getTypeface());

        pieChart.setData(pieData);
        // Clears any highlighted slice, so the header matches the fresh totals set by
        // updateTotalTimeLabels below.
        pieChart.highlightValues(null);
        pieChart.animateY(1500, Easing.EaseInOutQuad);
        pieChart.invalidate();

        updateTotalTimeLabels();
    }

    /**
     * Wraps buildPieChart so any exception from chart building is swallowed and the rest of a
     * refresh still runs.
     */
    private void updatePieChart() {
        try {buildPieChart();} catch (Exception ignored) {}
    }

    /**
     * Loads the "AppsUsage" native ad into its card only when the prompt is not required and the
     * remote flag is on; otherwise the card is hidden.
     */
    public void showNativeAd() {
        if (!AppUtils.shouldShowPermissionPrompt(this) && FirebaseRemoteConfig.getInstance().getBoolean("AppsUsage_enable_native"))
            AdmobManager.getInstance().loadNativeSlotOne(this,"AppsUsage",findViewById(R.id.card_native_ad), 0);
        else
            findViewById(R.id.card_native_ad).setVisibility(View.GONE);
    }


    /**
     * Must run before setupFonts, setupPieChart and any load, since they use the views and the
     * adapter assigned here.
     */
    public void bindViews() {
        FrameLayout btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(clickListener);

        filterView = findViewById(R.id.view_btn_filters);
        filterView.setVisibility(View.GONE);

        lottieLoading = findViewById(R.id.lottie_loading);

        last24hText = findViewById(R.id.tv_last_24h);
        last7dayText = findViewById(R.id.tv_last_7day);

        last24hButton = findViewById(R.id.btn_last_24h);
        last7dayButton = findViewById(R.id.btn_last_7day);
        last24hButton.setSelected(true);
        last7dayButton.setSelected(false);

        sortButton = findViewById(R.id.btn_sort);
        sortIcon = findViewById(R.id.img_btn_sort);
        sortButton.setOnClickListener(clickListener);
        // Stays INVISIBLE rather than GONE until data arrives, keeping its layout space; the
        // 24-hour onLoaded fades it in.
        sortButton.setVisibility(View.INVISIBLE);

        renewScanButton = findViewById(R.id.btn_renew_scan);
        
        last24hButton.setOnClickListener(clickListener);
        last7dayButton.setOnClickListener(clickListener);
        renewScanButton.setOnClickListener(clickListener);

        recyclerView = findViewById(R.id.recycler_view_app_usage);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        adapter = new AppUsageAdapter(this, fontManager, displayedApps);
        adapter.setListener(this::openAppDetails);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        filterTypeText = findViewById(R.id.tv_filters_type);
        View drawerButton = findViewById(R.id.btn_filter_menu);
        drawerButton.setOnClickListener(clickListener);

        drawerLayout = findViewById(R.id.drawerLayout);
        NavigationView navigationView = findViewById(R.id.navigationView);
        // The sort option views live in the drawer header, so they are looked up only if a header
        // exists; screen time starts selected to match the default sortType.
        if (navigationView.getHeaderCount() > 0) {
            try {
                filterTitleText        = navigationView.getHeaderView(0).findViewById(R.id.tv_filters_title);
                sortByText             = navigationView.getHeaderView(0).findViewById(R.id.tv_sort_by);
                filterNameText         = navigationView.getHeaderView(0).findViewById(R.id.tv_filters_name);
                filterLastUsedText     = navigationView.getHeaderView(0).findViewById(R.id.tv_filters_last_used);
                filterScreenTimeText   = navigationView.getHeaderView(0).findViewById(R.id.tv_filters_screen_time);
                filterTimesOpenedText  = navigationView.getHeaderView(0).findViewById(R.id.tv_filters_times_opened);

                sortByNameButton       = navigationView.getHeaderView(0).findViewById(R.id.btn_sort_by_name);
                sortByLastUsedButton   = navigationView.getHeaderView(0).findViewById(R.id.btn_sort_by_last_used);
                sortByScreenTimeButton = navigationView.getHeaderView(0).findViewById(R.id.btn_sort_by_screen_time);
                sortByTimesOpenedButton= navigationView.getHeaderView(0).findViewById(R.id.btn_sort_by_times_opened);

                sortByScreenTimeButton.setSelected(true);
                sortByNameButton.setOnClickListener(clickListener);
                sortByLastUsedButton.setOnClickListener(clickListener);
                sortByScreenTimeButton.setOnClickListener(clickListener);
                sortByTimesOpenedButton.setOnClickListener(clickListener);
            } catch (Exception ignored) {
            }
        }
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override public void onDrawerOpened(@NonNull View drawerView) {}
            @Override public void onDrawerClosed(@NonNull View drawerView) { onDrawerClosed(); }
            @Override public void onDrawerStateChanged(int newState) {}
            // Any offset above zero counts as opening, so loadNativeAd runs on every slide step;
            // reaching zero, or the closed callback, runs reloadNativeAd.
            @Override public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
                if (slideOffset > 0.0f) onDrawerOpened();
                else onDrawerClosed();
            }

            private void onDrawerOpened() {loadNativeAd();}

            private void onDrawerClosed() {reloadNativeAd();}
        });

        // Percent text starts hidden and appears only after a slice is tapped.
        pieChart = findViewById(R.id.chart_time_used);
        totalTimeValueText = findViewById(R.id.tv_total_time_value);
        totalTimeLabel = findViewById(R.id.tv_total_time);
        percentText = findViewById(R.id.tv_per_value);
        percentText.setVisibility(View.GONE);
        totalTimeLabel.setSelected(true);
        loadingView = findViewById(R.id.view_loading);
    }

    public void setupFonts() {
        fontManager.applyProductSansBold((TextView)findViewById(R.id.title_actionbar));
        fontManager.applyProductSansRegular((TextView) findViewById(R.id.tv_last_24h));
        fontManager.applyProductSansRegular((TextView) findViewById(R.id.tv_last_7day));
        fontManager.applyProductSansRegular((TextView) findViewById(R.id.tv_filters_type));
        fontManager.applyProductSansRegular((TextView) findViewById(R.id.tv_total_time));
        fontManager.applyProductSansRegular((TextView) findViewById(R.id.tv_total_time_value));
        fontManager.applyProductSansRegular((TextView) findViewById(R.id.tv_per_value));

        // The drawer text views may be unset when the header is missing, so their fonts are
        // applied inside a try.
        try {
            fontManager.applyProductSansBold(filterTitleText);
            fontManager.applyProductSansBold(sortByText);

            fontManager.applyProductSansRegular(filterNameText);
            fontManager.applyProductSansRegular(filterLastUsedText);
            fontManager.applyProductSansRegular(filterScreenTimeText);
            fontManager.applyProductSansRegular(filterTimesOpenedText);
        } catch (Exception ignored) {
        }
    }

    /**
     * Percent values are on and entry labels are off; buildPieChart shows names through its value
     * formatter instead. The 80 percent hole with transparent colors draws the chart as a thin
     * ring, and the legend is disabled.
     */
    public void setupPieChart() {
        pieChart.setUsePercentValues(true);
        pieChart.getDescription().setEnabled(false);
        pieChart.setExtraOffsets(0, 5, 0, 5);

        pieChart.setDragDecelerationFrictionCoef(0.95f);
        pieChart.setDrawHoleEnabled(true);
        pieChart.setHoleColor(Color.TRANSPARENT);
        pieChart.setTransparentCircleColor(Color.TRANSPARENT);
        pieChart.setTransparentCircleAlpha(110);

        pieChart.setHoleRadius(80f);
        pieChart.setTransparentCircleRadius(80f);
        pieChart.setDrawCenterText(false);
        pieChart.setDrawEntryLabels(false);

        pieChart.setRotationAngle(0);
        pieChart.setRotationEnabled(true);
        pieChart.setHighlightPerTapEnabled(true);

        pieChart.setOnChartValueSelectedListener(this);
        pieChart.setNoDataTextTypeface(fontManager.getTypeface());

        Legend legend = pieChart.getLegend();
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        legend.setOrientation(Legend.LegendOrientation.VERTICAL);
        legend.setDrawInside(false);
        legend.setEnabled(false);
    }

    public void applyWindowColors() {
        AppUtils.applyStatusBarColor(getWindow(),
                ContextCompat.getColor(getApplicationContext(), R.color.color_app_bg));
        getWindow().setNavigationBarColor(
                ContextCompat.getColor(getApplicationContext(), R.color.color_app_bg));
        setImmersiveMode(false);
        lockOrientationForScreenSize();
    }

    /**
     * Slice x values are the indexes from buildPieChart: 0 to 4 are the first five apps of the
     * time-ordered period list and 5 is "other". The header shows that app's name, time and share
     * in the slice color.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {
        if (e == null) return;
        try {
            ArrayList<AppUsageInfo> data = last24hSelected ? last24hApps : last7dayApps;
            if (data.isEmpty()) return;

            float percent = 0f;
            int x = (int) e.getX();
            switch (x) {
                case 0:
                    totalTimeLabel.setText(data.get(0).label);
                    totalTimeValueText.setText(AppUtils.formatDurationHms(data.get(0).totalTime));
                    totalTimeValueText.setTextColor(ContextCompat.getColor(this, R.color.color_pie_entry_1));
                    percentText.setTextColor(ContextCompat.getColor(this, R.color.color_pie_entry_1));
                    // A fraction, scaled to percent when formatted below; 900000 ms out of 3600000
                    // ms gives 0.25 and shows "25.0%".
                    percent = (float) data.get(0).totalTime / totalTime;
                    break;
                case 1:
                    totalTimeLabel.setText(data.get(1).label);
                    totalTimeValueText.setText(AppUtils.formatDurationHms(data.get(1).totalTime));
                    totalTimeValueText.setTextColor(ContextCompat.getColor(this, R.color.color_pie_entry_2));
                    percentText.setTextColor(ContextCompat.getColor(this, R.color.color_pie_entry_2));
                    percent = (float) data.get(1).totalTime / totalTime;
                    break;
                case 2:
                    totalTimeLabel.setText(data.get(2).label);
                    totalTimeValueText.setText(AppUtils.formatDurationHms(data.get(2).totalTime));
                    totalTimeValueText.setTextColor(ContextCompat.getColor(this, R.color.color_pie_entry_3));
                    percentText.setTextColor(ContextCompat.getColor(this, R.color.color_pie_entry_3));
                    percent = (float) data.get(2).totalTime / totalTime;
                    break;
                case 3:
                    totalTimeLabel.setText(data.get(3).label);
                    totalTimeValueText.setText(AppUtils.formatDurationHms(data.get(3).totalTime));
                    totalTimeValueText.setTextColor(ContextCompat.getColor(this, R.color.color_pie_entry_4));
                    percentText.setTextColor(ContextCompat.getColor(this, R.color.color_pie_entry_4));
                    percent = (float) data.get(3).totalTime / totalTime;
                    break;
                case 4:
                    totalTimeLabel.setText(data.get(4).label);
                    totalTimeValueText.setText(AppUtils.formatDurationHms(data.get(4).totalTime));
                    totalTimeValueText.setTextColor(ContextCompat.getColor(this, R.color.color_pie_entry_5));
                    percentText.setTextColor(ContextCompat.getColor(this, R.color.color_pie_entry_5));
                    percent = (float) data.get(4).totalTime / totalTime;
                    break;
                case 5:
                    totalTimeLabel.setText(R.string.other);
                    long otherTime = totalTime;
                    // "Other" time is the total minus the first min(5, size) apps, the same apps
                    // that got their own slices.
                    for (int i = 0; i < Math.min(5, data.size()); i++) otherTime -= data.get(i).totalTime;
                    percent = (float) otherTime / totalTime;
                    totalTimeValueText.setText(AppUtils.formatDurationHms(otherTime));
                    totalTimeValueText.setTextColor(ContextCompat.getColor(this, R.color.color_pie_entry_6));
                    percentText.setTextColor(ContextCompat.getColor(this, R.color.color_pie_entry_6));
                    break;
            }
            percentText.setText(String.format(Locale.getDefault(), "%.1f%%", percent * 100f));
            percentText.setVisibility(View.VISIBLE);
            totalTimeLabel.setTextColor(ContextCompat.getColor(this, R.color.color_text_item));
        } catch (Exception ignored) {
        }
    }

    /**
     * Called when a tap clears the selection; it restores the period total in the header.
     */
    @Override
    public void onNothingSelected() { updateTotalTimeLabels(); }

    /**
     * Lists are cleared and dropped and both executors shut down, so loaders created earlier
     * cannot be reused; any pending main-thread onLoaded returns early because the activity is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (last24hApps != null) last24hApps.clear();
        last24hApps = null;
        if (last7dayApps != null) last7dayApps.clear();
        last7dayApps = null;
        if (displayedApps != null) displayedApps.clear();
        displayedApps = null;

        if (last7dayLoader != null) last7dayLoader.release();
        last7dayLoader = null;
        if (last24hLoader != null) last24hLoader.release();
        last24hLoader = null;

        Runtime.getRuntime().gc();
    }

    @Override
    public void onResume() {
        // The hide flag is reset before super.onResume only while usage access is still missing.
        if (!hasUsageAccess) AppUtils.setHideFullDialog(false);
        super.onResume();
    }

    /**
     * Opens the usage-access dialog with usageAccessLauncher, so onUsageAccessResult runs when the
     * user comes back.
     */
    private void startScan() {
        AppUtils.setHideFullDialog(false);
        dialogs.showStoragePermission(null, null, true,
                usageAccessLauncher, false);
    }

    public void showScanButton() {
        renewScanButton.setVisibility(View.VISIBLE);
        lottieLoading.setVisibility(View.INVISIBLE);
    }

    /**
     * Tied to this activity's lifecycle; system back goes through the same drawer-then-finish
     * logic as the toolbar button.
     */
    public void registerBackCallback() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {closeDrawerOrFinish();}
        });
    }

    /**
     * Sorts only displayedApps in place, marks the matching drawer button and updates the filter
     * label, then tells the adapter the sort type and redraws every row.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void sortList() {
        switch (sortType) {
            case SORT_BY_NAME:
                filterTypeText.setText(R.string.filter_sort_type_name);
                sortByNameButton.setSelected(true);
                sortByLastUsedButton.setSelected(false);
                sortByScreenTimeButton.setSelected(false);
                sortByTimesOpenedButton.setSelected(false);


                if (isSortAscending) {
                    displayedApps.sort((a, b) -> a.label.compareToIgnoreCase(b.label));
                } else {
                    displayedApps.sort((a, b) -> b.label.compareToIgnoreCase(a.label));
                }
                break;
            case SORT_BY_LAST_USED:
                filterTypeText.setText(R.string.filter_sort_type_last_used);
                sortByNameButton.setSelected(false);
                sortByLastUsedButton.setSelected(true);
                sortByScreenTimeButton.setSelected(false);
                sortByTimesOpenedButton.setSelected(false);


                if (isSortAscending) {
                    // With isSortAscending true the most recently used app comes first; false puts
                    // the oldest first.
                    displayedApps.sort((a, b) -> Long.compare(b.lastTime, a.lastTime));
                } else {
                    displayedApps.sort(Comparator.comparingLong(a -> a.lastTime));
                }
                break;
            case SORT_BY_SCREEN_TIME:
                filterTypeText.setText(R.string.filter_sort_type_screen_time);
                sortByNameButton.setSelected(false);
                sortByLastUsedButton.setSelected(false);
                sortByScreenTimeButton.setSelected(true);
                sortByTimesOpenedButton.setSelected(false);


                if (isSortAscending) {
                    // True puts the longest screen time first, matching the default order from the
                    // loaders.
                    displayedApps.sort((a, b) -> Long.compare(b.totalTime, a.totalTime));
                } else {
                    displayedApps.sort(Comparator.comparingLong(a -> a.totalTime));
                }
                break;
            case SORT_BY_TIMES_OPENED:
                filterTypeText.setText(R.string.times_opened);
                sortByNameButton.setSelected(false);
                sortByLastUsedButton.setSelected(false);
                sortByScreenTimeButton.setSelected(false);
                sortByTimesOpenedButton.setSelected(true);


                if (isSortAscending) {
                    // True puts the most launched app first.
                    displayedApps.sort((a, b) -> Integer.compare(b.launchCount, a.launchCount));
                } else {
                    displayedApps.sort(Comparator.comparingInt(a -> a.launchCount));
                }
                break;
        }
        adapter.setSortType(sortType);
        adapter.notifyDataSetChanged();
    }

    /**
     * Runs when the drawer is fully closed: with the prompt not required and the remote flag on it
     * calls showAdContainers, reversing what loadNativeAd did when the drawer opened.
     */
    private void reloadNativeAd() {
        if (!AppUtils.shouldShowPermissionPrompt(getApplicationContext()) && FirebaseRemoteConfig.getInstance().getBoolean("AppsUsage_enable_native"))
            showAdContainers();
    }
}
