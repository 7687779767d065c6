package com.ibm.collaboration.realtime.telephony.sti.event;

/**
* This event indicates that the call has terminated.
* No more {@link CallEvent} of the same call will follow.
*/
public interface TerminatedEvent extends CallEvent {

	/**
	 * Type string for call termination. After this event no further CallEvent arrives for the same
	 * call.
	 */
	public final static String TYPE = "terminated";

	/**
	* The reason why the call has terminated.
	*/
	public String getReason();

}
