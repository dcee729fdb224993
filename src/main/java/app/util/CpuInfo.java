package app.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Locale;

/**
 * Reads CPU facts from /proc and /sys: usage from /proc/stat snapshots, per-core frequencies
 * (kHz) from cpufreq, core names from each core's uevent.
 */
public class CpuInfo {
    private static final String CPU_DIR = "/sys/devices/system/cpu/cpu";

    private CpuInfo() {
    }

    /** The whole text of a file, lines joined with '\n', trimmed; "" when it cannot be read. */
    public static String readFile(String path) {
        StringBuilder builder = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (builder.length() > 0) builder.append('\n');
                builder.append(line);
            }
        } catch (Exception e) {
            return "";
        }
        return builder.toString().trim();
    }

    /** The aggregate "cpu ..." line of /proc/stat, or "" when it cannot be read. */
    public static String readStat() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/stat"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("cpu ")) return line;
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * Busy percent (0..100) between two readStat snapshots; below 0 when either snapshot is
     * missing or no time passed between them.
     */
    public static float computeUsage(String previous, String current) {
        long[] a = parseStat(previous);
        long[] b = parseStat(current);
        if (a == null || b == null) return -1f;
        long total = b[0] - a[0];
        long idle = b[1] - a[1];
        if (total <= 0) return -1f;
        float percent = (total - idle) * 100f / total;
        return Math.max(0f, Math.min(100f, percent));
    }

    // {total, idle + iowait} of a "cpu ..." line
    private static long[] parseStat(String stat) {
        if (stat == null) return null;
        String[] parts = stat.trim().split("\\s+");
        if (parts.length < 5 || !parts[0].startsWith("cpu")) return null;
        try {
            long total = 0;
            for (int i = 1; i < parts.length; i++) total += Long.parseLong(parts[i]);
            long idle = Long.parseLong(parts[4]);
            if (parts.length > 5) idle += Long.parseLong(parts[5]);
            return new long[]{total, idle};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Usage when /proc/stat is closed to apps: the mean of each core's current frequency against
     * its maximum, in percent.
     */
    public static float readUsage() {
        int cores = getCoreCount();
        float sum = 0f;
        int counted = 0;
        for (int i = 0; i < cores; i++) {
            int max = readFreq(CPU_DIR + i + "/cpufreq/cpuinfo_max_freq");
            if (max <= 0) continue;
            int cur = readFreq(CPU_DIR + i + "/cpufreq/scaling_cur_freq");
            sum += computeFreqPercent(cur, max);
            counted++;
        }
        return counted == 0 ? 0f : sum / counted;
    }

    /** A frequency file's value in kHz, 0 when it cannot be read. */
    public static int readFreq(String path) {
        try {
            return Integer.parseInt(readFile(path).trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** kHz as "1.80 GHz" or "600 MHz". */
    public static String formatFrequency(int kHz) {
        if (kHz >= 1000000) {
            return String.format(Locale.getDefault(), "%.2f GHz", kHz / 1000000f);
        }
        return String.format(Locale.getDefault(), "%d MHz", kHz / 1000);
    }

    /** current against max in percent, 0..100; 0 when max is unknown. */
    public static int computeFreqPercent(int current, int max) {
        if (max <= 0) return 0;
        return Math.max(0, Math.min(100, (int) (current * 100L / max)));
    }

    /** The processor name of /proc/cpuinfo, "NA" when unknown. */
    public static String getArchitecture() {
        String info = readFile("/proc/cpuinfo");
        for (String line : info.split("\n")) {
            int colon = line.indexOf(':');
            if (colon < 0) continue;
            String key = line.substring(0, colon).trim();
            if (key.equalsIgnoreCase("Processor") || key.equalsIgnoreCase("model name")) {
                String value = line.substring(colon + 1).trim();
                // "Processor : 0" on newer kernels is the core index, not a name
                if (!value.isEmpty() && !value.matches("\\d+")) return value;
            }
        }
        return "NA";
    }

    public static int getCoreCount() {
        int count = 0;
        while (new File(CPU_DIR + count).isDirectory()) count++;
        return count > 0 ? count : Runtime.getRuntime().availableProcessors();
    }

    /** e.g. "8 Cores". */
    public static String formatCoreCount(int count) {
        return String.format(Locale.getDefault(), count == 1 ? "%d Core" : "%d Cores", count);
    }

    /** Lowest minimum to highest maximum over all cores, e.g. "300 MHz - 2.84 GHz"; "NA" if unknown. */
    public static String getClockRange() {
        int min = Integer.MAX_VALUE;
        int max = 0;
        for (int i = 0; i < getCoreCount(); i++) {
            int coreMin = readFreq(CPU_DIR + i + "/cpufreq/cpuinfo_min_freq");
            int coreMax = readFreq(CPU_DIR + i + "/cpufreq/cpuinfo_max_freq");
            if (coreMin > 0) min = Math.min(min, coreMin);
            max = Math.max(max, coreMax);
        }
        if (max <= 0) return "NA";
        if (min == Integer.MAX_VALUE) min = 0;
        return formatFrequency(min) + " - " + formatFrequency(max);
    }

    /** The current clock of one core, formatted. */
    public static String getCoreInfo(int core) {
        return formatFrequency(readFreq(CPU_DIR + core + "/cpufreq/scaling_cur_freq"));
    }

    /** The core type of a cpu uevent file (OF_COMPATIBLE_0=arm,cortex-a55 gives "cortex-a55"), "NA" if none. */
    public static String readCoreName(String path) {
        for (String line : readFile(path).split("\n")) {
            if (line.startsWith("OF_COMPATIBLE_0=")) {
                String value = line.substring("OF_COMPATIBLE_0=".length()).trim();
                int comma = value.indexOf(',');
                return comma >= 0 ? value.substring(comma + 1) : value;
            }
        }
        return "NA";
    }
}
