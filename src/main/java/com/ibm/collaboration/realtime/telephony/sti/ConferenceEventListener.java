/*
 * Defines the callbacks a conference service delivers to registered listeners, in three groups:
 * conference data events, conference-wide control events keyed by conference number, and
 * participant events carried in a UserEvent. Data events hand over the service or the
 * ConferenceData, while each participant event wraps the conference id, user id, moderator and
 * external flags, an optional address URI and a reason code.
 */
package com.ibm.collaboration.realtime.telephony.sti;

/**
 * Listener interface for conference events.
 */
public interface ConferenceEventListener {
	// data events
	void onConferenceCreated(ConferenceService conf,String confNo);
	/**
	 * Started receives the whole ConferenceData rather than a number, so the handler can read
	 * dial-in numbers, PIN and expected participants from it.
	 */
	void onConferenceStarted(ConferenceData conf);
	void onConferenceStopped(String confNo);
	void onConferenceDeleted(String confNo);	
	
    // control events
	void onConferenceMuted(String confNo);
    void onConferenceUnMuted(String confNo);
    void onConferenceLocked(String confNo);
    void onConferenceUnLocked(String confNo);
    
    // participant events
    void onUserJoined(UserEvent event);
    void onUserMuted(UserEvent event);
    void onUserUnMuted(UserEvent event);
    void onUserDisconnected(UserEvent event);
    void onUserStartedSpeaking(UserEvent event);
    void onUserStoppedSpeaking(UserEvent event);

    /**
     * An event triggered by the conference service.
     */
    class UserEvent {
        private String _conferenceID;
        private String _userID;
        private String _addressUri;
        private boolean _moderator;
        private boolean _isExternal;
        private int _reasonCode;
        
        /**
         * Values for the reason code; a UserEvent from either constructor carries 0 until
         * setReasonCode is called, which matches neither constant.
         */
        public static final int INITIATOR_CANNOT_JOIN = 1;
        public static final int USER_UNREACHABLE = 2;

        /**
         * Delegates to the four-argument constructor for the common fields and then records the
         * address URI, which otherwise stays null.
         */
        public UserEvent(String conferenceID, String userID, boolean moderator, boolean isExternal, String addressUri) {
        	this(conferenceID, userID, moderator, isExternal);
        	_addressUri = addressUri;
        }
        
        public UserEvent(String conferenceID, String userID, boolean moderator, boolean isExternal) {
            _conferenceID = conferenceID;
            _userID = userID;
            _moderator = moderator;
            _isExternal = isExternal;
        }

        public String getConferenceID() {
            return _conferenceID;
        }

        public String getUserID() {
            return _userID;
        }

        public boolean isModerator() {
            return _moderator;
        }

        public boolean isExternal() {
            return _isExternal;
        }

        public int getReasonCode() {
        	return _reasonCode;
        }

        public void setReasonCode(int reasonCode) {
        	this._reasonCode = reasonCode;
        }

        public void setAddressUri(String addressUri) {
        	this._addressUri = addressUri;
        }

        public String getAddressUri() {
        	return _addressUri;
        }
        
        /**
         * Lists conference id, user id, moderator, external flag and reason code; the address URI
         * is not included.
         */
        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append("UserEvent [");
            sb.append("Conference Id:").append(_conferenceID);
            sb.append(" User Id:").append(_userID);
            sb.append(" Moderator:").append(_moderator);
            sb.append(" IsExternal:").append(_isExternal);
            sb.append(" Reason Code:").append(_reasonCode);
            sb.append("]");
            return sb.toString();
        }
    }
}
