/*
 * Shows one banner ad by trying ad networks in turn until one delivers: loadBanner starts either a
 * FAN-first or AM-first pair when AdConfig enables them, and otherwise goes straight to AppLovin.
 * A failure in AM or FAN moves on to the other one or to AppLovin, depending on fanFirst. AppLovin
 * failure leads to StartApp, and StartApp failure leads to Unity, the last step. Any success makes
 * parentView visible. The host must forward onResume, onPause and onDestroy so the created AM, FAN
 * and Unity banners are resumed, paused and released.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging.ads;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.IUnityBannerListener;
import com.unity3d.services.banners.UnityBanners;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;
import app.util.AppUtils;

public class BannerAdView extends FrameLayout {

    /**
     * Used for every SDK call; getAmAdSize casts it to AppCompatActivity and loadUnityBanner to
     * Activity, so it must be an activity once those steps run.
     */
    public Context context;

    /**
     * Supplies the AM and FAN unit ids and the switch that decides whether those two networks are
     * tried at all.
     */
    private AdConfig adConfig;

    /**
     * Stays null until loadAmBanner runs, which is why the lifecycle methods null-check it.
     */
    private com.google.android.gms.ads.AdView amBanner;

    private AdView fanBanner;
    private FrameLayout amContainer;
    private RelativeLayout fanContainer;
    /**
     * Made visible by whichever network reports success; nothing in this class hides it again.
     */
    private View parentView;

    private AppLovinAdView applovinView;
    private FrameLayout startAppContainer;
    private LinearLayout unityContainer;


    /**
     * Delegates to the two-argument constructor, which inflates the layout and finds the
     * containers.
     */
    public BannerAdView(Context context) {
        this(context, null);
        this.context = context;
        adConfig = new AdConfig(context);
    }

    public BannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        adConfig = new AdConfig(context);


        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // attachToRoot is true, so the inflated containers become children of this FrameLayout and
        // the lookups below search that subtree.
        View view = layoutInflater.inflate(R.layout.banner_ad_parrent_view, this, true);
        parentView = (View) view.findViewById(R.id.view_parent_banner_ads);
        amContainer = (FrameLayout) view.findViewById(R.id.banner_ad_am_container);
        fanContainer = (RelativeLayout) view.findViewById(R.id.banner_fan_am_container);
        unityContainer = (LinearLayout) view.findViewById(R.id.banner_ad_unity_container);


        //Applovin
        applovinView = (AppLovinAdView) view.findViewById(R.id.banner_ad_al_container);

        //StartApps
        startAppContainer = (FrameLayout) view.findViewById(R.id.banner_ad_start_app_container);
    }

    /**
     * Each loadBanner call appends its tag, so calling it twice yields a tag with both suffixes.
     */
    public String logTag = "SC_Banner";
    /**
     * Read later by the FAN and AM failure listeners to pick the next network, so the order chosen
     * here governs the whole fallback chain.
     */
    private boolean fanFirst = true;

    public void loadBanner(String tag, boolean isFanFirst) {
        logTag += tag;
        fanFirst = isFanFirst;
        // No network is tried while the permission prompt should be shown.
        if (!AppUtils.shouldShowPermissionPrompt(context)) {
            if (adConfig.isAmFanEnabled()) {
                if (fanFirst) {
                    loadFanBanner();
                } else {
                    loadAmBanner();
                }
            } else {
                loadAppLovinBanner();
            }
        }
    }

    private void loadAmBanner() {
        amBanner = new com.google.android.gms.ads.AdView(context);
        amBanner.setAdUnitId(adConfig.getAmBannerId());
        // The view is attached before its size and request are set; its listener is in place
        // before loadAd so no callback is missed.
        amContainer.addView(amBanner);
        amBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.i(logTag, "loadAmBanner: onAdLoaded");
                if (parentView != null) {
                    parentView.setVisibility(VISIBLE);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.i(logTag, "loadAmBanner: onAdFailedToLoad = " + errorCode);
                super.onAdFailedToLoad(errorCode);
                // With AM tried first, its failure falls back to FAN. With FAN tried first, FAN
                // already failed, so the chain moves on to AppLovin and does not loop back.
                if (!fanFirst && adConfig.isAmFanEnabled()) {
                    loadFanBanner();
                } else {
                    loadAppLovinBanner();
                }
            }
        });

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(context.getString(R.string.device_test_id))
                .build();
        com.google.android.gms.ads.AdSize adSize = getAmAdSize();
        amBanner.setAdSize(adSize);
        amBanner.loadAd(adRequest);
    }

    private com.google.android.gms.ads.AdSize getAmAdSize() {
        // Throws ClassCastException unless the context is an AppCompatActivity.
        Display display = ((AppCompatActivity) context).getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts screen width to dp, truncated; e.g. 1080 px at density 2.75 gives 392.7, so 392
        // dp is passed to the adaptive size lookup.
        int adWidth = (int) (widthPixels / density);

        // Ad size for the screen width in dp.
        return com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }


    /**
     * Each call builds a new FAN view and adds it to fanContainer, replacing the fanBanner
     * reference that onDestroy releases.
     */
    public void loadFanBanner() {
        // Instantiate an AdView view
        fanBanner = new AdView(context, adConfig.getFanBannerId(), AdSize.BANNER_HEIGHT_50);

        // Add the ad view to its container
        fanContainer.addView(fanBanner);

        // Set an ad listener to the AdView
        fanBanner.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.i(logTag, "loadFanBanner: onError = " + adError.getErrorMessage());
                // Mirrors the AM failure rule: when FAN went first, try AM next; otherwise AM has
                // already failed, so go to AppLovin.
                if (fanFirst) {
                    loadAmBanner();
                } else {
                    loadAppLovinBanner();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.i(logTag, "loadFanBanner: onAdLoaded");
                if (parentView != null) {
                    parentView.setVisibility(VISIBLE);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

        });
        fanBanner.loadAd();
    }


    public void loadAppLovinBanner() {
        Log.i(logTag, "loadAppLovinBanner");
        // Reuses the AppLovin view from the layout and replaces its load listener on each call
        // before requesting the next ad.
        applovinView.setAdLoadListener(new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd appLovinAd) {
                Log.i(logTag, "loadAppLovinBanner: adReceived");
                if (parentView != null) {
                    parentView.setVisibility(VISIBLE);
                }
            }

            @Override
            public void failedToReceiveAd(int i) {
                Log.i(logTag, "loadAppLovinBanner: failedToReceiveAd = " + i);
                // AppLovin failure always hands over to StartApp, whatever the fanFirst setting.
                loadStartAppBanner();
            }
        });
        applovinView.loadNextAd();
    }

    private void loadStartAppBanner() {
        Log.i(logTag, "loadStartAppBanner");
        // The listener passed here drives the next step: success shows parentView and failure
        // starts Unity.
        Banner startAppBanner = new Banner(context,
                new BannerListener() {
                    @Override
                    public void onReceiveAd(View view) {
                        Log.i(logTag, "loadStartAppBanner: onReceiveAd");
                        if (parentView != null) {
                            parentView.setVisibility(VISIBLE);
                        }
                    }

                    @Override
                    public void onFailedToReceiveAd(View view) {
                        Log.i(logTag, "loadStartAppBanner: onFailedToReceiveAd");
                        loadUnityBanner();
                    }

                    @Override
                    public void onClick(View view) {
                    }
                });
        ViewGroup.LayoutParams bannerParameters =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        startAppBanner.setLayoutParams(bannerParameters);
        // Only attaching the banner to its container is done here; no explicit load call is made
        // in this method.
        startAppContainer.addView(startAppBanner);
    }

    public void loadUnityBanner() {
        Log.i(logTag, "loadUnityBanner");

        // Initialization runs on every call, immediately before the listener is set and the
        // placement is loaded.
        UnityAds.initialize((Activity) context, "YOUR_UNITY_GAME_ID", false);
        UnityBanners.setBannerListener(new IUnityBannerListener() {
            @Override
            public void onUnityBannerLoaded(String placementId, View view) {
                Log.i(logTag, "loadUnityBanner: onUnityBannerLoaded");
                if (parentView != null) {
                    parentView.setVisibility(VISIBLE);
                }
                // If the same view is delivered again, removing it from this container first keeps
                // addView from failing because the view already has this parent.
                unityContainer.removeView(view);
                unityContainer.addView(view);
            }

            @Override
            public void onUnityBannerUnloaded(String placementId) {
                Log.i(logTag, "loadUnityBanner: onUnityBannerUnloaded");
            }

            @Override
            public void onUnityBannerShow(String placementId) {
                Log.i(logTag, "loadUnityBanner: onUnityBannerShow");
            }

            @Override
            public void onUnityBannerClick(String placementId) {
            }

            @Override
            public void onUnityBannerHide(String placementId) {
            }

            // Unity is the end of the chain: an error is only logged, so parentView stays as it
            // was and no other network is tried.
            @Override
            public void onUnityBannerError(String message) {
                Log.i(logTag, "loadUnityBanner: onUnityBannerError = " + message);
            }
        });

        UnityBanners.loadBanner((Activity) context, "HomeBannerAds");
    }


    /**
     * Only the AM banner has resume and pause hooks here.
     */
    public void onResume() {
        if (amBanner != null) {
            amBanner.resume();
        }
    }

    public void onPause() {
        if (amBanner != null) {
            amBanner.pause();
        }
    }

    /**
     * Unity banners are released first inside a try, so an exception there cannot stop the AM and
     * FAN views from being destroyed.
     */
    public void onDestroy() {
        try {
            Log.i(logTag, "onDestroy: UnityBanners");

            UnityBanners.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each view is destroyed only if its loader ran; the views that were never created stay
        // null and are skipped.
        if (amBanner != null) {
            amBanner.destroy();
        }
        if (fanBanner != null) {
            fanBanner.destroy();
        }
    }
}
