/*
 * Character span that paints text with a horizontal two-colour gradient. It is recomputed on every
 * draw from the width of the stored string.
 */
package com.ads.control.customview;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

public class GradientTextSpan extends CharacterStyle implements UpdateAppearance {

    private final int startColor;
    private final int endColor;
    private String text;

    public GradientTextSpan(String text, int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
        this.text = text;
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        // The gradient runs from x=0 to the measured width of the stored string, not of the
        // spanned characters. CLAMP extends the end colour past that width.
        float textWidth = tp.measureText(text);
        final LinearGradient shader = new LinearGradient(0f, 0f, textWidth, 0f, startColor,
                endColor, Shader.TileMode.CLAMP);
        tp.setShader(shader);
    }
}
