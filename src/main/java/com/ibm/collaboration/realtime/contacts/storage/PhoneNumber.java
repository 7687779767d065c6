package com.ibm.collaboration.realtime.contacts.storage;

/** A telephone number of a contact, with its label ("Work", "Mobile" ...). */
public class PhoneNumber {
	/**
	 * Label and value are never null: the setters turn null into empty, which removal and saving
	 * rely on.
	 */
	private String _label = ""; //$NON-NLS-1$
	private String _value = ""; //$NON-NLS-1$

	public PhoneNumber() {
	}

	public PhoneNumber(String label, String value) {
		setLabel(label);
		setValue(value);
	}

	public String getLabel() {
		return _label;
	}

	public void setLabel(String label) {
		_label = label == null ? "" : label; //$NON-NLS-1$
	}

	public String getValue() {
		return _value;
	}

	public void setValue(String value) {
		_value = value == null ? "" : value; //$NON-NLS-1$
	}
}
