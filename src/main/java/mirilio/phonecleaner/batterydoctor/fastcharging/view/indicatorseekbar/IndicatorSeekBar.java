/*
 * A touch-driven seek bar. The touch x is mapped onto a track inset by the thumb radius, giving a
 * float progress between min and max. The listener gets onSeeking only when the rounded progress
 * changes, with start and stop tracking calls around each drag. onDraw places the filled part, the
 * thumb and the indicator text along a line near the bottom. min has no setter, so it stays 0.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging.view.indicatorseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal seek bar (min 0, max 100 unless set) with a thumb and an indicator text above it.
 * The indicator text is the format with "${PROGRESS}" replaced by the progress.
 */
public class IndicatorSeekBar extends View {
    private static final String PROGRESS_TOKEN = "${PROGRESS}";
    private float min = 0f;
    private float max = 100f;
    private float progress = 0f;
    /**
     * This is the last rounded value sent to onSeeking. Starting at Integer.MIN_VALUE makes the
     * first notify always report, since progress never drops below min.
     */
    private int lastReported = Integer.MIN_VALUE;
    private String indicatorTextFormat = PROGRESS_TOKEN;
    private OnSeekChangeListener listener;
    private boolean tracking = false;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int trackColor = Color.rgb(0xd6, 0xd6, 0xd6);
    private int progressColor = Color.rgb(0x4c, 0xaf, 0x50);

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setStrokeWidth(4f * density);
        thumbPaint.setColor(progressColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12f * density);
        textPaint.setColor(progressColor);
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    public int getProgress() {
        return Math.round(progress);
    }

    public float getProgressFloat() {
        return progress;
    }

    /** Moves the thumb (clamped to min..max) and reports the change to the listener. */
    public void setProgress(float progress) {
        // This reports with fromUser false, but nothing is sent if the rounded value is unchanged,
        // e.g. going from 41.6 to 42.3, which both round to 42.
        this.progress = Math.max(min, Math.min(max, progress));
        notifyListener(false);
        invalidate();
    }

    public float getMax() {
        return max;
    }

    public void setMax(float max) {
        // max can't go below min. Lowering it beneath the current progress pulls progress down and
        // reports the change.
        this.max = Math.max(min, max);
        if (progress > this.max) {
            progress = this.max;
            notifyListener(false);
        }
        invalidate();
    }

    public float getMin() {
        return min;
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        invalidate();
    }

    public void setIndicatorTextFormat(String format) {
        // A null format falls back to the bare token, so the indicator shows just the number.
        indicatorTextFormat = format == null ? PROGRESS_TOKEN : format;
        invalidate();
    }

    /** The text the indicator shows now. */
    public String getIndicatorText() {
        // With the format "${PROGRESS}%" and a progress of 41.6 this gives "42%", since
        // getProgress rounds.
        return indicatorTextFormat.replace(PROGRESS_TOKEN, String.valueOf(getProgress()));
    }

    private void notifyListener(boolean fromUser) {
        int rounded = getProgress();
        // Dragging through fractional positions therefore produces one event per whole step, not
        // one per touch move.
        if (rounded == lastReported) return;
        lastReported = rounded;
        if (listener != null) {
            listener.onSeeking(new SeekProgress(this, rounded, fromUser));
        }
    }

    private float thumbRadius() {
        return 8f * getResources().getDisplayMetrics().density;
    }

    private float trackLeft() {
        return getPaddingLeft() + thumbRadius();
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - thumbRadius();
    }

    private float trackY() {
        // The baseline leaves one thumb radius plus a pixel above the bottom padding, so the thumb
        // circle is not cut off.
        return getHeight() - getPaddingBottom() - thumbRadius() - 1f;
    }

    private void moveTo(float x) {
        float w = trackRight() - trackLeft();
        if (w <= 0) return;
        // Touches past either end of the track are pinned to it. For example, with a track from 16
        // to 216 (w 200) a touch at 116 gives f 0.5, which is progress 50 when max is 100.
        float f = Math.max(0f, Math.min(1f, (x - trackLeft()) / w));
        progress = min + f * (max - min);
        notifyListener(true);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                tracking = true;
                // This stops a scrolling parent from taking over the gesture once the drag has
                // begun.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) listener.onStartTrackingTouch(this);
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (tracking) moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (tracking) {
                    // UP and CANCEL both commit the last touch x as the final position before
                    // onStopTrackingTouch is called.
                    moveTo(event.getX());
                    tracking = false;
                    if (listener != null) listener.onStopTrackingTouch(this);
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = trackLeft(), right = trackRight(), y = trackY();
        if (right <= left) return;
        // When max equals min the thumb sits at the left, avoiding a division by zero.
        float f = max > min ? (progress - min) / (max - min) : 0f;
        float x = left + f * (right - left);
        trackPaint.setColor(trackColor);
        canvas.drawLine(left, y, right, y, trackPaint);
        trackPaint.setColor(progressColor);
        canvas.drawLine(left, y, x, y, trackPaint);
        canvas.drawCircle(x, y, thumbRadius(), thumbPaint);
        // The text is centred on the thumb through the CENTER alignment, with its baseline 1.8
        // thumb radii above the track.
        canvas.drawText(getIndicatorText(), x, y - thumbRadius() * 1.8f, textPaint);
    }
}
