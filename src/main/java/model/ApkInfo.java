/*
 * A mutable record of one APK file with public fields. It is filled either field by field after
 * the empty constructor, or all at once by the full constructor.
 */
package model;

import android.graphics.drawable.Drawable;

/**
 * An APK file found on storage, with what its package says when it can be read.
 */
public class ApkInfo {
    public boolean installed;
    public Drawable icon;
    public String packageName;
    public String name;
    public String path;
    public String absolutePath;
    // bytes
    public long size;
    public String version;
    public long lastModified;
    public boolean selected;

    public ApkInfo() {
    }

    public ApkInfo(boolean installed, Drawable icon, String packageName, CharSequence name, String path,
                   String absolutePath, long size, String version, long lastModified) {
        this.installed = installed;
        this.icon = icon;
        this.packageName = packageName;
        // The label arrives as a CharSequence and is kept as a String. A null label stays null.
        this.name = name == null ? null : name.toString();
        this.path = path;
        this.absolutePath = absolutePath;
        this.size = size;
        this.version = version;
        this.lastModified = lastModified;
    }
}
