package com.belbemex.core.controllers.components.editable.datepicker.time;

import java.io.Serializable;

/**
 * A time of day, 24-hour, as picked on the radial time picker.
 */
public class TimePoint implements Serializable {

    private final int hour;
    private final int minute;
    private final int second;

    public TimePoint(int hour, int minute, int second) {
        this.hour = hour % 24;
        this.minute = minute % 60;
        this.second = second % 60;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public int getSecond() {
        return second;
    }
}
