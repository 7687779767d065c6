/* Stand-in for the client platform's property broker (outside code that cannot be had): called members only. */
package com.ibm.rcp.propertybroker.property;

/** The directions of a property. */
public class Direction {
	public static final int IN = Property.IN;
	public static final int OUT = Property.OUT;
}
