/*
 * Abstract package-private subtype of CharSetParent that adds no members or behaviour.
 */
package regex;

abstract class CharSetBase
extends CharSetParent
{}
