/*
 * Turns the system's close-system-dialogs broadcast into listener calls, using its "reason" extra:
 * "homekey" calls onHomeKey, "recentapps" calls onRecentAppsKey, any other reason is ignored.
 * attach must come before register, because the receiver only exists after attach; until then
 * register and unregister do nothing.
 */
package app.applock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * This class captures the home and recent-apps key presses through the close-system-dialogs broadcast.
 */
public class HomeKeyWatcher {

    private final Context context;
    private final IntentFilter closeDialogFilter;
    private SystemDialogReceiver receiver;
    private HomeKeyListener listener;

    public HomeKeyWatcher(Context aContext) {
        context = aContext;
        closeDialogFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    /**
     * Each call builds a fresh receiver, and unregister removes only the latest one, so attach
     * once before register.
     */
    public void attach(HomeKeyListener aListener) {
        listener = aListener;
        receiver = new SystemDialogReceiver();
    }

    public void register() {
        if (receiver != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // The broadcast comes from the system, so the receiver is declared exported on
                // Android 13+.
                context.registerReceiver(receiver, closeDialogFilter, Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(receiver, closeDialogFilter);
            }
        }

    }

    /**
     * Android's unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered, so call this only after register.
     */
    public void unregister() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }

    class SystemDialogReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String aReason = intent.getStringExtra("reason");
                if (aReason != null && listener != null) {
                    if (aReason.equals("homekey")) {
                        listener.onHomeKey();
                    } else if (aReason.equals("recentapps")) {
                        listener.onRecentAppsKey();
                    }
                }

            }
        }
    }

    /**
     * Home key listener.
     */
    public interface HomeKeyListener {
        void onHomeKey();

        void onRecentAppsKey();
    }
}
