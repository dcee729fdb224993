/*
 * Presents six fixed junk categories (list positions 0 to 5) as an expandable list, with a header
 * row per category and one row per file in it, and tracks what the user has selected for cleaning.
 * Selection lives in three places that the click handlers keep in step: each FileItem's checked
 * flag, a per-group flag in checkedGroups, and a running selected size per category in
 * selectedTotals. Every toggle changes those, calls notifyDataSetChanged so rows rebind, then
 * calls notifyTotal, which sums the five selectable categories and reports the sum to the
 * OffsetListener. Row and delete clicks report the group and child position stored in view tags,
 * and after a deletion the owner calls updateSizes to lower the totals.
 */
package app.junk.ui;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import app.util.AppDialogs;
import app.util.AppUtils;
import app.util.FontManager;
import app.util.SizeFormatter;

import model.FileItem;
import model.JunkGroup;

import app.holder.GroupViewHolder;
import app.holder.ItemViewHolder;

import app.expandable.ExpandableRecyclerAdapter;

import app.expandable.Group;

import app.expandable.ChildViewHolderBase;
import app.expandable.GroupViewHolderBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;

/**
 * Group positions are fixed by the constructor's list order: 0 system cache, 1 app cache, 2 APK, 3
 * ad cache, 4 downloads, 5 big files; every branch below relies on that order.
 */
public class JunkAdapter extends ExpandableRecyclerAdapter {

    /**
     * The same list handed to the base adapter, so positions read here match the ones the base
     * class expands and binds.
     */
    private final ArrayList groups;
    private final AppCompatActivity activity;
    private final FontManager fontManager;
    /**
     * Starts empty, so reads pass a default that stands for the initial state: true for groups 1
     * to 3, false for groups 4 and 5. Only group click handlers write true; unchecking a single
     * item writes false.
     */
    private final SparseBooleanArray checkedGroups;
    // Selected size per group, keyed by the group title
    private final HashMap selectedTotals;
    /**
     * Edge length in pixels of the square thumbnail requested from Glide for media files in groups
     * 4 and 5.
     */
    private final int imageSize;
    /**
     * Used only to show the notice when the system cache header's check area is tapped.
     */
    private AppDialogs dialogs;
    /**
     * May be null until setListener is called; every callback site checks for null first, so
     * events before that are dropped.
     */
    private OffsetListener listener;
    /**
     * Full sizes per category, copied from the groups at construction and replaced by updateSizes.
     * A group toggle sets its selected total to one of these; systemCacheSize is instead recounted
     * from the items on every bind of group 0.
     */
    private double systemCacheSize;
    private double appCacheSize;
    private double apkSize;
    private double adCacheSize;
    private double downloadSize;
    private double bigFileSize;

    /**
     * Reads indexes 0 to 5 straight away, so the list must hold at least six JunkGroup objects in
     * the fixed order or construction throws.
     */
    public JunkAdapter(AppCompatActivity activity, FontManager fontManager, AppDialogs dialogs, ArrayList arrayList) {
        super(arrayList);
        this.groups = arrayList;
        this.activity = activity;
        this.imageSize = activity.getResources().getDimensionPixelSize(R.dimen.layout_img_width);
        this.fontManager = fontManager;
        this.dialogs = dialogs;
        // Index 0 is also read here, but the system cache has no entry in selectedTotals and never
        // adds to the reported total.
        this.systemCacheSize = ((JunkGroup) arrayList.get(0)).getTotalSize();
        this.appCacheSize = ((JunkGroup) arrayList.get(1)).getTotalSize();
        this.apkSize = ((JunkGroup) arrayList.get(2)).getTotalSize();
        this.adCacheSize = ((JunkGroup) arrayList.get(3)).getTotalSize();
        this.downloadSize = ((JunkGroup) arrayList.get(4)).getTotalSize();
        this.bigFileSize = ((JunkGroup) arrayList.get(5)).getTotalSize();
        this.selectedTotals = new HashMap();
        // Selected totals start in step with the checkedGroups defaults: groups 1 to 3 fully
        // selected at their full size, downloads and big files at zero. These five keys must stay
        // in place, since every handler unboxes the stored Double and a missing key would throw
        // NullPointerException.
        this.selectedTotals.put("App Cache", appCacheSize);
        this.selectedTotals.put("APK", apkSize);
        this.selectedTotals.put("Ad Cache", adCacheSize);
        this.selectedTotals.put("Download", 0.0d);
        this.selectedTotals.put("Big File", 0.0d);
        // The size is only a starting capacity; no entries are added, so the defaults passed to
        // get decide the first state.
        this.checkedGroups = new SparseBooleanArray(arrayList.size());
    }

    /**
     * Maps a fixed position to its localized header title and returns null for any position
     * outside 0 to 5.
     */
    private String groupTitle(int i) {
        if (i == 0) {
            return activity.getString(R.string.system_cache);
        }
        if (i == 1) {
            return activity.getString(R.string.visible_cache);
        }
        if (i == 2) {
            return activity.getString(R.string.obsolete_apk);
        }
        if (i == 3) {
            return activity.getString(R.string.ad_cache);
        }
        if (i == 4) {
            return activity.getString(R.string.downloaded_file);
        }
        if (i != 5) {
            return null;
        }
        return activity.getString(R.string.big_files);
    }

