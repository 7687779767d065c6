/*
 * Wraps one native voice-engine channel, identified by the integer id the engine returns, and
 * keeps static registries that tie incoming datagrams and engine ids back to the Java objects. The
 * createChannel methods load the engine, create the channel, apply codecs and register it. After
 * that the caller sets sockets and path ids, then starts listening, sending and playout. Outgoing
 * RTP passes through getRTPDatagramPacket, which may stamp voice activity, encrypt and append a
 * reflector path id. Incoming RTP goes through receivedRTPPacket, which strips the path id,
 * decrypts, drops comfort-noise types and hands the packet to the engine. The static maps are
 * guarded by channelLock, and destroy undoes registration in reverse order.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips;

import com.ibm.collaboration.realtime.multimedia.ice.util.DatagramPacketListener;
import com.ibm.collaboration.realtime.multimedia.ice.util.DatagramPacketReader;
import com.ibm.collaboration.realtime.multimedia.phonegrid.PhoneGridException;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.mixer.MixerController;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.security.EncryptionPolicy;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.security.STCipher;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.utils.ChannelPacketHandler;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.utils.Tools;
import com.ibm.collaboration.realtime.multimedia.phonegrid.strings.LogMessages;
import com.ibm.collaboration.realtime.multimedia.video.gips.SSRCAudioManager;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;

/**
 * Each instance owns one engine channel id plus scratch buffers that every send or receive call
 * reuses, so one instance's packet methods share state between calls.
 */
public class GIPSChannel {

	private static final String CNAME = GIPSChannel.class.getName();
	private static final Logger logger = Logger.getLogger(CNAME);

	// ////////////////////////////////////////////////////////
	// Members
	// ////////////////////////////////////////////////////////
	protected static Object channelLock = new Object();
	/**
	 * Resolved source addresses this channel accepts. It stays null until setReceivingSocket
	 * supplies a list, and setRtpSocket resets it to null. While it is null, the next
	 * setReceivingSocket call only stores the new list and does not restart listening.
	 */
	private String filterIP[] = null;
	// A cached copy of the key if it exists
	private byte[] key = null;

	/**
	 * Set only after a start call succeeds. stopRecording uses it to skip the engine stop when
	 * nothing was started, and destroy always calls stopRecording.
	 */
	private boolean isRecordingCall = false;

	/**
	 * Passed unchanged as the aggressiveness argument on every setVADStatus call.
	 */
	private static final int VAD_AGGRESSIVENESS = 2;
	/**
	 * createChannel compares this counter against the engine's maximum channel count before it
	 * creates a channel.
	 */
	private static int numChannelsActive = 0;

	// SSRC is RTP synchronization source
	private int ssrc = Tools.getRandomPositiveInt();
	// SSRC of the remote sender
	private int receivingSSRC = 0;

	protected int id;
	/**
	 * Keyed by the decimal text of the engine channel id, so channel 3 is stored under "3".
	 * getChannel(int), talking() and the static sweeps look channels up here.
	 */
	private static Hashtable<String, GIPSChannel> channels = new Hashtable<String, GIPSChannel>();
	/**
	 * Maps "address:port" text to the channel that accepts packets from that source.
	 * startListening fills it for paths without a reflector, and stopListening removes every entry
	 * that points at the calling channel.
	 */
	private static Hashtable receivingIPs = new Hashtable();
	// Maps receiving reflector path IDs to GIPSChannel objects
	private static Hashtable receivingReflectorPathIds = new Hashtable();
	/**
	 * Source addresses known to be reflectors. A packet from one of these is routed by the path id
	 * in its last two bytes rather than by its port.
	 */
	private static HashSet receivingReflectorIPs = new HashSet();

	/**
	 * startSend and stopSend test membership in this vector, rather than the sending flag, to
	 * decide whether a channel is already sending.
	 */
	private static Vector sendingChannels = new Vector();
	/**
	 * Holds the decimal ids of channels that were created and not yet destroyed. destroy performs
	 * teardown only while its id is listed here, and the static sweeps iterate it under
	 * channelLock.
	 */
	public static Vector activeChannels = new Vector();

	/**
	 * playSoundCalleeRing switches to the ring devices only when every registered channel has this
	 * flag set.
	 */
	private final boolean ringChannel;

	// Whether the peer encrypts the whole RTP packet (legacy style) instead of only the payload
	private boolean clientUsesOldStyleEncryption = false;
	/**
	 * Passed to STCipher.getInstance to choose which cipher implementation setEncryptionKey
	 * creates.
	 */
	private boolean usesFipsEncryption = false;

	/**
	 * Size of the fixed RTP header without CSRCs or extensions. Application-level encryption in
	 * the new style leaves these bytes in clear text.
	 */
	private static final int RTP_HEADER_LENGTH = 12;

	// Don't expect more than 2K audio RTP packets anytime soon.
	private static final int BUFFER_SIZE = 2048;

	/**
	 * Scratch copy of an outgoing payload before it is encrypted. It is reused on every send, so a
	 * payload longer than 2048 bytes does not fit.
	 */
	byte[] send_unencrypted_payload_data = new byte[BUFFER_SIZE];
	/**
	 * Receives header, IV and ciphertext in the new-style path. The returned packet points at this
	 * array, so the next getRTPDatagramPacket call overwrites a packet that has not yet been sent.
	 */
	byte[] sendPacketBuffer = new byte[BUFFER_SIZE];

	/**
	 * Scratch area for incoming ciphertext. getDecryptedData rejects any packet whose ciphertext
	 * is longer than this buffer.
	 */
	byte[] receive_encrypted_data = new byte[BUFFER_SIZE];
	/**
	 * When set, startListening returns without registering anything, and enableSendRcvVad starts
	 * voice-activity polling for the channel.
	 */
	protected boolean nonSendingChannel = false;
	/**
	 * Static and shared by all channels. While it is set, createChannel mutes the input of each
	 * new channel, and the file-based playFile does nothing.
	 */
	private static boolean mixerServerMode = false;
	private static boolean adaptiveCodecEnabled = false;

	/**
	 * Handles that native code registers through the set*Ref methods; 0 means no handle is held.
	 * Each handle is released under jniRefLock and then reset to 0, so a later release skips it.
	 */
	private long inputStreamJNIRef = 0;
	private long inputStreamMicJNIRef = 0;
	private long outputStreamJNIRef = 0;
	/**
	 * Set by playSoundCalleeRing after it switches to the ring devices. destroy switches back when
	 * this is set.
	 */
	private boolean switchBackDevicesOnDestroy = false;

	/**
	 * Record that stopChannelsActivity, rather than a normal stop, halted playout or sending.
	 * resumeChannelsActivity restarts only the channels whose flag is set.
	 */
	private volatile boolean tempPlayoutStop = false;
	private volatile boolean tempSendStop = false;

	/**
	 * Reflect the last successful engine start or stop. They are volatile so the static sweeps,
	 * which run on other threads, read current values.
	 */
	private volatile boolean playingOut = false;
	private volatile boolean sending = false;

	/**
	 * A global VAD preference that is only stored and returned through the static accessors;
	 * setting it makes no engine call.
	 */
	private static boolean vadGlobal = false;

	/**
	 * Null until setEncryptionKey accepts a key. Once set, the send and receive paths apply
	 * application-level encryption in addition to anything the engine does.
	 */
	private STCipher cipherEncrypt;
	private STCipher cipherDecrypt;

	/**
	 * -1 means no port filter has been given.
	 */
	private int filterPort = -1;

	/**
	 * Guards the three JNI handle fields, so that the setters and the stop and release methods
	 * never free or replace the same handle at once.
	 */
	private final Object jniRefLock = new Object();

	// statistics
	private int bytesReceived = 0;
	/**
	 * Counters shared by RTP and RTCP. They are plain ints that updateRTPStatistics publishes.
	 */
	private int bytesSent = 0;
	private int packetsReceived = 0;
	private int packetsSent = 0;
	/**
	 * Time of the last statistics publish. It starts at construction, so the first publish waits
	 * one full interval.
	 */
	private long rtpStatsTimestamp = System.currentTimeMillis();
	/**
	 * Last codec passed to setSendCodec and setRecPayloadType. The getters fall back to these when
	 * the engine query fails.
	 */
	private GIPSCodec sendCodec;
	private GIPSCodec recvCodec;
	/**
	 * Together with a non-null mixer, this turns on stamping voice activity into each outgoing RTP
	 * header.
	 */
	private boolean sendRcvVad = false;
	protected MixerController mixer;
	/**
	 * Set at the end of every destroy call. The voice-activity job keeps polling until it sees
	 * this flag.
	 */
	private boolean destroyed = false;
	/**
	 * Milliseconds spent talking, added to by the monitoring job and by talking(). getTalkTime
	 * reports it in whole seconds.
	 */
	private int talkTime = 0;
	private long lastTimeSpeaking = System.currentTimeMillis();
	/**
	 * Wall-clock time of the latest receivedRTPPacket call, whether or not the packet was
	 * accepted.
	 */
	private long rtpPacketLastReceivedTime;
	/**
	 * startSend resets this to 0, so 0 means no RTCP has arrived since sending started.
	 * updateRTPStatistics also reads it to hold back publishing.
	 */
	private long rtcpPacketLastReceivedTime;
	private boolean channelInAV = false;
	/**
	 * Set only when createChannel was given an external transport. setRtpSocket and statistics
	 * publishing depend on it being present.
	 */
	private GIPSTransport gipsTransport = null;
	private boolean rtcpEnabled = false;
	private EncryptionPolicy srtpSendPolicy = null;
	private EncryptionPolicy srtpReceivePolicy = null;
	/**
	 * Starts at the CN codec's payload type. receivedRTPPacket drops packets that carry this type,
	 * and setCNPayloadType changes it.
	 */
	private int cnPayloadType = GIPSCodec.CN.getPayloadType();
	/**
	 * Set true by setSendingSocket and false by teardown; toString is the only place in this class
	 * that reads it.
	 */
	private boolean socketsAvailable = false;
	private boolean dtxDisabled = false;

	// Hold state; null until the channel has been put on hold or retrieved
	private Boolean putOnHold = null;

	/**
	 * The handlers hold the destination address, the send and receive path (relay) ids and any
	 * external socket. All path id getters and setters delegate to them. destroy nulls them, so
	 * methods that use a handler must not be called after destroy.
	 */
	private ChannelPacketHandler _rtpHandler = new ChannelPacketHandler("audioRTP");
	private ChannelPacketHandler _rtcpHandler = new ChannelPacketHandler("audioRTCP");

	// ////////////////////////////////////////////////////////
	// Constructors
	// ////////////////////////////////////////////////////////

	private GIPSChannel(int id, boolean ringChannel) throws PhoneGridException {

		// The ssrc field initializer has already run by this point, so the engine receives the
		// random positive SSRC. A non-zero result is raised as a PhoneGridException.
		this.id = id;
		this.ringChannel = ringChannel;
		if (GIPSVE_SetSendSSRC(id, ssrc) != 0) {
			error(GIPSGeneral.getLastError());
		}
	}

	// //////////////////////////////////////////////////////////
	// Native methods
	// //////////////////////////////////////////////////////////
	static native int deleteRefInputStream(long inputStreamJNIRef);

	static native int deleteRefOutputStream(long outputStreamJNIRef);

	/**
	 * Callers in this class treat a non-zero return (or -1 where noted) as failure and then read
	 * the error code from GIPSGeneral.getLastError().
	 */
	static native int GIPSVE_ReceivedRTPPacket(int id, byte[] data, int length);

	static native int GIPSVE_CreateChannel();

	static native int GIPSVE_DeleteChannel(int id);

	static native int GIPSVE_MaxNumOfChannels();

	static native int GIPSVE_SetExternalTransport(int gipsHandle, boolean enabled,
			GIPSTransport transport);

	static native int GIPSVE_GetSendCodec(int id, GIPSCodec codec);

	static native int GIPSVE_GetRecCodec(int id, GIPSCodec codec);

	static native int GIPSVE_SetSendCodec(int id, GIPSCodec codec);

	static native int GIPSVE_SetSendCNPayloadType(int id, int type);

	static native int GIPSVE_SetSendCNPayloadType(int id, int type, int frequency);

