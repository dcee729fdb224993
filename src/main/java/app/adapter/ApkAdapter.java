/*
 * Shows a list of ApkInfo entries as item_app rows in a RecyclerView, each with name, formatted
 * size, a version line and an icon, and lets the user tick a row or open it. onCreateViewHolder
 * inflates rows and onBindViewHolder hands them to bindItem, which also stores each row's position
 * in its view tags. The two click handlers read those tags back. A tick flips the entry's selected
 * flag and asks the activity to refresh its clean button, while a tap on the row passes the
 * position to the activity's onItemSelected.
 */
package app.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.util.FontManager;
import app.util.SizeFormatter;

import model.ApkInfo;

import app.viewholder.AppViewHolder;

import java.util.ArrayList;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;
import mirilio.phonecleaner.batterydoctor.fastcharging.appsmanager.ActivityApkManager;

public class ApkAdapter extends RecyclerView.Adapter {

    private final ActivityApkManager activity;
    private final FontManager fontHelper;
    /**
     * The list given to the constructor is kept as is, so the activity and the adapter share one
     * list object; elements are cast to ApkInfo when read.
     */
    private final ArrayList items;

    public ApkAdapter(ActivityApkManager activityApkManager, ArrayList arrayList) {
        this.items = arrayList;
        this.activity = activityApkManager;
        this.fontHelper = new FontManager(activityApkManager);
    }

    /**
     * Reads the position that bindItem stored in the tag, flips that entry's selected flag and
     * redraws every row so the check icon follows. Only then does it call updateCleanButton, so
     * the activity sees the new flag. The tag holds the position from the last bind, so rows must
     * be rebound after the list changes order or size.
     */
    private void toggleCheck(View view) {
        int position = Integer.parseInt(view.getTag().toString());
        ((ApkInfo) this.items.get(position)).selected = !((ApkInfo) this.items.get(position)).selected;
        notifyDataSetChanged();
        activity.updateCleanButton();
    }

    private void showAppDetail(View view) {
        this.activity.onItemSelected(Integer.parseInt(view.getTag().toString()));
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public void bindItem(AppViewHolder holder, int position) {
        ApkInfo apkInfo = (ApkInfo) this.items.get(position);
        holder.nameText.setText(apkInfo.name);
        holder.sizeText.setText(SizeFormatter.formatSizeWithUnit(apkInfo.size, this.activity));
        StringBuilder sb2 = new StringBuilder();
        sb2.append(this.activity.getString(R.string.app_version));
        sb2.append(" ");
        sb2.append(apkInfo.version);
        holder.versionText.setText(sb2.toString());

        Drawable drawable = apkInfo.icon;
        // Both branches set an image, so a recycled row never keeps the previous entry's icon; a
        // missing icon falls back to the APK drawable.
        if (drawable == null) {
            holder.iconView.setImageResource(R.drawable.ic_junk_file_apk);
        } else {
            holder.iconView.setImageDrawable(drawable);
        }
        this.fontHelper.applyProductSansRegular(holder.nameText);
        this.fontHelper.applyProductSansRegular(holder.sizeText);
        this.fontHelper.applyProductSansRegular(holder.versionText);
        // Picks the row shape from its place in the list. A lone row gets both dividers and the
        // single-item background. Otherwise the first row shows only the top divider, the last
        // only the bottom, and middle rows neither. With 3 items, positions 0, 1 and 2 get the
        // top, plain and bottom backgrounds.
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
        if (apkInfo.selected) {
            holder.checkIcon.setImageResource(R.drawable.ic_checked_green);
        } else {
            holder.checkIcon.setImageResource(R.drawable.ic_uncheck);
        }
        // Tags are reset on every bind because rows are recycled, and both click handlers depend
        // on them.
        holder.checkContainer.setTag(position);
        holder.checkContainer.setOnClickListener(v -> {
            this.toggleCheck(v);
        });
        holder.rootView.setTag(position);
        holder.rootView.setOnClickListener(v -> {
            this.showAppDetail(v);
        });
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new AppViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_app, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindItem((AppViewHolder) viewHolder, i);
    }
}
