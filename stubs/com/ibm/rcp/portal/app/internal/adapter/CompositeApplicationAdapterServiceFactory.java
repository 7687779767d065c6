/* Stand-in for the client platform's com.ibm.rcp.portal.app.internal.adapter.CompositeApplicationAdapterServiceFactory (outside code that cannot be had): called members only. */
package com.ibm.rcp.portal.app.internal.adapter;

public class CompositeApplicationAdapterServiceFactory {
	private static final CompositeApplicationAdapterService SERVICE = new CompositeApplicationAdapterService();


	public static CompositeApplicationAdapterService getServiceInstance() {
		return SERVICE;
	}

}
