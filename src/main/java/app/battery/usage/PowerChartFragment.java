/*
 * Plots battery power in watts against time of day, computed from each entry's current and
 * voltage. onCreateView stores the context, configures the chart and axes, then plots any entries
 * already held. Each onUsageUpdated call derives a symmetric watt range from current and voltage
 * extremes, stores a new entry list and rebuilds the data. Entries tagged AppConstants.filterAll
 * become pairs in a thin dashed set and the rest form a thicker solid set with circles, both
 * filled with a gradient picked by the sign of the data range.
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

import model.UsageEntry;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.FontManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;

public class PowerChartFragment extends Fragment implements UsageDataListener {
    /**
     * Holds the caller's list without copying it, so the sort in updateChartData also reorders
     * that list.
     */
    private ArrayList<UsageEntry> entries;
    private Context context;
    // Layout components
    private LineChart chart;
    private XAxis xAxis;
    private YAxis yAxis;

    // Global variables
    private FontManager usageProvider;
    /**
     * The defaults give a y axis of -10.5 to 10.5 W until the first update.
     */
    private float minValue = -10.0f;
    private float maxValue = 10.0f;

    /**
     * The empty bundle carries nothing, and the provider lives only in a field. An instance the
     * system recreates therefore has no provider and keeps a null typeface.
     */
    public static PowerChartFragment newInstance(FontManager manager) {
        final Bundle args = new Bundle();
        PowerChartFragment fragment = new PowerChartFragment();
        fragment.setArguments(args);
        fragment.setUsageProvider(manager);
        return fragment;
    }

    /**
     * Disables the description, legend, grid background, touch and right axis. The axes are set up
     * before the typeface lines, which read the fields those setups assign.
     */
    private void setupChart(View view) {
        // Font supplied by the provider, if any
        Typeface tf = null;
        if (usageProvider != null) {
            tf = usageProvider.getTypeface();
        }
        // General chart setup
        chart = view.findViewById(R.id.usage_chart);
        chart.setDescription(null);
        Legend l = chart.getLegend();
        l.setEnabled(false);
        chart.setDrawGridBackground(false);
        chart.setTouchEnabled(false);
        chart.setNoDataText(getString(R.string.no_chart_data_available));
        chart.setNoDataTextTypeface(tf);
        setupXAxis();
        setupYAxis();
        // Apply the font to both axes
        xAxis.setTypeface(tf);
        yAxis.setTypeface(tf);
        chart.getAxisRight().setEnabled(false);
    }

    /**
     * Builds new data sets from entries and gives them to the chart without redrawing. A null or
     * empty list returns at once and leaves the chart unchanged.
     */
    private void updateChartData() {
        try {
            if (entries == null || entries.isEmpty()) {
                return;
            }
            // Sorting first matters because each pair joins an entry to the next one in list
            // order.
            Collections.sort(entries, new AppUtils.FloatFieldComparator());
            LineData data = new LineData();
            ArrayList points = new ArrayList();
            ArrayList dashLines = new ArrayList();
            for (int i = 0; i < entries.size(); i++) {
                // Voltage is in volts: current 500 and voltage 3.8 give 500 * 3.8 / 1000 = 1.9 W.
                float power = ((float) entries.get(i).current * (float) entries.get(i).voltage) / 1000;
                // Such an entry is joined to the following one in the dashed set
                if (entries.get(i).tag == AppConstants.filterAll && i + 1 < entries.size()) {
                    // Needs a following entry; when the last entry has this type, it is skipped.
                    float p1 = entries.get(i + 1).current;
                    float v1 = entries.get(i + 1).voltage;
                    points.add(new Entry(entries.get(i).time, power));
                    // The partner point is converted the same way: a next entry with current 400
                    // and voltage 4.0 is plotted at 1.6 W.
                    points.add(new Entry(entries.get(i + 1).time, (p1 * v1) / 1000));
                }
                if (entries.get(i).tag != AppConstants.filterAll) {
                    dashLines.add(new Entry(entries.get(i).time, power));
                }
            }
            // Thin dashed line without circles for the pairs, at half the width of the solid set.
            LineDataSet set1 = new LineDataSet(points, "");
            set1.setColor(AppConstants.colorGreen);
            set1.enableDashedLine(10f, 10f, 0f);
            set1.setDrawCircles(false);
            set1.setLineWidth(AppConstants.scaleFactor / 2.0f);
            set1.setDrawValues(false);
            LineDataSet set2 = new LineDataSet(dashLines, "");
            set2.setMode(LineDataSet.Mode.LINEAR);
            set2.setColor(AppConstants.colorGreen);
            set2.setCircleColor(AppConstants.colorGreen);
            set2.setDrawCircles(true);
            set2.setDrawCircleHole(false);
            set2.setLineWidth(AppConstants.scaleFactor);
            set2.setCircleRadius(AppConstants.scaleFactor / 2.0f);
            set2.setFormLineWidth(AppConstants.scaleFactor);
            set2.setDrawValues(false);
            set2.setDrawFilled(true);
            set1.setDrawFilled(true);
            float min, max;
            // Only the signs of the fifth and sixth values from AppUtils.statsRange, read as min
            // and max, pick the fill.
            float[] range = AppUtils.statsRange(entries);
            min = range[4];
            max = range[5];
            Drawable drawable;
            // Example: min -100 with max 250 picks the center gradient, min -100 with max -20 the
            // bottom one, and min 5 with max 250 the top one. A range with neither a negative min
            // nor a positive max uses the transparent drawable.
            if (min < 0 && max > 0) {
                drawable = ContextCompat.getDrawable(context, R.drawable.gradient_green_center);
            } else if (min < 0) {
                drawable = ContextCompat.getDrawable(context, R.drawable.gradient_green_center_bottom);
            } else if (max > 0) {
                drawable = ContextCompat.getDrawable(context, R.drawable.gradient_green_center_top);
            } else {
                drawable = ContextCompat.getDrawable(context, R.drawable.gradient_transparent);
            }
            set1.setFillDrawable(drawable);
            set2.setFillDrawable(drawable);
            // Empty sets are left out, so the data may hold one set, two or none.
            if (!points.isEmpty()) {
                data.addDataSet(set1);
            }
            if (!dashLines.isEmpty()) {
                data.addDataSet(set2);
            }
            chart.setData(data);

        } catch (Exception e) {

        }

    }

    private void setUsageProvider(FontManager manager) {
        this.usageProvider = manager;
    }

    private void setupXAxis() {
        xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setValueFormatter(new IndexAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Splits fractional hours into hours and truncated minutes, so 18.5 shows as
                // 18:30.
                int hour = (int) value;
                int minutes = (int) ((value - hour) * 60);
                return String.format(Locale.getDefault(), "%02d:%02d", hour, minutes);
            }
        });
        xAxis.setAxisMinimum(-0.1f);
        xAxis.setAxisMaximum(24.1f);
        xAxis.setAxisLineColor(context.getResources().getColor(R.color.axis_line_color));
        xAxis.setTextColor(context.getResources().getColor(R.color.color_text_chart));
    }

    /**
     * Pads each limit by 0.5 W and re-applies the range on every call, installing a new label
     * formatter each time.
     */
    private void setupYAxis() {
        yAxis = chart.getAxisLeft();
        yAxis.setDrawZeroLine(false);
        yAxis.setValueFormatter(new IndexAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Rounds to one decimal, so 1.26 shows as 1.3W.
                return String.format(Locale.getDefault(), "%.1fW", value);
            }
        });
        yAxis.setAxisMaximum(maxValue + 0.5f);
        yAxis.setAxisMinimum(minValue - 0.5f);
        yAxis.enableGridDashedLine(20f, 0f, 0f);
        yAxis.setGridLineWidth(0.7f);
        yAxis.setTextColor(context.getResources().getColor(R.color.color_text_chart));
        yAxis.setGridColor(context.getResources().getColor(R.color.color_grid_chart));
        yAxis.setAxisLineColor(context.getResources().getColor(R.color.axis_line_color));
    }

    /**
     * Limits come straight from the watt product, with no bucketing. Uses the chart field, so
     * onCreateView must have run first.
     */
    @Override
    public void onUsageUpdated(boolean cleared, float minutesLeft, float hoursLeft,
                               float voltage, float currentNow, float meanCurrent,
                               float energy, ArrayList numGraphLevelChanges,
                               ArrayList usageEntries, ArrayList usgapEntry) {

        // The caller passes the lowest and highest voltage as voltage and currentNow, and the
        // lowest and highest current as meanCurrent and energy.
        // Example: meanCurrent -300, energy 200, voltage 4 and a smaller currentNow give max 300
        // and a range of ±1.2, drawn as -1.7 to 1.7.
        float max = (float) Math.max(Math.abs(meanCurrent), energy);
        // The voltage parameter is reused as the larger voltage extreme. For example, voltage 3.6
        // and currentNow 4.2 give 4.2, and with max 300 the range is ±1.26 W, drawn as -1.76 to
        // 1.76.
        voltage = (float) Math.max(Math.abs(voltage), currentNow);
        minValue = -(max * voltage) / 1000;
        maxValue = (max * voltage) / 1000;
        // Stores the ninth argument, named usageEntries here. Its position in the call decides
        // which list this is.
        this.entries = usageEntries;
        setupYAxis();
        updateChartData();
        chart.invalidate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Init user interface layout
        View layout = inflater.inflate(R.layout.fragment_battery_usage, container, false);
        // The context must be set before setupChart because both axis setups read colors through
        // it. The chart must exist before updateChartData plots any held entries.
        context = getContext();
        setupChart(layout);
        updateChartData();
        chart.invalidate();
        chart.animateY(AppConstants.refreshDelayMs, Easing.EaseInCirc);
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
