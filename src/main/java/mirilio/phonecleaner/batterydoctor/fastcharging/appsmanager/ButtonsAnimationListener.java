/*
 * Reveals a group of the apps-manager screen's views when a preceding animation ends, using one
 * slide-from-bottom animation loaded per call. The native ad card and the space and cache buttons
 * and panels are always shown. The running-app and APK groups are shown only when
 * AppsManagerActivity reports their data as loaded; otherwise the matching revealed flag is set to
 * true on the activity instead. All view access goes through static accessors on
 * AppsManagerActivity, and any exception is swallowed.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging.appsmanager;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;

/**
 * Animation end handler — reveals the activity's buttons with a slide-in animation.
 */
class ButtonsAnimationListener implements Animation.AnimationListener {
    /**
     * Activity whose views are revealed; it is held for as long as this listener lives.
     */
    final AppsManagerActivity activity;

    ButtonsAnimationListener(AppsManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        try {
            // One Animation instance is started on every view below, so they all run the same
            // slide.
            Animation buttonsAnim = AnimationUtils.loadAnimation(
                    this.activity.getApplicationContext(),
                    R.anim.button_slide_from_bottom);

            AppsManagerActivity.getNativeAdCard(this.activity).setVisibility(View.VISIBLE);
            AppsManagerActivity.getNativeAdCard(this.activity).startAnimation(buttonsAnim);

            AppsManagerActivity.getSpaceMoreButton(this.activity).setVisibility(View.VISIBLE);
            AppsManagerActivity.getSpaceMoreButton(this.activity).startAnimation(buttonsAnim);
            AppsManagerActivity.getSpaceMorePanel(this.activity).setVisibility(View.VISIBLE);
            AppsManagerActivity.getSpaceMorePanel(this.activity).startAnimation(buttonsAnim);

            AppsManagerActivity.getCacheMoreButton(this.activity).setVisibility(View.VISIBLE);
            AppsManagerActivity.getCacheMoreButton(this.activity).startAnimation(buttonsAnim);
            AppsManagerActivity.getCacheMorePanel(this.activity).setVisibility(View.VISIBLE);
            AppsManagerActivity.getCacheMorePanel(this.activity).startAnimation(buttonsAnim);

            if (AppsManagerActivity.isUsageLoaded(this.activity)) {
                AppsManagerActivity.getRunningAppButton(this.activity).setVisibility(View.VISIBLE);
                AppsManagerActivity.getRunningAppButton(this.activity).startAnimation(buttonsAnim);
                AppsManagerActivity.getUsageMorePanel(this.activity).setVisibility(View.VISIBLE);
                AppsManagerActivity.getUsageMorePanel(this.activity).startAnimation(buttonsAnim);
            } else {
                // Nothing in the usage group is made visible on this path; only the activity's
                // flag changes.
                AppsManagerActivity.setUsageRevealed(this.activity, true);
            }

            if (AppsManagerActivity.isApkLoaded(this.activity)) {
                AppsManagerActivity.getApkFilesButton(this.activity).setVisibility(View.VISIBLE);
                AppsManagerActivity.getApkFilesButton(this.activity).startAnimation(buttonsAnim);
                AppsManagerActivity.getApkFilesMorePanel(this.activity).setVisibility(View.VISIBLE);
                AppsManagerActivity.getApkFilesMorePanel(this.activity).startAnimation(buttonsAnim);
            } else {
                // As with usage, the APK button and panel stay as they are and only the flag is
                // set.
                AppsManagerActivity.setApkRevealed(this.activity, true);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
