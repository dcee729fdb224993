/*
 * Concrete CheckableGroup that can be rebuilt from a Parcel through CREATOR, which calls the
 * Parcel constructor and so reads back the Group data and then the checked flags.
 */
package app.expandable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class SelectableGroup extends CheckableGroup {
    public static final Parcelable.Creator<SelectableGroup> CREATOR = new Parcelable.Creator<SelectableGroup>() {
        @Override
        public SelectableGroup createFromParcel(Parcel in) {
            return new SelectableGroup(in);
        }

        @Override
        public SelectableGroup[] newArray(int size) {
            return new SelectableGroup[size];
        }
    };

    public SelectableGroup(String str, List list) {
        super(str, list);
    }

    @Override
    public int describeContents() {
        // Reports no special contents such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
    }

    protected SelectableGroup(Parcel parcel) {
        super(parcel);
    }
}
