/*
 * Finishes the slide-out of the grant-permission page that the skip button starts. When it ends,
 * it clears the page's animation. Then, unless fromCleanMax is set, it asks the helper to show its
 * native ad while either feature guide is still pending. It reads those flags at animation end,
 * not when the listener is created.
 */
package app.telridex;

import android.view.animation.Animation;

class GrantHideListener implements Animation.AnimationListener {

    final NewFeatureHelper helper;

    GrantHideListener(NewFeatureHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        NewFeatureHelper.getGrantPermissionView(helper).clearAnimation();

        if (helper.fromCleanMax) {
            return;
        }

        if (!NewFeatureHelper.getSmartChargingDone(helper) || !NewFeatureHelper.getChargingHistoryDone(helper)) {
            helper.showNativeAd();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
