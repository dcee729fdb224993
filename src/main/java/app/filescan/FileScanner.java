/*
 * Walks a secondary storage path and then the primary external storage directory on background
 * threads, sorting matching files into five categories: images, videos, audio, documents, and
 * large or listed-suffix files. Each category has its own AppInfo list and byte total, held in the
 * outer class. Two calculators report used storage and app data for a sixth row. Each inner
 * scanner runs a shared recursive helper that posts throttled text refreshes, then sorts its list
 * and sets a finished flag on the main thread. updateViews swaps each finished row's spinner for
 * its icon and reports to ScanListener once all seven flags are set.
 */
package app.filescan;

import app.scan.AppCacheSizer;
import app.scan.PackageSizeCalculator;
import app.scan.SizeCallback;

import android.content.ContentUris;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.util.AppConstants;
import app.util.AppUtils;
import app.util.SizeFormatter;

import sort.AscSizeComparator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import app.info.AppInfo;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;
import mirilio.phonecleaner.batterydoctor.fastcharging.filemanage.ActivityFileManage;
import mirilio.phonecleaner.batterydoctor.fastcharging.view.CircularLoadingView;

/**
 * All state lives in this outer instance and is shared with the inner scanners. Worker threads
 * append to the lists and add to the totals, while the main thread sorts the lists, reads the
 * totals and sets the finished flags. The host's layout must already contain every view id used in
 * bindViews.
 */
public class FileScanner {
    /**
     * Each scanner is created lazily by start and kept across restarts; release cancels it, shuts
     * down its executor and sets the field to null.
     */
    @Nullable
    private ImageScanner imageScanner;
    @Nullable
    private AudioScanner audioScanner;
    @Nullable
    private BigFileScanner bigFileScanner;
    @Nullable
    private DocumentScanner documentScanner;
    @Nullable
    private MediaScanner videoScanner;
    /**
     * Reports used storage through the SizeCallback set in start; stop cancels it and release also
     * releases it.
     */
    @Nullable
    private AppCacheSizer storageCalculator;
    /**
     * Reports app data size through its callback; stop cancels it and release also shuts down its
     * executor.
     */
    @Nullable
    private PackageSizeCalculator appCalculator;
    /**
     * May be null, in which case finishing a scan only updates the views.
     */
    @Nullable
    private ScanListener scanListener;
    private final AppCompatActivity hostActivity;
    /**
     * Taken once from the host and used by the big-file walk to load icons for package archives.
     */
    private final PackageManager packageManager;
    private final String TAG = "SC_ScanBigFiles";
    /**
     * The six rows share one pattern: a spinner shown while scanning, an icon revealed by
     * updateViews once the row finishes, and a size text. bindViews puts all three back to their
     * scanning state.
     */
    private CircularLoadingView imageFileProgress;
    private ImageView imageFileIcon;
    private TextView imageFileSize;
    private CircularLoadingView videoFileProgress;
    private ImageView videoFileIcon;
    private TextView videoFileSize;
    private CircularLoadingView audioFileProgress;
    private ImageView audioFileIcon;
    private TextView audioFileSize;
    private CircularLoadingView documentFileProgress;
    private ImageView documentFileIcon;
    private TextView documentFileSize;
    private CircularLoadingView largeFileProgress;
    private ImageView largeFileIcon;
    private TextView largeFileSize;
    private CircularLoadingView redundantFileProgress;
    private ImageView redundantFileIcon;
    private TextView redundantFileSize;
    /**
     * Each flag becomes true on the main thread once its walk has ended and its list is sorted.
     * start, stop and each runScan reset it to false, and updateViews reads it to decide which
     * spinners to hide.
     */
    private boolean scanning_image;
    private boolean scanning_video;
    private boolean scanning_audio;
    private boolean scanning_document;
    private boolean scanning_bigfile;
    /**
     * Cleared by start and set by stop, release and any shutdownExecutor. Every walk checks it
     * before each entry, and progress and finish callbacks do nothing while it is set.
     */
    private boolean stopScanner;
    /**
     * These two are set by the storage and app-data callbacks in start; the sixth row finishes
     * only when both are true.
     */
    private boolean scanTotalStorage;
    private boolean scanAppData;
    /**
     * Byte sums of File.length for the matched files, added on worker threads and read on the main
     * thread. Only stop zeroes them, so a second start without stop adds onto the previous totals.
     */
    private long imageSize;
    private long videoSize;
    private long audioSize;
    private long documentSize;
    private long bigfileSize;
    /**
     * primaryUsed and appDataSize are summed for the sixth row's text and for the redundant size
     * given to the listener. For example, 3,000,000,000 used plus 200,000,000 app data passes
     * 3,200,000,000 to the formatter.
     */
    private long primaryUsed;
    private long appDataSize;
    /**
     * Each walk appends matches to its list as it goes, and the list is sorted in place when the
     * walk ends. release sets all five lists to null.
     */
    private ArrayList<AppInfo> imageFiles;
    private ArrayList<AppInfo> videoFiles;
    private ArrayList<AppInfo> audioFiles;
    private ArrayList<AppInfo> documentFiles;
    private ArrayList<AppInfo> bigFiles;
    /**
     * Wall-clock time of the last text refresh. It is shared by all five scanners, so together
     * they refresh at most once per 50 ms, not once each.
     */
    private long lastUiUpdate;

