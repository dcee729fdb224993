/*
 * Adds up the code, data and cache bytes of installed system packages and hands the total to a
 * SizeCallback on the main thread. start cancels any unfinished run, resets the total and submits
 * scanInstalledPackages to a thread pool. On API levels above N_MR1, each package is queried
 * synchronously through StorageStatsManager on every storage volume, but only when AppUtils
 * reports usage-stats access. On older levels the hidden getPackageSizeInfo is called by
 * reflection, and an observer adds each result later from another thread. The total is posted
 * either when the loop ends or, on the older path, by the observer for the last package.
 */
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

public class AppCacheSizer {

    /**
     * Shared by every start; once release has shut it down, a further submit is rejected by the
     * executor.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(8);
    /**
     * Bound to the main looper, so reportResult and the listener run on the UI thread whichever
     * thread posts them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SizeCallback listener;
    /**
     * Name of the last system package in scan order; the older-path observer compares each
     * result's package against it, ignoring case, to decide when to report.
     */
    private String lastPackageName;

    /**
     * Future of the running scan, kept so start and cancel can interrupt a run still in progress.
     */
    private Future task = null;
    /**
     * Running sum in bytes. Only start resets it; the scan thread and observer callbacks add to
     * it, and reportResult reads it on the main thread.
     */
    private long totalBytes = 0;

    /**
     * Flag for cancellation/interruption check while scanning
     */
    private boolean cancelled = false;


    /**
     * Start the appCache scan.
     *
     * @param context Context
     */
    private void runScan(Context context) {
        scanInstalledPackages(context);
    }

    /**
     * Can also be called directly, but it neither resets totalBytes nor clears cancelled, so a
     * direct call adds to whatever the previous run left.
     */
    public void scanInstalledPackages(Context context) {
        // Becomes true once the reflective request for the last package has gone through; the
        // end-of-method post is then skipped because that package's observer posts the result.
        boolean awaitObserver = false;

        try {
            onScanStart();
            PackageManager pm = context.getPackageManager();
            List<PackageInfo> packages = pm.getInstalledPackages(0);
            List<PackageInfo> systemApps = new ArrayList<>();
            int SDK_INT = Build.VERSION.SDK_INT;

            for (PackageInfo packageInfo : packages) {
                // Keeps only packages with the FLAG_SYSTEM bit set in their application flags.
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    systemApps.add(packageInfo);
                }
            }

            for (int i = 0; i < systemApps.size(); i++) {

                // Checked once per package, so a cancel takes effect between packages; returning
                // here also skips the final post.
                if (cancelled || Thread.currentThread().isInterrupted()) {
                    return;
                }

                final PackageInfo info = systemApps.get(i);

                if (i == systemApps.size() - 1) {
                    lastPackageName = info.packageName;
                }

                // Above N_MR1 means API 26 or later, where StorageStatsManager is available.
                if (SDK_INT > Build.VERSION_CODES.N_MR1) {
                    final StorageStatsManager ssm = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
                    StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
                    if (storageManager != null) {
                        List<StorageVolume> volumes = storageManager.getStorageVolumes();
                        // Stats are queried for the calling process's own user profile.
                        UserHandle uh = Process.myUserHandle();

                        for (final StorageVolume volume : volumes) {

                            String uuid = volume.getUuid();
                            // UUID.fromString needs the 36-character form. A volume whose UUID has
                            // another length is skipped for this package.
                            if (uuid != null && uuid.length() != 36) {
                                continue;
                            }

                            // A volume without a UUID is queried as StorageManager.UUID_DEFAULT.
                            final UUID id = uuid == null ? StorageManager.UUID_DEFAULT : UUID.fromString(uuid);
                            try {
                                // Without usage-stats access no query is made and the package adds
                                // nothing, so the total can end at 0.
                                if (AppUtils.hasUsageStatsPermission(context) && ssm != null) {

                                    StorageStats stats = ssm.queryStatsForPackage(id, info.packageName, uh);

                                    long cacheSize = stats.getCacheBytes();
                                    long dataSize = stats.getDataBytes();
                                    long apkSize = stats.getAppBytes();

                                    // Adds once per volume that answers; for example cache 1000,
                                    // data 2000 and app 3000 bytes raise the total by 6000.
                                    totalBytes = totalBytes + cacheSize + dataSize + apkSize;
                                }
                            } catch (PackageManager.NameNotFoundException | IOException ignored) {
                            }
                        }

                    }
                } else {
                    try {
                        // If the method can't be found or invoke fails, the exception is swallowed
                        // and the package adds nothing.
                        Method getSize = pm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                        getSize.invoke(pm, info.packageName, new IPackageStatsObserver.Stub() {
                            @Override
                            public void onGetStatsCompleted(PackageStats pStats, boolean success) {
                                try {
                                    long cache = pStats.cacheSize;    // cache
                                    long data = pStats.dataSize;    // userdata
                                    long apk = pStats.codeSize;    // apk file

                                    // Locks the outer instance because these callbacks run off the
                                    // scan thread and may overlap one another.
                                    synchronized (AppCacheSizer.this) {
                                        totalBytes = totalBytes + cache + data + apk;
                                    }


                                    // On the older path, the callback for the last system package
                                    // posts the result to the main thread instead of the post at
                                    // the end of the scan.
                                    if (lastPackageName.equalsIgnoreCase(pStats.packageName)) {
                                        handler.post(AppCacheSizer.this::reportResult);
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        });
                        // Assigned only after invoke returns, so a failed request for the last
                        // package leaves it false and the ordinary post at the end still happens.
                        awaitObserver = i == systemApps.size() - 1;
                    } catch (Exception ignored) {
                    }
                }

            }
        } catch (Exception ignored) {
        }
        // Skipped when the worker was interrupted by cancel or a new start, so a stopped run
        // reports nothing from here.
        if (!awaitObserver && !Thread.currentThread().isInterrupted()) {
            handler.post(this::reportResult);
        }
    }


    public void release() {
        // shutdown refuses new submissions but lets a scan already running finish.
        executor.shutdown();
    }


    /**
     * Start the caching work in a new thread
     *
     * @param context Context.
     */
    public void start(final Context context) {
        if (task != null && !task.isDone()) {
            // cancel(true) interrupts the old worker; because cancelled is cleared just below, the
            // old run stops only through this interrupt.
            task.cancel(true);
        }
        cancelled = false;
        totalBytes = 0;

        // Runs here on the calling thread and again on the worker inside scanInstalledPackages, so
        // an override sees two calls per start.
        onScanStart();

        task = executor.submit(() -> runScan(context));
    }


    protected void reportResult() {
        if (listener != null) {
            // The second argument is always 0.
            listener.onResult(totalBytes, 0);
        }
    }


    protected void onScanStart() {

    }


    public void cancel() {

        // Observer callbacks already requested on the older path don't check this flag, so they
        // still add to the total and may post a result.
        cancelled = true;

        if (task != null && !task.isDone()) {
            task.cancel(true);
        }
    }


    public void setListener(SizeCallback listener) {
        this.listener = listener;
    }



}
