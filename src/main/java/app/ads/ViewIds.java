/*
 * Holds int view ids for finding views inside the ad layouts, read as static fields through the
 * class name. The ids are set in three ways: literal initializers, which javac copies into reading
 * classes; blank finals set in one static block; and copies of R class fields, which are read at
 * run time. Most static-block names pair a letter with a 0-suffixed twin. Across the four series,
 * lowercase, uppercase, lowercase-0 and uppercase-0, the values rise strictly in that order. No
 * field depends on another, so initialization order affects no value.
 */
package app.ads;

/**
 * View ids used by the ad views.
 */
public abstract class ViewIds {
    /**
     * These names have no initializer and take their values in the static block below, so they are
     * not constant variables. Each read goes through this class at run time, and none can appear
     * as a switch case label, where a constant is required.
     */
    public static final int viewIdA;
    /**
     * A 0-suffixed name is its own id, not derived from its partner: viewIdA is 2131363015 while
     * viewIdA0 is 2131364639. The gap between partners differs by letter, as viewIdB to viewIdB0
     * spans 2131363021 to 2131364640.
     */
    public static final int viewIdA0;
    public static final int viewIdB;
    public static final int viewIdB0;
    public static final int viewIdC;
    public static final int viewIdC0;
    public static final int viewIdD;
    public static final int viewIdD0;
    public static final int viewIdE;
    public static final int viewIdE0;
    public static final int viewIdF;
    public static final int viewIdF0;
    public static final int viewIdG;
    public static final int viewIdG0;
    public static final int viewIdH;
    public static final int viewIdH0;
    public static final int viewIdI;
    public static final int viewIdI0;
    /**
     * Uppercase values rise with the letter but in uneven steps: viewIdI is 2131363291 and viewIdJ
     * jumps to 2131363447. The number for a letter therefore cannot be worked out from its
     * neighbours.
     */
    public static final int viewIdJ;
    public static final int viewIdJ0;
    public static final int viewIdK;
    public static final int viewIdK0;
    public static final int viewIdL;
    public static final int viewIdL0;
    public static final int viewIdM;
    public static final int viewIdM0;
    public static final int viewIdN;
    public static final int viewIdN0;
    public static final int viewIdO;
    public static final int viewIdO0;
    public static final int viewIdP;
    public static final int viewIdP0;
    public static final int viewIdQ;
    public static final int viewIdQ0;
    /**
     * The uppercase 0-suffixed series runs only from viewIdA0 to viewIdQ0, so from viewIdR to
     * viewIdZ each letter has a single field.
     */
    public static final int viewIdR;
    public static final int viewIdS;
    public static final int viewIdT;
    public static final int viewIdU;
    public static final int viewIdV;
    public static final int viewIdW;
    public static final int viewIdX;
    public static final int viewIdY;
    public static final int viewIdZ;
    /**
     * Every lowercase letter from a to z has both a plain field and a 0-suffixed one, 52 fields in
     * all. The plain ones hold the smallest values in the block, from 2131361865 for viewIdLowerA
     * to 2131362999 for viewIdLowerZ.
     */
    public static final int viewIdLowerA;
    public static final int viewIdLowerA0;
    public static final int viewIdLowerB;
    public static final int viewIdLowerB0;
    public static final int viewIdLowerC;
    public static final int viewIdLowerC0;
    public static final int viewIdLowerD;
    public static final int viewIdLowerD0;
    public static final int viewIdLowerE;
    public static final int viewIdLowerE0;
    public static final int viewIdLowerF;
    public static final int viewIdLowerF0;
    public static final int viewIdLowerG;
    public static final int viewIdLowerG0;
    public static final int viewIdLowerH;
    public static final int viewIdLowerH0;
    public static final int viewIdLowerI;
    public static final int viewIdLowerI0;
    public static final int viewIdLowerJ;
    public static final int viewIdLowerJ0;
    public static final int viewIdLowerK;
    public static final int viewIdLowerK0;
    public static final int viewIdLowerL;
    public static final int viewIdLowerL0;
    public static final int viewIdLowerM;
    public static final int viewIdLowerM0;
    /**
     * viewIdLowerN and viewIdLowerN0 lie in two far-apart ranges, 2131362085 and 2131363702, as
     * every lowercase pair does, so confusing the two names looks up a different id.
     */
    public static final int viewIdLowerN;
    public static final int viewIdLowerN0;
    public static final int viewIdLowerO;
    public static final int viewIdLowerO0;
    public static final int viewIdLowerP;
    public static final int viewIdLowerP0;
    public static final int viewIdLowerQ;
    public static final int viewIdLowerQ0;
    public static final int viewIdLowerR;
    public static final int viewIdLowerR0;
    public static final int viewIdLowerS;
    public static final int viewIdLowerS0;
    public static final int viewIdLowerT;
    public static final int viewIdLowerT0;
    public static final int viewIdLowerU;
    public static final int viewIdLowerU0;
    public static final int viewIdLowerV;
    public static final int viewIdLowerV0;
    public static final int viewIdLowerW;
    public static final int viewIdLowerW0;
    public static final int viewIdLowerX;
    public static final int viewIdLowerX0;
    public static final int viewIdLowerY;
    public static final int viewIdLowerY0;
    public static final int viewIdLowerZ;
    public static final int viewIdLowerZ0;

