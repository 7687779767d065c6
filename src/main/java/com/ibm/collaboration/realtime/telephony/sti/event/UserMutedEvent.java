package com.ibm.collaboration.realtime.telephony.sti.event;

/**
* This event indicates that a user has muted him.
* This event type is fired in two cases:
* <ul>
* <li>When the STI client mutes the user
* <li>When the user mutes himself
* </ul>
* This event type could be used to handle a GUI state.
*/
public interface UserMutedEvent extends STIEvent {

	/**
	 * Type string for a user being muted. The same event covers muting by the client and muting by
	 * the user. isByModerator tells the two apart. For a PSTN user id the domain part is null, so
	 * the example's domain comparison needs a null check before it is used.
	 */
	public final static String TYPE = "userMuted";

	/**
	* The user id of the muted user.
	* The Id Type of this user could be retrieved by calling the following:
	*	<pre>
	*	// Check if the UserId from this call starts with the string 'tel:'
	*	MIMEAddress mimeAddr = 
	*		MIMEAddress.findAnAddress(this.getUserId());
	*	if (mimeAddr != null) {
	*		if(mimeAddr.getDomainPart().equals("tel") == true) {
	*			// ID Type is 'extension'
	*			mimeAddr.getUserPart();
	*		}
	*	}
	*	</pre>
	* If the UserId is a PSTN number the domain is null and the user part is the value of the UserId.
	* @return The MIME address of the user that has muted himself or has been muted by a moderator.
	*/
	public String getUserId();

	/**
	* The conference ID of related conference.
	* Any kind of conference uses a conference-id, which is just a string.
	* One conference may be also known by other clients by a different id,
	* e. g. it may be know by a Sametime group chat id at the other client side.
	* This method returns the conference-id originally provided within the event.
	*/
	public String getConferenceId();

	/**
	* If true the user was muted by the moderator.
	*/
	public boolean isByModerator();

}
