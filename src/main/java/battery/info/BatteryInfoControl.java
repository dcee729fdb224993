/*
 * Keeps an activity's battery screen in step with the system battery broadcast. The receiver
 * copies each broadcast into public fields and sets change flags, then calls refresh, which
 * redraws the time estimate, charging type, temperature, voltage, health, percentage and wave.
 * When the plug state changes, a loading animation covers the time estimate for 1800 ms. A history
 * update posted 500 ms later restarts a one-second elapsed-time counter from a start time kept in
 * BatteryDatabase. Callers construct it once the activity's views exist, register the receiver,
 * and later unregister it and call releaseHandlers so no posted runnable keeps running.
 */
package battery.info;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;

import app.util.AppUtils;
import app.util.BatteryTimeEstimator;
import app.util.FontManager;

import app.bellafen.BatteryDatabase;

import java.util.Locale;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;
import mirilio.phonecleaner.batterydoctor.fastcharging.battery.ActivityBattery;
import mirilio.phonecleaner.batterydoctor.fastcharging.view.ProgressWaveView;

public class BatteryInfoControl {
    private final String logTag = "SC_InfoControl";
    private TextView percentText, hoursText, minutesText, hourUnitText, minuteUnitText, timeLeftLabel,
            healthText, chargingTypeText, temperatureText, voltageText, historyTitleText, historyValueText,
            chronometerText, levelChangeText, batteryUsedText;
    /**
     * Charge time from the platform in milliseconds; it stays -1 below API 28 and is passed to the
     * estimator as given.
     */
    private long chargeTimeRemaining = -1;
    private BatteryTimeEstimator chargeTimeCalculator;
    private Handler timerHandler, historyHandler, animationHandler;
    private ProgressWaveView chargeStartTime;
    private ImageView batteryWave, changeIcon;
    private BatteryManager batteryManager;
    private BatteryDatabase preferences;
    private Activity activity;
    private boolean useCelsius = true;
    /**
     * Both previous values start at -1, so the first broadcast always counts as a change. A
     * plugged value of 0 or more differs from -1, which sets statusChanged and starts the loading
     * animation and the history timer.
     */
    private int previousPlugged = -1;
    private int previousLevel = -1;
    public int level = 0;
    public int plugged = -1;
    public int status = 0;
    public float temperature = 0;
    public float voltage = 0;
    public int health = 0;
    /**
     * plugTypeChanged and levelChanged are cleared once the time estimate is recomputed.
     * statusChanged is reset only by the next broadcast whose plug value is unchanged. animating
     * is true while the loading animation hides the estimate.
     */
    private boolean plugTypeChanged, levelChanged, statusChanged, animating;
    private View timeLeftView;
    private LottieAnimationView loadingAnimation;
    /**
     * Epoch milliseconds the chronometer counts from; set by historyUpdater and read each second
     * by timerUpdater.
     */
    private long chargeStartTime2;

