package com.ibm.collaboration.realtime.telephony.sti.event;

/**
 * An instance of this class is received from an STI  
 * server to indicate that the telephony client for this 
 * connection has muted it's side of the call
 */

public interface CallMutedEvent extends CallEvent {
	/**
	 * STI event type
	 */

	public static final String TYPE = "callMuted";
}
