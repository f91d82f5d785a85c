/*
 * Turns a Date into a coarse label relative to now by comparing calendar fields in the device's
 * default time zone. toRelativeDayLabel only recognises today and yesterday and returns null for
 * every other date. toRelativeLabel places any date in one of six buckets, tested in order from
 * newest to oldest. Both methods return null for a null date and build fresh calendars on each
 * call, so they share no state.
 */
package com.belbemex.core.helpers;

import java.util.Date;
import java.util.GregorianCalendar;

public class DateLabels {

	public static String toRelativeDayLabel(Date date){
		String res = null;

		if (date != null) {
			GregorianCalendar today = new GregorianCalendar();
			GregorianCalendar yesterday = new GregorianCalendar();
			// add() carries into month and year, so on the first day of a year this gives the last
			// day of the previous year; that is why year, month and day are all compared below.
			yesterday.add(GregorianCalendar.DAY_OF_YEAR, -1);

			GregorianCalendar calendar = new GregorianCalendar();
			calendar.setTime(date);

			int todayYear = today.get(GregorianCalendar.YEAR);
			int todayMonth = today.get(GregorianCalendar.MONTH);
			int todayDay = today.get(GregorianCalendar.DAY_OF_MONTH);

			int yesterdayYear = yesterday.get(GregorianCalendar.YEAR);
			int yesterdayMonth = yesterday.get(GregorianCalendar.MONTH);
			int yesterdayDay = yesterday.get(GregorianCalendar.DAY_OF_MONTH);

			int year = calendar.get(GregorianCalendar.YEAR);
			int month = calendar.get(GregorianCalendar.MONTH);
			int day = calendar.get(GregorianCalendar.DAY_OF_MONTH);

			if (todayYear == year && todayMonth == month && todayDay == day) {
				res = "Today";
			} else if (yesterdayYear == year && yesterdayMonth == month && yesterdayDay == day) {
				res = "Yesterday";
			}
		}

		return res;
	}

	public static String toRelativeLabel(Date date){
		String res = null;

		if (date != null) {
			GregorianCalendar today = new GregorianCalendar();
			GregorianCalendar yesterday = new GregorianCalendar();
			yesterday.add(GregorianCalendar.DAY_OF_YEAR, -1);

			GregorianCalendar calendar = new GregorianCalendar();
			calendar.setTime(date);

			int todayYear = today.get(GregorianCalendar.YEAR);
			int todayMonth = today.get(GregorianCalendar.MONTH);
			int todayDay = today.get(GregorianCalendar.DAY_OF_MONTH);
			int todayWeek = today.get(GregorianCalendar.WEEK_OF_YEAR);

			int yesterdayYear = yesterday.get(GregorianCalendar.YEAR);
			int yesterdayMonth = yesterday.get(GregorianCalendar.MONTH);
			int yesterdayDay = yesterday.get(GregorianCalendar.DAY_OF_MONTH);

			int year = calendar.get(GregorianCalendar.YEAR);
			int month = calendar.get(GregorianCalendar.MONTH);
			int day = calendar.get(GregorianCalendar.DAY_OF_MONTH);
			int week = calendar.get(GregorianCalendar.WEEK_OF_YEAR);

			// today or in future
			if (year > todayYear || (year == todayYear && (month > todayMonth || (month == todayMonth && day >= todayDay)))) {
				// Dates later than today also land here, so a future date is labelled Today.
				res = "Today";
			}

			else if (year == yesterdayYear && month == yesterdayMonth && day == yesterdayDay) {
				res = "Yesterday";
			}

			else if (year == todayYear && week == todayWeek && today.get(GregorianCalendar.DAY_OF_YEAR) - calendar.get(GregorianCalendar.DAY_OF_YEAR) < 7) {
				// Reached only for an earlier date in the current year that is not yesterday. It
				// needs the same WEEK_OF_YEAR, which depends on the locale's first day of the
				// week, and a day-of-year gap under 7. For example, today at day 100 and the date
				// at day 97 in the same week gives a gap of 3.
				res = "This week";
			}

			else if (year == todayYear && month == todayMonth) {
				res = "This month";
			}

			else if (year == todayYear) {
				res = "This year";
			}

			else {
				res = "Older";
			}
		}

		return res;
	}
}
