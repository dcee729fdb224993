/*
 * Builds a percentage line chart whose points take their y values from each UsageEntry's
 * ramPercent field. onCreateView sets the context, builds the chart through initChart and draws
 * any entries already held. onChartRangeChanged stores the bounds and the second list argument,
 * then rebuilds the y axis and the data when the chart exists. setupData sorts the entries in
 * place and splits them into the dashed and solid sets, and setupYAxis derives the bounds from
 * minValue and maxValue.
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
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;

import app.util.AppUtils;
import app.util.FontManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;
import model.UsageEntry;

/**
 * Draws RAM use (percent) over a 24-hour x axis. Marked entries become dashed segments, and the rest
 * form a filled solid line with dots. New ranges and data arrive through onChartRangeChanged.
 */
public class UsageChartFragment extends Fragment implements ChartRangeListener {

    /**
     * Set in onCreateView before initChart, whose axis setup reads colours through it.
     */
    private Context context;
    /**
     * May be null, and the chart text then gets a null typeface.
     */
    private FontManager fontProvider;

    /**
     * The levelValues list from onChartRangeChanged, kept by reference, so the sort in setupData
     * reorders the caller's list.
     */
    private ArrayList entries;
    private LineChart lineChart;
    private YAxis yAxis;
    private XAxis xAxis;

    /**
     * Defaults give an axis from -2 to 102 until the first range update.
     */
    private float minValue = 0;
    private float maxValue = 100;

    public UsageChartFragment() {
    }

    /**
     * The font manager lives in a field, not in the Bundle, so an instance made through the empty
     * constructor has none.
     */
    public static UsageChartFragment newInstance(FontManager fontProvider) {
        Bundle args = new Bundle();
        UsageChartFragment fragment = new UsageChartFragment();
        fragment.setArguments(args);
        fragment.setFontProvider(fontProvider);
        return fragment;
    }


    /**
     * The typeface is set after both axis setups because those calls fetch the axis objects it is
     * applied to.
     */
    private void initChart(View rootView) {
        Typeface typeface = null;
        if (fontProvider != null){
            typeface = fontProvider.getTypeface();
        }
        lineChart = (LineChart) rootView.findViewById(R.id.usage_chart);

        lineChart.setDescription(null);
        lineChart.getLegend().setEnabled(false);
        lineChart.setDrawGridBackground(false);
        lineChart.setTouchEnabled(false);
        lineChart.setNoDataText(getString(R.string.no_chart_data_available));
        lineChart.setNoDataTextTypeface(typeface);

        setupXAxis();
        setupYAxis();

        xAxis.setTypeface(typeface);
        yAxis.setTypeface(typeface);


        YAxis rightAxis = lineChart.getAxisRight();
        rightAxis.setEnabled(false);

    }

    /**
     * With no entries it returns early, leaving earlier data or the no-data text on the chart.
     */
    private void setupData() {
        try {
            if (entries == null || entries.isEmpty()) {
                return;
            }

            // Sorting comes first because each marked entry pairs with the entry after it in the
            // list.
            Collections.sort(entries, new AppUtils.FloatFieldComparator());
            LineData data = new LineData();
            ArrayList<Entry> firstValues = new ArrayList<Entry>();
            ArrayList<Entry> secondValues = new ArrayList<>();

            // Trace with tags [filterAll at 2 with 40%, other at 3 with 55%]: i = 0 adds (2, 40)
            // and (3, 55) to firstValues, and i = 1 adds (3, 55) to secondValues.
            for (int i = 0; i < entries.size(); i++) {
                // Marked entries are drawn as a dashed segment to the following entry
                if (((UsageEntry) entries.get(i)).tag == app.util.AppConstants.filterAll && i + 1 < entries.size()) {
                    // A marked entry adds two points, itself and the next entry, so it needs an
                    // entry after it. A marked last entry has none and is skipped.
                    firstValues.add(new Entry(((UsageEntry) entries.get(i)).time, ((UsageEntry) entries.get(i)).ramPercent));
                    firstValues.add(new Entry(((UsageEntry) entries.get(i + 1)).time, ((UsageEntry) entries.get(i + 1)).ramPercent));
                }
                // Each entry not tagged filterAll appears in the solid set once, even if it also
                // ends a dashed pair.
                if (((UsageEntry) entries.get(i)).tag != app.util.AppConstants.filterAll) {
                    secondValues.add(new Entry(((UsageEntry) entries.get(i)).time, ((UsageEntry) entries.get(i)).ramPercent));
                }
            }

            // A thin dashed line with no dots, half the width of the solid line.
            LineDataSet firstSet = new LineDataSet(firstValues, "");
            firstSet.setColor(app.util.AppConstants.colorGreen);
            firstSet.enableDashedLine(10f, 10, 0f);
            firstSet.setDrawCircles(false);
            firstSet.setLineWidth(app.util.AppConstants.scaleFactor / 2f);
            firstSet.setDrawValues(false);

            LineDataSet secondSet = new LineDataSet(secondValues, "");
            secondSet.setMode(LineDataSet.Mode.LINEAR);
            secondSet.setColor(app.util.AppConstants.colorGreen);
            secondSet.setCircleColor(app.util.AppConstants.colorGreen);
            secondSet.setDrawCircles(true);
            secondSet.setDrawCircleHole(false);
            secondSet.setLineWidth(app.util.AppConstants.scaleFactor);
            secondSet.setCircleRadius(app.util.AppConstants.scaleFactor / 2f);
            secondSet.setFormLineWidth(app.util.AppConstants.scaleFactor);
            secondSet.setDrawValues(false);
            secondSet.setDrawFilled(true);

            firstSet.setDrawFilled(true);

            // One drawable is shared as the fill of both sets.
            Drawable drawable = ContextCompat.getDrawable(context, app.util.AppConstants.gradientGreen);
            firstSet.setFillDrawable(drawable);
            secondSet.setFillDrawable(drawable);

            // Sets without points are left out of the LineData.
            if (!firstValues.isEmpty()) data.addDataSet(firstSet);
            if (!secondValues.isEmpty()) data.addDataSet(secondSet);

            lineChart.setData(data);
        }catch (Exception e){}
    }

