package app.serialization;

public abstract class ExpandableBuffer {
    public abstract Object getContent();

    public abstract int getCapacity();

    public abstract void ensureCapacity(int requiredCapacity);

    /**
     * Applies the default when bit 0 of mask is set. A non-null handler means a super call and is
     * rejected.
     */
    public static void ensureCapacity$default(ExpandableBuffer buffer, int requiredCapacity, int mask, Object handler) {
        if (handler != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: ensureCapacity");
        }
        // Bit 0 of the mask marks an omitted argument, which defaults to one past the current capacity
        buffer.ensureCapacity((mask & 1) != 0 ? buffer.getCapacity() + 1 : requiredCapacity);
    }
}
