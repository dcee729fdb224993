/*
 * Binds BigFileItem rows for one category to the shared item_manage_file row layout and lets the
 * user toggle each row's selection. The items list belongs to the caller. The adapter reads and
 * flips its selected flags in place, and after the caller changes the list it must call refresh so
 * rows are rebound. Categories 0 and 1 get a Glide-loaded thumbnail and the others get a file-type
 * icon. A tap flips the flag, rebinds that row and then reports the new state to the activity.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging.bigfiles.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import app.filelist.FileViewHolder;
import app.util.AppUtils;
import app.util.FontManager;
import app.util.SizeFormatter;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;
import mirilio.phonecleaner.batterydoctor.fastcharging.bigfiles.ActivityBigFiles;
import mirilio.phonecleaner.batterydoctor.fastcharging.bigfiles.model.BigFileItem;

/**
 * File rows of one big-file category (0 image, 1 media, 2 audio, 3 document, 4 other). A tap
 * toggles the row's selection and reports it to ActivityBigFiles.onItemChecked.
 */
public class BigFilesAdapter extends RecyclerView.Adapter<FileViewHolder> {
    private final ActivityBigFiles activity;
    private final ArrayList<BigFileItem> items;
    private final int category;
    private final FontManager fontManager;
    private final int thumbSize;

    public BigFilesAdapter(ActivityBigFiles activity, ArrayList<BigFileItem> items, int category) {
        this.activity = activity;
        this.items = items;
        this.category = category;
        this.fontManager = new FontManager(activity);
        // Pixel size that Glide resizes each thumbnail to, read once here rather than on every
        // bind.
        this.thumbSize = activity.getResources().getDimensionPixelSize(R.dimen.image_thumb_view);
    }

    public void refresh() {
        // Rebinds every row, since the adapter can't tell which items the caller changed.
        notifyDataSetChanged();
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FileViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_manage_file, parent, false));
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int position) {
        BigFileItem item = items.get(position);
        holder.nameText.setText(new File(item.path).getName());
        holder.sizeText.setText(SizeFormatter.formatSizeWithUnit(item.size, activity));
        fontManager.applyProductSansRegular(holder.nameText);
        fontManager.applyProductSansRegular(holder.sizeText);
        fontManager.applyRobotoRegular(holder.extensionText);
        // Extra space goes only above the first row and below the last, so a list of one item
        // shows both.
        holder.topSpace.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        holder.bottomSpace.setVisibility(position == items.size() - 1 ? View.VISIBLE : View.GONE);
        holder.topFill.setVisibility(View.GONE);
        holder.bottomFill.setVisibility(View.GONE);

        // Reset before the branches because holders are recycled, and a previous bind may have
        // shown these views.
        holder.extensionText.setVisibility(View.GONE);
        holder.photoIndicator.setVisibility(View.GONE);
        if (category == 0 || category == 1) {
            holder.typeIcon.setVisibility(View.GONE);
            holder.thumbnail.setVisibility(View.VISIBLE);
            // Clears a recycled holder's old picture so it doesn't show before the placeholder
            // appears.
            holder.thumbnail.setImageDrawable(null);
            holder.photoIndicator.setVisibility(category == 1 ? View.VISIBLE : View.GONE);
            Glide.with(activity).load(Uri.parse(item.path).toString()).centerCrop()
                    .placeholder(R.drawable.big_image_shape).override(thumbSize, thumbSize).into(holder.thumbnail);
        } else {
            holder.thumbnail.setVisibility(View.GONE);
            holder.typeIcon.setVisibility(View.VISIBLE);
            int iconRes = AppUtils.getFileTypeIcon(item.path);
            // A zero result means there is no known icon for this file, so the generic draft icon
            // is shown with the type label as text instead.
            if (iconRes != 0) {
                holder.typeIcon.setImageResource(iconRes);
            } else {
                holder.typeIcon.setImageResource(R.drawable.ic_junk_file_draft);
                holder.extensionText.setVisibility(View.VISIBLE);
                holder.extensionText.setText(AppUtils.getFileTypeLabel(item.path));
            }
        }

        holder.checkIcon.setImageResource(item.selected ? R.drawable.ic_checked_green : R.drawable.ic_uncheck);
        View.OnClickListener toggle = v -> {
            // The position is read at click time rather than captured at bind time, because the
            // row may have moved since. NO_POSITION means the row is being removed or not yet laid
            // out, and the tap is dropped.
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            BigFileItem clicked = items.get(pos);
            clicked.selected = !clicked.selected;
            // Rebinds the row so the check icon shows the new flag before the activity is told.
            notifyItemChanged(pos);
            activity.onItemChecked(pos, clicked.selected);
        };
        holder.checkArea.setOnClickListener(toggle);
        holder.itemLayout.setOnClickListener(toggle);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
