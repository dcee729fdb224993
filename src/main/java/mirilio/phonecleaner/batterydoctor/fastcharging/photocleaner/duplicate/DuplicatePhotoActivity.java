/*
 * Finds groups of duplicate photos, lists them with a full-screen preview, and deletes the photos
 * the user has checked. After the storage permission is granted, startScan reads a JSON cache from
 * the app cache directory (at most 30 minutes old) and lists all photos. It then hands both to
 * ScanTask, whose result comes back on the UI thread, is written back to the cache, and is shown
 * through DuplicateGroupAdapter. A clean request records whether the whole list or one group is
 * meant (cleaningSelected, selectedGroup) and shows a warning dialog. onResumeScreen then
 * snapshots the groups and deletes files on a single background thread, posting list changes and
 * the freed byte count back to the main thread, where CleanResultAnimator shows the result.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging.photocleaner.duplicate;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import app.util.AppDialogs;
import app.util.AppUtils;
import app.util.FontManager;
import app.util.SizeFormatter;

import app.cleanresult.CleanResultAnimator;
import app.cleanresult.ResultListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ads.BaseAdActivity;

import adapter.DuplicateGroupAdapter;
import adapter.ThumbnailAdapter;
import adapter.ThumbnailListener;
import adapter.PreviewPagerAdapter;

import ads2.AdmobManager;

import app.model.ScanItem;

import scanner.ScanTask;
import scanner.PhotoScanner;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;

public class DuplicatePhotoActivity extends BaseAdActivity {

    /**
     * Throttles loadResultsNativeAd. Starting at 0 means the first call sees the whole epoch time
     * as elapsed.
     */
    private long lastNativeAdTime = 0;

    /**
     * Both launchers are field initializers because registerForActivityResult must be called
     * before the activity is started. Whatever the result, they call startScan, which checks the
     * permission again itself.
     */
    private final ActivityResultLauncher<String> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> onPermissionResult(granted));
    private final ActivityResultLauncher<Intent> settingsLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onSettingsResult(result));
    private View loadingView;
    private RecyclerView groupsList;
    /**
     * Each inner list is one set of duplicate photos. The list is shown directly by groupAdapter,
     * changed only on the main thread, and set to null in onDestroy.
     */
    private List<List<ScanItem>> groups;
    private ScanTask scanTask;
    private DuplicateGroupAdapter groupAdapter;
    private TextView scanningText;
    private TextView cleanButtonText;
    private boolean scanning;
    private View cleanButton;
    private View emptyView;
    private View previewContainer;
    private ViewPager2 previewPager;
    private RecyclerView thumbnailList;
    private ViewPager2.OnPageChangeCallback pageChangeCallback;
    private Handler handler;
    private AppDialogs cleanHelper;
    private FontManager toolbarHelper;
    private View recommendIcon;
    private TextView previewTitle;
    /**
     * Index of the group open in the preview; hidePreview refreshes that row on close so checks
     * made in the preview show up.
     */
    private int currentGroup;
    private long scanStartTime;
    /**
     * Set as a side effect of readCache and passed to scanWithCache, so readCache must run before
     * that call.
     */
    private long cacheTimestamp;
    private CleanResultAnimator interstitialAds;
    /**
     * True when cleaning checked photos across all groups (bottom button), false when cleaning one
     * group (selectedGroup). It picks the branch in deleteSelectedAsync and is also read by
     * onBackNavigation.
     */
    private boolean cleaningSelected;
    private int selectedGroup = 0;
    /**
     * Snapshots taken on the main thread before deletion starts. Only the outer list is copied for
     * groupsToClean, so its inner lists are the same objects as in groups.
     */
    private List<ScanItem> groupToClean;
    private List<List<ScanItem>> groupsToClean;
    /**
     * True while an interstitial is in progress; back presses are ignored until resumeAds clears
     * it.
     */
    private boolean adPending;

    Runnable pendingAdRunnable = () -> {
        resumeAds();
    };

    /**
     * Each check consumes the back press, in priority order: a pending ad or busy animator blocks
     * it, then an open preview is closed, then a visible big-file view is hidden (unless cleaning
     * the whole list), then a running scan shows a cancel notice instead of leaving. Only when
     * none apply does the activity finish.
     */
    private void onBackNavigation() {
        if (adPending) {
            return;
        }
        if (interstitialAds.isBusy()) {
            return;
        }
        if (hidePreview()) {
            return;
        }
        if (interstitialAds.isBigFileVisible() && !cleaningSelected) {
            interstitialAds.hideBigFileView(true);
            return;
        }
        if (scanning) {
            cleanHelper.showProgressCancelNotice();
            return;
        }
        finish();
    }

    /**
     * Runs when the result animator reports finished. If the permission prompt is due, the
     * interstitial is skipped and the summary resumes at once.
     */
    private void proceedAfterPermission() {
        if (AppUtils.shouldShowPermissionPrompt(this)) {
            scheduleAdResume(false);
            return;
        }
        showAdThenContinue();
    }

    /**
     * Returns false when there is nothing to close, so onBackNavigation goes on to its next check.
     * Detaching the adapter and layout manager leaves showPreview to rebuild the thumbnail strip
     * from scratch.
     */
    private boolean hidePreview() {
        if (previewContainer == null || previewContainer.getVisibility() != View.VISIBLE) {
            return false;
        }
        previewContainer.setVisibility(View.GONE);
        previewPager.unregisterOnPageChangeCallback(pageChangeCallback);
        thumbnailList.setAdapter(null);
        thumbnailList.setLayoutManager(null);
        groupAdapter.notifyItemChanged(currentGroup);
        return true;
    }

    /**
     * Key names match those read back in readCache. binaryHash is written only when present, and
     * readCache tests for it with has().
     */
    private static JSONArray groupsToJson(List<ScanItem> group) throws JSONException {
        JSONArray json = new JSONArray();
        for (ScanItem img : group) {
            JSONObject obj = new JSONObject();
            obj.put("path", img.path);
            obj.put("fileSize", img.fileSize);
            obj.put("width", img.width);
            obj.put("height", img.height);
            obj.put("hash", img.hash);
            obj.put("checked", img.checked);
            obj.put("isBest", img.isBest);
            obj.put("lastModified", img.lastModified);
            if (img.binaryHash != null) {
                JSONArray hashArr = new JSONArray();
                for (long h : img.binaryHash) hashArr.put(h);
                obj.put("binaryHash", hashArr);
            }
            json.put(obj);
        }
        return json;
    }

    /**
     * Must run after bindViews, which sets previewTitle. It must also run before onCreate builds
     * AppDialogs and the animator, which receive toolbarHelper.
     */
    private void setupToolbar() {
        toolbarHelper = new FontManager(this);
        toolbarHelper.applyProductSansBold(findViewById(R.id.tv_title));
        toolbarHelper.applyProductSansRegular(findViewById(R.id.tv_scanning));
        toolbarHelper.applyProductSansBold(findViewById(R.id.tv_delete));
        toolbarHelper.applyProductSansRegular(previewTitle);
    }

    /**
     * Results, scan text, clean button and empty view start hidden; updateSummary decides their
     * visibility once groups exist.
     */
    private void bindViews() {
        findViewById(R.id.btn_back).setOnClickListener(v -> onBackClicked(v));
        scanningText = findViewById(R.id.tv_scanning);
        loadingView = findViewById(R.id.lottie_loading);
        groupsList = findViewById(R.id.recyclerViewGroups);
        cleanButton = findViewById(R.id.btn_clean);
        scanningText.setVisibility(View.GONE);
        groupsList.setVisibility(View.GONE);
        cleanButton.setVisibility(View.GONE);
        cleanButtonText = findViewById(R.id.tv_delete);
        cleanButton.setOnClickListener(v -> onCleanClicked(v));
        previewContainer = findViewById(R.id.fullscreenPreviewContainer);
        previewPager = findViewById(R.id.viewPagerPreview);
        thumbnailList = findViewById(R.id.rvPreviewThumbnails);
        recommendIcon = findViewById(R.id.img_preview_recommend);
        previewTitle = findViewById(R.id.preview_image_title);
        findViewById(R.id.btnClosePreview).setOnClickListener(v -> onPreviewCloseClicked(v));
        emptyView = findViewById(R.id.img_empty_content);
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Runs on the executor thread. deleteCurrentGroup's long is widened to double. The freed bytes
     * are posted to the main thread because the animator updates views; e.g. checked files of
     * 2,000,000 and 500,000 bytes pass 2,500,000.
     */
    private void deleteSelectedAsync() {
        double totalFreed = cleaningSelected ? (double) deleteSelectedFiles() : deleteCurrentGroup();
        new Handler(Looper.getMainLooper()).post(() -> setAdProgress(totalFreed));
    }

    private void setAdProgress(double savedBytes) {
        interstitialAds.setSavedBytes(savedBytes);
    }

    private void onBackClicked(View v) {
        onBackNavigation();
    }

    /**
     * Counts checked photos over every group, e.g. groups with 2 and 1 checked give 3. With none
     * checked, only a toast is shown and no clean mode is set.
     */
    private void onCleanClicked(View v) {
        int selectedCount = 0;
        Iterator<List<ScanItem>> groupIterator = groups.iterator();
        while (groupIterator.hasNext()) {
            for (ScanItem item : groupIterator.next()) {
                if (item.checked) selectedCount++;
            }
        }
        if (selectedCount == 0) {
            Toast.makeText(this, getText(R.string.no_photo_selected), Toast.LENGTH_SHORT).show();
            return;
        }
        cleaningSelected = true;
        cleanHelper.showJunkCleanWarning(null, null, selectedCount);
    }

    private void onPreviewCloseClicked(View v) {
        hidePreview();
    }

    /**
     * The granted flag is ignored; startScan shows the empty view if permission is still missing.
     */
    private void onPermissionResult(Boolean granted) {
        startScan();
    }

    private void onSettingsResult(ActivityResult result) {
        startScan();
    }

    /**
     * Ignored once the activity is finishing. A true callback value resumes at once; false resumes
     * after the 200 ms delay.
     */
    private void onAdFinished(boolean dismissed) {
        if (isFinishing() || isDestroyed()) return;
        scheduleAdResume(!dismissed);
    }

    /**
     * The logged time uses integer division, so 2,500 ms logs as 2. An empty result does not
     * overwrite the cache file. scanning is cleared only after the list is rebuilt.
     */
    private void onCacheScanDone(List<List<ScanItem>> result) {
        Log.i("DuplicatePhoto", "Time Scan DuplicatePhoto with cache = " + (System.currentTimeMillis() - scanStartTime) / 1000);
        if (isDestroyed() || isFinishing()) return;
        groups = result;
        if (!result.isEmpty()) writeCache(getApplicationContext(), groups);
        refreshGroupList();
        scanning = false;
    }

    /**
     * Moves the result onto the UI thread, since onCacheScanDone touches views.
     */
    private void postCacheScanDone(List<List<ScanItem>> result) {
        runOnUiThread(() -> onCacheScanDone(result));
    }

    /**
     * Same handling as the cache path, differing only in the log text.
     */
    private void onScanDone(List<List<ScanItem>> result) {
        Log.i("DuplicatePhoto", "Time Scan DuplicatePhoto = " + (System.currentTimeMillis() - scanStartTime) / 1000);
        if (isDestroyed() || isFinishing()) return;
        groups = result;
        if (!result.isEmpty()) writeCache(getApplicationContext(), groups);
        refreshGroupList();
        scanning = false;
    }

    private void postScanDone(List<List<ScanItem>> result) {
        runOnUiThread(() -> onScanDone(result));
    }

    private void setupSystemBars() {
        AppUtils.applyStatusBarColor(getWindow(), ContextCompat.getColor(getApplicationContext(), R.color.color_app_bg));
        getWindow().setNavigationBarColor(ContextCompat.getColor(getApplicationContext(), R.color.color_app_bg));
        setImmersiveMode(false);
        lockOrientationForScreenSize();
    }

    /**
     * adPending is set before the show call so a back press during the ad is ignored.
     */
    private void showAdThenContinue() {
        adPending = true;
        AdmobManager.getInstance().showInterstitial(showed -> onAdFinished(showed));
    }

    /**
     * setCurrentItem runs before the page callback is registered, so the icon and title for the
     * first page are set here by hand. group must contain startPosition.
     */
    private void showPreview(int groupIndex, List<ScanItem> group, int startPosition) {
        currentGroup = groupIndex;
        PreviewPagerAdapter pagerAdapter = new PreviewPagerAdapter(group, this);
        previewPager.setAdapter(pagerAdapter);
        previewPager.setCurrentItem(startPosition, false);
        recommendIcon.setVisibility(group.get(startPosition).isBest ? View.VISIBLE : View.INVISIBLE);
        previewTitle.setText(AppUtils.getFileName(group.get(startPosition).path));
        ThumbnailAdapter thumbAdapter = new ThumbnailAdapter(this, toolbarHelper, group, currentGroup, new ThumbnailListener() {
            @Override
            public void onSelectionChanged(int position) {
                // Refreshes the group row with a payload so the list reflects a check changed
                // inside the preview, and updates the size on the clean button.
                groupAdapter.notifyItemChanged(position, "UPDATE_DELETE_BUTTON");
                updateSummary();
            }

            @Override
            public void onPhotoClicked(int groupIndex, List<ScanItem> group, int startPosition) {
                previewPager.setCurrentItem(startPosition, true);
            }

            // Cleaning a group is not offered from the preview strip.
            @Override
            public void onCleanGroupClicked(int groupIndex) {
            }
        }, true);
        thumbnailList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        thumbnailList.setAdapter(thumbAdapter);
        thumbAdapter.setSelectedPosition(startPosition);
        // Keeps the thumbnail highlight, scroll position, recommend icon and title in step with
        // the pager. It is kept in a field so hidePreview can unregister it.
        pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                thumbAdapter.setSelectedPosition(position);
                thumbnailList.smoothScrollToPosition(position);
                recommendIcon.setVisibility(group.get(position).isBest ? View.VISIBLE : View.INVISIBLE);
                previewTitle.setText(AppUtils.getFileName(group.get(position).path));
            }
        };
        previewPager.registerOnPageChangeCallback(pageChangeCallback);
        previewPager.setTag(pageChangeCallback);
        previewContainer.setVisibility(View.VISIBLE);
    }

    /**
     * The adapter wraps the same groups list, so later removals only need notify calls, not a new
     * adapter.
     */
    private void refreshGroupList() {
        updateSummary();
        loadingView.setVisibility(View.GONE);
        groupAdapter = new DuplicateGroupAdapter(this, groups, toolbarHelper, new ThumbnailListener() {
            @Override
            public void onSelectionChanged(int position) {
                groupAdapter.notifyItemChanged(position, "UPDATE_DELETE_BUTTON");
                updateSummary();
            }

            @Override
            public void onPhotoClicked(int groupIndex, List<ScanItem> group, int startPosition) {
                showPreview(groupIndex, group, startPosition);
                AdmobManager.getInstance().countScreenShown();
            }

            @Override
            public void onCleanGroupClicked(int groupIndex) {
                // A group with nothing checked does nothing. Otherwise its index and the
                // single-group mode are recorded before the dialog, so deletion later knows what
                // to clean.
                int selectedCount = countSelectedIn(groupIndex);
                if (selectedCount > 0) {
                    selectedGroup = groupIndex;
                    cleaningSelected = false;
                    cleanHelper.showJunkCleanWarning(null, null, selectedCount);
                }
            }
        });
        groupsList.setLayoutManager(new LinearLayoutManager(this));
        groupsList.setAdapter(groupAdapter);
    }

    /**
     * Clears the back-press block set by showAdThenContinue and animates the result summary in.
     */
    private void resumeAds() {
        adPending = false;
        interstitialAds.animateJunkSummaryIn();
    }

    /**
     * The Handler is created lazily on the calling thread's looper and reused, so repeated delayed
     * resumes share one Handler.
     */
    private void scheduleAdResume(boolean isInternalToast) {
        if (isInternalToast) {
            if (handler == null) handler = new Handler();
            handler.postDelayed(pendingAdRunnable, 200L);
        } else {
            resumeAds();
        }
    }

    /**
     * Runs when the result view hides. A group left with one photo or none is removed and the rows
     * after it are rebound; e.g. with 5 groups and selectedGroup 2 emptied, row 2 is removed and 2
     * rows from index 2 are refreshed. An out-of-range index only updates the summary.
     */
    private void removeCurrentGroup() {
        if (selectedGroup >= 0 && selectedGroup < groups.size()) {
            if (groups.get(selectedGroup).size() <= 1) {
                groups.remove(selectedGroup);
                groupAdapter.notifyItemRemoved(selectedGroup);
                groupAdapter.notifyItemRangeChanged(selectedGroup, groups.size() - selectedGroup);
            } else {
                groupAdapter.notifyItemChanged(selectedGroup);
            }
        }
        updateSummary();
    }

    /**
     * totalGroups sums group sizes, so it counts photos, not groups: groups of 3 and 2 give 5.
     * totalSize adds only checked photos. Null or empty groups are skipped; groups itself must not
     * be null.
     */
    private void updateSummary() {
        int totalGroups = 0;
        long totalSize = 0L;
        Iterator<List<ScanItem>> groupIterator = groups.iterator();
        while (true) {
            if (!groupIterator.hasNext()) break;
            List<ScanItem> group = groupIterator.next();
            if (group != null && !group.isEmpty()) {
                totalGroups += group.size();
                for (ScanItem item : group) {
                    if (item.checked) totalSize += item.fileSize;
                }
            }
        }
        scanningText.setVisibility(totalGroups > 0 ? View.VISIBLE : View.GONE);
        groupsList.setVisibility(totalGroups > 0 ? View.VISIBLE : View.GONE);
        cleanButton.setVisibility(totalGroups > 0 ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(totalGroups > 0 ? View.GONE : View.VISIBLE);
        scanningText.setText(String.format(Locale.getDefault(), getString(R.string.found_duplicate_photos), totalGroups));
        cleanButtonText.setText(String.format(Locale.getDefault(), getString(R.string.clean_now_with_size), SizeFormatter.formatSize((double) totalSize), SizeFormatter.getSizeUnit((double) totalSize, this)));
    }

    /**
     * Starts scanning at once when permission is held; otherwise the permission dialog gets both
     * launchers, whose results lead back to startScan.
     */
    private void checkPermissionsOnStart() {
        if (AppUtils.hasStoragePermission(this)) {
            startScan();
        } else {
            AppUtils.setHideFullDialog(false);
            cleanHelper.showStoragePermission(permissionLauncher, settingsLauncher, false, null, true);
        }
    }

    /**
     * An index outside groups returns 0, which makes the group clean button do nothing.
     */
    private int countSelectedIn(int groupIndex) {
        int count = 0;
        if (groupIndex >= 0 && groupIndex < groups.size()) {
            for (ScanItem item : groups.get(groupIndex)) {
                if (item.checked) count++;
            }
        }
        return count;
    }

    /**
     * Bytes are counted only for files that existed and were deleted. The media scan lets the
     * media store drop the removed entry. As in deleteCurrentGroup, deleted items leave their
     * groups on the main thread, and a group left with one photo or none is removed.
     */
    private double deleteSelectedFiles() {
        double totalFreed = 0.0d;
        List<ScanItem> deletedItems = new ArrayList<>();
        // Iterates the snapshot so the loop is unaffected by main-thread changes to groups.
        Iterator<List<ScanItem>> groupIterator = groupsToClean.iterator();
        while (groupIterator.hasNext()) {
            for (ScanItem item : groupIterator.next()) {
                if (item.checked) {
                    File file = new File(item.path);
                    // The exists check keeps files that are already gone from adding to the freed
                    // total.
                    if (file.exists() && file.delete()) {
                        deletedItems.add(item);
                        totalFreed += item.fileSize;
                        MediaScannerConnection.scanFile(
                                getApplicationContext(),
                                new String[]{file.getAbsolutePath()},
                                null,
                                (path, uri) -> Log.i("DuplicatePhoto", "Media scan completed: " + path)
                        );
                    }
                }
            }
        }
        // List changes are posted because groups and the adapter belong to the main thread.
        // notifyDataSetChanged is used since several rows may vanish at once.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (groups != null) {
                for (List<ScanItem> group : groups) group.removeAll(deletedItems);
                groups.removeIf(group -> group.size() <= 1);
                groupAdapter.notifyDataSetChanged();
            }
        });
        return totalFreed;
    }

    /**
     * Snapshots are taken before the background task starts. An out-of-range selectedGroup gives a
     * null groupToClean, so single-group cleaning frees 0 bytes. shutdown still lets the queued
     * task run, after which the thread ends.
     */
    private void runDeleteInBackground() {
        groupsToClean = new ArrayList<>(groups);
        groupToClean = selectedGroup >= 0 && selectedGroup < groups.size() ? new ArrayList<>(groups.get(selectedGroup)) : null;
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> deleteSelectedAsync());
        executor.shutdown();
    }

    /**
     * Acts only while a scan is running: the task is cancelled, closed and dropped before the
     * activity finishes.
     */
    public void releaseScanner() {
        if (scanning) {
            if (scanTask != null) {
                scanTask.cancel();
                scanTask.close();
                scanTask = null;
            }
            finish();
        }
    }

    /**
     * Routes the system back gesture to the same logic as the toolbar back button.
     */
    public void registerBackCallback() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onBackNavigation();
            }
        });
    }

    public void loadNativeAd() {
        // The native slot is hidden when the permission prompt is due or the remote flag
        // DuplicatePhoto_enable_native is off.
        if (AppUtils.shouldShowPermissionPrompt(this) || !FirebaseRemoteConfig.getInstance().getBoolean("DuplicatePhoto_enable_native")) {
            findViewById(R.id.card_native_ad).setVisibility(View.GONE);
            return;
        }
        AdmobManager.getInstance().loadNativeSlotOne(
                this,
                "DuplicatePhoto",
                findViewById(R.id.card_native_ad),
                0
        );
    }

    public void loadResultsNativeAd() {
        long timeElapsed = System.currentTimeMillis() - lastNativeAdTime;
        // The remote value is in seconds; e.g. 30 reloads only after more than 30,000 ms. The
        // timestamp is updated before loading starts.
        if (timeElapsed > FirebaseRemoteConfig.getInstance().getLong("time_reload_native_main") * 1000L && !AppUtils.shouldShowPermissionPrompt(this)) {
            lastNativeAdTime = System.currentTimeMillis();
            AdmobManager.getInstance().loadNativeInView(
                    5,
                    this,
                    "ResultsCleaned",
                    findViewById(R.id.card_native_ad_5),
                    0
            );
        }
    }

    /**
     * Returns null when the file is missing, older than maxAgeMs, or unreadable; in the last two
     * cases the file is deleted. For example, with maxAgeMs 1,800,000 a file written 31 minutes
     * ago (1,860,000 ms) is deleted. Entries whose photo no longer exists are dropped, and groups
     * left with fewer than two photos are dropped too.
     */
    public List<List<ScanItem>> readCache(Context context, long maxAgeMs) {
        File cacheFile = new File(context.getCacheDir(), "duplicate_cache.json");
        if (!cacheFile.exists()) return null;

        try {
            StringBuilder content = new StringBuilder();
            BufferedReader br = new BufferedReader(new FileReader(cacheFile));
            // Lines are joined without separators, which suits the single-line JSON that
            // writeCache writes.
            String line; while ((line = br.readLine()) != null) content.append(line);
            br.close();

            JSONObject root = new JSONObject(content.toString());
            cacheTimestamp = root.getLong("timestamp");

            long now = System.currentTimeMillis();
            // cacheTimestamp is already set here, even on the expired path.
            if (now - cacheTimestamp > maxAgeMs) {
                cacheFile.delete();
                return null;
            }

            List<List<ScanItem>> groups = new ArrayList<>();
            JSONArray groupArr = root.getJSONArray("groups");

            // Tạo mảng tạm để lưu lại cấu trúc JSON sạch nhằm mục đích Ghi đè
            JSONArray cleanGroupArr = new JSONArray();

            for (int i = 0; i < groupArr.length(); i++) {
                JSONArray imgArr = groupArr.getJSONArray(i);
                List<ScanItem> group = new ArrayList<>();

                // Tạo mảng tạm cho nhóm hình ảnh
                JSONArray cleanImgArr = new JSONArray();

                for (int j = 0; j < imgArr.length(); j++) {
                    JSONObject obj = imgArr.getJSONObject(j);
                    String path = obj.getString("path");

                    File file = new File(path);
                    if (file.exists()) {
                        ScanItem img = new ScanItem();
                        img.path = path;
                        img.fileSize = obj.getLong("fileSize");
                        img.width = obj.getInt("width");
                        img.height = obj.getInt("height");
                        img.hash = obj.getString("hash");
                        img.checked = obj.getBoolean("checked");
                        img.isBest = obj.getBoolean("isBest");
                        img.lastModified = obj.getLong("lastModified");

                        if (obj.has("binaryHash")) {
                            JSONArray hashArr = obj.getJSONArray("binaryHash");
                            img.binaryHash = new long[hashArr.length()];
                            for (int k = 0; k < hashArr.length(); k++) img.binaryHash[k] = hashArr.getLong(k);
                        }

                        group.add(img);
                        // Đưa obj tinh gọn vào mảng mới
                        cleanImgArr.put(obj);
                    }
                }
                if (group.size() > 1) {
                    groups.add(group);
                    cleanGroupArr.put(cleanImgArr);
                }
            }

            // GHI FILE CACHE TĨNH CHỈ MỘT LẦN SAU KHI XỬ LÝ NGOẠI LỆ (FILE BỊ MẤT KHỎI Ổ CỨNG)
            if (cleanGroupArr.length() != groupArr.length()) {
                JSONObject newRoot = new JSONObject();
                newRoot.put("timestamp", System.currentTimeMillis());
                newRoot.put("groups", cleanGroupArr);
                try (Writer writer = new FileWriter(cacheFile, false)) { // false: ghi đè file
                    writer.write(newRoot.toString());
                }
            }

            return groups;

        } catch (IOException | JSONException e) {
            cacheFile.delete();
            return null;
        }
    }

    /**
     * Overwrites the whole file with a fresh timestamp. IO and JSON errors are ignored, so a
     * failed write leaves the scan result on screen.
     */
    public void writeCache(Context context, List<List<ScanItem>> groups) {
        File cacheFile = new File(context.getCacheDir(), "duplicate_cache.json");
        try (Writer writer = new FileWriter(cacheFile)) {
            JSONObject root = new JSONObject();
            root.put("timestamp", System.currentTimeMillis());
            JSONArray groupArray = new JSONArray();
            for (List<ScanItem> group : groups) {
                groupArray.put(groupsToJson(group));
            }
            root.put("groups", groupArray);
            writer.write(root.toString());
        } catch (IOException | JSONException e) {
        }
    }

    /**
     * Each call starts a deletion run, using whatever cleaningSelected and selectedGroup currently
     * hold.
     */
    public void onResumeScreen() {
        AdmobManager.getInstance().countScreenShown();
        loadResultsNativeAd();
        if (interstitialAds != null) interstitialAds.startCleanFlow();
        runDeleteInBackground();
    }

    public void startScan() {
        // Also taken when a scan is already running, in which case the empty view is shown and the
        // loading view hidden.
        if (!AppUtils.hasStoragePermission(this) || scanning) {
            emptyView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            return;
        }
        loadNativeAd();
        scanning = true;
        scanningText.setText(R.string.scanning_image);
        loadingView.setVisibility(View.VISIBLE);
        groupsList.setVisibility(View.GONE);
        cleanButton.setVisibility(View.GONE);
        // The maximum age is 30 minutes (1,800,000 ms). readCache must come first because it sets
        // cacheTimestamp for scanWithCache. Both the cache read and the photo listing run on the
        // calling thread, before scanStartTime, so the logged time leaves them out.
        List<List<ScanItem>> cachedGroups = readCache(this, 30 * 60 * 1000);
        List<ScanItem> images = PhotoScanner.getAllPhotos(this);
        scanStartTime = System.currentTimeMillis();
        if (cachedGroups != null) {
            scanTask.scanWithCache(images, cachedGroups, cacheTimestamp, groupResults -> postCacheScanDone(groupResults));
        } else {
            scanTask.scanFresh(images, groupResults -> postScanDone(groupResults));
        }
    }

    /**
     * Order matters: bindViews before setupToolbar (previewTitle), toolbarHelper before AppDialogs
     * and the animator, and scanTask before checkPermissionsOnStart, which may call startScan
     * right away.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duplicate_photos);
        bindViews();
        setupToolbar();
        setupSystemBars();
        registerBackCallback();
        cleanHelper = new AppDialogs(this, toolbarHelper);
        scanTask = new ScanTask();
        interstitialAds = new CleanResultAnimator(this, toolbarHelper, new ResultListener() {
            @Override
            public void onHidden() {
                // Drops or refreshes the group just cleaned once the result view hides.
                removeCurrentGroup();
            }

            @Override
            public void onShown() {
            }

            @Override
            public void onFinished() {
                // Shows an interstitial or resumes at once, depending on the permission prompt.
                proceedAfterPermission();
            }
        });
        checkPermissionsOnStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Setting groups to null makes the posted list updates in both delete methods skip their
        // work. Scan callbacks also return early once the activity is destroyed.
        if (groups != null) {
            groups.clear();
        }
        groups = null;
        if (scanTask != null) {
            scanTask.cancel();
            scanTask.close();
            scanTask = null;
        }
    }

    /**
     * Deleted items are removed from the group in one step on the main thread after the loop,
     * since removing them inside the for-each would break the iteration. An out-of-range
     * selectedGroup frees 0 bytes.
     */
    public long deleteCurrentGroup() {
        long totalFreed = 0;
        // Reads the snapshot from runDeleteInBackground, not the live list.
        List<ScanItem> group = groupToClean;
        if (group != null) {
            List<ScanItem> fileToDelete = new ArrayList<>();
            for (ScanItem item : group) {
                if (item.checked) {
                    File file = new File(item.path);
                    if (file.exists() && file.delete()) {
                        fileToDelete.add(item);
                        totalFreed += item.fileSize;
                        MediaScannerConnection.scanFile(
                                getApplicationContext(),
                                new String[]{file.getAbsolutePath()},
                                null,
                                (path, uri) -> Log.i("DuplicatePhoto", "Media scan completed: " + path)
                        );
                    }
                }
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                // The bounds are checked again because groups may have changed between the
                // snapshot and this post. Groups left too small are removed later by
                // removeCurrentGroup.
                if (groups != null && selectedGroup >= 0 && selectedGroup < groups.size()) {
                    groups.get(selectedGroup).removeAll(fileToDelete);
                }
            });
        }
        return totalFreed;
    }
}
