/*
 * Function type whose invoke takes three untyped arguments and returns an untyped result.
 */
package app.functions;

import app.core.FunctionBase;

public interface ThreeArgFunction extends FunctionBase {
    Object invoke(Object obj, Object obj2, Object obj3);
}
