package com.ibm.designer.domino.xsp.data;

import com.ibm.commons.xml.NamespaceContext;
import com.ibm.xsp.model.xml.XmlNamespaceUri;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

/**
 * Maps between namespace URIs and prefixes in both directions.
 */
public class NamespaceContextImpl implements NamespaceContext {

	/**
	 * The maps are never created in this class, so add and the lookups throw until they are set.
	 */
	private Map _xmlnsByPrefix;
	private Map _xmlnsByUri;

	public void add(String namespaceURI, String prefix) {
		
		// A prefix or URI that is added again overwrites the earlier mapping in its map.
		_xmlnsByPrefix.put(prefix, namespaceURI);
		_xmlnsByUri.put(namespaceURI, prefix);
	}
	
	public String getNamespaceURI(String prefix) {
		XmlNamespaceUri xnu = (XmlNamespaceUri) _xmlnsByPrefix.get(prefix);
		return (xnu == null) ? null : xnu.getUri();
	}
	
	public String getPrefix(String namespaceURI) {
		XmlNamespaceUri xnu = (XmlNamespaceUri) _xmlnsByPrefix.get(namespaceURI);
		return (xnu == null) ? null : xnu.getPrefix();
	}
	
	public Iterator getPrefixes(String namespaceURI) {
		Map map = (Map) _xmlnsByUri.get(namespaceURI);
		return (map == null) ? Collections.EMPTY_LIST.iterator() : map.keySet().iterator();
	}
	
	public Iterator getPrefixes() {
		return _xmlnsByPrefix.keySet().iterator();
	}
}
