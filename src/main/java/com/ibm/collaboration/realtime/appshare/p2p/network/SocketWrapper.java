package com.ibm.collaboration.realtime.appshare.p2p.network;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The stream end of a peer-to-peer sharing connection (a viewer or a recorder).
 */
public interface SocketWrapper {
	public InputStream getInputStream() throws IOException;

	public OutputStream getOutputStream() throws IOException;

	public boolean isConnected();

	/**
	 * Needed beside isConnected, which a socket keeps true after it is closed.
	 */
	public boolean isClosed();

	public void close() throws IOException;
}
