// Stand-in for AppLovin MAX's MaxNativeAdLoader: loading reaches no ad server and reports no fill
// on the main thread.
// Answers come on the main thread after a 500 ms network round trip.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

public class MaxNativeAdLoader {
    private final String adUnitId;
    private MaxNativeAdListener listener;
    private boolean destroyed;

    public MaxNativeAdLoader(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
    }

    public void loadAd(MaxNativeAdView view) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (!destroyed && listener != null) listener.onNativeAdLoadFailed(adUnitId, MaxError.noFill());
        }, 500);
    }

    public void loadAd() {
        loadAd(null);
    }

    public void destroy(MaxAd ad) {
    }

    public void destroy() {
        destroyed = true;
    }
}
