/*
 * A two-way map between namespace prefixes and URIs, kept in step by add.
 */
package com.ibm.designer.domino.xsp.data;

import com.ibm.commons.xml.NamespaceContext;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class NamespaceContextImpl implements NamespaceContext {

	/**
	 * The maps are created with each instance.
	 */
	private Map _xmlnsByPrefix = new HashMap();
	/**
	 * Reverse map from URI to prefix.
	 */
	private Map _xmlnsByUri = new HashMap();

	public void add(String namespaceURI, String prefix) {
		
		// A second add for the same prefix or URI overwrites it in one map, and the entry it
		// displaced stays in the other map.
		_xmlnsByPrefix.put(prefix, namespaceURI);
		_xmlnsByUri.put(namespaceURI, prefix);
	}
	
	public String getNamespaceURI(String prefix) {
		return (String) _xmlnsByPrefix.get(prefix);
	}
	
	public String getPrefix(String namespaceURI) {
		return (String) _xmlnsByUri.get(namespaceURI);
	}
	
	public Iterator getPrefixes(String namespaceURI) {
		String prefix = (String) _xmlnsByUri.get(namespaceURI);
		// Returns at most one prefix: the last one added for that URI.
		return (prefix == null) ? Collections.EMPTY_LIST.iterator() : Collections.singletonList(prefix).iterator();
	}
	
	public Iterator getPrefixes() {
		return _xmlnsByPrefix.keySet().iterator();
	}
}
