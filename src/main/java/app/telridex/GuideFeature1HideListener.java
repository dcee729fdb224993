/*
 * Finishes the slide-out of the first feature guide. When the info panel's animation ends, it
 * clears that animation and sets the whole guide-1 container GONE, so the container stops taking
 * layout space.
 */
package app.telridex;

import android.view.View;
import android.view.animation.Animation;

class GuideFeature1HideListener implements Animation.AnimationListener {

    final NewFeatureHelper helper;

    GuideFeature1HideListener(NewFeatureHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        NewFeatureHelper.getGuideFeature1InfoView(helper).clearAnimation();
        NewFeatureHelper.getGuideFeature1View(helper).setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
