/*
 * Builds FPCCServiceEventImpl instances, copying the event type and, when properties are given,
 * their sip.proxy.address value.
 */
package com.ibm.collaboration.realtime.telephony.sipphone.service.event;

import java.util.Properties;

class FPCCServiceEventFactory {

	public FPCCServiceEventFactory() {
		
		// empty constructor
	}
	
	public FPCCServiceEvent createFpccServiceEvent(String eventType, Properties properties) {
		
		FPCCServiceEvent event = new FPCCServiceEventImpl();
		event.setEventType(eventType);
		// With null properties the proxy address stays null.
		if (properties != null) {
			event.setSipProxyAddress(properties.getProperty("sip.proxy.address"));
		}
		
		return event;
	}

}
