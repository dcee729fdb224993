/*
 * Generates ad query info through the Google Mobile Ads SDK: loadQueryInfo takes a fresh request
 * from the injected provider, bundles the format name and both caller callbacks into one SDK
 * callback, and passes the mapped format to QueryInfo.generate. loadQueryInfoByFormat first
 * derives a name from the format type, then delegates to loadQueryInfo.
 */
package ads4;

import android.content.Context;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.query.QueryInfo;
import com.unity3d.scar.adapter.common.a_2;

import ads1.AdFormatType;

import ads2.PlaceholderCallback;
import ads2.ProgressCallbackWrapper;
import ads2.SeekChangeListener;
import ads2.SeekProgress;
import ads5.RequestProvider;

public class QueryInfoLoader extends SeekChangeListener implements PlaceholderCallback {
    private RequestProvider requestProvider;

    public QueryInfoLoader(RequestProvider requestProvider) {
        this.requestProvider = requestProvider;
    }

    @Override
    public void loadQueryInfo(Context context, String adFormatName, AdFormatType adFormat, a_2 callback, SeekProgress progressCallback) {
        AdRequest request = requestProvider.createRequest();
        // The SDK accepts a single callback object, so the two caller callbacks are wrapped into
        // one.
        AdCallback adCallback = new AdCallback(adFormatName, new ProgressCallbackWrapper(callback, progressCallback));
        QueryInfo.generate(context, toAdFormat(adFormat), request, adCallback);
    }

    @Override
    public void loadQueryInfoByFormat(Context context, AdFormatType adFormat, final a_2 queryInfoCallback, final SeekProgress callback) {
        String formatName = getFormatName(adFormat);
        loadQueryInfo(context, formatName, adFormat, queryInfoCallback, callback);
    }
    public AdFormat toAdFormat(AdFormatType adFormat) {
        switch (adFormat) {
            case BANNER:
                return AdFormat.BANNER;
            case REWARDED:
                return AdFormat.REWARDED;
            default:
                // Every type other than BANNER and REWARDED maps to INTERSTITIAL; a null type
                // throws NullPointerException from the switch.
                return AdFormat.INTERSTITIAL;
        }
    }
}
