/*
 * Holds drawable identifiers as int constants in an abstract holder that is only read statically.
 * The eight leading entries and the long block after them are literal numbers written in source.
 * The final eight are copied from the generated R drawable class, so they follow the build's
 * numbering.
 */
package app.ads;

public abstract class DrawableRes {

    /**
     * The values in this group of eight are scattered: the first two are two apart, then come
     * three consecutive values and three more consecutive values, none joined to the block that
     * follows.
     */
    public static final int mbridgeDrawableAlpha = 2131230932;

    public static final int mbridgeDrawableBeta = 2131230934;

    public static final int mbridgeDrawableGamma = 2131231486;

    public static final int mbridgeDrawableDelta = 2131231487;

    public static final int mbridgeDrawableEpsilon = 2131231488;

    public static final int mbridgeDrawableZeta = 2131231613;

    public static final int mbridgeDrawableEta = 2131231614;

    public static final int mbridgeDrawableTheta = 2131231615;

    /**
     * From mbridge_arrow_down_white to mbridge_video_common_half_star the 154 literals rise by
     * exactly one per entry in declaration order. Adding, dropping or reordering a name here means
     * every later value in the run must be adjusted to keep that sequence.
     */
    public static final int mbridge_arrow_down_white = 2131231643;

    public static final int mbridge_arrow_down_white_blackbg = 2131231644;

    public static final int mbridge_arrow_up_black = 2131231645;

    public static final int mbridge_arrow_up_white = 2131231646;

    public static final int mbridge_banner_close = 2131231647;

    public static final int mbridge_bottom_media_control = 2131231648;

    public static final int mbridge_cm_alertview_bg = 2131231649;

    public static final int mbridge_cm_alertview_cancel_bg = 2131231650;

    public static final int mbridge_cm_alertview_cancel_bg_nor = 2131231651;

    public static final int mbridge_cm_alertview_cancel_bg_pressed = 2131231652;

    public static final int mbridge_cm_alertview_confirm_bg = 2131231653;

    public static final int mbridge_cm_alertview_confirm_bg_nor = 2131231654;

    public static final int mbridge_cm_alertview_confirm_bg_pressed = 2131231655;

    public static final int mbridge_cm_backward = 2131231656;

    public static final int mbridge_cm_backward_disabled = 2131231657;

    public static final int mbridge_cm_backward_nor = 2131231658;

    public static final int mbridge_cm_backward_selected = 2131231659;

    public static final int mbridge_cm_browser = 2131231660;

    public static final int mbridge_cm_btn_shake = 2131231661;

    public static final int mbridge_cm_circle_50black = 2131231662;

    public static final int mbridge_cm_end_animation = 2131231663;

    public static final int mbridge_cm_exits = 2131231664;

    public static final int mbridge_cm_exits_nor = 2131231665;

    public static final int mbridge_cm_exits_selected = 2131231666;

    public static final int mbridge_cm_feedback_btn_bg = 2131231667;

    public static final int mbridge_cm_feedback_choice_btn_bg = 2131231668;

    public static final int mbridge_cm_feedback_choice_btn_bg_nor = 2131231669;

    public static final int mbridge_cm_feedback_choice_btn_bg_pressed = 2131231670;

    public static final int mbridge_cm_feedback_dialog_view_bg = 2131231671;

    public static final int mbridge_cm_feedback_dialog_view_btn_bg = 2131231672;

    public static final int mbridge_cm_forward = 2131231673;

    public static final int mbridge_cm_forward_disabled = 2131231674;

    public static final int mbridge_cm_forward_nor = 2131231675;

    public static final int mbridge_cm_forward_selected = 2131231676;

    public static final int mbridge_cm_head = 2131231677;

    public static final int mbridge_cm_highlight = 2131231678;

    public static final int mbridge_cm_progress = 2131231679;

    public static final int mbridge_cm_progress_drawable = 2131231680;

    public static final int mbridge_cm_progress_icon = 2131231681;

    public static final int mbridge_cm_refresh = 2131231682;

    public static final int mbridge_cm_refresh_nor = 2131231683;

    public static final int mbridge_cm_refresh_selected = 2131231684;

    public static final int mbridge_cm_tail = 2131231685;

    public static final int mbridge_demo_star_nor = 2131231686;

    public static final int mbridge_demo_star_sel = 2131231687;

    public static final int mbridge_finger_media_control = 2131231688;

    public static final int mbridge_icon_click_circle = 2131231689;

    public static final int mbridge_icon_click_hand = 2131231690;

