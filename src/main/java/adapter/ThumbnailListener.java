package adapter;

import java.util.List;

import app.model.ScanItem;

/** Events of the duplicate-photo groups and their thumbnails. */
public interface ThumbnailListener {
    /** A tick changed in the group at this position. */
    void onSelectionChanged(int position);

    void onPhotoClicked(int groupIndex, List<ScanItem> group, int startPosition);

    void onCleanGroupClicked(int groupIndex);
}
