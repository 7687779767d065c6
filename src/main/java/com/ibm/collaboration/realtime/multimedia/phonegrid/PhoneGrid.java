package com.ibm.collaboration.realtime.multimedia.phonegrid;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.multimedia.phonegrid.telephony.TelephonyInvite;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * This is the main class for accessing PhoneGrid. By using this class you can create a
 * ConferenceCall when you accept a CallInvite or create, send and manage any TelephonyInvite.
 * 
 */
public interface PhoneGrid {

	/** PhoneGrid capability of the places. **/
	public final static String CAPABILITY = "phonegrid";

	/**
	 * Local audio loopback test, ended with stopAudioTest; mixedMic is passed to the engine.
	 */
	public void startAudioTest(boolean mixedMic) throws PhoneGridException;

	/** Initializes the media subsystem. **/
	public void init(int userId) throws PhoneGridException;

	/**
	 * Initialize video engine
	 * 
	 * @param id
	 *            : == local user id
	 * @param showStatistics
	 * @throws PhoneGridException
	 */
	public void initVideo(int id, boolean showStatistics) throws PhoneGridException;

	/**
	 * Reports whether a recording (microphone) device can be used.
	 */
	public boolean isRecordingAvailable() throws PhoneGridException;

	/**
	 * Reports whether a playout (speaker) device can be used.
	 */
	public boolean isPlayoutAvailable() throws PhoneGridException;

	public void stopAudioTest();

	/**
	 * Sets the debug mode.
	 * 
	 * @param flag
	 */
	public void setDebugMode(boolean flag) throws PhoneGridException;

	/** Gets the available microphone device list. **/
	public String[] getAudioDevicesRecording() throws PhoneGridException;

	/** Gets the available speaker device list. **/
	public String[] getAudioDevicesPlayout() throws PhoneGridException;

	/** Selects a recording device. **/
	public void setAudioDeviceIn(String name, boolean save) throws PhoneGridException;

	/** Selects a play out device. **/
	public void setAudioDeviceOut(String name, boolean save) throws PhoneGridException;

	/** Selects a play out device for the ring. **/
	public void setAudioDeviceRing(String name, boolean save) throws PhoneGridException;

	/** Gets the currently used recording device. **/
	public String getAudioDeviceIn() throws PhoneGridException;

	/** Gets the currently used play out device. **/
	public String getAudioDeviceOut() throws PhoneGridException;

	/** Gets the ring device. **/
	public String getAudioDeviceRing() throws PhoneGridException;

	/** Sets all audio device at once. **/
	public void setAudioDevices(String in, String out, String ring, boolean save) throws PhoneGridException;

	/**
	 * Sets the Do Not Disturb mode. When DND mode is enabled, no incoming notifications are
	 * received.
	 */
	public void setDNDMode(boolean flag);

	/** Allows turning on or off VoiceMail **/
	public void enableVoiceMail(boolean flag);

	/** Allows turning on or off sounds alerts **/
	public void setSoundAlertsEnabled(boolean flag);

	/** Returns if the sound alerts are enabled **/
	public boolean isSoundAlertsEnabled();

	/** Sets microphone boost enabled (for low microphones) **/
	public void setMicrophoneBoostEnabled(boolean flag) throws PhoneGridException;

	/** Returns if the microphone boost gain is enabled **/
	public boolean isMicrophoneBoostEnabled();

	/**
	 * Returns the Do Not Disturb mode.
	 * 
	 * @return DND state if true DND is set if false DND is not set.
	 */
	public boolean getDNDMode();

	/**
	 * Sets file used to ring on incoming call.
	 * 
	 * @param file
	 *            the calling sound.
	 */
	public void setSoundCalleeRing(File file) throws PhoneGridException;

	/**
	 * Gets the sound used when receiving a call.
	 */
	public String getSoundCalleeRing();

	/**
	 * Sets file used to ring when making an outgoing call.
	 * 
	 * @param file
	 *            the called sound.
	 */
	public void setSoundCallerRing(File file) throws PhoneGridException;

	/**
	 * Gets the sound used when making a call.
	 */
	public String getSoundCallerRing();