	static native int GIPSVE_SetRecPayloadType(int id, GIPSCodec codec);

	static native int GIPSVE_SetSendDestination(int id, int port, String ip);

	static native int getRecPort(int id);

	static native int getSendPort(int id);

	static native String getSendIP(int id);

	static native int GIPSVE_SetVADStatus(int id, int VADenabled, int aggressiveness,
			int disableDTX);

	static native int GIPSVE_GetVADStatus(int id);

	static native int GIPSVE_StartListen(int id);

	static native int GIPSVE_StopListen(int id);

	static native int GIPSVE_StartPlayout(int id);

	static native int GIPSVE_StopPlayout(int id);

	static native int GIPSVE_StartSend(int id);

	static native int GIPSVE_StopSend(int id);

	static native int GIPSVE_SetConferenceStatus(int id, int enable);

	static native int GIPSVE_SetChannelOutputVolumeScaling(int channel, float scaling);

	static native float GIPSVE_GetChannelOutputVolumeScaling(int channel);

	static native int GIPSVE_SetInputMute(int id, int enable);

	static native int GIPSVE_GetInputMute(int id);

	static native int GIPSVE_Play(int id, GIPSInputStream in, int mixWithMic, float volumeScaling);

	static native int GIPSVE_Play(int id, GIPSInputStream in, int mixWithMic, float volumeScaling,
			int startPositionMs, int endPositionMs);

	static native int GIPSVE_Play(int id, String fileName, boolean loop, float volumeScaling,
			int mixWithMic, int startPositionMs, int endPositionMs);

	static native int GIPSVE_PlayFileAsMicrophone(int id, GIPSInputStream in, boolean loop,
			int mixingFrequency, float volumeScaling);

	static native int GIPSVE_PlayFileAsMicrophone(int id, String fileName, boolean mixWithSound,
			boolean loop, int mixingFrequency, float volumeScaling);

	static native int GIPSVE_PlayWAVAsMicrophone(int id, GIPSInputStream inputStream, boolean loop,
			float volumeScaling);

	static native int GIPSVE_GetPlaybackPosition(int id);

	static native int GIPSVE_ScaleLocalFilePlayout(int id, float scale);

	static native int GIPSVE_StartPlayingFileLocally(int id, String stream, boolean loop,
			float volumeScaling);

	static native int GIPSVE_PlayWAV(int id, String stream, boolean loop, float volumeScaling);

	static native int GIPSVE_PlayILBC(int id, String stream, boolean loop, float volumeScaling);

	static native int GIPSVE_StartPlayingFileAsMicrophone(int id, String stream, boolean mixWithSound,
			boolean loop, float volumeScaling);

	static native int GIPSVE_StartPlayingFileAsMicrophone(int id, GIPSInputStream input,
			boolean mixWithSound, boolean loop, float volumeScaling);

	static native int GIPSVE_PlayWAVAsMicrophone(int id, String stream, boolean mixWithSound,
			boolean loop, float volumeScaling);

	static native int GIPSVE_PlayILBCAsMicrophone(int id, String stream, boolean mixWithSound,
			boolean loop, float volumeScaling);

	static native int GIPSVE_StopPlayingFileAsMicrophone(int id);

	static native int GIPSVE_IsPlayingFileAsMicrophone(int id);

	static native int GIPSVE_IsPlayingFileLocally(int id);

	static native int GIPSVE_StopPlayingFileLocally(int id);

	static native int GIPSVE_StartRecordingPlayout(int id, String stream, GIPSCodec codec);

	static native int GIPSVE_StopRecordingPlayout(int id);

	/**
	 * The call-recording natives take no channel id, so recording covers the engine as a whole
	 * even though each instance tracks its own isRecordingCall flag.
	 */
	static native int GIPSVE_StartRecordingCall(String stream, GIPSCodec codec);

	static native int GIPSVE_StartRecordingCall(GIPSOutputStream out, GIPSCodec codec);

	static native int GIPSVE_StopRecordingCall();

	static native int GIPSVE_PauseRecordingCall(boolean pause);

	static native int GIPSVE_ReceivedRTCPPacket(int id, byte[] data, int length);

	static native int GIPSVE_GetRTCPStatistics(int id, GIPSCallStats stats);

	static native int GIPSVE_SetRTCPStatus(int id, int enabled);

	static native int GIPSVE_SetRTCP_CNAME(int id, String name);

	static native String GIPSVE_GetRemoteRTCP_CNAME(int id);

	static native int GIPSVE_EnableSRTPSend(int id, int cipherType, int cipherKeyLength,
			int authenticationType, int encryptionReadUpgradeUSRTPHeader,
			int encryptionWriteUpgradeUSRTPHeader, int replayWindowSize, byte[] key);

	static native int GIPSVE_DisableSRTPSend(int id);

	static native int GIPSVE_DisableSRTPReceive(int id);

	static native int GIPSVE_SetEncryptionStatus(int id, boolean enabled);

	static native int GIPSVE_PutOnHold(int id, int action);

	static native int GIPSVE_EnableSRTPReceive(int id, int cipherType, int encryptionIncomingUpgradeUSRTPHeader,
			int cipherKeyLength, int authenticationType, int encryptionOutGoingUpgradeUSRTPHeader,
			int replayWindowSize, byte[] key);

	static native int GIPSVE_GetSpeechOutputLevel(int id);

	static native int GIPSVE_SendDTMF(int id, int dtmfNumber, int lengthMs);

	static native int GIPSVE_SetDTMFPayloadType(int id, int ptype);

	static native int GIPSVE_PlayDTMFTone(int outByte);

	static native long GIPSVE_GetSendSSRC(int id);

	static native int GIPSVE_SetSendSSRC(int id, long SSRCvalue);

	static native int GIPSVE_SetIPVersion(int id, int version);

	static native int GIPSVE_GetIPVersion(int id);

	static native int GIPSVE_VoiceActivityIndicator(int id);

	// ////////////////////////////////////////////////////////
	// Static methods
	// ////////////////////////////////////////////////////////
	public static GIPSChannel createChannel(boolean nonSendingChannel) throws PhoneGridException {

		// Uses the default codec, creates no ring channel and enables no external transport.
		return createChannel(nonSendingChannel, GIPSCodec.getDefaultCodec(), false, null);
	}

	public static GIPSChannel createChannel(boolean nonSendingChannel, GIPSTransport externalTransport)
			throws PhoneGridException {

		return createChannel(nonSendingChannel, GIPSCodec.getDefaultCodec(), false, externalTransport);
	}

	public static GIPSChannel createChannel(boolean nonSendingChannel, GIPSCodec codec, boolean isRingChannel)
			throws PhoneGridException {

		return createChannel(nonSendingChannel, codec, isRingChannel, null);
	}

	public static GIPSChannel createChannel(boolean nonSendingChannel, GIPSCodec codec, boolean isRingChannel,
			GIPSTransport externalTransport) throws PhoneGridException {

		int voiceChannel = -1;
		// The engine is loaded and the sound devices are configured on every creation, before the
		// capacity check runs.
		GIPSGeneral.loadAndInit();
		GIPSGeneral.configureSoundDevices();
		// When the counter is not below the engine maximum, PhoneGridException code 13 is thrown
		// and no engine channel is created.
		if (numChannelsActive < GIPSVE_MaxNumOfChannels()) {
			voiceChannel = GIPSVE_CreateChannel();
			if (voiceChannel == -1)
				GIPSErrorObserver.throwPGException(GIPSGeneral.getLastError());
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, NLS.bind(LogMessages.GIPSChannel_0, new Object[] { voiceChannel,
						codec, nonSendingChannel }));
			}

			// The constructor sets the send SSRC. The receive payload type and send codec are then
			// applied; each caches the codec even when the engine rejects it, and the rejection is
			// only logged.
			GIPSChannel channel = new GIPSChannel(voiceChannel, isRingChannel);
			channel.nonSendingChannel = nonSendingChannel;
			channel.setRecPayloadType(codec);
			channel.setSendCodec(codec);

			// The transport is stored on the channel and enabled in the engine. A failure to
			// enable is swallowed inside enableExternalTransport.
			if (externalTransport != null) {
				channel.setGIPSTransport(externalTransport);
				enableExternalTransport(voiceChannel, externalTransport);
			}

			// this device will be used only in the mixer server set up.
			if (isMixerServerMode() && GIPSVE_SetInputMute(channel.id, 1) != 0) {
				GIPSErrorObserver.throwPGException(GIPSGeneral.getLastError());
			}

