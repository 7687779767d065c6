package com.ibm.collaboration.realtime.telephony.sti.event;

/**
 * An instance of this class is received from an STI 
 * server to indicate that a call has started  
 */

public interface CallStartedEvent extends STIEvent {
	/**
	 * STI event type
	 */

	public static final String TYPE = "callStarted";
	
	/**
	 * Return request identifier corresponding to the request that caused this event
	 * 
	 * @return request identifier 
	 */	

	public Integer getRequestId();
	
	/**
	 * Return call identifier for this event
	 * 
	 * @return call identifier 
	 */
	
	public String getCallId();
	
	/**
	 * Return called address associated with this call
	 * 
	 * @return called address associated with this call
	 */
	
	public String getNormalizedCalledAddressUri();
}
