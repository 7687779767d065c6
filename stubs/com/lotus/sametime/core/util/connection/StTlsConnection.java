/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.core.util.connection;

/** A TLS connection over a socket connection. */
public class StTlsConnection extends Connection {

	private final StTlsConfig config;

	private boolean tlsEnabled;

	public StTlsConnection(StTlsConfig config, SocketConnection socket) {
		super(socket.getPort(), socket.getTimeout());
		this.config = config;
	}

	public void enableTLS() {
		tlsEnabled = true;
	}

	public boolean isTlsEnabled() {
		return tlsEnabled;
	}

	public StTlsConfig getConfig() {
		return config;
	}
}
