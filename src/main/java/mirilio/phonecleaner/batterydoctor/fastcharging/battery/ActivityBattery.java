/*
 * Runs the battery hub screen: a status area, alarm-switch icons, a charge counter and a menu
 * whose entries open other battery screens, sometimes behind an interstitial ad. onCreate builds
 * the settings store, the battery info control and the history panel, then wires views, fonts and
 * back handling; onResume registers the battery receiver, refreshes icons, posts a charge-count
 * update and may load a native ad, while onPause unregisters the receiver. Most menu clicks pass
 * through navigateTo, which stores pendingMode, then either waits 200ms or shows an interstitial
 * and continues in onAdLoaded. Both routes end in runPendingAction, which reads pendingMode to
 * pick the screen.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging.battery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.safedk.android.utils.Logger;

import ads.BaseAdActivity;
import ads2.AdmobManager;

import app.bellafen.BatteryDatabase;
import app.batteryhistory.HistoryInfoPanel;
import app.util.AppUtils;
import app.util.FontManager;

import battery.info.BatteryInfoControl;

import java.util.Locale;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;
import mirilio.phonecleaner.batterydoctor.fastcharging.activity.ActivityAntiTheft;
import mirilio.phonecleaner.batterydoctor.fastcharging.batteryalarm.AlarmSettingActivity;
import mirilio.phonecleaner.batterydoctor.fastcharging.batteryusage.ActivityBatteryUsage;
import mirilio.phonecleaner.batterydoctor.fastcharging.tips.BatteryTipsActivity;

public class ActivityBattery extends BaseAdActivity {

    /**
     * Created in onCreate and tied to the lifecycle: its receiver is registered in onResume,
     * unregistered in onPause and its handlers are released in onDestroy.
     */
    private BatteryInfoControl batteryInfoControl;
    private HistoryInfoPanel historyInfoPanel;


    // Target screens opened through navigateTo(mode)
    private final int MODE_MONITOR = 1;
    /**
     * Mode values are matched in runPendingAction; MODE_REMAINING is also checked in
     * scheduleAction, where it always gets the 200ms delay.
     */
    private final int MODE_REMAINING = 2;
    private final int MODE_HISTORY = 3;
    private final int MODE_ANTI_THEFT = 4;
    private final int MODE_FULL_ALERTS = 5;
    private final int MODE_PROFILES = 6;
    private final int MODE_SCHEDULE = 7;
    private final int MODE_TIPS = 8;
    /**
     * Stays -1 until the first navigateTo call; runPendingAction has no case for -1, so running it
     * then opens nothing.
     */
    private int pendingMode = -1;              // target đang chờ sau ads
    private TextView chargeCountText;
    /**
     * True from loadAd until onAdLoaded schedules the target; while true the back-press callback
     * does nothing.
     */
    private boolean isAdLoading = false;
    private FontManager typefaceHelper;

    private BatteryDatabase settings;

    /**
     * Shared by every button on clickListener, so a click on any item within 1s of a click on
     * another item is dropped as well.
     */
    private long lastClickTime = 0;

    /**
     * Used only by openBatterySaver; the result callback is empty, so nothing happens when the
     * settings screen returns.
     */
    private final ActivityResultLauncher<Intent> activityResultLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            });

    /**
     * Reached through MODE_HISTORY, so it runs only after the ad or delay step.
     */
    private void openBatteryUsage() {
        Intent intent = new Intent(this, ActivityBatteryUsage.class);
        intent.putExtra("EXTRA_IS_CAN_CALL_BACK_HOME", false);
        startActivitySafely(this, intent);
    }

    private void openPowerMode() {
        Intent intent = new Intent(this, ActivityPowerMode.class);
        startActivitySafely(this, intent);
    }

    private ImageView fullAlarmSwitch, lowAlarmSwitch, tempAlarmSwitch;

    /**
     * Called from onResume, so values changed while this screen was paused show on return; if any
     * read throws, the remaining icons keep their previous state.
     */
    private void refreshAlarmSwitches() {
        try {
            fullAlarmSwitch.setSelected(settings.getBoolean("KEY_FULL_REMINDER_ENABLE"));
            lowAlarmSwitch.setSelected(settings.getBoolean("KEY_BATTERY_LOW_ALARM_ENABLE"));
            tempAlarmSwitch.setSelected(settings.getBoolean("KEY_BATTERY_TEMP_ALARM_ENABLE"));
        } catch (Exception ignored) {
        }
    }

    /**
     * Starts at 0, so the first maybeShowAd call passes the interval check.
     */
    private long lastAdTime = 0;

    /**
     * Native ad cho card main screen, at most once per minute.
     */
    public void maybeShowAd() {
        // The check uses <=, so with lastAdTime at 10_000, a call at 70_000 returns and one at
        // 70_001 loads. The time is stored before loading, so a load that fails still starts a new
        // minute.
        if (System.currentTimeMillis() - lastAdTime <= 60_000) return;
        // Skips the native ad in the same case where setupViews hides its card.
        if (AppUtils.shouldShowPermissionPrompt(this)) return;
        {
            lastAdTime = System.currentTimeMillis();
            AdmobManager.getInstance().loadNativeSlotOne(this, "ActivityBattery", findViewById(R.id.card_native_ad), 0);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: settings must exist before BatteryInfoControl takes it, typefaceHelper
        // before HistoryInfoPanel, and setupViews before setupFonts, because setupFonts styles
        // chargeCountText, which setupViews assigns last.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery);

        settings = new BatteryDatabase(this);

        typefaceHelper = new FontManager(this);

        batteryInfoControl =  new BatteryInfoControl(this, settings);

        historyInfoPanel = new HistoryInfoPanel(this, typefaceHelper);

        // UI initialization
        setupWindow();
        setupViews();
        setupFonts();
        setupBackPress();
    }

    @Override
    public void onDestroy() {
        // Removing pendingActionRunnable keeps a delayed navigation from opening a screen after
        // the activity is gone; nulling handler makes a later scheduleAction create a new one.
        super.onDestroy();
        if (batteryInfoControl != null) {
            batteryInfoControl.releaseHandlers();
        }

        if (handler != null) {
            handler.removeCallbacks(pendingActionRunnable);
        }
        handler = null;

        // Only a hint to the runtime; collection is not forced.
        Runtime.getRuntime().gc();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (batteryInfoControl != null) {
            // Balances the registerBatteryReceiver call in onResume, so the receiver is active
            // only while the screen is in the foreground.
            batteryInfoControl.unregisterBatteryReceiver();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (batteryInfoControl != null) {
            batteryInfoControl.registerBatteryReceiver();
        }

        refreshAlarmSwitches();

        // The count is read 500ms later, not here.
        scheduleChargeCountUpdate();

        maybeShowAd();

    }

    /**
     * Open battery saver settings for user to make permanent changes
     */
    public void openBatterySaver() {
        // Tries the battery saver settings first; if that launch throws, falls back to the power
        // usage summary, launched only when resolveActivity finds a handler, and otherwise shows
        // the no_working_notice toast. setHideFullDialog(false) is called only after a launch that
        // did not throw.
        try {
            Intent intent = new Intent();
            intent.setAction(android.provider.Settings.ACTION_BATTERY_SAVER_SETTINGS);
            activityResultLauncher.launch(intent);
            AppUtils.setHideFullDialog(false);
        } catch (Exception e) {
            try {
                Intent intent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
                if (getPackageManager().resolveActivity(intent, 0) != null) {
                    activityResultLauncher.launch(intent);
                    AppUtils.setHideFullDialog(false);
                } else {
                    Toast.makeText(this, getString(R.string.no_working_notice), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e2) {
                Toast.makeText(this, getString(R.string.no_working_notice), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Reached through MODE_REMAINING; it shows a message in the history panel on this screen
     * instead of starting an activity, and a back press hides it.
     */
    public void showRemainingTime() {
        historyInfoPanel.showIconMessage(R.drawable.ic_timer, R.string.time_remaining_description);
    }

    /**
     * Handler for pending actions after ad or delay
     */
    private Handler handler;

    // Back press: bỏ qua khi đang load ad hoặc khi panel vừa được ẩn, còn lại finish.
    public void setupBackPress() {
        // Checks run in order: while an interstitial is pending back is ignored; else if the panel
        // was showing, hide() consumes the press; only a third case finishes. Example: a back
        // press with the remaining-time message open only closes the message.
        getOnBackPressedDispatcher().addCallback(this, new androidx.activity.OnBackPressedCallback(true) {
            @Override public void handleOnBackPressed() {
                if (isAdLoading) return;
                if (historyInfoPanel != null && historyInfoPanel.hide()) return;
                finish();
            }
        });
    }
    /**
     * Requires setupViews to have run, because chargeCountText is used directly and has no null
     * check.
     */
    public void setupFonts() {
        typefaceHelper.applyProductSansBold((TextView) findViewById(R.id.title_actionbar));
        int[] styleTexts = {R.id.tv_full_alarm, R.id.tv_low_alarm, R.id.tv_temp_alarm,
                R.id.tv_battery_full_alerts, R.id.tv_charge_history,
                R.id.tv_anti_theft, R.id.tv_settings_profile,
                R.id.tv_smart_schedule, R.id.tv_battery_tips};
        for (int id : styleTexts) {
            TextView tv = (TextView) findViewById(id);
            typefaceHelper.applyProductSansRegular(tv);
        }
        typefaceHelper.applyProductSansBold(chargeCountText);
        typefaceHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_cycle_count));
        if (batteryInfoControl != null) batteryInfoControl.applyTextStyles(typefaceHelper);
        if (historyInfoPanel != null) historyInfoPanel.applyTextStyles();
    }

    /**
     * Apart from the native card, the views found here are not null-checked, so activity_battery
     * must contain every id used.
     */
    public void setupViews() {
        View nativeCard = findViewById(R.id.card_native_ad);
        if (nativeCard != null && AppUtils.shouldShowPermissionPrompt(this)) {
            nativeCard.setVisibility(View.GONE);
        }

        // Reminder icons chỉ hiển thị trạng thái
        fullAlarmSwitch = findViewById(R.id.ic_switch_full_alarm);
        lowAlarmSwitch = findViewById(R.id.ic_switch_low_alarm);
        tempAlarmSwitch = findViewById(R.id.ic_switch_temp_alarm);

        View backBtn = findViewById(R.id.btn_back);
        // The toolbar back button finishes at once, without the isAdLoading and panel checks made
        // by the back-press callback.
        backBtn.setOnClickListener(v -> onBackClicked(v));

        View batBtn = findViewById(R.id.btn_battery_case);
        // Routed through clickListener, so it is debounced like the menu items, though its case
        // opens battery saver settings with no ad step.
        batBtn.setOnClickListener(clickListener);

        // Click listeners cho các mục menu và nút monitor
        View timeMonitor = findViewById(R.id.btn_time_monitor);
        View batMonitor2 = findViewById(R.id.btn_battery_monitor_2);
        View batRemain = findViewById(R.id.btn_battery_remaining);
        View batMonitor3 = findViewById(R.id.btn_battery_monitor_3);
        View batMonitor4 = findViewById(R.id.btn_battery_monitor_4);
        View batMonitor5 = findViewById(R.id.btn_battery_monitor_5);
        View fullAlerts = findViewById(R.id.btn_battery_full_alerts);
        View chargeHistory = findViewById(R.id.btn_charge_history);
        View antiTheft = findViewById(R.id.btn_anti_theft);
        View profiles = findViewById(R.id.btn_settings_profiles);
        View smartSchedule = findViewById(R.id.btn_smart_schedule);
        View barTip = findViewById(R.id.btn_bar_tip);
        View batteryTips = findViewById(R.id.btn_battery_tips);

        timeMonitor.setOnClickListener(clickListener);
        batMonitor2.setOnClickListener(clickListener);
        batRemain.setOnClickListener(clickListener);
        batMonitor3.setOnClickListener(clickListener);
        batMonitor4.setOnClickListener(clickListener);
        batMonitor5.setOnClickListener(clickListener);
        fullAlerts.setOnClickListener(clickListener);
        chargeHistory.setOnClickListener(clickListener);
        antiTheft.setOnClickListener(clickListener);
        profiles.setOnClickListener(clickListener);
        smartSchedule.setOnClickListener(clickListener);
        barTip.setOnClickListener(clickListener);
        batteryTips.setOnClickListener(clickListener);
        // Charge count
        chargeCountText = findViewById(R.id.tv_charge_count);
    }

    /**
     * Click listener with a 1s debounce
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        // The btn_bar_tip and btn_battery_tips ids share one route, as do the monitor buttons; any
        // exception thrown while dispatching is swallowed, so a failed launch shows nothing.
        @Override
        public void onClick(View view) {
            // Chống bấm 1 click bị xử lý 2–3 lần: bỏ qua click trong 1s sau cái trước.
            if (System.currentTimeMillis() - lastClickTime < 1000) return;
            // Stored before dispatch, so a click whose action fails still blocks the next second.
            lastClickTime = System.currentTimeMillis();
            try {
                switch (view.getId()) {
                    case R.id.btn_battery_remaining:
                        navigateTo(MODE_REMAINING);
                        break;

                    case R.id.btn_battery_full_alerts:
                        navigateTo(MODE_FULL_ALERTS);
                        break;

                    case R.id.btn_bar_tip:
                    case R.id.btn_battery_tips:
                        navigateTo(MODE_TIPS);
                        break;

                    case R.id.btn_charge_history:
                        navigateTo(MODE_HISTORY);
                        break;
                    case R.id.btn_battery_monitor_2:
                        // getMonitorState() is -1 when batteryInfoControl is null, so that case opens the
                        // monitor, not smart charging.
                        if (getMonitorState() > 0) {
                            openSmartChargingScreen();
                        } else {
                            onMonitorClicked();
                        }
                        break;
                    // These four ids always go to onMonitorClicked, whatever getMonitorState
                    // returns.
                    case R.id.btn_battery_monitor_5:
                    case R.id.btn_battery_monitor_4:
                    case R.id.btn_battery_monitor_3:
                    case R.id.btn_time_monitor:
                        onMonitorClicked();
                        break;
                    case R.id.btn_smart_schedule:
                        navigateTo(MODE_SCHEDULE);
                        break;

                    case R.id.btn_settings_profiles:
                        navigateTo(MODE_PROFILES);
                        break;

                    case R.id.btn_anti_theft:
                        navigateTo(MODE_ANTI_THEFT);
                        break;

                    case R.id.btn_battery_case:
                        openBatterySaver();
                        break;
                }
            } catch (Exception ignored) {
            }
        }
    };

    /**
     * Passes getPlugged through unchanged; clickListener only tests whether the value is above 0,
     * so 0 and the -1 used when batteryInfoControl is null both lead to the monitor.
     */
    public int getMonitorState() {
        if (batteryInfoControl == null) {
            return -1;
        }
        return batteryInfoControl.getPlugged();
    }

    // Monitor click: goes through navigateTo when remote config enables it, otherwise opens the monitor directly.
    private void onMonitorClicked() {
        // With the remote flag set, the monitor opens through the ad or delay path; otherwise it
        // opens at once, and countScreenShown is called here and again inside openBatteryMonitor.
        if (FirebaseRemoteConfig.getInstance().getBoolean("show_full_monitor")) {
            navigateTo(MODE_MONITOR);
            return;
        }
        AdmobManager.getInstance().countScreenShown();
        openBatteryMonitor();
    }

    private void openSmartChargingScreen() {
        // Called before the activity starts, so the count is recorded even if startActivity then
        // throws.
        AdmobManager.getInstance().countTwoScreens();
        Intent intent = new Intent(this, ActivitySmartCharging.class);
        intent.putExtra("EXTRA_IS_CAN_CALL_BACK_HOME", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivitySafely(this, intent);
    }

    private void openAdaptiveSchedule() {
        Intent intent = new Intent(this, ActivityAdaptiveSchedule.class);
        startActivitySafely(this, intent);
    }

    private void openAntiTheft() {
        Intent intent = new Intent(this, ActivityAntiTheft.class);
        intent.putExtra("ANTI_THEFT_MODE", 1);
        startActivitySafely(this, intent);
    }

    private void openAlarmSettings() {
        Intent intent = new Intent(this, AlarmSettingActivity.class);
        startActivitySafely(this, intent);
    }

    private void openBatteryMonitor() {
        AdmobManager.getInstance().countScreenShown();
        Intent intent = new Intent(this, ActivityBatteryMonitor.class);
        intent.putExtra("EXTRA_IS_CAN_CALL_BACK_HOME", false);
        startActivitySafely(this, intent);
    }

    private void openBatteryTips() {
        Intent intent = new Intent(this, BatteryTipsActivity.class);
        startActivitySafely(this, intent);
    }

    public void scheduleChargeCountUpdate() {
        // Each onResume posts one update on a new main-looper Handler; this handler is not the
        // handler field, so onDestroy does not remove it.
        new Handler(Looper.getMainLooper()).postDelayed(this::updateChargeCount, 500);
    }

    private void updateChargeCount() {
        // Total charges = healthy + normal + over
        int count = settings.getInt("KEY_HISTORY_COUNT_HEALTHY")
                + settings.getInt("KEY_HISTORY_COUNT_NORMAL")
                + settings.getInt("KEY_HISTORY_COUNT_OVER");
        // Sums the three stored history counters; for example 3 healthy, 5 normal and 1 over show
        // as 9, formatted with the default locale.
        chargeCountText.setText(String.format(Locale.getDefault(), "%d", count));
    }

    private void onBackClicked(View view) { finish(); }

    // Stores the target mode, then either opens it after a short delay or shows an interstitial first.
    private void navigateTo(int mode) {
        // pendingMode is set before either route runs because runPendingAction reads it later.
        // When the permission prompt applies, no interstitial is requested and the target opens
        // after 200ms.
        pendingMode = mode;
        if (AppUtils.shouldShowPermissionPrompt(this)) {
            scheduleAction(true);
        } else {
            loadAd();
        }
    }

    /**
     * A single Runnable instance, so the removeCallbacks call in onDestroy matches what
     * postDelayed queued.
     */
    private Runnable pendingActionRunnable = this::runPendingAction;

    /**
     * Trace: an ad that showed passes loaded=true and so false here, and the target opens at once
     * unless it is MODE_REMAINING; an ad that failed, or the permission-prompt route, passes true
     * and waits 200ms.
     */
    private void scheduleAction(boolean isNativeLoad) {
        // Delay 200ms when no ad was shown or for the remaining-time panel; otherwise open directly.
        if (isNativeLoad || pendingMode == MODE_REMAINING) {
            if (handler == null) {
                handler = new Handler();
            }
            handler.postDelayed(pendingActionRunnable, 200);
            return;
        }

        runPendingAction();
    }

    private void loadAd() {
        // Back presses stay ignored until the showInterstitial callback reaches onAdLoaded.
        isAdLoading = true;
        AdmobManager.getInstance().showInterstitial(loaded -> onAdLoaded(loaded));
    }


    private void onAdLoaded(boolean loaded) {
        // If the activity is finishing or destroyed, it returns before scheduling and before
        // clearing isAdLoading.
        if (isFinishing() || isDestroyed()) return;
        // Negates loaded: when no ad showed, the 200ms delayed route is used.
        scheduleAction(!loaded);
        isAdLoading = false;
    }

    // Opens the screen for pendingMode
    private void runPendingAction() {
        // Modes without a case, including -1, fall through and open nothing.
        switch (pendingMode) {
            case MODE_MONITOR:
                openBatteryMonitor();
                break;
            case MODE_REMAINING:
                showRemainingTime();
                break;
            case MODE_FULL_ALERTS:
                openAlarmSettings();
                break;
            case MODE_HISTORY:
                openBatteryUsage();
                break;
            case MODE_ANTI_THEFT:
                openAntiTheft();
                break;
            case MODE_PROFILES:
                openPowerMode();
                break;
            case MODE_SCHEDULE:
                openAdaptiveSchedule();
                break;
            case MODE_TIPS:
                openBatteryTips();
                break;
        }

    }

    private void setupWindow() {
        Window window = getWindow();
        // The status bar and navigation bar both use color_app_bg.
        AppUtils.applyStatusBarColor(window,
                ContextCompat.getColor(getApplicationContext(), R.color.color_app_bg));

        window.setNavigationBarColor(ContextCompat.getColor(getApplicationContext(), R.color.color_app_bg));

        setImmersiveMode(false);

        lockOrientationForScreenSize();
    }

    /**
     * Static and context-based, so any Context can call it; a null intent returns without starting
     * anything, after the log line is written. Exceptions from startActivity propagate to the
     * caller; clickListener's catch absorbs those raised by menu clicks.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
