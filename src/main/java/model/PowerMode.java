package model;

import java.io.Serializable;

/**
 * A power-saving mode as BatteryDatabase stores it in SAVE_MODE_TABLE (1 Working, 2 Home, 3 Sleep
 * are seeded), plus the list flags the mode screens set.
 */
public class PowerMode implements Serializable {
    private static final long serialVersionUID = 1L;

    public int id;
    public String name;
    public boolean wifi;
    public boolean bluetooth;
    public boolean sync;
    // 0..100, 1000 = automatic
    public int brightness;
    // seconds
    public int screenTimeout;
    public boolean hapticFeedback;
    // 0 silent, 1 vibrate, 2 normal
    public int sound;

    // list state
    public boolean selected;
    public boolean checked;
    public boolean unselected;
}
