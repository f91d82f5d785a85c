/*
 * Static yes/no checks that compare one Date against others by their millisecond values, for use
 * by form code in the same package.
 */
package com.belbemex.core.helpers.editableform;

import java.util.Date;

/**
 * Date comparison utilities
 */
public class DateComparisons
{
	/**
	 * Both ends are inclusive, so a date equal to start or to end counts as between.
	 */
	static boolean isBetween(Date a, Date start, Date end)
	{
		return a.getTime() >= start.getTime() && a.getTime() <= end.getTime();
	}

	static boolean isEqual(Date a, Date b)
	{
		return a.equals(b);
	}

	/**
	 * Matches by Date.equals, which compares millisecond values; an empty array returns false.
	 */
	static boolean isAnyOf(Date a, Date[] eq)
	{
		for (Date d : eq)
		{
			if (a.equals(d))
			{
				return true;
			}
		}
		return false;
	}

	static boolean isAfter(Date a, Date than)
	{
		return a.getTime() > than.getTime();
	}

	static boolean isAfterOrEqual(Date a, Date than)
	{
		return a.getTime() >= than.getTime();
	}

	static boolean isBefore(Date a, Date than)
	{
		return a.getTime() < than.getTime();
	}

	static boolean isBeforeOrEqual(Date a, Date than)
	{
		return a.getTime() <= than.getTime();

	}

	static boolean isNotEqual(Date a, Date than)
	{
		return !a.equals(than);
	}
}
