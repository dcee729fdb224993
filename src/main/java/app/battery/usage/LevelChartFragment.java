/*
 * Draws battery level in percent against time of day on a fixed axis from -5 to 105. newInstance
 * creates the fragment with a font provider. onCreateView builds the chart and axes through
 * setupChart and draws any samples already held. Each onUsageUpdated call stores the last sample
 * list it is given and rebuilds the data through updateChartData. Samples tagged filterAll form a
 * thin dashed series, the rest a solid series with dots, and both use one fixed green gradient
 * fill.
 */
package app.battery.usage;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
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

public class LevelChartFragment extends Fragment implements UsageDataListener {
    private LineChart chart;
    private YAxis yAxis;
    private XAxis xAxis;
    private Context context;
    private ArrayList<UsageEntry> samples;
    private FontManager fontProvider;
    /**
     * The font provider lives only in a field, not in the empty arguments Bundle. After the system
     * recreates the fragment it is null, and setupChart then passes a null typeface.
     */
    public static LevelChartFragment newInstance(FontManager fontProvider) {
        Bundle args = new Bundle();
        LevelChartFragment fragment = new LevelChartFragment();
        fragment.setArguments(args);
        fragment.setFontProvider(fontProvider);
        return fragment;
    }

    /**
     * context must already be set, because setupXAxis and setupYAxis read colours through it.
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
        rightAxis.setEnabled(false);

    }
    /**
     * Builds the chart's LineData from each sample's time and percent. A null or empty list
     * returns early and leaves the chart as it was.
     */
    private void updateChartData() {

        try {
            if (samples == null) {
                return;
            }
            if(samples.isEmpty()) { return; }


            // Sorts in place the list object handed to onUsageUpdated. The pairing of each
            // filterAll sample with the next one depends on this order.
            Collections.sort(samples, new AppUtils.FloatFieldComparator());

            LineData data = new LineData();
            // đường biểu diễn tình trạng sạc
            ArrayList<Entry> yValues1 = new ArrayList<>();
            ArrayList<Entry> yValues2 = new ArrayList<>();

            // With tags [other, filterAll, filterAll]: i=0 goes to the solid series, i=1 adds
            // samples 1 and 2 to the dashed series, and i=2 has no successor and is dropped. The
            // dashed series can hold the same sample twice when filterAll samples are adjacent.
            for(int i = 0; i<samples.size(); i++){

                if(samples.get(i).tag == AppConstants.filterAll && i + 1 < samples.size()){
                    yValues1.add(new Entry(samples.get(i).time, samples.get(i).percent));
                    yValues1.add(new Entry(samples.get(i+1).time, samples.get(i+1).percent));
                }

                if(samples.get(i).tag != AppConstants.filterAll){
                    yValues2.add(new Entry(samples.get(i).time, samples.get(i).percent));
                }

            }

            LineDataSet set1 = new LineDataSet(yValues1, "");
            set1.setColor(AppConstants.colorGreen);
            set1.enableDashedLine(10, 10, 0);
            set1.setDrawCircles(false);
            set1.setLineWidth(AppConstants.scaleFactor/2f);
            set1.setDrawValues(false);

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


            // The fill is the same fixed gradient whatever the values, unlike the current chart,
            // which picks one from the value range.
            Drawable drawable = ContextCompat.getDrawable(context, AppConstants.gradientGreen);
            set1.setFillDrawable(drawable);
            set2.setFillDrawable(drawable);

            // A series with no entries is not added. If both are empty, the chart is given a
            // LineData with no sets.
            if(!yValues1.isEmpty()){data.addDataSet(set1);}
            if(!yValues2.isEmpty()){data.addDataSet(set2);}

            chart.setData(data);

        } catch(Exception ex) {
            Log.e("LevelChartFragment", "Failed to build chart data", ex);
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
                // Fractional hours become HH:MM. 7.5 becomes "07:30".
                int hrs = (int) value;
                int min = (int) ((value - hrs) * 60);
                return String.format(Locale.getDefault(), "%02d:%02d", hrs, min);
            }
        });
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
                // The zero tick is left unlabelled, and other values are truncated, so 50.9 shows
                // as "50%".
                if (value == 0) { return ""; }
                return String.format(Locale.getDefault(), "%d%%", (int) value);
            }
        });
        // 5 points of padding around the 0 to 100 percent range.
        yAxis.setAxisMaximum(105f);
        yAxis.setAxisMinimum(-5f);
        yAxis.enableGridDashedLine(20f, 0f, 0f);
        yAxis.setGridLineWidth(0.7f);
        yAxis.setTextColor(context.getResources().getColor(R.color.color_text_chart));
        yAxis.setGridColor(context.getResources().getColor(R.color.color_grid_chart));
        yAxis.setAxisLineColor(context.getResources().getColor(R.color.axis_line_color));
    }

    /**
     * Uses the last list argument, samples, and ignores stateSamples and currSamples. chart must
     * already exist, so this must only run after onCreateView.
     */
    @Override
    public void onUsageUpdated(boolean isCharging, float minutesCharging, float minutesDischarging, float totalEnergyFlow, float minCurrent, float maxCurrent, float percent, ArrayList stateSamples, ArrayList currSamples, ArrayList samples) {
        this.samples = samples;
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
        // Set before setupChart, which reads colours through it.
        context = getContext();

        setupChart(rootView);


        // Draws samples held from an earlier update. With none, the chart keeps its no-data text.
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
