/*
 * Drives a slide-up detail panel inside an activity that shows battery, memory and ongoing-session
 * readings. The constructor binds every view, applies fonts, gives six ViewPagers their adapters
 * and configures a live current chart. Callers open the panel with showInfo or showMemoryInfo,
 * where an integer mode picks the general layout and which chart is visible, or with
 * updateDetails(show=true), which opens the ongoing-session layout as mode 12. While the panel is
 * open, setSeriesValues and setChartHistory feed the min/max/average texts and the chart data. The
 * shared fields mode and tabIndex choose which array slots and which array pair those texts read,
 * and hidePanel closes the panel and reports whether it was open.
 */
package app.batteryinfo;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import app.util.AppConstants;
import app.util.DateUtils;
import app.util.AppUtils;
import app.util.FontManager;

import ads2.AdmobManager;

import adapter.BatteryModePagerAdapter;
import adapter.AdaptiveModePagerAdapter;
import adapter.SchedulePagerAdapter;
import adapter.AdvancedModePagerAdapter;
import adapter.ThermalModePagerAdapter;
import adapter.PowerModePagerAdapter;

import java.util.ArrayList;
import java.util.Locale;

import me.relex.circleindicator.CircleIndicator;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;

public class BatteryInfoController {

    /**
     * Source of every view, string, colour, animation and the support fragment manager used below;
     * the layout must already contain all the ids looked up in bindViews.
     */
    private final AppCompatActivity activity;
    private final FontManager fontHelper;

    /**
     * Root of the panel. Its visibility is the open/closed state that hidePanel tests, and
     * bindViews starts it as GONE.
     */
    private View batteryInfoView;
    private View generalView;
    private View ongoingView;
    private NestedScrollView scrollView;

    /**
     * One pager per chart mode (6, 7, 8, 10, 11, 22). showChartForMode makes at most one of them
     * visible, and all six share the same page listener logic through setupPager.
     */
    private ViewPager tempPager;
    private ViewPager voltPager;
    private ViewPager currentAvgPager;
    private ViewPager chargingSpeedPager;
    private ViewPager levelPager;
    private ViewPager ramPercentPager;
    /**
     * Re-bound by showChartForMode to whichever pager is currently visible, so its dots follow
     * that pager.
     */
    private CircleIndicator indicator;

    private TextView dateView;
    private ImageView iconView;
    private TextView titleView;
    private TextView valueView;
    private TextView descriptionView;
    private TextView ramFreeValueView;
    private TextView ramFreeDescView;
    private TextView ramTotalValueView;
    private TextView ramTotalDescView;
    private View profileButton;
    private View moreButton;

    private View minMaxInfoView;
    private TextView averageValueView;
    private TextView minValueView;
    private TextView maxValueView;

    /**
     * liveChart and currentChart are both found by the same id. liveChart is only shown or hidden,
     * while currentChart receives the axis setup and data.
     */
    private LineChart liveChart;
    private View chartDataView;
    private LineChart currentChart;
    /**
     * Created on the first setChartHistory call and reused on later calls, which clear its data
     * sets instead of building a new LineData.
     */
    private LineData chartData;

    private TextView ongoingTitleView;
    private TextView totalTimeView;
    private TextView totalUseView;
    private TextView totalUsePercentView;
    private TextView totalUseCapacityView;
    private TextView totalRateView;
    private TextView totalRatePercentView;
    private TextView totalRateCapacityView;
    private TextView screenOnTimeView;
    private TextView screenOnUseView;
    private TextView screenOnUsePercentView;
    private TextView screenOnUseCapacityView;
    private TextView screenOnRateView;
    private TextView totalScreenOnPercentView;
    private TextView totalScreenOnCapacityView;
    private TextView screenOffTimeView;
    private TextView screenOffUseView;
    private TextView screenOffUsePercentView;
    private TextView screenOffUseCapacityView;
    private TextView screenOffRateView;
    private TextView totalScreenOffPercentRateView;
    private TextView totalScreenOffCapacityRateView;
    private View deepSleepInfoView;
    private TextView deepSleepTimeView;
    private TextView deepSleepUseView;
    private TextView heldAwakeTimeView;
    private TextView heldAwakeUseView;

    /**
     * Set by setSeriesValues and null until then. Each values array holds min/max pairs at fixed
     * slots per mode, and each averages array holds one average per mode (see updateValueTexts).
     */
    private float[] temperatureValues;
    private float[] voltageValues;
    private float[] currentValues;
    private float[] temperatureAverages;
    private float[] voltageAverages;
    private float[] currentAverages;
    /**
     * Two-element [min, max] pair. updateLeftAxis overwrites it with extremes of the whole
     * history, then createDataSet overwrites it again with extremes of the last 60 samples.
     */
    private long[] minMaxValues;

    /**
     * When false, temperatures, which the arrays hold in Celsius, are converted with
     * AppUtils.celsiusToFahrenheit before formatting.
     */
    private boolean useCelsius;
    /**
     * Selected page 0, 1 or 2 of the visible pager. It picks the array pair: 0 = current, 1 =
     * voltage, 2 = temperature. It starts at 0 until a page is selected or showInfo resets it to
     * 2.
     */
    private int tabIndex;
    /**
     * Panel mode. showInfo sets the caller's value and showPanel sets 12. updateValueTexts only
     * writes text for 6, 7, 8, 10, 11 and 22, so any other mode leaves the min/max/average views
     * untouched.
     */
    private int mode = 0;
    /**
     * Starts at -1 so that the first updateDetails call with any other state runs the label and
     * colour block. Later calls run that block only when the state changes.
     */
    private int lastChargingState = -1;
    /**
     * Time of the last native ad request. At 0, the first maybeLoadNativeAd call measures the
     * interval from the epoch.
     */
    private long lastReloadTime = 0L;

    /**
     * Sample history for the live chart. setChartHistory replaces it wholesale, and the axis
     * range, min/max/average texts and chart entries are all derived from it.
     */
    private final ArrayList<Long> currentHistory = new ArrayList<>();

    /**
     * bindViews must run first, because setupPagers uses the pager fields and the page listener
     * writes to dateView and the value views.
     */
    public BatteryInfoController(AppCompatActivity activity, FontManager fontHelper) {
        this.activity = activity;
        this.fontHelper = fontHelper;
        bindViews();
        setupPagers();
    }

