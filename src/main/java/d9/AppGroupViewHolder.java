/*
 * Holds the views of one group header in the app-lock expandable list: spacing views, icon, title,
 * count text and expand arrow. Each is found once when the holder is built, so binding code reuses
 * them.
 */
package d9;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.expandable.GroupViewHolderBase;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;

/** Group header of the app-lock list (layout group_item_apps_lock); a tap toggles the group. */
public class AppGroupViewHolder extends GroupViewHolderBase {
    public View firstGroupSpace;
    public View groupContainer;
    public ImageView groupIcon;
    public TextView titleText;
    public TextView countText;
    public ImageView expandIcon;
    public View bottomSpace;

    public AppGroupViewHolder(View view) {
        // The base holder receives the view first. Each field below is null if the layout has no
        // view with that id.
        super(view);
        firstGroupSpace = view.findViewById(R.id.view_first_group_space);
        groupContainer = view.findViewById(R.id.view_group_container);
        groupIcon = view.findViewById(R.id.img_group_icon);
        titleText = view.findViewById(R.id.tv_group_title);
        countText = view.findViewById(R.id.tv_group_count);
        expandIcon = view.findViewById(R.id.img_expand);
        bottomSpace = view.findViewById(R.id.view_bottom_space);
    }
}
