/* Stand-in for the client platform's property broker (outside code that cannot be had): called members only. */
package com.ibm.rcp.propertybroker;

import com.ibm.rcp.propertybroker.service.PropertyBroker;
import com.ibm.rcp.propertybroker.service.PropertyBrokerFactory;

/** The broker's plug-in. */
public class PropertybrokerPlugin {
	public static PropertyBroker getBroker() {
		return PropertyBrokerFactory.getBroker();
	}
}
