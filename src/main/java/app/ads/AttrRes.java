/*
 * Groups attribute identifiers as int constants in an abstract holder that is only read
 * statically. Most are literals written in source, while the last three are read from the
 * generated R attr class and so follow the build's resource numbering.
 */
package app.ads;

public abstract class AttrRes {

    public static final int mbridgeAttrAlpha = 2130968967;

    public static final int mbridgeAttrBeta = 2130970114;

    public static final int mbridgeAttrGamma = 2130970130;

    /**
     * From here to mbridge_strategy the six literals rise by exactly one per entry in declaration
     * order.
     */
    public static final int mbridge_click = 2130969847;

    public static final int mbridge_data = 2130969848;

    public static final int mbridge_effect = 2130969849;

    public static final int mbridge_effect_strategy = 2130969850;

    public static final int mbridge_report = 2130969851;

    public static final int mbridge_strategy = 2130969852;

    // Names with no fixed number: the generated R.
    public static final int accentColor = mirilio.phonecleaner.batterydoctor.fastcharging.R.attr.accentColor;
    public static final int toolbarStartColor = mirilio.phonecleaner.batterydoctor.fastcharging.R.attr.toolbarStartColor;
    public static final int toolbarEndColor = mirilio.phonecleaner.batterydoctor.fastcharging.R.attr.toolbarEndColor;
}
