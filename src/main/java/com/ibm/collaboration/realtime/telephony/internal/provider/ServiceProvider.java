package com.ibm.collaboration.realtime.telephony.internal.provider;

import java.util.Properties;

/**
 * One call service provider as known in one community. It exposes its ids, display name, published
 * configuration, conference settings, participant limits, capability tests and telephony
 * availability; ProviderFactory.Provider builds it from events.
 */
public interface ServiceProvider {
	String getId();
	String getUniqueId();
	String getCommunityId();
	String getDisplayName();
	ConferenceSettings getConferenceSettings();
	Properties getConfigurationProperties();
	String getConfigurationProperty(String key);
	int getMaximumAudioParticipants();
	int getMaximumVideoParticipants();
	boolean isCapabilitySupported(String capability);
	boolean isH323UriSupported();
	boolean isSipUriSupported();
	boolean isTelUriSupported();
	boolean isSametimeAudioVideoProvider();
	boolean isTelephonyAvailable();
	boolean isValid();
	boolean isVideoSupported();
}
