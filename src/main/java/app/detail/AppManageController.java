/*
 * Drives an app-manager screen that lists apps, filters and sorts them, and uninstalls a chosen
 * batch. The full list arrives in the constructor as allApps. applyFilter copies the matching
 * entries into shownApps, which is the list handed to the AppsAdapter; sortApps orders it, and
 * each change ends with notifyDataSetChanged. The constructor registers three activity-result
 * launchers, so it has to run before the activity reaches STARTED. bindViews must run before
 * showWithFilter or any click, because those methods use the views it looks up. Uninstalls run as
 * a chain: uninstallFrom opens one system delete screen at a time, and onUninstallResult picks the
 * next selected app.
 */
package app.detail;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Intent;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;
import android.net.Uri;
import android.os.Build;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import ads.BaseAdActivity;

import app.util.AppUtils;
import app.util.FontManager;

import app.adapter.AppsAdapter;

import ga.AppSizeAscComparator;
import ga.AppSizeDescComparator;
import ga.CacheAscComparator;
import ga.CacheDescComparator;
import ga.DataAscComparator;
import ga.DataDescComparator;
import ga.DateAscComparator;
import ga.DateDescComparator;
import ga.NameAscComparator;
import ga.NameDescComparator;
import ga.TotalSizeAscComparator;
import ga.TotalSizeDescComparator;

import app.util3.AppInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import mirilio.phonecleaner.batterydoctor.fastcharging.appsmanager.AppsManagerActivity;

public class AppManageController {
   /**
    * Static, so it is shared by every instance. 0 keeps apps whose installed flag is true, 1 keeps
    * those whose flag is false, and 2 keeps all of them. It is set by the drawer filter buttons
    * and by showWithFilter, and read by applyFilter.
    */
   public static int filterMode;
   /**
    * The adapter is built on this list, so it is cleared and refilled in place and never
    * reassigned. Sorting, filtering and removal all act on it.
    */
   private final ArrayList shownApps;
   private final AppCompatActivity activity;
   /**
    * Not filtered or reordered here. showWithFilter clears its selected flags, and uninstalled
    * apps are removed from it through the activity's removeAppFromLists.
    */
   private final ArrayList allApps;
   private RecyclerView recyclerView;
   /**
    * Sort codes: 0 total size, 1 cache, 2 data, 3 app size, 4 name, 5 date. sortApps, updateSortUi
    * and the adapter all use these same codes.
    */
   private int sortType;
   private View emptyView;
   private View sortButton;
   private ImageView sortArrow;
   private View sortTotalSizeButton;
   private View sortCacheButton;
   private View sortDataButton;
   private View sortAppSizeButton;
   private View sortNameButton;
   private View sortDateButton;
   private View sortInstalledButton;
   private View sortSystemButton;
   private View sortAllButton;
   private View selectAllButton;
   private View uninstallBar;
   private View uninstallButton;
   private TextView titleText;
   private TextView filtersTitleText;
   private TextView sortByText;
   private TextView specifyByText;
   private TextView totalSizeText;
   private TextView cacheText;
   private TextView dataText;
   private TextView appSizeText;
   private TextView nameText;
   private TextView dateText;
   private TextView installedText;
   private TextView systemText;
   private TextView allText;
   private TextView specifyTypeText;
   private TextView filterTypeText;
   private DrawerLayout drawer;
   /**
    * Flipped by the select-all button. The button's own selected state is always set to the
    * opposite of this value.
    */
   private boolean allSelected = false;
   private boolean sortAscending = true;
   private AppsAdapter adapter;
   private View manageView;
   /**
    * Index into shownApps of the app last sent to the detail screen or the delete screen. The two
    * result callbacks read it to find that app again.
    */
   private int selectedPosition;
   private Method sizeInfoMethod;
   public View.OnClickListener clickListener;
   public ActivityResultLauncher detailLauncher;
   public ActivityResultLauncher deleteLauncher;
   public ActivityResultLauncher genericLauncher;

   /**
    * Only registers the launchers and stores the lists. No view is bound here, so bindViews has to
    * follow before the list can be shown.
    */
   public AppManageController(AppCompatActivity activity, ArrayList apps) {
      this.shownApps = new ArrayList();
      this.sortType = 0;
      // One listener serves every button that bindViews wires. onClick tells the buttons apart by
      // view id.
      this.clickListener = (view)->{
         this.onClick(view);
      };
      this.activity = activity;
      this.allApps = apps;
      this.registerLaunchers();
   }

