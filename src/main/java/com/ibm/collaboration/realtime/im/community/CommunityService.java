package com.ibm.collaboration.realtime.im.community;

/**
 * The service that keeps the user's communities.
 */
public interface CommunityService {

	/**
	 * Key for the service hub lookup; the internal interface has its own key and is looked up
	 * separately.
	 */
	String SERVICE_TYPE = "com.ibm.collaboration.realtime.im.community.CommunityService"; //$NON-NLS-1$

	/**
	 * @return the default community, or null when there is none
	 */
	Community getDefaultCommunity();

	void addCommunityListener(CommunityListener listener);

	void removeCommunityListener(CommunityListener listener);
}
