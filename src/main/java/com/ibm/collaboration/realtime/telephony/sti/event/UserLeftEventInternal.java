package com.ibm.collaboration.realtime.telephony.sti.event;

/** This interface is extending {@link UserLeftEvent}; it provides the
 * setter methods for the UserId, ConferenceId and ReasonCode fields.
 * 
 */
public interface UserLeftEventInternal extends STIEventInternal, UserLeftEvent {

 	/** Sets the user id of the user that left the conference.
	* @param	userId	the user id to set
	*/
	public void setUserId(String userId);

	/** Sets the conference id associated with the conference.
	* @param	confId	the conference id to set
	*/
	public void setConferenceId(String confId);

	// Only for internal use
	public void setReasonCode(int reasonCode);
}