    /**
     * Views are bound here, so the host must have set its content view first. A missing id makes
     * findViewById return null, and bindViews then throws out of the constructor.
     */
    public FileScanner(@NonNull AppCompatActivity activity) {
        scanning_image = false;
        scanning_video = false;
        scanning_audio = false;
        scanning_document = false;
        scanning_bigfile = false;
        stopScanner = false;
        scanTotalStorage = false;
        scanAppData = false;
        imageSize = 0L;
        videoSize = 0L;
        audioSize = 0L;
        documentSize = 0L;
        bigfileSize = 0L;
        primaryUsed = 0L;
        appDataSize = 0L;
        imageFiles = new ArrayList();
        videoFiles = new ArrayList();
        audioFiles = new ArrayList();
        documentFiles = new ArrayList();
        bigFiles = new ArrayList();
        lastUiUpdate = 0L;
        this.hostActivity = activity;
        this.packageManager = this.hostActivity.getPackageManager();
        this.bindViews();
    }

    /**
     * May be called at any time, because updateViews reads the field only when it decides whether
     * to report.
     */
    public void setListener(@Nullable ScanListener listener) {
        this.scanListener = listener;
    }

    /**
     * Puts each row back to its scanning look: spinner visible, icon hidden, and text showing zero
     * through the formatter. Nothing here is inside a try, so a missing view throws to the caller.
     */
    public void bindViews() {
        this.imageFileProgress = (CircularLoadingView)this.hostActivity.findViewById(R.id.progress_image_files);
        this.imageFileProgress.setVisibility(View.VISIBLE);
        this.imageFileIcon = (ImageView)this.hostActivity.findViewById(R.id.icon_clean_image);
        this.imageFileIcon.setVisibility(View.INVISIBLE);
        this.imageFileSize = (TextView)this.hostActivity.findViewById(R.id.tv_image_size);
        this.imageFileSize.setText(SizeFormatter.formatSizeWithUnit(0.0D, this.hostActivity));
        this.videoFileProgress = (CircularLoadingView)this.hostActivity.findViewById(R.id.progress_media_files);
        this.videoFileProgress.setVisibility(View.VISIBLE);
        this.videoFileIcon = (ImageView)this.hostActivity.findViewById(R.id.icon_clean_media);
        this.videoFileIcon.setVisibility(View.INVISIBLE);
        this.videoFileSize = (TextView)this.hostActivity.findViewById(R.id.tv_media_files_size);
        this.videoFileSize.setText(SizeFormatter.formatSizeWithUnit(0.0D, this.hostActivity));
        this.audioFileProgress = (CircularLoadingView)this.hostActivity.findViewById(R.id.progress_audio_files);
        this.audioFileProgress.setVisibility(View.VISIBLE);
        this.audioFileIcon = (ImageView)this.hostActivity.findViewById(R.id.icon_clean_audio_media);
        this.audioFileIcon.setVisibility(View.INVISIBLE);
        this.audioFileSize = (TextView)this.hostActivity.findViewById(R.id.tv_audio_size);
        this.audioFileSize.setText(SizeFormatter.formatSizeWithUnit(0.0D, this.hostActivity));
        this.documentFileProgress = (CircularLoadingView)this.hostActivity.findViewById(R.id.progress_documents_files);
        this.documentFileProgress.setVisibility(View.VISIBLE);
        this.documentFileIcon = (ImageView)this.hostActivity.findViewById(R.id.icon_clean_documents_file);
        this.documentFileIcon.setVisibility(View.INVISIBLE);
        this.documentFileSize = (TextView)this.hostActivity.findViewById(R.id.tv_documents_size);
        this.documentFileSize.setText(SizeFormatter.formatSizeWithUnit(0.0D, this.hostActivity));
        this.largeFileProgress = (CircularLoadingView)this.hostActivity.findViewById(R.id.progress_big_files);
        this.largeFileProgress.setVisibility(View.VISIBLE);
        this.largeFileIcon = (ImageView)this.hostActivity.findViewById(R.id.icon_clean_big_file);
        this.largeFileIcon.setVisibility(View.INVISIBLE);
        this.largeFileSize = (TextView)this.hostActivity.findViewById(R.id.tv_big_file_size);
        this.largeFileSize.setText(SizeFormatter.formatSizeWithUnit(0.0D, this.hostActivity));
        this.redundantFileProgress = (CircularLoadingView)this.hostActivity.findViewById(R.id.progress_app_manage);
        this.redundantFileProgress.setVisibility(View.VISIBLE);
        this.redundantFileIcon = (ImageView)this.hostActivity.findViewById(R.id.icon_clean_app_manage);
        this.redundantFileIcon.setVisibility(View.INVISIBLE);
        this.redundantFileSize = (TextView)this.hostActivity.findViewById(R.id.tv_app_manage_size);
        this.redundantFileSize.setText(SizeFormatter.formatSizeWithUnit(0.0D, this.hostActivity));
    }

