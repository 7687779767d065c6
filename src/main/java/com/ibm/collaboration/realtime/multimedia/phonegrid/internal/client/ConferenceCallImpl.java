/*
 * Client side of one conference call that joins a signalling session (pgs) to a ConfClient that
 * carries the local audio and video. User actions such as mute, invite, pause or record go both to
 * the session and to the local media. Server events come back through the protected callbacks
 * (callerJoined, userMuted, topicChanged and so on), which update the caller, moderator and mute
 * lists and then notify ConferenceCallListeners on background Eclipse Jobs. A static list of live
 * calls is shared by all instances: connecting or resuming one call pauses another, and destroying
 * a call resumes one that was paused that way. The expected order is construct, set mixer
 * addresses, port and key, connect, and finally destroy.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client;

import com.ibm.collaboration.realtime.im.community.CommunityHostFilter;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityProviderIdFilter;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.im.community.ICommunityFilter;
import com.ibm.collaboration.realtime.multimedia.phonegrid.ConferenceCall;
import com.ibm.collaboration.realtime.multimedia.phonegrid.ConferenceCallListener;
import com.ibm.collaboration.realtime.multimedia.phonegrid.PhoneGridException;
import com.ibm.collaboration.realtime.multimedia.phonegrid.Reflector;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips.GIPSChannel;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips.GIPSCodec;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips.GIPSVadCallback;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.mixer.VoiceActivityListener;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.utils.Tools;
import com.ibm.collaboration.realtime.multimedia.phonegrid.sip.SIPFactory;
import com.ibm.collaboration.realtime.multimedia.phonegrid.strings.Errors;
import com.ibm.collaboration.realtime.multimedia.phonegrid.strings.LogMessages;
import com.ibm.collaboration.realtime.multimedia.phonegrid.strings.Messages;
import com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoCodec;
import com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoException;
import com.ibm.collaboration.realtime.multimedia.video.gips.VideoProperties;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Canvas;

/**
 * Besides the public call API, the class receives session events as a PhoneGridSessionListener and
 * per-channel speech detection as a VoiceActivityListener.
 */
public class ConferenceCallImpl implements ConferenceCall, PhoneGridSessionListener, VoiceActivityListener {

	public static final Logger logger = Logger.getLogger(ConferenceCallImpl.class.getPackage().getName());

	private String topic;
	private String[] mixerIPs;
	private int mixerPort;
	/**
	 * Passed to ConfClient.startVideo as the bit-rate cap; a change through setMaximumBitRate only
	 * reaches video started after it.
	 */
	private int maximumBitRate = 1024;
	private String owner;
	private byte[] encryptionKey;
	private boolean privateMode = false;
	/**
	 * connected and terminated are volatile so that isConnected and isTerminated can read them
	 * without holding the call's monitor.
	 */
	private volatile boolean connected = false;
	private volatile boolean terminated = false;
	private boolean isVideoCall = false;
	/**
	 * Set when the first user other than the local one joins, which is also the moment startTime
	 * is taken; closeConnection clears it.
	 */
	private boolean callersJoined = false;

	public ListenerList observers = new ListenerList();
	private PhoneGridSession pgs = null;
	private ConfClient confClient = null;

	private boolean recordingCall = false;

	/**
	 * User ids reported on the call. callerJoined adds without duplicates and setCurrentCallers
	 * replaces the whole list.
	 */
	private final Vector currentCallers = new Vector();

	/**
	 * Every instance that has been constructed and not yet destroyed. It is used to keep a single
	 * call unpaused and to resume an auto-paused call when another one ends.
	 */
	private static Vector currentCalls = new Vector();

	private final Vector moderators = new Vector();

	/**
	 * Users known to be muted. userMuted and userUnMuted keep it free of duplicates, and
	 * callerJoined removes a user who joins again.
	 */
	private final Vector mutedUsers = new Vector();

	/**
	 * Wall-clock millis of the first remote join; getDuration measures from it.
	 */
	long startTime;

	String confID;
	private Hashtable properties = null;

	String localUserId;

	/**
	 * Both path ids default to -1. The receiving id goes into ConfClient's constructor and the
	 * sending id into confClient.connect, so both must be set before connect.
	 */
	private int sendingReflectorPathId = -1;

	private int receivingReflectorPathId = -1;

	/**
	 * True only when this call was paused by another call's pauseExistingCalls. destroy resumes
	 * only such calls, so a call the user paused stays paused.
	 */
	private boolean autoPaused;

	/**
	 * Maps a mixer channel index (0 to 31) to the user id on it. callerJoined fills it and
	 * vadDetection reads it to name the speaker.
	 */
	private String[] channels = new String[32];

	private Reflector reflector = null;

	/**
	 * Returns null if no property was ever set or if the key is null, so no lookup reaches the
	 * Hashtable with a null key.
	 */
	@Override
	public Object getProperty(String aKey) {
		if (properties != null && aKey != null)
			return properties.get(aKey);
		else
			return null;
	}

	/**
	 * The table is created on first use. Hashtable throws NullPointerException for a null key or a
	 * null value.
	 */
	@Override
	public void setProperty(String aKey, Object aObject) {
		if (properties == null) {
			properties = new Hashtable();
		}
		properties.put(aKey, aObject);
	}

	/**
	 * Registration order matters: the call observes the session and joins the static call list
	 * first, then takes its conference id and the local user id from the session. Listeners are
	 * added before notifyObserversConferenceReady takes its snapshot, so every listener passed in
	 * here receives conferenceReady.
	 */
	public ConferenceCallImpl(PhoneGridSession pgs, ConferenceCallListener[] listeners) {
		this.pgs = pgs;
		pgs.addObserver(this);

		currentCalls.add(this);
		confID = this.pgs.getConfID();
		localUserId = pgs.getCommunity().getUserId();
		addConferenceObserver(listeners);
		GIPSVadCallback vadCallback = GIPSVadCallback.getInstance();
		vadCallback.addListener(this);
		notifyObserversConferenceReady();
	}

	@Override
	public String getUID() {
		return confID;
	}

	/**
	 * Returns the number of current active calls.
	 *
	 * @return number of active calls
	 */
	public static int getCurrentNumberOfActiveCalls() {
		return currentCalls.size();
	}

	/**
	 * Each listener is told through observing(this) right after it is added. A null array throws.
	 */
	@Override
	public void addConferenceObserver(ConferenceCallListener[] aListeners) {
		for (int i = 0; i < aListeners.length; i++) {
			observers.add(aListeners[i]);
			aListeners[i].observing(this);
		}
	}

	@Override
	public void removeConferenceObserver(ConferenceCallListener aListener) {
		observers.remove(aListener);
	}

	/**
	 * The three quality setters pick iLBC (medium), iSAC (high) or IPCM-WB (best) and do nothing
	 * before connect has created the ConfClient.
	 */
	@Override
	public void setCodecQualityMedium() {
		if (confClient != null)
			confClient.setCodec(GIPSCodec.ILBC);
	}

