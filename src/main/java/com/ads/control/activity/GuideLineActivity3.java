/*
 * Shows a single guide screen, choosing a bottom or a default layout from the remote
 * guideline_bottom_layout flag. The typing animation is stopped in onPause and restarted in
 * onResume, so the text only animates while the screen is resumed.
 */
package com.ads.control.activity;

import android.os.Bundle;
import android.view.View;

import com.ads.control.customview.TypedTextView;

import app.ads.LayoutIds;
import app.ads.ViewIds;

import ads.BaseAdActivity;

import ads3.AppPrefs;

public class GuideLineActivity3 extends BaseAdActivity {

    private TypedTextView guideTextView;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (AppPrefs.getRemoteBoolean("guideline_bottom_layout")) {
            setContentView(LayoutIds.activityGuideBottom);
        } else {
            setContentView(LayoutIds.activityGuide);
        }
        this.guideTextView = (TypedTextView) findViewById(ViewIds.guideText);
        findViewById(ViewIds.guideContainer).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This relies on onCreate having set guideTextView, which the lifecycle ensures because
        // onCreate always runs first.
        this.guideTextView.setTypingEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.guideTextView.setTypingEnabled(true);
    }
}
