/*
 * Application object that shares three result lists across screens: junk, cache and temp. The junk
 * and cache lists expire together ten minutes after either was last set, while temp items never
 * expire. MultiDex is installed in attachBaseContext, before onCreate runs the AdsApplication
 * startup.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging;

import android.content.Context;

import androidx.multidex.MultiDex;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;

import app.ads.AdsApplication;

public class CleanMAXApp extends AdsApplication {
    private ArrayList junkItems;
    private ArrayList cacheItems;
    private ArrayList tempItems;
    /**
     * 10 × 60 × 1000 = 600000 ms. lastUpdated starts at 0, so until a setter runs, every junk or
     * cache read counts as expired and clears both lists.
     */
    private final long cacheTimeout = 10 * 60 * 1000;
    private long lastUpdated = 0;

    public CleanMAXApp() {
        junkItems = new ArrayList();
        cacheItems = new ArrayList();
        tempItems = new ArrayList();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    public void clearTempItems() {
        if (tempItems != null) {
            tempItems.clear();
        }
    }

    /**
     * Empties the current list objects in place, so a caller still holding one from a getter, or
     * one it passed to a setter, sees it emptied too.
     */
    public void clearCaches() {
        if (cacheItems != null) {
            cacheItems.clear();
        }
        if (junkItems != null) {
            junkItems.clear();
        }
    }

    public ArrayList getTempItems() {
        return tempItems;
    }

    public ArrayList getJunkItems() {
        // Expiry uses one shared timestamp. For example, setJunkItems at time t followed by
        // getCacheItems at t + 11 min clears both lists.
        if (System.currentTimeMillis() - lastUpdated > cacheTimeout) {
            clearCaches();
        }
        return junkItems;
    }

    public ArrayList getCacheItems() {
        if (System.currentTimeMillis() - lastUpdated > cacheTimeout) {
            clearCaches();
        }
        return cacheItems;
    }

    public void clearAllItems() {
        clearCaches();
        clearTempItems();
    }

    public void setTempItems(ArrayList tempItems) {
        this.tempItems = tempItems;
    }

    public void setJunkItems(ArrayList junkItems) {
        lastUpdated = System.currentTimeMillis();
        this.junkItems = junkItems;
    }

    public void setCacheItems(ArrayList cacheItems) {
        lastUpdated = System.currentTimeMillis();
        this.cacheItems = cacheItems;
    }

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lsupercleaner/phonecleaner/batterydoctor/fastcharging/CleanMAXApp;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        super.onCreate();

        // Configure Glide to use a 20MB image cache
        long cacheSizeM = 20L * 1024L * 1024L; // 20MB in bytes
        new GlideBuilder()
                .setMemoryCache(new LruResourceCache(cacheSizeM));
    }
}
