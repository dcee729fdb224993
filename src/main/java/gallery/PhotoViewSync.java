package gallery;

import mirilio.phonecleaner.batterydoctor.fastcharging.view.photoview.PhotoView;

/** Keeps the before / after previews of the resizer laid out alike after a new image loads. */
public class PhotoViewSync {
    private final PhotoView original;
    private final PhotoView compressed;

    public PhotoViewSync(PhotoView original, PhotoView compressed) {
        this.original = original;
        this.compressed = compressed;
    }

    public void refresh() {
        original.getAttacher().update();
        compressed.getAttacher().update();
    }
}
