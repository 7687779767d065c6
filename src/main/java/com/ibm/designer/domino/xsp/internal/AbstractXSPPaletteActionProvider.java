/*
 * Gives palette action providers a shared id scheme. Subclasses supply a namespace URI and a tag
 * name, and getId and getActionId join them as namespace|name, while the static helpers split such
 * an id back at its last bar. The contributor class name is fixed, and the action class name and
 * properties default to null.
 */
package com.ibm.designer.domino.xsp.internal;

import com.ibm.etools.xve.palette.PaletteActionProvider;

import java.util.Map;

public abstract class AbstractXSPPaletteActionProvider implements PaletteActionProvider {

	public abstract String getNamespaceUri();

	public abstract String getTagName();

	public String getActionClassName() {
		return null;
	}

	public String getContributor() {
		return "com.ibm.designer.domino.xsp.palette.XFacesPaletteActionContributor";
	}

	public String getActionId() {
		return getId();
	}

	public Map getProperties() {
		return null;
	}

	public String getId() {
		return getCompositeId(getNamespaceUri(), getTagName());
	}
	
	/**
	 * For example, namespace "urn:x" and name "button" give "urn:x|button". The namespace must not
	 * be null, because the StringBuffer constructor throws on null. A null name is appended as the
	 * text "null".
	 */
	public static String getCompositeId(String namespace, String name) {
		StringBuffer buffer = new StringBuffer(namespace);
		buffer.append("|");
		buffer.append(name);
		
		return buffer.toString();
	}
	
	public static String getNamespaceFromId(String id) {
		if (id != null) {
			// Splitting at the last bar keeps any bar that is inside the namespace, so "a|b|c"
			// gives namespace "a|b" and tag name "c". An id with no bar gives null.
			int lastIndex = id.lastIndexOf("|");
			if (lastIndex != -1) {
				return id.substring(0,lastIndex);
			}
		}
		return null;
	}
	
	public static String getTagNameFromId(String id) {
		if (id != null) {
			int lastIndex = id.lastIndexOf("|");
			if (lastIndex != -1) {
				// An id that ends in the bar, such as "urn:x|", has no tag name and yields null
				// rather than an empty string.
				if (id.length() > lastIndex+1) {
					return id.substring(lastIndex+1);
				}
			}
		}
		return null;
	}
	
}
