/*
 * Loads and shows AppLovin MAX banner, interstitial and native ads through one lazily created
 * singleton. Each public load method first checks whether the AppLovin SDK is initialized. If it
 * isn't, the method starts initialization once, guarded by the initializing flag and the app-open
 * manager's busy state, and continues the request from the init callback; interstitial and native
 * requests may instead poll with a repeating timer. Loaded ads go into layouts the caller
 * supplies. Every click on any format raises one per-session counter in preferences; when it
 * reaches a remote-config limit it sets "applovin_disable_session", which the request and show
 * paths check. Revenue callbacks from all formats end in trackImpression, which logs a Firebase
 * ad-impression event.
 */
package ads2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
import com.applovin.sdk.AppLovinMediationProvider;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import app.ads.AdsApplication;
import app.ads.DimenRes;
import app.ads.LayoutIds;
import app.ads.ViewIds;

import ads.BaseAdActivity;

import ads3.AdUtils;
import ads3.AppPrefs;
import ads3.RepeatingTask;

/**
 * State lives in one instance, so the interstitial object, the loading and init flags, and the
 * last show callback are shared by every activity that uses the helper.
 */
public class AppLovinAdHelper {
    /**
     * Created on the first getInstance call and returned unchanged afterwards.
     */
    private static AppLovinAdHelper instance;
    /**
     * Created on the first loadInterstitialAd call and reused for every later load, so its
     * listener and revenue listener are attached only once.
     */
    private MaxInterstitialAd interstitialAd;
    /**
     * True from a loadAd call until onAdLoaded or onAdLoadFailed. loadInterstitialAd returns early
     * while it is set, so a second load isn't started on top of the first. The hide and
     * display-failure handlers set it again because they start a reload.
     */
    private boolean interstitialLoading = false;
    /**
     * Holds the caller of the most recent showInterstitial; the interstitial listener reports to
     * it with true when the ad is hidden and false when display fails.
     */
    private AdCallback callback;
    /**
     * Set just before SDK initialize and cleared by each on*SdkReady handler. It is shared by
     * banner, interstitial and native, so while one format's init is pending the others take their
     * waiting branch instead of starting a second init.
     */
    private boolean initializing = false;

    private AppLovinAdHelper() {
    }

    public static AppLovinAdHelper getInstance() {
        if (instance == null) {
            instance = new AppLovinAdHelper();
        }
        return instance;
    }

    /**
     * Init-complete callback for a banner-started init; it clears the shared flag first so calls
     * arriving afterwards are no longer held back by it, then makes the deferred banner request.
     */
    private void onBannerSdkReady(Activity activity, RelativeLayout layout, AppLovinSdkConfiguration config) {
        initializing = false;
        requestBannerAd(activity, layout);
        Log.i("ad.debug", "AppLovinHelp: AppLovin Init SDK Done");
    }

    /**
     * Banner revenue events go to the same Firebase logging as the other formats.
     */
    private void onBannerRevenue(Activity activity, MaxAd ad) {
        trackImpression(ad, activity);
    }

    private void onInterstitialRevenue(Activity activity, MaxAd ad) {
        trackImpression(ad, activity);
    }

    /**
     * Goes through loadInterstitialAd, so the session-disabled, already-ready and already-loading
     * checks still apply after init.
     */
    private void onInterstitialSdkReady(Activity activity, AppLovinSdkConfiguration config) {
        initializing = false;
        Log.i("ad.debug", "AppLovinHelp: AppLovin Init SDK Done");
        loadInterstitialAd(activity);
    }

    /**
     * Receives every native request argument, captured by the init lambda in loadNativeAd, and
     * passes them on unchanged once the SDK is ready.
     */
    private void onNativeSdkReady(int slot, Activity activity, String placement, RelativeLayout containerLayout, View customNativeAd, int padding, AdCloseListener nativeCallback, AppLovinSdkConfiguration config) {
        initializing = false;
        Log.i("ad.debug", "AppLovinHelp: AppLovin Init SDK Done");
        requestNativeAd(slot, activity, placement, containerLayout, customNativeAd, padding, nativeCallback);
    }

    private void onNativeRevenue(Activity activity, MaxAd ad) {
        trackImpression(ad, activity);
    }

