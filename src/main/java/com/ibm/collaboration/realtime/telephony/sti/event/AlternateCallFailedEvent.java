package com.ibm.collaboration.realtime.telephony.sti.event;

/**
 * An instance of this event is received from an STI server to indicate
 * that the attempt to make a secondary call has failed 
 */

public interface AlternateCallFailedEvent extends CallEvent {
	/**
	 * STI event type
	 */

	public static final String TYPE = "alternateCallFailed";

	/**
	 * Return reason that caused call failure
	 * 
	 * @return value that identifies the call failure
	 */
	
	public int getReason();	
}
