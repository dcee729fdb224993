/*
 * Plots battery temperature against a 24-hour time axis and places an icon on the first entry
 * tagged AppConstants.filterAudio. onCreateView builds the chart and axes through initChart and
 * draws any entries already held. onUsageUpdated stores the unit, the bounds and the first list
 * argument, then rebuilds the y axis and redraws. setupData sorts the entries and splits them into
 * three sets: dashed pairs from filterAll entries and the entry after each, a filled solid line
 * with dots for all other entries, and a one-point icon set. The celsius flag is read both when
 * points are built and whenever a y label is formatted.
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
 * onUsageUpdated reaches lineChart and context, so onCreateView must have run first.
 */
public class TemperatureIconChartFragment extends Fragment implements UsageDataListener {

    /**
     * Set from getContext() in onCreateView, before the axis setup reads colours through it.
     */
    private Context context;
    /**
     * May be null, and initChart then uses a null typeface.
     */
    private FontManager fontProvider;

    /**
     * The list passed to onUsageUpdated, kept by reference and sorted in place by setupData. It is
     * null before the first update, which leaves the chart empty.
     */
    private ArrayList entries;
    private LineChart lineChart;
    private YAxis yAxis;
    private XAxis xAxis;

    /**
     * Stays false until the first update, so the first draw uses Fahrenheit margins and °F labels.
     */
    private boolean celsius;

    /**
     * Bounds in the display unit. With these defaults and celsius false, the axis runs from
     * (int)(10 - 3) = 7 to (int)(30 + 5) = 35.
     */
    private float minValue = 10;
    private float maxValue = 30;

    public TemperatureIconChartFragment() {
        // Required empty public constructor
    }

    /**
     * The font manager is kept in a field rather than the Bundle, so an instance made through the
     * empty constructor has none.
     */
    public static TemperatureIconChartFragment newInstance(FontManager fontProvider) {
        Bundle args = new Bundle();
        TemperatureIconChartFragment fragment = new TemperatureIconChartFragment();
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
        if (fontProvider != null) {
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
     * Without entries it returns before touching the chart, which keeps earlier data or the
     * no-data text.
     */
    private void setupData() {
        try {
            if (entries == null || entries.isEmpty()) return;

            // Sorting comes first because each marked entry is paired with the entry that follows
            // it in the list.
            Collections.sort(entries, new AppUtils.FloatFieldComparator());
            LineData data = new LineData();
            ArrayList<Entry> firstValues = new ArrayList<Entry>();
            ArrayList<Entry> secondValues = new ArrayList<>();
            ArrayList<Entry> thirdValues = new ArrayList<>();

            // Trace with tags [filterAll at 1, filterAudio at 2, filterAudio at 3]: i = 0 adds
            // points at 1 and 2 to the dashed set. If filterAudio differs from filterAll, i = 1
            // adds time 2 to the solid set and makes the icon point, and i = 2 adds time 3 to the
            // solid set only, because thirdValues is no longer empty.
            for (int i = 0; i < entries.size(); i++) {
                // Stored temperatures are treated as Celsius and converted per point when celsius
                // is false.
                float currentTemp = celsius ? ((UsageEntry) entries.get(i)).temperature :
                        AppUtils.celsiusToFahrenheit(((UsageEntry) entries.get(i)).temperature);

                // Marked entries are drawn as a dashed segment to the following entry
                if (((UsageEntry) entries.get(i)).tag == app.util.AppConstants.filterAll && i + 1 < entries.size()) {
                    // A marked entry pairs with the next one, so it needs a successor. A final
                    // marked entry has none and draws no dashed segment.
                    float nextTemp = celsius ? ((UsageEntry) entries.get(i + 1)).temperature :
                            AppUtils.celsiusToFahrenheit(((UsageEntry) entries.get(i + 1)).temperature);
                    firstValues.add(new Entry(((UsageEntry) entries.get(i)).time, currentTemp));
                    firstValues.add(new Entry(((UsageEntry) entries.get(i + 1)).time, nextTemp));
                }

                // Each entry not tagged filterAll lands in the solid set once, whatever other set
                // it also reaches.
                if (((UsageEntry) entries.get(i)).tag != app.util.AppConstants.filterAll) {
                    secondValues.add(new Entry(((UsageEntry) entries.get(i)).time, currentTemp));
                }

                // Only the first audio entry gets an icon
                if (((UsageEntry) entries.get(i)).tag == app.util.AppConstants.filterAudio && thirdValues.isEmpty()) {
                    // Entries after the first audio entry still reach the other sets, and at most
                    // one icon is drawn.
                    thirdValues.add(new Entry(((UsageEntry) entries.get(i)).time, currentTemp, getResources().getDrawable(R.drawable.ic_point_chart)));
                }
            }

            // A thin dashed line with no dots, half the width of the solid line.
            LineDataSet firstSet = new LineDataSet(firstValues, "");
            firstSet.setColor(app.util.AppConstants.colorGreen);
            firstSet.enableDashedLine(10f, 10, 0f);
            firstSet.setDrawCircles(false);
            firstSet.setLineWidth(app.util.AppConstants.scaleFactor / 2f);
            firstSet.setDrawValues(false);

            // A solid line with filled dots, no hole and a gradient fill.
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

            // Holds at most one point, so circles are turned off and its icon is what marks the
            // point.
            LineDataSet thirdSet = new LineDataSet(thirdValues, "");
            thirdSet.setColor(app.util.AppConstants.colorGreen);
            thirdSet.setCircleColor(app.util.AppConstants.colorGreen);
            thirdSet.setDrawIcons(true);
            thirdSet.setLineWidth(app.util.AppConstants.scaleFactor);
            thirdSet.setCircleRadius(app.util.AppConstants.scaleFactor / 2f);
            thirdSet.setDrawCircleHole(false);
            thirdSet.setDrawCircles(false);
            thirdSet.setDrawValues(false);

            secondSet.setDrawFilled(true);
            firstSet.setDrawFilled(true);
            thirdSet.setDrawFilled(true);

            // One drawable is shared as the fill of all three sets.
            Drawable drawable = ContextCompat.getDrawable(context, app.util.AppConstants.gradientGreen);
            firstSet.setFillDrawable(drawable);
            secondSet.setFillDrawable(drawable);
            thirdSet.setFillDrawable(drawable);

            // Empty sets are left out. The icon set is empty when there is no audio entry.
            if (!firstValues.isEmpty()) data.addDataSet(firstSet);
            if (!secondValues.isEmpty()) data.addDataSet(secondSet);
            if (!thirdValues.isEmpty()) data.addDataSet(thirdSet);

            lineChart.setData(data);
        } catch (Exception e) {

        }
    }

    private void setFontProvider(FontManager fontProvider) {
        this.fontProvider = fontProvider;
    }

    private void setupXAxis() {
        // Points use the entry's time as x, which the formatter reads as hours: 9.75 becomes
        // 09:45, with minutes cut to whole numbers.
        xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        xAxis.setDrawGridLines(false);
        xAxis.setValueFormatter(new IndexAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return String.format(Locale.getDefault(), "%02d:%02d", (int) value, (int) (60 * (value - (int) value)));
            }
        });
        // Padding of 0.1 on each side keeps points at hour 0 or 24 just inside the plot.
        xAxis.setAxisMinimum(-0.1f);
        xAxis.setAxisMaximum(24.1f);

        xAxis.setAxisLineColor(context.getResources().getColor(R.color.axis_line_color));
        xAxis.setTextColor(context.getResources().getColor(R.color.color_text_chart));
    }

