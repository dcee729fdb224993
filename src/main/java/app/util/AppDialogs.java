/*
 * Builds bottom-anchored dialogs for a host Activity and sends each button press back to that host
 * by checking its concrete class. The dialogs cover update prompts, permission requests,
 * confirmations and value pickers. Every show method follows the same sequence: create an
 * ActivityDialog in the shared dialog field, inflate a layout, pin the window to the bottom with a
 * transparent background and the slide animation, apply fonts through FontManager, then wire
 * buttons to private handlers. The handlers read the dialog field and the picker fields
 * (brightness, powerMode, timeout, store) that the show method set. Permission handlers open at
 * most one settings screen or request per click, in a fixed order, and then call
 * AppUtils.setHideFullDialog(false), usually after a short delay.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.listener.ArrayListCallback;

import com.ads.control.customview.ActivityDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.safedk.android.utils.Logger;
import com.shawnlin.numberpicker.NumberPicker;

import app.bellafen.BatteryDatabase;

import java.util.ArrayList;
import java.util.Locale;

import adapter.BatteryItemListener;
import adapter.BatteryModeAdapter;

import model.PowerMode;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;
import mirilio.phonecleaner.batterydoctor.fastcharging.activity.ActivityCPUMonitor;
import mirilio.phonecleaner.batterydoctor.fastcharging.activity.ActivityDeviceInformation;
import mirilio.phonecleaner.batterydoctor.fastcharging.activity.ActivityRunningApps;
import mirilio.phonecleaner.batterydoctor.fastcharging.activity.ActivitySetting;
import mirilio.phonecleaner.batterydoctor.fastcharging.appslock.ActivityAppsLockHome;
import mirilio.phonecleaner.batterydoctor.fastcharging.appslock.ActivityRequestPermission;
import mirilio.phonecleaner.batterydoctor.fastcharging.appsmanager.ActivityApkManager;
import mirilio.phonecleaner.batterydoctor.fastcharging.appsmanager.AppsManagerActivity;
import mirilio.phonecleaner.batterydoctor.fastcharging.appusage.ActivityAppsUsageManager;
import mirilio.phonecleaner.batterydoctor.fastcharging.battery.ActivityAdaptiveSchedule;
import mirilio.phonecleaner.batterydoctor.fastcharging.battery.ActivityBatteryMonitor;
import mirilio.phonecleaner.batterydoctor.fastcharging.battery.ActivityCreatePowerMode;
import mirilio.phonecleaner.batterydoctor.fastcharging.battery.ActivityPowerMode;
import mirilio.phonecleaner.batterydoctor.fastcharging.battery.ActivitySmartCharging;
import mirilio.phonecleaner.batterydoctor.fastcharging.batteryalarm.AlarmSettingActivity;
import mirilio.phonecleaner.batterydoctor.fastcharging.clean.ActivityAdvancedCleaning;
import mirilio.phonecleaner.batterydoctor.fastcharging.filemanage.ActivityFileManage;
import mirilio.phonecleaner.batterydoctor.fastcharging.photocleaner.duplicate.DuplicatePhotoActivity;
import mirilio.phonecleaner.batterydoctor.fastcharging.photocleaner.resizer.ImageResizerActivity;
import mirilio.phonecleaner.batterydoctor.fastcharging.photocleaner.screenshot.ScreenshotCleanActivity;
import mirilio.phonecleaner.batterydoctor.fastcharging.view.RoundImageView;
import mirilio.phonecleaner.batterydoctor.fastcharging.view.indicatorseekbar.IndicatorSeekBar;
import mirilio.phonecleaner.batterydoctor.fastcharging.view.indicatorseekbar.OnSeekChangeListener;
import mirilio.phonecleaner.batterydoctor.fastcharging.view.indicatorseekbar.SeekProgress;

public class AppDialogs {
    /**
     * Host that every dialog is built on. Its concrete class chooses texts and callbacks; handlers
     * cast it to a specific Activity type only after an instanceof check.
     */
    private final Activity activity;
    /**
     * Sets the bold or regular typeface on views found by id, and supplies the typeface given to
     * the seek bar and the number picker.
     */
    private final FontManager fontManager;
    /**
     * Dialog most recently created by any show method. Every handler dismisses the dialog held
     * here, which is the last one created, not necessarily the one whose button was pressed.
     */
    private ActivityDialog dialog;
    /**
     * The seek bar, icon and label of the brightness dialog. They stay null until
     * showBrightnessDialog assigns them, and the handlers that use them only run from that dialog.
     */
    private IndicatorSeekBar brightnessBar;
    private ImageView autoIcon;
    private TextView autoLabel;
    /**
     * Current brightness choice. The value 1000 is what onAutoClick sets when the auto control is
     * highlighted in green; any other value is seek bar progress. onBrightnessOk passes it to the
     * host unchanged.
     */
    private int brightness;

    /**
     * Assigned by showPowerModePicker and showOverlayPermission. onPowerModeOk writes the chosen
     * mode through it after the show method has returned.
     */
    private BatteryDatabase store;
    /**
     * Id of the mode that OK will save. It starts at the stored value and is replaced on each list
     * tap.
     */
    private int powerMode = 0;
    /**
     * Picker value from 1 to 7. showTimeoutPicker sets it and each wheel change replaces it.
     */
    private int timeout = 0;

    /**
     * The three views of the update dialog that adjustContentLayout rearranges. They stay null
     * until showNewVersionUpdate stores them.
     */
    private LinearLayout contentLayout;
    private View previewView;
    private View detailsView;
    /**
     * Read only by showStoragePermission, and only for ActivityDeviceInformation and
     * ActivityFileManage. True gives a single usage-access row; false gives usage and storage rows
     * with storage-specific descriptions.
     */
    private boolean manageFlag = false;

    /**
     * No dialog exists yet, so dismissDialog called before any show method does nothing.
     */
    public AppDialogs(Activity activity, FontManager fontManager) {
        this.activity = activity;
        this.fontManager = fontManager;
    }

    /**
     * Takes effect at the next showStoragePermission call; a sheet that is already showing keeps
     * its texts.
     */
    public void setManageFlag(boolean flag) {
        this.manageFlag = flag;
    }

    /**
     * Places the update dialog's preview beside the details in landscape and above them in
     * portrait. It returns at once until showNewVersionUpdate has stored all three views. Because
     * it is public, it can be run again later to relayout the same dialog for the current
     * orientation.
     */
    public void adjustContentLayout() {
        if (contentLayout == null || previewView == null || detailsView == null) return;

        // The casts assume each view sits in a LinearLayout. Any exception, a failed cast
        // included, leaves the views exactly as they were inflated.
        try {
            int orientation = activity.getResources().getConfiguration().orientation;
            boolean isLandscape = (orientation == Configuration.ORIENTATION_LANDSCAPE);

            // Read once per call, so the preview width follows a rotation only when this method
            // runs again.
            int screenWidth = AppUtils.getScreenWidth(activity);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            // Landscape puts the two children in a row; portrait stacks them.
            if (isLandscape) {
                contentLayout.setOrientation(LinearLayout.HORIZONTAL);
            } else {
                contentLayout.setOrientation(LinearLayout.VERTICAL);
            }

            contentLayout.setLayoutParams(layoutParams);

            LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams) previewView.getLayoutParams();
            LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams) detailsView.getLayoutParams();
            textParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            textParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            // Landscape gives the preview four ninths of the screen width. Multiplying first means
            // integer division truncates only once: 1080 gives 4*1080/9 = 480, and 1000 gives
            // 4000/9 = 444. The card margin goes at the preview's end, between it and the details.
            if (isLandscape) {
                iconParams.width = (4 * screenWidth / 9);
                iconParams.setMarginEnd(activity.getResources().getDimensionPixelSize(R.dimen.card_view_margin_top));
                iconParams.bottomMargin = 0;
            } else {
                iconParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                iconParams.setMarginEnd(0);
                iconParams.bottomMargin = activity.getResources().getDimensionPixelSize(R.dimen.card_view_margin_top);
            }

            // Height wraps in both orientations. The params are set again after editing so the
            // changes take effect in the next layout pass.
            iconParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            previewView.setLayoutParams(iconParams);
            detailsView.setLayoutParams(textParams);
        } catch (Exception ignored) {
        }
    }

    /**
     * Bottom sheet offering to remove packageName. Late only closes it; uninstall closes it and
     * starts the system uninstall flow through onUninstallClick.
     */
    public void showUninstallOldVersion(final String packageName) {
        dialog = new ActivityDialog(activity);
        // The window feature is requested before setContentView, the order Android needs for
        // window features; each show method keeps it.
        dialog.requestWindowFeature(1);
        // If there is no window, or below no inflater, the method returns without showing
        // anything. The dialog field still holds the new, never-shown dialog, so dismissDialog
        // targets that one.
        if (dialog.getWindow() == null) {
            return;
        }
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return;
        }
        View mContentView = inflater.inflate(R.layout.dialog_uninstall_old_version, null, false);
        // Tapping outside closes this sheet. The update and permission sheets turn this off so
        // that only their buttons or back can close them.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(mContentView);
        dialog.getWindow().setLayout(-1, -2);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        fontManager.applyProductSansBold(mContentView.findViewById(R.id.tv_title));
        fontManager.applyProductSansRegular(mContentView.findViewById(R.id.tv_content_dialog));
        fontManager.applyProductSansBold(mContentView.findViewById(R.id.tv_late));
        fontManager.applyProductSansBold(mContentView.findViewById(R.id.tv_uninstall));

        View lateBtn = mContentView.findViewById(R.id.btn_late);
        View uninstallBtn = mContentView.findViewById(R.id.btn_uninstall);
        lateBtn.setOnClickListener(v -> onUninstallLateClick(v));
        uninstallBtn.setOnClickListener(v -> onUninstallClick(packageName, v));
        dialog.show();
    }

    /**
     * Shows a what's-new sheet. changelog holds up to four lines separated by "@"; a non-null
     * thumbnailUri is loaded into the image with Glide and center-cropped. With finishOnClose set,
     * closing the sheet through Late, back or dismissal also finishes the host, while Update
     * leaves the sheet open.
     */
    public void showNewVersionUpdate(final String packageName, String changelog, Uri thumbnailUri, final boolean finishOnClose) {
        dialog = new ActivityDialog(this.activity);
        dialog.requestWindowFeature(1);
        if (dialog.getWindow() == null) {
            return;
        }
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return;
        }
        View mContentView = inflater.inflate(R.layout.dialog_new_version_update, null, false);
        // Outside taps are ignored here, so the sheet closes only through its buttons or the back
        // key.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(mContentView);
        dialog.getWindow().setLayout(-1, -2);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);

        // Stored in fields so that adjustContentLayout, called right away and callable later, can
        // switch between row and column layout.
        contentLayout = mContentView.findViewById(R.id.view_content_dialog);
        previewView = mContentView.findViewById(R.id.view_preview_media);
        detailsView = mContentView.findViewById(R.id.view_content_details);
        adjustContentLayout();

        // split treats the delimiter as a regular expression, and "@" has no special meaning
        // there. For "Faster scan@New theme", views 1 and 2 get text and become visible, and views
        // 3 and 4 keep the visibility they were inflated with. split drops trailing empty pieces,
        // but an empty middle piece, as in "A@@B", still uses up a view.
        final String delim = "@";
        int i = 0;
        int[] lineIds = {R.id.content_what_new_dialog_1, R.id.content_what_new_dialog_2,
                R.id.content_what_new_dialog_3, R.id.content_what_new_dialog_4};
        // each changelog line goes to the next text view id in the list
        for (String s : changelog.split(delim)) {
            if (i >= lineIds.length) break;
            ((TextView) mContentView.findViewById(lineIds[i])).setText(s);
            // Each piece goes into the view at its index in lineIds. Pieces beyond the number of
            // those views are not shown.
            mContentView.findViewById(lineIds[i]).setVisibility(View.VISIBLE);
            i++;
        }
        // Fonts are applied to all four line views, whether or not they received text.
        fontManager.applyProductSansBold(mContentView.findViewById(R.id.title_what_new_dialog));
        fontManager.applyProductSansRegular(mContentView.findViewById(R.id.content_what_new_dialog_1));
        fontManager.applyProductSansRegular(mContentView.findViewById(R.id.content_what_new_dialog_2));
        fontManager.applyProductSansRegular(mContentView.findViewById(R.id.content_what_new_dialog_3));
        fontManager.applyProductSansRegular(mContentView.findViewById(R.id.content_what_new_dialog_4));
        fontManager.applyProductSansBold(mContentView.findViewById(R.id.tv_late));
        fontManager.applyProductSansBold(mContentView.findViewById(R.id.tv_update));
        RoundImageView roundImageView = mContentView.findViewById(R.id.content_what_new_img);
        // Without a thumbnail the image is set to GONE rather than INVISIBLE, so it takes no space
        // in the sheet.
        if (thumbnailUri != null) {
            ((RequestBuilder) Glide.with(activity).load(thumbnailUri).centerCrop()).into(roundImageView);
            roundImageView.setVisibility(View.VISIBLE);
        } else {
            roundImageView.setVisibility(View.GONE);
        }
        View lateBtn = mContentView.findViewById(R.id.btn_late);
        View updateBtn = mContentView.findViewById(R.id.btn_update);
        // Late always dismisses the sheet. With finishOnClose it also finishes the host right
        // after.
        lateBtn.setOnClickListener(v -> onLateClick(finishOnClose, v));
        updateBtn.setOnClickListener(v -> onUpdateClick(packageName, finishOnClose, v));
        // With finishOnClose these listeners finish the host on dismissal and on cancel, so a back
        // press also closes the activity.
        dialog.setOnDismissListener(dialog -> onUpdateDismiss(finishOnClose, dialog));
        dialog.setOnCancelListener(dialog -> onUpdateCancel(finishOnClose, dialog));
        dialog.show();
    }

    /**
     * Informational sheet with a single OK button, which only dismisses.
     */
    public void showAntiTheftHelp() {
        dialog = new ActivityDialog(this.activity);
        dialog.requestWindowFeature(1);
        if (dialog.getWindow() == null) {
            return;
        }
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return;
        }
        View mContentView = inflater.inflate(R.layout.dialog_anti_theft_help, null, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(mContentView);
        dialog.getWindow().setLayout(-1, -2);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        View okBtn = mContentView.findViewById(R.id.btn_ok);
        View findViewById = mContentView.findViewById(R.id.tv_title);
        findViewById.setSelected(true);
        fontManager.applyProductSansBold(mContentView.findViewById(R.id.tv_title));
        fontManager.applyProductSansRegular(mContentView.findViewById(R.id.tv_content));
        fontManager.applyProductSansBold(mContentView.findViewById(R.id.tv_ok));

        okBtn.setOnClickListener(v -> onCancelClick(v));
        dialog.show();
    }

    /**
     * One layout serves two notices: isSmartCharging picks the smart-charging title and tips,
     * otherwise the charging-history ones. OK dismisses and, in ActivitySetting, continues to
     * handleRateFlow. Back or an outside tap cancels the dialog and reaches the same call through
     * onFeatureDismiss.
     */
    public void showFeatureNotice(boolean isSmartCharging) {
        dialog = new ActivityDialog(this.activity);
        dialog.requestWindowFeature(1);
        if (dialog.getWindow() == null) {
            return;
        }

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mContentView = inflater.inflate(R.layout.dialog_feature_notice, null, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(mContentView);
        dialog.getWindow().setLayout(-1, -2);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);

        TextView titleTv = mContentView.findViewById(R.id.tv_title_feature);
        TextView tipTv = mContentView.findViewById(R.id.tv_feature_tip_1);
        TextView tipTv2 = mContentView.findViewById(R.id.tv_feature_tip_2);

        fontManager.applyProductSansBold(titleTv);
        fontManager.applyProductSansBold(mContentView.findViewById(R.id.tv_ok));
        fontManager.applyProductSansRegular(tipTv);
        fontManager.applyProductSansRegular(tipTv2);

        // Both texts are set from string resources, so the layout's own strings never show for
        // this dialog.
        if (isSmartCharging) {
            titleTv.setText(R.string.smart_charging);
            tipTv.setText(R.string.smart_charging_tip_1);
            tipTv2.setText(R.string.smart_charging_tip_2);
        } else {
            titleTv.setText(R.string.charge_history);
            tipTv.setText(R.string.charging_history_tip_1);
            tipTv2.setText(R.string.charging_history_tip_2);
        }

        FrameLayout positiveBtn = mContentView.findViewById(R.id.btn_ok);
        positiveBtn.setOnClickListener(v -> onFeatureOk(v));
        // Only the cancel path is listened for. The OK button calls the rate flow itself, so a
        // dismiss listener is not needed for it.
        dialog.setOnCancelListener(dialog -> onFeatureDismiss(dialog));
        dialog.show();
    }

    /**
     * Two-step permission sheet: step 1 is notification policy access, step 2 is write-settings
     * access. A granted step shows the verified icon. Grant opens the first missing step through
     * onWriteSettingsClick. Cancel and back both run the host-specific reset.
     */
    public void showWriteSettingsPermission(final boolean hasNotificationPermission, boolean hasWritePermission) {
        dialog = new ActivityDialog(activity);
        dialog.requestWindowFeature(1);
        if (dialog.getWindow() == null) {
            return;
        }
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return;
        }
        View mContentView = inflater.inflate(R.layout.dialog_request_permission_app, null, false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(mContentView);
        dialog.getWindow().setLayout(-1, -2);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);

        fontManager.applyProductSansBold(mContentView.findViewById(R.id.tv_title));
        fontManager.applyProductSansRegular(mContentView.findViewById(R.id.tv_permission_1));
        fontManager.applyProductSansRegular(mContentView.findViewById(R.id.tv_permission_des_1));
        fontManager.applyProductSansRegular(mContentView.findViewById(R.id.tv_permission_2));
        fontManager.applyProductSansRegular(mContentView.findViewById(R.id.tv_permission_des_2));
        fontManager.applyProductSansBold(mContentView.findViewById(R.id.tv_grant_now));
        fontManager.applyProductSansBold(mContentView.findViewById(R.id.tv_cancel));

        ImageView permission1Ic = mContentView.findViewById(R.id.img_counter_1);
        ImageView permission2Ic = mContentView.findViewById(R.id.img_counter_2);

        // Icon trace: with only notification granted, step 1 is verified and step 2 numbered. With
        // only write settings granted, step 1 is numbered and step 2 verified. With both true, the
        // second block runs last and gives the same icons as write-only. With neither, the
        // layout's own icons stay.
        if (hasNotificationPermission) {
            permission1Ic.setImageResource(R.drawable.ic_verified);
            permission2Ic.setImageResource(R.drawable.ic_counter_2);
        }
        if (hasWritePermission) {
            permission1Ic.setImageResource(R.drawable.ic_counter_1);
            permission2Ic.setImageResource(R.drawable.ic_verified);
        }

        View grantBtn = mContentView.findViewById(R.id.btn_grant_now);
        View cancelBtn = mContentView.findViewById(R.id.btn_cancel);

        // Both flags are captured when the sheet is shown. The grant handler uses these values,
        // except that the notification branch checks policy access again through
        // NotificationManager.
        grantBtn.setOnClickListener(v -> onWriteSettingsClick(hasNotificationPermission, hasWritePermission, v));
        cancelBtn.setOnClickListener(v -> onSmartChargingCancel(v));
        dialog.setOnCancelListener(dialog -> onSmartChargingDismiss(dialog));
        dialog.show();
    }

    /**
     * level is either a seek bar percentage or 1000 for auto. The seek bar, the auto button and OK
     * all share the brightness field, so the value OK sends is whatever the last interaction left
     * there.
     */
    public void showBrightnessDialog(int level) {
        dialog = new ActivityDialog(this.activity);
        dialog.requestWindowFeature(1);
        if (dialog.getWindow() == null) {
            return;
        }
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return;
        }
        View mContentView = inflater.inflate(R.layout.dialog_pick_brightness_level, null, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(mContentView);
        dialog.getWindow().setLayout(-1, -2);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);

        fontManager.applyProductSansBold(mContentView.findViewById(R.id.tv_title));
        fontManager.applyProductSansBold(mContentView.findViewById(R.id.tv_cancel));
        fontManager.applyProductSansBold(mContentView.findViewById(R.id.tv_ok));
        fontManager.applyProductSansRegular(mContentView.findViewById(R.id.tv_auto_brightness));

        autoIcon = mContentView.findViewById(R.id.icon_auto);
        autoLabel = mContentView.findViewById(R.id.tv_auto_brightness);

        // Set before the listeners are wired, so the first seek event sees the initial state.
        this.brightness = level;
        this.brightnessBar = mContentView.findViewById(R.id.seek_bar_brightness);
        this.brightnessBar.setIndicatorTextFormat("${PROGRESS}%");
        this.brightnessBar.setTypeface(fontManager.getTypeface());

        // In auto state the bar shows 50 while brightness stays 1000. Pressing OK without touching
        // the bar therefore still returns 1000, not 50.
        if (this.brightness == 1000) {
            autoIcon.setColorFilter(activity.getResources().getColor(R.color.color_green));
            autoLabel.setTextColor(activity.getResources().getColor(R.color.color_green));
            this.brightnessBar.setProgress(50f);
        } else {
            autoIcon.setColorFilter(activity.getResources().getColor(R.color.color_icon_2));
            autoLabel.setTextColor(activity.getResources().getColor(R.color.color_icon_2));
            this.brightnessBar.setProgress(level);
        }

        this.brightnessBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onSeeking(SeekProgress seekProgress) {
                // Dragging the bar leaves auto mode: the highlight turns grey and brightness takes
                // the bar's progress. For example, opening in auto and dragging to 70 makes OK
                // return 70.
                if (brightness == 1000) {
                    autoIcon.setColorFilter(activity.getResources().getColor(R.color.color_icon_2));
                    autoLabel.setTextColor(activity.getResources().getColor(R.color.color_icon_2));
                }
                // Runs on every seek event, so the value always follows the latest bar position
                // until auto is pressed again.
                brightness = seekProgress.progress;
            }
        });

        View autoBtn = mContentView.findViewById(R.id.btn_auto);
        View cancelBtn = mContentView.findViewById(R.id.btn_cancel);
        View okBtn = mContentView.findViewById(R.id.btn_ok);
        // Auto toggles between 1000 and the bar's progress; see onAutoClick. Cancel only
        // dismisses, so nothing reaches the host.
        autoBtn.setOnClickListener(v -> onAutoClick(v));
        cancelBtn.setOnClickListener(v -> onBrightnessCancel(v));
        okBtn.setOnClickListener(v -> onBrightnessOk(v));
        dialog.show();
    }

    /**
     * Asks whether to stop a running task. The message depends on the host type, and hosts not
     * listed keep the layout's text. Stop runs the host's stop action through onProgressStopClick;
     * continue only dismisses.
     */
    public void showProgressCancelNotice() {
        dialog = new ActivityDialog(this.activity);
        dialog.requestWindowFeature(1);
        // Unlike most show methods, the inflater is fetched before the window check and both null
        // cases return together.
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null || dialog.getWindow() == null) {
            return;
        }
        View mContentView = inflater.inflate(R.layout.dialog_cancel_progress_notice, null, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(mContentView);
        dialog.getWindow().setLayout(-1, -2);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        TextView tV = mContentView.findViewById(R.id.tv_notice);
        fontManager.applyProductSansBold(mContentView.findViewById(R.id.tv_title));
        fontManager.applyProductSansRegular(mContentView.findViewById(R.id.tv_notice));
        fontManager.applyProductSansBold(mContentView.findViewById(R.id.tv_stop));
        fontManager.applyProductSansBold(mContentView.findViewById(R.id.tv_continue));

        View stopBtn = mContentView.findViewById(R.id.btn_stop);
        View contBtn = mContentView.findViewById(R.id.btn_continue);

        // The two middle branches set the same exit question. ActivitySmartCharging gets a
        // description of turning the effect off instead.
        if (activity instanceof ActivityAdvancedCleaning) {
            tV.setText(R.string.mistake_touch_dialog_clean_content);
        } else if (activity instanceof AppsManagerActivity || activity instanceof ActivityFileManage || activity instanceof ActivityRunningApps
                || activity instanceof DuplicatePhotoActivity || activity instanceof ImageResizerActivity || activity instanceof ScreenshotCleanActivity) {
            tV.setText(R.string.do_you_really_want_to_exit);
        } else if (activity instanceof ActivityBatteryMonitor || activity instanceof ActivityCPUMonitor) {
            tV.setText(R.string.do_you_really_want_to_exit);
        } else if (activity instanceof ActivitySmartCharging) {
            tV.setText(R.string.disable_smart_charging_effect_description);
        }

        stopBtn.setOnClickListener(v -> onProgressStopClick(v));
        contBtn.setOnClickListener(v -> onProgressContinueClick(v));
        dialog.show();
    }

    /**
     * Confirmation sheet for deleting or processing items. itemsCallback and items are kept for
     * the confirm button; sizePhotoPaths changes texts only when it is positive.
     */
    public void showJunkCleanWarning(final ArrayListCallback itemsCallback, final ArrayList items, final int sizePhotoPaths) {
        dialog = new ActivityDialog(this.activity);
        dialog.requestWindowFeature(1);
        if (dialog.getWindow() == null) {
            return;
        }
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return;
        }
        View mContentView = inflater.inflate(R.layout.dialog_junk_clean_file_warning, null, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(mContentView);
        dialog.getWindow().setLayout(-1, -2);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);

        View cancelBtn = mContentView.findViewById(R.id.btn_cancel);
        View deleteBtn = mContentView.findViewById(R.id.btn_clean);
        fontManager.applyProductSansBold(mContentView.findViewById(R.id.tv_title));
        fontManager.applyProductSansRegular(mContentView.findViewById(R.id.tv_content));
        fontManager.applyProductSansBold(mContentView.findViewById(R.id.tv_cancel));
        fontManager.applyProductSansBold(mContentView.findViewById(R.id.tv_clean));
        // A count of zero or less keeps the layout's generic title and message.
        if (sizePhotoPaths > 0) {
            // The resizer host gets compress wording for the title, message and confirm label. The
            // count is placed into the message with String.format and the default locale, so 5
            // fills the template's placeholder with 5.
            if (activity instanceof ImageResizerActivity) {
                ((TextView) mContentView.findViewById(R.id.tv_title)).setText(R.string.dialog_compress_title);
                String string = activity.getString(R.string.dialog_compress_message);
                Locale locale = Locale.getDefault();
                String message = String.format(locale, string, sizePhotoPaths);
                ((TextView) mContentView.findViewById(R.id.tv_content)).setText(message);
                ((TextView) mContentView.findViewById(R.id.tv_clean)).setText(R.string.dialog_compress_confirm);
            } else {
                // Other hosts get a plural title. The count chooses the quantity form and also
                // fills the format argument, so in English 1 selects the singular form and 3 the
                // plural form.
                String titleSt = activity.getResources().getQuantityString(R.plurals.confirm_delete_photos, sizePhotoPaths, sizePhotoPaths);
                ((TextView) mContentView.findViewById(R.id.tv_title)).setText(titleSt);
            }
        }
        cancelBtn.setOnClickListener(v -> onWarningCancel(v));
        // items is passed through unchanged; onWarningConfirm decides whether the callback or the
        // host receives the confirmation.
        deleteBtn.setOnClickListener(v -> onWarningConfirm(itemsCallback, items, v));
        dialog.show();
    }

    /**
     * Confirms deleting selected APK files. mainF receives deleteSelected on confirm; size only
     * fills the notice text.
     */
    public void showApkDeleteDialog(final ActivityApkManager mainF, int size) {
        dialog = new ActivityDialog(this.activity);
        dialog.requestWindowFeature(1);
        if (dialog.getWindow() == null) {
            return;
        }
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return;
        }
        View mContentView = inflater.inflate(R.layout.dialog_delete_apk_file, null, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(mContentView);
        dialog.getWindow().setLayout(-1, -2);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        fontManager.applyProductSansRegular(mContentView.findViewById(R.id.tv_clean_notice));
        fontManager.applyProductSansBold(mContentView.findViewById(R.id.tv_clean));
        // The next statement builds the notice with String.format and no explicit locale, which
        // uses the default locale, so a size of 2 puts 2 into the template's placeholder.
        fontManager.applyProductSansBold(mContentView.findViewById(R.id.tv_cancel));
        ((TextView) mContentView.findViewById(R.id.tv_clean_notice))
                .setText(String.format(this.activity.getResources().getString(R.string.do_you_want_to_delete_the_selected_apk), size));

        mContentView.findViewById(R.id.btn_clean).setOnClickListener(v -> onApkDeleteConfirm(mainF, v));
        mContentView.findViewById(R.id.btn_cancel).setOnClickListener(v -> onApkDeleteCancel(v));
        this.dialog.show();
    }

    /**
     * Reuses the junk-clean warning layout and replaces its title, message and confirm label.
     * modeIndex is the list position handed back to the caller on confirm.
     */
    public void showDeleteModeDialog(final int modeIndex) {
        dialog = new ActivityDialog(this.activity);
        dialog.requestWindowFeature(1);
        if (dialog.getWindow() == null) {
            return;
        }
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return;
        }
        View mContentView = inflater.inflate(R.layout.dialog_junk_clean_file_warning, null, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(mContentView);
        dialog.getWindow().setLayout(-1, -2);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        FrameLayout cancelBtn = mContentView.findViewById(R.id.btn_cancel);
        FrameLayout deleteBtn = mContentView.findViewById(R.id.btn_clean);
        View findViewById = mContentView.findViewById(R.id.tv_title);
        findViewById.setSelected(true);
        ((TextView) mContentView.findViewById(R.id.tv_title)).setText(R.string.delete_this_mode);
        ((TextView) mContentView.findViewById(R.id.tv_content)).setText(R.string.delete_this_mode_des);
        ((TextView) mContentView.findViewById(R.id.tv_clean)).setText(R.string.delete);
        fontManager.applyProductSansBold(mContentView.findViewById(R.id.tv_title));
        fontManager.applyProductSansRegular(mContentView.findViewById(R.id.tv_content));
        fontManager.applyProductSansBold(mContentView.findViewById(R.id.tv_cancel));
        fontManager.applyProductSansBold(mContentView.findViewById(R.id.tv_clean));

        cancelBtn.setOnClickListener(v -> onDeleteModeCancel(v));
        deleteBtn.setOnClickListener(v -> onDeleteModeConfirm(modeIndex, v));
        dialog.show();
    }

    /**
     * Lists the saved modes from store, preselects the one stored under
     * KEY_BATTERY_SAVER_MODE_WILL_RUN, and saves the tapped mode's id when OK is pressed.
     */
    public void showPowerModePicker(BatteryDatabase store) {
        dialog = new ActivityDialog(this.activity);
        dialog.requestWindowFeature(1);
        if (dialog.getWindow() == null) {
            return;
        }

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return;
        }
        View mContentView = inflater.inflate(R.layout.dialog_pick_power_mode, null, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(mContentView);
        dialog.getWindow().setLayout(-1, -2);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);

        fontManager.applyProductSansBold(mContentView.findViewById(R.id.tv_title));
        fontManager.applyProductSansBold(mContentView.findViewById(R.id.tv_cancel));
        fontManager.applyProductSansBold(mContentView.findViewById(R.id.tv_ok));

        // Kept in the field because onPowerModeOk writes through it after this method has
        // returned.
        this.store = store;
        ArrayList modes = this.store.getSaveModes();
        // The stored value is a float and the cast truncates it: 2.0f gives 2, and 2.7f would also
        // give 2.
        this.powerMode = (int) this.store.getFloat("KEY_BATTERY_SAVER_MODE_WILL_RUN");
        // Only the first mode with a matching id is marked, and the loop stops there. If none
        // matches, nothing is preselected, but powerMode keeps the stored id, so OK without a tap
        // saves the same value back.
        for (Object item : modes) {
            // This local powerMode hides the field inside the loop, which is why the comparison
            // uses this.powerMode.
            PowerMode powerMode = (PowerMode) item;
            if (powerMode.id == this.powerMode) {
                powerMode.selected = true;
                powerMode.unselected = false;
                break;
            }
        }

        RecyclerView recyclerView = mContentView.findViewById(R.id.recycler_view_power_mode);
        LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext());
        BatteryModeAdapter adapter = new BatteryModeAdapter(activity, modes);
        // Inside the listener, powerMode means the field again because the loop variable is out of
        // scope. Each tap maps the list position to the mode's id and overwrites the field, so the
        // last tap before OK wins.
        adapter.setListener(new BatteryItemListener() {
            @Override
            public void onItemClicked(int index) {
                PowerMode mode = (PowerMode) modes.get(index);
                powerMode = mode.id;
            }

            // Long clicks and switch toggles are ignored in this picker.
            @Override
            public void onItemLongClicked(int index) {
            }

            @Override
            public void onItemSwitched(int position) {
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        View cancelBtn = mContentView.findViewById(R.id.btn_cancel);
        View okBtn = mContentView.findViewById(R.id.btn_ok);
        cancelBtn.setOnClickListener(v -> onPowerModeCancel(v));
        okBtn.setOnClickListener(v -> onPowerModeOk(v));
        dialog.show();
    }

    /**
     * timeout is a picker value from 1 to 7, and the wheel shows the label at index value minus
     * one. For example, 3 shows the timeout_1m string.
     */
    public void showTimeoutPicker(int timeout) {
        dialog = new ActivityDialog(this.activity);
        dialog.requestWindowFeature(1);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null || dialog.getWindow() == null) {
            return;
        }
        View mContentView = inflater.inflate(R.layout.dialog_pick_time_out_value, null, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(mContentView);
        dialog.getWindow().setLayout(-1, -2);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);

        fontManager.applyProductSansBold(mContentView.findViewById(R.id.tv_title));
        fontManager.applyProductSansBold(mContentView.findViewById(R.id.tv_cancel));
        fontManager.applyProductSansBold(mContentView.findViewById(R.id.tv_ok));

        this.timeout = timeout;

        NumberPicker np = mContentView.findViewById(R.id.number_picker);
        np.setTypeface(fontManager.getTypeface());
        np.setSelectedTypeface(fontManager.getTypeface());

        String[] timeouts = {
                activity.getString(R.string.timeout_15s), activity.getString(R.string.timeout_30s),
                activity.getString(R.string.timeout_1m), activity.getString(R.string.timeout_2m),
                activity.getString(R.string.timeout_5m), activity.getString(R.string.timeout_10m),
                activity.getString(R.string.timeout_30m)
        };
        // The displayed-values array must hold max minus min plus one entries, here 7 - 1 + 1 = 7,
        // which matches the seven labels.
        np.setMinValue(1);
        np.setMaxValue(7);
        np.setDisplayedValues(timeouts);
        // Without wrapping, the wheel stops at the first and last entries instead of cycling from
        // 7 back to 1.
        np.setWrapSelectorWheel(false);
        np.setValue(this.timeout);
        // Each change stores the new value. Cancel sends nothing to the host, and the field keeps
        // the value only until the next showTimeoutPicker call resets it.
        np.setOnValueChangedListener((picker, oldVal, newVal) -> onTimeoutChanged(picker, oldVal, newVal));

        View cancelBtn = mContentView.findViewById(R.id.btn_cancel);
        View okBtn = mContentView.findViewById(R.id.btn_ok);

        cancelBtn.setOnClickListener(v -> onTimeoutCancel(v));
        okBtn.setOnClickListener(v -> onTimeoutConfirm(v));
        dialog.show();
    }

    /**
     * Two-row permission sheet for usage access and storage, with row texts chosen by the host
     * type. Grant launches the first missing request through onStorageGrantClick. Cancel and back
     * both run the host refresh, so the host goes on with whatever permissions it already has.
     */
    public void showStoragePermission(ActivityResultLauncher<String> permissionLauncher, ActivityResultLauncher<Intent> activityLauncher, boolean hasStoragePermission, ActivityResultLauncher<Intent> usageLauncher, boolean hasUsageAccessPermission) {
        dialog = new ActivityDialog(activity);
        dialog.requestWindowFeature(1);
        if (dialog.getWindow() == null) {
            return;
        }
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return;
        }
        View mContentView = inflater.inflate(R.layout.dialog_request_permission_app, null, false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(mContentView);
        dialog.getWindow().setLayout(-1, -2);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);

        ImageView permission1Ic = mContentView.findViewById(R.id.img_counter_1);
        ImageView permission2Ic = mContentView.findViewById(R.id.img_counter_2);

        // Same icon rule as the write-settings sheet. With both flags true, the storage block runs
        // last, leaving step 1 numbered and step 2 verified.
        if (hasUsageAccessPermission) {
            permission1Ic.setImageResource(R.drawable.ic_verified);
            permission2Ic.setImageResource(R.drawable.ic_counter_2);
        }
        if (hasStoragePermission) {
            permission1Ic.setImageResource(R.drawable.ic_counter_1);
            permission2Ic.setImageResource(R.drawable.ic_verified);
        }

        // Hosts that need only one permission hide the second row with INVISIBLE, which keeps its
        // space in the sheet.
        if (activity instanceof ActivityAdvancedCleaning) {
            ((TextView) mContentView.findViewById(R.id.tv_permission_1)).setText(R.string.permission_usage_data_access);
            ((TextView) mContentView.findViewById(R.id.tv_permission_2)).setText(R.string.storage);
            ((TextView) mContentView.findViewById(R.id.tv_permission_des_1)).setText(R.string.permission_usage_data_access_for_app_usage);
            ((TextView) mContentView.findViewById(R.id.tv_permission_des_2)).setText(R.string.permission_storage_des);
        } else if (activity instanceof ActivityAppsUsageManager || activity instanceof ActivityRunningApps) {
            ((TextView) mContentView.findViewById(R.id.tv_permission_1)).setText(R.string.permission_usage_data_access);
            ((TextView) mContentView.findViewById(R.id.tv_permission_des_1)).setText(R.string.permission_usage_data_access_for_app_usage);
            mContentView.findViewById(R.id.view_per_2).setVisibility(View.INVISIBLE);
        } else if (activity instanceof AppsManagerActivity) {
            ((TextView) mContentView.findViewById(R.id.tv_permission_1)).setText(R.string.permission_usage_data_access);
            ((TextView) mContentView.findViewById(R.id.tv_permission_2)).setText(R.string.storage);
            ((TextView) mContentView.findViewById(R.id.tv_permission_des_1)).setText(R.string.permission_usage_data_access_app_manage_des);
            ((TextView) mContentView.findViewById(R.id.tv_permission_des_2)).setText(R.string.permission_storage_app_manage_des);
        } else if (activity instanceof ActivityDeviceInformation || activity instanceof ActivityFileManage) {
            // manageFlag picks the single usage-access row; otherwise both rows appear, with
            // descriptions about app sizes and media files.
            if (manageFlag) {
                ((TextView) mContentView.findViewById(R.id.tv_permission_1)).setText(R.string.permission_usage_data_access);
                ((TextView) mContentView.findViewById(R.id.tv_permission_des_1)).setText(R.string.permission_usage_data_access_for_app_usage);
                mContentView.findViewById(R.id.view_per_2).setVisibility(View.INVISIBLE);
            } else {
                ((TextView) mContentView.findViewById(R.id.tv_permission_1)).setText(R.string.permission_usage_data_access);
                ((TextView) mContentView.findViewById(R.id.tv_permission_2)).setText(R.string.storage);
                ((TextView) mContentView.findViewById(R.id.tv_permission_des_1)).setText(R.string.permission_storage_find_app_size);
                ((TextView) mContentView.findViewById(R.id.tv_permission_des_2)).setText(R.string.permission_storage_find_media_file);
            }
        } else if (activity instanceof DuplicatePhotoActivity || activity instanceof ImageResizerActivity || activity instanceof ScreenshotCleanActivity) {
            ((TextView) mContentView.findViewById(R.id.tv_permission_1)).setText(R.string.storage);
            ((TextView) mContentView.findViewById(R.id.tv_permission_des_1)).setText(R.string.permission_storage_find_media_file);
            // For the photo hosts storage is the only row, so its icon is reset to the numbered
            // one even if hasUsageAccessPermission marked it verified above.
            permission1Ic.setImageResource(R.drawable.ic_counter_1);
            mContentView.findViewById(R.id.view_per_2).setVisibility(View.INVISIBLE);
        }

        fontManager.applyProductSansBold(mContentView.findViewById(R.id.tv_title));
        fontManager.applyProductSansBold(mContentView.findViewById(R.id.tv_grant_now));
        fontManager.applyProductSansBold(mContentView.findViewById(R.id.tv_cancel));
        fontManager.applyProductSansRegular(mContentView.findViewById(R.id.tv_permission_1));
        fontManager.applyProductSansRegular(mContentView.findViewById(R.id.tv_permission_2));
        fontManager.applyProductSansRegular(mContentView.findViewById(R.id.tv_permission_des_1));
        fontManager.applyProductSansRegular(mContentView.findViewById(R.id.tv_permission_des_2));

        View grantBtn = mContentView.findViewById(R.id.btn_grant_now);
        View cancelBtn = mContentView.findViewById(R.id.btn_cancel);
        // All five values are captured now. A click launches at most one request, usage access
        // before storage.
        grantBtn.setOnClickListener((view) -> onStorageGrantClick(hasUsageAccessPermission, usageLauncher, hasStoragePermission, activityLauncher, permissionLauncher, view));
        // The cancel button dismisses and then refreshes. Back reaches the same host calls through
        // onDismissRefresh, without a separate dismiss.
        cancelBtn.setOnClickListener((view) -> onConfirmRefresh(view));
        dialog.setOnCancelListener(dialog -> onDismissRefresh(dialog));
        dialog.show();
    }

    /**
     * Informational sheet about cache cleaning with a single OK button, which only dismisses.
     */
    public void showCacheCleanNotice() {
        dialog = new ActivityDialog(activity);
        dialog.requestWindowFeature(1);
        if (dialog.getWindow() == null) {
            return;
        }
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return;
        }
        View mContentView = inflater.inflate(R.layout.dialog_app_cache_clean_notice, null, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(mContentView);
        dialog.getWindow().setLayout(-1, -2);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        View okBtn = mContentView.findViewById(R.id.btn_ok);
        View findViewById = mContentView.findViewById(R.id.tv_title);
        findViewById.setSelected(true);
        fontManager.applyProductSansBold(mContentView.findViewById(R.id.tv_title));
        fontManager.applyProductSansRegular(mContentView.findViewById(R.id.tv_notice));
        fontManager.applyProductSansRegular(mContentView.findViewById(R.id.tv_notice_instruct));
        fontManager.applyProductSansBold(mContentView.findViewById(R.id.tv_ok));
        okBtn.setOnClickListener(v -> onCacheNoticeOk(v));
        dialog.show();
    }

    /**
     * Two-step sheet for usage access and overlay permission. Row texts are set only when the host
     * is ActivityAppsLockHome; other hosts keep the layout's text. Grant launches the first
     * missing step; cancel and back ask ActivityAppsLockHome to refresh its notice.
     */
    public void showLockPermissionRequest(final boolean isUsageAccessGranted, final boolean isOverlayGranted, final ActivityResultLauncher UsageCollectionLauncher, final ActivityResultLauncher OverlayLauncher) {
        dialog = new ActivityDialog(activity);
        dialog.requestWindowFeature(1);
        if (dialog.getWindow() == null) {
            return;
        }
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return;
        }
        View mContentView = inflater.inflate(R.layout.dialog_request_permission_app, null, false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(mContentView);
        dialog.getWindow().setLayout(-1, -2);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);

        fontManager.applyProductSansBold(mContentView.findViewById(R.id.tv_title));
        fontManager.applyProductSansRegular(mContentView.findViewById(R.id.tv_permission_1));
        fontManager.applyProductSansRegular(mContentView.findViewById(R.id.tv_permission_des_1));
        fontManager.applyProductSansRegular(mContentView.findViewById(R.id.tv_permission_2));
        fontManager.applyProductSansRegular(mContentView.findViewById(R.id.tv_permission_des_2));
        fontManager.applyProductSansBold(mContentView.findViewById(R.id.tv_grant_now));
        fontManager.applyProductSansBold(mContentView.findViewById(R.id.tv_cancel));

        if (activity instanceof ActivityAppsLockHome) {
            ((TextView) mContentView.findViewById(R.id.tv_permission_1)).setText(R.string.permission_usage_data_access);
            ((TextView) mContentView.findViewById(R.id.tv_permission_2)).setText(R.string.permission_manage_overlay);
            ((TextView) mContentView.findViewById(R.id.tv_permission_des_1)).setText(R.string.permission_usage_data_access_app_lock_des);
            ((TextView) mContentView.findViewById(R.id.tv_permission_des_2)).setText(R.string.permission_manage_overlay_des);
        }

        View grantBtn = mContentView.findViewById(R.id.btn_grant_now);
        View cancelBtn = mContentView.findViewById(R.id.btn_cancel);
        ImageView permission1Ic = mContentView.findViewById(R.id.img_counter_1);
        ImageView permission2Ic = mContentView.findViewById(R.id.img_counter_2);

        // Same icon rule as the other permission sheets. When both flags are true, the overlay
        // block runs last and step 2 shows verified.
        if (isUsageAccessGranted) {
            permission1Ic.setImageResource(R.drawable.ic_verified);
            permission2Ic.setImageResource(R.drawable.ic_counter_2);
        }
        if (isOverlayGranted) {
            permission1Ic.setImageResource(R.drawable.ic_counter_1);
            permission2Ic.setImageResource(R.drawable.ic_verified);
        }

        // The launchers are registered by the host, so their results arrive in the host's
        // callbacks, not here.
        grantBtn.setOnClickListener(v -> onUsagePermissionClick(isUsageAccessGranted, UsageCollectionLauncher, isOverlayGranted, OverlayLauncher, v));
        cancelBtn.setOnClickListener(v -> onLockCancelClick(v));
        dialog.setOnCancelListener(dialog -> onLockDismiss(dialog));
        dialog.show();
    }

    /**
     * Single overlay-permission sheet. isLockPermissions selects the app-lock wording with a
     * warning icon and extra description; otherwise the smart-charging wording is used. With an
     * ActivityRequestPermission host, grant, cancel and back each finish that host.
     */
    public void showOverlayPermission(final boolean isLockPermissions, final BatteryDatabase store) {
        dialog = new ActivityDialog(activity);
        // Assigned before the window check, so the field changes even when the sheet is never
        // shown.
        this.store = store;
        dialog.requestWindowFeature(1);
        if (dialog.getWindow() == null) {
            return;
        }
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return;
        }
        View mContentView = inflater.inflate(R.layout.dialog_overlay_permission_request, null, false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(mContentView);
        dialog.getWindow().setLayout(-1, -2);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);

        // The lock variant shows the warning icon and extra text. The other variant removes both
        // with GONE so the sheet shrinks.
        if (isLockPermissions) {
            mContentView.findViewById(R.id.img_warning).setVisibility(View.VISIBLE);
            mContentView.findViewById(R.id.tv_permission_des).setVisibility(View.VISIBLE);
            ((TextView) mContentView.findViewById(R.id.tv_permission_des_1)).setText(R.string.permission_manage_overlay_des);
        } else {
            mContentView.findViewById(R.id.img_warning).setVisibility(View.GONE);
            mContentView.findViewById(R.id.tv_permission_des).setVisibility(View.GONE);
            ((TextView) mContentView.findViewById(R.id.tv_permission_des_1)).setText(R.string.permission_manage_overlay_des_smart_charging);
        }

        fontManager.applyProductSansBold(mContentView.findViewById(R.id.tv_title));
        fontManager.applyProductSansRegular(mContentView.findViewById(R.id.tv_permission_des));
        fontManager.applyProductSansRegular(mContentView.findViewById(R.id.tv_permission_1));
        fontManager.applyProductSansRegular(mContentView.findViewById(R.id.tv_permission_des_1));
        fontManager.applyProductSansBold(mContentView.findViewById(R.id.tv_grant_now));
        fontManager.applyProductSansBold(mContentView.findViewById(R.id.tv_cancel));

        View grantBtn = mContentView.findViewById(R.id.btn_grant_now);
        View cancelBtn = mContentView.findViewById(R.id.btn_cancel);
        grantBtn.setOnClickListener(v -> onOverlayGrantClick(v));
        // Back finishes an ActivityRequestPermission host without the button path's explicit
        // dismiss, because cancel already closes the dialog.
        dialog.setOnCancelListener(dialog -> onOverlayDismiss(dialog));
        cancelBtn.setOnClickListener(v -> onOverlayCancel(v));
        dialog.show();
    }

    /**
     * Closes the dialog created last. It does nothing when no show method has run.
     */
    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Dismisses, then asks ActivityAppsLockHome to refresh its permission notice; other hosts only
     * get the dismiss.
     */
    private void onLockCancelClick(View v) {
        dialog.dismiss();
        if (activity instanceof ActivityAppsLockHome) {
            ((ActivityAppsLockHome) activity).refreshPermissionNotice();
        }
    }

    /**
     * Back-key path of the lock sheet. It runs the same refresh as the cancel button.
     */
    private void onLockDismiss(DialogInterface dialog) {
        if (activity instanceof ActivityAppsLockHome) {
            ((ActivityAppsLockHome) activity).refreshPermissionNotice();
        }
    }

    /**
     * Toggles auto. Leaving auto takes the bar's current progress, so after opening in auto with
     * the bar parked at 50 it gives 50. Entering auto stores 1000 and turns the icon and label
     * green.
     */
    private void onAutoClick(View v) {
        if (brightness == 1000) {
            autoIcon.setColorFilter(activity.getResources().getColor(R.color.color_icon_2));
            autoLabel.setTextColor(activity.getResources().getColor(R.color.color_icon_2));
            brightness = brightnessBar.getProgress();
        } else {
            autoIcon.setColorFilter(activity.getResources().getColor(R.color.color_green));
            autoLabel.setTextColor(activity.getResources().getColor(R.color.color_green));
            brightness = 1000;
        }
    }

    private void onBrightnessCancel(View v) {
        dialog.dismiss();
    }

    /**
     * The two host checks are separate ifs. Each receives brightness as it stands, either 1000 or
     * a bar percentage.
     */
    private void onBrightnessOk(View v) {
        if (activity instanceof ActivityCreatePowerMode) {
            ((ActivityCreatePowerMode) activity).setBrightnessValue(brightness);
        }

        if (activity instanceof ActivitySmartCharging) {
            ((ActivitySmartCharging) activity).updateProgress(brightness);
        }
        dialog.dismiss();
    }

    /**
     * Runs the host's stop action before dismissing. For ActivityAdvancedCleaning, page state 0
     * resumes the scan and 1 shows the done screen; other states only dismiss.
     */
    private void onProgressStopClick(View v) {
        if (activity instanceof ActivityAdvancedCleaning) {
            int pageState = ((ActivityAdvancedCleaning) activity).getPageState();
            if (pageState == 0) {
                ((ActivityAdvancedCleaning) activity).resumeScan();
            } else if (pageState == 1) {
                ((ActivityAdvancedCleaning) activity).showCleaningDone();
            }
        } else if (activity instanceof ActivityFileManage) {
            ((ActivityFileManage) activity).requestExit();
        } else if (activity instanceof AppsManagerActivity) {
            ((AppsManagerActivity) activity).exitAfterAd();
        } else if (activity instanceof ActivityBatteryMonitor) {
            ((ActivityBatteryMonitor) activity).fadeOutAndHide();
        } else if (activity instanceof ActivityRunningApps) {
            ((ActivityRunningApps) activity).onGotItClicked();
        } else if (activity instanceof ActivityCPUMonitor) {
            ((ActivityCPUMonitor) activity).onGotIt();
        } else if (activity instanceof ActivitySmartCharging) {
            // ActivitySmartCharging reacts only when its screen state is 1; in any other state
            // Stop just dismisses.
            if (((ActivitySmartCharging) activity).getScreenState() == 1) {
                ((ActivitySmartCharging) activity).showDoneAnimationNow();
            }
        } else if (activity instanceof DuplicatePhotoActivity) {
            ((DuplicatePhotoActivity) activity).releaseScanner();
        } else if (activity instanceof ScreenshotCleanActivity) {
            ((ScreenshotCleanActivity) activity).releaseScanners();
        } else if (activity instanceof ImageResizerActivity) {
            ((ImageResizerActivity) activity).cancelScanAndFinish();
        }
        // The dismiss runs for every host, including those with no branch above.
        dialog.dismiss();
    }

    private void onProgressContinueClick(View v) {
        dialog.dismiss();
    }

    private void onWarningCancel(View v) {
        dialog.dismiss();
    }

    /**
     * A non-null callback takes precedence: it receives items and no host method runs. Without
     * one, the host type chooses the action, and hosts not listed only dismiss.
     */
    private void onWarningConfirm(ArrayListCallback itemsCallback, ArrayList items, View v) {
        if (itemsCallback != null) {
            itemsCallback.onItems(items);
        } else if (activity instanceof ActivityAdvancedCleaning) {
            ((ActivityAdvancedCleaning) activity).showCleaningAnimation();
        } else if (activity instanceof ActivityFileManage) {
            ((ActivityFileManage) activity).cleanSelected();
        } else if (activity instanceof DuplicatePhotoActivity) {
            ((DuplicatePhotoActivity) activity).onResumeScreen();
        } else if (activity instanceof ScreenshotCleanActivity) {
            ((ScreenshotCleanActivity) activity).onCleanFinished();
        } else if (activity instanceof ImageResizerActivity) {
            ((ImageResizerActivity) activity).startCompressing();
        }
        dialog.dismiss();
    }

    /**
     * The sheet closes before deletion starts, so it is gone while deleteSelected runs.
     */
    private void onApkDeleteConfirm(ActivityApkManager mainF, View v) {
        dialog.dismiss();
        mainF.deleteSelected();
    }

    private void onApkDeleteCancel(View v) {
        dialog.dismiss();
    }

    private void onDeleteModeCancel(View v) {
        dialog.dismiss();
    }

    /**
     * Returns RESULT_OK with mode 3 and the list index, closes the dialog, then finishes the host.
     */
    private void onDeleteModeConfirm(int modeIndex, View v) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("RESULT_MODE", 3);
        resultIntent.putExtra("RESULT_ITEM_EDIT_POSITION", modeIndex);
        // The result is set before finish so the calling activity receives it when this one
        // closes.
        activity.setResult(Activity.RESULT_OK, resultIntent);
        dialog.dismiss();
        activity.finish();
    }

    private void onPowerModeCancel(View v) {
        dialog.dismiss();
    }

    /**
     * Saved as a float to match the getFloat read in showPowerModePicker. AlarmSettingActivity
     * also refreshes its shown mode name from the same id.
     */
    private void onPowerModeOk(View v) {
        store.saveFloat("KEY_BATTERY_SAVER_MODE_WILL_RUN", powerMode);
        if (activity instanceof AlarmSettingActivity) {
            ((AlarmSettingActivity) activity).updateSaverModeName(powerMode);
        }
        dialog.dismiss();
    }

    /**
     * The cancel path, back or an outside tap, continues the rate flow in ActivitySetting just as
     * OK does.
     */
    private void onFeatureDismiss(DialogInterface dialog) {
        if (activity instanceof ActivitySetting) {
            ((ActivitySetting) activity).handleRateFlow();
        }
    }

    /**
     * Dismisses before starting the rate flow, so the next screen does not open behind this sheet.
     */
    private void onFeatureOk(View v) {
        dialog.dismiss();
        if (activity instanceof ActivitySetting) {
            ((ActivitySetting) activity).handleRateFlow();
        }
    }

    private void onCacheNoticeOk(View v) {
        dialog.dismiss();
    }

    /**
     * Opens the overlay permission screen for this app's package in a new task, then calls
     * AppUtils.setHideFullDialog(false) 500 ms later. If starting throws, the delayed call is
     * skipped, but finishing the host and dismissing still run.
     */
    private void onOverlayGrantClick(View v) {
        try {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppDialogs.safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(this.activity, intent);
            new Handler().postDelayed(() -> AppUtils.setHideFullDialog(false), 500L);
        } catch (Exception ignored) {
        }
        // An ActivityRequestPermission host finishes once the settings screen has been opened.
        if (activity instanceof ActivityRequestPermission) {
            activity.finish();
        }
        dialog.dismiss();
    }

    private void onOverlayDismiss(DialogInterface dialog) {
        if (activity instanceof ActivityRequestPermission) {
            activity.finish();
        }
    }

    private void onOverlayCancel(View v) {
        if (activity instanceof ActivityRequestPermission) {
            activity.finish();
        }
        dialog.dismiss();
    }

    /**
     * Handles the first missing step only: notification policy access if not yet granted, else
     * write-settings access. Both flags come from show time.
     */
    private void onWriteSettingsClick(boolean isNotificationPermissionGranted, boolean isWriteSettingsPermissionGranted, View v) {
        try {
            if (!isNotificationPermissionGranted) {
                NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                // Access is checked again at click time. If it is already granted, or no manager
                // is returned, nothing opens and the sheet just closes.
                if (manager != null && !manager.isNotificationPolicyAccessGranted()) {
                    Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                    AppDialogs.safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(this.activity, intent);
                    new Handler().postDelayed(() -> AppUtils.setHideFullDialog(false), 1000L);
                }
            } else if (!isWriteSettingsPermissionGranted) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppDialogs.safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(this.activity, intent);
                new Handler().postDelayed(() -> AppUtils.setHideFullDialog(false), 1000L);
            }
        } catch (Exception ignored) {
        }
        // The dismiss runs whether or not a screen opened or an exception was swallowed.
        dialog.dismiss();
    }

    /**
     * Dismisses, then runs the host's reset; each host type gets exactly one call.
     */
    private void onSmartChargingCancel(View v) {
        dialog.dismiss();
        if (activity instanceof AlarmSettingActivity) {
            ((AlarmSettingActivity) activity).clearPendingPermission();
        } else if (activity instanceof ActivityPowerMode) {
            ((ActivityPowerMode) activity).clearNeedsRefresh();
        } else if (activity instanceof ActivityAdaptiveSchedule) {
            ((ActivityAdaptiveSchedule) activity).resetPendingReload();
        } else if (activity instanceof ActivitySmartCharging) {
            ((ActivitySmartCharging) activity).onSettingsReturned();
        }
    }

    /**
     * Back-key path of the write-settings sheet. It runs the same host reset without a separate
     * dismiss.
     */
    private void onSmartChargingDismiss(DialogInterface dialog) {
        if (activity instanceof AlarmSettingActivity) {
            ((AlarmSettingActivity) activity).clearPendingPermission();
        } else if (activity instanceof ActivityPowerMode) {
            ((ActivityPowerMode) activity).clearNeedsRefresh();
        } else if (activity instanceof ActivityAdaptiveSchedule) {
            ((ActivityAdaptiveSchedule) activity).resetPendingReload();
        } else if (activity instanceof ActivitySmartCharging) {
            ((ActivitySmartCharging) activity).onSettingsReturned();
        }
    }

    /**
     * Launches the first missing request: usage access, then storage. If both are granted, nothing
     * is launched and the sheet just closes.
     */
    private void onStorageGrantClick(boolean isUsageAccessGranted, ActivityResultLauncher UsageCollectionLauncher, boolean hasStoragePermission, ActivityResultLauncher activityLauncher, ActivityResultLauncher<String> permissionLauncher, View v) {
        try {
            if (!isUsageAccessGranted) {
                UsageCollectionLauncher.launch(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS).addFlags(1073741824));
                new Handler().postDelayed(() -> AppUtils.setHideFullDialog(false), 1000L);
            } else if (!hasStoragePermission) {
                // On API 30 and above, the per-app all-files access screen opens for this package.
                // If launching it throws, the general all-files screen opens instead. Below 30,
                // the runtime write-storage permission is requested through permissionLauncher.
                if (Build.VERSION.SDK_INT >= 30) {
                    try {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setData(Uri.parse(String.format("package:%s", activity.getApplicationContext().getPackageName())));
                        activityLauncher.launch(intent);
                    } catch (Exception exception) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                        activityLauncher.launch(intent);
                    }
                } else {
                    permissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                // One delayed reset covers both storage branches. An exception in the fallback
                // launch reaches the outer catch and skips it.
                new Handler().postDelayed(() -> AppUtils.setHideFullDialog(false), 1000L);
            }
        } catch (Exception ignored) {
        }
        // The sheet closes on every path, including when both permissions were already granted.
        dialog.dismiss();
    }

    /**
     * Dismisses, then lets the host continue, for example starting a scan or refreshing storage
     * data; hosts not listed only dismiss.
     */
    private void onConfirmRefresh(View view) {
        dialog.dismiss();
        if (activity instanceof ActivityAdvancedCleaning) {
            ((ActivityAdvancedCleaning) activity).startScan();
        } else if (activity instanceof ActivityFileManage) {
            ((ActivityFileManage) activity).rescan();
        } else if (activity instanceof AppsManagerActivity) {
            ((AppsManagerActivity) activity).onCleanFinished();
        } else if (activity instanceof ActivityAppsUsageManager) {
            ((ActivityAppsUsageManager) activity).showScanButton();
        } else if (activity instanceof ActivityRunningApps) {
            ((ActivityRunningApps) activity).showUsageAccessHint();
        } else if (activity instanceof ActivityDeviceInformation) {
            ((ActivityDeviceInformation) activity).refreshStorageData();
        } else if (activity instanceof DuplicatePhotoActivity) {
            ((DuplicatePhotoActivity) activity).startScan();
        } else if (activity instanceof ImageResizerActivity) {
            ((ImageResizerActivity) activity).startScan();
        } else if (activity instanceof ScreenshotCleanActivity) {
            ((ScreenshotCleanActivity) activity).startScan();
        }
    }

    /**
     * Back-key path of the storage sheet. It runs the same host calls as the cancel button.
     */
    private void onDismissRefresh(DialogInterface dialog) {
        if (activity instanceof ActivityAdvancedCleaning) {
            ((ActivityAdvancedCleaning) activity).startScan();
        } else if (activity instanceof ActivityFileManage) {
            ((ActivityFileManage) activity).rescan();
        } else if (activity instanceof AppsManagerActivity) {
            ((AppsManagerActivity) activity).onCleanFinished();
        } else if (activity instanceof ActivityAppsUsageManager) {
            ((ActivityAppsUsageManager) activity).showScanButton();
        } else if (activity instanceof ActivityRunningApps) {
            ((ActivityRunningApps) activity).showUsageAccessHint();
        } else if (activity instanceof ActivityDeviceInformation) {
            ((ActivityDeviceInformation) activity).refreshStorageData();
        } else if (activity instanceof DuplicatePhotoActivity) {
            ((DuplicatePhotoActivity) activity).startScan();
        } else if (activity instanceof ImageResizerActivity) {
            ((ImageResizerActivity) activity).startScan();
        } else if (activity instanceof ScreenshotCleanActivity) {
            ((ScreenshotCleanActivity) activity).startScan();
        }
    }

    private void onUninstallLateClick(View v) {
        dialog.dismiss();
    }

    /**
     * Starts the system uninstall flow for the package through ACTION_DELETE. Unlike the
     * permission handlers, setHideFullDialog(false) is called at once rather than after a delay.
     */
    private void onUninstallClick(final String packageName, View v) {
        dialog.dismiss();
        Uri packageUri = Uri.parse("package:" + packageName);
        Intent intent = new Intent(Intent.ACTION_DELETE, packageUri);
        AppDialogs.safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(this.activity, intent);
        AppUtils.setHideFullDialog(false);
    }

    /**
     * Both branches dismiss; with finish set, the host is also finished right after.
     */
    private void onLateClick(boolean finish, View v) {
        if (finish) {
            dialog.dismiss();
            activity.finish();
        } else {
            dialog.dismiss();
        }
    }

    /**
     * Opens the store details page for packageName. With finish set the sheet is not dismissed, so
     * it is still showing when the user returns.
     */
    private void onUpdateClick(final String packageName, boolean finish, View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        AppDialogs.safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(this.activity, intent);
        AppUtils.setHideFullDialog(false);
        if (!finish) {
            dialog.dismiss();
        }
    }

    /**
     * Dismiss listener of the update sheet. With finish set, the host is finished whenever the
     * sheet closes.
     */
    private void onUpdateDismiss(boolean finish, DialogInterface dialog) {
        if (finish) {
            activity.finish();
        }
    }

    /**
     * Cancel listener for the back key. With finish set, it finishes the host as well.
     */
    private void onUpdateCancel(boolean finish, DialogInterface dialog) {
        if (finish) {
            activity.finish();
        }
    }

    private void onCancelClick(View view) {
        dialog.dismiss();
    }

    /**
     * Launches the first missing step: usage access settings, else the overlay screen for this
     * package. Each launch is followed by the 1 s delayed reset; the sheet closes in every case.
     */
    private void onUsagePermissionClick(boolean isUsageAccessGranted, ActivityResultLauncher UsageCollectionLauncher, boolean isOverlayGranted, ActivityResultLauncher OverlayLauncher, View v) {
        try {
            if (!isUsageAccessGranted) {
                UsageCollectionLauncher.launch(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS).addFlags(1073741824));
                new Handler().postDelayed(() -> AppUtils.setHideFullDialog(false), 1000L);
            } else if (!isOverlayGranted) {
                OverlayLauncher.launch(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName())));
                new Handler().postDelayed(() -> AppUtils.setHideFullDialog(false), 1000L);
            }
        } catch (Exception ignored) {
        }
        dialog.dismiss();
    }

    /**
     * Keeps only the latest picker value; the earlier value is not used.
     */
    private void onTimeoutChanged(NumberPicker picker, int oldVal, int newVal) {
        timeout = newVal;
    }

    private void onTimeoutCancel(View view) {
        dialog.dismiss();
    }

    /**
     * Passes the picker value, from 1 to 7, unchanged to the host; other hosts only dismiss.
     */
    private void onTimeoutConfirm(View view) {
        if (activity instanceof ActivityCreatePowerMode) {
            ((ActivityCreatePowerMode) activity).setTimeoutIndex(timeout);
        } else if (activity instanceof ActivitySmartCharging) {
            ((ActivitySmartCharging) activity).updateScanStep(timeout);
        }
        dialog.dismiss();
    }

    /**
     * Logs a fixed trace line through the imported Logger, returns without starting when the
     * intent is null, and otherwise starts it from the given activity. The settings, uninstall and
     * store intents are all started through this helper.
     */
    public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
