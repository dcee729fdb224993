/*
 * Binds AppInfo entries to file rows in a RecyclerView and styles each row by its place in the
 * list and by a display mode that picks image, photo, audio, draft or generic-file layouts. Each
 * row keeps its list position as a view tag. A tap on the check area flips the entry's hidden
 * flag, which acts as its checked state, rebinds the whole list and reports the new value. A tap
 * on the row reports the entry and the current mode to the FileActionListener given to
 * setListener.
 */
package app.manage;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import app.util.SizeFormatter;
import app.util.AppUtils;
import app.util.FontManager;

import java.util.ArrayList;

import app.filelist.FileViewHolder;
import app.info.AppInfo;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;

public class FileManageAdapter extends RecyclerView.Adapter {

    /**
     * Applies the ProductSans and Roboto typefaces to the row's text views on every bind.
     */
    private final FontManager viewHelper;

    private final AppCompatActivity activity;
    private final ArrayList items;

    /**
     * Pixel size read once from the image_thumb_view dimension. Every Glide load is overridden to
     * a square of this size.
     */
    private final int thumbSize;

    /**
     * Chooses the branch in bindItem, and only 10 to 14 are handled. Any other value, including
     * the default of zero, leaves the icon, thumbnail and extension views as the recycled holder
     * left them.
     */
    private int displayMode;

    /**
     * Optional. While it is null, taps still toggle the check state but nothing is reported.
     */
    private FileActionListener multiItemClickListener;

    public FileManageAdapter(AppCompatActivity activity, ArrayList items) {
        this.items = items;
        this.activity = activity;
        viewHelper = new FontManager(activity);
        thumbSize = activity.getResources().getDimensionPixelSize(R.dimen.image_thumb_view);
    }

    // item点击事件
    private void onItemCheckClick(View view) {
        // The position comes from the tag set in bindItem, so it reflects the list as it stood at
        // the last bind.
        int itemPos = Integer.parseInt(view.getTag().toString());
        ((AppInfo) items.get(itemPos)).hidden = !((AppInfo) items.get(itemPos)).hidden;
        // Rebinds every row, not just this one. The flag is reported after it is flipped, so the
        // listener receives the new value.
        notifyDataSetChanged();
        if (multiItemClickListener != null) {
            multiItemClickListener.onItemChecked(itemPos, ((AppInfo) items.get(itemPos)).hidden);
        }
    }

