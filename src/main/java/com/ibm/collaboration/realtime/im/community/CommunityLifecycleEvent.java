/*
 * Immutable record of one community life-cycle change. It holds the community's id, a numeric type
 * code and a login token, and listeners read all three through its getters.
 */
package com.ibm.collaboration.realtime.im.community;

/**
 * A community was added (1), changed (2) or removed (3).
 */
public class CommunityLifecycleEvent {

	private final String communityId;

	/**
	 * The type code is stored as given; the constructor does not check it against the three
	 * documented values.
	 */
	private final int type;

	private final String loginToken;

	public CommunityLifecycleEvent(String communityId, int type, String loginToken) {
		this.communityId = communityId;
		this.type = type;
		this.loginToken = loginToken;
	}

	public String getLoginToken() {
		return loginToken;
	}

	public String getCommunityId() {
		return communityId;
	}

	public int getType() {
		return type;
	}
}
