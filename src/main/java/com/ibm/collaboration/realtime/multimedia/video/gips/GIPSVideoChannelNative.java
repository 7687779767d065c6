package com.ibm.collaboration.realtime.multimedia.video.gips;

/**
 * This class represents GIPSVideoChannel interfaces. A channel represents a traditional one-to-one session between
 * two endpoints. Multiple channels can be used for multi circuit. A channel can also be used in a conference
 * call for multiplexing to one destination.
 * <P>
 * A channel has both a sender side and a receiver side.
 * <P>
 * The sender:
 * <br>- Encodes captured images or a specified external video stream.
 * <br>- Packetizes encoded video into RTP packets and sends them on the configured transport.
 * <P>
 * The receiver:
 * <br>- Reassembles and decodes received encoded video RTP packets and renders after optional video effect filtering, such as deinterlacing, denoising and image scaling.
 * <br>- Optionally writes the decoded video to an external file rather than rendering it.
 *
 */
public class GIPSVideoChannelNative {

	/**
	 * Creates a new channel.
	 *
	 * @param channelId unique channel Id.
	 * @return value value less than 0 indicates create channel failure.
	 */
	static native int GIPSVideo_CreateChannel(int channelId);
	/**
	 * Deletes a specified channel.
	 *
	 * @param channelId unique channel Id.
	 * @return value less than 0 indicates delete channel failure.
	 */
	static native int GIPSVideo_DeleteChannel(int channelId);
	/**
	 * Registers a send codec. Setting a codec is required before it can be enabled.
	 *
	 * @param channelId unique channel Id.
	 * @param codec including codec name 4 characters (such as 'H263', 'H264', 'I420'...), playload type, default frame rate, start bit rate, max bit rate, min bit rate, start width, initial quantizer step size. max width, max height and reserved
	 * @param enable if set true, the specified codec will be used for encoding.
	 * @return value less than 0 indicates set send codec failure.
	 */
	static native int GIPSVideo_SetSendCodec(int channelId,
			com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoCodec codec, boolean enable);
	/**
	 * Gets current send codec.
	 *
	 * @param channelId unique channel Id.
	 * @param codec receives the current send codec.
	 * @return value less than 0 indicates get send codec failure.
	 */
	static native int GIPSVideo_GetSendCodec(int channelId,
			GIPSVideoCodec codec);
	/**
	 * Registers a codec type that can be received.
	 *
	 * @param channelId unique channel Id.
	 * @param codec corresponding payload type to the codec name, plType, playload type.
	 * @return value less than 0 indicates set receive codec failure.
	 */  
	static native int GIPSVideo_SetReceiveCodec(int channelId,
			GIPSVideoCodec codec);
	/**
	 * Gets received codec type settings.
	 *
	 * @param channelId unique channel Id.
	 * @param codec the codec settings for the codec type with the specified payload type.
	 * @return value less than 0 indicates get receive codec failure.
	 */  
	static native int GIPSVideo_GetReceiveCodec(int channelId,
			GIPSVideoCodec codec);
    /**
    * Specifies a port and local IPv4 address to listen on for received packets.
    * Up to two different port numbers can be specified, one for RTP packets and one for RTCP packets.
    * To enable multicast for RTP or RTCP, use the multiCast IP parameter.
    * 
    * 
    * @param channelId unique channel Id.
    * @param rtpPort socket port for RTP packets.
    * @param ipAddr local IPv4 address.
    * @param rtcpPort socket port for RTCP packets.
    * @param multiCastIPAddr multicast IP address.
    * @return value less than 0 indicates set local receiver failure.
    */ 
	static native int GIPSVideo_SetLocalReceiver(int channelId, int rtpPort,
			String ipAddr, int rtcpPort,  String multiCastIPAddr);
	/**
	 * Gets port used by a socket for each set local receiver parameter type.
	 *
	 * @param channelId unique channel Id.
	 * @return value port number of last set local receiver parameter type.
	 */
	static native int GIPSVideo_GetLocalReceiverPort(int channelId);
	/**
	 * Gets IP address corresponding to the last set local receive parameter type.
	 * @param channelId unique channel Id.
	 * @return value IPV4 address.
	 */
	static native String GIPSVideo_GetLocalReceiverIP(int channelId);
	/**
	 * Specifies the destination port and destination IP for outgoing RTP packets.
	 * To enable multicast, please use destination multicast address here.
	 *
	 * @param channelId unique channel Id.
	 * @param rtpPort destination IPv4 port.
	 * @param destinationIPAddress  destination IPv4 address.
	 * @return value less than 0 indicates set send destination failure.
	 */
	static native int GIPSVideo_SetSendDestination(int channelId, int rtpPort,
			String destinationIPAddress);
    /**
    * Gets port used by a socket for each set send destination parameter type.
    *
    *
    * @param channelId unique channel Id.
    * @return value Port number of last set send destination parameter type.
    */ 
	static native int GIPSVideo_GetSendDestinationPort(int channelId);
    /**
     * Gets IP address corresponding to the last set send destination parameter type.
     *
     *
     * @param channelId unique channel Id.
     * @return value IPV4 address.
     */ 
	static native String GIPSVideo_GetSendDestinationIP(int channelId);
	    /**
    * Sets source port for outgoing RTP packets.
    *
    *
    * @param channelId unique channel Id.
    * @param portNumber source port number.
    * @return value less than 0 indicates query failure.
    */ 
	static native int GIPSVideo_SetSrcPort(int channelId,  int portNumber);
	    /**
    * Gets source port for outgoing RTP packets.
    *
    *
    * @param channelId unique channel Id.
    * @return value less than 0 indicates failure.
    */ 
	static native int GIPSVideo_GetFromPort(int channelId);
    /**
     * Sets the type of service to be used for the IPv4 packet header.
     *
     *
     * @param channelId unique channel Id.
     * @param DSCP  Differentiated services code point.
     * @return value less than 0 indicates set send TOS failure.
     */ 
	static native int GIPSVideo_SetSendTOS(int channelId,  int DSCP);
    /**
     * Gets the type of service to be used for the IPv4 packet header.
     *
     *
     * @param channelId unique channel Id.
     * @return value type of service to be used for the IPv4 packet header.
     */ 
	static native int GIPSVideo_GetSendTOS(int channelId);
    /**
     * Sets a type of service for outgoing RTP packets.
     *
     *
     * @param channelId unique channel Id.
     * @param enable if set true, GQOS is enabled.
     * @param serviceType service type.
     * @return value less than 0 indicates set send GQOS failure.
     */ 
	static native int GIPSVideo_SetSendGQOS(int channelId, boolean enable, int serviceType);
    /**
     * Gets the type of service for outgoing RTP packets.
     *
     *
     * @param channelId unique channel Id.
     * @return value type of service for outgoing RTP packets.
     */   
	static native int GIPSVideo_GetSendGQOS(int channelId);
    /**
     * Sets the transport used for sending packets.
     *
     *
     * @param channelId unique channel Id.
     * @param transport the transport used for sending.
     * @return value less than 0 indicates set send transport failure.
     */ 
	static native int GIPSVideo_SetSendTransport(int channelId, GIPSVideoTransport transport);
    /**
     * Inserts a receive packet.
     *
     *
     * @param channelId unique channel Id.
     * @param receivePacket a received packet inserted manually.
     * @param receivedPacketLength the packet length.
     * @return value less than 0 indicates insert RTPpacket failure.
     */ 
	static native int GIPSVideo_ReceivedRTPPacket(int channelId, byte[] receivePacket, int receivedPacketLength);
    /**
     * Insert a receive RTCP packet.
     *
     *
     * @param channelId unique channel Id.
     * @param receivePacket a received packet inserted manually.
     * @param receivedPacketLength the packet length.
     * @return value less than 0 indicates insert RTCPpacket failure.
     */ 
	static native int GIPSVideo_ReceivedRTCPPacket(int channelId, byte[] receivePacket, int receivedPacketLength);
    /**
     * Starts rendering the received video stream.
     * This must be called before any video is displayed.
     *
     *
     * @param channelId unique channel Id.
     * @return value less than 0 indicates start render failure.
     */ 
	static native int GIPSVideo_StartRender(int channelId);
    /**
     * Stops rendering for a specified channel. 
     *
     *
     * @param channelId unique channel Id.
     * @return value less than 0 indicates stop render failure.
     */   
	static native int GIPSVideo_StopRender(int channelId);
    /**
     * Starts transmission of the encoded and packetized video stream.
     *
     *
     * @param channelId unique channel Id.
     * @return value less than 0 indicates start send failure.
     */ 
	static native int GIPSVideo_StartSend(int channelId);
    /**
     * Stops transmission for a specified channel.
     *
     *
     * @param channelId unique channel Id.
     * @return value less than 0 indicates stop send failure.
     */ 
	static native int GIPSVideo_StopSend(int channelId);
    /**
     * Adds a new remote renderer.
     *
     *
     * @param channelId unique channel Id.
     * @param remoteStreamId stream Id.
     * @param renderType render type.
     * @param left relative left position 0.0-1.0.
     * @param top relative top position 0.0-1.0.
     * @param right relative right position 0.0-1.0.
     * @param bottom relative bottom position 0.0-1.0.
     * @return value less than 0 indicates add remote render failure.
     */ 
	static native int GIPSVideo_AddRemoteRenderer(int channelId, int remoteStreamId, int renderType, float left, float top, float right, float bottom);
    /**
     * Adds a new remote renderer.
     *
     *
     * @param channelId unique channel Id.
     * @param remoteStreamId stream Id.
     * @param left relative left position.
     * @param top relative top position.
     * @param right relative right position.
     * @param bottom relative bottom position.
     * @return value less than 0 indicates add remote render failure.
     */ 
	static native int GIPSVideo_AddRemoteRenderer(int channelId, int remoteStreamId, int left, int top, int right, int bottom);
    /**
     * Configures the video mixer.
     *
     *
     * @param channelId unique channel Id.
     * @param mixMode mix mode.
     * @param mixIndex mix index.
     * @param user user.
     * @param left relative left position.
     * @param top relative top position.
     * @param right relative right position.
     * @param bottom relative bottom position.
     * @param zOrder z order.
     * @return value less than 0 indicates configure mixer failure.
     */ 
	static native int GIPSVideo_ConfigureMixer(int channelId, int mixMode,int mixIndex,int user,float left, float top, float right, float bottom, float zOrder);
    /**
     * Starts playing media file as input to the encoder.
     * This stream can be mixed with the outgoing stream.
     *
     *
     * @param channelId unique channel Id.
     * @param fileName the file name.
     * @param loop if set to true, the file will be continuously played.
     * @param fileFormat the file format.
     * @return value less than 0 indicates start playing file failure.
     */ 
	static native int GIPSVideo_StartPlayFile(int channelId, String fileName, boolean loop, int fileFormat);
    /**
     * Checks the status of file play.
     *
     *
     * @param channelId unique channel Id.
     * @return value false indicates the file is not playing.
     */ 
	static native boolean GIPSVideo_IsPlayingFile(int channelId);
    /**
     * Stops playing the video file.
     *
     *
     * @param channelId unique channel Id.
     * @return value less than 0 indicates stop playing file failure.
     */ 
	static native int GIPSVideo_StopPlayingFile(int channelId);
    /**
     * Starts recording to the specified file.
     *
     *
     * @param channelId unique channel Id.
     * @param fileNameUTF8 the file name.
     * @param codec codec used for recording.
     * @return value less than 0 indicates start recording failure.
     */ 
	static native int GIPSVideo_StartRecording(int channelId,
			String fileNameUTF8, GIPSVideoCodec codec);
    /**
     * Stops recording for a specified channel.
     *
     *
     * @param channelId unique channel Id.
     * @return value less than 0 indicates stop recording failure.
     */
	static native int GIPSVideo_StopRecording(int channelId);
    /**
     * Enables conferencing.
     *
     *
     * @param channelId unique channel Id.
     * @param enable if set true, conferencing is enabled.
     * @return value less than 0 indicates conferencing failure.
     */ 
	static native int GIPSVideo_Conferencing(int channelId, boolean enable);
    /**
     * Enables demuxing of the received conference stream.
     *
     *
     * @param channelId unique channel Id.
     * @param enable if set true, demuxing is enabled.
     * @return value less than 0 indicates demuxing failure.
     */ 
	static native int GIPSVideo_ConferenceDemuxing(int channelId,
			boolean enable);
    /**
     * Registers a render callback.
     *
     *
     * @param channelId unique channel Id.
     * @param effectFilter callback.
     * @return value less than 0 indicates register render callback failure.
     */ 
	static native int GIPSVideo_RegisterRenderCallback(int channelId,
			GIPSEffectFilter effectFilter);
	   /**
     * Configures the RTCP mode.
     *
     *
     * @param channelId unique channel Id.
     * @param enable if set true, RTCP is enabled.
     * @return value less than 0 indicates enable RTCP failure.
     */ 
	static native int GIPSVideo_EnableRTCP(int channelId, boolean enable);
    /**
     * Configures the canonical end-point identifier (CNAME).
     *
     *
     * @param channelId unique channel Id.
     * @param cname the content.
     * @return value less than 0 indicates set RTCP CNAME failure.
     */    
	static native int GIPSVideo_SetRTCPCNAME(int channelId, String cname);
    /**
     * Gets the remote canonical end-point identifier (CNAME).
     *
     *
     * @param channelId unique channel Id.
     * @return cname the remote CNAME.
     */    
	static native String GIPSVideo_GetRemoteRTCPCNAME(int channelId);
    /**
     * Enables secure RTP encryption.
     *
     *
     * @param channelId unique channel Id.
     * @param segmentLength segment length.
     * @param encryptionMode encryption mode.
     * @param cipherKeyLength cipher key length.
     * @param authenticationMode authentication mode.
     * @param authLen authentication length.
     * @param authenticationKeyLength authentication key length.
     * @param encryptionKey encryption key.
     * @return value less than 0 indicates enable secure RTP encryption failure.
     */    
	static native int GIPSVideo_EnableSRTPSend(int channelId, int segmentLength,
			int encryptionMode, int cipherKeyLength, int authenticationMode,
			int authLen, int authenticationKeyLength, byte[] encryptionKey);
    /**
     * Disables secure SRTP send.
     *
     *
     * @param channelId unique channel Id.
     * @return value less than 0 indicates disable send SRTP failure.
     */      
	static native int GIPSVideo_DisableSRTPSend(int channelId);
    /**
     * Enables receive side SRTP.
     *
     *
     * @param channelId unique channel Id.
     * @param segmentLength segment length.
     * @param encryptionMode encryption mode.
     * @param cipherKeyLength cipher key length.
     * @param authenticationMode authentication mode.
     * @param authLen authentication length.
     * @param authenticationKeyLength authentication key length.
     * @param encryptionKey encryption key.
     * @return value less than 0 indicates enable receive side SRTP failure.
     */    
	static native int GIPSVideo_EnableSRTPReceive(int channelId,
			int segmentLength, int encryptionMode, int cipherKeyLength,
			int authenticationMode, int authLen,
			int authenticationKeyLength, byte[] encryptionKey);
    /**
     * Disables secure SRTP receive.
     *
     *
     * @param channelId unique channel Id.
     * @return value less than 0 indicates disable SRTP receive failure.
     */    
	static native int GIPSVideo_DisableSRTPReceive(int channelId);
    /**
     * Enables encryption.
     *
     *
     * @param channelId unique channel Id
     * @return value less than 0 indicates enable encryption failure.
     */    
	static native int GIPSVideo_EnableEncryption(int channelId);
    /**
     * Disables encryption.
     *
     *
     * @param channelId unique channel Id.
     * @return value less than 0 indicates disable encryption failure.
	 */
	static native int GIPSVideo_DisableEncryption(int channelId);
    /**
     * Sets a channel callback.
     *
     *
     * @param channelId unique channel Id.
     * @param channelCallback callback.
     * @return value less than 0 indicates set channel callback failure.
     */    
	static native int GIPSVideo_SetChannelCallback(int channelId,
			GIPSChannelCallback channelCallback);
    /**
     * Changes Handle Window.
     *
     *
     * @param channelId unique channel Id.
     * @param akey key.
     * @param hwnd handle window.
     * @return value less than 0 indicates change HWND failure.
     */  
	static native int GIPSVideo_ChangeHWND(int channelId, int akey, int hwnd);
    /**
     * Gets some statistics of a call.
     *
     *
     * @param channelId unique channel Id.
     * @param callStatistics receives the call statistics.
     * @return value less than 0 indicates get statistics failure.
     */ 
	static native int GIPSVideo_GetVideoStatistics(int channelId, GIPSVideoCallStatistics callStatistics);
    /**
     * Gets some run-time information of a transmission.
     *
     *
     * @param channelId unique channel Id.
     * @param bitRateSent bit rate.
     * @param rxFrameRate render frame rate.
     * @return value less than 0 indicates get local update failure.
     */ 
	static native int GIPSVideo_GetLocalUpdate(int channelId, int bitRateSent,
			int rxFrameRate);
    /**
     * Sets the SSRC value field sent in RTP packets.
     *
     *
     * @param channelId unique channel Id.
     * @param ssrc SSRC.
     * @return value less than 0 indicates query failure.
     */ 
	static native int GIPSVideo_SetSendSSRC(int channelId, int ssrc);
    /**
     * Gets SSRC of sending RTP stream.
     *
     *
     * @param channelId unique channel Id.
     * @return value SSRC.
     */ 
	static native int GIPSVideo_GetSendSSRC(int channelId);
    /**
     * Sends an extra RTP packet.
     *
     *
     * @param channelId unique channel Id.
     * @param buff data buffer.
     * @param size buffer size.
     * @return value less than 0 indicates send extra RTP failure.
     */ 
	static native int GIPSVideo_SendExtraRTPPacket(int channelId, String buff, int size);
    /**
     * Sends an extra RTCP packet.
     *
     *
     * @param channelId unique channel Id.
     * @param buff data buffer.
     * @param size buffer size.
     * @return value less than 0 indicates failure.
     */ 
	static native int GIPSVideo_SendExtraRTCPPacket(int channelId, String buff, int size);
    /**
     * Enables IPv6.
     *
     *
     * @param channelId unique channel Id.
     * @return value less than 0 indicates enable IPv6 failure.
     */ 
	static native int GIPSVideo_EnableIPv6(int channelId);
    /**
     * Selects the best camera available.
     *
     *
     * @return value Camera index or failure value.
     */ 
	static native int GIPSVideo_SelectBestCamera();
    /**
     * Specifies the video layout.
     *
     *
     * @param layout one of the GIPS_LAYOUT constants.
     * @return value less than 0 indicates set layout failure.
     */ 
	static native int GIPSVideo_SetLayout(int layout);
    /**
     * Gets the render stream Id of a specified video stream Id.
     *
     *
     * @param channelId unique channel Id.
     * @param streamId stream Id.
     * @return value stream Id.
     */ 
	static native int GIPSVideo_GetRenderStreamID(int channelId, int streamId);
    /**
     * Enables Packet Loss Bit rate adaption.
     *
     *
     * @param channelId unique channel Id.
     * @param enable set update the encoding bit rate.
     * @return value less than 0 indicates enable packet loss bit rate adapt failure.
     */ 
	static native int GIPSVideo_EnablePacketLossBitrateAdaption(int channelId,
			boolean enable);
	/**
	 * The native methods below have no documentation in this file. As with the calls above, they
	 * return an int status, and a value below 0 is treated as failure.
	 */
	static native int GIPSVideo_SendKeyFrame(int channelId);
	/**
	 * Toggles the inverse H263 logic flag for one channel.
	 */
	static native int GIPSVideo_SetInverseH263Logic(int channelId, boolean on);

