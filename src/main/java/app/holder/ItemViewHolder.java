package app.holder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.rey.material.widget.RelativeLayout;

import app.expandable.ChildViewHolderBase;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;
import mirilio.phonecleaner.batterydoctor.fastcharging.view.RoundImageView;

/**
 * Child row of an expandable group. No click listeners are attached here.
 */
public class ItemViewHolder extends ChildViewHolderBase {
    /**
     * This is the com.rey.material RelativeLayout, so the layout must declare that type or the
     * cast fails.
     */
    public RelativeLayout btn_clean_junk_item;
    public FrameLayout btn_check_box_item;

    public TextView tv_item_size;

    public TextView tv_item_format;

    public ImageView img_check_box;

    public ImageView img_item_icon;

    public TextView tv_item_name;

    public View view_margin_bottom;
    public RoundImageView img_thumb_view;

    public ImageView img_icon_play_file;

    public ItemViewHolder(View view) {
        super(view);
        this.btn_clean_junk_item = (RelativeLayout) view.findViewById(R.id.btn_clean_junk_item);
        this.tv_item_name = (TextView) view.findViewById(R.id.tv_item_name);
        this.tv_item_size = (TextView) view.findViewById(R.id.tv_item_size);
        this.img_item_icon = (ImageView) view.findViewById(R.id.img_item_icon);
        this.img_check_box = (ImageView) view.findViewById(R.id.img_check_box);
        this.tv_item_format = (TextView) view.findViewById(R.id.tv_item_format);
        this.btn_check_box_item = (FrameLayout) view.findViewById(R.id.btn_check_box_item);
        // The layout must declare RoundImageView for this ID, or the cast fails.
        this.img_thumb_view = (RoundImageView) view.findViewById(R.id.img_thumb_view);
        this.img_icon_play_file = (ImageView) view.findViewById(R.id.img_icon_play_file);
        // A missing ID leaves this field null with no error until it is used.
        this.view_margin_bottom = view.findViewById(R.id.view_margin_bottom);
    }
}
