/*
 * Drives a results screen shown after a task finishes: the constructor finds every result card,
 * hides it and wires one shared click handler, and showResults then fades the screen in and
 * reveals cards one at a time on a timed schedule. The mode integer picks which card each step
 * reveals and whether a battery card or a congratulations animation comes first, and only mode 5
 * builds the battery info and history parts. Clicks open other activities through
 * startActivitySafely or pass a home request to the ResultsListener. loadNativeAd must run before
 * showResults for the native ad card to be revealed, and resumeAds, pauseAds and destroyAds
 * forward to the battery info control.
 */
package app.telridex;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.safedk.android.utils.Logger;

import ads.BaseAdActivity;
import ads2.AdmobManager;

import app.bellafen.BatteryDatabase;
import app.batteryhistory.HistoryInfoPanel;
import app.util.AppUtils;
import app.util.FontManager;

import battery.info.BatteryInfoControl;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;
import mirilio.phonecleaner.batterydoctor.fastcharging.activity.ActivityCPUMonitor;
import mirilio.phonecleaner.batterydoctor.fastcharging.activity.ActivityRunningApps;
import mirilio.phonecleaner.batterydoctor.fastcharging.appsmanager.AppsManagerActivity;
import mirilio.phonecleaner.batterydoctor.fastcharging.battery.ActivityBatteryMonitor;
import mirilio.phonecleaner.batterydoctor.fastcharging.clean.ActivityAdvancedCleaning;

public class ResultsPanel {
    private final AppCompatActivity activity;
    /**
     * Picks the card sequence. Values 0 to 5 are handled; any other value reveals no cards in the
     * timed steps but still shows the congratulations view first.
     */
    private final int mode;

    /**
     * Container of the whole results screen, hidden until showResults and hidden again by
     * dismissAll.
     */
    private final View resultsInfo;
    /**
     * Receives the text passed to showResults; outside mode 5 it fades in only after the
     * congratulations slide ends.
     */
    private final TextView doneInfo;
    private final View cleanerCard;
    private final View runningAppCard;
    private final View appManagerCard;
    private final View batteryOptimiseCard;
    private final View cpuMonitorCard;
    private final View homeCard;
    private final View batteryCard;
    private final View congratulationsView;
    private final View nativeAdCard;
    /**
     * Built in every mode at the end of the constructor; showResults calls scheduleShow on it.
     */
    private final IhaCard houseAdCard;

    private BatteryInfoControl batteryInfoControl;
    private HistoryInfoPanel historyPanel;
    /**
     * May stay null, in which case a home click does nothing.
     */
    private ResultsListener resultsListener;
    /**
     * Set only by loadNativeAd and read by showResults to decide whether the native ad card is
     * revealed.
     */
    boolean adRequested = false;

    public interface ResultsListener {
        void onHomeRequested();
    }

    public void setListener(ResultsListener resultsListener) {
        this.resultsListener = resultsListener;
    }

