// Stand-in for MPAndroidChart (v3.1.0), which no registry here serves: a pie / ring chart. It draws the slices (a ring when the
// hole is on) and, when tap highlighting is on, maps a tap to its slice and tells the OnChartValueSelectedListener.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

public class PieChart extends Chart<PieData> {
    private boolean mUsePercentValues = false;
    private boolean mDrawHole = true;
    private int mHoleColor = Color.WHITE;
    private int mTransparentCircleColor = Color.WHITE;
    private int mTransparentCircleAlpha = 100;
    private float mHoleRadiusPercent = 50f;
    private float mTransparentCircleRadiusPercent = 55f;
    private boolean mDrawCenterText = true;
    private boolean mDrawEntryLabels = true;
    private float mRotationAngle = 270f;
    private boolean mRotateEnabled = true;
    private float mDragDecelerationFrictionCoef = 0.9f;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
    }

    public boolean isUsePercentValuesEnabled() {
        return mUsePercentValues;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    public void setHoleColor(int color) {
        mHoleColor = color;
    }

    public void setTransparentCircleColor(int color) {
        mTransparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        mTransparentCircleAlpha = alpha;
    }

    public void setHoleRadius(float percent) {
        mHoleRadiusPercent = percent;
    }

    public void setTransparentCircleRadius(float percent) {
        mTransparentCircleRadiusPercent = percent;
    }

    public void setDrawCenterText(boolean enabled) {
        mDrawCenterText = enabled;
    }

    public void setDrawEntryLabels(boolean enabled) {
        mDrawEntryLabels = enabled;
    }

    public void setRotationAngle(float angle) {
        mRotationAngle = ((angle % 360f) + 360f) % 360f;
    }

    public float getRotationAngle() {
        return mRotationAngle;
    }

    public void setRotationEnabled(boolean enabled) {
        mRotateEnabled = enabled;
    }

    public void setDragDecelerationFrictionCoef(float coef) {
        mDragDecelerationFrictionCoef = Math.max(0f, Math.min(0.999f, coef));
    }

    private RectF circleBox() {
        float shift = 0f;
        IPieDataSet set = mData == null ? null : mData.getDataSet();
        if (set != null) shift = dp(set.getSelectionShift());
        float left = getPaddingLeft() + dp(mExtraLeftOffset) + shift;
        float top = getPaddingTop() + dp(mExtraTopOffset) + shift;
        float right = getWidth() - getPaddingRight() - dp(mExtraRightOffset) - shift;
        float bottom = getHeight() - getPaddingBottom() - dp(mExtraBottomOffset) - shift;
        float r = Math.max(0f, Math.min(right - left, bottom - top) / 2f);
        float cx = (left + right) / 2f, cy = (top + bottom) / 2f;
        return new RectF(cx - r, cy - r, cx + r, cy + r);
    }

    /**
     * Only the slice arcs and the hole are drawn here. Unlike MPAndroidChart, this stub draws no
     * transparent circle, centre text, entry labels or values, and it does not push the
     * highlighted slice outward. The selection shift only shrinks the circle box.
     */
    @Override
    protected void drawData(Canvas canvas) {
        IPieDataSet set = mData.getDataSet();
        float sum = mData.getYValueSum();
        if (set == null || sum <= 0f) return;
        RectF box = circleBox();
        float radius = box.width() / 2f;
        if (radius <= 0f) return;
        float hole = mDrawHole ? radius * mHoleRadiusPercent / 100f : 0f;
        float ringWidth = radius - hole;
        RectF ring = new RectF(box);
        ring.inset(ringWidth / 2f, ringWidth / 2f);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(ringWidth);
        float angle = mRotationAngle;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = set.getEntryForIndex(i).getY() / sum * 360f * mPhaseY;
            mPaint.setColor(set.getColor(i));
            // The slice space is used as degrees of arc, capped at half the sweep. The library
            // treats it as a pixel gap between slices.
            float space = Math.min(set.getSliceSpace(), sweep / 2f);
            canvas.drawArc(ring, angle, Math.max(0f, sweep - space), false, mPaint);
            angle += sweep;
        }
        if (mDrawHole && Color.alpha(mHoleColor) > 0) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mHoleColor);
            canvas.drawCircle(box.centerX(), box.centerY(), hole, mPaint);
        }
    }

    /** Index of the slice under the point, or -1 when it is outside the ring. */
    public int getIndexForPoint(float x, float y) {
        if (isEmpty()) return -1;
        IPieDataSet set = mData.getDataSet();
        float sum = mData.getYValueSum();
        if (set == null || sum <= 0f) return -1;
        RectF box = circleBox();
        float radius = box.width() / 2f;
        double dist = Math.hypot(x - box.centerX(), y - box.centerY());
        float hole = mDrawHole ? radius * mHoleRadiusPercent / 100f : 0f;
        if (dist > radius || dist < hole) return -1;
        double a = Math.toDegrees(Math.atan2(y - box.centerY(), x - box.centerX()));
        float rel = (float) ((((a - mRotationAngle) % 360) + 360) % 360);
        float acc = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            acc += set.getEntryForIndex(i).getY() / sum * 360f;
            if (rel < acc) return i;
        }
        return -1;
    }

    /**
     * Any finger-up counts as a tap, even after a drag. Unlike the library, dragging never rotates
     * the chart, whatever setRotationEnabled says, and there is no fling deceleration.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null) return super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP && mHighLightPerTapEnabled) {
            int index = getIndexForPoint(event.getX(), event.getY());
            Highlight[] current = mIndicesToHighlight;
            if (index < 0 || (current != null && (int) current[0].getX() == index)) {
                highlightValues(null);
                if (mSelectionListener != null) mSelectionListener.onNothingSelected();
            } else {
                PieEntry e = mData.getDataSet().getEntryForIndex(index);
                Highlight h = new Highlight(index, e.getY(), 0);
                highlightValues(new Highlight[]{h});
                if (mSelectionListener != null) mSelectionListener.onValueSelected(e, h);
            }
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
