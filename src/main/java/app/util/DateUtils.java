/*
 * Formats today, yesterday and the day before as yyyy-MM-dd strings in either the default or
 * English locale, and gives the current hour of day as a fraction.
 */
package app.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public abstract class DateUtils {
    public static String getDayBeforeYesterday(boolean localized) {
        // The localized flag only picks the locale used to render the digits; the pattern stays
        // the same.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", localized ? Locale.getDefault() : Locale.ENGLISH);
        Calendar instance = Calendar.getInstance();
        // Field 5 is Calendar.DATE, so this steps back two days and rolls over month and year
        // boundaries.
        instance.add(5, -2);
        return simpleDateFormat.format(instance.getTime());
    }

    public static float getHourOfDay() {
        Calendar instance = Calendar.getInstance();
        // Fields 11 and 12 are HOUR_OF_DAY and MINUTE, so 14:30 gives 14 + 30/60 = 14.5.
        return ((float) instance.get(11)) + (((float) instance.get(12)) / 60.0f);
    }

    public static String getToday(boolean localized) {
        return new SimpleDateFormat("yyyy-MM-dd", localized ? Locale.getDefault() : Locale.ENGLISH).format(Calendar.getInstance().getTime());
    }

    public static String getYesterday(boolean localized) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", localized ? Locale.getDefault() : Locale.ENGLISH);
        Calendar instance = Calendar.getInstance();
        instance.add(5, -1);
        return simpleDateFormat.format(instance.getTime());
    }
}
