/*
 * Holds int layout resource ids for inflating ad views, read as static fields through the class
 * name. The ids are set in three ways: literal initializers, blank finals given values in one
 * static block, and copies of fields in the generated R class. The last two kinds are read from
 * this class at run time, after it is initialized. No field reads another, so the initialization
 * order, which is text order, changes no value.
 */
package app.ads;

/**
 * Layout resource ids used to inflate the ad views.
 */
public abstract class LayoutIds {
    /**
     * These four uppercase fields have no initializer and get their values in the static block, so
     * they are not compile-time constants and cannot serve as switch case labels. A and B get the
     * adjacent values 2131558686 and 2131558687, and C and D get 2131558694 and 2131558695.
     */
    public static final int layoutIdA;
    public static final int layoutIdB;
    public static final int layoutIdC;
    public static final int layoutIdD;

    /**
     * Like the uppercase fields, the lowercase ones are set in the static block, where their
     * values rise with the letter in uneven steps. LowerA to LowerB skips 2131558468, and LowerG
     * to LowerH jumps from 2131558474 to 2131558480.
     */
    public static final int layoutIdLowerA;
    public static final int layoutIdLowerB;
    public static final int layoutIdLowerC;
    public static final int layoutIdLowerD;
    public static final int layoutIdLowerE;
    public static final int layoutIdLowerF;
    public static final int layoutIdLowerG;
    public static final int layoutIdLowerH;
    public static final int layoutIdLowerI;
    public static final int layoutIdLowerJ;
    public static final int layoutIdLowerK;
    public static final int layoutIdLowerL;
    public static final int layoutIdLowerM;

    /**
     * From layoutIdLowerK at 2131558670 each following letter adds one, so layoutIdLowerZ is
     * 2131558670 + 15 = 2131558685, and layoutIdA continues the same run at 2131558686. Only parts
     * of the sequence are contiguous, so a neighbour's value does not show whether a number is
     * unused.
     */
    public static final int layoutIdLowerN;
    public static final int layoutIdLowerO;
    public static final int layoutIdLowerP;
    public static final int layoutIdLowerQ;
    public static final int layoutIdLowerR;
    public static final int layoutIdLowerS;
    public static final int layoutIdLowerT;
    public static final int layoutIdLowerU;
    public static final int layoutIdLowerV;
    public static final int layoutIdLowerW;
    public static final int layoutIdLowerX;
    public static final int layoutIdLowerY;
    public static final int layoutIdLowerZ;

