/*
 * Drives one info panel of the CPU screen. The activity calls showUsagePanel or showClockPanel to
 * fill and fade in the panel, calls refresh and updateUsage while it is shown, and calls
 * dismissIfShowing on Back. The field action records which content is shown, and refresh uses it
 * to decide what to redraw. The sample list is held by reference, so refresh always charts its
 * current contents.
 */
package popup;

import android.app.Activity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.Locale;

import app.util.AppConstants;
import app.util.CpuInfo;
import app.util.FontManager;
import app.util3.TimedValue;
import mirilio.phonecleaner.batterydoctor.fastcharging.R;

/**
 * The CPU screen's info panel, like BatteryInfoController on the battery screens: action 30 shows the
 * CPU use, 31 the same with the chart of the recorded samples, 32 the current clock of every core.
 * The sample list is the screen's own, refilled in place, so the chart shows what the screen holds.
 */
public class CpuPanelController {
    private final Activity activity;
    private final ArrayList<TimedValue> samples;
    private final View panel;
    private final TextView titleView;
    private final TextView valueView;
    private final TextView descriptionView;
    private final TextView clockView;
    private final LineChart chart;
    /**
     * -1 means no panel is shown. refresh draws nothing for -1 or 30.
     */
    private int action = -1;

    public CpuPanelController(Activity activity, FontManager fontManager, ArrayList<TimedValue> samples) {
        this.activity = activity;
        this.samples = samples;
        // The panel starts hidden until one of the show methods runs.
        panel = activity.findViewById(R.id.view_cpu_information);
        panel.setVisibility(View.GONE);
        titleView = activity.findViewById(R.id.tv_cpu_information_title);
        valueView = activity.findViewById(R.id.tv_cpu_information_value);
        descriptionView = activity.findViewById(R.id.tv_cpu_information_des);
        clockView = activity.findViewById(R.id.tv_cpu_information_clock);
        chart = activity.findViewById(R.id.line_chart_cpu_information);
        applyFonts(fontManager);
    }

    public void applyFonts(FontManager fontManager) {
        fontManager.applyProductSansRegular(titleView);
        fontManager.applyProductSansBold(valueView);
        fontManager.applyProductSansRegular(descriptionView);
        fontManager.applyProductSansRegular(clockView);
    }

    /** Hides a shown panel; true when there was one, so the caller treats Back as handled. */
    public boolean dismissIfShowing() {
        if (panel.getVisibility() != View.VISIBLE) {
            return false;
        }
        // Clearing action makes later refresh calls draw nothing while hidden.
        action = -1;
        panel.setVisibility(View.GONE);
        panel.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.anim_fade_out_300));
        return true;
    }

    public void showUsagePanel(int action, float cpuPercent) {
        this.action = action;
        titleView.setText(action == 31 ? R.string.cpu_usage_history : R.string.cpu_usage);
        descriptionView.setText(R.string.cpu_usage_des);
        // Sets the percentage text and its colour before the panel appears.
        updateUsage(cpuPercent);
        valueView.setVisibility(View.VISIBLE);
        clockView.setVisibility(View.GONE);
        // Only action 31 shows the chart.
        chart.setVisibility(action == 31 ? View.VISIBLE : View.GONE);
        refresh();
        show();
    }

    public void showClockPanel(int action) {
        this.action = action;
        titleView.setText(R.string.cpu_clock);
        descriptionView.setText(R.string.cpu_clock_des);
        valueView.setVisibility(View.GONE);
        chart.setVisibility(View.GONE);
        // The clock panel hides the value text and leaves it unchanged, because updateUsage is not
        // called here.
        clockView.setVisibility(View.VISIBLE);
        refresh();
        show();
    }

    /** Redraws what the shown panel holds: the chart from the samples, or the core clocks. */
    public void refresh() {
        // Each sample becomes a point with its list index as x. For example, samples 12 and 40
        // give (0,12) and (1,40). An empty list gives an empty data set.
        if (action == 31) {
            ArrayList<Entry> entries = new ArrayList<>();
            for (int i = 0; i < samples.size(); i++) {
                entries.add(new Entry(i, samples.get(i).value));
            }
            // A new data set replaces the old one on every refresh, so removed samples disappear
            // from the chart.
            LineDataSet dataSet = new LineDataSet(entries, activity.getString(R.string.cpu_usage));
            dataSet.setColor(AppConstants.colorGreen);
            dataSet.setDrawCircles(false);
            chart.setData(new LineData(dataSet));
            chart.invalidate();
        } else if (action == 32) {
            StringBuilder clocks = new StringBuilder();
            // Writes one line per core, e.g. "CPU 0: ...", with the text CpuInfo returns for that
            // core.
            for (int core = 0; core < CpuInfo.getCoreCount(); core++) {
                if (core > 0) {
                    clocks.append('\n');
                }
                clocks.append(String.format(Locale.getDefault(), "CPU %d: %s", core, CpuInfo.getCoreInfo(core)));
            }
            clockView.setText(clocks.toString());
        }
    }

    public void updateUsage(float cpuPercent) {
        // The text rounds while the colour test does not. For example, 79.6 shows "80%" in green,
        // because 79.6 is below the 80 threshold for deep orange.
        valueView.setText(String.format(Locale.getDefault(), "%.0f%%", cpuPercent));
        valueView.setTextColor(ContextCompat.getColor(activity,
                cpuPercent >= 80.0F ? R.color.color_deep_orange : R.color.color_green));
    }

    private void show() {
        // The fade-in runs only when the panel was hidden, so switching between actions does not
        // replay it.
        if (panel.getVisibility() != View.VISIBLE) {
            panel.setVisibility(View.VISIBLE);
            panel.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.anim_fade_in_300));
        }
    }
}
