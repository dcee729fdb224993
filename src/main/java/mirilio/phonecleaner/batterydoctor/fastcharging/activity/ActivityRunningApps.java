/*
 * Shows a memory-usage screen: a gauge and line chart of used-RAM percent, and a list of recently
 * active apps gathered from usage statistics. Once usage access is granted, AppScanTask queries
 * the apps on a worker thread and posts the sorted result back to the main thread, where
 * updateAppList filters it into the adapter's list. Memory readings come from periodicRefresh,
 * which first runs when a battery-changed broadcast arrives, then reschedules itself every 10 s
 * and feeds both the gauge and the chart. Info buttons record a pending action code, optionally
 * show an interstitial ad first, and then open the matching panel. Back handling follows
 * exitState, which moves from 0 (scanning) to 1 (results shown) to 2 (confirmed).
 */
package mirilio.phonecleaner.batterydoctor.fastcharging.activity;

import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.telridex.ResultsPanel;

import app.util.AppConstants;
import app.util.AppDialogs;
import app.util.AppUtils;
import app.util.FontManager;
import app.util.SizeFormatter;

import app.bellafen.BatteryDatabase;
import app.bellafen.RamHistoryStore;

import app.ui.AppUsageAdapter;

import app.query.UsageStatsCollector;

import app.batteryinfo.BatteryInfoController;

import app.battery.usage.ChartRangeListener;

import app.util3.TimedValue;

import com.airbnb.lottie.LottieAnimationView;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.safedk.android.utils.Logger;

import ads.BaseAdActivity;

import ads2.AdmobManager;
import ads2.AppOpenManager;

import app.model.AppUsageInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;
import mirilio.phonecleaner.batterydoctor.fastcharging.SplashScreenActivity;
import mirilio.phonecleaner.batterydoctor.fastcharging.view.WheelProgressBar;

