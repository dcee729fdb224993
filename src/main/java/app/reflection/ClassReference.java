package app.reflection;

/**
 * A reference to a class, as named by app.serialization (like Kotlin's KClass); no members are called.
 */
public interface ClassReference {
}
