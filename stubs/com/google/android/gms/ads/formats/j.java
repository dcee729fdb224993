// Stand-in for the old Google Mobile Ads SDK's formats.UnifiedNativeAd, under the shrunk name `j`
// that F.ads.NativeAdView calls: a headline, c body, d icon (Image.a() = drawable), e callToAction,
// f advertiser, g starRating, h store, i price, j videoController. Nothing loads, so no instance
// is handed out.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.t;

public abstract class j {
    public abstract String a();

    public abstract String c();

    public abstract Image d();

    public abstract String e();

    public abstract String f();

    public abstract Double g();

    public abstract String h();

    public abstract String i();

    public abstract t j();

    /** OnUnifiedNativeAdLoadedListener */
    public interface a_2 {
        void a(j unifiedNativeAd);
    }

    public abstract static class Image {
        public abstract Drawable a();
    }
}
