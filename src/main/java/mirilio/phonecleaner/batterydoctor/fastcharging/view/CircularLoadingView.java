/*
 * Draws a 270-degree arc whose start angle turns once per second, measured from the first draw.
 * Each draw requests a new frame while the view is shown, which keeps the animation going.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A spinning arc shown while something loads; it turns while it is visible. */
public class CircularLoadingView extends View {
    private static final long TURN_MS = 1000;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    private long startTime = -1;

    public CircularLoadingView(Context context) {
        this(context, null);
    }

    public CircularLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.rgb(0x4c, 0xaf, 0x50));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = 3f * getResources().getDisplayMetrics().density;
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(w, h);
        if (size <= stroke) return;
        float r = (size - stroke) / 2f;
        float cx = getPaddingLeft() + w / 2f, cy = getPaddingTop() + h / 2f;
        box.set(cx - r, cy - r, cx + r, cy + r);
        long now = getDrawingTime();
        // The first drawn frame fixes the origin and it is never reset, so when the view is hidden
        // and shown again the turn continues from that same origin.
        if (startTime < 0) startTime = now;
        // Elapsed time modulo one turn sets the angle: 1250 ms gives 250 ms, which is 90 degrees.
        float angle = 360f * ((now - startTime) % TURN_MS) / TURN_MS;
        paint.setStrokeWidth(stroke);
        canvas.drawArc(box, angle, 270f, false, paint);
        // Once the view is hidden, no further frame is requested and the spin stops until
        // something redraws the view.
        if (isShown()) {
            postInvalidateOnAnimation();
        }
    }
}