	/**
	 * Sets the file used on busy tone when a user is busy.
	 * 
	 * @param file
	 *            the busy tone sound.
	 */
	public void setSoundBusyTone(File file) throws PhoneGridException;

	/** Gets the sound used when busy. **/
	public String getSoundBusyTone();

	/**
	 * Sets the file used to ring when this conference is paused.
	 * 
	 * @param file
	 *            the pause sound.
	 */
	public void setSoundPauseCall(File file) throws PhoneGridException;

	/** Gets the sound used on paused call. **/
	public String getSoundPauseCall();

	/**
	 * Sets the file used to ring when this conference is resumed.
	 * 
	 * @param file
	 *            the resume sound.
	 */
	public void setSoundResumeCall(File file) throws PhoneGridException;

	/** Gets the sound used on resumed call. **/
	public String getSoundResumeCall();

	/**
	 * Sets the file used to ring when this conference is hang up.
	 * 
	 * @param file
	 *            the hangup sound.
	 */
	public void setSoundHangUpCall(File file) throws PhoneGridException;

	/** Gets the call hangup sound. **/
	public String getSoundHangUpCall();

	/** If a SIP phone API is available. **/
	public boolean isSIPAvailable();

	/** If the SIP API is enabled. **/
	public boolean isSIPEnabled();

	/**
	 * Enable the SIP API.
	 * 
	 * @param gatewayIps
	 *            IP address list of the SIP gateway.
	 * @param userId
	 *            SIP user id.
	 * @param password
	 *            SIP password.
	 * @param domain
	 *            SIP domain to the SIP gateway.
	 * @param port
	 *            number
	 * @throws PhoneGridException
	 */
	public void enableSIP(String[] gatewayIps, String userId, String password, String domain, int port)
			throws PhoneGridException;

	/**
	 * Register a SIP device.
	 * 
	 * @param ip
	 *            to register.
	 * @param port
	 *            to register.
	 * @throws PhoneGridException
	 */
	public void registerSIP(String ip, int port) throws PhoneGridException;

	/**
	 * Destroy PhoneGrid and release all resources.
	 * 
	 * @throws PhoneGridException
	 */
	public void destroy() throws PhoneGridException;

	/** Toggles the voice activity detection. **/
	public void toggleVAD(boolean active);

	/**
	 * Get the current state of Voice Activity Detection
	 * 
	 * @return true is active false otherwise
	 */
	public boolean getVADStatus();

	/** Toggles the echo cancellation. **/
	public void toggleEC(boolean active) throws PhoneGridException;

	/** Toggles the automatic gain control. **/
	public void toggleAG(boolean active) throws PhoneGridException;

	/**
	 * Sets the noise reduction level.
	 * 
	 * @throws PhoneGridException
	 */
	public void setNR(int dB) throws PhoneGridException;

	/**
	 * Sets the volume on the speaker.
	 * 
	 * @throws PhoneGridException
	 */
	public int setSpeakerVolume(int level) throws PhoneGridException;

	/**
	 * Returns the speaker's current volume level
	 * 
	 * @return The value of the volume
	 * @throws PhoneGridException
	 */
	public int getSpeakerVolume() throws PhoneGridException;

	/**
	 * Sets the volume of the microphone.
	 * 
	 * @throws PhoneGridException
	 */
	public int setMicVolume(int level) throws PhoneGridException;

	/**
	 * Returns the microphone's current volume level
	 * 
	 * @return The value of the volume
	 * @throws PhoneGridException
	 */
	public int getMicVolume() throws PhoneGridException;

	/** Enables or disables the trace. **/
	public void setTrace(boolean active, String folder) throws PhoneGridException;

	/**
	 * Create a conference call.
	 * 
	 * @param community
	 * @param ips
	 *            the mixers to connect the conference
	 * @param isPrivate
	 * @param mixerPort
	 * @param placeId
	 * @param listeners
	 * @param community_id
	 * @return conference
	 * @throws PhoneGridException
	 */
	public ConferenceCall createConference(CommunityInternal community, String[] ips, boolean isPrivate, int mixerPort,
			String placeId, ConferenceCallListener[] listeners, String community_id) throws PhoneGridException;

