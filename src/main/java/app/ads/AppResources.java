package app.ads;

/**
 * String resources of the ad layer and the paywall: preference file name, default font, ad unit ids,
 * product ids, paywall and guide texts.
 */
public abstract class AppResources {
    public static final int preferences_name = mirilio.phonecleaner.batterydoctor.fastcharging.R.string.preferences_name;
    public static final int defaultFont = mirilio.phonecleaner.batterydoctor.fastcharging.R.string.defaultFont;
    public static final int admobAppId = mirilio.phonecleaner.batterydoctor.fastcharging.R.string.admobAppId;
    public static final int admobBannerId = mirilio.phonecleaner.batterydoctor.fastcharging.R.string.admobBannerId;
    public static final int admobInterstitialId = mirilio.phonecleaner.batterydoctor.fastcharging.R.string.admobInterstitialId;
    public static final int admobNativeId = mirilio.phonecleaner.batterydoctor.fastcharging.R.string.admobNativeId;
    public static final int admobOpenId = mirilio.phonecleaner.batterydoctor.fastcharging.R.string.admobOpenId;
    public static final int applovinBannerId = mirilio.phonecleaner.batterydoctor.fastcharging.R.string.applovinBannerId;
    public static final int applovinInterstitialId = mirilio.phonecleaner.batterydoctor.fastcharging.R.string.applovinInterstitialId;
    public static final int applovinNativeId = mirilio.phonecleaner.batterydoctor.fastcharging.R.string.applovinNativeId;
    public static final int applovinOpenId = mirilio.phonecleaner.batterydoctor.fastcharging.R.string.applovinOpenId;
    public static final int applovinSdkKey = mirilio.phonecleaner.batterydoctor.fastcharging.R.string.applovinSdkKey;
    public static final int inAppProduct1 = mirilio.phonecleaner.batterydoctor.fastcharging.R.string.inAppProduct1;
    public static final int inAppProduct2 = mirilio.phonecleaner.batterydoctor.fastcharging.R.string.inAppProduct2;
    public static final int subscriptionProduct1 = mirilio.phonecleaner.batterydoctor.fastcharging.R.string.subscriptionProduct1;
    public static final int subscriptionProduct2 = mirilio.phonecleaner.batterydoctor.fastcharging.R.string.subscriptionProduct2;
    public static final int subscriptionProduct3 = mirilio.phonecleaner.batterydoctor.fastcharging.R.string.subscriptionProduct3;
    public static final int subscriptionProduct4 = mirilio.phonecleaner.batterydoctor.fastcharging.R.string.subscriptionProduct4;
    public static final int subscriptionProduct5 = mirilio.phonecleaner.batterydoctor.fastcharging.R.string.subscriptionProduct5;
    public static final int subscriptionProduct6 = mirilio.phonecleaner.batterydoctor.fastcharging.R.string.subscriptionProduct6;
    public static final int subscriptionProduct7 = mirilio.phonecleaner.batterydoctor.fastcharging.R.string.subscriptionProduct7;
    public static final int featureOne = mirilio.phonecleaner.batterydoctor.fastcharging.R.string.featureOne;
    public static final int featureTwo = mirilio.phonecleaner.batterydoctor.fastcharging.R.string.featureTwo;
    public static final int featureThree = mirilio.phonecleaner.batterydoctor.fastcharging.R.string.featureThree;
    public static final int featureFour = mirilio.phonecleaner.batterydoctor.fastcharging.R.string.featureFour;
    public static final int featureFive = mirilio.phonecleaner.batterydoctor.fastcharging.R.string.featureFive;
    public static final int guideTitle1 = mirilio.phonecleaner.batterydoctor.fastcharging.R.string.guideTitle1;
    public static final int guideTitle2 = mirilio.phonecleaner.batterydoctor.fastcharging.R.string.guideTitle2;
    public static final int guideTitle3 = mirilio.phonecleaner.batterydoctor.fastcharging.R.string.guideTitle3;
    public static final int lifetimeLabel = mirilio.phonecleaner.batterydoctor.fastcharging.R.string.lifetimeLabel;
    public static final int monthOnceText = mirilio.phonecleaner.batterydoctor.fastcharging.R.string.monthOnceText;
    public static final int monthUnit = mirilio.phonecleaner.batterydoctor.fastcharging.R.string.monthUnit;
    public static final int monthlyFormat = mirilio.phonecleaner.batterydoctor.fastcharging.R.string.monthlyFormat;
    public static final int offerFormat = mirilio.phonecleaner.batterydoctor.fastcharging.R.string.offerFormat;
    public static final int oneTimeFormat = mirilio.phonecleaner.batterydoctor.fastcharging.R.string.oneTimeFormat;
    public static final int periodLabel = mirilio.phonecleaner.batterydoctor.fastcharging.R.string.periodLabel;
    public static final int planTitleText = mirilio.phonecleaner.batterydoctor.fastcharging.R.string.planTitleText;
    public static final int privacyLinkText = mirilio.phonecleaner.batterydoctor.fastcharging.R.string.privacyLinkText;
    public static final int proSuffix = mirilio.phonecleaner.batterydoctor.fastcharging.R.string.proSuffix;
    public static final int sixMonthOnceText = mirilio.phonecleaner.batterydoctor.fastcharging.R.string.sixMonthOnceText;
    public static final int sixMonthUnit = mirilio.phonecleaner.batterydoctor.fastcharging.R.string.sixMonthUnit;
    public static final int subscribeText = mirilio.phonecleaner.batterydoctor.fastcharging.R.string.subscribeText;
    public static final int subscribeWeekText = mirilio.phonecleaner.batterydoctor.fastcharging.R.string.subscribeWeekText;
    public static final int termsFormat = mirilio.phonecleaner.batterydoctor.fastcharging.R.string.termsFormat;
    public static final int termsLinkText = mirilio.phonecleaner.batterydoctor.fastcharging.R.string.termsLinkText;
    public static final int thenPriceFormat = mirilio.phonecleaner.batterydoctor.fastcharging.R.string.thenPriceFormat;
    public static final int threeMonthOnceText = mirilio.phonecleaner.batterydoctor.fastcharging.R.string.threeMonthOnceText;
    public static final int threeMonthUnit = mirilio.phonecleaner.batterydoctor.fastcharging.R.string.threeMonthUnit;
    public static final int titleString = mirilio.phonecleaner.batterydoctor.fastcharging.R.string.titleString;
    public static final int trialDescription = mirilio.phonecleaner.batterydoctor.fastcharging.R.string.trialDescription;
    public static final int trialPrefix = mirilio.phonecleaner.batterydoctor.fastcharging.R.string.trialPrefix;
    public static final int weekOnceText = mirilio.phonecleaner.batterydoctor.fastcharging.R.string.weekOnceText;
    public static final int weekUnit = mirilio.phonecleaner.batterydoctor.fastcharging.R.string.weekUnit;
    public static final int weeklyPriceFormat = mirilio.phonecleaner.batterydoctor.fastcharging.R.string.weeklyPriceFormat;
    public static final int yearOnceText = mirilio.phonecleaner.batterydoctor.fastcharging.R.string.yearOnceText;
    public static final int yearUnit = mirilio.phonecleaner.batterydoctor.fastcharging.R.string.yearUnit;
    public static final int yearlyFormat = mirilio.phonecleaner.batterydoctor.fastcharging.R.string.yearlyFormat;
    public static final int yearlyTrialText = mirilio.phonecleaner.batterydoctor.fastcharging.R.string.yearlyTrialText;

    /** The default font's file name in assets/fonts (without .ttf). */
    public static final int DEFAULT_FONT = defaultFont;

    // The paywalls read prices under the product ids that BaseAdActivity.loadPrices writes them
    // under, so each plan's key is the same string resource as its product.
    public static final int yearProductId = subscriptionProduct1;
    public static final int monthProductId = subscriptionProduct2;
    public static final int threeMonthProductId = subscriptionProduct3;
    public static final int sixMonthProductId = subscriptionProduct4;
    public static final int weekProductId = subscriptionProduct5;
    public static final int proProductId = inAppProduct1;
    public static final int yearlyProductKey = subscriptionProduct1;
    public static final int monthlyProductKey = subscriptionProduct2;
    public static final int weeklyProductKey = subscriptionProduct5;
    public static final int oneTimeProductKey = inAppProduct1;
}
