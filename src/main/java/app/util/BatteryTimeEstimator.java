/*
 * Estimates the remaining time in milliseconds until the battery is full or empty, based on charge
 * and discharge history read from BatteryDatabase. getTimeRemaining picks the estimate: a supplied
 * non-negative estimate while charging, otherwise the charging or discharging history calculation.
 * When that yields nothing positive, it falls back to battery levels left times a scan interval.
 * Both history methods clear and refill the shared records list, so calls must not overlap.
 */
package app.util;

import app.bellafen.BatteryDatabase;
import app.model.ChargeRecord;

import java.util.ArrayList;

public class BatteryTimeEstimator {
    private final String label = "TimeRemaining";
    private final ArrayList records = new ArrayList();
    private final BatteryDatabase historyStore;

    public BatteryTimeEstimator(BatteryDatabase batteryDatabase) {
        this.historyStore = batteryDatabase;
    }

    /**
     * Adds the levels gained and times spent in the last 50 charge records with the same plug mode
     * to the current session. The current session counts as level minus the stored start level
     * over now minus the stored start time. The resulting percent-per-hour rate turns the levels
     * still missing into milliseconds.
     */
    private long estimateChargingTime(int level, int chargeStatus) {
        this.records.clear();
        this.records.addAll(this.historyStore.getChargingHistory(50));
        double levelGained = 0.0;
        long totalTime = 0;
        for (Object item : this.records) {
            ChargeRecord chargeRecord = (ChargeRecord) item;
            // Only records whose plug mode matches the current chargeStatus contribute.
            if (chargeStatus == chargeRecord.mode) {
                levelGained += (double) (chargeRecord.levelEnd - chargeRecord.levelStart);
                // Prefers the time to full charge and falls back to the whole plugged duration
                // when the session never reached full (value 0 or below).
                long duration = chargeRecord.durationFullCharge;
                if (duration <= 0) {
                    duration = chargeRecord.duration;
                }
                totalTime += duration;
            }
        }
        long startTime = this.historyStore.getLong("KEY_HISTORY_CHARGING_TIME_START");
        double speed = AppUtils.speedPerHour(levelGained + ((double) (level - this.historyStore.getInt("KEY_HISTORY_LEVEL_START_CHARGE"))), totalTime + (System.currentTimeMillis() - startTime));
        // A zero or negative rate, such as with no history and no progress yet, returns 0, which
        // makes getTimeRemaining use its fallback.
        if (speed <= 0.0) {
            return 0L;
        }
        // Counts toward 101 rather than 100, e.g. level 81 at 20 per hour gives 20 / 20 = 1 h =
        // 3,600,000 ms.
        return (long) (((double) (101 - level)) / speed * 60.0d * 60.0d * 1000.0d);
    }

    /**
     * Mirrors the charging estimate over the last 20 discharge periods plus the current one. That
     * period is measured from the stored charge-end time and level to now and the current level.
     */
    private long estimateDischargingTime(int level) {
        this.records.clear();
        this.records.addAll(this.historyStore.getDischargingHistory(20));
        double levelUsed = 0.0d;
        long totalTime = 0;
        for (Object item : this.records) {
            ChargeRecord chargeRecord = (ChargeRecord) item;
            levelUsed += (double) (chargeRecord.dischargingLevelStart - chargeRecord.dischargingLevelEnd);
            totalTime += chargeRecord.dischargingTotalTime;
        }
        long endTime = this.historyStore.getLong("KEY_HISTORY_CHARGING_TIME_END");
        double speed = AppUtils.speedPerHour(levelUsed + ((double) (this.historyStore.getInt("KEY_HISTORY_LEVEL_END_CHARGE") - level)), totalTime + (System.currentTimeMillis() - endTime));
        if (speed <= 0.0) {
            return 0L;
        }
        // The whole current level is treated as left to drain, e.g. level 50 at 10 per hour gives
        // 5 h = 18,000,000 ms.
        return (long) ((((double) level) / speed) * 60.0d * 60.0d * 1000.0d);
    }

    public long getTimeRemaining(int level, double rate, long estimate, int chargeStatus, int batteryStatus) {
        // Charging (chargeStatus > 0) uses the caller's estimate unless it is negative; not
        // charging always uses the discharge history.
        long estimateChargingTime = chargeStatus > 0 ? estimate < 0 ? estimateChargingTime(level, chargeStatus) : estimate : estimateDischargingTime(level);
        if (estimateChargingTime <= 0) {
            long intervalMs = AppUtils.getScanIntervalMillis(chargeStatus, rate, batteryStatus == 5);
            // The interval is also stored globally in AppConstants.cacheTimeoutMs as a side effect
            // of the fallback.
            AppConstants.cacheTimeoutMs = intervalMs;
            // Levels left times the interval, e.g. charging at level 90 with 60,000 ms gives 11 ×
            // 60,000 = 660,000 ms.
            return ((long) (chargeStatus > 0 ? 101 - level : level)) * intervalMs;
        }
        return estimateChargingTime;
    }
}
