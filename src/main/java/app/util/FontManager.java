/*
 * Loads four typefaces from assets once and applies them to TextViews. A "use system font" flag
 * read from the FONT_CONFIG preferences decides whether the default typeface is used instead. The
 * flag is only read at construction or on loadSystemFontSetting. setUseSystemFont changes it in
 * memory only.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.widget.TextView;

public class FontManager {
    private final Typeface productSansBold;
    private final Typeface productSansRegular;
    private final Typeface robotoBold;
    private final Typeface robotoRegular;
    private final SharedPreferences preferences;

    private boolean useSystemFont = false;

    public FontManager(Context context) {
        this.preferences = context.getSharedPreferences("FONT_CONFIG", Context.MODE_PRIVATE);
        loadSystemFontSetting();
        // Asset loading happens eagerly here, so a missing font file fails construction.
        this.robotoRegular = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Regular.ttf");
        this.robotoBold = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Bold.ttf");
        this.productSansRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Product-Sans-Regular.ttf");
        this.productSansBold = Typeface.createFromAsset(context.getAssets(), "fonts/Product-Sans-Bold.ttf");
    }

    public static void applyProductSansFont(Context context, TextView textView) {
        // Static and independent of the system-font flag; it creates a new Typeface from assets on
        // every call instead of reusing a loaded one.
        textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Product-Sans-Regular.ttf"));
    }

    public Typeface getTypeface() {
        // Null tells the caller to use the platform default typeface.
        return this.useSystemFont ? null : productSansRegular;
    }

    public void applyRobotoBold(TextView textView) {
        if (this.useSystemFont) {
            // In system-font mode this uses the default typeface with BOLD style.
            textView.setTypeface(null, Typeface.BOLD);
        } else {
            textView.setTypeface(this.robotoBold);
        }
    }

    public void applyRobotoRegular(TextView textView) {
        // Ignores the system-font flag and always applies the asset font.
        textView.setTypeface(this.robotoRegular);
    }

    public void applyProductSansBold(TextView textView) {
        if (this.useSystemFont) {
            textView.setTypeface(null, Typeface.BOLD);
        } else {
            textView.setTypeface(this.productSansBold);
        }
    }

    public void applyProductSansRegular(TextView textView) {
        if (this.useSystemFont) {
            textView.setTypeface(null, Typeface.NORMAL);
        } else {
            textView.setTypeface(this.productSansRegular);
        }
    }

    public void loadSystemFontSetting() {
        // Defaults to false, so asset fonts are used until the preference is set.
        this.useSystemFont = this.preferences.getBoolean("KEY_SETTING_SYSTEM_FONT", false);
    }

    public void setUseSystemFont(boolean useSystemFont) {
        // The new value is not saved; a later loadSystemFontSetting overwrites it with the stored
        // preference.
        this.useSystemFont = useSystemFont;
    }
}
