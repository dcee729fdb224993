package mirilio.phonecleaner.batterydoctor.fastcharging;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import ads2.AdmobManager;
import app.util.AppUtils;
import app.util.FontManager;

import mirilio.phonecleaner.batterydoctor.fastcharging.ads.AdConfig;

/**
 * Start ad of the old home screen: on the first resume it shows an interstitial (when ads are on)
 * and then tells the listener onAdClosed, or onAdEmpty when no ad was shown.
 */
public class MainAdManager {

    public interface AdListener {
        void onAdClosed();

        void onAdEmpty();
    }

    private final Activity activity;
    private final AdConfig adConfig;
    private final FontManager fontManager;
    private AdListener listener;
    private boolean started;

    public MainAdManager(Activity activity, AdConfig adConfig, FontManager fontManager) {
        this.activity = activity;
        this.adConfig = adConfig;
        this.fontManager = fontManager;
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public void resume() {
        if (started || listener == null) {
            return;
        }
        started = true;
        // Posted so the listener runs after the activity's onResume has returned.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            if (AppUtils.shouldShowPermissionPrompt(activity)) {
                listener.onAdEmpty();
                return;
            }
            AdmobManager.getInstance().showInterstitialWithCount(shown -> {
                if (shown) {
                    listener.onAdClosed();
                } else {
                    listener.onAdEmpty();
                }
            }, 0);
        });
    }
}
