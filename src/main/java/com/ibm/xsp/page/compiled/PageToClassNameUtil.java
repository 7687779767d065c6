/*
 * Turns a page path into a dotted Java class name. Folders become lowercase package segments, the
 * extension moves to the front, and each character not allowed at its position is escaped as an
 * underscore followed by four hex digits.
 */
package com.ibm.xsp.page.compiled;

import com.ibm.commons.util.StringUtil;

public class PageToClassNameUtil {

	/**
	 * For example "/pages/My-Page.xsp" becomes "xsp.pages.My_002dPage", while null or empty input
	 * gives "_".
	 */
	public static String getClassNameForPage(String pageName) {
		if (StringUtil.isEmpty(pageName)) {
			return "_";
		}

		// Strip off leading slash
		if (pageName.length() > 0 && pageName.charAt(0) == '/')
			pageName = pageName.substring(1);

		// Change file.ext to ext.file so that the start of the file name
		// is used to generate the friendly identifier name.
		int dot = pageName.lastIndexOf('.');
		if (dot != -1 && dot < pageName.length() - 1) {
			String cls = pageName.substring(dot + 1);
			String file = pageName.substring(0, dot);
			pageName = cls + "." + file;
		}

		StringBuilder sb = new StringBuilder();
		int lastDot = -1;
		for (int i = 0; i < pageName.length(); i++) {
			char c = pageName.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
				sb.append(c);
			} else if (c >= '0' && c <= '9' && lastDot != i - 1) {
				sb.append(c);
			} else if ((c == '/' || c == '.') && lastDot != i - 1) {
				sb.append('.');
				lastDot = i;
			} else {
				sb.append('_');
				// Padding to four hex digits keeps every escape the same width, so '-' gives
				// _002d.
				String hex = Integer.toHexString(c);
				switch (hex.length()) {
				case 1: {
					sb.append('0').append('0').append('0');
					break;
				}
				case 2: {
					sb.append('0').append('0');
					break;
				}
				case 3: {
					sb.append('0');
					break;
				}
				}
				sb.append(hex);
			}
		}

		// Classes with dots at the end are not valid
		lastDot = lastIndexOf(sb, '.');
		// A name such as "file." keeps its dot, because the swap needs text after the dot, and it
		// ends up as "File_002e".
		if (-1 != lastDot && lastDot == sb.length() - 1) {
			sb.replace(lastDot, lastDot + 1, "_002e");
			// Recalculate last dot.
			lastDot = lastIndexOf(sb, '.');
		}

		if (sb.length() > 0) {
			// Capitalizes the first letter of the last segment, which becomes the simple class
			// name.
			char c = sb.charAt(lastDot + 1);
			if (c >= 'a' && c <= 'z') {
				sb.setCharAt(lastDot + 1, Character.toUpperCase(c));
			}
		}
		if (lastDot != -1) {
			for (int i = 0; i < lastDot; i++) {
				char c = sb.charAt(i);
				if (c >= 'A' && c <= 'Z') {
					sb.setCharAt(i, Character.toLowerCase(c));
				}
			}
		}

		return sb.toString();
	}
	
	public static int lastIndexOf(StringBuilder sb, char c) {
		for (int i = sb.length() - 1; i >= 0; i--) {
			if (sb.charAt(i) == c) {
				return i;
			}
		}
		return -1;
	}
}
