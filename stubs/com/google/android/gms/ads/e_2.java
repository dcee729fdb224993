// Stand-in for the old Google Mobile Ads SDK's AdRequest, under the shrunk name `e_2` that
// F.ads.NativeAdView calls (a_2 = Builder, b = addTestDevice, a = build).
package com.google.android.gms.ads;

public class e_2 {
    public static class a_2 {
        public a_2 b(String testDeviceId) {
            return this;
        }

        public e_2 a() {
            return new e_2();
        }
    }
}
