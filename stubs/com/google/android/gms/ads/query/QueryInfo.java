// Stand-in for Google Mobile Ads' QueryInfo: generation reaches no server and reports failure.
// Answers come on the main thread after a 500 ms network round trip.
package com.google.android.gms.ads.query;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;

public class QueryInfo {
    public static void generate(Context context, AdFormat format, AdRequest request, QueryInfoGenerationCallback callback) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> callback.onFailure("No ad service in this build."), 500);
    }

    public String getQuery() {
        return "";
    }
}