public class ActivityRunningApps extends BaseAdActivity {

	
    /**
     * Back-navigation state: 0 while the scan animation runs, 1 once hideScanningView has hidden
     * the scanning view, 2 after the "got it" fade-out ends. handleBack only finishes in state 2.
     */
    public int exitState = NonConfirmState;
    private static final int NonConfirmState = 0;
    private static final int ConfirmStateShow = 1;
    private static final int ConfirmStateExit = 2;
    private final String tag = "SC_RunningApps";
    /**
     * Read from the launching intent and true by default. When false, onCreate skips the ad setup
     * and openSplash only finishes, without launching the splash screen.
     */
    private boolean canCallBackHome = true;
    /**
     * Every app returned by the last scan, sorted newest lastTime first. It is written only on the
     * main thread by the scan's posted callback.
     */
    private final ArrayList<AppUsageInfo> allApps = new ArrayList<>();
    /**
     * The list given to the adapter. updateAppList empties and refills it in place, then notifies
     * the adapter.
     */
    private final ArrayList<AppUsageInfo> visibleApps = new ArrayList<>();
    private boolean showSystemApps = false;
    private BatteryDatabase database;
    private RamHistoryStore ramHistory;
    private WheelProgressBar memoryProgress;
    private TextView memoryPercentText;
    private TextView memoryUsedValue;
    private TextView memoryFreeValue;
    private TextView memoryTotalValue;
    private TextView appsRunningLabel;
    private LottieAnimationView scanAnimation;
    private TextView scanningText;
    private ImageView progressBackground;
    private Handler refreshHandler;
    private RecyclerView appList;
    private AppUsageAdapter appAdapter;
    private BatteryInfoController infoController;
    private View scanningView;
    private View runningAppsView;
    private View renewScanButton;
    private LineChart ramChart;
    private TextView ramMinView;
    private TextView ramMaxView;
    private ResultsPanel resultsPanel;
    private AppDialogs dialogs;
    private FontManager fontManager;
    private XAxis xAxis;
    private YAxis yAxis;
    private LineData lineData;
    private View fifteenMinButton;
    private View oneHourButton;
    private View sixHoursButton;
    private View threeDaysButton;
    private View showSystemButton;
    private String usedMemoryText;
    private String freeMemoryText;
    private String totalMemoryText;
    private String ramPercentText;
    private int ramColorRes;
    private Handler updateHandler;
    private Handler chartHandler;
    private long lastClickTime;
    /**
     * Full RAM history: stored samples sorted by time in setupChart, plus one new sample per
     * refreshMemoryInfo. Since new samples carry the current time, the list stays in ascending
     * time order, which buildChartEntries relies on.
     */
    private final ArrayList<TimedValue> ramSamples = new ArrayList<>();
    /**
     * Samples inside the current chart window, oldest first. buildChartEntries rebuilds it, and
     * setupYAxis reads it for the min/max labels and axis range.
     */
    private final ArrayList<TimedValue> recentSamples = new ArrayList<>();
    /**
     * True while an interstitial is being shown. It blocks handleBack and is cleared when
     * showPendingResult runs.
     */
    private boolean adInProgress;
    private int adShownCount = 0;
    /**
     * Action code chosen by the last button (20–23). The initial -1 matches no case, so
     * showPendingResult and periodicRefresh do nothing for it.
     */
    public int pendingAction = -1;
    /**
     * Width of the chart window in minutes. It starts at 15, matching the 15-minute button that
     * bindViews preselects.
     */
    private long windowMinutes = 15;
    private boolean usageAccessGranted;
    private AppScanTask scanTask;

    
	/**
	 * Returns from the usage-access flow started by requestUsagePermission. The result is
	 * delivered to onUsageAccessResult, which checks the permission again instead of trusting the
	 * result code.
	 */
	public final ActivityResultLauncher<Intent> usageAccessLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            this::onUsageAccessResult);

    private final Runnable refreshRunnable = this::periodicRefresh;

    View.OnClickListener clickListener = this::onClick;
    /**
     * Any battery-changed broadcast triggers an immediate memory refresh. Because that broadcast
     * is sticky, registering in onStart delivers the current one at once, and that starts the
     * first refresh.
     */
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Ignores malformed deliveries. The try block below also swallows any failure so the
            // receiver cannot crash the activity.
            if (context == null || intent == null || intent.getAction() == null) {
                return;
            }
            try {
                String action = intent.getAction();
                if (action.equalsIgnoreCase(Intent.ACTION_BATTERY_CHANGED)) {
                    scheduleRefresh();
                }
            } catch (Exception ignore) {
            }
        }
    };

    /**
     * Posted by dispatchPending when the panel should open after a 200 ms delay.
     */
    Runnable chartUpdateRunnable = this::showPendingResult;

    /**
     * Re-reads the battery sample series. It is posted by scheduleLiveUpdate, which replaces any
     * earlier posting.
     */
    private final Runnable liveUpdateRunnable = this::updateChartData;
    /**
     * Opens the system app-details screen. Nothing is done with the result.
     */
    private final ActivityResultLauncher<Intent> appSettingsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_running_apps);
        exitState = NonConfirmState;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            canCallBackHome = extras.getBoolean("EXTRA_IS_CAN_CALL_BACK_HOME", true);
        }
        // The database and RAM history store must exist before bindViews (which calls
        // updateChartData) and before setupChart (which reads ramHistory).
        database = new BatteryDatabase(getApplicationContext());
        ramHistory = new RamHistoryStore(getApplicationContext());
        // Ads are set up only for a normal launch. Each flag comes from remote config and is
        // negated, so a true "disable" value turns that ad kind off.
        if (canCallBackHome) {
            AppUtils.setHideFullDialog(false);
            if (AppOpenManager.getInstance() != null) {
                AppOpenManager.getInstance().initMobileAds(!FirebaseRemoteConfig.getInstance()
                        .getBoolean("RAMMonitor_disable_full_admob"),
                        !FirebaseRemoteConfig.getInstance().getBoolean("RAMMonitor_disable_preload_native"), 0L, true);
            }
        }
        fontManager = new FontManager(this);
        dialogs = new AppDialogs(this, fontManager);
        resultsPanel = new ResultsPanel(this, database, fontManager, 1);
        // When the results panel reports completion, the activity goes to the splash screen (if
        // allowed) and finishes.
        resultsPanel.setListener(this::openSplash);
        bindViews();
        bindFontViews();
        applyWindowColors();
        // With usage access, the animation and scan start together. Without it, the permission
        // dialog appears, and both start later from onUsageAccessResult.
        usageAccessGranted = AppUtils.hasUsageStatsPermission(this);
        if (usageAccessGranted) {
            playScanAnimation();
            startScan();
        } else {
            requestUsagePermission();
        }
        // Runs after bindViews because it uses fontManager and the views bound there.
        setupChart();
        setupBackHandler();
        loadNativeAd();
    }

    public void loadNativeAd() {
        AdmobManager.getInstance()
                .loadNativeSlotOne(this, "ActivityRunningApps", findViewById(R.id.card_native_ad), 0);
    }

    public void bindViews() {
        View nativeAdCard = findViewById(R.id.card_native_ad);
        // Hides the native ad card when a permission prompt is expected, so the ad does not sit
        // beside the permission request.
        if (nativeAdCard != null && AppUtils.shouldShowPermissionPrompt(this)) {
            nativeAdCard.setVisibility(View.GONE);
        }
        scanningView = findViewById(R.id.sub_view_battery_scanning);
        scanAnimation = findViewById(R.id.anim_apps_scanning);
        scanningText = findViewById(R.id.tv_apps_scanning);
        runningAppsView = findViewById(R.id.sub_view_running_apps);
        findViewById(R.id.btn_got_it).setOnClickListener(clickListener);
        findViewById(R.id.btn_ram_percent).setOnClickListener(clickListener);
        findViewById(R.id.btn_ram_value).setOnClickListener(clickListener);
        findViewById(R.id.btn_live_ram).setOnClickListener(clickListener);
        findViewById(R.id.btn_back).setOnClickListener(clickListener);
        appList = findViewById(R.id.recycler_view_app_usage);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // The adapter's row-click listener receives a position in visibleApps, which
        // openAppSettings resolves to a package name.
        appAdapter = new AppUsageAdapter(this, fontManager, visibleApps);
        appAdapter.setListener(this::openAppSettings);
        appList.setLayoutManager(layoutManager);
        appList.setAdapter(appAdapter);
        memoryUsedValue = findViewById(R.id.tv_memory_used_value);
        memoryPercentText = findViewById(R.id.tv_memory_info);
        memoryFreeValue = findViewById(R.id.tv_memory_free_value);
        memoryTotalValue = findViewById(R.id.tv_memory_total_value);
        appsRunningLabel = findViewById(R.id.tv_label_app_running);
        appsRunningLabel.setSelected(true);
        memoryProgress = findViewById(R.id.progress_bar_memory_info);
        memoryProgress.setPadding(0, 0, 0, 0);
        memoryProgress.setProgress(0);
        progressBackground = findViewById(R.id.view_bg_ram_progress);
        renewScanButton = findViewById(R.id.btn_renew_scan);
        renewScanButton.setOnClickListener(clickListener);
        infoController = new BatteryInfoController(this, fontManager);
        // Loads the battery series once. infoController was created just above, so its values are
        // filled right away.
        updateChartData();

        threeDaysButton = findViewById(R.id.btn_3_days);
        sixHoursButton = findViewById(R.id.btn_6h);
        oneHourButton = findViewById(R.id.btn_1h);
        fifteenMinButton = findViewById(R.id.btn_15p);
        threeDaysButton.setOnClickListener(clickListener);
        sixHoursButton.setOnClickListener(clickListener);
        oneHourButton.setOnClickListener(clickListener);
        fifteenMinButton.setOnClickListener(clickListener);
        // Marks the 15-minute button to match the default windowMinutes of 15.
        fifteenMinButton.setSelected(true);
        showSystemButton = findViewById(R.id.btn_show_system);
        showSystemButton.setOnClickListener(clickListener);
    }

    public void bindFontViews() {
        fontManager.applyProductSansBold(findViewById(R.id.title_actionbar));
        fontManager.applyProductSansRegular(findViewById(R.id.tv_apps_scanning));
        fontManager.applyProductSansBold(findViewById(R.id.tv_got_it));
        fontManager.applyProductSansRegular(findViewById(R.id.tv_system_app));
        fontManager.applyProductSansBold(findViewById(R.id.tv_label_app_running));
        fontManager.applyProductSansBold(appsRunningLabel);
        fontManager.applyProductSansBold(findViewById(R.id.tv_memory_used_value));
        fontManager.applyProductSansRegular(findViewById(R.id.tv_memory_used));
        fontManager.applyProductSansBold(findViewById(R.id.tv_memory_info));
        fontManager.applyProductSansBold(findViewById(R.id.tv_memory));
        fontManager.applyProductSansBold(findViewById(R.id.tv_memory_free_value));
        fontManager.applyProductSansRegular(findViewById(R.id.tv_memory_free));
        fontManager.applyProductSansBold(findViewById(R.id.tv_memory_total_value));
        fontManager.applyProductSansRegular(findViewById(R.id.tv_memory_total));
        fontManager.applyProductSansRegular(findViewById(R.id.tv_ram_min));
        fontManager.applyProductSansRegular(findViewById(R.id.tv_ram_max));
        fontManager.applyProductSansRegular(findViewById(R.id.tv_6h));
        fontManager.applyProductSansRegular(findViewById(R.id.tv_1h));
        fontManager.applyProductSansRegular(findViewById(R.id.tv_15p));
        fontManager.applyProductSansRegular(findViewById(R.id.tv_3_days));
    }

    public void applyWindowColors() {
        int bgColor = ContextCompat.getColor(this, R.color.color_app_bg);
        AppUtils.applyStatusBarColor(getWindow(), bgColor);
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.color_app_bg));
        // Leaves immersive mode off, then locks the screen orientation according to screen size.
        setImmersiveMode(false);
        lockOrientationForScreenSize();
    }

    public void setupBackHandler() {
        getOnBackPressedDispatcher().addCallback(this,
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        handleBack(false);
                    }
                });
    }

    /**
     * Launches the splash screen only when the activity was opened with back-to-home allowed.
     * Either way the activity finishes.
     */
    public void openSplash() {
        if (canCallBackHome) {
            startActivityLogged(this, new Intent(this, SplashScreenActivity.class));
        }
        finish();
    }

    /**
     * Writes a fixed log line, then starts the activity. A null intent is logged but not started.
     */
    public static void startActivityLogged
            (Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
    	if(intent == null)
    		return;
            context.startActivity(intent);
        }
    
    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Removes every pending runnable from the three handlers and shuts down the scan executor.
     * Otherwise chart, panel or refresh callbacks could run against a destroyed activity.
     */
    @Override
    public void onDestroy() {
        if (resultsPanel != null) {
            resultsPanel.destroyAds();
        }
        if (updateHandler != null) {
            updateHandler.removeCallbacks(liveUpdateRunnable);
        }
        updateHandler = null;
        if (chartHandler != null) {
            chartHandler.removeCallbacks(chartUpdateRunnable);
        }
        chartHandler = null;
        if (refreshHandler != null) {
            refreshHandler.removeCallbacks(refreshRunnable);
        }
        refreshHandler = null;
        if (scanTask != null) {
            scanTask.shutdown();
        }
        scanTask = null;
        super.onDestroy();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onResume() {
        // While usage access is still missing, the hide-full-dialog flag is cleared on each
        // return, as it is before opening the permission dialog.
        if (!usageAccessGranted) {
            AppUtils.setHideFullDialog(false);
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Stores false while the screen is visible and true once it stops, broadcasting each
        // change so listeners can re-read the flag. onStop undoes this.
        if (database != null) {
            database.saveBoolean("KEY_STATE_UPDATE_RAM_INFO", false);
            sendLiveUsageBroadcast();
        }
        // Paired with the unregister in onStop, so the receiver is registered only between onStart
        // and onStop.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterReceiver(batteryReceiver);
        if (database != null) {
            database.saveBoolean("KEY_STATE_UPDATE_RAM_INFO", true);
            sendLiveUsageBroadcast();
        }
    }

    /**
     * Sends an implicit broadcast with a custom action and no extras. Receivers are expected to
     * read the saved flag themselves.
     */
    private void sendLiveUsageBroadcast() {
        Intent intent = new Intent();
        intent.setAction("SC_BROADCAST_UPDATE_LIVE_USAGE");
        sendBroadcast(intent);
    }

    /**
     * Loads the stored RAM history, sorts it by time, and sets the chart's fixed appearance. It
     * does not attach data; updateChart does that on each refresh.
     */
    private void setupChart() {
        ramSamples.clear();
        ramSamples.addAll(ramHistory.getSamples());
        // Sorted so buildChartEntries can walk backwards from the newest sample and stop at the
        // first one outside the window.
        Collections.sort(ramSamples, new AppUtils.LongFieldComparator());
        Typeface typeface = fontManager != null ? fontManager.getTypeface() : null;
        ramChart = findViewById(R.id.chart_live_time_ram);
        ramMinView = findViewById(R.id.tv_ram_min);
        ramMaxView = findViewById(R.id.tv_ram_max);
        ramChart.setDescription(null);
        ramChart.getLegend().setEnabled(false);
        ramChart.setDrawGridBackground(false);
        ramChart.setTouchEnabled(false);
        ramChart.setNoDataText(getString(R.string.no_chart_data_available));
        ramChart.setNoDataTextTypeface(typeface);
        ramChart.setNoDataTextTypeface(typeface);
        setupXAxis();
        setupYAxis();
        xAxis.setTypeface(typeface);
        yAxis.setTypeface(typeface);
        ramChart.getAxisRight().setEnabled(false);
    }

    /**
     * Reuses one LineData: values are cleared and a fresh data set is added, or LineData is
     * created on the first call. Any failure leaves the chart as it was.
     */
    public void updateChart() {
        try {
            if (lineData != null) {
                lineData.clearValues();
                // buildChartEntries also refreshes recentSamples, so it must run before setupYAxis
                // below, which reads that list.
                lineData.addDataSet(createDataSet(buildChartEntries()));
            } else {
                ILineDataSet[] dataSets = new ILineDataSet[]{createDataSet(buildChartEntries())};
                lineData = new LineData(dataSets);
            }
            // Rebuilt on each update because the min/max labels and the axis range depend on the
            // samples now in the window.
            setupYAxis();
            ramChart.setData(lineData);
            ramChart.notifyDataSetChanged();
            ramChart.invalidate();
        } catch (Exception ignore) {
        }
    }

    /**
     * Builds a "package:" URI from the tapped row and opens that app's system details screen. A
     * stale or out-of-range position throws, and the exception is swallowed.
     */
    private void openAppSettings(int position) {
        try {
            AppUtils.setHideFullDialog(false);
            Uri uri = Uri.parse("package:" + visibleApps.get(position).packageName);
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(uri);
            appSettingsLauncher.launch(intent);
        } catch (Exception ignore) {
        }
    }

    /**
     * Shows the renew button. The scan animation replays only while still in state 0.
     */
    public void showUsageAccessHint() {
        renewScanButton.setVisibility(View.VISIBLE);
        if (exitState == NonConfirmState) {
            playScanAnimation();
        }
    }

    /**
     * Called when the user returns from the usage-access flow. If access is now granted, the scan
     * starts; otherwise the renew button lets them try again. In both cases the animation plays
     * while still in state 0.
     */
    private void onUsageAccessResult(ActivityResult result) {
        usageAccessGranted = AppUtils.hasUsageStatsPermission(this);
        if (usageAccessGranted) {
            startScan();
        } else {
            renewScanButton.setVisibility(View.VISIBLE);
        }
        if (exitState == NonConfirmState) {
            playScanAnimation();
        }
    }

    /**
     * Sets the x axis to span 0..windowMinutes, where x is "minutes into the window".
     * setWindowMinutes calls this again so the range follows the chosen window.
     */
    private void setupXAxis() {
        xAxis = ramChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setValueFormatter(new IndexAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Labels count back from now. With windowMinutes 360 and x 120, 240 is printed as
                // 4 hours. With windowMinutes 60 (not above 60) and x 15, 45 is printed in
                // minutes. Integer division truncates, so x 330 of 360 prints 0 hours.
                boolean isHour = windowMinutes > 60;
                int timeValue = (int) (windowMinutes - value);
                return String.format(Locale.getDefault(), "%d%s",
                        isHour ? timeValue / 60 : timeValue,
                        isHour ? getString(R.string.time_hour) : getString(R.string.time_minute));
            }
        });
        xAxis.setAxisMinimum(0f);
        xAxis.setAxisMaximum(windowMinutes);
        xAxis.setAxisLineColor(ContextCompat.getColor(this, R.color.axis_line_color));
        xAxis.setTextColor(ContextCompat.getColor(this, R.color.color_text_chart));
    }

    /**
     * Sets the y axis to show percent labels and fills the min/max text views from recentSamples.
     */
    private void setupYAxis() {
        yAxis = ramChart.getAxisLeft();
        yAxis.setDrawZeroLine(false);
        yAxis.setValueFormatter(new IndexAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return String.format(Locale.getDefault(), "%d%%", (int) value);
            }
        });

        // stats[0] and stats[1] are used as the window's minimum and maximum. They fill the two
        // labels and set the axis bounds.
        float[] stats = AppUtils.minMaxAverage(recentSamples);
        ramMinView.setText(String.format(Locale.getDefault(), "%d%%", (int) stats[0]));
        ramMaxView.setText(String.format(Locale.getDefault(), "%d%%", (int) stats[1]));
        // Rounded outward by the AppUtils helpers, then padded by 2 on each side so the line does
        // not touch the top or bottom edge.
        yAxis.setAxisMaximum(AppUtils.roundUpTen((long) stats[1]) + 2L);
        yAxis.setAxisMinimum(AppUtils.roundDownTen((long) stats[0]) - 2L);

        // A dash of length 20 with zero-length gaps draws the grid lines as solid.
        yAxis.enableGridDashedLine(20.0f, 0.0f, 0.0f);
        yAxis.setGridLineWidth(0.7f);
        yAxis.setTextColor(ContextCompat.getColor(this, R.color.color_text_chart));
        yAxis.setGridColor(ContextCompat.getColor(this, R.color.color_grid_chart));
        yAxis.setAxisLineColor(ContextCompat.getColor(this, R.color.axis_line_color));
        yAxis.setTypeface(fontManager.getTypeface());
    }

    
    /**
     * Styles one filled, smoothed green series with no circles or value labels. The series is
     * rebuilt from new entries on every chart update.
     */
    public LineDataSet createDataSet(ArrayList<Entry> entries) {
        LineDataSet dataSet = new LineDataSet(entries, "Ram Info");
        dataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        dataSet.setColor(AppConstants.colorGreen);
        dataSet.setCircleColor(AppConstants.colorGreen);
        dataSet.setDrawCircles(false);
        dataSet.setDrawCircleHole(false);
        dataSet.setLineWidth(1.5f);
        dataSet.setFormLineWidth(1.5f);
        dataSet.setDrawValues(false);
        dataSet.setDrawFilled(true);
        dataSet.setFillDrawable(ContextCompat.getDrawable(this, R.drawable.gradient_green));
        return dataSet;
    }

    /**
     * Plays the scanning animation and fades in its caption when the animation starts. When it
     * ends, the scanning view is hidden after 300 ms, moving exitState to 1.
     */
    private void playScanAnimation() {
        scanAnimation.setImageAssetsFolder("boost");
        scanAnimation.setVisibility(View.VISIBLE);
        scanAnimation.playAnimation();//bat dau
        scanAnimation.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                new Handler().postDelayed(ActivityRunningApps.this::hideScanningView, 300);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                Animation fadeIn = AnimationUtils.loadAnimation(getApplicationContext(),
                        R.anim.anim_fade_in);
                scanningText.setVisibility(View.VISIBLE);
                scanningText.startAnimation(fadeIn);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * Fades out the app list. When the fade ends, it sets exitState to 2, so back can finish the
     * activity, and requests action 23 (the results panel).
     */
    public void onGotItClicked() {
        Animation fadeOut = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.anim_fade_out_300);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                exitState = ConfirmStateExit;
                handleAction(23);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        // Set to GONE before the animation starts, so the view stays hidden once the fade ends.
        runningAppsView.setVisibility(View.GONE);
        runningAppsView.startAnimation(fadeOut);
    }

    /**
     * Scales a 0–100 percent onto the bar's 0–290 range with integer math: 50 gives 145, 100 gives
     * 290, 33 gives 95.
     */
    private void setMemoryProgress(int percent) {
        memoryProgress.setProgress(percent * 290 / 100);
    }

    /**
     * Callback from the interstitial. Nothing happens if the activity is closing. A shown ad
     * counts toward the remote-config cap. The panel opens at once after a shown ad, or after 200
     * ms when none was shown.
     */
    private void onAdClosed(boolean success) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (success) {
            adShownCount++;
        }
        dispatchPending(!success);
    }

    /**
     * Uses the percent text and color saved by the last refreshMemoryInfo. Before the first
     * refresh these are still null or 0.
     */
    private void showRamPercentInfo() {
        infoController.showInfo(pendingAction, R.drawable.ic_memory_alt, R.string.memory, ramPercentText
                , ramColorRes, R.string.ram_description_1);
    }

    private void showRamValueInfo() {
        infoController.showInfo(pendingAction, 0, R.string.memory,
                ramPercentText, ramColorRes, R.string.ram_description_2);
        // Also schedules a re-read of the battery series 300 ms after the panel opens.
        scheduleLiveUpdate(300);
    }

    private void showRamDonut() {
        infoController.showMemoryInfo(pendingAction, R.drawable.ic_donut_large, usedMemoryText,
                freeMemoryText, totalMemoryText);
    }

    /**
     * Replaces any pending live update with one after delayMs, so repeated calls leave a single
     * pending run. The handler is created on first use and bound to the calling thread's looper.
     */
    private void scheduleLiveUpdate(long delayMs) {
        if (updateHandler != null) {
            updateHandler.removeCallbacks(liveUpdateRunnable);
        } else {
            updateHandler = new Handler();
        }
        updateHandler.postDelayed(liveUpdateRunnable, delayMs);
    }


    /**
     * Opens the pending panel either now or after 200 ms through chartHandler. Repeated delayed
     * calls each post their own runnable.
     */
    private void dispatchPending(boolean shouldDelay) {
        if (shouldDelay) {
            if (chartHandler == null) {
                chartHandler = new Handler();
            }
            chartHandler.postDelayed(chartUpdateRunnable, 200);
        } else {
            showPendingResult();
        }
    }

    // 20: RAM percent, 21: RAM donut, 22: live RAM value, 23: got it
    private void showPendingResult() {
        // The ad flow is over once a panel is about to open, so back presses are allowed again.
        adInProgress = false;
        switch (pendingAction) {
            case 20:
                showRamPercentInfo();
                break;
            case 21:
                showRamDonut();
                break;
            case 22:
                showRamValueInfo();
                break;
            case 23:
                resultsPanel.showResults(getString(R.string.completed));
                break;
        }
    }

    /**
     * Runs the usage query on a five-thread pool and hands the result to the main thread. shutdown
     * stops the pool from taking new work, and onDestroy calls it.
     */
    public class AppScanTask {
        private final ExecutorService executor = Executors.newFixedThreadPool(5);
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        /**
         * Handle of the last submitted scan. start uses it to cancel a scan that is still running
         * before it submits another.
         */
        Future scanFuture = null;

        public void shutdown() {
            executor.shutdown();
        }

        public void start() {
            // Cancelling with interruption stops an older scan from finishing after a newer one. A
            // cancelled scan that has already posted its result is not undone.
            if (scanFuture != null && !scanFuture.isDone()) {
                scanFuture.cancel(true);
            }
            onScanStart();
            scanFuture = executor.submit(this::runScan);
        }

        protected void onScanStart() {
        }

        /**
         * Runs on a pool thread. The query's result is copied into a local list; the collector is
         * cleared in the finally block even if the query throws.
         */
        public void runScan() {
            UsageStatsCollector collector = null;
            final ArrayList<AppUsageInfo> scanned = new ArrayList<>();
            try {
                // Collected into a fresh list, so a failed query leaves an empty list rather than
                // stale entries.
                collector = new UsageStatsCollector(getApplicationContext(), false);
                scanned.addAll(collector.queryUsage(-1));
            } catch (Exception ignore) {
            } finally {
                if (collector != null) {
                    collector.clear();
                }
            }
            // allApps is changed only inside this posted block, on the main thread, so the adapter
            // and the click handler never see it half-filled.
            mainHandler.post(() -> {
                allApps.clear();
                allApps.addAll(scanned);
                onScanFinished();
            });
        }

        /**
         * Does nothing if the activity is closing, since views may be gone. Otherwise it sorts by
         * lastTime, newest first (b before a), and refreshes the visible list.
         */
        protected void onScanFinished() {
            if (isFinishing() || isDestroyed()) {
                return;
            }
            try {
                Collections.sort(allApps, (a, b) -> Long.compare(b.lastTime, a.lastTime));
                updateAppList();
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Each call creates a new task with its own executor and replaces the field, so only the
     * newest task is shut down in onDestroy.
     */
    private void startScan() {
        scanTask = new AppScanTask();
        scanTask.start();
    }

    
    /**
     * Moves to state 1, where back shows the cancel notice. It fades out the scanning view,
     * scrolls to the top, and starts loading the results panel's native ad.
     */
    private void hideScanningView() {
        exitState = ConfirmStateShow;
        Animation fadeOut = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.anim_fade_out_300);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                scanningView.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        scanningView.setVisibility(View.GONE);
        scanningView.startAnimation(fadeOut);
        ((NestedScrollView) findViewById(R.id.scroll_view)).scrollTo(0, 0);
        if (resultsPanel != null) {
            resultsPanel.loadNativeAd();
        }
    }

    /**
     * Rebuilds the visible list from allApps.
     */
    private void updateAppList() {
        visibleApps.clear();
        for (AppUsageInfo appInfo : allApps) {
            // Skips non-user apps unless "show system" is on, and always skips apps with totalTime
            // of 0 or less. A system app with time 120 appears only when the toggle is on; a user
            // app with time 0 never appears.
            if ((!appInfo.isUser && !showSystemApps) || appInfo.totalTime <= 0) {
                continue;
            }
            visibleApps.add(appInfo);
        }
        appList.setVisibility(View.VISIBLE);
        appAdapter.notifyDataSetChanged();

        // The label shows the count of visible rows and changes with an animated text update.
        String labelText = String.format(Locale.getDefault(), getString(R.string.recently_active_apps),
                Integer.valueOf(visibleApps.size()));
        AppUtils.animateTextChange(appsRunningLabel, labelText);
    }

    /**
     * Clears the hide-full-dialog flag and shows the permission dialog. The dialog gets
     * usageAccessLauncher, so returning from settings reaches onUsageAccessResult.
     */
    private void requestUsagePermission() {
        AppUtils.setHideFullDialog(false);
        dialogs.showStoragePermission(null, null,
                true, usageAccessLauncher, false);
    }

    /**
     * One refresh tick. It takes a memory sample, re-reads the battery series after 500 ms, pushes
     * the new values to whichever panel is open, and then reposts itself to run again in 10 s.
     */
    public void periodicRefresh() {
        refreshMemoryInfo();
        scheduleLiveUpdate(500);

        // Codes 20 and 22 show the percent with its color, and 21 shows the used/free/total texts.
        // Any other code updates no panel.
        if (pendingAction == 20) {
            infoController.setValueWithColor(ramPercentText, ramColorRes);
        } else if (pendingAction == 22) {
            infoController.setValueWithColor(ramPercentText, ramColorRes);
        } else if (pendingAction == 21) {
            infoController.setRamValues(usedMemoryText, freeMemoryText, totalMemoryText);
        }
        // Removes the previous posting before adding a new one, so broadcasts and the 10 s loop
        // cannot stack up several pending refreshes.
        if (refreshHandler == null) {
            refreshHandler = new Handler();
        } else {
            refreshHandler.removeCallbacks(refreshRunnable);
        }
        refreshHandler.postDelayed(refreshRunnable, 10000);
    }

    /**
     * Applies the back rules in order: ignore while an ad is showing; close an open info panel if
     * hidePanel reports one; finish in state 2; in state 1 show the cancel notice; in state 0 do
     * nothing. The toolbar button passes true, so it goes to the splash screen instead of just
     * finishing.
     */
    private void handleBack(boolean showSplashOnFinish) {
        if (adInProgress) {
            return;
        }
        if (infoController != null && infoController.hidePanel()) {
            return;
        }
        if (exitState == ConfirmStateExit) {
            if (showSplashOnFinish) {
                openSplash();
            } else {
                finish();
            }
        } else if (exitState == ConfirmStateShow) {
            dialogs.showProgressCancelNotice();
        }
    }

    /**
     * Records one used-memory sample and updates the gauge, its color band, the text views and the
     * chart.
     */
    private void refreshMemoryInfo() {
        long usedPercent = AppUtils.getUsedMemoryPercent(this);
        // Old entries are pruned before the new sample is added, so the persisted history stays
        // limited while the screen runs.
        ramHistory.prune();
        ramHistory.add((float) usedPercent, System.currentTimeMillis());

        long totalBytes = AppUtils.getTotalMemory(this);
        long availableBytes = AppUtils.getAvailableMemory(this);
        // Color bands: below 85 is green, 85–89 orange, 90 and above red. For example, 87 is
        // orange. ramColorRes keeps the matching color resource for the info panels.
        if (usedPercent < 85) {
            memoryProgress.setBarColor(AppConstants.colorGreenDark);
            memoryPercentText.setTextColor(AppConstants.colorGreenDark);
            progressBackground.setColorFilter(AppConstants.colorGreenDark);
            ramColorRes = R.color.color_green;
        } else if (usedPercent < 90) {
            memoryProgress.setBarColor(AppConstants.colorOrange);
            memoryPercentText.setTextColor(AppConstants.colorOrange);
            progressBackground.setColorFilter(AppConstants.colorOrange);
            ramColorRes = R.color.color_warning;
        } else {
            memoryProgress.setBarColor(AppConstants.colorRed);
            memoryPercentText.setTextColor(AppConstants.colorRed);
            progressBackground.setColorFilter(AppConstants.colorRed);
            ramColorRes = R.color.color_battery_charge_over;
        }
        ramPercentText = String.format(Locale.getDefault(), "%d%%", Long.valueOf(usedPercent));
        setMemoryProgress((int) usedPercent);
        memoryPercentText.setText(ramPercentText);

        // Used memory is total minus available. With a total of 4,000,000,000 bytes and
        // 1,000,000,000 available, used is 3,000,000,000 bytes before formatting.
        usedMemoryText = SizeFormatter.formatSizeWithUnit(totalBytes - availableBytes, getApplicationContext());
        freeMemoryText = SizeFormatter.formatSizeWithUnit(availableBytes, getApplicationContext());
        totalMemoryText = SizeFormatter.formatSizeWithUnit(totalBytes, getApplicationContext());
        memoryFreeValue.setText(freeMemoryText);
        memoryUsedValue.setText(usedMemoryText);
        memoryTotalValue.setText(totalMemoryText);
        // Appended with the current time, so ramSamples stays in time order for buildChartEntries.
        ramSamples.add(new TimedValue((float) usedPercent, System.currentTimeMillis()));
        updateChart();
    }

    /**
     * Loads three battery sample series, sorted by the name, size and date keys, and passes their
     * ranges and averages to chart fragments and the info controller. Any failure leaves
     * everything unchanged.
     */
    private void updateChartData() {
        try {
            ArrayList nameSamples = database.getBatterySamples(AppConstants.sortByName);
            ArrayList sizeSamples = database.getBatterySamples(AppConstants.sortBySize);
            ArrayList dateSamples = database.getBatterySamples(AppConstants.sortByDate);
            // The size and date series are emptied when they have fewer than 2 samples. The name
            // series keeps even a single sample.
            if (sizeSamples.size() < 2) {
                sizeSamples.clear();
            }
            if (dateSamples.size() < 2) {
                dateSamples.clear();
            }
            float[] nameStats = AppUtils.statsRange(nameSamples);
            float[] sizeStats = AppUtils.statsRange(sizeSamples);
            float[] dateStats = AppUtils.statsRange(dateSamples);
            // Entries 10 and 11 of each stats array are taken as min and max. The overall range is
            // the smallest non-zero min and the largest max of the three series.
            float minRange = AppUtils.minNonZero(nameStats[10], sizeStats[10], dateStats[10]);
            float maxRange = AppUtils.maxOfThree(nameStats[11], sizeStats[11], dateStats[11]);
            // Only attached fragments that implement ChartRangeListener receive the new range and
            // the raw series.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof ChartRangeListener) {
                    ((ChartRangeListener) fragment).onChartRangeChanged(minRange, maxRange,
                            nameSamples, sizeSamples, dateSamples);
                }
            }
            float[] nameAverages = AppUtils.computeAverages(nameSamples);
            float[] sizeAverages = AppUtils.computeAverages(sizeSamples);
            float[] dateAverages = AppUtils.computeAverages(dateSamples);
            if (infoController != null) {
                infoController.setSeriesValues(nameStats, sizeStats, dateStats,
                        nameAverages, sizeAverages, dateAverages, false);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Converts the samples in the current window into chart points, where x is minutes since the
     * window start.
     */
    private ArrayList<Entry> buildChartEntries() {
        recentSamples.clear();
        // Walks from the newest sample backwards and stops at the first one outside the window.
        // This only finds every in-window sample because ramSamples is in ascending time order.
        for (int i = ramSamples.size() - 1; i >= 0 && AppUtils.isWithinMinutes(ramSamples.get(i).timeMillis, windowMinutes); i--) {
            recentSamples.add(ramSamples.get(i));
        }
        // Reversed into oldest-first order so the points go left to right.
        Collections.reverse(recentSamples);
        ArrayList<Entry> entries = new ArrayList<>();
        try {
            // If ramSamples or recentSamples is empty, get(0) throws here, the exception is
            // swallowed, and an empty entry list is returned.
            float firstAge = AppUtils.minutesSince(ramSamples.get(0).timeMillis);
            float firstRecentAge = AppUtils.minutesSince(recentSamples.get(0).timeMillis);
            // When history goes back past the window but the oldest in-window sample starts after
            // the window's left edge, a point at x 0 with that sample's value is added so the line
            // starts at the left edge.
            if (firstRecentAge < windowMinutes && firstAge >= windowMinutes) {
                entries.add(new Entry(0f, recentSamples.get(0).value));
            }
            for (int i = 0; i < recentSamples.size(); i++) {
                float minutesAgo = AppUtils.minutesSince(recentSamples.get(i).timeMillis);
                // x is the window length minus the sample's age. With a 15-minute window, a sample
                // 5 minutes old goes at x 10, and one taken now goes at x 15.
                entries.add(new Entry(windowMinutes - minutesAgo, recentSamples.get(i).value));
            }
        } catch (Exception ignore) {
        }
        return entries;
    }

    /**
     * Records the chosen panel, then either shows an interstitial first or opens the panel after a
     * 200 ms delay.
     */
    private void handleAction(int action) {
        pendingAction = action;
        // An ad is shown only when no permission prompt is expected and fewer ads have been shown
        // than the remote-config limit. Otherwise the screen is counted with the ad manager and
        // the panel opens without an ad.
        if (!AppUtils.shouldShowPermissionPrompt(this)
                && adShownCount < FirebaseRemoteConfig.getInstance().getLong("max_count_show_full_sub")) {
            showAdThenRefresh();
            return;
        }
        AdmobManager.getInstance().countScreenShown();
        dispatchPending(true);
    }

    /**
     * Blocks back presses, then asks the ad manager for an interstitial. onAdClosed receives the
     * outcome.
     */
    private void showAdThenRefresh() {
        adInProgress = true;
        int delay = (int) FirebaseRemoteConfig.getInstance().getDouble("count_screen_delay");
        // The first ad on this screen uses a delay of 0. Later ones use the remote-config value
        // truncated to int, so 2.9 becomes 2.
        AdmobManager.getInstance().showInterstitialWithCount(this::onAdClosed, adShownCount <= 0 ? 0 : delay);
    }

    /**
     * Replaces any pending refresh with one posted right away. The battery receiver calls this,
     * which also restarts the 10 s refresh loop.
     */
    private void scheduleRefresh() {
        if (refreshHandler == null) {
            refreshHandler = new Handler();
        } else {
            refreshHandler.removeCallbacks(refreshRunnable);
        }
        refreshHandler.postDelayed(refreshRunnable, 0);
    }

    private void onClick(View view) {
        try {
            // Clicks less than 500 ms after the last handled click are ignored. This applies to
            // all buttons, so a tap at 300 ms after the previous one does nothing.
            if (System.currentTimeMillis() - lastClickTime < 500) {
                return;
            }
            lastClickTime = System.currentTimeMillis();
            switch (view.getId()) {
                case R.id.btn_got_it:
                    onGotItClicked();
                    break;
                case R.id.btn_ram_percent:
                    handleAction(20);
                    break;
                case R.id.btn_ram_value:
                    handleAction(21);
                    break;
                case R.id.btn_live_ram:
                    handleAction(22);
                    break;
                case R.id.btn_back:
                    handleBack(true);
                    break;
                case R.id.btn_3_days:
                    // Window lengths are in minutes: 3 days is 4320, 6 hours is 360. Exactly one
                    // range button is left selected.
                    setWindowMinutes(3 * 24 * 60);
                    threeDaysButton.setSelected(true);
                    sixHoursButton.setSelected(false);
                    oneHourButton.setSelected(false);
                    fifteenMinButton.setSelected(false);
                    break;
                case R.id.btn_6h:
                    setWindowMinutes(6 * 60);
                    threeDaysButton.setSelected(false);
                    sixHoursButton.setSelected(true);
                    oneHourButton.setSelected(false);
                    fifteenMinButton.setSelected(false);
                    break;
                case R.id.btn_1h:
                    setWindowMinutes(60);
                    threeDaysButton.setSelected(false);
                    sixHoursButton.setSelected(false);
                    oneHourButton.setSelected(true);
                    fifteenMinButton.setSelected(false);
                    break;
                case R.id.btn_15p:
                    setWindowMinutes(15);
                    threeDaysButton.setSelected(false);
                    sixHoursButton.setSelected(false);
                    oneHourButton.setSelected(false);
                    fifteenMinButton.setSelected(true);
                    break;
                case R.id.btn_show_system:
                    // The toggle works only once a scan has produced apps. Before that, the click
                    // changes neither the flag nor the button state.
                    if (!allApps.isEmpty()) {
                        showSystemApps = !showSystemApps;
                        updateAppList();
                        showSystemButton.setSelected(showSystemApps);
                    }
                    break;
                // Hides the renew button and opens the permission dialog again.
                // onUsageAccessResult shows the button again if access is still missing.
                case R.id.btn_renew_scan:
                    renewScanButton.setVisibility(View.GONE);
                    requestUsagePermission();
                    break;
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Ignores a repeat of the current window. Otherwise it rebuilds the x-axis range and labels,
     * and then the chart entries and y range for the new window.
     */
    private void setWindowMinutes(long minutes) {
        if (windowMinutes == minutes) {
            return;
        }
        windowMinutes = minutes;
        setupXAxis();
        updateChart();
    }
}
