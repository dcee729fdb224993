/*
 * Draws a round progress ring. The setters clamp progress and marker progress into 0..1 and
 * invalidate. onDraw then redraws a full track circle, a clockwise progress arc starting at twelve
 * o'clock, and a short radial marker tick. The stroke width is 8dp, taken from the display density
 * on every draw.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top with the progress (0..1) and shows a marker line at
 * the marker progress. "progress" can be animated with ObjectAnimator.
 */
public class HoloCircularProgressBar extends View {
    private float progress = 0f;
    private float markerProgress = 0f;
    private int progressColor = Color.rgb(0x33, 0xb5, 0xe5);
    private int trackColor = Color.argb(0x40, 0x88, 0x88, 0x88);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();

    public HoloCircularProgressBar(Context context) {
        this(context, null);
    }

    public HoloCircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        // A value of 1.5 becomes 1 and -0.2 becomes 0, so the sweep below stays within 0..360
        // degrees.
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    public float getMarkerProgress() {
        return markerProgress;
    }

    public void setMarkerProgress(float markerProgress) {
        this.markerProgress = Math.max(0f, Math.min(1f, markerProgress));
        invalidate();
    }

    public int getProgressColor() {
        return progressColor;
    }

    public void setProgressColor(int color) {
        progressColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = 8f * getResources().getDisplayMetrics().density;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        // The ring needs room for its stroke, so a content square no larger than the stroke draws
        // nothing.
        if (size <= stroke) return;
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // The radius is shrunk by half the stroke so the stroke stays inside the square: a 100px
        // square with an 8px stroke gives r = 46.
        float r = (size - stroke) / 2f;
        box.set(cx - r, cy - r, cx + r, cy + r);
        paint.setStrokeWidth(stroke);
        paint.setColor(trackColor);
        canvas.drawArc(box, 0f, 360f, false, paint);
        paint.setColor(progressColor);
        // Canvas angles start at three o'clock and grow clockwise, so -90 starts the arc at the
        // top; progress 0.25 sweeps 90 degrees, ending at three o'clock.
        canvas.drawArc(box, -90f, 360f * progress, false, paint);
        // A marker at exactly 0 is not drawn at all.
        if (markerProgress > 0f) {
            // This uses the same -90 shift as the arc: marker 0.5 gives 90 degrees, pointing
            // straight down.
            double a = Math.toRadians(360f * markerProgress - 90f);
            // The tick runs from one stroke inside the ring's centre line out to its outer edge,
            // drawn a third as thick as the ring.
            float inner = r - stroke, outer = r + stroke / 2f;
            paint.setStrokeWidth(stroke / 3f);
            canvas.drawLine(cx + (float) Math.cos(a) * inner, cy + (float) Math.sin(a) * inner,
                    cx + (float) Math.cos(a) * outer, cy + (float) Math.sin(a) * outer, paint);
        }
    }
}
