// Stand-in for StartApp's BannerListener.
package com.startapp.android.publish.ads.banner;

import android.view.View;

public interface BannerListener {
    /**
     * Stub Banner never calls this, only onFailedToReceiveAd.
     */
    void onReceiveAd(View view);

    void onFailedToReceiveAd(View view);

    void onClick(View view);
}
