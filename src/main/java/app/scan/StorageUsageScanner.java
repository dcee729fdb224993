/*
 * Estimates reclaimable storage with four concurrent scans, each on its own executor, that add to
 * shared byte counters. PackageSizeTask sums per-package cache through StorageStatsManager or the
 * reflective getPackageSizeInfo. InstalledAppsTask walks each app's external Android/data cache
 * folder, ApkScanTask totals archive files under the external roots, and CacheFileTask totals junk
 * files and known folders there. Workers post to the main looper, where updateTotal recomputes the
 * total, throttles onProgress and calls onComplete once all four done flags are set. start resets
 * every counter and launches the tasks; cancel sets a flag the workers poll through isStopped and
 * interrupts their futures; release also shuts the executors down.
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
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import androidx.appcompat.app.AppCompatActivity;

import app.util.AppConstants;
import app.util.AppUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class StorageUsageScanner {

    private final String tag = "SC_QuickScan";

    /**
     * Used to skip finish callbacks once the activity is finishing or destroyed, as the Context
     * for the package scan, and by AppUtils.isOrphanObbFile.
     */
    private final AppCompatActivity activity;
    private ScanListener listener;

    private PackageSizeTask packageTask;
    private InstalledAppsTask appsTask;
    private ApkScanTask apkTask;
    private CacheFileTask cacheTask;

    private final PackageManager packageManager;

    /**
     * Set by start, which returns at once while it is true; cleared by cancel and by updateTotal
     * when all four scans are done.
     */
    boolean running;
    /**
     * Each done flag is cleared by start and again by its worker, and set on the main thread only
     * by that task's onFinish; onComplete needs all four.
     */
    private boolean packagesDone = false;
    private boolean appsDone = false;
    private boolean apkDone = false;
    private boolean cacheDone = false;
    /**
     * Shared by all four tasks and read through isStopped; set by cancel and by every
     * cancelAndShutdown, and cleared only by start.
     */
    private boolean cancelled = false;

    /**
     * Byte counters added to from worker threads and observer callbacks, and summed in updateTotal
     * on the main thread.
     */
    private double packageBytes = 0;
    private double externalCacheBytes = 0;
    private double apkBytes = 0;
    private double fileBytes = 0;
    private double totalBytes = 0;

    /**
     * Scratch sum for one app's cache folder: measureAppCache resets it, sumDirSize adds to it,
     * and only the apps task touches it.
     */
    private double scanSize;

    public StorageUsageScanner(final AppCompatActivity activity) {
        this.activity = activity;
        this.packageManager = activity.getPackageManager();
    }



    //region cache
        private void updateTotal() {

        // Every caller reaches this through a main-looper post. setListener must be called before
        // start, because the listener is used without a null check.
        totalBytes = packageBytes + externalCacheBytes + apkBytes + fileBytes;

        // Throttles progress to one report per 100 ms. start sets lastUpdate to 0, so the first
        // call always reports; a second call 50 ms later is skipped, and one at 120 ms reports
        // again.
        if (System.currentTimeMillis() - this.lastUpdate > 100) {
            this.lastUpdate = System.currentTimeMillis();
            listener.onProgress(this.totalBytes);
        }

        // Once every task has set its flag, running is cleared so start can begin a new run; any
        // update posted after this calls onComplete again.
        if (packagesDone && appsDone && apkDone && cacheDone) {
            running = false;
            lastUpdate = System.currentTimeMillis();
            listener.onComplete(this.totalBytes);
        }
    }

    /**
     * Time of the last onProgress call, in milliseconds since the epoch.
     */
    private long lastUpdate = 0;

    /**
     * True once the scan was cancelled or this worker was interrupted by a cancel or a new start.
     */
    private boolean isStopped() {
        // Reads the interrupt state of the calling thread, so it only reflects a cancel when
        // called on a worker thread.
        return cancelled || Thread.currentThread().isInterrupted();
    }

    private void scanCacheRoots() {
        // The secondary root may be null; scanCacheDir returns at once in that case.
        scanCacheDir(AppConstants.secondaryStorageRoot);
        scanCacheDir(Environment.getExternalStorageDirectory().toString());
    }

    /**
     * Walks a directory tree and adds to fileBytes the sizes of junk files, the direct children of
     * certain named folders and a nominal size for empty folders. Every counted item posts a
     * progress refresh, and any exception ends the walk of this directory only.
     */
    private void scanCacheDir(String root) {
        try {
            if (root == null) {
                return;
            }

            File rootFile = new File(root);
            // listFiles gives null when the path is not a directory or can't be read, and such a
            // root is skipped.
            if (rootFile.listFiles() == null) {
                return;
            }

            File[] files = rootFile.listFiles();

            if (files == null) {
                return;
            }

            // Counts the empty subdirectories found so far in this directory, for the parent check
            // below.
            int dirEmpty = 0;
            for (File it : files) {
                if (isStopped()) {
                    return;
                }

                if (it == null) {
                    continue;
                }

                if (it.isDirectory()) {
                    // For these named folders only the direct children are counted, each by its
                    // File.length; their contents are not walked further.
                    if (it.getName().endsWith(".face")) {
                        File childRoot = new File(it.toString());
                        File[] childFiles = childRoot.listFiles();
                        if (childFiles != null) {
                            for (File flowDir : childFiles) {
                                if (isStopped()) {
                                    return;
                                }

                                if (flowDir != null) {
                                    fileBytes += flowDir.length();
                                    // Posts a progress refresh only; cacheDone is set later by
                                    // CacheFileTask.onFinish.
                                    CacheFileTask.notifyFinish(cacheTask);
                                }
                            }
                        }
                    } else if (it.getName().equals("im_sdk")) {
                        File childRoot = new File(it.toString());
                        File[] childFiles = childRoot.listFiles();
                        if (childFiles != null) {
                            for (File adVideoCache : childFiles) {
                                if (isStopped()) {
                                    return;
                                }

                                if (adVideoCache != null) {
                                    fileBytes += adVideoCache.length();
                                    CacheFileTask.notifyFinish(cacheTask);
                                }
                            }
                        }
                    } else if (it.getName().equals("UnityAdsVideoCache") || it.getName().equals("UnityAdsCache")) {
                        File childRoot = new File(it.toString());
                        File[] childFiles = childRoot.listFiles();
                        if (childFiles != null) {
                            for (File adVideoCache : childFiles) {
                                if (isStopped()) {
                                    return;
                                }

                                if (adVideoCache != null) {
                                    fileBytes += adVideoCache.length();
                                    CacheFileTask.notifyFinish(cacheTask);
                                }
                            }
                        }
                    } else if (it.getName().equals(".SystemConfig")) {
                        File childRoot = new File(it.toString());
                        File[] childFiles = childRoot.listFiles();
                        if (childFiles != null) {
                            for (File community : childFiles) {
                                if (isStopped()) {
                                    return;
                                }

                                if (community != null) {
                                    fileBytes += community.length();
                                    CacheFileTask.notifyFinish(cacheTask);
                                }
                            }
                        }
                    } else if (it.getName().equals(".EveryplayCache")) {
                        File childRoot = new File(it.toString());
                        File[] childFiles = childRoot.listFiles();
                        if (childFiles != null) {
                            for (File community : childFiles) {
                                if (isStopped()) {
                                    return;
                                }

                                if (community != null) {
                                    fileBytes += community.length();
                                    CacheFileTask.notifyFinish(cacheTask);
                                }
                            }
                        }
                    } else if (it.getName().equals("ShareSDK")) {
                        File childRoot = new File(it.toString());
                        File[] childFiles = childRoot.listFiles();
                        if (childFiles != null) {
                            for (File community : childFiles) {
                                if (isStopped()) {
                                    return;
                                }

                                if (community != null) {
                                    fileBytes += community.length();
                                    CacheFileTask.notifyFinish(cacheTask);
                                }
                            }
                        }
                    } else if (it.listFiles() != null && it.listFiles().length == 0) {
                        // An empty folder counts as 4096 bytes, and when the empty folders seen so
                        // far match the parent's entry count the parent adds 4096 more. For
                        // example, a folder with three empty subfolders adds 4096, 4096, then 4096
                        // plus 4096, 16384 in all.
                        dirEmpty++;
                        fileBytes += 4096;
                        if (it.getParentFile() != null && it.getParentFile().listFiles().length - dirEmpty == 0) {
                            fileBytes += 4096;
                        }
                        CacheFileTask.notifyFinish(cacheTask);
                    } else {
                        // Any other non-empty folder is walked recursively, so the recursion depth
                        // follows the directory nesting.
                        scanCacheDir(it.toString());
                    }
                } else {
                    // Ordinary files count when AppUtils calls them releasable logs, when they
                    // carry a temp or cache extension, when they are .obb files AppUtils finds
                    // orphaned, or when their name starts with a thumbnail prefix in any case.
                    if (AppUtils.isReleasableLogFile(it)) {
                        fileBytes += it.length();
                        CacheFileTask.notifyFinish(cacheTask);
                    } else if (it.getName().endsWith(".tmp") || it.getName().endsWith(".temp") || it.getName().endsWith(".preload")
                            || it.getName().endsWith(".cache") || (it.getName().endsWith(".obb") && AppUtils.isOrphanObbFile(activity, it)) || it.getName().endsWith(".exo")) {
                        fileBytes += it.length();
                        CacheFileTask.notifyFinish(cacheTask);
                    } else if (it.getName().toLowerCase().startsWith(".thumbnails") || it.getName().toLowerCase().startsWith(".thumbdata")) {
                        fileBytes += it.length();
                        CacheFileTask.notifyFinish(cacheTask);
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }
    //endregion

    //region apk
    private void scanApkRoots() {
        scanApkDir(AppConstants.secondaryStorageRoot);
        scanApkDir(Environment.getExternalStorageDirectory().toString());
    }

    /**
     * Recursively adds the lengths of .apk, .xapk, .apks and .aab files to apkBytes; hidden
     * directories are not entered. Unlike the cache walk it has no catch of its own, so an
     * exception ends the whole walk and is caught in scanApks.
     */
    private void scanApkDir(String root) {
        if (root == null) {
            return;
        }

        File rootFile = new File(root);

        if (rootFile.listFiles() == null) {
            return;
        }

        File[] files = rootFile.listFiles();

        if (files == null) {
            return;
        }

        for (File it : files) {
            if (isStopped()) {
                return;
            }

            if (it == null) {
                continue;
            }

            if (it.isDirectory() && !it.isHidden()) {
                scanApkDir(it.toString());
            } else if (it.getName().endsWith(".apk") || it.getName().endsWith(".xapk") || it.getName().endsWith(".apks") || it.getName().endsWith(".aab")) {
                apkBytes += it.length();
                ApkScanTask.notifyFinish(apkTask);
            }
        }
    }
    //endregion

    //region appCache
    private void sumDirSize(String root) {
        if (root == null) {
            return;
        }

        File dir = new File(root);
        if (dir.listFiles() == null) {
            return;
        }

        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }

        for (File it : files) {
            if (isStopped()) {
                return;
            }

            if (it == null) {
                continue;
            }

            if (it.isDirectory()) {
                sumDirSize(it.toString());
            } else {
                scanSize += it.length();
                InstalledAppsTask.notifyFinish(appsTask);
            }
        }
    }

    /**
     * Measures one app's external cache folder; for a package named com.example.app the path is
     * the external storage root followed by /Android/data/com.example.app/cache/.
     */
    private void measureAppCache(String str) {
        scanSize = 0;
        try {
            File tmpFile = new File(Environment.getExternalStorageDirectory().toString() + "/Android/data/" + str + "/cache/");
            if (tmpFile.listFiles() != null) {
                sumDirSize(Environment.getExternalStorageDirectory().toString() + "/Android/data/" + str + "/cache/");
                // The sum is added only if positive and the run wasn't stopped, so a partial sum
                // from an interrupted walk is dropped.
                if (scanSize > 0 && !isStopped()) {
                    externalCacheBytes += scanSize;
                }
            }
        } catch (Exception ignored) {
        }
    }

    //endregion

    public void cancel() {
        // Set first so worker loops and already posted callbacks see it before the futures are
        // interrupted; the executors stay alive for a later start.
        cancelled = true;

        if (packageTask != null) {
            packageTask.cancelPending();
        }

        if (appsTask != null) {
            appsTask.cancelPending();
        }

        if (apkTask != null) {
            apkTask.cancelPending();
        }

        if (cacheTask != null) {
            cacheTask.cancelPending();
        }

        // Cleared here so that start is accepted again after a cancel.
        running = false;
    }

    public void release() {
        // After cancel, each executor is shut down and its task dropped, so a later start builds
        // new tasks. The package task uses shutdownNow, which also interrupts; the others use
        // shutdown.
        cancel();

        if (packageTask != null) {
            packageTask.cancelAndShutdown();
        }
        packageTask = null;

        if (appsTask != null) {
            appsTask.cancelAndShutdown();
        }
        appsTask = null;

        if (apkTask != null) {
            apkTask.cancelAndShutdown();
        }
        apkTask = null;

        if (cacheTask != null) {
            cacheTask.cancelAndShutdown();
        }
        cacheTask = null;
    }

    public void setListener(ScanListener listener) {
        this.listener = listener;
    }

    /**
     * Both methods are called on the main thread with a byte count held as a double.
     */
    public interface ScanListener {
        void onProgress(double total);
        void onComplete(double total);
    }

    public void start() {
        // A second start while a run is active is ignored and does not restart it.
        if (running) {
            return;
        }
        running = true;

        try {
            // Tasks are created on first use and reused by later runs, together with their
            // executors.
            if (packageTask == null) {
                packageTask = new PackageSizeTask();
            }
            if (appsTask == null) {
                appsTask = new InstalledAppsTask();
            }
            if (apkTask == null) {
                apkTask = new ApkScanTask();
            }
            if (cacheTask == null) {
                cacheTask = new CacheFileTask();
            }

            // Cleared before launching so the new workers aren't stopped at once; older workers
            // are stopped by the interrupt each task's start sends.
            cancelled = false;

            packagesDone = false;
            appsDone = false;
            apkDone = false;
            cacheDone = false;
            packageBytes = 0;
            externalCacheBytes = 0;
            apkBytes = 0;
            fileBytes = 0;
            totalBytes = 0;
            // Reset to 0 so the first progress update of the new run is reported immediately.
            lastUpdate = 0;

            // The four scans run concurrently; completion depends only on all four done flags, not
            // on the order they finish in.
            packageTask.start(activity);
            appsTask.start();
            apkTask.start();
            cacheTask.start();
        } catch (Exception ignored) {
        }
    }

    //region Appcache
    public class InstalledAppsTask {

        /**
         * Pool of five threads; start cancels the previous future before submitting, so a new run
         * interrupts the old one.
         */
        private final ExecutorService executor = Executors.newFixedThreadPool(5);
        private final Handler handler = new Handler(Looper.getMainLooper());

        Future task = null;

        protected void onStart() {
        }

        /**
         * Returns without setting appsDone when the activity is going away or the run was
         * cancelled, so onComplete never fires for that run.
         */
        protected void onFinish() {
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            if (cancelled) {
                return;
            }

            try {
                appsDone = true;
                updateTotal();
            } catch (Exception ignored) {
            }
        }

        /**
         * Posts onPosted, a progress refresh only; appsDone is set by onFinish.
         */
        static void notifyFinish(InstalledAppsTask scan) {
            scan.postFinish();
        }

        private void onPosted() {
            if (cancelled) {
                return;
            }
            updateTotal();
        }

        private void postFinish() {
            handler.post(InstalledAppsTask.this::onPosted);
        }

        /**
         * Cancels any pending (or in progress) task.
         */
        public void cancelPending() {
            if (task != null && !task.isDone()) {
                task.cancel(true);
            }
        }

        /**
         * Cancels any pending (or in progress) task and shuts down the
         * internalExecutor.
         */
        public void cancelAndShutdown() {
            // Sets the flag shared by all tasks; shutdown lets a running scan go on until it next
            // checks isStopped.
            cancelled = true;
            executor.shutdown();
        }

        /**
         * Start the caching work in a new thread
         */
        public void start() {
            // Interrupts any previous apps scan before a new one is submitted.
            cancelPending();
            task = executor.submit(InstalledAppsTask.this::scanApps);
        }

        public void scanApps() {
            onStart();
            try {
                appsDone = false;
                // Every installed application is checked; an app without an external cache folder
                // is skipped in measureAppCache.
                List<ApplicationInfo> apps = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
                for (ApplicationInfo info : apps) {
                    if (isStopped()) {
                        return;
                    }
                    measureAppCache(info.packageName);
                }
            } catch (Exception ignored) {
            }
            // Posted even when the scan threw, so the done flag is still set, unless this run was
            // stopped.
            if (!isStopped()) {
                handler.post(InstalledAppsTask.this::onFinish);
            }
        }

    }
    //endregion

    //region packagescache
    public class PackageSizeTask {

        /**
         * Pool of five threads; start interrupts the previous future before submitting a new scan.
         */
        private final ExecutorService executor = Executors.newFixedThreadPool(5);
        private final Handler handler = new Handler(Looper.getMainLooper());

        Future task = null;

        protected void onStart() {

        }

        /**
         * Called on the UI thread after the last package was measured.
         */
        protected void onFinish() {
            // Returns without setting packagesDone when the activity is going away or the run was
            // cancelled, so onComplete then never fires for that run.
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }

            if (cancelled) {
                return;
            }

            try {
                packagesDone = true;
                updateTotal();
            } catch (Exception ignored) {
            }
        }

        /**
         * Sums internal and external cache, returning it only when realApp is true and the sum is
         * positive. For example, cacheSize 4096 and externalCacheSize 8192 give 12288, while
         * realApp false gives 0.
         */
        private long readCacheSize(PackageStats stats, boolean realApp) {
            long cache = stats.cacheSize + stats.externalCacheSize;

            if (realApp && cache > 0) {
                return cache;
            }
            return 0;
        }

        static void notifyFinish(PackageSizeTask scan) {
            scan.postFinish();
        }

        static void notifyUpdate(PackageSizeTask scan) {
            scan.postUpdate();
        }

        private void onUpdate() {
            // Progress refresh posted once per volume query on newer levels and once per observer
            // result on older ones.
            if (cancelled) {
                return;
            }

            updateTotal();
        }

        private void postFinish() {
            handler.post(PackageSizeTask.this::onFinish);
        }

        private void postUpdate() {
            handler.post(PackageSizeTask.this::onUpdate);
        }

        /**
         * Cancels any pending (or in progress) task.
         */
        public void cancelPending() {
            if (task != null && !task.isDone()) {
                task.cancel(true);
            }
        }

        /**
         * Cancels any pending (or in progress) task and shuts down the internal
         * Executor.
         */
        public void cancelAndShutdown() {
            cancelled = true;
            // shutdownNow also interrupts the running worker, which then stops at its next
            // isStopped check.
            executor.shutdownNow();
        }

        /**
         * Start the caching work in a new thread
         *
         * @param context Context.
         */
        public void start(final Context context) {
            cancelPending();
            task = executor.submit(() -> runScan(context));
        }

        /**
         * Start the package size scan.
         *
         * @param context Context
         */
        private void runScan(Context context) {
            scanPackages(context);
        }

        public void scanPackages(final Context context) {
            onStart();
            try {
                packagesDone = false;

                final int SDK_INT = Build.VERSION.SDK_INT;

                PackageManager pm = context.getPackageManager();
                // Covers all installed packages, system or not.
                List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_META_DATA);
                for (int i = 0; i < packages.size(); i++) {

                    if (isStopped()) {
                        return;
                    }

                    final PackageInfo info = packages.get(i);
                    // Marks the final index; on either path this decides which package posts the
                    // finish.
                    final boolean last = i == (packages.size() - 1);

                    if (SDK_INT > Build.VERSION_CODES.N_MR1) {
                        final StorageStatsManager ssm = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
                        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
                        List<StorageVolume> volumes = storageManager.getStorageVolumes();
                        UserHandle uh = Process.myUserHandle();

                        for (final StorageVolume volume : volumes) {

                            String uuid = volume.getUuid();
                            // UUID.fromString needs the 36-character form, so a volume whose UUID
                            // has another length is skipped.
                            if (uuid != null && uuid.length() != 36) {
                                continue;
                            }

                            try {
                                final UUID id = uuid == null ? StorageManager.UUID_DEFAULT : UUID.fromString(uuid);
                                // A progress refresh is posted for every volume tried, even when
                                // no query follows.
                                PackageSizeTask.notifyUpdate(PackageSizeTask.this);
                                // Without usage-stats access nothing is added, but the updates and
                                // the final finish are still posted.
                                if (AppUtils.hasUsageStatsPermission(context)) {
                                    StorageStats stats = ssm.queryStatsForPackage(id, info.packageName, uh);
                                    // Only the cache bytes are counted here; data and app bytes
                                    // are left out.
                                    packageBytes = packageBytes + stats.getCacheBytes();
                                }
                            } catch (Exception ignored) {
                            }
                        }
                        // The last package posts the finish once its volumes are done, even with
                        // no volume or a failed query.
                        if (last && !isStopped()) {
                            PackageSizeTask.notifyFinish(PackageSizeTask.this);
                        }
                    } else {
                        try {
                            Method getSizeInfo = pm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                            // The reflective request returns before its result; the loop moves on
                            // without waiting, and the totals grow as observer callbacks arrive.
                            getSizeInfo.invoke(pm, info.packageName, new IPackageStatsObserver.Stub() {
                                @Override
                                public void onGetStatsCompleted(PackageStats pStats, boolean realApp) {
                                    try {
                                        // Locks the outer instance because observer callbacks may
                                        // run on other threads at the same time.
                                        synchronized (StorageUsageScanner.this) {
                                            packageBytes = packageBytes + readCacheSize(pStats, realApp);
                                        }
                                        PackageSizeTask.notifyUpdate(PackageSizeTask.this);

                                        // If the request for the last package fails, no callback
                                        // comes, no finish is posted and packagesDone stays false
                                        // for this run.
                                        if (last) {
                                            PackageSizeTask.notifyFinish(PackageSizeTask.this);
                                        }
                                    } catch (Exception ignored) {
                                    }
                                }
                            });
                        } catch (Exception ignored) {
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

    }
    //endregion

    //region cache files
    public class CacheFileTask {

        /**
         * Pool of five threads; start interrupts the previous future before submitting a new scan.
         */
        private final ExecutorService executor = Executors.newFixedThreadPool(5);
        private final Handler handler = new Handler(Looper.getMainLooper());

        Future task = null;

        protected void onStart() {

        }

        protected void onFinish() {
            // Returns without setting cacheDone when the activity is going away or the run was
            // cancelled.
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            if (cancelled) {
                return;
            }

            try {
                cacheDone = true;
                updateTotal();
            } catch (Exception ignored) {
            }
        }

        /**
         * Posts onPosted, a progress refresh only; cacheDone is set by onFinish.
         */
        static void notifyFinish(CacheFileTask scan) {
            scan.postFinish();
        }

        private void onPosted() {
            if (cancelled) {
                return;
            }
            updateTotal();
        }

        private void postFinish() {
            handler.post(CacheFileTask.this::onPosted);
        }

        /**
         * Cancels any pending (or in progress) task.
         */
        public void cancelPending() {
            if (task != null && !task.isDone()) {
                task.cancel(true);
            }
        }

        /**
         * Cancels any pending (or in progress) task and shuts down the internalExecutor.
         */
        public void cancelAndShutdown() {
            // Sets the flag shared by all tasks; shutdown lets a running walk continue until it
            // next checks isStopped.
            cancelled = true;
            executor.shutdown();
        }

        /**
         * Start the caching work in a new thread
         */
        public void start() {
            cancelPending();
            task = executor.submit(CacheFileTask.this::scanCache);
        }

        public void scanCache() {
            onStart();
            try {
                // Cleared again on the worker, after start has already cleared it on the calling
                // thread.
                cacheDone = false;

                scanCacheRoots();
            } catch (Exception ignored) {
            }
            // Posted even when the walk threw, so cacheDone can still be set, unless the run was
            // stopped.
            if (!isStopped()) {
                handler.post(CacheFileTask.this::onFinish);
            }
        }

    }
    //endregion

    //region apk
    public class ApkScanTask {

        /**
         * Pool of five threads; start interrupts the previous future before submitting a new scan.
         */
        private final ExecutorService executor = Executors.newFixedThreadPool(5);
        private final Handler handler = new Handler(Looper.getMainLooper());

        Future task = null;

        protected void onStart() {

        }

        protected void onFinish() {
            // Returns without setting apkDone when the activity is going away or the run was
            // cancelled.
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            if (cancelled) {
                return;
            }

            try {
                apkDone = true;
                updateTotal();
            } catch (Exception ignored) {
            }
        }

        /**
         * Posts onPosted, a progress refresh only; apkDone is set by onFinish.
         */
        static void notifyFinish(ApkScanTask scan) {
            scan.postFinish();
        }

        private void onPosted() {
            if (cancelled) {
                return;
            }
            updateTotal();
        }

        private void postFinish() {
            handler.post(ApkScanTask.this::onPosted);
        }

        /**
         * Cancels any pending (or in progress) task.
         */
        public void cancelPending() {
            if (task != null && !task.isDone()) {
                task.cancel(true);
            }
        }

        /**
         * Cancels any pending (or in progress) task and shuts down the internalExecutor.
         */
        public void cancelAndShutdown() {
            // Sets the flag shared by all tasks; shutdown lets a running walk continue until it
            // next checks isStopped.
            cancelled = true;
            executor.shutdown();
        }

        /**
         * Start the caching work in a new thread
         */
        public void start() {
            cancelPending();
            task = executor.submit(ApkScanTask.this::scanApks);
        }

        public void scanApks() {
            onStart();
            try {
                apkDone = false;

                // Exceptions from the archive walk land in the catch below and end the walk early.
                scanApkRoots();
            } catch (Exception ignored) {
            }
            // Posted even after an exception, so apkDone can still be set, unless the run was
            // stopped.
            if (!isStopped()) {
                handler.post(ApkScanTask.this::onFinish);
            }
        }

    }
    //endregion
}