    /**
     * Looks up every view once, hides the panel, wires the close button and applies fonts. Label
     * views that are never updated are only styled and are not kept as fields. A missing id yields
     * null and fails at the first call on it.
     */
    private void bindViews() {
        batteryInfoView = activity.findViewById(R.id.view_battery_information);
        batteryInfoView.setVisibility(View.GONE);
        generalView = activity.findViewById(R.id.view_information_general);
        ongoingView = activity.findViewById(R.id.view_information_ongoing);
        scrollView = activity.findViewById(R.id.nested_scroll_view_information);
        profileButton = activity.findViewById(R.id.btn_battery_profile_2);
        moreButton = activity.findViewById(R.id.btn_battery_more);
        chartDataView = activity.findViewById(R.id.view_chart_data);
        tempPager = activity.findViewById(R.id.chart_battery_information_temp);
        voltPager = activity.findViewById(R.id.chart_battery_information_volt);
        currentAvgPager = activity.findViewById(R.id.chart_battery_information_current_avg);
        chargingSpeedPager = activity.findViewById(R.id.chart_battery_charging_speed);
        levelPager = activity.findViewById(R.id.chart_battery_information_level);
        ramPercentPager = activity.findViewById(R.id.chart_ram_percent);
        liveChart = activity.findViewById(R.id.chart_live_time_current);
        indicator = activity.findViewById(R.id.indicator_information);
        dateView = activity.findViewById(R.id.tv_information_date);
        // The close button routes to hidePanel and ignores its boolean result.
        activity.findViewById(R.id.btn_close_information).setOnClickListener(this::onCloseClicked);
        iconView = activity.findViewById(R.id.img_information_icon);
        titleView = activity.findViewById(R.id.tv_battery_information_title);
        valueView = activity.findViewById(R.id.tv_battery_information_value);
        descriptionView = activity.findViewById(R.id.tv_battery_information_des);
        ramFreeValueView = activity.findViewById(R.id.tv_ram_free_value);
        ramFreeDescView = activity.findViewById(R.id.tv_ram_free_value_des);
        ramTotalValueView = activity.findViewById(R.id.tv_ram_total_value);
        ramTotalDescView = activity.findViewById(R.id.tv_ram_total_value_des);
        ongoingTitleView = activity.findViewById(R.id.tv_ongoing_title);
        totalTimeView = activity.findViewById(R.id.tv_chronometer_total);
        totalUseView = activity.findViewById(R.id.tv_info_total_use);
        totalUsePercentView = activity.findViewById(R.id.tv_info_total_use_percent);
        totalUseCapacityView = activity.findViewById(R.id.tv_info_total_use_capacity);
        totalRateView = activity.findViewById(R.id.tv_info_total_rate);
        totalRatePercentView = activity.findViewById(R.id.tv_info_total_rate_percent);
        totalRateCapacityView = activity.findViewById(R.id.tv_info_total_rate_capacity);
        screenOnTimeView = activity.findViewById(R.id.tv_history_screen_on_time);
        screenOnUseView = activity.findViewById(R.id.tv_info_screen_on_use);
        screenOnUsePercentView = activity.findViewById(R.id.tv_info_screen_on_use_percent);
        screenOnUseCapacityView = activity.findViewById(R.id.tv_info_screen_on_use_capacity);
        screenOnRateView = activity.findViewById(R.id.tv_info_screen_on_rate);
        totalScreenOnPercentView = activity.findViewById(R.id.tv_info_total_screen_on_percent);
        totalScreenOnCapacityView = activity.findViewById(R.id.tv_info_total_screen_on_capacity);
        screenOffTimeView = activity.findViewById(R.id.tv_chronometer_screen_off);
        screenOffUseView = activity.findViewById(R.id.tv_info_screen_off_use);
        screenOffUsePercentView = activity.findViewById(R.id.tv_info_screen_off_use_percent);
        screenOffUseCapacityView = activity.findViewById(R.id.tv_info_screen_off_use_capacity);
        screenOffRateView = activity.findViewById(R.id.tv_info_screen_off_rate);
        totalScreenOffPercentRateView = activity.findViewById(R.id.tv_info_total_screen_off_percent_rate);
        totalScreenOffCapacityRateView = activity.findViewById(R.id.tv_info_total_screen_off_capacity_rate);
        deepSleepInfoView = activity.findViewById(R.id.view_deep_sleep_info);
        deepSleepTimeView = activity.findViewById(R.id.tv_info_deep_sleep_time);
        deepSleepUseView = activity.findViewById(R.id.tv_info_deep_sleep_use);
        heldAwakeTimeView = activity.findViewById(R.id.tv_info_held_awake_time);
        heldAwakeUseView = activity.findViewById(R.id.tv_info_held_awake_use_info);
        minMaxInfoView = activity.findViewById(R.id.view_min_max_info);
        averageValueView = activity.findViewById(R.id.tv_info_average_value);
        minValueView = activity.findViewById(R.id.tv_info_min_value);
        maxValueView = activity.findViewById(R.id.tv_info_max_value);
        fontHelper.applyProductSansRegular(titleView);
        fontHelper.applyProductSansBold(valueView);
        fontHelper.applyProductSansRegular(descriptionView);
        fontHelper.applyProductSansBold(ramFreeValueView);
        fontHelper.applyProductSansRegular(ramFreeDescView);
        fontHelper.applyProductSansBold(ramTotalValueView);
        fontHelper.applyProductSansRegular(ramTotalDescView);
        fontHelper.applyProductSansRegular(dateView);
        fontHelper.applyProductSansRegular(ongoingTitleView);
        fontHelper.applyProductSansRegular((TextView) activity.findViewById(R.id.tv_info_total_time));
        fontHelper.applyProductSansBold(totalTimeView);
        fontHelper.applyProductSansRegular(totalUseView);
        fontHelper.applyProductSansRegular(totalUsePercentView);
        fontHelper.applyProductSansRegular(totalUseCapacityView);
        fontHelper.applyProductSansRegular(totalRateView);
        fontHelper.applyProductSansRegular(totalRatePercentView);
        fontHelper.applyProductSansRegular(totalRateCapacityView);
        fontHelper.applyProductSansRegular((TextView) activity.findViewById(R.id.tv_info_screen_on));
        fontHelper.applyProductSansBold(screenOnTimeView);
        fontHelper.applyProductSansRegular(screenOnUseView);
        fontHelper.applyProductSansRegular(screenOnUsePercentView);
        fontHelper.applyProductSansRegular(screenOnUseCapacityView);
        fontHelper.applyProductSansRegular(screenOnRateView);
        fontHelper.applyProductSansRegular(totalScreenOnPercentView);
        fontHelper.applyProductSansRegular(totalScreenOnCapacityView);
        fontHelper.applyProductSansRegular((TextView) activity.findViewById(R.id.tv_info_screen_off));
        fontHelper.applyProductSansBold(screenOffTimeView);
        fontHelper.applyProductSansRegular(screenOffUseView);
        fontHelper.applyProductSansRegular(screenOffUsePercentView);
        fontHelper.applyProductSansRegular(screenOffUseCapacityView);
        fontHelper.applyProductSansRegular(screenOffRateView);
        fontHelper.applyProductSansRegular(totalScreenOffPercentRateView);
        fontHelper.applyProductSansRegular(totalScreenOffCapacityRateView);
        fontHelper.applyProductSansRegular(deepSleepTimeView);
        fontHelper.applyProductSansRegular(deepSleepUseView);
        fontHelper.applyProductSansRegular(heldAwakeTimeView);
        fontHelper.applyProductSansRegular(heldAwakeUseView);
        fontHelper.applyProductSansRegular((TextView) activity.findViewById(R.id.tv_info_deep_sleep));
        fontHelper.applyProductSansRegular((TextView) activity.findViewById(R.id.tv_info_held_awake));
        fontHelper.applyProductSansRegular((TextView) activity.findViewById(R.id.tv_info_average));
        fontHelper.applyProductSansRegular((TextView) activity.findViewById(R.id.tv_info_min));
        fontHelper.applyProductSansRegular((TextView) activity.findViewById(R.id.tv_info_max));
        fontHelper.applyProductSansRegular(averageValueView);
        fontHelper.applyProductSansRegular(minValueView);
        fontHelper.applyProductSansRegular(maxValueView);
        fontHelper.applyProductSansBold((TextView) activity.findViewById(R.id.tv_battery_more));
    }

