package mirilio.phonecleaner.batterydoctor.fastcharging.clean;

import android.view.View;
import android.view.animation.Animation;

/**
 * Animation listener that fires when the result-chart fade-in animation ends.
 *
 * Shows the storage-usage PieChart, then calls
 * {@link ActivityAdvancedCleaning#updatePieChart()} to populate the chart values.
 */
class FadeInEndListener implements Animation.AnimationListener {

    /**
     * Held only to reach its activity.
     */
    private final ScanFadeOutListener scanListener;

    FadeInEndListener(ScanFadeOutListener scanListener) {
        this.scanListener = scanListener;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The chart becomes visible only after its container has faded in. It is populated here
        // for the first time after a scan.
        scanListener.activity.storageChart.setVisibility(View.VISIBLE);
        scanListener.activity.updatePieChart();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
