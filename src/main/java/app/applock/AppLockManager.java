/*
 * Decides, on each change of foreground app, whether to cover that app with the unlock screen. A
 * broadcast receiver handles the unlock screen's "passed" broadcast and screen-off. On a pass it
 * records the package as last unlocked, tells the unlock screen to finish, and grants a temporary
 * allowance in tempAllowedPackages that a delayed RelockTask later removes. onForegroundAppChanged
 * reads that shared state to skip the prompt. Otherwise it checks the stored password and the
 * locked-app list. Screen-off clears the last unlocked package and the allowance held for
 * relockPackage.
 */
package app.applock;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.safedk.android.utils.Logger;

import app.bellafen.BatteryDatabase;
import app.lockdb.LockedAppDatabase;

import java.util.Hashtable;
import java.util.Objects;

import mirilio.phonecleaner.batterydoctor.fastcharging.appslock.ActivityUnlockApp;

public class AppLockManager implements ForegroundAppListener {


    private final Context context;
    /**
     * While the foreground package equals this, no prompt is shown; it is set on a pass, on
     * entering any unprompted package, and cleared on screen off.
     */
    private String lastUnlockedPackage;
    /**
     * Maps package name to its pending RelockTask; only the key's presence is read, and it
     * suppresses the prompt until the task removes it.
     */
    private final Hashtable tempAllowedPackages;
    private final BatteryDatabase settings;
    /**
     * The package most recently allowed under the relock policy; screen off withdraws only this
     * one's allowance.
     */
    private String relockPackage;


    public AppLockManager(Context aContext) {
        context = aContext;
        tempAllowedPackages = new Hashtable();
        settings = new BatteryDatabase(context);

        // One receiver instance is registered twice, once per filter, so both actions arrive at
        // the same onReceive.
        IntentFilter broadcastFilter = new IntentFilter();
        broadcastFilter.addAction("action_application_passed");

        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);

        context.registerReceiver(unlockReceiver, filter);

        // The pass action is accepted only from this app: Android 13+ uses the not-exported flag,
        // older versions require senders to hold the package-named permission.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
           context.registerReceiver(unlockReceiver, broadcastFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
           context.registerReceiver(unlockReceiver, broadcastFilter, context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }


    /**
     * Removing the key does not touch lastUnlockedPackage, so an app still in front stays open
     * until another package becomes foreground.
     */
    private class RelockTask implements Runnable {
        private final String packageName;

        RelockTask(String aPackageName) {
            packageName = aPackageName;
        }

        @Override
        public void run() {
            Log.i("anh.dt", "tempAllowedPackages remove: " + packageName);
            tempAllowedPackages.remove(packageName);
        }
    }

    BroadcastReceiver unlockReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Locks the receiver object, not the manager that onForegroundAppChanged locks.
            synchronized (this) {
                try {
                    if (context != null && intent != null && intent.getAction() != null) {
                        String action = intent.getAction();
                        switch (action) {
                            case "action_application_passed":
                                // Hashtable rejects null keys, so a missing extra ends in the
                                // catch below with no allowance granted.
                                lastUnlockedPackage = intent.getStringExtra("PACKAGE_UNLOCKED");
                                Intent finishUnlockApp = new Intent().setAction("action_application_finish").setPackage(context.getPackageName()).putExtra("FINISH_UNLOCK_ACTIVITY", true);
                                context.sendBroadcast(finishUnlockApp);

                                // With the policy on, the allowance lasts the stored timeout in
                                // minutes, e.g. 2.5 gives 150000 ms.
                                if (settings.getBoolean("KEY_APP_LOCK_RE_LOCK_POLICY")) {
                                    relockPackage = lastUnlockedPackage;
                                    RelockTask relockTask = new RelockTask(lastUnlockedPackage);
                                    tempAllowedPackages.put(lastUnlockedPackage, relockTask);
                                    // The Handler binds to the calling thread's looper, which for
                                    // a receiver registered without a scheduler is the main
                                    // thread.
                                    Handler handler = new Handler();
                                    handler.postDelayed(relockTask, (long) (settings.getFloat("KEY_APP_LOCK_RE_LOCK_TIMEOUT") * 60000.0F));
                                } else {
                                    // Without the policy the allowance lasts only one second, and
                                    // relockPackage is left unchanged, so screen off does not
                                    // withdraw it.
                                    RelockTask relockTask = new RelockTask(lastUnlockedPackage);
                                    tempAllowedPackages.put(lastUnlockedPackage, relockTask);
                                    Handler handler = new Handler();
                                    handler.postDelayed(relockTask, 1000);
                                }
                                break;
                            case "android.intent.action.SCREEN_OFF":
                                lastUnlockedPackage = null;
                                // A RelockTask still pending for this package will run later and
                                // remove nothing, or a newer allowance for it.
                                tempAllowedPackages.remove(relockPackage);
                                break;
                        }
                    }
                } catch (Exception e) {

                }
            }

        }
    };

    /**
     * NEW_TASK is needed because the context may not be an activity; the unlock screen receives
     * the package under "PACKAGE_LOCK".
     */
    private void launchUnlockActivity(String aPackageName) {
        Intent intent = new Intent(context, ActivityUnlockApp.class);
        intent.putExtra("PACKAGE_LOCK", aPackageName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        safeStartActivity(context, intent);
    }

    /**
     * Returns true when no running task has the unlock screen as its base activity, or when
     * ActivityManager is unavailable, so callers avoid stacking a second unlock screen.
     */
    private boolean isUnlockActivityGone() {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null)
            return true;

        boolean result = true;
        for (ActivityManager.RunningTaskInfo task : activityManager.getRunningTasks(Integer.MAX_VALUE)) {
            Objects.requireNonNull(ActivityUnlockApp.class.getCanonicalName());
            if (ActivityUnlockApp.class.getCanonicalName().equalsIgnoreCase(task.baseActivity.getClassName())) {
                result = false;
                break;
            }
        }
        return result;
    }

    @Override
    public void onForegroundAppChanged(String passedPackage) {
        synchronized (this) {

            if (!passedPackage.equals(lastUnlockedPackage)) {
                if (!tempAllowedPackages.containsKey(passedPackage)) {
                    // Show the application unlock activity.

                    LockedAppDatabase lockedApps = new LockedAppDatabase(context);
                    // With no stored password nothing is locked and lastUnlockedPackage keeps its
                    // value.
                    if (settings.getString("KEY_APP_LOCK_PASSWORD") != null && !settings.getString("KEY_APP_LOCK_PASSWORD").isEmpty()) {
                        // The package installer is guarded whenever a password exists, whether or
                        // not it is on the locked list.
                        if (passedPackage.equals("com.android.packageinstaller") && isUnlockActivityGone()) {
                            launchUnlockActivity(passedPackage);
                            return;
                        }
                        if (lockedApps.isLocked(passedPackage)) {
                            if (isUnlockActivityGone()) {
                                launchUnlockActivity(passedPackage);
                            }
                            return;
                        }
                        lastUnlockedPackage = passedPackage;
                    }

                } else {
                    lastUnlockedPackage = passedPackage;
                }
            }
        }
    }

    public static void safeStartActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        // The log line is written even when the intent is null and nothing starts.
        if (intent == null) return;

        context.startActivity(intent);
    }
}
