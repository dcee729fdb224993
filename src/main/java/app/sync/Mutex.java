/*
 * Declares a lock with an optional owner. lock takes a SeekChangeListener together with the owner
 * and returns an Object, tryLock returns whether it succeeded, and unlock releases the lock. The
 * nested static helpers forward each call to a given instance and throw
 * UnsupportedOperationException whenever marker is not null.
 */
package app.sync;

import app.exec.SeekChangeListener;

public interface Mutex {
    Object lock(/* 可空 */ Object owner, SeekChangeListener onLocked);
    boolean tryLock(/* 可空 */ Object owner);
    void unlock(/* 可空 */ Object owner);
    // Default-argument bridges: bit 0 of mask replaces owner with null
    abstract class MutexDefaults {
        public static Object lock(Mutex instance, Object owner, SeekChangeListener onLocked, int mask, Object marker) {
            if (marker == null) {
                // A mask of 1 or 3 passes null as the owner, while 0 or 2 passes the caller's
                // owner through unchanged.
                return instance.lock((mask & 1) != 0 ? null : owner, onLocked);
            }
            throw new UnsupportedOperationException(
                "Super calls with default arguments not supported in this target, function: lock"
            );
        }

        public static boolean tryLock(Mutex instance, Object owner, int mask, Object marker) {
            if (marker == null) {
                return instance.tryLock((mask & 1) != 0 ? null : owner);
            }
            throw new UnsupportedOperationException(
                "Super calls with default arguments not supported in this target, function: tryLock"
            );
        }

        public static void unlock(Mutex instance, Object owner, int mask, Object marker) {
            if (marker == null) {
                instance.unlock((mask & 1) != 0 ? null : owner);
                return;
            }
            throw new UnsupportedOperationException(
                "Super calls with default arguments not supported in this target, function: unlock"
            );
        }
    }
}
