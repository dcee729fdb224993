package mirilio.phonecleaner.batterydoctor.fastcharging.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.hardware.camera2.CameraManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.safedk.android.utils.Logger;

import app.applock.AppLockManager;
import app.bellafen.BatteryDatabase;
import app.bellafen.CpuHistoryStore;
import app.bellafen.RamHistoryStore;
import app.scan.JunkScanner;
import app.model.ChargeRecord;
import model.UsageEntry;
import model.PowerMode;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.CpuInfo;
import app.util.DateUtils;
import app.util.DeviceSettings;
import app.util.FontManager;
import app.util.SizeFormatter;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;
import mirilio.phonecleaner.batterydoctor.fastcharging.SplashScreenActivity;
import mirilio.phonecleaner.batterydoctor.fastcharging.activity.ActivityAntiTheft;
import mirilio.phonecleaner.batterydoctor.fastcharging.activity.ActivityCPUMonitor;
import mirilio.phonecleaner.batterydoctor.fastcharging.activity.ActivityPowerModeNotice;
import mirilio.phonecleaner.batterydoctor.fastcharging.activity.ActivityRunningApps;
import mirilio.phonecleaner.batterydoctor.fastcharging.appsmanager.AppsManagerActivity;
import mirilio.phonecleaner.batterydoctor.fastcharging.battery.ActivityBatteryMonitor;
import mirilio.phonecleaner.batterydoctor.fastcharging.battery.ActivitySmartCharging;
import mirilio.phonecleaner.batterydoctor.fastcharging.batteryalarm.AlarmSettingActivity;
import mirilio.phonecleaner.batterydoctor.fastcharging.batteryusage.ActivityBatteryUsage;
import mirilio.phonecleaner.batterydoctor.fastcharging.widget.BatteryWidgetProvider;
import mirilio.phonecleaner.batterydoctor.fastcharging.widget.CPUWidgetProvider;
import mirilio.phonecleaner.batterydoctor.fastcharging.widget.Device2WidgetProvider;
import mirilio.phonecleaner.batterydoctor.fastcharging.widget.DeviceWidgetProvider;
import mirilio.phonecleaner.batterydoctor.fastcharging.widget.RamWidgetProvider;
import mirilio.phonecleaner.batterydoctor.fastcharging.widget.StorageWidgetProvider;

/**
 * Service whose fields cache the latest battery broadcast values, so that notification building,
 * alarms, widgets and history code can read them between samples. Nearly every method reads
 * batteryDatabase without a null check, so anything that runs after onDestroy has set it to null
 * fails. In the receiver and in most helpers that failure is swallowed by the surrounding catch
 * blocks.
 */
public class MiriLioService extends Service {

    /**
     * Static, so it is shared by every instance of the service in the process.
     * checkAntiTheftOnPlug sets it to true on the call that detects an unplug and back to false on
     * any later call that sees no new unplug. It is read only inside that same unplug branch.
     */
    private static boolean antiTheftArmed;
    /**
     * Cleared when the screen turns off and set again on ACTION_USER_PRESENT. It is passed to the
     * smart charging and charge history activities as EXTRA_IS_PHONE_UNLOCKED, and it gates the
     * relaunch of the anti-theft activity in checkAntiTheftOnPlug.
     */
    private static boolean phoneUnlocked = true;
    /**
     * Time of the last background-process kill run while smart charging is active. Together with
     * lastBatterySaverTime it limits kill runs to one per 10 minutes for each mode. Both fields
     * are static, so the throttle survives a new service instance within the same process.
     */
    private static long lastSmartChargeTime;
    private static long lastBatterySaverTime;

    private final String tag = "SC_Service";
    private Context appContext;
    /**
     * Holds all persistent flags, thresholds and history rows. It is created in onCreate before
     * any receiver is registered, because the sticky battery intent can arrive as soon as the
     * receiver is registered. onDestroy closes it and sets it to null.
     */
    private BatteryDatabase batteryDatabase;
    private CpuHistoryStore cpuStore;
    private RamHistoryStore ramStore;
    private BatteryManager batteryManager;
    private PowerManager powerManager;
    private SharedPreferences prefs = null;
    /**
     * Re-entrancy guard for handleBatterySample. While one sample is being written, a nested call
     * returns at once instead of writing history twice. It is cleared only at the end of that
     * method, so an exception thrown partway through leaves it set to true.
     */
    private boolean updatingHistory = false;
    /**
     * Set when the screen turns off and cleared by whichever runs first: screen on, a charge start
     * or a charge end. The screen-off battery use is therefore added to the totals only once per
     * screen-off period.
     */
    private boolean screenOff;

    private AudioManager audioManager;
    /**
     * Value of the "plugged" extra from the last battery broadcast, where 0 means unplugged and
     * values of 1 or more mean some charger is attached. It starts at -1 until the first sample
     * arrives. Code that needs "unplugged" checks either < 1 or == 0, and these two tests differ
     * only for that initial -1.
     */
    private int pluggedState = -1;
    private int batteryLevel = 0;
    // anti-theft alarm sound is playing
    private boolean alarmPlaying;
    /**
     * Music stream volume saved when the anti-theft alarm starts. stopAntiTheft restores it only
     * if the alarm was actually active.
     */
    private int antiTheftSavedVolume = 0;
    /**
     * Music stream volume saved before a full-reminder or battery-event sound raises it. It is
     * restored when that sound completes or when stopAlarmSound runs.
     */
    private int alarmSavedVolume;

    /**
     * Worker threads of the anti-theft alarm: the torch blinker, the vibration loop and the volume
     * enforcer. Each loops while antiTheftActive is true, and stopAntiTheft interrupts each one
     * and sets it to null.
     */
    private Thread flashThread = null;
    private Thread vibrateThread = null;
    private Thread antiThreadVolumeThread = null;

    private AlertDialog fullDialog;
    private ProgressBar fullProgress;
    private TextView fullPercentText;
    private CountDownTimer timeOutTimer;
    private TimerTask appLockTask;
    private Timer appLockTimer;

    /**
     * Loop condition for the three anti-theft threads. Clearing it makes them exit at their next
     * check, even before stopAntiTheft interrupts them.
     */
    private boolean antiTheftActive = false;
    /**
     * True from the moment the anti-theft countdown starts until it finishes or is stopped.
     * onFinish only raises the alarm while this is still true, so a stop that arrives just before
     * the timer ends still prevents the alarm.
     */
    private boolean timeOutRunning = false;
    private boolean fullVibrate;
    private MediaPlayer alarmPlayer;
    private MediaPlayer antiTheftPlayer;
    /**
     * Counts how many times the full-reminder sound has finished in the current reminder.
     * onFullReminderCompletion restarts playback until the count reaches 2, so each reminder plays
     * twice.
     */
    private int alarmRepeat = 0;
    /**
     * Time of the last full-charge reminder or notification, or 0 when none has been shown since
     * the last unplug. A non-zero value also tells the unplug branch that a reminder sound may
     * still be playing.
     */
    private long lastFullReminderTime = 0;
    private CameraManager cameraManager;
    private String torchCameraId;
    private float temperature = 0.0f;
    private float voltage = 0.0f;
    public int batteryHealth = 0;
    // last change state of plugged
    private int lastPlugged = 0;
    /**
     * True between the start of device idle mode and finishIdleMode, so that idle start values are
     * recorded only once per idle period.
     */
    private boolean idleTracking;
    private long ramPercent;
    /**
     * /proc-style CPU snapshot taken by scheduleCpuRead. cpuReadRunnable compares it with a second
     * snapshot taken 360 ms later.
     */
    private String lastCpuStat = "";
    private float cpuPercent;
    /**
     * Current charge in mAh, refreshed on every current reading and written into screen-off, idle
     * and charge records. designCapacity caches the estimate source used when the system reports
     * no charge counter.
     */
    private long capacity = 0;
    private double designCapacity = 0;

    /**
     * Set once any raw current reading exceeds 30000 in absolute value. From then on, readings are
     * treated as microamps and divided by 1000. The flag is persisted, so the detection carries
     * over to later service instances.
     */
    boolean microAmpUnit = false;
    /**
     * Once the average current, after unit scaling, is seen above 30000, the instant current is
     * used as the average for the rest of this instance.
     */
    boolean currentCopied = false;
    /**
     * Set in onCreate from AppUtils.isKnownOemManufacturer. Only when it is true does
     * readBatteryCurrent look for, and correct, current values with an inverted sign.
     */
    boolean oemAggressive = false;
    /**
     * When true, readBatteryCurrent negates both the current and the average. It is persisted once
     * detected, and this code never sets it back to false.
     */
    boolean oppositeValue = false;
    /**
     * Plugged state seen by the previous readBatteryCurrent call on OEM devices. An unplugged
     * sample with positive current counts toward sign inversion only if the previous sample was
     * also unplugged.
     */
    private int lastPluggedMode = -1;
    /**
     * Counts consecutive unplugged samples with positive current. Any plugged sample resets it
     * while the inversion is not yet set.
     */
    private int oppositeCounter = 0;
    private ProcessKiller processKiller;
    /**
     * Alarm chosen by the last scheduleAction call: 0 low battery, 1 temperature, 2 plugged in, 3
     * unplugged. It is read by playBatteryAlarm when the delayed runnable fires.
     */
    private int pendingAction = -1;
    private Handler actionHandler;
    private Handler memoryHandler;
    private Handler cpuHandler;
    private Handler cpuLoopHandler;
    private Handler antiTheftHandler;
    private JunkScanner junkScanner;

    /**
     * Latest instant current in mA after unit scaling and sign correction. The battery widget
     * shows it and draws a warning background when it is negative.
     */
    public long currentNow = 0;