    /**
     * Each adapter is built on the activity's support fragment manager and attached before
     * setupPager runs, so setCurrentItem(2) there has pages to select.
     */
    private void setupPagers() {
        ThermalModePagerAdapter tempAdapter = new ThermalModePagerAdapter(activity.getSupportFragmentManager(), fontHelper);
        PowerModePagerAdapter voltAdapter = new PowerModePagerAdapter(activity.getSupportFragmentManager(), fontHelper);
        AdaptiveModePagerAdapter currentAdapter = new AdaptiveModePagerAdapter(activity.getSupportFragmentManager(), fontHelper);
        BatteryModePagerAdapter speedAdapter = new BatteryModePagerAdapter(activity.getSupportFragmentManager(), fontHelper);
        SchedulePagerAdapter levelAdapter = new SchedulePagerAdapter(activity.getSupportFragmentManager(), fontHelper);
        AdvancedModePagerAdapter ramAdapter = new AdvancedModePagerAdapter(activity.getSupportFragmentManager(), fontHelper);

        tempPager.setAdapter(tempAdapter);
        voltPager.setAdapter(voltAdapter);
        currentAvgPager.setAdapter(currentAdapter);
        chargingSpeedPager.setAdapter(speedAdapter);
        levelPager.setAdapter(levelAdapter);
        ramPercentPager.setAdapter(ramAdapter);

        setupPager(tempPager);
        setupPager(voltPager);
        setupPager(currentAvgPager);
        setupPager(chargingSpeedPager);
        setupPager(levelPager);
        setupPager(ramPercentPager);

        // The live chart is configured once here, and its data arrives later through
        // setChartHistory.
        setupLiveChart();
    }

    /**
     * Static look of the current chart: no description, legend, right axis, x labels or touch.
     * Only the left axis shows labels and grid lines, and updateLeftAxis sets their format and
     * range on each data update.
     */
    private void setupLiveChart() {
        currentChart = activity.findViewById(R.id.chart_live_time_current);
        currentChart.setDescription(null);
        currentChart.getXAxis().setDrawLabels(false);
        currentChart.getXAxis().setDrawGridLines(false);
        currentChart.getAxisLeft().setDrawGridLines(true);
        currentChart.getAxisLeft().setDrawLabels(true);
        currentChart.getAxisRight().setEnabled(false);
        currentChart.getLegend().setEnabled(false);
        currentChart.setDrawGridBackground(false);
        currentChart.setTouchEnabled(false);
        // This text is what the chart draws until setChartHistory supplies data.
        currentChart.setNoDataText(activity.getString(R.string.no_chart_data_available));
        // Limits the visible x span to 30 units. buildBarEntries supplies up to 60 points, indexed
        // by their position in the history.
        currentChart.setVisibleXRangeMaximum(30.0f);
        XAxis xAxis = currentChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawLabels(false);
        xAxis.setDrawGridLines(false);
        xAxis.setAxisLineColor(ContextCompat.getColor(activity, R.color.axis_line_color));
        xAxis.setTextColor(ContextCompat.getColor(activity, R.color.axis_line_color));
    }

    private void onCloseClicked(View v) {
        hidePanel();
    }

