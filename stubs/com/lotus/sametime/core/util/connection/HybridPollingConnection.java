/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.core.util.connection;

/** A connection over HTTP (polling), directly, through a proxy or through a reverse proxy. */
public class HybridPollingConnection extends Connection {

	private final String url;

	private final String proxyHost;

	public HybridPollingConnection(String url, int port, boolean useWinInet, boolean tlsThroughHttp, String proxyHost,
			short proxyPort, boolean useBrowserSettings, String proxyUser, String proxyPassword, boolean tryPorts,
			int timeout) {
		super(port, timeout);
		this.url = url;
		this.proxyHost = proxyHost;
	}

	public HybridPollingConnection(String reverseProxyUrl, boolean useWinInet, String proxyHost, short proxyPort,
			boolean useBrowserSettings, String proxyUser, String proxyPassword, boolean tryPorts, int timeout) {
		super(0, timeout);
		this.url = reverseProxyUrl;
		this.proxyHost = proxyHost;
	}

	public String getUrl() {
		return url;
	}

	public String getProxyHost() {
		return proxyHost;
	}
}
