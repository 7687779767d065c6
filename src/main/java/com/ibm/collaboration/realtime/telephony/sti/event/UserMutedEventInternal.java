package com.ibm.collaboration.realtime.telephony.sti.event;

/** This interface is extending {@link UserMutedEvent}; it provides setter methods for
 * the ConferenceId, UserId and ByModerator fields.
 * 
 */
public interface UserMutedEventInternal extends STIEventInternal, UserMutedEvent {

 	/** Sets the user id of the user that was muted.
	* @param	userId	the user id to set
	*/
	public void setUserId(String userId);

	/** Sets the conference id associated with the conference.
	* @param	confId	the conference id to set
	*/
	public void setConferenceId(String confId);

	/** Sets the flag if the user was muted by the moderator.
	* @param	byModerator	the byModerator flag to set
	*/
	public void setByModerator(boolean byModerator);
	
}
