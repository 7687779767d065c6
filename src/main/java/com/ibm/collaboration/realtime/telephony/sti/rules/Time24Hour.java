/*
 * Holds a time of day as an hour and a minute, parsed from and formatted to the four digits hhmm.
 * Hour 24 is allowed only as 2400, and each setter checks this against the other field.
 */
package com.ibm.collaboration.realtime.telephony.sti.rules;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class Time24Hour
{

    private static NumberFormat _format = new DecimalFormat("00");

    private int _hour;
    private int _minute;

    public Time24Hour(String hhmm)
    {
        if (hhmm.length() != 4)
            throw new IllegalArgumentException("Argument should have 4 digits");
        // The hour is set before the minute: 2400 passes because the minute is still 0, while 2430
        // sets hour 24 and then fails in setMinute.
        setHour(Integer.valueOf(hhmm.substring(0, 2)).intValue());
        setMinute(Integer.valueOf(hhmm.substring(2, 4)).intValue());
    }

    public Time24Hour(int hh, int mm)
    {
        setHour(hh);
        setMinute(mm);
    }

    public void setHour(int hour)
    {
        if (hour < 0 || hour > 24)
            throw new IllegalArgumentException("Hour must be between 0 and 24");
        if (hour == 24 && getMinute() != 0)
            throw new IllegalArgumentException("To set hour 24, minute must be 0");
        _hour = hour;
    }

    public void setMinute(int minute)
    {
        if (minute < 0 || minute > 59)
            throw new IllegalArgumentException("Minute must be between 0 and 59");
        if (minute != 0 && getHour() == 24)
            throw new IllegalArgumentException("Minute must be 0 when hour is 24");
        _minute = minute;
    }

    public int getHour()
    {
        return _hour;
    }

    public int getMinute()
    {
        return _minute;
    }

    public String toString()
    {
        // Pads both parts to two digits, so hour 9 and minute 5 give 0905, the same form the
        // String constructor accepts.
        return _format.format(getHour()) + _format.format(getMinute());
    }

}
