package com.ibm.commons.css;

import com.ibm.commons.css.api.CSSLengthUnits;
import com.ibm.commons.swt.util.IFigureContext;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Inline style text ("name:value;name:value;") read as an ordered map of properties and written
 * back. An empty value in a change means "remove this property".
 */
public class CSSUtils {

	/** Properties that only apply to block elements. */
	private static final String[] BLOCK_ONLY = { "text-align", "text-indent", "line-height", "vertical-align" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	/** The properties of a style, in their order (an empty value is kept as ""). */
	public static Map<String, String> getCSSProperties(String style) {
		Map<String, String> props = new LinkedHashMap<String, String>();
		if (style == null) {
			return props;
		}
		for (String decl : style.split(";")) { //$NON-NLS-1$
			int colon = decl.indexOf(':');
			// A declaration with no name (":red") or no colon is skipped; a repeated name keeps
			// its first position but the later value.
			if (colon > 0) {
				String name = decl.substring(0, colon).trim().toLowerCase();
				if (name.length() > 0) {
					// Only the first colon splits, so "background:url(a:b)" keeps "url(a:b)" as
					// its value.
					props.put(name, decl.substring(colon + 1).trim());
				}
			}
		}
		return props;
	}

	/** The style text of properties; those with an empty value are left out. */
	public static String toString(Map<String, String> props) {
		StringBuilder b = new StringBuilder();
		for (Map.Entry<String, String> e : props.entrySet()) {
			// Dropping empty values is how a change with an empty value removes a property.
			if (e.getValue() != null && e.getValue().length() > 0) {
				b.append(e.getKey()).append(':').append(e.getValue()).append(';');
			}
		}
		return b.toString();
	}

	/** The style normalised: trimmed names and values, each declaration ending in ';'. */
	public static String getCleanCSSString(String style) {
		return toString(getCSSProperties(style));
	}

	/** The style with a property set (an empty or null value removes it). */
	public static String setValue(String style, String name, String value) {
		Map<String, String> props = getCSSProperties(style);
		// An empty value stays in the map but is left out of the text, which removes the property;
		// a present property keeps its place.
		props.put(name.trim().toLowerCase(), value == null ? "" : value.trim()); //$NON-NLS-1$
		return toString(props);
	}

	/** The style with the properties of more added; those of more win. */
	public static String appendProperties(String style, String more) {
		Map<String, String> props = getCSSProperties(style);
		// A property with an empty value in more removes that property from the result.
		props.putAll(getCSSProperties(more));
		return toString(props);
	}

	/**
	 * The change that turns one style into another: the properties of the new style whose value
	 * differs, and the properties of the old style that the new one lacks, with an empty value.
	 */
	public static String compareProperties(String oldStyle, String newStyle) {
		Map<String, String> o = getCSSProperties(oldStyle);
		Map<String, String> n = getCSSProperties(newStyle);
		StringBuilder b = new StringBuilder();
		for (Map.Entry<String, String> e : n.entrySet()) {
			// Properties equal in both are left out: old "a:1;b:2;" and new "a:3;" give "a:3;b:;".
			if (!e.getValue().equals(o.get(e.getKey()))) {
				b.append(e.getKey()).append(':').append(e.getValue()).append(';');
			}
		}
		for (String name : o.keySet()) {
			if (!n.containsKey(name)) {
				// An empty value marks the property for removal, as in setValue.
				b.append(name).append(":;"); //$NON-NLS-1$
			}
		}
		return b.toString();
	}

	/** The properties two styles have with the same value. */
	public static String getCommonProperties(String style1, String style2) {
		Map<String, String> a = getCSSProperties(style1);
		Map<String, String> b = getCSSProperties(style2);
		// Values are compared with case, so "Red" and "red" are not common.
		a.entrySet().removeIf(e -> !e.getValue().equals(b.get(e.getKey())));
		return toString(a);
	}

	/** 1 when the property applies to block elements only, else 0. */
	public static int getPropertyAppliesTo(String name) {
		for (String p : BLOCK_ONLY) {
			if (p.equalsIgnoreCase(name)) {
				return 1;
			}
		}
		return 0;
	}

	/**
	 * A size in pixels written as a CSS length: in the units the element uses now when the control
	 * supports them, else in its default units, else in its first supported units, else in pixels.
	 */
	public static String getCSSSizeValue(int pixels, IFigureContext context, boolean vertical, CSSLengthUnits currentUnits,
			List supportedUnits, CSSLengthUnits defaultUnits) {
		CSSLengthUnits units = null;
		// The current units are kept only when not auto and supported; a null list supports any.
		if (currentUnits != null && currentUnits != CSSLengthUnits.AUTO_LITERAL && (supportedUnits == null || supportedUnits.contains(currentUnits))) {
			units = currentUnits;
		} else if (defaultUnits != null && defaultUnits != CSSLengthUnits.AUTO_LITERAL) {
			units = defaultUnits;
		} else if (supportedUnits != null && !supportedUnits.isEmpty()) {
			units = (CSSLengthUnits) supportedUnits.get(0);
		}
		// Only pixels need no context, so without one the size is written in pixels.
		if (units == null || units == CSSLengthUnits.AUTO_LITERAL || context == null) {
			units = CSSLengthUnits.PX_LITERAL;
		}
		return ConversionUtils.convertPixelsToLength(pixels, units, context, vertical).toString();
	}
}
