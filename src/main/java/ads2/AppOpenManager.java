/*
 * Manages app-open ads from AdMob and AppLovin MAX: it initializes the SDKs from a splash screen,
 * tracks the current activity through lifecycle callbacks, and tries an open ad whenever the
 * process returns to the foreground. Every path of initMobileAds ends in initAppOpen, whose
 * appOpenInitDone guard lets the first completed path load the ad and initialize AdmobManager. The
 * inner AppOpenLoader holds both ads and their loading flags; showOpenAd launches
 * AdAppearActivity, polls with LoadingTimer or fails the callback, and showAdWithActivity displays
 * the ad itself. Outer fields such as lastAdShownTime, waitingSeconds and the init flags are
 * shared with the loader and its timers.
 */
package ads2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.ads.control.activity.AdAppearActivity;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Random;

import ads.BaseAdActivity;
import app.ads.LayoutRes;
import ads3.AdUtils;
import ads3.AppPrefs;
import ads3.RepeatingTask;

/**
 * Acts as an activity lifecycle callback, so it always knows the current activity, and as a
 * process lifecycle observer, so it can react when the whole app returns to the foreground.
 */
public class AppOpenManager implements Application.ActivityLifecycleCallbacks, DefaultLifecycleObserver {
    /**
     * Set by the constructor and returned by getInstance; it stays null until a manager is built,
     * and building a second one replaces it.
     */
    private static AppOpenManager instance;
    private final Application application;
    private final AppOpenLoader appOpenLoader;
    /**
     * Weak so the manager never keeps a finished activity alive; getCurrentActivity can therefore
     * return null even after an activity was recorded.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Epoch milliseconds of the last ad shown; the initial -1 makes the elapsed time in
     * showOpenAdOnStart larger than any configured gap, so the first foreground check is not
     * throttled.
     */
    private long lastAdShownTime = -1;
    /**
     * Seconds counted by LoadingTimer since the last startWaitingTimer call, compared against the
     * open_waiting remote value.
     */
    private int waitingSeconds = 0;
    /**
     * Suppresses the foreground open ad while set; onActivityResumed clears it 300 ms after a
     * BaseAdActivity resumes.
     */
    private boolean doNotShowAds = false;
    /**
     * Marks that AdMob init finished, timed out or was skipped; initAppOpen consumes it by
     * resetting it to false when it proceeds.
     */
    private boolean admobInitDone = false;
    /**
     * True while an AppLovin SDK init is in flight; initAppOpen's AppLovin branch returns early
     * and loadAdAfterSdkInit polls while it is set.
     */
    private boolean applovinInitializing = false;
    /**
     * Makes the body of initAppOpen run once per initMobileAds call, however many init callbacks
     * reach it.
     */
    private boolean appOpenInitDone;
    /**
     * True between starting AdMob init and either its callback or the timeout; whichever comes
     * first clears it, so the other one does nothing. LoadingTimer also holds off its early
     * failure while it is set.
     */
    private boolean waitingAdmobInit;
    /**
     * One-shot guard so initApplovinSameTime schedules its AppLovin load only once per
     * initMobileAds call.
     */
    private boolean applovinSameTimeDone;

    /**
     * Registers activity callbacks before any activity of interest is created, then builds the
     * loader that every show and load call relies on.
     */
    public AppOpenManager(Application myApplication) {
        Log.i("ads.debug", "AdOpenManager Init");
        application = myApplication;
        application.registerActivityLifecycleCallbacks(this);
        appOpenLoader = new AppOpenLoader(application);

        // Published before the observer is added, because adding it can dispatch onStart at once
        // if the process is already started, and that path reaches getInstance.
        instance = this;
        ProcessLifecycleOwner.get().getLifecycle().addObserver(instance);
    }

    public static AppOpenManager getInstance() {
        return instance;
    }

