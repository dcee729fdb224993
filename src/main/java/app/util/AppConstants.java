/*
 * Holds app-wide static settings: timing values, colour ints parsed once when the class loads, a
 * drawable resource id, integer codes for file filters and sort orders, file extensions grouped by
 * media kind, a storage path read from the environment, and a shared running byte total. Most
 * fields are public, static and not final, so any class can reassign them and every reader sees
 * the change.
 */
package app.util;

import android.graphics.Color;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;

public abstract class AppConstants {
  public static long cacheTimeoutMs = 12 * 60 * 1000; // cacheTimeoutMs = 12 minutes * 60 seconds * 1000 mili seconds
  public static int colorGreen = Color.parseColor("#33b87f");
  public static int colorGreenDark = Color.parseColor("#33b87f");
  public static int colorBlue = Color.parseColor("#0099ff");
  public static int colorOrange = Color.parseColor("#ff9900");
  public static int colorRed = Color.parseColor("#E95E57");
  public static int gradientGreen = mirilio.phonecleaner.batterydoctor.fastcharging.R.drawable.gradient_green;
  public static int refreshDelayMs = 500;
  public static float scaleFactor = 2f;

  /**
   * Filter codes run 0 to 3 and the sort codes below run 0 to 2, so code comparing against them
   * relies on each int staying distinct within its group.
   */
  public static int filterAll = 0;
  public static int filterImages = 1;
  public static int filterVideos = 2;
  public static int filterAudio = 3;

  public static int sortByName = 0;
  public static int sortBySize = 1;
  public static int sortByDate = 2;

  /**
   * Both storage fields read the same environment variable once, when the class initializes, and
   * are null if it is unset; only the first can be reassigned later.
   */
  public static String secondaryStoragePath = System.getenv("SECONDARY_STORAGE");
  public static final String secondaryStorageRoot = System.getenv("SECONDARY_STORAGE");

  public static final String[] imageExtensions = new String[]{
          ".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp", ".heif", ".heic", ".svg", ".psd", ".raw",
          ".dng", ".ico", ".tiff"
  };
  public static final String[] videoExtensions = new String[]{
          ".mp4", ".avi", ".3gp", ".3g2", ".flv", ".h264", ".m4v", ".mkv", ".mov", ".mp4", ".mpg",
          ".mpeg", ".wmv", ".vob"
  };
  public static final String[] audioExtensions = new String[]{
          ".mp3", ".flac", ".ogg", ".oga", ".mogg", ".aif", ".cda", ".mid", ".midi", ".mpa", ".wav",
          ".wma", ".wpl"
  };
  public static final String[] documentExtensions = new String[]{
          ".doc", ".docx", ".dot", ".docm", ".dotx", ".dotm", ".docb", ".pub", ".xlsx", ".xls",
          ".xlt", ".xltm", ".ppt", ".pptx", ".pps", ".pdf", ".txt", ".odt", ".rtf", ".text",
          ".wks", ".wps", ".wpd"
  };
  public static final String[] archiveExtensions = new String[]{
          ".apk", ".xapk", ".rar", ".7z", ".iso", ".tar", ".jar", ".xap", ".appx", ".egg", ".zip",
          ".bin"
  };

  /**
   * Mutable static byte counter starting at zero, shared by every caller with no synchronization.
   */
  public static double totalBytes = 0;
}
