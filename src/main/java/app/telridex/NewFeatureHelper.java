/*
 * Drives a full-screen onboarding overlay inside a CleanMaxActivity host. It has a permission page
 * that requests five grants in a fixed order, two feature-guide pages whose enable or skip choices
 * are stored in BatteryDatabase, and a closing introduce page beside a native ad card. The
 * constructor binds and hides the views, registers every activity-result launcher and applies
 * fonts, so it must run before the host reaches STARTED, after which AndroidX rejects launcher
 * registration. Each launcher callback rechecks live permission state and launches the next
 * missing grant. The flags smartChargingDone, chargingHistoryDone, allGranted and fromCleanMax are
 * shared by the click handler, the animation listeners and handleCleanMaxState, which picks the
 * first page to show.
 */
package app.telridex;

import android.Manifest;
import android.animation.Animator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;

import ads2.AdmobManager;
import app.bellafen.BatteryDatabase;
import app.util.AppUtils;
import app.util.FontManager;

import mirilio.phonecleaner.batterydoctor.fastcharging.CleanMaxActivity;
import mirilio.phonecleaner.batterydoctor.fastcharging.R;

public class NewFeatureHelper {
    /**
     * Opens the usage-access settings screen, the first step of the permission chain. Its result
     * goes to onSettingsResult, which continues from storage. This field is public, while the
     * other five launchers are private.
     */
    public ActivityResultLauncher usageAccessLauncher;
    /**
     * Uses the RequestPermission contract for WRITE_EXTERNAL_STORAGE below API 30. Its result goes
     * to onStoragePermissionResult, which continues from overlay.
     */
    private ActivityResultLauncher storagePermissionLauncher;
    /**
     * Opens the all-files-access settings screen on API 30 and above. Its result goes to
     * onAllFilesAccessResult, which also continues from overlay.
     */
    private ActivityResultLauncher allFilesAccessLauncher;
    /**
     * Opens the overlay settings screen. Its result callback does nothing, so the chain resumes
     * through pendingCheck in onResume.
     */
    private ActivityResultLauncher overlayLauncher;
    /**
     * Opens the notification-policy access screen. Its result goes to onNotificationPolicyResult,
     * which moves on to POST_NOTIFICATIONS or to the granted animation.
     */
    private ActivityResultLauncher notificationPolicyLauncher;
    /**
     * Requests POST_NOTIFICATIONS. Its result goes to onNotificationPermissionResult, the last
     * step of the chain.
     */
    private ActivityResultLauncher notificationPermissionLauncher;

    /**
     * Set 500 ms after the overlay screen is launched. onResume consumes it once, resets it, and
     * continues the chain at notification policy.
     */
    boolean pendingCheck = false;
    /**
     * Set by handleCleanMaxState and read directly by GrantHideListener. When true, the skip and
     * granted-completion paths call toggleCleanMaxState instead of showing guide pages, and
     * dismiss ends in startAppCacheScan instead of onPageReady.
     */
    boolean fromCleanMax = false;

    /**
     * Holds the time of the last accepted click in onFeatureClick. Clicks arriving less than 500
     * ms after it are dropped.
     */
    private long lastClickTime = 0;
    private AppCompatActivity activity;

    private BatteryDatabase settings;

    private View newFeatureView;
    private View grantPermissionView;
    private View guideFeature1View;
    private View guideFeature1InfoView;
    private View guideFeature2View;
    private View guideFeature2InfoView;
    private View introduceView;

    private ImageView counterImage1;
    private ImageView counterImage2;
    private ImageView counterImage3;
    private ImageView counterImage4;

    /**
     * Guards dismiss's animation-end callback so its body runs only once per dismiss call.
     */
    private boolean dismissed;
    /**
     * Cached AND of all five grants, written by refreshPermissionState and checkAllGranted.
     * handleCleanMaxState reads it to choose between the grant page and the guide pages.
     */
    private boolean allGranted;
    /**
     * True when either KEY_SETTING_SMART_CHARGING_ENABLE or KEY_STATE_SKIP_NEW_FEATURE_1 is stored
     * true. It is recomputed from settings at each decision point rather than kept in step by
     * hand.
     */
    private boolean smartChargingDone;
    /**
     * True when either KEY_SETTING_CHARGING_HISTORY_ENABLE or KEY_STATE_SKIP_NEW_FEATURE_2 is
     * stored true, so enabling and skipping both count as done.
     */
    private boolean chargingHistoryDone;

    private FrameLayout mainLayout;
    private FrameLayout nativeAdView;
    private LottieAnimationView grantedAnimation;
    private final String tag = "AZ_NewFeature";
    /**
     * Holds the time of the last accepted showNativeAd call. Calls within 1000 ms of it return
     * without loading.
     */
    private long lastShowTime;

