/*
 * Lists ScheduleItem entries for the schedule editor, where an entry with a negative modeId is
 * drawn as an add button instead of a mode name and time. Once the list holds more than six rows,
 * the add button fades to half opacity and its tap does nothing. Delete buttons appear only when
 * there are more than three rows. Taps read the row position from the view tag and call editItem,
 * deleteItem or resetPanel on the hosting ActivityAddTheSchedule.
 */
package adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.util.FontManager;
import model.ScheduleItem;
import app.viewholder.PowerModeViewHolder;

import java.util.ArrayList;
import java.util.Locale;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;
import mirilio.phonecleaner.batterydoctor.fastcharging.battery.ActivityAddTheSchedule;

public class ScheduleDetailsAdapter extends RecyclerView.Adapter {
    private final ArrayList items;
    private final FontManager helper;

    private final Activity activity;

    public ScheduleDetailsAdapter(Activity activity, ArrayList data) {
        this.activity = activity;
        this.items = data;

        this.helper = new FontManager(activity);
    }

    @Override
    public PowerModeViewHolder onCreateViewHolder(ViewGroup parent, int value) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_schedule_details, parent, false);
        return new PowerModeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((PowerModeViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    public void bindItem(PowerModeViewHolder item, int value) {
        final ScheduleItem data = (ScheduleItem) items.get(value);

        // Positions travel through tags so the handlers can find the row after recycling. The add
        // button gets no tag because its handler does not read one.
        item.scheduleDetailButton.setTag(value);
        item.editScheduleButton.setTag(value);
        item.deleteScheduleButton.setTag(value);

        helper.applyProductSansRegular(item.powerModeName);
        helper.applyProductSansRegular(item.powerModeTime);

        // A negative modeId marks the add-row placeholder.
        if (data.modeId < 0) {
            item.addButton.setVisibility(View.VISIBLE);
            item.scheduleDetailButton.setVisibility(View.GONE);

            // With 7 rows the button shows at alpha 0.5 and with 6 rows at full opacity, which
            // matches the limit checked in onAddClicked.
            if (getItemCount() > 6) {
                item.addButton.setAlpha(0.5f);
            } else {
                item.addButton.setAlpha(1f);
            }
        } else {
            item.addButton.setVisibility(View.GONE);
            item.scheduleDetailButton.setVisibility(View.VISIBLE);

            item.powerModeName.setText(data.modeName);

            // Formats hour and minute with the time_formatter string resource in the default
            // locale.
            String time = String.format(Locale.getDefault(), activity.getString(R.string.time_formatter), data.hour, data.minute);
            item.powerModeTime.setText(time);
        }

        // Rows can be deleted only while more than three are listed; for example, 4 rows show
        // delete buttons and 3 rows hide them.
        if (getItemCount() > 3) {
            item.deleteScheduleButton.setVisibility(View.VISIBLE);
        } else {
            item.deleteScheduleButton.setVisibility(View.GONE);
        }

        item.addButton.setOnClickListener(this::onAddClicked);
        item.scheduleDetailButton.setOnClickListener(this::onEditClicked);
        item.editScheduleButton.setOnClickListener(this::onTimeClicked);
        item.deleteScheduleButton.setOnClickListener(this::onDeleteClicked);
    }

    /**
     * Uses the same six-row limit as the dimming in bindItem, so a dimmed button ignores taps. The
     * host must be an ActivityAddTheSchedule or the cast throws.
     */
    private void onAddClicked(View v) {
        if (getItemCount() <= 6) {
            ((ActivityAddTheSchedule) activity).resetPanel();
        }
    }

    private void onEditClicked(View v) {
        final int position = Integer.parseInt(v.getTag().toString());

        ((ActivityAddTheSchedule) activity).editItem(position);
    }

    /**
     * The edit icon and the row itself both open the entry through editItem.
     */
    private void onTimeClicked(View v) {
        final int position = Integer.parseInt(v.getTag().toString());

        ((ActivityAddTheSchedule) activity).editItem(position);
    }

    private void onDeleteClicked(View v) {
        final int position = Integer.parseInt(v.getTag().toString());

        ((ActivityAddTheSchedule) activity).deleteItem(position);
    }
}
