/*
 * Drives a detail panel laid over an activity that explains one battery history item: a header
 * (icon, title, value, description) and four reusable label/value/description rows. The
 * constructor binds the views and fonts. Each show method rewrites the header and rows for one
 * kind of item, either from a ChargeRecord or from strings and numbers the caller has already
 * worked out, and most finish through showAnimated, which scrolls to the top, slides the panel in
 * and may request a native ad. hide fades the panel out and tells the listener. Every mode shares
 * the same rows, so each filler clears or relabels the rows it does not use.
 */
package app.batteryhistory;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import ads2.AdmobManager;

import app.model.ChargeRecord;
import app.util.AppUtils;
import app.util.FontManager;

import java.util.Locale;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;

public class HistoryInfoPanel {

    /**
     * Supplies both the views, found by id in its layout, and the context for strings, colours and
     * animations; every view must already be in its content when the panel is built, since
     * initViews uses some of them at once.
     */
    private final AppCompatActivity activity;
    /**
     * Font helper used only by applyTextStyles.
     */
    private final FontManager textStyler;
    /**
     * Time in epoch milliseconds of the last native ad request; starting at 0 lets the first
     * opening pass the reload throttle in maybeLoadNativeAd.
     */
    private long lastAdTime = 0;

    /**
     * Root of the panel; it starts GONE, and its visibility is what hide checks to decide whether
     * there is anything to close.
     */
    private View historyView;
    private NestedScrollView scrollView;
    private ImageView iconView;
    private TextView titleView;
    private TextView valueView;
    private TextView descView;
    /**
     * Notified through onComplete when hide closes an open panel; it may stay null, and then hide
     * just skips the call.
     */
    private Callback listener;
    /**
     * Container of the four rows; the status, charger-type and message views hide it, while the
     * battery detail and session count views show it.
     */
    private View chargerCountView;
    /**
     * The four rows are named after charge states, but only showSessionCounts uses them that way;
     * in the battery detail views the normal row holds the level change, the healthy row the rate,
     * and the over and held-awake rows the deep-sleep and held-awake times.
     */
    private TextView normalLabel;
    private TextView normalValueView;
    private TextView normalDescView;
    private TextView healthyLabel;
    private TextView healthyValueView;
    private TextView healthyDescView;
    private TextView overLabel;
    private TextView overValueView;
    private TextView overDescView;
    private TextView heldAwakeLabel;
    private TextView heldAwakeValueView;
    private TextView heldAwakeDescView;

    /**
     * Binding must come before styling, because applyTextStyles hands the bound views straight to
     * the font helper.
     */
    public HistoryInfoPanel(AppCompatActivity activity, FontManager textStyler) {
        this.activity = activity;
        this.textStyler = textStyler;
        initViews();
        applyTextStyles();
    }

    private void initViews() {
        // Hidden here so the panel stays out of sight until a show method calls showAnimated;
        // until then hide returns false.
        historyView = activity.findViewById(R.id.view_history_information);
        historyView.setVisibility(View.GONE);

        scrollView = activity.findViewById((R.id.nested_scroll_view_item_information));

        View btnClose = activity.findViewById(R.id.btn_close_history_information);
        // The close button goes through hide, so the listener is told about a close from the
        // button and from a caller alike.
        btnClose.setOnClickListener(this::onCloseClick);

        iconView = activity.findViewById(R.id.img_history_information_icon);
        titleView = activity.findViewById(R.id.tv_history_information_title);
        valueView = activity.findViewById(R.id.tv_history_information_value);
        descView = activity.findViewById(R.id.tv_history_information_des);

        chargerCountView = activity.findViewById(R.id.view_charger_count_info);

        normalLabel = activity.findViewById(R.id.tv_charged_normal);
        normalValueView = activity.findViewById(R.id.tv_charged_normal_value);
        normalDescView = activity.findViewById(R.id.tv_charged_normal_value_des);

        healthyLabel = activity.findViewById(R.id.tv_charged_healthy);
        healthyValueView = activity.findViewById(R.id.tv_charged_healthy_value);
        healthyDescView = activity.findViewById(R.id.tv_charged_healthy_value_des);

        overLabel = activity.findViewById(R.id.tv_charged_over);
        overValueView = activity.findViewById(R.id.tv_charged_over_value);
        overDescView = activity.findViewById(R.id.tv_charged_over_value_des);

        heldAwakeLabel = activity.findViewById(R.id.tv_held_awake_info);
        heldAwakeValueView = activity.findViewById(R.id.tv_held_awake_info_value);
        heldAwakeDescView = activity.findViewById(R.id.tv_held_awake_info_des);
    }

    /**
     * Has the click-listener signature so it can be passed as a method reference; the clicked view
     * is not used.
     */
    private void onCloseClick(View view) {
        hide();
    }