    /**
     * Each field from here to mbridge_windwv_content_rl has a literal initializer, so it is a
     * constant variable: javac copies its value into every class that reads it, and a change here
     * reaches those classes only after they are recompiled. The 184 values are consecutive, so
     * 2131363051 + 183 gives the last, 2131363234.
     */
    public static final int mbridge_alertview_close_button = 2131363051;
    public static final int mbridge_alertview_contentview = 2131363052;
    public static final int mbridge_alertview_continue_button = 2131363053;
    public static final int mbridge_alertview_titleview = 2131363054;
    public static final int mbridge_animation_click_view = 2131363055;
    public static final int mbridge_bottom_finger_bg = 2131363056;
    public static final int mbridge_bottom_icon_iv = 2131363057;
    public static final int mbridge_bottom_item_rl = 2131363058;
    public static final int mbridge_bottom_iv = 2131363059;
    public static final int mbridge_bottom_play_bg = 2131363060;
    public static final int mbridge_bottom_ration = 2131363061;
    public static final int mbridge_bottom_title_tv = 2131363062;
    /**
     * LayoutIds has a field with this name holding the layout id 2131558586, while this one holds
     * the view id 2131363063. Both are int, so taking the name from the wrong class compiles and
     * yields the other id.
     */
    public static final int mbridge_bt_container = 2131363063;
    public static final int mbridge_bt_container_root = 2131363064;
    public static final int mbridge_center_view = 2131363065;
    public static final int mbridge_choice_frl = 2131363066;
    public static final int mbridge_choice_one_countdown_tv = 2131363067;
    public static final int mbridge_cta_layout = 2131363068;
    public static final int mbridge_ec_layout_center = 2131363069;
    public static final int mbridge_ec_layout_top = 2131363070;
    public static final int mbridge_full_animation_content = 2131363071;
    public static final int mbridge_full_animation_player = 2131363072;
    public static final int mbridge_full_iv_close = 2131363073;
    public static final int mbridge_full_pb_loading = 2131363074;
    public static final int mbridge_full_player_parent = 2131363075;
    public static final int mbridge_full_rl_close = 2131363076;
    public static final int mbridge_full_rl_playcontainer = 2131363077;
    public static final int mbridge_full_tv_display_content = 2131363078;
    public static final int mbridge_full_tv_display_description = 2131363079;
    public static final int mbridge_full_tv_display_icon = 2131363080;
    public static final int mbridge_full_tv_display_title = 2131363081;
    public static final int mbridge_full_tv_feeds_star = 2131363082;
    public static final int mbridge_full_tv_install = 2131363083;
    public static final int mbridge_interstitial_iv_close = 2131363084;
    public static final int mbridge_interstitial_pb = 2131363085;
    public static final int mbridge_interstitial_wv = 2131363086;
    public static final int mbridge_iv_adbanner = 2131363087;
    public static final int mbridge_iv_adbanner_bg = 2131363088;
    public static final int mbridge_iv_appicon = 2131363089;
    public static final int mbridge_iv_close = 2131363090;
    public static final int mbridge_iv_flag = 2131363091;
    public static final int mbridge_iv_icon = 2131363092;
    public static final int mbridge_iv_iconbg = 2131363093;
    public static final int mbridge_iv_link = 2131363094;
    public static final int mbridge_iv_logo = 2131363095;
    public static final int mbridge_iv_pause = 2131363096;
    public static final int mbridge_iv_play = 2131363097;
    public static final int mbridge_iv_playend_pic = 2131363098;
    public static final int mbridge_iv_sound = 2131363099;
    public static final int mbridge_iv_sound_animation = 2131363100;
    public static final int mbridge_iv_vastclose = 2131363101;
    public static final int mbridge_iv_vastok = 2131363102;
    public static final int mbridge_layout_bottomLayout = 2131363103;
    public static final int mbridge_ll_loading = 2131363104;
    public static final int mbridge_ll_playerview_container = 2131363105;
    public static final int mbridge_lv_desc_tv = 2131363106;
    public static final int mbridge_lv_icon_iv = 2131363107;
    public static final int mbridge_lv_item_rl = 2131363108;
    public static final int mbridge_lv_iv = 2131363109;
    public static final int mbridge_lv_iv_bg = 2131363110;
    public static final int mbridge_lv_iv_burl = 2131363111;
    public static final int mbridge_lv_iv_cover = 2131363112;
    public static final int mbridge_lv_sv_starlevel = 2131363113;
    public static final int mbridge_lv_title_tv = 2131363114;
    public static final int mbridge_lv_tv_install = 2131363115;
    public static final int mbridge_more_offer_ll_item = 2131363116;
    public static final int mbridge_moreoffer_hls = 2131363117;
    public static final int mbridge_my_big_img = 2131363118;
    public static final int mbridge_native_ec_controller = 2131363119;
    public static final int mbridge_native_ec_layer_layout = 2131363120;
    public static final int mbridge_native_ec_layout = 2131363121;
    public static final int mbridge_native_ec_rl = 2131363122;
    public static final int mbridge_native_endcard_feed_btn = 2131363123;
    public static final int mbridge_native_order_camp_controller = 2131363124;
    public static final int mbridge_native_order_camp_feed_btn = 2131363125;
    public static final int mbridge_native_pb = 2131363126;
    public static final int mbridge_native_rl_root = 2131363127;
    public static final int mbridge_nativex_webview_layout = 2131363128;
    public static final int mbridge_nativex_webview_layout_webview = 2131363129;
    public static final int mbridge_order_view_h_lv = 2131363130;
    public static final int mbridge_order_view_iv_close = 2131363131;
    public static final int mbridge_order_view_lv = 2131363132;
    public static final int mbridge_order_viewed_tv = 2131363133;
    public static final int mbridge_playercommon_ll_loading = 2131363134;
    public static final int mbridge_playercommon_ll_sur_container = 2131363135;
    public static final int mbridge_playercommon_rl_root = 2131363136;
    public static final int mbridge_progress = 2131363137;
    /**
     * mbridge_progress, mbridge_progressBar and mbridge_progressBar1 are three distinct
     * consecutive ids, 2131363137 to 2131363139. Java names are case-sensitive, so a name that
     * differs only in letter case or a trailing digit refers to a different field, or to none and
     * fails to compile.
     */
    public static final int mbridge_progressBar = 2131363138;
    public static final int mbridge_progressBar1 = 2131363139;
    public static final int mbridge_reward_bottom_layout = 2131363140;
    public static final int mbridge_reward_bottom_widget = 2131363141;
    public static final int mbridge_reward_choice_one_like_iv = 2131363142;
    public static final int mbridge_reward_click_tv = 2131363143;
    public static final int mbridge_reward_cta_layout = 2131363144;
    public static final int mbridge_reward_desc_tv = 2131363145;
    public static final int mbridge_reward_end_card_item_iv = 2131363146;
    public static final int mbridge_reward_end_card_item_title_tv = 2131363147;
    public static final int mbridge_reward_end_card_like_tv = 2131363148;
    public static final int mbridge_reward_end_card_more_offer_rl = 2131363149;
    public static final int mbridge_reward_end_card_offer_title_rl = 2131363150;
    public static final int mbridge_reward_header_layout = 2131363151;
    public static final int mbridge_reward_icon_riv = 2131363152;
    public static final int mbridge_reward_logo_iv = 2131363153;
    public static final int mbridge_reward_popview = 2131363154;
    public static final int mbridge_reward_root_container = 2131363155;
    public static final int mbridge_reward_scale_webview_layout = 2131363156;
    public static final int mbridge_reward_segment_progressbar = 2131363157;
    public static final int mbridge_reward_stars_mllv = 2131363158;
    public static final int mbridge_reward_title_tv = 2131363159;
    public static final int mbridge_rl_content = 2131363160;
    public static final int mbridge_rl_mediaview_root = 2131363161;
    public static final int mbridge_rl_playing_close = 2131363162;
    public static final int mbridge_sound_switch = 2131363163;
    public static final int mbridge_splash_feedback = 2131363164;
    public static final int mbridge_splash_iv_foregroundimage = 2131363165;
    public static final int mbridge_splash_iv_icon = 2131363166;
    public static final int mbridge_splash_iv_image = 2131363167;
    public static final int mbridge_splash_iv_image_bg = 2131363168;
    public static final int mbridge_splash_iv_link = 2131363169;
    public static final int mbridge_splash_landscape_foreground = 2131363170;
    public static final int mbridge_splash_layout_appinfo = 2131363171;
    public static final int mbridge_splash_layout_foreground = 2131363172;
    public static final int mbridge_splash_topcontroller = 2131363173;
    public static final int mbridge_splash_tv_adcircle = 2131363174;
    public static final int mbridge_splash_tv_adrect = 2131363175;
    public static final int mbridge_splash_tv_app_desc = 2131363176;
    public static final int mbridge_splash_tv_appinfo = 2131363177;
    public static final int mbridge_splash_tv_click = 2131363178;
    public static final int mbridge_splash_tv_permission = 2131363179;
    public static final int mbridge_splash_tv_privacy = 2131363180;
    public static final int mbridge_splash_tv_skip = 2131363181;
    public static final int mbridge_splash_tv_title = 2131363182;
    public static final int mbridge_sv_starlevel = 2131363183;
    public static final int mbridge_tag_icon = 2131363184;
    public static final int mbridge_tag_title = 2131363185;
    public static final int mbridge_temp_container = 2131363186;
    /**
     * Values follow the names in character-code order with no gaps, where an uppercase letter
     * sorts before an underscore. So mbridge_textView at 2131363187 precedes mbridge_text_layout
     * at 2131363188, and no number is left free between neighbours.
     */
    public static final int mbridge_textView = 2131363187;
    public static final int mbridge_text_layout = 2131363188;
    public static final int mbridge_textureview = 2131363189;
    public static final int mbridge_title_layout = 2131363190;
    public static final int mbridge_top_control = 2131363191;
    public static final int mbridge_top_finger_bg = 2131363192;
    public static final int mbridge_top_icon_iv = 2131363193;
    public static final int mbridge_top_item_rl = 2131363194;
    public static final int mbridge_top_iv = 2131363195;
    public static final int mbridge_top_play_bg = 2131363196;
    public static final int mbridge_top_ration = 2131363197;
    public static final int mbridge_top_title_tv = 2131363198;
    public static final int mbridge_tv_appdesc = 2131363199;
    public static final int mbridge_tv_apptitle = 2131363200;
    public static final int mbridge_tv_count = 2131363201;
    public static final int mbridge_tv_cta = 2131363202;
    public static final int mbridge_tv_desc = 2131363203;
    public static final int mbridge_tv_flag = 2131363204;
    public static final int mbridge_tv_install = 2131363205;
    public static final int mbridge_tv_number = 2131363206;
    public static final int mbridge_tv_number_layout = 2131363207;
    public static final int mbridge_tv_reward_status = 2131363208;
    public static final int mbridge_tv_title = 2131363209;
    public static final int mbridge_tv_vasttag = 2131363210;
    public static final int mbridge_tv_vasttitle = 2131363211;
    public static final int mbridge_vec_btn = 2131363212;
    public static final int mbridge_vec_iv_close = 2131363213;
    public static final int mbridge_vec_iv_icon = 2131363214;
    public static final int mbridge_vec_tv_desc = 2131363215;
    public static final int mbridge_vec_tv_title = 2131363216;
    public static final int mbridge_vfpv = 2131363217;
    public static final int mbridge_vfpv_fl = 2131363218;
    public static final int mbridge_video_common_alertview_cancel_button = 2131363219;
    public static final int mbridge_video_common_alertview_confirm_button = 2131363220;
    public static final int mbridge_video_common_alertview_contentview = 2131363221;
    public static final int mbridge_video_common_alertview_contentview_scrollview = 2131363222;
    public static final int mbridge_video_common_alertview_private_action_button = 2131363223;
    public static final int mbridge_video_common_alertview_titleview = 2131363224;
    public static final int mbridge_video_progress_bar = 2131363225;
    public static final int mbridge_video_templete_container = 2131363226;
    public static final int mbridge_video_templete_progressbar = 2131363227;
    public static final int mbridge_video_templete_videoview = 2131363228;
    public static final int mbridge_video_templete_webview_parent = 2131363229;
    public static final int mbridge_videoview_bg = 2131363230;
    public static final int mbridge_view_cover = 2131363231;
    public static final int mbridge_viewgroup_ctaroot = 2131363232;
    public static final int mbridge_windwv_close = 2131363233;
    /**
     * This field closes the literal run at 2131363234. Among the numbers written in this file, the
     * next higher is viewIdC's 2131363280 from the static block, 46 above it.
     */
    public static final int mbridge_windwv_content_rl = 2131363234;

