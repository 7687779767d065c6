/* Stand-in for the client platform's composite-application runtime (outside code that cannot be had): called members only. */
package com.ibm.rcp.portal.app.ui.internal.service;

/** Hands out the composite-application UI service. */
public class CompositeApplicationUIInternalServiceFactory {
	private static final CompositeApplicationUIService SERVICE = new CompositeApplicationUIService();

	public static CompositeApplicationUIService getService() {
		return SERVICE;
	}
}
