/*
 * Holds dimension identifiers as int constants: twelve literal values written in source plus
 * bannerHeight, which is taken from the generated R dimen class.
 */
package app.ads;

public abstract class DimenRes {

    public static final int mbridgeDimenBase = 2131165946;

    /**
     * The eleven literals from here through mbridge_video_common_alertview_title_size rise by one
     * per entry, and mbridgeDimenBase above sits apart from them.
     */
    public static final int mbridge_video_common_alertview_bg_padding = 2131166814;

    public static final int mbridge_video_common_alertview_button_height = 2131166815;

    public static final int mbridge_video_common_alertview_button_margintop = 2131166816;

    public static final int mbridge_video_common_alertview_button_radius = 2131166817;

    public static final int mbridge_video_common_alertview_button_textsize = 2131166818;

    public static final int mbridge_video_common_alertview_button_width = 2131166819;

    public static final int mbridge_video_common_alertview_content_margintop = 2131166820;

    public static final int mbridge_video_common_alertview_content_size = 2131166821;

    public static final int mbridge_video_common_alertview_contentview_maxwidth = 2131166822;

    public static final int mbridge_video_common_alertview_contentview_minwidth = 2131166823;

    public static final int mbridge_video_common_alertview_title_size = 2131166824;

    // Names with no fixed number: the generated R.
    public static final int bannerHeight = mirilio.phonecleaner.batterydoctor.fastcharging.R.dimen.bannerHeight;
}
