/*
 * Shows a full-screen holding screen before an ad, and the "type" intent extra chooses an
 * interstitial ("inter") or an app-open ad ("open"). The first onResume creates an AdAppearTimer;
 * onPause stops it, later resumes restart it, and onDestroy resets and drops it. When the timer
 * finishes, showAdIfNeeded runs on the UI thread. The adShown flag lets it act at most once, and
 * after that point onResume does nothing more.
 */
package com.ads.control.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.activity.OnBackPressedCallback;

import app.ads.LayoutIds;
import app.ads.ViewIds;

import ads.BaseAdActivity;

import ads2.AdmobManager;
import ads2.AppOpenManager;

import ads3.RepeatingTask;

public class AdAppearActivity extends BaseAdActivity {
    /**
     * Stays null until the first onResume creates the timer, and becomes null again in onDestroy.
     */
    private AdAppearTimer countdownTimer = null;
    private boolean adShown;
    private String adType;

    public void registerBackHandler() {
        // An enabled callback registered with this activity as lifecycle owner consumes every back
        // press while the activity is at least started.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // back presses are ignored on this screen
            }
        };
        this.getOnBackPressedDispatcher().addCallback(this, callback);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adShown = false;
        adType = getIntent().getStringExtra("type");
        // Only "inter" resets the screen count to 0, and it does so before the layout is set.
        // Other types leave it untouched.
        if (adType != null && adType.equals("inter")) {
            AdmobManager.getInstance().setScreenCount(0);
        }
        setContentView(LayoutIds.activityAdAppear);
        registerBackHandler();

        // These flags let the layout draw behind a transparent status bar.
        Window w = getWindow();
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        w.setStatusBarColor(Color.TRANSPARENT);

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countdownTimer != null) {
            countdownTimer.reset();
            countdownTimer = null;
        }
        Runtime.getRuntime().gc();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (countdownTimer != null)
            countdownTimer.stopTask();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adShown) {
            return;
        }
        if (countdownTimer != null) {
            // A timer already created and then paused in onPause is restarted with start(); only
            // the first resume constructs a new one.
            countdownTimer.start();
        } else {
            // The arguments map to the constructor's intervalMs and durationMs, 500 and 1500.
            countdownTimer = new AdAppearTimer(500, 1500);
            countdownTimer.startTask();
        }
    }

    private class AdAppearTimer extends RepeatingTask {
        public AdAppearTimer(long intervalMs, long durationMs) {
            super(intervalMs, durationMs);
        }

        private void showAdIfNeeded() {
            if (!adShown) {
                // The flag is set before any ad call, so a repeated onFinished or a later onResume
                // cannot trigger a second show.
                adShown = true;
                if (adType != null && adType.equals("inter")) {
                    AdmobManager.getInstance().showInterstitialNow(AdmobManager.getInstance().getCallback());
                    // For an interstitial, the manager shows it with its stored callback and this
                    // screen finishes straight away.
                    finish();
                    return;
                }
                if (adType != null && adType.equals("open")) {
                    Log.i("ads.dev", "Do show Open Ad if available");
                    // For an open ad, the content is hidden and the ad is shown on this activity,
                    // which is not finished here. A null or any other type only sets adShown.
                    findViewById(ViewIds.adAppearContent).setVisibility(View.INVISIBLE);

                    if (AppOpenManager.getInstance() != null) {
                        AppOpenManager.getInstance().showAdOnActivity(AdAppearActivity.this);
                    }
                }
            }
        }

        @Override
        protected void onFinished() {
            // Moves to the UI thread because showAdIfNeeded touches views and may call finish().
            runOnUiThread(this::showAdIfNeeded);
        }

        @Override
        protected void onTick() {

        }

    }
}
