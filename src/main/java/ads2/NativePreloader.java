package ads2;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import ads3.AdUtils;

/**
 * Loads one AdMob native ad ahead of time, for AdmobManager to show in the next native slot.
 */
public class NativePreloader {
    private NativeAd nativeAd;
    private boolean loading;
    private Runnable onAdClickedListener;

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    /** Run when the preloaded ad is clicked. */
    public void setOnAdClickedListener(Runnable listener) {
        onAdClickedListener = listener;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isLoaded() {
        return nativeAd != null;
    }

    public void load(Activity activity) {
        loading = true;
        AdLoader adLoader = new AdLoader.Builder(activity, AdUtils.getAdmobNativeId(activity))
                .forNativeAd(ad -> {
                    loading = false;
                    nativeAd = ad;
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .setVideoOptions(new VideoOptions.Builder().setStartMuted(true).build())
                        .setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE)
                        .build())
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        loading = false;
                        Log.e("AdsLog", "Admob: Native preload failed = " + loadAdError.getMessage());
                    }

                    @Override
                    public void onAdClicked() {
                        if (onAdClickedListener != null) onAdClickedListener.run();
                    }
                })
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }
}
