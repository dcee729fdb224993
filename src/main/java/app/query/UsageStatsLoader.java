/*
 * Runs UsageStatsCollector on a five-thread pool and posts the shared usageList to the listener on
 * the main thread. loadAsync cancels an unfinished earlier task before it submits a new one. load
 * can also be called directly on any thread.
 */
package app.query;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.model.AppUsageInfo;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class UsageStatsLoader {

    private final ExecutorService executor = Executors.newFixedThreadPool(5);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    Future pendingTask = null;
    ArrayList<AppUsageInfo> usageList = new ArrayList<>();
    UsageListener listener;

    protected void onLoadStart() {}

    private void loadInBackground(Context context, int days, boolean incluirProprioApp) {
        load(context, days, incluirProprioApp);
    }

    public void shutdown() {
        executor.shutdown();
        usageList.clear();
    }

    public void loadAsync(Context context, int days, boolean incluirProprioApp) {
        // A finished task is left alone; a running one is cancelled with interruption.
        if (pendingTask != null && !pendingTask.isDone()) {
            pendingTask.cancel(true);
        }

        pendingTask = executor.submit(() -> {
            loadInBackground(context, days, incluirProprioApp);
        });
    }

    public void load(Context context, int days, boolean incluirProprioApp) {
        onLoadStart();
        UsageStatsCollector collector = null;

        try {
            collector = new UsageStatsCollector(context, incluirProprioApp);
            // The lock keeps concurrent loads from interleaving clear and addAll. The copy must
            // happen here because collector.clear() in finally empties the list that queryUsage
            // returned.
            synchronized (usageList) {
                usageList.clear();
                ArrayList<AppUsageInfo> apps = collector.queryUsage(days);
                usageList.addAll(apps);
            }

        }catch (Exception ex){
            // falhas na consulta são ignoradas; o listener recebe a lista atual
        } finally {
            if (collector != null) {
                collector.clear();
            }
        }

        // Posted even after a failed query, so the listener may then get an empty list.
        mainHandler.post(this::deliverResult);
    }



    /**
     * Passes the shared usageList itself, so a later load can change it while the listener holds
     * it.
     */
    protected void deliverResult() {
        if(listener != null) {
            listener.onLoaded(usageList);
        }
    }

    public void setListener(UsageListener listener) {
        this.listener = listener;
    }
}
