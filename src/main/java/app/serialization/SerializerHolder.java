/*
 * Boxes a single ValueSerializer in a final field set once by the constructor.
 */
package app.serialization;

import app.serial.ValueSerializer;

final class SerializerHolder {
    public final ValueSerializer serializer;

    public SerializerHolder(ValueSerializer serializer) {
        this.serializer = serializer;
    }
}
