/*
 * Holds a calendar date as separate year, month and day numbers, with each setter checking its
 * part's range. It is parsed from and formatted back to the eight-digit yyyymmdd form, and
 * MatchDateTimeCondition uses it for the bounds of a date range.
 */
package com.ibm.collaboration.realtime.telephony.sti.rules;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class Date
{

    private static final NumberFormat _4digitFormat = new DecimalFormat("0000");
    private static final NumberFormat _2digitFormat = new DecimalFormat("00");

    private int _year;
    private int _month;
    private int _day;

    public Date(String yyyymmdd)
    {
        // Only the length is checked here; a non-digit character makes Integer.valueOf throw
        // NumberFormatException, and out-of-range parts are rejected by the setters.
        if (yyyymmdd.length() != 8)
            throw new IllegalArgumentException("Date string must have 8 digits");
        setYear(Integer.valueOf(yyyymmdd.substring(0, 4)).intValue());
        setMonth(Integer.valueOf(yyyymmdd.substring(4, 6)).intValue());
        setDay(Integer.valueOf(yyyymmdd.substring(6, 8)).intValue());
    }

    public Date(int yyyy, int mm, int dd)
    {
        setYear(yyyy);
        setMonth(mm);
        setDay(dd);
    }

    //VALUE=The year as a four-digit number ranging from 1583 to 9999.
    public void setYear(int year)
    {
        if (year < 1583 || year > 9999)
            throw new IllegalArgumentException("Year must be between 1583 and 9999");
        _year = year;
    }

    public int getYear()
    {
        return _year;
    }

    //VALUE=The month of the year as a two-digit number ranging from 1 to 12.
    public void setMonth(int month)
    {
        if (month < 1 || month > 12)
            throw new IllegalArgumentException("Month must be between 1 and 12");
        _month = month;
    }

    public int getMonth()
    {
        return _month;
    }

    //VALUE=The day of the month as a two-digit number ranging from 1 to 31.
    public void setDay(int day)
    {
        // The day is checked against 1 to 31 whatever the month is.
        if (day < 1 || day > 31)
            throw new IllegalArgumentException("Day must be between 1 and 31");
        _day = day;
    }

    public int getDay()
    {
        return _day;
    }

    public String toString()
    {
        return toString("");
    }

    /**
     * Zero-pads each part, so month 3 and day 5 become 03 and 05; the empty separator used by
     * toString() yields the eight-digit form the String constructor accepts.
     */
    public String toString(String separator)
    {
        return _4digitFormat.format(getYear())
            + separator + _2digitFormat.format(getMonth())
            + separator + _2digitFormat.format(getDay());
    }

}
