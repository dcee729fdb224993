package app.core;

/**
 * Marker shared by the function interfaces of app.functions (like Kotlin's Function): no members.
 */
public interface FunctionBase {
}
