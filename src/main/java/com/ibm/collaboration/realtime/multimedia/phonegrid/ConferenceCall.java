package com.ibm.collaboration.realtime.multimedia.phonegrid;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.multimedia.video.gips.VideoProperties;

import java.io.InputStream;
import java.util.List;

import org.eclipse.swt.widgets.Canvas;

/**
 * Conference call interface. This interface is used to manage conferences.
 */
public interface ConferenceCall {

	/**
	 * Identifies the joined call; CallInvite.getUID gives the invite-side id.
	 */
	String getUID();

	/**
	 * Returns an int status whose meaning this interface does not define.
	 */
	public int sendDTMF(int event, int duration);

	/**
	 * Set custom properties
	 * 
	 * @param key
	 * @param value
	 */
	public void setProperty(String key, Object value);

	/**
	 * Get properties
	 * 
	 * @param key
	 * @return obj
	 */
	public Object getProperty(String key);

	/**
	 * The connection was broken
	 */
	public final static int CONNECTION_BROKEN = 0;

	/**
	 * The invite was rejected
	 */
	public final static int INVITE_REJECTED = 1;

	/**
	 * The call was closed by client (user pressed disconnect button)
	 */
	public final static int CONNECTION_CLOSED_SELF = 2;

	/**
	 * The call was closed by other party
	 */
	public final static int CONNECTION_CLOSED_OTHER_PARTY = 3;

	/**
	 * The connection failed
	 */
	public final static int CONNECTION_FAILED = 4;

	/**
	 * The call was terminated normally due to the disconnection of all callers
	 */
	public final static int CALL_TERMINATED = 5;

	/**
	 * Connect to the conference. The call must be created (with accept invite) first.
	 * 
	 * @return called successfully
	 * @throws PhoneGridException
	 */
	public boolean connect() throws PhoneGridException;

	/**
	 * Enables video capability in a call
	 * 
	 * @param videoProperties
	 * @param remoteCanvas
	 * @param localCanvas
	 * @param users
	 * @throws PhoneGridException
	 */
	public void startVideo(VideoProperties videoProperties, Canvas remoteCanvas, Canvas localCanvas, List users)
			throws PhoneGridException;

	/**
	 * Disables video capability in a call
	 * 
	 * @throws PhoneGridException
	 */
	public void stopVideo() throws PhoneGridException;

	/**
	 * Mutes the user own video capture
	 * 
	 */
	public void muteVideo(boolean internalUse);

	/**
	 * Unmutes the user own video capture
	 * 
	 */
	public void unmuteVideo(boolean internalUse);

	/**
	 * Mutes someone's video capture
	 * 
	 * @param userId
	 */
	public boolean muteUserVideo(String userId) throws PhoneGridException;

	/**
	 * Unmutes someone's video capture
	 * 
	 * @param userId
	 */
	public boolean unmuteUserVideo(String userId) throws PhoneGridException;

	/** Returns Maximum bit rate for upload **/
	public int getMaximumBitRate();

	/**
	 * Sets the maximum sustainable bit rate for the upload to the server
	 */
	public void setMaximumBitRate(int maxRate);

	/**
	 * returns if a call is a videocall
	 * 
	 * @return video = true, audio = false
	 */
	public boolean isVideoCall();

	/**
	 * sets a call to video or audio call
	 * 
	 * @param videoCall
	 *            : video = true, audio = false
	 */
	public void setVideoCall(boolean videoCall);

	/**
	 * returns true if is connected fully to a conference
	 *
	 * @return True if connected
	 */
	public boolean isConnected();

	/**
	 * Disconnects from the conference
	 * 
	 */
	public boolean leaveConference();

	/**
	 * Pauses the call
	 */
	public boolean pause() throws PhoneGridException;

	/**
	 * Is this call paused
	 * 
	 * @return True if it is paused
	 */
	public boolean isCallPaused();

	/**
	 * Resumes a paused call
	 */
	public boolean resume() throws PhoneGridException;

	/**
	 * The owner of this conference
	 */
	public String getOwner();

	/**
	 * Get moderators
	 */
	public String[] getModerators();

	/**
	 * Check if this user is a moderator
	 */
	public boolean isModerator(String callerId);

	/**
	 * Check if this user is connected in this conference
	 */
	public boolean isOnCall(String callerId);

	/**
	 * Check whether the user has been muted
	 */
	public boolean isMuted(String callerId);

	/**
	 * Get the topic of the conference
	 */
	public String getTopic();

	/**
	 * The duration in seconds of this call when started.
	 * 
	 * @return duration in seconds
	 */
	public long getDuration();

	/**
	 * Is this call private
	 * 
	 * @return True if it is private
	 */
	public boolean isPrivate();

	/**
	 * Get callers in this conference.
	 */
	public String[] getCallers();

	/** Stops the microphone. **/
	public void muteMicrophone();

	/**
	 * Resumes the microphone.
	 */
	public void unmuteMicrophone();

	/**
	 * Get all allowed callers when this is a private call
	 * 
	 * @return
	 */
	public String[] getAllowedCallers();

