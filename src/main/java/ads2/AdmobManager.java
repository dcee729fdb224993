/*
 * Shows AdMob banner, interstitial and native ads on the app's screens, with each choice driven by
 * Firebase Remote Config flags and AppPrefs values, and hands work to AppLovinAdHelper whenever
 * AdMob is switched off, fails to load, or the session click limit has been reached. init reads
 * the frequency settings and, after a delay, preloads an interstitial and a native ad. Banner and
 * native loaders turn the activity class name into a short key such as "MainActivity", which
 * selects per-screen flags like "<Key>_disable_banner". They record the containers they fill on
 * the BaseAdActivity so that reloadAdsAfterClick can rebuild those containers through AppLovin.
 * Interstitials are gated by screenCount and by the time since lastShowTime, and are opened
 * through AdAppearActivity. Click counters kept in AppPrefs remove an ad that has been clicked too
 * often, and they set admob_disable_session, which moves later loads to AppLovin.
 */
package ads2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ads.control.activity.AdAppearActivity;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Date;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import app.ads.AttrRes;
import app.ads.DimenRes;
import app.ads.LayoutIds;
import app.ads.ViewIds;

import ads.BaseAdActivity;

import ads3.AdUtils;
import ads3.AppPrefs;

/**
 * Process-wide singleton whose fields are read and written without locking, and which creates
 * Handlers with the no-argument constructor. Calls must therefore come from a thread that has a
 * Looper, normally the main thread, and every delayed step runs back on that same thread.
 */
public class AdmobManager {

    private static final String TAG = "AdsLog";

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static AdmobManager instance;
    /**
     * Set by the load callback in loadInterstitial and cleared when the ad is dismissed, fails to
     * show, or is replaced by a new load; isInterstitialFresh treats it as usable only within an
     * hour of loadTime.
     */
    private InterstitialAd interstitialAd;
    /**
     * Epoch milliseconds at which interstitialAd finished loading. It stays 0 until the first
     * load, when interstitialAd is still null, so isInterstitialFresh returns false anyway.
     */
    private long loadTime;
    /**
     * The AdCallback from the most recent show request. The full-screen callbacks installed at
     * load time read this field when the ad closes, so they notify whichever caller asked last,
     * not the caller present at load time.
     */
    private AdCallback callback;

    // Frequency control
    private long lastShowTime = 0;
    /**
     * Screens counted since the last reset. In this class it is set only by resetScreenCount,
     * called from loadConfig, and by setScreenCount, and it grows through the count methods and
     * the show paths.
     */
    private int screenCount;
    /**
     * Truncated from the remote double "count_screen_inter", so 2.9 becomes 2; it is the screen
     * threshold used in showInterstitialIfAllowed.
     */
    private int countScreenInter;
    /**
     * Minimum gap between interstitials in milliseconds: the remote "inter_distance" is given in
     * seconds, so 30 becomes 30000.
     */
    private long interDistance;

    /**
     * Shared by every banner container; loadBannerOnce sets it, and only showBannerInternal clears
     * it.
     */
    private boolean bannerRequested = false;

    /**
     * Holds at most one preloaded native ad. loadNativeAd consumes it by setting it to null, and
     * preloadNative creates a new one.
     */
    public NativePreloader nativePreloader = null;

    /**
     * Only opens AdAppearActivity with extra type "inter" on top of the current activity; the
     * interstitial itself is not shown here. Callers confirm first that the current activity is a
     * non-null BaseAdActivity, because it is dereferenced without a check.
     */
    private void launchAdActivity() {
        Intent i = new Intent(AppOpenManager.getInstance().getCurrentActivity(), AdAppearActivity.class);
        i.putExtra("type", "inter");
        AppOpenManager.getInstance().getCurrentActivity().startActivity(i);
    }

    /**
     * Private so that getInstance is the only way to obtain the shared instance.
     */
    private AdmobManager() {

    }

    /**
     * Lazily creates the instance without synchronization, which relies on the single-thread use
     * described for the class.
     */
    public static AdmobManager getInstance() {
        if (instance == null) {
            instance = new AdmobManager();
        }
        return instance;
    }

