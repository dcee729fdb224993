/*
 * Clears the slide-in animation on the second guide's info panel once it ends. The visibility set
 * on the panel and its container before the slide-in is left unchanged.
 */
package app.telridex;

import android.view.animation.Animation;

class GuideFeature2ShowListener implements Animation.AnimationListener {

    final NewFeatureHelper helper;

    GuideFeature2ShowListener(NewFeatureHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        NewFeatureHelper.getGuideFeature2InfoView(helper).clearAnimation();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
