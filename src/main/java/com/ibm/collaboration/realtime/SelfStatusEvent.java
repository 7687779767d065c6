/*
 * The new status and its description are captured in the event when it is built. Listeners
 * therefore see the values of this change, not whatever the Self reports later.
 */
package com.ibm.collaboration.realtime;

import java.util.EventObject;

/**
 * The user's own status changed.
 */
public class SelfStatusEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final Self self;

	private final String status;

	private final String statusDescription;

	public SelfStatusEvent(Object source, Self self, String status, String statusDescription) {
		super(source);
		this.self = self;
		this.status = status;
		this.statusDescription = statusDescription;
	}

	public Self getSelf() {
		return self;
	}

	public String getStatus() {
		return status;
	}

	public String getStatusDescription() {
		return statusDescription;
	}
}
