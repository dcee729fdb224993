// Stand-in for the old Google Mobile Ads SDK's formats.NativeAdOptions, under the shrunk name
// `c_2` that F.ads.NativeAdView calls (a_2 = Builder, a(u) = setVideoOptions, a() = build).
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.u;

public class c_2 {
    public static class a_2 {
        public a_2 a(u videoOptions) {
            return this;
        }

        public c_2 a() {
            return new c_2();
        }
    }
}
