/*
 * Runs a CPU monitor screen. A scanning animation plays first, then a view appears with the
 * overall usage gauge, per-core current and min/max clocks, a grouped core summary, a 30-point
 * usage line chart, and GPU vendor and renderer strings read through a hidden GL surface. Each
 * onResume calls initDeviceInfo, which reads the static sysfs data and restarts a loop. In that
 * loop, refreshRunnable takes a baseline stat snapshot and posts freqReadTask 360 ms later, which
 * computes usage and reads current clocks before updateCpuViews redraws everything; the loop
 * repeats every 5 seconds. Buttons go through requestAction, which stores pendingAction and then
 * either shows an interstitial or waits 200 ms before showPendingAction opens a panel or the
 * results. pageState (0, 1, 2) tracks scanning, monitor and finished, and handleBack reads it to
 * decide what back does.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import app.telridex.ResultsPanel;

import app.util.AppConstants;
import app.util.AppDialogs;
import app.util.AppUtils;
import app.util.CpuInfo;
import app.util.FontManager;

import app.util3.TimedValue;

import app.bellafen.BatteryDatabase;
import app.bellafen.CpuHistoryStore;

import ads.BaseAdActivity;
import ads2.AdmobManager;
import ads2.AppOpenManager;

import com.airbnb.lottie.LottieAnimationView;
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;
import mirilio.phonecleaner.batterydoctor.fastcharging.SplashScreenActivity;
import mirilio.phonecleaner.batterydoctor.fastcharging.view.CircularProgressBar;

import popup.CpuPanelController;

/**
 * Implements GLSurfaceView.Renderer so that the surface built in initViews hands onSurfaceCreated
 * a live GL context for the vendor and renderer queries; the other two renderer callbacks do
 * nothing.
 */
public class ActivityCPUMonitor extends BaseAdActivity implements GLSurfaceView.Renderer {
    /**
     * Opened in onCreate and closed and nulled in onDestroy. onStart and onStop use it to save the
     * KEY_STATE_UPDATE_CPU_INFO flag just before broadcasting.
     */
    private BatteryDatabase batteryDatabase;
    /**
     * Persisted usage history. initChartView loads it into cpuSamples, and updateCpuLineChart
     * prunes it and then appends every new reading.
     */
    private CpuHistoryStore cpuDataStore;
    private AppDialogs dialogs;
    /**
     * Set in showFullAd and cleared only in showPendingAction; while it is true, handleBack
     * ignores both the back button and system back.
     */
    private boolean isShowingAd;
    /**
     * Results panel. showPendingAction shows it for action 33, its listener sends the user home
     * through backToHome, and onScanningFinished asks it to load a native ad.
     */
    private ResultsPanel cleanerFlow;
    /**
     * Comes from the EXTRA_IS_CAN_CALL_BACK_HOME extra and defaults to true. It decides whether
     * onCreate initialises mobile ads and whether backToHome launches the splash screen before
     * finishing.
     */
    private boolean canCallBackHome = true;
    /**
     * 0 is set in onCreate, 1 when the scanning animation hands over to the monitor view, and 2
     * when the Got it fade ends. handleBack leaves the screen at 2, shows a cancel notice at 1 and
     * does nothing at 0.
     */
    public int pageState = 0;

    private View monitorSubView;
    private View scanningSubView;
    private LottieAnimationView scanningAnimView;
    private TextView scanningText;
    private CircularProgressBar performanceProgressBar;
    private ImageView performanceBgImage;
    private TextView performanceValueText;
    private TextView modelText;
    private TextView coresText;
    private TextView clockRangeText;
    private TextView manufacturerText;
    private TextView archText;
    private TextView archText2;
    private TextView cpu0Text;
    private TextView cpu1Text;
    private TextView cpu2Text;
    private TextView cpu3Text;
    private TextView cpu4Text;
    private TextView cpu5Text;
    private TextView cpu6Text;
    private TextView cpu7Text;
    private View clock2Layout;
    private View clock4Layout;
    private View clock6Layout;
    private View clock8Layout;
    private View dividerClock2;
    private View dividerClock4;
    private View dividerClock6;
    /**
     * Stays 8 until initDeviceInfo reads the real count. It is the divisor of the fallback usage
     * average and picks which clock rows showClockLayouts reveals.
     */
    private int coreCount = 8;
    private View detailClock2Layout;
    private View detailClock4Layout;
    private View detailClock6Layout;
    private View detailClock8Layout;

    private TextView cpu0PerformanceText;
    private TextView cpu0ClockText;
    private TextView cpu0ArchText;
    private RoundCornerProgressBar cpu0ProgressBar;
    private TextView cpu0MinValueText;
    private TextView cpu0MaxValueText;
    private TextView cpu1PerformanceText;
    private TextView cpu1ClockText;
    private TextView cpu1ArchText;
    private RoundCornerProgressBar cpu1ProgressBar;
    private TextView cpu1MinValueText;
    private TextView cpu1MaxValueText;
    private TextView cpu2PerformanceText;
    private TextView cpu2ClockText;
    private TextView cpu2ArchText;
    private RoundCornerProgressBar cpu2ProgressBar;
    private TextView cpu2MinValueText;
    private TextView cpu2MaxValueText;
    private TextView cpu3PerformanceText;
    private TextView cpu3ClockText;
    private TextView cpu3ArchText;
    private RoundCornerProgressBar cpu3ProgressBar;
    private TextView cpu3MinValueText;
    private TextView cpu3MaxValueText;
    private TextView cpu4PerformanceText;
    private TextView cpu4ClockText;
    private TextView cpu4ArchText;
    private RoundCornerProgressBar cpu4ProgressBar;
    private TextView cpu4MinValueText;
    private TextView cpu4MaxValueText;
    private TextView cpu5PerformanceText;
    private TextView cpu5ClockText;
    private TextView cpu5ArchText;
    private RoundCornerProgressBar cpu5ProgressBar;
    private TextView cpu5MinValueText;
    private TextView cpu5MaxValueText;
    private TextView cpu6PerformanceText;
    private TextView cpu6ClockText;
    private TextView cpu6ArchText;
    private RoundCornerProgressBar cpu6ProgressBar;
    private TextView cpu6MinValueText;
    private TextView cpu6MaxValueText;
    private TextView cpu7PerformanceText;
    private TextView cpu7ClockText;
    private TextView cpu7ArchText;
    private RoundCornerProgressBar cpu7ProgressBar;
    private TextView cpu7MinValueText;
    private TextView cpu7MaxValueText;

    /**
     * Overwritten on every freqReadTask run from scaling_cur_freq, which the Linux cpufreq
     * interface reports in kHz, and then passed to formatFrequency and computeFreqPercent.
     */
    private int cpu0CurFreq;
    private int cpu1CurFreq;
    private int cpu2CurFreq;
    private int cpu3CurFreq;
    private int cpu4CurFreq;
    private int cpu5CurFreq;
    private int cpu6CurFreq;
    private int cpu7CurFreq;

    /**
     * Per-core names read once per initDeviceInfo from each core's uevent file; they label the
     * detail cards and are the grouping key in buildCoreSummary.
     */
    private String cpu0Uevent;
    private String cpu1Uevent;
    private String cpu2Uevent;
    private String cpu3Uevent;
    private String cpu4Uevent;
    private String cpu5Uevent;
    private String cpu6Uevent;
    private String cpu7Uevent;

    /**
     * Zero means not read yet. updateMinMaxFreq retries every core still at zero on each call, so
     * a failed read is tried again on the next refresh, and a nonzero value is kept for the life
     * of the activity.
     */
    private int cpu0MinFreq = 0;
    private int cpu1MinFreq = 0;
    private int cpu2MinFreq = 0;
    private int cpu3MinFreq = 0;
    private int cpu4MinFreq = 0;
    private int cpu5MinFreq = 0;
    private int cpu6MinFreq = 0;
    private int cpu7MinFreq = 0;

    /**
     * Same lazy rule as the minimums. These values are the denominator for each core's percent in
     * updateCpuViews and the grouping key, together with the name, in buildCoreSummary.
     */
    private int cpu0MaxFreq = 0;
    private int cpu1MaxFreq = 0;
    private int cpu2MaxFreq = 0;
    private int cpu3MaxFreq = 0;
    private int cpu4MaxFreq = 0;
    private int cpu5MaxFreq = 0;
    private int cpu6MaxFreq = 0;
    private int cpu7MaxFreq = 0;

