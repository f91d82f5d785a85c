/*
 * Formats and parses dates, mostly with UK-locale SimpleDateFormat patterns and a GMT ISO
 * formatter that formatIso, now and truncateToDay share. Parsing goes through parseDateLogged,
 * which tries the shared ISO format and then rejects plain integers. It then tries three Joda ISO
 * parsers and finally a list of looser patterns, returning null when all fail. toMinutesString,
 * nowTimestamp, truncateToDay, reformatDate and compareToToday build on parseDate, and the
 * synchronized methods share the class lock.
 */
package com.belbemex.core.helpers;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;
import org.joda.time.format.DateTimeParser;
import org.joda.time.format.ISODateTimeFormat;

public class DateUtils  {

    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd MMM yyyy", Locale.UK);

    public static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.UK);

    public static SimpleDateFormat SHORT_DATE_TIME_FORMAT = new SimpleDateFormat("dd MMM, HH:mm", Locale.UK);

    /**
     * This is a shared instance; the initializer block fixes its zone to GMT, so the output does
     * not depend on the device zone.
     */
    private static final SimpleDateFormat ISO_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'0000'ZZZZZ", Locale.UK) {
        {
            setTimeZone(TimeZone.getTimeZone("GMT"));
        }
    };

    /**
     * Last-resort parser covering day-first, month-first, time-only and dashed ISO date patterns;
     * the null printer makes the built formatter parse-only.
     */
    @Deprecated
    private static final DateTimeFormatter ISO_PARSER = new DateTimeFormatterBuilder() {
        {
            append(null, new DateTimeParser[]{
                    DateTimeFormat.forPattern("yyyy-MM-dd").getParser(),
                    DateTimeFormat.forPattern("dd MMM yyyy").getParser(),
                    DateTimeFormat.forPattern("dd-MMM-yyyy").getParser(),
                    DateTimeFormat.forPattern("dd/MMM/yyyy").getParser(),
                    DateTimeFormat.forPattern("dd MM yyyy").getParser(),
                    DateTimeFormat.forPattern("dd-MM-yyyy").getParser(),
                    DateTimeFormat.forPattern("dd/MM/yyyy").getParser(),
                    DateTimeFormat.forPattern("HH:mm:ss").getParser(),
                    DateTimeFormat.forPattern("HH:mm").getParser(),
                    DateTimeFormat.forPattern("dd MMM yyyy").getParser(),
                    DateTimeFormat.forPattern("MM/dd/yyyy HH:mm:ss").getParser(),
                    DateTimeFormat.forPattern("dd/MM/yyyy HH:mm").getParser()
            });
        }
    }.toFormatter();

    /**
     * Zeroes the time fields in the calendar's own zone, which for a new GregorianCalendar is the
     * default zone.
     */
    private static void clearTime(GregorianCalendar gregorianCalendar) {
        gregorianCalendar.set(Calendar.HOUR_OF_DAY, 0);
        gregorianCalendar.set(Calendar.MINUTE, 0);
        gregorianCalendar.set(Calendar.SECOND, 0);
        gregorianCalendar.set(Calendar.MILLISECOND, 0);
    }

    public static String formatDate(Date date, String format) {
        // Returns null when the date or the pattern is null or the pattern is rejected; a
        // rejection is only printed.
        String formatted = null;
        SimpleDateFormat sdf = null;
        if (date != null) {
            if (format != null) {
                try {
                    sdf = new SimpleDateFormat(format, Locale.UK);
                } catch (IllegalArgumentException iae) {
                    iae.printStackTrace();
                }
            }

            if (sdf != null) {
                formatted = sdf.format(date);
            }
        }

        return formatted;
    }

    public static String formatDateWithFallback(Date date, String dateFormat, String fallbackDateFormat) {
        // Tries the main pattern, then the fallback, ignoring any construction error; the
        // placeholder text is returned only when neither gives a formatter.
        String formatted;

        SimpleDateFormat sdf = null;
        if (date == null) {
            return null;
        }

        if (dateFormat != null) {
            try {
                sdf = new SimpleDateFormat(dateFormat, Locale.UK);
            } catch (Exception e) {
                // carry on, use fallback format
            }
        }

        if (sdf == null && fallbackDateFormat != null) {
            try {
                sdf = new SimpleDateFormat(fallbackDateFormat, Locale.UK);
            } catch (Exception e) {
                // keep going
            }
        }

        if (sdf != null) {
            formatted = sdf.format(date);
        } else {
            // both fall back formats are null or invalid
            formatted = "<format undefined>";
        }

        return formatted;
    }

    /**
     * @param dateToFormat the date to be formatted
     * @return dateToFormat as an ISO formatted string
     */
    public static String formatIso(Date dateToFormat) {
        // Uses the shared GMT formatter, so the result shows the instant in GMT whatever the
        // default zone.
        return ISO_FORMAT.format(dateToFormat);
    }

    static DateFormat getIsoFormat() {
        return ISO_FORMAT;
    }

    /**
     * @return the current time, formatted as an ISO string
     */
    public static synchronized String now() {
        return formatIso(new Date());
    }

    public static synchronized String nowTimestamp(Boolean truncateTimeToDate) {
        String nowString;

        // A null argument throws on unboxing. With true the time is first cut to the start of the
        // day; either string is then parsed back and turned into whole minutes since the epoch.
        if (truncateTimeToDate) {
            nowString = truncateToDay(now());
        } else
            nowString = now();

        return toMinutesString(nowString);
    }

    public static synchronized int compareToToday(final String str) {
        try {
            // Compares by calendar day only: both sides are formatted as yyyy-MM-dd in the default
            // zone and turned into LocalDate values. A null, unparsable or failing input gives -1,
            // the same sign as a past day.
            final Date date = parseDate(str);
            if (date == null) {
                return -1;
            }
            final String d = formatDate(date, "yyyy-MM-dd");
            final LocalDate jd = new LocalDate(d);

            final String dd = formatDate(new Date(), "yyyy-MM-dd");
            final LocalDate dl = new LocalDate(dd);
            return jd.compareTo(dl);

        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public static Calendar startOfDayCopy(Calendar rawCal) {
        // Returns a new calendar in the default zone; rawCal itself is left unchanged.
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(rawCal.getTime());
        clearTime(cal);
        return cal;
    }

    public static Date startOfDayDate(Date rawDate) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(rawDate);
        clearTime(cal);
        return cal.getTime();
    }

    public static synchronized String formatMillis(long timeInMillis, String pattern) {
        // Uses the default locale, unlike the UK locale of the other formatters, so month and day
        // names follow the device.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeInMillis);
        return sdf.format(cal.getTime());
    }

    public static synchronized Date parseDate(final String input) {
        return parseDateLogged(input, true);
    }

    public static synchronized Date parseDateLogged(final String input, boolean logError) {
        if (input != null) {

            if (input.startsWith("0001-01-01T00:00:00")) { // the minimum date value is treated as null
                return null;
            }
            try {
                // The shared ISO format is tried first; any exception moves on down the chain.
                return getIsoFormat().parse(input);
            } catch (Exception e1) {
                try {
                    // Example: "12345" parses as an int and returns null, while digits beyond int
                    // range fail parseInt and go on to the ISO parsers.
                    Integer.parseInt(input); // plain numbers are not parsed as dates
                    return null;
                } catch (NumberFormatException ise) {
                    // ISO timestamp
                    try {
                        // Three Joda ISO parsers are tried in turn, each only when the one before
                        // it throws.
                        return ISODateTimeFormat.dateTimeParser().parseDateTime(input).toDate();
                    } catch (Exception e) {
                        try {
                            return ISODateTimeFormat.dateOptionalTimeParser().parseDateTime(input).toDate();
                        } catch (Exception e3) {
                            try {
                                return ISODateTimeFormat.localDateOptionalTimeParser().parseDateTime(input).toDate();
                            } catch (Exception e4) {
                                // The warning is logged before the fallback attempt, so it appears
                                // even when ISO_PARSER then succeeds.
                                if (logError) LogUtil.warn(DateUtils.class, "incorrect ISO8601 format, fail safe will be used: " + input);
                                // fail safe ISO8601 parse
                                try {
                                    return ISO_PARSER.parseDateTime(input).toDate();
                                } catch (Exception e2) {
                                    if (logError) LogUtil.debug(DateUtils.class, "cannot parse the date: " + input);
                                    return null;
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    public static synchronized String toMinutesString(final String input) {
        if (input != null) {

            final Date date = parseDate(input);
            if (date != null) {
                // Integer division keeps whole minutes, e.g. 125000 ms gives "2"; a null or
                // unparsable input gives null.
                return String.valueOf(date.getTime() / 60000);
            }
        }
        return null;
    }


    public static String reformatDate(final String inputDateStr, String newDateFormat) {
        // Starts from the input, so an unparsable date or a rejected pattern returns the input
        // string unchanged.
        String res = inputDateStr;
        if (inputDateStr != null && newDateFormat != null) {

            final Date date = parseDate(inputDateStr);
            if (date != null) {
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat(newDateFormat, Locale.UK);
                    res = sdf.format(date);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return res;
    }

    public static synchronized String truncateToDay(String input) {
        // Unparsable input is returned unchanged. Midnight is taken in the default zone but
        // printed by the GMT ISO formatter, so outside GMT the hour is not zero; e.g. midnight at
        // UTC+1 prints 23:00 of the previous day.
        String result = input;

        if (input != null) {
            try {
                Date date = parseDate(input);
                if (date != null) {
                    GregorianCalendar gc = new GregorianCalendar();
                    gc.setTime(date);
                    gc.set(Calendar.HOUR_OF_DAY, 0);
                    gc.set(Calendar.MINUTE, 0);
                    gc.set(Calendar.SECOND, 0);
                    gc.set(Calendar.MILLISECOND, 0);
                    result = formatIso(gc.getTime());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

}
