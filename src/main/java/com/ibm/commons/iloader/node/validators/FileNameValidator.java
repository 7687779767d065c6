package com.ibm.commons.iloader.node.validators;

import com.ibm.commons.util.StringUtil;

/**
 * Accepts file names: no path separators nor characters file systems refuse.
 */
public class FileNameValidator extends AbstractValidator {

	private static final String INVALID = "\\/:*?\"<>|";

	@Override
	protected String check(String value) {
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// Control characters below space are refused as well. Only the first offending
			// character is reported.
			if (c < ' ' || INVALID.indexOf(c) >= 0) {
				return StringUtil.format("{0} cannot be in a file name", String.valueOf(c));
			}
		}
		return null;
	}
}
