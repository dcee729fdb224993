/*
 * Public abstract subtype of MatchCollectionParent that declares nothing of its own.
 */
package regex;

public abstract class MatchCollectionBase
extends MatchCollectionParent
{}
