/*
 * Draws temperature readings as a line chart over a 0–24 hour axis inside a fragment that is fed
 * through the UsageDataListener callback. onCreateView inflates the layout, stores the context,
 * builds the chart and axes in setupChart, then plots whatever entries are already held. Later,
 * onUsageUpdated replaces the unit flag, the axis bounds and the entry list, rebuilds the Y axis
 * and replots. updateData splits the sorted entries into a dashed set for spans that start at a
 * filterAll entry and a solid set with circles for all other points. The celsius flag is shared by
 * the Y-axis label formatter, the axis bounds and the per-point conversion.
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

public class TemperatureChartFragment2 extends Fragment implements UsageDataListener {
    private Context context;
    /**
     * Raw list of UsageEntry objects. It is the same list the listener passes in, so sorting it in
     * updateData reorders the caller's list too.
     */
    private ArrayList entries;
    /**
     * Axis bounds in the display unit. The defaults 10 and 30 only shape the first Y axis built in
     * onCreateView, before any update arrives.
     */
    private float minTemp = 10;
    private float maxTemp = 30;
    private XAxis xAxis;
    private YAxis leftAxis;
    private LineChart chart;
    /**
     * Starts false, so until the first onUsageUpdated the Y labels use °F and the wider Fahrenheit
     * margins.
     */
    private boolean celsius;


    private FontManager typefaceHolder;

    /**
     * The holder is kept in a field, not in the empty argument Bundle. A fragment created without
     * this factory therefore has no holder, and setupChart passes a null typeface on to the chart
     * and axes.
     */
    public static TemperatureChartFragment2 newInstance(FontManager typefaceHolder) {
        Bundle arg = new Bundle();
        TemperatureChartFragment2 fragment = new TemperatureChartFragment2();
        fragment.setArguments(arg);
        fragment.setTypefaceHolder(typefaceHolder);
        return fragment;
    }


    /**
     * Needs context set first, because both axis setups read colours through it. setupXAxis and
     * setupYAxis must run before the typeface lines because they are what assign xAxis and
     * leftAxis. Touch is off, so the chart cannot be zoomed or dragged.
     */
    private void setupChart(View view) {
        Typeface tf = null;
        if (typefaceHolder != null) {
            tf = typefaceHolder.getTypeface();
        }
        chart = view.findViewById(R.id.usage_chart);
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


            // Sorts in place with the shared comparator before pairing neighbours, since each
            // dashed segment joins an entry to the one after it in list order.
            Collections.sort(entries, new AppUtils.FloatFieldComparator());

            LineData data = new LineData();

            ArrayList<Entry> entries1 = new ArrayList<>();
            ArrayList<Entry> entries2 = new ArrayList<>();

            for (int i = 0; i < entries.size(); i++) {
                // Each value is converted through AppUtils.celsiusToFahrenheit when celsius is
                // false, so the data sets share the unit of the Y labels.
                float a = celsius ? ((UsageEntry) entries.get(i)).temperature : AppUtils.celsiusToFahrenheit(((UsageEntry) entries.get(i)).temperature);
                float b;
                // Example: tags [other, filterAll, other] at times 1, 2, 3 give a dashed pair (2,
                // v2)-(3, v3) and solid points at times 1 and 3. The filterAll point itself never
                // joins the solid set.
                if (((UsageEntry) entries.get(i)).tag == AppConstants.filterAll && i + 1 < entries.size()) {
                    // Reads entry i+1, so a filterAll entry that is last adds no dashed segment.
                    b = celsius ? ((UsageEntry) entries.get(i + 1)).temperature : AppUtils.celsiusToFahrenheit(((UsageEntry) entries.get(i + 1)).temperature);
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

            // An empty set is left out rather than added, so a list with no filterAll entries
            // yields just the solid set.
            if (!entries1.isEmpty()) {
                data.addDataSet(set1);
            }

            if (!entries2.isEmpty()) {
                data.addDataSet(set2);
            }
            // Replaces any earlier data. The caller still has to invalidate the chart for it to be
            // redrawn.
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
                // Reads the value as fractional hours: 13.75 gives hour 13 and (int)(0.75 × 60) =
                // 45, printed "13:45". The minutes are truncated, not rounded.
                int hour, min;
                hour = (int) value;
                min = (int) ((value - hour) * 60);
                return String.format(Locale.getDefault(), "%02d:%02d", hour, min);
            }
        });


        // The 0.1 margin on each side keeps points at hour 0 and hour 24 off the axis edges.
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
                // Reads the celsius field at draw time, so the suffix follows the latest update. A
                // zero value gets an empty label, while 36.5 with celsius true prints "36.5°C".
                return value == 0 ? "" : String.format(Locale.getDefault(), celsius ? "%.1f°C" : "%.1f°F", value);
            }
        });

        // The int casts truncate the padded bounds. With celsius true, max 38.4 gives (int) 40.4 =
        // 40 and min 22.5 gives (int) 21.5 = 21. In Fahrenheit the margins are 5 above and 3
        // below.
        leftAxis.setAxisMaximum((int) (maxTemp + (celsius ? 2 : 5)));
        leftAxis.setAxisMinimum((int) (minTemp - (celsius ? 1 : 3)));


        leftAxis.enableGridDashedLine(20, 0, 0);
        leftAxis.setGridLineWidth(0.7f);

        leftAxis.setTextColor(context.getResources().getColor(R.color.color_text_chart));
        leftAxis.setGridColor(context.getResources().getColor(R.color.color_grid_chart));
        leftAxis.setAxisLineColor(context.getResources().getColor(R.color.axis_line_color));
    }

    /**
     * Requires onCreateView to have run, because chart and context are set there. setupYAxis is
     * rerun so the new bounds and unit take effect before replotting.
     */
    @Override
    public void onUsageUpdated(boolean celsius, float minTemp, float maxTemp, float minVol, float maxVol, float level, float health, ArrayList status, ArrayList cycle, ArrayList batteryUsage) {
        this.celsius = celsius;
        // The incoming bounds are converted only when celsius is false, matching how updateData
        // converts each point.
        this.minTemp = celsius ? minTemp : (AppUtils.celsiusToFahrenheit(minTemp));
        this.maxTemp = this.celsius ? maxTemp : (AppUtils.celsiusToFahrenheit(maxTemp));
        this.entries = cycle;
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
        // The first plot animates its Y values in over AppConstants.refreshDelayMs with an ease-in
        // curve.
        chart.animateY(AppConstants.refreshDelayMs, Easing.EaseInCirc);


        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
