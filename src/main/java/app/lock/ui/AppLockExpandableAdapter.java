/*
 * Shows apps for an app lock screen in three expandable groups (index 0 locked, 1 recommended to
 * lock, 2 installed), each a PathList of JunkItem entries. The ExpandableRecyclerAdapter base
 * calls the create and bind hooks, which delegate to bindGroup and bindChild. These pick
 * backgrounds, spacers and titles from the group's index in the shared groups list. Each child
 * stores its group and child positions as view tags, and its click handlers read them back to
 * notify the registered OnChildClickListener.
 */
package app.lock.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.util.FontManager;

import app.expandable.Group;

import java.util.ArrayList;
import java.util.Locale;

import app.expandable.ChildViewHolderBase;
import app.expandable.GroupViewHolderBase;

import app.junk.model.JunkItem;
import app.junk.model.PathList;

import d9.AppChildViewHolder;
import d9.AppGroupViewHolder;

import app.expandable.ExpandableRecyclerAdapter;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;

/**
 * Expects the list given to the constructor to hold at least three PathList groups, since binding
 * reads groups.get(0), get(1) and get(2) by fixed index.
 */
public class AppLockExpandableAdapter extends ExpandableRecyclerAdapter{
    /**
     * Same list as passed to the base class, so indexes here match getGroups().
     */
    private final ArrayList groups;
    private OnChildClickListener childClickListener;
    private final FontManager fontHelper;

    public AppLockExpandableAdapter(Context context,ArrayList list) {
        super(list);
        this.groups=list;
        fontHelper=new FontManager(context);
    }

    /**
     * Reads the positions that bindChild stored as tags; does nothing until
     * setOnChildClickListener has been called.
     */
    private void onChildClick(View v) {
        if (childClickListener == null) {
            return;
        }
        int childPosition = Integer.parseInt(v.getTag(R.id.childPosition).toString());
        int groupPosition = Integer.parseInt(v.getTag(R.id.groupPosition).toString());

        childClickListener.onChildClick(groupPosition, childPosition);
    }

    /**
     * Used for taps on the whole row and forwards the same callback as the lock button, so both
     * targets act the same.
     */
    private void onChildTap(View v) {
        if (childClickListener == null) {
            return;
        }
        int childPosition = Integer.parseInt(v.getTag(R.id.childPosition).toString());
        int groupPosition = Integer.parseInt(v.getTag(R.id.groupPosition).toString());

        childClickListener.onChildClick(groupPosition, childPosition);
    }

    @Override
    public void onBindChildViewHolder(ChildViewHolderBase eChildViewHolder, int groupIndex,
                                      Group group, int childIndex) {
        // The cast holds because onCreateChildViewHolder always returns an AppChildViewHolder.
        AppChildViewHolder holder = (AppChildViewHolder) eChildViewHolder;
        bindChild(holder,groupIndex,group,childIndex);
    }

    @Override
    public void onBindGroupViewHolder(GroupViewHolderBase eGroupViewHolder, int groupPosition,
                                      Group group) {
        // The cast holds because onCreateGroupViewHolder always returns an AppGroupViewHolder.
        AppGroupViewHolder holder = (AppGroupViewHolder) eGroupViewHolder;
        bindGroup(holder,groupPosition,group);
    }

    public void bindChild(AppChildViewHolder holder, int groupPosition, Group group, int position) {
        // The group index comes from the group's place in the list, not from the groupPosition
        // argument, so the tags and styling follow the data order.
        int parentPosition = getGroups().indexOf(group);

        fontHelper.applyProductSansRegular(holder.appName);

        // position is the child's index inside this group's paths.
        JunkItem junkAppData = (JunkItem) ((PathList) group).getPaths().get(position);

        // The selected flag decides whether the closed or open lock icon is shown.
        if (junkAppData.isSelected()) {
            holder.lockIcon.setImageResource(R.drawable.ic_lock);
        } else {
            holder.lockIcon.setImageResource(R.drawable.ic_lock_open);
        }

        // Groups 0 and 1 always use the plain item background with no bottom spacer.
        if (parentPosition == 0) {
            holder.bottomSpace.setVisibility(View.GONE);
            holder.itemContainer.setBackgroundResource(R.drawable.bg_item);
        } else if (parentPosition == 1) {
            holder.bottomSpace.setVisibility(View.GONE);
            holder.itemContainer.setBackgroundResource(R.drawable.bg_item);
        } else if (position == ((PathList) groups.get(2)).getPaths().size() - 1) {
            holder.bottomSpace.setVisibility(View.VISIBLE);
            holder.itemContainer.setBackgroundResource(R.drawable.bg_item_bottom);
        } else {
            holder.bottomSpace.setVisibility(View.GONE);
            holder.itemContainer.setBackgroundResource(R.drawable.bg_item);
        }


        Drawable d = junkAppData.icon;
        if (d != null) {
            holder.appIcon.setImageDrawable(d);
        } else {
            holder.appIcon.setImageResource(R.drawable.ic_unknown_app);
        }

        // Falls back to the item's path when it has no display name.
        if (junkAppData.getName() != null) {
            holder.appName.setText(junkAppData.getName());
        } else {
            holder.appName.setText(junkAppData.getPath());
        }

        // Tags are set on both clickable views because each click handler reads them from the view
        // it was given.
        holder.lockButton.setTag(R.id.groupPosition, parentPosition);
        holder.lockButton.setTag(R.id.childPosition, position);
        holder.itemContainer.setTag(R.id.groupPosition, parentPosition);
        holder.itemContainer.setTag(R.id.childPosition, position);

        holder.lockButton.setOnClickListener(v->{
            onChildClick(v);
        });
        holder.itemContainer.setOnClickListener(v->{
            onChildTap(v);
        });
    }

