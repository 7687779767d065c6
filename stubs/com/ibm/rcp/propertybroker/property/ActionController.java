/* Stand-in for the client platform's property broker (outside code that cannot be had): called members only. */
package com.ibm.rcp.propertybroker.property;

/** An action being described for display. */
public class ActionController extends Action {

	public ActionController(String ownerId, String name, Parameter[] parameters) {
		super(ownerId, name, parameters, null);
	}

	boolean initiallyActive;
	boolean invokeIfMultipleActionsActive;

	public void setName(String name) {
		this.name = name;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public void setParameters(Parameter[] parameters) {
		this.parameters = parameters;
	}

	/** The handler the broker runs when a wire fires this action. */
	public void setRunnable(org.eclipse.core.commands.IHandler handler) {
		this.handler = handler;
	}

	public void setInitiallyActive(boolean active) {
		this.initiallyActive = active;
	}

	public boolean isInitiallyActive() {
		return initiallyActive;
	}

	public void setInvokeIfMultipleActionsActive(boolean invoke) {
		this.invokeIfMultipleActionsActive = invoke;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
