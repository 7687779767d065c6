package com.ibm.workplace.notes.ipc.xml.util;

/**
 * A whole IPC XML message: its root element (for a request, "request").
 */
public class XMLText extends XMLElement {

	/**
	 * Differs from XMLElement only in type; it marks the root of a message.
	 */
	public XMLText(String rootName) {
		super(rootName);
	}
}
