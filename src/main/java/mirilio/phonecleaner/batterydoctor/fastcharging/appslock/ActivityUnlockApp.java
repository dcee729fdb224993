/*
 * Shows a lock screen over another app and broadcasts that app's package name once the user enters
 * the right pattern or fingerprint. onCreate checks the overlay permission, inflates a view into a
 * full-screen system window, wires up the two pattern views and the fingerprint helper, and loads
 * a native ad into that view. Both unlock paths end in sendUnlockBroadcast. On the pattern path,
 * verifyPattern sets passwordPassed and onPatternCleared reads it; on the fingerprint path,
 * onSucceeded posts successRunnable. The home, recents and back keys, the close button, an ad
 * click and the finish broadcast can each end the activity, and onDestroy then removes the overlay
 * and releases the receiver, the watcher and the fingerprint listener.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging.appslock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.applock.HomeKeyWatcher;
import app.bellafen.BatteryDatabase;
import app.util.AppUtils;
import app.util.FingerprintHelper;
import app.util.FontManager;

import ads.BaseAdActivity;

import ads2.AdCloseListener;
import ads2.AdmobManager;

import com.airbnb.lottie.LottieAnimationView;
import com.safedk.android.utils.Logger;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;
import mirilio.phonecleaner.batterydoctor.fastcharging.view.PatternsUnlockView;

/**
 * The activity's own content view sits behind lockView, which is added straight to the
 * WindowManager; every view field below is looked up in lockView, not in the activity layout.
 */
