// Stand-in for the old Google Mobile Ads SDK's AdLoader, under the shrunk name `d_2` that
// F.ads.NativeAdView calls (a_2 = Builder; a(e_2) = loadAd). Loading reaches no ad server and
// reports no fill (error code 3) to the listener on the main thread.
// Answers come on the main thread after a 500 ms network round trip.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.j;

public class d_2 {
    private final c_2 listener;

    private d_2(c_2 listener) {
        this.listener = listener;
    }

    public void a(e_2 request) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> listener.a(AdRequest.ERROR_CODE_NO_FILL), 500);
        }
    }

    public static class a_2 {
        private c_2 listener;

        public a_2(Context context, String adUnitId) {
        }

        /** forUnifiedNativeAd */
        public a_2 a(j.a_2 onUnifiedNativeAdLoaded) {
            return this;
        }

        /** withNativeAdOptions */
        public a_2 a(com.google.android.gms.ads.formats.c_2 options) {
            return this;
        }

        /** withAdListener */
        public a_2 a(c_2 listener) {
            this.listener = listener;
            return this;
        }

        /** build */
        public d_2 a() {
            return new d_2(listener);
        }
    }
}
