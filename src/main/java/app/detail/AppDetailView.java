/*
 * Shows one app's details in a panel of the apps manager activity and turns the panel's buttons
 * into system intents. The constructor hides the panel and sends all six buttons to one click
 * handler. showAppInfo must run before any button does anything: it stores the app and the two
 * launchers the handler uses, fills every field, then pauses the activity's flow and slides the
 * panel in. hideDetail undoes this by fading the panel out and resuming the flow, and the close
 * button reaches it through the same handler.
 */
package app.detail;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;

import java.util.Locale;

import app.util.AppUtils;
import app.util.SizeFormatter;
import app.util3.AppInfo;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;
import mirilio.phonecleaner.batterydoctor.fastcharging.appsmanager.AppsManagerActivity;

/**
 * The app detail panel of the apps manager (view_app_detail in the activity's layout): sizes,
 * dates, usage, and open / force stop / share / uninstall / details actions for one app.
 */
public class AppDetailView {
    private final AppsManagerActivity activity;
    private final View detailView;
    /**
     * Set by showAppInfo and never cleared; while it is null every button tap is ignored.
     */
    private AppInfo app;
    /**
     * Launches the system settings page and the uninstall request, while launcher below handles
     * opening and sharing.
     */
    private ActivityResultLauncher detailLauncher;
    private ActivityResultLauncher launcher;

    public AppDetailView(AppsManagerActivity activity) {
        this.activity = activity;
        this.detailView = activity.findViewById(R.id.view_app_detail);
        // The panel starts hidden, so hideDetail returns false until showAppInfo has made it
        // visible.
        detailView.setVisibility(View.GONE);
        activity.findViewById(R.id.btn_open_app).setOnClickListener(this::onClick);
        activity.findViewById(R.id.btn_force_stop).setOnClickListener(this::onClick);
        activity.findViewById(R.id.btn_share).setOnClickListener(this::onClick);
        activity.findViewById(R.id.btn_uninstall_info).setOnClickListener(this::onClick);
        activity.findViewById(R.id.btn_app_detail).setOnClickListener(this::onClick);
        activity.findViewById(R.id.btn_close_app_detail).setOnClickListener(this::onClick);
    }

    /**
     * Any exception thrown while building or launching an intent is caught and dropped, so a
     * failed launch leaves the panel unchanged.
     */
    private void onClick(View view) {
        if (app == null) return;
        int id = view.getId();
        try {
            if (id == R.id.btn_open_app) {
                Intent intent = activity.getPackageManager().getLaunchIntentForPackage(app.packageName);
                // getLaunchIntentForPackage returns null for a package with no launcher entry, and
                // then the tap does nothing.
                if (intent != null) launcher.launch(intent);
            } else if (id == R.id.btn_force_stop || id == R.id.btn_app_detail) {
                // Only the system settings page can stop another app.
                detailLauncher.launch(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + app.packageName)));
            } else if (id == R.id.btn_share) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The shared text is the app name, a line break, then a store page address built
                // from the package name.
                intent.putExtra(Intent.EXTRA_TEXT, app.name + "\nhttps://play.google.com/store/apps/details?id=" + app.packageName);
                launcher.launch(Intent.createChooser(intent, activity.getString(R.string.share)));
            } else if (id == R.id.btn_uninstall_info) {
                // ACTION_DELETE with a package URI asks the system to uninstall that app, and
                // detailLauncher receives the result.
                detailLauncher.launch(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + app.packageName)));
            } else if (id == R.id.btn_close_app_detail) {
                hideDetail();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Casts without checking, so the id must belong to a TextView or a ClassCastException is
     * thrown.
     */
    private void setText(int id, CharSequence text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * Stores the launchers for later taps, so a second call replaces the ones the buttons use.
     */
    public void showAppInfo(AppInfo app, ActivityResultLauncher detailLauncher, ActivityResultLauncher launcher) {
        this.app = app;
        this.detailLauncher = detailLauncher;
        this.launcher = launcher;

        ImageView icon = activity.findViewById(R.id.img_app_detail_icon);
        // A null icon falls back to a placeholder drawable.
        if (app.icon != null) icon.setImageDrawable(app.icon);
        else icon.setImageResource(R.drawable.ic_unknown_app);
        setText(R.id.tv_title, app.name);
        setText(R.id.tv_version_name, activity.getString(R.string.app_version) + " " + app.version);
        setText(R.id.tv_package_name, app.packageName);
        // The installed flag picks the label: true gives the installed apps string, false the
        // system app string.
        setText(R.id.tv_app_type, activity.getString(app.installed ? R.string.installed_apps : R.string.system_app));
        setText(R.id.tv_total_size_values, SizeFormatter.formatSizeWithUnit(app.totalSize, activity));
        setText(R.id.tv_cache_size_values, SizeFormatter.formatSizeWithUnit(app.cacheSize, activity));
        setText(R.id.tv_data_size_values, SizeFormatter.formatSizeWithUnit(app.dataSize, activity));
        setText(R.id.tv_package_size_values, SizeFormatter.formatSizeWithUnit(app.appSize, activity));
        // The resource string is a format pattern that receives the formatted install date as its
        // only argument.
        setText(R.id.tv_date_values, String.format(Locale.getDefault(), activity.getString(R.string.about_app_install_time), AppUtils.formatDateWithPrefix(app.installTime)));
        setText(R.id.tv_date_updated_values, String.format(Locale.getDefault(), activity.getString(R.string.about_app_update_time), AppUtils.formatDateWithPrefix(app.lastUpdateTime)));
        // Usage: the last 24 hours, then the last 7 days.
        long lastUsed = Math.max(app.lastUsedDay, app.lastUsedWeek);
        // Uses the later of the two timestamps. For example, a day value of 0 and a week value of
        // 1700 give 1700. If both are 0 or less, a dash is shown.
        setText(R.id.tv_last_open_time, lastUsed > 0 ? AppUtils.formatDateLong(lastUsed) : "-");
        // Shown as day usage, then a slash, then week usage, each formatted as a duration.
        setText(R.id.tv_time_spent_value, AppUtils.formatDurationHms(app.usageTimeDay) + " / " + AppUtils.formatDurationHms(app.usageTimeWeek));
        setText(R.id.tv_time_opened_value, String.format(Locale.getDefault(), "%d / %d", app.launchCountDay, app.launchCountWeek));
        // Apps without a launcher entry cannot be opened.
        activity.findViewById(R.id.btn_open_app).setVisibility(
                activity.getPackageManager().getLaunchIntentForPackage(app.packageName) != null ? View.VISIBLE : View.GONE);

        // Paired with the resumeFlow call in hideDetail.
        activity.pauseFlow();
        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.slide_from_bottom);
        // Made visible before the slide animation starts, so the animation has something to draw.
        detailView.setVisibility(View.VISIBLE);
        detailView.startAnimation(anim);
    }

    /** Returns true when the panel was open and is now hidden. */
    public boolean hideDetail() {
        // Returns early when the panel is not visible, so resumeFlow is not called a second time
        // for one pauseFlow.
        if (detailView.getVisibility() != View.VISIBLE) return false;
        detailView.setVisibility(View.GONE);
        detailView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.anim_fade_out_300));
        activity.resumeFlow();
        return true;
    }
}
