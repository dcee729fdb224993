/*
 * An ImageView that can be zoomed and panned: each constructor path ends by creating a
 * PhotoViewAttacher, which takes over the view's touch input and image matrix. Every way of
 * setting a picture is overridden so that the attacher fits the new picture again and drops any
 * zoom.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging.view.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView that can be zoomed and panned (see PhotoViewAttacher). */
public class PhotoView extends ImageView {
    private PhotoViewAttacher attacher;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attacher registers itself as this view's touch and layout listener and switches the
        // scale type to MATRIX.
        attacher = new PhotoViewAttacher(this);
    }

    public PhotoViewAttacher getAttacher() {
        return attacher;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The superclass constructor can set a picture from XML attributes before attacher has
        // been assigned, so each override checks for null.
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        if (attacher != null) {
            attacher.update();
        }
    }
}
