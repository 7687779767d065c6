package com.ibm.collaboration.realtime.multimedia.video.gips;

import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.security.EncryptionPolicy;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.List;

import org.eclipse.swt.widgets.Canvas;

/**
 *GIPSVideoChannel
 * 
 */
public interface GIPSVideoChannel {
	/**
	 *init
	 */
	public void init(int channel_number, List<GIPSVideoCodec> codec_list, 
			int number_of_cpus, boolean disable_video_payload_filter, 
			int voice_channel) throws GIPSVideoException;
	
	/**
	 *getChannelId()
	 */
	public int getChannelId();
	
	/**
	 *deleteChannel
	 */
	public void deleteChannel() throws GIPSVideoException;
	
	/**
	 * Callbacks check this before notifying listeners, so it should turn true once the channel is
	 * deleted.
	 */
	public boolean isTerminated();
	
	/**
	 *setSendCodec
	 */
	public void setSendCodec(GIPSVideoCodec codec_number, boolean force_target_bitrate) throws GIPSVideoException;
	
	/**
	 *getSendCodec
	 */
	public GIPSVideoCodec getSendCodec() throws GIPSVideoException;
	
	/**
	 *reSetReceiveCodec
	 */
	public void reSetReceiveCodec() throws GIPSVideoException;
	
	/**
	 *setReceiveCodec
	 */
	public void setReceiveCodec(GIPSVideoCodec codec_number) throws GIPSVideoException;
	
	/**
	 *getReceiveCodec
	 */
	public GIPSVideoCodec getReceiveCodec() throws GIPSVideoException;
	
	/**
	 *setLocalReceiver
	 */
	public void setLocalReceiver(int sRtpPort, String sRtpIP, int sRtcpPort, String sRtcpIP) throws GIPSVideoException;
	
	/**
	 *getLocalReceiverPort
	 */
	public int getLocalReceiverPort() throws GIPSVideoException;
	
	/**
	 *getLocalReceiverIP
	 */
	public String getLocalReceiverIP() throws GIPSVideoException;
	
	/**
	 *setSendDestination
	 */
	public void setSendDestination(int sRtpPort, String sRtpIP) throws GIPSVideoException;
	
	/**
	 *getSendDestinationPort
	 */
	public int getSendDestinationPort() throws GIPSVideoException;
	
	/**
	 *getSendDestinationIP
	 */
	public String getSendDestinationIP() throws GIPSVideoException;

	/**
	 *setSourcePort
	 */
	public void setSourcePort(int sourcePort) throws GIPSVideoException;
	
	/**
	 *getFromPort
	 */
	public int getFromPort() throws GIPSVideoException;
	
	/**
	 *setSendTOS
	 */
	public void setSendTOS(int DSCP) throws GIPSVideoException;
	
	/**
	 *getSendTOS
	 */
	public int getSendTOS() throws GIPSVideoException;
	
	/**
	 *setSendGQOS
	 */
	public void setSendGQOS(boolean enable, int serviceType) throws GIPSVideoException;
	
	/**
	 *getSendGQOS
	 */
	public int getSendGQOS() throws GIPSVideoException;
	
	/**
	 *setTransport
	 */
	public void setTransport(GIPSVideoTransport videoTransport) throws GIPSVideoException;
	
	/**
	 *getTransport
	 */
	public GIPSVideoTransport getTransport() throws GIPSVideoException;

	/**
	 *receivedRtpPacket
	 */
	public void receivedRtpPacket(byte[] packet, int length) throws GIPSVideoException;
	
	/**
	 *receivedRtcpPacket
	 */
	public void receivedRtcpPacket(byte[] packet, int length) throws GIPSVideoException;
	
	/**
	 *startRender
	 */
	public void startRender() throws GIPSVideoException;
	
	/**
	 *stopRender
	 */
	public void stopRender() throws GIPSVideoException;
	
	/**
	 *isRendering
	 */
	public boolean isRendering();

	/**
	 *startSend
	 */
	public void startSend() throws GIPSVideoException;
	
	/**
	 *stopSend
	 */
	public void stopSend() throws GIPSVideoException;
	
	/**
	 *isSending
	 */
	public boolean isSending();
	
	/**
	 *addRemoteRenderer
	 */
	public void addRemoteRenderer(Canvas video_window, int zoder, float left, float top, float width, float height) throws GIPSVideoException;
	
	/**
	 *configureMixer
	 */
	public void configureMixer(int id, int zorder, int render_z_order, float render_left, float render_top, float render_width, float render_height, float mix_volume_scaling) throws GIPSVideoException;
	
	/**
	 *startPlayFile
	 */
	public void startPlayFile( String pFile, boolean control_hide, int position ) throws GIPSVideoException;
	
	/**
	 *isPlayingFile
	 */
	public boolean isPlayingFile() throws GIPSVideoException;
	
	/**
	 *stopPlayingFile
	 */
	public void stopPlayingFile() throws GIPSVideoException;
	
	/**
	 *startRecording
	 */
	public void startRecording( String pFile, GIPSVideoCodec video_codec ) throws GIPSVideoException;
	
	/**
	 *stopRecording
	 */
	public void stopRecording() throws GIPSVideoException;
	
	/**
	 *setConferencingEnabled
	 */
	public void setConferencingEnabled(boolean enable_mixing) throws GIPSVideoException;
	
	/**
	 *setConferenceDemuxing
	 */
	public void setConferenceDemuxing(boolean on) throws GIPSVideoException;
	
	/**
	 *registerRenderer
	 */
	public void registerRenderer(GIPSEffectFilter render_effect_filter) throws GIPSVideoException;
	
