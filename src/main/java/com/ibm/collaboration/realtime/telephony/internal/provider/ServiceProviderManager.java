package com.ibm.collaboration.realtime.telephony.internal.provider;

import java.util.List;

public interface ServiceProviderManager {
	List getProviders();
	List getProviders(String communityId);
	ServiceProvider getProvider(String providerId);
	ServiceProvider getProvider(String providerId, String communityId);
	ServiceProvider getProviderByUniqueId(String uniqueId);
	void addServiceListener(ServiceListener listener);
	void removeServiceListener(ServiceListener listener);
}
