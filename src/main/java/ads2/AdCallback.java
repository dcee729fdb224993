package ads2;

/**
 * Told when an interstitial flow ends: shown is true when an ad was shown and closed, false when
 * none was shown.
 */
public interface AdCallback {

    void onAdClosed(boolean shown);
}
