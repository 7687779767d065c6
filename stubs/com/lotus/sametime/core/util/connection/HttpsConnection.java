/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.core.util.connection;

/** A connection through an HTTPS proxy. */
public class HttpsConnection extends Connection {

	private final String proxyHost;

	public HttpsConnection(int port, String proxyHost, int proxyPort, String proxyUser, String proxyPassword, int timeout) {
		super(port, timeout);
		this.proxyHost = proxyHost;
	}

	public String getProxyHost() {
		return proxyHost;
	}
}
