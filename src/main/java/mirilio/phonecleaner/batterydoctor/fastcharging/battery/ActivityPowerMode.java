/*
 * Shows the saved power modes from the battery database in a list and applies a mode's settings
 * through DeviceSettings when its row is switched. Long-pressing a row or tapping add may first
 * show an interstitial ad and then opens ActivityCreatePowerMode through an activity-result
 * launcher. The result from that screen edits, appends or deletes an entry in the same list. The
 * adapter holds this activity's powerModes list, so every change to it is followed by a notify
 * call. editPosition is written before the ad step and read when the editor opens, and launching
 * blocks finishing while that step runs.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging.battery;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ads.BaseAdActivity;
import ads2.AdmobManager;

import app.bellafen.BatteryDatabase;
import app.util.AppDialogs;
import app.util.AppUtils;
import app.util.DeviceSettings;
import app.util.FontManager;

import adapter.BatteryItemListener;
import adapter.BatteryModeAdapter;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.rey.material.widget.RelativeLayout;

import java.util.ArrayList;

import model.PowerMode;
import model.Schedule;
import model.ScheduleItem;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;

public class ActivityPowerMode extends BaseAdActivity {
    /**
     * Values compared with the "RESULT_MODE" extra returned from the editor screen.
     */
    private static final int MODE_EDIT = 1;
    private static final int MODE_ADD = 2;
    private static final int MODE_DELETE = 3;

    /**
     * Set when notification-policy access is missing, so the next onResume asks again for
     * write-settings access.
     */
    private boolean needsRefresh;
    /**
     * True from the interstitial request until openEditorScreen runs; while set, back and the back
     * button do not finish the activity.
     */
    private boolean launching;
    private BatteryDatabase modeManager;
    private FontManager titleBarHelper;
    private DeviceSettings modeSettings;
    /**
     * Same list instance the adapter renders; mutate it only together with a matching adapter
     * notify call.
     */
    private ArrayList powerModes;
    private AppDialogs promptDialog;
    private BatteryModeAdapter adapter;
    /**
     * Row index sent to the editor, or -1 when adding a new mode.
     */
    private int editPosition;
    private long lastAdTime = 0;
    /**
     * Counts interstitials actually shown; it is checked against the remote cap and decides
     * whether a delay applies.
     */
    private int showCount = 0;
    /**
     * Registered during field initialisation, so registration happens before the activity is
     * started, as the result API requires.
     */
    private final ActivityResultLauncher editLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(), this::onEditResult);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_power_mode);
        // The database must exist before setupRecyclerView loads the modes from it, and the font
        // helper before setupTitle uses it.
        modeManager = new BatteryDatabase(getApplicationContext());
        titleBarHelper = new FontManager(getApplicationContext());
        modeSettings = new DeviceSettings(getApplicationContext());
        setupButtons();
        setupTitle();
        applyWindowColors();
        setupRecyclerView();
        setupBackPress();
    }

    @Override
    public void onDestroy() {
        if (modeManager != null) {
            modeManager.closeDatabase();
        }

        // Nulling it makes onEditResult ignore results that arrive after destruction.
        modeManager = null;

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
        // The flag is cleared before prompting so a later resume does not prompt again.
        if (needsRefresh) {
            needsRefresh = false;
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

    private long lastClickTime = 0;
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // Ignore taps that follow the previous one within 500 ms
                if (System.currentTimeMillis() - lastClickTime < 500) return;
                lastClickTime = System.currentTimeMillis();
                int id = v.getId();
                if (id == R.id.btn_back) {
                    finishIfReady();
                    return;
                }
                if (id == R.id.btn_add) {
                    showAdThenEdit(-1);
                    return;
                }
            } catch (Exception ignored) {
            }
        }
    };
    /**
     * Shares lastClickTime with the button listener, so a row tap and a button tap within 500 ms
     * count as one.
     */
    public void onItemDebouncedClick(int position) {
        if (System.currentTimeMillis() - lastClickTime < 500) return;
        lastClickTime = System.currentTimeMillis();
        showAdThenEdit(position);
    }
    private void finishIfReady() {
        if (launching) return;
        finish();
    }

    /**
     * Both write-settings and notification-policy access are needed; if either is missing, a
     * single lazily created dialog is reused to ask and nothing is applied.
     */
    public void onItemClick(int position) {
        boolean hasNotifPerm = AppUtils.hasNotificationPolicyAccess(this);
        boolean hasWritePerm = AppUtils.canWriteSettings(this);
        if (!hasWritePerm || !hasNotifPerm) {
            needsRefresh = !hasNotifPerm;
            if (promptDialog == null) {
                promptDialog = new AppDialogs(this, titleBarHelper);
            }
            promptDialog.showWriteSettingsPermission(hasNotifPerm, hasWritePerm);
            return;
        }
        toggleSelection(position);
        PowerMode mode = (PowerMode) powerModes.get(position);
        modeSettings.setWifiEnabled(mode.wifi);
        modeSettings.setBluetoothEnabled(mode.bluetooth);
        modeSettings.setMasterSyncEnabled(mode.sync);
        // A brightness of 1000 selects brightness mode 1 instead of a fixed level.
        if (mode.brightness == 1000) {
            modeSettings.setScreenBrightnessMode(1);
        } else {
            modeSettings.setScreenBrightness(mode.brightness);
        }
        // The stored timeout is in seconds; for example 30 becomes 30000 ms.
        modeSettings.setScreenOffTimeout(mode.screenTimeout * 1000);
        modeSettings.setHapticFeedbackEnabled(mode.hapticFeedback);
        modeSettings.setRingerMode(mode.sound);
    }
    public void clearNeedsRefresh() { needsRefresh = false; }
    /**
     * Tapping the selected row clears it. Any other row becomes the only checked and selected one,
     * and the rows that lost those flags are refreshed. Both remembered indexes default to 0, so
     * row 0 may be refreshed without change. Example: rows 0–3 with row 2 checked; tapping row 3
     * refreshes rows 2, 0 and 3.
     */
    private void toggleSelection(int position) {
        int prevAdapterPos;
        int prevCheckedPos = 0;
        if (((PowerMode) powerModes.get(position)).selected) {
            ((PowerMode) powerModes.get(position)).selected = false;
            ((PowerMode) powerModes.get(position)).checked = false;
            prevAdapterPos = 0;
        } else {
            ArrayList list = powerModes;
            prevAdapterPos = 0;
            for (Object item : list) {
                PowerMode mode = (PowerMode) item;
                if (mode.checked) {
                    mode.checked = false;
                    mode.selected = false;
                    prevCheckedPos = this.powerModes.indexOf(mode);
                } else if (mode.selected) {
                    mode.selected = false;
                    prevAdapterPos = this.powerModes.indexOf(mode);
                }
            }
            ((PowerMode) powerModes.get(position)).checked = true;
            ((PowerMode) powerModes.get(position)).selected = true;
        }
        adapter.notifyItemChanged(prevCheckedPos);
        adapter.notifyItemChanged(prevAdapterPos);
        adapter.notifyItemChanged(position);
    }
    /**
     * Removes the mode from the list and the database. If it was the mode stored under the
     * pending-run key, that key is reset to 2.0. Every remaining row is rebound because positions
     * after the removed one shift.
     */
    public void deleteMode(int position) {
        PowerMode removed = (PowerMode) this.powerModes.remove(position);
        modeManager.deleteSaveMode(removed.id);
        // The int id is widened to float for this comparison.
        if (removed.id == modeManager.getFloat("KEY_BATTERY_SAVER_MODE_WILL_RUN")) {
            modeManager.saveFloat("KEY_BATTERY_SAVER_MODE_WILL_RUN", 2.0f);
        }
        deactivateById(removed.id);
        adapter.notifyItemRemoved(position);
        for (int i = 0; i < this.powerModes.size(); i++) {
            adapter.notifyItemChanged(i, false);
        }
    }
    /**
     * Scans only enabled schedules and handles the first one holding an item for this mode: it
     * reschedules alarms with the flag true, then deletes that schedule. Later matching schedules
     * are left as they are.
     */
    private void deactivateById(int id) {
        ArrayList allSchedules = modeManager.getSchedules();
        for (Object scheduleItem : allSchedules) {
            Schedule schedule = (Schedule) scheduleItem;
            if (!schedule.enabled) continue;
            for (Object item : schedule.items) {
                if (((ScheduleItem) item).modeId == id) {
                    AppUtils.scheduleAlarms(this, true, schedule);
                    modeManager.deleteSchedule(schedule.id);
                    return;
                }
            }
        }
    }

    public void setupBackPress() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finishIfReady();
            }
        });
    }
    public void setupTitle() {
        titleBarHelper.applyProductSansBold((TextView) findViewById(R.id.title_actionbar));
    }
    public void setupButtons() {
        View adCard = findViewById(R.id.card_native_ad);
        // When a permission prompt is due, the ad card is hidden and loadNativeAd does not fill
        // it.
        if (adCard != null && AppUtils.shouldShowPermissionPrompt(this)) {
            adCard.setVisibility(View.GONE);
        }
        RelativeLayout btnBack = (RelativeLayout) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(clickListener);

        RelativeLayout btnAdd = (RelativeLayout) findViewById(R.id.btn_add);
        btnAdd.setOnClickListener(clickListener);
    }

    public void setupRecyclerView() {
        powerModes = modeManager.getSaveModes();
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view_power_mode);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext());
        this.adapter = new BatteryModeAdapter(this, powerModes);
        adapter.setListener(new BatteryItemListener() {
            // Plain taps do nothing; switching applies a mode and a long press opens the editor.
            @Override
            public void onItemClicked(int position) {
            }

            @Override
            public void onItemSwitched(int position) {
                // Switching a row applies the mode; the edit button opens the editor after the ad
                // step.
                onItemClick(position);
            }

            @Override
            public void onItemLongClicked(int position) {
                onItemDebouncedClick(position);
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }
    public void loadNativeAd() {
        // Loads at most once per 30 seconds. lastAdTime is updated only when a load is actually
        // requested.
        if (System.currentTimeMillis() - lastAdTime <= 30000L) return;
        if (AppUtils.shouldShowPermissionPrompt(this)) return;
        lastAdTime = System.currentTimeMillis();
        AdmobManager.getInstance().loadNativeSlotOne(this, "PowerMode",
                findViewById(R.id.card_native_ad), 0);
    }
    public void applyWindowColors() {
        AppUtils.applyStatusBarColor(getWindow(), ContextCompat.getColor(getApplicationContext(), R.color.color_app_bg));
        getWindow().setNavigationBarColor(ContextCompat.getColor(getApplicationContext(), R.color.color_app_bg));
        setImmersiveMode(false);
        lockOrientationForScreenSize();
    }

    // ── Ad + navigation ──

    private void showAdThenEdit(int position) {
        editPosition = position;
        // For example, with a remote cap of 2, the first two editor openings go through an
        // interstitial and later ones open the editor directly.
        boolean shouldShowAd = !AppUtils.shouldShowPermissionPrompt(this)
                && showCount < FirebaseRemoteConfig.getInstance().getLong("max_count_show_full_sub");
        if (shouldShowAd) {
            showInterstitialAd();
        } else {
            AdmobManager.getInstance().countScreenShown();
            openEditorScreen();
        }
    }

    private void onEditResult(ActivityResult result) {
        // Missing extras give 0 from getInt, which matches none of the result codes, so nothing
        // changes.
        if (result.getData() == null) return;
        Bundle extras = result.getData().getExtras();
        if (extras == null || powerModes == null || adapter == null || modeManager == null) return;

        int resultCode = extras.getInt("RESULT_MODE");
        if (resultCode == MODE_EDIT) {
            int pos = extras.getInt("RESULT_ITEM_EDIT_POSITION");
            // Replaces the edited entry with the freshly loaded one at the same index, relying on
            // the database returning modes in list order.
            ArrayList saved = modeManager.getSaveModes();
            powerModes.set(pos, (PowerMode) saved.get(pos));
            adapter.notifyItemChanged(pos);
        } else if (resultCode == MODE_ADD) {
            ArrayList saved = modeManager.getSaveModes();
            // A new mode is taken to be the last one the database returns.
            powerModes.add((PowerMode) saved.get(saved.size() - 1));
            adapter.notifyDataSetChanged();
        } else if (resultCode == MODE_DELETE) {
            int pos = extras.getInt("RESULT_ITEM_EDIT_POSITION");
            deleteMode(pos);
        }
    }

    private void showInterstitialAd() {
        launching = true;
        // The remote value is truncated to int; the first interstitial, while showCount is 0, uses
        // no delay.
        int delay = (int) FirebaseRemoteConfig.getInstance().getDouble("count_screen_delay");
        AdmobManager.getInstance().showInterstitialWithCount(
                this::onInterstitialDone,
                showCount <= 0 ? 0 : delay
        );
    }

    private void onInterstitialDone(boolean adShown) {
        // The ad callback can arrive after the activity has started finishing; opening the editor
        // then is skipped.
        if (isFinishing() || isDestroyed()) return;
        if (adShown) showCount++;
        openEditorScreen();
    }

    private void openEditorScreen() {
        launching = false;
        Intent intent = new Intent(this, ActivityCreatePowerMode.class);
        // Extras are added only for an existing row; with -1 the editor opens empty for adding.
        if (editPosition >= 0) {
            intent.putExtra("EDIT_MODE", (PowerMode) powerModes.get(editPosition));
            intent.putExtra("EDIT_POWER_MODE_POSITION", editPosition);
        }
        editLauncher.launch(intent);
    }
}
