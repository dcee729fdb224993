package mirilio.phonecleaner.batterydoctor.fastcharging.clean;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;

/**
 * Animation listener that fires when the scan-complete fade-out animation ends.
 *
 * 1. Clear the scan LottieView animation and call cancelAnimation().
 * 2. Fade in the result chart view (chart-info area with the PieChart).
 */
class ScanFadeOutListener implements Animation.AnimationListener {

    /**
     * Package-private so FadeInEndListener can reach the activity's chart.
     */
    final ActivityAdvancedCleaning activity;

    ScanFadeOutListener(ActivityAdvancedCleaning activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Nothing on start
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // 1. Clear scan LottieView animation
        activity.scanAnimation.clearAnimation();
        activity.scanAnimation.cancelAnimation();

        // 2. Fade-in animation for the result chart view
        Animation fadeIn = AnimationUtils.loadAnimation(activity.getApplicationContext(),
                R.anim.anim_fade_in);
        fadeIn.setAnimationListener(new FadeInEndListener(this));
        // Made visible before animating so the fade-in is seen. FadeInEndListener then shows and
        // fills the chart.
        activity.chartInfoView.setVisibility(View.VISIBLE);
        activity.chartInfoView.startAnimation(fadeIn);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // Unused
    }
}
