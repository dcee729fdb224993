package mirilio.phonecleaner.batterydoctor.fastcharging.bigfiles.model;

/**
 * One file of the big-file cleaner: its path, size in bytes and selection.
 */
public class BigFileItem {
    public String path;
    public long size;
    public boolean selected;

    public BigFileItem(String path, long size) {
        this.path = path;
        this.size = size;
    }
}
