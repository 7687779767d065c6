package com.ibm.collaboration.realtime.orgtree.util;

import java.util.HashMap;

/**
 * The attributes of one XML element, name to text value; a null value leaves the attribute out.
 */
public class XmlAttribs extends HashMap<String, String> {
	private static final long serialVersionUID = 1L;

	@Override
	public String put(String name, String value) {
		// Putting null removes the name and returns its old value, so no null sits in the map.
		return null == value ? remove(name) : super.put(name, value);
	}

	public String put(String name, Object value) {
		// Other values are stored as their toString().
		return put(name, null == value ? null : value.toString());
	}
}
