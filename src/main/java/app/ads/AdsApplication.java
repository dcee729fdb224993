/*
 * Serves as the app-wide Application base. On creation it records itself as the shared instance,
 * initializes AppPrefs, seeds a default font size, clears or keeps the per-session ad click
 * counters, and builds one AppOpenManager. resetExpiredClicks decides whether the stored counters
 * should be wiped. It reads the disable flag and click time from AppPrefs and the allowed lock-out
 * length from Firebase Remote Config, then hands the wipe to resetSessionCounters. All this state
 * lives in AppPrefs, so every reset persists across restarts.
 */
package app.ads;

import android.content.Context;
import android.util.Log;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import ads2.AppOpenManager;
import ads3.AppPrefs;

public abstract class AdsApplication extends MultiDexApplication {
    /**
     * Set in onCreate on the first instance created and never cleared, so getInstance returns null
     * until that point.
     */
    private static AdsApplication instance;
    /**
     * Built in onCreate only when it is still null, so an instance assigned earlier is kept.
     */
    public AppOpenManager adManager;

    public static AdsApplication getInstance() {
        return instance;
    }

    public void init() {
    }

    @Override
    public void onCreate() {
        Log.i("sam.lo", "AdsApplication onCreate");
        super.onCreate();
        if (instance == null) instance = this;
        // Must run before any AppPrefs read or write below, including the ones inside
        // resetExpiredClicks.
        AppPrefs.init(this);

        // -1 marks a missing key: the first launch stores 4, while any stored value, even 0, is
        // left as it is.
        int currSize = AppPrefs.getIntWithDefault("font_setting_size", -1);
        if (currSize == -1)
            AppPrefs.putInt("font_setting_size", 4);
        // With true, the counters are cleared on every start when no disable is active; when one
        // is active they are cleared only after its window has run out.
        resetExpiredClicks(true);
        if (adManager == null) {
            adManager = new AppOpenManager(this);
        }
    }

    /**
     * Restores every session key to its starting state: both click counters and both click times
     * to 0, and all three disable flags and show_iap_first to false.
     */
    private void resetSessionCounters() {
        // Ad session
        AppPrefs.putInt("admob_total_click_per_session", 0);
        AppPrefs.putBoolean("admob_disable_session", false);

        // Temp
        AppPrefs.putBoolean("admob_disable_session_temp", false);
        AppPrefs.putLong("admob_time_click", 0L);

        // Applovin
        AppPrefs.putBoolean("applovin_disable_session", false);
        AppPrefs.putLong("applovin_time_click", 0L);

        AppPrefs.putInt("applovin_total_click_per_session", 0);

        AppPrefs.putBoolean("show_iap_first", false);

    }

    /**
     * Only admob_disable_session selects the timed path. When it is off and the argument is false,
     * nothing changes, so a set applovin flag alone is cleared only by the forced path.
     */
    public void resetExpiredClicks(boolean forceResetAllIfNotDisabled) {
        if (AppPrefs.getBooleanDefaultFalse("admob_disable_session")) {
            // Anything thrown while reading the values leaves all counters untouched.
            try {
                // Elapsed milliseconds since the recorded click
                long remoteMinutesSinceFirstClick =
                        System.currentTimeMillis() - AppPrefs.getLong("admob_time_click", 0L);
                // The remote value is in minutes: 30 gives 1,800,000 ms, so a click 31 minutes ago
                // (1,860,000 ms) triggers the reset and one 29 minutes ago does not.
                long remoteMillSeconds = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getLong("minute_disable_admob") * 60000L;

                // Strictly greater, so an elapsed time exactly equal to the window keeps the
                // disable. With no stored click time the default 0 makes the elapsed time equal to
                // the current epoch time, so the reset fires unless the window is longer than
                // that.
                if (remoteMinutesSinceFirstClick > remoteMillSeconds) {
                    Log.i("sam.lo", "AdmobDisableSession = true -> Reset invalid click");
                    resetSessionCounters();
                }
            } catch (Exception e) {
            }
        } else {
            if (forceResetAllIfNotDisabled) {
                resetSessionCounters();
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // The platform calls attachBaseContext before onCreate, so secondary dex classes can be
        // loaded by the time onCreate runs.
        MultiDex.install(this);
    }

}
