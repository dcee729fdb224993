package app.lockdb;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

import app.junk.model.JunkItem;

/**
 * The packages the user locked in the app lock. Kept in SharedPreferences (cached by the system
 * per process), so an instance is cheap to create.
 */
public class LockedAppDatabase {
    private static final String PREFS = "locked_apps";
    private static final String KEY_PACKAGES = "packages";

    private final SharedPreferences prefs;
    private Set<String> packages;

    public LockedAppDatabase(Context context) {
        this.prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        reload();
    }

    /** Reads the stored set again (another instance may have changed it). */
    public void reload() {
        this.packages = new HashSet<>(this.prefs.getStringSet(KEY_PACKAGES, new HashSet<>()));
    }

    public boolean isLocked(String packageName) {
        return packageName != null && this.packages.contains(packageName);
    }

    /** Locks the item's package (JunkItem.path holds the package name). */
    public void lockApp(JunkItem item) {
        this.packages.add(item.getPath());
        save();
    }

    public void unlockApp(JunkItem item) {
        this.packages.remove(item.getPath());
        save();
    }

    private void save() {
        this.prefs.edit().putStringSet(KEY_PACKAGES, new HashSet<>(this.packages)).commit();
    }
}
