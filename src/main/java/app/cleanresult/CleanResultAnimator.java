/*
 * Drives the result screen's animated sections on views looked up from the activity once at
 * construction, which starts them hidden and sets their fonts. Two entry flows set busy:
 * showBigFileView slides the big-file card in, tells the listener onShown, then fades in the
 * compression card; startCleanFlow slides the card in and loops a Lottie animation until
 * setSavedBytes marks a result, then reports onFinished. showCompressSaved fades the compression
 * card out and reports onFinished once per busy period. hideBigFileView drops pending summary
 * steps, removes every result view and reports onHidden, and the dismissing flag blocks
 * overlapping hides.
 */
package app.cleanresult;

import android.animation.Animator;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;

import app.util.AppUtils;
import app.util.FontManager;
import app.util.SizeFormatter;

import java.io.File;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;

/**
 * Owns the animation + visibility flow for the clean results section: big-file card, photo
 * compression card, junk-done summary, fade-out logic.
 */
public class CleanResultAnimator {

    /**
     * Source of every view, animation resource and string used here; views are found by id in its
     * current content view.
     */
    private final AppCompatActivity activity;
    private final FontManager textStyler;
    private final ResultListener listener;

    // ---- bound views ----
    private View bigFileView;
    private View compressionView;
    private LottieAnimationView compressAnimation;
    private TextView originalPathText;
    private TextView compressPathText;
    private View nextIcon;

    private LottieAnimationView junkDoneAnimation;
    private ImageView junkDoneBackground;
    private TextView junkDoneInfo;
    private LinearLayout moreCleanerButton;
    private View nativeAdCard;

    // ---- state ----
    private boolean busy = false;
    /**
     * Set only by setSavedBytes and read on each Lottie repeat; while it is false the clean-done
     * animation keeps looping.
     */
    private boolean resultSet;
    /**
     * Byte count shown in the clean summary; reset to 0 each time a clean flow starts.
     */
    private double savedBytes = 0;
    /**
     * True from the start of hideBigFileView until hideResults finishes, so repeated hide calls
     * during a slide-out are ignored.
     */
    private boolean dismissing = false;
    /** Handler that posts the staggered summary steps; kept so pending steps can be removed. */
    private Handler summaryHandler;

    /**
     * The activity's layout must already contain every bound id; bindViews runs before
     * applyTextStyles because the latter styles the bound summary text.
     */
    public CleanResultAnimator(AppCompatActivity activity, FontManager textStyler,
                               ResultListener listener) {
        this.activity = activity;
        this.textStyler = textStyler;
        this.listener = listener;
        bindViews();
        applyTextStyles();
    }

    // ------------------------------------------------------------------
    // Public API
    // ------------------------------------------------------------------

    /** Shows the original path and the path of the compressed file in the compression card. */
    public void setPaths(String origin) {
        File file = new File(origin);
        originalPathText.setText(file.getAbsolutePath());
        // The compressed copy is named by AppUtils.nextCompressedFileName and placed in the
        // original's directory; for a bare name with no directory getParent is null, and the
        // two-argument File constructor then yields a path relative to the working directory.
        File compressFile = new File(file.getParent(), AppUtils.nextCompressedFileName(origin));
        compressPathText.setText(compressFile.getAbsolutePath());
    }

