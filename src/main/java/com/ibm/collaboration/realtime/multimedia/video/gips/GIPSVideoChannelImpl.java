/*
 * Wraps one native video-engine channel. It creates the channel in init, forwards codec, address,
 * SRTP, RTCP, mixer and file calls to GIPSVideoChannelNative, and turns any negative native result
 * into a GIPSVideoException through evalResult. Incoming RTP and RTCP packets pass through
 * receivedRtpPacket and receivedRtcpPacket, which strip a 2-byte relay trailer and, for RTP,
 * decrypt with the STRC2Cipher pair built by setEncryptionKey before handing the packet to the
 * engine. Outgoing engine packets become DatagramPackets through two ChannelPacketHandlers, and
 * the send and receive counts feed periodic reports to TransportManager. The rendering, sending
 * and terminated flags gate most operations, and once deleteChannel marks the channel terminated,
 * the start and stop calls do nothing.
 */
package com.ibm.collaboration.realtime.multimedia.video.gips;

import com.ibm.collaboration.realtime.multimedia.ice.util.DatagramPacketListener;
import com.ibm.collaboration.realtime.multimedia.ice.util.DatagramPacketReader;
import com.ibm.collaboration.realtime.multimedia.phonegrid.PhonegridPlugin;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client.Client;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips.GIPSTransport;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips.TransportManager;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.security.EncryptionPolicy;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.security.STRC2Cipher;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.utils.ChannelPacketHandler;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.utils.Tools;
import com.ibm.collaboration.realtime.telephony.internal.util.TeleLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Abstract base for the video channel; subclasses get gipsVideo, logger, getChannel and
 * evalResult, which are protected.
 */
public abstract class GIPSVideoChannelImpl implements GIPSVideoChannel {

	public static final String VIDEO_CHANNEL_SERVICE_TYPE = "com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoChannelImpl";
	
	/**
	 * Native channel id returned by GIPSVideo_CreateChannel in init; every native call takes it,
	 * and it stays 0 until init runs.
	 */
	private int channel;

	/**
	 * Changed only inside synchronized startRender and stopRender, after the native call has
	 * succeeded.
	 */
	private boolean rendering = false;
	
	private boolean sending = false;
	
	/**
	 * Set to true by deleteChannel once the native channel is deleted; from then on the start and
	 * stop methods do nothing and no datagram packets are built.
	 */
	private boolean terminated = false;

	/**
	 * Both ciphers stay null until setEncryptionKey receives a long enough key; a null cipher
	 * means packets pass through without this extra encryption layer.
	 */
	private STRC2Cipher cipherEncrypt;

	private STRC2Cipher cipherDecrypt;

	/**
	 * Set by setSendingSocket and cleared by deleteChannel; only getRTCPDatagramPacket checks it.
	 */
	private boolean socketsAvailable = false;
	
	private VideoChannelMonitor videoChannelMonitor = null;
	
	/**
	 * Cut-off used when the caller passes a maximum CPU load of zero or less.
	 */
	private static final int CPU_LOAD_CUT_OFF_PERCENT = 95;
	
	/**
	 * Default CPU monitoring period in milliseconds, used when the configured frequency is zero or
	 * less.
	 */
	private static final int CPU_MONITORING_FREQUENCY = 3000;
	
	/**
	 * Length of the IV that sits between the RTP header and the encrypted payload in each
	 * encrypted packet.
	 */
	private static final int IV_BLOCK_SIZE = 8;
	
	/**
	 * Fixed RTP header length; this many leading bytes always stay unencrypted.
	 */
	private static final int RTP_HEADER_LENGTH = 12;
	
	/**
	 * Size of the scratch payload buffers: received ciphertext longer than this is discarded, and
	 * an outgoing payload must fit into it.
	 */
	private static final int BUFFER_SIZE = 2048;
	
	/**
	 * Reused for every outgoing encrypted packet and reset first each time; toByteArray hands the
	 * caller its own array.
	 */
	private ByteArrayOutputStream cipherOutput = new ByteArrayOutputStream();

	private final byte send_iv_buffer[] = new byte[IV_BLOCK_SIZE];

	byte send_unencrypted_payload_data[] = new byte[BUFFER_SIZE];
	
	byte sendPacketBuffer[] = new byte[BUFFER_SIZE];
	
	private final byte receive_iv_buffer[] = new byte[IV_BLOCK_SIZE];

	byte receive_encrypted_data[] = new byte[BUFFER_SIZE];
	
	private long rtpPacketLastReceivedTime;
	
	private long rtcpPacketLastReceivedTime;
	
	private VideoCallStatistics videoCallStats = new VideoCallStatistics();
	
	private byte[] encryptionKey;
	
	private List<GIPSVideoCodec> supportedVideoCodecs;
	
	/**
	 * the maximum allowable CPU load when doing video capture
	 */
	private int maximumCPU;
	
	private GIPSVideoTransport transport;
		
	private ChannelPacketHandler _rtpHandler = new ChannelPacketHandler("videoRTP"); //$NON-NLS-1$
	private ChannelPacketHandler _rtcpHandler = new ChannelPacketHandler("videoRTCP"); //$NON-NLS-1$
	
	/**
	 * Random positive SSRC; init passes it to the engine, and updateRTPStatistics reports it.
	 */
	private int ssrc = Tools.getRandomPositiveInt();
	
	/**
	 * Random starting RTP sequence number, which init passes to the engine.
	 */
	private short seqNum = Tools.getRandomPositiveShort();
	
	private long currentlyReceivingSSRC;

	/**
	 * Remembers the last SRTP parameters so getSRTPSendPolicy can return them; the engine gets the
	 * same values directly.
	 */
	private EncryptionPolicy srtpSendPolicy = null;
	
	private EncryptionPolicy srtpReceivePolicy = null;
	
	/**
	 * Defaults to true; it sets the statistics timeout and decides whether the RTCP statistics
	 * logger starts.
	 */
	private boolean rtcpEnabled = true;

	private static final String CNAME = GIPSVideoChannelImpl.class.getName();
	
	protected final static Logger logger = Logger.getLogger(CNAME);

	private static final TeleLogger TLOGGER = TeleLogger.getLogger(CNAME);
	
	protected GIPSVideo gipsVideo = GIPSVideoFactory.getGipsVideo();
	
	/**
	 * Last codec requested through setSendCodec, which is also handed to the CPU monitor and the
	 * listeners.
	 */
	private GIPSVideoCodec sendCodec = null;
	
	/**
	 * Kept so reSetReceiveCodec can apply the same codec again.
	 */
	private GIPSVideoCodec receiveCodec = null;
	
	/**
	 * Adding and removing go through the synchronized list wrapper, so listeners can register from
	 * any thread.
	 */
	private final List<GIPSVideoCodecChangeListener> codecChangeListeners =
		Collections.synchronizedList(new ArrayList<GIPSVideoCodecChangeListener>());