    /**
     * bindViews must run before registerLaunchers' callbacks can touch views. applyTextStyles
     * looks views up again by id, so it only needs the activity's layout to be set.
     */
    public NewFeatureHelper(AppCompatActivity activity, BatteryDatabase settings, FontManager fm) {
        this.activity = activity;
        this.settings = settings;
        bindViews();
        registerLaunchers();
        applyTextStyles(fm);
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * bindViews attaches it to the eight buttons.
     */
    View.OnClickListener clickListener = v -> onFeatureClick(v);

    /**
     * These static accessors give the sibling listener classes access to private views and flags.
     * Each call returns the field's current value, so a listener sees the flags as they stand when
     * its animation ends.
     */
    static View getGrantPermissionView(NewFeatureHelper helper) {
        return helper.grantPermissionView;
    }

    static View getGuideFeature1View(NewFeatureHelper helper) {
        return helper.guideFeature1View;
    }

    static View getGuideFeature1InfoView(NewFeatureHelper helper) {
        return helper.guideFeature1InfoView;
    }

    static View getGuideFeature2View(NewFeatureHelper helper) {
        return helper.guideFeature2View;
    }

    static View getGuideFeature2InfoView(NewFeatureHelper helper) {
        return helper.guideFeature2InfoView;
    }

    static boolean getSmartChargingDone(NewFeatureHelper helper) {
        return helper.smartChargingDone;
    }

    static boolean getChargingHistoryDone(NewFeatureHelper helper) {
        return helper.chargingHistoryDone;
    }

    /**
     * Grants are requested in a fixed order: usage access, storage, overlay, notification policy,
     * then POST_NOTIFICATIONS. Only the first missing grant is launched, and its result callback
     * continues the chain from the next step. When nothing is missing, it goes straight to the
     * granted animation.
     */
    private void requestNextPermission() {
        boolean usageGranted = AppUtils.hasUsageStatsPermission(activity);
        boolean storageGranted = AppUtils.hasStoragePermission(activity);
        boolean overlayGranted = AppUtils.canDrawOverlays(activity);
        boolean notificationPolicyGranted = AppUtils.hasNotificationPolicyAccess(activity);
        boolean notiGranted = AppUtils.hasNotificationPermission(activity);

        if (!usageGranted) {
            // FLAG_ACTIVITY_NO_HISTORY keeps the settings screen out of the back stack, so it is
            // finished once the user leaves it.
            usageAccessLauncher.launch(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
                    .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY));
        } else if (!storageGranted) {
            // On API 30 and above, storage means the all-files-access settings screen. Older
            // levels get a runtime request for WRITE_EXTERNAL_STORAGE instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                try {
                    // First tries the per-app screen, addressed with a package URI. If launching
                    // it throws, the catch block opens the general all-files-access list instead,
                    // with no data URI.
                    Intent allFiles = new Intent(
                            Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                    allFiles.addCategory("android.intent.category.DEFAULT");
                    // Builds a package URI from the app's package name; a package named a.b gives
                    // package:a.b.
                    allFiles.setData(Uri.parse(String.format("package:%s",
                            activity.getApplicationContext().getPackageName())));
                    allFilesAccessLauncher.launch(allFiles);
                } catch (Exception e) {
                    Intent allFiles = new Intent();
                    allFiles.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                    allFilesAccessLauncher.launch(allFiles);
                }
            } else {
                storagePermissionLauncher
                        .launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        } else if (!overlayGranted) {
            Intent overlayIntent = new Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName()));
            overlayIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            overlayLauncher.launch(overlayIntent);

