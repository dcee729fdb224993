/*
 * Runs a live battery monitor screen. After a scanning animation ends, it registers for battery
 * broadcasts, reads BatteryManager properties and fills text views, two arc gauges and three
 * rolling 30-point line charts for temperature, voltage and current average. A task that ticks
 * once a second turns session counters stored in BatteryDatabase into elapsed, screen-on and
 * screen-off times and per-hour rates. Tapping a card sets cardType, may show an interstitial,
 * then runCardRefresh opens the matching detail panel; later readings push fresh values into that
 * panel while cardType still matches. exitState gates back navigation: 0 while scanning, 1 while
 * monitoring, 2 after the results screen.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging.battery;

import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.telridex.ResultsPanel;

import app.util.AppConstants;
import app.util.AppDialogs;
import app.util.AppUtils;
import app.util.BatteryTimeEstimator;
import app.util.CpuInfo;
import app.util.FontManager;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.RenderMode;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.safedk.android.utils.Logger;

import ads.BaseAdActivity;

import ads2.AdmobManager;
import ads2.AppOpenManager;

import app.bellafen.BatteryDatabase;

import app.batteryhistory.HistoryInfoPanel;

import app.batteryinfo.BatteryInfoController;

import app.battery.usage.UsageDataListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;
import mirilio.phonecleaner.batterydoctor.fastcharging.SplashScreenActivity;
import mirilio.phonecleaner.batterydoctor.fastcharging.view.ArcProgress;
import mirilio.phonecleaner.batterydoctor.fastcharging.view.ProgressWaveView;

import model.UsageEntry;

/**
 * onCreate only binds views and starts the scan animation; helpers, charts and the battery
 * receiver are set up when that animation ends. The receiver is registered without a Handler and
 * every Handler is built on the main thread, so onReceive, the posted tasks and the click handlers
 * all share these fields on one thread.
 */
public class ActivityBatteryMonitor extends BaseAdActivity {
    private final String logTag = "BM_Monitor";
    /**
     * Screen-on part of the session level change: the total level delta minus the level used with
     * the screen off.
     */
    private int levelUsedTotal;
    /**
     * Holds a capacity difference in mAh, not a time: the session capacity delta minus the
     * capacity used with the screen off.
     */
    private long timeUsedTotal;
    /**
     * Per-hour rates over screen-on time for levelUsedTotal and timeUsedTotal, recomputed on every
     * tick of updateTask.
     */
    private double estimatedRate, capacityRate;
    private LottieAnimationView batteryScanningAnim;
    private ProgressWaveView pbBatteryProgressBar;

    private View subViewBatteryScanning, subViewBatteryMonitor;
    private TextView levelText, timeText, timeLeftText, chargingTypeText;
    private TextView healthText, voltText, tempText, chargingStatusText;
    private ImageView chargingIcon, chargingStatusIcon;

    private TextView chronometer, screenOnText, screenOffValueText, usedText, usedValueText;
    private ImageView usedIcon;
    /**
     * Screen-off and idle totals, re-read from BatteryDatabase on every tick and handed to the
     * detail panels as they are.
     */
    private long timeScreenOff, timeIdle, capacityIdle;
    /**
     * Stays 0 until bindViews reads it. readBatteryProperties uses it as a fallback for the charge
     * counter, and updateCurrentHistory uses it for the capacity percentage.
     */
    private double designCapacity = 0;
    private int levelIdle;

    private TextView statusText, maxPowerText, averageStatusText, capacityValueText;
    private TextView chargeCountText, timeStatusText, typeValueText;
    private ImageView statusIcon;
    private TextView enteringMaxText, dischargingMaxText, scanningText;
    private TextView currentMaxText, currentMinText, voltMaxText, voltMinText, tempMinText, tempMaxText;
    private TextView chargingSpeedLabel, speedValueText;
    private ArcProgress capacityArc, currentArc;

    private LineChart tempChart, voltChart, currentChart;
    private LineData voltLineData, tempLineData, currentLineData;

    private long startTime;
    /**
     * chargeCounter is in mAh, and currentAverage and currentNow are in mA once
     * readBatteryProperties has normalized units and sign. chargeTimeRemaining stays -1 unless the
     * platform is API 28 or later.
     */
    private long chargeCounter = 0, currentAverage = 0, currentNow = 0, chargeTimeRemaining = -1;
    private AppDialogs dialogs;
    private ResultsPanel resultsPanel;
    /**
     * useCelsius only changes how temperatures are shown; stored temperatures stay in °C.
     * canGoHome decides whether finishWithSplash opens the splash screen before finishing.
     */
    private boolean useCelsius = true, canGoHome = true;
    /**
     * 0 while the scan animation plays, 1 once monitoring is shown, 2 after the results screen;
     * tryExit branches on it.
     */
    public int exitState = 0;
    private FontManager uiHelper;
    /**
     * Each Handler is created lazily on first use. onDestroy removes its pending task and nulls
     * it.
     */
    private Handler chartHandler, updateHandler, statusHandler, clearHandler, delayHandler, fadeHandler;
    private BatteryTimeEstimator capacityEstimator;
    private HistoryInfoPanel historyPanel;
    /**
     * isOppositeValue flips the sign of the current readings. isInvertedDevice enables detection
     * of that flip. isMicroAmpUnit divides readings by 1000. The first and third flags start from
     * stored preferences.
     */
    boolean isOppositeValue = false;
    boolean isInvertedDevice = false;
    boolean isMicroAmpUnit = false;
    /**
     * plugged value seen on the previous readBatteryProperties call, and the number of
     * positive-current readings counted while unplugged; both feed the sign-flip detection.
     */
    private int previousPluggedState = -1;
    private int oppositeCounter = 0;
    private BatteryManager batteryManager;
    private BatteryDatabase prefs;

    private String cableCount = "";
    private int chargeStatusRes = 0;
    private BatteryInfoController batteryInfoController;

    private String timeString = "";

    private long capacityUsedScreenOff;

    /**
     * Screen-off per-hour rates: idleRate for level and chargeRatePercent for capacity, both
     * divided over timeScreenOff.
     */
    private double idleRate, chargeRatePercent;
    private String ratioText = "";

    private int screenOffLevelUsed;
    private String screenOffText = "";
    public int cardType = -1;
    private String screenOnValue = "";
    private int chargingLevelDelta;
    private long chargeCapacityDelta;
    private double averageDrain, screenOffCapacityRate;
    /**
     * isPlugged is true only on the broadcast where the plug state changed, not while a charger is
     * attached. needsRefresh and needsUpdate request a new time-left estimate. isPending hides the
     * estimate for one second. isScheduled is true while an interstitial decision is outstanding.
     */
    private boolean isPlugged, needsRefresh, needsUpdate, isPending, isScheduled;
    private View smartModeView;

    /**
     * Set once the scan animation has finished, so onStart re-registers the receiver only after
     * the first setup.
     */
    private boolean shouldMonitor;
    /**
     * Time of the last accepted card click, used for the 500 ms debounce in onCardClick.
     */
    private long lastClickTime;
    /**
     * Number of interstitials shown here. selectCardType compares it with a remote limit, and
     * startDelayedFinish passes a zero delay while it is 0.
     */
    private int showCount = 0;
    /**
     * Both start at -1 so the first broadcast counts as a change of plug state and of level.
     */
    private int previousPlugged = -1, previousLevel = -1;
    private String technology;
    /**
     * Extremes of the current series. styleCurrentAxis writes it, then createCurrentDataSet
     * overwrites it with the last-30 extremes.
     */
    private long[] currentRange;
    private String electricCurrentText;
    private int electricColor;
    private String powerText;
    private int powerColor;
    private String capacityText;
    private String levelString;
    private int levelColor;
    private String tempString;
    private int tempColor;
    private String voltString;
    private String healthString;
    private int healthColor;
    private String batteryStatusString;
    private int batteryStatusIcon;
    private String chargingStatusString;
    private int chargingStatusIconRes;
    private String currentAverageString;
    private int averageColor;
    /**
     * Capacity passed to BatteryTimeEstimator for the time-left estimate; filled in
     * readIntentExtras.
     */
    public double batteryCapacityMah = 0;

    /**
     * updateTask re-reads battery properties when tickCount is 0 and wraps it at tickLimit, so
     * properties are read once every five ticks, i.e. about every five seconds.
     */
    private int tickCount = 0;
    private final int tickLimit = 5;

    /**
     * Raw lists: voltageValues holds Float volts and currentValues holds Long mA. The
     * build*Entries methods cast to exactly these types, so other boxed types must not be added.
     */
    private final ArrayList voltageValues = new ArrayList();
    private final ArrayList currentValues = new ArrayList();

    public ActivityBatteryMonitor() {
    }

    /**
     * Pads the voltage list to 30 points with the current reading, then returns its last 30 as
     * entries. X is the absolute list index, so with 45 values the entries run from x=15 to x=44
     * and the chart scrolls as history grows.
     */
    private ArrayList buildVoltageEntries() {
        if (voltageValues.size() < 30) {
            for (int i = voltageValues.size(); i < 30; ) {
                // Readings above 100 are treated as millivolts, so 4213 is stored as 4.213 V and
                // 4.2 is kept as is.
                if (voltage > 100) {
                    voltageValues.add(voltage / 1000f);
                } else {
                    voltageValues.add(voltage);
                }
                ++i;
            }
        }
        ArrayList entries = new ArrayList();
        for (int i = voltageValues.size() - 30; i < voltageValues.size(); ++i) {
            entries.add(new BarEntry(i, ((Float) voltageValues.get(i)).floatValue()));
        }
        return entries;
    }

    /**
     * Builds a bare chart with no offsets, description, legend, right axis or touch handling, and
     * at most 30 visible x-values to match the 30-entry windows. The temperature and voltage
     * charts below use the same setup.
     */
    private void initCurrentChart() {
        currentChart = findViewById(R.id.real_time_current_average_chart);
        currentMaxText = findViewById(R.id.tv_current_average_max);
        currentMinText = findViewById(R.id.tv_current_average_min);

        uiHelper.applyProductSansRegular(currentMaxText);
        uiHelper.applyProductSansRegular(currentMinText);


        // Zero viewport offsets let the line fill the whole view. The min and max text views show
        // the range in place of axis labels.
        currentChart.setViewPortOffsets(0, 0, 0, 0);
        currentChart.setDescription(null);
        currentChart.getXAxis().setDrawLabels(false);
        currentChart.getXAxis().setDrawGridLines(false);
        currentChart.getAxisLeft().setDrawGridLines(true);
        currentChart.getAxisLeft().setDrawLabels(true);
        currentChart.getAxisRight().setEnabled(false);
        currentChart.getLegend().setEnabled(false);
        currentChart.setDrawGridBackground(false);
        currentChart.setTouchEnabled(false);
        currentChart.setNoDataText(getString(R.string.no_chart_data_available));
        currentChart.setVisibleXRangeMaximum(30);
        final XAxis xAxis = currentChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawLabels(false);
        xAxis.setDrawGridLines(false);
        xAxis.setAxisLineColor(ContextCompat.getColor(this, R.color.axis_line_color));
        xAxis.setTextColor(ContextCompat.getColor(this, R.color.axis_line_color));
    }

