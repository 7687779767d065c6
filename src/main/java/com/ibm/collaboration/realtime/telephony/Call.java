/*
 * Declares one telephony call. It covers state queries, participants and moderators, actions such
 * as pause, mute, lock, merge and transfer, DTMF tones, and video on SWT canvases. Most methods
 * can throw TelephonyServiceException. Observers learn of changes through CallListener, the
 * property-change listeners and the capability manager.
 */
package com.ibm.collaboration.realtime.telephony;

import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;

import java.util.List;
import java.util.Properties;

public interface Call {
	String getId();
	boolean isActive();
	boolean isConnected();
	boolean isEnded();
	boolean isPaused();
	boolean isLocked();
	boolean isMuted();
	boolean isAudioCall();
	boolean isVideoCall();
	boolean isTelephoneCall();
	boolean isConferenceCall();
	/**
	 * Capabilities are asked about by plain string names.
	 */
	boolean isCapabilitySupported(String capability);
	boolean canStartVideo();
	CallOptions getCallOptions();
	EndpointDescriptor getEndpoint();
	/**
	 * The endpoint can be replaced after the call exists, and replacing it can fail.
	 */
	void setEndpoint(EndpointDescriptor endpoint) throws TelephonyServiceException;
	Participant getLocalParticipant() throws TelephonyServiceException;
	Participant getInitiator();
	Participant getParticipant(String participantId) throws TelephonyServiceException;
	/**
	 * These are raw Lists, so callers must cast their elements.
	 */
	List getParticipants() throws TelephonyServiceException;
	List getModerators();
	List getMergeableCalls() throws TelephonyServiceException;
	int getParticipantInvitedCount() throws TelephonyServiceException;
	Object getProviderData();
	Properties getProperties() throws TelephonyServiceException;
	void setProperty(String key, String value);
	java.util.Date getStartTime();
	/** Tells its property-change listeners when the call's capabilities change (property "Capabilities"). */
	java.beans.PropertyChangeSupport getCapabilityManager();
	/** Watches the call's "participantAdded" and "connected" changes. */
	void addPropertyChangeListener(java.beans.PropertyChangeListener listener);
	void removePropertyChangeListener(java.beans.PropertyChangeListener listener);
	com.ibm.collaboration.realtime.telephony.device.MediaPlayer getVideoPlayer() throws TelephonyServiceException;
	void addListener(CallListener listener) throws TelephonyServiceException;
	void removeListener(CallListener listener) throws TelephonyServiceException;
	void addParticipant(Address address) throws TelephonyServiceException;
	/**
	 * This is the batch form of addParticipant and takes a raw List of addresses.
	 */
	void addParticipants(List addresses) throws TelephonyServiceException;
	/** Drops the participant from the call. */
	void removeParticipant(String participantId) throws TelephonyServiceException;
	void addModerator(String participantId) throws TelephonyServiceException;
	/**
	 * Answering an incoming call takes its own options, apart from those getCallOptions returns.
	 */
	void connectIncomingCall(CallOptions options) throws TelephonyServiceException;
	void endCall() throws TelephonyServiceException;
	void leaveCall() throws TelephonyServiceException;
	void pauseCall() throws TelephonyServiceException;
	void resumeCall() throws TelephonyServiceException;
	void lockCall() throws TelephonyServiceException;
	void unlockCall() throws TelephonyServiceException;
	void muteCall() throws TelephonyServiceException;
	void unmuteCall() throws TelephonyServiceException;
	void mergeCalls(Call call) throws TelephonyServiceException;
	void transferCall(Address address) throws TelephonyServiceException;
	/**
	 * DTMF goes either as a string of digits or as one event code.
	 */
	void sendDtmfDigits(String digits) throws TelephonyServiceException;
	void sendDtmfEvent(int eventCode) throws TelephonyServiceException;
	/**
	 * Which layouts are allowed depends on whether the video is full screen.
	 */
	List getAllowedVideoLayouts(boolean fullScreen);
	void setVideoLayout(String layout);
	/**
	 * This method takes both a local and a remote canvas, while startLocalVideo takes only the
	 * local one.
	 */
	void startVideo(org.eclipse.swt.widgets.Canvas localCanvas, org.eclipse.swt.widgets.Canvas remoteCanvas) throws TelephonyServiceException;
	void startLocalVideo(org.eclipse.swt.widgets.Canvas localCanvas) throws TelephonyServiceException;
	void stopLocalVideo() throws TelephonyServiceException;
	void stopVideo() throws TelephonyServiceException;
	void showHideVideoCanvasCitrix(boolean show);
}
