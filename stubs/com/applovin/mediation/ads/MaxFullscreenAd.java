// Common part of the stand-ins for AppLovin MAX's full-screen ads: a load reaches no ad server and
// reports no fill on the main thread, so the ad is never ready and showAd() shows nothing.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

abstract class MaxFullscreenAd {
    private final String adUnitId;
    private MaxAdListener listener;
    private boolean destroyed;

    MaxFullscreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (!destroyed && listener != null) listener.onAdLoadFailed(adUnitId, MaxError.noFill());
        }, 500);
    }

    public boolean isReady() {
        return false;
    }

    /** Never ready, so nothing is shown (the SDK logs and ignores the call). */
    public void showAd() {
    }

    public void showAd(android.app.Activity activity) {
    }

    public void destroy() {
        destroyed = true;
    }
}
