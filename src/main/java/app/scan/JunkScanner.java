/*
 * Adds up three kinds of storage use in parallel and reports the sum once. The three kinds are
 * files in each installed app's cache folder under Android/data, installer files ending .apk,
 * .xapk, .apks or .aab, and temp, log, cache, thumbnail, orphan .obb, empty-folder and
 * fixed-name-folder files on two storage roots. Each category has its own task, whose walk adds
 * into a volatile sum, posts a progress check per counted item, and finally sets a done flag in
 * onFinished(). When all three flags are set, reportTotal() clears running and calls the
 * SizeListener. Each start() takes a new runId, which every walk records in a thread-local, so
 * walks and completion posts from an older or cancelled run stop or are ignored.
 */
package app.scan;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import app.util.AppConstants;
import app.util.AppUtils;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class JunkScanner {

    private final String tag = "SC_DailyScan";
    private SizeListener listener;
    private final PackageManager packageManager;
    // cache scanner
    private AppCacheTask cacheTask;
    /**
     * Guards start(). It is set when a run begins and cleared by reportTotal() after all three
     * walks end, or by cancelAll().
     */
    boolean running;
    /**
     * Scratch sum for the one package being measured; measurePackageCache() zeroes it per package,
     * and only the cache walk writes it.
     */
    private double cacheSize;
    /**
     * Done flags for the three walks. Each is set on the main thread by its task's onFinished()
     * and cleared by start().
     */
    private volatile boolean appsScanned = false;
    private volatile boolean apkScanned = false;
    private volatile boolean mediaScanned = false;
    private volatile boolean cancelled = false;
    /**
     * Each category sum is written by its own walk thread and read by reportTotal() on the main
     * thread.
     */
    private volatile double cacheBytes = 0;
    // Number of the current start(); each walk keeps the number it began with.
    private volatile int runId = 0;
    /**
     * Set by the three compute methods when a walk begins; on a thread where it was never set,
     * stopped() looks only at cancelled.
     */
    private final ThreadLocal<Integer> walkRunId = new ThreadLocal<>();
    // apk scanner
    private ApkTask apkTask;
    private volatile double apkBytes = 0;
    // media scanner
    private MediaCacheTask mediaTask;
    private volatile double mediaBytes = 0;
    // total
    private double totalBytes = 0;
    private Context context;

    public JunkScanner(Context context) {
        this.context = context;
        packageManager = context.getPackageManager();
    }

    /* ------------------------------------------------------------------ */
    /*  Total reporting                                                    */
    /* ------------------------------------------------------------------ */

    private boolean stopped() {
        // Example: a walk that began with runId 3 stops at its next check once a later start() has
        // made runId 4, even though cancelled is false again.
        Integer id = walkRunId.get();
        return cancelled || (id != null && id != runId);
    }

    private void reportTotal() {
        // Runs on the main thread, from every progress post and every onFinished().
        if (cancelled) return;
        // Recomputed on each call, so totalBytes follows progress, although the listener only gets
        // the final figure.
        totalBytes = cacheBytes + apkBytes + mediaBytes;
        // running is cleared before the call, so start() may be called from inside the listener.
        // The listener is not null-checked and must be set before the last walk ends.
        if (appsScanned && apkScanned && mediaScanned) {
            running = false;
            listener.onSizeCalculated(totalBytes);
        }
    }

    /* ------------------------------------------------------------------ */
    /*  Media scan : inner helpers                                         */
    /* ------------------------------------------------------------------ */

    private void scanMediaCache() {
        // The secondary root goes first, then the external storage root; a null secondary root is
        // skipped.
        measureMediaDir(AppConstants.secondaryStorageRoot);
        measureMediaDir(Environment.getExternalStorageDirectory().toString());
    }

    private void measureMediaDir(String path) {
        if (path == null) return;
        // Any exception in the loop is caught at the end and stops only this directory, keeping
        // what was already added; the parent's loop goes on.
        try {
            File dir = new File(path);
            if (dir.listFiles() == null) return;
            File[] files = dir.listFiles();
            if (files == null) return;
            int emptyDirCount = 0;
            for (File child : files) {
                if (stopped()) return;
                if (child == null) continue;

                // Unlike the installer walk, this walk also enters hidden directories.
                if (child.isDirectory()) {
                    // For these folder names (a .face suffix or one of several exact names), only
                    // direct children are summed, without descending; a child directory adds
                    // File.length() of its own entry.
                    if (child.getName().endsWith(".face")) {
                        File[] faceFiles = new File(child.toString()).listFiles();
                        if (faceFiles != null) {
                            for (File f : faceFiles) {
                                if (stopped()) return;
                                if (f != null) {
                                    mediaBytes += f.length();
                                    MediaCacheTask.notifyUpdate(mediaTask);
                                }
                            }
                        }
                    } else if (child.getName().equals("im_sdk")) {
                        File[] imFiles = new File(child.toString()).listFiles();
                        if (imFiles != null) {
                            for (File f : imFiles) {
                                if (stopped()) return;
                                if (f != null) {
                                    mediaBytes += f.length();
                                    MediaCacheTask.notifyUpdate(mediaTask);
                                }
                            }
                        }
                    } else if (child.getName().equals("UnityAdsVideoCache")
                            || child.getName().equals("UnityAdsCache")) {
                        File[] unityFiles = new File(child.toString()).listFiles();
                        if (unityFiles != null) {
                            for (File f : unityFiles) {
                                if (stopped()) return;
                                if (f != null) {
                                    mediaBytes += f.length();
                                    MediaCacheTask.notifyUpdate(mediaTask);
                                }
                            }
                        }
                    } else if (child.getName().equals(".SystemConfig")) {
                        File[] sysFiles = new File(child.toString()).listFiles();
                        if (sysFiles != null) {
                            for (File f : sysFiles) {
                                if (stopped()) return;
                                if (f != null) {
                                    mediaBytes += f.length();
                                    MediaCacheTask.notifyUpdate(mediaTask);
                                }
                            }
                        }
                    } else if (child.getName().equals(".EveryplayCache")) {
                        File[] epFiles = new File(child.toString()).listFiles();
                        if (epFiles != null) {
                            for (File f : epFiles) {
                                if (stopped()) return;
                                if (f != null) {
                                    mediaBytes += f.length();
                                    MediaCacheTask.notifyUpdate(mediaTask);
                                }
                            }
                        }
                    } else if (child.getName().equals("ShareSDK")) {
                        File[] ssFiles = new File(child.toString()).listFiles();
                        if (ssFiles != null) {
                            for (File f : ssFiles) {
                                if (stopped()) return;
                                if (f != null) {
                                    mediaBytes += f.length();
                                    MediaCacheTask.notifyUpdate(mediaTask);
                                }
                            }
                        }
                    } else if (child.listFiles() != null && child.listFiles().length == 0) {
                        emptyDirCount++;
                        // Each empty folder counts as 4096 bytes, and when the parent's entry
                        // count minus the empty folders seen so far reaches zero, the parent adds
                        // 4096 more. Example: a folder holding just two empty folders adds 4096,
                        // then 8192, for 12288 in all.
                        mediaBytes += 4096;
                        if (child.getParentFile() != null) {
                            int parentAllDirs = child.getParentFile().listFiles().length;
                            if (parentAllDirs - emptyDirCount == 0) {
                                mediaBytes += 4096;
                            }
                        }
                        MediaCacheTask.notifyUpdate(mediaTask);
                    } else {
                        measureMediaDir(child.toString());
                    }
                } else {
                    // Files are picked by AppUtils checks and by name. The suffix tests are
                    // case-sensitive, while the thumbnail prefix test lower-cases the name first.
                    if (AppUtils.isReleasableLogFile(child)) {
                        mediaBytes += child.length();
                        MediaCacheTask.notifyUpdate(mediaTask);
                    } else if (child.getName().endsWith(".tmp")
                            || child.getName().endsWith(".temp")
                            || child.getName().endsWith(".preload")
                            || child.getName().endsWith(".cache")
                            || (child.getName().endsWith(".obb") && AppUtils.isOrphanObbFile(context, child))
                            || (child.getName().endsWith(".exo"))) {
                        mediaBytes += child.length();
                        MediaCacheTask.notifyUpdate(mediaTask);
                    } else if (child.getName().toLowerCase().startsWith(".thumbnails")
                            || child.getName().toLowerCase().startsWith(".thumbdata")) {
                        mediaBytes += child.length();
                        MediaCacheTask.notifyUpdate(mediaTask);
                    }
                }
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /* ------------------------------------------------------------------ */
    /*  APK scan : inner helpers                                           */
    /* ------------------------------------------------------------------ */

    private void scanApkFiles() {
        scanApkDir(AppConstants.secondaryStorageRoot);
        scanApkDir(Environment.getExternalStorageDirectory().toString());
    }

    private void scanApkDir(String path) {
        if (path == null) return;
        File dir = new File(path);
        if (dir.listFiles() == null) return;
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File child : files) {
            if (stopped()) return;
            if (child == null) continue;
            // Hidden directories are skipped. Like plain files, they count only if the name ends
            // in one of the four case-sensitive suffixes.
            if (child.isDirectory() && !child.isHidden()) {
                scanApkDir(child.toString());
            } else if (child.getName().endsWith(".apk")
                    || child.getName().endsWith(".xapk")
                    || child.getName().endsWith(".apks")
                    || child.getName().endsWith(".aab")) {
                apkBytes += child.length();
                ApkTask.notifyUpdate(apkTask);
            }
        }
    }

    /* ------------------------------------------------------------------ */
    /*  Cache scan : inner helpers                                         */
    /* ------------------------------------------------------------------ */

    private void measureDir(String path) {
        // Sums every file below path into cacheSize, hidden folders included, and posts one
        // progress check per file. Exceptions are not caught here but in measurePackageCache().
        if (path == null) return;
        File dir = new File(path);
        if (dir.listFiles() == null) return;
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File child : files) {
            if (stopped()) return;
            if (child == null) continue;
            if (child.isDirectory()) {
                measureDir(child.toString());
            } else {
                cacheSize += child.length();
                AppCacheTask.notifyUpdate(cacheTask);
            }
        }
    }

    private void measurePackageCache(String packageName) {
        // Zeroed per package, so cacheSize holds one package's total; a cache folder that cannot
        // be listed adds nothing.
        cacheSize = 0;
        try {
            File cacheFile = new File(
                    Environment.getExternalStorageDirectory().toString()
                            + "/Android/data/" + packageName + "/cache/");
            if (cacheFile.listFiles() != null) {
                measureDir(Environment.getExternalStorageDirectory().toString()
                        + "/Android/data/" + packageName + "/cache/");
                // A package's sum joins cacheBytes only if it is positive and the walk was not
                // stopped, so a cancelled or superseded run never adds a half-measured package.
                if (cacheSize > 0 && !stopped()) {
                    cacheBytes += cacheSize;
                }
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /* ------------------------------------------------------------------ */
    /*  Inner classes                                                      */
    /* ------------------------------------------------------------------ */

    public class AppCacheTask {
        /**
         * Each task owns a five-thread pool and submits one job per run. Once release() shuts the
         * pool down, the task cannot run again; the outer release() drops it so that start() makes
         * a new one.
         */
        private final ExecutorService executor = Executors.newFixedThreadPool(5);
        private final Handler handler = new Handler(Looper.getMainLooper());
        /**
         * Kept so cancelTask() can interrupt the job; the walk loops check stopped(), not the
         * interrupt flag.
         */
        Future future = null;

        static void notifyUpdate(AppCacheTask obj) {
            // Every counted file queues one checkFinished() on the main thread, which re-runs
            // reportTotal().
            obj.postFinish();
        }

        private void checkFinished() {
            if (cancelled) return;
            reportTotal();
        }

        private void postFinish() {
            handler.post(() -> checkFinished());
        }

        public AppCacheTask() {
        }

        public void cancelTask() {
            if (future != null && !future.isDone()) {
                future.cancel(true);
            }
        }

        public void release() {
            // Sets the outer cancelled flag, which also stops the other two tasks' walks.
            cancelled = true;
            executor.shutdown();
        }

        public void start() {
            cancelTask();
            future = executor.submit(this::computeCache);
        }

        protected void onStart() {
        }

        protected void onFinished() {
            try {
                appsScanned = true;
                reportTotal();
            } catch (Exception e) {
                // ignore
            }
        }

        public void computeCache() {
            // runId is read once, so the thread-local and the completion post both carry the
            // number this walk began under.
            final int id = runId;
            walkRunId.set(id);
            onStart();
            try {
                appsScanned = false;
                // Every installed application is listed and its external cache folder measured in
                // turn; the loop ends at the first check after a stop.
                List<ApplicationInfo> apps = packageManager.getInstalledApplications(
                        PackageManager.GET_META_DATA);
                for (ApplicationInfo info : apps) {
                    if (stopped()) break;
                    measurePackageCache(info.packageName);
                }
            } catch (Exception e) {
                // ignore
            }
            // The run number is checked again on the main thread: if a newer start() came in the
            // meantime, this walk neither sets appsScanned nor triggers a report. The post also
            // happens after an exception, so a failed walk still counts as finished.
            handler.post(() -> { if (id == runId) onFinished(); });
        }
    }

    public class ApkTask {
        private final ExecutorService executor = Executors.newFixedThreadPool(5);
        private final Handler handler = new Handler(Looper.getMainLooper());
        Future future = null;

        static void notifyUpdate(ApkTask obj) {
            obj.postFinish();
        }

        private void checkFinished() {
            if (cancelled) return;
            reportTotal();
        }

        private void postFinish() {
            handler.post(() -> checkFinished());
        }

        public ApkTask() {
        }

        public void cancelTask() {
            if (future != null && !future.isDone()) {
                future.cancel(true);
            }
        }

        public void release() {
            cancelled = true;
            executor.shutdown();
        }

        public void start() {
            cancelTask();
            future = executor.submit(this::computeApkSize);
        }

        protected void onStart() {
        }

        protected void onFinished() {
            try {
                // Marks the installer walk done; the report still waits for the other two flags.
                apkScanned = true;
                reportTotal();
            } catch (Exception e) {
                // ignore
            }
        }

        public void computeApkSize() {
            final int id = runId;
            walkRunId.set(id);
            onStart();
            try {
                apkScanned = false;
                scanApkFiles();
            } catch (Exception e) {
                // ignore
            }
            handler.post(() -> { if (id == runId) onFinished(); });
        }
    }

    public class MediaCacheTask {
        private final ExecutorService executor = Executors.newFixedThreadPool(5);
        private final Handler handler = new Handler(Looper.getMainLooper());
        Future future = null;

        static void notifyUpdate(MediaCacheTask obj) {
            obj.postFinish();
        }

        private void checkFinished() {
            if (cancelled) return;
            reportTotal();
        }

        private void postFinish() {
            handler.post(() -> checkFinished());
        }

        public MediaCacheTask() {
        }

        public void cancelTask() {
            if (future != null && !future.isDone()) {
                future.cancel(true);
            }
        }

        public void release() {
            cancelled = true;
            executor.shutdown();
        }

        public void start() {
            cancelTask();
            future = executor.submit(this::computeMediaSize);
        }

        protected void onStart() {
        }

        protected void onFinished() {
            try {
                // Marks the media walk done; if the other two flags are already set, this triggers
                // the report.
                mediaScanned = true;
                reportTotal();
            } catch (Exception e) {
                // ignore
            }
        }

        public void computeMediaSize() {
            final int id = runId;
            walkRunId.set(id);
            onStart();
            try {
                mediaScanned = false;
                scanMediaCache();
            } catch (Exception e) {
                // ignore
            }
            handler.post(() -> { if (id == runId) onFinished(); });
        }
    }

    /* ------------------------------------------------------------------ */
    /*  Public API                                                         */
    /* ------------------------------------------------------------------ */

    public void cancelAll() {
        // Stops every walk through stopped() and interrupts the jobs, after which queued progress
        // checks return early. Clearing running lets start() begin a new run at once.
        cancelled = true;
        if (cacheTask != null) {
            cacheTask.cancelTask();
        }
        if (apkTask != null) {
            apkTask.cancelTask();
        }
        if (mediaTask != null) {
            mediaTask.cancelTask();
        }
        running = false;
    }

    public void release() {
        // Cancels first, then shuts each pool down and drops the task, so the next start() builds
        // fresh tasks and pools.
        cancelAll();
        if (cacheTask != null) cacheTask.release();
        cacheTask = null;
        if (apkTask != null) apkTask.release();
        apkTask = null;
        if (mediaTask != null) mediaTask.release();
        mediaTask = null;
    }

    public void setListener(SizeListener listener) {
        this.listener = listener;
    }

    public void start() {
        if (!running) {
            running = true;
            try {
                if (cacheTask == null) {
                    cacheTask = new AppCacheTask();
                }
                if (apkTask == null) {
                    apkTask = new ApkTask();
                }
                if (mediaTask == null) {
                    mediaTask = new MediaCacheTask();
                }
                // runId is bumped before cancelled is cleared, so a walk left over from a
                // cancelled run never sees cancelled as false while its own id is still current.
                runId++;
                cancelled = false;
                appsScanned = false;
                apkScanned = false;
                mediaScanned = false;
                cacheBytes = 0;
                apkBytes = 0;
                mediaBytes = 0;
                totalBytes = 0;
                // The three walks run in parallel on separate pools, and the listener hears from
                // this run once the last of them is done.
                cacheTask.start();
                apkTask.start();
                mediaTask.start();
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * Receives the summed cache, installer and media bytes on the main thread.
     */
    public interface SizeListener {
        void onSizeCalculated(double totalCacheBytes);
    }
}
