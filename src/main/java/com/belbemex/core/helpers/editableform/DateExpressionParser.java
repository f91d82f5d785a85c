/*
 * Turns text expressions into dates and datasource paths. A date code such as "-1d+2h" is a run of
 * signed amounts with unit letters (y, M, w, d, h, m, s), applied in order to a calendar that
 * starts from a given date. The Date("…"), Time("…") and DateTime("…") forms, parseDate and
 * parseDefaultDate all apply such a code to the current moment. Datasource text is read from group
 * 1 of a caller's matcher: Datasource("path") expands into concrete paths, and
 * ApiDatasource("type", "param") splits into its two arguments.
 */
package com.belbemex.core.helpers.editableform;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Pair;

import org.joda.time.DateTime;

public class DateExpressionParser {
    private static final Pattern bracedPattern = Pattern.compile("\\{(.+)\\}");

    /**
     * Each match is one date part. Groups 1–3 hold an optional sign, the digits and a unit letter.
     * Otherwise the match is a bare 0: its digit is in group 4 and its sign is not captured. Units
     * are case-sensitive, so M means months and m means minutes.
     */
    private static Pattern datePartPattern = Pattern.compile("([+-]?)([\\d]+)([yMwdmhs])|[+-]?(0)");
    private static Pattern dateFunctionPattern = Pattern.compile("Date\\(\"(.+)\"\\)");
    private static Pattern timeFunctionPattern = Pattern.compile("Time\\(\"(.+)\"\\)");
    private static Pattern dateTimeFunctionPattern = Pattern.compile("DateTime\\(\"(.+)\"\\)");

    private static Pattern datasourcePattern = Pattern.compile("(?!Api)Datasource\\(\"(.*)\"\\)");
    private static Pattern apiDatasourcePattern = Pattern.compile("ApiDatasource\\( *\"(.*)\", *\"(.*)\"\\) *");
    private static Pattern indexedPathPattern = Pattern.compile("(.+)\\[(.+)\\]");
    private static Pattern rangeIndexPattern = Pattern.compile("(?:First-([\\d]+))|(?:Last-([\\d]+))", Pattern.CASE_INSENSITIVE);

    /**
     * fieldMatcher must already have matched. Returns the quoted type and parameter of an
     * ApiDatasource expression, or null when the text has another shape. Spaces are allowed after
     * the opening parenthesis, after the comma and at the end.
     */
    public static Pair<String, String> parseApiDatasource(Matcher fieldMatcher) {
        String datasourcePathText = fieldMatcher.group(1);
        Matcher m = apiDatasourcePattern.matcher(datasourcePathText);
        if(m.matches()) {
            String sourceType = m.group(1);
            String param = m.group(2);

            return new Pair<>(sourceType, param);
        }
        else return null;
    }

    /**
     * fieldMatcher must already have matched. Returns null when the text is not
     * Datasource("path"). The checked PatternException is passed through sneakyThrow, so it
     * reaches callers even though this method does not declare it.
     */
    public static List<String> parseDatasource(Matcher fieldMatcher) {
        try {
            List<String> ret = null;

            String datasourcePathText = fieldMatcher.group(1);
            Matcher m = datasourcePattern.matcher(datasourcePathText);
            if(m.matches()) {
                String path = m.group(1);
                try {
                    ret = splitDatasourcePath(path);
                } catch (PatternException e) {
                    throw new PatternException("incorrect datasource pattern: " + path);
                }
            }

            return ret;
        }            catch (Throwable t){
            throw sneakyThrow(t);
        }
    }

    public static Matcher datePartMatcher(String field) {
        return datePartPattern.matcher(field);
    }

    /**
     * Shifts date by every part of dateTimeCode, then floors the result to the start of the day
     * when adjustDay is true; adjustDay must not be null, because it is unboxed. Example: "-1M2d"
     * moves back one month and back two days, while "-1M+2d" moves back one month and forward two
     * days.
     */
    public static Date shiftDate(Date date, String dateTimeCode, Boolean adjustDay) throws PatternException {

        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(date);

        Matcher datepart = datePartPattern.matcher(dateTimeCode);
        // Removing every recognised part must leave nothing, so stray text such as "1x", or a
        // space between parts, is rejected before any shifting.
        String replaced = datepart.replaceAll("");
        if (!replaced.isEmpty())
            throw new PatternException("The datetime code pattern is incorrect " + dateTimeCode);

        // replaceAll changes the matcher's state, so the matcher is reset before the parts are
        // walked again. An empty code passes the check above but fails here, because find()
        // returns false.
        datepart.reset();
        if (!datepart.find())
            throw new PatternException("The datetime code pattern is incorrect " + dateTimeCode);

        // a sign applies to the following parts until another sign appears
        boolean minus = false;
        do {
            String sign = datepart.group(1);
            String numberString = datepart.group(2);
            String period = datepart.group(3);
            String zero = datepart.group(4);

            if (sign != null && !sign.isEmpty()) {
                minus = sign.equals("-");
            }
            int number = 0;
            if (zero != null) {
                // A bare 0 shifts nothing and leaves minus as it was. In a do-while, continue goes
                // to the find() condition, so the next part is still read.
                continue;
            } else {
                number = Integer.parseInt(numberString);
            }

            if (minus)
                number = -number;
            // An explicit zero amount such as "-0d" shifts nothing, but its sign has already set
            // minus for the parts after it.
            if (number == 0)
                continue;

            switch (period) {
                case "y":
                    cal.add(GregorianCalendar.YEAR, number);
                    break;
                case "M":
                    cal.add(GregorianCalendar.MONTH, number);
                    break;
                case "w":
                    cal.add(GregorianCalendar.WEEK_OF_YEAR, number);
                    break;
                case "d":
                    cal.add(GregorianCalendar.DAY_OF_YEAR, number);
                    break;
                case "h":
                    // HOUR is the 12-hour field; adding to it still moves the time by whole hours
                    // and carries into the day.
                    cal.add(GregorianCalendar.HOUR, number);
                    break;
                case "m":
                    cal.add(GregorianCalendar.MINUTE, number);
                    break;
                case "s":
                    cal.add(GregorianCalendar.SECOND, number);
                    break;
                default:
                    break;
            }
        } while (datepart.find());

        Date date_cal = cal.getTime();
        if (adjustDay)
            return adjustDay(date_cal);
        return date_cal;
    }

