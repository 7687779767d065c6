/*
 * Checks boolean text: a full value must be true or false ignoring case and surrounding spaces,
 * while typing accepts any prefix of either word.
 */
package com.ibm.commons.iloader.node.validators;

import com.ibm.commons.util.StringUtil;

/**
 * Accepts true or false.
 */
public class BooleanValidator extends AbstractValidator {

	public static final BooleanValidator instance = new BooleanValidator();

	@Override
	protected String check(String value) {
		String v = value.trim();
		return "true".equalsIgnoreCase(v) || "false".equalsIgnoreCase(v) ? null : StringUtil.format("{0} is not true or false", value);
	}

	@Override
	public boolean isBeingValid(String value) {
		// Not trimmed but case-folded: "Tr" and "" pass, " t" does not.
		String v = value.toLowerCase();
		return "true".startsWith(v) || "false".startsWith(v);
	}
}
