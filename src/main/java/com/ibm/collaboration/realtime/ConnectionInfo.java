/*
 * Holds how a session reaches its server. The connection type and server port are fixed when the
 * object is built. Proxy, reverse-proxy and keep-alive settings are set afterwards and stay null,
 * zero or false until then. Only types 1 and 8 have named constants here.
 */
package com.ibm.collaboration.realtime;

/**
 * How a session reaches its server. Types: 0 browser settings, 1 direct, 2 direct HTTP, 3 SOCKS4 proxy,
 * 4 SOCKS5 proxy, 5 HTTP proxy, 6 HTTPS proxy, 7 reverse proxy, 8 TLS.
 */
public class ConnectionInfo {

	public static final int DIRECT = 1, TLS = 8;

	private final int connectionType;

	private final short hostPort;

	private String proxyHost;

	private short proxyPort;

	private String proxyUserName;

	private String proxyPassword;

	private boolean proxyResolvesLocally;

	private String reverseProxyURL;

	private boolean sendKeepAlive;

	private int keepAliveInterval;

	/**
	 * Keeps the type and port exactly as passed. The type is not checked against the listed values
	 * and the port has no range check.
	 */
	public ConnectionInfo(int connectionType, short hostPort) {
		this.connectionType = connectionType;
		this.hostPort = hostPort;
	}

	public int getConnectionType() {
		return connectionType;
	}

	public short getHostPort() {
		return hostPort;
	}

	public String getProxyHost() {
		return proxyHost;
	}

	public short getProxyPort() {
		return proxyPort;
	}

	public String getProxyUserName() {
		return proxyUserName;
	}

	public String getProxyPassword() {
		return proxyPassword;
	}

	public boolean getProxyResolvesLocally() {
		return proxyResolvesLocally;
	}

	/**
	 * Reach the server through a proxy.
	 */
	public void setProxy(String host, short port, String userName, String password, boolean resolvesLocally) {
		// All five proxy fields are replaced together, so a later call overwrites any earlier user
		// name or password, even with null.
		proxyHost = host;
		proxyPort = port;
		proxyUserName = userName;
		proxyPassword = password;
		proxyResolvesLocally = resolvesLocally;
	}

	public String getReverseProxyURL() {
		return reverseProxyURL;
	}

	public void setReverseProxyURL(String url) {
		reverseProxyURL = url;
	}

	public boolean isSendKeepAlive() {
		return sendKeepAlive;
	}

	/**
	 * @return seconds between keep-alive messages
	 */
	public int getKeepAliveInterval() {
		return keepAliveInterval;
	}

	public void setKeepAlive(boolean send, int intervalSeconds) {
		// The interval is stored even when send is false, so getKeepAliveInterval can report a
		// value that is not in use.
		sendKeepAlive = send;
		keepAliveInterval = intervalSeconds;
	}
}
