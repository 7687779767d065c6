package com.ibm.collaboration.realtime.policy;

import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * The policies of each community, as the "policy changed" events on the message bus report them
 * (properties policyKey, policyValue and connectionUID, the community id).
 */
public class PolicyCache extends MessageEventAdapter {

	/** type of a policy whose value is a boolean */
	private static final byte BOOLEAN = 2;

	private static PolicyCache instance;

	private final Map<String, Map<String, Policy>> policies = new HashMap<String, Map<String, Policy>>();

	/**
	 * Synchronized so that threads asking at the same time share one cache.
	 */
	public static synchronized PolicyCache getInstance() {
		if (instance == null) {
			instance = new PolicyCache();
		}
		return instance;
	}

	protected void registerEvents() {
		registerEventListener(MessageEventConstants.PolicyChanged);
	}

	public boolean handleMessageEvent(MessageEvent event) {
		String community = (String) event.getProperty("connectionUID"); //$NON-NLS-1$
		String key = (String) event.getProperty("policyKey"); //$NON-NLS-1$
		Object value = event.getProperty("policyValue"); //$NON-NLS-1$
		// Events without a community or key are not stored, and false is returned.
		if (community == null || key == null) {
			return false;
		}
		synchronized (policies) {
			Map<String, Policy> map = policies.get(community);
			if (map == null) {
				map = new HashMap<String, Policy>();
				policies.put(community, map);
			}
			// A later event with the same key replaces the earlier policy. A Boolean value gets
			// type BOOLEAN (2); any other value, null included, gets type 0.
			map.put(key, new Policy(key, value instanceof Boolean ? BOOLEAN : 0, value));
		}
		return true;
	}

	/**
	 * @return the policies of the community (a copy), empty when none is known
	 */
	public Map<String, Policy> getPolicies(String communityId) {
		synchronized (policies) {
			Map<String, Policy> map = policies.get(communityId);
			// Returns a copy, so callers may read or change it without holding the lock and
			// without changing the cache.
			return map == null ? new HashMap<String, Policy>() : new HashMap<String, Policy>(map);
		}
	}

	/**
	 * @return the community's policy of that key, or null
	 */
	public Policy getPolicy(String communityId, String key) {
		return getPolicies(communityId).get(key);
	}

	/**
	 * @return the default community's policy of that key, or null when it has none of that type
	 */
	public Policy getDefaultCommunityPolicy(String key, byte type, boolean cachedOnly) {
		Policy p = getPolicy(CommunityUtil.getDefaultCommunityId(), key);
		// A type mismatch gives null, e.g. asking for BOOLEAN when the cached value is a string of
		// type 0.
		return p != null && p.getType() == type ? p : null;
	}
}
