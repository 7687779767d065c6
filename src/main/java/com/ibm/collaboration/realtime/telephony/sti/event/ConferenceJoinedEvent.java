package com.ibm.collaboration.realtime.telephony.sti.event;

/**
 * An instance of this event is received from an STI server to indicate
 * that a conference has been successfully joined 
 */

public interface ConferenceJoinedEvent extends STIEvent {
	/**
	 * STI event type
	 */

	public static final String TYPE = "conferenceJoined";
	
	/**
	 * Return conference id associated with this notification
	 * 
	 * @return conference id associated with this notification
	 */
	
	public String getConferenceId();
	
	/**
	 * Return auxiliary call-in number associated with this notification
	 * 
	 * @return auxiliary call-in number associated with this notification
	 */
	
	public String getCallInNumberAux();	
	
	/**
	 * Return toll call-in number associated with this notification
	 * 
	 * @return toll call-in number associated with this notification
	 */
	
	public String getCallInNumberToll();	
	
	/**
	 * Return toll-free call-in number associated with this notification
	 * 
	 * @return toll-free call-in number associated with this notification
	 */
	
	public String getCallInNumberTollFree();	
}
