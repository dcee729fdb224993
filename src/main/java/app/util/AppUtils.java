/*
 * Static helpers grouped by task. scheduleAlarms turns a Schedule's first six times into daily
 * repeating alarms. A block of methods reduces lists of readings to averages, min/max pairs or
 * sign-split extremes. Others classify files by name suffix or path, read and write small text
 * files, and build names, labels and icons for them. The rest read device, memory, storage and
 * permission state, format times and durations, and run small view animations. Methods share no
 * state except the two cooling constants, and some build on each other: the device-name getters
 * pass through capitalizeFirst, getFileTypeIcon and getFileTypeLabel go through getFileExtension,
 * and isNotExcludedType combines the four suffix matchers.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.safedk.android.utils.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.ads.AdsApplication;
import ads3.AppPrefs;
import billing.BillingManager;
import app.util3.TimedValue;
import model.PowerMode;
import model.Schedule;
import model.ScheduleItem;
import model.UsageEntry;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;
import mirilio.phonecleaner.batterydoctor.fastcharging.receiver.AlarmReceiverFive;
import mirilio.phonecleaner.batterydoctor.fastcharging.receiver.AlarmReceiverFour;
import mirilio.phonecleaner.batterydoctor.fastcharging.receiver.AlarmReceiverOne;
import mirilio.phonecleaner.batterydoctor.fastcharging.receiver.AlarmReceiverSix;
import mirilio.phonecleaner.batterydoctor.fastcharging.receiver.AlarmReceiverThree;
import mirilio.phonecleaner.batterydoctor.fastcharging.receiver.AlarmReceiverTwo;

/**
 * Every member is static, and the class being abstract means it is never instantiated directly.
 */
public abstract class AppUtils {


