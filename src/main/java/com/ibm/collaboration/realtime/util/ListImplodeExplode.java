package com.ibm.collaboration.realtime.util;

import java.util.StringTokenizer;

/**
 *
 * Provides utility functions to concatenate elements from a string array and
 * create a string (implode) and to create a string array from a string
 * (explode).
 *
 */
public class ListImplodeExplode {

	/**
	 * Concatenate the elements of an array of strings to create a string.
	 *
	 * @param elements the elements
	 * @param separator the separator
	 * @return the string
	 */
	public static String implode(String elements[], char separator) {

		// Both null and an empty array give null, not an empty string.
		if((null == elements) || ((elements != null) && (elements.length == 0))) {
			return null;
		}
		else if(elements.length == 1) {
			return (elements[0]);
		}
		else {

			int lastIndex = elements.length - 1;
			StringBuffer buf = new StringBuffer();
			for(int i = 0; i < elements.length; i++) {
				// Null elements become empty text, so {"a", null, "b"} with ',' gives "a,,b".
				buf.append((elements[i] == null) ? "" : elements[i]); //$NON-NLS-1$
				if(i < lastIndex) {
					buf.append(separator);
				}
			}

			return (buf.toString());
		}
	}

	/**
	 * Split a string into separate elements. The separator is a
	 * character.
	 *
	 * @param str the str
	 * @param separator the separator
	 * @return the string[]
	 */
	public static String[] explode(String str, char separator) {

		if((str == null) || ((str != null) && (str.length() == 0)))
			return null;

		String separatorString = "" + separator; //$NON-NLS-1$
		// StringTokenizer drops empty tokens, so "a,,b" explodes to {"a", "b"} and does not
		// round-trip with implode; a string of only separators gives an empty array.
		StringTokenizer st = new StringTokenizer(str, separatorString);
		String strings[] = new String[st.countTokens()];
		int i = 0;
		while(st.hasMoreTokens()) {
			strings[i++] = st.nextToken();
		}
		return strings;
	}
}
