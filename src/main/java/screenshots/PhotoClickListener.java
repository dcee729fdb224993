package screenshots;

/** Events of a photo grid: a tick changed, or a photo was tapped. */
public interface PhotoClickListener {
    void onSelectionChanged(int position);

    void onPhotoClick(int position);
}
