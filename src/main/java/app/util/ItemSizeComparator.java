package app.util;

import java.util.Comparator;

import model.FileItem;

public class ItemSizeComparator implements Comparator {
  @Override
  public int compare(Object lhs, Object rhs) {
    return compareBySize((FileItem) lhs, (FileItem) rhs);
  }

  /**
   * Largest size sorts first, because rhs's size is compared against lhs's.
   */
  public int compareBySize(FileItem lhs, FileItem rhs) {
    try {
      Long rhsSize = (long) rhs.size;
      return rhsSize.compareTo((long) lhs.size);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return 0;
  }
}
