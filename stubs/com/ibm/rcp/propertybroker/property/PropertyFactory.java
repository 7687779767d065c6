/* Stand-in for the client platform's property broker (outside code that cannot be had): called members only. */
package com.ibm.rcp.propertybroker.property;

/** Creates properties and property values. */
public class PropertyFactory {

	public static PropertyController createProperty() {
		return new PropertyController();
	}

	public static ActionController createAction() {
		return new ActionController(null, null, new Parameter[0]);
	}

	/** A parameter of action that takes property (bound to its name). */
	public static ParameterController createParameter(PropertyController property, ActionController action) {
		return new ParameterController(property, property.getName());
	}

	public static PropertyValue createPropertyValue(Property property, Object value) {
		return new PropertyValue(property, value);
	}
}
