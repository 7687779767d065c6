package com.ibm.designer.runtime.domino.bootstrap.adapter;

/**
 * What the back end's HTTP task hands a page request: the native name list of the signed-in user
 * and whether access is enforced and the server is a preview server.
 */
public class DominoHttpXspNativeContext {
	/**
	 * A native handle to the user's name list, kept as a number.
	 */
	private final long userListHandle;
	private final boolean enforceAccess;
	private final boolean previewServer;

	/**
	 * Every value is fixed at construction.
	 */
	public DominoHttpXspNativeContext(long userListHandle, boolean enforceAccess, boolean previewServer) {
		this.userListHandle = userListHandle;
		this.enforceAccess = enforceAccess;
		this.previewServer = previewServer;
	}

	public long getUserListHandle() {
		return userListHandle;
	}

	public boolean getEnforceAccess() {
		return enforceAccess;
	}

	public boolean getPreviewServer() {
		return previewServer;
	}
}