    /**
     * Every lookup uses findViewById on the activity, so its content view must already be set and
     * must contain all these ids; a missing id returns null and the setVisibility or
     * setOnClickListener call that follows throws.
     */
    public ResultsPanel(AppCompatActivity activity, BatteryDatabase batteryDatabase,
                        FontManager fontManager, int mode) {
        this.activity = activity;
        this.mode = mode;

        resultsInfo = activity.findViewById(R.id.sub_view_results_information);
        resultsInfo.setVisibility(View.GONE);

        batteryCard = activity.findViewById(R.id.card_battery_monitor);
        batteryCard.setVisibility(View.GONE);

        doneInfo = (TextView) activity.findViewById(R.id.tv_clean_junk_done_info);

        // One listener serves every button; onButtonClick tells them apart by view id.
        View.OnClickListener clickListener = this::onButtonClick;

        // Each feature has an outer card and an inner button, both sending clicks to the same
        // target. Only the card is hidden, so a timed reveal step can later show it with an
        // animation.
        cleanerCard = activity.findViewById(R.id.btn_results_more_cleaner);
        View cleanerBtn = activity.findViewById(R.id.btn_results_clean);
        cleanerCard.setOnClickListener(clickListener);
        cleanerBtn.setOnClickListener(clickListener);
        cleanerCard.setVisibility(View.GONE);

        runningAppCard = activity.findViewById(R.id.btn_results_more_running_app);
        View runningAppBtn = activity.findViewById(R.id.btn_results_running_app);
        runningAppCard.setOnClickListener(clickListener);
        runningAppBtn.setOnClickListener(clickListener);
        runningAppCard.setVisibility(View.GONE);

        batteryOptimiseCard = activity.findViewById(R.id.btn_results_more_battery_optimise);
        View batteryOptimiseBtn = activity.findViewById(R.id.btn_results_battery_optimise);
        batteryOptimiseCard.setOnClickListener(clickListener);
        batteryOptimiseBtn.setOnClickListener(clickListener);
        batteryOptimiseCard.setVisibility(View.GONE);

        cpuMonitorCard = activity.findViewById(R.id.btn_results_more_cpu_monitor);
        View cpuMonitorBtn = activity.findViewById(R.id.btn_results_cpu_monitor);
        cpuMonitorCard.setOnClickListener(clickListener);
        cpuMonitorBtn.setOnClickListener(clickListener);
        cpuMonitorCard.setVisibility(View.GONE);

        appManagerCard = activity.findViewById(R.id.btn_results_more_apps_manage);
        View appManagerBtn = activity.findViewById(R.id.btn_results_app_manager);
        appManagerCard.setOnClickListener(clickListener);
        appManagerBtn.setOnClickListener(clickListener);
        appManagerCard.setVisibility(View.GONE);

        // The home entry is a single view with no separate inner button.
        homeCard = activity.findViewById(R.id.btn_results_home);
        homeCard.setOnClickListener(clickListener);
        homeCard.setVisibility(View.GONE);

        congratulationsView = activity.findViewById(R.id.view_anim_congratulations);
        congratulationsView.setVisibility(View.GONE);

        nativeAdCard = activity.findViewById(R.id.card_native_ad_5);
        nativeAdCard.setVisibility(View.GONE);

        // Apply fonts to the result texts
        fontManager.applyProductSansRegular((TextView) activity.findViewById(R.id.tv_clean_junk_done_info));

        // Each card follows the same pattern: bold title, regular description, bold button label.
        fontManager.applyProductSansBold((TextView) activity.findViewById(R.id.tv_cleaner_title));
        fontManager.applyProductSansRegular((TextView) activity.findViewById(R.id.tv_cleaner_des));
        fontManager.applyProductSansBold((TextView) activity.findViewById(R.id.tv_results_clean));

        fontManager.applyProductSansBold((TextView) activity.findViewById(R.id.tv_app_manager_title));
        fontManager.applyProductSansRegular((TextView) activity.findViewById(R.id.tv_app_manager_des));
        fontManager.applyProductSansBold((TextView) activity.findViewById(R.id.tv_results_app_manager));

        fontManager.applyProductSansBold((TextView) activity.findViewById(R.id.tv_running_app_title));
        fontManager.applyProductSansRegular((TextView) activity.findViewById(R.id.tv_running_app_des));
        fontManager.applyProductSansBold((TextView) activity.findViewById(R.id.tv_results_running_app));

        fontManager.applyProductSansBold((TextView) activity.findViewById(R.id.tv_battery_optimise_title));
        fontManager.applyProductSansRegular((TextView) activity.findViewById(R.id.tv_battery_optimise_des));
        fontManager.applyProductSansBold((TextView) activity.findViewById(R.id.tv_results_battery_optimise));

        fontManager.applyProductSansBold((TextView) activity.findViewById(R.id.tv_cpu_monitor_title));
        fontManager.applyProductSansRegular((TextView) activity.findViewById(R.id.tv_cpu_monitor_des));
        fontManager.applyProductSansBold((TextView) activity.findViewById(R.id.tv_results_cpu_monitor));

        // Only mode 5 creates batteryInfoControl and historyPanel. In every other mode they stay null,
        // which is why their callers check for null.
        if (this.mode == 5) {
            this.batteryInfoControl = new BatteryInfoControl(activity, batteryDatabase);
            batteryInfoControl.applyTextStyles(fontManager);
            this.historyPanel = new HistoryInfoPanel(activity, fontManager);

            // These battery buttons only receive the listener in mode 5, which is why the nested
            // switch in onButtonClick sees their ids only then.
            View btnBatteryMonitor2 = activity.findViewById(R.id.btn_battery_monitor_2);
            View btnBatteryMonitor3 = activity.findViewById(R.id.btn_battery_monitor_3);
            View btnBatteryMonitor4 = activity.findViewById(R.id.btn_battery_monitor_4);
            View btnBatteryMonitor5 = activity.findViewById(R.id.btn_battery_monitor_5);
            View btnTimeMonitor = activity.findViewById(R.id.btn_time_monitor);

            btnBatteryMonitor2.setOnClickListener(clickListener);
            btnBatteryMonitor3.setOnClickListener(clickListener);
            btnBatteryMonitor4.setOnClickListener(clickListener);
            btnBatteryMonitor5.setOnClickListener(clickListener);
            btnTimeMonitor.setOnClickListener(clickListener);

            View btnBatteryRemaining = activity.findViewById(R.id.btn_battery_remaining);
            btnBatteryRemaining.setOnClickListener(clickListener);
        }

        // Created in every mode, so showResults can call scheduleShow without a null check.
        this.houseAdCard = new IhaCard(activity, fontManager);
    }

