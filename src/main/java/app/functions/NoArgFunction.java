/*
 * Function type with no arguments whose invoke yields an untyped result.
 */
package app.functions;

import app.core.FunctionBase;

public interface NoArgFunction extends FunctionBase {
    Object invoke();
}
