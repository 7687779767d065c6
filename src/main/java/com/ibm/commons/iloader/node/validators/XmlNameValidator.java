/*
 * Checks a name character by character: the first must be a letter, '_' or ':', and the rest may
 * also be digits, '.' or '-'.
 */
package com.ibm.commons.iloader.node.validators;

import com.ibm.commons.util.StringUtil;

/**
 * Accepts XML names (a letter, '_' or ':' then letters, digits, '.', '-', '_', ':').
 */
public class XmlNameValidator extends AbstractValidator {

	@Override
	protected String check(String value) {
		// AbstractValidator calls check only for non-empty values, so charAt(0) always has a
		// character; Character.isLetter also accepts non-ASCII letters such as 'é'.
		if (!isNameStart(value.charAt(0))) {
			return StringUtil.format("{0} does not start with a letter or _", value);
		}
		for (int i = 1; i < value.length(); i++) {
			if (!isNameChar(value.charAt(i))) {
				// Only the first bad character is reported: "a b" gives a message naming the
				// space.
				return StringUtil.format("{0} cannot be in a name", String.valueOf(value.charAt(i)));
			}
		}
		return null;
	}

	private static boolean isNameStart(char c) {
		return Character.isLetter(c) || c == '_' || c == ':';
	}

	private static boolean isNameChar(char c) {
		return isNameStart(c) || Character.isDigit(c) || c == '.' || c == '-';
	}
}
