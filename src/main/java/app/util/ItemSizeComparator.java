package app.util;

import java.util.Comparator;

import model.FileItem;

public class ItemSizeComparator implements Comparator {
  @Override
  public int compare(Object lhs, Object rhs) {
    return compareBySize((FileItem) lhs, (FileItem) rhs);
  }

  /**
   * Largest size sorts first, because obj2's size is compared against obj1's.
   */
  public int compareBySize(FileItem obj1, FileItem obj2) {
    try {
      Long s2 = (long) obj2.size;
      return s2.compareTo((long) obj1.size);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return 0;
  }
}
