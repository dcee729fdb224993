// Stand-in for AppLovin's legacy AppLovinAdView (also used from XML): loading reaches no ad server
// and reports no fill to the load listener on the main thread.
// Answers come on the main thread after a 500 ms network round trip.
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinErrorCodes;

public class AppLovinAdView extends RelativeLayout {
    private AppLovinAdLoadListener loadListener;

    public AppLovinAdView(AppLovinAdSize size, Context context) {
        super(context);
    }

    public AppLovinAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppLovinAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
        this.loadListener = listener;
    }

    public void loadNextAd() {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (loadListener != null) loadListener.failedToReceiveAd(AppLovinErrorCodes.NO_FILL);
        }, 500);
    }

    public void destroy() {
    }
}
