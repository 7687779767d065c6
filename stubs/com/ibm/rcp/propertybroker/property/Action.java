/* Stand-in for the client platform's property broker (outside code that cannot be had): called members only. */
package com.ibm.rcp.propertybroker.property;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.IHandler;

/** An action of a component that wires call with the values of their source properties. */
public class Action {
	String name;
	String ownerId;
	String title;
	String description;
	String actionNameParameter;
	Parameter[] parameters = new Parameter[0];
	final Map constantParameters = new HashMap();
	IHandler handler;

	public Action(String ownerId, String name, Parameter[] parameters, IHandler handler) {
		this.ownerId = ownerId;
		this.name = name;
		this.parameters = parameters;
		this.handler = handler;
	}

	public String getName() {
		return name;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public String getActionNameParameter() {
		return actionNameParameter;
	}

	public Map getConstantParameters() {
		return constantParameters;
	}

	public Parameter[] getParameters() {
		return parameters;
	}

	/** The command handler the broker runs when a wire fires this action. */
	public IHandler getHandler() {
		return handler;
	}
}