    /**
     * Six alarm slots are hard-wired, each pairing a request code from 1001 to 1006 with its own
     * receiver class and carrying the schedule's id as the "SCHEDULE_ID" extra. All six are always
     * cancelled first; then, unless cancel is true, item i of schedule.items is armed in slot i+1
     * as a daily alarm.
     */
    public static void scheduleAlarms(Context context, boolean cancel, Schedule schedule) {
        // getSystemService can return null, in which case nothing is cancelled and nothing is set.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            Intent intentOne = new Intent(context, AlarmReceiverOne.class);
            intentOne.putExtra("SCHEDULE_ID", schedule.id);
            // The request code and receiver class together identify the slot. FLAG_UPDATE_CURRENT
            // replaces the extras of a matching existing PendingIntent, so the receiver sees this
            // schedule's id. FLAG_IMMUTABLE meets the rule on newer Android versions that every
            // PendingIntent declares its mutability.
            PendingIntent pendingIntentOne = PendingIntent.getBroadcast(context, 1001, intentOne, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            // Clearing every slot before arming any of them means a previous schedule with more
            // times leaves nothing behind. For example, switching from five times to two clears
            // slots three to five.
            alarmManager.cancel(pendingIntentOne);

            Intent intentTwo = new Intent(context, AlarmReceiverTwo.class);
            intentTwo.putExtra("SCHEDULE_ID", schedule.id);
            PendingIntent pendingIntentTwo = PendingIntent.getBroadcast(context, 1002, intentTwo, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.cancel(pendingIntentTwo);

            Intent intentThree = new Intent(context, AlarmReceiverThree.class);
            intentThree.putExtra("SCHEDULE_ID", schedule.id);
            PendingIntent pendingIntentThree = PendingIntent.getBroadcast(context, 1003, intentThree, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.cancel(pendingIntentThree);

            Intent intentFour = new Intent(context, AlarmReceiverFour.class);
            intentFour.putExtra("SCHEDULE_ID", schedule.id);
            PendingIntent pendingIntentFour = PendingIntent.getBroadcast(context, 1004, intentFour, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.cancel(pendingIntentFour);

            Intent intentFive = new Intent(context, AlarmReceiverFive.class);
            intentFive.putExtra("SCHEDULE_ID", schedule.id);
            PendingIntent pendingIntentFive = PendingIntent.getBroadcast(context, 1005, intentFive, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.cancel(pendingIntentFive);

            Intent intentSix = new Intent(context, AlarmReceiverSix.class);
            intentSix.putExtra("SCHEDULE_ID", schedule.id);
            PendingIntent pendingIntentSix = PendingIntent.getBroadcast(context, 1006, intentSix, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.cancel(pendingIntentSix);



            // With cancel true the method ends here, leaving all six slots cleared.
            if (!cancel) {
                // A single "now" snapshot is shared by all six slots, and each slot clones it
                // before setting its own hour and minute.
                Calendar calendar = Calendar.getInstance();
                List<ScheduleItem> times = schedule.items;
                // Only the first six items are ever used. An empty list leaves every slot cleared
                // even when cancel is false.
                if (!times.isEmpty()) {
                    Calendar calendarOne = (Calendar) calendar.clone();
                    calendarOne.set(Calendar.HOUR_OF_DAY, times.get(0).hour);
                    calendarOne.set(Calendar.MINUTE, times.get(0).minute);
                    calendarOne.set(Calendar.SECOND, 0);
                    calendarOne.set(Calendar.MILLISECOND, 0);
                    // A time that has already passed today, or falls exactly on now, moves to
                    // tomorrow. For example, at 14:30 an item of 09:00 first fires tomorrow at
                    // 09:00, while 18:15 fires today.
                    if (calendarOne.compareTo(calendar) <= 0) {
                        calendarOne.add(Calendar.DATE, 1);
                    }
                    // RTC_WAKEUP wakes the device at the wall-clock time, and INTERVAL_DAY repeats
                    // it every 24 hours. Since API 19 setRepeating is inexact, so delivery may
                    // drift from the exact minute.
                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendarOne.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntentOne);
                }
                // Slots two to six repeat the same steps, each using the next item and its own
                // PendingIntent, so each slot fires at most once a day.
                if (times.size() > 1) {
                    Calendar calendarTwo = (Calendar) calendar.clone();
                    calendarTwo.set(Calendar.HOUR_OF_DAY, times.get(1).hour);
                    calendarTwo.set(Calendar.MINUTE, times.get(1).minute);
                    calendarTwo.set(Calendar.SECOND, 0);
                    calendarTwo.set(Calendar.MILLISECOND, 0);
                    if (calendarTwo.compareTo(calendar) <= 0) {
                        calendarTwo.add(Calendar.DATE, 1);
                    }
                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendarTwo.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntentTwo);
                }
                if (times.size() > 2) {
                    Calendar calendarThree = (Calendar) calendar.clone();
                    calendarThree.set(Calendar.HOUR_OF_DAY, times.get(2).hour);
                    calendarThree.set(Calendar.MINUTE, times.get(2).minute);
                    calendarThree.set(Calendar.SECOND, 0);
                    calendarThree.set(Calendar.MILLISECOND, 0);
                    if (calendarThree.compareTo(calendar) <= 0) {
                        calendarThree.add(Calendar.DATE, 1);
                    }
                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendarThree.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntentThree);
                }
                if (times.size() > 3) {
                    Calendar calendarFour = (Calendar) calendar.clone();
                    calendarFour.set(Calendar.HOUR_OF_DAY, times.get(3).hour);
                    calendarFour.set(Calendar.MINUTE, times.get(3).minute);
                    calendarFour.set(Calendar.SECOND, 0);
                    calendarFour.set(Calendar.MILLISECOND, 0);
                    if (calendarFour.compareTo(calendar) <= 0) {
                        calendarFour.add(Calendar.DATE, 1);
                    }
                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendarFour.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntentFour);
                }
                if (times.size() > 4) {
                    Calendar calendarFive = (Calendar) calendar.clone();
                    calendarFive.set(Calendar.HOUR_OF_DAY, times.get(4).hour);
                    calendarFive.set(Calendar.MINUTE, times.get(4).minute);
                    calendarFive.set(Calendar.SECOND, 0);
                    calendarFive.set(Calendar.MILLISECOND, 0);
                    if (calendarFive.compareTo(calendar) <= 0) {
                        calendarFive.add(Calendar.DATE, 1);
                    }
                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendarFive.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntentFive);
                }
                if (times.size() > 5) {
                    Calendar calendarSix = (Calendar) calendar.clone();
                    calendarSix.set(Calendar.HOUR_OF_DAY, times.get(5).hour);
                    calendarSix.set(Calendar.MINUTE, times.get(5).minute);
                    calendarSix.set(Calendar.SECOND, 0);
                    calendarSix.set(Calendar.MILLISECOND, 0);
                    if (calendarSix.compareTo(calendar) <= 0) {
                        calendarSix.add(Calendar.DATE, 1);
                    }
                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendarSix.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntentSix);
                }

            }
        }
    }
    // Returns the most negative and the largest positive value of the list
    public static long[] extremeSignedValues(ArrayList<Long> list) {
        // Both results start at 0 and zeros are skipped. A list with no negatives therefore gives
        // min 0, and one with no positives gives max 0. For example, [5, -3, 0, -7, 2] gives {-7,
        // 5}.
        long min = 0;
        long max = 0;
        for (Long value : list) {
            if (value < 0) {
                // Most negative value
                if (min == 0 || value < min) {
                    min = value;
                }
            } else if (value > 0) {
                // Largest positive
                if (value > max) {
                    max = value;
                }
            }
        }

        return new long[]{min, max};
    }
    // Helper to get the average of the last 10 items
    public static long averageLastTen(ArrayList<Long> list) {
        // The window starts at size - count, so 25 items average indices 15 to 24. Long division
        // truncates, so [1, 2] gives 3 / 2 = 1.
        int size = list.size();
        int count = Math.min(size, 10);
        // An empty list returns 0 before any division can happen.
        if (count == 0) return 0;

        long sum = 0;
        for (int i = size - count; i < size; i++) {
            sum += list.get(i);
        }

        return (sum / count);
    }

    // Concatenates the numbers without separators
    public static String joinInts(int[] arr) {
        // Values are appended by string concatenation, so [1, 23, -4] becomes "123-4" and the
        // separate numbers cannot be recovered. An empty array gives an empty string.
        String s = "";
        for (int v : arr) s = s + v;
        return s;
    }

    /**
     * Returns six averages in this order: temperature, voltage, duration, level, energy, time.
     * Entries whose tag is AppConstants.filterAll are skipped and also removed from the
     * divider. An empty list gives six zeros.
     */
    public static float[] computeAverages(ArrayList<UsageEntry> usageList) {
        // The divider starts at the full size and drops by one for each filtered entry. For
        // example, three entries with one tagged filterAll are divided by 2.
        int divider = usageList.size();
        if(divider == 0) return new float[]{0,0,0,0,0,0};
        float temperature = 0;
        float voltage = 0;
        // This sum is a long built from each entry's current field, so the third result is the
        // average current. It turns into a float only at the division below.
        long duration = 0;
        float level = 0;
        float energy = 0;
        float time = 0;
        for(UsageEntry ue : usageList) {
            if(ue.tag != AppConstants.filterAll) {
                temperature += ue.temperature;
                voltage += ue.voltage;
                duration += ue.current;
                level += ue.percent;
                // Per-entry energy is voltage times current divided by 1000; voltage 4000 and
                // current 500 give 2000. The sixth slot below averages the ramPercent field.
                energy = energy + ((ue.voltage * ue.current)/1000.0f);
                time += ue.ramPercent;
            } else {
                divider--;
            }
        }
        temperature /= divider;
        voltage /= divider;
        float durationaverage = duration / (float) divider;
        level /= divider;
        energy /= divider;
        time /= divider;

        return new float[]{temperature, voltage, durationaverage, level, energy, time};
    }

    /**
     * Sorts ascending by time (hour of day). Float.compare puts NaN last and -0.0 before 0.0.
     */
    public static class FloatFieldComparator implements Comparator<UsageEntry> {
        @Override
        public int compare(UsageEntry o1, UsageEntry o2) {
            return Float.compare(o1.time, o2.time);
        }
    }

    /**
     * Orders TimedValue items by timeMillis, ascending. Long.compare avoids the overflow that
     * subtracting two longs and casting the result to int could give.
     */
    public static class LongFieldComparator implements Comparator<TimedValue> {
        @Override
        public int compare(TimedValue o1, TimedValue o2) {
            return Long.compare(o1.timeMillis, o2.timeMillis);
        }
    }

    /**
     * Returns twelve values as min/max pairs in this order: temperature, voltage, duration, level,
     * energy, time. Entries whose tag is AppConstants.filterAll are left out. A null or empty
     * list gives all zeros.
     */
    public static float[] statsRange(ArrayList<UsageEntry> list) {
        // A null or empty list skips straight to the twelve zeros at the end.
        if(list != null && !list.isEmpty()) {
            float temperatureMin, temperatureMax, voltageMin, voltageMax, durationMin, durationMax, levelMin, levelMax, energyMin, energyMax, timeMin, timeMax;
            int skip = 0;
            // When the first entry is filtered, the bounds are seeded from the second entry so the
            // filtered values never become a bound. Only the first entry is checked this way. A
            // one-entry list seeds from that entry even if it is filtered.
            if(list.get(0).tag == AppConstants.filterAll && list.size() > 1) {
                skip = 1;
            }
            temperatureMin = temperatureMax = list.get(skip).temperature;
            voltageMin = voltageMax = list.get(skip).voltage;
            durationMin = durationMax = list.get(skip).current;
            levelMin = levelMax = list.get(skip).percent;
            // Energy uses the same current times voltage over 1000 as computeAverages.
            energyMin = energyMax = (list.get(skip).current * list.get(skip).voltage)/1000.0f;
            timeMin = timeMax = list.get(skip).ramPercent;

            // The loop revisits the seed entry, which changes nothing. Because both bounds start
            // at a real value, a value that sets a new minimum can safely skip the maximum test
            // through else-if.
            for (UsageEntry tv : list) {
                if(tv.tag == AppConstants.filterAll) continue;
                if (tv.temperature < temperatureMin) {
                    temperatureMin = tv.temperature;
                } else if (tv.temperature > temperatureMax) {
                    temperatureMax = tv.temperature;
                }
                if (tv.voltage < voltageMin) {
                    voltageMin = tv.voltage;
                } else if (tv.voltage > voltageMax) {
                    voltageMax = tv.voltage;
                }
                if (tv.current < durationMin) {
                    durationMin = tv.current;
                } else if (tv.current > durationMax) {
                    durationMax = tv.current;
                }
                if (tv.percent < levelMin) {
                    levelMin = tv.percent;
                } else if (tv.percent > levelMax) {
                    levelMax = tv.percent;
                }
                float edt = (tv.current * tv.voltage)/1000.0f;
                if (edt < energyMin) {
                    energyMin = edt;
                } else if (edt > energyMax) {
                    energyMax = edt;
                }
                if (tv.ramPercent < timeMin) {
                    timeMin = tv.ramPercent;
                } else if (tv.ramPercent > timeMax) {
                    timeMax = tv.ramPercent;
                }
            }
            // Each field contributes its min and then its max, so result[0] and result[1] bound
            // temperature and result[8] and result[9] bound energy.
            return new float[]{temperatureMin, temperatureMax, voltageMin, voltageMax, durationMin, durationMax, levelMin, levelMax, energyMin, energyMax, timeMin, timeMax};
        }
        return new float[]{0,0,0,0,0,0,0,0,0,0,0,0};
    }

    public static float[] minMaxAverage(ArrayList<TimedValue> list) {
        if(list != null && !list.isEmpty()) {
            float avg, mi, ma, sum;

            // The maximum starts at -Float.MAX_VALUE, the most negative finite float.
            // Float.MIN_VALUE would not work here because it is the smallest positive float.
            mi = Float.MAX_VALUE;
            ma = -Float.MAX_VALUE;
            sum = 0;

            for (TimedValue tv : list) {
                sum += tv.value;
                // A zero never lowers the minimum, but it still counts in the sum and the maximum.
                // For example, [0, 2, 4] gives {2, 4, 2}.
                if (tv.value != 0 && tv.value < mi) mi = tv.value;
                if (tv.value > ma) ma = tv.value;
            }
            // If every value is zero, the minimum is never touched and is reported as 0.
            if (mi == Float.MAX_VALUE) mi = 0;
            // The average divides by every entry, zeros included.
            avg = sum / list.size();
            return new float[]{mi, ma, avg};
        }
        return new float[]{0,0,0};
    }

    public static long[] last30Extremes(ArrayList<Long> list) {
        int size = list.size();
        // Uses the same sign rules as extremeSignedValues, restricted to indices size-30 to
        // size-1. Fewer than 30 items means all of them are used, and an empty list returns {0,
        // 0}.
        int count = Math.min(size, 30);
        int start = size - count;

        long min = 0;
        long max = 0;
        for (int i = start; i < size; i++) {
            long value = list.get(i);
            if (value < 0) {
                // Most negative value
                if (min == 0 || value < min) {
                    min = value;
                }
            } else if (value > 0) {
                // Largest positive
                if (value > max) {
                    max = value;
                }
            }
        }

        return new long[]{min, max};
    }

    public static long[] last60Extremes(ArrayList<Long> list) {
        int size = list.size();
        // Works like last30Extremes with a window of 60, so 100 entries are scanned from index 40.
        int count = Math.min(size, 60);
        int start = size - count;

        long min = 0;
        long max = 0;
        for (int i = start; i < size; i++) {
            long value = list.get(i);
            if (value < 0) {
                // Most negative value
                if (min == 0 || value < min) {
                    min = value;
                }
            } else if (value > 0) {
                // Largest positive
                if (value > max) {
                    max = value;
                }
            }
        }

        return new long[]{min, max};
    }

    public static float minNonZero(float a, float b, float c) {
        float[] values = {a, b, c};
        float best = Float.MAX_VALUE;
        // Zeros are skipped, so (0, 3, 2) gives 2 and (0, 0, 0) falls back to 0. A NaN never
        // passes v < best, so it is ignored as well.
        for (float v : values) if (v != 0 && v < best) best = v;
        return (best == Float.MAX_VALUE) ? 0 : best;
    }

    public static float maxOfThree(float a, float b, float c) {
        float[] values = {a, b, c};
        float best = Float.NEGATIVE_INFINITY;
        // Starting from negative infinity lets any real value win. NaN never compares greater, so
        // (NaN, 1, 2) gives 2 and three NaNs give negative infinity.
        for (float v : values) if (v > best) best = v;
        return best;
    }

    public static boolean matchesSuffixGroupA(String fileName) {
        // The name is lower-cased with the default locale and tested against each entry of
        // AppConstants.documentExtensions with endsWith, returning on the first hit. An entry must
        // itself be lower case to ever match, and a null name throws NullPointerException.
        for (String ext : AppConstants.documentExtensions) {
            if (fileName.toLowerCase().endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    public static boolean matchesSuffixGroupB(String file) {
        // Applies the same lower-cased endsWith test to AppConstants.imageExtensions.
        for (String ext : AppConstants.imageExtensions) {
            if (file.toLowerCase().endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    public static boolean matchesSuffixGroupC(String file) {
        // Applies the same lower-cased endsWith test to AppConstants.videoExtensions.
        for (String ext : AppConstants.videoExtensions) {
            if (file.toLowerCase().endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    public static boolean matchesSuffixGroupD(String file) {
        // Applies the same lower-cased endsWith test to AppConstants.audioExtensions.
        for (String ext : AppConstants.audioExtensions) {
            if (file.toLowerCase().endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isReleasableLogFile(File f) {
        // Null, missing paths and directories all return false before any file is opened.
        if (f == null || !f.isFile()) return false;

        // The name is lower-cased, so "APP.LOG" also matches ".log".
        String name = f.getName().toLowerCase();
        boolean looksLog =
                name.endsWith(".log") ||
                        name.endsWith(".crash") ||
                        name.endsWith(".bak") ||
                        name.endsWith(".trace") ||
                        name.endsWith(".stacktrace") ||
                        name.endsWith(".out");

        if (!looksLog) return false;

        String path = f.getAbsolutePath();
        // Paths under /data/system/ or /system/ are refused whatever their name.
        if (path.startsWith("/data/system/") || path.startsWith("/system/")) return false;

        // Try to lock file (non-blocking)
        try (RandomAccessFile raf = new RandomAccessFile(f, "rw");
             FileChannel channel = raf.getChannel()) {
            // tryLock does not wait; it returns null when another process holds an overlapping
            // lock. Opening in "rw" mode throws IOException when the file cannot be written, and
            // the catch turns that into false.
            FileLock lock = channel.tryLock();
            if (lock != null) {
                // The lock is released at once, because the check only probes whether a lock could
                // be taken.
                lock.release();
                return true; // File was lockable => nobody had it locked
            }
        } catch (IOException e) {
            // File could not be opened for writing or locked
            return false;
        }
        // This line is reached only when tryLock returned null.
        return false;
    }

    public static boolean isNotExcludedType(String filePath) {
        // Returns true only when the path matches none of the four suffix groups. Image, video,
        // audio and document are tested in that order, and the first match ends the test.
        return !(matchesSuffixGroupB(filePath) || matchesSuffixGroupC(filePath) || matchesSuffixGroupD(filePath) || matchesSuffixGroupA(filePath));
    }

    // Checks whether a file is an orphaned .obb (no matching installed app for its folder name)
    public static boolean isOrphanObbFile(Context context, File file) {
        if (file == null || !file.exists()) return false;

        File parentDir = file.getParentFile();
        if (parentDir == null) return false;

        String folderName = parentDir.getName();
        File grandParent = parentDir.getParentFile();

        if (grandParent != null && "obb".equalsIgnoreCase(grandParent.getName())) {
            try {
                // Flags 0 are enough because only existence matters; NameNotFoundException is what
                // signals the orphan.
                context.getPackageManager().getPackageInfo(folderName, 0);
                return false; // app installed
            } catch (PackageManager.NameNotFoundException e) {
                return true; // orphaned
            }
        }

        // Any file that is not directly inside a folder under an obb directory gives false.
        return false;
    }
    public static String getChipsetName() {
        // The leading token of Build.HARDWARE is swapped for a display prefix. String.replace
        // changes every occurrence of the token, not only the leading one. For example, a value of
        // "mt" followed by digits keeps its digits after the new prefix.
        String hardware = Build.HARDWARE;

        String chipsetName = "";
        if (hardware.startsWith("samsungexynos")) {
            chipsetName = hardware.replace("samsungexynos", "Exynos ");
        } else if (hardware.startsWith("exynos")) {
            chipsetName = hardware.replace("exynos", "Exynos ");
        } else if (hardware.startsWith("qcom")) {
            chipsetName = hardware.replace("qcom", "Snapdragon ");
        } else if (hardware.startsWith("intel")) {
            chipsetName = hardware.replace("intel", "Intel ");
        } else if (hardware.startsWith("mt")) {
            chipsetName = hardware.replace("mt", "MediaTek MT");
        } else if (hardware.startsWith("sp")) {
            chipsetName = hardware.replace("sp", "Spreadtrum SP");
        } else if (hardware.startsWith("kirin")) {
            chipsetName = hardware.replace("kirin", "Kirin ");
        }

        // Unmatched hardware falls back to the raw Build.HARDWARE value before capitalization.
        if (chipsetName.isEmpty()) {
            chipsetName = hardware;
        }

        return capitalizeFirst(chipsetName);
    }

    private static String capitalizeFirst(String input) {
        // Null and empty input both become an empty string. Only the first character can change:
        // "pixel" gives "Pixel", and "ABC" is returned as it is.
        if (input == null || input.isEmpty()) {
            return "";
        }
        char ch = input.charAt(0);
        if (Character.isUpperCase(ch)) {
            return input;
        }
        return Character.toUpperCase(ch) + input.substring(1);
    }

    public static String getDeviceManufacturer() {
        return capitalizeFirst(Build.MANUFACTURER);
    }

    /**
     * Checks if a package is installed with a specific version name.
     *
     * @param packageName   The package name, e.g. "com.example.app"
     * @param versionToMatch The expected version name, e.g. "1.2.3"
     * @param context       The context used to query the PackageManager
     * @return true if the installed version matches the target version, false otherwise
     */
    public static boolean isVersionInstalled(String packageName, String versionToMatch, Context context) {
        // versionName is compared ignoring case. Any exception gives false, including
        // NameNotFoundException and the NullPointerException thrown when versionToMatch is null. A
        // null installed versionName never matches.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            String installedVersion = packageInfo.versionName;
            return versionToMatch.equalsIgnoreCase(installedVersion);
        } catch (Exception e) {
            // Package not installed or other error
            return false;
        }
    }

    public static boolean isPackageInstalled(String packageName, Context context) {
        try {
            // Only NameNotFoundException maps to false. A package hidden from this app by the
            // package-visibility rules of newer Android versions also raises it.
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getDeviceCodename() {
        return capitalizeFirst(Build.DEVICE);
    }

    public static String getDeviceModel() {
        return capitalizeFirst(Build.MODEL);
    }

    public static String getCpuAbiName() {
        return capitalizeFirst(Build.CPU_ABI);
    }

    public static String getCpuVendorFromHardware() {
        String hardware = Build.HARDWARE;
        // The tests are case-sensitive substring checks run from top to bottom, and the first hit
        // wins. This first test includes short tokens such as "sm" and "msm". Any hardware name
        // containing one of them returns this branch's string before any later test is tried, and
        // an unmatched name returns "NA".
        if (hardware.contains("qcom") || hardware.contains("qualcomm") || hardware.contains("lahaina") || hardware.contains("kona") || hardware.contains("msm") || hardware.contains("sm") || hardware.contains("apq") || hardware.contains("ipq") || hardware.contains("wcn") || hardware.contains("sdm") || hardware.contains("sda")) {
            return "Qualcomm";
        } else if (hardware.contains("exynos")) {
            return "Samsung";
        } else if (hardware.contains("smdk")) {
            return "Samsung";
        } else if (hardware.contains("universa")) {
            return "Samsung";
        } else if (hardware.contains("mt") || hardware.contains("mediatek")) {
            return "MediaTek";
        } else if (hardware.contains("kirin") || hardware.contains("k3v")) {
            return "Huawei";
        } else if (hardware.contains("brcm")) {
            return "Broadcom";
        } else if (hardware.contains("bcm")) {
            return "Broadcom";
        } else if (hardware.contains("intel")) {
            return "Intel";
        } else if (hardware.contains("gmin")) {
            return "Intel";
        } else if (hardware.contains("marvell")) {
            return "Marvell";
        } else if (hardware.contains("mrvl")) {
            return "Marvell";
        } else if (hardware.contains("nvidia")) {
            return "Nvidia";
        } else if (hardware.contains("omap")) {
            return "Texas Instruments";
        } else if (hardware.contains("samsung")) {
            return "Samsung";
        } else if (hardware.contains("sony")) {
            return "Sony";
        } else if (hardware.contains("spreadtrum")) {
            return "Spreadtrum";
        } else if (hardware.contains("st-ericsson")) {
            return "ST-Ericsson";
        } else if (hardware.contains("ti")) {
            return "Texas Instruments";
        } else if (hardware.contains("tcl")) {
            return "TCL";
        } else if (hardware.contains("unisoc")) {
            return "Unisoc";
        } else if (hardware.contains("vivo")) {
            return "Vivo";
        } else if (hardware.contains("zte")) {
            return "ZTE";
        } else if (hardware.contains("google") || hardware.contains("g985") || hardware.contains("gs")) {
            return "Google";
        } else if (hardware.contains("sun")) {
            return "Allwinner";
        } else if (hardware.contains("hi")) {
            return "HiSilicon";
        } else if (hardware.contains("lenovo")) {
            return "Lenovo";
        } else if (hardware.contains("lge")) {
            return "LG";
        } else if (hardware.contains("motorola")) {
            return "Motorola";
        } else if (hardware.contains("nokia")) {
            return "Nokia";
        } else if (hardware.contains("oneplus")) {
            return "OnePlus";
        } else if (hardware.contains("oppo")) {
            return "Oppo";
        } else if (hardware.contains("panasonic")) {
            return "Panasonic";
        } else if (hardware.contains("realme")) {
            return "Realme";
        } else if (hardware.contains("sharp")) {
            return "Sharp";
        } else if (hardware.contains("xiaomi")) {
            return "Xiaomi";
        } else if (hardware.contains("zte")) {
            return "ZTE";
        } else if (hardware.contains("sm")) {
            return "Spreadtrum";
        } else if (hardware.contains("sprd")) {
            return "Spreadtrum";
        } else if (hardware.contains("shark")) {
            return "Spreadtrum";
        } else if (hardware.contains("rkpx3")) {
            return "Fuzhou Rockchip";
        } else if (hardware.contains("rda")) {
            return "RDA Microelectronics";
        } else if (hardware.contains("ingenic")) {
            return "Ingenic Semiconductor";
        } else if (hardware.contains("actions")) {
            return "Actions Semiconductor";
        } else if (hardware.contains("amlogic")) {
            return "Amlogic";
        } else if (hardware.contains("rockchip")) {
            return "Rockchip";
        } else {
            return "NA";
        }
    }

    public static boolean isKnownOemManufacturer() {
        String manufacturer = Build.MANUFACTURER;
        // Build.MANUFACTURER must equal one of the seven names exactly, ignoring case. A variant
        // with extra words does not match.
        return manufacturer.equalsIgnoreCase("oppo") || manufacturer.equalsIgnoreCase("huawei") || manufacturer.equalsIgnoreCase("xiaomi")
                || manufacturer.equalsIgnoreCase("vivo") || manufacturer.equalsIgnoreCase("realme") || manufacturer.equalsIgnoreCase("honor")
                || manufacturer.equalsIgnoreCase("oneplus");
    }

    // Reads the battery capacity (mAh) from the hidden PowerProfile class; 0 when unavailable
    public static double getBatteryCapacity(Context context) {
        // Both steps use reflection on the internal PowerProfile class, and each step catches and
        // prints its own failure. If the constructor fails, powerProfile stays null, the invoke
        // below throws and is caught, and the result stays 0.
        Object powerProfile = null;
        double batteryCapacity = 0;

        final String POWER_PROFILE_CLASS = "com.android.internal.os.PowerProfile";

        try {
            powerProfile = Class.forName(POWER_PROFILE_CLASS)
                    .getConstructor(Context.class)
                    .newInstance(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The reflected method returns a boxed Double, which the cast unboxes. The value is
            // whatever the device's power profile lists under "battery.capacity".
            batteryCapacity = (double) Class
                    .forName(POWER_PROFILE_CLASS)
                    .getMethod("getAveragePower", String.class)
                    .invoke(powerProfile, "battery.capacity");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return batteryCapacity;
    }

    public static String getSocManufacturer() {
        // Build.SOC_MANUFACTURER exists only from API 31 (S); older devices get an empty string,
        // as getSocModel does for SOC_MODEL.
        return capitalizeFirst((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ? Build.SOC_MANUFACTURER : "");
    }

    public static String getSocModel() {
        return capitalizeFirst((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ? Build.SOC_MODEL : "");
    }
    public static float[] minMaxFloat(ArrayList<Float> list) {
        // A null or empty list gives {0, 0}.
        if (list == null || list.isEmpty()) {
            return new float[]{0f, 0f};
        }

        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;

        for (float f : list) {
            // Zeros are skipped for the minimum only, so [0, 3, 7] gives {3, 7}. An all-zero list
            // gives {0, 0} through the fallback below.
            if (f != 0 && f < min) {
                min = f;
            }
            if (f > max) {
                max = f;
            }
        }

        if (min == Float.MAX_VALUE) {
            min = 0f; // fallback if all values are 0
        }

        return new float[]{min, max};
    }

    /**
     * Rounds a value up to the next fixed bucket size.
     *
     * <p>Values above 9000 map to 12000; values above 12000 are returned unchanged.</p>
     *
     * @param value the input value to round
     */
    public static float roundToBucket(float value) {
        // Returns the smallest listed bucket that is not below the value. For example, 450 gives
        // 600 and 1201 gives 1500. Anything at or below 100, negatives included, gives 100.
        if (value <= 100) return 100f;
        if (value <= 200) return 200f;
        if (value <= 300) return 300f;
        if (value <= 400) return 400f;
        if (value <= 600) return 600f;
        if (value <= 900) return 900f;
        if (value <= 1200) return 1200f;
        if (value <= 1500) return 1500f;
        if (value <= 1800) return 1800f;
        if (value <= 2400) return 2400f;
        if (value <= 3000) return 3000f;
        if (value <= 4500) return 4500f;
        if (value <= 6000) return 6000f;
        if (value <= 7500) return 7500f;
        if (value <= 9000) return 9000f;
        // A value of 9001 gives 12000, while 15000 stays 15000.
        return Math.max(value, 12000f);
    }

    public static long roundUpTen(long number) {
        // Adding 9 before the truncating division rounds non-negative values up: 41 gives 50,
        // while 40 and 0 stay as they are.
        return ((number + 9) / 10) * 10;
    }

    public static long roundDownTen(long number) {
        // Long division truncates toward zero, so 47 gives 40 and -47 gives -40.
        return (number / 10) * 10;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This only checks that some active network is reported. getActiveNetworkInfo is
        // deprecated on newer APIs and needs the ACCESS_NETWORK_STATE permission.
        return connectivityManager.getActiveNetworkInfo() != null;
    }

    public static void animateTextChange(TextView textView, String newText) {
        // The view fades to transparent over 300 ms, the text is swapped in withEndAction while it
        // is invisible, and it then fades back in over 300 ms. The whole change takes 600 ms.
        textView.animate()
                .alpha(0f)
                .setDuration(300)
                .withEndAction(() -> {
                    textView.setText(newText);
                    textView.animate()
                            .alpha(1f)
                            .setDuration(300)
                            .start();
                })
                .start();
    }

    public static Drawable getApkIcon(PackageManager pm, String apkPath) {
        // Parses an APK file that need not be installed, and returns null when the archive cannot
        // be parsed.
        PackageInfo packageInfo = pm.getPackageArchiveInfo(apkPath, 0);

        if (packageInfo != null) {
            ApplicationInfo appInfo = packageInfo.applicationInfo;

            // The parsed ApplicationInfo has no source paths, so both are pointed at the archive
            // before loadIcon reads the icon from it.
            appInfo.sourceDir = apkPath;
            appInfo.publicSourceDir = apkPath;

            return appInfo.loadIcon(pm);
        }
        return null;
    }

    public static Drawable getAppIconByPackage(String pkgName, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            // Returns null when the package is not installed or is not visible to this app.
            return pm.getApplicationIcon(pkgName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static Drawable getAppIcon(Context context, String pkgName) {
        try {
            // Unlike getAppIconByPackage, any exception here gives null, not only
            // NameNotFoundException.
            return context.getApplicationContext().getPackageManager().getApplicationIcon(pkgName);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getAppLabel(Context context, String pkgName) {
        PackageManager pm = context.getApplicationContext().getPackageManager();
        try {
            // A missing package gives the placeholder string "Unkown app" as written. The cast
            // assumes the label is a plain String.
            return (String) pm.getApplicationLabel(pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA));
        } catch (PackageManager.NameNotFoundException e) {
            return "Unkown app";
        }
    }

    public static String getAppName(String pkgName, Context context) {
        try {
            // Prepending "" turns the CharSequence label into a String. A missing package gives an
            // empty string, unlike the placeholder in getAppLabel.
            return "" + context.getPackageManager()
                    .getApplicationLabel(context.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_META_DATA));
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static long averageLast60(ArrayList<Long> list) {
        int size = list.size();
        // Works like averageLastTen with a window of 60, so 100 entries average indices 40 to 99.
        // The long division truncates.
        int count = Math.min(size, 60);
        if (count == 0) return 0;
        int start = size - count;

        long sum = 0;
        for (int i = start; i < size; i++) {
            sum += list.get(i);
        }

        return sum / count;
    }

    public static void animateImageSwap(ImageView imageView, Drawable icon, int defaultRes) {
        // Uses the same 300 ms fade-out, swap and fade-in as animateTextChange. A null icon shows
        // the defaultRes resource instead.
        imageView.animate()
                .alpha(0f)
                .setDuration(300)
                .withEndAction(() -> {
                    if (icon != null) {
                        imageView.setImageDrawable(icon);
                    } else {
                        imageView.setImageResource(defaultRes);
                    }

                    imageView.animate()
                            .alpha(1f)
                            .setDuration(300)
                            .start();
                })
                .start();
    }

    public static void requestWriteSettings(Context context) {
        try {
            // Nothing happens when the permission is already granted. Otherwise the settings
            // screen is opened, and ads are switched off at once and again after 500 ms. new
            // Handler() needs a Looper on the calling thread. Without one it throws, and the outer
            // catch swallows it after the activity has already started.
            if (!canWriteSettings(context)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                // The "package:" URI opens this app's own entry on the write-settings screen.
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // Required from non-activity context
                AppUtils.startActivitySafely(context, intent);
                setHideFullDialog(false);
                new Handler().postDelayed(() -> {
                    setHideFullDialog(false);
                }, 500);
            }
        }catch (Exception ignored) {
        }
    }

    public static void setHideFullDialog(boolean b) {
        try {
            // The flag is inverted: passing false sets do-not-show-ads to true. Any failure, such
            // as a missing application instance or ad manager, is ignored.
            AdsApplication.getInstance().adManager.setDoNotShowAds(!b);
        } catch (Exception ignored) {}
    }

    public static void sendHideFullDialogBroadcast(Context context) {
        // The broadcast is implicit, with only the action "SC_HIDE_FULL_DIALOG" set and no package
        // or extras. Any receiver registered for that action gets it.
        Intent intent = new Intent();
        intent.setAction("SC_HIDE_FULL_DIALOG");
        context.sendBroadcast(intent);
    }

    /**
     * Logs the call and starts the activity; a null intent is ignored.
     *
     * @param context The context to start the activity from.
     * @param intent  The intent to start.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        // The log line is written before the null check, so a null intent is still logged. The
        // caller must add FLAG_ACTIVITY_NEW_TASK when the context is not an activity.
        // ActivityNotFoundException is not caught here.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    /**
     * The temperature the cooler shows: within five minutes of a cool down (cooledRecently) it
     * reads COOLING_DROP degrees lower, never below COOLING_FLOOR. Celsius in and out.
     */
    public static float getCoolingTemperature(boolean cooledRecently, float celsius) {
        // When cooledRecently is true, 40 gives 37 and 26 gives max(25, 23) = 25. A reading of 24
        // is already at or below the floor, so it stays 24. When cooledRecently is false, the
        // input is returned unchanged.
        if (!cooledRecently || celsius <= COOLING_FLOOR) {
            return celsius;
        }
        return Math.max(COOLING_FLOOR, celsius - COOLING_DROP);
    }

    /**
     * Both constants are read only by getCoolingTemperature. Java allows a static field to be
     * declared after the method that uses it.
     */
    private static final float COOLING_DROP = 3.0f;
    private static final float COOLING_FLOOR = 25.0f;

    /** Deletes a file, or a folder with everything in it. Returns true when it is gone. */
    public static boolean deleteFile(File file) {
        // A null or missing file counts as already deleted. Folders are emptied depth-first,
        // because File.delete fails on a non-empty folder. A child that cannot be removed is not
        // reported on its own, but it makes the parent's delete fail and return false.
        if (file == null || !file.exists()) {
            return true;
        }
        // listFiles returns null on an I/O error, and the folder itself is still passed to delete.
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    /** True once the app has run before (its database exists). */
    public static boolean isInitialized(Context context) {
        // Only the database file's existence in the app's database folder is checked; the file is
        // not opened.
        return context.getDatabasePath("super_cleaner_v_3.db").exists();
    }

    /**
     * Applies a power mode to the system settings (wifi, bluetooth, sync, brightness with 1000 =
     * automatic, screen timeout in seconds, haptic feedback, ringer mode). With showToast its name
     * is shown when done. Settings the app may not change are left as they are.
     */
    public static void applyBatteryMode(Context context, boolean showToast, PowerMode mode) {
        // A null mode does nothing and shows no toast.
        if (mode == null) {
            return;
        }
        try {
            // The setters run in this order, and an exception from one skips every later setter.
            // For example, a failure in the Bluetooth step leaves sync, brightness, timeout,
            // haptics and ringer unchanged.
            DeviceSettings deviceSettings = new DeviceSettings(context);
            deviceSettings.setWifiEnabled(mode.wifi);
            deviceSettings.setBluetoothEnabled(mode.bluetooth);
            deviceSettings.setMasterSyncEnabled(mode.sync);
            // A brightness of 1000 marks automatic brightness and sets mode 1, which is the
            // automatic value of the system brightness mode. Any other value is passed on as a
            // manual level.
            if (mode.brightness == 1000) {
                deviceSettings.setScreenBrightnessMode(1);
            } else {
                deviceSettings.setScreenBrightness(mode.brightness);
            }
            // The timeout is given in seconds and converted to milliseconds, so 30 becomes 30000.
            deviceSettings.setScreenOffTimeout(mode.screenTimeout * 1000);
            deviceSettings.setHapticFeedbackEnabled(mode.hapticFeedback);
            deviceSettings.setRingerMode(mode.sound);
        } catch (Exception ignored) {
        }
        // The toast still appears after a failed setting, as long as the mode has a name.
        if (showToast && mode.name != null) {
            Toast.makeText(context, mode.name, Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean canWriteSettings(Context context) {
        // Reports whether the app may change system settings, which is the gate
        // requestWriteSettings checks.
        return Settings.System.canWrite(context);
    }

    public static boolean canDrawOverlays(Context context) {
        return Settings.canDrawOverlays(context);
    }

    public static boolean isOverlayPermissionGranted(Context context) {
        // This is the same check as canDrawOverlays.
        return Settings.canDrawOverlays(context);
    }

    public static boolean hasOverlayPermissionCompat(Context context) {
        // Before API 29 (Q) this returns true without asking the system.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || Settings.canDrawOverlays(context);
    }

    public static void setStatusBarColor(Window window, int color) {
        // setStatusBarColor takes effect only while FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set, so
        // the flag is added first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /**
     * For screens with their own status-bar strip (view_status_bar): the system bar turns
     * transparent over the content, and the strip takes the bar's height and the colour.
     */
    public static void setStatusBarColor(Window window, Context context, View statusBarView, int color) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // A transparent bar plus LAYOUT_FULLSCREEN lets the layout extend under the status bar,
        // where statusBarView sits. LAYOUT_STABLE keeps the insets steady while the bars show and
        // hide.
        window.setStatusBarColor(Color.TRANSPARENT);
        window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        if (statusBarView != null) {
            // The height comes from the platform's status_bar_height dimension. When that
            // dimension is not found, the strip gets height 0.
            int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            int height = resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
            ViewGroup.LayoutParams params = statusBarView.getLayoutParams();
            // A view with no layout params yet keeps its size, and only the colour is applied.
            if (params != null) {
                params.height = height;
                statusBarView.setLayoutParams(params);
            }
            statusBarView.setBackgroundColor(color);
        }
    }

    public static void applyStatusBarColor(Window window, int color) {
        // Performs the same two steps as the two-argument setStatusBarColor.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    public static String formatDateTimeWeekday(long timeMillis) {
        // Uses the default locale and time zone. A new SimpleDateFormat on each call means none is
        // shared, since SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat("HH:mm:ss | EEEE, yyyy MMM dd").format(new Date(timeMillis));
    }

    public static String formatDateTimeSeconds(long timeMillis) {
        return new SimpleDateFormat("HH:mm:ss | yyyy MMM dd").format(new Date(timeMillis));
    }

    public static String formatHoursMinutes(long timeMillis) {
        // Minutes are the remainder after whole hours, and hours do not wrap at 24. For example,
        // 5,400,000 ms gives "1h 30m" and 90,000,000 ms gives "25h 0m".
        return String.format(Locale.getDefault(), "%dh %dm", TimeUnit.MILLISECONDS.toHours(timeMillis), TimeUnit.MILLISECONDS.toMinutes(timeMillis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timeMillis)));
    }

    public static String formatDurationHms(long millis) {
        // For example, 3,723,000 ms gives "1h:02m:03s". Hours are unbounded, and only minutes and
        // seconds are zero-padded.
        long seconds = millis / 1000L % 60L;
        long minutes = millis / 60000L % 60L;
        long hours = millis / 3600000L;
        return String.format(Locale.getDefault(), "%dh:%02dm:%02ds", hours, minutes, seconds);
    }

    public static float minutesSince(long timeMillis) {
        long now = System.currentTimeMillis();
        // A time 90,000 ms ago gives 1.5, and a time in the future gives a negative value.
        return (now - timeMillis) / 60000f; // 1 minute = 60000 ms
    }

    // True when no more than the given minutes plus 10 minutes of grace have passed since timeMillis
    public static boolean isWithinMinutes(long timeMillis, long minutes) {
        // With minutes set to 5, up to 15 minutes (900,000 ms) may have passed. A timestamp in the
        // future makes the difference negative, so it also gives true.
        return System.currentTimeMillis() - timeMillis <= (minutes + 10L) * 60000L;
    }

    public static String formatWeekdayTime(long timeMillis) {
        // Format: e.g. "Sunday 16:05"
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE HH:mm", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getDefault());
        // format(Object) takes the long, boxed as a Number, and treats it as epoch milliseconds.
        return sdf.format(timeMillis);
    }

    public static double speedPerHour(double distance, long durationMillis) {
        // Distance 10 over 1,800,000 ms (0.5 h) gives 20. A zero or negative duration returns 0
        // instead of dividing.
        double hr = (double) durationMillis / 3600000.0;
        return hr > 0 ? distance / hr : 0.0;
    }

    public static String formatHourMinute(long timeMillis) {
        // HH is the 24-hour clock, and the default locale and time zone apply.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(new Date(timeMillis));
    }

    public static String formatWeekdayHourMinute(long timeMillis) {
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, HH:mm");
        return sdf.format(new Date(timeMillis));
    }

    public static String formatFullDate(long timeMillis) {
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE, yyyy MMM dd");
        return sdf.format(new Date(timeMillis));
    }

    public static String formatDayMonthYear(long timeMillis) {
        // Uses the Android DateFormat helper, which formats with the default locale and time zone.
        return android.text.format.DateFormat.format("dd MMM yyyy", new Date(timeMillis)).toString();
    }

    public static String formatDateWithPrefix(long timeMillis) {
        String formatted;
        try {
            // The result always starts with ": ". If formatting throws, it is followed instead by
            // the text of new Date(0L), which is the epoch in Date's own format and the default
            // time zone.
            DateFormat format = new SimpleDateFormat("dd MMM yyyy");
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timeMillis);
            formatted = format.format(calendar.getTime());
        } catch (Exception e) {
            formatted = new Date(0L).toString();
        }
        return ": " + formatted;
    }

    public static String getRemovableStoragePath(Context context) {
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        if (storageManager == null) return null;

        try {
            // Reaches the volume list and each volume's path and removable flag by reflection, and
            // returns the first removable volume's path. The result is null when no volume is
            // removable or a step fails with one of the four caught exceptions. Other exceptions
            // propagate.
            Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
            Method getVolumeList = storageManager.getClass().getMethod("getVolumeList");
            Method getPath = storageVolumeClazz.getMethod("getPath");
            Method isRemovable = storageVolumeClazz.getMethod("isRemovable");

            Object result = getVolumeList.invoke(storageManager);
            // getVolumeList returns an array, which java.lang.reflect.Array walks without a typed
            // cast.
            int length = Array.getLength(result);

            for (int i = 0; i < length; i++) {
                Object storageVolumeElement = Array.get(result, i);
                String path = (String) getPath.invoke(storageVolumeElement);
                boolean removable = (Boolean) isRemovable.invoke(storageVolumeElement);
                if (removable) {
                    return path;
                }
            }
        } catch (ClassNotFoundException | InvocationTargetException | NoSuchMethodException | IllegalAccessException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String getFilesDirPath(Context context) {
        String path = context.getFilesDir().getPath();
        // The fixed fallback is used only when getFilesDir gives an empty path. mkdirs creates it,
        // and its result is ignored.
        if (path.length() != 0) {
            return path;
        }
        String fallback = "/data/data/" + context.getPackageName() + "/files";
        new File(fallback).mkdirs();
        return fallback;
    }

    public static String readTextFile(String path) {
        StringBuilder builder = new StringBuilder();
        // readLine strips line endings and '\n' is appended to every line. A file without a final
        // newline gains one, and "\r\n" endings become "\n". An empty file gives "", and any
        // IOException gives null. FileReader uses the platform default charset.
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                builder.append(line);
                builder.append('\n');
            }
            reader.close();
            return builder.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    // Errors while opening or writing are ignored
    public static void writeTextFile(String path, String content) throws IOException {
        BufferedWriter writer = null;
        try {
            // FileWriter creates the file or truncates an existing one, and encodes with the
            // platform default charset.
            writer = new BufferedWriter(new FileWriter(path));
            writer.write(content);
            writer.close();
            return;
        } catch (Throwable e) {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Throwable ignored) {
                }
            }
        }
        // This line is reached only after an exception, once the catch has already closed the
        // writer. Closing a BufferedWriter a second time has no further effect.
        if (writer != null) {
            writer.close();
        }
    }

    public static boolean isExistingFile(String path) {
        File file = new File(path);
        // Directories and missing paths both give false.
        return file.exists() && !file.isDirectory();
    }

    public static String getFileName(String path) {
        // Null or empty input returns an empty string instead of being passed to File.
        if (path != null && !path.isEmpty()) {
            return new File(path).getName();
        }
        return "";
    }

    // Extension of the last path segment
    public static String getFileExtension(String path) {
        // Splits first on "/" and then on ".": "/a/b/photo.JPG" gives "JPG" and "archive.tar.gz"
        // gives "gz". A name with no dot comes back whole, so "README" gives "README". split drops
        // trailing empty strings, so "/a/b/" gives "b".
        String[] segments = path.split("/");
        String[] parts = segments[segments.length - 1].split("\\.");
        return parts[parts.length - 1];
    }

    public static String getNameExtension(String name) {
        // Works like getFileExtension without the path split; a name without a dot is returned
        // whole.
        String[] parts = name.split("\\.");
        return parts[parts.length - 1];
    }

    // Nearest unused "<name>_compressed[_n]<ext>" in the same folder
    public static String nextCompressedFileName(String path) {
        File file = new File(path);
        String name = file.getName();
        // For a bare file name parentDir is null, and new File(null, candidate) then resolves the
        // candidate against the working directory.
        File parentDir = file.getParentFile();
        int dotIndex = name.lastIndexOf('.');
        String baseName;
        if (dotIndex == -1) {
            baseName = name;
        } else {
            baseName = name.substring(0, dotIndex);
        }
        String extension;
        if (dotIndex == -1) {
            extension = "";
        } else {
            extension = name.substring(dotIndex);
        }
        // Group 1 holds the base before "_compressed" and group 2 the optional counter. An
        // existing suffix is therefore stripped and counting continues from its number.
        Matcher matcher = Pattern.compile("^(.*)_compressed(?:_(\\d+))?$").matcher(baseName);
        int index;
        if (matcher.matches()) {
            baseName = matcher.group(1);
            String number = matcher.group(2);
            if (number != null) {
                index = Integer.parseInt(number);
            } else {
                index = -1;
            }
        } else {
            index = -1;
        }
        String candidate;
        // The first try has no counter when index is -1, and later tries append _1, _2 and so on.
        // If "photo_compressed.jpg" already exists, "photo.jpg" gets "photo_compressed_1.jpg", and
        // "photo_compressed_3.jpg" starts at "photo_compressed_4.jpg". Only the name is returned,
        // not the folder.
        do {
            if (index == -1) {
                candidate = baseName + "_compressed" + extension;
                index = 0;
            } else {
                index++;
                candidate = baseName + "_compressed_" + index + extension;
            }
        } while (new File(parentDir, candidate).exists());
        return candidate;
    }

    public static int getFileTypeIcon(String path) {
        // The extension is lower-cased with the default locale and mapped to one drawable per
        // group. An unlisted extension gives 0, so callers must check for 0 before using the
        // result as a resource id.
        String extension = getFileExtension(path).toLowerCase();
        switch (extension) {
            case "7z":
            case "jar":
            case "rar":
            case "tar":
            case "xap":
            case "zip":
            case "7zip":
                return R.drawable.ic_junk_folder_zip;
            case "kt":
            case "css":
            case "html":
            case "java":
            case "json":
                return R.drawable.ic_junk_code_blocks;
            case "3g2":
            case "3gp":
            case "avi":
            case "flv":
            case "gif":
            case "m4v":
            case "mkv":
            case "mp4":
            case "mov":
            case "vob":
            case "wav":
            case "wmv":
            case "h264":
                return R.drawable.ic_junk_video_file;
            case "aac":
            case "aif":
            case "cda":
            case "mid":
            case "mp3":
            case "mpa":
            case "mpg":
            case "oga":
            case "ogg":
            case "wma":
            case "wpl":
            case "flac":
            case "mogg":
            case "mpeg":
                return R.drawable.ic_junk_audio_file;
            case "bmp":
            case "ico":
            case "jpg":
            case "png":
            case "tif":
            case "heic":
            case "heif":
            case "jpeg":
            case "tiff":
            case "webp":
                return R.drawable.ic_junk_photo;
            default:
                return 0;
        }
    }

    public static String getFileTypeLabel(String path) {
        // Several extensions share one label, so "docx" and "docm" both give "DOC". An unlisted
        // extension gives an empty string.
        String extension = getFileExtension(path).toLowerCase();
        switch (extension) {
            case "ai":
                return "AI";
            case "aab":
            case "apk":
            case "apks":
            case "xapk":
                return "APK";
            case "csv":
                return "CSV";
            case "dng":
                return "DNG";
            case "doc":
            case "docm":
            case "docx":
                return "DOC";
            case "dwg":
                return "DWG";
            case "eps":
                return "EPS";
            case "gpx":
                return "GPX";
            case "nm7":
                return "NM7";
            case "obb":
                return "OBB";
            case "org":
                return "ORG";
            case "pdf":
                return "PDF";
            case "pps":
            case "ppt":
            case "pptx":
                return "PPT";
            case "raw":
                return "RAW";
            case "txt":
            case "text":
                return "TXT";
            case "xls":
            case "xlt":
            case "xlsx":
            case "xltm":
                return "XLS";
            case "temp":
                return "TMP";
            default:
                return "";
        }
    }

    public static String getJunkCategoryName(Context context, String path) {
        // The substring tests are case-sensitive and run in this order, so the first match wins. A
        // path containing both "Thumbnails" and "Log" is labelled as thumbnails. A path matching
        // none of them returns its last segment.
        if (path.contains("Empty folders")) {
            return context.getString(R.string.empty_folder);
        }
        if (path.contains("Face detection cache")) {
            return context.getString(R.string.face_detection_cache);
        }
        if (path.contains("Game cache")) {
            return context.getString(R.string.game_cache);
        }
        if (path.contains("Thumbnails")) {
            return context.getString(R.string.thumbnails);
        }
        if (path.contains("Log")) {
            return context.getString(R.string.log);
        }
        String[] segments = path.split("/");
        return segments[segments.length - 1];
    }

    public static boolean shouldShowPermissionPrompt(Context context) {
        // Returns true for pro users or when ads are not to be shown.
        return AppPrefs.isPro() || !BillingManager.AdsPreference.isShowAds(context);
    }

    public static String formatDateLong(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH); // Calendar.JANUARY = 0
        int date = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        // getMonths is indexed 0 to 11 like Calendar.MONTH, so month indexes it directly.
        String[] months = new DateFormatSymbols(Locale.getDefault()).getMonths(); // Full months
        String monthName = months[month];

        // Two spaces separate the date from the time, and the day, hour and minute are
        // zero-padded, so the fifth of a month prints as "05".
        return String.format(Locale.getDefault(), "%s %02d, %04d  %02d:%02d",
                monthName, date, year, hour, minute);
    }

    public static String formatDateTimeShort(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);

        int month = calendar.get(Calendar.MONTH);        // 0-based index
        int day = calendar.get(Calendar.DAY_OF_WEEK);    // Sunday = 1
        int date = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
        // getShortWeekdays is indexed 1 to 7 to match Calendar.DAY_OF_WEEK, with index 0 empty.
        // getShortMonths is indexed 0 to 11 like Calendar.MONTH.
        String dayName = symbols.getShortWeekdays()[day];
        String monthName = symbols.getShortMonths()[month];

        return String.format(Locale.getDefault(), "%s, %s %02d, %02d:%02d",
                dayName, monthName, date, hour, minute);
    }

    public static String getLastPathSegment(String path) {
        // split drops trailing empty strings, so a path ending in "/" returns the folder name
        // before the slash.
        String[] segments = path.split("/");
        return segments[segments.length - 1];
    }

    public static boolean hasUsageStatsPermission(Context context) {
        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // checkOpNoThrow returns a mode instead of throwing. MODE_DEFAULT means the op follows the
        // normal permission, so the manifest permission is checked. Otherwise only MODE_ALLOWED
        // counts, and MODE_IGNORED or MODE_ERRORED give false.
        int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), context.getPackageName());

        if (mode == AppOpsManager.MODE_DEFAULT) {
            return context.checkCallingOrSelfPermission(Manifest.permission.PACKAGE_USAGE_STATS)
                    == PackageManager.PERMISSION_GRANTED;
        } else {
            return mode == AppOpsManager.MODE_ALLOWED;
        }
    }

    public static boolean hasUsageStatsPermissionCompat(Context context) {
        // Below API 26 (O) this returns true without checking. From API 26 on it runs the same
        // test as hasUsageStatsPermission.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return true;
        }
        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), context.getPackageName());

        if (mode == AppOpsManager.MODE_DEFAULT) {
            return context.checkCallingOrSelfPermission(Manifest.permission.PACKAGE_USAGE_STATS)
                    == PackageManager.PERMISSION_GRANTED;
        } else {
            return mode == AppOpsManager.MODE_ALLOWED;
        }
    }

    public static float fahrenheitToCelsius(float f) {
        // For example, 212 gives 100.
        return (f - 32) / 1.8f;
    }

    public static float celsiusToFahrenheit(float c) {
        // For example, 37 gives about 98.6; float rounding can leave a tiny error.
        return (c * 1.8f) + 32;
    }

    public static float dpToPx(Resources resources, float value) {
        // The added 0.5 makes a caller's (int) cast round to nearest. At density 2.75, 16 dp gives
        // 44.5, which casts to 44. The returned float keeps the extra 0.5.
        return value * resources.getDisplayMetrics().density + 0.5F;
    }

    public static float spToPx(Resources resources, float value) {
        // Unlike dpToPx, no rounding offset is added here.
        return value * resources.getDisplayMetrics().scaledDensity;
    }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // From API 26 getRunningServices is deprecated and returns only this app's own services.
        // Matching is by fully qualified class name.
        List<ActivityManager.RunningServiceInfo> runningServices = manager.getRunningServices(Integer.MAX_VALUE);

        for (ActivityManager.RunningServiceInfo service : runningServices) {
            if (service.service.getClassName().equals(serviceClass.getName())) {
                return true;
            }
        }
        return false;
    }

    public static long getAvailableMemory(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        // Returns the available memory in bytes.
        return info.availMem;
    }

    // Used RAM in percent, -1 when the total is unknown
    public static int getUsedMemoryPercent(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        long availMem = info.availMem;
        long totalMem = info.totalMem;
        if (totalMem == 0L) {
            return -1;
        }
        // Multiplies before dividing, in long arithmetic. A total of 4,000,000,000 with
        // 1,000,000,000 available gives 75, and the integer division truncates any fraction.
        return (int) ((totalMem - availMem) * 100L / totalMem);
    }

    public static long getTotalMemory(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info.totalMem;
    }

    // Free bytes on internal storage, plus external storage when it is not emulated
    public static long getAvailableStorage() {
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());
            // Free bytes are available blocks times block size on the data partition. Emulated
            // external storage lives on that same partition, so it is added only when it is a
            // separate volume. Any exception gives 0.
            long bytes = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
            if (!Environment.isExternalStorageEmulated()) {
                StatFs externalStat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
                bytes += externalStat.getAvailableBlocksLong() * externalStat.getBlockSizeLong();
            }
            return bytes;
        } catch (Exception e) {
            return 0L;
        }
    }

    // Total bytes on internal storage, plus external storage when it is not emulated
    public static long getTotalStorage() {
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());
            // Uses the same rule as getAvailableStorage but with the total block count.
            long bytes = stat.getBlockCountLong() * stat.getBlockSizeLong();
            if (!Environment.isExternalStorageEmulated()) {
                StatFs externalStat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
                bytes += externalStat.getBlockCountLong() * externalStat.getBlockSizeLong();
            }
            return bytes;
        } catch (Exception e) {
            return 0L;
        }
    }

    public static Intent createHomeIntent() {
        // Starting this intent shows the home screen, and FLAG_ACTIVITY_NEW_TASK lets it start
        // from a non-activity context.
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        return homeIntent;
    }

    public static boolean isSameDay(long time1, long time2, long time3) {
        // Compares yyyy-MM-dd strings in the default time zone, so different hours on one calendar
        // day still match. All three times must fall on the same day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String day1 = sdf.format(new Date(time1));
        String day2 = sdf.format(new Date(time2));
        String day3 = sdf.format(new Date(time3));
        return day1.equals(day2) && day2.equals(day3);
    }

    public static int getScreenHeight(Context context) {
        // The context must be an Activity; any other context throws ClassCastException at the
        // cast, and the same holds for getScreenWidth.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static double getScreenDiagonalInches(Activity activity) {
        // The diagonal starts from the getMetrics size and switches to the real size when the
        // reflective call works.
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);

        int widthPixels = dm.widthPixels;
        int heightPixels = dm.heightPixels;

        try {
            // Use real screen size including system UI
            Point realSize = new Point();
            // getRealSize includes the system bars. If the call fails, the getMetrics size set
            // above is kept.
            Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
            widthPixels = realSize.x;
            heightPixels = realSize.y;
        } catch (Exception e) {
            // getRealSize not available; fallback already applied
        }

        DisplayMetrics dm2 = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm2);

        // Each axis is converted to inches as pixels over dpi, and the diagonal comes from
        // Pythagoras. At 1080 by 2400 with 400 dpi on both axes that is 2.7 and 6.0 inches, and
        // sqrt(7.29 + 36) is about 6.58.
        double x = Math.pow(widthPixels / dm2.xdpi, 2);
        double y = Math.pow(heightPixels / dm2.ydpi, 2);

        return Math.sqrt(x + y);
    }

    public static boolean hasStoragePermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // From API 30 (R) this means all-files access. Before that it means the
            // WRITE_EXTERNAL_STORAGE permission.
            return Environment.isExternalStorageManager();
        } else {
            return context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED;
        }
    }

    public static boolean hasNotificationPermission(Context context) {
        try {
            // Before API 33 (TIRAMISU) posting notifications needs no runtime permission, so the
            // result is true. Any exception gives false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                return context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
            } else {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean hasNotificationPolicyAccess(Context context) {
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // A missing NotificationManager counts as granted, while an exception counts as not
            // granted.
            return notificationManager == null || notificationManager.isNotificationPolicyAccessGranted();
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isMessagingApp(String packageName) {
        List<String> messagingApps = getMessagingAppPackages();
        // Requires an exact package-name match against a list that is built anew on each call.
        return messagingApps.contains(packageName);
    }

    public static List<String> getMessagingAppPackages() {
        // Messaging, social and sharing related packages
        return Arrays.asList(
                "com.google.android.apps.messaging", // Google Messages
                "org.thunderdog.challegram",         // Telegram X
                "com.sec.android.gallery3d",         // Samsung Gallery
                "org.telegram.messenger",            // Telegram
                "com.android.email",                 // Email
                "com.facebook.katana",               // Facebook
                "com.facebook.orca",                 // Messenger
                "com.whatsapp",                      // WhatsApp
                "com.google.android.gm",             // Gmail
                "com.instagram.android",             // Instagram
                "com.samsung.android.messaging",     // Samsung Messages
                "com.zing.zalo",                     // Zalo
                "com.facebook.lite",                 // Facebook Lite
                "com.kakao.talk",                    // KakaoTalk
                "com.viber.voip",                    // Viber
                "jp.naver.line.android",             // Line
                "com.tencent.mm",                    // WeChat
                "org.thoughtcrime.securesms",        // Signal
                "com.google.android.apps.photos",    // Google Photos
                "com.discord",                     // Discord
                "com.skype.raider",               // Skype
                "com.twitter.android",            // Twitter
                "com.snapchat.android",           // Snapchat
                "com.android.chrome",             // Chrome
                "com.google.android.youtube",     // YouTube
                "com.google.android.talk",        // Hangouts
                "com.dropbox.android",            // Dropbox
                "com.sec.android.app.myfiles",    // Samsung My Files
                "com.google.android.apps.docs",   // Google Drive
                "com.android.settings"            // Settings
        );
    }

    public static int getScanIntervalMillis(int plugged, double voltage, boolean is_short_charger) {

        // Voltage is compared in millivolts, with 3100 meaning 3.1 V by the thresholds' own notes.
        // Unplugged (0) or a short charger takes this branch whatever the plug type, giving 11 to
        // 16 minutes that rise with voltage.
        boolean powerFail = plugged == 0 || is_short_charger;
        double voltsExc = voltage;

        if(powerFail) {
            if (voltsExc <= 3100) return 11 * 60000;    // at 3.1V >> 11 minutes
            if (voltsExc <= 3300) return 12 * 60000;    // at 3.3V >> 12 minutes
            if (voltsExc <= 3500) return 13 * 60000;    // at 3.5V >> 13 minutes
            if (voltsExc <= 3700) return 14 * 60000;    // at 3.7V >> 14 minutes
            if (voltsExc <= 3900) return 15 * 60000;    // at 3.9V >> 15 minutes
            return 16 * 60000;                          // above 3.9V >> 16 minutes
        }

        // plugged is matched as a single value, and any value not listed falls to the 10-minute
        // default. For example, AC at 3650 mV returns 95000 ms.
        switch (plugged) {
            case BatteryManager.BATTERY_PLUGGED_AC:
                if (voltsExc <= 3100) return 80000;    // at 3.1V >> 80 sec
                if (voltsExc <= 3300) return 85000;    // at 3.3V >> 85 sec
                if (voltsExc <= 3500) return 90000;    // at 3.5V >> 90 sec
                if (voltsExc <= 3700) return 95000;    // at 3.7V >> 95 sec
                if (voltsExc <= 3900) return 100000;   // at 3.9V >> 100 sec
                return 105000;                         // above 3.9V >> 105 sec
            case BatteryManager.BATTERY_PLUGGED_USB:
                if (voltsExc <= 3100) return 160000;   // at 3.1V >> ~160 sec
                if (voltsExc <= 3300) return 165000;   // at 3.3V >> ~165 sec
                if (voltsExc <= 3500) return 170000;   // at 3.5V >> ~170 sec
                if (voltsExc <= 3700) return 175000;   // at 3.7V >> ~175 sec
                if (voltsExc <= 3900) return 180000;   // at 3.9V >> ~180 sec
                return 185000;                         // above 3.9V >> ~185 sec
            case BatteryManager.BATTERY_PLUGGED_WIRELESS:
            // Wireless and dock share one set of thresholds.
            case BatteryManager.BATTERY_PLUGGED_DOCK:
                if (voltsExc <= 3100) return 120000;   // at 3.1V >> ~120 sec
                if (voltsExc <= 3300) return 125000;   // at 3.3V >> ~125 sec
                if (voltsExc <= 3500) return 130000;   // at 3.5V >> ~130 sec
                if (voltsExc <= 3700) return 135000;   // at 3.7V >> ~135 sec
                if (voltsExc <= 3900) return 140000;   // at 3.9V >> ~140 sec
                return 145000;                         // above 3.9V >> ~145 sec
            default:
                return 600000;                         // 10 minutes

        }
    }
}
