/*
 * Holds an immutable number and unit pair and prints it as CSS text.
 */
package com.ibm.commons.css;

import com.ibm.commons.css.api.CSSLengthUnits;

/**
 * A CSS length: a number and its unit.
 */
public class CSSLength {

	private final float value;
	private final CSSLengthUnits units;

	public CSSLength(float value, CSSLengthUnits units) {
		this.value = value;
		this.units = units;
	}

	public float getValue() {
		return value;
	}

	public CSSLengthUnits getUnits() {
		return units;
	}

	@Override
	public String toString() {
		// Whole values drop the decimals: 12.0 prints as 12, 1.5 as 1.5, then the unit's literal.
		return (value == Math.rint(value) ? Integer.toString((int) value) : Float.toString(value)) + units.getLiteral();
	}
}
