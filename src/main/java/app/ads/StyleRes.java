package app.ads;

/** Themes of the ad layer's screens (dark and light app themes, the paywall's theme). */
public abstract class StyleRes {
    public static final int darkTheme = mirilio.phonecleaner.batterydoctor.fastcharging.R.style.AdsDarkTheme;
    public static final int lightTheme = mirilio.phonecleaner.batterydoctor.fastcharging.R.style.AdsLightTheme;
    public static final int inAppTheme = mirilio.phonecleaner.batterydoctor.fastcharging.R.style.AdsInAppTheme;
}
