/*
 * Adapts a java.net.Socket to SocketWrapper by passing each call straight through.
 */
package com.ibm.collaboration.realtime.appshare.p2p.network;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * SocketWrapper over a TCP socket accepted from a viewer.
 */
public class NetworkSocketWrapperImpl implements SocketWrapper {
	private final Socket socket;

	public NetworkSocketWrapperImpl(Socket socket) {
		this.socket = socket;
	}

	public InputStream getInputStream() throws IOException {
		return socket.getInputStream();
	}

	public OutputStream getOutputStream() throws IOException {
		return socket.getOutputStream();
	}

	public boolean isConnected() {
		// Socket.isConnected stays true after the socket is closed, so callers check isClosed to
		// tell whether a socket is closed.
		return socket.isConnected();
	}

	public boolean isClosed() {
		return socket.isClosed();
	}

	public void close() throws IOException {
		socket.close();
	}
}
