package com.ibm.collaboration.realtime.telephony.sti.event;

/**
* This event indicates that a user within a conference has stopped to speak.
* This event type can be used to handle GUI effects that indicate an active user 
* within the calling partners return to an inactive state.
*/
public interface UserStoppedSpeakingEvent extends STIEvent {

	/**
	 * Type string for a user stopping speaking. It ends the active state that userStartedSpeaking
	 * set for the same user and conference id. For a PSTN user id the domain part is null, so the
	 * domain check in the example must handle null before calling equals.
	 */
	public final static String TYPE = "userStoppedSpeaking";

	/**
	* The user id of the user that has stopped to speak.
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
	* @return The MIME address of the user that has stopped to speak.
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

}
