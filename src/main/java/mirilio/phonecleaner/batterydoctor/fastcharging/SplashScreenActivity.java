/*
 * Splash screen that waits for two events before binding views, styling texts and starting a
 * chained fade-in: its own layout being set, and proceedToMain from the base class. When the last
 * fade ends it tries to show an ad, then moves on whether the ad fails or succeeds. It goes to the
 * language picker until KEY_STATE_SHOWED_LANGUAGE_FIRST is true, and to the main activity after
 * that. prefs and fontManager are created only inside setupWhenReady, so every path that reads
 * them runs after both flags are true.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.safedk.android.utils.Logger;

import app.bellafen.BatteryDatabase;
import app.util.AppUtils;
import app.util.FontManager;
import ads.BaseSplashActivity;
import ads2.AdmobManager;
import ads2.AppOpenManager;
import app.ads.AdsApplication;
import billing.BillingManager;
import ads3.AppPrefs;

import mirilio.phonecleaner.batterydoctor.fastcharging.activity.ActivityLanguage;

@SuppressLint("CustomSplashScreen")
public class SplashScreenActivity extends BaseSplashActivity {

    private BatteryDatabase prefs;
    private FontManager fontManager;
    private LottieAnimationView loadingAnim;
    private TextView appNameText, contentText, adActionText;

    /**
     * Set at the end of onCreate and by proceedToMain respectively. setupWhenReady runs its body
     * only once both are true, whichever arrives second.
     */
    private boolean layoutReady = false;
    private boolean adLoaded = false;

    /**
     * When the language picker is opened, the splash is not finished, so languageLauncher can
     * deliver its result. That result calls back here and re-reads the flag. Main opens only when
     * the flag is true, and then the splash finishes.
     */
    private void openNextScreen() {
        if (prefs.getBoolean("KEY_STATE_SHOWED_LANGUAGE_FIRST")) {
            openMainActivity();
            finish();
        } else {
            openLanguageActivity();
        }
    }

    private void setupWhenReady() {
        if (layoutReady && adLoaded) {
            prefs = new BatteryDatabase(this);
            fontManager = new FontManager(this);
            // bindViews must run first, because updateTexts and the branch below use the bound
            // views and fontManager.
            bindViews();
            updateTexts();
            // When shouldShowPermissionPrompt is true, the content line becomes the
            // variant_premium string in bold yellow capitals and the ad action text is hidden.
            if (AppUtils.shouldShowPermissionPrompt(this)) {
                contentText.setText(R.string.variant_premium);
                contentText.setAllCaps(true);
                contentText.setTextColor(ContextCompat.getColor(this,R.color.color_yellow));
                fontManager.applyProductSansBold(contentText);
                adActionText.setVisibility(View.GONE);
            } else {
                adActionText.setVisibility(View.VISIBLE);
            }
            // The end of this fade chain triggers showInterstitialAd, so navigation begins only
            // after this setup.
            startAnimations();
        }
    }

    private void bindViews() {
        loadingAnim = findViewById(R.id.anim_loading);
        appNameText = findViewById(R.id.tv_name_splash);
        contentText = findViewById(R.id.tv_app_content);
        adActionText = findViewById(R.id.tv_action_ad);

        fontManager.applyProductSansBold(appNameText);
        fontManager.applyProductSansRegular(contentText);
        fontManager.applyProductSansRegular(adActionText);

        loadingAnim.playAnimation();
    }

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity reaches STARTED.
     */
    private final ActivityResultLauncher<Intent> languageLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> onLanguageResult(result)
            );

    private void onLanguageResult(ActivityResult result) {
        openNextScreen();
    }

    private void showInterstitialAd() {
        // onFail and onSuccess both continue to openNextScreen. onShown only adjusts the
        // interstitial timer and does not navigate.
        AdsApplication.getInstance().adManager.showAdIfAvailable(new AppOpenManager.AdShowCallback() {
            @Override
            public void onFail() {
                openNextScreen();
            }

            @Override
            public void onShown() {
                // Backdates the last interstitial time by the difference of two Remote Config
                // values, read as seconds and converted to milliseconds. For example,
                // inter_distance 60 and inter_distance_start_after_open 20 set it to now − 40000
                // ms. The other branch subtracts inter_distance_start_after_open_first instead.
                if (prefs.getBoolean("KEY_STATE_SHOWED_LANGUAGE_FIRST")) {
                    AdmobManager.getInstance()
                            .setLastShowTime(System.currentTimeMillis()
                                    - (FirebaseRemoteConfig.getInstance().getLong("inter_distance")
                                    - FirebaseRemoteConfig.getInstance().getLong("inter_distance_start_after_open")) * 1000);
                } else {
                    AdmobManager.getInstance()
                            .setLastShowTime(System.currentTimeMillis()
                                    - (FirebaseRemoteConfig.getInstance().getLong("inter_distance")
                                    - FirebaseRemoteConfig.getInstance().getLong("inter_distance_start_after_open_first")) * 1000);
                }
            }

            @Override
            public void onSuccess() {
                openNextScreen();
            }
        });
    }

    private void openMainActivity() {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        startActivity(new Intent(SplashScreenActivity.this, CleanMaxActivity.class));
    }

    private void openLanguageActivity() {
        Intent intent = new Intent(SplashScreenActivity.this, ActivityLanguage.class);
        intent.putExtra("EXTRA_SETTING_FIRST_LANGUAGE", true);
        // Launched through languageLauncher rather than startActivity, so returning from the
        // picker re-enters openNextScreen via onLanguageResult.
        languageLauncher.launch(intent);
    }

    @Override
    public void proceedToMain() {
        // The two readiness flags mean the order of this call and the end of onCreate does not
        // matter.
        adLoaded = true;
        setupWhenReady();
    }

    public void updateTexts() {
        // Any exception, such as one from a view not yet bound, is swallowed and leaves the texts
        // unchanged.
        try {
            if (AppUtils.shouldShowPermissionPrompt(this)) {
                contentText.setText(R.string.variant_premium);
                contentText.setAllCaps(true);
                contentText.setTextColor(ContextCompat.getColor(this,R.color.color_yellow));
                fontManager.applyProductSansBold(contentText);
                adActionText.setVisibility(View.GONE);
            } else {
                adActionText.setVisibility(View.VISIBLE);
                contentText.setText(R.string.app_promotion);
            }
            appNameText.setText(R.string.app_name);
            adActionText.setText(R.string.action_ad);
        } catch (Exception ignored) {
        }
    }

    public void registerBackHandler() {
        // An enabled callback with an empty body consumes back presses, so Back does nothing while
        // the splash is shown.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        // Pro is set before start(), which reads it when it decides whether to load ads.
        AppPrefs.setPro(!BillingManager.AdsPreference.isShowAds(this));
        start();

        setupWindow();
        registerBackHandler();
        // Set only after the content view and window are configured. setupWhenReady is then tried
        // in case proceedToMain has already fired.
        layoutReady = true;
        setupWhenReady();
    }

    public void setupWindow() {
        AppUtils.applyStatusBarColor(getWindow(),
                ContextCompat.getColor(this, R.color.color_app_bg));
        getWindow().setNavigationBarColor(
                ContextCompat.getColor(this, R.color.color_app_bg));
        setImmersiveMode(false);
        lockOrientationForScreenSize();
    }

    public void startAnimations() {
        Animation fadeIn = AnimationUtils.loadAnimation(this,
                R.anim.anim_fade_in_300);
        // welcome_fade_in is loaded twice so the title and the content each get their own
        // Animation object. One shared object would keep only the last listener set, which would
        // break the chain.
        Animation fadeInWelcome = AnimationUtils.loadAnimation(this,
                R.anim.welcome_fade_in);
        Animation fadeInAppContent = AnimationUtils.loadAnimation(this,
                R.anim.welcome_fade_in);

        // The chain runs in order: the loading view fades in, then the app name, then the content
        // text, and the end of the last fade calls showInterstitialAd. Each text is made visible
        // just before its own fade starts.
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation1) {
                appNameText.setVisibility(View.VISIBLE);
                appNameText.startAnimation(fadeInWelcome);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        fadeInWelcome.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation1) {
                contentText.setVisibility(View.VISIBLE);
                contentText.startAnimation(fadeInAppContent);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        fadeInAppContent.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showInterstitialAd();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        loadingAnim.setVisibility(View.VISIBLE);
        // Starting this first fade sets the whole chain going.
        loadingAnim.startAnimation(fadeIn);
    }
}
