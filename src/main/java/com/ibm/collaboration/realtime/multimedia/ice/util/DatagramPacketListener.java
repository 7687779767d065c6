package com.ibm.collaboration.realtime.multimedia.ice.util;

import java.net.DatagramPacket;

/**
 * Callback for packets read by DatagramPacketReader; the packet object is reused for the next
 * read, so copy any data that must outlive the call.
 */
public interface DatagramPacketListener {
	/**
	 * Method called by a packet reader that received a packet.
	 * 
	 * @param packet the packet that was received
	 */
	void receive(DatagramPacket packet);
}
