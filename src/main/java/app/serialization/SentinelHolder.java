/*
 * Returns the same private Object on every call, created once when the class loads.
 */
package app.serialization;

public abstract class SentinelHolder {
    private static final Object sentinel = new Object();

    public static final Object getSentinel() {
        return sentinel;
    }
}
