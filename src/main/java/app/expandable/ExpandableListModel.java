/*
 * Maps rows of a flat list onto groups and their children, where each group takes one header row
 * plus, when its expanded flag is set, one row per child. Counting and both conversions sum the
 * same per-group row count in group order.
 */
package app.expandable;

import java.util.List;

public class ExpandableListModel {
    public List groups;
    public boolean[] expanded;

    public ExpandableListModel(List list) {
        this.groups = list;
        // One flag per group present at construction, all collapsed; groups added to the list
        // later have no flag.
        this.expanded = new boolean[list.size()];
        for (int i = 0; i < list.size(); i++) {
            this.expanded[i] = false;
        }
    }

    /** Rows taken by a group: its header, plus its children when expanded. */
    private int groupRowCount(int groupIndex) {
        if (this.expanded[groupIndex]) {
            return ((Group) this.groups.get(groupIndex)).getChildCount() + 1;
        }
        return 1;
    }

    public Group getGroup(ExpandableListPosition expandableListPosition) {
        return (Group) this.groups.get(expandableListPosition.groupPos);
    }

    public int getFlatPosition(ExpandableListPosition expandableListPosition) {
        int flatPos = 0;
        for (int groupIndex = 0; groupIndex < expandableListPosition.groupPos; groupIndex++) {
            flatPos += groupRowCount(groupIndex);
        }
        return flatPos;
    }

    /**
     * Type 2 marks a header with childPos -1, type 1 a child. Example with group 0 expanded over 3
     * children: flat 2 gives group 0 child 1; flat 4 passes group 0's 4 rows and gives group 1's
     * header. flatPos must be below getFlatCount, otherwise the loop runs out and this throws.
     */
    public ExpandableListPosition getExpandablePosition(int flatPos) {
        int remaining = flatPos;
        for (int groupIndex = 0; groupIndex < this.groups.size(); groupIndex++) {
            int groupRowCount = groupRowCount(groupIndex);
            if (remaining == 0) {
                return ExpandableListPosition.obtain(2, groupIndex, -1, flatPos);
            }
            if (remaining < groupRowCount) {
                return ExpandableListPosition.obtain(1, groupIndex, remaining - 1, flatPos);
            }
            remaining -= groupRowCount;
        }
        throw new RuntimeException("Unknown state");
    }

    public int getFlatCount() {
        int count = 0;
        for (int groupIndex = 0; groupIndex < this.groups.size(); groupIndex++) {
            count += groupRowCount(groupIndex);
        }
        return count;
    }
}
