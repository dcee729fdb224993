/*
 * Plots battery voltage readings over a 0–24 hour axis in a fragment that receives updates through
 * UsageDataListener. onCreateView stores the context, builds the chart and axes, then draws any
 * entries already held. onUsageUpdated takes the voltage bounds and the batteryUsage list,
 * rebuilds the Y axis and replots. updateData sorts the entries and splits them into a dashed set,
 * which joins each filterAll entry to its successor, and a solid set with circles for every other
 * entry. The temperature and unit arguments of the callback are not used here.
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

public class VoltageChartFragment extends Fragment implements UsageDataListener {
    private Context context;
    /**
     * Holds the batteryUsage list by reference. updateData sorts it in place, so the caller sees
     * the new order.
     */
    private ArrayList entries;
    /**
     * Default bounds for the Y axis built in onCreateView before the first update. With them the
     * axis spans 0.9 V to 5.1 V.
     */
    private float minVoltage = 1;
    private float maxVoltage = 5;
    private XAxis xAxis;
    private YAxis leftAxis;
    private LineChart chart;


    private FontManager typefaceHolder;


    /**
     * The typeface holder lives only in a field, and the argument Bundle stays empty. A fragment
     * rebuilt without this factory therefore gets a null typeface in setupChart.
     */
    public static VoltageChartFragment newInstance(FontManager typefaceHolder) {
        Bundle arg = new Bundle();
        VoltageChartFragment fragment = new VoltageChartFragment();
        fragment.setArguments(arg);
        fragment.setTypefaceHolder(typefaceHolder);
        return fragment;
    }


    /**
     * context must already be set, because both axis setups read resource colours through it. The
     * typeface calls must come after the axis setups, which are what assign xAxis and leftAxis.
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
            // Returning early leaves any earlier data on the chart. On first creation, the chart
            // then shows the no-data text.
            if (entries == null || entries.isEmpty())
                return;

            // Order matters here: each dashed pair links an entry to the next one in the sorted
            // list.
            Collections.sort(entries, new AppUtils.FloatFieldComparator());

            LineData data = new LineData();

            ArrayList<Entry> entries1 = new ArrayList<>();
            ArrayList<Entry> entries2 = new ArrayList<>();

            for (int i = 0; i < entries.size(); i++) {
                // Voltages are plotted as they are, with no unit conversion.
                float a = ((UsageEntry) entries.get(i)).voltage;
                float b;
                // Example: entries at times 4, 5, 6 tagged [filterAll, other, filterAll] give one
                // dashed pair (4, v4)-(5, v5) and the solid point (5, v5). The last filterAll
                // entry has no successor.
                if (((UsageEntry) entries.get(i)).tag == AppConstants.filterAll && i + 1 < entries.size()) {
                    // A trailing filterAll entry has no successor, so it adds no dashed segment.
                    b = ((UsageEntry) entries.get(i + 1)).voltage;
                    entries1.add(new Entry(((UsageEntry) entries.get(i)).time, a));
                    entries1.add(new Entry(((UsageEntry) entries.get(i + 1)).time, b));
                }
                if (((UsageEntry) entries.get(i)).tag != AppConstants.filterAll) {
                    entries2.add(new Entry(((UsageEntry) entries.get(i)).time, a));
                }

            }
            LineDataSet set1;
            LineDataSet set2;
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
            set2.setDrawFilled(true);
            set1.setDrawFilled(true);

            Drawable drawable = ContextCompat.getDrawable(context,AppConstants.gradientGreen);

            set1.setFillDrawable(drawable);
            set2.setFillDrawable(drawable);

            // Sets with no points are skipped, so setData may receive a LineData with one set or
            // none.
            if (!entries1.isEmpty()) {
                data.addDataSet(set1);
            }

            if (!entries2.isEmpty()) {
                data.addDataSet(set2);
            }
            // Redrawing is left to the caller; both onCreateView and onUsageUpdated invalidate the
            // chart right after this call.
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
                // Maps fractional hours to a clock label: 9.5 becomes hour 9 and (int)(0.5 × 60) =
                // 30, shown as "09:30".
                int hour, min;
                hour = (int) value;
                min = (int) ((value - hour) * 60);
                return String.format(Locale.getDefault(), "%02d:%02d", hour, min);
            }
        });
        // 0.1 of padding on each side keeps points at hour 0 and hour 24 inside the plotted area.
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
                // Zero gets an empty label. Other values get two decimals with the default
                // locale's separator, so 4.2 prints "4.20V".
                return value == 0 ? "" : String.format(Locale.getDefault(), "%.2fV", value);
            }
        });

        // Adds a fixed 0.1 V margin around the reported range, with no rounding: minVol 3.7 and
        // maxVol 4.2 give an axis from 3.6 to 4.3.
        leftAxis.setAxisMaximum(maxVoltage + 0.1f);
        leftAxis.setAxisMinimum(minVoltage - 0.1f);


        leftAxis.enableGridDashedLine(20, 0, 0);
        leftAxis.setGridLineWidth(0.7f);

        leftAxis.setTextColor(context.getResources().getColor(R.color.color_text_chart));
        leftAxis.setGridColor(context.getResources().getColor(R.color.color_grid_chart));
        leftAxis.setAxisLineColor(context.getResources().getColor(R.color.axis_line_color));
    }

    /**
     * Needs onCreateView to have run first, because chart and context are set there. setupYAxis is
     * rerun so the new voltage bounds take effect before the data is replotted.
     */
    @Override
    public void onUsageUpdated(boolean celsius, float minTemp, float maxTemp, float minVol, float maxVol, float level, float health, ArrayList status, ArrayList cycle, ArrayList batteryUsage) {
        this.minVoltage = minVol;
        this.maxVoltage = maxVol;
        this.entries = batteryUsage;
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
        // The first plot animates its Y values in over AppConstants.refreshDelayMs using
        // EaseInCirc.
        chart.animateY(AppConstants.refreshDelayMs, Easing.EaseInCirc);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