    public static Matcher bracedMatcher(String item) {
        return bracedPattern.matcher(item);
    }

    static Date parseDefaultDate(String dateString) throws PatternException {
        return shiftDate(new Date(), dateString, false);
    }

    /**
     * Splits path on dots, working recursively, and expands indexed segments. For a segment
     * name[i1,i2], every expanded tail is repeated once per index. Single quotes are removed from
     * each index, First-N becomes the zero-based N-1, and Last-N becomes -N. Example:
     * "rows[First-1,Last-2].cells[0].v" gives "rows[0].cells[0].v" and "rows[-2].cells[0].v". The
     * last segment is returned as written, so indexes on it are not rewritten.
     */
    private static List<String> splitDatasourcePath(String path) throws PatternException {
        List<String> ret = new ArrayList<>();

        String[] paths = path.split("\\.");
        if(paths.length == 1) {
            ret.add(paths[0]);
        }
        else {
            String head = paths[0];
            String tail = path.substring(head.length() + 1);

            Matcher m = indexedPathPattern.matcher(head);
            if(!m.matches()) {
                for (String subTail : splitDatasourcePath(tail)) {
                    ret.add(head + '.' + subTail);
                }
            }
            else {
                String name = m.group(1);
                String[] indexes = m.group(2).split(",");
                List<String> tails = splitDatasourcePath(tail);
                for(String index : indexes) {
                    index = index.replaceAll("'", "");
                    Matcher m2 = rangeIndexPattern.matcher(index);
                    if(m2.matches()) {
                        String firstIndex = m2.group(1);
                        if(firstIndex != null) {
                            int i = Integer.parseInt(firstIndex) - 1;
                            index = "" + i;
                        }
                        else {
                            String lastIndex = m2.group(2);
                            if(lastIndex != null) {
                                index = "-" + lastIndex;
                            }
                        }
                    }
                    String beforeTail = name + '[' + index + "].";
                    for (String subTail : tails)
                        ret.add(beforeTail + subTail);
                }
            }
        }

        return ret;
    }

    /**
     * Uses Joda-Time to floor the date to midnight at the start of its day in the default time
     * zone.
     */
    public static Date adjustDay(Date date) {
        return new DateTime(date).dayOfMonth().roundFloorCopy().toDate();
    }

    /**
     * The whole string must be Date("code"); the code is then applied to the current moment. The
     * Time and DateTime variants below do the same with their own wrapper, so the wrapper name
     * does not change the result.
     */
    static Date parseDateFunction(String dateString) throws PatternException {
        try{
            Matcher m = dateFunctionPattern.matcher(dateString);
            if (m.matches()) {
                dateString = m.group(1);
                return shiftDate(new Date(), dateString, false);
            } else {
                throw new PatternException("date function format error");
            }
        }            catch (Throwable t){
            throw t;
        }
    }
    static Date parseDateTimeFunction(String dateString) throws PatternException {
        try{
            Matcher m = dateTimeFunctionPattern.matcher(dateString);
            if (m.matches()) {
                dateString = m.group(1);
                return shiftDate(new Date(), dateString, false);
            } else {
                throw new PatternException("date function format error");
            }
        }            catch (Throwable t){
            throw t;
        }
    }
    public static Date parseDate(String dateString) throws PatternException {

        return shiftDate(new Date(), dateString, false);
    }

    static Date parseTimeFunction(String dateString) throws PatternException {
        try{
            Matcher m = timeFunctionPattern.matcher(dateString);
            if (m.matches()) {
                dateString = m.group(1);
                return shiftDate(new Date(), dateString, false);
            } else {
                throw new PatternException("date function format error");
            }
        }            catch (Throwable t){
            throw t;
        }
    }

    // Rethrows any throwable, including checked ones, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static class PatternException extends Exception {
        PatternException(String message) {
            super(message);
        }
    }
}