	/**
	 * Guards the native delete together with the flag updates that go with it.
	 */
	private final Object terminateLock = new Object();
	
	/**
	 * Timer task that logs the engine's call statistics at FINE level. A GIPSVideoException is
	 * reported to the Client and logged, and the task keeps running; any other Throwable cancels
	 * the task.
	 */
	static class RTCPCallStatistics extends TimerTask {
		GIPSVideoChannel channel = null;
		
		public RTCPCallStatistics(GIPSVideoChannel channel) {
			this.channel = channel;
		}
		
		public void run() {
			try {
				logCallStatistics(channel);
			} catch (Throwable e) {
				cancel();
			}			
		}

		private void logCallStatistics(GIPSVideoChannel channel) {
			try {
				GIPSVideoCallStatistics videoCallStatistics = channel.getVideoCallStatistics();
				logger.log(Level.FINE,
						"fraction lost = " + videoCallStatistics.getFractionLost() + //$NON-NLS-1$
						" out cumulativeLost = " + videoCallStatistics.getOutCumulativeLost() + //$NON-NLS-1$
						" in cumulativeLost = " + videoCallStatistics.getInCumulativeLost() + //$NON-NLS-1$
						" extMax = " + videoCallStatistics.getExtMax() + //$NON-NLS-1$
						" Jitter = " + videoCallStatistics.getJitter() + //$NON-NLS-1$
						" RTT = " + videoCallStatistics.getRTT() + //$NON-NLS-1$
						" bytesSent = " + videoCallStatistics.getBytesSent() + //$NON-NLS-1$
						" packetsSent = " + videoCallStatistics.getPacketsSent() + //$NON-NLS-1$
						" bytesReceived = " + videoCallStatistics.getBytesReceived() + //$NON-NLS-1$
						" packetsReceived = " + videoCallStatistics.getPacketsReceived()); //$NON-NLS-1$
			} catch (GIPSVideoException e) {
				Client.getInstance().videoError(e);
				if(logger.isLoggable(Level.WARNING))
					logger.log(Level.WARNING, e.getMessage(), e);
			}
		}
	}

	/**
	 * Static, so one timer serves all channels: the first startSend that meets the conditions
	 * creates it, and any stopSend with FINE logging cancels it for everyone.
	 */
	public static Timer _rtcpStatsLogger = null;

	/**
	 * Order matters: the native channel must exist and pass evalResult before SSRC, sequence
	 * number, PLI/TMMBR, MTU and NACK are applied to it. The maximumCPU defaults are applied to
	 * the parameter after the field was stored, so getMaximumCPU returns the caller's value (for
	 * example 0) while the monitor gets 95.
	 */
	@Override
	public void init(int videoEngineId, List<GIPSVideoCodec> videoCodecs, int maximumCPU, 
			boolean enableVideoCaptureCpuMonitoring, int videoCpuMonitoringFrequency) throws GIPSVideoException
	{
		this.supportedVideoCodecs = videoCodecs;
		this.maximumCPU = maximumCPU;
		
		// On any non-Windows platform, or on Windows without DirectDraw, the calling thread is
		// prepared before any native calls; the same guard appears in several methods.
		if( !Tools.isWindows() || !gipsVideo.isDirectDrawEnabled())
		{
			gipsVideo.checkAndInitThread();
		}
		int createdChannel = GIPSVideoChannelNative.GIPSVideo_CreateChannel(videoEngineId);
	
		logFine("Created GIPS video channel [" + createdChannel + "]"); //$NON-NLS-1$ //$NON-NLS-2$
	
		// A negative id means creation failed, and the exception stops init before the invalid id
		// is stored.
		evalResult(createdChannel);
	
		setChannel(createdChannel);
		
		evalResult(GIPSVideoChannelNative.GIPSVideo_SetSendSSRC(getChannel(), ssrc));
		
		int result1 = GIPSVideoChannelNative.GIPSVideo_SetSendRTPSequenceNumber(getChannel(), seqNum);
		
		evalResult(result1);
		
		//Video CPU monitoring is skipped on Mac
		if(!Tools.isMac() && enableVideoCaptureCpuMonitoring)
		{
			//Calculate the cut off CPU load
			if(maximumCPU <= 0)
				maximumCPU = CPU_LOAD_CUT_OFF_PERCENT;
			
			if(videoCpuMonitoringFrequency <= 0)
				videoCpuMonitoringFrequency = CPU_MONITORING_FREQUENCY;

			// The monitor gets the effective cut-off and the codec list; setSendCodec later tells
			// it the current send codec.
			videoChannelMonitor = new VideoChannelMonitor(this, maximumCPU, videoCodecs);
			//Invoke CPU monitoring task every 3 seconds (by default)
			GIPSVideoFactory.getGipsVideoTimer().scheduleAtFixedRate(videoChannelMonitor, videoCpuMonitoringFrequency, videoCpuMonitoringFrequency);
		}
		
		//Enable PLI and TMMBR support
		int result2 = GIPSVideoChannelNative.GIPSVideo_EnablePLI(channel, true);
		// Results are ORed so that one check covers both calls: a negative value keeps its sign
		// bit, so -1 | 0 gives -1 and evalResult throws if either call failed.
		result2 |= GIPSVideoChannelNative.GIPSVideo_EnableTMMBR(channel, true);

		evalResult(result2);
		
		Integer setMtuSize = PhonegridPlugin.getDefault().getPluginPreferences().getInt("mtu_size"); //$NON-NLS-1$
		
		// A preference of 0 leaves the engine's MTU unchanged.
		if (setMtuSize != null && setMtuSize != 0) {
			
			setMTU(setMtuSize);
		} 

		//Set the NACK setting based on the preference
		setNack(PhonegridPlugin.getDefault().getPluginPreferences().getBoolean("enable_nack")); //$NON-NLS-1$
	}

	/**
	 * The monitor is cancelled and the handlers are destroyed and set to null before the native
	 * delete, so afterwards the path-id getters return -1. If the native delete fails, evalResult
	 * throws before terminated is set, and the channel still counts as live.
	 */
	public void deleteChannel() throws GIPSVideoException {
		
		if( !Tools.isWindows() || !gipsVideo.isDirectDrawEnabled())
		{
			gipsVideo.checkAndInitThread();
		}

		//Cancel CPU monitor if already running
		if(videoChannelMonitor != null){
			videoChannelMonitor.cancel();
		}
		
		if (_rtpHandler != null) {
			_rtpHandler.destroy();
			_rtpHandler = null;
		}
		if (_rtcpHandler != null) {
			_rtcpHandler.destroy();
			_rtcpHandler = null;
		}
		
		synchronized(terminateLock) {
			evalResult(GIPSVideoChannelNative.GIPSVideo_DeleteChannel(getChannel()));
			this.terminated = true;
			this.socketsAvailable = false;
		}
	}
	
