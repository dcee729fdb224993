/*
 * Fills and animates a detail panel for one battery history record inside the hosting activity.
 * The constructor looks up every child view once and applies fonts. After that, bindInfo is the
 * entry point: it may reload a native ad, picks the charge or discharge binder from the record's
 * duration, and slides the panel in. Both binders write into the same shared set of views, so each
 * one sets its own captions, colours and section visibilities before the numbers. hideView fades
 * the panel out and reports whether it had been visible.
 */
package app.batteryhistory;

import android.os.BatteryManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import app.util.AppUtils;
import app.util.FontManager;

import java.util.Locale;

import ads2.AdmobManager;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;
import mirilio.phonecleaner.batterydoctor.fastcharging.view.RoundCornerProgressBar;

import app.model.ChargeRecord;

/**
 * Holds references to the panel's views for as long as the activity lives. The activity must
 * already have its layout set when this is built, because every lookup happens in the constructor.
 */
public class SubViewHistoryInfo {
    /**
     * The bar draws three parts: a base level, the change during the record, and a remainder. The
     * binders below size these so the three add up to 100.
     */
    public RoundCornerProgressBar chargingProgressBar;
    public TextView screenOnPercent;
    public TextView screenOnCharged;
    public TextView screenOffCharged;
    public TextView screenOffPercent;
    public TextView chargedValue;
    public TextView chargedText;
    private final AppCompatActivity activity;
    private final FontManager textStyler;
    private View subView;

    private View chargeStatusView;
    private View chargerTypeView;
    private TextView typeText;
    private TextView chargingTimeText;
    private TextView chargingStatusText;
    private ImageView chargingStatusIcon;
    private TextView chargingModeText;
    private ImageView chargingModeIcon;
    private TextView levelStartText;
    private TextView levelEndText;
    private TextView chargingTimeStart;
    private TextView chargingTimeEnd;
    private TextView fullChargingTime;
    private TextView overchargedTime;
    private View chargingSubInfo;
    private TextView chargedTime;
    private TextView chargedCapacity;
    private TextView chargedRate;
    private TextView chargedRateValue;
    private TextView chargedTimeValue;
    private TextView chargedCapacityRate;
    private ImageView chargedIcon;
    private TextView screenOnTime;
    private TextView screenOnRate;
    private TextView screenOnRatePercent;
    private TextView screenOnRateCapacity;
    private TextView screenOnCapacity;
    private TextView screenOffTime;
    private TextView screenOffCapacity;
    private TextView screenOffRate;
    private TextView screenOffRatePercent;
    private TextView screenOffRateCapacity;
    private NestedScrollView scrollView;
    private View deepSleepInfo;
    private TextView deepSleepTime;
    private TextView deepSleepUse;
    private TextView heldAwakeTime;
    private TextView heldAwakeUseInfo;
    /**
     * Wall-clock millis of the last ad load request. Starting at 0 lets the first bindInfo pass
     * the interval check for any interval shorter than the current epoch time.
     */
    private long lastReloadTime = 0;

    /**
     * Order matters here: bindTextStyles reads the fields that bindViews fills, so the lookups
     * must run first.
     */
    public SubViewHistoryInfo(AppCompatActivity activity, FontManager textStyler) {
        this.activity = activity;
        this.textStyler = textStyler;
        bindViews();
        bindTextStyles();
    }

    /**
     * Returns the root panel of the given instance. The animation listeners in showView and
     * hideView use it to clear the animation on that panel.
     */
    static View getSubView(SubViewHistoryInfo info) {
        return info.subView;
    }