    /**
     * Redraws the elapsed time and level change, then reposts itself every second for as long as
     * timerHandler is non-null.
     */
    private final Runnable timerUpdater = new Runnable() {
        @Override
        public void run() {
            // Splits elapsed time into parts; for example 3725 s gives 62 minutes and 5 seconds,
            // so 1 hour and 2 minutes, shown as 01:02:05.
            int elapsedSeconds = (int) ((System.currentTimeMillis() - chargeStartTime2) / 1000);
            int totalMinutes = elapsedSeconds / 60;
            elapsedSeconds %= 60;
            int hours = totalMinutes / 60;
            int minutes = totalMinutes % 60;
            String timeFormatted = String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, elapsedSeconds);
            chronometerText.setText(timeFormatted);
            int change;
            // While plugged, the change is measured from the level saved at charge start, so level
            // 80 after a start at 65 shows +15%. Unplugged, it is measured from the level saved at
            // charge end. Before any broadcast, plugged is -1 and the text is left as it was.
            if (plugged > 0) {
                change = level - preferences.getInt("KEY_HISTORY_LEVEL_START_CHARGE");
                levelChangeText.setText(String.format(Locale.getDefault(), change >= 0 ? "+%d%%" : "%d%%", change));
            } else if (plugged == 0) {
                change = level - preferences.getInt("KEY_HISTORY_LEVEL_END_CHARGE");
                levelChangeText.setText(String.format(Locale.getDefault(), change >= 0 ? "-%d%%" : "%d%%", change));
            }
            // releaseHandlers sets timerHandler to null, so a tick already running when it is
            // called does not repost itself.
            if (timerHandler != null) {
                timerHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Picks the charge-start or charge-end timestamp for the current plug state and restarts the
     * per-second ticker from it. It also swaps the icon and caption between the charged and used
     * forms.
     */
    private final Runnable historyUpdater = new Runnable() {
        @Override
        public void run() {
            if (plugged > 0) {
                chargeStartTime2 = preferences.getLong("KEY_HISTORY_CHARGING_TIME_START");
            } else if (plugged == 0) {
                chargeStartTime2 = preferences.getLong("KEY_HISTORY_CHARGING_TIME_END");
            }

            // A zero or negative stored time makes the counter start from now, so it begins at
            // 00:00:00 and never shows a huge elapsed time.
            if (chargeStartTime2 <= 0) {
                chargeStartTime2 = System.currentTimeMillis();
            }
            if (timerHandler == null) {
                timerHandler = new Handler();
            }
            // Posted with no delay so the chronometer is filled at once rather than after the
            // first second.
            timerHandler.postDelayed(timerUpdater, 0);
            if (plugged > 0) {
                changeIcon.setImageResource(R.drawable.ic_battery_charging);
                batteryUsedText.setText(R.string.charged);
            } else {
                changeIcon.setImageResource(R.drawable.ic_battery_change);
                batteryUsedText.setText(R.string.battery_used);
            }
        }
    };

    /**
     * Ends the 1800 ms loading phase started by updateChargingState. animating is cleared first
     * because updateTimeLeftText does nothing while it is true.
     */
    private final Runnable showInfoRunnable = new Runnable() {
        @Override
        public void run() {
            animating = false;
            // Passes false, so the label text set during updateChargingState is kept. Only the
            // hour and minute values are recomputed, which still happens because statusChanged
            // remains true.
            updateTimeLeftText(false);
            loadingAnimation.setVisibility(View.GONE);
            Animation showInfoAnimation = AnimationUtils.loadAnimation(activity, R.anim.anim_fade_in_200);
            timeLeftView.setVisibility(View.VISIBLE);
            timeLeftView.startAnimation(showInfoAnimation);
            timeLeftLabel.setVisibility(View.VISIBLE);
            timeLeftLabel.startAnimation(showInfoAnimation);
            animationHandler.removeCallbacks(showInfoRunnable);
        }
    };

    /**
     * Shows the remaining-time estimate in the hour and minute views and in the optional history
     * views. forceUpdate also resets the label for the current plug state. Nothing changes while
     * the loading animation runs.
     */
    private void updateTimeLeftText(boolean forceUpdate) {
        if (!animating) {
            if (forceUpdate) {
                if (plugged > 0) {
                    timeLeftLabel.setText(R.string.estimated_time_remaining_battery);
                    // The history views may be missing from the layout, so every write to them is
                    // null-checked.
                    if (historyTitleText != null) {
                        historyTitleText.setText(R.string.estimated_time_remaining_battery);
                    }
                } else {
                    timeLeftLabel.setText(R.string.circle_container_top_description);
                    if (historyTitleText != null) {
                        historyTitleText.setText(R.string.circle_container_top_description);
                    }
                }
            }
            // A full battery replaces the estimate with a fixed message. The early return leaves
            // levelChanged set, so the estimate is recomputed once the status leaves full.
            if (status == BatteryManager.BATTERY_STATUS_FULL) {
                hoursText.setText(R.string.fully_charged);
                hourUnitText.setVisibility(View.GONE);
                minutesText.setVisibility(View.GONE);
                minuteUnitText.setVisibility(View.GONE);
                timeLeftLabel.clearAnimation();
                timeLeftLabel.setText(R.string.please_unplug_charger);
                if (historyValueText != null) {
                    historyValueText.setText(R.string.fully_charged);
                }
                return;
            } else {
                hourUnitText.setVisibility(View.VISIBLE);
                minutesText.setVisibility(View.VISIBLE);
                minuteUnitText.setVisibility(View.VISIBLE);
                // The estimator is only called when something relevant changed or the caller
                // forces it, so repeated identical broadcasts do not recompute it.
                if (levelChanged || statusChanged || forceUpdate || plugTypeChanged) {
                    levelChanged = false;
                    plugTypeChanged = false;
                    long totalMillis = chargeTimeCalculator.getTimeRemaining(level, AppUtils.getBatteryCapacity(activity), chargeTimeRemaining, plugged, status);
                    // Converts milliseconds to whole hours and leftover minutes. For example,
                    // 5,400,000 ms gives 1 hour and 30 minutes, shown as 01 and 30.
                    long hours = totalMillis / (60 * 60 * 1000);
                    long minutes = totalMillis % (60 * 60 * 1000) / (60 * 1000);
                    hoursText.setText(String.format(Locale.getDefault(), "%02d", hours));
                    minutesText.setText(String.format(Locale.getDefault(), "%02d", minutes));
                    if (historyValueText != null) {
                        // Above 24 hours the history value switches to days and hours, so 50 hours
                        // shows 2 days and 2 hours.
                        if (hours > 24) {
                            historyValueText.setText(String.format(Locale.getDefault(), activity.getString(R.string.day_hour_abb), hours / 24, hours % 24));
                        } else {
                            historyValueText.setText(String.format(Locale.getDefault(), activity.getString(R.string.hour_min_abb), hours, minutes));
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles two actions. The system battery broadcast updates the fields and redraws the screen.
     * The custom "SC_UPDATE_TIME_COUNT_CHARGING" action only restarts the history timer.
     */
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null || intent.getAction() == null) {
                return;
            }
            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                // The extra is in tenths of a degree, so 312 becomes 31.2.
                temperature = (float) intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10;
                voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
                status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
                health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // computeChargeTimeRemaining exists only from Android P, so older versions
                    // keep the last value, -1 at first.
                    chargeTimeRemaining = batteryManager.computeChargeTimeRemaining();
                }
                // Convert millivolts to volts
                if (voltage > 100) {
                    // Readings above 100 are treated as millivolts, so 4200 becomes 4.2 V. Smaller
                    // readings are kept as volts.
                    voltage = voltage / 1000;
                }
                // A change in plug type covers plugging in, unplugging and switching chargers. It
                // sets both flags that force a redraw of the charging state and the estimate.
                if (previousPlugged != plugged) {
                    statusChanged = true;
                    plugTypeChanged = true;
                    previousPlugged = plugged;
                } else {
                    statusChanged = false;
                }
                if (previousLevel != level) {
                    levelChanged = true;
                    previousLevel = level;
                }
                // refresh runs before scheduleHistoryUpdate, so the loading animation starts first
                // and the chronometer restarts half a second later.
                refresh(false);
                if (statusChanged) {
                    scheduleHistoryUpdate();
                    // Only ActivityBattery hosts also get their charge count rescheduled when the
                    // plug state changes.
                    if (activity instanceof ActivityBattery) {
                        ((ActivityBattery) activity).scheduleChargeCountUpdate();
                    }
                }

            } else if (intent.getAction().equals("SC_UPDATE_TIME_COUNT_CHARGING")) {
                scheduleHistoryUpdate();
            }
        }
    };

    /**
     * Binds views in the constructor, so the activity must already have its content view set or
     * findViewById returns null.
     */
    public BatteryInfoControl(Activity activity, BatteryDatabase prefManager) {
        this.activity = activity;
        this.preferences = prefManager;
        this.batteryManager = (BatteryManager) activity.getSystemService(Context.BATTERY_SERVICE);
        chargeTimeCalculator = new BatteryTimeEstimator(this.preferences);
        bindViews();
    }

    /**
     * Stops the ticking chronometer and any pending history update, then posts a fresh history
     * update after 500 ms. Bursts of calls therefore end in a single restart of the counter.
     */
    private void scheduleHistoryUpdate() {
        if (timerHandler != null) {
            timerHandler.removeCallbacks(timerUpdater);
        }
        if (historyHandler != null) {
            historyHandler.removeCallbacks(historyUpdater);
        } else {
            historyHandler = new Handler();
        }
        historyHandler.postDelayed(historyUpdater, 500);
    }

    /**
     * Caches the views that later updates write to. Views used by refresh and the runnables are
     * used without null checks, so they must be present in the layout.
     */
    private void bindViews() {
        percentText = activity.findViewById(R.id.tv_battery_percent);
        timeLeftView = activity.findViewById(R.id.view_time_left);
        loadingAnimation = activity.findViewById(R.id.lottie_time_loading);
        timeLeftLabel = activity.findViewById(R.id.tv_time_left);
        // Selected state lets marquee text views scroll when their text is too long.
        timeLeftLabel.setSelected(true);
        hoursText = activity.findViewById(R.id.tv_time_h);
        hoursText.setSelected(true);
        minutesText = activity.findViewById(R.id.tv_time_m);
        hourUnitText = activity.findViewById(R.id.tv_time_h_unit);
        minuteUnitText = activity.findViewById(R.id.tv_time_m_unit);
        historyTitleText = activity.findViewById(R.id.tv_history_information_title);
        historyValueText = activity.findViewById(R.id.tv_history_information_value);
        chronometerText = activity.findViewById(R.id.chronometer);
        levelChangeText = activity.findViewById(R.id.tv_battery_level_change);
        batteryUsedText = activity.findViewById(R.id.tv_battery_used);
        changeIcon = activity.findViewById(R.id.img_battery_change);
        healthText = activity.findViewById(R.id.tv_battery_health_value);
        healthText.setSelected(true);
        chargeStartTime = activity.findViewById(R.id.pb_battery_progressbar);
        batteryWave = activity.findViewById(R.id.img_charging_type);
        chargingTypeText = activity.findViewById(R.id.tv_charging_type);
        temperatureText = activity.findViewById(R.id.tv_battery_temp_value);
        voltageText = activity.findViewById(R.id.tv_battery_voltage_value);
    }

    public int getPlugged() {
        return plugged;
    }

    /**
     * Looks each text view up again by id and applies the regular or bold font. It only restyles
     * and does not touch the cached fields.
     */
    public void applyTextStyles(FontManager fontManager) {
        TextView percentValueTextView = activity.findViewById(R.id.tv_battery_percent);
        fontManager.applyProductSansRegular(percentValueTextView);

        TextView percentUnitTextView = activity.findViewById(R.id.tv_battery_percent_unit);
        fontManager.applyProductSansRegular(percentUnitTextView);

        TextView batteryTextView = activity.findViewById(R.id.tv_battery);
        fontManager.applyProductSansBold(batteryTextView);

        TextView timeLeftTextView = activity.findViewById(R.id.tv_time_left);
        fontManager.applyProductSansRegular(timeLeftTextView);

        TextView timeHourTextView = activity.findViewById(R.id.tv_time_h);
        fontManager.applyProductSansRegular(timeHourTextView);

        TextView timeHourUnitTextView = activity.findViewById(R.id.tv_time_h_unit);
        fontManager.applyProductSansRegular(timeHourUnitTextView);

        TextView timeMinutesTextView = activity.findViewById(R.id.tv_time_m);
        fontManager.applyProductSansRegular(timeMinutesTextView);

        TextView timeMinutesUnitTextView = activity.findViewById(R.id.tv_time_m_unit);
        fontManager.applyProductSansRegular(timeMinutesUnitTextView);

        TextView monitorTextView = activity.findViewById(R.id.tv_monitor);
        fontManager.applyProductSansBold(monitorTextView);

        TextView chargingTypeTextView = activity.findViewById(R.id.tv_charging_type);
        fontManager.applyProductSansRegular(chargingTypeTextView);

        TextView batteryUsedTextView = activity.findViewById(R.id.tv_battery_used);
        fontManager.applyProductSansRegular(batteryUsedTextView);

        TextView batteryLevelChangeTextView = activity.findViewById(R.id.tv_battery_level_change);
        fontManager.applyProductSansRegular(batteryLevelChangeTextView);

        TextView totalTimeTextView = activity.findViewById(R.id.tv_total_time);
        fontManager.applyProductSansRegular(totalTimeTextView);

        TextView chronometerTextView = activity.findViewById(R.id.chronometer);
        fontManager.applyProductSansRegular(chronometerTextView);

        TextView batteryTempValueTextView = activity.findViewById(R.id.tv_battery_temp_value);
        fontManager.applyProductSansRegular(batteryTempValueTextView);

        TextView batteryTempTextView = activity.findViewById(R.id.tv_battery_temp);
        fontManager.applyProductSansRegular(batteryTempTextView);

        TextView batteryVoltageValueTextView = activity.findViewById(R.id.tv_battery_voltage_value);
        fontManager.applyProductSansRegular(batteryVoltageValueTextView);

        TextView batteryVoltageTextView = activity.findViewById(R.id.tv_battery_voltage);
        fontManager.applyProductSansRegular(batteryVoltageTextView);

        TextView batteryHealthValueTextView = activity.findViewById(R.id.tv_battery_health_value);
        fontManager.applyProductSansRegular(batteryHealthValueTextView);

        TextView batteryHealthTextView = activity.findViewById(R.id.tv_battery_health);
        fontManager.applyProductSansRegular(batteryHealthTextView);
    }

    /**
     * Removes every posted runnable. Setting timerHandler and historyHandler to null also stops a
     * running tick from reposting and makes the next schedule create new handlers.
     */
    public void releaseHandlers() {
        if (timerHandler != null) {
            timerHandler.removeCallbacks(timerUpdater);
        }
        timerHandler = null;
        if (historyHandler != null) {
            historyHandler.removeCallbacks(historyUpdater);
        }
        historyHandler = null;
        if (animationHandler != null) {
            animationHandler.removeCallbacks(showInfoRunnable);
        }
    }

    /**
     * unregisterReceiver throws if the receiver is not registered. The exception is swallowed, so
     * calling this twice or before registering is harmless. One call removes both filters added in
     * registerBatteryReceiver.
     */
    public void unregisterBatteryReceiver() {
        try {
            activity.unregisterReceiver(batteryReceiver);
        } catch (Exception ignored) {
        }
    }

    /**
     * Reads the temperature unit setting each time it registers, so a setting change takes effect
     * when the screen registers again. The battery broadcast is sticky, so registering delivers
     * the current state at once.
     */
    public void registerBatteryReceiver() {
        useCelsius = preferences.getBoolean("KEY_SETTING_TEMP_UNIT_CELSIUS");
        activity.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // Context.RECEIVER_EXPORTED exists only from API 33. Older versions use the two-argument
        // overload without an export flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(batteryReceiver, new IntentFilter("SC_UPDATE_TIME_COUNT_CHARGING"), Context.RECEIVER_EXPORTED);
        } else {
            activity.registerReceiver(batteryReceiver, new IntentFilter("SC_UPDATE_TIME_COUNT_CHARGING"));
        }
    }

    /**
     * Voltage and temperature are redrawn on every call. The charging type is redrawn only after a
     * plug change or when forced. Health is redrawn on every call.
     */
    public void updateBatteryDetails(boolean forceUpdate) {
        if (voltageText != null) {
            voltageText.setText(String.format(Locale.getDefault(), activity.getString(R.string.voltage_unit_f), voltage));
        }
        if (temperatureText != null) {
            if (useCelsius) {
                temperatureText.setText(String.format(Locale.getDefault(), activity.getString(R.string.temperature_c_f), temperature));
            } else {
                // Converts Celsius to Fahrenheit, so 30 °C shows as 86.
                temperatureText.setText(String.format(Locale.getDefault(), activity.getString(R.string.temperature_f_f), 32 + 1.8f * temperature));
            }
        }
        if (statusChanged || forceUpdate) {
            switch (plugged) {
                case BatteryManager.BATTERY_PLUGGED_AC:
                    batteryWave.setVisibility(View.VISIBLE);
                    batteryWave.setImageResource(R.drawable.ic_electrical_services);
                    chargingTypeText.setText(R.string.ac_charging);
                    break;
                case BatteryManager.BATTERY_PLUGGED_DOCK:
                    batteryWave.setVisibility(View.VISIBLE);
                    batteryWave.setImageResource(R.drawable.ic_dock);
                    chargingTypeText.setText(R.string.dock_charging);
                    break;
                case BatteryManager.BATTERY_PLUGGED_USB:
                    batteryWave.setVisibility(View.VISIBLE);
                    batteryWave.setImageResource(R.drawable.ic_usb);
                    chargingTypeText.setText(R.string.usb_charging);
                    break;
                case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                    batteryWave.setVisibility(View.VISIBLE);
                    batteryWave.setImageResource(R.drawable.ic_lightning_stand);
                    chargingTypeText.setText(R.string.wireless_charging);
                    break;
                // Unplugged hides the charger icon but keeps its space, so the layout does not
                // shift.
                case 0:
                    batteryWave.setVisibility(View.INVISIBLE);
                    chargingTypeText.setText(R.string.battery_discharging);
                default:
                    break;
            }
        }
        // Health values not listed here leave the previous text and color in place.
        switch (health) {
            // Value 1 shows the unknown-health string in the same green as good health.
            case 1:
                healthText.setText(R.string.health_unknown);
                healthText.setTextColor(ContextCompat.getColor(activity, R.color.color_green));
                break;
            case BatteryManager.BATTERY_HEALTH_COLD:
                healthText.setText(R.string.battery_health_Cold);
                healthText.setTextColor(ContextCompat.getColor(activity, R.color.color_green));
                break;
            case BatteryManager.BATTERY_HEALTH_DEAD:
                healthText.setText(R.string.battery_health_dead);
                healthText.setTextColor(ContextCompat.getColor(activity, R.color.color_battery_charge_over));
                break;
            case BatteryManager.BATTERY_HEALTH_GOOD:
                healthText.setText(R.string.battery_health_good);
                healthText.setTextColor(ContextCompat.getColor(activity, R.color.color_green));
                break;
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                healthText.setText(R.string.battery_health_overheat);
                healthText.setTextColor(ContextCompat.getColor(activity, R.color.color_battery_charge_over));
                break;
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                healthText.setText(R.string.battery_health_over_voltage);
                healthText.setTextColor(ContextCompat.getColor(activity, R.color.color_battery_charge_over));
                break;
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                healthText.setText(R.string.health_failure);
                healthText.setTextColor(ContextCompat.getColor(activity, R.color.color_battery_charge_over));
                break;
            default:
                break;
        }
    }

    /**
     * After a plug change, hides the estimate behind the loading animation and schedules
     * showInfoRunnable for 1800 ms later. Otherwise it just updates the estimate.
     */
    public void updateChargingState(boolean forceUpdate) {
        if (statusChanged) {
            // animating is set before anything else so that updateTimeLeftText, including a call
            // from a broadcast during the animation, cannot overwrite the hidden views.
            animating = true;
            if (plugged > 0) {
                batteryWave.setVisibility(View.VISIBLE);
                Animation blinkAnimation = AnimationUtils.loadAnimation(activity, R.anim.anim_blink);
                batteryWave.startAnimation(blinkAnimation);
                timeLeftLabel.setText(R.string.estimated_time_remaining_battery);
                if (historyTitleText != null) {
                    historyTitleText.setText(R.string.estimated_time_remaining_battery);
                }
            } else {
                batteryWave.clearAnimation();
                batteryWave.setVisibility(View.INVISIBLE);
                timeLeftLabel.setText(R.string.circle_container_top_description);
                if (historyTitleText != null) {
                    historyTitleText.setText(R.string.circle_container_top_description);
                }
            }
            timeLeftView.clearAnimation();
            timeLeftLabel.clearAnimation();
            timeLeftView.setVisibility(View.INVISIBLE);
            timeLeftLabel.setVisibility(View.INVISIBLE);
            loadingAnimation.setVisibility(View.VISIBLE);
            loadingAnimation.playAnimation();

            if (animationHandler == null) {
                animationHandler = new Handler();
            }
            // Removing the old callback first restarts the 1800 ms window when several plug
            // changes arrive close together. This keeps only one reveal pending.
            animationHandler.removeCallbacks(showInfoRunnable);
            animationHandler.postDelayed(showInfoRunnable, 1800);
        } else {
            updateTimeLeftText(forceUpdate);
        }
    }

    /**
     * Runs the charging-state update before the details, then sets the percentage and wave level.
     * The broadcast receiver calls it with false, and callers can pass true to redraw everything.
     */
    public void refresh(boolean forceUpdate) {
        updateChargingState(forceUpdate);
        updateBatteryDetails(forceUpdate);
        percentText.setText(String.format(Locale.getDefault(), "%d", level));
        chargeStartTime.setProgress(level);
        // At 20% or below the wave uses the same warning color as dead or overheated health.
        if (level <= 20) {
            chargeStartTime.setWaveColor(ContextCompat.getColor(activity, R.color.color_battery_charge_over));
        } else {
            chargeStartTime.setWaveColor(ContextCompat.getColor(activity, R.color.color_progress_wave_battery_info));
        }
        TextView textView = activity.findViewById(R.id.tv_monitor);
        // The monitor title reads as smart charging only while plugged in on an ActivityBattery
        // screen.
        if (plugged > 0 && activity instanceof ActivityBattery) {
            textView.setText(R.string.smart_charging);
        } else {
            textView.setText(R.string.monitor);
        }
    }
}
