// Stand-in for MPAndroidChart (v3.1.0), which no registry here serves: a line chart. It draws each data set as a plain
// polyline (with its fill drawable, circles and icons) inside the axis ranges, and the zero/grid lines it is asked for.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineChart extends Chart<LineData> {
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private boolean mDrawGridBackground = false;
    private float mVisibleXRangeMaximum = Float.MAX_VALUE;
    private float[] mViewPortOffsets = null;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setVisibleXRangeMaximum(float maxXRange) {
        mVisibleXRangeMaximum = maxXRange;
    }

    public float getVisibleXRangeMaximum() {
        return mVisibleXRangeMaximum;
    }

    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        mViewPortOffsets = new float[]{left, top, right, bottom};
        invalidate();
    }

    /**
     * This stub draws no axis labels, value texts or highlight marks, and never uses the right
     * axis, whereas the library draws labels for enabled axes and values and highlights for each
     * data set.
     */
    @Override
    protected void drawData(Canvas canvas) {
        float def = dp(15f);
        float[] o = mViewPortOffsets != null ? mViewPortOffsets : new float[]{def, def, def, def};
        float left = getPaddingLeft() + o[0] + dp(mExtraLeftOffset);
        float top = getPaddingTop() + o[1] + dp(mExtraTopOffset);
        float right = getWidth() - getPaddingRight() - o[2] - dp(mExtraRightOffset);
        float bottom = getHeight() - getPaddingBottom() - o[3] - dp(mExtraBottomOffset);
        if (right <= left || bottom <= top) return;

        // Ranges: the axis' own bounds where set, else the data's.
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
        for (ILineDataSet set : mData.getDataSets()) {
            if (set.getEntryCount() == 0) continue;
            xMin = Math.min(xMin, set.getXMin());
            xMax = Math.max(xMax, set.getXMax());
            yMin = Math.min(yMin, set.getYMin());
            yMax = Math.max(yMax, set.getYMax());
        }
        if (mXAxis.isAxisMinCustom()) xMin = mXAxis.getAxisMinimum();
        if (mXAxis.isAxisMaxCustom()) xMax = mXAxis.getAxisMaximum();
        if (mAxisLeft.isAxisMinCustom()) yMin = mAxisLeft.getAxisMinimum();
        if (mAxisLeft.isAxisMaxCustom()) yMax = mAxisLeft.getAxisMaximum();
        // In this stub the visible range only cuts off the data past xMin plus the maximum, while
        // the library lets the user scroll to the rest.
        xMax = Math.min(xMax, xMin + mVisibleXRangeMaximum);
        final float xRange = xMax > xMin ? xMax - xMin : 1f;
        final float yRange = yMax > yMin ? yMax - yMin : 1f;
        final float fxMin = xMin, fyMin = yMin;

        // Grid background, zero line, grid lines and axis lines.
        mPaint.setPathEffect(null);
        if (mDrawGridBackground) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(0xfff0f0f0);
            canvas.drawRect(left, top, right, bottom, mPaint);
        }
        mPaint.setStyle(Paint.Style.STROKE);
        if (mAxisLeft.isEnabled() && mAxisLeft.isDrawGridLinesEnabled()) {
            mPaint.setColor(mAxisLeft.getGridColor());
            mPaint.setStrokeWidth(dp(0.7f));
            // This stub always draws five evenly spaced horizontal grid lines and none for the X
            // axis, while the library places grid lines at the axis label positions.
            for (int i = 0; i <= 4; i++) {
                float y = top + (bottom - top) * i / 4f;
                canvas.drawLine(left, y, right, y, mPaint);
            }
        }
        if (mAxisLeft.isDrawZeroLineEnabled() && yMin < 0 && yMax > 0) {
            float y = bottom - (0 - yMin) / yRange * (bottom - top);
            mPaint.setColor(mAxisLeft.getGridColor());
            canvas.drawLine(left, y, right, y, mPaint);
        }
        if (mXAxis.isEnabled() && mXAxis.isDrawAxisLineEnabled()) {
            mPaint.setColor(mXAxis.getAxisLineColor());
            mPaint.setStrokeWidth(dp(1f));
            canvas.drawLine(left, bottom, right, bottom, mPaint);
        }

        for (ILineDataSet set : mData.getDataSets()) {
            if (set.getEntryCount() == 0) continue;
            // Each set is drawn here as straight segments, while the library also follows a set's
            // stepped or cubic mode.
            Path line = new Path();
            float firstX = 0, lastX = 0;
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float px = left + (e.getX() - fxMin) / xRange * (right - left);
                float py = bottom - (e.getY() * mPhaseY - fyMin) / yRange * (bottom - top);
                if (i == 0) {
                    line.moveTo(px, py);
                    firstX = px;
                } else {
                    line.lineTo(px, py);
                }
                lastX = px;
            }
            LineDataSet lds = set instanceof LineDataSet ? (LineDataSet) set : null;
            if (lds != null && lds.isDrawFilledEnabled() && lds.getFillDrawable() != null) {
                Path fill = new Path(line);
                fill.lineTo(lastX, bottom);
                fill.lineTo(firstX, bottom);
                fill.close();
                Drawable d = lds.getFillDrawable();
                canvas.save();
                canvas.clipPath(fill);
                d.setBounds((int) left, (int) top, (int) right, (int) bottom);
                d.draw(canvas);
                canvas.restore();
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(set.getColor(0));
            mPaint.setStrokeWidth(dp(set.getLineWidth()));
            mPaint.setPathEffect(lds != null && lds.isDashedLineEnabled() ? new DashPathEffect(new float[]{dp(10f), dp(10f)}, 0f) : null);
            canvas.drawPath(line, mPaint);
            mPaint.setPathEffect(null);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float px = left + (e.getX() - fxMin) / xRange * (right - left);
                float py = bottom - (e.getY() * mPhaseY - fyMin) / yRange * (bottom - top);
                if (set.isDrawCirclesEnabled()) {
                    mPaint.setStyle(Paint.Style.FILL);
                    mPaint.setColor(set.getCircleColor(i));
                    canvas.drawCircle(px, py, dp(set.getCircleRadius()), mPaint);
                }
                if (lds != null && lds.isDrawIconsEnabled() && e.getIcon() != null) {
                    Drawable icon = e.getIcon();
                    int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : (int) dp(12f);
                    int h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : (int) dp(12f);
                    icon.setBounds((int) px - w / 2, (int) py - h / 2, (int) px + w / 2, (int) py + h / 2);
                    icon.draw(canvas);
                }
            }
        }
    }
}
