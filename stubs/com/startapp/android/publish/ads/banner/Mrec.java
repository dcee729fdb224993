// Stand-in for StartApp's Mrec (a 300x250 banner; see Banner: it reports no ad).
package com.startapp.android.publish.ads.banner;

import android.app.Activity;

public class Mrec extends Banner {
    public Mrec(Activity activity, BannerListener listener) {
        super(activity, listener);
    }
}
