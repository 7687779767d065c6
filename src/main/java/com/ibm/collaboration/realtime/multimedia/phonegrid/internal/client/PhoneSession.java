/*
 * Declares the operations a phonegrid session offers: authentication and version checks, topic,
 * moderator, recorder and caller queries, per-user actions such as invite, mute, kick and DTMF,
 * and creating, joining and leaving conference calls. Most operations can throw
 * PhoneGridException, while isOpen, isAuthenticated, getAllowedCallers and a few other accessors
 * cannot. Failures can also be read afterwards through hasException and getException.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.multimedia.phonegrid.ConferenceCallListener;
import com.ibm.collaboration.realtime.multimedia.phonegrid.PhoneGridException;

/**
 * Common interface for phone session
 */
public interface PhoneSession {
	String getConfID();
	
	void authenticate() throws PhoneGridException;

	String getVersion();
	
	boolean isAuthenticated();

	String getMixerID();

	/**
	 * Registered observers receive the PhoneGridSessionListener callbacks: connectionClosed,
	 * outdatedVersion, error and ringResponse.
	 */
	void addObserver(PhoneGridSessionListener listener);

	boolean hasException();

	PhoneGridException getException();

	String getTopic() throws PhoneGridException;

	void pauseCall() throws PhoneGridException;

	void resumeCall() throws PhoneGridException;

	String inviteUser(String userID, String name) throws PhoneGridException;

	String callSIPNumber(String number, String name, String userID) throws PhoneGridException;

	void close(boolean confirm) throws PhoneGridException;

	boolean getPrivateMode() throws PhoneGridException;

	String[] getCurrentRecorders() throws PhoneGridException;

	String[] getModerators() throws PhoneGridException;

	String[] getAllowedCallers();

	String getOwner() throws PhoneGridException;

	String setTopic(String topic) throws PhoneGridException;

	String allowUser(String userId) throws PhoneGridException;

	String sendDTMF(int i, int j) throws PhoneGridException;

	String setModerator(String userId, boolean moderator) throws PhoneGridException;

	String denyUser(String userId) throws PhoneGridException;
	
	String muteUser(String userId) throws PhoneGridException;

	void notifyRecordingCall(String userId, boolean on) throws PhoneGridException;

	void notifyRingResponse(int errorCode) throws PhoneGridException;
	
	String unmuteUser(String userId) throws PhoneGridException;

	String kickUser(String userId) throws PhoneGridException;

	ConferenceCallImpl createConferenceCall(ConferenceCallListener[] listeners, String subject, String callID)
			throws PhoneGridException;

	ConferenceCallImpl getConferenceCall(String confID, ConferenceCallListener[] listeners) throws PhoneGridException;

	void joinConferenceCall(String pin, String[] mixerIDs, int type) throws PhoneGridException;

	void leaveConferenceCall() throws PhoneGridException;

	boolean isOpen();

	void open();

	CommunityInternal getCommunity();

	void cancelInvite(String userId);

	String getUserId();
}
