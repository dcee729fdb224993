package model;

/**
 * One battery sample: a row of BATTERY_HISTORY_TABLE (day 0 today, 1 yesterday, 2 the day
 * before; time = hour of day) or of LIVE_HISTORY_TABLE (temperature, voltage, current,
 * currentAverage, liveTime).
 */
public class UsageEntry {
    public int id;
    public int day;
    // hour of day, 0..24
    public float time;
    public int percent;
    public float temperature;
    public float voltage;
    public long current;
    public long ramPercent;
    // AppConstants.filterAll / filterImages / filterVideos / filterAudio
    public int tag;
    public long currentAverage;
    public long liveTime;

    public UsageEntry() {
    }

    public UsageEntry(float temperature, float voltage, long current, long currentAverage, long liveTime) {
        this.temperature = temperature;
        this.voltage = voltage;
        this.current = current;
        this.currentAverage = currentAverage;
        this.liveTime = liveTime;
    }

    public UsageEntry(int day, float time, int percent, float temperature, float voltage, long current,
                      long ramPercent, int tag) {
        this.day = day;
        this.time = time;
        this.percent = percent;
        this.temperature = temperature;
        this.voltage = voltage;
        this.current = current;
        this.ramPercent = ramPercent;
        this.tag = tag;
    }
}
