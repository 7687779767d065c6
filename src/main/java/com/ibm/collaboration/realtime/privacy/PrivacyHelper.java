package com.ibm.collaboration.realtime.privacy;

import java.util.HashMap;
import java.util.Map;

/**
 * The user's privacy settings: per community, the selective list of persons who may still reach
 * the user while the status keeps others away.
 */
public class PrivacyHelper {

	private static final PrivacyHelper INSTANCE = new PrivacyHelper();

	private final Map<String, StatusList> selective = new HashMap<String, StatusList>();

	public static PrivacyHelper getInstance() {
		return INSTANCE;
	}

	/** The selective list of the community (made empty when there is none yet). */
	public synchronized StatusList getSelectiveStatusList(String communityId) {
		StatusList list = selective.get(communityId);
		if (list == null) {
			list = new StatusList();
			selective.put(communityId, list);
		}
		return list;
	}

	/** The selective lists of all communities in one. */
	public synchronized StatusList getCombinedSelectiveStatusList() {
		// A new list on each call, so adding to it changes no community's list.
		StatusList all = new StatusList();
		for (StatusList l : selective.values()) {
			all.addAll(l);
		}
		return all;
	}
}
