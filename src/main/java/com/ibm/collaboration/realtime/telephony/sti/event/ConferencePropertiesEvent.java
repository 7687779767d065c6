package com.ibm.collaboration.realtime.telephony.sti.event;

import java.util.List;

/**
 * An instance of this event is received from an STI  server to provide 
 * information about a conference that has needs to be set on the client 
 */

public interface ConferencePropertiesEvent extends STIEvent {
	/**
	 * STI event type
	 */

	public static final String TYPE = "conferenceProperties";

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
	/**
	 * Return the PIN needed for the conference.
	 * 
	 * @return the PIN needed for the conference associated with this notification
	 */
	
	public String getConferencePIN();		
	
	/**
	 * Returns the properties of the conference.
	 * 
	 * @return list of conference properties	 
	 */
	public List getConferenceProperties();	
	/**
	 * Returns the meet-me flag of the conference.
	 * 
	 * @return the meet-me flag of the conference
	 */
	public boolean isMeetme();	
}
