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

	/** A length written in CSS ("10", "10px", "50%", "2em", "12pt"); a bare number takes the given unit. */
	public Length(String text, int defaultUnit) {
		String t = text.trim().toLowerCase();
		int unit = defaultUnit;
		String[][] suffixes = { { "px", "0" }, { "%", "1" }, { "em", "2" }, { "pt", "7" } };
		for (String[] s : suffixes) {
			if (t.endsWith(s[0])) {
				unit = Integer.parseInt(s[1]);
				t = t.substring(0, t.length() - s[0].length()).trim();
				break;
			}
		}
		float v;
		try {
			v = Float.parseFloat(t);
		} catch (NumberFormatException e) {
			v = 0;
		}
		this.value = v;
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
