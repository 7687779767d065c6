package com.ibm.collaboration.realtime.telephony.sti.event;

/**
* This event signals that an error has occurred during service processing.
*/
public interface ServiceErrorEvent extends STIEvent {

	/**
	 * Type string for service errors. The reason codes below come in ranges: 1 to 6 are general
	 * service problems, from 16 they concern rules, from 32 devices, and from 64 calls and
	 * conferences. Within each range the lowest value is the generic error of that range. The
	 * ranges are not contiguous decimal runs. Conference codes jump from 73 to 80, call codes from
	 * 89 to 96 and from 105 to 112, and the PIN codes 117 to 120 follow on from 116.
	 * SERVICE_CALL_ANSWER_ERROR stands alone at 256. Before adding a code, check every existing
	 * value, because two equal constants cannot be told apart by getReasonCode. NO_ERROR is 0, so
	 * a reason code left at the int default reads as no error. The getCallId value only has
	 * meaning for the call-related codes. For errors that are not tied to a call it may be null.
	 */
	public final static String TYPE = "serviceError";

	// This error code indicates that no error occurred.
	public final static int NO_ERROR = 0;

	// This error code indicates that the service is going down.
	public final static int SERVICE_SHUTDOWN = 1;

	// This error code indicates a service failure.
	public final static int SERVICE_FAILURE = 2;

	// This error code indicates that the service is not yet ready to do external operations.
	public final static int SERVICE_NOT_READY = 3;

	// This error code indicates that the service could not find a corresponding user session.
	public final static int SERVICE_USER_SESSION_NOT_FOUND = 4;

	// This error code indicates that the service encountered an error from the STI service thread.
	public final static int SERVICE_PROCESSING_ERROR = 5;

	// This error code indicates that the service failed to aquire a user token.
	public final static int SERVICE_FAILED_TO_GET_USER_TOKEN = 6;

	// This error code indicates that the service encountered a rule related error that cannot be more specifically identified.
	public final static int SERVICE_GENERIC_RULES_ERROR = 16;

	// This error code indicates that the service could not set a rule.
	public final static int SERVICE_SET_RULE_ERROR = 17;

	// This error code indicates that the service could not set all rules via XML.
	public final static int SERVICE_SET_RULES_XML_ERROR = 18;

	// This error code indicates that the service encountered a problem obtaining rules via XML.
	public final static int SERVICE_GET_RULES_XML_ERROR = 19;

	// This error code indicates that the service encountered a device related error that cannot be more specifically identified.
	public final static int SERVICE_GENERIC_DEVICE_ERROR = 32;

	// This error code indicates that the service could not set a preferred contact.
	public final static int SERVICE_SET_PREFERRED_TARGET_ERROR = 33;

	// This error code indicates that the service could not retrieve a device list.
	public final static int SERVICE_GET_DEVICE_LIST_ERROR = 34;

	// This error code indicates that the service could not retrieve named device lists.
	public final static int SERVICE_GET_NAMED_DEVICE_LISTS_ERROR = 35;

	// This error code indicates that the service could not retrieve a preferred contact.
	public final static int SERVICE_GET_PREFERRED_TARGET_ERROR = 36;

	// This error code indicates that the service could not set the device list.
	public final static int SERVICE_SET_DEVICE_LIST_ERROR = 37;

	// This error code indicates that the service encountered a problem setting a named device list.
	public final static int SERVICE_SET_NAMED_DEVICE_LIST_ERROR = 38;

	// This error code indicates that the number cannot be converted by the service.
	public final static int SERVICE_NUMBER_NOT_CONVERTIBLE_ERROR = 39;

	// This error code indicates that the service encountered a call related problem that cannot be more specifically identified.
	public final static int SERVICE_GENERIC_CALL_ERROR = 64;

	// This error code indicates that the service could not schedule a conference.
	public final static int SERVICE_CREATE_CONFERENCE_ERROR = 65;

	// This error code indicates that the service encountered a problem starting a conference.
	public final static int SERVICE_START_CONFERENCE_ERROR = 66;

	// This error code indicates that the service failed to dial the conference moderator.
	public final static int SERVICE_DIAL_CONFERENCE_MODERATOR_ERROR = 67;

	// This error code indicates that the service failed to dial a conference user.
	public final static int SERVICE_DIAL_CONFERENCE_USER_ERROR = 68;

	// This error code indicates that the service failed to stop the conference.
	public final static int SERVICE_STOP_CONFERENCE_ERROR = 69;

	// This error code indicates that the service failed to delete the conference.
	public final static int SERVICE_DELETE_CONFERENCE_ERROR = 70;

	// This error code indicates that the service failed to hang up the conference users.
	public final static int SERVICE_HANGUP_USERS_ERROR = 71;

	// This error code indicates that the service reports that the conference has ended.
	public final static int SERVICE_CONFERENCE_ENDED_ERROR = 72;

	// This error code indicates that the service failed to lock the conference.
	public final static int SERVICE_LOCK_CONFERENCE_ERROR = 73;

