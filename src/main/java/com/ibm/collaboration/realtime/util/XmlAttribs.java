package com.ibm.collaboration.realtime.util;

import java.util.Hashtable;

/**
 * The attributes of an XML element: name to value.
 */
@SuppressWarnings("rawtypes")
public class XmlAttribs extends Hashtable {

	private static final long serialVersionUID = 1L;
}
