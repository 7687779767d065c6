package com.ibm.collaboration.realtime.telephony.policy;

import com.ibm.collaboration.realtime.telephony.internal.provider.ProviderFactory;

/**
 * Names of the media policies of a community.
 */
public class MediaPolicyConstants {
	/**
	 * Used only to ask whether a community has a media server provider.
	 */
	private static final String MEDIA_SERVER_PROVIDER = "com.ibm.mediaserver.telephony.conferencing.service.ConferenceService"; //$NON-NLS-1$

	/**
	 * The policy that says which media (none, audio, audio and video) a community allows: the one
	 * for calls through the media server when that community has one, else the plain one.
	 */
	public static String getAVCapAvailablePolicyKey(String communityId) {
		// Asked again on every call, so the key follows the providers as they come and go for the
		// community.
		boolean mediaServer = ProviderFactory.getInstance().createServiceProviderManager().getProvider(MEDIA_SERVER_PROVIDER, communityId) != null;
		return mediaServer ? "av.avCapAvailableThroughSMS" : "av.avCapAvailable"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	private MediaPolicyConstants() {
	}
}
