package app.ads;

/** Activity transition animations of the guide screens. */
public abstract class TransitionRes {
    public static final int enterAnim = mirilio.phonecleaner.batterydoctor.fastcharging.R.anim.ads_enter;
    public static final int exitAnim = mirilio.phonecleaner.batterydoctor.fastcharging.R.anim.ads_exit;
}
