/*
 * A Parcelable expandable-list group that adds the summed size of its items and a one-time
 * animation flag to Group. The parcel constructor reads the fields back in the exact order
 * writeToParcel writes them.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import app.expandable.Group;

/**
 * A group of the junk list (System Cache, App Cache, APK, ...) with the total size of its items.
 */
public class JunkGroup extends Group {
    /**
     * Rebuilds a JunkGroup from a parcel through the protected constructor, as Parcelable
     * requires.
     */
    public static final Parcelable.Creator<JunkGroup> CREATOR = new Parcelable.Creator<JunkGroup>() {
        @Override
        public JunkGroup createFromParcel(Parcel in) {
            return new JunkGroup(in);
        }

        @Override
        public JunkGroup[] newArray(int size) {
            return new JunkGroup[size];
        }
    };

    private double totalSize;
    // the group row animates its size once
    public boolean needsAnimation = true;

    public JunkGroup(String title, ArrayList items, double totalSize) {
        super(title, items);
        this.totalSize = totalSize;
    }

    /**
     * The order must match writeToParcel: Group's own fields first, then the total size, then the
     * flag stored as an int (non-zero means true).
     */
    protected JunkGroup(Parcel parcel) {
        super(parcel);
        this.totalSize = parcel.readDouble();
        this.needsAnimation = parcel.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        // A changed write order or an added field here has to be mirrored in the parcel
        // constructor.
        parcel.writeDouble(this.totalSize);
        parcel.writeInt(this.needsAnimation ? 1 : 0);
    }

    public double getTotalSize() {
        return this.totalSize;
    }

    public void setTotalSize(double totalSize) {
        this.totalSize = totalSize;
    }
}