    /**
     * Overall usage from CpuInfo.computeUsage. A negative value counts as no reading, and
     * updateCpuViews then replaces it with the average of the per-core clock percents.
     */
    private float cpuPercent;
    /**
     * Start value of the next gauge animation, so the gauge moves from the previous reading
     * instead of jumping up from zero.
     */
    private float lastPercent = 0.0F;
    /**
     * Created and attached in initViews only to obtain a GL context; applyGlInfo hides it once the
     * strings are on screen.
     */
    private GLSurfaceView glSurface;
    private TextView manufacturerValueText;
    private TextView gpuModelValueText;
    private String glVendor;
    private String glRenderer;
    private FontManager typefaceHelper;
    private CpuPanelController cpuPanelController;
    private Handler delayHandler;
    /**
     * Counts interstitials actually shown. requestAction stops offering ads once it reaches the
     * remote max_count_show_full_sub, and showFullAd passes 0 instead of the remote delay while it
     * is still 0.
     */
    private int fullAdCount = 0;
    /**
     * Last requested action code: 30 or 31 usage panel, 32 clock panel, 33 results, and -1 before
     * any request. It is not reset after running, so while it holds 30 or 31 every refresh pushes
     * live usage into the panel.
     */
    public int pendingAction = -1;
    /**
     * Time of the last accepted tap, used by the 500 ms debounce in onButtonClicked.
     */
    private long lastClickTime;

    View.OnClickListener clickListener = view -> onButtonClicked(view);

    /**
     * onDestroy removes this one instance from delayHandler, which only works because
     * runPendingAction always posts this same instance.
     */
    Runnable pendingActionRunnable = () -> showPendingAction();

    /**
     * Battery temperature in degrees: the broadcast extra is in tenths, so an extra of 315 becomes
     * 31.5.
     */
    public float temperature = 0.0F;

