/*
 * Runs a UDP transport for one video RTP/RTCP socket pair and shares it through a static cache
 * keyed by the socket address. getInstance creates or reuses a transport, whose init binds the RTP
 * socket on the given address and the RTCP socket on the next port, then starts one receive thread
 * for each socket. The RTP thread routes each datagram to a GIPSVideoChannel, tracks the SSRC,
 * resets the codec after long gaps and optionally measures per-packet processing time to report
 * overload levels. Outgoing packets go through send, which asks the channel to build the datagram
 * and picks the channel's socket or this transport's socket. destroy closes both sockets, which
 * ends both receive loops.
 */
package com.ibm.collaboration.realtime.multimedia.video.gips;

import com.ibm.collaboration.realtime.multimedia.ice.util.IDatagramPacketReader;
import com.ibm.collaboration.realtime.multimedia.phonegrid.PhonegridPlugin;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips.GIPSTransport;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips.TransportManager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Instances are only created through getInstance. After destroy an instance is unusable: isRunning
 * stays false and both sockets are null.
 */
public class GIPSVideoTransport
{
	/**
	 * Log handler
	 */
	public static final Logger logger = Logger.getLogger(GIPSVideoTransport.class.getName());
	
	/**
	 * Shared by all threads and keyed by InetSocketAddress.toString(). Access goes through the
	 * synchronized getInstance and through destroy.
	 */
	private static Hashtable<String, GIPSVideoTransport> transports = new Hashtable<String, GIPSVideoTransport>();
	
	/**
	 * Set true only after both sockets are bound. The receive loop and send both stop doing work
	 * once destroy clears it.
	 */
	private boolean isRunning = false;
	private boolean hasException = false;

	/**
	 * RTP socket, in case there are no rtp sockets bound to the channel
	 */
	protected DatagramSocket socketRTP = null;
	/**
	 * RTCP socket, in case there are no rtcp sockets bound to the channel
	 */
	protected DatagramSocket socketRTCP = null;
	
	/**
	 * RTP receiver instance
	 */
	protected VideoRTPReceiver rtpReceiver = null;
	
	/**
	 * Assigned only at the end of a successful init, so it stays null when binding fails. It
	 * identifies this transport in TransportManager events.
	 */
	protected InetSocketAddress isa = null;

	/**
	 * Size in bytes of the reusable receive buffer. A longer datagram is truncated to this length
	 * by DatagramSocket.receive.
	 */
	private static final int DEFAULT_RECEIVE_DATAGRAM_PACKET_SIZE = 2560;

	/**
	 * Preference key for maximum pause time in milliseconds before the codec should
	 * be reset
	 */
	public static final String PREF_MAX_PAUSE_TIME_BEFORE_RESET_CODEC = "max_pause_time_before_reset_codec"; //$NON-NLS-1$

	public static final String VIDEO_AUTOTUNE_NONE = "none";
	public static final String VIDEO_AUTOTUNE_DYNAMIC = "dynamic";
	public static final String VIDEO_AUTOTUNE_STATIC = "static";

	static final String VIDEO_AUTOTUNE_NORMAL_MS = "packetProcessingMsNormal";
	static final String VIDEO_AUTOTUNE_MEDIUM_MS = "packetProcessingMsMedium";
	static final String VIDEO_AUTOTUNE_SEVERE_MS = "packetProcessingMsSevere";
	static final String VIDEO_AUTOTUNE_SCALE_FACTOR_NORMAL = "packetProcessingScaleFactorNormal";
	static final String VIDEO_AUTOTUNE_SCALE_FACTOR_FASTER = "packetProcessingScaleFactorFaster";
	static final String VIDEO_AUTOTUNE_SCALE_FACTOR_SLOWER = "packetProcessingScaleFactorSlower";
	
	/**
	 * Traffic class applied to both sockets when the port-only getInstance is used.
	 */
	private static final int DEFAULT_TRAFFIC_CLASS = 5;
	
	/**
	 * Get an instance of a GIPSVideoTransport.  Attempt to reuse existing instance if the 
	 * port is already connected.
	 * 
	 * @param port port for this transport to listen on
	 */
	static synchronized public GIPSVideoTransport getInstance(int port) {
		// Binds to the wildcard address on the given port, so the cache key is the wildcard form
		// of that address.
		return getInstance(new InetSocketAddress(port), DEFAULT_TRAFFIC_CLASS);
	}
	
