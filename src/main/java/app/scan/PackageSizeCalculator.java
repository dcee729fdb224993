package app.scan;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import app.util.AppUtils;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Calculates and aggregates sizes of installed user packages.
 * Uses modern APIs on Android O+ and reflection fallback for lower versions.
 */
public class PackageSizeCalculator {

    /**
     * Each start call submits a single task to this pool.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(10);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SizeCallback callback;
    private Future task = null;
    private String lastPackage;
    /**
     * Every path that adds sizes writes here, including the observer callbacks; start resets it to
     * zero.
     */
    private long totalSize = 0L;
    private boolean cancelled = false;
    private volatile int runId = 0;

    /**
     * Computes total size for all user packages (APK + data + cache).
     */
    public void computeSizes(Context context) {
        final int run = runId;
        boolean awaitObserver = false;

        // Any exception while listing or measuring ends the loop early, and the result posted
        // below holds only what was summed so far.
        try {
            onStart();
            PackageManager packageManager = context.getPackageManager();
            List<PackageInfo> packages = packageManager.getInstalledPackages(0);
            List<PackageInfo> userPackages = new ArrayList<>();

            /*
              Filter out system apps, only user packages considered.
             */
            for (PackageInfo pInfo : packages) {

                // A clear FLAG_SYSTEM bit marks a user package; every package with the bit set is
                // left out.
                if ((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    userPackages.add(pInfo);
                }
            }

            for (int i = 0; i < userPackages.size(); i++) {

                // This is checked once per package. Returning here also skips the final post, so a
                // cancelled run never reaches notifyListener.
                if (cancelled || run != runId) {
                    return; // Stop processing if cancelled
                }
                PackageInfo packageInfo = userPackages.get(i);

                /* Track last package to trigger callback when done. */
                if (i == userPackages.size() - 1) {
                    // Only the final package's name is stored, and the reflection observer
                    // compares against it. With no user packages it keeps its earlier value.
                    lastPackage = packageInfo.packageName;
                }

                // Greater than N_MR1 means API level 26 or higher.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                    // Use modern API (StorageStatsManager) on Android 8.0+
                    StorageStatsManager mStorageStatsManager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
                    StorageManager mStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);

                    if (mStorageManager != null) {
                        /* Query storage statistics for each volume. */
                        List<StorageVolume> volumeList = mStorageManager.getStorageVolumes();
                        // Stats are queried only for the calling process's own user.
                        UserHandle uh = Process.myUserHandle();

                        for (StorageVolume storageVolume : volumeList) {

                            String volumeUuid = storageVolume.getUuid();
                            // A null UUID denotes the primary volume and becomes UUID_DEFAULT
                            // below. 36 is the length of a canonical UUID string, 32 hex digits in
                            // groups of 8-4-4-4-12 plus four hyphens, so only strings of that
                            // shape reach UUID.fromString.
                            if (volumeUuid == null || volumeUuid.length() == 36) {
                                UUID volumeUUID = volumeUuid == null ? StorageManager.UUID_DEFAULT : UUID.fromString(volumeUuid);

                                try {
                                    // If this check fails or the manager is null, this volume adds
                                    // nothing and no error is reported.
                                    if (AppUtils.hasUsageStatsPermission(context) && mStorageStatsManager != null) {
                                        StorageStats storageStats = mStorageStatsManager.queryStatsForPackage(volumeUUID, packageInfo.packageName, uh);
                                        long cacheSize = storageStats.getCacheBytes();
                                        long dataSize = storageStats.getDataBytes();
                                        long appSize = storageStats.getAppBytes();
                                        // App, data and cache bytes are added once per volume, so
                                        // a package found on two volumes is counted on each.
                                        synchronized (this) {
                                            if (run == runId) {
                                                totalSize += (cacheSize + dataSize + appSize);
                                            }
                                        }
                                    }
                                } catch (PackageManager.NameNotFoundException | IOException ignored) {

                                }

                            } else {
                                // A non-standard volume is not queried for this package.
                                continue; // Non-standard volume UUID, skip this volume
                            }
                        }

                    }
                } else {
                    // Any reflection failure skips this package and leaves the total unchanged.
                    try {
                        // Fallback reflection API for lower versions
                        Method method = packageManager.getClass().getMethod(
                                "getPackageSizeInfo",
                                String.class,
                                IPackageStatsObserver.class
                        );

                        // The observer is called later and off this thread, so its addition to
                        // totalSize can land after this loop; the last package's observer posts
                        // the result.
                        method.invoke(packageManager, packageInfo.packageName, new IPackageStatsObserver.Stub() {

                            @Override
                            public void onGetStatsCompleted(PackageStats packageStats, boolean succeeded) {
                                try {

                                    long appSize = packageStats.codeSize;
                                    long dataSize = packageStats.dataSize;
                                    long cacheSize = packageStats.cacheSize;
                                    synchronized (PackageSizeCalculator.this) {
                                        if (run == runId) {
                                            totalSize += (cacheSize + dataSize + appSize);
                                        }
                                    }

                                    /*
                                      Once last package processed, notify callback.
                                     */
                                    if (run == runId && lastPackage.equalsIgnoreCase(packageStats.packageName) && (callback != null)) {
                                        // The result is posted to the main thread.
                                        // A null lastPackage throws here and is swallowed by the
                                        // catch.
                                        handler.post(PackageSizeCalculator.this::notifyListener);
                                    }
                                } catch (Exception ignored) {

                                }
                            }
                        });
                        awaitObserver = i == userPackages.size() - 1;
                    } catch (Exception ignored) {
                        //Reflection fallback failed
                    }
                }
            }
        } catch (Exception ignored) {
        }
        // Posted to the main looper so the callback runs on the UI thread, reading totalSize as it
        // stands at that moment.
        if (!awaitObserver) {
            handler.post(this::notifyListener);
        }
    }

    public void shutdownExecutor() {
        executor.shutdown();
    }

    public void start(final Context context) {
        // The flag and the total are both reset before submitting, so a run after cancel starts
        // from zero.
        cancelled = false;
        /* Reset total size for fresh calculation. */
        synchronized (this) {
            runId++;
            totalSize = 0L;
        }
        // The Future is kept so cancel can interrupt it.
        task = executor.submit(() -> calculate(context));
    }

    /* Executes size calculation task. */
    private void calculate(Context context) {
        computeSizes(context);
    }

    /* Notifies UI with final size result. */
    protected void notifyListener() {
        // itemCount is always 0 here; only the size is tracked.
        if (callback != null) {
            long size;
            synchronized (this) {
                size = totalSize;
            }
            callback.onResult(size, 0);
        }
    }

    /* Callback method executed before starting package size computation. */
    protected void onStart() {

    }

    /* Public Cancel method to stop ongoing size task */
    public void cancel() {

        cancelled = true;
        // cancel(true) interrupts the thread, but computeSizes reads only the cancelled flag, and
        // only between packages.
        if (task != null && !task.isDone()) {
            task.cancel(true);
        }
    }

    public void setCallback(SizeCallback callback) {
        this.callback = callback;
    }
}
