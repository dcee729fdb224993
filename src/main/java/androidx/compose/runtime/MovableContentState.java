/*
 * Holds a slot table and builds a map from movable-content references to the results of
 * ComposerKt.A. Dropped references are those whose anchors are not in the table. The rest go
 * through ExtensionsKt.d with an anchor-index selector. One writer then walks them, positioning at
 * each anchor's parent.
 */
package androidx.compose.runtime;

import base.Unit;

import androidx.collection.MutableObjectList;
import androidx.collection.MutableScatterMap;
import androidx.collection.ObjectList;
import androidx.collection.ScatterMap;
import androidx.collection.ScatterMapKt;
import androidx.compose.runtime.collection.ExtensionsKt;
import androidx.compose.runtime.internal.StabilityInferred;

@InternalComposeApi
@StabilityInferred
public final class MovableContentState {
  private final SlotTable a;

  public MovableContentState(SlotTable slotTable) {
    this.a = slotTable;
  }

  public static Integer lambda$made$0(MovableContentState movableContentState, MovableContentStateReference reference) {
    return b(movableContentState, reference);
  }

  /**
   * Returns the Integer the table's c gives for the reference's anchor, unchanged.
   */
  private static final Integer b(MovableContentState movableContentState, MovableContentStateReference reference) {
    SlotTable slotTable = movableContentState.a;
    Integer index = slotTable.c(reference.a());

    return index;
  }

  /**
   * Calls Z0 then R while d0() is non-negative and c0() is at most index. With Integer.MAX_VALUE
   * the second test always holds, so only a negative d0() stops it.
   */
  private static final void c(SlotWriter slotWriter, int index) {
    while (slotWriter.d0() >= 0 && slotWriter.c0() <= index) {
      slotWriter.Z0();
      slotWriter.R();
    }
  }

  /**
   * Steps with i1 when index is below ComposerKt.l, else Y0, until b0() equals index or r0()
   * holds. Any remaining mismatch is reported before the final i1.
   */
  private static final void d(SlotWriter slotWriter, int index) {
    c(slotWriter, index);

    while (slotWriter.b0() != index && !slotWriter.r0()) {
      if (index < ComposerKt.l(slotWriter)) {
        slotWriter.i1();
      } else {
        slotWriter.Y0();
      }
    }

    if (slotWriter.b0() != index) {
      ComposerKt.v("Unexpected slot table structure");
    }
    slotWriter.i1();
  }

  public final ScatterMap e(Applier applier, ObjectList list) {
    ObjectList objectList = list;
    Object[] references = objectList.a;
    int size = objectList.b;

    for (int i = 0; i < size; i++) {
      MovableContentStateReference movableContentStateReference = (MovableContentStateReference) references[i];
      // The filtered copy is built only at the first failing anchor; if every anchor passes, the
      // original list is used as is.
      if (!this.a.A(movableContentStateReference.a())) {
        // Keep only the references whose anchors belong to this slot table
        MutableObjectList mutableObjectList = new MutableObjectList(0, 1, null);
        Object[] allReferences = objectList.a;
        int count = objectList.b;

        for (int j = 0; j < count; j++) {
          Object obj = allReferences[j];
          if (this.a.A(((MovableContentStateReference) obj).a())) {
            mutableObjectList.n(obj);
          }
        }
        objectList = mutableObjectList;
        break;
      }
    }

    ObjectList sortedList = ExtensionsKt.d(objectList,
        given -> lambda$made$0(this, (MovableContentStateReference) given));
    // An empty list returns without opening a writer.
    if (sortedList.g()) {
      return ScatterMapKt.a();
    }
    MutableScatterMap mutableScatterMap = ScatterMapKt.c();
    SlotWriter writer = this.a.z();

    try {
      Object[] sortedReferences = sortedList.a;
      int sortedSize = sortedList.b;

      for (int i = 0; i < sortedSize; i++) {
        MovableContentStateReference movableContentStateReference = (MovableContentStateReference) sortedReferences[i];
        int anchorIndex = writer.C(movableContentStateReference.a());

        int parentIndex = writer.H0(anchorIndex);
        c(writer, parentIndex);
        d(writer, parentIndex);
        // Passes the anchor's offset from b0(); an anchor at 12 with b0() at 10 passes 2.
        writer.A(anchorIndex - writer.b0());
        mutableScatterMap.v(movableContentStateReference, ComposerKt.A(movableContentStateReference.b(), movableContentStateReference, writer, applier));
      }

      c(writer, Integer.MAX_VALUE);
      Unit unit = Unit.INSTANCE;
    } catch (Throwable throwable) {
      // J runs once on each path, with false here before rethrowing.
      writer.J(false);
      throw throwable;
    }

    writer.J(true);
    return mutableScatterMap;
  }

  public final SlotTable f() {
    return this.a;
  }
}
