/*
 * Holds nothing: getInstance and getValue return null, and both addMapping overloads do nothing.
 */
package com.ibm.notes.runtimemap;

public class RuntimeMap {

	public static RuntimeMap getInstance() {
		return null;
	}

	public void addMapping(String p0, String p1) {
	}

	public void addMapping(String p0, boolean p1) {
	}

	public Object getValue(String p0) {
		return null;
	}
}
