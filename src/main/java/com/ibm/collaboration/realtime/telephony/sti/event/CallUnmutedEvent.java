package com.ibm.collaboration.realtime.telephony.sti.event;

/**
 * An instance of this class is received from an STI  
 * server to indicate that the telephony client for this 
 * connection has unmuted it's side of the call
 */

public interface CallUnmutedEvent extends CallEvent {
	/**
	 * STI event type
	 */

	public static final String TYPE = "callUnmuted";
}
