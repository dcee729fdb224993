package mirilio.phonecleaner.batterydoctor.fastcharging.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.util.AppUtils;
import mirilio.phonecleaner.batterydoctor.fastcharging.service.MiriLioService;

/**
 * A home-screen widget whose views MiriLioService fills: an update asks the running service for them
 * with the broadcast it listens for, starting the service first when it does not run.
 */
public abstract class WidgetUpdateProvider extends AppWidgetProvider {
    private final String updateAction;

    protected WidgetUpdateProvider(String updateAction) {
        this.updateAction = updateAction;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        if (!AppUtils.isServiceRunning(context.getApplicationContext(), MiriLioService.class)) {
            Intent service = new Intent(context, MiriLioService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(service);
            } else {
                context.startService(service);
            }
        }
        // The service registers its receiver as not exported, so the broadcast names the app's package.
        context.sendBroadcast(new Intent(updateAction).setPackage(context.getPackageName()));
    }
}
