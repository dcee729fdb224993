package app.sync;

import app.util2.Marker;

/**
 * 互斥锁
 */
public abstract class MutexKt {
    /**
     * Each marker is one shared instance per class load.
     */
    private static final Marker noOwner = new Marker("NO_OWNER");
    private static final Marker alreadyLockedByOwner = new Marker("ALREADY_LOCKED_BY_OWNER");

    public static final Mutex createMutex(boolean locked) {//互斥锁 locked：锁初始状态 true已锁定 false未锁定
        return new SeekProgress(locked);
    }

    // bit 0 of mask selects the default value false for locked
    public static Mutex createMutexDefault(boolean locked, int mask, Object marker) {
        // Only bit 0 is read and marker is ignored; mask 1 with locked true still gives an
        // unlocked mutex.
        if ((mask & 1) != 0) {
            locked = false;
        }

        return createMutex(locked);
    }

    public static final Marker getNoOwner() {
        return noOwner;
    }
}
