/* Stand-in for the client platform's composite-application runtime (outside code that cannot be had): called members only. */
package com.ibm.rcp.portal.app.ui.service;

import com.ibm.rcp.portal.app.ui.internal.service.CompositeApplicationUIInternalServiceFactory;

/** Hands out the composite-application UI service. */
public class CompositeApplicationUIServiceFactory {
	public static CompositeApplicationUIService getService() {
		return CompositeApplicationUIInternalServiceFactory.getService();
	}
}