public class ActivityUnlockApp extends BaseAdActivity implements View.OnKeyListener {
    private BatteryDatabase lockPrefs;
    private PatternsUnlockView vibratePatternView;
    private PatternsUnlockView patternView;
    private ImageView appIconView;
    private TextView appNameView;
    /**
     * Holds the result of the last pattern check and is read by onPatternCleared; grantUnlock also
     * sets it for the fingerprint path. onCreate resets it to false before the views are wired.
     */
    private boolean passwordPassed = false;
    private TextView forgotPasswordView;
    private Animation shakeAnimation;
    private HomeKeyWatcher homeWatcher;
    private String lockedPackage;
    private View lockView;
    private WindowManager windowManager;
    /**
     * Handles action_application_finish and finishes only when the FINISH_UNLOCK_ACTIVITY extra is
     * true; an intent without that extra defaults to false and is ignored. The lock below is taken
     * on the receiver object, not on the activity.
     */
    BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            synchronized (this) {
                boolean isFinish = intent.getBooleanExtra("FINISH_UNLOCK_ACTIVITY", false);
                if (isFinish) {
                    finish();
                }
            }
        }
    };
    private LottieAnimationView fingerprintAnimation;
    private ImageView fingerprintIcon;
    private FingerprintHelper fingerprintHelper;
    /**
     * True only when the fingerprint preference is on and FingerprintHelper reports it usable; it
     * guards every start and cancel of authentication.
     */
    private boolean fingerprintAvailable = false;
    /**
     * Set by error code 7 and never cleared here, so onResume stops restarting authentication for
     * the rest of this activity's life.
     */
    private boolean fingerprintLockedOut = false;
    private RelativeLayout fingerprintLayout;
    private FrameLayout patternLayout;
    private TextView unlockHelpView;
    /**
     * Set once the overlay permission check passes and cleared in onDestroy; the home watcher
     * finishes the activity only while it is true, so an onCreate that returns at the permission
     * check leaves it false.
     */
    private boolean showing = false;
    FingerprintHelper.AuthCallback fingerprintCallback = new FingerprintHelper.AuthCallback() {
        @Override
        public void onHelp(CharSequence charSequence) {
        }

        @Override
        public void onSucceeded() {
            ActivityUnlockApp.this.fingerprintIcon.setImageResource(R.drawable.ic_fingerprint_success);
            ActivityUnlockApp.this.fingerprintIcon.removeCallbacks(ActivityUnlockApp.this.errorRunnable);
            // The unlock waits 300 ms after the success icon appears. Removing errorRunnable first
            // stops a pending reset from an earlier failure from replacing the success icon.
            ActivityUnlockApp.this.fingerprintIcon.postDelayed(ActivityUnlockApp.this.successRunnable, 300);
            ActivityUnlockApp.this.fingerprintIcon.setVisibility(View.VISIBLE);
            ActivityUnlockApp.this.fingerprintAnimation.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onFailed() {
            if (ActivityUnlockApp.this.fingerprintAvailable) {
                ActivityUnlockApp.this.fingerprintIcon.setImageResource(R.drawable.ic_fingerprint_error);
                ActivityUnlockApp.this.fingerprintIcon.startAnimation(ActivityUnlockApp.this.shakeAnimation);
                ActivityUnlockApp.this.fingerprintIcon.removeCallbacks(ActivityUnlockApp.this.errorRunnable);
                // Each failure restarts the 1000 ms reset, so one reset is pending at most: a
                // failure at 0 ms followed by another at 600 ms resets the icon at 1600 ms, not at
                // 1000 ms.
                ActivityUnlockApp.this.fingerprintIcon.postDelayed(ActivityUnlockApp.this.errorRunnable, 1000);
                ActivityUnlockApp.this.fingerprintIcon.setVisibility(View.VISIBLE);
                ActivityUnlockApp.this.fingerprintAnimation.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onError(int errorCode, CharSequence charSequence) {
            // error code 7: too many attempts, fall back to the pattern
            if (errorCode == 7) {
                // The flag keeps onResume from restarting authentication; any other error code
                // changes nothing and leaves the fingerprint layout on screen.
                ActivityUnlockApp.this.fingerprintLockedOut = true;
                switchToPattern();
            }
        }
    };
    /**
     * Runs 300 ms after a fingerprint match; grantUnlock sends the unlock broadcast but does not
     * finish this activity.
     */
    private final Runnable successRunnable = () -> {
        grantUnlock();
    };
    /**
     * Takes the fingerprint area from the error icon back to the prompt animation and replays it.
     */
    private final Runnable errorRunnable = new Runnable() {
        public void run() {
            ActivityUnlockApp.this.fingerprintIcon.setImageResource(R.drawable.ic_fingerprint_error);
            ActivityUnlockApp.this.fingerprintIcon.setVisibility(View.INVISIBLE);
            ActivityUnlockApp.this.fingerprintAnimation.setVisibility(View.VISIBLE);
            ActivityUnlockApp.this.fingerprintAnimation.playAnimation();
        }
    };

    /**
     * Used by the close button. The same pattern of starting home and then finishing after a delay
     * appears with 300 ms for the permission redirect, 500 ms when inflation fails and 200 ms for
     * the back key.
     */
    private void goHomeAndFinish() {
        safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(this, AppUtils.createHomeIntent());
        new Handler().postDelayed(this::finish, 500);
    }

    /**
     * Returns true after sending the user home, scheduling finish in 300 ms and opening
     * ActivityRequestPermission with PERMISSION_LOCK_SCREEN. onCreate then stops before it
     * registers the receiver or adds the overlay window.
     */
    private boolean redirectIfNoOverlayPermission() {
        if (!Settings.canDrawOverlays(this)) {
            safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(this, AppUtils.createHomeIntent());
            new Handler().postDelayed(this::finish, 300);
            Intent intent = new Intent(this, ActivityRequestPermission.class);
            intent.putExtra("PERMISSION_LOCK_SCREEN", true);
            intent.addFlags(268435456);
            safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(this, intent);
            return true;
        }
        return false;
    }

    /**
     * Stores the result in passwordPassed. The unlock broadcast is only sent later, from
     * onPatternCleared, so a wrong pattern never unlocks. Both pattern views are reset because
     * either one may be the visible one. A match clears after 100 ms, a mismatch shows for 300 ms.
     */
    private void verifyPattern(String pattern) {
        // equals is false when no password is stored and getString gives null, so every pattern
        // then fails.
        if (pattern.equals(lockPrefs.getString("KEY_APP_LOCK_PASSWORD"))) {
            passwordPassed = true;
            vibratePatternView.setDisplayState(true, false, true, 100);
            patternView.setDisplayState(true, false, true, 100);
            return;
        }
        // A mismatch clears any earlier success, so onPatternCleared for this gesture sends
        // nothing; the forgot-password link is shown from now on.
        passwordPassed = false;
        appNameView.startAnimation(shakeAnimation);
        appIconView.startAnimation(shakeAnimation);
        forgotPasswordView.setVisibility(View.VISIBLE);
        vibratePatternView.setDisplayState(true, true, true, 300);
        patternView.setDisplayState(true, true, true, 300);
    }

    // overlay window type depends on the API level
    private static WindowManager.LayoutParams createWindowParams() {
        // Only the window type differs between the branches; size, flags and pixel format are the
        // same.
        if (Build.VERSION.SDK_INT >= 26) {
            return new WindowManager.LayoutParams(-1, -1, 2038, 395040, -3);
        }
        return new WindowManager.LayoutParams(-1, -1, 2002, 395040, -3);
    }

    /**
     * The fingerprint path's counterpart to a pattern match: it sets the same flag, then sends the
     * broadcast at once instead of waiting for onPatternCleared.
     */
    private void grantUnlock() {
        passwordPassed = true;
        sendUnlockBroadcast();
    }

    private void onButtonClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pattern_view:
                switchToPattern();
                return;
            case R.id.btn_close:
                goHomeAndFinish();
                return;
            case R.id.tv_forgot_password:
                // Unlike close, this path finishes at once, after starting the home screen and
                // then ActivitySetPassword with FLAG_RESET_PASSWORD.
                safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(this, AppUtils.createHomeIntent());
                Intent intent = new Intent(this, ActivitySetPassword.class);
                intent.putExtra("FLAG_RESET_PASSWORD", true);
                intent.addFlags(268435456);
                safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(this, intent);
                finish();
                return;
            default:
                return;
        }
    }

    /**
     * One listener shared by the pattern-switch, close and forgot-password views; onButtonClick
     * dispatches on view id and does nothing for any other id.
     */
    View.OnClickListener clickListener = ActivityUnlockApp.this::onButtonClick;

    /**
     * Fills card_native_ad inside the overlay, so it must run after lockView is inflated.
     */
    private void loadNativeAd() {
        AdmobManager.getInstance().loadNativeSlotOneWithListener(this, "ActivityUnlockApp",
                lockView.findViewById(R.id.card_native_ad),
                0, new AdCloseListener() {
                    @Override
                    public void onAdClicked() {
                        // Clicking the ad also closes the lock screen.
                        ActivityUnlockApp.this.finish();
                    }
                });
    }

    /**
     * Uses views found by initViews. A failure is swallowed so that onCreate still reaches
     * initFingerprint and loadNativeAd.
     */
    private void applyFonts() {
        try {
            FontManager fm = new FontManager(this);
            fm.applyProductSansRegular(unlockHelpView);
            fm.applyProductSansRegular(appNameView);
            fm.applyProductSansRegular(forgotPasswordView);
        } catch (Exception ignored) {
        }
    }

    /**
     * Colors the activity's own window, not the overlay; like applyFonts, it swallows any
     * exception.
     */
    private void applyWindowColors() {
        try {
            AppUtils.setStatusBarColor(getWindow(),
                    ContextCompat.getColor(this, R.color.color_status_bar_app_lock));
            getWindow().setNavigationBarColor(
                    ContextCompat.getColor(this, R.color.color_navigation_bar_app_lock));
        } catch (Exception ignored) {
        }
    }

    /**
     * Called from the pattern button and on fingerprint lockout. It cancels scanning when
     * fingerprint is in use, hides the fingerprint layout with a fade and shows the pattern layout
     * growing from the bottom; the help text changes only when the fade ends.
     */
    private void switchToPattern() {
        if (fingerprintAvailable && fingerprintHelper != null) {
            fingerprintHelper.cancelAuthentication();
        }
        fingerprintLayout.setVisibility(View.GONE);

        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
        fingerprintLayout.setAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                fingerprintLayout.clearAnimation();
                unlockHelpView.setText(R.string.draw_unlock_pattern);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        });
        Animation anim2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.grow_from_bottom);
        patternLayout.setVisibility(View.VISIBLE);
        patternLayout.setAnimation(anim2);
        anim2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                patternLayout.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        });
    }

    /**
     * Runs only on onCreate's normal path. onDestroy wraps unregisterReceiver in a try, so an
     * early return, where nothing was registered, does not crash.
     */
    private void registerFinishReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_application_finish");
        if (Build.VERSION.SDK_INT >= 33) {
            // From API 33 the receiver is registered as not exported; below it the signature
            // permission does the same: only this app's broadcasts reach it.
            registerReceiver(finishReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(finishReceiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    private void sendUnlockBroadcast() {
        // setPackage limits delivery to this app. PACKAGE_UNLOCKED carries the package read from
        // PACKAGE_LOCK in initViews, which must therefore have run.
        sendBroadcast(new Intent().setAction("action_application_passed").setPackage(getPackageName()).putExtra("PACKAGE_UNLOCKED", lockedPackage));
    }

    /**
     * Does nothing unless the fingerprint preference is on, which leaves both layouts as the XML
     * inflated them. A constructor or availability failure counts as no fingerprint and shows the
     * pattern instead. This method only picks the layout; scanning starts in onResume.
     */
    public void initFingerprint() {
        if (lockPrefs.getBoolean("KEY_APP_LOCK_FINGERPRINT_UNLOCK")) {
            try {
                fingerprintHelper = new FingerprintHelper(this, fingerprintCallback);
                fingerprintAvailable = fingerprintHelper.isFingerprintAvailable();
            } catch (Exception e) {
                fingerprintAvailable = false;
            }
            if (fingerprintAvailable && !fingerprintLockedOut && lockPrefs.getBoolean("KEY_APP_LOCK_FINGERPRINT_UNLOCK")) {
                fingerprintLayout.setVisibility(View.VISIBLE);
                patternLayout.setVisibility(View.GONE);
                unlockHelpView.setText(R.string.new_fingerprint_unlock);
            } else {
                fingerprintLayout.setVisibility(View.GONE);
                patternLayout.setVisibility(View.VISIBLE);
                unlockHelpView.setText(R.string.draw_unlock_pattern);
            }
        }
    }
    /**
     * Home or recents finishes the lock only while showing is true. The watcher is created before
     * the permission check in onCreate, so onDestroy finds it even after an early return.
     */
    public void initHomeWatcher() {
        homeWatcher = new HomeKeyWatcher(this);
        homeWatcher.attach(new HomeKeyWatcher.HomeKeyListener() {
            @Override
            public void onHomeKey() {
                if (showing) {
                    finish();
                }
            }

            @Override
            public void onRecentAppsKey() {
                if (showing) {
                    finish();
                }
            }
        });
        homeWatcher.register();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_app_lock);

        AppUtils.setHideFullDialog(false);
        initHomeWatcher();
        lockPrefs = new BatteryDatabase(this);
        if (redirectIfNoOverlayPermission()) {
            return;
        }

        registerFinishReceiver();

        showing = true;

        // The overlay goes through the application context's WindowManager, so it lives outside
        // this activity's window and must be removed by hand in onDestroy.
        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams layoutParams = createWindowParams();
        layoutParams.gravity = Gravity.TOP;

        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With no inflater there is nothing to show, so it goes home and finishes after 500 ms;
        // lockView stays null and onDestroy skips removeView.
        if (layoutInflater == null) {
            safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(this, AppUtils.createHomeIntent());
            new Handler().postDelayed(this::finish, 500);
            return;
        }
        lockView = layoutInflater.inflate(R.layout.view_unlock_app_lock, null);
        // Focus lets the overlay receive key events, so the back key arrives in onKey.
        lockView.setOnKeyListener(this);
        lockView.setFocusable(true);
        lockView.setFocusableInTouchMode(true);
        windowManager.addView(lockView, layoutParams);
        passwordPassed = false;

        // Loaded before initViews and initFingerprint because verifyPattern and the fingerprint
        // callback play it.
        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_shake_x);

        // Order matters here: initViews finds the views that applyFonts, initFingerprint and
        // loadNativeAd use.
        initViews();
        applyWindowColors();
        applyFonts();
        initFingerprint();
        loadNativeAd();
    }

    @Override
    public void onDestroy() {
        try {
            unregisterReceiver(finishReceiver);
        } catch (Exception ignored) {
        }
        // Stops the fingerprint listener before the overlay is removed; this runs whether or not
        // onCreate returned early.
        if (fingerprintAvailable && fingerprintHelper != null) {
            fingerprintHelper.cancelAuthentication();
        }
        try {
            // lockView is null after either early return in onCreate, which skips the removal.
            if (lockView != null) {
                windowManager.removeView(lockView);
            }
        } catch (Exception ignored) {
        }
        homeWatcher.unregister();
        showing = false;
        super.onDestroy();
    }

    @Override
    public boolean onKey(View view, int i, KeyEvent keyEvent) {
        // Only the down event of the back key is handled; its up event and every other key return
        // false and pass on.
        if (keyEvent.getAction() != KeyEvent.ACTION_DOWN || i != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(this, AppUtils.createHomeIntent());
        new Handler().postDelayed(this::finish, 200);
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Scanning stops whenever the activity leaves the foreground, and onResume starts it
        // again.
        if (fingerprintAvailable && fingerprintHelper != null) {
            fingerprintHelper.cancelAuthentication();
        }
    }

    @Override
    public void onResume() {
        AppUtils.setHideFullDialog(false);
        super.onResume();
        try {
            // Skipped after lockout. An exception from startAuthentication is swallowed and leaves
            // the visible layout unchanged.
            if (fingerprintAvailable && fingerprintHelper != null && !fingerprintLockedOut) {
                fingerprintHelper.startAuthentication();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void initViews() {
        patternLayout = lockView.findViewById(R.id.view_pattern_lock);
        fingerprintLayout = lockView.findViewById(R.id.view_fingerprint_lock);
        fingerprintIcon = lockView.findViewById(R.id.img_fingerprint);
        fingerprintAnimation = lockView.findViewById(R.id.fingerprint_animation);

        com.rey.material.widget.FrameLayout patternButton = (com.rey.material.widget.FrameLayout) lockView.findViewById(R.id.btn_pattern_view);
        unlockHelpView = lockView.findViewById(R.id.tv_unlock_help);
        forgotPasswordView = lockView.findViewById(R.id.tv_forgot_password);
        com.rey.material.widget.FrameLayout closeButton = (com.rey.material.widget.FrameLayout) lockView.findViewById(R.id.btn_close);

        patternButton.setOnClickListener(clickListener);
        forgotPasswordView.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);

        // The vibrate preference picks which of the two pattern views is visible. Both get the
        // same callbacks and verifyPattern resets both, so either one works.
        vibratePatternView = lockView.findViewById(R.id.lock_view_vibrate);
        patternView = lockView.findViewById(R.id.lock_view);
        if (lockPrefs.getBoolean("KEY_APP_LOCK_VIBRATE")) {
            vibratePatternView.setVisibility(View.VISIBLE);
            patternView.setVisibility(View.GONE);
        } else {
            vibratePatternView.setVisibility(View.GONE);
            patternView.setVisibility(View.VISIBLE);
        }
        // Anti-peeping is only ever switched on here, never off.
        if (lockPrefs.getBoolean("KEY_APP_LOCK_ANTI_PEEPING")) {
            vibratePatternView.setAntiPeeping(true);
            patternView.setAntiPeeping(true);
        }
        vibratePatternView.setGestureCallback(new PatternsUnlockView.GestureCallback() {
            @Override
            public void onPatternChanged(int[] pattern) {
            }

            @Override
            public void onPatternComplete(int[] currentPattern) {
                // joinInts turns the selected cells into the string that verifyPattern compares
                // exactly with the stored KEY_APP_LOCK_PASSWORD.
                verifyPattern(AppUtils.joinInts(currentPattern));
            }

            @Override
            public void onPatternCleared() {
                // Set by verifyPattern in onPatternComplete, which runs before this callback for
                // the same gesture.
                if (passwordPassed) {
                    sendUnlockBroadcast();
                }
            }
        });

        patternView.setGestureCallback(new PatternsUnlockView.GestureCallback() {
            @Override
            public void onPatternChanged(int[] pattern) {
            }

            @Override
            public void onPatternComplete(int[] currentPattern) {
                verifyPattern(AppUtils.joinInts(currentPattern));
            }

            @Override
            public void onPatternCleared() {
                if (passwordPassed) {
                    sendUnlockBroadcast();
                }
            }
        });
        appIconView = lockView.findViewById(R.id.img_app_icon);
        appNameView = lockView.findViewById(R.id.tv_name_item);
        // The package to unlock comes from the PACKAGE_LOCK extra; its icon and label are looked
        // up from it, and sendUnlockBroadcast reports it.
        lockedPackage = getIntent().getStringExtra("PACKAGE_LOCK");
        appIconView.setImageDrawable(AppUtils.getAppIconByPackage(lockedPackage, this));
        appNameView.setText(AppUtils.getAppLabel(this, lockedPackage));
    }

    /**
     * Writes a debug log line, then starts the intent on the given context; a null intent is
     * skipped without error.
     */
    public static void safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null)
            return;
        context.startActivity(intent);
    }
}
