/*
 * Finds the views of an app usage row once per holder and keeps them in public fields for the
 * binding code.
 */
package app.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;
import mirilio.phonecleaner.batterydoctor.fastcharging.view.RoundCornerProgressBar;

/**
 * One app usage row (item_app_usage, or item_app_running without the usage bar bound).
 */
public class AppUsageViewHolder extends RecyclerView.ViewHolder {
    public View itemLayout;
    public ImageView iconView;
    public TextView nameText;
    public TextView detailText;
    public TextView percentText;
    public TextView secondaryText;
    /**
     * Typed as the app's own RoundCornerProgressBar, so the view found under this id must be that
     * class or a subclass.
     */
    public RoundCornerProgressBar usageBar;
    public View topSpace;
    public View bottomSpace;

    public AppUsageViewHolder(View view) {
        super(view);
        itemLayout = view.findViewById(R.id.item_layout);
        iconView = view.findViewById(R.id.iv_app_icon);
        nameText = view.findViewById(R.id.tv_app_name);
        detailText = view.findViewById(R.id.tv_app_detail);
        percentText = view.findViewById(R.id.tv_usage_percent);
        secondaryText = view.findViewById(R.id.tv_app_secondary);
        // In a layout without this id, findViewById returns null and usageBar stays null, so
        // binding code has to check it first.
        usageBar = view.findViewById(R.id.pb_app_usage);
        topSpace = view.findViewById(R.id.top_space);
        bottomSpace = view.findViewById(R.id.bottom_space);
    }
}
