/*
 * Function type whose invoke takes one untyped argument and returns an untyped result.
 */
package app.functions;

import app.core.FunctionBase;

public interface OneArgFunction extends FunctionBase {
    Object invoke(Object obj);
}