    /**
     * Starts all seven jobs in sequence on the calling thread. Any exception prevents the
     * remaining jobs from starting and is swallowed. Lists and totals are not cleared here.
     */
    public void start() {
        try {
            // Clearing stopScanner first lets progress and finish callbacks run again after an
            // earlier stop.
            this.stopScanner = false;
            this.scanning_image = false;
            this.scanning_video = false;
            this.scanning_audio = false;
            this.scanning_document = false;
            this.scanning_bigfile = false;
            this.scanAppData = false;
            this.scanTotalStorage = false;
            if (this.imageScanner == null) {
                this.imageScanner = new ImageScanner();
            }

            this.imageScanner.startTask();
            if (this.videoScanner == null) {
                this.videoScanner = new MediaScanner();
            }

            this.videoScanner.startTask();
            if (this.audioScanner == null) {
                this.audioScanner = new AudioScanner();
            }

            this.audioScanner.startTask();
            if (this.documentScanner == null) {
                this.documentScanner = new DocumentScanner();
            }

            this.documentScanner.startTask();
            if (this.bigFileScanner == null) {
                this.bigFileScanner = new BigFileScanner();
            }

            this.bigFileScanner.startTask();
            if (this.storageCalculator == null) {
                this.storageCalculator = new AppCacheSizer();
            }

            // The two size callbacks may arrive in either order. Each stores its value and shows
            // the sum with whatever the other has stored so far, which is zero until it arrives.
            // Each calls updateViews only once both flags are set. For example, app data of
            // 200,000,000 arriving first shows 200,000,000; used storage of 3,000,000,000 arriving
            // later shows 3,200,000,000 and finishes the row.
            SizeCallback storageListener = (usedSize, otherSize) -> {
                this.scanTotalStorage = true;
                this.primaryUsed = usedSize;
                this.redundantFileSize.setText(SizeFormatter.formatSizeWithUnit(this.appDataSize + usedSize, this.hostActivity));
                if (this.scanAppData && this.scanTotalStorage) {
                    this.updateViews();
                }

            };

            this.storageCalculator.setListener(storageListener);
            // Both callbacks set view text, which Android allows only on the main thread.
            this.storageCalculator.start(this.hostActivity);
            if (this.appCalculator == null) {
                this.appCalculator = new PackageSizeCalculator();
            }

            // Mirrors the storage callback with the roles swapped: it fills appDataSize and sets
            // scanAppData.
            SizeCallback appSizeCallback = (dataSize, otherSize) -> {
                this.scanAppData = true;
                this.appDataSize = dataSize;
                this.redundantFileSize.setText(SizeFormatter.formatSizeWithUnit(dataSize + this.primaryUsed, this.hostActivity));
                if (this.scanAppData && this.scanTotalStorage) {
                    this.updateViews();
                }

            };

            this.appCalculator.setCallback(appSizeCallback);
            this.appCalculator.start(this.hostActivity);
        } catch (Exception ignored) {
        }

    }

    /**
     * Cancels every job and returns each flag, list and total to its empty state, so the next
     * start begins from nothing. Scanners and executors are kept for reuse. stopScanner stays true
     * until start clears it, which also makes any finish step already posted do nothing.
     */
    public void stop() {
        try {
            this.stopScanner = true;
            if (this.imageScanner != null) {
                this.imageScanner.cancelTask();
            }

            if (this.videoScanner != null) {
                this.videoScanner.cancelTask();
            }

            if (this.audioScanner != null) {
                this.audioScanner.cancelTask();
            }

            if (this.documentScanner != null) {
                this.documentScanner.cancelTask();
            }

            if (this.bigFileScanner != null) {
                this.bigFileScanner.cancelTask();
            }

            if (this.storageCalculator != null) {
                this.storageCalculator.cancel();
            }

            if (this.appCalculator != null) {
                this.appCalculator.cancel();
            }

            if (this.imageFiles != null) {
                this.imageFiles.clear();
            }

            if (this.videoFiles != null) {
                this.videoFiles.clear();
            }

            if (this.audioFiles != null) {
                this.audioFiles.clear();
            }

            if (this.documentFiles != null) {
                this.documentFiles.clear();
            }

            if (this.bigFiles != null) {
                this.bigFiles.clear();
            }

            this.scanning_image = false;
            this.scanning_video = false;
            this.scanning_audio = false;
            this.scanning_document = false;
            this.scanning_bigfile = false;
            this.scanAppData = false;
            this.scanTotalStorage = false;
            this.imageSize = 0L;
            this.videoSize = 0L;
            this.audioSize = 0L;
            this.documentSize = 0L;
            this.bigfileSize = 0L;
            this.appDataSize = 0L;
            this.primaryUsed = 0L;
        } catch (Exception ignored) {
        }

    }

    /**
     * Final teardown, like stop, except that each executor is shut down and every scanner,
     * calculator and list is set to null. Flags and totals are left as they are.
     */
    public void release() {
        try {
            this.stopScanner = true;
            if (this.imageScanner != null) {
                this.imageScanner.cancelTask();
                // cancelTask comes first because shutdown alone lets an already running task
                // continue to its end.
                this.imageScanner.shutdownExecutor();
            }

            this.imageScanner = null;
            if (this.videoScanner != null) {
                this.videoScanner.cancelTask();
                this.videoScanner.shutdownExecutor();
            }

            this.videoScanner = null;
            if (this.audioScanner != null) {
                this.audioScanner.cancelTask();
                this.audioScanner.shutdownExecutor();
            }

            this.audioScanner = null;
            if (this.documentScanner != null) {
                this.documentScanner.cancelTask();
                this.documentScanner.shutdownExecutor();
            }

            this.documentScanner = null;
            if (this.bigFileScanner != null) {
                this.bigFileScanner.cancelTask();
                this.bigFileScanner.shutdownExecutor();
            }

            this.bigFileScanner = null;
            if (this.storageCalculator != null) {
                this.storageCalculator.cancel();
                // The storage calculator is torn down through its own release method, while the
                // package calculator below uses shutdownExecutor.
                this.storageCalculator.release();
            }

            this.storageCalculator = null;
            if (this.appCalculator != null) {
                this.appCalculator.cancel();
                this.appCalculator.shutdownExecutor();
            }

            this.appCalculator = null;
            if (this.imageFiles != null) {
                this.imageFiles.clear();
            }

            this.imageFiles = null;
            if (this.videoFiles != null) {
                this.videoFiles.clear();
            }

            this.videoFiles = null;
            if (this.audioFiles != null) {
                this.audioFiles.clear();
            }

            this.audioFiles = null;
            if (this.documentFiles != null) {
                this.documentFiles.clear();
            }

            this.documentFiles = null;
            if (this.bigFiles != null) {
                this.bigFiles.clear();
            }

            this.bigFiles = null;
        } catch (Exception ignored) {
        }

    }

