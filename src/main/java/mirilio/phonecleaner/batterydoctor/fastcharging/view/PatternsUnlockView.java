package mirilio.phonecleaner.batterydoctor.fastcharging.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * A 3x3 pattern lock. Dots are numbered 1..9 row by row. While the finger moves the callback gets
 * the dots joined so far (onPatternChanged); on release it gets the whole pattern
 * (onPatternComplete). The host then shows the result with setDisplayState; an auto-clear wipes
 * the pattern after the delay and calls onPatternCleared. A new drawing wipes a shown pattern.
 */
public class PatternsUnlockView extends View {

    public interface GestureCallback {
        /** The dots joined so far, each time one is added. */
        void onPatternChanged(int[] pattern);

        /** The finished pattern, when the finger is lifted. */
        void onPatternComplete(int[] pattern);

        /** The pattern has been wiped after an auto-clear. */
        void onPatternCleared();
    }

    private static final int SIZE = 3;
    private final ArrayList<Integer> selected = new ArrayList<>();
    private final boolean[] used = new boolean[SIZE * SIZE];
    private GestureCallback callback;
    private boolean antiPeeping = false;
    private boolean drawing = false;
    private boolean showResult = false;
    private boolean error = false;
    private float fingerX, fingerY;
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int normalColor = Color.rgb(0xbd, 0xbd, 0xbd);
    private int drawColor = Color.rgb(0x21, 0x96, 0xf3);
    private int successColor = Color.rgb(0x4c, 0xaf, 0x50);
    private int errorColor = Color.rgb(0xf4, 0x43, 0x36);
    private final Runnable clearRunnable = () -> {
        clearNow();
        if (callback != null) {
            callback.onPatternCleared();
        }
    };

    public PatternsUnlockView(Context context) {
        this(context, null);
    }

    public PatternsUnlockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeWidth(4f * context.getResources().getDisplayMetrics().density);
    }

    public void setGestureCallback(GestureCallback callback) {
        this.callback = callback;
    }

    /** Hides the drawn path and the joined dots while drawing. */
    public void setAntiPeeping(boolean antiPeeping) {
        this.antiPeeping = antiPeeping;
        invalidate();
    }

    /**
     * Shows the outcome of the last pattern. show=false wipes it at once (no callback); show=true
     * colours it as success or error; autoClear wipes it after delayMs and then calls
     * onPatternCleared.
     */
    public void setDisplayState(boolean show, boolean error, boolean autoClear, long delayMs) {
        removeCallbacks(clearRunnable);
        if (!show) {
            clearNow();
            return;
        }
        this.showResult = true;
        this.error = error;
        invalidate();
        if (autoClear) {
            postDelayed(clearRunnable, Math.max(0L, delayMs));
        }
    }

    /**
     * The dots of the pattern now shown or being drawn, numbered 1..9, so a stored pattern never
     * starts with a 0 that a numeric column would drop.
     */
    public int[] getPattern() {
        int[] out = new int[selected.size()];
        for (int i = 0; i < out.length; i++) out[i] = selected.get(i) + 1;
        return out;
    }

    private void clearNow() {
        selected.clear();
        java.util.Arrays.fill(used, false);
        drawing = false;
        showResult = false;
        error = false;
        invalidate();
    }

    private float cellW() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) SIZE;
    }

    private float cellH() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) SIZE;
    }

    private float centerX(int index) {
        return getPaddingLeft() + cellW() * (index % SIZE + 0.5f);
    }

    private float centerY(int index) {
        return getPaddingTop() + cellH() * (index / SIZE + 0.5f);
    }

    private int hitDot(float x, float y) {
        float hit = Math.min(cellW(), cellH()) * 0.35f;
        for (int i = 0; i < SIZE * SIZE; i++) {
            if (Math.hypot(x - centerX(i), y - centerY(i)) <= hit) return i;
        }
        return -1;
    }

    private void addDot(int index) {
        if (!selected.isEmpty()) {
            // A dot passed over between the last one and this one is joined too.
            int last = selected.get(selected.size() - 1);
            int r1 = last / SIZE, c1 = last % SIZE, r2 = index / SIZE, c2 = index % SIZE;
            if ((r1 + r2) % 2 == 0 && (c1 + c2) % 2 == 0) {
                int mid = (r1 + r2) / 2 * SIZE + (c1 + c2) / 2;
                if (!used[mid]) {
                    used[mid] = true;
                    selected.add(mid);
                }
            }
        }
        used[index] = true;
        selected.add(index);
        // A view laid out with haptic feedback off (the plain one beside the vibrating one) stays still.
        if (isHapticFeedbackEnabled()) performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        if (callback != null) {
            callback.onPatternChanged(getPattern());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        fingerX = event.getX();
        fingerY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                removeCallbacks(clearRunnable);
                clearNow();
                drawing = true;
                int first = hitDot(fingerX, fingerY);
                if (first >= 0) addDot(first);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!drawing) return true;
                int dot = hitDot(fingerX, fingerY);
                if (dot >= 0 && !used[dot]) addDot(dot);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (!drawing) return true;
                drawing = false;
                invalidate();
                if (!selected.isEmpty() && callback != null) {
                    callback.onPatternComplete(getPattern());
                }
                performClick();
                return true;
            case MotionEvent.ACTION_CANCEL:
                clearNow();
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
    protected void onDetachedFromWindow() {
        removeCallbacks(clearRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float dotR = Math.min(cellW(), cellH()) * 0.12f;
        if (dotR <= 0) return;
        boolean hidden = antiPeeping && !showResult;
        int activeColor = showResult ? (error ? errorColor : successColor) : drawColor;
        if (!hidden && !selected.isEmpty()) {
            linePaint.setColor(activeColor);
            for (int i = 1; i < selected.size(); i++) {
                int a = selected.get(i - 1), b = selected.get(i);
                canvas.drawLine(centerX(a), centerY(a), centerX(b), centerY(b), linePaint);
            }
            if (drawing) {
                int last = selected.get(selected.size() - 1);
                canvas.drawLine(centerX(last), centerY(last), fingerX, fingerY, linePaint);
            }
        }
        for (int i = 0; i < SIZE * SIZE; i++) {
            boolean on = used[i] && !hidden;
            dotPaint.setColor(on ? activeColor : normalColor);
            canvas.drawCircle(centerX(i), centerY(i), on ? dotR * 1.4f : dotR, dotPaint);
        }
    }
}
