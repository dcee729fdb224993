/*
 * Shows AppInfo entries as item_app rows in a RecyclerView. The size text always shows the total
 * size, while the second line depends on the sort mode set through setSortType. bindItem fills
 * each row and stores its position in the tags of the check area and the row, which the click
 * handlers read back. Ticking flips the entry's selected flag, redraws all rows and then tells the
 * optional CheckChangeListener. Tapping the row tells the optional AppClickListener. If a listener
 * is unset, that event goes no further than the adapter's own state.
 */
package app.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import adapter.AppClickListener;
import app.listener.CheckChangeListener;

import app.util.FontManager;
import app.util.SizeFormatter;
import app.util.AppUtils;

import app.util3.AppInfo;

import app.viewholder.AppViewHolder;

import java.util.ArrayList;
import java.util.Locale;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;
import mirilio.phonecleaner.batterydoctor.fastcharging.appsmanager.AppsManagerActivity;

public class AppsAdapter extends RecyclerView.Adapter {
    /**
     * Both listeners may stay null; the notify methods check for that before calling them.
     */
    private AppClickListener itemClickListener;
    private CheckChangeListener checkChangeListener;
    /**
     * Chooses the second line in bindItem: 0 total size, 1 cache, 2 data, 3 app size, 4 version, 5
     * install time. Any other value leaves the line empty. It starts at 0.
     */
    private int sortType = 0;

    private final ArrayList items;
    private final AppsManagerActivity activity;
    private final FontManager fontHelper;

    public AppsAdapter(AppsManagerActivity activity, ArrayList items) {
        this.items = items;
        this.activity = activity;
        this.fontHelper = new FontManager(activity);
    }

    /**
     * Flips the selected flag of the entry at the position bindItem put in the tag and rebinds
     * every row so the check icon is current. Only after that does it report the position to the
     * listener, so the listener reads the new flag.
     */
    private void toggleCheck(View view) {
        int position = Integer.parseInt(view.getTag().toString());
        ((AppInfo) this.items.get(position)).selected = !((AppInfo) this.items.get(position)).selected;
        notifyDataSetChanged();
        notifyCheckChanged(position);
    }

    private void onOpenClick(View view) {
        notifyItemClicked(Integer.parseInt(view.getTag().toString()));
    }

    private void notifyCheckChanged(int position) {
        if (this.checkChangeListener != null) {
            this.checkChangeListener.onCheckChanged(position);
        }
    }