    /**
     * Called on every update. It replaces the formatter and recomputes the bounds from the current
     * fields.
     */
    private void setupYAxis() {
        yAxis = lineChart.getAxisLeft();
        yAxis.setDrawZeroLine(false);

        yAxis.setValueFormatter(new IndexAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // A zero tick gets an empty label.
                if (value == 0) return "";
                // celsius is read each time a label is drawn, so the unit follows the latest
                // update.
                return String.format(Locale.getDefault(), celsius ? "%.1f°C" : "%.1f°F", value);
            }
        });

        // The top margin is 2 in Celsius or 5 in Fahrenheit, truncated by the cast: a maximum of
        // 99.6 in Fahrenheit gives (int)104.6 = 104.
        yAxis.setAxisMaximum((int) (maxValue + (celsius ? 2 : 5)));
        // The bottom margin is 1 or 3, truncated toward zero: 24.3 in Celsius gives (int)23.3 =
        // 23.
        yAxis.setAxisMinimum((int) (minValue - (celsius ? 1 : 3)));

        // A dash of 20 with a gap of 0 draws the grid lines solid.
        yAxis.enableGridDashedLine(20, 0, 0);
        yAxis.setGridLineWidth(0.7f);
        yAxis.setTextColor(context.getResources().getColor(R.color.color_text_chart));
        yAxis.setGridColor(context.getResources().getColor(R.color.color_grid_chart));
        yAxis.setAxisLineColor(context.getResources().getColor(R.color.axis_line_color));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_battery_usage, container, false);

        // context must be set before initChart, whose axis setup reads colours through it.
        context = getContext();
        initChart(rootView);
        // Draws entries received before the view existed. With none, setupData returns at once.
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

    /**
     * The entries come from the first list parameter, tempValues. The other two lists and the
     * second and third bounds are not used.
     */
    @Override
    public void onUsageUpdated(boolean useCelsius, float minTemp, float maxTemp, float secondMin, float secondMax,
                               float thirdMin, float thirdMax, ArrayList tempValues, ArrayList secondSeries,
                               ArrayList thirdSeries) {

        celsius = useCelsius;
        // The bounds arrive in Celsius and are converted here so they match the converted point
        // values.
        minValue = celsius ? minTemp : AppUtils.celsiusToFahrenheit(minTemp);
        maxValue = celsius ? maxTemp : AppUtils.celsiusToFahrenheit(maxTemp);
        entries = tempValues;

        // The axis is rebuilt before the data so the new bounds and unit are in place for the
        // redraw.
        setupYAxis();
        setupData();
        lineChart.invalidate();
    }
}