    /**
     * Runs the audio walk. The other four scanner classes have the same shape and differ only in
     * the walk they call, the flag, list and total they touch, and the row they update. Members
     * reach the outer instance's fields directly.
     */
    public class AudioScanner {
        @NonNull
        private final ExecutorService executor = Executors.newFixedThreadPool(5);
        @NonNull
        private final Handler handler = new Handler(Looper.getMainLooper());
        /**
         * Future of the most recently submitted walk; null until the first startTask.
         */
        Future<?> task = null;

        /**
         * Does nothing if no walk was submitted or the last one already finished. Otherwise
         * cancel(true) interrupts the worker, which the walk notices at its next entry.
         */
        public void cancelTask() {
            if (this.task != null && !this.task.isDone()) {
                this.task.cancel(true);
            }

        }

        /**
         * Sets the outer stopScanner, which halts the walks and UI posts of every scanner, not
         * only this one. After shutdown the executor refuses new tasks, so a later startTask
         * throws RejectedExecutionException.
         */
        public void shutdownExecutor() {
            stopScanner = true;
            this.executor.shutdown();
        }

        public void startTask() {
            // Only one walk per scanner is in flight, because the previous task is interrupted
            // first. The walk checks stopScanner and the thread's interrupt, so the old recursion
            // unwinds at its next file.
            this.cancelTask();
            this.task = this.executor.submit(this::runScan);
        }

        /**
         * Empty hook that runs on the worker thread before the flag is cleared; subclasses may
         * override it.
         */
        protected void onBeforeScan() {
        }

        /**
         * Runs on an executor thread. Each of the two roots is followed by one more progress post.
         * SystemClock.sleep does not throw on interrupt and leaves the interrupt flag set, so the
         * check below still sees a cancel that arrives during the half-second pause.
         */
        public void runScan() {
            this.onBeforeScan();
            // Cleared again because this walk may follow a finished one; the row counts as done
            // only when onScanFinished runs.
            scanning_audio = false;

            try {
                scanAudio(AppConstants.secondaryStoragePath);
                this.postUpdate();
                scanAudio(Environment.getExternalStorageDirectory().toString());
                this.postUpdate();
                SystemClock.sleep(500L);
            } catch (Exception ignored) {
            }

            // This is posted to the main looper even when the walk threw, because exceptions above
            // are swallowed, but not when this task was interrupted by a newer start. The row's
            // final text and its flag are set there.
            if (!Thread.currentThread().isInterrupted()) {
                this.handler.post(this::onScanFinished);
            }
        }

        /**
         * Runs on the main thread. It is skipped when the host is finishing or destroyed, or after
         * stop, so a stopped scan never marks its row done. The list is sorted here, once the walk
         * has stopped adding to it.
         */
        protected void onScanFinished() {
            if (!hostActivity.isFinishing() && !hostActivity.isDestroyed() && !stopScanner) {
                try {
                    sortFiles(audioFiles);
                    scanning_audio = true;
                    audioFileSize.setText(SizeFormatter.formatSizeWithUnit((double)audioSize, hostActivity));
                    updateViews();
                } catch (Exception ignored) {
                }

            }
        }

        /**
         * Reads the running total on the main thread while the worker may still be adding to it.
         */
        private void refreshText() {
            audioFileSize.setText(SizeFormatter.formatSizeWithUnit((double)audioSize, hostActivity));
        }

        /**
         * Runs on the main thread from postUpdate. Because it is already there, runOnUiThread
         * executes refreshText immediately instead of queueing it.
         */
        private void publishProgress() {
            if (!stopScanner) {
                try {
                    // Throttle UI refreshes to one every 50 ms, shared by all scanners
                    if (System.currentTimeMillis() - lastUiUpdate > 50L) {
                        lastUiUpdate = System.currentTimeMillis();
                        hostActivity.runOnUiThread(this::refreshText);
                    }
                } catch (Exception ignored) {
                }

            }
        }

        /**
         * Called by the walk once per matched file and twice at the end. Each call queues
         * publishProgress on the main looper, where the throttle drops most of them.
         */
        private void postUpdate() {
            this.handler.post(this::publishProgress);
        }
    }

    /**
     * Same structure as AudioScanner, applied to the big-file walk, bigFiles, bigfileSize and the
     * large-file row.
     */
    public class BigFileScanner {
        @NonNull
        private final ExecutorService executor = Executors.newFixedThreadPool(5);
        @NonNull
        private final Handler handler = new Handler(Looper.getMainLooper());
        Future<?> task = null;

        public void cancelTask() {
            if (this.task != null && !this.task.isDone()) {
                this.task.cancel(true);
            }

        }

        public void shutdownExecutor() {
            stopScanner = true;
            this.executor.shutdown();
        }

        public void startTask() {
            this.cancelTask();
            this.task = this.executor.submit(this::runScan);
        }

        protected void onBeforeScan() {
        }

        public void runScan() {
            this.onBeforeScan();
            scanning_bigfile = false;

            try {
                scanBigFiles(AppConstants.secondaryStoragePath);
                this.postUpdate();
                scanBigFiles(Environment.getExternalStorageDirectory().toString());
                this.postUpdate();
                SystemClock.sleep(500L);
            } catch (Exception ignored) {
            }

            if (!Thread.currentThread().isInterrupted()) {
                this.handler.post(this::onScanFinished);
            }
        }

