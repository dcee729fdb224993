/*
 * Reads and changes device settings (brightness, screen timeout, haptics, ringer, sync, Wi-Fi and
 * Bluetooth) through Settings.System, AudioManager, WifiManager and BluetoothAdapter. Readers
 * return 0 or false when the context is null or the lookup throws. Setters swallow exceptions, so
 * a failed write is silent. Only the auto-brightness, sync, Bluetooth and Wi-Fi setters first
 * check AppUtils.canWriteSettings; the other setters attempt the write directly.
 */
package app.util;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;

public class DeviceSettings {
    private final BluetoothAdapter bluetoothAdapter;
    private final Context context;
    private final AudioManager audioManager;
    private final WifiManager wifiManager;

    public DeviceSettings(Context context) {
        this.context = context;
        this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // getDefaultAdapter returns null on devices without Bluetooth, which the Bluetooth reader
        // checks for.
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public int getScreenBrightness() {
        int value;
        if (this.context == null) {
            return 0;
        }
        try {
            value = Settings.System.getInt(this.context.getContentResolver(), "screen_brightness");
        } catch (Exception unused) {
            return 0;
        }
        // Converts the 0..255 system value to a percentage
        return (int) (((((float) value) * 100.0f) / 255.0f) + 0.5f);
    }

    public int getRingerMode() {
        // Returns the AudioManager constants 0 silent, 1 vibrate, 2 normal; 0 also stands for a
        // null context.
        return this.context == null ? 0 : this.audioManager.getRingerMode();
    }

    public int getScreenOffTimeout() {
        if (this.context == null) {
            return 0;
        }
        // Gives -1 when the setting is absent, so callers can tell that apart from the 0 used for
        // a null context.
        return Settings.System.getInt(this.context.getContentResolver(), "screen_off_timeout", -1);
    }

    public boolean isAutoBrightness() {
        Context ctx = this.context;
        if (ctx == null) {
            return false;
        }
        try {
            // Mode 1 is automatic brightness; a missing setting is reported as manual.
            if (Settings.System.getInt(ctx.getContentResolver(), "screen_brightness_mode") == 1) {
                return true;
            }
            return false;
        } catch (Settings.SettingNotFoundException unused) {
            return false;
        }
    }

    public boolean isMasterSyncEnabled() {
        boolean enabled = false;
        try {
            if (this.context == null) {
                return false;
            }
            // The sync flag is static on ContentResolver; the context check only keeps the
            // null-context result consistent with the other readers.
            return ContentResolver.getMasterSyncAutomatically();
        } catch (Exception unused) {
            return enabled;
        }
    }

    public boolean isBluetoothEnabled() {
        Context ctx = this.context;
        return (ctx == null || this.bluetoothAdapter == null) ? false : this.bluetoothAdapter.isEnabled();
    }

    public boolean isHapticFeedbackEnabled() {
        if (this.context == null) {
            return false;
        }
        try {
            if (Settings.System.getInt(this.context.getContentResolver(), "haptic_feedback_enabled", 0) == 1) {
                return true;
            }
            return false;
        } catch (Exception unused) {
            return false;
        }
    }

    public boolean isWifiEnabled() {
        boolean enabled = false;
        try {
            if (this.wifiManager != null) {
                enabled = this.wifiManager.isWifiEnabled();
            }
        } catch (Exception unused) {
        }
        return enabled;
    }

    public void setAutoBrightness(boolean enabled) {
        Context ctx = this.context;
        // Without write-settings permission the call does nothing and reports nothing.
        if (ctx != null && AppUtils.canWriteSettings(ctx)) {
            try {
                if (enabled) {
                    Settings.System.putInt(this.context.getContentResolver(), "screen_brightness_mode", 1);
                } else {
                    Settings.System.putInt(this.context.getContentResolver(), "screen_brightness_mode", 0);
                }
            } catch (Exception unused) {
            }
        }
    }

    public void setMasterSyncEnabled(boolean enabled) {
        Context ctx = this.context;
        if (ctx != null && AppUtils.canWriteSettings(ctx)) {
            ContentResolver.setMasterSyncAutomatically(enabled);
        }
    }

    public void setBluetoothEnabled(boolean enabled) {
        Context ctx = this.context;
        if (ctx != null && AppUtils.canWriteSettings(ctx)) {
            try {
                if (enabled) {
                    // A null adapter throws inside the try and is swallowed, so the call has no
                    // effect.
                    this.bluetoothAdapter.enable();
                } else {
                    this.bluetoothAdapter.disable();
                }
            } catch (Exception unused) {
            }
        }
    }

    public void setScreenBrightnessMode(int mode) {
        Context ctx = this.context;
        if (ctx != null) {
            try {
                Settings.System.putInt(ctx.getContentResolver(), "screen_brightness_mode", mode);
            } catch (Exception unused) {
            }
        }
    }

    public void setScreenBrightness(int percent) {
        Context ctx = this.context;
        if (ctx != null) {
            try {
                // Switches to manual mode first so the level written next is the one shown rather
                // than being overridden by auto brightness.
                Settings.System.putInt(ctx.getContentResolver(), "screen_brightness_mode", 0);
                // Converts the percentage to the 0..255 system value
                Settings.System.putInt(this.context.getContentResolver(), "screen_brightness", (int) (((((float) percent) * 255.0f) / 100.0f) + 0.5f));
            } catch (Exception unused) {
            }
        }
    }

    public void setHapticFeedbackEnabled(boolean enabled) {
        Context ctx = this.context;
        if (ctx != null) {
            try {
                Settings.System.putInt(ctx.getContentResolver(), "haptic_feedback_enabled", enabled ? 1 : 0);
            } catch (Exception unused) {
            }
        }
    }

    public void setRingerMode(int mode) {
        Context ctx = this.context;
        if (ctx != null) {
            // Maps 0 to silent, 1 to vibrate and 2 to normal; any other value is ignored.
            if (mode != 0) {
                if (mode != 1) {
                    if (mode == 2) {
                        try {
                            this.audioManager.setRingerMode(2);
                        } catch (Exception unused) { }
                    }
                } else {
                    try {
                        this.audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                    } catch (Exception unused) {
                    }
                }
            } else {
                try {
                    this.audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                } catch (Exception unused) {
                }
            }
        }
    }

    public void setScreenOffTimeout(int timeout) {
        Context ctx = this.context;
        if (ctx != null) {
            try {
                // The value is written as given, in milliseconds, with no range check.
                Settings.System.putInt(ctx.getContentResolver(), "screen_off_timeout", timeout);
            } catch (Exception unused) {
            }
        }
    }

    public void setWifiEnabled(boolean enabled) {
        if (AppUtils.canWriteSettings(this.context)) {
            try {
                if (this.wifiManager != null) {
                    this.wifiManager.setWifiEnabled(enabled);
                }
            } catch (Exception unused) {
            }
        }
    }
}
