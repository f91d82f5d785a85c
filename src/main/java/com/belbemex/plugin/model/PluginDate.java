package com.belbemex.plugin.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.text.DateFormatSymbols;

public class PluginDate {

    @JsonProperty(value = "Day")
    private int day;

    @JsonProperty(value = "Month")
    private int month;

    @JsonProperty(value = "Year")
    private int year;

    public PluginDate() {
        super();
    }

    public int getDay() {
        return day;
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


    public void setMonth(Integer month) {
        this.month = month;
    }


    public void setYear(Integer year) {
        this.year = year;
    }



    @Override
    public String toString() {
        // Month is 1-based, and a value below 1 throws inside the try, leaving an empty name. Uses
        // the default locale; in English, day 5, month 3, year 2021 gives "5-Mar-2021".
        String month = "";
        // Month names shorter than three characters are kept whole.
        try {
            month = new DateFormatSymbols().getMonths()[this.month-1];
            month = month.substring(0,3);
        }
        catch (IndexOutOfBoundsException e) {

        }
        return (day + "-" + month + "-" + year );
    }
}