    /**
     * Every opening path ends here. It does not check whether the panel is already visible, so
     * calling it again replays the slide-in on the new content.
     */
    private void showAnimated() {
        // Resets the scroll so a long earlier item does not leave the new one opened partway down.
        scrollView.smoothScrollTo(0, 0);
        Animation anim = AnimationUtils.loadAnimation(activity,
                R.anim.slide_from_bottom);
        // Only onAnimationEnd does any work; the other two callbacks are empty because the
        // interface requires them.
        anim.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(
                    android.view.animation.Animation animation) {
                // Clearing the finished animation leaves the view in its plain laid-out state for
                // the next slide-in or fade-out.
                historyView.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(
                    android.view.animation.Animation animation) {
            }

            @Override
            public void onAnimationStart(
                    android.view.animation.Animation animation) {
            }
        });
        // The panel is made visible before the slide starts so the animation has something to
        // draw.
        historyView.setVisibility(View.VISIBLE);
        historyView.startAnimation(anim);
        // Each opening asks for an ad, but maybeLoadNativeAd decides on its own whether enough
        // time has passed.
        maybeLoadNativeAd();
    }

    /**
     * Fills the rows for a charging record: the normal row gets the level gained, the healthy row
     * the charging rate, and the over and held-awake rows are blanked because charging puts
     * nothing there. Item 14 covers the whole session, 15 the screen-on part and 16 the screen-off
     * part; any other type only resets the labels and rows and leaves the header from the previous
     * item.
     */
    private void showChargingInfo(int itemType, ChargeRecord chargeInformationInterval) {
        this.overLabel.setText("");
        this.overValueView.setText("");
        this.overDescView.setText("");
        this.heldAwakeLabel.setText("");
        this.heldAwakeValueView.setText("");
        this.heldAwakeDescView.setText("");

        // Labels are rewritten on every call because showSessionCounts puts state names into the
        // same label views.
        this.normalLabel.setText(String.format("%s:", activity.getString(R.string.charge_quantity)));
        this.healthyLabel.setText(String.format("%s:", activity.getString(R.string.charging_rate)));
        this.healthyDescView.setText(R.string.charging_rate_description);

        // Level gained over the whole record, e.g. levelStart 20 and levelEnd 80 give 60; a
        // negative result means the level fell while plugged in.
        int levelDelta = chargeInformationInterval.levelEnd - chargeInformationInterval.levelStart;
        // This is the part gained with the screen on, shown in case 15: total gain minus the
        // screen-off gain. With a gain of 60 and levelChargedScreenOff 25 it is 35.
        int screenOffLevelUsed = levelDelta - chargeInformationInterval.levelChargedScreenOff;
        switch (itemType) {
            case 14:
                this.iconView.setImageResource(R.drawable.ic_schedule);
                this.titleView.setText(R.string.charge_duration);
                this.valueView.setText(AppUtils.formatDurationHms(chargeInformationInterval.duration));
                this.valueView.setTextColor(ContextCompat.getColor(activity, R.color.color_green));
                this.descView.setText(R.string.charging_time_description);

                // Negative numbers already print their own minus, so only zero and positive values
                // get a plus: 60 reads "+60%", -5 reads "-5%".
                this.normalValueView.setText(String.format(Locale.getDefault(),
                        levelDelta < 0 ? "%d%%" : "+%d%%",
                        levelDelta));
                // The colour follows the same sign test, discharging colour for a drop and green
                // otherwise, so text and colour agree.
                this.normalValueView.setTextColor(
                        ContextCompat.getColor(
                                activity,
                                levelDelta < 0 ? R.color.color_prb_battery_discharging : R.color.color_green
                        )
                );
                this.normalDescView.setText(R.string.charging_quantity_description);

                // The hourly rate comes from AppUtils.speedPerHour with the same level change and
                // the record's duration; its sign then picks prefix and colour just as for the
                // level.
                double chargingRatePerHour = AppUtils.speedPerHour(levelDelta, chargeInformationInterval.duration);
                // "%.1f" rounds to one decimal and follows the default locale, so a rate of 12.34
                // reads "+12.3% /h", with a comma as decimal separator in locales that use one.
                this.healthyValueView.setText(String.format(Locale.getDefault(),
                        chargingRatePerHour < 0.0 ? "%.1f%% /h" : "+%.1f%% /h",
                        chargingRatePerHour));
                this.healthyValueView.setTextColor(
                        ContextCompat.getColor(
                                activity,
                                chargingRatePerHour < 0.0 ? R.color.color_prb_battery_discharging : R.color.color_green
                        )
                );
                break;

            case 15:
                this.iconView.setImageResource(R.drawable.ic_light_mode);
                this.titleView.setText(R.string.screen_on);
                // Screen-on time is the whole duration less the screen-off time, e.g. 3,600,000
                // minus 1,200,000 gives 2,400,000 in the same unit.
                long screenOnDuration = chargeInformationInterval.duration - chargeInformationInterval.timeScreenOff;
                this.valueView.setText(AppUtils.formatDurationHms(screenOnDuration));
                this.valueView.setTextColor(ContextCompat.getColor(activity, R.color.color_green));
                this.descView.setText(R.string.charging_screen_on_description);

                this.normalValueView.setText(String.format(Locale.getDefault(),
                        screenOffLevelUsed < 0 ? "%d%%" : "+%d%%",
                        screenOffLevelUsed));
                this.normalValueView.setTextColor(
                        ContextCompat.getColor(
                                activity,
                                screenOffLevelUsed < 0 ? R.color.color_prb_battery_discharging : R.color.color_green
                        )
                );
                this.normalDescView.setText(R.string.charging_quantity_screen_on_description);

                // Pairs the screen-on level change with the screen-on time, so both values of case
                // 15 describe the same slice of the session.
                double screenOnChargingRatePerHour = AppUtils.speedPerHour(screenOffLevelUsed, screenOnDuration);
                this.healthyValueView.setText(String.format(Locale.getDefault(),
                        screenOnChargingRatePerHour < 0.0 ? "%.1f%% /h" : "+%.1f%% /h",
                        screenOnChargingRatePerHour));
                this.healthyValueView.setTextColor(
                        ContextCompat.getColor(
                                activity,
                                screenOnChargingRatePerHour < 0.0 ? R.color.color_prb_battery_discharging : R.color.color_green
                        )
                );
                break;
            case 16:
                this.iconView.setImageResource(R.drawable.ic_dark_mode);
                this.titleView.setText(R.string.screen_off);
                this.valueView.setText(AppUtils.formatDurationHms(chargeInformationInterval.timeScreenOff));
                this.valueView.setTextColor(ContextCompat.getColor(activity, R.color.color_green));
                this.descView.setText(R.string.charging_screen_off_description);

                // Case 16 reads the screen-off gain straight from the record instead of deriving
                // it.
                this.normalValueView.setText(String.format(Locale.getDefault(),
                        chargeInformationInterval.levelChargedScreenOff < 0 ? "%d%%" : "+%d%%",
                        chargeInformationInterval.levelChargedScreenOff));
                this.normalValueView.setTextColor(
                        ContextCompat.getColor(
                                activity,
                                chargeInformationInterval.levelChargedScreenOff < 0 ? R.color.color_prb_battery_discharging : R.color.color_green
                        )
                );
                this.normalDescView.setText(R.string.charging_quantity_screen_off_description);

                // Same rate rule applied to the screen-off slice: levelChargedScreenOff over
                // timeScreenOff.
                double screenOffChargingRatePerHour = AppUtils.speedPerHour(chargeInformationInterval.levelChargedScreenOff, chargeInformationInterval.timeScreenOff);
                this.healthyValueView.setText(String.format(Locale.getDefault(),
                        screenOffChargingRatePerHour < 0.0 ? "%.1f%% /h" : "+%.1f%% /h",
                        screenOffChargingRatePerHour));
                this.healthyValueView.setTextColor(
                        ContextCompat.getColor(
                                activity,
                                screenOffChargingRatePerHour < 0.0 ? R.color.color_prb_battery_discharging : R.color.color_green
                        )
                );
                break;
        }
    }

    /**
     * Fills the rows for a discharge record from the discharging* fields. Item 14 is the whole
     * discharge, 15 the screen-on part and 16 the screen-off part, the only one that also fills
     * the over and held-awake rows with deep-sleep and held-awake times. All values use the
     * discharging colour whatever their sign; any other item type only resets labels and rows.
     */
    private void showDischargingInfo(int itemType, ChargeRecord chargeInformationInterval) {
        this.overLabel.setText("");
        this.overValueView.setText("");
        this.overDescView.setText("");
        this.heldAwakeLabel.setText("");
        this.heldAwakeValueView.setText("");
        this.heldAwakeDescView.setText("");

        this.normalLabel.setText(String.format("%s:", activity.getString(R.string.used)));
        this.healthyLabel.setText(String.format("%s:", activity.getString(R.string.discharging_rate)));
        this.healthyDescView.setText(R.string.discharging_rate_description);

        // Used amount is start minus end, so a fall from 90 to 40 gives 50.
        int usedLevelDelta = chargeInformationInterval.dischargingLevelStart - chargeInformationInterval.dischargingLevelEnd;
        // Total used less the screen-off use, the screen-on part shown in case 15: 50 minus 20
        // gives 30.
        int screenOffUsedLevelDelta = usedLevelDelta - chargeInformationInterval.dischargingLevelUsedScreenOff;

        switch (itemType) {
            case 14:
                this.iconView.setImageResource(R.drawable.ic_schedule);
                this.titleView.setText(R.string.total_time);
                this.valueView.setText(AppUtils.formatDurationHms(chargeInformationInterval.dischargingTotalTime));
                this.valueView.setTextColor(ContextCompat.getColor(activity, R.color.color_prb_battery_discharging));
                this.descView.setText(R.string.discharging_time_description);

                // Here the minus is added to non-negative values, so 50 reads "-50%"; a negative
                // value prints with its own single minus, e.g. -3 reads "-3%".
                this.normalValueView.setText(String.format(Locale.getDefault(),
                        usedLevelDelta < 0 ? "%d%%" : "-%d%%",
                        usedLevelDelta));
                this.normalValueView.setTextColor(
                        ContextCompat.getColor(
                                activity,
                                R.color.color_prb_battery_discharging
                        )
                );
                this.normalDescView.setText(R.string.discharging_quantity_description);

                // Drain rate over the whole discharge time, with the same minus rule as the used
                // amount, so a rate of 8.26 reads "-8.3% /h".
                double drainRatePerHour = AppUtils.speedPerHour(usedLevelDelta, chargeInformationInterval.dischargingTotalTime);
                this.healthyValueView.setText(String.format(Locale.getDefault(),
                        drainRatePerHour < 0.0 ? "%.1f%% /h" : "-%.1f%% /h",
                        drainRatePerHour));
                this.healthyValueView.setTextColor(
                        ContextCompat.getColor(
                                activity,
                                R.color.color_prb_battery_discharging
                        )
                );
                break;

            case 15:
                this.iconView.setImageResource(R.drawable.ic_light_mode);
                this.titleView.setText(R.string.screen_on);
                // Screen-on time is the total discharge time less the screen-off time.
                long screenOnDuration = chargeInformationInterval.dischargingTotalTime - chargeInformationInterval.dischargingTimeScreenOff;
                this.valueView.setText(AppUtils.formatDurationHms(screenOnDuration));
                this.valueView.setTextColor(ContextCompat.getColor(activity, R.color.color_prb_battery_discharging));
                this.descView.setText(R.string.discharging_screen_on_description);

                this.normalValueView.setText(String.format(Locale.getDefault(),
                        screenOffUsedLevelDelta < 0 ? "%d%%" : "-%d%%",
                        screenOffUsedLevelDelta));
                this.normalValueView.setTextColor(
                        ContextCompat.getColor(
                                activity,
                                R.color.color_prb_battery_discharging
                        )
                );
                this.normalDescView.setText(R.string.discharging_quantity_screen_on_description);

                // Screen-on drain pairs the screen-on used amount with the screen-on time.
                double screenOnDrainRatePerHour = AppUtils.speedPerHour(screenOffUsedLevelDelta, screenOnDuration);
                this.healthyValueView.setText(String.format(Locale.getDefault(),
                        screenOnDrainRatePerHour < 0.0 ? "%.1f%% /h" : "-%.1f%% /h",
                        screenOnDrainRatePerHour));
                this.healthyValueView.setTextColor(
                        ContextCompat.getColor(
                                activity,
                                R.color.color_prb_battery_discharging
                        )
                );
                break;
            case 16:
                this.iconView.setImageResource(R.drawable.ic_dark_mode);
                this.titleView.setText(R.string.screen_off);
                this.valueView.setText(AppUtils.formatDurationHms(chargeInformationInterval.dischargingTimeScreenOff));
                this.valueView.setTextColor(ContextCompat.getColor(activity, R.color.color_prb_battery_discharging));
                this.descView.setText(R.string.discharging_screen_off_description);

                this.normalValueView.setText(String.format(Locale.getDefault(),
                        chargeInformationInterval.dischargingLevelUsedScreenOff < 0 ? "%d%%" : "-%d%%",
                        chargeInformationInterval.dischargingLevelUsedScreenOff));
                this.normalValueView.setTextColor(
                        ContextCompat.getColor(
                                activity,
                                R.color.color_prb_battery_discharging
                        )
                );
                this.normalDescView.setText(R.string.discharging_quantity_screen_off_description);

                // Screen-off drain from the record's screen-off use and screen-off time.
                double screenOffDrainRatePerHour = AppUtils.speedPerHour(chargeInformationInterval.dischargingLevelUsedScreenOff, chargeInformationInterval.dischargingTimeScreenOff);
                this.healthyValueView.setText(String.format(Locale.getDefault(),
                        screenOffDrainRatePerHour < 0.0 ? "%.1f%% /h" : "-%.1f%% /h",
                        screenOffDrainRatePerHour));
                this.healthyValueView.setTextColor(
                        ContextCompat.getColor(
                                activity,
                                R.color.color_prb_battery_discharging
                        )
                );

                // idleTimeTotal is in milliseconds: it is cut to whole seconds, then split into
                // hours, minutes and seconds. 5,025,000 ms gives 5025 s, which prints 01:23:45;
                // hours are not wrapped at 24, so long spans print larger hour counts.
                String deepSleepFormatted = String.format(Locale.getDefault(), "%02d:%02d:%02d",
                        (int) (chargeInformationInterval.idleTimeTotal / 1000) / 3600,
                        ((int) (chargeInformationInterval.idleTimeTotal / 1000) % 3600) / 60,
                        (int) (chargeInformationInterval.idleTimeTotal / 1000) % 60);
                // Held-awake time is the screen-off time not spent in deep sleep: 7,200,000 minus
                // 5,025,000 ms leaves 2175 s, printed as 00:36:15.
                String heldAwakeFormatted = String.format(Locale.getDefault(), "%02d:%02d:%02d",
                        (int) ((chargeInformationInterval.dischargingTimeScreenOff - chargeInformationInterval.idleTimeTotal) / 1000) / 3600,
                        ((int) ((chargeInformationInterval.dischargingTimeScreenOff - chargeInformationInterval.idleTimeTotal) / 1000) % 3600) / 60,
                        (int) (((chargeInformationInterval.dischargingTimeScreenOff - chargeInformationInterval.idleTimeTotal) / 1000)) % 60);

                // Only case 16 relabels the over and held-awake rows; the other cases leave them
                // blank from the reset at the top.
                this.overLabel.setText(String.format("%s:", activity.getString(R.string.deep_sleep)));
                this.overValueView.setText(deepSleepFormatted);
                this.overValueView.setTextColor(
                        ContextCompat.getColor(
                                activity,
                                R.color.color_prb_battery_discharging
                        )
                );
                this.overDescView.setText(R.string.deep_sleep_description);

                this.heldAwakeLabel.setText(String.format("%s:", activity.getString(R.string.held_awake)));
                this.heldAwakeValueView.setText(heldAwakeFormatted);
                this.heldAwakeValueView.setTextColor(
                        ContextCompat.getColor(
                                activity,
                                R.color.color_prb_battery_discharging
                        )
                );
                this.heldAwakeDescView.setText(R.string.Held_awake_description);
                break;
        }
    }

    /**
     * String-based discharge view reached from showHistoryInfo; the caller supplies formatted
     * times and percent/rate pairs. Here 13 is the total, 14 screen-on and 15 screen-off, one
     * lower than in showDischargingInfo. totalPct and totalSpeed go to case 13, totalSleepPercent
     * and sleepSpeed to case 14, percent and stateSpeed to case 15.
     */
    private void showDischargingStrings(int itemType, String totalTime, String screenOnTime, String screenOffTime, int totalPct, double totalSpeed, int percent, double stateSpeed, int totalSleepPercent, double sleepSpeed, long totalTimeMillis, long deepSleepTime) {
        this.overLabel.setText("");
        this.overValueView.setText("");
        this.overDescView.setText("");
        this.heldAwakeLabel.setText("");
        this.heldAwakeValueView.setText("");
        this.heldAwakeDescView.setText("");

        this.normalLabel.setText(String.format("%s:", this.activity.getString(R.string.used)));
        this.healthyLabel.setText(String.format("%s:", this.activity.getString(R.string.discharging_rate)));
        this.healthyDescView.setText(R.string.discharging_rate_description);
        // All strings are built before the switch, even those the chosen case does not show; the
        // sign rule matches showDischargingInfo, so 50 reads "-50%".
        String usedPercent = String.format(Locale.getDefault(), totalPct < 0 ? "%d%%" : "-%d%%", Integer.valueOf(totalPct));
        String usedSpeed = String.format(Locale.getDefault(), totalSpeed < 0.0d ? "%.1f%% /h" : "-%.1f%% /h", Double.valueOf(totalSpeed));
        String stateUsedPercent = String.format(Locale.getDefault(), percent < 0 ? "%d%%" : "-%d%%", Integer.valueOf(percent));
        String stateUsedSpeed = String.format(Locale.getDefault(), stateSpeed < 0.0d ? "%.1f%% /h" : "-%.1f%% /h", Double.valueOf(stateSpeed));
        String sleepUsedPercent = String.format(Locale.getDefault(), totalSleepPercent < 0 ? "%d%%" : "-%d%%", Integer.valueOf(totalSleepPercent));
        String sleepUsedSpeed = String.format(Locale.getDefault(), sleepSpeed < 0.0d ? "%.1f%% /h" : "-%.1f%% /h", Double.valueOf(sleepSpeed));
        // Same hours:minutes:seconds split as in showDischargingInfo: 5,025,000 ms prints
        // 01:23:45.
        String deepSleepString = String.format(Locale.getDefault(), "%02d:%02d:%02d", Integer.valueOf((int) (deepSleepTime / 1000) / 3600), Integer.valueOf(((int) (deepSleepTime / 1000) % 3600) / 60), Integer.valueOf((int) (deepSleepTime / 1000) % 60));
        // Held-awake is totalTimeMillis less deepSleepTime, split the same way; 7,200,000 and
        // 5,025,000 ms print 00:36:15.
        String heldAwakeString = String.format(Locale.getDefault(), "%02d:%02d:%02d", Integer.valueOf((int) ((totalTimeMillis - deepSleepTime) / 1000) / 3600), Integer.valueOf(((int) ((totalTimeMillis - deepSleepTime) / 1000) % 3600) / 60), Integer.valueOf(((int) ((totalTimeMillis - deepSleepTime) / 1000)) % 60));
        // Cases 13 and 14 return at once and 15 is last, so only one case runs; any other item
        // type leaves the header as the previous view set it.
        switch (itemType) {

            case 13:
                this.iconView.setImageResource(R.drawable.ic_timer);
                this.titleView.setText(R.string.total_time);
                this.valueView.setText(totalTime);
                this.valueView.setTextColor(ContextCompat.getColor(this.activity, R.color.color_prb_battery_discharging));

                this.descView.setText(R.string.discharging_time_description);
                this.normalValueView.setText(usedPercent);
                this.normalValueView.setTextColor(ContextCompat.getColor(this.activity, R.color.color_prb_battery_discharging));
                this.normalDescView.setText(R.string.discharging_quantity_description);

                this.healthyValueView.setText(usedSpeed);
                this.healthyValueView.setTextColor(ContextCompat.getColor(this.activity, R.color.color_prb_battery_discharging));
                return;
            case 14:
                this.iconView.setImageResource(R.drawable.ic_light_mode);
                this.titleView.setText(R.string.screen_on);
                this.valueView.setText(screenOnTime);
                this.valueView.setTextColor(ContextCompat.getColor(this.activity, R.color.color_prb_battery_discharging));

                this.descView.setText(R.string.discharging_screen_on_description);
                this.normalValueView.setText(sleepUsedPercent);
                this.normalValueView.setTextColor(ContextCompat.getColor(this.activity, R.color.color_prb_battery_discharging));
                this.normalDescView.setText(R.string.discharging_quantity_screen_on_description);

                this.healthyValueView.setText(sleepUsedSpeed);
                this.healthyValueView.setTextColor(ContextCompat.getColor(this.activity, R.color.color_prb_battery_discharging));
                return;
            case 15:
                this.iconView.setImageResource(R.drawable.ic_dark_mode);
                this.titleView.setText(R.string.screen_off);
                this.valueView.setText(screenOffTime);
                this.valueView.setTextColor(ContextCompat.getColor(this.activity, R.color.color_prb_battery_discharging));

                this.descView.setText(R.string.discharging_screen_off_description);
                this.normalValueView.setText(stateUsedPercent);
                this.normalValueView.setTextColor(ContextCompat.getColor(this.activity, R.color.color_prb_battery_discharging));
                this.normalDescView.setText(R.string.discharging_quantity_screen_off_description);

                this.healthyValueView.setText(stateUsedSpeed);
                this.healthyValueView.setTextColor(ContextCompat.getColor(this.activity, R.color.color_prb_battery_discharging));

                // Only the screen-off case fills the deep-sleep and held-awake rows.
                this.overLabel.setText(String.format("%s:", this.activity.getString(R.string.deep_sleep)));
                this.overValueView.setText(deepSleepString);
                this.overValueView.setTextColor(ContextCompat.getColor(this.activity, R.color.color_prb_battery_discharging));
                this.overDescView.setText(R.string.deep_sleep_description);

                this.heldAwakeLabel.setText(String.format("%s:", this.activity.getString(R.string.held_awake)));
                this.heldAwakeValueView.setText(heldAwakeString);
                this.heldAwakeValueView.setTextColor(ContextCompat.getColor(this.activity, R.color.color_prb_battery_discharging));
                this.heldAwakeDescView.setText(R.string.Held_awake_description);
        }
    }

    /**
     * Closes the panel only if it is showing: tells the listener first, then sets it GONE and
     * attaches the fade-out. Returns true when it closed the panel and false when there was
     * nothing to close, so a caller can tell whether the call did anything.
     */
    public boolean hide() {
        if (this.historyView.getVisibility() == View.VISIBLE) {
            if (this.listener != null) {
                this.listener.onComplete();
            }
            Animation animOut = AnimationUtils.loadAnimation(this.activity, R.anim.anim_fade_out_300);
            animOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    historyView.clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            this.historyView.setVisibility(View.GONE);
            this.historyView.startAnimation(animOut);
            return true;
        }
        return false;
    }

    /**
     * Values get the bold style and titles, labels and descriptions the regular one; the
     * constructor runs it once, and being public it can be run again.
     */
    public void applyTextStyles() {
        this.textStyler.applyProductSansRegular(this.titleView);
        this.textStyler.applyProductSansBold(this.valueView);
        this.textStyler.applyProductSansRegular(this.descView);
        this.textStyler.applyProductSansRegular(this.normalLabel);
        this.textStyler.applyProductSansBold(this.normalValueView);
        this.textStyler.applyProductSansRegular(this.normalDescView);
        this.textStyler.applyProductSansRegular(this.healthyLabel);
        this.textStyler.applyProductSansBold(this.healthyValueView);
        this.textStyler.applyProductSansRegular(this.healthyDescView);
        this.textStyler.applyProductSansRegular(this.overLabel);
        this.textStyler.applyProductSansBold(this.overValueView);
        this.textStyler.applyProductSansRegular(this.overDescView);
        this.textStyler.applyProductSansRegular(this.heldAwakeLabel);
        this.textStyler.applyProductSansBold(this.heldAwakeValueView);
        this.textStyler.applyProductSansRegular(this.heldAwakeDescView);
    }

    /**
     * Throttles native ad requests: the remote config value "time_reload_native" is in seconds, so
     * 30 becomes 30,000 ms, and a request goes out only when more than that has passed since
     * lastAdTime and AppUtils.shouldShowPermissionPrompt returns false.
     */
    public void maybeLoadNativeAd() {
        long now = System.currentTimeMillis();
        // FirebaseRemoteConfig returns 0 for a long key it has no value for, and then any later
        // millisecond allows a new request.
        long interval = FirebaseRemoteConfig.getInstance().getLong("time_reload_native") * 1000L;
        if (now - this.lastAdTime <= interval || AppUtils.shouldShowPermissionPrompt(activity)) {
            return;
        }
        // The time is stored before the request, so the throttle counts from the attempt whether
        // or not an ad arrives.
        this.lastAdTime = System.currentTimeMillis();
        AdmobManager.getInstance().loadNativeInView(3, this.activity, "SubViewInfoDetail", this.activity.findViewById(R.id.card_native_ad_3), 0);
    }

    public void setListener(Callback callback) {
        this.listener = callback;
    }

    /**
     * A positive count selects showChargingStrings, zero or less showDischargingStrings. The pct
     * and speed pairs pass on in order, and in both fillers the normal pair is the whole session,
     * the healthy pair the screen-off part and the over pair the screen-on part. totalTimeMillis
     * and deepSleepTime reach only the discharge path. With animate false only the contents
     * change, and row visibility is left as it was.
     */
    public void showHistoryInfo(boolean animate, int itemType, int count, String totalTime, String screenOnTime, String screenOffTime, int normalPct, double normalSpeed, int healthyPct, double healthySpeed, int overPct, double overSpeed, long totalTimeMillis, long deepSleepTime) {
        if (count > 0) {
            showChargingStrings(itemType, totalTime, screenOnTime, screenOffTime, normalPct, normalSpeed, healthyPct, healthySpeed, overPct, overSpeed);
        } else {
            showDischargingStrings(itemType, totalTime, screenOnTime, screenOffTime, normalPct, normalSpeed, healthyPct, healthySpeed, overPct, overSpeed, totalTimeMillis, deepSleepTime);
        }
        if (animate) {
            showAnimated();
        }
    }

    /**
     * A duration above zero marks a charging record. Zero or a negative value is treated as
     * a discharge record, using the discharging* fields. This method does not open the panel itself.
     */
    public void showBatteryInfo(int itemType, ChargeRecord record) {
        if (record.duration > 0) {
            showChargingInfo(itemType, record);
        } else {
            showDischargingInfo(itemType, record);
        }
    }

    /**
     * Header-only message: hides the rows, and iniValue goes straight to setTextColor, so it must
     * be a resolved colour value rather than a colour resource id; titleRes and des are string
     * resource ids.
     */
    public void showMessage(int iconRes, int titleRes, String value, int iniValue, int des) {
        this.chargerCountView.setVisibility(View.GONE);
        this.iconView.setImageResource(iconRes);
        this.titleView.setText(titleRes);
        this.valueView.setText(value);
        this.valueView.setTextColor(iniValue);
        this.descView.setText(des);
        showAnimated();
    }

    /**
     * Fills the panel for one status item and always opens it. 13 shows the charger type from
     * record.mode and 12 the charge status from record.status, both without rows; 14 to 16 show
     * the rows and hand the record to showBatteryInfo. Any other type only hides the rows and
     * opens with the previous header.
     */
    public void showStatusInfo(int itemType, ChargeRecord record) {
        this.chargerCountView.setVisibility(View.GONE);
        switch (itemType) {

            case 13:
                this.titleView.setText(R.string.charger_type);
                // Modes 1, 2, 4 and 8 map to AC, USB, wireless and dock; any other value, 0
                // included, shows the no-charger text with a power icon.
                switch (record.mode) {
                    case 1:
                        this.valueView.setText("AC");
                        this.iconView.setImageResource(R.drawable.ic_electrical_services);
                        break;
                    case 2:
                        this.valueView.setText("USB");
                        this.iconView.setImageResource(R.drawable.ic_usb);
                        break;
                    case 4:
                        this.valueView.setText("WIRELESS");
                        this.iconView.setImageResource(R.drawable.ic_lightning_stand);
                        break;
                    case 8:
                        this.valueView.setText("DOCK");
                        this.iconView.setImageResource(R.drawable.ic_dock);
                        break;
                    default:
                        this.valueView.setText(R.string.no_charger_record);
                        this.iconView.setImageResource(R.drawable.ic_settings_power);
                        break;
                }
                this.valueView.setTextColor(ContextCompat.getColor(this.activity, R.color.color_green));
                this.descView.setText(R.string.charging_status_description);
                break;
            case 12:
                this.titleView.setText(R.string.charging_status);
                // Status 0 is healthy, 1 normal and 2 overcharged, the only one in the over
                // colour; any other value shows the no-record text as both value and description.
                switch (record.status) {
                    case 0:
                        this.valueView.setText(R.string.charge_record_healthy);
                        this.valueView.setTextColor(ContextCompat.getColor(this.activity, R.color.color_green));
                        this.iconView.setImageResource(R.drawable.ic_mood);
                        this.descView.setText(R.string.state_healthy_description);
                        break;
                    case 1:
                        this.valueView.setText(R.string.charge_record_normal);
                        this.valueView.setTextColor(ContextCompat.getColor(this.activity, R.color.color_green));
                        this.iconView.setImageResource(R.drawable.ic_sentiment_neutral);
                        this.descView.setText(R.string.state_normal_description);
                        break;
                    case 2:
                        this.valueView.setText(R.string.charge_record_overcharged);
                        this.valueView.setTextColor(ContextCompat.getColor(this.activity, R.color.color_battery_charge_over));
                        this.iconView.setImageResource(R.drawable.ic_sentiment_very_dissatisfied);
                        this.descView.setText(R.string.state_overcharged_description);
                        break;
                    default:
                        this.valueView.setText(R.string.no_charger_record);
                        this.valueView.setTextColor(ContextCompat.getColor(this.activity, R.color.color_green));
                        this.iconView.setImageResource(R.drawable.ic_sentiment_worried);
                        this.descView.setText(R.string.no_charger_record);
                        break;
                }
                break;
            case 14:
            case 15:
            case 16:
                // Rows are shown before delegating because showBatteryInfo fills them but never
                // changes their visibility.
                this.chargerCountView.setVisibility(View.VISIBLE);
                showBatteryInfo(itemType, record);
                break;
        }
        showAnimated();
    }

    /**
     * Changes only icon and description, so title and value still show what the previous view put
     * there.
     */
    public void showIconMessage(int icon, int description) {
        this.chargerCountView.setVisibility(View.GONE);
        this.iconView.setImageResource(icon);
        this.descView.setText(description);
        showAnimated();
    }

    /**
     * Fills the rows with session counts and shows their sum in the header, e.g. 3 normal, 5
     * healthy and 1 overcharged give 9. Labels are set again here because the battery views
     * relabel the same rows.
     */
    public void showSessionCounts(int normalCount, int healthyCount, int overCount) {
        this.chargerCountView.setVisibility(View.VISIBLE);
        this.iconView.setImageResource(R.drawable.ic_charger);
        this.titleView.setText(R.string.session_count);
        this.valueView.setText(String.format(Locale.getDefault(), "%d", Integer.valueOf(normalCount + healthyCount + overCount)));
        this.valueView.setTextColor(ContextCompat.getColor(this.activity, R.color.color_green));
        this.descView.setText(R.string.session_count_description);

        this.normalValueView.setText(String.format(Locale.getDefault(), "%d", normalCount));
        this.normalValueView.setTextColor(ContextCompat.getColor(this.activity, R.color.color_battery_charge_normal));
        this.normalLabel.setText(String.format("%s:", this.activity.getString(R.string.charge_record_normal)));
        this.normalDescView.setText(R.string.state_normal_description);

        this.healthyValueView.setText(String.format(Locale.getDefault(), "%d", healthyCount));
        this.healthyValueView.setTextColor(ContextCompat.getColor(this.activity, R.color.color_green));
        this.healthyLabel.setText(String.format("%s:", this.activity.getString(R.string.charge_record_healthy)));
        this.healthyDescView.setText(R.string.state_healthy_description);

        this.overValueView.setText(String.format(Locale.getDefault(), "%d", overCount));
        this.overValueView.setTextColor(ContextCompat.getColor(this.activity, R.color.color_battery_charge_over));
        this.overLabel.setText(String.format("%s:", this.activity.getString(R.string.charge_record_overcharged)));
        this.overDescView.setText(R.string.state_overcharged_description);

        // The held-awake row is blanked since there is no fourth count for it.
        this.heldAwakeLabel.setText("");
        this.heldAwakeValueView.setText("");
        this.heldAwakeDescView.setText("");
        showAnimated();
    }

    /**
     * In-place update: unlike the show methods that call showAnimated, this and the three methods
     * below do not open the panel or touch the rows.
     */
    public void showIconAndText(int selectStartIconRes, String s) {
        this.iconView.setImageResource(selectStartIconRes);
        this.valueView.setText(s);
    }

    /**
     * textColor goes straight to setTextColor, so it must be a resolved colour value; des is a
     * string resource id.
     */
    public void showIconTextColor(int iconRes, String value, int textColor, int des) {
        this.iconView.setImageResource(iconRes);
        this.valueView.setText(value);
        this.valueView.setTextColor(textColor);
        this.descView.setText(des);
    }

    /**
     * Replaces only the value text and keeps its current colour.
     */
    public void setValueText(String s) {
        this.valueView.setText(s);
    }

    /**
     * Sets value text and colour together; textColor must be a resolved colour value.
     */
    public void setValueTextColor(String value, int textColor) {
        this.valueView.setText(value);
        this.valueView.setTextColor(textColor);
    }

    /**
     * String-based charge view; it neither opens the panel nor changes row visibility. Here 13 is
     * the whole charge, 14 screen-on with the over pair and 15 screen-off with the healthy pair;
     * the over and held-awake rows are blanked since charging fills neither. Any other item type
     * only resets labels and rows.
     */
    public void showChargingStrings(int itemType, String totalChargeTime, String screenOnChargeTime, String screenOffChargeTime, int chargedPct, double chargedSpeed, int healthyPct, double healthySpeed, int overPct, double overSpeed) {
        this.overLabel.setText("");
        this.overValueView.setText("");
        this.overDescView.setText("");
        this.heldAwakeLabel.setText("");
        this.heldAwakeValueView.setText("");
        this.heldAwakeDescView.setText("");

        this.normalLabel.setText(String.format("%s:", this.activity.getString(R.string.charged)));
        this.healthyLabel.setText(String.format("%s:", this.activity.getString(R.string.charging_rate)));
        this.healthyDescView.setText(R.string.charging_rate_description);
        // A plus is prefixed only when the value is not negative, so 45 reads "+45%" and -5 reads
        // "-5%"; each case picks its colour with the same test.
        String chargedPctStr = String.format(Locale.getDefault(), chargedPct < 0 ? "%d%%" : "+%d%%", Integer.valueOf(chargedPct));
        String chargedSpeedStr = String.format(Locale.getDefault(), chargedSpeed < 0.0d ? "%.1f%% /h" : "+%.1f%% /h", Double.valueOf(chargedSpeed));
        String healthyPctStr = String.format(Locale.getDefault(), healthyPct < 0 ? "%d%%" : "+%d%%", Integer.valueOf(healthyPct));
        String healthySpeedStr = String.format(Locale.getDefault(), healthySpeed < 0.0d ? "%.1f%% /h" : "+%.1f%% /h", Double.valueOf(healthySpeed));
        String overPctStr = String.format(Locale.getDefault(), overPct < 0 ? "%d%%" : "+%d%%", Integer.valueOf(overPct));
        String overSpeedStr = String.format(Locale.getDefault(), overSpeed < 0.0d ? "%.1f%% /h" : "+%.1f%% /h", Double.valueOf(overSpeed));
        switch (itemType) {

            case 13:
                this.iconView.setImageResource(R.drawable.ic_timer);
                this.titleView.setText(R.string.charge_duration);
                this.valueView.setText(totalChargeTime);
                this.valueView.setTextColor(ContextCompat.getColor(this.activity, R.color.color_green));

                this.descView.setText(R.string.charging_time_description);
                this.normalValueView.setText(chargedPctStr);
                this.normalValueView.setTextColor(ContextCompat.getColor(this.activity, chargedPct < 0 ? R.color.color_prb_battery_discharging : R.color.color_green));
                this.normalDescView.setText(R.string.charging_quantity_description);

                this.healthyValueView.setText(chargedSpeedStr);
                this.healthyValueView.setTextColor(ContextCompat.getColor(this.activity, chargedSpeed < 0.0d ? R.color.color_prb_battery_discharging : R.color.color_green));
                return;
            case 14:
                this.iconView.setImageResource(R.drawable.ic_light_mode);
                this.titleView.setText(R.string.screen_on);
                this.valueView.setText(screenOnChargeTime);
                this.valueView.setTextColor(ContextCompat.getColor(this.activity, R.color.color_green));

                this.descView.setText(R.string.charging_screen_on_description);
                this.normalValueView.setText(overPctStr);
                this.normalValueView.setTextColor(ContextCompat.getColor(this.activity, overPct < 0 ? R.color.color_prb_battery_discharging : R.color.color_green));
                this.normalDescView.setText(R.string.charging_quantity_screen_on_description);

                this.healthyValueView.setText(overSpeedStr);
                this.healthyValueView.setTextColor(ContextCompat.getColor(this.activity, overSpeed < 0.0d ? R.color.color_prb_battery_discharging : R.color.color_green));
                return;
            case 15:
                this.iconView.setImageResource(R.drawable.ic_dark_mode);
                this.titleView.setText(R.string.screen_off);
                this.valueView.setText(screenOffChargeTime);
                this.valueView.setTextColor(ContextCompat.getColor(this.activity, R.color.color_green));

                this.descView.setText(R.string.charging_screen_off_description);
                this.normalValueView.setText(healthyPctStr);
                this.normalValueView.setTextColor(ContextCompat.getColor(this.activity, healthyPct < 0 ? R.color.color_prb_battery_discharging : R.color.color_green));
                this.normalDescView.setText(R.string.charging_quantity_screen_off_description);

                this.healthyValueView.setText(healthySpeedStr);
                this.healthyValueView.setTextColor(ContextCompat.getColor(this.activity, healthySpeed < 0.0d ? R.color.color_prb_battery_discharging : R.color.color_green));
                return;
        }
    }

}