    private void bindViews() {
        // Every id must exist in the activity's current layout. Otherwise findViewById returns
        // null, and the first call on that field throws a NullPointerException.
        subView = activity.findViewById(R.id.sub_view_history_information);
        // The panel starts hidden and only becomes visible through showView, which bindInfo calls
        // after binding a record.
        subView.setVisibility(View.GONE);
        chargeStatusView = activity.findViewById(R.id.view_history_charge_status);
        chargerTypeView = activity.findViewById(R.id.view_history_charger_type);
        scrollView = activity.findViewById(R.id.nested_scroll_view_information);
        typeText = activity.findViewById(R.id.tv_history_type);
        chargingTimeText = activity.findViewById(R.id.tv_history_charging_time);
        chargingStatusText = activity.findViewById(R.id.tv_history_charging_status);
        chargingStatusIcon = activity.findViewById(R.id.img_history_charging_status);
        chargingModeText = activity.findViewById(R.id.tv_history_charging_mode);
        chargingModeIcon = activity.findViewById(R.id.img_history_charging_mode);
        levelStartText = activity.findViewById(R.id.tv_history_level_start);
        levelEndText = activity.findViewById(R.id.tv_history_level_end);
        chargingTimeStart = activity.findViewById(R.id.tv_history_charging_time_start);
        chargingTimeEnd = activity.findViewById(R.id.tv_history_charging_time_end);
        chargingProgressBar = activity.findViewById(R.id.prg_history_charging_time);
        fullChargingTime = activity.findViewById(R.id.tv_full_charging_time_value);
        overchargedTime = activity.findViewById(R.id.tv_overcharged_charging_time_value);
        chargingSubInfo = activity.findViewById(R.id.view_history_charging_sub_info);
        chargedTimeValue = activity.findViewById(R.id.tv_history_charged_time_value);
        chargedTime = activity.findViewById(R.id.tv_history_charged_time);
        chargedText = activity.findViewById(R.id.tv_history_charged);
        chargedValue = activity.findViewById(R.id.tv_history_charged_value);
        chargedCapacity = activity.findViewById(R.id.tv_history_charged_capacity);
        chargedRate = activity.findViewById(R.id.tv_history_charged_rate);
        chargedRateValue = activity.findViewById(R.id.tv_history_charged_rate_value);
        chargedCapacityRate = activity.findViewById(R.id.tv_history_charged_capacity_rate);
        chargedIcon = activity.findViewById(R.id.img_history_charged);
        screenOnTime = activity.findViewById(R.id.tv_history_screen_on_time);
        screenOnCharged = activity.findViewById(R.id.tv_history_screen_on_charged);
        screenOnPercent = activity.findViewById(R.id.tv_history_screen_on_percent);
        screenOnCapacity = activity.findViewById(R.id.tv_history_screen_on_capacity);
        screenOnRate = activity.findViewById(R.id.tv_history_screen_on_rate);
        screenOnRatePercent = activity.findViewById(R.id.tv_history_screen_on_rate_percent);
        screenOnRateCapacity = activity.findViewById(R.id.tv_history_screen_on_rate_capacity);
        deepSleepInfo = activity.findViewById(R.id.view_deep_sleep_info);
        deepSleepTime = activity.findViewById(R.id.tv_info_deep_sleep_time);
        deepSleepUse = activity.findViewById(R.id.tv_info_deep_sleep_use);
        heldAwakeTime = activity.findViewById(R.id.tv_info_held_awake_time);
        heldAwakeUseInfo = activity.findViewById(R.id.tv_info_held_awake_use_info);
        screenOffTime = activity.findViewById(R.id.tv_history_screen_off_time);
        screenOffCharged = activity.findViewById(R.id.tv_history_screen_off_charged);
        screenOffPercent = activity.findViewById(R.id.tv_history_screen_off_percent);
        screenOffCapacity = activity.findViewById(R.id.tv_history_screen_off_capacity);
        screenOffRate = activity.findViewById(R.id.tv_history_screen_off_rate);
        screenOffRatePercent = activity.findViewById(R.id.tv_history_screen_off_rate_percent);
        screenOffRateCapacity = activity.findViewById(R.id.tv_history_screen_off_rate_capacity);
    }

    /**
     * Throttles native ad loads into the second ad card. The interval comes from remote config in
     * seconds, so it can change without a rebuild.
     */
    private void reloadNativeAd() {
        // With time_reload_native at 60 the limit is 60000 ms: a bindInfo 30 s after the last load
        // skips the reload, and one after 61 s loads again. The reload is also skipped whenever
        // AppUtils.shouldShowPermissionPrompt returns true, and lastReloadTime then stays
        // unchanged.
        if (System.currentTimeMillis() - lastReloadTime > (FirebaseRemoteConfig.getInstance().getLong("time_reload_native") * 1000L) && !AppUtils.shouldShowPermissionPrompt(activity)) {
            // The timestamp is set before the load request, so the next window counts from this
            // call whatever the outcome of the load.
            lastReloadTime = System.currentTimeMillis();
            AdmobManager.getInstance().loadNativeInView(2, activity, "SubViewItemHistoryInfo", activity.findViewById(R.id.card_native_ad_2), 0);
        }
    }

