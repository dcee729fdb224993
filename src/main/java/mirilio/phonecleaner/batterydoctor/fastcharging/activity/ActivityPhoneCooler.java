/*
 * Runs a phone-cooling screen in three phases: scanning, a list of chosen apps, and a cool-down
 * animation that ends in a results panel. On open, if the cool-down time stored in preferences is
 * more than five minutes old, a background task walks the installed packages and adds about half
 * of the non-system apps, picked at random, to heatingApps; otherwise the results panel is shown
 * at once. Battery broadcasts drive the temperature readout until the list appears. The cool-down
 * button starts a second task that animates away the icon of each checked app, stores the current
 * time, and finally shows the results either directly or from the ad-closed callback. heatingApps
 * is shared by both tasks, the adapter and the select-all button, and backEnabled blocks the back
 * key while either task sequence is running.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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
import app.bellafen.BatteryDatabase;
import app.telridex.ResultsPanel;
import mirilio.phonecleaner.batterydoctor.fastcharging.ads.AdConfig;
import mirilio.phonecleaner.batterydoctor.fastcharging.ads.AdLoader;
import mirilio.phonecleaner.batterydoctor.fastcharging.model.AppItem;
import app.util.FontManager;
import app.util.AppUtils;
import mirilio.phonecleaner.batterydoctor.fastcharging.util.TemperatureHolder;

public class ActivityPhoneCooler extends AppCompatActivity {

    /**
     * Lottie view whose animation file is chosen by updateTemperature (hot or normal);
     * showHeatingApps plays it only up to 70% of its length.
     */
    private LottieAnimationView tempAnim;
    private RelativeLayout scanDoneView;
    private RelativeLayout scanningView;
    /**
     * Container for the cool-down phase; startCoolDown makes it visible and showResultAfterDelay
     * hides it with a fade.
     */
    private FrameLayout coolingView;
    private RelativeLayout scanBgView;
    private FrameLayout bottomLayout;
    private CardView heatingAppsCard;
    private CardView scanDoneCard;

    private TextView scanInfoText;
    private RecyclerView heatingAppList;
    private ImageView checkBoxImage;
    /**
     * startCoolDown passes through addStoppedAppIcon, which adds one centered ImageView here for
     * each published icon; finished icons are hidden with GONE but stay attached to the container.
     */
    private FrameLayout appIconContainer;
    private TextView stoppedCountText;
    private RelativeLayout thermometerView;
    private ImageView thermometerPosition;
    private RelativeLayout doneAnimationView;
    private LottieAnimationView congratulationsAnim;
    private FrameLayout coolDownAnimLayout;
    private RelativeLayout scanDoneInfoView;
    private TextView tempValueText;
    private TextView tempUnitText;
    private TextView tempNoticeText;
    private AppListAdapter heatingAppAdapter;
    private TextView coolDownInfoText;
    private ImageView shadowView;

    private mirilio.phonecleaner.batterydoctor.fastcharging.data.PrefsStore prefsStore;
    /**
     * Created in applyTextFonts, not initViews, so it stays null until that call; the else branch
     * of onCreate and the ad callback both use it.
     */
    private ResultsPanel presenter;
    private String tag = "PC_" + "CoolDownActivity";
    /**
     * The same list instance is given to the adapter in initViews, so adding items and notifying
     * the adapter is how rows appear; onDestroy sets it to null, which is why readers check for
     * null.
     */
    private ArrayList<AppItem> heatingApps = new ArrayList<>();

    /**
     * Degrees Celsius from the last battery broadcast; it stays 0 until the first broadcast
     * arrives.
     */
    private float temperature = 0;
    /**
     * Set once showHeatingApps starts; after that updateTemperature returns early, so the readout
     * keeps the last value shown during the scan.
     */
    private boolean scanFinished = false;
    /**
     * Counts icons whose close animation has ended, not icons published, so the on-screen number
     * lags the task by one animation.
     */
    private int stoppedAppCount = 0;
    /**
     * False from the start of the scan task until showHeatingApps, and from startCoolDown until
     * showCoolDownDone; onBackPressed does nothing while it is false.
     */
    private boolean backEnabled = true;
    /**
     * Stays null when there is no network, when a permission prompt is due, or when building the
     * loader throws; showResultAfterDelay treats null as "no ad".
     */
    private mirilio.phonecleaner.batterydoctor.fastcharging.ads.AdLoader adLoader;

    /**
     * One listener serves the back, select-all and cool-down buttons and dispatches on the clicked
     * view's id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    onBackPressed();
                    break;
                case R.id.btn_check_box:
                    // The toggle reads the state of the first item only: if it is checked, every
                    // item is unchecked, otherwise every item is checked. For example [checked,
                    // unchecked] becomes [unchecked, unchecked].
                    if (heatingApps != null && heatingApps.size() > 0) {
                        if (heatingApps.get(0).checked) {
                            checkBoxImage.setImageResource(R.drawable.ic_uncheck);
                            for (AppItem item : heatingApps) {
                                item.checked = false;
                            }
                        } else {
                            checkBoxImage.setImageResource(R.drawable.ic_checked);
                            for (AppItem item : heatingApps) {
                                item.checked = true;
                            }
                        }
                        if (heatingAppAdapter != null)
                            heatingAppAdapter.notifyDataSetChanged();
                    } else {
                        // With an empty or cleared list there is nothing to toggle, so the header
                        // icon is forced to unchecked.
                        checkBoxImage.setImageResource(R.drawable.ic_uncheck);
                    }
                    break;
                case R.id.btn_cool_down_now:
                    // With no checked apps, the close task publishes nothing and goes straight to
                    // showCoolDownDone after the slide-in.
                    startCoolDown();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before applyDarkMode because that method reads the stored night mode from it.
        prefsStore = new mirilio.phonecleaner.batterydoctor.fastcharging.data.PrefsStore(this);
        // Applied before setContentView so the layout inflates with the chosen night mode.
        applyDarkMode();
        setContentView(R.layout.activity_cpu_cooler);
        initViews();
        setupStatusBar();
        // Must run before the branch below because it also builds presenter, which the else branch
        // uses.
        applyTextFonts();
        loadAds();
        // Scan again only when the last cool down was more than five minutes ago
        if (System.currentTimeMillis() - (double) prefsStore.getFloat("COLUMN_TIME_COOL_DOWN") > 1000 * 60 * 5) {
            // Scanning phase: the scan-done view is INVISIBLE rather than GONE, so it keeps its
            // layout space for the later zoom-in.
            scanBgView.setVisibility(View.VISIBLE);
            scanDoneView.setVisibility(View.INVISIBLE);
            coolingView.setVisibility(View.GONE);
            startScanAnimation();
            // THREAD_POOL_EXECUTOR lets the scan run alongside other AsyncTasks instead of
            // queueing on the default serial executor.
            new ScanAppsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // Recent cool-down: no scan is started, so heatingApps stays empty and all three phase
            // views are hidden before the results are shown.
            presenter.dismissAll();
            scanBgView.setVisibility(View.GONE);
            scanDoneView.setVisibility(View.GONE);
            coolingView.setVisibility(View.GONE);
            presenter.showResults(getString(R.string.excellent_successfully_cooled_down));
        }
    }

    /**
     * setDefaultNightMode is called only when the stored mode differs from the current default; if
     * reading the preference throws, the mode is left unchanged.
     */
    private void applyDarkMode() {
        try {
            int mode = prefsStore.getInt("KEY_DARK_MODE");
            if (mode != AppCompatDelegate.getDefaultNightMode()) {
                AppCompatDelegate.setDefaultNightMode(mode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after setContentView. It binds the three buttons to the shared listener and
     * connects the list view to an adapter backed by heatingApps.
     */
    public void initViews() {
        scanDoneCard = findViewById(R.id.card_view_cpu_scan_done);
        FrameLayout btn_exit = findViewById(R.id.btn_back);
        btn_exit.setOnClickListener(clickListener);

        FrameLayout btn_cool = findViewById(R.id.btn_cool_down_now);
        btn_cool.setOnClickListener(clickListener);

        scanBgView = findViewById(R.id.view_bg_cpu_scanning);
        scanningView = findViewById(R.id.view_cpu_scanning);
        scanDoneView = findViewById(R.id.view_cpu_scan_done);
        scanInfoText = findViewById(R.id.tv_scanning_cpu_info);

        scanDoneInfoView = findViewById(R.id.view_cpu_scan_done_info);
        heatingAppsCard = findViewById(R.id.view_cpu_heating_apps);
        bottomLayout = findViewById(R.id.layout_bottom);

        tempAnim = findViewById(R.id.lottie_anim_temp);

        FrameLayout btn_check_box = findViewById(R.id.btn_check_box);
        btn_check_box.setOnClickListener(clickListener);

        checkBoxImage = findViewById(R.id.img_check_box);

        tempValueText = findViewById(R.id.tv_cpu_temp_scan_value);
        tempUnitText = findViewById(R.id.tv_cpu_temp_scan_unit);
        tempNoticeText = findViewById(R.id.tv_cpu_temp_notice);

        heatingAppList = findViewById(R.id.recycler_view_heating_app);
        LinearLayoutManager llm = new LinearLayoutManager(heatingAppList.getContext());
        // The adapter holds the heatingApps reference itself, so later changes to the list show up
        // after the adapter is notified.
        heatingAppAdapter = new AppListAdapter(this, heatingApps);
        heatingAppList.setLayoutManager(llm);
        heatingAppList.setAdapter(heatingAppAdapter);

        coolingView = findViewById(R.id.view_cpu_cooling);

        appIconContainer = findViewById(R.id.img_icon_app_stop);
        stoppedCountText = findViewById(R.id.tv_app_stopped_count);

        coolDownAnimLayout = findViewById(R.id.view_anim_cpu_cool_down);
        coolDownInfoText = findViewById(R.id.tv_cpu_cool_down_info);

        doneAnimationView = findViewById(R.id.view_done_animation);
        thermometerPosition = findViewById(R.id.img_thermometer_position);
        thermometerView = findViewById(R.id.view_thermometer);
        shadowView = findViewById(R.id.img_shadow);
        congratulationsAnim = findViewById(R.id.anim_congratulations);

    }

    public void setupStatusBar() {
        AppUtils.setStatusBarColor(getWindow(), getApplicationContext(), findViewById(R.id.view_status_bar), getResources().getColor(R.color.color_main_bg));
        // setNavigationBarColor exists only from Lollipop on, and the bar is recolored only when
        // night mode is forced on.
        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.color_main_bg));
        }
        ImageView btnBack = findViewById(R.id.img_back);
        btnBack.setColorFilter(getResources().getColor(R.color.color_blue));
    }

    public void applyTextFonts() {
        FontManager fontApplier = new FontManager(getApplicationContext());
        fontApplier.applyProductSansRegular(((TextView) findViewById(R.id.title_name)));
        fontApplier.applyProductSansRegular(((TextView) findViewById(R.id.tv_clean_cpu_complete_info)));
        fontApplier.applyProductSansRegular(scanInfoText);

        fontApplier.applyProductSansBold(((TextView) findViewById(R.id.tv_title_cpu_heating_app)));
        fontApplier.applyProductSansBold(((TextView) findViewById(R.id.tv_cool_down)));

        fontApplier.applyProductSansRegular(tempValueText);
        fontApplier.applyProductSansRegular(tempUnitText);
        fontApplier.applyProductSansRegular(tempNoticeText);

        fontApplier.applyProductSansRegular(((TextView) findViewById(R.id.tv_cpu_cool_down_info)));
        fontApplier.applyProductSansRegular(((TextView) findViewById(R.id.tv_app_stopped_count)));
        fontApplier.applyProductSansRegular(((TextView) findViewById(R.id.tv_app_stopped)));

        // Built here because it needs the FontManager created above; the final argument 2 is
        // passed as it stands.
        presenter = new ResultsPanel(this, new BatteryDatabase(getApplicationContext()), fontApplier, 2);
    }

    private void loadAds() {
        try {
            // Ads are set up only with a network connection and when no permission prompt is due;
            // the same prompt check is repeated when deciding whether to show the ad.
            if (AppUtils.isNetworkConnected(this) && !AppUtils.shouldShowPermissionPrompt(this)) {
                AdConfig adConfig = new AdConfig(this);
                adLoader = new AdLoader(this, adConfig, true, true, true, true, tag);
                adLoader.setCallback(new AdLoader.AdCallback() {
                    @Override
                    public void onAdClosed() {
                        // When an ad was shown by showResultAfterDelay, this is the only place the
                        // results panel appears.
                        presenter.showResults(getString(R.string.excellent_successfully_cooled_down));
                    }

                    @Override
                    public void onAdLoaded() {

                    }

                    @Override
                    public void onAdFailed() {
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (NoClassDefFoundError ne) {
            ne.printStackTrace();
        } catch (VerifyError ve) {
            ve.printStackTrace();
        }
    }

    /**
     * A progress image plays once, and two rings pulse without end: each ring hides itself when a
     * cycle ends and restarts the same Animation, and onAnimationStart shows it again.
     */
    private void startScanAnimation() {
        ImageView bg_progress_cpu_scanning = findViewById(R.id.bg_progress_cpu_scanning);
        Animation anim_rotate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_zoom);
        bg_progress_cpu_scanning.startAnimation(anim_rotate);

        final ImageView bg_cpu_scanning_1 = findViewById(R.id.bg_cpu_scanning_1);
        final Animation anim_zoom_bg = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_zoom_bg);
        anim_zoom_bg.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                bg_cpu_scanning_1.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bg_cpu_scanning_1.setVisibility(View.GONE);
                bg_cpu_scanning_1.startAnimation(anim_zoom_bg);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        bg_cpu_scanning_1.startAnimation(anim_zoom_bg);


        final ImageView bg_cpu_scanning_2 = findViewById(R.id.bg_cpu_scanning_2);
        final Animation anim_zoom_bg_2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_zoom_bg_2);
        anim_zoom_bg_2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                bg_cpu_scanning_2.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bg_cpu_scanning_2.setVisibility(View.GONE);
                bg_cpu_scanning_2.startAnimation(anim_zoom_bg_2);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        bg_cpu_scanning_2.startAnimation(anim_zoom_bg_2);
    }

    /**
     * Chains the reveal: the scanning view zooms out, then the info and result views zoom in, and
     * when the info view finishes, the card slides in, the thermometer plays and the bottom bar
     * appears. 100 ms later the list itself animates in.
     */
    private void showHeatingApps() {
        // Freezes the temperature readout from here on.
        scanFinished = true;
        // Back was disabled by the scan task and is allowed again here.
        backEnabled = true;
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_zoom_out);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Animation zoomIn1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_zoom_in_move);
                // A separate instance of the same resource, so the two views do not share one
                // Animation object.
                Animation zoomIn2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_zoom_in_move);
                zoomIn1.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        Animation slideRight = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_slide_from_right);
                        heatingAppsCard.setVisibility(View.VISIBLE);
                        heatingAppsCard.startAnimation(slideRight);

                        tempAnim.playAnimation();
                        // Caps the Lottie playback at 70% of the clip.
                        tempAnim.setMaxProgress(0.7f);

                        Animation zoomIn2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_zoom_in_move);
                        bottomLayout.setVisibility(View.VISIBLE);
                        bottomLayout.startAnimation(zoomIn2);

                        // Items arrive checked from the scan, so this normally shows the checked
                        // icon; an empty list also gives checked.
                        updateSelectAllCheckbox();
                        // The short delay lets the card and bottom bar start their animations
                        // before the rows are laid out.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                heatingAppList.setVisibility(View.VISIBLE);
                                animateRecyclerView(heatingAppList);
                            }
                        }, 100);

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                scanDoneInfoView.setVisibility(View.VISIBLE);
                scanDoneInfoView.startAnimation(zoomIn1);
                scanDoneView.setVisibility(View.VISIBLE);
                scanDoneView.startAnimation(zoomIn2);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        scanningView.setVisibility(View.GONE);
        scanningView.startAnimation(anim);

        Animation anim2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_out);
        scanBgView.setVisibility(View.GONE);
        scanBgView.startAnimation(anim2);
    }

    /**
     * Notifying the adapter here is what first draws the items copied in onScanFinished, and it
     * draws them with the layout animation. presenter.dismissAll is called after the rows are
     * scheduled.
     */
    private void animateRecyclerView(RecyclerView rv) {
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(rv.getContext(), R.anim.layout_animation);
        rv.setLayoutAnimation(controller);
        if (rv.getAdapter() != null) {
            rv.getAdapter().notifyDataSetChanged();
        }
        rv.scheduleLayoutAnimation();
        presenter.dismissAll();
    }

    /**
     * Returns on the first unchecked item with the unchecked icon; only when every item is checked
     * (including an empty list) does the checked icon show. For example [checked, unchecked] gives
     * unchecked.
     */
    public void updateSelectAllCheckbox() {
        for (AppItem item : heatingApps) {
            if (!item.checked) {
                checkBoxImage.setImageResource(R.drawable.ic_uncheck);
                return;
            }
        }
        checkBoxImage.setImageResource(R.drawable.ic_checked);
    }

    @Override
    public void onStart() {
        super.onStart();
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
        // battery state right away; the receiver is paired with the unregister in onStop.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, which the catch absorbs.
            unregisterReceiver(batteryReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Ignored while a scan or cool-down sequence is running.
        if (!backEnabled)
            return;
        super.onBackPressed();
        // Replaces the default exit transition with the activity's own exit animation.
        overridePendingTransition(R.anim.anim_nothing, R.anim.anim_activity_exit);
    }

    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Skips broadcasts that carry no extras, since the temperature is read from them.
            if (context == null || getApplicationContext() == null || intent.getExtras() == null)
                return;
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                int temp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
                // EXTRA_TEMPERATURE is in tenths of a degree Celsius; for example 352 becomes
                // 35.2, and a missing extra gives 0.
                temperature = ((float) temp) / 10;
            }
            // Runs for every broadcast that passes the guard, even if the action check above
            // fails, and then reuses the previous temperature.
            updateTemperature();
        }
    };

    private void updateTemperature() {
        if (scanFinished)
            return;
        try {
            // True when the last cool-down was under 300000 ms ago. The value is passed with the
            // raw reading to getCoolingTemperature, and the result goes into the static holder
            // where other code can read it.
            boolean ready = System.currentTimeMillis() - (double) prefsStore.getFloat("COLUMN_TIME_COOL_DOWN") < (5 * 60 * 1000);
            TemperatureHolder.value = AppUtils.getCoolingTemperature(ready, temperature);

            if (prefsStore.getBoolean("KEY_SETTING_TEMP_UNIT_CELSIUS")) {
                tempValueText.setText(String.format(Locale.getDefault(), "%.1f", TemperatureHolder.value));
                tempUnitText.setText(getString(R.string.temperature_c_unit));
            } else {
                // Celsius to Fahrenheit; for example 40.0 becomes 40.0 × 1.8 + 32 = 104.0.
                double fahrenheit = TemperatureHolder.value * 1.8f + 32;
                tempValueText.setText(String.format(Locale.getDefault(), "%.1f", fahrenheit));
                tempUnitText.setText(getString(R.string.temperature_f_unit));
            }

            // The 60-degree threshold is checked on the Celsius value whichever unit is displayed;
            // for example 61 °C (141.8 °F) picks the hot animation.
            if (TemperatureHolder.value > 60) {
                tempAnim.setAnimation(R.raw.anim_temp_hot);
                tempNoticeText.setText(R.string.cpu_temp_too_high);
            } else {
                tempAnim.setAnimation(R.raw.anim_temp);
                tempNoticeText.setText(R.string.cpu_temp_is_normal);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Disables back until showCoolDownDone. The cooling view slides in, and only when it is in
     * place does the icon animation start and the list and bottom bar get hidden beneath it.
     */
    private void startCoolDown() {
        backEnabled = false;
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_slide_from_right);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                startCoolDownAnimation();
                bottomLayout.setVisibility(View.GONE);
                scanDoneView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        coolingView.setVisibility(View.VISIBLE);
        coolingView.startAnimation(anim);
    }

    /**
     * Uses the same self-restarting ring pulse as the scan, then starts CloseAppsTask;
     * CloseAppsTask.THREAD_POOL_EXECUTOR is the static executor inherited from AsyncTask.
     */
    private void startCoolDownAnimation() {
        ImageView bg_progress_cpu_cool_down = findViewById(R.id.bg_progress_cpu_cool_down);
        Animation anim_rotate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_zoom);
        bg_progress_cpu_cool_down.startAnimation(anim_rotate);

        final ImageView bg_cpu_cool_down_1 = findViewById(R.id.bg_cpu_cool_down_1);
        final Animation anim_zoom_bg = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_zoom_bg);
        anim_zoom_bg.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                bg_cpu_cool_down_1.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bg_cpu_cool_down_1.setVisibility(View.GONE);
                bg_cpu_cool_down_1.startAnimation(anim_zoom_bg);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        bg_cpu_cool_down_1.startAnimation(anim_zoom_bg);


        final ImageView bg_cpu_cool_down_2 = findViewById(R.id.bg_cpu_cool_down_2);
        final Animation anim_zoom_bg_2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_zoom_bg_2);
        anim_zoom_bg_2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                bg_cpu_cool_down_2.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bg_cpu_cool_down_2.setVisibility(View.GONE);
                bg_cpu_cool_down_2.startAnimation(anim_zoom_bg_2);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        bg_cpu_cool_down_2.startAnimation(anim_zoom_bg_2);

        new CloseAppsTask().executeOnExecutor(CloseAppsTask.THREAD_POOL_EXECUTOR);
    }

    private void addStoppedAppIcon(Drawable drawable) {
        // A null icon adds no view and is not counted.
        if (drawable == null)
            return;
        int iconApp = (int) (getResources().getDimension(R.dimen.icon_closing_apps_width));
        // Both sizes come from the same width dimension, so each icon is square and all of them
        // stack centered on one spot.
        int iconSize = (int) (getResources().getDimension(R.dimen.icon_closing_apps_width));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.height = iconSize;
        params.width = iconApp;
        params.gravity = Gravity.CENTER;

        final Animation anim = AnimationUtils.loadAnimation(this, R.anim.anim_close_app);
        final ImageView iconView = new ImageView(this);
        appIconContainer.addView(iconView, params);

        iconView.setImageDrawable(drawable);
        iconView.startAnimation(anim);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                iconView.setVisibility(View.GONE);
                // Counted when the close animation ends, on the main thread, so the counter and
                // the icons stay in step.
                stoppedAppCount++;
                stoppedCountText.setText(String.format(Locale.getDefault(), "%d", stoppedAppCount));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Runs when the close task ends. It re-enables back and stores the time, so reopening within
     * five minutes skips the scan. It then fades out the animation and icons, moves in the
     * thermometer and shadow, and after the marker stops, plays the congratulations clip.
     */
    public void showCoolDownDone() {
        backEnabled = true;
        // The time in milliseconds is stored with putFloat and read back with getFloat in onCreate
        // and updateTemperature.
        prefsStore.putFloat("COLUMN_TIME_COOL_DOWN", System.currentTimeMillis());
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.anim_zoom_out);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                coolDownAnimLayout.setVisibility(View.INVISIBLE);
                doneAnimationView.setVisibility(View.VISIBLE);
                coolDownInfoText.setVisibility(View.GONE);

                final Animation anim4 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_test_4);
                final Animation anim5 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_test_5);

                thermometerView.setVisibility(View.VISIBLE);
                thermometerView.startAnimation(anim4);

                anim5.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        congratulationsAnim.setVisibility(View.VISIBLE);
                        congratulationsAnim.playAnimation();
                        // The results step starts 3000 ms after the congratulations clip begins.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showResultAfterDelay();
                            }
                        }, 3000);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                // fillAfter keeps the thermometer marker at its end position instead of snapping
                // back.
                anim5.setFillAfter(true);
                thermometerPosition.startAnimation(anim5);

                final Animation anim3 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_test_3);
                shadowView.setVisibility(View.VISIBLE);
                shadowView.startAnimation(anim3);

                coolDownInfoText.setText(getString(R.string.excellent_successfully_cooled_down));
                coolDownInfoText.setVisibility(View.VISIBLE);
                coolDownInfoText.startAnimation(anim3);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        coolDownAnimLayout.setVisibility(View.INVISIBLE);
        coolDownAnimLayout.startAnimation(anim);

        Animation anim2 = AnimationUtils.loadAnimation(this, R.anim.anim_fade_out_300);
        appIconContainer.setVisibility(View.INVISIBLE);
        appIconContainer.startAnimation(anim2);

        coolDownInfoText.setVisibility(View.INVISIBLE);
        coolDownInfoText.startAnimation(anim2);
    }

    /**
     * Fades out the cooling view, then after 200 ms hides the scan card and either shows an ad,
     * leaving the message to onAdClosed, or shows the results panel directly.
     */
    private void showResultAfterDelay() {
        coolingView.setVisibility(View.GONE);
        Animation fadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_out_300);
        coolingView.startAnimation(fadeOut);

        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scanDoneCard.setVisibility(View.GONE);
                        // The message is shown here only when no ad is shown. Otherwise
                        // onAdClosed shows it, so it appears once either way.
                        if (AppUtils.shouldShowPermissionPrompt(getApplicationContext()) || adLoader == null || !adLoader.show()) {
                            presenter.showResults(getString(R.string.excellent_successfully_cooled_down));
                        }
                    }
                }, 200);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * For each checked item, the task publishes its icon and then waits 600 ms, so three checked
     * apps take about 1800 ms before showCoolDownDone. The work in doInBackground only publishes
     * icons and waits.
     */
    public class CloseAppsTask extends AsyncTask<Void, Drawable, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                for (AppItem app : heatingApps) {
                    if (app.checked) {
                        publishIcon(app.icon);
                        // A call with no values reaches onIconProgress as an empty array, which is
                        // ignored.
                        publishProgress();
                        try {
                            Thread.sleep(600);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Drawable... values) {
            onIconProgress(values);
        }

        private void publishIcon(Drawable icon) {
            publishProgress(icon);
        }

        @Override
        protected void onPostExecute(Void s) {
            onCloseFinished(s);
        }

        /**
         * Runs on the main thread after doInBackground returns, including when an exception was
         * caught partway through the loop.
         */
        protected void onCloseFinished(Void s) {
            super.onPostExecute(s);
            showCoolDownDone();
        }

        protected void onIconProgress(Drawable... drawables) {
            // Only the first drawable of each update is used; each publishIcon call sends exactly
            // one.
            if (drawables != null && drawables.length > 0) {
                addStoppedAppIcon(drawables[0]);
            }
        }
    }

    /**
     * Walks every installed package, keeps some in foundApps, and shows each package name as it
     * goes. It hands the list to heatingApps on the main thread when done.
     */
    public class ScanAppsTask extends AsyncTask<Void, Void, Void> {
        String currentPackage;
        private final ArrayList<AppItem> foundApps = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Set as soon as the work starts, so back is ignored until showHeatingApps sets it
                // true again.
                backEnabled = false;
                // Flags 0 request no extra package details; only packageName and applicationInfo
                // are read.
                List<PackageInfo> appList = getPackageManager().getInstalledPackages(0);
                Random random = new Random();
                for (int i = 0; i < appList.size(); i++) {
                    PackageInfo app = appList.get(i);
                    // Keeps non-system packages other than this app, but only when nextInt(20) is
                    // even: 10 of its 20 values, so about half of them, and a different set on
                    // each scan.
                    if ((app.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0
                            && !app.packageName.equalsIgnoreCase(getPackageName())
                            && random.nextInt(20) % 2 == 0) {
                        AppItem appItem = new AppItem();
                        appItem.icon = AppUtils.getAppIconByPackage(app.packageName, getApplicationContext());
                        appItem.name = AppUtils.getAppName(app.packageName, getApplicationContext());
                        // Every found app starts checked, so the select-all icon starts in the
                        // checked state.
                        appItem.checked = true;
                        appItem.packageName = app.packageName;
                        // A task-local list is filled on the worker thread and copied into
                        // heatingApps on the main thread; it is not drawn until showHeatingApps,
                        // when animateRecyclerView notifies the adapter after the scan ends.
                        foundApps.add(appItem);
                    }
                    // Every package, kept or not, is shown in the scan text.
                    setCurrentPackage(app.packageName);
                    publishProgress();
                    try {
                        // A 10 ms pause per package sets the scan length; for example 150 packages
                        // take at least 1.5 s.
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

        @Override
        protected void onProgressUpdate(Void... values) {
            updateScanText(values);
        }

        /**
         * Shows the package stored by setCurrentPackage; the progress values are empty and unused.
         */
        protected void updateScanText(Void... values) {
            scanInfoText.setText(currentPackage);
        }

        @Override
        protected void onPostExecute(Void s) {
            onScanFinished(s);
        }

        /**
         * Runs on the main thread. It copies the found apps into the shared list and waits 300 ms
         * before showHeatingApps starts the reveal.
         */
        protected void onScanFinished(Void s) {
            super.onPostExecute(s);
            if (heatingApps != null) {
                heatingApps.addAll(foundApps);
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showHeatingApps();
                }
            }, 300);
        }

        private void setCurrentPackage(String packageName) {
            this.currentPackage = packageName;
        }
    }

    @Override
    public void onDestroy() {
        // Clearing and nulling the list is why the click handler, updateSelectAllCheckbox's
        // callers and onScanFinished work around a null heatingApps.
        if (heatingApps != null) {
            heatingApps.clear();
            heatingApps = null;
        }
        super.onDestroy();
    }
}
