/*
 * Validates whole-number text for AbstractValidator: check returns an error message or null.
 * isBeingValid also accepts partial input that typing can still complete. Bounds are optional and
 * inclusive, and the shared instance has none.
 */
package com.ibm.commons.iloader.node.validators;

import com.ibm.commons.util.StringUtil;

/**
 * Accepts whole numbers, within [min, max] when given.
 */
public class IntegerValidator extends AbstractValidator {

	public static final IntegerValidator instance = new IntegerValidator(null, null);

	private final Long min;
	private final Long max;

	public IntegerValidator(Long min, Long max) {
		this.min = min;
		this.max = max;
	}

	@Override
	protected String check(String value) {
		long l;
		try {
			// Long.parseLong rejects "1.5" and values outside the long range, so both get the
			// not-a-whole-number message.
			l = Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return StringUtil.format("{0} is not a whole number", value);
		}
		// Inclusive: with min 1 and max 10, "1" and "10" pass and "11" fails.
		if ((min != null && l < min.longValue()) || (max != null && l > max.longValue())) {
			return StringUtil.format("{0} is not between {1} and {2}", value, min, max);
		}
		return null;
	}

	@Override
	public boolean isBeingValid(String value) {
		// a lone sign can still become a number
		if ("-".equals(value) || "+".equals(value) || super.isBeingValid(value)) {
			return true;
		}
		// a non-negative number below the minimum can still grow into range
		if (min == null) {
			return false;
		}
		try {
			long l = Long.parseLong(value.trim());
			// Example: with min 100, "12" is accepted while typing because it can grow to 120, but
			// "-12" is refused.
			return l >= 0 && l < min.longValue();
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
