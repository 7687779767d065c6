/* Stand-in for the client platform's offline service (outside code that cannot be had): called members only. */
package com.ibm.rcp.offline.api.service;

/** Registers a party with the offline service. */
public interface IOfflineServiceHelperFactory {
	IOfflineServiceHelperFactory INSTANCE = new IOfflineServiceHelperFactory() {
		public IOfflineServiceHelper create(INetworkAware party) {
			// no offline mode in this platform: every party sees the client online
			return () -> IServiceOfflineState.ONLINE;
		}
	};

	IOfflineServiceHelper create(INetworkAware party);
}
