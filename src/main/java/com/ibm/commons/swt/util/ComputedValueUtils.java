package com.ibm.commons.swt.util;

/**
 * Values of page attributes that are computed: value bindings "#{...}" (on page load "${...}").
 */
public class ComputedValueUtils {

	public static boolean isStringComputed(String value) {
		if (value == null) {
			return false;
		}
		// Surrounding spaces are ignored, so " #{a} " counts as computed.
		String v = value.trim();
		return (v.startsWith("#{") || v.startsWith("${")) && v.endsWith("}"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