	@Override
	public void registerVideoCodecChangeListener(final GIPSVideoCodecChangeListener listener)
	{
		codecChangeListeners.add(listener);
	}
	
	@Override
	public void removeVideoCodecChangeListener(final GIPSVideoCodecChangeListener listener)
	{
		codecChangeListeners.remove(listener);
	}
	
	/**
	 * Runs on the caller's thread after the engine has accepted the codec, so listeners only hear
	 * about codecs that were applied.
	 */
	private void notifySendCodecChange(final GIPSVideoCodec codec)
	{
		for(GIPSVideoCodecChangeListener listener : codecChangeListeners)
		{
			listener.sendVideoCodecChanged(codec);
		}
	}

	/**
	 * The field is assigned before the native call, so it holds the new codec even when the engine
	 * rejects it and an exception is thrown.
	 */
	@Override
	public void setSendCodec(GIPSVideoCodec codec, boolean sendEnabled) throws GIPSVideoException {
		
		sendCodec = codec;
		
		if( !Tools.isWindows() || !gipsVideo.isDirectDrawEnabled())
		{
			gipsVideo.checkAndInitThread();
		}

		if(logger.isLoggable(Level.FINE))
			logger.log(Level.FINE, "Before setting the send codec=" + sendCodec); //$NON-NLS-1$

		int resultSendCodec = GIPSVideoChannelNative.GIPSVideo_SetSendCodec(getChannel(), sendCodec, sendEnabled);

		if(logger.isLoggable(Level.FINE))
			logger.log(Level.FINE, "After setting the send codec result=" + resultSendCodec); //$NON-NLS-1$

		evalResult(resultSendCodec);
		
		if(videoChannelMonitor != null)
			videoChannelMonitor.setSendCodec(sendCodec);
		
		notifySendCodecChange(sendCodec);
	}

	/**
	 * Asks the engine for its current codec and fills a fresh object, which may differ from the
	 * sendCodec field if a set attempt failed.
	 */
	@Override
	public GIPSVideoCodec getSendCodec() throws GIPSVideoException {
		
		GIPSVideoCodec codec = new GIPSVideoCodec();
		evalResult(GIPSVideoChannelNative.GIPSVideo_GetSendCodec(getChannel(), codec));	
		return codec;
	}

	@Override
	public void reSetReceiveCodec() throws GIPSVideoException {
		
		//Only re-initialize if a receiveCodec has already been configured
		if(receiveCodec != null)
			this.setReceiveCodec(this.receiveCodec);
	}
	
	@Override
	public void setReceiveCodec(GIPSVideoCodec codec) throws GIPSVideoException {
		this.receiveCodec = codec;

		if(logger.isLoggable(Level.FINE))
			logger.log(Level.FINE, "Before setting the receive codec=" + receiveCodec); //$NON-NLS-1$

		final int result = GIPSVideoChannelNative.GIPSVideo_SetReceiveCodec(getChannel(), receiveCodec);

		if(logger.isLoggable(Level.FINE))
			logger.log(Level.FINE, "After setting the receive codec result=" + result); //$NON-NLS-1$

		evalResult(result);
	}

	@Override
	public GIPSVideoCodec getReceiveCodec() throws GIPSVideoException {
		GIPSVideoCodec codec = new GIPSVideoCodec();
		evalResult(GIPSVideoChannelNative.GIPSVideo_GetReceiveCodec(getChannel(), codec));
		return codec;
	}

	@Override
	public void setLocalReceiver(int portNumber, String ipAddress, int rtcpPortNumber, String rtcpIpAddress) throws GIPSVideoException {
		evalResult(GIPSVideoChannelNative.GIPSVideo_SetLocalReceiver(getChannel(), 
				                                                     portNumber, 
				                                                     ipAddress,
				                                                     rtcpPortNumber,
				                                                     rtcpIpAddress));
	}

	/**
	 * The native call returns the port, or a negative value on error, so one int serves as both
	 * result and status.
	 */
	@Override
	public int getLocalReceiverPort() throws GIPSVideoException {
		int result = GIPSVideoChannelNative.GIPSVideo_GetLocalReceiverPort(getChannel());
		evalResult(result);
		return result;
	}

	/**
	 * A null string from the engine signals failure and becomes an exception carrying the engine's
	 * last error.
	 */
	@Override
	public String getLocalReceiverIP() throws GIPSVideoException {
		String result = GIPSVideoChannelNative.GIPSVideo_GetLocalReceiverIP(getChannel());
		if (result == null) throwVideoException();
		return result;
	}

	@Override
	public void setSendDestination(int portNumber, String ipaddr) throws GIPSVideoException {
		evalResult(GIPSVideoChannelNative.GIPSVideo_SetSendDestination(getChannel(), portNumber, ipaddr));
	}

	@Override
	public int getSendDestinationPort() throws GIPSVideoException {
		int result = GIPSVideoChannelNative.GIPSVideo_GetSendDestinationPort(getChannel());
		evalResult(result);
		return result;
	}

	@Override
	public String getSendDestinationIP() throws GIPSVideoException {
		String result = GIPSVideoChannelNative.GIPSVideo_GetSendDestinationIP(getChannel());
		if (result == null) throwVideoException();
		return result;
	}

	@Override
	public void setSourcePort(int fromPort) throws GIPSVideoException {
		evalResult(GIPSVideoChannelNative.GIPSVideo_SetSrcPort(getChannel(), fromPort));
	}

	@Override
	public int getFromPort() throws GIPSVideoException {
		int result = GIPSVideoChannelNative.GIPSVideo_GetFromPort(getChannel());
		evalResult(result);
		return result;
	}

	@Override
	public void setSendTOS(int tos) throws GIPSVideoException {
		evalResult(GIPSVideoChannelNative.GIPSVideo_SetSendTOS(getChannel(), tos));
	}

	@Override
	public int getSendTOS() throws GIPSVideoException {
		int result = GIPSVideoChannelNative.GIPSVideo_GetSendTOS(getChannel());
		evalResult(result);
		return result;
	}

	@Override
	public void setSendGQOS(boolean enable, int serviceLevel) throws GIPSVideoException {
		evalResult(GIPSVideoChannelNative.GIPSVideo_SetSendGQOS(getChannel(), 
																												enable, 
																												serviceLevel));
	}

	@Override
	public int getSendGQOS() throws GIPSVideoException {
		int result = GIPSVideoChannelNative.GIPSVideo_GetSendGQOS(getChannel());
		evalResult(result);
		return result;
	}

	/**
	 * The transport is stored before the native call, so getTransport returns it even if the
	 * engine rejected it.
	 */
	@Override
	public void setTransport(GIPSVideoTransport transport) throws GIPSVideoException {
		this.transport = transport;
		evalResult(GIPSVideoChannelNative.GIPSVideo_SetSendTransport(getChannel(), transport));
	}

