/* Stand-in for the client platform's offline manager (outside code that cannot be had): called members only. */
package com.ibm.rcp.offline.api.manager;

/** Hands out the offline manager. */
public interface IOfflineManagerFactory {
	IOfflineManagerFactory INSTANCE = new IOfflineManagerFactory() {
		public IOfflineManager create() {
			// no offline mode in this platform: the client is always online
			return () -> true;
		}
	};

	IOfflineManager create();
}