    private void notifyItemClicked(int position) {
        if (this.itemClickListener != null) {
            this.itemClickListener.onAppClick(position);
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public void bindItem(AppViewHolder holder, int position) {
        String str;
        AppInfo appInfo = (AppInfo) this.items.get(position);
        holder.nameText.setText(appInfo.name);
        holder.sizeText.setText(SizeFormatter.formatSizeWithUnit(appInfo.totalSize, this.activity));
        // Builds the label for the current sort mode. For example, with sortType 1 the line is the
        // cache label, a colon and a space, then the cache size formatted by SizeFormatter.
        switch (this.sortType) {
            case 4:
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(this.activity.getString(R.string.app_version));
                stringBuilder.append(" ");
                stringBuilder.append(appInfo.version);
                str = stringBuilder.toString();
                break;
            case 1:
                StringBuilder stringBuilder2 = new StringBuilder();
                stringBuilder2.append(this.activity.getString(R.string.filter_specify_by_size_cache));
                stringBuilder2.append(": ");
                str = stringBuilder2.toString() + SizeFormatter.formatSizeWithUnit(appInfo.cacheSize, this.activity);
                break;
            case 2:
                StringBuilder stringBuilder3 = new StringBuilder();
                stringBuilder3.append(this.activity.getString(R.string.filter_specify_by_size_data));
                stringBuilder3.append(": ");
                str = stringBuilder3.toString() + SizeFormatter.formatSizeWithUnit(appInfo.dataSize, this.activity);
                break;
            case 3:
                StringBuilder stringBuilder4 = new StringBuilder();
                stringBuilder4.append(this.activity.getString(R.string.filter_specify_by_size_app));
                stringBuilder4.append(": ");
                str = stringBuilder4.toString() + SizeFormatter.formatSizeWithUnit(appInfo.appSize, this.activity);
                break;
            case 5:
                // The install time is formatted by AppUtils and inserted into the localized
                // template using the device's default locale.
                str = String.format(Locale.getDefault(), this.activity.getString(R.string.about_app_install_time), new Object[]{AppUtils.formatDateWithPrefix(appInfo.installTime)});
                break;
            case 0:
                StringBuilder stringBuilder5 = new StringBuilder();
                stringBuilder5.append(this.activity.getString(R.string.filter_specify_by_size_total));
                stringBuilder5.append(": ");
                str = stringBuilder5.toString() + SizeFormatter.formatSizeWithUnit(appInfo.totalSize, this.activity);
                break;
            // Unknown sort values give an empty string, so text from a recycled row is still
            // overwritten.
            default:
                str = "";
                break;
        }
        holder.versionText.setText(str);
        Drawable icon = appInfo.icon;
        // Both branches set an image, so a recycled row never keeps an old icon; apps without one
        // get the unknown-app drawable.
        if (icon != null) {
            holder.iconView.setImageDrawable(icon);
        } else {
            holder.iconView.setImageResource(R.drawable.ic_unknown_app);
        }
        this.fontHelper.applyProductSansRegular(holder.nameText);
        this.fontHelper.applyProductSansRegular(holder.sizeText);
        this.fontHelper.applyProductSansRegular(holder.versionText);
        // Uses the same shape rules as the APK list: a single row gets both dividers, the first
        // row only the top one, the last only the bottom one, and middle rows none. With 2 items,
        // position 0 is the top row and position 1 is the bottom row.
        if (this.items.size() == 1) {
            holder.topDivider.setVisibility(View.VISIBLE);
            holder.bottomDivider.setVisibility(View.VISIBLE);
            holder.rootView.setBackgroundResource(R.drawable.bg_group_item_one);
        } else if (position == 0) {
            holder.topDivider.setVisibility(View.VISIBLE);
            holder.bottomDivider.setVisibility(View.GONE);
            holder.rootView.setBackgroundResource(R.drawable.bg_group_item_top);
        } else if (position == this.items.size() - 1) {
            holder.topDivider.setVisibility(View.GONE);
            holder.bottomDivider.setVisibility(View.VISIBLE);
            holder.rootView.setBackgroundResource(R.drawable.bg_group_item_bottom);
        } else {
            holder.topDivider.setVisibility(View.GONE);
            holder.bottomDivider.setVisibility(View.GONE);
            holder.rootView.setBackgroundResource(R.drawable.bg_group_item);
        }
        // Unticked rows use a radio-button-style icon. Both branches set an image, so recycled
        // rows show the right state.
        if (appInfo.selected) {
            holder.checkIcon.setImageResource(R.drawable.ic_checked_green);
        } else {
            holder.checkIcon.setImageResource(R.drawable.ic_radio_button_unchecked);
        }
        // Tags are rewritten on every bind because rows are recycled, and toggleCheck and
        // onOpenClick parse them back to positions.
        holder.checkContainer.setTag(position);
        holder.checkContainer.setOnClickListener(v -> {
            this.toggleCheck(v);
        });
        holder.rootView.setTag(position);
        holder.rootView.setOnClickListener(v -> {
            this.onOpenClick(v);
        });
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new AppViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_app, viewGroup, false));
    }

    public void setItemClickListener(AppClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setCheckChangeListener(CheckChangeListener checkChangeListener) {
        this.checkChangeListener = checkChangeListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindItem((AppViewHolder) viewHolder, i);
    }

    /**
     * Only stores the mode. Nothing is redrawn here, so rows already on screen keep their old line
     * until they are bound again.
     */
    public void setSortType(int sortType) {
        this.sortType = sortType;
    }
}
