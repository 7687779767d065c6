package com.ibm.collaboration.realtime.telephony.sti.event;

/**
* This event indicates that a user invited to a conference has successfully joined that conference.
*/
public interface UserJoinedEvent extends STIEvent {

	/**
	 * Type string for a user joining a conference. getUserId is documented as returning the
	 * addressUri, but its example parses getAddressUri, while the other user events parse
	 * getUserId. A PSTN user id has a null domain part, so the domain check in the example must be
	 * guarded against null before equals is called on it. The conference id is the one carried in
	 * the event. It may differ from the id another client uses for the same conference.
	 */
	public final static String TYPE = "userJoined";

	/**
	* The user id of the user that joined the conference.
	* The Id Type of this user could be retrieved by calling the following:
	*	<pre>
	*	// Check if the addressUri starts with the string 'tel:'
	*	MIMEAddress mimeAddr = 
	*		MIMEAddress.findAnAddress(this.getAddressUri());
	*	if (mimeAddr != null) {
	*		if(mimeAddr.getDomainPart().equals("tel") == true) {
	*			// ID Type is 'extension'
	*			mimeAddr.getUserPart();
	*		}
	*	}
	*	</pre>
	* If the UserId is a PSTN number the domain is null and the user part is the value of the UserId.
	* @return The <code>addressUri</code> of the user that has joined the conference.
	* @see #getAddressUri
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
	* Returns true when the user is the moderator, false otherwise.
	*/
	public boolean isModerator();

	/**
	* The user index of the user that joined the conference.
	*/
	public int getUserIndex();

	/**
	* The address URI associated with the user that joined the conference.
	* This method could be called as follows:
	*	<pre>
	*	MIMEAddress mimeAddr = 
	*		MIMEAddress.findAnAddress(this.getAddressUri());
	*	</pre>
	* The variable <code>mimeAddr</code> could be used with the registered Domain included in the call, for example:
	*	<pre>
	*	mimeAddr.getDomainPart()
	*	</pre>
	*/
	public String getAddressUri();

}
