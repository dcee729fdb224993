/*
 * Produces an untyped result from a class reference and a raw argument list.
 */
package app.serialization;

import app.reflection.ClassReference;

import java.util.List;

public interface ArgsSerializerResolver {
    Object resolve(ClassReference value, List list);
}