    static {
        // Java requires each blank final declared above to be assigned exactly once in this block,
        // so removing or repeating a line is a compile error. The values never land in the literal
        // run: the largest below it is viewIdB's 2131363021, and the smallest above it is
        // viewIdC's 2131363280.
        viewIdA = 2131363015;
        viewIdA0 = 2131364639;
        viewIdB = 2131363021;
        viewIdB0 = 2131364640;
        viewIdC = 2131363280;
        viewIdC0 = 2131364641;
        viewIdD = 2131363285;
        viewIdD0 = 2131364642;
        viewIdE = 2131363286;
        viewIdE0 = 2131364643;
        viewIdF = 2131363287;
        viewIdF0 = 2131364644;
        viewIdG = 2131363288;
        // viewIdG0 takes 2131364646 after viewIdF0's 2131364644, skipping 2131364645, and viewIdJ0
        // likewise skips 2131364649, so the uppercase 0-suffixed series is not contiguous either.
        viewIdG0 = 2131364646;
        viewIdH = 2131363290;
        viewIdH0 = 2131364647;
        viewIdI = 2131363291;
        viewIdI0 = 2131364648;

        viewIdJ = 2131363447;
        viewIdJ0 = 2131364650;
        viewIdK = 2131363448;
        viewIdK0 = 2131364651;
        viewIdL = 2131363451;
        viewIdL0 = 2131364652;
        viewIdM = 2131363452;
        // viewIdM0 at 2131364676 is 24 above viewIdL0, and viewIdN0 at 2131364882 is 206 above
        // viewIdM0. viewIdQ0 at 2131364957 is the largest value assigned in this block.
        viewIdM0 = 2131364676;
        viewIdN = 2131363453;
        viewIdN0 = 2131364882;
        viewIdO = 2131363454;
        viewIdO0 = 2131364883;
        viewIdP = 2131363509;
        viewIdP0 = 2131364884;
        viewIdQ = 2131363544;
        viewIdQ0 = 2131364957;
        // viewIdR, the first uppercase name with no 0-suffixed twin, is 2131363561. The uppercase
        // values end with viewIdZ at 2131363681, just below viewIdLowerA0's 2131363685, which
        // keeps the series order lowercase, uppercase, lowercase-0, uppercase-0.
        viewIdR = 2131363561;
        viewIdS = 2131363576;
        viewIdT = 2131363577;
        viewIdU = 2131363578;
        viewIdV = 2131363579;
        viewIdW = 2131363677;

        viewIdX = 2131363679;
        viewIdY = 2131363680;
        viewIdZ = 2131363681;
        // The statements here alternate each lowercase name with its 0-suffixed twin, but the
        // values fall in two separate bands. The plain names lie between 2131361865 and
        // 2131362999, below the whole uppercase series, and the twins lie between 2131363685 and
        // 2131364638, above it.
        viewIdLowerA = 2131361865;
        viewIdLowerA0 = 2131363685;
        viewIdLowerB = 2131361866;
        viewIdLowerB0 = 2131363686;
        viewIdLowerC = 2131361867;
        viewIdLowerC0 = 2131363688;
        viewIdLowerD = 2131361868;
        viewIdLowerD0 = 2131363689;
        viewIdLowerE = 2131361869;
        viewIdLowerE0 = 2131363690;
        viewIdLowerF = 2131361872;
        viewIdLowerF0 = 2131363691;
        viewIdLowerG = 2131361873;
        viewIdLowerG0 = 2131363692;
        viewIdLowerH = 2131361875;
        viewIdLowerH0 = 2131363693;
        viewIdLowerI = 2131361876;
        viewIdLowerI0 = 2131363694;
        viewIdLowerJ = 2131361877;
        viewIdLowerJ0 = 2131363695;
        // viewIdLowerK jumps to 2131362051, 174 above viewIdLowerJ's 2131361877, while the twins
        // viewIdLowerJ0 and viewIdLowerK0 differ by one. Steps in one band say nothing about the
        // other.
        viewIdLowerK = 2131362051;
        viewIdLowerK0 = 2131363696;
        viewIdLowerL = 2131362052;
        viewIdLowerL0 = 2131363697;
        viewIdLowerM = 2131362053;
        viewIdLowerM0 = 2131363698;

        viewIdLowerN = 2131362085;
        viewIdLowerN0 = 2131363702;
        viewIdLowerO = 2131362346;
        viewIdLowerO0 = 2131363704;
        viewIdLowerP = 2131362347;
        viewIdLowerP0 = 2131363707;
        viewIdLowerQ = 2131362348;
        viewIdLowerQ0 = 2131363708;
        viewIdLowerR = 2131362349;
        viewIdLowerR0 = 2131363710;
        viewIdLowerS = 2131362399;
        viewIdLowerS0 = 2131363711;
        viewIdLowerT = 2131362459;
        viewIdLowerT0 = 2131363712;
        viewIdLowerU = 2131362628;
        // viewIdLowerU0 at 2131363800 is the first large step among the lowercase twins, 88 above
        // viewIdLowerT0. Up to there the twins rise by one to four at a time.
        viewIdLowerU0 = 2131363800;

        viewIdLowerV = 2131362686;
        viewIdLowerV0 = 2131364069;
        viewIdLowerW = 2131362762;
        viewIdLowerW0 = 2131364293;
        viewIdLowerX = 2131362899;
        viewIdLowerX0 = 2131364506;
        viewIdLowerY = 2131362902;
        viewIdLowerY0 = 2131364507;
        // viewIdLowerZ0 at 2131364638 is followed directly by viewIdA0 at 2131364639, so the
        // lowercase-0 and uppercase-0 series form one ascending run across that boundary.
        viewIdLowerZ = 2131362999;
        viewIdLowerZ0 = 2131364638;
    }

