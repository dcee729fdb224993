/*
 * Singleton time source whose readings are System.nanoTime offsets from class initialization. now
 * and currentMark pass a reading through MonotonicTime.Mark, and the elapsed helpers delegate to
 * Durations in nanoseconds.
 */
package timing;

public final class NanoTimeSource implements TimeSource {
    public static final NanoTimeSource INSTANCE = new NanoTimeSource();

    /**
     * Set once in the static block when the class loads. Every reading is measured from this
     * value.
     */
    private static final long startNanos;

    private NanoTimeSource() {
    }

    private final long elapsedNanos() {
        return System.nanoTime() - startNanos;
    }

    @Override
    public ClockMark now() {
        long reading = currentMark();
        return MonotonicTime.Mark.wrap(reading);
    }

    public final long elapsedBetween(long first, long second) {
        return Durations.between(first, second, TimeUnit2.NANOSECONDS);
    }

    public final long elapsedSince(long mark) {
        return Durations.since(elapsedNanos(), mark, TimeUnit2.NANOSECONDS);
    }

    public long currentMark() {
        long reading = elapsedNanos();
        return MonotonicTime.Mark.fromReading(reading);
    }

    @Override
    public String toString() {
        return "TimeSource(System.nanoTime())";
    }

    static {
        startNanos = System.nanoTime();
    }
}
