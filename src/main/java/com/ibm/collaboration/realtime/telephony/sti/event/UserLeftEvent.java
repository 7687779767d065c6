package com.ibm.collaboration.realtime.telephony.sti.event;

/**
* This event indicates that a user that was successfully invited to a conference has left the conference.
* Users could successfully left a conference or they could drop out due to technical problems.
* @see UserLeftEvent#USER_UNREACHABLE USER_UNREACHABLE
*/
public interface UserLeftEvent extends STIEvent {

	/**
	 * Type string for a user leaving a conference. USER_UNREACHABLE, with the value 1, is the only
	 * reason code defined here, and it marks a user who dropped out because the server could not
	 * reach them. Other codes are possible, so handlers must not assume every other value means a
	 * normal leave. For a PSTN user id the domain part is null, so calling equals on the domain
	 * part, as the example does, needs a null guard first.
	 */
	public final static String TYPE = "userLeft";

	/** If set to USER_UNREACHABLE the user left the conference
	* because he could not be reached from the server (e.g. dropped call).
	*/
	public final static int USER_UNREACHABLE = 1;

	/**
	* The user id of the user that left the conference.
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
	* @return The MIME address of the user that has left the conference.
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
	* The reason code of user leaving the conference.
	* If set to USER_UNREACHABLE the user left the conference
	* because he could not be reached from the server (e.g. dropped call).
	* @see UserLeftEvent#USER_UNREACHABLE USER_UNREACHABLE
	*/
	public int getReasonCode();

}
