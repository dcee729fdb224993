// Stand-in for the old Google Mobile Ads SDK's AdListener, under the shrunk name `c_2` that
// F.ads.NativeAdView calls: a(int) = onAdFailedToLoad, a() = onAdLoaded, b() = onAdClicked,
// c() = onAdClosed.
package com.google.android.gms.ads;

public abstract class c_2 {
    public void a(int errorCode) {
    }

    public void a() {
    }

    public void b() {
    }

    public void c() {
    }
}
