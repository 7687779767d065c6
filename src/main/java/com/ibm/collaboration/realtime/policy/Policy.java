package com.ibm.collaboration.realtime.policy;

/**
 * A policy the community server sets for the user: its key, type and value.
 */
public class Policy {

	private final String key;

	private final byte type;

	private final Object attrValue;

	public Policy(String key, byte type, Object attrValue) {
		this.key = key;
		this.type = type;
		this.attrValue = attrValue;
	}

	public String getKey() {
		return key;
	}

	public byte getType() {
		return type;
	}

	public Object getAttrValue() {
		return attrValue;
	}

	/**
	 * Shows key and value only; the type is left out.
	 */
	public String toString() {
		return key + "=" + attrValue; //$NON-NLS-1$
	}

	/** The policy's attribute id, which is its key. */
	public String getAttrId() {
		// getAttrId and getAttrType delegate to getKey and getType, so the two names always agree.
		return getKey();
	}

	public byte getAttrType() {
		return getType();
	}
}