    /**
     * Opens the pager on page 2 and keeps 2 pages on each side loaded, so all three pages stay
     * alive. The listener is added after setCurrentItem, so this initial selection does not run
     * it.
     */
    private void setupPager(ViewPager pager) {
        pager.setCurrentItem(2);
        pager.setOffscreenPageLimit(2);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int idx) {}
            @Override
            public void onPageScrollStateChanged(int state) {}
            // Each page pairs a date label with one array pair: page 0 uses the day before
            // yesterday with the current arrays, page 1 uses yesterday with the voltage arrays,
            // and page 2 uses today with the temperature arrays. Positions above 2 change nothing.
            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        tabIndex = 0;
                        dateView.setText(DateUtils.getDayBeforeYesterday(true));
                        updateValueTexts(currentValues, currentAverages);
                        break;
                    case 1:
                        tabIndex = 1;
                        dateView.setText(DateUtils.getYesterday(true));
                        updateValueTexts(voltageValues, voltageAverages);
                        break;
                    case 2:
                        tabIndex = 2;
                        dateView.setText(DateUtils.getToday(true));
                        updateValueTexts(temperatureValues, temperatureAverages);
                        break;
                }
            }
        });
    }

    /**
     * Writes min, max and average for the current mode from fixed slots. Modes 6/7/8/10/11/22 read
     * values[0,1]/[2,3]/[4,5]/[8,9]/[6,7]/[10,11] and averages[0]/[1]/[2]/[4]/[3]/[5]. For mode
     * 22, each values array therefore needs at least 12 entries and each averages array at least
     * 6. The arrays must have been set by setSeriesValues, and an empty one makes the method
     * return without changes.
     */
    private void updateValueTexts(float[] values, float[] averages) {
        if (values.length == 0 || averages.length == 0) return;
        switch (mode) {
            case 6:
                minValueView.setText(String.format(Locale.getDefault(), useCelsius ? "%.2f°C" : "%.2f°F", useCelsius ? values[0] : AppUtils.celsiusToFahrenheit(values[0])));
                maxValueView.setText(String.format(Locale.getDefault(), useCelsius ? "%.2f°C" : "%.2f°F", useCelsius ? values[1] : AppUtils.celsiusToFahrenheit(values[1])));
                averageValueView.setText(String.format(Locale.getDefault(), useCelsius ? "%.2f°C" : "%.2f°F", useCelsius ? averages[0] : AppUtils.celsiusToFahrenheit(averages[0])));
                break;
            case 7:
                minValueView.setText(String.format(Locale.getDefault(), "%.2f" + activity.getString(R.string.voltage_unit), values[2]));
                maxValueView.setText(String.format(Locale.getDefault(), "%.2f" + activity.getString(R.string.voltage_unit), values[3]));
                averageValueView.setText(String.format(Locale.getDefault(), "%.2f" + activity.getString(R.string.voltage_unit), averages[1]));
                break;
            case 8:
                // Current values are truncated to whole milliamps, so 412.9 prints as "412mA".
                minValueView.setText(String.format(Locale.getDefault(), "%dmA", (long) values[4]));
                maxValueView.setText(String.format(Locale.getDefault(), "%dmA", (long) values[5]));
                averageValueView.setText(String.format(Locale.getDefault(), "%dmA", (long) averages[2]));
                break;
            case 10:
                minValueView.setText(String.format(Locale.getDefault(), "%.1fW", values[8]));
                maxValueView.setText(String.format(Locale.getDefault(), "%.1fW", values[9]));
                averageValueView.setText(String.format(Locale.getDefault(), "%.1fW", averages[4]));
                break;
            case 11:
                // The int cast truncates, so 45.9 prints as "45%".
                minValueView.setText(String.format(Locale.getDefault(), "%d%%", (int) values[6]));
                maxValueView.setText(String.format(Locale.getDefault(), "%d%%", (int) values[7]));
                averageValueView.setText(String.format(Locale.getDefault(), "%d%%", (int) averages[3]));
                break;
            case 22:
                minValueView.setText(String.format(Locale.getDefault(), "%d%%", (int) values[10]));
                maxValueView.setText(String.format(Locale.getDefault(), "%d%%", (int) values[11]));
                averageValueView.setText(String.format(Locale.getDefault(), "%d%%", (int) averages[5]));
                break;
        }
    }

    /**
     * Formats left-axis labels as whole milliamps and makes the axis symmetric around zero. It
     * takes R = roundToBucket of the larger of |min| and max over the full history and spans -R-5
     * to R+5. For example, min -800 and max 300 pick 800. It also writes the average of the last
     * 60 samples and the min/max into the same views updateValueTexts uses, and that is how mode 9
     * gets its texts.
     */
    private void updateLeftAxis() {
        YAxis axis = currentChart.getAxisLeft();
        axis.setDrawZeroLine(false);
        axis.setValueFormatter(new IndexAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return String.format(Locale.getDefault(), "%dmA", (int) value);
            }
        });
        minMaxValues = AppUtils.extremeSignedValues(currentHistory);
        long avg = AppUtils.averageLast60(currentHistory);
        float range = AppUtils.roundToBucket(Math.max(Math.abs(minMaxValues[0]), minMaxValues[1]));
        axis.setAxisMaximum(5.0f + range);
        axis.setAxisMinimum(-range - 5.0f);
        averageValueView.setText(String.format(Locale.getDefault(), "%dmA", avg));
        minValueView.setText(String.format(Locale.getDefault(), "%dmA", minMaxValues[0]));
        maxValueView.setText(String.format(Locale.getDefault(), "%dmA", minMaxValues[1]));
        axis.enableGridDashedLine(20.0f, 0.0f, 0.0f);
        axis.setGridLineWidth(0.7f);
        axis.setTextColor(ContextCompat.getColor(activity, R.color.color_text_chart));
        axis.setGridColor(ContextCompat.getColor(activity, R.color.color_grid_chart));
        axis.setAxisLineColor(ContextCompat.getColor(activity, R.color.axis_line_color));
        axis.setTypeface(fontHelper.getTypeface());
    }

    /**
     * Takes at most the last 60 samples while keeping each sample's original index as x. With 100
     * samples, x runs from 40 to 99. Elements are read as Long, and BarEntry objects serve as the
     * line points.
     */
    private ArrayList buildBarEntries() {
        ArrayList entries = new ArrayList();
        for (int i = Math.max(0, currentHistory.size() - 60); i < currentHistory.size(); i++) {
            entries.add(new BarEntry(i, ((Long) currentHistory.get(i)).longValue()));
        }
        return entries;
    }

    /**
     * Replaces the history with a copy of the caller's elements, sets the axis and texts from it,
     * then swaps in one new data set before redrawing. Any exception, for example a non-Long
     * element, is swallowed, which leaves whatever steps already ran in place.
     */
    public void setChartHistory(ArrayList history) {
        try {
            currentHistory.clear();
            currentHistory.addAll(history);
            // Runs before the data set is built, so the axis bounds match the new samples when the
            // chart redraws.
            updateLeftAxis();
            if (chartData != null) {
                // Removes the old data sets, so the reused LineData holds only the data set added
                // next.
                chartData.clearValues();
                chartData.addDataSet(createDataSet(buildBarEntries()));
            } else {
                chartData = new LineData(createDataSet(buildBarEntries()));
            }
            currentChart.setData(chartData);
            currentChart.notifyDataSetChanged();
            currentChart.invalidate();
        } catch (Exception e) {
        }
    }

    /**
     * Builds a smooth filled green line without circles or value labels. The fill gradient depends
     * on the signs of the last-60 extremes: samples -200 and 150 give the centre gradient, only
     * negatives give the bottom one, only positives give the top one, and a window with neither
     * gives the transparent one.
     */
    public LineDataSet createDataSet(ArrayList entries) {
        LineDataSet dataSet = new LineDataSet(entries, "Battery Info");
        dataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        dataSet.setColor(AppConstants.colorGreen);
        dataSet.setCircleColor(AppConstants.colorGreen);
        dataSet.setDrawCircles(false);
        dataSet.setDrawCircleHole(false);
        dataSet.setLineWidth(1.5f);
        dataSet.setFormLineWidth(1.5f);
        dataSet.setDrawValues(false);
        dataSet.setDrawFilled(true);
        minMaxValues = AppUtils.last60Extremes(currentHistory);
        if (minMaxValues[0] < 0 && minMaxValues[1] > 0) {
            dataSet.setFillDrawable(ContextCompat.getDrawable(activity, R.drawable.gradient_green_center));
        } else if (minMaxValues[0] < 0) {
            dataSet.setFillDrawable(ContextCompat.getDrawable(activity, R.drawable.gradient_green_center_bottom));
        } else if (minMaxValues[1] > 0) {
            dataSet.setFillDrawable(ContextCompat.getDrawable(activity, R.drawable.gradient_green_center_top));
        } else {
            dataSet.setFillDrawable(ContextCompat.getDrawable(activity, R.drawable.gradient_transparent));
        }
        return dataSet;
    }

    /**
     * Stores the caller's array references, not copies, so later changes to those arrays show up
     * on the next redraw of texts. The texts are then refreshed for the page currently selected.
     * Before any page selection, tabIndex is 0, so the current arrays are used.
     */
    public void setSeriesValues(float[] temps, float[] volts, float[] currents, float[] tempAverages, float[] voltAverages, float[] currentAverages, boolean celsius) {
        temperatureValues = temps;
        voltageValues = volts;
        currentValues = currents;
        temperatureAverages = tempAverages;
        voltageAverages = voltAverages;
        this.currentAverages = currentAverages;
        useCelsius = celsius;
        if (tabIndex == 0) {
            updateValueTexts(currentValues, currentAverages);
        } else if (tabIndex == 1) {
            updateValueTexts(voltageValues, voltageAverages);
        } else if (tabIndex == 2) {
            updateValueTexts(temperatureValues, temperatureAverages);
        }
    }

    /**
     * Opens the panel in the ongoing-session layout for updateDetails. Mode 12 has no case in
     * updateValueTexts, so page changes leave the min/max texts alone while in this layout. The
     * scroll is reset to the top first, and the animation is cleared when it ends.
     */
    private void showPanel() {
        scrollView.smoothScrollTo(0, 0);
        mode = 12;
        generalView.setVisibility(View.GONE);
        ongoingView.setVisibility(View.VISIBLE);
        Animation slideIn = AnimationUtils.loadAnimation(activity, R.anim.slide_from_bottom);
        slideIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                batteryInfoView.clearAnimation();
            }
        });
        batteryInfoView.setVisibility(View.VISIBLE);
        batteryInfoView.startAnimation(slideIn);
        // The ad is requested after the panel is visible, subject to the timing and permission
        // checks in maybeLoadNativeAd.
        maybeLoadNativeAd();
    }

    /**
     * Resets the date label to today, then shows only the chart for the mode. Pager modes jump to
     * page 2 and bind the indicator. If the pager was on another page, that selection runs the
     * page listener. Mode 9 shows the live chart, hides the indicator but keeps its space, and
     * labels the span as the last five minutes. Other modes leave chart visibility unchanged.
     */
    private void showChartForMode(int mode) {
        dateView.setText(DateUtils.getToday(true));
        indicator.setVisibility(View.VISIBLE);
        switch (mode) {
            case 6:
                tempPager.setVisibility(View.VISIBLE);
                voltPager.setVisibility(View.GONE);
                currentAvgPager.setVisibility(View.GONE);
                chargingSpeedPager.setVisibility(View.GONE);
                levelPager.setVisibility(View.GONE);
                ramPercentPager.setVisibility(View.GONE);
                liveChart.setVisibility(View.GONE);
                tempPager.setCurrentItem(2);
                indicator.setViewPager(tempPager);
                break;
            case 7:
                tempPager.setVisibility(View.GONE);
                voltPager.setVisibility(View.VISIBLE);
                currentAvgPager.setVisibility(View.GONE);
                chargingSpeedPager.setVisibility(View.GONE);
                levelPager.setVisibility(View.GONE);
                ramPercentPager.setVisibility(View.GONE);
                liveChart.setVisibility(View.GONE);
                voltPager.setCurrentItem(2);
                indicator.setViewPager(voltPager);
                break;
            case 8:
                tempPager.setVisibility(View.GONE);
                voltPager.setVisibility(View.GONE);
                currentAvgPager.setVisibility(View.VISIBLE);
                chargingSpeedPager.setVisibility(View.GONE);
                levelPager.setVisibility(View.GONE);
                ramPercentPager.setVisibility(View.GONE);
                liveChart.setVisibility(View.GONE);
                currentAvgPager.setCurrentItem(2);
                indicator.setViewPager(currentAvgPager);
                break;
            case 9:
                tempPager.setVisibility(View.GONE);
                voltPager.setVisibility(View.GONE);
                currentAvgPager.setVisibility(View.GONE);
                chargingSpeedPager.setVisibility(View.GONE);
                levelPager.setVisibility(View.GONE);
                ramPercentPager.setVisibility(View.GONE);
                liveChart.setVisibility(View.VISIBLE);
                indicator.setVisibility(View.INVISIBLE);
                dateView.setText(R.string.last_5_minutes);
                break;
            case 10:
                tempPager.setVisibility(View.GONE);
                voltPager.setVisibility(View.GONE);
                currentAvgPager.setVisibility(View.GONE);
                chargingSpeedPager.setVisibility(View.VISIBLE);
                levelPager.setVisibility(View.GONE);
                ramPercentPager.setVisibility(View.GONE);
                liveChart.setVisibility(View.GONE);
                chargingSpeedPager.setCurrentItem(2);
                indicator.setViewPager(chargingSpeedPager);
                break;
            case 11:
                tempPager.setVisibility(View.GONE);
                voltPager.setVisibility(View.GONE);
                currentAvgPager.setVisibility(View.GONE);
                chargingSpeedPager.setVisibility(View.GONE);
                levelPager.setVisibility(View.VISIBLE);
                ramPercentPager.setVisibility(View.GONE);
                liveChart.setVisibility(View.GONE);
                levelPager.setCurrentItem(2);
                indicator.setViewPager(levelPager);
                break;
            case 22:
                tempPager.setVisibility(View.GONE);
                voltPager.setVisibility(View.GONE);
                currentAvgPager.setVisibility(View.GONE);
                chargingSpeedPager.setVisibility(View.GONE);
                levelPager.setVisibility(View.GONE);
                ramPercentPager.setVisibility(View.VISIBLE);
                liveChart.setVisibility(View.GONE);
                ramPercentPager.setCurrentItem(2);
                indicator.setViewPager(ramPercentPager);
                break;
        }
    }

    /**
     * Returns true and starts a fade-out when the panel is visible, otherwise false. Visibility
     * flips to GONE immediately, so a second call returns false at once.
     */
    public boolean hidePanel() {
        if (batteryInfoView.getVisibility() == View.VISIBLE) {
            Animation fadeOut = AnimationUtils.loadAnimation(activity, R.anim.anim_fade_out_300);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationRepeat(Animation animation) {}
                @Override
                public void onAnimationStart(Animation animation) {}
                @Override
                public void onAnimationEnd(Animation animation) {
                    batteryInfoView.clearAnimation();
                }
            });
            batteryInfoView.setVisibility(View.GONE);
            batteryInfoView.startAnimation(fadeOut);
            return true;
        }
        return false;
    }

    /**
     * Requests a native ad into card_native_ad_2 at most once per remote-config interval, which is
     * read in seconds and scaled to milliseconds. For example, a value of 30 gives 30000 ms, so
     * reopening within 30 s skips the request. The request is also skipped when AppUtils reports
     * that a permission prompt should show. The timestamp advances only when a request is made.
     */
    public void maybeLoadNativeAd() {
        long interval = System.currentTimeMillis() - lastReloadTime;
        long threshold = FirebaseRemoteConfig.getInstance().getLong("time_reload_native") * 1000L;
        if (interval > threshold && !AppUtils.shouldShowPermissionPrompt(activity)) {
            lastReloadTime = System.currentTimeMillis();
            AdmobManager.getInstance().loadNativeInView(2, activity, "BatteryInfoDetail", activity.findViewById(R.id.card_native_ad_2), 0);
        }
    }

    /**
     * Updates the title in place without changing layout or visibility. It is meant for use while
     * the panel is open.
     */
    public void setTitleResource(int titleRes) {
        titleView.setText(titleRes);
    }

    /**
     * Replaces the icon and value text in place. Unlike showInfo, it does not change the icon's
     * visibility.
     */
    public void setIconAndValue(int icon, String value) {
        iconView.setImageResource(icon);
        valueView.setText(value);
    }

    /**
     * Opens the panel in the general layout. Profile and more buttons appear only for mode 11, and
     * the RAM rows are hidden each time. Modes 1-5, 18, 20 and 21 show the icon and keep the chart
     * area's space while hiding it. Modes 6-11 and 22 show the min/max block and one chart. Any
     * other mode only runs the shared steps. title and description are string resources and
     * valueColor is a colour resource.
     */
    public void showInfo(int mode, int icon, int title, String value, int valueColor, int description) {
        try {
            scrollView.smoothScrollTo(0, 0);
            profileButton.setVisibility(mode == 11 ? View.VISIBLE : View.GONE);
            moreButton.setVisibility(mode == 11 ? View.VISIBLE : View.GONE);
            ramFreeValueView.setVisibility(View.GONE);
            ramFreeDescView.setVisibility(View.GONE);
            ramTotalValueView.setVisibility(View.GONE);
            ramTotalDescView.setVisibility(View.GONE);
            this.mode = mode;
            switch (mode) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 18:
                case 20:
                case 21:
                    generalView.setVisibility(View.VISIBLE);
                    ongoingView.setVisibility(View.GONE);
                    minMaxInfoView.setVisibility(View.GONE);
                    iconView.setVisibility(View.VISIBLE);
                    iconView.setImageResource(icon);
                    chartDataView.setVisibility(View.INVISIBLE);
                    break;
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 22:
                    generalView.setVisibility(View.VISIBLE);
                    ongoingView.setVisibility(View.GONE);
                    minMaxInfoView.setVisibility(View.VISIBLE);
                    iconView.setVisibility(View.INVISIBLE);
                    chartDataView.setVisibility(View.VISIBLE);
                    // Passes the field, which was just set to the caller's mode, so the visible
                    // chart and the slots read by updateValueTexts agree.
                    showChartForMode(this.mode);
                    break;
            }
            titleView.setText(title);
            valueView.setText(value);
            valueView.setTextColor(ContextCompat.getColor(activity, valueColor));
            descriptionView.setText(description);
            // Matches page 2, which showChartForMode selects, so the texts shown are the
            // temperature pair until the user swipes.
            tabIndex = 2;
            updateValueTexts(temperatureValues, temperatureAverages);
            Animation slideIn = AnimationUtils.loadAnimation(activity, R.anim.slide_from_bottom);
            slideIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationRepeat(Animation animation) {}
                @Override
                public void onAnimationStart(Animation animation) {}
                @Override
                public void onAnimationEnd(Animation animation) {
                    batteryInfoView.clearAnimation();
                }
            });
            batteryInfoView.setVisibility(View.VISIBLE);
            batteryInfoView.startAnimation(slideIn);
            maybeLoadNativeAd();
        } catch (Exception e) {
            if (batteryInfoView != null) {
                batteryInfoView.clearAnimation();
                batteryInfoView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Changes only the value text and keeps the colour set earlier.
     */
    public void setValue(String value) {
        valueView.setText(value);
    }

    /**
     * colorRes is a colour resource id, resolved against the activity.
     */
    public void setValueWithColor(String value, int colorRes) {
        valueView.setText(value);
        valueView.setTextColor(ContextCompat.getColor(activity, colorRes));
    }

    /**
     * Must call showInfo first because showInfo hides the four RAM views. Showing them afterwards
     * keeps them visible for the memory layout. The title is always the memory string, and the
     * used value is drawn in green.
     */
    public void showMemoryInfo(int mode, int iconRes, String usedValue, String freeValue, String totalValue) {
        showInfo(mode, iconRes, R.string.memory, usedValue, R.color.color_green, R.string.ram_used_description);
        ramFreeValueView.setVisibility(View.VISIBLE);
        ramFreeDescView.setVisibility(View.VISIBLE);
        ramTotalValueView.setVisibility(View.VISIBLE);
        ramTotalDescView.setVisibility(View.VISIBLE);
        ramFreeValueView.setText(freeValue);
        ramFreeDescView.setText(R.string.ram_free_description);
        ramTotalValueView.setText(totalValue);
        ramTotalDescView.setText(R.string.ram_total_description);
    }

    /**
     * Refreshes the three RAM texts in place without touching visibility. It is meant for use
     * after showMemoryInfo has opened the memory layout.
     */
    public void setRamValues(String usedValue, String freeValue, String totalValue) {
        valueView.setText(usedValue);
        ramFreeValueView.setText(freeValue);
        ramTotalValueView.setText(totalValue);
    }

    /**
     * Fills the ongoing-session block from precomputed figures. It relabels and recolours only
     * when chargingState changes from the previous call, and opens the panel last when show is
     * true. A chargingState above 0 counts as charging, and every other value counts as
     * discharging.
     */
    public void updateDetails(boolean show, int chargingState, String totalTime, String screenOnTime, String screenOffTime, int totalPercent, long totalCapacity, double totalRate, double totalCurrent, int screenOffPercent, long screenOffCapacity, double screenOffRate, double screenOffCurrent, int screenOnPercent, long screenOnCapacity, double screenOnRate, double screenOnCurrent, long totalTimeMs, long deepSleepMs, int deepSleepPercent, long deepSleepCapacity) {
        String totalPercentStr = String.format(Locale.getDefault(), totalPercent < 0 ? "%d%%" : chargingState > 0 ? "+%d%%" : "-%d%%", totalPercent);
        String totalCapacityStr = String.format(Locale.getDefault(), totalCapacity < 0 ? "%d" : chargingState > 0 ? "+%d" : "-%d", totalCapacity) + activity.getString(R.string.capacity_unit);
        String totalRateStr = String.format(Locale.getDefault(), totalRate < 0.0d ? "%.1f%% /h" : chargingState > 0 ? "+%.1f%% /h" : "-%.1f%% /h", totalRate);
        String totalCurrentStr = String.format(Locale.getDefault(), totalCurrent < 0.0d ? "%.0fmA" : chargingState > 0 ? "+%.0fmA" : "-%.0fmA", totalCurrent);
        String screenOffPercentStr = String.format(Locale.getDefault(), screenOffPercent < 0 ? "%d%%" : chargingState > 0 ? "+%d%%" : "-%d%%", screenOffPercent);
        String screenOffCapacityStr = String.format(Locale.getDefault(), screenOffCapacity < 0 ? "%d" : chargingState > 0 ? "+%d" : "-%d", screenOffCapacity) + activity.getString(R.string.capacity_unit);
        String screenOffRateStr = String.format(Locale.getDefault(), screenOffRate < 0.0d ? "%.1f%% /h" : chargingState > 0 ? "+%.1f%% /h" : "-%.1f%% /h", screenOffRate);
        String screenOffCurrentStr = String.format(Locale.getDefault(), screenOffCurrent < 0.0d ? "%.0fmA" : chargingState > 0 ? "+%.0fmA" : "-%.0fmA", screenOffCurrent);
        String screenOnPercentStr = String.format(Locale.getDefault(), screenOnPercent < 0 ? "%d%%" : chargingState > 0 ? "+%d%%" : "-%d%%", screenOnPercent);
        String screenOnCapacityStr = String.format(Locale.getDefault(), screenOnCapacity < 0 ? "%d" : chargingState > 0 ? "+%d" : "-%d", screenOnCapacity) + activity.getString(R.string.capacity_unit);
        String screenOnRateStr = String.format(Locale.getDefault(), screenOnRate < 0.0d ? "%.1f%% /h" : chargingState > 0 ? "+%.1f%% /h" : "-%.1f%% /h", screenOnRate);
        String screenOnCurrentStr = String.format(Locale.getDefault(), screenOnCurrent < 0.0d ? "%.0fmA" : chargingState > 0 ? "+%.0fmA" : "-%.0fmA", screenOnCurrent);
        // Converts milliseconds to hh:mm:ss through whole seconds. For example, 3725000 ms is 3725
        // s, which gives hours 3725/3600 = 1, minutes (3725/60)%60 = 2 and seconds 3725%60 = 5, so
        // "01:02:05".
        String deepSleepTime = String.format(Locale.getDefault(), "%02d:%02d:%02d", (int) (deepSleepMs / 1000) / 60 / 60, ((int) (deepSleepMs / 1000) / 60) % 60, (int) (deepSleepMs / 1000) % 60);
        // Held awake time is the part of the total time not spent in deep sleep
        String heldAwakeTime = String.format(Locale.getDefault(), "%02d:%02d:%02d", (int) ((totalTimeMs - deepSleepMs) / 1000) / 60 / 60, ((int) ((totalTimeMs - deepSleepMs) / 1000) / 60) % 60, (int) ((totalTimeMs - deepSleepMs) / 1000) % 60);
        // Deep-sleep and held-awake use always take a "-" for non-negative values, with no
        // charging branch, and append the capacity in parentheses with the unit string.
        String deepSleepUse = String.format(Locale.getDefault(), deepSleepPercent < 0 ? "%d%%" : "-%d%%", deepSleepPercent) + "  ( " + String.format(Locale.getDefault(), deepSleepCapacity < 0 ? "%d" : "-%d", deepSleepCapacity) + activity.getString(R.string.capacity_unit) + " )";
        // Held-awake use is screen-off use minus deep-sleep use. For example, 5% and 2% give
        // "-3%", and the capacity is subtracted the same way.
        String heldAwakeUse = String.format(Locale.getDefault(), (screenOffPercent - deepSleepPercent) < 0 ? "%d%%" : "-%d%%", screenOffPercent - deepSleepPercent) + "  ( " + String.format(Locale.getDefault(), (screenOffCapacity - deepSleepCapacity) < 0 ? "%d" : "-%d", screenOffCapacity - deepSleepCapacity) + activity.getString(R.string.capacity_unit) + " )";
        ongoingTitleView.setText(chargingState > 0 ? R.string.battery_charging : R.string.battery_discharging);
        totalTimeView.setText(totalTime);
        screenOnTimeView.setText(screenOnTime);
        screenOffTimeView.setText(screenOffTime);
        totalUsePercentView.setText(totalPercentStr);
        totalUseCapacityView.setText(totalCapacityStr);
        totalRatePercentView.setText(totalRateStr);
        totalRateCapacityView.setText(totalCurrentStr);
        screenOffUsePercentView.setText(screenOffPercentStr);
        screenOffUseCapacityView.setText(screenOffCapacityStr);
        totalScreenOffPercentRateView.setText(screenOffRateStr);
        totalScreenOffCapacityRateView.setText(screenOffCurrentStr);
        screenOnUsePercentView.setText(screenOnPercentStr);
        screenOnUseCapacityView.setText(screenOnCapacityStr);
        totalScreenOnPercentView.setText(screenOnRateStr);
        totalScreenOnCapacityView.setText(screenOnCurrentStr);
        deepSleepTimeView.setText(deepSleepTime);
        deepSleepUseView.setText(deepSleepUse);
        heldAwakeTimeView.setText(heldAwakeTime);
        heldAwakeUseView.setText(heldAwakeUse);
        // Runs only on a state change, so the sign-based colours of the percent and rate views
        // reflect the figures passed in at that transition and are not updated by later calls in
        // the same state.
        if (lastChargingState != chargingState) {
            lastChargingState = chargingState;
            if (chargingState > 0) {
                totalUseView.setText(R.string.charged);
                totalRateView.setText(R.string.charging_rate);
                screenOnUseView.setText(R.string.charged);
                screenOnRateView.setText(R.string.charging_rate);
                screenOffUseView.setText(R.string.charged);
                screenOffRateView.setText(R.string.charging_rate);
                totalTimeView.setTextColor(ContextCompat.getColor(activity, R.color.color_green));
                screenOnTimeView.setTextColor(ContextCompat.getColor(activity, R.color.color_green));
                screenOffTimeView.setTextColor(ContextCompat.getColor(activity, R.color.color_green));
                // While charging, each percent or rate view turns to the discharging colour when
                // its figure is negative and green otherwise. While discharging, all of them take
                // the discharging colour.
                totalUsePercentView.setTextColor(ContextCompat.getColor(activity, totalPercent < 0 ? R.color.color_prb_battery_discharging : R.color.color_green));
                totalRatePercentView.setTextColor(ContextCompat.getColor(activity, totalRate < 0.0d ? R.color.color_prb_battery_discharging : R.color.color_green));
                screenOffUsePercentView.setTextColor(ContextCompat.getColor(activity, screenOffPercent < 0 ? R.color.color_prb_battery_discharging : R.color.color_green));
                totalScreenOffPercentRateView.setTextColor(ContextCompat.getColor(activity, screenOffRate < 0.0d ? R.color.color_prb_battery_discharging : R.color.color_green));
                screenOnUsePercentView.setTextColor(ContextCompat.getColor(activity, screenOnPercent < 0 ? R.color.color_prb_battery_discharging : R.color.color_green));
                totalScreenOnPercentView.setTextColor(ContextCompat.getColor(activity, screenOnRate < 0.0d ? R.color.color_prb_battery_discharging : R.color.color_green));
                // The deep-sleep and held-awake block is shown only while discharging.
                deepSleepInfoView.setVisibility(View.GONE);
            } else {
                totalUseView.setText(R.string.used);
                totalRateView.setText(R.string.discharging_rate);
                screenOnUseView.setText(R.string.used);
                screenOnRateView.setText(R.string.discharging_rate);
                screenOffUseView.setText(R.string.used);
                screenOffRateView.setText(R.string.discharging_rate);
                totalTimeView.setTextColor(ContextCompat.getColor(activity, R.color.color_prb_battery_discharging));
                screenOnTimeView.setTextColor(ContextCompat.getColor(activity, R.color.color_prb_battery_discharging));
                screenOffTimeView.setTextColor(ContextCompat.getColor(activity, R.color.color_prb_battery_discharging));
                totalUsePercentView.setTextColor(ContextCompat.getColor(activity, R.color.color_prb_battery_discharging));
                totalRatePercentView.setTextColor(ContextCompat.getColor(activity, R.color.color_prb_battery_discharging));
                screenOffUsePercentView.setTextColor(ContextCompat.getColor(activity, R.color.color_prb_battery_discharging));
                totalScreenOffPercentRateView.setTextColor(ContextCompat.getColor(activity, R.color.color_prb_battery_discharging));
                screenOnUsePercentView.setTextColor(ContextCompat.getColor(activity, R.color.color_prb_battery_discharging));
                totalScreenOnPercentView.setTextColor(ContextCompat.getColor(activity, R.color.color_prb_battery_discharging));
                deepSleepInfoView.setVisibility(View.VISIBLE);
            }
        }
        // The panel opens only after all texts are written, so the slide-in shows current figures.
        if (show) {
            showPanel();
        }
    }
}
