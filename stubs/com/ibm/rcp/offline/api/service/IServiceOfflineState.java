/* Stand-in for the client platform's offline service (outside code that cannot be had): called members only. */
package com.ibm.rcp.offline.api.service;

/** The offline-mode states. */
public final class IServiceOfflineState {
	public static final IServiceOfflineState ONLINE = new IServiceOfflineState("online");
	public static final IServiceOfflineState OFFLINE = new IServiceOfflineState("offline");

	private final String name;

	private IServiceOfflineState(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}
}
