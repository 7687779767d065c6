package com.ibm.collaboration.realtime.telephony.sti.event;

/**
 * Base interface for events received from an STI server about a call
 */

public interface CallEvent extends STIEvent {
	/**
	 * Is this a notification regarding this device's connection to the call
	 * 
	 * @return <code>true</code> if the event was about this connection to the call
	 */
	
	public boolean isMyConnection();
	
	/**
	 * Return address associated with this connection to a call
	 * 
	 * @return address associated with this connection to a call
	 */
	
	public String getAddressUri();
	
	/**
	 * Return identifier of call associated with this event
	 * 
	 * @return identifier of call associated with this event
	 */
	
	public String getCallId();
	
	/**
	 * Returns the address URI associated with the connection with causal association
	 * with this connection event
	 * 
	 * @return the address URI representation for the causing connection, 
	 * or null of there is no such connection
	 */
	
	public String getCausingAddressUri();
	
	
    /**
     * Returns whether this connection is the originator of the call.
     * 
     * @return <code>true</code> if this connection originated the call
     */
	
	public boolean isOriginator();
}