   /**
    * Chooses a comparator from sortType and the direction flag and sorts shownApps in place. A
    * sortType outside 0 to 5 leaves the order unchanged. It does not refresh the adapter, so every
    * caller follows it with notifyDataSetChanged.
    */
   private void sortApps() {
      if(this.sortAscending) {
         if(this.sortType == 0) {
            this.shownApps.sort(new TotalSizeAscComparator());
         } else if(this.sortType == 1) {
            this.shownApps.sort(new CacheAscComparator());
         } else if(this.sortType == 2) {
            this.shownApps.sort(new DataAscComparator());
         } else if(this.sortType == 3) {
            this.shownApps.sort(new AppSizeAscComparator());
         } else if(this.sortType == 4) {
            this.shownApps.sort(new NameAscComparator());
         } else if(this.sortType == 5) {
            this.shownApps.sort(new DateAscComparator());
         }
      } else if(this.sortType == 0) {
         this.shownApps.sort(new TotalSizeDescComparator());
      } else if(this.sortType == 1) {
         this.shownApps.sort(new CacheDescComparator());
      } else if(this.sortType == 2) {
         this.shownApps.sort(new DataDescComparator());
      } else if(this.sortType == 3) {
         this.shownApps.sort(new AppSizeDescComparator());
      } else if(this.sortType == 4) {
         this.shownApps.sort(new NameDescComparator());
      } else if(this.sortType == 5) {
         this.shownApps.sort(new DateDescComparator());
      }

   }

   /**
    * Starts the system uninstall screen through deleteLauncher, so its result reaches
    * onUninstallResult, which carries the batch on. AppUtils.setHideFullDialog(false) is called
    * first, every time.
    */
   private void uninstallPackage(String packageName) {
      AppUtils.setHideFullDialog(false);
      // For example, a package name of com.example.app becomes the URI package:com.example.app.
      Uri uri = Uri.parse("package:" + packageName);
      Intent intent = new Intent("android.intent.action.DELETE", uri);
      this.deleteLauncher.launch(intent);
   }

   /**
    * Fills the cache, data and app sizes and their sum into the given AppInfo, then re-sorts and
    * refreshes the list if it is bound. On API 26 and later it queries each storage volume in
    * turn, synchronously. Each volume that answers overwrites the fields, so the last volume that
    * answers wins. Any failure leaves the earlier values in place.
    */
   private void loadAppSize(final AppInfo app) {
      try {
         // StorageStatsManager only exists from API 26, the first level above 25.
         if(Build.VERSION.SDK_INT > 25) {
            StorageStatsManager statsManager = (StorageStatsManager)this.activity.getSystemService("storagestats");
            StorageManager storageManager = (StorageManager) this.activity.getSystemService("storage");
            if(statsManager != null && storageManager != null) {
               List<StorageVolume> volumes = storageManager.getStorageVolumes();
               UserHandle userHandle = android.os.Process.myUserHandle();
               Iterator<StorageVolume> iterator = volumes.iterator();

               while(iterator.hasNext()) {
                  StorageVolume volume = iterator.next();

                  try {
                     UUID volumeUuid;
                     // A volume with no UUID is the primary volume, which the stats API names
                     // StorageManager.UUID_DEFAULT. Other volumes parse their UUID string. A
                     // string that fails to parse is caught below and skips only that volume.
                     if(volume.getUuid() == null) {
                        volumeUuid = StorageManager.UUID_DEFAULT;
                     } else {
                        volumeUuid = UUID.fromString(volume.getUuid());
                     }

                     // This call throws when the package is not found on the volume or access to
                     // usage stats is denied. The inner catch then moves on to the next volume.
                     StorageStats stats = statsManager.queryStatsForPackage(volumeUuid, app.packageName, userHandle);
                     app.cacheSize = stats.getCacheBytes();
                     app.dataSize = stats.getDataBytes();
                     app.appSize = stats.getAppBytes();
                     // For example, a 10 MB cache, 40 MB of data and a 50 MB app give a total of
                     // 100 MB.
                     app.totalSize = app.cacheSize + app.dataSize + app.appSize;
                     // The adapter is null until bindViews runs. The sizes are still stored, so a
                     // later sort uses them.
                     if(this.adapter != null) {
                        this.sortApps();
                        this.adapter.notifyDataSetChanged();
                     }
                  } catch (Exception ignored) {
                  }
               }
            }
         } else {
            // Older releases only expose package sizes through the hidden getPackageSizeInfo method
            try {
               // Looks the method up on the runtime class of the package manager. The name is a
               // string, so a change to it shows up only at run time.
               this.sizeInfoMethod = this.activity.getPackageManager().getClass().getMethod("getPackageSizeInfo", new Class[]{String.class, IPackageStatsObserver.class});
            } catch (NoSuchMethodException ignored) {
            }

            // The call returns at once. The sizes arrive later through this observer on a binder
            // thread, so the update is posted to the UI thread before it touches the AppInfo or
            // the adapter.
            this.sizeInfoMethod.invoke(this.activity.getPackageManager(), new Object[]{app.packageName, new IPackageStatsObserver.Stub() {
               @Override
               public void onGetStatsCompleted(PackageStats packageStats, boolean succeeded) {
                  AppManageController.this.activity.runOnUiThread(()->{
                     // Each size adds its internal and external parts, and the nested assignments
                     // set all three fields and the total in one expression. For example, cache
                     // 2+1, data 5+0 and code 20+3 give a total of 3+5+23 = 31.
                     app.totalSize = (app.cacheSize = packageStats.cacheSize + packageStats.externalCacheSize)
                             + (app.dataSize = packageStats.dataSize + packageStats.externalDataSize)
                             + (app.appSize = packageStats.codeSize + packageStats.externalCodeSize);
                     if(adapter != null) {
                        sortApps();
                        adapter.notifyDataSetChanged();
                     }
                  });
               }
            }});
         }
      } catch (Exception ignored) {
      }
   }

