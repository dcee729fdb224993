/*
 * Loads one interstitial at a time from FAN and AdMob, trying the preferred network first and the
 * other only after the first fails to load, then shows whichever one is held. load resets the
 * state and starts the chain. The network listeners set fanLoaded or amAd and report onAdLoaded,
 * onAdShown, onAdClosed or onAdFailed through the current callback, and show consumes the loaded
 * ad. Set the callback before loading, because events that arrive while it is null are dropped.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging.ads;

import android.app.Activity;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * The old screens' interstitial: loads from Facebook (FAN) and AdMob with the ids of AdConfig,
 * trying the preferred network first and the other when it fails, and shows whichever loaded.
 */
public class AdLoader {

    /** What the screen is told; each method does nothing unless overridden. */
    public abstract static class AdCallback {
        public void onAdLoaded() {
        }

        public void onAdShown() {
        }

        public void onAdClosed() {
        }

        /** Neither network has an ad. */
        public void onAdFailed() {
        }
    }

    private final Activity activity;
    private final AdConfig adConfig;
    private final boolean useFan;
    private final boolean useAdMob;
    private final boolean fanFirst;
    private final String tag;
    private AdCallback callback;

    private com.facebook.ads.InterstitialAd fanAd;
    private InterstitialAd amAd;
    private boolean fanLoaded;

    /** loadNow starts the first load at once; otherwise load() does. */
    public AdLoader(Activity activity, AdConfig adConfig, boolean useFan, boolean useAdMob, boolean fanFirst, boolean loadNow, String tag) {
        this.activity = activity;
        this.adConfig = adConfig;
        // FAN is used only when asked, when AdConfig has the AdMob/FAN pair on, and when a FAN
        // interstitial id is stored.
        this.useFan = useFan && adConfig.isAmFanEnabled() && !adConfig.getFanFullId().isEmpty();
        // AdMob also needs the pair on, but not a stored id, since AdConfig falls back to the
        // app's default unit.
        this.useAdMob = useAdMob && adConfig.isAmFanEnabled();
        this.fanFirst = fanFirst;
        this.tag = tag;
        // With loadNow, a load starts before setCallback can run, so an immediate failure here
        // reaches no callback.
        if (loadNow) load();
    }

    public void setCallback(AdCallback callback) {
        this.callback = callback;
    }

    public void load() {
        // Forgets any ad still held, so isLoaded is false until the new chain loads one.
        fanLoaded = false;
        amAd = null;
        // FAN goes first when preferred or when AdMob is off; for example, useFan and useAdMob
        // true with fanFirst false starts AdMob, then FAN if AdMob fails, then onAdFailed.
        if (useFan && (fanFirst || !useAdMob)) {
            loadFan();
        } else if (useAdMob) {
            loadAdMob();
        } else {
            failed();
        }
    }

    public boolean isLoaded() {
        return fanLoaded || amAd != null;
    }

    /** Shows the loaded ad; false when none is loaded. */
    public boolean show() {
        // FAN wins when both are held; if FAN's show returns false the AdMob ad is tried.
        if (fanLoaded && fanAd != null && fanAd.show()) {
            fanLoaded = false;
            return true;
        }
        if (amAd != null) {
            InterstitialAd ad = amAd;
            // Cleared before showing, so each AdMob ad is shown at most once.
            amAd = null;
            ad.show(activity);
            return true;
        }
        return false;
    }

    private void loadFan() {
        // A fresh FAN ad for each load, replacing the previous one.
        fanAd = new com.facebook.ads.InterstitialAd(activity, adConfig.getFanFullId());
        fanAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                if (callback != null) callback.onAdShown();
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                if (callback != null) callback.onAdClosed();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.i(tag, "AdLoader FAN: onError = " + adError.getErrorMessage());
                // FAN first: AdMob is next; FAN second: nothing is left.
                if (fanFirst && useAdMob) loadAdMob();
                else failed();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                fanLoaded = true;
                if (callback != null) callback.onAdLoaded();
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        fanAd.loadAd();
    }

    private void loadAdMob() {
        InterstitialAd.load(activity, adConfig.getAmFullId(), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                // Holding the ad is what makes isLoaded true and lets show use it.
                amAd = ad;
                ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdShowedFullScreenContent() {
                        if (callback != null) callback.onAdShown();
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        if (callback != null) callback.onAdClosed();
                    }
                });
                if (callback != null) callback.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                Log.i(tag, "AdLoader AdMob: onAdFailedToLoad = " + error.getMessage());
                // AdMob first: FAN is next; AdMob second: nothing is left.
                if (!fanFirst && useFan) loadFan();
                else failed();
            }
        });
    }

    private void failed() {
        if (callback != null) callback.onAdFailed();
    }
}
