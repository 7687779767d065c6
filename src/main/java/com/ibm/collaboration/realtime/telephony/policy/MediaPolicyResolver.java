package com.ibm.collaboration.realtime.telephony.policy;

import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.policy.PolicyCache;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Gives the media policies the community server sent for a community.
 */
public class MediaPolicyResolver {
	/**
	 * One resolver for the client, shared with MediaPolicyListener, which sets it.
	 */
	private static final MediaPolicyResolver INSTANCE = new MediaPolicyResolver();

	public static MediaPolicyResolver getInstance() {
		return INSTANCE;
	}

	/** communities whose connection to the server went down since their policies came */
	private final Set<String> _disconnected = Collections.synchronizedSet(new HashSet<String>());

	/**
	 * The policy of the community under the key, or null when the server sent none or the
	 * community is disconnected.
	 */
	public Policy getMediaPolicy(String communityId, String key) {
		// Checked before the cache, so a disconnected community gets null even while its cached
		// policies remain.
		if (_disconnected.contains(communityId))
			return null;
		return PolicyCache.getInstance().getPolicy(communityId, key);
	}

	/** The community's policies no longer hold (disconnected), or hold again (a policy came). */
	void setConnected(String communityId, boolean connected) {
		// Adding twice or removing an absent community does no harm, since this is a set.
		if (connected)
			_disconnected.remove(communityId);
		else
			_disconnected.add(communityId);
	}

	private MediaPolicyResolver() {
	}
}
