/*
 * Binds a UDP socket pair per local address for GIPS audio, RTP on the given port and RTCP on the
 * next port, and keeps one shared instance per address in a static cache reached through
 * getInstance. Each instance starts two receiver threads that loop on blocking receives, map each
 * datagram to a GIPSChannel by source address, port or SSRC, and hand it to that channel and to
 * TransportManager listeners. Outgoing packets go through send, which looks up the channel by id
 * and prefers the channel's own socket over the transport's. A static map of SSRCs seen in
 * incoming RTCP reports is shared by all instances; the RTCP receiver fills it and send reads it
 * to drop outgoing RTCP on the same sources within six seconds. destroy closes both sockets, which
 * ends both receiver threads.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips;

import com.ibm.collaboration.realtime.multimedia.ice.util.IDatagramPacketReader;
import com.ibm.collaboration.realtime.multimedia.phonegrid.PhoneGridException;
import com.ibm.collaboration.realtime.multimedia.phonegrid.strings.LogMessages;
import com.ibm.collaboration.realtime.multimedia.video.gips.SSRCAudioManager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/*
 * Sends and receives GIPS audio RTP and RTCP packets over a pair of
 * UDP sockets (RTP on the given port, RTCP on the port above it).
 */
public class GIPSTransport {

    /**
     * Keyed by the string form of the requested InetSocketAddress, while destroy removes entries
     * by the RTP socket's local address string. Hashtable methods are synchronized, and the static
     * methods that touch it also lock on the class.
     */
    private static Hashtable<String, GIPSTransport> transports = new Hashtable<String, GIPSTransport>();
    /**
     * Set true by init just before the receiver threads start and false by destroy; the RTP
     * receive loop and send both stop doing work once it is false.
     */
    private boolean isRunning = false;

    /**
     * Bound once in init and nulled by destroy; the receiver threads read these fields directly,
     * and the RTCP thread re-reads socketRTCP on every loop pass.
     */
    protected DatagramSocket socketRTP = null;
    protected DatagramSocket socketRTCP = null;
    private VoiceRTPReceiver voiceRTPReceiver = null;

    /**
     * SSRCs seen in recently received RTCP reports, with the time they were
     * last seen. Outgoing RTCP packets reporting on one of these SSRCs within
     * the expiration time are treated as redundant feedback and not sent.
     */
    private static final int RTCP_RECENT_HISTORY_EXPIRATION_MS = 6000; // 6s
    private static ConcurrentMap<Integer, Long> rtcpRecentHistory = 
            new ConcurrentHashMap<Integer, Long>();
    /**
     * Time of the last expiry sweep of rtcpRecentHistory, so addToRTCPRecentHistory scans the map
     * at most once per expiration period.
     */
    private static long rtcpRecentHistoryTimestamp = System.currentTimeMillis();
    
    /**
     * Set when init fails to bind or configure the sockets; getInstance then destroys and discards
     * the instance instead of returning it.
     */
    private boolean hasException = false;
    protected InetSocketAddress isa = null;
    /**
     * When true, the RTP receiver routes packets by SSRC through SSRCAudioManager and may create a
     * channel per new stream; when false it maps each packet to one channel by source address.
     */
    protected boolean useSSRCManager = false;
    

    /////////////////////////////////////////////////////////////////////////////
    // Logging
    /////////////////////////////////////////////////////////////////////////////
    public static final Logger logger = Logger.getLogger(GIPSTransport.class.getName());

    /////////////////////////////////////////////////////////////////////////////
    // Defaults
    /////////////////////////////////////////////////////////////////////////////
    private static final int DEFAULT_TRAFFIC_CLASS = 0x05;
    private static final boolean DEFAULT_USE_SSRC_MANAGER = false;

