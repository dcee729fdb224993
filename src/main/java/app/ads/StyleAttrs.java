package app.ads;

/** The styleable of CustomTextView / CustomButton: font file name and text size. */
public abstract class StyleAttrs {
    public static final int[] ATTRS = mirilio.phonecleaner.batterydoctor.fastcharging.R.styleable.CustomFontView;
    public static final int FONT_ATTR = mirilio.phonecleaner.batterydoctor.fastcharging.R.styleable.CustomFontView_customFont;
    public static final int TEXT_SIZE_ATTR = mirilio.phonecleaner.batterydoctor.fastcharging.R.styleable.CustomFontView_customTextSize;
}
