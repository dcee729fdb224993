/*
 * Gives a ViewPager three battery level chart pages. LevelChartFragment is at 0,
 * SingleUsageChartFragment at 1 and LevelEventChartFragment at all later positions, all built from
 * one FontManager.
 */
package adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.util.FontManager;

import app.battery.usage.LevelChartFragment;
import app.battery.usage.LevelEventChartFragment;
import app.battery.usage.SingleUsageChartFragment;

public class SchedulePagerAdapter extends FragmentPagerAdapter {
    private final FontManager config;

    public SchedulePagerAdapter(FragmentManager fm, FontManager config) {
        // Only the visible fragment is moved to resumed.
        super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

        this.config = config;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return LevelChartFragment.newInstance(config);
            case 1:
                return SingleUsageChartFragment.newInstance(config);
        }

        // Position 2 is served here, since getCount caps the pager at three pages.
        return LevelEventChartFragment.newInstance(config);
    }

    @Override
    public int getCount() {
        return 3;
    }
}
