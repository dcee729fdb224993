/*
 * Function type whose invoke takes six untyped arguments and returns an untyped result.
 */
package app.functions;

import app.core.FunctionBase;

public interface SixArgFunction extends FunctionBase {
    Object invoke(Object obj, Object obj2, Object obj3, Object obj4, Object obj5, Object obj6);
}
