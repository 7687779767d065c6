/*
 * Describes a service event as a mutable pair: an event type string, usually one of the three
 * constants, and a SIP proxy address.
 */
package com.ibm.collaboration.realtime.telephony.sipphone.service.event;

public interface FPCCServiceEvent {
	
	public static final String SIP_REGISTRATION_SUCCESS = "sipRegistrationSuccess";
	public static final String SIP_REGISTRATION_FAILURE = "sipRegistrationFailure";
	public static final String SIP_PROXY_UNREACHABLE = "sipProxyUnreachable";
	
	public void setEventType(String eventType);
	public String getEventType();
	
	public void setSipProxyAddress(String sipProxyAddress);
	public String getSipProxyAddress();
	
}