    /**
     * If the SDK is not initialized and an init is already running, the banner request is only
     * logged and dropped. There is no wait timer here, unlike the interstitial and native paths,
     * so a banner only appears if loadBanner is called again later.
     */
    public void loadBanner(Activity activity, RelativeLayout layout) {
        if (!AppLovinSdk.getInstance(activity).isInitialized()) {
            if (!AppOpenManager.getInstance().isAppLovinBusy() && !initializing) {
                Log.i("ad.debug", "AppLovinHelp: AppLovin Init SDK - Banner");
                // Builds the init configuration from the app's SDK key with MAX as mediation
                // provider; the interstitial and native entry points build the same configuration.
                AppLovinSdkInitializationConfiguration initConfig = AppLovinSdkInitializationConfiguration.builder(AdUtils.getApplovinSdkKey(activity), activity).setMediationProvider(AppLovinMediationProvider.MAX).build();
                // Set before initialize so a call that arrives before the init callback takes the
                // waiting branch instead of starting another init.
                initializing = true;
                AppLovinSdk.getInstance(activity).initialize(initConfig, initializationConfig -> {
                    onBannerSdkReady(activity, layout, initializationConfig);
                });
            } else {
                Log.i("ad.debug", "AppLovinHelp: Banner - Waiting Init Applovin SDK");
            }
            // The init callback continues the request, so nothing more is done here.
            return;
        }

        requestBannerAd(activity, layout);
    }

    /**
     * Assumes the SDK is ready. It clears the layout when the session is capped, and otherwise
     * builds, stores and loads a banner that the listener adds to the layout once it has loaded.
     */
    private void requestBannerAd(Activity activity, RelativeLayout layout) {
        // When the click cap has disabled the session, any placeholder or earlier banner in the
        // layout is removed so no empty ad area is left.
        if (AppPrefs.getBooleanDefaultFalse("applovin_disable_session")) {
            layout.removeAllViews();
            layout.requestLayout();
            return;
        }
        // The shimmer is a loading placeholder inside the layout. It is started here but not
        // stopped; it goes away when the loaded banner or a load failure clears the layout's
        // views.
        ShimmerFrameLayout shimmerLayout = layout.findViewById(ViewIds.shimmerView);
        if (shimmerLayout != null) {
            shimmerLayout.startShimmer();
        }

        // With enable_ads off, no banner is created and the layout keeps its placeholder.
        if (FirebaseRemoteConfig.getInstance().getBoolean("enable_ads")) {
            MaxAdView adView = new MaxAdView(AdUtils.getApplovinBannerId(activity), activity);
            ((BaseAdActivity) activity).maxBannerView = adView;
            // Width fills the parent; height comes from a dimension resource, converted to pixels.
            int heightPx = activity.getResources().getDimensionPixelSize(DimenRes.mbridgeDimenBase);
            adView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPx));
            adView.loadAd();
            Log.e("ad.debug", "AppLovin: Load banner Ads");

