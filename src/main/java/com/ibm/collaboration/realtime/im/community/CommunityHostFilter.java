package com.ibm.collaboration.realtime.im.community;

/**
 * Chooses the communities of one host (case ignored).
 */
public class CommunityHostFilter implements ICommunityFilter {

	private final String value;

	public CommunityHostFilter(String value) {
		this.value = value;
	}

	public boolean accept(CommunityInternal community) {
		// A null filter value accepts nothing; a community with a null host is never accepted.
		return value != null && value.equalsIgnoreCase(community.getHost());
	}
}