	/**
	 * This method adds a listener for any invite that may be sent to the user. You must add your
	 * listeners first or you will miss all incoming invites.
	 * 
	 * @param listener
	 */
	public void addCallObserver(PhoneGridListener listener);

	/**
	 * Return PhoneGrid's version
	 * 
	 * @return
	 */
	public String getPhoneGridVersion();

	/**
	 * Turns ringing for conference invites on or off.
	 */
	public void setConfInviteRing(boolean value);

	/**
	 * Plays a given file as the speaker outputs. (Outside of conference)
	 * 
	 * @param filename
	 *            path of the .WAV file
	 * @throws PhoneGridException
	 */
	public void playWAVFileLocally(String filename) throws PhoneGridException;

	/**
	 * Plays a given file as the speaker outputs. (Outside of conference)
	 * 
	 * @param filename
	 *            path of the .PCM file
	 * @throws PhoneGridException
	 */
	public void playPCMFileLocally(String filename) throws PhoneGridException;

	/**
	 * Plays a given file as the speaker outputs. (Outside of conference)
	 * 
	 * @param file
	 *            InputStream with WAV file
	 * @param streamBuffer
	 *            to transfer from the stream to the player
	 * @throws PhoneGridException
	 */
	public void playWAVFileLocally(InputStream file, byte[] streamBuffer) throws PhoneGridException;

	/** Plays a given ILBC file as the speaker outputs. (Outside of conference) */
	public void playILBCFileLocally(String iLBCfilename) throws PhoneGridException;

	/**
	 * Is playing a file
	 * 
	 * @return True if it is playing a file
	 */
	public boolean isPlayingFile();

	/** Stops the current playing file. **/
	public void stopPlayingFile();

	/**
	 * Plays a given MP3 file as the speaker outputs. (Outside of conference)
	 * 
	 * @param filename
	 *            path of the MP3 file
	 * @throws PhoneGridException
	 */
	public void playMP3FileLocally(String filename) throws PhoneGridException;

	/**
	 * Throws IOException when the file cannot be read.
	 */
	public long getFileDuration(String filePath) throws IOException, PhoneGridException;

	/**
	 * Sends a telephony invite to another user for a place phone call. This method is used when the
	 * user wants to call telephony numbers or another user or a place.
	 * 
	 * @param community
	 *            the user will call
	 * @param calleeId
	 *            can be email, prefix phones, telephone number or cluster plus owner.
	 * @param message
	 *            that might be displayed while the call is ringing
	 * @param placeId
	 *            is the place where the call will be initiated (it must be of caller's)
	 * @param callee_id_type
	 *            PlaceReference.SIP_CALL, PlaceReference.TELEPHONY_CALL, PlaceReference.USER_CALL,
	 *            PlaceReference.PLACE_CALL
	 * @param mode
	 *            PlaceReference.CALL_VIDEO_AUDIO_AVAILABLE or
	 *            PlaceReference.CALL_AUDIO_ONLY_AVAILABLE
	 * @param topic
	 * @param arg7
	 *            sip uri, each parameter must be separated by space.
	 *            username[[:password]@] host_name[:port_number] [/cluster] ex:
	 *            someone@ph3-2.example:8000/prefix
	 * @param extra1
	 * @param extra2
	 * @return an outgoing call to a user, if accepted the call will be active link to an old call,
	 *         null
	 * @throws PhoneGridException
	 */
	public TelephonyInvite sendTelephonyInvite(CommunityInternal community, String calleeId, String message,
			String placeId, int callee_id_type, int mode, String topic, String arg7, String extra1, String extra2)
			throws PhoneGridException;

	/**
	 * Sets file used to ring when this conference is ending.
	 * 
	 * @param file
	 *            the hangup sound.
	 */
	public void setSoundLeaveCall(File file) throws PhoneGridException;

	/**
	 * Sets file used to ring when this conference is joined meaning it is ready to talk.
	 * 
	 * @param file
	 *            the joined sound.
	 */
	public void setSoundJoinCall(File file) throws PhoneGridException;

	/**
	 * Sets the timeout (ms) to ring on an outgoing call to multiple endpoints
	 * 
	 * @param ringTimeoutMs
	 */
	public void setRingTimeoutMs(long ringTimeoutMs);

}