    private void onItemActionClick(View view) {
        int itemPos = Integer.parseInt(view.getTag().toString());
        if (multiItemClickListener != null) {
            multiItemClickListener.onItemClick(((AppInfo) items.get(itemPos)), displayMode);
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Fills one row in a fixed order: name, size and fonts, then the grouped look from its
     * position, then the mode-specific icon or thumbnail, then the check icon and both click
     * handlers.
     */
    public void bindItem(FileViewHolder holder, int position) {
        AppInfo appInfo = ((AppInfo) this.items.get(position));
        holder.nameText.setText(appInfo.packageName);
        holder.sizeText.setText(SizeFormatter.formatSizeWithUnit(appInfo.weight, this.activity));
        viewHelper.applyProductSansRegular(holder.nameText);
        viewHelper.applyProductSansRegular(holder.sizeText);
        viewHelper.applyRobotoRegular(holder.extensionText);
        // The single-item test comes first because position 0 would otherwise take the top branch.
        // With three items, row 0 gets the top background, row 1 the plain one and row 2 the
        // bottom one.
        if (this.items.size() == 1) {
            holder.topSpace.setVisibility(View.VISIBLE);
            holder.bottomSpace.setVisibility(View.VISIBLE);
            holder.topFill.setVisibility(View.GONE);
            holder.bottomFill.setVisibility(View.GONE);
            holder.itemLayout.setBackgroundResource(R.drawable.bg_group_item_one);
        } else if (position == 0) {
            holder.topSpace.setVisibility(View.VISIBLE);
            holder.bottomSpace.setVisibility(View.GONE);
            holder.topFill.setVisibility(View.VISIBLE);
            holder.bottomFill.setVisibility(View.GONE);
            holder.itemLayout.setBackgroundResource(R.drawable.bg_group_item_top);
        } else {
            if (position == this.items.size() - 1) {
                holder.topSpace.setVisibility(View.GONE);
                holder.bottomSpace.setVisibility(View.VISIBLE);
                holder.topFill.setVisibility(View.GONE);
                holder.bottomFill.setVisibility(View.VISIBLE);
                holder.itemLayout.setBackgroundResource(R.drawable.bg_group_item_bottom);
            } else {
                holder.topSpace.setVisibility(View.GONE);
                holder.bottomSpace.setVisibility(View.GONE);
                holder.topFill.setVisibility(View.GONE);
                holder.bottomFill.setVisibility(View.GONE);
                holder.itemLayout.setBackgroundResource(R.drawable.bg_group_item);
            }
        }
        // Each case sets the visibility of all four views (typeIcon, extensionText, thumbnail and
        // photoIndicator) because holders are recycled and may still carry another row's state.
        switch (displayMode) {
            case 10: {
                holder.typeIcon.setVisibility(View.VISIBLE);
                holder.extensionText.setVisibility(View.GONE);
                holder.thumbnail.setVisibility(View.VISIBLE);
                // Clearing the drawable first stops a recycled row from keeping the previous row's
                // picture.
                holder.thumbnail.setImageDrawable(null);
                holder.photoIndicator.setVisibility(View.GONE);
                holder.typeIcon.setImageResource(R.drawable.ic_landscape);
                // The entry's label is loaded as the image location, after being parsed into a Uri
                // and turned back into a string.
                RequestBuilder<Drawable> builder = Glide.with(activity)
                        .load(Uri.parse(appInfo.label).toString())
                        .centerCrop()
                        .placeholder(R.drawable.big_image_shape);
                builder.override(thumbSize, thumbSize)
                        .into(holder.thumbnail);
                break;
            }
            // Same load as case 10, but the photo indicator is shown in place of the type icon.
            case 11: {
                holder.typeIcon.setVisibility(View.GONE);
                holder.extensionText.setVisibility(View.GONE);

                holder.thumbnail.setVisibility(View.VISIBLE);
                holder.thumbnail.setImageDrawable(null);
                holder.photoIndicator.setVisibility(View.VISIBLE);
                RequestBuilder<Drawable> builder = Glide.with(activity)
                        .load(Uri.parse(appInfo.label).toString())
                        .centerCrop()
                        .placeholder(R.drawable.big_image_shape);
                builder.override(thumbSize, thumbSize)
                        .into(holder.thumbnail);
                break;
            }
            case 12: {
                holder.typeIcon.setVisibility(View.VISIBLE);
                holder.extensionText.setVisibility(View.GONE);
                holder.thumbnail.setVisibility(View.VISIBLE);
                holder.thumbnail.setImageDrawable(null);
                holder.photoIndicator.setVisibility(View.GONE);
                holder.typeIcon.setImageResource(R.drawable.ic_junk_audio_file);
                // Without an icon URI, any pending Glide load for this view is cleared so a
                // recycled row does not later receive another item's artwork. The thumbnail stays
                // visible but empty.
                if (appInfo.iconUri!= null) {
                    RequestBuilder<Drawable> builder = Glide.with(activity)
                            .load(appInfo.iconUri)
                            .centerCrop();
                    builder.override(thumbSize, thumbSize)
                            .into(holder.thumbnail);

                } else {
                    Glide.with(activity).clear(holder.thumbnail);
                }
                break;
            }
            case 13: {
                // Shows the draft icon and a type label taken from the file name, with no
                // thumbnail.
                holder.typeIcon.setImageResource(R.drawable.ic_junk_file_draft);
                holder.typeIcon.setVisibility(View.VISIBLE);
                holder.extensionText.setVisibility(View.VISIBLE);
                holder.thumbnail.setVisibility(View.GONE);
                holder.photoIndicator.setVisibility(View.GONE);
                holder.extensionText.setText(AppUtils.getFileTypeLabel(appInfo.label));
                break;
            }
            case 14: {
                holder.typeIcon.setVisibility(View.VISIBLE);
                holder.extensionText.setVisibility(View.GONE);
                holder.thumbnail.setVisibility(View.GONE);
                holder.photoIndicator.setVisibility(View.GONE);
                // The extension test lowercases the label first, so "Game.APK" takes the package
                // branch and shows the entry's own icon when it has one.
                if (appInfo.label.toLowerCase().endsWith(".apk")
                        || appInfo.label.toLowerCase().endsWith(".xapk")
                        || appInfo.label.toLowerCase().endsWith(".apks")) {
                    if (appInfo.icon != null) {
                        holder.typeIcon.setImageDrawable(appInfo.icon);
                    } else {
                        holder.typeIcon.setImageResource(R.drawable.ic_junk_apk);
                    }
                } else {
                    // A result of zero means no icon is known. The row then falls back to the
                    // draft icon with a text label, just as in case 13.
                    int iconRes = AppUtils.getFileTypeIcon(appInfo.label);
                    if (iconRes != 0) {
                        holder.typeIcon.setImageResource(iconRes);
                    } else {
                        holder.typeIcon.setImageResource(R.drawable.ic_junk_file_draft);
                        holder.extensionText.setVisibility(View.VISIBLE);
                        holder.extensionText.setText(AppUtils.getFileTypeLabel(appInfo.label));
                    }
                }
                break;
            }
        }
        if (appInfo.hidden) {
            holder.checkIcon.setImageResource(R.drawable.ic_checked_green);
        } else {
            holder.checkIcon.setImageResource(R.drawable.ic_uncheck);
        }
        // Both tags are rewritten on every bind because this holder may previously have shown a
        // different position.
        holder.checkArea.setTag(Integer.valueOf(position));
        holder.checkArea.setOnClickListener(v -> {
            onItemCheckClick(v);
        });

        holder.itemLayout.setTag(Integer.valueOf(position));
        holder.itemLayout.setOnClickListener(v -> {
            onItemActionClick(v);
        });
    }


    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated with attachToRoot set to false, so RecyclerView attaches it itself
        // while the parent's layout params still apply.
        final View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_manage_file, parent, false);
        return new FileViewHolder(view);
    }


    public void setListener(FileActionListener listener) {
        multiItemClickListener = listener;
    }

    /**
     * Does not rebind. Rows already on screen keep their old mode until they are bound again.
     */
    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((FileViewHolder) holder, position);
    }
}
