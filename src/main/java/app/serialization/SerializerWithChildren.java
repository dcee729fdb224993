/*
 * A serializer that also reports the serializers for its children and its type parameters.
 * Defaults.emptyChildSerializers ignores its argument and returns the one shared empty array.
 */
package app.serialization;

import app.serial.ValueSerializer;

public interface SerializerWithChildren extends ValueSerializer {
    ValueSerializer[] childSerializers();

    ValueSerializer[] typeParametersSerializers();

    abstract class Defaults {
        public static ValueSerializer[] emptyChildSerializers(SerializerWithChildren serializer) {
            return EmptySerializers.emptySerializers;
        }
    }
}
