package com.ibm.designer.domino.xsp.internal.editors.complex;

/**
 * A category of complex properties (e.g. of simple actions): an id and the label shown for it.
 */
public class ComplexPropertyCategory {

	private final String id;
	private final String label;

	public ComplexPropertyCategory(String id, String label) {
		this.id = id;
		this.label = label;
	}

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}
}