    /**
     * Order of steps: the AdMob interstitial loads first, then the native preload unless
     * "disable_preload_native" is set. An AppLovin interstitial is also loaded when isInter is
     * false, or when "applovin_inter_same_time" is true. For example, isInter=false skips AdMob
     * and starts AppLovin at once, while isInter=true with the flag set starts AppLovin 4000 ms
     * after AdMob.
     */
    private void preloadAds(boolean isInter, Activity activity, boolean preLoadNative) {
        if (isInter) {
            loadInterstitial(activity);
        }
        if (preLoadNative) {
            if (!FirebaseRemoteConfig.getInstance().getBoolean("disable_preload_native"))
                preloadNative(activity);
        }
        if (isInter) {
            if (!FirebaseRemoteConfig.getInstance().getBoolean("applovin_inter_same_time"))
                return;
        }
        // Bound to the Looper of the thread that ran init, so the AppLovin call runs on that
        // thread.
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            AppLovinAdHelper.getInstance().initAndLoadInterstitial(activity);
        }, isInter ? 4000 : 0);
    }

    /**
     * Converts the screen width from pixels to dp before asking for an anchored adaptive size. For
     * example, 1080 px at density 2.75 gives 392.7, which is truncated to 392 dp for the current
     * orientation.
     */
    private AdSize getBannerAdSize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();

        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    /**
     * Always returns null, because this class holds no placeholder callback.
     */
    public PlaceholderCallback getNativeCallback() {
        return null;
    }

    public AdCallback getCallback() {
        return callback;
    }

    /**
     * Milliseconds, as computed in loadConfig.
     */
    public long getInterDistance() {
        return interDistance;
    }

    /**
     * Epoch milliseconds. loadConfig may back-date it, or push it into the future, so that the
     * first interstitial waits "inter_distance_start" seconds.
     */
    public long getLastShowTime() {
        return lastShowTime;
    }

    /**
     * Adds one toward the threshold checked by showInterstitialIfAllowed; countTwoScreens adds two
     * for a step that counts as two screens.
     */
    public void countScreenShown() {
        screenCount += 1;
    }

    public void countTwoScreens() {
        screenCount += 2;
    }


    /**
     * loadConfig runs right away, so the gating values are ready before any preload. The preload
     * is posted "delay" ms later on the caller's thread and keeps a reference to the activity
     * until then.
     */
    public void init(Activity activity, boolean isInter, boolean preLoadNative, long delay) {
        Log.i(TAG, "AdmobHelp: Init");
        loadConfig();
        Handler handler = new Handler();
        handler.postDelayed(() -> preloadAds(isInter, activity, preLoadNative), delay);
    }

    /**
     * Reads the spacing settings and arms the first interstitial. It must run again after Remote
     * Config values change, because the other methods read only the cached fields.
     */
    public void loadConfig() {
        // getLong returns whole seconds, and the multiplication turns them into milliseconds.
        interDistance = FirebaseRemoteConfig.getInstance().getLong("inter_distance") * 1000L;
        countScreenInter = (int) FirebaseRemoteConfig.getInstance().getDouble("count_screen_inter");

        Log.i(TAG, "AdmobHelp: TimeDistanceBetweenInter = " + interDistance);
        Log.i(TAG, "AdmobHelp: CountScreenInter = " + countScreenInter);

        // Must come after countScreenInter is assigned; otherwise screenCount would be reset to
        // the previous threshold.
        resetScreenCount();

        // Back-dates the last show so that the first interstitial becomes allowed after
        // inter_distance_start seconds. With inter_distance=60 and start=20, lastShowTime is now
        // minus 40000, and lastShowTime + 60000 < now holds 20 s later. With start=90,
        // lastShowTime is now plus 30000, so the wait is 90 s.
        lastShowTime = (System.currentTimeMillis()) - ((FirebaseRemoteConfig.getInstance().getLong("inter_distance") - FirebaseRemoteConfig.getInstance().getLong("inter_distance_start")) * 1000L);
    }

    /**
     * Applies the same three checks that loadNativeAd uses before it consumes the preloaded ad, so
     * a true result means the next native slot will show without a network load.
     */
    public boolean isNativePreloaded() {
        return nativePreloader != null && nativePreloader.getNativeAd() != null && !FirebaseRemoteConfig.getInstance().getBoolean("disable_preload_native");
    }


    /**
     * Expects the activity layout to hold a RelativeLayout with id ViewIds.adContainer, and loads
     * a collapsible adaptive banner into it.
     */
    public void showDefaultBanner(Activity activity) {
        showBanner(activity, activity.findViewById(ViewIds.adContainer));
    }

    /**
     * Passes the full class string, for example "class com.app.HomeActivity"; showBannerInternal
     * cuts it down to "HomeActivity".
     */
    public void showBanner(Activity activity, RelativeLayout x) {
        showBannerInternal(activity, activity.getClass().toString(), x, true);
    }

    /**
     * Clears bannerRequested first, so each call allows exactly one more banner load. The config
     * check runs before the null check on x, so a disabled screen returns early even when no
     * container was passed. The real load waits for the container's first layout pass.
     */
    public void showBannerInternal(Activity activity, String key, RelativeLayout x, boolean isCollapsable) {
        bannerRequested = false;
        if (activity == null) return;

        // Ensure key is class simple name
        int dotIndex = key.lastIndexOf(".");
        // Keeps only the text after the last dot, so "class a.b.Home" becomes "Home". A key with
        // no dot, or with its only dot at index 0, is used unchanged.
        if (dotIndex > 0) key = key.substring(dotIndex + 1);
        final String adKey = key;

        // A pro user, ads switched off globally, or a per-screen "<Key>_disable_banner" flag each
        // clear the container and hide it with GONE, so no blank space remains.
        if (AppPrefs.isPro()
                || !FirebaseRemoteConfig.getInstance().getBoolean("enable_ads")
                || FirebaseRemoteConfig.getInstance().getBoolean(adKey + "_disable_banner")) {
            if (x != null) {
                x.removeAllViews();
                x.requestLayout();
                x.setVisibility(View.GONE);
            }
            return;
        }

        // Reached only when ads are allowed; with no container there is nothing to load into.
        if (x == null) return;

        // Waiting for a layout pass ensures the container is attached and measured before the
        // banner is built. The listener removes itself on its first call, so each container
        // triggers loadBannerOnce at most once.
        ViewTreeObserver viewTreeObserver = x.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                x.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                loadBannerOnce(activity, x, adKey, isCollapsable);
            }
        });
    }

    // The global layout listener fires once per container; the banner is loaded only on the first call
    private void loadBannerOnce(Activity activity, RelativeLayout x, String adKey, boolean isCollapsable) {
        // bannerRequested is shared by every container and is reset only by showBannerInternal.
        // Each showBannerInternal call therefore gives at most one load, for whichever registered
        // container lays out first. Each listener removes itself after its first layout pass.
        if (bannerRequested) return;
        bannerRequested = true;
        loadBanner(activity, x, adKey, isCollapsable);
    }

    /**
     * The activity must be a BaseAdActivity, because the container is stored in its adContainer6
     * field for reloadAdsAfterClick. AdMob is used only when applovin_enable,
     * applovin_enable_banner and the admob_disable_session pref are all false. Otherwise a
     * fixed-height placeholder is shown and AppLovinAdHelper loads the banner.
     */
    private void loadBanner(Activity activity, RelativeLayout x, String adKey, boolean isCollapsable) {
        // Inflated with x as parent only so that it gets RelativeLayout params; attachToRoot is
        // false, and it is added explicitly later.
        View bannerLayout = activity.getLayoutInflater().inflate(LayoutIds.bannerPlaceholder, x, false);
        if (x != null) {
            x.removeAllViews();
            ((BaseAdActivity) activity).adContainer6 = x;
            if (!FirebaseRemoteConfig.getInstance().getBoolean("applovin_enable") && !AppPrefs.getBooleanDefaultFalse("admob_disable_session")
                    && !FirebaseRemoteConfig.getInstance().getBoolean("applovin_enable_banner")) {
                // The placeholder height is the adaptive banner height converted from dp to px, so
                // the space reserved while loading matches the ad that replaces it.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.height = AdUtils.dpToPx(activity, getBannerAdSize(activity).getHeight());
                bannerLayout.setLayoutParams(params);
                bannerLayout.requestLayout();
                x.addView(bannerLayout, params);
                x.requestLayout();
                // Posted 100 ms later on the caller's thread, after the placeholder has been added
                // and a layout requested.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AdView adView = new AdView(activity);
                        String bannerId;
                        // A non-empty per-screen "<Key>_banner_id" overrides the default unit id
                        // from AdUtils; an empty string counts as unset.
                        if (FirebaseRemoteConfig.getInstance().getString(adKey + "_banner_id").isEmpty()) {
                            bannerId = AdUtils.getAdmobBannerId(activity);
                        } else {
                            bannerId = FirebaseRemoteConfig.getInstance().getString(adKey + "_banner_id");
                        }
                        adView.setAdUnitId(bannerId);
                        // Resets this unit id's click counter on every load, so the invalid-click
                        // limit counts clicks per loaded banner.
                        AppPrefs.putInt(bannerId + "_click", 0);
                        // Collapsible requests use the adaptive size from getBannerAdSize; all
                        // others use the fixed AdSize.BANNER.
                        if (isCollapsable) {
                            adView.setAdSize(getBannerAdSize(activity));
                        } else {
                            adView.setAdSize(AdSize.BANNER);
                        }
                        // These extras reach the request only when "<Key>_banner_collapsible" is
                        // true. Each request gets a new random UUID as its collapsible_request_id,
                        // and the collapsed banner is anchored at the bottom.
                        Bundle extras = new Bundle();
                        extras.putString("collapsible", "bottom");
                        extras.putString("collapsible_request_id", UUID.randomUUID().toString());
                        AdRequest adRequest = FirebaseRemoteConfig.getInstance().getBoolean(adKey + "_banner_collapsible")
                                ? new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build()
                                : new AdRequest.Builder().build();
                        adView.setAdListener(new AdListener() {
                            @Override
                            public void onAdClicked() {
                                super.onAdClicked();
                                AppPrefs.putInt(bannerId + "_click", AppPrefs.getInt(bannerId + "_click") + 1);
                                if (AppPrefs.getInt(bannerId + "_click") >= FirebaseRemoteConfig.getInstance().getLong("admob_invalid_banner_click")) {
                                    Handler handler = new Handler();
                                    handler.postDelayed(() -> {
                                        try {
                                            x.removeAllViews();
                                            x.requestLayout();
                                            adView.destroy();
                                        } catch (Exception ignored) {

                                        }
                                    }, 10);
                                }
                                // The session total starts at 0 when the pref is missing, and it
                                // is shared with the interstitial and native click handlers.
                                int admobTotalClickPerSession = AppPrefs.getIntWithDefault("admob_total_click_per_session", 0) + 1;
                                Log.i(TAG, "Admob admobTotalClickPerSession = " + admobTotalClickPerSession);
                                AppPrefs.putInt("admob_total_click_per_session", admobTotalClickPerSession);
                                if (admobTotalClickPerSession >= FirebaseRemoteConfig.getInstance().getLong("admob_total_click_per_session")) {
                                    // Setting admob_disable_session sends later banner,
                                    // interstitial and native loads to AppLovin, and lets
                                    // reloadAdsAfterClick rebuild the current screen. The click
                                    // time is stored beside it.
                                    AppPrefs.putBoolean("admob_disable_session", true);
                                    AppPrefs.putLong("admob_time_click", System.currentTimeMillis());
                                    Handler handler = new Handler();
                                    // Preloads an AppLovin interstitial after a random 1000 to
                                    // 1999 ms, because nextInt(1000) yields 0 to 999.
                                    handler.postDelayed(() -> {
                                        try {
                                            AppLovinAdHelper.getInstance().initAndLoadInterstitial(activity);
                                        } catch (Exception ignored) {

                                        }
                                    }, new Random().nextInt(1000) + 1000);
                                }
                                try {
                                    // The event name carries the running count, for example
                                    // admob_click_per_session_3.
                                    logAnalyticsEvent("admob_click_per_session_" + admobTotalClickPerSession);
                                } catch (Exception ignored) {

                                }
                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                super.onAdFailedToLoad(loadAdError);
                                Log.e(TAG, "Admob: Banner onAdFailedToLoad");
                                new Handler().postDelayed(() -> {
                                    // The cast holds because the placeholder received
                                    // RelativeLayout params before it was added.
                                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bannerLayout.getLayoutParams();
                                    layoutParams.height = activity.getResources().getDimensionPixelSize(DimenRes.bannerHeight);
                                    bannerLayout.setLayoutParams(layoutParams);
                                    bannerLayout.requestLayout();
                                    AppLovinAdHelper.getInstance().loadBanner(activity, x);
                                }, new Random().nextInt(200) + 300);
                            }

                            @Override
                            public void onAdLoaded() {
                                Log.i(TAG, "Admob: Banner onAdLoaded");
                                super.onAdLoaded();
                                boolean adRemoved = AppPrefs.isPro();
                                try {
                                    if (adRemoved) {
                                        x.removeAllViews();
                                        adView.destroy();
                                        return;
                                    }
                                    x.removeAllViews();
                                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                                    x.addView(adView, params);
                                } catch (Exception ignored) {
                                }
                            }
                        });
                        Log.i(TAG, "Admob: Banner load ads");
                        // isAdLoaded is set as soon as the request is sent, not when it succeeds;
                        // reloadAdsAfterClick reads it to decide whether to rebuild adContainer6.
                        adView.loadAd(adRequest);
                        ((BaseAdActivity) activity).isAdLoaded = true;
                    }
                }, 100);
                // Skips the AppLovin placeholder path below.
                return;
            }
            // AppLovin path: a placeholder at the fixed banner height, with the AppLovin banner
            // requested 10 ms later.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.height = activity.getResources().getDimensionPixelSize(DimenRes.bannerHeight);
            bannerLayout.setLayoutParams(params);
            bannerLayout.requestLayout();
            x.addView(bannerLayout, params);
            x.requestLayout();
            new Handler().postDelayed(() -> AppLovinAdHelper.getInstance().loadBanner(activity, x), 10);
        }
    }

    /**
     * Uses the inline text layout rather than the popup one, and passes true through to the banner
     * call as its collapsible flag.
     */
    public void showNativeTextAd(Activity activity, String title, ButtonClickCallback adCb, RelativeLayout x) {
        showNativeText(activity, title, adCb, x, false, true);
    }

    /**
     * Returns early when an AdMob interstitial loaded less than an hour ago is still held.
     * Otherwise it drops the old ad, and either delegates to AppLovin or starts an AdMob load
     * whose callback installs the full-screen handlers.
     */
    public void loadInterstitial(Activity activity) {

        if (this.isInterstitialFresh()) return;

        // Clears an expired ad, so canShowInterstitial cannot pick it up while the new load is
        // running.
        interstitialAd = null;

        // Any of the two remote AppLovin flags, or the session click lock, sends the interstitial
        // to AppLovin instead of AdMob.
        if (FirebaseRemoteConfig.getInstance().getBoolean("applovin_enable") || FirebaseRemoteConfig.getInstance().getBoolean("applovin_enable_inter") || AppPrefs.getBooleanDefaultFalse("admob_disable_session")) {
            AppLovinAdHelper.getInstance().initAndLoadInterstitial(activity);
            return;
        }

        AdRequest adRequest = new AdRequest.Builder().build();

        Log.i(TAG, "Admob: InterstitialAd load ads");

        InterstitialAd.load(activity,
                AdUtils.getAdmobInterstitialId(activity),
                adRequest,
                new InterstitialAdLoadCallback() {

                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // Captures the mediation adapter class name, so that only clicks served
                        // through a class whose name contains "AdMobAdapter" count toward the
                        // session limit.
                        Log.e(TAG, "Admob: InterstitialAd onAdLoaded: " + interstitialAd.getResponseInfo().getMediationAdapterClassName());
                        AdmobManager.this.interstitialAd = interstitialAd;
                        String mediationAdapter = interstitialAd.getResponseInfo().getMediationAdapterClassName();
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // A failed show clears the ad and reports false to the stored
                                // callback; no reload is started here.
                                AdmobManager.this.interstitialAd = null;
                                if (callback != null) callback.onAdClosed(false);
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Clearing the ad before calling loadInterstitial matters, because
                                // otherwise isInterstitialFresh would still be true and the reload
                                // would return at once. The interstitial and app-open timers
                                // restart from the moment of dismissal.
                                AdmobManager.this.interstitialAd = null;
                                if (callback != null) callback.onAdClosed(true);
                                loadInterstitial(activity);
                                lastShowTime = System.currentTimeMillis();
                                AppOpenManager.getInstance().updateLastAdTime(System.currentTimeMillis());
                            }

                            @Override
                            public void onAdClicked() {
                                super.onAdClicked();
                                if (mediationAdapter != null) {
                                    if (mediationAdapter.contains("AdMobAdapter")) {
                                        int admobTotalClickPerSession = AppPrefs.getIntWithDefault("admob_total_click_per_session", 0) + 1;
                                        Log.i(TAG, "Admob: admobTotalClickPerSession = " + admobTotalClickPerSession);
                                        AppPrefs.putInt("admob_total_click_per_session", admobTotalClickPerSession);
                                        if (admobTotalClickPerSession >= FirebaseRemoteConfig.getInstance().getLong("admob_total_click_per_session")) {
                                            AppPrefs.putBoolean("admob_disable_session", true);
                                            AppPrefs.putLong("admob_time_click", System.currentTimeMillis());
                                            AppOpenManager.getInstance().scheduleFinishAd();
                                            new Handler().postDelayed(() -> AppLovinAdHelper.getInstance().initAndLoadInterstitial(activity), new Random().nextInt(1000) + 1000);
                                        }
                                        try {
                                            logAnalyticsEvent("admob_click_per_session_" + admobTotalClickPerSession);
                                        } catch (Exception ignored) {
                                        }
                                    }
                                }
                            }
                        });
                        // Starts the one-hour freshness window checked by isInterstitialFresh.
                        loadTime = (new Date()).getTime();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // On failure the field is cleared and an AppLovin interstitial is
                        // requested after a random 1 to 2 s.
                        Log.e(TAG, "Admob: InterstitialAd onAdFailedToLoad = " + loadAdError.getMessage());
                        interstitialAd = null;
                        new Handler().postDelayed(() -> AppLovinAdHelper.getInstance().initAndLoadInterstitial(activity), new Random().nextInt(1000) + 1000);
                    }
                });
    }

    /**
     * No title means no text button is built. The container is looked up in viewNative, and no
     * click listener is attached.
     */
    public void loadNativeInView(int slotId, Activity activity, String key, View viewNative, int margin) {
        loadNativeAd(slotId, activity, key, null, null, null, viewNative, false, true, margin, null);
    }

    /**
     * Adds a text button with the given title, whose clicks call adCb.onComplete; adCb must be
     * non-null.
     */
    public void loadNativeWithText(int slotId, Activity activity, String key, String title, ButtonClickCallback adCb, int margin, View viewMain) {
        loadNativeAd(slotId, activity, key, title, adCb, null, viewMain, false, true, margin, null);
    }

    /**
     * When neither x nor the activity holds a ViewIds.textButtonContainer, or the title is null,
     * only the banner is shown. Otherwise the text or icon button is built, then the banner call
     * follows, using needShowBanner as its collapsible flag.
     */
    private void showNativeText(Activity activity, String title, ButtonClickCallback adCb, RelativeLayout x, boolean isPopup, boolean needShowBanner) {

        String key = activity.getClass().toString();
        int dotIndex = key.lastIndexOf(".");
        if (dotIndex > 0) key = key.substring(dotIndex + 1);
        final String adKey = key;

        final LinearLayout layoutText;
        if (x != null) {
            layoutText = x.findViewById(ViewIds.textButtonContainer);
        } else {
            layoutText = activity.findViewById(ViewIds.textButtonContainer);
        }

        if (layoutText == null || title == null) {
            // Passes the full class string; showBannerInternal shortens it in the same way as
            // above.
            showBannerInternal(activity, activity.getClass().toString(), x, needShowBanner);
            return;
        }

        // "<Key>_enable_anim" starts an endless animation: a 1000 ms bounce when the icon is
        // shown, or a 2000 ms pulse for text. The 200 ms delay lets layoutText be measured, so the
        // pivot falls at its real centre instead of 0,0.
        if (FirebaseRemoteConfig.getInstance().getBoolean(adKey + "_enable_anim")) {
            if (FirebaseRemoteConfig.getInstance().getBoolean(adKey + "_show_ic")) {
                new Handler().postDelayed(() -> YoYo.with(Techniques.Bounce).duration(1000).repeat(YoYo.INFINITE).pivot(layoutText.getWidth() / 2f, layoutText.getHeight() / 2f).repeatMode(YoYo.INFINITE).playOn(layoutText), 200);
            } else {
                new Handler().postDelayed(() -> YoYo.with(Techniques.Pulse).duration(2000).repeat(YoYo.INFINITE).pivot(layoutText.getWidth() / 2f, layoutText.getHeight() / 2f).repeatMode(YoYo.INFINITE).playOn(layoutText), 200);
            }
        }

        View nativeAdLayout;

        int layoutId = isPopup ? LayoutIds.textButtonPopup : LayoutIds.textButton;

        // Inflated with a null parent, so the layout's own root params are dropped; the params
        // passed to addView replace them.
        nativeAdLayout = activity.getLayoutInflater().inflate(layoutId, null);

        layoutText.removeAllViews();
        layoutText.addView(nativeAdLayout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layoutText.requestLayout();

        TextView installView = layoutText.findViewById(ViewIds.textButton);
        ImageView installViewImg = layoutText.findViewById(ViewIds.iconButton);

        AdUtils.setToolbarBackground(activity, installViewImg);

        installView.setText(title);

        // Both the text and the icon call adCb.onComplete, so adCb must be non-null whenever a
        // title is given.
        installView.setOnClickListener(view -> adCb.onComplete());
        installViewImg.setOnClickListener(view -> adCb.onComplete());
        // "<Key>_show_ic" chooses between icon and text: exactly one of the two views is visible.
        if (FirebaseRemoteConfig.getInstance().getBoolean(adKey + "_show_ic")) {
            installViewImg.setVisibility(View.VISIBLE);
            installView.setVisibility(View.GONE);
        } else {
            installViewImg.setVisibility(View.GONE);
            installView.setVisibility(View.VISIBLE);
        }

        showBannerInternal(activity, adKey, x, needShowBanner);

    }

    /**
     * Fills one native slot on a BaseAdActivity. The steps are: an optional text button; early
     * exits that clear the container; a choice of loading and final layouts; recording the slot;
     * then an AppLovin load, the preloaded native, or a new AdLoader request, in that order of
     * priority.
     */
    private void loadNativeAd(int slotId, Activity activity, String key, String title, ButtonClickCallback adCb, RelativeLayout x, View viewMain, boolean isPopup, boolean needShowBanner, int margin, AdCloseListener listener) {

        // A destroyed activity would leak views and ads, so nothing is started for it.
        if (activity.isDestroyed()) {
            return;
        }

        String adKey = key;

        Log.i(TAG, "Start LoadNative: " + adKey);

        int dotIndex = adKey.lastIndexOf(".");
        if (dotIndex > 0) adKey = adKey.substring(dotIndex + 1);
        final String finalAdKey = adKey;

        final LinearLayout layoutText;

        ImageView installViewImg = null;
        TextView installView = null;

        if (x != null) {
            layoutText = x.findViewById(ViewIds.textButtonContainer);
        } else {
            layoutText = activity.findViewById(ViewIds.textButtonContainer);
        }

        // Builds the text button as showNativeText does, with two additions: a text-only style and
        // an icon tint.
        if (layoutText != null && title != null) {
            if (FirebaseRemoteConfig.getInstance().getBoolean(adKey + "_enable_anim")) {
                if (FirebaseRemoteConfig.getInstance().getBoolean(adKey + "_show_ic")) {
                    new Handler().postDelayed(() -> YoYo.with(Techniques.Bounce).duration(1000).repeat(YoYo.INFINITE).pivot(layoutText.getWidth() / 2f, layoutText.getHeight() / 2f).repeatMode(YoYo.INFINITE).playOn(layoutText), 200);
                } else {
                    new Handler().postDelayed(() -> YoYo.with(Techniques.Pulse).duration(2000).repeat(YoYo.INFINITE).pivot(layoutText.getWidth() / 2f, layoutText.getHeight() / 2f).repeatMode(YoYo.INFINITE).playOn(layoutText), 200);
                }
            }
            View nativeAdLayout;
            int layoutId = isPopup ? LayoutIds.textButtonPopup : LayoutIds.textButton;
            nativeAdLayout = activity.getLayoutInflater().inflate(layoutId, null);
            layoutText.removeAllViews();
            layoutText.addView(nativeAdLayout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            layoutText.requestLayout();
            installView = layoutText.findViewById(ViewIds.textButton);
            installViewImg = layoutText.findViewById(ViewIds.iconButton);
            AdUtils.setToolbarBackground(activity, installViewImg);
            installView.setText(title);
            // "<Key>_show_button_only_text" removes the button background (resource 0) and colours
            // the text with the theme accent instead.
            if (FirebaseRemoteConfig.getInstance().getBoolean(adKey + "_show_button_only_text")) {
                installView.setBackgroundResource(0);
                installView.setTextColor(AdUtils.getThemeAttributeData(activity, AttrRes.accentColor));
            }
            installView.setOnClickListener(view -> adCb.onComplete());
            installViewImg.setOnClickListener(view -> adCb.onComplete());
            if (FirebaseRemoteConfig.getInstance().getBoolean(adKey + "_show_ic")) {
                installViewImg.setVisibility(View.VISIBLE);
                installView.setVisibility(View.GONE);
            } else {
                installViewImg.setVisibility(View.GONE);
                installView.setVisibility(View.VISIBLE);
            }
            // A non-empty remote "color_ic_done" is parsed with Color.parseColor. When
            // "<Key>_color_ic_done_alpha_disable" is true, withAlpha(color, 50) replaces its alpha
            // with 127 (50*255/100 truncated) under SRC_IN mode. With no remote colour, the theme
            // accent is used.
            if (!FirebaseRemoteConfig.getInstance().getString("color_ic_done").isEmpty()) {
                if (FirebaseRemoteConfig.getInstance().getBoolean(adKey + "_color_ic_done_alpha_disable")) {
                    installViewImg.setColorFilter(withAlpha(android.graphics.Color.parseColor(FirebaseRemoteConfig.getInstance().getString("color_ic_done")), 50), android.graphics.PorterDuff.Mode.SRC_IN);
                } else {
                    installViewImg.setColorFilter(android.graphics.Color.parseColor(FirebaseRemoteConfig.getInstance().getString("color_ic_done")));
                }
            } else {
                installViewImg.setColorFilter(AdUtils.getThemeAttributeData(activity, AttrRes.accentColor));
            }
        }

        RelativeLayout frameLayout;
        // Resolves the ad container inside viewMain when one is given; otherwise it searches the
        // whole activity.
        if (viewMain != null) {
            frameLayout = viewMain.findViewById(ViewIds.adContainer);
        } else {
            frameLayout = activity.findViewById(ViewIds.adContainer);
        }

        // When no ad is wanted, the container is emptied and the text form of the button is forced
        // visible, even if the icon mode was selected above.
        if (!needShowBanner) {
            frameLayout.removeAllViews();
            frameLayout.requestLayout();

            if (installViewImg != null) {
                installViewImg.setVisibility(View.GONE);
            }
            if (installView != null) {
                installView.setVisibility(View.VISIBLE);
            }

            return;
        }

        // The global switches (pro user, enable_ads off, disable_ads_native on) produce the same
        // result as the branch above.
        if (AppPrefs.isPro() || !FirebaseRemoteConfig.getInstance().getBoolean("enable_ads") || FirebaseRemoteConfig.getInstance().getBoolean("disable_ads_native")) {
            if (frameLayout != null) {
                frameLayout.removeAllViews();
                frameLayout.requestLayout();
            }
            if (installViewImg != null) {
                installViewImg.setVisibility(View.GONE);
            }
            if (installView != null) {
                installView.setVisibility(View.VISIBLE);
            }
            return;
        }

        // "<Key>_enable_banner" shows a collapsible banner in the native container instead of a
        // native ad.
        if (FirebaseRemoteConfig.getInstance().getBoolean(adKey + "_enable_banner")) {
            if (installViewImg != null) {
                installViewImg.setVisibility(View.GONE);
            }
            if (installView != null) {
                installView.setVisibility(View.VISIBLE);
            }
            showBannerInternal(activity, adKey, frameLayout, true);
            return;
        }

        // A per-screen "<Key>_disable_native" flag empties the container and leaves the text
        // button visible.
        if (FirebaseRemoteConfig.getInstance().getBoolean(adKey + "_disable_native")) {
            frameLayout.removeAllViews();
            frameLayout.requestLayout();
            if (installViewImg != null) {
                installViewImg.setVisibility(View.GONE);
            }
            if (installView != null) {
                installView.setVisibility(View.VISIBLE);
            }
            return;
        }

        View nativeAdLayout;
        View nativeAdLayoutCTATop;

        // Each branch inflates two layouts: a loading layout with a shimmer, shown at once, and a
        // final layout holding the NativeAdView that is filled on success. medium_larger takes
        // priority over larger. For example, larger=true with cta_top=false picks
        // nativeLargerLoading and nativeLarger.
        if (FirebaseRemoteConfig.getInstance().getBoolean(adKey + "_enable_native_medium_larger")) {
            if (FirebaseRemoteConfig.getInstance().getBoolean(adKey + "_enable_native_cta_top")) {
                nativeAdLayout = activity.getLayoutInflater().inflate(LayoutIds.nativeMediumLargerCtaTopLoading, frameLayout, false);
                nativeAdLayoutCTATop = activity.getLayoutInflater().inflate(LayoutIds.nativeMediumLargerCtaTop, frameLayout, false);
            } else {
                nativeAdLayout = activity.getLayoutInflater().inflate(LayoutIds.nativeMediumLargerLoading, frameLayout, false);
                nativeAdLayoutCTATop = activity.getLayoutInflater().inflate(LayoutIds.nativeMediumLarger, frameLayout, false);
            }
        } else if (FirebaseRemoteConfig.getInstance().getBoolean(adKey + "_enable_native_larger")) {
            if (FirebaseRemoteConfig.getInstance().getBoolean(adKey + "_enable_native_cta_top")) {
                nativeAdLayout = activity.getLayoutInflater().inflate(LayoutIds.nativeLargerCtaTopLoading, frameLayout, false);
                nativeAdLayoutCTATop = activity.getLayoutInflater().inflate(LayoutIds.nativeLargerCtaTop, frameLayout, false);
            } else {
                nativeAdLayout = activity.getLayoutInflater().inflate(LayoutIds.nativeLargerLoading, frameLayout, false);
                nativeAdLayoutCTATop = activity.getLayoutInflater().inflate(LayoutIds.nativeLarger, frameLayout, false);
            }
        } else {
            if (FirebaseRemoteConfig.getInstance().getBoolean(adKey + "_enable_native_cta_top")) {
                nativeAdLayout = activity.getLayoutInflater().inflate(LayoutIds.nativeSmallCtaTopLoading, frameLayout, false);
                nativeAdLayoutCTATop = activity.getLayoutInflater().inflate(LayoutIds.nativeSmallCtaTop, frameLayout, false);
            } else {
                nativeAdLayout = activity.getLayoutInflater().inflate(LayoutIds.nativeSmallLoading, frameLayout, false);
                nativeAdLayoutCTATop = activity.getLayoutInflater().inflate(LayoutIds.nativeSmall, frameLayout, false);
            }
        }

        // The container must exist for everything below, since it is where the loading layout is
        // added.
        if (frameLayout == null) {
            return;
        }

        // Slots 1 to 5 store the container, the key, the margin (in the adSlotIdN field) and the
        // listener on the activity, so that reloadAdsAfterClick can rebuild that slot; any other
        // slotId records nothing. A failed cast is swallowed.
        try {
            if (slotId == 1) {
                ((BaseAdActivity) activity).adContainer1 = frameLayout;
                ((BaseAdActivity) activity).adKey1 = adKey;
                ((BaseAdActivity) activity).adSlotId1 = margin;
                ((BaseAdActivity) activity).adSettings1 = listener;
            } else if (slotId == 2) {
                ((BaseAdActivity) activity).adContainer2 = frameLayout;
                ((BaseAdActivity) activity).adKey2 = adKey;
                ((BaseAdActivity) activity).adSlotId2 = margin;
                ((BaseAdActivity) activity).adSettings2 = listener;
            } else if (slotId == 3) {
                ((BaseAdActivity) activity).adContainer3 = frameLayout;
                ((BaseAdActivity) activity).adKey3 = adKey;
                ((BaseAdActivity) activity).adSlotId3 = margin;
                ((BaseAdActivity) activity).adSettings3 = listener;
            } else if (slotId == 4) {
                ((BaseAdActivity) activity).adContainer4 = frameLayout;
                ((BaseAdActivity) activity).adKey4 = adKey;
                ((BaseAdActivity) activity).adSlotId4 = margin;
                ((BaseAdActivity) activity).adSettings4 = listener;
            } else if (slotId == 5) {
                ((BaseAdActivity) activity).adContainer5 = frameLayout;
                ((BaseAdActivity) activity).adKey5 = adKey;
                ((BaseAdActivity) activity).adSlotId5 = margin;
                ((BaseAdActivity) activity).adSettings5 = listener;
            }
        } catch (Exception ignored) {
        }

        frameLayout.removeAllViews();

        // The margin is given in dp and applied to all four sides; for example, 8 becomes 8 dp
        // converted to px on each side.
        ViewGroup.MarginLayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        params.setMargins(AdUtils.dpToPx(activity, margin), AdUtils.dpToPx(activity, margin), AdUtils.dpToPx(activity, margin), AdUtils.dpToPx(activity, margin));

        frameLayout.addView(nativeAdLayout, params);
        frameLayout.requestLayout();

        // The shimmer holder is looked up in viewMain or the activity, not inside frameLayout. On
        // success its children are replaced by the NativeAdView.
        RelativeLayout lowerMLayout;
        if (viewMain != null) {
            lowerMLayout = viewMain.findViewById(ViewIds.nativeContainer);
        } else {
            lowerMLayout = activity.findViewById(ViewIds.nativeContainer);
        }
        ShimmerFrameLayout containerShimmerMedium = lowerMLayout.findViewById(ViewIds.shimmer);

        if (containerShimmerMedium != null) {
            containerShimmerMedium.startShimmer();
        }

        // The AppLovin route applies under the global or per-screen AppLovin native flags, or the
        // session click lock. AppLovin receives the loading layout, unless
        // "applovin_native_disable" is set, in which case the container is emptied.
        if (FirebaseRemoteConfig.getInstance().getBoolean("applovin_enable") || AppPrefs.getBooleanDefaultFalse("admob_disable_session") || FirebaseRemoteConfig.getInstance().getBoolean("applovin_enable_native") || FirebaseRemoteConfig.getInstance().getBoolean(adKey + "_applovin_enable_native")) {

            if (FirebaseRemoteConfig.getInstance().getBoolean("applovin_native_disable")) {
                frameLayout.removeAllViews();
                frameLayout.requestLayout();
                return;
            }
            new Handler().postDelayed(() -> AppLovinAdHelper.getInstance().loadNativeAd(slotId, activity, finalAdKey, frameLayout, nativeAdLayout, margin, listener), 10);
            return;
        }

        // Taken from the final layout, which is not attached; it is placed into lowerMLayout only
        // once an ad is available.
        NativeAdView nativeAdView = nativeAdLayoutCTATop.findViewById(ViewIds.nativeAdView);

        String nativeId;
        // A non-empty per-screen "<Key>_native_id" overrides the default native unit id.
        if (FirebaseRemoteConfig.getInstance().getString(adKey + "_native_id").isEmpty()) {
            nativeId = AdUtils.getAdmobNativeId(activity);
        } else {
            nativeId = FirebaseRemoteConfig.getInstance().getString(adKey + "_native_id");
        }

        // Resets this unit's click counter on every load, as the banner does, so the invalid-click
        // limit counts per loaded ad.
        AppPrefs.putInt(nativeId + "_click", 0);

        // A per-screen "<Key>_disable_ads_native_admob" skips AdMob and calls AppLovin directly,
        // with no delay.
        boolean disableAdmobNative = FirebaseRemoteConfig.getInstance().getBoolean(adKey + "_disable_ads_native_admob");

        if (disableAdmobNative) {

            AppLovinAdHelper.getInstance().loadNativeAd(slotId, activity, adKey, frameLayout, nativeAdLayout, margin, listener);
        } else {

            // The same checks as isNativePreloaded. A ready preloaded ad is shown immediately,
            // without the 10 ms delay and the network load below.
            if (nativePreloader != null && nativePreloader.getNativeAd() != null && !FirebaseRemoteConfig.getInstance().getBoolean("disable_preload_native")) {

                // Routes clicks on the preloaded ad to onNativeClicked, which receives this slot's
                // container and listener.
                nativePreloader.setOnAdClickedListener(() -> onNativeClicked(nativeId, frameLayout, slotId, activity, listener));
                if (containerShimmerMedium != null) {
                    containerShimmerMedium.stopShimmer();
                }

                // gán đúng instance theo slot
                if (slotId == 1) {
                    ((BaseAdActivity) activity).nativeAdMain = nativePreloader.getNativeAd();
                } else if (slotId == 2) {
                    ((BaseAdActivity) activity).nativeAdBackup = nativePreloader.getNativeAd();
                } else if (slotId == 3) {
                    ((BaseAdActivity) activity).admobNativeAd1 = nativePreloader.getNativeAd();
                } else if (slotId == 4) {
                    ((BaseAdActivity) activity).admobNativeAd2 = nativePreloader.getNativeAd();
                } else if (slotId == 5) {
                    ((BaseAdActivity) activity).admobNativeAd3 = nativePreloader.getNativeAd();
                }

                Log.i(TAG, "Admob: Native Preload Showed");
                // The slot field is filled before the view is populated, so the click handler can
                // find and destroy the ad for this slot.
                if (nativeAdView != null && nativePreloader.getNativeAd() != null) {
                    AdUtils.populateNativeAdView(nativePreloader.getNativeAd(), nativeAdView);
                }
                lowerMLayout.removeAllViews();
                lowerMLayout.addView(nativeAdView);

                nativePreloader = null; // consume one preloader for this slot

                // preload again after consume
                preloadNative(activity);

                ((BaseAdActivity) activity).isAdShowing = true;

                return;
            }

            // A fresh AdMob load is posted 10 ms later on the caller's thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AdLoader.Builder builder = new AdLoader.Builder(activity, nativeId);

                    // Each loaded ad is handled 10 ms later. If the activity was destroyed in
                    // between, the ad is destroyed and nothing is added.
                    builder.forNativeAd(ad -> {
                        Log.e(TAG, "Admob: Native onNativeAdLoaded and Showed" + " (" + finalAdKey + ")");

                        new Handler().postDelayed(() -> {
                            if (activity.isDestroyed()) {
                                ad.destroy();
                                return;
                            }

                            if (containerShimmerMedium != null) {
                                containerShimmerMedium.stopShimmer();
                            }
                            if (slotId == 1) {
                                ((BaseAdActivity) activity).nativeAdMain = ad;
                            } else if (slotId == 2) {
                                ((BaseAdActivity) activity).nativeAdBackup = ad;
                            } else if (slotId == 3) {
                                ((BaseAdActivity) activity).admobNativeAd1 = ad;
                            } else if (slotId == 4) {
                                ((BaseAdActivity) activity).admobNativeAd2 = ad;
                            } else if (slotId == 5) {
                                ((BaseAdActivity) activity).admobNativeAd3 = ad;
                            }
                            lowerMLayout.removeAllViews();
                            lowerMLayout.addView(nativeAdView);
                            if (nativeAdView != null) {
                                AdUtils.populateNativeAdView(ad, nativeAdView);
                            }
                        }, 10);
                    });

                    // Video starts muted, landscape media is requested, and the AdChoices icon
                    // sits at the top right.
                    VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();

                    NativeAdOptions adOptions = new NativeAdOptions.Builder()
                            .setVideoOptions(videoOptions)
                            .setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE)
                            .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                            .build();

                    builder.withNativeAdOptions(adOptions);
                    builder.withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // On failure the loading layout is handed to AppLovin for the same
                            // slot.
                            Log.e(TAG, "Admob: Native onAdFailedToLoad" + " (" + finalAdKey + ")" + " = " + loadAdError.getMessage());

                            AppLovinAdHelper.getInstance().loadNativeAd(slotId, activity, finalAdKey, frameLayout, nativeAdLayout, margin, listener);
                        }

                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();
                            AppPrefs.putInt(nativeId + "_click", AppPrefs.getInt(nativeId + "_click") + 1);
                            if (AppPrefs.getInt(nativeId + "_click") >= FirebaseRemoteConfig.getInstance().getLong("admob_invalid_native_click")) {
                                Handler handler = new Handler();
                                handler.postDelayed(() -> {
                                    try {
                                        frameLayout.removeAllViews();
                                        frameLayout.requestLayout();

                                        if (slotId == 1 && ((BaseAdActivity) activity).nativeAdMain != null) {
                                            ((BaseAdActivity) activity).nativeAdMain.destroy();
                                        } else if (slotId == 2 && ((BaseAdActivity) activity).nativeAdBackup != null) {
                                            ((BaseAdActivity) activity).nativeAdBackup.destroy();
                                        } else if (slotId == 3 && ((BaseAdActivity) activity).admobNativeAd1 != null) {
                                            ((BaseAdActivity) activity).admobNativeAd1.destroy();
                                        } else if (slotId == 4 && ((BaseAdActivity) activity).admobNativeAd2 != null) {
                                            ((BaseAdActivity) activity).admobNativeAd2.destroy();
                                        } else if (slotId == 5 && ((BaseAdActivity) activity).admobNativeAd3 != null) {
                                            ((BaseAdActivity) activity).admobNativeAd3.destroy();
                                        }
                                    } catch (Exception ignored) {

                                    }
                                }, 100);
                            }
                            int admobTotalClickPerSession = AppPrefs.getIntWithDefault("admob_total_click_per_session", 0) + 1;
                            Log.i(TAG, "Admob admobTotalClickPerSession = " + admobTotalClickPerSession);
                            AppPrefs.putInt("admob_total_click_per_session", admobTotalClickPerSession);
                            if (admobTotalClickPerSession >= FirebaseRemoteConfig.getInstance().getLong("admob_total_click_per_session")) {
                                AppPrefs.putBoolean("admob_disable_session", true);
                                AppPrefs.putLong("admob_time_click", System.currentTimeMillis());
                                Handler handler = new Handler();
                                handler.postDelayed(() -> {
                                    try {
                                        AppLovinAdHelper.getInstance().initAndLoadInterstitial(activity);
                                    } catch (Exception ignored) {

                                    }
                                }, new Random().nextInt(1000) + 1000);
                            }
                            try {
                                logAnalyticsEvent("admob_click_per_session_" + admobTotalClickPerSession);
                            } catch (Exception ignored) {

                            }
                            if (listener != null) {
                                listener.onAdClicked();
                            }
                        }
                    });

                    // No extras are added, so this is a default AdMob request.
                    AdRequest adRequest = new AdRequest.Builder().build();

                    builder.build().loadAd(adRequest);

                    Log.e(TAG, "Admob Native ads load");

                    ((BaseAdActivity) activity).isAdShowing = true;
                }
            }, 10);
        }
    }

    /**
     * Click handling for a preloaded native ad. It matches the AdLoader listener in loadNativeAd:
     * per-unit limit, session limit, analytics event, then the listener, if one is set.
     */
    private void onNativeClicked(String nativeId, RelativeLayout container, int slotId, Activity activity, AdCloseListener listener) {
        AppPrefs.putInt(nativeId + "_click", AppPrefs.getInt(nativeId + "_click") + 1);
        if (AppPrefs.getInt(nativeId + "_click") >= FirebaseRemoteConfig.getInstance().getLong("admob_invalid_native_click")) {
            new Handler().postDelayed(() -> {
                try {
                    container.removeAllViews();
                    container.requestLayout();

                    if (slotId == 1 && ((BaseAdActivity) activity).nativeAdMain != null) {
                        ((BaseAdActivity) activity).nativeAdMain.destroy();
                    } else if (slotId == 2 && ((BaseAdActivity) activity).nativeAdBackup != null) {
                        ((BaseAdActivity) activity).nativeAdBackup.destroy();
                    } else if (slotId == 3 && ((BaseAdActivity) activity).admobNativeAd1 != null) {
                        ((BaseAdActivity) activity).admobNativeAd1.destroy();
                    } else if (slotId == 4 && ((BaseAdActivity) activity).admobNativeAd2 != null) {
                        ((BaseAdActivity) activity).admobNativeAd2.destroy();
                    } else if (slotId == 5 && ((BaseAdActivity) activity).admobNativeAd3 != null) {
                        ((BaseAdActivity) activity).admobNativeAd3.destroy();
                    }
                } catch (Exception ignored) {

                }
            }, 100);
        }
        int admobTotalClickPerSession = AppPrefs.getIntWithDefault("admob_total_click_per_session", 0) + 1;
        Log.i(TAG, "Admob admobTotalClickPerSession = " + admobTotalClickPerSession);
        AppPrefs.putInt("admob_total_click_per_session", admobTotalClickPerSession);
        if (admobTotalClickPerSession >= FirebaseRemoteConfig.getInstance().getLong("admob_total_click_per_session")) {
            AppPrefs.putBoolean("admob_disable_session", true);
            AppPrefs.putLong("admob_time_click", System.currentTimeMillis());
            new Handler().postDelayed(() -> {
                try {
                    AppLovinAdHelper.getInstance().initAndLoadInterstitial(activity);
                } catch (Exception ignored) {

                }
            }, new Random().nextInt(1000) + 1000);
        }
        try {
            logAnalyticsEvent("admob_click_per_session_" + admobTotalClickPerSession);
        } catch (Exception ignored) {

        }
        if (listener != null) {
            listener.onAdClicked();
        }
    }

    /**
     * Rebuild path used only by reloadAdsAfterClick. It inflates just the loading layout chosen by
     * the same per-screen flags and starts its shimmer, then calls AppLovin directly. No AdMob
     * request and no slot recording take place here.
     */
    private void inflateNativeInto(BaseAdActivity activity, int slotId, RelativeLayout container, String adKey, int margin, AdCloseListener listener) {
        View nativeAdLayout;

        if (FirebaseRemoteConfig.getInstance().getBoolean(adKey + "_enable_native_medium_larger")) {
            if (FirebaseRemoteConfig.getInstance().getBoolean(adKey + "_enable_native_cta_top")) {
                nativeAdLayout = activity.getLayoutInflater().inflate(LayoutIds.nativeMediumLargerCtaTopLoading, container, false);
            } else {
                nativeAdLayout = activity.getLayoutInflater().inflate(LayoutIds.nativeMediumLargerLoading, container, false);
            }
        } else if (FirebaseRemoteConfig.getInstance().getBoolean(adKey + "_enable_native_larger")) {
            if (FirebaseRemoteConfig.getInstance().getBoolean(adKey + "_enable_native_cta_top")) {
                nativeAdLayout = activity.getLayoutInflater().inflate(LayoutIds.nativeLargerCtaTopLoading, container, false);
            } else {
                nativeAdLayout = activity.getLayoutInflater().inflate(LayoutIds.nativeLargerLoading, container, false);
            }
        } else {
            if (FirebaseRemoteConfig.getInstance().getBoolean(adKey + "_enable_native_cta_top")) {
                nativeAdLayout = activity.getLayoutInflater().inflate(LayoutIds.nativeSmallCtaTopLoading, container, false);
            } else {
                nativeAdLayout = activity.getLayoutInflater().inflate(LayoutIds.nativeSmallLoading, container, false);
            }
        }

        ViewGroup.MarginLayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        params.setMargins(AdUtils.dpToPx(activity, margin), AdUtils.dpToPx(activity, margin), AdUtils.dpToPx(activity, margin), AdUtils.dpToPx(activity, margin));

        container.addView(nativeAdLayout, params);
        container.requestLayout();

        // Unlike loadNativeAd, this looks for the shimmer holder inside the container, so the
        // loading layout must include ViewIds.nativeContainer.
        RelativeLayout lowerMLayout = container.findViewById(ViewIds.nativeContainer);
        ShimmerFrameLayout containerShimmerMedium = lowerMLayout.findViewById(ViewIds.shimmer);
        if (containerShimmerMedium != null) {
            containerShimmerMedium.startShimmer();
        }
        container.requestLayout();

        AppLovinAdHelper.getInstance().loadNativeAd(slotId, activity, adKey, container, nativeAdLayout, margin, listener);
    }

    /**
     * The slot 1 wrappers differ only in whether a title with its callback and a click listener
     * are passed; each of them asks for an ad with needShowBanner true.
     */
    public void loadNativeSlotOne(Activity activity, String key, View viewNative, int margin) {
        loadNativeAd(1, activity, key, null, null, null, viewNative, false, true, margin, null);
    }

    public void loadNativeSlotOneWithListener(Activity activity, String key, View viewNative, int margin, AdCloseListener listener) {
        loadNativeAd(1, activity, key, null, null, null, viewNative, false, true, margin, listener);
    }

    public void loadNativeTextSlotOne(Activity activity, String key, String title, ButtonClickCallback adCb, int margin) {
        loadNativeAd(1, activity, key, title, adCb, null, null, false, true, margin, null);
    }

    public void loadNativeTextSlotOneWithListener(Activity activity, String key, String title, ButtonClickCallback adCb, int margin, AdCloseListener listener) {
        loadNativeAd(1, activity, key, title, adCb, null, null, false, true, margin, listener);
    }

    /**
     * Creates the holder when it is missing, and starts a load only when it is neither loading nor
     * loaded, so repeated calls never start a second request.
     */
    public void preloadNative(Activity activity) {
        if (nativePreloader == null) {
            nativePreloader = new NativePreloader();
        }
        if (!nativePreloader.isLoading() && !nativePreloader.isLoaded()) {
            nativePreloader.load(activity);
        }
    }

    /**
     * Uses the current activity as the Analytics context and logs the event without parameters;
     * any exception, such as a null activity, is swallowed.
     */
    public void logAnalyticsEvent(String eventName) {
        try {
            FirebaseAnalytics.getInstance(AppOpenManager.getInstance().getCurrentActivity()).logEvent(eventName, null);
        } catch (Exception ignored) {

        }
    }

    /**
     * Logs "<ShortName>_first_open" once per activity class (for example,
     * SettingsActivity_first_open), with a flag in AppPrefs keeping repeat calls silent.
     */
    public void logFirstOpen(BaseAdActivity activity) {
        try {
            String key = activity.getClass().toString();
            if (key.contains(".")) {
                int dotIndex = key.lastIndexOf(".");
                if (dotIndex > 0) key = key.substring(dotIndex + 1);
            }
            final String activityName = key;
            if (!AppPrefs.getBooleanDefaultFalse(activityName + "_first_open")) {
                AppPrefs.putBoolean(activityName + "_first_open", true);
                FirebaseAnalytics.getInstance(AppOpenManager.getInstance().getCurrentActivity()).logEvent(activityName + "_first_open", null);
            }
        } catch (Exception ignored) {

        }
    }

    // Reloads the 5 native containers and the banner once the session click limit was reached
    public void reloadAdsAfterClick(BaseAdActivity activity) {
        // Latches a temporary flag the first time admob_disable_session is seen; this method never
        // clears it, so later calls keep rebuilding ads.
        if (!AppPrefs.getBooleanDefaultFalse("admob_disable_session_temp") && AppPrefs.getBooleanDefaultFalse("admob_disable_session")) {
            AppPrefs.putBoolean("admob_disable_session_temp", true);
        }
        if (AppPrefs.getBooleanDefaultFalse("admob_disable_session_temp")) {
            // Clears isAdShowing before rebuilding, so the natives are rebuilt once per load that
            // set it. destroyAds runs first so the old AdMob ads are released.
            if (activity.isAdShowing) {
                activity.isAdShowing = false;
                Log.i(TAG, "Reload Native Ad after over click");
                try {
                    activity.destroyAds();

                    // native slot 1
                    if (activity.adContainer1 != null) {
                        activity.adContainer1.removeAllViews();
                        // Replays the key, margin and listener that loadNativeAd recorded for this
                        // slot.
                        inflateNativeInto(activity, 1, activity.adContainer1, activity.adKey1, activity.adSlotId1, activity.adSettings1);
                    }

                    // native slot 2
                    if (activity.adContainer2 != null) {
                        activity.adContainer2.removeAllViews();
                        inflateNativeInto(activity, 2, activity.adContainer2, activity.adKey2, activity.adSlotId2, activity.adSettings2);
                    }

                    // native slot 3
                    if (activity.adContainer3 != null) {
                        activity.adContainer3.removeAllViews();
                        inflateNativeInto(activity, 3, activity.adContainer3, activity.adKey3, activity.adSlotId3, activity.adSettings3);
                    }

                    // native slot 4
                    if (activity.adContainer4 != null) {
                        activity.adContainer4.removeAllViews();
                        inflateNativeInto(activity, 4, activity.adContainer4, activity.adKey4, activity.adSlotId4, activity.adSettings4);
                    }

                    // native slot 5
                    if (activity.adContainer5 != null) {
                        activity.adContainer5.removeAllViews();
                        inflateNativeInto(activity, 5, activity.adContainer5, activity.adKey5, activity.adSlotId5, activity.adSettings5);
                    }
                } catch (Exception ignored) {

                }
            }
            // The banner is rebuilt only when loadBanner's AdMob path set isAdLoaded. The
            // container is always emptied, and it is refilled with an AppLovin placeholder only
            // under the AppLovin or session-lock conditions.
            if (activity.isAdLoaded) {
                activity.isAdLoaded = false;
                // Inflated before the null check; when adContainer6 is null the view is simply
                // unused.
                View nativeAdLayout = activity.getLayoutInflater().inflate(LayoutIds.bannerPlaceholder, activity.adContainer6, false);
                try {
                    if (activity.adContainer6 != null) {
                        activity.adContainer6.removeAllViews();
                        if (FirebaseRemoteConfig.getInstance().getBoolean("applovin_enable") || AppPrefs.getBooleanDefaultFalse("admob_disable_session") || FirebaseRemoteConfig.getInstance().getBoolean("applovin_enable_banner")) {
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            params.height = activity.adContainer6.getResources().getDimensionPixelSize(DimenRes.bannerHeight);
                            nativeAdLayout.setLayoutParams(params);
                            nativeAdLayout.requestLayout();
                            activity.adContainer6.addView(nativeAdLayout, params);
                            activity.adContainer6.requestLayout();
                            new Handler().postDelayed(() -> AppLovinAdHelper.getInstance().loadBanner(activity, activity.adContainer6), 100);
                        }
                    }
                } catch (Exception ignored) {
                }
            }

            try {
                // getIdentifier returns 0 when no id named "admobRecycleView" exists. When it does
                // exist, its adapter is told to rebind its rows on the UI thread.
                int idAdRecycler = activity.getResources().getIdentifier("admobRecycleView", "id", activity.getPackageName());
                if (idAdRecycler > 0) {
                    activity.runOnUiThread(() -> {
                        try {
                            ((androidx.recyclerview.widget.RecyclerView) activity.findViewById(idAdRecycler)).getAdapter().notifyDataSetChanged();
                        } catch (Exception ignored) {
                        }
                    });
                }
            } catch (Exception ignored) {
            }

            // Pref keys that match a view id are handled the same way
            try {
                // Each pref key is resolved as a view id name, and a matching view is assumed to
                // be a RecyclerView. Because the try surrounds the whole loop, the first exception
                // stops the remaining keys.
                Set<String> keys = AppPrefs.getKeys();
                if (!keys.isEmpty()) {
                    for (String key : keys) {
                        int resId = activity.getResources().getIdentifier(key, "id", activity.getPackageName());
                        View idView = resId > 0 ? activity.findViewById(resId) : null;
                        if (idView != null) {
                            ((androidx.recyclerview.widget.RecyclerView) idView).getAdapter().notifyDataSetChanged();
                        }
                    }
                }
            } catch (Exception ignored) {
            }

        }
    }

    /**
     * Sets the count to the threshold itself, so the next counted screen already meets it; for
     * example, with countScreenInter=3 the count becomes 3, and one increment gives 4 >= 3.
     */
    public void resetScreenCount() {
        screenCount = countScreenInter;
    }

    
    public void setScreenCount(int count) {
        this.screenCount = count;
    }

    /**
     * The log shows the whole seconds elapsed since the new value.
     */
    public void setLastShowTime(long lastShowTime) {
        this.lastShowTime = lastShowTime;
        Log.e(TAG, "AdmobHelp: Time Load = " + (System.currentTimeMillis() - lastShowTime) / 1000);
    }

    /**
     * displayCounter 0 means no screens are required beyond countScreenInter.
     */
    public void showInterstitial(AdCallback adCb) {
        showInterstitialWithCount(adCb, 0);
    }

    /**
     * Each branch raises screenCount exactly once: here when the screen disables interstitials
     * ("<Key>_disable_inter") or the current activity is not a BaseAdActivity, and otherwise
     * inside showInterstitialIfAllowed. The early branches report false without storing adCb.
     */
    public void showInterstitialWithCount(AdCallback adCb, int displayCounter) {

        if (AppOpenManager.getInstance().getCurrentActivity() != null && AppOpenManager.getInstance().getCurrentActivity() instanceof BaseAdActivity) {
            String key = AppOpenManager.getInstance().getCurrentActivity().getClass().toString();
            int dotIndex = key.lastIndexOf(".");
            if (dotIndex > 0) key = key.substring(dotIndex + 1);
            final String adKey = key;
            if (FirebaseRemoteConfig.getInstance().getBoolean(adKey + "_disable_inter")) {
                screenCount++;
                if (adCb != null) {
                    adCb.onAdClosed(false);
                }
                return;
            }
            showInterstitialIfAllowed(adCb, displayCounter);
        } else {
            screenCount++;
            if (adCb != null) {
                adCb.onAdClosed(false);
            }
        }
    }

    /**
     * The count must reach countScreenInter + displayCounter, and more than interDistance must
     * have passed since lastShowTime. For example, with countScreenInter=2, displayCounter=1 and
     * interDistance=30000, a count of 3 reached 31 s after the last show opens AdAppearActivity;
     * otherwise false is reported.
     */
    private void showInterstitialIfAllowed(AdCallback adCb, int displayCounter) {

        screenCount++;
        Log.e(TAG, "Count Screen :" + screenCount + ", Time Load: " + (System.currentTimeMillis() - lastShowTime) / 1000);
        if (AppOpenManager.getInstance().getCurrentActivity() == null || !(AppOpenManager.getInstance().getCurrentActivity() instanceof BaseAdActivity)) {
            if (adCb != null) adCb.onAdClosed(false);
            return;
        }
        // Stored before the pro check, so the full-screen callbacks of a later show report to this
        // caller.
        callback = adCb;
        if (AppPrefs.isPro() || !FirebaseRemoteConfig.getInstance().getBoolean("enable_ads")) {
            if (adCb != null) adCb.onAdClosed(false);
            return;
        }

        if (screenCount >= countScreenInter + displayCounter && lastShowTime + interDistance < System.currentTimeMillis()) {
            if (canShowInterstitial(AppOpenManager.getInstance().getCurrentActivity())) {

                // With a fresh AdMob ad and no session lock, AdAppearActivity is opened. Under the
                // lock, it is opened only when an AppLovin interstitial is ready and AppLovin is
                // not disabled for the session.
                if (!AppPrefs.getBooleanDefaultFalse("admob_disable_session")) {
                    launchAdActivity();
                    return;
                }

                if (AppLovinAdHelper.getInstance().isInterstitialReady(AppOpenManager.getInstance().getCurrentActivity()) && !AppPrefs.isApplovinDisabledSession()) {
                    launchAdActivity();
                    return;
                }
                if (callback != null) callback.onAdClosed(false);

            } else {
                // With no fresh AdMob ad, a ready AppLovin interstitial is used. Otherwise a new
                // AppLovin load is started for a later request, and false is reported now.
                if (AppLovinAdHelper.getInstance().isInterstitialReady(AppOpenManager.getInstance().getCurrentActivity()) && !AppPrefs.isApplovinDisabledSession()) {
                    launchAdActivity();
                    return;
                }

                if (!AppPrefs.isPro()) {
                    AppLovinAdHelper.getInstance().initAndLoadInterstitial(AppOpenManager.getInstance().getCurrentActivity());
                }
                if (callback != null) callback.onAdClosed(false);
            }
        } else {
            if (callback != null) callback.onAdClosed(false);
        }
    }

    /**
     * Shows right away, without the screen-count or time checks. The AdMob ad is used when fresh
     * and the session is not locked; otherwise AppLovin is used if ready, and false is reported if
     * not.
     */
    public void showInterstitialNow(AdCallback adCb) {

        callback = adCb;
        final Activity activity = AppOpenManager.getInstance().getCurrentActivity();

        if (canShowInterstitial(activity)) {
            if (AppPrefs.getBooleanDefaultFalse("admob_disable_session")) {

                if (AppLovinAdHelper.getInstance().isInterstitialReady(AppOpenManager.getInstance().getCurrentActivity())) {
                    AppLovinAdHelper.getInstance().showInterstitial(AppOpenManager.getInstance().getCurrentActivity(), adCb);
                } else {
                    if (adCb != null) adCb.onAdClosed(false);
                }

                return;
            }
            // The close is reported later through the FullScreenContentCallback installed at load
            // time, which notifies the callback stored just above.
            interstitialAd.show(activity);
            // The timers are stamped when the show starts; the dismiss handler stamps them again
            // when it closes.
            lastShowTime = System.currentTimeMillis();
            AppOpenManager.getInstance().updateLastAdTime(System.currentTimeMillis());
        } else {

            if (AppLovinAdHelper.getInstance().isInterstitialReady(AppOpenManager.getInstance().getCurrentActivity())) {
                AppLovinAdHelper.getInstance().showInterstitial(AppOpenManager.getInstance().getCurrentActivity(), adCb);
                return;
            }
            if (callback != null) callback.onAdClosed(false);
        }
    }

    /**
     * Fresh means non-null and loaded within the last 3600000 ms; an ad loaded 59 minutes ago
     * passes, and one loaded 61 minutes ago does not.
     */
    public boolean isInterstitialFresh() {
        long numMilliSecondsPerHour = 3600000L;
        boolean wasLoadTimeLessThanNHoursAgo = ((new Date()).getTime() - loadTime) < (numMilliSecondsPerHour);
        return interstitialAd != null && wasLoadTimeLessThanNHoursAgo;
    }

    /**
     * A null context fails the instanceof test, so a missing current activity counts as unable to
     * show.
     */
    private boolean canShowInterstitial(Context context) {
        return isInterstitialFresh() && context instanceof Activity;
    }

    /**
     * Treats alpha as a percentage from 0 to 100 and scales it to 0 to 255 with integer division,
     * replacing the colour's own alpha byte; 50 gives 127 (0x7F) and 100 gives 255. Values outside
     * 0 to 100 throw.
     */
    public int withAlpha(int color, int alpha) {
        if (alpha < 0 || alpha > 100) {
            throw new IllegalArgumentException("Alpha value must be between 0 and 255");
        }
        return (color & 0x00FFFFFF) | (alpha * 255 / 100 << 24);
    }
}
