/*
 * Immutable event holding an integer type; TYPE_SERVICE_HUB_STARTED is its only defined constant.
 */
package com.ibm.collaboration.realtime.servicehub;

public class ServiceHubEvent {

	public static final int TYPE_SERVICE_HUB_STARTED = 1;

	private final int eventType;

	public ServiceHubEvent(int eventType) {
		this.eventType = eventType;
	}

	public int getType() {
		return eventType;
	}
}