	/**
	 * Turns intra-frame requests on or off for the channel.
	 */
	static native int GIPSVideo_EnableIntraRequest(int channelId, boolean enable);
	/**
	 * Turns NACK on or off for the channel.
	 */
	static native int GIPSVideo_EnableNACK(int channelId, boolean enable);
	/**
	 * Turns PLI on or off for the channel.
	 */
	static native int GIPSVideo_EnablePLI(int channelId, boolean enable);
	/**
	 * Turns TMMBR on or off for the channel.
	 */
	static native int GIPSVideo_EnableTMMBR(int channelId, boolean enable);
	/**
	 * The sequence number is a Java short, which is signed, so values above 32767 must be passed
	 * as their negative two's-complement equivalent. For example, 40000 is passed as (short)
	 * 40000, which is -25536.
	 */
	static native int GIPSVideo_SetSendRTPSequenceNumber(int channelId,
			short sequenceNumber);
	/**
	 * Sets the MTU for the channel.
	 */
	static native int GIPSVideo_SetMTU(int channelId, int mtu);
	
	/**
	 * Returns the available bandwidth reported for the channel.
	 */
	static native int GIPSVideo_GetAvailableBandwidth(int channelId);
	
	/**
	 * Enables or disables signaling of packet loss for the channel.
	 */
	static native int GIPSVideo_EnableSignalPacketLoss(int channelId, boolean enabled);
	
	/**
	 * Sets a background image from a file, where format selects how the file is read.
	 */
	static native int GIPSVideo_SetBackgroundImage(int channelId, String fileName, int format);
	/**
	 * Layout values passed to GIPSVideo_SetLayout. They are consecutive ints starting at 0, and
	 * SetLayout takes no channel Id, so the layout applies to all channels rather than to one.
	 */
	public static final int GIPS_LAYOUT_NONE      = 0;
	/**
	 * Layout value 1.
	 */
	public static final int GIPS_LAYOUT_DEFAULT   = 1;
	/**
	 * Layout value 2.
	 */
	public static final int GIPS_LAYOUT_ADVANCED1 = 2;
	/**
	 * Layout value 3.
	 */
	public static final int GIPS_LAYOUT_ADVANCED2 = 3;
	/**
	 * Layout value 4.
	 */
	public static final int GIPS_LAYOUT_ADVANCED3 = 4;
	/**
	 * Layout value 5. This is the highest layout constant defined here.
	 */
	public static final int GIPS_LAYOUT_ADVANCED4 = 5;
}
