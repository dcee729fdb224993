package mirilio.phonecleaner.batterydoctor.fastcharging.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import app.bellafen.BatteryDatabase;
import app.util.AppDialogs;
import app.util.AppUtils;
import app.util.DeviceSettings;
import app.util.FontManager;
import app.util.RateAppDialog;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;
import mirilio.phonecleaner.batterydoctor.fastcharging.bigfiles.ActivityBigFiles;
import mirilio.phonecleaner.batterydoctor.fastcharging.data.PrefsStore;

/**
 * Dialog helper of the old screens: permission, rate, update, overlay and new-feature dialogs, the
 * big-file delete confirmation and the screen brightness. Most dialogs are AppDialogs' and
 * RateAppDialog's.
 */
public class BigFilesCleaner {
    private final Activity activity;
    private final FontManager fontManager;
    private final AppDialogs dialogs;

    public BigFilesCleaner(Activity activity) {
        this.activity = activity;
        this.fontManager = new FontManager(activity);
        this.dialogs = new AppDialogs(activity, fontManager);
    }

    /** Asks for notification policy and write-settings access. */
    public void show() {
        dialogs.showWriteSettingsPermission(AppUtils.hasNotificationPolicyAccess(activity),
                AppUtils.canWriteSettings(activity));
    }

    /** Confirms, then deletes the files selected on the big-file screen. */
    public void clean() {
        dialogs.showJunkCleanWarning(items -> {
            if (activity instanceof ActivityBigFiles) {
                ((ActivityBigFiles) activity).cleanSelected();
            }
        }, null, 0);
    }

    /**
     * Asks for what is missing of usage access and storage access. The answers come back to the
     * activity's onActivityResult (1004: usage access, 1003: all-files access) or
     * onRequestPermissionsResult (1003).
     */
    public void showPermissionDialog(final boolean hasUsageAccess, final boolean hasStorageAccess) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.permission_required)
                .setMessage(R.string.permission_usage_storage_message)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.grant_now, (dialog, which) -> {
                    if (!hasUsageAccess) {
                        AppUtils.setHideFullDialog(false);
                        activity.startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), 1004);
                    } else if (!hasStorageAccess) {
                        if (Build.VERSION.SDK_INT >= 30) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                                    Uri.parse("package:" + activity.getPackageName()));
                            activity.startActivityForResult(intent, 1003);
                        } else {
                            ActivityCompat.requestPermissions(activity,
                                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1003);
                        }
                    }
                })
                .show();
    }

    // The dialogs read and write the same settings in the app database that PrefsStore uses.
    public void showRateDialog(boolean exit, PrefsStore preferences) {
        new RateAppDialog(activity).show(exit, new BatteryDatabase(activity.getApplicationContext()), fontManager);
    }

    /** Opens the store page of the given package. */
    public void openAppPage(String packageName) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (Exception e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public void showUpdateDialog(String packageName, String content, Uri banner, boolean force) {
        dialogs.showNewVersionUpdate(packageName, content, banner, force);
    }

    public void showOverlayDialog(boolean isLockPermissions, PrefsStore preferences) {
        dialogs.showOverlayPermission(isLockPermissions, new BatteryDatabase(activity.getApplicationContext()));
    }

    /** Shows the new-feature notice once and records that it was shown. */
    public void showNewFeatureDialog(PrefsStore preferences) {
        preferences.putBoolean("KEY_STATE_CHECK_NEW_FEATURE", true);
        dialogs.showFeatureNotice(true);
    }

    /** level: 0..100 percent, 1000 = automatic. */
    public void applyBrightness(int level) {
        DeviceSettings settings = new DeviceSettings(activity);
        if (level == 1000) {
            settings.setAutoBrightness(true);
        } else {
            settings.setScreenBrightness(level);
        }
    }
}
