/*
 * Shows PowerMode entries as expandable rows and reacts to taps according to which activity hosts
 * the list. Binding uses localized names for ids 1 to 3 and the stored name otherwise, and renders
 * each mode's settings as icons and text; the detail panel is visible only while the mode is
 * selected. Clicks read the row position from the view tag and report it to an optional
 * BatteryItemListener. Then, in the alarm or schedule screens, they move the checked mark, or in
 * ActivityPowerMode they move the single expanded selection, and the affected rows are refreshed.
 */
package adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.util.FontManager;
import model.PowerMode;
import app.viewholder.SaveModeViewHolder;

import java.util.ArrayList;
import java.util.Locale;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;
import mirilio.phonecleaner.batterydoctor.fastcharging.battery.ActivityAddTheSchedule;
import mirilio.phonecleaner.batterydoctor.fastcharging.battery.ActivityPowerMode;
import mirilio.phonecleaner.batterydoctor.fastcharging.batteryalarm.AlarmSettingActivity;

public class BatteryModeAdapter extends RecyclerView.Adapter {
    /**
     * Raw list of PowerMode objects, whose selected and checked flags the selection helpers change
     * in place.
     */
    private final ArrayList items;
    private final FontManager helper;

    /**
     * Optional, and every callback is skipped while it is null.
     */
    private BatteryItemListener listener;
    /**
     * Its runtime type decides whether the edit button is shown and which selection rule a tap
     * applies.
     */
    private final Activity activity;

    public BatteryModeAdapter(Activity activity, ArrayList data) {
        this.activity = activity;
        this.items = data;

        this.helper = new FontManager(activity);
    }