    /**
     * One receiver registered for system and in-app actions. Everything it calls runs inside a
     * single try block, so an exception in any step skips every later step of that broadcast,
     * including the final anti-theft check.
     */
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Drops broadcasts with no context, no intent, no action or no application context
            // before the switch reads the action.
            if (context == null || intent == null || getApplicationContext() == null || intent.getAction() == null) {
                return;
            }
            try {
                String action = intent.getAction();
                switch (action) {
                    case Intent.ACTION_BATTERY_CHANGED: {
                        // The platform reports temperature in tenths of a degree Celsius (312
                        // becomes 31.2) and voltage usually in millivolts. Voltages above 100 are
                        // therefore divided by 1000 before use, so 4200 becomes 4.2.
                        pluggedState = intent.getIntExtra("plugged", -1);
                        batteryLevel = intent.getIntExtra("level", 0);
                        temperature = intent.getIntExtra("temperature", 0) / 10.0f;
                        int status = intent.getIntExtra("status", -1);
                        voltage = intent.getIntExtra("voltage", 0);
                        batteryHealth = intent.getIntExtra("health", 0);
                        // Cached used-RAM percentage, read by checkMemoryNotification later in
                        // this same branch.
                        ramPercent = AppUtils.getUsedMemoryPercent(context);
                        boolean isToolBar = batteryDatabase.getBoolean("KEY_ENABLE_NOTIFY_TOOLBAR");
                        // Rebuilds and reposts the foreground notification on every battery
                        // sample, so the level icon, RAM and temperature text stay current.
                        startForegroundNotification(isToolBar);
                        // readBatteryCurrent runs as an argument here. Its side effects (capacity
                        // refresh, unit detection, the live history row and currentNow) therefore
                        // happen before handleBatterySample starts.
                        handleBatterySample(context, batteryLevel, temperature, (voltage > 100) ? voltage / 1000f : voltage,
                                readBatteryCurrent(), ramPercent, status);
                        // check smart charging
                        if (pluggedState >= 1) {
                            alarmPlaying = false;
                            // The launched flag limits smart charging to once per plug-in. It is
                            // set before the activity or notification is shown and cleared in the
                            // unplugged branch below.
                            if (!batteryDatabase.getBoolean("KEY_STATE_SMART_CHARGING_LAUNCHED")) {
                                batteryDatabase.saveBoolean("KEY_STATE_SMART_CHARGING_LAUNCHED", true);
                                // The activity needs overlay permission and the setting turned on.
                                // Otherwise a tap-to-open notification with id 1101 is shown
                                // instead.
                                if (AppUtils.hasOverlayPermissionCompat(appContext) && batteryDatabase.getBoolean("KEY_SETTING_SMART_CHARGING_ENABLE")) {
                                    startSmartCharging();
                                } else {
                                    showNotification(1101, R.drawable.icon_electric_bolt, R.drawable.shape_status_healthy,
                                            R.drawable.icon_electric_bolt, getString(R.string.smart_charging), getString(R.string.new_charge_faster_now_content),
                                            1);
                                }
                                // cancel notification battery low
                                cancelNotification(1103);
                                // reset battery low is notify
                                batteryDatabase.saveBoolean("KEY_BATTERY_LOW_NOTIFIED", false);
                                // Plugging in also re-arms the low-battery alert and the battery
                                // saver, so both can fire again on the next discharge.
                                batteryDatabase.saveBoolean("KEY_BATTERY_SAVER_LAUNCHED", false);
                            }
                        } else {
                            // cancel notification smart charging
                            cancelNotification(1101);
                            // reset smart charging is launched
                            batteryDatabase.saveBoolean("KEY_STATE_SMART_CHARGING_LAUNCHED", false);
                            // check notification battery low
                            int batteryLowLevel = batteryDatabase.getInt("KEY_BATTERY_LOW_LEVEL");
                            // Fires once per discharge: KEY_BATTERY_LOW_NOTIFIED blocks repeats
                            // until the next plug-in clears it. For example, with a threshold of
                            // 20, the sample at level 20 notifies, and samples at 19 and 18 do
                            // nothing.
                            if (batteryDatabase.getBoolean("KEY_BATTERY_LOW_ALARM_ENABLE") && batteryLevel <= batteryLowLevel
                                    && !batteryDatabase.getBoolean("KEY_BATTERY_LOW_NOTIFIED")) {
                                batteryDatabase.saveBoolean("KEY_BATTERY_LOW_NOTIFIED", true);
                                showNotification(1103, R.drawable.icon_notify_low, R.drawable.shape_status_over,
                                        R.drawable.icon_notify_low, getString(R.string.battery_low), getString(R.string.touch_for_extend_battery_life),
                                        3);
                                // Queues the low-battery sound for 500 ms later. A temperature
                                // alert scheduled in the same sample replaces it, because
                                // scheduleAction keeps only the last action.
                                scheduleAction(0, 500);
                                if (batteryDatabase.getBoolean("KEY_BATTERY_SAVER_ENABLE")) {
                                    batteryDatabase.saveBoolean("KEY_BATTERY_SAVER_LAUNCHED", true);
                                    startBatterySaverMode();
                                }
                            }
                        }
                        // check full reminder
                        int fullReminderLevel = batteryDatabase.getInt("KEY_FULL_REMINDER_LEVEL");
                        // A threshold below 100 compares the level, while a threshold of 100 waits
                        // for the FULL status. For example, at a threshold of 90 a plugged sample
                        // at level 90 qualifies. At 100, level 100 qualifies only once the status
                        // is FULL. Both cases require a charger.
                        if (((fullReminderLevel < 100 && batteryLevel >= fullReminderLevel)
                                || (fullReminderLevel == 100 && status == BatteryManager.BATTERY_STATUS_FULL))
                                && pluggedState >= 1) {
                            // When reminders are on, the first qualifying sample reminds, and with
                            // snooze on, another reminder follows after more than 15 minutes. When
                            // reminders are off, a plain notification is reposted at most every 15
                            // minutes while the condition holds.
                            if (batteryDatabase.getBoolean("KEY_FULL_REMINDER_ENABLE")) {
                                boolean isSnooze = batteryDatabase.getBoolean("KEY_FULL_REMINDER_SNOOZE");
                                // remind once, or again after 15 minutes when snooze is enabled
                                if (!batteryDatabase.getBoolean("KEY_FULL_REMINDED")
                                        || isSnooze && System.currentTimeMillis() - lastFullReminderTime > 15 * 60 * 1000) {
                                    batteryDatabase.saveBoolean("KEY_FULL_REMINDED", true);
                                    lastFullReminderTime = System.currentTimeMillis();
                                    showFullReminder();
                                }
                            } else if (System.currentTimeMillis() - lastFullReminderTime > 15 * 60 * 1000) {
                                // show notify only
                                lastFullReminderTime = System.currentTimeMillis();
                                showFullNotification();
                            }
                        }
                        // On unplug, a reminder sound that may still be playing is stopped, and
                        // both the reminded flag and the 15-minute timer are reset for the next
                        // charge.
                        if (pluggedState < 1) {
                            // unplugged
                            if (lastFullReminderTime != 0) {
                                stopAlarmSound();
                            }
                            // reset
                            lastFullReminderTime = 0;
                            batteryDatabase.saveBoolean("KEY_FULL_REMINDED", false);
                        }

                        // Keeps an open full-charge dialog showing the newest level.
                        updateFullDialogProgress();
                        // check temperature
                        int batteryTempLevel = batteryDatabase.getInt("KEY_BATTERY_TEMP_LEVEL");
                        // One-degree hysteresis: the alert fires at or above the threshold and
                        // re-arms only once the temperature drops more than one degree below it.
                        // With a threshold of 45, 45.0 alerts, 44.5 keeps it suppressed and 43.9
                        // re-arms it and removes the notification.
                        if (temperature >= batteryTempLevel) {
                            if (batteryDatabase.getBoolean("KEY_BATTERY_TEMP_ALARM_ENABLE") && !batteryDatabase.getBoolean("KEY_BATTERY_TEMP_NOTIFIED")) {
                                batteryDatabase.saveBoolean("KEY_BATTERY_TEMP_NOTIFIED", true);
                                showNotification(1109, R.drawable.icon_snow, R.drawable.shape_status_over,
                                        R.drawable.icon_snow, getString(R.string.temp_high), getString(R.string.temp_high_des),
                                        9);
                                // Temperature alert sound, 500 ms later. If the low-battery sound
                                // was queued in the same sample, this one replaces it.
                                scheduleAction(1, 500);
                            }
                        } else if (temperature < batteryTempLevel - 1) {
                            // reset notify
                            batteryDatabase.saveBoolean("KEY_BATTERY_TEMP_NOTIFIED", false);
                            cancelNotification(1109);
                        }
                        // check high memory
                        checkMemoryNotification();

                        // Restarts or stops the RAM and CPU sampling loops according to the
                        // current settings. Each battery sample restarts their 30-second delay.
                        applyUpdateSettings();
                        // kill background processes every 10 minutes while smart charging
                        if (batteryDatabase.getBoolean("KEY_STATE_SMART_CHARGING_LAUNCHED")
                                && System.currentTimeMillis() - lastSmartChargeTime > 10 * 60 * 1000) {
                            // Both kill throttles below use static timestamps. If smart charging
                            // and battery saver are both active, each can trigger its own run in
                            // the same sample, and runProcessKiller then replaces the first
                            // executor with the second.
                            lastSmartChargeTime = System.currentTimeMillis();
                            runProcessKiller();
                        }
                        // kill background processes every 10 minutes while battery saver runs
                        if (batteryDatabase.getBoolean("KEY_BATTERY_SAVER_LAUNCHED")
                                && System.currentTimeMillis() - lastBatterySaverTime > 10 * 60 * 1000) {
                            lastBatterySaverTime = System.currentTimeMillis();
                            runProcessKiller();
                        }
                        // update widgets
                        updateBatteryWidget(context);
                        // Widgets are redrawn in this order from the cached fields. Each updater
                        // returns early when no instance of its provider is placed on the home
                        // screen.
                        updateDeviceWidgets(context);
                        updateRamWidget(context);
                        updateStorageWidget(context);
                        updateCpuWidget(context);
                        break;
                    }
                    // Records where the screen-off period starts: time, level and capacity.
                    // accumulateScreenOffTotals later subtracts these values. The screen-off event
                    // also counts as locking and triggers a kill run.
                    case Intent.ACTION_SCREEN_OFF:
                        screenOff = true;
                        batteryDatabase.saveLong("KEY_MONITOR_LAST_TIME_SCREEN_OFF", System.currentTimeMillis());
                        batteryDatabase.saveInt("KEY_MONITOR_LAST_LEVEL_SCREEN_OFF", batteryLevel);
                        batteryDatabase.saveLong("KEY_MONITOR_LAST_CAPACITY_SCREEN_OFF", capacity);
                        phoneUnlocked = false;
                        runProcessKiller();
                        break;

                    // Adds the screen-off period only if a screen-off was recorded and no plug
                    // change has already closed it.
                    case Intent.ACTION_SCREEN_ON:
                        if (screenOff) {
                            screenOff = false;
                            accumulateScreenOffTotals();
                        }
                        break;

                    // Unlocking also triggers the junk-scan check, which runs at most once every 4
                    // hours.
                    case Intent.ACTION_USER_PRESENT:
                        phoneUnlocked = true;
                        checkJunkScanDaily();
                        break;

                    // Mode 1 is the default when the extra is missing, but the bundle itself must
                    // be present. The saver-mode flag is cleared, and the power-mode notification
                    // is marked as showing.
                    case "SUPER_CLEANER_CREATE_NOTIFICATION": {
                        Bundle extras = intent.getExtras();
                        if (extras != null && extras.getInt("SUPER_CLEANER_CREATE_NOTIFICATION_MODE", 1) == 1) {
                            batteryDatabase.saveBoolean("KEY_IS_BATTERY_SAVER_MODE", false);
                            batteryDatabase.saveBoolean("KEY_POWER_MODE_NOTIFICATION", true);
                            showNotification(1106, R.drawable.icon_work_history,
                                    R.drawable.bg_icon_flash_alerts, R.drawable.icon_work_history,
                                    getString(R.string.adaptive_schedule), getString(R.string.schedule_details_notice),
                                    6);
                            showToast(getString(R.string.schedule_details_notice));
                        }
                        break;
                    }

                    case "SC_BROADCAST_UPDATE_LIVE_USAGE":
                        applyUpdateSettings();
                        break;

                    // Only a broadcast with the stop extra set to true does anything. It clears
                    // the running flag, cancels the countdown so onFinish cannot start the alarm,
                    // stops the alarm and removes the ongoing anti-theft notification.
                    case "SC_BROADCAST_ANTI_THEFT":
                        if (intent.getBooleanExtra("SC_BROADCAST_ANTI_THEFT_STOP_ALERTS", false)) {
                            // stop antitheft
                            batteryDatabase.saveBoolean("KEY_ANTI_THEFT_ALERTS_RUNNING", false);
                            timeOutRunning = false;
                            if (timeOutTimer != null) {
                                timeOutTimer.cancel();
                            }
                            stopAntiTheft();
                            cancelNotification(1105);
                        }
                        break;

                    case "SC_HIDE_FULL_DIALOG":
                        dismissFullDialog();
                        break;

                    case "SUPER_CLEANER_TOOLBAR_NOTIFICATION_UPDATE":
                        boolean isToolbar = batteryDatabase.getBoolean("KEY_ENABLE_NOTIFY_TOOLBAR");
                        startForegroundNotification(isToolbar);
                        break;

                    case "SC_UPDATE_APP_LOCK_TASK":
                        refreshAppLockService();
                        break;

                    case "SC_BROADCAST_UPDATE_WIDGET_BATTERY":
                        updateBatteryWidget(context);
                        break;

                    case "SC_BROADCAST_UPDATE_WIDGET_DEVICE":
                        updateDeviceWidgets(context);
                        updateCpuWidget(context);
                        break;

                    case "SC_BROADCAST_UPDATE_WIDGET_RAM":
                        updateRamWidget(context);
                        break;

                    case "SC_BROADCAST_UPDATE_WIDGET_STORAGE":
                        updateStorageWidget(context);
                        break;

                    case PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED:
                        checkIdleMode();
                        break;

                    default:
                        break;
                }
                // Runs after every handled action, not only battery changes. It compares the
                // cached pluggedState with lastPlugged, so only the first call after a battery
                // sample can see an unplug transition.
                checkAntiTheftOnPlug();
            } catch (Exception ignored) {
            }
        }
    };

    /**
     * Posted every 30 seconds by the RAM loop. Each run samples RAM and schedules the next run.
     */
    private final Runnable memoryRunnable = () -> updateRamInfo();

    private final Runnable cpuRunnable = () -> updateCpuInfo();

    /**
     * Second half of a CPU reading. It compares the snapshot taken 360 ms earlier with a fresh one
     * and falls back to CpuInfo.readUsage when the difference yields a negative value.
     */
    private final Runnable cpuReadRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                String cpuStat = CpuInfo.readStat();
                // A negative result signals that the two snapshots could not be compared, for
                // example when lastCpuStat is still empty.
                cpuPercent = CpuInfo.computeUsage(lastCpuStat, cpuStat);
                if (cpuPercent < 0.0f) {
                    cpuPercent = CpuInfo.readUsage();
                }
                cpuStore.prune();
                cpuStore.add(cpuPercent, System.currentTimeMillis());
            } catch (Exception ignored) {
            }
        }
    };

    /**
     * Single runnable shared by every scheduled alarm. Which sound plays is decided by
     * pendingAction when it runs, not when it is posted.
     */
    private final Runnable alarmRunnable = () -> playBatteryAlarm();

    private final Runnable antiTheftRunnable = () -> startAntiTheftIfNeeded();

    /**
     * Binding only refreshes the app-lock timer and returns a null binder, so clients cannot call
     * into the service through it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        refreshAppLockService();
        return null;
    }

    /**
     * Order matters: the database and stores are ready before any receiver is registered, and the
     * saved unit and sign flags are loaded before the first current reading.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        // Writes are queued asynchronously after enableAsyncWrites. Code that reads values back
        // right away, such as the charge history notification, calls flush first.
        batteryDatabase = new BatteryDatabase(getApplicationContext());
        batteryDatabase.enableAsyncWrites();
        batteryManager = (BatteryManager) getSystemService(Context.BATTERY_SERVICE);
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        cpuStore = new CpuHistoryStore(getApplicationContext());
        ramStore = new RamHistoryStore(getApplicationContext());
        cpuStore.start();
        ramStore.start();

        oemAggressive = AppUtils.isKnownOemManufacturer();
        oppositeValue = batteryDatabase.getBoolean("KEY_STATE_OPPOSITE_VALUE");
        microAmpUnit = batteryDatabase.getBoolean("KEY_STATE_MICRO_AMPE_UNIT");

        // Each system action gets its own registration of the same receiver. Registering for
        // ACTION_BATTERY_CHANGED delivers the sticky battery intent right away, so the first
        // sample arrives during onCreate.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
        registerReceiver(batteryReceiver, new IntentFilter(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED));
        // In-app actions are collected in one filter, so they can be registered as not exported,
        // separately from the system broadcasts above.
        IntentFilter filter = new IntentFilter();
        filter.addAction("SUPER_CLEANER_TOOLBAR_NOTIFICATION_UPDATE");
        filter.addAction("SUPER_CLEANER_CREATE_NOTIFICATION");
        filter.addAction("SC_BROADCAST_UPDATE_LIVE_USAGE");
        filter.addAction("SC_BROADCAST_ANTI_THEFT");
        filter.addAction("SC_HIDE_FULL_DIALOG");
        filter.addAction("SC_UPDATE_APP_LOCK_TASK");
        filter.addAction("SC_BROADCAST_UPDATE_WIDGET_BATTERY");
        filter.addAction("SC_BROADCAST_UPDATE_WIDGET_DEVICE");
        filter.addAction("SC_BROADCAST_UPDATE_WIDGET_RAM");
        filter.addAction("SC_BROADCAST_UPDATE_WIDGET_STORAGE");
        // Not exported (below API 33 through the signature permission), so these custom actions
        // are received only from this app.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(batteryReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(batteryReceiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
        // Starts or stops the app-lock polling timer according to the saved setting.
        refreshAppLockService();
    }

    /**
     * Stops every delayed runnable before the handlers are set to null, so no posted work runs
     * against a closed database. unregisterReceiver removes every filter registered for this
     * receiver at once.
     */
    @Override
    public void onDestroy() {
        // One call is enough because the platform unregisters all of this receiver's registrations
        // together.
        unregisterReceiver(batteryReceiver);
        if (batteryDatabase != null) {
            batteryDatabase.close();
            batteryDatabase = null;
        }
        if (cpuLoopHandler != null) {
            cpuLoopHandler.removeCallbacks(cpuRunnable);
        }
        cpuLoopHandler = null;
        if (cpuHandler != null) {
            cpuHandler.removeCallbacks(cpuReadRunnable);
        }
        cpuHandler = null;
        if (antiTheftHandler != null) {
            antiTheftHandler.removeCallbacks(antiTheftRunnable);
        }
        antiTheftHandler = null;
        if (memoryHandler != null) {
            memoryHandler.removeCallbacks(memoryRunnable);
        }
        memoryHandler = null;
        if (processKiller != null) {
            processKiller.shutdown();
        }
        if (timeOutTimer != null) {
            timeOutTimer.cancel();
        }
        timeOutRunning = false;
        stopAlarmSound();
        stopAntiTheft();
        stopAppLockTask();

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, 1, startId);
    }

    /**
     * Creates or updates a channel through the system NotificationManager.
     */
    public final void createNotificationChannel(NotificationChannel channel) {
        ((NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
    }

    /**
     * Creates the silent toolbar channel plus the alert channel used by showNotification, which
     * plays the default notification sound. Recreating an existing channel id does not change its
     * sound or importance on the platform, so later calls only refresh the name and description.
     */
    public final void createNotificationChannels(String channelId, String channelName, int importance, String description) {
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        channel.setDescription(description);
        channel.setSound(null, null);
        channel.enableVibration(false);
        createNotificationChannel(channel);

        // Fixed id shared with the builder in showNotification. Each alert therefore depends on
        // this channel having been created by an earlier startForegroundNotification call.
        NotificationChannel nmgChannel = new NotificationChannel("CleanMax Notify", channelName, NotificationManager.IMPORTANCE_DEFAULT);
        nmgChannel.setDescription(description);
        nmgChannel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
        createNotificationChannel(nmgChannel);
    }

    /**
     * Promotes the service to the foreground with notification id 1000, using the foreground type
     * argument on API 34 and above. Nothing happens if the notification could not be built, in
     * which case the service is not promoted by this call.
     */
    public void startForegroundNotification(boolean toolbar) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = buildToolbarNotification(toolbar);
        if (notificationManager != null && notification != null) {
            int sdk = Build.VERSION.SDK_INT;
            if (sdk >= 26) {
                createNotificationChannels("CleanMax ToolsBar",
                        getApplicationContext().getString(R.string.app_name), 2, "Clean Max Service");
            }
            // API 34 and above require the overload that takes a foreground service type.
            if (sdk >= 34) {
                startForeground(1000, notification, 1073741824);
            } else {
                startForeground(1000, notification);
            }
            // Posting again under the same id replaces the visible content on each battery sample.
            notificationManager.notify(1000, notification);
        }
    }

    /**
     * Builds the ongoing status notification from the cached level, temperature and RAM values.
     * The toolbar flag chooses between a layout with shortcut buttons and a plain foreground
     * layout. Any exception returns null, which makes startForegroundNotification skip the update.
     */
    private Notification buildToolbarNotification(boolean toolbar) {
        try {
            NotificationCompat.Builder builder = new NotificationCompat
                    .Builder(MiriLioService.this, "CleanMax ToolsBar")
                    .setOngoing(true);
            builder.setPriority(2);
            RemoteViews mainContentView;
            RemoteViews expandView;
            // Icon type 0 draws the battery level and type 1 draws the RAM percentage, both
            // through the same img_battery_<n> drawables. Any other value uses the fixed clean
            // icon.
            int typeIcon = batteryDatabase.getInt("KEY_NOTIFICATION_ICON_TYPE");
            if (typeIcon == 0) {
                // Level 57 maps to img_battery_57, looked up by name.
                builder.setSmallIcon(getResources().getIdentifier("img_battery_" + batteryLevel, "drawable", getPackageName()));
            } else if (typeIcon == 1) {
                // A negative RAM reading leaves the small icon unset on this builder.
                int ramPercent = AppUtils.getUsedMemoryPercent(getApplicationContext());
                if (ramPercent >= 0) {
                    builder.setSmallIcon(getResources().getIdentifier("img_battery_" + ramPercent, "drawable", getPackageName()));
                }
            } else {
                builder.setSmallIcon(R.drawable.icon_clean);
            }
            // Each mode uses its own group name, so the toolbar and foreground variants are not
            // bundled with the alert notifications, which use one group per id.
            if (toolbar) {
                builder.setGroup(getString(R.string.app_name)
                        + "CleanMax ToolsBar");
                mainContentView = new RemoteViews(getPackageName(),
                        R.layout.view_notification_toolbar_12);
                // RemoteViews expanded builder
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                    expandView = new RemoteViews(getPackageName(),
                            R.layout.view_notification_toolbar_12_big);
                } else {
                    expandView = new RemoteViews(getPackageName(),
                            R.layout.view_notification_toolbar);
                }
            } else {
                builder.setGroup(getString(R.string.app_name)
                        + "Foreground");
                mainContentView = new RemoteViews(getPackageName(),
                        R.layout.view_notification_foreground_12);
                // RemoteViews expanded builder
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                    expandView = new RemoteViews(getPackageName(),
                            R.layout.view_notification_toolbar_12_big);
                } else {
                    expandView = new RemoteViews(getPackageName(),
                            R.layout.view_notification_foreground);
                }
            }
            // Buttons are wired on the expanded view whenever it is shown with buttons (toolbar
            // mode, or API above 30). The collapsed view gets click targets only in toolbar mode.
            // Every PendingIntent uses request code 0 but targets a different activity, so they
            // stay distinct.
            if (toolbar || Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                // on click button
                Intent intent_clean = new Intent(MiriLioService.this, SplashScreenActivity.class);
                intent_clean.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent pi_click_clean = PendingIntent.getActivity(MiriLioService.this,
                        0, intent_clean, PendingIntent.FLAG_IMMUTABLE);
                expandView.setOnClickPendingIntent(R.id.btn_clean, pi_click_clean);
                if (toolbar) {
                    mainContentView.setOnClickPendingIntent(R.id.btn_clean, pi_click_clean);
                }
                Intent intent_ram = new Intent(MiriLioService.this, ActivityRunningApps.class);
                intent_ram.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent pi_click_ram = PendingIntent.getActivity(MiriLioService.this,
                        0, intent_ram, PendingIntent.FLAG_IMMUTABLE);
                expandView.setOnClickPendingIntent(R.id.btn_ram, pi_click_ram);
                if (toolbar) {
                    mainContentView.setOnClickPendingIntent(R.id.btn_ram, pi_click_ram);
                }
                // RAM text turns red from 80% up. For example, 79% uses the normal color and 80%
                // uses red.
                int percent = AppUtils.getUsedMemoryPercent(getApplicationContext());
                if (percent >= 0) {
                    expandView.setTextViewText(R.id.tv_ram, String.format(Locale.getDefault(), "%d%%", percent));
                    if (toolbar) {
                        mainContentView.setTextViewText(R.id.tv_ram, String.format(Locale.getDefault(), "%d%%", percent));
                    }
                    if (percent < 80) {
                        expandView.setTextColor(R.id.tv_ram, ContextCompat.getColor(MiriLioService.this, R.color.color_icon_notification));
                        if (toolbar) {
                            mainContentView.setTextColor(R.id.tv_ram, ContextCompat.getColor(MiriLioService.this, R.color.color_icon_notification));
                        }
                    } else {
                        expandView.setTextColor(R.id.tv_ram, ContextCompat.getColor(MiriLioService.this, R.color.color_red));
                        if (toolbar) {
                            mainContentView.setTextColor(R.id.tv_ram, ContextCompat.getColor(MiriLioService.this, R.color.color_red));
                        }
                    }
                }
                Intent intentCpu = new Intent(MiriLioService.this, ActivityCPUMonitor.class);
                intentCpu.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent pi_click_cpu = PendingIntent.getActivity(MiriLioService.this,
                        0, intentCpu, PendingIntent.FLAG_IMMUTABLE);
                expandView.setOnClickPendingIntent(R.id.btn_cpu, pi_click_cpu);
                if (toolbar) {
                    mainContentView.setOnClickPendingIntent(R.id.btn_cpu, pi_click_cpu);
                }
                // The cached temperature is in Celsius, so Fahrenheit is computed from it. Both
                // forms are truncated to whole degrees.
                if (batteryDatabase.getBoolean("KEY_SETTING_TEMP_UNIT_CELSIUS")) {
                    expandView.setTextViewText(R.id.tv_battery, String.format(Locale.getDefault(), "%d°C", (int) temperature));
                    if (toolbar) {
                        mainContentView.setTextViewText(R.id.tv_battery, String.format(Locale.getDefault(), "%d°C", (int) temperature));
                    }
                } else {
                    int fahrenheit = (int) AppUtils.celsiusToFahrenheit(temperature);
                    expandView.setTextViewText(R.id.tv_battery, String.format(Locale.getDefault(), "%d°F", fahrenheit));
                    if (toolbar) {
                        mainContentView.setTextViewText(R.id.tv_battery, String.format(Locale.getDefault(), "%d°F", fahrenheit));
                    }
                }
                // Temperature text turns red at 45 °C and above, no matter which unit is shown.
                if (temperature < 45.0f) {
                    expandView.setTextColor(R.id.tv_battery, ContextCompat.getColor(MiriLioService.this, R.color.color_icon_notification));
                    if (toolbar) {
                        mainContentView.setTextColor(R.id.tv_battery, ContextCompat.getColor(MiriLioService.this, R.color.color_icon_notification));
                    }
                } else {
                    expandView.setTextColor(R.id.tv_battery, ContextCompat.getColor(MiriLioService.this, R.color.color_red));
                    if (toolbar) {
                        mainContentView.setTextColor(R.id.tv_battery, ContextCompat.getColor(MiriLioService.this, R.color.color_red));
                    }
                }
                Intent intentBattery = new Intent(MiriLioService.this, ActivityBatteryMonitor.class);
                intentBattery.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent pi_battery_monitor = PendingIntent.getActivity(MiriLioService.this,
                        0, intentBattery, PendingIntent.FLAG_IMMUTABLE);
                expandView.setOnClickPendingIntent(R.id.btn_widget, pi_battery_monitor);
                if (toolbar) {
                    mainContentView.setOnClickPendingIntent(R.id.btn_widget, pi_battery_monitor);
                }
                Intent intent_boost = new Intent(MiriLioService.this, AppsManagerActivity.class);
                intent_boost.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent pi_click_boost = PendingIntent.getActivity(MiriLioService.this,
                        0, intent_boost, PendingIntent.FLAG_IMMUTABLE);
                expandView.setOnClickPendingIntent(R.id.btn_app_manage, pi_click_boost);
                if (toolbar) {
                    mainContentView.setOnClickPendingIntent(R.id.btn_app_manage, pi_click_boost);
                }
            }
            Intent openIntent = new Intent(MiriLioService.this, SplashScreenActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(MiriLioService.this,
                    0, openIntent, PendingIntent.FLAG_IMMUTABLE);
            // On API above 30 the collapsed and expanded layouts are set separately. On older
            // versions the expanded layout serves as the only custom view.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                builder.setCustomContentView(mainContentView);
                builder.setCustomBigContentView(expandView);
            } else {
                builder.setCustomContentView(expandView);
            }
            builder.setContentIntent(pendingIntent);
            // Theme 0 hides both background layers, 1 shows the light layer and any other value
            // shows the dark layer.
            int themeType = batteryDatabase.getInt("KEY_NOTIFICATION_THEME_TYPE");

            if (themeType == 0) {
                expandView.setViewVisibility(R.id.bg_light, View.GONE);
                expandView.setViewVisibility(R.id.bg_dark, View.GONE);
                mainContentView.setViewVisibility(R.id.bg_light, View.GONE);
                mainContentView.setViewVisibility(R.id.bg_dark, View.GONE);
            } else if (themeType == 1) {
                expandView.setViewVisibility(R.id.bg_light, View.VISIBLE);
                expandView.setViewVisibility(R.id.bg_dark, View.GONE);
                mainContentView.setViewVisibility(R.id.bg_light, View.VISIBLE);
                mainContentView.setViewVisibility(R.id.bg_dark, View.GONE);
            } else {
                expandView.setViewVisibility(R.id.bg_light, View.GONE);
                expandView.setViewVisibility(R.id.bg_dark, View.VISIBLE);
                mainContentView.setViewVisibility(R.id.bg_light, View.GONE);
                mainContentView.setViewVisibility(R.id.bg_dark, View.VISIBLE);
            }
            return builder.build();
        } catch (Exception ignored) {
            // Returning null tells startForegroundNotification to skip both startForeground and
            // notify for this sample.
            return null;
        }
    }

    /**
     * Applies the saved PowerMode chosen for the battery saver (radios, sync, brightness, timeout,
     * haptics and ringer) and records its id. It then either opens a notice activity or posts
     * notification 1107 and a toast. Any failure, including one inside DeviceSettings, is
     * swallowed, so the rest of the steps may be skipped.
     */
    public void startBatterySaverMode() {
        try {
            DeviceSettings deviceSettings = new DeviceSettings(MiriLioService.this);
            int idSaver = batteryDatabase.getInt("KEY_BATTERY_SAVER_MODE_WILL_RUN");
            // load battery saver to run
            PowerMode powerMode = batteryDatabase.getSaveMode(idSaver);
            deviceSettings.setWifiEnabled(powerMode.wifi);
            deviceSettings.setBluetoothEnabled(powerMode.bluetooth);
            deviceSettings.setMasterSyncEnabled(powerMode.sync);
            // set brightness
            int brightness = powerMode.brightness;
            // A stored brightness of 1000 stands for automatic mode. Other values are passed
            // through as a fixed brightness.
            if (brightness == 1000) {
                // auto brightness
                deviceSettings.setScreenBrightnessMode(1);
            } else {
                deviceSettings.setScreenBrightness(brightness);
            }
            // The mode stores the timeout in seconds, so 30 becomes 30000 ms.
            deviceSettings.setScreenOffTimeout(powerMode.screenTimeout * 1000);
            deviceSettings.setHapticFeedbackEnabled(powerMode.hapticFeedback);
            deviceSettings.setRingerMode(powerMode.sound);
            // save current mode id
            batteryDatabase.saveInt("KEY_POWER_MODE_ID", powerMode.id);
            // show notify or show activity
            boolean canDrawOverlays = AppUtils.hasOverlayPermissionCompat(getApplicationContext());
            boolean doNotShowAgain = batteryDatabase.getBoolean("KEY_BATTERY_SAVER_DO_NOT_SHOW_AGAIN");

            // The saver flag is set before the branch, so both the activity path and the
            // notification path leave the device marked as in saver mode.
            batteryDatabase.saveBoolean("KEY_IS_BATTERY_SAVER_MODE", true);
            // The notice activity needs overlay permission and must not be suppressed by the user.
            // Otherwise the notification and toast path runs instead.
            if (!doNotShowAgain && canDrawOverlays) {
                batteryDatabase.saveBoolean("KEY_POWER_MODE_NOTIFICATION", false);
                // show activity
                Intent intent = new Intent(getApplicationContext(), ActivityPowerModeNotice.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                safeStartActivity(MiriLioService.this, intent);
                return;
            }
            batteryDatabase.saveBoolean("KEY_POWER_MODE_NOTIFICATION", true);
            // show notify
            showNotification(1107, R.drawable.icon_work_history,
                    R.drawable.bg_icon_flash_alerts, R.drawable.icon_work_history,
                    getString(R.string.adaptive_schedule), getString(R.string.schedule_details_notice),
                    7);
            // show toast
            showToast(getString(R.string.schedule_details_notice));
        } catch (Exception ignored) {
        }
    }

    private void showToast(String toastMessage) {
        Toast.makeText(appContext, toastMessage, Toast.LENGTH_LONG).show();
    }

    /**
     * Called on every battery sample and on the live-usage broadcast. When a setting is on, its
     * loop is restarted with a fresh 30-second delay. When it is off, its pending runnables are
     * removed, and for CPU that includes the 360 ms read.
     */
    private void applyUpdateSettings() {
        if (batteryDatabase.getBoolean("KEY_STATE_UPDATE_RAM_INFO")) {
            restartRamUpdates();
        } else {
            if (memoryHandler != null) {
                memoryHandler.removeCallbacks(memoryRunnable);
            }
        }
        // The early return skips the CPU removal below, so only a disabled setting cancels the CPU
        // loop.
        if (batteryDatabase.getBoolean("KEY_STATE_UPDATE_CPU_INFO")) {
            restartCpuUpdates();
            return;
        }
        if (cpuHandler != null) {
            cpuHandler.removeCallbacks(cpuReadRunnable);
        }
        if (cpuLoopHandler != null) {
            cpuLoopHandler.removeCallbacks(cpuRunnable);
        }
    }

    /**
     * Throttles junk scans to one every 4 hours (14,400,000 ms) from the last attempt. For
     * example, unlocking at 09:00 after a scan at 06:00 does nothing, while unlocking at 10:30
     * scans again.
     */
    private void checkJunkScanDaily() {
        prefs = getSharedPreferences("BATTERY_INFO", Context.MODE_PRIVATE);
        long lastScan = prefs.getLong("LAST_DAILY_SCAN_JUNK", 0);
        long currentTime = System.currentTimeMillis();

        // scan junk at most every 4 hours
        if (currentTime - lastScan >= 14400000L) {
            startJunkScan();
            // The timestamp is saved even when startJunkScan did nothing for lack of permission or
            // because a scan was already running.
            prefs.edit().putLong("LAST_DAILY_SCAN_JUNK", currentTime).apply();
        }
    }

    /**
     * At most one scanner exists at a time. The field stays non-null until the size callback
     * fires, which blocks new scans meanwhile.
     */
    private void startJunkScan() {
        if (AppUtils.hasStoragePermission(getApplicationContext()) && junkScanner == null) {
            junkScanner = new JunkScanner(getApplicationContext());
            junkScanner.setListener(new JunkScanner.SizeListener() {
                @Override
                public void onSizeCalculated(double size) {
                    showNotification(1110, R.drawable.icon_cleaning_services,
                            R.drawable.bg_cycle_warning, R.drawable.icon_cleaning_services,
                            String.format(Locale.getDefault(), getString(R.string.notif_junk_found_title),
                                    SizeFormatter.formatSizeWithUnit(size, MiriLioService.this.getApplicationContext())),
                            getString(R.string.notif_junk_found_text),
                            10);
                    // Releasing the scanner and clearing the field inside the callback allows the
                    // next throttled check to start a new scan.
                    junkScanner.release();
                    junkScanner = null;
                }
            });
            junkScanner.start();
        }
    }

    /**
     * Each call shuts down the previous executor, which lets an already queued kill finish but
     * takes no new work. A fresh ProcessKiller then runs one pass on its own thread.
     */
    private void runProcessKiller() {
        if (processKiller != null) {
            processKiller.shutdown();
        }
        processKiller = new ProcessKiller();
        processKiller.execute();
    }

    /**
     * Detects an unplug between two calls and, if anti-theft is enabled and no alert is running,
     * schedules startAntiTheftIfNeeded 2 seconds later. That method rechecks the plug, so a quick
     * re-plug cancels the sequence.
     */
    private void checkAntiTheftOnPlug() {
        // For example, pluggedState 0 with lastPlugged 2 is an unplug. A second call with 0 and 0
        // is not, because lastPlugged is updated at the end of every call.
        if (pluggedState == 0 && lastPlugged != 0) {
            // was plugged in - plugged off now
            if (!antiTheftArmed && batteryDatabase.getBoolean("KEY_ANTI_THEFT_ENABLE")
                    && !batteryDatabase.getBoolean("KEY_ANTI_THEFT_UNLOCK_ALERTS_RUNNING")
                    && !batteryDatabase.getBoolean("KEY_ANTI_THEFT_ALERTS_RUNNING")) {
                if (antiTheftHandler == null) {
                    antiTheftHandler = new Handler();
                } else {
                    antiTheftHandler.removeCallbacks(antiTheftRunnable);
                }
                // Any anti-theft start already pending is removed first, so repeated unplugs
                // within 2 seconds lead to one start.
                antiTheftHandler.postDelayed(antiTheftRunnable, 2000);
            }
            antiTheftArmed = true;
        } else {
            antiTheftArmed = false;
        }
        lastPlugged = pluggedState;
        // While the alarm is sounding and the phone is unlocked, each broadcast brings the
        // anti-theft activity back to the front.
        if (phoneUnlocked && batteryDatabase.getBoolean("KEY_ANTI_THEFT_ALERTS_RUNNING")
                && !batteryDatabase.getBoolean("KEY_ANTI_THEFT_UNLOCK_ALERTS_RUNNING")) {
            launchAntiTheft();
        }
    }

    /**
     * Reads instant and average current from BatteryManager, normalizes the unit and sign, stores
     * a live history row and returns the average. The sign-corrected instant value is left in
     * currentNow for the widget. The capacity refresh happens here too, so callers get a fresh
     * capacity field as a side effect.
     */
    private long readBatteryCurrent() {
        if (batteryManager == null) {
            batteryManager = (BatteryManager) getSystemService(Context.BATTERY_SERVICE);
        }
        long current = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
        long average = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_AVERAGE);
        refreshCapacity();
        // Values above 30000 in magnitude are taken as microamps: 450000 becomes 450 mA. The flag
        // is flushed to storage so the next instance starts already knowing the unit.
        if (!microAmpUnit && Math.abs(current) > 30000L) {
            microAmpUnit = true;
            if (batteryDatabase != null) {
                batteryDatabase.saveBoolean("KEY_STATE_MICRO_AMPE_UNIT", true);
                batteryDatabase.flush();
            }
        }
        // Integer division truncates toward zero, so -1499 µA becomes -1 mA.
        if (microAmpUnit) {
            average = average / 1000L;
            current = current / 1000L;
        }
        // An average still above 30000 after scaling is not usable. From then on the instant
        // current replaces it for good on this instance.
        if (currentCopied || Math.abs(average) > 30000L) {
            currentCopied = true;
            // average reading is not usable, use the instant current
            average = current;
        }
        // check is OEM with aggressive reporting
        if (oemAggressive) {
            // Inversion is detected only across consecutive unplugged samples with positive
            // current. The counter is checked before it is incremented, so on the 7th such sample
            // (counter already 6) the sign is flipped and saved.
            if (!oppositeValue && lastPluggedMode == 0 && pluggedState == 0 && current > 0) {
                if (oppositeCounter > 5) {
                    oppositeValue = true;
                    if (batteryDatabase != null) {
                        batteryDatabase.saveBoolean("KEY_STATE_OPPOSITE_VALUE", true);
                    }
                }
                oppositeCounter++;
            }
            // Plugging in before detection completes resets the count, so only an uninterrupted
            // run of unplugged samples can trigger the inversion.
            if (!oppositeValue && pluggedState > 0) {
                oppositeCounter = 0;
            }
            // Once inverted, both readings are negated for every later sample, including the ones
            // that triggered detection.
            if (oppositeValue) {
                current = -current;
                average = -average;
            }
            lastPluggedMode = pluggedState;
        }
        // update history
        if (batteryDatabase != null) {
            // Stores one live sample per call with voltage converted to volts and both currents in
            // mA after correction.
            batteryDatabase.saveLiveHistory(new UsageEntry(temperature,
                    (voltage > 100) ? voltage / 1000.0f : voltage, current, average, System.currentTimeMillis()));
        }
        // currentNow keeps the instant value for display, while the caller's history uses the
        // returned average.
        currentNow = current;
        return average;
    }

    /**
     * Converts the charge counter from µAh to mAh, so 3,200,000 becomes 3200. When the system
     * reports nothing usable, it estimates from the design capacity and the current level: 4000
     * mAh at 57% gives 2280.
     */
    private void refreshCapacity() {
        capacity = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER) / 1000;
        // if cannot get capacity from system, estimate it from design capacity and battery level
        if (capacity <= 0) {
            if (designCapacity == 0) {
                designCapacity = AppUtils.getBatteryCapacity(appContext);
            }
            // designCapacity is read only once and then cached, so the estimate costs one lookup
            // per service instance.
            capacity = (long) ((float) (designCapacity * batteryLevel) / 100.0f);
        }
    }

    /**
     * Shows the memory alert once when RAM reaches 85% and re-arms it only at 80% or below.
     * Between 81% and 84% the shown state is kept, so a reading hovering near 85 does not repeat
     * the notification.
     */
    private void checkMemoryNotification() {
        if (ramPercent >= 85 && !batteryDatabase.getBoolean("KEY_STATE_MEMORY_HIGH_NOTIFY_SHOWED")) {
            batteryDatabase.saveBoolean("KEY_STATE_MEMORY_HIGH_NOTIFY_SHOWED", true);
            showNotification(1104, R.drawable.icon_speed,
                    R.drawable.shape_bg_notify_battery_low, R.drawable.icon_speed,
                    getString(R.string.memory_high), getString(R.string.new_memory_usage_high_content),
                    4);
            return;
        }
        // This branch is not reached after a new alert because of the early return above, and it
        // cancels notification 1104 once usage falls back.
        if (ramPercent <= 80) {
            // cancel notification
            cancelNotification(1104);
            // set reset
            batteryDatabase.saveBoolean("KEY_STATE_MEMORY_HIGH_NOTIFY_SHOWED", false);
        }
    }

    /**
     * Builds one alert notification on the sound channel, from custom layouts filled with the
     * given icons and text. notifyID decides which notification is replaced or cancelled later,
     * and modeNotify chooses the activity a tap opens and whether the notification is ongoing or
     * auto-cancelled.
     */
    private void showNotification(int notifyID, int iconId, int iconBgId, int iconNotifyId,
                                  String title, String content, int modeNotify) {
        NotificationManager NM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (NM == null) {
            return;
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
                MiriLioService.this, "CleanMax Notify");
        notificationBuilder.setSmallIcon(iconId);

        // The group name includes the id, so each alert kind stays ungrouped from the others.
        notificationBuilder.setGroup(getString(R.string.app_name)
                + notifyID);
        notificationBuilder.setPriority(0);
        notificationBuilder.setDefaults(1);
        RemoteViews mainContentView = new RemoteViews(getPackageName(),
                R.layout.view_notification_normal_12);
        // RemoteViews expanded builder
        RemoteViews expandView;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            expandView = new RemoteViews(getPackageName(),
                    R.layout.view_notification_normal_12_big);
        } else {
            expandView = new RemoteViews(getPackageName(),
                    R.layout.view_notification_normal);
        }
        // Id 1108 swaps the content text for the charge summary. It reads the start level, end
        // level and duration from the database, so the history keys must already be written and
        // flushed, as handleBatterySample does before calling.
        if (notifyID == 1108) {
            // charging history notification shows charge details instead of content
            expandView.setViewVisibility(R.id.tv_notify_content, View.GONE);
            mainContentView.setViewVisibility(R.id.tv_notify_content, View.GONE);
            expandView.setViewVisibility(R.id.view_charging_history, View.VISIBLE);
            mainContentView.setViewVisibility(R.id.view_charging_history, View.VISIBLE);
            String chargeQuantity = String.format(Locale.getDefault(),
                    "%d%% → %d%%",
                    batteryDatabase.getInt("KEY_HISTORY_LEVEL_START_CHARGE"),
                    batteryDatabase.getInt("KEY_HISTORY_LEVEL_END_CHARGE"));

            String chargeTime = AppUtils.formatHoursMinutes(batteryDatabase.getLong("KEY_HISTORY_DURATION"));
            expandView.setTextViewText(R.id.tv_charge_quantity, chargeQuantity);
            mainContentView.setTextViewText(R.id.tv_charge_quantity, chargeQuantity);
            expandView.setTextViewText(R.id.tv_charge_time, chargeTime);
            mainContentView.setTextViewText(R.id.tv_charge_time, chargeTime);
        } else {
            expandView.setViewVisibility(R.id.tv_notify_content, View.VISIBLE);
            mainContentView.setViewVisibility(R.id.tv_notify_content, View.VISIBLE);
            expandView.setViewVisibility(R.id.view_charging_history, View.GONE);
            mainContentView.setViewVisibility(R.id.view_charging_history, View.GONE);
        }
        Intent openIntent;
        // Modes 5, 6 and 7 mark the notification ongoing. Modes 6 and 7 also set auto-cancel, so a
        // tap still removes them. Unknown modes open the splash screen.
        switch (modeNotify) {
            case 1:
                openIntent = new Intent(MiriLioService.this, ActivitySmartCharging.class);
                openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                notificationBuilder.setAutoCancel(true);
                break;
            case 2:
            case 3:
            case 9:
                openIntent = new Intent(MiriLioService.this, ActivityBatteryMonitor.class);
                openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                notificationBuilder.setAutoCancel(true);
                break;
            case 4:
                openIntent = new Intent(MiriLioService.this, ActivityRunningApps.class);
                openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                notificationBuilder.setAutoCancel(true);
                break;
            case 5:
                openIntent = new Intent(MiriLioService.this, ActivityAntiTheft.class);
                openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                notificationBuilder.setOngoing(true);
                break;
            case 6:
            case 7:
                openIntent = new Intent(MiriLioService.this, ActivityPowerModeNotice.class);
                openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                notificationBuilder.setOngoing(true);
                notificationBuilder.setAutoCancel(true);
                break;
            case 8:
                openIntent = new Intent(MiriLioService.this, ActivityBatteryUsage.class);
                openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                notificationBuilder.setAutoCancel(true);
                break;
            default:
                openIntent = new Intent(MiriLioService.this, SplashScreenActivity.class);
                openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                notificationBuilder.setAutoCancel(true);
                break;
        }

        // All alert PendingIntents use request code 0. Intents for the same activity therefore
        // share one PendingIntent, and since no update flag is passed, the first intent's extras
        // (these carry none) would be kept.
        PendingIntent pendingIntent = PendingIntent.getActivity(MiriLioService.this,
                0, openIntent, PendingIntent.FLAG_IMMUTABLE);
        // Same split as the toolbar: separate collapsed and expanded views on API above 30, one
        // view on older versions.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            notificationBuilder.setCustomContentView(mainContentView);
            notificationBuilder.setCustomBigContentView(expandView);
        } else {
            notificationBuilder.setCustomContentView(expandView);
        }
        notificationBuilder.setContentIntent(pendingIntent);
        expandView.setImageViewResource(R.id.bg_icon, iconBgId);
        expandView.setImageViewResource(R.id.icon_notify, iconNotifyId);
        expandView.setTextViewText(R.id.tv_notify_title, title);
        expandView.setTextViewText(R.id.tv_notify_content, content);
        mainContentView.setImageViewResource(R.id.bg_icon, iconBgId);
        mainContentView.setImageViewResource(R.id.icon_notify, iconNotifyId);
        mainContentView.setTextViewText(R.id.tv_notify_title, title);
        mainContentView.setTextViewText(R.id.tv_notify_content, content);

        // The theme key is read here as a float. 0 hides both background layers, 1 uses the light
        // layer with dark text colors and any other value uses the dark layer. The charge summary
        // text views are colored too, so id 1108 matches the theme.
        if (batteryDatabase.getFloat("KEY_NOTIFICATION_THEME_TYPE") == 0) {
            expandView.setViewVisibility(R.id.bg_light, View.GONE);
            expandView.setViewVisibility(R.id.bg_dark, View.GONE);
            expandView.setTextColor(R.id.tv_notify_title,
                    ContextCompat.getColor(MiriLioService.this, R.color.color_title_notification));
            expandView.setTextColor(R.id.tv_notify_content,
                    ContextCompat.getColor(MiriLioService.this, R.color.color_sub_notification));
            expandView.setTextColor(R.id.tv_charge_quantity,
                    ContextCompat.getColor(MiriLioService.this, R.color.color_sub_notification));
            expandView.setTextColor(R.id.tv_charge_time,
                    ContextCompat.getColor(MiriLioService.this, R.color.color_sub_notification));
            mainContentView.setViewVisibility(R.id.bg_light, View.GONE);
            mainContentView.setViewVisibility(R.id.bg_dark, View.GONE);
            mainContentView.setTextColor(R.id.tv_notify_title,
                    ContextCompat.getColor(MiriLioService.this, R.color.color_title_notification));
            mainContentView.setTextColor(R.id.tv_notify_content,
                    ContextCompat.getColor(MiriLioService.this, R.color.color_sub_notification));
            mainContentView.setTextColor(R.id.tv_charge_quantity,
                    ContextCompat.getColor(MiriLioService.this, R.color.color_sub_notification));
            mainContentView.setTextColor(R.id.tv_charge_time,
                    ContextCompat.getColor(MiriLioService.this, R.color.color_sub_notification));
        } else if (batteryDatabase.getFloat("KEY_NOTIFICATION_THEME_TYPE") == 1) {
            expandView.setViewVisibility(R.id.bg_light, View.VISIBLE);
            expandView.setViewVisibility(R.id.bg_dark, View.GONE);
            expandView.setTextColor(R.id.tv_notify_title,
                    ContextCompat.getColor(MiriLioService.this, R.color.color_text_item_dark));
            expandView.setTextColor(R.id.tv_notify_content,
                    ContextCompat.getColor(MiriLioService.this, R.color.color_text_item_title_dark));
            expandView.setTextColor(R.id.tv_charge_quantity,
                    ContextCompat.getColor(MiriLioService.this, R.color.color_text_item_title_dark));
            expandView.setTextColor(R.id.tv_charge_time,
                    ContextCompat.getColor(MiriLioService.this, R.color.color_text_item_title_dark));
            mainContentView.setViewVisibility(R.id.bg_light, View.VISIBLE);
            mainContentView.setViewVisibility(R.id.bg_dark, View.GONE);
            mainContentView.setTextColor(R.id.tv_notify_title,
                    ContextCompat.getColor(MiriLioService.this, R.color.color_text_item_dark));
            mainContentView.setTextColor(R.id.tv_notify_content,
                    ContextCompat.getColor(MiriLioService.this, R.color.color_text_item_title_dark));
            mainContentView.setTextColor(R.id.tv_charge_quantity,
                    ContextCompat.getColor(MiriLioService.this, R.color.color_text_item_title_dark));
            mainContentView.setTextColor(R.id.tv_charge_time,
                    ContextCompat.getColor(MiriLioService.this, R.color.color_text_item_title_dark));
        } else {
            expandView.setViewVisibility(R.id.bg_light, View.GONE);
            expandView.setViewVisibility(R.id.bg_dark, View.VISIBLE);
            expandView.setTextColor(R.id.tv_notify_title,
                    ContextCompat.getColor(MiriLioService.this, R.color.color_text_actionbar_dark));
            expandView.setTextColor(R.id.tv_notify_content,
                    ContextCompat.getColor(MiriLioService.this, R.color.color_text_title_actionbar_dark));
            expandView.setTextColor(R.id.tv_charge_quantity,
                    ContextCompat.getColor(MiriLioService.this, R.color.color_text_title_actionbar_dark));
            expandView.setTextColor(R.id.tv_charge_time,
                    ContextCompat.getColor(MiriLioService.this, R.color.color_text_title_actionbar_dark));
            mainContentView.setViewVisibility(R.id.bg_light, View.GONE);
            mainContentView.setViewVisibility(R.id.bg_dark, View.VISIBLE);
            mainContentView.setTextColor(R.id.tv_notify_title,
                    ContextCompat.getColor(MiriLioService.this, R.color.color_text_actionbar_dark));
            mainContentView.setTextColor(R.id.tv_notify_content,
                    ContextCompat.getColor(MiriLioService.this, R.color.color_text_title_actionbar_dark));
            mainContentView.setTextColor(R.id.tv_charge_quantity,
                    ContextCompat.getColor(MiriLioService.this, R.color.color_text_title_actionbar_dark));
            mainContentView.setTextColor(R.id.tv_charge_time,
                    ContextCompat.getColor(MiriLioService.this, R.color.color_text_title_actionbar_dark));
        }
        // Reposting under the same id replaces an earlier alert of that kind instead of stacking a
        // new one.
        NM.notify(notifyID, notificationBuilder.build());
    }

    /**
     * Errors from the notification service are swallowed, so cancelling an id that was never shown
     * is harmless.
     */
    public void cancelNotification(int notifyId) {
        try {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                nm.cancel(notifyId);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * With overlay permission a bottom dialog is shown, otherwise notification 1102. The reminder
     * sound and vibration play in both cases.
     */
    public void showFullReminder() {
        if (AppUtils.canDrawOverlays(appContext)) {
            showFullDialog();
        } else {
            showFullNotification();
        }
        playFullReminder();
    }

    /**
     * Builds the full-charge dialog as a system overlay window, so it can appear while the service
     * has no activity. A dialog that is already showing is left as it is, and only its progress is
     * refreshed by later samples.
     */
    private void showFullDialog() {
        // A dismissed dialog whose field was not cleared still fails isShowing, so a fresh dialog
        // is built.
        if (fullDialog == null || !fullDialog.isShowing()) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.AppTheme_MaterialDialogTheme);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                View rootView = inflater.inflate(R.layout.dialog_battery_full_alerts, null, false);
                dialog.setView(rootView);
                fullDialog = dialog.create();
                fullDialog.setCanceledOnTouchOutside(true);
                Window window = fullDialog.getWindow();
                if (window != null) {
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT
                            , ViewGroup.LayoutParams.WRAP_CONTENT);
                    window.setGravity(Gravity.BOTTOM);
                    window.setWindowAnimations(R.style.BottomDialog_Animation);

                    // overlay window type so the dialog shows on top from a service
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                    } else {
                        window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                    }
                    fullProgress = rootView.findViewById(R.id.pb_battery_progressbar);
                    fullPercentText = rootView.findViewById(R.id.tv_battery_percent);
                    // set font
                    FontManager fontManager = new FontManager(getApplicationContext());
                    fontManager.setUseSystemFont(batteryDatabase.getBoolean("KEY_SETTING_SYSTEM_FONT"));
                    fontManager.applyProductSansBold((TextView) rootView.findViewById(R.id.tv_more));
                    fontManager.applyProductSansRegular((TextView) rootView.findViewById(R.id.tv_title));
                    fontManager.applyProductSansRegular((TextView) rootView.findViewById(R.id.tv_notification));
                    fontManager.applyProductSansRegular(fullPercentText);
                    // Fills the progress right after the views are found, so the dialog never
                    // opens with an empty bar.
                    updateFullDialogProgress();
                    // set listener button
                    rootView.findViewById(R.id.btn_settings).setOnClickListener(v -> onFullDialogSettings(v));
                    rootView.findViewById(R.id.btn_ok).setOnClickListener(v -> onFullDialogOk(v));
                    // Touching outside cancels the dialog, and that path behaves like the settings
                    // button except that no activity is opened.
                    fullDialog.setOnCancelListener(dialog1 -> onFullDialogCancel(dialog1));
                    fullDialog.show();
                }
            }
        }
    }

    /**
     * Posts notification 1102 with the larger of the configured threshold and the current level.
     * For example, threshold 90 at level 93 gives "…: 93%", and threshold 100 leaves the title
     * without a percentage.
     */
    private void showFullNotification() {
        int level = batteryDatabase.getInt("KEY_FULL_REMINDER_LEVEL");
        if (batteryLevel > level) {
            level = batteryLevel;
        }
        String title = getString(R.string.battery_is_fully_charged);
        // A value of 100 or more adds no suffix, since the title already says fully charged.
        if (level < 100) {
            title += ": " + String.format(Locale.getDefault(), "%d%%", level);
        }
        String content = getString(R.string.please_unplug_charger);
        showNotification(1102, R.drawable.icon_notify_full,
                R.drawable.bg_cycle_green, R.drawable.icon_notify_full,
                title, content, 2);
    }

    /**
     * Called right after a charge ends. It opens the usage activity when overlays are allowed and
     * the setting is on, otherwise it posts notification 1108, which reads the just-flushed
     * history keys.
     */
    public void showChargingHistory() {
        if (AppUtils.hasOverlayPermissionCompat(appContext) && batteryDatabase.getBoolean("KEY_SETTING_CHARGING_HISTORY_ENABLE")) {
            Intent intent = new Intent(MiriLioService.this, ActivityBatteryUsage.class);
            intent.putExtra("EXTRA_SHOW_BUTTON_SETTING", true);
            intent.putExtra("EXTRA_IS_PHONE_UNLOCKED", phoneUnlocked);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            safeStartActivity(MiriLioService.this, intent);
            return;
        }
        showNotification(1108, R.drawable.icon_history,
                R.drawable.bg_cycle_green, R.drawable.icon_history,
                getString(R.string.charge_history), getString(R.string.charge_history),
                8);
    }

    /**
     * Opens the anti-theft screen in mode 0 from the service context, which needs a new task.
     */
    private void launchAntiTheft() {
        Intent intent = new Intent(MiriLioService.this, ActivityAntiTheft.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("ANTI_THEFT_MODE", 0);
        safeStartActivity(MiriLioService.this, intent);
    }

    /**
     * The extras tell the smart charging screen whether the phone was unlocked and that it may
     * show its settings button and return home.
     */
    public void startSmartCharging() {
        Intent intent = new Intent(MiriLioService.this, ActivitySmartCharging.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("EXTRA_IS_PHONE_UNLOCKED", phoneUnlocked);
        intent.putExtra("EXTRA_SHOW_BUTTON_SETTING", true);
        intent.putExtra("EXTRA_IS_CAN_CALL_BACK_HOME", true);
        safeStartActivity(MiriLioService.this, intent);
    }

    /**
     * Keeps only the newest request: pendingAction is overwritten and any queued alarmRunnable is
     * removed before reposting. The first call creates the handler on the calling thread, which is
     * the receiver's main thread.
     */
    private void scheduleAction(int action, long delay) {
        pendingAction = action;
        if (actionHandler == null) {
            actionHandler = new Handler();
        } else {
            actionHandler.removeCallbacks(alarmRunnable);
        }
        actionHandler.postDelayed(alarmRunnable, delay);
    }

    /**
     * Plays the full-charge sound at the configured share of the maximum music volume, with one
     * vibration per play, after saving the current volume for later restore. Sound paths ending in
     * "ogg" are opened from app assets and any other path is parsed as a URI. The completion
     * handler plays it once more and then restores the volume.
     */
    private void playFullReminder() {
        try {
            // Resets the repeat count left at 2 by the previous reminder, so this reminder again
            // plays twice.
            if (alarmRepeat >= 2) {
                alarmRepeat = 0;
            }
            if (alarmPlayer != null) {
                alarmPlayer.stop();
                alarmPlayer.release();
                alarmPlayer = null;
            }
            fullVibrate = batteryDatabase.getBoolean("KEY_FULL_REMINDER_VIBRATION");
            boolean isSound = batteryDatabase.getBoolean("KEY_FULL_REMINDER_SOUND");
            String soundPath = batteryDatabase.getString("KEY_FULL_REMINDER_ALARM_SOUND_PATH");
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            alarmSavedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // For example, a maximum of 15 and a setting of 60 give 9. With sound turned off the
            // volume becomes 0, so playback stays silent but vibration still follows the vibration
            // setting.
            int currentVolume = (int) (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                    * (batteryDatabase.getInt("KEY_FULL_REMINDER_VOLUME") / 100.0f));
            if (!isSound) {
                currentVolume = 0;
            }
            // An out-of-range result, such as a stored setting above 100, falls back to the
            // maximum volume.
            if (currentVolume < 0 || currentVolume > audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
            } else {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
            }
            alarmPlayer = new MediaPlayer();
            alarmPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Bundled sounds are opened from assets by offset and length. The descriptor can be
            // closed right after setDataSource.
            if (soundPath.endsWith("ogg")) {
                AssetFileDescriptor descriptor = getAssets().openFd(soundPath);
                alarmPlayer.setDataSource(descriptor.getFileDescriptor(),
                        descriptor.getStartOffset(), descriptor.getLength());
                descriptor.close();
            } else {
                alarmPlayer.setDataSource(MiriLioService.this, Uri.parse(soundPath));
            }
            // The seek-complete listener calls the same handler as completion, so a seek also
            // counts toward the two plays.
            alarmPlayer.setOnCompletionListener(mediaPlayer -> onFullReminderCompletion(mediaPlayer));
            alarmPlayer.setOnSeekCompleteListener(mediaPlayer -> onFullReminderCompletion(mediaPlayer));
            alarmPlayer.prepare();
            alarmPlayer.setLooping(false);
            alarmPlayer.start();
            vibrateOnce();
        } catch (Exception ignored) {
        }
    }

    /**
     * First call: the count becomes 1, so the sound restarts with another vibration. Second call:
     * the count becomes 2, so playback stops and the saved music volume is restored. The player is
     * stopped but not released here. The next playFullReminder or stopAlarmSound releases it.
     */
    private void onFullReminderCompletion(MediaPlayer mediaPlayer) {
        try {
            mediaPlayer.pause();
            // the reminder sound plays twice
            if (++alarmRepeat < 2) {
                alarmPlayer.start();
                vibrateOnce();
                return;
            }
            mediaPlayer.stop();
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, alarmSavedVolume, 0);
        } catch (Exception ignored) {
        }
    }

    /**
     * Plays the one-shot sound for the action chosen by the last scheduleAction. The plug state is
     * re-checked at play time, so a low-battery or unplug sound is skipped if a charger was
     * attached during the delay, and a plug-in sound is skipped if it was removed.
     */
    private void playBatteryAlarm() {
        try {
            String alarmSound = "";
            boolean canPlayAlarm = true;
            float volumePercent;
            // Each case also reads its own sound path and volume setting. The default case blocks
            // playback, so an unknown action is silent.
            switch (pendingAction) {
                case 0: {
                    // battery low
                    if (!batteryDatabase.getBoolean("KEY_BATTERY_LOW_SOUND") || pluggedState >= 1) {
                        canPlayAlarm = false;
                    }
                    alarmSound = batteryDatabase.getString("KEY_BATTERY_LOW_ALARM_SOUND_PATH");
                    volumePercent = batteryDatabase.getInt("KEY_BATTERY_LOW_ALARM_VOLUME") / 100.0f;
                }
                break;
                case 1: {
                    // battery temperature
                    canPlayAlarm = batteryDatabase.getBoolean("KEY_BATTERY_TEMP_SOUND");
                    alarmSound = batteryDatabase.getString("KEY_BATTERY_TEMP_ALARM_SOUND_PATH");
                    volumePercent = batteryDatabase.getInt("KEY_BATTERY_TEMP_ALARM_VOLUME") / 100.0f;
                }
                break;
                case 2: {
                    // plugged in
                    if (!batteryDatabase.getBoolean("KEY_BATTERY_PLUGIN_ENABLE") || pluggedState < 1) {
                        canPlayAlarm = false;
                    }
                    alarmSound = batteryDatabase.getString("KEY_BATTERY_PLUGIN_SOUND_PATH");
                    volumePercent = batteryDatabase.getInt("KEY_BATTERY_PLUGIN_SOUND_VOLUME") / 100.0f;
                }
                break;
                case 3: {
                    // unplugged
                    if (!batteryDatabase.getBoolean("KEY_BATTERY_UNPLUG_ENABLE") || pluggedState >= 1) {
                        canPlayAlarm = false;
                    }
                    alarmSound = batteryDatabase.getString("KEY_BATTERY_UNPLUG_SOUND_PATH");
                    volumePercent = batteryDatabase.getInt("KEY_BATTERY_UNPLUG_SOUND_VOLUME") / 100.0f;
                }
                break;
                default:
                    volumePercent = 0.0f;
                    canPlayAlarm = false;
                    break;
            }
            // Any previous player is released first, so only one battery-event sound plays at a
            // time, and it replaces a full-reminder sound that may still be playing.
            if (canPlayAlarm) {
                if (alarmPlayer != null) {
                    alarmPlayer.stop();
                    alarmPlayer.release();
                    alarmPlayer = null;
                }
                audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                alarmSavedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                // For example, a maximum of 15 at 40% gives 6. Values outside 0 to the maximum are
                // replaced by the maximum.
                int volume = (int) (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * volumePercent);
                if (volume >= 0 && volume <= audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                } else {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
                }
                alarmPlayer = new MediaPlayer();
                alarmPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                if (alarmSound.endsWith("ogg")) {
                    AssetFileDescriptor descriptor = getAssets().openFd(alarmSound);
                    alarmPlayer.setDataSource(descriptor.getFileDescriptor(),
                            descriptor.getStartOffset(), descriptor.getLength());
                    descriptor.close();
                } else {
                    alarmPlayer.setDataSource(MiriLioService.this, Uri.parse(alarmSound));
                }
                alarmPlayer.setOnCompletionListener(mediaPlayer -> onAlarmCompleted(mediaPlayer));
                alarmPlayer.setOnSeekCompleteListener(mediaPlayer -> onAlarmSeekComplete(mediaPlayer));
                alarmPlayer.prepare();
                alarmPlayer.setLooping(false);
                alarmPlayer.start();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Completion ends the sound and restores the volume through stopAlarmSound.
     */
    private void onAlarmCompleted(MediaPlayer mediaPlayer) {
        stopAlarmSound();
    }

    private void onAlarmSeekComplete(MediaPlayer mediaPlayer) {
        stopAlarmSound();
    }

    /**
     * Releases the reminder or event player and restores alarmSavedVolume. Setting audioManager to
     * null afterwards ensures the volume is restored only once per sound, even when completion and
     * an unplug both call this.
     */
    private void stopAlarmSound() {
        try {
            if (alarmPlayer != null) {
                alarmPlayer.stop();
                alarmPlayer.release();
                alarmPlayer = null;
            }
            // audioManager is also used by the anti-theft code. If it is set at this point, the
            // restore writes alarmSavedVolume, whichever feature set the field last.
            if (audioManager != null) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, alarmSavedVolume, 0);
                audioManager = null;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Single 300 ms vibration, done only when the full reminder's vibration setting was on at the
     * last playFullReminder.
     */
    private void vibrateOnce() {
        if (fullVibrate) {
            ((Vibrator) getApplication().getApplicationContext()
                    .getSystemService(Context.VIBRATOR_SERVICE)).vibrate(300);
        }
    }

    /**
     * Uses the first camera id the system lists for the torch. Devices without a camera, or a busy
     * camera, hit the swallowed exception and nothing happens.
     */
    private void turnOffTorch() {
        try {
            cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
            if (cameraManager != null) {
                torchCameraId = cameraManager.getCameraIdList()[0];
                cameraManager.setTorchMode(torchCameraId, false);
            }
        } catch (Exception ignored) {
        }
    }

    private void turnOnTorch() {
        try {
            cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
            if (cameraManager != null) {
                torchCameraId = cameraManager.getCameraIdList()[0];
                cameraManager.setTorchMode(torchCameraId, true);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Stops every part of the anti-theft alarm: it clears the loop flag and releases the looping
     * player. The music volume is restored only if the alarm had really started, so a stop during
     * the countdown does not overwrite the volume.
     */
    private void stopAntiTheft() {
        boolean wasActive = antiTheftActive;
        antiTheftActive = false;
        alarmPlaying = false;
        try {
            if (antiTheftPlayer != null) {
                antiTheftPlayer.stop();
                antiTheftPlayer.release();
                antiTheftPlayer = null;
            }
            if (audioManager == null) {
                audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            }
            // wasActive separates a real alarm, which saved antiTheftSavedVolume, from a stop
            // during the countdown, where that field may still hold an older value.
            if (audioManager != null && wasActive) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, antiTheftSavedVolume, 0);
            }
            try {
                turnOffTorch();
            } catch (Exception ignored) {
            }
            // Interrupting wakes the threads out of sleep. Each one then leaves its loop through
            // the caught InterruptedException, or on its next check of antiTheftActive.
            if (antiThreadVolumeThread != null) {
                antiThreadVolumeThread.interrupt();
                antiThreadVolumeThread = null;
            }
            if (flashThread != null) {
                flashThread.interrupt();
                flashThread = null;
            }
            if (vibrateThread != null) {
                vibrateThread.interrupt();
                vibrateThread = null;
            }
            audioManager = null;
        } catch (Exception ignored) {
        }
    }

    /**
     * Starts the anti-theft alarm after the countdown. It saves and raises the music volume,
     * starts the optional vibration and torch threads, starts a thread that holds the volume at
     * the setting, and plays the alarm sound in a loop. All of these run until stopAntiTheft
     * clears antiTheftActive.
     */
    private void startAntiTheftAlarm() {
        antiTheftActive = true;
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            // The saved volume is what stopAntiTheft puts back once the alarm ends.
            antiTheftSavedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int currentVolume = (int) (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                    * (batteryDatabase.getFloat("KEY_ANTI_THEFT_SETTING_VOLUME") / 100.0f));
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
        }
        if (batteryDatabase.getBoolean("KEY_ANTI_THEFT_SETTING_VIBRATE")) {
            // Vibrates 300 ms, then sleeps 600 ms, giving a 900 ms cycle per pulse.
            vibrateThread = new Thread() {
                @Override
                public void run() {
                    try {
                        while (antiTheftActive) {
                            Vibrator vibrator = (Vibrator) getApplication()
                                    .getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                            if (vibrator != null) {
                                vibrator.vibrate(300);
                            }
                            sleep(300 * 2);
                        }
                    } catch (Exception ignored) {
                    }
                }
            };
            vibrateThread.start();
        }
        // flash
        if (batteryDatabase.getBoolean("KEY_ANTI_THEFT_SETTING_FLASH")) {
            // Each cycle reposts the anti-theft notification (so a swiped one comes back), then
            // blinks the torch three times at 100 ms on and 100 ms off and pauses 800 ms. The flag
            // is checked between blinks, so a stop ends the pattern early.
            flashThread = new Thread() {
                @Override
                public void run() {
                    try {
                        while (antiTheftActive) {
                            showAntiTheftNotification();
                            turnOnTorch();
                            sleep(100);
                            turnOffTorch();
                            if (!antiTheftActive) return;
                            sleep(100);
                            turnOnTorch();
                            sleep(100);
                            turnOffTorch();
                            if (!antiTheftActive) return;
                            sleep(100);
                            turnOnTorch();
                            sleep(100);
                            turnOffTorch();
                            sleep(800);
                        }
                    } catch (Exception ignored) {
                    }
                }
            };
            flashThread.start();
        }
        // keep the alarm volume at the configured level
        antiThreadVolumeThread = new Thread() {
            @Override
            public void run() {
                try {
                    while (antiTheftActive) {
                        int currentVolume = (int) (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                                * (batteryDatabase.getFloat("KEY_ANTI_THEFT_SETTING_VOLUME") / 100.0f));
                        if (currentVolume != audioManager
                                .getStreamVolume(AudioManager.STREAM_MUSIC)) {
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                                    currentVolume, 0);
                        }
                        sleep(1000);
                    }
                } catch (Exception ignored) {
                }
            }
        };
        antiThreadVolumeThread.start();
        try {
            // alarmPlaying prevents a second call from restarting the sound. stopAntiTheft and a
            // plug-in sample both clear it.
            if (!alarmPlaying) {
                alarmPlaying = true;
                if (antiTheftPlayer != null) {
                    antiTheftPlayer.stop();
                    antiTheftPlayer.release();
                    antiTheftPlayer = null;
                }

                antiTheftPlayer = new MediaPlayer();
                antiTheftPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                String soundPath = batteryDatabase.getString("KEY_ANTI_THEFT_ALARM_SOUND_PATH");
                if (soundPath.endsWith("ogg")) {
                    AssetFileDescriptor descriptor = getAssets().openFd(soundPath);
                    antiTheftPlayer.setDataSource(descriptor.getFileDescriptor(),
                            descriptor.getStartOffset(), descriptor.getLength());
                    descriptor.close();
                } else {
                    antiTheftPlayer.setDataSource(MiriLioService.this, Uri.parse(soundPath));
                }
                antiTheftPlayer.prepare();
                // Looping keeps the sound playing until the player is stopped by stopAntiTheft.
                antiTheftPlayer.setLooping(true);
                antiTheftPlayer.start();
            }
        } catch (Exception ignored) {
        }
    }

    private void showAntiTheftNotification() {
        showNotification(1105, R.drawable.icon_vibration, R.drawable.shape_bg_notify_battery_low,
                R.drawable.icon_vibration, getString(R.string.anti_theft), getString(R.string.draw_unlock_pattern),
                5);
    }

    /**
     * Runs 2 seconds after an unplug. It acts only if the device is still unplugged, so
     * re-plugging within that window cancels the whole sequence.
     */
    private void startAntiTheftIfNeeded() {
        if (pluggedState == 0) {
            launchAntiTheft();
            showAntiTheftNotification();
            startAntiTheftCountdown();
        }
    }

    /**
     * Counts down the configured number of seconds before the alarm sounds. For example, a setting
     * of 10 gives 10,000 ms with a tick every 250 ms. The remaining whole seconds are written to
     * the database on each tick.
     */
    private void startAntiTheftCountdown() {
        timeOutRunning = true;
        long timeOut = batteryDatabase.getInt("KEY_ANTI_THEFT_SETTING_TIME_OUT");
        timeOutTimer = new CountDownTimer(timeOut * 1000L, 250) {

            @Override
            public void onFinish() {
                // The stop broadcast clears this flag and cancels the timer, so a finish that
                // races with a stop does not start the alarm.
                if (timeOutRunning) {
                    batteryDatabase.saveBoolean("KEY_ANTI_THEFT_ALERTS_RUNNING", true);
                    startAntiTheftAlarm();
                    timeOutRunning = false;
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division gives whole seconds left, so 9,750 ms is stored as 9.
                batteryDatabase.saveInt("KEY_ANTI_THEFT_CURRENT_TIME_OUT", (int) (millisUntilFinished / 1000));
            }
        }.start();
    }

    /**
     * Shows the larger of the configured threshold and the current level, the same rule as
     * showFullNotification. Threshold 90 at level 95 shows 95%.
     */
    private void updateFullDialogProgress() {
        if (fullDialog != null) {
            int configLevel = batteryDatabase.getInt("KEY_FULL_REMINDER_LEVEL");
            int level = batteryLevel;
            if (level > configLevel) {
                configLevel = level;
            }
            if (fullProgress != null) {
                fullProgress.setProgress(configLevel);
            }
            if (fullPercentText != null) {
                fullPercentText.setText(String.format(Locale.getDefault(), "%d%%",
                        configLevel));
            }
        }
    }

    /**
     * Settings button: silences the reminder, leaves notification 1102 as a trace, closes the
     * dialog and opens the alarm settings.
     */
    private void onFullDialogSettings(View v) {
        stopAlarmSound();
        showFullNotification();
        fullDialog.dismiss();
        fullDialog = null;
        Intent intent = new Intent(MiriLioService.this, AlarmSettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        safeStartActivity(getApplicationContext(), intent);
    }

    /**
     * OK button: silences the reminder. If the app has no running task, it opens the battery
     * monitor when plugged in or the usage screen otherwise, and returns before the dismiss below.
     * Otherwise it only closes the dialog.
     */
    private void onFullDialogOk(View v) {
        stopAlarmSound();
        if (isAppNotRunning()) {
            Intent intent;
            if (pluggedState >= 1) {
                intent = new Intent(MiriLioService.this, ActivityBatteryMonitor.class);
            } else {
                intent = new Intent(MiriLioService.this, ActivityBatteryUsage.class);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            safeStartActivity(getApplicationContext(), intent);
            return;
        }
        fullDialog.dismiss();
        fullDialog = null;
    }

    /**
     * Called when the user cancels by touching outside. It leaves a notification so the reminder
     * is not lost, then silences and closes the dialog.
     */
    private void onFullDialogCancel(DialogInterface dialog) {
        showFullNotification();
        stopAlarmSound();
        fullDialog.dismiss();
        fullDialog = null;
    }

    /**
     * Used for the in-app hide broadcast. A dialog that is not showing keeps its field as it is.
     */
    private void dismissFullDialog() {
        if (fullDialog != null && fullDialog.isShowing()) {
            fullDialog.dismiss();
            fullDialog = null;
        }
    }

    // true when no task of this app is running
    private boolean isAppNotRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        if (manager == null) {
            return true;
        }
        // Returns false as soon as any task's base activity belongs to this package, compared
        // without regard to case.
        for (ActivityManager.RunningTaskInfo task : manager.getRunningTasks(Integer.MAX_VALUE)) {
            if (task.baseActivity != null
                    && getPackageName().equalsIgnoreCase(task.baseActivity.getPackageName())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Zeroes all screen-off and idle totals and the last screen-off markers. It is called at each
     * charge start and end, so every charge or discharge record covers exactly one plug period.
     */
    private void resetMonitorTotals() {
        batteryDatabase.saveLong("KEY_MONITOR_TOTAL_TIME_SCREEN_OFF", 0);
        batteryDatabase.saveLong("KEY_MONITOR_LAST_TIME_SCREEN_OFF", 0);
        batteryDatabase.saveInt("KEY_MONITOR_TOTAL_LEVEL_USED_SCREEN_OFF", 0);
        batteryDatabase.saveInt("KEY_MONITOR_LAST_LEVEL_SCREEN_OFF", 0);
        batteryDatabase.saveLong("KEY_MONITOR_TOTAL_CAPACITY_USED_SCREEN_OFF", 0);
        batteryDatabase.saveLong("KEY_MONITOR_LAST_CAPACITY_SCREEN_OFF", 0);
        batteryDatabase.saveLong("KEY_MONITOR_TOTAL_TIME_IDLE_MODE", 0);
        batteryDatabase.saveInt("KEY_MONITOR_TOTAL_LEVEL_IDLE_MODE", 0);
        batteryDatabase.saveLong("KEY_MONITOR_TOTAL_CAPACITY_IDLE_MODE", 0);
    }

    /**
     * Cancels the task first and then the timer, and sets both fields to null so startAppLockTask
     * builds fresh ones.
     */
    private void stopAppLockTask() {
        if (appLockTask != null) {
            appLockTask.cancel();
            appLockTask = null;
        }
        if (appLockTimer != null) {
            appLockTimer.cancel();
            appLockTimer = null;
        }
    }

    /**
     * Timer tasks cannot be rescheduled once cancelled, so a new task and a new Timer are created
     * on every start.
     */
    private void startAppLockTask() {
        if (appLockTask != null) {
            appLockTask.cancel();
        }
        appLockTask = new ForegroundAppTask(MiriLioService.this,
                new AppLockManager(MiriLioService.this));
        if (appLockTimer != null) {
            appLockTimer.cancel();
        }
        appLockTimer = new Timer();
        // Runs the task at once and then every 50 ms on the Timer's own thread.
        appLockTimer.schedule(appLockTask, 0, 50);
    }

    /**
     * Driven by the saved setting, so toggling it and sending the app-lock broadcast starts or
     * stops polling without restarting the service.
     */
    private void refreshAppLockService() {
        if (batteryDatabase.getBoolean("KEY_APP_LOCK_SERVICE")) {
            startAppLockTask();
            return;
        }
        stopAppLockTask();
    }

    /**
     * Notifies in-app screens that the charging start or end time has changed.
     */
    private void sendChargingTimeBroadcast() {
        sendBroadcast(new Intent("SC_UPDATE_TIME_COUNT_CHARGING"));
    }

    /**
     * Records one battery sample in the day-based history and keeps charge and discharge
     * bookkeeping. History rows are stored under AppConstants.sortByName for the stored "today"
     * date, and a new day triggers rebuildHistoryEntries. The plug state and status then decide
     * whether a charge starts, continues or ends, and an ending charge produces a charge record
     * and the charge history alert.
     */
    private void handleBatterySample(Context context, int percent, float temp, float voltage,
                                     long current, long ram, int statusMonitor) {
        // A failed RAM reading (negative) is stored as 60 so history rows always carry a value.
        if (ram < 0) {
            ram = 60;
        }
        // Drops a sample that arrives while another is still being recorded.
        if (updatingHistory) {
            return;
        }
        updatingHistory = true;
        long time = System.currentTimeMillis();
        float hour = DateUtils.getHourOfDay();
        float lastUpdateHistory = batteryDatabase.getFloat("KEY_MONITOR_LAST_UPDATE_TIME");
        prefs = context.getSharedPreferences("BATTERY_INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Dropping below 95% re-arms the history's full marker, so the next FULL status can add a
        // new full point.
        if (percent < 95) {
            // battery is not full
            editor.putBoolean("BATTERY_HISTORY_IS_FULL", false);
            editor.apply();
        }
        // First run ever: seeds the history with a point at hour 0 and points at the current hour,
        // records today, yesterday and the day before, and, if unplugged, sets this moment as the
        // end of the last charge so that discharge bookkeeping has a starting point.
        if (batteryDatabase.getBoolean("KEY_HISTORY_FIRST_TIME_RECORD")) {
            batteryDatabase.saveBoolean("KEY_HISTORY_FIRST_TIME_RECORD", false);
            // first get of history
            batteryDatabase.saveFloat("KEY_MONITOR_LAST_UPDATE_TIME", hour);
            batteryDatabase.saveBatterySample(new UsageEntry(AppConstants.sortByName, 0.0f, 0, temp, voltage,
                    current, ram, AppConstants.filterAll));
            batteryDatabase.saveBatterySample(new UsageEntry(AppConstants.sortByName, hour, percent, temp, voltage,
                    current, ram, AppConstants.filterImages));
            batteryDatabase.saveBatterySample(new UsageEntry(AppConstants.sortByName, hour, percent, temp, voltage,
                    current, ram, AppConstants.filterAudio));
            editor.putString("BATTERY_HISTORY_TODAY", DateUtils.getToday(false));
            editor.putString("BATTERY_HISTORY_YESTERDAY", DateUtils.getYesterday(false));
            editor.putString("BATTERY_HISTORY_BEFORE_YESTERDAY",
                    DateUtils.getDayBeforeYesterday(false));
            if (pluggedState <= 0) {
                batteryDatabase.saveLong("KEY_HISTORY_CHARGING_TIME_END", time);
                batteryDatabase.saveInt("KEY_HISTORY_LEVEL_END_CHARGE", batteryLevel);
                batteryDatabase.saveLong("KEY_HISTORY_CAPACITY_END_CHARGE", capacity);
            }
            // get status battery full
            if (statusMonitor == BatteryManager.BATTERY_STATUS_FULL) {
                editor.putBoolean("BATTERY_HISTORY_IS_FULL", true);
            }
            editor.apply();
        } else if (DateUtils.getToday(false).equalsIgnoreCase(prefs.getString("BATTERY_HISTORY_TODAY"
                , "NA"))) {
            // same day: record a sample at most every 0.2 hour
            if (hour - ((int) hour) >= 0 && (hour - lastUpdateHistory) >= 0.2f) {
                // Same day: a new point is added only when at least 0.2 hour (12 minutes) has
                // passed since the last one. For example, last point 10.00 and now 10.25 gives
                // 0.25, so a point is added; now 10.15 gives 0.15, so none is added.
                batteryDatabase.saveBatterySample(new UsageEntry(AppConstants.sortByName, hour,
                        percent, temp, voltage, current, ram, AppConstants.filterVideos));
                batteryDatabase.saveFloat("KEY_MONITOR_LAST_UPDATE_TIME", hour);
                // get status battery full
                if (statusMonitor == BatteryManager.BATTERY_STATUS_FULL) {
                    editor.putBoolean("BATTERY_HISTORY_IS_FULL", true);
                }
            }
            // check battery full
            if (statusMonitor == BatteryManager.BATTERY_STATUS_FULL
                    && !prefs.getBoolean("BATTERY_HISTORY_IS_FULL", false)) {
                editor.putBoolean("BATTERY_HISTORY_IS_FULL", true);
                batteryDatabase.saveBatterySample(new UsageEntry(AppConstants.sortByName, hour,
                        percent, temp, voltage, current, ram, AppConstants.filterVideos));
            }
            // The filterAudio row is upserted on every same-day sample, so it always holds the
            // newest reading rather than adding a new row each time.
            batteryDatabase.upsertBatterySample(new UsageEntry(AppConstants.sortByName, hour,
                    percent, temp, voltage, current, ram, AppConstants.filterAudio));
            editor.apply();
        } else {
            // next day
            batteryDatabase.saveBatterySample(new UsageEntry(AppConstants.sortByName, 24.0f, percent, temp,
                    voltage, current, ram, AppConstants.filterVideos));
            // Order matters. The closing 24.0 point is saved under the old day before
            // rebuildHistoryEntries moves it, and the 0.0 and current-hour points are added only
            // afterwards, so they start the new day.
            rebuildHistoryEntries();
            batteryDatabase.saveBatterySample(new UsageEntry(AppConstants.sortByName, 0.0f, percent, temp,
                    voltage, current, ram, AppConstants.filterVideos));
            batteryDatabase.saveBatterySample(new UsageEntry(AppConstants.sortByName, hour,
                    percent, temp, voltage, current, ram, AppConstants.filterAudio));
            batteryDatabase.saveFloat("KEY_MONITOR_LAST_UPDATE_TIME", hour);
            editor.putString("BATTERY_HISTORY_TODAY", DateUtils.getToday(false));
            editor.putString("BATTERY_HISTORY_YESTERDAY", DateUtils.getYesterday(false));
            editor.putString("BATTERY_HISTORY_BEFORE_YESTERDAY",
                    DateUtils.getDayBeforeYesterday(false));
            editor.apply();
        }
        // Check charge details
        if (pluggedState > 0 && (statusMonitor == BatteryManager.BATTERY_STATUS_CHARGING
                || statusMonitor == BatteryManager.BATTERY_STATUS_FULL)) {
            // charging start
            if (!batteryDatabase.getBoolean("KEY_BATTERY_STATE_IS_CHARGING")) {
                // Charge start: runs once per plug-in because KEY_BATTERY_STATE_IS_CHARGING is set
                // at the end of this branch. An open screen-off period and an idle period are
                // closed first, so their totals belong to the discharge that just ended.
                if (batteryDatabase.getBoolean("KEY_BATTERY_PLUGIN_ENABLE")) {
                    scheduleAction(2, 100);
                }
                if (screenOff) {
                    screenOff = false;
                    accumulateScreenOffTotals();
                }
                // turn off idle mode
                finishIdleMode();
                // save the discharge period that just ended
                ChargeRecord charge = new ChargeRecord();
                // The discharge started at the last charge end. The assignment inside the
                // subtraction also stores that start as timeStart.
                charge.dischargingTotalTime = time - (charge.timeStart = batteryDatabase.getLong("KEY_HISTORY_CHARGING_TIME_END"));
                charge.dischargingTimeScreenOff = batteryDatabase.getLong("KEY_MONITOR_TOTAL_TIME_SCREEN_OFF");
                charge.dischargingLevelStart = batteryDatabase.getInt("KEY_HISTORY_LEVEL_END_CHARGE");
                charge.dischargingLevelEnd = batteryLevel;
                charge.dischargingLevelUsedScreenOff = batteryDatabase.getInt("KEY_MONITOR_TOTAL_LEVEL_USED_SCREEN_OFF");
                charge.dischargingCapacityUsedScreenOff = batteryDatabase.getLong("KEY_MONITOR_TOTAL_CAPACITY_USED_SCREEN_OFF");
                // Capacity now minus capacity at unplug. During a discharge this is usually
                // negative, for example 1800 minus 3000 gives -1200.
                charge.dischargingCapacityTotal = capacity - batteryDatabase.getLong("KEY_HISTORY_CAPACITY_END_CHARGE");
                // Idle figures are capped by the screen-off figures. Time uses min. Level and
                // capacity changes are stored as negative deltas while discharging, so max picks
                // the smaller drop: idle -3 and screen-off -5 give -3.
                charge.idleTimeTotal = Math.min(batteryDatabase.getLong("KEY_MONITOR_TOTAL_TIME_IDLE_MODE"), charge.dischargingTimeScreenOff);
                charge.idleLevelTotal = Math.max(batteryDatabase.getInt("KEY_MONITOR_TOTAL_LEVEL_IDLE_MODE"), charge.dischargingLevelUsedScreenOff);
                charge.idleCapacityTotal = Math.max(batteryDatabase.getLong("KEY_MONITOR_TOTAL_CAPACITY_IDLE_MODE"), charge.dischargingCapacityUsedScreenOff);
                // A zero start time means no charge end was ever recorded, so no discharge record
                // is saved.
                if (charge.timeStart > 0) {
                    batteryDatabase.saveDischargingHistory(charge);
                }
                // Totals are cleared only after the discharge record has read them. The charge's
                // own start values are then saved for the charge-end branch to use.
                resetMonitorTotals();
                // charging mode
                batteryDatabase.saveInt("KEY_HISTORY_CURRENT_CHARGING_MODE", pluggedState);
                // charging time start
                batteryDatabase.saveLong("KEY_HISTORY_CHARGING_TIME_START", time);
                // set level start charge
                batteryDatabase.saveInt("KEY_HISTORY_LEVEL_START_CHARGE", batteryLevel);
                // using for estimate mah used and update history fragment
                batteryDatabase.saveLong("KEY_HISTORY_CAPACITY_START_CHARGE", capacity);
                sendChargingTimeBroadcast();
            }

            // charging full
            if (statusMonitor == BatteryManager.BATTERY_STATUS_FULL) {
                // Keeps the first time FULL was seen, so later FULL samples do not move it. This
                // time measures how long the phone stayed plugged after full.
                if (!batteryDatabase.getBoolean("KEY_BATTERY_STATE_REALLY_FULL")) {
                    batteryDatabase.saveLong("KEY_HISTORY_TIME_REALLY_FULL", time);
                }
                batteryDatabase.saveBoolean("KEY_BATTERY_STATE_REALLY_FULL", true);
            }
            // set is_charging to continue using
            batteryDatabase.saveBoolean("KEY_BATTERY_STATE_IS_CHARGING", true);
        } else if (batteryDatabase.getBoolean("KEY_BATTERY_STATE_IS_CHARGING")) {
            // charging done
            if (batteryDatabase.getBoolean("KEY_BATTERY_UNPLUG_ENABLE")) {
                // Charge end: runs once per unplug after a charging period. It plays the unplug
                // sound if enabled and closes any open screen-off period so it counts toward this
                // charge.
                scheduleAction(3, 100);
            }
            if (screenOff) {
                screenOff = false;
                accumulateScreenOffTotals();
            }
            // save screen off
            long time_screen_off = batteryDatabase.getLong("KEY_MONITOR_TOTAL_TIME_SCREEN_OFF");
            int level_used_screen_off = batteryDatabase.getInt("KEY_MONITOR_TOTAL_LEVEL_USED_SCREEN_OFF");
            long capacity_used_screen_off = batteryDatabase.getLong("KEY_MONITOR_TOTAL_CAPACITY_USED_SCREEN_OFF");
            // The screen-off totals are read into locals before the reset, because the charge
            // record built below still needs them.
            resetMonitorTotals();
            int chargingMode = batteryDatabase.getInt("KEY_HISTORY_CURRENT_CHARGING_MODE");
            int levelStart = batteryDatabase.getInt("KEY_HISTORY_LEVEL_START_CHARGE");
            // for calculate mah charged
            long capacityCharged = capacity - batteryDatabase
                    .getLong("KEY_HISTORY_CAPACITY_START_CHARGE");
            // for detail notification
            batteryDatabase.saveInt("KEY_HISTORY_LAST_CHARGING_MODE", chargingMode);
            long chargingStart = batteryDatabase.getLong("KEY_HISTORY_CHARGING_TIME_START");
            // For example, a start at 14:00 and an unplug at 16:00 give 7,200,000 ms.
            long chargingTime = time - chargingStart;
            batteryDatabase.saveLong("KEY_HISTORY_DURATION", chargingTime);
            batteryDatabase.saveInt("KEY_HISTORY_LAST_LEVEL_START_CHARGE", levelStart);
            batteryDatabase.saveInt("KEY_HISTORY_LEVEL_END_CHARGE", batteryLevel);
            batteryDatabase.saveLong("KEY_HISTORY_CAPACITY_END_CHARGE", capacity);
            batteryDatabase.saveLong("KEY_HISTORY_CHARGING_TIME_END", time);
            sendChargingTimeBroadcast();
            // status: 0 normal, 1 healthy, 2 overcharged
            long charingOver;
            long chargingFull;
            int statusCharge;
            // Status 2 means the charger stayed on more than 30 minutes (1,800,000 ms) after full,
            // status 1 means it was unplugged below 80% without reaching full, and status 0 covers
            // everything else. For example, a 2-hour charge that reached full after 80 minutes
            // gives 40 minutes of overcharge, so status 2 with chargingFull 80 minutes.
            if (batteryDatabase.getBoolean("KEY_BATTERY_STATE_REALLY_FULL")) {
                charingOver = time - batteryDatabase
                        .getLong("KEY_HISTORY_TIME_REALLY_FULL");
                chargingFull = chargingTime - charingOver;
                // overcharged when kept plugged over 30 minutes after full
                if (charingOver > 1800000L) {
                    // Each status increments its own lifetime counter in the database.
                    int overcharge = batteryDatabase.getInt("KEY_HISTORY_COUNT_OVER");
                    batteryDatabase.saveInt("KEY_HISTORY_COUNT_OVER", overcharge + 1);
                    statusCharge = 2;
                } else {
                    int normal = batteryDatabase.getInt("KEY_HISTORY_COUNT_NORMAL");
                    batteryDatabase.saveInt("KEY_HISTORY_COUNT_NORMAL", normal + 1);
                    statusCharge = 0;
                }
            } else if (batteryLevel < 80) {
                // Unplugged below 80% without ever reaching full is counted as healthy, and both
                // durations are 0.
                int healthy = batteryDatabase.getInt("KEY_HISTORY_COUNT_HEALTHY");
                batteryDatabase.saveInt("KEY_HISTORY_COUNT_HEALTHY", healthy + 1);
                statusCharge = 1;
                charingOver = 0;
                chargingFull = 0;
            } else {
                int normal = batteryDatabase.getInt("KEY_HISTORY_COUNT_NORMAL");
                batteryDatabase.saveInt("KEY_HISTORY_COUNT_NORMAL", normal + 1);
                charingOver = 0;
                chargingFull = 0;
                statusCharge = 0;
            }
            batteryDatabase.saveInt("KEY_HISTORY_LAST_CHARGING_STATUS", statusCharge);
            batteryDatabase.saveLong("KEY_HISTORY_DURATION_FULL_CHARGE", chargingFull);
            batteryDatabase.saveLong("KEY_HISTORY_TIME_OVERCHARGED", charingOver);
            // Shown after the history keys are saved (the queued writes flushed), because the 1108
            // notification layout reads the start and end level and the duration from them.
            batteryDatabase.flush();
            showChargingHistory();
            // save to database history
            ChargeRecord charge = new ChargeRecord();
            // The stored record uses the local values computed above, which match the keys just
            // saved for the notification.
            charge.mode = chargingMode;
            charge.status = statusCharge;
            charge.levelStart = levelStart;
            charge.levelEnd = batteryLevel;
            charge.duration = chargingTime;
            charge.durationFullCharge = chargingFull;
            charge.durationOver = charingOver;
            charge.timeStart = chargingStart;
            charge.timeScreenOff = time_screen_off;
            charge.levelChargedScreenOff = level_used_screen_off;
            charge.capacityChargedScreenOff = capacity_used_screen_off;
            charge.capacityTotal = capacityCharged;
            // The really-full and charging flags are cleared last, so the next plug-in is seen as
            // a new charge start.
            batteryDatabase.saveChargingHistory(charge);
            batteryDatabase.saveBoolean("KEY_BATTERY_STATE_REALLY_FULL", false);
            batteryDatabase.saveBoolean("KEY_BATTERY_STATE_IS_CHARGING", false);
        }
        updatingHistory = false;
    }

    /**
     * Moves the stored day rows when the date changes. It relies on prefs having been set by
     * handleBatterySample, its only caller. If the stored today is yesterday, rows shift by one
     * day. If it is the day before yesterday, they shift by two days. Any other gap deletes all
     * history.
     */
    private void rebuildHistoryEntries() {
        int i = 0;
        // One-day shift: sortBySize rows are rewritten under sortByDate with every tag, and
        // sortByName rows under sortBySize. Both lists are read and sorted before the three
        // deletes, so nothing is lost between the delete and the rewrite.
        if (DateUtils.getYesterday(false).equals(prefs.getString("BATTERY_HISTORY_TODAY", "NA"))) {
            // today becomes yesterday, yesterday becomes the day before
            ArrayList<UsageEntry> Array = batteryDatabase.getBatterySamples(AppConstants.sortByName);
            ArrayList<UsageEntry> outArray = batteryDatabase.getBatterySamples(AppConstants.sortBySize);
            Array.sort(new AppUtils.FloatFieldComparator());
            outArray.sort(new AppUtils.FloatFieldComparator());
            batteryDatabase.deleteBatterySamples(AppConstants.sortByName);
            batteryDatabase.deleteBatterySamples(AppConstants.sortBySize);
            batteryDatabase.deleteBatterySamples(AppConstants.sortByDate);
            for (int j = 0; j < outArray.size(); j++) {
                UsageEntry entry = outArray.get(j);
                entry.day = AppConstants.sortByDate;
                batteryDatabase.saveBatterySample(entry);
            }
            for (; i < Array.size(); i++) {
                UsageEntry entry = Array.get(i);
                // The newest-value row (tag filterAudio) is not carried into the previous day, so
                // a moved day keeps only its timed points.
                if (entry.tag != AppConstants.filterAudio) {
                    entry.day = AppConstants.sortBySize;
                    batteryDatabase.saveBatterySample(entry);
                }
            }
        } else {
            // A gap of three or more days, or an unknown stored date ("NA"), clears all three days
            // and keeps nothing.
            if (!DateUtils.getDayBeforeYesterday(false).equals(prefs.getString("BATTERY_HISTORY_TODAY", "NA"))) {
                // delete all data
                batteryDatabase.deleteBatterySamples(AppConstants.sortByName);
                batteryDatabase.deleteBatterySamples(AppConstants.sortBySize);
                batteryDatabase.deleteBatterySamples(AppConstants.sortByDate);
                return;
            }
            // two days passed: today becomes the day before yesterday
            ArrayList<UsageEntry> Array = batteryDatabase.getBatterySamples(AppConstants.sortByName);
            Array.sort(new AppUtils.FloatFieldComparator());
            batteryDatabase.deleteBatterySamples(AppConstants.sortByName);
            batteryDatabase.deleteBatterySamples(AppConstants.sortBySize);
            batteryDatabase.deleteBatterySamples(AppConstants.sortByDate);
            // Two-day shift: the old today's rows go straight to sortByDate, again without the
            // filterAudio row. The middle day stays empty.
            for (; i < Array.size(); i++) {
                UsageEntry entry = Array.get(i);
                if (entry.tag != AppConstants.filterAudio) {
                    entry.day = AppConstants.sortByDate;
                    batteryDatabase.saveBatterySample(entry);
                }
            }
        }
    }

    /**
     * Tracks device idle periods only while unplugged. The start time, level and capacity are
     * recorded once when idle begins, and leaving idle adds the period to the totals through
     * finishIdleMode.
     */
    private void checkIdleMode() {
        if (pluggedState <= 0) {
            if (powerManager == null) {
                powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            }
            if (!powerManager.isDeviceIdleMode()) {
                finishIdleMode();
                return;
            }
            // idle mode is started
            if (!idleTracking) {
                // The flag makes repeated idle broadcasts during one idle period keep the first
                // start values.
                idleTracking = true;
                if (batteryManager == null) {
                    batteryManager = (BatteryManager) getSystemService(Context.BATTERY_SERVICE);
                }
                refreshCapacity();
                batteryDatabase.saveLong("KEY_MONITOR_START_TIME_IDLE_MODE", System.currentTimeMillis());
                batteryDatabase.saveInt("KEY_MONITOR_START_LEVEL_IDLE_MODE", batteryLevel);
                batteryDatabase.saveLong("KEY_MONITOR_START_CAPACITY_IDLE_MODE", capacity);
            }
        }
    }

    /**
     * Adds the time, level change and capacity change since idle began to the running totals. It
     * does nothing when no idle period is being tracked, so calling it at a charge start is
     * harmless.
     */
    private void finishIdleMode() {
        if (idleTracking) {
            idleTracking = false;
            if (batteryManager == null) {
                batteryManager = (BatteryManager) getSystemService(Context.BATTERY_SERVICE);
            }
            refreshCapacity();
            long timeIdle = batteryDatabase
                    .getLong("KEY_MONITOR_TOTAL_TIME_IDLE_MODE")
                    + System.currentTimeMillis() - batteryDatabase
                    .getLong("KEY_MONITOR_START_TIME_IDLE_MODE");
            // The level change is signed: starting idle at 60 and leaving at 58 adds -2.
            int levelIdle = batteryDatabase.getInt("KEY_MONITOR_TOTAL_LEVEL_IDLE_MODE")
                    + batteryLevel - batteryDatabase
                    .getInt("KEY_MONITOR_START_LEVEL_IDLE_MODE");
            long capacityIdle = batteryDatabase
                    .getLong("KEY_MONITOR_TOTAL_CAPACITY_IDLE_MODE")
                    + capacity - batteryDatabase
                    .getLong("KEY_MONITOR_START_CAPACITY_IDLE_MODE");
            batteryDatabase.saveLong("KEY_MONITOR_TOTAL_TIME_IDLE_MODE", timeIdle);
            batteryDatabase.saveInt("KEY_MONITOR_TOTAL_LEVEL_IDLE_MODE", levelIdle);
            batteryDatabase.saveLong("KEY_MONITOR_TOTAL_CAPACITY_IDLE_MODE", capacityIdle);
        }
    }

    /**
     * Adds time, level change and capacity change since the screen turned off to the screen-off
     * totals. When no start marker is stored (after resetMonitorTotals or on first use), it
     * measures from the last charge start if plugged, or the last charge end if not.
     */
    private void accumulateScreenOffTotals() {
        long timeUsage = batteryDatabase
                .getLong("KEY_MONITOR_TOTAL_TIME_SCREEN_OFF");
        long lastTime = batteryDatabase
                .getLong("KEY_MONITOR_LAST_TIME_SCREEN_OFF");
        long startTime = lastTime;
        // The time fallback is chosen by the stored time, while the level fallback below is chosen
        // by the stored level being 0. The two therefore behave the same unless one marker is zero
        // on its own.
        if (lastTime == 0) {
            // no screen-off record yet, count from the last plug/unplug
            startTime = batteryDatabase.getLong(pluggedState > 0
                    ? "KEY_HISTORY_CHARGING_TIME_START" : "KEY_HISTORY_CHARGING_TIME_END");
        }
        timeUsage += System.currentTimeMillis() - startTime;
        batteryDatabase.saveLong("KEY_MONITOR_TOTAL_TIME_SCREEN_OFF", timeUsage);
        int levelUsed = batteryDatabase.getInt("KEY_MONITOR_TOTAL_LEVEL_USED_SCREEN_OFF");
        int lastLevel = batteryDatabase.getInt("KEY_MONITOR_LAST_LEVEL_SCREEN_OFF");
        // Level change is signed: screen off at 70 and on at 67 adds -3. While charging it adds a
        // positive change.
        if (lastLevel == 0) {
            levelUsed += batteryLevel
                    - batteryDatabase.getInt(pluggedState > 0 ? "KEY_HISTORY_LEVEL_START_CHARGE" : "KEY_HISTORY_LEVEL_END_CHARGE");
        } else {
            levelUsed += batteryLevel - lastLevel;
        }
        batteryDatabase.saveInt("KEY_MONITOR_TOTAL_LEVEL_USED_SCREEN_OFF", levelUsed);
        long capacityUsed = batteryDatabase
                .getLong("KEY_MONITOR_TOTAL_CAPACITY_USED_SCREEN_OFF");
        long lastCapacity = batteryDatabase
                .getLong("KEY_MONITOR_LAST_CAPACITY_SCREEN_OFF");
        // Capacity uses the same signed difference, in mAh: 2800 at screen off and 2650 now adds
        // -150.
        if (lastTime == 0) {
            capacityUsed += capacity
                    - batteryDatabase
                    .getLong(pluggedState > 0 ? "KEY_HISTORY_CAPACITY_START_CHARGE" : "KEY_HISTORY_CAPACITY_END_CHARGE");
        } else {
            capacityUsed += capacity - lastCapacity;
        }
        batteryDatabase.saveLong("KEY_MONITOR_TOTAL_CAPACITY_USED_SCREEN_OFF", capacityUsed);
    }

    /**
     * Stores a RAM sample only when the reading succeeds. Pruning before adding keeps the history
     * store limited.
     */
    private void sampleRamUsage() {
        if ((ramPercent = AppUtils.getUsedMemoryPercent(getApplicationContext())) < 0) {
            return;
        }
        ramStore.prune();
        ramStore.add(ramPercent, System.currentTimeMillis());
    }

    /**
     * Takes a sample now and then schedules the next one 30 seconds later. Any pending run is
     * removed first, so only one RAM loop exists.
     */
    private void restartRamUpdates() {
        sampleRamUsage();
        if (memoryHandler == null) {
            memoryHandler = new Handler();
        } else {
            memoryHandler.removeCallbacks(memoryRunnable);
        }
        memoryHandler.postDelayed(memoryRunnable, 30000);
    }

    /**
     * Body of the RAM loop: each run samples and reposts itself every 30 seconds until
     * applyUpdateSettings or onDestroy removes it.
     */
    private void updateRamInfo() {
        sampleRamUsage();
        if (memoryHandler == null) {
            memoryHandler = new Handler();
        } else {
            memoryHandler.removeCallbacks(memoryRunnable);
        }
        memoryHandler.postDelayed(memoryRunnable, 30000);
    }

    /**
     * Takes the first CPU snapshot now and reads the second 360 ms later in cpuReadRunnable. A
     * pending read is removed first, so its older snapshot is not compared with the newer
     * lastCpuStat.
     */
    private void scheduleCpuRead() {
        if (cpuHandler == null) {
            cpuHandler = new Handler();
        } else {
            cpuHandler.removeCallbacks(cpuReadRunnable);
        }
        // usage is computed from two snapshots taken 360 ms apart
        lastCpuStat = CpuInfo.readStat();
        cpuHandler.postDelayed(cpuReadRunnable, 360);
    }

    /**
     * Starts a CPU reading now and schedules the 30-second CPU loop, replacing any pending loop
     * run.
     */
    private void restartCpuUpdates() {
        scheduleCpuRead();
        if (cpuLoopHandler == null) {
            cpuLoopHandler = new Handler();
        } else {
            cpuLoopHandler.removeCallbacks(cpuRunnable);
        }
        cpuLoopHandler.postDelayed(cpuRunnable, 30000);
    }

    /**
     * Body of the CPU loop: each run starts a 360 ms reading and reposts itself 30 seconds later.
     */
    private void updateCpuInfo() {
        scheduleCpuRead();
        if (cpuLoopHandler == null) {
            cpuLoopHandler = new Handler();
        } else {
            cpuLoopHandler.removeCallbacks(cpuRunnable);
        }
        cpuLoopHandler.postDelayed(cpuRunnable, 30000);
    }

    /**
     * Redraws every placed CPU widget with one RemoteViews. The bar width is taken from the first
     * widget instance only. The bar turns the over color at 90% and above.
     */
    private void updateCpuWidget(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName provider = new ComponentName(context, CPUWidgetProvider.class);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(provider);
        // No placed widget means no bitmap is made and no work is done.
        if (appWidgetIds.length == 0) {
            return;
        }
        float density = context.getResources().getDisplayMetrics().density;
        int minWidth = appWidgetManager.getAppWidgetOptions(appWidgetIds[0]).getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.widget_cpu_info);

        // The minimum width is in dp, so it is scaled by density before margins are subtracted.
        // For example, 250 dp at density 2 gives 500 px, and if the margins resolve to 16 px and
        // 32 px the bar is 500 - 32 - 64 = 404 px. Bitmap.createBitmap rejects a width of zero or
        // less, and such an exception reaches the receiver's catch.
        int pgbWidth = (int) (((float) minWidth) * density) - getResources().getDimensionPixelSize(R.dimen.margin_8dp)
                * 2 - getResources().getDimensionPixelSize(R.dimen.margin_16dp) * 2;
        Bitmap cpuBitmap = createProgressBitmap(context, pgbWidth, (int) cpuPercent, (int) cpuPercent < 90
                ? ContextCompat.getColor(MiriLioService.this, R.color.color_green)
                : ContextCompat.getColor(MiriLioService.this, R.color.color_battery_charge_over));
        views.setImageViewBitmap(R.id.image_progress_cpu, cpuBitmap);
        views.setTextViewText(R.id.tv_cpu_core, CpuInfo.formatCoreCount(CpuInfo.getCoreCount()));
        views.setTextViewText(R.id.tv_cpu_percent, String.format(Locale.getDefault(), "%d%%"
                , (int) cpuPercent));
        if (cpuPercent < 90.0f) {
            views.setTextColor(R.id.tv_cpu_percent, ContextCompat.getColor(MiriLioService.this,
                    R.color.color_widget_icon));
        } else {
            views.setTextColor(R.id.tv_cpu_percent, ContextCompat.getColor(MiriLioService.this
                    , R.color.color_battery_charge_over));
        }
        views.setOnClickPendingIntent(R.id.btn_cpu, createWidgetIntent(context, 3));
        appWidgetManager.updateAppWidget(provider, views);
        // Recycled after updateAppWidget, because the RemoteViews has already captured the bitmap.
        cpuBitmap.recycle();
    }

    /**
     * Redraws the battery widget from the cached broadcast values and currentNow, so it is only as
     * fresh as the last sample. Each value gets a warning background at its own limit: level below
     * 16, temperature above 40, current below 0, and health other than good or cold.
     */
    private void updateBatteryWidget(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName provider = new ComponentName(context, BatteryWidgetProvider.class);
        // Stops early when no battery widget is placed, before any strings are formatted.
        if (appWidgetManager.getAppWidgetIds(provider).length == 0) {
            return;
        }
        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.widget_battery);
        String healthText;
        // only good and cold health use the normal background
        int healthBgResId = R.drawable.bg_widget_warning;
        switch (batteryHealth) {
            case BatteryManager.BATTERY_HEALTH_GOOD:
                healthText = getString(R.string.battery_health_good);
                healthBgResId = R.drawable.bg_widget_normal;
                break;
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                healthText = getString(R.string.battery_health_overheat);
                break;
            case BatteryManager.BATTERY_HEALTH_DEAD:
                healthText = getString(R.string.battery_health_dead);
                break;
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                healthText = getString(R.string.battery_health_over_voltage);
                break;
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                healthText = getString(R.string.health_failure);
                break;
            case BatteryManager.BATTERY_HEALTH_COLD:
                healthText = getString(R.string.battery_health_Cold);
                healthBgResId = R.drawable.bg_widget_normal;
                break;
            default:
                healthText = getString(R.string.health_unknown);
                break;
        }
        String tempText;
        if (batteryDatabase.getBoolean("KEY_SETTING_TEMP_UNIT_CELSIUS")) {
            tempText = String.format(Locale.getDefault(), getString(R.string.temperature_c_f),
                    (double) temperature);
        } else {
            tempText = String.format(Locale.getDefault(), getString(R.string.temperature_f_f),
                    AppUtils.celsiusToFahrenheit(temperature));
        }
        views.setTextViewText(R.id.tv_battery_level, String.format(Locale.getDefault(), "%d%%"
                , batteryLevel));
        views.setTextViewText(R.id.tv_battery_temp, tempText);
        // Voltage is shown in volts with one decimal: 4200 becomes 4.2.
        views.setTextViewText(R.id.tv_battery_voltage,
                String.format(Locale.getDefault(), "%.1f" + getString(R.string.voltage_unit),
                        (voltage > 100) ? voltage / 1000.0f : voltage));
        views.setTextViewText(R.id.tv_battery_health, healthText);
        views.setTextViewText(R.id.tv_battery_current, String.format(Locale.getDefault()
                , "%dmA", currentNow));
        views.setImageViewResource(R.id.image_battery, pluggedState > 0
                ? R.drawable.ic_battery_widget_bolt : R.drawable.ic_battery_widget);
        views.setInt(R.id.bg_battery_level, "setBackgroundResource",
                batteryLevel < 16 ? R.drawable.bg_widget_warning : R.drawable.bg_widget_normal);
        views.setInt(R.id.bg_battery_temp, "setBackgroundResource",
                temperature > 40f ? R.drawable.bg_widget_warning : R.drawable.bg_widget_normal);
        // A negative current means the battery is discharging, which is drawn as a warning.
        views.setInt(R.id.bg_battery_current, "setBackgroundResource",
                currentNow < 0 ? R.drawable.bg_widget_warning : R.drawable.bg_widget_normal);
        views.setInt(R.id.bg_battery_health, "setBackgroundResource",
                healthBgResId);
        views.setOnClickPendingIntent(R.id.btn_widget_battery_info, createWidgetIntent(context, 0));
        appWidgetManager.updateAppWidget(provider, views);
    }

    /**
     * The rich layout goes to DeviceWidgetProvider and the compact one to Device2WidgetProvider.
     * Sizes are taken from the first DeviceWidgetProvider instance, or from the first
     * Device2WidgetProvider instance when no DeviceWidgetProvider is placed.
     */
    private void updateDeviceWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName provider = new ComponentName(context, DeviceWidgetProvider.class);
        ComponentName provider2 = new ComponentName(context, Device2WidgetProvider.class);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(provider);
        // Sizes come from the first DeviceWidgetProvider instance, or from Device2WidgetProvider
        // when none is placed. Both widget kinds are still updated in one pass at the end.
        if (appWidgetIds.length == 0) {
            appWidgetIds = appWidgetManager.getAppWidgetIds(provider2);
        }
        if (appWidgetIds.length == 0) {
            return;
        }
        float density = context.getResources().getDisplayMetrics().density;
        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetIds[0]);
        int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int maxWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
        int maxHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.widget_device_info_2);
        RemoteViews views2;
        int pgbWidth;
        int pgbMargin;
        // A widget at least twice as wide as tall uses the 4-column landscape layout, otherwise
        // the 2-column one. For example, maxWidth 400 and maxHeight 150 give 400 >= 300, so 4
        // columns; maxWidth 250 and maxHeight 150 give 2.
        if (maxWidth >= maxHeight * 2) {
            views2 = new RemoteViews(context.getPackageName(),
                    R.layout.widget_device_info_land);
            pgbWidth = (int) (((float) minWidth) * density) - getResources()
                    .getDimensionPixelSize(R.dimen.margin_4dp) * 2;
            // 4 column
            pgbWidth = pgbWidth / 4 - getResources()
                    .getDimensionPixelSize(R.dimen.margin_4dp) * 2;
            pgbMargin = getResources().getDimensionPixelSize(R.dimen.margin_10dp);
        } else {
            views2 = new RemoteViews(context.getPackageName(),
                    R.layout.widget_device_info);
            pgbWidth = (int) (((float) minWidth) * density) - getResources()
                    .getDimensionPixelSize(R.dimen.margin_4dp) * 2;
            // 2 column
            pgbWidth = pgbWidth / 2 - getResources()
                    .getDimensionPixelSize(R.dimen.margin_4dp) * 2;
            pgbMargin = getResources().getDimensionPixelSize(R.dimen.margin_10dp);
        }
        // Each bar loses its margin on both sides after the column split, so all four bars share
        // one width.
        pgbWidth -= pgbMargin * 2;
        String tempText;
        if (batteryDatabase.getBoolean("KEY_SETTING_TEMP_UNIT_CELSIUS")) {
            tempText = String.format(Locale.getDefault(), getString(R.string.temperature_c_f),
                    (double) temperature);
        } else {
            tempText = String.format(Locale.getDefault(), getString(R.string.temperature_f_f),
                    AppUtils.celsiusToFahrenheit(temperature));
        }
        views2.setTextViewText(R.id.tv_battery_level, String.format(Locale.getDefault(), "%d%%"
                , batteryLevel));
        views.setTextViewText(R.id.tv_battery_level, String.format(Locale.getDefault(), "%d%%"
                , batteryLevel));
        if (batteryLevel > 20) {
            views2.setTextColor(R.id.tv_battery_level, ContextCompat.getColor(MiriLioService.this
                    , R.color.color_widget_icon));
            views.setTextColor(R.id.tv_battery_level, ContextCompat.getColor(MiriLioService.this
                    , R.color.color_widget_icon));
        } else {
            views2.setTextColor(R.id.tv_battery_level, ContextCompat.getColor(MiriLioService.this
                    , R.color.color_battery_charge_over));
            views.setTextColor(R.id.tv_battery_level, ContextCompat.getColor(MiriLioService.this
                    , R.color.color_battery_charge_over));
        }
        views2.setTextViewText(R.id.tv_battery_temp, tempText);
        if (temperature > 40.f) {
            views2.setTextColor(R.id.tv_battery_temp, ContextCompat.getColor(MiriLioService.this
                    , R.color.color_battery_charge_over));
        } else {
            views2.setTextColor(R.id.tv_battery_temp, ContextCompat.getColor(MiriLioService.this
                    , R.color.color_widget_icon));
        }
        Bitmap batteryBitmap = createProgressBitmap(context, pgbWidth, batteryLevel,
                batteryLevel > 20
                        ? ContextCompat.getColor(MiriLioService.this, R.color.color_green)
                        : ContextCompat.getColor(MiriLioService.this, R.color.color_battery_charge_over));
        views2.setImageViewBitmap(R.id.image_progress_battery, batteryBitmap);
        views2.setImageViewResource(R.id.image_battery, pluggedState > 0
                ? R.drawable.ic_battery_widget_bolt : R.drawable.ic_battery_widget);
        views.setImageViewResource(R.id.image_battery, pluggedState > 0
                ? R.drawable.ic_battery_widget_bolt : R.drawable.ic_battery_widget);
        int ramPercent = AppUtils.getUsedMemoryPercent(this);
        long totalRam = AppUtils.getTotalMemory(this);
        long availRam = AppUtils.getAvailableMemory(this);
        Bitmap ramBitmap = createProgressBitmap(context, pgbWidth, ramPercent,
                ramPercent < 90
                        ? ContextCompat.getColor(MiriLioService.this, R.color.color_green)
                        : ContextCompat.getColor(MiriLioService.this, R.color.color_battery_charge_over));
        views2.setImageViewBitmap(R.id.image_progress_ram, ramBitmap);
        views2.setTextViewText(R.id.tv_ram_used, SizeFormatter.formatSizeWithUnit((totalRam - availRam)
                , MiriLioService.this));
        views2.setTextViewText(R.id.tv_ram_percent, String.format(Locale.getDefault(), "%d%%"
                , ramPercent));
        views.setTextViewText(R.id.tv_ram_percent, String.format(Locale.getDefault(), "%d%%"
                , ramPercent));
        if (ramPercent < 90) {
            views2.setTextColor(R.id.tv_ram_used, ContextCompat.getColor(MiriLioService.this, R.color.color_widget_icon));
            views2.setTextColor(R.id.tv_ram_percent, ContextCompat.getColor(MiriLioService.this, R.color.color_widget_icon));
            views.setTextColor(R.id.tv_ram_percent, ContextCompat.getColor(MiriLioService.this, R.color.color_widget_icon));
        } else {
            views2.setTextColor(R.id.tv_ram_used, ContextCompat.getColor(MiriLioService.this, R.color.color_battery_charge_over));
            views2.setTextColor(R.id.tv_ram_percent, ContextCompat.getColor(MiriLioService.this, R.color.color_battery_charge_over));
            views.setTextColor(R.id.tv_ram_percent, ContextCompat.getColor(MiriLioService.this, R.color.color_battery_charge_over));
        }
        double totalStorage = AppUtils.getTotalStorage();
        double usedStorage = totalStorage - AppUtils.getAvailableStorage();
        // Used percentage from total and available storage in floats. 128 total with 32 available
        // gives 96 used, which is 75%.
        int percent = (int) ((float) usedStorage * 100.0f / (float) totalStorage);
        Bitmap storageBitmap = createProgressBitmap(context, pgbWidth, percent,
                ContextCompat.getColor(MiriLioService.this, percent < 90
                        ? R.color.color_green : R.color.color_battery_charge_over));
        views2.setImageViewBitmap(R.id.image_progress_storage, storageBitmap);
        views2.setTextViewText(R.id.tv_storage_used, SizeFormatter.formatSizeWithUnit(usedStorage,
                MiriLioService.this));
        views2.setTextViewText(R.id.tv_storage_percent, String.format(Locale.getDefault(), "%d%%", percent));
        views.setTextViewText(R.id.tv_storage_percent, String.format(Locale.getDefault(), "%d%%", percent));
        if (percent < 90) {
            views2.setTextColor(R.id.tv_storage_used, ContextCompat.getColor(MiriLioService.this, R.color.color_widget_icon));
            views2.setTextColor(R.id.tv_storage_percent, ContextCompat.getColor(MiriLioService.this, R.color.color_widget_icon));
            views.setTextColor(R.id.tv_storage_percent, ContextCompat.getColor(MiriLioService.this, R.color.color_widget_icon));
        } else {
            views2.setTextColor(R.id.tv_storage_used, ContextCompat.getColor(MiriLioService.this, R.color.color_battery_charge_over));
            views2.setTextColor(R.id.tv_storage_percent, ContextCompat.getColor(MiriLioService.this, R.color.color_battery_charge_over));
            views.setTextColor(R.id.tv_storage_percent, ContextCompat.getColor(MiriLioService.this, R.color.color_battery_charge_over));
        }
        Bitmap cpuBitmap = createProgressBitmap(context, pgbWidth, (int) cpuPercent, (int) cpuPercent < 90
                ? ContextCompat.getColor(MiriLioService.this, R.color.color_green)
                : ContextCompat.getColor(MiriLioService.this, R.color.color_battery_charge_over));
        views2.setImageViewBitmap(R.id.image_progress_cpu, cpuBitmap);
        views2.setTextViewText(R.id.tv_cpu_core, CpuInfo.formatCoreCount(CpuInfo.getCoreCount()));
        views2.setTextViewText(R.id.tv_cpu_percent, String.format(Locale.getDefault(), "%d%%", (int) cpuPercent));
        views.setTextViewText(R.id.tv_cpu_percent, String.format(Locale.getDefault(), "%d%%",
                (int) cpuPercent));
        if (cpuPercent < 90.0f) {
            views2.setTextColor(R.id.tv_cpu_percent, ContextCompat.getColor(MiriLioService.this,
                    R.color.color_widget_icon));
            views.setTextColor(R.id.tv_cpu_percent, ContextCompat.getColor(MiriLioService.this,
                    R.color.color_widget_icon));
        } else {
            views2.setTextColor(R.id.tv_cpu_percent, ContextCompat.getColor(MiriLioService.this
                    , R.color.color_battery_charge_over));
            views.setTextColor(R.id.tv_cpu_percent, ContextCompat.getColor(MiriLioService.this
                    , R.color.color_battery_charge_over));
        }
        // on click
        views2.setOnClickPendingIntent(R.id.btn_widget, createWidgetIntent(context, 0));
        views2.setOnClickPendingIntent(R.id.btn_ram, createWidgetIntent(context, 1));
        views2.setOnClickPendingIntent(R.id.btn_storage, createWidgetIntent(context, 2));
        views2.setOnClickPendingIntent(R.id.btn_cpu, createWidgetIntent(context, 3));
        views.setOnClickPendingIntent(R.id.btn_battery_monitoring, createWidgetIntent(context, 0));
        // The richer views2 goes to DeviceWidgetProvider and the compact views to
        // Device2WidgetProvider. Both are updated even if only one kind is placed.
        appWidgetManager.updateAppWidget(provider, views2);
        appWidgetManager.updateAppWidget(provider2, views);
        // All four bitmaps are recycled only after both updates have captured them.
        batteryBitmap.recycle();
        ramBitmap.recycle();
        storageBitmap.recycle();
        cpuBitmap.recycle();
    }

    /**
     * Redraws the RAM widget with a fresh memory reading rather than the cached ramPercent. The
     * bar width comes from the first instance's minimum width, and the bar turns the over color at
     * 90% and above.
     */
    private void updateRamWidget(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName provider = new ComponentName(context, RamWidgetProvider.class);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(provider);
        if (appWidgetIds.length == 0) {
            return;
        }
        float density = context.getResources().getDisplayMetrics().density;
        int minWidth = appWidgetManager.getAppWidgetOptions(appWidgetIds[0]).getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.widget_ram_info);

        // Same width rule as the CPU widget: dp times density minus the margins on both sides.
        int pgbWidth = (int) (((float) minWidth) * density) - getResources().getDimensionPixelSize(R.dimen.margin_8dp)
                * 2 - getResources().getDimensionPixelSize(R.dimen.margin_16dp) * 2;
        int ramPercent = AppUtils.getUsedMemoryPercent(this);
        long totalRam = AppUtils.getTotalMemory(this);
        long availRam = AppUtils.getAvailableMemory(this);
        Bitmap ramBitmap = createProgressBitmap(context, pgbWidth, ramPercent,
                ramPercent < 90
                        ? ContextCompat.getColor(MiriLioService.this, R.color.color_green)
                        : ContextCompat.getColor(MiriLioService.this, R.color.color_battery_charge_over));
        views.setImageViewBitmap(R.id.image_progress_ram, ramBitmap);
        views.setTextViewText(R.id.tv_ram_used, SizeFormatter.formatSizeWithUnit((totalRam - availRam)
                , MiriLioService.this));
        views.setTextViewText(R.id.tv_ram_percent, String.format(Locale.getDefault(), "%d%%"
                , ramPercent));
        if (ramPercent < 90) {
            views.setTextColor(R.id.tv_ram_used, ContextCompat.getColor(MiriLioService.this, R.color.color_widget_icon));
            views.setTextColor(R.id.tv_ram_percent, ContextCompat.getColor(MiriLioService.this, R.color.color_widget_icon));
        } else {
            views.setTextColor(R.id.tv_ram_used, ContextCompat.getColor(MiriLioService.this, R.color.color_battery_charge_over));
            views.setTextColor(R.id.tv_ram_percent, ContextCompat.getColor(MiriLioService.this, R.color.color_battery_charge_over));
        }
        views.setOnClickPendingIntent(R.id.btn_ram, createWidgetIntent(context, 1));
        appWidgetManager.updateAppWidget(provider, views);
        ramBitmap.recycle();
    }

    /**
     * Redraws the storage widget from fresh total and available sizes, marking 90% used and above
     * in the over color.
     */
    private void updateStorageWidget(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName provider = new ComponentName(context, StorageWidgetProvider.class);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(provider);
        if (appWidgetIds.length == 0) {
            return;
        }
        float density = context.getResources().getDisplayMetrics().density;
        // Unlike the CPU and RAM widgets, the storage bar is sized from the maximum width.
        int maxWidth = appWidgetManager.getAppWidgetOptions(appWidgetIds[0]).getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.widget_storage_info);

        int pgbWidth = (int) (((float) maxWidth) * density) - getResources().getDimensionPixelSize(R.dimen.margin_8dp)
                * 2 - getResources().getDimensionPixelSize(R.dimen.margin_16dp) * 2;
        double totalStorage = AppUtils.getTotalStorage();
        double usedStorage = totalStorage - AppUtils.getAvailableStorage();
        // For example, 64 total with 16 available gives 48 used, which is 75%.
        int percent = (int) ((float) usedStorage * 100.0f / (float) totalStorage);
        Bitmap storageBitmap = createProgressBitmap(context, pgbWidth, percent,
                percent < 90
                        ? ContextCompat.getColor(MiriLioService.this, R.color.color_green)
                        : ContextCompat.getColor(MiriLioService.this, R.color.color_battery_charge_over));
        views.setImageViewBitmap(R.id.image_progress_storage, storageBitmap);
        views.setTextViewText(R.id.tv_storage_used, SizeFormatter.formatSizeWithUnit(usedStorage,
                MiriLioService.this));
        views.setTextViewText(R.id.tv_storage_percent, String.format(Locale.getDefault(), "%d%%"
                , percent));
        if (percent < 90) {
            views.setTextColor(R.id.tv_storage_used, ContextCompat.getColor(MiriLioService.this, R.color.color_widget_icon));
            views.setTextColor(R.id.tv_storage_percent, ContextCompat.getColor(MiriLioService.this, R.color.color_widget_icon));
        } else {
            views.setTextColor(R.id.tv_storage_used, ContextCompat.getColor(MiriLioService.this, R.color.color_battery_charge_over));
            views.setTextColor(R.id.tv_storage_percent, ContextCompat.getColor(MiriLioService.this, R.color.color_battery_charge_over));
        }
        views.setOnClickPendingIntent(R.id.btn_storage, createWidgetIntent(context, 2));
        appWidgetManager.updateAppWidget(provider, views);
        storageBitmap.recycle();
    }

    // 0 battery, 1 ram, 3 cpu, anything else opens the splash screen
    private static PendingIntent createWidgetIntent(Context context, int where) {
        Intent intent;
        switch (where) {
            case 0:
                intent = new Intent(context, ActivityBatteryMonitor.class);
                break;
            case 1:
                intent = new Intent(context, ActivityRunningApps.class);
                break;
            case 3:
                intent = new Intent(context, ActivityCPUMonitor.class);
                break;
            default:
                intent = new Intent(context, SplashScreenActivity.class);
                break;
        }
        // The widget host launches from outside any task, so a new task is needed.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 for every target. FLAG_UPDATE_CURRENT refreshes a shared PendingIntent if
        // two calls resolve to the same activity.
        return PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Draws a pill-shaped bar: a translucent full-width track, then the progress fill clipped to
     * the value. The height and corner radius come from widget_pgb_height, with the radius set to
     * half the height so the ends are round.
     */
    private Bitmap createProgressBitmap(Context context, int width, int value,
                                        int colorProgress) {
        int pgbHeight = (int) context.getResources().getDimension(R.dimen.widget_pgb_height);
        int radius = pgbHeight / 2;
        // ARGB_8888 keeps the translucent track and the anti-aliased edges.
        Bitmap pgbBitmap = Bitmap.createBitmap(width, pgbHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(pgbBitmap);
        Paint colorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        colorPaint.setColor(Color.parseColor("#A0E6E6E6"));
        colorPaint.setStyle(Paint.Style.FILL);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(colorProgress);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        RectF rectF = new RectF(0, 0, width, pgbHeight);
        canvas.drawRoundRect(rectF, radius, radius, colorPaint);
        // calculate progress
        float percent = Math.max(0.0f, Math.min(1.0f, value / 100.0f));
        float progressWidth = percent * width;
        RectF progressRect = new RectF(0, 0, progressWidth, pgbHeight);
        canvas.drawRoundRect(progressRect, radius, radius, paint);
        return pgbBitmap;
    }

    /**
     * Writes a fixed log line, then starts the activity unless the intent is null. Callers pass a
     * service or application context, so every intent they build carries FLAG_ACTIVITY_NEW_TASK.
     */
    public static void safeStartActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    /**
     * Runs background-process kills off the main thread. Each instance owns one single-thread
     * executor, and runProcessKiller shuts the old instance down before creating the next.
     */
    public class ProcessKiller {
        /**
         * A single thread runs the passes one at a time, in the order they were submitted.
         */
        private final ExecutorService executor = Executors.newSingleThreadExecutor();
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        private void killBackgroundApps() {
            try {
                // group running services by package
                Hashtable<String, List<ActivityManager.RunningServiceInfo>> tempTasks =
                        new Hashtable<String, List<ActivityManager.RunningServiceInfo>>();
                ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                if (manager == null) {
                    return;
                }
                // Groups running services by package so each package is handled once, however many
                // services it runs.
                for (ActivityManager.RunningServiceInfo taskInfo : manager.getRunningServices(Integer.MAX_VALUE)) {
                    String packageName = taskInfo.service.getPackageName();
                    if (tempTasks.get(packageName) != null) {
                        Objects.requireNonNull(tempTasks.get(packageName)).add(taskInfo);
                        continue;
                    }
                    List<ActivityManager.RunningServiceInfo> arrayList =
                            new ArrayList<ActivityManager.RunningServiceInfo>();
                    arrayList.add(taskInfo);
                    tempTasks.put(packageName, arrayList);
                }
                Set<String> set = tempTasks.keySet();
                for (String processName : set) {
                    List<ActivityManager.RunningServiceInfo> processList =
                            tempTasks.get(processName);
                    // The process name before any ":" suffix is taken as the package to kill, and
                    // this app's own package is skipped, so the service never kills itself.
                    if (processList != null &&
                            !(((processList.get(0)).process.split(":"))[0])
                                    .equalsIgnoreCase(getPackageName())) {
                        // process name of package
                        String pkgName = (((processList.get(0)).process.split(":"))[0]);
                        // not Kill cleaner process
                        if (!pkgName.equalsIgnoreCase(getPackageName())) {
                            manager.killBackgroundProcesses(pkgName);
                        }
                    }
                }
                tempTasks.clear();
            } catch (Exception ignored) {
            }
            mainHandler.post(() -> {
            });
        }

        /**
         * Queues one kill pass and returns at once. It must be called before shutdown, because a
         * shut-down executor rejects new work.
         */
        public void execute() {
            executor.execute(() -> killBackgroundApps());
        }

        /**
         * Lets a queued or running pass finish but accepts no new ones.
         */
        public void shutdown() {
            executor.shutdown();
        }
    }
}
