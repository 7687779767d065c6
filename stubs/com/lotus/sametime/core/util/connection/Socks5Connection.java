/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.core.util.connection;

/** A connection through a SOCKS5 proxy. */
public class Socks5Connection extends Connection {

	private final String proxyHost;

	public Socks5Connection(int port, String proxyHost, int proxyPort, String proxyUser, String proxyPassword, int timeout, short socksMode) {
		super(port, timeout);
		this.proxyHost = proxyHost;
	}

	public String getProxyHost() {
		return proxyHost;
	}
}
