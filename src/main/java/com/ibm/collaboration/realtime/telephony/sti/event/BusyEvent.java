package com.ibm.collaboration.realtime.telephony.sti.event;

/**
 * An instance of this class is received from an STI server to indicate
 * a busy condition on a call
 */

public interface BusyEvent extends CallEvent {
	/**
	 * STI event type
	 */

	public static final String TYPE = "busy";
}
