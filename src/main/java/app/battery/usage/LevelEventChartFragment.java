/*
 * Draws battery level in percent against time of day and marks the first filterAudio sample with
 * an icon. newInstance creates the fragment with a font provider. onCreateView builds the chart
 * and axes through setupChart and draws any samples already held. Each onUsageUpdated call stores
 * stateSamples and rebuilds three series in updateChartData: a dashed series for filterAll samples
 * paired with their successors, a solid dotted series for the other tags, and a one-point icon
 * series. The sample list is sorted in place on every rebuild.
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

// Biểu đồ tình trạng pin
// Khi nghe 1 sự kiện thì nó sẽ hiện điểm biểu tượng lên đây
public class LevelEventChartFragment extends Fragment implements UsageDataListener {
    private LineChart chart;
    private YAxis yAxis;
    private XAxis xAxis;
    private ArrayList<UsageEntry> samples;
    private Context context;
    private FontManager fontProvider;
    /**
     * The font provider is held only in a field. The arguments Bundle is empty, so a fragment the
     * system recreates has no provider, and a null typeface is then used.
     */
    public static LevelEventChartFragment newInstance(FontManager fontProvider) {
        Bundle args = new Bundle();
        LevelEventChartFragment fragment = new LevelEventChartFragment();
        fragment.setArguments(args);
        fragment.setFontProvider(fontProvider);
        return fragment;
    }

    /**
     * Reads colours through context, so onCreateView must set context before calling this.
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
     * Turns the stored samples into up to three line series of time against percent. A null or
     * empty list returns early with the chart unchanged.
     */
    private void updateChartData() {


        try {
            if (samples == null) {
                return;
            }
            if(samples.isEmpty()) { return; }

            // Sorts the list the caller passed to onUsageUpdated in place. Both the successor
            // pairing and the choice of which filterAudio sample is first depend on this order.
            Collections.sort(samples, new AppUtils.FloatFieldComparator());


            LineData data = new LineData();
            // đường biểu diễn tình trạng sạc
            ArrayList<Entry> yValues1 = new ArrayList<>();
            ArrayList<Entry> yValues2 = new ArrayList<>();
            ArrayList<Entry> yValues3 = new ArrayList<>();

            // With tags [filterAudio, filterAll, filterAudio]: i=0 goes to the solid series and
            // gets the icon, i=1 adds samples 1 and 2 to the dashed series, and i=2 goes to the
            // solid series but gets no icon because yValues3 is no longer empty. This assumes
            // filterAudio differs from filterAll.
            for(int i = 0; i<samples.size(); i++){
                if(samples.get(i).tag == AppConstants.filterAll && i + 1 < samples.size()){
                    yValues1.add(new Entry(samples.get(i).time, samples.get(i).percent));
                    yValues1.add(new Entry(samples.get(i+1).time, samples.get(i+1).percent));
                }
                if(samples.get(i).tag != AppConstants.filterAll){
                    yValues2.add(new Entry(samples.get(i).time, samples.get(i).percent));
                }
                // Only the first filterAudio sample gets the icon; later samples still go to the
                // lines above.
                if(samples.get(i).tag == AppConstants.filterAudio && yValues3.isEmpty()){
                    // The entry carries the point drawable, which set3 draws as an icon at that
                    // time and percent.
                    yValues3.add(new Entry(samples.get(i).time, samples.get(i).percent,getResources().getDrawable(R.drawable.ic_point_chart)));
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

            // Dots are off and icons are on for this series, so its single point shows only as the
            // drawable attached to the entry.
            LineDataSet set3 = new LineDataSet(yValues3, "");
            set3.setColor(AppConstants.colorGreen);
            set3.setCircleColor(AppConstants.colorGreen);
            set3.setDrawIcons(true);
            set3.setLineWidth(AppConstants.scaleFactor);
            set3.setCircleRadius(AppConstants.scaleFactor/2f);
            set3.setDrawCircleHole(false);
            set3.setDrawCircles(false);
            set3.setDrawValues(false);

            set2.setDrawFilled(true);
            set1.setDrawFilled(true);
            set3.setDrawFilled(true);

            // One fixed gradient is shared by all three series.
            Drawable drawable = ContextCompat.getDrawable(context, AppConstants.gradientGreen);


            set1.setFillDrawable(drawable);
            set2.setFillDrawable(drawable);
            set3.setFillDrawable(drawable);


            // Only non-empty sets are added. set3 is therefore absent when there is no filterAudio
            // sample.
            if(!yValues1.isEmpty()){data.addDataSet(set1);}
            if(!yValues2.isEmpty()){data.addDataSet(set2);}
            if(!yValues3.isEmpty()){data.addDataSet(set3);}

            chart.setData(data);

        } catch(Exception ex) {
            Log.e("LevelEventChart", "Failed to build chart data", ex);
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
                // Hours with a fraction become HH:MM. 22.25 gives "22:15".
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
                // The zero tick has no label, and other values are cut to whole percent, so 80.6
                // shows "80%".
                if (value == 0) { return ""; }
                return String.format(Locale.getDefault(), "%d%%", (int) value);
            }
        });
        // Padding of 5 points around the 0 to 100 percent span.
        yAxis.setAxisMaximum(105f);
        yAxis.setAxisMinimum(-5f);
        yAxis.enableGridDashedLine(20f, 0f, 0f);
        yAxis.setGridLineWidth(0.7f);
        yAxis.setTextColor(context.getResources().getColor(R.color.color_text_chart));
        yAxis.setGridColor(context.getResources().getColor(R.color.color_grid_chart));
        yAxis.setAxisLineColor(context.getResources().getColor(R.color.axis_line_color));
    }

    /**
     * Charts stateSamples only. chart is created in onCreateView, so this must not run before the
     * view exists.
     */
    @Override
    public void onUsageUpdated(boolean isCharging, float minutesCharging, float minutesDischarging, float totalEnergyFlow, float minCurrent, float maxCurrent, float percent, ArrayList stateSamples, ArrayList currSamples, ArrayList samples) {
        
        this.samples = stateSamples;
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
        // Must come before setupChart, which reads resource colours through context.
        context = getContext();

        setupChart(rootView);


        // Draws samples stored by an earlier update. Without any, the chart keeps its no-data
        // text.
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