        /**
         * Sorts bigFiles and marks the large-file row done, under the same guards as the audio
         * finish step.
         */
        protected void onScanFinished() {
            if (!hostActivity.isFinishing() && !hostActivity.isDestroyed() && !stopScanner) {
                try {
                    sortFiles(bigFiles);
                    scanning_bigfile = true;
                    largeFileSize.setText(SizeFormatter.formatSizeWithUnit((double)bigfileSize, hostActivity));
                    updateViews();
                } catch (Exception ignored) {
                }

            }
        }

        private void refreshText() {
            largeFileSize.setText(SizeFormatter.formatSizeWithUnit((double)bigfileSize, hostActivity));
        }

        private void publishProgress() {
            if (!stopScanner) {
                try {
                    if (System.currentTimeMillis() - lastUiUpdate > 50L) {
                        lastUiUpdate = System.currentTimeMillis();
                        hostActivity.runOnUiThread(this::refreshText);
                    }
                } catch (Exception ignored) {
                }

            }
        }

        private void postUpdate() {
            this.handler.post(this::publishProgress);
        }
    }

    /**
     * Depth-first walk under path, run on the image scanner's thread. A null path, a non-directory
     * or an unreadable directory ends the call with no effect. Each match adds its length to
     * imageSize.
     */
    private void scanImage(String path) {
        if (path != null) {
            File directory = new File(path);
            // listFiles is called twice; only the second result is iterated, and it is
            // null-checked on its own.
            if (directory.listFiles() != null) {
                File[] children = directory.listFiles();
                if (children != null) {
                    for (File child : children) {
                        // Checked before every entry at every level of the recursion, so a stop or
                        // interrupt makes each level return at its next child and the whole walk
                        // unwinds.
                        if (this.stopScanner || Thread.currentThread().isInterrupted()) {
                            return;
                        }

                        if (child != null) {
                            // A hidden directory falls through to the suffix test like a file, so
                            // it is never entered but can still match by its name.
                            if (child.isDirectory() && !child.isHidden()) {
                                this.scanImage(child.toString());
                            } else if (AppUtils.matchesSuffixGroupB(child.getName())) {
                                AppInfo fileInfo = new AppInfo();
                                // For files, label holds the absolute path, weight the length,
                                // packageName the bare name and lastTimeUsed the modification
                                // time.
                                fileInfo.label = child.getAbsolutePath();
                                fileInfo.weight = (long)child.length();
                                fileInfo.packageName = child.getName();
                                fileInfo.lastTimeUsed = child.lastModified();
                                this.imageFiles.add(fileInfo);
                                this.imageSize += child.length();
                                // Queues a throttled refresh of the image row on the main thread.
                                this.imageScanner.postUpdate();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Same structure as AudioScanner for the image walk; its finish step also hands the sorted
     * list to the host for thumbnails.
     */
    public class ImageScanner {
        @NonNull
        private final ExecutorService executor = Executors.newFixedThreadPool(5);
        @NonNull
        private final Handler handler = new Handler(Looper.getMainLooper());
        Future<?> task = null;

        public void cancelTask() {
            if (this.task != null && !this.task.isDone()) {
                this.task.cancel(true);
            }

        }

        public void shutdownExecutor() {
            stopScanner = true;
            this.executor.shutdown();
        }

        public void startTask() {
            this.cancelTask();
            this.task = this.executor.submit(this::runScan);
        }

        protected void onBeforeScan() {
        }

        public void runScan() {
            this.onBeforeScan();
            scanning_image = false;

            try {
                scanImage(AppConstants.secondaryStoragePath);
                this.postUpdate();
                scanImage(Environment.getExternalStorageDirectory().toString());
                this.postUpdate();
                SystemClock.sleep(500L);
            } catch (Exception ignored) {
            }

            if (!Thread.currentThread().isInterrupted()) {
                this.handler.post(this::onScanFinished);
            }
        }

        protected void onScanFinished() {
            if (!hostActivity.isFinishing() && !hostActivity.isDestroyed() && !stopScanner) {
                try {
                    sortFiles(imageFiles);
                    // The cast below requires the host to be an ActivityFileManage. Any other host
                    // type throws into the catch after scanning_image is already set, so the size
                    // text and updateViews are skipped.
                    scanning_image = true;
                    ((ActivityFileManage)hostActivity).showThumbnails(imageFiles);
                    imageFileSize.setText(SizeFormatter.formatSizeWithUnit((double)imageSize, hostActivity));
                    updateViews();
                } catch (Exception ignored) {
                }

            }
        }

        private void refreshText() {
            imageFileSize.setText(SizeFormatter.formatSizeWithUnit((double)imageSize, hostActivity));
        }

        private void publishProgress() {
            if (!stopScanner) {
                try {
                    if (System.currentTimeMillis() - lastUiUpdate > 50L) {
                        lastUiUpdate = System.currentTimeMillis();
                        hostActivity.runOnUiThread(this::refreshText);
                    }
                } catch (Exception ignored) {
                }

            }
        }

        private void postUpdate() {
            this.handler.post(this::publishProgress);
        }
    }

    /**
     * Same structure as AudioScanner for the document walk, documentFiles, documentSize and the
     * documents row.
     */
    public class DocumentScanner {
        @NonNull
        private final ExecutorService executor = Executors.newFixedThreadPool(5);
        @NonNull
        private final Handler handler = new Handler(Looper.getMainLooper());
        Future<?> task = null;

        public void cancelTask() {
            if (this.task != null && !this.task.isDone()) {
                this.task.cancel(true);
            }

        }

        public void shutdownExecutor() {
            stopScanner = true;
            this.executor.shutdown();
        }

        public void startTask() {
            this.cancelTask();
            this.task = this.executor.submit(this::runScan);
        }

        protected void onBeforeScan() {
        }

        public void runScan() {
            this.onBeforeScan();
            scanning_document = false;

            try {
                scanDocuments(AppConstants.secondaryStoragePath);
                this.postUpdate();
                scanDocuments(Environment.getExternalStorageDirectory().toString());
                this.postUpdate();
                SystemClock.sleep(500L);
            } catch (Exception ignored) {
            }

            if (!Thread.currentThread().isInterrupted()) {
                this.handler.post(this::onScanFinished);
            }
        }

        protected void onScanFinished() {
            if (!hostActivity.isFinishing() && !hostActivity.isDestroyed() && !stopScanner) {
                try {
                    sortFiles(documentFiles);
                    scanning_document = true;
                    documentFileSize.setText(SizeFormatter.formatSizeWithUnit((double)documentSize, hostActivity));
                    updateViews();
                } catch (Exception ignored) {
                }

            }
        }

        private void refreshText() {
            documentFileSize.setText(SizeFormatter.formatSizeWithUnit((double)documentSize, hostActivity));
        }

        private void publishProgress() {
            if (!stopScanner) {
                try {
                    if (System.currentTimeMillis() - lastUiUpdate > 50L) {
                        lastUiUpdate = System.currentTimeMillis();
                        hostActivity.runOnUiThread(this::refreshText);
                    }
                } catch (Exception ignored) {
                }

            }
        }

        private void postUpdate() {
            this.handler.post(this::publishProgress);
        }
    }

    /**
     * Same structure as AudioScanner. It runs scanMedia and fills the video flag, list, total and
     * row.
     */
    public class MediaScanner {
        @NonNull
        private final ExecutorService executor = Executors.newFixedThreadPool(5);
        @NonNull
        private final Handler handler = new Handler(Looper.getMainLooper());
        Future<?> task = null;

        public void cancelTask() {
            if (this.task != null && !this.task.isDone()) {
                this.task.cancel(true);
            }

        }

        public void shutdownExecutor() {
            stopScanner = true;
            this.executor.shutdown();
        }

        public void startTask() {
            this.cancelTask();
            this.task = this.executor.submit(this::runScan);
        }

        protected void onBeforeScan() {
        }

        public void runScan() {
            this.onBeforeScan();
            scanning_video = false;

            try {
                scanMedia(AppConstants.secondaryStoragePath);
                this.postUpdate();
                scanMedia(Environment.getExternalStorageDirectory().toString());
                this.postUpdate();
                SystemClock.sleep(500L);
            } catch (Exception ignored) {
            }

            if (!Thread.currentThread().isInterrupted()) {
                this.handler.post(this::onScanFinished);
            }
        }

        protected void onScanFinished() {
            if (!hostActivity.isFinishing() && !hostActivity.isDestroyed() && !stopScanner) {
                try {
                    sortFiles(videoFiles);
                    scanning_video = true;
                    videoFileSize.setText(SizeFormatter.formatSizeWithUnit((double)videoSize, hostActivity));
                    updateViews();
                } catch (Exception ignored) {
                }

            }
        }

        private void refreshText() {
            videoFileSize.setText(SizeFormatter.formatSizeWithUnit((double)videoSize, hostActivity));
        }

        private void publishProgress() {
            if (!stopScanner) {
                try {
                    if (System.currentTimeMillis() - lastUiUpdate > 50L) {
                        lastUiUpdate = System.currentTimeMillis();
                        hostActivity.runOnUiThread(this::refreshText);
                    }
                } catch (Exception ignored) {
                }

            }
        }

        private void postUpdate() {
            this.handler.post(this::publishProgress);
        }
    }

    /**
     * Called from updateViews on the main thread with all five sorted lists, their byte totals,
     * and the sum of app data and used storage. The lists passed are the live fields, which stop
     * and release later clear.
     */
    public interface ScanListener {
        void onScanCompleted(@NonNull ArrayList<AppInfo> imageFiles, long imageSize, @NonNull ArrayList<AppInfo> videoFiles, long videoSize, @NonNull ArrayList<AppInfo> audioFiles, long audioSize, @NonNull ArrayList<AppInfo> documentFiles, long documentSize, @NonNull ArrayList<AppInfo> bigFiles, long bigFileSize, long redundantSize);
    }

    /**
     * Same walk as scanImage, but matches with matchesSuffixGroupC and fills videoFiles and
     * videoSize.
     */
    private void scanMedia(String path) {
        if (path != null) {
            File directory = new File(path);
            if (directory.listFiles() != null) {
                File[] children = directory.listFiles();
                if (children != null) {
                    for (File child : children) {
                        if (this.stopScanner || Thread.currentThread().isInterrupted()) {
                            return;
                        }

                        if (child != null) {
                            if (child.isDirectory() && !child.isHidden()) {
                                this.scanMedia(child.toString());
                            } else if (AppUtils.matchesSuffixGroupC(child.getName())) {
                                AppInfo fileInfo = new AppInfo();
                                fileInfo.label = child.getAbsolutePath();
                                fileInfo.weight = (long)child.length();
                                fileInfo.packageName = child.getName();
                                fileInfo.lastTimeUsed = child.lastModified();
                                this.videoFiles.add(fileInfo);
                                this.videoSize += (long)child.length();
                                this.videoScanner.postUpdate();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Looks up the MediaStore audio row whose _data equals path and builds the album art URI from
     * its album_id. Returns null when there is no cursor, no matching row or no such column. One
     * query is made per matched audio file, on the audio worker thread.
     */
    private Uri findAlbumArtUri(String path) {
        Uri audioUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = this.hostActivity.getContentResolver().query(audioUri, new String[]{"_id", "album_id"}, "_data=? ", new String[]{path}, null);
        Uri albumArtUri = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex("album_id");
                if (columnIndex >= 0) {
                    long albumId = cursor.getLong(columnIndex);
                    albumArtUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
                }
            }

            // Closed whenever a cursor was returned, whether or not a row matched.
            cursor.close();
        }

        return albumArtUri;
    }

    /**
     * Same walk as scanImage, but matches with matchesSuffixGroupD and looks up album art for each
     * match before adding it to audioFiles.
     */
    private void scanAudio(String path) {
        if (path != null) {
            File directory = new File(path);
            if (directory.listFiles() != null) {
                File[] children = directory.listFiles();
                if (children != null) {
                    for (File child : children) {
                        if (this.stopScanner || Thread.currentThread().isInterrupted()) {
                            return;
                        }

                        if (child != null) {
                            if (child.isDirectory() && !child.isHidden()) {
                                this.scanAudio(child.toString());
                            } else if (AppUtils.matchesSuffixGroupD(child.getName())) {
                                AppInfo fileInfo = new AppInfo();
                                fileInfo.label = child.getAbsolutePath();
                                fileInfo.weight = (long)child.length();
                                fileInfo.packageName = child.getName();
                                fileInfo.lastTimeUsed = child.lastModified();
                                fileInfo.iconUri = (this.findAlbumArtUri(fileInfo.label));
                                this.audioFiles.add(fileInfo);
                                this.audioSize += (long)child.length();
                                this.audioScanner.postUpdate();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Same walk as scanImage, but matches with matchesSuffixGroupA and fills documentFiles and
     * documentSize.
     */
    private void scanDocuments(String path) {
        if (path != null) {
            File directory = new File(path);
            if (directory.listFiles() != null) {
                File[] children = directory.listFiles();
                if (children != null) {
                    for (File child : children) {
                        if (this.stopScanner || Thread.currentThread().isInterrupted()) {
                            return;
                        }

                        if (child != null) {
                            if (child.isDirectory() && !child.isHidden()) {
                                this.scanDocuments(child.toString());
                            } else if (AppUtils.matchesSuffixGroupA(child.getName())) {
                                AppInfo fileInfo = new AppInfo();
                                fileInfo.label = child.getAbsolutePath();
                                fileInfo.weight = (long)child.length();
                                fileInfo.packageName = child.getName();
                                fileInfo.lastTimeUsed = child.lastModified();
                                this.documentFiles.add(fileInfo);
                                this.documentSize += child.length();
                                this.documentScanner.postUpdate();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * True when the lowercased name ends with any entry of archiveExtensions. Entries are compared
     * as given, so one containing capital letters never matches. An empty array gives false.
     */
    private boolean hasListedSuffix(String name) {
        for (String suffix : AppConstants.archiveExtensions) {
            if (name.toLowerCase().endsWith(suffix)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same walk as scanImage, except that a file is taken by size or by suffix, and package
     * archives also get an icon.
     */
    private void scanBigFiles(String path) {
        if (path != null) {
            File directory = new File(path);
            if (directory.listFiles() != null) {
                File[] children = directory.listFiles();
                if (children != null) {
                    for (File child : children) {
                        if (this.stopScanner || Thread.currentThread().isInterrupted()) {
                            return;
                        }

                        if (child != null) {
                            if (child.isDirectory() && !child.isHidden()) {
                                this.scanBigFiles(child.toString());
                            } else if (AppUtils.isNotExcludedType(child.getName()) && child.length() >= 10485760L || this.hasListedSuffix(child.getName())) {
                                // Accepted types of at least 10 MiB, or any file with a listed suffix
                                AppInfo fileInfo = new AppInfo();
                                // Since && binds tighter than ||, a 4 MiB file with a listed
                                // suffix is taken, and a 12 MiB file of an accepted type is taken.
                                // A 12 MiB file that fails isNotExcludedType and has no listed
                                // suffix is skipped.
                                fileInfo.label = child.getAbsolutePath();
                                fileInfo.weight = (long)child.length();
                                fileInfo.packageName = child.getName();
                                fileInfo.lastTimeUsed = child.lastModified();
                                // The test uses the lowercased full path, so .APK and .apk both
                                // get an icon. The icon is loaded through the package manager on
                                // the worker thread.
                                if (child.getAbsolutePath().toLowerCase().endsWith(".apk") || child.getAbsolutePath().toLowerCase().endsWith(".xapk") || child.getAbsolutePath().toLowerCase().endsWith(".apks")) {
                                    fileInfo.icon = (AppUtils.getApkIcon(this.packageManager, fileInfo.label));
                                }

                                this.bigFiles.add(fileInfo);
                                this.bigfileSize += child.length();
                                this.bigFileScanner.postUpdate();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sorts in place with AscSizeComparator; a null list, as after release, is left alone.
     */
    private void sortFiles(@Nullable ArrayList<AppInfo> files) {
        if (files != null) {
            Collections.sort(files, new AscSizeComparator());
        }
    }

    /**
     * Called on the main thread from every finish step, and from the size callbacks once both have
     * arrived. Each row block needs its row's flag and a spinner that is still visible (0 is
     * View.VISIBLE), so it acts once per run.
     */
    private void updateViews() {
        try {
            if (this.scanning_image && this.imageFileProgress.getVisibility() == 0) {
                // The spinner zooms out; when that animation ends, the listener shows the row's
                // icon and zooms it in.
                Animation animationZoomOutFast = AnimationUtils.loadAnimation(this.hostActivity, R.anim.animation_zoom_out_fast);

                animationZoomOutFast.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(@Nullable Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(@Nullable Animation animation) {
                        Animation animationFast = AnimationUtils.loadAnimation(hostActivity, R.anim.animation_zoom_in_fast);
                        imageFileIcon.setVisibility(View.VISIBLE);
                        imageFileIcon.startAnimation(animationFast);
                    }

                    @Override
                    public void onAnimationRepeat(@Nullable Animation animation) {
                    }
                });
                // The spinner is hidden before its animation starts, so any call made during the
                // animation already fails the guard and doesn't restart it.
                this.imageFileProgress.setVisibility(View.INVISIBLE);
                this.imageFileProgress.startAnimation(animationZoomOutFast);
            }

            if (this.scanning_video && this.videoFileProgress.getVisibility() == 0) {
                Animation animationZoomOutFast = AnimationUtils.loadAnimation(this.hostActivity, R.anim.animation_zoom_out_fast);
                animationZoomOutFast.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(@Nullable Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(@Nullable Animation animation) {
                        Animation animationFast = AnimationUtils.loadAnimation(hostActivity, R.anim.animation_zoom_in_fast);
                        videoFileIcon.setVisibility(View.VISIBLE);
                        videoFileIcon.startAnimation(animationFast);
                    }

                    @Override
                    public void onAnimationRepeat(@Nullable Animation animation) {
                    }
                });
                this.videoFileProgress.setVisibility(View.INVISIBLE);
                this.videoFileProgress.startAnimation(animationZoomOutFast);
            }

            if (this.scanning_audio && this.audioFileProgress.getVisibility() == 0) {
                Animation animationZoomOutFast = AnimationUtils.loadAnimation(this.hostActivity, R.anim.animation_zoom_out_fast);
                animationZoomOutFast.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(@Nullable Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(@Nullable Animation animation) {
                        Animation animationFast = AnimationUtils.loadAnimation(hostActivity, R.anim.animation_zoom_in_fast);
                        audioFileIcon.setVisibility(View.VISIBLE);
                        audioFileIcon.startAnimation(animationFast);
                    }

                    @Override
                    public void onAnimationRepeat(@Nullable Animation animation) {
                    }
                });
                this.audioFileProgress.setVisibility(View.INVISIBLE);
                this.audioFileProgress.startAnimation(animationZoomOutFast);
            }

            if (this.scanning_document && this.documentFileProgress.getVisibility() == 0) {
                Animation animationZoomOutFast = AnimationUtils.loadAnimation(this.hostActivity, R.anim.animation_zoom_out_fast);
                animationZoomOutFast.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(@Nullable Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(@Nullable Animation animation) {
                        Animation animationFast = AnimationUtils.loadAnimation(hostActivity, R.anim.animation_zoom_in_fast);
                        documentFileIcon.setVisibility(View.VISIBLE);
                        documentFileIcon.startAnimation(animationFast);
                    }

                    @Override
                    public void onAnimationRepeat(@Nullable Animation animation) {
                    }
                });
                this.documentFileProgress.setVisibility(View.INVISIBLE);
                this.documentFileProgress.startAnimation(animationZoomOutFast);
            }

            if (this.scanning_bigfile && this.largeFileProgress.getVisibility() == 0) {
                Animation animationZoomOutFast = AnimationUtils.loadAnimation(this.hostActivity, R.anim.animation_zoom_out_fast);
                animationZoomOutFast.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(@Nullable Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(@Nullable Animation animation) {
                        Animation animationFast = AnimationUtils.loadAnimation(hostActivity, R.anim.animation_zoom_in_fast);
                        largeFileIcon.setVisibility(View.VISIBLE);
                        largeFileIcon.startAnimation(animationFast);
                    }

                    @Override
                    public void onAnimationRepeat(@Nullable Animation animation) {
                    }
                });
                this.largeFileProgress.setVisibility(View.INVISIBLE);
                this.largeFileProgress.startAnimation(animationZoomOutFast);
            }

            // The sixth row waits on both size callbacks instead of a walk flag.
            if (this.scanAppData && this.scanTotalStorage && this.redundantFileProgress.getVisibility() == 0) {
                Animation animationZoomOutFast = AnimationUtils.loadAnimation(this.hostActivity, R.anim.animation_zoom_out_fast);
                animationZoomOutFast.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(@Nullable Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(@Nullable Animation animation) {
                        Animation animationFast = AnimationUtils.loadAnimation(hostActivity, R.anim.animation_zoom_in_fast);
                        redundantFileIcon.setVisibility(View.VISIBLE);
                        redundantFileIcon.startAnimation(animationFast);
                    }

                    @Override
                    public void onAnimationRepeat(@Nullable Animation animation) {
                    }
                });
                this.redundantFileProgress.setVisibility(View.INVISIBLE);
                this.redundantFileProgress.startAnimation(animationZoomOutFast);
            }

            // Requests a new layout for all six texts, whose contents may have changed length with
            // the new sizes.
            this.imageFileSize.requestLayout();
            this.videoFileSize.requestLayout();
            this.audioFileSize.requestLayout();
            this.documentFileSize.requestLayout();
            this.largeFileSize.requestLayout();
            this.redundantFileSize.requestLayout();
            // Reports only when all five walks and both size callbacks are done, passing
            // appDataSize plus primaryUsed as the redundant size. Nothing records that the
            // listener was already told, so every later call with all flags still set reports
            // again.
            if (this.scanListener != null) {
                if (this.scanning_image && this.scanning_video && this.scanning_audio && this.scanning_document && this.scanning_bigfile & this.scanAppData && this.scanTotalStorage) {
                    this.scanListener.onScanCompleted(this.imageFiles, this.imageSize, this.videoFiles, this.videoSize, this.audioFiles, this.audioSize, this.documentFiles, this.documentSize, this.bigFiles, this.bigfileSize, this.appDataSize + this.primaryUsed);
                }
            }
        } catch (Exception ignored) {
        }

    }
}
