/*
 * Keeps three matrices for an ImageView: a base matrix that fits the drawable inside the padded
 * view, a user matrix that holds pinch zoom and drag offsets, and their product, which is pushed
 * to the view. onTouch feeds every event to a ScaleGestureDetector whose onScale changes the user
 * matrix. It then pans on moves and fires clicks on short taps. A change in the view's bounds, or
 * an explicit update() call, rebuilds the base matrix and resets the user matrix.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging.view.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Zoom and pan for a PhotoView: the picture is fitted to the view (centre inside), pinching scales
 * it (1x..3x) and dragging moves it while zoomed. update() fits it again, e.g. after a new picture.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {
    private static final float MAX_SCALE = 3f;
    private final ImageView imageView;
    /**
     * The fit-to-view transform, which only update() sets.
     */
    private final Matrix baseMatrix = new Matrix();
    /**
     * The user's zoom and pan. Only uniform scales and translations are applied to it, so its
     * MSCALE_X is the zoom level.
     */
    private final Matrix suppMatrix = new Matrix();
    /**
     * baseMatrix followed by suppMatrix, rebuilt by apply() and handed to the view.
     */
    private final Matrix drawMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float lastX, lastY;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        // setImageMatrix only takes effect in MATRIX scale type.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The new zoom is clamped to 1..MAX_SCALE, and the applied factor is the clamped
                // zoom divided by the current one. For example, at 2.5x a pinch factor of 1.5
                // would give 3.75, which is clamped to 3, so the matrix scales by 1.2 around the
                // fingers' focus.
                float next = Math.max(1f, Math.min(MAX_SCALE, getScale() * detector.getScaleFactor()));
                float factor = next / getScale();
                suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                apply();
                return true;
            }
        });
    }

    /** The current zoom (1 = fitted). */
    public float getScale() {
        float[] v = new float[9];
        suppMatrix.getValues(v);
        return v[Matrix.MSCALE_X];
    }

    /** Fits the picture to the view again and drops any zoom. */
    public void update() {
        Drawable d = imageView.getDrawable();
        baseMatrix.reset();
        suppMatrix.reset();
        // The drawable is fitted into the area inside the padding.
        int vw = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int vh = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        // With no drawable, or before layout gives the view a size, the base matrix stays
        // identity.
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && vw > 0 && vh > 0) {
            RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, vw, vh);
            baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        apply();
    }

    private void apply() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        imageView.setImageMatrix(drawMatrix);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Drags move the picture only while it is zoomed and no pinch is running.
                if (!scaleDetector.isInProgress() && getScale() > 1f) {
                    suppMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    apply();
                }
                // The last position is updated even when nothing moved, so the next drag step does
                // not jump.
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // A gesture shorter than 200 ms counts as a click.
                if (event.getEventTime() - event.getDownTime() < 200) {
                    v.performClick();
                }
                break;
            default:
                break;
        }
        if (v.getParent() != null) {
            // While zoomed, the parent is asked not to intercept, so drags pan the picture instead
            // of scrolling the parent. At 1x the parent may take them again.
            v.getParent().requestDisallowInterceptTouchEvent(getScale() > 1f);
        }
        // Returning true keeps the whole gesture coming to this listener.
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a real bounds change refits the picture, because update() also discards the user's
        // zoom.
        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
            update();
        }
    }
}
