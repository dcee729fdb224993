/*
 * Declares one callback receiving a visible X range, a Y value and three point lists.
 */
package app.battery.usage;

import java.util.ArrayList;

public interface ChartRangeListener {
    void onChartRangeChanged(float visibleXRange, float visibleMinYRan, ArrayList chargePoints,
                             ArrayList usePoints, ArrayList usageList);
}
