// Stand-in for Facebook Audience Network's banner AdView: loading reaches no ad server and reports
// no fill to the listener on the main thread.
// Answers come on the main thread after a 500 ms network round trip.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {
    private final String placementId;
    private AdListener listener;
    private boolean destroyed;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    @Override
    public void loadAd() {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (!destroyed && listener != null) listener.onError(this, AdError.NO_FILL);
        }, 500);
    }

    @Override
    public void destroy() {
        destroyed = true;
    }
}
