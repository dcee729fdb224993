package app.holder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.expandable.GroupViewHolderBase;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;

/**
 * Header row of an expandable group.
 */
public class GroupViewHolder extends GroupViewHolderBase {
    public RelativeLayout btn_group_clean_junk;
    public FrameLayout btn_checkbox_group;
    public ImageView btn_img_more;
    public ImageView img_cb_group;

    public ImageView img_group_icon;

    public View view_margin_bottom;

    public TextView tv_name_group;

    public TextView tv_size_group;

    public TextView tv_size_total_group;

    public GroupViewHolder(View view) {
        super(view);
        // The layout must contain every ID looked up here, or the matching field is null and the
        // listener line below throws.
        this.btn_group_clean_junk = (RelativeLayout) view.findViewById(R.id.btn_group_clean_junk);
        this.img_group_icon = (ImageView) view.findViewById(R.id.img_group_icon);
        this.btn_img_more = (ImageView) view.findViewById(R.id.btn_img_more);
        this.tv_name_group = (TextView) view.findViewById(R.id.tv_name_group);
        this.tv_size_group = (TextView) view.findViewById(R.id.tv_size_group);
        this.tv_size_total_group = (TextView) view.findViewById(R.id.tv_size_total_group);
        this.img_cb_group = (ImageView) view.findViewById(R.id.img_cb_group);
        this.btn_checkbox_group = (FrameLayout) view.findViewById(R.id.btn_checkbox_group);
        this.view_margin_bottom = view.findViewById(R.id.view_margin_bottom);
        // Only the clean-junk button reports clicks through this holder; this holder is its own
        // click listener.
        this.btn_group_clean_junk.setOnClickListener(this);
    }
}
