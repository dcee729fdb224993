/*
 * Turns a byte count into display text with decimal units: below 1,000,000 bytes as kilobytes,
 * below 1e9 as megabytes, otherwise as gigabytes. Each number gets two decimals under 10, one
 * under 100 and none above. formatSize returns the bare number, formatSizeWithUnit fills it into a
 * localized unit string, and getSizeUnit returns the matching unit label alone using the same
 * thresholds.
 */
package app.util;

import android.content.Context;

import java.text.DecimalFormat;
import java.util.Locale;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;

public abstract class SizeFormatter {
  /**
   * Example: 1,536,000 bytes is 1.536 MB, under 10, so "#.##" gives 1.54; 250,000 bytes is 250 KB
   * and "#" gives 250. Thresholds use <, so exactly 1,000,000 bytes already counts as 1 MB.
   */
  public static String formatSize(double bytes) {
    DecimalFormat decimalFormat;
    if (bytes < 1000000.0d) {
      double kilobytes = bytes / 1000.0d;
      if (kilobytes < 10.0d) {
        decimalFormat = new DecimalFormat("#.##");
      } else if (kilobytes < 100.0d) {
        decimalFormat = new DecimalFormat("#.#");
      } else {
        decimalFormat = new DecimalFormat("#");
      }
      // A DecimalFormat built from a pattern uses the default locale's separators, so the comma
      // replace keeps a dot as the decimal mark.
      return decimalFormat.format(kilobytes).replace(',', '.');
    } else if (bytes < 1.0E9d) {
      double megabytes = bytes / 1000000.0d;
      if (megabytes < 10.0d) {
        decimalFormat = new DecimalFormat("#.##");
      } else if (megabytes < 100.0d) {
        decimalFormat = new DecimalFormat("#.#");
      } else {
        decimalFormat = new DecimalFormat("#");
      }
      return decimalFormat.format(megabytes).replace(',', '.');
    } else {
      double gigabytes = bytes / 1.0E9d;
      if (gigabytes < 10.0d) {
        decimalFormat = new DecimalFormat("#.##");
      } else if (gigabytes < 100.0d) {
        decimalFormat = new DecimalFormat("#.#");
      } else {
        decimalFormat = new DecimalFormat("#");
      }
      return decimalFormat.format(gigabytes).replace(',', '.');
    }
  }

  public static String formatSizeWithUnit(double bytes, Context context) {
    DecimalFormat decimalFormat;
    if (bytes < 1000000.0d) {
      double kilobytes = bytes / 1000.0d;
      if (kilobytes < 10.0d) {
        decimalFormat = new DecimalFormat("#.##");
      } else if (kilobytes < 100.0d) {
        decimalFormat = new DecimalFormat("#.#");
      } else {
        decimalFormat = new DecimalFormat("#");
      }
      // The replace runs on the whole formatted string, so any comma in the localized unit text
      // also becomes a dot.
      return String.format(Locale.getDefault(), context.getString(R.string.string_kb), decimalFormat.format(kilobytes)).replace(',', '.');
    } else if (bytes < 1.0E9d) {
      double megabytes = bytes / 1000000.0d;
      if (megabytes < 10.0d) {
        decimalFormat = new DecimalFormat("#.##");
      } else if (megabytes < 100.0d) {
        decimalFormat = new DecimalFormat("#.#");
      } else {
        decimalFormat = new DecimalFormat("#");
      }
      return String.format(Locale.getDefault(), context.getString(R.string.string_mb), decimalFormat.format(megabytes)).replace(',', '.');
    } else {
      double gigabytes = bytes / 1.0E9d;
      if (gigabytes < 10.0d) {
        decimalFormat = new DecimalFormat("#.##");
      } else if (gigabytes < 100.0d) {
        decimalFormat = new DecimalFormat("#.#");
      } else {
        decimalFormat = new DecimalFormat("#");
      }
      return String.format(Locale.getDefault(), context.getString(R.string.string_gb), decimalFormat.format(gigabytes)).replace(',', '.');
    }
  }

  public static String getSizeUnit(double bytes, Context context) {
    if (bytes < 1000000.0d) {
      return context.getString(R.string.string_kb_unit);
    }
    if (bytes < 1.0E9d) {
      return context.getString(R.string.string_mb_unit);
    }
    return context.getString(R.string.string_gb_unit);
  }
}
