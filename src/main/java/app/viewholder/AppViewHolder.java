/*
 * Caches the views of one row shared by the apps and APK lists, so an adapter can bind icon, name,
 * size, second line, selection tick and dividers without searching the layout on every bind.
 */
package app.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;

/**
 * Row of the apps and APK lists (layout item_app): icon, name, size, second line and a tick.
 */
public class AppViewHolder extends RecyclerView.ViewHolder {
    public View rootView;
    public ImageView iconView;
    public TextView nameText, sizeText, versionText;
    public View checkContainer;
    public ImageView checkIcon;
    public View topDivider, bottomDivider;

    public AppViewHolder(View itemView) {
        super(itemView);
        // Each lookup runs once per holder, and a recycled holder keeps these references. An id
        // absent from the inflated layout leaves its field null.
        rootView = itemView.findViewById(R.id.view_item_root);
        iconView = itemView.findViewById(R.id.img_app_icon);
        nameText = itemView.findViewById(R.id.tv_app_name);
        sizeText = itemView.findViewById(R.id.tv_app_size);
        versionText = itemView.findViewById(R.id.tv_app_version);
        checkContainer = itemView.findViewById(R.id.btn_check);
        checkIcon = itemView.findViewById(R.id.img_check);
        topDivider = itemView.findViewById(R.id.view_divider_top);
        bottomDivider = itemView.findViewById(R.id.view_divider_bottom);
    }
}
