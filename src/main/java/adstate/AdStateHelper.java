package adstate;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Remembers what the last remote-config fetch said: whether the new features (and their ads) are
 * on, and the advertised update (version code and store link).
 */
public class AdStateHelper {
    private static final String PREFS = "ad_state";
    private static final String KEY_FEATURE_ENABLED = "feature_enabled";
    private static final String KEY_VERSION_CODE = "update_version_code";
    private static final String KEY_STORE_URL = "update_store_url";

    private final SharedPreferences prefs;

    public AdStateHelper(Context context) {
        this.prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** On when the remote switch asks for the features or this build is not the advertised one. */
    public boolean isFeatureEnabled() {
        return this.prefs.getBoolean(KEY_FEATURE_ENABLED, false);
    }

    public void setFeatureEnabled(boolean enabled) {
        this.prefs.edit().putBoolean(KEY_FEATURE_ENABLED, enabled).apply();
    }

    /** The remote key_update_version_code; 0 until a fetch stored one. */
    public long getStoredVersionCode() {
        return this.prefs.getLong(KEY_VERSION_CODE, 0L);
    }

    public void setVersionCode(long versionCode) {
        this.prefs.edit().putLong(KEY_VERSION_CODE, versionCode).apply();
    }

    public void setStoreUrl(String url) {
        this.prefs.edit().putString(KEY_STORE_URL, url == null ? "" : url).apply();
    }

    /** The package the stored store link points at (its "id" parameter), "" when there is none. */
    public String getStoredPackageName() {
        String url = this.prefs.getString(KEY_STORE_URL, "");
        if (url == null || url.isEmpty()) {
            return "";
        }
        try {
            String id = Uri.parse(url).getQueryParameter("id");
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }
}
