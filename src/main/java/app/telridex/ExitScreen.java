/*
 * Plays a short goodbye sequence over the activity and then closes it. The constructor hides the
 * exit layout and sets the text fonts. start slides the layout in and, after 300 ms, plays the
 * Lottie view and fades the content text up. The title fades up once the content's animation ends,
 * and the activity finishes 2300 ms after start whatever state the animations are in. If setting
 * up the sequence throws, start finishes the activity at once instead.
 */
package app.telridex;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import app.util.FontManager;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;

public class ExitScreen {
    private final RelativeLayout exitLayout;
    private final TextView tvTitle;
    private final TextView tvContent;
    private final LottieAnimationView lottieAnimationView;

    private final Activity activity;
    private final FontManager viewHelper;

    public ExitScreen(Activity activity, FontManager viewHelper) {
        this.activity = activity;
        this.viewHelper = viewHelper;

        exitLayout = activity.findViewById(R.id.sub_view_exit_screen);
        exitLayout.setVisibility(View.GONE);

        tvTitle = activity.findViewById(R.id.tv_goodbye);
        tvContent = activity.findViewById(R.id.tv_goodbye_content);
        lottieAnimationView = activity.findViewById(R.id.lottie_bye);

        styleViews();
    }

    private void showExitAnimations() {

        final Animation slideInLeft = AnimationUtils.loadAnimation(
                activity,
                R.anim.slide_in_left
        );
        exitLayout.setVisibility(View.VISIBLE);
        exitLayout.startAnimation(slideInLeft);

        final Animation moveUpFadeIn = AnimationUtils.loadAnimation(
                activity,
                R.anim.anim_move_up_fade_in
        );

        // A second copy of the same animation is loaded so that only the run on the content text
        // carries the listener. The title then plays its own copy, so the title always appears
        // after the content, not together with it.
        final Animation moveUpFadeInDelayed = AnimationUtils.loadAnimation(
                activity,
                R.anim.anim_move_up_fade_in
        );
        moveUpFadeInDelayed.setAnimationListener(
                new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        tvTitle.setVisibility(View.VISIBLE);
                        tvTitle.startAnimation(moveUpFadeIn);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                }
        );

        new Handler().postDelayed(
                () -> playByeAnimation(moveUpFadeInDelayed),
                300L
        );

        // This timer is posted together with the 300 ms one, so it counts from start and not from
        // the end of any animation. Both Handlers use the calling thread's looper, so start must
        // be called on the UI thread.
        new Handler().postDelayed(
                activity::finish,
                2300L
        );
    }

    private void playByeAnimation(Animation animation) {
        float animationSpeed = 0.85f;
        lottieAnimationView.setSpeed(animationSpeed);
        lottieAnimationView.playAnimation();

        tvContent.setVisibility(View.VISIBLE);
        tvContent.startAnimation(animation);
    }

    // Áp dụng font cho các view text
    public void styleViews() {

        viewHelper.applyProductSansRegular(tvTitle);
        viewHelper.applyProductSansRegular(tvContent);
    }


    //********************** PUBLIC METHODS **********************

    public void start() {
        try {
            showExitAnimations();
        } catch (Exception e) {
            if (activity != null) {
                activity.finish();
            }
        }
    }
}
