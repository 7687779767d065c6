package com.ibm.commons.css;

import com.ibm.commons.css.api.CSSLengthUnits;
import com.ibm.commons.swt.util.IFigureContext;

/**
 * Converts CSS lengths to pixels and back against an element's context: its font size (em), the
 * size of its container (%) and the screen's resolution (pt).
 */
public class ConversionUtils {

	/** Pixels of one unit; 0 when the unit has no size here (auto, a container of no size). */
	private static double pixelsPerUnit(CSSLengthUnits units, IFigureContext context, boolean vertical) {
		// The cases follow the values of CSSLengthUnits; units must not be null.
		switch (units.getValue()) {
		case 0: // px
			return 1;
		case 1: // em
			return context.getFontSize();
		case 2: // %
			// A container 400 px wide gives 4 px per percent.
			return (vertical ? context.getContainingHeight() : context.getContainingWidth()) / 100.0;
		case 4: // pt
			// A point is 1/72 inch: at 96 pixels per inch one pt is about 1.33 px.
			return (vertical ? context.getPixelsPerInchY() : context.getPixelsPerInchX()) / 72.0;
		default:
			return 0;
		}
	}

	public static double convertLengthToPixels(CSSLength length, IFigureContext context, boolean vertical) {
		// Auto or an unknown unit gives 0 pixels.
		return length.getValue() * pixelsPerUnit(length.getUnits(), context, vertical);
	}

	/** The length in the units; 0 of them when the unit has no size here. */
	public static CSSLength convertPixelsToLength(double pixels, CSSLengthUnits units, IFigureContext context, boolean vertical) {
		double perUnit = pixelsPerUnit(units, context, vertical);
		// Rounded to two decimals: 50 px at 16 px per em gives 3.13 em.
		float value = perUnit > 0 ? (float) (Math.round(pixels / perUnit * 100) / 100.0) : 0f;
		return new CSSLength(value, units);
	}
}
