/*
 * Static helpers for digests, hashes and date text; each of the four methods returns null whatever
 * its input.
 */
package com.ibm.notes.util;

import java.util.Date;
public class NotesUtil {

	public static String getMD5Digest(String p0) {
		return null;
	}

	public static String getMD5Hash(String p0, String p1, String p2) {
		return null;
	}

	public static String formatDate(Date p0) {
		return null;
	}

	public static Date parseDate(String p0) {
		return null;
	}
}
