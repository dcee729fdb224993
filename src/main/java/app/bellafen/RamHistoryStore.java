package app.bellafen;

import android.content.Context;

/**
 * RAM usage history (percent): the service records it, the running-apps screen charts it.
 */
public class RamHistoryStore extends TimedHistoryStore {
    public RamHistoryStore(Context context) {
        super(context, "ram_history.txt");
    }
}
