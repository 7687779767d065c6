/*
 * Matches a moment in time against a compact date spec string. The spec is a leading style digit,
 * then either a weekday mask or a start and end date, optionally followed by a daily time window.
 * setDateSpec stores the spec and parses it at once into a weekday mask, a DateRange and a
 * TimeRange. matches then tests a timestamp against whichever of these are set, in the given or
 * the default time zone. In the stream the type string is followed by the spec as a UTF string.
 */
package com.ibm.collaboration.realtime.telephony.sti.rules;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

public class MatchDateTimeCondition
extends ConditionImpl
{

    public static final String TYPE = "matchDateTime";

    public static final int STYLE_UNKNOWN = 0;
    public static final int STYLE_DAY_OF_WEEK = 1;
    public static final int STYLE_BY_DATES = 2;
    public static final int STYLE_BY_DATES_WITH_EXPIRE = 3;

    /**
     * Masks are seven characters, Monday first; any character other than X includes that day.
     */
    public static final String ALL_DAYS = "MTWHFSU";
    public static final String NO_DAYS = "XXXXXXX";
    // Zero-based days of the week, Sunday first
    private static final Integer DAYS_OF_WEEK[] = {new Integer(0), new Integer(1),
        new Integer(2), new Integer(3), new Integer(4), 
        new Integer(5), new Integer(6)} ;

    private int _style;
    private String _dateSpec;
    private TimeRange _timeRange = null;
    private DateRange _dateRange = null;
    /**
     * Set only for the day-of-week style, by processDateSpec.
     */
    private String _weekdayMask = null;

    public MatchDateTimeCondition()
    {
        super(TYPE);
    }

    public MatchDateTimeCondition(String dateSpec)
    {
        this();
        setDateSpec(dateSpec);
    }

    public void setDateSpec(String dateSpec)
    {
        _dateSpec = dateSpec;
        processDateSpec();
    }

    /**
     * An unset spec reads as "0", the unknown style, so writeTo always has a string to write.
     */
    public String getDateSpec()
    {
        if (_dateSpec == null)
            _dateSpec = "0";
        return _dateSpec;
    }


    //1 == day of week
    //2 == by dates
    //3 == by dates with expire.
    public void setStyle(int style) {
        _style = style;
    }

    public int getStyle() {
        return _style;
    }

    public boolean hasTimeRange()
    {
        return _timeRange != null;
    }

    public TimeRange getTimeRange()
    {
        return _timeRange;
    }

    public boolean hasDateRange()
    {
        return _dateRange != null;
    }

    public DateRange getDateRange()
    {
        return _dateRange;
    }


    // Maps the Monday-first weekday mask to zero-based, Sunday-first day numbers.
    public Vector getWeekdays() {
        Vector weekdays = null;
        if (_weekdayMask != null) {
            weekdays = new Vector(7);
            // For mask MTWHFXX, indexes 0 to 4 map to 1 to 5 (Monday to Friday) and a set index 6,
            // Sunday, would map to 0; with no mask the result is null.
            for (int i = 0; i < 7; i++) {
                if (_weekdayMask.charAt(i)!= 'X') {
                    if (i==6)
                        weekdays.add(DAYS_OF_WEEK[0]);
                    else
                        weekdays.add(DAYS_OF_WEEK[i+1]);
                }
            }
        }

        return weekdays;
    }
 
    public boolean hasWeekDays() {
        // A mask of all X counts as no weekday filter, so matches then accepts every day rather
        // than none.
        return _weekdayMask != null && (!_weekdayMask.equals("XXXXXXX"));
    }



    public void readFrom(InputStream is)
    throws IOException
    {
        super.readFrom(is);
        DataInputStream dis = new DataInputStream(is);
        // The type has already been consumed by super.readFrom, so the next UTF string is the date
        // spec; writeTo writes them in the same order.
        setDateSpec(dis.readUTF());
    }

    public void writeTo(OutputStream os)
    throws IOException
    {
        super.writeTo(os);
        DataOutputStream dos = new DataOutputStream(os);
        dos.writeUTF(getDateSpec());
    }


    /**
     * Checks whether the given time matches this condition in the default time zone.
     * @param timeInMillis
     * @return boolean
     */
    public boolean matches(long timeInMillis)
    {
        // Set up a Calendar with the default TimeZone
        return matches(timeInMillis, TimeZone.getDefault());
    }

    /**
     * Checks whether the given time matches this condition in the given time zone.
     * @param timeInMillis
     * @param tz
     * @return boolean
     */
    public boolean matches(long timeInMillis, TimeZone tz) {

        // Each part that is present narrows the result; with style 0 none is set and every time
        // matches.
        boolean match = true;

        // Set up Calendars in the given time zone
        Calendar calendar = Calendar.getInstance(tz);
        Calendar rangeCalendar = Calendar.getInstance(tz);
        calendar.setTimeInMillis(timeInMillis);

        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives
        // the same zero-based, Sunday-first numbers that getWeekdays returns, and the boxed
        // Integer is compared by value in contains.
        if (hasWeekDays()) {
            //Just a day of the week.
            match &= getWeekdays().contains(calendar.get(Calendar.DAY_OF_WEEK)-1);
        }

        if (match && hasDateRange()) {
            Date startDate = getDateRange().getStartDate();
            Date endDate = getDateRange().getEndDate();
            // Calendar months are zero-based, hence getMonth()-1; the lower bound is midnight at
            // the start of the start date.
            rangeCalendar.set(startDate.getYear(), startDate.getMonth()-1, startDate.getDay(), 0, 0, 0);
            // The six-argument set leaves milliseconds untouched, so they are set explicitly, to 0
            // here and to 999 for the end bound.
            rangeCalendar.set(Calendar.MILLISECOND, 0);
            // after and before are strict, so an accepted time lies strictly between start-day
            // midnight and 23:59:59.999 on the end day.
            match &= calendar.after(rangeCalendar);

            if (match) {
                rangeCalendar.set(endDate.getYear(), endDate.getMonth()-1, endDate.getDay(), 23, 59, 59);
                rangeCalendar.set(Calendar.MILLISECOND, 999);
                match &= calendar.before(rangeCalendar);
            }
        }

        if (match && hasTimeRange()) {
            //Just a time of the day.
            Time24Hour startTime =  getTimeRange().getStartTime();
            Time24Hour endTime = getTimeRange().getEndTime();
            // The window is built on the same calendar day as the tested time, so only the time of
            // day is compared. For 0900 to 1700 a time matches when it is after 09:00:00.000 and
            // before 17:00:59.999, which takes in the whole end minute.
            rangeCalendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), startTime.getHour(), startTime.getMinute(), 0);
            rangeCalendar.set(Calendar.MILLISECOND, 0);
            match &= calendar.after(rangeCalendar);

            if (match) {
                rangeCalendar.set(Calendar.HOUR_OF_DAY, endTime.getHour());
                rangeCalendar.set(Calendar.MINUTE, endTime.getMinute());
                rangeCalendar.set(Calendar.SECOND, 59);
                rangeCalendar.set(Calendar.MILLISECOND, 999);
                match &= calendar.before(rangeCalendar);
            }
        }

        return match;
    }

    private void processDateSpec() {

        // The first character must be a digit; anything else makes Integer.valueOf throw
        // NumberFormatException.
        setStyle(Integer.valueOf(_dateSpec.substring(0, 1)));

        switch(getStyle()) {
        case STYLE_DAY_OF_WEEK:
            // Style 1 layout: characters 1 to 7 are the mask and, when the spec is longer, 8 to 15
            // hold start and end as hhmm. For example "1MTWHFXX09001700" means Monday to Friday
            // from 09:00 to 17:00, while a spec of 9 to 15 characters throws
            // StringIndexOutOfBoundsException.
            _weekdayMask = _dateSpec.substring(1, 8);
            _dateRange = null;
            if (_dateSpec.length()>8)
                _timeRange = new TimeRange(_dateSpec.substring(8, 12), _dateSpec.substring(12, 16));
            else
                _timeRange = null;
            break;
        case STYLE_BY_DATES_WITH_EXPIRE:
        case STYLE_BY_DATES:
            _weekdayMask = null;
            // Styles 2 and 3 parse the same way: characters 1 to 16 are start and end as yyyymmdd
            // and 17 to 24 an optional time window, so the two styles differ only in the stored
            // style value.
            _dateRange = new DateRange(_dateSpec.substring(1, 9), _dateSpec.substring(9, 17));
            if (_dateSpec.length()>17)
                _timeRange = new TimeRange(_dateSpec.substring(17, 21), _dateSpec.substring(21, 25));
            else
                _timeRange = null;
            break;
        case STYLE_UNKNOWN:
        default:
            // Unknown styles clear every part, so matches accepts any time.
            _weekdayMask = null;
            _timeRange = null;
            _dateRange = null;
            break;
        }

    }


}
