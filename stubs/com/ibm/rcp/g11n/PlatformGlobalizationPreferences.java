/* Stand-in for the client platform's com.ibm.rcp.g11n.PlatformGlobalizationPreferences (outside code that cannot be had): called members only. */
package com.ibm.rcp.g11n;

import com.ibm.icu.util.GlobalizationPreferences;

/**
 * The platform's regional settings: locale and date formats are ICU's globalization preferences
 * (frozen by {@link #freeze()}); the calendar settings beside them are kept as set.
 */
public class PlatformGlobalizationPreferences extends GlobalizationPreferences {

	private static final PlatformGlobalizationPreferences INSTANCE = new PlatformGlobalizationPreferences();

	boolean is24HourClock;

	String[] amPmStrings;

	int popUpCalendarFirstDayOfWeek, calendarViewFirstDayOfWeek, calendarViewFirstWorkDayOfWeek, datePickerStartDay,
			datePickerDirection, additionalTimeZoneMainCal, additionalTimeZoneSideCal, weekNumberPref, firstDayInYear,
			minNoOfDaysInFirstWeek;

	public static Object getInstance() {
		return INSTANCE;
	}

	public void setIs24HourClock(boolean value) {
		is24HourClock = value;
	}

	public void setAmPmStrings(String[] value) {
		amPmStrings = value;
	}

	public void setPopUpCalendarFirstDayOfWeek(int value) {
		popUpCalendarFirstDayOfWeek = value;
	}

	public void setCalendarViewFirstDayOfWeek(int value) {
		calendarViewFirstDayOfWeek = value;
	}

	public void setCalendarViewFirstWorkDayOfWeek(int value) {
		calendarViewFirstWorkDayOfWeek = value;
	}

	public void setDatePickerStartDay(int value) {
		datePickerStartDay = value;
	}

	public void setDatePickerDirection(int value) {
		datePickerDirection = value;
	}

	public void setAdditionalTimeZoneMainCal(int value) {
		additionalTimeZoneMainCal = value;
	}

	public void setAdditionalTimeZoneSideCal(int value) {
		additionalTimeZoneSideCal = value;
	}

	public void setWeekNumberPref(int value) {
		weekNumberPref = value;
	}

	public void setFirstDayInYear(int value) {
		firstDayInYear = value;
	}

	public void setMinNoOfDaysInFirstWeek(int value) {
		minNoOfDaysInFirstWeek = value;
	}
}
