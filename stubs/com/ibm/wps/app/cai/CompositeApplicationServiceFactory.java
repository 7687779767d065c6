/* Stand-in for the portal composite-application API (outside code that cannot be had): called members only. */
package com.ibm.wps.app.cai;

/** Hands out the application catalog. */
public class CompositeApplicationServiceFactory {
	private static final CompositeApplicationService SERVICE = new CompositeApplicationService();

	public static CompositeApplicationService getServiceInstance() {
		return SERVICE;
	}
}