	@Override
	public void setCodecQualityBest() {
		if (confClient != null)
			confClient.setCodec(GIPSCodec.IPCMWB);
	}

	@Override
	public void setCodecQualityHigh() {
		if (confClient != null)
			confClient.setCodec(GIPSCodec.ISAC);

	}

	/**
	 * allowUser, denyUser, kickUser, setModerator and the per-user mute calls share one pattern:
	 * false when the session has been closed, true once the request was sent. Server-side failures
	 * arrive as PhoneGridException.
	 */
	@Override
	public boolean allowUser(String aUserId) throws PhoneGridException {
		if (pgs == null)
			return false;
		pgs.allowUser(aUserId);
		return true;
	}

	/**
	 * Returns 0 once the tone was sent to the session and played locally. It returns -1 when the
	 * session is gone or rejects the tone; in that case the exception is swallowed and no local
	 * tone plays.
	 */
	@Override
	public int sendDTMF(int aKey, int aDuration) {
		int RETURN_CODE = -1;
		if (pgs != null) {
			try {
				pgs.sendDTMF(aKey, aDuration);
				confClient.playDTMF(aKey);
				RETURN_CODE = 0;
			} catch (PhoneGridException e) {
			}
		}
		return RETURN_CODE;
	}

	@Override
	public boolean isVideoCall() {
		return isVideoCall;
	}

	@Override
	public void setVideoCall(boolean isVideoCall) {
		this.isVideoCall = isVideoCall;
	}

	@Override
	public void muteVideo(boolean selfMute) {
		try {
			pgs.muteVideo(localUserId);
		} catch (PhoneGridException e) {
			if (logger.isLoggable(Level.WARNING))
				logger.log(Level.WARNING, e.getMessage(), e);
		}
		muteLocalVideo(true, selfMute);
	}

	@Override
	public void unmuteVideo(boolean selfMute) {
		try {
			pgs.unmuteVideo(localUserId);
		} catch (PhoneGridException e) {
			if (logger.isLoggable(Level.WARNING))
				logger.log(Level.WARNING, e.getMessage(), e);
		}

		muteLocalVideo(false, selfMute);
	}

	private void muteLocalVideo(boolean aMute, boolean selfMute) {
		if (confClient != null)
			confClient.muteLocalVideo(aMute, selfMute);
	}

	@Override
	public void muteMicrophone() {
		try {
			muteMicrophone(true);
			pgs.muteUser(localUserId);
		} catch (PhoneGridException e) {
			if (logger.isLoggable(Level.WARNING))
				logger.log(Level.WARNING, e.getMessage(), e);
		}
	}

	@Override
	public void unmuteMicrophone() {
		try {
			muteMicrophone(false);
			pgs.unmuteUser(localUserId);
		} catch (PhoneGridException e) {
			if (logger.isLoggable(Level.WARNING))
				logger.log(Level.WARNING, e.getMessage(), e);
		}
	}

	private void muteMicrophone(boolean aMute) throws PhoneGridException {
		if (confClient != null)
			confClient.muteMicrophone(aMute);
	}

	@Override
	public boolean isMicrophoneMuted() {
		if (confClient != null)
			return confClient.isMicrophoneMuted();
		return false;
	}

	/**
	 * Shared by the play methods below, whose mode numbers are 0 for PCM, 1 for WAV, 2 for iLBC
	 * and 3 for MP3.
	 */
	private void playFileAsMicrophone(String aFileName, boolean aRepeat, boolean aStopCurrentMic, int aMode)
			throws PhoneGridException {
		if (confClient != null)
			confClient.playFileAsMicrophone(aFileName, aRepeat, aStopCurrentMic, aMode);
	}

	@Override
	public void playWAVAsMicrophone(InputStream in, byte[] aHeaderData, boolean aStopCurrentMic)
			throws PhoneGridException {
		if (confClient != null)
			confClient.playWAVAsMicrophone(in, aHeaderData, aStopCurrentMic);
	}

	@Override
	public void playPCMAsMicrophone(String aFileName, boolean aRepeat, boolean aStopCurrentMic)
			throws PhoneGridException {
		playFileAsMicrophone(aFileName, aRepeat, aStopCurrentMic, 0);
	}

	@Override
	public void playILBCAsMicrophone(String aFileName, boolean aRepeat, boolean aStopCurrentMic)
			throws PhoneGridException {
		playFileAsMicrophone(aFileName, aRepeat, aStopCurrentMic, 2);
	}

	@Override
	public void playWAVAsMicrophone(String aFileName, boolean aRepeat, boolean aStopCurrentMic)
			throws PhoneGridException {
		playFileAsMicrophone(aFileName, aRepeat, aStopCurrentMic, 1);
	}

	@Override
	public void playMP3AsMicrophone(String aFileName, boolean aRepeat, boolean aStopCurrentMic)
			throws PhoneGridException {
		playFileAsMicrophone(aFileName, aRepeat, aStopCurrentMic, 3);
	}

	@Override
	public void stopPlayingFileAsMicrophone() {
		if (confClient != null)
			confClient.stopPlayingFileAsMicrophone();
	}

	/**
	 * Returns current conferenceID
	 *
	 * @return conference ID
	 */
	public String getConfID() {
		return confID;
	}

	/**
	 * Pause other calls because there can be only one call at a time.
	 *
	 * @throws PhoneGridException
	 */
	private synchronized void pauseExistingCalls() throws PhoneGridException {
		if (currentCalls.size() > 0) {
			for (int i = 0; i < currentCalls.size(); i++) {
				ConferenceCallImpl call = (ConferenceCallImpl) currentCalls.elementAt(i);
				if (call.connected && !call.getConfID().equals(confID)) {

					if (logger.isLoggable(Level.INFO))
						logger.log(Level.FINE,
								NLS.bind(LogMessages.ConferenceCallImpl_0, call.getConfID(), call.pgs.getMixerID()));
					call.pause(true);

					if (call.isVideoCall) {
						call.muteVideo(false);
					}
					break;
				}
			}
		}
	}

