/*
 * Draws a line chart of battery current in mA against time of day, on a Y range kept symmetric
 * around zero. newInstance creates the fragment and attaches a font provider. onCreateView
 * inflates the layout, configures the chart and both axes through setupChart, then draws any
 * samples already held. Each onUsageUpdated call stores the current sample list, recomputes the Y
 * bounds from the reported extremes, rebuilds the data sets in updateChartData and redraws.
 * Samples tagged filterAll feed a thin dashed series, all others a thicker solid series with dots,
 * both filled with a gradient picked from the sign of the value range.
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

import app.util.AppConstants;
import app.util.AppUtils;
import app.util.FontManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;

import model.UsageEntry;

// Biểu đồ tình trạng pin
public class CurrentChartFragment2 extends Fragment implements UsageDataListener {
    private LineChart chart;
    private YAxis yAxis;
    private XAxis xAxis;
    private ArrayList<UsageEntry> samples;
    private Context context;
    private FontManager fontProvider;
    /**
     * Y-axis bounds in mA, read by setupYAxis. The defaults give an initial axis of -1005 to 1005
     * until onUsageUpdated replaces both with a symmetric bucketed pair.
     */
    private float minValue = (float) -1000.0; // milliAmpere
    private float maxValue = (float) 1000.0;
    /**
     * The font provider is held only in a field, not in the empty arguments Bundle. A fragment the
     * system recreates through its no-argument constructor therefore has none, and setupChart then
     * uses a null typeface.
     */
    public static CurrentChartFragment2 newInstance(FontManager fontProvider) {
        Bundle args = new Bundle();
        CurrentChartFragment2 fragment = new CurrentChartFragment2();
        fragment.setArguments(args);
        fragment.setFontProvider(fontProvider);
        return fragment;
    }

    /**
     * Needs context to be set first, because the axis setup reads colours through it. When no font
     * provider was given, null is passed as the typeface for the no-data text and both axes.
     */
    private void setupChart(View view) {
        Typeface muli = null;
        if (fontProvider != null) {
            muli = fontProvider.getTypeface();
        }

        chart = (LineChart) view.findViewById(R.id.usage_chart);
        chart.setDescription(null);
        chart.getLegend().setEnabled(false);
        chart.setDrawGridBackground(false);
        chart.setTouchEnabled(false);
        chart.setNoDataText(getString(R.string.no_chart_data_available));
        chart.setNoDataTextTypeface(muli);

        setupXAxis();
        setupYAxis();

        xAxis.setTypeface(muli);
        yAxis.setTypeface(muli);

        YAxis rightAxis = chart.getAxisRight();
        // Only the left axis carries the mA scale.
        rightAxis.setEnabled(false);

    }
    /**
     * Rebuilds the chart's LineData from the stored samples. It returns without touching the chart
     * when the list is null or empty, so the previous data, or the no-data text, stays shown.
     */
    private void updateChartData() {
        try {
            if (samples == null) {
                return;
            }
            if(samples.isEmpty()) { return; }


            // Sorts the stored list in place, which is the same list object the caller passed to
            // onUsageUpdated. The pairing of sample i with i + 1 below relies on this order.
            Collections.sort(samples, new AppUtils.FloatFieldComparator());


            LineData data = new LineData();
            // đường biểu diễn tình trạng sạc
            ArrayList<Entry> yValues1 = new ArrayList<>();
            ArrayList<Entry> yValues2 = new ArrayList<>();

            // Trace with tags [filterAll, other, filterAll]: i=0 adds samples 0 and 1 to the
            // dashed series, i=1 adds sample 1 to the solid series, and i=2 adds nothing because
            // it has no successor. A trailing filterAll sample is therefore in neither series.
            for(int i = 0; i<samples.size(); i++){

                float value = samples.get(i).current;
                if(samples.get(i).tag == AppConstants.filterAll && i + 1 < samples.size()){
                    float value_after = samples.get(i+1).current;
                    yValues1.add(new Entry(samples.get(i).time, value));
                    yValues1.add(new Entry(samples.get(i+1).time, value_after));
                }
                if(samples.get(i).tag != AppConstants.filterAll){
                    yValues2.add(new Entry(samples.get(i).time, value));
                }

            }

            // Dashed series: 10-unit dashes with 10-unit gaps, half the solid line's width, and no
            // dots or value labels.
            LineDataSet set1 = new LineDataSet(yValues1, "");
            set1.setColor(AppConstants.colorGreen);
            set1.enableDashedLine(10, 10, 0);
            set1.setDrawCircles(false);
            set1.setLineWidth(AppConstants.scaleFactor/2f);
            set1.setDrawValues(false);

            // Solid series: straight segments with filled dots and no holes, using the full scale
            // factor as line width and half of it as dot radius.
            LineDataSet set2 = new LineDataSet(yValues2, "");
            set2.setMode(LineDataSet.Mode.LINEAR);
            set2.setColor(AppConstants.colorGreen);
            set2.setCircleColor(AppConstants.colorGreen);
            set2.setDrawCircles(true);
            set2.setDrawCircleHole(false);
            set2.setLineWidth(AppConstants.scaleFactor);
            set2.setCircleRadius(AppConstants.scaleFactor/2f);
            set2.setFormLineWidth(AppConstants.scaleFactor);
            set2.setDrawValues(false);
            set2.setDrawFilled(true);
            set1.setDrawFilled(true);

            // Elements 4 and 5 of the returned array are taken as the lower and upper bound that
            // decide which fill gradient is used.
            float[] range = AppUtils.statsRange(samples);
            float minc = range[4];
            float maxc = range[5];

            Drawable drawable = null;
            // For example, bounds of -300 and 800 span zero and select the centred gradient.
            // Bounds of -300 and -50 select the bottom variant, and 0 with 0 falls through to the
            // transparent one.
            if (minc < 0 && maxc > 0) {
                drawable = ContextCompat.getDrawable(context, R.drawable.gradient_green_center);
            } else if (minc < 0) {
                drawable = ContextCompat.getDrawable(context, R.drawable.gradient_green_center_bottom);
            } else if (maxc > 0) {
                drawable = ContextCompat.getDrawable(context, R.drawable.gradient_green_center_top);
            } else {
                drawable = ContextCompat.getDrawable(context, R.drawable.gradient_transparent);
            }

            set1.setFillDrawable(drawable);
            set2.setFillDrawable(drawable);

            // An empty series is left out. If both are empty, the chart is given a LineData with
            // no sets.
            if(!yValues1.isEmpty()){data.addDataSet(set1);}
            if(!yValues2.isEmpty()){data.addDataSet(set2);}

            chart.setData(data);

        } catch(Exception ex) {

        }
    }

    private void setFontProvider(FontManager provider) {
        this.fontProvider = provider;
    }

    private void setupXAxis() {
        xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setValueFormatter(new IndexAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // The X value is read as hours. 13.75 gives 13 hours and 0.75 × 60 = 45 minutes,
                // so "13:45".
                int hrs = (int) value;
                int min = (int) ((value - hrs) * 60);
                return String.format(Locale.getDefault(), "%02d:%02d", hrs, min);
            }
        });
        // A 0.1-hour margin beyond each end of the 0 to 24 span.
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
                // The cast truncates toward zero, so 250.7 is shown as "250mA".
                return String.format(Locale.getDefault(), "%dmA", (int) value);
            }
        });
        // 5 mA of padding beyond each bound.
        yAxis.setAxisMaximum(maxValue + 5);
        yAxis.setAxisMinimum(minValue - 5);
        yAxis.enableGridDashedLine(20f, 0f, 0f);
        yAxis.setGridLineWidth(0.7f);
        yAxis.setTextColor(context.getResources().getColor(R.color.color_text_chart));
        yAxis.setGridColor(context.getResources().getColor(R.color.color_grid_chart));
        yAxis.setAxisLineColor(context.getResources().getColor(R.color.axis_line_color));
    }

    /**
     * Of the supplied lists, only currSamples is used. chart is created in onCreateView, so this
     * must not be called before the view exists.
     */
    @Override
    public void onUsageUpdated(boolean isCharging, float minutesCharging, float minutesDischarging, float totalEnergyFlow, float minCurrent, float maxCurrent, float percent, ArrayList stateSamples, ArrayList currSamples, ArrayList samples) {
        // The axis becomes symmetric around zero. A bucketed value of 500 gives a range of -505 to
        // 505.
        // The caller passes the lowest current as maxCurrent and the highest as percent.
        float highestCurrent = Math.max(Math.abs(maxCurrent), percent);
        highestCurrent = AppUtils.roundToBucket(highestCurrent);
        // Both bounds must be set before setupYAxis runs, because it reads them when it sets the
        // axis limits.
        minValue = -highestCurrent;
        maxValue = highestCurrent;
        this.samples = currSamples;
        setupYAxis();
        updateChartData();
        chart.invalidate();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {


        View rootView = inflater.inflate(R.layout.fragment_battery_usage, container, false);
        // Captured before setupChart, which reads resource colours through it.
        context = getContext();

        setupChart(rootView);


        // Draws samples stored by an earlier update, if there are any.
        updateChartData();
        chart.invalidate();
        // Animates the Y values in over AppConstants.refreshDelayMs milliseconds.
        chart.animateY(AppConstants.refreshDelayMs, Easing.EaseInCirc);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
