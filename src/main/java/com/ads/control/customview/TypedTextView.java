package com.ads.control.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView that types its text out one character at a time while typing is enabled; disabling
 * pauses at the current character and enabling again carries on.
 */
public class TypedTextView extends AppCompatTextView {
    private static final long CHAR_DELAY_MS = 50;

    private CharSequence fullText;
    private int shown;
    private boolean typing;

    private final Runnable typeNext = new Runnable() {
        @Override
        public void run() {
            if (!typing || fullText == null || shown >= fullText.length()) return;
            shown++;
            TypedTextView.super.setText(fullText.subSequence(0, shown), BufferType.NORMAL);
            postDelayed(this, CHAR_DELAY_MS);
        }
    };

    public TypedTextView(Context context) {
        super(context);
    }

    public TypedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fullText = getText();
        shown = 0;
    }

    /** Sets the text to type; typing starts from its first character. */
    @Override
    public void setText(CharSequence text, BufferType type) {
        fullText = text;
        shown = 0;
        super.setText(typing ? "" : text, type);
        if (typing) {
            removeCallbacks(typeNext);
            post(typeNext);
        }
    }

    public void setTypingEnabled(boolean enabled) {
        typing = enabled;
        removeCallbacks(typeNext);
        if (enabled) post(typeNext);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(typeNext);
        super.onDetachedFromWindow();
    }
}
