// Stand-in for the old Google Mobile Ads SDK's VideoOptions, under the shrunk name `u` that
// F.ads.NativeAdView calls (a_2 = Builder, a(boolean) = setStartMuted, a() = build).
package com.google.android.gms.ads;

public class u {
    public static class a_2 {
        public a_2 a(boolean startMuted) {
            return this;
        }

        public u a() {
            return new u();
        }
    }
}
