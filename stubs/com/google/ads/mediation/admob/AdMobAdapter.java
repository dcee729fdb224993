// Stand-in for Google Mobile Ads' AdMobAdapter: only its class names network extras in requests.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
