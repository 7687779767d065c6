/* Stand-in for the client platform's embedded browser engine (XULRunner/XPCOM; a renderer, not rebuilt): called members only. */
package com.ibm.rcp.dombrowser.preference;

/** One engine preference and its value. */
public class Preference {
	private final String name;
	private final String value;

	public Preference(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public boolean getPrefBooleanValue() {
		return Boolean.parseBoolean(value);
	}
}
