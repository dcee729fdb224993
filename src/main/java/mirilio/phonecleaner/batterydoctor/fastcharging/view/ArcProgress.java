/*
 * Draws a fixed 288-degree track with a filled arc over it, sized to the smaller padded side, plus
 * a centred label. The mode flag sets both the allowed progress range, applied when setProgress is
 * called, and how the fill and label are drawn. For that reason setTwoDirections should be called
 * before setProgress. Every setter invalidates the view to redraw it.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

/**
 * An open arc gauge (288 degrees). One direction: progress 0..100 fills from the left end and the
 * centre shows "NN%". Two directions: progress -50..50 fills from the top towards either end, the
 * ends are labelled with -realValueMax and +realValueMax and the centre shows the real value.
 */
public class ArcProgress extends View {
    private static final float ARC_ANGLE = 288f;
    private float progress = 0f;
    private boolean twoDirections = false;
    private float realValueMax = 100f;
    private int finishedColor = Color.rgb(0x4c, 0xaf, 0x50);
    private int unfinishedColor = Color.argb(0x40, 0x88, 0x88, 0x88);
    private int textColor = Color.rgb(0x4c, 0xaf, 0x50);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();

    public ArcProgress(Context context) {
        this(context, null);
    }

    public ArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        invalidate();
    }

    public void setTwoDirections(boolean twoDirections) {
        this.twoDirections = twoDirections;
        invalidate();
    }

    public boolean isTwoDirections() {
        return twoDirections;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        // Clamped using the mode in force at this call, so switching mode later does not re-clamp
        // a stored value.
        this.progress = twoDirections ? Math.max(-50f, Math.min(50f, progress)) : Math.max(0f, Math.min(100f, progress));
        invalidate();
    }

    public float getRealValueMax() {
        return realValueMax;
    }

    public void setRealValueMax(float realValueMax) {
        this.realValueMax = realValueMax;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float stroke = 6f * density;
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(w, h);
        if (size <= stroke) return;
        // The radius leaves half a stroke of margin so the thick line stays inside the view.
        float r = (size - stroke) / 2f;
        float cx = getPaddingLeft() + w / 2f, cy = getPaddingTop() + h / 2f;
        box.set(cx - r, cy - r, cx + r, cy + r);
        // Canvas angles run clockwise from three o'clock, so 270 is the top. The track runs from
        // 126 degrees round to 414, which is 54, centred on the top.
        float start = 270f - ARC_ANGLE / 2f;
        paint.setStrokeWidth(stroke);
        paint.setColor(unfinishedColor);
        canvas.drawArc(box, start, ARC_ANGLE, false, paint);
        paint.setColor(finishedColor);
        String centre;
        if (twoDirections) {
            // Sweeps from the top. Progress 25 gives 25 / 50 × 144 = 72 degrees clockwise, and −50
            // gives −144, reaching the left end.
            canvas.drawArc(box, 270f, progress / 50f * (ARC_ANGLE / 2f), false, paint);
            // Scales progress to the labelled range, so progress 25 with realValueMax 10 shows 5.
            centre = String.format(Locale.getDefault(), "%d", Math.round(progress / 50f * realValueMax));
            textPaint.setTextSize(10f * density);
            // Opaque version of the track colour, used for the end labels.
            textPaint.setColor(unfinishedColor | 0xff000000);
            float ly = cy + r * 0.8f;
            canvas.drawText(String.format(Locale.getDefault(), "%d", Math.round(-realValueMax)), cx - r * 0.6f, ly, textPaint);
            canvas.drawText(String.format(Locale.getDefault(), "%d", Math.round(realValueMax)), cx + r * 0.6f, ly, textPaint);
        } else {
            // Fills from the left end, so progress 75 sweeps 216 of the 288 degrees.
            canvas.drawArc(box, start, progress / 100f * ARC_ANGLE, false, paint);
            centre = String.format(Locale.getDefault(), "%d%%", Math.round(progress));
        }
        textPaint.setColor(textColor);
        textPaint.setTextSize(r / 2.5f);
        // Shifting by half of descent plus ascent puts the text's vertical middle on cy, rather
        // than its baseline.
        canvas.drawText(centre, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint);
    }
}
