// Stand-in for Unity Ads' legacy IUnityBannerListener.
package com.unity3d.services.banners;

import android.view.View;

public interface IUnityBannerListener {
    /**
     * Stub UnityBanners never calls this, only onUnityBannerError.
     */
    void onUnityBannerLoaded(String placementId, View view);

    void onUnityBannerUnloaded(String placementId);

    void onUnityBannerShow(String placementId);

    void onUnityBannerClick(String placementId);

    void onUnityBannerHide(String placementId);

    void onUnityBannerError(String message);
}
