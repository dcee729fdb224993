package app.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The CPU figures the monitor shows: usage from two /proc/stat readings, and the clock-load fallback. */
public class CpuInfoTest {

    @Test
    public void usageIsBusyShareOfTimeBetweenTwoReadings() {
        // 1000 ticks pass, 250 of them idle (idle + iowait): 75 % busy.
        String before = "cpu  100 0 100 700 100 0 0 0 0 0";
        String after = "cpu  500 0 450 900 150 0 0 0 0 0";
        assertEquals(75f, CpuInfo.computeUsage(before, after), 0.001f);
        // No reading, or no time between the two: below 0, so the monitor falls back to the clocks.
        assertEquals(-1f, CpuInfo.computeUsage("", after), 0f);
        assertEquals(-1f, CpuInfo.computeUsage(after, after), 0f);
    }

    @Test
    public void clockLoadIsCurrentAgainstMaxClamped() {
        assertEquals(50, CpuInfo.computeFreqPercent(900_000, 1_800_000));
        assertEquals(100, CpuInfo.computeFreqPercent(2_000_000, 1_800_000));
        assertEquals(0, CpuInfo.computeFreqPercent(900_000, 0));
    }
}
