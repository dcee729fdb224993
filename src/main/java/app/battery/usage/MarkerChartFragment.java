/*
 * Plots battery current in mA against time of day and marks the first entry tagged
 * AppConstants.filterAudio with an icon. onCreateView stores the context, configures the chart and
 * axes, then plots any entries already held. Each onUsageUpdated call recomputes a symmetric y
 * range, stores a new entry list and rebuilds the data. Entries are split into up to three data
 * sets: dashed pairs for filterAll entries, a solid circled line for the rest, and a one-point
 * icon set. The chart and context fields are assigned only in onCreateView, so updates rely on the
 * view having been created.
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

public class MarkerChartFragment extends Fragment implements UsageDataListener {
    /**
     * Holds the caller's list without copying it, so the sort in updateChartData reorders that
     * list in place.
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
     * The defaults give a y axis of -1005 to 1005 until the first update replaces them.
     */
    private float minValue = -1000.0f;
    private float maxValue = 1000.0f;

    /**
     * The font provider is kept in a field rather than in the empty bundle. A system-recreated
     * instance therefore has none, and setupChart falls back to a null typeface.
     */
    public static MarkerChartFragment newInstance(FontManager manager) {
        final Bundle args = new Bundle();
        MarkerChartFragment fragment = new MarkerChartFragment();
        fragment.setArguments(args);
        fragment.setUsageProvider(manager);
        return fragment;
    }

    /**
     * Turns off the description, legend, grid background, touch and right axis, leaving only the
     * bottom time axis and the left mA axis. The axes are set up before the typeface lines because
     * those lines read the xAxis and yAxis fields.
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
     * Rebuilds the three data sets from entries and sets them on the chart without redrawing. A
     * null or empty list returns immediately and keeps whatever the chart showed.
     */
    private void updateChartData() {
        try {
            if (entries == null || entries.isEmpty()) {
                return;
            }

            // The list is sorted before pairing because each pair joins an entry to whichever
            // entry follows it in the list.
            Collections.sort(entries, new AppUtils.FloatFieldComparator());
            LineData data = new LineData();
            ArrayList points = new ArrayList();
            ArrayList dashLines = new ArrayList();
            // Example: two entries at times 1 and 2, the first tagged filterAll and the second
            // filterAudio, give points (1),(2) and circles (2).
            ArrayList circles = new ArrayList();
            for (int i = 0; i < entries.size(); i++) {
                float power = entries.get(i).current;
                // Such an entry is joined to the following one in the dashed set
                if (entries.get(i).tag == AppConstants.filterAll && i + 1 < entries.size()) {
                    float p1 = (float) entries.get(i + 1).current;
                    points.add(new Entry(entries.get(i).time, power));
                    points.add(new Entry(entries.get(i + 1).time, p1));
                }
                if (entries.get(i).tag != AppConstants.filterAll) {
                    dashLines.add(new Entry(entries.get(i).time, power));
                }
                // Only the first such entry gets a marker icon
                if (entries.get(i).tag == AppConstants.filterAudio && circles.isEmpty()) {
                    // The third Entry argument is the icon drawn at this point. Later filterAudio
                    // entries are skipped because circles is no longer empty, so set3 holds at
                    // most one entry.
                    Entry e = new Entry(entries.get(i).time, power, getResources().getDrawable(R.drawable.ic_point_chart));
                    circles.add(e);
                }
            }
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
            // set3 draws icons but no circles or values, so its single point appears only as the
            // ic_point_chart drawable.
            LineDataSet set3 = new LineDataSet(circles, "");
            set3.setColor(AppConstants.colorGreen);
            set3.setCircleColor(AppConstants.colorGreen);
            set3.setDrawIcons(true);
            set3.setLineWidth(AppConstants.scaleFactor);
            set3.setCircleRadius(AppConstants.scaleFactor / 2.0f);
            set3.setDrawCircleHole(false);
            set3.setDrawCircles(false);
            set3.setDrawValues(false);
            set2.setDrawFilled(true);
            set1.setDrawFilled(true);
            set3.setDrawFilled(true);
            float min, max;
            // The fifth and sixth values of AppUtils.statsRange are treated as min and max; only
            // their signs matter.
            float[] range = AppUtils.statsRange(entries);
            min = range[4];
            max = range[5];
            Drawable drawable;
            // Example: min -50 with max 80 picks the center gradient, min -50 with max -10 the
            // bottom one, and min 0 with max 80 the top one. Otherwise the transparent drawable is
            // used.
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
            set3.setFillDrawable(drawable);
            // Empty sets are left out, so the data holds between zero and three sets depending on
            // the tags present.
            if (!points.isEmpty()) {
                data.addDataSet(set1);
            }
            if (!dashLines.isEmpty()) {
                data.addDataSet(set2);
            }
            if (!circles.isEmpty()) {
                data.addDataSet(set3);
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
                // Hours come from the whole part of the value and minutes from the truncated
                // fraction: 7.25 shows as 07:15.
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
     * Re-applies minValue and maxValue with 5 mA of padding each time it is called, and installs a
     * fresh label formatter.
     */
    private void setupYAxis() {
        yAxis = chart.getAxisLeft();
        yAxis.setDrawZeroLine(false);
        yAxis.setValueFormatter(new IndexAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Truncates to whole milliamps, so 99.9 shows as 99mA.
                return String.format(Locale.getDefault(), "%dmA", (int) value);
            }
        });
        yAxis.setAxisMaximum(maxValue + 5.0f);
        yAxis.setAxisMinimum(minValue - 5.0f);
        yAxis.enableGridDashedLine(20f, 0f, 0f);
        yAxis.setGridLineWidth(0.7f);
        yAxis.setTextColor(context.getResources().getColor(R.color.color_text_chart));
        yAxis.setGridColor(context.getResources().getColor(R.color.color_grid_chart));
        yAxis.setAxisLineColor(context.getResources().getColor(R.color.axis_line_color));
    }

    /**
     * The y limits are plus and minus the larger of |meanCurrent| and energy after
     * AppUtils.roundToBucket. For example, meanCurrent 150 and energy 420 give 420 before
     * bucketing. setData does not redraw, so the chart is invalidated at the end. Uses the chart
     * field, so it needs onCreateView to have run.
     */
    @Override
    public void onUsageUpdated(boolean cleared, float minutesLeft, float hoursLeft,
                               float voltage, float currentNow, float meanCurrent,
                               float energy,  ArrayList usageEntries, ArrayList numGraphLevelChanges,
                               ArrayList usgapEntry) {

        float max = (float) Math.max(Math.abs(meanCurrent), energy);
        max = AppUtils.roundToBucket(max);
        minValue = -max;
        maxValue = max;
        // Stores the eighth argument, named usageEntries here. Its position, not its name, decides
        // which caller list arrives.
        this.entries = usageEntries;
        setupYAxis();
        updateChartData();
        chart.invalidate();
    }

    /**
     * The context is stored first because setupChart reads resources through it. The chart must
     * exist before updateChartData plots any held entries.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Init user interface layout
        View layout = inflater.inflate(R.layout.fragment_battery_usage, container, false);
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