	/**
	 * Requires a connected call with a ConfClient, else it throws error 12. Local capture starts
	 * first on the client's video port. The session then negotiates with the sending codec's MIME
	 * type and size and returns a token string read as server IP, RTP port, RTCP port and payload
	 * type, optionally followed by two more payload values that default to -1. The media channel
	 * is then opened from the first mixer IP.
	 */
	@Override
	public void startVideo(VideoProperties videoProperties, Canvas localCanvas, Canvas remoteCanvas, List viewers)
			throws PhoneGridException {
		if (connected && confClient != null) {
			int serverPort = Client.getServerVideoPort();
			GIPSVideoCodec sendingCodec = videoProperties.getSelectedGIPSCodec();

			confClient.startVideo(videoProperties, localCanvas, remoteCanvas, serverPort, viewers, getMaximumBitRate());

			if (pgs != null && sendingCodec != null) {
				String videoConfiguration = pgs.startVideo(sendingCodec.getRtpPayloadMime(), sendingCodec.getWidth(),
						sendingCodec.getHeight(), serverPort);
				if (logger.isLoggable(Level.INFO)) {
					logger.log(Level.INFO, LogMessages.ConferenceCallImpl_3 + videoConfiguration);
				}
				String[] videoProps = Tools.getTokens(videoConfiguration);
				if (videoProps.length > 1) {

					String serverIP = videoProps[0];
					int remoteServerPort = Integer.parseInt(videoProps[1]);
					int serverRtcpPort = Integer.parseInt(videoProps[2]);
					int payloadType = Integer.parseInt(videoProps[3]);
					if (logger.isLoggable(Level.INFO)) {
						logger.log(Level.INFO, LogMessages.ConferenceCallImpl_4);
					}
					int sspvt = -1;
					int csvpt = -1;
					if (videoProps.length >= 6) {
						sspvt = Integer.parseInt(videoProps[4]);
						csvpt = Integer.parseInt(videoProps[5]);
					}
					confClient.startVideoChannel(mixerIPs[0], serverIP, remoteServerPort, serverRtcpPort, payloadType,
							sspvt, csvpt, pgs);

					if (logger.isLoggable(Level.INFO)) {
						logger.log(Level.INFO, LogMessages.ConferenceCallImpl_5);
					}
				}
			}
		} else
			throw new PhoneGridException(12);
	}

	/**
	 * Only the session is told; the local ConfClient video is stopped later through
	 * videoEnabled(false).
	 */
	@Override
	public void stopVideo() throws PhoneGridException {
		if (connected && confClient != null) {
			pgs.stopVideo();
		} else
			throw new PhoneGridException(12);
	}

	/**
	 * Returns the number formed by the first three parts of the version,
	 * excluding character ".". Version 1.2.2.471 = 122
	 *
	 * @param aVersion
	 * @return the number version, or 0 if the version has fewer than three parts
	 */
	private int getNumberVersion(String aVersion) {
		int aNumberVersion = 0;
		String[] version = aVersion.split("\\."); //$NON-NLS-1$

		if (version.length >= 3) {
			aNumberVersion = Integer.parseInt(version[0] + version[1] + version[2]);
		}
		return aNumberVersion;
	}

	/**
	 * Clears terminated first so a reconnect is possible, and announces the local user through
	 * callerAdded before anything can fail. The ConfClient is built only on the first connect, so
	 * the mixer addresses, port, key and receiving path id in use at that moment stay with it. The
	 * session join comes before other calls are paused and before the media connects to
	 * mixerIPs[0]. A client that reports no connection turns into connection_failed.
	 */
	@Override
	public synchronized boolean connect() throws PhoneGridException {

		terminated = false;

		boolean useNewStyleEncryption = false;
		boolean useOldStyleEncryption = false;

		notifyObserversCallerAdded(localUserId, null);
		// String.compareTo compares character by character, so "1.2.2" turns on the new-style flag
		// and "1.2.0" does not.
		if (pgs.getVersion().compareTo("1.2.1") >= 0) {
			useNewStyleEncryption = true;
		}

		// Versions below 751 use the old-style encryption
		if (getNumberVersion(pgs.getVersion()) < 751) {
			useOldStyleEncryption = true;
		}
		logFine("ConfClient useOldStyleEncryption = " + useOldStyleEncryption);
		if (confClient == null) {
			confClient = new ConfClient(confID, localUserId, Client.getInstance().getUserIP()[0],
					Client.getServerPort(), receivingReflectorPathId, mixerIPs, mixerPort, encryptionKey,
					useNewStyleEncryption, useOldStyleEncryption,
					CommunityUtil.isUsingTlsConnection(pgs.getCommunity()));
		}

		pgs.joinConferenceCall(confID, Client.getInstance().getUserIP(), Client.getServerPort());
		if (!GIPSChannel.isMixerServerMode()) {
			pauseExistingCalls();
		}
		confClient.connect(mixerIPs[0], getMixerPort(), sendingReflectorPathId);
		connected = confClient.isConnected();
		if (!connected) {
			throw new PhoneGridException(Errors.connection_failed);
		}
		return connected;
	}

