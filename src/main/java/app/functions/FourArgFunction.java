/*
 * Function type that takes four untyped arguments and returns an untyped result.
 */
package app.functions;

import app.core.FunctionBase;

public interface FourArgFunction extends FunctionBase {
    Object apply(Object obj, Object obj2, Object obj3, Object obj4);
}
