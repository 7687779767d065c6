/* Stand-in for the client platform's property broker (outside code that cannot be had): called members only. */
package com.ibm.rcp.propertybroker.event;

import com.ibm.rcp.propertybroker.property.Action;
import com.ibm.rcp.propertybroker.property.PropertyValue;
import com.ibm.rcp.propertybroker.wire.Wire;

/** The trigger an action's handler gets when a wire fires it. */
public class PropertyChangeEvent {
	private final PropertyValue value;
	private final Action action;
	private final Wire wire;

	public PropertyChangeEvent(PropertyValue value, Action action, Wire wire) {
		this.value = value;
		this.action = action;
		this.wire = wire;
	}

	public PropertyValue getPropertyValue() {
		return value;
	}

	public Action getActionDefinition() {
		return action;
	}

	public Wire getWireDefinition() {
		return wire;
	}
}
