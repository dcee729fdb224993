/*
 * Pairs a float value with a millisecond time in one mutable object.
 */
package app.util3;

public class TimedValue {
    public float value;
    public long timeMillis;

    /**
     * Stores both arguments as given, with no range or ordering checks.
     */
    public TimedValue(float value, long timeMillis) {
        this.value = value;
        this.timeMillis = timeMillis;
    }
}
