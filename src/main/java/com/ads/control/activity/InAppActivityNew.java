/*
 * Shows a purchase screen with three plan cards, an image slider and a constantly shaking
 * subscribe button, and fills in the pricing text. onCreate binds the views, wires the card
 * listeners that set selectedPlan and move the check icon and highlighted background, then calls
 * loadAds and updatePrices. onPricesUpdated reruns updatePrices on the UI thread. The remote flag
 * enable_sub_key_week_new is read in several places and switches plan 2 between the weekly and
 * yearly product, its price text and the button label. Closing, by button or back, calls the
 * application's init when the screen was opened with from_splash, and otherwise finishes or goes
 * back.
 */
package com.ads.control.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.ads.control.customview.GradientTextSpan;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.denzcoskun.imageslider.ImageSlider;
import com.denzcoskun.imageslider.constants.ScaleTypes;
import com.denzcoskun.imageslider.models.SlideModel;
import com.rey.material.widget.ImageView;
import com.rey.material.widget.RelativeLayout;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import app.ads.AdsApplication;
import app.ads.AnimIds;
import app.ads.AppResources;
import app.ads.ColorRes;
import app.ads.DrawableRes;
import app.ads.LayoutIds;
import app.ads.StyleRes;
import app.ads.ViewIds;
import ads3.AppPrefs;

import ads.BaseAdActivity;

public class InAppActivityNew extends BaseAdActivity {

    private ImageView closeButton;
    private TextView subscribeButton;
    private ImageSlider imageSlider;
    private Animation splashAnimation;
    /**
     * Handle to the endless shake that starts 200 ms after creation. It stays null until that
     * delayed task runs, which is why onDestroy checks it before stopping.
     */
    private YoYo.YoYoString shakeAnimation;
    /**
     * Handler on the thread that creates the activity. It is used only to post the delayed shake
     * start, and onDestroy clears its queue.
     */
    private final Handler shakeHandler = new Handler();
    /**
     * Read from the from_home extra. When true, the close button becomes visible only after a 3000
     * ms animation ends.
     */
    private boolean fromHome = false;

    private TextView titleText, termsText;
    private android.widget.ImageView checkIcon1, checkIcon2, checkIcon3;
    private RelativeLayout planCard1, planCard2, planCard3;

    /**
     * Plan chosen by the cards: 1 is one-time, 2 is weekly or yearly depending on the remote flag,
     * and 3 is monthly. It starts at 2, so tapping subscribe before touching any card buys plan 2.
     */
    private int selectedPlan = 2;
    /**
     * Read from the from_splash extra. It decides whether close and back call the application's
     * init instead of leaving this screen.
     */
    private boolean fromSplash = false;

    // Pricing text views
    private TextView planTitle, badgeText, oneTimePrice, weekPeriod, discountText, yearlyPrice;
    private TextView weeklyPrice, lifetimeText, monthlyPrice, trialNote;

    /**
     * Builds spanned text from fullText and styles the first occurrence of each entry of
     * clickableTexts. Each match is made bold, optionally resized in dp when keyTextSize is
     * positive, given the ClickableSpan at the same index, and optionally underlined. The two
     * arrays are read in step, so a non-empty clickableSpans must be at least as long as
     * clickableTexts. Setting LinkMovementMethod at the end is what lets taps reach the
     * ClickableSpans.
     */
    public static void applyClickableSpans(TextView textView, String fullText, String[] clickableTexts, int keyTextSize, boolean isUnderline, ClickableSpan[] clickableSpans) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(fullText);

