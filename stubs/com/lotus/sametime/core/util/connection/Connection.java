/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.core.util.connection;

/**
 * A way to reach the server (socket, HTTP, proxy, TLS). The in-process community is reached without
 * one: a connection only keeps its settings.
 */
public class Connection {

	private final int port;

	private final int timeout;

	protected Connection(int port, int timeout) {
		this.port = port;
		this.timeout = timeout;
	}

	public int getPort() {
		return port;
	}

	public int getTimeout() {
		return timeout;
	}
}
