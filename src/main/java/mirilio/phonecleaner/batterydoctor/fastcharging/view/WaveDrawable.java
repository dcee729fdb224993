/*
 * Draws ripple rings for use as a background. startAnimation builds a repeating ValueAnimator that
 * moves fraction from 0 to 1 over animationTime, using the set interpolator, and calls
 * invalidateSelf. draw turns fraction into each ring's radius and alpha around the centre of the
 * bounds. The animation time and interpolator only take effect on the next startAnimation, while
 * singleWave is read on every draw.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging.view;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * A background of ripples: circles of the given colour grow from the centre to the given radius
 * while they fade out from the given starting alpha (0..1). Several staggered rings unless
 * single wave is set.
 */
public class WaveDrawable extends Drawable {
    private static final int RINGS = 3;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int radius;
    private final float startAlpha;
    private long animationTime = 2000;
    private boolean singleWave = true;
    private Interpolator waveInterpolator = new LinearInterpolator();
    private ValueAnimator animator;
    private float fraction = 0f;

    public WaveDrawable(int color, int radius, float alpha) {
        this.radius = radius;
        this.startAlpha = Math.max(0f, Math.min(1f, alpha));
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
    }

    public void setAnimationTime(long animationTime) {
        this.animationTime = animationTime;
    }

    public void setSingleWave(boolean singleWave) {
        this.singleWave = singleWave;
    }

    public void setWaveInterpolator(Interpolator interpolator) {
        this.waveInterpolator = interpolator;
    }

    public void startAnimation() {
        // Stopping first keeps a restart from leaving an old animator running and still updating
        // fraction.
        stopAnimation();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(animationTime);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(waveInterpolator);
        animator.addUpdateListener(a -> {
            fraction = (float) a.getAnimatedValue();
            invalidateSelf();
        });
        animator.start();
    }

    public void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    public boolean isAnimationRunning() {
        return animator != null && animator.isRunning();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        int rings = singleWave ? 1 : RINGS;
        int baseAlpha = paint.getAlpha();
        for (int i = 0; i < rings; i++) {
            // The rings are spread evenly in phase: with three rings and fraction 0.5 they sit at
            // 0.5, 0.833 and 0.167 of the radius. The modulo wraps each ring back to the centre.
            float f = (fraction + (float) i / rings) % 1f;
            // Alpha falls linearly to zero as a ring grows: base alpha 255, start alpha 0.6 and f
            // 0.5 give 76.
            paint.setAlpha((int) (baseAlpha * startAlpha * (1f - f)));
            canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), radius * f, paint);
        }
        // The alpha set through setAlpha is put back so the next frame scales from it again rather
        // than from a faded value.
        paint.setAlpha(baseAlpha);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
