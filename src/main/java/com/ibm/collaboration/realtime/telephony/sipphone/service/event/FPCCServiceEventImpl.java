/*
 * Plain mutable holder for the event type and proxy address. The package-private constructor means
 * instances are made inside this package, as the event factory does.
 */
package com.ibm.collaboration.realtime.telephony.sipphone.service.event;

public class FPCCServiceEventImpl implements FPCCServiceEvent {
	
	private String _eventType;
	private String _sipProxyAddress;
	
	FPCCServiceEventImpl() {
		
		// empty constructor
	}
	
	@Override
	public void setEventType(String eventType) {
		
		_eventType = eventType;
		
	}

	@Override
	public String getEventType() {
		
		return _eventType;
	}

	@Override
	public void setSipProxyAddress(String sipProxyAddress) {
	
		_sipProxyAddress = sipProxyAddress;
		
	}

	@Override
	public String getSipProxyAddress() {
		
		return _sipProxyAddress;
	}
	

}