	/**
	 * Every notifier below follows one pattern: the listener array is copied when the Job is
	 * created, so listeners added later miss the event. The Job runs later on a worker thread, and
	 * a Throwable from one listener is logged at FINE so that the others still run. These Jobs
	 * have no scheduling rule, so separate notifications may run concurrently.
	 */
	private void notifyObserversConferenceReady() {

		new Job("Call notify") {
			final Object[] listeners = observers.getListeners();

			@Override
			protected IStatus run(IProgressMonitor monitor) {

				for (int i = 0; i < listeners.length; i++) {
					try {
						((ConferenceCallListener) listeners[i]).conferenceReady();
					} catch (Throwable e) {
						if (logger.isLoggable(Level.FINE)) {
							logger.log(Level.FINE, LogMessages.ConferenceCallImpl_8, e);
						}
					}
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}

	private void notifyObserversCallerLeft(String userID) {

		new Job("Call notify") {
			final Object[] listeners = observers.getListeners();

			@Override
			protected IStatus run(IProgressMonitor monitor) {

				for (int i = 0; i < listeners.length; i++) {
					try {
						((ConferenceCallListener) listeners[i]).callerLeft(userID);
					} catch (Throwable e) {
						if (logger.isLoggable(Level.FINE)) {
							logger.log(Level.FINE, LogMessages.ConferenceCallImpl_8, e);
						}
					}
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}

	private void notifyObserversCallerJoined(String userID, String displayName) {

		new Job("Call notify") {
			final Object[] listeners = observers.getListeners();

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				for (int i = 0; i < listeners.length; i++) {
					try {
						((ConferenceCallListener) listeners[i]).callerJoined(userID, displayName);
					} catch (Throwable e) {
						if (logger.isLoggable(Level.FINE)) {
							logger.log(Level.FINE, LogMessages.ConferenceCallImpl_10, e);
						}
					}
				}
				return Status.OK_STATUS;
			}
		}.schedule();

	}

	private void notifyObserversCallerAdded(String userID, String displayName) {

		new Job("Call notify") {
			final Object[] listeners = observers.getListeners();

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				for (int i = 0; i < listeners.length; i++) {
					try {
						((ConferenceCallListener) listeners[i]).callerAdded(userID, displayName);
					} catch (Throwable e) {
						if (logger.isLoggable(Level.FINE)) {
							logger.log(Level.FINE, LogMessages.ConferenceCallImpl_12, e);
						}
					}
				}
				return Status.OK_STATUS;
			}
		}.schedule();

	}

	private void notifyObserversModeratorAdded(String userID) {

		new Job("Call notify") {
			final Object[] listeners = observers.getListeners();

			@Override
			protected IStatus run(IProgressMonitor monitor) {

				for (int i = 0; i < listeners.length; i++) {
					try {
						((ConferenceCallListener) listeners[i]).callerModeratorSet(userID);
					} catch (Throwable e) {
						if (logger.isLoggable(Level.FINE)) {
							logger.log(Level.FINE, LogMessages.ConferenceCallImpl_14, e);
						}
					}
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}

	/**
	 * Every listener gets callerPaused. callPaused is added only when the paused user is the local
	 * one; callResumed below uses the same split.
	 */
	private void notifyObserversCallPaused(String userID) {

		new Job("Call notify") {
			final Object[] listeners = observers.getListeners();

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				for (int i = 0; i < listeners.length; i++) {
					try {
						((ConferenceCallListener) listeners[i]).callerPaused(userID);

						if (userID.equals(localUserId)) {
							((ConferenceCallListener) listeners[i]).callPaused();
						}
					} catch (Throwable e) {
						if (logger.isLoggable(Level.FINE)) {
							logger.log(Level.FINE, LogMessages.ConferenceCallImpl_16, e);
						}
					}
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}

	private void notifyObserversCallResumed(String userID) {

		new Job("Call notify") {
			final Object[] listeners = observers.getListeners();

			@Override
			protected IStatus run(IProgressMonitor monitor) {

				for (int i = 0; i < listeners.length; i++) {
					try {
						((ConferenceCallListener) listeners[i]).callerResumed(userID);
						if (userID.equals(localUserId)) {
							((ConferenceCallListener) listeners[i]).callResumed();
						}
					} catch (Throwable e) {
						if (logger.isLoggable(Level.FINE)) {
							logger.log(Level.FINE, LogMessages.ConferenceCallImpl_18, e);
						}
					}
				}
				return Status.OK_STATUS;
			}
		}.schedule();

	}

	protected void notifyObserversRecordingCall(String userID, boolean aRecording) {

		new Job("Call notify") {
			final Object[] listeners = observers.getListeners();

			@Override
			protected IStatus run(IProgressMonitor monitor) {

				for (int i = 0; i < listeners.length; i++) {
					try {
						((ConferenceCallListener) listeners[i]).userRecordingCall(userID, aRecording);
					} catch (Throwable e) {
						if (logger.isLoggable(Level.FINE)) {
							logger.log(Level.FINE, LogMessages.ConferenceCallImpl_20, e);
						}
					}
				}
				return Status.OK_STATUS;
			}
		}.schedule();

	}

	/**
	 * Unlike the other notifiers this one runs synchronously on the caller's thread.
	 */
	protected void notifyObserversSIPEventStatus(String aStatus, int aType) {
		Object[] listeners = observers.getListeners();
		for (int i = 0; i < listeners.length; i++) {
			try {
				((ConferenceCallListener) listeners[i]).sipEventStatus(aStatus, aType);
			} catch (Throwable e) {
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, LogMessages.ConferenceCallImpl_21, e);
				}
			}
		}
	}

	/**
	 * Maps the session's invite result codes to listener callbacks: 7 invited, 1 accepted, 2
	 * declined, 0 error, 4 cancelled. Both 3 and any unknown code count as no response.
	 */
	protected void notifyObserversInviteResponse(String userID, int response) {

		new Job("Call notify") {
			final Object[] listeners = observers.getListeners();

			@Override
			protected IStatus run(IProgressMonitor monitor) {

				for (int i = 0; i < listeners.length; i++) {

					try {

						switch (response) {
						case 7:
							((ConferenceCallListener) listeners[i]).callerInvited(userID);
							break;
						case 1:
							((ConferenceCallListener) listeners[i]).callerInviteAccepted(userID);
							break;
						case 3:
							((ConferenceCallListener) listeners[i]).callerInviteNoResponse(userID);
							break;
						case 2:
							((ConferenceCallListener) listeners[i]).callerInviteDeclined(userID);
							break;
						case 0:
							((ConferenceCallListener) listeners[i]).callerInviteError(userID);
							break;
						case 4:
							((ConferenceCallListener) listeners[i]).callerInviteCancelled(userID);
							break;
						default:
							((ConferenceCallListener) listeners[i]).callerInviteNoResponse(userID);
							break;
						}
					} catch (Throwable e) {
						if (logger.isLoggable(Level.FINE)) {
							logger.log(Level.FINE, LogMessages.ConferenceCallImpl_23, e);
						}
					}
				}
				return Status.OK_STATUS;
			}
		}.schedule();

	}

	private void notifyObserversModeratorRemoved(String userID) {

		new Job("Call notify") {
			final Object[] listeners = observers.getListeners();

			@Override
			protected IStatus run(IProgressMonitor monitor) {

				for (int i = 0; i < listeners.length; i++) {
					try {
						((ConferenceCallListener) listeners[i]).callerModeratorUnset(userID);
					} catch (Throwable e) {
						if (logger.isLoggable(Level.FINE)) {
							logger.log(Level.FINE, LogMessages.ConferenceCallImpl_25, e);
						}
					}
				}
				return Status.OK_STATUS;
			}
		}.schedule();

	}

	private void notifyObserversVideoMuted(String userID) {
		new Job("Call notify") {
			final Object[] listeners = observers.getListeners();

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				for (int i = 0; i < listeners.length; i++) {
					try {
						((ConferenceCallListener) listeners[i]).userVideoMuted(userID);
					} catch (Throwable e) {
						if (logger.isLoggable(Level.FINE)) {
							logger.log(Level.FINE, LogMessages.ConferenceCallImpl_27, e);
						}
					}
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}

	private void notifyObserversVideoUnMuted(String userID) {
		new Job("Call notify") {
			final Object[] listeners = observers.getListeners();

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				for (int i = 0; i < listeners.length; i++) {
					try {
						((ConferenceCallListener) listeners[i]).userVideoUnMuted(userID);
					} catch (Throwable e) {
						if (logger.isLoggable(Level.FINE)) {
							logger.log(Level.FINE, LogMessages.ConferenceCallImpl_27, e);
						}
					}
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}

	private void notifyObserversUserMuted(String userID, boolean selfMute) {
		new Job("Call notify") {
			final Object[] listeners = observers.getListeners();

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				for (int i = 0; i < listeners.length; i++) {
					try {
						((ConferenceCallListener) listeners[i]).callerMuted(userID, selfMute);
					} catch (Throwable e) {
						if (logger.isLoggable(Level.FINE)) {
							logger.log(Level.FINE, LogMessages.ConferenceCallImpl_27, e);
						}
					}
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}

	private void notifyObserversVideoEnabled(boolean enabled) {
		new Job("Call notify") {
			final Object[] listeners = observers.getListeners();

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				for (int i = 0; i < listeners.length; i++) {
					try {
						((ConferenceCallListener) listeners[i]).videoEnabled(enabled);
					} catch (Throwable e) {
						if (logger.isLoggable(Level.FINE)) {
							logger.log(Level.FINE, LogMessages.ConferenceCallImpl_29, e);
						}
					}
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}

	private void notifyObserversUserUnMuted(String userID, boolean selfUnmute) {
		new Job("Call notify") {
			final Object[] listeners = observers.getListeners();

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				for (int i = 0; i < listeners.length; i++) {
					try {
						((ConferenceCallListener) listeners[i]).callerUnmuted(userID, selfUnmute);
					} catch (Throwable e) {
						if (logger.isLoggable(Level.FINE)) {
							logger.log(Level.FINE, LogMessages.ConferenceCallImpl_31, e);
						}
					}
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}

	private void notifyObserversPrivateModeChanged(boolean isPrivate) {

		new Job("Call notify") {
			final Object[] listeners = observers.getListeners();

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				for (int i = 0; i < listeners.length; i++) {
					try {
						((ConferenceCallListener) listeners[i]).privateModeChanged(isPrivate);
					} catch (Throwable e) {
						if (logger.isLoggable(Level.FINE)) {
							logger.log(Level.FINE, LogMessages.ConferenceCallImpl_33, e);
						}
					}
				}
				return Status.OK_STATUS;
			}
		}.schedule();

	}

	private void notifyObserversTopicChanged(String aTopic) {

		new Job("Call notify") {
			final Object[] listeners = observers.getListeners();

			@Override
			protected IStatus run(IProgressMonitor monitor) {

				for (int i = 0; i < listeners.length; i++) {
					try {
						((ConferenceCallListener) listeners[i]).topicChanged(aTopic);
					} catch (Throwable e) {
						if (logger.isLoggable(Level.FINE)) {
							logger.log(Level.FINE, LogMessages.ConferenceCallImpl_35, e);
						}
					}
				}
				return Status.OK_STATUS;
			}
		}.schedule();

	}

	private void notifyObserversConferenceTerminated(int code, String aReason) {

		new Job("Call notify") {
			final Object[] listeners = observers.getListeners();

			@Override
			protected IStatus run(IProgressMonitor monitor) {

				for (int i = 0; i < listeners.length; i++) {
					try {
						((ConferenceCallListener) listeners[i]).conferenceTerminated(code, aReason);
					} catch (Throwable e) {
						if (logger.isLoggable(Level.FINE)) {
							logger.log(Level.FINE, LogMessages.ConferenceCallImpl_37, e);
						}
					}
				}
				return Status.OK_STATUS;
			}
		}.schedule();

	}

	void notifyObserversOutdatedVersion(String aVersion) {

		new Job("Call notify") {
			final Object[] listeners = observers.getListeners();

			@Override
			protected IStatus run(IProgressMonitor monitor) {

				for (int i = 0; i < listeners.length; i++) {
					try {
						((ConferenceCallListener) listeners[i]).outdatedVersion(aVersion);
					} catch (Throwable e) {
						if (logger.isLoggable(Level.FINE)) {
							logger.log(Level.FINE, LogMessages.ConferenceCallImpl_39, e);
						}
					}
				}
				return Status.OK_STATUS;
			}
		}.schedule();

	}

	/**
	 * The two arrays are parallel by index, so display names must be at least as long as callers.
	 * The list is replaced under its own lock, and callerJoined is announced for everyone except
	 * the local user.
	 */
	protected void setCurrentCallers(String[] aCurrentCallers, String[] aCurrentDisplayNames) {
		synchronized (currentCallers) {
			currentCallers.clear();
			for (int i = 0; i < aCurrentCallers.length; i++) {
				currentCallers.add(aCurrentCallers[i]);
				if (!localUserId.equals(aCurrentCallers[i])) {
					notifyObserversCallerJoined(aCurrentCallers[i], aCurrentDisplayNames[i]);
				}
			}
		}
	}

	/**
	 * Replaces the list and announces every entry, the local user included, even when that user
	 * was already a moderator.
	 */
	protected void setModerators(String[] aModerators) {
		synchronized (moderators) {
			moderators.clear();
			for (int i = 0; i < aModerators.length; i++) {
				moderators.add(aModerators[i]);
				notifyObserversModeratorAdded(aModerators[i]);
			}
		}
	}

	@Override
	public boolean denyUser(String aUserId) throws PhoneGridException {
		if (pgs == null)
			return false;
		pgs.denyUser(aUserId);
		return true;
	}

	@Override
	public synchronized boolean leaveConference() {
		return leaveConference(false);
	}

	/**
	 * Acts only on a connected call. connected is cleared before the session leave so that
	 * isConnected already reports false. The finally block always disconnects the media, even when
	 * the session leave throws and the method returns false. The call stays in the static list
	 * until destroy.
	 */
	private synchronized boolean leaveConference(boolean aPlayHangUpSound) {
		if (confClient != null && connected) {
			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, NLS.bind(LogMessages.ConferenceCallImpl_40, aPlayHangUpSound));
			if (aPlayHangUpSound)
				Client.getInstance().playSoundHangUp();
			connected = false;
			try {
				if (pgs != null)
					pgs.leaveConferenceCall();
			} catch (PhoneGridException e) {
				return false;
			} finally {
				confClient.disconnect(aPlayHangUpSound);
			}
			return true;
		} else {
			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, LogMessages.ConferenceCallImpl_42);
		}
		return false;
	}

	/**
	 * pgs is set to null in finally even when close fails. From then on, methods guarded by a null
	 * session return false or empty.
	 */
	private void closeConnection() {
		if (pgs == null)
			return;
		try {
			if (callersJoined)
				callersJoined = false;

			if (pgs != null) {
				if (logger.isLoggable(Level.FINE))
					logger.log(Level.FINE, LogMessages.ConferenceCallImpl_43 + pgs.getMixerID());
				pgs.close(true);
			}
		} catch (Exception e) {
			if (logger.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE, e.getMessage(), e);
		} finally {
			pgs = null;
		}
	}

	@Override
	public synchronized void destroy(boolean aDialSound) {
		if (terminated)
			return;
		if (logger.isLoggable(Level.FINE))
			logger.log(Level.FINE, LogMessages.ConferenceCallImpl_44 + aDialSound);
		if (confClient != null) {
			logFine("Conf Client destroy");
			confClient.destroy(currentCalls.size());
		}
		GIPSVadCallback.getInstance().removeListener(this);
		closeConnection();
		if (confClient != null && aDialSound) {
			Client.getInstance().playSoundHangUp();
		}
		terminated = true;

		currentCalls.remove(this);

		if (currentCalls.size() > 0) {
			for (int i = 0; i < currentCalls.size(); i++) {
				ConferenceCallImpl call = (ConferenceCallImpl) currentCalls.elementAt(i);

				if (call.autoPaused) {

					if (logger.isLoggable(Level.INFO))
						logger.log(Level.FINE,
								NLS.bind(LogMessages.ConferenceCallImpl_45, call.getConfID(), call.pgs.getMixerID()));

					try {
						call.resume();

						if (call.isVideoCall) {
							call.unmuteVideo(false);
						}
					} catch (PhoneGridException e) {
						if (logger.isLoggable(Level.SEVERE))
							logger.log(Level.SEVERE, e.getMessage(), e);
					}
					break;
				}
			}
		}
	}

	public boolean isTerminated() {
		return terminated;
	}

	/**
	 * Reason codes map as 0 broken, 1 rejected, 2 terminated, 3 terminated by the other party, 4
	 * failed; any other code keeps the generic connection_closed text. The terminated check and
	 * destroy share one lock so that an error arriving at the same time cannot notify termination
	 * twice.
	 */
	@Override
	public void connectionClosed(int aReason) {
		String reason = Errors.connection_closed;
		switch (aReason) {
		case 0:
			reason = Errors.connection_broken;
			break;
		case 1:
			reason = Messages.call_rejected;
			break;
		case 2:
			reason = Messages.call_terminated;
			break;
		case 3:
			reason = Messages.call_terminated_other_party;
			break;
		case 4:
			reason = Errors.connection_failed;
			break;
		default:
			break;
		}
		synchronized (this) {
			if (!terminated) {
				notifyObserversConferenceTerminated(aReason, reason);
				destroy(true);
			}
		}
	}

	/**
	 * Ends the call with reason code 3 and the error text as the reason.
	 */
	@Override
	public void error(String aText) {
		if (logger.isLoggable(Level.FINE))
			logger.log(Level.FINE, LogMessages.ConferenceCallImpl_48 + aText);
		synchronized (this) {
			if (!terminated) {
				notifyObserversConferenceTerminated(3, aText);
				destroy(true);
			}
		}
	}

	@Override
	public void outdatedVersion(String aVersion) {
		notifyObserversOutdatedVersion(aVersion);
	}

	@Override
	public String[] getAllowedCallers() {
		if (pgs != null)
			return pgs.getAllowedCallers();
		return new String[0];
	}

	@Override
	public boolean setModerator(String aUserId, boolean aMod) throws PhoneGridException {
		if (pgs == null)
			return false;
		pgs.setModerator(aUserId, aMod);
		return true;
	}

	/**
	 * Returns -1 when the difference is not positive. The clock is read twice, so the value
	 * returned may be a few millis past the one tested.
	 */
	@Override
	public long getDuration() {
		if (System.currentTimeMillis() - startTime > 0) {
			return (System.currentTimeMillis() - startTime);
		} else {
			return -1;
		}
	}

	@Override
	public String[] getModerators() {
		synchronized (moderators) {
			return (String[]) moderators.toArray(new String[moderators.size()]);
		}
	}

	@Override
	public String getOwner() {
		return owner;
	}

	@Override
	public String getTopic() {
		return topic;
	}

	@Override
	public int inviteUser(String aUserId, String aAddress, String aMessage) throws PhoneGridException {
		return invitePhoneGridUser(aUserId, aAddress, null, aMessage);
	}

	/**
	 * Invite a phone grid user with a given user id and path. There are
	 * possible overlaps with similar user ids on different paths.
	 * 
	 * @param aUserId
	 *            the user id
	 * @param aHost
	 *            the host/gateway
	 * @param aCommunityId
	 *            the community id, or null to look it up by host
	 * @param aMessage
	 *            the message to be inserted in the invite message
	 * @return sipResponseCode
	 * @throws PhoneGridException
	 *             if invalid parameters or invite failed for some other reason
	 */
	public int inviteUser(String aUserId, String aHost, String aCommunityId, String aMessage)
			throws PhoneGridException {

		return invitePhoneGridUser(aUserId, aHost, aCommunityId, aMessage);
	}

	/**
	 * Inviting the local user throws 32. With no community id, the first community that matches
	 * both the host and the "sametime" provider filter is used, and with none found it throws 25.
	 * A user without VoIP capability in that community throws 30. Otherwise the session's reply is
	 * parsed as the integer result, so a non-numeric reply throws NumberFormatException.
	 */
	private int invitePhoneGridUser(String aUserId, String aHost, String aCommunityId, String aMessage)
			throws PhoneGridException {
		if (!aUserId.equals(localUserId)) {
			if (aCommunityId == null) {
				CommunityHostFilter filter = new CommunityHostFilter(aHost);
				CommunityProviderIdFilter filter2 = new CommunityProviderIdFilter("sametime"); //$NON-NLS-1$
				ICommunityFilter[] iFilter = { filter, filter2 };
				CommunityInternal[] instances = CommunityUtil.getCommunityMgr().filterCommunities(iFilter);
				if (instances.length >= 1) {
					aCommunityId = instances[0].getId();
				}
			}
			if (aCommunityId != null) {
				String voipCapability = CommunityAdapter.getVoipCapability(aUserId, aCommunityId);
				if (voipCapability != null) {
					if (logger.isLoggable(Level.FINE)) {
						logger.log(Level.FINE, LogMessages.ConferenceCallImpl_52 + aUserId);
					}
					// Call to user
					return Integer.parseInt(pgs.inviteUser(aUserId, aMessage));
				} else {
					if (logger.isLoggable(Level.FINE))
						logger.log(Level.FINE, NLS.bind(LogMessages.ConferenceCallImpl_50, aUserId, aHost));
					throw new PhoneGridException(30);
				}
			} else {
				if (logger.isLoggable(Level.FINE))
					logger.log(Level.FINE, LogMessages.ConferenceCallImpl_53 + aHost);
				throw new PhoneGridException(25);
			}
		}
		throw new PhoneGridException(32);
	}

	@Override
	public void cancelInvite(String aUserId) throws PhoneGridException {
		pgs.cancelInvite(aUserId);
	}

	/**
	 * Throws 22 when SIP is unavailable and 19 when the session is closed or has no conference id;
	 * otherwise it returns the session's reply as given.
	 */
	@Override
	public String inviteSIP(String aSIPNumber, String aMessage, String aDisplayName) throws PhoneGridException {
		if (!SIPFactory.isSIPAvailable())
			throw new PhoneGridException(22);
		if (pgs != null && confID != null) {
			return pgs.callSIPNumber(aSIPNumber, aMessage, aDisplayName);
		} else {
			throw new PhoneGridException(19);
		}
	}

	@Override
	public void ringResponse(int aStatus) {

	}

	@Override
	public boolean isConnected() {
		if (connected && !terminated)
			return true;
		return false;
	}

	@Override
	public boolean isModerator(String aUserId) {
		return moderators.contains(aUserId);
	}

	@Override
	public boolean isMuted(String aUserId) {
		return mutedUsers.contains(aUserId);
	}

	@Override
	public boolean isPrivate() {
		return privateMode;
	}

	protected void setPrivate(boolean aPrivate) {
		privateMode = aPrivate;
	}

	@Override
	public boolean kickUser(String aUserId) throws PhoneGridException {
		if (pgs == null)
			return false;
		pgs.kickUser(aUserId);
		return true;
	}

	@Override
	public boolean muteUserVideo(String aUserId) throws PhoneGridException {
		if (pgs == null)
			return false;
		pgs.muteVideo(aUserId);
		return true;
	}

	@Override
	public boolean unmuteUserVideo(String aUserId) throws PhoneGridException {
		if (pgs == null)
			return false;
		pgs.unmuteVideo(aUserId);
		return true;
	}

	@Override
	public boolean muteUser(String aUserId) throws PhoneGridException {
		if (pgs == null)
			return false;
		pgs.muteUser(aUserId);
		return true;
	}

	@Override
	public boolean unmuteUser(String aUserId) throws PhoneGridException {
		if (pgs == null)
			return false;
		pgs.unmuteUser(aUserId);
		return true;
	}

	public byte[] getEncryptionKey() {
		return encryptionKey;
	}

	protected void setEncryptionKey(byte[] aEncryptionKey) {
		encryptionKey = aEncryptionKey;
	}

	public String[] getMixerIPs() {
		return mixerIPs;
	}

	protected void setMixerIPs(String[] aMixerIPs) {
		mixerIPs = aMixerIPs;
	}

	public int getMixerPort() {
		return mixerPort;
	}

	protected void setMixerPort(int aMixerPort) {
		mixerPort = aMixerPort;
	}

	/**
	 * Returns true even when the session is closed, and then the topic is left as it was.
	 * Listeners hear of a topic only through topicChanged, which comes from the session.
	 */
	@Override
	public boolean changeTopic(String aTopic) throws PhoneGridException {
		if (pgs != null) {
			pgs.setTopic(aTopic);
			topic = aTopic;
		}
		return true;
	}

	protected void setTopic(String aTopic) {
		topic = aTopic;
	}

	protected void setOwner(String aOwner) {
		owner = aOwner;
	}

	protected void topicChanged(String aTopic) {
		topic = aTopic;
		notifyObserversTopicChanged(aTopic);
	}

	/**
	 * Reason code 5. It returns at once if the call has already ended.
	 */
	protected void conferenceTerminated(String aReason) {
		if (terminated)
			return;
		notifyObserversConferenceTerminated(5, aReason);
		destroy(true);
	}

	/**
	 * The nested ifs disconnect the media only when the leaving user was on the list, is the local
	 * user and the call is still connected. On a video call any departure ends the whole call;
	 * destroy runs before the termination notice is queued.
	 */
	protected void callerLeft(String aUserId) {
		if (currentCallers.remove(aUserId))
			if (localUserId.equals(aUserId) && connected)
				confClient.disconnect(false);

		notifyObserversCallerLeft(aUserId);

		if (isVideoCall()) {
			destroy(true);
			notifyObserversConferenceTerminated(3, Messages.call_terminated_other_party);
		}
	}

	/**
	 * Channel indexes outside 0 to 31 are not mapped, so vadDetection will not name that user. A
	 * user who joins is dropped from the muted list, and if the local user is already a moderator
	 * that status is announced again.
	 */
	protected void callerJoined(String aUserId, String aDisplayName, int channel) {
		if (!currentCallers.contains(aUserId))
			currentCallers.add(aUserId);

		if (channel >= 0 && channel < channels.length) {
			channels[channel] = aUserId;
		}
		if (!callersJoined && !localUserId.equalsIgnoreCase(aUserId)) {
			callersJoined = true;
			startTime = System.currentTimeMillis();
		}
		mutedUsers.remove(aUserId);
		notifyObserversCallerJoined(aUserId, aDisplayName);

		if (aUserId.equals(localUserId) && moderators.contains(aUserId))
			notifyObserversModeratorAdded(aUserId);
	}

	public void callerAdded(String aUserId, String aDisplayName) {

		notifyObserversCallerAdded(aUserId, aDisplayName);
	}

	@Override
	public boolean isOnCall(String aUserId) {
		return currentCallers.contains(aUserId);
	}

	protected void moderatorAdded(String aUserId) {
		if (!moderators.contains(aUserId)) {
			moderators.add(aUserId);
			notifyObserversModeratorAdded(aUserId);
		}
	}

	protected void moderatorRemoved(String aUserId) {
		if (moderators.contains(aUserId)) {
			moderators.remove(aUserId);
			notifyObserversModeratorRemoved(aUserId);
		}
	}

	/**
	 * Duplicate mute events are ignored. The local microphone is muted here only when someone else
	 * muted the user, because a self mute already went through muteMicrophone().
	 */
	protected void userMuted(String aUserId, boolean selfMute) throws PhoneGridException {

		if (!mutedUsers.contains(aUserId)) {
			mutedUsers.add(aUserId);
			if (aUserId.equals(localUserId) && !selfMute)
				muteMicrophone(true);
			notifyObserversUserMuted(aUserId, selfMute);
		}
	}

	/**
	 * Local video is stopped only on disable, with the live call count; a failure is logged and
	 * listeners are still told.
	 */
	public void videoEnabled(boolean aEnabled) {
		if (confClient != null && !aEnabled) {
			try {
				confClient.stopVideo(currentCalls.size());
			} catch (GIPSVideoException e) {
				if (logger.isLoggable(Level.WARNING))
					logger.log(Level.WARNING, e.getMessage(), e);
			}
		}
		notifyObserversVideoEnabled(aEnabled);
	}

	/**
	 * Builds a RemoteVideoScreen Job from the client's remote canvas and video channel and
	 * schedules it. It needs a ConfClient, so it applies only after connect.
	 */
	public void sendCodecChanged(String aVideoCodecName, int aWidth, int aHeight, int aSSRC) {
		logFine("send codec changed " + aVideoCodecName + " " + aWidth + " " + aHeight + " " + aSSRC);
		RemoteVideoScreen rvs = new RemoteVideoScreen(confClient.getRemoteCanvas(), confClient.getVideoChannel(),
				aVideoCodecName, aWidth, aHeight, aSSRC);
		rvs.schedule();
	}

	public void videoStarted() {
		notifyObserversVideoEnabled(true);
	}

	public void videoStopped() {
		notifyObserversVideoEnabled(false);

	}

	protected void userUnMuted(String aUserId, boolean selfUnmute) throws PhoneGridException {
		if (mutedUsers.contains(aUserId)) {
			mutedUsers.remove(aUserId);
			// As in userMuted, only an unmute of the local user that was not done by the user
			// themselves turns the local mic back on.
			if (aUserId.equals(localUserId) && !selfUnmute)
				muteMicrophone(false);
			notifyObserversUserUnMuted(aUserId, selfUnmute);
		}
	}

	/**
	 * Applies only to remote users, since the local user's video is handled by muteLocalVideo.
	 * Video errors go to the Client and are logged, and no listener is told.
	 */
	protected void muteVideo(String aUserId) {
		try {
			if (localUserId.compareToIgnoreCase(aUserId) != 0 && confClient != null) {
				confClient.muteRemoteVideo(true);
				notifyObserversVideoMuted(aUserId);
			}
		} catch (GIPSVideoException e) {
			Client.getInstance().videoError(e);

			if (logger.isLoggable(Level.WARNING))
				logger.log(Level.WARNING, e.getMessage(), e);
		}

	}

	protected void unmuteVideo(String aUserId) {
		try {
			if (localUserId.compareToIgnoreCase(aUserId) != 0 && confClient != null) {

				confClient.muteRemoteVideo(false);
				notifyObserversVideoUnMuted(aUserId);

			}
		} catch (GIPSVideoException e) {

			Client.getInstance().videoError(e);

			if (logger.isLoggable(Level.WARNING))
				logger.log(Level.WARNING, e.getMessage(), e);
		}
	}

	protected void callPaused(String aUserId) {
		notifyObserversCallPaused(aUserId);
	}

	protected void callResumed(String aUserId) {
		notifyObserversCallResumed(aUserId);
	}

	protected void recordingCall(String aUserId, boolean aRecording) {
		notifyObserversRecordingCall(aUserId, aRecording);
	}

	protected void sipStatus(String aStatus, int aType) {
		notifyObserversSIPEventStatus(aStatus, aType);
	}

	@Override
	public String[] getCallers() {
		return (String[]) currentCallers.toArray(new String[currentCallers.size()]);
	}

	protected void privateModeChanged(boolean isPrivate) {
		privateMode = isPrivate;
		notifyObserversPrivateModeChanged(privateMode);
	}

	@Override
	public void startRecordingCall(String aFileName, boolean aWAV) throws PhoneGridException {

		if (confClient != null) {
			pgs.notifyRecordingCall(localUserId, true);

			recordingCall = true;

			if (aWAV)
				confClient.startRecording(aFileName, GIPSCodec.WAV_PCMU);
			else
				confClient.startRecording(aFileName, GIPSCodec.WAV_RAW);
		} else {
			throw new PhoneGridException(6);
		}
	}

	@Override
	public void stopRecordingCall() {
		if (confClient != null) {
			recordingCall = false;
			confClient.stopRecording();
			try {
				pgs.notifyRecordingCall(localUserId, false);
			} catch (PhoneGridException e) {
				if (logger.isLoggable(Level.SEVERE))
					logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}
	}

	@Override
	public boolean isRecordingCall() {
		return recordingCall;
	}

	@Override
	public boolean isPlayingFileAsMicrophone() {
		if (confClient != null)
			return confClient.isPlayingFileAsMicrophone();
		return false;
	}

	@Override
	public boolean pause() throws PhoneGridException {
		return pause(false);
	}

	/**
	 * Does nothing and returns false before connect or when already paused. The session is told
	 * first, then video is muted as not self-muted, the pause sound plays and the local media
	 * pauses. The auto flag records who asked, for destroy.
	 */
	private boolean pause(boolean auto) throws PhoneGridException {
		if (confClient != null && !confClient.isCallPaused()) {
			autoPaused = auto;
			pgs.pauseCall();

			if (isVideoCall()) {
				muteVideo(false);
			}

			Client.getInstance().playSoundPause();
			confClient.pause();
			return true;
		} else
			return false;
	}

	@Override
	public boolean isCallPaused() {
		if (confClient != null) {
			return confClient.isCallPaused();
		}
		return false;
	}

	/**
	 * autoPaused is cleared even when there is no client. Any other active call is paused first,
	 * so that only one call stays active. Video is unmuted only if the user had not muted it, and
	 * listeners get a video-unmuted event for the local user.
	 */
	@Override
	public boolean resume() throws PhoneGridException {
		autoPaused = false;
		if (confClient != null) {
			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, LogMessages.ConferenceCallImpl_54 + confID);

			if (!GIPSChannel.isMixerServerMode()) {
				pauseExistingCalls();
			}
			pgs.resumeCall();

			if (isVideoCall()) {
				if (!confClient.isLocalVideoSelfMuted()) {
					unmuteVideo(false);
					notifyObserversVideoUnMuted(localUserId);
				}
			}

			Client.getInstance().playSoundResume();
			confClient.resume();
			return true;
		} else {
			return false;
		}
	}

	public ConfClient getConfClient() {
		return confClient;
	}

	@Override
	public CommunityInternal getCommunity() {
		return pgs.getCommunity();
	}

	public int getSendingReflectorPathId() {
		return sendingReflectorPathId;
	}

	public void setSendingReflectorPathId(int aReflectorPathId) {
		sendingReflectorPathId = aReflectorPathId;
	}

	public int getReceivingReflectorPathId() {
		return receivingReflectorPathId;
	}

	/**
	 * Also pushed into an existing ConfClient. The sending id has no such push, because only
	 * connect reads it.
	 */
	public void setReceivingReflectorPathId(int aReflectorPathId) {
		receivingReflectorPathId = aReflectorPathId;
		if (confClient != null)
			confClient.setReceivingReflectorPathId(receivingReflectorPathId);
	}

	/**
	 * Channels with no mapped user are ignored. Listeners are called on the VAD callback's thread,
	 * and their exceptions are dropped without logging.
	 */
	@Override
	public void vadDetection(int channel, boolean vadResult, VoiceActivityListener.Direction transmit) {

		if (channels[channel] != null) {
			if (logger.isLoggable(Level.FINEST))
				logger.log(Level.FINEST, NLS.bind(LogMessages.ConferenceCallImpl_55, channel, vadResult));

			Object[] listeners = observers.getListeners();
			for (int i = 0; i < listeners.length; i++) {
				try {
					((ConferenceCallListener) listeners[i]).talking(channels[channel], vadResult);
				} catch (Throwable e) {
				}
			}
		}

	}

	public Reflector getReflector() {
		return reflector;
	}

	public void setReflector(Reflector aReflector) {
		reflector = aReflector;
	}

	@Override
	public int getMaximumBitRate() {
		return maximumBitRate;
	}

	@Override
	public void setMaximumBitRate(int aMaximumBitRate) {
		maximumBitRate = aMaximumBitRate;
	}

	/**
	 * Returns 0 when there is no mixer or it throws. For example, a mixer value of 1.6 comes back
	 * as 0.8.
	 */
	public float getChannelOutputVolume(String userId) {
		float volume = 0.0f;
		try {
			if (pgs.getMixer() != null) {
				volume = pgs.getMixer().getChannelOutputVolume(userId);
			}
		} catch (PhoneGridException e) {
			if (logger.isLoggable(Level.WARNING))
				logger.log(Level.WARNING, e.getMessage(), e);
		}
		// The mixer volume is scaled by two
		return volume / 2.0f;
	}

	/**
	 * The inverse of the getter: a scaled volume of 0.5 is stored on the mixer as 1.0.
	 */
	public void setChannelOutputVolume(String userId, double aVolumeScaled) {
		try {
			if (pgs.getMixer() != null) {
				pgs.getMixer().setChannelOutputVolume(userId, (float) (aVolumeScaled * 2));
			}
		} catch (PhoneGridException e) {
			if (logger.isLoggable(Level.WARNING))
				logger.log(Level.WARNING, e.getMessage(), e);
		}
	}

	private void logFine(String aMessage) {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(aMessage);
		}
	}

}
