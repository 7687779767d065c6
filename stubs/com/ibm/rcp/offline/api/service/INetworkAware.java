/* Stand-in for the client platform's offline service (outside code that cannot be had): called members only. */
package com.ibm.rcp.offline.api.service;

/** A party told of network and offline-mode changes. */
public interface INetworkAware {
	void disconnected();

	IOfflineServiceHelper getOfflineServiceHelper();

	void goOffline();

	void goOnline();

	void offlineRequestCancelled();

	boolean offlineRequested();

	void offlineStateChanged();

	void onlineRequestCancelled();

	boolean onlineRequested();

	void reconnected();
}
