// Stand-in for the old Google Mobile Ads SDK's MobileAds, under the shrunk name `o` that
// F.ads.NativeAdView calls: a(context, appId) = initialize; reaches no ad server.
package com.google.android.gms.ads;

import android.content.Context;

public class o {
    public static void a(Context context, String applicationId) {
    }
}