    /**
     * Rebuilds the system cache size from scratch by adding up item sizes, so group 0's header
     * follows items removed from that list. An exception partway through is swallowed and leaves
     * the partial sum in place.
     */
    private void sumSystemCache() {
        try {
            this.systemCacheSize = 0.0d;
            Iterator it = ((JunkGroup) this.groups.get(0)).getItems().iterator();
            while (it.hasNext()) {
                this.systemCacheSize += ((FileItem) it.next()).size;
            }
        } catch (Exception unused) {
        }
    }

    /**
     * Reads the Integer tags written in the system cache branch of bindChildView and passes both
     * positions to the listener; nothing changes in the adapter itself.
     */
    private void onDeleteClick(View view) {
        int parseInt = Integer.parseInt(view.getTag(R.id.groupPosition).toString());
        int parseInt2 = Integer.parseInt(view.getTag(R.id.childPosition).toString());
        OffsetListener offsetListener = this.listener;
        if (offsetListener != null) {
            offsetListener.onOffsetChanged(parseInt, parseInt2);
        }
    }

    /**
     * Toggles one app cache item and moves its size in or out of the category total. Example: a
     * selected total of 30 and an unchecked item of 5 gives 35 on this click, and 30 again on the
     * next. Unchecking also clears the group flag so the header shows unchecked; checking an item
     * leaves the group flag as it is.
     */
    private void onAppCacheItemClick(View view) {
        int parseInt = Integer.parseInt(view.getTag(R.id.groupPosition).toString());
        // Both positions come back from view tags rather than closure variables, so a recycled
        // view always acts on the item it was last bound to.
        FileItem fileItem = (FileItem) ((JunkGroup) this.groups.get(parseInt)).getItems().get(Integer.parseInt(view.getTag(R.id.childPosition).toString()));
        boolean z = fileItem.checked;
        fileItem.checked = !z;
        if (!z) {
            this.selectedTotals.put("App Cache", Double.valueOf(((Double) this.selectedTotals.get("App Cache")).doubleValue() + fileItem.size));
        } else {
            this.checkedGroups.put(parseInt, false);
            this.selectedTotals.put("App Cache", Double.valueOf(((Double) this.selectedTotals.get("App Cache")).doubleValue() - fileItem.size));
        }
        // Full rebind so the header row picks up the changed total and check icon as well as the
        // item row.
        notifyDataSetChanged();
        notifyTotal();
    }

    /**
     * Same toggle as the app cache handler, applied to the APK category total.
     */
    private void onApkItemClick(View view) {
        int parseInt = Integer.parseInt(view.getTag(R.id.groupPosition).toString());
        FileItem fileItem = (FileItem) ((JunkGroup) this.groups.get(parseInt)).getItems().get(Integer.parseInt(view.getTag(R.id.childPosition).toString()));
        boolean z = fileItem.checked;
        fileItem.checked = !z;
        if (!z) {
            this.selectedTotals.put("APK", Double.valueOf(((Double) this.selectedTotals.get("APK")).doubleValue() + fileItem.size));
        } else {
            this.checkedGroups.put(parseInt, false);
            this.selectedTotals.put("APK", Double.valueOf(((Double) this.selectedTotals.get("APK")).doubleValue() - fileItem.size));
        }
        notifyDataSetChanged();
        notifyTotal();
    }

    /**
     * Same toggle as the app cache handler, applied to the ad cache category total.
     */
    private void onAdCacheItemClick(View view) {
        int parseInt = Integer.parseInt(view.getTag(R.id.groupPosition).toString());
        FileItem fileItem = (FileItem) ((JunkGroup) this.groups.get(parseInt)).getItems().get(Integer.parseInt(view.getTag(R.id.childPosition).toString()));
        boolean z = fileItem.checked;
        fileItem.checked = !z;
        if (!z) {
            this.selectedTotals.put("Ad Cache", Double.valueOf(((Double) this.selectedTotals.get("Ad Cache")).doubleValue() + fileItem.size));
        } else {
            this.checkedGroups.put(parseInt, false);
            this.selectedTotals.put("Ad Cache", Double.valueOf(((Double) this.selectedTotals.get("Ad Cache")).doubleValue() - fileItem.size));
        }
        notifyDataSetChanged();
        notifyTotal();
    }

    /**
     * Same toggle as the app cache handler, applied to the downloads total, which starts at zero
     * because downloads start unselected.
     */
    private void onDownloadItemClick(View view) {
        int parseInt = Integer.parseInt(view.getTag(R.id.groupPosition).toString());
        FileItem fileItem = (FileItem) ((JunkGroup) this.groups.get(parseInt)).getItems().get(Integer.parseInt(view.getTag(R.id.childPosition).toString()));
        boolean z = fileItem.checked;
        fileItem.checked = !z;
        if (!z) {
            this.selectedTotals.put("Download", Double.valueOf(((Double) this.selectedTotals.get("Download")).doubleValue() + fileItem.size));
        } else {
            this.checkedGroups.put(parseInt, false);
            this.selectedTotals.put("Download", Double.valueOf(((Double) this.selectedTotals.get("Download")).doubleValue() - fileItem.size));
        }
        notifyDataSetChanged();
        notifyTotal();
    }

