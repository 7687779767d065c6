package com.ibm.collaboration.realtime.im.community;

import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;

import java.util.List;

/**
 * The community service as the client's own parts use it.
 */
public interface CommunityServiceInternal extends CommunityService {

	/**
	 * Hides the outer SERVICE_TYPE; CommunityUtil looks the service up under this key.
	 */
	String SERVICE_TYPE = "com.ibm.collaboration.realtime.im.community.CommunityServiceInternal"; //$NON-NLS-1$

	CommunityInternal getDefaultCommunityInternal();

	CommunityInternal getCommunityInternal(String communityId);

	/**
	 * CommunityUtil hands this list to its callers as is.
	 */
	List<CommunityInternal> getAllCommunities();

	List<CommunityInternal> getLoggedInCommunities();

	CommunityInternal[] getCommunitiesByHost(String host);

	/**
	 * @return the communities that all filters accept
	 */
	CommunityInternal[] filterCommunities(ICommunityFilter[] filters);

	/**
	 * Add the community of these settings, or update the one of the same id.
	 * @return the community
	 */
	CommunityInternal updateCommunity(CommunityConfig config);
}
