/*
 * Declares one callback that delivers a warning flag, four warning values, the negative and
 * positive current peaks, and three entry lists.
 */
package app.battery.usage;

import java.util.ArrayList;

public interface UsageDataListener {
    void onUsageUpdated(boolean warningsDetected, float warningNegativeCurrent, float warningsNegativeVoltage,
                        float warningsPositiveCurrent, float warningsPositiveVoltage,
                        float maxNegCurrent, float maxPosCurrent, ArrayList chargePoints,
                        ArrayList usePoints, ArrayList usageList);
}
