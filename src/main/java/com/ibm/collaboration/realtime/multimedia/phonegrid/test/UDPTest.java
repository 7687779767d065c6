/*
 * Binds UDP sockets on local ports 23456 and 13456 and sends the same empty 512-byte datagram from
 * each to one fixed address.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.test;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

public class UDPTest {

	public static void main(String[] args) {
		// If either bind fails, nothing is sent, because the IOException is swallowed.
		try {
			DatagramSocket socket1=new DatagramSocket(23456);
			DatagramSocket socket2=new DatagramSocket(13456);
			InetSocketAddress isa = new InetSocketAddress("203.0.113.10", 2083);
			DatagramPacket packet = new DatagramPacket(new byte[512], 512, isa);
			socket2.send(packet);
			socket1.send(packet);
		} catch (IOException e) {
		}

	}

}
