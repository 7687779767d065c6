package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.mixer;

import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips.GIPSChannel;
import com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoChannel;

/**
 * Per-conference state for one participant; a pick-up time of -1 means the caller has not picked
 * up yet.
 */
public class Caller {
	private String userID;
	private boolean hostingMixer = false;
	private GIPSChannel channel;
	private GIPSVideoChannel videoChannel;
	/**
	 * Stays -1 until setPickedUp is called, for SIP callers only; other callers are stamped at
	 * construction.
	 */
	private long pickUpTimeMs = -1; // Time that the caller was picked up.
	private boolean isRecordingCall = false;
	private boolean sipCall = false;
	private String label;
	private int voiceActivity = 0;
	/**
	 * Default DTMF RTP payload type is 99 until setDtmfPayload is called.
	 */
	private int dtmfPayload = 99; // DTMF payload type
	private String videoCodec;
	private int videoCodecWidth;
	private int videoCodecHeight;
	private int videoPort;

	private boolean videoStarted = false;
	private boolean selfMuted; // is the caller muted(self)
	private int sendingReflectorVideoRTPId; // id of the sending reflector
	private int sendingReflectorVideoRTCPId; // id of the channel which receives

	protected Caller(String userID, boolean isSip) {
		this.userID = userID;
		this.sipCall = isSip;
		// The label starts as the user ID and can be changed later with setLabel.
		this.label = userID;
		// SIP callers count as picked up only after setPickedUp; other callers are picked up as
		// soon as they are created.
		if (!this.sipCall) {
			this.pickUpTimeMs = System.currentTimeMillis();
		}
	}

	public String getUserID() {
		return this.userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public GIPSChannel getChannel() {
		return this.channel;
	}

	protected void setChannel(GIPSChannel channel) {
		this.channel = channel;
	}

	public boolean isHostingMixer() {
		return this.hostingMixer;
	}

	public void setHostingMixer(boolean hostingMixerFlag) {
		this.hostingMixer = hostingMixerFlag;
	}

	/**
	 * Get if this caller is being recorded.
	 * 
	 * @return If the caller is or is not recording.
	 */
	public boolean isRecordingCall() {
		return this.isRecordingCall;
	}

	/**
	 * Set a value to indicate whether the caller is being recorded.
	 * 
	 * @param isRecordingCall
	 */
	public void setRecordingCall(boolean isRecordingCall) {
		this.isRecordingCall = isRecordingCall;
	}

	/**
	 * Determine if the caller joined using sip.
	 * 
	 * @return True if caller joined using sip
	 */
	public boolean isSipCall() {
		return this.sipCall;
	}

	public void setSipCall(boolean isSipCall) {
		this.sipCall = isSipCall;

	}

	/**
	 * Determine if the caller has picked up the conference call.
	 * 
	 * @return True if a pick up time has been set
	 */
	public boolean hasPickedUp() {
		// Check if we have already picked up
		if (this.pickUpTimeMs != -1) {
			return true;
		}
		return false;
	}

	/**
	 * Set the time when the caller was picked up.
	 */
	public void setPickedUp() {
		this.pickUpTimeMs = System.currentTimeMillis();

	}

	/**
	 * The user label.
	 * 
	 * @return The user label.
	 */
	public String getLabel() {
		return this.label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int getVoiceActivity() {
		return this.voiceActivity;
	}

	public void setVoiceActivity(int voiceActivity) {
		this.voiceActivity = voiceActivity;
	}

	public long getPickUpTimeMs() {
		return this.pickUpTimeMs;
	}

	public int getDtmfPayload() {
		return this.dtmfPayload;
	}

	public void setDtmfPayload(int dtmfPayload) {
		this.dtmfPayload = dtmfPayload;
	}

	public GIPSVideoChannel getVideoChannel() {
		return this.videoChannel;
	}

	public void setVideoChannel(GIPSVideoChannel videoChannel) {
		this.videoChannel = videoChannel;
	}

	public boolean isVideoStarted() {
		return this.videoStarted;
	}

	public void setVideoStarted(boolean started) {
		this.videoStarted = started;
	}

	public boolean isSelfMuted() {
		return this.selfMuted;
	}

	public void setSelfMuted(boolean selfMuted) {
		this.selfMuted = selfMuted;
	}

	public int getSendingReflectorVideoRTCPId() {
		return this.sendingReflectorVideoRTCPId;
	}

	public void setSendingReflectorVideoRTCPId(int channelID) {
		this.sendingReflectorVideoRTCPId = channelID;
	}

	public int getSendingReflectorVideoRTPId() {
		return this.sendingReflectorVideoRTPId;
	}

	public void setSendingReflectorVideoRTPId(int channelID) {
		this.sendingReflectorVideoRTPId = channelID;
	}

	public String getVideoCodec() {
		return this.videoCodec;
	}

	public void setVideoCodec(String codec) {
		this.videoCodec = codec;
	}

	public int getVideoCodecHeight() {
		return this.videoCodecHeight;
	}

	public void setVideoCodecHeight(int height) {
		this.videoCodecHeight = height;
	}

	public int getVideoCodecWidth() {
		return this.videoCodecWidth;
	}

	public void setVideoCodecWidth(int width) {
		this.videoCodecWidth = width;
	}

	public int getVideoPort() {
		return this.videoPort;
	}

	public void setVideoPort(int port) {
		this.videoPort = port;
	}
}
