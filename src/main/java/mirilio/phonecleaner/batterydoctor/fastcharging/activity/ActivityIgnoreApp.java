/*
 * Lets the user review and edit a persisted list of excluded packages. onCreate reads the stored
 * package names and starts LoadAppsTask, which sorts every installed package into ignoredApps or
 * otherApps off the main thread; applyResult then binds each list to its own RecyclerView. The
 * screen has a normal mode showing ignoredApps and an add mode showing otherApps; ignoreApp and
 * unignoreApp move one item between the lists and update the store. Search filters whichever list
 * is shown against a snapshot in backupApps, and exitSearchMode restores it. Back presses close
 * search first, then add mode, then the activity.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;
import mirilio.phonecleaner.batterydoctor.fastcharging.adapter.AppListAdapter2;
import mirilio.phonecleaner.batterydoctor.fastcharging.data.PrefsStore;
import mirilio.phonecleaner.batterydoctor.fastcharging.model.AppItem;
import mirilio.phonecleaner.batterydoctor.fastcharging.util.AppNameComparator;
import app.util.AppUtils;
import app.util.FontManager;
import mirilio.phonecleaner.batterydoctor.fastcharging.view.CircularLoadingView;

public class ActivityIgnoreApp extends AppCompatActivity {
    /**
     * Persistent source of ignored package names; closed and nulled in onDestroy.
     */
    private PrefsStore ignoreStore;

    private RecyclerView appListView;
    private RecyclerView addAppListView;
    private TextView emptyView;
    private TextView appCountView;
    private TextView titleView;
    private FrameLayout addButtonLayout;
    private LinearLayout bottomLayout;
    private ImageView bottomLeftCorner;
    private ImageView bottomRightCorner;
    private LinearLayout searchButton;
    private LinearLayout appCountLayout;
    private RelativeLayout searchLayout;
    private EditText searchInput;
    /**
     * Both adapters stay null until applyResult runs, so code reached before loading finishes
     * checks them first.
     */
    public AppListAdapter2 ignoredAdapter;
    public AppListAdapter2 addAdapter;

    public ArrayList<AppItem> ignoredApps = new ArrayList<>();
    public ArrayList<AppItem> otherApps = new ArrayList<>();
    /**
     * Snapshot of the shown list taken on the first search keystroke, used as the filter source;
     * empty means no snapshot is held.
     */
    public ArrayList<AppItem> backupApps = new ArrayList<>();
    public ArrayList<String> ignoredPackages = new ArrayList<>();
    private CircularLoadingView loadingView;
    /**
     * True while the add screen is shown; it picks which list search, the count label and back
     * navigation act on.
     */
    private boolean inAddMode = false;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_setting_ignore_app);

        initViews();
        applyFonts();
        applyStatusBar();

        // The package list must be read before the task starts, because loadApps matches against
        // it.
        this.ignoreStore = new PrefsStore(getApplicationContext());
        this.ignoredPackages = this.ignoreStore.getPackages();
        new LoadAppsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Result type is unused; doInBackground always returns null and applyResult only needs the
     * shared lists.
     */
    class LoadAppsTask extends AsyncTask<String, Void, String> {
        LoadAppsTask() {
        }

        @Override
        protected String doInBackground(String... strArr) {
            return loadApps(strArr);
        }

        @Override
        protected void onPostExecute(String str) {
            applyResult(str);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String loadApps(String... strArr) {
            List<PackageInfo> installedPackages = getPackageManager().getInstalledPackages(0);
            for (int i = 0; i < installedPackages.size(); i++) {
                PackageInfo packageInfo = installedPackages.get(i);
                // Packages with no versionName are skipped entirely and appear in neither list.
                if (packageInfo.versionName != null) {
                    AppItem appItem = new AppItem();
                    appItem.name = packageInfo.applicationInfo.loadLabel(getPackageManager()).toString();
                    appItem.packageName = packageInfo.packageName;
                    appItem.icon = loadAppIcon(appItem.packageName);
                    // Bit 1 is ApplicationInfo.FLAG_SYSTEM, so a clear bit marks a user-installed
                    // app.
                    if ((packageInfo.applicationInfo.flags & 1) == 0) {
                        appItem.type = getString(R.string.user_app);
                    } else {
                        appItem.type = getString(R.string.system_app);
                    }
                    appItem.enabled = true;

                    // onDestroy nulls these lists, so this check stops the scan once the activity
                    // is gone.
                    if(ignoredPackages == null || otherApps == null || ignoredApps == null) {
                        return null;
                    }
                    // With no stored names the inner loop would run zero times and add nothing, so
                    // this branch puts every app into otherApps directly.
                    if(ignoredPackages.size() == 0)
                        otherApps.add(appItem);
                    else {
                        // Match is case-insensitive and stops at the first hit. A package joins
                        // otherApps only after it has failed against the last entry. Example: with
                        // ignored [a, b], package c fails at ignoredIndex = 0, then fails at ignoredIndex = 1, which
                        // is size - 1, so it is added.
                        for(int ignoredIndex = 0; ignoredIndex < ignoredPackages.size(); ignoredIndex ++) {
                            if(packageInfo.packageName.equalsIgnoreCase(ignoredPackages.get(ignoredIndex))) {
                                appItem.ignored = true;
                                ignoredApps.add(appItem);
                                break;
                            }

                            if(ignoredIndex == ignoredPackages.size() - 1) {
                                appItem.ignored = false;
                                otherApps.add(appItem);
                            }
                        }
                    }
                }
            }

            if(ignoredApps == null || otherApps == null) {
                return null;
            }
            // Both lists are sorted by name once here; later moves re-sort only the list that
            // gains an item.
            Collections.sort(ignoredApps, new AppNameComparator());
            Collections.sort(otherApps, new AppNameComparator());
            return null;
        }

        protected void applyResult(String str) {
            // The base AsyncTask.onPostExecute; the null result is passed along unused.
            super.onPostExecute(str);
            loadingView.setVisibility(View.GONE);

            // A null list means onDestroy already ran, so no adapters are built.
            if(ignoredApps == null)
                return;


            ignoredAdapter = new AppListAdapter2(ActivityIgnoreApp.this, ignoredApps, true);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(appListView.getContext());
            appListView.setLayoutManager(linearLayoutManager);
            appListView.setAdapter(ignoredAdapter);

            addAdapter = new AppListAdapter2(ActivityIgnoreApp.this, otherApps, false);
            LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(addAppListView.getContext());
            addAppListView.setLayoutManager(linearLayoutManager2);
            addAppListView.setAdapter(addAdapter);

            // In normal mode the count label shows the number of ignored apps; add mode reuses it
            // for otherApps.
            appCountView.setText(String.format(Locale.getDefault(),"%d", ignoredApps.size()));
            if(ignoredApps.size() > 0) {
                appListView.setVisibility(View.VISIBLE);
                animateList(appListView);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }

            addButtonLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            bottomLeftCorner.setVisibility(View.VISIBLE);
            bottomRightCorner.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the item at position three times before removing it, so removal has to come last or
     * the wrong package would be moved and unstored.
     */
    public void unignoreApp(int position) {
        otherApps.add(ignoredApps.get(position));
        Collections.sort(otherApps, new AppNameComparator());
        // Dropping the package from the search snapshot keeps exitSearchMode from restoring an app
        // that has already left this list.
        removeFromBackup(ignoredApps.get(position).packageName);
        ignoreStore.removePackage(ignoredApps.get(position).packageName);
        ignoredApps.remove(position);
        appCountView.setText(String.format(Locale.getDefault(),"%d", ignoredApps.size()));

        // Each remaining row is refreshed after the removal, with payload false, so the adapter
        // rebinds positions that shifted.
        ignoredAdapter.notifyItemRemoved(position);
        for(int i = 0; i < ignoredApps.size(); i ++)
            ignoredAdapter.notifyItemChanged(i, false);

        if(ignoredApps.size() == 0)
            emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Mirror of unignoreApp for add mode: the item at position joins ignoredApps, is saved to the
     * store, then leaves otherApps.
     */
    public void ignoreApp(int position) {

        ignoredApps.add(otherApps.get(position));
        Collections.sort(ignoredApps, new AppNameComparator());
        removeFromBackup(otherApps.get(position).packageName);
        ignoreStore.addPackage(otherApps.get(position).packageName);
        otherApps.remove(position);
        // Add mode shows the size of otherApps, so the label counts what is still available to
        // add.
        appCountView.setText(String.format(Locale.getDefault(),"%d", otherApps.size()));

        addAdapter.notifyItemRemoved(position);
        for(int i = 0; i < otherApps.size(); i ++)
            addAdapter.notifyItemChanged(i, false);

        // ignoredApps now holds at least one item, so the empty message is hidden.
        emptyView.setVisibility(View.INVISIBLE);
    }

    /**
     * Removes only the first case-insensitive match, since a package appears once in the snapshot.
     */
    public void removeFromBackup(String packageName) {
        if(backupApps != null) {
            for (int i = 0; i < backupApps.size(); i ++) {
                AppItem item = backupApps.get(i);
                if(item.packageName.equalsIgnoreCase(packageName)) {
                    backupApps.remove(i);
                    return;
                }
            }
        }
    }

    /**
     * clickListener is a field initializer, so it already exists when onCreate calls this method.
     */
    public void initViews() {
        ((LinearLayout) findViewById(R.id.btn_back)).setOnClickListener(this.clickListener);
        addButtonLayout = findViewById(R.id.btn_add);
        bottomLayout = findViewById(R.id.layout_bottom);
        bottomLeftCorner = findViewById(R.id.view_conner_bottom_left);
        bottomRightCorner = findViewById(R.id.view_conner_bottom_right);
        addButtonLayout.setOnClickListener(this.clickListener);

        loadingView = findViewById(R.id.progress_bar);
        appListView = findViewById(R.id.list_view);
        addAppListView = findViewById(R.id.list_view_app);
        emptyView = findViewById(R.id.tv_no_item);
        appCountView = findViewById(R.id.tv_app_count);
        titleView = findViewById(R.id.title_name);
        searchButton = findViewById(R.id.btn_search);
        appCountLayout = findViewById(R.id.view_app_count);
        searchLayout = findViewById(R.id.layout_search);

        ImageView cancelSearchIcon = findViewById(R.id.icon_cancel);
        searchInput = findViewById(R.id.edt_search);

        searchButton.setOnClickListener(this.clickListener);
        cancelSearchIcon.setOnClickListener(this.clickListener);

        titleView.setVisibility(View.VISIBLE);
        searchButton.setVisibility(View.VISIBLE);
        appCountLayout.setVisibility(View.VISIBLE);
        searchLayout.setVisibility(View.GONE);

        // Search state is held by backupApps: the first change copies the shown list into it, and
        // each later change rebuilds the shown list from that copy.
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                if(inAddMode) {
                    // Filters otherApps in place, so addAdapter keeps its list reference and only
                    // needs notifyDataSetChanged.
                    if (backupApps.size() == 0) backupApps.addAll(otherApps);
                    otherApps.clear();

                    if (cs.length() == 0) otherApps.addAll(backupApps);
                    else {
                        for (int i = 0; i < backupApps.size(); i++) {
                            AppItem appItem = backupApps.get(i);
                            // Case-insensitive substring match on the label; for example, "ca"
                            // over [Camera, Maps, Calendar] keeps Camera and Calendar in their
                            // existing order.
                            if (appItem.name.toLowerCase().contains(cs.toString().toLowerCase()))
                                otherApps.add(appItem);
                        }
                    }

                    addAdapter.notifyDataSetChanged();
                } else {
                    // The load task fills ignoredApps until applyResult creates ignoredAdapter.
                    if(ignoredAdapter == null) return;
                    // Same filtering as add mode, applied to ignoredApps.
                    if (backupApps.size() == 0) backupApps.addAll(ignoredApps);
                    ignoredApps.clear();

                    if (cs.length() == 0) ignoredApps.addAll(backupApps);
                    else {
                        for (int i = 0; i < backupApps.size(); i++) {
                            AppItem appItem = backupApps.get(i);
                            if (appItem.name.toLowerCase().contains(cs.toString().toLowerCase()))
                                ignoredApps.add(appItem);
                        }
                    }

                    if(ignoredAdapter != null)
                        ignoredAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence cs, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable editable) {}
        });
    }

    private void applyFonts() {
        FontManager fontApplier = new FontManager(this);
        fontApplier.applyProductSansRegular(titleView);
        fontApplier.applyProductSansRegular(appCountView);
        fontApplier.applyProductSansRegular(emptyView);
        fontApplier.applyProductSansRegular((EditText) findViewById(R.id.edt_search));
        fontApplier.applyProductSansBold((TextView) findViewById(R.id.tv_add));
    }
    private void applyStatusBar() {
        AppUtils.setStatusBarColor(getWindow(), getApplicationContext(), findViewById(R.id.view_status_bar), getResources().getColor(R.color.color_main_bg));
        ((ImageView)findViewById(R.id.img_back)).setColorFilter(getResources().getColor(R.color.color_blue));
    }

    /**
     * One listener serves all clickable views and dispatches on view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View paramView) {
            switch (paramView.getId()) {

                case R.id.btn_back:
                // Cancel reuses back handling, whose first step closes search.
                case R.id.icon_cancel:
                    onBackPressed();
                    break;
                case R.id.btn_add:
                    // Add mode cannot open before loading has built addAdapter.
                    if(addAdapter == null) return;

                    // Search has to be closed first so backupApps is restored into the ignored
                    // list and cleared; otherwise a snapshot of ignored apps would become the
                    // filter source for otherApps.
                    exitSearchMode();

                    inAddMode = true;
                    appCountView.setText(String.format(Locale.getDefault(),"%d", otherApps.size()));
                    addAdapter.notifyDataSetChanged();
                    titleView.setText(R.string.add_to_ignore_list);

                    emptyView.setVisibility(View.GONE);
                    if(otherApps.size() > 0) {
                        appListView.setVisibility(View.GONE);
                        addAppListView.setVisibility(View.VISIBLE);
                        animateList(addAppListView);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }

                    addButtonLayout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                    bottomLeftCorner.setVisibility(View.GONE);
                    bottomRightCorner.setVisibility(View.GONE);
                    break;

                // Search mode is marked only by searchButton being GONE, which exitSearchMode
                // checks.
                case R.id.btn_search:
                    titleView.setVisibility(View.GONE);
                    searchButton.setVisibility(View.GONE);
                    appCountLayout.setVisibility(View.GONE);
                    searchLayout.setVisibility(View.VISIBLE);
                    searchInput.requestFocus();

                    // Forces the soft keyboard open for the focused search field.
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null)
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
                    break;
            }
        }
    };

    /**
     * Reloads the adapter data and then schedules the layout animation so rows animate in on the
     * next layout pass.
     */
    private void animateList(RecyclerView recyclerView) {
        Context context = recyclerView.getContext();
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation);
        if(recyclerView.getAdapter() != null)
            recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.setLayoutAnimation(controller);
        recyclerView.scheduleLayoutAnimation();
    }

    /**
     * Runs on the load task's thread; any lookup failure falls back to the app's own launcher
     * drawable, so an item never gets a null icon from here.
     */
    public Drawable loadAppIcon(String packageName) {
        try {
            return getApplicationContext().getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return getApplicationContext().getResources().getDrawable(R.drawable.ic_launcher);
        } catch (Exception e2) {
            return getApplicationContext().getResources().getDrawable(R.drawable.ic_launcher);
        }
    }

    /**
     * Returns true only when search was open, which lets onBackPressed treat one back press as
     * closing search.
     */
    private boolean exitSearchMode() {
        if(searchButton.getVisibility() == View.GONE) {
            hideKeyboard(ActivityIgnoreApp.this);
            searchInput.setText("");

            titleView.setVisibility(View.VISIBLE);
            searchButton.setVisibility(View.VISIBLE);
            appCountLayout.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.GONE);

            // Restores the full list of the current mode from the snapshot, discarding the
            // filtered view.
            if(inAddMode) {
                otherApps.clear();
                otherApps.addAll(backupApps);
                addAdapter.notifyDataSetChanged();
            } else {
                ignoredApps.clear();
                ignoredApps.addAll(backupApps);
                if(ignoredAdapter != null)  ignoredAdapter.notifyDataSetChanged();
            }
            // Clearing the snapshot makes the next search copy the list fresh, including any moves
            // made meanwhile.
            backupApps.clear();
            return true;
        } else return false;
    }

    /**
     * Without a focused view a new throwaway View supplies the getWindowToken call.
     */
    public void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) view = new View(activity);
        if (imm != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Back unwinds one level per press: search, then add mode, then the activity.
     */
    @Override
    public void onBackPressed() {
        if(exitSearchMode()) return;

        // Leaving add mode refreshes ignoredAdapter because ignoreApp added items to ignoredApps
        // without notifying it, and restores the ignored count.
        if(inAddMode) {
            ignoredAdapter.notifyDataSetChanged();
            appCountView.setText(String.format(Locale.getDefault(),"%d", ignoredApps.size()));
            inAddMode = false;
            titleView.setText(R.string.app_ignore_list);

            emptyView.setVisibility(View.GONE);
            if(ignoredApps.size() > 0) {
                addAppListView.setVisibility(View.GONE);
                appListView.setVisibility(View.VISIBLE);
                animateList(appListView);
            } else {
                addAppListView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }

            addButtonLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            bottomLeftCorner.setVisibility(View.VISIBLE);
            bottomRightCorner.setVisibility(View.VISIBLE);
        } else {
            // Finishes normally and swaps in the app's own exit animation.
            super.onBackPressed();
            overridePendingTransition(R.anim.anim_nothing, R.anim.anim_activity_exit);
        }
    }

    @Override
    public void onPause() {
        // Hides the keyboard so it does not stay on screen after the activity leaves the
        // foreground.
        hideKeyboard(ActivityIgnoreApp.this);
        super.onPause();

    }

    /**
     * Nulling the lists also signals a still-running LoadAppsTask, whose null checks then end the
     * scan.
     */
    @Override
    public void onDestroy() {
        if(this.ignoredPackages != null) {
            this.ignoredPackages.clear();
            this.ignoredPackages = null;
        }

        if (this.ignoredApps != null) {
            this.ignoredApps.clear();
            this.ignoredApps = null;
        }

        if (this.otherApps != null) {
            this.otherApps.clear();
            this.otherApps = null;
        }

        // The store is closed here, after which ignoreApp and unignoreApp must not run.
        if (this.ignoreStore != null) {
            this.ignoreStore.close();
            this.ignoreStore = null;
        }

        super.onDestroy();
        // Asks the runtime for a collection after releasing the lists; the JVM may ignore the
        // request.
        Runtime.getRuntime().gc();
    }
}
