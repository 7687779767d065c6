package com.ibm.collaboration.realtime.telephony.internal.provider;

import com.ibm.collaboration.realtime.telephony.event.ServiceEvent;

/**
 * Told when a service becomes available or unavailable, and told with a null event when provider
 * properties change.
 */
public interface ServiceListener {
	void handleServiceAvailable(ServiceEvent event);
	void handleServiceUnavailable(ServiceEvent event);
	void handleServiceUpdated(ServiceEvent event);
}
