/*
 * A full-screen flashlight with two light sources: the rear camera torch and the screen itself. On
 * creation it saves the current screen brightness and switches the torch on at once. All buttons
 * share one click listener. In rear-camera mode the main button flips torchOn through turnOnTorch
 * and turnOffTorch, which use CameraManager.setTorchMode on API 23 and later and the legacy Camera
 * flash parameters before that. In device mode the button shows or hides a full-screen view and
 * raises the screen brightness. finish turns the torch off and restores the saved brightness, and
 * onDestroy releases any legacy Camera.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.rey.material.widget.FrameLayout;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;
import app.util.AppUtils;
import mirilio.phonecleaner.batterydoctor.fastcharging.util.BigFilesCleaner;
import app.util.DeviceSettings;
import app.util.FontManager;

public class ActivityFlashLight extends AppCompatActivity {

	private ImageView flashlightButton, deviceIcon, rearCameraIcon;
	private View flashlightView;
	/**
	 * rearCameraSelected picks the light source, torchOn records torch state so toggleFlash knows
	 * which way to switch, and permissionRequested limits the settings prompt to one showing per
	 * activity instance.
	 */
	private boolean rearCameraSelected = true, torchOn = false, permissionRequested = false;

	private CameraManager cameraManager;
	private String cameraId;
	private Camera camera;
	private Parameters cameraParams;

	private DeviceSettings prefs;

	/**
	 * Captured once in onCreate, so every later restore returns to the brightness from before the
	 * screen light was used.
	 */
	private int savedLevel = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flashlight);
		prefs = new DeviceSettings(this);
		initViews();
		initTitle();
		initStatusBar();
		savedLevel = prefs.getScreenBrightness();
		// torchOn starts false, so this first toggle switches the torch on as soon as the screen
		// opens.
		toggleFlash();
	}

	private void initViews() {
		flashlightButton = (ImageView) findViewById(R.id.btn_turn_flashlight_on);
		FrameLayout mButton1 = (FrameLayout) findViewById(R.id.btn_close);
		FrameLayout mButton2 = (FrameLayout) findViewById(R.id.btn_rear_camera);
		FrameLayout mButton3 = (FrameLayout) findViewById(R.id.btn_device);
 
		flashlightView = findViewById(R.id.view_flashlight_font);

		flashlightButton.setOnClickListener(clickListener);
		mButton1.setOnClickListener(clickListener);
		mButton2.setOnClickListener(clickListener);
		mButton3.setOnClickListener(clickListener);

		rearCameraIcon = (ImageView) findViewById(R.id.icon_rear_camera);
		deviceIcon = (ImageView) findViewById(R.id.icon_device);

		// Yellow marks the selected source; the rear camera starts selected, matching the default
		// of rearCameraSelected.
		rearCameraIcon.setColorFilter(getResources().getColor(R.color.color_yellow));
		deviceIcon.setColorFilter(getResources().getColor(R.color.color_white));
	}
  
	private void initTitle() {
		FontManager fontApplier = new FontManager(getApplicationContext());
		TextView titleName = (TextView) findViewById(R.id.title_name);
		fontApplier.applyProductSansRegular(titleName);
	}

	private void initStatusBar() {
		AppUtils.setStatusBarColor(getWindow(), getApplicationContext(),
				findViewById(R.id.view_status_bar),
				getResources().getColor(R.color.color_flashlight_bg));
		// setNavigationBarColor exists only from Lollipop onward.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setNavigationBarColor(getResources().getColor(R.color.color_flashlight_bg));
		}
		ImageView iconClose = (ImageView) findViewById(R.id.icon_close);
		iconClose.setColorFilter(getResources().getColor(R.color.color_white));
	}

	OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_turn_flashlight_on:
				if (rearCameraSelected) toggleFlash();
				else {
					// Changing screen brightness through prefs depends on the write-settings
					// permission.
					boolean has_permission = AppUtils.canWriteSettings(ActivityFlashLight.this);
					// The first press without permission calls show() on a new BigFilesCleaner and
					// sets the flag. Any later press goes on to toggle the overlay, even if
					// permission is still missing.
					if (!permissionRequested && !has_permission) {
						new BigFilesCleaner(ActivityFlashLight.this).show();
						permissionRequested = true;
					}
					else {
						// device mode: the screen itself acts as the light
						if (flashlightView.getVisibility() == View.VISIBLE) {
							flashlightView.setVisibility(View.GONE);
							flashlightButton.setImageResource(R.drawable.icon_flashlight_off);
							prefs.setScreenBrightness(savedLevel);
						}
						else {
							flashlightView.setVisibility(View.VISIBLE);
							flashlightButton.setImageResource(R.drawable.icon_flashlight_on);
							prefs.setScreenBrightness(100);
						}
					}
				}
				break;
			case R.id.btn_close:
				finish();
				break;
			case R.id.btn_rear_camera:
				// Selecting the rear camera leaves the overlay and torch as they are; the next
				// press toggles based on torchOn.
				rearCameraSelected = true;
				rearCameraIcon.setColorFilter(getResources().getColor(R.color.color_yellow));
				deviceIcon.setColorFilter(getResources().getColor(R.color.color_white));
				break;
			case R.id.btn_device:
				rearCameraSelected = false;
				deviceIcon.setColorFilter(getResources().getColor(R.color.color_yellow));
				rearCameraIcon.setColorFilter(getResources().getColor(R.color.color_white));
				// openCamera gives the legacy path a Camera handle before the torch is switched
				// off. Clearing torchOn means that after switching back to the rear camera, the
				// next press turns the torch on.
				openCamera();
				turnOffTorch();
				torchOn = false;
				break;
			}
		}
	};

	private void toggleFlash() {
		// torchOn flips even when the hardware call fails, because both torch methods catch and
		// only log exceptions.
		if (torchOn) {
			turnOffTorch();
			torchOn = false;
		} else {
			turnOnTorch();
			torchOn = true;
		}
	}

	private void openCamera() {
		try {
			// The camera is opened only once and the handle is reused; if opening fails, camera
			// stays null, so callers check it.
			if (camera == null) {
				try {
					camera = Camera.open();
					cameraParams = camera.getParameters();
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

			// if has exception, then turn off flashlight;
			flashlightButton.setImageResource(R.drawable.icon_flashlight_off);
			camera.release();
			camera = null;
			cameraParams = null;

			Intent intent = new Intent();
			intent.setAction("SUPER_CLEANER_TOOLBAR_NOTIFICATION_UPDATE");
			intent.putExtra("SUPER_CLEANER_TOOLBAR_NOTIFICATION_UPDATE_MODE", 0);
			intent.putExtra("SUPER_CLEANER_TOOLBAR_NOTIFICATION_FLASH_ON", false);
			getApplication().sendBroadcast(intent);
		}
	}

	public void turnOnTorch() {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				cameraManager = (CameraManager) getSystemService(CAMERA_SERVICE);
				try {
					if (cameraManager != null) {
						// Always uses the first id in the list. Any exception from the lookup or
						// from setTorchMode is only logged.
						cameraId = cameraManager.getCameraIdList()[0];
						cameraManager.setTorchMode(cameraId, true);
					}
				} catch (Exception ex){
					ex.printStackTrace();
				}
			}
			else {
				openCamera();
				if(camera!=null){
					// Parameters are read again before setting the flash mode, so the camera's
					// other current settings are written back unchanged.
					cameraParams = camera.getParameters();
					cameraParams.setFlashMode(Parameters.FLASH_MODE_TORCH);
					camera.setParameters(cameraParams);
				}
			}
			flashlightButton.setImageResource(R.drawable.icon_flashlight_on);
			flashlightButton.invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void turnOffTorch() {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				cameraManager = (CameraManager) getSystemService(CAMERA_SERVICE);
				try {
					if (cameraManager != null) {
						cameraId = cameraManager.getCameraIdList()[0];
						cameraManager.setTorchMode(cameraId, false);
					}
				} catch (Exception ex){
					ex.printStackTrace();
				}
			}
			else {
				if (camera != null) {
					cameraParams = camera.getParameters();
					// Parameters are written back only when the torch is actually on.
					if (cameraParams.getFlashMode().equals(Parameters.FLASH_MODE_TORCH)) {
						cameraParams.setFlashMode(Parameters.FLASH_MODE_OFF);
						camera.setParameters(cameraParams);
					}
				}
			}
			// The icon switches to off even if the hardware call failed.
			flashlightButton.setImageResource(R.drawable.icon_flashlight_off);
			flashlightButton.invalidate();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void finish() {
		// Opening first gives the legacy path a Camera handle to switch off, even if the torch was
		// never turned on.
		openCamera();
		turnOffTorch();
		// Brightness is restored whichever mode was used.
		prefs.setScreenBrightness(savedLevel);
		super.finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.anim_nothing,
				R.anim.anim_activity_exit);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The CameraManager torch path holds no handle, so only a legacy Camera needs releasing.
		if (camera != null) {
			camera.release();
			camera = null;
			cameraParams = null;
		}
		Runtime.getRuntime().gc();
	}
}
