/*
 * Marker subtype of FunctionBase that adds no members of its own.
 */
package app.functions;

import app.core.FunctionBase;

public interface FunctionMarkerC extends FunctionBase {}
