/*
 * Runs the battery-usage screen. It shows live battery level, health, voltage and temperature from
 * the system battery broadcast, and the last recorded charge session and session counts read from
 * BatteryDatabase. It also draws a pie chart of those counts and a slide-in list of charge and
 * discharge records. onCreate reads the intent extras before binding views, because the extras
 * decide which views are shown, and then fills everything through refreshAll. A tap sets
 * currentPage and goes through openMode, which may show an interstitial first; refreshCurrentCard
 * then fills the detail panel for that page. Three Handlers drive the since-last-charge clock, a
 * delayed full refresh after a plug change, and a delayed card refresh after an ad.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging.batteryusage;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import ads.BaseAdActivity;
import ads2.AdmobManager;
import ads2.AppOpenManager;

import adstate.AdStateHelper;

import app.bellafen.BatteryDatabase;

import app.batteryhistory.HistoryInfoPanel;
import app.batteryhistory.SubViewHistoryInfo;

import app.model.ChargeRecord;

import charging.ChargingHistoryAdapter;

import config.RemoteConfigSettings;

import sdk.SdkInitializer;

import sorting.ChargeRecordComparator;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;
import mirilio.phonecleaner.batterydoctor.fastcharging.SplashScreenActivity;
import mirilio.phonecleaner.batterydoctor.fastcharging.activity.ActivitySetting;
import mirilio.phonecleaner.batterydoctor.fastcharging.battery.ActivityBatteryMonitor;
import mirilio.phonecleaner.batterydoctor.fastcharging.view.ProgressWaveView;
import mirilio.phonecleaner.batterydoctor.fastcharging.view.RoundCornerProgressBar;

import app.util.AppUtils;
import app.util.FontManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * Registers itself as the pie chart's selection listener in setupChart, so a tap on a slice
 * reaches onValueSelected and a tap on empty space reaches onNothingSelected; both rewrite the
 * centre text under the chart.
 */
public class ActivityBatteryUsage extends BaseAdActivity implements OnChartValueSelectedListener {

    private final String tag = "SC_BatteryUsage";

    private PieChart pieChart;
    private TextView chartCountText;
    private ImageView chartColorIcon;
    private ImageView chartCountIcon;

    /**
     * Session counts loaded from storage by updateHistoryInfo. They feed the counts card, the pie
     * chart and the percentages in onValueSelected, so updateHistoryInfo must run before
     * updatePieChart, as refreshAll does.
     */
    private int normalCount = 0;
    private int healthyCount = 0;
    private int overCount = 0;
    /**
     * Largest total the chart has drawn so far. updatePieChart redraws only when the new total is
     * larger, so an equal or smaller non-zero total leaves the old slices on screen.
     */
    private int lastTotalCount = 0;

    private BatteryDatabase settings;
    private FontManager fontHelper;

    /**
     * Raw readings copied from the latest ACTION_BATTERY_CHANGED broadcast. temperature is already
     * converted to degrees Celsius, and plugged keeps the previous plug value so batteryReceiver
     * can detect a change.
     */
    private float temperature = 0;
    private int batteryLevel = 0;
    private int plugged = 0;
    private int voltage = 0;
    private int batteryHealth = 0;
    private FirebaseRemoteConfig remoteConfig;
    private ImageView chargingIcon;
    private ImageView batteryStatusIcon;
    private TextView lastChargeTimeText;
    private TextView lastChargeDateText;
    private TextView lastChargeValueText;
    /**
     * End time of the last recorded charge in epoch milliseconds, set in updateHistoryInfo;
     * timerTask counts the elapsed time up from it every second.
     */
    private long chargeEndTime;
    private AdStateHelper adHelper;
    /**
     * Read from the extras, default false. Besides showing the settings button, it gates the ad
     * path in startAdCycle and the native-ad versus config-fetch choice in fetchRemoteConfig.
     */
    private boolean showSettingButton = false;

    /**
     * Read from the extras, default true. It chooses which charged-status block is bound and
     * shown, whether the live battery block is visible and updated by batteryReceiver, and whether
     * finishToSplash starts the splash screen.
     */
    private boolean canCallBackHome = true;

    /**
     * Backing list that ChargingHistoryAdapter also holds. reloadHistory refills it in place and
     * notifies the adapter, and the history cards index into it by selectedIndex, so row positions
     * and list indexes must stay in step.
     */
    private final ArrayList<ChargeRecord> historyList = new ArrayList<>();
    private RecyclerView historyRecycler;
    private ChargingHistoryAdapter historyAdapter;
    private View noItemIcon;
    private View noItemText;
    private View mainContainer;
    private View recyclerContainer;

    /**
     * True from the moment an interstitial is requested until refreshCurrentCard runs;
     * onBackRequested ignores back presses while it is set.
     */
    private boolean isAdShowing2;
    /**
     * Count of interstitials shown on this screen. openMode compares it with a remote limit, and
     * startAdCycle uses zero delay while it is still 0.
     */
    private int adShownCount = 0;
    /**
     * Mode of the open detail card, from 0 to 18 as mapped in refreshCurrentCard. It stays -1
     * until the first tap, so the refreshes during onCreate make no calls on the detail panels.
     */
    public int currentPage = -1;

    private ProgressWaveView batteryWaveView;
    private TextView batteryLevelText;
    private TextView batteryHealthText;
    private TextView batteryVoltageText;
    private TextView batteryTempText;

    private TextView healthyCountText;
    private TextView normalCountText;
    private TextView overCountText;
    private TextView lastChargeStatusText;
    private ImageView chargedStatusIcon;
    private TextView chargedStatusText;
    private TextView chargerModeText;
    private ImageView chargerModeIcon;
    private TextView quantityFromText;
    private TextView quantityToText;
    private TextView chargeStartTimeText;
    private TextView chargeEndTimeText;
    private RoundCornerProgressBar chargeProgressBar;
    private TextView fullChargeTimeText;
    private TextView overChargeTimeText;
    private View chargeSubInfoView;
    private TextView durationText;

    private TextView chargedQuantityText;
    private TextView chargedRateText;

    /**
     * Cached display values from the last update, kept so the show*Card methods can re-show a card
     * without reading storage or waiting for another broadcast.
     */
    private int chargingStatusIcon;
    private int chargingStatusColor;
    private String chargingStatusText;
    private int chargingStatusDesc;
    private int chargerTypeIcon;
    private String chargerTypeName;

    private String sinceLastChargeText;
    private String batteryLevelString;
    private int batteryLevelColor;
    private String healthText;
    private int healthColor;
    private String voltageString;
    private String temperatureString;
    private int temperatureColor;
    private String chargeDurationText;
    private String chargeQuantityText;
    private int chargeQuantityColor;
    private String chargeRateText;
    /**
     * Timestamps behind the 500 ms debounce in onButtonClick and onBackRequested and the native-ad
     * reload throttle in loadHistoryAd; lastAdLoadTime starts at 0 so the first reload always
     * passes the time check.
     */
    private long lastClickTime;
    private long lastAdLoadTime = 0;
    private long lastBackTime;

    /**
     * Starts true. It can be cleared only by the extras and is then re-checked against the
     * keyguard. While it is false, refreshIfReady skips ad and config loading until
     * UserPresentReceiver sees the unlock.
     */
    private boolean isPhoneUnlocked = true;

    /**
     * Set by batteryReceiver when the plug state changes and consumed in the same call to post a
     * delayed refreshAll.
     */
    private boolean pendingUpdate;
    /**
     * Position of the last tapped history row, 0 until a row is tapped. The history card methods
     * read it for modes 12 to 17.
     */
    private int selectedIndex;

    private SubViewHistoryInfo historyInfoView;

    private HistoryInfoPanel chargeInfoPresenter;

    /**
     * updateHandler ticks the since-last-charge clock, refreshHandler posts refreshAll after a
     * plug change, and backHandler posts refreshCurrentCard after an ad. Each is created on first
     * use and cleared in onDestroy.
     */
    private Handler updateHandler;
    private Handler refreshHandler;
    private Handler backHandler;

    // -------------------------------------------------------------------------
    // Lifecycle
    // -------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_usage);
        // Reset before readIntentExtras so a launch without a bundle leaves the screen treated as
        // unlocked.
        isPhoneUnlocked = true;

        fontHelper = new FontManager(getApplicationContext());
        adHelper = new AdStateHelper(this);

