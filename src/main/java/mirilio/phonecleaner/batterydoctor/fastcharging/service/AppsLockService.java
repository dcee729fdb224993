/*
 * Runs as a foreground service that, while the KEY_APP_LOCK_SERVICE preference is true at creation
 * or binding, checks every 50 ms which package is in front and passes it to an AppLockManager
 * through the ForegroundAppListener callback. On Android O and above, onCreate registers a
 * low-importance channel and shows a custom RemoteViews notification styled by a stored theme
 * preference. MonitorTask finds the package with UsageStatsManager on API 22 and above, with
 * running processes on API 21, and with running tasks below that. startMonitoring and onDestroy
 * share the timer and task fields and always cancel the two together; the paused flag blocks
 * reports without stopping the polling.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import java.util.List;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import mirilio.phonecleaner.batterydoctor.fastcharging.ActivityPhoneCleaner;
import mirilio.phonecleaner.batterydoctor.fastcharging.R;
import mirilio.phonecleaner.batterydoctor.fastcharging.data.PrefsStore;
import app.applock.AppLockManager;
import app.applock.ForegroundAppListener;

/**
 * Service that polls for the foreground app and reports it to AppLockManager while
 * KEY_APP_LOCK_SERVICE is set.
 */
public class AppsLockService extends Service {
    private TimerTask monitorTask; // periodic task that checks for lock screen candidate app
    private Timer timer; // timer thread that runs monitorTask
    /**
     * While true, ticks still run but report nothing to the callback.
     */
    private boolean paused = false;
    /**
     * Created in onCreate, which the system runs before onBind, so onBind can read it.
     */
    private PrefsStore settings;

    @Override
    public IBinder onBind(Intent intent) {
        // onCreate may already have started monitoring; startMonitoring cancels the old timer
        // first, so this restarts polling rather than running two timers. Returning null gives
        // binders no interface.
        if (settings.getBoolean("KEY_APP_LOCK_SERVICE")) {
            startMonitoring();
        }
        return null;
    }

    //create channel
    public final void createChannel(Context context, String id, String channelName, int importance, String description) {
        // NotificationChannel exists only from API 26, so callers must guard on the SDK version as
        // onCreate does.
        NotificationChannel channel = new NotificationChannel(id, channelName, importance);
        channel.setDescription(description);
        registerChannel(context, channel);
    }

