/* Stand-in for the client platform's offline service (outside code that cannot be had): called members only. */
package com.ibm.rcp.offline.api.service;

/** The offline-mode state as one registered party sees it. */
public interface IOfflineServiceHelper {
	IServiceOfflineState getOfflineState();
}