    /**
     * Gets an existing GIPSTransport for the specified isa from the cache or 
     * creates a new instance
     *
     * @param is the InetSocketAddress for the instance
     * @param trafficClass the traffic class to set on sockets
     */
    public static synchronized GIPSTransport getInstance(final InetSocketAddress is, 
            final int trafficClass, final boolean useSSRCManager) {

        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, new StringBuilder().
                    append("GIPSTransport instance requested for ISA[").
                    append(is.toString()).append("]").toString());
        }

        GIPSTransport gt = null;
        String isString = is.toString();

        // A cached transport is reused for the same address string, so the trafficClass and
        // useSSRCManager arguments only take effect when a new instance is created.
        gt = transports.get(isString);
        if (gt == null) {
            gt = new GIPSTransport(is, trafficClass, useSSRCManager);
            transports.put(isString, gt);
        }

        // A new instance whose init failed has isRunning false or hasException true, so it is torn
        // down and null returned; callers must handle null, for example when the port is already
        // bound. A cached instance that stopped running is dropped the same way, and a later call
        // binds afresh.
        if (!gt.isRunning || gt.hasException) {
            gt.destroy();
            gt = null;
            transports.remove(isString);
        }
        return gt;
    }

    /**
     * Binds the wildcard address on port with the default traffic class and the SSRC manager off;
     * the RTCP socket takes port + 1, so for port 5000 the pair is 5000 and 5001.
     */
    public static synchronized GIPSTransport getInstance(final int port) {
        return getInstance(new InetSocketAddress(port),
                DEFAULT_TRAFFIC_CLASS, DEFAULT_USE_SSRC_MANAGER);
    }

    /**
     * Stores sendChannel on the single shared receiver, so the last caller's channel wins; in SSRC
     * manager mode it is the fallback channel only for packets that arrive with no source address.
     */
    public VoiceRTPReceiver getVoiceReceiver(GIPSChannel sendChannel) {
        voiceRTPReceiver.sendChannel = sendChannel;
        return voiceRTPReceiver;
    }

    /**
     * Replaces the transport on the existing port with the new port
     * 
     * @param existingPort
     * @param newPort
     */
    public static synchronized GIPSTransport listenOnNewPort(final int existingPort, final int newPort) {
        // Each getInstance call binds a transport on existingPort if none is cached, so the old
        // port is released either way before newPort is fetched or bound; the result is null when
        // newPort cannot be bound.
        if (getInstance(existingPort) != null) {
            getInstance(existingPort).destroy();
        }
        return getInstance(newPort);
    }
    
    /**
     * Decodes the fixed RTCP header and each report block for FINER logging only, doing nothing at
     * coarser levels or when the array is shorter than the 8-byte header; packet types other than
     * sender and receiver reports log only the header fields.
     */
    public static void logRTCPPacket(Logger logger, String prefix, byte[] bytes, int length) {
        if (logger.isLoggable(Level.FINER)) {
            if (bytes.length >= 8) { // Complete RTCP packet header
                StringBuffer sb = new StringBuffer();
                // The report count is the low five bits of the first byte, so a first byte of 0x81
                // gives one report block.
                int reportCount = (bytes[0] & 0x1f);
                int packetType = (bytes[1] & 0xef);
                // The length field counts 32-bit words minus one, so a field of 7 gives 4 * 8 = 32
                // bytes.
                int len = 4 * (1 + ByteBuffer.wrap(bytes, 2, 2).getShort());
                int ssrc = ByteBuffer.wrap(bytes, 4, 4).getInt();
                sb.append(prefix);
                sb.append(" packetType=").append(packetType);
                sb.append(" reportCount=").append(reportCount);
                sb.append(" length=").append(len);
                sb.append(" senderSSRC=").append(ssrc);
                int index = 0;
                if (packetType == 200) { // sender report
                    // A sender report carries 20 bytes of sender info after the 8-byte header, so
                    // its report blocks start at byte 28, and its packet count sits at byte 20.
                    index = 20+8;
                    int packetCount = ByteBuffer.wrap(bytes, 20, 4).getInt();
                    sb.append(" sender packet count=").append(packetCount);
                } else if (packetType == 201) { // receiver report
                    index = 8;
                } else {
                    logger.finer(sb.toString());
                    return;
                }
                if (reportCount > 0 && index > 0) {
                    // Each report block is 24 bytes, so index advances by 24 and every field is
                    // read at a fixed offset from it.
                    for (int reportBlock = 1; reportBlock <= reportCount; reportBlock++, index+=24) {
                        int ssrc2 = ByteBuffer.wrap(bytes, index, 4).getInt();
                        int fractionLost = (bytes[index+4] & 0xef);
                        short packetsLost = ByteBuffer.wrap(bytes, index+6, 2).getShort();
                        int extMax = ByteBuffer.wrap(bytes, index+8, 4).getInt();
                        int jitter = ByteBuffer.wrap(bytes, index+12, 4).getInt();
                        int lastSR = ByteBuffer.wrap(bytes, index+16, 4).getInt();
                        int delaySR = ByteBuffer.wrap(bytes, index+20, 4).getInt();
                        sb.append(" SSRC_").append(reportBlock).append("=").append(ssrc2);
                        sb.append(" fractionLost=").append(fractionLost);
                        sb.append(" packetsLost=").append(packetsLost);
                        sb.append(" extMax=").append(extMax);
                        sb.append(" jitter=").append(jitter);
                        sb.append(" lastSR=").append(lastSR);
                        sb.append(" delaySR=").append(delaySR);
                    }
                }
                logger.finer(sb.toString());
            }
        }
    }
    
    /**
     * Private so instances come only from getInstance, which caches them.
     */
    private GIPSTransport(final InetSocketAddress is, final int trafficClass, 
            final boolean useSSRCManager) {
        init(is, trafficClass, useSSRCManager);
    }

    /**
     * Binds the RTP socket on is and the RTCP socket on the same address at port + 1, then starts
     * one receiver thread per socket. Any failure is caught, logged at FINER and recorded in
     * hasException instead of thrown, so callers learn of it only through getInstance returning
     * null or through hasException.
     */
    private void init(final InetSocketAddress is, final int trafficClass, 
            final boolean useSSRCManager) {
        hasException = false;
        try {
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, new StringBuilder().
                        append(String.valueOf(LogMessages.GIPSTransport_2)).append(is).toString());
            }

            socketRTP = new DatagramSocket(is);
            InetSocketAddress rtcp = new InetSocketAddress(is.getAddress(),
                    is.getPort() + 1);
            socketRTCP = new DatagramSocket(rtcp);

            socketRTP.setTrafficClass(trafficClass);
            socketRTCP.setTrafficClass(trafficClass);

            voiceRTPReceiver = new VoiceRTPReceiver(GIPSTransport.this);

            // Must be set before the threads start, since the RTP receive loop exits at once while
            // isRunning is false.
            isRunning = true;
            new Thread(voiceRTPReceiver,
                    "Voice RTP - UDP Server:" + socketRTP.getLocalSocketAddress()).start();
            new Thread(new VoiceRTCPReceiver(GIPSTransport.this),
                    "Voice RTCP - UDP Server:" + socketRTCP.getLocalSocketAddress()).start();

            this.isa = is;
            this.useSSRCManager = useSSRCManager;

        } catch (Exception e) {
            // Socket errors can wrap the underlying problem, so the cause's message is logged when
            // there is one.
            Throwable t = e;
            if (e.getCause() != null) {
                t = e.getCause();
            }
            logger.finer(t.getMessage());
            hasException = true;
        }
    }

    public boolean hasException() {
        return hasException;
    }
    
    /**
     * Closing the sockets makes the blocking receive calls in both receiver threads throw, and
     * each loop then exits without logging because its socket is closed or nulled. The cache entry
     * is removed by the RTP socket's local address string.
     */
    public synchronized void destroy() {
        if (socketRTP != null) {
            transports.remove(socketRTP.getLocalSocketAddress().toString());
            socketRTP.close();
            socketRTP = null;
        }
        if (socketRTCP != null) {
            socketRTCP.close();
            socketRTCP = null;
        }
        isRunning = false;
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, "RTP and RTCP audio receivers are destroyed");
        }
    }

    /**
     * id is a GIPSChannel id; that channel builds the datagram, including its destination.
     */
    public void sendPacket(final int id, final byte[] bytes, int length) {
        send(id, bytes, length, true);
    }

    public void sendRTCPPacket(final int id, final byte[] bytes, int length) {
        send(id, bytes, length, false);
    }

    /**
     * Checks run in order: the channel must exist, RTP is dropped for a non-sending channel while
     * RTCP still goes out, and the transport must be running. The channel then builds the
     * datagram, redundant RTCP feedback is dropped, and the packet is sent before the channel and
     * TransportManager are told. Every failure is logged rather than thrown, so callers cannot
     * tell a dropped packet from a sent one.
     */
    private void send(final int id, final byte[] bytes, int length, boolean isRTP) {

        if (logger.isLoggable(Level.FINEST)) {
            logger.finest(new StringBuilder().
                    append("send ").
                    append(length).
                    append(" byte audio ").
                    append(isRTP ? "RTP" : "RTCP").
                    append(" packet on channel ").
                    append(id).toString());
        }

        try {
            final GIPSChannel channel = GIPSChannel.getChannel(id);
            if (channel == null) {
                if (logger.isLoggable(Level.FINEST)) {
                    logger.finest(new StringBuilder().
                            append("audio channel ").
                            append(id).
                            append(" not found").toString());
                }
                return;
            }
            if (channel.nonSendingChannel && isRTP) {
                if (logger.isLoggable(Level.FINEST)) {
                    logger.finest("non-sending channel audio channel");
                }
                return;
            }
            if (!isRunning) {
                if (logger.isLoggable(Level.FINEST)) {
                    logger.finest("audio channel, not running");
                }
                return;
            }

            DatagramPacket packet = null;

            if (isRTP) {
                packet = channel.getRTPDatagramPacket(bytes, length);
            } else {
                packet = channel.getRTCPDatagramPacket(bytes, length);
            }
            // A packet with no destination address cannot be sent, so it is dropped here.
            if (packet == null || packet.getAddress() == null) {
                if (logger.isLoggable(Level.FINEST)) {
                    logger.finest("invalid packet");
                }
                return;
            }
            
            // Protective code to avoid GIPS RTCP feedback
            if ((!isRTP) && (isRedundantRTCPReceiverFeedback(bytes, length))) {
                // Packets dropped here are neither sent nor reported to the channel or
                // TransportManager.
                logRTCPPacket(logger, "GIPSTransport.send: Ignoring redundant feedback", bytes, length);
                return;
            }

            DatagramSocket sendRTPSocket = null;
            if (isRTP) {
                sendRTPSocket = channel.getRtpSocket();
            } else {
                sendRTPSocket = channel.getRtcpSocket();
            }

            // A channel with its own socket sends from it; otherwise the transport's shared socket
            // is used, so packets leave from the port pair this transport receives on.
            if (sendRTPSocket == null) {
                sendRTPSocket = isRTP ? socketRTP : socketRTCP;
            }

            if (logger.isLoggable(Level.FINEST)) {
                logger.finest(new StringBuilder().
                        append("send ").
                        append(packet.getLength()).
                        append(" byte audio packet on ").
                        append(sendRTPSocket.getLocalSocketAddress()).toString());
            }
            if (!isRTP) {
                logRTCPPacket(logger, "GIPSTransport.send:", bytes, length);
            }
            sendRTPSocket.send(packet);
            // The channel and then TransportManager listeners are told only after send returns
            // without error.
            channel.sentRTPDatagramPacket(packet);
            /** Report send to TransportManager listeners */
            TransportManager.sentRTPDatagramPacket(isa, channel.getSSRC(), bytes, packet.getLength(), false);

        } catch (final Throwable t) {
            // Catching Throwable keeps any failure in lookup, packet building or sending from
            // reaching the caller; the transport's state is written at FINER to help trace socket
            // problems.
            logger.log(Level.WARNING, t.getMessage(), t);
            if (logger.isLoggable(Level.FINER)) {
                logger.log(Level.FINER, new StringBuilder().
                        append("Sending RTP socket threw exception:").
                        append(toString()).toString());
            }
        }
    }

    public InetSocketAddress getInetSocketAddress() {
        return isa;
    }
    
    /**
     * Clears the receiver's first and current SSRC, so the next RTP packet is treated as the first
     * stream again and, in SSRC manager mode, may take the address-matched channel.
     */
    public void resetTransportFlags() {
        voiceRTPReceiver.resetTransportFlags();
    }
    
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer("GIPSTransport state\n");
        sb.append("isRunning: ").append(isRunning).append('\n');
        sb.append("hasException: ").append(hasException).append('\n');
        sb.append("isa: ").append(isa).append('\n');
        sb.append("useSSRCManager: ").append(useSSRCManager).append('\n');
        sb.append("voiceRTPReceiver: ").append(voiceRTPReceiver).append('\n');
        if (socketRTP != null) {
            sb.append("socketRTP: ").append(socketRTP).append(" isClosed: ").append(socketRTP.isClosed()).append('\n');
        }
        if (socketRTCP != null) {
            sb.append("socketRTCP: ").append(socketRTCP).append(" isClosed: ").append(socketRTCP.isClosed()).append('\n');
        }
        return sb.toString();
    }

    /**
     * Inner class, so it reads the enclosing transport's useSSRCManager directly; one instance per
     * transport, run on its own thread. Its SSRC fields are longs with -1 meaning none seen,
     * compared against int SSRCs.
     */
    class VoiceRTPReceiver implements Runnable, IDatagramPacketReader {

        GIPSTransport gipsTransport;
        private boolean paused = false;
        /**
         * Last SSRC delivered to a channel; a change triggers audioReceiveStreamChanged.
         */
        private long currentlyReceivingSSRC = -1;
        GIPSChannel sendChannel = null;
        /**
         * SSRC that first took the address-matched channel in SSRC manager mode; later packets
         * with this SSRC keep going to that channel.
         */
        private long firstReceivedSSRC = -1;

        public VoiceRTPReceiver(GIPSTransport gipsTransport) {
            this.gipsTransport = gipsTransport;
        }

        public void resetTransportFlags() {
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, "Audio Receiver resetting receiving SSRC and first received SSRC");
            }
            currentlyReceivingSSRC = -1;
            firstReceivedSSRC = -1;
        }

        @Override
        public void run() {
            run(gipsTransport.socketRTP);
        }

        @Override
        public void run(DatagramSocket socket) {
            if (socket == null) {
                return;
            }
            final int MIN_LOG = 10;
            int packetsWithNoInputStreamCount = 0;
            // Datagrams longer than 512 bytes are truncated by receive to fit this buffer.
            final byte[] dataBuffer = new byte[512];
            final DatagramPacket packet = new DatagramPacket(dataBuffer,
                    dataBuffer.length);
            try {
                while (gipsTransport.isRunning && socket != null) {
                    // receive shrinks the packet length to each datagram's size, so it is reset to
                    // the full buffer before every call or later packets would be cut short.
                    packet.setLength(dataBuffer.length);
                    socket.receive(packet);

                    // While paused, datagrams are still read off the socket, keeping it drained,
                    // but discarded.
                    if (paused || !gipsTransport.isRunning) {
                        continue;
                    }

                    GIPSChannel gipsChannel = null;
                    byte[] data = packet.getData();
                    // Big-endian SSRC from bytes 8 to 11 of the RTP header.
                    int packetSSRC = ((data[8] & 0xFF) << 24)
                            | ((data[9] & 0xFF) << 16)
                            | ((data[10] & 0xFF) << 8)
                            | (data[11] & 0xFF);

                    InetAddress inetAddress = packet.getAddress();

                    if (logger.isLoggable(Level.FINEST)) {
                        if (inetAddress != null) {
                            logger.log(Level.FINEST, new StringBuilder().append("audio packet received from IP[").
                                    append(inetAddress.getHostAddress()).append("] with SSRC[").
                                    append(packetSSRC).append("].").toString());
                        } else {
                            logger.log(Level.FINEST, new StringBuilder().append("audio packet received with null IP and SSRC[").
                                    append(packetSSRC).append("].").toString());
                        }
                    }

                    if (useSSRCManager) {

                        // A stream already known to SSRCAudioManager goes straight to its channel;
                        // otherwise the address-matched channel, or sendChannel when the packet
                        // has no source address, is the candidate.
                        gipsChannel = SSRCAudioManager.getGIPSChannelForSSRC(packetSSRC);
                        GIPSChannel sidChannel = null;
                        if (gipsChannel == null) {
                            try {
                                sidChannel = sendChannel;
                                if (inetAddress != null) {
                                    sidChannel = GIPSChannel.getChannel(inetAddress.
                                            getHostAddress(),
                                            packet.getPort(),
                                            packet);
                                }
                                if (sidChannel == null) {
                                    if (logger.isLoggable(Level.FINEST)) {
                                        logger.log(Level.FINEST, "The audio transport has a null sending channel.");
                                    }
                                }

                                // RTP payload type without the marker bit
                                int packetPT = (data[1] & 0xff) & 0x7f;
                                // These payload types always get a new channel from
                                // SSRCAudioManager, whatever the stream history.
                                if (packetPT == 110 || packetPT == 109 || packetPT == 108) {
                                    logger.log(Level.WARNING, "Dynamic payload case .. need to create channel to avoid the audio related issue");
                                    gipsChannel = SSRCAudioManager.createAudioChannelForSSRC(packetSSRC, sidChannel);
                                } else {

                                    // The first SSRC since a reset, and later packets with that
                                    // same SSRC, use the address-matched channel, and any other
                                    // new SSRC gets its own channel. Example: after a reset SSRC A
                                    // arrives with current -1, so A takes the address channel and
                                    // becomes first; later SSRC B finds current set to A and B !=
                                    // A, so a channel is created for B.
                                    if (currentlyReceivingSSRC == -1 || packetSSRC == firstReceivedSSRC) {
                                        gipsChannel = sidChannel;
                                        if (gipsChannel != null) {
                                            firstReceivedSSRC = packetSSRC;
                                            gipsChannel.setReceivingSSRC(packetSSRC);
                                        }
                                    } else {
                                        gipsChannel = SSRCAudioManager.createAudioChannelForSSRC(packetSSRC, sidChannel);

                                    }
                                }
                            } catch (PhoneGridException ex) {
                                logger.log(Level.SEVERE, ex.getMessage(), ex);
                            }

                        }
                    } else { // only have one channel
                        // Without the SSRC manager, routing is only by source host and port.
                        gipsChannel = GIPSChannel.getChannel(packet.getAddress().
                                getHostAddress(),
                                packet.getPort(),
                                packet);
                    }
                    // Only packets that reached a channel update the current SSRC, so a packet
                    // with no channel never counts as a stream change.
                    if (packetSSRC != currentlyReceivingSSRC && gipsChannel != null) {
                        // the receiving stream changed, notify listeners
                        currentlyReceivingSSRC = packetSSRC;
                        TransportManager.audioReceiveStreamChanged(gipsTransport.isa,
                                currentlyReceivingSSRC,
                                packetSSRC);
                    }
                    if (gipsChannel != null) {
                        try {
                            if (logger.isLoggable(Level.FINEST)) {
                                if (inetAddress != null) {
                                    logger.log(Level.FINEST, new StringBuilder().
                                            append("passing to GIPS audio channel ").
                                            append(gipsChannel.id).
                                            append(" audio packet received from IP[").
                                            append(inetAddress.getHostAddress()).
                                            append("] with SSRC[").
                                            append(packetSSRC).
                                            append("]").toString());
                                } else {
                                    logger.log(Level.FINEST, new StringBuilder().
                                            append("passing to GIPS audio channel ").
                                            append(gipsChannel.id).
                                            append(" audio packet received with null IP and SSRC[").
                                            append(packetSSRC).
                                            append("]").toString());
                                }
                            }

                            // A channel that throws while taking a packet is told to stop
                            // listening, but the loop keeps receiving for other channels.
                            gipsChannel.receivedRTPPacket(packet.getData(),
                                    packet.getLength());
                            TransportManager.audioReceived(gipsTransport.isa,
                                    currentlyReceivingSSRC,
                                    packet.getData(),
                                    packet.getLength());
                        } catch (Exception e) {
                            logger.log(Level.SEVERE, e.getMessage(), e);
                            gipsChannel.stopListening();
                        }
                    } else {
                        // The count is tested before it is incremented, so the warning is logged
                        // on the 11th, 111th, 211th and every hundredth packet after that with no
                        // channel, limiting log volume.
                        if (packetsWithNoInputStreamCount++ % 100 == MIN_LOG) {
                            if (logger.isLoggable(Level.WARNING)) {
                                logger.log(Level.WARNING, new StringBuilder().
                                        append(String.valueOf(LogMessages.GIPSTransport_3)).
                                        append(packet.getSocketAddress()).toString());
                            }
                        }
                    }
                }
            } catch (final IOException ioe) {
                // An IOException ends the loop and the thread; it is logged only while the socket
                // is still open, since destroy closes it on purpose.
                if (socket != null && !socket.isClosed()) {
                    logger.log(Level.SEVERE, ioe.getMessage(), ioe);
                }
            }
        }

        @Override
        public void pause() {
            this.paused = true;
        }

        @Override
        public void resume() {
            this.paused = false;
        }
    }

    /**
     * Static, so it reaches the transport only through gipsTransport; it runs until destroy nulls
     * socketRTCP or receive throws. Only packets the channel classes as receiver feedback are
     * passed on and recorded in the recent history.
     */
    static class VoiceRTCPReceiver implements Runnable {

        GIPSTransport gipsTransport;

        public VoiceRTCPReceiver(GIPSTransport gipsTransport) {
            this.gipsTransport = gipsTransport;
        }

        @Override
        public void run() {
            if (gipsTransport.socketRTCP == null) {
                return;
            }
            final byte[] dataBuffer = new byte[512];
            final DatagramPacket packet = new DatagramPacket(dataBuffer,
                    dataBuffer.length);
            try {
                while (gipsTransport.socketRTCP != null) {
                    packet.setLength(dataBuffer.length);
                    gipsTransport.socketRTCP.receive(packet);
                    final String key = packet.getAddress().getHostAddress();
                    final int port = packet.getPort();
                    // Channels are found by their RTP address, and RTCP here comes from the port
                    // above it, so port - 1 is tried first; a match on the same port covers peers
                    // sending RTP and RTCP from one port.
                    GIPSChannel channel = GIPSChannel.getChannel(key, port - 1, packet);
                    if (channel == null) {
                        channel = GIPSChannel.getChannel(key, port, packet);
                    }
                    if (channel != null) {
                        if (channel.isRTCPReceiverFeedback(packet.getData(), 
                                packet.getLength())) {
                            try {
                                channel.receivedRTCPPacket(packet.getData(),
                                        packet.getLength());
                                TransportManager.receivedRTCPDatagramPacket(
                                        gipsTransport.isa,
                                        -1,
                                        packet.getData(),
                                        packet.getLength(),
                                        channel);
                                TransportManager.audioReceived(gipsTransport.isa,
                                        -1,
                                        packet.getData(),
                                        packet.getLength());
                                // Recording the reported SSRCs here lets send drop outgoing RTCP
                                // on the same sources for the next six seconds.
                                addToRTCPRecentHistory(packet.getData(), packet.getLength());
                            } catch (Exception e) {
                                logger.log(Level.WARNING, e.getMessage(), e);
                            }
                        }
                    }
                }
            } catch (final IOException ioe) {
                // A closed or nulled socket means destroy ended the loop, so nothing is logged.
                if (gipsTransport != null
                        && gipsTransport.socketRTCP != null
                        && !gipsTransport.socketRTCP.isClosed()) {
                    logger.log(Level.SEVERE, ioe.getMessage(), ioe);
                }
            }
        }
    }

    /**
     * Records, with the current time, the SSRC of each report block in a sender or receiver
     * report; other packet types are ignored. For a receiver report with two blocks the SSRCs are
     * read at bytes 8 and 32, while a sender report's blocks start at 28.
     */
    private static void addToRTCPRecentHistory(byte[] bytes, int length) {
        long currentTime = System.currentTimeMillis();
        int packetType = (bytes[1] & 0xef);
        int index = 0;
        if (packetType == 200) { // sender report
            index = 20+8;
        } else if (packetType == 201) { // receiver report
            index = 8;
        } else {
            return;
        }
        int reportCount = (bytes[0] & 0x1f);
        if (reportCount != 0) {
            for (int reportBlock = 1; reportBlock <= reportCount; reportBlock++, index+=24) {
                int ssrc = ByteBuffer.wrap(bytes, index, 4).getInt();
                boolean exists = rtcpRecentHistory.containsKey(ssrc);
                rtcpRecentHistory.put(ssrc, currentTime);
                if (logger.isLoggable(Level.FINER)) {
                    logRTCPPacket(logger, new StringBuilder().
                            append("GIPSTransport: ").
                            append(exists ? "Updated" : "Added").
                            append(" SSRC source ").
                            append(ssrc).
                            append(" for RTCP recent history[").
                            append(rtcpRecentHistory.size()).
                            append("]").toString(), bytes, length);
                }
            }
        } else {
            logRTCPPacket(logger, "GIPSTransport: Not added to RTCP recent history", bytes, length);
        }
        // Expired entries are swept at most once per expiration period rather than on every
        // packet; ConcurrentHashMap allows removing entries during this iteration without
        // ConcurrentModificationException.
        if (currentTime - rtcpRecentHistoryTimestamp > RTCP_RECENT_HISTORY_EXPIRATION_MS) {
            int removedCount = 0;
            for (Map.Entry<Integer, Long> entry : rtcpRecentHistory.entrySet()) {
                if (currentTime - entry.getValue() > RTCP_RECENT_HISTORY_EXPIRATION_MS) {
                    rtcpRecentHistory.remove(entry.getKey());
                    removedCount++;
                }
            }
            rtcpRecentHistoryTimestamp = currentTime;
            if (removedCount > 0 && logger.isLoggable(Level.FINER)) {
                logger.finer(new StringBuilder().
                        append("Removed RTCP recent history: ").
                        append(removedCount).
                        append(" remaining: ").
                        append(rtcpRecentHistory.size()).toString());
            }
        }
    }
    
    /**
     * Sender and receiver reports are checked block by block against rtcpRecentHistory, and other
     * packet types are never redundant. An entry older than six seconds that the sweep has not yet
     * removed yields false, as does a report with no blocks.
     */
    private static boolean isRedundantRTCPReceiverFeedback(byte[] bytes, int length) {
        final int packetType = (bytes[1] & 0xef);
        int index = 0;
        if (packetType == 200) { // sender report
            index = 20+8;
        } else if (packetType == 201) { // receiver report
            index = 8;
        } else {
            return false;
        }
        final int reportCount = (bytes[0] & 0x1f);
        for (int reportBlock = 1; reportBlock <= reportCount; reportBlock++, index+=24) {
            final int ssrc = ByteBuffer.wrap(bytes, index, 4).getInt();
            final Long value = rtcpRecentHistory.get(ssrc);
            if (value != null) {
                // The first report block found in the recent history decides
                final long age = (System.currentTimeMillis() - value);
                if (age < RTCP_RECENT_HISTORY_EXPIRATION_MS) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }
}