   /**
    * Scans shownApps from start for the first selected app, records its index and opens the delete
    * screen for it, so only one screen opens at a time. When no selected app remains at or after
    * start, nothing launches and the batch ends. For example, with apps selected at 1 and 4 and a
    * start of 0, index 1 goes first.
    */
   private void uninstallFrom(int start) {
      for(int i = start; i < this.shownApps.size(); ++i) {
         if(((AppInfo)this.shownApps.get(i)).selected) {
            this.selectedPosition = i;
            this.uninstallPackage(((AppInfo)this.shownApps.get(i)).packageName);
            break;
         }
      }

   }

   /**
    * The position is not used. Any checkbox change just recounts the selection and moves the
    * uninstall bar.
    */
   private void onItemSelectionChanged(int position) {
      this.updateSelectionBar();
   }

   private void onClick(View view) {
      switch(view.getId()) {
         case mirilio.phonecleaner.batterydoctor.fastcharging.R.id.btn_filter_menu:
            // 8388613 is Gravity.END
            this.drawer.openDrawer(8388613);
            break;
         case mirilio.phonecleaner.batterydoctor.fastcharging.R.id.btn_manage_back:
            this.handleBackPress();
            break;
         case mirilio.phonecleaner.batterydoctor.fastcharging.R.id.btn_select_all:
            // Only the shown apps are toggled. Apps hidden by the current filter keep their flags.
            this.allSelected = !this.allSelected;
            Iterator iterator = this.shownApps.iterator();

            while(iterator.hasNext()) {
               ((AppInfo)iterator.next()).selected = this.allSelected;
            }

            // The adapter gets the current sort type again before its refresh.
            this.adapter.setSortType(this.sortType);
            this.adapter.notifyDataSetChanged();
            this.selectAllButton.setSelected(!this.allSelected);
            this.updateSelectionBar();
            break;
         case mirilio.phonecleaner.batterydoctor.fastcharging.R.id.btn_sort:
            // The arrow is flipped 180 degrees about its X axis for descending order and reset to
            // 0 for ascending, then the same sort type is applied in the new direction.
            this.sortAscending = !this.sortAscending;
            if(this.sortAscending) {
               this.sortArrow.setRotationX(0.0F);
            } else {
               this.sortArrow.setRotationX(180.0F);
            }

            this.sortApps();
            this.adapter.setSortType(this.sortType);
            this.adapter.notifyDataSetChanged();
            break;
         // The three filter buttons only set the static mode. applyFilter then rebuilds the list,
         // re-sorts it and updates the bars.
         case mirilio.phonecleaner.batterydoctor.fastcharging.R.id.btn_sort_by_all:
            filterMode = 2;
            this.applyFilter();
            break;
         // The six sort buttons only set sortType. updateSortUi then marks the chosen button,
         // re-sorts and refreshes.
         case mirilio.phonecleaner.batterydoctor.fastcharging.R.id.btn_sort_by_app_size:
            this.sortType = 3;
            this.updateSortUi();
            break;
         case mirilio.phonecleaner.batterydoctor.fastcharging.R.id.btn_sort_by_cache:
            this.sortType = 1;
            this.updateSortUi();
            break;
         case mirilio.phonecleaner.batterydoctor.fastcharging.R.id.btn_sort_by_data:
            this.sortType = 2;
            this.updateSortUi();
            break;
         case mirilio.phonecleaner.batterydoctor.fastcharging.R.id.btn_sort_by_date:
            this.sortType = 5;
            this.updateSortUi();
            break;
         case mirilio.phonecleaner.batterydoctor.fastcharging.R.id.btn_sort_by_installed:
            filterMode = 0;
            this.applyFilter();
            break;
         case mirilio.phonecleaner.batterydoctor.fastcharging.R.id.btn_sort_by_name:
            this.sortType = 4;
            this.updateSortUi();
            break;
         case mirilio.phonecleaner.batterydoctor.fastcharging.R.id.btn_sort_by_system:
            filterMode = 1;
            this.applyFilter();
            break;
         case mirilio.phonecleaner.batterydoctor.fastcharging.R.id.btn_sort_by_total_size:
            this.sortType = 0;
            this.updateSortUi();
            break;
         case mirilio.phonecleaner.batterydoctor.fastcharging.R.id.btn_uninstall:
            // The uninstall button always starts the batch from the top of the shown list.
            this.uninstallFrom(0);
      }

   }