    @Override
    public SaveModeViewHolder onCreateViewHolder(ViewGroup parent, int value) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_battery_save_mode, parent, false);
        return new SaveModeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((SaveModeViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    public void bindItem(SaveModeViewHolder item, int value) {
        final PowerMode data = (PowerMode) items.get(value);

        // Positions are stored as tags so the click handlers can recover the row after views are
        // recycled.
        item.itemButton.setTag(value);
        item.editButton.setTag(value);
        item.detailView.setTag(value);
        item.checkBoxItem.setTag(value);

        helper.applyProductSansRegular(item.modeName);
        helper.applyProductSansRegular(item.modeNameContent);
        helper.applyProductSansRegular(item.brightnessText);
        helper.applyProductSansRegular(item.screenTimeoutText);

        // Ids 1, 2 and 3 are built-in modes with fixed localized names and descriptions and no
        // edit button. Any other id shows its own name.
        switch (data.id) {
            case 1: {
                item.modeName.setText(R.string.battery_mode_working);
                item.modeNameContent.setText(R.string.battery_mode_working_des);
                item.modeNameContent.setVisibility(View.VISIBLE);
                item.editButton.setVisibility(View.GONE);
                break;
            }
            case 2: {
                item.modeName.setText(R.string.battery_mode_home);
                item.modeNameContent.setText(R.string.battery_mode_home_des);
                item.modeNameContent.setVisibility(View.VISIBLE);
                item.editButton.setVisibility(View.GONE);
                break;
            }
            case 3: {
                item.modeName.setText(R.string.battery_mode_sleep);
                item.modeNameContent.setText(R.string.battery_mode_sleep_des);
                item.modeNameContent.setVisibility(View.VISIBLE);
                item.editButton.setVisibility(View.GONE);
                break;
            }
            default: {
                item.modeName.setText(data.name);
                item.modeNameContent.setVisibility(View.GONE);
                // Custom modes can be edited only from ActivityPowerMode.
                if (activity instanceof ActivityPowerMode) {
                    item.editButton.setVisibility(View.VISIBLE);
                } else {
                    item.editButton.setVisibility(View.GONE);
                }
            }
        }

        if (data.selected) {
            item.detailView.setVisibility(View.VISIBLE);
        } else {
            item.detailView.setVisibility(View.GONE);
        }

        if (data.wifi) {
            item.wifiIcon.setImageResource(R.drawable.ic_wifi_on);
        } else {
            item.wifiIcon.setImageResource(R.drawable.ic_wifi_off);
        }

        if (data.bluetooth) {
            item.bluetoothIcon.setImageResource(R.drawable.ic_bluetooth_on);
        } else {
            item.bluetoothIcon.setImageResource(R.drawable.ic_bluetooth_disabled);
        }

        if (data.sync) {
            item.syncIcon.setImageResource(R.drawable.ic_sync_on);
        } else {
            item.syncIcon.setImageResource(R.drawable.ic_sync_disabled);
        }

        // A brightness of exactly 1000 shows the icon instead of a percentage; otherwise the value
        // is shown as text, so 40 becomes "40%".
        if (data.brightness == 1000) {
            item.brightnessIcon.setVisibility(View.VISIBLE);
            item.brightnessText.setVisibility(View.GONE);
        } else {
            item.brightnessIcon.setVisibility(View.GONE);
            item.brightnessText.setVisibility(View.VISIBLE);

            item.brightnessText.setText(String.format(Locale.getDefault(), "%d%%", data.brightness));
        }

        // Below 60 the timeout uses the seconds format. Otherwise integer division gives whole
        // minutes, so 90 shows as 1 and 150 shows as 2.
        if (data.screenTimeout < 60) {
            item.screenTimeoutText.setText(String.format(Locale.getDefault(), activity.getString(R.string.seconds), data.screenTimeout));
        } else {
            item.screenTimeoutText.setText(String.format(Locale.getDefault(), activity.getString(R.string.minutes), data.screenTimeout / 60));
        }

        if (data.hapticFeedback) {
            item.hapticIcon.setImageResource(R.drawable.ic_haptic_on);
        } else {
            item.hapticIcon.setImageResource(R.drawable.ic_haptic_off);
        }

        // Sound 1 shows the vibration icon, 2 shows the volume-on icon and any other value shows
        // the muted icon.
        switch (data.sound) {
            case 1:
                item.soundIcon.setImageResource(R.drawable.ic_vibration);
                break;
            case 2:
                item.soundIcon.setImageResource(R.drawable.ic_volume_on_on);
                break;
            default:
                item.soundIcon.setImageResource(R.drawable.ic_volume_off);
                break;
        }

        // Marks the description view as selected while the row is expanded.
        item.modeNameContent.setSelected(data.selected);

        if (data.checked) {
            item.checkIcon.setImageResource(R.drawable.ic_radio_button_checked);
        } else {
            item.checkIcon.setImageResource(R.drawable.ic_radio_button_unchecked);
        }

        // Listeners are reattached on every bind and hold no row state, because the position comes
        // from the tag.
        item.itemButton.setOnClickListener(this::onSelectClicked);
        item.checkBoxItem.setOnClickListener(this::onCheckClicked);
        item.editButton.setOnClickListener(this::onEditClicked);
        item.detailView.setOnClickListener(this::onDeleteClicked);
    }

    private void onSelectClicked(View v) {
        final int position = Integer.parseInt(v.getTag().toString());

        // Ignores a tag that no longer falls inside the list before indexing items.
        if (position >= items.size() || position < 0) {
            return;
        }

        if (listener != null) {
            listener.onItemClicked(position);
        }

        // Alarm and schedule screens use checked-style selection, and the power mode screen only
        // expands one row. Any other host gets just the listener call.
        if ((activity instanceof AlarmSettingActivity) || (activity instanceof ActivityAddTheSchedule)) {
            toggleSelection(position);
        } else if (activity instanceof ActivityPowerMode) {
            selectOnly(position);
        }
    }

    private void onCheckClicked(View v) {
        final int position = Integer.parseInt(v.getTag().toString());

        if (position >= items.size() || position < 0) {
            return;
        }

        if (listener != null) {
            listener.onItemSwitched(position);
        }

        // On other hosts the switch tap is only reported to the listener.
        if ((activity instanceof AlarmSettingActivity) || (activity instanceof ActivityAddTheSchedule)) {
            toggleSelection(position);
        }
    }

    private void onEditClicked(View v) {
        final int position = Integer.parseInt(v.getTag().toString());

        // Positions below 3 are ignored, so the first three rows never raise an edit callback; for
        // example, position 2 returns early and position 3 passes.
        if (position >= items.size() || position < 3) {
            return;
        }

        if (listener != null) {
            listener.onItemLongClicked(position);
        }
    }

    /**
     * A tap on the detail panel raises the same long-click callback as the edit button, under the
     * same position limits.
     */
    private void onDeleteClicked(View v) {
        final int position = Integer.parseInt(v.getTag().toString());

        if (position >= items.size() || position < 3) {
            return;
        }

        if (listener != null) {
            listener.onItemLongClicked(position);
        }
    }

    /**
     * Selecting an unselected row clears selected and checked on every checked row, then marks
     * this row selected and checked. Tapping a selected row only collapses it and leaves it
     * checked. beforeItem stays 0 when no row was cleared, so row 0 is refreshed as well. For
     * example, with row 1 checked and row 4 tapped, rows 1 and 4 are redrawn.
     */
    private void toggleSelection(int position) {
        int beforeItem = 0;
        int afterItem = position;

        PowerMode data = (PowerMode) items.get(position);

        if (!data.selected) {
            for (Object pair : items) {
                PowerMode temp = (PowerMode) pair;

                if (temp.checked) {
                    temp.selected = false;
                    temp.checked = false;

                    // Assigned inside the loop, so it ends up holding the last checked row found.
                    beforeItem = items.indexOf(temp);
                }
            }

            ((PowerMode) items.get(position)).selected = true;
            ((PowerMode) items.get(position)).checked = true;
        } else {
            ((PowerMode) items.get(position)).selected = false;
        }

        // When the previously checked row is the tapped one, a single refresh is enough.
        if (beforeItem == afterItem) {
            notifyItemChanged(position);
        } else {
            notifyItemChanged(beforeItem);
            notifyItemChanged(position);
        }
    }

    /**
     * Follows the same flow as toggleSelection but moves only the selected flag: the previously
     * expanded row collapses and this one expands, and checked marks are left alone. Tapping an
     * expanded row collapses it.
     */
    private void selectOnly(int position) {
        int beforeItem = 0;
        int afterItem = position;

        PowerMode data = (PowerMode) items.get(position);

        if (!data.selected) {
            for (Object pair : items) {
                PowerMode temp = (PowerMode) pair;

                if (temp.selected) {
                    beforeItem = items.indexOf(temp);

                    temp.selected = false;
                }
            }

            ((PowerMode) items.get(position)).selected = true;
        } else {
            ((PowerMode) items.get(position)).selected = false;
        }

        if (beforeItem == afterItem) {
            notifyItemChanged(position);
        } else {
            notifyItemChanged(beforeItem);
            notifyItemChanged(position);
        }
    }

    /**
     * Replaces any earlier listener, and passing null turns the callbacks off.
     */
    public void setListener(BatteryItemListener listener) {
        this.listener = listener;
    }
}
