/*
 * Empty subtype of FunctionBase with no additional members.
 */
package app.functions;

import app.core.FunctionBase;

public interface FunctionMarkerV extends FunctionBase {}
