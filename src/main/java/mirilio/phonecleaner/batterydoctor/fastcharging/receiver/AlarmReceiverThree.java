/*
 * Applies the third entry (index 2) of a stored schedule when its alarm fires. That entry's power
 * mode is read from BatteryDatabase and applied with DeviceSettings, then the mode id and entry
 * time are stored. Afterwards the user sees ActivityPowerModeNotice or gets a notification
 * requested by broadcast, and the database is closed on every path that reaches the end.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.safedk.android.utils.Logger;

import app.bellafen.BatteryDatabase;
import app.util.AppUtils;
import app.util.DeviceSettings;

import model.PowerMode;
import model.ScheduleItem;

import java.util.ArrayList;

import mirilio.phonecleaner.batterydoctor.fastcharging.activity.ActivityPowerModeNotice;

public class AlarmReceiverThree extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Remains 0 with no extras, and Bundle.getInt returns 0 for a missing key too.
		int scheduleId = 0;
		
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			scheduleId = bundle.getInt("SCHEDULE_ID");
		}

		BatteryDatabase mBatteryDatabase = new BatteryDatabase(context);
		DeviceSettings mSettings = new DeviceSettings(context.getApplicationContext());

		ArrayList<ScheduleItem> items = mBatteryDatabase.getSchedule(scheduleId).items;
		
		// Two or fewer entries mean no index 2, so the device is left alone, nothing is saved or
		// shown, and only the close below runs.
		if (items.size() > 2) {
			PowerMode powerMode = mBatteryDatabase.getSaveMode(items.get(2).modeId);
			
			mSettings.setWifiEnabled(powerMode.wifi);
			mSettings.setBluetoothEnabled(powerMode.bluetooth);
			mSettings.setMasterSyncEnabled(powerMode.sync);
			// 1000 marks automatic brightness
			if(powerMode.brightness == 1000) {
				mSettings.setScreenBrightnessMode(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
			}else{
				mSettings.setScreenBrightness(powerMode.brightness);
			}
			// Scaled by 1000 before being passed, so a stored 10 becomes 10000.
			mSettings.setScreenOffTimeout(powerMode.screenTimeout * 1000);
			mSettings.setHapticFeedbackEnabled(powerMode.hapticFeedback);
			mSettings.setRingerMode(powerMode.sound);
			
			// Written once every setting is in place, marking this mode as applied.
			mBatteryDatabase.saveInt("KEY_POWER_MODE_ID", powerMode.id);

            mBatteryDatabase.saveInt("KEY_SCHEDULE_TIME_H",items.get(2).hour);
            mBatteryDatabase.saveInt("KEY_SCHEDULE_TIME_M",items.get(2).minute);

            boolean isShowAgain = mBatteryDatabase.getBoolean("KEY_BATTERY_SAVER_DO_NOT_SHOW_AGAIN");
			boolean isDrawOverlays = AppUtils.hasOverlayPermissionCompat(context);
			// Requires both that the user has not opted out and that overlay permission is
			// granted; otherwise a notification broadcast is sent.
			if(!isShowAgain && isDrawOverlays){
				mBatteryDatabase.saveBoolean("KEY_IS_BATTERY_SAVER_MODE", false);
                mBatteryDatabase.saveBoolean("KEY_POWER_MODE_NOTIFICATION", false);
                Intent activityIntent = new Intent(context, ActivityPowerModeNotice.class);
				// A new task is required because startActivity runs from a receiver's context.
				activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context,activityIntent);
			}else {
                Intent notiIntent = new Intent();
                notiIntent.setAction("SUPER_CLEANER_CREATE_NOTIFICATION");
                notiIntent.putExtra("SUPER_CLEANER_CREATE_NOTIFICATION_MODE", 1);
                context.sendBroadcast(notiIntent);
            }
		}


		mBatteryDatabase.closeDatabase();
	}
	/**
	 * Logs a fixed trace line, does nothing for a null intent, and otherwise starts the activity.
	 */
	public static void safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if(intent == null) {return;}
        context.startActivity(intent);
    }
    
}
