/*
 * Lets the user build or edit a named schedule of timed power-mode switches and hands the result
 * back to the caller. onCreate wires views, fonts and lists, then setupLists loads saved power
 * modes and schedules from BatteryDatabase and either copies an existing schedule (edit mode, from
 * intent extras) or seeds two default entries. A slide-up panel with hour and minute pickers and a
 * power-mode list fills the shared fields modeId, modeName, hour and minute. With the panel open,
 * the done button turns those fields into a new or replaced row, kept in time order ahead of a
 * trailing placeholder row. With the panel closed, done checks the name, saves through the
 * database, sets an activity result and finishes.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging.battery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.shawnlin.numberpicker.NumberPicker;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;

import toast.ToastFactory;

import app.util.AppUtils;
import app.util.FontManager;

import app.bellafen.BatteryDatabase;

import adapter.BatteryItemListener;
import adapter.BatteryModeAdapter;
import adapter.ScheduleDetailsAdapter;

import ads.BaseAdActivity;

import ads2.AdmobManager;

import model.PowerMode;
import model.Schedule;
import model.ScheduleItem;

import java.util.ArrayList;

public class ActivityAddTheSchedule extends BaseAdActivity {

    /**
     * Created in onCreate before setupLists, which reads power modes and schedules from it; the
     * done handler writes the finished schedule back through it.
     */
    private BatteryDatabase database;

    /**
     * Saved power modes shown in the panel list; their selected and checked flags are rewritten
     * whenever the panel opens, marking only the mode whose id equals modeId.
     */
    private ArrayList<PowerMode> powerModes;

    /**
     * All saved schedules, used for the case-insensitive name check and, in edit mode, as the
     * source of the schedule at editPosition.
     */
    private ArrayList<Schedule> schedules;

    /**
     * Rows shown in the schedule list: real items sorted by start time, then one placeholder with
     * modeId -1 that must stay last, since findInsertIndex defaults to size()-1 and the conflict
     * and ordering checks skip negative ids.
     */
    private ArrayList<ScheduleItem> scheduleItems;

    private ScheduleDetailsAdapter scheduleItemAdapter;

    private BatteryModeAdapter powerModeAdapter;

    // power mode selected
    private int modeId = 1;

    /**
     * Read from the name box when done is pressed; isNameTaken compares against it, so it must be
     * assigned first.
     */
    private String scheduleName;

    /**
     * Display name paired with modeId; set by resetPanel, editItem or a power-mode click and
     * copied into each item the panel creates.
     */
    private String modeName;

    /**
     * Hour and minute of the panel, kept in step with the pickers by their change listeners; the
     * defaults of 8:30 match resetPanel.
     */
    private int hour = 8;

    private int minute = 30;

    // edit mode
    private boolean editMode;

    /**
     * Index into schedules of the schedule being edited, taken from the intent extra; only
     * meaningful when editMode is true.
     */
    private int editPosition;

    /**
     * True while the panel is open for an existing row, which makes done replace editingItem
     * instead of inserting and lets the conflict check ignore that row's own time.
     */
    private boolean itemEditing;

    // edit item
    private ScheduleItem editingItem;

    private EditText scheduleNameInput;

    private RelativeLayout addItemView;

    private NumberPicker hourPicker;

    private NumberPicker minutePicker;

    /**
     * Enabled state copied from the edited schedule and written back unchanged; stays false for a
     * new schedule.
     */
    private boolean enabled;

    /**
     * Created in setupTextViews, which onCreate runs before anything can call showWarning.
     */
    private FontManager fontHelper;

    /**
     * Shared click handler for the back, cancel and done buttons; it hides the keyboard before
     * acting.
     */
    View.OnClickListener onButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                hideKeyboard(view);
                int id = view.getId();
                // Back and cancel both go through closePanel: they close the open panel, or finish
                // the activity when the panel is already hidden.
                if (id == R.id.btn_back || id == R.id.btn_cancel) {
                    closePanel();
                } else if (id == R.id.btn_done) {
                    // With the panel open, done only commits the panel's item; saving the whole
                    // schedule needs a second press after the panel has gone.
                    if (addItemView.getVisibility() == View.VISIBLE) {
                        if (itemEditing) {
                            updateItemFromPanel();
                        } else {
                            saveFromPanel();
                        }
                        return;
                    }
                    // The name is required and must not match another schedule's name, ignoring
                    // case; either failure shows a warning and keeps the screen open.
                    scheduleName = scheduleNameInput.getText().toString();
                    if (scheduleName.isEmpty()) {
                        showWarning(R.string.fill_in_mode_name);
                        return;
                    } else if (isNameDuplicated()) {
                        showWarning(R.string.this_name_already_exists);
                        return;
                    }

                    Intent intent = new Intent();
                    Schedule schedule = new Schedule();
                    schedule.name = scheduleName;
                    // The list handed over is the same one the adapter shows, including the
                    // trailing placeholder row.
                    schedule.items = scheduleItems;
                    schedule.enabled = enabled;

                    // Edit mode saves with true and the existing schedule's id and reports
                    // RESULT_MODE 1 with the position; a new schedule saves with false and 0 and
                    // reports RESULT_MODE 2.
                    if (editMode) {
                        database.saveSchedule(schedule, true, schedules.get(editPosition).id);
                        intent.putExtra("RESULT_MODE", 1);
                        intent.putExtra("RESULT_ITEM_EDIT_POSITION", editPosition);
                    } else {
                        database.saveSchedule(schedule, false, 0);
                        intent.putExtra("RESULT_MODE", 2);
                    }
                    setResult(RESULT_OK, intent);
                    // The panel is hidden at this point, so closePanel finishes the activity and
                    // the result is delivered.
                    closePanel();
                }
            } catch (Exception e) {

            }
        }
    };

    /**
     * Needs initViews to have run, since edit mode writes into scheduleNameInput; both adapters
     * are built here, so panel methods that notify them must come later.
     */
    private void setupLists() {

        powerModes = database.getSaveModes();
        schedules = database.getSchedules();
        scheduleItems = new ArrayList<>();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Missing extras leave editMode false and editPosition 0.
            editMode = extras.getBoolean("EDIT_MODE");
            editPosition = extras.getInt("EDIT_POWER_MODE_POSITION");
        }

        if (editMode) {
            // init of selected schedule
            scheduleItems = schedules.get(editPosition).items;
            scheduleName = schedules.get(editPosition).name;
            enabled = schedules.get(editPosition).enabled;
            scheduleNameInput.setText(scheduleName);
            scheduleNameInput.setSelection(scheduleName.length());
            // Stored mode names are replaced by the current localized ones before the rows are
            // shown.
            refreshItemNames();
        } else {
            // first creation

            ScheduleItem item1 = new ScheduleItem();
            // Defaults for a new schedule: mode 1 at 8:30 (510 minutes) and mode 2 at 21:30 (1290
            // minutes), already in time order.
            item1.modeId = 1;
            item1.modeName = getString(R.string.battery_mode_working);
            item1.hour = 8;
            item1.minute = 30;

            ScheduleItem item3 = new ScheduleItem();
            item3.modeId = 2;
            item3.modeName = getString(R.string.battery_mode_home);
            item3.hour = 21;
            item3.minute = 30;

            scheduleItems.add(item1);
            scheduleItems.add(item3);
        }

        // placeholder entry at the end of the list
        ScheduleItem addItem = new ScheduleItem();
        // Only modeId is set; the negative id is what the conflict check and findInsertIndex use
        // to recognise and skip this row.
        addItem.modeId = -1;
        scheduleItems.add(addItem);

        RecyclerView recyclerView = findViewById(R.id.recycler_view_schedule_details);
        LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext());
        scheduleItemAdapter = new ScheduleDetailsAdapter(this, scheduleItems);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(scheduleItemAdapter);
        ViewCompat.setNestedScrollingEnabled(recyclerView, false);


        // setup saved power mode list
        recyclerView = findViewById(R.id.recycler_view_power_mode);
        layoutManager = new LinearLayoutManager(recyclerView.getContext());

        powerModeAdapter = new BatteryModeAdapter(this, powerModes);
        powerModeAdapter.setListener(new BatteryItemListener() {
            @Override
            public void onItemClicked(int position) {
                // Clicking the mode already marked selected does nothing; otherwise ids 1 to 3 get
                // their localized built-in names and any other id uses its stored name. This only
                // records the choice in modeId and modeName and does not change the selected flags
                // itself.
                PowerMode item = getPowerModes().get(position);
                if (item.selected) {
                    return;
                }
                String name;
                switch (item.id) {
                    case 1:
                        name = getString(R.string.battery_mode_working);
                        break;
                    case 2:
                        name = getString(R.string.battery_mode_home);
                        break;
                    case 3:
                        name = getString(R.string.battery_mode_sleep);
                        break;
                    default:
                        name = item.name;
                        break;
                }
                setModeSelection(item.id, name);
            }

            @Override
            public void onItemSwitched(int state) {
            }

            @Override
            public void onItemLongClicked(int state) {
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(powerModeAdapter);
    }

    /**
     * For each item, the first power mode with the same id supplies the name; items whose id
     * matches no mode, such as the placeholder, keep their stored name.
     */
    private void refreshItemNames() {
        for (ScheduleItem item : scheduleItems) {
            for (PowerMode power : powerModes) {
                if (item.modeId == power.id) {

                    switch (power.id) {
                        case 1:
                            item.modeName = getString(R.string.battery_mode_working);
                            break;
                        case 2:
                            item.modeName = getString(R.string.battery_mode_home);
                            break;
                        case 3:
                            item.modeName = getString(R.string.battery_mode_sleep);
                            break;
                        default:
                            item.modeName = power.name;
                            break;
                    }
                    break;
                }
            }
        }
    }

    // add an item
    private void addItem() {
        // A clash with an existing start time shows a warning and leaves the panel open.
        if (isTimeConflict()) {
            return;
        }

        fadeOutAddItemPanel();
        // The row is inserted 500 ms later, after the fade-out has had time to play; hour, minute
        // and mode are read when the runnable runs, not when done is pressed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                addScheduleItem();
            }
        }, 500);
    }

    private void addScheduleItem() {
        ScheduleItem item = new ScheduleItem();
        item.modeId = modeId;
        item.modeName = modeName;
        item.hour = hour;
        item.minute = minute;

        int position = findInsertIndex();
        scheduleItems.add(position, item);
        scheduleItemAdapter.notifyItemInserted(position);

        // refresh all rows
        for (int i = 0; i < scheduleItems.size(); i++) {
            // Every row is rebound after the insert, passing false as the payload, so each row is
            // refreshed and not only the new one.
            scheduleItemAdapter.notifyItemChanged(i, false);
        }
    }

    private boolean isTimeConflict() {
        // Times are compared as minutes since midnight, e.g. 21:30 gives 21 * 60 + 30 = 1290.
        int time = (hour * 60 + minute);
        int position = scheduleItems.indexOf(editingItem);
        for (ScheduleItem item : scheduleItems) {
            if (time != (item.hour * 60 + item.minute)) {
                continue;
            }
            // The placeholder is skipped whatever time it holds.
            if (item.modeId < 0) {
                continue;
            }
            // When adding, any equal time conflicts; when editing, an equal time conflicts only if
            // it belongs to a row at a different position from editingItem, both found by indexOf.
            if (!itemEditing || (position != scheduleItems.indexOf(item))) {
                showWarning(R.string.this_time_already_exists);
                return true;
            }
        }
        return false;
    }

    /**
     * In edit mode the schedule at editPosition may keep its own name, so renaming "Work" to
     * "work" on itself passes; in add mode any case-insensitive match fails.
     */
    private boolean isNameTaken() {
        if (editMode) {
            for (Schedule schedule : schedules) {
                if (scheduleName.equalsIgnoreCase(schedule.name)) {
                    // the schedule being edited may keep its own name
                    if (editPosition == schedules.indexOf(schedule)) {
                        continue;
                    }
                    return true;
                }
            }
        } else {
            for (Schedule schedule : schedules) {
                if (scheduleName.equalsIgnoreCase(schedule.name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Closing an open panel also ends item editing, so the next done press saves the schedule;
     * with no panel open it finishes the activity.
     */
    private void hideAddItemPanel() {
        if (addItemView.getVisibility() == View.VISIBLE) {
            fadeOutAddItemPanel();
            itemEditing = false;
        } else {
            finish();
        }
    }

    /**
     * Returns the index of the first real row whose time is at or after the new time, so the new
     * row goes before an equal time. If there is none, it returns size()-1, the placeholder's
     * index, so the new row lands just before it. Example: with rows 8:30, 21:30 and the
     * placeholder, a new time of 12:00 (720) gives index 1 and 22:00 (1320) gives 2.
     */
    private int findInsertIndex() {
        // new item position
        int position = scheduleItems.size() - 1;
        int newTime = (hour * 60 + minute);
        for (ScheduleItem schedule : scheduleItems) {
            int time = schedule.hour * 60 + schedule.minute;
            if (newTime <= time && schedule.modeId >= 0) {
                position = scheduleItems.indexOf(schedule);
                break;
            }
        }
        return position;
    }

    /**
     * Unlike addItem it clears itemEditing at once, before the delayed replacement runs; the
     * replacement still finds its row through editingItem.
     */
    private void updateItemFromPanel() {
        if (isTimeConflict()) {
            return;
        }

        fadeOutAddItemPanel();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateScheduleItem();
            }
        }, 500);

        itemEditing = false;
    }

    private void updateScheduleItem() {
        ScheduleItem item = new ScheduleItem();
        item.modeId = modeId;
        item.modeName = modeName;
        item.hour = hour;
        item.minute = minute;

        // The old row is removed before the insert point is searched, so its own time does not
        // decide where the new row goes.
        int position = scheduleItems.indexOf(editingItem);

        // remove old item
        scheduleItems.remove(position);

        // get insert position
        int newPosition = findInsertIndex();
        // If the row stays where it was, the adapter is told it changed; otherwise it is told the
        // row moved from the old to the new index. In both cases every row is then rebound.
        if (newPosition == position) {
            scheduleItems.add(position, item);
            scheduleItemAdapter.notifyItemChanged(position);
        } else {
            scheduleItems.add(newPosition, item);
            scheduleItemAdapter.notifyItemMoved(position, newPosition);
        }
        for (int i = 0; i < scheduleItems.size(); i++) {
            scheduleItemAdapter.notifyItemChanged(i, false);
        }
    }

    /**
     * Sets the panel visible before animating it up from the bottom; the listener clears the
     * animation when it ends.
     */
    private void showAddItemPanel() {
        // animate panel in
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.grow_from_bottom);
        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {

            }

            public void onAnimationRepeat(Animation animation) {

            }

            public void onAnimationEnd(Animation animation) {
                getAddItemView().clearAnimation();
            }
        });
        addItemView.setVisibility(View.VISIBLE);
        addItemView.startAnimation(animation);
    }

    /**
     * Visibility goes to GONE right away, so the done button and hideAddItemPanel see the panel as
     * closed before the fade ends.
     */
    private void fadeOutAddItemPanel() {
        // fade out panel
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {

            }

            public void onAnimationRepeat(Animation animation) {

            }

            public void onAnimationEnd(Animation animation) {
                getAddItemView().clearAnimation();
            }
        });
        addItemView.setVisibility(View.GONE);
        addItemView.startAnimation(animation);
    }

    /**
     * Picker callbacks only mirror the new value into the shared field that the panel's save paths
     * read.
     */
    private void onHourChanged(NumberPicker picker, int old, int newHour) {
        hour = newHour;
    }

    private void onMinuteChanged(NumberPicker picker, int old, int newMinute) {
        minute = newMinute;
    }

    private void hideAddItemKeyboard() {
        hideKeyboard(addItemView);
    }

    /**
     * When AppUtils reports that a permission prompt is due, the banner card is made INVISIBLE,
     * keeping its space in the layout, and no ad is requested.
     */
    private void loadBannerAd() {
        if (AppUtils.shouldShowPermissionPrompt(this)) {
            findViewById(R.id.card_banner_ad).setVisibility(View.INVISIBLE);
        } else {
            AdmobManager.getInstance().showDefaultBanner(this);
        }

    }

    /**
     * Long warning toast with a close action, in the app font and the warning colour; it uses
     * fontHelper, so setupTextViews must run first.
     */
    private void showWarning(int res) {
        ToastFactory.show(ToastFactory.with(this)
                .text(res).textTypeface(fontHelper.getTypeface())
                .actionLabel(R.string.close).actionLabelTypeface(fontHelper.getTypeface()).color(getResources().getColor(R.color.color_warning))
                .duration(ToastFactory.Duration.LENGTH_LONG));
    }

    /**
     * Looks up the views and attaches the shared click handler and picker listeners; the add panel
     * starts GONE, so done first acts on the whole schedule.
     */
    public void initViews() {
        scheduleNameInput = findViewById(R.id.edt_schedule_name);

        RelativeLayout view = findViewById(R.id.btn_back);
        view.setOnClickListener(onButtonClickListener);

        addItemView = findViewById(R.id.view_add_item);
        addItemView.setVisibility(View.GONE);

        FrameLayout cancelButton = findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(onButtonClickListener);

        FrameLayout doneButton = findViewById(R.id.btn_done);
        doneButton.setOnClickListener(onButtonClickListener);

        hourPicker = findViewById(R.id.hour_picker);
        minutePicker = findViewById(R.id.minute_picker);

        hourPicker.setOnValueChangedListener((picker, old, newHour) -> onHourChanged(picker, old, newHour));

        minutePicker.setOnValueChangedListener((picker, old, newMinute) -> onMinuteChanged(picker, old, newMinute));
    }

    /**
     * Prepares the panel for a new row: it resets the shared fields to mode 1 at 8:30, moves the
     * pickers to match and marks only mode 1 as selected and checked before showing the panel. It
     * does not touch itemEditing, which closing the panel clears.
     */
    public void resetPanel() {
        hideKeyboard(addItemView);

        modeId = 1;
        modeName = getString(R.string.battery_mode_working);
        hour = 8;
        minute = 30;

        hourPicker.setValue(hour);
        minutePicker.setValue(minute);


        for (PowerMode item : powerModes) {
            if (item.id == modeId) {
                item.selected = true;
                item.checked = true;
            } else {
                item.selected = false;
                item.checked = false;
            }
        }
        powerModeAdapter.notifyDataSetChanged();

        // show panel
        showAddItemPanel();
    }

    /**
     * Removes the row at the given index and then rebinds every remaining row; the index must be a
     * valid position in scheduleItems.
     */
    public void deleteItem(int position) {
        scheduleItems.remove(position);
        scheduleItemAdapter.notifyItemRemoved(position);

        // refresh all rows
        for (int i = 0; i < scheduleItems.size(); i++) {
            scheduleItemAdapter.notifyItemChanged(i, false);
        }
    }

    /**
     * Loads the row at the given index into the shared fields and pickers, remembers it in
     * editingItem and marks its mode in the power-mode list before opening the panel, so done
     * replaces this row.
     */
    public void editItem(int position) {
        hideKeyboard(addItemView);
        itemEditing = true;

        editingItem = scheduleItems.get(position);

        modeId = editingItem.modeId;
        modeName = editingItem.modeName;
        hour = editingItem.hour;
        minute = editingItem.minute;

        hourPicker.setValue(hour);
        minutePicker.setValue(minute);


        for (PowerMode item : powerModes) {
            if (item.id == modeId) {
                item.selected = true;
                item.checked = true;
            } else {
                item.selected = false;
                item.checked = false;
            }
        }
        powerModeAdapter.notifyDataSetChanged();

        // show panel
        showAddItemPanel();
    }

    /**
     * Records the panel's chosen mode; it does not touch the power-mode list flags.
     */
    public void setModeSelection(int selectedPowerMode, String modeName) {
        this.modeId = selectedPowerMode;
        this.modeName = modeName;
    }

    public void setupStatusBar() {
        AppUtils.setStatusBarColor(getWindow(), ContextCompat.getColor(getApplicationContext(), R.color.color_app_bg));
        getWindow().setNavigationBarColor(ContextCompat.getColor(getApplicationContext(), R.color.color_app_bg));
        setImmersiveMode(false);
        lockOrientationForScreenSize();
    }

    /**
     * Hides the soft keyboard for the window holding the given view; the call is skipped when the
     * input method service is unavailable.
     */
    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Back presses go through closePanel, so the first press closes an open panel and a press with
     * the panel hidden finishes the activity.
     */
    public void setupBackHandler() {
        getOnBackPressedDispatcher().addCallback(this,
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        closePanel();
                    }
                });
    }

    /**
     * Also sets the picker typefaces, so it needs the pickers that initViews looks up.
     */
    public void setupTextViews() {
        fontHelper = new FontManager(getApplicationContext());
        fontHelper.applyProductSansBold((TextView) findViewById(R.id.title_actionbar));
        fontHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_add_title));
        fontHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_schedule));
        fontHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_time_start));
        fontHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_power_mode));
        fontHelper.applyProductSansRegular((TextView) findViewById(R.id.edt_schedule_name));
        fontHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_start_time));
        fontHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_start_end));
        fontHelper.applyProductSansBold((TextView) findViewById(R.id.tv_cancel));
        fontHelper.applyProductSansBold((TextView) findViewById(R.id.tv_done));
        fontHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_time_space));
        hourPicker.setSelectedTypeface(fontHelper.getTypeface());
        minutePicker.setSelectedTypeface(fontHelper.getTypeface());
        hourPicker.setTypeface(fontHelper.getTypeface());
        minutePicker.setTypeface(fontHelper.getTypeface());
    }

    private void closePanel() {
        hideAddItemPanel();
    }

    private void saveFromPanel() {
        addItem();
    }

    private boolean isNameDuplicated() {
        return isNameTaken();
    }

    private RelativeLayout getAddItemView() {
        return addItemView;
    }

    private ArrayList<PowerMode> getPowerModes() {
        return powerModes;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: views come before fonts, and both come before setupLists and any warning.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_the_schedule);
        database = new BatteryDatabase(getApplicationContext());

        initViews();
        setupTextViews();
        setupStatusBar();
        setupLists();
        setupBackHandler();
        loadBannerAd();
        // The keyboard is hidden again 200 ms after creation, using the add panel's window token.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideAddItemKeyboard();
            }
        }, 200);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Asks the runtime for a garbage collection once the activity is destroyed; this is only a
        // hint to the VM.
        Runtime.getRuntime().gc();
    }

    @Override
    protected void onResume() {
        super.onResume();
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
