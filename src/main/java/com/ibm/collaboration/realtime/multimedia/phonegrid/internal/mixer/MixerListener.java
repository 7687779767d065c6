package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.mixer;

/**
 * A generic interface allowing listeners to be notified of mixer events in
 * conferences represented by MixerController objects
 */
public interface MixerListener {

	/**
	 * Notify listener that a caller has left the conference.
	 * 
	 * @param callerID
	 *            ID of the caller leaving the conference.
	 * @param callerLeftReason
	 *            The reason the caller left the conference.
	 */
	public boolean callerLeft(String callerID, boolean callerLeftReason);

	/**
	 * Notify listener that a caller has joined the conference.
	 * 
	 * @param callerID
	 *            ID of the caller joining the conference.
	 * @param label
	 *            The caller's label
	 * @param status
	 *            The caller's status
	 */
	public void callerJoined(String callerID, String label, int status);

	public void conferenceTopicChanged(String topic);

	public void privateModeChanged(boolean enabled);

	public void conferenceTerminated(String reason);

	public void callerDenied(String reason);

	/**
	 * Passes SIP event codes through as integers together with a reason string.
	 */
	public void sipEvent(String reason, int event);

	public void moderatorAdded(String callerID);

	public void moderatorRemoved(String callerID);

	/**
	 * deviceError separates mutes caused by a device problem from deliberate ones.
	 */
	public void userMuted(String callerID, boolean deviceError);

	public void userUnMuted(String callerID, boolean deviceError);

	public void callPaused(String callerID);

	public void callResumed(String callerID);

	/**
	 * started tells whether recording began or ended; errMessage carries any error text.
	 */
	public void recordingCall(String errMessage, boolean started);

	/**
	 * statusCode is the response status of an invite to the given caller.
	 */
	public void inviteResponse(String callerID, int statusCode);

	public void callerAdded(String callerID, String label);

	public void videoEnabled(boolean on);

	public void userVideoMuted(String callerID);

	public void userVideoUnMuted(String callerID);
}