            // The overlay result callback is empty. Instead, pendingCheck is set 500 ms after
            // launch so that the onResume on return continues with notification policy.
            new Handler().postDelayed(() -> {
                setPendingAfterOverlayRequest();
            }, 500);
        } else if (!notificationPolicyGranted) {
            Intent notificationSettingsIntent = new Intent(
                    Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
            notificationPolicyLauncher.launch(notificationSettingsIntent);
        } else if (!notiGranted) {
            // This launches nothing below API 33 or when POST_NOTIFICATIONS is already granted.
            requestNotificationPermission();
        } else {

            playGrantedAnimation();
        }
    }

    /**
     * Rechecks all five grants and does nothing unless every one is present. It then hides the
     * grant button and description, shows the Lottie view and plays it. When playback ends, it
     * decides which page comes next.
     */
    private void playGrantedAnimation() {
        boolean usageGranted = AppUtils.hasUsageStatsPermission(activity);
        boolean storageGranted = AppUtils.hasStoragePermission(activity);
        boolean overlayGranted = AppUtils.canDrawOverlays(activity);
        boolean notificationPolicyGranted = AppUtils.hasNotificationPolicyAccess(activity);
        boolean notiGranted = AppUtils.hasNotificationPermission(activity);

        if (overlayGranted && notificationPolicyGranted && notiGranted && usageGranted && storageGranted) {
            activity.findViewById(R.id.view_btn_grant).setVisibility(View.GONE);
            activity.findViewById(R.id.view_per_des).setVisibility(View.GONE);
            grantedAnimation.setVisibility(View.VISIBLE);
            grantedAnimation.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Rereads both done flags from settings at animation end, so the branch below
                    // uses the stored choices.
                    smartChargingDone = settings.getBoolean("KEY_SETTING_SMART_CHARGING_ENABLE")
                            || settings.getBoolean("KEY_STATE_SKIP_NEW_FEATURE_1");
                    chargingHistoryDone = settings.getBoolean("KEY_SETTING_CHARGING_HISTORY_ENABLE")
                            || settings.getBoolean("KEY_STATE_SKIP_NEW_FEATURE_2");

                    // The slide-out's end callback shows the native ad only when fromCleanMax is
                    // false and at least one guide is still pending.
                    Animation anim = AnimationUtils.loadAnimation(activity, R.anim.anim_slide_out_left);
                    anim.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            grantPermissionView.clearAnimation();

                            if (fromCleanMax)
                                return;

                            if (smartChargingDone && chargingHistoryDone) {
                                return;
                            }
                            showNativeAd();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });

                    grantPermissionView.setVisibility(View.GONE);
                    grantPermissionView.startAnimation(anim);

                    // The decision order is fixed. If fromCleanMax is set, control passes to the
                    // host and nothing else is shown. Otherwise, while a guide is pending, the ad
                    // card is hidden and guide 2 is shown if smart charging is done, else guide 1.
                    // For example, smartChargingDone true, chargingHistoryDone false and
                    // fromCleanMax false lead to guide 2. When both are done, the introduce page
                    // follows.
                    if (!smartChargingDone || !chargingHistoryDone || fromCleanMax) {
                        if (fromCleanMax) {
                            toggleCleanMaxState();
                            return;
                        }

                        nativeAdView.setVisibility(View.GONE);
                        if (smartChargingDone) {
                            guideFeature2View.setVisibility(View.VISIBLE);
                            guideFeature2InfoView.setVisibility(View.VISIBLE);

                            Animation slideIn = AnimationUtils.loadAnimation(activity, R.anim.slide_in_left);

                            guideFeature2InfoView.startAnimation(slideIn);
                        } else {
                            guideFeature1View.setVisibility(View.VISIBLE);
                            guideFeature1InfoView.setVisibility(View.VISIBLE);

                            Animation slideIn = AnimationUtils.loadAnimation(activity, R.anim.slide_in_left);

                            guideFeature1InfoView.startAnimation(slideIn);
                        }
                    } else {
                        if (fromCleanMax) {
                            toggleCleanMaxState();
                        } else {
                            showIntroduce();
                        }
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            grantedAnimation.playAnimation();
        }
    }

    /**
     * Binds each launcher to its callback, and the callbacks chain the requests together. The
     * registrations must happen during construction, before the host starts.
     */
    private void registerLaunchers() {
        usageAccessLauncher = activity.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), result -> onSettingsResult(result));

        storagePermissionLauncher = activity.registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                granted -> onStoragePermissionResult(granted));

        allFilesAccessLauncher = activity.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> onAllFilesAccessResult(result));

        overlayLauncher = activity.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> onOverlayResult(result));

        notificationPolicyLauncher = activity.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> onNotificationPolicyResult(result));

        notificationPermissionLauncher = activity.registerForActivityResult(
                new ActivityResultContracts.RequestPermission(), granted -> onNotificationPermissionResult(granted));
    }

    /**
     * Looks up the overlay's views, hides them, and routes all eight buttons to the single
     * clickListener, which branches on view id. The page containers start GONE, while the two info
     * panels start INVISIBLE and are made VISIBLE just before their slide-in. adjustLayout runs
     * last because it needs nativeAdView and mainLayout already bound.
     */
    private void bindViews() {
        newFeatureView = activity.findViewById(R.id.view_new_feature);
        grantPermissionView = activity.findViewById(R.id.view_grant_permission);
        guideFeature1View = activity.findViewById(R.id.view_guide_new_feature_1);
        guideFeature1InfoView = activity.findViewById(R.id.view_guide_new_feature_1_info);
        guideFeature2View = activity.findViewById(R.id.view_guide_new_feature_2);
        guideFeature2InfoView = activity.findViewById(R.id.view_guide_new_feature_2_info);
        introduceView = activity.findViewById(R.id.view_introduce);

        newFeatureView.setVisibility(View.GONE);
        grantPermissionView.setVisibility(View.GONE);
        guideFeature1View.setVisibility(View.GONE);
        guideFeature1InfoView.setVisibility(View.INVISIBLE);
        guideFeature2View.setVisibility(View.GONE);
        guideFeature2InfoView.setVisibility(View.INVISIBLE);
        introduceView.setVisibility(View.GONE);

        counterImage1 = activity.findViewById(R.id.img_counter_1);
        counterImage2 = activity.findViewById(R.id.img_counter_2);
        counterImage3 = activity.findViewById(R.id.img_counter_3);
        counterImage4 = activity.findViewById(R.id.img_counter_4);
        grantedAnimation = activity.findViewById(R.id.lottie_granted);

        FrameLayout skipBtn = activity.findViewById(R.id.btn_skip);
        FrameLayout grantNowBtn = activity.findViewById(R.id.btn_grant_now);
        skipBtn.setOnClickListener(clickListener);
        grantNowBtn.setOnClickListener(clickListener);

        FrameLayout enableFeature1Btn = activity.findViewById(R.id.btn_guide_enable_feature_1);
        FrameLayout enableFeature2Btn = activity.findViewById(R.id.btn_guide_enable_feature_2);
        FrameLayout remindFeature1Btn = activity.findViewById(R.id.btn_guide_late_feature_1);
        FrameLayout remindFeature2Btn = activity.findViewById(R.id.btn_guide_late_feature_2);
        FrameLayout skipFeature1Btn = activity.findViewById(R.id.btn_close_guide_new_feature_1);
        FrameLayout skipFeature2Btn = activity.findViewById(R.id.btn_close_guide_new_feature_2);
        enableFeature1Btn.setOnClickListener(clickListener);
        enableFeature2Btn.setOnClickListener(clickListener);
        remindFeature1Btn.setOnClickListener(clickListener);
        remindFeature2Btn.setOnClickListener(clickListener);
        skipFeature1Btn.setOnClickListener(clickListener);
        skipFeature2Btn.setOnClickListener(clickListener);

        nativeAdView = activity.findViewById(R.id.card_native_ad_2);
        mainLayout = activity.findViewById(R.id.view_new_feature_main);

        adjustLayout();
    }

    /**
     * Called from requestNextPermission's delayed callback. The other three setPendingAfter
     * methods do the same for the other callers.
     */
    private void setPendingAfterOverlayRequest() {
        pendingCheck = true;
    }

    /**
     * Ignores the result's contents and rechecks live state. It starts at storage and does not
     * recheck usage access, so the chain moves on even if usage access is still missing.
     */
    private void onSettingsResult(ActivityResult result) {
        boolean storageGranted = AppUtils.hasStoragePermission(activity);
        boolean overlayGranted = AppUtils.canDrawOverlays(activity);
        boolean notificationPolicyGranted = AppUtils.hasNotificationPolicyAccess(activity);
        boolean notiGranted = AppUtils.hasNotificationPermission(activity);

        if (!storageGranted) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                try {
                    Intent allFiles = new Intent(
                            Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                    allFiles.addCategory("android.intent.category.DEFAULT");
                    allFiles.setData(Uri.parse(String.format("package:%s",
                            activity.getPackageName())));
                    allFilesAccessLauncher.launch(allFiles);
                } catch (Exception e) {
                    Intent allFiles = new Intent();
                    allFiles.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                    allFilesAccessLauncher.launch(allFiles);
                }
            } else {
                storagePermissionLauncher
                        .launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        } else if (!overlayGranted) {
            Intent overlayIntent = new Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName()));
            overlayIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            overlayLauncher.launch(overlayIntent);

            new Handler().postDelayed(() -> {
                setPendingAfterOverlayResult();
            }, 500);
        } else if (!notificationPolicyGranted) {
            Intent notificationSettingsIntent = new Intent(
                    Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
            notificationPolicyLauncher.launch(notificationSettingsIntent);
        } else if (!notiGranted) {
            requestNotificationPermission();
        } else {
            playGrantedAnimation();
        }
    }

    private void setPendingAfterOverlayResult() {
        pendingCheck = true;
    }

    /**
     * Ignores the granted value and continues from overlay, whether or not storage was granted.
     */
    private void onStoragePermissionResult(Boolean granted) {
        boolean overlayGranted = AppUtils.canDrawOverlays(activity);
        boolean notificationPolicyGranted = AppUtils.hasNotificationPolicyAccess(activity);
        boolean notiGranted = AppUtils.hasNotificationPermission(activity);

        if (!overlayGranted) {
            Intent overlayIntent = new Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName()));
            overlayIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            overlayLauncher.launch(overlayIntent);

            new Handler().postDelayed(() -> {
                setPendingAfterPermissionResult();
            }, 500);
        } else if (!notificationPolicyGranted) {
            Intent notificationSettingsIntent = new Intent(
                    Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
            notificationPolicyLauncher.launch(notificationSettingsIntent);
        } else if (!notiGranted) {
            requestNotificationPermission();
        } else {
            playGrantedAnimation();
        }
    }

    private void setPendingAfterPermissionResult() {
        pendingCheck = true;
    }

    /**
     * Ignores the result and continues from overlay, the step after storage, whether or not
     * all-files access was granted.
     */
    private void onAllFilesAccessResult(ActivityResult result) {
        boolean overlayGranted = AppUtils.canDrawOverlays(activity);
        boolean notificationPolicyGranted = AppUtils.hasNotificationPolicyAccess(activity);
        boolean notiGranted = AppUtils.hasNotificationPermission(activity);

        if (!overlayGranted) {
            Intent overlayIntent = new Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName()));
            overlayIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            overlayLauncher.launch(overlayIntent);

            new Handler().postDelayed(() -> {
                setPendingAfterActivityResult();
            }, 500);
        } else if (!notificationPolicyGranted) {
            Intent notificationSettingsIntent = new Intent(
                    Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
            notificationPolicyLauncher.launch(notificationSettingsIntent);
        } else if (!notiGranted) {
            requestNotificationPermission();
        } else {
            playGrantedAnimation();
        }
    }

    private void setPendingAfterActivityResult() {
        pendingCheck = true;
    }

    private void onOverlayResult(ActivityResult result) {
        // The flow continues in onResume once pendingCheck is set
    }

    /**
     * Does not recheck notification-policy access. It moves straight to POST_NOTIFICATIONS, or to
     * the granted animation when that permission is already held.
     */
    private void onNotificationPolicyResult(ActivityResult result) {
        if (!AppUtils.hasNotificationPermission(activity)) {
            requestNotificationPermission();
        } else {
            playGrantedAnimation();
        }
    }

    /**
     * When the permission is granted, it sends a broadcast with the toolbar-update action. It then
     * always calls playGrantedAnimation, which does nothing unless all five grants are present.
     */
    private void onNotificationPermissionResult(Boolean granted) {
        if (granted) {
            Intent intent = new Intent();
            intent.setAction("SUPER_CLEANER_TOOLBAR_NOTIFICATION_UPDATE");
            activity.sendBroadcast(intent);
        }

        playGrantedAnimation();
    }

    /**
     * The single handler for all eight buttons. Each branch updates the stored choices, slides the
     * current page out and slides the next one in.
     */
    private void onFeatureClick(View v) {
            // Ignore clicks within 500 ms of the previous one
            if (System.currentTimeMillis() - lastClickTime < 500) {
                return;
            }
    
            lastClickTime = System.currentTimeMillis();
        
        // Skip uses the same next-page decision as the end of the granted animation. Here the
        // slide-out listener is GrantHideListener, which shows the ad while a guide is pending and
        // fromCleanMax is false.
        if (v.getId() == R.id.btn_skip) {
            smartChargingDone = settings.getBoolean("KEY_SETTING_SMART_CHARGING_ENABLE")
                    || settings.getBoolean("KEY_STATE_SKIP_NEW_FEATURE_1");
            chargingHistoryDone = settings.getBoolean("KEY_SETTING_CHARGING_HISTORY_ENABLE")
                    || settings.getBoolean("KEY_STATE_SKIP_NEW_FEATURE_2");
            Animation anim = AnimationUtils.loadAnimation(activity, R.anim.anim_slide_out_left);
            anim.setAnimationListener(new GrantHideListener(this));
            grantPermissionView.setVisibility(View.GONE);
            grantPermissionView.startAnimation(anim);
            if (!smartChargingDone || !chargingHistoryDone || fromCleanMax) {
                if (fromCleanMax) {
                    toggleCleanMaxState();
                    return;
                }
                nativeAdView.setVisibility(View.GONE);
                if (smartChargingDone) {
                    guideFeature2View.setVisibility(View.VISIBLE);
                    guideFeature2InfoView.setVisibility(View.VISIBLE);
                    Animation slideIn = AnimationUtils.loadAnimation(activity, R.anim.slide_in_left);
                    guideFeature2InfoView.startAnimation(slideIn);
                } else {
                    guideFeature1View.setVisibility(View.VISIBLE);
                    guideFeature1InfoView.setVisibility(View.VISIBLE);
                    Animation slideIn = AnimationUtils.loadAnimation(activity, R.anim.slide_in_left);

                    guideFeature1InfoView.startAnimation(slideIn);
                }
            } else {
                if (fromCleanMax) {
                    toggleCleanMaxState();
                } else {
                    showIntroduce();
                }
            }
        } else if (v.getId() == R.id.btn_grant_now) {
            requestNextPermission();
        } else if (v.getId() == R.id.btn_guide_enable_feature_1) {
            // Stores both the enable and the skip key as true, so smartChargingDone will read true
            // on any later recompute. chargingHistoryDone is then reread to choose between guide 2
            // and the introduce page.
            settings.saveBoolean("KEY_SETTING_SMART_CHARGING_ENABLE", true);
            settings.saveBoolean("KEY_STATE_SKIP_NEW_FEATURE_1", true);
            chargingHistoryDone = settings.getBoolean("KEY_SETTING_CHARGING_HISTORY_ENABLE")
                    || settings.getBoolean("KEY_STATE_SKIP_NEW_FEATURE_2");
            Animation anim = AnimationUtils.loadAnimation(activity, R.anim.anim_slide_out_left);
            anim.setAnimationListener(new GuideFeature1HideListener(this));
            guideFeature1InfoView.setVisibility(View.GONE);
            guideFeature1InfoView.startAnimation(anim);
            if (!chargingHistoryDone) {
                Animation slideIn = AnimationUtils.loadAnimation(activity, R.anim.slide_in_left);

                // Both follow-up pages are started at once: guide 1 slides out while guide 2
                // slides in.
                slideIn.setAnimationListener(new GuideFeature2ShowListener(this));
                guideFeature2View.setVisibility(View.VISIBLE);
                guideFeature2InfoView.setVisibility(View.VISIBLE);

                guideFeature2InfoView.startAnimation(slideIn);
            } else {
                showIntroduce();
            }
        } else if (v.getId() == R.id.btn_guide_enable_feature_2) {
            // Guide 2 is the last guide, so enabling it always leads to the introduce page once
            // both keys are stored.
            settings.saveBoolean("KEY_SETTING_CHARGING_HISTORY_ENABLE", true);
            settings.saveBoolean("KEY_STATE_SKIP_NEW_FEATURE_2", true);
            Animation anim = AnimationUtils.loadAnimation(activity, R.anim.anim_slide_out_left);
            anim.setAnimationListener(new GuideFeature2HideListener(this));
            guideFeature2InfoView.setVisibility(View.GONE);
            guideFeature2InfoView.startAnimation(anim);
            showIntroduce();
        } else if (v.getId() == R.id.btn_guide_late_feature_1) {
            // Stores only the skip key and leaves the enable key unchanged. Feature 1 still counts
            // as done, because done means enable or skip.
            settings.saveBoolean("KEY_STATE_SKIP_NEW_FEATURE_1", true);
            chargingHistoryDone = settings.getBoolean("KEY_SETTING_CHARGING_HISTORY_ENABLE")
                    || settings.getBoolean("KEY_STATE_SKIP_NEW_FEATURE_2");
            Animation anim = AnimationUtils.loadAnimation(activity, R.anim.anim_slide_out_left);
            anim.setAnimationListener(new GuideFeature1HideListener(this));
            guideFeature1InfoView.setVisibility(View.GONE);
            guideFeature1InfoView.startAnimation(anim);
            if (!chargingHistoryDone) {
                Animation slideIn = AnimationUtils.loadAnimation(activity, R.anim.slide_in_left);

                slideIn.setAnimationListener(new GuideFeature2ShowListener(this));
                guideFeature2View.setVisibility(View.VISIBLE);
                guideFeature2InfoView.setVisibility(View.VISIBLE);

                guideFeature2InfoView.startAnimation(slideIn);
            } else {
                showIntroduce();
            }
        } else if (v.getId() == R.id.btn_guide_late_feature_2) {
            // Stores only the skip key for feature 2, which is enough for chargingHistoryDone to
            // read true on later recomputes.
            settings.saveBoolean("KEY_STATE_SKIP_NEW_FEATURE_2", true);
            Animation anim = AnimationUtils.loadAnimation(activity, R.anim.anim_slide_out_left);
            anim.setAnimationListener(new GuideFeature2HideListener(this));
            guideFeature2InfoView.setVisibility(View.GONE);
            guideFeature2InfoView.startAnimation(anim);
            showIntroduce();
        } else if (v.getId() == R.id.btn_close_guide_new_feature_1) {
            // Closing writes no key, so feature 1 keeps whatever stored state it had. If that
            // state was pending, refreshPermissionState will still report it as pending next time.
            chargingHistoryDone = settings.getBoolean("KEY_SETTING_CHARGING_HISTORY_ENABLE")
                    || settings.getBoolean("KEY_STATE_SKIP_NEW_FEATURE_2");
            Animation anim = AnimationUtils.loadAnimation(activity, R.anim.anim_slide_out_left);
            anim.setAnimationListener(new GuideFeature1HideListener(this));
            guideFeature1InfoView.setVisibility(View.GONE);
            guideFeature1InfoView.startAnimation(anim);
            if (!chargingHistoryDone) {

                Animation slideIn = AnimationUtils.loadAnimation(activity, R.anim.slide_in_left);

                slideIn.setAnimationListener(new GuideFeature2ShowListener(this));
                guideFeature2View.setVisibility(View.VISIBLE);
                guideFeature2InfoView.setVisibility(View.VISIBLE);

                guideFeature2InfoView.startAnimation(slideIn);
            } else {
                showIntroduce();
            }
        } else if (v.getId() == R.id.btn_close_guide_new_feature_2) {
            // Closing guide 2 writes no key either. The introduce page is shown even though
            // feature 2 may remain pending in settings.
            Animation anim = AnimationUtils.loadAnimation(activity, R.anim.anim_slide_out_left);
            anim.setAnimationListener(new GuideFeature2HideListener(this));
            guideFeature2InfoView.setVisibility(View.GONE);
            guideFeature2InfoView.startAnimation(anim);
            showIntroduce();
        }
    }

    /**
     * Casts the host to CleanMaxActivity and passes the inverse of fromCleanMax. On the
     * fromCleanMax paths that value is false. It is also the ad callback passed in showNativeAd,
     * where fromCleanMax may be either value.
     */
    private void toggleCleanMaxState() {
        ((CleanMaxActivity) activity).setAdsEnabled(!fromCleanMax);
    }

    /**
     * Makes the ad card visible again, since the guide pages hide it, then slides the introduce
     * page in and clears its animation when the slide ends.
     */
    private void showIntroduce() {
        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.slide_in_left);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                introduceView.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        if (nativeAdView.getVisibility() != View.VISIBLE) {
            nativeAdView.setVisibility(View.VISIBLE);
        }
        introduceView.setVisibility(View.VISIBLE);
        introduceView.startAnimation(anim);
    }

    /**
     * Sets every overlay label from string resources. Each call resolves the strings against the
     * activity's current resources.
     */
    public void bindTexts() {
        ((TextView) activity.findViewById(R.id.tv_title_grant_permission)).setText(R.string.permission_grant);

        ((TextView) activity.findViewById(R.id.tv_permission_1)).setText(R.string.permission_usage_data_access);
        ((TextView) activity.findViewById(R.id.tv_permission_des_1))
                .setText(R.string.permission_usage_data_access_for_app_usage);

        ((TextView) activity.findViewById(R.id.tv_permission_2)).setText(R.string.storage);
        ((TextView) activity.findViewById(R.id.tv_permission_des_2))
                .setText(R.string.permission_storage_find_media_file);

        ((TextView) activity.findViewById(R.id.tv_permission_3)).setText(R.string.permission_manage_overlay);
        ((TextView) activity.findViewById(R.id.tv_permission_des_3)).setText(R.string.permission_manage_overlay_des);

        ((TextView) activity.findViewById(R.id.tv_permission_4))
                .setText(R.string.permission_notification_policy_access_setting);
        ((TextView) activity.findViewById(R.id.tv_permission_des_4))
                .setText(R.string.permission_notification_policy_access_setting_des);

        ((TextView) activity.findViewById(R.id.tv_skip)).setText(R.string.dialog_btn_skip);
        ((TextView) activity.findViewById(R.id.tv_grant_now)).setText(R.string.grant_now);

        ((TextView) activity.findViewById(R.id.tv_title_guide_new_feature_1)).setText(R.string.monitor_charging_process);
        ((TextView) activity.findViewById(R.id.tv_guide_new_feature_tip_1)).setText(R.string.smart_charging_tip_1);
        ((TextView) activity.findViewById(R.id.tv_guide_new_warning_1)).setText(R.string.smart_charging_tip_2);
        ((TextView) activity.findViewById(R.id.tv_enable_1)).setText(R.string.enable);
        ((TextView) activity.findViewById(R.id.tv_late_1)).setText(R.string.remind_me_later);
        ((TextView) activity.findViewById(R.id.tv_skip_1)).setText(R.string.dialog_btn_skip);

        ((TextView) activity.findViewById(R.id.tv_title_guide_new_feature_2)).setText(R.string.show_charging_history);
        ((TextView) activity.findViewById(R.id.tv_guide_new_feature_tip_2)).setText(R.string.charging_history_tip_1);
        ((TextView) activity.findViewById(R.id.tv_guide_new_warning_2)).setText(R.string.charging_history_tip_2);
        ((TextView) activity.findViewById(R.id.tv_enable_2)).setText(R.string.enable);
        ((TextView) activity.findViewById(R.id.tv_late_2)).setText(R.string.remind_me_later);
        ((TextView) activity.findViewById(R.id.tv_skip_2)).setText(R.string.dialog_btn_skip);

        ((TextView) activity.findViewById(R.id.tv_welcome)).setText(R.string.welcome);
        ((TextView) activity.findViewById(R.id.tv_welcome_clean)).setText(R.string.deep_clean_title);
        ((TextView) activity.findViewById(R.id.tv_welcome_clean_des)).setText(R.string.sm_fix_now_description_storage_text);
        ((TextView) activity.findViewById(R.id.tv_welcome_health)).setText(R.string.battery_health);
        ((TextView) activity.findViewById(R.id.tv_welcome_health_des)).setText(R.string.battery_health_des);
        ((TextView) activity.findViewById(R.id.tv_welcome_usage)).setText(R.string.app_usage);
        ((TextView) activity.findViewById(R.id.tv_welcome_usage_des)).setText(R.string.app_usage_des);
        ((TextView) activity.findViewById(R.id.tv_welcome_app_manage)).setText(R.string.app_manager);
        ((TextView) activity.findViewById(R.id.tv_welcome_manage_des)).setText(R.string.pc_app_manager_des);
        ((TextView) activity.findViewById(R.id.tv_welcome_app_running)).setText(R.string.booster_check_running_apps);
        ((TextView) activity.findViewById(R.id.tv_welcome_app_running_des)).setText(R.string.manage_running_app);
        ((TextView) activity.findViewById(R.id.tv_welcome_chart)).setText(R.string.live_chart);
        ((TextView) activity.findViewById(R.id.tv_welcome_chart_des)).setText(R.string.live_chart_des);
    }

    /**
     * Only makes the container visible when something is pending. It does not choose a page;
     * handleCleanMaxState does that.
     */
    public void showNewFeature() {
        if (refreshPermissionState()) {
            newFeatureView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * POST_NOTIFICATIONS is requested only from API 33. Below that, or when the permission is
     * already granted, no launch happens and no result callback follows.
     */
    public void requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (activity.checkSelfPermission(
                    Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                notificationPermissionLauncher
                        .launch(Manifest.permission.POST_NOTIFICATIONS);
            }
        }
    }

    /**
     * Null-checked, so it can be called even when the ad card view was not found.
     */
    public void hideNativeAd() {
        if (nativeAdView != null) {
            nativeAdView.setVisibility(View.GONE);
        }
    }

    /**
     * Fades the overlay out, then hands control to the host: startAppCacheScan when coming from
     * CleanMax, onPageReady otherwise. The host must be a CleanMaxActivity.
     */
    public void dismiss() {
        // Reset for this call, so the end callback below runs its body once. Any further end
        // callback for the same animation returns early.
        dismissed = false;
        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.anim_fade_out);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (dismissed) {
                    return;
                }
                dismissed = true;
                newFeatureView.clearAnimation();
                newFeatureView.setVisibility(View.GONE);

                // Both branches cast the host to CleanMaxActivity, so any other host type makes
                // the cast fail here.
                if (fromCleanMax) {
                    ((CleanMaxActivity) activity).startAppCacheScan();
                } else {
                    ((CleanMaxActivity) activity).onPageReady();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        newFeatureView.setVisibility(View.GONE);
        newFeatureView.startAnimation(anim);
    }

    /**
     * Gives titles and buttons the bold face and descriptions the regular face, looking each view
     * up by id. The constructor calls it once.
     */
    public void applyTextStyles(FontManager fm) {
        fm.applyProductSansBold((TextView) activity.findViewById(R.id.tv_title_grant_permission));

        fm.applyProductSansRegular((TextView) activity.findViewById(R.id.tv_permission_1));
        fm.applyProductSansRegular((TextView) activity.findViewById(R.id.tv_permission_des_1));

        fm.applyProductSansRegular((TextView) activity.findViewById(R.id.tv_permission_2));
        fm.applyProductSansRegular((TextView) activity.findViewById(R.id.tv_permission_des_2));

        fm.applyProductSansRegular((TextView) activity.findViewById(R.id.tv_permission_3));
        fm.applyProductSansRegular((TextView) activity.findViewById(R.id.tv_permission_des_3));

        fm.applyProductSansRegular((TextView) activity.findViewById(R.id.tv_permission_4));
        fm.applyProductSansRegular((TextView) activity.findViewById(R.id.tv_permission_des_4));

        fm.applyProductSansBold((TextView) activity.findViewById(R.id.tv_skip));
        fm.applyProductSansBold((TextView) activity.findViewById(R.id.tv_grant_now));

        fm.applyProductSansBold((TextView) activity.findViewById(R.id.tv_title_guide_new_feature_1));
        fm.applyProductSansRegular((TextView) activity.findViewById(R.id.tv_guide_new_feature_tip_1));
        fm.applyProductSansRegular((TextView) activity.findViewById(R.id.tv_guide_new_warning_1));
        fm.applyProductSansBold((TextView) activity.findViewById(R.id.tv_enable_1));
        fm.applyProductSansBold((TextView) activity.findViewById(R.id.tv_late_1));
        fm.applyProductSansBold((TextView) activity.findViewById(R.id.tv_skip_1));

        fm.applyProductSansBold((TextView) activity.findViewById(R.id.tv_title_guide_new_feature_2));
        fm.applyProductSansRegular((TextView) activity.findViewById(R.id.tv_guide_new_feature_tip_2));
        fm.applyProductSansRegular((TextView) activity.findViewById(R.id.tv_guide_new_warning_2));
        fm.applyProductSansBold((TextView) activity.findViewById(R.id.tv_enable_2));
        fm.applyProductSansBold((TextView) activity.findViewById(R.id.tv_late_2));
        fm.applyProductSansBold((TextView) activity.findViewById(R.id.tv_skip_2));

        fm.applyProductSansRegular((TextView) activity.findViewById(R.id.tv_welcome));
        fm.applyProductSansRegular((TextView) activity.findViewById(R.id.tv_welcome_clean));
        fm.applyProductSansRegular((TextView) activity.findViewById(R.id.tv_welcome_clean_des));
        fm.applyProductSansRegular((TextView) activity.findViewById(R.id.tv_welcome_health));
        fm.applyProductSansRegular((TextView) activity.findViewById(R.id.tv_welcome_health_des));
        fm.applyProductSansRegular((TextView) activity.findViewById(R.id.tv_welcome_usage));
        fm.applyProductSansRegular((TextView) activity.findViewById(R.id.tv_welcome_usage_des));
        fm.applyProductSansRegular((TextView) activity.findViewById(R.id.tv_welcome_app_manage));
        fm.applyProductSansRegular((TextView) activity.findViewById(R.id.tv_welcome_manage_des));
        fm.applyProductSansRegular((TextView) activity.findViewById(R.id.tv_welcome_app_running));
        fm.applyProductSansRegular((TextView) activity.findViewById(R.id.tv_welcome_app_running_des));
        fm.applyProductSansRegular((TextView) activity.findViewById(R.id.tv_welcome_chart));
        fm.applyProductSansRegular((TextView) activity.findViewById(R.id.tv_welcome_chart_des));
    }

    /**
     * Updates the four counter icons, caches allGranted and both done flags, and returns true when
     * anything is still pending. The fourth icon needs both notification-policy access and
     * POST_NOTIFICATIONS. For example, with all grants present, smart charging enabled and
     * charging history neither enabled nor skipped, it returns true.
     */
    public boolean refreshPermissionState() {
        boolean usageGranted = AppUtils.hasUsageStatsPermission(activity);
        boolean storageGranted = AppUtils.hasStoragePermission(activity);
        boolean overlayGranted = AppUtils.canDrawOverlays(activity);
        boolean notificationPolicyGranted = AppUtils.hasNotificationPolicyAccess(activity);
        boolean notiGranted = AppUtils.hasNotificationPermission(activity);

        counterImage1.setImageResource(usageGranted ? R.drawable.ic_verified : R.drawable.ic_counter_1);
        counterImage2.setImageResource(storageGranted ? R.drawable.ic_verified : R.drawable.ic_counter_2);
        counterImage3.setImageResource(overlayGranted ? R.drawable.ic_verified : R.drawable.ic_counter_3);
        counterImage4.setImageResource(
                notificationPolicyGranted && notiGranted ? R.drawable.ic_verified : R.drawable.ic_counter_4);

        allGranted = usageGranted && storageGranted && overlayGranted && notiGranted && notificationPolicyGranted;
        smartChargingDone = settings.getBoolean("KEY_SETTING_SMART_CHARGING_ENABLE")
                || settings.getBoolean("KEY_STATE_SKIP_NEW_FEATURE_1");
        chargingHistoryDone = settings.getBoolean("KEY_SETTING_CHARGING_HISTORY_ENABLE")
                || settings.getBoolean("KEY_STATE_SKIP_NEW_FEATURE_2");
        if (!allGranted || !smartChargingDone || !chargingHistoryDone) {
            return true;
        }
        return false;
    }

    /**
     * True if any of four grants is held. POST_NOTIFICATIONS is not checked, and no fields are
     * updated.
     */
    public boolean hasAnyPermission() {
        boolean usageGranted = AppUtils.hasUsageStatsPermission(activity);
        boolean storageGranted = AppUtils.hasStoragePermission(activity);
        boolean overlayGranted = AppUtils.canDrawOverlays(activity);
        boolean notificationPolicyGranted = AppUtils.hasNotificationPolicyAccess(activity);
        return usageGranted || storageGranted || overlayGranted || notificationPolicyGranted;
    }

    public boolean isNewFeatureVisible() {
        return newFeatureView.getVisibility() == View.VISIBLE;
    }

    /**
     * Same visibility test as isNewFeatureVisible, but it returns false instead of failing when
     * newFeatureView is null.
     */
    public boolean isNewFeatureViewShown() {
        return newFeatureView != null && newFeatureView.getVisibility() == View.VISIBLE;
    }

    /**
     * Recomputes allGranted with the same five-way AND as refreshPermissionState, without touching
     * the icons or the done flags.
     */
    public boolean checkAllGranted() {
        boolean usageGranted = AppUtils.hasUsageStatsPermission(activity);
        boolean storageGranted = AppUtils.hasStoragePermission(activity);
        boolean overlayGranted = AppUtils.canDrawOverlays(activity);
        boolean notificationPolicyGranted = AppUtils.hasNotificationPolicyAccess(activity);
        boolean notiGranted = AppUtils.hasNotificationPermission(activity);

        allGranted = usageGranted && storageGranted && overlayGranted && notiGranted && notificationPolicyGranted;
        return allGranted;
    }

    public void onResume() {
        // Continue the permission flow after returning from the overlay settings screen
        if (pendingCheck) {
            // Cleared before acting, so a later resume does not repeat the step. The chain picks
            // up at notification policy without rechecking overlay.
            pendingCheck = false;
            boolean notificationPolicyGranted = AppUtils.hasNotificationPolicyAccess(activity);
            boolean notiGranted = AppUtils.hasNotificationPermission(activity);

            if (!notificationPolicyGranted) {
                Intent notificationSettingsIntent = new Intent(
                        Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                notificationPolicyLauncher.launch(notificationSettingsIntent);
            } else if (!notiGranted) {
                requestNotificationPermission();
            } else {

                playGrantedAnimation();
            }
        }

        // Runs on every resume, so the counter icons reflect grants changed in the settings
        // screens.
        refreshState();
    }

    /**
     * Returns true when nothing is pending so the host can proceed, and false after putting an
     * overlay page on screen. The page is chosen in order: missing grants lead to the grant page,
     * else pending smart charging to guide 1, else guide 2. For example, all grants held and smart
     * charging done but history pending lead to guide 2.
     */
    public boolean handleCleanMaxState(boolean fromCleanMax) {
        this.fromCleanMax = fromCleanMax;

        if (this.fromCleanMax) {
            // showNativeAd itself calls refreshPermissionState and is throttled to once per
            // second.
            showNativeAd();
        }

        if (this.fromCleanMax && !AppUtils.shouldShowPermissionPrompt(activity)) {
            nativeAdView.setVisibility(View.VISIBLE);
        }

        if (refreshPermissionState()) {
            Animation slideIn = AnimationUtils.loadAnimation(activity, R.anim.slide_in_left);

            AppUtils.setHideFullDialog(false);
            // Hides every page and clears animations first, so only the chosen page shows, even if
            // an earlier run left another page up.
            grantPermissionView.setVisibility(View.GONE);
            guideFeature1View.setVisibility(View.GONE);
            guideFeature1InfoView.setVisibility(View.GONE);
            guideFeature2View.setVisibility(View.GONE);
            guideFeature2InfoView.setVisibility(View.GONE);
            introduceView.setVisibility(View.GONE);

            newFeatureView.clearAnimation();
            grantPermissionView.clearAnimation();

            if (!allGranted) {
                newFeatureView.setVisibility(View.VISIBLE);
                grantPermissionView.setVisibility(View.VISIBLE);
                grantPermissionView.startAnimation(slideIn);
            } else if (!smartChargingDone) {
                nativeAdView.setVisibility(View.GONE);
                newFeatureView.setVisibility(View.VISIBLE);
                guideFeature1View.setVisibility(View.VISIBLE);
                guideFeature1InfoView.setVisibility(View.VISIBLE);
                guideFeature1InfoView.startAnimation(slideIn);
            } else {
                nativeAdView.setVisibility(View.GONE);
                newFeatureView.setVisibility(View.VISIBLE);
                guideFeature2View.setVisibility(View.VISIBLE);
                guideFeature2InfoView.setVisibility(View.VISIBLE);
                guideFeature2InfoView.startAnimation(slideIn);
            }
            return false;
        }
        return true;
    }

    /**
     * Loads at most once per 1000 ms; for example, calls at 0, 600 and 1200 ms load at 0 and 1200
     * only. It loads only while something is pending and passes toggleCleanMaxState as the ad's
     * callback.
     */
    public void showNativeAd() {
        if (System.currentTimeMillis() - lastShowTime < 1000) {
            return;
        }

        lastShowTime = System.currentTimeMillis();
        if (refreshPermissionState()) {
            AdmobManager.getInstance().loadNativeWithText(2, activity, "GuiView",
                    activity.getString(R.string.start_app), () -> toggleCleanMaxState(), 0,
                    activity.findViewById(R.id.card_native_ad_2));
        }
    }

    /**
     * Places the ad card and main content for the current orientation. Each rule for the other
     * orientation is removed first, so rules from an earlier call do not carry over.
     */
    public void adjustLayout() {
        try {
            boolean asLanguage = AppUtils.shouldShowPermissionPrompt(activity);
            int orientation = activity.getResources().getConfiguration().orientation;
            boolean isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int height = displayMetrics.heightPixels;
            RelativeLayout.LayoutParams listParams = (RelativeLayout.LayoutParams) nativeAdView.getLayoutParams();
            // In landscape, the ad card sits at the end side with a width equal to the display's
            // heightPixels, or 0 when asLanguage is true. For example, 1080 gives a 1080 px
            // column. In portrait, it spans the full width at the bottom.
            if (isLandscape) {
                // Landscape
                listParams.width = (!asLanguage ? height : 0);
                listParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                listParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                listParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            } else {
                // Portrait
                listParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                listParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                listParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
                listParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }

            nativeAdView.setLayoutParams(listParams);
            RelativeLayout.LayoutParams mainLayoutParams = (RelativeLayout.LayoutParams) mainLayout
                    .getLayoutParams();
            mainLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            mainLayoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            // The main content is placed beside the ad card in landscape and above it in portrait,
            // so the two never overlap.
            if (isLandscape) {
                mainLayoutParams.removeRule(RelativeLayout.ABOVE);
                mainLayoutParams.addRule(RelativeLayout.START_OF, nativeAdView.getId());
            } else {
                mainLayoutParams.removeRule(RelativeLayout.START_OF);
                mainLayoutParams.addRule(RelativeLayout.ABOVE, nativeAdView.getId());
            }

            mainLayout.setLayoutParams(mainLayoutParams);
        } catch (Exception e) {
        }
    }

    /**
     * Runs refreshPermissionState only for its side effects on icons and cached flags, and
     * discards the result.
     */
    public void refreshState() {
        refreshPermissionState();
    }
}