    private void initTempChart() {
        tempChart = findViewById(R.id.real_time_temp_chart);
        tempMaxText = findViewById(R.id.tv_temp_max);
        tempMinText = findViewById(R.id.tv_temp_min);

        uiHelper.applyProductSansRegular(tempMaxText);
        uiHelper.applyProductSansRegular(tempMinText);

        tempChart.setViewPortOffsets(0, 0, 0, 0);
        tempChart.setDescription(null);
        tempChart.getXAxis().setDrawLabels(false);
        tempChart.getXAxis().setDrawGridLines(false);
        tempChart.getAxisLeft().setDrawGridLines(true);
        tempChart.getAxisLeft().setDrawLabels(true);
        tempChart.getAxisRight().setEnabled(false);
        tempChart.getLegend().setEnabled(false);
        tempChart.setDrawGridBackground(false);
        tempChart.setTouchEnabled(false);
        tempChart.setNoDataText(getString(R.string.no_chart_data_available));
        tempChart.setVisibleXRangeMaximum(30);
        final XAxis xAxis = tempChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawLabels(false);
        xAxis.setDrawGridLines(false);
        xAxis.setAxisLineColor(ContextCompat.getColor(this, R.color.axis_line_color));
        xAxis.setTextColor(ContextCompat.getColor(this, R.color.axis_line_color));
    }

    private void initVoltChart() {
        voltChart = findViewById(R.id.real_time_volt_chart);
        voltMaxText = findViewById(R.id.tv_volt_max);
        voltMinText = findViewById(R.id.tv_volt_min);

        uiHelper.applyProductSansRegular(voltMaxText);
        uiHelper.applyProductSansRegular(voltMinText);


        voltChart.setViewPortOffsets(0, 0, 0, 0);
        voltChart.setDescription(null);
        voltChart.getXAxis().setDrawLabels(false);
        voltChart.getXAxis().setDrawGridLines(false);
        voltChart.getAxisLeft().setDrawGridLines(true);
        voltChart.getAxisLeft().setDrawLabels(true);
        voltChart.getAxisRight().setEnabled(false);
        voltChart.getLegend().setEnabled(false);
        voltChart.setDrawGridBackground(false);
        voltChart.setTouchEnabled(false);
        voltChart.setNoDataText(getString(R.string.no_chart_data_available));
        voltChart.setVisibleXRangeMaximum(30);
        final XAxis xAxis = voltChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawLabels(false);
        xAxis.setDrawGridLines(false);
        xAxis.setAxisLineColor(ContextCompat.getColor(this, R.color.axis_line_color));
        xAxis.setTextColor(ContextCompat.getColor(this, R.color.axis_line_color));
    }

    /**
     * Runs once, when the scan animation ends. The charts and batteryInfoController must exist
     * before registerBatteryReceiver delivers the first reading. updateTrendCards goes last
     * because it needs the controller.
     */
    private void setupHelpers() {
        dialogs = new AppDialogs(this, uiHelper);

        // The results panel's listener leaves through finishWithSplash; the history panel's
        // listener switches to the ongoing-session card.
        resultsPanel = new ResultsPanel(this, prefs, uiHelper, 2);
        resultsPanel.setListener(this::finishWithSplash);

        batteryInfoController = new BatteryInfoController(this, uiHelper);

        historyPanel = new HistoryInfoPanel(this, uiHelper);
        historyPanel.setListener(this::showOngoingCard);
        initTempChart();
        initVoltChart();
        initCurrentChart();

        updateTrendCards();
    }

    /**
     * Opens the ongoing-session panel (cardType 12) with updateStats false, without the
     * interstitial path of selectCardType.
     */
    private void showOngoingCard() {
        cardType = 12;
        refreshCards(false);
    }


    /**
     * Chooses the session start. While charging it is the stored charge start time; while
     * unplugged it is the stored charge end time, i.e. when discharging began. plugged == -1 keeps
     * the previous start, and a missing value falls back to now. It then restarts updateTask at
     * once.
     */
    private final Runnable chartTask = new Runnable() {
        @Override
        public void run() {
            if (plugged > 0) {
                startTime = prefs.getLong("KEY_HISTORY_CHARGING_TIME_START");
            } else {
                if (plugged == 0) {
                    startTime = prefs.getLong("KEY_HISTORY_CHARGING_TIME_END");
                }
            }
            if (startTime <= 0) {
                startTime = System.currentTimeMillis();
            }
            if (updateHandler == null) updateHandler = new Handler();
            // Resetting tickCount makes the first tick after a restart re-read battery properties.
            tickCount = 0;
            updateHandler.postDelayed(updateTask, 0);
        }
    };
    /**
     * Ticks every second. Turns elapsed time and stored counters into display strings and per-hour
     * rates, then updateChargeText pushes them to the views and any open session panel.
     */
    private final Runnable updateTask = new Runnable() {
        @Override
        public void run() {

            // Example: 3,725,000 ms gives 3725 s, so sec 5 and min 62, then hour 1 and min 2,
            // shown as "01:02:05".
            long timeMillis = System.currentTimeMillis() - startTime;
            int temp = (int) (timeMillis / 1000);
            int sec = temp % 60;
            int min = temp / 60;
            int hour = min / 60;
            min = min % 60;
            timeString = String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, min, sec);

            timeScreenOff = prefs.getLong("KEY_MONITOR_TOTAL_TIME_SCREEN_OFF");
            temp = (int) (timeScreenOff / 1000);
            sec = temp % 60;
            min = temp / 60;
            hour = min / 60;
            min = min % 60;
            screenOffText = String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, min, sec);
            // Screen-on time is whatever part of the session was not spent with the screen off.
            long timeScreenOn = timeMillis - timeScreenOff;

