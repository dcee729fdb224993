/*
 * Draws a pill-shaped bar clipped to a rounded rect whose corner radius is half the height, so
 * both ends are semicircles. Setters clamp each of the three values into 0..100 and invalidate.
 * onDraw paints four layers in order: the track, the third part from the right, the primary from
 * the left, and the secondary starting where the primary ends. Later layers cover earlier ones
 * where they overlap.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A rounded horizontal bar of three stacked parts (0..100 each): the progress from the left, the
 * secondary progress right after it, and the third progress taken from the right end; what is
 * left between them shows the track.
 */
public class RoundCornerProgressBar extends View {
    private static final float MAX = 100f;
    private float progress = 0f;
    private float secondaryProgress = 0f;
    private float threeProgress = 0f;
    private int progressColor = Color.rgb(0x4c, 0xaf, 0x50);
    private int secondaryProgressColor = Color.rgb(0x8b, 0xc3, 0x4a);
    private int threeProgressColor = Color.argb(0x40, 0x88, 0x88, 0x88);
    private int trackColor = Color.argb(0x20, 0x88, 0x88, 0x88);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    private final Path clip = new Path();

    public RoundCornerProgressBar(Context context) {
        this(context, null);
    }

    public RoundCornerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private static float clamp(float v) {
        return Math.max(0f, Math.min(MAX, v));
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = clamp(progress);
        invalidate();
    }

    public float getSecondaryProgress() {
        return secondaryProgress;
    }

    public void setSecondaryProgress(float secondaryProgress) {
        this.secondaryProgress = clamp(secondaryProgress);
        invalidate();
    }

    public float getThreeProgress() {
        return threeProgress;
    }

    public void setThreeProgress(float threeProgress) {
        this.threeProgress = clamp(threeProgress);
        invalidate();
    }

    public int getProgressColor() {
        return progressColor;
    }

    public void setProgressColor(int color) {
        progressColor = color;
        invalidate();
    }

    public int getSecondaryProgressColor() {
        return secondaryProgressColor;
    }

    public void setSecondaryProgressColor(int color) {
        secondaryProgressColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft(), top = getPaddingTop();
        float right = getWidth() - getPaddingRight(), bottom = getHeight() - getPaddingBottom();
        float w = right - left;
        // A content width or height of zero or less leaves nothing to draw.
        if (w <= 0 || bottom <= top) return;
        float radius = (bottom - top) / 2f;
        box.set(left, top, right, bottom);
        clip.reset();
        clip.addRoundRect(box, radius, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        paint.setColor(trackColor);
        canvas.drawRect(box, paint);
        // Positions are in pixels: for a 200px bar with progress 30, secondary 20 and three 10, p1
        // = left+60, p2 = left+100 and p3 = right-20. That leaves 80px of track showing between p2
        // and p3.
        float p1 = left + w * progress / MAX;
        // Progress plus secondary can exceed 100, so p2 is capped at the right edge; with 70 and
        // 50 it stops at right instead of 40px past it.
        float p2 = Math.min(right, p1 + w * secondaryProgress / MAX);
        float p3 = right - w * threeProgress / MAX;
        paint.setColor(threeProgressColor);
        // The third part is painted before the two progress parts, so where it reaches into them
        // they cover it.
        canvas.drawRect(Math.max(p3, left), top, right, bottom, paint);
        paint.setColor(progressColor);
        canvas.drawRect(left, top, p1, bottom, paint);
        paint.setColor(secondaryProgressColor);
        canvas.drawRect(p1, top, p2, bottom, paint);
        canvas.restore();
    }
}
