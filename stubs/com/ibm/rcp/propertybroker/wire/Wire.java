/* Stand-in for the client platform's property broker (outside code that cannot be had): called members only. */
package com.ibm.rcp.propertybroker.wire;

/** Connects a property published by one component to a parameter of another's action. */
public class Wire {
	private final String sourceEntityId;
	private final String sourceName;
	private final String targetEntityId;
	private final String targetName;
	private final String targetParam;

	public Wire(String sourceEntityId, String sourceName, String targetEntityId, String targetName, String targetParam) {
		this.sourceEntityId = sourceEntityId;
		this.sourceName = sourceName;
		this.targetEntityId = targetEntityId;
		this.targetName = targetName;
		this.targetParam = targetParam;
	}

	public String getSourceEntityId() {
		return sourceEntityId;
	}

	/** the source property's name */
	public String getSourceName() {
		return sourceName;
	}

	public String getTargetEntityId() {
		return targetEntityId;
	}

	/** the target action's name */
	public String getTargetName() {
		return targetName;
	}

	public String getTargetParam() {
		return targetParam;
	}
}