            temp = (int) (timeScreenOn / 1000);
            sec = temp % 60;
            min = temp / 60;
            hour = min / 60;
            min = min % 60;
            screenOnValue = String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, min, sec);



            // Deltas are measured against the level and capacity stored at the start of charging,
            // or at the end of charging when unplugged. With plugged == -1 the previous values
            // stay.
            if (plugged > 0) {
                chargeStatusRes = R.string.battery_charging;
                int chargingLevelStart = prefs.getInt("KEY_HISTORY_LEVEL_START_CHARGE");
                chargingLevelDelta = level - chargingLevelStart;
                long chargeCapacityStart = prefs.getLong("KEY_HISTORY_CAPACITY_START_CHARGE");
                chargeCapacityDelta = chargeCounter - chargeCapacityStart;
            } else {
                if (plugged == 0) {
                    chargeStatusRes = R.string.battery_discharging;
                    int chargingLevelEnd = prefs.getInt("KEY_HISTORY_LEVEL_END_CHARGE");
                    chargingLevelDelta = level - chargingLevelEnd;
                    long chargeCapacityEnd = prefs.getLong("KEY_HISTORY_CAPACITY_END_CHARGE");
                    chargeCapacityDelta = chargeCounter - chargeCapacityEnd;
                }
            }


            // A negative delta carries its own minus sign, so -5 shows "-5%". A zero or positive
            // delta gets "+" when charging, so 7 shows "+7%", and "-" when unplugged.
            ratioText = String.format(Locale.getDefault(), chargingLevelDelta < 0 ? "%d%%" : plugged > 0 ? "+%d%%" : "-%d%%", chargingLevelDelta);
            // Per-hour speeds from AppUtils.speedPerHour over the whole session time: first for
            // the level, then for the capacity.
            averageDrain = AppUtils.speedPerHour(chargingLevelDelta, timeMillis);
            screenOffCapacityRate = AppUtils.speedPerHour(chargeCapacityDelta, timeMillis);

            screenOffLevelUsed = prefs.getInt("KEY_MONITOR_TOTAL_LEVEL_USED_SCREEN_OFF");
            capacityUsedScreenOff = prefs.getLong("KEY_MONITOR_TOTAL_CAPACITY_USED_SCREEN_OFF");

            timeIdle = prefs.getLong("KEY_MONITOR_TOTAL_TIME_IDLE_MODE");
            levelIdle = prefs.getInt("KEY_MONITOR_TOTAL_LEVEL_IDLE_MODE");
            capacityIdle = prefs.getLong("KEY_MONITOR_TOTAL_CAPACITY_IDLE_MODE");

            // The screen-off rates divide by screen-off time only; the screen-on figures below are
            // the session totals minus the screen-off parts.
            idleRate = AppUtils.speedPerHour(screenOffLevelUsed, timeScreenOff);
            chargeRatePercent = AppUtils.speedPerHour(capacityUsedScreenOff, timeScreenOff);

            levelUsedTotal = chargingLevelDelta - screenOffLevelUsed;
            timeUsedTotal = chargeCapacityDelta - capacityUsedScreenOff;
            estimatedRate = AppUtils.speedPerHour(levelUsedTotal, timeScreenOn);
            capacityRate = AppUtils.speedPerHour(timeUsedTotal, timeScreenOn);

            // Reads on ticks 0, 5, 10 and so on, passing true so the reading is also appended to
            // chargeLog.
            if (tickCount == 0) {
                readBatteryProperties(true);
            }
            ++tickCount;
            if (tickCount >= tickLimit) tickCount = 0;

            updateChargeText();

            // Posts itself again only while updateHandler exists. onDestroy removes the task and
            // nulls the handler, which ends the loop.
            if (updateHandler != null) updateHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Ignores clicks within 500 ms of the last accepted one, then maps each button to an action or
     * a cardType that runCardRefresh dispatches. Any exception thrown by an action is swallowed.
     */
    private void onCardClick(View view) {
        try {
            if (System.currentTimeMillis() - lastClickTime < 500) {
                return;
            }
            lastClickTime = System.currentTimeMillis();
            switch (view.getId()) {
                case R.id.btn_got_it:
                    fadeOutAndHide();
                    break;
                case R.id.btn_battery_profile_2:
                case R.id.btn_battery_profile:
                    openBatterySaver();
                    break;
                case R.id.btn_battery_more:
                    openUsageSummary();
                    break;
                case R.id.btn_smart_mode:
                    selectCardType(17);
                    break;
                case R.id.btn_back:
                    tryExit(true);
                    break;
                case R.id.btn_ongoing:
                    selectCardType(12);
                    break;
                case R.id.btn_info_total:
                    selectCardType(13);
                    break;
                case R.id.btn_info_screen_on:
                    selectCardType(14);
                    break;
                case R.id.btn_info_screen_off:
                    selectCardType(15);
                    break;
                case R.id.btn_battery_type:
                    selectCardType(1);
                    break;
                case R.id.btn_battery_session_count:
                    selectCardType(2);
                    break;
                case R.id.btn_battery_status:
                    selectCardType(3);
                    break;
                case R.id.btn_charging_status:
                    selectCardType(4);
                    break;
                case R.id.btn_battery_capacity:
                    selectCardType(5);
                    break;
                case R.id.btn_electric_current:
                    selectCardType(9);
                    break;
                case R.id.btn_live_temp:
                    selectCardType(6);
                    break;
                case R.id.btn_live_volt:
                    selectCardType(7);
                    break;
                case R.id.btn_charging_speed:
                    selectCardType(10);
                    break;
                case R.id.btn_battery_info:
                    selectCardType(11);
                    break;
                case R.id.btn_battery_healthy:
                    selectCardType(18);
                    break;
                case R.id.btn_chart_current_average:
                    selectCardType(8);
                    break;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Posted 300 ms after the scan animation ends, to fade the scanning view out.
     */
    private final Runnable fadeOutTask = () -> fadeOutAnimation();

    /**
     * Callback from the interstitial. When an ad was shown, showCount grows and the card opens at
     * once; otherwise the card opens after a 200 ms delay. A finishing or destroyed activity is
     * left alone.
     */
    private void onScreenOffCheck(boolean interstitialResult) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        boolean shouldContinue = true;
        if (interstitialResult) {
            ++showCount;
            shouldContinue = false;
        }
        scheduleCardRefresh(shouldContinue);
    }


    /**
     * Must run before bindViews, because it creates prefs and uiHelper, which the view binding
     * uses. canGoHome defaults to true when the extra is absent.
     */
    private void readIntentExtras() {
        exitState = 0;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            canGoHome = extras.getBoolean("EXTRA_IS_CAN_CALL_BACK_HOME", true);
        }

        batteryManager = (BatteryManager) getSystemService(BATTERY_SERVICE);
        prefs = new BatteryDatabase(getApplicationContext());

        // Ads are set up only when this screen can return home. The two remote-config flags
        // disable features, so they are inverted before being passed on.
        if (canGoHome) {
            AppUtils.setHideFullDialog(false);
            AppOpenManager appOpenManager = AppOpenManager.getInstance();
            if (appOpenManager != null) {
                boolean disableFullAdmob = FirebaseRemoteConfig.getInstance().getBoolean("BatteryMonitor_disable_full_admob");
                boolean disablePreloadNative = FirebaseRemoteConfig.getInstance().getBoolean("BatteryMonitor_disable_preload_native");
                appOpenManager.initMobileAds(!disableFullAdmob, !disablePreloadNative, 0, true);
            }
        }
        uiHelper = new FontManager(this);
        capacityEstimator = new BatteryTimeEstimator(prefs);

        useCelsius = prefs.getBoolean("KEY_SETTING_TEMP_UNIT_CELSIUS");
        // Enables the sign-flip detection in readBatteryProperties only for manufacturers that
        // AppUtils.isKnownOemManufacturer reports.
        isInvertedDevice = AppUtils.isKnownOemManufacturer();

        isOppositeValue = prefs.getBoolean("KEY_STATE_OPPOSITE_VALUE");
        isMicroAmpUnit = prefs.getBoolean("KEY_STATE_MICRO_AMPE_UNIT");

        batteryCapacityMah = AppUtils.getBatteryCapacity(getApplicationContext());
    }

    /**
     * Clears the four series and left-pads them to 60 points using the first stored entry, or
     * zeros when nothing is stored, then appends every stored entry. With 10 stored entries that
     * gives 50 copies of entry 0 followed by the 10 entries. With 60 or more entries nothing is
     * padded.
     */
    private void loadHistory() {
        tempValues.clear();
        voltageValues.clear();
        currentValues.clear();
        chargeLog.clear();
        ArrayList items = prefs.getLiveHistory();
        int count = items.size();
        int entriesNeeded = 60;
        if (count < entriesNeeded) {
            for (int i = count; i < entriesNeeded; ) {
                // The zeros are 0.0f and 0L so that the Float and Long casts in the entry builders
                // still hold.
                tempValues.add(count == 0 ? 0.0f : ((UsageEntry) items.get(0)).temperature);
                voltageValues.add(count == 0 ? 0.0f : ((UsageEntry) items.get(0)).voltage);
                currentValues.add(count == 0 ? 0L : ((UsageEntry) items.get(0)).currentAverage);
                chargeLog.add(count == 0 ? 0L : ((UsageEntry) items.get(0)).current);
                ++i;
            }
        }
        // Each call reloads the full stored history in place; onStart runs this on every return.
        Iterator itemIter = items.iterator();
        while (itemIter.hasNext()) {
            UsageEntry entry = (UsageEntry) itemIter.next();
            tempValues.add(entry.temperature);
            voltageValues.add(entry.voltage);
            currentValues.add(entry.currentAverage);
            chargeLog.add(entry.current);
        }
    }

    /**
     * On a plug change it hides the estimate behind a placeholder for one second, cancelling any
     * wait already pending, so the estimator gets readings under the new state. Without a change
     * it updates the estimate directly.
     */
    private void scheduleTimeUpdate() {
        if (isPlugged) {
            isPending = true;
            if (clearHandler == null) {
                clearHandler = new Handler();
            }
            clearHandler.removeCallbacks(removeAdTask);
            timeText.setText("_ _ _ _");
            int delayMillis = 1000;
            clearHandler.postDelayed(removeAdTask, delayMillis);
        } else {
            updateTimeLeftText();
        }
    }

    /**
     * Ends the one-second wait: clears isPending, refreshes the session count, then computes the
     * time-left text.
     */
    private final Runnable removeAdTask = new Runnable() {
        @Override
        public void run() {
            isPending = false;
            updateCableCount();
            updateTimeLeftText();
            clearHandler.removeCallbacks(removeAdTask);
        }
    };

    /**
     * Keeps the current axis symmetric around zero. Example: extremes -1200 and 800 take the
     * larger magnitude 1200, which AppUtils.roundToBucket turns into a bound b; the axis then runs
     * from -(b+5) to b+5. The labels show the unrounded extremes in mA.
     */
    private void styleCurrentAxis() {
        YAxis leftAxis = currentChart.getAxisLeft();

        leftAxis.setDrawZeroLine(false);
        leftAxis.setDrawLabels(false);

        currentRange = AppUtils.extremeSignedValues(currentValues);
        float maxChartVal = AppUtils.roundToBucket(Math.max(Math.abs(currentRange[0]), currentRange[1]));

        leftAxis.setAxisMaximum(maxChartVal + 5);
        leftAxis.setAxisMinimum(-maxChartVal - 5);

        currentMinText.setText(String.format(Locale.getDefault(), "%dmA", currentRange[0]));
        currentMaxText.setText(String.format(Locale.getDefault(), "%dmA", currentRange[1]));

        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLinesBehindData(false);
        leftAxis.setTextColor(ContextCompat.getColor(this, R.color.color_text_chart));
        leftAxis.setTypeface(uiHelper.getTypeface());
    }

    /**
     * tempValues are stored in °C and converted only here. The margin is 0.02 in °C and 0.1 in °F,
     * so a flat series still gets a visible span.
     */
    private void styleTempAxis() {
        YAxis leftAxis = tempChart.getAxisLeft();
        leftAxis.setDrawZeroLine(false);
        leftAxis.setDrawLabels(false);
        float[] rangeValues = AppUtils.minMaxFloat(tempValues);

        if (useCelsius) {
            leftAxis.setAxisMaximum(rangeValues[1] + 0.02f);
            leftAxis.setAxisMinimum(rangeValues[0] - 0.02f);
        } else {
            leftAxis.setAxisMaximum(AppUtils.celsiusToFahrenheit(rangeValues[1]) + 0.1f);
            leftAxis.setAxisMinimum(AppUtils.celsiusToFahrenheit(rangeValues[0]) - 0.1f);
        }
        tempMaxText.setText(String.format(Locale.getDefault(), useCelsius ? "%.2f°C" : "%.2f°F", useCelsius ? rangeValues[1] : AppUtils.celsiusToFahrenheit(rangeValues[1])));
        tempMinText.setText(String.format(Locale.getDefault(), useCelsius ? "%.2f°C" : "%.2f°F", useCelsius ? rangeValues[0] : AppUtils.celsiusToFahrenheit(rangeValues[0])));

        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLinesBehindData(false);
        leftAxis.setTextColor(ContextCompat.getColor(this, R.color.color_text_chart));
        leftAxis.setTypeface(uiHelper.getTypeface());
    }

    /**
     * Voltage values are already in volts, so the labels show them directly with a 0.01 V margin
     * on the axis.
     */
    private void styleVoltAxis() {
        YAxis leftAxis = voltChart.getAxisLeft();
        leftAxis.setDrawZeroLine(false);
        leftAxis.setDrawLabels(false);

        float[] rangeValues = AppUtils.minMaxFloat(voltageValues);
        leftAxis.setAxisMaximum(rangeValues[1] + 0.01f);
        leftAxis.setAxisMinimum(rangeValues[0] - 0.01f);

        voltMaxText.setText(String.format(Locale.getDefault(), "%.2fV", rangeValues[1]));
        voltMinText.setText(String.format(Locale.getDefault(), "%.2fV", rangeValues[0]));

        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLinesBehindData(false);
        leftAxis.setTextColor(ContextCompat.getColor(this, R.color.color_text_chart));
        leftAxis.setTypeface(uiHelper.getTypeface());
    }

    /**
     * Each show* method passes cardType and a value cached by refreshBatteryUi or
     * updateCurrentHistory to the panel. Later readings update an open panel through the setters
     * guarded by cardType.
     */
    private void showCapacityCard() {
        batteryInfoController.showInfo(cardType, R.drawable.ic_deployed_code, R.string.current_capacity, capacityText, R.color.color_green, R.string.battery_capacity_description);
    }

    private void showHealthCard() {
        batteryInfoController.showInfo(cardType, R.drawable.ic_ecg_heart_main, R.string.healthy, healthString, healthColor, R.string.healthy_description);
    }

    /**
     * Live cards such as level, temperature, voltage, speed and current average also schedule
     * updateTrendCards 300 ms later, so the panel's trend values are filled.
     */
    private void showLevelCard() {
        batteryInfoController.showInfo(cardType, 0, R.string.battery_level, levelString, levelColor, R.string.battery_level_description);
        scheduleStatusUpdate(300);
    }

    /**
     * Passes every session figure from updateTask to the ongoing-session panel. updateStats is
     * true when the panel is opened and false on the per-second refresh.
     */
    private void refreshCards(boolean updateStats) {
        batteryInfoController.updateDetails(updateStats, plugged, timeString, screenOnValue, screenOffText, chargingLevelDelta, chargeCapacityDelta, averageDrain, screenOffCapacityRate, screenOffLevelUsed, capacityUsedScreenOff, idleRate, chargeRatePercent, levelUsedTotal, timeUsedTotal, estimatedRate, capacityRate, timeScreenOff, timeIdle, levelIdle, capacityIdle);
    }

    private void showSessionCard() {
        batteryInfoController.showInfo(cardType, R.drawable.ic_charger, R.string.session_count, cableCount, R.color.color_green, R.string.session_count_description);
    }

    private void showStatusCard() {
        batteryInfoController.showInfo(cardType, batteryStatusIcon, R.string.battery_status, batteryStatusString, R.color.color_green, R.string.battery_status_description);
    }

    private void showTempCard() {
        batteryInfoController.showInfo(cardType, 0, R.string.temperature, tempString, tempColor, R.string.battery_temp_description);
        scheduleStatusUpdate(300);
    }

    private void showTypeCard() {
        batteryInfoController.showInfo(cardType, R.drawable.ic_manufacturing, R.string.battery_type, technology, R.color.color_green, R.string.type_description);
    }

    private void showVoltCard() {
        batteryInfoController.showInfo(cardType, 0, R.string.voltage, voltString, R.color.color_green, R.string.battery_volt_description);
        scheduleStatusUpdate(300);
    }

    private void showSpeedCard() {
        // The title follows the current plug state; refreshBatteryUi switches it later if the
        // state changes while the panel is open.
        batteryInfoController.showInfo(cardType, 0, (plugged > 0) ? R.string.charging_speed : R.string.discharging_speed, powerText, powerColor, R.string.capacity_description);
        scheduleStatusUpdate(300);
    }

    private void showChargerCard() {
        batteryInfoController.showInfo(cardType, chargingStatusIconRes, R.string.charger_type, chargingStatusString, R.color.color_green, R.string.charging_status_description);
    }

    private void showCurrentAverageCard() {
        batteryInfoController.showInfo(cardType, 0, R.string.current_average, currentAverageString, averageColor, R.string.current_average_description);
        scheduleStatusUpdate(300);
    }

    /**
     * Serves card types 13, 14 and 15; historyPanel picks the view from cardType.
     */
    private void updateCardData(boolean updateStats) {
        historyPanel.showHistoryInfo(updateStats, cardType, plugged, timeString, screenOnValue, screenOffText, chargingLevelDelta, averageDrain, screenOffLevelUsed, idleRate, levelUsedTotal, estimatedRate, timeScreenOff, timeIdle);
    }

    /**
     * The electric current card also receives the whole chargeLog as its chart history.
     */
    private void showCurrentCard() {
        batteryInfoController.showInfo(cardType, 0, R.string.electric_current, electricCurrentText, electricColor, R.string.electric_current_description);
        batteryInfoController.setChartHistory(chargeLog);
    }

    /**
     * isScheduled blocks tryExit until runCardRefresh clears it. The first interstitial gets a
     * zero delay; later ones use the remote count_screen_delay value.
     */
    private void startDelayedFinish() {
        isScheduled = true;
        int screenDelay = (int) FirebaseRemoteConfig.getInstance().getDouble("count_screen_delay");
        AdmobManager.getInstance().showInterstitialWithCount(this::onScreenOffCheck, showCount <= 0 ? 0 : screenDelay);
    }

    /**
     * Ends the scanning phase. Setting exitState to 1 makes back show a cancel notice. The view is
     * hidden at once and the fade plays on it; the results panel's native ad starts loading here.
     */
    private void fadeOutAnimation() {
        exitState = 1;
        Animation fadeOutAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_out_300);
        fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                subViewBatteryScanning.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        subViewBatteryScanning.setVisibility(View.GONE);
        subViewBatteryScanning.startAnimation(fadeOutAnim);
        if (resultsPanel != null) resultsPanel.loadNativeAd();
    }

    /**
     * Card 16, reached from the "got it" button once the monitor view has faded out.
     */
    private void showCompletedCard() {
        resultsPanel.showResults(getString(R.string.completed));
    }

    /**
     * Plays the scanning animation once and waits for it to end. The scanning text fades in when
     * playback starts.
     */
    private void startScanAnimation() {
        batteryScanningAnim.setImageAssetsFolder("power_clean");
        batteryScanningAnim.setRenderMode(RenderMode.SOFTWARE);
        batteryScanningAnim.setVisibility(View.VISIBLE);
        batteryScanningAnim.playAnimation();
        batteryScanningAnim.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                Animation fadeInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_in);
                scanningText.setVisibility(View.VISIBLE);
                scanningText.startAnimation(fadeInAnim);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The null check makes this setup run once even if the animation ends again.
                // setupHelpers must precede registerBatteryReceiver because the first reading
                // already writes into the charts and batteryInfoController.
                if (fadeHandler == null) {
                    fadeHandler = new Handler();
                    fadeHandler.postDelayed(fadeOutTask, 300);
                    shouldMonitor = true;
                    setupHelpers();
                    registerBatteryReceiver();
                    smartModeView.setVisibility(View.VISIBLE);
                }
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
     * Posted by scheduleCardRefresh so the card opens 200 ms after the click when no ad was shown.
     */
    Runnable cardRefreshTask = () -> runCardRefresh();

    /**
     * Clears isScheduled, then opens the panel for cardType. Types 13 to 15 share the history
     * panel, 17 starts the power mode screen, and unlisted values do nothing.
     */
    private void runCardRefresh() {
        isScheduled = false;
        switch (cardType) {
            case 1:
                showTypeCard();
                break;
            case 2:
                showSessionCard();
                break;
            case 3:
                showStatusCard();
                break;
            case 4:
                showChargerCard();
                break;
            case 5:
                showCapacityCard();
                break;
            case 6:
                showTempCard();
                break;
            case 7:
                showVoltCard();
                break;
            case 8:
                showCurrentAverageCard();
                break;
            case 9:
                showCurrentCard();
                break;
            case 10:
                showSpeedCard();
                break;
            case 11:
                showLevelCard();
                break;
            case 12:
                refreshCards(true);
                break;
            case 13:
            case 14:
            case 15:
                updateCardData(true);
                break;
            case 16:
                showCompletedCard();
                break;
            case 17:
                launchPowerMode();
                break;
            case 18:
                showHealthCard();
                break;
        }
    }

    /**
     * Does nothing while the one-second wait is pending. Status 5 shows "fully charged". Otherwise
     * the estimate is recomputed only when the level or plug state changed. Example: 93,000,000 ms
     * gives hour 25, which is over 24, so it shows day 1 and hour 1; 5,400,000 ms shows 1 hour 30
     * minutes. Exactly 24 hours still uses the hour and minute form.
     */
    private void updateTimeLeftText() {
        if (!isPending) {
            if (status == 5) {
                timeText.setText(R.string.fully_charged);
                timeLeftText.setVisibility(View.INVISIBLE);
            } else {
                timeLeftText.setVisibility(View.VISIBLE);
                if (needsUpdate || isPlugged || needsRefresh) {
                    needsUpdate = false;
                    needsRefresh = false;
                    long timeLeftMillis = capacityEstimator.getTimeRemaining(level, batteryCapacityMah, chargeTimeRemaining, plugged, status);
                    long hour = timeLeftMillis / 3600000;
                    long minute = timeLeftMillis % 3600000 / 60000;
                    long day = hour / 24;
                    if (hour > 24) {
                        timeText.setText(String.format(Locale.getDefault(), getString(R.string.day_hour_abb), day, hour % 24));
                    } else {
                        timeText.setText(String.format(Locale.getDefault(), getString(R.string.hour_min_abb), hour, minute));
                    }
                }
            }
        }
    }

    /**
     * delayed true posts the refresh 200 ms later; false runs it now.
     */
    private void scheduleCardRefresh(boolean delayed) {
        if (delayed) {
            if (delayHandler == null) {
                delayHandler = new Handler();
            }
            delayHandler.postDelayed(cardRefreshTask, 200);
        } else {
            runCardRefresh();
        }
    }

    /**
     * Shared styling for the temperature and voltage series: a smooth green line with a gradient
     * fill and no markers or value labels.
     */
    private LineDataSet createLineDataSet(ArrayList items) {
        LineDataSet dataSet = new LineDataSet(items, "Battery Info");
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

    private void launchPowerMode() {
        Intent powerMode = new Intent(this, ActivityPowerMode.class);
        safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(this, powerMode);
    }

    /**
     * Latest values from BATTERY_CHANGED. plugged stays -1 until the first broadcast, and the
     * tasks branch on plugged > 0 for charging and plugged == 0 for unplugged.
     */
    public int level, plugged = -1, status;
    public float temperature, voltage;
    public int health = 0;

    /**
     * Runs on every BATTERY_CHANGED broadcast. It rebuilds each cached display string and colour,
     * updates the main views, and pushes a value to the open panel when cardType matches that
     * value's card.
     */
    private void refreshBatteryUi() {
        levelText.setText(String.format(Locale.getDefault(), getString(R.string.available), level));
        levelString = String.format(Locale.getDefault(), "%d%%", level);

        pbBatteryProgressBar.setProgress(level);
        // Level 20 and below uses the warning colour for both the wave and the level card.
        if (level <= 20) {
            levelColor = R.color.color_battery_charge_over;
            pbBatteryProgressBar.setWaveColor(ContextCompat.getColor(this, R.color.color_battery_charge_over));
        } else {
            levelColor = R.color.color_progress_wave_battery_info;
            pbBatteryProgressBar.setWaveColor(ContextCompat.getColor(this, R.color.color_progress_wave_battery_info));
        }
        if (cardType == 11) batteryInfoController.setValueWithColor(levelString, levelColor);


        // Health values outside these cases keep the previous string and colour.
        switch (health) {
            case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                healthString = getString(R.string.health_unknown);
                healthColor = R.color.color_green;
                break;
            case BatteryManager.BATTERY_HEALTH_GOOD:
                healthString = getString(R.string.battery_health_good);
                healthColor = R.color.color_green;
                break;
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                healthString = getString(R.string.battery_health_overheat);
                healthColor = R.color.color_tv_model_value_warning;
                break;
            case BatteryManager.BATTERY_HEALTH_COLD:
                healthString = getString(R.string.battery_health_Cold);
                healthColor = R.color.color_green;
                break;
            case BatteryManager.BATTERY_HEALTH_DEAD:
                healthString = getString(R.string.battery_health_dead);
                healthColor = R.color.color_tv_model_value_warning;
                break;
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                healthString = getString(R.string.battery_health_over_voltage);
                healthColor = R.color.color_tv_model_value_warning;
                break;
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                healthString = getString(R.string.health_failure);
                healthColor = R.color.color_tv_model_value_warning;
                break;
        }
        healthText.setText(healthString);
        healthText.setTextColor(ContextCompat.getColor(this, healthColor));
        if (cardType == 18) batteryInfoController.setValueWithColor(healthString, healthColor);

        // Readings above 100 are millivolts, so 4213 shows as 4.2.
        voltString = String.format(Locale.getDefault(), "%.1f" + getString(R.string.voltage_unit), voltage > 100 ? voltage / (float) 1000 : voltage);
        voltText.setText(voltString);
        if (cardType == 7) batteryInfoController.setValue(voltString);

        // Thresholds are in °C whatever the display unit: below 45 green, below 55 yellow,
        // otherwise warning.
        if (temperature < 45) {
            tempColor = R.color.color_green;
        } else {
            if (temperature < 55) {
                tempColor = R.color.color_yellow;
            } else {
                tempColor = R.color.color_warning;
            }
        }

        if (useCelsius) {
            tempString = String.format(Locale.getDefault(), getString(R.string.temperature_c_f), (double) temperature);
        } else {
            tempString = String.format(Locale.getDefault(), getString(R.string.temperature_f_f), AppUtils.celsiusToFahrenheit(temperature));
        }

        tempText.setText(tempString);
        tempText.setTextColor(ContextCompat.getColor(this, tempColor));
        if (cardType == 6) batteryInfoController.setValueWithColor(tempString, tempColor);

        // isPlugged is true only on the broadcast where the plug state changed, so the icon,
        // labels and blink animation are updated only then.
        if (isPlugged) {
            if (plugged > 0) {
                chargingIcon.setVisibility(View.VISIBLE);
                Animation blinkAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_blink);
                chargingIcon.startAnimation(blinkAnim);
                timeLeftText.setText(R.string.estimated_time_remaining_battery);
                chargingSpeedLabel.setText(R.string.charging_speed);
                if (cardType == 10) batteryInfoController.setTitleResource(R.string.charging_speed);
            } else {
                chargingIcon.clearAnimation();
                chargingIcon.setVisibility(View.GONE);
                timeLeftText.setText(R.string.circle_container_top_description);
                chargingSpeedLabel.setText(R.string.discharging_speed);
                if (cardType == 10) batteryInfoController.setTitleResource(R.string.discharging_speed);
            }
        }
        // Combined plug values such as 3 match no case and keep the previous charger text and
        // icon.
        if (isPlugged) {
            switch (plugged) {
                case BatteryManager.BATTERY_PLUGGED_AC://1
                    String charger = "(" + getString(R.string.charger_connected) + ")";
                    chargingTypeText.setText(charger);
                    chargingTypeText.setVisibility(View.VISIBLE);
                    chargingStatusString = getString(R.string.ac_charging);
                    chargingStatusIconRes = R.drawable.ic_electrical_services;
                    break;
                case BatteryManager.BATTERY_PLUGGED_USB://2
                    String usb = "(" + getString(R.string.usb_connected) + ")";
                    chargingTypeText.setText(usb);
                    chargingTypeText.setVisibility(View.VISIBLE);
                    chargingStatusString = getString(R.string.usb_charging);
                    chargingStatusIconRes = R.drawable.ic_usb;
                    break;
                case BatteryManager.BATTERY_PLUGGED_WIRELESS://4
                    String wireless = "(" + getString(R.string.wireless_charging) + ")";
                    chargingTypeText.setText(wireless);
                    chargingTypeText.setVisibility(View.VISIBLE);
                    chargingStatusString = getString(R.string.wireless_charging);
                    chargingStatusIconRes = R.drawable.ic_lightning_stand;
                    break;
                case BatteryManager.BATTERY_PLUGGED_DOCK://8
                    String dock = "(" + getString(R.string.dock_charging) + ")";
                    chargingTypeText.setText(dock);
                    chargingTypeText.setVisibility(View.VISIBLE);
                    chargingStatusString = getString(R.string.dock_charging);
                    chargingStatusIconRes = R.drawable.ic_dock;
                    break;
                case 0:
                    chargingTypeText.setVisibility(View.INVISIBLE);
                    chargingStatusString = getString(R.string.battery_un_charged);
                    chargingStatusIconRes = R.drawable.ic_power_off;
                    break;
            }
        }
        chargingStatusText.setText(chargingStatusString);
        chargingStatusIcon.setImageResource(chargingStatusIconRes);
        if (cardType == 4) batteryInfoController.setIconAndValue(chargingStatusIconRes, chargingStatusString);

        // Status values outside these cases keep the previous string and icon.
        switch (status) {
            case BatteryManager.BATTERY_STATUS_DISCHARGING://3
                batteryStatusString = getString(R.string.battery_discharging);
                batteryStatusIcon = R.drawable.ic_discharging;
                break;

            case BatteryManager.BATTERY_STATUS_NOT_CHARGING://4
                batteryStatusString = getString(R.string.battery_not_charging);
                batteryStatusIcon = R.drawable.ic_discharging;
                break;

            case BatteryManager.BATTERY_STATUS_FULL://5
                batteryStatusString = getString(R.string.fully_charged);
                batteryStatusIcon = R.drawable.ic_battery_charging;
                break;

            case BatteryManager.BATTERY_STATUS_CHARGING: //2
                batteryStatusString = getString(R.string.battery_charging);
                batteryStatusIcon = R.drawable.ic_battery_charging;
                break;

            case BatteryManager.BATTERY_STATUS_UNKNOWN: //1
                batteryStatusString = getString(R.string.battery_unknown);
                batteryStatusIcon = R.drawable.ic_battery_unknown;
                break;
        }
        statusText.setText(batteryStatusString);
        statusIcon.setImageResource(batteryStatusIcon);
        if (cardType == 3) batteryInfoController.setIconAndValue(batteryStatusIcon, batteryStatusString);

        typeValueText.setText(technology);
        // Runs last, so the time estimate uses the level, plug state and status set by this
        // broadcast.
        scheduleTimeUpdate();
    }

    /**
     * Ignored while an interstitial is pending or during the scan. An open panel is closed first.
     * Once the results are shown, the in-app back button leaves through the splash screen, while
     * system back just finishes. During monitoring a cancel notice is shown instead.
     */
    private void tryExit(boolean backButtonPressed) {
        if (isScheduled || exitState == 0) {
            return;
        }
        // Short-circuit: when historyPanel had a panel to hide, batteryInfoController.hidePanel is not called.
        // Either hide consumes the press instead of exiting.
        boolean shouldProgressFinish = historyPanel.hide() || batteryInfoController.hidePanel();
        if (!shouldProgressFinish) {
            if (exitState == 2) {
                if (backButtonPressed) {
                    finishWithSplash();
                } else {
                    finish();
                }
            } else {
                if (exitState == 1) {
                    dialogs.showProgressCancelNotice();
                }
            }
        }
    }

    private void updateCurrentHistory() {
        try {
            // All the values below are recomputed only when currentNow differs from the last
            // logged entry. A repeated reading changes nothing on screen. An empty chargeLog,
            // as after the unit switch, always takes the new reading.
            if (chargeLog.isEmpty() || currentNow != ((Long) chargeLog.get(chargeLog.size() - 1)).longValue()) {
                // Example: chargeCounter 2500 and designCapacity 5000 give 50 for the capacity
                // arc.
                chargeLog.add(currentNow);
                String chargeString = String.format(Locale.getDefault(), "%d" + getString(R.string.capacity_unit), chargeCounter);
                String designString = String.format(Locale.getDefault(), "%d" + getString(R.string.capacity_unit), (int) designCapacity);
                capacityText = chargeString + " / " + designString;
                float capacityPercent = (float) (chargeCounter / designCapacity) * 100;

                long[] extremeValues = AppUtils.extremeSignedValues(chargeLog);
                float maxVal = AppUtils.roundToBucket(Math.max(Math.abs(extremeValues[0]), extremeValues[1]));
                // Scales the current into the range ±50 against the larger of the bucketed extreme
                // and 1000. Example: -500 mA against 1000 gives -25.
                float scaledCurrent = (float) currentNow / Math.max(maxVal, (float) 1000) * 50;
                electricCurrentText = String.format(Locale.getDefault(), "%dmA", currentNow);
                electricColor = currentNow < 0 ? R.color.color_warning : R.color.color_green;
                float voltageValue = voltage > 100 ? voltage / 1000 : voltage;
                // Power in W is volts times mA divided by 1000, using currentAverage rather than
                // currentNow. Example: 4.0 V and -1500 mA give -6.0 W, shown in the warning
                // colour.
                float powerValue = voltageValue * currentAverage / 1000;
                powerText = String.format(Locale.getDefault(), "%.1f W", powerValue);
                powerColor = powerValue < 0 ? R.color.color_warning : R.color.color_green;

                capacityValueText.setText(chargeString);
                maxPowerText.setText(designString);

                capacityArc.setProgress(capacityPercent);

                if (cardType == 5) {
                    batteryInfoController.setValue(capacityText);
                }

                dischargingMaxText.setText(String.format(Locale.getDefault(), "%dmA", extremeValues[0]));
                enteringMaxText.setText(String.format(Locale.getDefault(), "%dmA", extremeValues[1]));

                currentArc.setRealValueMax(Math.max(maxVal, (float) 1000));
                currentArc.setProgress(scaledCurrent);

                if (cardType == 9) {
                    batteryInfoController.setValueWithColor(electricCurrentText, electricColor);
                    batteryInfoController.setChartHistory(chargeLog);
                }

                speedValueText.setTextColor(ContextCompat.getColor(this, powerColor));
                speedValueText.setText(powerText);

                if (cardType == 10) batteryInfoController.setValueWithColor(powerText, powerColor);
            }
        } catch (Exception ignored) {
        }
    }


    /**
     * Stores the card first so that the delayed refresh opens it. The interstitial path runs only
     * when no permission prompt is due and fewer interstitials were shown than the remote
     * max_count_show_full_sub. Otherwise the screen is counted and the card opens after 200 ms.
     */
    private void selectCardType(int type) {
        cardType = type;
        if (!AppUtils.shouldShowPermissionPrompt(this) && showCount < FirebaseRemoteConfig.getInstance().getLong("max_count_show_full_sub")) {
            startDelayedFinish();
        } else {
            AdmobManager.getInstance().countScreenShown();
            scheduleCardRefresh(true);
        }
    }

    /**
     * Debounced: each call cancels the pending run, so only the last request within the delay
     * calls updateTrendCards.
     */
    private final Runnable statusUpdateTask = () -> updateTrendCards();

    private void scheduleStatusUpdate(long delayMs) {
        if (statusHandler != null) {
            statusHandler.removeCallbacks(statusUpdateTask);
        } else {
            statusHandler = new Handler();
        }
        statusHandler.postDelayed(statusUpdateTask, delayMs);
    }

    /**
     * Runs every tick. Status text, chronometer colour and the used label change only on the tick
     * after a plug change, when isPlugged is set. Open session panels refresh without stats once a
     * plug state is known.
     */
    private void updateChargeText() {
        if (isPlugged) {
            timeStatusText.setText(chargeStatusRes);
        }
        chronometer.setText(timeString);
        if (isPlugged) {
            chronometer.setTextColor(ContextCompat.getColor(this, plugged > 0 ? R.color.color_green : R.color.color_prb_battery_discharging));
        }
        screenOnText.setText(screenOnValue);
        if (!screenOffText.equalsIgnoreCase(screenOffValueText.toString())) {
            screenOffValueText.setText(screenOffText);
        }
        if (!ratioText.equalsIgnoreCase(usedValueText.toString())) {
            usedValueText.setText(ratioText);
        }
        if (isPlugged) {
            usedText.setText(plugged > 0 ? R.string.charged : R.string.battery_used);
            usedIcon.setImageResource(plugged > 0 ? R.drawable.ic_battery_charging : R.drawable.ic_battery_change);
        }
        if (plugged >= 0 && cardType == 12) {
            refreshCards(false);
        }
        if (plugged >= 0) {
            if (cardType == 13 || cardType == 14 || cardType == 15) {
                updateCardData(false);
            }
        }
    }

    /**
     * Reloads stored history first, so the charts start from it. The initial property read seeds
     * chargeLog before any broadcast. BATTERY_CHANGED is sticky, so registering delivers the
     * current state right away.
     */
    private void registerBatteryReceiver() {
        loadHistory();
        readBatteryProperties(true);
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // From API 33 a receiver for a non-system broadcast must be registered with an export
        // flag.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(batteryReceiver, new IntentFilter("SC_UPDATE_TIME_COUNT_CHARGING"), 2);
        } else {
            registerReceiver(batteryReceiver, new IntentFilter("SC_UPDATE_TIME_COUNT_CHARGING"));
        }
    }

    /**
     * BATTERY_CHANGED refreshes every reading, view and chart. The custom broadcast only restarts
     * the session clock.
     */
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action;
            // The custom SC_UPDATE_TIME_COUNT_CHARGING broadcast carries no extras; BATTERY_CHANGED
            // always does.
            if (context != null && getApplicationContext() != null && intent.getAction() != null) {
                action = intent.getAction();
                if (action.equals("android.intent.action.BATTERY_CHANGED")) {
                    // plugged defaults to -1 when the extra is missing, which leaves the session
                    // baselines in updateTask unchanged.
                    plugged = intent.getIntExtra("plugged", -1);

                    level = intent.getIntExtra("level", 0);
                    // Temperature arrives in tenths of a degree, so 312 becomes 31.2 °C. Voltage
                    // is kept raw and scaled where it is shown.
                    temperature = intent.getIntExtra("temperature", 0) / 10f;
                    voltage = intent.getIntExtra("voltage", 0);
                    health = intent.getIntExtra("health", 0);
                    status = intent.getIntExtra("status", 0);
                    technology = intent.getExtras().getString("technology");

                    // isPlugged marks only the broadcast on which the plug state changed;
                    // needsRefresh asks for a new estimate on that change.
                    if (previousPlugged != plugged) {
                        isPlugged = true;
                        needsRefresh = true;
                        previousPlugged = plugged;
                    } else {
                        isPlugged = false;
                    }

                    if (previousLevel != level) {
                        needsUpdate = true;
                        previousLevel = level;
                    }

                    // Reads the current values without appending to chargeLog; updateTask appends
                    // a reading every five ticks.
                    readBatteryProperties(false);

                    // Restarts the session clock 500 ms later and refreshes trend cards after 500
                    // ms.
                    scheduleChartUpdate();
                    scheduleStatusUpdate(500);
                    refreshBatteryUi();

                    updateTempChart();
                    updateVoltChart();
                    updateCurrentChart();
                    return;
                } else {
                    action = intent.getAction();
                    if (action.equals("SC_UPDATE_TIME_COUNT_CHARGING")) {
                        scheduleChartUpdate();
                    }
                }
            }
        }
    };


    /**
     * Logged currentNow values as Long mA. updateCurrentHistory appends only readings that differ
     * from the last one, and the current card uses the list as its chart history.
     */
    public final ArrayList chargeLog = new ArrayList();
    /**
     * Logs currentAverage, updates its text and colour, then appends it to the series. The first
     * reading fills all 30 slots so the chart opens full. Any exception is swallowed.
     */
    private void updateCurrentChart() {
        try {
            currentAverageString = String.format(Locale.getDefault(), "%dmA", currentAverage);
            averageStatusText.setText(currentAverageString);
            if (currentAverage < 0) {
                averageColor = R.color.color_warning;
            } else {
                averageColor = R.color.color_green;
            }

            averageStatusText.setTextColor(ContextCompat.getColor(this, averageColor));
            if (cardType == 8) batteryInfoController.setValueWithColor(currentAverageString, averageColor);

            if (currentValues.isEmpty()) {
                for (int i = 0; i < 30; ) {
                    currentValues.add(currentAverage);
                    ++i;
                }
            } else {
                currentValues.add(currentAverage);
            }

            styleCurrentAxis();

            // The LineData object is kept and its data set replaced, so the chart keeps the same
            // data reference.
            if (currentLineData != null) {
                currentLineData.clearValues();
                currentLineData.addDataSet(createCurrentDataSet(buildCurrentEntries()));
            } else {
                currentLineData = new LineData(createCurrentDataSet(buildCurrentEntries()));
            }
            currentChart.setData(currentLineData);
            currentChart.notifyDataSetChanged();
            currentChart.invalidate();
        } catch (Exception ignored) {
        }
    }

    /**
     * Loads three sample lists with the sortByName, sortBySize and sortByDate keys. The last two
     * are emptied when they hold fewer than 2 samples. Indexes 0 to 5 of each range are min and
     * max pairs for temperature, voltage and current. Every attached UsageDataListener fragment
     * gets the combined extremes, then the controller gets ranges and averages. Exceptions are
     * swallowed.
     */
    private void updateTrendCards() {
        try {
            Fragment chartFragment;
            UsageDataListener dataListener;

            ArrayList capacitySamples = prefs.getBatterySamples(AppConstants.sortByName);
            ArrayList usageSamples = prefs.getBatterySamples(AppConstants.sortBySize);
            ArrayList dateSamples = prefs.getBatterySamples(AppConstants.sortByDate);

            if (usageSamples.size() < 2) usageSamples.clear();
            if (dateSamples.size() < 2) dateSamples.clear();

            float[] capacityRange = AppUtils.statsRange(capacitySamples);
            float[] usageRange = AppUtils.statsRange(usageSamples);
            float[] dateRange = AppUtils.statsRange(dateSamples);

            // AppUtils.minNonZero and maxOfThree merge the three lists' extremes into one range
            // per quantity.
            float minTemp = AppUtils.minNonZero(capacityRange[0], usageRange[0], dateRange[0]);
            float maxTemp = AppUtils.maxOfThree(capacityRange[1], usageRange[1], dateRange[1]);
            float minVolt = AppUtils.minNonZero(capacityRange[2], usageRange[2], dateRange[2]);
            float maxVolt = AppUtils.maxOfThree(capacityRange[3], usageRange[3], dateRange[3]);
            float minCurrent = AppUtils.minNonZero(capacityRange[4], usageRange[4], dateRange[4]);
            float maxCurrent = AppUtils.maxOfThree(capacityRange[5], usageRange[5], dateRange[5]);

            List fragments = getSupportFragmentManager().getFragments();
            for (Iterator fragIter = fragments.iterator(); fragIter.hasNext(); ) {
                chartFragment = (Fragment) fragIter.next();
                if (chartFragment instanceof UsageDataListener) {
                    dataListener = (UsageDataListener) chartFragment;
                    dataListener.onUsageUpdated(useCelsius, minTemp, maxTemp, minVolt, maxVolt, minCurrent, maxCurrent, capacitySamples, usageSamples, dateSamples);
                }
            }

            float[] capacityAverage = AppUtils.computeAverages(capacitySamples);
            float[] usageAverage = AppUtils.computeAverages(usageSamples);
            float[] dateAverage = AppUtils.computeAverages(dateSamples);
            if (batteryInfoController != null) {
                batteryInfoController.setSeriesValues(capacityRange, usageRange, dateRange, capacityAverage, usageAverage, dateAverage, useCelsius);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * A reading of 0 is stored as 20 °C. This runs after refreshBatteryUi, so the text shows the
     * raw value while the chart and later uses see 20.
     */
    private void updateTempChart() {
        try {
            if (temperature == 0) {
                temperature = 20;
            }
            if (tempValues.isEmpty()) {
                for (int i = 0; i < 30; ) {
                    tempValues.add(temperature);
                    ++i;
                }
            } else {
                tempValues.add(temperature);
            }

            if (tempLineData != null) {
                tempLineData.clearValues();
                tempLineData.addDataSet(createLineDataSet(buildTempEntries()));
            } else {
                tempLineData = new LineData(createLineDataSet(buildTempEntries()));
            }

            // Styling uses tempValues after the new point has been appended, so the axis range
            // includes the latest reading.
            styleTempAxis();
            tempChart.setData(tempLineData);
            tempChart.notifyDataSetChanged();
            tempChart.invalidate();
        } catch (Exception ignored) {
        }
    }


    /**
     * Reads charge counter, average and instant current, normalizes units and sign, and appends to
     * chargeLog when saveChartValues is true.
     */
    private void readBatteryProperties(boolean saveChartValues) {
        // The charge counter arrives in µAh and is kept in mAh.
        chargeCounter = (long) batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER) / 1000;
        currentAverage = (long) batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_AVERAGE);
        currentNow = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);

        // Readings this large mean the device reports microamperes
        if (!isMicroAmpUnit && Math.abs(currentNow) > 30000) {
            // Clearing all series stops old and new units being mixed on one chart.
            isMicroAmpUnit = true;
            tempValues.clear();
            voltageValues.clear();
            currentValues.clear();
            chargeLog.clear();
        }
        if (isMicroAmpUnit) {
            currentAverage = currentAverage / 1000;
            currentNow = currentNow / 1000;
        }

        // Missing counter falls back to design capacity times level: 4000 mAh at 55% gives 2200.
        if (chargeCounter <= 0) {
            chargeCounter = (long) ((float) (designCapacity * level) / 100f);
        }

        // Detect devices that report a positive current while discharging and flip the sign
        if (isInvertedDevice) {
            // Sign-flip detection runs only on brands flagged by AppUtils.isKnownOemManufacturer. A
            // reading counts only when both this call and the previous one saw plugged == 0 and
            // currentNow is positive. The counter is checked before it is incremented, so the
            // seventh counted reading sets isOppositeValue.
            if (!isOppositeValue) {
                // previousPluggedState is updated only on flagged devices, at the end of this
                // block.
                if (previousPluggedState == 0 && plugged == 0) {
                    if (currentNow > 0) {
                        if (oppositeCounter > 5) {
                            isOppositeValue = true;
                            prefs.saveBoolean("KEY_STATE_OPPOSITE_VALUE", true);
                        }
                        ++oppositeCounter;
                    }
                }
            }
            // Plugging in resets the count, so only a streak of readings within one unplugged
            // period can set the flag.
            if (plugged > 0) {
                oppositeCounter = 0;
            }

            if (isOppositeValue) {
                currentNow = -currentNow;
                currentAverage = -currentAverage;
            }

            previousPluggedState = plugged;
        }

        // A normalized average still above 30000 is replaced by AppUtils.averageLastTen over
        // chargeLog.
        if (Math.abs(currentAverage) > 30000) {
            currentAverage = AppUtils.averageLastTen(chargeLog);
        }

        // Below API 28 chargeTimeRemaining keeps its previous value, -1 at first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            chargeTimeRemaining = batteryManager.computeChargeTimeRemaining();
        }

        if (saveChartValues) {
            updateCurrentHistory();
        }
    }

    /**
     * Appends the current voltage in volts, filling 30 points on the first reading, then rebuilds
     * the series and axis. Exceptions are swallowed.
     */
    private void updateVoltChart() {
        try {
            if (!voltageValues.isEmpty()) {
                voltageValues.add(voltage > 100 ? voltage / 1000 : voltage);
            } else {
                for (int i = 0; i < 30; ) {
                    voltageValues.add(voltage > 100 ? voltage / 1000 : voltage);
                    ++i;
                }
            }

            if (voltLineData != null) {
                voltLineData.clearValues();
                voltLineData.addDataSet(createLineDataSet(buildVoltageEntries()));
            } else {
                voltLineData = new LineData(createLineDataSet(buildVoltageEntries()));
            }

            styleVoltAxis();
            voltChart.setData(voltLineData);
            voltChart.notifyDataSetChanged();
            voltChart.invalidate();
        } catch (Exception ignored) {
        }
    }

    /**
     * Like the voltage builder, but the Long values become y values; padding uses the current
     * average.
     */
    private ArrayList buildCurrentEntries() {
        if (currentValues.size() < 30) {
            for (int i = currentValues.size(); i < 30; ) {
                currentValues.add(currentAverage);
                ++i;
            }
        }
        ArrayList entries = new ArrayList();
        for (int i = currentValues.size() - 30; i < currentValues.size(); ++i) {
            entries.add(new BarEntry(i, ((Long) currentValues.get(i)).longValue()));
        }
        return entries;
    }

    /**
     * Reads a session count from a device file through CpuInfo.readFile. If that comes back empty,
     * it shows the sum of three stored history counts instead, so 3, 10 and 2 show "15".
     */
    private void updateCableCount() {
        cableCount = CpuInfo.readFile("/efs/FactoryApp/batt_cable_count");
        if (cableCount.isEmpty()) {
            int normal = prefs.getInt("KEY_HISTORY_COUNT_NORMAL");
            int healthy = prefs.getInt("KEY_HISTORY_COUNT_HEALTHY");
            int over = prefs.getInt("KEY_HISTORY_COUNT_OVER");
            cableCount = String.format(Locale.getDefault(), "%d", normal + healthy + over);
        }
        chargeCountText.setText(cableCount);
        if (cardType == 2) batteryInfoController.setValue(cableCount);
    }

    /**
     * Float temperatures in °C; the styling converts to °F for display only.
     */
    private final ArrayList tempValues = new ArrayList();

    /**
     * Pads to 30 points with the current temperature and returns the last 30, with x as the
     * absolute index.
     */
    private ArrayList buildTempEntries() {
        if (tempValues.size() < 30) {
            for (int i = tempValues.size(); i < 30; ) {
                tempValues.add(temperature);
                ++i;
            }
        }
        ArrayList entries = new ArrayList();
        for (int i = tempValues.size() - 30; i < tempValues.size(); ++i) {
            entries.add(new BarEntry(i, ((Float) tempValues.get(i)).floatValue()));
        }
        return entries;
    }

    /**
     * Stops the ticking task and posts chartTask 500 ms later, replacing any pending post. A burst
     * of broadcasts restarts the clock once, after the last one.
     */
    private void scheduleChartUpdate() {
        if (updateHandler != null) {
            updateHandler.removeCallbacks(updateTask);
        }
        if (chartHandler != null) {
            chartHandler.removeCallbacks(chartTask);
        } else {
            chartHandler = new Handler();
        }
        int delayMillis = 500;
        chartHandler.postDelayed(chartTask, delayMillis);
    }

    /**
     * System back goes through tryExit with false, so after the results it finishes without
     * opening the splash screen.
     */
    public void setupBackPress() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                tryExit(false);
            }
        });
    }

    /**
     * Applies the two fonts to labels and values. It needs uiHelper and the views bound by
     * bindViews.
     */
    public void bindTextViews() {
        uiHelper.applyProductSansRegular(scanningText);
        uiHelper.applyProductSansBold(findViewById(R.id.title_actionbar));
        uiHelper.applyProductSansBold(findViewById(R.id.tv_battery_usage));
        uiHelper.applyProductSansBold(findViewById(R.id.tv_got_it));

        uiHelper.applyProductSansBold(findViewById(R.id.tv_battery_temperature));
        uiHelper.applyProductSansBold(findViewById(R.id.tv_battery_temperature_value));
        uiHelper.applyProductSansBold(findViewById(R.id.tv_battery_volt));
        uiHelper.applyProductSansBold(findViewById(R.id.tv_battery_volt_value));

        uiHelper.applyProductSansRegular(findViewById(R.id.tv_battery_time));
        uiHelper.applyProductSansRegular(findViewById(R.id.tv_battery_time_left));

        uiHelper.applyProductSansRegular(findViewById(R.id.tv_battery_level));
        uiHelper.applyProductSansRegular(findViewById(R.id.tv_charging_type));

        uiHelper.applyProductSansRegular(findViewById(R.id.tv_battery_healthy));
        uiHelper.applyProductSansBold(findViewById(R.id.tv_battery_healthy_value));

        uiHelper.applyProductSansBold(chronometer);
        uiHelper.applyProductSansBold(statusText);
        uiHelper.applyProductSansBold(chargingStatusText);
        uiHelper.applyProductSansBold(maxPowerText);
        uiHelper.applyProductSansBold(chargeCountText);
        uiHelper.applyProductSansBold(averageStatusText);
        uiHelper.applyProductSansBold(capacityValueText);
        uiHelper.applyProductSansBold(typeValueText);
        uiHelper.applyProductSansRegular(timeStatusText);

        uiHelper.applyProductSansRegular(findViewById(R.id.tv_charge_count_name));
        uiHelper.applyProductSansRegular(findViewById(R.id.tv_battery_status_name));
        uiHelper.applyProductSansRegular(findViewById(R.id.tv_charging_status_name));
        uiHelper.applyProductSansRegular(findViewById(R.id.tv_current_average));
        uiHelper.applyProductSansRegular(findViewById(R.id.tv_battery_type));
        uiHelper.applyProductSansRegular(findViewById(R.id.tv_battery_capacity));
        uiHelper.applyProductSansRegular(findViewById(R.id.tv_battery_used));
        uiHelper.applyProductSansRegular(findViewById(R.id.tv_battery_used_value));

        uiHelper.applyProductSansRegular(findViewById(R.id.tv_screen_off));
        uiHelper.applyProductSansRegular(findViewById(R.id.tv_screen_off_value));
        uiHelper.applyProductSansRegular(findViewById(R.id.tv_screen_on));
        uiHelper.applyProductSansRegular(findViewById(R.id.tv_screen_on_value));

        uiHelper.applyProductSansRegular(findViewById(R.id.tv_current_discharging));
        uiHelper.applyProductSansRegular(findViewById(R.id.tv_current_entering));
        uiHelper.applyProductSansBold(findViewById(R.id.tv_current_discharging_max_value));
        uiHelper.applyProductSansRegular(findViewById(R.id.tv_current_discharging_max));
        uiHelper.applyProductSansBold(findViewById(R.id.tv_current_entering_max_value));
        uiHelper.applyProductSansRegular(findViewById(R.id.tv_current_entering_max));

        uiHelper.applyProductSansRegular(findViewById(R.id.tv_charging_speed));
        uiHelper.applyProductSansBold(findViewById(R.id.tv_charging_speed_value));
        uiHelper.applyProductSansRegular(findViewById(R.id.tv_y_0));
    }

    /**
     * Finds views and wires the shared click listener. The ad card is hidden while a permission
     * prompt is due. The smart mode button stays hidden until monitoring starts. The current arc
     * is two-directional so negative currents draw too.
     */
    public void bindViews() {
        View adCard = findViewById(R.id.card_native_ad);
        if (adCard != null && AppUtils.shouldShowPermissionPrompt(this)) {
            adCard.setVisibility(View.GONE);
        }

        subViewBatteryScanning = findViewById(R.id.sub_view_battery_scanning);
        batteryScanningAnim = findViewById(R.id.anim_battery_scanning);
        scanningText = findViewById(R.id.tv_battery_scanning);
        subViewBatteryMonitor = findViewById(R.id.sub_view_battery_monitor);

        findViewById(R.id.btn_got_it).setOnClickListener(clickListener);
        RelativeLayout picture = findViewById(R.id.btn_back);
        picture.setOnClickListener(clickListener);
        pbBatteryProgressBar = findViewById(R.id.pb_battery_progressbar);
        levelText = findViewById(R.id.tv_battery_level);
        timeText = findViewById(R.id.tv_battery_time);
        timeLeftText = findViewById(R.id.tv_battery_time_left);
        timeLeftText.setSelected(true);
        chargingTypeText = findViewById(R.id.tv_charging_type);
        chargingStatusIcon = findViewById(R.id.img_charging_status);
        healthText = findViewById(R.id.tv_battery_healthy_value);
        voltText = findViewById(R.id.tv_battery_volt_value);
        tempText = findViewById(R.id.tv_battery_temperature_value);
        chronometer = findViewById(R.id.chronometer_monitor);
        screenOnText = findViewById(R.id.tv_screen_on_value);
        screenOffValueText = findViewById(R.id.tv_screen_off_value);
        timeStatusText = findViewById(R.id.tv_battery_time_status);
        usedValueText = findViewById(R.id.tv_battery_used_value);
        usedText = findViewById(R.id.tv_battery_used);
        usedIcon = findViewById(R.id.ic_battery_used);
        // designCapacity is read here, after readIntentExtras, so it is set before the first
        // battery reading.
        designCapacity = AppUtils.getBatteryCapacity(getApplicationContext());
        smartModeView = findViewById(R.id.btn_smart_mode);
        smartModeView.setVisibility(View.GONE);
        smartModeView.setOnClickListener(clickListener);
        View batteryInfo = findViewById(R.id.btn_battery_info);
        View batteryProfile = findViewById(R.id.btn_battery_profile);
        View batteryProfile2 = findViewById(R.id.btn_battery_profile_2);
        View batteryMore = findViewById(R.id.btn_battery_more);
        batteryInfo.setOnClickListener(clickListener);
        batteryProfile.setOnClickListener(clickListener);
        batteryProfile2.setOnClickListener(clickListener);
        batteryMore.setOnClickListener(clickListener);
        maxPowerText = findViewById(R.id.tv_max_power);
        chargeCountText = findViewById(R.id.tv_charge_count);
        statusText = findViewById(R.id.tv_battery_status);
        statusIcon = findViewById(R.id.img_battery_status);
        chargingStatusText = findViewById(R.id.tv_charging_status);
        capacityValueText = findViewById(R.id.tv_battery_capacity_value);
        typeValueText = findViewById(R.id.tv_battery_type_value);
        chargingIcon = findViewById(R.id.ic_charging);
        dischargingMaxText = findViewById(R.id.tv_current_discharging_max_value);
        enteringMaxText = findViewById(R.id.tv_current_entering_max_value);
        averageStatusText = findViewById(R.id.tv_current_average_status);
        capacityArc = findViewById(R.id.arc_progress_capacity);
        capacityArc.setTypeface(uiHelper.getTypeface());
        currentArc = findViewById(R.id.arc_progress_electric_current);
        currentArc.setTypeface(uiHelper.getTypeface());
        currentArc.setTwoDirections(true);
        chargingSpeedLabel = findViewById(R.id.tv_charging_speed);
        speedValueText = findViewById(R.id.tv_charging_speed_value);
        findViewById(R.id.btn_battery_healthy).setOnClickListener(clickListener);
        findViewById(R.id.btn_battery_type).setOnClickListener(clickListener);
        findViewById(R.id.btn_battery_session_count).setOnClickListener(clickListener);
        findViewById(R.id.btn_battery_status).setOnClickListener(clickListener);
        findViewById(R.id.btn_charging_status).setOnClickListener(clickListener);
        findViewById(R.id.btn_battery_capacity).setOnClickListener(clickListener);
        findViewById(R.id.btn_live_temp).setOnClickListener(clickListener);
        findViewById(R.id.btn_live_volt).setOnClickListener(clickListener);
        findViewById(R.id.btn_chart_current_average).setOnClickListener(clickListener);
        findViewById(R.id.btn_electric_current).setOnClickListener(clickListener);
        findViewById(R.id.btn_charging_speed).setOnClickListener(clickListener);
        findViewById(R.id.btn_ongoing).setOnClickListener(clickListener);
        findViewById(R.id.btn_info_total).setOnClickListener(clickListener);
        findViewById(R.id.btn_info_screen_on).setOnClickListener(clickListener);
        findViewById(R.id.btn_info_screen_off).setOnClickListener(clickListener);
    }

    /**
     * A field initializer, so the listener already exists when bindViews wires the buttons.
     */
    View.OnClickListener clickListener = view -> onCardClick(view);

    public void setupAds() {
        AdmobManager.getInstance().loadNativeSlotOne(this, "ActivityBatteryMonitor", findViewById(R.id.card_native_ad), 0);
    }

    /**
     * Tries the battery saver settings first. If starting it throws, it resolves the power usage
     * summary and opens that, or shows a long toast. setHideFullDialog(false) follows each
     * successful start.
     */
    public void openBatterySaver() {
        try {
            Intent batterySaverIntent = new Intent();
            batterySaverIntent.setAction("android.settings.BATTERY_SAVER_SETTINGS");
            safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(this, batterySaverIntent);
            AppUtils.setHideFullDialog(false);
        } catch (Exception e) {
            try {
                Intent powerUsageIntent = new Intent("android.intent.action.POWER_USAGE_SUMMARY");
                if (getPackageManager().resolveActivity(powerUsageIntent, 0) != null) {
                    safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(this, powerUsageIntent);
                    AppUtils.setHideFullDialog(false);
                } else {
                    Toast.makeText(this, getString(R.string.no_working_notice), 1).show();
                }
            } catch (Exception e2) {
                Toast.makeText(this, getString(R.string.no_working_notice), 1).show();
            }
        }
    }

    /**
     * The reverse fallback: the power usage summary when it resolves, otherwise battery saver
     * settings; any exception shows a long toast.
     */
    public void openUsageSummary() {
        try {
            Intent usageIntent = new Intent("android.intent.action.POWER_USAGE_SUMMARY");

            if (getPackageManager().resolveActivity(usageIntent, 0) != null) {
                safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(this, usageIntent);
                AppUtils.setHideFullDialog(false);
            } else {
                Intent saverIntent = new Intent();
                saverIntent.setAction("android.settings.BATTERY_SAVER_SETTINGS");
                safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(this, saverIntent);
                AppUtils.setHideFullDialog(false);
            }
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.no_working_notice), 1).show();
        }
    }

    /**
     * Colours the status and navigation bars with the app background, turns immersive mode off and
     * locks orientation by screen size.
     */
    public void setupSystemBars() {
        AppUtils.applyStatusBarColor(getWindow(), ContextCompat.getColor(getApplicationContext(), R.color.color_app_bg));
        getWindow().setNavigationBarColor(ContextCompat.getColor(getApplicationContext(), R.color.color_app_bg));
        setImmersiveMode(false);
        lockOrientationForScreenSize();
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * The splash screen is started before this activity finishes, and only when canGoHome allows
     * it.
     */
    public void finishWithSplash() {
        if (canGoHome) {
            Intent splashIntent = new Intent(this, SplashScreenActivity.class);
            safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(this, splashIntent);
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Order matters: readIntentExtras creates prefs and uiHelper, which bindViews and
     * bindTextViews use, and bindViews must find the animation view before startScanAnimation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_monitor);
        setupSystemBars();
        readIntentExtras();
        bindViews();
        bindTextViews();
        startScanAnimation();
        setupBackPress();
        setupAds();
    }

    /**
     * Removes every pending task and nulls its handler; a null updateHandler also stops updateTask
     * from posting itself again. It then resumes results-panel ads, clears two series and requests
     * a garbage collection.
     */
    @Override
    public void onDestroy() {
        if (updateHandler != null) {
            updateHandler.removeCallbacks(updateTask);
        }
        updateHandler = null;
        if (chartHandler != null) {
            chartHandler.removeCallbacks(chartTask);
        }
        chartHandler = null;
        if (statusHandler != null) {
            statusHandler.removeCallbacks(statusUpdateTask);
        }
        statusHandler = null;
        if (fadeHandler != null) {
            fadeHandler.removeCallbacks(fadeOutTask);
        }
        fadeHandler = null;
        if (clearHandler != null) {
            clearHandler.removeCallbacks(removeAdTask);
        }
        clearHandler = null;
        if (delayHandler != null) {
            delayHandler.removeCallbacks(cardRefreshTask);
        }
        delayHandler = null;
        if (resultsPanel != null) {
            resultsPanel.resumeAds();
        }
        voltageValues.clear();
        tempValues.clear();
        super.onDestroy();
        Runtime.getRuntime().gc();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }



    /**
     * Re-registers only after the first setup. registerBatteryReceiver reloads the series from
     * stored history, replacing points collected in memory.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (shouldMonitor) {
            registerBatteryReceiver();
        }
    }

    /**
     * Unregistering a receiver that is not registered throws, so the exception is swallowed.
     */
    @Override
    public void onStop() {
        super.onStop();
        try {
            unregisterReceiver(batteryReceiver);
        } catch (Exception ignored) {
        }
    }


    /**
     * Same styling as createLineDataSet, but the fill depends on the sign of the last 30 values:
     * both signs use the centre gradient, only negative the bottom one, only positive the top one,
     * all zero a transparent fill.
     */
    public LineDataSet createCurrentDataSet(ArrayList items) {
        LineDataSet dataSet = new LineDataSet(items, "Battery Info");
        dataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        dataSet.setColor(AppConstants.colorGreen);
        dataSet.setCircleColor(AppConstants.colorGreen);
        dataSet.setDrawCircles(false);
        dataSet.setDrawCircleHole(false);
        dataSet.setLineWidth(1.5f);
        dataSet.setFormLineWidth(1.5f);
        dataSet.setDrawValues(false);
        dataSet.setDrawFilled(true);
        currentRange = AppUtils.last30Extremes(currentValues);
        if (currentRange[0] < 0 && currentRange[1] > 0) {
            dataSet.setFillDrawable(ContextCompat.getDrawable(this, R.drawable.gradient_green_center));
        } else if (currentRange[0] < 0) {
            dataSet.setFillDrawable(ContextCompat.getDrawable(this, R.drawable.gradient_green_center_bottom));
        } else if (currentRange[1] > 0) {
            dataSet.setFillDrawable(ContextCompat.getDrawable(this, R.drawable.gradient_green_center_top));
        } else {
            dataSet.setFillDrawable(ContextCompat.getDrawable(this, R.drawable.gradient_transparent));
        }
        return dataSet;
    }

    /**
     * Handles "got it": fades out the monitor view, then sets exitState to 2 and opens card 16
     * through selectCardType, which may first show an interstitial.
     */
    public void fadeOutAndHide() {
        Animation fadeOutAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_out_300);

        fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                exitState = 2;
                selectCardType(16);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        subViewBatteryMonitor.setVisibility(View.GONE);
        subViewBatteryMonitor.startAnimation(fadeOutAnim);
    }

    /**
     * Writes a fixed line through Logger, then starts the activity when the intent is not null;
     * every caller here passes a newly built intent.
     */
    public static void safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent != null) {
            context.startActivity(intent);
        }
    }
}
