/*
 * Marker interface that extends FunctionBase and declares nothing further.
 */
package app.functions;

import app.core.FunctionBase;

public interface FunctionMarkerW extends FunctionBase {}
