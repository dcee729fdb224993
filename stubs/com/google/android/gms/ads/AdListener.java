// Stand-in for Google Mobile Ads' AdListener (with the old int form of onAdFailedToLoad, which
// the SDK also reported to before it was removed).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    @Deprecated
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdImpression() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    /** Reports a failed load in both forms, as the SDK did. */
    void notifyFailed(LoadAdError error) {
        onAdFailedToLoad(error);
        onAdFailedToLoad(error.getCode());
    }
}