    /**
     * Captions that are never rewritten, such as the section titles, are looked up here directly
     * rather than kept as fields, since styling is the only thing done to them. Fonts are applied
     * once, and later setText calls keep the typeface.
     */
    private void bindTextStyles() {
        textStyler.applyProductSansBold((TextView) typeText);
        textStyler.applyProductSansRegular((TextView) chargingTimeText);
        textStyler.applyProductSansBold((TextView) chargingStatusText);
        textStyler.applyProductSansRegular((TextView) activity.findViewById(R.id.tv_history_charging_status_title));
        textStyler.applyProductSansBold((TextView) chargingModeText);
        textStyler.applyProductSansRegular((TextView) activity.findViewById(R.id.tv_history_charging_mode_title));
        textStyler.applyProductSansBold((TextView) levelStartText);
        textStyler.applyProductSansBold((TextView) levelEndText);
        textStyler.applyProductSansBold((TextView) chargingTimeStart);
        textStyler.applyProductSansBold((TextView) chargingTimeEnd);
        textStyler.applyProductSansRegular((TextView) activity.findViewById(R.id.tv_full_charging_time));
        textStyler.applyProductSansRegular((TextView) activity.findViewById(R.id.tv_overcharged_charging_time));
        textStyler.applyProductSansBold((TextView) fullChargingTime);
        textStyler.applyProductSansBold((TextView) overchargedTime);
        textStyler.applyProductSansBold((TextView) chargedTimeValue);
        textStyler.applyProductSansRegular((TextView) chargedTime);
        textStyler.applyProductSansBold((TextView) chargedValue);
        textStyler.applyProductSansBold((TextView) chargedCapacity);
        textStyler.applyProductSansRegular((TextView) chargedText);
        textStyler.applyProductSansBold((TextView) chargedRateValue);
        textStyler.applyProductSansBold((TextView) chargedCapacityRate);
        textStyler.applyProductSansRegular((TextView) chargedRate);
        textStyler.applyProductSansBold((TextView) screenOnTime);
        textStyler.applyProductSansRegular((TextView) activity.findViewById(R.id.tv_history_screen_on));
        textStyler.applyProductSansBold((TextView) screenOnPercent);
        textStyler.applyProductSansBold((TextView) screenOnCapacity);
        textStyler.applyProductSansRegular((TextView) screenOnCharged);
        textStyler.applyProductSansBold((TextView) screenOnRatePercent);
        textStyler.applyProductSansBold((TextView) screenOnRateCapacity);
        textStyler.applyProductSansRegular((TextView) screenOnRate);
        textStyler.applyProductSansBold((TextView) screenOffTime);
        textStyler.applyProductSansRegular((TextView) activity.findViewById(R.id.tv_history_screen_off));
        textStyler.applyProductSansBold((TextView) screenOffPercent);
        textStyler.applyProductSansBold((TextView) screenOffCapacity);
        textStyler.applyProductSansRegular((TextView) activity.findViewById(R.id.tv_history_screen_off_charged));
        textStyler.applyProductSansBold((TextView) screenOffRatePercent);
        textStyler.applyProductSansBold((TextView) screenOffRateCapacity);
        textStyler.applyProductSansRegular((TextView) activity.findViewById(R.id.tv_history_screen_off_rate));
        textStyler.applyProductSansRegular((TextView) deepSleepTime);
        textStyler.applyProductSansRegular((TextView) deepSleepUse);
        textStyler.applyProductSansRegular((TextView) heldAwakeTime);
        textStyler.applyProductSansRegular((TextView) heldAwakeUseInfo);
        textStyler.applyProductSansRegular((TextView) activity.findViewById(R.id.tv_info_deep_sleep));
        textStyler.applyProductSansRegular((TextView) activity.findViewById(R.id.tv_info_held_awake));
    }

