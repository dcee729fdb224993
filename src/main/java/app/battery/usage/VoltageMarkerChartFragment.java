/*
 * Plots battery voltage over a 0–24 hour axis like a plain voltage line chart, but reads the
 * status list and marks one point with an icon. onCreateView stores the context, builds the chart
 * and axes, and draws any entries already held. onUsageUpdated stores the voltage bounds and the
 * status list, rebuilds the Y axis and replots. In one pass over the sorted entries, updateData
 * fills up to three data sets: dashed pairs for filterAll entries, solid circles for other
 * entries, and a single icon point for the first filterAudio entry.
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
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import app.util.AppConstants;
import app.util.AppUtils;
import app.util.FontManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;
import model.UsageEntry;

public class VoltageMarkerChartFragment extends Fragment implements UsageDataListener {
    private Context context;
    /**
     * The status list, held by reference. The in-place sort in updateData changes the caller's
     * list order as well.
     */
    private ArrayList entries;
    /**
     * These defaults only apply before the first update, giving a Y axis from 0.9 V to 5.1 V.
     */
    private float minVoltage = 1;
    private float maxVoltage = 5;
    private XAxis xAxis;
    private YAxis leftAxis;
    private LineChart chart;


    private FontManager typefaceHolder;

    /**
     * The typeface holder is set on a field rather than stored in the empty Bundle. A fragment
     * created any other way therefore has a null typeface in setupChart.
     */
    public static VoltageMarkerChartFragment newInstance(FontManager typefaceHolder) {
        Bundle arg = new Bundle();
        VoltageMarkerChartFragment fragment = new VoltageMarkerChartFragment();
        fragment.setArguments(arg);
        fragment.setTypefaceHolder(typefaceHolder);
        return fragment;
    }


    /**
     * Relies on context already being set, as the axis setups read colours through it. xAxis and
     * leftAxis are only assigned by those setups, so the typeface lines must follow them.
     */
    private void setupChart(View view) {
        Typeface tf = null;
        if (typefaceHolder != null) {
            tf = typefaceHolder.getTypeface();
        }

        chart =  view.findViewById(R.id.usage_chart);
        chart.setDescription(null);
        chart.getLegend().setEnabled(false);
        chart.setDrawGridBackground(false);
        chart.setTouchEnabled(false);

        chart.setNoDataText(getString(R.string.no_chart_data_available));
        chart.setNoDataTextTypeface(tf);

        setupXAxis();

        setupYAxis();

        xAxis.setTypeface(tf);

        leftAxis.setTypeface(tf);

        chart.getAxisRight().setEnabled(false);
    }

    private void updateData() {
        try {
            if (entries == null || entries.isEmpty())
                return;

            // Sorting first matters for two reasons: each dashed pair links an entry to the next
            // in list order, and "first filterAudio entry" means first in this sorted order.
            Collections.sort(entries, new AppUtils.FloatFieldComparator());

            LineData data = new LineData();

            ArrayList<Entry> entries1 = new ArrayList<>();
            ArrayList<Entry> entries2 = new ArrayList<>();
            ArrayList<Entry> entries3 = new ArrayList<>();

            for (int i = 0; i < entries.size(); i++) {
                // Voltage values go straight onto the chart, with no conversion.
                float a = ((UsageEntry) entries.get(i)).voltage;
                float b;
                // Example: tags [filterAll, other, other] at times 1, 2, 3 yield the dashed pair
                // (1, v1)-(2, v2) and solid points at times 2 and 3.
                if (((UsageEntry) entries.get(i)).tag == AppConstants.filterAll && i + 1 < entries.size()) {
                    // A trailing filterAll entry has no successor, so it adds no dashed segment.
                    b = ((UsageEntry) entries.get(i + 1)).voltage;
                    entries1.add(new Entry(((UsageEntry) entries.get(i)).time, a));
                    entries1.add(new Entry(((UsageEntry) entries.get(i + 1)).time, b));
                }
                if (((UsageEntry) entries.get(i)).tag != AppConstants.filterAll) {
                    entries2.add(new Entry(((UsageEntry) entries.get(i)).time, a));
                }

                // That entry still passes through the two checks above first. Only the first
                // filterAudio entry is added, so entries3 holds at most one point.
                if (((UsageEntry) entries.get(i)).tag == AppConstants.filterAudio && entries3.isEmpty()) {
                    // The icon drawable is attached to the Entry itself. Because set3 draws icons
                    // and no circles, this point appears as the ic_point_chart image at its time
                    // and voltage.
                    entries3.add(new Entry(((UsageEntry) entries.get(i)).time, a, getResources().getDrawable(R.drawable.ic_point_chart)));
                }
            }
            LineDataSet set1;
            LineDataSet set2;
            LineDataSet set3;
            set1 = new LineDataSet(entries1, "");
            set1.setColor(AppConstants.colorGreen);
            set1.enableDashedLine(10,10, 0);
            set1.setDrawCircles(false);
            set1.setLineWidth(AppConstants.scaleFactor / 2f);
            set1.setDrawValues(false);

            set2 = new LineDataSet(entries2, "");
            set2.setMode(LineDataSet.Mode.LINEAR);
            set2.setColor(AppConstants.colorGreen);
            set2.setCircleColor(AppConstants.colorGreen);
            set2.setDrawCircles(true);
            set2.setDrawCircleHole(false);
            set2.setLineWidth(AppConstants.scaleFactor);
            set2.setCircleRadius(AppConstants.scaleFactor / 2f);
            set2.setFormLineWidth(AppConstants.scaleFactor);
            set2.setDrawValues(false);


            // Holds zero or one point, so there is no segment for its line settings to draw. The
            // marker comes from setDrawIcons.
            set3 = new LineDataSet(entries3, "");
            set3.setColor(AppConstants.colorGreen);
            set3.setCircleColor(AppConstants.colorGreen);
            set3.setDrawIcons(true);
            set3.setLineWidth(AppConstants.scaleFactor);
            set3.setCircleRadius(AppConstants.scaleFactor / 2f);
            set3.setDrawCircleHole(false);
            set3.setDrawCircles(false);
            set3.setDrawValues(false);

            set2.setDrawFilled(true);
            set1.setDrawFilled(true);
            set3.setDrawFilled(true);
            // The single drawable returned here is set as the fill of all three sets.
            Drawable drawable = ContextCompat.getDrawable(context,AppConstants.gradientGreen);

            set1.setFillDrawable(drawable);
            set2.setFillDrawable(drawable);
            set3.setFillDrawable(drawable);

            if (!entries1.isEmpty()) {
                data.addDataSet(set1);
            }

            if (!entries2.isEmpty()) {
                data.addDataSet(set2);
            }
            // Each set is added only when it has points, so the icon set appears only if some
            // entry carried the filterAudio tag.
            if (!entries3.isEmpty()) {
                data.addDataSet(set3);
            }
            // Redrawing is left to the caller, which invalidates the chart right after this call.
            chart.setData(data);

        } catch (Exception e) {
            // a malformed entry list leaves the chart unchanged
        }
    }

    private void setTypefaceHolder(FontManager typefaceHolder) {
        this.typefaceHolder = typefaceHolder;
    }

    private void setupXAxis() {
        xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setValueFormatter(new IndexAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Fractional hours become a clock label: 22.25 gives hour 22 and (int)(0.25 × 60)
                // = 15, shown as "22:15".
                int hour, min;
                hour = (int) value;
                min = (int) ((value - hour) * 60);
                return String.format(Locale.getDefault(), "%02d:%02d", hour, min);
            }
        });
        // Padding of 0.1 on both sides of the 0–24 range keeps end points off the chart edges.
        xAxis.setAxisMinimum(-0.1f);
        xAxis.setAxisMaximum(24.1f);
        xAxis.setAxisLineColor(context.getResources().getColor(R.color.axis_line_color));
        xAxis.setTextColor(context.getResources().getColor(R.color.color_text_chart));

    }

    private void setupYAxis() {

        leftAxis = chart.getAxisLeft();
        leftAxis.setDrawZeroLine(false);
        leftAxis.setValueFormatter(new IndexAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Zero gets an empty label. Otherwise two decimals are shown in the default
                // locale, so 3.85 prints "3.85V".
                return value == 0 ? "" : String.format(Locale.getDefault(), "%.2fV", value);
            }
        });

        // Adds 0.1 V of padding on each side: minVol 3.6 and maxVol 4.3 give an axis from 3.5 to
        // 4.4.
        leftAxis.setAxisMaximum(maxVoltage + 0.1f);
        leftAxis.setAxisMinimum(minVoltage - 0.1f);
        leftAxis.enableGridDashedLine(20, 0, 0);
        leftAxis.setGridLineWidth(0.7f);
        leftAxis.setTextColor(context.getResources().getColor(R.color.color_text_chart));
        leftAxis.setGridColor(context.getResources().getColor(R.color.color_grid_chart));
        leftAxis.setAxisLineColor(context.getResources().getColor(R.color.axis_line_color));
    }

    /**
     * chart and context come from onCreateView, so it has to run first. Rerunning setupYAxis
     * applies the new bounds before updateData replots the status entries.
     */
    @Override
    public void onUsageUpdated(boolean celsius, float minTemp, float maxTemp, float minVol, float maxVol, float level, float health, ArrayList status, ArrayList cycle, ArrayList batteryUsage) {
        this.minVoltage = minVol;
        this.maxVoltage = maxVol;
        this.entries = status;
        setupYAxis();
        updateData();
        chart.invalidate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_battery_usage, container, false);
        context = getContext();
        setupChart(rootView);


        updateData();
        chart.invalidate();
        // The Y values of the first plot animate in over AppConstants.refreshDelayMs using
        // EaseInCirc.
        chart.animateY(AppConstants.refreshDelayMs, Easing.EaseInCirc);

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
    }
}
