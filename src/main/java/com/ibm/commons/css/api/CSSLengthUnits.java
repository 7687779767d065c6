/*
 * Defines the five CSS length units as fixed constants, each with a numeric value and its literal
 * text, and maps a length text to its unit.
 */
package com.ibm.commons.css.api;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Units of a CSS length.
 */
public final class CSSLengthUnits {

	public static final CSSLengthUnits PX_LITERAL = new CSSLengthUnits(0, "px"); //$NON-NLS-1$
	public static final CSSLengthUnits EM_LITERAL = new CSSLengthUnits(1, "em"); //$NON-NLS-1$
	public static final CSSLengthUnits PERCENT_LITERAL = new CSSLengthUnits(2, "%"); //$NON-NLS-1$
	public static final CSSLengthUnits AUTO_LITERAL = new CSSLengthUnits(3, "auto"); //$NON-NLS-1$
	public static final CSSLengthUnits PT_LITERAL = new CSSLengthUnits(4, "pt"); //$NON-NLS-1$

	/**
	 * The order here is the order of() tests suffixes in, so the first literal that matches wins.
	 */
	public static final List<CSSLengthUnits> VALUES = Collections.unmodifiableList(Arrays.asList(PX_LITERAL, EM_LITERAL, PERCENT_LITERAL, AUTO_LITERAL, PT_LITERAL));

	private final int value;
	private final String literal;

	private CSSLengthUnits(int value, String literal) {
		this.value = value;
		this.literal = literal;
	}

	public int getValue() {
		return value;
	}

	public String getLiteral() {
		return literal;
	}

	/** The unit of a length text ("12px", "50%", "auto"); a bare number is in pixels. */
	public static CSSLengthUnits of(String length) {
		// Trimming and lowercasing let " 12PX " match "px"; the length must not be null, since
		// trim would throw.
		String l = length.trim().toLowerCase();
		if (l.equals("auto")) { //$NON-NLS-1$
			return AUTO_LITERAL;
		}
		for (CSSLengthUnits u : VALUES) {
			// AUTO_LITERAL is skipped because a length ending in "auto" but not equal to it is no
			// unit; "50%" ends with "%" and gives PERCENT_LITERAL.
			if (u != AUTO_LITERAL && l.endsWith(u.literal)) {
				return u;
			}
		}
		// Any text with no known suffix falls to pixels, as "12" or "12cm" do.
		return PX_LITERAL;
	}

	@Override
	public String toString() {
		return literal;
	}
}
