/*
 * Lists Schedule objects in a RecyclerView, showing each name in Product Sans with a radio icon
 * for its enabled flag. Each row's four clickable views carry the row position as a tag. Their
 * click handlers parse that tag back and pass the position to methods of the hosting
 * ActivityAdaptiveSchedule.
 */
package adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.util.FontManager;
import model.Schedule;
import app.viewholder.ScheduleViewHolder;

import java.util.ArrayList;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;
import mirilio.phonecleaner.batterydoctor.fastcharging.battery.ActivityAdaptiveSchedule;

public class AdaptiveScheduleAdapter extends RecyclerView.Adapter {
    /**
     * Raw list of Schedule entries, held as given rather than copied, so the caller's later
     * changes show once the adapter is notified.
     */
    private final ArrayList items;
    private final FontManager helper;

    private final Activity activity;

    public AdaptiveScheduleAdapter(Activity activity, ArrayList data) {
        this.activity = activity;
        this.items = data;

        this.helper = new FontManager(activity);
    }

    @Override
    public ScheduleViewHolder onCreateViewHolder(ViewGroup parent, int value) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_schedule, parent, false);
        return new ScheduleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ScheduleViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than failing.
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    public void bindItem(ScheduleViewHolder item, int value) {
        final Schedule data = (Schedule) items.get(value);

        // Tags are rewritten on every bind because a recycled view may still carry the position of
        // an earlier row.
        item.scheduleItemButton.setTag(value);
        item.editButton.setTag(value);
        item.deleteButton.setTag(value);
        item.checkBoxItem.setTag(value);

        item.scheduleNameText.setText(data.name);

        if (data.enabled) {
            item.checkIcon.setImageResource(R.drawable.ic_radio_button_checked);
        } else {
            item.checkIcon.setImageResource(R.drawable.ic_radio_button_unchecked);
        }

        helper.applyProductSansRegular(item.scheduleNameText);

        // Each handler reads the position back from the clicked view's tag, so the listeners keep
        // no per-row state.
        item.scheduleItemButton.setOnClickListener(this::onAddClicked);
        item.checkBoxItem.setOnClickListener(this::onRemoveClicked);
        item.editButton.setOnClickListener(this::onEditClicked);
        item.deleteButton.setOnClickListener(this::onToggleClicked);
    }

    /**
     * Row and edit taps both open the item through onItemClick. The activity must be an
     * ActivityAdaptiveSchedule or the cast throws ClassCastException.
     */
    private void onAddClicked(View v) {
        final int position = Integer.parseInt(v.getTag().toString());

        ((ActivityAdaptiveSchedule) activity).onItemClick(position);
    }

    /**
     * The check box asks the activity to toggle the schedule at the tagged position.
     */
    private void onRemoveClicked(View v) {
        final int position = Integer.parseInt(v.getTag().toString());

        ((ActivityAdaptiveSchedule) activity).toggleSchedule(position);
    }

    private void onEditClicked(View v) {
        final int position = Integer.parseInt(v.getTag().toString());

        ((ActivityAdaptiveSchedule) activity).onItemClick(position);
    }

    /**
     * Bound to deleteButton, so a delete tap asks the activity to remove the schedule at that
     * position.
     */
    private void onToggleClicked(View v) {
        final int position = Integer.parseInt(v.getTag().toString());

        ((ActivityAdaptiveSchedule) activity).removeSchedule(position);
    }
}
