/*
 * Pairs a start and an end Time24Hour for the daily window of MatchDateTimeCondition. The String
 * constructor parses each hhmm bound, and toString joins them into the eight digits used at the
 * end of a date spec, such as 09001700.
 */
package com.ibm.collaboration.realtime.telephony.sti.rules;

public class TimeRange
{

    private Time24Hour _startTime, _endTime;

    public TimeRange(String start, String end) {
        setStartTime(new Time24Hour(start));
        setEndTime(new Time24Hour(end));
    }

    public TimeRange(Time24Hour start, Time24Hour end) {
        setStartTime(start);
        setEndTime(end);
    }

    public void setStartTime(Time24Hour start)  {
        _startTime = start;
    }

    public void setEndTime(Time24Hour end)  {
        _endTime = end;
    }

    public Time24Hour getStartTime()  {
        return _startTime;
    }

    public Time24Hour getEndTime() {
        return _endTime;
    }

    public String toString() {
        return getStartTime().toString() + getEndTime().toString();
    }
}
