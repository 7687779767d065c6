package com.ibm.collaboration.realtime.telephony.sti.device;

/**
 * An instance of this class identifies a single call target
 */

public class CallTarget {
	/**
	 * The id may be null; equals treats two null ids as equal whatever their types.
	 */
	private String _targetId;
	private String _targetType;
	
	/**
	 * Both values go through the setters, so a subclass overriding them sees construction too.
	 */
	public CallTarget(String targetId, String targetType) {
		setId(targetId);
		setType(targetType);
	}
	
	/**
	 * Sets the id for this call target.
	 * 
	 * @param targetId The id  for this call target
	 */
	public void setId(String targetId) {
		this._targetId = targetId;
	}
	
	/**
	 * Sets the type (SINGLE_DEVICE or NAMED_DEVICE_LIST) for this call target.
	 * 
	 * @param targetType The type  for this call target
	 */
	public void setType(String targetType) {
		this._targetType = targetType;
	}
	
	/**
	 * Returns the id for this call target
	 * 
	 * @return Returns the id for this call target
	 */
	
	public String getId() {
		return this._targetId;
	}
	
	/**
	 * Returns the type (SINGLE_DEVICE or NAMED_DEVICE_LIST) for this call target
	 * 
	 * @return Returns the type for this call target
	 */
	
	public String getType() {
		return this._targetType;
	}
	
	/*
	 * Returns the target id and target type separated by a comma
	 * 
	 * @return Returns the String representation of this call target
	 */
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(this._targetId);
		sb.append(",");
		sb.append(this._targetType);
		return sb.toString();
	}
	
	public int hashCode() {
		// Targets without ids are equal whatever their types, so they all share one hash code.
		// A null type concatenates as the text "null".
		if (getId() == null) {
			return 0;
		}
		return (getId() + getType()).hashCode();
	}
	
	public boolean equals(Object obj) {
        if (this == obj) {
			return true;
		}

		if (obj == null) {
			return false;
		}

		if (!(obj instanceof CallTarget)) {
			return false;
		}

		CallTarget other = (CallTarget)obj;

		// Two targets without ids are equal

		if ((getId() == null) && (other.getId() == null)) {
			return true;
		}

		// Exactly one id null never matches.
		if ((getId() == null) || (other.getId() == null)) {
			return false;
		}

		// Both types must be set and equal

		if ((getType() == null) || (other.getType() == null)) {
			return false;
		}

		// Ids and types are compared exactly, case included.
		return other.getId().equals(getId()) &&
			   other.getType().equals(getType());
	}
}