    /**
     * Finishes the current activity if its class name contains AdActivity; any exception,
     * including a null current activity, is swallowed.
     */
    private void closeAdActivity() {
        try {
            if (getCurrentActivity().getClass().toString().contains("AdActivity")) {
                getCurrentActivity().finish();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Runs SDK init only when the current activity's class name contains Splash or isShowGmtZero
     * is true. requestAds selects the AdMob path, openMaxAd is passed on to AdmobManager, and
     * lastAllAdsShowTime greater than zero allows the open ad and the parallel AppLovin load. An
     * activity must already be recorded, since its class is read before any check.
     */
    public void initMobileAds(boolean requestAds, boolean openMaxAd, long lastAllAdsShowTime, boolean isShowGmtZero) {
        Log.d("ads.debug", "AdOpenManager initializeMobileAdsSdk: delay = " + lastAllAdsShowTime + " / isForce = " + isShowGmtZero + " / loadAdmobFull = " + requestAds + " / canPreloadNative = " + openMaxAd);
        // Reset per call so a repeated initMobileAds can run initAppOpen and the AppLovin
        // same-time load again.
        waitingAdmobInit = false;
        appOpenInitDone = false;

        AudienceNetworkAds.initialize(getCurrentActivity());
        applovinSameTimeDone = false;

        if (appOpenLoader != null) {
            // Holds the MAX ad back as unavailable until AdMob fails, the wait expires or a path
            // sets it ready again.
            appOpenLoader.resetApplovinReady();
        }
        if (getCurrentActivity().getClass().toString().contains("Splash") || isShowGmtZero) {

            application.getResources().getStringArray(LayoutRes.layoutMain);
            // Three paths: AdMob requested but AdUtils says skip its init, AdMob requested with a
            // bounded wait for its init, or AppLovin-only when AdMob is not requested or
            // applovin_enable is on.
            if (requestAds && !FirebaseRemoteConfig.getInstance().getBoolean("applovin_enable")) {
                admobInitDone = false;
                if (AdUtils.shouldSkipAdmobInit(application)) {
                    Log.i("ads.debug", "Admob init SDK: Skip Init SDK");
                    // The skip path does not wait for the AdMob callback; admobInitDone is set
                    // right away so the initAppOpen call below proceeds synchronously.
                    MobileAds.initialize(application, initializationStatus -> Log.i("ads.debug", "Admob init SDK success"));
                    admobInitDone = true;
                    Log.i("ads.debug", "AppLovin Init SDK");
                    applovinInitializing = true;
                    AppLovinSdk appLovinSdk = AppLovinSdk.getInstance(application);
                    if (appLovinSdk.isInitialized()) {
                        applovinInitializing = false;
                        Log.i("ads.debug", "AppLovin Init SDK IsInitialized");
                        // The same-time AppLovin load is allowed only when lastAllAdsShowTime is
                        // positive, or later by the load_open_when_charging flag.
                        initApplovinSameTime(lastAllAdsShowTime > 0);
                    } else {
                        AppLovinSdkInitializationConfiguration initConfig = AppLovinSdkInitializationConfiguration.builder(AdUtils.getApplovinSdkKey(application), application).setMediationProvider("max").build();
                        appLovinSdk.initialize(initConfig, config -> {
                            // Defers clearing applovinInitializing by 100 ms on the looper of the
                            // thread running the init callback.
                            new Handler().postDelayed(() -> {
                                applovinInitializing = false;
                                Log.i("ads.debug", "AppLovin Init SDK Done");
                                initApplovinSameTime(lastAllAdsShowTime > 0);
                            }, 100);
                        });
                    }
                    // Called before AppLovin finishes; this is fine because the AdMob branch of
                    // initAppOpen does not check applovinInitializing.
                    initAppOpen(true, openMaxAd, lastAllAdsShowTime);
                } else {
                    Log.i("ads.debug", "Admob init SDK");
                    waitingAdmobInit = true;

                    // Remote value in milliseconds; the wait below is at least 5000 ms, so 3000
                    // gives 5000 and 8000 gives 8000, and a missing value reading 0 gives 5000.
                    long timeout = FirebaseRemoteConfig.getInstance().getLong("sdk_init_timeout");

                    // Start timeout runnable
                    Handler handler = new Handler(Looper.getMainLooper());
                    // Fires if AdMob has not reported in time and continues as if init had
                    // finished, so the app is not held on the splash screen.
                    Runnable timeoutRunnable = () -> {
                        if (waitingAdmobInit) {
                            Log.i("ads.debug", "Admob init SDK timeout → run InitAppOpen");
                            waitingAdmobInit = false;
                            admobInitDone = true;
                            initAppOpen(true, openMaxAd, lastAllAdsShowTime);
                        }
                    };
                    handler.postDelayed(timeoutRunnable, Math.max(timeout, 5000));

                    // If the timeout already ran, waitingAdmobInit is false and this callback
                    // returns, so initAppOpen is reached through only one of the two.
                    MobileAds.initialize(application, initializationStatus -> {
                        if (!waitingAdmobInit) {
                            Log.w("ads.debug", "Admob init SDK success → Timeout → Skip");
                            return;
                        }

                        // → Nếu callback về trước timeout: chấm dứt chờ
                        long elapsedMs = Math.max(timeout, 5000);
                        // elapsedMs is the timeout bound, not a measured duration; the log only
                        // states that the callback beat it.
                        Log.i("ads.debug", "Admob init SDK success: Time < " + elapsedMs + "ms");
                        waitingAdmobInit = false;
                        admobInitDone = true;
                        initAppOpen(true, openMaxAd, lastAllAdsShowTime);
                    });


                    Log.i("ads.debug", "AppLovin Init SDK");
                    applovinInitializing = true;
                    AppLovinSdk appLovinSdk = AppLovinSdk.getInstance(application);
                    // When AppLovin is already up, the skip check is repeated so a changed skip
                    // condition ends the AdMob wait without its callback.
                    if (appLovinSdk.isInitialized()) {
                        applovinInitializing = false;
                        if (AdUtils.shouldSkipAdmobInit(application)) {
                            Log.i("ads.debug", "AppLovin Init SDK IsInitialized & Skip Init Admob SDK");
                            waitingAdmobInit = false;
                            admobInitDone = true;
                            initAppOpen(true, openMaxAd, lastAllAdsShowTime);
                        } else {
                            Log.i("ads.debug", "AppLovin Init SDK IsInitialized");
                        }
                        // Runs whether or not AdMob was skipped, scheduling the parallel AppLovin
                        // open load if enabled.
                        initApplovinSameTime(lastAllAdsShowTime > 0);
                    } else {
                        AppLovinSdkInitializationConfiguration initConfig = AppLovinSdkInitializationConfiguration.builder(AdUtils.getApplovinSdkKey(application), application).setMediationProvider("max").build();
                        appLovinSdk.initialize(initConfig, config -> {
                            // Same deferred re-check as above, once AppLovin reports its init
                            // done.
                            new Handler().postDelayed(() -> {
                                applovinInitializing = false;
                                if (AdUtils.shouldSkipAdmobInit(application)) {
                                    Log.i("ads.debug", "AppLovin Init SDK Done & Skip Init Admob SDK");
                                    waitingAdmobInit = false;
                                    admobInitDone = true;
                                    initAppOpen(true, openMaxAd, lastAllAdsShowTime);
                                } else {
                                    Log.i("ads.debug", "AppLovin Init SDK Done");
                                }
                                initApplovinSameTime(lastAllAdsShowTime > 0);
                            }, 100);
                        });
                    }
                }
            } else {
                // AppLovin-only path: AdMob is initialized without waiting, and initAppOpen runs
                // with requestAds false once applovinInitializing is cleared.
                Log.i("ads.debug", "AppLovin Init SDK: AppLovin Enable");
                Log.i("ads.debug", "Admob init SDK: Just Init SDK");
                MobileAds.initialize(application, initializationStatus -> Log.i("ads.debug", "Admob init SDK success"));
                applovinInitializing = true;
                AppLovinSdk appLovinSdk = AppLovinSdk.getInstance(application);
                if (appLovinSdk.isInitialized()) {
                    applovinInitializing = false;
                    Log.i("ads.debug", "AppLovin Init SDK IsInitialized");
                    initAppOpen(false, openMaxAd, lastAllAdsShowTime);
                } else {
                    AppLovinSdkInitializationConfiguration initConfig = AppLovinSdkInitializationConfiguration.builder(AdUtils.getApplovinSdkKey(application), application).setMediationProvider("max").build();
                    appLovinSdk.initialize(initConfig, config -> {
                        // Cleared before calling initAppOpen, otherwise its AppLovin branch would
                        // return early and the open ad would never load.
                        applovinInitializing = false;
                        Log.i("ads.debug", "AppLovin Init SDK Done");
                        initAppOpen(false, openMaxAd, lastAllAdsShowTime);
                    });
                }
            }
        }
    }

    /**
     * Reports whether an AppLovin SDK init started by this manager is still running.
     */
    public boolean isAppLovinBusy() {
        return appOpenLoader.isAppLovinWaiting();
    }

    public void setCurrentActivity(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    public void setDoNotShowAds(boolean b) {
        Log.d("ads.debug", "setDoNotShopAdsTempOutSite = " + b);
        doNotShowAds = b;
    }

    /**
     * Epoch milliseconds fed into the throttle of showOpenAdOnStart, so ads shown elsewhere also
     * delay the next open ad.
     */
    public void updateLastAdTime(long lastShowTime) {
        this.lastAdShownTime = lastShowTime;
    }

    /**
     * Displays an available ad directly from the given activity; that activity is finished 200 ms
     * after the ad is dismissed or fails.
     */
    public void showAdOnActivity(Activity activity) {
        if (appOpenLoader != null) {
            appOpenLoader.showAdWithActivity(activity);
        }
    }

    /**
     * Passes waitIfLoading as true, so if nothing is loaded yet the loader polls for up to
     * open_waiting seconds instead of failing at once.
     */
    public void showAdIfAvailable(AdShowCallback adCallback) {
        Log.i("ads.debug", "AdOpenManager showAdIfAvailable: appOpenManager = " + appOpenLoader);
        if (appOpenLoader != null) {
            appOpenLoader.showOpenAd(adCallback, true);
        } else {
            adCallback.onFail();
        }
    }

    private void clearDoNotShowFlag() {
        setDoNotShowAds(false);
    }

    /**
     * Shows the foreground ad only for a BaseAdActivity that is not a splash, ad or in-app screen,
     * judged by class-name substrings. It passes waitIfLoading as false, so if nothing is loaded
     * the no-op callback simply receives the failure.
     */
    private void showOpenAdOnStart() {
        Log.d("ads.debug", "AdOpenManager onStart: OpenAd = " + getCurrentActivity() + " / doNotShopAdsTempOutSite = " + doNotShowAds);
        if (!doNotShowAds && getCurrentActivity() != null && getCurrentActivity() instanceof BaseAdActivity && appOpenLoader != null
                && !getCurrentActivity().getClass().toString().contains("Splash") && !getCurrentActivity().getClass().toString().contains("AdAppearActivity")
                && !getCurrentActivity().getClass().toString().contains("InAppActivity") && !getCurrentActivity().getClass().toString().contains("InAppActivityNew")) {
            // inter_distance is in seconds; with 30 the app must have gone more than 30000 ms
            // without an ad.
            if ((System.currentTimeMillis() - lastAdShownTime) > FirebaseRemoteConfig.getInstance().getLong("inter_distance") * 1000) {
                try {
                    Log.i("ads.debug", "AdOpenManager onStart: OpenAd Showing");
                    appOpenLoader.showOpenAd(new EmptyAdCallback(this), false);
                } catch (Exception ignored) {
                }
            }
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {
        setCurrentActivity(activity);
        Log.d("ads.debug", "AdOpenManager onActivityCreated: " + getCurrentActivity().getClass());
        // After the session click limit has turned AdMob off, each new BaseAdActivity other than
        // splash and AdAppearActivity starts an AppLovin interstitial load.
        if (AppPrefs.getBooleanDefaultFalse("admob_disable_session") && getCurrentActivity() != null && getCurrentActivity() instanceof BaseAdActivity && !getCurrentActivity().getClass().toString().contains("Splash") && !getCurrentActivity().getClass().toString().contains("AdAppearActivity")) {
            AppLovinAdHelper.getInstance().initAndLoadInterstitial(getCurrentActivity());
        }
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        // Updated before the delayed foreground check runs, so that check sees the activity that
        // just resumed.
        setCurrentActivity(activity);
        Log.d("ads.debug", "AdOpenManager onActivityResumed: " + activity.getClass() + " / doNotShopAdsTempOutSite = " + doNotShowAds);
        if (activity instanceof BaseAdActivity) {
            try {
                // The 300 ms delay is longer than the 100 ms delay in onStart, so a flag set
                // before leaving the app is still in force when the foreground check runs, then
                // cleared.
                new Handler().postDelayed(this::clearDoNotShowFlag, 300);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        Log.d("ads.debug", "AdOpenManager onActivityPaused: " + activity.getClass());
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }

    /**
     * Process-level foreground event; the check is deferred 100 ms so onActivityResumed can record
     * the returning activity first.
     */
    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStart(owner);
        // A null activity still posts the check; showOpenAdOnStart repeats the null test when it
        // runs.
        if (getCurrentActivity() == null || getCurrentActivity() instanceof BaseAdActivity) {
            new Handler().postDelayed(this::showOpenAdOnStart, 100);
        }
    }

    public void scheduleFinishAd() {
        // Remote flag; when on, closeAdActivity runs 500 ms later and finishes the current
        // activity if its class name matches.
        if (FirebaseRemoteConfig.getInstance().getBoolean("enable_finish_ads"))
            new Handler().postDelayed(this::closeAdActivity, 500);
    }

    public Activity getCurrentActivity() {
        if (activityRef != null) {
            return activityRef.get();
        }
        return null;
    }

    /**
     * In the AdMob branch, nothing happens until admobInitDone is true; in the AppLovin branch,
     * nothing happens while applovinInitializing is true. The first call that gets through sets
     * appOpenInitDone, so later callbacks from the other init path cannot load or initialize
     * twice.
     */
    public void initAppOpen(boolean requestAds, boolean openMaxAd, long lastAllAdsShowTime) {
        if (!appOpenInitDone) {
            Log.i("ads.debug", "AdOpenManager initAppOpen: Start");
            if (requestAds && !FirebaseRemoteConfig.getInstance().getBoolean("applovin_enable")) {
                if (admobInitDone) {
                    admobInitDone = false;
                    appOpenInitDone = true;
                    // The open ad loads only when lastAllAdsShowTime is positive or
                    // load_open_when_charging is on; otherwise only AdmobManager is initialized.
                    if (lastAllAdsShowTime > 0 || FirebaseRemoteConfig.getInstance().getBoolean("load_open_when_charging")) {
                        appOpenLoader.loadAd2(application);
                    }

                    // Skipped if the activity is already gone, since AdmobManager needs an
                    // activity.
                    if (getCurrentActivity() != null) {
                        AdmobManager.getInstance().init(getCurrentActivity(), true, openMaxAd, lastAllAdsShowTime);
                    }
                }
            } else {
                if (applovinInitializing) {
                    return;
                }
                appOpenInitDone = true;
                if (lastAllAdsShowTime > 0 || FirebaseRemoteConfig.getInstance().getBoolean("load_open_when_charging")) {
                    appOpenLoader.loadAd2(application);
                }

                if (getCurrentActivity() != null) {
                    AdmobManager.getInstance().init(getCurrentActivity(), false, openMaxAd, lastAllAdsShowTime);
                }
            }
        }
    }

    /**
     * Needs applovin_open_same_time; the AppLovin open ad then loads 5 s later alongside AdMob,
     * held back by applovinReady until AdMob fails or the wait expires.
     */
    public void initApplovinSameTime(boolean init) {
        if (FirebaseRemoteConfig.getInstance().getBoolean("applovin_open_same_time")) {
            if (!applovinSameTimeDone) {
                applovinSameTimeDone = true;

                if (init || FirebaseRemoteConfig.getInstance().getBoolean("load_open_when_charging")) {
                    Log.i("ads.debug", "Applovin: initOpenApplovinSameTime()");
                    appOpenLoader.scheduleLoadRetry();
                }
            }
        }
    }

    /**
     * onShown comes when an ad is displayed, onSuccess when it is dismissed and onFail when none
     * can be shown; the loader drops the callback after onSuccess or onFail, so each stored
     * callback gets at most one of those two.
     */
    public interface AdShowCallback {
        void onShown();

        void onSuccess();

        void onFail();
    }

    /**
     * Holds at most one AdMob and one MAX open ad plus their load state; AdMob is preferred, and
     * the MAX ad counts as available only once applovinReady allows it.
     */
    private class AppOpenLoader {
        private final Context context;
        private AppOpenAd admobAd = null;
        private MaxAppOpenAd applovinAd = null;
        private boolean admobLoading = false;
        private boolean applovinLoading = false;
        /**
         * Set when a MAX load starts; LoadingTimer consumes it to fail early once, after that load
         * ends without an ad.
         */
        private boolean applovinPending = false;
        /**
         * Set true when the AdMob load fails, on the AppLovin-only path, after the click limit and
         * when the wait expires; cleared when an AdMob load starts or succeeds.
         */
        private boolean applovinReady;
        private boolean adShowing = false;
        /**
         * Activity given to showAdWithActivity; it is finished 200 ms after the success or failure
         * notice.
         */
        private Activity pendingActivity;
        /**
         * Set only by showOpenAd, so showAdWithActivity reports its outcome to the callback of the
         * last showOpenAd call.
         */
        private AdShowCallback adCallback;
        /**
         * Epoch milliseconds of the last AdMob load, used for the four-hour expiry.
         */
        private long loadedTime;
        private LoadingTimer timer;
        /**
         * Adapter class name from the AdMob response; only a value containing AdMobAdapter counts
         * clicks toward the session limit.
         */
        private String mediationAdapter;

        public AppOpenLoader(Context context) {
            this.context = context;
        }

        /**
         * Clears the callback after onFail so a later dismissal or failure cannot report a second
         * outcome to it.
         */
        private void notifyAdFailed() {
            if (adCallback != null) {
                adCallback.onFail();
                adCallback = null;
            }
            if (pendingActivity != null) {
                new Handler().postDelayed(this::finishActivityOnFail, 200);
            }
        }

        /**
         * Does not clear the callback, so the same callback still gets onSuccess or onFail when
         * the ad closes.
         */
        private void notifyAdShown() {
            if (adCallback != null) {
                adCallback.onShown();
            }
        }

        private void notifyAdSuccess() {
            if (adCallback != null) {
                adCallback.onSuccess();
                adCallback = null;
            }
            if (pendingActivity != null) {
                new Handler().postDelayed(this::finishActivityOnSuccess, 200);
            }
        }

        // Load quảng cáo sau khi SDK init xong
        private void loadAdAfterSdkInit(Context context) {
            // Loads at once if AppLovin is already initialized, polls if an outer init is still
            // running, and otherwise starts its own init and loads from its callback.
            AppLovinSdk appLovinSdk = AppLovinSdk.getInstance(application);

            if (appLovinSdk.isInitialized()) {
                loadApplovinAd(context);
                return;
            }

            if (applovinInitializing) {
                Log.i("ads.debug", "AppOpenAdManager: Open - Waiting Init Applovin SDK");
                // Polls every 100 ms instead of starting a second init while the outer one runs.
                new WaitInitTimer(context, 100, -1).startTask();
                return;
            }

            Log.i("ads.debug", "AppOpenAdManager: AppLovin Init SDK");
            AppLovinSdkInitializationConfiguration initConfig = AppLovinSdkInitializationConfiguration.builder(AdUtils.getApplovinSdkKey(context), context)
                    .setMediationProvider("max")
                    .build();
            AppLovinSdk.getInstance(context).initialize(initConfig, config -> onAppLovinInitForLoad(context, config));
        }

        /**
         * Mirrors the outer applovinInitializing flag for isAppLovinBusy.
         */
        public boolean isAppLovinWaiting() {
            return applovinInitializing;
        }

        private boolean isAdmobAvailable() {
            // An AdMob ad counts as available only while loaded and less than four hours old.
            boolean result = admobAd != null && isAdmobNotExpired();
            Log.i("ads.debug", "Admob: isAdAvailableAdmob AppOpenAd = " + result);
            return result;
        }

        private boolean isApplovinAvailable() {
            // Same checks as isApplovinReady plus applovinReady, so a loaded MAX ad can be ready
            // without being available.
            boolean result = applovinAd != null && AppLovinSdk.getInstance(context).isInitialized() && !FirebaseRemoteConfig.getInstance().getBoolean("disable_applovin_open") && applovinAd.isReady() && applovinReady;
            Log.i("ads.debug", "Applovin: isAdAvailableApplovin = " + result);
            return result;
        }

        private boolean isApplovinReady() {
            // True when a MAX ad is loaded and allowed by remote config, even while applovinReady
            // still holds it back.
            boolean result = applovinAd != null && AppLovinSdk.getInstance(context).isInitialized() && !FirebaseRemoteConfig.getInstance().getBoolean("disable_applovin_open") && applovinAd.isReady();
            Log.i("ads.debug", "Applovin: isApplovinReady = " + result);
            return result;
        }

        private void finishActivityOnFail() {
            if (pendingActivity != null) {
                pendingActivity.finish();
                pendingActivity = null;
            }
        }

        private void finishActivityOnSuccess() {
            if (pendingActivity != null) {
                pendingActivity.finish();
                pendingActivity = null;
            }
        }

        private void onAppLovinInitForLoad(Context context, AppLovinSdkConfiguration config) {
            Log.i("ads.debug", "AppOpenAdManager: AppLovin Init SDK Done");
            loadApplovinAd(context);
        }

        /**
         * Loads AdMob unless it is loading or holding a valid ad; if admob_disable_session is set,
         * those checks are passed over and the AppLovin branch is taken instead.
         */
        public void loadAd2(Context context) {
            Log.i("ads.debug", "AppOpenAdManager loadAd");
            if (admobLoading || isAdmobAvailable()) {
                if (!AppPrefs.getBooleanDefaultFalse("admob_disable_session"))
                    return;
            }
            // AdMob is used only when applovin_enable is off and AdMob has not been turned off for
            // the session by the click limit.
            if (!FirebaseRemoteConfig.getInstance().getBoolean("applovin_enable") && !AppPrefs.getBooleanDefaultFalse("admob_disable_session")) {
                admobLoading = true;
                AdRequest request = new AdRequest.Builder().build();
                Log.i("ads.debug", "Admob: Start Load Open Ad");
                // Holds the MAX ad back while AdMob is loading, so AdMob gets first chance.
                applovinReady = false;

                AppOpenAd.load(context, AdUtils.getAdmobOpenId(context), request, new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        applovinReady = false;
                        mediationAdapter = ad.getResponseInfo().getMediationAdapterClassName();
                        Log.e("ads.debug", "Admob: Load AppOpenAd onAdLoaded: " + mediationAdapter);
                        admobLoading = false;
                        admobAd = ad;
                        loadedTime = (new Date()).getTime();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // On AdMob failure the MAX ad becomes eligible and an AppLovin load
                        // follows; new Random().nextInt(1) is always 0, so the retry runs after 1
                        // ms.
                        applovinReady = true;
                        Log.e("ads.debug", "Admob: Load AppOpenAd onAdFailedToLoad: " + loadAdError.getMessage());
                        admobLoading = false;
                        new Handler().postDelayed(() -> retryAdLoad(context), new Random().nextInt(1) + 1);
                    }

                    private void retryAdLoad(Context context) {
                        loadAdAfterSdkInit(context);
                    }
                });
            } else {
                Log.i("ads.debug", "AppOpenAdManager loadAd: Start Load Applovin Open Ad");
                admobLoading = false;
                applovinReady = true;

                if (!isApplovinAvailable())
                    loadAdAfterSdkInit(context);
            }
        }

        public void loadApplovinAd(Context context) {
            if (adShowing || applovinLoading || isApplovinAvailable()) {
                Log.i("ads.debug", "Applovin:  Load Open Ad - Skip");
            } else if (isApplovinReady()) {
                // A loaded MAX ad that is only held back by applovinReady is kept rather than
                // reloaded.
                Log.i("ads.debug", "Applovin:  Load Open Ad - Applovin is Ready");
            } else {
                Log.i("ads.debug", "Applovin:  Load Open Ad - Start");
                // Both flags are set before the request; applovinLoading clears on load or
                // failure, and applovinPending stays set until LoadingTimer consumes it.
                applovinLoading = true;
                applovinPending = true;

                // A new MaxAppOpenAd is built for each fresh load, replacing any previous
                // instance.
                applovinAd = new MaxAppOpenAd(AdUtils.getApplovinOpenId(context), context);
                applovinAd.loadAd();

                applovinAd.setListener(new MaxAdListener() {
                    @Override
                    public void onAdLoaded(MaxAd ad) {
                        Log.e("ads.debug", "Applovin: Load Ad Open success");
                        applovinLoading = false;
                    }

                    @Override
                    public void onAdDisplayed(MaxAd ad) {
                    }

                    @Override
                    public void onAdHidden(MaxAd ad) {
                        // Cleared before reloading so loadApplovinAd and the availability checks
                        // do not treat an ad as still on screen.
                        adShowing = false;
                        Log.i("ads.debug", "Applovin:  Reload Open Ad Start");

                        // Reloads the same instance so a MAX ad is ready for the next foreground,
                        // then reports the dismissal.
                        if (!applovinLoading) applovinAd.loadAd();
                        notifyAdSuccess();
                    }

                    @Override
                    public void onAdClicked(MaxAd ad) {
                    }

                    @Override
                    public void onAdLoadFailed(String adUnitId, MaxError error) {
                        // Failure handling runs 100 ms later; it only clears the loading flag and
                        // does not retry.
                        new Handler().postDelayed(() -> handleLoadFailure(error), 100);
                    }

                    private void handleLoadFailure(MaxError error) {
                        applovinLoading = false;
                        Log.e("ads.debug", "Applovin: Load Open Ad onAdLoadFailed = " + error.getMessage());
                    }

                    @Override
                    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                        adShowing = false;
                        notifyAdFailed();
                    }
                });

                // Logs each paid impression to Firebase Analytics as an ad_impression event with
                // the revenue in USD.
                applovinAd.setRevenueListener(ad -> {
                    double revenue = ad.getRevenue();
                    Bundle params = new Bundle();
                    params.putString("ad_platform", "appLovin");
                    params.putString("ad_source", ad.getNetworkName());
                    params.putString("ad_format", ad.getFormat().getLabel());
                    params.putString("ad_unit_name", ad.getAdUnitId());
                    params.putDouble("value", revenue);
                    params.putString("currency", "USD");
                    FirebaseAnalytics.getInstance(context).logEvent("ad_impression", params);
                });
            }
        }

        private void retryLoad() {
            loadAdAfterSdkInit(context);
        }

        /**
         * Waits 5000 ms before loading the MAX ad, then goes through the SDK init checks.
         */
        public void scheduleLoadRetry() {
            new Handler().postDelayed(this::retryLoad, 5000);
        }

        public void resetApplovinReady() {
            applovinReady = false;
        }

        /**
         * Stores the callback first so every early failure below reaches it. Pro users and a
         * disabled enable_ads flag fail at once; otherwise an available ad launches
         * AdAppearActivity, and with waitIfLoading a missing ad starts the one-second polling
         * timer.
         */
        public void showOpenAd(AdShowCallback adCallback, boolean waitIfLoading) {
            this.adCallback = adCallback;

            if (AppPrefs.isPro()) {
                notifyAdFailed();
                return;
            }
            if (!FirebaseRemoteConfig.getInstance().getBoolean("enable_ads")) {
                notifyAdFailed();
                return;
            }

            if (isAdmobAvailable()) {
                // With AdMob turned off for the session, a loaded AdMob ad is passed over and only
                // the MAX ad can be shown; the wait here happens only if something is still
                // loading.
                if (AppPrefs.getBooleanDefaultFalse("admob_disable_session")) {
                    if (isApplovinAvailable()) {
                        startAdAppearActivity();
                    } else if (waitIfLoading && (admobLoading || applovinLoading)) {
                        startWaitingTimer();
                    } else {
                        notifyAdFailed();
                    }
                    return;
                }
                startAdAppearActivity();
            } else if (isApplovinAvailable()) {
                startAdAppearActivity();
            } else if (waitIfLoading) {
                startWaitingTimer();
            } else {
                notifyAdFailed();
            }
        }

        private void startAdAppearActivity() {
            // Uses the current activity as both Intent context and launcher, so an activity must
            // be recorded; the type extra marks the request as an open ad.
            Intent intent = new Intent(AppOpenManager.getInstance().getCurrentActivity(), AdAppearActivity.class);
            intent.putExtra("type", "open");
            AppOpenManager.getInstance().getCurrentActivity().startActivity(intent);
        }

        private void startWaitingTimer() {
            // Restarts the count and stops any earlier timer, so only one LoadingTimer polls at a
            // time.
            waitingSeconds = 0;
            if (timer != null) {
                timer.stopTask();
                timer.reset();
            }
            // Ticks every 1000 ms, so waitingSeconds counts whole seconds.
            timer = new LoadingTimer(1000, -1);
            timer.startTask();
        }

        public void showAdmob() {
            // The content callback is set before show so no dismissal or failure event is missed.
            admobAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();

                    if (mediationAdapter != null && mediationAdapter.contains("AdMobAdapter")) {
                        // Clicks are counted per session in preferences; with a remote limit of 2,
                        // the first click stores 1 and the second stores 2, which meets the limit.
                        int clickCount = AppPrefs.getIntWithDefault("admob_total_click_per_session", 0) + 1;
                        Log.i("ads.debug", "showOpenAdmob: admobTotalClickPerSession = " + clickCount);
                        AppPrefs.putInt("admob_total_click_per_session", clickCount);

                        // At the limit AdMob is turned off for the session, the click time is
                        // stored, the MAX ad is allowed, and a MAX load starts after 300 to 599
                        // ms.
                        if (clickCount >= FirebaseRemoteConfig.getInstance().getLong("admob_total_click_per_session")) {
                            scheduleFinishAd();
                            AppPrefs.putBoolean("admob_disable_session", true);
                            AppPrefs.putLong("admob_time_click", System.currentTimeMillis());
                            applovinReady = true;
                            new Handler().postDelayed(this::reloadAfterClick, new Random().nextInt(300) + 300);
                            try {
                                AdmobManager.getInstance().logAnalyticsEvent("admob_click_per_session_" + clickCount);
                            } catch (Exception ignore) {
                            }
                        }
                    }
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    adShowing = false;
                    // Cleared before the reload so loadAd2 does not return early on a stale ad.
                    admobAd = null;
                    notifyAdSuccess();
                    // Reloads 3000 to 3999 ms after dismissal, passing the current activity as
                    // context.
                    new Handler().postDelayed(this::reloadAfterDismiss, 3000 + new Random().nextInt(1000));
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                    adShowing = false;
                    // Nulled for the same reason as on dismissal, so the retry load is not
                    // skipped.
                    admobAd = null;
                    notifyAdFailed();
                    new Handler().postDelayed(this::reloadAfterFail, 3000 + new Random().nextInt(1000));
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent();
                }

                private void reloadAfterClick() {
                    loadAdAfterSdkInit(context);
                }

                private void reloadAfterFail() {
                    loadAd2(AppOpenManager.getInstance().getCurrentActivity());
                }

                private void reloadAfterDismiss() {
                    loadAd2(AppOpenManager.getInstance().getCurrentActivity());
                }
            });

            // Marks the ad as showing before show so loadApplovinAd does not start a load
            // meanwhile.
            adShowing = true;
            admobAd.show(AppOpenManager.getInstance().getCurrentActivity());
            // The shown time is stored here and in AdmobManager so both throttles start counting
            // from this ad.
            lastAdShownTime = System.currentTimeMillis();
            if (AdmobManager.getInstance() != null)
                AdmobManager.getInstance().setLastShowTime(System.currentTimeMillis());
            notifyAdShown();
        }

        public void showAdWithActivity(Activity activity) {
            // Uses the same choice as showOpenAd but shows the ad directly and never waits; with
            // nothing available it fails and finishes the given activity.
            pendingActivity = activity;

            if (isAdmobAvailable()) {
                if (AppPrefs.getBooleanDefaultFalse("admob_disable_session")) {
                    if (isApplovinAvailable()) {
                        showApplovin();
                    } else {
                        notifyAdFailed();
                    }
                    return;
                }
                showAdmob();
            } else if (isApplovinAvailable()) {
                showApplovin();
            } else {
                notifyAdFailed();
            }
        }

        public void showApplovin() {
            // Set before showAd and cleared by onAdHidden or onAdDisplayFailed.
            adShowing = true;
            applovinAd.showAd();
            lastAdShownTime = System.currentTimeMillis();
            if (AdmobManager.getInstance() != null)
                AdmobManager.getInstance().setLastShowTime(System.currentTimeMillis());
            notifyAdShown();
        }

        private boolean isAdmobNotExpired() {
            long diff = (new Date()).getTime() - this.loadedTime;
            // Four hours is 4 × 3600000 = 14400000 ms; an ad loaded 14400001 ms ago is treated as
            // expired.
            return diff < 4 * 3600000L;
        }

        /**
         * Polls once per tick: as soon as either ad is available it shows; once open_waiting
         * seconds pass it lets the MAX ad through or fails; and it fails early once a MAX load has
         * ended with nothing loading and no AdMob init pending.
         */
        private class LoadingTimer extends RepeatingTask {
            public LoadingTimer(long tickInterval, long maxValue) {
                super(tickInterval, maxValue);
            }

            @Override
            protected void onTick() {
                Log.d("ads.debug", "TimerWaitingOpenLoading: Count second : " + waitingSeconds);
                waitingSeconds++;

                // With open_waiting at 5, ticks one to five keep polling and the sixth tick, about
                // six seconds in, makes the final decision.
                if (waitingSeconds > FirebaseRemoteConfig.getInstance().getLong("open_waiting")) {
                    // The wait is over, so the MAX ad is no longer held back for AdMob.
                    applovinReady = true;
                    if (isApplovinAvailable()) {
                        if (timer != null) {
                            timer.stopTask();
                            timer.reset();
                            timer = null;
                        }
                        Activity activity = AppOpenManager.getInstance().getCurrentActivity();
                        if (activity != null) {
                            // The next screen is started from the UI thread via runOnUiThread.
                            activity.runOnUiThread(() -> startAdAppearActivity());
                        } else {
                            new Handler(Looper.getMainLooper()).post(() -> notifyAdFailed());
                        }
                    } else {
                        if (timer != null) {
                            timer.stopTask();
                            timer.reset();
                            timer = null;
                        }
                        // The callback opens the next screen: it runs on the UI thread, like the show above.
                        new Handler(Looper.getMainLooper()).post(() -> notifyAdFailed());
                    }
                    return;
                }

                if (isAdmobAvailable() || isApplovinAvailable()) {
                    if (timer != null) {
                        timer.stopTask();
                        timer.reset();
                        timer = null;
                    }
                    // The timer field is nulled just above, so the lambda keeps its own reference
                    // to this task.
                    LoadingTimer timerTask = this;
                    Activity activity = AppOpenManager.getInstance().getCurrentActivity();
                    if (activity != null) {
                        activity.runOnUiThread(() -> timerTask.showWhenReady());
                    } else {
                        new Handler(Looper.getMainLooper()).post(() -> notifyAdFailed());
                    }
                } else if (!admobLoading && !applovinLoading && applovinPending && !getOuter().waitingAdmobInit) {
                    // Consumed so the early failure fires only once per MAX load started.
                    applovinPending = false;
                    if (timer != null) {
                        timer.stopTask();
                        timer.reset();
                        timer = null;
                    }
                    new Handler(Looper.getMainLooper()).post(() -> notifyAdFailed());
                }
            }

            @Override
            protected void onFinished() {
            }

            /**
             * Re-checks availability when the UI-thread task runs, since state can change between
             * the tick and its dispatch.
             */
            private void showWhenReady() {
                if (isAdmobAvailable()) {
                    if (AppPrefs.getBooleanDefaultFalse("admob_disable_session")) {
                        if (isApplovinAvailable()) {
                            startAdAppearActivity();
                        } else {
                            notifyAdFailed();
                        }
                        return;
                    }
                    startAdAppearActivity();
                } else if (isApplovinAvailable()) {
                    startAdAppearActivity();
                }
            }
        }

        /**
         * Polls every 100 ms until the outer init flag clears or the SDK reports itself
         * initialized, then stops and calls loadAdAfterSdkInit again, which now loads or starts
         * its own init.
         */
        private class WaitInitTimer extends RepeatingTask {
            private final Context context;

            public WaitInitTimer(Context context, long tickInterval, long maxValue) {
                super(tickInterval, maxValue);
                this.context = context;
            }

            @Override
            protected void onTick() {
                if (applovinInitializing) {
                    // The SDK state is checked too, so an init that completes without the flag
                    // being cleared still ends the wait.
                    AppLovinSdk appLovinSdk = AppLovinSdk.getInstance(application);
                    if (!appLovinSdk.isInitialized()) {
                        return;
                    }
                }
                stopTask();
                reset();
                Log.i("ads.debug", "AppOpenAdManager: Waiting Init SDK Done");
                loadAdAfterSdkInit(context);
            }

            @Override
            protected void onFinished() {
            }
        }

        // Getter
        AppOpenManager getOuter() {
            return AppOpenManager.this;
        }
    }
}