	/**
	 *setRTCPEnabled
	 */
	public void setRTCPEnabled(boolean enable) throws GIPSVideoException;
	
	/**
	 *isRTCPEnabled
	 */
	public boolean isRTCPEnabled() throws GIPSVideoException;
	
	/**
	 *setRTCPName
	 */
	public void setRTCPName(String name) throws GIPSVideoException;
	
	/**
	 *getRTCPName
	 */
	public String getRTCPName() throws GIPSVideoException;
	
	/**
	 *enableSRTPSend
	 */
	public void enableSRTPSend(int cipher_type, int cipher_length, int auth_type, int auth_length, int auth_tag_length,int tag_length, byte[] key) throws GIPSVideoException;
	
	/**
	 *disableSRTPSend
	 */
	public void disableSRTPSend() throws GIPSVideoException;
	
	/**
	 *enableSRTPReceive
	 */
	public void enableSRTPReceive(int cipher_type, int cipher_length, int auth_type, int auth_length, int auth_tag_length,int tag_length, byte[] key) throws GIPSVideoException;
	
	/**
	 *disableSRTPReceive
	 */
	public void disableSRTPReceive() throws GIPSVideoException;
	
	/**
	 *enableEncryption
	 */
	public void enableEncryption() throws GIPSVideoException;
	
	/**
	 *disableEncryption
	 */
	public void disableEncryption() throws GIPSVideoException;
	
	/**
	 *setChannelCallback
	 */
	public void setChannelCallback(GIPSChannelCallback gipsChannelCallback) throws GIPSVideoException;
	
	/**
	 *changeWindowsHandle
	 */
	public void changeWindowsHandle(int old_handle, int new_handle) throws GIPSVideoException;
	
	/**
	 * Returns the video call statistics
	 * Call this to get the call stats. 
	 * No need to enable anything, though
	 * @throws GIPSVideoException
	 */
	public GIPSVideoCallStatistics getVideoCallStatistics() throws GIPSVideoException;
	
	/**
	 * stop all the channel's threads, send and receive
	 */
	public void stopAllChannelOperations();
	
	/**
	 * setEncryptionKey(k).
	 * 
	 * @param k
	 *            the k to set
	 */
	public void setEncryptionKey(byte[] k);
	
	/**
	 * getEncryptionKey().
	 */
	public byte[] getEncryptionKey();
	
	/**
	 * The two policies describe send and receive encryption separately, matching the separate SRTP
	 * enable calls above.
	 */
	public EncryptionPolicy getSRTPSendPolicy();
	
	public EncryptionPolicy getSRTPReceivePolicy();
	
	public void setSendingSocket(InetSocketAddress receiverRTPAddr);
	
	/**
	 * Builds a packet for the RTP path; the RTCP variant below targets the control path, so the
	 * two must not be swapped.
	 */
	public DatagramPacket getRTPDatagramPacket(byte buffer[], int size);
	
	public DatagramPacket getRTCPDatagramPacket(byte buffer[], int size);
	
	/**
	 * Path ids are kept separately for sending and receiving and for RTP and RTCP, four values in
	 * all.
	 */
	public void setSendingRTPPathId(int rtpSenderPathId);
	
	public void setSendingRTCPPathId(int rtcpSenderPathId);
	
	public void setReceivingRTPPathId(int rtpReceiverPathId);
	
	public void setReceivingRTCPPathId(int rtcpReceiverPathId);
	
	/**
	 * Register a video codec change listener
	 * @param listener The listener to register
	 */
	public void registerVideoCodecChangeListener(GIPSVideoCodecChangeListener listener);
	
	/**
	 * Remove a registered video codec change listener
	 * @param listener The listener to remove
	 */
	public void removeVideoCodecChangeListener(GIPSVideoCodecChangeListener listener);
	
	/**
	 * Returns the last time the engine received an RTP packet
	 * @return Time of last packet in milliseconds
	 */
	public long getRTPPacketLastReceivedTime();
	
	/**
	 * Signal to the engine that we need a key frame
	 * @throws GIPSVideoException If an error occurs
	 */
	public void sendKeyFrame() throws GIPSVideoException;
	
	/**
	 * Read by the key frame logic to tag the request with the stream currently being received.
	 */
	public long getChannelCurrentlyReceivingSSRC();
	
	public void setChannelCurrentlyReceivingSSRC(long newSSRC);
	
	/**
	 * The socket setters let the caller supply sockets, and startListening and stopListening
	 * control receiving on them.
	 */
	public DatagramSocket getRtpSocket();
	
	public DatagramSocket getRtcpSocket();
	
	public void setRtpSocket(DatagramSocket rtpSocket);
	
	public void setRtcpSocket(DatagramSocket rtcpSocket);

	public void startListening();
	
	public void stopListening();
	
	/**
	 * Signal the engine to use packet loss signalling
	 * @param signal <code>true</code> to signal the engine, <code>false</code> to not
	 * @throws GIPSVideoException If an error occurs
	 */
	public void setSignalPacketLoss(boolean signal) throws GIPSVideoException;
	
	/**
	 * Codec list as a typed List, unlike the raw lists elsewhere in these interfaces.
	 */
	public List<GIPSVideoCodec> getSupportedVideoCodecs();
	
	/**
	 * Sets the background image for the local view only.
	 * @param imageName filename
	 * @param imagePath path of the file
	 * @throws GIPSVideoException If an error occurs
	 */
	public void setBackgroundImage(String imageName, String imagePath) throws GIPSVideoException;
	
	/**
	 * Used for call statistics
	 * @param packet
	 */
	public void sentRTPDatagramPacket(DatagramPacket packet);
}
