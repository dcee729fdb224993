/*
 * Shows the APK files held by the application object in a sortable, filterable list, lets the user
 * select and delete them, and opens a detail view for a tapped item, often after an interstitial
 * ad. onCreate binds the views, copies every item from allItems into displayedItems, sorts it and
 * hands that same list to the adapter. The drawer's sort and filter buttons then reorder or
 * rebuild displayedItems in place and notify the adapter. Selection flags live on the ApkInfo
 * objects, which both lists share, but updateCleanButton counts only the displayed ones.
 * deleteSelected walks displayedItems backwards and drops each deleted file from both lists.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging.appsmanager;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import ads.BaseAdActivity;
import ads2.AdmobManager;

import app.adapter.ApkAdapter;
import app.detail.ApkDetailView;
import app.util.AppDialogs;
import app.util.AppUtils;
import app.util.FontManager;
import app.util.SizeFormatter;

import model.ApkInfo;

import comparator.ApkDateAscComparator;
import comparator.ApkDateDescComparator;
import comparator.ApkNameAscComparator;
import comparator.ApkNameDescComparator;
import comparator.ApkSizeAscComparator;
import comparator.ApkSizeDescComparator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;

import mirilio.phonecleaner.batterydoctor.fastcharging.CleanMAXApp;
import mirilio.phonecleaner.batterydoctor.fastcharging.R;

public class ActivityApkManager extends BaseAdActivity {
    /**
     * The adapter receives this exact instance in onCreate. Every filter, sort and removal must
     * therefore change it in place rather than replace it, and final keeps the reference fixed.
     */
    private final ArrayList displayedItems = new ArrayList();
    /**
     * True from showFullAd until proceedAfterAd runs; while it is set, handleBackPress ignores
     * back presses.
     */
    private boolean adShowing;
    private boolean allSelected;
    /**
     * Counts only interstitials that were actually displayed. While it is 0, the ad is requested
     * with no delay. onItemSelected stops requesting ads once it reaches the remote
     * max_count_show_full_sub.
     */
    private int fullAdShowCount = 0;

    /**
     * Full list from the application object. Filters copy from it into displayedItems, and
     * deleteSelected removes deleted entries from it so they cannot come back through a filter.
     */
    private ArrayList allItems;
    private boolean sortAscending = true;
    /**
     * Starts as 2, the date sort, which matches the date button that bindViews marks selected.
     * Only 0, 1 and 2 make sortList do anything.
     */
    private int sortType = 2;
    /**
     * Codes compared against sortType in sortList: 0 size, 1 name, 2 date.
     */
    private final int sortSizeType = 0;
    private final int sortNameType = 1;
    private final int sortDateType = 2;
    private FontManager fontHelper;
    /**
     * Index into displayedItems of the last tapped item. proceedAfterAd reads it, possibly only
     * after an ad closes, so it must still be in range of displayedItems then.
     */
    private int selectedPosition;
    private AppDialogs apkCleaner;
    private View emptyContentView;
    private ApkDetailView apkDeleter;
    /**
     * One listener routes every click registered in bindViews to handleClick, which tells the
     * buttons apart by view id.
     */
    View.OnClickListener clickListener = v -> handleClick(v);

    private TextView filtersTitleText;
    private TextView filtersSizeText;
    private TextView filtersNameText;
    private TextView filtersDateText;
    private TextView sortByText;
    private TextView filtersInstalledText;
    private TextView filtersNotInstalledText;
    private TextView filtersAllText;
    private TextView specifyByText;
    private TextView filterTypeText;
    private View sortBySizeButton;
    private View sortByNameButton;
    private View sortByDateButton;
    private View sortByInstalledButton;
    private View sortByNotInstalledButton;
    private View sortByAllButton;
    private TextView cleanText;
    private View cleanButton;
    private View cleanBar;
    /**
     * Number of selected displayed items, as last computed by updateCleanButton; handleClick
     * passes it to the delete dialog.
     */
    private int selectedCount;
    private TextView specifyTypeText;
    private View sortButton;
    private ImageView sortIcon;
    private View selectAllButton;
    private DrawerLayout drawer;
    private ApkAdapter adapter;

    /**
     * A null path is skipped and the boolean from delete is dropped. deleteSelected learns the
     * outcome by checking whether the file still exists.
     */
    private void deleteApkFile(String path) {
        File file = null;
        if (path != null) {
            file = new File(path);
        }

        if (file != null) {
            file.delete();
        }


    }

    /**
     * Back handling runs in priority order. A press does nothing while an interstitial is up;
     * otherwise it closes an open detail view, then the filter drawer, and only then finishes the
     * activity.
     */
    private void handleBackPress() {
        if (adShowing) return;

        // hideDetail returning true means a detail view was closed, and that consumes this press.
        if (apkDeleter != null && apkDeleter.hideDetail()) {
            return; // Detail was hidden, don't exit activity
        }

        if (drawer.isDrawerOpen(GravityCompat.END)) {
            drawer.closeDrawer(GravityCompat.END);
        } else {
            finish();
        }
    }

    private void bindViews() {
        findViewById(mirilio.phonecleaner.batterydoctor.fastcharging.R.id.btn_back).setOnClickListener(clickListener);

        // Initialize views
        filterTypeText = findViewById(mirilio.phonecleaner.batterydoctor.fastcharging.R.id.tv_filters_type);
        specifyTypeText = findViewById(mirilio.phonecleaner.batterydoctor.fastcharging.R.id.tv_specify_type);
        emptyContentView = findViewById(mirilio.phonecleaner.batterydoctor.fastcharging.R.id.img_empty_content);
        drawer = (DrawerLayout) findViewById(mirilio.phonecleaner.batterydoctor.fastcharging.R.id.drawerLayout);
        // The ad containers are hidden as soon as the drawer moves at all and shown again only
        // when it is fully closed. They stay hidden the whole time the drawer is partly or fully
        // open.
        drawer.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                hideAdContainers();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                showAdContainers();
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                if (slideOffset > 0) {
                    hideAdContainers();
                } else {
                    showAdContainers();
                }
            }
        });

        NavigationView navigationView = (NavigationView) findViewById(mirilio.phonecleaner.batterydoctor.fastcharging.R.id.navigationView);
        // The filter views live in the navigation header. If a lookup yields null, the first call
        // on it throws, and the catch leaves later fields unset and later buttons without
        // listeners.
        if (navigationView.getHeaderCount() > 0) {
            try {
                filtersTitleText = navigationView.getHeaderView(0).findViewById(mirilio.phonecleaner.batterydoctor.fastcharging.R.id.tv_filters_title);
                sortByText = navigationView.getHeaderView(0).findViewById(mirilio.phonecleaner.batterydoctor.fastcharging.R.id.tv_sort_by);
                filtersSizeText = navigationView.getHeaderView(0).findViewById(mirilio.phonecleaner.batterydoctor.fastcharging.R.id.tv_filters_size);
                filtersNameText = navigationView.getHeaderView(0).findViewById(mirilio.phonecleaner.batterydoctor.fastcharging.R.id.tv_filters_name);
                filtersDateText = navigationView.getHeaderView(0).findViewById(mirilio.phonecleaner.batterydoctor.fastcharging.R.id.tv_filters_date);
                specifyByText = navigationView.getHeaderView(0).findViewById(mirilio.phonecleaner.batterydoctor.fastcharging.R.id.tv_specify_by);
                filtersInstalledText = navigationView.getHeaderView(0).findViewById(mirilio.phonecleaner.batterydoctor.fastcharging.R.id.tv_filters_installed);
                filtersNotInstalledText = navigationView.getHeaderView(0).findViewById(mirilio.phonecleaner.batterydoctor.fastcharging.R.id.tv_filters_not_installed);
                filtersAllText = navigationView.getHeaderView(0).findViewById(mirilio.phonecleaner.batterydoctor.fastcharging.R.id.tv_filters_all);
                sortBySizeButton = navigationView.getHeaderView(0).findViewById(mirilio.phonecleaner.batterydoctor.fastcharging.R.id.btn_sort_by_size);
                sortByNameButton = navigationView.getHeaderView(0).findViewById(mirilio.phonecleaner.batterydoctor.fastcharging.R.id.btn_sort_by_name);
                sortByDateButton = navigationView.getHeaderView(0).findViewById(mirilio.phonecleaner.batterydoctor.fastcharging.R.id.btn_sort_by_date);
                sortByInstalledButton = navigationView.getHeaderView(0).findViewById(mirilio.phonecleaner.batterydoctor.fastcharging.R.id.btn_sort_by_installed);
                sortByNotInstalledButton = navigationView.getHeaderView(0).findViewById(mirilio.phonecleaner.batterydoctor.fastcharging.R.id.btn_sort_by_not_installed);
                sortByAllButton = navigationView.getHeaderView(0).findViewById(mirilio.phonecleaner.batterydoctor.fastcharging.R.id.btn_sort_by_all);

                // The initial highlight matches the defaults: the date sort (sortType 2) and the
                // show-all filter that onCreate applies by copying every item.
                sortByDateButton.setSelected(true);
                sortByAllButton.setSelected(true);
                sortBySizeButton.setOnClickListener(this.clickListener);
                sortByNameButton.setOnClickListener(this.clickListener);
                sortByDateButton.setOnClickListener(this.clickListener);
                sortByInstalledButton.setOnClickListener(this.clickListener);
                sortByNotInstalledButton.setOnClickListener(this.clickListener);
                sortByAllButton.setOnClickListener(this.clickListener);
            } catch (Exception e) {
                // Header views not available - continue without filter menu functionality
            }
        }

        cleanText = (TextView) findViewById(mirilio.phonecleaner.batterydoctor.fastcharging.R.id.tv_clean_apk);
        cleanBar = findViewById(mirilio.phonecleaner.batterydoctor.fastcharging.R.id.view_btn_clean_apk);
        // The bar starts GONE, so the first selection counted in updateCleanButton takes the
        // slide-in branch.
        cleanBar.setVisibility(View.GONE);
        cleanButton = findViewById(mirilio.phonecleaner.batterydoctor.fastcharging.R.id.btn_clean_apk);
        cleanButton.setOnClickListener(this.clickListener);
        findViewById(mirilio.phonecleaner.batterydoctor.fastcharging.R.id.btn_filter_menu).setOnClickListener(this.clickListener);

        sortButton = findViewById(mirilio.phonecleaner.batterydoctor.fastcharging.R.id.btn_sort);
        sortIcon = (ImageView) findViewById(mirilio.phonecleaner.batterydoctor.fastcharging.R.id.img_btn_sort);
        sortButton.setOnClickListener(this.clickListener);

        selectAllButton = findViewById(mirilio.phonecleaner.batterydoctor.fastcharging.R.id.btn_select_all);
        selectAllButton.setOnClickListener(this.clickListener);
        // The select-all button's selected state is the inverse of allSelected, so it starts
        // selected while nothing is selected. The btn_select_all case keeps this inversion.
        selectAllButton.setSelected(!allSelected);
    }

    private void handleClick(View view) {
        switch (view.getId()) {
            case mirilio.phonecleaner.batterydoctor.fastcharging.R.id.btn_back:
                handleBackPress();
                return;
            case mirilio.phonecleaner.batterydoctor.fastcharging.R.id.btn_clean_apk:
                // selectedCount is the value last computed by updateCleanButton, so it covers only
                // the items the current filter shows.
                apkCleaner.showApkDeleteDialog(this, selectedCount);
                return;
            case mirilio.phonecleaner.batterydoctor.fastcharging.R.id.btn_filter_menu:
                drawer.openDrawer(GravityCompat.END);
                return;
            case mirilio.phonecleaner.batterydoctor.fastcharging.R.id.btn_select_all:
                // Sets every displayed item to the new flag. Items hidden by the current filter
                // keep their own flags.
                this.allSelected = !this.allSelected;
                Iterator itSelectAll = this.displayedItems.iterator();
                while (itSelectAll.hasNext()) {
                    ((ApkInfo) itSelectAll.next()).selected = this.allSelected;
                }

                this.adapter.notifyDataSetChanged();
                this.selectAllButton.setSelected(!this.allSelected);
                this.updateCleanButton();
                return;
            case mirilio.phonecleaner.batterydoctor.fastcharging.R.id.btn_sort:
                // Flips the direction and turns the sort icon about the X axis (0 degrees for
                // ascending, 180 for descending). It then re-sorts with the current sort type.
                this.sortAscending = !this.sortAscending;
                if (this.sortAscending) {
                    this.sortIcon.setRotationX(0);
                } else {
                    this.sortIcon.setRotationX(180.0f);
                }
                sortList();

                this.adapter.notifyDataSetChanged();
                return;
            case mirilio.phonecleaner.batterydoctor.fastcharging.R.id.btn_sort_by_name:
                // The sort-type cases change sortType, move the highlight among the three sort
                // buttons and re-sort the current displayedItems. The installed/not-installed/all
                // filter is not reapplied.
                this.sortType = this.sortNameType;
                this.sortBySizeButton.setSelected(false);
                this.sortByNameButton.setSelected(true);
                this.sortByDateButton.setSelected(false);

                sortList();

                this.adapter.notifyDataSetChanged();
                return;
            case mirilio.phonecleaner.batterydoctor.fastcharging.R.id.btn_sort_by_size:
                this.sortType = this.sortSizeType;
                this.sortBySizeButton.setSelected(true);
                this.sortByNameButton.setSelected(false);
                this.sortByDateButton.setSelected(false);

                sortList();

                this.adapter.notifyDataSetChanged();
                return;
            case mirilio.phonecleaner.batterydoctor.fastcharging.R.id.btn_sort_by_date:
                this.sortType = this.sortDateType;
                this.sortBySizeButton.setSelected(false);
                this.sortByNameButton.setSelected(false);
                this.sortByDateButton.setSelected(true);

                sortList();

                this.adapter.notifyDataSetChanged();
                return;
            // The filter cases rebuild displayedItems from allItems in its stored order and then
            // re-sort, so the current sort type and direction carry over. Selection flags stay on
            // the items and updateCleanButton recounts over the new subset. For example, a
            // selected installed APK drops out of the count after choosing not installed.
            case mirilio.phonecleaner.batterydoctor.fastcharging.R.id.btn_sort_by_installed: {
                this.sortByInstalledButton.setSelected(true);
                this.sortByNotInstalledButton.setSelected(false);
                this.sortByAllButton.setSelected(false);
                this.specifyTypeText.setText(mirilio.phonecleaner.batterydoctor.fastcharging.R.string.filter_app_source_installed);
                Iterator itInstalled = this.allItems.iterator();
                this.displayedItems.clear();

                while (itInstalled.hasNext()) {
                    ApkInfo item = (ApkInfo) itInstalled.next();
                    if (item.installed) {
                        this.displayedItems.add(item);
                    }
                }

                sortList();

                this.adapter.notifyDataSetChanged();
                updateCleanButton();
                updateEmptyState();
                return;
            }
            case mirilio.phonecleaner.batterydoctor.fastcharging.R.id.btn_sort_by_not_installed: {
                this.sortByInstalledButton.setSelected(false);
                this.sortByNotInstalledButton.setSelected(true);
                this.sortByAllButton.setSelected(false);
                this.specifyTypeText.setText(mirilio.phonecleaner.batterydoctor.fastcharging.R.string.item_not_installed);
                Iterator itNotInstalled = this.allItems.iterator();
                this.displayedItems.clear();

                while (itNotInstalled.hasNext()) {
                    ApkInfo item = (ApkInfo) itNotInstalled.next();
                    if (!item.installed) {
                        this.displayedItems.add(item);
                    }
                }

                sortList();

                this.adapter.notifyDataSetChanged();
                updateCleanButton();
                updateEmptyState();
                return;
            }
            // Restores every item still in allItems. Files removed by deleteSelected are already
            // gone from it.
            case mirilio.phonecleaner.batterydoctor.fastcharging.R.id.btn_sort_by_all:
                this.sortByInstalledButton.setSelected(false);
                this.sortByNotInstalledButton.setSelected(false);
                this.sortByAllButton.setSelected(true);
                this.specifyTypeText.setText(mirilio.phonecleaner.batterydoctor.fastcharging.R.string.filter_specify_by_show_all);
                this.displayedItems.clear();
                this.displayedItems.addAll(this.allItems);

                sortList();

                this.adapter.notifyDataSetChanged();
                updateCleanButton();
                updateEmptyState();
                return;
        }
    }

    /**
     * Callback from showInterstitialWithCount. It returns early when the activity is finishing or
     * destroyed, since proceedAfterAd touches views. Only a displayed ad raises fullAdShowCount,
     * so an ad that was not shown does not count toward the cap.
     */
    private void onFullAdClosed(boolean displayed) {
        if (isFinishing() || isDestroyed()) return;

        if (displayed) {
            this.fullAdShowCount++;
        }
        proceedAfterAd();
    }
    private void setupSystemBars() {
        AppUtils.applyStatusBarColor(getWindow(), ContextCompat.getColor(this, mirilio.phonecleaner.batterydoctor.fastcharging.R.color.color_app_bg));
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, mirilio.phonecleaner.batterydoctor.fastcharging.R.color.color_app_bg));
        setImmersiveMode(false);
        lockOrientationForScreenSize();
    }

    /**
     * Clears the ad flag, re-allows the full dialog and opens the detail for the remembered
     * position. It runs either after an ad closes or directly from onItemSelected.
     */
    private void proceedAfterAd() {
        this.adShowing = false;
        AppUtils.setHideFullDialog(false);
        apkDeleter.showApkInfo((ApkInfo) displayedItems.get(selectedPosition));
    }

    private void showFullAd() {
        this.adShowing = true;
        // The cast truncates the remote double toward zero, so a value of 2.9 gives a delay of 2.
        // The first request, while fullAdShowCount is 0, passes 0 instead.
        int delay = (int) FirebaseRemoteConfig.getInstance().getDouble("count_screen_delay");
        AdmobManager.getInstance().showInterstitialWithCount(this::onFullAdClosed, fullAdShowCount <= 0 ? 0 : delay);
    }


    /**
     * With an empty list, the empty-state image appears and the sort and select-all buttons become
     * INVISIBLE, keeping their layout space, rather than GONE.
     */
    private void updateEmptyState() {
        if (this.displayedItems.isEmpty()) {
            this.emptyContentView.setVisibility(View.VISIBLE);
            this.sortButton.setVisibility(View.INVISIBLE);
            this.selectAllButton.setVisibility(View.INVISIBLE);
        } else {
            this.emptyContentView.setVisibility(View.GONE);
            this.sortButton.setVisibility(View.VISIBLE);
            this.selectAllButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Sorts displayedItems in place with the comparator that matches sortType and sortAscending,
     * and sets the sort label to match. A sortType outside 0 to 2 changes neither. Callers notify
     * the adapter afterwards.
     */
    private void sortList() {
        if (this.sortAscending) {
            if (this.sortType == this.sortSizeType) {
                this.filterTypeText.setText(mirilio.phonecleaner.batterydoctor.fastcharging.R.string.filter_sort_type_size);
                Collections.sort(this.displayedItems, new ApkSizeAscComparator());
            } else if (this.sortType == this.sortNameType) {
                this.filterTypeText.setText(mirilio.phonecleaner.batterydoctor.fastcharging.R.string.filter_sort_type_name);
                Collections.sort(this.displayedItems, new ApkNameAscComparator());
            } else if (this.sortType == this.sortDateType) {
                this.filterTypeText.setText(mirilio.phonecleaner.batterydoctor.fastcharging.R.string.filter_sort_type_date);
                Collections.sort(this.displayedItems, new ApkDateAscComparator());
            }
        } else if (this.sortType == this.sortSizeType) {
            this.filterTypeText.setText(mirilio.phonecleaner.batterydoctor.fastcharging.R.string.filter_sort_type_size);
            Collections.sort(this.displayedItems, new ApkSizeDescComparator());
        } else if (this.sortType == this.sortNameType) {
            this.filterTypeText.setText(mirilio.phonecleaner.batterydoctor.fastcharging.R.string.filter_sort_type_name);
            Collections.sort(this.displayedItems, new ApkNameDescComparator());
        } else if (this.sortType == this.sortDateType) {
            this.filterTypeText.setText(mirilio.phonecleaner.batterydoctor.fastcharging.R.string.filter_sort_type_date);
            Collections.sort(this.displayedItems, new ApkDateDescComparator());
        }

    }

    /**
     * Walks backwards so that removing index i never shifts positions still to be visited. A
     * selected item whose file still exists after the delete attempt stays in both lists and stays
     * selected; every other selected item is removed from both.
     */
    public void deleteSelected() {
        int i = displayedItems.size() - 1;

        while (i >= 0) {
            if (((ApkInfo) displayedItems.get(i)).selected) {
                String path = ((ApkInfo) displayedItems.get(i)).path;
                deleteApkFile(path);
                if (path != null && new File(path).exists()) {
                    --i;
                    continue;
                }
                // The path match ignores case and stops at the first hit, so one entry at most
                // leaves allItems per deleted file.
                for (int j = allItems.size() - 1; j >= 0; --j) {
                    if (((ApkInfo) allItems.get(j)).path.equalsIgnoreCase(((ApkInfo) displayedItems.get(i)).path)) {
                        allItems.remove(j);
                        break;
                    }
                }

                this.displayedItems.remove(i);
                // Sends a per-row removal notice and also refreshes the row just above the removed
                // one, when there is one.
                this.adapter.notifyItemRemoved(i);
                if (i > 0) {
                    this.adapter.notifyItemChanged(i - 1);
                }
            }

            --i;
        }

        // After the loop, the clean bar and its total reflect what is still selected, and the
        // empty state appears if nothing remains.
        updateCleanButton();
        updateEmptyState();
    }

    /**
     * Locked closed, the drawer cannot be opened by the user's swipe gesture.
     */
    public void lockDrawer() {
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void unlockDrawer() {
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /**
     * Registered with this activity as lifecycle owner, so the system back action goes through
     * handleBackPress just like the on-screen back button.
     */
    public void registerBackCallback() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handleBackPress();
            }
        });
    }

    public void loadNativeAd() {
        // Hides the native ad card when a permission prompt is due or the remote flag
        // ApksList_enable_native is false. Otherwise a native ad is loaded into the card.
        if (AppUtils.shouldShowPermissionPrompt(this) || !FirebaseRemoteConfig.getInstance().getBoolean("ApksList_enable_native")) {
            findViewById(R.id.card_native_ad_3).setVisibility(View.GONE);
        } else {
            AdmobManager.getInstance().loadNativeInView(3, this, "ApksList", findViewById(R.id.card_native_ad_3), 0);
        }
    }

    /**
     * An ad is requested only while no permission prompt is due and fullAdShowCount is below the
     * remote cap. For example, with a cap of 2 and two ads displayed, the next tap goes straight
     * to countScreenShown and the detail view.
     */
    public void onItemSelected(int position) {
        selectedPosition = position;
        if (!AppUtils.shouldShowPermissionPrompt(this) && fullAdShowCount < FirebaseRemoteConfig.getInstance().getLong("max_count_show_full_sub")) {
            showFullAd();
        } else {
            AdmobManager.getInstance().countScreenShown();
            proceedAfterAd();
        }
    }

    // --- Font Helper Method ---
    public void applyFonts() {
        // The drawer header fields are set in bindViews, so this must run after it. Exceptions
        // raised on those header fields are swallowed by the catch below.
        fontHelper.applyProductSansBold((TextView) findViewById(R.id.tv_title));
        fontHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_filters_type));
        fontHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_filters_space));
        fontHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_specify_type));
        fontHelper.applyProductSansBold((TextView) findViewById(R.id.tv_clean_apk));
        try {
            fontHelper.applyProductSansBold(filtersTitleText);
            fontHelper.applyProductSansBold(sortByText);
            fontHelper.applyProductSansBold(specifyByText);
            fontHelper.applyProductSansRegular(filtersSizeText);
            fontHelper.applyProductSansRegular(filtersNameText);
            fontHelper.applyProductSansRegular(filtersDateText);
            fontHelper.applyProductSansRegular(filtersInstalledText);
            fontHelper.applyProductSansRegular(filtersNotInstalledText);
            fontHelper.applyProductSansRegular(filtersAllText);
        } catch (Exception e) {
            // Filter menu views not available - skip font application
        }
    }

    /**
     * Recomputes the count and total size over displayedItems only. The clean bar animates in only
     * on a change from hidden to at least one selected, and out only on a change from shown to
     * none. Repeated calls in the same state therefore do not restart the animation.
     */
    public void updateCleanButton() {
        this.selectedCount = 0;
        double totalSize = 0;
        Iterator<ApkInfo> it = this.displayedItems.iterator();

        while (it.hasNext()) {
            ApkInfo item = it.next();
            if (item.selected) {
                this.selectedCount++;
                totalSize += item.size;
            }
        }

        // Check if hiding or showing the clean button
        if (this.selectedCount > 0 && this.cleanBar.getVisibility() != View.VISIBLE) {
            // Create a slide in animation for show
            Animation slideIn = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.button_slide_from_bottom);

            // Show the button with slide in animation
            this.cleanBar.setVisibility(View.VISIBLE);
            this.cleanBar.startAnimation(slideIn);
            this.cleanButton.setSelected(true);
        } else if (this.selectedCount == 0 && this.cleanBar.getVisibility() != View.GONE) {
            // Create a slide out animation for hide
            Animation slideOut = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.button_slide_out_bottom);

            // Hide the button with slide out animation
            this.cleanBar.setVisibility(View.GONE);
            this.cleanBar.startAnimation(slideOut);
            this.cleanButton.setSelected(false);
        }

        // Tests the total size rather than the count, so selected items whose sizes add up to 0
        // leave the plain clean label. Otherwise the total is formatted by SizeFormatter and
        // inserted, with its unit, into clean_now_with_size.
        if (totalSize > 0) {
            this.cleanText.setText(String.format(Locale.getDefault(), this.getString(R.string.clean_now_with_size), SizeFormatter.formatSize(totalSize), SizeFormatter.getSizeUnit(totalSize, this.getApplicationContext())));
        } else {
            this.cleanText.setText(R.string.clean);
        }

        this.cleanText.requestLayout();
        this.cleanText.invalidate();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. bindViews must run before applyFonts and sortList, which use the
        // fields it sets, and displayedItems is filled and sorted before the adapter is built on
        // it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apks_manager);

        fontHelper = new FontManager(getApplicationContext());
        this.apkCleaner = new AppDialogs(this, this.fontHelper);
        this.apkDeleter = new ApkDetailView(this, this.fontHelper);

        // Initialize views
        setupSystemBars();
        bindViews();
        applyFonts();

        RecyclerView recyclerView = (RecyclerView) this.findViewById(mirilio.phonecleaner.batterydoctor.fastcharging.R.id.recycler_view_apk_file);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Items come from the application object. The loop below clears every selected flag before
        // anything is shown.
        this.allItems = ((CleanMAXApp) this.getApplicationContext()).getTempItems();

        ApkInfo item;
        // The update clause runs after each body, so each fetched item gets selected set to false.
        // An empty list skips the loop.
        for (Iterator it = this.allItems.iterator(); it.hasNext(); item.selected = false) {
            item = (ApkInfo) it.next();
        }

        // Starts unfiltered, matching the highlighted all button, and is sorted by date ascending
        // per the defaults.
        this.displayedItems.addAll(this.allItems);
        sortList();
        this.adapter = new ApkAdapter(this, this.displayedItems);
        recyclerView.setAdapter(this.adapter);
        updateEmptyState();
        registerBackCallback();

        loadNativeAd();
    }

}
