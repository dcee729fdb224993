package app.serial;

/**
 * A serializer of values, as named by app.serialization (like kotlinx.serialization's KSerializer); no members are called.
 */
public interface ValueSerializer {
}