    /**
     * Styles a header by its group index; group 2's look also depends on whether it is expanded.
     */
    public void bindGroup(AppGroupViewHolder holder, int groupPosition, Group group) {

        int parentPosition = getGroups().indexOf(group);

        fontHelper.applyProductSansBold(holder.titleText);
        fontHelper.applyProductSansBold(holder.countText);

        // The container is tagged with the group index from the list.
        holder.groupContainer.setTag(parentPosition);

        if (parentPosition == 0) {
            holder.groupContainer.setBackgroundResource(R.drawable.bg_group_item_top);
            holder.titleText.setText(R.string.locked_apps);
            // The count is the number of paths in group 0, formatted with the default locale's
            // digits.
            holder.countText.setText(String.format(Locale.getDefault(), "%d", ((PathList) groups.get(0)).getPaths().size()));
            holder.firstGroupSpace.setVisibility(View.VISIBLE);
            holder.bottomSpace.setVisibility(View.GONE);
            holder.groupIcon.setImageResource(R.drawable.ic_encrypted);

        } else if (parentPosition == 1) {
            holder.groupContainer.setBackgroundResource(R.drawable.bg_group_item);
            holder.titleText.setText(R.string.recommend_to_lock);
            holder.countText.setText(String.format(Locale.getDefault(), "%d", ((PathList) groups.get(1)).getPaths().size()));
            holder.firstGroupSpace.setVisibility(View.GONE);
            holder.bottomSpace.setVisibility(View.GONE);
            holder.groupIcon.setImageResource(R.drawable.ic_encrypted_add);
        } else {
            holder.titleText.setText(R.string.installed_apps);
            holder.countText.setText(String.format(Locale.getDefault(), "%d", ((PathList) groups.get(2)).getPaths().size()));
            holder.groupIcon.setImageResource(R.drawable.ic_apps);

            // A collapsed group 2 is the last visible row, so it takes the bottom-rounded
            // background and spacer; once expanded, its last child takes them instead.
            if (isGroupExpanded(group)) {
                holder.groupContainer.setBackgroundResource(R.drawable.bg_group_item);
                holder.firstGroupSpace.setVisibility(View.GONE);
                holder.bottomSpace.setVisibility(View.GONE);
            } else {
                holder.groupContainer.setBackgroundResource(R.drawable.bg_group_item_bottom);
                holder.firstGroupSpace.setVisibility(View.GONE);
                holder.bottomSpace.setVisibility(View.VISIBLE);
            }
        }

        // The expand arrow follows the current expansion state of this group.
        if (isGroupExpanded(group)) {
            holder.expandIcon.setImageResource(R.drawable.ic_expand_less);
        } else {
            holder.expandIcon.setImageResource(R.drawable.ic_expand_more);
        }
    }

    @Override
    public AppChildViewHolder onCreateChildViewHolder(ViewGroup childViewGroup, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(childViewGroup.getContext());
        final View view = inflater.inflate(R.layout.item_apps_lock, childViewGroup, false);
        return new AppChildViewHolder(view);
    }

    @Override
    public AppGroupViewHolder onCreateGroupViewHolder(ViewGroup parentViewGroup, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parentViewGroup.getContext());
        final View view = inflater.inflate(R.layout.group_item_apps_lock, parentViewGroup, false);
        return new AppGroupViewHolder(view);
    }

    public void setOnChildClickListener(OnChildClickListener listener) {
        this.childClickListener = listener;
    }


}