    /**
     * Same toggle as the app cache handler, applied to the big file total, which starts at zero.
     */
    private void onBigFileItemClick(View view) {
        int parseInt = Integer.parseInt(view.getTag(R.id.groupPosition).toString());
        FileItem fileItem = (FileItem) ((JunkGroup) this.groups.get(parseInt)).getItems().get(Integer.parseInt(view.getTag(R.id.childPosition).toString()));
        boolean z = fileItem.checked;
        fileItem.checked = !z;
        if (!z) {
            this.selectedTotals.put("Big File", Double.valueOf(((Double) this.selectedTotals.get("Big File")).doubleValue() + fileItem.size));
        } else {
            this.checkedGroups.put(parseInt, false);
            this.selectedTotals.put("Big File", Double.valueOf(((Double) this.selectedTotals.get("Big File")).doubleValue() - fileItem.size));
        }
        notifyDataSetChanged();
        notifyTotal();
    }

    /**
     * The base adapter supplies a generic holder; the cast works because onCreateChildViewHolder
     * always returns an ItemViewHolder.
     */
    @Override
    public void onBindChildViewHolder(ChildViewHolderBase childViewHolderBase, int groupPosition, Group group, int childPosition) {
        bindChildView((ItemViewHolder) childViewHolderBase, groupPosition, group, childPosition);
    }