    /**
     * Each field from here to mbridge_splash_portrait has a literal initializer, which makes it a
     * constant variable that javac copies into every class reading it, so a changed value reaches
     * those classes only when they are recompiled. The 47 values run consecutively from 2131558584
     * to 2131558630, and no static-block value falls inside that range.
     */
    public static final int mbridge_activity = 2131558584;
    public static final int mbridge_alertview_layout = 2131558585;
    /**
     * ViewIds has a field with this name holding the view id 2131363063. Both are plain ints, so
     * taking the name from the wrong class still compiles, and a static on-demand import of both
     * classes makes the bare name ambiguous.
     */
    public static final int mbridge_bt_container = 2131558586;
    public static final int mbridge_cm_alertview = 2131558587;
    public static final int mbridge_cm_feedback_notice_layout = 2131558588;
    public static final int mbridge_cm_feedbackview = 2131558589;
    public static final int mbridge_cm_loading_layout = 2131558590;
    public static final int mbridge_interstitial_activity = 2131558591;
    public static final int mbridge_more_offer_activity = 2131558592;
    public static final int mbridge_nativex_fullbasescreen = 2131558593;
    public static final int mbridge_nativex_fullscreen_top = 2131558594;
    public static final int mbridge_nativex_mbmediaview = 2131558595;
    public static final int mbridge_nativex_playerview = 2131558596;
    public static final int mbridge_order_layout_item = 2131558597;
    public static final int mbridge_order_layout_list_landscape = 2131558598;
    public static final int mbridge_order_layout_list_portrait = 2131558599;
    public static final int mbridge_playercommon_player_view = 2131558600;
    public static final int mbridge_reward_activity_video_templete = 2131558601;
    public static final int mbridge_reward_activity_video_templete_transparent = 2131558602;
    public static final int mbridge_reward_clickable_cta = 2131558603;
    public static final int mbridge_reward_end_card_layout_landscape = 2131558604;
    /**
     * Values follow the names in character-code order with no gaps: ..._landscape is 2131558604,
     * ..._landscape_1302 is 2131558605 and ..._portrait is 2131558606. There is therefore no
     * unused number between any two neighbours in this run.
     */
    public static final int mbridge_reward_end_card_layout_landscape_1302 = 2131558605;
    public static final int mbridge_reward_end_card_layout_portrait = 2131558606;
    public static final int mbridge_reward_end_card_layout_portrait_1302 = 2131558607;
    public static final int mbridge_reward_end_card_more_offer_item = 2131558608;
    public static final int mbridge_reward_endcard_h5 = 2131558609;
    public static final int mbridge_reward_endcard_native_half_landscape = 2131558610;
    public static final int mbridge_reward_endcard_native_half_portrait = 2131558611;
    public static final int mbridge_reward_endcard_native_hor = 2131558612;
    public static final int mbridge_reward_endcard_native_land = 2131558613;
    public static final int mbridge_reward_endcard_vast = 2131558614;
    public static final int mbridge_reward_layer_floor = 2131558615;
    public static final int mbridge_reward_layer_floor_302 = 2131558616;
    public static final int mbridge_reward_layer_floor_5002010 = 2131558617;
    public static final int mbridge_reward_layer_floor_802 = 2131558618;
    public static final int mbridge_reward_layer_floor_902 = 2131558619;
    public static final int mbridge_reward_layer_floor_904 = 2131558620;
    public static final int mbridge_reward_layer_floor_bottom = 2131558621;
    public static final int mbridge_reward_layer_floor_half_portrait = 2131558622;
    public static final int mbridge_reward_more_offer_view = 2131558623;
    public static final int mbridge_reward_videoend_cover = 2131558624;
    public static final int mbridge_reward_videoview_item = 2131558625;
    public static final int mbridge_reward_view_tag_item = 2131558626;
    public static final int mbridge_same_choice_one_layout_landscape = 2131558627;
    public static final int mbridge_same_choice_one_layout_portrait = 2131558628;
    public static final int mbridge_splash_landscape = 2131558629;
    public static final int mbridge_splash_portrait = 2131558630;

    static {
        // Java requires every blank final above to be assigned exactly once here, so dropping or
        // repeating an assignment is a compile error. The values are fixed when the class is first
        // initialized.
        layoutIdA = 2131558686;
        layoutIdB = 2131558687;

        layoutIdC = 2131558694;
        layoutIdD = 2131558695;

        layoutIdLowerA = 2131558467;
        layoutIdLowerB = 2131558469;
        layoutIdLowerC = 2131558470;
        layoutIdLowerD = 2131558471;
        layoutIdLowerE = 2131558472;
        layoutIdLowerF = 2131558473;
        layoutIdLowerG = 2131558474;
        layoutIdLowerH = 2131558480;
        layoutIdLowerI = 2131558481;
        layoutIdLowerJ = 2131558482;
        layoutIdLowerK = 2131558670;
        layoutIdLowerL = 2131558671;
        layoutIdLowerM = 2131558672;

        layoutIdLowerN = 2131558673;
        layoutIdLowerO = 2131558674;
        layoutIdLowerP = 2131558675;
        layoutIdLowerQ = 2131558676;
        layoutIdLowerR = 2131558677;
        layoutIdLowerS = 2131558678;
        layoutIdLowerT = 2131558679;
        layoutIdLowerU = 2131558680;
        layoutIdLowerV = 2131558681;
        layoutIdLowerW = 2131558682;
        layoutIdLowerX = 2131558683;
        layoutIdLowerY = 2131558684;
        layoutIdLowerZ = 2131558685;
    }

