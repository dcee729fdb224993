/*
 * Shows a list of charge and discharge records in a RecyclerView, one row per ChargeRecord.
 * onCreateViewHolder inflates the row layout and onBindViewHolder hands each row to bindItem,
 * which sets fonts, texts, colours, an icon and a three-part progress bar from the record. Each
 * row's history button carries its position as a tag; a click parses that tag back and forwards it
 * to the listener given to setClickListener. Records with a positive duration are shown as
 * charging sessions, and the rest are shown from the discharging fields.
 */
package charging;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.history.ChargingHistoryViewHolder;
import app.util.AppUtils;
import app.util.FontManager;

import java.util.ArrayList;
import java.util.Locale;

import adapter.AppClickListener;

import app.model.ChargeRecord;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;

public class ChargingHistoryAdapter extends RecyclerView.Adapter {
    /**
     * Raw list whose elements bindItem casts to ChargeRecord. It may be null, which getItemCount
     * reports as zero rows.
     */
    private final ArrayList items;
    private final AppCompatActivity activity;
    private final FontManager viewHelper;

    public ChargingHistoryAdapter(AppCompatActivity activity, FontManager viewHelper, ArrayList items) {
        this.items = items;
        this.activity = activity;
        this.viewHelper = viewHelper;
    }

    private AppClickListener clickListener;