    /**
     * First timed step, posted at 300 ms: mode 0 starts with running apps, modes 1 to 5 with the
     * cleaner card, and an unhandled mode shows nothing. Mode 0 therefore never shows the cleaner
     * card.
     */
    private void revealStep1() {
        switch (this.mode) {
            case 0:
                showRunningAppCard();
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                showCleanerCard();
                break;
        }
    }

    /**
     * Posted at 450 ms: modes 0 and 1 show battery optimise, modes 2 to 5 show running apps. Mode
     * 1 therefore never shows running apps.
     */
    private void revealStep2() {
        switch (this.mode) {
            case 0:
            case 1:
                showBatteryOptimiseCard();
                break;
            case 2:
            case 3:
            case 4:
            case 5:
                showRunningAppCard();
                break;
        }
    }

    /**
     * Posted at 600 ms: mode 4 shows battery optimise and the other handled modes show the CPU
     * monitor. For example mode 2 reveals cleaner, running apps, CPU monitor, app manager, home,
     * while mode 4 reveals cleaner, running apps, battery optimise, app manager, home and so has
     * no CPU monitor card.
     */
    private void revealStep3() {
        switch (this.mode) {
            case 0:
            case 1:
            case 2:
            case 3:
                showCpuMonitorCard();
                break;
            case 4:
                showBatteryOptimiseCard();
                break;
            case 5:
                showCpuMonitorCard();
                break;
        }
    }