    /**
     * Registered in onStart and unregistered in onStop. BATTERY_CHANGED is a sticky broadcast, so
     * a value arrives right after registration without waiting for a change.
     */
    private final BroadcastReceiver temperatureReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context != null && getApplicationContext() != null) {
                temperature = intent.getIntExtra("temperature", 0) / 10.0F;
            }
        }
    };

    /**
     * Both handlers are created lazily with no looper argument on the main thread. Their posted
     * tasks therefore run on the UI thread, which lets freqReadTask touch views directly.
     */
    private Handler cpuRefreshHandler;
    /**
     * Runs freqReadTask once per cycle, 360 ms after the baseline snapshot that scheduleCpuRefresh
     * takes.
     */
    private Handler freqRefreshHandler;
    /**
     * Baseline stat snapshot taken at the start of each cycle. freqReadTask diffs it against a
     * fresh snapshot, so usage covers roughly the 360 ms between them.
     */
    private String lastCpuStat = "";

    private final Runnable refreshRunnable = () -> scheduleCpuRefresh();

    /**
     * Reads all eight current clocks and then redraws. Any exception skips the redraw for that
     * cycle only, because scheduleCpuRefresh has already queued the next cycle before this task
     * runs.
     */
    private final Runnable freqReadTask = new Runnable() {
        @Override
        public void run() {
            try {
                String snapshot = CpuInfo.readStat();
                // computeUsage compares the baseline with this snapshot; a negative result later
                // triggers the clock-average fallback in updateCpuViews.
                cpuPercent = CpuInfo.computeUsage(lastCpuStat, snapshot);
                cpu0CurFreq = CpuInfo.readFreq(
                    "/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
                cpu1CurFreq = CpuInfo.readFreq(
                    "/sys/devices/system/cpu/cpu1/cpufreq/scaling_cur_freq");
                cpu2CurFreq = CpuInfo.readFreq(
                    "/sys/devices/system/cpu/cpu2/cpufreq/scaling_cur_freq");
                cpu3CurFreq = CpuInfo.readFreq(
                    "/sys/devices/system/cpu/cpu3/cpufreq/scaling_cur_freq");
                cpu4CurFreq = CpuInfo.readFreq(
                    "/sys/devices/system/cpu/cpu4/cpufreq/scaling_cur_freq");
                cpu5CurFreq = CpuInfo.readFreq(
                    "/sys/devices/system/cpu/cpu5/cpufreq/scaling_cur_freq");
                cpu6CurFreq = CpuInfo.readFreq(
                    "/sys/devices/system/cpu/cpu6/cpufreq/scaling_cur_freq");
                cpu7CurFreq = CpuInfo.readFreq(
                    "/sys/devices/system/cpu/cpu7/cpufreq/scaling_cur_freq");

                // Called only after all eight reads, so each redraw uses one consistent set of
                // clocks.
                updateCpuViews();
            } catch (Exception ignored) {
            }
        }
    };

    /**
     * The same list instance is handed to CpuPanelController in onCreate, so the panel sees every
     * sample this activity adds. It grows by one per refresh, and the chart takes only the last
     * 30.
     */
    ArrayList<TimedValue> cpuSamples = new ArrayList<>();
    private LineChart cpuLineChart;
    private LineData cpuLineData;
    private TextView cpuMinText;
    private TextView cpuMaxText;

    /**
     * Drops taps that come less than 500 ms after the last accepted one. For example, with a tap
     * accepted at 1000 ms, a tap at 1300 is ignored and one at 1500 is handled and becomes the new
     * reference. Exceptions from handlers are swallowed.
     */
    private void onButtonClicked(View view) {
        try {
            if (System.currentTimeMillis() - lastClickTime >= 500L) {
                lastClickTime = System.currentTimeMillis();
                switch (view.getId()) {
                    case R.id.btn_back:
                        handleBack(true);
                        break;
                    case R.id.btn_close_information:
                        cpuPanelController.dismissIfShowing();
                        return;
                    case R.id.btn_cpu_chart:
                        requestAction(31);
                        return;
                    case R.id.btn_cpu_clock:
                        requestAction(32);
                        return;
                    case R.id.btn_cpu_percent:
                        requestAction(30);
                        return;
                    case R.id.btn_got_it:
                        onGotIt();
                        return;
                    default:
                        break;
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Runs on the UI thread, posted from onSurfaceCreated. It shows the GL strings and then hides
     * the helper surface.
     */
    private void applyGlInfo() {
        manufacturerValueText.setText(glVendor);
        gpuModelValueText.setText(glRenderer);
        glSurface.setVisibility(View.GONE);
    }

    /**
     * Callback from AdmobManager after the interstitial attempt. A shown ad is counted and the
     * action runs at once; when no ad was shown the action runs after the 200 ms delay. Nothing
     * runs if the activity is finishing or destroyed.
     */
    private void onFullAdClosed(boolean shown) {
        if (!isFinishing() && !isDestroyed()) {
            if (shown) {
                fullAdCount++;
            }
            runPendingAction(!shown);
        }
    }

    // Reads a fresh CPU snapshot shortly, then repeats every 5 seconds
    private void scheduleCpuRefresh() {
        // Any freqReadTask still queued from an earlier cycle is removed before reposting, so a
        // cycle started early never leaves two reads queued.
        if (freqRefreshHandler == null) {
            freqRefreshHandler = new Handler();
        } else {
            freqRefreshHandler.removeCallbacks(freqReadTask);
        }
        // Baseline taken now, on the UI thread; freqReadTask takes the second snapshot.
        lastCpuStat = CpuInfo.readStat();
        freqRefreshHandler.postDelayed(freqReadTask, 360L);
        if (cpuRefreshHandler == null) {
            cpuRefreshHandler = new Handler();
        } else {
            cpuRefreshHandler.removeCallbacks(refreshRunnable);
        }
        // Reposting itself creates the 5 s cycle. Because every run first removes queued copies,
        // at most one refreshRunnable waits at a time.
        cpuRefreshHandler.postDelayed(refreshRunnable, 5000L);
    }

    /**
     * Broadcast sent right after onStart or onStop saves KEY_STATE_UPDATE_CPU_INFO, so a receiver
     * reading the flag sees the new value.
     */
    private void sendUpdateLiveUsageBroadcast() {
        Intent intent = new Intent();
        intent.setAction("SC_BROADCAST_UPDATE_LIVE_USAGE");
        sendBroadcast(intent);
    }

    /**
     * Called from initDeviceInfo and at the end of every updateCpuViews. It fills any min or max
     * still at zero from cpuinfo_min_freq and cpuinfo_max_freq, rewrites all sixteen labels and
     * rebuilds the core summary.
     */
    private void updateMinMaxFreq() {
        if (cpu0MinFreq == 0) {
            cpu0MinFreq = CpuInfo.readFreq("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq");
        }
        if (cpu1MinFreq == 0) {
            cpu1MinFreq = CpuInfo.readFreq("/sys/devices/system/cpu/cpu1/cpufreq/cpuinfo_min_freq");
        }
        if (cpu2MinFreq == 0) {
            cpu2MinFreq = CpuInfo.readFreq("/sys/devices/system/cpu/cpu2/cpufreq/cpuinfo_min_freq");
        }
        if (cpu3MinFreq == 0) {
            cpu3MinFreq = CpuInfo.readFreq("/sys/devices/system/cpu/cpu3/cpufreq/cpuinfo_min_freq");
        }
        if (cpu4MinFreq == 0) {
            cpu4MinFreq = CpuInfo.readFreq("/sys/devices/system/cpu/cpu4/cpufreq/cpuinfo_min_freq");
        }
        if (cpu5MinFreq == 0) {
            cpu5MinFreq = CpuInfo.readFreq("/sys/devices/system/cpu/cpu5/cpufreq/cpuinfo_min_freq");
        }
        if (cpu6MinFreq == 0) {
            cpu6MinFreq = CpuInfo.readFreq("/sys/devices/system/cpu/cpu6/cpufreq/cpuinfo_min_freq");
        }
        if (cpu7MinFreq == 0) {
            cpu7MinFreq = CpuInfo.readFreq("/sys/devices/system/cpu/cpu7/cpufreq/cpuinfo_min_freq");
        }
        if (cpu0MaxFreq == 0) {
            cpu0MaxFreq = CpuInfo.readFreq("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
        }
        if (cpu1MaxFreq == 0) {
            cpu1MaxFreq = CpuInfo.readFreq("/sys/devices/system/cpu/cpu1/cpufreq/cpuinfo_max_freq");
        }
        if (cpu2MaxFreq == 0) {
            cpu2MaxFreq = CpuInfo.readFreq("/sys/devices/system/cpu/cpu2/cpufreq/cpuinfo_max_freq");
        }
        if (cpu3MaxFreq == 0) {
            cpu3MaxFreq = CpuInfo.readFreq("/sys/devices/system/cpu/cpu3/cpufreq/cpuinfo_max_freq");
        }
        if (cpu4MaxFreq == 0) {
            cpu4MaxFreq = CpuInfo.readFreq("/sys/devices/system/cpu/cpu4/cpufreq/cpuinfo_max_freq");
        }
        if (cpu5MaxFreq == 0) {
            cpu5MaxFreq = CpuInfo.readFreq("/sys/devices/system/cpu/cpu5/cpufreq/cpuinfo_max_freq");
        }
        if (cpu6MaxFreq == 0) {
            cpu6MaxFreq = CpuInfo.readFreq("/sys/devices/system/cpu/cpu6/cpufreq/cpuinfo_max_freq");
        }
        if (cpu7MaxFreq == 0) {
            cpu7MaxFreq = CpuInfo.readFreq("/sys/devices/system/cpu/cpu7/cpufreq/cpuinfo_max_freq");
        }
        cpu0MinValueText.setText(CpuInfo.formatFrequency(cpu0MinFreq));
        cpu0MaxValueText.setText(CpuInfo.formatFrequency(cpu0MaxFreq));
        cpu1MinValueText.setText(CpuInfo.formatFrequency(cpu1MinFreq));
        cpu1MaxValueText.setText(CpuInfo.formatFrequency(cpu1MaxFreq));
        cpu2MinValueText.setText(CpuInfo.formatFrequency(cpu2MinFreq));
        cpu2MaxValueText.setText(CpuInfo.formatFrequency(cpu2MaxFreq));
        cpu3MinValueText.setText(CpuInfo.formatFrequency(cpu3MinFreq));
        cpu3MaxValueText.setText(CpuInfo.formatFrequency(cpu3MaxFreq));
        cpu4MinValueText.setText(CpuInfo.formatFrequency(cpu4MinFreq));
        cpu4MaxValueText.setText(CpuInfo.formatFrequency(cpu4MaxFreq));
        cpu5MinValueText.setText(CpuInfo.formatFrequency(cpu5MinFreq));
        cpu5MaxValueText.setText(CpuInfo.formatFrequency(cpu5MaxFreq));
        cpu6MinValueText.setText(CpuInfo.formatFrequency(cpu6MinFreq));
        cpu6MaxValueText.setText(CpuInfo.formatFrequency(cpu6MaxFreq));
        cpu7MinValueText.setText(CpuInfo.formatFrequency(cpu7MinFreq));
        cpu7MaxValueText.setText(CpuInfo.formatFrequency(cpu7MaxFreq));
        // Comes last because the summary groups cores by the maximums just filled in.
        updateArchSummary();
    }

    /**
     * Called on every chart update. It fixes the scale at -2 to 102 so lines at 0% and 100% do not
     * sit on the edge of a chart with zero viewport offsets. It turns off the left labels and grid
     * that initChartView had enabled, and writes the sample minimum and maximum as truncated
     * percents, so 37.9 shows as 37%.
     */
    private void setupLeftAxis() {
        YAxis leftAxis = cpuLineChart.getAxisLeft();
        leftAxis.setDrawZeroLine(false);
        leftAxis.setDrawLabels(false);
        // Only index 0 (minimum) and index 1 (maximum) of the result are used here.
        float[] minMax = AppUtils.minMaxAverage(cpuSamples);
        leftAxis.setAxisMaximum(102.0F);
        leftAxis.setAxisMinimum(-2.0F);
        cpuMinText.setText(String.format(Locale.getDefault(), "%d%%", (int) minMax[0]));
        cpuMaxText.setText(String.format(Locale.getDefault(), "%d%%", (int) minMax[1]));
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLinesBehindData(false);
        leftAxis.setTextColor(ContextCompat.getColor(this, R.color.color_text_chart));
        leftAxis.setTypeface(typefaceHelper.getTypeface());
    }

    /**
     * Plays the scanning animation with images from the cpu_cooler assets folder. Its start fades
     * in the scanning text, and its end waits 300 ms before handing over to the monitor view.
     */
    private void initScanningAnim() {
        scanningAnimView.setImageAssetsFolder("cpu_cooler");
        scanningAnimView.setVisibility(View.VISIBLE);
        scanningAnimView.playAnimation();
        scanningAnimView.addAnimatorListener(new Animator.AnimatorListener() {
            private void finishScanning() {
                onScanningFinished();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // A fresh Handler created on this callback's thread, the UI thread, posts the
                // handover.
                new Handler().postDelayed(() -> finishScanning(), 300L);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationStart(Animator animator) {
                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),
                        R.anim.anim_fade_in);
                scanningText.setVisibility(View.VISIBLE);
                scanningText.startAnimation(animation);
            }
        });
    }

    /**
     * Marks an ad as in progress so back presses are ignored. It reads count_screen_delay from
     * remote config, truncated to int, and passes 0 instead until at least one interstitial has
     * been shown.
     */
    private void showFullAd() {
        isShowingAd = true;
        int delay = (int) FirebaseRemoteConfig.getInstance().getDouble("count_screen_delay");
        AdmobManager.getInstance().showInterstitialWithCount(shown -> onFullAdClosed(shown), fullAdCount <= 0 ? 0 : delay);
    }

    /**
     * Sets pageState to 1 so back now shows the cancel notice. It hides the scanning view, scrolls
     * the monitor to the top and asks the results panel to load its native ad ahead of time.
     */
    private void onScanningFinished() {
        pageState = 1;
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.anim_fade_out_300);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                scanningSubView.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        scanningSubView.setVisibility(View.GONE);
        scanningSubView.startAnimation(animation);
        ((NestedScrollView) findViewById(R.id.scroll_view)).scrollTo(0, 0);
        if (cleanerFlow != null) {
            cleanerFlow.loadNativeAd();
        }
    }

    // 30: usage panel, 31: chart panel, 32: clock panel, 33: scan result
    private void showPendingAction() {
        // Cleared here on both the immediate and the delayed path, so back handling resumes once
        // the action starts.
        isShowingAd = false;
        int action = pendingAction;
        switch (action) {
            case 30:
            case 31:
                // Codes 30 and 31 both open the usage panel but pass the code on, so the
                // controller can tell which button asked.
                cpuPanelController.showUsagePanel(action, cpuPercent);
                return;
            case 32:
                cpuPanelController.showClockPanel(action);
                return;
            case 33:
                cleanerFlow.showResults(getString(R.string.completed));
                return;
            default:
                return;
        }
    }

    /**
     * Without delay the action runs at once. With delay it is posted 200 ms later on the lazily
     * created delayHandler, which onDestroy clears.
     */
    private void runPendingAction(boolean delayed) {
        if (delayed) {
            if (delayHandler == null) {
                delayHandler = new Handler();
            }
            delayHandler.postDelayed(pendingActionRunnable, 200L);
            return;
        }
        showPendingAction();
    }

    /**
     * Called on every onResume through initDeviceInfo. It clears queued tasks on both handlers
     * before posting refreshRunnable with no delay, so repeated resumes restart a single loop
     * instead of stacking several.
     */
    private void startCpuRefreshLoop() {
        if (cpuRefreshHandler == null) {
            cpuRefreshHandler = new Handler();
        } else {
            cpuRefreshHandler.removeCallbacks(refreshRunnable);
        }
        if (freqRefreshHandler == null) {
            freqRefreshHandler = new Handler();
        } else {
            freqRefreshHandler.removeCallbacks(freqReadTask);
        }
        cpuRefreshHandler.postDelayed(refreshRunnable, 0L);
    }

    /**
     * For each core it writes the clock into both the summary row and the detail card, then the
     * percent of that core's maximum into its text and progress bar. After that it updates the
     * gauge and its colour, the chart, the open panel and the min/max labels. An exception partway
     * leaves the remaining views unchanged until the next cycle.
     */
    private void updateCpuViews() {
        try {
            String clock0 = CpuInfo.formatFrequency(cpu0CurFreq);
            cpu0Text.setText(clock0);
            cpu0ClockText.setText(clock0);
            int percent0 = CpuInfo.computeFreqPercent(cpu0CurFreq, cpu0MaxFreq);
            cpu0PerformanceText.setText(String.format(Locale.getDefault(), "%d%%", percent0));
            cpu0ProgressBar.setProgress(percent0);

            String clock1 = CpuInfo.formatFrequency(cpu1CurFreq);
            cpu1Text.setText(clock1);
            cpu1ClockText.setText(clock1);
            int percent1 = CpuInfo.computeFreqPercent(cpu1CurFreq, cpu1MaxFreq);
            cpu1PerformanceText.setText(String.format(Locale.getDefault(), "%d%%", percent1));
            cpu1ProgressBar.setProgress(percent1);

            String clock2 = CpuInfo.formatFrequency(cpu2CurFreq);
            cpu2Text.setText(clock2);
            cpu2ClockText.setText(clock2);
            int percent2 = CpuInfo.computeFreqPercent(cpu2CurFreq, cpu2MaxFreq);
            cpu2PerformanceText.setText(String.format(Locale.getDefault(), "%d%%", percent2));
            cpu2ProgressBar.setProgress(percent2);

            String clock3 = CpuInfo.formatFrequency(cpu3CurFreq);
            cpu3Text.setText(clock3);
            cpu3ClockText.setText(clock3);
            int percent3 = CpuInfo.computeFreqPercent(cpu3CurFreq, cpu3MaxFreq);
            cpu3PerformanceText.setText(String.format(Locale.getDefault(), "%d%%", percent3));
            cpu3ProgressBar.setProgress(percent3);

            String clock4 = CpuInfo.formatFrequency(cpu4CurFreq);
            cpu4Text.setText(clock4);
            cpu4ClockText.setText(clock4);
            int percent4 = CpuInfo.computeFreqPercent(cpu4CurFreq, cpu4MaxFreq);
            cpu4PerformanceText.setText(String.format(Locale.getDefault(), "%d%%", percent4));
            cpu4ProgressBar.setProgress(percent4);

            String clock5 = CpuInfo.formatFrequency(cpu5CurFreq);
            cpu5Text.setText(clock5);
            cpu5ClockText.setText(clock5);
            int percent5 = CpuInfo.computeFreqPercent(cpu5CurFreq, cpu5MaxFreq);
            cpu5PerformanceText.setText(String.format(Locale.getDefault(), "%d%%", percent5));
            cpu5ProgressBar.setProgress(percent5);

            String clock6 = CpuInfo.formatFrequency(cpu6CurFreq);
            cpu6Text.setText(clock6);
            cpu6ClockText.setText(clock6);
            int percent6 = CpuInfo.computeFreqPercent(cpu6CurFreq, cpu6MaxFreq);
            cpu6PerformanceText.setText(String.format(Locale.getDefault(), "%d%%", percent6));
            cpu6ProgressBar.setProgress(percent6);

            String clock7 = CpuInfo.formatFrequency(cpu7CurFreq);
            cpu7Text.setText(clock7);
            cpu7ClockText.setText(clock7);
            int percent7 = CpuInfo.computeFreqPercent(cpu7CurFreq, cpu7MaxFreq);
            cpu7PerformanceText.setText(String.format(Locale.getDefault(), "%d%%", percent7));
            cpu7ProgressBar.setProgress(percent7);

            // Without a usage reading, fall back to the average clock load
            if (cpuPercent < 0.0F) {
                // Example with coreCount 8 and percents 10, 20, 30, 40, 50, 60, 70, 80: the sum is
                // 360, giving 45.0. All eight percents are summed even when coreCount is smaller.
                cpuPercent = (float) (percent1 + percent0 + percent2 + percent3 + percent4 + percent5
                        + percent6 + percent7) / coreCount;
            }
            // Animates from the previous reading, then stores this one as the start of the next
            // animation.
            animateProgress(performanceProgressBar, performanceValueText, lastPercent, cpuPercent);
            lastPercent = cpuPercent;
            // The threshold includes 80, so a reading of exactly 80.0 already turns orange.
            if (lastPercent >= 80.0F) {
                performanceProgressBar.setProgressColor(ContextCompat.getColor(this, R.color.color_deep_orange));
                performanceBgImage.setColorFilter(ContextCompat.getColor(this, R.color.color_deep_orange));
                performanceValueText.setTextColor(ContextCompat.getColor(this, R.color.color_deep_orange));
            } else {
                performanceProgressBar.setProgressColor(ContextCompat.getColor(this, R.color.color_green));
                performanceBgImage.setColorFilter(ContextCompat.getColor(this, R.color.color_green));
                performanceValueText.setTextColor(ContextCompat.getColor(this, R.color.color_green));
            }
            updateCpuLineChart();
            cpuPanelController.refresh();
            // Runs on every refresh, which is what retries min and max reads that earlier returned
            // zero.
            updateMinMaxFreq();
            // Only the usage panel codes get the live value; the clock panel refreshes itself
            // through the refresh call above.
            if (pendingAction == 30 || pendingAction == 31) {
                cpuPanelController.updateUsage(cpuPercent);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Prunes the persisted store before adding the new reading. With an empty sample list the
     * first reading is added 30 times so the line starts flat across the whole width. The existing
     * LineData is reused by clearing it and adding a rebuilt set, and setupLeftAxis refreshes the
     * min and max labels before the chart is redrawn.
     */
    private void updateCpuLineChart() {
        try {
            cpuDataStore.prune();
            cpuDataStore.add(cpuPercent, System.currentTimeMillis());
            if (!cpuSamples.isEmpty()) {
                cpuSamples.add(new TimedValue(cpuPercent, System.currentTimeMillis()));
            } else {
                // Fill the chart with the first reading
                for (int i = 0; i < 30; i++) {
                    cpuSamples.add(new TimedValue(cpuPercent, System.currentTimeMillis()));
                }
            }
            if (cpuLineData != null) {
                cpuLineData.clearValues();
                cpuLineData.addDataSet(createLineDataSet(buildChartEntries()));
            } else {
                cpuLineData = new LineData(createLineDataSet(buildChartEntries()));
            }
            setupLeftAxis();
            cpuLineChart.setData(cpuLineData);
            cpuLineChart.notifyDataSetChanged();
            cpuLineChart.invalidate();
        } catch (Exception ignored) {
        }
    }

    /**
     * Builds new arrays on every call because buildCoreSummary zeroes merged entries in the array
     * it receives; passing the fields directly would lose them.
     */
    private void updateArchSummary() {
        int[] maxFreqs = {cpu0MaxFreq, cpu1MaxFreq, cpu2MaxFreq, cpu3MaxFreq, cpu4MaxFreq, cpu5MaxFreq,
                cpu6MaxFreq, cpu7MaxFreq};
        String[] coreNames = {cpu0Uevent, cpu1Uevent, cpu2Uevent, cpu3Uevent, cpu4Uevent, cpu5Uevent,
                cpu6Uevent, cpu7Uevent};
        archText2.setText(buildCoreSummary(maxFreqs, coreNames));
    }

    /**
     * Smooth bezier line in the app green with a gradient fill, no point circles and no value
     * labels; a new set is built on every update.
     */
    private LineDataSet createLineDataSet(ArrayList<Entry> entries) {
        LineDataSet dataSet = new LineDataSet(entries, "CPU Info");
        dataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        dataSet.setColor(AppConstants.colorGreen);
        dataSet.setCircleColor(AppConstants.colorGreen);
        dataSet.setDrawCircles(false);
        dataSet.setDrawCircleHole(false);
        dataSet.setLineWidth(1.5F);
        dataSet.setFormLineWidth(1.5F);
        dataSet.setDrawValues(false);
        dataSet.setDrawFilled(true);
        dataSet.setFillDrawable(ContextCompat.getDrawable(this, R.drawable.gradient_green));
        return dataSet;
    }

    /**
     * fromButton is true for the toolbar back button and false for system back. In order: while an
     * ad is showing nothing happens; an open panel is dismissed and that consumes the press; at
     * pageState 2 the button goes home while system back just finishes; at 1 a cancel notice
     * appears; at 0 nothing happens.
     */
    private void handleBack(boolean fromButton) {
        if (!isShowingAd) {
            if (cpuPanelController == null || !cpuPanelController.dismissIfShowing()) {
                if (pageState == 2) {
                    if (fromButton) {
                        backToHome();
                        return;
                    }
                    finish();
                    return;
                }
                if (pageState == 1) {
                    dialogs.showProgressCancelNotice();
                }
            }
        }
    }

    /**
     * Stores the code first so both paths below run the same action. For example, with
     * max_count_show_full_sub set to 2, the first two requests that actually show an ad raise
     * fullAdCount to 2, and later requests count a screen and run after 200 ms. A needed
     * permission prompt also skips the ad.
     */
    private void requestAction(int action) {
        pendingAction = action;
        if (!AppUtils.shouldShowPermissionPrompt(this)
                && fullAdCount < FirebaseRemoteConfig.getInstance().getLong("max_count_show_full_sub")) {
            showFullAd();
            return;
        }
        AdmobManager.getInstance().countScreenShown();
        runPendingAction(true);
    }

    // Keeps the chart at 30 points, padding with the first sample when there are fewer
    private ArrayList<Entry> buildChartEntries() {
        // The entries are BarEntry objects, a subclass of Entry, which the line data set accepts.
        // The padding branch reads element 0, so it needs at least one sample, which
        // updateCpuLineChart guarantees.
        ArrayList<Entry> entries = new ArrayList<>();
        if (cpuSamples.size() < 30) {
            // Example with 12 samples: padding is 18, so x 0 to 17 repeat the first value and x 18
            // to 29 hold the 12 samples.
            int padding = 30 - cpuSamples.size();
            int index = 0;
            for (int i = 0; i < padding; i++) {
                entries.add(new BarEntry(i, cpuSamples.get(0).value));
            }
            for (; index < cpuSamples.size(); index++) {
                entries.add(new BarEntry(index + padding, cpuSamples.get(index).value));
            }
        } else {
            // Example with 45 samples: indices 15 to 44 are used, with the list index as x, so the
            // x range moves forward as samples grow.
            for (int i = cpuSamples.size() - 30; i < cpuSamples.size(); i++) {
                entries.add(new BarEntry(i, cpuSamples.get(i).value));
            }
        }
        return entries;
    }

    // Groups cores with equal name and max clock, one "Nx name clock" line per group
    public static String buildCoreSummary(int[] maxFreqs, String[] coreNames) {
        // Example: maxFreqs are four cores at 1800000 named X and four at 2400000 named Y. At i=0,
        // cores 1 to 3 match and are zeroed, giving "4x X" plus the formatted clock. Indices 1 to
        // 3 are skipped as zero. At i=4 the Y group is built the same way. Groups are separated by
        // '@', which becomes a newline. A zero maximum drops that core. Mismatched array lengths
        // return an empty string. An all-zero or empty input makes charAt(-1) throw, and a null
        // name throws, and both cases return NA.
        try {
            int length = maxFreqs.length;
            // The two arrays are read by the same index, so mismatched lengths are rejected up
            // front.
            if (length != coreNames.length) {
                return "";
            }
            StringBuilder builder = new StringBuilder();
            int i = 0;
            while (true) {
                int count = 1;
                if (i >= length) {
                    break;
                }
                if (maxFreqs[i] != 0) {
                    for (int j = i + 1; j < length; j++) {
                        // Merged cores are set to zero in the caller's array, so the outer loop
                        // skips them later.
                        if (maxFreqs[j] == maxFreqs[i] && coreNames[j].equals(coreNames[i])) {
                            count++;
                            maxFreqs[j] = 0;
                        }
                    }
                    builder.append(count);
                    builder.append("x ");
                    builder.append(coreNames[i]);
                    builder.append(" ");
                    builder.append(CpuInfo.formatFrequency(maxFreqs[i]));
                    // A group starting at the last index gets no separator; any separator left
                    // after the final group is trimmed below.
                    if (i < length - 1) {
                        builder.append("@");
                    }
                }
                i++;
            }
            if (builder.charAt(builder.length() - 1) == '@') {
                builder.deleteCharAt(builder.length() - 1);
            }
            return builder.toString().replace("@", "\n");
        } catch (Exception e) {
            return "NA";
        }
    }

    /**
     * Loads and sorts the stored history before any chart setup so the first refresh can extend
     * it. The chart takes no touch, has no legend or right axis, uses zero viewport offsets and
     * shows at most 30 x units. The left axis labels and grid turned on here are switched off
     * again by setupLeftAxis on each update.
     */
    private void initChartView() {
        cpuSamples.clear();
        cpuSamples.addAll(cpuDataStore.getSamples());
        Collections.sort(cpuSamples, new AppUtils.LongFieldComparator());
        cpuLineChart = (LineChart) findViewById(R.id.line_chart_cpu_info);
        cpuMinText = (TextView) findViewById(R.id.tv_cpu_min);
        cpuMaxText = (TextView) findViewById(R.id.tv_cpu_max);
        cpuLineChart.setViewPortOffsets(0.0F, 0.0F, 0.0F, 0.0F);
        cpuLineChart.setDescription(null);
        cpuLineChart.getXAxis().setDrawLabels(false);
        cpuLineChart.getXAxis().setDrawGridLines(false);
        cpuLineChart.getAxisLeft().setDrawGridLines(true);
        cpuLineChart.getAxisLeft().setDrawLabels(true);
        cpuLineChart.getAxisRight().setEnabled(false);
        cpuLineChart.getLegend().setEnabled(false);
        cpuLineChart.setDrawGridBackground(false);
        cpuLineChart.setTouchEnabled(false);
        cpuLineChart.setNoDataText(getString(R.string.no_chart_data_available));
        cpuLineChart.setVisibleXRangeMaximum(30.0F);
        cpuLineChart.setNoDataTextTypeface(typefaceHelper.getTypeface());
        XAxis xAxis = cpuLineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawLabels(false);
        xAxis.setDrawGridLines(false);
        xAxis.setAxisLineColor(ContextCompat.getColor(this, R.color.axis_line_color));
        xAxis.setTextColor(ContextCompat.getColor(this, R.color.axis_line_color));
    }

    /**
     * Loads a native ad into card_native_ad under the tag ActivityCPUMonitor; initViews may
     * already have hidden that card.
     */
    public void loadNativeAd() {
        AdmobManager.getInstance().loadNativeSlotOne(this, "ActivityCPUMonitor",
                findViewById(R.id.card_native_ad), 0);
    }

    /**
     * Runs on every onResume. Model and manufacturer fall back to the chipset name and the device
     * manufacturer when the SoC values are empty. The core count is padded to width 2, so 8 shows
     * as " 8". The core names are re-read, then min and max are filled, the refresh loop is
     * restarted and the clock rows are revealed.
     */
    public void initDeviceInfo() {
        String cpuModel = AppUtils.getSocModel();
        String model = cpuModel.isEmpty() ? AppUtils.getChipsetName() : cpuModel;
        modelText.setText(model);
        // Only the first two space-separated words are kept, so "A B C" shows as "A B". A first
        // word of NA or any exception falls back to the ABI name, and an empty string splits into
        // one empty part and shows empty.
        String[] archParts = CpuInfo.getArchitecture().split(" ");
        try {
            if (archParts[0].equals("NA")) {
                archText.setText(AppUtils.getCpuAbiName());
            } else if (archParts.length == 1) {
                archText.setText(archParts[0]);
            } else {
                archText.setText(String.format("%s %s", archParts[0], archParts[1]));
            }
        } catch (Exception e) {
            archText.setText(AppUtils.getCpuAbiName());
        }
        String cpuManufacturer = AppUtils.getSocManufacturer();
        String manufacturer = cpuManufacturer.isEmpty() ? AppUtils.getDeviceManufacturer() : cpuManufacturer;
        manufacturerText.setText(manufacturer);
        coreCount = CpuInfo.getCoreCount();
        coresText.setText(String.format(Locale.getDefault(), "%2d", Integer.valueOf(coreCount)));
        clockRangeText.setText(CpuInfo.getClockRange());
        // These reads fill the arrays that updateArchSummary later passes to buildCoreSummary, so
        // they must happen before updateMinMaxFreq below.
        cpu0Uevent = CpuInfo.readCoreName("/sys/devices/system/cpu/cpu0/uevent");
        cpu1Uevent = CpuInfo.readCoreName("/sys/devices/system/cpu/cpu1/uevent");
        cpu2Uevent = CpuInfo.readCoreName("/sys/devices/system/cpu/cpu2/uevent");
        cpu3Uevent = CpuInfo.readCoreName("/sys/devices/system/cpu/cpu3/uevent");
        cpu4Uevent = CpuInfo.readCoreName("/sys/devices/system/cpu/cpu4/uevent");
        cpu5Uevent = CpuInfo.readCoreName("/sys/devices/system/cpu/cpu5/uevent");
        cpu6Uevent = CpuInfo.readCoreName("/sys/devices/system/cpu/cpu6/uevent");
        cpu7Uevent = CpuInfo.readCoreName("/sys/devices/system/cpu/cpu7/uevent");
        cpu0ArchText.setText(cpu0Uevent);
        cpu1ArchText.setText(cpu1Uevent);
        cpu2ArchText.setText(cpu2Uevent);
        cpu3ArchText.setText(cpu3Uevent);
        cpu4ArchText.setText(cpu4Uevent);
        cpu5ArchText.setText(cpu5Uevent);
        cpu6ArchText.setText(cpu6Uevent);
        cpu7ArchText.setText(cpu7Uevent);
        updateMinMaxFreq();
        startCpuRefreshLoop();
        showClockLayouts();
    }

    /**
     * Paints the status and navigation bars with the app background colour, turns off immersive
     * mode and applies the orientation lock.
     */
    public void initStatusBar() {
        AppUtils.setStatusBarColor(getWindow(), ContextCompat.getColor(this, R.color.color_app_bg));
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.color_app_bg));
        setImmersiveMode(false);
        lockOrientationForScreenSize();
    }

    // Shows the clock rows that match the number of cores
    public void showClockLayouts() {
        // Example: 6 cores show rows 2, 4 and 6, dividers 2 and 4, and detail cards 2, 4 and 6.
        // Any count other than 2, 4, 6 or 8 leaves every row hidden as initViews set them. Rows
        // are only ever made visible here, never hidden again.
        if (coreCount != 2) {
            if (coreCount != 4) {
                if (coreCount != 6) {
                    if (coreCount != 8) {
                        return;
                    }
                    clock2Layout.setVisibility(View.VISIBLE);
                    clock4Layout.setVisibility(View.VISIBLE);
                    clock6Layout.setVisibility(View.VISIBLE);
                    clock8Layout.setVisibility(View.VISIBLE);
                    dividerClock2.setVisibility(View.VISIBLE);
                    dividerClock4.setVisibility(View.VISIBLE);
                    dividerClock6.setVisibility(View.VISIBLE);
                    detailClock2Layout.setVisibility(View.VISIBLE);
                    detailClock4Layout.setVisibility(View.VISIBLE);
                    detailClock6Layout.setVisibility(View.VISIBLE);
                    detailClock8Layout.setVisibility(View.VISIBLE);
                    return;
                }
                clock2Layout.setVisibility(View.VISIBLE);
                clock4Layout.setVisibility(View.VISIBLE);
                clock6Layout.setVisibility(View.VISIBLE);
                dividerClock2.setVisibility(View.VISIBLE);
                dividerClock4.setVisibility(View.VISIBLE);
                detailClock2Layout.setVisibility(View.VISIBLE);
                detailClock4Layout.setVisibility(View.VISIBLE);
                detailClock6Layout.setVisibility(View.VISIBLE);
                return;
            }
            clock2Layout.setVisibility(View.VISIBLE);
            clock4Layout.setVisibility(View.VISIBLE);
            dividerClock2.setVisibility(View.VISIBLE);
            detailClock2Layout.setVisibility(View.VISIBLE);
            detailClock4Layout.setVisibility(View.VISIBLE);
            return;
        }
        clock2Layout.setVisibility(View.VISIBLE);
        detailClock2Layout.setVisibility(View.VISIBLE);
    }

    /**
     * Launches the splash screen only when canCallBackHome allows it and finishes in either case.
     * It is also the results panel's listener.
     */
    public void backToHome() {
        if (canCallBackHome) {
            safedkStartActivity(this, new Intent(this, SplashScreenActivity.class));
        }
        finish();
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Each call starts a new 300 ms animator. The text truncates the value, and the circular bar
     * takes a 0 to 1 fraction, so 45.6 shows "45%" and 0.456.
     */
    public void animateProgress(CircularProgressBar progressBar, TextView valueText, float from, float to) {
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(300L);
        animator.addUpdateListener(animation -> {
            valueText.setText(String.format(Locale.getDefault(), "%d%%",
                    Integer.valueOf((int) ((Float) animation.getAnimatedValue()).floatValue())));
            progressBar.setProgress((Float) animation.getAnimatedValue() / 100.0F);
        });
        animator.start();
    }

    /**
     * Order matters. The helpers need the database and the font helper. cpuPanelController must
     * exist before initFonts, which calls its applyFonts, and it shares cpuSamples before
     * initChartView fills the list. initViews must come before initFonts and initChartView, which
     * use its fields. Device info and the refresh loop start in onResume instead.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cpu_monitor);
        pageState = 0;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            canCallBackHome = extras.getBoolean("EXTRA_IS_CAN_CALL_BACK_HOME", true);
        }
        batteryDatabase = new BatteryDatabase(getApplicationContext());
        cpuDataStore = new CpuHistoryStore(this);
        if (canCallBackHome) {
            AppUtils.setHideFullDialog(false);
            if (AppOpenManager.getInstance() != null) {
                boolean disableFullAdmob = FirebaseRemoteConfig.getInstance().getBoolean("CPUMonitor_disable_full_admob");
                boolean disablePreloadNative = FirebaseRemoteConfig.getInstance().getBoolean("CPUMonitor_disable_preload_native");
                // Mobile ads are initialised only when the screen may return home, with
                // full-screen and native preloading each switched off by their remote flags.
                AppOpenManager.getInstance().initMobileAds(!disableFullAdmob, !disablePreloadNative, 0L, true);
            }
        }
        typefaceHelper = new FontManager(getApplicationContext());
        cpuPanelController = new CpuPanelController(this, typefaceHelper, cpuSamples);
        dialogs = new AppDialogs(this, typefaceHelper);
        cleanerFlow = new ResultsPanel(this, batteryDatabase, typefaceHelper, 4);
        cleanerFlow.setListener(this::backToHome);
        initViews();
        initFonts();
        initStatusBar();
        initScanningAnim();
        initChartView();
        initBackPressed();
        loadNativeAd();
    }

    /**
     * Closes the database and removes every task queued on the three handlers so none of them runs
     * after destruction, then requests a garbage collection.
     */
    @Override
    public void onDestroy() {
        try {
            if (batteryDatabase != null) {
                batteryDatabase.closeDatabase();
                batteryDatabase = null;
            }
            if (cpuRefreshHandler != null) {
                cpuRefreshHandler.removeCallbacks(refreshRunnable);
            }
            cpuRefreshHandler = null;
            if (freqRefreshHandler != null) {
                freqRefreshHandler.removeCallbacks(freqReadTask);
            }
            freqRefreshHandler = null;
            if (delayHandler != null) {
                delayHandler.removeCallbacks(pendingActionRunnable);
            }
            delayHandler = null;
        } catch (Exception ignored) {
        }
        super.onDestroy();
        Runtime.getRuntime().gc();
    }

    /**
     * Left empty: only surface creation is needed, to read the GL strings.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
    }

    /**
     * Restarts the sysfs reads and the refresh loop each time the screen returns to the
     * foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        initDeviceInfo();
    }

    /**
     * Saves KEY_STATE_UPDATE_CPU_INFO as false while the screen is visible and broadcasts it, then
     * starts listening for battery changes; onStop reverses both.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (batteryDatabase != null) {
            batteryDatabase.saveBoolean("KEY_STATE_UPDATE_CPU_INFO", false);
            sendUpdateLiveUsageBroadcast();
        }
        registerReceiver(temperatureReceiver, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering here pairs with the registration in onStart, so every start and stop stays
        // balanced.
        unregisterReceiver(temperatureReceiver);
        // batteryDatabase is closed and nulled only in onDestroy, which comes after onStop, so this
        // check guards against a stop that follows a failed create.
        if (batteryDatabase != null) {
            batteryDatabase.saveBoolean("KEY_STATE_UPDATE_CPU_INFO", true);
            sendUpdateLiveUsageBroadcast();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    /**
     * Called on the GL thread, so the view updates are posted to the UI thread.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        glVendor = gl.glGetString(GL10.GL_VENDOR);
        glRenderer = gl.glGetString(GL10.GL_RENDERER);
        runOnUiThread(() -> applyGlInfo());
    }

    /**
     * Hides the monitor view with a fade. When the fade ends pageState becomes 2 and action 33 is
     * requested, which shows the results after an interstitial or after the 200 ms delay.
     */
    public void onGotIt() {
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.anim_fade_out_300);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                pageState = 2;
                requestAction(33);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        monitorSubView.setVisibility(View.GONE);
        monitorSubView.startAnimation(animation);
    }

    /**
     * The callback is always enabled, so system back never closes the screen directly;
     * handleBack(false) decides every time.
     */
    public void initBackPressed() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handleBack(false);
            }
        });
    }

    /**
     * Must run after initViews because it reads the view fields. Values mostly get the bold face
     * and labels the regular face, and the panel controller receives the same helper last.
     */
    public void initFonts() {
        typefaceHelper.applyProductSansBold((TextView) findViewById(R.id.title_actionbar));
        typefaceHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_cpu_scanning));
        typefaceHelper.applyProductSansBold((TextView) findViewById(R.id.tv_got_it));
        typefaceHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_cpu_title));
        typefaceHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_title_cpu));
        typefaceHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_current_clock_name));
        typefaceHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_current_clock_monitor));
        typefaceHelper.applyProductSansBold(performanceValueText);
        typefaceHelper.applyProductSansBold(modelText);
        typefaceHelper.applyProductSansBold(coresText);
        typefaceHelper.applyProductSansBold(clockRangeText);
        typefaceHelper.applyProductSansBold(manufacturerText);
        typefaceHelper.applyProductSansBold(archText);
        typefaceHelper.applyProductSansBold(archText2);
        typefaceHelper.applyProductSansBold(cpu0Text);
        typefaceHelper.applyProductSansBold(cpu1Text);
        typefaceHelper.applyProductSansBold(cpu2Text);
        typefaceHelper.applyProductSansBold(cpu3Text);
        typefaceHelper.applyProductSansBold(cpu4Text);
        typefaceHelper.applyProductSansBold(cpu5Text);
        typefaceHelper.applyProductSansBold(cpu6Text);
        typefaceHelper.applyProductSansBold(cpu7Text);
        typefaceHelper.applyProductSansBold(cpu0PerformanceText);
        typefaceHelper.applyProductSansBold(cpu0ClockText);
        typefaceHelper.applyProductSansRegular(cpu0ArchText);
        typefaceHelper.applyProductSansBold((TextView) findViewById(R.id.tv_cpu_0_name));
        typefaceHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_cpu_0_min));
        typefaceHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_cpu_0_max));
        typefaceHelper.applyProductSansRegular(cpu0MinValueText);
        typefaceHelper.applyProductSansRegular(cpu0MaxValueText);
        typefaceHelper.applyProductSansBold(cpu1PerformanceText);
        typefaceHelper.applyProductSansBold(cpu1ClockText);
        typefaceHelper.applyProductSansRegular(cpu1ArchText);
        typefaceHelper.applyProductSansBold((TextView) findViewById(R.id.tv_cpu_1_name));
        typefaceHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_cpu_1_min));
        typefaceHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_cpu_1_max));
        typefaceHelper.applyProductSansRegular(cpu1MinValueText);
        typefaceHelper.applyProductSansRegular(cpu1MaxValueText);
        typefaceHelper.applyProductSansBold(cpu2PerformanceText);
        typefaceHelper.applyProductSansBold(cpu2ClockText);
        typefaceHelper.applyProductSansRegular(cpu2ArchText);
        typefaceHelper.applyProductSansBold((TextView) findViewById(R.id.tv_cpu_2_name));
        typefaceHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_cpu_2_min));
        typefaceHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_cpu_2_max));
        typefaceHelper.applyProductSansRegular(cpu2MinValueText);
        typefaceHelper.applyProductSansRegular(cpu2MaxValueText);
        typefaceHelper.applyProductSansBold(cpu3PerformanceText);
        typefaceHelper.applyProductSansBold(cpu3ClockText);
        typefaceHelper.applyProductSansRegular(cpu3ArchText);
        typefaceHelper.applyProductSansBold((TextView) findViewById(R.id.tv_cpu_3_name));
        typefaceHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_cpu_3_min));
        typefaceHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_cpu_3_max));
        typefaceHelper.applyProductSansRegular(cpu3MinValueText);
        typefaceHelper.applyProductSansRegular(cpu3MaxValueText);
        typefaceHelper.applyProductSansBold(cpu4PerformanceText);
        typefaceHelper.applyProductSansBold(cpu4ClockText);
        typefaceHelper.applyProductSansRegular(cpu4ArchText);
        typefaceHelper.applyProductSansBold((TextView) findViewById(R.id.tv_cpu_4_name));
        typefaceHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_cpu_4_min));
        typefaceHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_cpu_4_max));
        typefaceHelper.applyProductSansRegular(cpu4MinValueText);
        typefaceHelper.applyProductSansRegular(cpu4MaxValueText);
        typefaceHelper.applyProductSansBold(cpu5PerformanceText);
        typefaceHelper.applyProductSansBold(cpu5ClockText);
        typefaceHelper.applyProductSansRegular(cpu5ArchText);
        typefaceHelper.applyProductSansBold((TextView) findViewById(R.id.tv_cpu_5_name));
        typefaceHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_cpu_5_min));
        typefaceHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_cpu_5_max));
        typefaceHelper.applyProductSansRegular(cpu5MinValueText);
        typefaceHelper.applyProductSansRegular(cpu5MaxValueText);
        typefaceHelper.applyProductSansBold(cpu6PerformanceText);
        typefaceHelper.applyProductSansBold(cpu6ClockText);
        typefaceHelper.applyProductSansRegular(cpu6ArchText);
        typefaceHelper.applyProductSansBold((TextView) findViewById(R.id.tv_cpu_6_name));
        typefaceHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_cpu_6_min));
        typefaceHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_cpu_6_max));
        typefaceHelper.applyProductSansRegular(cpu6MinValueText);
        typefaceHelper.applyProductSansRegular(cpu6MaxValueText);
        typefaceHelper.applyProductSansBold(cpu7PerformanceText);
        typefaceHelper.applyProductSansBold(cpu7ClockText);
        typefaceHelper.applyProductSansRegular(cpu7ArchText);
        typefaceHelper.applyProductSansBold((TextView) findViewById(R.id.tv_cpu_7_name));
        typefaceHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_cpu_7_min));
        typefaceHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_cpu_7_max));
        typefaceHelper.applyProductSansRegular(cpu7MinValueText);
        typefaceHelper.applyProductSansRegular(cpu7MaxValueText);
        typefaceHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_cpu_performance));
        typefaceHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_model_name));
        typefaceHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_cores_name));
        typefaceHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_clock_range_name));
        typefaceHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_cpu_manufacturer_name));
        typefaceHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_cpu_arch_name));
        typefaceHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_cpu0_name));
        typefaceHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_cpu1_name));
        typefaceHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_cpu2_name));
        typefaceHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_cpu3_name));
        typefaceHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_cpu4_name));
        typefaceHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_cpu5_name));
        typefaceHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_cpu6_name));
        typefaceHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_cpu7_name));
        typefaceHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_title_gpu_info));
        typefaceHelper.applyProductSansBold((TextView) findViewById(R.id.tv_manufacturer_value));
        typefaceHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_manufacturer));
        typefaceHelper.applyProductSansBold((TextView) findViewById(R.id.tv_gpu_model_value));
        typefaceHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_gpu_model));
        typefaceHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_cpu_min));
        typefaceHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_cpu_max));
        cpuPanelController.applyFonts(typefaceHelper);
    }

    /**
     * The native ad card is hidden under the same permission condition that makes requestAction
     * skip interstitials. All clock rows and dividers start hidden until showClockLayouts reveals
     * the ones matching the core count. setSelected(true) lets marquee ellipsizing scroll long
     * values where the layout enables it.
     */
    public void initViews() {
        View nativeAdView = findViewById(R.id.card_native_ad);
        if (nativeAdView != null && AppUtils.shouldShowPermissionPrompt(this)) {
            nativeAdView.setVisibility(View.GONE);
        }
        scanningSubView = findViewById(R.id.sub_view_cpu_scanning);
        scanningAnimView = (LottieAnimationView) findViewById(R.id.anim_cpu_scanning);
        scanningText = (TextView) findViewById(R.id.tv_cpu_scanning);
        monitorSubView = findViewById(R.id.sub_view_cpu_monitor);
        findViewById(R.id.btn_got_it).setOnClickListener(clickListener);
        findViewById(R.id.btn_back).setOnClickListener(clickListener);
        findViewById(R.id.btn_close_information).setOnClickListener(clickListener);
        findViewById(R.id.btn_cpu_percent).setOnClickListener(clickListener);
        findViewById(R.id.btn_cpu_chart).setOnClickListener(clickListener);
        findViewById(R.id.btn_cpu_clock).setOnClickListener(clickListener);
        performanceProgressBar = (CircularProgressBar) findViewById(R.id.prg_cpu_performance);
        performanceBgImage = (ImageView) findViewById(R.id.bg_cpu_performance);
        clock2Layout = findViewById(R.id.ll_current_clock_2);
        clock4Layout = findViewById(R.id.ll_current_clock_4);
        clock6Layout = findViewById(R.id.ll_current_clock_6);
        clock8Layout = findViewById(R.id.ll_current_clock_8);
        dividerClock2 = findViewById(R.id.view_divider_clock_2);
        dividerClock4 = findViewById(R.id.view_divider_clock_4);
        dividerClock6 = findViewById(R.id.view_divider_clock_6);
        clock2Layout.setVisibility(View.GONE);
        clock4Layout.setVisibility(View.GONE);
        clock6Layout.setVisibility(View.GONE);
        clock8Layout.setVisibility(View.GONE);
        dividerClock2.setVisibility(View.GONE);
        dividerClock4.setVisibility(View.GONE);
        dividerClock6.setVisibility(View.GONE);
        performanceValueText = (TextView) findViewById(R.id.tv_cpu_performance_value);
        modelText = (TextView) findViewById(R.id.tv_model);
        modelText.setSelected(true);
        coresText = (TextView) findViewById(R.id.tv_cores);
        clockRangeText = (TextView) findViewById(R.id.tv_clock_range);
        clockRangeText.setSelected(true);
        manufacturerText = (TextView) findViewById(R.id.tv_cpu_manufacturer);
        manufacturerText.setSelected(true);
        archText = (TextView) findViewById(R.id.tv_cpu_arch);
        archText2 = (TextView) findViewById(R.id.tv_cpu_arch_2);
        cpu0Text = (TextView) findViewById(R.id.tv_cpu0);
        cpu1Text = (TextView) findViewById(R.id.tv_cpu1);
        cpu2Text = (TextView) findViewById(R.id.tv_cpu2);
        cpu3Text = (TextView) findViewById(R.id.tv_cpu3);
        cpu4Text = (TextView) findViewById(R.id.tv_cpu4);
        cpu5Text = (TextView) findViewById(R.id.tv_cpu5);
        cpu6Text = (TextView) findViewById(R.id.tv_cpu6);
        cpu7Text = (TextView) findViewById(R.id.tv_cpu7);
        detailClock2Layout = findViewById(R.id.ll_current_detail_clock_2);
        detailClock4Layout = findViewById(R.id.ll_current_detail_clock_4);
        detailClock6Layout = findViewById(R.id.ll_current_detail_clock_6);
        detailClock8Layout = findViewById(R.id.ll_current_detail_clock_8);
        detailClock2Layout.setVisibility(View.GONE);
        detailClock4Layout.setVisibility(View.GONE);
        detailClock6Layout.setVisibility(View.GONE);
        detailClock8Layout.setVisibility(View.GONE);
        cpu0PerformanceText = (TextView) findViewById(R.id.tv_cpu_0_performance);
        cpu0ClockText = (TextView) findViewById(R.id.tv_cpu_0_clock);
        cpu0ProgressBar = (RoundCornerProgressBar) findViewById(R.id.prg_cpu_0_info);
        cpu0ArchText = (TextView) findViewById(R.id.tv_cpu_0_arch);
        cpu0MinValueText = (TextView) findViewById(R.id.tv_cpu_0_min_value);
        cpu0MaxValueText = (TextView) findViewById(R.id.tv_cpu_0_max_value);
        cpu1PerformanceText = (TextView) findViewById(R.id.tv_cpu_1_performance);
        cpu1ClockText = (TextView) findViewById(R.id.tv_cpu_1_clock);
        cpu1ProgressBar = (RoundCornerProgressBar) findViewById(R.id.prg_cpu_1_info);
        cpu1ArchText = (TextView) findViewById(R.id.tv_cpu_1_arch);
        cpu1MinValueText = (TextView) findViewById(R.id.tv_cpu_1_min_value);
        cpu1MaxValueText = (TextView) findViewById(R.id.tv_cpu_1_max_value);
        cpu2PerformanceText = (TextView) findViewById(R.id.tv_cpu_2_performance);
        cpu2ClockText = (TextView) findViewById(R.id.tv_cpu_2_clock);
        cpu2ProgressBar = (RoundCornerProgressBar) findViewById(R.id.prg_cpu_2_info);
        cpu2ArchText = (TextView) findViewById(R.id.tv_cpu_2_arch);
        cpu2MinValueText = (TextView) findViewById(R.id.tv_cpu_2_min_value);
        cpu2MaxValueText = (TextView) findViewById(R.id.tv_cpu_2_max_value);
        cpu3PerformanceText = (TextView) findViewById(R.id.tv_cpu_3_performance);
        cpu3ClockText = (TextView) findViewById(R.id.tv_cpu_3_clock);
        cpu3ProgressBar = (RoundCornerProgressBar) findViewById(R.id.prg_cpu_3_info);
        cpu3ArchText = (TextView) findViewById(R.id.tv_cpu_3_arch);
        cpu3MinValueText = (TextView) findViewById(R.id.tv_cpu_3_min_value);
        cpu3MaxValueText = (TextView) findViewById(R.id.tv_cpu_3_max_value);
        cpu4PerformanceText = (TextView) findViewById(R.id.tv_cpu_4_performance);
        cpu4ClockText = (TextView) findViewById(R.id.tv_cpu_4_clock);
        cpu4ProgressBar = (RoundCornerProgressBar) findViewById(R.id.prg_cpu_4_info);
        cpu4ArchText = (TextView) findViewById(R.id.tv_cpu_4_arch);
        cpu4MinValueText = (TextView) findViewById(R.id.tv_cpu_4_min_value);
        cpu4MaxValueText = (TextView) findViewById(R.id.tv_cpu_4_max_value);
        cpu5PerformanceText = (TextView) findViewById(R.id.tv_cpu_5_performance);
        cpu5ClockText = (TextView) findViewById(R.id.tv_cpu_5_clock);
        cpu5ProgressBar = (RoundCornerProgressBar) findViewById(R.id.prg_cpu_5_info);
        cpu5ArchText = (TextView) findViewById(R.id.tv_cpu_5_arch);
        cpu5MinValueText = (TextView) findViewById(R.id.tv_cpu_5_min_value);
        cpu5MaxValueText = (TextView) findViewById(R.id.tv_cpu_5_max_value);
        cpu6PerformanceText = (TextView) findViewById(R.id.tv_cpu_6_performance);
        cpu6ClockText = (TextView) findViewById(R.id.tv_cpu_6_clock);
        cpu6ProgressBar = (RoundCornerProgressBar) findViewById(R.id.prg_cpu_6_info);
        cpu6ArchText = (TextView) findViewById(R.id.tv_cpu_6_arch);
        cpu6MinValueText = (TextView) findViewById(R.id.tv_cpu_6_min_value);
        cpu6MaxValueText = (TextView) findViewById(R.id.tv_cpu_6_max_value);
        cpu7PerformanceText = (TextView) findViewById(R.id.tv_cpu_7_performance);
        cpu7ClockText = (TextView) findViewById(R.id.tv_cpu_7_clock);
        cpu7ProgressBar = (RoundCornerProgressBar) findViewById(R.id.prg_cpu_7_info);
        cpu7ArchText = (TextView) findViewById(R.id.tv_cpu_7_arch);
        cpu7MinValueText = (TextView) findViewById(R.id.tv_cpu_7_min_value);
        cpu7MaxValueText = (TextView) findViewById(R.id.tv_cpu_7_max_value);
        manufacturerValueText = (TextView) findViewById(R.id.tv_manufacturer_value);
        gpuModelValueText = (TextView) findViewById(R.id.tv_gpu_model_value);
        manufacturerValueText.setSelected(true);
        gpuModelValueText.setSelected(true);
        // Hidden GL surface, used only to read the GPU vendor and renderer
        View mainContentView = (RelativeLayout) findViewById(R.id.main_content_view);
        // The renderer is set before the view is attached. The view is added to the parent of
        // main_content_view, outside the main content.
        glSurface = new GLSurfaceView(this);
        glSurface.setRenderer(this);
        ((ViewGroup) mainContentView.getParent()).addView(glSurface);
    }

    /**
     * Logs the call, ignores a null intent and otherwise starts the activity from the given
     * context.
     */
    public static void safedkStartActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