	/**
	 * Get an instance of a GIPSVideoTransport.  Attempt to reuse existing instance if the 
	 * port is already connected.
	 * 
	 * @param isa socket address that this transport is connected to
	 * @param trafficClass for the sockets
	 */
	static synchronized public GIPSVideoTransport getInstance( InetSocketAddress isa, int trafficClass )
	{
		// Returns null rather than a broken transport whenever binding failed or the cached
		// transport was already destroyed.
		GIPSVideoTransport videoTransport = null;
		
		// The same address always maps to the same key, so a second caller for a live port gets
		// the existing transport instead of a bind conflict.
		String key = isa.toString();
		videoTransport = transports.get(key);

		if ( videoTransport == null ) {
			videoTransport = new GIPSVideoTransport( isa, trafficClass );
			// Cache the new transport by its address.
			transports.put(key, videoTransport);
		}

		// A fresh transport whose init threw has hasException set and is discarded here. A cached
		// transport stopped by destroy is removed here without a replacement, so this call returns
		// null and only a later call creates a new one.
		if ( videoTransport.isRunning == false || videoTransport.hasException == true )
		{
			videoTransport.destroy();
			videoTransport = null;
			transports.remove(key);
		}
			
		return videoTransport;
	}
	
	public static int getSendReceiveVideoBufferSize() {

		// The default is 128 * 1024 = 131072 bytes. A positive preference replaces it; zero or a
		// negative value keeps the default. Used as the RTP socket's receive buffer size.
		int videoBufferSize = 128 * 1024;
		if (PhonegridPlugin.getDefault() != null) {
			int pref = PhonegridPlugin.getDefault().getPluginPreferences().getInt("sendReceiveVideoBufferSize");
			if (pref > 0)
				videoBufferSize = pref;
		}
		return videoBufferSize;
	}

	private static int getMaxPauseBeforeResetCodec() {
		
		// The default is 10000 ms. Any preference of zero or more is accepted, so 0 makes every
		// gap longer than 0 ms between RTP packets reset the receive codec.
		int MAX_PAUSE_TIME_BEFORE_RESET_CODEC = 10000;
		
		if (PhonegridPlugin.getDefault() != null) {
			Integer prefval = PhonegridPlugin.getDefault().getPluginPreferences().getInt(PREF_MAX_PAUSE_TIME_BEFORE_RESET_CODEC);
			if (prefval != null && prefval >= 0)
				MAX_PAUSE_TIME_BEFORE_RESET_CODEC = prefval;
		}
		return MAX_PAUSE_TIME_BEFORE_RESET_CODEC;
	}

	
	/**
	 * Instantiate an instance of this class that listens on port.  Consumers should use
	 * the getInstance method that reuses existing instances of this class.
	 * 
	 * @param isa socket address that this transport is connected to
	 */
	private  GIPSVideoTransport( InetSocketAddress isa, int trafficClass )
	{
		init(isa, trafficClass);
	}
	
	/**
	 * Destroys any live transport on oldport before creating one on newport. If oldport has no
	 * live transport, nothing is destroyed.
	 */
	public static GIPSVideoTransport listenOnNewPort(int oldport, int newport) {
		if (GIPSVideoTransport.getInstance(oldport) != null)
			GIPSVideoTransport.getInstance(oldport).destroy();
		return GIPSVideoTransport.getInstance(newport);
	}
	
