/*
 * Holds one shared zero-length ValueSerializer array that serves as an empty result.
 */
package app.serialization;

import app.serial.ValueSerializer;

public abstract class EmptySerializers {
    public static final ValueSerializer[] emptySerializers = new ValueSerializer[0];
}
