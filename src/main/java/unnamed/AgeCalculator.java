/*
 * Works out whole-year ages, either from a birth date against the current clock or from two date
 * strings. getAge uses Calendar field arithmetic. getAgeFromDates parses both strings through
 * parseDate and measures the span with a Joda interval. When no death date is given, the span ends
 * at the current time.
 */
package unnamed;

import com.belbemex.core.helpers.DateUtils;

import org.joda.time.Interval;

import java.util.Calendar;
import java.util.Date;

public class AgeCalculator {

    /**
     * Subtracts the calendar years, then takes one year off when the birthday still lies ahead
     * this year, judged by day of year, month and day of month. A birth instant after the current
     * one throws IllegalArgumentException.
     */
    public static int getAge(Date dob){
        Calendar today = Calendar.getInstance();
        Calendar birthDate = Calendar.getInstance();
        birthDate.setTime(dob);
        if (birthDate.after(today)) {

            throw new IllegalArgumentException("Can't be born in the future.");

        }

        int age = today.get(Calendar.YEAR) - birthDate.get(Calendar.YEAR);

        if ((birthDate.get(Calendar.DAY_OF_YEAR) - today.get(Calendar.DAY_OF_YEAR) > 3)
                || (birthDate.get(Calendar.MONTH) > today.get(Calendar.MONTH))) {

            age--;

            // birthday not reached yet this year, so decrement the age by one year
        } else if ((birthDate.get(Calendar.MONTH) == today.get(Calendar.MONTH))
                && (birthDate.get(Calendar.DAY_OF_MONTH) > today.get(Calendar.DAY_OF_MONTH))) {

            age--;

        }

        return age;
    }

    /**
     * A null or blank death date makes the span end now. The Joda Interval rejects an end before
     * the start, so a death date earlier than the birth date throws. Only the whole-years part of
     * the period is returned.
     */
    public static int getAgeFromDates(String dateOfBirth, String dateOfDeath) throws Exception {
        Date dob = parseDate(dateOfBirth);
        if (dob == null) {
            throw new Exception("Unable to parse the dob of patient: " + dateOfBirth);
        }
        long dd = System.currentTimeMillis();
        if (dateOfDeath != null && !dateOfDeath.trim().isEmpty()) {
            Date dodDate = parseDate(dateOfDeath);
            if (dodDate == null) {
                throw new Exception("Unable to parse the dod of patient: " + dateOfDeath);
            }
            dd = dodDate.getTime();
        }
        Interval ts = new Interval(dob.getTime(), dd);
        return ts.toPeriod().getYears();
    }

    /**
     * Turns a null parse result into a checked exception, so callers get either a Date or an
     * exception.
     */
    static Date parseDate(String date) throws Exception{
        Date result = DateUtils.parseDate(date);
        if(result == null){
            throw new Exception("Cannot parse the given date");
        }
        return result;
    }

}
