package com.ibm.collaboration.realtime.im.community;

/**
 * Chooses the communities of one provider id (case ignored).
 */
public class CommunityProviderIdFilter implements ICommunityFilter {

	private final String value;

	public CommunityProviderIdFilter(String value) {
		this.value = value;
	}

	public boolean accept(CommunityInternal community) {
		// A null filter value or a null provider id never matches.
		return value != null && value.equalsIgnoreCase(community.getProviderId());
	}
}
