package com.ibm.collaboration.realtime.telephony.policy;

import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.policy.PolicyCache;

/**
 * Gives the media policies the community server sent for a community.
 */
public class MediaPolicyResolver {
	private static final MediaPolicyResolver INSTANCE = new MediaPolicyResolver();

	public static MediaPolicyResolver getInstance() {
		return INSTANCE;
	}

	/** The policy of the community under the key, or null when the server sent none. */
	public Policy getMediaPolicy(String communityId, String key) {
		return PolicyCache.getInstance().getPolicy(communityId, key);
	}

	private MediaPolicyResolver() {
	}
}
