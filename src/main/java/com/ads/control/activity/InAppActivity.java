/*
 * Builds a subscription purchase screen. onCreate binds the layout's views and fills them with
 * feature text and with price strings read from AppPrefs under keys built from each product id. It
 * also adds an offer or trial line for each plan, then shows or hides plans according to Firebase
 * Remote Config flags. Click listeners on the plan layouts pass the chosen product id to showAd
 * from BaseAdActivity: true for the five period plans, false for the one-time pro product. The
 * from_home and from_sign intent extras, read once in onCreate, decide whether the logo appears
 * through an animation and whether closing the screen also calls AdmobManager's getNativeCallback.
 */
package com.ads.control.activity;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.rey.material.widget.ImageView;
import com.rey.material.widget.RelativeLayout;

import app.ads.AnimIds;
import app.ads.AppResources;
import app.ads.LayoutIds;
import app.ads.ViewIds;

import ads.BaseAdActivity;

import ads2.AdmobManager;

import ads3.AppPrefs;

/**
 * Extends BaseAdActivity, whose showAd, loadAds and setFullscreenFlags are called from onCreate
 * and from the click listeners.
 */
public class InAppActivity extends BaseAdActivity {

    /**
     * Loaded and started only when the screen was opened with from_home; it stays null otherwise.
     */
    private Animation logoAnimation;
    /**
     * These five text views all receive the same feature string, chosen by length in onCreate.
     */
    private TextView headerTextView;

    private TextView subheaderTextView;
    private TextView footerTextView;
    private TextView captionTextView;

    private TextView bodyTextView;

    /**
     * These five views all receive one shared price text, which is the longest of the five
     * per-period price strings.
     */
    private TextView longPriceView;
    private TextView shortPriceView;
    private TextView mediumPriceView;
    private TextView halfYearPriceView;

    private TextView yearPriceView;
    /**
     * Made visible either at once or when the logo animation ends; clicking it closes the screen.
     */
    private ImageView logoView;

    /**
     * Holds the one-time pro purchase option, shown only when the pro_key_enable flag is true.
     */
    private RelativeLayout oneTimeLayout;
    /**
     * Holds the yearly plan; both the disable_trial and sub_key_year_enable flags set its
     * visibility, and the later year flag decides the final state.
     */
    private RelativeLayout planOneLayout;

    /**
     * Copied from the from_home intent extra in onCreate; false when the extra is absent.
     */
    private boolean fromHome = false;
    /**
     * Copied from the from_sign extra; read by onBackPressed and the logo click listener, so both
     * depend on onCreate having run.
     */
    private boolean fromSign = false;

    /**
     * Puts allText into textView with each string in boldTexts made bold and, when n is positive,
     * sized to n density-independent pixels. Only the first occurrence of each substring is
     * styled. Example: allText "Try free\nthen 14.99$" with boldTexts {"14.99$"} and n 13 gives
     * start 14 and end 20, so those six characters become bold at 13dp.
     */
    public static void setStyledText(TextView textView, String allText, String[] boldTexts, int n) {
        SpannableString spannableString = new SpannableString(allText);
        for (String boldText : boldTexts) {
            // indexOf returns -1 when boldText is missing, which leaves end one short of
            // boldText's length; both checks below reject that case.
            int start = allText.indexOf(boldText);
            int end = boldText.length() + start;
            if (start >= 0 && end <= allText.length()) {
                // StyleSpan(1) is Typeface.BOLD and flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE, so text
                // inserted at either edge would not take the style.
                spannableString.setSpan(new StyleSpan(1), start, end, 33);
            }
            if (n > 0 && start > -1) {
                // The true argument makes n a dip value rather than raw pixels; an n of 0 or less
                // leaves the size as it is.
                spannableString.setSpan(new AbsoluteSizeSpan(n, true), start, end, 33);
            }
        }
        // Replaces any text already set, so callers may set plain text first and still end up with
        // the spanned version.
        textView.setText(spannableString);
    }

    @Override
    public void onBackPressed() {
        boolean fromSign = this.fromSign;


        if (fromSign) {
            finish();
            AdmobManager.getInstance().getNativeCallback();
            return;
        }
        super.onBackPressed();
    }


