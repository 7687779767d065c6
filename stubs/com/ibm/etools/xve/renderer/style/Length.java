/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.renderer.style;

/** A CSS length: a value and its unit (0 = pixels, 1 = percent, 2 = em, 7 = points). */
public class Length {

	public static final int PIXEL = 0, PERCENT = 1, EM = 2, POINT = 7;

	private final float value;
	private final int unit;

	public Length(float value, int unit) {
		this.value = value;
		this.unit = unit;
	}

	public float getValue() {
		return value;
	}

	public int getUnit() {
		return unit;
	}

	/** The length in pixels (percent lengths have no base here: 0; 1em = 16px; 1pt = 4/3 px). */
	public int getPixelLength() {
		switch (unit) {
		case PIXEL:
			return Math.round(value);
		case EM:
			return Math.round(value * 16);
		case POINT:
			return Math.round(value * 4 / 3);
		default:
			return 0;
		}
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Length && ((Length) o).value == value && ((Length) o).unit == unit;
	}

	@Override
	public int hashCode() {
		return Float.hashCode(value) * 31 + unit;
	}
}
