/*
 * Value object naming a row by group, child, flat index and type, handed out through obtain.
 * obtain takes an instance from a static pool when one is there, reset first, or creates one, then
 * sets all four fields; equality and hashing cover those same four fields.
 */
package app.expandable;

import java.util.ArrayList;

public class ExpandableListPosition {
    private static final ArrayList pool = new ArrayList(5);
    public int groupPos;
    public int childPos;

    /**
     * Package-private, so only code in app.expandable can read the flat index directly.
     */
    int flatListPos;
    public int type;

    private ExpandableListPosition() {
    }

    private static ExpandableListPosition acquire() {
        ExpandableListPosition position;
        // The pool list is locked for both the check and the removal so concurrent callers cannot
        // take the same instance.
        synchronized (pool) {
            if (pool.isEmpty()) {
                return new ExpandableListPosition();
            }
            position = (ExpandableListPosition) pool.remove(0);
        }
        position.reset();
        return position;
    }

    public static ExpandableListPosition obtain(int type, int groupPos, int childPos, int flatListPos) {
        ExpandableListPosition acquire = acquire();
        acquire.type = type;
        acquire.groupPos = groupPos;
        acquire.childPos = childPos;
        acquire.flatListPos = flatListPos;
        return acquire;
    }

    private void reset() {
        this.groupPos = 0;
        this.childPos = 0;
        this.flatListPos = 0;
        this.type = 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o != null && getClass() == o.getClass()) {
            ExpandableListPosition other = (ExpandableListPosition) o;
            if (this.groupPos != other.groupPos) {
                return false;
            }
            if (this.childPos != other.childPos) {
                return false;
            }
            if (this.flatListPos != other.flatListPos) {
                return false;
            }
            return this.type == other.type;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Example: groupPos 1, childPos 2, flatListPos 3, type 1 gives ((1*31+2)*31+3)*31+1 =
        // 31807.
        return ((((this.groupPos * 31) + this.childPos) * 31) + this.flatListPos) * 31 + this.type;
    }

    @Override
    public String toString() {
        return "ExpandableListPosition{groupPos=" + this.groupPos + ", childPos=" + this.childPos + ", flatListPos=" + this.flatListPos + ", type=" + this.type + '}';
    }
}
