/*
 * Plots time-stamped usage records as a line chart across a 0 to 24 hour x axis, using one dashed
 * set and one solid set. The chart is redrawn each time onChartRangeChanged passes new bounds and
 * records. Inputs that arrive before onCreateView wait in fields and are drawn when the view is
 * built. context must be set before initChart, since axis setup reads colors through it.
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

/**
 * Same chart as the single-usage one, but the y value comes from ramPercent. The y bounds follow the
 * range passed to onChartRangeChanged.
 */
public class RangeUsageChartFragment extends Fragment implements ChartRangeListener {
    private LineChart chart;
    private XAxis xAxis;
    private YAxis yAxis;
    private Context context;
    /**
     * The list passed as the last argument of onChartRangeChanged. It is the caller's own list,
     * and populateChart sorts it in place.
     */
    private ArrayList usageRecords;
    private FontManager fontProvider;

    /**
     * Defaults used until the first range arrives; they put the y axis at -2 to 102.
     */
    private float minValue = 0f;
    private float maxValue = 100f;

    /**
     * setupXAxis and setupYAxis assign the axis fields, so they run before the typeface is
     * applied.
     */
    private void initChart(View view) {
        Typeface typeface = fontProvider != null ? fontProvider.getTypeface() : null;
        chart = view.findViewById(R.id.usage_chart);
        chart.setDescription(null);
        Legend legend = chart.getLegend();
        legend.setEnabled(false);
        chart.setDrawGridBackground(false);
        chart.setTouchEnabled(false);
        chart.setNoDataText(getString(R.string.no_chart_data_available));
        chart.setNoDataTextTypeface(typeface);

        setupXAxis();
        setupYAxis();
        xAxis.setTypeface(typeface);
        yAxis.setTypeface(typeface);
        YAxis yAxisRight = chart.getAxisRight();
        yAxisRight.setEnabled(false);
    }

    private void populateChart() {
        // Exceptions are swallowed silently and setData is skipped, leaving the chart as it was.
        try {
            // Nothing is set for a null or empty list. A chart that never got data shows the
            // no-data text.
            if (usageRecords == null || usageRecords.isEmpty()) {
                return;
            }
            Collections.sort(usageRecords, new AppUtils.FloatFieldComparator());
            LineData lineData = new LineData();
            ArrayList<Entry> dashedEntries = new ArrayList<>();
            ArrayList<Entry> solidEntries = new ArrayList<>();
            // Example with tags other, filterAll, filterAll, other at times 1 to 4: solid gets 1
            // and 4, and dashed gets 2 and 3, then 3 and 4. A filterAll record in the last slot
            // gives no segment.
            for (int i = 0; i < usageRecords.size(); i++) {
                // a record of this type opens a dashed segment up to the next record
                if (((UsageEntry) usageRecords.get(i)).tag == AppConstants.filterAll && i + 1 < usageRecords.size()) {
                    dashedEntries.add(new Entry(((UsageEntry) usageRecords.get(i)).time, ((UsageEntry) usageRecords.get(i)).ramPercent));
                    dashedEntries.add(new Entry(((UsageEntry) usageRecords.get(i + 1)).time, ((UsageEntry) usageRecords.get(i + 1)).ramPercent));
                }
                if (((UsageEntry) usageRecords.get(i)).tag != AppConstants.filterAll) {
                    solidEntries.add(new Entry(((UsageEntry) usageRecords.get(i)).time, ((UsageEntry) usageRecords.get(i)).ramPercent));
                }
            }
            LineDataSet dashedLineDataSet = new LineDataSet(dashedEntries, "");
            dashedLineDataSet.setColor(AppConstants.colorGreen);
            // Dashes run 10 on and 10 off from phase 0. This set also draws at half the solid line
            // width and without circles.
            dashedLineDataSet.enableDashedLine(10f, 10f, 0f);
            dashedLineDataSet.setDrawCircles(false);
            dashedLineDataSet.setLineWidth(AppConstants.scaleFactor/2f);
            dashedLineDataSet.setDrawValues(false);
            LineDataSet smoothLineDataSet = new LineDataSet(solidEntries, "");
            // LINEAR draws straight segments between points, and circles with a radius of half the
            // line width mark each solid point.
            smoothLineDataSet.setMode(LineDataSet.Mode.LINEAR);
            smoothLineDataSet.setColor(AppConstants.colorGreen);
            smoothLineDataSet.setCircleColor(AppConstants.colorGreen);
            smoothLineDataSet.setDrawCircles(true);
            smoothLineDataSet.setDrawCircleHole(false);
            smoothLineDataSet.setLineWidth(AppConstants.scaleFactor);
            smoothLineDataSet.setCircleRadius(AppConstants.scaleFactor/2f);
            smoothLineDataSet.setFormLineWidth(AppConstants.scaleFactor);
            smoothLineDataSet.setDrawValues(false);
            smoothLineDataSet.setDrawFilled(true);
            dashedLineDataSet.setDrawFilled(true);
            // The same drawable instance fills both sets.
            Drawable gradientDrawable = ContextCompat.getDrawable(context, AppConstants.gradientGreen);
            dashedLineDataSet.setFillDrawable(gradientDrawable);
            smoothLineDataSet.setFillDrawable(gradientDrawable);
            // Only non-empty sets are added. One lone filterAll record leaves both empty, and the
            // chart gets a LineData with no sets.
            if (!dashedEntries.isEmpty()) {
                lineData.addDataSet(dashedLineDataSet);
            }
            if (!solidEntries.isEmpty()) {
                lineData.addDataSet(smoothLineDataSet);
            }
            chart.setData(lineData);
        }
        catch (Exception e){
        }
    }

