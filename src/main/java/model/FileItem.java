package model;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * One junk entry of the cleaner: an app's cache, an APK, a cache folder group or a big file. paths
 * holds the files it stands for (never null); size is in bytes.
 */
public class FileItem {
    public String name;
    public String packageName;
    public String path;
    public ArrayList<String> paths = new ArrayList<>();
    public double size;
    public boolean checked;
    public Drawable icon;

    public FileItem() {
    }

    public FileItem(String name, ArrayList<String> paths, double size, boolean checked) {
        this.name = name;
        if (paths != null) this.paths = paths;
        this.size = size;
        this.checked = checked;
    }
}
