package com.ibm.collaboration.realtime.telephony.sti.event;

/**
 * An instance of this class is received from an STI server to indicate
 * that the attempt to place a call has failed
 */

public interface CallFailedEvent extends STIEvent {

	/**
	 * STI event type
	 */

	public static final String TYPE = "callFailed";
	
	/**
	 * Return request identifier corresponding to the request that failed
	 * 
	 * @return request identifier 
	 */	

	public Integer getRequestId();
	
	/**
	 * Return reason that caused call failure
	 * 
	 * @return value that identifies the call failure
	 */
	
	public int getReason();	
	
	/**
	 * Return address that was passed into the call request
	 * 
	 * @return address that was passed into the call request
	 */
	
	public String getCalledAddressUri();
}
