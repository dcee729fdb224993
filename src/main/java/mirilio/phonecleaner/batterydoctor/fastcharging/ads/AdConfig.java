package mirilio.phonecleaner.batterydoctor.fastcharging.ads;

import android.content.Context;
import android.content.SharedPreferences;

import app.ads.AppResources;

/**
 * The old screens' ad settings: AdMob and Facebook (FAN) unit ids and whether the AdMob/FAN pair
 * is used, kept in preferences so every screen sees the ids the last remote-config fetch handed
 * to updateIds. Until then the AdMob ids are the app's defaults and the FAN ids are empty.
 */
public class AdConfig {
    private static final String PREFS = "ad_config";

    private final Context context;
    private final SharedPreferences prefs;

    public AdConfig(Context context) {
        this.context = context.getApplicationContext();
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Stores the ids from remote config; empty values keep the stored ones. showStartApp moves
     * the old screens from the AdMob/FAN pair to the fallback networks.
     */
    public void updateIds(String amAppId, String amFullId, String amNativeId, String amBannerId,
                          String fanAppId, String fanFullId, String fanNativeId, String fanBannerId,
                          boolean showStartApp) {
        SharedPreferences.Editor e = prefs.edit();
        putIfSet(e, "am_app_id", amAppId);
        putIfSet(e, "am_full_id", amFullId);
        putIfSet(e, "am_native_id", amNativeId);
        putIfSet(e, "am_banner_id", amBannerId);
        putIfSet(e, "fan_app_id", fanAppId);
        putIfSet(e, "fan_full_id", fanFullId);
        putIfSet(e, "fan_native_id", fanNativeId);
        putIfSet(e, "fan_banner_id", fanBannerId);
        e.putBoolean("show_start_app", showStartApp);
        e.apply();
    }

    private static void putIfSet(SharedPreferences.Editor e, String key, String value) {
        if (value != null && !value.isEmpty()) e.putString(key, value);
    }

    /** The AdMob/FAN pair is used unless remote config asked for the fallback networks. */
    public boolean isAmFanEnabled() {
        return !prefs.getBoolean("show_start_app", false);
    }

    public boolean isPrimaryNetworkEnabled() {
        return isAmFanEnabled();
    }

    public boolean isAdMobEnabled() {
        return !getAdMobAppId().isEmpty() && !getAdMobNativeUnitId().isEmpty();
    }

    public String getAdMobAppId() {
        return prefs.getString("am_app_id", context.getString(AppResources.admobAppId));
    }

    public String getAmFullId() {
        return prefs.getString("am_full_id", context.getString(AppResources.admobInterstitialId));
    }

    public String getFanFullId() {
        return prefs.getString("fan_full_id", "");
    }

    public String getAdMobNativeUnitId() {
        return prefs.getString("am_native_id", context.getString(AppResources.admobNativeId));
    }

    public String getAmBannerId() {
        return prefs.getString("am_banner_id", context.getString(AppResources.admobBannerId));
    }

    public String getFanBannerId() {
        return prefs.getString("fan_banner_id", "");
    }

    public String getFbNativePlacementId() {
        return prefs.getString("fan_native_id", "");
    }
}
