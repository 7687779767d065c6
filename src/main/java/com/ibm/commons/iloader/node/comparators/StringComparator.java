/*
 * Compares any two objects by their toString text, with or without case.
 */
package com.ibm.commons.iloader.node.comparators;

import java.util.Comparator;

/**
 * Orders strings, case sensitive or not; null comes first.
 */
public class StringComparator implements Comparator<Object> {

	/**
	 * A shared instance that ignores case.
	 */
	public static final StringComparator comparatorIgnoreCase = new StringComparator(true);

	private final boolean ignoreCase;

	public StringComparator(boolean ignoreCase) {
		this.ignoreCase = ignoreCase;
	}

	public int compare(Object o1, Object o2) {
		String s1 = o1 != null ? o1.toString() : null;
		String s2 = o2 != null ? o2.toString() : null;
		if (s1 == null || s2 == null) {
			// Null sorts before any text: null against "a" gives -1, "a" against null gives 1, and
			// two nulls give 0.
			return s1 == null ? (s2 == null ? 0 : -1) : 1;
		}
		return ignoreCase ? s1.compareToIgnoreCase(s2) : s1.compareTo(s2);
	}
}
