package com.ibm.designer.domino.napi.util;

/** Helpers of the native API. */
public class NotesUtils {
	/** Whether flags (a design note's $Flags) holds any of the flag characters of test. */
	public static boolean CmemflagTestMultiple(String flags, String test) {
		// Null flags or null test gives false, and so does an empty test. For example, flags "3Pw"
		// with test "wx" gives true.
		if (flags == null || test == null) {
			return false;
		}
		for (int i = 0; i < test.length(); i++) {
			if (flags.indexOf(test.charAt(i)) >= 0) {
				return true;
			}
		}
		return false;
	}
}