    /**
     * Reads back the position stored as the button tag in bindItem, so the value is the one from
     * the row's last bind. Nothing happens if no listener has been set.
     */
    private void onItemClick(View v) {
        int position = Integer.parseInt(v.getTag().toString());
        if (clickListener != null) {
            clickListener.onAppClick(position);
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }


    // Bind dữ liệu ra item
    public void bindItem(ChargingHistoryViewHolder holder, int position) {
        // Leaves the holder untouched when there is no data to show.
        if (items == null || items.isEmpty()) return;
        viewHelper.applyProductSansRegular(holder.chargingTimeText);

        viewHelper.applyProductSansBold(holder.historyTypeText);

        viewHelper.applyProductSansBold(holder.chargedText);
        viewHelper.applyProductSansBold(holder.quantityFromText);
        viewHelper.applyProductSansBold(holder.quantityToText);
        viewHelper.applyProductSansBold(holder.startTimeText);
        viewHelper.applyProductSansBold(holder.endTimeText);
        viewHelper.applyProductSansBold(holder.durationText);

        ChargeRecord item = (ChargeRecord) items.get(position);
        // onItemClick parses this tag back to an int. The listener is set again on every bind
        // because a holder is reused for other positions.
        holder.historyButton.setTag(position);
        holder.historyButton.setOnClickListener(v -> onItemClick(v));

        holder.chargingTimeText.setText(AppUtils.formatDateTimeSeconds(item.timeStart));
        // A positive duration selects the charging layout. Zero or a negative value falls to the
        // discharging branch, which has its own level and time fields.
        if (item.duration > 0) {
            holder.historyTypeText.setText(R.string.charged);
            int value = item.levelEnd - item.levelStart;
            holder.quantityFromText.setText(String.format(Locale.getDefault(), "%d%%", item.levelStart));
            holder.quantityToText.setText(String.format(Locale.getDefault(), "%d%%", item.levelEnd));
            // The plus sign is added by hand only for non-negative values, because %d already
            // prints a minus. Levels 20 to 80 give value 60, shown as "+60%"; levels 80 to 50 give
            // -30, shown as "-30%".
            holder.chargedText.setText(String.format(Locale.getDefault(), value >= 0 ? "+%d%%" : "%d%%", value));
            holder.chargedText.setTextColor(activity.getResources().getColor(value < 0 ? R.color.color_prb_battery_discharging : R.color.color_green));
            holder.batteryIcon.setImageResource(R.drawable.ic_battery_plus);
            if (item.levelEnd < item.levelStart) {
                holder.quantityFromText.setTextColor(activity.getResources().getColor(R.color.color_prb_battery_discharging));
                holder.quantityToText.setTextColor(activity.getResources().getColor(R.color.color_prb_battery_discharging));
            } else {
                holder.quantityFromText.setTextColor(activity.getResources().getColor(R.color.color_green));
                holder.quantityToText.setTextColor(activity.getResources().getColor(R.color.color_green));
            }
            holder.durationText.setTextColor(activity.getResources().getColor(R.color.color_green));

            long startTime = item.timeStart;
            long duration = item.duration;
            holder.durationText.setText(AppUtils.formatDurationHms(duration));
            holder.startTimeText.setText(AppUtils.formatHourMinute(item.timeStart));
            // The end time is start plus duration, in whatever unit timeStart uses.
            holder.endTimeText.setText(AppUtils.formatHourMinute(startTime + duration));

            // The bar is split into three parts that add up to 100. For a fall from 80 to 50: base
            // 50, a drop segment of 30, and a remainder of 100 - 80 = 20.
            if (value < 0) {
                holder.chargeProgressBar.setProgress(item.levelEnd);
                holder.chargeProgressBar.setProgressColor(activity.getResources().getColor(R.color.color_prb_battery_bg));

                holder.chargeProgressBar.setSecondaryProgress(-value);
                holder.chargeProgressBar.setSecondaryProgressColor(activity.getResources().getColor(R.color.color_prb_battery_discharging));

                holder.chargeProgressBar.setThreeProgress(100 - item.levelStart);
            } else {
                // For a rise from 20 to 80: base 20, a gain segment of 60 in the charging colour,
                // and a remainder of 100 - 80 = 20.
                holder.chargeProgressBar.setProgress(item.levelStart);
                holder.chargeProgressBar.setProgressColor(activity.getResources().getColor(R.color.color_prb_battery_bg));

                holder.chargeProgressBar.setSecondaryProgress(value);
                holder.chargeProgressBar.setSecondaryProgressColor(activity.getResources().getColor(R.color.color_prb_battery_charging));

                holder.chargeProgressBar.setThreeProgress(100 - item.levelEnd);
            }
        } else {
            // The value is end minus start, so a drop from 90 to 60 gives -30, printed without a
            // plus sign.
            int value = item.dischargingLevelEnd - item.dischargingLevelStart;
            holder.quantityFromText.setText(String.format(Locale.getDefault(), "%d%%", item.dischargingLevelStart));
            holder.quantityToText.setText(String.format(Locale.getDefault(), "%d%%", item.dischargingLevelEnd));
            holder.chargedText.setText(String.format(Locale.getDefault(), "%d%%", value));
            holder.chargedText.setTextColor(activity.getResources().getColor(R.color.color_prb_battery_discharging));
            holder.durationText.setTextColor(activity.getResources().getColor(R.color.color_prb_battery_discharging));
            holder.quantityFromText.setTextColor(activity.getResources().getColor(R.color.color_prb_battery_discharging));
            holder.quantityToText.setTextColor(activity.getResources().getColor(R.color.color_prb_battery_discharging));
            holder.batteryIcon.setImageResource(R.drawable.ic_battery_change);
            holder.historyTypeText.setText(R.string.used);

            long startTime = item.timeStart;
            long duration = item.dischargingTotalTime;
            holder.durationText.setText(AppUtils.formatDurationHms(duration));
            holder.startTimeText.setText(AppUtils.formatHourMinute(item.timeStart));
            holder.endTimeText.setText(AppUtils.formatHourMinute(startTime + duration));

            // Uses the same 100-part split as a falling charge. A drop from 90 to 60 gives base
            // 60, Math.abs(-30) = 30 and a remainder of 10.
            holder.chargeProgressBar.setProgress(item.dischargingLevelEnd);
            holder.chargeProgressBar.setProgressColor(activity.getResources().getColor(R.color.color_prb_battery_bg_discharging));

            holder.chargeProgressBar.setSecondaryProgress(Math.abs(value));
            holder.chargeProgressBar.setSecondaryProgressColor(activity.getResources().getColor(R.color.color_prb_battery_discharging));

            holder.chargeProgressBar.setThreeProgress(100 - item.dischargingLevelStart);
        }
        // Every row shows its top divider, so rows are separated by their top lines. Only the last
        // row also shows a bottom divider, which closes the list.
        if (items.size() == 1 || position == items.size() - 1) {
            holder.topDivider.setVisibility(View.VISIBLE);
            holder.bottomDivider.setVisibility(View.VISIBLE);
        } else {
            holder.topDivider.setVisibility(View.VISIBLE);
            holder.bottomDivider.setVisibility(View.GONE);
        }

    }

    // Tạo view holder
    @Override
    public ChargingHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_charging_history, parent, false);
        return new ChargingHistoryViewHolder(view);
    }

    public void setClickListener(AppClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast assumes every holder came from onCreateViewHolder.
        bindItem(((ChargingHistoryViewHolder) holder), position);
    }
}
