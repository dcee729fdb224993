/*
 * Runs a once-a-second countdown on the main looper. start() resets the count and posts tick. Each
 * tick shows the current number, replays the optional animation, decrements and reposts itself
 * until the count reaches zero, then hides the text and calls the listener. cancel() only removes
 * the pending tick and clears the animation, so the text stays visible and the listener is not
 * called.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging.view;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

/**
 * Counts down on a TextView: shows start, start - 1, ... 1, one number a second, playing the
 * given animation on each, then hides the text and tells the listener.
 */
public class CountdownAnimator {

    public interface OnFinishedListener {
        void onFinished(CountdownAnimator animator);
    }

    private static final long STEP_MS = 1000;
    private final TextView textView;
    private final int startCount;
    private int count;
    private Animation animation;
    private OnFinishedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // With startCount 3 the text shows 3, 2, 1 at 0s, 1s and 2s and is hidden at 3s; a
            // start count of zero or less hides it on the first tick.
            if (count > 0) {
                textView.setText(String.valueOf(count));
                if (animation != null) {
                    textView.startAnimation(animation);
                }
                count--;
                handler.postDelayed(this, STEP_MS);
            } else {
                textView.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onFinished(CountdownAnimator.this);
                }
            }
        }
    };

    public CountdownAnimator(TextView textView, int startCount) {
        this.textView = textView;
        this.startCount = startCount;
    }

    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    public void setOnFinishedListener(OnFinishedListener listener) {
        this.listener = listener;
    }

    public void start() {
        // Removing any pending tick first keeps a restart from running two chains of ticks at
        // once.
        handler.removeCallbacks(tick);
        count = startCount;
        textView.setVisibility(View.VISIBLE);
        handler.post(tick);
    }

    public void cancel() {
        handler.removeCallbacks(tick);
        textView.clearAnimation();
    }
}
