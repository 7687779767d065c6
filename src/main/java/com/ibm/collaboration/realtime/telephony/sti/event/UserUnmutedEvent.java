package com.ibm.collaboration.realtime.telephony.sti.event;

/**
* This event indicates that a user has unmuted him.
* This event type is fired in two cases:
* <ul>
* <li>When the STI client unmutes the user
* <li>When the user unmutes himself
* </ul>
* This event type could be used to handle GUI effects.
*/
public interface UserUnmutedEvent extends STIEvent {

	/**
	 * Type string for a user being unmuted. It mirrors userMuted, and isByModerator tells apart
	 * unmuting by the moderator from unmuting by the user. For a PSTN user id the domain part is
	 * null, so the example's domain comparison must be guarded against null before it runs.
	 */
	public final static String TYPE = "userUnmuted";

	/**
	* The user id of the unmuted user.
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
	* @return The MIME address of the user that has unmuted himself or has been unmuted by a moderator.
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
	* If true the user was unmuted by the moderator.
	*/
	public boolean isByModerator();

}
