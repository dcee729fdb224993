package app.model;

/**
 * One history entry. BatteryTimeEstimator uses measuredMs only when it is above 0.
 */
public class ChargeRecord {
    public int status;
    public int startLevel;
    public int endLevel;
    public long estimatedMs;
    public long measuredMs;
    public long durationMs;
    public int dischargeStartLevel;
    public int dischargeEndLevel;
}
