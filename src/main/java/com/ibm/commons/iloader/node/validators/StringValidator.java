/*
 * Accepts non-empty text matching a regular expression compiled once in the constructor; the
 * shared instance has no pattern and accepts any text.
 */
package com.ibm.commons.iloader.node.validators;

import com.ibm.commons.util.StringUtil;

import java.util.regex.Pattern;

/**
 * Accepts any text, or only text matching a regular expression when given.
 */
public class StringValidator extends AbstractValidator {

	public static final StringValidator instance = new StringValidator(null);

	private final Pattern pattern;

	public StringValidator(String regex) {
		this.pattern = regex != null ? Pattern.compile(regex) : null;
	}

	@Override
	protected String check(String value) {
		// matches() requires the whole value to match: with regex "[0-9]+", "12a" fails even
		// though it contains digits.
		if (pattern != null && !pattern.matcher(value).matches()) {
			return StringUtil.format("{0} does not match {1}", value, pattern.pattern());
		}
		return null;
	}
}
