/*
 * Shows a full-screen thank-you layout, starts one entry animation on the image and another on the
 * text at the same time, and closes itself with a finish posted 3000 ms later.
 */
package com.ads.control.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import app.ads.AnimIds;
import app.ads.LayoutIds;
import app.ads.ViewIds;

import ads.BaseAdActivity;

public class ThankYouActivity extends BaseAdActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullscreenFlags();
        setContentView(LayoutIds.thankYou);
        Animation scale = AnimationUtils.loadAnimation(this, AnimIds.thanksImageIn);
        Animation fade = AnimationUtils.loadAnimation(this, AnimIds.thanksTextIn);
        View thanksImage = findViewById(ViewIds.thanksImage);
        View thanksText = findViewById(ViewIds.thanksText);

        thanksImage.startAnimation(scale);
        thanksText.startAnimation(fade);
        // The handler is created on the UI thread, so finish runs there after the delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 3000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only requests a garbage collection, which the runtime may ignore.
        Runtime.getRuntime().gc();
    }
}