	// This error code indicates that the service failed to unlock the conference.
	public final static int SERVICE_UNLOCK_CONFERENCE_ERROR = 80;

	// This error code indicates that the service encountered an error cannot mute the conference.
	public final static int SERVICE_MUTE_CONFERENCE_ERROR = 81;

	// This error code indicates that the service encountered an error cannot unmute the conference.
	public final static int SERVICE_UNMUTE_CONFERENCE_ERROR = 82;

	// This error code indicates that the service failed to mute a user in the conference.
	public final static int SERVICE_MUTE_USER_ERROR = 83;

	// This error code indicates that the service failed to unmute a user in the conference.
	public final static int SERVICE_UNMUTE_USER_ERROR = 84;

	// This error code indicates that the service is attempting to access a conference that it cannot resolve.
	public final static int SERVICE_UNKNOWN_CONFERENCE = 85;

	// This error code indicates that the service could not process the request because it was received in an invalid state.
	public final static int SERVICE_INVALID_STATE_ERROR = 86;

	// This error code indicates that the service encountered an error while attempting to drop a call.
	public final static int SERVICE_DROP_CALL_ERROR = 87;

	// This error code indicates that the service encountered an unknown call log identifier.
	public final static int SERVICE_UNKNOWN_CALLID_ERROR = 88;

	// This error code indicates that the service cannot make outgoing calls because resources in use.
	public final static int SERVICE_CALL_RESOURCE_BUSY_ERROR = 89;

	// This error code indicates that the service cannot make outgoing calls because it cannot reach the user's calling device.
	public final static int SERVICE_CALL_UNABLE_TO_REACH_CALLING_DEVICE_ERROR = 96;

	// This error code indicates that the service encountered an error while attempting to conference calls.
	public final static int SERVICE_CALL_UNABLE_TO_CONFERENCE = 97;

	// This error code indicates that the service encountered an error while attempting to merge a conference.
	public final static int SERVICE_CALL_UNABLE_TO_MERGE = 98;

	// This error code indicates that the service encountered an error while attempting to transfer calls.
	public final static int SERVICE_CALL_UNABLE_TO_TRANSFER = 99;

	// This error code indicates that the service was unable to connect after receiving the NetDialConnectResponseMessage message.
	public final static int SERVICE_CALL_UNABLE_TO_CONNECT = 100;

	// This error code indicates that the service encountered an error while attempting to alternate for retrieve.
	public final static int SERVICE_CALL_UNABLE_TO_ALTERNATE_FOR_RETRIEVE = 101;

	// This error code indicates that the service encountered an error while attempting to hold after alternate.
	public final static int SERVICE_CALL_UNABLE_TO_HOLD_AFTER_ALTERNATE = 102;

	// This error code indicates that the service encountered an error while attempting to retrieve a call.
	public final static int SERVICE_CALL_UNABLE_RETRIEVE = 103;

	// This error code indicates that the service encountered an error while attempting to retrieve a call for alternate.
	public final static int SERVICE_CALL_UNABLE_TO_RETRIEVE_FOR_ALTERNATE = 104;

	// This error code indicates that the service encountered an error within the workflow.
	public final static int SERVICE_CALL_STATE_TRANSITION_WORKFLOW_FAILURE = 105;

	// This error code indicates that the service cannot resolve the consultation call in a conferencing request.
	public final static int SERVICE_CALL_UNABLE_TO_FIND_CONSULTATION = 112;

	// This error code indicates that the service was unable to hold a call.
	public final static int SERVICE_CALL_UNABLE_HOLD = 113;

	// This error code indicates that the service encountered an error attempting to hold a call.
	public final static int SERVICE_CALL_HOLD_ERROR = 114;

	// This error code indicates that the service encountered an error attempting to retrieve a call.
	public final static int SERVICE_CALL_RETRIEVE_ERROR = 115;

	// This error code indicates that the service encountered an error attempting to alternate a call.
	public final static int SERVICE_CALL_ALTERNATE_ERROR = 116;

	// This error code indicates that the service encountered an error attempting to answer a call.
	public final static int SERVICE_CALL_ANSWER_ERROR = 256;

	// This error code indicates that the service has failed to put a user online due to conflicting PIN uses.
	public final static int SERVICE_PIN_USER_ONLINE = 117;

	// This error code indicates that the service has failed to create a PIN user rule.
	public final static int SERVICE_PIN_RULE_CREATE_ERROR= 118;

	// This error code indicates that the service has failed to put a device online due to conflicts.
	public final static int SERVICE_PIN_RULE_ERROR_NO_DEVICE = 119;

	// This error code indicates that the service has failed to put a device online due to conflicts.
	public final static int SERVICE_PIN_DEVICE_ERROR= 120;

	/**
	* Returns the reason code of the error, one of the error codes above.
	*/
	public int getReasonCode();

	/**
	* Returns the reason text of the error.
	*/
	public String getReason();

	/**
	* Returns the call id of the affected call.
	*/
	public String getCallId();
}
