// Stand-in for the old Google Mobile Ads SDK's VideoController, under the shrunk name `t` that
// F.ads.NativeAdView calls: b() = hasVideoContent, a(a_2) = setVideoLifecycleCallbacks,
// a_2.d() = onVideoEnd. No ad here carries video.
package com.google.android.gms.ads;

public class t {
    public boolean b() {
        return false;
    }

    public void a(a_2 callbacks) {
    }

    public abstract static class a_2 {
        public void d() {
        }
    }
}
