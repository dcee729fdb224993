/*
 * Draws a gauge arc spanning 290 degrees, with a 70-degree gap centred at the bottom. A rim arc
 * covers the full span, then a bar arc of progress degrees starts at the same point. Progress is
 * in degrees clamped to 0..290, not a percentage, and the stroke is 10dp.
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
 * A wheel whose rim spans 290 degrees (open at the bottom); the bar covers progress degrees of it
 * (0..290).
 */
public class WheelProgressBar extends View {
    public static final int MAX_DEGREES = 290;
    private int progress = 0;
    private int barColor = Color.rgb(0x4c, 0xaf, 0x50);
    private int rimColor = Color.argb(0x40, 0x88, 0x88, 0x88);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();

    public WheelProgressBar(Context context) {
        this(context, null);
    }

    public WheelProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(MAX_DEGREES, progress));
        invalidate();
    }

    public int getBarColor() {
        return barColor;
    }

    public void setBarColor(int color) {
        barColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = 10f * getResources().getDisplayMetrics().density;
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(w, h);
        // A content square no larger than the stroke leaves no room for the arc, so nothing is
        // drawn.
        if (size <= stroke) return;
        float r = (size - stroke) / 2f;
        float cx = getPaddingLeft() + w / 2f, cy = getPaddingTop() + h / 2f;
        box.set(cx - r, cy - r, cx + r, cy + r);
        // In canvas angles 90 points down; adding half the 70-degree gap starts the rim at 125
        // degrees, at the lower left. The rim then ends at 415, which is 55 degrees, at the lower
        // right.
        float start = 90f + (360f - MAX_DEGREES) / 2f;
        paint.setStrokeWidth(stroke);
        paint.setColor(rimColor);
        canvas.drawArc(box, start, MAX_DEGREES, false, paint);
        paint.setColor(barColor);
        canvas.drawArc(box, start, progress, false, paint);
    }
}