    private void setFontProvider(FontManager fontProvider) {
        this.fontProvider = fontProvider;
    }

    private void setupXAxis() {
        xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        xAxis.setDrawGridLines(false);
        xAxis.setValueFormatter(new IndexAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // The x value is the entry's time, read as hours: 18.5 becomes 18:30.
                return String.format(Locale.getDefault(), "%02d:%02d", (int) value, (int) (60 * (value - (int) value)));
            }
        });
        // Padding of 0.1 on each side keeps points at hour 0 or 24 just inside the plot.
        xAxis.setAxisMinimum(-0.1f);
        xAxis.setAxisMaximum(24.1f);

        xAxis.setAxisLineColor(context.getResources().getColor(R.color.axis_line_color));
        xAxis.setTextColor(context.getResources().getColor(R.color.color_text_chart));
    }

    private void setupYAxis() {
        yAxis = lineChart.getAxisLeft();
        yAxis.setDrawZeroLine(false);

        yAxis.setValueFormatter(new IndexAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // A zero tick gets an empty label.
                if (value == 0) return "";
                // The cast drops the fraction, so 45.8 is labelled 45%.
                return String.format(Locale.getDefault(), "%d%%", (int) value);
            }
        });

        // The bounds are padded by 2 with no rounding: a range of 30 to 80 gives an axis of 28 to
        // 82.
        yAxis.setAxisMaximum(maxValue + 2);
        yAxis.setAxisMinimum(minValue - 2);

        yAxis.enableGridDashedLine(20, 0, 0);
        yAxis.setGridLineWidth(0.7f);
        yAxis.setTextColor(context.getResources().getColor(R.color.color_text_chart));
        yAxis.setGridColor(context.getResources().getColor(R.color.color_grid_chart));
        yAxis.setAxisLineColor(context.getResources().getColor(R.color.axis_line_color));
    }

    /**
     * Before onCreateView lineChart is null; the values are only kept, and onCreateView draws them.
     */
    @Override
    public void onChartRangeChanged(float min, float max, ArrayList otherValues, ArrayList levelValues,
                                    ArrayList extraValues) {
        minValue = min;
        maxValue = max;
        // Only min, max and the second list are used. The other two lists are ignored.
        this.entries = levelValues;
        if (lineChart == null) {
            return;
        }

        // The axis is rebuilt before the data so the new bounds apply to the redraw.
        setupYAxis();
        setupData();
        lineChart.invalidate();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_battery_usage, container, false);

        context = getContext();
        initChart(rootView);
        // Draws data from any range update that arrived before the view existed.
        setupData();
        lineChart.invalidate();
        // Animates the y values in over AppConstants.refreshDelayMs with ease-in-circ.
        lineChart.animateY(app.util.AppConstants.refreshDelayMs, Easing.EaseInCirc);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
