package com.ibm.collaboration.realtime.telephony.sti.event;

/** This interface is extending {@link TerminatedEvent}; it provides the setter for the Reason field.
 * 
 */
public interface TerminatedEventInternal extends CallEventInternal, TerminatedEvent {

	/**
	* Sets the reason why the call has terminated.
	*/
	public void setReason(String reason);

}
