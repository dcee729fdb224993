/*
 * Scans device storage for reclaimable space in six categories at once: per-app cache reported by
 * the system, files under each app's Android/data cache folder, package archives, fixed-name SDK
 * cache folders with loose temp, log, thumbnail and empty-folder entries, Download folders, and
 * large files. Each inner task runs one scan job on its own executor and adds FileItem entries and
 * byte totals to fields of the outer instance. Each task also posts text updates and a finish
 * handler to the main looper. Every finish handler except the Download and large-file ones stores
 * a combined junk total. The finish handlers set per-category done flags, and computeTotals hands
 * all lists and totals to the listener once all six are set. cancelAllTasks and destroy stop the
 * scans through one shared volatile flag that every scan loop checks.
 */
package app.junk.scan;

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
import android.os.SystemClock;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.bellafen.BatteryDatabase;
import app.util.AppUtils;
import app.util.ItemSizeComparator;
import app.util.SizeFormatter;

import model.FileItem;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;
import mirilio.phonecleaner.batterydoctor.fastcharging.clean.CacheScanViews;
import mirilio.phonecleaner.batterydoctor.fastcharging.view.CircularLoadingView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class JunkScanner {
    private static final String TAG = "SC_ScanJunkFiles";
    /**
     * Source of the package manager, system services and views, and of the finishing or destroyed
     * checks that each finish handler makes before touching views.
     */
    private final AppCompatActivity activity;

    // ========= Helper classes =========
    public class PackageSizeTask {
        /**
         * Future of the last submitted scan. startTask cancels it if it is still running before
         * submitting a new one. This task measures per-app cache through platform storage APIs
         * rather than by walking files.
         */
        Future future = null;
        /**
         * Six-thread pool, but each startTask submits only a single scan job to it.
         */
        private final ExecutorService executor = Executors.newFixedThreadPool(6);
        /**
         * Main-looper handler. All view changes from this task go through it, because the scan
         * itself runs on an executor thread.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());

        public PackageSizeTask() {}

        protected void onPrepare() {}

        /**
         * Runs on the executor thread. It lists installed apps and sizes a latch to their count,
         * so the thread can wait for every per-app result before posting the last text update and
         * the result. On API 26 and later it queries StorageStatsManager synchronously per volume
         * and app. Earlier platforms call getPackageSizeInfo per app, with an observer that
         * receives the stats later.
         */
        private void scanPackageSizes() {
            onPrepare();
            try {
                // Cleared so that computeTotals cannot report the whole scan as complete while
                // this category is still being measured.
                packageDone = false;
                // Hidden PackageManager method looked up by reflection. When it is absent the
                // field stays null; it is only invoked on the pre-API-26 branch.
                try { packageSizeMethod = activity.getPackageManager().getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class); } catch (NoSuchMethodException ignored) { }
                List<ApplicationInfo> applicationInfoList = activity.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
                // One count per installed app. The await below blocks until every count has been
                // taken.
                CountDownLatch latch = new CountDownLatch(applicationInfoList.size());
                try {
                    // SDK_INT greater than N_MR1 (API 25) means API 26 or later, where
                    // StorageStatsManager is available.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                        StorageStatsManager storageStatsManager = (StorageStatsManager) activity.getSystemService(Context.STORAGE_STATS_SERVICE);
                        StorageManager storageManager = (StorageManager) activity.getSystemService(Context.STORAGE_SERVICE);
                        if (storageStatsManager == null || storageManager == null) return;
                        List<StorageVolume> volumeList = storageManager.getStorageVolumes();
                        UserHandle user = Process.myUserHandle();
                        for (StorageVolume volume : volumeList) {
                            // Even on cancellation the result is posted, so showResult still marks
                            // this category done and shows whatever was gathered so far.
                            if (isCancelled) { notifyResultReady(PackageSizeTask.this); return; }
                            String uuidStr = volume.getUuid();
                            // UUID.fromString needs the 36-character form; a volume whose UUID has
                            // another length is skipped. The primary volume reports a null UUID and
                            // maps to StorageManager.UUID_DEFAULT.
                            if (uuidStr != null && uuidStr.length() != 36) continue;
                            UUID appStorageUuid = uuidStr == null ? StorageManager.UUID_DEFAULT : UUID.fromString(uuidStr);
                            for (ApplicationInfo info : applicationInfoList) {
                                if (isCancelled) { notifyResultReady(PackageSizeTask.this); return; }
                                try {
                                    // Cache bytes are read only when AppUtils reports usage-stats
                                    // access. Without that access each app contributes 0 bytes but
                                    // still gets a FileItem below, with size 0.
                                    long cache = (AppUtils.hasUsageStatsPermission(activity)) ? storageStatsManager.queryStatsForPackage(appStorageUuid, info.packageName, user).getCacheBytes() : 0;
                                    // Running total that the posted text updates read on the main
                                    // thread.
                                    packageCacheSize += cache;
                                    // Posts a text refresh after every app. The refresh itself
                                    // drops calls that arrive within 50 ms of the previous one.
                                    notifySizeUpdate(PackageSizeTask.this);
                                    try {
                                        PackageManager pm = activity.getPackageManager();
                                        // Looks up ApplicationInfo again to get the display label.
                                        // If the package can no longer be found, only the list
                                        // entry is skipped; its cache bytes have already been
                                        // added.
                                        ApplicationInfo ai = pm.getApplicationInfo(info.packageName, PackageManager.GET_META_DATA);
                                        FileItem item = new FileItem();
                                        item.packageName = info.packageName;
                                        item.name = pm.getApplicationLabel(ai).toString();
                                        item.checked = true;
                                        item.size = cache;
                                        item.icon = AppUtils.getAppIcon(activity, info.packageName);
                                        appItems.add(item);
                                    } catch (PackageManager.NameNotFoundException ignored) { }
                                    // Counted once per app and volume. With more than one volume,
                                    // the latch can reach zero before the last volume is done;
                                    // countDown at zero has no effect.
                                    synchronized (latch) { latch.countDown(); }
                                } catch (PackageManager.NameNotFoundException | IOException ignored) { }
                            }
                        }
                        // Sizes are read synchronously here: release the latch even with no volume
                        // or a failed query.
                        while (latch.getCount() > 0) latch.countDown();
                    } else {
                        for (ApplicationInfo info : applicationInfoList) {
                            if (isCancelled) { notifyResultReady(PackageSizeTask.this); return; }
                            // Each invocation returns at once and the observer receives the stats
                            // later. The latch is what makes this thread wait until every app has
                            // reported.
                            packageSizeMethod.invoke(activity.getPackageManager(), info.packageName, new IPackageStatsObserver.Stub() {
                                @Override
                                public void onGetStatsCompleted(PackageStats packageStats, boolean succeeded) {
                                    // A cancelled callback posts the result instead of recording
                                    // stats.
                                    if (isCancelled) { notifyResultReady(PackageSizeTask.this); return; }
                                    // The sum and the list add share the latch's monitor with
                                    // countDown, so callbacks arriving together cannot interleave
                                    // the read-modify-write of packageCacheSize or the add to
                                    // appItems.
                                    synchronized (latch) { packageCacheSize += addPackageStats(appItems, packageStats, succeeded); }
                                    notifySizeUpdate(PackageSizeTask.this);
                                    synchronized (latch) { latch.countDown(); }
                                }
                            });
                            if (isCancelled) { notifyResultReady(PackageSizeTask.this); return; }
                        }
                    }
                    if (isCancelled) { notifyResultReady(PackageSizeTask.this); return; }
                    // Returns once every app has been counted. An interrupt from cancelTask ends
                    // the wait with InterruptedException, which is caught below, and the result
                    // post still runs afterwards.
                    latch.await();
                    postSizeUpdate();
                    // Delays the result post by 500 ms after the last size update.
                    SystemClock.sleep(500);
                } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException | InterruptedException ignored) { }
            } catch (Exception ignored) { }
            // Reached after normal completion and after any caught exception. postShowResult posts
            // again, so showResult runs two main-loop turns later.
            handler.post(PackageSizeTask.this::postShowResult);
        }

        /**
         * Cancels a still-running earlier scan before submitting a new one, so at most one future
         * is tracked per task.
         */
        public void startTask() { cancelTask(); future = executor.submit(PackageSizeTask.this::scanPackageSizes); }
        /**
         * cancel(true) interrupts the scan thread. The loops themselves stop only at their
         * isCancelled checks, which cancelAllTasks sets.
         */
        public void cancelTask() { if (future != null && !future.isDone()) future.cancel(true); }
        /**
         * Sets the outer flag, which stops every task, not just this one. shutdownNow also
         * interrupts the running scan, while the other tasks use shutdown, which lets a running
         * job continue until it sees the flag.
         */
        public void shutdown() { isCancelled = true; executor.shutdownNow(); }

        private void postShowResult() { handler.post(PackageSizeTask.this::showResult); }

        /**
         * Runs on the main thread. It is skipped once the activity is finishing or destroyed, so a
         * late result never touches views of a closing screen. The list is sorted with
         * ItemSizeComparator before totals are recomputed.
         */
        private void showResult() {
            if (activity.isFinishing() || activity.isDestroyed()) return;
            // Set before computeTotals, so that call already counts this category as finished when
            // it checks all six flags.
            packageDone = true;
            try {
                Collections.sort(appItems, new ItemSizeComparator());
                computeTotals();
                packageSizeText.setText(SizeFormatter.formatSizeWithUnit(packageCacheSize, activity));
                packageLoading.setVisibility(View.GONE);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) packageLoading.startAnimation(packageFadeOut);
                packageImage.setVisibility(View.VISIBLE);
                packageImage.startAnimation(packageZoomIn);
                // Stores the combined junk total each time one of the four categories that call
                // this finishes.
                saveJunkFoundNotify();
            } catch (Exception ignored) { }
        }

        private void postSizeUpdate() { handler.post(PackageSizeTask.this::updateSizeText); }
        private void updateSizeText() {
            if (isCancelled) return;
            try {
                // lastUpdateTime is shared by all six tasks, so any category's refresh throttles
                // the others. For example, an APK refresh at t=1000 ms makes a package refresh at
                // 1030 ms a no-op, while one at 1051 ms goes through.
                if ((System.currentTimeMillis() - lastUpdateTime) > 50) {
                    lastUpdateTime = System.currentTimeMillis();
                    computeTotals();
                    packageSizeText.setText(SizeFormatter.formatSizeWithUnit(packageCacheSize, activity));
                }
            } catch (Exception ignored) { }
        }
        /**
         * Each notify helper routes through the given task's post method. postResultReady reaches
         * showResult through two posts.
         */
        private void notifyResultReady(PackageSizeTask task) { task.postResultReady(); }
        private void postResultReady() { handler.post(PackageSizeTask.this::postShowResult); }
        private void notifySizeUpdate(PackageSizeTask task) { task.postSizeUpdate(); }
    }

    /**
     * Walks each installed app's Android/data/<package>/cache folder on primary and removable
     * storage. It works through scanAppCacheDirs and collectCacheFiles, which fill cacheItems and
     * appDataCacheSize.
     */
    public class AppDataCacheTask {
        Future future = null;
        private final ExecutorService executor = Executors.newFixedThreadPool(5);
        private final Handler handler = new Handler(Looper.getMainLooper());
        public AppDataCacheTask() { }
        protected void onPrepare() { }
        /**
         * Apps are handled one at a time on the executor thread. On cancellation onFinish is
         * posted and the loop returns, so the category still shows as finished.
         */
        public void scanAppData() {
            onPrepare();
            try {
                appCacheDone = false;
                for (ApplicationInfo info : activity.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA)) {
                    if (isCancelled) { postFinish(); return; }
                    scanAppCacheDirs(info.packageName);
                }
                // Delays the finish post by 500 ms after the last app.
                SystemClock.sleep(500);
            } catch (Exception ignored) { }
            handler.post(AppDataCacheTask.this::onFinish);
        }
        public void startTask() { cancelTask(); future = executor.submit(AppDataCacheTask.this::scanAppData); }
        public void cancelTask(){ if (future != null && !future.isDone()) future.cancel(true); }
        /**
         * Sets the shared cancel flag. executor.shutdown does not interrupt, so the running walk
         * stops at its next isCancelled check.
         */
        public void shutdown(){ isCancelled = true; executor.shutdown(); }

        /**
         * Skipped on a finishing or destroyed activity. Otherwise it marks the category done,
         * sorts by size and swaps the loading view for the check image.
         */
        protected void onFinish() {
            if (activity.isFinishing() || activity.isDestroyed()) return;
            try {
                appCacheDone = true;
                Collections.sort(cacheItems, new ItemSizeComparator());
                computeTotals();
                dataCacheSizeText.setText(SizeFormatter.formatSizeWithUnit(appDataCacheSize, activity));
                dataCacheLoading.setVisibility(View.GONE);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) dataCacheLoading.startAnimation(dataCacheFadeOut);
                dataCacheImage.setVisibility(View.VISIBLE);
                dataCacheImage.startAnimation(dataCacheZoomIn);
                saveJunkFoundNotify();
            } catch (Exception ignored) { }
        }

        private void postFinish() { handler.post(AppDataCacheTask.this::onFinish); }
        private void postUpdateText() { handler.post(AppDataCacheTask.this::updateText); }
        /**
         * Same 50 ms shared throttle as the other categories. It is posted from scanAppCacheDirs
         * through the appDataCacheTask field.
         */
        private void updateText() {
            if (isCancelled) return;
            if ((System.currentTimeMillis() - lastUpdateTime) > 50) {
                lastUpdateTime = System.currentTimeMillis();
                computeTotals();
                dataCacheSizeText.setText(SizeFormatter.formatSizeWithUnit(appDataCacheSize, activity));
            }
        }
    }

    /**
     * Recursively walks the primary external storage root and the removable storage root. It
     * collects files whose lowercase name ends in .apk, .xapk, .apks or .aab.
     */
    public class ApkScanTask {
        Future future = null;
        private final ExecutorService executor = Executors.newFixedThreadPool(5);
        private final Handler handler = new Handler(Looper.getMainLooper());
        public ApkScanTask() { }
        protected void onPrepare() { }
        public void scanApkFiles() {
            onPrepare();
            apkDone = false;
            // A last refresh is posted after the walk, but it still passes through the 50 ms
            // throttle. The 500 ms sleep then delays the finish post.
            try { scanApkRoots(); postUpdateText(); SystemClock.sleep(500); } catch (Exception ignored) { }
            handler.post(ApkScanTask.this::onFinish);
        }
        public void startTask() { cancelTask(); future = executor.submit(ApkScanTask.this::scanApkFiles); }
        public void cancelTask(){ if (future != null && !future.isDone()) future.cancel(true); }
        public void shutdown(){ isCancelled = true; executor.shutdown(); }

        protected void onFinish() {
            if (activity.isFinishing() || activity.isDestroyed()) return;
            apkDone = true;
            try {
                Collections.sort(apkItems, new ItemSizeComparator());
                computeTotals();
                apkSizeText.setText(SizeFormatter.formatSizeWithUnit(apkSize, activity));
                apkLoading.setVisibility(View.GONE);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) apkLoading.startAnimation(apkFadeOut);
                apkImage.setVisibility(View.VISIBLE);
                apkImage.startAnimation(apkZoomIn);
                saveJunkFoundNotify();
            } catch (Exception ignored) { }
        }

        private void notifyFinish(ApkScanTask task) { task.postFinish(); }
        private void postFinish() { handler.post(ApkScanTask.this::onFinish); }
        private void notifyUpdateText(ApkScanTask task) { task.postUpdateText(); }
        private void postUpdateText() { handler.post(ApkScanTask.this::updateText); }
        private void updateText() {
            if (isCancelled) return;
            try {
                if ((System.currentTimeMillis() - lastUpdateTime) > 50) {
                    lastUpdateTime = System.currentTimeMillis();
                    computeTotals();
                    apkSizeText.setText(SizeFormatter.formatSizeWithUnit(apkSize, activity));
                }
            } catch (Exception ignored) { }
        }

        /**
         * getRemovableStoragePath may return null; scanApkDir returns at once for a null path.
         */
        private void scanApkRoots() {
            scanApkDir(Environment.getExternalStorageDirectory().toString());
            scanApkDir(AppUtils.getRemovableStoragePath(activity));
        }
        private void scanApkDir(String path) {
            if (path == null) return;
            File dir = new File(path);
            // listFiles returns null for a path that is not a listable directory, so files and
            // unreadable folders end the call here.
            if (dir.listFiles() == null) return;
            File[] files = dir.listFiles();
            if (files == null) return;
            for (File file : files) {
                if (isCancelled) { notifyFinish(ApkScanTask.this); return; }
                if (file != null) {
                    // Hidden folders are not walked. They fall through to the name check, the same
                    // way files do.
                    if (file.isDirectory() && !file.isHidden()) scanApkDir(file.toString());
                    else if (file.getName().toLowerCase().endsWith(".apk")
                            || file.getName().toLowerCase().endsWith(".xapk")
                            || file.getName().toLowerCase().endsWith(".apks")
                            || file.getName().toLowerCase().endsWith(".aab")) {
                        FileItem item = new FileItem();
                        item.path = file.getAbsolutePath();
                        item.size = file.length();
                        item.checked = true;
                        // Counted whether or not the archive can be parsed below.
                        apkSize += file.length();
                        // Returns null when the file cannot be parsed as a package. The item then
                        // keeps only its path and size, with no package name or icon.
                        PackageInfo packageInfo = packageManager.getPackageArchiveInfo(file.getAbsolutePath(), 0);
                        if (packageInfo != null) {
                            // Pointing both source paths at the archive lets loadIcon resolve the
                            // icon from that file.
                            packageInfo.applicationInfo.sourceDir = file.getAbsolutePath();
                            packageInfo.applicationInfo.publicSourceDir = file.getAbsolutePath();
                            item.packageName = packageInfo.packageName;
                            item.icon = packageInfo.applicationInfo.loadIcon(packageManager);
                        }
                        apkItems.add(item);
                        notifyUpdateText(ApkScanTask.this);
                    }
                }
            }
        }
    }

    /**
     * Recursively walks the two storage roots and sorts matches into eleven buckets, each with its
     * own path list and byte total. junkFolderSize is the sum across all buckets.
     */
    public class CacheFolderScanTask {
        Future future = null;
        private final ExecutorService executor = Executors.newFixedThreadPool(5);
        private final Handler handler = new Handler(Looper.getMainLooper());
        public CacheFolderScanTask() { }
        protected void onPrepare() { }
        public void scanCacheFolders() {
            onPrepare();
            cacheFolderDone = false;
            // Both the final refresh and the finish post run even when the walk threw, since the
            // exception is caught first.
            try { scanCacheFoldersRoots(); postUpdateText(); SystemClock.sleep(500); } catch (Exception ignored) { }
            handler.post(CacheFolderScanTask.this::onFinish);
        }
        public void startTask() { cancelTask(); future = executor.submit(CacheFolderScanTask.this::scanCacheFolders); }
        public void cancelTask(){ if (future != null && !future.isDone()) future.cancel(true); }
        public void shutdown(){ isCancelled = true; executor.shutdown(); }

        /**
         * Turns each non-empty bucket into one grouped FileItem, sorts the groups by size and
         * updates this category's views.
         */
        protected void onFinish() {
            if (activity.isFinishing() || activity.isDestroyed()) return;
            // onFinish can be posted several times: by notifyFinish on cancellation, at every
            // recursion level that sees the flag, and again by scanCacheFolders. This guard keeps
            // the bucket groups from being added to junkItems more than once.
            if (cacheFolderDone) return;
            cacheFolderDone = true;
            try {
                // Each group carries its bucket's path list and byte total. The label strings are
                // what the result list shows; the "Game cache" group pairs the folder-name bucket
                // with gameCacheSize.
                if (!imSdkFiles.isEmpty()) junkItems.add(new FileItem("Im SDK", imSdkFiles, imSdkSize, true));
                if (!unityAdsFiles.isEmpty()) junkItems.add(new FileItem("UnityAdsCache", unityAdsFiles, unityAdsSize, true));
                if (!faceDetectionFiles.isEmpty()) junkItems.add(new FileItem("Face detection cache", faceDetectionFiles, faceDetectionSize, true));
                if (!webcacheFiles.isEmpty()) junkItems.add(new FileItem("Ali's Webcache", webcacheFiles, webcacheSize, true));
                if (!everyplayFiles.isEmpty()) junkItems.add(new FileItem("Game cache", everyplayFiles, gameCacheSize, true));
                if (!shareSdkFiles.isEmpty()) junkItems.add(new FileItem("ShareSDK's ads", shareSdkFiles, shareSdkSize, true));
                if (!thumbnailFiles.isEmpty()) junkItems.add(new FileItem("Thumbnails", thumbnailFiles, thumbnailsSize, true));
                if (!emptyFolders.isEmpty()) junkItems.add(new FileItem("Empty folders", emptyFolders, emptyFolderSize, true));
                if (!logFiles.isEmpty()) junkItems.add(new FileItem("Log", logFiles, logSize, true));
                if (!tempFiles.isEmpty()) junkItems.add(new FileItem("Temp files", tempFiles, tempSize, true));
                if (!binFiles.isEmpty()) junkItems.add(new FileItem("Bin", binFiles, binSize, true));
                Collections.sort(junkItems, new ItemSizeComparator());
                computeTotals();
                cacheSizeText.setText(SizeFormatter.formatSizeWithUnit(junkFolderSize, activity));
                cacheFolderLoading.setVisibility(View.GONE);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) cacheFolderLoading.startAnimation(cacheFolderFadeOut);
                cacheFolderImage.setVisibility(View.VISIBLE);
                cacheFolderImage.startAnimation(cacheFolderZoomIn);
                saveJunkFoundNotify();
            } catch (Exception ignored) { }
        }

        private void notifyFinish(CacheFolderScanTask task) { task.postFinish(); }
        private void postFinish() { handler.post(CacheFolderScanTask.this::onFinish); }
        private void notifyUpdateText(CacheFolderScanTask task) { task.postUpdateText(); }
        private void postUpdateText() { handler.post(CacheFolderScanTask.this::updateText); }
        private void updateText() {
            if (isCancelled) return;
            try {
                if ((System.currentTimeMillis() - lastUpdateTime) > 50) {
                    lastUpdateTime = System.currentTimeMillis();
                    computeTotals();
                    cacheSizeText.setText(SizeFormatter.formatSizeWithUnit(junkFolderSize, activity));
                }
            } catch (Exception ignored) { }
        }

        /**
         * Scans primary storage first, then removable storage; scanCacheDir returns at once when
         * the removable path is null.
         */
        private void scanCacheFoldersRoots() {
            scanCacheDir(Environment.getExternalStorageDirectory().toString());
            scanCacheDir(AppUtils.getRemovableStoragePath(activity));
        }
        private void scanCacheDir(String path) {
            if (path == null) return;
            // Any exception abandons only the rest of this folder. Each recursive call has its own
            // catch, so the caller's loop continues with its next entry.
            try {
                File file = new File(path);
                if (file.listFiles() == null) return;
                File[] files = file.listFiles();
                if (files == null) return;
                // empty subfolders seen so far in this folder; when all entries are empty, the folder itself counts too
                int emptyCount = 0;
                for (File child : files) {
                    if (isCancelled) { notifyFinish(CacheFolderScanTask.this); return; }
                    if (child != null) {
                        if (child.isDirectory()) {
                            // A folder with one of these fixed names has only its direct entries
                            // collected into that name's bucket, and is not walked further. A
                            // folder whose name ends in .face goes to the face-detection bucket.
                            if (child.getName().toLowerCase().endsWith(".face")) {
                                File[] list = new File(child.toString()).listFiles();
                                if (list != null) for (File f : list) {
                                    if (isCancelled) { notifyFinish(CacheFolderScanTask.this); return; }
                                    if (f != null) { faceDetectionFiles.add(f.getAbsolutePath()); junkFolderSize += f.length(); faceDetectionSize += f.length(); notifyUpdateText(CacheFolderScanTask.this); }
                                }
                            } else if (child.getName().equalsIgnoreCase("im_sdk")) {
                                File[] list = new File(child.toString()).listFiles();
                                if (list != null) for (File f : list) {
                                    if (isCancelled) { notifyFinish(CacheFolderScanTask.this); return; }
                                    if (f != null) { imSdkFiles.add(f.getAbsolutePath()); junkFolderSize += f.length(); imSdkSize += f.length(); notifyUpdateText(CacheFolderScanTask.this); }
                                }
                            } else if (child.getName().equalsIgnoreCase("UnityAdsVideoCache")) {
                                File[] list = new File(child.toString()).listFiles();
                                if (list != null) for (File f : list) {
                                    if (isCancelled) { notifyFinish(CacheFolderScanTask.this); return; }
                                    if (f != null) { unityAdsFiles.add(f.getAbsolutePath()); junkFolderSize += f.length(); unityAdsSize += f.length(); notifyUpdateText(CacheFolderScanTask.this); }
                                }
                            } else if (child.getName().equalsIgnoreCase(".SystemConfig")) {
                                File[] list = new File(child.toString()).listFiles();
                                if (list != null) for (File f : list) {
                                    if (isCancelled) { notifyFinish(CacheFolderScanTask.this); return; }
                                    if (f != null) { webcacheFiles.add(f.getAbsolutePath()); junkFolderSize += f.length(); webcacheSize += f.length(); notifyUpdateText(CacheFolderScanTask.this); }
                                }
                            } else if (child.getName().equalsIgnoreCase(".EveryplayCache")) {
                                File[] list = new File(child.toString()).listFiles();
                                if (list != null) for (File f : list) {
                                    if (isCancelled) { notifyFinish(CacheFolderScanTask.this); return; }
                                    if (f != null) { everyplayFiles.add(f.getAbsolutePath()); junkFolderSize += f.length(); gameCacheSize += f.length(); notifyUpdateText(CacheFolderScanTask.this); }
                                }
                            } else if (child.getName().equalsIgnoreCase("ShareSDK")) {
                                File[] list = new File(child.toString()).listFiles();
                                if (list != null) for (File f : list) {
                                    if (isCancelled) { notifyFinish(CacheFolderScanTask.this); return; }
                                    if (f != null) { shareSdkFiles.add(f.getAbsolutePath()); junkFolderSize += f.length(); shareSdkSize += f.length(); notifyUpdateText(CacheFolderScanTask.this); }
                                }
                            } else if (child.listFiles() != null && child.listFiles().length == 0) {
                                emptyCount++;
                                emptyFolders.add(child.getAbsolutePath());
                                junkFolderSize += 4096; emptyFolderSize += 4096;
                                // Worked case: a parent with two entries, both empty folders. The
                                // first gives 2-1=1 and is skipped; the second gives 2-2=0, so the
                                // parent is added once, for another 4096 bytes.
                                if (child.getParentFile() != null
                                        && (child.getParentFile().listFiles().length - emptyCount) == 0) {
                                    emptyFolders.add(child.getParentFile().getAbsolutePath());
                                    junkFolderSize += 4096; emptyFolderSize += 4096;
                                }
                                notifyUpdateText(CacheFolderScanTask.this);
                            } else {
                                // Other folders are walked recursively. Unlike the APK walk,
                                // hidden folders are included.
                                scanCacheDir(child.toString());
                            }
                        } else {
                            // Files are tested in this order: releasable logs, then temp-like
                            // extensions and orphan .obb files, then thumbnail prefixes, then
                            // .bin. The first match wins, so a file lands in at most one bucket;
                            // files that match none are ignored.
                            if (AppUtils.isReleasableLogFile(child)) { logFiles.add(child.getAbsolutePath()); junkFolderSize += child.length(); logSize += child.length(); notifyUpdateText(CacheFolderScanTask.this); }
                            else if ((child.getName().toLowerCase().endsWith(".tmp") || child.getName().toLowerCase().endsWith(".temp") || child.getName().toLowerCase().endsWith(".preload")) ||
                                    (child.getName().toLowerCase().endsWith(".obb") && AppUtils.isOrphanObbFile(activity, child)) ||
                                    child.getName().toLowerCase().endsWith(".cache") || child.getName().toLowerCase().endsWith(".exo")) {
                                tempFiles.add(child.getAbsolutePath()); junkFolderSize += child.length(); tempSize += child.length(); notifyUpdateText(CacheFolderScanTask.this);
                            } else if (child.getName().toLowerCase().startsWith(".thumbnails") || child.getName().toLowerCase().startsWith(".thumbdata")) {
                                thumbnailFiles.add(child.getAbsolutePath()); junkFolderSize += child.length(); thumbnailsSize += child.length(); notifyUpdateText(CacheFolderScanTask.this);
                            } else if (child.getName().toLowerCase().endsWith(".bin")) {
                                binFiles.add(child.getAbsolutePath()); junkFolderSize += child.length(); binSize += child.length(); notifyUpdateText(CacheFolderScanTask.this);
                            }
                        }
                    }
                }
            } catch (Exception ignored) { }
        }
    }

    /**
     * Lists files of at least 10 MiB across both storage roots. Download folders are skipped, and
     * names already claimed by other categories are left out.
     */
    public class LargeFileScanTask {
        Future future = null;
        private final ExecutorService executor = Executors.newFixedThreadPool(5);
        private final Handler handler = new Handler(Looper.getMainLooper());
        public LargeFileScanTask() { }
        protected void onPrepare() { }
        public void scanLargeFiles() {
            onPrepare();
            largeDone = false;
            // Final refresh, a 500 ms delay, then the finish post, which also runs after a caught
            // exception.
            try { scanLargeRoots(); postUpdateText(); SystemClock.sleep(500); } catch (Exception ignored) { }
            handler.post(LargeFileScanTask.this::onFinish);
        }
        public void startTask(){ cancelTask(); future = executor.submit(LargeFileScanTask.this::scanLargeFiles); }
        public void cancelTask(){ if (future != null && !future.isDone()) future.cancel(true); }
        public void shutdown(){ isCancelled = true; executor.shutdown(); }

        protected void onFinish() {
            if (activity.isFinishing() || activity.isDestroyed()) return;
            largeDone = true;
            try {
                Collections.sort(largeItems, new ItemSizeComparator());
                computeTotals();
                largeSizeText.setText(SizeFormatter.formatSizeWithUnit(largeFileSize, activity));
                largeLoading.setVisibility(View.GONE);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) largeLoading.startAnimation(largeFadeOut);
                largeImage.setVisibility(View.VISIBLE);
                largeImage.startAnimation(largeZoomIn);
            } catch (Exception ignored) { }
        }

        private void notifyFinish(LargeFileScanTask task) { task.postFinish(); }
        private void postFinish(){ handler.post(LargeFileScanTask.this::onFinish); }
        private void notifyUpdateText(LargeFileScanTask task){ task.postUpdateText(); }
        private void postUpdateText(){ handler.post(LargeFileScanTask.this::updateText); }
        private void updateText(){
            if (isCancelled) return;
            try {
                if ((System.currentTimeMillis() - lastUpdateTime) > 50) {
                    lastUpdateTime = System.currentTimeMillis();
                    computeTotals();
                    largeSizeText.setText(SizeFormatter.formatSizeWithUnit(largeFileSize, activity));
                }
            } catch (Exception ignored) { }
        }

        private void scanLargeRoots(){
            scanLargeDir(Environment.getExternalStorageDirectory().toString());
            scanLargeDir(AppUtils.getRemovableStoragePath(activity));
        }
        private void scanLargeDir(String path){
            if (path == null) return;
            File file = new File(path);
            if (file.listFiles() == null) return;
            File[] files = file.listFiles();
            if (files == null) return;
            for (File child: files) {
                if (isCancelled) { notifyFinish(LargeFileScanTask.this); return; }
                if (child != null) {
                    // Folders named Download in any letter case are skipped at every depth; their
                    // files belong to DownloadScanTask.
                    if (child.isDirectory() && !child.getName().equalsIgnoreCase("Download")) {
                        scanLargeDir(child.toString());
                    } else {
                        // Integer division truncates, so the test means length >= 10,485,760
                        // bytes. A file of 10,485,759 bytes gives 9 and is left out. The
                        // exclusions cover the archive names, the loose-file names and the
                        // Android/data/<package>/cache paths that other categories count.
                        if (((child.length() / 1024 / 1024) >= 10) && !(child.getName().toLowerCase().endsWith(".apk") ||
                                child.getName().toLowerCase().endsWith(".xapk") ||
                                child.getName().toLowerCase().endsWith(".apks") ||
                                child.getName().toLowerCase().endsWith(".aab") ||
                                child.getName().toLowerCase().endsWith(".bin") ||
                                child.getName().toLowerCase().endsWith(".tmp") ||
                                child.getName().toLowerCase().endsWith(".temp") ||
                                child.getName().toLowerCase().endsWith(".preload") ||
                                child.getName().toLowerCase().endsWith(".cache") ||
                                (child.getName().toLowerCase().endsWith(".obb") && AppUtils.isOrphanObbFile(activity, child)) ||
                                AppUtils.isReleasableLogFile(child) ||
                                child.getName().toLowerCase().startsWith(".thumbnails") ||
                                child.getName().toLowerCase().startsWith(".thumbdata") ||
                                child.getAbsolutePath().matches(".*/Android/data/[^/]+/cache/.*") ||
                                child.getName().toLowerCase().endsWith(".exo"))) {
                            FileItem item = new FileItem();
                            item.path = child.getAbsolutePath();
                            item.size = child.length();
                            largeItems.add(item);
                            largeFileSize += child.length();
                            notifyUpdateText(LargeFileScanTask.this);
                        }
                    }
                }
            }
        }
    }

    /**
     * Walks the Download folder on each storage root and lists every file except package archives.
     * Those archives are already picked up by ApkScanTask, whose walk includes Download.
     */
    public class DownloadScanTask {
        Future future = null;
        private final ExecutorService executor = Executors.newFixedThreadPool(5);
        private final Handler handler = new Handler(Looper.getMainLooper());
        public DownloadScanTask(){ }
        protected void onPrepare(){ }
        public void scanDownloads(){
            onPrepare();
            downloadDone = false;
            try { scanDownloadRoots(); postUpdateText(); SystemClock.sleep(500); } catch (Exception ignored) { }
            handler.post(DownloadScanTask.this::onFinish);
        }
        public void startTask(){ cancelTask(); future = executor.submit(DownloadScanTask.this::scanDownloads); }
        public void cancelTask(){ if (future != null && !future.isDone()) future.cancel(true); }
        public void shutdown(){ isCancelled = true; executor.shutdown(); }

        protected void onFinish() {
            if (activity.isFinishing() || activity.isDestroyed()) return;
            downloadDone = true;
            try {
                Collections.sort(downloadItems, new ItemSizeComparator());
                computeTotals();
                downloadSizeText.setText(SizeFormatter.formatSizeWithUnit(downloadSize, activity));
                downloadLoading.setVisibility(View.GONE);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) downloadLoading.startAnimation(downloadFadeOut);
                downloadImage.setVisibility(View.VISIBLE);
                downloadImage.startAnimation(downloadZoomIn);
            } catch (Exception ignored) { }
        }

        private void notifyFinish(DownloadScanTask task){ task.postFinish(); }
        private void postFinish(){ handler.post(DownloadScanTask.this::onFinish); }
        private void notifyUpdateText(DownloadScanTask task){ task.postUpdateText(); }
        private void postUpdateText(){ handler.post(DownloadScanTask.this::updateText); }
        private void updateText(){
            if (isCancelled) return;
            try {
                if ((System.currentTimeMillis() - lastUpdateTime) > 50) {
                    lastUpdateTime = System.currentTimeMillis();
                    computeTotals();
                    downloadSizeText.setText(SizeFormatter.formatSizeWithUnit(downloadSize, activity));
                }
            } catch (Exception ignored) { }
        }
        private void scanDownloadRoots(){
            // The folder is scanned only when it lists; a missing Download folder leaves this
            // category empty.
            if (new File(Environment.getExternalStorageDirectory().toString() + "/Download").listFiles() != null) {
                scanDownloadDir(Environment.getExternalStorageDirectory().toString() + "/Download");
            }
            if (new File(AppUtils.getRemovableStoragePath(activity) + "/Download").listFiles() != null) {
                scanDownloadDir(AppUtils.getRemovableStoragePath(activity) + "/Download");
            }
        }
        private void scanDownloadDir(String path){
            if (path == null) return;
            File file = new File(path);
            if (file.listFiles() == null) return;
            File[] files = file.listFiles();
            if (files == null) return;
            for (File child: files) {
                if (isCancelled) { notifyFinish(DownloadScanTask.this); return; }
                if (child != null) {
                    // Subfolders of Download are walked recursively, including hidden ones.
                    if (child.isDirectory()) scanDownloadDir(child.toString());
                    else if (!(child.getName().toLowerCase().endsWith(".apk")
                            || child.getName().toLowerCase().endsWith(".xapk")
                            || child.getName().toLowerCase().endsWith(".apks")
                            || child.getName().toLowerCase().endsWith(".aab"))) {
                        FileItem item = new FileItem();
                        item.path = child.getAbsolutePath();
                        item.size = child.length();
                        downloadItems.add(item);
                        downloadSize += child.length();
                        notifyUpdateText(DownloadScanTask.this);
                    }
                }
            }
        }
    }

    // ========= State =========
    private ScanListener listener;
    /**
     * Used by the APK walk to parse archives and load their icons.
     */
    private final PackageManager packageManager;
    /**
     * Store that saveJunkFoundNotify writes the combined junk total to.
     */
    private final BatteryDatabase settings;

    /**
     * Reflective handle to getPackageSizeInfo; null when the platform lacks that method.
     */
    private Method packageSizeMethod;
    /**
     * Each flag is cleared when its scan starts and set by its finish handler on the main thread.
     * computeTotals reports only when all six are true.
     */
    private boolean packageDone = false, appCacheDone = false, apkDone = false, cacheFolderDone = false, downloadDone = false, largeDone = false;
    /**
     * Written by cancelAllTasks, destroy and the task shutdown methods, and read by scan loops on
     * executor threads; volatile makes the write visible to those loops without locking. It is
     * never set back to false in this class.
     */
    private volatile boolean isCancelled = false;

    /**
     * Shared throttle timestamp for all six categories' text refreshes.
     */
    private long lastUpdateTime;
    /**
     * currentCacheSize is a scratch total for one app's cache folder on one storage root.
     * totalSize is the sum of the six category totals.
     */
    private double currentCacheSize, totalSize;
    /**
     * Per-category byte totals, kept as doubles and summed by computeTotals.
     */
    private double packageCacheSize = 0, appDataCacheSize = 0, apkSize = 0, downloadSize = 0, junkFolderSize = 0, largeFileSize = 0;

    /**
     * Result lists of FileItem. They are handed to the listener as is, and destroy clears them and
     * sets them to null.
     */
    private ArrayList appItems = new ArrayList<FileItem>();
    private ArrayList cacheItems = new ArrayList<FileItem>();
    private ArrayList apkItems = new ArrayList<FileItem>();
    private ArrayList junkItems = new ArrayList<FileItem>();
    private ArrayList downloadItems = new ArrayList<FileItem>();
    private ArrayList largeItems = new ArrayList<FileItem>();
    /**
     * Per-bucket byte totals for the cache-folder walk. Each addition there also adds to
     * junkFolderSize, so junkFolderSize equals their sum.
     */
    private double logSize = 0, webcacheSize = 0, faceDetectionSize = 0, imSdkSize = 0, unityAdsSize = 0, gameCacheSize = 0, shareSdkSize = 0, tempSize = 0, thumbnailsSize = 0, emptyFolderSize = 0, binSize = 0;
    /**
     * Path lists that CacheFolderScanTask.onFinish groups into junkItems.
     */
    private final ArrayList logFiles = new ArrayList<String>();
    private final ArrayList webcacheFiles = new ArrayList<String>();
    private final ArrayList faceDetectionFiles = new ArrayList<String>();
    private final ArrayList imSdkFiles = new ArrayList<String>();
    private final ArrayList unityAdsFiles = new ArrayList<String>();
    private final ArrayList everyplayFiles = new ArrayList<String>();
    private final ArrayList shareSdkFiles = new ArrayList<String>();
    private final ArrayList tempFiles = new ArrayList<String>();
    private final ArrayList thumbnailFiles = new ArrayList<String>();
    private final ArrayList emptyFolders = new ArrayList<String>();
    private final ArrayList binFiles = new ArrayList<String>();
    /**
     * Scratch list of one app's cache file paths. It is copied into a FileItem's paths and then
     * cleared before the next storage root.
     */
    private final ArrayList cacheDirFiles = new ArrayList<String>();

    /**
     * Filled by bindViews. The total and unit views come from the activity layout; the
     * per-category views come from cleanViews.
     */
    private TextView totalSizeText, sizeUnitText, packageSizeText, dataCacheSizeText, apkSizeText, cacheSizeText, downloadSizeText, largeSizeText;
    private CircularLoadingView packageLoading, apkLoading, dataCacheLoading, cacheFolderLoading, downloadLoading, largeLoading;
    private ImageView packageImage, dataCacheImage, apkImage, cacheFolderImage, downloadImage, largeImage;

    /**
     * Each category loads its own Animation instances, so every icon and loading view runs its own
     * animation state.
     */
    private final Animation packageZoomIn, dataCacheZoomIn, apkZoomIn, cacheFolderZoomIn, downloadZoomIn, largeZoomIn;
    private final Animation packageFadeOut, dataCacheFadeOut, apkFadeOut, cacheFolderFadeOut, downloadFadeOut, largeFadeOut;

    /**
     * Created and started by the constructor; destroy sets them to null.
     */
    private PackageSizeTask packageSizeTask;
    private AppDataCacheTask appDataCacheTask;
    private ApkScanTask apkScanTask;
    private CacheFolderScanTask cacheFolderScanTask;
    private DownloadScanTask downloadScanTask;
    private LargeFileScanTask largeFileScanTask;

    /**
     * Supplies the per-category size, loading and check views.
     */
    private final CacheScanViews cleanViews;

    /**
     * Loads animations and binds views before any task starts, because finish handlers use them.
     * All six scans start from here. The listener is read only once every category has finished,
     * so setListener must run before that.
     */
    public JunkScanner(AppCompatActivity activity, CacheScanViews cleanViews) {
        this.activity = activity;
        this.cleanViews = cleanViews;

        packageManager = activity.getPackageManager();
        settings = new BatteryDatabase(activity.getApplicationContext());

        packageZoomIn = AnimationUtils.loadAnimation(activity, R.anim.anim_zoom_in);
        dataCacheZoomIn = AnimationUtils.loadAnimation(activity, R.anim.anim_zoom_in);
        apkZoomIn = AnimationUtils.loadAnimation(activity, R.anim.anim_zoom_in);
        cacheFolderZoomIn = AnimationUtils.loadAnimation(activity, R.anim.anim_zoom_in);
        downloadZoomIn = AnimationUtils.loadAnimation(activity, R.anim.anim_zoom_in);
        largeZoomIn = AnimationUtils.loadAnimation(activity, R.anim.anim_zoom_in);

        packageFadeOut = AnimationUtils.loadAnimation(activity, R.anim.anim_fade_out_300);
        dataCacheFadeOut = AnimationUtils.loadAnimation(activity, R.anim.anim_fade_out_300);
        apkFadeOut = AnimationUtils.loadAnimation(activity, R.anim.anim_fade_out_300);
        cacheFolderFadeOut = AnimationUtils.loadAnimation(activity, R.anim.anim_fade_out_300);
        downloadFadeOut = AnimationUtils.loadAnimation(activity, R.anim.anim_fade_out_300);
        largeFadeOut = AnimationUtils.loadAnimation(activity, R.anim.anim_fade_out_300);

        bindViews();
        try {
            // Start tasks
            if (packageSizeTask == null) packageSizeTask = new PackageSizeTask(); packageSizeTask.startTask();
            if (appDataCacheTask == null) appDataCacheTask = new AppDataCacheTask(); appDataCacheTask.startTask();
            if (apkScanTask == null) apkScanTask = new ApkScanTask(); apkScanTask.startTask();
            if (cacheFolderScanTask == null) cacheFolderScanTask = new CacheFolderScanTask(); cacheFolderScanTask.startTask();
            if (downloadScanTask == null) downloadScanTask = new DownloadScanTask(); downloadScanTask.startTask();
            if (largeFileScanTask == null) largeFileScanTask = new LargeFileScanTask(); largeFileScanTask.startTask();
        } catch (Exception ignored) { }
    }

    /**
     * Adds internal and external cache bytes and lists the app only for a successful, positive
     * result. Example: cacheSize 2,000,000 plus externalCacheSize 500,000 returns 2,500,000; a
     * failed callback returns 0. The bytes are returned even if the label lookup fails.
     */
    private long addPackageStats(List appFileList, PackageStats packageStats, boolean succeeded) {
        long cacheSize = packageStats.cacheSize + packageStats.externalCacheSize;
        if (succeeded && (cacheSize > 0)) {
            try {
                PackageManager pm = activity.getPackageManager();
                ApplicationInfo ai = pm.getApplicationInfo(packageStats.packageName, PackageManager.GET_META_DATA);
                FileItem item = new FileItem();
                item.packageName = packageStats.packageName;
                item.name = pm.getApplicationLabel(ai).toString();
                item.checked = true;
                item.size = cacheSize;
                item.icon = AppUtils.getAppIcon(activity, packageStats.packageName);
                appFileList.add(item);
            } catch (PackageManager.NameNotFoundException ignored) { }
            return cacheSize;
        }
        return 0;
    }

    /**
     * Handles primary storage, then removable storage, using the shared scratch fields. Each root
     * with cache files produces its own FileItem, so an app can appear twice. It is called only
     * from the AppDataCacheTask job.
     */
    private void scanAppCacheDirs(String packageName) {
        cacheDirFiles.clear();
        currentCacheSize = 0.0;
        try {
            if (new File(Environment.getExternalStorageDirectory().toString() + "/Android/data/" + packageName + "/cache/").listFiles() != null) {
                collectCacheFiles(Environment.getExternalStorageDirectory().toString() + "/Android/data/" + packageName + "/cache/");
                if (currentCacheSize > 0.0) {
                    PackageManager pm = activity.getPackageManager();
                    ApplicationInfo ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                    FileItem item = new FileItem();
                    item.name = pm.getApplicationLabel(ai).toString();
                    item.icon = AppUtils.getAppIcon(activity, packageName);
                    item.packageName = packageName;
                    // Copies the paths, since cacheDirFiles is cleared again before the removable
                    // root is scanned.
                    item.paths.addAll(cacheDirFiles);
                    item.size = currentCacheSize;
                    item.checked = true;
                    cacheItems.add(item);
                    appDataCacheSize += currentCacheSize;
                    appDataCacheTask.postUpdateText();
                }
            }
        } catch (PackageManager.NameNotFoundException ignored) { }
        cacheDirFiles.clear();
        currentCacheSize = 0.0;
        try {
            if (new File(AppUtils.getRemovableStoragePath(activity) + "/Android/data/" + packageName + "/cache/").listFiles() != null) {
                collectCacheFiles(AppUtils.getRemovableStoragePath(activity) + "/Android/data/" + packageName + "/cache/");
                if (currentCacheSize > 0.0) {
                    PackageManager pm = activity.getPackageManager();
                    ApplicationInfo ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                    FileItem item = new FileItem();
                    item.name = pm.getApplicationLabel(ai).toString();
                    item.icon = AppUtils.getAppIcon(activity, packageName);
                    item.packageName = packageName;
                    item.paths.addAll(cacheDirFiles);
                    item.size = currentCacheSize;
                    item.checked = true;
                    cacheItems.add(item);
                    appDataCacheSize += currentCacheSize;
                    appDataCacheTask.postUpdateText();
                }
            }
        } catch (PackageManager.NameNotFoundException ignored) { }
    }

    /**
     * Recursively adds every regular file's path and length to the scratch fields. On cancellation
     * onFinish is posted from whatever depth notices the flag.
     */
    private void collectCacheFiles(String path) {
        if (path == null) return;
        File file = new File(path);
        if (file.listFiles() == null) return;
        File[] files = file.listFiles();
        if (files == null) return;
        for (File child : files) {
            if (isCancelled) { appDataCacheTask.postFinish(); return; }
            if (child != null) {
                if (child.isDirectory()) {
                    collectCacheFiles(child.toString());
                } else {
                    cacheDirFiles.add(child.getAbsolutePath());
                    currentCacheSize += child.length();
                }
            }
        }
    }

    /**
     * Sums only the four categories whose finish handlers call this; downloads and large files are
     * not included. The cast drops any fractional part before the value is stored.
     */
    private void saveJunkFoundNotify() {
        double totalJunkSize = packageCacheSize + appDataCacheSize + apkSize + junkFolderSize;
        settings.saveLong("KEY_JUNK_FOUND_NOTIFY", (long) totalJunkSize);
    }

    /**
     * Runs on the main thread from every text refresh and finish handler. The call that finds all
     * six flags set hands the live lists and totals to the listener.
     */
    private void computeTotals() {
        totalSize = packageCacheSize + appDataCacheSize + apkSize + junkFolderSize + downloadSize + largeFileSize;
        updateTotalText();
        if (packageDone && appCacheDone && apkDone && cacheFolderDone && downloadDone && largeDone) {
            listener.onScanFinished(
                    totalSize,
                    appItems, packageCacheSize,
                    cacheItems, appDataCacheSize,
                    apkItems, apkSize,
                    junkItems, junkFolderSize,
                    downloadItems, downloadSize,
                    largeItems, largeFileSize
            );
        }
    }

    /**
     * The number and its unit go to two separate views, both derived from the same totalSize.
     */
    private void updateTotalText() {
        totalSizeText.setText(SizeFormatter.formatSize(totalSize));
        sizeUnitText.setText(SizeFormatter.getSizeUnit(totalSize, activity));
    }

    /**
     * Public, but called by the constructor before the tasks start.
     */
    public void bindViews() {
        totalSizeText = activity.findViewById(R.id.tv_junk_scan_size_found);
        sizeUnitText = activity.findViewById(R.id.tv_size_unit);

        packageSizeText = cleanViews.getSizeSystemCache();
        dataCacheSizeText = cleanViews.getSizeAppCache();
        apkSizeText = cleanViews.getSizeApk();
        cacheSizeText = cleanViews.getSizeAdCache();
        downloadSizeText = cleanViews.getSizeDownload();
        largeSizeText = cleanViews.getSizeBin();

        packageLoading = cleanViews.getScanSystemCache();
        apkLoading = cleanViews.getScanApk();
        dataCacheLoading = cleanViews.getScanAppCache();
        cacheFolderLoading = cleanViews.getScanAdCache();
        downloadLoading = cleanViews.getScanDownload();
        largeLoading = cleanViews.getScanBin();

        packageImage = cleanViews.getCheckSystemCache();
        dataCacheImage = cleanViews.getCheckAppCache();
        apkImage = cleanViews.getCheckApk();
        cacheFolderImage = cleanViews.getCheckAdCache();
        downloadImage = cleanViews.getCheckDownload();
        largeImage = cleanViews.getCheckBin();
    }

    /**
     * Sets the flag first so every loop stops at its next check, then interrupts the running jobs.
     * Scans that stop this way still post their finish handlers on the way out.
     */
    public void cancelAllTasks() {
        isCancelled = true;
        if (packageSizeTask != null) packageSizeTask.cancelTask();
        if (appDataCacheTask != null) appDataCacheTask.cancelTask();
        if (apkScanTask != null) apkScanTask.cancelTask();
        if (cacheFolderScanTask != null) cacheFolderScanTask.cancelTask();
        if (downloadScanTask != null) downloadScanTask.cancelTask();
        if (largeFileScanTask != null) largeFileScanTask.cancelTask();
    }

    /**
     * Stops all executors and drops the tasks. It then clears and nulls the result lists, so a
     * listener that kept the lists from onScanFinished sees them emptied.
     */
    public void destroy() {
        isCancelled = true;
        if (packageSizeTask != null) packageSizeTask.shutdown();
        packageSizeTask = null;
        if (appDataCacheTask != null) appDataCacheTask.shutdown();
        appDataCacheTask = null;
        if (apkScanTask != null) apkScanTask.shutdown();
        apkScanTask = null;
        if (cacheFolderScanTask != null) cacheFolderScanTask.shutdown();
        cacheFolderScanTask = null;
        if (downloadScanTask != null) downloadScanTask.shutdown();
        downloadScanTask = null;
        if (largeFileScanTask != null) largeFileScanTask.shutdown();
        largeFileScanTask = null;

        if (appItems != null) { appItems.clear(); appItems = null; }
        if (cacheItems != null) { cacheItems.clear(); cacheItems = null; }
        if (apkItems != null) { apkItems.clear(); apkItems = null; }
        if (junkItems != null) { junkItems.clear(); junkItems = null; }
        if (downloadItems != null) { downloadItems.clear(); downloadItems = null; }
        if (largeItems != null) { largeItems.clear(); largeItems = null; }
    }

    /**
     * Receives the overall total plus each category's list and byte total, in the order the
     * categories appear in computeTotals.
     */
    public interface ScanListener {
        void onScanFinished(double totalSize,
                            ArrayList packageFiles, double packageSize,
                            ArrayList cacheFiles, double dataSize,
                            ArrayList apkFiles, double apkSize,
                            ArrayList junkItems, double junkSize,
                            ArrayList downloadItems, double downloadSize,
                            ArrayList largeItems, double largeSize);
    }

    public void setListener(ScanListener listener) {
        this.listener = listener;
    }
}
