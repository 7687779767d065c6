package com.ibm.collaboration.realtime;

/**
 * What a session needs to sign in: the server, the user and how to reach the server, and the status,
 * location and token to start with. Each protocol's factory makes its own kind.
 */
public abstract class SigninInfo {

	private final String type;

	private String hostName;

	private String signinName;

	private String token;

	/**
	 * Empty, never null: setInitialStatus also maps null to "".
	 */
	private String initialStatus = ""; //$NON-NLS-1$

	private String initialStatusDescription = ""; //$NON-NLS-1$

	private Location initialLocation;

	private ConnectionInfo connectionInfo;

	protected SigninInfo(String type) {
		this.type = type;
	}

	/**
	 * @return the protocol ("Sametime")
	 */
	public String getType() {
		return type;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public String getSigninName() {
		return signinName;
	}

	public void setSigninName(String signinName) {
		this.signinName = signinName;
	}

	/**
	 * @return the user's presentity id: the sign-in name
	 */
	public String getPresentityId() {
		// The same value as getSigninName; a protocol whose id differs can override this.
		return signinName;
	}

	/**
	 * Abstract, so each protocol keeps the password in its own form.
	 */
	public abstract void setPassword(char[] password);

	/**
	 * @return the token to sign in with instead of the password, or null
	 */
	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * @return the status to sign in with ("" for the server's default)
	 */
	public String getInitialStatus() {
		return initialStatus;
	}

	/**
	 * Both are set together; a null status or description is stored as "", which stands for the
	 * server's default.
	 */
	public void setInitialStatus(String status, String description) {
		initialStatus = status == null ? "" : status; //$NON-NLS-1$
		initialStatusDescription = description == null ? "" : description; //$NON-NLS-1$
	}

	public String getInitialStatusDescription() {
		return initialStatusDescription;
	}

	public Location getInitialLocation() {
		return initialLocation;
	}

	public void setInitialLocation(Location location) {
		initialLocation = location;
	}

	public ConnectionInfo getConnectionInfo() {
		return connectionInfo;
	}

	public void setConnectionInfo(ConnectionInfo connectionInfo) {
		this.connectionInfo = connectionInfo;
	}
}
