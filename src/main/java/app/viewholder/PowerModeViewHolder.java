/*
 * Caches the child views of one power-mode list row. Each is looked up once by id when the holder
 * is created, so binding code reads fields instead of searching the view tree.
 */
package app.viewholder;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;

public class PowerModeViewHolder extends RecyclerView.ViewHolder {
    public RelativeLayout scheduleDetailButton;
    public RelativeLayout addButton;
    public RelativeLayout editScheduleButton, deleteScheduleButton;
    public TextView powerModeName,powerModeTime;

    /**
     * findViewById returns null for any id that is absent from the inflated row layout, so a field
     * is usable only when the adapter inflated a layout that contains it.
     */
    public PowerModeViewHolder(View itemView) {
        super(itemView);
        scheduleDetailButton = itemView.findViewById(R.id.btn_item_schedule_details);
        addButton = itemView.findViewById(R.id.btn_add);
        editScheduleButton = itemView.findViewById(R.id.btn_edit_schedule);
        deleteScheduleButton = itemView.findViewById(R.id.btn_delete_schedule);
        powerModeName = itemView.findViewById(R.id.power_mode_name);
        powerModeTime = itemView.findViewById(R.id.power_mode_name_time);
    }
}