	@Override
	public GIPSVideoTransport getTransport() throws GIPSVideoException {
		return transport;
	}


	/**
	 * Expects the layout [12-byte RTP header][8-byte IV][ciphertext]. For a 1200-byte packet,
	 * bytes 12..19 become the IV, the 1180 bytes from offset 20 are decrypted, and the plaintext
	 * is written back from offset 12, over the IV. It returns 12 plus the plaintext length, or 0
	 * to tell the caller to drop the packet.
	 */
	private int getDecryptedData(byte[] data, int lengthOfRTPData) {

		int encryptedLength = lengthOfRTPData - (RTP_HEADER_LENGTH + IV_BLOCK_SIZE);

		// Packets of 20 bytes or less leave no ciphertext and are dropped, as are lengths beyond
		// the array or ciphertext beyond the 2048-byte scratch buffer.
		if (data == null || lengthOfRTPData > data.length || encryptedLength <= 0
				|| encryptedLength > receive_encrypted_data.length) {
			if (logger.isLoggable(Level.FINEST)) {
				logger.finest("discarding " + lengthOfRTPData + " byte RTP packet for video channel " + getChannel());
			}
			return 0;
		}

		System.arraycopy(data, RTP_HEADER_LENGTH, receive_iv_buffer, 0, IV_BLOCK_SIZE);

		cipherDecrypt.setIV(receive_iv_buffer);

		System.arraycopy(data, (RTP_HEADER_LENGTH + IV_BLOCK_SIZE), receive_encrypted_data, 0, encryptedLength);

		byte[] decryptedPayload = cipherDecrypt.doFinal(receive_encrypted_data, 0, encryptedLength);

		// The plaintext must fit back into the caller's array after the header, or the packet is
		// dropped.
		if (decryptedPayload == null || RTP_HEADER_LENGTH + decryptedPayload.length > data.length) {
			return 0;
		}

		int dataLength = RTP_HEADER_LENGTH + decryptedPayload.length;
		System.arraycopy(decryptedPayload, 0, data, RTP_HEADER_LENGTH, decryptedPayload.length);

		return dataLength;
	}

	
	/**
	 * The receive time is recorded even while not rendering, but packets only reach the engine
	 * while rendering.
	 */
	@Override
	public void receivedRtpPacket(byte[] data, int length) throws GIPSVideoException {

		rtpPacketLastReceivedTime = System.currentTimeMillis();

		if(this.isRendering()) {

			// A positive receive relay id means the packet carries a 2-byte relay trailer, which
			// must be removed before decryption so the cipher sees only ciphertext.
			if (getReceivingRTPPathId() > 0){

				//Strip RTP Packet of last 2 bytes if receiving over a relay
				length -= 2;
			}

			/**
			 * Decrypt the RTP packet if the cipher decryption is initialized. 
			 */
			if (cipherDecrypt != null) {
				length = getDecryptedData(data, length);
			} 

			// A length of zero or less, from a failed decrypt or a short relayed packet, skips the
			// engine and the statistics.
			if (length > 0) {
				evalResult(GIPSVideoChannelNative.GIPSVideo_ReceivedRTPPacket(getChannel(), data, length));

				//Receive statistics
				packetsReceived++;
				// Counts the delivered length, which is the decrypted length when decryption ran;
				// these counters feed updateRTPStatistics.
				bytesReceived += length;

			} else {
				logger.fine("data.length = " + data.length); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Unlike RTP, RTCP is neither gated by rendering nor decrypted; only the relay trailer is
	 * stripped.
	 */
	@Override
	public void receivedRtcpPacket(byte[] data, int length) throws GIPSVideoException {
		rtcpPacketLastReceivedTime = System.currentTimeMillis();

		if (getReceivingRTCPPathId() > 0){

			//Strip RTCP Packet of last 2 bytes if receiving over a relay
			length -= 2;
		}
		
		if(logger.isLoggable(Level.FINER)){
			GIPSTransport.logRTCPPacket(logger, "GIPSVideoChannelImpl.receivedRtcpPacket: isRendering=" + isRendering() + " isSending=" + isSending(), data, length); //$NON-NLS-1$ //$NON-NLS-2$
		}

		evalResult(GIPSVideoChannelNative.GIPSVideo_ReceivedRTCPPacket(getChannel(), data, length));
	}

	/**
	 * Calling it again does nothing; the flag flips only after the engine accepts the call, so a
	 * failure leaves rendering false.
	 */
	@Override
	public synchronized void startRender() throws GIPSVideoException {
		if(!isRendering() && !isTerminated())
		{
			evalResult(GIPSVideoChannelNative.GIPSVideo_StartRender(getChannel()));
			rendering = true;
			
			if(logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, "Video Channel started rendering " + this.channel + " " + isRendering()); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	@Override
	public synchronized void stopRender() throws GIPSVideoException {
		
		if(isRendering() && !isTerminated())
		{
			evalResult(GIPSVideoChannelNative.GIPSVideo_StopRender(getChannel()));
			rendering = false;
			
			logFine("Video Channel stoppped rendering " + this.rendering); //$NON-NLS-1$
		}
	}

	@Override
	public synchronized boolean isRendering() {
		return rendering;
	}

	/**
	 * Resetting the RTCP receive time to 0 makes the RTCP-silence test in updateRTPStatistics pass
	 * until the first RTCP packet arrives after the start.
	 */
	@Override
	public synchronized void startSend() throws GIPSVideoException {
		this.rtcpPacketLastReceivedTime = 0;
		
		if(!isSending() && !isTerminated())
		{
			if(logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, "Video channel [" + channel + "] has SSRC [" + ssrc + "] and starting RTP sequence number[" + seqNum + "]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

			evalResult(GIPSVideoChannelNative.GIPSVideo_StartSend(getChannel()));

			sending = true;
			
			//Start the RTCP Call Statistics background reporting timer
			if(logger.isLoggable(Level.FINE) && _rtcpStatsLogger == null && isRTCPEnabled()) {
				_rtcpStatsLogger = new Timer("RTCPStatsLoggerTimer");
				_rtcpStatsLogger.scheduleAtFixedRate(new GIPSVideoChannelImpl.RTCPCallStatistics(this), 5000L, 5000L);
			}
		}
	}

	@Override
	public synchronized void stopSend() throws GIPSVideoException {
		logFine("Cancelling RTCP stats logger for video channel [" + this.getChannel() + "]"); //$NON-NLS-1$ //$NON-NLS-2$
		
		//Stop the RTCP Call Statistics background reporting timer
		if(_rtcpStatsLogger != null && logger.isLoggable(Level.FINE))
		{
			_rtcpStatsLogger.cancel();
			_rtcpStatsLogger = null;
		}
		
		logFine("RTCP stats logger cancelled");		 //$NON-NLS-1$
		
		logFine("Stop send called on video channel [" + this.getChannel() + "]"); //$NON-NLS-1$ //$NON-NLS-2$

		// Stopping an idle or terminated channel skips the engine.
		if(isSending() && !isTerminated()){

			evalResult(GIPSVideoChannelNative.GIPSVideo_StopSend(getChannel()));
			sending = false;
			logFine("Video channel [" + this.getChannel() + "] stopped sending"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	@Override
	public synchronized boolean isSending() {
		return sending;
	}
	
	@Override
	public synchronized boolean isTerminated() {
		return terminated;
	}

	public void configureMixer(
			final int renderId, 
			final int streamId, 
			final int zOrder, 
			final float left, 
			final float top, 
			final float right, 
			final float bottom,
			final float alpha) throws GIPSVideoException
	{
		
		if( !Tools.isWindows() || !gipsVideo.isDirectDrawEnabled())
		{
			gipsVideo.checkAndInitThread();
		}

		evalResult(GIPSVideoChannelNative.GIPSVideo_ConfigureMixer(getChannel(), renderId, streamId, zOrder, left, top, right, bottom, alpha));
	}

	public void startPlayFile(
			String fileName,
			boolean loop,
			int fileFormat) throws GIPSVideoException {
		evalResult(GIPSVideoChannelNative.GIPSVideo_StartPlayFile(getChannel(), fileName, loop, fileFormat));
	}

	public boolean isPlayingFile() throws GIPSVideoException {
		return GIPSVideoChannelNative.GIPSVideo_IsPlayingFile(getChannel());
	}

	public void stopPlayingFile() throws GIPSVideoException {
		evalResult(GIPSVideoChannelNative.GIPSVideo_StopPlayingFile(getChannel()));
	}

	public void startRecording(
			String fileName,
			GIPSVideoCodec codec) throws GIPSVideoException {
		evalResult(GIPSVideoChannelNative.GIPSVideo_StartRecording(getChannel(), fileName, codec));
	}

	public void stopRecording() throws GIPSVideoException {
		evalResult(GIPSVideoChannelNative.GIPSVideo_StopRecording(getChannel()));
	}

	public void setConferencingEnabled(boolean enabled) throws GIPSVideoException {
		evalResult(GIPSVideoChannelNative.GIPSVideo_Conferencing(getChannel(), enabled));
	}

	public void setConferenceDemuxing(boolean enabled) throws GIPSVideoException {
		
		if( !Tools.isWindows() || !gipsVideo.isDirectDrawEnabled())
		{
			gipsVideo.checkAndInitThread();
		}

		evalResult(GIPSVideoChannelNative.GIPSVideo_ConferenceDemuxing(getChannel(), enabled));		
	}

	public void registerRenderer(GIPSEffectFilter renderCallback) throws GIPSVideoException {
		evalResult(GIPSVideoChannelNative.GIPSVideo_RegisterRenderCallback(getChannel(), renderCallback));
	}

	/**
	 * The engine is called only when RTCP is being disabled, and then RTCP and intra requests are
	 * both switched off; enabling only updates the field used by this class.
	 */
	@Override
	public void setRTCPEnabled(boolean enableRTCP) throws GIPSVideoException {		
		rtcpEnabled = enableRTCP;
		
		//Disable RTCP
		if (!rtcpEnabled) {
			evalResult(GIPSVideoChannelNative.GIPSVideo_EnableRTCP(channel, rtcpEnabled));
		}

		if(!rtcpEnabled) {
			//Disable intra requests as well
			evalResult(GIPSVideoChannelNative.GIPSVideo_EnableIntraRequest(channel, rtcpEnabled));
		}
	}

	@Override
	public boolean isRTCPEnabled() {
		
		return rtcpEnabled;
	}

	@Override
	public void setRTCPName(String cname) throws GIPSVideoException {
		evalResult(GIPSVideoChannelNative.GIPSVideo_SetRTCPCNAME(getChannel(), cname));
	}

	@Override
	public String getRTCPName() throws GIPSVideoException {
		String result = GIPSVideoChannelNative.GIPSVideo_GetRemoteRTCPCNAME(getChannel());
		if (result == null) throwVideoException();
		return result;
	}

	/**
	 * The policy is recorded before the native call, so getSRTPSendPolicy returns these values
	 * even if the engine rejects them.
	 */
	@Override
	public void enableSRTPSend(int cipherType, int cipherKeyLength,
			int authType, int authKeyLength, int authTagLength, int encryptType, byte[] key)
	throws GIPSVideoException {

		/***** Backup Start *****/
		srtpSendPolicy = new EncryptionPolicy(cipherType, cipherKeyLength, authType, authKeyLength, authTagLength, encryptType, key);
		/***** Backup End *****/

		if (logger.isLoggable(Level.FINER)){

			logger.log(Level.FINER, ("Video enableSRTPSend " + srtpSendPolicy)); //$NON-NLS-1$
		}

		evalResult(GIPSVideoChannelNative.GIPSVideo_EnableSRTPSend(getChannel(), cipherType, cipherKeyLength, authType, authKeyLength, authTagLength, encryptType, key));
	}

	@Override
	public void disableSRTPSend() throws GIPSVideoException {
		if (logger.isLoggable(Level.FINER)){

			logger.log(Level.FINER, "Video disableSRTPSend"); //$NON-NLS-1$
		}

		evalResult(GIPSVideoChannelNative.GIPSVideo_DisableSRTPSend(getChannel()));
	}

	@Override
	public void enableSRTPReceive(int cipherType, int cipherKeyLength, int authType,
			int authKeyLength, int authTagLength, int encryptType, byte[] key)
	throws GIPSVideoException {

		/***** Backup Start *****/
		srtpReceivePolicy = new EncryptionPolicy(cipherType, cipherKeyLength, authType, authKeyLength, authTagLength, encryptType, key);
		/***** Backup End *****/

		if (logger.isLoggable(Level.FINER)){

			logger.log(Level.FINER, ("Video enableSRTPReceive " + srtpReceivePolicy)); //$NON-NLS-1$
		}		

		evalResult(GIPSVideoChannelNative.GIPSVideo_EnableSRTPReceive(getChannel(), cipherType, cipherKeyLength, authType, authKeyLength, authTagLength, encryptType, key));		
	}

	@Override
	public void disableSRTPReceive() throws GIPSVideoException {
		if (logger.isLoggable(Level.FINER)){

			logger.log(Level.FINER, ("Video disableSRTPReceive ")); //$NON-NLS-1$
		}			

		evalResult(GIPSVideoChannelNative.GIPSVideo_DisableSRTPReceive(getChannel()));	
	}

	@Override
	public void enableEncryption() throws GIPSVideoException {
		evalResult(GIPSVideoChannelNative.GIPSVideo_EnableEncryption(getChannel()));		
	}

	@Override
	public void disableEncryption() throws GIPSVideoException {
		evalResult(GIPSVideoChannelNative.GIPSVideo_DisableEncryption(getChannel()));		
	}

	/**
	 * The callback gets a reference to this channel only after the engine has accepted the
	 * registration.
	 */
	@Override
	public void setChannelCallback(GIPSChannelCallback callback) throws GIPSVideoException {
		evalResult(GIPSVideoChannelNative.GIPSVideo_SetChannelCallback(getChannel(), callback));
		callback.setChannel(this);
	}

	@Override
	public void changeWindowsHandle(int localRenderHandle, int remoteRenderHandle) throws GIPSVideoException {
		if( !Tools.isWindows() || !gipsVideo.isDirectDrawEnabled())
		{
			gipsVideo.checkAndInitThread();
		}
		
		evalResult(GIPSVideoChannelNative.GIPSVideo_ChangeHWND(getChannel(), 
				localRenderHandle, remoteRenderHandle));
	}

	@Override
	public GIPSVideoCallStatistics getVideoCallStatistics()
			throws GIPSVideoException {
		GIPSVideoCallStatistics stats = new GIPSVideoCallStatistics();
		evalResult(GIPSVideoChannelNative.GIPSVideo_GetVideoStatistics(getChannel(), stats));

		return stats;
	}

	/**
	 * Each step catches and logs its own exception, so a failed stopRender or stopSend still lets
	 * the channel be deleted. Deletion happens only while the channel is not terminated and the
	 * engine reports at least one channel.
	 */
	public synchronized void stopAllChannelOperations()
	{
		if(logger.isLoggable(Level.FINE))
			logger.log(Level.FINE, "Stopping all channel operations on video channel: " + this.toString());

		try
		{
			if(isRendering())
			{
				stopRender();
			}
		}
		catch(GIPSVideoException e)
		{
			logger.log(Level.WARNING, e.getMessage(), e);
		}

		try
		{
			int numOfChannels = GIPSVideoFactory.getGipsVideo().getNumberOfChannels();

			if(logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, "Number of video channels to delete: " + numOfChannels);

			if(!isTerminated() && numOfChannels > 0)
			{
				try
				{
					if(isSending())
					{
						stopSend();
					}
				}
				catch(GIPSVideoException e)
				{
					logger.log(Level.WARNING, e.getMessage(), e);
				}

				deleteChannel();

				if(logger.isLoggable(Level.FINE))
					logger.log(Level.FINE, "After Deleting the channel");
			}
			else
			{
				if(logger.isLoggable(Level.FINE))
					logger.log(Level.FINE, "No video channel deletion occurred.  isTerminated: " + isTerminated() + " numOfChannels: " + numOfChannels);
			}
		}
		catch(GIPSVideoException e)
		{
			logger.log(Level.WARNING, e.getMessage(), e);
		}
	}

	/**
	 * Pausing the handlers stops packet delivery without destroying them; after deleteChannel both
	 * handlers are null and these calls do nothing.
	 */
	@Override
	public void stopListening() {
		if (_rtpHandler != null)
			_rtpHandler.pause();
		if (_rtcpHandler != null)
			_rtcpHandler.pause();
	}

	@Override
	public void startListening() {
		if (_rtpHandler != null)
			_rtpHandler.resume();
		if (_rtcpHandler != null)
			_rtcpHandler.resume();
	}

	/**
	 * A null key or one shorter than 128 bytes is ignored, and any existing ciphers stay in place.
	 * The array is stored by reference, not cloned.
	 */
	@Override
	public void setEncryptionKey(byte[] key) {

		byte[] encryptionKeyCopy = key;

		if (encryptionKeyCopy != null && encryptionKeyCopy.length >= 128){

			this.encryptionKey = encryptionKeyCopy;

			cipherEncrypt = new STRC2Cipher();
			cipherDecrypt = new STRC2Cipher();

			// mode 0 encrypts, mode 1 decrypts
			cipherEncrypt.init(0, encryptionKeyCopy);

			cipherDecrypt.init(1, encryptionKeyCopy);			
		}
	}

	/**
	 * Without a send relay (negative tx id), RTCP goes to the RTP port plus one, so 5004 gives
	 * 5005; with a relay, RTCP shares the RTP address. This also marks the sockets available for
	 * RTCP packet building.
	 */
	@Override
	public void setSendingSocket(InetSocketAddress socketAddress) {

		_rtpHandler.setAddress(socketAddress);

		if (_rtpHandler.getTxRelay() < 0) {
			_rtcpHandler.setAddress(new InetSocketAddress(socketAddress.getAddress(), socketAddress.getPort() + 1));
		} else {
			_rtcpHandler.setAddress(socketAddress);
		}

		socketsAvailable = true;
	}

	/**
	 * Builds [RTP header][IV][ciphertext]. For a 1000-byte packet, 988 payload bytes are encrypted
	 * and the result is 12 + 8 + the ciphertext length. A null or empty input, or a missing
	 * cipher, returns the input array unchanged.
	 */
	private byte[] getEncyptedData(byte data[], int length) {

		byte[] dataToSend = data;

		if (data == null || length == 0){

			if (logger.isLoggable(Level.FINEST)){
				logger.finest("invalid encryption buffer for video channel " + getChannel());
			}

		} else {
			//Check whether the cipher has already been initialized (when the encryption key is set)

			if (cipherEncrypt == null) {

				if (logger.isLoggable(Level.FINEST)){
					logger.finest("cipher not initialized for video channel " + getChannel());
				}

			} else {
	            try {

	            	cipherOutput.reset();

					// The IV is read from the cipher before doFinal and written into the packet,
					// so the receiver can set the same IV before decrypting.
					System.arraycopy(cipherEncrypt.getIV(), 0, send_iv_buffer, 0, IV_BLOCK_SIZE);

					int payloadSize = length - RTP_HEADER_LENGTH;

					/**
					 * Copy the unencrypted payload that follows the RTP header
					 */
					System.arraycopy(data, RTP_HEADER_LENGTH, send_unencrypted_payload_data, 0, payloadSize);
			    	byte[] encryptedPayload = cipherEncrypt.doFinal(send_unencrypted_payload_data, 0, payloadSize);

					//Write the encrypted data to the stream

					cipherOutput.write(data,0,RTP_HEADER_LENGTH);
					
					cipherOutput.write(send_iv_buffer);

					cipherOutput.write(encryptedPayload);

					cipherOutput.flush();

	            } catch (IOException e) 
	            {
	                // On a write failure the stream's contents so far are still returned below.
	                e.printStackTrace();
	            }

	            dataToSend = cipherOutput.toByteArray();
			}
		}

		return dataToSend;
	}
	
	/**
	 * Returns null while terminated or not sending. When encryption is on, the packet length
	 * becomes the encrypted array's length, not the caller's length.
	 */
	@Override
	public DatagramPacket getRTPDatagramPacket(byte data[], int length) {

		DatagramPacket datagramPacket = null;

		if (logger.isLoggable(Level.FINEST))
			logger.finest("create " + length + " byte RTP packet for video channel " + channel);

		if (terminated) {
			
			if (logger.isLoggable(Level.FINEST))
				logger.finest("invalid state; video channel " + getChannel() + " terminated");
			
		} else if (!sending) {
			
			if (logger.isLoggable(Level.FINEST))
				logger.finest("invalid state; video channel " + getChannel() + " NOT sending");
			
		} else {

			byte[] dataToSend = data;
			int lengthToSend = length;

			if (cipherEncrypt != null){

				dataToSend = getEncyptedData(dataToSend, lengthToSend);
				lengthToSend = dataToSend.length;
			}
			
			datagramPacket = _rtpHandler.getDatagramPacket(dataToSend, lengthToSend);
		}

		return datagramPacket;
	}
	
	/**
	 * Also requires setSendingSocket to have run; RTCP packets are never encrypted here.
	 */
	@Override
	public DatagramPacket getRTCPDatagramPacket(byte data[], int length) {

		DatagramPacket datagramPacket = null;

		if (logger.isLoggable(Level.FINEST))
			logger.finest("create " + length + " byte RTCP packet for video channel " + channel);
		
		if (terminated){
			if (logger.isLoggable(Level.FINEST))
				logger.finest("invalid state; video channel " + getChannel() + " terminated");
		} else if (!sending){
			if (logger.isLoggable(Level.FINEST))
				logger.finest("invalid state; video channel " + getChannel() + " NOT sending");
		} else if (!socketsAvailable){
			if (logger.isLoggable(Level.FINEST))
				logger.finest("invalid state; video channel " + getChannel() + " NOT available");
		} else {

			datagramPacket = _rtcpHandler.getDatagramPacket(data, length);			
		}

		return datagramPacket;
	}
	
	protected int getChannel() {
		return channel;
	}

	@Override
	public int getChannelId() {
		return getChannel();
	}
	
	private void setChannel(int channel) {
		this.channel = channel;
	}
	
	/**
	 * Negative values mean failure; zero and positive values pass and may carry data such as
	 * ports.
	 */
	protected void evalResult(int result) throws GIPSVideoException  {
		if (result<0) throwVideoException();
	}

	/**
	 * Reads the engine's last error code and always throws; methods that return a nullable string
	 * call it directly.
	 */
	private void throwVideoException() throws GIPSVideoException  {
		int LastError = GIPSVideoGeneralNative.GIPSVideo_GetLastError();
		
		if(logger.isLoggable(Level.INFO))
			logger.log(Level.INFO, "Error = " + LastError);

		GIPSVideoException e = new GIPSVideoException(LastError, GIPSVideoErrors.getGIPSErrorMsg(LastError));
		TLOGGER.throwing(CNAME, "throwVideoException", e);
		throw e;
	}

	
	public void setSendingRTCPPathId(int id) {
		if (logger.isLoggable(Level.FINE))
			logger.log(Level.FINE, "Setting setSendingRTCPPathId " + id);
		_rtcpHandler.setTxRelay(id);
		
	}

	

	public void setSendingRTPPathId(int id) {
		if (logger.isLoggable(Level.FINE))
			logger.log(Level.FINE, "Setting setSendingRTPPathId " + id);
		_rtpHandler.setTxRelay(id);
		
	}
	
	/**
	 * Returns -1 once deleteChannel has destroyed the handler.
	 */
	public int getSendingRTCPPathId() {
		if (_rtcpHandler == null)
			return -1;
		return _rtcpHandler.getTxRelay();
	}

	public int getSendingRTPPathId() {
		if (_rtpHandler == null)
			return -1;
		return _rtpHandler.getTxRelay();
	}
	
	
	/**
	 * Read by receivedRtcpPacket, where a positive id means the 2-byte relay trailer is present.
	 */
	public int getReceivingRTCPPathId() {
		if (_rtcpHandler == null)
			return -1;
		return _rtcpHandler.getRxRelay();
	}

	@Override
	public void setReceivingRTCPPathId(int id) {
		if (logger.isLoggable(Level.FINE))
			logger.log(Level.FINE, "Setting setReceivingRTCPPathId " + id);
		_rtcpHandler.setRxRelay(id);
	}
	
	public int getReceivingRTPPathId() {
		if (_rtpHandler == null)
			return -1;
		return _rtpHandler.getRxRelay();
	}

	public void setReceivingRTPPathId(int id) {
		if (logger.isLoggable(Level.FINE))
			logger.log(Level.FINE, "Setting setReceivingRTPPathId " + id);
		_rtpHandler.setRxRelay(id);
	}

	private void logFine(String msg) {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(msg);
		}
	}
	
	public long getRTPPacketLastReceivedTime() {
		return rtpPacketLastReceivedTime;
	}
	
	public long getRTCPPacketLastReceivedTime() {
		return rtcpPacketLastReceivedTime;
	}

	/**
	 * Return the encryption key for this video channel
	 */
	public byte[] getEncryptionKey()
	{
		return encryptionKey;
	}
	
	/**
	 * Return the SRTP send policy for this video channel
	 * 
	 * @return
	 */
	public EncryptionPolicy getSRTPSendPolicy()
	{
		return srtpSendPolicy;
	}
	
	/**
	 * Return the SRTP receive policy for this video channel
	 * 
	 * @return
	 */
	public EncryptionPolicy getSRTPReceivePolicy()
	{
		return srtpReceivePolicy;
	}

	@Override
	public void sendKeyFrame() throws GIPSVideoException 
	{
		logger.log(Level.FINE, "sendKeyFrame:"
			+ "  Video channel=" + channel
			+ " has SSRC=" + ssrc
			+ " sending=" + sending
		);

		if(isSending())
		{
			evalResult(GIPSVideoChannelNative.GIPSVideo_SendKeyFrame(channel));

		}
	}
	
	@Override
	public long getChannelCurrentlyReceivingSSRC() {
		return currentlyReceivingSSRC;
	}
	
	@Override
	public void setChannelCurrentlyReceivingSSRC(long currentlyReceivingSSRC) {
		this.currentlyReceivingSSRC = currentlyReceivingSSRC;
	}

	protected int getMaximumCPU() {
		return maximumCPU;
	}

	@Override
	public List<GIPSVideoCodec> getSupportedVideoCodecs() {
		return this.supportedVideoCodecs;
	}
	
	/**
	 * Called from init when the mtu_size preference is non-zero.
	 */
	public void setMTU(int setMtuSize) throws GIPSVideoException
	{
		
		if(logger.isLoggable(Level.FINE)){
			
			logger.log(Level.FINE, "Setting MTU size to " + setMtuSize);
		}			

		evalResult(GIPSVideoChannelNative.GIPSVideo_SetMTU(getChannelId(), setMtuSize));
	}

	public void setNack(boolean enableNack) throws GIPSVideoException {
		if(logger.isLoggable(Level.FINE)){
			
			logger.log(Level.FINE, "Setting NACK to " + enableNack);
		}			

		evalResult(GIPSVideoChannelNative.GIPSVideo_EnableNACK(getChannelId(), enableNack));
	}
	
	/**
	 * When the enable_signal_packet_loss preference exists, its value replaces the caller's
	 * argument.
	 */
	public void setSignalPacketLoss(boolean enable) throws GIPSVideoException
	{
		
		if(logger.isLoggable(Level.FINE)){
			
			logger.log(Level.FINE, "Setting SignalPacketLoss to " + enable);
		}			

		//A configured preference overrides the requested value
		if(PhonegridPlugin.getDefault().getPluginPreferences().contains("enable_signal_packet_loss"))
		{
			boolean value = PhonegridPlugin.getDefault().getPluginPreferences().
				getBoolean("enable_signal_packet_loss");
			
			if(logger.isLoggable(Level.FINE)){
				
				logger.log(Level.FINE, "Found override for SignalPacketLoss to " + value);
			}		
			
			enable = value;
		}
		
		evalResult(GIPSVideoChannelNative.GIPSVideo_EnableSignalPacketLoss(channel, enable));
	}

	@Override
	public void setBackgroundImage(String local, String remote) throws GIPSVideoException {

		if(logger.isLoggable(Level.FINE)) {	
			logger.log(Level.FINE, "Adding background image for local renderer: " + local + " and remote renderer: " + remote); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		// Both remote calls are ORed into one result, so a negative result from either makes
		// evalResult throw; the local image is set with channel id -1 instead of this channel's
		// id.
		int result = 0;
		
		if(remote != null) {
			result |= GIPSVideoChannelNative.GIPSVideo_SetBackgroundImage(getChannelId(), remote, 0);
			result |= GIPSVideoChannelNative.GIPSVideo_SetBackgroundImage(getChannelId(), remote, 3000);
			evalResult(result);
		}
		
		if(local != null) {
			evalResult(GIPSVideoChannelNative.GIPSVideo_SetBackgroundImage(-1, local, 1000));
		}
	}
	
	/**
	 * Errors are not thrown here; a negative engine result is reported as 0 bandwidth.
	 */
	public int getAvailableBandwidth()
	{
		int result = GIPSVideoChannelNative.GIPSVideo_GetAvailableBandwidth(getChannelId());
		
		if(result < 0)
			result = 0;
		
		return result;
	}
	
	public String toString()
	{
		StringBuffer buffer = new StringBuffer("GIPSVideoChannel state\n");
		buffer.append("Channel ID: " + channel + "\n");
		buffer.append("SSRC: " + ssrc + "\n");
		buffer.append("Is rendering: " + rendering + "\n");
		buffer.append("Is sending: " + sending + "\n");
		buffer.append("Is terminated: " + terminated + "\n");
		buffer.append("Sockets available: " + socketsAvailable + "\n");
		buffer.append("RTCP enabled: " + rtcpEnabled + "\n");
		buffer.append("transport: " + transport + "\n");
		
		return buffer.toString();
	}

	/**
	 * The receiver comes from the current transport; getTransport returns null before setTransport
	 * runs. A GIPSVideoException is logged, not rethrown.
	 */
	@Override
	public void setRtpSocket(DatagramSocket socket) {
		String method_name = "setRtpSocket";
		
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("[ICE] set video channel to use external RTP socket " +
				socket.getLocalSocketAddress() + " " +
				socket.getRemoteSocketAddress());
		}
		
		try {
			_rtpHandler.setSocket(socket, getTransport().getVideoReceiver(this));
		} catch (GIPSVideoException e) {
			logger.logp(Level.SEVERE, CNAME, method_name, e.getMessage(), e);
		}

	}
	
	@Override
	public DatagramSocket getRtpSocket() {
		return _rtpHandler.getSocket();
	}

	@Override
	public void setRtcpSocket(DatagramSocket socket) {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("[ICE] set video channel to use external RTCP socket " +
						socket.getLocalSocketAddress() + " " +
						socket.getRemoteSocketAddress());
		}
		
		// Feeds every RTCP datagram read from the external socket into receivedRtcpPacket, using
		// the packet's length, not the buffer size.
		DatagramPacketListener listener = new DatagramPacketListener() {
			@Override
			public void receive(DatagramPacket packet) {
				if (logger.isLoggable(Level.FINEST))
					logger.finest(packet.getLength() + " byte video RTCP packet received from on " +
								_rtcpHandler.getSocket().getLocalSocketAddress());

				try {
					receivedRtcpPacket(packet.getData(), packet.getLength());
				} catch (GIPSVideoException e) {
					// ignored
				}
			}
		};
		
		_rtcpHandler.setSocket(socket, new DatagramPacketReader(socket, listener));
	}
	
	@Override
	public DatagramSocket getRtcpSocket() {
		return _rtcpHandler.getSocket();
	}	
	
	public VideoCallStatistics getVideoCallStats() {
		return videoCallStats;
	}
	
	public void setVideoCallStats(VideoCallStatistics videoCallStats) {
		this.videoCallStats = videoCallStats;
	}

	/**
	 * Cumulative int counters that are never reset; they are reported as totals.
	 */
	private int bytesReceived = 0, bytesSent = 0, packetsReceived = 0, packetsSent = 0;

	//Start RTP Statistics Timestamp
	private long rtpStatsTimestamp = System.currentTimeMillis();

	/**
	 * Counts the length of the datagram actually sent, which includes the IV and padding when
	 * encryption is on.
	 */
	@Override
	public void sentRTPDatagramPacket(DatagramPacket packet) {
		packetsSent++;
		bytesSent += packet.getLength();

		updateRTPStatistics();
	}

	/**
	 * Reports at most once per timeout, and only while RTCP has been silent for that long. With
	 * RTCP enabled the timeout is 6000 ms: a packet sent 7000 ms after the last report, with no
	 * RTCP in the last 6000 ms, triggers a report. Without a transport nothing is reported.
	 */
	private void updateRTPStatistics(){

		long currentTimestamp = System.currentTimeMillis();

		//6 Second Timeout for signalling RTCP statistics back to the Server if RTCP is enabled, else 1 Second
		long timeout = isRTCPEnabled() ? 6000 : 1000;

		if(transport != null && currentTimestamp - rtpStatsTimestamp > timeout && currentTimestamp - rtcpPacketLastReceivedTime > timeout){

			// The timestamp moves forward before the report, so the next report waits a full
			// timeout even if this one fails.
			rtpStatsTimestamp = currentTimestamp;

			//Transport Manager update and send statistics method
			TransportManager.updatedRTPStatistics(transport.getInetSocketAddress(), ssrc, bytesSent, packetsSent, bytesReceived, packetsReceived, true, isRTCPEnabled());
		}
	}
}