    public static final int mbridge_icon_play_bg = 2131231691;

    public static final int mbridge_interstitial_close = 2131231692;

    public static final int mbridge_interstitial_over = 2131231693;

    public static final int mbridge_native_advanced_close_icon = 2131231694;

    public static final int mbridge_native_bg_loading_camera = 2131231695;

    public static final int mbridge_nativex_close = 2131231696;

    public static final int mbridge_nativex_cta_land_nor = 2131231697;

    public static final int mbridge_nativex_cta_land_pre = 2131231698;

    public static final int mbridge_nativex_cta_por_nor = 2131231699;

    public static final int mbridge_nativex_cta_por_pre = 2131231700;

    public static final int mbridge_nativex_full_land_close = 2131231701;

    public static final int mbridge_nativex_full_protial_close = 2131231702;

    public static final int mbridge_nativex_fullview_background = 2131231703;

    public static final int mbridge_nativex_pause = 2131231704;

    public static final int mbridge_nativex_play = 2131231705;

    public static final int mbridge_nativex_play_bg = 2131231706;

    public static final int mbridge_nativex_play_progress = 2131231707;

    /**
     * The eight numbered sound entries take consecutive values in numeric order, so soundN equals
     * mbridge_nativex_sound1 plus N minus 1; for example sound5 is 2131231708 + 4 = 2131231712.
     */
    public static final int mbridge_nativex_sound1 = 2131231708;

    public static final int mbridge_nativex_sound2 = 2131231709;

    public static final int mbridge_nativex_sound3 = 2131231710;

    public static final int mbridge_nativex_sound4 = 2131231711;

    public static final int mbridge_nativex_sound5 = 2131231712;

    public static final int mbridge_nativex_sound6 = 2131231713;

    public static final int mbridge_nativex_sound7 = 2131231714;

    public static final int mbridge_nativex_sound8 = 2131231715;

    public static final int mbridge_nativex_sound_animation = 2131231716;

    public static final int mbridge_nativex_sound_bg = 2131231717;

    public static final int mbridge_nativex_sound_close = 2131231718;

    public static final int mbridge_nativex_sound_open = 2131231719;

    public static final int mbridge_order_layout_list_bg = 2131231720;

    public static final int mbridge_reward_activity_ad_end_land_des_rl_hot = 2131231721;

    public static final int mbridge_reward_close = 2131231722;

    public static final int mbridge_reward_close_ec = 2131231723;

    public static final int mbridge_reward_end_card_shape_bg = 2131231724;

    public static final int mbridge_reward_end_close_shape_oval = 2131231725;

    public static final int mbridge_reward_end_land_shape = 2131231726;

    public static final int mbridge_reward_end_pager_logo = 2131231727;

    public static final int mbridge_reward_end_shape_oval = 2131231728;

    public static final int mbridge_reward_flag_cn = 2131231729;

    public static final int mbridge_reward_flag_en = 2131231730;

    public static final int mbridge_reward_more_offer_default_bg = 2131231731;

    public static final int mbridge_reward_notice = 2131231732;

    public static final int mbridge_reward_popview_close = 2131231733;

    public static final int mbridge_reward_shape_choice = 2131231734;

    public static final int mbridge_reward_shape_choice_rl = 2131231735;

    public static final int mbridge_reward_shape_end_pager = 2131231736;

    public static final int mbridge_reward_shape_mf_selector = 2131231737;

    public static final int mbridge_reward_shape_mof_like_normal = 2131231738;

    public static final int mbridge_reward_shape_mof_like_pressed = 2131231739;

    public static final int mbridge_reward_shape_order = 2131231740;

    public static final int mbridge_reward_shape_order_history = 2131231741;

    public static final int mbridge_reward_shape_progress = 2131231742;

    public static final int mbridge_reward_shape_videoend_buttonbg = 2131231743;

    public static final int mbridge_reward_sound_close = 2131231744;

    public static final int mbridge_reward_sound_open = 2131231745;

    /**
     * Every two_title variant except the two zh entries is an adjacent _land and _por pair with
     * land first, so each por value is its land value plus one; the en pair, for example, is
     * 2131231748 and 2131231749.
     */
    public static final int mbridge_reward_two_title_arabia_land = 2131231746;

    public static final int mbridge_reward_two_title_arabia_por = 2131231747;

    public static final int mbridge_reward_two_title_en_land = 2131231748;

    public static final int mbridge_reward_two_title_en_por = 2131231749;

