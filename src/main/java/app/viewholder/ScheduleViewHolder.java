/*
 * Caches the views of one schedule list row: the row button, a check box with its check icon, edit
 * and delete buttons, and the name text. Each is resolved once by id in the constructor.
 */
package app.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;

public class ScheduleViewHolder extends RecyclerView.ViewHolder {
    public RelativeLayout scheduleItemButton;
    public RelativeLayout checkBoxItem;
    public RelativeLayout editButton;
    public RelativeLayout deleteButton;
    public ImageView checkIcon;
    public TextView scheduleNameText;

    public ScheduleViewHolder(View itemView) {
        super(itemView);
        scheduleItemButton = itemView.findViewById(R.id.btn_item_schedule);
        // If check_box_item is not a RelativeLayout in the inflated layout, this line throws
        // ClassCastException when the holder is built.
        checkBoxItem = (RelativeLayout) itemView.findViewById(R.id.check_box_item);
        editButton = itemView.findViewById(R.id.btn_edit);
        deleteButton = itemView.findViewById(R.id.btn_delete);
        scheduleNameText = itemView.findViewById(R.id.tv_schedule_name);
        checkIcon = itemView.findViewById(R.id.icon_check);
    }
}
