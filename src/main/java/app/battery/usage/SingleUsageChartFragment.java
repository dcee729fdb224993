/*
 * Plots time-stamped usage records as a line chart, with x as hours of a day and y taken from each
 * record's percent on a fixed axis from -5 to 105. onUsageUpdated swaps in a new record list and
 * redraws. onCreateView builds the chart and draws any list already held. populateChart sorts the
 * records and splits them into a dashed set of segments that start at filterAll records and a
 * solid set of all other records.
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
 * Receives data through UsageDataListener and uses only one list from each update.
 */
public class SingleUsageChartFragment extends Fragment implements UsageDataListener {
    private LineChart chart;
    private XAxis xAxis;
    private YAxis yAxis;
    private Context context;
    /**
     * Null until onUsageUpdated runs. It is the caller's list, and populateChart sorts it in
     * place.
     */
    private ArrayList usageRecords = null;
    private FontManager fontProvider;

    /**
     * Axis setup must come before the typeface lines because it assigns xAxis and yAxis, and
     * context must already be set for the colors.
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
        // Any exception, for example a cast failure, is dropped without a log before setData, so
        // the chart keeps its previous content.
        try {
            // Returning here also leaves old data in place. A chart never given data shows the
            // no-data text.
            if (usageRecords == null || usageRecords.isEmpty()) return;
            Collections.sort(usageRecords, new AppUtils.FloatFieldComparator());
            LineData lineData = new LineData();
            ArrayList<Entry> firstDataSet = new ArrayList<>();
            ArrayList<Entry> secondDataSet = new ArrayList<>();
            // Example with tags filterAll, filterAll, other at times 8, 9, 10: firstDataSet gets 8
            // to 9 and 9 to 10, and secondDataSet gets only 10.
            for (int j = 0; j < usageRecords.size(); j++) {
                // a record of this type opens a dashed segment up to the next record
                if (((UsageEntry) usageRecords.get(j)).tag == AppConstants.filterAll && j + 1 < usageRecords.size()) {
                    firstDataSet.add(new Entry(((UsageEntry) usageRecords.get(j)).time, ((UsageEntry) usageRecords.get(j)).percent));
                    firstDataSet.add(new Entry(((UsageEntry) usageRecords.get(j + 1)).time, ((UsageEntry) usageRecords.get(j + 1)).percent));
                }
                if (((UsageEntry) usageRecords.get(j)).tag != AppConstants.filterAll) {
                    secondDataSet.add(new Entry(((UsageEntry) usageRecords.get(j)).time, ((UsageEntry) usageRecords.get(j)).percent));
                }
            }
            LineDataSet lineDataSet = new LineDataSet(firstDataSet, "");
            lineDataSet.setColor(AppConstants.colorGreen);
            // Segments dash 10 on and 10 off, drawn at half width with no circles.
            lineDataSet.enableDashedLine(10f, 10f, 0f);
            lineDataSet.setDrawCircles(false);
            lineDataSet.setLineWidth(AppConstants.scaleFactor / 2f);
            lineDataSet.setDrawValues(false);
            LineDataSet lineDataSet2 = new LineDataSet(secondDataSet, "");
            lineDataSet2.setMode(LineDataSet.Mode.LINEAR);
            lineDataSet2.setColor(AppConstants.colorGreen);
            lineDataSet2.setCircleColor(AppConstants.colorGreen);
            lineDataSet2.setDrawCircles(true);
            lineDataSet2.setDrawCircleHole(false);
            lineDataSet2.setLineWidth(AppConstants.scaleFactor);
            lineDataSet2.setCircleRadius(AppConstants.scaleFactor / 2f);
            lineDataSet2.setFormLineWidth(AppConstants.scaleFactor);
            lineDataSet2.setDrawValues(false);
            lineDataSet2.setDrawFilled(true);
            lineDataSet.setDrawFilled(true);
            // Both sets share this fill drawable.
            Drawable drawable = ContextCompat.getDrawable(context, AppConstants.gradientGreen);
            lineDataSet.setFillDrawable(drawable);
            lineDataSet2.setFillDrawable(drawable);
            // A single filterAll record fills neither set, which leaves a LineData with no data
            // sets.
            if (!firstDataSet.isEmpty()) {
                lineData.addDataSet(lineDataSet);
            }
            if (!secondDataSet.isEmpty()) {
                lineData.addDataSet(lineDataSet2);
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
                // The integer part gives the hours and the fraction times 60 gives the truncated
                // minutes: 17.5 reads 17:30.
                return String.format(Locale.getDefault(), "%02d:%02d", (int) value, (int) (60 * (value - (int) value)));
            }
        });

        // A padding of 0.1 around the 24 hours keeps end points off the chart edges.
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
                // Zero gets an empty label, and 72.8 shows as 72%.
                if (value == 0f) return "";
                return String.format(Locale.getDefault(), "%d%%", (int) value);
            }
        });
        // Fixed bounds give 5 units of padding around 0 to 100, and no call in this class changes
        // them.
        yAxis.setAxisMaximum(105f);
        yAxis.setAxisMinimum(-5f);
        // With a gap of 0 the grid lines are solid.
        yAxis.enableGridDashedLine(20f, 0f, 0f);
        yAxis.setGridLineWidth(0.7f);
        yAxis.setTextColor(context.getResources().getColor(R.color.color_text_chart));
        yAxis.setGridColor(context.getResources().getColor(R.color.color_grid_chart));
        yAxis.setAxisLineColor(context.getResources().getColor(R.color.axis_line_color));
    }

    /**
     * The arguments Bundle stays empty, and the font provider is held only in the field.
     */
    public static SingleUsageChartFragment newInstance(FontManager fontProvider) {
        Bundle args = new Bundle();
        SingleUsageChartFragment fragment = new SingleUsageChartFragment();
        fragment.setArguments(args);
        fragment.setFontProvider(fontProvider);
        return fragment;
    }

    /**
     * Uses only the ninth argument, the middle list. The flag, the six floats and the other two
     * lists are ignored.
     */
    @Override
    public void onUsageUpdated(boolean flag, float firstValue, float secondValue, float thirdValue, float fourthValue, float fifthValue, float sixthValue, ArrayList firstRecords, ArrayList usageRecords, ArrayList usageRecords2) {
        this.usageRecords = usageRecords;
        populateChart();
        chart.invalidate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_battery_usage, container, false);
        // Set before initChart because axis setup and the fill drawable read it.
        context = getContext();
        initChart(view);
        // Draws a list delivered before the view was created.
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
