/*
 * Lets the user build a new power mode or edit an existing one, and saves it through
 * BatteryDatabase. onCreate binds the views, styles the screen, and, if the launching intent
 * carries an "EDIT_MODE" PowerMode, fills the form from it and switches to edit mode. It also
 * loads the saved modes for the duplicate-name check. Clicks go to one shared listener that
 * toggles switches, cycles the sound mode, or opens brightness and timeout dialogs. The
 * brightness, timeout and sound values are held in fields until Done copies them into newMode,
 * saves it, and returns a RESULT_MODE extra to the caller.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging.battery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.kyleduo.switchbutton.SwitchButton;
import com.rey.material.widget.RelativeLayout;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;

import toast.ToastFactory;

import app.util.AppDialogs;
import app.util.AppUtils;
import app.util.FontManager;

import app.bellafen.BatteryDatabase;

import java.util.ArrayList;
import java.util.Locale;

import ads.BaseAdActivity;

import ads2.AdmobManager;

import model.PowerMode;

public class ActivityCreatePowerMode extends BaseAdActivity {

    /**
     * Only filled in when Done is pressed; when editing, the saved record is targeted by
     * editMode.id rather than by any id on this object.
     */
    private final PowerMode newMode = new PowerMode();
    private AppDialogs dialogs;
    private SwitchButton wifiSwitch;
    private SwitchButton bluetoothSwitch;
    private SwitchButton syncSwitch;
    private SwitchButton hapticSwitch;
    private TextView brightnessText;
    private TextView timeoutText;
    private EditText nameInput;
    private BatteryDatabase modeManager;
    private FontManager fontHelper;

    /**
     * Raw list of PowerMode objects read once in onCreate; checkNameTaken casts each element back
     * to PowerMode.
     */
    private ArrayList modes;
    private int brightness = 50; // 1000 is auto mode
    private int timeoutSeconds = 30;
    /**
     * Position in the timeout choices, kept in step with timeoutSeconds: the default 2 matches 30
     * seconds, as in setTimeoutSeconds.
     */
    private int timeoutIndex = 2;

    /**
     * Sound state used by updateSoundButtons: 2 shows the ringer_normal label, 1 shows
     * ringer_vibrate, and any other value shows ringer_silent; the default 1 starts on vibrate.
     */
    private int soundMode = 1;

    private FrameLayout soundOnButton;
    private FrameLayout soundOffButton;
    private FrameLayout soundVibrateButton;
    private TextView soundText;

    private PowerMode editMode;
    private int editPosition;
    /**
     * Set only by loadEditMode when an EDIT_MODE extra is present; it changes the delete button,
     * the name check and how Done saves.
     */
    private boolean editing = false;

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Every click first closes the soft keyboard, so tapping any row dismisses typing in
            // the name field.
            hideKeyboard(view);
            switch (view.getId()) {
                case R.id.btn_back:
                    finish();
                    break;
                case R.id.btn_delete:
                    if (editing) {
                        // In edit mode the delete button opens a confirmation dialog for the list
                        // position; for a new mode the same button just closes the screen.
                        dialogs.showDeleteModeDialog(editPosition);
                    } else {
                        finish();
                    }
                    break;
                case R.id.btn_done:
                    // Save mode
                    String modeName = nameInput.getText().toString();

                    // Validation order: an empty name is rejected before the duplicate check runs,
                    // and nothing is saved or returned unless both checks pass.
                    if (modeName.isEmpty()) {
                        showToast(R.string.fill_in_mode_name);
                    } else if (checkNameTaken()) {
                        showToast(R.string.this_name_already_exists);
                    } else {
                        newMode.wifi = wifiSwitch.isChecked();
                        newMode.bluetooth = bluetoothSwitch.isChecked();
                        newMode.sync = syncSwitch.isChecked();
                        newMode.brightness = brightness;
                        newMode.screenTimeout = timeoutSeconds;
                        newMode.hapticFeedback = hapticSwitch.isChecked();
                        newMode.sound = soundMode;
                        newMode.name = nameInput.getText().toString();
                        Intent result = new Intent();
                        if (editing) {
                            // Editing overwrites the stored mode with editMode's id and reports
                            // RESULT_MODE 1 plus the list position, so the caller can update that
                            // one row.
                            modeManager.saveSaveMode(newMode, true, editMode.id);
                            result.putExtra("RESULT_MODE", 1);
                            result.putExtra("RESULT_ITEM_EDIT_POSITION", editPosition);
                        } else {
                            // A new mode is saved with the flag false and id 0, and the caller
                            // gets RESULT_MODE 2 without a position.
                            modeManager.saveSaveMode(newMode, false, 0);
                            result.putExtra("RESULT_MODE", 2);
                        }
                        setResult(Activity.RESULT_OK, result);
                        finish();
                    }
                    break;
                case R.id.fl_wifi:
                    // setCheckedNoEvent flips the switch without firing its change listener, so
                    // tapping anywhere on the row toggles the switch silently.
                    wifiSwitch.setCheckedNoEvent(!wifiSwitch.isChecked());
                    break;
                case R.id.fl_bluetooth:
                    bluetoothSwitch.setCheckedNoEvent(!bluetoothSwitch.isChecked());
                    break;
                case R.id.fl_sync:
                    syncSwitch.setCheckedNoEvent(!syncSwitch.isChecked());
                    break;
                case R.id.fl_brightness:
                    dialogs.showBrightnessDialog(brightness);
                    break;
                case R.id.fl_screen_time_out:
                    dialogs.showTimeoutPicker(timeoutIndex);
                    break;
                case R.id.fl_haptic:
                    hapticSwitch.setCheckedNoEvent(!hapticSwitch.isChecked());
                    break;
                case R.id.fl_sound:
                    // Tapping the sound row cycles vibrate (1) to normal (2) to silent (0) and
                    // back to vibrate; an unexpected value also resets to 1.
                    switch (soundMode) {
                        case 1:
                            soundMode = 2;
                            break;
                        case 2:
                            soundMode = 0;
                            break;
                        default:
                            soundMode = 1;
                            break;
                    }
                    updateSoundButtons();
                    break;
                case R.id.btn_sound_on:
                    soundMode = 2;
                    updateSoundButtons();
                    break;
                case R.id.btn_sound_vibrate:
                    soundMode = 1;
                    updateSoundButtons();
                    break;
                case R.id.btn_sound_off:
                    soundMode = 0;
                    updateSoundButtons();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order below matters: bindViews must run before loadEditMode, which writes into the
        // bound switches, name field and text views.
        setContentView(R.layout.activity_create_new_power_mode);

        modeManager = new BatteryDatabase(this);
        fontHelper = new FontManager(getApplicationContext());
        dialogs = new AppDialogs(this, fontHelper);

        bindViews();
        applyFonts();
        applyThemeColors();
        loadEditMode();
        setupAd();

        // The saved modes are read after loadEditMode, but they are only used by checkNameTaken on
        // a Done click, so the order has no effect on the form.
        modes = modeManager.getSaveModes();

        // After 100 ms the keyboard is hidden, which undoes the soft input that can appear when
        // the name field takes focus as the screen opens.
        new Handler().postDelayed(() -> {
            hideNameKeyboard();
        },100);
    }

    /**
     * Without extras, or without an EDIT_MODE entry, the form keeps the defaults set in the fields
     * and in bindViews.
     */
    private void loadEditMode() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            editMode = (PowerMode) bundle.getSerializable("EDIT_MODE");
            if (editMode != null) {
                editing = true;
                TextView deleteText = (TextView) findViewById(R.id.tv_delete);
                deleteText.setText(R.string.delete);

                TextView title = (TextView) findViewById(R.id.title_actionbar);
                title.setText(R.string.edit_profiles);

                // Missing from the bundle, this reads as 0, which is also the position used for
                // the delete dialog and the name check.
                editPosition = bundle.getInt("EDIT_POWER_MODE_POSITION");

                nameInput.setText(editMode.name);
                // Puts the cursor after the last character of the loaded name.
                nameInput.setSelection(editMode.name.length());
                wifiSwitch.setCheckedNoEvent(editMode.wifi);
                bluetoothSwitch.setCheckedNoEvent(editMode.bluetooth);
                syncSwitch.setCheckedNoEvent(editMode.sync);
                setBrightnessValue(editMode.brightness);
                // Goes through setTimeoutSeconds so that timeoutIndex is derived from the stored
                // seconds and the picker opens on the matching entry.
                setTimeoutSeconds(editMode.screenTimeout);
                hapticSwitch.setCheckedNoEvent(editMode.hapticFeedback);
                soundMode = editMode.sound;
                updateSoundButtons();
            }
        }
    }

    /**
     * Compares names ignoring case, so "Night" matches an existing "night". In edit mode, the
     * entry at editPosition in the list is skipped by comparing ids, which lets a mode be saved
     * again under its own name.
     */
    private boolean checkNameTaken() {
        String name = nameInput.getText().toString();
        for (Object temp : modes) {
            PowerMode mode = (PowerMode) temp;
            //In edit mode the edited power mode itself does not count
            if (mode.name.equalsIgnoreCase(name)
                    && (!editing || mode.id != ((PowerMode) modes.get(editPosition)).id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the bold typeface on the headings, buttons and value labels, and the regular typeface
     * on the name field and row labels.
     */
    private void applyFonts() {
        fontHelper.applyProductSansBold((TextView) findViewById(R.id.title_actionbar)); // Actionbar
        fontHelper.applyProductSansBold((TextView) findViewById(R.id.tv_add_mode));
        fontHelper.applyProductSansBold((TextView) findViewById(R.id.tv_delete));
        fontHelper.applyProductSansBold((TextView) findViewById(R.id.tv_done));

        fontHelper.applyProductSansBold((TextView) findViewById(R.id.mode_brightness));
        fontHelper.applyProductSansBold((TextView) findViewById(R.id.mode_screen_timeout));

        fontHelper.applyProductSansRegular((TextView) findViewById(R.id.edt_power_mode_name));

        fontHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_wifi));
        fontHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_bluetooth));
        fontHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_sync));

        fontHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_brightness));
        fontHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_screen_timeout));
        fontHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_feedback));
        fontHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_sound));
    }

    /**
     * Looks up the layout's buttons and rows, sends every click to clickListener, and keeps
     * references to the views whose state is read or updated later.
     */
    private void bindViews() {
        //Buttons
        FrameLayout backButton = findViewById(R.id.btn_back);
        FrameLayout doneButton = findViewById(R.id.btn_done);
        FrameLayout deleteButton = findViewById(R.id.btn_delete);
        RelativeLayout wifiButton = findViewById(R.id.fl_wifi);
        RelativeLayout bluetoothButton = findViewById(R.id.fl_bluetooth);
        RelativeLayout syncButton = findViewById(R.id.fl_sync);
        RelativeLayout brightnessButton = findViewById(R.id.fl_brightness);
        RelativeLayout timeoutButton = findViewById(R.id.fl_screen_time_out);
        RelativeLayout hapticButton = findViewById(R.id.fl_haptic);
        RelativeLayout soundButton = findViewById(R.id.fl_sound);
        soundOnButton = findViewById(R.id.btn_sound_on);
        soundOffButton = findViewById(R.id.btn_sound_off);
        soundVibrateButton = findViewById(R.id.btn_sound_vibrate);
        soundText = findViewById(R.id.tv_sound);

        backButton.setOnClickListener(clickListener);
        doneButton.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);
        wifiButton.setOnClickListener(clickListener);
        bluetoothButton.setOnClickListener(clickListener);
        syncButton.setOnClickListener(clickListener);
        brightnessButton.setOnClickListener(clickListener);
        timeoutButton.setOnClickListener(clickListener);
        hapticButton.setOnClickListener(clickListener);
        soundButton.setOnClickListener(clickListener);
        soundOnButton.setOnClickListener(clickListener);
        soundOffButton.setOnClickListener(clickListener);
        soundVibrateButton.setOnClickListener(clickListener);

        //switches
        wifiSwitch = findViewById(R.id.switch_enable_wifi);
        bluetoothSwitch = findViewById(R.id.switch_enable_bluetooth);
        syncSwitch = findViewById(R.id.switch_enable_sync);
        hapticSwitch = findViewById(R.id.switch_enable_feedback);
        // New modes start with Wi-Fi on; loadEditMode overrides this when editing.
        wifiSwitch.setCheckedNoEvent(true);

        //Name input
        nameInput = findViewById(R.id.edt_power_mode_name);

        //Brightness and timeout text
        brightnessText = findViewById(R.id.mode_brightness);
        timeoutText = findViewById(R.id.mode_screen_timeout);
    }

    private void hideNameKeyboard() {
        hideKeyboard(nameInput);
    }

    /**
     * Public and used for any view, because hideSoftInputFromWindow only needs a window token, so
     * any view attached to the window works. The null check skips the call if the service lookup
     * returns nothing.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        if(inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void setupAd() {
        // When the permission prompt applies, the banner card is made INVISIBLE rather than GONE,
        // so it keeps its space in the layout, and no banner is requested.
        if (AppUtils.shouldShowPermissionPrompt(this)) {
            findViewById(R.id.card_banner_ad).setVisibility(View.INVISIBLE);
            return;
        }

        AdmobManager.getInstance().showDefaultBanner(this);
    }

    /**
     * Updates the sound label and marks exactly one of the three buttons with the enabled
     * background, resetting the other two. requestLayout is called after each background change.
     */
    private void updateSoundButtons() {
        switch (soundMode) {
            case 1:
                soundText.setText(R.string.battery_optimizer_profile_category_screen_ringer_vibrate);
                soundVibrateButton.setBackgroundResource(R.drawable.bg_button_state_enable);
                soundVibrateButton.requestLayout();
                soundOnButton.setBackgroundResource(R.drawable.bg_button_state);
                soundOnButton.requestLayout();
                soundOffButton.setBackgroundResource(R.drawable.bg_button_state);
                soundOffButton.requestLayout();
                break;
            case 2:
                soundText.setText(R.string.battery_optimizer_profile_category_screen_ringer_normal);
                soundOnButton.setBackgroundResource(R.drawable.bg_button_state_enable);
                soundOnButton.requestLayout();
                soundVibrateButton.setBackgroundResource(R.drawable.bg_button_state);
                soundVibrateButton.requestLayout();
                soundOffButton.setBackgroundResource(R.drawable.bg_button_state);
                soundOffButton.requestLayout();
                break;
            default:
                soundText.setText(R.string.battery_optimizer_profile_category_screen_ringer_silent);
                soundOffButton.setBackgroundResource(R.drawable.bg_button_state_enable);
                soundOffButton.requestLayout();
                soundOnButton.setBackgroundResource(R.drawable.bg_button_state);
                soundOnButton.requestLayout();
                soundVibrateButton.setBackgroundResource(R.drawable.bg_button_state);
                soundVibrateButton.requestLayout();
                break;
        }
    }

    /**
     * Colours the status and navigation bars with the app background, turns immersive mode off and
     * locks the orientation through inherited helpers.
     */
    private void applyThemeColors() {
        AppUtils.applyStatusBarColor(getWindow(), ContextCompat.getColor(getApplicationContext(), R.color.color_app_bg));
        getWindow().setNavigationBarColor(ContextCompat.getColor(getApplicationContext(), R.color.color_app_bg));
        setImmersiveMode(false);
        lockOrientationForScreenSize();
    }

    /**
     * Builds a long-duration warning-coloured toast with a close action label, using the app
     * typeface for both the text and the action.
     */
    private void showToast(int messageRes) {
        ToastFactory.show(ToastFactory.with(this)
                .text(messageRes)
                .textTypeface(fontHelper.getTypeface())
                .actionLabel(R.string.close)
                .actionLabelTypeface(fontHelper.getTypeface())
                .color(getResources().getColor(R.color.color_warning))
                .duration(ToastFactory.Duration.LENGTH_LONG));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the database once and clears the reference; the null check keeps a repeated call
        // from closing it twice.
        if (modeManager != null) {
            modeManager.closeDatabase();
            modeManager = null;
        }
        Runtime.getRuntime().gc();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The value 1000 is shown as the auto label; any other value is shown as a percentage, so 75
     * becomes "75%", with digits formatted for the default locale.
     */
    public void setBrightnessValue(int value) {
        brightness = value;
        if (brightness == 1000) {
            brightnessText.setText(R.string.auto);
        } else {
            brightnessText.setText(String.format(Locale.getDefault(), "%d%%", brightness));
        }
    }

    /**
     * Not called within this class. It takes an index of the kind passed to showTimeoutPicker and
     * sets both the seconds and the label, for example index 4 gives 120 seconds. Index 1 and any
     * index outside 2 to 7 fall to the default of 15 seconds.
     */
    public void setTimeoutIndex(int index) {
        timeoutIndex = index;
        switch (index) {
            default:
                timeoutSeconds = 15;
                timeoutText.setText(R.string.timeout_15s);
                break;
            case 2:
                timeoutSeconds = 30;
                timeoutText.setText(R.string.timeout_30s);
                break;
            case 3:
                timeoutSeconds = 60;
                timeoutText.setText(R.string.timeout_1m);
                break;
            case 4:
                timeoutSeconds = 120;
                timeoutText.setText(R.string.timeout_2m);
                break;
            case 5:
                timeoutSeconds = 300;
                timeoutText.setText(R.string.timeout_5m);
                break;
            case 6:
                timeoutSeconds = 600;
                timeoutText.setText(R.string.timeout_10m);
                break;
            case 7:
                timeoutSeconds = 1800;
                timeoutText.setText(R.string.timeout_30m);
                break;
        }
    }

    /**
     * The reverse of setTimeoutIndex: a stored number of seconds selects the index and label, so
     * 300 gives index 5 with the 5-minute label. Values that are not in the list, such as 45, show
     * index 1 and the 15-second label.
     */
    public void setTimeoutSeconds(int seconds) {
        timeoutSeconds = seconds;
        switch (seconds) {
            case 15:
                timeoutIndex = 1;
                timeoutText.setText(R.string.timeout_15s);
                break;
            case 30:
                timeoutIndex = 2;
                timeoutText.setText(R.string.timeout_30s);
                break;
            case 60:
                timeoutIndex = 3;
                timeoutText.setText(R.string.timeout_1m);
                break;
            case 120:
                timeoutIndex = 4;
                timeoutText.setText(R.string.timeout_2m);
                break;
            case 300:
                timeoutIndex = 5;
                timeoutText.setText(R.string.timeout_5m);
                break;
            case 600:
                timeoutIndex = 6;
                timeoutText.setText(R.string.timeout_10m);
                break;
            case 1800:
                timeoutIndex = 7;
                timeoutText.setText(R.string.timeout_30m);
                break;
            default:
                timeoutIndex = 1;
                timeoutText.setText(R.string.timeout_15s);
                break;
        }
    }
}
