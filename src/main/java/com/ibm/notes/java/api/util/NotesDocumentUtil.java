package com.ibm.notes.java.api.util;

import java.util.Calendar;

/**
 * Date and time values of mail documents as calendars: a date alone leaves the time fields unset,
 * a time alone the date fields.
 */
public class NotesDocumentUtil {

	public static boolean hasDate(Calendar cal) {
		// Reading any field with get() computes all fields and marks them set, so test a calendar
		// before reading from it.
		return cal.isSet(Calendar.YEAR) || cal.isSet(Calendar.DAY_OF_MONTH);
	}

	public static boolean hasTime(Calendar cal) {
		return cal.isSet(Calendar.HOUR_OF_DAY) || cal.isSet(Calendar.HOUR) || cal.isSet(Calendar.MINUTE);
	}

	public static Calendar getCalendarDate(int year, int month, int day) {
		Calendar cal = Calendar.getInstance();
		// Clearing unsets every field, so the time fields of a date-only calendar stay unset.
		cal.clear();
		// month is zero-based, as in Calendar: 0 is January.
		cal.set(year, month, day);
		return cal;
	}

	public static Calendar getCalendarTime(int hour, int minute, int second, int millisecond) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		// HOUR_OF_DAY takes 0 to 23.
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		cal.set(Calendar.SECOND, second);
		cal.set(Calendar.MILLISECOND, millisecond);
		return cal;
	}
}