    /**
     * The group's position in getGroups(), not the groupPosition argument, selects the branch. That position
     * must therefore follow the fixed 0-5 order.
     */
    public void bindChildView(final ItemViewHolder itemViewHolder, int groupPosition, Group group, int childPosition) {
        // Every branch, view tag and click route below uses this list position.
        int indexOf = getGroups().indexOf(group);
        JunkGroup junkGroup = (JunkGroup) group;
        final FileItem fileItem = (FileItem) junkGroup.getItems().get(childPosition);
        // Only the last row of the big file group, the last group, gets the rounded bottom
        // background and bottom spacing; every other row gets the plain background, which also
        // clears styles left on a recycled holder.
        if (indexOf == 5) {
            if (childPosition == ((JunkGroup) this.groups.get(5)).getItems().size() - 1) {
                itemViewHolder.bottomMargin.setVisibility(View.VISIBLE);
                itemViewHolder.cleanJunkButton.setBackgroundResource(R.drawable.bg_item_bottom);
            } else {
                itemViewHolder.bottomMargin.setVisibility(View.GONE);
                itemViewHolder.cleanJunkButton.setBackgroundResource(R.drawable.bg_item);
            }
        } else {
            itemViewHolder.bottomMargin.setVisibility(View.GONE);
            itemViewHolder.cleanJunkButton.setBackgroundResource(R.drawable.bg_item);
        }
        fontManager.applyProductSansRegular(itemViewHolder.nameText);
        fontManager.applyProductSansRegular(itemViewHolder.sizeText);
        fontManager.applyRobotoRegular(itemViewHolder.formatText);
        // Thumbnail and play icon are hidden before branching because holders are reused across
        // groups; only the download and big file branches turn them back on.
        itemViewHolder.thumbView.setVisibility(View.GONE);
        itemViewHolder.playIcon.setVisibility(View.GONE);
        // System cache rows show a delete icon instead of a check mark, and tapping it reports the
        // row to the listener rather than toggling selection.
        if (indexOf == 0) {
            itemViewHolder.nameText.setText(fileItem.name);
            itemViewHolder.sizeText.setText(SizeFormatter.formatSizeWithUnit(fileItem.size, activity));
            itemViewHolder.nameText.setSelected(true);
            itemViewHolder.checkContainer.setTag(fileItem.name);
            itemViewHolder.iconView.setVisibility(View.VISIBLE);
            itemViewHolder.formatText.setVisibility(View.GONE);
            itemViewHolder.checkContainer.setTag(R.id.groupPosition, indexOf);
            itemViewHolder.checkContainer.setTag(R.id.childPosition, childPosition);
            itemViewHolder.cleanJunkButton.setTag(R.id.groupPosition, indexOf);
            itemViewHolder.cleanJunkButton.setTag(R.id.childPosition, childPosition);
            itemViewHolder.checkBox.setTag(childPosition);
            itemViewHolder.checkBox.setImageResource(R.drawable.ic_delete);
            itemViewHolder.checkContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onDeleteClick(view);
                }
            });
        } else if (indexOf == 1) {
            itemViewHolder.nameText.setText(fileItem.name);
            itemViewHolder.sizeText.setText(SizeFormatter.formatSizeWithUnit(fileItem.size, activity));
            itemViewHolder.nameText.setSelected(true);
            itemViewHolder.checkContainer.setTag(R.id.groupPosition, indexOf);
            itemViewHolder.checkContainer.setTag(R.id.childPosition, childPosition);
            itemViewHolder.iconView.setVisibility(View.VISIBLE);
            itemViewHolder.formatText.setVisibility(View.GONE);
            itemViewHolder.checkContainer.setVisibility(View.VISIBLE);
            itemViewHolder.cleanJunkButton.setTag(R.id.groupPosition, indexOf);
            itemViewHolder.cleanJunkButton.setTag(R.id.childPosition, childPosition);
            if (fileItem.checked) {
                itemViewHolder.checkBox.setImageResource(R.drawable.ic_checked_green);
            } else {
                itemViewHolder.checkBox.setImageResource(R.drawable.ic_uncheck);
            }
            itemViewHolder.checkContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onAppCacheItemClick(view);
                }
            });
        } else if (indexOf == 2) {
            itemViewHolder.nameText.setText(AppUtils.getJunkCategoryName(activity, fileItem.path));
            itemViewHolder.sizeText.setText(SizeFormatter.formatSizeWithUnit(fileItem.size, activity));
            itemViewHolder.nameText.setSelected(true);
            itemViewHolder.checkContainer.setTag(R.id.groupPosition, indexOf);
            itemViewHolder.checkContainer.setTag(R.id.childPosition, childPosition);
            itemViewHolder.iconView.setVisibility(View.VISIBLE);
            itemViewHolder.formatText.setVisibility(View.GONE);
            itemViewHolder.checkContainer.setVisibility(View.VISIBLE);
            itemViewHolder.cleanJunkButton.setTag(R.id.groupPosition, indexOf);
            itemViewHolder.cleanJunkButton.setTag(R.id.childPosition, childPosition);
            if (fileItem.checked) {
                itemViewHolder.checkBox.setImageResource(R.drawable.ic_checked_green);
            } else {
                itemViewHolder.checkBox.setImageResource(R.drawable.ic_uncheck);
            }
            itemViewHolder.checkContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onApkItemClick(view);
                }
            });
        } else if (indexOf == 3) {
            itemViewHolder.nameText.setText(AppUtils.getJunkCategoryName(activity, fileItem.name));
            itemViewHolder.sizeText.setText(SizeFormatter.formatSizeWithUnit(fileItem.size, activity));
            itemViewHolder.iconView.setImageResource(R.drawable.ic_folder);
            itemViewHolder.iconView.setVisibility(View.VISIBLE);
            itemViewHolder.formatText.setVisibility(View.GONE);
            itemViewHolder.checkContainer.setTag(R.id.groupPosition, indexOf);
            itemViewHolder.checkContainer.setTag(R.id.childPosition, childPosition);
            itemViewHolder.checkContainer.setVisibility(View.VISIBLE);
            itemViewHolder.cleanJunkButton.setTag(R.id.groupPosition, indexOf);
            itemViewHolder.cleanJunkButton.setTag(R.id.childPosition, childPosition);
            itemViewHolder.checkBox.setTag(childPosition);
            if (fileItem.checked) {
                itemViewHolder.checkBox.setImageResource(R.drawable.ic_checked_green);
            } else {
                itemViewHolder.checkBox.setImageResource(R.drawable.ic_uncheck);
            }
            itemViewHolder.checkContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onAdCacheItemClick(view);
                }
            });
        } else if (indexOf == 4) {
            itemViewHolder.nameText.setText(AppUtils.getJunkCategoryName(activity, fileItem.path));
            itemViewHolder.sizeText.setText(SizeFormatter.formatSizeWithUnit(fileItem.size, activity));
            if (AppUtils.matchesSuffixGroupB(fileItem.path)) {
                itemViewHolder.thumbView.setVisibility(View.VISIBLE);
                itemViewHolder.playIcon.setVisibility(View.GONE);
                itemViewHolder.formatText.setVisibility(View.GONE);
                itemViewHolder.iconView.setVisibility(View.VISIBLE);
                itemViewHolder.iconView.setImageResource(R.drawable.ic_junk_photo);
                // The path is parsed as a Uri and turned back into a string for Glide, which
                // center-crops it to an imageSize square.
                Glide.with(activity).load(Uri.parse(fileItem.path).toString()).centerCrop().override(this.imageSize, this.imageSize).into(itemViewHolder.thumbView);
            } else if (AppUtils.matchesSuffixGroupC(fileItem.path)) {
                itemViewHolder.thumbView.setVisibility(View.VISIBLE);
                itemViewHolder.playIcon.setVisibility(View.VISIBLE);
                itemViewHolder.iconView.setVisibility(View.GONE);
                itemViewHolder.formatText.setVisibility(View.GONE);
                Glide.with(activity).load(Uri.parse(fileItem.path).toString()).centerCrop().placeholder(R.drawable.big_image_shape).override(this.imageSize, this.imageSize).into(itemViewHolder.thumbView);
            } else {
                // An icon resource of 0 means no specific icon is known; the row then shows a
                // generic file icon plus a short text label from the path.
                int fileIconRes = AppUtils.getFileTypeIcon(fileItem.path);
                itemViewHolder.thumbView.setVisibility(View.GONE);
                itemViewHolder.playIcon.setVisibility(View.GONE);
                itemViewHolder.iconView.setVisibility(View.VISIBLE);
                if (fileIconRes != 0) {
                    itemViewHolder.iconView.setImageResource(fileIconRes);
                    itemViewHolder.formatText.setVisibility(View.GONE);
                } else {
                    itemViewHolder.iconView.setImageResource(R.drawable.ic_junk_file_draft);
                    itemViewHolder.formatText.setVisibility(View.VISIBLE);
                    itemViewHolder.formatText.setText(AppUtils.getFileTypeLabel(fileItem.path));
                }
            }
            itemViewHolder.checkContainer.setTag(R.id.groupPosition, indexOf);
            itemViewHolder.checkContainer.setTag(R.id.childPosition, childPosition);
            itemViewHolder.checkContainer.setVisibility(View.VISIBLE);
            itemViewHolder.cleanJunkButton.setTag(R.id.groupPosition, indexOf);
            itemViewHolder.cleanJunkButton.setTag(R.id.childPosition, childPosition);
            itemViewHolder.checkBox.setTag(childPosition);
            if (fileItem.checked) {
                itemViewHolder.checkBox.setImageResource(R.drawable.ic_checked_green);
            } else {
                itemViewHolder.checkBox.setImageResource(R.drawable.ic_uncheck);
            }
            itemViewHolder.checkContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onDownloadItemClick(view);
                }
            });
        } else if (indexOf == 5) {
            itemViewHolder.nameText.setText(AppUtils.getJunkCategoryName(activity, fileItem.path));
            itemViewHolder.sizeText.setText(SizeFormatter.formatSizeWithUnit(fileItem.size, activity));
            if (AppUtils.matchesSuffixGroupB(fileItem.path)) {
                itemViewHolder.thumbView.setVisibility(View.VISIBLE);
                itemViewHolder.playIcon.setVisibility(View.GONE);
                itemViewHolder.formatText.setVisibility(View.GONE);
                itemViewHolder.iconView.setVisibility(View.VISIBLE);
                itemViewHolder.iconView.setImageResource(R.drawable.ic_junk_photo);
                Glide.with(activity).load(Uri.parse(fileItem.path).toString()).centerCrop().override(this.imageSize, this.imageSize).into(itemViewHolder.thumbView);
            } else if (AppUtils.matchesSuffixGroupC(fileItem.path)) {
                itemViewHolder.thumbView.setVisibility(View.VISIBLE);
                itemViewHolder.playIcon.setVisibility(View.VISIBLE);
                itemViewHolder.iconView.setVisibility(View.GONE);
                itemViewHolder.formatText.setVisibility(View.GONE);
                Glide.with(activity).load(Uri.parse(fileItem.path).toString()).centerCrop().placeholder(R.drawable.big_image_shape).override(this.imageSize, this.imageSize).into(itemViewHolder.thumbView);
            } else {
                int fileIconRes2 = AppUtils.getFileTypeIcon(fileItem.path);
                itemViewHolder.thumbView.setVisibility(View.GONE);
                itemViewHolder.playIcon.setVisibility(View.GONE);
                itemViewHolder.iconView.setVisibility(View.VISIBLE);
                if (fileIconRes2 != 0) {
                    itemViewHolder.iconView.setImageResource(fileIconRes2);
                    itemViewHolder.formatText.setVisibility(View.GONE);
                } else {
                    itemViewHolder.iconView.setImageResource(R.drawable.ic_junk_file_draft);
                    itemViewHolder.formatText.setVisibility(View.VISIBLE);
                    itemViewHolder.formatText.setText(AppUtils.getFileTypeLabel(fileItem.path));
                }
            }
            itemViewHolder.checkContainer.setTag(R.id.groupPosition, indexOf);
            itemViewHolder.checkContainer.setTag(R.id.childPosition, childPosition);
            itemViewHolder.checkContainer.setVisibility(View.VISIBLE);
            itemViewHolder.cleanJunkButton.setTag(R.id.groupPosition, indexOf);
            itemViewHolder.cleanJunkButton.setTag(R.id.childPosition, childPosition);
            itemViewHolder.checkBox.setTag(childPosition);
            if (fileItem.checked) {
                itemViewHolder.checkBox.setImageResource(R.drawable.ic_checked_green);
            } else {
                itemViewHolder.checkBox.setImageResource(R.drawable.ic_uncheck);
            }
            itemViewHolder.checkContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBigFileItemClick(view);
                }
            });
        }
        // App-based groups show the app icon, falling back to a generic APK icon
        if (indexOf == 0 || indexOf == 1 || indexOf == 2) {
            try {
                Drawable drawable = fileItem.icon;
                if (drawable != null) {
                    itemViewHolder.iconView.setImageDrawable(drawable);
                } else {
                    itemViewHolder.iconView.setImageResource(R.drawable.ic_junk_file_apk);
                }
            } catch (Exception unused) {
            }
        }
        // The whole-row button is wired for every group and reports the positions from its tags.
        itemViewHolder.cleanJunkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onChildClick(view);
            }
        });
    }

    /**
     * Parses the Integer tags written on the row button and forwards group and child position to
     * the listener when one is set.
     */
    private void onChildClick(View view) {
        int parseInt = Integer.parseInt(view.getTag(R.id.groupPosition).toString());
        int parseInt2 = Integer.parseInt(view.getTag(R.id.childPosition).toString());
        OffsetListener offsetListener = this.listener;
        if (offsetListener != null) {
            offsetListener.onOffsetChanged(parseInt, parseInt2);
        }
    }

    /**
     * The cast holds because onCreateGroupViewHolder always returns a GroupViewHolder.
     */
    @Override
    public void onBindGroupViewHolder(GroupViewHolderBase groupViewHolderBase, int i, Group group) {
        bindGroupView((GroupViewHolder) groupViewHolderBase, i, group);
    }

    /**
     * Binds a header from the group's list position, so title, icon, totals and check state all
     * follow the fixed 0 to 5 order; groups of another type get no binding at all.
     */
    public void bindGroupView(final GroupViewHolder groupViewHolder, int i, Group group) {
        int indexOf = getGroups().indexOf(group);
        if (group instanceof JunkGroup) {
            // Four animations are loaded on every bind but only started when the group still needs
            // its entry animation.
            Animation loadAnimation = AnimationUtils.loadAnimation(activity, R.anim.anim_zoom_in);
            Animation loadAnimation2 = AnimationUtils.loadAnimation(activity, R.anim.anim_zoom_in);
            Animation loadAnimation3 = AnimationUtils.loadAnimation(activity, R.anim.anim_fade_in);
            Animation loadAnimation4 = AnimationUtils.loadAnimation(activity, R.anim.anim_size_move_up);
            // The arrow follows the base adapter's expanded state, which is read at every bind so
            // a rebind after toggling shows the new direction.
            if (isGroupExpanded(group)) {
                groupViewHolder.moreButton.setImageResource(R.drawable.ic_expand_less);
            } else {
                groupViewHolder.moreButton.setImageResource(R.drawable.ic_expand_more);
            }
            groupViewHolder.nameText.setText(groupTitle(indexOf));
            // The system cache header shows a freshly summed size; other headers show the selected
            // total looked up by the group's own title, so a JunkGroup title that is not one of
            // the five keys makes the unboxing throw NullPointerException.
            if (indexOf == 0) {
                sumSystemCache();
                groupViewHolder.sizeText.setText(SizeFormatter.formatSizeWithUnit(this.systemCacheSize, activity));
            } else {
                groupViewHolder.sizeText.setText(SizeFormatter.formatSizeWithUnit(((Double) this.selectedTotals.get(group.getTitle())).doubleValue(), activity));
            }
            this.fontManager.applyProductSansRegular(groupViewHolder.nameText);
            this.fontManager.applyProductSansBold(groupViewHolder.sizeText);
            this.fontManager.applyProductSansRegular(groupViewHolder.totalSizeText);
            groupViewHolder.groupIcon.setImageResource(groupIcon(indexOf));
            // The second size line shows the group's full size next to the selected amount above
            // it.
            groupViewHolder.totalSizeText.setText(SizeFormatter.formatSizeWithUnit(((JunkGroup) group).getTotalSize(), activity));
            // Entry animations run only once per group
            if (((JunkGroup) group).needsAnimation) {
                groupViewHolder.moreButton.setVisibility(View.VISIBLE);
                groupViewHolder.moreButton.startAnimation(loadAnimation);
                groupViewHolder.checkIcon.setVisibility(View.VISIBLE);
                groupViewHolder.checkIcon.startAnimation(loadAnimation2);
                groupViewHolder.sizeText.setVisibility(View.VISIBLE);
                if (indexOf == 0) {
                    groupViewHolder.totalSizeText.setVisibility(View.GONE);
                } else {
                    groupViewHolder.sizeText.startAnimation(loadAnimation4);
                    groupViewHolder.totalSizeText.setVisibility(View.VISIBLE);
                    groupViewHolder.totalSizeText.startAnimation(loadAnimation3);
                }
                ((JunkGroup) group).needsAnimation = false;
            } else {
                groupViewHolder.moreButton.setVisibility(View.VISIBLE);
                groupViewHolder.checkIcon.setVisibility(View.VISIBLE);
                groupViewHolder.sizeText.setVisibility(View.VISIBLE);
                // The system cache header never shows the full-size line, since it has no separate
                // selected amount.
                if (indexOf == 0) {
                    groupViewHolder.totalSizeText.setVisibility(View.GONE);
                } else {
                    groupViewHolder.totalSizeText.setVisibility(View.VISIBLE);
                }
            }
            // Backgrounds make the list one rounded card: top shape on the first header, bottom
            // shape on the last header unless it is expanded and has a non-zero size, in which
            // case its last child row carries the bottom shape instead.
            if (indexOf == 0) {
                groupViewHolder.cleanJunkButton.setBackgroundResource(R.drawable.bg_group_item_top);
                groupViewHolder.bottomMargin.setVisibility(View.GONE);
            } else if (indexOf == 5) {
                if (isGroupExpandedAt(indexOf) && this.bigFileSize > 0.0d) {
                    groupViewHolder.cleanJunkButton.setBackgroundResource(R.drawable.bg_group_item);
                    groupViewHolder.bottomMargin.setVisibility(View.GONE);
                } else {
                    groupViewHolder.cleanJunkButton.setBackgroundResource(R.drawable.bg_group_item_bottom);
                    groupViewHolder.bottomMargin.setVisibility(View.VISIBLE);
                }
            } else {
                groupViewHolder.cleanJunkButton.setBackgroundResource(R.drawable.bg_group_item);
                groupViewHolder.bottomMargin.setVisibility(View.GONE);
            }
            // The bare tag holds the Integer position that onGroupCheckClick reads back.
            groupViewHolder.cleanJunkButton.setTag(indexOf);
            groupViewHolder.checkboxContainer.setTag(indexOf);
            // Group 0 shows a warning icon instead of a check mark; the other defaults match the
            // initial selection, true for 1 to 3 and false for 4 and 5.
            if (indexOf == 0) {
                groupViewHolder.checkIcon.setImageResource(R.drawable.ic_help_warning);
            } else if (indexOf == 1 || indexOf == 3 || indexOf == 2) {
                if (this.checkedGroups.get(indexOf, true)) {
                    groupViewHolder.checkIcon.setImageResource(R.drawable.ic_checked_green);
                } else {
                    groupViewHolder.checkIcon.setImageResource(R.drawable.ic_uncheck);
                }
            } else if (this.checkedGroups.get(indexOf, false)) {
                groupViewHolder.checkIcon.setImageResource(R.drawable.ic_checked_green);
            } else {
                groupViewHolder.checkIcon.setImageResource(R.drawable.ic_uncheck);
            }
            groupViewHolder.checkboxContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onGroupCheckClick(view);
                }
            });
        }
    }

    // Groups 1-3 start out checked, groups 4-5 unchecked; group 0 only shows a notice
    private void onGroupCheckClick(View view) {
        // The tag is the Integer written in bindGroupView, so the cast matches what was stored.
        int intValue = ((Integer) view.getTag()).intValue();
        if (intValue == 0) {
            dialogs.showCacheCleanNotice();
        } else if (intValue == 1) {
            // Flips the group flag from its current value or default. Example: the first tap on
            // group 1 reads the default true and stores false, setting App Cache to 0 and
            // unchecking every item; a second tap stores true and restores the full appCacheSize.
            this.checkedGroups.put(intValue, !this.checkedGroups.get(intValue, true));
            // The single-argument get is safe here because the key was written on the line before.
            if (this.checkedGroups.get(intValue)) {
                this.selectedTotals.put("App Cache", Double.valueOf(this.appCacheSize));
            } else {
                this.selectedTotals.put("App Cache", Double.valueOf(0.0d));
            }
            // Pushes the new group flag to every item so item rows and later item toggles start
            // from the same state.
            Iterator it = ((JunkGroup) this.groups.get(intValue)).getItems().iterator();
            while (it.hasNext()) {
                ((FileItem) it.next()).checked = this.checkedGroups.get(intValue);
            }
        } else if (intValue == 2) {
            this.checkedGroups.put(intValue, !this.checkedGroups.get(intValue, true));
            if (this.checkedGroups.get(intValue)) {
                this.selectedTotals.put("APK", Double.valueOf(this.apkSize));
            } else {
                this.selectedTotals.put("APK", Double.valueOf(0.0d));
            }
            Iterator it2 = ((JunkGroup) this.groups.get(intValue)).getItems().iterator();
            while (it2.hasNext()) {
                ((FileItem) it2.next()).checked = this.checkedGroups.get(intValue);
            }
        } else if (intValue == 3) {
            this.checkedGroups.put(intValue, !this.checkedGroups.get(intValue, true));
            if (this.checkedGroups.get(intValue)) {
                this.selectedTotals.put("Ad Cache", Double.valueOf(this.adCacheSize));
            } else {
                this.selectedTotals.put("Ad Cache", Double.valueOf(0.0d));
            }
            Iterator it3 = ((JunkGroup) this.groups.get(intValue)).getItems().iterator();
            while (it3.hasNext()) {
                ((FileItem) it3.next()).checked = this.checkedGroups.get(intValue);
            }
        } else if (intValue == 4) {
            // Downloads default to false, so the first tap selects: the total becomes the full
            // downloadSize and every item is checked.
            this.checkedGroups.put(intValue, !this.checkedGroups.get(intValue, false));
            if (this.checkedGroups.get(intValue)) {
                this.selectedTotals.put("Download", Double.valueOf(this.downloadSize));
            } else {
                this.selectedTotals.put("Download", Double.valueOf(0.0d));
            }
            Iterator it4 = ((JunkGroup) this.groups.get(intValue)).getItems().iterator();
            while (it4.hasNext()) {
                ((FileItem) it4.next()).checked = this.checkedGroups.get(intValue);
            }
        } else if (intValue == 5) {
            // Big files behave like downloads: the first tap selects the full bigFileSize and
            // checks every item.
            this.checkedGroups.put(intValue, !this.checkedGroups.get(intValue, false));
            if (this.checkedGroups.get(intValue)) {
                this.selectedTotals.put("Big File", Double.valueOf(this.bigFileSize));
            } else {
                this.selectedTotals.put("Big File", Double.valueOf(0.0d));
            }
            Iterator it5 = ((JunkGroup) this.groups.get(intValue)).getItems().iterator();
            while (it5.hasNext()) {
                ((FileItem) it5.next()).checked = this.checkedGroups.get(intValue);
            }
        }
        // Runs after every branch, including the group 0 notice, so rows rebind and the listener
        // gets the current sum.
        notifyDataSetChanged();
        notifyTotal();
    }

    /**
     * Adds the five selectable totals; system cache is never included. Example: App Cache 10, APK
     * 5, Ad Cache 2, Download 0, Big File 0 gives 17, which goes to onScaleChanged if a listener
     * is set.
     */
    private void notifyTotal() {
        double doubleValue = ((Double) this.selectedTotals.get("App Cache")).doubleValue() + ((Double) this.selectedTotals.get("APK")).doubleValue() + ((Double) this.selectedTotals.get("Ad Cache")).doubleValue() + ((Double) this.selectedTotals.get("Download")).doubleValue() + ((Double) this.selectedTotals.get("Big File")).doubleValue();
        OffsetListener offsetListener = this.listener;
        if (offsetListener != null) {
            offsetListener.onScaleChanged(doubleValue);
        }
    }

    /**
     * Position to header icon; position 0 and any position outside 0 to 5 both give the system
     * cache icon.
     */
    private int groupIcon(int i) {
        return i != 0 ? i != 1 ? i != 2 ? i != 3 ? i != 4 ? i != 5 ? R.drawable.ic_junk_system_cache : R.drawable.ic_junk_big_file : R.drawable.ic_junk_download : R.drawable.ic_junk_ad_cache : R.drawable.ic_junk_apk : R.drawable.ic_junk_app_cache : R.drawable.ic_junk_system_cache;
    }

    @Override
    public ItemViewHolder onCreateChildViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with attachToRoot false, as RecyclerView requires, so the recycler adds the
        // view itself.
        return new ItemViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_junk_file, viewGroup, false));
    }

    @Override
    public GroupViewHolder onCreateGroupViewHolder(ViewGroup viewGroup, int i) {
        return new GroupViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.group_item_junk_file, viewGroup, false));
    }

    /**
     * Sends the current total right away, so a new listener has a value before the first click.
     */
    public void setListener(OffsetListener offsetListener) {
        this.listener = offsetListener;
        notifyTotal();
    }

    /**
     * groupIndex is the group a deletion came from and removedSize is the size removed. appCacheSize to bigFileSize are the new full sizes
     * of groups 1-5. All five size fields are replaced, but only group groupIndex's total and selected
     * amount change. Index 0 or any other index changes no selected total.
     */
    public void updateSizes(int groupIndex, double removedSize, double appCacheSize, double apkSize, double adCacheSize, double downloadSize, double bigFileSize) {
        // All five full sizes are replaced first, so a later group toggle selects the new size
        // even for groups that did not change here.
        this.appCacheSize = appCacheSize;
        this.apkSize = apkSize;
        this.adCacheSize = adCacheSize;
        this.downloadSize = downloadSize;
        this.bigFileSize = bigFileSize;
        if (groupIndex == 1) {
            ((JunkGroup) this.groups.get(1)).setTotalSize(appCacheSize);
            // Example: a selected App Cache total of 30 with removedSize 5 becomes 25. Nothing
            // checks that the result stays at or above zero.
            this.selectedTotals.put("App Cache", Double.valueOf(((Double) this.selectedTotals.get("App Cache")).doubleValue() - removedSize));
        } else if (groupIndex == 2) {
            ((JunkGroup) this.groups.get(2)).setTotalSize(apkSize);
            this.selectedTotals.put("APK", Double.valueOf(((Double) this.selectedTotals.get("APK")).doubleValue() - removedSize));
        } else if (groupIndex == 3) {
            ((JunkGroup) this.groups.get(3)).setTotalSize(adCacheSize);
            this.selectedTotals.put("Ad Cache", Double.valueOf(((Double) this.selectedTotals.get("Ad Cache")).doubleValue() - removedSize));
        } else if (groupIndex == 4) {
            ((JunkGroup) this.groups.get(4)).setTotalSize(downloadSize);
            this.selectedTotals.put("Download", Double.valueOf(((Double) this.selectedTotals.get("Download")).doubleValue() - removedSize));
        } else if (groupIndex == 5) {
            ((JunkGroup) this.groups.get(5)).setTotalSize(bigFileSize);
            this.selectedTotals.put("Big File", Double.valueOf(((Double) this.selectedTotals.get("Big File")).doubleValue() - removedSize));
        }
        // Only the total is reported; notifyDataSetChanged is not called, so header rows show the
        // new sizes when they are next bound.
        notifyTotal();
    }
}
