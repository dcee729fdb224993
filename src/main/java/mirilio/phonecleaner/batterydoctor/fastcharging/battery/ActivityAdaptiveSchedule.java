/*
 * Shows the stored schedules from BatteryDatabase in a RecyclerView and lets the user switch one
 * on, delete one, or open ActivityAddTheSchedule to add or edit one. A tap on an add button or a
 * row goes through showEditorAfterAd, which either shows an interstitial first (showFullAd, then
 * onAdClosed) or calls launchEditor directly. The editor's result comes back to onEditResult,
 * which refreshes the edited row or appends the newest stored schedule. selectedPosition carries
 * the tapped row across the ad and the editor, and adShowing blocks leaving the screen while an ad
 * is pending. Each change to schedules is followed by adapter notify calls.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging.battery;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.rey.material.widget.RelativeLayout;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;

import app.util.AppDialogs;
import app.util.AppUtils;
import app.util.FontManager;

import app.bellafen.BatteryDatabase;

import java.util.ArrayList;

import adapter.AdaptiveScheduleAdapter;

import ads.BaseAdActivity;

import ads2.AdmobManager;

import model.Schedule;

public class ActivityAdaptiveSchedule extends BaseAdActivity {
    private RecyclerView scheduleRecycler;
    private AdaptiveScheduleAdapter scheduleAdapter;
    private BatteryDatabase scheduleStore;
    private AppDialogs permissionDialog;
    private FontManager fontStyler;
    private View emptyView;
    private View scheduleListCard;
    /**
     * Loaded from scheduleStore in setupList and handed to the adapter; positions used by the
     * adapter callbacks index into this list.
     */
    private ArrayList schedules;
    /**
     * True from showFullAd until launchEditor runs or a button action throws; while set,
     * finishActivity ignores back and the back button.
     */
    private boolean adShowing;
    /**
     * Set by toggleSchedule when notification-policy access is missing; onResume consumes it once
     * to request write-settings access.
     */
    private boolean needsReload;
    /**
     * -1 means a new schedule (add buttons), otherwise the row being edited; launchEditor and
     * onEditResult both read it.
     */
    private int selectedPosition = 0;

    private final ActivityResultLauncher editLauncher;
    private long lastAdTime = 0;
    /**
     * Shared by onButtonClick and onItemClick, so a button tap also debounces a row tap within the
     * same 500 ms.
     */
    private long lastClickTime = 0;

    public ActivityAdaptiveSchedule() {
        // Registered in the constructor so the launcher exists before the activity is started;
        // results go to onEditResult.
        editLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onEditResult
        );
    }

    View.OnClickListener clickListener = v -> onButtonClick(v);
    /**
     * Counts interstitials actually displayed; it caps further ads and turns on the delay in
     * showFullAd.
     */
    private int showCount = 0;

    private void finishActivity() {
        if (adShowing) {
            return;
        }
        finish();
    }

    /**
     * An ad is shown only when no permission prompt is due and showCount is under the remote
     * max_count_show_full_sub; for example, with a cap of 2 the first two displayed ads are
     * followed by a direct launch that counts the screen instead.
     */
    private void showEditorAfterAd(int position) {
        selectedPosition = position;
        if (!AppUtils.shouldShowPermissionPrompt(this) && showCount < FirebaseRemoteConfig.getInstance().getLong("max_count_show_full_sub")) {
            showFullAd();
            return;
        }
        AdmobManager.getInstance().countScreenShown();
        launchEditor();
    }

    private void onButtonClick(View v) {
        // Ignore taps that come in quicker than 500 ms after the last one
        if (System.currentTimeMillis() - lastClickTime < 500) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        try {
            switch (v.getId()) {
                case R.id.btn_back -> finishActivity();
                case R.id.btn_add_schedule, R.id.btn_add -> showEditorAfterAd(-1);
            }
        } catch (Exception e) {
            adShowing = false;
            Log.e("ActivityAdaptiveSchedule", "Button action failed", e);
        }
    }

    /**
     * Assumes the newest schedule is last in the store's list; with 3 rows on screen it is
     * inserted at index 3, every row is rebound with a false payload, and the list scrolls to
     * index 3.
     */
    private void insertNewItem() {
        ArrayList latest = scheduleStore.getSchedules();
        int insertIndex = schedules.size();
        Schedule newSchedule = (Schedule) latest.get(latest.size() - 1);
        schedules.add(insertIndex, newSchedule);
        scheduleAdapter.notifyItemInserted(insertIndex);
        for (int i = 0; i < schedules.size(); i++)
            scheduleAdapter.notifyItemChanged(i, false);
        scheduleRecycler.scrollToPosition(schedules.size() - 1);
    }

    /**
     * RESULT_MODE 1 means the schedule at selectedPosition was edited, so it is re-read by id; 2
     * means one was added. Any other value, or a result without extras, changes nothing.
     */
    private void onEditResult(ActivityResult result) {
        if (result.getData() != null) {
            Bundle extras = result.getData().getExtras();
            if (extras != null) {
                int resultMode = extras.getInt("RESULT_MODE");
                if (resultMode == 1) {
                    Schedule updated = scheduleStore.getSchedule(((Schedule) schedules.get(selectedPosition)).id);
                    schedules.set(selectedPosition, updated);
                    scheduleAdapter.notifyItemChanged(selectedPosition);
                    // Alarms are rescheduled only for an enabled schedule, passing false as the
                    // flag used for enabling.
                    if (updated.enabled)
                        AppUtils.scheduleAlarms(this, false, updated);
                } else if (resultMode == 2) {
                    // Shows the list card before the delayed insert so the new row has a visible
                    // container.
                    if (schedules.isEmpty()) {
                        scheduleListCard.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    }
                    // The insert runs 500 ms later on the current thread's looper.
                    new Handler().postDelayed(() -> insertNewItem(), 500);
                }
            }
        }
    }

    /**
     * Skips launching the editor if the activity is going away; showCount grows only when an ad
     * was really displayed.
     */
    private void onAdClosed(boolean adDisplayed) {
        if (isFinishing() || isDestroyed()) return;
        if (adDisplayed) showCount++;
        launchEditor();
    }

    /**
     * Chooses between the list card and the empty view by whether the store returned any
     * schedules; needs bindViews to have run first.
     */
    private void setupList() {
        schedules = scheduleStore.getSchedules();
        if (!schedules.isEmpty()) {
            scheduleListCard.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            scheduleListCard.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        scheduleRecycler = findViewById(R.id.recycler_view_schedule);
        LinearLayoutManager manager = new LinearLayoutManager(scheduleRecycler.getContext());
        scheduleAdapter = new AdaptiveScheduleAdapter(this, schedules);
        scheduleRecycler.setLayoutManager(manager);
        scheduleRecycler.setAdapter(scheduleAdapter);
    }

    private void showFullAd() {
        adShowing = true;
        // The remote double is truncated to int, so 2.7 becomes 2; no delay is used before the
        // first displayed ad (showCount 0).
        int delaySeconds = (int) FirebaseRemoteConfig.getInstance().getDouble("count_screen_delay");
        AdmobManager.getInstance().showInterstitialWithCount(
                this::onAdClosed,
                showCount > 0 ? delaySeconds : 0
        );
    }

    /**
     * Clearing adShowing here lets back work again once the editor is opened.
     */
    private void launchEditor() {
        adShowing = false;
        Intent intent = new Intent(this, ActivityAddTheSchedule.class);
        if (selectedPosition >= 0) {
            intent.putExtra("EDIT_MODE", true);
            intent.putExtra("EDIT_POWER_MODE_POSITION", selectedPosition);
        }
        editLauncher.launch(intent);
    }

    /**
     * Both write-settings and notification-policy access are required before any change; otherwise
     * a dialog reports which is missing and nothing is toggled.
     */
    public void toggleSchedule(int position) {
        int previousIndex = 0;
        boolean notifGranted = AppUtils.hasNotificationPolicyAccess(this);
        boolean writePerm = AppUtils.canWriteSettings(this);
        if (!writePerm || !notifGranted) {
            needsReload = !notifGranted;
            if (permissionDialog == null) permissionDialog = new AppDialogs(this, fontStyler);
            permissionDialog.showWriteSettingsPermission(notifGranted, writePerm);
            return;
        }
        // Disabling passes true to scheduleAlarms, enabling passes false; each change is saved to
        // the store by id.
        boolean isActive = ((Schedule) schedules.get(position)).enabled;
        if (isActive) {
            ((Schedule) schedules.get(position)).enabled = false;
            scheduleStore.saveSchedule((Schedule) schedules.get(position), true, ((Schedule) schedules.get(position)).id);
            AppUtils.scheduleAlarms(this, true, (Schedule) schedules.get(position));
        } else {
            // Only one schedule may be active at a time
            for (Object item : schedules) {
                Schedule s = (Schedule) item;
                if (s.enabled) {
                    s.enabled = false;
                    scheduleStore.saveSchedule(s, true, s.id);
                    // Keeps the index of the last enabled schedule found so its row is redrawn; if
                    // none was enabled, previousIndex stays 0 and row 0 is refreshed.
                    previousIndex = schedules.indexOf(s);
                }
            }
            ((Schedule) schedules.get(position)).enabled = true;
            scheduleStore.saveSchedule((Schedule) schedules.get(position), true, ((Schedule) schedules.get(position)).id);
            AppUtils.scheduleAlarms(this, false, (Schedule) schedules.get(position));
        }
        scheduleAdapter.notifyItemChanged(previousIndex);
        scheduleAdapter.notifyItemChanged(position);
    }

    /**
     * Lets other code stop onResume from opening the write-settings request.
     */
    public void resetPendingReload() {
        needsReload = false;
    }

    /**
     * Alarms are handled only for an active schedule before the row is deleted from the store by
     * id and removed from the list.
     */
    public void removeSchedule(int position) {
        boolean wasActive = ((Schedule) schedules.get(position)).enabled;
        if (wasActive) {
            AppUtils.scheduleAlarms(this, true, (Schedule) schedules.get(position));
        }
        scheduleStore.deleteSchedule(((Schedule) schedules.get(position)).id);
        schedules.remove(position);
        scheduleAdapter.notifyItemRemoved(position);
        for (int i = 0; i < schedules.size(); i++) {
            scheduleAdapter.notifyItemChanged(i, false);
        }
        // When the last row goes, the list card fades out and the empty view fades in; each
        // listener clears its view's animation at the end.
        if (schedules.isEmpty()) {
            Animation fadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
            Animation fadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_in);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    scheduleListCard.clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            fadeIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    emptyView.clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            scheduleListCard.setVisibility(View.GONE);
            scheduleListCard.startAnimation(fadeOut);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.startAnimation(fadeIn);
        }
    }

    /**
     * Shares the debounce window with onButtonClick, then opens the editor for this row.
     */
    public void onItemClick(int position) {
        if (System.currentTimeMillis() - lastClickTime < 500) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        showEditorAfterAd(position);
    }

    /**
     * Routes system back through finishActivity so it is ignored while an ad is pending.
     */
    public void registerBackHandler() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finishActivity();
            }
        });
    }

    public void setupTextStyles() {
        fontStyler.applyProductSansBold(findViewById(R.id.title_actionbar));
        fontStyler.applyProductSansRegular(findViewById(R.id.tv_adaptive_schedule_description));
        fontStyler.applyProductSansRegular(findViewById(R.id.tv_adaptive_power_saving));
    }

    /**
     * The native ad card is hidden when a permission prompt is due. The btn_add_schedule view also
     * serves as emptyView, so the empty state is this add button.
     */
    public void bindViews() {
        View adCard = findViewById(R.id.card_native_ad);
        if (adCard != null && AppUtils.shouldShowPermissionPrompt(this)) {
            adCard.setVisibility(View.GONE);
        }
        ((RelativeLayout) findViewById(R.id.btn_back)).setOnClickListener(clickListener);
        View addBtn = findViewById(R.id.btn_add_schedule);
        RelativeLayout addBtnInline = findViewById(R.id.btn_add);
        emptyView = addBtn;
        addBtn.setOnClickListener(clickListener);
        addBtnInline.setOnClickListener(clickListener);
        scheduleListCard = findViewById(R.id.card_schedule_list);
    }

    public void loadNativeAd() {
        // Loads at most once per 30 seconds; resuming at 0 s and again at 20 s loads only once.
        if (System.currentTimeMillis() - lastAdTime > 30000 && !AppUtils.shouldShowPermissionPrompt(this)) {
            lastAdTime = System.currentTimeMillis();
            AdmobManager.getInstance().loadNativeSlotOne(this, "AdaptiveSchedule",
                    findViewById(R.id.card_native_ad), 0);
        }
    }

    public void setupWindow() {
        AppUtils.applyStatusBarColor(getWindow(),
                ContextCompat.getColor(getApplicationContext(), R.color.color_app_bg));
        getWindow().setNavigationBarColor(ContextCompat.getColor(getApplicationContext(), R.color.color_app_bg));
        setImmersiveMode(false);
        lockOrientationForScreenSize();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // bindViews must run before setupList, which sets the visibility of scheduleListCard and
        // emptyView; fontStyler is created before setupTextStyles uses it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adaptive_schedule);
        scheduleStore = new BatteryDatabase(getApplicationContext());
        fontStyler = new FontManager(getApplicationContext());
        bindViews();
        setupTextStyles();
        setupWindow();
        setupList();
        registerBackHandler();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadNativeAd();
        // The flag is cleared before requesting, so returning from the request does not start it
        // again.
        if (needsReload) {
            needsReload = false;
            AppUtils.requestWriteSettings(this);
            AppUtils.setHideFullDialog(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