    /** Slides the big file card in from the left, then reveals the compress card. */
    public void showBigFileView() {
        // Stays true until the compression card's fade-out in showCompressSaved clears it.
        busy = true;
        Animation slideInLeft = AnimationUtils.loadAnimation(activity, R.anim.slide_in_left);
        slideInLeft.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }
            @Override
            public void onAnimationEnd(Animation animation) {
                if (listener != null) listener.onShown();
                // The compression card appears only after the slide-in has finished, so the two
                // never animate at the same time.
                firstView_onAnimationEnd();
            }
            @Override
            public void onAnimationRepeat(Animation animation) { }
        });
        bigFileView.setVisibility(View.VISIBLE);
        bigFileView.startAnimation(slideInLeft);
    }

    /** Begins the in-cleaning flow: slide in the big file view and play the "clean done" anim. */
    public void startCleanFlow() {
        // Clearing the previous run's result first keeps a stale resultSet from ending the new
        // loop on its first repeat.
        savedBytes = 0;
        resultSet = false;
        busy = true;
        Animation slideInLeft = AnimationUtils.loadAnimation(activity, R.anim.slide_in_left);
        slideInLeft.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }
            @Override
            public void onAnimationEnd(Animation animation) {
                // The summary text is formatted from savedBytes as it stands when the slide-in
                // ends, and again when a later setSavedBytes ends the loop.
                playJunkDoneAnimation();
            }
            @Override
            public void onAnimationRepeat(Animation animation) { }
        });
        bigFileView.setVisibility(View.VISIBLE);
        bigFileView.startAnimation(slideInLeft);
    }

    /** Slides up the background, info text, ad card and button in a staggered sequence. */
    public void animateJunkSummaryIn() {
        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.anim_move_up_long);
        junkDoneBackground.setVisibility(View.VISIBLE);
        junkDoneBackground.startAnimation(anim);

        // The Handler binds to the calling thread's Looper, so this must run on a Looper thread
        // such as the main thread; the three steps land 150, 300 and 450 ms after the background
        // starts, and keeping the handler lets hideBigFileView cancel those not yet run.
        Handler handler = new Handler();
        summaryHandler = handler;
        handler.postDelayed(this::animateInfoUp, 150);
        handler.postDelayed(this::animateAdUp, 300);
        handler.postDelayed(this::animateButtonUp, 450);
    }

    /** Updates the junk-done summary text and fades the compression card out. */
    public void showCompressSaved(double totalSaved) {
        // The format string takes the formatted size and its unit as two separate arguments.
        junkDoneInfo.setText(String.format(activity.getString(R.string.compress_saved_result),
                SizeFormatter.formatSize(totalSaved),
                SizeFormatter.getSizeUnit(totalSaved, activity)));

        Animation fadeOutAnim = AnimationUtils.loadAnimation(activity, R.anim.anim_fade_out_300);
        fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Stops the compression Lottie as soon as the fade begins so it does not keep
                // playing under the fading card.
                LottieAnimationView compressed = compressAnimation;
                compressed.cancelAnimation();
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // Reports onFinished only once per busy period: a second call after busy was
                // cleared fades the card again but skips the callback.
                if (!busy) return;
                busy = false;
                listener.onFinished();
            }
            @Override
            public void onAnimationRepeat(Animation animation) { }
        });
        // Visibility changes before the fade starts so the card stays hidden when the fade ends; a
        // view with a running animation is still drawn by its parent meanwhile.
        compressionView.setVisibility(View.INVISIBLE);
        compressionView.startAnimation(fadeOutAnim);
    }

    /**
     * Slides the result view out (or hides it at once) and notifies the listener;
     * ignored while a hide is already in progress.
     */
    public void hideBigFileView(boolean animate) {
        if (dismissing) return;
        dismissing = true;
        // Pending staggered steps are dropped so none can make a summary view visible again after
        // hideResults has removed it.
        if (summaryHandler != null) summaryHandler.removeCallbacksAndMessages(null);

        if (animate) {
            Animation slideOutRight = AnimationUtils.loadAnimation(activity, R.anim.anim_slide_out_right);
            slideOutRight.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) { }
                @Override
                public void onAnimationEnd(Animation animation) { hideResults(); }
                @Override
                public void onAnimationRepeat(Animation animation) { }
            });
            // As with the fade-out, the card is set GONE first while the slide-out still draws, so
            // isBigFileVisible already returns false during the slide.
            bigFileView.setVisibility(View.GONE);
            bigFileView.startAnimation(slideOutRight);
        } else {
            // Without animation the views are removed and onHidden fires synchronously within this
            // call.
            hideResults();
        }
    }

    /**
     * True from showBigFileView or startCleanFlow until the matching finish step clears it; hiding
     * does not change it.
     */
    public boolean isBusy() { return busy; }

    public boolean isBigFileVisible() {
        return bigFileView.getVisibility() == View.VISIBLE;
    }

    /** Applies the fonts to the result texts. */
    public void applyTextStyles() {
        // Relies on bindViews having set junkDoneInfo; the other texts are looked up again by id
        // on each call.
        textStyler.applyProductSansRegular(junkDoneInfo);
        textStyler.applyProductSansBold(activity.findViewById(R.id.tv_cleaner_title));
        textStyler.applyProductSansRegular(activity.findViewById(R.id.tv_cleaner_des));
        textStyler.applyProductSansBold(activity.findViewById(R.id.tv_cleaner_action));
        textStyler.applyProductSansRegular(activity.findViewById(R.id.tv_original_path));
        textStyler.applyProductSansRegular(activity.findViewById(R.id.tv_compress_path));
    }

    /** Stores the saved size and marks the result as ready for the "clean done" animation. */
    public void setSavedBytes(double bytes) {
        // Starts nothing: the looping animation picks the value up at its next repeat, so a call
        // between startCleanFlow and the end of the slide-in also works, while a call before
        // startCleanFlow is cleared by it.
        this.savedBytes = bytes;
        this.resultSet = true;
    }

    // ------------------------------------------------------------------
    // Internal animation helpers
    // ------------------------------------------------------------------

    /** Fades in the compress card. Called after the big-file slide-in completes. */
    private void firstView_onAnimationEnd() {
        // Reveals the compression card, its Lottie animation (faded in and played), the bouncing
        // next arrow and the two path texts together.
        compressionView.setVisibility(View.VISIBLE);
        Animation fadeInAnim = AnimationUtils.loadAnimation(activity, R.anim.anim_fade_in_200);
        compressAnimation.setVisibility(View.VISIBLE);
        compressAnimation.startAnimation(fadeInAnim);
        compressAnimation.playAnimation();

        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.arrow_bounce);
        nextIcon.setVisibility(View.VISIBLE);
        nextIcon.startAnimation(anim);

        originalPathText.setVisibility(View.VISIBLE);
        originalPathText.startAnimation(fadeInAnim);

        compressPathText.setVisibility(View.VISIBLE);
        compressPathText.startAnimation(fadeInAnim);
    }

    /** Plays the lottie "clean done" animation and waits for it to repeat before reporting. */
    private void playJunkDoneAnimation() {
        junkDoneInfo.setText(String.format(activity.getString(R.string.cleared_cache_summary_text),
                SizeFormatter.formatSize(savedBytes),
                SizeFormatter.getSizeUnit(savedBytes, activity)));

        junkDoneAnimation.setVisibility(View.VISIBLE);
        // A new listener is added on every call; it is removed again once a result ends the loop.
        junkDoneAnimation.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) { }
            @Override
            public void onAnimationEnd(Animator animation) { }
            @Override
            public void onAnimationCancel(Animator animation) { }
            @Override
            public void onAnimationRepeat(Animator animation) {
                // Without a result the animation simply plays another cycle. Example:
                // setSavedBytes arrives mid-cycle, the cycle completes, and at this repeat the
                // flags are cleared, the text is rewritten with the final size, the animation
                // stops and onFinished fires.
                if (!resultSet) return;
                resultSet = false;
                busy = false;
                junkDoneInfo.setText(String.format(activity.getString(R.string.cleared_cache_summary_text),
                        SizeFormatter.formatSize(savedBytes),
                        SizeFormatter.getSizeUnit(savedBytes, activity)));
                junkDoneAnimation.cancelAnimation();
                // Dropping the listeners keeps a later startCleanFlow from stacking a second
                // repeat handler on this view.
                junkDoneAnimation.removeAllAnimatorListeners();
                listener.onFinished();
            }
        });
        junkDoneAnimation.playAnimation();
    }

    private void animateInfoUp() {
        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.anim_move_up_long);
        junkDoneInfo.setVisibility(View.VISIBLE);
        junkDoneInfo.startAnimation(anim);
    }

    private void animateAdUp() {
        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.anim_move_up_long);
        nativeAdCard.setVisibility(View.VISIBLE);
        nativeAdCard.startAnimation(anim);
    }

    private void animateButtonUp() {
        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.anim_move_up_long);
        moreCleanerButton.setVisibility(View.VISIBLE);
        moreCleanerButton.startAnimation(anim);
    }

    /**
     * Cards start GONE so they take no layout space; the compression Lottie, arrow and path texts
     * start INVISIBLE so the card keeps its layout once shown; all junk-done views start GONE.
     */
    private void bindViews() {
        bigFileView = activity.findViewById(R.id.view_do_clean_big_file);
        bigFileView.setVisibility(View.GONE);

        compressionView = activity.findViewById(R.id.view_photo_compression);
        compressionView.setVisibility(View.GONE);

        compressAnimation = activity.findViewById(R.id.animation_compress);
        compressAnimation.setVisibility(View.INVISIBLE);

        originalPathText = activity.findViewById(R.id.tv_original_path);
        compressPathText = activity.findViewById(R.id.tv_compress_path);

        nextIcon = activity.findViewById(R.id.icon_next);
        nextIcon.setVisibility(View.INVISIBLE);
        originalPathText.setVisibility(View.INVISIBLE);
        compressPathText.setVisibility(View.INVISIBLE);

        junkDoneAnimation = activity.findViewById(R.id.animation_clean_junk_done);
        junkDoneBackground = activity.findViewById(R.id.bg_clean_file_done);
        junkDoneInfo = activity.findViewById(R.id.tv_clean_junk_done_info);
        moreCleanerButton = activity.findViewById(R.id.btn_results_more_cleaner);
        nativeAdCard = activity.findViewById(R.id.card_native_ad_5);

        if (junkDoneAnimation != null) junkDoneAnimation.setVisibility(View.GONE);
        if (junkDoneBackground != null) junkDoneBackground.setVisibility(View.GONE);
        if (junkDoneInfo != null) junkDoneInfo.setVisibility(View.GONE);
        if (moreCleanerButton != null) moreCleanerButton.setVisibility(View.GONE);
        if (nativeAdCard != null) nativeAdCard.setVisibility(View.GONE);
    }

    private void hideResults() {
        bigFileView.setVisibility(View.GONE);
        // Running move-up animations are cleared before hiding, since a view with an active
        // animation is still drawn.
        junkDoneBackground.clearAnimation();
        junkDoneInfo.clearAnimation();
        moreCleanerButton.clearAnimation();
        nativeAdCard.clearAnimation();
        junkDoneAnimation.setVisibility(View.GONE);
        junkDoneBackground.setVisibility(View.GONE);
        junkDoneInfo.setVisibility(View.GONE);
        moreCleanerButton.setVisibility(View.GONE);
        nativeAdCard.setVisibility(View.GONE);
        // dismissing is reset only after onHidden returns, so a hideBigFileView call made from
        // inside onHidden is ignored.
        listener.onHidden();
        dismissing = false;
    }
}
