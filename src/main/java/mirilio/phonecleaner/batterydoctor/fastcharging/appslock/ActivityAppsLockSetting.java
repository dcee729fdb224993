/*
 * Settings screen for the app lock, made of five switches: service, re-lock policy, vibrate,
 * anti-peeping and fingerprint unlock. Each switch is saved as a boolean in a BatteryDatabase
 * under a KEY_APP_LOCK_* key. A setting can change in two ways. A tap on its row goes to
 * clickListener, which flips the switch without firing its listener and then saves. A drag of the
 * switch itself goes to the matching on*Toggled method. Both paths write the same key. onCreate
 * creates lockPrefs and binds views before restoreSwitchStates reads them. Changes to the service
 * setting also relabel the description and send the SC_UPDATE_APP_LOCK_TASK broadcast.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging.appslock;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.kyleduo.switchbutton.SwitchButton;
import com.rey.material.widget.RelativeLayout;
import com.safedk.android.utils.Logger;

import app.util.AppUtils;
import app.util.FontManager;

import app.bellafen.BatteryDatabase;

import ads.BaseAdActivity;

import ads2.AdmobManager;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;

public class ActivityAppsLockSetting extends BaseAdActivity
{
	/**
	 * Row holding the fingerprint option. updateFingerprintVisibility shows or hides it, and it is
	 * checked only once, in bindViews.
	 */
	private RelativeLayout fingerprintLayout;
	/**
	 * Shows enable in green or disable in grey, following the service switch. Three places set it,
	 * and they must stay in step.
	 */
	private TextView serviceDescriptionView;
	private SwitchButton serviceSwitch;
	private SwitchButton reLockSwitch;
	private SwitchButton vibrateSwitch;
	private SwitchButton antiPeepingSwitch;
	private SwitchButton fingerprintSwitch;
	/**
	 * Holds the persisted lock settings. It is null until onCreate assigns it, so every method
	 * that reads or saves has to run after that.
	 */
	private BatteryDatabase lockPrefs;
	
	/**
	 * Sets fonts only: the title and the service description get the bold face, and every other
	 * label gets the regular face.
	 */
	private void bindTexts()
	{
		FontManager fontManager = new FontManager(this);
		
		TextView tv_title = findViewById(R.id.tv_title);
		fontManager.applyProductSansBold(tv_title);
		
		TextView tv_app_locker_service = findViewById(R.id.tv_app_locker_service);
		fontManager.applyProductSansRegular(tv_app_locker_service);
		
		TextView tv_app_locker_service_description = findViewById(R.id.tv_app_locker_service_description);
		fontManager.applyProductSansBold(tv_app_locker_service_description);
		
		TextView tv_edit_password = findViewById(R.id.tv_edit_password);
		fontManager.applyProductSansRegular(tv_edit_password);
		
		TextView tv_fingerprint_unlock = findViewById(R.id.tv_fingerprint_unlock);
		fontManager.applyProductSansRegular(tv_fingerprint_unlock);
		
		TextView tv_anti_peeping = findViewById(R.id.tv_anti_peeping);
		fontManager.applyProductSansRegular(tv_anti_peeping);
		
		TextView tv_anti_peeping_des = findViewById(R.id.tv_anti_peeping_des);
		fontManager.applyProductSansRegular(tv_anti_peeping_des);
		
		TextView tv_re_lock_policy = findViewById(R.id.tv_re_lock_policy);
		fontManager.applyProductSansRegular(tv_re_lock_policy);
		
		TextView tv_re_lock_policy_description = findViewById(R.id.tv_re_lock_policy_description);
		fontManager.applyProductSansRegular(tv_re_lock_policy_description);
		
		TextView tv_vibrate = findViewById(R.id.tv_vibrate);
		fontManager.applyProductSansRegular(tv_vibrate);

		TextView tv_vibrate_description = findViewById(R.id.tv_vibrate_description);
		fontManager.applyProductSansRegular(tv_vibrate_description);
	}
	
	/**
	 * Assigns all switch fields and the description view. restoreSwitchStates dereferences them,
	 * so this method has to run first.
	 */
	private void bindViews()
	{
		((FrameLayout) findViewById(R.id.btn_back)).setOnClickListener(clickListener);
		RelativeLayout btnLockerService = findViewById(R.id.btn_app_locker_service);
		RelativeLayout btnEditPassword = findViewById(R.id.btn_edit_password);
		RelativeLayout reLockPolicy = findViewById(R.id.btn_re_lock_policy);
		RelativeLayout btnVibrate = findViewById(R.id.btn_vibrate);
		RelativeLayout btnAntiPeeping = findViewById(R.id.btn_anti_peeping);
		fingerprintLayout = findViewById(R.id.btn_fingerprint_unlock);
		
		serviceSwitch = findViewById(R.id.switch_app_locker_service);
		reLockSwitch = findViewById(R.id.switch_re_lock_policy);
		vibrateSwitch = findViewById(R.id.switch_vibrate);
		antiPeepingSwitch = findViewById(R.id.switch_anti_peeping);
		fingerprintSwitch = findViewById(R.id.switch_fingerprint_unlock);
		
		btnLockerService.setOnClickListener(clickListener);
		btnEditPassword.setOnClickListener(clickListener);
		reLockPolicy.setOnClickListener(clickListener);
		btnVibrate.setOnClickListener(clickListener);
		btnAntiPeeping.setOnClickListener(clickListener);
		fingerprintLayout.setOnClickListener(clickListener);
		
		serviceDescriptionView = findViewById(R.id.tv_app_locker_service_description);
		updateFingerprintVisibility();
	}
	
	/**
	 * Listener for the service switch itself. The row tap uses setCheckedNoEvent, so the two paths
	 * never both run for one change.
	 */
	private void onServiceToggled(CompoundButton buttonView, boolean isChecked)
	{
		// The order is save, then relabel, then broadcast. This matches the row-tap branch in
		// clickListener.
		lockPrefs.saveBoolean("KEY_APP_LOCK_SERVICE", isChecked);
		if (isChecked)
		{
			serviceDescriptionView.setText(R.string.enable);
			serviceDescriptionView.setTextColor(ContextCompat.getColor(this, R.color.color_green));
		}
		else
		{
			serviceDescriptionView.setText(R.string.disable);
			serviceDescriptionView.setTextColor(ContextCompat.getColor(this, R.color.color_text_item_sub));
		}

		broadcastLockUpdate();
	}
	
	private void onReLockToggled(CompoundButton buttonView, boolean isChecked)
	{
		lockPrefs.saveBoolean("KEY_APP_LOCK_RE_LOCK_POLICY", isChecked);
		// The timeout is rewritten as 3.0 on every toggle, whether the policy turns on or off, and
		// any other stored value is replaced.
		lockPrefs.saveFloat("KEY_APP_LOCK_RE_LOCK_TIMEOUT", 3.0f);
	}
	
	private void onVibrateToggled(CompoundButton buttonView, boolean isChecked)
	{
		lockPrefs.saveBoolean("KEY_APP_LOCK_VIBRATE", isChecked);
	}
	
	private void onAntiPeepingToggled(CompoundButton buttonView, boolean isChecked)
	{
		lockPrefs.saveBoolean("KEY_APP_LOCK_ANTI_PEEPING", isChecked);
	}
	
	private void onFingerprintToggled(CompoundButton buttonView, boolean isChecked)
	{
		lockPrefs.saveBoolean("KEY_APP_LOCK_FINGERPRINT_UNLOCK", isChecked);
	}
	
	private void setupBannerAd()
	{
	    // When the permission prompt should show, the card is made INVISIBLE, which keeps its
	    // layout space, and no banner is requested.
	    if (AppUtils.shouldShowPermissionPrompt(this))
        {
            findViewById(R.id.card_banner_ad).setVisibility(View.INVISIBLE);
            return;
        }
	    AdmobManager.getInstance().showDefaultBanner(this);
	}
	
	private void initWindowStyle()
	{
		// Set status bar & navigation bar
		AppUtils.applyStatusBarColor(getWindow(), ContextCompat.getColor(this, R.color.color_app_bg));
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.color_app_bg));
		setImmersiveMode(false);
		lockOrientationForScreenSize();
	}
	
	//======================================
	// ON EVENTS
	//======================================
	
	View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			// Row taps. Each branch flips its switch without firing the switch listener and then
			// saves the new state, so a single tap never saves twice.
			switch (view.getId())
			{
				case R.id.btn_back:
				{
					finish();
				}
				break;
				
				case R.id.btn_app_locker_service:
				{
					serviceSwitch.setCheckedNoEvent(!serviceSwitch.isChecked());
					lockPrefs.saveBoolean("KEY_APP_LOCK_SERVICE", serviceSwitch.isChecked());
					if (serviceSwitch.isChecked())
					{
						serviceDescriptionView.setText(R.string.enable);
						// Reads colours through getResources().getColor here, while the other two
						// label updates use ContextCompat, and the resulting colours are the same.
						serviceDescriptionView.setTextColor(getResources().getColor(R.color.color_green));
					}
					else
					{
						serviceDescriptionView.setText(R.string.disable);
						serviceDescriptionView.setTextColor(getResources().getColor(R.color.color_text_item_sub));
					}

					broadcastLockUpdate();
				}
				break;
				
				case R.id.btn_edit_password:
				{
					// Opens the password screen in edit mode. Because onStop finishes this
					// activity, it is gone when the user comes back from that screen.
					Intent intent = new Intent(ActivityAppsLockSetting.this, ActivitySetPassword.class);
					intent.putExtra("FLAG_EDIT_PASSWORD", true);
					startActivitySafely(ActivityAppsLockSetting.this, intent);
				}
				break;
				
				case R.id.btn_re_lock_policy:
				{
					reLockSwitch.setCheckedNoEvent(!reLockSwitch.isChecked());
					lockPrefs.saveBoolean("KEY_APP_LOCK_RE_LOCK_POLICY", reLockSwitch.isChecked());
					// Writes the same fixed timeout that onReLockToggled writes.
					lockPrefs.saveFloat("KEY_APP_LOCK_RE_LOCK_TIMEOUT", 3.0f);
				}
				break;
				
				case R.id.btn_vibrate:
				{
					vibrateSwitch.setCheckedNoEvent(!vibrateSwitch.isChecked());
					lockPrefs.saveBoolean("KEY_APP_LOCK_VIBRATE", vibrateSwitch.isChecked());
				}
				break;
				
				case R.id.btn_anti_peeping:
				{
					antiPeepingSwitch.setCheckedNoEvent(!antiPeepingSwitch.isChecked());
					lockPrefs.saveBoolean("KEY_APP_LOCK_ANTI_PEEPING", antiPeepingSwitch.isChecked());
				}
				break;
				
				case R.id.btn_fingerprint_unlock:
				{
					fingerprintSwitch.setCheckedNoEvent(!fingerprintSwitch.isChecked());
					lockPrefs.saveBoolean("KEY_APP_LOCK_FINGERPRINT_UNLOCK", fingerprintSwitch.isChecked());
				}
				// The fingerprint case has no break, so it falls into default, which only breaks
				// and changes nothing.
				default:
					break;
			}
		}
	};
	
	//======================================
	// HELPER
	//======================================
	
	// Logs the call and starts the activity, ignoring a null intent
	private static void startActivitySafely(Context context, Intent intent)
	{
		// Logs a fixed message before the null check, so a null intent is still logged but nothing
		// starts.
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
		if (intent == null)
			return;
		context.startActivity(intent);
	}
	
	/**
	 * The broadcast carries only an action, with no extras and no target component. Receivers must
	 * re-read the saved settings to learn the new state.
	 */
	private void broadcastLockUpdate()
	{
		Intent intent = new Intent();
		intent.setAction("SC_UPDATE_APP_LOCK_TASK");
		sendBroadcast(intent);
	}
	
	/**
	 * Hide the fingerprint option when the device lock screen is not secure
	 * or no fingerprint is enrolled
	 */
	public void updateFingerprintVisibility()
	{
		// Any exception, for example from a missing fingerprint service, is swallowed, and the row
		// keeps whatever visibility it already had.
		try
		{
			KeyguardManager keyguardManager = getSystemService(KeyguardManager.class);
			FingerprintManager fingerprintManager = getSystemService(FingerprintManager.class);

			// The row starts visible, and a null manager never hides it. For example, a secure
			// lock screen with no enrolled fingerprints still makes the row GONE.
			boolean visible = true;
			if ((keyguardManager != null) && (!keyguardManager.isKeyguardSecure()))
				visible = false;

			if ((fingerprintManager != null) && (!fingerprintManager.hasEnrolledFingerprints()))
				visible = false;

			if (visible)
				fingerprintLayout.setVisibility(View.VISIBLE);
			else
				fingerprintLayout.setVisibility(View.GONE);
		}
		catch (Exception ignored) {}
	}
	
	/**
	 * Each switch is set with setCheckedNoEvent before its listener is attached, so restoring the
	 * saved states neither writes them back nor broadcasts.
	 */
	public void restoreSwitchStates()
	{
		if (lockPrefs.getBoolean("KEY_APP_LOCK_SERVICE"))
		{
			serviceDescriptionView.setText(R.string.enable);
			serviceDescriptionView.setTextColor(ContextCompat.getColor(this, R.color.color_green));
		}
		else
		{
			serviceDescriptionView.setText(R.string.disable);
			serviceDescriptionView.setTextColor(ContextCompat.getColor(this, R.color.color_text_item_sub));
		}
		serviceSwitch.setCheckedNoEvent(lockPrefs.getBoolean("KEY_APP_LOCK_SERVICE"));
		serviceSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onServiceToggled(buttonView, isChecked));
		
		reLockSwitch.setCheckedNoEvent(lockPrefs.getBoolean("KEY_APP_LOCK_RE_LOCK_POLICY"));
		reLockSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onReLockToggled(buttonView, isChecked));
		
		vibrateSwitch.setCheckedNoEvent(lockPrefs.getBoolean("KEY_APP_LOCK_VIBRATE"));
		vibrateSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onVibrateToggled(buttonView, isChecked));
		
		antiPeepingSwitch.setCheckedNoEvent(lockPrefs.getBoolean("KEY_APP_LOCK_ANTI_PEEPING"));
		antiPeepingSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onAntiPeepingToggled(buttonView, isChecked));
		
		fingerprintSwitch.setCheckedNoEvent(lockPrefs.getBoolean("KEY_APP_LOCK_FINGERPRINT_UNLOCK"));
		fingerprintSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onFingerprintToggled(buttonView, isChecked));
	}
	
	//======================================
	// OVERRIDE
	//======================================
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apps_lock_settings);
		// Created before bindViews and restoreSwitchStates, both of which depend on it.
		lockPrefs = new BatteryDatabase(this);
		
		bindViews();
		initWindowStyle();
		bindTexts();
		restoreSwitchStates();
		setupBannerAd();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		Runtime.getRuntime().gc();
	}

    @Override
    public void onStop()
    {
        super.onStop();
        // Leaving the screen for any reason ends it, including Home, the password editor or
        // another app. Returning means opening it again, and restoreSwitchStates then reloads the
        // saved values.
        finish();
    }
}
