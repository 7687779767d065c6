package com.ibm.collaboration.realtime.telephony.sti.event;

/** This interface is extending {@link UserStartedSpeakingEvent}; it provides setter methods for
 * the ConferenceId and UserId fields.
 * 
 */
public interface UserStartedSpeakingEventInternal extends STIEventInternal, UserStartedSpeakingEvent {

 	/** Sets the user id of the user that started to speak.
 	* @param	userId	the user id to set
 	*/
 	public void setUserId(String userId);
 
	/** Sets the conference id associated with the conference.
	* @param	confId	the conference id to set
	*/
	public void setConferenceId(String confId);

}
