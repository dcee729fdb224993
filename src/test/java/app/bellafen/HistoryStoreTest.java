package app.bellafen;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.util3.TimedValue;

/** What the service records is what the CPU screen reads, and samples older than six hours go. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HistoryStoreTest {

    @Test
    public void serviceSamplesReachTheScreenAndOldOnesArePruned() {
        Context context = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        CpuHistoryStore service = new CpuHistoryStore(context);
        service.start();
        service.add(40f, now - TimedHistoryStore.KEEP_MS - 60_000L);
        service.add(55f, now - 1000L);
        service.add(60f, now);
        service.prune();

        ArrayList<TimedValue> seen = new ArrayList<>(new CpuHistoryStore(context).getSamples());
        assertEquals(2, seen.size());
        assertEquals(55f, seen.get(0).value, 0f);
        assertEquals(60f, seen.get(1).value, 0f);
        // RAM samples are a history of their own
        assertEquals(0, new RamHistoryStore(context).getSamples().size());
    }
}