    public static final int mbridge_reward_two_title_france_land = 2131231750;

    public static final int mbridge_reward_two_title_france_por = 2131231751;

    public static final int mbridge_reward_two_title_germany_land = 2131231752;

    public static final int mbridge_reward_two_title_germany_por = 2131231753;

    public static final int mbridge_reward_two_title_japan_land = 2131231754;

    public static final int mbridge_reward_two_title_japan_por = 2131231755;

    public static final int mbridge_reward_two_title_korea_land = 2131231756;

    public static final int mbridge_reward_two_title_korea_por = 2131231757;

    public static final int mbridge_reward_two_title_russian_land = 2131231758;

    public static final int mbridge_reward_two_title_russian_por = 2131231759;

    public static final int mbridge_reward_two_title_zh = 2131231760;

    public static final int mbridge_reward_two_title_zh_trad = 2131231761;

    public static final int mbridge_reward_user = 2131231762;

    public static final int mbridge_reward_vast_end_close = 2131231763;

    public static final int mbridge_reward_vast_end_ok = 2131231764;

    public static final int mbridge_reward_video_icon = 2131231765;

    public static final int mbridge_reward_video_progress_bg = 2131231766;

    public static final int mbridge_reward_video_progressbar_bg = 2131231767;

    public static final int mbridge_reward_video_time_count_num_bg = 2131231768;

    public static final int mbridge_shape_btn = 2131231769;

    public static final int mbridge_shape_corners_bg = 2131231770;

    public static final int mbridge_shape_line = 2131231771;

    public static final int mbridge_shape_splash_circle_14 = 2131231772;

    public static final int mbridge_shape_splash_corners_14 = 2131231773;

    public static final int mbridge_shape_splash_rightbottom_corners_10 = 2131231774;

    public static final int mbridge_slide_hand = 2131231775;

    public static final int mbridge_slide_rightarrow = 2131231776;

    public static final int mbridge_splash_ad_right_bottom_corner_en = 2131231777;

    public static final int mbridge_splash_ad_right_bottom_corner_zh = 2131231778;

    public static final int mbridge_splash_btn_arrow_right = 2131231779;

    public static final int mbridge_splash_btn_circle = 2131231780;

    public static final int mbridge_splash_btn_finger = 2131231781;

    public static final int mbridge_splash_btn_go = 2131231782;

    public static final int mbridge_splash_btn_light = 2131231783;

    public static final int mbridge_splash_button_bg_gray = 2131231784;

    public static final int mbridge_splash_button_bg_gray_55 = 2131231785;

    public static final int mbridge_splash_button_bg_green = 2131231786;

    public static final int mbridge_splash_close_bg = 2131231787;

    public static final int mbridge_splash_m_circle = 2131231788;

    public static final int mbridge_splash_notice = 2131231789;

    public static final int mbridge_splash_pop_ad = 2131231790;

    public static final int mbridge_splash_pop_ad_en = 2131231791;

    public static final int mbridge_splash_popview_close = 2131231792;

    public static final int mbridge_splash_popview_default = 2131231793;

    public static final int mbridge_video_common_full_star = 2131231794;

    public static final int mbridge_video_common_full_while_star = 2131231795;

    public static final int mbridge_video_common_half_star = 2131231796;

    // Names with no fixed number: the generated R.
    public static final int guideImage1 = mirilio.phonecleaner.batterydoctor.fastcharging.R.drawable.ads_guide_image1;
    /**
     * These field names drop the ads_ prefix of the R entries they copy, so guideImage2 reads
     * R.drawable.ads_guide_image2; look up the R name when renaming a resource.
     */
    public static final int guideImage2 = mirilio.phonecleaner.batterydoctor.fastcharging.R.drawable.ads_guide_image2;
    public static final int guideImage3 = mirilio.phonecleaner.batterydoctor.fastcharging.R.drawable.ads_guide_image3;
    public static final int planBackground = mirilio.phonecleaner.batterydoctor.fastcharging.R.drawable.ads_plan_background;
    public static final int planSelectedBackground = mirilio.phonecleaner.batterydoctor.fastcharging.R.drawable.ads_plan_selected_background;
    public static final int slide1 = mirilio.phonecleaner.batterydoctor.fastcharging.R.drawable.ads_slide1;
    public static final int slide2 = mirilio.phonecleaner.batterydoctor.fastcharging.R.drawable.ads_slide2;
    public static final int slide3 = mirilio.phonecleaner.batterydoctor.fastcharging.R.drawable.ads_slide3;
}
