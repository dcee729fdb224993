/*
 * Manages six junk groups shown in an expandable list: system cache, app cache, APK, ad cache,
 * download and big file. It deletes single items the user picks and runs a bulk clean of all
 * checked items. The adapter's OffsetListener passes a selection to onChildSelected, which stores
 * groupIndex and childIndex and asks the host activity to clean. executeItem, deleteFiles and
 * measureSystemCache then act on that stored pair, so a selection must come first. The bulk clean
 * runs in CleanTask on a worker thread, walking the groups in order and adding freed sizes to
 * totalCleaned. It posts status text and a final onFinished back to the main thread. The host must
 * be an ActivityAdvancedCleaning, because several paths cast to it.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging.clean;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.listener.ItemDetailView;

import model.FileItem;
import model.JunkGroup;

import app.junk.ui.JunkAdapter;
import app.junk.ui.OffsetListener;

import app.util.AppDialogs;
import app.util.FontManager;
import app.util.SizeFormatter;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;

public class JunkCleaner {
    private final FontManager fontManager;
    private final ItemDetailView itemDetailView;
    /**
     * Volatile because it is written on the main thread by stopClean and CleanTask.start, and read
     * by the worker loop between items.
     */
    private volatile boolean stopped;
    private final AppCompatActivity activity;
    /**
     * Raw list of JunkGroup whose indices are fixed by the constructor's add order (0 system
     * cache, 1 app cache, 2 APK, 3 ad cache, 4 download, 5 big file). Every index-based switch and
     * get in this class depends on that order.
     */
    private ArrayList groups = new ArrayList();
    private TextView scanningView;
    private JunkAdapter adapter;
    private TextView cleanInfoView;
    /**
     * Created lazily by startCleanTask and reused for later runs until release sets it back to
     * null.
     */
    private CleanTask cleanTask;
    private final AppDialogs dialogs;
    /**
     * Together with groupIndex, this is the child last chosen through onChildSelected, read later
     * by deleteFiles, executeItem and measureSystemCache.
     */
    private int childIndex;
    private int groupIndex;
    /**
     * Running total of freed bytes, fed by measureCacheSize, deleteFiles and doClean and returned
     * by getCleanedBytes.
     */
    private double totalCleaned = 0;
    /**
     * Last cache size read for a package, held as an int, so larger values are capped or narrowed
     * when stored.
     */
    private int cachedSize;
    private double downloadSize;
    private double adCacheSize;
    /**
     * Reflective handle to PackageManager.getPackageSizeInfo, used only on API 25 and below.
     */
    private Method sizeMethod;
    /**
     * These per-group totals (no system-cache total is kept) go down as deleteFiles removes items,
     * and the adapter gets them through updateSizes.
     */
    private double bigFileSize;
    private double apkSize;
    private double appCacheSize;
    /**
     * Becomes true only after onFinished has shown the done animations; doClean resets it to false
     * at the start of each run.
     */
    private boolean finished;

    /**
     * Builds the six groups in the fixed order that the rest of the class indexes by. The adapter
     * is created in initViews before the ItemDetailView, whose callback routes chosen paths back
     * into deleteFiles.
     */
    JunkCleaner(
            AppCompatActivity activity,
            AppDialogs dialogs,
            FontManager fontManager,
            ActivityResultLauncher createFileLauncher,
            ArrayList systemCache,
            double systemCacheSize,
            ArrayList appCacheData,
            double appCacheSize,
            ArrayList apkGroup,
            double apkSize,
            ArrayList adGroup,
            double adSize,
            ArrayList duplicateItems,
            double duplicateSize,
            ArrayList junkFile,
            double junkSize) {
        this.activity = activity;
        this.fontManager = fontManager;
        this.dialogs = dialogs;
        this.appCacheSize = appCacheSize;
        this.apkSize = apkSize;
        this.adCacheSize = adSize;
        this.downloadSize = duplicateSize;
        this.bigFileSize = junkSize;
        groups.add(new JunkGroup("System Cache", systemCache, systemCacheSize));
        groups.add(new JunkGroup("App Cache", appCacheData, this.appCacheSize));
        groups.add(new JunkGroup("APK", apkGroup, this.apkSize));
        groups.add(new JunkGroup("Ad Cache", adGroup, this.adCacheSize));
        // The Download group is built from the duplicateItems list and duplicateSize; the Big File
        // group below uses junkFile and junkSize.
        groups.add(new JunkGroup("Download", duplicateItems, this.downloadSize));
        groups.add(new JunkGroup("Big File", junkFile, this.bigFileSize));
        initViews();
        itemDetailView = new ItemDetailView(activity, dialogs, fontManager, createFileLauncher);
        // When the detail view reports a list of paths, onScanFinished deletes them and hides the
        // detail.
        itemDetailView.setCallback(this::onScanFinished);
    }

    /**
     * Re-reads the real cache size of f's package and records how much it shrank. Example: if
     * f.size is 5,000,000 and the package now reports 1,000,000 cache bytes, 4,000,000 is added to
     * totalCleaned and reported to the activity, and f.size becomes 1,000,000. If the cache grew,
     * nothing is counted, but f.size is still overwritten.
     */
    private void measureCacheSize(FileItem f) {
        cachedSize = 0;

        // Android 8.0+
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            // This branch runs on API 26 and up (greater than N_MR1), where StorageStatsManager
            // can query per-package stats directly.
            StorageStatsManager ssm = (StorageStatsManager) activity.getSystemService(Context.STORAGE_STATS_SERVICE);
            StorageManager sm = (StorageManager) activity.getSystemService(Context.STORAGE_SERVICE);
            if (ssm == null || sm == null) return;

            // Every storage volume is queried in turn, and each success overwrites f.size. Each
            // later volume is therefore compared against what the previous one wrote, and the last
            // successful volume decides the final size.
            List<StorageVolume> volumes = sm.getStorageVolumes();
            UserHandle userHandle = android.os.Process.myUserHandle();

            for (StorageVolume vol : volumes) {
                try {
                    String uuidStr = vol.getUuid();
                    // A volume with a null UUID string is the primary one, which
                    // StorageStatsManager addresses as UUID_DEFAULT.
                    UUID uuid = uuidStr == null ? StorageManager.UUID_DEFAULT
                            : UUID.fromString(uuidStr);
                    StorageStats stats = ssm.queryStatsForPackage(uuid, f.packageName, userHandle);
                    long cacheBytes = stats.getCacheBytes();
                    // Narrowing guard for the int field: a 3,000,000,000-byte cache is stored as
                    // 2,147,483,647. The cleaned amount below still uses the full long value.
                    cachedSize = (int) Math.min(cacheBytes, Integer.MAX_VALUE);
                    // Any exception for one volume, such as a malformed UUID or a failed query,
                    // skips that volume only.
                    double cleaned = f.size - cacheBytes;
                    if (cleaned > 0) {
                        totalCleaned += cleaned;
                        ((ActivityAdvancedCleaning) activity).onJunkCleaned(cleaned);
                    }
                    f.size = cacheBytes;

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                } catch (Exception ignored) {
                    // ignore
                }
            }
        }
        // Android 7.1 and below
        else {
            // On API 25 and below the size comes from the hidden getPackageSizeInfo method, found
            // by reflection. If the lookup fails, the invoke below throws, is caught, and nothing
            // is measured.
            try {
                sizeMethod = activity.getPackageManager().getClass().getMethod(
                        "getPackageSizeInfo",
                        new Class[]{String.class, IPackageStatsObserver.class});
            } catch (Exception ignored) {
                // ignore
            }

            // The result arrives later through the observer, so measureCacheSize returns before
            // f.size changes on this path.
            try {
                sizeMethod.invoke(activity.getPackageManager(), f.packageName,
                        new IPackageStatsObserver.Stub() {
                            @Override
                            public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
                                // The observer is a Binder stub, so its callback is not on the UI
                                // thread. Posting to the main looper keeps the field updates and
                                // the adapter refresh on the UI thread.
                                new Handler(Looper.getMainLooper()).post(() -> {
                                // Internal and external cache are summed and then cast to int, so
                                // a sum beyond the int range is narrowed.
                                cachedSize = (int) (pStats.cacheSize + pStats.externalCacheSize);
                                double cleaned = f.size - cachedSize;
                                if (cleaned > 0) {
                                    totalCleaned += cleaned;
                                    ((ActivityAdvancedCleaning) activity).onJunkCleaned(cleaned);
                                }
                                f.size = cachedSize;

                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                                });
                            }
                        });
            } catch (Exception ignored) {
                // ignore
            }
        }
    }

    /**
     * No bounds checks: an out-of-range group or child index throws from List.get.
     */
    private FileItem getItem(int groupPos, int childPos) {
        JunkGroup group = (JunkGroup) groups.get(groupPos);
        List<FileItem> children = group.getItems();
        return children.get(childPos);
    }

    /**
     * Wires the list to the adapter. The listener turns an item tap into a stored selection, and
     * turns a total-size change into the "clean now" label text.
     */
    private void initViews() {
        scanningView = activity.findViewById(R.id.tv_scanning);
        cleanInfoView = activity.findViewById(R.id.tv_clean_junk_delete_info);
        RecyclerView expandableList = activity.findViewById(R.id.expandable_recycler_view);

        adapter = new JunkAdapter(activity, fontManager, dialogs, groups);
        adapter.setListener(new OffsetListener() {
            @Override
            public void onOffsetChanged(int groupPosition, int childPosition) {
                JunkCleaner.this.onChildSelected(groupPosition, childPosition);
            }

            @Override
            public void onScaleChanged(double scale) {
                // The size is shown as a formatted number plus a unit string, both worked out from
                // the same byte value.
                scanningView.setText(String.format(activity.getString(R.string.clean_now_with_size),
                        SizeFormatter.formatSize(scale), SizeFormatter.getSizeUnit(scale, activity)));
            }
        });
        expandableList.setLayoutManager(new LinearLayoutManager(activity));
        expandableList.setAdapter(adapter);
    }

    /**
     * Receives path strings from ItemDetailView, deletes them against the current selection, then
     * closes the detail view.
     */
    private void onScanFinished(ArrayList data) {
        deleteFiles(data);
        itemDetailView.hideDetail();
    }

    /**
     * Stores the selection that later calls act on, then hands control to the host activity.
     */
    public void onChildSelected(int groupIndex, int childIndex) {
        this.groupIndex = groupIndex;
        this.childIndex = childIndex;
        ((ActivityAdvancedCleaning) activity).onCleanRequested();
    }

    public void onCleanComplete() {
        if (dialogs != null) {
            dialogs.adjustContentLayout();
        }
    }

    /**
     * Setting stopped makes the worker leave at its next check and post onFinished. cancelTask
     * also interrupts the worker thread, which cuts short any Thread.sleep between items.
     */
    public void stopClean() {
        stopped = true;
        if (cleanTask != null) {
            cleanTask.cancelTask();
        }
    }

    /**
     * Deletes the given paths, removes the selected child from its group and updates the totals.
     * Each element must be a String path, and a failed delete is ignored. Example: APK group with
     * a checked child of 2,000,000 bytes and apkSize of 10,000,000 gives apkSize 8,000,000,
     * cleaned 2,000,000 and checkedSize 2,000,000. If that child is unchecked, checkedSize stays
     * 0. Any exception, such as a stale childIndex, is swallowed, possibly after some files were
     * already deleted.
     */
    public void deleteFiles(ArrayList selected) {
        try {
            double cleaned = 0;
            // size passed to the adapter only counts the removed item when it was checked
            double checkedSize = 0;
            // The files are deleted before the list entry is touched, so the entry must still be
            // at childIndex when the switch runs.
            for (Object o : selected) {
                String path = (String) o;
                File file = new File(path);
                file.delete();
            }
            // Group 0 matches no case, so for a system-cache selection only the files are deleted:
            // nothing is removed from the list and cleaned stays 0.
            switch (groupIndex) {
                case 1:
                    boolean checked = ((FileItem) ((JunkGroup)groups.get(1)).getItems().get(childIndex)).checked;
                    cleaned = ((FileItem) ((JunkGroup)groups.get(1)).getItems().get(childIndex)).size;
                    appCacheSize -= ((FileItem) ((JunkGroup)groups.get(1)).getItems().get(childIndex)).size;
                    ((JunkGroup)groups.get(1)).getItems().remove(childIndex);
                    if (checked) checkedSize = cleaned;
                    break;
                case 2:
                    checked = ((FileItem) ((JunkGroup)groups.get(2)).getItems().get(childIndex)).checked;
                    cleaned = ((FileItem) ((JunkGroup)groups.get(2)).getItems().get(childIndex)).size;
                    apkSize -= ((FileItem) ((JunkGroup)groups.get(2)).getItems().get(childIndex)).size;
                    ((JunkGroup)groups.get(2)).getItems().remove(childIndex);
                    if (checked) checkedSize = cleaned;
                    break;
                case 3:
                    checked = ((FileItem) ((JunkGroup)groups.get(3)).getItems().get(childIndex)).checked;
                    cleaned = ((FileItem) ((JunkGroup)groups.get(3)).getItems().get(childIndex)).size;
                    adCacheSize -= ((FileItem) ((JunkGroup)groups.get(3)).getItems().get(childIndex)).size;
                    ((JunkGroup)groups.get(3)).getItems().remove(childIndex);
                    if (checked) checkedSize = cleaned;
                    break;
                case 4:
                    checked = ((FileItem) ((JunkGroup)groups.get(4)).getItems().get(childIndex)).checked;
                    cleaned = ((FileItem) ((JunkGroup)groups.get(4)).getItems().get(childIndex)).size;
                    downloadSize -= ((FileItem) ((JunkGroup)groups.get(4)).getItems().get(childIndex)).size;
                    ((JunkGroup)groups.get(4)).getItems().remove(childIndex);
                    if (checked) checkedSize = cleaned;
                    break;
                case 5:
                    checked = ((FileItem) ((JunkGroup)groups.get(5)).getItems().get(childIndex)).checked;
                    cleaned = ((FileItem) ((JunkGroup)groups.get(5)).getItems().get(childIndex)).size;
                    bigFileSize -= ((FileItem) ((JunkGroup)groups.get(5)).getItems().get(childIndex)).size;
                    ((JunkGroup)groups.get(5)).getItems().remove(childIndex);
                    if (checked) checkedSize = cleaned;
                    break;
            }
            // The activity is told about the amount even when it is 0.
            totalCleaned += cleaned;
            ((ActivityAdvancedCleaning) activity).onJunkCleaned(cleaned);

            // The adapter receives the selected group, the checked portion removed, and all five
            // remaining group totals, then redraws the whole list.
            if (adapter != null) {
                adapter.updateSizes(groupIndex, checkedSize, appCacheSize, apkSize, adCacheSize, downloadSize, bigFileSize);
                adapter.notifyDataSetChanged();
            }
        } catch (Exception ignored) {}
    }

    //Start clean
    public void startCleanTask() {
        // One CleanTask is reused across runs; start() itself stops and replaces any run still in
        // progress.
        if (cleanTask == null) {
            cleanTask = new CleanTask();
        }
        cleanTask.start();
    }

    /**
     * Shows the stored selection in the detail view. System-cache and app-cache items use
     * showJunkItem, and every other group uses showPathItem. The null check covers only null list
     * entries, since a bad index throws inside getItem.
     */
    public void executeItem() {
        FileItem filePath = getItem(groupIndex, childIndex);
        if (filePath == null) return;
        switch (groupIndex) {
            case 0:
                itemDetailView.showJunkItem(0, filePath);
                break;
            case 1:
                itemDetailView.showJunkItem(1, filePath);
                break;
            default:
                itemDetailView.showPathItem(groupIndex, filePath);
        }
    }

    public double getCleanedBytes() {
        return totalCleaned;
    }


    /**
     * The answer comes from the return value of hideDetail(), so asking this question also makes
     * that call.
     */
    public boolean isHelperBusy() {
        return itemDetailView != null && itemDetailView.hideDetail();
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Re-measures the selected item's cache only when the selection is in the system-cache group;
     * indexing errors are swallowed.
     */
    public void measureSystemCache() {
        try {
            if (groupIndex == 0) {
                FileItem path = (FileItem) ((JunkGroup)groups.get(0)).getItems().get(childIndex);
                measureCacheSize(path);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Shuts down the executor and empties every group's item list and then the group list. groups
     * is null afterwards, so later calls that index into it throw. Most of those calls catch the
     * exception.
     */
    public void release() {
        try {
            if (cleanTask != null) cleanTask.stop();
            cleanTask = null;
            if (groups != null) {
                for (Object o : groups) {
                    ((JunkGroup) o).getItems().clear();
                }
                groups.clear();
            }
            groups = null;
        } catch (Exception ignored) {}
    }


    /**
     * Runs the bulk clean on a worker thread and reports progress and completion back to the main
     * thread. It shares stopped, totalCleaned and finished with the outer class.
     */
    public class CleanTask {
        /**
         * The pool has five threads, but runExclusive is synchronized on this task, so at most one
         * doClean runs at a time.
         */
        private final ExecutorService executor = Executors.newFixedThreadPool(5);
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        Future task = null;

        /**
         * Every exit of doClean, whether early on stop or at the end, posts onFinished exactly
         * once.
         */
        private void postFinished() {
            mainHandler.post(this::onFinished);
        }

        /**
         * Runs on the main thread. Once stopped is set, updates still queued are dropped, so a
         * cancelled run does not overwrite the label.
         */
        private void showStatus(String msg) {
            if (stopped) return;
            try {
                cleanInfoView.setText(msg);
            } catch (Exception e) {
            }
        }

        private void postStatus(final String msg) {
            mainHandler.post(() -> showStatus(msg));
        }

        /**
         * cancel(true) interrupts the worker; an interrupted sleep is ignored, so the loop
         * actually ends at its next stopped check.
         */
        public void cancelTask() {
            if (task != null && !task.isDone()) {
                task.cancel(true);
            }
        }

        /**
         * After shutdown the executor refuses new work, so start() on this task would throw;
         * release() nulls cleanTask, so startCleanTask builds a new task.
         */
        public void stop() {
            stopped = true;
            executor.shutdown();
        }

        /**
         * Setting stopped to true first makes an older run exit at its next check. The new run
         * clears the flag only after it gets the lock, which happens once the older run has left
         * doClean.
         */
        public void start() {
            stopped = true;
            cancelTask();
            task = executor.submit(this::runExclusive);
        }

        private synchronized void runExclusive() {
            stopped = false;
            doClean();
        }

        protected void onPrepare() {
        }

        /**
         * Skipped when the activity is finishing or destroyed. finished becomes true only if
         * showCleanDoneAnimations returns without throwing.
         */
        protected void onFinished() {
            if (activity.isFinishing() || activity.isDestroyed()) return;
            try {
                ((ActivityAdvancedCleaning) activity).showCleanDoneAnimations();
                finished = true;
            } catch (Exception e) {
            }
        }

        /**
         * Cleans the groups strictly in order 0 to 5 and checks stopped between items. The
         * system-cache group is only shown as progress, and its sizes are not added to
         * totalCleaned. In groups 1 to 5, each checked item's files are deleted and its size is
         * added to totalCleaned, whether or not the delete succeeds.
         */
        public void doClean() {
            onPrepare();
            try {
                finished = false;
                // The latch is counted down before any work, so the await below returns at once.
                final CountDownLatch accessLatch = new CountDownLatch(1);
                File file = null;
                try {
                    accessLatch.countDown();
                    PackageManager pm = activity.getPackageManager();
                    // Ask the system to trim app caches through the hidden freeStorage method
                    Method[] methods = pm.getClass().getDeclaredMethods();
                    // Only the first declared freeStorage method with two parameters is called. It
                    // is asked for 8192L * 1024 * 1024 = 8,589,934,592 bytes, with null as the
                    // second argument. Any failure is ignored and the loop ends there.
                    for (Method m : methods) {
                        if (m.getName().equals("freeStorage")
                                && m.getParameterTypes().length == 2) {
                            try {
                                m.invoke(pm,
                                        8192L * 1024 * 1024, null);
                            } catch (Exception ignored) { }
                            break;
                        }
                    }
                    // System-cache entries are not deleted here: each package name is posted as
                    // status with a 10 ms pause, giving a stop point per item.
                    JunkGroup group = ((JunkGroup)groups.get(0));
                    for (FileItem f : (List<FileItem>) group.getItems()) {
                        postStatus(f.packageName);
                        if (stopped) {
                            postFinished();
                            return;
                        }

                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException ignored) { }

                    }
                    // An InterruptedException or IllegalArgumentException in this block skips to
                    // the app-cache group instead of ending the run.
                    accessLatch.await();
                } catch (InterruptedException | IllegalArgumentException ignored) { }

                // App-cache items can hold several paths; each one is deleted and posted as
                // status.
                if (((JunkGroup)groups.get(1)).getItems() != null
                        && !((JunkGroup)groups.get(1)).getItems().isEmpty() ) {
                    List<FileItem> filePaths = ((JunkGroup)groups.get(1)).getItems();
                    for (FileItem filePath : filePaths) {
                        if (stopped) {
                            postFinished();
                            return;
                        }

                        if (filePath.checked) {
                            // A checked item with null paths deletes nothing but still adds
                            // its size to totalCleaned.
                            if (filePath.paths != null) {
                                for (String path : filePath.paths) {
                                    File afile = new File(path);
                                    afile.delete();
                                    postStatus(path);
                                }
                            }
                            totalCleaned += filePath.size;
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException ignored) { }
                        }
                    }
                }

                // APK items hold a single path. file is declared outside the loop and not reset
                // before this group, so an item with a null path reuses the File from the previous
                // checked item.
                if (((JunkGroup)groups.get(2)).getItems() != null
                        && !((JunkGroup)groups.get(2)).getItems().isEmpty()) {
                    List<FileItem> filePaths = ((JunkGroup)groups.get(2)).getItems();
                    for (FileItem filePath : filePaths) {
                        if (stopped) {
                            postFinished();
                            return;
                        }

                        if (filePath.checked) {
                            if (filePath.path != null) {
                                file = new File(filePath.path);
                            }
                            if (file != null) {
                                file.delete();
                            }
                            postStatus(filePath.path);
                            totalCleaned += filePath.size;
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException ignored) { }
                        }
                    }
                }

                if (((JunkGroup)groups.get(3)).getItems() != null
                        && !((JunkGroup)groups.get(3)).getItems().isEmpty() ) {
                    // Reset so that a File left over from the previous group is not used for the
                    // first item of this group.
                    file = null;
                    List<FileItem> filePaths = ((JunkGroup)groups.get(3)).getItems();
                    for (FileItem filePath : filePaths) {
                        if (filePath.checked) {
                            // In this group stopped is checked per path rather than per item.
                            // paths must be non-null for checked items, or the outer catch
                            // ends the run.
                            for (String path : filePath.paths) {
                                if (stopped) {
                                    postFinished();
                                    return;
                                }
                                if (path != null) {
                                    file = new File(path);
                                }
                                if (file != null) {
                                    file.delete();
                                }
                                postStatus(path);
                                try {
                                    Thread.sleep(10);
                                } catch (InterruptedException ignored) { }
                            }
                            totalCleaned += filePath.size;
                        }
                    }
                }

                // Download items follow the same single-path pattern as APKs, with the stop check
                // made before each item.
                if (((JunkGroup)groups.get(4)).getItems() != null
                        && !((JunkGroup)groups.get(4)).getItems().isEmpty() ) {
                    file = null;
                    List<FileItem> filePaths = ((JunkGroup)groups.get(4)).getItems();
                    for (FileItem filePath : filePaths) {
                        if (stopped) {
                            postFinished();
                            return;
                        }

                        if (filePath.checked) {
                            if (filePath.path != null) {
                                file = new File(filePath.path);
                            }
                            if (file != null) {
                                file.delete();
                            }
                            postStatus(filePath.path);
                            totalCleaned += filePath.size;
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException ignored) { }
                        }
                    }
                }

                // Big-file items follow the same single-path pattern; this is the last group
                // before completion is posted.
                if (((JunkGroup)groups.get(5)).getItems() != null
                        && !((JunkGroup)groups.get(5)).getItems().isEmpty() ) {
                    file = null;
                    List<FileItem> filePaths = ((JunkGroup)groups.get(5)).getItems();
                    for (FileItem filePath : filePaths) {
                        if (stopped) {
                            postFinished();
                            return;
                        }

                        if (filePath.checked) {
                            if (filePath.path != null) {
                                file = new File(filePath.path);
                            }
                            if (file != null) {
                                file.delete();
                            }
                            postStatus(filePath.path);
                            totalCleaned += filePath.size;
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException ignored) { }
                        }
                    }
                }
            } catch (Exception e) {
            }

            // Posted on the normal path as well, after any exception from the group walk has been
            // swallowed, so the host still gets its done animations.
            mainHandler.post(this::onFinished);
        }
    }
}
