/*
 * Accepts exactly one character with no trimming, so "ab" and " a" both produce the error message.
 */
package com.ibm.commons.iloader.node.validators;

import com.ibm.commons.util.StringUtil;

/**
 * Accepts a single character.
 */
public class CharValidator extends AbstractValidator {

	public static final CharValidator instance = new CharValidator();

	@Override
	protected String check(String value) {
		return value.length() == 1 ? null : StringUtil.format("{0} is not a single character", value);
	}
}
