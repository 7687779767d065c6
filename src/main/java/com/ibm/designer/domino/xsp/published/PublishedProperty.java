/*
 * Holds a published property's name and namespace, plus an optional array of bindings that stays
 * null until setBindings is called.
 */
package com.ibm.designer.domino.xsp.published;

public class PublishedProperty {
	String property;
	String nameSpace;
	String[] bindings;

	public String[] getBindings() {
		return bindings;
	}

	public void setBindings(String[] bindings) {
		this.bindings = bindings;
	}

	public String getNameSpace() {
		return nameSpace;
	}

	public void setNameSpace(String nameSpace) {
		this.nameSpace = nameSpace;
	}

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public PublishedProperty(String property, String nameSpace) {
		this.property = property;
		this.nameSpace = nameSpace;
	}

}
