/*
 * Contract for a blocking socket reader that can pause and resume delivery.
 */
package com.ibm.collaboration.realtime.multimedia.ice.util;

import java.net.DatagramSocket;

public interface IDatagramPacketReader {
	void run(DatagramSocket socket); // blocks

	void pause();

	void resume();
}
