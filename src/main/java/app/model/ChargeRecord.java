package app.model;

/**
 * One history entry: a charge session (CHARGING_HISTORY_TABLE; duration above 0) or a discharge
 * period (DISCHARGING_HISTORY_TABLE; only the discharging and idle fields set). Names follow the
 * database columns.
 */
public class ChargeRecord {
    public int id;

    // charge session
    // plug type: BatteryManager.BATTERY_PLUGGED_AC 1, USB 2, WIRELESS 4, DOCK 8
    public int mode;
    // charge result 0/1/2 (KEY_HISTORY_COUNT_* kinds)
    public int status;
    public int levelStart;
    public int levelEnd;
    // ms, start to unplug
    public long duration;
    // ms, start to full
    public long durationFullCharge;
    // ms kept plugged after full
    public long durationOver;
    // ms since epoch; also the start of a discharge period
    public long timeStart;
    public long timeScreenOff;
    public int levelChargedScreenOff;
    public long capacityChargedScreenOff;
    public long capacityTotal;

    // discharge period
    public long dischargingTotalTime;
    public long dischargingTimeScreenOff;
    public int dischargingLevelStart;
    public int dischargingLevelEnd;
    public int dischargingLevelUsedScreenOff;
    public long dischargingCapacityUsedScreenOff;
    public long dischargingCapacityTotal;
    public long idleTimeTotal;
    public int idleLevelTotal;
    public long idleCapacityTotal;
}
