/*
 * Declares one method, now, which returns a ClockMark.
 */
package timing;

public interface TimeSource {
    ClockMark now();
}
