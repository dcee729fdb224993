/*
 * TextView that loads an asset font and scales its text size from layout attributes while it is
 * constructed. Text size is read from StyleAttrs.ATTRS, corrected by the user's font setting in
 * AppPrefs, and given a fixed fallback offset when that setting cannot be read.
 */
package com.ads.control.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;

import com.rey.material.widget.TextView;

import app.ads.AppResources;
import app.ads.StyleAttrs;

import ads3.AdUtils;
import ads3.AppPrefs;

public class CustomTextView extends TextView {

    /**
     * Pixel size taken from the attribute, or -1 when none was positive. Nothing reads it back.
     */
    private int textSizePx = -1;

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyFontAttribute(context, attrs);
        applyTextSizeAttribute(context, attrs);
    }

    private void applyTextSizeAttribute(Context context, AttributeSet attrs) {
        TypedArray attributeArray = context.obtainStyledAttributes(attrs, StyleAttrs.ATTRS);
        int textSize = attributeArray.getDimensionPixelSize(StyleAttrs.TEXT_SIZE_ATTR, 0);
        // A zero or absent size attribute keeps the TextView's default size.
        if (textSize > 0) {
            textSizePx = textSize;
            setCustomTextSize(context, textSize);
        }
        attributeArray.recycle();
    }

    private void applyFontAttribute(Context context, AttributeSet attrs) {
        TypedArray attributeArray = context.obtainStyledAttributes(attrs, StyleAttrs.ATTRS);
        String attributeResourceId = attributeArray.getString(StyleAttrs.FONT_ATTR);
        setCustomFont(context, attributeResourceId);
        attributeArray.recycle();
    }

    /**
     * The size becomes size − 3dp + (setting + 1)dp. For example, a setting of 2 leaves it
     * unchanged, and a setting of 5 enlarges it by 3dp.
     */
    public void setCustomTextSize(Context appContext, int size) {
        try {
            int sizeConvert = AdUtils.dpToPx(appContext, 3);
            int sizeSettingPx = size - sizeConvert;

            int defaultSetting = AppPrefs.getInt("font_setting_size");
            int settingBigPx = AdUtils.dpToPx(appContext, defaultSetting + 1);

            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeSettingPx + settingBigPx);
        } catch (Exception ignored) {
            // If reading the setting fails, the size is computed as if the setting were 3, a net
            // 1dp larger.
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, size - AdUtils.dpToPx(appContext, 3) + AdUtils.dpToPx(appContext, 4));
        }
    }

    /**
     * A null name uses the default font resource. A failed load is logged, returns false and
     * leaves the typeface as it was.
     */
    public boolean setCustomFont(Context ctx, String asset) {
        Typeface tf;
        try {
            if (asset == null) {
                asset = ctx.getString(AppResources.DEFAULT_FONT);
            }
            tf = Typeface.createFromAsset(ctx.getAssets(), "fonts/" + asset + ".ttf");
        } catch (Exception ignored) {
            Log.e("TextView", "Unable to load typeface: " + ignored.getMessage());
            return false;
        }

        setTypeface(tf);
        return true;
    }
}
