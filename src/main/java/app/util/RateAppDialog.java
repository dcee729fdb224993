/*
 * Builds and drives a bottom-sheet dialog that either asks for a star rating or confirms leaving
 * the app, with a native ad card or an animation panel beside the text. Callers construct it with
 * the host activity and call show() to create the dialog and bind views and click handlers. Next,
 * loadNativeAd() optionally decides whether the ad card is used, and finally setExitMode() sets
 * texts, colours and layout and displays the dialog. The star handlers and onRateClick share the
 * rateOnStore and feedbackMode flags, which show() and setExitMode() reset.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ads.control.customview.ActivityDialog;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.safedk.android.utils.Logger;

import ads2.AdmobManager;
import app.bellafen.BatteryDatabase;

import mirilio.phonecleaner.batterydoctor.fastcharging.CleanMaxActivity;
import mirilio.phonecleaner.batterydoctor.fastcharging.R;

public class RateAppDialog {
  private final Activity activity;
  private ActivityDialog dialog;
  private LinearLayout dialogLayout, contentLayout;
  private TextView contentText, exitText, rateButtonText, titleText;
  private View dialogView, nativeAdView, lottieView, starView;
  private FrameLayout rateFrame;
  private ImageView star1Image, star2Image, star3Image, star4Image, star5Image;
  private BatteryDatabase prefs;
  /**
   * exitAllowed comes from show() and picks the exit button's label and whether it opens the exit
   * screen; exitMode comes from setExitMode() and switches between the star-rating layout (true)
   * and the plain exit confirmation (false); nativeAdShown chooses which side panel and button
   * colours are used.
   */
  private boolean firstShown, exitAllowed, exitMode, nativeAdShown, rateOnStore, feedbackMode;
  /**
   * Epoch milliseconds of the last non-preload ad request, first stamped when the dialog is first
   * shown; loadNativeAd compares against it to throttle reloads.
   */
  private long lastAdLoadTime = 0L;

  public RateAppDialog(Activity activity) {
    this.activity = activity;
  }

  /**
   * Each star handler fills the stars up to the tapped one and dims the rest; every rating enables
   * feedbackMode, but only four or five stars also set rateOnStore, which onRateClick tests first,
   * so one to three stars lead to the feedback email and four or five to the store page.
   */
  private void onStar1Click(View view) {
    this.star1Image.setImageResource(R.drawable.ic_star);
    this.star2Image.setImageResource(R.drawable.ic_star_dim);
    this.star3Image.setImageResource(R.drawable.ic_star_dim);
    this.star4Image.setImageResource(R.drawable.ic_star_dim);
    this.star5Image.setImageResource(R.drawable.ic_star_dim);

    this.rateButtonText.setText(R.string.rate_now);
    this.feedbackMode = true;
    this.rateOnStore = false;
  }

  private void onStar2Click(View view) {
    this.star1Image.setImageResource(R.drawable.ic_star);
    this.star2Image.setImageResource(R.drawable.ic_star);
    this.star3Image.setImageResource(R.drawable.ic_star_dim);
    this.star4Image.setImageResource(R.drawable.ic_star_dim);
    this.star5Image.setImageResource(R.drawable.ic_star_dim);

    this.rateButtonText.setText(R.string.rate_now);
    this.feedbackMode = true;
    this.rateOnStore = false;
  }

  private void onStar3Click(View view) {
    this.star1Image.setImageResource(R.drawable.ic_star);
    this.star2Image.setImageResource(R.drawable.ic_star);
    this.star3Image.setImageResource(R.drawable.ic_star);
    this.star4Image.setImageResource(R.drawable.ic_star_dim);
    this.star5Image.setImageResource(R.drawable.ic_star_dim);

    this.rateButtonText.setText(R.string.rate_now);
    this.feedbackMode = true;
    this.rateOnStore = false;
  }

  private void onStar4Click(View view) {
    this.star1Image.setImageResource(R.drawable.ic_star);
    this.star2Image.setImageResource(R.drawable.ic_star);
    this.star3Image.setImageResource(R.drawable.ic_star);
    this.star4Image.setImageResource(R.drawable.ic_star);
    this.star5Image.setImageResource(R.drawable.ic_star_dim);

    this.rateButtonText.setText(R.string.rate_now);
    this.feedbackMode = true;
    this.rateOnStore = true;
  }

  private void onStar5Click(View view) {
    this.star1Image.setImageResource(R.drawable.ic_star);
    this.star2Image.setImageResource(R.drawable.ic_star);
    this.star3Image.setImageResource(R.drawable.ic_star);
    this.star4Image.setImageResource(R.drawable.ic_star);
    this.star5Image.setImageResource(R.drawable.ic_star);

    this.rateButtonText.setText(R.string.rate_now);
    this.feedbackMode = true;
    this.rateOnStore = true;
  }

  /**
   * The exit screen opens only in rating mode when show() was called with exit true; otherwise the
   * button just closes the dialog.
   */
  private void onExitClick(View view) {
    this.dialog.dismiss();
    if (this.exitMode && this.exitAllowed) {
      ((CleanMaxActivity) this.activity).showExitScreen();
    }
  }

  /**
   * In exit-confirmation mode the rate button acts as the exit button; in rating mode rateOnStore
   * is tested before feedbackMode, and with no star chosen both are false, so the stars shake and
   * nothing is opened.
   */
  private void onRateClick(View view) {
    // Any exception, such as ActivityNotFoundException when no app handles the intent, is
    // swallowed; since dismiss runs after the launch, the dialog then stays open.
    try {
      if (!this.exitMode) {
        this.dialog.dismiss();
        ((CleanMaxActivity) this.activity).showExitScreen();
      } else if (this.rateOnStore) {
        this.prefs.saveBoolean("KEY_STATE_SHOW_RATE_DIALOG", true);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The store link is built from this app's own package name, and FLAG_ACTIVITY_NEW_TASK
        // starts the listing as a separate task.
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + this.activity.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(this.activity, intent);
        this.dialog.dismiss();
      } else if (this.feedbackMode) {
        this.prefs.saveBoolean("KEY_STATE_SHOW_RATE_DIALOG", true);
        AppUtils.shouldShowPermissionPrompt(activity);
        Intent feedbackIntent = new Intent(Intent.ACTION_SENDTO);
        feedbackIntent.setData(Uri.parse("mailto:feedback@app.example"));
        feedbackIntent.putExtra(Intent.EXTRA_SUBJECT, this.activity.getString(R.string.feed_back_string));
        safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(this.activity, feedbackIntent);
        this.dialog.dismiss();
      } else {
        Animation shakeAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.anim_shake_x);
        starView.startAnimation(shakeAnimation);
      }
    } catch (Exception e) {
      // ignore
    }
  }

  /**
   * Shows the ad card, hides the animation, restores the dialog's drawn background and recomputes
   * panel widths for the current orientation.
   */
  private void showAdLayout() {
    if (this.nativeAdView != null) {
      this.nativeAdView.setVisibility(View.VISIBLE);
    }
    lottieView.setVisibility(View.GONE);
    dialogLayout.setBackgroundResource(R.drawable.bg_dialog_rate_view);
    dialogLayout.requestLayout();
    updateLayoutParams();
  }

  /**
   * Falls back to the animation panel with a transparent dialog background and clears
   * nativeAdShown, so updateLayoutParams sizes the animation rather than the ad.
   */
  public void showLottieLayout() {
    nativeAdShown = false;
    if (this.nativeAdView != null) {
      this.nativeAdView.setVisibility(View.GONE);
    }
    lottieView.setVisibility(View.VISIBLE);
    dialogLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.color_transparent));
    updateLayoutParams();
  }

  public void styleTexts(FontManager fontManager) {
    fontManager.applyProductSansBold(dialogView.findViewById(R.id.tv_title));
    fontManager.applyProductSansRegular(dialogView.findViewById(R.id.content_dialog));
    fontManager.applyProductSansBold(dialogView.findViewById(R.id.tv_exit));
    fontManager.applyProductSansBold(dialogView.findViewById(R.id.tv_rate));
  }

  /**
   * Creates a fresh dialog on each call and must run before loadNativeAd, setExitMode or
   * updateLayoutParams, which use the views found here; if the window or inflater is missing, no
   * views are bound and those fields stay unset.
   */
  public void show(boolean exit, BatteryDatabase preferenceHelper, FontManager fontManager) {
    // Clears any rating from an earlier showing so the rate button starts with neither branch
    // selected.
    this.rateOnStore = false;
    this.feedbackMode = false;
    this.exitAllowed = exit;
    this.dialog = new ActivityDialog(activity, R.style.BottomDialog);
    this.prefs = preferenceHelper;
    this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    if (this.dialog.getWindow() != null) {
      LayoutInflater layoutInflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      if (layoutInflater != null) {
        this.dialogView = layoutInflater.inflate(R.layout.dialog_rate_app, null, false);
        this.dialog.setCanceledOnTouchOutside(true);
        this.dialog.setContentView(this.dialogView);

        // Transparent background, full width (-1), wrap-content height (-2) and gravity 80, which
        // is Gravity.BOTTOM, pin the sheet to the bottom edge.
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        this.dialog.getWindow().setLayout(-1, -2);
        this.dialog.getWindow().setGravity(80);
        this.dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        this.dialogLayout = this.dialogView.findViewById(R.id.view_dialog);
        this.titleText = this.dialogView.findViewById(R.id.tv_title);
        this.contentText = this.dialogView.findViewById(R.id.content_dialog);
        this.exitText = this.dialogView.findViewById(R.id.tv_exit);
        this.rateButtonText = this.dialogView.findViewById(R.id.tv_rate);
        FrameLayout exitFrame = this.dialogView.findViewById(R.id.btn_exit);

        this.rateFrame = this.dialogView.findViewById(R.id.btn_rate);
        this.contentLayout = this.dialogView.findViewById(R.id.view_content_dialog);
        this.nativeAdView = this.dialogView.findViewById(R.id.card_native_ad_5);
        // Hides the ad card up front under the same AppUtils check that loadNativeAd uses, so it
        // is not visible before that method runs.
        if (nativeAdView != null) {
          if (AppUtils.shouldShowPermissionPrompt(activity)) {
            this.nativeAdView.setVisibility(View.GONE);
          }
        }
        this.lottieView = this.dialogView.findViewById(R.id.view_lottie_anim);
        this.starView = this.dialogView.findViewById(R.id.view_star);
        this.star1Image = this.dialogView.findViewById(R.id.btn_star_1);
        this.star2Image = this.dialogView.findViewById(R.id.btn_star_2);
        this.star3Image = this.dialogView.findViewById(R.id.btn_star_3);
        this.star4Image = this.dialogView.findViewById(R.id.btn_star_4);
        this.star5Image = this.dialogView.findViewById(R.id.btn_star_5);

        this.star1Image.setOnClickListener(view -> onStar1Click(view));
        this.star2Image.setOnClickListener(view -> onStar2Click(view));
        this.star3Image.setOnClickListener(view -> onStar3Click(view));
        this.star4Image.setOnClickListener(view -> onStar4Click(view));
        this.star5Image.setOnClickListener(view -> onStar5Click(view));
        exitFrame.setOnClickListener(view -> onExitClick(view));
        this.rateFrame.setOnClickListener(view -> onRateClick(view));
        styleTexts(fontManager);
      }
    }
  }

  /**
   * When AppUtils.shouldShowPermissionPrompt returns true, no ad is requested and the card is
   * hidden; otherwise nativeAdShown is set before any request, so setExitMode picks the ad layout
   * even if the ad has not loaded yet.
   */
  public void loadNativeAd(boolean exit, boolean isPreload) {
    boolean hasExternalStorageAccess = AppUtils.shouldShowPermissionPrompt(activity);
    if (hasExternalStorageAccess) {
      nativeAdShown = false;
      if (this.nativeAdView != null) {
        this.nativeAdView.setVisibility(View.GONE);
      }
    } else {
      nativeAdShown = true;
      // Preload requests go out at once under their own placement names and leave the reload timer
      // untouched.
      if (isPreload) {
        AdmobManager.getInstance().loadNativeInView(5, this.activity, exit ? "PreloadRate" : "PreloadRated", dialogView.findViewById(R.id.card_native_ad_5), 0);
        return;
      }
      // Because && binds tighter than ||, this reads: already preloaded, or shown before and older
      // than the remote-config interval in seconds; with time_reload_native_rate at 30, a request
      // needs more than 30000 ms since lastAdLoadTime.
      if (AdmobManager.getInstance().isNativePreloaded() || firstShown && System.currentTimeMillis() - lastAdLoadTime
              > FirebaseRemoteConfig.getInstance().getLong("time_reload_native_rate") * 1000L) {
        lastAdLoadTime = System.currentTimeMillis();
        AdmobManager.getInstance().loadNativeInView(5, this.activity, exit ? "RateDialog" : "RatedDialog", dialogView.findViewById(R.id.card_native_ad_5), 0);
      }
    }
  }

  /**
   * Configures and displays the dialog; only the first call stamps lastAdLoadTime, so the reload
   * interval counts from the first showing.
   */
  public void setExitMode(boolean exit) {
    if (!firstShown) {
      firstShown = true;
      lastAdLoadTime = System.currentTimeMillis();
    }
    updateLayoutParams();
    this.exitMode = exit;
    // Rating mode dims all stars and clears both flags so a previous selection never carries over,
    // and the rate button starts labelled as feedback.
    if (exit) {
      this.star1Image.setImageResource(R.drawable.ic_star_dim);
      this.star2Image.setImageResource(R.drawable.ic_star_dim);
      this.star3Image.setImageResource(R.drawable.ic_star_dim);
      this.star4Image.setImageResource(R.drawable.ic_star_dim);
      this.star5Image.setImageResource(R.drawable.ic_star_dim);
      if (this.exitAllowed) {
        this.exitText.setText(R.string.exit_app);
      } else {
        this.exitText.setText(R.string.cancel);
      }
      this.rateButtonText.setText(R.string.feedback);
      this.contentText.setText(R.string.rate_us_content);
      this.feedbackMode = false;
      this.rateOnStore = false;
      // A green button with white text goes with the ad card and yellow with gray with the
      // animation; the exit branch repeats the same pairing.
      if (nativeAdShown) {
        showAdLayout();
        this.rateFrame.setBackgroundResource(R.drawable.bg_button_round_green_48dp);
        this.rateButtonText.setTextColor(ContextCompat.getColor(this.activity, R.color.color_white));
      } else {
        showLottieLayout();
        // update text colors for rate button
        this.rateFrame.setBackgroundResource(R.drawable.bg_button_round_yellow_48dp);
        this.rateButtonText.setTextColor(ContextCompat.getColor(this.activity, R.color.color_gray));
      }
    } else {
      // Exit confirmation hides the stars and swaps labels so the rate button reads as exit; when
      // no ad is shown, panel visibility is left as it was and only the button colours change.
      this.starView.setVisibility(View.GONE);
      this.exitText.setText(R.string.cancel);
      this.rateButtonText.setText(R.string.exit_app);
      if (nativeAdShown) {
        showAdLayout();
        this.rateFrame.setBackgroundResource(R.drawable.bg_button_round_green_48dp);
        this.rateButtonText.setTextColor(ContextCompat.getColor(this.activity, R.color.color_white));
      } else {
        this.rateFrame.setBackgroundResource(R.drawable.bg_button_round_yellow_48dp);
        this.rateButtonText.setTextColor(ContextCompat.getColor(this.activity, R.color.color_gray));
      }
      // show exit title
      this.titleText.setVisibility(View.VISIBLE);
      this.titleText.setText(R.string.do_you_really_want_to_exit);
      this.contentText.setText("");
    }
    this.dialog.show();
  }

  /**
   * Lays the panels side by side in landscape and stacked in portrait, sizing whichever panel is
   * in use; padding holds the screen width from AppUtils.getScreenWidth.
   */
  public void updateLayoutParams() {
    // Any exception is swallowed, so a failure partway leaves earlier params applied and later
    // ones unchanged.
    try {
      int currentOrientation = activity.getResources().getConfiguration().orientation;
      boolean isLandscape = currentOrientation == Configuration.ORIENTATION_LANDSCAPE;
      int padding = AppUtils.getScreenWidth(activity);
      LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) dialogLayout.getLayoutParams();
      linearLayoutParams.width = -1;
      linearLayoutParams.height = -2;
      if (isLandscape) {
        this.dialogLayout.setOrientation(LinearLayout.HORIZONTAL);
      } else {
        this.dialogLayout.setOrientation(LinearLayout.VERTICAL);
      }
      this.dialogLayout.setLayoutParams(linearLayoutParams);
      LinearLayout.LayoutParams adLayoutParams = (LinearLayout.LayoutParams) this.nativeAdView.getLayoutParams();
      LinearLayout.LayoutParams contentLayoutParams = (LinearLayout.LayoutParams) this.contentLayout.getLayoutParams();
      LinearLayout.LayoutParams lottieLayoutParams = (LinearLayout.LayoutParams) this.lottieView.getLayoutParams();
      if (nativeAdShown) {
        adLayoutParams.width = -1;
        adLayoutParams.height = -2;
        if (isLandscape) {
          // Integer math multiplies before dividing: a 1800-pixel-wide screen gives 1800 * 4 / 9 =
          // 800 pixels for the side panel.
          contentLayoutParams.width = padding * 4 / 9;
        } else {
          contentLayoutParams.width = -1;
        }
        contentLayoutParams.height = -2;
      } else {
        contentLayoutParams.width = -1;
        contentLayoutParams.height = -2;
        // Landscape puts the card margin at the animation's end edge, toward the text; portrait
        // moves it below the animation instead.
        if (isLandscape) {
          lottieLayoutParams.width = padding * 4 / 9;
          lottieLayoutParams.setMarginEnd(this.activity.getResources().getDimensionPixelSize(R.dimen.card_view_margin_start));
          lottieLayoutParams.bottomMargin = 0;
        } else {
          lottieLayoutParams.width = -1;
          lottieLayoutParams.setMarginEnd(0);
          lottieLayoutParams.bottomMargin = this.activity.getResources().getDimensionPixelSize(R.dimen.card_view_margin_start);
        }
        lottieLayoutParams.height = -2;
      }
      this.nativeAdView.setLayoutParams(adLayoutParams);
      this.contentLayout.setLayoutParams(contentLayoutParams);
      this.lottieView.setLayoutParams(lottieLayoutParams);
    } catch (Exception e) {
      // ignore
    }
  }

  /**
   * Logs the call, ignores a null intent and otherwise starts the activity; launch failures reach
   * the caller's catch.
   */
  public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity, Intent intent) {
    Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
    if (intent == null)
      return;
    activity.startActivity(intent);
  }
}