        for (int i = 0; i < clickableTexts.length; i++) {
            // indexOf finds only the first occurrence, so a repeated phrase is styled once. It
            // returns -1 when the phrase is absent; for example, a five-letter phrase that is
            // missing gives startIndex -1 and endIndex 4, which the bold, size and underline
            // checks skip.
            int startIndex = fullText.indexOf(clickableTexts[i]);
            int endIndex = startIndex + clickableTexts[i].length();

            // Apply bold style
            if (startIndex >= 0 && endIndex <= fullText.length()) {
                ssb.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // Apply custom text size
            if (keyTextSize > 0) {
                if (startIndex > -1) {
                    // The true flag makes keyTextSize a dp value rather than pixels. updatePrices
                    // passes -1, which keeps the view's own size.
                    ssb.setSpan(new AbsoluteSizeSpan(keyTextSize, true), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            // Apply clickable span if provided
            if (clickableSpans.length > 0) {
                ssb.setSpan(clickableSpans[i], startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // Apply underline if needed
            if (isUnderline && startIndex >= 0 && endIndex <= fullText.length()) {
                ssb.setSpan(new UnderlineSpan(), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        textView.setText(ssb);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Wraps the whole text in one GradientTextSpan from color1 to color2, adds an underline when
     * asked, and replaces the view's text. Unlike applyClickableSpans, it sets no movement method,
     * so nothing in the text is clickable.
     */
    public static void setGradientText(TextView tv, int color1, int color2, String text, boolean isUnderline) {
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new GradientTextSpan(text, color1, color2), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (isUnderline) {
            spannableString.setSpan(new UnderlineSpan(), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tv.setText(spannableString);
    }

    /**
     * runOnUiThread makes updatePrices run on the main thread whichever thread calls this, because
     * it writes to views. Any exception inside is swallowed, so a failed refresh leaves the
     * previous text in place.
     */
    @Override
    public void onPricesUpdated() {
        super.onPricesUpdated();
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        updatePrices();
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Rebuilds every price and label from string resources and stored prices. Each price is read
     * under its product key plus "_price" and falls back to "0$"; for example, a monthly key with
     * no saved price shows the monthly format filled with 0$. It runs from onCreate and again on
     * every price update, and it only overwrites text, so repeated calls give the same result.
     */
    public void updatePrices() {
        setGradientText(titleText, getColor(ColorRes.gradientStart), getColor(ColorRes.gradientEnd), getString(AppResources.titleString), true);
        String terms = getString(AppResources.termsFormat);
        // Formatting the privacy and terms link texts into the sentence here means
        // applyClickableSpans later finds both exact phrases in it.
        terms = String.format(terms, getString(AppResources.privacyLinkText), getString(AppResources.termsLinkText));
        // With the remote flag on, plan 2 is sold as the weekly product, so the default button
        // label is the weekly one. The planCard2 listener repeats the same choice.
        if (AppPrefs.getRemoteBoolean("enable_sub_key_week_new")) {
            subscribeButton.setText(AppResources.subscribeWeekText);
        } else {
            subscribeButton.setText(AppResources.subscribeText);
        }
        // Set week label
        weekPeriod.setText("(" + getString(AppResources.periodLabel) + ")");

        // Weekly price, or the period label when the weekly plan is off
        if (AppPrefs.getRemoteBoolean("enable_sub_key_week_new")) {
            String weeklyPriceFromConfig = AppPrefs.getStringWithDefault(getString(AppResources.weeklyProductKey) + "_price", "0$");
            weeklyPrice.setText(String.format(getString(AppResources.weeklyPriceFormat), weeklyPriceFromConfig));
        } else {
            // With the weekly plan off, this view shows the bracketed period label instead of a
            // price.
            weeklyPrice.setText("(" + getString(AppResources.periodLabel) + ")");
        }
        // Lifetime label
        trialNote.setText("(" + getString(AppResources.lifetimeLabel) + ")");

        // All pricing options with gradient styling
        setGradientText(oneTimePrice, getColor(ColorRes.gradientStart), getColor(ColorRes.gradientEnd), String.format(getString(AppResources.oneTimeFormat), AppPrefs.getStringWithDefault(getString(AppResources.oneTimeProductKey) + "_price", "0$")), false);
        // The yearly slot shows a fixed trial text when the weekly flag is on, and the formatted
        // stored yearly price otherwise.
        if (AppPrefs.getRemoteBoolean("enable_sub_key_week_new")) {
            setGradientText(yearlyPrice, getColor(ColorRes.gradientStart), getColor(ColorRes.gradientEnd), getString(AppResources.yearlyTrialText), false);
        } else {
            setGradientText(yearlyPrice, getColor(ColorRes.gradientStart), getColor(ColorRes.gradientEnd), String.format(getString(AppResources.yearlyFormat), AppPrefs.getStringWithDefault(getString(AppResources.yearlyProductKey) + "_price", "0$")), false);
        }
        setGradientText(monthlyPrice, getColor(ColorRes.gradientStart), getColor(ColorRes.gradientEnd), String.format(getString(AppResources.monthlyFormat), AppPrefs.getStringWithDefault(getString(AppResources.monthlyProductKey) + "_price", "0$")), false);
        // Paired below with the privacy link text, this span opens the URL stored in the remote
        // string privacy_term.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openUrl(AppPrefs.getRemoteString("privacy_term"));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // -1 is the ARGB int 0xFFFFFFFF, opaque white, which replaces the default link
                // color. The underline is forced on as well.
                ds.setColor(-1);
                ds.setUnderlineText(true);
            }
        };
        // Paired below with the terms link text, this span opens the URL stored in the remote
        // string privacy_link.
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openUrl(AppPrefs.getRemoteString("privacy_link"));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(-1);
                ds.setUnderlineText(true);
            }
        };
        // The phrase array and the span array are in the same order, which pairs each phrase with
        // its span. The -1 size leaves the text size unchanged.
        applyClickableSpans(
                termsText,
                terms,
                new String[]{
                        getString(AppResources.privacyLinkText),
                        getString(AppResources.termsLinkText)
                },
                -1,
                true,
                new ClickableSpan[]{
                        clickableSpan,
                        clickableSpan1
                }
        );
    }

    /**
     * When an app resolves ACTION_VIEW for the URL, it is started and the ad manager's do-not-show
     * flag is then set. Otherwise a fresh intent is tried inside try, so a failure such as
     * ActivityNotFoundException is swallowed before the flag is set.
     */
    private void openUrl(String url) {
        Uri uri = Uri.parse(url);
        Intent googleIntent = new Intent(Intent.ACTION_VIEW, uri);
        if (googleIntent.resolveActivity(getPackageManager()) != null) {
            safeStartActivity(this, googleIntent);
            AdsApplication.getInstance().adManager.setDoNotShowAds(true);
        } else {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                safeStartActivity(this, intent);
                AdsApplication.getInstance().adManager.setDoNotShowAds(true);
            } catch (Exception e) {
            }
        }

    }

    /**
     * From the splash flow, back calls the application's init and skips the default back handling,
     * so this method itself does not finish the activity.
     */
    @Override
    public void onBackPressed() {
        if (fromSplash) {
            AdsApplication.getInstance().init();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View decorView = getWindow().getDecorView();
        setTheme(StyleRes.inAppTheme);
        // Passing 0 clears any earlier system UI visibility flags before setFullscreenFlags runs.
        decorView.setSystemUiVisibility(0);
        getWindow().setStatusBarColor(Color.parseColor("#000000"));
        getWindow().setNavigationBarColor(Color.parseColor("#000000"));
        setFullscreenFlags();
        fromSplash = getIntent().getBooleanExtra("from_splash", false);
        // Set content view
        setContentView(LayoutIds.inApp);

        // Initialize views
        closeButton = findViewById(ViewIds.closeButton);
        subscribeButton = findViewById(ViewIds.subscribeButton);
        imageSlider = findViewById(ViewIds.imageSlider);
        titleText = findViewById(ViewIds.titleText);
        termsText = findViewById(ViewIds.termsText);

        checkIcon1 = findViewById(ViewIds.checkIcon1);
        checkIcon2 = findViewById(ViewIds.checkIcon2);
        checkIcon3 = findViewById(ViewIds.checkIcon3);

        planCard1 = findViewById(ViewIds.planCard1);
        planCard2 = findViewById(ViewIds.planCard2);
        planCard3 = findViewById(ViewIds.planCard3);

        // Ánh xạ pricing views
        planTitle = findViewById(ViewIds.planTitle);
        badgeText = findViewById(ViewIds.badgeText);
        oneTimePrice = findViewById(ViewIds.oneTimePrice);
        weekPeriod = findViewById(ViewIds.weekPeriod);
        discountText = findViewById(ViewIds.discountText);
        yearlyPrice = findViewById(ViewIds.yearlyPrice);
        weeklyPrice = findViewById(ViewIds.weeklyPrice);
        lifetimeText = findViewById(ViewIds.lifetimeText);
        monthlyPrice = findViewById(ViewIds.monthlyPrice);
        trialNote = findViewById(ViewIds.trialNote);

        // Every findViewById call above comes first because the listeners and updatePrices below
        // use these fields.
        fromHome = getIntent().getBooleanExtra("from_home", false);

        // Coming from home, the close button waits for the entry animation and becomes visible
        // only in onAnimationEnd. Otherwise it is shown at once.
        if (fromHome) {
            splashAnimation = AnimationUtils.loadAnimation(this, AnimIds.closeButtonIn);
            // Forces 3000 ms whatever duration the animation resource declares.
            splashAnimation.setDuration(3000);
            closeButton.startAnimation(splashAnimation);

            splashAnimation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    closeButton.setVisibility(View.VISIBLE);
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationStart(Animation animation) {
                }
            });
        } else {
            closeButton.setVisibility(View.VISIBLE);
        }

        // Mirrors onBackPressed: init for the splash flow, finish otherwise.
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (fromSplash) {
                    AdsApplication.getInstance().init();
                } else {
                    finish();
                }

            }
        });

        // Maps selectedPlan to a product key: 1 is the one-time key, 2 is the weekly or yearly key
        // depending on the remote flag, and 3 is the monthly key. showAd gets true for the first
        // two and false for monthly, and any other value does nothing.
        subscribeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int i = selectedPlan;
                if (i == 1) {
                    showAd(getString(AppResources.oneTimeProductKey), true);
                } else if (i == 2) {
                    if (AppPrefs.getRemoteBoolean("enable_sub_key_week_new")) {
                        showAd(getString(AppResources.weeklyProductKey), true);
                    } else {
                        showAd(getString(AppResources.yearlyProductKey), true);
                    }
                } else if (i == 3) {
                    showAd(getString(AppResources.monthlyProductKey), false);
                }
            }
        });

        // The 200 ms delay lets layout finish first. Before layout, getWidth and getHeight return
        // 0, which would put the shake pivot at the corner.
        shakeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // repeat(-1) makes the shake endless, so it runs until onDestroy stops it.
                shakeAnimation = YoYo.with(Techniques.Shake)
                        .duration(2000)
                        .repeat(-1)
                        .pivot(subscribeButton.getWidth() / 2, subscribeButton.getHeight() / 2)
                        .repeatMode(-1)
                        .playOn(subscribeButton);
            }
        }, 200);

        // Each card listener hides all three check icons and resets all three backgrounds before
        // marking its own, so exactly one card looks selected. The three listeners differ only in
        // plan number, title and button text.
        planCard1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectedPlan = 1;
                checkIcon1.setVisibility(View.GONE);
                checkIcon2.setVisibility(View.GONE);
                checkIcon3.setVisibility(View.GONE);
                checkIcon1.setVisibility(View.VISIBLE);

                planCard1.setBackgroundResource(DrawableRes.planBackground);
                planCard2.setBackgroundResource(DrawableRes.planBackground);
                planCard3.setBackgroundResource(DrawableRes.planBackground);
                planCard1.setBackgroundResource(DrawableRes.planSelectedBackground);

                planTitle.setText(AppResources.planTitleText);
                subscribeButton.setText(AppResources.subscribeText);

            }
        });

        planCard2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectedPlan = 2;
                checkIcon1.setVisibility(View.GONE);
                checkIcon2.setVisibility(View.GONE);
                checkIcon3.setVisibility(View.GONE);
                checkIcon2.setVisibility(View.VISIBLE);

                planCard1.setBackgroundResource(DrawableRes.planBackground);
                planCard2.setBackgroundResource(DrawableRes.planBackground);
                planCard3.setBackgroundResource(DrawableRes.planBackground);
                planCard2.setBackgroundResource(DrawableRes.planSelectedBackground);

                // Set week plan specific texts
                planTitle.setText(AppResources.planTitleText);

                // Same rule as updatePrices: the weekly label is shown when the remote flag makes
                // plan 2 weekly.
                if (AppPrefs.getRemoteBoolean("enable_sub_key_week_new")) {
                    subscribeButton.setText(AppResources.subscribeWeekText);
                } else {
                    subscribeButton.setText(AppResources.subscribeText);
                }
            }
        });

        planCard3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectedPlan = 3;
                checkIcon1.setVisibility(View.GONE);
                checkIcon2.setVisibility(View.GONE);
                checkIcon3.setVisibility(View.GONE);
                checkIcon3.setVisibility(View.VISIBLE);

                planCard1.setBackgroundResource(DrawableRes.planBackground);
                planCard2.setBackgroundResource(DrawableRes.planBackground);
                planCard3.setBackgroundResource(DrawableRes.planBackground);
                planCard3.setBackgroundResource(DrawableRes.planSelectedBackground);

                // The third card, which buys the monthly product, uses the lifetime label as its
                // title.
                planTitle.setText(AppResources.lifetimeLabel);
                subscribeButton.setText(AppResources.subscribeText);

            }
        });

        // Three fixed slides, each scaled with FIT.
        List<SlideModel> slideModels = new ArrayList<>();
        slideModels.add(new SlideModel(DrawableRes.slide1, ScaleTypes.FIT));
        slideModels.add(new SlideModel(DrawableRes.slide2, ScaleTypes.FIT));
        slideModels.add(new SlideModel(DrawableRes.slide3, ScaleTypes.FIT));

        imageSlider.setImageList(slideModels, ScaleTypes.FIT);

        // Both calls come after the views are bound, since updatePrices writes to them.
        loadAds();
        updatePrices();
    }

    @Override
    protected void onDestroy() {
        // Drops the pending shake start if it has not run yet, and stops a running shake, so
        // neither touches subscribeButton after destruction.
        shakeHandler.removeCallbacksAndMessages(null);
        if (shakeAnimation != null) {
            shakeAnimation.stop();
        }
        super.onDestroy();
    }

    // Logs the call before starting the activity
    public static void safeStartActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        // A null intent returns after the log line without starting anything. A non-null intent
        // goes straight to startActivity, so an unresolvable one throws to the caller, which is
        // why openUrl wraps its fallback in try.
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

}