	/**
	 * Returns if the microphone is muted locally
	 * 
	 * @return True if microphone is muted
	 */
	public boolean isMicrophoneMuted();

	/** Sets the microphone in medium quality. **/
	public void setCodecQualityMedium();

	/** Sets the microphone in high quality. **/
	public void setCodecQualityHigh();

	/** Sets the microphone in best quality. **/
	public void setCodecQualityBest();

	/**
	 * Kills the conference.
	 * 
	 * @param cancel
	 *            cancel incoming invitations.
	 */
	public void destroy(boolean cancel);

	/**
	 * Mute a user in the conference.
	 * 
	 * @param callerId
	 *            of the user to be muted.
	 * @throws PhoneGridException
	 */
	public boolean muteUser(String callerId) throws PhoneGridException;

	/**
	 * Unmute a user in the conference.
	 * 
	 * @param callerId
	 *            of the user to be unmuted.
	 * @throws PhoneGridException
	 */
	public boolean unmuteUser(String callerId) throws PhoneGridException;

	/**
	 * Kick someone out.
	 * 
	 * @param callerId
	 * @throws PhoneGridException
	 */
	public boolean kickUser(String callerId) throws PhoneGridException;

	/**
	 * Allow someone to join this private call
	 * 
	 * @param callerId
	 *            if the user to be allowed.
	 * @throws PhoneGridException
	 */
	boolean allowUser(String callerId) throws PhoneGridException;

	/**
	 * Deny someone to join this private call
	 * 
	 * @param callerId
	 * @throws PhoneGridException
	 */
	boolean denyUser(String callerId) throws PhoneGridException;

	/**
	 * Add more users into the conference
	 * 
	 * @param callerId
	 *            of the user to add into the conference
	 * @param fromVCard
	 * @param invitationMessage
	 *            message of the invitation
	 * @return UID of the invite.
	 * @throws PhoneGridException
	 */
	public int inviteUser(String callerId, String fromVCard, String invitationMessage) throws PhoneGridException;

	/**
	 * Cancel an invitation for this call
	 * 
	 * @param UID
	 *            of the invite to be cancelled
	 */
	public void cancelInvite(String UID) throws PhoneGridException;

	/**
	 * SIP handling (private API)
	 * 
	 * @param uri
	 * @param caller
	 * @param message
	 * @return uri
	 * @throws PhoneGridException
	 */
	public String inviteSIP(String uri, String caller, String message) throws PhoneGridException;

	/**
	 * Propagates a topic change to all callers in this conference
	 * 
	 * @param topic
	 * @throws PhoneGridException
	 */
	public boolean changeTopic(String topic) throws PhoneGridException;

	/**
	 * Sets or unsets a caller to be a moderator
	 * 
	 * @param callerId
	 * @param flag
	 *            : set to true = make moderator, false = remove moderator
	 * @throws PhoneGridException
	 */
	public boolean setModerator(String callerId, boolean flag) throws PhoneGridException;

	/**
	 * Add a conference observer
	 * 
	 * @param listener
	 */
	public void addConferenceObserver(ConferenceCallListener[] listener);

	/**
	 * Removes as conference observer
	 * 
	 * @param listener
	 */
	public void removeConferenceObserver(ConferenceCallListener listener);

	/**
	 * Plays a pcm file as microphone input for this call
	 * 
	 * @param path
	 *            of file to be streamed. Note: must be exact path full path.
	 * @throws PhoneGridException
	 */
	public void playPCMAsMicrophone(String path, boolean mixed, boolean continuous) throws PhoneGridException;

	/**
	 * Plays a mp3 file as microphone input for this call
	 * 
	 * @param path
	 *            of file to be streamed. Note: must be exact path full path.
	 * @throws PhoneGridException
	 */
	public void playMP3AsMicrophone(String path, boolean mixed, boolean continuous) throws PhoneGridException;

	/**
	 * Plays a wav file as microphone input for this call
	 * 
	 * @param path
	 *            of file to be streamed. Note: must be exact path full path.
	 * @throws PhoneGridException
	 */
	public void playWAVAsMicrophone(String path, boolean mixed, boolean continuous) throws PhoneGridException;

	/**
	 * Plays a wav stream as microphone input for this call
	 * 
	 * @param is
	 *            stream with the wav data
	 * @throws PhoneGridException
	 */
	public void playWAVAsMicrophone(InputStream is, byte[] tempStorage, boolean continuos) throws PhoneGridException;

	/**
	 * Same contract as the other file-as-microphone methods: a full path, plus the mixed and
	 * continuous flags.
	 */
	public void playILBCAsMicrophone(String path, boolean mixed, boolean continuous) throws PhoneGridException;

	/**
	 * Stops whichever file the play...AsMicrophone methods started.
	 */
	public void stopPlayingFileAsMicrophone();

	public boolean isPlayingFileAsMicrophone();

	/** Starts recording the call **/
	void startRecordingCall(String filePath, boolean merged) throws PhoneGridException;

	/** Stops recording the call **/
	void stopRecordingCall();

	/** True if it is recording a call **/
	boolean isRecordingCall();

	/**
	 * Community this conference belongs to.
	 */
	public CommunityInternal getCommunity();

}
