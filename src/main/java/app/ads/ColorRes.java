/*
 * Groups color identifiers as int constants in an abstract, static-only holder, so callers read
 * them by class name and never create an instance. The first sixty-three are literal numbers fixed
 * in source. The two gradient entries are copied from the generated R color class, so only they
 * track the numbering the build assigns.
 */
package app.ads;

public abstract class ColorRes {

    /**
     * These three literals are not consecutive and stand apart from the block below.
     */
    public static final int mbridgeColorAlpha = 2131099649;

    public static final int mbridgeColorBeta = 2131099651;

    public static final int mbridgeColorGamma = 2131099711;

    /**
     * From mbridge_black to mbridge_white the sixty literals rise by exactly one per entry in
     * declaration order. Inserting, removing or reordering a name inside this block breaks that
     * sequence unless every later value is shifted too.
     */
    public static final int mbridge_black = 2131100762;

    public static final int mbridge_black_66 = 2131100763;

    public static final int mbridge_black_alpha_50 = 2131100764;

    public static final int mbridge_cm_feedback_dialog_chice_bg_pressed = 2131100765;

    public static final int mbridge_cm_feedback_rb_text_color_color_list = 2131100766;

    public static final int mbridge_color_999999 = 2131100767;

    public static final int mbridge_color_cc000000 = 2131100768;

    /**
     * This is a separate constant from mbridge_color_cc000000 two entries above; with the trailing
     * 1 it takes the next value in the run, 2131100769 against 2131100768.
     */
    public static final int mbridge_color_cc0000001 = 2131100769;

    public static final int mbridge_common_white = 2131100770;

    public static final int mbridge_cpb_blue = 2131100771;

    public static final int mbridge_cpb_blue_dark = 2131100772;

    public static final int mbridge_cpb_green = 2131100773;

    public static final int mbridge_cpb_green_dark = 2131100774;

    public static final int mbridge_cpb_grey = 2131100775;

    public static final int mbridge_cpb_red = 2131100776;

    public static final int mbridge_cpb_red_dark = 2131100777;

    public static final int mbridge_cpb_white = 2131100778;

    public static final int mbridge_dd_grey = 2131100779;

    public static final int mbridge_ee_grey = 2131100780;

    public static final int mbridge_interstitial_black = 2131100781;

    public static final int mbridge_interstitial_white = 2131100782;

    public static final int mbridge_more_offer_list_bg = 2131100783;

    public static final int mbridge_nativex_cta_txt_nor = 2131100784;

    public static final int mbridge_nativex_cta_txt_pre = 2131100785;

    public static final int mbridge_nativex_land_cta_bg_nor = 2131100786;

    public static final int mbridge_nativex_por_cta_bg_nor = 2131100787;

    public static final int mbridge_nativex_por_cta_bg_pre = 2131100788;

    public static final int mbridge_nativex_sound_bg = 2131100789;

    public static final int mbridge_purple_200 = 2131100790;

    public static final int mbridge_purple_500 = 2131100791;

    public static final int mbridge_purple_700 = 2131100792;

    public static final int mbridge_reward_black = 2131100793;

    public static final int mbridge_reward_cta_bg = 2131100794;

    public static final int mbridge_reward_desc_textcolor = 2131100795;

    public static final int mbridge_reward_endcard_hor_bg = 2131100796;

    public static final int mbridge_reward_endcard_land_bg = 2131100797;

    public static final int mbridge_reward_endcard_line_bg = 2131100798;

    public static final int mbridge_reward_endcard_vast_bg = 2131100799;

    public static final int mbridge_reward_kiloo_background = 2131100800;

    public static final int mbridge_reward_layer_text_bg = 2131100801;

    public static final int mbridge_reward_minicard_bg = 2131100802;

    public static final int mbridge_reward_six_black_transparent = 2131100803;

    public static final int mbridge_reward_six_black_transparent1 = 2131100804;

    public static final int mbridge_reward_six_black_transparent2 = 2131100805;

    public static final int mbridge_reward_title_textcolor = 2131100806;

    public static final int mbridge_reward_white = 2131100807;

    public static final int mbridge_splash_count_time_skip_text_color = 2131100808;

    public static final int mbridge_teal_200 = 2131100809;

    public static final int mbridge_teal_700 = 2131100810;

    public static final int mbridge_video_common_alertview_bg = 2131100811;

    public static final int mbridge_video_common_alertview_cancel_button_bg_default = 2131100812;

    public static final int mbridge_video_common_alertview_cancel_button_bg_pressed = 2131100813;

    public static final int mbridge_video_common_alertview_cancel_button_textcolor = 2131100814;

    public static final int mbridge_video_common_alertview_confirm_button_bg_default = 2131100815;

    public static final int mbridge_video_common_alertview_confirm_button_bg_pressed = 2131100816;

    public static final int mbridge_video_common_alertview_confirm_button_textcolor = 2131100817;

    public static final int mbridge_video_common_alertview_content_textcolor = 2131100818;

    public static final int mbridge_video_common_alertview_feedback_rb_bg = 2131100819;

    public static final int mbridge_video_common_alertview_title_textcolor = 2131100820;

    public static final int mbridge_white = 2131100821;

    // Names with no fixed number: the generated R.
    public static final int gradientStart = mirilio.phonecleaner.batterydoctor.fastcharging.R.color.gradientStart;
    public static final int gradientEnd = mirilio.phonecleaner.batterydoctor.fastcharging.R.color.gradientEnd;
}