        // Must come before bindViews, which reads canCallBackHome and showSettingButton to decide
        // which views are visible and which views are bound.
        readIntentExtras();
        // Storage is opened before refreshAll, which reads every history value and list from it.
        settings = new BatteryDatabase(getApplicationContext());
        bindViews();
        bindFonts();
        setupWindow();
        // setupChart needs pieChart, assigned in bindViews, and the typeface from fontHelper, so
        // it cannot move above either.
        setupChart();
        // Runs while currentPage is still -1, so updateHistoryInfo skips all presenter calls; the
        // two panels used by those calls are only created on the next lines.
        refreshAll();
        setupBackCallback();

        historyInfoView = new SubViewHistoryInfo(this, fontHelper);
        chargeInfoPresenter = new HistoryInfoPanel(this, fontHelper);

        // Loads ads and remote config now if the phone counts as unlocked; otherwise
        // UserPresentReceiver calls this again after the unlock.
        refreshIfReady();
    }

    @Override
    public void onDestroy() {
        // Closes storage and drops the reference, so later null checks on settings, such as the
        // one in onConfigFetched, see it as gone.
        if (settings != null) {
            settings.closeDatabase();
            settings = null;
        }
        // Removing the callbacks stops timerTask, which reposts itself every second, and any
        // pending refresh that would otherwise run against views of a destroyed activity.
        if (updateHandler != null) updateHandler.removeCallbacks(timerTask);
        updateHandler = null;
        if (refreshHandler != null) refreshHandler.removeCallbacks(refreshTask);
        refreshHandler = null;
        if (backHandler != null) backHandler.removeCallbacks(resumeTask);
        backHandler = null;
        // userReceiver exists only when the screen opened locked; nulling it keeps a repeated call
        // from unregistering twice.
        if (userReceiver != null) unregisterReceiver(userReceiver);
        userReceiver = null;
        super.onDestroy();
        Runtime.getRuntime().gc();
    }

    @Override
    protected void onResume() {
        // When the screen was opened on a locked phone, the full-dialog flag is cleared again on
        // every resume, before the base class resumes.
        if (!isPhoneUnlocked) AppUtils.setHideFullDialog(false);
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current battery state at
        // once and the battery fields fill right after start. onStop removes the receiver, so no
        // updates arrive while the screen is hidden.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering throws IllegalArgumentException if the receiver is not registered; the
        // catch absorbs that case.
        try {
            unregisterReceiver(batteryReceiver);
        } catch (Exception e) {
        }
    }

    // -------------------------------------------------------------------------
    // Initialization
    // -------------------------------------------------------------------------

    public void setupBackCallback() {
        // System back goes through onBackRequested with false, so leaving by gesture or key
        // finishes without the splash route that the on-screen back button takes.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onBackRequested(false);
            }
        });
    }

    public void setupChart() {
        // Slices are sized from percentages inside a transparent 80 percent hole, with no labels,
        // legend, description or rotation. Tap highlighting stays on so onValueSelected fires.
        pieChart.setUsePercentValues(true);
        pieChart.getDescription().setEnabled(false);
        pieChart.setExtraOffsets(0, 0, 0, 0);
        pieChart.setDragDecelerationFrictionCoef(0.95f);
        pieChart.setDrawHoleEnabled(true);
        pieChart.setHoleColor(Color.TRANSPARENT);
        pieChart.setTransparentCircleColor(Color.TRANSPARENT);
        pieChart.setTransparentCircleAlpha(110);
        pieChart.setHoleRadius(80);
        pieChart.setTransparentCircleRadius(80f);
        pieChart.setDrawCenterText(false);
        pieChart.setDrawEntryLabels(false);
        pieChart.setRotationAngle(0);
        pieChart.setRotationEnabled(false);
        pieChart.setHighlightPerTapEnabled(true);
        pieChart.setOnChartValueSelectedListener(this);
        pieChart.setNoDataTextTypeface(fontHelper.getTypeface());

        Legend legend = pieChart.getLegend();
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        legend.setOrientation(Legend.LegendOrientation.VERTICAL);
        legend.setDrawInside(false);
        legend.setEnabled(false);
    }

    private void setupWindow() {
        // Status and navigation bars take the app background colour, and the orientation is locked
        // according to screen size.
        AppUtils.setStatusBarColor(getWindow(), ContextCompat.getColor(getApplicationContext(), R.color.color_app_bg));
        getWindow().setNavigationBarColor(ContextCompat.getColor(getApplicationContext(), R.color.color_app_bg));
        setImmersiveMode(false);
        lockOrientationForScreenSize();
    }

    public void bindFonts() {
        // Applies the regular or bold typeface to each label. Every listed id is cast to TextView,
        // and findViewById returns null for an id missing from the layout.
        fontHelper.applyProductSansRegular(chartCountText);
        fontHelper.applyProductSansBold((TextView) findViewById(R.id.title_actionbar));
        fontHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_disable));
        fontHelper.applyProductSansBold((TextView) findViewById(R.id.last_charge));
        fontHelper.applyProductSansBold((TextView) findViewById(R.id.tv_charging_history));
        fontHelper.applyProductSansBold((TextView) findViewById(R.id.last_charge_time));
        fontHelper.applyProductSansRegular((TextView) findViewById(R.id.last_charge_date));
        fontHelper.applyProductSansRegular((TextView) findViewById(R.id.label_last_charge_status));
        fontHelper.applyProductSansBold((TextView) findViewById(R.id.last_charge_status));
        fontHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_charged_status_1));
        fontHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_charged_status));
        fontHelper.applyProductSansRegular((TextView) findViewById(R.id.label_last_charge));
        fontHelper.applyProductSansBold((TextView) findViewById(R.id.value_last_charge));
        fontHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_charger_label_mode));
        fontHelper.applyProductSansBold((TextView) findViewById(R.id.tv_charger_mode));
        fontHelper.applyProductSansRegular((TextView) findViewById(R.id.label_quantity));
        fontHelper.applyProductSansBold((TextView) findViewById(R.id.charged_quantity_value));
        fontHelper.applyProductSansBold((TextView) findViewById(R.id.value_quantity_from));
        fontHelper.applyProductSansBold((TextView) findViewById(R.id.value_quantity_to));
        fontHelper.applyProductSansRegular((TextView) findViewById(R.id.label_duration));
        fontHelper.applyProductSansBold((TextView) findViewById(R.id.value_duration));
        fontHelper.applyProductSansRegular((TextView) findViewById(R.id.label_full_charging_time));
        fontHelper.applyProductSansBold((TextView) findViewById(R.id.value_full_charging_time));
        fontHelper.applyProductSansRegular((TextView) findViewById(R.id.label_overcharged_charging_time));
        fontHelper.applyProductSansBold((TextView) findViewById(R.id.value_overcharged_charging_time));
        fontHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_charging_time_start));
        fontHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_charging_time_end));
        fontHelper.applyProductSansBold((TextView) findViewById(R.id.charged_rate_value));
        fontHelper.applyProductSansRegular((TextView) findViewById(R.id.label_rate));
        fontHelper.applyProductSansRegular((TextView) findViewById(R.id.label_info_healthy));
        fontHelper.applyProductSansRegular((TextView) findViewById(R.id.label_info_full));
        fontHelper.applyProductSansRegular((TextView) findViewById(R.id.label_info_over));
        fontHelper.applyProductSansBold((TextView) findViewById(R.id.value_info_healthy));
        fontHelper.applyProductSansBold((TextView) findViewById(R.id.value_info_normal));
        fontHelper.applyProductSansBold((TextView) findViewById(R.id.value_info_over));
        fontHelper.applyProductSansBold((TextView) findViewById(R.id.tv_battery_level));
        fontHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_battery));
        fontHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_battery_healthy_value));
        fontHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_battery_voltage_value));
        fontHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_battery_temperature_value));
        fontHelper.applyProductSansBold((TextView) findViewById(R.id.tv_battery_monitor));
        fontHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_no_item));
    }

    public void bindViews() {
        // Hide all native ad cards
        View adCard1 = findViewById(R.id.card_native_ad);
        View adCard2 = findViewById(R.id.card_native_ad_2);
        View adCard3 = findViewById(R.id.card_native_ad_3);
        View adCard4 = findViewById(R.id.card_native_ad_4);
        // When the permission prompt is due, all four native ad cards are hidden. Only the first
        // card is null-checked, so the layout is expected to hold either all four cards or none.
        if (AppUtils.shouldShowPermissionPrompt(this) && adCard1 != null) {
            adCard1.setVisibility(View.GONE);
            adCard2.setVisibility(View.GONE);
            adCard3.setVisibility(View.GONE);
            adCard4.setVisibility(View.GONE);
        }

        // Broadcasts the SC_HIDE_FULL_DIALOG action once on every creation of the screen.
        Intent hideDialogIntent = new Intent();
        hideDialogIntent.setAction("SC_HIDE_FULL_DIALOG");
        sendBroadcast(hideDialogIntent);

        // canCallBackHome picks one of two charged-status blocks: the _1 block is shown when it is
        // true and the other block when it is false. The status text, icon and click target
        // further down are bound by the same choice.
        int chargedStatusContainerId = R.id.view_charged_status_1;
        View chargedStatusContainerAlt = findViewById(R.id.view_charged_status_1);
        chargedStatusContainerAlt.setVisibility(canCallBackHome ? View.VISIBLE : View.GONE);
        findViewById(R.id.view_charged_status).setVisibility(canCallBackHome ? View.GONE : View.VISIBLE);

        pieChart = findViewById(R.id.chart_battery_charge_count);
        chartCountText = findViewById(R.id.tv_chart_battery_charge_count);
        chartColorIcon = findViewById(R.id.img_chart_item_color);
        chartCountIcon = findViewById(R.id.img_charging_count);

        findViewById(R.id.btn_back).setOnClickListener(clickListener);

        View settingButton = findViewById(R.id.btn_setting);
        // Opens ActivitySetting; the button is visible only when the extras asked for it.
        settingButton.setOnClickListener(this::openSettings);
        settingButton.setVisibility(showSettingButton ? View.VISIBLE : View.GONE);
        batteryWaveView = findViewById(R.id.pb_battery_progressbar);
        batteryLevelText = findViewById(R.id.tv_battery_level);
        batteryHealthText = findViewById(R.id.tv_battery_healthy_value);
        batteryVoltageText = findViewById(R.id.tv_battery_voltage_value);
        batteryTempText = findViewById(R.id.tv_battery_temperature_value);
        chargingIcon = findViewById(R.id.ic_charging);

        healthyCountText = findViewById(R.id.value_info_healthy);
        normalCountText = findViewById(R.id.value_info_normal);
        overCountText = findViewById(R.id.value_info_over);
        lastChargeTimeText = findViewById(R.id.last_charge_time);
        lastChargeDateText = findViewById(R.id.last_charge_date);
        lastChargeValueText = findViewById(R.id.value_last_charge);
        lastChargeStatusText = findViewById(R.id.last_charge_status);
        batteryStatusIcon = findViewById(R.id.img_battery_status);
        // Binds the status text and icon inside whichever charged-status block was made visible
        // above, so updateHistoryInfo writes to the block the user can see.
        chargedStatusText = findViewById(canCallBackHome ? R.id.tv_charged_status_1 : R.id.tv_charged_status);
        chargedStatusIcon = findViewById(canCallBackHome ? R.id.img_charged_status_1 : R.id.img_charged_status);
        chargerModeText = findViewById(R.id.tv_charger_mode);
        chargerModeIcon = findViewById(R.id.img_charger_mode);
        quantityFromText = findViewById(R.id.value_quantity_from);
        quantityToText = findViewById(R.id.value_quantity_to);
        chargeStartTimeText = findViewById(R.id.tv_charging_time_start);
        chargeEndTimeText = findViewById(R.id.tv_charging_time_end);
        chargeProgressBar = findViewById(R.id.prg_charging_time_info);
        fullChargeTimeText = findViewById(R.id.value_full_charging_time);
        overChargeTimeText = findViewById(R.id.value_overcharged_charging_time);
        chargeSubInfoView = findViewById(R.id.view_charge_sub_info);
        durationText = findViewById(R.id.value_duration);
        chargedQuantityText = findViewById(R.id.charged_quantity_value);
        chargedRateText = findViewById(R.id.charged_rate_value);
        findViewById(R.id.btn_battery_monitor).setOnClickListener(clickListener);
        findViewById(R.id.btn_charge_history).setOnClickListener(clickListener);
        findViewById(R.id.btn_results_home).setOnClickListener(clickListener);
        View viewBatteryInfo = findViewById(R.id.view_battery_info);
        // The live battery block is shown only when canCallBackHome, which matches batteryReceiver
        // updating it only in that case.
        if (canCallBackHome) viewBatteryInfo.setVisibility(View.VISIBLE); else viewBatteryInfo.setVisibility(View.GONE);
        mainContainer = findViewById(R.id.view_usage_main);
        recyclerContainer = findViewById(R.id.view_recycler_view);
        historyRecycler = findViewById(R.id.recycler_view_charging_history);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // The adapter gets the shared historyList. A row tap stores the position and opens mode 17
        // through onHistoryItemClick.
        historyAdapter = new ChargingHistoryAdapter(this, fontHelper, historyList);
        historyRecycler.setLayoutManager(layoutManager);
        historyRecycler.setAdapter(historyAdapter);
        historyAdapter.setClickListener(pos -> onHistoryItemClick(pos));
        noItemIcon = findViewById(R.id.img_no_item);
        noItemText = findViewById(R.id.tv_no_item);

        // Every card shares clickListener, and onButtonClick maps each view id to its card mode.
        findViewById(R.id.btn_charging_count).setOnClickListener(clickListener);
        // Registers the visible charged-status block and the status button; both ids lead to mode
        // 5 in onButtonClick.
        View chargedStatusContainer = findViewById(canCallBackHome ? chargedStatusContainerId : R.id.view_charged_status);
        View chargedStatusContainerMain = findViewById(R.id.btn_charge_status);
        chargedStatusContainer.setOnClickListener(clickListener);
        chargedStatusContainerMain.setOnClickListener(clickListener);
        findViewById(R.id.btn_charger_type).setOnClickListener(clickListener);
        findViewById(R.id.btn_charge_time).setOnClickListener(clickListener);
        findViewById(R.id.btn_last_charge_time).setOnClickListener(clickListener);
        findViewById(R.id.btn_battery_information).setOnClickListener(clickListener);
        findViewById(R.id.btn_battery_health).setOnClickListener(clickListener);
        findViewById(R.id.btn_battery_volt).setOnClickListener(clickListener);
        findViewById(R.id.btn_battery_temp).setOnClickListener(clickListener);
        findViewById(R.id.btn_charge_duration).setOnClickListener(clickListener);
        View chargeQuantityButton = findViewById(R.id.btn_charge_quantity);
        View chargeQuantityButton2 = findViewById(R.id.btn_charge_quantity_2);
        chargeQuantityButton.setOnClickListener(clickListener);
        chargeQuantityButton2.setOnClickListener(clickListener);
        findViewById(R.id.btn_charging_rate).setOnClickListener(clickListener);
        findViewById(R.id.btn_history_charge_status).setOnClickListener(clickListener);
        findViewById(R.id.btn_history_charger_type).setOnClickListener(clickListener);
        findViewById(R.id.btn_history_charge_total_info).setOnClickListener(clickListener);
        findViewById(R.id.btn_history_info_screen_on).setOnClickListener(clickListener);
        findViewById(R.id.btn_history_info_screen_off).setOnClickListener(clickListener);
    }

    // -------------------------------------------------------------------------
    // Click Handling & Navigation
    // -------------------------------------------------------------------------

    View.OnClickListener clickListener = this::onButtonClick;

    private void onButtonClick(View v) {
        try {
            // Drops a tap that comes within 500 ms of the previous one; for example, taps at 1000
            // ms and 1300 ms keep only the first. The timestamp is updated before the switch, so
            // even a tap on an unmapped view restarts the window.
            if (System.currentTimeMillis() - lastClickTime < 500) return;
            lastClickTime = System.currentTimeMillis();

            // Maps each view id to a card mode for openMode; back, battery monitor and home are
            // handled directly. An exception in any branch is swallowed, which leaves the tap
            // without effect.
            switch (v.getId()) {
                case R.id.btn_back:
                    onBackRequested(true);
                    break;
                case R.id.btn_battery_monitor:
                    openBatteryMonitor();
                    break;
                case R.id.btn_charge_history:
                    // Mode 18 slides in the history list rather than filling a detail card.
                    openMode(18);
                    break;
                case R.id.btn_charging_count:
                    openMode(0);
                    break;
                // Both charged-status layout variants and the status button open the same card, so
                // either variant bound in bindViews works.
                case R.id.view_charged_status:
                case R.id.view_charged_status_1:
                case R.id.btn_charge_status:
                    openMode(5);
                    break;
                case R.id.btn_charger_type:
                    openMode(6);
                    break;
                case R.id.btn_charge_time:
                    openMode(7);
                    break;
                case R.id.btn_last_charge_time:
                    openMode(8);
                    break;
                case R.id.btn_battery_information:
                    openMode(1);
                    break;
                case R.id.btn_battery_health:
                    openMode(2);
                    break;
                case R.id.btn_battery_volt:
                    openMode(4);
                    break;
                case R.id.btn_battery_temp:
                    openMode(3);
                    break;
                case R.id.btn_charge_duration:
                    openMode(9);
                    break;
                case R.id.btn_charge_quantity:
                case R.id.btn_charge_quantity_2:
                    openMode(10);
                    break;
                case R.id.btn_charging_rate:
                    openMode(11);
                    break;
                case R.id.btn_history_charge_status:
                    openMode(12);
                    break;
                case R.id.btn_history_charger_type:
                    openMode(13);
                    break;
                case R.id.btn_history_charge_total_info:
                    openMode(14);
                    break;
                case R.id.btn_history_info_screen_on:
                    openMode(15);
                    break;
                case R.id.btn_history_info_screen_off:
                    openMode(16);
                    break;
                case R.id.btn_results_home:
                    finishToSplash();
                    break;
            }
        } catch (Exception ignored) {
        }
    }

    // -------------------------------------------------------------------------
    // Back Navigation & Home
    // -------------------------------------------------------------------------

    private void onBackRequested(boolean goBackHome) {
        // Back presses are debounced by 500 ms and ignored while an ad is pending. The timestamp
        // is set only after the ad check, so a blocked press does not restart the window.
        if (System.currentTimeMillis() - lastBackTime < 500) return;
        if (isAdShowing2) return;
        lastBackTime = System.currentTimeMillis();
        // Each back press closes only the topmost layer: first the detail panel, then the history
        // info view, then the history list. The screen is left only when none of them was open, by
        // the splash route for the button or a plain finish for system back.
        if (chargeInfoPresenter.hide()) return;
        if (historyInfoView.hideView()) return;
        if (hideDetailView()) return;
        if (goBackHome) {
            finishToSplash();
        } else {
            finish();
        }
    }

    /**
     * Finish → Splash
     */
    public void finishToSplash() {
        // The splash screen is started only when canCallBackHome; otherwise this is a plain
        // finish.
        if (canCallBackHome)
            startActivity(new Intent(this, SplashScreenActivity.class));
        finish();
    }

    /**
     * Finish Base
     */
    @Override
    public void finish() {
        super.finish();
    }

    // -------------------------------------------------------------------------
    // Intent Readers
    // -------------------------------------------------------------------------

    /**
     * Read Intent Param
     */
    private void readIntentExtras() {
        // The keyguard state is read first; it is used below only when the extras report the phone
        // as locked.
        boolean isPhoneLocked = ((KeyguardManager) getSystemService(KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode();
        Bundle bundle = getIntent().getExtras();
        // Without extras, the field defaults stand: unlocked, settings button hidden, and going
        // home allowed.
        if (bundle != null) {
            isPhoneUnlocked = bundle.getBoolean("EXTRA_IS_PHONE_UNLOCKED", true);
            showSettingButton = bundle.getBoolean("EXTRA_SHOW_BUTTON_SETTING", false);
            canCallBackHome = bundle.getBoolean("EXTRA_IS_CAN_CALL_BACK_HOME", true);
        }
        // When the screen may return home, the full-dialog flag is cleared and mobile ads are
        // started. Interstitials and native preload are each enabled unless the matching
        // BatteryUsage remote flag disables them, and only if AppOpenManager has an instance.
        if (canCallBackHome) {
            AppUtils.setHideFullDialog(false);
            if (AppOpenManager.getInstance() != null) {
                boolean disableFullAdmob = FirebaseRemoteConfig.getInstance().getBoolean("BatteryUsage_disable_full_admob");
                boolean disablePreloadNative = FirebaseRemoteConfig.getInstance().getBoolean("BatteryUsage_disable_preload_native");
                AppOpenManager.getInstance().initMobileAds(!disableFullAdmob, !disablePreloadNative, 0L, true);
            }
        }
        // When the extras report the phone as locked, the keyguard is checked as well: if it is
        // not showing, the screen is treated as unlocked after all.
        if (!isPhoneUnlocked) isPhoneUnlocked = !isPhoneLocked;
        // Still locked: listen for ACTION_USER_PRESENT so ads and config load after the unlock.
        // The receiver is unregistered in onDestroy.
        if (!isPhoneUnlocked) {
            userReceiver = new UserPresentReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_USER_PRESENT);
            registerReceiver(userReceiver, filter);
        }
    }

    private BroadcastReceiver userReceiver;

    /**
     * A non-static inner class, so it can set isPhoneUnlocked and call refreshIfReady on this
     * activity when the unlock arrives.
     */
    public class UserPresentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) return;
            if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                isPhoneUnlocked = true;
                refreshIfReady();
            }
        }
    }

    /**
     * Opens ActivitySetting with EXTRA_SETTING_HIGHLIGHT set to 1.
     */
    private void openSettings(View v) {
        Intent intent = new Intent(getApplicationContext(), ActivitySetting.class);
        intent.putExtra("EXTRA_SETTING_HIGHLIGHT", 1);
        startActivity(intent);
    }

    private boolean hideDetailView() {
        // Returns true only when the history list was visible, so onBackRequested stops there. The
        // main container is shown at once, then the list is marked GONE and given the fade-out;
        // the listener clears the animation when it ends.
        if (recyclerContainer.getVisibility() == View.VISIBLE) {
            mainContainer.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_out_300);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    recyclerContainer.clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            recyclerContainer.setVisibility(View.GONE);
            recyclerContainer.startAnimation(anim);
            return true;
        }
        return false;
    }

    // -------------------------------------------------------------------------
    // Ad Management
    // -------------------------------------------------------------------------

    private void openMode(int mode) {
        // currentPage is set first because refreshCurrentCard, reached with or without an ad,
        // switches on it. An interstitial is tried only when the permission prompt is not due and
        // adShownCount is below max_count_show_full_sub; with a limit of 2, every tap after two
        // ads have been shown goes straight to the card.
        currentPage = mode;
        if (!AppUtils.shouldShowPermissionPrompt(this)
                && adShownCount < FirebaseRemoteConfig.getInstance().getLong("max_count_show_full_sub")) {
            startAdCycle();
        } else {
            // Without an ad the screen view is still counted, and the card is filled immediately.
            AdmobManager.getInstance().countScreenShown();
            scheduleUpdate(false);
        }
    }

    private void startAdCycle() {
        // The ad runs when the feature flag is on or the settings button is hidden. isAdShowing2
        // then blocks back until refreshCurrentCard. count_screen_delay is read as a double and
        // truncated, so 2.7 becomes 2.
        if (adHelper.isFeatureEnabled() || !showSettingButton) {
            isAdShowing2 = true;
            int delaySec = (int) FirebaseRemoteConfig.getInstance().getDouble("count_screen_delay");
            // The first ad is shown without delay
            AdmobManager.getInstance().showInterstitialWithCount(showDialogAd -> onAdTimerTick(showDialogAd), adShownCount > 0 ? delaySec : 0);
        } else {
            // No ad: the card is filled immediately.
            scheduleUpdate(false);
        }
    }

    private void onAdTimerTick(boolean showDialogAd) {
        // Callback after the interstitial step; returns early while the activity is finishing or
        // destroyed, so no views are touched.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (showDialogAd) {
            adShownCount++;
        }
        // A shown ad is counted, and then scheduleUpdate gets the inverse: when no ad appeared,
        // the card is refreshed after 200 ms through backHandler; when an ad appeared, it is
        // refreshed at once.
        scheduleUpdate(!showDialogAd);
    }

    private void loadNativeAd() {
        // Loads the first native ad slot into card_native_ad.
        AdmobManager.getInstance().loadNativeSlotOne(this, "ActivityBatteryUsage", findViewById(R.id.card_native_ad), 0);
    }

    public void loadHistoryAd() {
        // Reloads the history-list ad at most once per time_reload_native seconds; a value of 60
        // gives a 60000 ms window. The timestamp moves only when a load is actually attempted, so
        // a skipped permission case retries on the next open.
        if ((System.currentTimeMillis() - lastAdLoadTime) > FirebaseRemoteConfig.getInstance().getLong("time_reload_native") * 1000L) {
            if (!AppUtils.shouldShowPermissionPrompt(this)) {
                lastAdLoadTime = System.currentTimeMillis();
                AdmobManager.getInstance().loadNativeInView(4, this, "HistoryList", findViewById(R.id.card_native_ad_4), 0);
            }
        }
    }

    // -------------------------------------------------------------------------
    // Data Loading & Refresh
    // -------------------------------------------------------------------------

    private void refreshIfReady() {
        // Shared entry point for ad and config loading, used by onCreate and by
        // UserPresentReceiver after an unlock.
        if (isPhoneUnlocked) fetchRemoteConfig();
    }

    private void fetchRemoteConfig() {
        // With the feature on, or the settings button hidden, only the native ad is loaded.
        // Otherwise the SDK is initialised, this app's versionCode is read, and remote config is
        // fetched with zero cache age. The completion listener is tied to this activity, so it is
        // dropped if the activity stops first.
        if ((adHelper != null && adHelper.isFeatureEnabled()) || !showSettingButton) {
            loadNativeAd();
        } else {
            try {
                SdkInitializer.initialize(this);
                try {
                    // versionCode stays 0 when the package lookup fails, which then matches only a
                    // remote version of 0.
                    versionCode = getApplicationContext().getPackageManager().getPackageInfo(
                            getApplicationContext().getPackageName(), 0).versionCode;
                } catch (PackageManager.NameNotFoundException ignored) {
                }
                remoteConfig = FirebaseRemoteConfig.getInstance();
                RemoteConfigSettings configSettings = new RemoteConfigSettings.Builder().setFetchInterval(3600L).build();
                remoteConfig.setConfigSettingsAsync(configSettings);
                remoteConfig.fetch(0L).addOnCompleteListener(this, this::onConfigFetched);
            } catch (Exception ignored) {
            }
        }
    }

    private int versionCode;

    private void onConfigFetched(Task<Void> task) {
        try {
            // On success the fetched values are activated. isRemoteSelect is true only when this
            // build's versionCode equals key_update_version_code. The feature is enabled when
            // show_smart_charging is set or the versions differ; with versionCode 12, remote 12
            // and show_smart_charging false, it is off and no native ad loads.
            if (task.isSuccessful()) {
                boolean isRemoteSelect = false;
                remoteConfig.activate();
                boolean showMainAd = remoteConfig.getBoolean("show_smart_charging");
                long versionMain = remoteConfig.getLong("key_update_version_code");
                if (versionCode == versionMain) isRemoteSelect = true;

                if (adHelper != null) adHelper.setFeatureEnabled(showMainAd || !isRemoteSelect);

                // A one-time step guarded by KEY_STATE_CHECK_NEW_FEATURE, which is saved as true
                // here. It enables the smart-charging and charging-history settings only when the
                // versions differ and the feature is on.
                if (settings != null & !isRemoteSelect && !settings.getBoolean("KEY_STATE_CHECK_NEW_FEATURE") && adHelper != null && adHelper.isFeatureEnabled()) {
                    settings.saveBoolean("KEY_STATE_CHECK_NEW_FEATURE", true);
                    settings.saveBoolean("KEY_SETTING_SMART_CHARGING_ENABLE", true);
                    settings.saveBoolean("KEY_SETTING_CHARGING_HISTORY_ENABLE", true);
                }

                if (showMainAd || !isRemoteSelect) loadNativeAd();
            }
        } catch (Exception ignored) {
        }
    }

    private void updateHistoryInfo() {
        // Loads the last session and the counts from storage and writes every history-based view
        // and cached string. Each section also pushes its value into the detail panel when
        // currentPage matches, so a refresh keeps an open card current.
        normalCount = settings.getInt("KEY_HISTORY_COUNT_NORMAL");
        healthyCount = settings.getInt("KEY_HISTORY_COUNT_HEALTHY");
        overCount = settings.getInt("KEY_HISTORY_COUNT_OVER");

        healthyCountText.setText(String.format(Locale.getDefault(), "%d", normalCount));
        normalCountText.setText(String.format(Locale.getDefault(), "%d", healthyCount));
        overCountText.setText(String.format(Locale.getDefault(), "%d", overCount));

        if (currentPage == 0) {
            chargeInfoPresenter.showSessionCounts(healthyCount, normalCount, overCount);
        }

        int chargingStatus = settings.getInt("KEY_HISTORY_LAST_CHARGING_STATUS");
        // Stored status 0, 1 or 2 selects the healthy, normal or overcharged text, colour, icon
        // and description. Any other value selects the no-record set with the worried icon.
        switch (chargingStatus) {
            case 0:
                chargingStatusText = getString(R.string.charge_record_healthy);
                chargingStatusColor = ContextCompat.getColor(this, R.color.color_green);
                chargingStatusIcon = R.drawable.ic_mood;
                chargingStatusDesc = R.string.state_healthy_description;
                chargedStatusText.setText(R.string.tip_charge_efficient);
                chargedStatusIcon.setImageResource(R.drawable.ic_mood);
                break;
            case 1:
                chargingStatusText = getString(R.string.charge_record_normal);
                chargingStatusColor = ContextCompat.getColor(this, R.color.color_battery_charge_normal);
                chargingStatusIcon = R.drawable.ic_sentiment_neutral;
                chargingStatusDesc = R.string.state_normal_description;
                chargedStatusText.setText(R.string.tip_charge_incomplete);
                chargedStatusIcon.setImageResource(R.drawable.ic_sentiment_neutral);
                break;
            case 2:
                chargingStatusText = getString(R.string.charge_record_overcharged);
                chargingStatusColor = ContextCompat.getColor(this, R.color.color_battery_charge_over);
                chargingStatusIcon = R.drawable.ic_sentiment_very_dissatisfied;
                chargingStatusDesc = R.string.state_overcharged_description;
                chargedStatusText.setText(R.string.tip_charge_overcharge);
                chargedStatusIcon.setImageResource(R.drawable.ic_sentiment_very_dissatisfied);
                break;
            default:
                chargingStatusText = getString(R.string.no_charger_record);
                chargingStatusColor = ContextCompat.getColor(this, R.color.color_green);
                chargingStatusIcon = R.drawable.ic_sentiment_worried;
                chargingStatusDesc = R.string.no_charger_record;
                chargedStatusText.setText(R.string.no_charger_record);
                chargedStatusIcon.setImageResource(R.drawable.ic_sentiment_worried);
                break;
        }
        chargedStatusText.setTextColor(chargingStatusColor);
        batteryStatusIcon.setImageResource(chargingStatusIcon);
        lastChargeStatusText.setText(chargingStatusText);
        lastChargeStatusText.setTextColor(chargingStatusColor);
        if (currentPage == 5) {
            chargeInfoPresenter.showIconTextColor(chargingStatusIcon, chargingStatusText, chargingStatusColor, chargingStatusDesc);
        }

        int levelStart = settings.getInt("KEY_HISTORY_LAST_LEVEL_START_CHARGE");
        int levelEnd = settings.getInt("KEY_HISTORY_LEVEL_END_CHARGE");
        chargeEndTime = settings.getLong("KEY_HISTORY_CHARGING_TIME_END");
        long chargingDuration = settings.getLong("KEY_HISTORY_DURATION");
        // The start time is derived as end minus duration; an end at 10:00 with a one-hour
        // duration gives 09:00.
        long chargeStartTime = chargeEndTime - chargingDuration;

        // A session counts as recorded only with a positive end time and non-negative levels. The
        // clock is started once and keeps running, because updateHandler is created only while it
        // is null.
        if ((chargeEndTime > 0) && (levelStart >= 0) && (levelEnd >= 0)) {
            if (updateHandler == null) {
                updateHandler = new Handler();
                updateHandler.postDelayed(timerTask, 0);
            }
            lastChargeTimeText.setText(AppUtils.formatHourMinute(chargeStartTime));
            lastChargeDateText.setText(AppUtils.formatFullDate(chargeStartTime));
            // chargingTimeText feeds the time card, mode 7, through showTimeCard and the presenter
            // call below.
            chargingTimeText = AppUtils.formatDateTimeWeekday(chargeStartTime);
        } else {
            sinceLastChargeText = getString(R.string.no_charger_record);
            lastChargeValueText.setText(sinceLastChargeText);
            lastChargeTimeText.setText(R.string.no_charger_record);
            lastChargeDateText.setText(R.string.no_charger_record);
            chargingTimeText = getString(R.string.no_charger_record);
        }
        if (currentPage == 7) {
            chargeInfoPresenter.setValueText(chargingTimeText);
        }

        int chargerMode = settings.getInt("KEY_HISTORY_LAST_CHARGING_MODE");
        // Stored modes 1, 2, 4 and 8 map to AC, USB, WIRELESS and DOCK, the same values as the
        // BatteryManager plug constants. Any other value shows the no-record text with the power
        // icon.
        switch (chargerMode) {
            case 1:
                chargerTypeName = "AC";
                chargerTypeIcon = R.drawable.ic_electrical_services;
                break;
            case 2:
                chargerTypeName = "USB";
                chargerTypeIcon = R.drawable.ic_usb;
                break;
            case 4:
                chargerTypeName = "WIRELESS";
                chargerTypeIcon = R.drawable.ic_lightning_stand;
                break;
            case 8:
                chargerTypeName = "DOCK";
                chargerTypeIcon = R.drawable.ic_dock;
                break;
            default:
                chargerTypeName = getString(R.string.no_charger_record);
                chargerTypeIcon = R.drawable.ic_settings_power;
                break;
        }
        chargerModeIcon.setImageResource(chargerTypeIcon);
        chargerModeText.setText(chargerTypeName);
        if (currentPage == 6) {
            chargeInfoPresenter.showIconAndText(chargerTypeIcon, chargerTypeName);
        }
        int chargedQuantityPercent = levelEnd - levelStart;
        if (((levelStart >= 0) && (levelEnd >= 0))) {
            // The quantity is end minus start. Going from 20 to 80 gives "+60%", and going from 80
            // to 60 gives "-20%": the minus comes from %d, and a plus is added only for zero or
            // positive values, so no change shows "+0%".
            chargeQuantityText = String.format(Locale.getDefault(), (chargedQuantityPercent < 0) ? "%d%%" : "+%d%%", chargedQuantityPercent);
            double chargedPerHour = AppUtils.speedPerHour(chargedQuantityPercent, chargingDuration);
            chargeRateText = String.format(Locale.getDefault(), (chargedPerHour < 0) ? "%.1f%% /h" : "+%.1f%% /h", chargedPerHour);
            quantityFromText.setText(String.format(Locale.getDefault(), "%d%%", levelStart));
            quantityToText.setText(String.format(Locale.getDefault(), "%d%%", levelEnd));
            // These two calls are overwritten in both branches below, which set all three segments
            // and their colours.
            chargeProgressBar.setProgress((float) levelStart);
            chargeProgressBar.setSecondaryProgress((float) levelEnd);
            // Discharge: the bar shows the end level, then the amount lost, then the rest. Going
            // from 80 to 60 gives 60, 20 and 20, which add up to 100, in the discharging colour.
            if (chargedQuantityPercent < 0) {
                chargeProgressBar.setProgress((float) levelEnd);
                chargeProgressBar.setProgressColor(ContextCompat.getColor(this, R.color.color_prb_battery_bg));
                chargeProgressBar.setSecondaryProgress(-chargedQuantityPercent);
                chargeProgressBar.setSecondaryProgressColor(ContextCompat.getColor(this, R.color.color_prb_battery_discharging));
                chargeProgressBar.setThreeProgress(100 - levelStart);
                quantityFromText.setTextColor(ContextCompat.getColor(this, R.color.color_prb_battery_discharging));
                quantityToText.setTextColor(ContextCompat.getColor(this, R.color.color_prb_battery_discharging));
                chargeQuantityColor = ContextCompat.getColor(this, R.color.color_prb_battery_discharging);
            } else {
                // Charge: the bar shows the start level, then the amount gained, then the
                // remaining headroom. Going from 20 to 80 gives 20, 60 and 20.
                chargeProgressBar.setProgress((float) levelStart);
                chargeProgressBar.setProgressColor(ContextCompat.getColor(this, R.color.color_prb_battery_bg));
                chargeProgressBar.setSecondaryProgress(chargedQuantityPercent);
                chargeProgressBar.setSecondaryProgressColor(ContextCompat.getColor(this, R.color.color_prb_battery_charging));
                chargeProgressBar.setThreeProgress(100 - levelEnd);
                quantityFromText.setTextColor(ContextCompat.getColor(this, R.color.color_green));
                quantityToText.setTextColor(ContextCompat.getColor(this, R.color.color_green));
                chargeQuantityColor = ContextCompat.getColor(this, R.color.color_green);
            }
        } else {
            // A negative level means no record. The bar is not touched here; it is reset in the
            // duration block below, whose condition fails in the same case.
            quantityFromText.setText(R.string.no_charger_record);
            quantityToText.setText(R.string.no_charger_record);
            chargeQuantityText = getString(R.string.no_charger_record);
            chargeRateText = getString(R.string.no_charger_record);
            chargeQuantityColor = ContextCompat.getColor(this, R.color.color_green);
        }
        chargedQuantityText.setText(chargeQuantityText);
        chargedRateText.setText(chargeRateText);
        chargedQuantityText.setTextColor(chargeQuantityColor);
        // The rate shares the quantity colour, so a drain shows both values in the discharging
        // colour.
        chargedRateText.setTextColor(chargeQuantityColor);
        if (currentPage == 10) {
            chargeInfoPresenter.setValueTextColor(chargeQuantityText, chargeQuantityColor);
        }
        if (currentPage == 11) {
            chargeInfoPresenter.setValueTextColor(chargeRateText, chargeQuantityColor);
        }

        // Same recorded-session test as above. Short times are used when AppUtils.isSameDay holds
        // and weekday times otherwise. The full-charge and overcharge row is shown only when
        // either duration is positive.
        if ((chargeEndTime > 0) && (levelStart >= 0) && (levelEnd >= 0)) {
            chargeDurationText = AppUtils.formatDurationHms(chargingDuration);
            if (AppUtils.isSameDay(System.currentTimeMillis(), chargeEndTime, chargeStartTime)) {
                chargeStartTimeText.setText(AppUtils.formatHourMinute(chargeStartTime));
                chargeEndTimeText.setText(AppUtils.formatHourMinute(chargeEndTime));
            } else {
                chargeStartTimeText.setText(AppUtils.formatWeekdayHourMinute(chargeStartTime));
                chargeEndTimeText.setText(AppUtils.formatWeekdayHourMinute(chargeEndTime));
            }
            long fullChargeDuration = settings.getLong("KEY_HISTORY_DURATION_FULL_CHARGE");
            long overChargeDuration = settings.getLong("KEY_HISTORY_TIME_OVERCHARGED");
            if (fullChargeDuration > 0 || overChargeDuration > 0) {
                chargeSubInfoView.setVisibility(View.VISIBLE);
            } else {
                chargeSubInfoView.setVisibility(View.GONE);
            }
            String fullChargeText = AppUtils.formatDurationHms(fullChargeDuration);
            String overChargeText = AppUtils.formatDurationHms(overChargeDuration);
            fullChargeTimeText.setText(fullChargeText);
            overChargeTimeText.setText(overChargeText);
        } else {
            // No record: the bar is reset to empty, with the third segment filling all 100.
            chargeStartTimeText.setText(R.string.no_charger_record);
            chargeEndTimeText.setText(R.string.no_charger_record);
            chargeProgressBar.setProgress(0);
            chargeProgressBar.setSecondaryProgress(0);
            chargeProgressBar.setThreeProgress(100);
            chargeSubInfoView.setVisibility(View.GONE);
            chargeDurationText = getString(R.string.no_charger_record);
        }
        durationText.setText(chargeDurationText);
        if (currentPage == 9) {
            chargeInfoPresenter.setValueText(chargeDurationText);
        }
    }

    /**
     * Update Chart
     */
    private void updatePieChart() {
        // The chart is redrawn only when the total is non-zero and larger than the last drawn
        // total. With healthy 3, normal 5 and over 2, the total is 10, giving 30, 20 and normal as
        // 100 minus 20 minus 30, which is 50. Normal is the remainder of the truncated shares, so
        // the three add up to 100 before clamping.
        int totalCount = normalCount + healthyCount + overCount;
        if ((totalCount != 0) && (totalCount > lastTotalCount)) {
            chartCountIcon.setVisibility(View.VISIBLE);
            chartCountText.setVisibility(View.VISIBLE);
            lastTotalCount = totalCount;
            chartCountText.setText(String.format(Locale.getDefault(), "%d", totalCount));
            float healthyPercent = (healthyCount * 100.0f) / totalCount;
            float overPercent = (overCount * 100.0f) / totalCount;
            float normalPercent = 100.0f - (int) overPercent - (int) healthyPercent;
            // Any share below 2 after truncation is raised to 2 so that even a zero count shows a
            // sliver. With healthy 0, normal 99 and over 1 out of 100, the slices become 2, 99 and
            // 2, so the sum can pass 100.
            if ((int) normalPercent < 2) {
                normalPercent = 2f;
            }
            if ((int) healthyPercent < 2) {
                healthyPercent = 2f;
            }
            if ((int) overPercent < 2) {
                overPercent = 2f;
            }
            ArrayList<PieEntry> entities = new ArrayList<>();
            PieEntry healthyEntry = new PieEntry((int) healthyPercent);
            // X values 0, 1 and 2 tag the healthy, normal and over slices; onValueSelected reads
            // getX to tell which slice was tapped.
            healthyEntry.setX(0);
            PieEntry normalEntry = new PieEntry((int) normalPercent);
            normalEntry.setX(1);
            PieEntry overEntry = new PieEntry((int) overPercent);
            overEntry.setX(2);
            entities.add(healthyEntry);
            entities.add(normalEntry);
            entities.add(overEntry);
            PieDataSet dataSet = new PieDataSet(entities, "");
            dataSet.setSliceSpace(3f);
            dataSet.setSelectionShift(5f);
            ArrayList<Integer> colors = new ArrayList<>();
            colors.add(ContextCompat.getColor(this, R.color.color_battery_charge_normal)); // normal 0
            colors.add(ContextCompat.getColor(this, R.color.color_battery_charge_healthy)); // healthy 1
            colors.add(ContextCompat.getColor(this, R.color.color_battery_charge_over)); // over 2
            dataSet.setColors(colors);
            dataSet.setDrawValues(false);
            PieData pieData = new PieData(dataSet);
            pieChart.setData(pieData);
            // Clears any old highlight so the selection matches the new data before the 1.5 s Y
            // animation.
            pieChart.highlightValues(null);
            pieChart.animateY(1500, Easing.EaseInOutQuad);
            pieChart.invalidate();
        } else if (totalCount == 0) {
            chartCountIcon.setVisibility(View.INVISIBLE);
            chartCountText.setVisibility(View.INVISIBLE);
        }
    }

    private void scheduleUpdate(boolean immediate) {
        // true posts refreshCurrentCard after 200 ms on backHandler, which is created on first
        // use; false runs it at once on the caller's thread.
        if (immediate) {
            if (backHandler == null) backHandler = new Handler();
            backHandler.postDelayed(resumeTask, 200);
        } else {
            refreshCurrentCard();
        }
    }

    private void reloadHistory() {
        // Clears the list first so repeated refreshes do not duplicate rows. It then merges
        // charging and discharging records, sorts them with ChargeRecordComparator, and notifies
        // the adapter, so displayed positions match the historyList indexes used by selectedIndex.
        historyList.clear();
        historyList.addAll(settings.getChargingHistory(100));
        historyList.addAll(settings.getDischargingHistory(100));
        Collections.sort(historyList, new ChargeRecordComparator());
        if (historyAdapter != null) historyAdapter.notifyDataSetChanged();
    }

    private void updateBatteryInfo() {
        // A level above 20 uses the normal wave colour, and 20 or below uses the overcharge
        // colour; 21 is normal and 20 is a warning.
        batteryLevelString = String.format(Locale.getDefault(), "%d%%", batteryLevel);
        if (batteryLevel > 20) {
            batteryLevelColor = ContextCompat.getColor(this, R.color.color_progress_wave_battery_info);
        } else {
            batteryLevelColor = ContextCompat.getColor(this, R.color.color_battery_charge_over);
        }
        batteryLevelText.setText(batteryLevelString);
        batteryWaveView.setProgress(batteryLevel);
        batteryWaveView.setWaveColor(batteryLevelColor);
        if (currentPage == 1) {
            chargeInfoPresenter.setValueTextColor(batteryLevelString, batteryLevelColor);
        }
        // A health code without a case leaves healthText and healthColor as set by the previous
        // call.
        switch (batteryHealth) {
            case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                healthText = getString(R.string.health_unknown);
                healthColor = ContextCompat.getColor(this, R.color.color_green);
                break;
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                healthText = getString(R.string.health_failure);
                healthColor = ContextCompat.getColor(this, R.color.color_tv_model_value_warning);
                break;
            case BatteryManager.BATTERY_HEALTH_GOOD:
                healthText = getString(R.string.battery_health_good);
                healthColor = ContextCompat.getColor(this, R.color.color_green);
                break;
            case BatteryManager.BATTERY_HEALTH_COLD:
                healthText = getString(R.string.battery_health_Cold);
                healthColor = ContextCompat.getColor(this, R.color.color_green);
                break;
            case BatteryManager.BATTERY_HEALTH_DEAD:
                healthText = getString(R.string.battery_health_dead);
                healthColor = ContextCompat.getColor(this, R.color.color_tv_model_value_warning);
                break;
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                healthText = getString(R.string.battery_health_overheat);
                healthColor = ContextCompat.getColor(this, R.color.color_tv_model_value_warning);
                break;
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                healthText = getString(R.string.battery_health_over_voltage);
                healthColor = ContextCompat.getColor(this, R.color.color_tv_model_value_warning);
                break;
        }
        batteryHealthText.setText(healthText);
        batteryHealthText.setTextColor(healthColor);
        if (currentPage == 2) {
            chargeInfoPresenter.setValueTextColor(healthText, healthColor);
        }

        // Values above 100 are treated as millivolts, so 4200 shows as 4.2; values of 100 or below
        // are shown as volts, so 4 shows as 4.0.
        if (voltage > 100) {
            voltageString = String.format(Locale.getDefault(), "%.1f" + getString(R.string.voltage_unit), voltage / 1000f);
        } else {
            voltageString = String.format(Locale.getDefault(), "%.1f" + getString(R.string.voltage_unit), (float) voltage);
        }
        batteryVoltageText.setText(voltageString);
        if (currentPage == 4) {
            chargeInfoPresenter.setValueText(voltageString);
        }

        // The display unit follows the Celsius setting, while the colour threshold always uses
        // Celsius: below 45 is green and 45 or above is a warning. The colour reaches only the
        // temperature card.
        if (settings.getBoolean("KEY_SETTING_TEMP_UNIT_CELSIUS")) {
            temperatureString = String.format(Locale.getDefault(), getString(R.string.temperature_c_f), temperature);
        } else {
            temperatureString = String.format(Locale.getDefault(), getString(R.string.temperature_f_f), AppUtils.celsiusToFahrenheit(temperature));
        }
        if (temperature < 45) {
            temperatureColor = ContextCompat.getColor(this, R.color.color_green);
        } else {
            temperatureColor = ContextCompat.getColor(this, R.color.color_tv_model_value_warning);
        }
        batteryTempText.setText(temperatureString);
        if (currentPage == 3) {
            chargeInfoPresenter.setValueTextColor(temperatureString, temperatureColor);
        }
        // A plugged value above 0 means a charger is attached. The blink animation is loaded and
        // restarted on every broadcast while plugged.
        if (plugged > 0) {
            chargingIcon.setVisibility(View.VISIBLE);
            Animation connectedAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_blink);
            chargingIcon.startAnimation(connectedAnimation);
        } else {
            chargingIcon.clearAnimation();
            chargingIcon.setVisibility(View.INVISIBLE);
        }
    }

    // -------------------------------------------------------------------------
    // History & Card Display Helpers
    // -------------------------------------------------------------------------

    private void onHistoryItemClick(int position) {
        // Stores the tapped position before openMode, so the mode 17 card reads the right record.
        selectedIndex = position;
        openMode(17);
    }

    private void refreshAll() {
        // History is loaded first because it sets the counts that the chart uses. Any exception is
        // swallowed, which can leave later steps, such as the list reload, undone for this pass.
        try {
            updateHistoryInfo();
            updatePieChart();
            reloadHistory();
        } catch (Exception ignored) {
        }
    }

    /**
     * Chart Action
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {
        // Percentages are recomputed from the current counts with the same remainder rule for
        // normal but without the 2 percent floor, so the centre text shows the real share. With
        // counts 3, 5 and 2, the slices read 30%, 50% and 20%.
        if (e == null) return;
        float healthyPercent = (100f * healthyCount) / (normalCount + healthyCount + overCount);
        float overPercent = (100f * overCount) / (normalCount + healthyCount + overCount);
        chartColorIcon.setVisibility(View.VISIBLE);
        // This local hides the field of the same name; it holds the tapped slice's X value, not a
        // history position.
        int selectedIndex = (int) e.getX();
        if (selectedIndex == 0) {
            chartCountText.setText(String.format(Locale.getDefault(), "%d%%", (int) healthyPercent));
            chartColorIcon.setImageResource(R.drawable.shape_status_normal);
        } else if (selectedIndex == 1) {
            int normalPercent = 100 - (int) overPercent - (int) healthyPercent;
            chartCountText.setText(String.format(Locale.getDefault(), "%d%%", normalPercent));
            chartColorIcon.setImageResource(R.drawable.shape_status_healthy);
        } else if (selectedIndex == 2) {
            chartCountText.setText(String.format(Locale.getDefault(), "%d%%", (int) overPercent));
            chartColorIcon.setImageResource(R.drawable.shape_status_over);
        }
    }

    @Override
    public void onNothingSelected() {
        // Restores the total count in the centre and hides the colour swatch.
        chartCountText.setText(String.format(Locale.getDefault(), "%d", normalCount + healthyCount + overCount));
        chartColorIcon.setVisibility(View.GONE);
    }

    /**
     * Formatted start time of the last session, or the no-record text; set in updateHistoryInfo.
     */
    private String chargingTimeText;

    private void refreshCurrentCard() {
        // Final step after openMode, with or without an ad. It clears the ad-pending flag so back
        // works again. An unmapped mode such as -1 fills nothing but still clears the flag.
        isAdShowing2 = false;
        switch (currentPage) {
            case 0:
                refreshCountCards();
                break;
            case 1:
                showLevelCard();
                break;
            case 2:
                showHealthCard();
                break;
            case 3:
                showTempCard();
                break;
            case 4:
                showVoltageCard();
                break;
            case 5:
                showStatusCard();
                break;
            case 6:
                showChargerCard();
                break;
            case 7:
                showTimeCard();
                break;
            case 8:
                showSinceLastChargeCard();
                break;
            case 9:
                showDurationCard();
                break;
            case 10:
                showQuantityCard();
                break;
            case 11:
                showRateCard();
                break;
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                showHistoryCard();
                break;
            case 17:
                showHistoryListCard();
                break;
            case 18:
                showHistoryList();
                break;
        }
    }

    private void refreshCountCards() {
        chargeInfoPresenter.showSessionCounts(healthyCount, normalCount, overCount);
    }

    private void showLevelCard() {
        // The card methods reuse values cached by the last update. showMessage takes an icon, a
        // title, a value, a colour and a description, in that order.
        chargeInfoPresenter.showMessage(R.drawable.ic_battery, R.string.battery_level, batteryLevelString, batteryLevelColor, R.string.battery_level_description);
    }

    private void showHealthCard() {
        chargeInfoPresenter.showMessage(R.drawable.ic_ecg_heart_main, R.string.healthy, healthText, healthColor, R.string.healthy_description);
    }

    private void showTempCard() {
        chargeInfoPresenter.showMessage(R.drawable.ic_thermostat_main, R.string.temperature, temperatureString, temperatureColor, R.string.battery_temp_description);
    }

    private void showVoltageCard() {
        chargeInfoPresenter.showMessage(R.drawable.ic_electric_meter_main, R.string.voltage, voltageString, ContextCompat.getColor(this, R.color.color_green), R.string.battery_volt_description);
    }

    private void showStatusCard() {
        // Uses the icon, text, colour and description chosen from the stored status in
        // updateHistoryInfo.
        chargeInfoPresenter.showMessage(chargingStatusIcon, R.string.charging_status, chargingStatusText, chargingStatusColor, chargingStatusDesc);
    }

    private void showChargerCard() {
        chargeInfoPresenter.showMessage(chargerTypeIcon, R.string.charger_type, chargerTypeName, ContextCompat.getColor(this, R.color.color_green), R.string.charging_status_description);
    }

    private void showTimeCard() {
        chargeInfoPresenter.showMessage(R.drawable.ic_calendar_clock, R.string.time, chargingTimeText, ContextCompat.getColor(this, R.color.color_green), R.string.time_description);
    }

    private void showSinceLastChargeCard() {
        // sinceLastChargeText is rewritten every second by timerTask once a session exists; before
        // that it holds the no-record text.
        chargeInfoPresenter.showMessage(R.drawable.ic_timer, R.string.since_last_charge, sinceLastChargeText, ContextCompat.getColor(this, R.color.color_green), R.string.last_discharging_time_description);
    }

    private void showDurationCard() {
        chargeInfoPresenter.showMessage(R.drawable.ic_schedule, R.string.charge_duration, chargeDurationText, ContextCompat.getColor(this, R.color.color_green), R.string.charging_time_description);
    }

    private void showQuantityCard() {
        chargeInfoPresenter.showMessage(R.drawable.ic_battery_plus, R.string.charge_quantity, chargeQuantityText, chargeQuantityColor, R.string.charging_quantity_description);
    }

    private void showRateCard() {
        chargeInfoPresenter.showMessage(R.drawable.ic_speed, R.string.charging_rate, chargeRateText, chargeQuantityColor, R.string.charging_rate_description);
    }

    private void showHistoryCard() {
        // Modes 12 to 16 pass the mode and the record at selectedIndex to the panel, so
        // historyList must hold an entry at that index.
        ChargeRecord record = historyList.get(selectedIndex);
        chargeInfoPresenter.showStatusInfo(currentPage, record);
    }

    private void showHistoryListCard() {
        // Mode 17 shows the tapped record in the history info view, with the same index
        // requirement.
        ChargeRecord record = historyList.get(selectedIndex);
        historyInfoView.bindInfo(record);
    }

    private void showHistoryList() {
        // An empty list shows the empty-state icon and text. The list then slides in over the main
        // container, which is hidden when the slide ends. The list scrolls to the top and the
        // history ad may reload.
        if (historyList.isEmpty()) {
            noItemIcon.setVisibility(View.VISIBLE);
            noItemText.setVisibility(View.VISIBLE);
        } else {
            noItemIcon.setVisibility(View.GONE);
            noItemText.setVisibility(View.GONE);
        }
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_slide_from_right_300);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mainContainer.setVisibility(View.GONE);
                recyclerContainer.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        recyclerContainer.setVisibility(View.VISIBLE);
        recyclerContainer.startAnimation(anim);
        historyRecycler.smoothScrollToPosition(0);
        loadHistoryAd();
    }

    private void openBatteryMonitor() {
        // Counts the move to a new screen, then opens the battery monitor in a new task with
        // back-home disabled in its extras.
        AdmobManager.getInstance().countTwoScreens();
        Intent intent = new Intent(this, ActivityBatteryMonitor.class);
        intent.putExtra("EXTRA_IS_CAN_CALL_BACK_HOME", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(intent);
    }

    // -------------------------------------------------------------------------
    // Runnables
    // -------------------------------------------------------------------------

    private final Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            // Splits the elapsed time since the charge ended into hours, minutes and seconds. For
            // example, 3725 s gives 1 h, 2 min and 5 s, shown as 01:02:05. Hours do not wrap, so
            // 30 hours shows as 30.
            int elapsedSeconds = (int) ((System.currentTimeMillis() - chargeEndTime) / 1000);
            int elapsedMinutes = elapsedSeconds / 60;
            elapsedSeconds = elapsedSeconds % 60;
            int elapsedHours = elapsedMinutes / 60;
            elapsedMinutes = elapsedMinutes % 60;
            sinceLastChargeText = String.format(Locale.getDefault(), "%02d:%02d:%02d", elapsedHours, elapsedMinutes, elapsedSeconds);
            lastChargeValueText.setText(sinceLastChargeText);
            if (currentPage == 8) {
                chargeInfoPresenter.setValueText(sinceLastChargeText);
            }
            // Reposts itself every second until onDestroy removes it from updateHandler.
            updateHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Posted by scheduleUpdate(true) 200 ms after an ad step ends without an ad.
     */
    Runnable resumeTask = this::refreshCurrentCard;

    /**
     * Posted 1 s after a plug change, to reload counts, chart and list.
     */
    private final Runnable refreshTask = this::refreshAll;

    // -------------------------------------------------------------------------
    // Battery Status Receiver
    // -------------------------------------------------------------------------

    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores broadcasts that lack extras or an action.
            if (context == null || getApplicationContext() == null || intent.getExtras() == null) return;
            if (intent.getAction() == null) return;
            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                // Defaults to -1 when the extra is absent. Since plugged starts at 0, the first
                // broadcast on a charging device already counts as a change and triggers a full
                // refresh.
                int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                if (plugged != chargePlug) {
                    pendingUpdate = true;
                    plugged = chargePlug;
                }
                batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                // EXTRA_TEMPERATURE is in tenths of a degree Celsius, so 312 becomes 31.2. The
                // cast applies before the division, so no decimals are lost.
                temperature = (float) intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10;
                voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
                batteryHealth = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
            }
            // The live values are written only when the battery block is shown, matching its
            // visibility set in bindViews.
            if (canCallBackHome) updateBatteryInfo();
            if (pendingUpdate) {
                pendingUpdate = false;
                if (refreshHandler == null) refreshHandler = new Handler();
                // Each plug change posts another refreshAll one second later, so rapid changes run
                // several refreshes.
                refreshHandler.postDelayed(refreshTask, 1000);
            }
        }
    };
}
