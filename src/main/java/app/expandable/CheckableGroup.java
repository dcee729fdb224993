/*
 * Extends Group with one checked flag per item of the list given at construction, all initially
 * false, and carries those flags through a Parcel after the Group data.
 */
package app.expandable;

import android.os.Parcel;

import java.util.List;

public abstract class CheckableGroup extends Group {
    public boolean[] checkedStates;

    public CheckableGroup(String str, List list) {
        super(str, list);
        this.checkedStates = new boolean[list.size()];
        for (int i = 0; i < list.size(); i++) {
            this.checkedStates[i] = false;
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeBooleanArray(this.checkedStates);
    }

    protected CheckableGroup(Parcel parcel) {
        super(parcel);
        // Reads in the same order writeToParcel writes: Group data first, then the flag array.
        this.checkedStates = parcel.createBooleanArray();
    }
}
