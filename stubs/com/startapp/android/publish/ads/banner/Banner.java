// Stand-in for StartApp's Banner (not served here): an empty frame that, once attached, reports
// that no ad was received.
// Answers come on the main thread after a 500 ms network round trip.
package com.startapp.android.publish.ads.banner;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

public class Banner extends FrameLayout {
    private final BannerListener listener;
    private boolean reported;

    public Banner(Context context, BannerListener listener) {
        super(context);
        this.listener = listener;
    }

    public Banner(Activity activity, BannerListener listener) {
        this((Context) activity, listener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!reported && listener != null) {
            reported = true;
            postDelayed(() -> listener.onFailedToReceiveAd(this), 500);
        }
    }
}
