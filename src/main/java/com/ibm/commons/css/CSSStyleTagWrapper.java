package com.ibm.commons.css;

/**
 * A style attribute value being edited property by property.
 */
public class CSSStyleTagWrapper {

	private String style;

	public CSSStyleTagWrapper() {
		this(""); //$NON-NLS-1$
	}

	public CSSStyleTagWrapper(String style) {
		// A null style becomes empty, so the CSS helpers always get text.
		this.style = style == null ? "" : style; //$NON-NLS-1$
	}

	/** The value of a property, or null. */
	public String getAttribute(String name) {
		// Names are stored lowercase, so the lookup lowercases too; name must not be null.
		String v = CSSUtils.getCSSProperties(style).get(name.toLowerCase());
		return v == null || v.length() == 0 ? null : v;
	}

	/** Sets a property; a null or empty value removes it. */
	public void setAttribute(String name, String value) {
		style = CSSUtils.setValue(style, name, value);
	}

	/** The style text. */
	public String getStyleValue() {
		// Parsed again each time, so names and values are trimmed and each declaration ends in
		// ';'.
		return CSSUtils.getCleanCSSString(style);
	}
}