	/**
	 * Instantiate an instance of this class that listens on port.  Consumers should use
	 * the getInstance method that reuses existing instances of this class.
	 * 
	 * @param isa socket address to listen on
	 */
	private void init( InetSocketAddress isa, int trafficClass )
	{
		// Cleared first so that only a failure in this call marks the transport as broken.
		hasException = false;
		try
		{

			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE,"Opening video socket on port ["+isa+"]");
			
			
			// Create the RTP socket and set the receive socket buffer size.
			socketRTP = new DatagramSocket(isa);						
			// This size applies only to the RTP socket; the RTCP socket keeps the system default.
			int maxRTPSocket = getSendReceiveVideoBufferSize();
			socketRTP.setReceiveBufferSize(maxRTPSocket);
			
			// Create the RTCP socket.
			InetSocketAddress rtcpIsa = new InetSocketAddress(isa.getAddress(), isa.getPort() + 1 );
			// RTCP is bound on RTP port + 1, for example RTP on 5004 and RTCP on 5005. A bind
			// failure here leaves socketRTP open while hasException is set.
			socketRTCP = new DatagramSocket(rtcpIsa);						
			socketRTP.setTrafficClass(trafficClass);
			socketRTCP.setTrafficClass(trafficClass);
			
			// Set before the threads start, because VideoRTPReceiver's loop exits at once if
			// isRunning is false.
			isRunning = true;
			
			// Create an RTP receiver.
			rtpReceiver = new VideoRTPReceiver(this);
			// Each receiver gets its own thread named after its local socket address. Both threads
			// run until their socket is closed.
			new Thread(rtpReceiver, "Video RTP - UDP Server:" + socketRTP.getLocalSocketAddress()).start();
			
			// Create an RTCP receiver
			VideoRTCPReceiver rtcpReceiver = new VideoRTCPReceiver(this);
			new Thread(rtcpReceiver, "Video RTCP - UDP Server:" + socketRTCP.getLocalSocketAddress()).start();
			
			this.isa = isa;
		}
		catch( Exception e )
		{
			// Logs the root cause when there is one, such as the bind error wrapped in another
			// exception.
			Throwable cause = e.getCause() != null ? e.getCause() : e;
			logger.finer(cause.getMessage());
			
			// getInstance reads this flag to destroy the transport and return null.
			hasException = true;
		}
	}
	
	/**
	 * 
	 * @return true if there was an exception during initialization
	 */
	public boolean hasException() {
		return hasException;
	}

	
	/**
	 * Clears the currently receiving SSRC and video channel of the RTP receiver
	 * so that the next packet looks up its channel again.
	 */
	public void resetReceivingTransport()
	{
		rtpReceiver.resetReceivingTransport();
	}

	/**
	 * Sets the channel used for incoming video RTP packets that carry no
	 * source address.
	 * 
	 * @param sendChannel channel to use for such packets
	 * @return the RTP receiver of this transport
	 */
	public VideoRTPReceiver getVideoReceiver(GIPSVideoChannel sendChannel)
	{
		// Used by VideoRTPReceiver only for datagrams whose getAddress() is null. It replaces any
		// channel that is already cached for such packets.
		rtpReceiver.sendChannel = sendChannel;
		return rtpReceiver;
	}

	/**
	 * Will destroy all the receivers and the sockets.
	 */
	synchronized public void destroy()
	{
		// The video receivers will be destroyed as part of the socket
		// shutdown process.
		if (socketRTP != null) {
			// Removes the cache entry under the RTP socket's local address string before the
			// socket closes, while that address is still available.
			transports.remove(socketRTP.getLocalSocketAddress().toString());
			// Closing the socket makes the blocked receive in the RTP thread throw. Because the
			// socket is now closed, that exception is not logged as severe.
			socketRTP.close();
			socketRTP = null;
		}

		if (socketRTCP != null){
			socketRTCP.close();
			socketRTCP = null;
		}

		if (logger.isLoggable(Level.FINE))
			logger.log(Level.FINE,"RTP and RTCP video receivers are destroyed");
		
		// Cleared last, so send returns -1 and the receive loop stops processing once this point
		// is reached.
		isRunning = false;
	}

	/**
	 * Returns the number of bytes sent, or -1 when nothing was sent.
	 */
	public int sendPacket(int channelId, byte[] data, int length)
	{
		return send(channelId, data, length, true);
	}


	/**
	 * Same as sendPacket, but the channel builds an RTCP datagram and the fallback socket is
	 * socketRTCP.
	 */
	public int sendRTCPPacket(int channelId, byte[] data, int length)
	{
		return send(channelId, data, length, false);
	}
		
	/**
	 * Returns -1 if the transport is stopped, the channel id is unknown, the channel gives no
	 * packet or no destination address, or the send throws. Otherwise it returns the datagram
	 * length.
	 */
	private int send(int channelId, byte[] data, int length, boolean rtpPacket)
	{
		int  bytesSent = -1;
		
		if (!isRunning) return bytesSent;
		
		if (logger.isLoggable(Level.FINEST))
			logger.finest("send " + length + " byte video " + (rtpPacket?"RTP":"RTCP") + " packet on channel " + channelId);
		
		DatagramSocket datagramSocket = null;
		DatagramPacket datagramPacket = null;

		try
		{
			// The channel holds the peer address, so it builds the DatagramPacket from the raw
			// payload and length.
			GIPSVideoChannel videoChannel = GIPSVideoChannelManager.getVideoChannelById(channelId);
			if (videoChannel == null) {
				if (logger.isLoggable(Level.FINEST))
					logger.finest("video channel " + channelId + " not found");
				return bytesSent;
			}

			if (rtpPacket) {
				datagramPacket = videoChannel.getRTPDatagramPacket(data, length);
			} else {
				datagramPacket = videoChannel.getRTCPDatagramPacket(data, length);
			}
			// A packet without a destination address cannot be sent by an unconnected
			// DatagramSocket, so it is rejected here.
			if (datagramPacket == null || datagramPacket.getAddress() == null) {
				if (logger.isLoggable(Level.FINEST)) logger.finest("invalid packet");
				return bytesSent;
			}

			if (rtpPacket) {
				datagramSocket = videoChannel.getRtpSocket();

			} else {
				datagramSocket = videoChannel.getRtcpSocket(); 
			}
			// A channel's own socket takes priority. This transport's shared socket is used only
			// when the channel has none.
			if (datagramSocket == null)
				datagramSocket = rtpPacket ? socketRTP : socketRTCP;

			if ( logger.isLoggable(Level.FINEST) )
				logger.finest("send " + datagramPacket.getLength() + " byte video packet on " + datagramSocket.getLocalSocketAddress());

			// Only RTCP payloads are passed to the packet dump logger.
			if (!rtpPacket) GIPSTransport.logRTCPPacket(logger, "GIPSVideoTransport.send:", data, length);
			
			datagramSocket.send(datagramPacket);
			
			videoChannel.sentRTPDatagramPacket(datagramPacket);
						
			// Reports the datagram's length, which is the length the channel built and can differ
			// from the length argument.
			bytesSent = datagramPacket.getLength();
			
			// This event uses the SSRC the channel is currently receiving, not the SSRC inside the
			// outgoing packet.
			TransportManager.sentRTPDatagramPacket(isa, videoChannel.getChannelCurrentlyReceivingSSRC(), data, bytesSent, true);

		}
		catch (Throwable e)
		{
			logger.log(Level.WARNING,e.getMessage(),e);
			logger.log(Level.FINER,"Sending RT(C)P socket threw exception:"+toString());
		}
		// Every Throwable is caught and logged, so a send failure never reaches the caller and
		// gives -1 or the value set earlier.
		return bytesSent;
	}
	
	public InetSocketAddress getInetSocketAddress() {
		return isa;
	}

	public String toString() {
		StringBuffer buff = new StringBuffer("GIPSVideoTransport state\n"); //$NON-NLS-1$
		buff.append("isRunning: ").append(isRunning).append('\n'); //$NON-NLS-1$
		buff.append("hasException: ").append(hasException).append('\n'); //$NON-NLS-1$
		buff.append("isa: ").append(isa).append('\n'); //$NON-NLS-1$
		buff.append("rtpReceiver: ").append(rtpReceiver).append('\n'); //$NON-NLS-1$
		if (socketRTP != null)
			buff.append("socketRTP: ").append(socketRTP).append( //$NON-NLS-1$
					" isClosed: ").append(socketRTP.isClosed()).append('\n'); //$NON-NLS-1$
		if (socketRTCP != null)
			buff.append("socketRTCP: ").append(socketRTCP).append( //$NON-NLS-1$
					" isClosed: ").append(socketRTCP.isClosed()).append('\n'); //$NON-NLS-1$
		return buff.toString();
	}

	
	/**
	 * Reads RTP datagrams in a loop on its own thread. It keeps the current channel and SSRC
	 * between packets and, when autotune is on, keeps running statistics of per-packet processing
	 * time.
	 */
	static class VideoRTPReceiver implements Runnable, IDatagramPacketReader
	{
		GIPSVideoTransport gipsVideoTransport;

		/**
		 * Cleared once the first packet reaches a channel; resetReceivingTransport sets it again.
		 */
		private boolean firstPacket = true;
		/**
		 * Starts at -1, so the first packet always counts as an SSRC change and fires
		 * videoReceiveStreamChanged.
		 */
		private long currentlyReceivingSSRC = -1L;
		private long oldSSRC = 0L;
		private int tempssrc = 0;
		/**
		 * Volatile because resetReceivingTransport can clear it from another thread while the
		 * receive loop is caching it.
		 */
		private volatile GIPSVideoChannel videoChannel = null;
		private GIPSVideoChannel sendChannel = null;
		
		/**
		 * While true, packets are still read from the socket and then dropped, which keeps the
		 * socket buffer drained.
		 */
		private boolean paused = false;
		
		/*
		 * True if the auto-tune is enabled from the system preference
		 */ 
		private boolean enableAutotune = false;
		 
		/*
		 * Accumulated processing time of the packets in the current bucket.  
		 */
		private long packetProcessingTime	= 0L;
		
		/*
		 * Packets counter for the auto-tune module
		 */
		private int packetCnt 				= 0;
	
		/*
		 * The time the current packet started to process.   
		 */
		private long startTime;
		
		/*
		 * 0 = none
		 * 1 = medium
		 * 2 = severe  
		 */
		private int overflowIndex 			= 0;
		/**
		 * Level last reported to TransportManager; a change from it triggers an immediate
		 * notification.
		 */
		private int lastOverflowIndex 		= 0;
		private long lastOverflowNotificationTimestamp = System.currentTimeMillis();
		
		/*
		 * Packets aging support
		 */
		private long[] agingBuckets = new long[AGING_LENGTH];
		/**
		 * Next slot to write in agingBuckets, a ring of AGING_LENGTH per-bucket average times.
		 */
		private int agingIndex		= 0;
		/**
		 * Becomes 1 after the ring first wraps. From then on the average divides by the full ring
		 * length.
		 */
		private int agingCycle		= 0;
		
		/*
		 * Configuration
		 */
		static final int AGING_LENGTH		= 20;
		/**
		 * Each bucket averages 201 processing times; see checkPacketsOverflowStatus.
		 */
		static final int BUCKET_SIZE 		= 200;
		
		/**
		 * Static and not final, so initPacketsOverflowDetection in any receiver overwrites these
		 * thresholds for all receivers.
		 */
		static int SEVERE_OVERFLOWED 	= 250000; /* nano seconds */
		static int MEDIUM_OVERFLOWED 	= 150000; /* nano seconds */
		static int MINIMAL_OVERFLOWED	= 100000;	/* nano seconds */
		/**
		 * Keeps its previous value when the preference for the chosen performance level is not
		 * positive.
		 */
		static float SCALE_FACTOR_OVERFLOWED = 1; /* multiplier applied to the configured thresholds */

		/**
		 * Minimum interval between repeated notifications of an unchanged overflow level.
		 */
		static final int OVERFLOW_NOTIFICATION_MS = 4000;
		
	    private long previousTimeOfArrival = 0;
	    private long currentTimeOfArrival = 0;

		
		public VideoRTPReceiver( GIPSVideoTransport gipsVideoTransport )
		{
			this.gipsVideoTransport = gipsVideoTransport;
		}

		/**
		 * Makes the next packet look up its channel again, request key frames again and count as
		 * an SSRC change.
		 */
		public void resetReceivingTransport() {
			
			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, "RTP Receiver resetting receiving SSRC and Video Channel.");
			
			currentlyReceivingSSRC = -1L;
			firstPacket = true;
			videoChannel = null;
		}

		public void run()
		{
			run(gipsVideoTransport.socketRTP);
		}

		/**
		 * Returns at once on a null socket. Otherwise it loops until destroy clears isRunning or
		 * closes the socket.
		 */
		public void run(DatagramSocket datagramSocket)
		{
			if (datagramSocket == null) return;

			initPacketsOverflowDetection();
			// A single buffer and packet are reused for every datagram, so data handed to the
			// channel is valid only until the next receive.
			byte[] buff = new byte[DEFAULT_RECEIVE_DATAGRAM_PACKET_SIZE];
			DatagramPacket datagram = new DatagramPacket(buff, buff.length);

			int maxPauseBeforeResetCodec = getMaxPauseBeforeResetCodec();
			
			try
			{
				while ( gipsVideoTransport.isRunning && datagramSocket != null)
				{
					// receive shrinks the packet length to the size of the last datagram, so the
					// length is reset to the full buffer before each call.
					datagram.setLength(DEFAULT_RECEIVE_DATAGRAM_PACKET_SIZE);
					datagramSocket.receive(datagram);
					
					currentTimeOfArrival = System.currentTimeMillis();

					// The arrival time is still recorded for paused or stopped packets, but
					// previousTimeOfArrival is not updated for them.
					if (paused) continue;
					if (!gipsVideoTransport.isRunning) continue;
					
					startTime = System.nanoTime();
					
					// Reads the volatile field once into a local, so one packet uses one channel
					// even if resetReceivingTransport runs at the same time.
					GIPSVideoChannel videoChannel = this.videoChannel;
					// The channel is looked up by sender host and port only when none is cached.
					// Later packets reuse it even if they come from another sender, until a reset.
					if (datagram.getAddress() != null) {
						if (videoChannel == null)
							this.videoChannel = videoChannel = GIPSVideoChannelManager.getVideoChannel(datagram.getAddress().getHostAddress(), datagram.getPort());
					} else {
						this.videoChannel = videoChannel = sendChannel;
					}

					byte[] data = datagram.getData();
					// Reads the 32-bit SSRC from bytes 8 to 11 of the RTP header in big-endian
					// order. For example, bytes 00 00 01 02 give 258.
					tempssrc = (((data[8] & 0xff) << 24) | ((data[9] & 0xff) << 16) | ((data[10] & 0xff) << 8) | (data[11] & 0xff));		
					
					// oldSSRC is saved before the update so that the change check further down
					// compares against this packet's previous value.
					oldSSRC = currentlyReceivingSSRC;
					if (videoChannel != null && tempssrc != currentlyReceivingSSRC) { 
						currentlyReceivingSSRC = tempssrc;
						videoChannel.setChannelCurrentlyReceivingSSRC(currentlyReceivingSSRC);
					}

					if (videoChannel != null)
					{
						try 
						{
							// On the first packet after start or reset, sendKeyFrame is called
							// twice. firstPacket stays true until a channel is found.
							if (firstPacket) 
							{
								videoChannel.sendKeyFrame();
					        	videoChannel.sendKeyFrame();
					        	firstPacket  = false;
							}
							
							// The first packet only records its time. For example, with the
							// default limit a 12000 ms gap exceeds 10000 and resets the receive
							// codec before this packet is decoded.
							if (previousTimeOfArrival != 0) {
								long timeOfArrivalDiff = currentTimeOfArrival - previousTimeOfArrival;
								if (timeOfArrivalDiff > maxPauseBeforeResetCodec) {
									if (logger.isLoggable(Level.FINE))
										logger.log(Level.FINE, "Video stream pause detected:  resetting codec, elapsed time=" + timeOfArrivalDiff);
									videoChannel.reSetReceiveCodec();
								}
							}
							previousTimeOfArrival = currentTimeOfArrival;
								
							// The packet is passed with datagram.getLength(), since the shared
							// buffer can hold old bytes beyond the current datagram.
							videoChannel.receivedRtpPacket(datagram.getData(), datagram.getLength());
							
							TransportManager.videoReceived(gipsVideoTransport.isa, currentlyReceivingSSRC, datagram.getData(), datagram.getLength());
						} catch (GIPSVideoException e) {
							logger.log(Level.WARNING,e.getMessage(),e);
						}
					}

					// Send the SSRC change event when the receiving SSRC differs from the old SSRC.
	                if(oldSSRC != currentlyReceivingSSRC)
	                {
	                	// Fired whenever the SSRC changed, including the first packet, where
	                	// oldSSRC is -1.
	                	TransportManager.videoReceiveStreamChanged(gipsVideoTransport.isa, currentlyReceivingSSRC, oldSSRC);
	                }
	                
	                // The time measured runs from just after the datagram is received to this
	                // point, and covers channel lookup, decoding and events.
	                if (enableAutotune) 
	                	checkPacketsOverflowStatus(System.nanoTime()-startTime);
	                
				} // end while (connected)
			}
			catch (IOException e)
			{
				if ( gipsVideoTransport != null && datagramSocket != null && !datagramSocket.isClosed()) 
					logger.log(Level.SEVERE, e.getMessage(),e);
			}
		}
		
		/**
		 * Clears all statistics, then reads autotune settings from preferences when the plugin is
		 * available. Without the plugin, autotune stays off and the static thresholds keep their
		 * values.
		 */
		private void initPacketsOverflowDetection() {
			
			packetProcessingTime	= 0L;
			packetCnt 				= 0 ;
			overflowIndex 			= 0;
			lastOverflowIndex		= 0;
			agingIndex 				= 0;
			agingCycle 				= 0;

			// Clears leftovers from earlier runs, because the average treats the ring's unused
			// slots as zero.
			for (int i=0; i<agingBuckets.length; i++) {
				agingBuckets[i]=0L;
			}

			// Override from preferences 
			if (PhonegridPlugin.getDefault() != null) {
				// Override overflow factors from system preferences
				String autotune = PhonegridPlugin.getDefault().getPluginPreferences().getString("enableVideoAutotune");
				// Autotune is on if the preference contains "dynamic" or "static"; "none" or any
				// other value turns it off.
				enableAutotune = autotune.contains(VIDEO_AUTOTUNE_DYNAMIC) || autotune.contains(VIDEO_AUTOTUNE_STATIC);
				String key = "";
				// videoPerformanceLevel 1 selects the faster scale factor, -1 the slower one, and
				// any other value the normal one.
				int videoPerformanceLevel = PhonegridPlugin.getDefault().getPluginPreferences().getInt("videoPerformanceLevel");
				if (videoPerformanceLevel == 1) // faster 
					key = VIDEO_AUTOTUNE_SCALE_FACTOR_FASTER;
				else if (videoPerformanceLevel == -1) // slower 
					key = VIDEO_AUTOTUNE_SCALE_FACTOR_SLOWER;
				else // normal
					key = VIDEO_AUTOTUNE_SCALE_FACTOR_NORMAL;
				
				float scaleFactor = PhonegridPlugin.getDefault().getPluginPreferences().getFloat(key);
				if (scaleFactor > 0)  {
					SCALE_FACTOR_OVERFLOWED = scaleFactor;
				}
				float value = PhonegridPlugin.getDefault().getPluginPreferences().getFloat(VIDEO_AUTOTUNE_NORMAL_MS);
				if (value > 0)  {
					// Converts milliseconds to nanoseconds after scaling. For example, 0.15 ms
					// with scale 1 gives 150000 ns, and with scale 2 gives 300000 ns. A value that
					// is not positive keeps the previous threshold.
					MINIMAL_OVERFLOWED = (int) (SCALE_FACTOR_OVERFLOWED * value * 1000 * 1000);
				}
				value = PhonegridPlugin.getDefault().getPluginPreferences().getFloat(VIDEO_AUTOTUNE_MEDIUM_MS);
				if (value > 0)  {
					MEDIUM_OVERFLOWED = (int) (SCALE_FACTOR_OVERFLOWED * value * 1000 * 1000);
				}
				value = PhonegridPlugin.getDefault().getPluginPreferences().getFloat(VIDEO_AUTOTUNE_SEVERE_MS);
				if (value > 0)  {
					SEVERE_OVERFLOWED = (int) (SCALE_FACTOR_OVERFLOWED * value * 1000 * 1000);
				}
					
				if (logger.isLoggable(Level.FINE))
					logger.fine(
							"enableVideoAutotune=" + enableAutotune +
							" " + key + "=" + SCALE_FACTOR_OVERFLOWED +
							" " + VIDEO_AUTOTUNE_NORMAL_MS + "=" + MINIMAL_OVERFLOWED + " nanoseconds " +
							VIDEO_AUTOTUNE_MEDIUM_MS + "=" + MEDIUM_OVERFLOWED + " nanoseconds " +
							VIDEO_AUTOTUNE_SEVERE_MS + "=" + SEVERE_OVERFLOWED + " nanoseconds");
			}
		}
		
		/**
		 * Each bucket averages 201 processing times. The ring average is taken only after three
		 * buckets fill, and it is mapped to level 0, 1 or 2 against the medium and severe
		 * thresholds.
		 */
		private void checkPacketsOverflowStatus(long elapsedTimeNanosecond) {
				
			// The first call after a reset only starts counting and discards its time. The first
			// bucket therefore starts with the second packet.
			if (packetCnt == 0) {
				packetCnt = 1;
				return;
			}
			
			packetProcessingTime += elapsedTimeNanosecond;
			
			// The check is strict, so a bucket closes when packetCnt reaches 201. At that point
			// 201 times are summed, and their average goes into the ring.
			if (packetCnt > BUCKET_SIZE) {
				agingBuckets[agingIndex++] = packetProcessingTime / packetCnt;
				agingIndex %= agingBuckets.length;
				
				packetCnt = 0;
				packetProcessingTime = 0;
				
				// The ring has just wrapped for the first time; from now on all 20 slots hold
				// data.
				if (agingIndex == 0 && agingCycle == 0) {
					agingCycle++;
				}
				
				// Before the first wrap the average uses only the filled slots, once there are at
				// least 3. For example, 120000, 160000 and 200000 ns sum to 480000, and 480000 / 3
				// = 160000, which is above the 150000 medium threshold, giving level 1.
				if (agingCycle > 0 || (agingCycle == 0 && agingIndex > 2)) {
	
					long all = 0;
					for (int i=0; i<agingBuckets.length; i++) all += agingBuckets[i];
					long avg = all / (agingCycle > 0 ? agingBuckets.length : agingIndex);
					// Strict comparisons: an average exactly equal to a threshold stays at the
					// lower level.
					overflowIndex = (avg > SEVERE_OVERFLOWED) ? 2 : (avg > MEDIUM_OVERFLOWED) ? 1 : 0;
					
					if (logger.isLoggable(Level.FINER)) {
						logger.finer("Average time: " + avg + " last overflow index: " + lastOverflowIndex 
								+ " current overflow index: " + overflowIndex);
					}
					
					// Notifies when the level changes, or when 4000 ms or more have passed since
					// the last notification, even if level 0 is unchanged.
					long currentNotificationTimestamp = System.currentTimeMillis();
					// Notify if the congestion level changed or it's been a while since the last notification
					if (lastOverflowIndex != overflowIndex || 
							currentNotificationTimestamp > lastOverflowNotificationTimestamp + OVERFLOW_NOTIFICATION_MS) {
						if (logger.isLoggable(Level.FINE)) {
							logger.fine("Emitting video packets overflowed events " + overflowIndex);
						}
						TransportManager.videoPacketsOverflowed(gipsVideoTransport.isa, currentlyReceivingSSRC, overflowIndex);

						lastOverflowIndex = overflowIndex;
						lastOverflowNotificationTimestamp = currentNotificationTimestamp;
					}
				}
			}			

			// After a bucket closes, this restarts the count at 1 with a zero total, so the next
			// bucket again spans 201 measured packets.
			packetCnt++;
		}

		/**
		 * Takes effect on the next datagram read, since the loop checks the flag after each
		 * receive.
		 */
		public void pause() {
			paused = true;
		}

		public void resume() {
			paused = false;		
		}
	
	}


		/**
		 * Receives video RTCP packets on the RTCP socket.
		 */
		static class VideoRTCPReceiver implements Runnable
		{
			GIPSVideoTransport gipsVideoTransport;

			public VideoRTCPReceiver( GIPSVideoTransport gipsVideoTransport )
			{
				this.gipsVideoTransport = gipsVideoTransport;
			}

			/**
			 * Reads RTCP datagrams until socketRTCP is nulled or closed by destroy. Each datagram
			 * goes to the channel whose RTP port is one below the sender's port.
			 */
			public void run()
			{
				if (gipsVideoTransport.socketRTCP == null) return;

				byte[] buff = new byte[1 * 512];				
				DatagramPacket datagram = new DatagramPacket(buff, buff.length);
				try
				{
					// The loop ends when destroy sets socketRTCP to null, or when closing the
					// socket makes receive throw.
					while ( gipsVideoTransport.socketRTCP != null )
					{
						datagram.setLength(buff.length);
						gipsVideoTransport.socketRTCP.receive(datagram); // timeOut not needed
														
						// RTCP arrives from the peer's RTP port + 1, so port - 1 finds the channel
						// registered by its RTP address. For example, a datagram from port 5005
						// matches the channel for 5004.
						GIPSVideoChannel videoChannel = 
						GIPSVideoChannelManager.getVideoChannel(datagram.getAddress().getHostAddress(), datagram.getPort() - 1);
						
						byte[] data = datagram.getData();				
						byte pt = data[4];
						byte byte2 = data[5];
						byte byte3 = data[6];
						byte byte4 = data[7];

						try 
						{
			              
			               // Datagrams with no matching channel, or for a channel with RTCP
			               // disabled, are read and dropped.
			               if ( videoChannel != null && videoChannel.isRTCPEnabled() )
			               {
			            	   videoChannel.receivedRtcpPacket(datagram.getData(), datagram.getLength());
			            	   TransportManager.receivedRTCPDatagramPacket(gipsVideoTransport.isa, videoChannel.getChannelCurrentlyReceivingSSRC(), datagram.getData(), datagram.getLength(), videoChannel);
			            	   TransportManager.videoReceived(gipsVideoTransport.isa, videoChannel.getChannelCurrentlyReceivingSSRC(), datagram.getData(), datagram.getLength());
			               }
						}
						catch (GIPSVideoException e)
						{
							logger.log(Level.WARNING,e.getMessage(),e);
						}
					} // end while (connected)
				}
				catch (IOException e)
				{
					// An exception on a closed socket is the normal shutdown path and is not
					// logged. Any other I/O error is logged as severe and also ends the thread.
					if ( gipsVideoTransport != null && gipsVideoTransport.socketRTCP != null && !gipsVideoTransport.socketRTCP.isClosed() )
						logger.log(Level.SEVERE, e.getMessage(),e);
				}
			}
		}


}
