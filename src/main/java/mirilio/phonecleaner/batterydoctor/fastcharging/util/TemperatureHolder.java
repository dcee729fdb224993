package mirilio.phonecleaner.batterydoctor.fastcharging.util;

/**
 * Process-wide state shared by the old home screen and the phone cooler: the last battery
 * temperature (Celsius), the cooled value shown by the cooler, and two flags set at start.
 */
public class TemperatureHolder {
    // a junk clean finished within the last five minutes
    public static boolean junkCleanedRecently;
    public static boolean isInitialized;
    // last battery temperature in Celsius, from ACTION_BATTERY_CHANGED
    public static float temperature;
    // temperature shown by the phone cooler, in Celsius
    public static float value;
}
