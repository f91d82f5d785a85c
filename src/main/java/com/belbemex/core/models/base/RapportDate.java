/*
 * Holds day, month and year as ints plus a separate formatted string, all bound by Jackson;
 * formattedDate is never derived from the numbers. The setters take Integer and unbox it, so
 * passing null throws NullPointerException. toString gives day-Mon-year using the default locale's
 * month names, so day 5, month 3, year 21 gives "5-Mar-21" in English.
 */
package com.belbemex.core.models.base;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.text.DateFormatSymbols;

@SuppressWarnings("UnnecessaryBoxing")
public class RapportDate {

    @JsonProperty("Day")
    private int day;

    @JsonProperty("FormattedDate")
    private String formattedDate;

    @JsonProperty("Month")
    private int month;

    @JsonProperty("Year")
    private int year;

    public int getDay() {
        return day;
    }

    public String getFormattedDate() {
        return formattedDate;
    }

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }

    public void setDay(Integer day) {
        this.day = day;
    }

    public void setFormattedDate(String formattedDate) {
        this.formattedDate = formattedDate;
    }

    public void setMonth(Integer month) {
        this.month = month;
    }

    public void setYear(Integer year) {
        this.year = year;
    }

    @Override
    public String toString() {
        DateFormatSymbols formattingSymbols = new DateFormatSymbols();
        // Month is 1-based. Month 0 indexes -1, which throws inside the try and leaves an empty name.
        // Month 13 hits the empty thirteenth entry.
        String monthName = "";

        try {
            monthName = formattingSymbols.getMonths()[month - 1];
            // A name shorter than three characters makes substring throw
            // StringIndexOutOfBoundsException, a subclass caught below, and monthName keeps the
            // whole name.
            monthName = monthName.substring(0, 3);
        } catch (IndexOutOfBoundsException e) {

        }
        return day + "-" + monthName + "-" + year;
    }
}
