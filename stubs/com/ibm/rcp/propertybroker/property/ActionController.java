/* Stand-in for the client platform's property broker (outside code that cannot be had): called members only. */
package com.ibm.rcp.propertybroker.property;

/** An action being described for display. */
public class ActionController extends Action {

	public ActionController(String ownerId, String name, Parameter[] parameters) {
		super(ownerId, name, parameters, null);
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