   /**
    * Runs when the detail screen returns. If the app at selectedPosition is gone, it is removed
    * from the activity's lists and from shownApps. If it is still installed, its sizes are loaded
    * again, since the detail screen may have changed them. The bounds check stops an index past
    * the end of a shrunken list.
    */
   private void onDetailResult(ActivityResult result) {
      if(this.selectedPosition < this.shownApps.size() && !AppUtils.isPackageInstalled(((AppInfo)this.shownApps.get(this.selectedPosition)).packageName, this.activity)) {
         ((AppsManagerActivity)this.activity).removeAppFromLists(((AppInfo)this.shownApps.get(this.selectedPosition)).packageName);
         this.shownApps.remove(this.selectedPosition);
         this.adapter.notifyDataSetChanged();
         this.updateSelectionBar();
      } else if(this.selectedPosition < this.shownApps.size()) {
         this.loadAppSize((AppInfo)this.shownApps.get(this.selectedPosition));
      }

   }

   /**
    * Carries the uninstall batch on. Removing an uninstalled app shifts the later rows up by one,
    * so the next scan starts at the same index. If the app is still installed, for example because
    * the user cancelled, the scan starts one index later so that app is not offered again. For
    * example, with 1 and 4 selected, removing 1 moves the old 4 to index 3, and a scan from 1
    * finds it.
    */
   private void onUninstallResult(ActivityResult result) {
      if(this.selectedPosition < this.shownApps.size() && !AppUtils.isPackageInstalled(((AppInfo)this.shownApps.get(this.selectedPosition)).packageName, this.activity)) {
         ((AppsManagerActivity)this.activity).removeAppFromLists(((AppInfo)this.shownApps.get(this.selectedPosition)).packageName);
         this.shownApps.remove(this.selectedPosition);
         this.adapter.notifyDataSetChanged();
         this.updateSelectionBar();
         this.uninstallFrom(this.selectedPosition);
      } else {
         this.uninstallFrom(this.selectedPosition + 1);
      }

   }

