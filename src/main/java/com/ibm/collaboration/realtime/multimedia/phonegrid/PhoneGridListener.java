package com.ibm.collaboration.realtime.multimedia.phonegrid;

import com.ibm.collaboration.realtime.multimedia.phonegrid.telephony.TelephonyInvite;

/**
 * Interface used for PhoneGrid messages. You can receive calls in this way through an invite.
 * 
 */
public interface PhoneGridListener {

	/** Critical error. **/
	public final static int ERROR_SEVERE = 0;
	/** Warning error. **/
	public final static int ERROR_WARNING = 1;
	/** Information. **/
	public final static int ERROR_INFO = 2;

	/**
	 * An incoming call has arrived An example of how a call can be accepted:
	 * 
	 * <pre>
	 * ConferenceCall call = null;
	 * if (invite.isValid()) {
	 * 	call = invite.accept(new ConferenceCallListener[] { this });
	 * }
	 * if (call == null) {
	 * 	_logger.warning(&quot;Invalid place call id&quot;);
	 * } else {
	 * 	call.connect();
	 * }
	 * </pre>
	 * 
	 * @param invite
	 */
	public void conferenceCallIncoming(CallInvite invite);

	/**
	 * Incoming telephony invite
	 * 
	 * @param caller
	 * @param message
	 * @param uid
	 * @param calleeId
	 * @param callerName
	 * @param mode
	 * @param sipCallerId
	 * @param callType
	 * @param originalCaller
	 * @param topic
	 * @param placeId
	 * @param callerId
	 */
	public TelephonyInvite telephonyInviteIncoming(String caller, String message, String uid, String calleeId,
			String callerName, int mode, String sipCallerId, int callType, String originalCaller, String topic,
			String placeId, String callerId);

	/**
	 * An incoming administrative invite was cancelled
	 * 
	 * @param uid
	 *            of administrative invite cancelled
	 */
	public void telephonyInviteCancelled(String uid);

	/**
	 * Errors from PhoneGrid
	 * 
	 * @param severity
	 *            : ERROR_SEVERE, ERROR_WARNING, ERROR_INFO
	 * @param message
	 * @param code
	 */
	void error(int severity, String message, int code);

}
