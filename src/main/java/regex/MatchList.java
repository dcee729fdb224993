/*
 * Collection of match items that also carries the MatchMarker type and adds indexed access.
 */
package regex;

import java.util.Collection;

import collect.MatchMarker;

public interface MatchList
extends
Collection<MatchItem>,
MatchMarker
{
	MatchItem get (int index);
}
