package com.ibm.collaboration.realtime.multimedia.phonegrid;

/**
 * Observer of per-call events, registered through accept, createConference or
 * addConferenceObserver.
 */
public interface ConferenceCallListener {

	/**
	 * The mixerRequest flag separates a mute sent by the mixer from a local one.
	 */
	public void callerMuted(String callerId, boolean mixerRequest);

	public void callerModeratorSet(String callerId);

	public void callerModeratorUnset(String callerId);

	public void callerJoined(String callerId, String topic);

	public void callerLeft(String callerId);

	public void callerPaused(String callerId);

	public void callerResumed(String callerId);

	public void callerUnmuted(String callerId, boolean mixerRequest);

	public void callerInvited(String callerId);

	public void callerInviteCancelled(String callerId);

	public void callerInviteNoResponse(String callerId);

	public void callerInviteAccepted(String callerId);

	public void callerInviteDeclined(String callerId);

	public void callerInviteError(String callerId);

	public void callerAdded(String callerId, String topic);

	public void callerTalking(String callerId, boolean talking);

	public void callResumed();

	public void callPaused();

	/**
	 * The conference was terminated.
	 * 
	 * @param reason
	 * @param description
	 */
	public void conferenceTerminated(int reason, String description);

	/**
	 * The topic of the conference has changed
	 * 
	 * @param topic
	 */
	public void topicChanged(String topic);

	/**
	 * Called when the conference is ready for use.
	 */
	public void conferenceReady();

	public void talking(String callerId, boolean talking);

	public void userRecordingCall(String callerId, boolean recording);

	/**
	 * Hands the listener the conference it now observes.
	 */
	public void observing(ConferenceCall phoneGridConference);

	/** It is using an outdated version of PhoneGrid **/
	void outdatedVersion(String callerId);

	/**
	 * The code is a SIP status code for the given caller.
	 */
	void sipEventStatus(String callerId, int code);

	/**
	 * Reports a switch between private and public mode.
	 */
	void privateModeChanged(boolean isPrivate);

	/** Video got enabled **/
	void videoEnabled(boolean videoEnabled);

	/** A user muted their video **/
	void userVideoMuted(String callerId);

	/** A user un muted their video **/
	void userVideoUnMuted(String callerId);
}