    // Names with no fixed number: the generated R.
    public static final int activityAdAppear = mirilio.phonecleaner.batterydoctor.fastcharging.R.layout.ads_activity_ad_appear;
    /**
     * These fields copy values from R.layout, built from the project's resources, so they follow
     * the resource build rather than a number written in this file. They, and activityAdAppear
     * just above, are initialized after the static block, in text order.
     */
    public static final int activityGuide = mirilio.phonecleaner.batterydoctor.fastcharging.R.layout.ads_activity_guide;
    public static final int activityGuideBottom = mirilio.phonecleaner.batterydoctor.fastcharging.R.layout.ads_activity_guide_bottom;
    public static final int activityGuideLine = mirilio.phonecleaner.batterydoctor.fastcharging.R.layout.ads_activity_guide_line;
    public static final int activityGuideLineTop = mirilio.phonecleaner.batterydoctor.fastcharging.R.layout.ads_activity_guide_line_top;
    public static final int activityInApp = mirilio.phonecleaner.batterydoctor.fastcharging.R.layout.ads_activity_in_app;
    public static final int bannerPlaceholder = mirilio.phonecleaner.batterydoctor.fastcharging.R.layout.ads_banner_placeholder;
    public static final int inApp = mirilio.phonecleaner.batterydoctor.fastcharging.R.layout.ads_in_app;
    public static final int itemGuideLine = mirilio.phonecleaner.batterydoctor.fastcharging.R.layout.ads_item_guide_line;
    /**
     * The three size names Larger, MediumLarger and Small each come in four forms: plain, CtaTop,
     * Loading and CtaTopLoading. That gives the 12 fields from nativeLarger to nativeSmallLoading,
     * each a separate layout id.
     */
    public static final int nativeLarger = mirilio.phonecleaner.batterydoctor.fastcharging.R.layout.ads_native_larger;
    public static final int nativeLargerCtaTop = mirilio.phonecleaner.batterydoctor.fastcharging.R.layout.ads_native_larger_cta_top;
    public static final int nativeLargerCtaTopLoading = mirilio.phonecleaner.batterydoctor.fastcharging.R.layout.ads_native_larger_cta_top_loading;
    public static final int nativeLargerLoading = mirilio.phonecleaner.batterydoctor.fastcharging.R.layout.ads_native_larger_loading;
    public static final int nativeMediumLarger = mirilio.phonecleaner.batterydoctor.fastcharging.R.layout.ads_native_medium_larger;
    public static final int nativeMediumLargerCtaTop = mirilio.phonecleaner.batterydoctor.fastcharging.R.layout.ads_native_medium_larger_cta_top;
    public static final int nativeMediumLargerCtaTopLoading = mirilio.phonecleaner.batterydoctor.fastcharging.R.layout.ads_native_medium_larger_cta_top_loading;
    public static final int nativeMediumLargerLoading = mirilio.phonecleaner.batterydoctor.fastcharging.R.layout.ads_native_medium_larger_loading;
    public static final int nativeSmall = mirilio.phonecleaner.batterydoctor.fastcharging.R.layout.ads_native_small;
    public static final int nativeSmallCtaTop = mirilio.phonecleaner.batterydoctor.fastcharging.R.layout.ads_native_small_cta_top;
    public static final int nativeSmallCtaTopLoading = mirilio.phonecleaner.batterydoctor.fastcharging.R.layout.ads_native_small_cta_top_loading;
    public static final int nativeSmallLoading = mirilio.phonecleaner.batterydoctor.fastcharging.R.layout.ads_native_small_loading;
    /**
     * ViewIds.textButton has the same name but reads R.id, while this field reads R.layout. Both
     * are int, so passing one where the other is expected still compiles.
     */
    public static final int textButton = mirilio.phonecleaner.batterydoctor.fastcharging.R.layout.ads_text_button;
    public static final int textButtonPopup = mirilio.phonecleaner.batterydoctor.fastcharging.R.layout.ads_text_button_popup;
    public static final int thankYou = mirilio.phonecleaner.batterydoctor.fastcharging.R.layout.ads_thank_you;
}
