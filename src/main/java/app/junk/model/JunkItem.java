/*
 * Holds one junk entry's display name, path, selection flag and icon, and defines its ordering and
 * identity. compareTo casts its argument and delegates to compareItems, so sorting a list of these
 * puts every selected item before every unselected one, each group ordered by name. Equality and
 * hash code depend only on the path, so two items with the same path but different names or
 * selection states count as the same item in sets and maps.
 */
package app.junk.model;

import android.graphics.drawable.Drawable;

public class JunkItem implements Comparable {
    public String name;
    public String path;
    public boolean selected;
    public Drawable icon;

    public JunkItem(String name, String path, boolean isSelected) {
        this.name = name;
        this.path = path;
        this.selected = isSelected;
    }

    // Selected items sort first, then by name
    public int compareItems(JunkItem other) {
        if (this.selected && other.selected) {
            return this.name.compareTo(other.getName());
        } else if (this.selected) {
            return -1;
        } else if (other.selected) {
            return 1;
        } else {
            return this.name.compareTo(other.getName());
        }
    }

    public String getName() {
        return this.name;
    }

    public String getPath() {
        return this.path;
    }

    @Override
    public int compareTo(Object obj) {
        // The cast means comparing against an object that is not a JunkItem throws
        // ClassCastException.
        return compareItems((JunkItem) obj);
    }

    public boolean isSelected() {
        return this.selected;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof JunkItem) {
            return this.path.equals(((JunkItem) obj).getPath());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.path == null ? 0 : this.path.hashCode();
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