    public final void registerChannel(Context context, NotificationChannel channel) {
        ((NotificationManager) context.getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        settings = new PrefsStore(this);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.app_lock);
            String id = "ItemAppLock";
            // This id must match the channel id passed to the builder in buildNotification.
            createChannel(getApplicationContext(), id, String.valueOf(name), NotificationManager.IMPORTANCE_LOW, "description");
            startForeground(1001, buildNotification());
        }
        if (settings.getBoolean("KEY_APP_LOCK_SERVICE")) {
            startMonitoring();
        }
    }

    private Notification buildNotification() {
        try {
            RemoteViews notifyView;
            // Ongoing makes the notification non-dismissable; on O and above the channel
            // importance overrides the priority below.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "ItemAppLock").setOngoing(true);
            // The value 2 equals PRIORITY_MAX, which applies before Android O.
            builder.setPriority(2);
            builder.setSmallIcon(R.drawable.icon_lock);
            builder.setContentTitle(getString(R.string.app_name) + "ItemAppLock");
            notifyView = new RemoteViews(getPackageName(), R.layout.view_notification_app_lock);
            builder.setContent(notifyView);
            Intent intent = new Intent(this, ActivityPhoneCleaner.class);
            PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(pIntent);
            // Theme value 0 hides both background views; 1 shows the light background; any other
            // value, for example 2, shows the dark background with lighter text colours.
            if (settings.getFloat("KEY_NOTIFICATION_THEME_TYPE") == 0) {
                notifyView.setViewVisibility(R.id.bg_light, View.GONE);
                notifyView.setViewVisibility(R.id.bg_dark, View.GONE);
                notifyView.setTextColor(R.id.tv_notify_title, getResources().getColor(R.color.color_text_title_app_lock_notification));
                notifyView.setTextColor(R.id.tv_notify_sub, getResources().getColor(R.color.color_text_sub_item_setting));
            } else if (settings.getFloat("KEY_NOTIFICATION_THEME_TYPE") == 1) {
                notifyView.setViewVisibility(R.id.bg_light, View.VISIBLE);
                notifyView.setViewVisibility(R.id.bg_dark, View.GONE);
                notifyView.setTextColor(R.id.tv_notify_title, getResources().getColor(R.color.color_text_title_app_lock_notification));
                notifyView.setTextColor(R.id.tv_notify_sub, getResources().getColor(R.color.color_text_sub_item_setting));
            } else {
                notifyView.setViewVisibility(R.id.bg_light, View.GONE);
                notifyView.setViewVisibility(R.id.bg_dark, View.VISIBLE);
                notifyView.setTextColor(R.id.tv_notify_title, getResources().getColor(R.color.color_white_05));
                notifyView.setTextColor(R.id.tv_notify_sub, getResources().getColor(R.color.color_text_actionbar_dark));
            }
            // Any exception while building the notification makes this method return null.
            return builder.build();
        } catch (Exception ignore) {
        }
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // timer and monitorTask are always assigned together in startMonitoring, so a non-null
        // task means a timer exists.
        if (monitorTask != null) {
            monitorTask.cancel();
            timer.cancel();
        }
    }

    public void startMonitoring() {
        if (monitorTask != null) { // cancel any previously started monitor
            monitorTask.cancel();
            timer.cancel();
        }
        // Each restart creates a new AppLockManager, so its state is not carried over between
        // runs.
        monitorTask = new MonitorTask(new AppLockManager(this));
        // A cancelled Timer cannot schedule again, so a new one is created every time.
        timer = new Timer();
        timer.scheduleAtFixedRate(monitorTask, 0, 50); // run every 50ms
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, and onCreate
        // then checks the preference again.
        return Service.START_STICKY;
    }

    // background monitor task to detect current running app
    private class MonitorTask extends TimerTask {
        private ForegroundAppListener callback;

        MonitorTask(ForegroundAppListener callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            try {
                // Detect the top running package name:
                // UsageStatsManager on API 22+, ActivityManager below

                String candidateApp = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    // Without usage access granted to the app, this query returns no useful
                    // entries, so nothing is reported.
                    UsageStatsManager manager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
                    long endTime = System.currentTimeMillis();
                    // With INTERVAL_DAILY, any daily bucket that overlaps these 10 seconds is
                    // returned, so the sort below decides which package counts as most recent.
                    long beginTime = endTime - 10000; // last 10 seconds
                    List<UsageStats> stats = manager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, beginTime, endTime);
                    if (stats != null) {
                        // The TreeMap sorts by last-used time, so lastKey is the newest. For
                        // example, A at 1000 and B at 1500 gives B. Entries with the same time
                        // overwrite each other, and the later one in the list wins.
                        SortedMap<Long, UsageStats> runningTask = new TreeMap<>();
                        for (UsageStats usageStats : stats) {
                            runningTask.put(usageStats.getLastTimeUsed(), usageStats);
                        }
                        if (!runningTask.isEmpty()) {
                            candidateApp = runningTask.get(runningTask.lastKey()).getPackageName();
                        }
                    }

                    // report the most recently used package to the callback
                    if (callback != null) {
                        // The same package is reported on every tick, up to 20 times a second,
                        // even if it has not changed, so the callback must accept repeats.
                        if (candidateApp != null && !paused) {
                            callback.onForegroundAppChanged(candidateApp);
                        }
                    }
                } else {
                    ActivityManager am = (ActivityManager) AppsLockService.this.getBaseContext().getSystemService(ACTIVITY_SERVICE);
                    PackageManager pm = AppsLockService.this.getBaseContext().getPackageManager();

                    // Because API 22 and above take the branch above, this branch covers API 21
                    // only.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                        List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
                        procInfos.size();
                        ActivityManager.RunningAppProcessInfo currentTask = procInfos.get(0);
                        // Only the first process in the list is checked, and it is used only if
                        // its importance is foreground.
                        if (currentTask.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) { // Make sure it's in foreground
                            candidateApp = currentTask.processName;
                        }
                    } else {
                        // Asks for one task, the top one, and uses the package of its top
                        // activity.
                        List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
                        if (runningTasks.size() > 0) {
                          candidateApp = runningTasks.get(0).topActivity.getPackageName();
                        }
                    }

                    PackageInfo foregroundAppPackageInfo = null;
                    if (candidateApp != null) {
                        try {
                            // This confirms the name belongs to an installed package; a process
                            // name that is not a package throws NameNotFoundException, which is
                            // caught, and nothing is reported.
                            foregroundAppPackageInfo = pm.getPackageInfo(candidateApp, 0);
                        } catch (PackageManager.NameNotFoundException e) {
                            System.out.println("Exception in run method " + e);
                            e.printStackTrace();
                        }
                    }

                    // report the foreground package to the callback
                    if (callback != null && foregroundAppPackageInfo != null) {
                        String foregroundApp = foregroundAppPackageInfo.packageName;
                        if (foregroundApp != null && !paused) {
                            callback.onForegroundAppChanged(foregroundApp);
                        }
                    }
                }
            } catch (RuntimeException re) {
                re.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
