/*
 * Shows a grid of square screenshot thumbnails, each with a size label and a checkbox, backed by a
 * list of ImageItem whose selected flag the checkbox writes directly. A full bind fills every view
 * and attaches listeners, while a bind carrying the "UPDATE_SELECT_BUTTON" payload only re-syncs
 * the checkbox. Checkbox changes and cell clicks report the holder's current adapter position to
 * the optional listener.
 */
package screenshots;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.FontManager;
import app.util.ImageLoader;
import app.util.SizeFormatter;

import java.util.List;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;

/**
 * Adapter cho RecyclerView hiển thị ảnh
 */
public class ImageAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference, not copied; checkbox changes write each item's selected flag straight
     * into this list.
     */
    private final List<ImageItem> items;
    private PhotoClickListener listener;
    private final Context context;
    private final FontManager fontManager;
    private final int spacing;
    private final int spanCount;
    /**
     * Chooses the gap count in onCreateViewHolder: spanCount + 1 gaps when true, spanCount - 1
     * otherwise.
     */
    private final boolean reverse;
    public ImageAdapter(Context context, FontManager fontManager, List<ImageItem> items, int spanCount, int spacing,boolean reverse,PhotoClickListener listener) {
        this.context = context;
        this.fontManager = fontManager;
        this.items = items;
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.reverse = reverse;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
    public void bindItem(ImageViewHolder holder, int position) {
        ImageItem item = items.get(position);
        {
            boolean checked = item.selected;

            // Update Checkbox state
            holder.checkBox.setChecked(checked);
            // The lambda looks up the holder's adapter position when it fires, not the position
            // bound here, so it follows the item if rows shift.
            holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> onCheckChanged(holder, buttonView, isChecked));
            holder.sizeText.setText(SizeFormatter.formatSizeWithUnit(item.size,context));
            fontManager.applyProductSansRegular(holder.sizeText);
            ImageLoader.loadImage(context, item.path, holder.thumb);

            holder.button.setOnClickListener(v -> onItemClick(holder, v));
        }
    }
    public void bindPayload(ImageViewHolder holder, int position, @NonNull List<Object> payloads) {
        // With no payload the base implementation runs, which performs a full bind through
        // onBindViewHolder(holder, position).
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            // Other payloads leave the holder untouched; this one re-syncs only the checkbox,
            // skipping the image reload.
            if(payloads.contains("UPDATE_SELECT_BUTTON")){
                ImageItem item = items.get(position);
                holder.checkBox.setChecked(item.selected);
            }
        }
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_image_screenshot, parent, false);

        // Set dynamic height = width (vuông)
        int totalSpacing = ((reverse) ? spanCount+1 : spanCount-1) * spacing;
        // Example: width 1000, spanCount 3, spacing 10 gives (1000 - 20) / 3 = 326 when reverse is
        // false, and (1000 - 40) / 3 = 320 when true; integer division drops the remainder.
        int spanWidth = (parent.getWidth() - totalSpacing) / spanCount;
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(spanWidth, spanWidth);
        view.setLayoutParams(params);

        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((ImageViewHolder) holder,position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        bindPayload((ImageViewHolder) holder, position, payloads);
    }

    private void onCheckChanged(ImageViewHolder holder, CompoundButton buttonView, boolean isChecked) {
        items.get(holder.getAdapterPosition()).selected = isChecked;
        if (listener != null) {
            listener.onSelectionChanged(holder.getAdapterPosition());
        }
    }

    private void onItemClick(ImageViewHolder holder, View view) {
        if (listener != null) {
            listener.onPhotoClick(holder.getAdapterPosition());
        }
    }
}
