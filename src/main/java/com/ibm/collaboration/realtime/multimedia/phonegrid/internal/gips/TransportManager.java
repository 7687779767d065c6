/*
 * Acts as a static fan-out hub. Listeners sit in one shared Vector, and each notification method
 * walks it by index, calling the matching TransportListener method on every listener. Each call
 * has its own try block, so an Exception from one listener does not stop delivery to the rest.
 * Those failures are logged at FINE, at most once per 2000 ms. sentRTPDatagramPacket also tallies
 * video packet lengths into 10-byte buckets and, when FINEST is enabled, logs the distribution at
 * most every 30000 ms.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips;

import com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoChannel;

import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TransportManager {
	private static final String CNAME = TransportManager.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CNAME);

	/**
	 * Shared by logNotificationException and the statistics dump in sentRTPDatagramPacket. Because
	 * either one updates it, a recent entry from one delays the next entry from the other.
	 */
	private static long lastLogTimestamp = System.currentTimeMillis();
	private static final long DELAY_BETWEEN_LOG_ENTRIES = 2000;
	private static final long DELAY_BETWEEN_STATS_LOG_ENTRIES = 30000;

	/**
	 * Holds 150 buckets of 10 bytes each, with index length/10. The last bucket, 149, collects
	 * every length of 1490 bytes or more. Counts only grow and are never reset.
	 */
	private static int[] videoPacketLength = new int[150];

	/**
	 * Vector synchronizes each add, remove and get. The notification loops re-read size() on every
	 * pass.
	 */
	private static List<TransportListener> listeners = new Vector<TransportListener>(1);

	private static void logNotificationException(TransportListener listener, Exception e, String methodName) {
		long now = System.currentTimeMillis();

		// For example, with lastLogTimestamp at 10000, a failure at 11500 is dropped and one at
		// 12001 is logged. Only Exception is caught, so an Error from a listener leaves the loop.
		if (now > lastLogTimestamp + DELAY_BETWEEN_LOG_ENTRIES) {
			LOGGER.logp(Level.FINE, CNAME, methodName, "Exception [" + e + "] while notifying "
					+ listener.getClass().getName(), e);

			lastLogTimestamp = now;
		}
	}

	/**
	 * Add a listener for transport events
	 * 
	 * @param listener
	 */
	public static void addTransportListener(TransportListener listener) {

		listeners.add(listener);
	}

	/**
	 * Remove a listener for transport events
	 * 
	 * @param listener
	 */
	public static void removeTransportListener(TransportListener listener) {

		listeners.remove(listener);
	}

	/**
	 * Notification that our audio was received
	 * 
	 * @param localAddress
	 *            - the local address that this milestone relates to
	 * @param sequenceNumber
	 * @param buffer
	 * @param length
	 */
	static void audioReceived(InetSocketAddress localAddress, long sequenceNumber, byte[] buffer, int length) {
		for (int i = 0; i < listeners.size(); ++i) {
			TransportListener listener = listeners.get(i);
			// Each listener gets its own try, so a later listener is still notified after an
			// earlier one throws.
			try {
				listener.audioReceived(localAddress, sequenceNumber, buffer, length);
			} catch (Exception e) {
				logNotificationException(listener, e, "audioReceived");
			}
		}
	}

	static void audioReceiveStreamChanged(InetSocketAddress localAddress, long sequenceNumber, long newStream) {
		for (int i = 0; i < listeners.size(); ++i) {
			TransportListener listener = listeners.get(i);
			try {
				listener.audioReceiveStreamChanged(localAddress, sequenceNumber, newStream);
			} catch (Exception e) {
				logNotificationException(listener, e, "audioReceiveStreamChanged");
			}
		}
	}

	public static void videoReceiveStreamChanged(InetSocketAddress localAddress, long sequenceNumber, long newStream) {
		for (int i = 0; i < listeners.size(); ++i) {
			TransportListener listener = listeners.get(i);
			try {
				listener.videoReceiveStreamChanged(localAddress, sequenceNumber, newStream);
			} catch (Exception e) {
				logNotificationException(listener, e, "videoReceiveStreamChanged");
			}
		}
	}

	public static void videoReceived(InetSocketAddress localAddress, long sequenceNumber, byte[] buffer, int length) {
		for (int i = 0; i < listeners.size(); ++i) {
			TransportListener listener = listeners.get(i);
			try {
				listener.videoReceived(localAddress, sequenceNumber, buffer, length);
			} catch (Exception e) {
				logNotificationException(listener, e, "videoReceived");
			}
		}
	}

	public static void videoPacketsOverflowed(InetSocketAddress localAddress, long sequenceNumber, int fojd) {

		for (int i = 0; i < listeners.size(); ++i) {
			TransportListener listener = listeners.get(i);
			try {
				listener.videoPacketsOverflowed(localAddress, sequenceNumber, fojd);
			} catch (Exception e) {
				logNotificationException(listener, e, "videoPacketsOverflowed");
			}
		}
	}

	public static void receivedRTCPDatagramPacket(InetSocketAddress localAddress, long sequenceNumber, byte[] data,
			int length, GIPSChannel channel) {
		for (int i = 0; i < listeners.size(); ++i) {
			TransportListener listener = listeners.get(i);
			try {
				listener.receivedRTCPDatagramPacket(localAddress, sequenceNumber, data, length, channel);
			} catch (Exception e) {
				logNotificationException(listener, e, "receivedRTCPDatagramPacket(audio)");
			}
		}
	}

	public static void receivedRTCPDatagramPacket(InetSocketAddress localAddress, long sequenceNumber, byte[] data,
			int length, GIPSVideoChannel channel) {
		for (int i = 0; i < listeners.size(); ++i) {
			TransportListener listener = listeners.get(i);
			try {
				listener.receivedRTCPDatagramPacket(localAddress, sequenceNumber, data, length, channel);
			} catch (Exception e) {
				logNotificationException(listener, e, "receivedRTCPDatagramPacket(video)");
			}
		}
	}

	public static void sentRTPDatagramPacket(InetSocketAddress localAddress, long sequenceNumber, byte[] data,
			int length, boolean isVideo) {
		if (isVideo) {
			// For example, length 437 goes to bucket 43, and length 2000 gives 200, which is
			// capped to 149.
			int index = Math.min(videoPacketLength.length - 1, length / 10);
			videoPacketLength[index]++;
			if (LOGGER.isLoggable(Level.FINEST)) {
				long now = System.currentTimeMillis();
				// Counting above runs on every video packet, but building the summary happens only
				// at FINEST and at most once per 30000 ms.
				if (now > lastLogTimestamp + DELAY_BETWEEN_STATS_LOG_ENTRIES) {
					int total = 0;
					// Buckets 0 to 99 are merged into one figure covering lengths below 1000.
					for (int i = 0; i < 100; i++) {
						total += videoPacketLength[i];
					}
					StringWriter writer = new StringWriter();
					writer.write("Packet length distribution: 1-999 bytes=" + total);
					// find the last non-empty bucket
					int last;
					// Scans down from bucket 149 to the highest non-zero bucket, stopping at 0 if
					// all are empty.
					for (last = videoPacketLength.length - 1; last > 0 && videoPacketLength[last] == 0; last--) {
					}
					// Only buckets from 100 up to last are listed one by one. For example, bucket
					// 120 prints "1200-1209 bytes=n", and when last is below 100 nothing is added.
					for (int i = 100; i <= last; i++) {
						writer.write(" " + (i * 10) + "-" + ((i + 1) * 10 - 1) + " bytes=" + videoPacketLength[i]);
					}
					LOGGER.finest(writer.toString());
					lastLogTimestamp = now;
				}
			}
		}
		for (int i = 0; i < listeners.size(); ++i) {
			TransportListener listener = listeners.get(i);
			try {
				// isVideo is used only for the tally above and is not passed on to listeners.
				listener.sentRTPDatagramPacket(localAddress, sequenceNumber, data, length);
			} catch (Exception e) {
				logNotificationException(listener, e, "sentRTPDatagramPacket");
			}
		}
	}

	public static void updatedRTPStatistics(InetSocketAddress localAddress, long sequenceNumber, int fractionLost,
			int cumulativeLost, int jitter, int extendedHighSequenceNumber, boolean isSender, boolean isVideo) {
		for (int i = 0; i < listeners.size(); ++i) {
			TransportListener listener = listeners.get(i);
			try {
				listener.updatedRTPStatistics(localAddress, sequenceNumber, fractionLost, cumulativeLost, jitter,
						extendedHighSequenceNumber, isSender, isVideo);
			} catch (Exception e) {
				logNotificationException(listener, e, "updatedRTPStatistics");
			}
		}
	}
}
