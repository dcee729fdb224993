/*
 * Keeps app settings in one SharedPreferences file, whose name comes from a string resource, and
 * reads Firebase Remote Config values directly. init must run before any other call, because it
 * opens the file that most getters use without a null guard. init also runs a once-per-day check:
 * it raises a stored counter and clears "show_first" for non-pro users while that counter is below
 * a remote limit. Most getters write the default into the file when the key is absent, so later
 * reads see it as stored. Every put method skips the write when the name or the file is null.
 */
package ads3;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import app.ads.AppResources;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Every member is static, so all callers share one preferences handle and one key set.
 */
public abstract class AppPrefs {
    /**
     * Stays null until init runs.
     */
    private static SharedPreferences prefs;
    private static String prefsName = "";
    /**
     * Set to a new empty HashSet at the end of init and never filled within this class; getKeys
     * returns null before init.
     */
    private static Set loadedKeys;

    public static boolean isAdmobDisabledSession() {
        return getBooleanDefaultFalse("admob_disable_session");
    }

    public static boolean isApplovinDisabledSession() {
        return getBooleanDefaultFalse("applovin_disable_session");
    }

    /**
     * A missing key is first written as false with commit, which writes synchronously, so the key
     * exists from then on; a first call returns false.
     */
    public static boolean getBooleanDefaultFalse(String name) {
        if (prefs == null || !prefs.contains(name)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(name, false);
            editor.commit();
        }

        boolean value = prefs.getBoolean(name, false);
        return value;
    }

    /**
     * A missing key gets defaultVal through apply; the read right after still sees it, because
     * apply updates the in-memory map at once.
     */
    public static boolean getBoolean(String name, boolean defaultVal) {
        if (prefs.contains(name)) {
            boolean value = prefs.getBoolean(name, defaultVal);
            return value;
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(name, defaultVal);
        editor.apply();
        boolean value = prefs.getBoolean(name, defaultVal);
        return value;
    }

    public static float getFloat(String name, float defaultValue) {
        float value = defaultValue;
        if (prefs != null && prefs.contains(name)) {
            value = prefs.getFloat(name, value);
            return value;
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(name, defaultValue);
        editor.apply();
        value = prefs.getFloat(name, value);
        return value;
    }

    public static Set getKeys() {
        return loadedKeys;
    }

    /**
     * Unlike the other getters, this returns -1 for a missing key and stores nothing.
     */
    public static int getInt(String name) {
        int value = prefs.getInt(name, -1);
        return value;
    }

    /**
     * A missing key is written with defaultValue through commit before it is read back.
     */
    public static int getIntWithDefault(String name, int defaultValue) {
        int value = defaultValue;

        if (prefs == null || !prefs.contains(name)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(name, value);
            editor.commit();
        }

        value = prefs.getInt(name, value);
        return value;
    }

    public static long getLong(String name, long defaultValue) {
        long value = defaultValue;

        if (prefs == null || !prefs.contains(name)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(name, value);
            editor.commit();
        }

        value = prefs.getLong(name, value);
        return value;
    }

    public static boolean getRemoteBoolean(String name) {
        return FirebaseRemoteConfig.getInstance().getBoolean(name);
    }

    /**
     * The long is narrowed by a cast, so a value outside int range wraps; for example 4294967301
     * becomes 5.
     */
    public static int getRemoteInt(String name) {
        return (int) FirebaseRemoteConfig.getInstance().getLong(name);
    }

    public static String getRemoteString(String name) {
        return FirebaseRemoteConfig.getInstance().getString(name);
    }

    /**
     * Storing a null string removes the key in SharedPreferences, so a missing key stays missing
     * and null is returned; init's first-run case depends on this null.
     */
    public static String getString(String name) {
        if (prefs.contains(name)) {
            String value = prefs.getString(name, null);
            return value;
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(name, null);
        editor.apply();

        String value = prefs.getString(name, null);
        return value;
    }

    public static String getStringWithDefault(String name, String defaultValue) {
        if (prefs.contains(name)) {
            String value = prefs.getString(name, defaultValue);
            return value;
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(name, defaultValue);
        editor.apply();

        String value = prefs.getString(name, defaultValue);
        return value;
    }

    public static void init(Context context) {
        prefsName = context.getString(AppResources.preferences_name);
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

        try {
            // The day-month-year string changes once per calendar day in the device time zone,
            // which drives the daily check below.
            Date currentDate = Calendar.getInstance().getTime();
            String dateString = new SimpleDateFormat("dd-MM-yyyy").format(currentDate);
            String lastDate = getString("current_date_pref");
            // A first run yields "", so it takes the else branch and just records today.
            if (lastDate == null) {
                lastDate = "";
            }
            // On a new day, count the change while the remote limit allows it
            if (!dateString.equals(lastDate) && !lastDate.isEmpty()) {
                // The counter starts at 1 when absent and is compared with a remote value under
                // the same key; with remote 3, one new day raises it to 2, the next to 3, and
                // after that the check fails.
                int preFetchConfigFetchCountPref = AppPrefs.getIntWithDefault(
                        "count_change_pref",
                        1);
                if (preFetchConfigFetchCountPref < FirebaseRemoteConfig.getInstance().getLong("count_change_pref")) {
                    // The date is only advanced inside this branch, so once the limit is reached
                    // the old date stays and the check repeats on every init.
                    putString("current_date_pref", dateString);
                    int countChangePref = AppPrefs.getIntWithDefault("count_change_pref", 1);
                    putInt("count_change_pref", countChangePref + 1);
                    boolean isPro = AppPrefs.isPro();
                    if (!isPro) {
                        putBoolean("show_first", false);
                    }

                }
            } else {
                // Same day or first run: store today's date so the next day is detected.
                putString("current_date_pref", dateString);
            }
        }
        catch (Exception e) {
        }
        // Runs even after an exception above, because the catch swallows it.
        loadedKeys = new HashSet();
    }

    public static boolean isDarkThemeEnabled() {
        // A missing theme key is stored as true, so dark theme is the default.
        boolean isDarkTheme = getBoolean("APP_THEME_DARK", true);
        return isDarkTheme;
    }

    public static boolean isPro() {
        boolean isPro = getBoolean("isPro", false);
        return isPro;
    }

    /**
     * putBoolean, putFloat and putInt write with commit; putLong and putString use apply, which
     * writes to disk in the background.
     */
    public static void putBoolean(String name, boolean value) {
        if (name != null && prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(name, value);
            editor.commit();
        }
    }

    public static void putFloat(String name, float value) {
        if (name != null && prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putFloat(name, value);
            editor.commit();
        }
    }

    public static void putInt(String name, int value) {
        if (name != null && prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(name, value);
            editor.commit();
        }
    }

    public static void setPro(boolean isPro) {
        putBoolean("isPro", isPro);
    }

    public static void putLong(String name, long value) {
        if (name != null && prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(name, value);
            editor.apply();
        }
    }

    public static void putString(String name, String string) {
        if (name != null && prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(name, string);
            editor.apply();
        }
    }
}
