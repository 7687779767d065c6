package com.ibm.collaboration.realtime.telephony.softphone.service;

import java.util.Properties;

/**
 * A call service provider that places its calls through the soft phone (the first-party SIP
 * phone, or the unified-telephony server's soft phone). Listed by
 * {@link com.ibm.collaboration.realtime.telephony.softphone.Activator#getSoftphoneServiceProviders()}.
 */
public interface SoftphoneServiceProvider {
	/** The class name of the provider, which names its kind. */
	String getServiceType();

	/** The soft-phone settings for a community (or place), or null. */
	Properties getSoftphoneConfiguration(String communityId);

	/**
	 * Takes a call id of the same kind that handleAlerting receives.
	 */
	boolean isValid(String callId);

	/**
	 * A call the soft phone is offered (its SIP Call-ID, and a HashMap of the request's headers and
	 * parameters with "callId"); true when this provider takes it.
	 */
	boolean handleAlerting(String callId, Object data);

	/** The soft phone registered these settings (sip.user.name, sip.proxy.address, community.id); true when they are this provider's. */
	boolean handleRegistered(String communityId, Properties props);

	/** The soft phone removed the registration of these settings; true when they are this provider's. */
	boolean handleUnregistered(String communityId, Properties props);
}
