/*
 * A Segment that holds a fixed-length array of slots, each of which can be replaced atomically.
 * Cancelling the entry at an index stores the shared cancelled marker in that slot, then calls the
 * base class's onSlotCleaned.
 */
package app.sync;

import app.exec.ExecutionContext;
import app.util2.Marker;
import app.util2.Segment;

import java.util.concurrent.atomic.AtomicReferenceArray;

final class SemaphoreSegment extends Segment {
    private final AtomicReferenceArray semaphores;

    @Override
    public int getSegmentSize() {
        return SemaphoreKt.segmentSize();
    }

    @Override
    public void onCancellation(int index, Throwable cause, ExecutionContext context) {
        Marker cancelled = SemaphoreKt.cancelledMarker();
        getSemaphores().set(index, cancelled);
        onSlotCleaned();
    }

    @Override
    public String toString() {
        return "SemaphoreSegment[id=" + this.id + ", hashCode=" + this.hashCode() + "]";
    }

    public SemaphoreSegment(long id, SemaphoreSegment prev, int pointers) {
        super(id, prev, pointers);
        // The array length equals getSegmentSize(), so valid slot indices run from 0 to
        // segmentSize() - 1.
        this.semaphores = new AtomicReferenceArray(SemaphoreKt.segmentSize());
    }

    public final AtomicReferenceArray getSemaphores() {
        return this.semaphores;
    }
}
