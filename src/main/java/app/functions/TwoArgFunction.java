/*
 * Function type whose invoke takes two untyped arguments and returns an untyped result.
 */
package app.functions;

import app.core.FunctionBase;

public interface TwoArgFunction extends FunctionBase {
    Object invoke(Object obj, Object obj2);
}
