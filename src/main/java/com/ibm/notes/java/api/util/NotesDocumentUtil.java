package com.ibm.notes.java.api.util;

import java.util.Calendar;
public class NotesDocumentUtil {

	public static boolean hasDate(Calendar p0) {
		return false;
	}

	public static boolean hasTime(Calendar p0) {
		return false;
	}

	public static Calendar getCalendarDate(int p0, int p1, int p2) {
		return null;
	}

	public static Calendar getCalendarTime(int p0, int p1, int p2, int p3) {
		return null;
	}
}
