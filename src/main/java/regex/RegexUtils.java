package regex;

import java.util.regex.MatchResult;
import java.util.regex.Matcher;

import util.IntRange;
import util.Ranges;

/**
 * Helpers for running regular expression matches
 * and computing the ranges of matches and groups.
 */
public abstract class RegexUtils
{
	
	// With the specified Matcher, it's FROM Index and
	// the specified Subject, execute a single MATCH OPERATION
	// starting at the FROM Index. Returns null if nothing
	// matches, otherwise a cursor over the found match.

	public static final MatchCursor findMatch
	(
		Matcher 	matcher,
		int 		from,
		CharSequence subject
	)
	{
		return findMatchFrom(matcher, from, subject);
	}
	
	// With the specified MatchResult, computes and returns
	// the RANGE of the MATCHED SEQUENCE by this Instance.
	// If this Instance did not perform a MATCH operation,
	// this Method would throw an IllegalState Exception.

	public static final IntRange matchRange
	(
		MatchResult matcher
	)
	{
		return computeMatchRange(matcher);
	}

	// With the specified MatchResult, and the GroupIndex,
	// computes and returns the RANGE of the CAPTURED GROUP.
	// If this Instance did not perform a MATCH operation,
	// this Method would throw an IllegalState Exception.

	public static final IntRange groupRange
	(
		MatchResult matcher, int groupIndex
	)
	{
		return computeGroupRange(matcher, groupIndex);
	}

	private static final MatchCursor findMatchFrom
	(
		Matcher 	matcher,
		int 		searchFrom,
		CharSequence subject
	)
	{
		if (!matcher.find(searchFrom))
			return null;

		return new MatchCursorImpl(matcher, subject);
	}

	// Computes the RANGE of the MATCHED SEQUENCE.

	private static final IntRange computeMatchRange
	(
		MatchResult matcher
	)
	{
		return Ranges.of
		(
			matcher.start(), matcher.end()
		);
	}

	// Computes the RANGE of the CAPTURED GROUP.

	private static final IntRange computeGroupRange
	(
		MatchResult matcher, int dGroup
	)
	{
		return Ranges.of
		(
			matcher.start(dGroup), matcher.end(dGroup)
		);
	}
}
