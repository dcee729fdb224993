package app.ads;

/** Animations of the paywall and thank-you screens. */
public abstract class AnimIds {
    public static final int thanksImageIn = mirilio.phonecleaner.batterydoctor.fastcharging.R.anim.ads_thanks_image_in;
    public static final int thanksTextIn = mirilio.phonecleaner.batterydoctor.fastcharging.R.anim.ads_thanks_text_in;
    public static final int closeButtonIn = mirilio.phonecleaner.batterydoctor.fastcharging.R.anim.ads_close_button_in;
    public static final int logoAppear = mirilio.phonecleaner.batterydoctor.fastcharging.R.anim.ads_logo_appear;
}
