/*
 * Shows an app-lock screen: a pattern or fingerprint gate that, once passed, reveals a list of
 * launchable apps the user taps to lock or unlock. onCreate reads the lock preferences, binds the
 * views, optionally starts fingerprint authentication, then starts AppLoadTask, which queries
 * launcher activities on a background thread, sorts them into three groups and hands them back to
 * the main thread for the adapter. The gate (passView) and the list (homeView) swap visibility: a
 * matching pattern or fingerprint success leads to showHome, and each later onResume, except the
 * one right after opening settings, brings the gate back. Once the list shows, a dialog asks for
 * usage-access and overlay permissions whenever either is missing.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging.appslock;

import app.lockdb.LockedAppDatabase;

import ads.BaseAdActivity;

import ads2.AdmobManager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.bellafen.BatteryDatabase;
import app.junk.model.JunkItem;
import app.junk.model.PathList;
import app.lock.ui.AppLockExpandableAdapter;
import app.util.AppDialogs;
import app.util.AppUtils;
import app.util.FingerprintHelper;
import app.util.FontManager;

import com.airbnb.lottie.LottieAnimationView;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;
import mirilio.phonecleaner.batterydoctor.fastcharging.view.CircularLoadingView;
import mirilio.phonecleaner.batterydoctor.fastcharging.view.PatternsUnlockView;

public class ActivityAppsLockHome extends BaseAdActivity {
    public View btnBack, homeView;
    public LinearLayout passView;
    public View iconSetting;
    public View permissionNotice;
    /**
     * Set just before opening the settings screen so the next onResume skips re-locking; onResume
     * clears it again.
     */
    public boolean launchingSettings = false;

    private final String  logTag ="SC_ActivityAppsLockHome";
    private AppLoadTask appLoadTask;
    private CircularLoadingView progressBar;
    private TextView forgotPasswordText, lockedCountText;
    private FrameLayout patternButton;
    private PatternsUnlockView patternView, vibratePatternView;
    private RelativeLayout fingerprintLockView;
    private FrameLayout patternLockView;
    private ImageView fingerprintImage;
    private LottieAnimationView fingerprintAnimation;
    private Animation shakeAnimation;
    private FontManager textStyler;


    private AppLockExpandableAdapter adapter;
    /**
     * Holds three PathList groups in fixed order (0 locked, 1 messaging, 2 other), so adapter
     * group positions index straight into it in toggleAppLock.
     */
    private final ArrayList groups = new ArrayList();
    private LockedAppDatabase lockManager;


    /**
     * Read from the launching intent in onCreate; when true the activity opens on the gate instead
     * of the list, and it is the only case in which fingerprint unlock is set up.
     */
    private boolean showLockScreen = false;
    private BatteryDatabase lockPreferences;
    private FingerprintHelper fingerprintHelper;

    private final ArrayList recommendedApps = new ArrayList();
    private final ArrayList systemApps = new ArrayList();
    private final ArrayList userApps = new ArrayList();

    private AppDialogs permissionGuide;

    /**
     * False until the first onResume, so the resume that follows onCreate does not re-run
     * resumeLockScreen.
     */
    private boolean resumed = false;
    private boolean fingerprintAvailable = false;
    /**
     * Set once the fingerprint service reports error code 7 and never cleared, so for the rest of
     * this activity's life every gate falls back to the pattern.
     */
    private boolean fingerprintCancelled = false;

    /**
     * Whatever the result, the permission banner is recomputed from the current grant state when
     * the user returns.
     */
    private final ActivityResultLauncher<Intent> permissionRefreshLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                refreshPermissionNotice();
            });

    public final ActivityResultLauncher<Intent> overlayPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                // If overlay was granted, the banner is refreshed at once; otherwise the overlay
                // settings page for this package is opened, and its return refreshes the banner
                // through permissionRefreshLauncher.
                if (AppUtils.isOverlayPermissionGranted(this)) {
                    refreshPermissionNotice();
                } else {
                    permissionRefreshLauncher.launch(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName())));
                }
            });

    View.OnClickListener clickListener = v -> {
        int id = v.getId();
        if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.btn_grant_now) {
            showPermissionGuide();
        } else if (id == R.id.icon_setting) {
            // Marks this launch so that returning from settings does not show the gate again.
            launchingSettings = true;
            safedkStartActivity(this, new Intent(getApplicationContext(), ActivityAppsLockSetting.class));
        } else if (id == R.id.btn_pattern_view) {
            showPatternUnlock();
        } else if (id == R.id.tv_forgot_password) {
            // The reset flow is started in a new task, and the gate is switched to the pattern
            // view behind it.
            Intent i = new Intent(getApplicationContext(), ActivitySetPassword.class);
            i.putExtra("FLAG_RESET_PASSWORD", true);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            safedkStartActivity(this, i);
            showPatternUnlock();
        }
    };

    FingerprintHelper.AuthCallback fingerprintCallback = new FingerprintHelper.AuthCallback() {
        @Override
        public void onSucceeded() {
            fingerprintImage.setImageResource(R.drawable.ic_fingerprint_success);
            fingerprintImage.removeCallbacks(fingerprintErrorRunnable);
            fingerprintImage.postDelayed(showHomeRunnable, 300);
            fingerprintImage.setVisibility(View.VISIBLE);
            fingerprintAnimation.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onFailed() {
            // Only reacts when the fingerprint reader was found usable; removing the pending
            // runnable first restarts the 1000 ms timer, so rapid failures keep the error icon up
            // until one second after the last one.
            if (fingerprintAvailable) {
                fingerprintImage.setImageResource(R.drawable.ic_fingerprint_error);
                fingerprintImage.startAnimation(shakeAnimation);
                fingerprintImage.removeCallbacks(fingerprintErrorRunnable);
                fingerprintImage.postDelayed(fingerprintErrorRunnable, 1000);
                fingerprintImage.setVisibility(View.VISIBLE);
                fingerprintAnimation.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onError(int code, CharSequence msg) {
            // 7: locked out after too many failed attempts
            if (code == 7) {
                fingerprintCancelled = true;
                showPatternUnlock();
            }
        }

        @Override
        public void onHelp(CharSequence msg) {
        }
    };

    private final Runnable showHomeRunnable = new Runnable() {
        @Override
        public void run() {
            // After showing the list, the permission dialog opens only if the banner is not
            // already visible, so a user who has the banner is not also prompted by the dialog.
            showHome();
            if (permissionNotice.getVisibility() != View.VISIBLE)
                showPermissionGuide();
        }
    };

    private final Runnable fingerprintErrorRunnable = new Runnable() {
        @Override
        public void run() {
            // Restores the idle state after an error: the static icon is hidden and the looping
            // animation replays.
            fingerprintImage.setImageResource(R.drawable.ic_fingerprint_error);
            fingerprintImage.setVisibility(View.INVISIBLE);
            fingerprintAnimation.setVisibility(View.VISIBLE);
            fingerprintAnimation.playAnimation();
        }
    };


    private void applyTextStyles() {
        textStyler.applyProductSansBold(findViewById(R.id.tv_title));
        textStyler.applyProductSansBold(findViewById(R.id.tv_missing_permission));
        textStyler.applyProductSansBold(findViewById(R.id.tv_grant_now));
        textStyler.applyProductSansRegular(findViewById(R.id.tv_forgot_password));
        textStyler.applyProductSansRegular(findViewById(R.id.tv_app_locked_count));
    }

    /**
     * Colors the status and navigation bars with the app background and leaves immersive mode off;
     * both helpers come from the base activity.
     */
    private void initStatusBar() {
        AppUtils.applyStatusBarColor(getWindow(), ContextCompat.getColor(this, R.color.color_app_bg));
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.color_app_bg));
        setImmersiveMode(false);
        lockOrientationForScreenSize();
    }

    private void bindViews() {
        // setupRecyclerView runs here so the adapter exists before AppLoadTask can call
        // publishResult on it.
        progressBar = findViewById(R.id.progress_bar);
        setupRecyclerView();

        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_shake_x);
        lockedCountText = findViewById(R.id.tv_app_locked_count);
        patternLockView = findViewById(R.id.view_pattern_lock);
        fingerprintLockView = findViewById(R.id.view_fingerprint_lock);
        fingerprintImage = findViewById(R.id.img_fingerprint);
        fingerprintAnimation = findViewById(R.id.fingerprint_animation);
        patternButton = findViewById(R.id.btn_pattern_view);
        patternButton.setOnClickListener(clickListener);

        homeView = findViewById(R.id.view_app_lock_home);
        passView = findViewById(R.id.view_app_lock_pass);
        patternView = findViewById(R.id.lock_view);
        vibratePatternView = findViewById(R.id.lock_view_vibrate);
        forgotPasswordText = findViewById(R.id.tv_forgot_password);
        btnBack = findViewById(R.id.btn_back);
        iconSetting = findViewById(R.id.icon_setting);
        permissionNotice = findViewById(R.id.view_permission_notice);
        permissionNotice.setVisibility(View.GONE);
        findViewById(R.id.btn_grant_now).setOnClickListener(clickListener);

        btnBack.setOnClickListener(clickListener);
        iconSetting.setOnClickListener(clickListener);
        forgotPasswordText.setOnClickListener(clickListener);

        // Anti-peeping is applied to both pattern views, since either one may be the visible one.
        if (lockPreferences.getBoolean("KEY_APP_LOCK_ANTI_PEEPING")) {
            patternView.setAntiPeeping(true);
            vibratePatternView.setAntiPeeping(true);
        }

        patternView.setGestureCallback(new PatternsUnlockView.GestureCallback() {
            @Override
            public void onPatternChanged(int[] pattern) {

            }

            @Override
            public void onPatternComplete(int[] pattern) {
                // Both pattern views share this completion path: the drawn cell indices are joined
                // into one string and compared with the stored password in verifyPattern.
                verifyPattern(AppUtils.joinInts(pattern));
            }

            @Override
            public void onPatternCleared() {
                // Clearing a drawn pattern puts back the forgot-password link text and color,
                // replacing any wrong-pattern message.
                forgotPasswordText.setText(R.string.forgot_password);
                forgotPasswordText.setTextColor(ContextCompat.getColor(ActivityAppsLockHome.this.getApplicationContext(), R.color.color_patterns_forgot_pass));

            }
        });

        vibratePatternView.setGestureCallback(new PatternsUnlockView.GestureCallback() {
            @Override
            public void onPatternChanged(int[] pattern) {

            }

            @Override
            public void onPatternComplete(int[] pattern) {
                verifyPattern(AppUtils.joinInts(pattern));

            }

            @Override
            public void onPatternCleared() {
                forgotPasswordText.setText(R.string.forgot_password);
                forgotPasswordText.setTextColor(ContextCompat.getColor(ActivityAppsLockHome.this.getApplicationContext(), R.color.color_patterns_forgot_pass));

            }
        });
        // The vibrate preference decides which of the two pattern views is shown; the other is
        // hidden so only one receives input.
        if (lockPreferences.getBoolean("KEY_APP_LOCK_VIBRATE")) {
            vibratePatternView.setVisibility(View.VISIBLE);
            patternView.setVisibility(View.GONE);
        } else {
            patternView.setVisibility(View.VISIBLE);
            vibratePatternView.setVisibility(View.GONE);
        }
        // Runs last because it changes layout params of patternButton and fingerprintLockView,
        // which must be bound first.
        updateLayoutForOrientation();

    }

    private void setupRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.expandable_recycler_view);
        // The three groups are built from the list fields that loadApps later fills; the empty
        // strings are passed as the group names.
        groups.add(new PathList("", recommendedApps));
        groups.add(new PathList("", systemApps));
        groups.add(new PathList("", userApps));

        adapter = new AppLockExpandableAdapter(this, groups);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // All three groups start expanded.
        adapter.expandGroup(0);
        adapter.expandGroup(1);
        adapter.expandGroup(2);
        // A tap on an app row toggles its lock state by group and row position.
        adapter.setOnChildClickListener((groupPosition, childPosition) -> toggleAppLock(groupPosition, childPosition));
    }

    /**
     * Brings the gate back over the list, resets the prompt, and closes any open permission dialog
     * so it does not sit over the gate.
     */
    public void resumeLockScreen() {
        homeView.setVisibility(View.GONE);
        passView.setVisibility(View.VISIBLE);
        iconSetting.setVisibility(View.INVISIBLE);
        forgotPasswordText.setText(R.string.draw_unlock_pattern);
        forgotPasswordText.setTextColor(ContextCompat.getColor(ActivityAppsLockHome.this, R.color.color_text_item));
        if (permissionGuide != null) permissionGuide.dismissDialog();

        // The fingerprint view is shown only when the reader is usable, lockout has not happened
        // and the preference is on; otherwise the pattern view is shown.
        if (fingerprintAvailable && !fingerprintCancelled && lockPreferences.getBoolean("KEY_APP_LOCK_FINGERPRINT_UNLOCK")) {
            fingerprintLockView.setVisibility(View.VISIBLE);
            fingerprintImage.setVisibility(View.INVISIBLE);
            fingerprintAnimation.setVisibility(View.VISIBLE);
            fingerprintAnimation.playAnimation();

            patternLockView.setVisibility(View.GONE);
            forgotPasswordText.setText(R.string.new_fingerprint_unlock);
            forgotPasswordText.setTextColor(ContextCompat.getColor(ActivityAppsLockHome.this, R.color.color_text_item));
        } else {
            fingerprintLockView.setVisibility(View.GONE);
            patternLockView.setVisibility(View.VISIBLE);
        }
        // fingerprintHelper is only created in initFingerprint, so when the activity was opened
        // without the lock-screen flag this stays skipped and only the pattern gate works.
        if (fingerprintAvailable && fingerprintHelper != null && !fingerprintCancelled) {
            fingerprintHelper.startAuthentication();
        }
    }


    private void returnToHome() {
        // Stops any running fingerprint scan before the list is shown, so no further callbacks
        // fire behind it.
        if (fingerprintHelper != null) {
            fingerprintHelper.cancelAuthentication();
        }
        showHome();
        if (permissionNotice.getVisibility() != View.VISIBLE)
            showPermissionGuide();
    }

    private void showHome() {
        passView.setVisibility(View.GONE);
        homeView.setVisibility(View.VISIBLE);
        iconSetting.setVisibility(View.VISIBLE);
        // A native ad is requested every time the list becomes visible.
        showNativeAd();
    }

    /**
     * Switches the gate from fingerprint to pattern: it is reached from the pattern button, from
     * lockout error 7 and from the forgot-password link.
     */
    private void showPatternUnlock() {
        if (fingerprintAvailable  && fingerprintHelper != null) {
            fingerprintHelper.cancelAuthentication();
        }

        fingerprintLockView.setVisibility(View.GONE);
        Animation animFingerprintOUt = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
        // The fade-out is attached after the view is already GONE; its end listener only clears
        // the animation from the view.
        fingerprintLockView.setAnimation(animFingerprintOUt);
        animFingerprintOUt.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                fingerprintLockView.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        Animation fabShowAnim6 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.grow_from_bottom);
        patternLockView.setVisibility(View.VISIBLE);
        patternLockView.setAnimation(fabShowAnim6);
        fabShowAnim6.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The prompt text is reset when the grow animation starts, replacing the
                // fingerprint hint.
                forgotPasswordText.setText(R.string.draw_unlock_pattern);
                forgotPasswordText.setTextColor(ContextCompat.getColor(ActivityAppsLockHome.this.getApplicationContext(), R.color.color_text_item));
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                patternLockView.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }


    /**
     * The layout is recomputed on each configuration change, which implies the activity handles
     * orientation changes itself instead of being recreated.
     */
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLayoutForOrientation();
    }

    private void updateLayoutForOrientation() {
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // fingerprintLock is simply the landscape flag; every branch below uses it to choose the
        // landscape or portrait arrangement.
        boolean fingerprintLock = isLandscape;
        if (fingerprintLock) {
            passView.setOrientation(LinearLayout.HORIZONTAL);
        } else {
            passView.setOrientation(LinearLayout.VERTICAL);
        }
        // In landscape the fingerprint panel takes a fixed width beside the pattern with an end
        // margin; in portrait it spans the width with the same dimension as height and a bottom
        // margin.
        FrameLayout.LayoutParams fingerprintLockParams = ((FrameLayout.LayoutParams) fingerprintLockView.getLayoutParams());
        if (fingerprintLock) {
            fingerprintLockParams.width = getResources().getDimensionPixelSize(R.dimen.btn_pass_width);
            fingerprintLockParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            fingerprintLockParams.setMarginEnd(getResources().getDimensionPixelSize(R.dimen.view_fingerprint_margin_bottom));
            fingerprintLockParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.view_fingerprint_margin_bottom);
            fingerprintLockParams.bottomMargin = 0;
        } else {
            fingerprintLockParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
            fingerprintLockParams.height = getResources().getDimensionPixelSize(R.dimen.btn_pass_width);
            fingerprintLockParams.setMarginEnd(0);
            fingerprintLockParams.rightMargin = 0;
            fingerprintLockParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.view_fingerprint_margin_bottom);
        }
        fingerprintLockView.setLayoutParams(fingerprintLockParams);
        RelativeLayout.LayoutParams patternButtonParams = (RelativeLayout.LayoutParams) patternButton.getLayoutParams();

        // Rules from the other orientation are removed before new ones are added, since
        // RelativeLayout params keep earlier rules; landscape centers the button at the bottom,
        // portrait pins it to the right edge and centers it vertically.
        if (fingerprintLock) {
            patternButtonParams.removeRule(RelativeLayout.CENTER_VERTICAL);
            patternButtonParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
            patternButtonParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            patternButtonParams.setMarginEnd(0);
            patternButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            patternButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            patternButtonParams.rightMargin = 0;
            patternButtonParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.view_margin_16dp);
        } else {
            patternButtonParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            patternButtonParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            patternButtonParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            patternButtonParams.setMarginEnd(getResources().getDimensionPixelSize(R.dimen.view_margin_16dp));
            patternButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
            patternButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            patternButtonParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.view_margin_16dp);
            patternButtonParams.bottomMargin = 0;
        }
        patternButton.setLayoutParams(patternButtonParams);
    }


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apps_lock_home);
        // Any exception during setup is swallowed, leaving the screen partly initialised rather
        // than crashing.
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null)
                showLockScreen = extras.getBoolean("FLAG_SHOW_LOCK_SCREEN", false);

            // The preference store, font manager and lock database are created before bindViews
            // and initFingerprint, which both read the preferences.
            lockPreferences = new BatteryDatabase(this);
            textStyler = new FontManager(this);
            lockManager = new LockedAppDatabase(this);
            sendUpdateBroadcast();
            bindViews();
            // initFingerprint must follow bindViews because it toggles the gate views, and it
            // relies on showLockScreen having been read above.
            initFingerprint();
            initStatusBar();
            applyTextStyles();




            appLoadTask = new AppLoadTask();
            appLoadTask.start();


            // On the gate path the settings icon is GONE here, whereas resumeLockScreen uses
            // INVISIBLE for the same icon.
            if (showLockScreen) {
                passView.setVisibility(View.VISIBLE);
                homeView.setVisibility(View.GONE);
                iconSetting.setVisibility(View.GONE);
            } else {
                // Show home and permission dialog directly
                showHome();
                showPermissionGuide();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Sends an intent with only this action string; whichever receiver is registered for it
     * reacts.
     */
    private void sendUpdateBroadcast() {
        Intent i = new Intent();
        i.setAction("SC_UPDATE_APP_LOCK_TASK");
        sendBroadcast(i);
    }

    public void onResume() {
        super.onResume();
        // Example: first resume after onCreate skips the call and sets resumed; returning from
        // ActivityAppsLockSetting skips it because launchingSettings is true; any other return,
        // such as from a permission screen, shows the gate again.
        if (resumed && !launchingSettings) resumeLockScreen();
        resumed = true;
        launchingSettings = false;
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    public void onDestroy() {
        // Interrupts a still-running app load and stops its executor before the activity goes
        // away; publishResult also checks isDestroyed in case a result was already posted.
        if (appLoadTask != null) {
            appLoadTask.cancelTask();
            appLoadTask.shutdownExecutor();
        }
        appLoadTask = null;
        if (fingerprintHelper != null) {
            fingerprintHelper.cancelAuthentication();
        }
        super.onDestroy();
        // Requests a garbage collection after teardown; the runtime may ignore it.
        Runtime.getRuntime().gc();
    }

    /**
     * Flips the row's selected flag and persists the change through the lock database; the row
     * stays in its current group until the list is reloaded, and the locked count is recomputed
     * from all groups.
     */
    private void toggleAppLock(int groupPos, int childPos) {
        JunkItem item = (JunkItem) ((PathList) groups.get(groupPos)).getPaths().get(childPos);
        if (item.selected) {
            item.selected = false;
            lockManager.unlockApp(item);
        } else {
            item.selected = true;
            lockManager.lockApp(item);
        }
        adapter.notifyDataSetChanged();
        updateLockedCount();
    }

    private void verifyPattern(String input) {
        // A null or different stored value fails the equals check, so the wrong-pattern message
        // shows.
        if (input.equals(lockPreferences.getString("KEY_APP_LOCK_PASSWORD"))) {
            patternView.setDisplayState(true, false, true, 300);
            vibratePatternView.setDisplayState(true, false, true, 300);
            // On a match the list appears 100 ms later, after the pattern views have been put into
            // their success display state.
            new Handler().postDelayed(this::returnToHome, 100);
        } else {
            forgotPasswordText.setText(R.string.wrong_pattern);
            forgotPasswordText.setTextColor(ContextCompat.getColor(this, R.color.node_color_fail));
            patternView.setDisplayState(true, true, true, 300);
            vibratePatternView.setDisplayState(true, true, true, 300);
        }
    }

    public void showNativeAd() {
        AdmobManager.getInstance().loadNativeSlotOne(this, "ActivityAppsLockHome", findViewById(R.id.card_native_ad), 0);
    }



    /**
     * Runs on the AppLoadTask worker thread: lists every activity that answers MAIN with the
     * LAUNCHER category, and builds one row per result with its label, package name and icon.
     */
    private void loadApps() {
        PackageManager packageManager = this.getPackageManager();
        final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> packages = packageManager.queryIntentActivities(mainIntent, 0);
        final ArrayList<JunkItem> recommended = new ArrayList<>();
        final ArrayList<JunkItem> system = new ArrayList<>();
        final ArrayList<JunkItem> user = new ArrayList<>();

        for (ResolveInfo resInfo : packages) {
            JunkItem item = new JunkItem(AppUtils.getAppLabel(this, resInfo.activityInfo.packageName), resInfo.activityInfo.packageName, false);
            item.icon = AppUtils.getAppIcon(this, item.path);
            // The lock check comes first, so a locked messaging app goes to group 0, not group 1;
            // unlocked apps go to group 1 if they are messaging apps and to group 2 otherwise.
            if (lockManager.isLocked(item.getPath())) {
                item.setSelected(true);
                    recommended.add(item);
            }
            else {

                    if (AppUtils.isMessagingApp(item.getPath())) {
                        system.add(item);
                    }
                    else user.add(item);
            }
        }

        // The shared lists are only changed on the main thread; because this post is queued on the
        // main looper before publishResult, the rows are already added when publishResult sorts
        // them.
        new Handler(Looper.getMainLooper()).post(() -> {
            recommendedApps.addAll(recommended);
            systemApps.addAll(system);
            userApps.addAll(user);
        });
    }

    /**
     * Returns early when both permissions are already granted; otherwise a new dialog is built
     * with the current grant states and both launchers, and kept so resumeLockScreen can dismiss
     * it.
     */
    public void showPermissionGuide() {
        boolean usage = AppUtils.hasUsageStatsPermission(this);
        boolean overlay = AppUtils.isOverlayPermissionGranted(this);
        if (usage && overlay) return;

        permissionGuide = new AppDialogs(this, textStyler);
        permissionGuide.showLockPermissionRequest(usage, overlay, overlayPermissionLauncher, permissionRefreshLauncher);
    }

    /**
     * The banner is shown whenever either the usage-access or the overlay permission is missing.
     */
    public void refreshPermissionNotice() {
        boolean usage = AppUtils.hasUsageStatsPermission(this);
        boolean overlay = AppUtils.isOverlayPermissionGranted(this);
        if (usage && overlay) {
            permissionNotice.setVisibility(View.GONE);
        } else {
            permissionNotice.setVisibility(View.VISIBLE);
        }
    }

    public void initFingerprint() {
        // Fingerprint unlock is only prepared when the activity was opened as a gate with the
        // fingerprint preference on and a non-empty stored pattern; otherwise fingerprintHelper
        // stays null.
        if (!showLockScreen || !lockPreferences.getBoolean("KEY_APP_LOCK_FINGERPRINT_UNLOCK"))
            return;

        String password = lockPreferences.getString("KEY_APP_LOCK_PASSWORD");
        if (password == null || password.isEmpty()) {
            return;
        }

        try {
            // A failure while creating or querying the helper marks the reader unusable, so the
            // pattern gate is used instead.
            fingerprintHelper = new FingerprintHelper(this, fingerprintCallback);
            fingerprintAvailable = fingerprintHelper.isFingerprintAvailable();
        } catch (Exception e) {
            fingerprintAvailable = false;
        }

        if (fingerprintAvailable && !fingerprintCancelled && lockPreferences.getBoolean("KEY_APP_LOCK_FINGERPRINT_UNLOCK")) {
            fingerprintLockView.setVisibility(View.VISIBLE);
            patternLockView.setVisibility(View.GONE);
            forgotPasswordText.setText(R.string.new_fingerprint_unlock);
            forgotPasswordText.setTextColor(ContextCompat.getColor(this, R.color.color_text_item));
        } else {
            fingerprintLockView.setVisibility(View.GONE);
            patternLockView.setVisibility(View.VISIBLE);
            forgotPasswordText.setText(R.string.draw_unlock_pattern);
            forgotPasswordText.setTextColor(ContextCompat.getColor(this, R.color.color_text_item));
        }

        // Authentication starts right away so the user can scan without tapping anything first.
        if (fingerprintAvailable && fingerprintHelper != null && !fingerprintCancelled) {
            fingerprintHelper.startAuthentication();
        }
    }

    /**
     * Counts selected rows across all three groups; for example two locked rows in group 0 and one
     * in group 2 give 3, which is formatted into the apps_locked string with the default locale.
     */
    private void updateLockedCount() {
        int count = 0;
        for (Object group : groups) {
            for (Object item : ((PathList) group).getPaths()) {
                if (((JunkItem) item).selected) count++;
            }
        }
        lockedCountText.setText(String.format(Locale.getDefault(), getString(R.string.apps_locked), count));
    }

    /**
     * Logs a fixed message, returns without doing anything for a null intent, and otherwise starts
     * the activity from the given context.
     */
    public static void safedkStartActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    /**
     * Runs loadApps on a single background thread and then posts publishResult to the main thread;
     * start cancels any earlier run first so only the newest load is active.
     */
    public class AppLoadTask {
        private final ExecutorService executor = Executors.newSingleThreadExecutor();
        private final Handler handler = new Handler(Looper.getMainLooper());
        Future future = null;

        public void cancelTask() {
            // cancel(true) interrupts the worker thread if the load is still running; a finished
            // or never-started task is left alone.
            if (future != null && !future.isDone()) future.cancel(true);
        }

        public void shutdownExecutor() {
            executor.shutdown();
        }

        public void start() {
            cancelTask();
            future = executor.submit(this::loadInBackground);
        }

        /**
         * Exceptions from loadApps are swallowed, but publishResult is still posted, so the
         * spinner is hidden even if loading failed.
         */
        public void loadInBackground() {
            onPrepare();
            try {
                loadApps();
            } catch (Exception ignored) {
            }
            handler.post(this::publishResult);
        }

        protected void publishResult() {
            // Skips touching views once the activity is finishing or destroyed.
            if (isFinishing() || isDestroyed()) return;
            try {
                // Each group is sorted by JunkItem's own comparison order before the adapter is
                // refreshed and the spinner hidden.
                Collections.sort(recommendedApps);
                Collections.sort(systemApps);
                Collections.sort(userApps);
                updateLockedCount();
                adapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
            } catch (Exception ignored) {
            }
        }

        /**
         * Runs on the worker thread before loadApps and does nothing here.
         */
        protected void onPrepare() {
        }
    }
}
