/*
 * Provides an abstract three-page intro pager, with each subclass supplying what happens in
 * onGuideFinished. A Remote Config flag picks the layout, and two native ad requests fill the ad
 * areas. Swiping stays disabled until the last page, so the Next area drives currentPage.
 * onPageSelected keeps currentPage in step and switches the controls: on the last page, either the
 * start view or the skip button appears, depending on config, and both routes end in
 * onGuideFinished. An ad click sets pendingClick, and the next onResume runs that same finish
 * path.
 */
package com.ads.control.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ads.control.customview.NonSwipeableViewPager;
import com.bumptech.glide.Glide;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import app.ads.AppResources;
import app.ads.DrawableRes;
import app.ads.LayoutIds;
import app.ads.ViewIds;

import ads.BaseAdActivity;

import ads2.AdCloseListener;
import ads2.AdmobManager;

import ads3.AppPrefs;

public abstract class GuideLineActivity extends BaseAdActivity {

    private TextView titleView;
    private TextView skipButton;
    private TextView subtitleView;
    private RelativeLayout nextArea;
    private RelativeLayout bottomLayout;
    /**
     * Index of the shown page, 0 to 2. onNextClicked and onPageSelected both write it.
     */
    private int currentPage = 0;
    private View bottomTrack;
    private NonSwipeableViewPager viewPager;
    private Typeface typeface;
    /**
     * Set by the native ad's click callback and cleared by the next onResume. clickCount numbers
     * the analytics events _1, _2 and so on, and is kept only for the life of this instance.
     */
    private boolean pendingClick = false;
    private int clickCount = 0;

    protected abstract void onGuideFinished();

    private void showCurrentPage() {
        this.viewPager.setCurrentItem(this.currentPage, true);
    }

    private void onNextClicked(View v) {
        // 2 is the last index of the three pages from getCount, so on the last page Next does
        // nothing; for example, a page-1 click gives 2, and the pager then scrolls there.
        if (this.currentPage < 2) {
            this.currentPage = this.currentPage + 1;
            // Posting the page change defers it to the pager's message queue instead of changing
            // the page inside the click handler.
            viewPager.post(this::showCurrentPage);
        }
    }

    private void onStartClicked(View v) {
        onGuideFinished();
    }

    private void onSkipClicked(View v) {
        // Skip reuses titleView's listener, so it also ends in onGuideFinished. performClick runs
        // that listener even while titleView is GONE.
        this.titleView.performClick();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean showNativeAtTop = FirebaseRemoteConfig.getInstance().getBoolean("GuideLineActivity_layout_top");
        if (showNativeAtTop) {
            setContentView(LayoutIds.activityGuideLineTop);
        } else {
            setContentView(LayoutIds.activityGuideLine);
        }
        AdmobManager.getInstance().showNativeTextAd(this, "GuideLineActivity", null, (RelativeLayout) findViewById(ViewIds.nativeAdContainer));
        AdmobManager.getInstance().loadNativeTextSlotOneWithListener(this, "GuideLineActivityNative", null, null, AppPrefs.getRemoteInt("margin_native_distance"), new AdCloseListener() {
            @Override
            public void onAdClicked() {
                pendingClick = true;
                // Each ad click raises the counter, giving a separate event name per click:
                // GuideLineActivity_Click_Ads_1, then _2.
                clickCount = clickCount + 1;
                AdmobManager.getInstance().logAnalyticsEvent("GuideLineActivity_Click_Ads_" + clickCount);
            }
        });

        this.titleView = findViewById(ViewIds.guideTitle);
        this.skipButton = findViewById(ViewIds.guideSkip);
        this.subtitleView = findViewById(ViewIds.guideSubtitle);
        this.nextArea = findViewById(ViewIds.guideNext);
        this.bottomLayout = findViewById(ViewIds.guideBottom);
        this.bottomTrack = findViewById(ViewIds.guideBottomTrack);

        DotsIndicator dotsIndicator = findViewById(ViewIds.guideDots);
        viewPager = findViewById(ViewIds.guidePager);
        GuidePagerAdapter guidePagerAdapter = new GuidePagerAdapter(this);
        viewPager.setAdapter(guidePagerAdapter);
        dotsIndicator.setViewPager(viewPager);
        viewPager.setSwipeEnabled(false);

        // These lines set the page-0 state, because the listener below is added after the adapter
        // and is not called for the page that starts out selected.
        this.titleView.setVisibility(View.GONE);
        this.skipButton.setVisibility(View.GONE);
        this.bottomLayout.setVisibility(View.GONE);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                if (currentPage == 2) {
                    // Nothing turns swiping off again, so once the last page is reached the user
                    // can swipe freely between all three pages.
                    viewPager.setSwipeEnabled(true);
                    boolean showFullButton = FirebaseRemoteConfig.getInstance().getBoolean("guideline_show_button_full");
                    if (showFullButton) {
                        titleView.setVisibility(View.VISIBLE);
                        skipButton.setVisibility(View.GONE);
                    } else {
                        titleView.setVisibility(View.GONE);
                        skipButton.setVisibility(View.VISIBLE);
                    }
                    nextArea.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.VISIBLE);
                    bottomTrack.setVisibility(View.GONE);
                } else {
                    titleView.setVisibility(View.GONE);
                    skipButton.setVisibility(View.GONE);
                    nextArea.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.GONE);
                    // For pro users, bottomTrack is never made visible here and keeps its previous
                    // visibility.
                    if (!AppPrefs.isPro()) {
                        bottomTrack.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        nextArea.setOnClickListener(this::onNextClicked);
        titleView.setOnClickListener(this::onStartClicked);
        skipButton.setOnClickListener(this::onSkipClicked);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared first, so this auto-finish runs once per ad click. It goes through
        // titleView's listener, and any exception is swallowed.
        if (pendingClick) {
            pendingClick = false;
            try {
                this.titleView.performClick();
            } catch (Exception ignored) {
            }
        }
    }

    class GuidePagerAdapter extends PagerAdapter {

        private final Context context;

        public GuidePagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // The fixed count of 3 matches the bound in onNextClicked and the page-2 checks in
            // onPageSelected.
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public Object instantiateItem(ViewGroup viewGroup, int position) {
            View inflate = LayoutInflater.from(this.context).inflate(LayoutIds.itemGuideLine, viewGroup, false);
            // PagerAdapter needs the page attached to the container here. The returned view is the
            // page's key, and isViewFromObject matches it by identity.
            viewGroup.addView(inflate);
            ImageView iconView = inflate.findViewById(ViewIds.guideImage);
            TextView textView = inflate.findViewById(ViewIds.guideText);
            textView.setTypeface(typeface);
            if (position == 0) {
                Glide.with(GuideLineActivity.this).load(DrawableRes.guideImage1).into(iconView);
                textView.setText(GuideLineActivity.this.getString(AppResources.guideTitle1));
            } else if (position == 1) {
                Glide.with(GuideLineActivity.this).load(DrawableRes.guideImage2).into(iconView);
                textView.setText(GuideLineActivity.this.getString(AppResources.guideTitle2));
            } else if (position == 2) {
                Glide.with(GuideLineActivity.this).load(DrawableRes.guideImage3).into(iconView);
                textView.setText(GuideLineActivity.this.getString(AppResources.guideTitle3));
            }
            return inflate;
        }

        @Override
        public void destroyItem(ViewGroup viewGroup, int position, Object obj) {
            // Removes the view that instantiateItem returned for this page, using the same object
            // as the key.
            viewGroup.removeView((View) obj);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }
    }
}
