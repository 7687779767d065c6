/* Stand-in for the client platform's property broker (outside code that cannot be had): called members only. */
package com.ibm.rcp.propertybroker.service;

/** The broker as an OSGi service. */
public class PropertyBrokerService {
	public PropertyBroker getBroker() {
		return PropertyBrokerFactory.getBroker();
	}
}
