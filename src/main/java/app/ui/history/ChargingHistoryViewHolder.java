/*
 * Caches the views of one charging-history row so an adapter can bind values to them without
 * repeated lookups. The constructor resolves all thirteen views by id from the row's root once; an
 * id absent from the inflated layout leaves its field null.
 */
package app.ui.history;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;
import mirilio.phonecleaner.batterydoctor.fastcharging.view.RoundCornerProgressBar;

public class ChargingHistoryViewHolder extends RecyclerView.ViewHolder {

    /**
     * Typed as plain View, so only View features such as a click listener are reachable without a
     * cast.
     */
    public View historyButton;
    public TextView chargingTimeText;
    public TextView durationText;
    public TextView chargedText;
    public TextView startTimeText;
    public TextView endTimeText;
    public RoundCornerProgressBar chargeProgressBar;
    public TextView historyTypeText;
    public TextView quantityFromText;
    public TextView quantityToText;
    public ImageView batteryIcon;
    public View topDivider;
    public View bottomDivider;

    /**
     * The root passed in becomes itemView through super() and must be the row layout that holds
     * these ids.
     */
    public ChargingHistoryViewHolder(View root) {
        super(root);
        historyButton = root.findViewById(R.id.btn_item_charging_history);
        historyTypeText = root.findViewById(R.id.tv_history_type);
        chargingTimeText = root.findViewById(R.id.tv_charging_time);
        durationText = root.findViewById(R.id.tv_duration_value);
        chargedText = root.findViewById(R.id.tv_charged_value);
        quantityFromText = root.findViewById(R.id.tv_quantity_from);
        quantityToText = root.findViewById(R.id.tv_quantity_to);
        chargeProgressBar = root.findViewById(R.id.prg_charging_time_info);
        startTimeText = root.findViewById(R.id.tv_charging_time_start);
        endTimeText = root.findViewById(R.id.tv_charging_time_end);
        batteryIcon = root.findViewById(R.id.img_battery_change);
        topDivider = root.findViewById(R.id.view_top);
        bottomDivider = root.findViewById(R.id.view_bottom);
    }
}