    /**
     * Posted at 750 ms; every handled mode shows the app manager card here.
     */
    private void revealStep4() {
        switch (this.mode) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                showAppManagerCard();
                break;
        }
    }

    /**
     * Last step, posted at 900 ms; every handled mode ends with the home card.
     */
    private void revealStep5() {
        switch (this.mode) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                showHomeCard();
                break;
        }
    }

    /**
     * Each show helper loads its own instance of the move-up animation, makes the card visible and
     * then starts the animation on it.
     */
    private void showAppManagerCard() {
        Animation moveUpAnim = AnimationUtils.loadAnimation(this.activity, R.anim.anim_move_up_long);
        this.appManagerCard.setVisibility(View.VISIBLE);
        this.appManagerCard.startAnimation(moveUpAnim);
    }

    private void showBatteryOptimiseCard() {
        Animation moveUpAnim = AnimationUtils.loadAnimation(this.activity, R.anim.anim_move_up_long);
        this.batteryOptimiseCard.setVisibility(View.VISIBLE);
        this.batteryOptimiseCard.startAnimation(moveUpAnim);
    }

    private void showCpuMonitorCard() {
        Animation moveUpAnim = AnimationUtils.loadAnimation(this.activity, R.anim.anim_move_up_long);
        this.cpuMonitorCard.setVisibility(View.VISIBLE);
        this.cpuMonitorCard.startAnimation(moveUpAnim);
    }

    private void showRunningAppCard() {
        Animation moveUpAnim = AnimationUtils.loadAnimation(this.activity, R.anim.anim_move_up_long);
        this.runningAppCard.setVisibility(View.VISIBLE);
        this.runningAppCard.startAnimation(moveUpAnim);
    }

    private void showCleanerCard() {
        Animation moveUpAnim = AnimationUtils.loadAnimation(this.activity, R.anim.anim_move_up_long);
        this.cleanerCard.setVisibility(View.VISIBLE);
        this.cleanerCard.startAnimation(moveUpAnim);
    }

    private void showHomeCard() {
        Animation moveUpAnim = AnimationUtils.loadAnimation(this.activity, R.anim.anim_move_up_long);
        this.homeCard.setVisibility(View.VISIBLE);
        this.homeCard.startAnimation(moveUpAnim);
    }

    /**
     * Revealed only through showFirstCard in mode 5.
     */
    private void showBatteryCard() {
        Animation moveUpAnim = AnimationUtils.loadAnimation(this.activity, R.anim.anim_move_up_long);
        this.batteryCard.setVisibility(View.VISIBLE);
        this.batteryCard.startAnimation(moveUpAnim);
    }

    /**
     * Mode 5 leads with the battery card and never shows the congratulations view or the trophy
     * animation; every other mode, handled or not, leads with the congratulations view.
     */
    private void showFirstCard() {
        if (this.mode == 5) {
            showBatteryCard();
        } else {
            showCongratulations();
        }
    }

    /**
     * Called only from showResults, after loadNativeAd has set adRequested.
     */
    private void showNativeAd() {
        Animation moveUpAnim = AnimationUtils.loadAnimation(this.activity, R.anim.anim_move_up_long);
        this.nativeAdCard.setVisibility(View.VISIBLE);
        this.nativeAdCard.startAnimation(moveUpAnim);
    }

    /**
     * The trophy animation and the fade-in of doneInfo wait for the move-up animation to end,
     * through the listener, so they appear only after the congratulations view has slid into
     * place.
     */
    private void showCongratulations() {
        final Animation moveUpAnim = AnimationUtils.loadAnimation(this.activity, R.anim.anim_move_up_long);
        moveUpAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The trophy view is looked up when the slide ends, not in the constructor, and it
                // is shown here only.
                LottieAnimationView lottieAnimationView = (LottieAnimationView) activity.findViewById(R.id.lottie_anim_trophy);
                lottieAnimationView.setVisibility(View.VISIBLE);
                lottieAnimationView.playAnimation();

                Animation fadeInAnim = AnimationUtils.loadAnimation(activity, R.anim.anim_fade_in);
                doneInfo.setVisibility(View.VISIBLE);
                doneInfo.startAnimation(fadeInAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        this.congratulationsView.setVisibility(View.VISIBLE);
        this.congratulationsView.startAnimation(moveUpAnim);
    }

    /**
     * Routes clicks by view id; an outer card and its inner button share a case, so both open the
     * same screen. Each launch first reports the navigation to AdmobManager, countTwoScreens for
     * most targets and countScreenShown for the app manager, and sets EXTRA_IS_CAN_CALL_BACK_HOME
     * to false on the intent.
     */
    private void onButtonClick(View view) {
        Intent nextIntent;
        switch (view.getId()) {
            // Without a listener set, the home click is ignored.
            case R.id.btn_results_home:
                if (this.resultsListener != null) {
                    this.resultsListener.onHomeRequested();
                    return;
                }
                return;
            case R.id.btn_results_clean:
            case R.id.btn_results_more_cleaner:
                AdmobManager.getInstance().countTwoScreens();
                nextIntent = new Intent(activity, ActivityAdvancedCleaning.class);
                nextIntent.putExtra("EXTRA_IS_CAN_CALL_BACK_HOME", false);
                startActivitySafely(activity, nextIntent);
                return;
            case R.id.btn_results_more_running_app:
            case R.id.btn_results_running_app:
                AdmobManager.getInstance().countTwoScreens();
                nextIntent = new Intent(activity, ActivityRunningApps.class);
                nextIntent.putExtra("EXTRA_IS_CAN_CALL_BACK_HOME", false);
                startActivitySafely(activity, nextIntent);
                return;
            case R.id.btn_results_more_battery_optimise:
            case R.id.btn_results_battery_optimise:
                AdmobManager.getInstance().countTwoScreens();
                nextIntent = new Intent(activity, ActivityBatteryMonitor.class);
                nextIntent.putExtra("EXTRA_IS_CAN_CALL_BACK_HOME", false);
                startActivitySafely(activity, nextIntent);
                return;
            case R.id.btn_results_more_cpu_monitor:
            case R.id.btn_results_cpu_monitor:
                AdmobManager.getInstance().countTwoScreens();
                nextIntent = new Intent(activity, ActivityCPUMonitor.class);
                nextIntent.putExtra("EXTRA_IS_CAN_CALL_BACK_HOME", false);
                startActivitySafely(activity, nextIntent);
                return;
            case R.id.btn_results_more_apps_manage:
            case R.id.btn_results_app_manager:
                AdmobManager.getInstance().countScreenShown();
                nextIntent = new Intent(activity, AppsManagerActivity.class);
                nextIntent.putExtra("EXTRA_IS_CAN_CALL_BACK_HOME", false);
                startActivitySafely(activity, nextIntent);
                return;
            // The nested switch holds the mode 5 battery buttons; all of them except the
            // remaining-time button open the same battery monitor screen as battery optimise.
            default:
                switch (view.getId()) {
                    case R.id.btn_battery_monitor_2:
                    case R.id.btn_battery_monitor_3:
                    case R.id.btn_battery_monitor_4:
                    case R.id.btn_battery_monitor_5:
                    case R.id.btn_time_monitor:
                        AdmobManager.getInstance().countTwoScreens();
                        nextIntent = new Intent(activity, ActivityBatteryMonitor.class);
                        nextIntent.putExtra("EXTRA_IS_CAN_CALL_BACK_HOME", false);
                        startActivitySafely(activity, nextIntent);
                        return;
                    case R.id.btn_battery_remaining:
                        // historyPanel is non-null here, because this button only gets the
                        // listener in mode 5, where the timer is created.
                        this.historyPanel.showIconMessage(R.drawable.ic_timer, R.string.time_remaining_description);
                        return;
                    // Ids not listed here, such as views wired elsewhere, are ignored.
                    default:
                        return;
                }
        }
    }

    /**
     * The argument is set on doneInfo as literal text through setText, not looked up as a
     * resource. Timeline from the call: the screen fades in and the first card appears at once,
     * the native ad card may follow at 150 ms, and the five reveal steps follow at 300 to 900 ms,
     * 150 ms apart.
     */
    public void showResults(String stringId) {
        // Hides a native ad card left visible by an earlier call, so it is shown again only if
        // this call posts the reveal.
        if (this.nativeAdCard.getVisibility() == View.VISIBLE) {
            this.nativeAdCard.setVisibility(View.GONE);
        }

        Animation fadeAnim = AnimationUtils.loadAnimation(this.activity, R.anim.anim_fade_in);
        this.resultsInfo.setVisibility(View.VISIBLE);
        this.resultsInfo.startAnimation(fadeAnim);

        ResultsPanel self = this;
        showFirstCard();

        // The no-argument Handler uses the calling thread's Looper, so this must run on a thread
        // that has one, the main thread here, since the posted steps change views.
        Handler handler = new Handler();
        // The ad card is revealed only if loadNativeAd already requested an ad, and the permission
        // check is repeated at show time.
        if (adRequested && !AppUtils.shouldShowPermissionPrompt(this.activity)) {
            handler.postDelayed(() -> self.showNativeAd(), 150);
        }
        handler.postDelayed(() -> self.revealStep1(), 300);
        handler.postDelayed(() -> self.revealStep2(), 450);
        handler.postDelayed(() -> self.revealStep3(), 600);
        handler.postDelayed(() -> self.revealStep4(), 750);
        handler.postDelayed(() -> self.revealStep5(), 900);

        // The text is set at once even though, outside mode 5, doneInfo only becomes visible when
        // the congratulations slide ends.
        this.doneInfo.setText(stringId);
        this.houseAdCard.scheduleShow();
    }

    /**
     * Hides the results view, so a message shown next does not stack on an earlier one.
     */
    public void dismissAll() {
        // Clears a fade still running from showResults before hiding; delayed reveal steps already
        // posted by showResults are not removed here.
        this.resultsInfo.clearAnimation();
        this.resultsInfo.setVisibility(View.GONE);
    }

    /**
     * Returns false outside mode 5, where historyPanel is null. In mode 5 the result is whatever
     * historyPanel.hide() returns, so the call also runs hide and is not a pure query.
     */
    public boolean isRemainingTimerActive() {
        return historyPanel != null && historyPanel.hide();
    }

    public void loadNativeAd() {
        // The flag prevents a second load. Slot 5 matches the card_native_ad_5 view that
        // nativeAdCard refers to.
        // AdmobManager keeps its slots on a BaseAdActivity; the older screens that show this panel are not one.
        if (this.activity instanceof BaseAdActivity && !AppUtils.shouldShowPermissionPrompt(this.activity) && !this.adRequested) {
            this.adRequested = true;
            AdmobManager.getInstance().loadNativeInView(5, this.activity, "ResultsInformation", this.activity.findViewById(R.id.card_native_ad_5), 0);
        }
    }

    /**
     * Like pauseAds and destroyAds, this does nothing outside mode 5, where batteryInfoControl is null.
     */
    public void resumeAds() {
        // Any exception from the call is caught and ignored.
        try {
            if (batteryInfoControl != null) {
                batteryInfoControl.registerBatteryReceiver();
            }
        } catch (Exception sAdEx) {
        }
    }

    /**
     * Reverses resumeAds by unregistering the battery receiver, in mode 5 only.
     */
    public void pauseAds() {
        if (batteryInfoControl != null) {
            batteryInfoControl.unregisterBatteryReceiver();
        }
    }

    /**
     * Releases the battery control's handlers; the field itself is kept, so later calls still
     * reach the same object.
     */
    public void destroyAds() {
        if (batteryInfoControl != null) {
            batteryInfoControl.releaseHandlers();
        }
    }

    /**
     * Logs the call, then starts the intent on the given context; a null intent returns after
     * logging without starting anything. onButtonClick passes the panel's activity as the context.
     */
    public static void startActivitySafely(Context anyContext , Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if(intent==null) return;
        anyContext.startActivity(intent);
    }
}
