package mirilio.phonecleaner.batterydoctor.fastcharging.model;

import android.graphics.drawable.Drawable;

/**
 * One installed app in the old screens' lists (memory boost, cooler, ignore list, battery optimise).
 */
public class AppItem {
    public String name;
    public String packageName;
    public Drawable icon;
    /** "User app" or "System app", as the ignore list shows it. */
    public String type;
    public boolean enabled;
    public boolean ignored;
    public boolean checked;
}
