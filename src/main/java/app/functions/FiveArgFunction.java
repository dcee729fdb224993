/*
 * Function type that takes five untyped arguments and returns an untyped result.
 */
package app.functions;

import app.core.FunctionBase;

public interface FiveArgFunction extends FunctionBase {
    Object apply(Object obj, Object obj2, Object obj3, Object obj4, Object obj5);
}
