package com.ibm.collaboration.realtime.telephony.sti.event;

/** This interface is extending {@link UserJoinedEvent}; it provides all the
 * setter methods for every field.
 * 
 */
public interface UserJoinedEventInternal extends STIEventInternal, UserJoinedEvent {

	/** Sets the user id of the user that joined the conference.
	* @param	userId	the user id to set
	*/
	public void setUserId(String userId);

	/** Sets the conference id associated with the conference.
	* @param	confId	the conference id to set
	*/
	public void setConferenceId(String confId);

	/** Sets the moderator flag on the user joined the conference.
	* @param	isModerator	the moderator flag to set
	*/
	public void setIsModerator(boolean isModerator);

	/** Sets the user index of the user that joined the conference.
	* @param	userIndex	the user index to set
	*/
	public void setUserIndex(int userIndex);

	/** Sets the address URI of the user that joined the conference.
	* @param	addressUri	the address URI to set
	*/
	public void setAddressUri(String addressUri);

}
