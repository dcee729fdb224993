// Stand-in for Google Mobile Ads' AdLoadCallback.
// Answers come on the main thread after a 500 ms network round trip.
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    /** Posts the no-fill answer every load of these stand-ins gets. */
    public static void postNoFill(AdLoadCallback<?> callback) {
        if (callback != null) {
            new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(() -> callback.onAdFailedToLoad(LoadAdError.noFill()), 500);
        }
    }
}
