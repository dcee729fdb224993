package app.detail;

import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.AppUtils;
import app.util.FontManager;
import app.util.SizeFormatter;
import model.ApkInfo;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;
import mirilio.phonecleaner.batterydoctor.fastcharging.appsmanager.ActivityApkManager;

/**
 * The APK detail panel of the APK manager (view_apk_detail in the activity's layout): name,
 * version, package, size, date, path and whether it is installed.
 */
public class ApkDetailView {
    private final ActivityApkManager activity;
    private final View detailView;

    public ApkDetailView(ActivityApkManager activity, FontManager fontManager) {
        this.activity = activity;
        this.detailView = activity.findViewById(R.id.view_apk_detail);
        detailView.setVisibility(View.GONE);
        activity.findViewById(R.id.btn_close_apk_detail).setOnClickListener(v -> hideDetail());
        fontManager.applyProductSansBold(activity.findViewById(R.id.tv_apk_detail_name));
        fontManager.applyProductSansRegular(activity.findViewById(R.id.tv_apk_detail_version));
        fontManager.applyProductSansRegular(activity.findViewById(R.id.tv_apk_detail_package));
        fontManager.applyProductSansRegular(activity.findViewById(R.id.tv_apk_detail_size));
        fontManager.applyProductSansRegular(activity.findViewById(R.id.tv_apk_detail_date));
        fontManager.applyProductSansRegular(activity.findViewById(R.id.tv_apk_detail_path));
        fontManager.applyProductSansRegular(activity.findViewById(R.id.tv_apk_detail_status));
    }

    private void setText(int id, CharSequence text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public void showApkInfo(ApkInfo apk) {
        ImageView icon = activity.findViewById(R.id.img_apk_detail_icon);
        if (apk.icon != null) icon.setImageDrawable(apk.icon);
        else icon.setImageResource(R.drawable.ic_junk_file_apk);
        setText(R.id.tv_apk_detail_name, apk.name != null ? apk.name : AppUtils.getLastPathSegment(apk.path));
        setText(R.id.tv_apk_detail_version, activity.getString(R.string.app_version) + " " + apk.version);
        setText(R.id.tv_apk_detail_package, apk.packageName != null ? apk.packageName : "");
        setText(R.id.tv_apk_detail_size, SizeFormatter.formatSizeWithUnit(apk.size, activity));
        setText(R.id.tv_apk_detail_date, AppUtils.formatDateLong(apk.lastModified));
        setText(R.id.tv_apk_detail_path, apk.path);
        setText(R.id.tv_apk_detail_status, activity.getString(apk.installed ? R.string.filter_app_source_installed : R.string.item_not_installed));

        activity.lockDrawer();
        detailView.setVisibility(View.VISIBLE);
        detailView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_from_bottom));
    }

    /** Returns true when the panel was open and is now hidden. */
    public boolean hideDetail() {
        if (detailView.getVisibility() != View.VISIBLE) return false;
        detailView.setVisibility(View.GONE);
        detailView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.anim_fade_out_300));
        activity.unlockDrawer();
        return true;
    }
}
