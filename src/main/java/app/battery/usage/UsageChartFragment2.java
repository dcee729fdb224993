/*
 * Shows a line chart of voltage against time of day. newInstance attaches a font provider, and
 * onCreateView builds the chart and both axes, then draws any entries it already has.
 * onUsageUpdated takes a new entry list and y range, rebuilds the left axis and the data sets, and
 * redraws. It uses the chart field, so it relies on onCreateView having run. Entries tagged
 * filterAll become dashed segments joined to the next entry, and the other entries form one solid
 * line with circles; both are filled with the same green gradient.
 */
package app.battery.usage;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;

import app.util.AppConstants;
import app.util.AppUtils;
import app.util.FontManager;
import model.UsageEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;

public class UsageChartFragment2 extends Fragment implements UsageDataListener {

    private Context context;
    private LineChart chart;
    private FontManager typefaceProvider;

    private XAxis xAxis;
    private YAxis yAxis;

    /**
     * Until the first update, the y axis spans 0.9 to 5.1.
     */
    private float yMin = 1f;
    private float yMax = 5f;

    /**
     * Holds UsageEntry objects as a raw list and is cast on each access; it is replaced whole by
     * onUsageUpdated.
     */
    private ArrayList entries;

    /**
     * The font provider is kept only in a field, not in the arguments bundle; setupChart accepts a
     * null provider and then applies a null typeface.
     */
    public static UsageChartFragment2 newInstance(FontManager typefaceProvider) {
        Bundle args = new Bundle();
        UsageChartFragment2 fragment = new UsageChartFragment2();
        fragment.setArguments(args);
        fragment.setTypefaceProvider(typefaceProvider);
        return fragment;
    }

