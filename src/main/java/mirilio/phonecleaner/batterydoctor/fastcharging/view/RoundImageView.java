/*
 * Clips the ImageView's own drawing to a rounded rectangle the size of the view. The 8dp corner
 * radius is computed once from the display density in the constructor.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView whose picture is clipped to rounded corners. */
public class RoundImageView extends ImageView {
    private final Path clip = new Path();
    private final RectF box = new RectF();
    private float cornerRadius;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cornerRadius = 8f * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The clip covers the whole view, padding included, and is rebuilt on each draw so size
        // changes are picked up.
        box.set(0, 0, getWidth(), getHeight());
        clip.reset();
        clip.addRoundRect(box, cornerRadius, cornerRadius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        // The picture is drawn between save and restore, so only it is clipped and the canvas
        // state is put back for any later drawing.
        super.onDraw(canvas);
        canvas.restore();
    }
}
