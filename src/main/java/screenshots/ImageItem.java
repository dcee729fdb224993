/*
 * Mutable data for one listed image; new items start selected, so every item is preselected.
 */
package screenshots;

public class ImageItem
{
    public String path;
    public long size;
    public boolean selected;

    public long dateTaken;
    public long lastModifiedTime;
    public float score;

    public ImageItem(String path, long size) {
        this.path = path;
        this.size = size;
        this.selected = true;
    }
}
