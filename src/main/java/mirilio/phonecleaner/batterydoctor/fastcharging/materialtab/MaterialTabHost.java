/*
 * Turns a TabHost into a tab strip with no content area: the constructor builds a tab row and a
 * zero-size content frame in code, then calls setup(). Each tab added by addTitledTab is tagged
 * with its index as a string, and the tab-change handler parses that tag back into a position for
 * OnTabSelectedListener. As a ViewPager.OnPageChangeListener, a page selection selects the tab
 * with the same index, which also reaches the listener. setLayoutId must be called before
 * addTitledTab to change the indicator layout.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging.materialtab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;
import app.util.FontManager;

public class MaterialTabHost extends TabHost implements ViewPager.OnPageChangeListener {
    private Context context;
    /**
     * Inflated for every tab indicator; its root must be a RelativeLayout and it must contain a
     * TextView tv_title_tab, because addTitledTab casts and looks both up.
     */
    private int layoutId = R.layout.tab_widget;
    private OnTabSelectedListener tabListener;
    private TabWidget tabWidget;
    private final LayoutInflater inflater;
    private int backgroundColor = Color.parseColor("#FFFFFF");

    public MaterialTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = LayoutInflater.from(context);
        setBackgroundColor(backgroundColor);

        int toolbarHeight = context.getResources().getDimensionPixelSize(R.dimen.mth_tab_height);
        tabWidget = new TabWidget(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, toolbarHeight);
        tabWidget.setLayoutParams(layoutParams);
        // TabHost.setup() finds the strip by android.R.id.tabs and throws if no TabWidget has this
        // id.
        tabWidget.setId(android.R.id.tabs);
        tabWidget.setStripEnabled(false);
        tabWidget.setShowDividers(TabWidget.SHOW_DIVIDER_NONE);
        addView(tabWidget);
        FrameLayout frameLayout = new FrameLayout(context);
        // The frame is 0 by 0 so the content area takes no space; every tab's content points at
        // it.
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(0, 0);
        frameLayout.setLayoutParams(frameLayoutParams);
        frameLayout.setId(android.R.id.tabcontent);
        addView(frameLayout);

        // Must come after both addView calls so setup() can find the tabs and tabcontent children.
        setup();
        setOnTabChangedListener(new OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                if (tabListener != null) {
                    // Tab ids are indices written by addTitledTab, so the tag "2" is parsed back
                    // to position 2.
                    tabListener.onTabSelected(Integer.valueOf(tabId));
                }
            }
        });

        // Zero times density is always 0, so the host has no elevation shadow.
        ViewCompat.setElevation(this, 0 * getResources().getDisplayMetrics().density);
    }

    public MaterialTabHost(Context context) {
        this(context, null);
        this.context = context;
    }

    public void setLayoutId(int layoutId) {
        // Only tabs added after this call use the new layout.
        this.layoutId = layoutId;
    }

    public void setNewBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        setBackgroundColor(backgroundColor);
    }

    protected int getLayoutId() {
        return this.layoutId;
    }

    public void addTitledTab(int id) {
        int layoutId = getLayoutId();
        RelativeLayout relativeLayout = (RelativeLayout) this.inflater.inflate(layoutId, this.tabWidget, false);
        TextView tvTitleTab = (TextView) relativeLayout.findViewById(R.id.tv_title_tab);
        FontManager.applyProductSansFont(context, tvTitleTab);
        // id is a string resource id, so setText(int) loads the text from resources.
        tvTitleTab.setText(id);
        // The tag is the tab count before adding: the first tab gets "0" and the second "1",
        // matching ViewPager page indices.
        addTab(newTabSpec(String.valueOf(this.tabWidget.getTabCount())).setIndicator(relativeLayout).setContent(android.R.id.tabcontent));
    }

    protected void onLayout(boolean z, int i, int i2, int i3, int i4) {
        super.onLayout(z, i, i2, i3, i4);
    }

    public interface OnTabSelectedListener {
        void onTabSelected(int position);
    }


    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    /**
     * Sets a callback to be fired when a tab is selected.
     *
     * @param tabListener Listen to tab selected events.
     */
    public void setOnTabChangeListener(OnTabSelectedListener tabListener) {
        // Only one listener is kept, and a later call replaces it; a null stops notifications.
        this.tabListener = tabListener;
    }

    public void alignTabsStart() {
        this.tabWidget.setGravity(Gravity.START);
        setPadding(0, 0, 0, 0);
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    // Page selected in the ViewPager: select the matching tab
    @Override
    public void onPageSelected(int i) {
        // TabHost calls its change listener only when the index differs from the current tab, so
        // the listener gets the position once per change.
        setCurrentTab(i);
    }
}
