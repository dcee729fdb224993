package ads3;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs onTick on one background thread, first immediately and then intervalMillis after each run
 * ends. Elapsed time is the tick count times intervalMillis, not wall-clock time.
 */
public abstract class RepeatingTask {
    private long elapsedMillis;
    private volatile boolean running = false;
    private ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private Future future = null;
    private long intervalMillis;
    private long maxElapsedMillis;
    public RepeatingTask(long intervalMillis, long maxElapsedMillis) {
        this.intervalMillis = intervalMillis;
        this.maxElapsedMillis = maxElapsedMillis;
        this.elapsedMillis = 0;
    }
    protected abstract void onTick();
    protected abstract void onFinished();
    /**
     * stopTask keeps elapsedMillis, so a later start continues counting. reset also zeroes it.
     */
    public synchronized void reset() {
        stopTask();
        elapsedMillis = 0;
    }
    // The first tick runs at once on the executor thread and may stop the task: stopTask waits
    // until startTask has stored the future it cancels.
    public synchronized void stopTask() {
        if (!running) {
            return;
        }

        // cancel(false) and shutdown let a tick that is already running finish; the thread then ends.
        future.cancel(false);
        executor.shutdown();
        running = false;
    }
    public void start() {
        startTask();
    }
    public synchronized void startTask() {
        if (running) {
            return;
        }
        running = true;
        if (executor.isShutdown()) {
            executor = Executors.newSingleThreadScheduledExecutor();
        }
        future = executor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                RepeatingTask.this.onTick();
                // For example, an interval of 1000 with a limit of 5000 finishes after the fifth
                // tick.
                boolean finished;
                synchronized (RepeatingTask.this) {
                    elapsedMillis += intervalMillis;
                    // A non-positive limit means the task repeats until stopped
                    finished = maxElapsedMillis > 0 && elapsedMillis >= maxElapsedMillis;
                    if (finished) {
                        future.cancel(false);
                        executor.shutdown();
                    }
                }
                if (finished) {
                    // onFinished runs on the executor thread. running stays true, so start does
                    // nothing until stopTask or reset.
                    RepeatingTask.this.onFinished();
                }
            }
        }, 0, intervalMillis, TimeUnit.MILLISECONDS);
    }

    public interface TickListener {}
}