   /**
    * detailLauncher's results go to onDetailResult and deleteLauncher's go to onUninstallResult.
    * genericLauncher ignores its result; it is passed to the activity together with detailLauncher
    * in openAppDetail.
    */
   private void registerLaunchers() {
      this.detailLauncher = this.activity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (result)-> {this.onDetailResult(result);
      });
      this.deleteLauncher = this.activity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (result)-> {this.onUninstallResult(result);
      });
      this.genericLauncher = this.activity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (result)-> {
      });
   }

   /**
    * Sets the drawer label for the current sortType and marks one of the six sort buttons as
    * selected. A value outside 0 to 5 changes neither. It then always re-sorts and refreshes, so
    * sort changes and filter rebuilds both end up ordered.
    */
   private void updateSortUi() {
      switch(this.sortType) {
         case 0:
            this.filterTypeText.setText(mirilio.phonecleaner.batterydoctor.fastcharging.R.string.total_size);
            this.sortTotalSizeButton.setSelected(true);
            this.sortCacheButton.setSelected(false);
            this.sortDataButton.setSelected(false);
            this.sortAppSizeButton.setSelected(false);
            this.sortNameButton.setSelected(false);
            this.sortDateButton.setSelected(false);
            break;
         case 1:
            this.filterTypeText.setText(mirilio.phonecleaner.batterydoctor.fastcharging.R.string.filter_specify_by_size_cache);
            this.sortTotalSizeButton.setSelected(false);
            this.sortCacheButton.setSelected(true);
            this.sortDataButton.setSelected(false);
            this.sortAppSizeButton.setSelected(false);
            this.sortNameButton.setSelected(false);
            this.sortDateButton.setSelected(false);
            break;
         case 2:
            this.filterTypeText.setText(mirilio.phonecleaner.batterydoctor.fastcharging.R.string.filter_specify_by_size_data);
            this.sortTotalSizeButton.setSelected(false);
            this.sortCacheButton.setSelected(false);
            this.sortDataButton.setSelected(true);
            this.sortAppSizeButton.setSelected(false);
            this.sortNameButton.setSelected(false);
            this.sortDateButton.setSelected(false);
            break;
         case 3:
            this.filterTypeText.setText(mirilio.phonecleaner.batterydoctor.fastcharging.R.string.filter_specify_by_size_app);
            this.sortTotalSizeButton.setSelected(false);
            this.sortCacheButton.setSelected(false);
            this.sortDataButton.setSelected(false);
            this.sortAppSizeButton.setSelected(true);
            this.sortNameButton.setSelected(false);
            this.sortDateButton.setSelected(false);
            break;
         case 4:
            this.filterTypeText.setText(mirilio.phonecleaner.batterydoctor.fastcharging.R.string.filter_sort_type_name);
            this.sortTotalSizeButton.setSelected(false);
            this.sortCacheButton.setSelected(false);
            this.sortDataButton.setSelected(false);
            this.sortAppSizeButton.setSelected(false);
            this.sortNameButton.setSelected(true);
            this.sortDateButton.setSelected(false);
            break;
         case 5:
            this.filterTypeText.setText(mirilio.phonecleaner.batterydoctor.fastcharging.R.string.filter_sort_type_date);
            this.sortTotalSizeButton.setSelected(false);
            this.sortCacheButton.setSelected(false);
            this.sortDataButton.setSelected(false);
            this.sortAppSizeButton.setSelected(false);
            this.sortNameButton.setSelected(false);
            this.sortDateButton.setSelected(true);
      }

      this.sortApps();
      this.adapter.setSortType(this.sortType);
      this.adapter.notifyDataSetChanged();
   }

   /**
    * Rebuilds shownApps from allApps for the current filterMode and marks the matching filter
    * button. It also writes the same label into the title and the drawer text. Then it sorts,
    * updates the uninstall bar and toggles the empty view. A filterMode outside 0 to 2 leaves the
    * list empty. The selected flag lives on each AppInfo, so an app selected earlier is still
    * selected when it reappears.
    */
   private void applyFilter() {
      // Cleared in place rather than replaced, so the adapter still holds this same list.
      this.shownApps.clear();
      Iterator iterator;
      if(filterMode == 0) {
         this.sortInstalledButton.setSelected(true);
         this.sortSystemButton.setSelected(false);
         this.sortAllButton.setSelected(false);
         this.titleText.setText(mirilio.phonecleaner.batterydoctor.fastcharging.R.string.installed_apps);
         this.specifyTypeText.setText(mirilio.phonecleaner.batterydoctor.fastcharging.R.string.installed_apps);
         iterator = this.allApps.iterator();

         while(iterator.hasNext()) {
            AppInfo app = (AppInfo)iterator.next();
            if(app.installed) {
               this.shownApps.add(app);
            }
         }
      } else if(filterMode == 1) {
         this.sortInstalledButton.setSelected(false);
         this.sortSystemButton.setSelected(true);
         this.sortAllButton.setSelected(false);
         this.titleText.setText(mirilio.phonecleaner.batterydoctor.fastcharging.R.string.system_app);
         this.specifyTypeText.setText(mirilio.phonecleaner.batterydoctor.fastcharging.R.string.system_app);
         iterator = this.allApps.iterator();

         while(iterator.hasNext()) {
            AppInfo app = (AppInfo)iterator.next();
            // Mode 1 keeps the entries whose installed flag is false.
            if(!app.installed) {
               this.shownApps.add(app);
            }
         }
      } else if(filterMode == 2) {
         this.sortInstalledButton.setSelected(false);
         this.sortSystemButton.setSelected(false);
         this.sortAllButton.setSelected(true);
         this.titleText.setText(mirilio.phonecleaner.batterydoctor.fastcharging.R.string.filter_app_source_all);
         this.specifyTypeText.setText(mirilio.phonecleaner.batterydoctor.fastcharging.R.string.filter_app_source_all);
         this.shownApps.addAll(this.allApps);
      }

      this.updateSortUi();
      this.updateSelectionBar();
      this.updateEmptyState();
   }

   /**
    * With nothing to show, the sort and select-all buttons become INVISIBLE and keep their space.
    * With items, the empty image becomes GONE.
    */
   private void updateEmptyState() {
      if(this.shownApps.isEmpty()) {
         this.emptyView.setVisibility(View.VISIBLE);
         this.sortButton.setVisibility(View.INVISIBLE);
         this.selectAllButton.setVisibility(View.INVISIBLE);
      } else {
         this.emptyView.setVisibility(View.GONE);
         this.sortButton.setVisibility(View.VISIBLE);
         this.selectAllButton.setVisibility(View.VISIBLE);
      }

   }

   /**
    * Counts the selected apps among the shown ones and slides the uninstall bar in or out. The
    * visibility checks mean only a change between zero and non-zero plays an animation. For
    * example, selecting a second app while the bar is already visible does nothing.
    */
   public void updateSelectionBar() {
      int selectedCount = 0;

      Animation animation;
      Iterator iterator = this.shownApps.iterator();
      while(iterator.hasNext()) {
         AppInfo app = (AppInfo)iterator.next();
         if(app.selected) {
            ++selectedCount;
         }
      }

      if(selectedCount > 0 && this.uninstallBar.getVisibility() != View.VISIBLE) {
         animation = AnimationUtils.loadAnimation(this.activity, mirilio.phonecleaner.batterydoctor.fastcharging.R.anim.button_slide_from_bottom);
         this.uninstallBar.setVisibility(View.VISIBLE);
         this.uninstallBar.startAnimation(animation);

         this.uninstallButton.setSelected(true);
      } else if(selectedCount == 0 && this.uninstallBar.getVisibility() != View.GONE) {
         animation = AnimationUtils.loadAnimation(this.activity, mirilio.phonecleaner.batterydoctor.fastcharging.R.anim.button_slide_out_bottom);
         this.uninstallBar.setVisibility(View.GONE);
         this.uninstallBar.startAnimation(animation);

         this.uninstallButton.setSelected(false);
      }

   }

   /**
    * Called when the screen is bound and when it is hidden, so the filter drawer stays locked
    * while the list is off screen.
    */
   public void lockDrawer() {
      this.drawer.setDrawerLockMode(1);
   }

   /**
    * Called from showWithFilter once the list becomes visible.
    */
   public void unlockDrawer() {
      this.drawer.setDrawerLockMode(0);
   }

   /**
    * Returns true when it handles back. An open end-side drawer is closed first. Otherwise, if the
    * list is visible, it fades out and the drawer is locked. It returns false when neither
    * applies, so the caller can handle back itself. The back button in onClick uses the same path
    * and ignores the result.
    */
   public boolean handleBackPress() {
      if(this.drawer.isDrawerOpen(8388613)) {
         this.drawer.closeDrawer(8388613);
         return true;
      } else if(this.manageView.getVisibility() == View.VISIBLE) {
         final Animation animation = AnimationUtils.loadAnimation(this.activity, mirilio.phonecleaner.batterydoctor.fastcharging.R.anim.fade_out);
         // The view is set to GONE before the fade starts. The listener clears the animation when
         // it ends.
         this.manageView.setVisibility(View.GONE);
         this.manageView.startAnimation(animation);
         animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation started) {
            }

            @Override
            public void onAnimationEnd(Animation ended) {
               manageView.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation repeated) {
            }
         });
         this.lockDrawer();
         return true;
      } else {
         return false;
      }
   }

   /**
    * Looks up every view in the activity layout, starts with the list hidden and the drawer
    * locked, and attaches the adapter, which is built on shownApps. Its listeners call
    * openAppDetail and onItemSelectionChanged. Call it once, before showWithFilter, because most
    * other methods use these fields.
    */
   public void bindViews() {
      this.manageView = this.activity.findViewById(mirilio.phonecleaner.batterydoctor.fastcharging.R.id.view_app_manage);
      this.manageView.setVisibility(View.GONE);
      this.titleText = (TextView)this.activity.findViewById(mirilio.phonecleaner.batterydoctor.fastcharging.R.id.title_manage_name);
      this.filterTypeText = (TextView)this.activity.findViewById(mirilio.phonecleaner.batterydoctor.fastcharging.R.id.tv_filters_type);
      this.specifyTypeText = (TextView)this.activity.findViewById(mirilio.phonecleaner.batterydoctor.fastcharging.R.id.tv_specify_type);
      this.drawer = (DrawerLayout)this.activity.findViewById(mirilio.phonecleaner.batterydoctor.fastcharging.R.id.drawerLayout);
      this.lockDrawer();
      NavigationView navigationView = (NavigationView)this.activity.findViewById(mirilio.phonecleaner.batterydoctor.fastcharging.R.id.navigationView);
      // The activity must be a BaseAdActivity. Its ad containers are hidden while the drawer is
      // even partly open and shown again once it is fully closed.
      this.drawer.addDrawerListener(new DrawerLayout.DrawerListener() {
         @Override
         public void onDrawerStateChanged(int newState) {
         }

         @Override
         public void onDrawerOpened(View drawerView) {
            ((BaseAdActivity)activity).hideAdContainers();
         }

         @Override
         public void onDrawerClosed(View drawerView) {
            ((BaseAdActivity)activity).showAdContainers();
         }

         @Override
         public void onDrawerSlide(View drawerView, float slideOffset) {
            // An offset of 0 means fully closed, so any partial slide counts as open.
            if(slideOffset > 0.0F) {
               ((BaseAdActivity)activity).hideAdContainers();
            } else {
               ((BaseAdActivity)activity).showAdContainers();
            }

         }
      });
      this.recyclerView = (RecyclerView)this.activity.findViewById(mirilio.phonecleaner.batterydoctor.fastcharging.R.id.recycler_view_app_list);
      LinearLayoutManager layoutManager = new LinearLayoutManager(this.activity);
      this.recyclerView.setLayoutManager(layoutManager);
      this.adapter = new AppsAdapter((AppsManagerActivity)this.activity, this.shownApps);
      // Tapping a row opens the detail screen with that row's position. A checkbox change recounts
      // the selection.
      this.adapter.setItemClickListener((i)->{
         this.openAppDetail(i);
      });
      this.adapter.setCheckChangeListener((i)->{
         this.onItemSelectionChanged(i);
      });
      this.recyclerView.setAdapter(this.adapter);
      // The bar starts GONE, so the first selection slides it in.
      this.uninstallBar = this.activity.findViewById(mirilio.phonecleaner.batterydoctor.fastcharging.R.id.view_btn_uninstall);
      this.uninstallBar.setVisibility(View.GONE);
      this.uninstallButton = this.activity.findViewById(mirilio.phonecleaner.batterydoctor.fastcharging.R.id.btn_uninstall);
      this.uninstallButton.setOnClickListener(this.clickListener);
      this.emptyView = this.activity.findViewById(mirilio.phonecleaner.batterydoctor.fastcharging.R.id.img_empty_content);
      this.activity.findViewById(mirilio.phonecleaner.batterydoctor.fastcharging.R.id.btn_filter_menu).setOnClickListener(this.clickListener);
      this.sortButton = this.activity.findViewById(mirilio.phonecleaner.batterydoctor.fastcharging.R.id.btn_sort);
      this.sortArrow = (ImageView)this.activity.findViewById(mirilio.phonecleaner.batterydoctor.fastcharging.R.id.img_btn_sort);
      this.sortButton.setOnClickListener(this.clickListener);
      this.selectAllButton = this.activity.findViewById(mirilio.phonecleaner.batterydoctor.fastcharging.R.id.btn_select_all);
      this.selectAllButton.setOnClickListener(this.clickListener);
      // Starts unselected because allSelected starts false.
      this.selectAllButton.setSelected(!this.allSelected);
      // The filter and sort controls all live in the first navigation header. Without a header
      // they stay null. Any lookup that throws stops the remaining header bindings.
      if(navigationView.getHeaderCount() > 0) {
         try {
            this.filtersTitleText = (TextView)navigationView.getHeaderView(0).findViewById(mirilio.phonecleaner.batterydoctor.fastcharging.R.id.tv_filters_title);
            this.sortByText = (TextView)navigationView.getHeaderView(0).findViewById(mirilio.phonecleaner.batterydoctor.fastcharging.R.id.tv_sort_by);
            this.totalSizeText = (TextView)navigationView.getHeaderView(0).findViewById(mirilio.phonecleaner.batterydoctor.fastcharging.R.id.tv_filters_total_size);
            this.cacheText = (TextView)navigationView.getHeaderView(0).findViewById(mirilio.phonecleaner.batterydoctor.fastcharging.R.id.tv_filters_cache);
            this.dataText = (TextView)navigationView.getHeaderView(0).findViewById(mirilio.phonecleaner.batterydoctor.fastcharging.R.id.tv_filters_data);
            this.appSizeText = (TextView)navigationView.getHeaderView(0).findViewById(mirilio.phonecleaner.batterydoctor.fastcharging.R.id.tv_filters_app_size);
            this.nameText = (TextView)navigationView.getHeaderView(0).findViewById(mirilio.phonecleaner.batterydoctor.fastcharging.R.id.tv_filters_name);
            this.dateText = (TextView)navigationView.getHeaderView(0).findViewById(mirilio.phonecleaner.batterydoctor.fastcharging.R.id.tv_filters_date);
            this.specifyByText = (TextView)navigationView.getHeaderView(0).findViewById(mirilio.phonecleaner.batterydoctor.fastcharging.R.id.tv_specify_by);
            this.installedText = (TextView)navigationView.getHeaderView(0).findViewById(mirilio.phonecleaner.batterydoctor.fastcharging.R.id.tv_filters_installed);
            this.systemText = (TextView)navigationView.getHeaderView(0).findViewById(mirilio.phonecleaner.batterydoctor.fastcharging.R.id.tv_filters_system);
            this.allText = (TextView)navigationView.getHeaderView(0).findViewById(mirilio.phonecleaner.batterydoctor.fastcharging.R.id.tv_filters_all);
            this.sortTotalSizeButton = navigationView.getHeaderView(0).findViewById(mirilio.phonecleaner.batterydoctor.fastcharging.R.id.btn_sort_by_total_size);
            this.sortCacheButton = navigationView.getHeaderView(0).findViewById(mirilio.phonecleaner.batterydoctor.fastcharging.R.id.btn_sort_by_cache);
            this.sortDataButton = navigationView.getHeaderView(0).findViewById(mirilio.phonecleaner.batterydoctor.fastcharging.R.id.btn_sort_by_data);
            this.sortAppSizeButton = navigationView.getHeaderView(0).findViewById(mirilio.phonecleaner.batterydoctor.fastcharging.R.id.btn_sort_by_app_size);
            this.sortNameButton = navigationView.getHeaderView(0).findViewById(mirilio.phonecleaner.batterydoctor.fastcharging.R.id.btn_sort_by_name);
            this.sortDateButton = navigationView.getHeaderView(0).findViewById(mirilio.phonecleaner.batterydoctor.fastcharging.R.id.btn_sort_by_date);
            this.sortInstalledButton = navigationView.getHeaderView(0).findViewById(mirilio.phonecleaner.batterydoctor.fastcharging.R.id.btn_sort_by_installed);
            this.sortSystemButton = navigationView.getHeaderView(0).findViewById(mirilio.phonecleaner.batterydoctor.fastcharging.R.id.btn_sort_by_system);
            this.sortAllButton = navigationView.getHeaderView(0).findViewById(mirilio.phonecleaner.batterydoctor.fastcharging.R.id.btn_sort_by_all);
            // The starting marks, total size and all apps, match the default sortType of 0 before
            // the first applyFilter runs.
            this.sortTotalSizeButton.setSelected(true);
            this.sortAllButton.setSelected(true);
            this.sortTotalSizeButton.setOnClickListener(this.clickListener);
            this.sortCacheButton.setOnClickListener(this.clickListener);
            this.sortDataButton.setOnClickListener(this.clickListener);
            this.sortAppSizeButton.setOnClickListener(this.clickListener);
            this.sortNameButton.setOnClickListener(this.clickListener);
            this.sortDateButton.setOnClickListener(this.clickListener);
            this.sortInstalledButton.setOnClickListener(this.clickListener);
            this.sortSystemButton.setOnClickListener(this.clickListener);
            this.sortAllButton.setOnClickListener(this.clickListener);
         } catch (Exception ignored) {
         }
      }

      this.activity.findViewById(mirilio.phonecleaner.batterydoctor.fastcharging.R.id.btn_manage_back).setOnClickListener(this.clickListener);

   }

   /**
    * Records the position for onDetailResult, then hands the app and both launchers to the
    * activity. An exception, such as a position outside the list, is swallowed and nothing opens.
    */
   public void openAppDetail(int position) {
      try {
         this.selectedPosition = position;
         ((AppsManagerActivity)this.activity).onAppSelected((AppInfo)this.shownApps.get(position), this.detailLauncher, this.genericLauncher);
      } catch (Exception ignored) {
      }

   }

   /**
    * Fonts for the header texts only apply if bindViews found a navigation header. The first
    * exception skips the remaining calls.
    */
   public void applyTypeface(FontManager fontManager) {
      try {
         fontManager.applyProductSansBold((TextView)this.activity.findViewById(mirilio.phonecleaner.batterydoctor.fastcharging.R.id.title_manage_name));
         fontManager.applyProductSansRegular((TextView)this.activity.findViewById(mirilio.phonecleaner.batterydoctor.fastcharging.R.id.tv_filters_type));
         fontManager.applyProductSansRegular((TextView)this.activity.findViewById(mirilio.phonecleaner.batterydoctor.fastcharging.R.id.tv_filters_space));
         fontManager.applyProductSansRegular((TextView)this.activity.findViewById(mirilio.phonecleaner.batterydoctor.fastcharging.R.id.tv_specify_type));
         fontManager.applyProductSansBold((TextView)this.activity.findViewById(mirilio.phonecleaner.batterydoctor.fastcharging.R.id.tv_uninstall));
         fontManager.applyProductSansBold(this.filtersTitleText);
         fontManager.applyProductSansBold(this.sortByText);
         fontManager.applyProductSansBold(this.specifyByText);
         fontManager.applyProductSansRegular(this.totalSizeText);
         fontManager.applyProductSansRegular(this.cacheText);
         fontManager.applyProductSansRegular(this.dataText);
         fontManager.applyProductSansRegular(this.appSizeText);
         fontManager.applyProductSansRegular(this.nameText);
         fontManager.applyProductSansRegular(this.dateText);
         fontManager.applyProductSansRegular(this.installedText);
         fontManager.applyProductSansRegular(this.systemText);
         fontManager.applyProductSansRegular(this.allText);
      } catch (Exception ignored) {
      }

   }

   /**
    * Main way to show the screen with a given filter and sort. It resets to ascending order,
    * scrolls to the top, clears every selection in allApps, slides the list in and unlocks the
    * drawer. The selections are cleared before applyFilter, so the bar hides and the list
    * refreshes on the same pass.
    */
   public void showWithFilter(int filter, int sort) {
      filterMode = filter;
      this.sortType = sort;
      this.sortAscending = true;
      this.sortArrow.setRotationX(0.0F);
      this.recyclerView.scrollToPosition(0);
      // Selections are cleared across allApps, not just the shown apps, so none carries over from
      // an earlier visit.
      Iterator iterator = this.allApps.iterator();

      while(iterator.hasNext()) {
         AppInfo app = (AppInfo)iterator.next();
         if(app.selected) {
            app.selected = false;
         }
      }

      this.allSelected = false;
      this.selectAllButton.setSelected(!this.allSelected);
      Animation animation = AnimationUtils.loadAnimation(this.activity, mirilio.phonecleaner.batterydoctor.fastcharging.R.anim.slide_in_left);
      this.manageView.setVisibility(View.VISIBLE);
      this.manageView.startAnimation(animation);
      animation.setAnimationListener(new Animation.AnimationListener() {
         @Override
         public void onAnimationStart(Animation started) {
         }

         @Override
         public void onAnimationEnd(Animation ended) {
            manageView.clearAnimation();
         }

         @Override
         public void onAnimationRepeat(Animation repeated) {
         }
      });
      this.unlockDrawer();
      // Runs last, once filterMode and sortType are set, so the list is rebuilt and sorted with
      // the new values.
      this.applyFilter();
   }
}
