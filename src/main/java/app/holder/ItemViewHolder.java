/*
 * Holds the views of one child row, each found by id once in the constructor so binding code can
 * fill name, size, format, icon, thumbnail and check state directly. Unlike the group holder, it
 * sets no listeners, so any click handling has to be attached elsewhere.
 */
package app.holder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.rey.material.widget.RelativeLayout;

import app.expandable.ChildViewHolderBase;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;
import mirilio.phonecleaner.batterydoctor.fastcharging.view.RoundImageView;

public class ItemViewHolder extends ChildViewHolderBase {
    /**
     * This is the RelativeLayout from the com.rey.material library, not Android's own, so the row
     * layout must use that widget at this id for the cast to succeed.
     */
    public RelativeLayout cleanJunkButton;
    public FrameLayout checkContainer;

    public TextView sizeText;

    public TextView formatText;

    public ImageView checkBox;

    public ImageView iconView;

    public TextView nameText;

    public View bottomMargin;
    /**
     * The cast requires the layout to use RoundImageView at this id, or construction fails with
     * ClassCastException.
     */
    public RoundImageView thumbView;

    public ImageView playIcon;

    public ItemViewHolder(View view) {
        super(view);
        this.cleanJunkButton = (RelativeLayout) view.findViewById(R.id.btn_clean_junk_item);
        this.nameText = (TextView) view.findViewById(R.id.tv_item_name);
        this.sizeText = (TextView) view.findViewById(R.id.tv_item_size);
        this.iconView = (ImageView) view.findViewById(R.id.img_item_icon);
        this.checkBox = (ImageView) view.findViewById(R.id.img_check_box);
        this.formatText = (TextView) view.findViewById(R.id.tv_item_format);
        this.checkContainer = (FrameLayout) view.findViewById(R.id.btn_check_box_item);
        this.thumbView = (RoundImageView) view.findViewById(R.id.img_thumb_view);
        this.playIcon = (ImageView) view.findViewById(R.id.img_icon_play_file);
        this.bottomMargin = view.findViewById(R.id.view_margin_bottom);
    }
}
