/*
 * Feeds a list of Group objects to a RecyclerView by asking ExpandableListModel to map each flat
 * adapter position to a group header or a child row. Subclasses create and bind both kinds of
 * holder. This class chooses between them by view type, registers itself as the click listener of
 * each group holder, and on a header click flips the group's entry in the model's expanded array
 * and reports the inserted or removed child range. That array is the only expansion state.
 * expandGroup and collapseGroup are the only code here that change it and notify.
 */
package app.expandable;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * RecyclerView adapter over groups and their children, laid out flat by ExpandableListModel.
 * Clicking a group header expands or collapses it.
 */
public abstract class ExpandableRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements GroupViewHolderBase.OnGroupClickListener {
    // view types, as ExpandableListPosition.type
    private static final int TYPE_CHILD = 1;
    private static final int TYPE_GROUP = 2;

    /**
     * Protected so subclasses can read the flat layout and expansion state while binding.
     */
    protected final ExpandableListModel expandableList;

    /**
     * Takes a raw list, but every element is later cast to Group, so each one must be a Group.
     */
    public ExpandableRecyclerAdapter(List groups) {
        this.expandableList = new ExpandableListModel(groups);
    }

    public abstract GroupViewHolderBase onCreateGroupViewHolder(ViewGroup parent, int viewType);

    public abstract ChildViewHolderBase onCreateChildViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindGroupViewHolder(GroupViewHolderBase holder, int flatPosition, Group group);

    public abstract void onBindChildViewHolder(ChildViewHolderBase holder, int flatPosition, Group group, int childIndex);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only group holders get this adapter as their click listener. Child holders are returned
        // as the subclass built them.
        if (viewType == TYPE_GROUP) {
            GroupViewHolderBase holder = onCreateGroupViewHolder(parent, viewType);
            holder.setOnGroupClickListener(this);
            return holder;
        }
        return onCreateChildViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Turns the flat position into a type, a group index and a child index.
        ExpandableListPosition listPosition = this.expandableList.getExpandablePosition(position);
        // The group is fetched for both row types, so child binding also receives its owning
        // group.
        Group group = this.expandableList.getGroup(listPosition);
        if (listPosition.type == TYPE_GROUP) {
            onBindGroupViewHolder((GroupViewHolderBase) holder, position, group);
        } else {
            onBindChildViewHolder((ChildViewHolderBase) holder, position, group, listPosition.childPos);
        }
    }

    @Override
    public int getItemCount() {
        return this.expandableList.getFlatCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 1 or 2, which RecyclerView passes back to onCreateViewHolder as viewType.
        return this.expandableList.getExpandablePosition(position).type;
    }

    /** Toggles the group whose header is at flatPosition; returns true if it is now expanded. */
    @Override
    public boolean onGroupClick(int flatPosition) {
        // A holder that is not bound reports its adapter position as -1, and this range check
        // ignores that case.
        if (flatPosition < 0 || flatPosition >= getItemCount()) {
            return false;
        }
        int groupIndex = this.expandableList.getExpandablePosition(flatPosition).groupPos;
        if (this.expandableList.expanded[groupIndex]) {
            collapseGroup(groupIndex);
            return false;
        }
        expandGroup(groupIndex);
        return true;
    }

    public void expandGroup(int groupIndex) {
        // Returns early when already expanded, so the same children are never reported as inserted
        // twice.
        if (this.expandableList.expanded[groupIndex]) {
            return;
        }
        // The flag is set before notifying, so getItemCount already includes the new children when
        // RecyclerView asks. For example, a header at flat position 4 with two children reports
        // positions 5 and 6 as inserted.
        this.expandableList.expanded[groupIndex] = true;
        int header = this.expandableList.getFlatPosition(ExpandableListPosition.obtain(TYPE_GROUP, groupIndex, -1, 0));
        // The header is rebound as well, so it can show its new expanded state.
        notifyItemChanged(header);
        notifyItemRangeInserted(header + 1, ((Group) this.expandableList.groups.get(groupIndex)).getChildCount());
    }

    public void collapseGroup(int groupIndex) {
        if (!this.expandableList.expanded[groupIndex]) {
            return;
        }
        int header = this.expandableList.getFlatPosition(ExpandableListPosition.obtain(TYPE_GROUP, groupIndex, -1, 0));
        // The flag is cleared after the header position is read and before the removal is
        // reported, so the reported count matches the smaller getItemCount.
        this.expandableList.expanded[groupIndex] = false;
        notifyItemChanged(header);
        // A group with no items, or with a null list, reports an empty range.
        notifyItemRangeRemoved(header + 1, ((Group) this.expandableList.groups.get(groupIndex)).getChildCount());
    }

    public boolean isGroupExpanded(Group group) {
        // indexOf uses equals. Group does not override it, so unless a subclass does, this matches
        // the same instance only. A group that is not in the list gives false.
        int index = this.expandableList.groups.indexOf(group);
        return index >= 0 && this.expandableList.expanded[index];
    }

    public boolean isGroupExpandedAt(int groupIndex) {
        // The index is not checked, so a value outside the group range throws
        // ArrayIndexOutOfBoundsException.
        return this.expandableList.expanded[groupIndex];
    }

    public List getGroups() {
        // Returns the model's own list. Changing it directly is not reported to the RecyclerView.
        return this.expandableList.groups;
    }
}
