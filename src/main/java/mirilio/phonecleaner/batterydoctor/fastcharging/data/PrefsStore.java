/*
 * Routes each typed get and put by key. Keys that are columns of STATIC_VALUE_TABLE go to
 * BatteryDatabase, and all other keys go to a private SharedPreferences file. The column set is
 * read once into a static field shared by every instance under a class lock, and the read is
 * retried on the next lookup if it failed. Values absent from SharedPreferences read as false, 0
 * or an empty string. After close the database is gone, so every key, database columns included,
 * falls through to SharedPreferences, and getBatteryItems returns an empty list.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import app.bellafen.BatteryDatabase;
import model.PowerMode;

/**
 * Settings store of the older screens. A key that is a column of the app database's static row
 * (KEY_...) is read and written there, so these screens and the present ones share the setting;
 * any other key lives in SharedPreferences. Also keeps the ignore list of packages.
 */
public class PrefsStore {
    private static final String PREFS = "prefs_store";
    private static final String KEY_PACKAGES = "ignored_packages";
    // columns of STATIC_VALUE_TABLE, read once per process (read again later if reading fails)
    private static Set<String> staticKeys;

    private BatteryDatabase database;
    private final SharedPreferences prefs;

    public PrefsStore(Context context) {
        Context app = context.getApplicationContext();
        this.database = new BatteryDatabase(app);
        this.prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Class lock, because staticKeys is shared by all instances and they may be built on
        // different threads.
        synchronized (PrefsStore.class) {
            if (staticKeys == null) staticKeys = readStaticKeys(this.database);
        }
    }

    private static Set<String> readStaticKeys(BatteryDatabase database) {
        Set<String> keys = new HashSet<>();
        // LIMIT 0 returns no rows, so only the column names are fetched.
        try (Cursor cursor = database.getReadableDatabase().rawQuery("SELECT * FROM STATIC_VALUE_TABLE LIMIT 0", null)) {
            for (String name : cursor.getColumnNames()) keys.add(name);
        } catch (Exception ignored) {
            // Returning null rather than an empty set leaves staticKeys unset, so inDatabase tries
            // the read again later.
            return null;
        }
        // The row id is not a setting, so a key named _id is kept in SharedPreferences.
        keys.remove("_id");
        return keys;
    }

    private boolean inDatabase(String key) {
        // Once the store is closed, no key is treated as a database column.
        if (this.database == null) return false;
        synchronized (PrefsStore.class) {
            if (staticKeys == null) staticKeys = readStaticKeys(this.database);
            return staticKeys != null && staticKeys.contains(key);
        }
    }

    public boolean getBoolean(String key) {
        return inDatabase(key) ? this.database.getBoolean(key) : this.prefs.getBoolean(key, false);
    }

    public int getInt(String key) {
        return inDatabase(key) ? this.database.getInt(key) : this.prefs.getInt(key, 0);
    }

    public long getLong(String key) {
        return inDatabase(key) ? this.database.getLong(key) : this.prefs.getLong(key, 0L);
    }

    public float getFloat(String key) {
        return inDatabase(key) ? this.database.getFloat(key) : this.prefs.getFloat(key, 0f);
    }

    public String getString(String key) {
        return inDatabase(key) ? this.database.getString(key) : this.prefs.getString(key, "");
    }

    public void putBoolean(String key, boolean value) {
        if (inDatabase(key)) this.database.saveBoolean(key, value);
        else this.prefs.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        if (inDatabase(key)) this.database.saveInt(key, value);
        else this.prefs.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        if (inDatabase(key)) this.database.saveLong(key, value);
        else this.prefs.edit().putLong(key, value).apply();
    }

    public void putFloat(String key, float value) {
        if (inDatabase(key)) this.database.saveFloat(key, value);
        else this.prefs.edit().putFloat(key, value).apply();
    }

    public void putString(String key, String value) {
        if (inDatabase(key)) this.database.saveString(key, value);
        else this.prefs.edit().putString(key, value).apply();
    }

    /** The saved power modes; the one applied last (KEY_POWER_MODE_ID) is marked selected. */
    public ArrayList<PowerMode> getBatteryItems() {
        if (this.database == null) return new ArrayList<>();
        ArrayList<PowerMode> modes = this.database.getSaveModes();
        // Stored id of the last applied mode. Each mode is marked selected exactly when its id
        // equals this value, so no mode is marked if none matches.
        int current = this.database.getInt("KEY_POWER_MODE_ID");
        for (PowerMode mode : modes) {
            mode.selected = mode.id == current;
        }
        return modes;
    }

    /** The ignore list. */
    public ArrayList<String> getPackages() {
        return new ArrayList<>(this.prefs.getStringSet(KEY_PACKAGES, new HashSet<>()));
    }

    public void addPackage(String packageName) {
        // Copied before adding because SharedPreferences does not allow changes to the set it
        // returns.
        Set<String> packages = new HashSet<>(this.prefs.getStringSet(KEY_PACKAGES, new HashSet<>()));
        packages.add(packageName);
        this.prefs.edit().putStringSet(KEY_PACKAGES, packages).apply();
    }

    public void removePackage(String packageName) {
        Set<String> packages = new HashSet<>(this.prefs.getStringSet(KEY_PACKAGES, new HashSet<>()));
        packages.remove(packageName);
        this.prefs.edit().putStringSet(KEY_PACKAGES, packages).apply();
    }

    public void close() {
        if (this.database != null) {
            this.database.closeDatabase();
            // Nulled so later calls skip the closed database instead of using it.
            this.database = null;
        }
    }
}
