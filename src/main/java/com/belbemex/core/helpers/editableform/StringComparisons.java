/*
 * Static string checks used by form code in the same package. Most take a flag that chooses
 * between exact matching and matching after both sides are lower-cased or compared ignoring case.
 */
package com.belbemex.core.helpers.editableform;

/**
 * String comparison utilities
 */
public class StringComparisons
{
	static boolean containsText(String a, String sub, boolean caseSensitive)
	{
		if (caseSensitive)
		{
			return a.contains(sub);
		}
		else
		{
			// Both sides are lower-cased before the search, so "Hello World" contains "WORLD" when
			// caseSensitive is false.
			return a.toLowerCase().contains(sub.toLowerCase());
		}
	}

	static boolean endsWithText(String a, String sub, boolean caseSensitive)
	{
		if (caseSensitive)
		{
			return a.endsWith(sub);
		}
		else
		{
			return a.toLowerCase().endsWith(sub.toLowerCase());
		}
	}

	static boolean isSameText(String a, String b, boolean caseSensitive)
	{
		if (caseSensitive)
		{
			return a.equals(b);
		}
		else
		{
			return a.equalsIgnoreCase(b);
		}
	}

	/**
	 * Splits on commas, trims each item and strips every single quote. With list "'a', 'B'" and
	 * caseSensitive false, "b" matches the second item. Matching is whole-item, not substring.
	 */
	static boolean isInList(String a, String list, boolean caseSensitive)
	{
		String[] data = list.split(",");
		for (int i = 0; i < data.length; i++)
		{
			data[i] = data[i].trim().replaceAll("'", "");
			if (caseSensitive ? a.equals(data[i]) : a.equalsIgnoreCase(data[i])) return true;
		}

		return false;
	}

	static boolean matchesRegex(String a, String regex)
	{
		// The regex must match the entire string: "abc" matches "a.c" but not "b".
		return a.matches(regex);
	}

	static boolean startsWithText(String a, String sub, boolean caseSensitive)
	{
		if (caseSensitive)
		{
			return a.startsWith(sub);
		}
		else
		{
			return a.toLowerCase().startsWith(sub.toLowerCase());
		}
	}

	static boolean isDifferentText(String a, String than, boolean caseSensitive)
	{
		if (caseSensitive)
		{
			return !a.equals(than);
		}
		else
		{
			return !a.equalsIgnoreCase(than);
		}

	}
}
