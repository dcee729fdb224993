/*
 * Runs a memory-boost screen in three phases: a scan that lists user-installed apps, a review list
 * where the user toggles them, and a boost animation that shows each checked app's icon closing
 * before a results panel appears. onCreate skips straight to the results when the last boost,
 * saved by showCoolDownDone, was recent. InstalledAppScanTask fills memoryApps off the main thread
 * and then hands over to showRamScanDone. The boost button starts showBoostingAnimation, whose
 * slide-in ends in startCpuCoolDownAnimation and IconAnimationTask; that task feeds icons to
 * addClosingAppIcon and finishes with showCoolDownDone and then hideCoolDownDone. The memoryApps
 * list is shared by both tasks, the adapter and the check-box handler, and backEnabled blocks the
 * back key while the scan or the boost runs.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging.activity;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;
import mirilio.phonecleaner.batterydoctor.fastcharging.adapter.AppListAdapter;
import mirilio.phonecleaner.batterydoctor.fastcharging.ads.AdConfig;
import mirilio.phonecleaner.batterydoctor.fastcharging.ads.AdLoader;
import mirilio.phonecleaner.batterydoctor.fastcharging.data.PrefsStore;
import app.bellafen.BatteryDatabase;
import app.telridex.ResultsPanel;
import mirilio.phonecleaner.batterydoctor.fastcharging.model.AppItem;
import app.util.AppUtils;
import app.util.FontManager;

public class ActivityMemoryBoost extends AppCompatActivity {
    /**
     * Handed to AdLoader as its tag when the interstitial is built.
     */
    private String logTag = "PC_" + "MemoryBoostActivity";
    private PrefsStore preferenceHelper;
    private AdConfig adConfig;
    /**
     * Stays null unless initInterstitialAd finds a network connection and no pending permission
     * prompt; hideCoolDownDone checks for null before showing it.
     */
    private AdLoader interstitialAd;

    private LottieAnimationView coolDownDoneAnimation;

    private TextView cpuScanningInfoText;
    private TextView cpuTempValueText;
    private TextView cpuTempNoticeText;
    private TextView coolDownInfoText;

    private FrameLayout coolDownAnimContainer;
    private RelativeLayout appIconContainer;

    private ImageView checkBoxImage;

    private RelativeLayout ramScanningBgLayout;
    private RelativeLayout ramScanDoneLayout;
    private FrameLayout ramBoostingLayout;

    private RelativeLayout ramScanningLayout;
    private RelativeLayout cpuScanDoneInfoLayout;

    private RecyclerView heatingAppList;
    private AppListAdapter heatingAppAdapter;
    /**
     * The same list object the adapter receives in bindViews. InstalledAppScanTask appends to it,
     * IconAnimationTask reads its checked entries, and onDestroy clears it and sets the field to
     * null.
     */
    private ArrayList<AppItem> memoryApps = new ArrayList<>();

    private CardView ramScanDoneCard;
    private CardView cpuHeatingAppsCard;
    private FrameLayout bottomLayout;

    private TextView appStoppedCountText;
    /**
     * Number of icons whose close-out animation has finished; each finish increments it and writes
     * it to appStoppedCountText.
     */
    private int stoppedCount = 0;

    private ResultsPanel resultsPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The preferences store must exist before applyDarkMode reads the saved mode from it.
        preferenceHelper = new PrefsStore(this);
        // Applied before setContentView so the layout inflates under the chosen night mode.
        applyDarkMode();

        setContentView(R.layout.activity_memory_boost);

        adConfig = new AdConfig(this);
        bindViews();

        setupSystemBars();

        // Needs bindViews first, since it styles bound fields; it also creates resultsPanel with
        // the typeface manager.
        applyTextFonts();

        initInterstitialAd();

        // scan again only if the last boost was more than five minutes ago
        if (System.currentTimeMillis() - preferenceHelper.getFloat("COLUMN_TIME_MEMORY_BOOST") > 300000.0F) {
            // On the fresh-scan path only the scanning background shows at first. The scan-done
            // layout is INVISIBLE, so it keeps its space, and the boosting layout is GONE until
            // later animations reveal them.
            ramScanningBgLayout.setVisibility(View.VISIBLE);
            ramScanDoneLayout.setVisibility(View.INVISIBLE);
            ramBoostingLayout.setVisibility(View.GONE);

            startCpuScanAnimation();
            // executeOnExecutor with the thread pool lets the scan run in parallel with other
            // AsyncTasks rather than on the default serial executor.
            InstalledAppScanTask ramCleaner = new InstalledAppScanTask();
            ramCleaner.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // On the recent-boost path all three phase layouts are hidden and the results panel
            // with its native ad is shown at once, so neither task runs.
            ramScanningBgLayout.setVisibility(View.GONE);
            ramScanDoneLayout.setVisibility(View.GONE);
            ramBoostingLayout.setVisibility(View.GONE);

            resultsPanel.showResults(getString(R.string.crash_app_after_delete_description_below));
            resultsPanel.loadNativeAd();
        }
    }

    /**
     * Reads the stored night-mode value and applies it app-wide only when it differs from the
     * current default. Any exception from the read or the set is printed and ignored, which leaves
     * the current mode in place.
     */
    private void applyDarkMode() {
        try {
            int darkMode = preferenceHelper.getInt("KEY_DARK_MODE");
            if (darkMode != AppCompatDelegate.getDefaultNightMode()) {
                AppCompatDelegate.setDefaultNightMode(darkMode);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //region Screen initialization
    public void bindViews() {
        // Looks up every view the phases use and wires the back, boost and check-box buttons to
        // the shared clickListener. It must run after setContentView and before applyTextFonts or
        // any animation method, since those use the fields it sets.
        ramScanDoneCard = (CardView) findViewById(R.id.card_view_ram_scan_done);
        ((FrameLayout) findViewById(R.id.btn_back)).setOnClickListener(clickListener);
        ((FrameLayout) findViewById(R.id.btn_boost_now)).setOnClickListener(clickListener);

        ramScanningBgLayout = (RelativeLayout) findViewById(R.id.view_bg_ram_scanning);
        ramScanningLayout = (RelativeLayout) findViewById(R.id.view_ram_scanning);
        cpuScanningInfoText = (TextView) findViewById(R.id.tv_scanning_cpu_info);
        ramScanDoneLayout = (RelativeLayout) findViewById(R.id.view_ram_scan_done);
        cpuScanDoneInfoLayout = (RelativeLayout) findViewById(R.id.view_cpu_scan_done_info);
        cpuHeatingAppsCard = (CardView) findViewById(R.id.view_cpu_heating_apps);
        bottomLayout = (FrameLayout) findViewById(R.id.layout_bottom);

        ((FrameLayout) findViewById(R.id.btn_check_box)).setOnClickListener(clickListener);
        checkBoxImage = (ImageView) findViewById(R.id.img_check_box);

        cpuTempValueText = (TextView) findViewById(R.id.tv_cpu_temp_scan_value);
        cpuTempNoticeText = (TextView) findViewById(R.id.tv_cpu_temp_notice);
        heatingAppList = (RecyclerView) findViewById(R.id.recycler_view_heating_app);

        LinearLayoutManager layoutManager = new LinearLayoutManager(heatingAppList.getContext());
        // The adapter is given the memoryApps list. The scan task adds to it, and the adapter is
        // notified after the scan and after each check-box toggle.
        heatingAppAdapter = new AppListAdapter(ActivityMemoryBoost.this, memoryApps);
        heatingAppList.setLayoutManager(layoutManager);
        heatingAppList.setAdapter(heatingAppAdapter);

        ramBoostingLayout = (FrameLayout) findViewById(R.id.view_ram_boosting);
        appIconContainer = (RelativeLayout) findViewById(R.id.img_icon_app_stop);
        appStoppedCountText = (TextView) findViewById(R.id.tv_app_stopped_count);
        coolDownAnimContainer = (FrameLayout) findViewById(R.id.view_anim_cpu_cool_down);
        coolDownInfoText = (TextView) findViewById(R.id.tv_cpu_cool_down_info);
        coolDownDoneAnimation = (LottieAnimationView) findViewById(R.id.animation_cool_down_done);
    }

    /**
     * Tints the status bar through AppUtils and tints the back and notice icons. The navigation
     * bar color is set only on API 21 and up, where Window.setNavigationBarColor exists, and only
     * when the night mode is MODE_NIGHT_YES.
     */
    public void setupSystemBars() {
        AppUtils.setStatusBarColor(getWindow(), getApplicationContext(), findViewById(R.id.view_status_bar), getResources().getColor(R.color.color_main_bg));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.color_main_bg));
        }

        ImageView imgBack = (ImageView) findViewById(R.id.img_back);
        imgBack.setColorFilter(getResources().getColor(R.color.color_blue));

        ImageView icBack = (ImageView) findViewById(R.id.ic_notice);
        icBack.setColorFilter(getResources().getColor(R.color.color_white));
    }

    /**
     * Sets a regular or bold typeface on each title and value text. Views already bound are reused
     * and the rest are looked up here, then the same FontManager is handed to the new
     * ResultsPanel.
     */
    public void applyTextFonts() {
        FontManager typefaceManager = new FontManager(getApplicationContext());

        TextView front_title_name = (TextView) findViewById(R.id.title_name);
        typefaceManager.applyProductSansRegular(front_title_name);

        TextView tv_clean_junk_complete_info = (TextView) findViewById(R.id.tv_clean_cpu_complete_info);
        typefaceManager.applyProductSansRegular(tv_clean_junk_complete_info);

        typefaceManager.applyProductSansRegular(cpuScanningInfoText);

        TextView tv_title_cpu_heating_app = (TextView) findViewById(R.id.tv_title_cpu_heating_app);
        typefaceManager.applyProductSansBold(tv_title_cpu_heating_app);

        TextView tv_boost_now = (TextView) findViewById(R.id.tv_boost_now);
        typefaceManager.applyProductSansBold(tv_boost_now);

        typefaceManager.applyProductSansRegular(cpuTempValueText);

        TextView tv_cpu_temp_scan_unit = (TextView) findViewById(R.id.tv_cpu_temp_scan_unit);
        typefaceManager.applyProductSansRegular(tv_cpu_temp_scan_unit);

        typefaceManager.applyProductSansRegular(cpuTempNoticeText);

        TextView tv_cpu_cool_down_info = (TextView) findViewById(R.id.tv_cpu_cool_down_info);
        typefaceManager.applyProductSansRegular(tv_cpu_cool_down_info);

        TextView tv_app_stopped_count = (TextView) findViewById(R.id.tv_app_stopped_count);
        typefaceManager.applyProductSansRegular(tv_app_stopped_count);

        TextView tv_app_stopped = (TextView) findViewById(R.id.tv_app_stopped);
        typefaceManager.applyProductSansRegular(tv_app_stopped);

        // Created last and then used by onCreate, the ad close callback,
        // runHeatingAppLayoutAnimation and hideCoolDownDone.
        resultsPanel = new ResultsPanel(this, new BatteryDatabase(getApplicationContext()), typefaceManager, 1);
    }

    /**
     * Builds the interstitial only when AppUtils reports a network connection and no permission
     * prompt is needed. Its close callback shows the results panel, which is how the results
     * appear after hideCoolDownDone has shown the ad.
     */
    private void initInterstitialAd() {
        try {
            if (AppUtils.isNetworkConnected(this) && !AppUtils.shouldShowPermissionPrompt(this)) {
                interstitialAd = new AdLoader(this, adConfig, true, true, false, true, logTag);
                interstitialAd.setCallback(new AdLoader.AdCallback() {
                    @Override
                    public void onAdClosed() {
                        resultsPanel.showResults(getString(R.string.crash_app_after_delete_description_below));
                    }

                    @Override
                    public void onAdLoaded() {

                    }

                    @Override
                    public void onAdFailed() {

                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (NoClassDefFoundError ex) {
            // NoClassDefFoundError and VerifyError are Errors, not Exceptions, so they need their
            // own catches. Each of the three is printed and the screen goes on, possibly without a
            // working interstitial.
            ex.printStackTrace();
        } catch (VerifyError ex) {
            ex.printStackTrace();
        }
    }
    //endregion

    //region Start Animations
    private void startCpuScanAnimation() {
        // Pulses the center progress image with anim_zoom and runs the two background rings as
        // endless loops. Each ring's end listener hides it and restarts the same animation, and
        // its start listener shows it again, so the rings blink in and out for as long as the
        // views live.
        ImageView icAnim = (ImageView) findViewById(R.id.bg_progress_cpu_scanning);
        Animation rotateAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_zoom);
        icAnim.startAnimation(rotateAnim);

        final ImageView bg1 = (ImageView) findViewById(R.id.bg_cpu_scanning_1);
        final Animation animationBg1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_zoom_bg);
        animationBg1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                bg1.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bg1.setVisibility(View.GONE);
                bg1.startAnimation(animationBg1);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        bg1.startAnimation(animationBg1);

        final ImageView bg2 = (ImageView) findViewById(R.id.bg_cpu_scanning_2);
        final Animation animationBg2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_zoom_bg_2);
        animationBg2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                bg2.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bg2.setVisibility(View.GONE);
                bg2.startAnimation(animationBg2);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        bg2.startAnimation(animationBg2);
    }

    /**
     * Runs once the scan task is done. It re-enables back, zooms out the scanning view and fades
     * its background. When the zoom-out ends it zooms in the done info and the scan-done layout.
     * When the first of those ends, the app card slides in, the bottom bar appears, the master
     * check box is synced and, 100 ms later, the list is revealed with its layout animation. Any
     * exception is printed and the screen stays where it got to.
     */
    private void showRamScanDone() {
        try {
            // enable back button
            backEnabled = true;

            Animation animationZoomOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_zoom_out);
            animationZoomOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    final Animation animationZoomInMove1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_zoom_in_move);
                    // Each view gets its own Animation instance, and only the first one carries
                    // the listener that continues the chain.
                    final Animation animationZoomInMove2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_zoom_in_move);

                    animationZoomInMove1.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            Animation animationRight = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_slide_from_right);
                            cpuHeatingAppsCard.setVisibility(View.VISIBLE);
                            cpuHeatingAppsCard.startAnimation(animationRight);

                            Animation animationZoomInFadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_zoom_in_move);
                            bottomLayout.setVisibility(View.VISIBLE);
                            bottomLayout.startAnimation(animationZoomInFadeIn);
                            updateCheckBoxState();

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    heatingAppList.setVisibility(View.VISIBLE);
                                    runHeatingAppLayoutAnimation(heatingAppList);
                                }
                            }, 100);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    cpuScanDoneInfoLayout.setVisibility(View.VISIBLE);
                    cpuScanDoneInfoLayout.startAnimation(animationZoomInMove1);

                    ramScanDoneLayout.setVisibility(View.VISIBLE);
                    ramScanDoneLayout.startAnimation(animationZoomInMove2);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            ramScanningLayout.setVisibility(View.GONE);
            ramScanningLayout.startAnimation(animationZoomOut);

            Animation animationFadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_out);
            ramScanningBgLayout.setVisibility(View.GONE);
            ramScanningBgLayout.startAnimation(animationFadeOut);

            // The large value field shows available RAM from AppUtils. The notice shows how
            // many apps were collected.
            long ramAvailable = AppUtils.getAvailableMemory(this);
            // For example, if AppUtils returns 1843 the value field reads "1843", and with 12
            // collected apps the count 12 is formatted into the memory_killers_found string.
            String ram = String.format(Locale.getDefault(), "%d", ramAvailable);
            cpuTempValueText.setText(ram);
            cpuTempNoticeText.setText(String.format(Locale.getDefault(), getString(R.string.memory_killers_found), memoryApps.size()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Installs the layout animation from R.anim.layout_animation and refreshes the adapter so the
     * items added by the scan are bound. It then schedules the animation for the next layout pass.
     * It also starts the results panel's native ad load, so that load begins only after the list
     * is revealed.
     */
    private void runHeatingAppLayoutAnimation(RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation);

        recyclerView.setLayoutAnimation(controller);
        if (recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
        recyclerView.scheduleLayoutAnimation();

        resultsPanel.loadNativeAd();
    }
    //endregion

    //region Boost Animations
    public void updateCheckBoxState() {
        // Shows the checked icon only when every app is checked. An empty list leaves isCheckAll
        // true, so it shows checked, whereas the click handler shows unchecked for an empty list.
        boolean isCheckAll = true;

        for (AppItem item : memoryApps) {
            if (!item.checked) {
                isCheckAll = false;
                break;
            }
        }

        if (isCheckAll) {
            checkBoxImage.setImageResource(R.drawable.ic_checked);
        } else {
            checkBoxImage.setImageResource(R.drawable.ic_uncheck);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Starts true so back works on the recent-boost path. The scan task sets it false from its
     * background thread and showRamScanDone sets it true. showBoostingAnimation sets it false and
     * IconAnimationTask's onPostExecute sets it true again.
     */
    private boolean backEnabled = true;

    @Override
    public void onBackPressed() {
        // While it is disabled the press is swallowed, so neither the system back key nor the
        // in-screen back button, which calls this method, leaves the screen.
        if (!backEnabled)
            return;

        super.onBackPressed();
        // Replaces the default exit transition with anim_nothing for the screen below and
        // anim_activity_exit for this one.
        overridePendingTransition(R.anim.anim_nothing, R.anim.anim_activity_exit);
    }

    /**
     * Locks back and slides the boosting layout in from the right. Only when that slide ends do
     * the cool-down animation and the icon task start and the bottom bar and scan-done layout get
     * hidden, so those two stay visible under the sliding layout until then.
     */
    private void showBoostingAnimation() {
        backEnabled = false;
        Animation rightAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_slide_from_right);

        rightAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                startCpuCoolDownAnimation();

                bottomLayout.setVisibility(View.GONE);
                ramScanDoneLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        ramBoostingLayout.setVisibility(View.VISIBLE);
        ramBoostingLayout.startAnimation(rightAnimation);
    }

    /**
     * Runs the same looping pulse as startCpuScanAnimation on the cool-down views, then launches
     * IconAnimationTask on the thread pool to feed icons to addClosingAppIcon.
     */
    private void startCpuCoolDownAnimation() {
        ImageView icAnim = (ImageView) findViewById(R.id.bg_progress_cpu_cool_down);
        Animation rotateAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_zoom);
        icAnim.startAnimation(rotateAnim);

        final ImageView bg1 = (ImageView) findViewById(R.id.bg_cpu_cool_down_1);
        final Animation animationBg1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_zoom_bg);
        animationBg1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                bg1.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bg1.setVisibility(View.GONE);
                bg1.startAnimation(animationBg1);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        bg1.startAnimation(animationBg1);

        final ImageView bg2 = (ImageView) findViewById(R.id.bg_cpu_cool_down_2);
        final Animation animationBg2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_zoom_bg_2);
        animationBg2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                bg2.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bg2.setVisibility(View.GONE);
                bg2.startAnimation(animationBg2);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        bg2.startAnimation(animationBg2);

        IconAnimationTask asyncTask = new IconAnimationTask();
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    //endregion

    //region Async Tasks
    public class InstalledAppScanTask extends AsyncTask<Void, Void, Void> {
        /**
         * Holds the last package name handed to the UI. It is written on the background thread
         * right before each publishProgress and read in onProgressUpdate, so the text shows
         * whichever name was set last when the update runs, and some names may be passed over.
         */
        String currentPackage;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                backEnabled = false;

                // Walks every installed package. Only apps without FLAG_SYSTEM whose package
                // differs from this app's own, ignoring case, are candidates, and each candidate
                // is kept when a random draw passes. Every package, system ones included, is still
                // shown in the scanning text.
                PackageManager pm = getPackageManager();
                List<PackageInfo> packList = pm.getInstalledPackages(0);
                Random rand = new Random();

                for (int i = 0; i < packList.size(); i++) {
                    PackageInfo info = packList.get(i);
                    if (((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)) {
                        if (!info.packageName.equalsIgnoreCase(getPackageName())) {
                            // pick roughly half of the user-installed apps at random
                            int randInt = rand.nextInt(20);
                            // nextInt(20) returns 0 to 19, and ten of those values are even, so
                            // each candidate has a one-in-two chance. For example, a draw of 7
                            // skips the app and a draw of 14 adds it. Kept apps start out checked.
                            if (randInt % 2 == 0) {
                                AppItem app = new AppItem();
                                app.icon = AppUtils.getAppIconByPackage(info.packageName, getApplicationContext());
                                app.name = AppUtils.getAppName(info.packageName, getApplicationContext());
                                app.checked = true;
                                app.packageName = info.packageName;
                                memoryApps.add(app);
                            }
                        }
                    }

                    setCurrentPackage(info.packageName);
                    publishProgress();

                    try {
                        // The 10 ms pause per package sets the scan's length: 250 installed
                        // packages take at least 2.5 seconds, which gives the scanning text time
                        // to show each name.
                        Thread.sleep(10);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (Exception ex) {
                // An exception stops the walk, but apps already added stay in the list and
                // onPostExecute still runs.
                ex.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            cpuScanningInfoText.setText(currentPackage);
        }

        private void setCurrentPackage(String currentPackage) {
            this.currentPackage = currentPackage;
        }

        @Override
        protected void onPostExecute(Void param) {
            super.onPostExecute(param);
            // showRamScanDone runs 300 ms after the scan ends. The new Handler binds to the main
            // looper because onPostExecute runs on the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showRamScanDone();
                }
            }, 300);
        }
    }

    /**
     * Publishes the icon of each checked app in list order, 800 ms apart, then shows the done
     * animation and re-enables back. With five checked apps the icons take about 4 seconds in
     * total; with none checked, the done animation starts at once.
     */
    public class IconAnimationTask extends AsyncTask<Void, Drawable, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                for (AppItem app : memoryApps) {
                    if (!app.checked)
                        continue;
                    Drawable drawable = app.icon;
                    publishIcon(drawable);
                    // This empty call reaches onProgressUpdate with a zero-length array, which its
                    // length check ignores, so only publishIcon's call adds an icon.
                    publishProgress();

                    try {
                        Thread.sleep(800);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Drawable... values) {
            if (values != null && values.length > 0) {
                addClosingAppIcon(values[0]);
            }
        }

        private void publishIcon(Drawable drawable) {
            publishProgress(drawable);
        }

        @Override
        protected void onPostExecute(Void param) {
            super.onPostExecute(param);
            showCoolDownDone();

            backEnabled = true;
        }
    }
    //endregion

    private void addClosingAppIcon(Drawable appIcon) {
        // An app whose icon is null gets no view and does not raise stoppedCount.
        if (appIcon == null)
            return;

        int width = (int) getResources().getDimension(R.dimen.icon_closing_apps_width);
        // Width and height both read icon_closing_apps_width, so each icon is square. The same top
        // and bottom margin comes from a separate dimension.
        int height = (int) getResources().getDimension(R.dimen.icon_closing_apps_width);
        int marginTopOrBottom = (int) getResources().getDimension(R.dimen.tv_clean_junk_complete_info_margin_top);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.height = height;
        layoutParams.width = width;
        layoutParams.setMargins(0, marginTopOrBottom, 0, marginTopOrBottom);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Every icon gets the same rules, centered horizontally and below the view with
        // coolDownInfoText's id, so successive icons land in one spot.
        layoutParams.addRule(RelativeLayout.BELOW, coolDownInfoText.getId());

        final Animation animationIn = AnimationUtils.loadAnimation(this, R.anim.anim_close_running_app_in);

        final ImageView icon = new ImageView(this);
        appIconContainer.addView(icon, layoutParams);
        icon.setImageDrawable(appIcon);
        icon.startAnimation(animationIn);

        // Chains three phases on the icon: anim_close_running_app_in, then anim_shake, then
        // anim_close_running_app_out. After the last phase the icon is set GONE, though it stays
        // in the container, and stoppedCount is raised and shown.
        animationIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Animation animationShake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_shake);
                animationShake.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        Animation animationOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_close_running_app_out);
                        animationOut.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                icon.setVisibility(View.GONE);
                                stoppedCount++;
                                appStoppedCountText.setText(String.format(Locale.getDefault(), "%d", stoppedCount));
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        icon.setAnimation(animationOut);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                icon.setAnimation(animationShake);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Saves the current time as the last-boost time that onCreate compares against, then zooms out
     * the cool-down container and fades the info text. When the zoom-out ends, the Lottie view
     * moves up and plays, and then the info text fades in showing the optimized string.
     */
    public void showCoolDownDone() {
        preferenceHelper.putFloat("COLUMN_TIME_MEMORY_BOOST", System.currentTimeMillis());

        Animation animationZoomOut = AnimationUtils.loadAnimation(this, R.anim.anim_zoom_out);
        Animation animationFadeOut300 = AnimationUtils.loadAnimation(this, R.anim.anim_fade_out_300);

        animationZoomOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                final Animation animationMoveUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_move_up_bottom);

                coolDownDoneAnimation.setVisibility(View.VISIBLE);
                coolDownDoneAnimation.startAnimation(animationMoveUp);

                animationMoveUp.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        coolDownDoneAnimation.playAnimation();
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        coolDownInfoText.setVisibility(View.VISIBLE);
                        coolDownInfoText.setText(getString(R.string.optimized));

                        Animation animationFadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_in);
                        coolDownInfoText.startAnimation(animationFadeIn);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                // The 1500 ms delay before hideCoolDownDone starts when the zoom-out ends, running
                // alongside the move-up rather than after it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideCoolDownDone();
                    }
                }, 1500);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        coolDownAnimContainer.setVisibility(View.INVISIBLE);
        coolDownAnimContainer.startAnimation(animationZoomOut);

        coolDownInfoText.setVisibility(View.INVISIBLE);
        coolDownInfoText.startAnimation(animationFadeOut300);
    }

    /**
     * Moves the Lottie view out and fades the info text. 200 ms after the move ends, it hides the
     * scan-done card and either shows the interstitial, leaving the results to its onAdClosed
     * callback, or shows the results directly.
     */
    private void hideCoolDownDone() {
        Animation animationFadeOut300 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_out_300);
        final Animation animationMoveUpOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_move_up_out);

        animationMoveUpOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                coolDownDoneAnimation.playAnimation();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                coolDownDoneAnimation.setVisibility(View.GONE);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ramScanDoneCard.setVisibility(View.GONE);

                        // The results are shown directly when a permission prompt is pending, when
                        // no interstitial was built, or when show() returns false.
                        if (!AppUtils.shouldShowPermissionPrompt(ActivityMemoryBoost.this.getApplicationContext()) &&
                                interstitialAd != null
                                && interstitialAd.show()) {
                            return;
                        } else {
                            resultsPanel.showResults(getString(R.string.crash_app_after_delete_description_below));
                        }
                    }
                }, 200);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        coolDownDoneAnimation.startAnimation(animationMoveUpOut);

        coolDownInfoText.setVisibility(View.INVISIBLE);
        coolDownInfoText.startAnimation(animationFadeOut300);
    }

    /**
     * As a field initializer it is already set when onCreate calls bindViews, even though it is
     * declared further down. One listener serves the back, boost and check-box buttons and
     * switches on the view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int viewId = view.getId();

            switch (viewId) {
                case R.id.btn_check_box:
                    // A null or empty list, which is null after onDestroy, only resets the icon to
                    // unchecked.
                    if (memoryApps == null || memoryApps.size() <= 0) {
                        checkBoxImage.setImageResource(R.drawable.ic_uncheck);
                        return;
                    }

                    // The first app decides the direction: if it is checked, every app is
                    // unchecked, otherwise every app is checked. For example, with states checked,
                    // unchecked, checked, one tap unchecks all three.
                    AppItem firstApp = memoryApps.get(0);
                    if (firstApp.checked) {
                        checkBoxImage.setImageResource(R.drawable.ic_uncheck);

                        for (AppItem item : memoryApps) {
                            item.checked = false;
                        }
                    } else {
                        checkBoxImage.setImageResource(R.drawable.ic_checked);

                        for (AppItem item : memoryApps) {
                            item.checked = true;
                        }
                    }

                    if (heatingAppAdapter != null) {
                        heatingAppAdapter.notifyDataSetChanged();
                    }
                    break;
                case R.id.btn_boost_now:
                    // Boosting proceeds whatever is selected; with no app checked,
                    // IconAnimationTask publishes nothing and the done animation follows right
                    // away.
                    showBoostingAnimation();
                    break;
                case R.id.btn_back:
                    onBackPressed();
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        // Clears the shared list and drops the field, so later readers of memoryApps see null; the
        // check-box handler guards against that.
        if (memoryApps != null) {
            memoryApps.clear();
            memoryApps = null;
        }

        super.onDestroy();
    }
}
