/*
 * Supplies a three-page ViewPager with current charts. Position 0 gets CurrentChartFragment, 1
 * gets CurrentChartFragment2 and every other position gets MarkerChartFragment, each built with
 * the shared FontManager.
 */
package adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.util.FontManager;

import app.battery.usage.CurrentChartFragment;
import app.battery.usage.CurrentChartFragment2;
import app.battery.usage.MarkerChartFragment;

public class AdaptiveModePagerAdapter extends FragmentPagerAdapter {
    private final FontManager config;

    public AdaptiveModePagerAdapter(FragmentManager fm, FontManager config) {
        // With this behavior only the visible page is resumed, and off-screen pages stay at
        // started.
        super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

        this.config = config;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return CurrentChartFragment.newInstance(config);
            case 1:
                return CurrentChartFragment2.newInstance(config);
        }

        // Reached for position 2, the last of the three pages getCount reports.
        return MarkerChartFragment.newInstance(config);
    }

    @Override
    public int getCount() {
        return 3;
    }
}
