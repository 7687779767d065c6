/* Stand-in for the client platform's property broker (outside code that cannot be had): called members only. */
package com.ibm.rcp.propertybroker.property;

/** A typed value a component publishes or takes in. */
public class Property {
	/** direction of a property an action takes in */
	public static final int IN = 41;
	/** direction of a property a component publishes */
	public static final int OUT = 42;

	String name;
	String namespace;
	String type;
	String title;
	String description;
	int direction = OUT;

	public String getName() {
		return name;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getType() {
		return type;
	}

	public int getDirection() {
		return direction;
	}
}
