/*
 * Callback contract that TransportManager calls on every registered listener for RTP, RTCP,
 * stream-change, overflow and statistics events. Each call carries the local socket address and a
 * sequence number.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips;

import com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoChannel;

import java.net.InetSocketAddress;

public interface TransportListener {

	public void videoReceived(InetSocketAddress localAddress, long sequenceNumber, byte[] buffer, int length);

	/**
	 * Unlike the TransportManager method of the same name, this call carries no isVideo flag.
	 */
	public void sentRTPDatagramPacket(InetSocketAddress localAddress, long sequenceNumber, byte[] data, int length);

	/**
	 * The two overloads differ only in channel type, so the overload called is chosen by the
	 * channel object TransportManager receives.
	 */
	public void receivedRTCPDatagramPacket(InetSocketAddress localAddress, long sequenceNumber, byte[] data, int length,
			GIPSChannel channel);

	public void receivedRTCPDatagramPacket(InetSocketAddress localAddress, long sequenceNumber, byte[] data, int length,
			GIPSVideoChannel channel);

	public void audioReceived(InetSocketAddress localAddress, long sequenceNumber, byte[] buffer, int length);

	public void audioReceiveStreamChanged(InetSocketAddress localAddress, long sequenceNumber, long newStream);

	public void videoReceiveStreamChanged(InetSocketAddress localAddress, long sequenceNumber, long newStream);

	public void videoPacketsOverflowed(InetSocketAddress localAddress, long sequenceNumber, int fojd);

	public void updatedRTPStatistics(InetSocketAddress localAddress, long sequenceNumber, int fractionLost,
			int cumulativeLost, int jitter, int extendedHighSequenceNumber, boolean isSender, boolean isVideo);
}
