/*
 * Backs a three-page ViewPager for battery usage. Position 0 gets BatteryUsageFragment, 1 gets
 * PowerChartFragment and every other position gets BatteryUsagePointFragment, each created from
 * the held FontManager.
 */
package adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.battery.usage.BatteryUsageFragment;
import app.battery.usage.BatteryUsagePointFragment;
import app.battery.usage.PowerChartFragment;
import app.util.FontManager;

public class BatteryModePagerAdapter extends FragmentPagerAdapter {
    private final FontManager config;

    public BatteryModePagerAdapter(FragmentManager fm, FontManager config) {
        // Limits the lifecycle so that only the current page reaches resumed.
        super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

        this.config = config;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return BatteryUsageFragment.newInstance(config);
            case 1:
                return PowerChartFragment.newInstance(config);
        }

        // Position 2 lands here, the last of the three pages.
        return BatteryUsagePointFragment.newInstance(config);
    }

    @Override
    public int getCount() {
        return 3;
    }
}
