/*
 * Builds interstitial, banner and rewarded ad objects around one shared AdConfig and starts each
 * load inside a Runnable handed to l.a. Each load method first constructs its ad on the calling
 * thread from the context, the config, the request, the inherited field d and the callback, and
 * defers only the loadAd call. Interstitial and rewarded ads are passed to b.put under the
 * request's ad id once their listener reports onAdLoaded; banners load with a null listener and
 * are never stored.
 */
package ads.scar;

import android.content.Context;
import android.widget.RelativeLayout;

import com.unity3d.scar.adapter.common.d_2;
import com.unity3d.scar.adapter.common.f;
import com.unity3d.scar.adapter.common.h;
import com.unity3d.scar.adapter.common.i_2;
import com.unity3d.scar.adapter.common.k;
import com.unity3d.scar.adapter.common.l;

import adrequest.AdRequest2;

import adformat.RewardedAd;
import adformat.InterstitialAd2;

import adfactory.AdFactory;

public class ScarAdAdapter extends k implements f {

    private adconfig.AdConfig adConfig;

    public ScarAdAdapter(d_2 adapterParams, String adUnitId) {
        super(adapterParams);
        // Every load method reuses this one AdConfig, so all ads from this adapter share the given
        // ad unit id.
        adConfig = new adconfig.AdConfig(new adunit.AdUnitId(adUnitId));
        // The factory is built on the same config object and stored in the inherited field a.
        a = new adfactory.AdFactory(adConfig);
    }


    @Override
    public void d(Context context, final AdRequest2 request, i_2 callback) {
        final adformat.InterstitialAd2 interstitialAd = new InterstitialAd2(context,
                adConfig, request, d, callback);
        l.a(new Runnable() {
            @Override
            public void run() {
                interstitialAd.loadAd(new adrequest.AdLoadListener() {
                    @Override
                    public void onAdLoaded() {
                        // Recording happens only on a successful load, so an interstitial that
                        // never loads is never passed to b.
                        ScarAdAdapter.this.b.put(request.getAdId(), interstitialAd);
                    }
                });
            }
        });
    }

    @Override
    public void f(Context context, RelativeLayout container, final AdRequest2 request,
                               int width, int height,
                               com.unity3d.scar.adapter.common.g callback) {
        final adformat.BannerAd bannerAd = new adformat.BannerAd(context, container, adConfig, request,
                width, height, d, callback);
        l.a(new Runnable() {
            @Override
            public void run() {
                // With no listener, a banner is never recorded in b.
                bannerAd.loadAd(null);
            }
        });
    }

    @Override
    public void g(Context context, final AdRequest2 request, h callback) {
        final adformat.RewardedAd rewardedAd = new adformat.RewardedAd(context, adConfig, request, d,
                callback);
        l.a(new Runnable() {
            @Override
            public void run() {
                rewardedAd.loadAd(new adrequest.AdLoadListener() {
                    @Override
                    public void onAdLoaded() {
                        // As with interstitials, the key is read from the request only when the
                        // load completes.
                        ScarAdAdapter.this.b.put(request.getAdId(), rewardedAd);
                    }
                });
            }
        });
    }

}
