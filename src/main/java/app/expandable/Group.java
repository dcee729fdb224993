/*
 * Holds a title and a raw list of child items, and writes them to a Parcel and reads them back in
 * the same order, title first and then the list. A concrete subclass is needed to create instances
 * and, through the protected Parcel constructor, to restore one.
 */
package app.expandable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled group of child items in an expandable list.
 */
public abstract class Group implements Parcelable {
    private String title;
    private List items;

    public Group(String title, List items) {
        this.title = title;
        this.items = items;
    }

    protected Group(Parcel parcel) {
        this.title = parcel.readString();
        ArrayList list = new ArrayList();
        // Rebuilds the items with the runtime subclass's class loader. A null list written earlier
        // comes back as an empty list.
        parcel.readList(list, getClass().getClassLoader());
        this.items = list;
    }

    public String getTitle() {
        return this.title;
    }

    public List getItems() {
        return this.items;
    }

    public int getChildCount() {
        // A null list counts as zero children.
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.title);
        parcel.writeList(this.items);
    }

    @Override
    public String toString() {
        return "Group{title='" + this.title + "', items=" + this.items + '}';
    }
}
