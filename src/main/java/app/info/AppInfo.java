/*
 * Mutable holder of one app's package name, label, icon, hidden flag, last use, weight and icon
 * URI.
 */
package app.info;

import android.graphics.drawable.Drawable;
import android.net.Uri;

public class AppInfo {
    public String packageName;
    public String label;
    public Drawable icon;
    public boolean hidden;
    public long lastTimeUsed;
    public float weight;
    public Uri iconUri;
}
