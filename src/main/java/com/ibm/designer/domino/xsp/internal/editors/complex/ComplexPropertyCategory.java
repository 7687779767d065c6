package com.ibm.designer.domino.xsp.internal.editors.complex;

/**
 * A category of complex properties (e.g. of simple actions): an id and the label shown for it. Categories of the
 * same id are equal; they sort by label, as the simple-action dialog lists them.
 */
public class ComplexPropertyCategory implements Comparable<ComplexPropertyCategory> {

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

	/**
	 * Orders by label while equals and hashCode use only the id, so two categories can compare as
	 * 0 yet be unequal. A sorted set would merge different categories that share a label.
	 */
	public int compareTo(ComplexPropertyCategory other) {
		return com.ibm.commons.util.StringUtil.compareTo(label, other.label);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ComplexPropertyCategory && java.util.Objects.equals(id, ((ComplexPropertyCategory) o).id);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hashCode(id);
	}
}
