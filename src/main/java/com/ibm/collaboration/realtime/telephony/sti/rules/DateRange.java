/*
 * Pairs a start and an end Date for a by-dates condition. The String constructor parses each
 * eight-digit bound, and toString joins the two into the sixteen digits that follow the style
 * digit in a date spec.
 */
package com.ibm.collaboration.realtime.telephony.sti.rules;

public class DateRange
{

    private Date _startDate, _endDate;

    public DateRange(String start, String end) {
        setStartDate(new Date(start));
        setEndDate(new Date(end));
    }

    public DateRange(Date start, Date end) {
        setStartDate(start);
        setEndDate(end);
    }

    public void setStartDate(Date start)  {
        _startDate = start;
    }

    public Date getStartDate()  {
        return _startDate;
    }

    public Date getEndDate() {
        return _endDate;
    }

    public void setEndDate(Date end)  {
        _endDate = end;
    }

    public String toString() {
        return getStartDate().toString() + getEndDate().toString();
    }

}
