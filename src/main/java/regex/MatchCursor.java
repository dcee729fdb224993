/*
 * Contract for one match: its range, its groups, and the following match.
 */
package regex;

import util.IntRange;

public interface MatchCursor
{
	public MatchList groups();
	
	public MatchCursor next();
	
	public IntRange range();
}
