// Stand-in for com.tbuonomo:dotsindicator (DotsIndicator), whose POM the registry here cannot resolve: one dot per page of a
// ViewPager, the current page's dot wide and coloured.
package com.tbuonomo.viewpagerdotsindicator;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

public class DotsIndicator extends LinearLayout {
    private static final float WIDTH_FACTOR = 2.5f;
    private ViewPager viewPager;
    private int selectedDotColor = Color.rgb(0x21, 0x96, 0xf3);
    private int unselectedDotColor = Color.argb(0x66, 0x21, 0x96, 0xf3);
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Redrawn only when a page is selected; the library also animates dot width while
            // scrolling.
            refreshDots();
        }
    };

    public DotsIndicator(Context context) {
        this(context, null);
    }

    public DotsIndicator(Context context, AttributeSet attrs) {
        // This stub reads none of the library's dot attributes, such as dotsColor, so the fixed
        // blue colours always apply.
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /** Shows one dot per page of the pager and follows its current page. */
    public void setViewPager(ViewPager viewPager) {
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pageListener);
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(pageListener);
        refreshDots();
    }

    public int getDotCount() {
        return getChildCount();
    }

    private void refreshDots() {
        int count = viewPager != null && viewPager.getAdapter() != null ? viewPager.getAdapter().getCount() : 0;
        int current = viewPager != null ? viewPager.getCurrentItem() : 0;
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        removeAllViews();
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            boolean selected = i == current;
            LayoutParams lp = new LayoutParams(selected ? (int) (size * WIDTH_FACTOR) : size, size);
            lp.setMargins(size / 2, 0, size / 2, 0);
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(size / 2f);
            bg.setColor(selected ? selectedDotColor : unselectedDotColor);
            dot.setBackground(bg);
            dot.setSelected(selected);
            addView(dot, lp);
        }
    }
}
