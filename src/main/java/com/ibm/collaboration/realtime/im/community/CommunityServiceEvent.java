/*
 * Immutable notice that a community's service became available or unavailable, holding the
 * community id and a type code.
 */
package com.ibm.collaboration.realtime.im.community;

/**
 * A community was service available (1) or unavailable (2).
 */
public class CommunityServiceEvent {

	private final String communityId;

	/**
	 * Any int is stored here unchecked.
	 */
	private final int type;

	public CommunityServiceEvent(String communityId, int type) {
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
