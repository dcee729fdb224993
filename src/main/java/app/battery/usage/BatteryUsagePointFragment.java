/*
 * Draws a line chart of power over a day and marks the first audio-tagged entry with an icon.
 * onCreateView finds the chart, styles its axes and plots any stored list. onUsageUpdated stores
 * chargePoints as the list, recomputes symmetric Y bounds from the reported peaks and redraws, so
 * it needs chart and context from onCreateView. Each entry's power is voltage times current
 * divided by 1000, plotted against its time field. filterAll entries form a dashed line bridging
 * to their successors, other entries a solid line with dots, and the first filterAudio entry a
 * third set shown as an icon.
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

import model.UsageEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;

public class BatteryUsagePointFragment extends Fragment implements UsageDataListener {

    /**
     * Null until setupChart runs inside onCreateView.
     */
    private LineChart chart;
    private XAxis xAxis;
    private YAxis yAxis;

    /**
     * Starting bounds of -10 and 10, overwritten by each onUsageUpdated before setupYAxis reads
     * them.
     */
    private float minY = -10f;
    private float maxY =  10f;

    /**
     * Holds chargePoints from the latest update; elements are cast to UsageEntry, and a failed
     * cast ends updateChartData quietly.
     */
    private ArrayList usageList;
    /**
     * Optional; when null, the typeface passed on to the axes and no-data text stays null.
     */
    private FontManager usageInfo;
    private Context context;

    public static BatteryUsagePointFragment newInstance(FontManager usageInfo) {

        // Nothing goes into this Bundle; the FontManager is held only in the field set below.
        Bundle args = new Bundle();

        BatteryUsagePointFragment fragment = new BatteryUsagePointFragment();
        fragment.setArguments(args);
        fragment.setUsageInfo(usageInfo);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_battery_usage, container, false);

        context = getContext();
        // context is read by the axis setup for colors, so it is set before setupChart.
        setupChart(view);
        // Returns early while no list has been stored, leaving the no-data text.
        updateChartData();
        chart.invalidate();
        // Y values animate in over AppConstants.refreshDelayMs milliseconds.
        chart.animateY(AppConstants.refreshDelayMs, Easing.EaseInCirc);
        return view;
    }

    private void setupChart(View view) {
        Typeface typeface = null;

        if (usageInfo != null) {
            typeface = usageInfo.getTypeface();
        }

        chart = view.findViewById(R.id.usage_chart);

        // Customize the chart (e.g., description, legend, etc.)
        chart.setDescription(null);
        chart.getLegend().setEnabled(false);
        chart.setDrawGridBackground(false);
        // Touch is off, so points cannot be highlighted and the chart cannot be zoomed or dragged.
        chart.setTouchEnabled(false);
        chart.setNoDataText(getString(R.string.no_chart_data_available));
        chart.setNoDataTextTypeface(typeface);

        setupXAxis();
        // xAxis and yAxis are assigned by these calls and must exist before the typeface lines.
        setupYAxis();

        xAxis.setTypeface(typeface);
        yAxis.setTypeface(typeface);

        chart.getAxisRight().setEnabled(false); // Disable right Y-axis

    }


    private void updateChartData() {

        // The catch swallows every exception, and because setData comes last the chart keeps its
        // earlier data when one occurs.
        try {
            if (usageList == null || usageList.isEmpty()) {
                return;
            }

            // Sorting first makes i + 1 below the next entry in the comparator's order.
            Collections.sort(usageList, new AppUtils.FloatFieldComparator());
            LineData chartData = new LineData();
            ArrayList<Entry> chargingEntries = new ArrayList<>(); // Entries for charging status
            ArrayList<Entry> usingEntries = new ArrayList<>(); // Entries for using status
            ArrayList<Entry> audioEntries = new ArrayList<>(); // Entries for audio status

            // Create a list of Entry objects
            for (int i = 0; i < usageList.size(); i++) {

                // e.g. voltage 3.8 and current -600 give 3.8 * -600 / 1000 = -2.28, drawn below
                // zero.
                float powerValue =
                        ((UsageEntry) usageList.get(i)).voltage *
                        ((UsageEntry) usageList.get(i)).current / 1000;

                // Data for charging and not charging
                if (((UsageEntry) usageList.get(i)).tag == AppConstants.filterAll && i + 1 < usageList.size()) {

                    // Lets bridge the segments
                    float powerValue1 = ((UsageEntry) usageList.get(i + 1)).voltage;
                    float currentVal = ((UsageEntry) usageList.get(i + 1)).current;
                    chargingEntries.add(new Entry(((UsageEntry) usageList.get(i)).time, powerValue));
                    // Each filterAll entry with a successor contributes two points, its own and
                    // the successor's, so the dashed line runs into the next entry; the last
                    // entry, having no successor, adds nothing here.
                    chargingEntries.add(new Entry(((UsageEntry) usageList.get(i + 1)).time, powerValue1 * currentVal/1000));
                }

                // Data for using
                if (((UsageEntry) usageList.get(i)).tag != AppConstants.filterAll) {
                    // A non-filterAll entry right after a filterAll entry thus shows up in both
                    // the dashed and the solid list.
                    usingEntries.add(new Entry(((UsageEntry) usageList.get(i)).time, powerValue));
                }

                // Data for audio; only the first such point is marked
                if (((UsageEntry) usageList.get(i)).tag == AppConstants.filterAudio && audioEntries.isEmpty()) {
                    // The entry carries the ic_point_chart drawable as its icon, which
                    // audioSegments shows because setDrawIcons is on; the same entry is also
                    // tested by the two checks above according to its tag.
                    audioEntries.add(new Entry(((UsageEntry) usageList.get(i)).time, powerValue,
                            getResources().getDrawable(R.drawable.ic_point_chart)));
                    // Later audio entries are skipped here, but still go to the other lists.
                }
            }


            // First the charging segments
            LineDataSet chargingSegments = new LineDataSet(chargingEntries, "");
            chargingSegments.setColor(AppConstants.colorGreen);
            // Dash and gap are 10 each, at half the solid line's width.
            chargingSegments.enableDashedLine(10f, 10f, 0);
            chargingSegments.setDrawCircles(false);
            chargingSegments.setLineWidth(AppConstants.scaleFactor /2f);
            chargingSegments.setDrawValues(false); // Disable values for this dataset

            // Second the using segments which must be on top
            LineDataSet usingSegments = new LineDataSet(usingEntries, "");
            usingSegments.setMode(LineDataSet.Mode.LINEAR);
            usingSegments.setColor(AppConstants.colorGreen);
            usingSegments.setCircleColor(AppConstants.colorGreen);
            usingSegments.setDrawCircles(true);
            usingSegments.setDrawCircleHole(false);
            usingSegments.setLineWidth(AppConstants.scaleFactor);
            usingSegments.setCircleRadius(AppConstants.scaleFactor /2f);
            usingSegments.setFormLineWidth(AppConstants.scaleFactor);
            usingSegments.setDrawValues(false); // Disable values for this dataset

            // Third the audio segments which must be on top
            LineDataSet audioSegments = new LineDataSet(audioEntries, "");
            audioSegments.setColor(AppConstants.colorGreen);
            audioSegments.setCircleColor(AppConstants.colorGreen);
            // The audio set shows the entry's icon in place of a circle, since circles are turned
            // off below.
            audioSegments.setDrawIcons(true);
            audioSegments.setLineWidth(AppConstants.scaleFactor);
            audioSegments.setCircleRadius(AppConstants.scaleFactor /2f);
            audioSegments.setDrawCircleHole(false);
            audioSegments.setDrawCircles(false);
            audioSegments.setDrawValues(false); // Disable values for this dataset

            // All three sets fill with the same gradient picked below.
            audioSegments.setDrawFilled(true);
            usingSegments.setDrawFilled(true);
            chargingSegments.setDrawFilled(true);

            // Elements 4 and 5 of the returned array are the only ones read, as the bounds that
            // choose the fill.
            float[] range = AppUtils.statsRange(usageList);

            float minCurrent = range[4];
            float maxCurrent = range[5];

            Drawable gradient; // Define the gradient
            // e.g. -300 and 200 give the centered gradient, -300 and 0 the bottom one, 0 and 200
            // the top one, and 0 and 0 the transparent one.
            if (minCurrent < 0 && maxCurrent > 0) {
                // Case 1: Some values are below 0 and some are above 0
                gradient = ContextCompat.getDrawable(context, R.drawable.gradient_green_center);
            } else if (minCurrent < 0) {
                // Case 2: Only values below 0
                gradient = ContextCompat.getDrawable(context, R.drawable.gradient_green_center_bottom);
            } else if (maxCurrent > 0) {
                // Case 3: Only values above 0
                gradient = ContextCompat.getDrawable(context, R.drawable.gradient_green_center_top);
            } else {
                // Case 4: All values are 0
                gradient = ContextCompat.getDrawable(context, R.drawable.gradient_transparent);
            }

            chargingSegments.setFillDrawable(gradient);
            usingSegments.setFillDrawable(gradient);
            // One Drawable object is shared by all three sets.
            audioSegments.setFillDrawable(gradient);

            // add the data sets
            if (!chargingEntries.isEmpty()) {
                // Empty sets are skipped, so a list without any filterAudio entry yields at most
                // the dashed and solid sets.
                chartData.addDataSet(chargingSegments);
            }

            if (!usingEntries.isEmpty()) {
                chartData.addDataSet(usingSegments);
            }

            if (!audioEntries.isEmpty()) {
                // Added last, after the charging and using sets.
                chartData.addDataSet(audioSegments);
            }
            // setData swaps in the new LineData in full.
            chart.setData(chartData);
        } catch (Exception ex) {

        }
    }

    private void setUsageInfo(FontManager usageInfo) {
        this.usageInfo = usageInfo;
    }

    private void setupXAxis() {
        xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false); // Disable grid lines
        xAxis.setValueFormatter(new IndexAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Assuming value is in hours (e.g., 0 to 24)
                int hours = (int) value;
                // e.g. 6.5 gives 6 hours and 30 minutes, printed as 06:30.
                int minutes = (int) ((value - hours) * 60);
                return String.format(Locale.getDefault(), "%02d:%02d", hours, minutes);
            }
        });
        // The axis always spans -0.1 to 24.1, independent of the plotted times.
        xAxis.setAxisMinimum(-0.1f);
        xAxis.setAxisMaximum(24.1f);

        xAxis.setAxisLineColor(context.getResources().getColor(R.color.axis_line_color));
        xAxis.setTextColor(context.getResources().getColor(R.color.color_text_chart));

    }

    private void setupYAxis() {
        // Re-run on each update, so formatter, colors and bounds are all applied again.
        yAxis = chart.getAxisLeft();
        yAxis.setDrawZeroLine(false);
        // Customize the Y-axis to show values in Watts
        yAxis.setValueFormatter(new IndexAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // e.g. -2.28 prints as -2.3W, with the default locale's decimal separator.
                return String.format(Locale.getDefault(), "%.1fW", value); // Display in Watts
            }
        });

        // Bounds are padded by 0.5, so -3.2 and 3.2 become -3.7 and 3.7.
        yAxis.setAxisMaximum(maxY + 0.5f);
        yAxis.setAxisMinimum(minY - 0.5f);
        // Zero gap length, so the grid lines come out solid.
        yAxis.enableGridDashedLine(20f, 0f, 0f);
        yAxis.setGridLineWidth(0.7f);

        yAxis.setTextColor(context.getResources().getColor(R.color.color_text_chart));
        yAxis.setGridColor(context.getResources().getColor(R.color.color_grid_chart));
        yAxis.setAxisLineColor(context.getResources().getColor(R.color.axis_line_color));

    }

    @Override
    public void onUsageUpdated(boolean warningsDetected, float warningNegativeCurrent, float warningsNegativeVoltage,
                               float warningsPositiveCurrent, float warningsPositiveVoltage,
                               float maxNegCurrent, float maxPosCurrent, ArrayList chargePoints,
                               ArrayList usePoints, ArrayList usageList) {

        // Keeps the larger peak magnitude, e.g. -800 and 500 give 800.
        maxPosCurrent = Math.max(Math.abs(maxNegCurrent), maxPosCurrent);
        // Overwritten with the larger of its absolute value and warningsPositiveVoltage before it
        // scales the range.
        warningsPositiveCurrent = Math.max(Math.abs(warningsPositiveCurrent), warningsPositiveVoltage);

        // Calculate the min and max values
        minY = -maxPosCurrent * warningsPositiveCurrent / 1000;
        // e.g. 800 and 4 give bounds -3.2 and 3.2.
        maxY = maxPosCurrent * warningsPositiveCurrent / 1000;

        // This chart plots chargePoints; the final usageList argument is not kept, and the stored
        // list is sorted in place by updateChartData.
        this.usageList = chargePoints;
        // Axis bounds are updated first so the redraw after updateChartData uses them.
        setupYAxis();
        updateChartData();
        chart.invalidate();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
