package regex;

abstract class CharUtils extends CharBase
{
	
	// With the specified decimal digit char, parse and return it's value as
	// an Int from ZERO to NINE. If the specified char is not a decimal digit,
	// an IllegalArgumentException is thrown, stating the char is invalid.

	public static int parseDecimalDigit	(char ch)
	{
		var value = CharBase.digitOf(ch, 10);

		if (value < 0)
			throw new IllegalArgumentException
			(
				"Char " + ch + " is not a decimal digit"
			);

		return value;
	}
	
	// Returns TRUE if the specified subject char is equal to the specified
	// object char; when ignoreCase is set, the upper-case and then the
	// lower-case forms of both chars are compared as well.

	public static final boolean charsEqual
	(
		char subject, char object, boolean ignoreCase
	)
	{
		if (subject == object)
			return true;

		if (!ignoreCase)
			return false;

		// Giving subject and object the upper-case equivalent versions.
		
		subject = Character.toUpperCase(subject);
		
		object  = Character.toUpperCase(object);
		
		if (subject == object)
			return true;
		
		// Upper-case forms may still differ where the lower-case forms match.
		
		subject = Character.toLowerCase(subject);
		
		object  = Character.toLowerCase(object);

		return subject == object;
	}
}