    private void setupChart(View view) {

        Typeface tf = typefaceProvider != null ? typefaceProvider.getTypeface() : null;

        chart = view.findViewById(R.id.usage_chart);

        chart.setDescription(null);

        Legend l = chart.getLegend();
        l.setEnabled(false);

        chart.setDrawGridBackground(false);
        // Touch is off, so the chart cannot be zoomed or panned.
        chart.setTouchEnabled(false);

        // This text shows while no data has been set, as when updateChartData returns early on an
        // empty list.
        chart.setNoDataText(getString(R.string.no_chart_data_available));
        chart.setNoDataTextTypeface(tf);

        setupXAxis();
        setupYAxis();

        xAxis.setTypeface(tf);
        yAxis.setTypeface(tf);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);
    }

    /**
     * Returns at once for a null or empty list, which leaves whatever data the chart already
     * holds.
     */
    private void updateChartData() {

        try {
            if (entries == null || entries.isEmpty())
                return;

            // Pairs below are taken from neighbours in sorted order, so this sort decides which
            // entries are joined by a dashed segment.
            Collections.sort(entries, new AppUtils.FloatFieldComparator());

            LineData data = new LineData();

            ArrayList<Entry> entriesFilledLine = new ArrayList();
            ArrayList<Entry> entriesLine = new ArrayList();

            for (int i = 0; i < entries.size(); i++) {

                float y = ((UsageEntry) entries.get(i)).voltage;

                // A segment of this kind is drawn from this entry to the next one
                if (((UsageEntry) entries.get(i)).tag == AppConstants.filterAll && i + 1 < entries.size()) {
                    float y1 = ((UsageEntry) entries.get(i + 1)).voltage;
                    entriesFilledLine.add(new Entry(((UsageEntry) entries.get(i)).time, y));
                    entriesFilledLine.add(new Entry(((UsageEntry) entries.get(i + 1)).time, y1));
                }

                if (((UsageEntry) entries.get(i)).tag != AppConstants.filterAll) {
                    entriesLine.add(new Entry(((UsageEntry) entries.get(i)).time, y));
                }

            }

            LineDataSet dsFilledLine = new LineDataSet(entriesFilledLine, "");
            dsFilledLine.setColor(AppConstants.colorGreen);
            // Dashes are 10 long with gaps of 10, and the line is half as wide as the solid one.
            dsFilledLine.enableDashedLine(10f, 10f, 0f);
            dsFilledLine.setDrawCircles(false);
            dsFilledLine.setLineWidth(AppConstants.scaleFactor / 2f);
            dsFilledLine.setDrawValues(false);

            LineDataSet dsLine = new LineDataSet(entriesLine, "");
            dsLine.setMode(LineDataSet.Mode.LINEAR);
            dsLine.setColor(AppConstants.colorGreen);
            dsLine.setCircleColor(AppConstants.colorGreen);
            dsLine.setDrawCircles(true);
            dsLine.setDrawCircleHole(false);
            dsLine.setLineWidth(AppConstants.scaleFactor);
            dsLine.setCircleRadius(AppConstants.scaleFactor / 2f);
            dsLine.setFormLineWidth(AppConstants.scaleFactor);
            dsLine.setDrawValues(false);
            dsLine.setDrawFilled(true);

            dsFilledLine.setDrawFilled(true);

            // Needs the context stored in onCreateView.
            Drawable fillDrawable = ContextCompat.getDrawable(context, AppConstants.gradientGreen);
            dsFilledLine.setFillDrawable(fillDrawable);
            dsLine.setFillDrawable(fillDrawable);

            // Empty sets are left out, so a list with only one kind of tag gives a single data
            // set.
            if (!entriesFilledLine.isEmpty())
                data.addDataSet(dsFilledLine);

            if (!entriesLine.isEmpty())
                data.addDataSet(dsLine);

            // Replaces all previous data; an exception anywhere above is swallowed and leaves the
            // chart unchanged.
            chart.setData(data);
        } catch (Exception ignore) {
        }
    }

    private void setTypefaceProvider(FontManager typefaceProvider) {
        this.typefaceProvider = typefaceProvider;
    }

    private void setupXAxis() {
        xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        xAxis.setDrawGridLines(false);

        xAxis.setValueFormatter(new IndexAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // The whole part is hours and the fraction is minutes; for example 13.75 shows as
                // "13:45".
                int hours = (int) value;
                int minutes = (int) ((value - hours) * 60);

                return String.format(Locale.getDefault(), "%02d:%02d", hours, minutes);
            }
        });

        // Covers a full day from 0 to 24 with a 0.1 margin on each side.
        xAxis.setAxisMinimum(-0.1f);
        xAxis.setAxisMaximum(24.1f);

        xAxis.setAxisLineColor(context.getResources().getColor(R.color.axis_line_color));
        xAxis.setTextColor(context.getResources().getColor(R.color.color_text_chart));
    }

    private void setupYAxis() {
        yAxis = chart.getAxisLeft();

        yAxis.setDrawZeroLine(false);

        yAxis.setValueFormatter(new IndexAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // A zero value gets an empty label.
                if (value == 0)
                    return "";

                // For example 3.7 shows as "3.70V".
                return String.format(Locale.getDefault(), "%.2fV", value);
            }
        });

        // With min 3.5 and max 4.2 the axis runs from 3.4 to 4.3.
        yAxis.setAxisMaximum(yMax + 0.1f);
        yAxis.setAxisMinimum(yMin - 0.1f);

        // A dash of 20 with a gap of 0 draws the grid lines solid.
        yAxis.enableGridDashedLine(20f, 0f, 0f);

        yAxis.setGridLineWidth(0.7f);
        yAxis.setTextColor(context.getResources().getColor(R.color.color_text_chart));
        yAxis.setGridColor(context.getResources().getColor(R.color.color_grid_chart));
        yAxis.setAxisLineColor(context.getResources().getColor(R.color.axis_line_color));
    }

    @Override
    public void onUsageUpdated(boolean detectedScreenOff, float scaleX, float scaleY, float min, float minf, float minV, float maxV, ArrayList maxI, ArrayList timeList, ArrayList maxTimeList) {

        // Only min, minf and timeList are used here; minf becomes the upper bound.
        yMin = min;
        yMax = minf;

        this.entries = timeList;

        // Reapplies the formatter, colours and new bounds, which needs the context from
        // onCreateView.
        setupYAxis();
        updateChartData();
        chart.invalidate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
        View view = inflater.inflate(R.layout.fragment_battery_usage, container, false);
        // Stored before setupChart, because the axis setup reads colours through it.
        context = getContext();

        setupChart(view);
        // Draws entries that arrived before the view existed; if there are none, the chart shows
        // the no-data text.
        updateChartData();

        chart.invalidate();

        chart.animateY(AppConstants.refreshDelayMs, Easing.EaseInCirc);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
