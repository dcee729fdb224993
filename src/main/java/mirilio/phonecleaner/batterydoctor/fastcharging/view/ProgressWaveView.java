/*
 * Fills a circle with a faint disc and an animated water surface. The level rises with progress
 * 0..100, and a sine wave along it scrolls as phase moves from 0 to 1 every two seconds. A
 * ValueAnimator started on attach and cancelled on detach drives phase and invalidates. All
 * drawing is clipped to the circle, so the wave polygon's square corners never show.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A circle filled with moving water up to the progress level (0..100), in the wave colour.
 */
public class ProgressWaveView extends View {
    private int progress = 0;
    private int waveColor = Color.rgb(0x4c, 0xaf, 0x50);
    /**
     * This is the fraction of one wavelength the wave is shifted by; one wavelength spans the
     * circle's diameter.
     */
    private float phase = 0f;
    private ValueAnimator waveAnimator;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();
    private final Path wave = new Path();

    public ProgressWaveView(Context context) {
        this(context, null);
    }

    public ProgressWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getWaveColor() {
        return waveColor;
    }

    public void setWaveColor(int color) {
        waveColor = color;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new animator is built on each attach because detach cancels the old one and drops the
        // reference.
        waveAnimator = ValueAnimator.ofFloat(0f, 1f);
        waveAnimator.setDuration(2000);
        waveAnimator.setRepeatCount(ValueAnimator.INFINITE);
        waveAnimator.setInterpolator(new LinearInterpolator());
        waveAnimator.addUpdateListener(a -> {
            phase = (float) a.getAnimatedValue();
            invalidate();
        });
        waveAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (waveAnimator != null) {
            waveAnimator.cancel();
            waveAnimator = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(w, h);
        if (size <= 0) return;
        float r = size / 2f;
        float cx = getPaddingLeft() + w / 2f, cy = getPaddingTop() + h / 2f;
        clip.reset();
        clip.addCircle(cx, cy, r, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        paint.setStyle(Paint.Style.FILL);
        // This keeps the RGB of the wave colour and replaces its alpha with 0x30, giving the faint
        // background of the empty part.
        paint.setColor((waveColor & 0x00ffffff) | 0x30000000);
        canvas.drawCircle(cx, cy, r, paint);
        // This is the y of the surface: progress 0 puts it at the bottom of the circle, 50 at the
        // centre and 100 at the top.
        float level = cy + r - size * progress / 100f;
        // At 0 and 100 the surface lies on the circle's edge, so the amplitude is zero there;
        // otherwise it is 4% of the diameter, e.g. 8px for a 200px circle.
        float amp = progress <= 0 || progress >= 100 ? 0f : size * 0.04f;
        wave.reset();
        wave.moveTo(cx - r, cy + r);
        // The curve is sampled every 2px, and the polygon is closed down to the bottom corners so
        // the whole area below the curve is filled.
        for (float x = cx - r; x <= cx + r; x += 2f) {
            double a = 2 * Math.PI * ((x - (cx - r)) / size + phase);
            wave.lineTo(x, level + amp * (float) Math.sin(a));
        }
        wave.lineTo(cx + r, cy + r);
        wave.close();
        paint.setColor(waveColor);
        canvas.drawPath(wave, paint);
        canvas.restore();
    }
}