    @Override
    protected void onCreate(Bundle bundle) {
        String concat3;
        String concat4;
        String concat5;
        String concat6;
        String concat7;
        String concat8;
        super.onCreate(bundle);
        int i = 0;
        // Inherited from BaseAdActivity and called before the layout is set.
        setFullscreenFlags();
        setContentView(LayoutIds.activityInApp);
        this.logoView = (ImageView) findViewById(ViewIds.logo);
        this.planOneLayout = (RelativeLayout) findViewById(ViewIds.planOneLayout);
        this.oneTimeLayout = (RelativeLayout) findViewById(ViewIds.oneTimeLayout);
        this.headerTextView = (TextView) findViewById(ViewIds.headerText);
        this.subheaderTextView = (TextView) findViewById(ViewIds.subheaderText);
        this.footerTextView = (TextView) findViewById(ViewIds.footerText);
        this.captionTextView = (TextView) findViewById(ViewIds.captionText);
        this.bodyTextView = (TextView) findViewById(ViewIds.bodyText);
        this.longPriceView = (TextView) findViewById(ViewIds.longPriceText);
        this.shortPriceView = (TextView) findViewById(ViewIds.shortPriceText);
        this.mediumPriceView = (TextView) findViewById(ViewIds.mediumPriceText);
        this.halfYearPriceView = (TextView) findViewById(ViewIds.halfYearPriceText);
        this.yearPriceView = (TextView) findViewById(ViewIds.yearPriceText);
        // The five feature strings are compared only by length, to pick one resource id that is
        // then shown in all five text views.
        String string = getString(AppResources.featureOne);
        String string2 = getString(AppResources.featureTwo);
        String string3 = getString(AppResources.featureThree);
        String string4 = getString(AppResources.featureFour);
        String string5 = getString(AppResources.featureFive);
        // All five text views get the longest of the candidate strings
        if (string.length() > 0) {
            i = string.length();
        }
        if (i < string2.length()) {
            i = string2.length();
        }
        if (i < string3.length()) {
            i = string3.length();
        }
        if (i < string4.length()) {
            i = string4.length();
        }
        if (i < string5.length()) {
            i = string5.length();
        }
        if (i == string.length()) {
            // setText receives the resource id, not the measured string, so each view resolves the
            // resource itself.
            this.headerTextView.setText(AppResources.featureOne);
            this.subheaderTextView.setText(AppResources.featureOne);
            this.footerTextView.setText(AppResources.featureOne);
            this.captionTextView.setText(AppResources.featureOne);
            this.bodyTextView.setText(AppResources.featureOne);
        } else if (i == string2.length()) {
            this.headerTextView.setText(AppResources.featureTwo);
            this.subheaderTextView.setText(AppResources.featureTwo);
            this.footerTextView.setText(AppResources.featureTwo);
            this.captionTextView.setText(AppResources.featureTwo);
            this.bodyTextView.setText(AppResources.featureTwo);
        } else if (i == string3.length()) {
            this.headerTextView.setText(AppResources.featureThree);
            this.subheaderTextView.setText(AppResources.featureThree);
            this.footerTextView.setText(AppResources.featureThree);
            this.captionTextView.setText(AppResources.featureThree);
            this.bodyTextView.setText(AppResources.featureThree);
        } else if (i == string4.length()) {
            this.headerTextView.setText(AppResources.featureFour);
            this.subheaderTextView.setText(AppResources.featureFour);
            this.footerTextView.setText(AppResources.featureFour);
            this.captionTextView.setText(AppResources.featureFour);
            this.bodyTextView.setText(AppResources.featureFour);
        } else if (i == string5.length()) {
            this.headerTextView.setText(AppResources.featureFive);
            this.subheaderTextView.setText(AppResources.featureFive);
            this.footerTextView.setText(AppResources.featureFive);
            this.captionTextView.setText(AppResources.featureFive);
            this.bodyTextView.setText(AppResources.featureFive);
        }
        // Each plan price is stored under its product id plus "_price", with a literal fallback
        // when the key is missing. The resulting text is price, slash, unit.
        String n = AppPrefs.getStringWithDefault(getString(AppResources.yearProductId) + "_price", "10$");
        StringBuilder sb = new StringBuilder();
        sb.append(n);
        sb.append("/");
        sb.append(getString(AppResources.yearUnit));
        String sb2 = sb.toString();
        String n2 = AppPrefs.getStringWithDefault(getString(AppResources.monthProductId) + "_price", "5$");
        StringBuilder sb3 = new StringBuilder();
        sb3.append(n2);
        sb3.append("/");
        sb3.append(getString(AppResources.monthUnit));
        String sb4 = sb3.toString();
        String n3 = AppPrefs.getStringWithDefault(getString(AppResources.sixMonthProductId) + "_price", "9$");
        StringBuilder sb5 = new StringBuilder();
        sb5.append(n3);
        sb5.append("/");
        sb5.append(getString(AppResources.sixMonthUnit));
        String sb6 = sb5.toString();
        String n4 = AppPrefs.getStringWithDefault(getString(AppResources.threeMonthProductId) + "_price", "8$");
        StringBuilder sb7 = new StringBuilder();
        sb7.append(n4);
        sb7.append("/");
        sb7.append(getString(AppResources.threeMonthUnit));
        String sb8 = sb7.toString();
        String n5 = AppPrefs.getStringWithDefault(getString(AppResources.weekProductId) + "_price", "3$");
        StringBuilder sb9 = new StringBuilder();
        sb9.append(n5);
        sb9.append("/");
        sb9.append(getString(AppResources.weekUnit));
        String sb10 = sb9.toString();
        // All price views get the longest price text
        int i2 = 0;
        // Ties resolve in the order six-month, three-month, year, month, week. Every candidate
        // contains a slash, so i2 always equals one of their lengths and the empty-string branch
        // is not reached. Example: lengths 11, 11 and 8 for six-month, three-month and year select
        // the six-month text.
        if (sb6.length() > 0) {
            i2 = sb6.length();
        }
        if (i2 < sb8.length()) {
            i2 = sb8.length();
        }
        if (i2 < sb2.length()) {
            i2 = sb2.length();
        }
        if (i2 < sb4.length()) {
            i2 = sb4.length();
        }
        if (i2 < sb10.length()) {
            i2 = sb10.length();
        }
        if (i2 == sb6.length()) {
            concat8 = sb6;
        } else if (i2 == sb8.length()) {
            concat8 = sb8;
        } else if (i2 == sb2.length()) {
            concat8 = sb2;
        } else if (i2 == sb4.length()) {
            concat8 = sb4;
        } else {
            concat8 = i2 == sb10.length() ? sb10 : "";
        }
        // The one chosen string goes to all five price views; the per-plan labels set near the end
        // of onCreate show each plan's own price.
        this.halfYearPriceView.setText(concat8);
        this.shortPriceView.setText(concat8);
        this.mediumPriceView.setText(concat8);
        this.longPriceView.setText(concat8);
        this.yearPriceView.setText(concat8);
        // Both extras default to false when the intent lacks them.
        this.fromHome = getIntent().getBooleanExtra("from_home", false);
        this.fromSign = getIntent().getBooleanExtra("from_sign", false);
        if (this.fromHome) {
            // setDuration forces 3000 ms regardless of the animation resource, and the listener
            // makes the logo visible (0) once the animation ends.
            this.logoAnimation = AnimationUtils.loadAnimation(this, AnimIds.logoAppear);
            this.logoAnimation.setDuration(3000);
            this.logoView.startAnimation(this.logoAnimation);
            this.logoAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Reaches the private logo field through the static accessor at the bottom of
                    // the class.
                    InAppActivity.getLogoView(InAppActivity.this).setVisibility(0);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
        } else {
            // Without from_home there is no animation, and the logo becomes visible (0) at once.
            this.logoView.setVisibility(0);
        }
        this.logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Follows the same close path as onBackPressed, except that without from_sign the
                // screen simply finishes.
                if (isFromSign(InAppActivity.this)) {
                    finish();
                    AdmobManager.getInstance().getNativeCallback();
                    return;
                }
                finish();
            }
        });
        this.planOneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InAppActivity inAppActivity = InAppActivity.this;
                // The yearly plan button passes true, like the other four period plans; only the
                // one-time product below passes false.
                inAppActivity.showAd(inAppActivity.getString(AppResources.yearProductId), true);
            }
        });
        // The plan view ids are kept in locals so that the remote-config checks at the end can
        // show or hide the same views.
        final int i3 = ViewIds.monthPlan;
        findViewById(i3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InAppActivity inAppActivity = InAppActivity.this;
                inAppActivity.showAd(inAppActivity.getString(AppResources.monthProductId), true);
            }
        });
        final int i4 = ViewIds.threeMonthPlan;
        findViewById(i4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InAppActivity inAppActivity = InAppActivity.this;
                inAppActivity.showAd(inAppActivity.getString(AppResources.threeMonthProductId), true);
            }
        });
        final int i5 = ViewIds.sixMonthPlan;
        findViewById(i5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InAppActivity inAppActivity = InAppActivity.this;
                inAppActivity.showAd(inAppActivity.getString(AppResources.sixMonthProductId), true);
            }
        });
        final int i6 = ViewIds.weekPlan;
        findViewById(i6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InAppActivity inAppActivity = InAppActivity.this;
                inAppActivity.showAd(inAppActivity.getString(AppResources.weekProductId), true);
            }
        });
        this.oneTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InAppActivity inAppActivity = InAppActivity.this;
                // The pro product is the only one passed to showAd with false.
                inAppActivity.showAd(inAppActivity.getString(AppResources.proProductId), false);
            }
        });
        // Yearly offer line, built by a three-way choice. An offer value above 0 under the product
        // id plus "_price_offer_value" picks the offer text. Otherwise a true "_once_price" flag
        // picks the fixed once text, and failing both, the trial description is shown. A missing
        // offer value reads as 0.0, so the offer branch needs a stored positive value.
        TextView textView = (TextView) findViewById(ViewIds.yearOfferText);
        StringBuilder sb11 = new StringBuilder();
        sb11.append(getString(AppResources.yearProductId));
        sb11.append("_price_offer_value");
        final float offerValue = AppPrefs.getFloat(sb11.toString(), 0.0f);
        String string6 = getString(AppResources.yearProductId);
        if (offerValue > 0.0f) {
            StringBuilder sb12 = new StringBuilder();
            // The first line formats offerFormat with the offer price. The second line formats
            // thenPriceFormat, with the unit appended, using the regular price.
            sb12.append(String.format(getString(AppResources.offerFormat), new Object[]{AppPrefs.getStringWithDefault(string6 + "_price_offer", "0$")}));
            sb12.append("\n");
            String sb13 = sb12.toString();
            StringBuilder sb14 = new StringBuilder();
            sb14.append(getString(AppResources.thenPriceFormat));
            sb14.append(" ");
            sb14.append(getString(AppResources.yearUnit));
            concat7 = sb13.concat(String.format(sb14.toString(), new Object[]{AppPrefs.getStringWithDefault(string6 + "_price", "14.99$")}));
            textView.setText(concat7);
            // Both the offer price and the regular price are bolded and sized to 13. The lookups
            // repeat the keys used to build the text, so the substrings can be found in it.
            setStyledText(textView, concat7, new String[]{AppPrefs.getStringWithDefault(string6 + "_price_offer", "0$"), AppPrefs.getStringWithDefault(string6 + "_price", "14.99$")}, 13);
        } else if (AppPrefs.getBooleanDefaultFalse(string6 + "_once_price")) {
            // In this branch the text is plain and carries no styled spans.
            textView.setText(getString(AppResources.yearOnceText));
        } else {
            // Trial branch: the trial description, a newline, then the formatted regular price,
            // with only the price styled.
            StringBuilder sb15 = new StringBuilder();
            sb15.append(getString(AppResources.trialDescription));
            sb15.append("\n");
            String sb16 = sb15.toString();
            StringBuilder sb17 = new StringBuilder();
            sb17.append(getString(AppResources.thenPriceFormat));
            sb17.append(" ");
            sb17.append(getString(AppResources.yearUnit));
            concat7 = sb16.concat(String.format(sb17.toString(), new Object[]{AppPrefs.getStringWithDefault(string6 + "_price", "14.99$")}));
            textView.setText(concat7);
            setStyledText(textView, concat7, new String[]{AppPrefs.getStringWithDefault(string6 + "_price", "14.99$")}, 13);
        }
        StringBuilder sb18 = new StringBuilder();
        sb18.append(getString(AppResources.monthProductId));
        sb18.append("_price_offer_value");
        // The month, three-month, six-month and week offer lines follow the same three-way choice
        // as the yearly one. Each uses its own view, unit, fallback price and once text.
        if (AppPrefs.getFloat(sb18.toString(), 0.0f) > 0.0f) {
            TextView textView2 = (TextView) findViewById(ViewIds.monthOfferText);
            String string7 = getString(AppResources.monthProductId);
            StringBuilder sb19 = new StringBuilder();
            sb19.append(String.format(getString(AppResources.offerFormat), new Object[]{AppPrefs.getStringWithDefault(string7 + "_price_offer", "0$")}));
            sb19.append("\n");
            String sb20 = sb19.toString();
            StringBuilder sb21 = new StringBuilder();
            sb21.append(getString(AppResources.thenPriceFormat));
            sb21.append(" ");
            sb21.append(getString(AppResources.monthUnit));
            concat6 = sb20.concat(String.format(sb21.toString(), new Object[]{AppPrefs.getStringWithDefault(string7 + "_price", "4.99$")}));
            textView2.setText(concat6);
            // Styling looks up the stored regular price again; setStyledText skips any substring
            // it cannot find in the text.
            setStyledText(textView2, concat6, new String[]{AppPrefs.getStringWithDefault(string7 + "_price_offer", "0$"), AppPrefs.getStringWithDefault(string7 + "_price", "14.99$")}, 13);
        } else if (AppPrefs.getBooleanDefaultFalse(getString(AppResources.monthProductId) + "_once_price")) {
            ((TextView) findViewById(ViewIds.monthOfferText)).setText(getString(AppResources.monthOnceText));
        } else {
            TextView textView3 = (TextView) findViewById(ViewIds.monthOfferText);
            String string8 = getString(AppResources.monthProductId);
            StringBuilder sb22 = new StringBuilder();
            sb22.append(getString(AppResources.trialDescription));
            sb22.append("\n");
            String sb23 = sb22.toString();
            StringBuilder sb24 = new StringBuilder();
            sb24.append(getString(AppResources.thenPriceFormat));
            sb24.append(" ");
            sb24.append(getString(AppResources.monthUnit));
            concat6 = sb23.concat(String.format(sb24.toString(), new Object[]{AppPrefs.getStringWithDefault(string8 + "_price", "4.99$")}));
            textView3.setText(concat6);
            setStyledText(textView3, concat6, new String[]{AppPrefs.getStringWithDefault(string8 + "_price", "14.99$")}, 13);
        }
        StringBuilder sb25 = new StringBuilder();
        sb25.append(getString(AppResources.threeMonthProductId));
        sb25.append("_price_offer_value");
        // Three-month offer choice, keyed by the three-month product id.
        if (AppPrefs.getFloat(sb25.toString(), 0.0f) > 0.0f) {
            TextView textView4 = (TextView) findViewById(ViewIds.threeMonthOfferText);
            String string9 = getString(AppResources.threeMonthProductId);
            StringBuilder sb26 = new StringBuilder();
            sb26.append(String.format(getString(AppResources.offerFormat), new Object[]{AppPrefs.getStringWithDefault(string9 + "_price_offer", "0$")}));
            sb26.append("\n");
            String sb27 = sb26.toString();
            StringBuilder sb28 = new StringBuilder();
            sb28.append(getString(AppResources.thenPriceFormat));
            sb28.append(" ");
            sb28.append(getString(AppResources.threeMonthUnit));
            concat5 = sb27.concat(String.format(sb28.toString(), new Object[]{AppPrefs.getStringWithDefault(string9 + "_price", "6.99$")}));
            textView4.setText(concat5);
            setStyledText(textView4, concat5, new String[]{AppPrefs.getStringWithDefault(string9 + "_price_offer", "0$"), AppPrefs.getStringWithDefault(string9 + "_price", "14.99$")}, 13);
        } else if (AppPrefs.getBooleanDefaultFalse(getString(AppResources.threeMonthProductId) + "_once_price")) {
            ((TextView) findViewById(ViewIds.threeMonthOfferText)).setText(getString(AppResources.threeMonthOnceText));
        } else {
            TextView textView5 = (TextView) findViewById(ViewIds.threeMonthOfferText);
            String string10 = getString(AppResources.threeMonthProductId);
            StringBuilder sb29 = new StringBuilder();
            sb29.append(getString(AppResources.trialDescription));
            sb29.append("\n");
            String sb30 = sb29.toString();
            StringBuilder sb31 = new StringBuilder();
            sb31.append(getString(AppResources.thenPriceFormat));
            sb31.append(" ");
            sb31.append(getString(AppResources.threeMonthUnit));
            concat5 = sb30.concat(String.format(sb31.toString(), new Object[]{AppPrefs.getStringWithDefault(string10 + "_price", "6.99$")}));
            textView5.setText(concat5);
            setStyledText(textView5, concat5, new String[]{AppPrefs.getStringWithDefault(string10 + "_price", "14.99$")}, 13);
        }
        StringBuilder sb32 = new StringBuilder();
        sb32.append(getString(AppResources.sixMonthProductId));
        sb32.append("_price_offer_value");
        // Six-month offer choice, keyed by the six-month product id.
        if (AppPrefs.getFloat(sb32.toString(), 0.0f) > 0.0f) {
            TextView textView6 = (TextView) findViewById(ViewIds.sixMonthOfferText);
            String string11 = getString(AppResources.sixMonthProductId);
            StringBuilder sb33 = new StringBuilder();
            sb33.append(String.format(getString(AppResources.offerFormat), new Object[]{AppPrefs.getStringWithDefault(string11 + "_price_offer", "0$")}));
            sb33.append("\n");
            String sb34 = sb33.toString();
            StringBuilder sb35 = new StringBuilder();
            sb35.append(getString(AppResources.thenPriceFormat));
            sb35.append(" ");
            sb35.append(getString(AppResources.sixMonthUnit));
            concat4 = sb34.concat(String.format(sb35.toString(), new Object[]{AppPrefs.getStringWithDefault(string11 + "_price", "9.99$")}));
            textView6.setText(concat4);
            setStyledText(textView6, concat4, new String[]{AppPrefs.getStringWithDefault(string11 + "_price_offer", "0$"), AppPrefs.getStringWithDefault(string11 + "_price", "14.99$")}, 13);
        } else if (AppPrefs.getBooleanDefaultFalse(getString(AppResources.sixMonthProductId) + "_once_price")) {
            ((TextView) findViewById(ViewIds.sixMonthOfferText)).setText(getString(AppResources.sixMonthOnceText));
        } else {
            TextView textView7 = (TextView) findViewById(ViewIds.sixMonthOfferText);
            String string12 = getString(AppResources.sixMonthProductId);
            StringBuilder sb36 = new StringBuilder();
            sb36.append(getString(AppResources.trialDescription));
            sb36.append("\n");
            String sb37 = sb36.toString();
            StringBuilder sb38 = new StringBuilder();
            sb38.append(getString(AppResources.thenPriceFormat));
            sb38.append(" ");
            sb38.append(getString(AppResources.sixMonthUnit));
            concat4 = sb37.concat(String.format(sb38.toString(), new Object[]{AppPrefs.getStringWithDefault(string12 + "_price", "9.99$")}));
            textView7.setText(concat4);
            setStyledText(textView7, concat4, new String[]{AppPrefs.getStringWithDefault(string12 + "_price", "14.99$")}, 13);
        }
        StringBuilder sb39 = new StringBuilder();
        sb39.append(getString(AppResources.weekProductId));
        sb39.append("_price_offer_value");
        // Week offer choice, keyed by the week product id.
        if (AppPrefs.getFloat(sb39.toString(), 0.0f) > 0.0f) {
            TextView textView8 = (TextView) findViewById(ViewIds.weekOfferText);
            String string13 = getString(AppResources.weekProductId);
            StringBuilder sb40 = new StringBuilder();
            sb40.append(String.format(getString(AppResources.offerFormat), new Object[]{AppPrefs.getStringWithDefault(string13 + "_price_offer", "0$")}));
            sb40.append("\n");
            String sb41 = sb40.toString();
            StringBuilder sb42 = new StringBuilder();
            sb42.append(getString(AppResources.thenPriceFormat));
            sb42.append(" ");
            sb42.append(getString(AppResources.weekUnit));
            concat3 = sb41.concat(String.format(sb42.toString(), new Object[]{AppPrefs.getStringWithDefault(string13 + "_price", "9.99$")}));
            textView8.setText(concat3);
            setStyledText(textView8, concat3, new String[]{AppPrefs.getStringWithDefault(string13 + "_price_offer", "0$"), AppPrefs.getStringWithDefault(string13 + "_price", "14.99$")}, 13);
        } else if (AppPrefs.getBooleanDefaultFalse(getString(AppResources.weekProductId) + "_once_price")) {
            ((TextView) findViewById(ViewIds.weekOfferText)).setText(getString(AppResources.weekOnceText));
        } else {
            TextView textView9 = (TextView) findViewById(ViewIds.weekOfferText);
            String string14 = getString(AppResources.weekProductId);
            StringBuilder sb43 = new StringBuilder();
            sb43.append(getString(AppResources.trialDescription));
            sb43.append("\n");
            String sb44 = sb43.toString();
            StringBuilder sb45 = new StringBuilder();
            sb45.append(getString(AppResources.thenPriceFormat));
            sb45.append(" ");
            sb45.append(getString(AppResources.weekUnit));
            concat3 = sb44.concat(String.format(sb45.toString(), new Object[]{AppPrefs.getStringWithDefault(string14 + "_price", "9.99$")}));
            textView9.setText(concat3);
            setStyledText(textView9, concat3, new String[]{AppPrefs.getStringWithDefault(string14 + "_price", "14.99$")}, 13);
        }
        // Each plan's own label shows its stored price and unit, using the same keys and fallbacks
        // as the shared price text above.
        TextView textView10 = (TextView) findViewById(ViewIds.yearPriceLabel);
        StringBuilder sb46 = new StringBuilder();
        sb46.append(AppPrefs.getStringWithDefault(getString(AppResources.yearProductId) + "_price", "10$"));
        sb46.append("/");
        sb46.append(getString(AppResources.yearUnit));
        textView10.setText(sb46.toString());
        TextView textView11 = (TextView) findViewById(ViewIds.weekPriceLabel);
        StringBuilder sb47 = new StringBuilder();
        sb47.append(AppPrefs.getStringWithDefault(getString(AppResources.weekProductId) + "_price", "3$"));
        sb47.append("/");
        sb47.append(getString(AppResources.weekUnit));
        textView11.setText(sb47.toString());
        TextView textView12 = (TextView) findViewById(ViewIds.monthPriceLabel);
        StringBuilder sb48 = new StringBuilder();
        sb48.append(AppPrefs.getStringWithDefault(getString(AppResources.monthProductId) + "_price", "5$"));
        sb48.append("/");
        sb48.append(getString(AppResources.monthUnit));
        textView12.setText(sb48.toString());
        TextView textView13 = (TextView) findViewById(ViewIds.threeMonthPriceLabel);
        StringBuilder sb49 = new StringBuilder();
        sb49.append(AppPrefs.getStringWithDefault(getString(AppResources.threeMonthProductId) + "_price", "8$"));
        sb49.append("/");
        sb49.append(getString(AppResources.threeMonthUnit));
        textView13.setText(sb49.toString());
        TextView textView14 = (TextView) findViewById(ViewIds.sixMonthPriceLabel);
        StringBuilder sb50 = new StringBuilder();
        sb50.append(AppPrefs.getStringWithDefault(getString(AppResources.sixMonthProductId) + "_price", "9$"));
        sb50.append("/");
        sb50.append(getString(AppResources.sixMonthUnit));
        textView14.setText(sb50.toString());
        // The pro label joins price and proSuffix with " - " instead of a slash, and falls back to
        // "12$".
        TextView textView15 = (TextView) findViewById(ViewIds.proPriceLabel);
        StringBuilder sb51 = new StringBuilder();
        sb51.append(AppPrefs.getStringWithDefault(getString(AppResources.proProductId) + "_price", "12$"));
        sb51.append(" - ");
        sb51.append(getString(AppResources.proSuffix));
        textView15.setText(sb51.toString());
        // A true disable_trial hides the trial badge, the trial text and the yearly plan with GONE
        // (8); otherwise they are made VISIBLE (0).
        if (!FirebaseRemoteConfig.getInstance().getBoolean("disable_trial")) {
            findViewById(ViewIds.trialBadge).setVisibility(0);
            findViewById(ViewIds.trialText).setVisibility(0);
            findViewById(ViewIds.planOneLayout).setVisibility(0);
        } else {
            findViewById(ViewIds.trialBadge).setVisibility(8);
            findViewById(ViewIds.trialText).setVisibility(8);
            findViewById(ViewIds.planOneLayout).setVisibility(8);
        }
        // Inherited from BaseAdActivity; onCreate calls it again at the very end.
        loadAds();
        // Repeats the disable_trial check after loadAds, with the same outcome for the same flag
        // value.
        if (!FirebaseRemoteConfig.getInstance().getBoolean("disable_trial")) {
            findViewById(ViewIds.trialBadge).setVisibility(0);
            findViewById(ViewIds.trialText).setVisibility(0);
            findViewById(ViewIds.planOneLayout).setVisibility(0);
        } else {
            findViewById(ViewIds.trialBadge).setVisibility(8);
            findViewById(ViewIds.trialText).setVisibility(8);
            findViewById(ViewIds.planOneLayout).setVisibility(8);
        }
        // The trial text is built from trialPrefix followed by the yearly once text.
        TextView textView16 = (TextView) findViewById(ViewIds.trialText);
        StringBuilder sb52 = new StringBuilder();
        sb52.append(getString(AppResources.trialPrefix));
        sb52.append(getString(AppResources.yearOnceText));
        textView16.setText(sb52.toString());
        // pro_key_enable controls both the one-time layout and its info view.
        if (FirebaseRemoteConfig.getInstance().getBoolean("pro_key_enable")) {
            findViewById(ViewIds.oneTimeLayout).setVisibility(0);
            findViewById(ViewIds.proInfo).setVisibility(0);
        } else {
            findViewById(ViewIds.oneTimeLayout).setVisibility(8);
            findViewById(ViewIds.proInfo).setVisibility(8);
        }
        // Each period plan is shown only when its sub_key flag is true; the ids captured when the
        // listeners were attached identify the views.
        if (FirebaseRemoteConfig.getInstance().getBoolean("sub_key_week_enable")) {
            findViewById(i6).setVisibility(0);
        } else {
            findViewById(i6).setVisibility(8);
        }
        if (FirebaseRemoteConfig.getInstance().getBoolean("sub_key_month_enable")) {
            findViewById(i3).setVisibility(0);
        } else {
            findViewById(i3).setVisibility(8);
        }
        if (FirebaseRemoteConfig.getInstance().getBoolean("sub_key_three_month_enable")) {
            findViewById(i4).setVisibility(0);
        } else {
            findViewById(i4).setVisibility(8);
        }
        if (FirebaseRemoteConfig.getInstance().getBoolean("sub_key_six_month_enable")) {
            findViewById(i5).setVisibility(0);
        } else {
            findViewById(i5).setVisibility(8);
        }
        // Runs after both disable_trial checks, so this flag alone decides the final visibility of
        // the yearly plan layout.
        if (FirebaseRemoteConfig.getInstance().getBoolean("sub_key_year_enable")) {
            findViewById(ViewIds.planOneLayout).setVisibility(0);
        } else {
            findViewById(ViewIds.planOneLayout).setVisibility(8);
        }
        // Second call, made after all visibility changes have been applied.
        loadAds();
    }

    /**
     * Static accessor used by the animation listener to reach the private logo field.
     */
    static ImageView getLogoView(InAppActivity inAppActivity) {
        return inAppActivity.logoView;
    }

    /**
     * Static accessor used by the logo click listener to read fromSign.
     */
    static boolean isFromSign(InAppActivity inAppActivity) {
        return inAppActivity.fromSign;
    }
}
