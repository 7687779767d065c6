package com.ibm.collaboration.realtime.telephony.internal.provider;

import java.util.List;

/**
 * Looks up the known service providers: all of them, by community, by required capabilities, or by
 * id. Listeners registered here are told about service changes.
 */
public interface ServiceProviderManager {
	List getProviders();
	List getProviders(String communityId);
	/** The providers that support every one of the capabilities. */
	List getProvidersByCapability(String[] capabilities);
	/**
	 * If an id exists in several communities, the first match in the manager's order is returned.
	 */
	ServiceProvider getProvider(String providerId);
	ServiceProvider getProvider(String providerId, String communityId);
	ServiceProvider getProviderByUniqueId(String uniqueId);
	void addServiceListener(ServiceListener listener);
	void removeServiceListener(ServiceListener listener);
}
