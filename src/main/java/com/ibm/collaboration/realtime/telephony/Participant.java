/*
 * One party of a call: its id, the call it belongs to, its address and name, and its mute, video,
 * pause and silence states, with the actions that change them. Volume and every state-changing
 * action may fail with TelephonyServiceException.
 */
package com.ibm.collaboration.realtime.telephony;

import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;

public interface Participant {
	String getId();
	/**
	 * The id of the call this party is in, the same kind of id that CallEvent.getCallId carries.
	 */
	String getCallId();
	String getAddressUri();
	String getDisplayName();
	ParticipantStatus getStatus();
	double getVolume() throws TelephonyServiceException;
	void setVolume(double volume) throws TelephonyServiceException;
	boolean isModerator();
	boolean isPaused();
	boolean isAudioMuted();
	boolean isMuted();
	boolean isVideoMuted();
	boolean isMuteLocked();
	boolean isMutedByModerator();
	boolean isVideoMutedByModerator();
	boolean isSilenced();
	void muteAudio() throws TelephonyServiceException;
	void unmuteAudio() throws TelephonyServiceException;
	void muteVideo() throws TelephonyServiceException;
	void unmuteVideo() throws TelephonyServiceException;
	void muteLocked() throws TelephonyServiceException;
	void requestUnmute(boolean request) throws TelephonyServiceException;
	void mute() throws TelephonyServiceException;
	void unmute() throws TelephonyServiceException;
	void muteUnLocked() throws TelephonyServiceException;
	void silence() throws TelephonyServiceException;
	void silenceAudio() throws TelephonyServiceException;
}
