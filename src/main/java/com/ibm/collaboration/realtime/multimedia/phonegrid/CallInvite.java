package com.ibm.collaboration.realtime.multimedia.phonegrid;

/**
 * This interface is used for receiving call invitations (phonegrid calls only)
 * 
 * 
 */
public interface CallInvite {

	/** Call invite finished with an error **/
	public final static int ERROR = 0;
	/** Call invite was accepted **/
	public final static int ACCEPT = 1;
	/** Call invite was rejected **/
	public final static int REJECT = 2;
	/** Call invite was not answered and finished because of a timeout **/
	public final static int TIME_OUT = 3;
	/** Call invite was cancelled from the caller **/
	public final static int INVITER_CANCEL = 4;
	/**
	 * Extra result codes that follow on from the five documented ones.
	 */
	public final static int NOT_FOUND = 5;
	public final static int VOICEMAIL = 6;
	public final static int RINGING = 7;

	/**
	 * Accepts this call invite. Use this method only once to create and join a call.
	 * 
	 * @param listeners
	 * @return the ConferenceCall if it was accepted
	 */
	public abstract ConferenceCall accept(ConferenceCallListener[] listeners) throws PhoneGridException;

	/**
	 * Checks if the invite is still valid
	 * 
	 * @return
	 */
	public boolean isValid();

	/**
	 * Returns if this call has been already accepted (returns true even if the call was not joined
	 * to or after {@link #accept(ConferenceCallListener[])} has
	 * 
	 * @return true if it has been accepted, false if not
	 */
	public boolean isAccepted();

	/**
	 * Returns the UID for this call. This is used internally by PhoneGrid. Use
	 * {@link ConferenceCall#getUID()} when you have a joined a call.
	 * 
	 * @return
	 */
	public String getUID();

	/**
	 * Returns the community ID where the caller is
	 * 
	 * @return The community ID
	 */
	public String getCommunityId();

	/**
	 * Returns whether it is a one to one call
	 * 
	 * @return
	 */
	public boolean is1on1Call();

	/**
	 * Returns the place ID
	 * 
	 * @return The place id
	 */
	public String getPlaceId();

	/**
	 * Returns the id of the user who owns the call
	 * 
	 * @return The user id who owns the call
	 */
	public String getCallOwner();

	/**
	 * Returns the user ID of the person who made this invite
	 * 
	 * @return The user id of the caller
	 */
	public String getInviter();

	/**
	 * Returns the invitation message sent by the caller
	 * 
	 * @return The invitation message
	 */
	public String getInvitationMessage();

	/**
	 * Rejects this invitation and destroys the objects if the call was not accepted
	 */
	public void reject();

	/**
	 * Is this invite from a SIP phone
	 * 
	 * @return If this call is a SIP call
	 */
	public boolean isSIPCall();

	/**
	 * Declared with no contract beyond the name; it is separate from isAccepted.
	 */
	public boolean isAnswered();

	/**
	 * Returns true if this call is audio only
	 * 
	 * @return true if this call is audio only, false if it is video enabled
	 */
	public boolean isAudioCall();

	/**
	 * Returns true if this call is video enabled
	 * 
	 * @return true if the call supports video capability
	 */
	public boolean isVideoCall();

}
