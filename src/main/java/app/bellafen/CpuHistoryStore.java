package app.bellafen;

import android.content.Context;

/**
 * CPU usage history (percent): the service records it, the CPU screen charts it.
 */
public class CpuHistoryStore extends TimedHistoryStore {
    public CpuHistoryStore(Context context) {
        super(context, "cpu_history.txt");
    }
}