			// Registration is the last step, so a channel whose setup threw earlier never appears
			// in activeChannels or channels.
			activeChannels.add(Integer.toString(voiceChannel));
			channels.put(Integer.toString(voiceChannel), channel);
			return channel;
		}
		else {
			throw new PhoneGridException(13);
		}

	}

	public static GIPSChannel getChannel(int id) {
		// Returns null for an id that is unknown or has been removed by a destroy method.
		return channels.get(Integer.toString(id));
	}

	protected static GIPSChannel getChannel(String rxIP, int rxPort, DatagramPacket packet) {
		// An exact source "address:port" match wins. Only when there is none and the address is a
		// known reflector is the trailing path id consulted.
		if (receivingIPs.containsKey(rxIP + ":" + rxPort))
			return (GIPSChannel) receivingIPs.get(rxIP + ":" + rxPort);

		// Packets from a reflector carry the path ID in their last 2 bytes
		else if (receivingReflectorIPs.contains(rxIP)) {
			byte[] bData = packet.getData();
			int len = packet.getLength();
			// These guards ensure the two trailing bytes exist inside the packet's valid range
			// before they are read.
			if (bData == null || len < 2 || len > bData.length)
				return null;

			// The two trailing bytes are read big-endian: bytes 0x01 and 0x2C give 1*256+44 = 300,
			// which is looked up under the key "300".
			int reflectorId = ((bData[len - 2] & 0x00FF) * 256) + (bData[len - 1] & 0x00FF);
			return (GIPSChannel) receivingReflectorPathIds.get(reflectorId + "");
		}
		else
			return null;
	}

	private void releaseSystemResources() {
		// Frees whatever handles the stop methods left behind. Each handle is freed once and
		// zeroed inside the lock, so a concurrent stop method sees 0 and skips it.
		synchronized (jniRefLock) {
			// The stop methods normally release these; free whatever is left over
			if (inputStreamJNIRef != 0) {
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, LogMessages.GIPSChannel_6 + id);
				}
				deleteRefInputStream(inputStreamJNIRef);
				inputStreamJNIRef = 0;
			}

			if (inputStreamMicJNIRef != 0) {
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, LogMessages.GIPSChannel_7 + id);
				}
				deleteRefInputStream(inputStreamMicJNIRef);
				inputStreamMicJNIRef = 0;
			}

			if (outputStreamJNIRef != 0) {
				deleteRefOutputStream(outputStreamJNIRef);
				outputStreamJNIRef = 0;
			}
		}
	}

	public synchronized void destroy() {

		// Teardown runs only while the id is still active. The lines after this block (setting
		// destroyed and closing SSRC audio channels) run on every call, including repeated ones.
		if (activeChannels.contains(Integer.toString(id))) {
			try {

				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, LogMessages.GIPSChannel_8 + id);
				}

				synchronized (GIPSChannel.channelLock) {
					// Listening stops first, so the demux maps no longer route packets here before
					// the engine channel is deleted below.
					stopListening();
					stopRecording();
					activeChannels.remove(Integer.toString(id));

					// Stops the engine send as well. Passing false means resumeChannelsActivity
					// will not restart this channel.
					stopSend(false);
					sendingChannels.remove(this);

					// A failed engine delete is only logged, and the remaining teardown continues.
					if (GIPSVE_DeleteChannel(id) != 0) {
						errorIgnore("GIPSVE_DeleteChannel", GIPSGeneral.getLastError());
					}

					// Switch back if this channel moved playback to the ring devices
					if (switchBackDevicesOnDestroy) {
						try {
							GIPSGeneral.switchFromRingDevices();
						}
						catch (PhoneGridException pgex) {
							logger.log(Level.WARNING, "Unable to switch back from the ring device", pgex);
						}
					}
					// The Java registry entry is removed only after the engine channel is deleted
					// and the devices are restored.
					channels.remove(Integer.toString(id));
					socketsAvailable = false;
				}

				// The handlers are destroyed outside channelLock. After this point
				// getSendingSocket returns null, and other handler-based methods can no longer be
				// used.
				if (_rtpHandler != null) {
					_rtpHandler.destroy();
					_rtpHandler = null;
				}
				if (_rtcpHandler != null) {
					_rtcpHandler.destroy();
					_rtcpHandler = null;
				}
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, NLS.bind(LogMessages.GIPSChannel_10, id));
				}
			}
			finally {
				// The finally block ensures that the native stream handles are released even if a
				// teardown step throws.
				releaseSystemResources();
			}
		}

		// Set even when the channel was already gone, which also ends any voice-activity job for
		// this instance.
		destroyed = true;
		SSRCAudioManager.closeAllChannels();
	}

	/**
	 * Destroys an incoming channel from the specified remote entity.
	 * 
	 * @see #destroy()
	 */
	public static void destroyReceivingChannel(int remoteChannelId) {
		// The engine channel is deleted first, then the id is dropped from both registries. On the
		// Java side only the registries and socketsAvailable change.
		if (GIPSVE_DeleteChannel(remoteChannelId) != 0) {
			errorIgnore("GIPSVE_DeleteChannel", GIPSGeneral.getLastError());
		}
		String remoteChId = Integer.toString(remoteChannelId);
		synchronized (channelLock) {
			activeChannels.remove(remoteChId);
			GIPSChannel removedChannel = channels.remove(remoteChId);
			if (removedChannel != null) {
				removedChannel.socketsAvailable = false;
			}
		}
	}

	public static void destroyAllChannels() {

		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, NLS.bind(LogMessages.GIPSChannel_12, activeChannels.size()));
		}
		synchronized (channelLock) {
			// destroy() removes the channel from activeChannels, so iterate over a copy
			Object[] channelIds = activeChannels.toArray();
			for (int i = 0; i < channelIds.length; i++) {
				String X = (String) channelIds[i];
				// Ids that have no object in channels are skipped. destroy re-enters channelLock,
				// which is allowed because Java monitors are reentrant.
				GIPSChannel X1 = channels.get(X);
				if (X1 != null) {
					X1.destroy();
				}
			}
		}
	}

	public static void stopAllChannelPlayout() {
		synchronized (channelLock) {
			// Runs under channelLock over the live list; stopPlayout only logs for a channel that
			// is not playing out.
			for (int i = 0; i < activeChannels.size(); i++) {
				String X = (String) activeChannels.get(i);
				GIPSChannel channel = channels.get(X);
				channel.stopPlayout();
			}
		}
	}

	public static void startAllChannelPlayout() throws PhoneGridException {
		synchronized (channelLock) {
			// If startPlayout throws, the loop ends there, and the channels started before it keep
			// playing.
			for (int i = 0; i < activeChannels.size(); i++) {
				String X = (String) activeChannels.get(i);
				GIPSChannel channel = channels.get(X);
				channel.startPlayout();
			}
		}
	}

	// ////////////////////////////////////////////////////////
	// Public methods for managing a GIPSChannel
	// ////////////////////////////////////////////////////////

	public GIPSCodec getSendCodec() {
		// A placeholder codec that the engine fills in when the query succeeds.
		GIPSCodec codec = new GIPSCodec(-1);

		if (GIPSVE_GetSendCodec(id, codec) != 0) {
			codec = sendCodec; // We can at least get our local copy to compare...
			errorIgnore("GIPSVE_GetCurrentSendCodec", GIPSGeneral.getLastError());
		}
		// Payload type 103 may be reported with a rate of 0; fix the rate to -1 instead.
		if (codec.payloadType == 103 && codec.rate == 0)
			codec.rate = -1;

		// On fallback the returned object is the cached sendCodec itself, so the payload-type 103
		// rate fix above also changes the cache.
		return codec;
	}

	// /////////////////////////////////////////////
	public GIPSCodec getReceiveCodec() {
		// Filled by the engine. If the query fails, the cached recvCodec object is returned
		// instead and the failure is logged at FINE only.
		GIPSCodec codec = new GIPSCodec(-1);

		if (GIPSVE_GetRecCodec(id, codec) != 0) {
			// We can at least get our local copy to compare...
			codec = recvCodec;
			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, "Problem with GIPSVE_GetRecCodec.  Falling back on cached codec.");
		}
		return codec;
	}

	// /////////////////////////////////////////////
	public GIPSCallStats getCallStats() {

		GIPSCallStats cstats = new GIPSCallStats();

		// The stats object is returned even when the engine call fails, and then holds whatever
		// values the constructor gave it.
		if (GIPSVE_GetRTCPStatistics(id, cstats) != 0) {
			errorIgnore("GIPSVE_RTCPStat", GIPSGeneral.getLastError());
		}

		return cstats;
	}

	/**
	 * Returns -1 only for a null codec. An engine rejection is logged but still returns 0, and the
	 * cache is updated either way.
	 */
	public int setRecPayloadType(GIPSCodec codec) {
		int result = -1;
		if (codec != null) {
			recvCodec = codec;
			if (GIPSVE_SetRecPayloadType(id, codec) != 0) {
				errorIgnore("GIPSVE_SetRecPayloadType", GIPSGeneral.getLastError());
			}
			result = 0;
		}

		return result;
	}

	/**
	 * Same contract as setRecPayloadType: -1 only for null, and 0 with a logged error when the
	 * engine rejects the codec.
	 */
	public int setSendCodec(GIPSCodec codec) {
		int result = -1;
		if (codec != null) {
			sendCodec = codec;
			if (GIPSVE_SetSendCodec(id, codec) != 0) {
				errorIgnore("GIPSVE_SetSendCodec", GIPSGeneral.getLastError());
			}
			result = 0;
		}
		return result;
	}

	public void setReceivingSocket(String filterIPs[], int filterPort, int relayId) {
		// The receive relay id is stored before the null check, so a null list still changes the
		// path id.
		_rtpHandler.setRxRelay(relayId);

		if (filterIPs == null)
			return;

		InetAddress address;
		String dottedHexIP;

		String ipList[] = new String[filterIPs.length];

		// Each entry is resolved to its numeric address text. If the lookup fails, the original
		// string is kept and only logged, so one bad name does not drop the rest.
		for (int i = 0; i < filterIPs.length; i++) {
			dottedHexIP = filterIPs[i];
			try {
				address = InetAddress.getByName(filterIPs[i]);
				dottedHexIP = address.getHostAddress();
			}
			catch (UnknownHostException ex) {
				if (logger.isLoggable(Level.FINE))
					logger.log(Level.FINE, LogMessages.GIPSChannel_20 + filterIPs[i]);
			}
			ipList[i] = dottedHexIP;
		}
		// On the first call the list is only stored. On later calls listening is restarted, so the
		// old map entries are removed and the new ones registered.
		if (this.filterIP == null) {
			this.filterIP = ipList;
			this.filterPort = filterPort;
		}
		else {
			stopListening(); // Stop listing so that we unregister old IPs
			this.filterIP = ipList;
			this.filterPort = filterPort;
			startListening();
		}
	}

	public int getReceivingPort() {
		// The engine returns -1 on failure; this is logged and passed back to the caller
		// unchanged.
		int x = getRecPort(id);
		if (x == -1) {
			errorIgnore("GIPSVE_GetRecPort", GIPSGeneral.getLastError());
		}
		return x;
	}

	public void setSendingSocket(String ip, int port, int reflectorId) {
		if (reflectorId != -1 && logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, NLS.bind(LogMessages.GIPSChannel_22, new Object[] { ip, port, reflectorId }));
		}
		// The send relay id and the RTP address are set first, because the RTCP address choice
		// below reads the send path id.
		_rtpHandler.setTxRelay(reflectorId);
		_rtpHandler.setAddress(new InetSocketAddress(ip, port));
		// Without a send path (id below 0), RTCP goes to the next port, so port 5000 gives RTCP
		// 5001. With a path id, RTCP shares the RTP address.
		if (getSendingRTPPathId() < 0) {
			_rtcpHandler.setAddress(new InetSocketAddress(ip, port + 1));
		}
		else {
			_rtcpHandler.setAddress(_rtpHandler.getAddress());
		}
		socketsAvailable = true;
	}

	private void addReflectorIdtoDatagramPacket(DatagramPacket packet, byte[] encryptedData, int dataLength,
			int reflectorId) {
		// Builds a new array of dataLength+2 bytes holding the path id big-endian: 300 gives 0x01,
		// 0x2C. Only the low 16 bits of the id survive the byte casts.
		byte[] newData = new byte[dataLength + 2];
		System.arraycopy(encryptedData, 0, newData, 0, dataLength);
		newData[newData.length - 2] = (byte) (reflectorId >> 8);
		newData[newData.length - 1] = (byte) (reflectorId & 0xff);
		packet.setData(newData);
		packet.setLength(newData.length);
	}

	/**
	 * Writes the RTP header, the IV and the encrypted payload of data into encryptedData and returns the new length
	 * 
	 * @param data
	 * @param length
	 * @param encryptedData
	 * @return
	 */
	private int getEncyptedData(byte[] data, int length, byte[] encryptedData) {

		// The IV is copied out before doFinal runs, so the IV sent is the one read before this
		// encryption. The payload is the part after the 12-byte header.
		byte[] iv = new byte[cipherEncrypt.getBlockSize()];

		System.arraycopy(cipherEncrypt.getIV(), 0, iv, 0, cipherEncrypt.getBlockSize());
		int payloadLength = length - RTP_HEADER_LENGTH;
		System.arraycopy(data, RTP_HEADER_LENGTH, send_unencrypted_payload_data, 0, payloadLength);

		byte[] cipheredData = cipherEncrypt.doFinal(send_unencrypted_payload_data, 0, payloadLength);
		// The new length is header + IV + ciphertext; a 16-byte block and 160 bytes of ciphertext
		// give 12+16+160 = 188. The header is copied in clear text.
		int encryptedlength = RTP_HEADER_LENGTH + iv.length + cipheredData.length;

		System.arraycopy(data, 0, encryptedData, 0, RTP_HEADER_LENGTH);
		System.arraycopy(iv, 0, encryptedData, RTP_HEADER_LENGTH, iv.length);
		System.arraycopy(cipheredData, 0, encryptedData, RTP_HEADER_LENGTH + iv.length, cipheredData.length);

		return encryptedlength;
	}

	public DatagramPacket getRTPDatagramPacket(byte[] data, int length) {
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest(new StringBuilder("create ").append(length).append(
					" byte audio RTP packet for channel ").append(id).toString());
		}

		// Stamps only when a mixer is attached and sendRcvVad is on. The caller's array is changed
		// in place before any encryption.
		if (mixer != null && sendRcvVad) {

			int vad = GIPSVadCallback.getInstance().getVoiceActivity();

			// Slap the VAD status from the GIPS framework onto the last 4 bytes of the 12 byte RTP header.
			data[8] = (byte) (0xff & vad);
			// The activity value is written low byte first: a value of 1 yields bytes 8 through 11
			// of 1, 0, 0, 0.
			data[9] = (byte) (0xff & (vad >> 8));
			data[10] = (byte) (0xff & (vad >> 16));
			data[11] = (byte) (0xff & (vad >> 24));
		}

		// The handler supplies the packet object; its data and length are then pointed at plain,
		// encrypted or path-suffixed bytes according to the branches below.
		DatagramPacket packet = _rtpHandler.getDatagramPacket(data, length);

		// There are four outcomes: old or new encryption style, each with or without a path id
		// appended. Unencrypted packets take the else branch at the end.
		if (cipherEncrypt != null) {
			byte[] encryptedData = null;

			if (clientUsesOldStyleEncryption) {
				// Old style encrypts the whole packet, header included, into a new array; the
				// length variable is left unchanged.
				encryptedData = cipherEncrypt.doFinal(data, 0, length);
			}
			else {
				// Encrypt only the RTP payload into sendPacketBuffer and return the byte length of the encrypted data
				length = getEncyptedData(data, length, sendPacketBuffer);
			}

			// Only path ids above 0 are appended here. The two bytes go after the encrypted bytes,
			// so the receiver strips them before decrypting.
			if (getSendingRTPPathId() > 0) {
				if (clientUsesOldStyleEncryption) {
					addReflectorIdtoDatagramPacket(packet, encryptedData, encryptedData.length, getSendingRTPPathId());
				}
				else {
					addReflectorIdtoDatagramPacket(packet, sendPacketBuffer, length, getSendingRTPPathId());
				}
			}
			else {
				if (clientUsesOldStyleEncryption) {
					// Old style encryption covers the whole packet, headers included
					packet.setData(encryptedData);
					packet.setLength(encryptedData.length);
				}
				else {
					// New style encryption leaves the RTP header alone and carries the IV and encrypted payload after it
					packet.setData(sendPacketBuffer);
					packet.setLength(length);
				}
			}
		}
		else {

			// With no cipher, the plain bytes go out directly, or a copy carries the path id after
			// the first length bytes.
			if (getSendingRTPPathId() > 0) {
				// The path ID is appended right after the first length bytes of data.
				addReflectorIdtoDatagramPacket(packet, data, length, getSendingRTPPathId());
			}
			else {
				packet.setData(data);
				packet.setLength(length);
			}

		}
		return packet;
	}

	public DatagramPacket getRTCPDatagramPacket(byte[] data, int length) {
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest(new StringBuilder("create ").append(length).append(
					" byte audio RTCP packet for channel ").append(id).toString());
		}
		// RTCP is passed to the handler unchanged: this method adds no encryption and no path id.
		return _rtcpHandler.getDatagramPacket(data, length);
	}

	public InetSocketAddress getSendingSocket() {
		// Returns null once destroy has released the RTP handler.
		return _rtpHandler != null ? _rtpHandler.getAddress() : null;
	}

	public String getSendingIP() {
		return getSendIP(id);
	}

	public void startListening() {
		String methodName = "startListening";
		// A non-sending channel registers nothing, resumes no handler and does not tell the engine
		// to listen.
		if (nonSendingChannel)
			return;

		if (filterIP != null) {
			for (int i = 0; i < filterIP.length; i++) {
				// A receive relay id above 0 marks the source as a reflector, and every filter
				// address then maps to the same path id key.
				if (_rtpHandler.getRxRelay() > 0) {
					if (logger.isLoggable(Level.FINE))
						logger.fine(NLS.bind(LogMessages.GIPSChannel_26, filterIP[i], _rtpHandler.getRxRelay()));
					receivingReflectorIPs.add(filterIP[i]);
					receivingReflectorPathIds.put(_rtpHandler.getRxRelay() + "", this);
				}
				else {
					if (logger.isLoggable(Level.FINE))
						logger.fine(NLS.bind(LogMessages.GIPSChannel_29, new Object[] { filterIP[i],
								filterPort, id }));
					if (logger.isLoggable(Level.FINE))
						logger.logp(Level.FINE, CNAME, methodName, " receivingIPs=" + receivingIPs + " filterIP=" + filterIP[i]);
					// Direct sources are keyed as "address:port" using the shared filterPort,
					// which matches the lookup in getChannel.
					receivingIPs.put(filterIP[i] + ":" + filterPort, this);				
				}
			}
		}
		else {
			if (logger.isLoggable(Level.FINE))
				logger.fine("no filter IP");
		}

		// The handlers resume before the engine starts listening. An engine failure is only logged
		// as a warning.
		_rtpHandler.resume();
		_rtcpHandler.resume();

		if (GIPSVE_StartListen(id) != 0) {
			logger.log(Level.WARNING, "GIPS failed to start listening");
		}
	}

	public void stopListening() {

		// Removes every entry that points to this channel in both maps. The set of reflector
		// addresses is left as it is.
		Enumeration keys = receivingIPs.keys();
		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			Object o = receivingIPs.get(key);
			if (o == this) {
				if (logger.isLoggable(Level.FINE))
					logger.log(Level.FINE, NLS.bind(LogMessages.GIPSChannel_33, key, id));
				receivingIPs.remove(key);
			}
		}

		keys = receivingReflectorPathIds.keys();
		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			Object o = receivingReflectorPathIds.get(key);
			if (o == this) {
				if (logger.isLoggable(Level.FINE))
					logger.log(Level.FINE, NLS.bind(LogMessages.GIPSChannel_35, key, id));
				receivingReflectorPathIds.remove(key);
			}
		}

		// The engine stops listening before the handlers pause. A failure is only logged.
		if (GIPSVE_StopListen(id) != 0) {
			logger.log(Level.WARNING, "GIPS failed to stop listening.");
		}

		_rtpHandler.pause();
		_rtcpHandler.pause();
	}

	public void startPlayout() throws PhoneGridException {
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, LogMessages.GIPSChannel_37 + id + " playingOut:" + playingOut);
		}

		// Calling this when already playing out only logs. playingOut becomes true only when the
		// engine start succeeds; otherwise an exception is thrown.
		if (!playingOut) {
			if (GIPSVE_StartPlayout(id) != 0) {
				error(GIPSGeneral.getLastError());
			}
			else
				playingOut = true;
		}
		else
			logger.log(Level.FINER, "Channel " + id + " is already playing out");
	}

	public void stopPlayout() {
		stopPlayout(false);
	}

	public void stopPlayout(boolean isTempStop) {
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, LogMessages.GIPSChannel_38 + id);
		}

		// tempPlayoutStop is recorded only when the engine stop succeeds, so a failed stop is
		// never resumed by resumeChannelsActivity.
		if (playingOut) {
			if (GIPSVE_StopPlayout(id) != 0) {
				errorIgnore("GIPSVE_StopPlayout", GIPSGeneral.getLastError());
			}
			else {
				playingOut = false;
				tempPlayoutStop = isTempStop;
			}
		}
		else
			logger.log(Level.FINER, "Channel " + id + " is not playing out");
	}

	public void startSend() throws PhoneGridException {
		// Reset this member so that RTCP packets received from now on
		// show that the peers are actually receiving us
		rtcpPacketLastReceivedTime = 0;
		// Membership in sendingChannels is the already-sending test. The channel is added before
		// the engine start, and sending becomes true only if that start succeeds.
		if (!sendingChannels.contains(this)) {
			sendingChannels.add(this);
			if (logger.isLoggable(Level.FINE)) {
				// At FINE level this reads the RTP destination, so setSendingSocket must have run
				// before startSend when that logging is on.
				InetSocketAddress sendTo = _rtpHandler.getAddress();
				logger.log(Level.FINE, NLS.bind(LogMessages.GIPSChannel_40,
						sendTo.getAddress().getHostAddress(), sendTo.getPort()));
			}
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "Sending audio channel " + id + " has SSRC: " + ssrc);
			}

			if (GIPSVE_StartSend(id) != 0) {
				error(GIPSGeneral.getLastError());
			}
			else
				sending = true;
		}
		else
			logger.log(Level.FINER, "Channel " + id + " is already sending");
	}

	public void stopSend(boolean isTempStop) {
		// Always stops the engine as well.
		stopSend(isTempStop, true);
	}

	public void stopSend(boolean isTempStop, boolean stopGIPS) {

		// Vector.remove returns true only for a channel that was listed as sending. With stopGIPS
		// false the engine keeps running while the Java state is marked stopped.
		if (sendingChannels.remove(this)) {
			int rc = 0;
			if ((stopGIPS) && (rc = GIPSVE_StopSend(id)) != 0) {
				errorIgnore("GIPSVE_StopSend", GIPSGeneral.getLastError());
			}

			sending = false;
			tempSendStop = isTempStop;
		}
		else
			logger.log(Level.FINER, "Channel " + getId() + " is not sending");

	}

	public void addToConference() throws PhoneGridException {
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, LogMessages.GIPSChannel_43 + id);
		}

		// A non-zero result is raised as an exception, whereas removeFromConference only logs its
		// failure.
		if (GIPSVE_SetConferenceStatus(id, 1) != 0) {
			error(GIPSGeneral.getLastError());
		}
	}

	public void removeFromConference() {
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, LogMessages.GIPSChannel_44 + id);
		}

		if (GIPSVE_SetConferenceStatus(id, 0) != 0) {
			errorIgnore("GIPSVE_AddToConference", GIPSGeneral.getLastError());
		}
	}

	public void muteMicrophone(boolean mute) throws PhoneGridException {
		// The engine expects 1 to mute and 0 to unmute.
		int muteValue = 0;
		if (mute)
			muteValue = 1;
		// A file playing as microphone would still be transmitted while muted, so stop it.
		if (isPlayingFileAsMicrophone()) {
			stopPlayingFileAsMicrophone();
		}

		// On failure the current input device is logged at FINE before the exception is raised.
		if (GIPSVE_SetInputMute(id, muteValue) != 0) {
			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, "Mute mic failed.  Current mic in use is "
						+ GIPSGeneral.GET_DEVICE_AUDIO_IN(GIPSGeneral.deviceIn));
			GIPSErrorObserver.throwPGException(GIPSGeneral.getLastError());
		}
	}

	public float getChannelOutputVolumeScale() {
		// A negative scale signals failure. It is logged and still returned to the caller.
		float scale = GIPSVE_GetChannelOutputVolumeScaling(id);
		if (scale < 0) {
			errorIgnore("GIPSVE_SetSendCodec", GIPSGeneral.getLastError());
		}
		return scale;
	}

	public void setChannelOutputVolumeScale(float scale) {
		if (GIPSVE_SetChannelOutputVolumeScaling(id, scale) < 0) {
			errorIgnore("GIPSVE_SetSendCodec", GIPSGeneral.getLastError());
		}
	}

	public boolean isVADEnabled() {
		// Only a status of exactly 1 counts as enabled.
		if (GIPSVE_GetVADStatus(id) == 1)
			return true;
		else
			return false;
	}

	public boolean isDTXDisabled() {
		return dtxDisabled;
	}

	public void setVADStatus(boolean enabled, boolean disableDTX) {
		// The flag is cached before the engine call, so isDTXDisabled reflects the request even if
		// the engine rejects it.
		dtxDisabled = disableDTX;
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, NLS.bind(LogMessages.GIPSChannel_49, enabled, dtxDisabled));
		}
		if (GIPSVE_SetVADStatus(id, enabled ? 1 : 0, VAD_AGGRESSIVENESS, disableDTX ? 1 : 0) != 0) {
			errorIgnore("GIPSVE_SetVADStatus", GIPSGeneral.getLastError());
		}
	}

	public void setRTCPEnabled(boolean enabled) throws PhoneGridException {
		// The flag is cached before the engine call and also selects the 6-second or 1-second
		// statistics interval.
		rtcpEnabled = enabled;
		if (GIPSVE_SetRTCPStatus(id, enabled ? 1 : 0) != 0) {
			GIPSErrorObserver.throwPGException(GIPSGeneral.getLastError());
		}
	}

	public void setRTCPName(String cname) throws PhoneGridException {
		if (GIPSVE_SetRTCP_CNAME(id, cname) != 0) {
			GIPSErrorObserver.throwPGException(GIPSGeneral.getLastError());
		}
	}

	public String getRTCPName() throws PhoneGridException {
		// A null name means the engine call failed, and it is raised as an exception.
		String cname = GIPSVE_GetRemoteRTCP_CNAME(id);
		if (cname == null) {
			GIPSErrorObserver.throwPGException(GIPSGeneral.getLastError());
		}
		return cname;
	}

	public static void setVADAllChannels(boolean vad) {
		vadGlobal = vad;
	}

	public static boolean isVADEnabledAllChannels() {
		return vadGlobal;
	}

	public static void stopChannelsActivity() {
		synchronized (channelLock) {
			// Iterates every registered channel, not only those in activeChannels. Only channels
			// that are actually playing or sending are stopped, with the temporary flag set.
			Enumeration keys = channels.elements();
			while (keys.hasMoreElements()) {
				GIPSChannel channel = (GIPSChannel) keys.nextElement();
				if (channel.playingOut) {
					channel.stopPlayout(true);
				}
				if (channel.sending) {
					channel.stopSend(true);
				}
			}
		}
	}

	public static void resumeChannelsActivity() throws PhoneGridException {
		synchronized (channelLock) {

			Enumeration keys = channels.elements();
			while (keys.hasMoreElements()) {
				GIPSChannel channel = (GIPSChannel) keys.nextElement();
				// The temporary flag is cleared only after startPlayout returns. If it throws, the
				// sweep ends and the flag stays set.
				if (channel.tempPlayoutStop) {
					channel.startPlayout();
					channel.tempPlayoutStop = false;
				}
				if (channel.tempSendStop) {
					try {
						// A failed send restart is swallowed so that the remaining channels still
						// resume, and its flag is cleared anyway.
						channel.startSend();
					}
					catch (PhoneGridException ex) {
						// Ignored so the remaining channels still resume
					}
					channel.tempSendStop = false;
				}
			}
		}
	}

	public int getOutputLevel() {

		// Returns the engine value directly, with no error check.
		return GIPSVE_GetSpeechOutputLevel(id);
	}

	// <><><><><><><><><><><><><><><><><><><><><><><><><><><><><><><><><><><><><><>
	// General Helper routines
	// <><><><><><><><><><><><><><><><><><><><><><><><><><><><><><><><><><><><><><>
	private static void error(int errorCode) throws PhoneGridException {
		GIPSErrorObserver.throwPGException(errorCode);
	}

	/**
	 * Logs the code, the source name and the observer's message at SEVERE level, and never throws.
	 */
	private static void errorIgnore(String errorSource, int errCode) {
		logger.log(Level.SEVERE, NLS.bind(
				LogMessages.err_gips_error,
				Integer.toString(errCode),
				errorSource + ":" + GIPSErrorObserver.getMsg(errCode)));
	}

	/**
	 * Enables external transport on the given channel; errors are ignored.
	 * 
	 * @return : int
	 */
	private static int enableExternalTransport(int gipsChannelId, GIPSTransport externalTransport) {

		// Enable external transport
		int enableExternalTransport = GIPSVE_SetExternalTransport(gipsChannelId, true, externalTransport);
		// An engine result of -1 is turned into an exception that is then caught and dropped, so
		// callers see only the return value.
		if (enableExternalTransport == -1) {
			try {
				error(GIPSGeneral.getLastError());
			}
			catch (PhoneGridException pgex1) {
			}
		}

		return enableExternalTransport;
	}

	public static int disableExternalTransport(int gipsChannelId, GIPSTransport externalTransport) {

		// Disable external transport
		int disableExternalTransport = GIPSVE_SetExternalTransport(gipsChannelId, false, externalTransport);
		// Same handling as enableExternalTransport: the caller receives -1 and nothing is thrown.
		if (disableExternalTransport == -1) {
			try {
				error(GIPSGeneral.getLastError());
			}
			catch (PhoneGridException pgex1) {
			}
		}

		return disableExternalTransport;
	}

	/**
	 * Decrypts the payload following the RTP header and IV back into data and returns the new length
	 * 
	 * @param data
	 * @param length
	 * @return
	 */
	private int getDecryptedData(byte[] data, int length) {

		// The ciphertext is what follows the header and the IV: for a 188-byte packet and a
		// 16-byte block that is 188-28 = 160 bytes. A negative or oversized result returns -1.
		int encryptedLength = length - (RTP_HEADER_LENGTH + cipherDecrypt.getBlockSize());
		if (encryptedLength < 0 || encryptedLength > receive_encrypted_data.length) {
			return -1;
		}

		byte[] iv = new byte[cipherDecrypt.getBlockSize()];
		System.arraycopy(data, RTP_HEADER_LENGTH, iv, 0, cipherDecrypt.getBlockSize());
		// The IV carried in the packet is installed on the cipher before decryption, matching the
		// layout that getEncyptedData writes.
		cipherDecrypt.setIV(iv);
		System.arraycopy(data, RTP_HEADER_LENGTH + cipherDecrypt.getBlockSize(), receive_encrypted_data, 0, length
				- (RTP_HEADER_LENGTH + cipherDecrypt.getBlockSize()));

		byte[] decipherData = cipherDecrypt.doFinal(receive_encrypted_data, 0, length
				- (RTP_HEADER_LENGTH + cipherDecrypt.getBlockSize()));
		int decipheredlength = RTP_HEADER_LENGTH + decipherData.length;
		if (decipheredlength > data.length) {
			return -1;
		}

		// The plaintext is written from offset 12 over the IV and ciphertext. Bytes past the
		// returned length are left unchanged.
		System.arraycopy(decipherData, 0, data, 12, decipherData.length);
		return decipheredlength;
	}

	public int receivedRTPPacket(byte[] data, int length) {
		// The timestamp is updated for every call, including packets that are later rejected.
		rtpPacketLastReceivedTime = System.currentTimeMillis();

		// Any receive path id other than -1 means two trailing bytes are present. Subtracting them
		// may make length negative, which the check below rejects.
		if (getReceivingRTPPathId() != -1) {
			// Reflector packets carry the path ID in the last 2 bytes; strip them
			length = length - 2;
		}

		// The packet must hold at least a full RTP header inside the array's bounds.
		if (data == null || length < RTP_HEADER_LENGTH || length > data.length) {
			return -1;
		}

		if (cipherDecrypt != null) {

			if (clientUsesOldStyleEncryption) {
				// Old style encryption covers the entire RTP packet
				data = cipherDecrypt.doFinal(data, 0, length);
				if (data == null) {
					return -1;
				}
				length = data.length;
			}
			else {
				// A -1 from getDecryptedData is caught by the header-length check that follows.
				length = getDecryptedData(data, length);
			}
			if (length < RTP_HEADER_LENGTH) {
				return -1;
			}
		}

		// Masking with 0x7f removes the marker bit from the payload type.
		int payloadType = (0x00FF & data[1] & 0x7F);

		// If it equals either CN payload, then don't send to GIPS
		// "rc" stands for return code, 0 is success, anything else is
		// failure
		int rc = 0;
		// Packets of type 13, 105 or the configured CN type are neither passed to the engine nor
		// counted, and rc stays 0. For example, second byte 0x8D masks to 13 and is dropped.
		if (payloadType != 13 && payloadType != 105 && payloadType != cnPayloadType) {

			rc = GIPSVE_ReceivedRTPPacket(id, data, length);

			// Only packets forwarded to the engine update the counters and may trigger a
			// statistics publish.
			bytesReceived += length;
			packetsReceived++;
			updateRTPStatistics();
		}

		if (rc != 0) {
			errorIgnore("GIPSVE_ReceivedRTPPacket", GIPSGeneral.getLastError());
		}

		// packetsReceived is also incremented by RTCP, so the log fires only on an RTP call that
		// finds the shared counter at exactly 100.
		if (packetsReceived == 100) {
			GIPSCodec c = getReceiveCodec();

			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, NLS.bind(LogMessages.GIPSChannel_55,
						new Object[] { id, c, (cipherDecrypt != null ? "enabled" : "disabled") }));
			}
		}

		return rc;
	}

	public int receivedRTCPPacket(byte[] data, int length) {
		// Counted before validation and before the path bytes are stripped, so rejected RTCP
		// packets and the two path bytes are included in the totals.
		rtcpPacketLastReceivedTime = System.currentTimeMillis();
		bytesReceived += length;
		packetsReceived++;

		// Uses the RTCP handler's receive path id, which is set separately from the RTP one.
		if (_rtcpHandler.getRxRelay() != -1) {
			// Reflector packets carry the path ID in the last 2 bytes; strip them
			length = length - 2;
		}

		if (data == null || length < 0 || length > data.length) {
			return -1;
		}

		if (logger.isLoggable(Level.FINER)) {
			StringBuilder sb = new StringBuilder("GIPSChannel.receivedRTCPPacket");
			sb.append(": receiving SSRC=").append(getReceivingSSRC());
			GIPSTransport.logRTCPPacket(logger, sb.toString(), data, length);
		}
		 
		// An engine failure is logged, and its code is returned to the caller.
		int rc = GIPSVE_ReceivedRTCPPacket(id, data, length);
		if (rc != 0) {
			errorIgnore("GIPSVE_ReceivedRTCPPacket", GIPSGeneral.getLastError());
		}

		return rc;
	}

	// Once we feed a file or stream to the playout loop, GIPS plays until done
	public boolean isPlayingFile() {
		if (GIPSVE_IsPlayingFileLocally(id) == 1)
			return true;
		else
			return false;
	}

	public boolean isPlayingFileAsMicrophone() {
		if (GIPSVE_IsPlayingFileAsMicrophone(-1) == 1)
			return true;
		else
			return false;
	}

	public int stopPlayingFile() {
		// Returns 0 when nothing is playing. The input stream handle is released whether or not a
		// file was playing.
		int rc = -1;
		if (isPlayingFile()) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, LogMessages.GIPSChannel_60 + id);
			}
			rc = GIPSVE_StopPlayingFileLocally(id);
		}
		else
			rc = 0; // Need to simulate that we've stopped the file if there is none playing
		if (rc != 0) {
			errorIgnore("GIPSVE_StopPlayingFile", GIPSGeneral.getLastError());
		}
		synchronized (jniRefLock) {
			if (inputStreamJNIRef != 0) {
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, LogMessages.GIPSChannel_62);
				}
				deleteRefInputStream(inputStreamJNIRef);
				inputStreamJNIRef = 0;
			}
		}
		return rc;
	}

	public void playFile(String fileName, boolean mixWithMicrophone, float vol, int mixer_frequency)
			throws PhoneGridException {
		long playbackDuration = 0;
		
		// The end position is the file duration on every platform except Linux, where it stays 0.
		if (!Tools.isLinux())
			playbackDuration = GIPSGeneral.getPlaybackFileDuration(fileName, mixer_frequency);
		
		playFile(fileName, mixWithMicrophone, vol, mixer_frequency, 0, playbackDuration);
	}

	public void playFile(String fileName, boolean mixWithMicrophone, float vol, int mixer_frequency,
			long startPosInMs, long endPosInMs) throws PhoneGridException {
		// In mixer server mode this method returns at once and plays nothing.
		if (mixerServerMode)
			return;

		if (fileName != null) {
			// Any file already playing is stopped first, which also releases its stream handle.
			stopPlayingFile();

			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, NLS.bind(LogMessages.GIPSChannel_63, new Object[] { fileName,
						mixer_frequency, id }));
			}

			int rc = -1;
			// The positions are cast to int, so millisecond values above Integer.MAX_VALUE wrap.
			rc = GIPSVE_Play(id, fileName, mixWithMicrophone, vol, mixer_frequency, (int) startPosInMs,
					(int) endPosInMs);

			// If the engine cannot play the file by name, the same file is streamed through
			// playFile(InputStream...). That method throws by itself on failure.
			if (rc != 0) {
				try {
					rc = playFile(new FileInputStream(fileName), null, mixer_frequency, vol);
				}
				catch (FileNotFoundException ex) {
					if (logger.isLoggable(Level.WARNING))
						logger.log(Level.WARNING, ex.getMessage(), ex);
				}
			}
			// Reached with rc still non-zero when the file could not be opened, and raises the
			// engine's last error.
			if (rc != 0) {
				GIPSErrorObserver.throwPGException(GIPSGeneral.getLastError());
			}
		}

	}

	public int getPlaybackPosition() throws PhoneGridException {
		// A negative position signals failure and is raised as an exception.
		int playbackPosition = GIPSVE_GetPlaybackPosition(id);
		if (playbackPosition < 0) {
			GIPSErrorObserver.throwPGException(GIPSGeneral.getLastError());
		}
		return playbackPosition;
	}

	public void setFilePlayoutScaling(float volumeScale) throws PhoneGridException {
		int rc = GIPSVE_ScaleLocalFilePlayout(id, volumeScale);
		if (rc != 0) {
			GIPSErrorObserver.throwPGException(GIPSGeneral.getLastError());
		}
	}

	// This method supports using a stream as an input source for a locally played file
	// that is streamed to speaker only.  File is not mixed into microphone.
	public int playFile(InputStream input, byte[] buffer, int mixer_frequency, float vol)
			throws PhoneGridException {

		// Stops any current file first. The stream is wrapped in a GIPSInputStream tied to this
		// channel, and an engine failure is raised.
		stopPlayingFile();
		int rc = 0;
		GIPSInputStream gipsInput = new GIPSInputStream(input, buffer, this, false);

		rc = GIPSVE_Play(id, gipsInput, mixer_frequency, vol);
		if (rc != 0) {
			error(GIPSGeneral.getLastError());
		}

		return rc;
	}

	public int playFile(InputStream input, byte[] buffer, int mixer_frequency, float vol, int startPosinMS,
			int stopPosInMS) throws PhoneGridException {

		stopPlayingFile();
		int rc = 0;
		GIPSInputStream gipsInput = new GIPSInputStream(input, buffer, this, false);

		// Same as the method above, plus start and stop positions in milliseconds.
		rc = GIPSVE_Play(id, gipsInput, mixer_frequency, vol, startPosinMS, stopPosInMS);
		if (rc != 0) {
			error(GIPSGeneral.getLastError());
		}

		return rc;
	}

	// This method supports using a stream as an input source for a microphone mixed file
	public int playFileAsMicrophone(InputStream is, byte[] buf, boolean loop, int mixingFrequency, float vol)
			throws PhoneGridException {
		// Stops any file already playing as microphone, releasing its handle, before the new
		// stream starts.
		stopPlayingFileAsMicrophone();
		int rc = 0;
		if (logger.isLoggable(Level.FINE))
			logger.log(Level.FINE, LogMessages.GIPSChannel_66 + -1);

		GIPSInputStream input = new GIPSInputStream(is, buf, this, true);
		// File IDs are not used; -1 is passed as the file ID.
		rc = GIPSVE_PlayFileAsMicrophone(-1, input, loop, mixingFrequency, vol);
		if (rc != 0) {
			error(GIPSGeneral.getLastError());
		}

		return rc;
	}

	public int playFileAsMicrophone(String fileName, boolean loop, float vol, int mixingFrequency)
			throws PhoneGridException {
		int rc = 0;

		if (logger.isLoggable(Level.FINE))
			logger.log(Level.FINE, NLS.bind(LogMessages.GIPSChannel_67, fileName, mixingFrequency));

		stopPlayingFileAsMicrophone();
		// Only mixing frequencies 0, 1 and 2 are accepted; any other value throws
		// PhoneGridException code 35 after the earlier file has already been stopped.
		switch (mixingFrequency) {
			case 0:
			case 1:
			case 2:
				// File IDs are not used; -1 is passed as the file ID.
				rc = GIPSVE_PlayFileAsMicrophone(-1, fileName, false, loop, mixingFrequency, vol);
				if (rc != 0) {
					// Fall back to playing the file as a stream.
					try {
						// As in playFile, a failed play by name falls back to streaming the same
						// file.
						rc = playFileAsMicrophone(new FileInputStream(fileName), null, loop, mixingFrequency, vol);
					}
					catch (FileNotFoundException ex) {
						if (logger.isLoggable(Level.WARNING))
							logger.log(Level.WARNING, ex.getMessage(), ex);
					}
				}
				// Only -1 is raised here; the stream fallback throws by itself on other failures.
				if (rc == -1) {
					error(GIPSGeneral.getLastError());
				}
				break;
			default:
				throw new PhoneGridException(35);
		}

		return rc;
	}

	public int stopPlayingFileAsMicrophone() {

		int rc = -1;
		// Returns 0 when nothing is playing. The microphone stream handle is released either way.
		if (isPlayingFileAsMicrophone()) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, LogMessages.GIPSChannel_70 + id);
			}
			rc = GIPSVE_StopPlayingFileAsMicrophone(-1);
		}
		else
			rc = 0; // Need to simulate that we've stopped the file if there is none playing
		if (rc != 0) {
			errorIgnore("GIPSVE_StopPlayingFileAsMicrophone", GIPSGeneral.getLastError());
		}
		synchronized (jniRefLock) {
			if (inputStreamMicJNIRef != 0) {
				deleteRefInputStream(inputStreamMicJNIRef);
				inputStreamMicJNIRef = 0;
			}
		}
		return rc;
	}

	public void playSoundCalleeRing() {
		if (GIPSGeneral.getSoundCalleeRing() == null)
			return;
		if (!GIPSGeneral.isSoundAlertsEnabled())
			return;
		if (ringChannel) {
			synchronized (channelLock) {
				// Scans every registered channel, this one included. Any channel that is not a
				// ring channel prevents the device switch.
				boolean isFreeRingChannel = true;
				Enumeration keys = channels.elements();
				while (keys.hasMoreElements()) {
					GIPSChannel channel = (GIPSChannel) keys.nextElement();
					if (!channel.ringChannel) {
						isFreeRingChannel = false;
						break;
					}
				}
				// Only do switch if there are no phone grid channels around that can use devices
				if (isFreeRingChannel) {
					try {
						// After a successful switch, destroy is told to switch back. A failed
						// switch is logged and the ring still plays on the current devices.
						GIPSGeneral.switchToRingDevices();
						switchBackDevicesOnDestroy = true;
					}
					catch (PhoneGridException pgex) {
						if (logger.isLoggable(Level.SEVERE))
							logger.log(Level.SEVERE, LogMessages.err_switch_ring_device, pgex);
					}
				}
			}
		}

		try {
			// Each sound method plays at volume 1.0 with mixing frequency 1 and catches
			// PhoneGridException, so a failed sound never reaches the caller.
			playFile(GIPSGeneral.getSoundCalleeRing().getAbsolutePath(), true, 1.0f, 1);
		}
		catch (PhoneGridException pgex) {
			if (logger.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE, pgex.getMessage(), pgex);
		}
	}

	public void playSoundCallerRing() {
		if (GIPSGeneral.getSoundCallerRing() == null)
			return;
		if (!GIPSGeneral.isSoundAlertsEnabled())
			return;

		try {
			// Passes true as the mix-with-microphone flag, as the callee ring does.
			playFile(GIPSGeneral.getSoundCallerRing().getAbsolutePath(), true, 1.0f, 1);
		}
		catch (PhoneGridException pgex) {
			if (logger.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE, pgex.getMessage(), pgex);
		}
	}

	public void playSoundBusyTone() {
		if (GIPSGeneral.getSoundBusyCall() == null)
			return;
		if (!GIPSGeneral.isSoundAlertsEnabled())
			return;

		try {
			// Passes false as the mix-with-microphone flag.
			playFile(GIPSGeneral.getSoundBusyCall().getAbsolutePath(), false, 1.0f, 1);
		}
		catch (PhoneGridException pgex) {
			if (logger.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE, pgex.getMessage(), pgex);
		}
	}

	public void playSoundHangUp() {
		if (GIPSGeneral.getSoundHangUpCall() == null)
			return;
		if (!GIPSGeneral.isSoundAlertsEnabled())
			return;

		try {
			// Plays the hang-up sound with the same settings as the busy tone.
			playFile(GIPSGeneral.getSoundHangUpCall().getAbsolutePath(), false, 1.0f, 1);
		}
		catch (PhoneGridException pgex) {
			if (logger.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE, pgex.getMessage(), pgex);
		}
	}

	public void playSoundJoinCall() {
		if (GIPSGeneral.getSoundJoinCall() == null)
			return;

		try {
			// This method and playSoundLeaveCall skip the sound-alerts check. The sound plays
			// locally and then into the microphone; if the local play throws, the microphone play
			// is skipped.
			playFile(GIPSGeneral.getSoundJoinCall().getAbsolutePath(), false, 1.0f, 1);
			playFileAsMicrophone(GIPSGeneral.getSoundJoinCall().getAbsolutePath(), false, 1.0f, 1);
		}
		catch (PhoneGridException pgex) {
			if (logger.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE, pgex.getMessage(), pgex);
		}
	}

	public void playSoundLeaveCall() {
		if (GIPSGeneral.getSoundLeaveCall() == null)
			return;

		try {
			// Same sequence as playSoundJoinCall, using the leave sound.
			playFile(GIPSGeneral.getSoundLeaveCall().getAbsolutePath(), false, 1.0f, 1);
			playFileAsMicrophone(GIPSGeneral.getSoundLeaveCall().getAbsolutePath(), false, 1.0f, 1);
		}
		catch (PhoneGridException pgex) {
			if (logger.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE, pgex.getMessage(), pgex);
		}
	}

	public void playSoundPauseCall() {
		if (GIPSGeneral.getSoundPauseCall() == null)
			return;
		if (!GIPSGeneral.isSoundAlertsEnabled())
			return;

		try {
			// Plays only after both the null check and the sound-alerts check pass.
			playFile(GIPSGeneral.getSoundPauseCall().getAbsolutePath(), false, 1.0f, 1);
		}
		catch (PhoneGridException pgex) {
			if (logger.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE, pgex.getMessage(), pgex);
		}
	}

	public void playSoundResumeCall() {
		if (GIPSGeneral.getSoundResumeCall() == null)
			return;
		if (!GIPSGeneral.isSoundAlertsEnabled())
			return;

		try {
			// Same checks as playSoundPauseCall, using the resume sound.
			playFile(GIPSGeneral.getSoundResumeCall().getAbsolutePath(), false, 1.0f, 1);
		}
		catch (PhoneGridException pgex) {
			if (logger.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE, pgex.getMessage(), pgex);
		}
	}

	public int startRecording(String fileName, GIPSCodec codec) throws PhoneGridException {

		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, NLS.bind(LogMessages.GIPSChannel_72, codec, fileName));
		}

		// isRecordingCall is set only when the engine accepts the file; otherwise an exception is
		// raised.
		int rc = GIPSVE_StartRecordingCall(fileName, codec);
		if (rc != 0)
			error(GIPSGeneral.getLastError());
		else
			isRecordingCall = true;
		return rc;
	}

	public int startRecording(GIPSOutputStream stream, GIPSCodec codec) throws PhoneGridException {
		// Records into an output stream instead of a file, with the same flag handling.
		int rc = GIPSVE_StartRecordingCall(stream, codec);
		if (rc != 0)
			error(GIPSGeneral.getLastError());
		else
			isRecordingCall = true;
		return rc;
	}

	public int stopRecording() {
		// Only stop once; a repeated stop is not passed on to GIPS.
		int rc = 0;
		if (!isRecordingCall)
			return rc;

		if (logger.isLoggable(Level.FINE))
			logger.log(Level.FINE, LogMessages.GIPSChannel_74);

		rc = GIPSVE_StopRecordingCall();
		if (rc != 0)
			errorIgnore("GIPSVE_StopRecordingCall", GIPSGeneral.getLastError());
		// The flag is cleared even when the engine stop failed, so a repeated stop is not retried.
		// The output stream handle is released.
		isRecordingCall = false;
		synchronized (jniRefLock) {
			if (outputStreamJNIRef != 0) {
				deleteRefOutputStream(outputStreamJNIRef);
				outputStreamJNIRef = 0;
			}
		}
		return rc;
	}

	public int pauseRecording(boolean doPause) {
		int rc = 0;
		if (isRecordingCall == doPause)
			return rc;

		rc = GIPSVE_PauseRecordingCall(doPause);
		if (rc == 0)
			isRecordingCall = !doPause;
		else
			errorIgnore("GIPSVE_PauseRecordingCall", GIPSGeneral.getLastError());
		return rc;
	}

	public int setDTMFPayloadType(int ptype) {
		// Only -1 is logged as a failure; the engine result is returned either way.
		int rc = GIPSVE_SetDTMFPayloadType(id, ptype);
		if (rc == -1)
			errorIgnore("GIPSVE_SetDTMFPayloadType", GIPSGeneral.getLastError());
		return rc;
	}

	public int sendDTMF(int dtmfId, int durationMS, int outOfBand) {

		// The third argument is used as the DTMF payload type
		setDTMFPayloadType(outOfBand);
		// The DTMF payload type is set from the third argument before every send. If setting it
		// fails, that is only logged and sending is still attempted.
		int rc = GIPSVE_SendDTMF(id, dtmfId, durationMS);

		if (rc == -1)
			errorIgnore("GIPSVE_SendDTMF", GIPSGeneral.getLastError());
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, NLS.bind(LogMessages.GIPSChannel_78, new Object[] { id, dtmfId, outOfBand, rc }));
		}
		return rc;
	}

	public int playDTMF(int outByte) {
		// Plays the tone through the engine with no channel id and returns its result unchecked.
		return GIPSVE_PlayDTMFTone(outByte);
	}

	/**
	 * @return the mixerServerMode
	 */
	public static boolean isMixerServerMode() {
		return mixerServerMode;
	}

	/**
	 * @param mixerServerMode
	 *            the mixerServerMode to set
	 */
	public static void setMixerServerMode(boolean mixerServerMode) {
		// Affects every channel at once: muting is applied only to channels created afterwards,
		// while the playFile no-op applies immediately.
		GIPSChannel.mixerServerMode = mixerServerMode;
	}

	/**
	 * @return the adaptiveCodecEnabled
	 */
	public static boolean isAdaptiveCodecEnabled() {
		return GIPSChannel.adaptiveCodecEnabled;
	}

	/**
	 * @param adaptiveCodecEnabled
	 *            the adaptiveCodecEnabled to set
	 */
	public static void setAdaptiveCodecEnabled(boolean adaptiveCodecEnabled) {
		// Only stored and returned here; this class makes no engine call with it.
		GIPSChannel.adaptiveCodecEnabled = adaptiveCodecEnabled;
	}

	public String[] getFilterIP() {
		// Returns the internal array, not a copy.
		return filterIP;
	}

	public int getFilterPort() {
		return filterPort;
	}

	public void setInputStreamRef(long jniInputStreamRef) {
		synchronized (jniRefLock) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, NLS.bind(LogMessages.GIPSChannel_82,
						jniInputStreamRef, id));
			}
			// Replaces the stored handle. Handles are released in stopPlayingFile,
			// stopPlayingFileAsMicrophone, stopRecording and releaseSystemResources.
			inputStreamJNIRef = jniInputStreamRef;
		}
	}

	public void setInputStreamMicRef(long jniInputStreamMicRef) {
		synchronized (jniRefLock) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, NLS.bind(LogMessages.GIPSChannel_84,
						jniInputStreamMicRef, id));
			}
			// Handle for a stream played as microphone; stopPlayingFileAsMicrophone releases it.
			inputStreamMicJNIRef = jniInputStreamMicRef;
		}
	}

	public void setOutputStreamRef(long jniOutputStreamRef) {
		synchronized (jniRefLock) {
			// Handle for a recording output stream; stopRecording and releaseSystemResources
			// release it.
			outputStreamJNIRef = jniOutputStreamRef;
		}
	}

	// Keys shorter than 128 bytes are ignored
	public void setEncryptionKey(byte[] theKey, boolean clientUsesOldStyleEncryption, boolean usesFipsEncryption) {

		// 64 * 2 = 128, so a key of 127 bytes is ignored and any earlier ciphers, flags and key
		// stay as they were.
		if (theKey != null && (theKey.length >= 64 * 2)) {

			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, NLS.bind(LogMessages.GIPSChannel_86, new Object[] { id,
						theKey.length }));
				logger.fine("clientUsesOldEncryption = " + clientUsesOldStyleEncryption);
			}

			this.clientUsesOldStyleEncryption = clientUsesOldStyleEncryption;
			this.usesFipsEncryption = usesFipsEncryption;

			// Each accepted key creates fresh encrypt and decrypt ciphers initialised with the
			// same key bytes.
			cipherEncrypt = STCipher.getInstance(usesFipsEncryption);
			cipherDecrypt = STCipher.getInstance(usesFipsEncryption);

			// STCipher modes: 0 encrypts, 1 decrypts
			cipherEncrypt.init(0, theKey);
			cipherDecrypt.init(1, theKey);

			// The array is cached as given and returned as is by getEncryptionKey.
			this.key = theKey;

		}
	}

	public byte[] getEncryptionKey() {
		return this.key;
	}
	
	// Specifies the MCS path ID that this channels RTCP is sending TO 
	public void setSendingRTCPPathId(int pathId) {
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, new StringBuilder("Setting setSendingRTCPPathId ").append(pathId).toString());
		}

		// The RTCP send path id is stored on the RTCP handler; getRTCPDatagramPacket does not
		// append it.
		_rtcpHandler.setTxRelay(pathId);
	}
	// Specifies the MCS path ID that this channels RTP is sending TO 	
	public void setSendingRTPPathId(int pathId) {
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, new StringBuilder("Setting setSendingRTPPathId ").append(pathId).toString());
		}
		
		// getRTPDatagramPacket appends a path id above 0 to every packet. setSendingSocket also
		// overwrites this value.
		_rtpHandler.setTxRelay(pathId);
	}
	
	public int getSendingRTCPPathId() {
		return _rtcpHandler.getTxRelay();
	}
	public int getSendingRTPPathId() {
		return _rtpHandler.getTxRelay();
	}
	
	public int getReceivingRTCPPathId() {
		return _rtcpHandler.getRxRelay();
	}
	// Specifies the MCS path ID that this channels RTCP is receiving FROM 
	public void setReceivingRTCPPathId(int pathId) {
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, new StringBuilder("Setting setReceivingRTCPPathId ").append(pathId).toString());
		}
		
		// receivedRTCPPacket strips two trailing bytes whenever this is not -1.
		_rtcpHandler.setRxRelay(pathId);
	}

	public int getReceivingRTPPathId() {
		return _rtpHandler.getRxRelay();
	}

	// Specifies the MCS path ID that this channels RTP is receiving FROM 	
	public void setReceivingRTPPathId(int pathId) {
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, new StringBuilder("Setting setReceivingRTPPathId ").append(pathId).toString());
		}
		
		// receivedRTPPacket strips two bytes whenever this is not -1, and startListening registers
		// reflector routing when it is above 0. setReceivingSocket overwrites it.
		_rtpHandler.setRxRelay(pathId);
	}

	public int getPacketsReceived() {
		return packetsReceived;
	}

	public int getPacketsSent() {
		return packetsSent;
	}

	public int getBytesReceived() {
		return bytesReceived;
	}

	public int getBytesSent() {
		return bytesSent;
	}

	public void enableSendRcvVad(boolean sendRcvVad, MixerController mixerController) {
		// The flag is stored even when no mixer is given, but stamping also requires the mixer
		// field to be set.
		this.sendRcvVad = sendRcvVad;
		if (mixerController != null) {
			mixer = mixerController;
			// Voice polling starts only for non-sending channels. Each call with a mixer starts
			// another job.
			if (nonSendingChannel) {
				monitorVoiceActivity(mixerController);
			}
		}
		if (logger.isLoggable(Level.FINE))
			logger.log(Level.FINE, NLS.bind(LogMessages.GIPSChannel_88, this.sendRcvVad, id));
	}

	public int getId() {
		return id;
	}

	/**
	 * Job that does the processing of VAD for a local channel
	 */
	public void monitorVoiceActivity() {
		monitorVoiceActivity(null);
	}
	private void monitorVoiceActivity(final MixerController mixerController) {
		
		// Each job keeps its own last activity and its own speaking-start time, separate from the
		// instance field used by talking().
		Job job = new Job("MonitorVoiceActivity") {
			int oldActivity = 0;
			private long lastTimeSpeaking = System.currentTimeMillis();

			protected IStatus run(IProgressMonitor monitor) {
				// Poll the activity every 100ms and only send
				// notifications when there is a change of mic activity
				try {

					// Polls the engine every 100 ms until destroy sets the destroyed flag. An
					// interrupt ends the job quietly.
					while (!destroyed) {

						Thread.sleep(100);

						int newActivity = GIPSVE_VoiceActivityIndicator(id);
						if (newActivity != oldActivity) {
							// Any change toggles the state between 0 and 1: from 0 it becomes 1
							// (speaking starts); from 1 it becomes 0 and the elapsed time is added
							// to talkTime.
							oldActivity = ++oldActivity % 2;

							if (oldActivity == 1) {
								lastTimeSpeaking = System.currentTimeMillis();
							}
							else {
								talkTime += (System.currentTimeMillis() - lastTimeSpeaking);
							}
							GIPSVadCallback.getInstance().notifyLocalHostTalking(id, oldActivity == 1);
						}

					}
				}
				catch (InterruptedException ex) {
					// Interrupted; let the job end
				}

				return Status.OK_STATUS;
			}
		};
		// Registered as a system job and scheduled to start at once.
		job.setSystem(true);
		job.schedule();	
	}

	/**
	 * @return Talk time in seconds
	 */
	public int getTalkTime() {
		// Integer division truncates, so 2599 ms reports 2 seconds.
		return talkTime / 1000;
	}

	public static void talking(int remoteChannelId, boolean isTalking) {

		// Channel might have since been destroyed
		GIPSChannel vsrcChannel = GIPSChannel.getChannel(remoteChannelId);
		// Channels that are unknown or already removed are ignored.
		if (vsrcChannel != null) {
			if (isTalking) {
				// Uses the instance field rather than the monitoring job's copy, so remote talk
				// spans are measured independently of local polling.
				vsrcChannel.lastTimeSpeaking = System.currentTimeMillis();
			}
			else {
				vsrcChannel.talkTime += (System.currentTimeMillis() - vsrcChannel.lastTimeSpeaking);
			}
		}
	}

	public void enableSRTPSend(int cipherType,	int authType, int cipherKeyLength, int authKeyLength, int authTagLength, int saltLength,	byte[] aesKey) throws PhoneGridException {
		// The policy is cached before the engine call, so getSRTPSendPolicy returns it even when
		// enabling fails.
		this.srtpSendPolicy = new EncryptionPolicy(cipherType, authType, cipherKeyLength, authKeyLength, authTagLength, saltLength, aesKey);
		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "Audio enableSRTPSend " + srtpSendPolicy);
		}
		if (GIPSVE_EnableSRTPSend(id, cipherType, authType, cipherKeyLength, authKeyLength, authTagLength, saltLength, aesKey) != 0) {
			GIPSErrorObserver.throwPGException(GIPSGeneral.getLastError());
		}
	}

	public void disableSRTPSend() throws PhoneGridException {
		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "Audio disableSRTPSend");
		}
		// Raises the engine error through error(); the enable path uses the observer directly.
		if (GIPSVE_DisableSRTPSend(id) != 0) {
			error(GIPSGeneral.getLastError());
		}
	}

	public void enableSRTPReceive(int cipherType,	int incomingSRTPHeader, int cipherKeyLength,	int authType, int outgoingSRTPHeader, int replayWindowSize, byte[] aesKey) throws PhoneGridException {
		// Cached before the engine call, as on the send side.
		this.srtpReceivePolicy = new EncryptionPolicy (cipherType,	incomingSRTPHeader,	cipherKeyLength, authType, outgoingSRTPHeader, replayWindowSize, aesKey);
		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "Audio enableSRTPReceive " + srtpReceivePolicy);
		}		
		if (GIPSVE_EnableSRTPReceive(id, cipherType, incomingSRTPHeader, cipherKeyLength, authType, outgoingSRTPHeader, replayWindowSize, aesKey) != 0) {
			GIPSErrorObserver.throwPGException(GIPSGeneral.getLastError());
		}
	}
	
	public void disableSRTPReceive() throws PhoneGridException {
		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "Audio disableSRTPReceive");
		}	
		// Failure raises the engine's last error.
		if (GIPSVE_DisableSRTPReceive(id) != 0) {
			GIPSErrorObserver.throwPGException(GIPSGeneral.getLastError());
		}
	}

	public void enableEncryption() throws PhoneGridException {
		// Switches engine-level encryption on; the application-level cipher in this class is
		// unaffected.
		if (GIPSVE_SetEncryptionStatus(id, true) != 0) {
			GIPSErrorObserver.throwPGException(GIPSGeneral.getLastError());
		}
	}

	public void disableEncryption() throws PhoneGridException {
		// Switches engine-level encryption off; any key set through setEncryptionKey still
		// applies.
		if (GIPSVE_SetEncryptionStatus(id, false) != 0) {
			GIPSErrorObserver.throwPGException(GIPSGeneral.getLastError());
		}
	}

	public void putOnHold(boolean holdRetrieve) throws PhoneGridException {

		int rc;
		// Hold proceeds when the channel was never held, was retrieved, or is still sending or
		// playing, so repeating hold on an idle held channel does nothing.
		if (holdRetrieve && (putOnHold == null || putOnHold == false || ((sending == true) || (playingOut == true)))) {
			// put on hold: stop the channel so no audio is exchanged with the remote side
			putOnHold = true;
			// Playout, listening and sending are stopped in that order, and the demux entries are
			// removed along with them.
			stopPlayout();
			stopListening();
			// The temporary stop flag is not set here, so resumeChannelsActivity does not restart
			// sending on a held channel.
			stopSend(false, true);
			
			// Resets the transport's flags when an external transport is present.
			if (gipsTransport != null) {
				gipsTransport.resetTransportFlags();
			}
		}
		else if (!holdRetrieve && (putOnHold == null || putOnHold == true || ((sending == false) || (playingOut == false)))) {
			// retrieve from hold
			putOnHold = false;
			// The codecs come back through the getters, which fall back to the cached copies. A
			// non-zero result code itself is logged as the error code.
			if ((rc = GIPSVE_SetSendCodec(id, getSendCodec())) != 0)
				errorIgnore("GIPSVE_SetSendCodec", rc);

			if ((rc = GIPSVE_SetRecPayloadType(id, getReceiveCodec())) != 0)
				errorIgnore("GIPSVE_SetRecPayloadType", rc);

			// startSend may throw, in which case listening and playout are not restarted.
			startSend();
			startListening();
			startPlayout();
		}
	}

	public long getRTPPacketLastReceivedTime() {
		return rtpPacketLastReceivedTime;
	}

	/**
	 * @return the time the last RTCP packet was received, 0 if none since sending started
	 */
	public long getRTCPPacketLastReceivedTime() {
		return rtcpPacketLastReceivedTime;
	}
	/**
	 * @param ssrc
	 */
	public void setSSRC(int ssrc) {
		// Changes only the Java value used in RTCP checks, logs and statistics; the engine's send
		// SSRC set in the constructor is not changed here.
		this.ssrc = ssrc;
	}

	/**
	 * @return Returns the SSRC.
	 */
	public int getSSRC() {
		return ssrc;
	}

	/**
	 * @param receivingSSRC
	 */
	public void setReceivingSSRC(int receivingSSRC) {
		// isRTCPReceiverFeedback compares report sender SSRCs against this value.
		this.receivingSSRC = receivingSSRC;
	}

	/**
	 * @return Returns the receivingSSRC.
	 */
	public int getReceivingSSRC() {
		return receivingSSRC;
	}

	/**
	 * @return Returns the destroyed.
	 */
	public synchronized boolean isTerminated() {
		// Synchronized like destroy, so a caller never sees the flag while destroy is still
		// running on this instance.
		return destroyed;
	}

	/**
	 * @return Returns the channelInAV.
	 */
	public boolean isChannelInAV() {
		return channelInAV;
	}

	/**
	 * @param channelInAV
	 *            The channelInAV to set.
	 */
	public void setChannelInAV(boolean channelInAV) {
		// Only stored and returned by this class.
		this.channelInAV = channelInAV;
	}

	/**
	 * @return Returns the clientUsesOldStyleEncryption.
	 */
	public boolean hasLegacyEncryption() {
		return clientUsesOldStyleEncryption;
	}

	/**
	 * @return Returns the usesFipsEncryption.
	 */
	public boolean hasFIPSEncryption() {
		return usesFipsEncryption;
	}

	public boolean hasRTCPEnabled() {
		return rtcpEnabled;
	}

	/**
	 * @param gipsTransport
	 *            The gipsTransport to set.
	 */
	private void setGIPSTransport(GIPSTransport gipsTransport) {
		// Called only by createChannel, so the transport cannot change after creation.
		this.gipsTransport = gipsTransport;
	}

	/**
	 * @return Returns the gipsTransport.
	 */
	public GIPSTransport getGIPSTransport() {
		return gipsTransport;
	}

	public EncryptionPolicy getSRTPSendPolicy() {
		return srtpSendPolicy;
	}

	public EncryptionPolicy getSRTPReceivePolicy() {
		return srtpReceivePolicy;
	}

	public void setCNPayloadType(int cnPayloadType) {
		// Cached before the engine call, so the receive filter uses the new type at once even if
		// the engine rejects it.
		this.cnPayloadType = cnPayloadType;
		if (GIPSVE_SetSendCNPayloadType(id, cnPayloadType, GIPSCodec.CN.getFrequency()) != 0) {
			errorIgnore("GIPSVE_SetSendCNPayloadType", GIPSGeneral.getLastError());
		}
	}

	public int getCNPayloadType() {
		return cnPayloadType;
	}

	public void setRtpSocket(DatagramSocket socket) {
		if (logger.isLoggable(Level.FINE)) {
			logger.info(new StringBuilder("[ICE] set audio channel to use external RTP socket: ").append(
					socket.getLocalSocketAddress()).append(" ").append(socket.getRemoteSocketAddress())
					.toString());
		}
		// Needs the external transport from creation to obtain the voice receiver. Without one,
		// getGIPSTransport() is null and this call fails.
		_rtpHandler.setSocket(socket, getGIPSTransport().getVoiceReceiver(this));

		// Filters are cleared, so the next setReceivingSocket call stores addresses without
		// restarting, and startListening logs that there is no filter address.
		filterIP = null;
		filterPort = -1;
	}

	public void setRtcpSocket(DatagramSocket socket) {
		if (logger.isLoggable(Level.FINE)) {
			logger.info(new StringBuilder("[ICE] set audio channel to use external RTCP socket: ").append(
					socket.getLocalSocketAddress()).append(" ").append(socket.getRemoteSocketAddress())
					.toString());
		}

		// Each datagram read from the socket is handed to receivedRTCPPacket, which strips any
		// path id and forwards the packet to the engine.
		DatagramPacketListener rtcpReceiver = new DatagramPacketListener() {
			@Override
			public void receive(DatagramPacket packet) {
				if (logger.isLoggable(Level.FINEST))
					logger.finest(new StringBuilder().append(packet.getLength()).append(
							" byte video RTCP packet received from on ").append(
							_rtcpHandler.getSocket().getLocalSocketAddress()).toString());
				receivedRTCPPacket(packet.getData(), packet.getLength());
			}
		};

		// The reader built here delivers packets to the listener above.
		_rtcpHandler.setSocket(socket, new DatagramPacketReader(socket, rtcpReceiver));
	}

	public DatagramSocket getRtpSocket() {
		return _rtpHandler.getSocket();
	}

	public DatagramSocket getRtcpSocket() {
		return _rtcpHandler.getSocket();
	}

	@Override
	public String toString() {
		// Lists the id, SSRC and main flags, one per line.
		StringBuffer s = new StringBuffer("GIPSChannel state\n");
		s.append("Channel ID: ").append(id).append('\n');
		s.append("SSRC: ").append(ssrc).append('\n');
		s.append("Is playOut: ").append(playingOut).append('\n');
		s.append("Is sending: ").append(sending).append('\n');
		s.append("Is On Hold: ").append(putOnHold).append('\n');
		s.append("Is destroyed: ").append(destroyed).append('\n');
		s.append("Is channelInAV: ").append(channelInAV).append('\n');
		s.append("Sockets available: ").append(socketsAvailable).append('\n');
		s.append("RTCP enabled: ").append(rtcpEnabled).append('\n');
		s.append("gipsTransport: ").append(gipsTransport).append('\n');
		return s.toString();
	}

	/**
	 * @return Returns whether or not this is a RTCP report from one of our receivers
	 */
	public boolean isRTCPReceiverFeedback(byte[] p, int length) {
		// Sender reports (200) and receiver reports (201) are checked for report blocks about our SSRC;
		// SDES, BYE and APP packets (202-204) are accepted as benign.
		boolean result = false;
		int offset = 0;
		int rc = 0;
		int ssrc = 0;
		// Null, too-short or out-of-range input is never treated as feedback.
		if (p == null || length < 2 || length > p.length) {
			return false;
		}
		int pt = p[1] & 0xEF;
		
		// Per RTCP layout, the first report block's SSRC sits at byte 28 in a sender report
		// (header, SSRC, 20-byte sender info) and at byte 8 in a receiver report.
		if(pt == 200){ //RTCP_SenderReport
			offset = 28;
		}else if(pt == 201){	//RTCP_ReceiverReport
			offset = 8;
		}else if(pt >= 202 && pt <= 204){ //RTCP_SourceDescription,RTCP_Goodbye,RTCP_Application
			//We log packet types that are always benign for debug
			GIPSTransport.logRTCPPacket(logger, "GIPSChannel.isRTCPReceiverFeedback=true, benign packet type", p, length);
			// SDES, BYE and APP packets return true without any SSRC check.
			return true; //Note that we're finished now
		}else{
			//Unknown packet type
			GIPSTransport.logRTCPPacket(logger, "GIPSChannel.isRTCPReceiverFeedback=false, unrecognized packet type", p, length);
			return false;
		}
		
		// Get the report count
		rc = p[0] & 0x1F;

		// The report count comes from the low five bits of the first byte. At least 8 bytes are
		// needed before the sender SSRC at bytes 4 to 7 can be read.
		if (length < 8) {
			return false;
		}
		
		// Get the sender SSRC
		ssrc = ByteBuffer.wrap(p, 4, 4).getInt();
		// A report sent by the remote stream counts as feedback, and one carrying our own SSRC as
		// sender does not. Otherwise the loop checks each 24-byte report block while its SSRC fits
		// in length, and stops at the first block about our SSRC.
		if(ssrc == getReceivingSSRC()){
			//Same as receiving SSRC for call
			GIPSTransport.logRTCPPacket(logger, "GIPSChannel.isRTCPReceiverFeedback=true, matches receiving SSRC", p, length);
			return true;
		}else if(ssrc == getSSRC()){
			//Report from the local user
			GIPSTransport.logRTCPPacket(logger, "GIPSChannel.isRTCPReceiverFeedback=false, ignoring local user's own report", p, length);
			return result;
		}
		
		// Iterate report blocks to see if any correspond to this SSRC
		for (int rcIndex = 1; !result && rcIndex <= rc && offset + 4 <= length; rcIndex++) {

			// Retrieve the remote source SSRC
			ssrc = ByteBuffer.wrap(p, offset, 4).getInt();
			
			// If it matches, then we have receiver feedback destined for our outgoing stream
			result = (ssrc == getSSRC());

			// Jump ahead to the next ssrc
			offset += 24;
		}
		
		if(!result && logger.isLoggable(Level.FINER)){
			// Non-matching reports are logged only at FINER level.
			StringBuilder sb = new StringBuilder("GIPSChannel.isRTCPReceiverFeedback=").append(result).append(" ssrc=").append(getSSRC());
			GIPSTransport.logRTCPPacket(logger, sb.toString(), p, length);
		}
		return result;
	}

	public void sentRTPDatagramPacket(DatagramPacket packet) {
		// Counts each sent datagram's final length, which includes the IV and path bytes, and may
		// trigger a statistics publish.
		packetsSent++;
		bytesSent += packet.getLength();
		updateRTPStatistics();
	}
	
	private void updateRTPStatistics() {
		// Publishes when a transport exists, the interval has passed and no RTCP arrived within
		// it. For example, with RTCP on, a last publish at 0, now 7000 and RTCP at 3000, the gap
		// of 4000 is below 6000, so nothing is published.
		long current = System.currentTimeMillis();
		// Update interval: 6 seconds with RTCP enabled, 1 second without
		long frequency = (hasRTCPEnabled()) ? 6000 : 1000;
		if (gipsTransport != null && current - rtpStatsTimestamp > frequency) {
			// Skip the update while RTCP packets are being received recently
			if (current - rtcpPacketLastReceivedTime > frequency) {
				// The timestamp moves only when a publish happens, so a skipped publish is checked
				// again on the next packet.
				rtpStatsTimestamp = current;
				TransportManager.updatedRTPStatistics(gipsTransport.getInetSocketAddress(), ssrc, bytesSent, packetsSent,
						bytesReceived, packetsReceived, false, hasRTCPEnabled());
			}
		}
	}

}