    private void setFontProvider(FontManager fontProvider) {
        this.fontProvider = fontProvider;
    }

    private void setupXAxis() {
        xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setValueFormatter(new IndexAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Converts hours to HH:MM with truncated minutes: 6.25 becomes 06:15.
                return String.format(Locale.getDefault(), "%02d:%02d", (int) value, (int) (60 * (value - (int) value)));
            }
        });
        // The 0.1 margin keeps points at hour 0 or hour 24 off the axis edges.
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
                // Zero gets no label, and 99.6 shows as 99%.
                if (value == 0f) {
                    return "";
                }
                return String.format(Locale.getDefault(), "%d%%", (int) value);
            }
        });
        // Two units of padding each way: bounds of 30 and 70 give an axis from 28 to 72.
        yAxis.setAxisMaximum(maxValue + 2f);
        yAxis.setAxisMinimum(minValue - 2f);
        // A zero gap means the grid lines draw unbroken.
        yAxis.enableGridDashedLine(20f, 0f, 0f);
        yAxis.setGridLineWidth(0.7f);
        yAxis.setTextColor(context.getResources().getColor(R.color.color_text_chart));
        yAxis.setGridColor(context.getResources().getColor(R.color.color_grid_chart));
        yAxis.setAxisLineColor(context.getResources().getColor(R.color.axis_line_color));
    }

    /**
     * Leaves the arguments Bundle empty. The font provider lives only in the field, so a fragment
     * rebuilt by the system has none.
     */
    public static RangeUsageChartFragment newInstance(FontManager fontProvider) {
        Bundle args = new Bundle();
        RangeUsageChartFragment fragment = new RangeUsageChartFragment();
        fragment.setArguments(args);
        fragment.setFontProvider(fontProvider);
        return fragment;
    }


    /**
     * Only the last list argument is drawn; the first two lists are ignored.
     */
    @Override
    public void onChartRangeChanged(float minValue, float maxValue, ArrayList firstRecords, ArrayList secondRecords, ArrayList usageRecords) {
        // The bounds are stored first because setupYAxis reads them. setupYAxis runs again on
        // each call once chart and context exist from onCreateView.
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.usageRecords = usageRecords;
        // Without a view there is nothing to redraw yet, and onCreateView draws the stored data.
        if (chart == null) {
            return;
        }
        setupYAxis();
        populateChart();
        chart.invalidate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_battery_usage, container, false);
        // Must come before initChart, which reads colors through it; populateChart also needs it
        // for the fill.
        context = getContext();
        initChart(view);
        populateChart();
        chart.invalidate();
        // Animates the y values in over AppConstants.refreshDelayMs with an ease-in-circ curve.
        chart.animateY(AppConstants.refreshDelayMs, Easing.EaseInCirc);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
