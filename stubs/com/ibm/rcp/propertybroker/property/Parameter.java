/* Stand-in for the client platform's property broker (outside code that cannot be had): called members only. */
package com.ibm.rcp.propertybroker.property;

/** A parameter of an action: the property it takes and where its value is bound. */
public class Parameter {
	private final Property property;
	private final String boundTo;

	public Parameter(Property property, String boundTo) {
		this.property = property;
		this.boundTo = boundTo;
	}

	public String getBoundTo() {
		return boundTo;
	}

	public Property getProperty() {
		return property;
	}

	public boolean isPresentIfNullValue() {
		return false;
	}
}
