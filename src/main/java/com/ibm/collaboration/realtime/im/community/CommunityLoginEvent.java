package com.ibm.collaboration.realtime.im.community;

/**
 * A community was logged in (1), logged out (2) or reconnecting (4).
 */
public class CommunityLoginEvent {

	private final String communityId;

	private final int type;

	/**
	 * The type is a plain int with no constants: 1, 2 or 4, as listed above.
	 */
	public CommunityLoginEvent(String communityId, int type) {
		this.communityId = communityId;
		this.type = type;
	}

	public String getCommunityId() {
		return communityId;
	}

	public int getType() {
		return type;
	}
}
