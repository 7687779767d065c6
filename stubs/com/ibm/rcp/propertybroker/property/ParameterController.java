/* Stand-in for the client platform's property broker (outside code that cannot be had): called members only. */
package com.ibm.rcp.propertybroker.property;

/** A parameter being defined for an action. */
public class ParameterController extends Parameter {
	public ParameterController(Property property, String boundTo) {
		super(property, boundTo);
	}
}
