/*
 * Validates decimal text for AbstractValidator: check returns an error message or null.
 * isBeingValid also lets through text that is still being typed toward a valid number. Bounds are
 * optional and inclusive, and the shared instance has none.
 */
package com.ibm.commons.iloader.node.validators;

import com.ibm.commons.util.StringUtil;

/**
 * Accepts decimal numbers, within [min, max] when given.
 */
public class DoubleValidator extends AbstractValidator {

	public static final DoubleValidator instance = new DoubleValidator(null, null);

	private final Double min;
	private final Double max;

	public DoubleValidator(Double min, Double max) {
		this.min = min;
		this.max = max;
	}

	@Override
	protected String check(String value) {
		double d;
		try {
			d = Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			return StringUtil.format("{0} is not a number", value);
		}
		// Bounds are inclusive: with min 1 and max 10, "10" passes and "10.5" fails; a null bound
		// is not checked.
		if ((min != null && d < min.doubleValue()) || (max != null && d > max.doubleValue())) {
			return StringUtil.format("{0} is not between {1} and {2}", value, min, max);
		}
		return null;
	}

	@Override
	public boolean isBeingValid(String value) {
		if ("-".equals(value) || "+".equals(value) || ".".equals(value) || super.isBeingValid(value)) {
			return true;
		}
		// a non-negative number below the minimum can still grow into range
		if (min == null) {
			return false;
		}
		try {
			double d = Double.parseDouble(value.trim());
			// Example: with min 10, "3" is accepted while typing because more digits can reach 10,
			// but "-3" is refused.
			return d >= 0 && d < min.doubleValue();
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
