/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.community;

import java.util.EventObject;

/** A service is available on the server. */
public class ServiceEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final int serviceType;

	public ServiceEvent(Object source, int serviceType) {
		super(source);
		this.serviceType = serviceType;
	}

	public int getServiceType() {
		return serviceType;
	}
}
