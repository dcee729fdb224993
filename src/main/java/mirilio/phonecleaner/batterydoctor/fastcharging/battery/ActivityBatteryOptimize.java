/*
 * Runs a battery-optimize screen that either plays a scan-and-close animation sequence or, if one
 * finished less than five minutes ago, goes straight to the results panel. onCreate decides using
 * a timestamp in PrefsStore, which fadeOutAndNotify writes when the sequence ends. ScanAppsTask
 * walks the installed packages on a worker thread, asks the system to kill each one's background
 * processes and collects the non-system apps into appItems. Its onPostExecute chain then starts
 * ClosingAppsTask, which replays those icons as flying animations and finally triggers
 * showDoneAnimation. Back presses are ignored from the start of the scan until closing finishes,
 * through the shared backEnabled flag.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging.battery;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;
import mirilio.phonecleaner.batterydoctor.fastcharging.ads.AdConfig;
import mirilio.phonecleaner.batterydoctor.fastcharging.ads.AdLoader;
import mirilio.phonecleaner.batterydoctor.fastcharging.data.PrefsStore;
import mirilio.phonecleaner.batterydoctor.fastcharging.model.AppItem;
import app.bellafen.BatteryDatabase;
import app.telridex.ResultsPanel;
import app.util.AppUtils;
import app.util.FontManager;
import mirilio.phonecleaner.batterydoctor.fastcharging.view.WaveDrawable;

public class ActivityBatteryOptimize extends AppCompatActivity {

    /**
     * Passed to AdLoader as its tag.
     */
    private String logTag = "ActivityBatteryOptimize";

    /**
     * Created only by showAd when the network is up and no permission prompt is due, and stays
     * null otherwise; fadeOutAndNotify checks for null before asking it to show.
     */
    private AdLoader adManager;
    /**
     * Filled on ScanAppsTask's worker thread and read by ClosingAppsTask. The reader is started
     * only from the scan's onPostExecute chain, so the two tasks never touch the list at the same
     * time.
     */
    private ArrayList<AppItem> appItems = new ArrayList<>();
    /**
     * Four placements for a flying icon. addIconAnimation uses the same random index to pick both
     * an entry here and a matching animation pair, so the order here must match its if/else
     * branches.
     */
    private int[] gravityAnim = new int[]{Gravity.START | Gravity.CENTER_VERTICAL,
            Gravity.END | Gravity.CENTER_VERTICAL, Gravity.CENTER_HORIZONTAL | Gravity.TOP,
            Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM};

    private FrameLayout scanningView;
    private TextView titleText;
    private TextView infoText;
    private FrameLayout optimizingView;
    private FrameLayout iconContainer;
    private RelativeLayout doneView;
    private ImageView batteryPosition1, batteryPosition2;
    private RelativeLayout batteryView;
    private ImageView shadowView;
    private RelativeLayout batteryOptimizeLayout;
    private LottieAnimationView congratsAnim;

    private ResultsPanel resultsPanel;
    private PrefsStore prefs;
    /**
     * When true, onDestroy ends the whole process. Callers can turn this off with the EXTRA_KILL
     * intent extra.
     */
    private boolean killOnDestroy = true;
    /**
     * Cleared on the scan task's worker thread and set again in ClosingAppsTask.onPostExecute;
     * onBackPressed does nothing while it is false.
     */
    private boolean backEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_optimize);

        // A missing extras bundle keeps the default of ending the process on destroy.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            killOnDestroy = extras.getBoolean("EXTRA_KILL", true);
        }

        // Asks the system to close its dialogs, such as the notification shade, so this screen is
        // what the user sees.
        sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        prefs = new PrefsStore(getApplicationContext());

        resultsPanel = new ResultsPanel(
                ActivityBatteryOptimize.this, new BatteryDatabase(getApplicationContext()),
                new FontManager(getApplicationContext()), 4);

        // Must run before the steps below, because they and the later tasks use the view fields
        // that it assigns.
        initViews();
        initStatusBar();
        initFontStyles();

        // The stored time is written by fadeOutAndNotify. For example, if it was stored 120000 ms
        // ago, 120000 is not above 300000 (five minutes), so the else branch shows the results at
        // once.
        long cur = System.currentTimeMillis();
        long lastTime = prefs.getLong("COLUMN_TIME_BATTERY_OPTIMIZE");
        // The long difference is promoted to float for this comparison with the float literal.
        if (cur - lastTime > 300000.0F) {
            showAd();
            scanningView.setVisibility(View.VISIBLE);
            doneView.setVisibility(View.INVISIBLE);
            optimizingView.setVisibility(View.INVISIBLE);

            // Starts the looping rings behind the scanning view, which stay visible while the scan
            // runs.
            startBackgroundZoom();
            // Uses the thread-pool executor so this task does not queue behind other AsyncTasks on
            // the default serial executor.
            new ScanAppsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // The cooldown path skips the animations and the interstitial ad: the optimize layout
            // is hidden and the results panel is shown with its native ad.
            resultsPanel.loadNativeAd();
            batteryOptimizeLayout.setVisibility(View.GONE);
            resultsPanel.showResults(getString(R.string.your_battery_has_been_optimised));
        }
    }

    /**
     * Looks up the views into fields and starts the fan rotation and wave animation right away,
     * even though the optimizing view stays invisible until the scan ends.
     */
    public void initViews() {
        ((FrameLayout) findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        batteryOptimizeLayout = (RelativeLayout) findViewById(R.id.view_battery_optimize);

        scanningView = (FrameLayout) findViewById(R.id.sub_view_anim_battery_scanning);
        optimizingView = (FrameLayout) findViewById(R.id.sub_view_battery_optimizing);
        titleText = (TextView) findViewById(R.id.tv_scanning_battery_title);
        infoText = (TextView) findViewById(R.id.tv_scanning_battery_info);

        View fan = findViewById(R.id.wave_optimizing);
        ImageView fanImg = (ImageView) findViewById(R.id.img_optimizing_fan);
        fanImg.setColorFilter(getResources().getColor(R.color.color_blue_fan));
        // The wave's second argument is half of wave_cool_down_width, in pixels.
        WaveDrawable wave = new WaveDrawable(
                getResources().getColor(R.color.color_blue_wave),
                getResources().getDimensionPixelSize(R.dimen.wave_cool_down_width) / 2,
                0.4f);
        fan.setBackground(wave);
        wave.setAnimationTime(1500);
        wave.setSingleWave(false);
        wave.setWaveInterpolator(new LinearInterpolator());
        wave.startAnimation();

        // Loaded as a single animation and started once here, so the fan is already turning
        // whenever the optimizing view appears.
        Animation fanAnim = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.anim_gear_fan);
        fanImg.startAnimation(fanAnim);

        iconContainer = (FrameLayout) findViewById(R.id.view_icon_anim);
        doneView = (RelativeLayout) findViewById(R.id.view_done_animation);
        batteryPosition1 = (ImageView) findViewById(R.id.img_battery_position_1);
        batteryPosition2 = (ImageView) findViewById(R.id.img_battery_position_2);
        batteryView = (RelativeLayout) findViewById(R.id.view_battery);
        shadowView = (ImageView) findViewById(R.id.img_shadow);
        congratsAnim = (LottieAnimationView) findViewById(R.id.anim_congratulations);
    }

    /**
     * Colors the status-bar area with the main background color and tints the back arrow blue.
     */
    public void initStatusBar() {
        AppUtils.setStatusBarColor(getWindow(),
                getApplicationContext(),
                findViewById(R.id.view_status_bar),
                getResources().getColor(R.color.color_main_bg));

        ImageView backImg = (ImageView) findViewById(R.id.img_back);
        backImg.setColorFilter(getResources().getColor(R.color.color_blue));
    }

    /**
     * Applies the same regular font to the toolbar title and to both scanning labels.
     */
    public void initFontStyles() {
        FontManager applier = new FontManager(getApplicationContext());
        applier.applyProductSansRegular((TextView) findViewById(R.id.title_name));
        applier.applyProductSansRegular((TextView) findViewById(R.id.tv_scanning_battery_title));
        applier.applyProductSansRegular((TextView) findViewById(R.id.tv_scanning_battery_info));

    }

    /**
     * Builds the ad loader only when the network is connected and no permission prompt is due. Its
     * onAdShown callback shows the results panel, so whenever an ad is shown the results appear
     * behind it.
     */
    private void showAd() {
        try {
            if (AppUtils.isNetworkConnected(ActivityBatteryOptimize.this)) {
                if (!AppUtils.shouldShowPermissionPrompt(this)) {
                    AdConfig config = new AdConfig(this);
                    adManager = new AdLoader(this,
                            config,
                            true,
                            true,
                            true,
                            true,
                            logTag);
                    adManager.setCallback(new AdLoader.AdCallback() {
                        @Override
                        public void onAdShown() {
                            resultsPanel.showResults(getString(R.string.your_battery_has_been_optimised));
                        }

                        @Override
                        public void onAdClosed() {

                        }

                        @Override
                        public void onAdFailed() {
                        }
                    });
                    resultsPanel.loadNativeAd();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (VerifyError e) {
            e.printStackTrace();
        }
    }

    /**
     * Two rings each restart their own animation from onAnimationEnd, so they loop until the
     * activity goes away. Each ring is visible while it animates and is set to GONE between runs.
     */
    private void startBackgroundZoom() {
        Animation fan = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_zoom);
        ImageView bg_cpu_scanning = (ImageView) findViewById(R.id.bg_progress_cpu_scanning);
        bg_cpu_scanning.startAnimation(fan);

        final ImageView bgScanning1 = (ImageView) findViewById(R.id.bg_cpu_scanning_1);
        Animation zoomBg = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_zoom_bg);
        zoomBg.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                bgScanning1.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bgScanning1.setVisibility(View.GONE);
                // Restarting inside the end callback is what makes the ring loop, because the
                // animation resource itself is started only once.
                bgScanning1.startAnimation(zoomBg);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        bgScanning1.startAnimation(zoomBg);
        final ImageView bgScanning2 = (ImageView) findViewById(R.id.bg_cpu_scanning_2);
        final Animation zoomBg_1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_zoom_bg_2);
        zoomBg_1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                bgScanning2.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bgScanning2.setVisibility(View.GONE);
                bgScanning2.startAnimation(zoomBg_1);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        bgScanning2.startAnimation(zoomBg_1);
    }

    /**
     * Called once per app on the UI thread from ClosingAppsTask's progress updates. Each call adds
     * a new full-size FrameLayout to iconContainer, places the icon at a random edge inside it,
     * and animates the container and the icon separately. Each one hides itself when its animation
     * ends.
     */
    public void addIconAnimation(Drawable icon) {
        // The index is in 0..3. For example, 2 places the icon at top-center and uses
        // animation_optimize_09 with animation_optimize_07_2.
        final int i = new Random().nextInt(gravityAnim.length);
        Animation appAnim;
        Animation containerAnim;
        if (i == 0) {
            appAnim = AnimationUtils.loadAnimation(this, R.anim.animation_optimize_06);
            containerAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animation_optimize_07);
        } else if (i == 1) {
            appAnim = AnimationUtils.loadAnimation(this, R.anim.animation_optimize_08);
            containerAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animation_optimize_07_1);
        } else if (i == 2) {
            appAnim = AnimationUtils.loadAnimation(this, R.anim.animation_optimize_09);
            containerAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animation_optimize_07_2);
        } else if (i == 3) {
            appAnim = AnimationUtils.loadAnimation(this, R.anim.animation_optimize_10);
            containerAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animation_optimize_07_3);
        } else {
            appAnim = AnimationUtils.loadAnimation(this, R.anim.animation_optimize_06);
            containerAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animation_optimize_07);
        }

        LayoutParams lpParent = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        final FrameLayout container = new FrameLayout(this);
        iconContainer.addView(container, lpParent);
        container.startAnimation(containerAnim);
        // The listener is attached after startAnimation. The end callback still fires, because it
        // is raised when the animation finishes rather than when it starts.
        containerAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                container.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The icon is a square of icon_cool_down_width pixels, whatever the size of the drawable.
        int wh = (int) getResources().getDimension(R.dimen.icon_cool_down_width);
        LayoutParams llp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        llp.height = wh;
        llp.width = wh;
        llp.gravity = gravityAnim[i];
        final ImageView icView = new ImageView(this);
        container.addView(icView, llp);
        icView.setImageDrawable(icon);
        icView.startAnimation(appAnim);
        appAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                icView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Runs a chain of animations, each started from the end callback of the one before: the
     * optimizing view zooms out, then the battery view animates, then battery image 1, then
     * battery image 2, then the Lottie congratulations animation, and three seconds later
     * fadeOutAndNotify. The two labels fade out at the start, alongside the first step.
     */
    public void showDoneAnimation() {
        Animation zoom = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animation_zoom_out);
        zoom.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                doneView.setVisibility(View.VISIBLE);
                final Animation batteryAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_test_4);
                batteryView.setVisibility(View.VISIBLE);
                batteryAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        final Animation minusImg = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_test_11);
                        minusImg.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // A fresh instance of the same resource is loaded so that this
                                // listener belongs to the second image's run, separate from the
                                // first image's listener.
                                Animation minusImg = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_test_11);
                                minusImg.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        congratsAnim.setVisibility(View.VISIBLE);
                                        congratsAnim.playAnimation();
                                        // The no-argument Handler binds to the main looper here,
                                        // because animation callbacks run on the UI thread.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                fadeOutAndNotify();
                                            }
                                        }, 3000);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });
                                batteryPosition2.setVisibility(View.VISIBLE);
                                batteryPosition2.startAnimation(minusImg);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        batteryPosition1.setVisibility(View.VISIBLE);
                        batteryPosition1.startAnimation(minusImg);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                batteryView.startAnimation(batteryAnim);

                // One animation object drives both the shadow and the title, so they move in step.
                Animation shadowAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_test_3);
                shadowView.setVisibility(View.VISIBLE);
                shadowView.startAnimation(shadowAnim);

                titleText.setText(getString(R.string.your_battery_has_been_optimised));
                titleText.setVisibility(View.VISIBLE);
                titleText.startAnimation(shadowAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Setting INVISIBLE before starting means the view is still drawn while its animation runs
        // and stays hidden once it ends; the same pattern is used for the labels below and for
        // scanningView.
        optimizingView.setVisibility(View.INVISIBLE);
        optimizingView.startAnimation(zoom);

        Animation fadeOut = AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.anim_fade_out);
        titleText.setVisibility(View.INVISIBLE);
        // One fade-out object drives both labels, so they fade together.
        titleText.startAnimation(fadeOut);
        infoText.setVisibility(View.INVISIBLE);
        infoText.startAnimation(fadeOut);
    }

    /**
     * Stores the finish time first, which starts the five-minute window that onCreate checks on
     * later opens. It then fades out the optimize layout and, 200 ms after the fade ends, tries to
     * show the interstitial. If a permission prompt is due, no loader exists, or show() returns
     * false, the results panel is shown directly. Otherwise the ad callback in showAd shows it.
     */
    private void fadeOutAndNotify() {
        try {
            prefs.putLong("COLUMN_TIME_BATTERY_OPTIMIZE",
                    System.currentTimeMillis());
            batteryOptimizeLayout.setVisibility(View.GONE);
            Animation fadeOut = AnimationUtils.loadAnimation(
                    getApplicationContext(), R.anim.anim_fade_out_300);
            batteryOptimizeLayout.startAnimation(fadeOut);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            // Show the message when no ad is shown
                            if (AppUtils.shouldShowPermissionPrompt(getApplicationContext())
                                    || adManager == null || !adManager.show()) {
                                resultsPanel.showResults(getString(R.string.your_battery_has_been_optimised));
                            }
                        }
                    }, 200);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing during the scan and closing phases. Otherwise it returns RESULT_OK with
     * RESULT_MODE 0 to the caller and plays the exit transition.
     */
    @Override
    public void onBackPressed() {
        if (!backEnabled) {
            return;
        }
        Intent data = new Intent();
        // Activity finished ok, return the data
        data.putExtra("RESULT_MODE", 0);
        setResult(RESULT_OK, data);
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_nothing, R.anim.anim_activity_exit);
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Closes the prefs store and clears the field, which keeps the close from running twice. It
     * then requests a garbage collection and, unless EXTRA_KILL was false, ends the app's own
     * process after super.onDestroy.
     */
    @Override
    public void onDestroy() {
        if (prefs != null) {
            prefs.close();
            prefs = null;
        }
        super.onDestroy();
        Runtime.getRuntime().gc();

        if (killOnDestroy) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Walks every installed package on a worker thread. Only packages without FLAG_SYSTEM, other
     * than this app, are kept as AppItems with their name and icon, all checked. The
     * background-process kill and the label update happen for every package, not just the kept
     * ones. A 10 ms pause per package means 200 packages take at least two seconds.
     */
    public class ScanAppsTask extends AsyncTask<Void, Void, Void> {
        /**
         * Written on the worker thread and read in onProgressUpdate on the UI thread, so the label
         * shows whichever package was set most recently.
         */
        String currentPackage;

        private void setCurrentPackage(String pkgName) {
            currentPackage = pkgName;
        }

        protected Void doInBackground(Void... args) {
            // Set on the worker thread when the task starts, so back presses are ignored from the
            // beginning of the scan.
            backEnabled = false;
            try {
                PackageManager pm = getPackageManager();
                List<PackageInfo> packages = pm.getInstalledPackages(0);

                ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

                for (int i = 0; i < packages.size(); i++) {
                    PackageInfo pf = packages.get(i);
                    // A FLAG_SYSTEM bit of zero marks an app that is not a system app; the
                    // package-name comparison ignores case.
                    if ((pf.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 &&
                            !pf.packageName.equalsIgnoreCase(getPackageName())) {
                        AppItem item = new AppItem();
                        item.name = AppUtils.getAppName(pf.packageName, getApplicationContext());
                        item.icon = AppUtils.getAppIconByPackage(pf.packageName, getApplicationContext());
                        item.checked = true;
                        item.packageName = pf.packageName;
                        appItems.add(item);
                    }
                    // Called for every package, system ones included. The system honors it only if
                    // the app holds the KILL_BACKGROUND_PROCESSES permission.
                    if (mActivityManager != null) {
                        mActivityManager.killBackgroundProcesses(pf.packageName);
                    }
                    setCurrentPackage(pf.packageName);
                    // Publishes no values; updateLabel reads currentPackage from the field
                    // instead.
                    publishProgress();
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            updateLabel(values);
        }

        protected void updateLabel(Void... values) {
            infoText.setText(currentPackage);
        }

        /**
         * After 300 ms, the scanning view zooms out while both labels fade. When the zoom ends,
         * the optimizing view zooms in, ClosingAppsTask starts, and the title switches to the
         * closing message while the labels fade back in.
         */
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Animation fadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_zoom_out);
                    fadeOut.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            Animation fadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_zoom_in);
                            optimizingView.setVisibility(View.VISIBLE);
                            optimizingView.startAnimation(fadeIn);
                            // Starting here, after doInBackground has returned, guarantees that
                            // appItems is complete before the closing task reads it.
                            new ClosingAppsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            titleText.setText(R.string.closing_battery_draining_apps);
                            Animation fadeIn1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_in);
                            titleText.startAnimation(fadeIn1);
                            infoText.startAnimation(fadeIn1);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    scanningView.setVisibility(View.INVISIBLE);
                    scanningView.startAnimation(fadeOut);

                    Animation fadeOut1 = AnimationUtils.loadAnimation(getApplicationContext(),
                            R.anim.anim_fade_out);
                    titleText.startAnimation(fadeOut1);
                    infoText.startAnimation(fadeOut1);
                }
            }, 300);
        }
    }

    /**
     * Replays appItems at one item every 120 ms, so 25 apps take about three seconds. Each item
     * produces two progress updates: one carrying the icon, which starts a flying animation and
     * updates the label, and one empty one, which only updates the label. onPostExecute turns back
     * presses on again and starts the done sequence.
     */
    public class ClosingAppsTask extends AsyncTask<Void, Drawable, Void> {
        /**
         * Written on the worker thread and read by updateProgress on the UI thread.
         */
        String currentName;

        void setCurrentName(String pkgName) {
            currentName = pkgName;
        }

        void publishIcon(Drawable icon) {
            publishProgress(icon);
        }

        protected Void doInBackground(Void... args) {
            try {
                Drawable icon;
                for (AppItem item : appItems) {
                    setCurrentName(item.name);
                    icon = item.icon;
                    publishIcon(icon);
                    // This bare call delivers an empty array, which updateProgress handles by
                    // updating only the label.
                    publishProgress();
                    try {
                        Thread.sleep(120);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Re-enabled before the done sequence, so back works while the final animations play.
            backEnabled = true;
            showDoneAnimation();
        }

        @Override
        protected void onProgressUpdate(Drawable... values) {
            super.onProgressUpdate(values);
            updateProgress(values);
        }

        /**
         * The length check skips the icon for the empty updates; a null currentName leaves the
         * previous label in place.
         */
        protected void updateProgress(Drawable... values) {
            if (values != null && values.length > 0) {
                addIconAnimation(values[0]);
            }
            if (infoText != null) {
                if (currentName != null) {
                    infoText.setText(currentName);
                }
            }
        }
    }
}
