package app.util2;

import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * Stores objects by index in an AtomicReferenceArray that grows when a write lands past its end;
 * reads past the end return null instead of failing.
 */
public final class ExpandingArray {
    /**
     * Volatile, so once set publishes a grown copy, later reads use it.
     */
    private volatile AtomicReferenceArray<Object> array;

    public ExpandingArray(int initialCapacity) {
        this.array = new AtomicReferenceArray<>(initialCapacity);
    }

    /**
     * Returns the current capacity, not how many slots were written; unset slots read as null.
     */
    public final int size() {
        return this.array.length();
    }

    public final Object get(int index) {
        AtomicReferenceArray<Object> current = this.array;
        // A negative index passes this check and reaches the array, which throws
        // IndexOutOfBoundsException.
        if (index < current.length()) {
            return current.get(index);
        }
        return null;
    }

    public final void set(int index, Object value) {
        AtomicReferenceArray<Object> current = this.array;
        int length = current.length();
        if (index < length) {
            current.set(index, value);
            return;
        }
        // grow to at least twice the current length
        int newCapacity = Math.max(index + 1, length * 2);
        AtomicReferenceArray<Object> expanded = new AtomicReferenceArray<>(newCapacity);
        for (int i = 0; i < length; i++) {
            expanded.set(i, current.get(i));
        }
        expanded.set(index, value);
        this.array = expanded;
    }
}
