package com.ibm.collaboration.realtime.appshare.connection;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * This class is used when you don't need to use a real communications channel.
 * It basically sucks up whatever the Protocol stack tries to send and never
 * returns anything.
 */
public class NullTransport extends SocketTransport {

	/**
	 * Creates a NullTransport
	 */

	public NullTransport() {
		// Ten zero bytes give readUTF a length of 0, so each read returns an empty string, and EOF
		// is reached after five reads. The run loop then stops. The output buffer grows without
		// bound and is never read.
		inputStream = new DataInputStream(new ByteArrayInputStream(new byte[10]));
		outputStream = new DataOutputStream(new ByteArrayOutputStream());
	}

	/**
	 * Creates a NullTransport
	 * @param socket The communications medium to send/receive data over
	 * @param channel The channel that the remote instance should be joined to
	 * @param id The ID of this instance
	 */
	public NullTransport(final Socket socket, final String channel, final String id) {
		// This passes no streams; setupStreams below supplies the dummy ones when init runs.
		super(socket, channel, id);
	}

	/**
	 * Creates a NullTransport
	 * @param host The hostname of the remote server
	 * @param port The port to connect to
	 * @param channel The name of the sharing channel to join
	 * @param psuedoID A user ID for this instance
	 * @throws UnknownHostException If the server can't be found
	 * @throws IOException if the socket can't be opened
	 */
	public NullTransport(final String host, final int port, final String channel, final String psuedoID)
		throws UnknownHostException, IOException {

		super(host, port, channel, psuedoID);
	}

	/**
	 * Initializes the socket that this transport is talking to.  Since we not using
	 * an actual socket this method does nothing.
	 */
	protected void setupSocket() {
		//do nothing
	}

	/**
	 * Sets up the input and output streams for the socket.  Basically dummy
	 * streams are created for input and output.
	 */
	protected void setupStreams() {
		inputStream = new DataInputStream(new ByteArrayInputStream(new byte[10]));
		outputStream = new DataOutputStream(new ByteArrayOutputStream());
	}
}