    /**
     * Resets scrolling to the top before making the panel visible, so each record opens at its
     * start. Then the slide-in runs on the panel root.
     */
    private void showView() {
        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.slide_from_bottom);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing on end detaches the finished animation from the panel, so a later
                // startAnimation begins from a clean state.
                getSubView(SubViewHistoryInfo.this).clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        scrollView.smoothScrollTo(0, 0);
        subView.setVisibility(View.VISIBLE);
        subView.startAnimation(anim);
    }

    /**
     * Lays out a charging record. Every value is signed: positive values get an explicit plus, and
     * their colour is green unless the value is negative.
     */
    private void bindChargeHistory(ChargeRecord chargeRecord) {
        // First resets the shared views to the charge layout: charger sections shown, deep-sleep
        // block hidden, charge captions and green colours. A previous discharge binding may have
        // changed all of these.
        chargeStatusView.setVisibility(View.VISIBLE);
        chargerTypeView.setVisibility(View.VISIBLE);
        deepSleepInfo.setVisibility(View.GONE);
        typeText.setText(R.string.charged);
        chargedTime.setText(R.string.charge_duration);
        chargedText.setText(R.string.charge_quantity);
        chargedRate.setText(R.string.charging_rate);
        screenOnCharged.setText(R.string.charged);
        screenOnRate.setText(R.string.charging_rate);
        screenOffCharged.setText(R.string.charged);
        screenOffRate.setText(R.string.charging_rate);
        chargedIcon.setImageResource(R.drawable.ic_battery_plus);
        typeText.setTextColor(ContextCompat.getColor(activity, R.color.color_green));
        chargedTimeValue.setTextColor(ContextCompat.getColor(activity, R.color.color_green));
        screenOnTime.setTextColor(ContextCompat.getColor(activity, R.color.color_green));
        screenOffTime.setTextColor(ContextCompat.getColor(activity, R.color.color_green));
        chargingTimeText.setText(AppUtils.formatFullDate(chargeRecord.timeStart));
        // Charge status: 0 healthy, 1 normal, 2 overcharged
        switch (chargeRecord.status) {
            case 0 -> {
                chargingStatusText.setText(R.string.charge_record_healthy);
                chargingStatusText.setTextColor(ContextCompat.getColor(activity, R.color.color_green));
                chargingStatusIcon.setImageResource(R.drawable.ic_mood);
            }
            case 2 -> {
                chargingStatusText.setText(R.string.charge_record_overcharged);
                chargingStatusIcon.setImageResource(R.drawable.ic_sentiment_very_dissatisfied);
                chargingStatusText.setTextColor(ContextCompat.getColor(activity, R.color.color_battery_charge_over));
            }
            case 1 -> {
                chargingStatusText.setText(R.string.charge_record_normal);
                chargingStatusText.setTextColor(ContextCompat.getColor(activity, R.color.color_green));
                chargingStatusIcon.setImageResource(R.drawable.ic_sentiment_neutral);
            }
            // Any status outside 0 to 2 shows the no-record text with the worried icon.
            default -> {
                chargingStatusText.setText(R.string.no_charger_record);
                chargingStatusText.setTextColor(ContextCompat.getColor(activity, R.color.color_green));
                chargingStatusIcon.setImageResource(R.drawable.ic_sentiment_worried);
            }
        }
        // Matches the plug-type constants from BatteryManager. Any other value, such as 0 or a
        // combination of flags, falls to the default text and icon.
        switch (chargeRecord.mode) {
            case BatteryManager.BATTERY_PLUGGED_AC -> {
                chargingModeText.setText("AC");
                chargingModeIcon.setImageResource(R.drawable.ic_electrical_services);
            }
            case BatteryManager.BATTERY_PLUGGED_USB -> {
                chargingModeText.setText("USB");
                chargingModeIcon.setImageResource(R.drawable.ic_usb);
            }
            case BatteryManager.BATTERY_PLUGGED_WIRELESS -> {
                chargingModeText.setText("WIRELESS");
                chargingModeIcon.setImageResource(R.drawable.ic_lightning_stand);
            }
            case BatteryManager.BATTERY_PLUGGED_DOCK -> {
                chargingModeText.setText("DOCK");
                chargingModeIcon.setImageResource(R.drawable.ic_dock);
            }
            default -> {
                chargingModeText.setText(R.string.no_charger_record);
                chargingModeIcon.setImageResource(R.drawable.ic_settings_power);
            }
        }
        // Signed level change: 20% to 80% gives 60, and 90% to 70% gives -20. It drives the sign,
        // colour and bar layout below.
        int levelUp = chargeRecord.levelEnd - chargeRecord.levelStart;
        levelStartText.setText(String.format(Locale.getDefault(), "%d%%", chargeRecord.levelStart));
        levelEndText.setText(String.format(Locale.getDefault(), "%d%%", chargeRecord.levelEnd));
        // A level that fell during the record turns both level labels to the discharge colour. An
        // equal or higher end level keeps them green.
        if (chargeRecord.levelEnd < chargeRecord.levelStart) {
            levelStartText.setTextColor(ContextCompat.getColor(activity, R.color.color_prb_battery_discharging));
            levelEndText.setTextColor(ContextCompat.getColor(activity, R.color.color_prb_battery_discharging));
        } else {
            levelStartText.setTextColor(ContextCompat.getColor(activity, R.color.color_green));
            levelEndText.setTextColor(ContextCompat.getColor(activity, R.color.color_green));
        }
        // Zero and positive values get an explicit plus, while negatives already carry their minus
        // from %d. So 60 shows "+60%" and -20 shows "-20%".
        chargedValue.setText(
                String.format(
                        Locale.getDefault(),
                        levelUp < 0 ? "%d%%" : "+%d%%",
                        levelUp
                )
        );
        chargedValue.setTextColor(
                ContextCompat.getColor(
                        activity,
                        levelUp < 0 ? R.color.color_prb_battery_discharging : R.color.color_green
                )
        );
        // The capacity change uses the same sign rule, with the localized unit string appended
        // after the number.
        String capacityText = String.format(
                Locale.getDefault(),
                chargeRecord.capacityTotal < 0 ? "%d" : "+%d",
                chargeRecord.capacityTotal
        ) + activity.getString(R.string.capacity_unit);
        chargedCapacity.setText(capacityText);
        // AppUtils.speedPerHour combines the level change with the record duration. The sign of
        // its result chooses both the prefix and the colour, and the value is shown with one
        // decimal place.
        double rate = AppUtils.speedPerHour(levelUp, chargeRecord.duration);
        String chargeRateText = String.format(Locale.getDefault(), rate < 0 ? "%.1f%% /h" : "+%.1f%% /h", rate);
        chargedRateValue.setText(chargeRateText);
        chargedRateValue.setTextColor(
                ContextCompat.getColor(
                        activity,
                        rate < 0 ? R.color.color_prb_battery_discharging : R.color.color_green
                )
        );
        // The same helper applied to the capacity change gives the current figure, rounded to a
        // whole number with an mA suffix. This class never sets that label's colour.
        rate = AppUtils.speedPerHour(chargeRecord.capacityTotal, chargeRecord.duration);
        String mAText = String.format(Locale.getDefault(), rate < 0 ? "%.0fmA" : "+%.0fmA", rate);
        chargedCapacityRate.setText(mAText);
        long startTime = chargeRecord.timeStart;
        // The end time is derived from start plus duration, because the record stores no end
        // timestamp of its own.
        long endTime = startTime + chargeRecord.duration;
        chargedTimeValue.setText(AppUtils.formatDurationHms(chargeRecord.duration));
        // When AppUtils.isSameDay accepts the current time together with start and end, the short
        // hour-minute form is used. Otherwise both ends include the weekday.
        if (AppUtils.isSameDay(System.currentTimeMillis(), chargeRecord.timeStart, endTime)) {
            chargingTimeStart.setText(AppUtils.formatHourMinute(chargeRecord.timeStart));
            chargingTimeEnd.setText(AppUtils.formatHourMinute(endTime));
        } else {
            chargingTimeStart.setText(AppUtils.formatWeekdayHourMinute(chargeRecord.timeStart));
            chargingTimeEnd.setText(AppUtils.formatWeekdayHourMinute(endTime));
        }
        // The full-charge and overcharge rows only appear when at least one of those durations is
        // positive.
        if (chargeRecord.durationFullCharge > 0 || chargeRecord.durationOver > 0) {
            chargingSubInfo.setVisibility(View.VISIBLE);
        } else {
            chargingSubInfo.setVisibility(View.GONE);
        }
        // For 90% to 70% (levelUp -20) the bar gets base 70, a discharge segment of 20 and a
        // remainder of 10. For 20% to 80% (levelUp 60) it gets base 20, a charge segment of 60 and
        // a remainder of 20. In both cases the parts total 100 for levels within 0 to 100.
        if (levelUp < 0) {
            chargingProgressBar.setProgress(chargeRecord.levelEnd);
            chargingProgressBar.setProgressColor(ContextCompat.getColor(activity, R.color.color_prb_battery_bg));
            chargingProgressBar.setSecondaryProgress(-levelUp);
            chargingProgressBar.setSecondaryProgressColor(ContextCompat.getColor(activity, R.color.color_prb_battery_discharging));
            chargingProgressBar.setThreeProgress(100 - chargeRecord.levelStart);
        } else {
            chargingProgressBar.setProgress(chargeRecord.levelStart);
            chargingProgressBar.setProgressColor(ContextCompat.getColor(activity, R.color.color_prb_battery_bg));
            chargingProgressBar.setSecondaryProgress(levelUp);
            chargingProgressBar.setSecondaryProgressColor(ContextCompat.getColor(activity, R.color.color_prb_battery_charging));
            chargingProgressBar.setThreeProgress(100 - chargeRecord.levelEnd);
        }
        // Both durations are always written, even while their row is hidden, so the labels never
        // keep values from an older record.
        fullChargingTime.setText(AppUtils.formatDurationHms(chargeRecord.durationFullCharge));
        overchargedTime.setText(AppUtils.formatDurationHms(chargeRecord.durationOver));
        // Screen-on figures are the totals minus the screen-off part
        int percentScreenOn = levelUp - chargeRecord.levelChargedScreenOff;
        // With 60 points in total and 15 charged with the screen off, the screen-on row shows
        // "+45%". Capacity and time split the same way.
        long capacityScreenOn = chargeRecord.capacityTotal - chargeRecord.capacityChargedScreenOff;
        long timeScreenOn = chargeRecord.duration - chargeRecord.timeScreenOff;
        // A screen-off time longer than the whole duration would make the screen-on time negative.
        // The assignments below write into the passed record itself, so the screen-off row further
        // down reads the adjusted values, and the caller's object keeps them too.
        if (timeScreenOn < 0) {
            // Inconsistent record: count everything as screen-off
            chargeRecord.levelChargedScreenOff = levelUp;
            chargeRecord.capacityChargedScreenOff = chargeRecord.capacityTotal;
            chargeRecord.timeScreenOff = chargeRecord.duration;
            percentScreenOn = 0;
            capacityScreenOn = 0;
            timeScreenOn = 0;
        }
        // Same sign rule as the totals. The rates below divide the screen-on amounts by the
        // screen-on time alone, not by the full duration.
        String percentScreenOnRecordText = String.format(
                Locale.getDefault(),
                percentScreenOn < 0 ? "%d%%" : "+%d%%",
                percentScreenOn
        );
        String capacityScreenOnRecordText = String.format(
                Locale.getDefault(),
                capacityScreenOn < 0 ? "%d" : "+%d",
                capacityScreenOn
        ) + activity.getString(R.string.capacity_unit);
        rate = AppUtils.speedPerHour(percentScreenOn, timeScreenOn);
        String percentByHourText = String.format(Locale.getDefault(), rate < 0 ? "%.1f%% /h" : "+%.1f%% /h", rate);
        rate = AppUtils.speedPerHour(capacityScreenOn, timeScreenOn);
        String capacityByHourText = String.format(Locale.getDefault(),
                rate < 0 ? "%.0fmA" : "+%.0fmA", rate);
        screenOnTime.setText(AppUtils.formatDurationHms(timeScreenOn));
        screenOnPercent.setText(percentScreenOnRecordText);
        screenOnCapacity.setText(capacityScreenOnRecordText);
        screenOnRatePercent.setText(percentByHourText);
        screenOnRateCapacity.setText(capacityByHourText);
        // Only the percentage and the percentage rate change colour with the sign. The capacity
        // labels keep whatever colour they already have.
        screenOnPercent.setTextColor(ContextCompat.getColor(activity,
                percentScreenOn < 0 ? R.color.color_prb_battery_discharging : R.color.color_green));
        screenOnRatePercent.setTextColor(ContextCompat.getColor(activity,
                percentScreenOn < 0 ? R.color.color_prb_battery_discharging : R.color.color_green));
        // The same locals are reused for the screen-off row, now fed from the record's screen-off
        // fields. Despite its name, percentScreenOn holds the screen-off level from here on.
        percentScreenOn = chargeRecord.levelChargedScreenOff;
        percentScreenOnRecordText = String.format(Locale.getDefault(),
                percentScreenOn < 0 ? "%d%%" : "+%d%%",
                percentScreenOn);
        capacityScreenOnRecordText = String.format(Locale.getDefault(), chargeRecord.capacityChargedScreenOff < 0 ? "%d" : "+%d", chargeRecord.capacityChargedScreenOff) + activity.getString(R.string.capacity_unit);
        rate = AppUtils.speedPerHour(chargeRecord.levelChargedScreenOff, chargeRecord.timeScreenOff);
        percentByHourText = String.format(Locale.getDefault(), rate < 0 ? "%.1f%% /h" : "+%.1f%% /h", rate);
        rate = AppUtils.speedPerHour(chargeRecord.capacityChargedScreenOff, chargeRecord.timeScreenOff);
        capacityByHourText = String.format(Locale.getDefault(),
                rate < 0 ? "%.0fmA" : "+%.0fmA", rate);
        // The screen-off time comes straight from the record, possibly after the reset above made
        // it equal to the full duration.
        screenOffTime.setText(AppUtils.formatDurationHms(chargeRecord.timeScreenOff));
        screenOffPercent.setText(percentScreenOnRecordText);
        screenOffCapacity.setText(capacityScreenOnRecordText);
        screenOffRatePercent.setText(percentByHourText);
        screenOffRateCapacity.setText(capacityByHourText);
        // Colour is keyed on the screen-off level only, matching the rule used for the screen-on
        // row.
        screenOffPercent.setTextColor(
                ContextCompat.getColor(
                        activity,
                        chargeRecord.levelChargedScreenOff < 0 ? R.color.color_prb_battery_discharging : R.color.color_green
                )
        );
        screenOffRatePercent.setTextColor(
                ContextCompat.getColor(
                        activity,
                        chargeRecord.levelChargedScreenOff < 0 ? R.color.color_prb_battery_discharging : R.color.color_green
                )
        );
    }

    /**
     * Lays out a discharge record. It hides the charger sections and the sub-info, shows the
     * deep-sleep block, switches the captions to usage wording, and paints every figure in the
     * discharge colour regardless of sign.
     */
    private void bindDischargeHistory(ChargeRecord chargeRecord) {
        chargeStatusView.setVisibility(View.GONE);
        chargerTypeView.setVisibility(View.GONE);
        chargingSubInfo.setVisibility(View.GONE);
        deepSleepInfo.setVisibility(View.VISIBLE);
        typeText.setText(R.string.used);
        chargedTime.setText(R.string.total_time);
        chargedText.setText(R.string.used);
        chargedRate.setText(R.string.discharging_rate);
        screenOnCharged.setText(R.string.used);
        screenOnRate.setText(R.string.discharging_rate);
        screenOffCharged.setText(R.string.used);
        screenOffRate.setText(R.string.discharging_rate);
        chargedIcon.setImageResource(R.drawable.ic_battery_change);
        // These colours are set unconditionally because the charge binder may have turned any of
        // them green on an earlier record.
        typeText.setTextColor(ContextCompat.getColor(activity, R.color.color_prb_battery_discharging));
        levelStartText.setTextColor(ContextCompat.getColor(activity, R.color.color_prb_battery_discharging));
        levelEndText.setTextColor(ContextCompat.getColor(activity, R.color.color_prb_battery_discharging));
        chargedTimeValue.setTextColor(ContextCompat.getColor(activity, R.color.color_prb_battery_discharging));
        chargedValue.setTextColor(ContextCompat.getColor(activity, R.color.color_prb_battery_discharging));
        chargedRateValue.setTextColor(ContextCompat.getColor(activity, R.color.color_prb_battery_discharging));
        screenOnTime.setTextColor(ContextCompat.getColor(activity, R.color.color_prb_battery_discharging));
        screenOnPercent.setTextColor(ContextCompat.getColor(activity, R.color.color_prb_battery_discharging));
        screenOnRatePercent.setTextColor(ContextCompat.getColor(activity, R.color.color_prb_battery_discharging));
        screenOffTime.setTextColor(ContextCompat.getColor(activity, R.color.color_prb_battery_discharging));
        screenOffPercent.setTextColor(ContextCompat.getColor(activity, R.color.color_prb_battery_discharging));
        screenOffRatePercent.setTextColor(ContextCompat.getColor(activity, R.color.color_prb_battery_discharging));
        // Status and plug type are not written here, because their sections are hidden in this
        // layout.
        chargingTimeText.setText(AppUtils.formatFullDate(chargeRecord.timeStart));
        // Level change from the discharging fields: 80% to 50% gives -30.
        int levelUp = chargeRecord.dischargingLevelEnd - chargeRecord.dischargingLevelStart;
        levelStartText.setText(String.format(Locale.getDefault(), "%d%%", chargeRecord.dischargingLevelStart));
        levelEndText.setText(String.format(Locale.getDefault(), "%d%%", chargeRecord.dischargingLevelEnd));
        // Here a non-negative value gets a leading minus, and a negative value prints its own. So
        // both -30 and 30 appear as "-30%". The same rule applies to every signed figure in this
        // method.
        chargedValue.setText(String.format(Locale.getDefault(),
                levelUp < 0 ? "%d%%" : "-%d%%", levelUp));
        String capacityText = String.format(Locale.getDefault(),
                chargeRecord.dischargingCapacityTotal < 0 ? "%d" : "-%d", chargeRecord.dischargingCapacityTotal) + activity.getString(R.string.capacity_unit);
        chargedCapacity.setText(capacityText);
        // Rates here are taken against dischargingTotalTime, not against the duration field that
        // bindInfo tests.
        double rate = AppUtils.speedPerHour(levelUp, chargeRecord.dischargingTotalTime);
        String chargeRateText = String.format(Locale.getDefault(), rate < 0 ? "%.1f%% /h" : "-%.1f%% /h", rate);
        chargedRateValue.setText(chargeRateText);
        rate = AppUtils.speedPerHour(chargeRecord.dischargingCapacityTotal, chargeRecord.dischargingTotalTime);
        String mAText = String.format(Locale.getDefault(), rate < 0 ? "%.0fmA" : "-%.0fmA", rate);
        chargedCapacityRate.setText(mAText);
        long startTime = chargeRecord.timeStart;
        // The time labels follow the same same-day rule as the charge layout, using the discharge
        // total time for the end.
        long endTime = startTime + chargeRecord.dischargingTotalTime;
        chargedTimeValue.setText(AppUtils.formatDurationHms(chargeRecord.dischargingTotalTime));
        if (AppUtils.isSameDay(System.currentTimeMillis(), chargeRecord.timeStart, endTime)) {
            chargingTimeStart.setText(AppUtils.formatHourMinute(chargeRecord.timeStart));
            chargingTimeEnd.setText(AppUtils.formatHourMinute(endTime));
        } else {
            chargingTimeStart.setText(AppUtils.formatWeekdayHourMinute(chargeRecord.timeStart));
            chargingTimeEnd.setText(AppUtils.formatWeekdayHourMinute(endTime));
        }
        // For 80% to 50% the bar gets base 50, a used segment of 30 and a remainder of 100 - 50 -
        // 30 = 20. Math.abs keeps the segment and remainder sized the same whatever the sign of
        // levelUp.
        chargingProgressBar.setProgress(chargeRecord.dischargingLevelEnd);
        chargingProgressBar.setProgressColor(ContextCompat.getColor(activity, R.color.color_prb_battery_bg_discharging));
        chargingProgressBar.setSecondaryProgress(Math.abs(levelUp));
        chargingProgressBar.setSecondaryProgressColor(ContextCompat.getColor(activity, R.color.color_prb_battery_discharging));
        chargingProgressBar.setThreeProgress(100 - chargeRecord.dischargingLevelEnd - Math.abs(levelUp));
        // Screen-on figures are the totals minus the screen-off part
        int percentScreenOn = levelUp - chargeRecord.dischargingLevelUsedScreenOff;
        // The screen-on share is the total minus the screen-off share, for capacity and time as
        // well as for level.
        long capacityScreenOn = chargeRecord.dischargingCapacityTotal - chargeRecord.dischargingCapacityUsedScreenOff;
        long timeScreenOn = chargeRecord.dischargingTotalTime - chargeRecord.dischargingTimeScreenOff;
        // This is the same reset as in the charge binder. It writes into the passed record, so the
        // screen-off row and the deep-sleep split below read the adjusted fields.
        if (timeScreenOn < 0) {
            // Inconsistent record: count everything as screen-off
            chargeRecord.dischargingLevelUsedScreenOff = levelUp;
            chargeRecord.dischargingCapacityUsedScreenOff = chargeRecord.dischargingCapacityTotal;
            chargeRecord.dischargingTimeScreenOff = chargeRecord.dischargingTotalTime;
            percentScreenOn = 0;
            capacityScreenOn = 0;
            timeScreenOn = 0;
        }
        // The screen-on row uses the leading-minus rule. Its colours were already fixed to the
        // discharge colour above.
        String percentScreenOnRecordText = String.format(Locale.getDefault(),
                percentScreenOn < 0 ? "%d%%" : "-%d%%",
                percentScreenOn);
        String capacityScreenOnRecordText = String.format(Locale.getDefault(),
                capacityScreenOn < 0 ? "%d" : "-%d",
                capacityScreenOn) + activity.getString(R.string.capacity_unit);
        rate = AppUtils.speedPerHour(percentScreenOn, timeScreenOn);
        String percentByHourText = String.format(Locale.getDefault(), rate < 0 ? "%.1f%% /h" : "-%.1f%% /h", rate);
        rate = AppUtils.speedPerHour(capacityScreenOn, timeScreenOn);
        String capacityByHourText = String.format(Locale.getDefault(), rate < 0 ? "%.0fmA" : "-%.0fmA", rate);
        screenOnTime.setText(AppUtils.formatDurationHms(timeScreenOn));
        screenOnPercent.setText(percentScreenOnRecordText);
        screenOnCapacity.setText(capacityScreenOnRecordText);
        screenOnRatePercent.setText(percentByHourText);
        screenOnRateCapacity.setText(capacityByHourText);
        // The screen-off row reads directly from the record fields, so any reset above is
        // reflected here.
        percentScreenOnRecordText = String.format(Locale.getDefault(), chargeRecord.dischargingLevelUsedScreenOff < 0 ? "%d%%" : "-%d%%", chargeRecord.dischargingLevelUsedScreenOff);
        capacityScreenOnRecordText = String.format(Locale.getDefault(), chargeRecord.dischargingCapacityUsedScreenOff < 0 ? "%d" : "-%d", chargeRecord.dischargingCapacityUsedScreenOff) + activity.getString(R.string.capacity_unit);
        rate = AppUtils.speedPerHour(chargeRecord.dischargingLevelUsedScreenOff, chargeRecord.dischargingTimeScreenOff);
        percentByHourText = String.format(Locale.getDefault(), rate < 0 ? "%.1f%% /h" : "-%.1f%% /h", rate);
        rate = AppUtils.speedPerHour(chargeRecord.dischargingCapacityUsedScreenOff, chargeRecord.dischargingTimeScreenOff);
        capacityByHourText = String.format(Locale.getDefault(), rate < 0 ? "%.0fmA" : "-%.0fmA", rate);
        screenOffTime.setText(AppUtils.formatDurationHms(chargeRecord.dischargingTimeScreenOff));
        screenOffPercent.setText(percentScreenOnRecordText);
        screenOffCapacity.setText(capacityScreenOnRecordText);
        screenOffRatePercent.setText(percentByHourText);
        screenOffRateCapacity.setText(capacityByHourText);
        // Converts milliseconds to h:m:s. For example, 3,725,000 ms is 3725 s, which gives 62 min
        // 5 s, then 1 h 2 min, shown as "01:02:05". Hours do not wrap at 24, so 25 hours print as
        // "25".
        int time = (int) (chargeRecord.idleTimeTotal / 1000L);
        int m = time / 60;
        int s = time % 60;
        int h = m / 60;
        m = m % 60;
        String deepSleepText = String.format(Locale.getDefault(), "%02d:%02d:%02d", h, m, s);
        // Held awake = screen-off time that was not spent in deep sleep
        time = (int) ((chargeRecord.dischargingTimeScreenOff - chargeRecord.idleTimeTotal) / 1000L);
        // For example, 7,200,000 ms screen-off with 5,400,000 ms of deep sleep leaves 1800 s,
        // printed "00:30:00".
        m = time / 60;
        s = time % 60;
        h = m / 60;
        m = m % 60;
        String useText = String.format(Locale.getDefault(), "%02d:%02d:%02d", h, m, s);
        // Deep-sleep usage shows the level first, then the capacity in brackets. For example, -4
        // and -120 give "-4%  ( -120", followed by the unit and " )".
        String percentText = String.format(Locale.getDefault(), chargeRecord.idleLevelTotal < 0 ? "%d%%" : "-%d%%", chargeRecord.idleLevelTotal) + "  ( ";
        percentText += String.format(Locale.getDefault(), chargeRecord.idleCapacityTotal < 0 ? "%d" : "-%d", chargeRecord.idleCapacityTotal) + activity.getString(R.string.capacity_unit) + " )";
        // Awake usage is the screen-off usage minus the deep-sleep part. For example, 10 points
        // used with the screen off and 4 of them in deep sleep leaves 6, shown as "-6%". Capacity
        // is split the same way.
        int awakePercent = chargeRecord.dischargingLevelUsedScreenOff - chargeRecord.idleLevelTotal;
        long awakeCapacity = chargeRecord.dischargingCapacityUsedScreenOff - chargeRecord.idleCapacityTotal;
        String awakeUseText = String.format(Locale.getDefault(), awakePercent >= 0 ? "-%d%%" : "%d%%", awakePercent) + "  ( ";
        awakeUseText += String.format(Locale.getDefault(), awakeCapacity < 0 ? "%d" : "-%d", awakeCapacity) + activity.getString(R.string.capacity_unit) + " )";
        // All four deep-sleep labels are written together, after every string is built.
        deepSleepTime.setText(deepSleepText);
        deepSleepUse.setText(percentText);
        heldAwakeTime.setText(useText);
        heldAwakeUseInfo.setText(awakeUseText);
    }

    /**
     * Returns true only when the panel was visible and has now been set to GONE with the fade-out
     * started. It returns false, changing nothing, when the panel was already hidden, so a caller
     * can tell whether anything was closed.
     */
    public boolean hideView() {
        if (subView.getVisibility() == View.VISIBLE) {
            Animation anim = AnimationUtils.loadAnimation(activity, R.anim.anim_fade_out_300);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // This clears the fade-out from the panel once it ends, as in showView.
                    getSubView(SubViewHistoryInfo.this).clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            subView.setVisibility(View.GONE);
            subView.startAnimation(anim);
            return true;
        }
        return false;
    }

    /**
     * Entry point for each record. The ad check runs first. Then a positive duration selects the
     * charge layout, while zero or a negative duration selects discharge. The panel is shown only
     * after binding, so the slide-in starts with the new values already in place.
     */
    public void bindInfo(ChargeRecord chargeRecord) {
        reloadNativeAd();
        if (chargeRecord.duration > 0) {
            bindChargeHistory(chargeRecord);
        } else {
            bindDischargeHistory(chargeRecord);
        }
        showView();
    }
}
