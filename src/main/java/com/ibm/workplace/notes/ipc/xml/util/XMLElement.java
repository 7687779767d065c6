package com.ibm.workplace.notes.ipc.xml.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import com.ibm.workplace.notes.ipc.xml.exporter.XMLExporter;

/**
 * An element of an IPC XML message: a name, attributes in the order they were added, and child
 * elements.
 */
public class XMLElement {

	private final String name;
	/**
	 * Keeps the order in which attributes were added. Adding a name again replaces its value in
	 * its first position.
	 */
	private final LinkedHashMap attrs = new LinkedHashMap();
	private final List children = new ArrayList();

	public XMLElement(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void addAttr(String attrName, String value) {
		attrs.put(attrName, value);
	}

	/** The attributes, name to value. */
	public HashMap getAttrMap() {
		// Gives the element's own map, so changes made through it show up in the element.
		return attrs;
	}

	public XMLElement addChild(String childName) {
		return addChild(new XMLElement(childName));
	}

	public XMLElement addChild(XMLElement child) {
		// The same child added twice is written twice.
		children.add(child);
		return child;
	}

	/** The first child of this name, or null. */
	public XMLElement getChild(String childName) {
		for (Iterator it = children.iterator(); it.hasNext();) {
			XMLElement e = (XMLElement) it.next();
			if (e.name.equals(childName))
				return e;
		}
		return null;
	}

	public Iterator getChildren() {
		return children.iterator();
	}

	protected void write(StringBuilder b) {
		b.append('<').append(name);
		for (Iterator it = attrs.keySet().iterator(); it.hasNext();) {
			Object k = it.next();
			Object v = attrs.get(k);
			// A null value is written as an empty one. Names are written without escaping.
			b.append(' ').append(k).append("=\"").append(XMLExporter.encodeXML(v == null ? "" : v.toString())).append('"');
		}
		// An element with no children closes itself, as in <a x="1"/>. No text content is ever
		// written.
		if (children.isEmpty()) {
			b.append("/>");
			return;
		}
		b.append('>');
		for (Iterator it = children.iterator(); it.hasNext();)
			((XMLElement) it.next()).write(b);
		b.append("</").append(name).append('>');
	}

	/** The element as XML. */
	public String toString() {
		StringBuilder b = new StringBuilder();
		write(b);
		return b.toString();
	}
}
