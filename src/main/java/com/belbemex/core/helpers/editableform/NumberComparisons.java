/*
 * Static yes/no checks that compare one double against bounds or another value, for use by form
 * code in the same package.
 */
package com.belbemex.core.helpers.editableform;

/**
 * Numeric comparison utilities
 */
public class NumberComparisons
{
	static boolean isBetween(double a, double min, double max)
	{
		// Both bounds are inclusive: isBetween(5, 5, 10) is true.
		return a >= min && a <= max;

	}

	static boolean isEqual(double a, double b)
	{
		// Exact comparison with no tolerance; if either value is NaN, every check here is false
		// except isNotEqual.
		return a == b;
	}

	static boolean isGreater(double a, double than)
	{
		return a > than;
	}

	static boolean isGreaterOrEqual(double a, double than)
	{
		return a >= than;
	}

	static boolean isLess(double a, double than)
	{
		return a < than;
	}

	static boolean isLessOrEqual(double a, double than)
	{
		return a <= than;
	}

	static boolean isNotEqual(double a, double b)
	{
		return a != b;
	}
}