            // Per-unit click counts are stored under the banner unit id followed by "_click".
            String keyClick = AdUtils.getApplovinBannerId(activity);
            adView.setListener(new MaxAdViewAdListener() {
                @Override
                public void onAdLoaded(MaxAd ad) {
                    // Checked again at load time because a click on another ad can disable the
                    // session between the request and the load. In that case the view is destroyed
                    // instead of being shown.
                    if (AppPrefs.isApplovinDisabledSession()) {
                        try {
                            layout.removeAllViews();
                            adView.destroy();
                        } catch (Exception e) {
                        }

                        return;
                    }

                    // Clearing first drops the shimmer placeholder, so the banner is the layout's
                    // only child.
                    layout.removeAllViews();
                    layout.addView(adView);
                    Log.e("ad.debug", "AppLovin: Load banner onAdLoaded");

                }

                @Override
                public void onAdDisplayed(MaxAd ad) {

                }

                @Override
                public void onAdHidden(MaxAd ad) {

                }

                @Override
                public void onAdClicked(MaxAd ad) {
                    // Example: with admob_invalid_native_click set to 3, the first two clicks only
                    // count, and the third empties the layout 100 ms later. Later clicks keep
                    // meeting the limit.
                    int count = AppPrefs.getInt(keyClick + "_click");
                    AppPrefs.putInt(keyClick + "_click", count + 1);
                    if (AppPrefs.getInt(keyClick + "_click") >= FirebaseRemoteConfig.getInstance().getLong("admob_invalid_native_click")) {
                        // The removal is posted with a 100 ms delay rather than done inside the
                        // click callback.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    layout.removeAllViews();
                                    layout.requestLayout();
                                } catch (Exception e) {
                                }


                            }

                        }, 100);


                    }

                    // This counter is shared by banner, interstitial and native clicks. Example:
                    // with a limit of 5, clicks 1 to 4 only count, and the fifth sets the disable
                    // flag and records the time. A limit of 0 or 1 disables the session on the
                    // first click.
                    int applovinTotalClickPerSession = AppPrefs.getIntWithDefault("applovin_total_click_per_session", 0);
                    applovinTotalClickPerSession++;
                    Log.i("ad.debug", "Applovin applovinTotalClickPerSession = " + applovinTotalClickPerSession);
                    AppPrefs.putInt("applovin_total_click_per_session", applovinTotalClickPerSession);
                    if (applovinTotalClickPerSession >= FirebaseRemoteConfig.getInstance().getLong("applovin_total_click_per_session")) {
                        // The time the cap was reached is stored alongside the flag.
                        AppPrefs.putBoolean("applovin_disable_session", true);
                        AppPrefs.putLong("applovin_time_click", System.currentTimeMillis());
                    }

                    // The event name carries the running count, so the third click logs
                    // "applovin_total_click_per_session_3". The try keeps a failure here from
                    // stopping the steps after it.
                    try {
                        AdmobManager.getInstance().logAnalyticsEvent("applovin_total_click_per_session_" + applovinTotalClickPerSession);
                    } catch (Exception e) {
                    }
                    try {
                        // Wrapped the same way, so an exception from the application object
                        // doesn't escape the SDK callback.
                        AdsApplication.getInstance().resetExpiredClicks(true);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onAdLoadFailed(String adUnitId, MaxError error) {
                    // A failed load empties the layout, so the shimmer placeholder doesn't stay on
                    // screen.
                    try {
                        layout.removeAllViews();
                        layout.requestLayout();
                        Log.e("ad.debug", "AppLovin: Load banner onAdLoadFailed");


                    } catch (Exception e) {
                    }
                }

                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError error) {

                }

                @Override
                public void onAdExpanded(MaxAd ad) {

                }

                @Override
                public void onAdCollapsed(MaxAd ad) {

                }

            });
            // Revenue for every banner impression is passed to trackImpression.
            adView.setRevenueListener(maxAd -> onBannerRevenue(activity, maxAd));


        }
    }

    /**
     * The guards run in order: session disabled, an ad already ready, a load already running. A
     * call that passes them starts exactly one load on the single shared interstitial object.
     */
    public void loadInterstitialAd(Activity activity) {
        if (AppPrefs.getBooleanDefaultFalse("applovin_disable_session")) {
            return;
        }
        // A ready ad is kept as it is and not replaced by a reload.
        if (interstitialAd != null && interstitialAd.isReady()) { // Inter is present
            Log.e("ad.debug", "AppLovin: Max Inter isReady");
            return;
        }
        if (interstitialLoading) { // Inter is loading
            Log.e("ad.debug", "AppLovin: InterstitialAd is Loading");
            return;
        }
        Log.e("ad.debug", "AppLovin: Load Max Inter");
        // Only the first call creates the object and attaches its listeners; later calls take the
        // else branch and just reload it.
        if (interstitialAd == null) {
            interstitialAd = new MaxInterstitialAd(AdUtils.getApplovinInterstitialId(activity), activity);
            interstitialLoading = true;
            interstitialAd.loadAd();
            interstitialAd.setListener(new MaxAdListener() {
                @Override
                public void onAdLoaded(MaxAd ad) {
                    Log.e("ad.debug", "AppLovin: Max Inter onAdLoaded");
                    // Clearing the flag lets later calls reach the isReady check instead of being
                    // held by the loading guard.
                    interstitialLoading = false;
                }

                @Override
                public void onAdDisplayed(MaxAd ad) {

                }

                @Override
                public void onAdHidden(MaxAd ad) {
                    Log.e("ad.debug", "AppLovin: Max Inter onAdHidden");
                    // After the ad closes, the caller is told with true and a reload starts at
                    // once so the next show can find an ad ready. The last show time is set again
                    // at close, so interstitial spacing also counts from the moment the ad was
                    // dismissed.
                    interstitialLoading = true;
                    if (callback != null) {
                        callback.onAdClosed(true);
                    }
                    interstitialAd.loadAd();
                    AdmobManager.getInstance().setLastShowTime(System.currentTimeMillis());
                }

                @Override
                public void onAdClicked(MaxAd ad) {
                    // Interstitial clicks feed the same session cap as banner and native clicks,
                    // with the same limit, flag and timestamp.
                    int applovinTotalClickPerSession = AppPrefs.getIntWithDefault("applovin_total_click_per_session", 0);
                    applovinTotalClickPerSession++;
                    Log.i("ad.debug", "AppLovin: onAdClicked - applovin_total_click_per_session = " + applovinTotalClickPerSession);
                    AppPrefs.putInt("applovin_total_click_per_session", applovinTotalClickPerSession);
                    if (applovinTotalClickPerSession >= FirebaseRemoteConfig.getInstance().getLong("applovin_total_click_per_session")) {
                        AppPrefs.putBoolean("applovin_disable_session", true);
                        AppPrefs.putLong("applovin_time_click", System.currentTimeMillis());
                    }

                    try {
                        AdmobManager.getInstance().logAnalyticsEvent("applovin_total_click_per_session_" + applovinTotalClickPerSession);
                    } catch (Exception e) {
                    }
                    try {
                        AdsApplication.getInstance().resetExpiredClicks(true);
                    } catch (Exception e) {
                    }


                }

                @Override
                public void onAdLoadFailed(String adUnitId, MaxError error) {
                    Log.e("ad.debug", "AppLovin: Max Inter onAdLoadFailed");
                    // A failed load only clears the flag. No retry starts here; the next
                    // loadInterstitialAd call tries again.
                    interstitialLoading = false;
                }

                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                    // When display fails, a reload is started and the caller is told with false,
                    // so its flow continues without an ad.
                    interstitialLoading = true;
                    interstitialAd.loadAd();
                    Log.e("ad.debug", "AppLovin: Max Inter onAdDisplayFailed");
                    if (callback != null) {
                        callback.onAdClosed(false);
                    }

                }
            });
            interstitialAd.setRevenueListener(maxAd -> onInterstitialRevenue(activity, maxAd));

        } else {
            // Reuses the existing object and listener; only the loading flag and a new request are
            // needed.
            interstitialLoading = true;
            interstitialAd.loadAd();

        }
    }

    /**
     * Like loadBanner, except that when an init is already running it starts an
     * InterstitialWaitTimer, which loads the interstitial once its wait condition is met.
     */
    public void initAndLoadInterstitial(Activity activity) {
        if (!AppLovinSdk.getInstance(activity).isInitialized()) {
            if (!AppOpenManager.getInstance().isAppLovinBusy() && !initializing) {
                Log.i("ad.debug", "AppLovinHelp: AppLovin Init SDK - Interstitial");
                AppLovinSdkInitializationConfiguration initConfig = AppLovinSdkInitializationConfiguration.builder(AdUtils.getApplovinSdkKey(activity), activity).setMediationProvider(AppLovinMediationProvider.MAX).build();
                initializing = true;
                AppLovinSdk.getInstance(activity).initialize(initConfig, initializationConfig -> {
                    onInterstitialSdkReady(activity, initializationConfig);
                });
            } else {
                Log.i("ad.debug", "AppLovinHelp: Interstitial - Waiting Init Applovin SDK");
                new InterstitialWaitTimer(activity, 100, -1).startTask();
            }
            return;
        }

        loadInterstitialAd(activity);
    }

    /**
     * When the SDK isn't ready and an init is pending, the request arguments are copied into the
     * shared fields that NativeWaitTimer reads. A second waiting call before the timer fires
     * overwrites them, so only the latest native request is retried.
     */
    public void loadNativeAd(int slot, Activity activity, String placement, RelativeLayout containerLayout, View customNativeAd, int padding, AdCloseListener nativeCallback) {
        if (!AppLovinSdk.getInstance(activity).isInitialized()) {
            if (!AppOpenManager.getInstance().isAppLovinBusy() && !initializing) {
                Log.i("ad.debug", "AppLovinHelp: AppLovin Init SDK - Native");
                AppLovinSdkInitializationConfiguration initConfig = AppLovinSdkInitializationConfiguration.builder(AdUtils.getApplovinSdkKey(activity), activity).setMediationProvider(AppLovinMediationProvider.MAX).build();
                initializing = true;
                AppLovinSdk.getInstance(activity).initialize(initConfig, initializationConfig -> {
                    onNativeSdkReady(slot, activity, placement, containerLayout, customNativeAd, padding, nativeCallback, initializationConfig);
                });
            } else {
                Log.i("ad.debug", "AppLovinHelp: Native - Waiting Init Applovin SDK");
                this.slot = slot;
                this.activity = activity;
                this.placement = placement;
                this.layout = containerLayout;
                this.nativeView = customNativeAd;
                this.margin = padding;
                this.nativeCallback = nativeCallback;
                new NativeWaitTimer(100, -1).startTask();
            }
            return;
        }

        requestNativeAd(slot, activity, placement, containerLayout, customNativeAd, padding, nativeCallback);
    }

    /**
     * The callback is stored before any check, so each branch can report through it. Each skip
     * path calls onAdClosed(false) once; when the ad is shown, the listener reports later.
     */
    public void showInterstitial(Activity activity, AdCallback callback) {
        this.callback = callback;
        if (AppPrefs.isPro() ||
                (!FirebaseRemoteConfig.getInstance().getBoolean("enable_ads"))
                || AppPrefs.getBooleanDefaultFalse("applovin_disable_session")) {
            // off ads
            if (this.callback != null) {
                this.callback.onAdClosed(false);
            }
            return;
        }
        // Spacing check in milliseconds. Example: last show at 100000 and a distance of 30000
        // means a show is allowed only once the current time passes 130000; before that the caller
        // is told false.
        if (AdmobManager.getInstance().getLastShowTime() + AdmobManager.getInstance().getInterDistance() < System.currentTimeMillis()) {
            if (isInterstitialReady(activity)) {
                Log.e("ad.debug", "AppLovin: Max Inter showAd");
                // After showAd, both the interstitial and app-open timestamps are set to now, so
                // each manager measures its spacing from this show.
                interstitialAd.showAd(activity);
                AdmobManager.getInstance().setLastShowTime(System.currentTimeMillis());
                AppOpenManager.getInstance().updateLastAdTime(System.currentTimeMillis());
            } else if (this.callback != null) {
                this.callback.onAdClosed(false);
            }
        } else if (this.callback != null) {
            this.callback.onAdClosed(false);
        }
    }

    /**
     * Returns true only for an Activity context with a loaded ad; any other context gives false
     * even when an ad is ready.
     */
    public boolean isInterstitialReady(Context context) {
        if(context instanceof Activity){
            if (interstitialAd != null && interstitialAd.isReady()) {
                return true;
            }
        }
        return false;
    }

    /**
     * These fields hold the latest deferred native request for NativeWaitTimer; only the waiting
     * branch of loadNativeAd writes them.
     */
    private Activity activity;
    private String placement;
    private RelativeLayout layout;
    private View nativeView;
    private int margin;
    private AdCloseListener nativeCallback;
    private int slot;

    /**
     * Polls until native loading may go on, then replays the stored request through loadNativeAd.
     */
    private class NativeWaitTimer extends RepeatingTask {

        public NativeWaitTimer(long millis, long duration) {
            super(millis, duration);
        }

        @Override
        protected void onTick() {
            // Parses as (not busy and not initializing) or initialized, so the wait ends either
            // when the way is clear to start an init or when the SDK is already initialized.
            if (!AppOpenManager.getInstance().isAppLovinBusy() && !initializing || AppLovinSdk.getInstance(activity).isInitialized()) {
                // Stopping and resetting before the retry keeps the timer from firing the request
                // again. The retry is posted to the main looper because requestNativeAd changes
                // views.
                stopTask();
                reset();

                Log.i("ad.debug", "AppLovinHelp: Waiting Init SDK Done");
                new Handler(Looper.getMainLooper()).post(this::retryNative);

            }
        }

        @Override
        protected void onFinished() {

        }

        /**
         * Goes back through loadNativeAd, which checks the SDK state again and, if it is still not
         * initialized, starts the init itself.
         */
        private void retryNative() {
            loadNativeAd(slot, activity, placement, layout, nativeView, margin, nativeCallback);
        }
    }

    /**
     * Unlike the native timer, it keeps its own activity instead of reading the shared fields.
     */
    private class InterstitialWaitTimer extends RepeatingTask {
        private final Activity activity;

        public InterstitialWaitTimer(Activity activity, long millis, long duration) {
            super(millis, duration);
            this.activity = activity;
        }

        @Override
        protected void onTick() {
            // Same wait condition as NativeWaitTimer.
            if (!AppOpenManager.getInstance().isAppLovinBusy() && !initializing || AppLovinSdk.getInstance(activity).isInitialized()) {
                stopTask();
                reset();

                Log.i("ad.debug", "AppLovinHelp: Waiting Init SDK Done");
                // Calls loadInterstitialAd directly rather than initAndLoadInterstitial, so no
                // init is started from here, and the call isn't posted to the main looper.
                loadInterstitialAd(activity);
            }
        }

        @Override
        protected void onFinished() {

        }
    }

    // ============================ Native
    private MaxNativeAdView createNativeAdView(Activity activity, String placement) {
        // Layout choice for a placement p: if p_enable_native_medium_larger is true, a
        // medium-larger layout is used. Otherwise the small layout is used when
        // p_enable_native_larger is false, and the larger layout when it is true. In each case
        // p_enable_native_cta_top picks the CTA-top variant.
        if (FirebaseRemoteConfig.getInstance().getBoolean(placement + "_enable_native_medium_larger")) {
            MaxNativeAdViewBinder binder;
            // The CTA-top variants also bind advertiser and star-rating views, so those ids must
            // exist in those layouts.
            if (FirebaseRemoteConfig.getInstance().getBoolean(placement + "_enable_native_cta_top")) {
                binder = new MaxNativeAdViewBinder.Builder(LayoutIds.nativeMediumLargerCtaTop)
                        .setTitleTextViewId(ViewIds.adTitle)
                        .setBodyTextViewId(ViewIds.adBody)
                        .setAdvertiserTextViewId(ViewIds.adAdvertiser)
                        .setIconImageViewId(ViewIds.adIcon)
                        .setStarRatingContentViewGroupId(ViewIds.adStarRating)
                        .setMediaContentViewGroupId(ViewIds.adMedia)
                        .setOptionsContentViewGroupId(ViewIds.adOptions)
                        .setCallToActionButtonId(ViewIds.adCallToAction)
                        .build();
            } else {
                binder = new MaxNativeAdViewBinder.Builder(LayoutIds.nativeMediumLarger)
                        .setTitleTextViewId(ViewIds.adTitle)
                        .setBodyTextViewId(ViewIds.adBody)
                        .setIconImageViewId(ViewIds.adIcon)
                        .setMediaContentViewGroupId(ViewIds.adMedia)
                        .setOptionsContentViewGroupId(ViewIds.adOptions)
                        .setCallToActionButtonId(ViewIds.adCallToAction)
                        .build();
            }

            return new MaxNativeAdView(binder, activity);
        }
        // Note the negation: the small layout is chosen when the larger flag is false.
        if (!FirebaseRemoteConfig.getInstance().getBoolean(placement + "_enable_native_larger")) {
            MaxNativeAdViewBinder binder;
            if (FirebaseRemoteConfig.getInstance().getBoolean(placement + "_enable_native_cta_top")) {
                binder = new MaxNativeAdViewBinder.Builder(LayoutIds.nativeSmallCtaTop)
                        .setTitleTextViewId(ViewIds.adTitle)
                        .setBodyTextViewId(ViewIds.adBody)
                        .setAdvertiserTextViewId(ViewIds.adAdvertiser)
                        .setIconImageViewId(ViewIds.adIcon)
                        .setStarRatingContentViewGroupId(ViewIds.adStarRating)
                        .setOptionsContentViewGroupId(ViewIds.adOptions)
                        .setCallToActionButtonId(ViewIds.adCallToAction)
                        .build();
            } else {
                // The small layouts bind no media view, only text, icon, options and
                // call-to-action.
                binder = new MaxNativeAdViewBinder.Builder(LayoutIds.nativeSmall)
                        .setTitleTextViewId(ViewIds.adTitle)
                        .setBodyTextViewId(ViewIds.adBody)
                        .setIconImageViewId(ViewIds.adIcon)
                        .setOptionsContentViewGroupId(ViewIds.adOptions)
                        .setCallToActionButtonId(ViewIds.adCallToAction)
                        .build();
            }

            return new MaxNativeAdView(binder, activity);
        }
        // Reached only when the medium-larger flag is false and the larger flag is true.
        MaxNativeAdViewBinder binder;
        if (FirebaseRemoteConfig.getInstance().getBoolean(placement + "_enable_native_cta_top")) {
            binder = new MaxNativeAdViewBinder.Builder(LayoutIds.nativeLargerCtaTop)
                    .setTitleTextViewId(ViewIds.adTitle)
                    .setBodyTextViewId(ViewIds.adBody)
                    .setAdvertiserTextViewId(ViewIds.adAdvertiser)
                    .setIconImageViewId(ViewIds.adIcon)
                    .setStarRatingContentViewGroupId(ViewIds.adStarRating)
                    .setMediaContentViewGroupId(ViewIds.adMedia)
                    .setOptionsContentViewGroupId(ViewIds.adOptions)
                    .setCallToActionButtonId(ViewIds.adCallToAction)
                    .build();
        } else {
            binder = new MaxNativeAdViewBinder.Builder(LayoutIds.nativeLarger)
                    .setTitleTextViewId(ViewIds.adTitle)
                    .setBodyTextViewId(ViewIds.adBody)
                    .setIconImageViewId(ViewIds.adIcon)
                    .setMediaContentViewGroupId(ViewIds.adMedia)
                    .setOptionsContentViewGroupId(ViewIds.adOptions)
                    .setCallToActionButtonId(ViewIds.adCallToAction)
                    .build();
        }

        return new MaxNativeAdView(binder, activity);
    }

    /**
     * Assumes the SDK is ready. It places the caller's view in the container, starts the shimmer,
     * loads into a placement-specific MAX view, and wires click, failure and revenue handling.
     */
    private void requestNativeAd(int slot, Activity activity, String placement, RelativeLayout containerLayout, View customNativeAd, int padding, AdCloseListener nativeCallback) {
        Log.i("ad.debug", "Applovin: loadNative Max - " + placement + " / applovinDisableSession = " + AppPrefs.getBooleanDefaultFalse("applovin_disable_session"));
        // A remote kill switch or the session cap leaves the container empty and makes no request.
        if (FirebaseRemoteConfig.getInstance().getBoolean("applovin_native_disable") || AppPrefs.getBooleanDefaultFalse("applovin_disable_session")) {
            containerLayout.removeAllViews();
            containerLayout.requestLayout();
            return;
        }
        // The container's content is replaced by the caller's view, with the padding converted
        // from dp and applied to all four margins.
        containerLayout.removeAllViews();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(AdUtils.dpToPx(activity, padding), AdUtils.dpToPx(activity, padding), AdUtils.dpToPx(activity, padding), AdUtils.dpToPx(activity, padding));
        containerLayout.addView(customNativeAd, params);
        containerLayout.requestLayout();
        // Looked up inside the view just added; the loaded ad view is placed here.
        RelativeLayout nativeAdContainer = containerLayout.findViewById(ViewIds.nativeAdContainer);

        ShimmerFrameLayout shimmerLayout = containerLayout.findViewById(ViewIds.shimmerView);
        if (shimmerLayout != null) {
            shimmerLayout.startShimmer();
        }


        // The template is chosen from the placement's remote flags and handed to loadAd, so the
        // SDK renders into it.
        MaxNativeAdView maxNativeAdView = createNativeAdView(activity, placement);
        RelativeLayout shimmerContainerNative = containerLayout.findViewById(ViewIds.shimmerContainerNative);
        Log.e("ad.debug", "Applovin: load native ads");

        MaxNativeAdLoader nativeAdLoader = new MaxNativeAdLoader(AdUtils.getApplovinNativeId(activity), activity);
        nativeAdLoader.loadAd(maxNativeAdView);
        // Slots 1 to 5 keep the loader on the activity; any other slot value stores nothing there.
        if (slot == 1) {
            ((BaseAdActivity) activity).maxNativeLoader1 = nativeAdLoader;
        } else if (slot == 2) {
            ((BaseAdActivity) activity).maxNativeLoader2 = nativeAdLoader;
        } else if (slot == 3) {
            ((BaseAdActivity) activity).maxNativeLoader3 = nativeAdLoader;
        } else if (slot == 4) {
            ((BaseAdActivity) activity).maxNativeLoader4 = nativeAdLoader;
        } else if (slot == 5) {
            ((BaseAdActivity) activity).maxNativeLoader5 = nativeAdLoader;
        }

        String keyClick = AdUtils.getApplovinNativeId(activity);
        // The per-unit native click count is reset to 0 on every request, so the invalid-click
        // limit counts clicks since the latest request.
        AppPrefs.putInt(keyClick + "_click", 0);

        nativeAdLoader.setNativeAdListener(new MaxNativeAdListener() {
            @Override
            public void onNativeAdLoaded(MaxNativeAdView nativeAdView, MaxAd ad) {
                super.onNativeAdLoaded(nativeAdView, ad);
                try {
                    // The slot's previous ad is destroyed through the loader now stored in that
                    // slot. Errors are swallowed so a failed destroy doesn't block showing the new
                    // ad.
                    if ((slot == 1) && (((BaseAdActivity) activity).maxNativeLoader1 != null)) {
                        ((BaseAdActivity) activity).maxNativeLoader1.destroy(((BaseAdActivity) activity).maxAd1);
                    } else if ((slot == 2) && (((BaseAdActivity) activity).maxNativeLoader2 != null)) {
                        ((BaseAdActivity) activity).maxNativeLoader2.destroy(((BaseAdActivity) activity).maxAd2);
                    } else if ((slot == 3) && (((BaseAdActivity) activity).maxNativeLoader3 != null)) {
                        ((BaseAdActivity) activity).maxNativeLoader3.destroy(((BaseAdActivity) activity).maxAd3);
                    } else if ((slot == 4) && (((BaseAdActivity) activity).maxNativeLoader4 != null)) {
                        ((BaseAdActivity) activity).maxNativeLoader4.destroy(((BaseAdActivity) activity).maxAd4);
                    } else if ((slot == 5) && (((BaseAdActivity) activity).maxNativeLoader5 != null)) {
                        ((BaseAdActivity) activity).maxNativeLoader5.destroy(((BaseAdActivity) activity).maxAd5);
                    }
                } catch (Exception e) {
                }
                if (shimmerLayout != null) {
                    shimmerLayout.stopShimmer();
                }
                // Storing the ad lets the next load in the same slot destroy it.
                if (slot == 1) {
                    ((BaseAdActivity) activity).maxAd1 = ad;
                } else if (slot == 2) {
                    ((BaseAdActivity) activity).maxAd2 = ad;
                } else if (slot == 3) {
                    ((BaseAdActivity) activity).maxAd3 = ad;
                } else if (slot == 4) {
                    ((BaseAdActivity) activity).maxAd4 = ad;
                } else if (slot == 5) {
                    ((BaseAdActivity) activity).maxAd5 = ad;
                }
                // The placeholder content in the ad container is replaced by the rendered ad.
                nativeAdContainer.removeAllViews();
                nativeAdContainer.addView(nativeAdView);
                Log.e("ad.debug", "Applovin: load native ads onNativeAdLoaded (" + placement + ")");

            }

            @Override
            public void onNativeAdLoadFailed(String adUnitId, MaxError error) {
                super.onNativeAdLoadFailed(adUnitId, error);
                if (shimmerLayout != null) {
                    shimmerLayout.stopShimmer();
                }
                // On failure only the shimmer container is emptied; the caller's view stays in
                // place.
                shimmerContainerNative.removeAllViews();
                shimmerContainerNative.requestLayout();
                Log.e("ad.debug", "Applovin: load native ads onNativeAdLoadFailed (" + placement + ")");

            }

            @Override
            public void onNativeAdExpired(MaxAd ad) {
                super.onNativeAdExpired(ad);
            }

            @Override
            public void onNativeAdClicked(MaxAd ad) {
                super.onNativeAdClicked(ad);
                // Same per-unit limit as the banner, but here the shimmer container is emptied 100
                // ms later.
                int count = AppPrefs.getInt(keyClick + "_click");
                AppPrefs.putInt(keyClick + "_click", count + 1);
                if (AppPrefs.getInt(keyClick + "_click") >= FirebaseRemoteConfig.getInstance().getLong("admob_invalid_native_click")) {
                    new Handler().postDelayed(() -> {
                        try {
                            shimmerContainerNative.removeAllViews();
                            shimmerContainerNative.requestLayout();
                        } catch (Exception e) {
                        }


                    }, 100);


                }
                // The caller's listener hears about the click before the session cap is updated.
                if (nativeCallback != null) {
                    nativeCallback.onAdClicked();
                }
                // Native clicks feed the shared session cap as well; reaching the limit disables
                // later requests and shows for all three formats.
                int applovinTotalClickPerSession = AppPrefs.getIntWithDefault("applovin_total_click_per_session", 0);
                applovinTotalClickPerSession++;
                Log.i("ad.debug", "Applovin applovinTotalClickPerSession = " + applovinTotalClickPerSession);
                AppPrefs.putInt("applovin_total_click_per_session", applovinTotalClickPerSession);
                if (applovinTotalClickPerSession >= FirebaseRemoteConfig.getInstance().getLong("applovin_total_click_per_session")) {
                    AppPrefs.putBoolean("applovin_disable_session", true);
                    AppPrefs.putLong("applovin_time_click", System.currentTimeMillis());
                }

                try {
                    AdmobManager.getInstance().logAnalyticsEvent("applovin_total_click_per_session_" + applovinTotalClickPerSession);
                } catch (Exception e) {
                }
                try {
                    AdsApplication.getInstance().resetExpiredClicks(true);
                } catch (Exception e) {
                }
            }


        });
        // Revenue for every native impression is passed to trackImpression.
        nativeAdLoader.setRevenueListener(maxNativeAd -> onNativeRevenue(activity, maxNativeAd));
    }

    // ==================== Event Result
    private void trackImpression(MaxAd ad, Activity activity) {
        // The SDK reports revenue in USD, so it is logged as the event value with the currency
        // fixed to USD. Network name, format label and unit id go under the standard AD_IMPRESSION
        // event.
        double revenue = ad.getRevenue(); // USD

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        Bundle bundle = new Bundle();
        bundle.putString("ad_platform", "appLovin");
        bundle.putString("ad_source", ad.getNetworkName());
        bundle.putString("ad_format", ad.getFormat().getLabel());
        bundle.putString("ad_unit_name", ad.getAdUnitId());
        bundle.putDouble("value", revenue);
        bundle.putString("currency", "USD");
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.AD_IMPRESSION, bundle);
    }
}
