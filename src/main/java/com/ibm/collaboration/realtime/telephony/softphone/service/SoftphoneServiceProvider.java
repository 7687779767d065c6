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

	boolean isValid(String callId);
}
