/*
 * Holds the views of one group header row, looking each one up by id once when the holder is built
 * so binding code can set them directly. Only the clean-junk button gets a listener here. The
 * holder itself is passed as that listener, so those clicks reach the holder's own onClick.
 */
package app.holder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.expandable.GroupViewHolderBase;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;

public class GroupViewHolder extends GroupViewHolderBase {
    /**
     * Cast from a plain findViewById, so the layout must hold a RelativeLayout under this id or
     * the constructor throws ClassCastException.
     */
    public RelativeLayout cleanJunkButton;
    public FrameLayout checkboxContainer;
    public ImageView moreButton;
    public ImageView checkIcon;

    public ImageView groupIcon;

    public View bottomMargin;

    public TextView nameText;

    public TextView sizeText;

    public TextView totalSizeText;

    public GroupViewHolder(View view) {
        super(view);
        this.cleanJunkButton = (RelativeLayout) view.findViewById(R.id.btn_group_clean_junk);
        this.groupIcon = (ImageView) view.findViewById(R.id.img_group_icon);
        this.moreButton = (ImageView) view.findViewById(R.id.btn_img_more);
        this.nameText = (TextView) view.findViewById(R.id.tv_name_group);
        this.sizeText = (TextView) view.findViewById(R.id.tv_size_group);
        this.totalSizeText = (TextView) view.findViewById(R.id.tv_size_total_group);
        this.checkIcon = (ImageView) view.findViewById(R.id.img_cb_group);
        this.checkboxContainer = (FrameLayout) view.findViewById(R.id.btn_checkbox_group);
        this.bottomMargin = view.findViewById(R.id.view_margin_bottom);
        this.cleanJunkButton.setOnClickListener(this);
    }
}
