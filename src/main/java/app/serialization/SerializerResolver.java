/*
 * Returns the ValueSerializer that corresponds to a given class reference.
 */
package app.serialization;

import app.reflection.ClassReference;
import app.serial.ValueSerializer;

public interface SerializerResolver {
    ValueSerializer serializerFor(ClassReference value);
}
