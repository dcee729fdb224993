// Stand-in for Unity Ads' legacy UnityBanners: loading reaches no ad server and reports an error
// (no fill) to the listener on the main thread.
// Answers come on the main thread after a 500 ms network round trip.
package com.unity3d.services.banners;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class UnityBanners {
    private static IUnityBannerListener listener;

    public static void setBannerListener(IUnityBannerListener bannerListener) {
        listener = bannerListener;
    }

    public static void loadBanner(Activity activity, String placementId) {
        IUnityBannerListener l = listener;
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (l != null) l.onUnityBannerError("No fill for placement " + placementId);
        }, 500);
    }

    public static void destroy() {
    }
}
