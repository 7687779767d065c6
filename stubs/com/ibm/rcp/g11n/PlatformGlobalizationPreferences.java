/* Stand-in for the client platform's com.ibm.rcp.g11n.PlatformGlobalizationPreferences (outside code that cannot be had): called members only. */
package com.ibm.rcp.g11n;

import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.ULocale;
public class PlatformGlobalizationPreferences {

	public static Object getInstance() {
		return null;
	}

	public void setLocale(ULocale p0) {
	}

	public ULocale getLocale(int p0) {
		return null;
	}

	public void setDateFormat(int p0, int p1, SimpleDateFormat p2) {
	}

	public void setIs24HourClock(boolean p0) {
	}

	public void setAmPmStrings(String[] p0) {
	}

	public void setPopUpCalendarFirstDayOfWeek(int p0) {
	}

	public void setCalendarViewFirstDayOfWeek(int p0) {
	}

	public void setCalendarViewFirstWorkDayOfWeek(int p0) {
	}

	public void setDatePickerStartDay(int p0) {
	}

	public void setDatePickerDirection(int p0) {
	}

	public void setAdditionalTimeZoneMainCal(int p0) {
	}

	public void setAdditionalTimeZoneSideCal(int p0) {
	}


	public void setWeekNumberPref(int p0) {
	}

	public void setFirstDayInYear(int p0) {
	}

	public void setMinNoOfDaysInFirstWeek(int p0) {
	}

	public void freeze() {
	}
}
