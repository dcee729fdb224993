/*
 * Empty public abstract class declaring no fields or methods.
 */
package regex;

public abstract class MatchBase
{}
