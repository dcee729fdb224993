/*
 * Binds AppUsageInfo entries to rows that show an app's name and icon. Unless the host activity is
 * ActivityRunningApps, each row also shows a detail line and a usage share. The detail line
 * depends on sortType, and the share divides the item's totalTime by the adapter's totalTime,
 * which the caller sets through setTotalTime. Each row stores its position as a tag, so taps reach
 * the AppClickListener as an index.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;
import app.util.FontManager;

import java.util.ArrayList;
import java.util.Locale;

import adapter.AppClickListener;

import app.holder.AppUsageViewHolder;
import app.model.AppUsageInfo;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;
import mirilio.phonecleaner.batterydoctor.fastcharging.activity.ActivityRunningApps;

public class AppUsageAdapter
        extends RecyclerView.Adapter {

    private final FontManager viewHelper;

    private final AppCompatActivity activity;
    private final ArrayList items;
    /**
     * Fixed at construction from the activity's type. It selects both the row layout and whether
     * usage details are shown.
     */
    private final boolean isRunning;

    /**
     * Denominator for each row's share. Because the division is done in float, zero gives
     * Infinity, or NaN when the item's time is also zero.
     */
    private long totalTime;
    /**
     * Defaults to 2, the screen-time line. Values 0 and 1 both show the last-used time, 3 shows
     * the open count and any other value shows an empty detail line.
     */
    private int sortType = 2;

    private AppClickListener listener;

    public AppUsageAdapter(AppCompatActivity activity, FontManager viewHelper, ArrayList items) {
        this.isRunning = activity instanceof ActivityRunningApps;
        this.items = items;
        this.activity = activity;
        this.viewHelper = viewHelper;
    }

    private void onItemClick(View v) {
        int position = Integer.parseInt(v.getTag().toString());
        dispatchClick(position);
    }

    private void dispatchClick(int i) {
        if (listener != null) {
            listener.onAppClick(i);
        }
    }

    @Override
    public int getItemCount() {
        // A null list is counted as empty.
        if (this.items != null) {
            return this.items.size();
        }
        return 0;
    }

    public void bindItem(AppUsageViewHolder holder, int position) {
        if (this.items == null || this.items.isEmpty()) {
            return;
        }
        AppUsageInfo item = (AppUsageInfo) this.items.get(position);
        holder.nameText.setText(item.label);
        if (item.icon != null) {
            holder.iconView.setImageDrawable(item.icon);
        } else {
            holder.iconView.setImageResource(R.drawable.ic_unknown_app);
        }
        // Running-app rows hide the detail line and leave the percent text and usage bar
        // untouched.
        if (isRunning) {
            holder.detailText.setVisibility(View.GONE);
        } else {
            String text;
            switch (sortType) {
                case 3: {
                    // opened_times is used as a format string, with launchCount as its only
                    // argument.
                    text = String.format(Locale.getDefault(), this.activity.getString(R.string.opened_times), item.launchCount);
                    break;
                }
                case 2: // screen time
                    text = this.activity.getString(R.string.filter_sort_type_screen_time) + ": " + AppUtils.formatDurationHms(item.totalTime);
                    break;
                case 0:
                case 1: // last used
                    // isRecent chooses a weekday-and-time form of lastTime over a short
                    // date-and-time form.
                    text = this.activity.getString(R.string.filter_sort_type_last_used) + ": " +
                            (item.isRecent ?
                                    AppUtils.formatWeekdayTime(item.lastTime) :
                                    AppUtils.formatDateTimeShort(item.lastTime));
                    break;
                default:
                    text = "";
                    break;
            }
            holder.detailText.setVisibility(View.VISIBLE);
            holder.detailText.setText(text);
            viewHelper.applyProductSansBold(holder.percentText);
            // Example: an item with 30 minutes out of a 120-minute total gives f = 0.25, shown as
            // 25.0%, with progress 25 and secondary progress 75.
            float f = (item.totalTime / (float) totalTime);
            holder.percentText.setText(String.format(Locale.getDefault(), "%.1f%%", f * 100));
            holder.usageBar.setProgress(f * 100);
            holder.usageBar.setSecondaryProgress(100 - (f * 100));
        }
        viewHelper.applyProductSansRegular(holder.nameText);
        viewHelper.applyProductSansRegular(holder.detailText);
        viewHelper.applyProductSansRegular(holder.secondaryText);

        // Only the spacers depend on position here: a single row gets both, the first row gets the
        // top one and the last row gets the bottom one.
        if (this.items.size() == 1) {
            holder.topSpace.setVisibility(View.VISIBLE);
            holder.bottomSpace.setVisibility(View.VISIBLE);
        } else if (position == 0) {
            holder.topSpace.setVisibility(View.VISIBLE);
            holder.bottomSpace.setVisibility(View.GONE);
        } else {
            if (position == this.items.size() - 1) {
                holder.topSpace.setVisibility(View.GONE);
                holder.bottomSpace.setVisibility(View.VISIBLE);
            } else {
                holder.topSpace.setVisibility(View.GONE);
                holder.bottomSpace.setVisibility(View.GONE);
            }
        }
        // The tag is rewritten on every bind because the holder may have shown another position
        // before.
        holder.itemLayout.setTag(Integer.valueOf(position));
        holder.itemLayout.setOnClickListener(v -> {
            onItemClick(v);
        });
    }

    @Override
    public AppUsageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater
                .from(parent.getContext())
                .inflate(isRunning ? R.layout.item_app_running : R.layout.item_app_usage, parent, false);
        return new AppUsageViewHolder(view);
    }

    public void setListener(AppClickListener listener) {
        this.listener = listener;
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((AppUsageViewHolder) holder, position);
    }
}
