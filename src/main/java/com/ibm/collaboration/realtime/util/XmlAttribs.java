package com.ibm.collaboration.realtime.util;

import java.util.Hashtable;

/**
 * The attributes of an XML element: name to value, kept as text (a number put in is written as its text).
 */
@SuppressWarnings("rawtypes")
public class XmlAttribs extends Hashtable {

	private static final long serialVersionUID = 1L;

	@SuppressWarnings("unchecked")
	@Override
	public synchronized Object put(Object name, Object value) {
		// Values are kept as their toString() text; a null value still reaches Hashtable, which
		// allows no null.
		return super.put(name, value == null ? null : value.toString());
	}
}