    // Names with no fixed number: the generated R.
    public static final int adAdvertiser = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.adAdvertiser;
    /**
     * From here the fields copy R.id values from the class generated from the project's resources,
     * so they follow the resource build instead of a number written here. They, and adAdvertiser
     * just above, are initialized after the static block, in text order.
     */
    public static final int adAppearContent = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.adAppearContent;
    public static final int adBody = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.adBody;
    public static final int adCallToAction = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.adCallToAction;
    public static final int adContainer = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.adContainer;
    public static final int adHeadline = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.adHeadline;
    public static final int adIcon = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.adIcon;
    public static final int adLayout = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.adLayout;
    public static final int adMedia = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.adMedia;
    public static final int adOptions = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.adOptions;
    public static final int adPrice = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.adPrice;
    public static final int adStarRating = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.adStarRating;
    public static final int adStars = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.adStars;
    public static final int adStore = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.adStore;
    public static final int adTitle = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.adTitle;
    /**
     * adView1 to adView4 are four independent ids. The trailing digit is only part of the name,
     * and nothing here computes one id from another, so each is reached through its own field.
     */
    public static final int adView1 = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.adView1;
    public static final int adView2 = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.adView2;
    public static final int adView3 = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.adView3;
    public static final int adView4 = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.adView4;
    public static final int badgeText = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.badgeText;
    public static final int bodyText = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.bodyText;
    public static final int captionText = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.captionText;
    /**
     * checkIcon1 to checkIcon3, like planCard1 to planCard3 below, are separate ids with no
     * arithmetic link between them.
     */
    public static final int checkIcon1 = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.checkIcon1;
    public static final int checkIcon2 = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.checkIcon2;
    public static final int checkIcon3 = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.checkIcon3;
    public static final int closeButton = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.closeButton;
    public static final int discountText = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.discountText;
    public static final int footerText = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.footerText;
    public static final int guideBottom = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.guideBottom;
    public static final int guideBottomTrack = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.guideBottomTrack;
    public static final int guideContainer = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.guideContainer;
    public static final int guideDots = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.guideDots;
    public static final int guideImage = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.guideImage;
    public static final int guideNext = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.guideNext;
    public static final int guidePager = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.guidePager;
    public static final int guideSkip = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.guideSkip;
    public static final int guideSubtitle = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.guideSubtitle;
    public static final int guideText = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.guideText;
    public static final int guideTitle = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.guideTitle;
    public static final int halfYearPriceText = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.halfYearPriceText;
    public static final int headerText = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.headerText;
    public static final int iconButton = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.iconButton;
    public static final int imageSlider = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.imageSlider;
    public static final int insetsRoot = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.insetsRoot;
    public static final int lifetimeText = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.lifetimeText;
    public static final int logo = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.logo;
    public static final int longPriceText = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.longPriceText;
    public static final int maxAdLayout = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.maxAdLayout;
    public static final int mediumPriceText = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.mediumPriceText;
    public static final int monthOfferText = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.monthOfferText;
    public static final int monthPlan = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.monthPlan;
    public static final int monthPriceLabel = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.monthPriceLabel;
    public static final int monthlyPrice = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.monthlyPrice;
    public static final int nativeAdContainer = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.nativeAdContainer;
    public static final int nativeAdView = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.nativeAdView;
    public static final int nativeContainer = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.nativeContainer;
    public static final int oneTimeLayout = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.oneTimeLayout;
    public static final int oneTimePrice = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.oneTimePrice;
    public static final int planCard1 = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.planCard1;
    public static final int planCard2 = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.planCard2;
    public static final int planCard3 = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.planCard3;
    public static final int planOneLayout = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.planOneLayout;
    public static final int planTitle = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.planTitle;
    public static final int proInfo = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.proInfo;
    public static final int proPriceLabel = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.proPriceLabel;
    /**
     * shimmer, shimmerContainerNative and shimmerView are three distinct ids. findViewById returns
     * null when no view in the searched hierarchy carries the requested id, so choosing the wrong
     * one of these similar names fails at run time, not at compile time.
     */
    public static final int shimmer = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.shimmer;
    public static final int shimmerContainerNative = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.shimmerContainerNative;
    public static final int shimmerView = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.shimmerView;
    public static final int shortPriceText = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.shortPriceText;
    public static final int sixMonthOfferText = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.sixMonthOfferText;
    public static final int sixMonthPlan = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.sixMonthPlan;
    public static final int sixMonthPriceLabel = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.sixMonthPriceLabel;
    public static final int subheaderText = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.subheaderText;
    public static final int subscribeButton = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.subscribeButton;
    public static final int termsText = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.termsText;
    /**
     * LayoutIds.textButton has the same name but reads R.layout, while this one reads R.id. Both
     * are int, so either can be passed where the other is expected without a compile error.
     */
    public static final int textButton = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.textButton;
    public static final int textButtonContainer = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.textButtonContainer;
    public static final int thanksImage = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.thanksImage;
    public static final int thanksText = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.thanksText;
    public static final int threeMonthOfferText = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.threeMonthOfferText;
    public static final int threeMonthPlan = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.threeMonthPlan;
    public static final int threeMonthPriceLabel = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.threeMonthPriceLabel;
    public static final int titleText = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.titleText;
    public static final int trialBadge = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.trialBadge;
    public static final int trialNote = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.trialNote;
    public static final int trialText = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.trialText;
    /**
     * The week fields use several name shapes, weekOfferText, weekPeriod, weekPlan, weekPriceLabel
     * and weeklyPrice, each its own id. The month, three-month, six-month and year groups mix
     * shapes the same way, so a field name cannot be formed from the period alone.
     */
    public static final int weekOfferText = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.weekOfferText;
    public static final int weekPeriod = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.weekPeriod;
    public static final int weekPlan = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.weekPlan;
    public static final int weekPriceLabel = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.weekPriceLabel;
    public static final int weeklyPrice = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.weeklyPrice;
    public static final int yearOfferText = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.yearOfferText;
    public static final int yearPriceLabel = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.yearPriceLabel;
    public static final int yearPriceText = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.yearPriceText;
    /**
     * The R-derived list is in character-code order of names, uppercase before lowercase, as
     * monthPriceLabel before monthlyPrice shows. Since no field reads another, that order affects
     * only the order of initialization, not any value.
     */
    public static final int yearlyPrice = mirilio.phonecleaner.batterydoctor.fastcharging.R.id.yearlyPrice;
}
